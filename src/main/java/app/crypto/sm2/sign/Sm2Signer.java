/*
 * Builds a PKCS#10 certification request on Bouncy Castle's CertificationRequest and produces the
 * bytes that an outside signer must sign. The create overloads turn a string or X500Principal
 * subject into an X509Name and funnel into one method. That method fills sigAlgId and reqInfo and
 * chooses how the request is hashed: SM3 with the SM2 Z value for SM2 keys, otherwise a
 * MessageDigest. The caller takes toDer or getRequestDigest, signs it elsewhere, passes the result
 * to setSignature, and only then calls encodeSignature, which writes out the sigBits that
 * setSignature sets.
 */
package app.crypto.sm2.sign;

import app.crypto.sm2.engine.Sm2Cipher;
import app.crypto.sm2.engine.Sm3Digest;
import app.crypto.sm2.algorithm.AlgorithmIdentifiers;
import app.crypto.sm2.algorithm.AlgorithmMapper;
import app.crypto.sm2.algorithm.SignAlgorithms;
import app.crypto.sm2.key.Sm2PublicKey;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.math.ec.ECPoint;

import lombok.SneakyThrows;

public class Sm2Signer extends org.bouncycastle.asn1.pkcs.CertificationRequest {

    public boolean isSm2;

    public String digestAlgName;

    public byte[] signature;

    public PublicKey publicKey;

    public MessageDigest digest;

    /**
     * Parses the distinguished name with X500Principal, then rebuilds it as an X509Name from that
     * principal's DER encoding.
     */
    public static Sm2Signer create(String issuerDn, String digestAlgName, PublicKey publicKey)
            throws IOException {
        X500Principal principal = new X500Principal(issuerDn);
        X509Name name =  new X509Principal((principal.getEncoded()));
        return create(name, digestAlgName, publicKey);
    }

    public static Sm2Signer create(X500Principal issuerDN, String digestAlgName, PublicKey publicKey)
            throws IOException {
        X509Name name =  new X509Principal((issuerDN.getEncoded()));
        return create(name, digestAlgName, publicKey);
    }

    /**
     * Delegates with null extensions, so the request info carries no attribute set.
     */
    public static Sm2Signer create(X509Name issuerDN, String digestAlgName, PublicKey publicKey)
            throws IOException {

        return create(issuerDN, digestAlgName, publicKey, null);
    }

    /**
     * Canonicalizes the digest name first, because the OID lookup, MessageDigest.getInstance and
     * toDer all use the canonical form.
     */
    public static Sm2Signer create(X509Name issuerDN, String digestAlgName, PublicKey publicKey, ASN1Set extensions) throws IOException {
        Sm2Signer signer = new Sm2Signer();
        signer.digestAlgName = SignAlgorithms.canonicalDigestName(digestAlgName);
        signer.publicKey = publicKey;
        //设置签名算法
        signer.sigAlgId = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(AlgorithmIdentifiers.signatureAlgorithmOid(SignAlgorithms.digestOid(signer.digestAlgName), AlgorithmMapper.keyAlgorithmOid(publicKey.getAlgorithm())), DERNull.INSTANCE);

        // Reads the key's encoding as a SubjectPublicKeyInfo sequence; the cast fails if that
        // encoding is not an ASN.1 sequence.
        ASN1Sequence pki = (ASN1Sequence) ASN1Primitive.fromByteArray(publicKey.getEncoded());
        SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(pki);
        signer.reqInfo = new org.bouncycastle.asn1.pkcs.CertificationRequestInfo(issuerDN, info, extensions);
        // Non-SM3 digests get a JDK MessageDigest; SM3 with a key other than SM2 gets Bouncy Castle's
        // SM3 digest, and only the SM2 path leaves digest null.
        if (!SignAlgorithms.digestName(SignAlgorithms.digestOid(signer.digestAlgName)).equals("SM3")) {
            try {
                signer.digest = MessageDigest.getInstance(signer.digestAlgName);
            } catch (NoSuchAlgorithmException e) {
                throw new IOException("digestAlgName Illegal Argument:" + signer.digestAlgName);
            }
        }else {
            // isSm2 is set only in this SM3 branch, so any other digest leaves it false.
            signer.isSm2 = AlgorithmMapper.keyAlgorithmName(AlgorithmMapper.keyAlgorithmOid(publicKey.getAlgorithm())).equals("SM2");
            if (!signer.isSm2) {
                signer.digest = new org.bouncycastle.jcajce.provider.digest.SM3.Digest();
            }
        }
        return signer;
    }

    public byte[] toDer() throws IOException {
        // Outside SM2 the request digest is wrapped with its digest algorithm identifier
        // and DER-encoded; SM2 returns the raw bytes.
        if (!isSm2) {
            return new DigestInfo(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(SignAlgorithms.digestOid(digestAlgName), DERNull.INSTANCE), getRequestDigest()).getEncoded();
        }
        return getRequestDigest();

    }
    /**
     * Hashes the DER-encoded request info; userId only matters on the SM2 path, where it feeds the
     * Z value.
     */
    public byte[] digest(byte[] userId) {
        return digestWithZ(userId, getRequestInfoEncoded());
    }

    /**
     * The SM2 path hashes the computeZ output and then the message with SM3 into 32 bytes; the public key
     * must be an Sm2PublicKey here.
     */
    public byte[] digestWithZ(byte[] userId, byte[] message) {
        if (isSm2) {
            Sm2PublicKey publicKey = (Sm2PublicKey) this.publicKey;
            Sm2Cipher cipher = Sm2Cipher.getInstance();
            // The key's encoded point is decoded on the cipher's curve, because computeZ needs the
            // point rather than the key.
            ECPoint publicPoint = cipher.curve.decodePoint(publicKey.getEncodedPoint());
            Sm3Digest sm3 = new Sm3Digest();
            byte[] z = cipher.computeZ(userId, publicPoint);

            sm3.update(z, 0, z.length);
            sm3.update(message, 0, message.length);
            byte[] md = new byte[32];
            sm3.doFinal(md, 0);
            return md;
        }
        // Resetting first drops state left by an earlier call, so the same message always gives
        // the same hash.
        digest.reset();
        digest.update(message);
        return digest.digest();


    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
        // signature and sigBits are set together so they stay in step.
        this.sigBits = new DERBitString(signature);
    }

    public byte[] getRequestDigest() {
        // Always uses the same fixed 16-byte ASCII user ID, so signer and verifier must use it
        // too.
        return digest("1234567812345678".getBytes());
    }

    /**
     * SneakyThrows lets the IOException from getEncoded escape without a throws clause.
     */
    @SneakyThrows
    public byte[] getRequestInfoEncoded() {
        return reqInfo.toASN1Primitive().getEncoded("DER");
    }

    // The request as sent: reqInfo, sigAlgId and the signature bits set by setSignature, in DER.
    public byte[] encodeSignature() throws IOException {
        return getEncoded("DER");
    }


}
