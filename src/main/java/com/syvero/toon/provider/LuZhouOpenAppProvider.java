/*
 * Handles the route with scheme toon, host luzhou and path /h5OpenApp by packing its string
 * parameters into a FirstPageInfo and passing it to VersionTransitionUtils.appItemClick to open
 * the app.
 */
package com.syvero.toon.provider;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.syvero.toonlib.business.homepageround.bean.FirstPageInfo;
import com.syvero.toonlib.business.homepageround.util.VersionTransitionUtils;
import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.interfaces.IRouter;

/**
 * 泸州H5打开应用路径处理
 */
@RouterModule(scheme = "toon", host = "luzhou")
public class LuZhouOpenAppProvider implements IRouter {

    private final String TAG = getClass().getSimpleName();

    @RouterPath("/h5OpenApp")
    public void h5OpenApp(Activity activity, String appId, String appTitle, String authLevel, String url) {
        try {
            FirstPageInfo info = new FirstPageInfo();
            // Long.valueOf throws NumberFormatException for a null or non-numeric appId such as
            // "abc"; the catch below then logs it and no app is opened.
            info.setAppId(Long.valueOf(appId));
            info.setAppTitle(TextUtils.isEmpty(appTitle) ? "" : appTitle);
            info.setAppUrl(url);
            // authLevel must also parse as an integer, or the same catch path is taken and the
            // partly filled info is dropped.
            info.setIsAuthentication(Integer.valueOf(authLevel));
            VersionTransitionUtils versionTransitionUtils = new VersionTransitionUtils();
            versionTransitionUtils.appItemClick(activity, info);
        }catch (Exception e){
            Log.e(TAG, "h5OpenApp: " + e.getMessage(), e);
        }


    }
}
