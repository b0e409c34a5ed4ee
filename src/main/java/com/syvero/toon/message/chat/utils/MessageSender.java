package com.syvero.toon.message.chat.utils;

import com.toon.tnim.IMRelay;
import com.toon.tnim.body.CommonBody;
import com.toon.tnim.message.CTNMessage;
import com.toon.tnim.message.MessageBody;

/**
 * Sends chat messages of one chat through the IM connection.
 */
public class MessageSender {
    /** content type of a call command, which travels as the text of the message */
    public static final int CONTENT_TYPE_VIDEO_CALL = 15;

    private int chatType;
    private String from;
    private String to;

    public void setSendInfo(int chatType, String from, String to) {
        this.chatType = chatType;
        this.from = from;
        this.to = to;
    }

    /** a call command (the JSON as the message text); pushAlert is what an offline peer is shown */
    public void sendCallVideo(String jsonContent, String pushAlert) {
        IMRelay.send(new CTNMessage(chatType, CONTENT_TYPE_VIDEO_CALL, from, to, new CommonBody.TextBody(jsonContent),
                pushAlert));
    }

    public void sendMessage(int contentType, MessageBody body) {
        IMRelay.send(new CTNMessage(chatType, contentType, from, to, body, null));
    }
}
