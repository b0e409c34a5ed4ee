package com.syvero.toonauth.authentication.view;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.stub.backend.AuthBackend;
import com.syvero.toonauth.R;
import com.syvero.toonauth.authentication.AuthTestUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthLevelActivityTest {
    static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @Test
    public void levelPageShowsTheFirstThreeCardIconsTheServerHolds() throws Exception {
        AuthBackend.User user = AuthTestUser.signIn("L2");
        for (String card : new String[]{"社保卡", "驾驶证", "居住证", "图书证"}) {
            user.ecards.add(new String[]{card, ICON});
        }
        AuthLevelActivity page = Robolectric.buildActivity(AuthLevelActivity.class).setup().get();
        final LinearLayout icons = (LinearLayout) page.findViewById(R.id.ll_card_icons);
        AuthTestUser.await(() -> icons.getChildCount() > 0);
        assertEquals(3, icons.getChildCount());
        assertEquals("居住证", icons.getChildAt(2).getContentDescription());
        assertEquals("当前认证等级：L2", ((TextView) page.findViewById(R.id.tv_auth_level)).getText().toString());
    }
}
