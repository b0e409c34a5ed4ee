package app.crypto.sm2.engine;

/** SM3 (GB/T 32905), computed by BouncyCastle. */
public class Sm3Digest extends org.bouncycastle.crypto.digests.SM3Digest {
}
