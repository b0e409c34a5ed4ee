/*
 * Tests AuthLevelActivity for a signed-in L2 user: the icon strip built from the e-cards the back
 * end holds, and the bank-card form that raises the user to L3. The bank test sends an SMS code,
 * submits a wrong code and sees the level unchanged. It then submits the right code and expects
 * one RefreshAuthStatueEvent, the new level shown and cached, and the form hidden.
 */
package com.syvero.toonauth.authentication.view;

import static com.syvero.toonauth.authentication.AuthTestUser.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.stub.backend.AuthBackend;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toonauth.R;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.toonauth.authentication.rxevent.RefreshAuthStatueEvent;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class AuthLevelActivityTest {
    /**
     * Base64 image data used as the icon of each e-card, here and in the other screen tests.
     */
    static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @Test
    public void levelPageShowsTheFirstThreeCardIconsTheServerHolds() throws Exception {
        AuthBackend.User user = AuthTestUser.signIn("L2");
        // Four cards are added, but only the first three are shown; child 2 is the third card.
        for (String card : new String[]{"社保卡", "驾驶证", "居住证", "图书证"}) {
            user.ecards.add(new String[]{card, ICON});
        }
        AuthLevelActivity page = Robolectric.buildActivity(AuthLevelActivity.class).setup().get();
        final LinearLayout icons = (LinearLayout) page.findViewById(R.id.ll_card_icons);
        // Icons load after the back end answers, so the strip is awaited before it is counted.
        AuthTestUser.await(() -> icons.getChildCount() > 0);
        assertEquals(3, icons.getChildCount());
        assertEquals("居住证", icons.getChildAt(2).getContentDescription());
        assertEquals("当前认证等级：L2", ((TextView) page.findViewById(R.id.tv_auth_level)).getText().toString());
    }

    private static void type(AuthLevelActivity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /** Clicks; the toast given shows. */
    private static void click(AuthLevelActivity page, int id, final String toast) throws Exception {
        // Clearing the toasts keeps an earlier toast with the same text from satisfying the wait.
        ShadowToast.reset();
        page.findViewById(id).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankCardAndItsSmsCodeRaiseAnL2UserToL3() throws Exception {
        AuthBackend.User user = AuthTestUser.signIn("L2");
        user.certName = "张三";
        user.certNo = "110101199001011234";
        final AuthLevelActivity page = Robolectric.buildActivity(AuthLevelActivity.class).setup().get();
        type(page, R.id.et_cert_name, "张三");
        type(page, R.id.et_cert_no, "110101199001011234");
        type(page, R.id.et_bank_card_no, "6222021234567890128");
        type(page, R.id.et_bank_mobile, "13900000000");
        click(page, R.id.btn_bank_send_code, "验证码已发送");
        // The code is the digits of the last SMS text. The wrong code is "000000", or "111111"
        // when the real code happens to be "000000".
        String code = user.lastSms.replaceAll("\\D", "");
        type(page, R.id.et_bank_sms_code, code.equals("000000") ? "111111" : "000000");
        click(page, R.id.btn_bank_submit, "验证码错误");
        assertEquals("L2", user.certLevel);

        final AtomicInteger refreshed = new AtomicInteger();
        // Subscribes before the right code is submitted, so the refresh event is counted; exactly
        // one is expected.
        Subscription bus = RxBus.getInstance().toObservable(RefreshAuthStatueEvent.class).subscribe(e -> refreshed.incrementAndGet());
        type(page, R.id.et_bank_sms_code, code);
        page.findViewById(R.id.btn_bank_submit).performClick();
        final TextView level = (TextView) page.findViewById(R.id.tv_auth_level);
        await(() -> level.getText().toString().equals("当前认证等级：L3"));
        // Unsubscribing before the assertions keeps later events from changing the count.
        bus.unsubscribe();
        assertEquals(1, refreshed.get());
        // The locally cached real-name info must also read L3, not only the screen.
        assertEquals("L3", RealNameAuthUtil.getInstance().readRealNameInfo().getCertLevel());
        assertEquals(View.GONE, page.findViewById(R.id.ll_bank_form).getVisibility());
    }
}
