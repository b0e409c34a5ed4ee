package com.syvero.toon.message.chat.call;

/**
 * The call screens' operations and states. An operation travels in the screens' "operation" extra
 * by its name; a peer's command (the "cmd" of a chat type 52 message, or of a group's chat type 53
 * message) maps to one.
 */
public class ConstantCall {

    public enum CallOperation {
        INVALID,
        INITIATE_VIDEO_CALL, INITIATE_AUDIO_CALL, INCOMING_VIDEO_CALL, INCOMING_AUDIO_CALL,
        PEER_ANSWER, PEER_REJECT, HANGUP,
        PAUSE_VIDEO, PAUSE_AUDIO, RESUME_VIDEO, RESUME_AUDIO,
        SWITCH_VIDEO_MODE, SWITCH_AUDIO_MODE,
        CONF_INITIATE_VIDEO_CALL, CONF_INITIATE_AUDIO_CALL, CONF_INCOMING_VIDEO_CALL, CONF_INCOMING_AUDIO_CALL,
        CONF_INITIATOR_DESTROY
    }

    public enum CallStatus {
        IDLE, INITIATE, INCOMING, ANSWERING, IN_CALL, DISCONNECTED
    }

    public static CallOperation getCallOperation(String operation) {
        for (CallOperation op : CallOperation.values()) {
            if (op.name().equals(operation)) {
                return op;
            }
        }
        return CallOperation.INVALID;
    }

    /** what a command the peer sent means to this side */
    public static CallOperation getPeerOperation(int cmd) {
        switch (cmd) {
            case 100:
                return CallOperation.INCOMING_VIDEO_CALL;
            case 101:
                return CallOperation.INCOMING_AUDIO_CALL;
            case 102:
                return CallOperation.HANGUP;
            case 103:
                return CallOperation.PEER_ANSWER;
            case 104:
                return CallOperation.PEER_REJECT;
            case 110:
                return CallOperation.SWITCH_AUDIO_MODE;
            case 150:
                return CallOperation.CONF_INCOMING_VIDEO_CALL;
            case 151:
                return CallOperation.CONF_INCOMING_AUDIO_CALL;
            case 153:
                return CallOperation.PEER_REJECT;
            case 154:
                return CallOperation.HANGUP;
            case 155:
                return CallOperation.CONF_INITIATOR_DESTROY;
            default:
                return CallOperation.INVALID;
        }
    }
}
