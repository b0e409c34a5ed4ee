/*
 * Both entry points end in openWebView, which starts WebViewActivity with the url in its EXTRA_URL
 * extra; openAppDisplay only takes the url out of an OpenAuthAppInfo.
 */
package com.syvero.toon.citycore.util;

import android.app.Activity;
import android.content.Intent;

import com.syvero.toon.citycore.provider.OpenAuthAppInfo;
import com.syvero.toon.citycore.view.WebViewActivity;

/**
 * Opens pages and H5 apps in the app's web screen.
 */
public class AppDisplayHelper {

    public static void openWebView(Activity activity, String url) {
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL, url));
    }

    public static void openAppDisplay(Activity activity, OpenAuthAppInfo info) {
        openWebView(activity, info.url);
    }
}
