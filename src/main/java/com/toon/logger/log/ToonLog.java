/*
 * Forwards debug and error messages unchanged to android.util.Log under the caller's tag.
 */
package com.toon.logger.log;

import android.util.Log;

/**
 * The app's log.
 */
public class ToonLog {

    public static void log_d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log_e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
