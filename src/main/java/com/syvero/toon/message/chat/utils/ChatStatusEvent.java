/*
 * Holds the fields of one call record. ChatVideoMsgDBHelper.saveMsgToDB copies each of them except
 * fromID into a call_msg column, and saveGroupMsgToDB replaces sessionID before saving.
 */
package com.syvero.toon.message.chat.utils;

import java.io.Serializable;

/**
 * A call record: how a call ended, as the chat shows it. Saved by ChatVideoMsgDBHelper and posted
 * on RxBus.
 */
public class ChatStatusEvent implements Serializable {
    /**
     * Saved as the integer column orientation.
     */
    private int orientation;
    /**
     * Saved as 1 or 0 in the video column.
     */
    private boolean videoCall;
    private int chatStatus;
    /**
     * Saved as 1 or 0 in the red_dot column.
     */
    private boolean hasRedDot;
    private String chatStatusTxt;
    private int type;
    private String myFeedId;
    /**
     * Saved in the talker column. For a group call, saveGroupMsgToDB also derives the session from
     * it.
     */
    private String taker;
    /**
     * The key that updataSession groups records by, keeping one session row for each value.
     */
    private String sessionID;
    /**
     * Not among the columns that saveMsgToDB writes, and it has no getter.
     */
    private String fromID;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    public int getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(int chatStatus) {
        this.chatStatus = chatStatus;
    }

    public boolean isHasRedDot() {
        return hasRedDot;
    }

    public void setHasRedDot(boolean hasRedDot) {
        this.hasRedDot = hasRedDot;
    }

    public String getChatStatusTxt() {
        return chatStatusTxt;
    }

    public void setChatStatusTxt(String chatStatusTxt) {
        this.chatStatusTxt = chatStatusTxt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMyFeedId() {
        return myFeedId;
    }

    public void setMyFeedId(String myFeedId) {
        this.myFeedId = myFeedId;
    }

    public String getTaker() {
        return taker;
    }

    public void setTaker(String taker) {
        this.taker = taker;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setFromID(String fromID) {
        this.fromID = fromID;
    }
}
