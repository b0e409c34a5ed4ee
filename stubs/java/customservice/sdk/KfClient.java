package customservice.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the customer-service chat SDK that CustomServiceUtils starts (its vendor is
 * unknown). There is no service desk here: a session starts for any non-empty access id, no agent
 * (peer) is online, and so no chat opens.
 */
public class KfClient {

    public static boolean start(Context context, String accessId) {
        return !TextUtils.isEmpty(accessId);
    }

    public static List<String> getPeers(String accessId) {
        return new ArrayList<>();
    }

    public static void openChat(Context context, String peerId) {
    }
}
