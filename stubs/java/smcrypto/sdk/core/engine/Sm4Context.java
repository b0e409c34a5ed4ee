// Stand-in for the vendor SM crypto library's SM4 key context (smcrypto.sdk.core.engine.Sm4Context).
package smcrypto.sdk.core.engine;

public class Sm4Context {
    /** 1 = encrypt, 0 = decrypt. */
    public int mode;
    /** PKCS#7 padding when true, none when false. */
    public boolean isPadding;
    byte[] key;
}
