package com.syvero.user.setting.mutual;

import android.app.Activity;

import com.syvero.user.setting.view.SettingPasswordActivity;

/**
 * Opens the password screens of the settings; the caller gets onActivityResult(requestCode).
 */
public class OpenSettingAssist {

    public void openChangePassword(Activity activity, int requestCode) {
        SettingPasswordActivity.startForResult(activity, true, requestCode);
    }

    /** Sets a first password; type names the caller (login protection passes "3"). */
    public void openSettingPassword(Activity activity, String type, int requestCode) {
        SettingPasswordActivity.startForResult(activity, false, requestCode);
    }
}
