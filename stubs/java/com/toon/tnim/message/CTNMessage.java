// Stand-in for the IM SDK's chat message (com.toon.tnim.message.CTNMessage). myFeedId is this
// side's feed in the chat, feedId the other side's (in a group chat the group); fromId the feed
// that wrote it; isMyMsg is 1 for a message this side sent.
package com.toon.tnim.message;

import java.io.Serializable;
import java.util.UUID;

public class CTNMessage implements Serializable {
    private final String msgId;
    private final int chatType;
    private final int contentType;
    private final String myFeedId;
    private final String feedId;
    private final String fromId;
    private final int isMyMsg;
    private final MessageBody msgBody;
    private final String pushInfo;

    /** a message this side sends */
    public CTNMessage(int chatType, int contentType, String myFeedId, String feedId, MessageBody body, String pushInfo) {
        this(UUID.randomUUID().toString(), chatType, contentType, myFeedId, feedId, myFeedId, 1, body, pushInfo);
    }

    private CTNMessage(String msgId, int chatType, int contentType, String myFeedId, String feedId, String fromId,
                       int isMyMsg, MessageBody body, String pushInfo) {
        this.msgId = msgId;
        this.chatType = chatType;
        this.contentType = contentType;
        this.myFeedId = myFeedId;
        this.feedId = feedId;
        this.fromId = fromId;
        this.isMyMsg = isMyMsg;
        this.msgBody = body;
        this.pushInfo = pushInfo;
    }

    /** the same message as the receiving side holds it */
    public CTNMessage received() {
        return new CTNMessage(msgId, chatType, contentType, feedId, myFeedId, fromId, 0, msgBody, pushInfo);
    }

    /** the same group message as the member holds it */
    public CTNMessage receivedBy(String member) {
        return new CTNMessage(msgId, chatType, contentType, member, feedId, fromId, 0, msgBody, pushInfo);
    }

    public String getMsgId() {
        return msgId;
    }

    public int getChatType() {
        return chatType;
    }

    public int getContentType() {
        return contentType;
    }

    public String getMyFeedId() {
        return myFeedId;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getFromId() {
        return fromId;
    }

    public int isMyMsg() {
        return isMyMsg;
    }

    public MessageBody getMsgBody() {
        return msgBody;
    }

    public String getPushInfo() {
        return pushInfo;
    }
}
