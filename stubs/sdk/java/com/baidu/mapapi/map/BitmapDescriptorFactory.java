// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: decodes a drawable resource with the
// context that SDKInitializer kept.
package com.baidu.mapapi.map;

import android.graphics.BitmapFactory;

import com.baidu.mapapi.BMapManager;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(
                BitmapFactory.decodeResource(BMapManager.getContext().getResources(), resourceId));
    }
}
