/*
 * Creates one Handler on the main Looper the first time it is asked for. The method is
 * synchronized so that concurrent first calls still share a single instance.
 */
package com.syvero.toon.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's Handler.
 */
public class ThreadPool {

    private static Handler sMainHandler;

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
