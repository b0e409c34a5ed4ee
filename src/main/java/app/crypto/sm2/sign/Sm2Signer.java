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

import org.a.a.ai;
import org.a.a.aw;
import org.a.a.g_2;
import org.a.a.i.h;
import org.a.a.i.q;
import org.a.a.i.x;
import org.a.a.l;
import org.a.a.n;
import org.a.c.c_2;
import org.a.d.a.e;

public class Sm2Signer extends org.a.a.e.a_2 {

    public boolean isSm2;

    public String digestAlgName;

    public byte[] userId;

    public PublicKey publicKey;

    public MessageDigest digest;

    public static Sm2Signer create(String issuerDn, String digestAlgName, PublicKey publicKey)
            throws IOException {
        X500Principal principal = new X500Principal(issuerDn);
        x name =  new c_2((principal.getEncoded()));
        return create(name, digestAlgName, publicKey);
    }

    public static Sm2Signer create(X500Principal issuerDN, String digestAlgName, PublicKey publicKey)
            throws IOException {
        x name =  new c_2((issuerDN.getEncoded()));
        return create(name, digestAlgName, publicKey);
    }

    public static Sm2Signer create(x issuerDN, String digestAlgName, PublicKey publicKey)
            throws IOException {

        return create(issuerDN, digestAlgName, publicKey, null);
    }

    public static Sm2Signer create(x issuerDN, String digestAlgName, PublicKey publicKey, n extensions) throws IOException {
        Sm2Signer signer = new Sm2Signer();
        // The canonical name feeds both the OID lookup and MessageDigest.getInstance.
        signer.digestAlgName = SignAlgorithms.canonicalDigestName(digestAlgName);
        signer.publicKey = publicKey;
        //设置签名算法
        signer.g = new org.a.a.i.a_2(AlgorithmIdentifiers.signatureAlgorithmOid(SignAlgorithms.digestOid(signer.digestAlgName), AlgorithmMapper.keyAlgorithmOid(publicKey.getAlgorithm())), aw.a);

        l pki = (l) g_2.a(publicKey.getEncoded());
        q info = new q(pki);
        signer.f = new org.a.a.e.b_2(issuerDN, info, extensions);
        // Only non-SM3 digests get a JDK MessageDigest; on the SM3 path digest stays null.
        if (!SignAlgorithms.digestName(SignAlgorithms.digestOid(signer.digestAlgName)).equals("SM3")) {
            try {
                signer.digest = MessageDigest.getInstance(signer.digestAlgName);
            } catch (NoSuchAlgorithmException e) {
                // Rethrown as IOException so every create overload reports one checked exception.
                throw new IOException("digestAlgName Illegal Argument:" + signer.digestAlgName);
            }
        }else {
            // isSm2 is true only when the digest is SM3 and the key algorithm maps to SM2.
            signer.isSm2 = AlgorithmMapper.keyAlgorithmName(AlgorithmMapper.keyAlgorithmOid(publicKey.getAlgorithm())).equals("SM2");
        }
        return signer;
    }

    public byte[] toDer() throws IOException {
        // Outside SM2 the default-user-id digest is wrapped with its digest algorithm identifier
        // and DER-encoded; SM2 returns the raw bytes.
        if (!isSm2) {
            return new h(new org.a.a.i.a_2(SignAlgorithms.digestOid(digestAlgName), aw.a), getDefaultUserId()).e();
        }
        return getDefaultUserId();

    }
    public byte[] digest(byte[] tobeDigest) {
        return digestWithZ(tobeDigest, getZValue());
    }

    /**
     * The SM2 path hashes the computeZ output and then z with SM3 into 32 bytes; the public key
     * must be an Sm2PublicKey here.
     */
    public byte[] digestWithZ(byte[] tobeDigest, byte[] z) {
        if (isSm2) {
            Sm2PublicKey publicKey = (Sm2PublicKey) this.publicKey;
            Sm2Cipher cipher = Sm2Cipher.getInstance();
            e ecParameterSpec = cipher.curve.a(publicKey.getEncodedPoint());
            Sm3Digest sm3 = new Sm3Digest();
            byte[] strMsg = cipher.computeZ(tobeDigest, ecParameterSpec);

            sm3.update(strMsg, 0, strMsg.length);
            sm3.update(z, 0, z.length);
            byte[] md = new byte[32];
            sm3.doFinal(md, 0);
            return md;
        }
        // The one MessageDigest is reused across calls, so reset clears any state left from an
        // earlier digest.
        digest.reset();
        digest.update(z);
        return digest.digest();


    }

    public void setUserId(byte[] userId) {
        this.userId = userId;
        // userId and h are set together so they stay in step.
        this.h = new ai(userId);
    }

    public byte[] getDefaultUserId() {
        return digest("1234567812345678".getBytes());
    }

    public byte[] getZValue() {
        return f.b_().f();
    }


}
