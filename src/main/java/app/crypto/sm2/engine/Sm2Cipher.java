/*
 * Holds the sm2p256v1 parameters in one shared instance and computes the signer hash Z, which
 * callers prepend to the message before hashing it for an SM2 signature. Each computeZ call
 * creates its own digest, so calls share nothing mutable beyond the fixed curve.
 */
package app.crypto.sm2.engine;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

/** The SM2 curve (sm2p256v1) and the signer's hash Z of GB/T 32918.2. */
public class Sm2Cipher {

    private static final Sm2Cipher INSTANCE = new Sm2Cipher();

    public final X9ECParameters params = GMNamedCurves.getByName("sm2p256v1");

    /**
     * Must stay after params, because instance fields initialize in textual order and moving this
     * line above it would read a null params.
     */
    public final ECCurve curve = params.getCurve();

    public static Sm2Cipher getInstance() {
        return INSTANCE;
    }

    /** Z = SM3(ENTL || userId || a || b || xG || yG || xA || yA). */
    public byte[] computeZ(byte[] userId, ECPoint publicPoint) {
        Sm3Digest sm3 = new Sm3Digest();
        // ENTL is the ID length in bits, written as two big-endian bytes. The 16-byte ID used for
        // signing gives 128 bits, written as 0x00 0x80. Only the low 16 bits are kept.
        int bits = userId.length * 8;
        sm3.update(new byte[] {(byte) (bits >> 8), (byte) bits}, 0, 2);
        sm3.update(userId, 0, userId.length);
        // Both points are normalized because affine coordinates are only defined for a normalized
        // point.
        ECPoint g = params.getG().normalize();
        ECPoint p = publicPoint.normalize();
        for (ECFieldElement v : new ECFieldElement[] {curve.getA(), curve.getB(), g.getAffineXCoord(),
                g.getAffineYCoord(), p.getAffineXCoord(), p.getAffineYCoord()}) {
            // On this 256-bit curve each field element encodes to 32 bytes, so the six elements
            // add 192 bytes after ENTL and the ID.
            byte[] b = v.getEncoded();
            sm3.update(b, 0, b.length);
        }
        byte[] z = new byte[32];
        sm3.doFinal(z, 0);
        return z;
    }
}
