/*
 * Keeps the application Context, not the Context passed in, in a static field. getAppContext
 * returns null until initApp has run.
 */
package com.syvero.toon.common.utils;

import android.content.Context;

/**
 * The application Context, set once by ToonApplication.
 */
public class AppContextUtils {

    private static Context sAppContext;

    public static void initApp(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
