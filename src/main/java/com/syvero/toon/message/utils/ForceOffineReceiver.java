package com.syvero.toon.message.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvero.toon.message.chat.call.ChatVideoCallActivity;
import com.syvero.toon.message.chat.call.GroupChatVideoCallActivity;

/**
 * Registered by the call screen for "broadcastnoticefinishchatactivity" (sent when the account is
 * forced offline): ends the running call, one-to-one or group.
 */
public class ForceOffineReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ChatVideoCallActivity call = ChatVideoCallActivity.getInstance();
        if (call != null) {
            call.finishChatActivity();
        }
        GroupChatVideoCallActivity groupCall = GroupChatVideoCallActivity.getInstance();
        if (groupCall != null) {
            groupCall.finishChatActivity();
        }
    }
}
