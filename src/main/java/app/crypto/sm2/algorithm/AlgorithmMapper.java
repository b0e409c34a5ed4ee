/*
 * Maps key algorithm names to their OIDs and back through two parallel lists, where the name at
 * each index belongs to the OID at the same index. AlgorithmIdentifiers uses the reverse lookup to
 * build signature algorithm names such as SM3WITHSM2.
 */
package app.crypto.sm2.algorithm;

import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/** Key algorithm names (PublicKey.getAlgorithm()) and their OIDs. */
public class AlgorithmMapper {

    private static final List<String> NAMES = Arrays.asList("RSA", "SM2");

    private static final List<ASN1ObjectIdentifier> OIDS =
            Arrays.asList(PKCSObjectIdentifiers.rsaEncryption, GMObjectIdentifiers.sm2p256v1);

    /**
     * Upper-cases the name first, so "sm2" and "Sm2" both find index 1 and give sm2p256v1; a null
     * name throws NullPointerException.
     */
    public static ASN1ObjectIdentifier keyAlgorithmOid(String name) {
        int i = NAMES.indexOf(name.toUpperCase());
        if (i < 0) {
            throw new IllegalArgumentException("unknown key algorithm: " + name);
        }
        return OIDS.get(i);
    }

    /**
     * An OID that is not in OIDS gives index -1, so get throws IndexOutOfBoundsException rather
     * than returning null.
     */
    public static String keyAlgorithmName(ASN1ObjectIdentifier oid) {
        return NAMES.get(OIDS.indexOf(oid));
    }
}
