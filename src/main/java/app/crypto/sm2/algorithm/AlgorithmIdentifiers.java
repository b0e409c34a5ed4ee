package app.crypto.sm2.algorithm;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

/** The signature algorithm OID of a digest and a key algorithm (e.g. SM3 + SM2, SHA-256 + RSA). */
public class AlgorithmIdentifiers {

    public static ASN1ObjectIdentifier signatureAlgorithmOid(ASN1ObjectIdentifier digestOid, ASN1ObjectIdentifier keyAlgOid) {
        String name = SignAlgorithms.digestName(digestOid).replace("-", "") + "WITH" + AlgorithmMapper.keyAlgorithmName(keyAlgOid);
        return new DefaultSignatureAlgorithmIdentifierFinder().find(name).getAlgorithm();
    }
}
