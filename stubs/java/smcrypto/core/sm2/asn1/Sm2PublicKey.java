// Stand-in for the vendor SM2 toolkit's public key (smcrypto.core.sm2.asn1.Sm2PublicKey): the point
// 04 || x || y on sm2p256v1, read from raw x || y or from a SubjectPublicKeyInfo by BouncyCastle.
package smcrypto.core.sm2.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.Arrays;

import smcrypto.core.sm2.engine.Sm2Cipher;

public class Sm2PublicKey {

    private final byte[] point;

    private Sm2PublicKey(byte[] point) {
        this.point = Sm2Cipher.getInstance().curve.decodePoint(point).getEncoded(false);
    }

    public static Sm2PublicKey fromRawKey(byte[] xy) {
        return new Sm2PublicKey(Arrays.prepend(xy, (byte) 4));
    }

    public static Sm2PublicKey decode(byte[] encoded) throws IOException {
        try {
            return new Sm2PublicKey(SubjectPublicKeyInfo.getInstance(encoded).getPublicKeyData().getBytes());
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    /** 04 || x || y. */
    public byte[] getEncoded() {
        return point.clone();
    }
}
