/*
 * Exposes one router action that opens the card centre's web page in the app's web screen, started
 * from the calling activity.
 */
package com.syvero.toonlib.business.homepageround.provider;

import android.app.Activity;

import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.interfaces.IRouter;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.toon.citycore.util.AppDisplayHelper;
import com.syvero.toonlib.R;

@RouterModule(scheme = "toon", host = "homeCardProvider")
public class HomeCardProvider implements IRouter {

    /** Opens the card centre's H5 page (R.string.home_card_h5_url on the back end). */
    @RouterPath("/openCardH5")
    public void openCardH5(Activity activity) {
        // The address is the service base URL and the string resource joined with no separator
        // added, so the resource must hold only the path that follows that base.
        AppDisplayHelper.openWebView(activity, ToonServiceRxWrapper.baseUrl() + activity.getString(R.string.home_card_h5_url));
    }
}
