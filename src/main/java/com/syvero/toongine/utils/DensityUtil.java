/*
 * Multiplies dp by the screen density and rounds: 40dp at 2.75 is 110px.
 */
package com.syvero.toongine.utils;

import android.content.Context;

/**
 * dp to pixels.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
