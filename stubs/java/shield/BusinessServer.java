// Stand-in for the mobile-shield business (co-signing) server: TCP, one JSON line each way.
package shield;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;

import static shield.Sm2Partition.G;
import static shield.Sm2Partition.N;

/**
 * One JSON request line and one reply line per TCP connection (fields as RequestSender writes
 * them). It keeps the server share d2 of each split SM2 key and does the server half of registration, signing and decryption, checks the
 * PIN proof (hashone) and the device, keeps the certificate and verifies signatures.
 * Reply: {"Data":{"result":"" or an error code,"responseInfo":{...}}}.
 */
public class BusinessServer extends Thread {
    public static final String REFUSED = "0X00600000", NO_KEY = "0X00610000", WRONG_PIN = "0X00620000",
            WRONG_DEVICE = "0X00630000", BAD_REQUEST = "0X00640000", NOT_VERIFIED = "0X00650000";

    private final ShieldState state;
    private final ServerSocket server;

    public BusinessServer(ShieldState state, int port) throws IOException {
        this.state = state;
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                new Thread(() -> serve(s)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            JsonObject info = new JsonObject();
            String result;
            try {
                result = handle(JsonParser.parseString(in.readLine()).getAsJsonObject(), info);
            } catch (RuntimeException e) {
                result = BAD_REQUEST;
            }
            JsonObject data = new JsonObject();
            data.addProperty("result", result);
            data.add("responseInfo", info);
            JsonObject reply = new JsonObject();
            reply.add("Data", data);
            PrintStream out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
            out.println(reply);
        } catch (IOException ignored) {
        }
    }

    private String handle(JsonObject req, JsonObject info) {
        String command = ShieldState.text(req, "command"), alias = ShieldState.text(req, "alias");
        if (!state.tenant(req))
            return REFUSED;
        if (req.has("bits"))
            return RsaBusiness.handle(state, req, info);
        String id = ShieldState.id("SM2", ShieldState.text(req, "companyId"), alias);
        if ("register".equals(command)) {
            ShieldState.Key key = new ShieldState.Key();
            key.share = Sm2Partition.scalar();
            ECPoint p1 = Sm2Partition.point(b64(ShieldState.text(req, "postCert")));
            key.publicKey = b64(Sm2Partition.raw(p1.multiply(key.share.modInverse(N)).subtract(G)));
            key.hashone = ShieldState.text(req, "hashone");
            key.androidId = ShieldState.text(req, "androidId");
            key.ca = ShieldState.text(req, "ca");
            state.keys.put(id, key);
            info.addProperty("p", key.publicKey);
            return "";
        }
        ShieldState.Key key = state.keys.get(id);
        if (key == null)
            return NO_KEY;
        if (!key.androidId.equals(ShieldState.text(req, "androidId")))
            return WRONG_DEVICE;
        if ("verify".equals(command)) {
            boolean ok = Sm2Partition.verifyHash(Sm2Partition.point(b64(key.publicKey)),
                    b64(ShieldState.text(req, "data")), b64(ShieldState.text(req, "sig")));
            return ok ? "" : NOT_VERIFIED;
        }
        if ("logout".equals(command)) {
            key.signCert = key.encCert = key.encPrivate = null;
            return "";
        }
        String pin = ShieldState.text(req, "pin");
        String proof = pin != null ? Hex.toHexString(Sm2Partition.sm3((pin + alias).getBytes(StandardCharsets.UTF_8)))
                : ShieldState.text(req, "hashone");
        if (!key.hashone.equals(proof))
            return WRONG_PIN;
        switch (String.valueOf(command)) {
            case "sign":
                return sign(key, req, info);
            case "decrypt":
                ECPoint t1 = Sm2Partition.point(b64(ShieldState.text(req, "secondCipher")));
                info.addProperty("secondCipher", b64(Sm2Partition.raw(t1.multiply(key.share.modInverse(N)))));
                return "";
            case "changePassword":
                key.hashone = ShieldState.text(req, "hashNew");
                return "";
            case "fetchCert":
                info.addProperty("cert", key.signCert);
                return "";
            case "status":
            case "updateKey":
            case "modify":
                return "";
            default:
                return BAD_REQUEST;
        }
    }

    /** r = e + x1 with (x1, y1) = k3*Q1 + k2*G; s2 = d2*k3, s3 = d2*(r + k2). */
    private String sign(ShieldState.Key key, JsonObject req, JsonObject info) {
        byte[] e = b64(ShieldState.text(req, "signData"));
        if (e.length != 32)
            return BAD_REQUEST;
        ECPoint q1 = Sm2Partition.point(b64(ShieldState.text(req, "postCert")));
        BigInteger r, k2, k3;
        do {
            k2 = Sm2Partition.scalar();
            k3 = Sm2Partition.scalar();
            BigInteger x1 = q1.multiply(k3).add(G.multiply(k2)).normalize().getAffineXCoord().toBigInteger();
            r = new BigInteger(1, e).add(x1).mod(N);
        } while (r.signum() == 0);
        info.addProperty("r", b64(Sm2Partition.fixed(r)));
        info.addProperty("s2", b64(Sm2Partition.fixed(key.share.multiply(k3).mod(N))));
        info.addProperty("s3", b64(Sm2Partition.fixed(key.share.multiply(r.add(k2)).mod(N))));
        JsonObject record = new JsonObject();
        record.addProperty("time", System.currentTimeMillis());
        record.addProperty("data", b64(e));
        key.signs.add(record);
        return "";
    }

    static byte[] b64(String s) {
        return Base64.getDecoder().decode(s);
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }
}
