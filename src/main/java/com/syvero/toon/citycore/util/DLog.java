package com.syvero.toon.citycore.util;

import android.util.Log;

/**
 * The app's debug log.
 */
public class DLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
