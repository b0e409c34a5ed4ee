// Stand-in for the IM SDK's session helper (com.toon.tnim.util.ChatUtil). Both ends of a chat get
// the same session id, so it also serves as the call's channel name.
package com.toon.tnim.util;

public class ChatUtil {

    public static String getSession(int chatType, String myFeedId, String topic) {
        boolean mineFirst = String.valueOf(myFeedId).compareTo(String.valueOf(topic)) < 0;
        return chatType + "_" + (mineFirst ? myFeedId + "_" + topic : topic + "_" + myFeedId);
    }
}
