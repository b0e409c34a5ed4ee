// Stand-in for the vendor SM2 toolkit's certificate (smcrypto.core.sm2.asn1.Sm2Certificate);
// BouncyCastle parses the DER certificate.
package smcrypto.core.sm2.asn1;

import java.io.IOException;
import java.security.Provider;
import java.security.cert.CertificateParsingException;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.X509CertificateObject;

public class Sm2Certificate extends X509CertificateObject {

    // Making the provider registers the key converters that getPublicKey() relies on.
    private static final Provider BC = new BouncyCastleProvider();

    private Sm2Certificate(Certificate c) throws CertificateParsingException {
        super(c);
    }

    public static Sm2Certificate parse(byte[] der) throws IOException {
        try {
            return new Sm2Certificate(Certificate.getInstance(der));
        } catch (CertificateParsingException | RuntimeException e) {
            throw new IOException(e);
        }
    }
}
