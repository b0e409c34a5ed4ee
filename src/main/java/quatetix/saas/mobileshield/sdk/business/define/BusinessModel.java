package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.utils.StorageUtils;

/**
 * 对用户操作做一些抽象
 * 提供各种操作的口径
 * 可以区分 RSA 或 SM2
 */
public abstract class BusinessModel {

  /**
   * RSA公钥加密填充模式
   */
  public static final int RSANoPadding = 0x10;
  /**
   * RSA padding codes are passed unchanged as paddingType to RSAASymEnDecrypt and RSACertEncrypt.
   * Each constant group has its own high nibble (0x1_ RSA padding, 0x2_ AES padding, 0x3_ cipher
   * mode, 0x4_ key type), so codes from different groups never share a value.
   */
  public static final int RSAPKCS1Padding = 0x11;
  public static final int RSAOAEPPadding = 0x12;
  /**
   * 算法模式、填充模式
   */
  public static final int ECBModel = 0x30;
  /**
   * The cipherModel values are used by the AES and SM4 helpers. Any other value makes those
   * helpers return null instead of throwing.
   */
  public static final int CBCModel = 0x31;
  /**
   * The AES padding codes are forwarded as paddingType to the CryptoUtils AES calls. The SM4
   * helper takes no padding code.
   */
  public static final int AESNoPadding = 0x20;
  public static final int AESPKCS5Padding = 0x21;
  /**
   * 对称密钥信息
   */
  public static final int AES_SYM_KEY_TYPE = 0x40;
  public static final int SM4_SYM_KEY_TYPE = 0x41;

  /**
   * 加解密模式
   */
  public static final int EncryptMode = 0x00;
  /**
   * These are the only two mode values the local helpers accept. Any other mode falls through to a
   * null return, so callers must check the result for null.
   */
  public static final int DecryptMode = 0x01;
  /**
   * 获取当前版本
   */
  public String getVersion() {
    // The version text is a fixed literal that ends with a space. An exact string comparison has
    // to include that trailing space.
    return "SM2&RSA SEGMENT : 1.0.03 ";
  }

  /**
   * CSR 生成
   * @param keyType SM2或者RSA密钥类型
   * @param listener 返回生成结果
   */
  public abstract void generateCSR(int keyType,
                                   @NonNull String certCn,
                                   @NonNull String certO,
                                   @NonNull String certOU,
                                   @NonNull String certC,
                                   @NonNull BaseListener listener);
  /**
   * 生成密钥
   *
   * @param keyType  SM2或者RSA密钥类型
   * @param certId 证书或密钥对ID
   * @param keyMaterial 密钥材料
   * @param token 口令
   * @param listener 返回生成结果
   */

  public abstract void generateKey(int keyType,
                                   @NonNull String certId, @NonNull String keyMaterial, @Nullable String token,
                                   @NonNull BaseListener listener);
  /**
   * 上传P10返回证书到服务端
   *
   * @param keyType   SM2或者RSA密钥类型
   * @param certId    证书或密钥对ID
   * @param listener  返回生成的证书链
   */
  public abstract void importP10(int keyType, @NonNull String certId, @NonNull String password,
                                 @NonNull BaseListener listener);
  /**
   * 修改PIN码,SM2-RSA
   * @param keyType    SM2或者RSA密钥类型
   * @param certId     证书或密钥对ID
   * @param oldPassword 旧密码
   * @param newPassword 新密码
   * @param listener 返回修改pin后信息
   */
  public abstract void changePin(int keyType, @NonNull String certId, @NonNull String oldPassword,
                                 @NonNull String newPassword, @NonNull BaseListener listener);
  /**
   * 检查pin码
   * @param keyType  SM2或者RSA密钥类型
   * @param certId   证书或密钥对ID
   * @param listener 返回检查结果
   */
  public abstract void checkPin(int keyType, @NonNull String certId, @NonNull String password,
                                @NonNull BaseListener listener);
  /**
   * 解密数据
   *
   * @param keyType       SM2或者RSA密钥类型
   * @param certId        证书或密钥对ID
   * @param password      私钥密码
   * @param encryptedData 待解密的数据
   * @param listener      返回解密后的数据信息
   */
  public abstract void decData(int keyType, @NonNull String certId,
                               @NonNull String password, @NonNull byte[] encryptedData,
                               @NonNull BaseListener listener);

  /**
   * 加密数据
   *
   * @param keyType       SM2或者RSA密钥类型
   * @param encCert       加密证书
   * @param plainData     待加密的数据
   * @param listener      返回加密后的数据信息
   */
  public abstract void encData(int keyType, @NonNull String encCert, byte[] plainData,
                               @NonNull BaseListener listener);
  /**
   * 本地验签数据
   *
   * @param keyType  SM2或者RSA密钥类型
   * @param certId   公钥证书
   * @param data     待验签的hash数据
   * @param signData (Base64)签名值
   * @param listener 返回验签数据成功与否
   */
  public abstract void localVerify(int keyType,
                             @NonNull String certId, @NonNull
      byte[] data, @NonNull String signData, @NonNull BaseListener listener);
  /**
   * 服务端验签数据
   *
   * @param keyType 密钥对类型
   * @param certId   公钥证书
   * @param data     待验签的hash数据
   * @param signData (Base64)签名值
   * @param listener 返回验签数据成功与否
   */
  public abstract void serverVerify(int keyType,
                             @NonNull String certId, @NonNull
      byte[] data, @NonNull String signData, @NonNull BaseListener listener);
  /**
   * 服务端SM2- RSA 签名主体数据
   *  @param keyType 密钥对类型
   * @param certId    私钥别名
   * @param password  私钥密码
   * @param digest   hash后的数据
   * @param listener 返回签名数据
   */
  public abstract void sign(int keyType,
                            @NonNull String certId, @NonNull String password,
                            @NonNull byte[] digest,
                            @NonNull BaseListener listener);
  /**
   * 批量签名RSA, SM2使用
   *
   * @param keyType     密钥对 RSA或者SM2
   * @param certId       別名
   * @param password    密碼
   * @param digestList  hash原始數據
   * @param listener    监听器
   */
  public abstract void batchSign(int keyType, @NonNull String certId, @NonNull String password,
                                 List<String> digestList, @NonNull BatchSignListener listener);
  /**
   * 签名PKCS7数据
   *
   * @param keyType  密钥对类型
   * @param certId   私钥别名
   * @param password 私钥密码
   * @param data     原始数据
   * @param hashAlg  hash算法
   * @param signAlg  签名算法
   * @param listener 返回PKCS7签名数据
   */
  public abstract void signPKCS7(int keyType, @NonNull String certId, @NonNull String password,
                                 @NonNull byte[] data, @NonNull String hashAlg, @NonNull String signAlg,
                                 @NonNull BaseListener listener);
  /**
   * 更新证书信息/重新签发
   *
   * @param keyType   密钥对类型 SM2 or RSA
   * @param certId    公钥证书
   * @param password  私钥密码
   * @param listener  返回重新签发证书的base64格式
   */
  public abstract void updateCert(int keyType, @NonNull String certId, @NonNull String password,
                                  @NonNull BaseListener listener);
  /**
   * 证书本地验签
   *
   * @param plainData 待验签的数据
   * @param signData  待验签的数据的签名值
   * @param cert      签名证书
   * @param type      算法参数
   * @return boolean 返回正确与否
   */
  public abstract boolean certVerifySignature(byte[] plainData, byte[] signData, byte[] cert, int type)
      throws InvalidKeyException, NoSuchAlgorithmException, CertificateException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, SdkException;
  /**
   * 获取用户列表，本地sdk使用
   *
   * @param context apk上下文
   * @return List<String>返回对应别名
   */
  public List<String> getUserList(Context context) {
    // The alias list comes straight from StorageUtils.listSubDirs for this context. Nothing is
    // filtered or sorted here.
    return StorageUtils.listSubDirs(context);
  }
  /**
   * SM2加解密，本地sdk使用
   *
   * @param mode       加解密模式
   * @param data       加解密数据
   * @param privateKey 加解密密钥
   * @return byte[]返回SM2加解密数据
   */
  public byte[] SM2ASymEnDecrypt(int mode, byte[] data,
                                 @Size(max = 64, min = 32, multiple = 32) byte[] privateKey) throws
      SdkException {
    // The @Size rule on privateKey allows only 32 or 64 bytes (min 32, max 64, multiple 32). The
    // mode decides the direction.
    if (mode == EncryptMode) {
      return CryptoUtils.sm2Encrypt(data, privateKey);
    } else if (mode == DecryptMode) {
      return CryptoUtils.sm2Decrypt(data, privateKey);
    }
    // Null is returned only when mode is neither EncryptMode nor DecryptMode.
    return null;
  }

  /**
   * RSA加解密，本地sdk使用
   *
   * @param mode       加解密模式
   * @param data       加解密数据
   * @param privateKey 加解密密钥
   * @param paddingType 填充模式
   * @return byte[]返回RSA加解密数据
   */
  public byte[] RSAASymEnDecrypt(int mode, @Size(max = 256) byte[] data, byte[] privateKey,
                                 int paddingType)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException, SdkException {
    // The @Size rule caps data at 256 bytes, which is one block for a 2048-bit modulus (2048 / 8 =
    // 256). paddingType should be one of RSANoPadding, RSAPKCS1Padding or RSAOAEPPadding.
    if (mode == EncryptMode) {
      return CryptoUtils.rsaEncrypt(data, privateKey, paddingType);
    } else if (mode == DecryptMode) {
      return CryptoUtils.rsaDecrypt(data, privateKey, paddingType);
    }
    // Null is returned only for an unrecognised mode.
    return null;
  }

  /**
   * AES SYM加解密，本地sdk使用
   *
   * @param mode       加解密模式
   * @param cipherModel 算法模式
   * @param data       加解密数据
   * @param symKey     加解密密钥
   * @param paddingType  加解密填充模式
   * @param ivs       加解密iv
   * @return byte[]返回AES加解密数据
   */
  public byte[] AESSymEnDecrypt(int mode, int cipherModel, byte[] data,
                                @Size(max = 32, min = 16, multiple = 16) byte[] symKey,
                                int paddingType, byte[] ivs)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, SdkException {
    // The @Size rule allows symKey to be 16 or 32 bytes (multiple of 16 between 16 and 32), which
    // is an AES-128 or AES-256 key. ivs is passed only on the CBC branches and is never read for
    // ECB.
    if (mode == EncryptMode) {
      if (cipherModel == ECBModel) {
        return CryptoUtils.aesEcbEncrypt(data, symKey, paddingType);
      } else if (cipherModel == CBCModel) {
        return CryptoUtils.aesCbcEncrypt(data, symKey, ivs, paddingType);
      }
    }
    // A plain if is enough here because mode cannot equal both constants. An Encrypt call with an
    // unknown cipherModel skips this block as well.
    if (mode == DecryptMode) {
      if (cipherModel == ECBModel) {
        return CryptoUtils.aesEcbDecrypt(data, symKey, paddingType);
      } else if (cipherModel == CBCModel) {
        return CryptoUtils.aesCbcDecrypt(data, symKey, ivs, paddingType);
      }
    }
    // Null is returned when mode or cipherModel is unrecognised.
    return null;
  }
  /**
   * SM4 SYM加解密，本地sdk使用
   *
   * @param mode       加解密模式
   * @param cipherModel 算法模式
   * @param data       加解密数据
   * @param symKey     加解密密钥
   * @param ivs       加解密iv
   * @return byte[]返回SM4加解密数据
   */
  public byte[] SM4SymEnDecrypt(int mode, int cipherModel,
                                @Size(multiple = 16) byte[] data,
                                @Size(16) byte[] symKey, byte[] ivs) throws Exception {
    // symKey must be exactly 16 bytes. data must be a multiple of 16 bytes because no padding code
    // is accepted here. For example, a 20-byte message has to be padded to 32 bytes by the caller.
    // ivs is used only for CBC.
    if (mode == EncryptMode) {
      if (cipherModel == ECBModel) {
        return CryptoUtils.sm4EcbEncrypt(data, symKey);
      } else if (cipherModel == CBCModel) {
        return CryptoUtils.sm4CbcEncrypt(data, symKey, ivs);
      }
    }
    if (mode == DecryptMode) {
      if (cipherModel == ECBModel) {
        return CryptoUtils.sm4EcbDecrypt(data, symKey);
      } else if (cipherModel == CBCModel) {
        return CryptoUtils.sm4CbcDecrypt(data, symKey, ivs);
      }
    }
    // Null is returned when mode or cipherModel is unrecognised.
    return null;
  }
  /**
   * 证书加密数据
   *
   * @param plainData     明文数据区
   * @param encCertChain  加密证书
   * @param paddingType   填充模式
   * @return byte[] 加密后的数据
   */
  public byte[] RSACertEncrypt(@Size(max = 256) byte[] plainData, byte[] encCertChain, int paddingType)
      throws InvalidKeyException, NoSuchAlgorithmException, CertificateException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, SdkException {
    // plainData is limited to 256 bytes, the size of a 2048-bit RSA block. paddingType takes the
    // same RSA padding codes as RSAASymEnDecrypt.
    return CryptoUtils.rsaEncryptWithCertificate(plainData,encCertChain,paddingType);
  }

  /**
   * 证书加密数据
   *
   * @param plainData     明文数据区
   * @param encCertChain  加密证书
   * @return byte[] 加密后的数据
   */
  public byte[] SM2CertEncrypt(byte[] plainData, byte[] encCertChain) {
    // Unlike the RSA variant, this SM2 method takes no padding code and declares no checked
    // exceptions.
    return CryptoUtils.sm2EncryptWithCertificate(plainData,encCertChain);
  }
  /**
   * 给数据进行摘要
   * @param message
   * @param algorithm
   * @return byte[] digest数据
   * @throws NoSuchAlgorithmException
   */
  public byte[] digestMessage(byte[] message,String algorithm) throws NoSuchAlgorithmException {
    // algorithm is a digest name. An unknown name surfaces as NoSuchAlgorithmException.
    return CryptoUtils.digest(message, algorithm);
  }
  /**
   * 计算Hash值
   * @param message
   * @param algorithm
   * @return byte[] digest数据
   * @throws NoSuchAlgorithmException
   */
  public byte[] hashDataAndEncodeHashAlg(byte[] message,String algorithm) throws IOException, NoSuchAlgorithmException {
    // The same algorithm name is used for hashing and for encoding, so the identifier in the
    // encoded result always matches the hash that was computed.
    return encodeDigestValue(digestMessage(message, algorithm), algorithm);
  }
  /**
   * 将hash值与其算法一起编码
   * @param digestValue
   * @param hashAlgorithm
   * @return byte[] 编码后的数据
   * @throws IOException
   */
  public byte[] encodeDigestValue(byte[] digestValue,String hashAlgorithm) throws IOException {
    // Only the finished digest is passed in, so hashAlgorithm must name the algorithm that
    // produced digestValue. Nothing here checks that they match.
    return CryptoUtils.encodeDigestInfo(digestValue,hashAlgorithm);
  }
  /**
   * 将编码的公钥解析为RSAPublicKey
   * @param message
   * @return RSAPublicKey
   * @throws NoSuchAlgorithmException
   */
  public RSAPublicKey parseEncodedKeyToRSAPublicKey(byte[] message) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
    // message holds encoded public-key bytes. A malformed encoding surfaces as IOException or
    // InvalidKeySpecException.
    return CryptoUtils.buildRsaPublicKey(message);
  }
  /**
   * 输出文件流
   * @param data
   * @param path
   */
  public void saveFileStream(@NonNull byte[] data, @NonNull String path) throws Exception{
    // This writes data to path through StorageUtils. Any failure propagates as Exception.
    StorageUtils.writeBytesToFile(data, path);
  }
  /**
   * 对数据进行SM3摘要
   * @return byte[] SM3摘要
   */
  public byte[] SM3Data(byte[] message){
    // SM3 yields a 32-byte (256-bit) digest, which is the length the SM2 sign and verify methods
    // require for their hash argument.
    return CryptoUtils.sm3Digest(message);
  }
  /**
   * 验证PKCS7签名数据
   * @param data
   * @return boolean
   */
  public abstract boolean verifyPKCS7(@NonNull byte[] data,@NonNull byte[] p7Sign);
  /**
   * 批量签名PKCS7数据
   *
   * @param keyType  密钥对类型
   * @param certId   私钥别名
   * @param password 私钥密码
   * @param hashArray     Hash数组
   * @param listener 返回PKCS7签名数据数组
   */
  public abstract void batchSignP7(int keyType, @NonNull String certId, @NonNull String password,
                                   List<String> hashArray, @NonNull String digAlg, @NonNull String sigAlg,
                                   @NonNull BatchSignListener listener);

  /**
   * 查找证书是否存在
   * @param keyType
   * @param alias
   * @param listener
   */
  public abstract void keyExist(int keyType, @NonNull String alias, @NonNull BaseListener listener);
  /**
   * 注销证书
   * @param keyType
   * @param certId
   * @param listener
   */
  public abstract void logoutCert(int keyType, @NonNull String certId, @NonNull BaseListener listener);
  /**
   * 获取证书入库信息
   * @param keyType
   * @param certId
   * @param listener
   */
  public abstract void genCert(int keyType, @NonNull String certId, @NonNull String password,
                               @NonNull BaseListener listener);
  /**
   * 通过加密证书解密数据
   * @param keyType
   * @param certId
   * @param password
   * @param encData
   * @param encKey
   * @param encCert
   * @param listener
   */
  public abstract void decDataByEncCert(int keyType, @NonNull String certId,
                                        @NonNull String password, @NonNull byte[] encData,
                                        @NonNull byte[] encKey, @NonNull byte[] encCert, int symKeyLen,
                                        int mode, @Nullable byte[] iv,
                                        @NonNull BaseListener listener);
}
