// Stand-in for the vendor SM2 toolkit's PKCS#10 builder (smcrypto.core.sm2.pkcs.CsrBuilder) for split
// signing: getDataToSign() gives the digest e the two key holders sign, setSignature() takes the DER
// signature. The project's own Sm2Signer (on BouncyCastle) builds the request.
package smcrypto.core.sm2.pkcs;

import java.io.IOException;

import app.crypto.sm2.sign.Sm2Signer;
import smcrypto.core.sm2.asn1.Sm2PublicKey;

public class CsrBuilder {

    private final Sm2Signer signer;

    private CsrBuilder(Sm2Signer signer) {
        this.signer = signer;
    }

    public static CsrBuilder create(String subject, String hashAlg, Sm2PublicKey key) throws IOException {
        return new CsrBuilder(Sm2Signer.create(subject, hashAlg, new app.crypto.sm2.key.Sm2PublicKey(key.getEncoded())));
    }

    public byte[] getDataToSign() throws IOException {
        return signer.toDer();
    }

    public void setSignature(byte[] signature) {
        signer.setSignature(signature);
    }

    public byte[] getEncoded() throws IOException {
        return signer.encodeSignature();
    }
}
