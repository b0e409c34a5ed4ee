package com.syvero.toon.citycore.provider;

import android.app.Activity;

import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.interfaces.IRouter;
import com.syvero.toon.citycore.util.AppDisplayHelper;

@RouterModule(scheme = "toon", host = "cityCoreProvider")
public class CityCoreProvider implements IRouter {

    @RouterPath("/openAppWithAuthInfo")
    public void openAppWithAuthInfo(Activity activity, String url) {
        OpenAuthAppInfo info = new OpenAuthAppInfo();
        // The url is the only field OpenAuthAppInfo has.
        info.url = url;
        AppDisplayHelper.openAppDisplay(activity, info);
    }
}
