/*
 * Opens MainActivity's interact tab against the stub backend and checks four feed rows, one per
 * layout: a small-picture row, a many-picture row, a video row, and a plain row whose picture is
 * gone and subtitle hidden. It then checks that a tap marks a row read. It also checks that each
 * row opens its own detail page in a WebViewActivity, told apart by the contentId at the end of
 * the URL.
 */
package com.syvero.topline.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.syvero.interact.trends.view.SocialTextView;
import com.syvero.stub.backend.ToonBackend;
import com.syvero.toon.MainActivity;
import com.syvero.toon.citycore.view.WebViewActivity;
import com.syvero.toonauth.authentication.AuthTestUser;
import com.syvero.topline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class InteractMainNewsHolderTest {

    @Test
    public void eachKindOfNewsRowRendersAndOpensItsDetail() throws Exception {
        ToonBackend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1 holds the interact list; the test waits until all four rows are bound.
        activity.showTab(1);
        final RecyclerView list = activity.findViewById(R.id.interact_list);
        AuthTestUser.await(() -> list.getChildCount() == 4);

        View less = list.getChildAt(0);
        TextView title = less.findViewById(R.id.interact_showtype_news_lesspic_title);
        assertTrue(title.getText().toString().startsWith("热点  泸州长江大桥"));
        // The tag before the title is an image span over the first three characters, not plain
        // text; exactly one CenterImageSpan is expected there.
        assertEquals(1, ((Spanned) title.getText()).getSpans(0, 3, SocialTextView.CenterImageSpan.class).length);
        assertEquals("泸州日报 · 城建", ((TextView) less.findViewById(R.id.interact_showtype_news_lesspic_subtitle)).getText().toString());
        // the feed counts from the server's clock: a slow machine may pass the next minute before drawing
        assertTrue(((TextView) less.findViewById(R.id.interact_showtype_news_lesspic_time)).getText().toString().matches("[56]分钟前"));
        // This row shows its picture; the plain row further down uses the same layout with the
        // picture gone.
        assertEquals(View.VISIBLE, less.findViewById(R.id.interact_showtype_news_lesspic_pic).getVisibility());

        View more = list.getChildAt(1);
        assertEquals(View.VISIBLE, more.findViewById(R.id.interact_showtype_news_morepic_picparent).getVisibility());
        assertEquals("1小时前", ((TextView) more.findViewById(R.id.interact_showtype_news_morepic_time)).getText().toString());
        View video = list.getChildAt(2);
        assertEquals("纳溪特早茶开采季启动", ((TextView) video.findViewById(R.id.interact_showtype_news_video_title)).getText().toString());
        View plain = list.getChildAt(3);
        assertEquals(View.GONE, plain.findViewById(R.id.interact_showtype_news_lesspic_pic).getVisibility());
        // INVISIBLE, unlike GONE, keeps the subtitle's room in the layout.
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.interact_showtype_news_lesspic_subtitle).getVisibility());

        // The title colour is read before the click and must differ after it, which is how a read
        // row is shown.
        int unread = title.getCurrentTextColor();
        less.performClick();
        assertNotEquals(unread, title.getCurrentTextColor());
        // peekNextStartedActivity reads the intent without taking it off the queue; fetching its
        // URL gives the article with its title, source and body.
        assertTrue(AuthTestUser.page(shadowOf(activity).peekNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_URL), null)
                .contains("<h1>泸州长江大桥完成年度检测</h1><p>泸州日报 城建</p><p>检测显示"));
        // Row i is expected to open contentId n(i + 1): row 0 gives n1 and row 3 gives n4.
        for (int i = 0; i < 4; i++) {
            list.getChildAt(i).performClick();
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
            assertTrue(detail.getStringExtra(WebViewActivity.EXTRA_URL).endsWith("contentId=n" + (i + 1)));
        }
    }
}
