// Stand-in for the vendor SM crypto library's SM3 digest (smcrypto.sdk.core.engine.Sm3Digest);
// BouncyCastle's SM3Digest does the work.
package smcrypto.sdk.core.engine;

public class Sm3Digest extends org.bouncycastle.crypto.digests.SM3Digest {
}
