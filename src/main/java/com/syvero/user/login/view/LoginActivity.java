/*
 * Entry screen: a stored user id sends the user straight to the main screen. Otherwise it hosts
 * the code and password sign-in fragments in one frame, one visible at a time. A fragment's
 * presenter calls onSignedIn, which stores the session and login flags, starts listening for calls
 * and opens the main screen.
 */
package com.syvero.user.login.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseActivity;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;
import com.syvero.toon.message.chat.model.ChatModel;
import com.syvero.toonauth.authentication.provider.MainProvider;

/**
 * The app's start: the main frame when someone is signed in, else sign-in by SMS code or by
 * password (one shown at a time).
 */
public class LoginActivity extends BaseActivity {
    private Fragment mByCode;
    private Fragment mByPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getUserId())) {
            openMain();
            // Nothing else is built, because the activity is finishing.
            return;
        }
        FrameLayout content = new FrameLayout(this);
        // The frame needs this id as the container the fragments are added to.
        content.setId(R.id.login_content);
        setContentView(content);
        mByCode = (Fragment) SpecialStartActivitiesUtil.getInstance().getCurrentVersionObj(LoginByCodeFragment.class);
        mByPassword = (Fragment) SpecialStartActivitiesUtil.getInstance().getCurrentVersionObj(LoginByPasswordFragment.class);
        // commitNow attaches both at once, so isHidden is already right when switchLoginWay first
        // runs.
        getSupportFragmentManager().beginTransaction().add(R.id.login_content, mByCode)
                .add(R.id.login_content, mByPassword).hide(mByPassword).commitNow();
    }

    /** Shows the other way of signing in. */
    public void switchLoginWay() {
        boolean toPassword = mByPassword.isHidden();
        getSupportFragmentManager().beginTransaction().hide(toPassword ? mByCode : mByPassword)
                .show(toPassword ? mByPassword : mByCode).commitNow();
    }

    public void onSignedIn(String userId, String mobile, String teleCode, String personToken,
                           String loginProtectStatus, String passwordFlag) {
        SharedPreferencesUtil.getInstance().saveLogin(userId, mobile, teleCode, personToken);
        // Only "1" turns a flag on; null or any other value turns it off.
        SharedPreferencesUtil.getInstance().putSetPasswordSwitch("1".equals(loginProtectStatus));
        SharedPreferencesUtil.getInstance().putSetLoginPwd("1".equals(passwordFlag));
        // the new user's feeds take calls, as the app's start does for a signed-in user
        ChatModel.VideoCallBundleOperation.listen();
        openMain();
    }

    private void openMain() {
        new MainProvider().openMainActivityFromMenu(this, 0);
        // Finished so that back from the main screen does not return to sign-in.
        finish();
    }
}
