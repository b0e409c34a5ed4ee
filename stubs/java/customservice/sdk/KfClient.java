package customservice.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the customer-service chat SDK that CustomServiceUtils starts (its vendor is
 * unknown), with its service desk in memory: agents sign on for an access id; a session starts
 * for any non-empty access id, getPeers lists the agents signed on for it, and openChat opens a
 * plain chat screen (KfChatActivity) with one.
 */
public class KfClient {
    private static final Map<String, CopyOnWriteArrayList<String>> DESK = new ConcurrentHashMap<>();

    /** An agent of the service desk signs on for an access id. */
    public static void signOn(String accessId, String agent) {
        DESK.computeIfAbsent(accessId, k -> new CopyOnWriteArrayList<>()).addIfAbsent(agent);
    }

    public static boolean start(Context context, String accessId) {
        return !TextUtils.isEmpty(accessId);
    }

    public static List<String> getPeers(String accessId) {
        List<String> agents = DESK.get(accessId);
        return agents == null ? new ArrayList<String>() : new ArrayList<>(agents);
    }

    public static void openChat(Context context, String peerId) {
        context.startActivity(new Intent(context, KfChatActivity.class).putExtra(KfChatActivity.EXTRA_PEER, peerId));
    }
}
