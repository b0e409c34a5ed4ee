// Stand-in for the vendor native library libSM2Partition.so (client half of the split SM2 key);
// stubs/native/SM2Partition.c hands each native method of RequestMethodSM2 to this class.
package shield;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

/**
 * The client half of the split SM2 key, one static method per native method. The private key is
 * d = (d1*d2)^-1 - 1, d1 held by the client, d2 by the business server.
 * Key blobs: key bits (2 bytes), then each part as a 2-byte length and its bytes.
 */
public final class Sm2Partition {
    static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    static final BigInteger N = SM2.getN();
    static final ECPoint G = SM2.getG();
    static final SecureRandom RANDOM = new SecureRandom();

    /** d1 and P1 = d1^-1 * G. */
    static byte[] clientRegister(byte[] unused) {
        BigInteger d1 = scalar();
        return pack(fixed(d1), raw(G.multiply(d1.modInverse(N))));
    }

    /** k1 and Q1 = k1 * G. */
    static byte[] clientBusiness(byte[] unused) {
        BigInteger k1 = scalar();
        return pack(fixed(k1), raw(G.multiply(k1)));
    }

    /** T1 = d1^-1 * C1 of a cipher C1x || C1y || C3 || C2. */
    static byte[] clientDecrypt(byte[] d1, byte[] cipher) {
        try {
            return raw(point(cipher).multiply(new BigInteger(1, d1).modInverse(N)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String hashwithSM3(String text) {
        return Hex.toHexString(sm3(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** s = d1*k1*s2 + d1*s3 - r; returns r || s. */
    static byte[] combineSign(byte[] d1, byte[] k1, byte[] parts) {
        try {
            byte[][] p = unpack(parts);
            BigInteger d = new BigInteger(1, d1), r = new BigInteger(1, p[0]);
            BigInteger s = d.multiply(new BigInteger(1, k1)).multiply(new BigInteger(1, p[1]))
                    .add(d.multiply(new BigInteger(1, p[2]))).subtract(r).mod(N);
            return concat(fixed(r), fixed(s));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean verify(byte[] publicKey, byte[] e, byte[] sig) {
        try {
            byte[][] p = unpack(publicKey);
            return verifyHash(point(concat(p[0], p[1])), e, sig);
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /** SM2 encryption to the key, as C1x || C1y || C3 || C2. */
    static byte[] encrypt(byte[] publicKey, byte[] data) {
        try {
            byte[][] p = unpack(publicKey);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            ECDomainParameters domain = new ECDomainParameters(SM2);
            engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(point(concat(p[0], p[1])), domain), RANDOM));
            byte[] c = engine.processBlock(data, 0, data.length);
            return Arrays.copyOfRange(c, 1, c.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** d*C1 = T2 - C1 with T2 = (d1*d2)^-1 * C1; then the plaintext as SM2 decryption gives it. */
    static byte[] combineDecrypt(byte[] t2, byte[] cipher) {
        try {
            byte[] xy = raw(point(t2).subtract(point(cipher)));
            byte[] m = Arrays.copyOfRange(cipher, 96, cipher.length);
            SM3Digest kdf = new SM3Digest();
            byte[] block = new byte[32];
            for (int i = 0; i < m.length; i++) {
                if (i % 32 == 0) {
                    kdf.update(xy, 0, 64);
                    kdf.update(ByteBuffer.allocate(4).putInt(i / 32 + 1).array(), 0, 4);
                    kdf.doFinal(block, 0);
                }
                m[i] ^= block[i % 32];
            }
            byte[] c3 = sm3(Arrays.copyOfRange(xy, 0, 32), m, Arrays.copyOfRange(xy, 32, 64));
            return Arrays.equals(c3, Arrays.copyOfRange(cipher, 64, 96)) ? m : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** SM2 verification of r || s on the digest e. */
    public static boolean verifyHash(ECPoint key, byte[] e, byte[] sig) {
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(sig, 0, 32));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(sig, 32, 64));
        BigInteger t = r.add(s).mod(N);
        if (r.signum() == 0 || r.compareTo(N) >= 0 || s.signum() == 0 || s.compareTo(N) >= 0 || t.signum() == 0)
            return false;
        ECPoint x1 = ECAlgorithms.sumOfTwoMultiplies(G, s, key, t).normalize();
        return new BigInteger(1, e).add(x1.getAffineXCoord().toBigInteger()).mod(N).equals(r);
    }

    public static BigInteger scalar() {
        return BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.ONE), RANDOM);
    }

    public static byte[] fixed(BigInteger v) {
        return BigIntegers.asUnsignedByteArray(32, v);
    }

    /** A point as 64 raw bytes X || Y. */
    public static byte[] raw(ECPoint p) {
        byte[] encoded = p.normalize().getEncoded(false);
        return Arrays.copyOfRange(encoded, 1, 65);
    }

    /** The point at the start of 64 raw bytes X || Y (checked to be on the curve). */
    public static ECPoint point(byte[] raw) {
        return SM2.getCurve().decodePoint(concat(new byte[] {4}, Arrays.copyOfRange(raw, 0, 64)));
    }

    public static byte[] sm3(byte[]... parts) {
        SM3Digest digest = new SM3Digest();
        for (byte[] p : parts)
            digest.update(p, 0, p.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    static byte[] pack(byte[]... parts) {
        ByteBuffer out = ByteBuffer.allocate(2 + 2 * parts.length + Arrays.stream(parts).mapToInt(p -> p.length).sum());
        out.putShort((short) 256);
        for (byte[] p : parts)
            out.putShort((short) p.length).put(p);
        return out.array();
    }

    static byte[][] unpack(byte[] blob) {
        ByteBuffer in = ByteBuffer.wrap(blob);
        in.getShort();
        byte[][] parts = new byte[3][];
        for (int i = 0; in.hasRemaining(); i++) {
            parts[i] = new byte[in.getShort() & 0xffff];
            in.get(parts[i]);
        }
        return parts;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
