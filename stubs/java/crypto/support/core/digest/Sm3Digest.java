// Stand-in for the vendor crypto support library's SM3 digest (crypto.support.core.digest.Sm3Digest);
// BouncyCastle's SM3Digest does the work.
package crypto.support.core.digest;

public class Sm3Digest extends org.bouncycastle.crypto.digests.SM3Digest {
}
