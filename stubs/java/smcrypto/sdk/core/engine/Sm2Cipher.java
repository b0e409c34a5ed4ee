// Stand-in for the vendor SM crypto library's SM2 cipher (smcrypto.sdk.core.engine.Sm2Cipher);
// BouncyCastle's SM2Engine does the work. Ciphertext layout: C1x || C1y || C3 || C2 (no 04 prefix).
package smcrypto.sdk.core.engine;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;

public class Sm2Cipher {

    public static final ECDomainParameters DOMAIN = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));

    public static byte[] encrypt(ECPoint publicKey, byte[] plain) {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(publicKey, DOMAIN), new SecureRandom()));
        try {
            byte[] c = engine.processBlock(plain, 0, plain.length);
            return Arrays.copyOfRange(c, 1, c.length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the ciphertext does not check out under this key. */
    public static byte[] decrypt(byte[] privateKey, byte[] cipher) {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN));
        byte[] c = Arrays.prepend(cipher, (byte) 4);
        try {
            return engine.processBlock(c, 0, c.length);
        } catch (InvalidCipherTextException | IllegalArgumentException e) {
            return null;
        }
    }
}
