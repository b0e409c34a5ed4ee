/*
 * Maps digest names to OIDs and back through two parallel lists kept in the same order, so
 * reordering one list without the other would pair names with the wrong OIDs. Names are matched
 * loosely through canonicalDigestName, while OIDs must match exactly.
 */
package app.crypto.sm2.algorithm;

import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/** Digest names (as MessageDigest knows them) and their OIDs. */
public class SignAlgorithms {

    private static final List<String> NAMES =
            Arrays.asList("MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "SM3");

    private static final List<ASN1ObjectIdentifier> OIDS = Arrays.asList(PKCSObjectIdentifiers.md5,
            OIWObjectIdentifiers.idSHA1, NISTObjectIdentifiers.id_sha224, NISTObjectIdentifiers.id_sha256,
            NISTObjectIdentifiers.id_sha384, NISTObjectIdentifiers.id_sha512, GMObjectIdentifiers.sm3);

    /** "sha256", "SHA256" and "SHA-256" all give "SHA-256". */
    public static String canonicalDigestName(String name) {
        // Hyphens are removed from both sides before a case-blind compare, so "sha256" is compared
        // with "SHA256" (from "SHA-256") and the canonical "SHA-256" is returned.
        for (String n : NAMES) {
            if (n.replace("-", "").equalsIgnoreCase(name.replace("-", ""))) {
                return n;
            }
        }
        throw new IllegalArgumentException("unknown digest algorithm: " + name);
    }

    /**
     * An unknown name throws IllegalArgumentException in canonicalDigestName before the index
     * lookup, so indexOf never yields -1 here.
     */
    public static ASN1ObjectIdentifier digestOid(String name) {
        return OIDS.get(NAMES.indexOf(canonicalDigestName(name)));
    }

    /**
     * An unknown OID gives index -1, and get throws IndexOutOfBoundsException.
     */
    public static String digestName(ASN1ObjectIdentifier oid) {
        return NAMES.get(OIDS.indexOf(oid));
    }
}
