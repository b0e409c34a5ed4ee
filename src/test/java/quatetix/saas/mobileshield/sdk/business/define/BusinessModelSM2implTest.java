/*
 * Drives the SM2 business model against the in-process servers of a ShieldRig and checks what it
 * produces with BouncyCastle: generated keys, signatures over precomputed SM3 digests, encryption
 * in both directions, PIN handling, CSRs and PKCS#7. Each test first makes a key through newKey,
 * which turns the model's Base64 public key into a curve point. digest and verifies then use that
 * point, so a signature passes only if the model signed with the key it reported. Model calls go
 * through await, whose results here start with ok: or err:, and the tests strip that
 * three-character prefix before decoding.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static quatetix.saas.mobileshield.sdk.ShieldRig.await;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.crypto.sm2.engine.Sm2Cipher;
import quatetix.saas.mobileshield.sdk.ShieldRig;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import shield.BusinessServer;

@RunWith(RobolectricTestRunner.class)
public class BusinessModelSM2implTest {
    /**
     * SM2 curve parameters shared by key decoding, signature checks and encryption.
     */
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    /**
     * An 11-byte message that is signed and encrypted throughout.
     */
    private static final byte[] M = "pay 10 yuan".getBytes();
    private ShieldRig rig;
    private BusinessModelSM2impl model;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new rig and model; the first test's check for an empty user list relies
        // on nothing being left from earlier tests.
        rig = new ShieldRig();
        model = new BusinessModelSM2impl(rig.context, "c1", "s1");
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    private ECPoint newKey(String alias) {
        // PIN 1234 is used by every later call unless a wrong or changed PIN is being tested.
        String p = await(l -> model.generateKey(256, alias, "1234", "CN=" + alias, l));
        assertTrue(p, p.startsWith("ok:"));
        byte[] raw = Base64.getDecoder().decode(p.substring(3));
        // The payload is read as X then Y, 32 bytes each, unsigned big-endian: of 64 bytes, 0–31
        // give X and 32–63 give Y.
        return SM2.getCurve().createPoint(new BigInteger(1, Arrays.copyOf(raw, 32)),
                new BigInteger(1, Arrays.copyOfRange(raw, 32, 64)));
    }

    /** e = SM3(Z || m), what BouncyCastle's SM2Signer signs with the default id. */
    private static byte[] digest(ECPoint key, byte[] m) {
        // Z binds the id and public key into the hash; this id must match the one SM2Signer uses
        // in verifies, or the model would sign a different e than BouncyCastle checks.
        byte[] z = Sm2Cipher.getInstance().computeZ("1234567812345678".getBytes(), key);
        SM3Digest sm3 = new SM3Digest();
        sm3.update(z, 0, z.length);
        sm3.update(m, 0, m.length);
        byte[] e = new byte[32];
        sm3.doFinal(e, 0);
        return e;
    }

    private static boolean verifies(ECPoint key, byte[] m, String rs) {
        // PlainDSAEncoding reads the signature as raw r then s, 32 bytes each, not DER.
        SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE);
        verifier.init(false, new ECPublicKeyParameters(key, new ECDomainParameters(SM2)));
        verifier.update(m, 0, m.length);
        // Drops the three-character prefix, so callers pass the signature with one, as the batch
        // test adds.
        return verifier.verifySignature(Base64.getDecoder().decode(rs.substring(3)));
    }

    @Test
    public void signatureOfBothSharesVerifiesWithBouncyCastleLocallyAndOnTheServer() throws Exception {
        assertEquals(Arrays.asList(), model.getUserList(rig.context));
        ECPoint key = newKey("alice");
        // The model receives the digest e, while verifies hashes M itself; agreement shows both
        // sides computed the same Z.
        String sig = await(l -> model.sign(256, "alice", "1234", digest(key, M), l));
        assertTrue(sig, verifies(key, M, sig));
        assertEquals("ok:", await(l -> model.localVerify(256, "alice", digest(key, M), sig.substring(3), l)));
        // Local and server checks take the signature without its prefix; the server is then given
        // the digest of another message and must refuse it.
        assertEquals("ok:", await(l -> model.serverVerify(256, "alice", digest(key, M), sig.substring(3), l)));
        assertEquals("err:" + BusinessServer.NOT_VERIFIED,
                await(l -> model.serverVerify(256, "alice", digest(key, "x".getBytes()), sig.substring(3), l)));
        assertEquals("ok:", await(l -> model.keyExist(256, "alice", l)));
        assertEquals(Arrays.asList("alice"), model.getUserList(rig.context));

        // isSignatureValid checks the CSR against the public key inside the request, so it passes
        // only if the same key pair signed it.
        String csr = await(l -> model.generateCSR(256, "alice", "1234", "CN=alice,C=CN", "SM3", l));
        PKCS10CertificationRequest req = new PKCS10CertificationRequest(Base64.getDecoder().decode(csr.substring(3)));
        assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder()
                .setProvider(new BouncyCastleProvider()).build(req.getSubjectPublicKeyInfo())));
    }

    @Test
    public void dataEncryptedToTheKeyDecrypts() throws Exception {
        ECPoint key = newKey("bob");
        // BouncyCastle encrypts in C1C3C2 order, so decData is tested against an outside
        // implementation.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(key, new ECDomainParameters(SM2)), new SecureRandom()));
        byte[] c = engine.processBlock(M, 0, M.length);
        // The dropped byte is the 0x04 prefix of C1's uncompressed point: for the 11-byte M the
        // ciphertext is 65 + 32 + 11 = 108 bytes, and 107 reach decData.
        String plain = await(l -> model.decData(256, "bob", "1234", Arrays.copyOfRange(c, 1, c.length), l));
        assertEquals("ok:" + Base64.getEncoder().encodeToString(M), plain);

        String own = await(l -> model.encData(256, "bob", M, l));
        // encData takes no PIN, only the key's alias; its Base64 output decrypts back to the same
        // ok: string.
        assertEquals(plain, await(l -> model.decData(256, "bob", "1234", Base64.getDecoder().decode(own.substring(3)), l)));
    }

    @Test
    public void batchSignGivesOneVerifiedSignaturePerItem() {
        ECPoint key = newKey("carol");
        byte[][] items = {"a".getBytes(), "b".getBytes(), "c".getBytes()};
        // A one-element array lets the anonymous listener hand its result to the test.
        final Object[] out = new Object[1];
        model.batchSign(256, "carol", "1234", Arrays.asList(Base64.getEncoder().encodeToString(digest(key, items[0])),
                Base64.getEncoder().encodeToString(digest(key, items[1])), Base64.getEncoder().encodeToString(digest(key, items[2]))),
                new BatchSignListener() {
                    @Override
                    public void onSuccess(HashMap<String, String> results) {
                        out[0] = results;
                    }

                    @Override
                    public void onError(int index, String error) {
                        out[0] = index + ":" + error;
                    }
                });
        // After onError the stored value is a String, so this cast throws and fails the test.
        HashMap<?, ?> sigs = (HashMap<?, ?>) ShieldRig.loop(() -> out[0]);
        assertEquals(3, sigs.size());
        // Results are keyed by item index as a string, 0 to 2, and hold the bare Base64 signature,
        // so ok: is prepended only for verifies' substring(3).
        for (int i = 0; i < 3; i++)
            assertTrue(verifies(key, items[i], "ok:" + sigs.get("" + i)));
    }

    @Test
    public void wrongPinIsRefusedAndChangedPinSigns() {
        ECPoint key = newKey("dave");
        byte[] e = digest(key, M);
        // sign, checkPin and decData all refuse the wrong PIN; decData reports its own code.
        assertEquals("err:" + BusinessServer.WRONG_PIN, await(l -> model.sign(256, "dave", "9999", e, l)));
        assertEquals("err:" + BusinessServer.WRONG_PIN, await(l -> model.checkPin(256, "dave", "9999", l)));
        assertEquals("err:0X00310000", await(l -> model.decData(256, "dave", "9999", new byte[100], l)));
        assertEquals("ok:", await(l -> model.checkPin(256, "dave", "1234", l)));

        // After the change only the new PIN works: it gives a verifiable signature, while sign and
        // checkPin refuse the old one.
        assertEquals("ok:", await(l -> model.changePin(256, "dave", "1234", "5678", l)));
        assertTrue(verifies(key, M, await(l -> model.sign(256, "dave", "5678", e, l))));
        assertEquals("err:" + BusinessServer.WRONG_PIN, await(l -> model.sign(256, "dave", "1234", e, l)));
        assertFalse(await(l -> model.checkPin(256, "dave", "1234", l)).startsWith("ok"));
    }

    @Test
    public void pkcs7AndCertificateChecksUseTheSignersCertificate() throws Exception {
        ECPoint key = newKey("erin");
        BouncyCastleProvider bc = new BouncyCastleProvider();
        // A separate CA key signs the certificate, so its subject key is the model's but the
        // issuer is not.
        KeyPairGenerator ca = KeyPairGenerator.getInstance("EC", bc);
        ca.initialize(new ECGenParameterSpec("sm2p256v1"));
        // The subject key info is built by hand from the model's uncompressed point under the EC
        // public key OID with the SM2 curve; validity is 86400000 ms, one day.
        X509CertificateHolder cert = new X509v3CertificateBuilder(new X500Name("CN=CA"), BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=erin"), new SubjectPublicKeyInfo(
                new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1), key.getEncoded(false)))
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(bc).build(ca.generateKeyPair().getPrivate()));
        String certB64 = Base64.getEncoder().encodeToString(cert.getEncoded());

        String p7 = await(l -> model.signPKCS7(256, "erin", "1234", M, "SM3", certB64, l));
        CMSSignedData signed = new CMSSignedData(Base64.getDecoder().decode(p7.substring(3)));
        // Verifying the first signer info against the certificate ties the CMS signature to the
        // key generated above.
        assertTrue(signed.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(bc).build(cert)));
        // verifyPKCS7 takes the content separately from the CMS blob and fails when the content
        // differs.
        assertTrue(model.verifyPKCS7(M, Base64.getDecoder().decode(p7.substring(3))));
        assertFalse(model.verifyPKCS7("x".getBytes(), Base64.getDecoder().decode(p7.substring(3))));

        String sig = await(l -> model.sign(256, "erin", "1234", digest(key, M), l));
        // certVerifySignature checks a raw signature over a digest against the certificate's key;
        // a digest of another message must fail.
        assertTrue(model.certVerifySignature(digest(key, M), Base64.getDecoder().decode(sig.substring(3)), cert.getEncoded(), 0));
        assertFalse(model.certVerifySignature(digest(key, "x".getBytes()), Base64.getDecoder().decode(sig.substring(3)), cert.getEncoded(), 0));
    }
}
