/*
 * Each check asks the ConnectivityManager afresh for the active network. A network that exists but
 * is not connected counts as no network, so all three checks return false when offline.
 */
package com.syvero.toon.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's network connection.
 */
public class NetWorkUtils {

    private static NetworkInfo active(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing manager, no active network, or a network still connecting all yield null.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return active(context) != null;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMOBILE(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
