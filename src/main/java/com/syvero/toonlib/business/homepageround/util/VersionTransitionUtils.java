package com.syvero.toonlib.business.homepageround.util;

import android.app.Activity;

import com.syvero.toon.citycore.provider.OpenAuthAppInfo;
import com.syvero.toon.citycore.util.AppDisplayHelper;
import com.syvero.toonauth.authentication.utils.AuthCheckUtil;
import com.syvero.toonlib.business.homepageround.bean.FirstPageInfo;

/**
 * Opens the home page's apps and H5 pages in the app's web screen; an app that asks for a
 * real-name level (1: L2, 2: L3) opens only for a user who has it, else the user is asked to
 * authenticate.
 */
public class VersionTransitionUtils {

    public void appItemClick(Activity activity, FirstPageInfo info) {
        Integer level = info.getIsAuthentication();
        if (level != null && level > 0) {
            AuthCheckUtil.openAppWithAuthLevel(activity, info.getAppUrl(), "L" + (level + 1));
            return;
        }
        OpenAuthAppInfo app = new OpenAuthAppInfo();
        app.url = info.getAppUrl();
        AppDisplayHelper.openAppDisplay(activity, app);
    }

    public void jumpHtml(Activity activity, String url, String appId, int showTitle, String authParams) {
        AppDisplayHelper.openWebView(activity, url);
    }
}
