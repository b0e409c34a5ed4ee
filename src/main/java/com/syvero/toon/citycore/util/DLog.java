/*
 * Thin wrappers that pass the tag and message straight to android.util.Log at the debug, verbose,
 * warning and error levels.
 */
package com.syvero.toon.citycore.util;

import android.util.Log;

/**
 * The app's log, by level.
 */
public class DLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
