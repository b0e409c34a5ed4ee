// Part of the stand-in mobile-shield business server: its RSA requests (those carrying bits).
package shield;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;

import static shield.BusinessServer.b64;

/**
 * Creates split RSA keys (d = d1 + d2 mod phi(n), d1 goes to the client, the server keeps d2), does
 * the server's part x^d2 mod n of signing and decryption on the client's padded block or cipher,
 * checks the PIN proof B64(SM3(pin + alias)) and the device, keeps the certificate and verifies
 * signatures. Keys are kept as "RSA" + bits, as the management server's getInfo looks them up.
 */
final class RsaBusiness {
    private static final SecureRandom RANDOM = new SecureRandom();

    static String handle(ShieldState state, JsonObject req, JsonObject info) {
        String command = ShieldState.text(req, "command"), alias = ShieldState.text(req, "alias");
        int bits = Integer.parseInt(ShieldState.text(req, "bits"));
        if (bits != 1024 && bits != 2048)
            return BusinessServer.BAD_REQUEST;
        String id = ShieldState.id("RSA" + bits, ShieldState.text(req, "companyId"), alias);
        if ("register".equals(command)) {
            RSAPrivateCrtKey d = generate(bits);
            BigInteger n = d.getModulus(), phi = d.getPrimeP().subtract(BigInteger.ONE).multiply(d.getPrimeQ().subtract(BigInteger.ONE));
            BigInteger d1 = BigIntegers.createRandomInRange(BigInteger.ONE, phi.subtract(BigInteger.ONE), RANDOM);
            ShieldState.Key key = new ShieldState.Key();
            key.share = d.getPrivateExponent().subtract(d1).mod(phi);
            key.publicKey = b64(RsaPartition.blob(bits, n, d.getPublicExponent()));
            key.hashone = ShieldState.text(req, "hashone");
            key.androidId = ShieldState.text(req, "androidId");
            key.ca = ShieldState.text(req, "ca");
            state.keys.put(id, key);
            info.addProperty("p", key.publicKey);
            info.addProperty("d1", b64(RsaPartition.blob(bits, n, d1)));
            return "";
        }
        ShieldState.Key key = state.keys.get(id);
        if (key == null)
            return BusinessServer.NO_KEY;
        if (!key.androidId.equals(ShieldState.text(req, "androidId")))
            return BusinessServer.WRONG_DEVICE;
        byte[] publicKey = b64(key.publicKey);
        if ("verify".equals(command)) {
            byte[] m = RsaPartition.signPartitionRSA(3, publicKey, b64(ShieldState.text(req, "sig")));
            return Arrays.equals(m, b64(ShieldState.text(req, "data"))) ? "" : BusinessServer.NOT_VERIFIED;
        }
        if ("logout".equals(command)) {
            key.signCert = key.encCert = key.encPrivate = null;
            return "";
        }
        String pin = ShieldState.text(req, "pin");
        String proof = pin != null ? b64(Sm2Partition.sm3((pin + alias).getBytes(StandardCharsets.UTF_8)))
                : ShieldState.text(req, "hashone");
        if (!key.hashone.equals(proof))
            return BusinessServer.WRONG_PIN;
        switch (String.valueOf(command)) {
            case "sign":
                info.addProperty("signData", part(key, publicKey, ShieldState.text(req, "signData")));
                return "";
            case "decrypt":
                info.addProperty("decData", part(key, publicKey, ShieldState.text(req, "cipher")));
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
                return BusinessServer.BAD_REQUEST;
        }
    }

    private static RSAPrivateCrtKey generate(int bits) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits, RANDOM);
            return (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's part x^d2 mod n of a block x (Base64, as k bytes). */
    private static String part(ShieldState.Key key, byte[] publicKey, String x) {
        BigInteger n = RsaPartition.parse(publicKey)[0];
        return b64(RsaPartition.fixed(new BigInteger(1, b64(x)).modPow(key.share, n), publicKey));
    }
}
