/*
 * Tests the group member picker: it loads g_7's members, leaves out the own feed c_1001 and
 * filters by search. It keeps a selection strip capped by max_selector_count and returns the
 * chosen feed ids. The load is asynchronous, so the test polls until the list fills, then taps
 * rows and reads the RecyclerView children.
 */
package com.syvero.toon.message.chat.view;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.syvero.stub.backend.GroupEndpoints;
import com.syvero.stub.backend.ToonBackend;
import com.toon.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatSelectGroupMembersFragmentTest {
    private ChatSelectGroupMembersActivity a;

    /**
     * Idles the main looper first, so list changes posted by searches and taps are laid out before
     * the list is read.
     */
    private RecyclerView list() {
        shadowOf(getMainLooper()).idle();
        return a.findViewById(R.id.rv_choose);
    }

    /** the names the member list (or the selection strip) shows */
    private List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_name)).getText().toString());
        }
        return names;
    }

    /**
     * Reads the list again through list(), which idles the looper, so the next read sees the tap's
     * effect.
     */
    private void tap(RecyclerView list, int position) {
        list.getChildAt(position).performClick();
        list();
    }

    @Test
    public void searchSelectUnselectUpToTheLimitAndReturnTheFeeds() throws Exception {
        // The backend is started before the activity, so the member load can be answered.
        ToonBackend.start();
        GroupEndpoints.GROUPS.put("g_7", JsonParser.parseString("[{'feedId':'c_1001','title':'李雷','userId':'1001'},"
                + "{'feedId':'c_5005','title':'王芳'},{'feedId':'c_6006','title':'Lucy'},{'feedId':'c_7007','title':'韩梅梅'}]")
                .getAsJsonArray());
        a = Robolectric.buildActivity(ChatSelectGroupMembersActivity.class, new Intent().putExtra("myFeedId", "c_1001")
                .putExtra("talker", "g_7").putExtra("max_selector_count", 2)).setup().get();
        // Waits up to 1500 polls of 20 ms, about 30 seconds, for the load to fill the list.
        for (int i = 0; i < 1500 && list().getChildCount() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(asList("韩梅梅", "Lucy", "王芳"), names(list()));

        ((EditText) a.findViewById(R.id.et_search)).setText("王");
        assertEquals(asList("王芳"), names(list()));
        // Selecting a search result clears the search field, so the next tap is on the full list;
        // selected members drop out of it.
        tap(list(), 0);
        assertEquals("", ((EditText) a.findViewById(R.id.et_search)).getText().toString());
        tap(list(), 0);
        assertEquals(asList("Lucy"), names(list()));
        RecyclerView selected = (RecyclerView) ((ViewGroup) a.findViewById(R.id.ll_chat_choose)).getChildAt(0);
        // The strip lists selections in the order they were made.
        assertEquals(asList("王芳", "韩梅梅"), names(selected));

        // A third pick over the limit of 2 is refused with a toast; tapping a strip entry
        // unselects it and returns it to the list.
        tap(list(), 0);
        assertEquals("已达到可选人数上限", ShadowToast.getTextOfLatestToast());
        tap(selected, 0);
        assertEquals(asList("Lucy", "王芳"), names(list()));

        // The second child of the fragment's header is the select button, whose label counts the
        // selections; clicking it sets RESULT_OK with their feed ids.
        ViewGroup header = (ViewGroup) ((ViewGroup) a.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0);
        TextView select = (TextView) header.getChildAt(1);
        assertEquals("选择(1)", select.getText().toString());
        select.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(asList("c_7007"), shadowOf(a).getResultIntent().getStringArrayListExtra("feeds"));
    }
}
