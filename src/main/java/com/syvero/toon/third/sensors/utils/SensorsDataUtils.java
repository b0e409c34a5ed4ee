package com.syvero.toon.third.sensors.utils;

import android.util.Log;

/**
 * Usage events; no analytics service is joined, so they go to the app's log.
 */
public class SensorsDataUtils {
    private static final String TAG = "SensorsData";

    public static void track(String event) {
        Log.d(TAG, "track " + event);
    }
}
