/*
 * Opens the full-screen text view for a received message and checks how it renders, then copy,
 * star and forward. The emoticon code becomes one ImageSpan, and the bare web address gets an http
 * URLSpan. Copy puts the raw text on the clipboard. Star goes to the backend and is polled until
 * its toast shows. Forward lists a saved call session in a dialog and sends the text over the
 * relay.
 */
package com.syvero.toon.message.chat.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.syvero.stub.backend.CollectionEndpoints;
import com.syvero.stub.backend.ToonBackend;
import com.syvero.toon.message.chat.utils.ChatStatusEvent;
import com.syvero.toon.message.chat.utils.ChatVideoMsgDBHelper;
import com.toon.im.R;
import com.toon.tnim.IMRelay;
import com.toon.tnim.body.CommonBody;
import com.toon.tnim.message.CTNMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTextActivityTest {

    @Test
    public void showsAMessageAndCopiesStarsAndForwardsIt() throws Exception {
        // The backend must be running for the star request.
        ToonBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // User id 1001 is the key the star is stored under, as the collection check below shows.
        app.getSharedPreferences("toon_user_data", Context.MODE_PRIVATE).edit().putString("userId", "1001").commit();
        String text = "[微笑] 看 www.example.com";
        // A chat type 52 message from c_2002 to c_1001, marked received; the activity gets both
        // the bean and the raw text.
        CTNMessage msg = new CTNMessage(52, 1, "c_2002", "c_1001", new CommonBody.TextBody(text), null).received();
        FullScreenTextActivity a = Robolectric.buildActivity(FullScreenTextActivity.class,
                new Intent(app, FullScreenTextActivity.class).putExtra("messageBean", msg).putExtra("message", text)).setup().get();
        Spanned shown = (Spanned) ((TextView) a.findViewById(R.id.textContent)).getText();
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
        assertEquals("http://www.example.com", shown.getSpans(0, shown.length(), URLSpan.class)[0].getURL());

        a.findViewById(R.id.copy_layout).performClick();
        shadowOf(getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.star_layout).performClick();
        // Star completes off the main thread, so the test polls up to 1500 × 20 ms, idling the
        // looper so the posted toast can show.
        for (int i = 0; i < 1500 && !"已收藏".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(msg.getMsgId(), CollectionEndpoints.COLLECTIONS.get("1001").get(0).get("msgId").getAsString());

        // Saving a call record for session 52_c_1001_c_3003 and refreshing sessions makes c_3003
        // the first forward target in the dialog.
        ChatStatusEvent call = new ChatStatusEvent();
        call.setMyFeedId("c_1001");
        call.setTaker("c_3003");
        call.setSessionID("52_c_1001_c_3003");
        ChatVideoMsgDBHelper.getInstance().saveMsgToDB(call, true);
        ChatVideoMsgDBHelper.getInstance().updataSession();
        List<CTNMessage> got = new ArrayList<>();
        // c_3003 logs in to capture what is forwarded.
        IMRelay.login("c_3003", got::add);
        a.findViewById(R.id.resend_layout).performClick();
        // Choosing the first item sends the original text to c_3003, with c_1001 as the sender's
        // feed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(getMainLooper()).idle();
        assertEquals(text, ((CommonBody.TextBody) got.get(0).getMsgBody()).getText());
        assertEquals("c_1001", got.get(0).getFeedId());
        IMRelay.logout("c_3003");
    }
}
