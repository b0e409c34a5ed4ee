package com.syvero.relationship.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.relationship.bean.ShareBean;
import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.ui.view.Header;

import java.util.Map;

/**
 * Invites friends to the app: a preview of the invitation and one button per channel (WeChat
 * friend, WeChat moments, Weibo). The channels' own SDKs are not in this build: the invitation goes
 * to the system's share sheet.
 */
public abstract class FriendInviteActivity extends BaseTitleActivity implements View.OnClickListener {

    /** The invitation for a channel: shareWeChat, shareWeChatCircle or shareWeiBo. */
    public abstract ShareBean getShareBean(String shareChannel);

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setTitle(R.string.contact_invite).setBackButton(this).build();
    }

    @Override
    protected View onCreateContentView() {
        View content = LayoutInflater.from(this).inflate(R.layout.activity_friend_invite, null);
        Map<String, Object> share = getShareBean("shareWeChat").getList().get(0);
        ((ImageView) content.findViewById(R.id.invite_image)).setImageResource(
                Integer.parseInt(String.valueOf(share.get("shareContentImageUrl"))));
        ((TextView) content.findViewById(R.id.invite_title)).setText(String.valueOf(share.get("shareContentTitle")));
        ((TextView) content.findViewById(R.id.invite_describe)).setText(String.valueOf(share.get("shareContentDescribe")));
        for (int id : new int[]{R.id.invite_wechat, R.id.invite_wechat_circle, R.id.invite_weibo}) {
            content.findViewById(id).setOnClickListener(this);
        }
        return content;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.invite_wechat) {
            share("shareWeChat");
        } else if (id == R.id.invite_wechat_circle) {
            share("shareWeChatCircle");
        } else if (id == R.id.invite_weibo) {
            share("shareWeiBo");
        } else {
            finish();
        }
    }

    private void share(String channel) {
        Map<String, Object> share = getShareBean(channel).getList().get(0);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, String.valueOf(share.get("shareContentTitle")))
                .putExtra(Intent.EXTRA_TEXT, share.get("shareContentDescribe") + " " + share.get("shareContentUrl"));
        startActivity(Intent.createChooser(send, getString(R.string.contact_invite)));
    }
}
