/*
 * Leaves the invitation content to a subclass through getShareBean, which is asked once per
 * channel. The preview takes the first item of the WeChat invitation. A tap on the share button
 * gathers the first item of each channel into the share module's own ShareBean and hands it to the
 * share panel.
 */
package com.syvero.relationship.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.relationship.bean.ShareBean;
import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;
import com.syvero.toon.third.share.view.CommonSharePanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Invites friends to the app: a preview of the invitation and a button that opens the share panel
 * with the invitation for each channel (WeChat friend, WeChat moments, Weibo).
 */
public abstract class FriendInviteActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * The channels in the order they go to the panel; each name is passed to getShareBean.
     */
    private static final String[] CHANNELS = {"shareWeChat", "shareWeChatCircle", "shareWeiBo"};

    /** The invitation for a channel: shareWeChat, shareWeChatCircle or shareWeiBo. */
    public abstract ShareBean getShareBean(String shareChannel);

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        // The header's back button also reports to onClick, where it reaches the finish branch.
        return new Header.Builder(this, headerLayout).setTitle(R.string.contact_invite).setBackButton(this).build();
    }

    @Override
    protected View onCreateContentView() {
        View content = LayoutInflater.from(this).inflate(R.layout.activity_friend_invite, null);
        // Each invitation's list must have at least one item, and only the first is used.
        // shareContentImageUrl must hold a drawable resource id as an integer or its digits, since
        // it is parsed into one. A missing title or description shows as the text null through
        // String.valueOf.
        Map<String, Object> share = getShareBean("shareWeChat").getList().get(0);
        ((ImageView) content.findViewById(R.id.invite_image)).setImageResource(
                Integer.parseInt(String.valueOf(share.get("shareContentImageUrl"))));
        ((TextView) content.findViewById(R.id.invite_title)).setText(String.valueOf(share.get("shareContentTitle")));
        ((TextView) content.findViewById(R.id.invite_describe)).setText(String.valueOf(share.get("shareContentDescribe")));
        content.findViewById(R.id.invite_share).setOnClickListener(this);
        return content;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.invite_share) {
            List<Map<String, Object>> channels = new ArrayList<>();
            for (String channel : CHANNELS) {
                channels.add(getShareBean(channel).getList().get(0));
            }
            // The share module's own ShareBean class, distinct from the one this activity's
            // subclasses return.
            com.syvero.toon.third.share.bean.ShareBean panel = new com.syvero.toon.third.share.bean.ShareBean();
            panel.setList(channels);
            ((CommonSharePanel) SpecialStartActivitiesUtil.getInstance().getCurrentVersionObj(CommonSharePanel.class))
                    .initData(this, panel);
        } else {
            // Any other click, here the header's back button, closes the activity.
            finish();
        }
    }
}
