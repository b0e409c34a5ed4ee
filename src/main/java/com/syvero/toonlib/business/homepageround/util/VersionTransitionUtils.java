package com.syvero.toonlib.business.homepageround.util;

import android.app.Activity;

import com.syvero.toon.citycore.provider.OpenAuthAppInfo;
import com.syvero.toon.citycore.util.AppDisplayHelper;
import com.syvero.toonlib.business.homepageround.bean.FirstPageInfo;

/**
 * Opens the home page's apps and H5 pages in the app's web screen.
 */
public class VersionTransitionUtils {

    public void appItemClick(Activity activity, FirstPageInfo info) {
        OpenAuthAppInfo app = new OpenAuthAppInfo();
        app.url = info.getAppUrl();
        AppDisplayHelper.openAppDisplay(activity, app);
    }

    public void jumpHtml(Activity activity, String url, String appId, int showTitle, String authParams) {
        AppDisplayHelper.openWebView(activity, url);
    }
}
