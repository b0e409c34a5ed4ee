// Part of the stand-in mobile-shield servers: the state the business and management servers share.
package shield;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** State shared by the stand-in mobile-shield business server and management server (in memory). */
public class ShieldState {
    /** companyId -> company secret key of the tenants the servers serve; others are refused. */
    public final Map<String, String> tenants = new ConcurrentHashMap<>();
    /** Keys by type/companyId/alias ("SM2", or "RSA" and its bits). */
    final Map<String, Key> keys = new ConcurrentHashMap<>();
    /** Registered users by companyId/loginid. */
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();

    static class Key {
        BigInteger share;
        String publicKey, hashone, androidId, ca, signCert, encCert, encPrivate, operType;
        final List<JsonObject> signs = Collections.synchronizedList(new ArrayList<JsonObject>());
    }

    static String id(String type, String companyId, String alias) {
        return type + "/" + companyId + "/" + alias;
    }

    boolean tenant(JsonObject request) {
        String secret = tenants.get(String.valueOf(text(request, "companyId")));
        return secret != null && secret.equals(text(request, "secretKey"));
    }

    static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
