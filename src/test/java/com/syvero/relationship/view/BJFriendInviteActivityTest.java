/*
 * Robolectric test of the friend invite screen. It checks that the picture comes from
 * share_invite_icon, and that the share button opens a panel whose third item starts a chooser.
 * The chooser carries a send intent with a fixed subject and a text ending in the app download
 * link.
 */
package com.syvero.relationship.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.syvero.toon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BJFriendInviteActivityTest {

    @Test
    public void inviteShowsItsPictureAndSharesTheStoreLinkThroughTheSharePanel() {
        BJFriendInviteActivity activity = Robolectric.buildActivity(BJFriendInviteActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.invite_image);
        // getCreatedFromResId reports which drawable resource the image was loaded from.
        assertEquals(R.drawable.share_invite_icon, shadowOf(image.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.invite_share).performClick();
        ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The item at index 2 is labelled shareWeiBo, and clicking it starts the chooser.
        assertEquals("shareWeiBo", panel.getItems()[2].toString());
        panel.clickOnItem(2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("泸州通-掌上享服务 政府在手边", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the text is checked: it must finish with the download link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://a.app.qq.com/o/simple.jsp?pkgname=com.syvero.luzhoutong"));
    }
}
