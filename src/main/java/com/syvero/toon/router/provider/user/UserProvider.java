package com.syvero.toon.router.provider.user;

import android.app.Activity;
import android.content.Intent;

import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.interfaces.IRouter;
import com.syvero.user.setting.view.SettingActivity;

@RouterModule(scheme = "toon", host = "userProvider")
public class UserProvider implements IRouter {

    /** The settings screen. */
    @RouterPath("/openSetting")
    public void openSetting(Activity activity) {
        // The calling activity stays below the settings screen in the back stack.
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }
}
