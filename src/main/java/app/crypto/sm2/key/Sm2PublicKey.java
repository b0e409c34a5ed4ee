/*
 * Wraps a raw SM2 point as a java.security PublicKey. It reports algorithm "SM2" and encodes a DER
 * SubjectPublicKeyInfo that names id-ecPublicKey with sm2p256v1 as its parameter. The point bytes
 * are stored as given, without checking that they lie on the curve.
 */
package app.crypto.sm2.key;

import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/** An SM2 public key: the uncompressed point 04 || x || y on sm2p256v1. */
public class Sm2PublicKey implements PublicKey {

    /**
     * The array is copied on the way in and on the way out, so callers can't change the key
     * through an array they hold.
     */
    private final byte[] point;

    public Sm2PublicKey(byte[] point) {
        this.point = point.clone();
    }

    public byte[] getEncodedPoint() {
        return point.clone();
    }

    @Override
    public String getAlgorithm() {
        return "SM2";
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    /** SubjectPublicKeyInfo DER (id-ecPublicKey with the sm2p256v1 curve). */
    @Override
    public byte[] getEncoded() {
        // A DER encoding failure yields null instead of an exception.
        try {
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
                    GMObjectIdentifiers.sm2p256v1), point).getEncoded("DER");
        } catch (IOException e) {
            return null;
        }
    }
}
