/*
 * Drives LoginActivity against the stub backends through its two pages. The code page is fragment
 * 0, and the password page is fragment 1, reached through tv_login_way. Steps type into fields and
 * press buttons through click, which waits either for a named toast or, given null, for the
 * activity to finish. A completed sign-in is checked by assertSignedIn against the started
 * MainActivity and what was saved to shared preferences.
 */
package com.syvero.user.login.view;

import static com.syvero.toonauth.authentication.AuthTestUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.syvero.toon.R;

import com.syvero.stub.backend.AuthBackend;
import com.syvero.stub.backend.LoginBackend;
import com.syvero.stub.backend.ToonBackend;
import com.syvero.toon.MainActivity;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.message.chat.call.GroupChatVideoCallActivity;
import com.syvero.toon.message.moudle.MessageModel;
import com.syvero.user.login.util.LoginUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A new number per test instance: the suffix runs from 10000000 to 99999998, so the number has
     * eleven digits and starts with 138, making a clash with numbers other tests registered
     * unlikely.
     */
    private final String mobile = "138" + (10000000 + new Random().nextInt(89999999));
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        ToonBackend.start();
        // Each test starts the backend and gets a fully set-up LoginActivity.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Index 0 is the code page and 1 the password page, in the order the fragment manager lists
     * them.
     */
    private View page(int index) {
        return activity.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /**
     * Toasts are reset first so one left from an earlier step cannot end the wait. With toast null
     * the wait ends when the activity finishes, which is how a successful sign-in ends.
     */
    private void click(View page, int id, final String toast) throws Exception {
        ShadowToast.reset();
        page.findViewById(id).performClick();
        await(() -> toast == null ? activity.isFinishing() : toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The session is stored in SharedPreferencesUtil as the user id and tele code "86". The person
     * token goes to the toon_user_data preferences under "LOGIN_PERSON_TOKEN" followed by the user
     * id.
     */
    private void assertSignedIn(AuthBackend.User user) {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.userId, SharedPreferencesUtil.getInstance().getUserId());
        assertEquals("86", SharedPreferencesUtil.getInstance().getTeleCode());
        assertEquals(user.personToken, RuntimeEnvironment.getApplication().getSharedPreferences("toon_user_data", 0)
                .getString("LOGIN_PERSON_TOKEN" + user.userId, null));
    }

    private void sendCode(View page) throws Exception {
        type(page, R.id.et_login_phone, mobile);
        // A code must be sent before signing in with it; the backend then reports that code
        // through sentCode.
        click(page, R.id.tv_get_code, "验证码已发送");
    }

    @Test
    public void codeSignsInAfterAWrongCodeIsRefused() throws Exception {
        AuthBackend.User user = AuthBackend.addUser("u" + mobile, mobile, "86");
        View page = page(0);
        sendCode(page);
        String code = LoginBackend.sentCode("86", mobile);
        // Any code but the sent one: "111111" when the sent code is "000000", otherwise "000000".
        type(page, R.id.et_login_code, code.equals("000000") ? "111111" : "000000");
        click(page, R.id.tv_login, "验证码错误");
        assertFalse(activity.isFinishing());
        type(page, R.id.et_login_code, code);
        click(page, R.id.tv_login, null);
        assertSignedIn(user);
    }

    @Test
    public void codeOfANewNumberSignsUp() throws Exception {
        // No user is added here, so signing in with the code creates one, found afterwards by its
        // mobile number.
        View page = page(0);
        sendCode(page);
        type(page, R.id.et_login_code, LoginBackend.sentCode("86", mobile));
        click(page, R.id.tv_login, null);
        AuthBackend.User user = AuthBackend.byMobile(mobile, "86");
        assertNotNull(user);
        assertSignedIn(user);
        // the new user's personal feed, kept for calls, whose RTC uid is the (numeric) user id
        await(() -> MessageModel.getInstance().getFeedByFeedId("c_" + user.userId) != null);
        assertEquals(Integer.parseInt(user.userId), GroupChatVideoCallActivity.feedId2Uid("c_" + user.userId));
    }

    @Test
    public void aNumberNoCodeCanReachIsRefusedOnBothPages() throws Exception {
        // With the phone field empty the code request is refused by toast, and no code is recorded
        // for "".
        click(page(0), R.id.tv_get_code, "请输入正确的手机号");
        assertNull(LoginBackend.sentCode("86", ""));
        page(0).findViewById(R.id.tv_login_way).performClick();
        // "12345" is too short for a mobile number, so the password page refuses it the same way
        // and stays open.
        type(page(1), R.id.et_login_phone, "12345");
        click(page(1), R.id.tv_login, "请输入正确的手机号");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void passwordSignsInAfterAWrongOneIsRefused() throws Exception {
        AuthBackend.User user = AuthBackend.addUser("u" + mobile, mobile, "86");
        // The stored password is what LoginUtils.encryptPwd gives for "secret-1".
        user.password = new LoginUtils().encryptPwd("secret-1");
        page(0).findViewById(R.id.tv_login_way).performClick();
        View page = page(1);
        assertEquals(View.VISIBLE, page.getVisibility());
        type(page, R.id.et_login_phone, mobile);
        type(page, R.id.et_login_password, "secret-2");
        click(page, R.id.tv_login, "手机号或密码错误");
        type(page, R.id.et_login_password, "secret-1");
        click(page, R.id.tv_login, null);
        assertSignedIn(user);
    }

    @Test
    public void aSignedInUserGoesStraightToTheMainFrame() {
        // With a login already saved, a newly built LoginActivity starts MainActivity at once,
        // without either page being used.
        SharedPreferencesUtil.getInstance().saveLogin("u1", mobile, "86", "token");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
