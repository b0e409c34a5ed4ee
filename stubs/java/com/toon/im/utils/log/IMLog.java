// Stand-in for the IM SDK's logger (com.toon.im.utils.log.IMLog): writes to the Android log.
package com.toon.im.utils.log;

import android.util.Log;

public class IMLog {

    public static void log_d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log_e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log_e(String tag, Throwable e, String msg) {
        Log.e(tag, msg, e);
    }
}
