/*
 * Checks the local crypto helpers of BusinessModel and the CryptoUtils decrypt functions against
 * fixed expected values or the JDK and BouncyCastle, with no Android environment. Usually one side
 * encrypts and the other decrypts, so the tests show interoperability, not only a round trip
 * through the same code. The certificate helper builds self-signed certificates for the
 * certificate-based encrypt calls.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static quatetix.saas.mobileshield.sdk.business.define.BusinessModel.*;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import quatetix.saas.mobileshield.sdk.SdkException;

/** CryptoUtils' decrypt calls through the BusinessModel local helpers they back. */
public class CryptoUtilsTest {

    private static final Provider BC = new BouncyCastleProvider();
    /**
     * CALLS_REAL_METHODS runs the real method bodies; Mockito skips the constructor, so fields it
     * would set keep their defaults.
     */
    private final BusinessModel model = mock(BusinessModel.class, CALLS_REAL_METHODS);
    /**
     * Exactly 16 bytes, one AES or SM4 block, so the no-padding modes accept it and CBC output
     * stays 16 bytes.
     */
    private final byte[] data = "sixteen byte msg".getBytes();

    @Test
    public void sm3KnownAnswer() {
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                Hex.toHexString(model.SM3Data("abc".getBytes())));
    }

    @Test
    public void sm4EcbKnownAnswerAndCbcAgainstBouncyCastle() throws Exception {
        // The key is also the plaintext: one 16-byte block, so ECB needs no padding and returns
        // one block.
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        byte[] ecb = model.SM4SymEnDecrypt(EncryptMode, ECBModel, key, key, null);
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(ecb));
        assertArrayEquals(key, model.SM4SymEnDecrypt(DecryptMode, ECBModel, ecb, key, null));
        byte[] iv = Arrays.copyOf(data, 16);
        // For CBC, BouncyCastle with no padding gives the expected result for the same key, IV and
        // block.
        Cipher bc = Cipher.getInstance("SM4/CBC/NoPadding", BC);
        bc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
        byte[] cbc = bc.doFinal(key);
        assertArrayEquals(cbc, model.SM4SymEnDecrypt(EncryptMode, CBCModel, key, key, iv));
        assertArrayEquals(key, model.SM4SymEnDecrypt(DecryptMode, CBCModel, cbc, key, iv));
    }

    @Test
    public void aesEcbPkcs5AndCbcNoPadding() throws Exception {
        // The 16 data bytes plus 16 zero bytes make a 32-byte key, so AES-256 is used.
        byte[] key = Arrays.copyOf(data, 32);
        Cipher jdk = Cipher.getInstance("AES/ECB/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // PKCS5 adds a full pad block to a 16-byte input, so ecb is 32 bytes.
        byte[] ecb = jdk.doFinal(data);
        assertArrayEquals(ecb, model.AESSymEnDecrypt(EncryptMode, ECBModel, data, key, AESPKCS5Padding, null));
        assertArrayEquals(data, model.AESSymEnDecrypt(DecryptMode, ECBModel, ecb, key, AESPKCS5Padding, null));
        // data doubles as the IV; with no padding the 16-byte input gives 16 bytes of ciphertext.
        byte[] cbc = model.AESSymEnDecrypt(EncryptMode, CBCModel, data, key, AESNoPadding, data);
        assertEquals(16, cbc.length);
        assertArrayEquals(data, model.AESSymEnDecrypt(DecryptMode, CBCModel, cbc, key, AESNoPadding, data));
    }

    @Test
    public void rsaPkcs1ToKeyOaepToCertificateAndKeyBlob() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        // The X.509-encoded public key encrypts and the PKCS#8-encoded private key decrypts.
        byte[] c = model.RSAASymEnDecrypt(EncryptMode, data, kp.getPublic().getEncoded(), RSAPKCS1Padding);
        assertArrayEquals(data, model.RSAASymEnDecrypt(DecryptMode, c, kp.getPrivate().getEncoded(), RSAPKCS1Padding));
        // CryptoUtils.rsaDecrypt, not the model, decrypts, so the two must agree on OAEP settings
        // for this to pass.
        c = model.RSACertEncrypt(data, certificate(kp, "SHA256WITHRSA"), RSAOAEPPadding);
        assertArrayEquals(data, CryptoUtils.rsaDecrypt(c, kp.getPrivate().getEncoded(), RSAOAEPPadding));
        // the key blob: bit count (little-endian), then modulus and exponent right-aligned in 256 bytes each
        RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
        // For 1024 bits: 4 bytes of bit count, then two 256-byte fields, 4 + 256 + 256 = 516.
        byte[] blob = new byte[516];
        // 1024 is 0x0400, little-endian bytes 00 04, so only blob[1] is set.
        blob[1] = 4;
        // The modulus field spans 4 to 260, so 128 right-aligned bytes start at 260 - 128 = 132;
        // the exponent field ends at 516, giving 516 - 128 = 388.
        System.arraycopy(BigIntegers.asUnsignedByteArray(128, pub.getModulus()), 0, blob, 132, 128);
        System.arraycopy(BigIntegers.asUnsignedByteArray(128, pub.getPublicExponent()), 0, blob, 388, 128);
        assertEquals(pub, model.parseEncodedKeyToRSAPublicKey(blob));
    }

    @Test
    public void sm2FromBouncyCastleToKeyAndToCertificate() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
        g.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair kp = g.generateKeyPair();
        // The private scalar as exactly 32 unsigned bytes, left-padded with zeros.
        byte[] d = BigIntegers.asUnsignedByteArray(32, ((BCECPrivateKey) kp.getPrivate()).getD());
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter(kp.getPublic()), new SecureRandom()));
        byte[] c = engine.processBlock(data, 0, data.length);
        // The 0x04 byte before C1 is dropped before BouncyCastle's ciphertext goes to the model.
        assertArrayEquals(data, model.SM2ASymEnDecrypt(DecryptMode, Arrays.copyOfRange(c, 1, c.length), d));
        // The public key as X||Y, 64 bytes, without the 0x04 prefix.
        byte[] xy = Arrays.copyOfRange(((BCECPublicKey) kp.getPublic()).getQ().getEncoded(false), 1, 65);
        assertArrayEquals(data, model.SM2ASymEnDecrypt(DecryptMode, model.SM2ASymEnDecrypt(EncryptMode, data, xy), d));
        assertArrayEquals(data, CryptoUtils.sm2Decrypt(model.SM2CertEncrypt(data, certificate(kp, "SM3WITHSM2")), d));
    }

    @Test
    public void digestInfoEncoding() throws Exception {
        // The result parses as DER DigestInfo holding the SHA-256 OID and the digest of data.
        DigestInfo di = DigestInfo.getInstance(model.hashDataAndEncodeHashAlg(data, "SHA-256"));
        assertEquals(NISTObjectIdentifiers.id_sha256, di.getAlgorithmId().getAlgorithm());
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), di.getDigest());
    }

    @Test(expected = IOException.class)
    public void digestInfoRefusesSm3() throws Exception {
        model.encodeDigestValue(model.SM3Data(data), "SM3");
    }

    @Test(expected = SdkException.class)
    public void badKeyLength() throws Exception {
        // 97 = 64 + 32 + 1 is the size of a one-byte message's C1, C3 and C2 without the prefix
        // byte, while the key is one byte short of the 32 used above.
        CryptoUtils.sm2Decrypt(new byte[97], new byte[31]);
    }

    @Test
    public void unknownModeGivesNull() throws Exception {
        // Passing 0x32 as the block mode yields null rather than an exception.
        assertNull(model.AESSymEnDecrypt(DecryptMode, 0x32, data, data, AESNoPadding, null));
    }

    private static byte[] certificate(KeyPair kp, String alg) throws Exception {
        X500Name name = new X500Name("CN=Test");
        // Issuer and subject are both CN=Test, serial 1, valid for one day, and the pair's own
        // private key signs through BouncyCastle.
        return new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                name, kp.getPublic()).build(new JcaContentSignerBuilder(alg).setProvider(BC).build(kp.getPrivate())).getEncoded();
    }
}
