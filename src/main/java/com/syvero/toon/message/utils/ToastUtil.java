package com.syvero.toon.message.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.syvero.toon.common.utils.AppContextUtils;

/**
 * The message module's toasts. Call from the main thread.
 */
public class ToastUtil {

    private static final int LONG_TOAST_MILLIS = 3500;

    public static void showVerboseToast(String msg) {
        Toast.makeText(AppContextUtils.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showVerboseToastLong(String msg) {
        Toast.makeText(AppContextUtils.getAppContext(), msg, Toast.LENGTH_LONG).show();
    }

    /** Keeps the message on screen for about the given time, showing it again as each toast ends. */
    public static void showRandomTimeToast(final String msg, final int millis) {
        final Handler handler = new Handler(Looper.getMainLooper());
        for (int shown = 0; shown < millis; shown += LONG_TOAST_MILLIS) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showVerboseToastLong(msg);
                }
            }, shown);
        }
    }
}
