package com.syvero.toon.message.chat.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvero.toon.message.chat.model.ChatModel;
import com.syvero.toon.message.chat.view.ChatSelectGroupMembersActivity;

import java.util.ArrayList;

/**
 * Starts a group call from a group chat ("talker", the group): the user picks the members (the
 * other extras go to the picker), then the call opens on a new channel with them and this side
 * ("myFeedId") as its initiator. "operation" names CONF_INITIATE_VIDEO_CALL or
 * CONF_INITIATE_AUDIO_CALL.
 */
public class GroupCallStartActivity extends Activity {

    private static final int REQUEST_MEMBERS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(getIntent()).setClass(this, ChatSelectGroupMembersActivity.class),
                    REQUEST_MEMBERS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEMBERS && resultCode == RESULT_OK && data != null) {
            String myFeedId = getIntent().getStringExtra("myFeedId");
            String groupId = getIntent().getStringExtra("talker");
            ArrayList<String> feeds = data.getStringArrayListExtra("feeds");
            feeds.add(myFeedId);
            ChatModel.VideoCallBundleOperation.openGroup(this,
                    ConstantCall.getCallOperation(getIntent().getStringExtra("operation")), myFeedId, groupId,
                    myFeedId, groupId + "_" + System.currentTimeMillis(), feeds);
        }
        finish();
    }
}
