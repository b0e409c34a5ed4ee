/*
 * Wraps NetWorkUtils' connectivity check for the home page's code.
 */
package com.syvero.toonlib.business.homepageround.util;

import android.content.Context;

import com.syvero.toon.common.utils.NetWorkUtils;

public class CommonUtils {

    /** Whether a network is connected. */
    public static boolean getNetStatus(Context context) {
        return NetWorkUtils.isNetworkAvailable(context);
    }
}
