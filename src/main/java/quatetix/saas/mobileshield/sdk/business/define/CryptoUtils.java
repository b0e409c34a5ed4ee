/*
 * Provides static helpers for symmetric, public-key and digest cryptography. The symmetric helpers
 * are SM4 in ECB and CBC with no padding, and AES in ECB and CBC with PKCS5 or no padding. The
 * public-key helpers are SM2 and RSA encryption from raw keys, X.509 keys or certificates, plus
 * SM2 and RSA decryption. It also computes SM3 and JCA digests and encodes DigestInfo. The class
 * has no fields, and each call builds its own cipher, digest or key factory, so nothing is shared
 * between calls. Most methods check null, empty and length rules up front and turn library
 * failures into SdkException. The certificate paths parse the certificate and then reuse the
 * key-based encryptors, for example rsaEncryptWithCertificate to rsaEncrypt to parseX509PublicKey.
 * The encrypt helpers are package-private and the decrypt helpers are public.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import smcrypto.sdk.core.engine.Sm2Cipher;
import smcrypto.sdk.core.engine.Sm3Digest;
import smcrypto.sdk.core.engine.Sm4Cipher;
import smcrypto.sdk.core.engine.Sm4Context;
import smcrypto.sdk.core.pki.Sm2Certificate;
import smcrypto.sdk.core.pki.Sm2PublicKey;
import smcrypto.sdk.core.util.SignAlgorithms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.DigestInfo;

import quatetix.saas.mobileshield.sdk.SdkException;

public class CryptoUtils {

    
    /*SM3 摘要生成
     * param:需要生成摘要计算的内容
     * 返回：生成的摘要值
     */
    static byte[] sm3Digest(byte[] plainText) {
        // SM3 output is always 32 bytes, so the buffer is sized up front and doFinal writes the
        // whole digest at offset 0. An empty input still yields a full 32-byte digest, while a
        // null input fails at plainText.length.
        byte[] digest = new byte[32];

        Sm3Digest sm3Digest = new Sm3Digest();
        sm3Digest.update(plainText, 0, plainText.length);
        sm3Digest.doFinal(digest, 0);

        return digest;
    }


    /**
     * Builds the DER DigestInfo (algorithm identifier with NULL parameters, then the hash) that
     * PKCS#1 v1.5 signatures wrap around a hash. The hash is wrapped as given, with no check that
     * its length fits the named algorithm.
     */
    static byte[] encodeDigestInfo(byte[] hash, String HashAlgorithm) throws IOException  {

        // SM3 is refused before the OID lookup, and the comparison ignores case, so "sm3" is
        // refused as well.
        if (HashAlgorithm.equalsIgnoreCase("SM3")){
            throw new IOException("hash alg SM3 doesn't need encoded Digest info .");
        }

        // The OID comes from SignAlgorithms.getDigestOid for the given name, and DERNull fills the
        // explicit NULL parameter field.
        org.bouncycastle.asn1.x509.AlgorithmIdentifier algorithm = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(SignAlgorithms.getDigestOid(HashAlgorithm), DERNull.INSTANCE);
        DigestInfo di = new DigestInfo(algorithm, hash);

        return di.getEncoded();
    }

    /**
     * Encrypts whole 16-byte blocks with SM4 in ECB mode and no padding, so any padding has to be
     * added by the caller beforehand.
     */
    static byte[] sm4EcbEncrypt(byte[] data4Encrypt, byte[] key16) throws Exception {

        if (null == data4Encrypt || null == key16 || data4Encrypt.length == 0 || key16.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }

        // Nothing pads the data here, so a 20-byte input is rejected while 32 bytes is accepted.
        if ((data4Encrypt.length % 16) != 0) {
            throw new SdkException("length of data4Encrypt is " + data4Encrypt.length +
                    ".  data4Encrypt must on a multiple of 16 ");
        }

        if (key16.length != 16) {
            throw new SdkException("length of key is incorrect: length = " + key16.length);
        }

        Sm4Context keyParameter = new Sm4Context();
        // Encrypt methods pair mode 1 with setEncryptKey, and decrypt methods pair mode 0 with
        // setDecryptKey, so a mode and its key-schedule call must change together.
        keyParameter.isPadding = false;
        keyParameter.mode = 1;
        Sm4Cipher sm4Cipher = new Sm4Cipher();
        sm4Cipher.setEncryptKey(keyParameter, key16);
        return sm4Cipher.ecbCrypt(keyParameter, data4Encrypt);
    }


    /**
     * AES-ECB encryption through the JCA. A 16- or 32-byte key selects AES-128 or AES-256, and
     * paddingModel must be one of the two BusinessModel AES constants; any other value is
     * rejected.
     */
    static byte[] aesEcbEncrypt(byte[] data4Encrypt, byte[] key, int paddingModel) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException,
            SdkException {

        if (null == data4Encrypt || null == key || data4Encrypt.length == 0 || key.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }

        if ((key.length != 16) && (key.length != 32)) {
            throw new SdkException("length of key is incorrect: length = " + key.length);
        }

        // With PKCS5 padding any length works and the output grows to the next multiple of 16, so
        // 20 bytes become 32 and 32 bytes become 48.
        if (paddingModel == BusinessModel.AESPKCS5Padding) {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(data4Encrypt);
        } else if (paddingModel == BusinessModel.AESNoPadding) {
            // Without padding, block alignment is checked here so the caller gets an SdkException
            // rather than the JCA's IllegalBlockSizeException.
            if ((data4Encrypt.length % 16) != 0) {
                throw new SdkException("length of data4Encrypt is " + data4Encrypt.length +
                        ".  data4Encrypt must on a multiple of 16 without Padding ");
            }
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(data4Encrypt);
        } else {
            throw new SdkException("unSupported paddingModel");
        }
    }

    /**
     * Applies the same checks as sm4EcbEncrypt, plus an IV that must be exactly 16 bytes.
     */
    static byte[] sm4CbcEncrypt(byte[] data4Encrypt, byte[] key, byte[] iv) throws Exception {

        if (null == data4Encrypt || null == key || data4Encrypt.length == 0 || key.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }

        if ((data4Encrypt.length % 16) != 0) {
            throw new SdkException("length of data4Encrypt is " + data4Encrypt.length +
                    ".  data4Encrypt must on a multiple of 16 ");
        }

        if (key.length != 16) {
            throw new SdkException("length of key is incorrect: length = " + key.length);
        }

        if (iv.length != 16) {
            throw new SdkException("length of iv is incorrect: length = " + iv.length);
        }
        // Works on a copy, so any update cbcCrypt makes to the IV array stays out of the caller's
        // array.
        byte[] ivParameter = iv.clone();

        Sm4Context keyParameter = new Sm4Context();
        Sm4Cipher sm4Cipher = new Sm4Cipher();
        keyParameter.isPadding = false;
        keyParameter.mode = 1;
        sm4Cipher.setEncryptKey(keyParameter, key);
        return sm4Cipher.cbcCrypt(keyParameter, ivParameter, data4Encrypt);
    }

    /**
     * Applies the same key and padding rules as aesEcbEncrypt, plus a 16-byte IV passed through
     * IvParameterSpec. A 24-byte key is refused here even though AES itself allows it.
     */
    static byte[] aesCbcEncrypt(byte[] data4Encrypt, byte[] key, byte[] iv, int paddingModel) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException,
            SdkException {

        if (null == data4Encrypt || null == key || data4Encrypt.length == 0 || key.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }

        if ((key.length != 16) && (key.length != 32)) {
            throw new SdkException("length of key is incorrect: length = " + key.length);
        }

        if (iv.length != 16) {
            throw new SdkException("length of iv is incorrect: length = " + iv.length);
        }

        if (paddingModel == BusinessModel.AESPKCS5Padding) {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            return cipher.doFinal(data4Encrypt);
        } else if (paddingModel == BusinessModel.AESNoPadding) {
            if ((data4Encrypt.length % 16) != 0) {
                throw new SdkException("length of data4Encrypt is " + data4Encrypt.length +
                        ".  data4Encrypt must on a multiple of 16 without Padding ");
            }
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            return cipher.doFinal(data4Encrypt);
        } else {
            throw new SdkException("unSupported paddingModel");
        }
    }


    /**
     * Rebuilds an RSA public key from a fixed 516-byte layout. Byte 1 gives the field width in
     * 32-byte units, and the modulus and exponent are stored right-aligned in two areas.
     */
    static RSAPublicKey buildRsaPublicKey(byte[] publicKey) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException  {

        if (publicKey.length != 516) {
            throw new IOException("length err");
        }

        // For example, publicKey[1] = 4 gives subLen 128 (a 1024-bit modulus) and 8 gives 256.
        // Only values 1 to 8 keep both copies inside the array. The exponent is read at the same
        // width, so its leading zero bytes come along.
        int subLen = publicKey[1] << 5;

        byte[] nBytes = new byte[subLen];
        byte[] eBytes = new byte[subLen];

        // 模数与指数分别右对齐存放在 4-260 与 260-516 两个区域中
        System.arraycopy(publicKey, 260 - subLen, nBytes, 0, subLen);
        // With subLen 128, the modulus is read from bytes 132 to 259 and the exponent from bytes
        // 388 to 515.
        System.arraycopy(publicKey, 516 - subLen, eBytes, 0, subLen);
        // Signum 1 keeps both values non-negative even when their first byte has the top bit set.
        BigInteger bigIntegerN = new BigInteger(1, nBytes);
        BigInteger bigIntegerE = new BigInteger(1, eBytes);

        RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(bigIntegerN, bigIntegerE);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return (RSAPublicKey)keyFactory.generatePublic(rsaPublicKeySpec);
    }

    /**
     * hashAlgorithm is a JCA name such as "SHA-256", which gives 32 bytes; an unknown name raises
     * NoSuchAlgorithmException.
     */
    static byte[] digest(byte[] plaintext, String hashAlgorithm) throws NoSuchAlgorithmException  {

        MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
        digest.update(plaintext);
        return digest.digest();
    }



    // sm4 ECB解密
    public static byte[] sm4EcbDecrypt(byte[] data4Decrypt, byte[] key16) throws Exception {

        // Inverse of sm4EcbEncrypt with the same length rules. The plaintext comes back at the
        // same length, so any padding the sender added is left for the caller to strip.
        if (null == data4Decrypt || null == key16 || data4Decrypt.length == 0 || key16.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }

        if ((data4Decrypt.length % 16) != 0) {
            throw new SdkException("length of data4Decrypt is " + data4Decrypt.length +
                    ".  data4Decrypt must on a multiple of 16 ");
        }

        if (key16.length != 16) {
            throw new SdkException("length of key is incorrect: length = " + key16.length);
        }

        Sm4Context keyParameter = new Sm4Context();
        keyParameter.isPadding = false;
        // This is the decrypt pairing, mode 0 with setDecryptKey; the encrypt methods use mode 1
        // with setEncryptKey.
        keyParameter.mode = 0;
        Sm4Cipher sm4Cipher = new Sm4Cipher();
        sm4Cipher.setDecryptKey(keyParameter, key16);
        return sm4Cipher.ecbCrypt(keyParameter, data4Decrypt);
    }

    // aes ECB解密
    public static byte[] aesEcbDecrypt(byte[] data4Decrypt, byte[] key, int paddingModel) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException,
            SdkException {

        // AES-ECB decryption. The ciphertext is whole blocks in both padding modes, so the
        // multiple-of-16 check runs before the mode is chosen.
        if (null == data4Decrypt || null == key || data4Decrypt.length == 0 || key.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }

        if ((key.length != 16) && (key.length != 32)) {
            throw new SdkException("length of key is incorrect: length = " + key.length);
        }

        if (data4Decrypt.length % 16 != 0) {
            throw new SdkException("length of data4Decrypt is " + data4Decrypt.length +
                    ".  data4Decrypt must on a multiple of 16 ");
        }

        if (paddingModel == BusinessModel.AESPKCS5Padding) {

            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            try {
                return cipher.doFinal(data4Decrypt);
            } catch (BadPaddingException e) {
                throw new SdkException("Invalid format of padding");
            }
        } else if (paddingModel == BusinessModel.AESNoPadding) {
            if ((data4Decrypt.length % 16) != 0) {
                throw new SdkException("length of data4Decrypt is " + data4Decrypt.length +
                        ".  data4Decrypt must on a multiple of 16 without Padding ");
            }

            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // NoPadding returns every decrypted byte, including any padding the encrypting side
            // added.
            return cipher.doFinal(data4Decrypt);
        } else {
            throw new SdkException("unSupported paddingModel");
        }
    }

    // sm4 CBC解密
    public static byte[] sm4CbcDecrypt(byte[] data4Decrypt, byte[] key, byte[] iv) throws Exception {

        // Inverse of sm4CbcEncrypt, with the same key, IV and block checks. The IV must be the one
        // used to encrypt.
        if (null == data4Decrypt || null == key || data4Decrypt.length == 0 || key.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }

        if ((data4Decrypt.length % 16) != 0) {
            throw new SdkException("length of data4Decrypt is " + data4Decrypt.length +
                    ".  data4Decrypt must on a multiple of 16 ");
        }

        if (key.length != 16) {
            throw new SdkException("length of key is incorrect: length = " + key.length);
        }

        if (iv.length != 16) {
            throw new SdkException("length of iv is incorrect: length = " + iv.length);
        }

        // The clone keeps the caller's IV unchanged by any update cbcCrypt makes.
        byte[] ivParameter = iv.clone();

        Sm4Context keyParameter = new Sm4Context();
        Sm4Cipher sm4Cipher = new Sm4Cipher();
        keyParameter.isPadding = false;
        keyParameter.mode = 0;
        sm4Cipher.setDecryptKey(keyParameter, key);

        // 执行sm4 CBC 解密
        return sm4Cipher.cbcCrypt(keyParameter, ivParameter, data4Decrypt);
    }

    //aes cbc 解密
    public static byte[] aesCbcDecrypt(byte[] data4Decrypt, byte[] key, byte[] iv, int paddingModel) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException,
            SdkException {

        // Applies the same checks as aesEcbDecrypt plus a 16-byte IV. In CBC a wrong IV corrupts
        // only the first decrypted block.
        if (null == data4Decrypt || null == key || data4Decrypt.length == 0 || key.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }

        if ((key.length != 16) && (key.length != 32)) {
            throw new SdkException("length of key is incorrect: length = " + key.length);
        }

        if (iv.length != 16) {
            throw new SdkException("length of iv is incorrect: length = " + iv.length);
        }

        if ((data4Decrypt.length % 16) != 0) {
            throw new SdkException("length of data4Decrypt is " + data4Decrypt.length +
                    ".  data4Decrypt must on a multiple of 16 ");
        }

        if (paddingModel == BusinessModel.AESPKCS5Padding) {

            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            try {
                return cipher.doFinal(data4Decrypt);
            } catch (BadPaddingException e) {
                // Padding failures are reported as SdkException, as in aesEcbDecrypt.
                throw new SdkException("Invalid format of padding");
            }

        } else if (paddingModel == BusinessModel.AESNoPadding) {
            if ((data4Decrypt.length % 16) != 0) {
                throw new SdkException("length of data4Decrypt is " + data4Decrypt.length +
                        ".  data4Decrypt must on a multiple of 16 without Padding ");
            }

            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            return cipher.doFinal(data4Decrypt);
        } else {
            throw new SdkException("unSupported paddingModel");
        }
    }

    /**
     * Expects an X.509 SubjectPublicKeyInfo DER encoding and maps each failure to its own
     * SdkException message. A null array makes the key spec throw NullPointerException, which is
     * caught and reported as a null or empty key.
     */
    private static RSAPublicKey parseX509PublicKey(byte[] x509Publickey) throws SdkException {
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(x509Publickey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new SdkException("No Such Algorithm.");
        } catch (InvalidKeySpecException e) {
            throw new SdkException("PublicKey Invalid.");
        } catch (NullPointerException e) {
            throw new SdkException("PublicKey Is Null Or Empty.");
        }
    }

    // SM2加密
    static byte[] sm2Encrypt(byte[] data4Encrypt, byte[] publicKey) throws SdkException {

        // SM2 encryption with a raw public key: empty data is refused, and the key must be 64 or
        // 65 bytes long.
        if (null == data4Encrypt || null == publicKey || data4Encrypt.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }

        if (publicKey.length != 65 && publicKey.length != 64) {
            throw new SdkException("length of publicKey is incorrect: length = " + publicKey.length);
        }

        // 65-byte keys go through fromPrefixedBytes and 64-byte keys through fromRawBytes. Because
        // the length check above leaves exactly one branch to run, publicKey65 is set before the
        // encrypt call.
        Sm2PublicKey publicKey65 = null;
        if (publicKey.length == 65) {
            publicKey65 = Sm2PublicKey.fromPrefixedBytes(publicKey);
        }

        if (publicKey.length == 64) {
            publicKey65 = Sm2PublicKey.fromRawBytes(publicKey);
        }

        return Sm2Cipher.encrypt(publicKey65.getPoint(), data4Encrypt);
    }

    /**
     * RSA encryption with an X.509-encoded public key. Only 1024- and 2048-bit moduli pass, and
     * each padding mode has its own input-size limit, checked before the cipher runs.
     */
    static byte[] rsaEncrypt(byte[] data4Encrypt, byte[] publicKey, int paddingModel) throws InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException,
            SdkException {

        if (null == data4Encrypt || null == publicKey || data4Encrypt.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }

        if ((paddingModel != BusinessModel.RSANoPadding) && (paddingModel != BusinessModel.RSAPKCS1Padding) && (paddingModel != BusinessModel.RSAOAEPPadding)) {
            throw new SdkException("unSupported paddingModel");
        }

        // X509编码格式
        RSAPublicKey rsaPublicKey = parseX509PublicKey(publicKey);

        int modBits = rsaPublicKey.getModulus().bitLength();
        if ((modBits != 1024) && (modBits != 2048)) {
            throw new SdkException("bitLength of publicKey  is incorrect. bitLength = " + modBits
                    + ". this method only support 1024 and 2048");
        }

        // blockSize is the modulus size in bytes: 128 for 1024 bits and 256 for 2048.
        int blockSize = modBits / 8;

        Cipher rsaCipher = null;
        switch (paddingModel) {
            case BusinessModel.RSANoPadding:
                rsaCipher = Cipher.getInstance("RSA/ECB/NoPadding");
                // NoPadding encrypts one raw block, so the input must be exactly blockSize bytes,
                // for example 128 for a 1024-bit key.
                if (data4Encrypt.length != blockSize) {
                    throw new SdkException("length of data4Encrypt is " + data4Encrypt.length +
                            ".  data4Encrypt must be " + blockSize +
                            " with NoPadding model ");
                }
                break;
            case BusinessModel.RSAPKCS1Padding:
                rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                // PKCS#1 v1.5 padding takes 11 bytes, which leaves at most 117 bytes of data for
                // 1024 bits and 245 for 2048.
                if (data4Encrypt.length > blockSize - 11) {
                    throw new SdkException("length of data4Encrypt is " + data4Encrypt.length +
                            ".  data4Encrypt must not be longer than " + (blockSize - 11) +
                            " with PKCS1Padding model ");
                }
                break;
            case BusinessModel.RSAOAEPPadding:
                // blockSize - 42 matches OAEP with a 20-byte hash (2 * 20 + 2), giving at most 86
                // bytes for 1024 bits and 214 for 2048.
                if (data4Encrypt.length > blockSize - 42) {
                    throw new SdkException("length of data4Encrypt is " + data4Encrypt.length +
                            ".  data4Encrypt must not be longer than " + (blockSize - 42) +
                            " with OAEPPadding model ");
                }
                rsaCipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
                break;
        }
        // update followed by doFinal processes the whole input as one RSA block. The earlier
        // paddingModel check guarantees the switch picked a cipher.
        rsaCipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
        rsaCipher.update(data4Encrypt);
        return rsaCipher.doFinal();
    }

    /**
     * Counterpart of parseX509PublicKey for PKCS#8 private-key encodings, with the same error
     * mapping.
     */
    private static RSAPrivateKey parsePkcs8PrivateKey(byte[] pkcs8PrivateKey) throws SdkException {

        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pkcs8PrivateKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new SdkException("No Such Algorithm.");
        } catch (InvalidKeySpecException e) {
            throw new SdkException("PrivateKey Invalid.");
        } catch (NullPointerException e) {
            throw new SdkException("PrivateKey Is Null Or Empty.");
        }
    }

    // SM2解密
    public static byte[] sm2Decrypt(byte[] data4Decrypt, byte[] privateKey) throws SdkException {

        // SM2 decryption with a 32-byte private key. Unlike sm2Encrypt, it checks the ciphertext
        // only for a minimum length and leaves its format to Sm2Cipher.decrypt.
        if (null == privateKey || null == data4Decrypt) {
            throw new SdkException("parameterIsEmptyOrNull");
        }

        if (privateKey.length != 32) {
            throw new SdkException("length of privateKey is incorrect: length = " + privateKey.length);
        }

        // A 96-byte input is rejected and a 97-byte input is accepted.
        if (data4Decrypt.length < 96 + 1) {
            throw new SdkException("length of data4Decrypt is " + data4Decrypt.length +
                    ".  data4Decrypt must be longer than " + 96);
        }

        return Sm2Cipher.decrypt(privateKey, data4Decrypt);
    }

    /**
     * RSA decryption with a PKCS#8 private key. The ciphertext must be exactly one modulus-sized
     * block, and paddingModel must match the one used to encrypt.
     */
    public static byte[] rsaDecrypt(byte[] data4Decrypt, byte[] privateKey, int paddingModel) throws InvalidKeyException,
            NoSuchAlgorithmException,
            IllegalBlockSizeException, NoSuchPaddingException,
            SdkException {

        if (null == privateKey || null == data4Decrypt) {
            throw new SdkException("parameterIsEmptyOrNull");
        }

        if ((paddingModel != BusinessModel.RSANoPadding) && (paddingModel != BusinessModel.RSAPKCS1Padding) && (paddingModel != BusinessModel.RSAOAEPPadding)) {
            throw new SdkException("unSupported paddingModel");
        }

        // PKCS8编码格式
        RSAPrivateKey rsaPrivateKey = parsePkcs8PrivateKey(privateKey);

        // Integer division of the modulus bit length gives 128 for a 1024-bit key and 256 for a
        // 2048-bit key; any other result is refused.
        int blockSize = rsaPrivateKey.getModulus().bitLength() / 8;
        if ((blockSize != 128) && (blockSize != 256)) {
            throw new SdkException("unSupported privateKey 's bitLength:"
                    + rsaPrivateKey.getModulus().bitLength());
        }

        // RSA ciphertext is one full block whatever the padding, so it must be exactly 128 or 256
        // bytes.
        if (data4Decrypt.length != blockSize) {
            throw new SdkException("length of data4Decrypt is unSupported. length should be " + blockSize + ". length = " + data4Decrypt.length);
        }

        Cipher rsaCipher = null;
        switch (paddingModel) {
            case BusinessModel.RSANoPadding:
                rsaCipher = Cipher.getInstance("RSA/ECB/NoPadding");
                break;
            case BusinessModel.RSAPKCS1Padding:
                rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                break;
            case BusinessModel.RSAOAEPPadding:
                rsaCipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
                break;
        }

        rsaCipher.init(Cipher.DECRYPT_MODE, rsaPrivateKey);
        rsaCipher.update(data4Decrypt);
        try {
            return rsaCipher.doFinal();
        } catch (BadPaddingException e) {
            // Padding failures, including a padding mode that differs from the encrypting side,
            // become SdkException.
            throw new SdkException("decrypt padding is different with encrypt Or bad padding");
        }
    }

    @SneakyThrows
    static byte[] sm2EncryptWithCertificate(byte[] data4Encrypt, byte[] certificate) {

        if (null == data4Encrypt || null == certificate || data4Encrypt.length == 0 || certificate.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }

        Sm2Certificate cert = null;
        try {
            cert = Sm2Certificate.parse(certificate);
        } catch (IOException e) {
            throw new SdkException("the format of cert is incorrect,please check the format");
        }

        Sm2PublicKey sm2PublicKey = null;
        try {
            // The certificate's key goes through its encoded form to become an Sm2PublicKey, and a
            // failed conversion is reported as a key transform error.
            sm2PublicKey = Sm2PublicKey.fromEncoded(cert.getPublicKey().getEncoded());
        } catch (IOException e1) {
            throw new SdkException("key transform error");
        }
        return Sm2Cipher.encrypt(sm2PublicKey.getPoint(), data4Encrypt);
    }

    /**
     * Parses an X.509 certificate with the JCA and hands the encoding of its public key to
     * rsaEncrypt, which then applies all key-size and data-length checks.
     */
    static byte[] rsaEncryptWithCertificate(byte[] data4Encrypt, byte[] certificate, int paddingModel) throws InvalidKeyException,
            NoSuchAlgorithmException,
            CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, SdkException {

        if (null == data4Encrypt || null == certificate || data4Encrypt.length == 0 || certificate.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }

        // The empty branches only accept the three RSA padding constants, so an unsupported mode
        // is refused before the certificate is parsed; rsaEncrypt checks the mode again.
        if (paddingModel == BusinessModel.RSANoPadding) {

        } else if (paddingModel == BusinessModel.RSAPKCS1Padding) {

        } else if (paddingModel == BusinessModel.RSAOAEPPadding) {

        } else {
            throw new SdkException("unSupported paddingModel");
        }

        CertificateFactory cf = CertificateFactory.getInstance("X509");
        InputStream certIn = new ByteArrayInputStream(certificate);
        Certificate cert = null;

        try {
            // Parse errors become SdkException. A certificate whose key is not RSA gets past this
            // point and fails later in parseX509PublicKey as an invalid key.
            cert = cf.generateCertificate(certIn);
        } catch (CertificateException e) {
            throw new SdkException("certificate could not be parsed");
        }

        return rsaEncrypt(data4Encrypt, cert.getPublicKey().getEncoded(), paddingModel);
    }
}
