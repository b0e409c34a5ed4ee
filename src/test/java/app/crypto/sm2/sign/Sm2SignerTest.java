/*
 * Checks that Sm2Signer builds a certification request whose toDer bytes are exactly what an
 * outside signer must sign. Each test signs those bytes by hand, hands the result back through
 * setSignature, and then calls assertValid. assertValid parses encodeSignature as PKCS#10 and
 * checks both the subject and the signature under the matching public key. One case uses RSA with
 * SHA256 and the other uses SM2 with SM3, so both the digest choice and the signature encoding are
 * exercised.
 */
package app.crypto.sm2.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.crypto.sm2.engine.Sm2Cipher;
import app.crypto.sm2.key.Sm2PublicKey;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;

public class Sm2SignerTest {

    /**
     * One Bouncy Castle provider instance serves key generation and verification, so nothing has
     * to be registered globally.
     */
    private static final Provider BC = new BouncyCastleProvider();

    @Test
    public void rsaRequestSignedOverToDerVerifies() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        // The signer gets the subject name, the digest name and the public key; the DN must match
        // the one assertValid compares against.
        Sm2Signer signer = Sm2Signer.create("CN=Alice,O=Toon", "SHA256", kp.getPublic());
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, kp.getPrivate());
        // PKCS#1 v1.5 encryption with the private key applies the signing padding without hashing.
        // The request therefore verifies only if toDer already yields the block the RSA verifier
        // compares after removing the padding.
        signer.setSignature(rsa.doFinal(signer.toDer()));
        assertValid(signer, kp.getPublic());
    }

    @Test
    public void sm2RequestSignedOverToDerVerifies() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
        // The key is generated on the named SM2 curve, so its private scalar and public point
        // share the curve parameters that Sm2Cipher exposes.
        g.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair kp = g.generateKeyPair();
        // The public key is passed as the uncompressed point encoding, a 0x04 prefix followed by X
        // and Y.
        Sm2Signer signer = Sm2Signer.create("CN=Alice,O=Toon", "SM3",
                new Sm2PublicKey(((BCECPublicKey) kp.getPublic()).getQ().getEncoded(false)));
        // SM2 signature of the digest e: r = (e + x1) mod n, s = (1 + d)^-1 (k - r d) mod n
        Sm2Cipher sm2 = Sm2Cipher.getInstance();
        BigInteger n = sm2.params.getN();
        BigInteger d = ((BCECPrivateKey) kp.getPrivate()).getD();
        // A 255-bit random value plus one is always at least 1 and at most 2^255, which stays
        // below the curve order n, so k is a valid nonzero nonce.
        BigInteger k = new BigInteger(255, new SecureRandom()).add(BigInteger.ONE);
        // x1 is the affine x-coordinate of kG, normalized first so the coordinate is in affine
        // rather than projective form.
        BigInteger x1 = sm2.params.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
        // The toDer bytes are read as an unsigned big-endian integer e, and the signum 1 keeps a
        // leading high bit from making e negative.
        BigInteger r = new BigInteger(1, signer.toDer()).add(x1).mod(n);
        BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
        // r and s are wrapped as a DER SEQUENCE of two INTEGERs, the encoding the request
        // signature field carries for SM2.
        signer.setSignature(new DERSequence(new ASN1Encodable[] {new ASN1Integer(r), new ASN1Integer(s)}).getEncoded());
        assertValid(signer, kp.getPublic());
    }

    /**
     * Parses the encoded request, then checks its subject and its self-signature with the given
     * key.
     */
    private static void assertValid(Sm2Signer signer, PublicKey key) throws Exception {
        PKCS10CertificationRequest req = new PKCS10CertificationRequest(signer.encodeSignature());
        // Both names are compared as X500Principal values, so equality follows the encoded DN
        // rather than how the string is spelled.
        assertEquals(new X500Principal("CN=Alice,O=Toon"), new X500Principal(req.getSubject().getEncoded()));
        assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(key)));
    }
}
