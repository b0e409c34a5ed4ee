package com.syvero.toonauth.authentication.provider;

import android.app.Activity;

/**
 * The pages of real-name authentication that other modules open.
 */
public interface IAuthenticationProvider {

    void openAuthenticationLevelPage(Activity activity);

    void openBJCameraActivity(Activity activity, String flagId, int aspectX, int aspectY);

    void openCheckPhoto(Activity activity, String flagId, int aspectX, int aspectY, String filterMimeType);
}
