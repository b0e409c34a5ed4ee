/*
 * Implements the RSA side of BusinessModel by handing each operation to one RequestMethodRSA built
 * from the constructor's Context. The constructor fixes userId, appId and deviceId, and most
 * listener-based overrides pass some or all of them to the helper together with keyType, the key
 * alias and the call's own data. encData, localVerify and the two boolean verifiers send no
 * identity values. The helper is given the caller's listener, and certVerifySignature and
 * verifyPKCS7 return the helper's boolean directly. The symmetric, digest and file helpers are
 * inherited unchanged from BusinessModel.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodRSA;
import quatetix.saas.mobileshield.sdk.business.utils.StorageUtils;

public class BusinessModelRSAimpl extends BusinessModel {
  /**
   * 管理存储数据
   */
  private final String userId;
  private final String appId;
  /**
   * Set from StorageUtils.getPackageName(context) in the constructor and passed as the device
   * argument to most helper calls.
   */
  private final String deviceId;
  /**
   * Created once per instance, so every operation on this object goes through the same helper and
   * the same Context.
   */
  private final RequestMethodRSA requestMethod;

  /**
   * Nothing is checked for null here; the values are stored as given and first used when an
   * operation runs.
   */
  public BusinessModelRSAimpl(@NonNull Context context, @NonNull String userId, @NonNull String appId) {
    this.requestMethod = new RequestMethodRSA(context);
    this.userId = userId;
    this.appId = appId;
    this.deviceId = StorageUtils.getPackageName(context);
  }

  /**
   * Overrides the abstract six-argument generateCSR. The four strings that the base declares as
   * subject fields arrive here as certId, password, subjectInfo and tokenAddr, and are forwarded
   * in those roles.
   */
  @Override
  public void generateCSR(@Size(max = 2048, min = 1024, multiple = 1024) int keyType,
                          @NonNull String certId,
                          @NonNull String password,
                          @NonNull String subjectInfo,@NonNull String tokenAddr,
                          @NonNull BaseListener listener) {
    requestMethod.generateCsr(userId, deviceId, appId, keyType, subjectInfo, certId, password, tokenAddr, listener);
  }

  /**
   * The base's keyMaterial parameter is received as password and forwarded in that position. token
   * may be null and is passed on unchanged.
   */
  @Override
  public void generateKey(@Size(max = 2048, min = 1024, multiple = 1024) int keyType,
                          @NonNull String certId, @NonNull String password, @Nullable String token,
                          @NonNull BaseListener listener) {
    requestMethod.fetchKeyParts(userId, deviceId, appId, keyType, token, certId, password, listener);
  }

  /**
   * keyType leads the argument list here, while generateCSR and checkPin put it after appId; keep
   * each helper's order when editing a call.
   */
  @Override
  public void importP10(int keyType, @NonNull String certId, @NonNull String password,
                        @NonNull BaseListener listener) {
    requestMethod.submitRecord(keyType, userId, deviceId, appId, certId, password, listener);
  }

  /**
   * Both passwords are forwarded, old before new, right after certId.
   */
  @Override
  public void changePin(int keyType, @NonNull String certId, @NonNull String oldPassword,
                        @NonNull String newPassword, @NonNull BaseListener listener) {
    requestMethod.registerRsaKey(keyType, userId, deviceId, appId, certId, oldPassword, newPassword
        , listener);
  }

  @Override
  public void checkPin(int keyType, @NonNull String certId, @NonNull String password,
                       @NonNull BaseListener listener) {
    requestMethod.checkSignStatus(userId, deviceId, appId, keyType, certId, password, listener);
  }

  @Override
  public void decData(int keyType, @NonNull String certId,
                      @NonNull String password, @NonNull byte[] encryptedData,
                      @NonNull BaseListener listener) {
    // encryptedData is forwarded as raw bytes with no decoding or copying at this level.
    requestMethod.decryptRsaData(keyType, userId, deviceId, appId, certId, password, encryptedData
        , listener);
  }

  /**
   * Only keyType, the certificate string, plainData and listener reach the helper; no user, device
   * or app value is sent.
   */
  @Override
  public void encData(int keyType, @NonNull String encCert, @NonNull byte[] plainData,
                      @NonNull BaseListener listener) {
    requestMethod.signRsaData(keyType, encCert, plainData, listener);
  }

  /**
   * signData must be Base64 text, because it is decoded by StorageUtils.base64Decode before the
   * helper is called, so the helper receives raw signature bytes.
   */
  @Override
  public void localVerify(@Size(max = 2048, min = 1024, multiple = 1024) int keyType,
                          @NonNull String certId, @NonNull @Size(max = 256, min = 32, multiple = 32)
                              byte[] data, @NonNull String signData, @NonNull BaseListener listener) {
    requestMethod
        .verifyRsaSignature(keyType, certId, data, StorageUtils.base64Decode(signData), listener);
  }

  @Override
  public boolean certVerifySignature(byte[] plainData, byte[] signData, byte[] cert,int hashType)
      throws InvalidKeyException, NoSuchAlgorithmException, CertificateException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, SdkException {
     // The argument order changes here: cert moves first, and hashType fills the base's type slot.
     return requestMethod.verifyCertSignature(cert,plainData,signData,hashType);
  }

  @Override
  public boolean verifyPKCS7(@NonNull byte[] data, @NonNull byte[] signData) {
    return requestMethod.verifySignature(data,signData);
  }
  /**
   * Works like localVerify, decoding the Base64 signature first, but also sends userId, deviceId
   * and appId along with keyType and certId.
   */
  @Override
  public void serverVerify(@Size(max = 2048, min = 1024, multiple = 1024) int keyType,
                           @NonNull String certId, @NonNull @Size(max = 256, min = 128, multiple = 128)
                               byte[] data, @NonNull String signData,
                           @NonNull BaseListener listener) {
    requestMethod.encryptAndSend(userId, deviceId, appId, keyType, certId, data,
        StorageUtils.base64Decode(signData), listener);
  }

  @Override
  public void sign(@Size(max = 2048, min = 1024, multiple = 1024) int keyType,
                   @NonNull String certId, @NonNull String password, @NonNull @Size(max = 256, min
      = 128, multiple =
      128) byte[] digest,
                   @NonNull BaseListener listener) {
    requestMethod.signRsaWithCert(userId, deviceId, appId, keyType, certId, password, digest,
        listener);
  }

  /**
   * digestList is forwarded as is; an empty or null list is whatever the helper makes of it.
   */
  @Override
  public void batchSign(int keyType, @NonNull String certId, @NonNull String password,
                        List<String> digestList, @NonNull BatchSignListener listener) {
    requestMethod.signBatchRsa(userId, deviceId, appId, keyType, certId, password, digestList,
        listener);
  }
  @Override
  public void batchSignP7(int keyType, @NonNull String certId, @NonNull String password,
                          List<String> digestList, @NonNull String digAlg, @NonNull String sigAlg,
                          @NonNull BatchSignListener listener) {
    // sigAlg is passed before digAlg, which is the reverse of this method's own parameter order;
    // swapping them would send the wrong algorithm names.
    requestMethod.signBatchPkcs7(userId, deviceId, appId, keyType, certId, password, digestList,
        sigAlg, digAlg, listener);
  }

  @Override
  public void signPKCS7(int keyType, @NonNull String certId, @NonNull String password,
                        @NonNull byte[] data, @NonNull String hashAlg, @NonNull String signAlg,
                        @NonNull BaseListener listener) {
    // signAlg goes before hashAlg in this call, again the reverse of the parameter order.
    requestMethod.verifyPkcs7Signature(userId, deviceId, appId, keyType, certId, password, data,
        signAlg, hashAlg, listener);
  }

  @Override
  public void updateCert(int keyType, @NonNull String certId, @NonNull String password,
                         @NonNull BaseListener listener) {
    requestMethod.notifyServer(userId, deviceId, appId, keyType, certId, password, listener);
  }

  @Override
  public void keyExist(int keyType, @NonNull String alias, @NonNull BaseListener listener) {
    // Only userId and appId go with alias; deviceId and password are not sent.
    requestMethod.checkPublicKey(alias, userId, appId, keyType, listener);
  }

  @Override
  public void logoutCert(int keyType, @NonNull String certId, @NonNull BaseListener listener) {
    // No password is sent for this call, only the identity values, keyType and certId.
    requestMethod.submitSimple(userId, deviceId, appId, keyType, certId, listener);
  }

  @Override
  public void genCert(int keyType, @NonNull String certId, @NonNull String password,
                      @NonNull BaseListener listener) {
    requestMethod.fetchCertificate(keyType, userId, deviceId, appId, certId, password, listener);
  }

  @Override
  public void decDataByEncCert(int keyType, @NonNull String certId,
                               @NonNull String password, @NonNull byte[] encData,
                               @NonNull byte[] encKey, @NonNull byte[] encCert, int symKeyLen,
                               int mode,
                               @Nullable byte[] iv, @NonNull BaseListener listener) {
    // iv may be null and, like symKeyLen and mode, is forwarded unchanged, leaving any check of
    // them to the helper.
    requestMethod
        .decryptWithAesKey(keyType, userId, deviceId, appId, certId, password, encData, encKey,
            encCert, symKeyLen, mode, iv, listener);
  }
}
