package com.syvero.toon.message.chat.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.syvero.toon.common.base.RxBus;
import com.syvero.toon.common.utils.AppContextUtils;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.message.chat.call.ChatVideoCallActivity;
import com.syvero.toon.message.chat.call.ConstantCall;
import com.syvero.toon.message.chat.call.GroupChatVideoCallActivity;
import com.syvero.toon.message.chat.utils.ChatVideoMsgDBHelper;
import com.syvero.toon.message.chat.utils.MessageSender;
import com.syvero.toon.message.moudle.MessageModel;
import com.syvero.toon.router.provider.feed.TNPFeed;
import com.toon.im.R;
import com.toon.im.process.utils.MsgUtils;
import com.toon.tnim.IMRelay;
import com.toon.tnim.body.CommonBody;
import com.toon.tnim.message.CTNMessage;
import com.toon.tnim.util.ChatUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChatModel {

    private static final int SINGLE_CHAT = 52;
    private static final int GROUP_CHAT = 53;
    /** the command that tells a caller this side is in another call */
    private static final int CMD_BUSY = 105;

    /**
     * Forwards a message: the user picks one of the chats of myFeedId and the message goes there
     * as a new message.
     */
    public void openChatSendList(Activity activity, String myFeedId, final CTNMessage msg, boolean multiple,
                                 int requestCode) {
        final List<String> talkers = ChatVideoMsgDBHelper.getInstance().getTalkers(myFeedId);
        String[] names = new String[talkers.size()];
        for (int i = 0; i < names.length; i++) {
            TNPFeed feed = MessageModel.getInstance().getFeedByFeedId(talkers.get(i));
            names[i] = feed == null ? talkers.get(i) : feed.getTitle();
        }
        new AlertDialog.Builder(activity).setTitle(R.string.message_forward_to)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MessageSender sender = new MessageSender();
                        sender.setSendInfo(SINGLE_CHAT, msg.getMyFeedId(), talkers.get(which));
                        sender.sendMessage(msg.getContentType(), msg.getMsgBody());
                    }
                }).show();
    }

    /**
     * The call screen's intent: opens a call, or hands a call command from the peer to the open
     * screen. As the IM listener of a feed it turns the peer's commands into such intents.
     */
    public static class VideoCallBundleOperation implements IMRelay.OnMessageListener {

        /**
         * receive the IM messages of the signed-in user's feeds: the kept ones now, those the back
         * end gives (then kept, with their contacts' feeds) when they arrive
         */
        public static void listen() {
            final String userId = SharedPreferencesUtil.getInstance().getUserId();
            login(userId);
            if (!TextUtils.isEmpty(userId)) {
                MessageModel.getInstance().loadFeeds(userId).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MessageModel.Feeds>() {
                            @Override
                            public void call(MessageModel.Feeds feeds) {
                                login(userId);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                // offline: the kept feeds listen
                            }
                        });
            }
        }

        private static void login(String userId) {
            for (TNPFeed feed : MessageModel.getInstance().getFeedsOfUser(userId)) {
                IMRelay.login(feed.getFeedId(), new VideoCallBundleOperation());
            }
        }

        public static void open(Context context, ConstantCall.CallOperation operation, String myFeedId, String talker) {
            TNPFeed peer = MessageModel.getInstance().getFeedByFeedId(talker);
            Intent intent = new Intent(context, ChatVideoCallActivity.class)
                    .putExtra("sessionId", ChatUtil.getSession(SINGLE_CHAT, myFeedId, MsgUtils.rebuildId(SINGLE_CHAT, talker)))
                    .putExtra("myFeedId", myFeedId)
                    .putExtra("talker", talker)
                    .putExtra("operation", operation.name())
                    .putExtra("operatorName", peer == null ? talker : peer.getTitle())
                    .putExtra("singleChat", true)
                    .putExtra("time", System.currentTimeMillis())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }

        /**
         * The group call screen's intent: opens a group call (channel channelId, with the members'
         * feeds) or hands a member's command (fromId) to the open one.
         */
        public static void openGroup(Context context, ConstantCall.CallOperation operation, String myFeedId,
                                     String groupId, String fromId, String channelId, ArrayList<String> feeds) {
            context.startActivity(new Intent(context, GroupChatVideoCallActivity.class)
                    .putExtra("sessionId", channelId)
                    .putExtra("myFeedId", myFeedId)
                    .putExtra("talker", groupId)
                    .putExtra("toId", groupId)
                    .putExtra("fromId", fromId)
                    .putExtra("operation", operation.name())
                    .putStringArrayListExtra("feeds", feeds)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }

        /**
         * A group invite opens the group call screen for the feeds it names unless a call is on
         * (then the group is told, on the invite's channel, that this side is busy); a member's busy
         * command goes to the open group call of its channel, other commands to that of their group.
         */
        private void onGroupMessage(CTNMessage message) {
            try {
                JSONObject json = new JSONObject(((CommonBody.TextBody) message.getMsgBody()).getText());
                ConstantCall.CallOperation operation = ConstantCall.getPeerOperation(json.getInt("cmd"));
                JSONObject ext = json.optJSONObject("ext");
                JSONArray feedIds = ext == null ? null : ext.optJSONArray("feedIds");
                ArrayList<String> feeds = new ArrayList<>();
                for (int i = 0; feedIds != null && i < feedIds.length(); i++) {
                    feeds.add(feedIds.getString(i));
                }
                boolean invite = operation == ConstantCall.CallOperation.CONF_INCOMING_VIDEO_CALL
                        || operation == ConstantCall.CallOperation.CONF_INCOMING_AUDIO_CALL;
                GroupChatVideoCallActivity call = GroupChatVideoCallActivity.getInstance();
                boolean forOpenCall = call != null && message.getFeedId().equals(call.getTalker());
                boolean callOn = call != null || ChatVideoCallActivity.getInstance() != null;
                String channelId = ext == null ? null : ext.optString("channelId");
                if (json.getInt("cmd") == CMD_BUSY && forOpenCall && call.getChannelId().equals(channelId)) {
                    call.onPeerBusy(message.getFromId());
                } else if (invite && callOn && feeds.contains(message.getMyFeedId())) {
                    MessageSender sender = new MessageSender();
                    sender.setSendInfo(GROUP_CHAT, message.getMyFeedId(), message.getFeedId());
                    sender.sendCallVideo(new JSONObject().put("cmd", CMD_BUSY).put("version", "1.0")
                            .put("ext", new JSONObject().put("channelId", channelId)).toString(), "");
                } else if (operation != ConstantCall.CallOperation.INVALID && (invite
                        ? !callOn && feeds.contains(message.getMyFeedId()) : forOpenCall)) {
                    openGroup(AppContextUtils.getAppContext(), operation, message.getMyFeedId(), message.getFeedId(),
                            message.getFromId(), channelId, feeds);
                }
            } catch (JSONException e) {
                // not a call command
            }
        }

        /**
         * An invite opens the call screen unless a call is on (then the caller is told this side is
         * busy); other commands go to the screen of the call with their sender. A chat message goes
         * to the RxBus, for the open chat.
         */
        @Override
        public void onMessage(CTNMessage message) {
            if (message.getContentType() != MessageSender.CONTENT_TYPE_VIDEO_CALL) {
                RxBus.getInstance().send(message);
            }
            if (message.getChatType() == GROUP_CHAT && message.getContentType() == MessageSender.CONTENT_TYPE_VIDEO_CALL) {
                onGroupMessage(message);
            }
            if (message.getChatType() != SINGLE_CHAT || message.getContentType() != MessageSender.CONTENT_TYPE_VIDEO_CALL) {
                return;
            }
            int cmd;
            try {
                String json = ((CommonBody.TextBody) message.getMsgBody()).getText();
                cmd = new JSONObject(json).getInt("cmd");
            } catch (JSONException e) {
                return;
            }
            ConstantCall.CallOperation operation = ConstantCall.getPeerOperation(cmd);
            boolean invite = operation == ConstantCall.CallOperation.INCOMING_VIDEO_CALL
                    || operation == ConstantCall.CallOperation.INCOMING_AUDIO_CALL;
            ChatVideoCallActivity call = ChatVideoCallActivity.getInstance();
            boolean forOpenCall = call != null && message.getFeedId().equals(call.getTalker());
            if (cmd == CMD_BUSY && forOpenCall) {
                call.onPeerBusy();
            } else if (invite && (call != null || GroupChatVideoCallActivity.getInstance() != null)) {
                MessageSender sender = new MessageSender();
                sender.setSendInfo(SINGLE_CHAT, message.getMyFeedId(), message.getFeedId());
                sender.sendCallVideo("{\"cmd\":" + CMD_BUSY + ",\"version\":\"1.0\"}", "");
            } else if (operation != ConstantCall.CallOperation.INVALID && (invite ? call == null : forOpenCall)) {
                open(AppContextUtils.getAppContext(), operation, message.getMyFeedId(), message.getFeedId());
            }
        }
    }
}
