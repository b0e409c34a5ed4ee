/*
 * Tests the login-protection switch on BJAccountSettingActivity for users who signed in on
 * LoginActivity's password page. Turning protection off asks for the password in a dialog, and
 * turning it back on asks for nothing. After signing out, the next user sees their own setting.
 * Five wrong passwords leave protection on, and the last dialog shows the lockout message.
 */
package com.syvero.toonauth.authentication.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvero.stub.backend.AuthBackend;
import com.syvero.stub.backend.ToonBackend;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toonauth.R;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.user.login.util.LoginUtils;
import com.syvero.user.login.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BJAccountSettingActivityTest {
    /**
     * Both fields are set by openSignedInByPassword; protect is the switch on the newest settings
     * screen, replaced on each sign-in.
     */
    private AuthBackend.User user;
    private TextView protect;

    /** A user with a password and the protection given, signed in on the launcher's password page. */
    private AuthBackend.User openSignedInByPassword(String loginProtectStatus) throws Exception {
        ToonBackend.start();
        // A fresh account each run: "137" plus 8 digits, from 10000000 up to 10000000 + 89999998 =
        // 99999998.
        String mobile = "137" + (10000000 + new Random().nextInt(89999999));
        AuthBackend.User user = AuthBackend.addUser("u" + mobile, mobile, "86");
        // The back end keeps the password as encryptPwd renders it, so typing "pw123" on the page
        // matches it.
        user.password = new LoginUtils().encryptPwd("pw123");
        user.loginProtectStatus = loginProtectStatus;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // switchLoginWay shows the password page, which is fragment 1 of the activity.
        login.switchLoginWay();
        View page = login.getSupportFragmentManager().getFragments().get(1).getView();
        ((TextView) page.findViewById(R.id.et_login_phone)).setText(mobile);
        ((TextView) page.findViewById(R.id.et_login_password)).setText("pw123");
        page.findViewById(R.id.tv_login).performClick();
        // Login finishes only after the back end answers, which arrives on the looper that await
        // idles.
        AuthTestUser.await(login::isFinishing);
        // The settings screen is opened after sign-in, so it shows the new user's protection
        // status.
        protect = (TextView) Robolectric.buildActivity(BJAccountSettingActivity.class).setup().get()
                .findViewById(R.id.tv_login_protect);
        return user;
    }

    /** Types the password into the dialog in front and confirms. */
    private static AlertDialog enter(String password) {
        // The dialog's custom view is the password field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void loginProtectionTurnsOffWithThePasswordAndOnAgainAndTheNextUserHasTheirOwn() throws Exception {
        user = openSignedInByPassword("1");
        assertTrue(protect.isSelected());
        protect.performClick();
        enter("pw123");
        // The switch's selected state follows protection; the back end stores "0" for off and "1"
        // for on.
        AuthTestUser.await(() -> !protect.isSelected());
        assertEquals("0", user.loginProtectStatus);
        protect.performClick();
        AuthTestUser.await(protect::isSelected);
        assertEquals("1", user.loginProtectStatus);

        // After sign-out the set-password switch must read false, so nothing carries over to the
        // next user.
        SharedPreferencesUtil.getInstance().clearLogin(); // signing out
        assertFalse(SharedPreferencesUtil.getInstance().getSetPasswordSwitch());
        AuthBackend.User next = openSignedInByPassword("0");
        assertFalse(protect.isSelected());
        protect.performClick();
        AuthTestUser.await(protect::isSelected);
        assertEquals("1", next.loginProtectStatus);
    }

    @Test
    public void wrongPasswordIsAskedAgainUntilTheServerLocksIt() throws Exception {
        user = openSignedInByPassword("1");
        protect.performClick();
        // Each round waits until a new dialog replaces the one just answered, showing the server
        // has replied; after the fifth, the latest dialog carries the lockout message.
        for (int i = 0; i < 5; i++) {
            final AlertDialog asked = enter("wrong");
            AuthTestUser.await(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
        }
        assertEquals("密码错误次数过多，请稍后再试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("1", user.loginProtectStatus);
        assertTrue(protect.isSelected());
    }
}
