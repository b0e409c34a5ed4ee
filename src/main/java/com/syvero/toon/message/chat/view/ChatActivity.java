/*
 * Opens from the extras that open sets: myFeedId, talker, title and chatType. The list is rebuilt
 * from IMRelay.history when the view is created, after each send, and whenever any CTNMessage is
 * posted on RxBus. Only text messages are shown, and mMessages is kept aligned with the adapter's
 * rows so that a tapped position finds its message. Clicks go to one handler: send, the voice and
 * video call buttons, and anything else, which closes the screen. A group chat opens the member
 * picker before calling, and any other chat starts the call directly. The RxBus subscription ends
 * in onDestroy.
 */
package com.syvero.toon.message.chat.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.message.chat.call.ConstantCall;
import com.syvero.toon.message.chat.call.GroupCallStartActivity;
import com.syvero.toon.message.chat.model.ChatModel;
import com.syvero.toon.message.chat.utils.MessageSender;
import com.syvero.toon.message.moudle.MessageModel;
import com.syvero.toon.router.provider.feed.TNPFeed;
import com.toon.im.R;
import com.toon.tnim.IMRelay;
import com.toon.tnim.body.CommonBody;
import com.toon.tnim.message.CTNMessage;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * A chat of the user's feed ("myFeedId") with a feed or a group ("talker", chat type 52 or 53): the
 * chat's text messages as the IM relay holds them, a text box that sends one, and the voice and
 * video call buttons; a tap on a message shows it full screen.
 */
public class ChatActivity extends BaseTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Only messages of this content type are listed and sent from this screen.
     */
    private static final int CONTENT_TYPE_TEXT = 1;
    private static final int GROUP_CHAT = 53;

    /**
     * Index i here and row i of mAdapter are the same message. refresh clears and fills both
     * together.
     */
    private final List<CTNMessage> mMessages = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private EditText mInput;
    private Subscription mSubscription;

    public static void open(Context context, String myFeedId, TNPFeed talker, int chatType) {
        // Only the talker's feed id and title are passed. When chatType is missing, onClick reads
        // it as 0.
        context.startActivity(new Intent(context, ChatActivity.class).putExtra("myFeedId", myFeedId)
                .putExtra("talker", talker.getFeedId()).putExtra("title", talker.getTitle()).putExtra("chatType", chatType));
    }

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        // The back button reports to this activity, so its tap falls through onClick to finish.
        return new Header.Builder(this, headerLayout).setTitle(getIntent().getStringExtra("title")).setBackButton(this).build();
    }

    @Override
    protected View onCreateContentView() {
        View content = LayoutInflater.from(this).inflate(R.layout.activity_chat, null);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView messages = content.findViewById(R.id.chat_messages);
        messages.setAdapter(mAdapter);
        messages.setOnItemClickListener(this);
        mInput = content.findViewById(R.id.chat_input);
        for (int id : new int[]{R.id.chat_send, R.id.chat_voice_call, R.id.chat_video_call}) {
            content.findViewById(id).setOnClickListener(this);
        }
        // Every posted CTNMessage triggers a full reload, whichever chat it belongs to.
        mSubscription = RxBus.getInstance().toObservable(CTNMessage.class).subscribe(new Action1<CTNMessage>() {
            @Override
            public void call(CTNMessage message) {
                refresh();
            }
        });
        refresh();
        return content;
    }

    /** shows each text message of the chat as "sender: text" */
    private void refresh() {
        mMessages.clear();
        // Both lists are cleared together so their indexes stay aligned.
        mAdapter.clear();
        for (CTNMessage message : IMRelay.history(getIntent().getStringExtra("myFeedId"), getIntent().getStringExtra("talker"))) {
            if (message.getContentType() == CONTENT_TYPE_TEXT) {
                TNPFeed from = MessageModel.getInstance().getFeedByFeedId(message.getFromId());
                mMessages.add(message);
                // Falls back to the raw sender id when the feed is unknown. The cast assumes that
                // each text message carries a TextBody.
                mAdapter.add((from == null ? message.getFromId() : from.getTitle()) + ": "
                        + ((CommonBody.TextBody) message.getMsgBody()).getText());
            }
        }
    }

    @Override
    public void onClick(View v) {
        String myFeedId = getIntent().getStringExtra("myFeedId");
        String talker = getIntent().getStringExtra("talker");
        int chatType = getIntent().getIntExtra("chatType", 0);
        // Any view other than the video button counts as voice here, but the branches below first
        // separate out send and the back button.
        boolean video = v.getId() == R.id.chat_video_call;
        if (v.getId() == R.id.chat_send) {
            // Any non-empty text is sent, including text made only of spaces.
            if (mInput.length() > 0) {
                MessageSender sender = new MessageSender();
                sender.setSendInfo(chatType, myFeedId, talker);
                sender.sendMessage(CONTENT_TYPE_TEXT, new CommonBody.TextBody(mInput.getText().toString()));
                mInput.setText("");
                refresh();
            }
        } else if (!video && v.getId() != R.id.chat_voice_call) {
            // Reached by any other view, such as the header's back button.
            finish();
        } else if (chatType == GROUP_CHAT) {
            // the member picker, then the group call
            startActivity(new Intent(this, GroupCallStartActivity.class).putExtra("myFeedId", myFeedId).putExtra("talker", talker)
                    .putExtra("operation", (video ? ConstantCall.CallOperation.CONF_INITIATE_VIDEO_CALL
                            : ConstantCall.CallOperation.CONF_INITIATE_AUDIO_CALL).name()));
        } else {
            // A one-to-one chat starts the call at once, with no member picker.
            ChatModel.VideoCallBundleOperation.open(this, video ? ConstantCall.CallOperation.INITIATE_VIDEO_CALL
                    : ConstantCall.CallOperation.INITIATE_AUDIO_CALL, myFeedId, talker);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is valid for mMessages because refresh keeps it aligned with the adapter's
        // rows.
        CTNMessage message = mMessages.get(position);
        startActivity(new Intent(this, FullScreenTextActivity.class).putExtra("messageBean", message)
                .putExtra("message", ((CommonBody.TextBody) message.getMsgBody()).getText()));
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first stops any further refresh once the screen is going away.
        mSubscription.unsubscribe();
        super.onDestroy();
    }
}
