/*
 * Runs BusinessModelRSAimpl for tenant c1/s1 against the ShieldRig servers and checks its output
 * with the JDK and Bouncy Castle. Each test makes a key through newKey. It then drives sign and
 * verify, encryption, PKCS#7, CSR, PIN, batch, envelope and certificate calls through
 * ShieldRig.await, whose "ok:" or "err:" strings the assertions compare. Data crosses the API as
 * Base64, so the two b64 helpers convert both ways and drop the result prefix.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static quatetix.saas.mobileshield.sdk.ShieldRig.await;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quatetix.saas.mobileshield.sdk.ShieldRig;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import shield.BusinessServer;

@RunWith(RobolectricTestRunner.class)
public class BusinessModelRSAimplTest {
    /**
     * The message that is signed, encrypted and enveloped throughout.
     */
    private static final byte[] M = "pay 10 yuan".getBytes();
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private ShieldRig rig;
    private BusinessModelRSAimpl model;

    @Before
    public void setUp() throws Exception {
        rig = new ShieldRig();
        // A new rig per test gives fresh servers and state; tearDown closes them.
        model = new BusinessModelRSAimpl(rig.context, "c1", "s1");
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    /**
     * Every key newKey makes has PIN "1234" and subject CN=alias. The result is the public key in
     * Base64, rebuilt here into an RSAPublicKey for JDK checks.
     */
    private RSAPublicKey newKey(int bits, String alias) throws Exception {
        String p = await(l -> model.generateKey(bits, alias, "1234", "CN=" + alias, l));
        assertTrue(p, p.startsWith("ok:"));
        return CryptoUtils.buildRsaPublicKey(b64(p));
    }

    private static byte[] b64(String result) {
        // Decodes only what follows the first colon, so the "ok:" prefix of a result is left out.
        return Base64.getDecoder().decode(result.substring(result.indexOf(':') + 1));
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static boolean verifies(RSAPublicKey key, byte[] data, String sig) throws Exception {
        // NONEwithRSA checks a PKCS#1 signature over the bytes exactly as given, without hashing,
        // so it passes only if the model signed M itself rather than a digest of it.
        Signature jdk = Signature.getInstance("NONEwithRSA");
        jdk.initVerify(key);
        jdk.update(data);
        return jdk.verify(b64(sig));
    }

    /**
     * A throwaway 1024-bit CA key signs an X.509 certificate for the model's key. The issuer is
     * CN=CA, the subject CN=alice and the serial 1, and it is valid for one day (86400000 ms).
     */
    private static X509CertificateHolder cert(RSAPublicKey key) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return new JcaX509v3CertificateBuilder(new X500Name("CN=CA"), BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=alice"), key)
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(generator.generateKeyPair().getPrivate()));
    }

    @Test
    public void keysOfBothSizesSignDecryptAndSignPkcs7() throws Exception {
        // The whole cycle runs for a 1024-bit and then a 2048-bit key, both under alias alice.
        for (int bits : new int[] {1024, 2048}) {
            RSAPublicKey key = newKey(bits, "alice");
            String sig = await(l -> model.sign(bits, "alice", "1234", M, l));
            assertTrue(sig, verifies(key, M, sig));
            // substring(3) drops "ok:". Checking the same signature against other bytes must make
            // the server answer NOT_VERIFIED.
            assertEquals("ok:", await(l -> model.localVerify(bits, "alice", M, sig.substring(3), l)));
            assertEquals("ok:", await(l -> model.serverVerify(bits, "alice", M, sig.substring(3), l)));
            assertEquals("err:" + BusinessServer.NOT_VERIFIED,
                    await(l -> model.serverVerify(bits, "alice", "x".getBytes(), sig.substring(3), l)));
            assertEquals("ok:", await(l -> model.keyExist(bits, "alice", l)));

            // Data the JDK encrypts with the public key must decrypt through the model, and so
            // must the model's own encData output; both give back M as Base64.
            Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            jdk.init(Cipher.ENCRYPT_MODE, key);
            byte[] c = jdk.doFinal(M);
            assertEquals("ok:" + b64(M), await(l -> model.decData(bits, "alice", "1234", c, l)));
            String own = await(l -> model.encData(bits, "alice", M, l));
            assertEquals("ok:" + b64(M), await(l -> model.decData(bits, "alice", "1234", b64(own), l)));

            X509CertificateHolder cert = cert(key);
            String certB64 = b64(cert.getEncoded());
            // The PKCS#7 is checked by Bouncy Castle against the certificate and by the model's
            // verifyPKCS7. certVerifySignature then accepts the earlier raw signature under the
            // same certificate.
            String p7 = await(l -> model.signPKCS7(bits, "alice", "1234", M, "SHA256", certB64, l));
            assertTrue(p7, new CMSSignedData(b64(p7)).getSignerInfos().iterator().next()
                    .verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert)));
            assertTrue(model.verifyPKCS7(M, b64(p7)));
            assertTrue(model.certVerifySignature(M, b64(sig), cert.getEncoded(), 0));

            // The CSR must carry the key newKey made and be signed by its matching private key.
            String csr = await(l -> model.generateCSR(bits, "alice", "1234", "CN=alice,C=CN", "SHA256", l));
            PKCS10CertificationRequest req = new PKCS10CertificationRequest(b64(csr));
            assertArrayEquals(key.getEncoded(), req.getSubjectPublicKeyInfo().getEncoded());
            assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(req.getSubjectPublicKeyInfo())));
        }
    }

    @Test
    public void wrongPinIsRefusedAndChangedPinSigns() throws Exception {
        RSAPublicKey key = newKey(1024, "bob");
        // PIN 9999 is wrong, and both sign and checkPin refuse it.
        assertEquals("err:" + BusinessServer.WRONG_PIN, await(l -> model.sign(1024, "bob", "9999", M, l)));
        assertEquals("err:" + BusinessServer.WRONG_PIN, await(l -> model.checkPin(1024, "bob", "9999", l)));
        assertEquals("ok:", await(l -> model.checkPin(1024, "bob", "1234", l)));
        // changePin with a wrong old PIN fails with its own error code rather than WRONG_PIN.
        assertEquals("err:0X00400000", await(l -> model.changePin(1024, "bob", "9999", "5678", l)));

        // After the change the new PIN signs with the same key, and the old PIN is refused.
        assertEquals("ok:", await(l -> model.changePin(1024, "bob", "1234", "5678", l)));
        assertTrue(verifies(key, M, await(l -> model.sign(1024, "bob", "5678", M, l))));
        assertEquals("err:" + BusinessServer.WRONG_PIN, await(l -> model.sign(1024, "bob", "1234", M, l)));
    }

    @Test
    public void batchSignsGiveOneSignaturePerItem() throws Exception {
        RSAPublicKey key = newKey(1024, "carol");
        // Each listener writes into its own slot, a map on success or "index:error" on failure,
        // for loop to wait on.
        final Object[] out = new Object[2];
        BatchSignListener[] listeners = new BatchSignListener[2];
        for (int i = 0; i < 2; i++) {
            final int slot = i;
            listeners[i] = new BatchSignListener() {
                @Override
                public void onSuccess(HashMap<String, String> results) {
                    out[slot] = results;
                }

                @Override
                public void onError(int index, String error) {
                    out[slot] = index + ":" + error;
                }
            };
        }
        model.batchSign(1024, "carol", "1234", Arrays.asList(b64("a".getBytes()), b64("b".getBytes())), listeners[0]);
        HashMap<?, ?> sigs = (HashMap<?, ?>) ShieldRig.loop(() -> out[0]);
        // Signatures are keyed by item index as a string: "0" for "a" and "1" for "b".
        assertTrue(verifies(key, "a".getBytes(), (String) sigs.get("0")) && verifies(key, "b".getBytes(), (String) sigs.get("1")));

        X509CertificateHolder cert = cert(key);
        // One item with a SHA1 digest; its PKCS#7 comes back under key "0".
        model.batchSignP7(1024, "carol", "1234", Arrays.asList(b64(M)), "SHA1", b64(cert.getEncoded()), listeners[1]);
        HashMap<?, ?> p7s = (HashMap<?, ?>) ShieldRig.loop(() -> out[1]);
        assertTrue(model.verifyPKCS7(M, b64((String) p7s.get("0"))));
    }

    @Test
    public void envelopeDecryptsWithTheUnpaddedSymmetricKey() throws Exception {
        RSAPublicKey key = newKey(1024, "dave");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair data = generator.generateKeyPair();
        // A 32-byte key of all 7s seals the data private key's PKCS#8 bytes through
        // CryptoUtils.aesEcbEncrypt. The bytes are first zero-padded to a multiple of 16: a
        // 634-byte encoding becomes (634 + 15) / 16 * 16 = 640 bytes.
        byte[] aes = new byte[32];
        Arrays.fill(aes, (byte) 7);
        byte[] pkcs8 = data.getPrivate().getEncoded();
        byte[] sealedKey = CryptoUtils.aesEcbEncrypt(Arrays.copyOf(pkcs8, (pkcs8.length + 15) / 16 * 16), aes, 32);
        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        jdk.init(Cipher.ENCRYPT_MODE, key);
        // The symmetric key goes under the model's public key with PKCS#1 padding, so only the
        // model's private key opens it.
        byte[] encKey = jdk.doFinal(aes);
        Cipher raw = Cipher.getInstance("RSA/ECB/NoPadding");
        raw.init(Cipher.ENCRYPT_MODE, data.getPublic());
        // M is zero-filled to 128 bytes, one 1024-bit block, and encrypted without padding under
        // the data key.
        byte[] block = Arrays.copyOf(M, 128);
        byte[] content = raw.doFinal(block);

        String plain = await(l -> model.decDataByEncCert(1024, "dave", "1234", content, encKey, sealedKey, 64, 48, null, l));
        // The expected result is the full 128-byte block, zeros included, as raw RSA without
        // padding gives it back.
        assertEquals("ok:" + b64(block), plain);
    }

    @Test
    public void certificateRecordedByTheManagementServerIsFetchedUntilLogout() throws Exception {
        newKey(2048, "erin");
        // Before the management server holds a certificate for erin, genCert fails with this code.
        assertEquals("err:0X00110000", await(l -> model.genCert(2048, "erin", "1234", l)));
        final String[] done = new String[1];
        // recordCert puts a certificate value for erin on the management server; loop waits for
        // its listener.
        new PostModelimpl(rig.context, "c1", "s1").recordCert("erin", 2048, "RSA", 1, null, "U0lHTg==", null,
                new ILoginReturnListener() {
                    @Override
                    public void onSuccess() {
                        done[0] = "ok";
                    }

                    @Override
                    public void onError(String error) {
                        done[0] = error;
                    }
                });
        assertEquals("ok", ShieldRig.loop(() -> done[0]));
        // genCert now returns the recorded value and still checks the PIN. updateCert succeeds,
        // and importP10 refuses a wrong PIN.
        assertEquals("ok:U0lHTg==", await(l -> model.genCert(2048, "erin", "1234", l)));
        assertEquals("err:" + BusinessServer.WRONG_PIN, await(l -> model.genCert(2048, "erin", "9999", l)));
        assertEquals("ok:", await(l -> model.updateCert(2048, "erin", "1234", l)));
        assertEquals("err:" + BusinessServer.WRONG_PIN, await(l -> model.importP10(2048, "erin", "9999", l)));
        // After logoutCert, genCert fails as it did before the certificate was recorded.
        assertEquals("ok:", await(l -> model.logoutCert(2048, "erin", l)));
        assertEquals("err:0X00110000", await(l -> model.genCert(2048, "erin", "1234", l)));
    }
}
