// Stand-in for the IM SDK's id helper (com.toon.im.process.utils.MsgUtils). The relay of this
// stand-in (com.toon.tnim.IMRelay) addresses a chat by the feed or group id itself.
package com.toon.im.process.utils;

public class MsgUtils {

    public static String rebuildId(int chatType, String id) {
        return id;
    }
}
