// Stand-in for the mobile-shield management server: JSON POST over HTTP (R.string.post_url).
package shield;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POST {"command":..,"data":{..}} as PostModelimpl sends it, reply 200 with {"errCode":"0X01000000" on success, "info":..}. Users, key public keys,
 * certificates and the sign records come from the state it shares with the business server.
 */
public class ManagementServer {
    public static final String OK = "0X01000000", REFUSED = "0X01010000", NOT_FOUND = "0X01020000",
            WRONG_PASSWORD = "0X01030000", EXISTS = "0X01040000", BAD_REQUEST = "0X01050000";

    private final ShieldState state;
    private final HttpServer server;

    public ManagementServer(ShieldState state, int port) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            JsonObject reply = new JsonObject();
            try {
                JsonObject req = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                reply.addProperty("errCode", handle(ShieldState.text(req, "command"), req.getAsJsonObject("data"), reply));
            } catch (RuntimeException e) {
                reply.addProperty("errCode", BAD_REQUEST);
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/MobileShield/mobileshield.do";
    }

    public void close() {
        server.stop(0);
    }

    private String handle(String command, JsonObject data, JsonObject reply) {
        if (!state.tenant(data))
            return REFUSED;
        String companyId = ShieldState.text(data, "companyId"), loginid = ShieldState.text(data, "loginid");
        String user = companyId + "/" + loginid;
        ShieldState.Key key = state.keys.get(ShieldState.id(String.valueOf(ShieldState.text(data, "type")), companyId, loginid));
        JsonObject info = new JsonObject();
        reply.add("info", info);
        switch (String.valueOf(command)) {
            case "verifyUser":
                return state.users.containsKey(user) ? EXISTS : OK;
            case "register":
                return state.users.putIfAbsent(user, data) == null ? OK : EXISTS;
            case "login":
                JsonObject u = state.users.get(user);
                if (u == null)
                    return NOT_FOUND;
                return ShieldState.text(u, "passwd").equals(ShieldState.text(data, "passwd")) ? OK : WRONG_PASSWORD;
            case "getInfo":
                if (key == null)
                    return NOT_FOUND;
                info.addProperty("publicKey", key.publicKey);
                return OK;
            case "getCert":
                if (key == null || key.signCert == null)
                    return NOT_FOUND;
                info.addProperty("signCert", key.signCert);
                info.addProperty("encCert", key.encCert);
                return OK;
            case "updateCert":
                if (key == null)
                    return NOT_FOUND;
                key.signCert = ShieldState.text(data, "signCert");
                key.encCert = ShieldState.text(data, "encCert");
                key.encPrivate = ShieldState.text(data, "encPrivate");
                key.operType = ShieldState.text(data, "operType");
                return OK;
            case "certinfo":
            case "signinfo":
                JsonArray list = new JsonArray();
                for (Map.Entry<String, ShieldState.Key> e : state.keys.entrySet()) {
                    if (!e.getKey().endsWith("/" + user))
                        continue;
                    ShieldState.Key k = e.getValue();
                    if ("signinfo".equals(command)) {
                        synchronized (k.signs) {
                            k.signs.forEach(list::add);
                        }
                    } else if (k.signCert != null) {
                        JsonObject cert = new JsonObject();
                        cert.addProperty("type", e.getKey().substring(0, e.getKey().indexOf('/')));
                        cert.addProperty("operType", k.operType);
                        cert.addProperty("signCert", k.signCert);
                        cert.addProperty("encCert", k.encCert);
                        list.add(cert);
                    }
                }
                info.add("list", list);
                return OK;
            default:
                return BAD_REQUEST;
        }
    }
}
