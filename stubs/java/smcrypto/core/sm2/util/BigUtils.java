// Stand-in for the vendor SM2 toolkit's number helper (smcrypto.core.sm2.util.BigUtils).
package smcrypto.core.sm2.util;

import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;

public class BigUtils {

    /** Unsigned, 32 bytes, big-endian. */
    public static byte[] toBytes(BigInteger value) {
        return BigIntegers.asUnsignedByteArray(32, value);
    }

    public static BigInteger toBigInteger(byte[] bytes) {
        return new BigInteger(1, bytes);
    }
}
