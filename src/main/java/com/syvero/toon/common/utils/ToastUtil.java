/*
 * Every public method funnels into show, which posts the toast to the main thread's Handler. The
 * prompt and error variants are identical short toasts, and the verbose one is long.
 */
package com.syvero.toon.common.utils;

import android.widget.Toast;

/**
 * Toasts from any thread, shown on the main thread.
 */
public class ToastUtil {

    public static void showTextViewPrompt(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showTextViewPrompt(int resId) {
        showTextViewPrompt(AppContextUtils.getAppContext().getString(resId));
    }

    public static void showErrorToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showVerboseToastLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        // Posting lets worker threads show toasts. Even from the main thread, the toast appears
        // only after the current main-thread work ends.
        ThreadPool.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContextUtils.getAppContext(), msg, duration).show();
            }
        });
    }
}
