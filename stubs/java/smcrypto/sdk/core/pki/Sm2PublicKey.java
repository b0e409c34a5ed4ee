// Stand-in for the vendor SM crypto library's SM2 public key (smcrypto.sdk.core.pki.Sm2PublicKey):
// a point on BouncyCastle's sm2p256v1 curve.
package smcrypto.sdk.core.pki;

import java.io.IOException;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;

import smcrypto.sdk.core.engine.Sm2Cipher;

public class Sm2PublicKey {

    private final ECPoint point;

    private Sm2PublicKey(ECPoint point) {
        this.point = point;
    }

    /** 04 || x || y. */
    public static Sm2PublicKey fromPrefixedBytes(byte[] key) {
        return new Sm2PublicKey(Sm2Cipher.DOMAIN.getCurve().decodePoint(key));
    }

    /** x || y. */
    public static Sm2PublicKey fromRawBytes(byte[] key) {
        return fromPrefixedBytes(Arrays.prepend(key, (byte) 4));
    }

    /** SubjectPublicKeyInfo DER. */
    public static Sm2PublicKey fromEncoded(byte[] encoded) throws IOException {
        try {
            return fromPrefixedBytes(SubjectPublicKeyInfo.getInstance(encoded).getPublicKeyData().getBytes());
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    public ECPoint getPoint() {
        return point;
    }
}
