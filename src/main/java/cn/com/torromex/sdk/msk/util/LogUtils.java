/*
 * Wraps android Log under one tag. USE_LOG is a constant false, so none of these methods writes
 * anything; setting it to true enables all four.
 */
package cn.com.torromex.sdk.msk.util;

import android.util.Log;

public class LogUtils {
    private static final Boolean USE_LOG = false;
    private static final String LOG_TAG = "APP_MOBILE_SHILED";

    public static void debug(String log){
        if (USE_LOG){
            Log.d(LOG_TAG, log);
        }
    }

    public static void info(String log){
        if (USE_LOG){
            Log.i(LOG_TAG, log);
        }
    }

    public static void warn(String log){
        if (USE_LOG){
            Log.w(LOG_TAG, log);
        }
    }

    public static void warn(String log, Throwable throwable){
        if (USE_LOG){
            Log.w(LOG_TAG, log, throwable);
        }
    }



}
