// Stand-in for the vendor SM2 toolkit's verification values (smcrypto.core.sm2.engine.Sm2CipherParams).
package smcrypto.core.sm2.engine;

import java.math.BigInteger;

public class Sm2CipherParams {
    public BigInteger r;
    public BigInteger s;
    /** R computed from the digest and the key; the signature holds when it equals r. */
    public BigInteger computed;
}
