package com.welnovia.dust.zhhb.check_updates;

import android.content.Context;

/**
 * Version of the installed app, which the update check sends to the server.
 */
public class check_updates {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any failure to read the package info gives 0 instead of an exception.
            return 0;
        }
    }
}
