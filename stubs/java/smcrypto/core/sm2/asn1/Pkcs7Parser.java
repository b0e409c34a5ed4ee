// Stand-in for the vendor SM2 toolkit's signature parser (smcrypto.core.sm2.asn1.Pkcs7Parser): takes
// an SM2 signature as r || s (64 bytes) or as DER and gives it as DER SEQUENCE { r, s }, the form
// PKCS#7 and PKCS#10 carry. BouncyCastle encodes it.
package smcrypto.core.sm2.asn1;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.Arrays;

public class Pkcs7Parser {

    private final byte[] der;

    private Pkcs7Parser(byte[] der) {
        this.der = der;
    }

    public static Pkcs7Parser parse(byte[] signature) {
        if (signature.length != 64) {
            return new Pkcs7Parser(signature);
        }
        try {
            return new Pkcs7Parser(new DERSequence(new ASN1Encodable[] {
                    new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(signature, 0, 32))),
                    new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(signature, 32, 64)))}).getEncoded("DER"));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public byte[] getContent() throws IOException {
        return der.clone();
    }

    public byte[] getSignatureValue() {
        return der.clone();
    }
}
