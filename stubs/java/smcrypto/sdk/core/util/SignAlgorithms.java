// Stand-in for the vendor SM crypto library's algorithm table (smcrypto.sdk.core.util.SignAlgorithms);
// BouncyCastle's digest finder knows the names ("SHA1", "SHA256", "SM3", ...).
package smcrypto.sdk.core.util;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

public class SignAlgorithms {

    public static ASN1ObjectIdentifier getDigestOid(String hashName) {
        AlgorithmIdentifier id = new DefaultDigestAlgorithmIdentifierFinder().find(hashName.toUpperCase());
        if (id == null) {
            throw new IllegalArgumentException("unknown digest algorithm: " + hashName);
        }
        return id.getAlgorithm();
    }
}
