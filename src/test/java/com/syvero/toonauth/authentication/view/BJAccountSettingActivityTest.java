package com.syvero.toonauth.authentication.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.syvero.stub.backend.AuthBackend;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toonauth.R;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.user.login.util.LoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BJAccountSettingActivityTest {
    private AuthBackend.User user;
    private TextView protect;

    private void openWithProtectionOn() throws Exception {
        user = AuthTestUser.signIn("L1");
        user.password = new LoginUtils().encryptPwd("pw123");
        user.loginProtectStatus = "1";
        SharedPreferencesUtil.getInstance().putSetPasswordSwitch(true);
        SharedPreferencesUtil.getInstance().putSetLoginPwd(true);
        protect = (TextView) Robolectric.buildActivity(BJAccountSettingActivity.class).setup().get()
                .findViewById(R.id.tv_login_protect);
        assertTrue(protect.isSelected());
    }

    /** Types the password into the dialog in front and confirms. */
    private static AlertDialog enter(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void loginProtectionTurnsOffWithThePasswordAndOnAgain() throws Exception {
        openWithProtectionOn();
        protect.performClick();
        enter("pw123");
        AuthTestUser.await(() -> !protect.isSelected());
        assertEquals("0", user.loginProtectStatus);
        protect.performClick();
        AuthTestUser.await(protect::isSelected);
        assertEquals("1", user.loginProtectStatus);
    }

    @Test
    public void wrongPasswordIsAskedAgainUntilTheServerLocksIt() throws Exception {
        openWithProtectionOn();
        protect.performClick();
        for (int i = 0; i < 5; i++) {
            final AlertDialog asked = enter("wrong");
            AuthTestUser.await(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
        }
        assertEquals("密码错误次数过多，请稍后再试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("1", user.loginProtectStatus);
        assertTrue(protect.isSelected());
    }
}
