/*
 * Both helpers read the given context's display resources on every call.
 */
package com.syvero.toonlib.business.homepageround.util;

import android.content.Context;

/**
 * dp to pixels and the status bar's height.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimen, so 24 dp is used instead.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dip2px(context, 24);
    }
}
