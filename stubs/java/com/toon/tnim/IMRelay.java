// Stand-in for the IM SDK's connection to the IM server: an in-process relay. A feed that logs in
// gets, on the main thread, every message sent to it; messages for a feed not logged in wait
// (their push text is logged, as the push would show it) and are delivered at its login. A group
// chat's message (chat type 53, sent to the group id) goes to every other member of the group the
// back-end stand-in holds. Each feed's messages (sent and received) are kept, as the IM server keeps
// a chat's history.
package com.toon.tnim;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvero.stub.backend.GroupEndpoints;
import com.toon.tnim.message.CTNMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IMRelay {

    public interface OnMessageListener {
        void onMessage(CTNMessage message);
    }

    private static final Map<String, OnMessageListener> ONLINE = new HashMap<>();
    private static final Map<String, List<CTNMessage>> WAITING = new HashMap<>();
    private static final List<CTNMessage> HISTORY = new ArrayList<>();

    private IMRelay() {
    }

    public static synchronized void login(String feedId, OnMessageListener listener) {
        ONLINE.put(feedId, listener);
        List<CTNMessage> waiting = WAITING.remove(feedId);
        if (waiting != null) {
            for (CTNMessage message : waiting) {
                deliver(listener, message);
            }
        }
    }

    public static synchronized void logout(String feedId) {
        ONLINE.remove(feedId);
    }

    /** the messages of the chat of myFeedId with feedId (a feed or a group), oldest first */
    public static synchronized List<CTNMessage> history(String myFeedId, String feedId) {
        List<CTNMessage> chat = new ArrayList<>();
        for (CTNMessage message : HISTORY) {
            if (message.getMyFeedId().equals(myFeedId) && message.getFeedId().equals(feedId)) {
                chat.add(message);
            }
        }
        return chat;
    }

    public static synchronized void send(CTNMessage message) {
        HISTORY.add(message);
        if (message.getChatType() == 53) {
            for (String member : GroupEndpoints.memberFeedIds(message.getFeedId())) {
                if (!member.equals(message.getMyFeedId())) {
                    put(message.receivedBy(member));
                }
            }
            return;
        }
        put(message.received());
    }

    private static void put(CTNMessage in) {
        HISTORY.add(in);
        OnMessageListener listener = ONLINE.get(in.getMyFeedId());
        if (listener != null) {
            deliver(listener, in);
            return;
        }
        if (!WAITING.containsKey(in.getMyFeedId())) {
            WAITING.put(in.getMyFeedId(), new ArrayList<CTNMessage>());
        }
        WAITING.get(in.getMyFeedId()).add(in);
        Log.i("IMRelay", "push to " + in.getMyFeedId() + ": " + in.getPushInfo());
    }

    private static void deliver(final OnMessageListener listener, final CTNMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMessage(message);
            }
        });
    }
}
