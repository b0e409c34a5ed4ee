/*
 * Fills a row with one avatar-and-name item for each member of the group call the user is invited
 * to, in list order.
 */
package com.syvero.toon.message.chat.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.toon.message.moudle.MessageModel;
import com.syvero.toon.router.provider.feed.TNPFeed;
import com.toon.im.R;

import java.util.List;

/**
 * The other members of a group call an invitee is asked to: avatar and name of each, in a row.
 */
public class ChatConferenceIncomingMemberContainer extends LinearLayout {

    public ChatConferenceIncomingMemberContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initViewContainer(Context context, List<TNPFeed> members) {
        // Clears earlier items, so a second call replaces the row instead of adding to it.
        removeAllViews();
        for (TNPFeed feed : members) {
            // The item is inflated with attachToRoot false, so it gets this container's layout
            // params without being attached, and addView below adds it. members must not be null.
            View item = LayoutInflater.from(context).inflate(R.layout.item_chat_group_operate_member, this, false);
            ((TextView) item.findViewById(R.id.txt_name)).setText(feed.getTitle());
            MessageModel.getInstance().showAvatar(feed.getFeedId(), MessageModel.getInstance().getCardType(
                    feed.getFeedId(), feed.getTag()), feed.getAvatarId(), (ImageView) item.findViewById(R.id.img_icon));
            addView(item);
        }
    }
}
