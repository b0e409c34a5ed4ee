/*
 * Robolectric test that boots the main screen against the stub backend, switches to the interact
 * tab and checks three things: the fragment attached under the tag tab1, a news list that fills
 * with four items, and a plain top bar where the placeholder shows and the overlay and divider
 * line stay hidden.
 */
package com.syvero.bjt.biz.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvero.stub.backend.ToonBackend;
import com.syvero.toon.MainActivity;
import com.syvero.toon.R;
import com.syvero.toonauth.authentication.AuthTestUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomInteractFragmentTest {

    @Test
    public void interactTabShowsTheNewsUnderAPlainTitleBar() throws Exception {
        // The stub backend is started before the activity is built, so requests made while the
        // screen sets up reach it.
        ToonBackend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_interact).performClick();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab1") instanceof CustomInteractFragment);
        final RecyclerView list = activity.findViewById(R.id.interact_list);
        // The list loads asynchronously, so the test polls until the adapter holds four items
        // before it checks the bar.
        AuthTestUser.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.interact_top_placeholder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.interact_top_overlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.interact_divide_line).getVisibility());
    }
}
