/*
 * Checks the three rows of AboutToonActivity's list. The first row shows the app name and version
 * in a toast, and the other two open bundled asset pages in a WebViewActivity.
 */
package com.syvero.user.setting.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.citycore.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutToonActivityTest {

    @Test
    public void rowsOpenTheirPages() {
        AboutToonActivity activity = Robolectric.buildActivity(AboutToonActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.setting_list);
        assertEquals(3, list.getChildCount());
        assertEquals("泸州通服务协议", ((TextView) list.getChildAt(2).findViewById(R.id.setting_item_name)).getText());

        list.getChildAt(0).performClick();
        // The toast is read only after the main looper has run its queued work.
        ShadowLooper.idleMainLooper();
        assertEquals("泸州通 1.3.0", ShadowToast.getTextOfLatestToast());
        // pages[i] is the page that row i + 1 must open: row 1 opens the user protocol and row 2
        // the service protocol.
        String[] pages = {"file:///android_asset/about_user_protocol.html", "file:///android_asset/toon_service_protocol.html"};
        for (int i = 0; i < pages.length; i++) {
            list.getChildAt(i + 1).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(pages[i], started.getStringExtra(WebViewActivity.EXTRA_URL));
        }
    }
}
