package com.syvero.toon.common.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels and dp conversion.
 */
public class ScreenUtil {

    private static final DisplayMetrics METRICS = Resources.getSystem().getDisplayMetrics();
    public static int widthPixels = METRICS.widthPixels;
    public static int heightPixels = METRICS.heightPixels;

    public static int dp2px(int dp) {
        return Math.round(dp * METRICS.density);
    }

    /** {width, height} in pixels. */
    public static int[] getScreenInfo() {
        return new int[]{widthPixels, heightPixels};
    }
}
