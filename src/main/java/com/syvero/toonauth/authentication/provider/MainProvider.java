/*
 * Router module for the toon scheme, host mainProvider. It brings the main frame up on a chosen
 * menu and starts customer service on the /initCustomService path.
 */
package com.syvero.toonauth.authentication.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.interfaces.IRouter;
import com.syvero.toon.MainActivity;
import com.syvero.toon.R;
import com.syvero.toon.user.login.view.CustomServiceUtils;

/**
 * Opens the main frame; toon://mainProvider starts customer service.
 */
@RouterModule(scheme = "toon", host = "mainProvider")
public class MainProvider implements IRouter {

    public void openMainActivityFromMenu(Context context, int menuIndex) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_MENU_INDEX, menuIndex);
        // CLEAR_TOP with SINGLE_TOP reuses a running main frame and removes the screens above it,
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A context that is not an activity has no task to start into, so NEW_TASK is needed there
        // or startActivity fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @RouterPath("/initCustomService")
    public void initCustomService(Activity activity) {
        // The customer service access id comes from the app's string resources.
        new CustomServiceUtils().init(activity, activity.getString(R.string.custom_service_access_id));
    }
}
