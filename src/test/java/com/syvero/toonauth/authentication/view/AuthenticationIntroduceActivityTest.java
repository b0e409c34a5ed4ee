/*
 * Follows a whole L1-to-L2 upgrade across the screens. The home page's no_attestation entry opens
 * the introduction, and a name and ID number matching the registered citizen, with the camera
 * seeing FACE, pass the check. The success screen then shows the card image and the cached level.
 * Its button returns to MainActivity, whose contacts and home tabs show the new level and the
 * greeting.
 */
package com.syvero.toonauth.authentication.view;

import static com.syvero.toonauth.authentication.AuthTestUser.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvero.stub.backend.AuthBackend;
import com.syvero.stub.backend.FaceBackend;
import com.syvero.stub.face.LivenessSdk;
import com.syvero.toon.MainActivity;
import com.syvero.toon.R;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AuthenticationIntroduceActivityTest {
    private static final byte[] FACE = {4, 5, 6};

    /**
     * Takes the next started intent off the activity's record, so successive calls see successive
     * starts.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Enters a name and an ID number and starts; the toast given shows, or else the screen ends. */
    private static void start(final Activity intro, String name, String certNo, final String toast) throws Exception {
        // A null toast means success is expected: the wait ends when the screen finishes, and then
        // no toast may have shown. Otherwise the given toast must show and the screen must stay
        // open.
        ShadowToast.reset();
        ((TextView) intro.findViewById(R.id.et_cert_name)).setText(name);
        ((TextView) intro.findViewById(R.id.et_cert_no)).setText(certNo);
        intro.findViewById(R.id.btn_auth_start).performClick();
        await(() -> toast == null ? intro.isFinishing() : toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(toast == null, intro.isFinishing());
    }

    @Test
    public void nameIdNumberAndFaceRaiseAnL1UserToL2() throws Exception {
        AuthBackend.User user = AuthTestUser.signIn("L1");
        user.ecards.add(new String[]{"社保卡", AuthLevelActivityTest.ICON});
        FaceBackend.addCitizen("110101199001011234", "张三", FACE);
        LivenessSdk.setFail(false);
        LivenessSdk.setFace(FACE);
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> home.findViewById(R.id.no_attestation) != null);
        home.findViewById(R.id.no_attestation).performClick();
        Activity intro = Robolectric.buildActivity(AuthenticationIntroduceActivity.class, next(home)).setup().get();

        // An empty ID number is refused before any check; a name not matching the registered
        // citizen fails the check; the matching pair finishes the screen.
        start(intro, "张三", "", "请输入身份证号");
        start(intro, "李四", "110101199001011234", "身份信息校验失败");
        start(intro, "张三", "110101199001011234", null);
        assertEquals("L2", user.certLevel);

        Activity success = Robolectric.buildActivity(AuthSuccessActivity.class, next(intro)).setup().get();
        final ImageView card = (ImageView) success.findViewById(R.id.iv_show_card);
        // The card image and the cached info arrive separately, so both are waited for.
        await(() -> card.getDrawable() != null && "L2".equals(RealNameAuthUtil.getInstance().readRealNameInfo().getCertLevel()));
        assertEquals(1, card.getDrawable().getIntrinsicWidth());
        // The cached status reads L2 as well as the cached info.
        assertEquals("L2", RealNameAuthUtil.getInstance().readRealNameStatus().getCertLevel());
        success.findViewById(R.id.tv_setpwd).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(success)).setup().get();
        final TextView contacts = (TextView) main.findViewById(R.id.contact_auth);
        // The contacts tab's text is filled only after the data loads.
        await(() -> contacts.getText().toString().contains("L2"));
        assertEquals("张三，您已实名认证（L2）", contacts.getText().toString());
        // The greeting is on the home tab, so the test switches to it first.
        main.findViewById(R.id.main_tab_home).performClick();
        final TextView name = (TextView) main.findViewById(R.id.auth_name);
        await(() -> "张三先生，您好！".equals(name.getText().toString()));
        assertEquals("张三先生，您好！", name.getText().toString());
    }
}
