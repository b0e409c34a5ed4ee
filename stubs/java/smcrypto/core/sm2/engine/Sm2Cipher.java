// Stand-in for the vendor SM2 toolkit's engine (smcrypto.core.sm2.engine.Sm2Cipher): the curve and
// SM2 verification on a ready digest e (GB/T 32918.2), BouncyCastle doing the point arithmetic.
package smcrypto.core.sm2.engine;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;

public class Sm2Cipher extends app.crypto.sm2.engine.Sm2Cipher {

    private static final Sm2Cipher INSTANCE = new Sm2Cipher();

    public static Sm2Cipher getInstance() {
        return INSTANCE;
    }

    /** out.computed = (e + x1) mod n with (x1, y1) = s*G + (r + s)*P; left null when r or s is out of range. */
    public void verifyPoint(byte[] e, ECPoint key, BigInteger r, BigInteger s, Sm2CipherParams out) {
        BigInteger n = params.getN();
        BigInteger t = r.add(s).mod(n);
        if (r.signum() <= 0 || s.signum() <= 0 || r.compareTo(n) >= 0 || s.compareTo(n) >= 0 || t.signum() == 0) {
            return;
        }
        ECPoint x1y1 = ECAlgorithms.sumOfTwoMultiplies(params.getG(), s, key, t).normalize();
        out.computed = new BigInteger(1, e).add(x1y1.getAffineXCoord().toBigInteger()).mod(n);
    }
}
