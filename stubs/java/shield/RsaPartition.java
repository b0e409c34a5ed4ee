// Stand-in for the vendor native library libRSAPartition.so (client half of the split RSA key);
// stubs/native/RSAPartition.c hands each native method of RequestMethodRSA to this class.
package shield;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;

/**
 * The private exponent is split d = d1 + d2 (mod phi(n)): the client holds d1, the business server d2.
 * Key blob (516 bytes): bit count little-endian (4 bytes), modulus and exponent right-aligned in two
 * 256-byte fields; the public key carries e, the client share d1.
 */
public final class RsaPartition {
    /** x^exp mod n as k bytes, n and exp from the blob (the type is not used). */
    static byte[] signPartitionRSA(int type, byte[] blob, byte[] x) {
        try {
            BigInteger[] key = parse(blob);
            return fixed(new BigInteger(1, x).modPow(key[1], key[0]), blob);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 0 when sig^e mod n is the padded data m. */
    static int verifyPartitionRSASignature(int type, byte[] blob, byte[] m, byte[] sig) {
        return Arrays.equals(signPartitionRSA(type, blob, sig), m) ? 0 : -1;
    }

    /** The server's part times the client's part mod n. */
    static byte[] combinePartitionRSASignature(byte[] blob, byte[] server, byte[] client) {
        try {
            BigInteger n = parse(blob)[0];
            return fixed(new BigInteger(1, server).multiply(new BigInteger(1, client)).mod(n), blob);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static byte[] blob(int bits, BigInteger n, BigInteger exp) {
        byte[] out = new byte[516];
        out[0] = (byte) bits;
        out[1] = (byte) (bits >> 8);
        System.arraycopy(BigIntegers.asUnsignedByteArray(256, n), 0, out, 4, 256);
        System.arraycopy(BigIntegers.asUnsignedByteArray(256, exp), 0, out, 260, 256);
        return out;
    }

    /** Modulus and exponent of a blob. */
    public static BigInteger[] parse(byte[] blob) {
        if (blob.length != 516)
            throw new IllegalArgumentException("key blob length " + blob.length);
        return new BigInteger[] {new BigInteger(1, Arrays.copyOfRange(blob, 4, 260)), new BigInteger(1, Arrays.copyOfRange(blob, 260, 516))};
    }

    /** v as k bytes, k the blob's key size in bytes. */
    static byte[] fixed(BigInteger v, byte[] blob) {
        return BigIntegers.asUnsignedByteArray(((blob[0] & 0xff) | (blob[1] & 0xff) << 8) / 8, v);
    }
}
