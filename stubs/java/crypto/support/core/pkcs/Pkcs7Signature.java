// Stand-in for the vendor crypto support library's PKCS#7 signature (crypto.support.core.pkcs.Pkcs7Signature)
// for split RSA signing: sign() gives DER DigestInfo(hash of the signed attributes) that the two key
// holders sign together, buildSignedData(signature) the SignedData (content attached) carrying it.
// The CMS work is the SM2 stand-in's (smcrypto.core.sm2.pkcs.Pkcs7Signer) on BouncyCastle.
package crypto.support.core.pkcs;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

import smcrypto.core.sm2.pkcs.Pkcs7Signer;

public class Pkcs7Signature extends Pkcs7Signer {

    private final String hashAlg;

    /** hashAlg: "MD5", "SHA1", "SHA224", "SHA256", "SHA384" or "SHA512". */
    public Pkcs7Signature(PrivateKey key, X509Certificate[] chain, String hashAlg, Date signingTime) {
        super(chain, hashAlg.toUpperCase() + "WITHRSA", signingTime, null);
        this.hashAlg = hashAlg.toUpperCase();
    }

    public Pkcs7Signature(byte[] p7) {
        super(p7);
        this.hashAlg = null;
    }

    @Override
    protected byte[] toBeSigned(byte[] signedAttributes, X509Certificate signer) throws Exception {
        AlgorithmIdentifier digest = new DefaultDigestAlgorithmIdentifierFinder().find(hashAlg);
        byte[] hash = MessageDigest.getInstance(digest.getAlgorithm().getId(), BC).digest(signedAttributes);
        return new DigestInfo(new AlgorithmIdentifier(digest.getAlgorithm(), DERNull.INSTANCE), hash).getEncoded("DER");
    }

    /** The SignedData, or null when it cannot be built. */
    public byte[] buildSignedData(byte[] signature) {
        try {
            return wrap(signature);
        } catch (Exception e) {
            return null;
        }
    }
}
