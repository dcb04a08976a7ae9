// Stand-in for the Baidu map SDK's BMapManager: gives the context that SDKInitializer kept.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    static Context context;

    public static Context getContext() {
        return context;
    }
}
