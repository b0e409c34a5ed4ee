/*
 * Implements the SM2 side of BusinessModel by handing each operation to one RequestMethodSM2
 * created from the constructor's Context. The overrides that take keyType accept it but never
 * forward it; the helper calls get only identity values, the alias and the call's data. The
 * constructor stores userId and appId and takes deviceId from StorageUtils.getPackageName, and
 * most calls reuse all three. keyExist sends only userId and appId, while encData, localVerify and
 * the boolean verifiers send none. The symmetric, digest and storage helpers come unchanged from
 * BusinessModel.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import java.util.List;

import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodSM2;
import quatetix.saas.mobileshield.sdk.business.utils.StorageUtils;

/**
 * 实现SM2类加解密流程
 */
public class BusinessModelSM2impl extends BusinessModel {
  /**
   * 管理存储数据
   */
  private final String userId;
  private final String appId;
  private final String deviceId;
  /**
   * Shared by every operation of this instance; created once in the constructor.
   */
  private final RequestMethodSM2 requestMethod;
  /**
   * 构造函数
   */
  public BusinessModelSM2impl(@NonNull Context context, @NonNull String userId,
                              @NonNull String appId) {
    // Arguments are stored without checks; a null only surfaces when an operation uses it.
    this.requestMethod = new RequestMethodSM2(context);
    this.userId = userId;
    this.appId = appId;
    this.deviceId = StorageUtils.getPackageName(context);
  }

  @Override
  public void generateCSR(int keyType,
                          @NonNull String certId, @NonNull String password,
                          @NonNull String subjectInfo,@NonNull String tokenAddr,
                          @NonNull BaseListener listener) {
    // keyType is dropped. The base's four subject strings arrive as certId, password, subjectInfo
    // and tokenAddr and are forwarded after the identity values.
    requestMethod.generateCsr(userId, deviceId, appId, subjectInfo, certId, password, tokenAddr, listener);
  }

  @Override
  public void generateKey(int keyType,@NonNull String certId, @NonNull String password,
                          @Nullable String token,
                          @NonNull BaseListener listener) {
    // token is passed through unchanged as the registration's first value.
    requestMethod.registerDevice(token, userId, deviceId, appId, certId, password, listener);
  }

  /**
   * Sends the identity values, certId and password; keyType is not used.
   */
  @Override
  public void importP10(int keyType,@NonNull String certId, @NonNull String password,
                        @NonNull BaseListener listener) {
    requestMethod.modifyUserInfo(userId, deviceId, appId, certId, password, listener);
  }

  @Override
  public void changePin(int keyType,@NonNull String certId, @NonNull String oldPassword,
                        @NonNull String newPassword, @NonNull BaseListener listener) {
    // Old and new passwords are forwarded in that order after certId.
    requestMethod
        .fetchAndVerifyPublicKey(userId, deviceId, appId, certId, oldPassword, newPassword, listener);

  }

  @Override
  public void checkPin(int keyType, @NonNull String certId, @NonNull String password,
                       @NonNull BaseListener listener) {
    requestMethod.checkSignStatus(userId, deviceId, appId, certId, password, listener);
  }

  @Override
  public void decData(int keyType, @NonNull String certId, @NonNull String password,
                      @NonNull byte[] data,
                      @NonNull BaseListener listener) {
    requestMethod.decryptRemoteData(userId, deviceId, appId, certId, password, data, listener);
  }

  @Override
  public void decDataByEncCert(int keyType, @NonNull String certId,
                               @NonNull String password, @NonNull byte[] encData,
                               @NonNull byte[] encKey, @NonNull byte[] encCert, int symKeyLen,
                               int mode,
                               @Nullable byte[] iv, @NonNull BaseListener listener) {
    // Everything after the identity values is passed in the order received, including a possibly
    // null iv, symKeyLen and mode.
    requestMethod.decryptCipherData(userId, deviceId, appId, certId, password, encData, encKey,
        encCert,
        symKeyLen, mode, iv, listener);
  }

  /**
   * The base's encCert parameter arrives here as certId and is the helper's first argument; no
   * identity values are sent.
   */
  @Override
  public void encData(int keyType,@NonNull String certId,
                      @NonNull byte[] plainData, @NonNull BaseListener listener) {
    requestMethod.encryptData(certId, plainData, listener);
  }

  /**
   * hashData is annotated as 32 bytes. The Base64 signature is decoded by
   * StorageUtils.base64Decode before the helper sees it.
   */
  @Override
  public void localVerify(int keyType,@NonNull String certId,
                          @NonNull @Size(32) byte[] hashData,
                          @NonNull String sm2SignatureValue, @NonNull BaseListener listener) {
    requestMethod.verifyDataSignature(certId, hashData, StorageUtils.base64Decode(sm2SignatureValue), listener);

  }

  @Override
  public boolean certVerifySignature(byte[] plainData, byte[] signData, byte[] cert,int hashType)
      throws SdkException {
    // hashType is ignored, and cert moves to the first argument.
    return requestMethod.verifyCertSignature(cert,plainData,signData);
  }

  @Override
  public boolean verifyPKCS7(@NonNull byte[] data, @NonNull byte[] signData) {
    return requestMethod.verifyRawSignature(data,signData);
  }

  @Override
  public void serverVerify(int keyType,@NonNull String certId, @NonNull @Size(32) byte[] hashData,
                           @NonNull String sm2SignatureValue, @NonNull BaseListener listener) {
    // Same Base64 decoding as localVerify, plus the user, device and app values and certId.
    requestMethod.submitSignature(userId, deviceId, appId, certId, hashData,
        StorageUtils.base64Decode(sm2SignatureValue), listener);
  }

  @Override
  public void sign(int keyType,@NonNull String certId, @NonNull String password,
                   @NonNull @Size(32) byte[] hashData,
                   @NonNull BaseListener listener) {
    // hashData is forwarded unchanged; its 32-byte size is annotated only, not checked here.
    requestMethod.signHashSm2(userId, deviceId, appId, certId, password, hashData, listener);
  }

  @Override
  public void batchSign(int keyType,@NonNull String certId, @NonNull String password,
                        List<String> digestList, @NonNull BatchSignListener listener) {
    requestMethod.signSm2Batch(userId, deviceId, appId, certId, password, digestList, listener);
  }
  @Override
  public void batchSignP7(int keyType,@NonNull String certId, @NonNull String password,
                          List<String> digestList, @NonNull String digAlg, @NonNull String sigAlg,
                          @NonNull BatchSignListener listener) {
    // sigAlg is passed before digAlg, the reverse of this method's parameter order.
    requestMethod.signPkcs7Batch(userId, deviceId, appId, certId, password, digestList, sigAlg,
        digAlg, listener);
  }

  @Override
  public void signPKCS7(int keyType,@NonNull String certId, @NonNull String password,
                        @NonNull byte[] data, @NonNull String hashAlg, @NonNull String signAlg,
                        @NonNull BaseListener listener) {
    // signAlg precedes hashAlg in the helper call; keep that order.
    requestMethod.signPkcs7Data(userId, deviceId, appId, certId, password, data, signAlg, hashAlg,
        listener);
  }

  @Override
  public void updateCert(int keyType,@NonNull String certId, @NonNull String password,
                         @NonNull BaseListener listener) {
    requestMethod.registerKey(userId, deviceId, appId, certId, password, listener);
  }

  @Override
  public void keyExist(int keyType, @NonNull String alias,
                       @NonNull BaseListener listener) {
    // Only alias, userId and appId are sent; deviceId is not.
    requestMethod.validateKeyPair(alias, userId, appId, listener);
  }

  @Override
  public void genCert(int keyType,@NonNull String certId,
                      @NonNull String password,
                      @NonNull BaseListener listener) {
    requestMethod.fetchCertificate(userId, deviceId, appId, certId, password, listener);
  }

  @Override
  public void logoutCert(int keyType,@NonNull String certId,
                         @NonNull BaseListener listener) {
    // No password is sent; only the identity values and certId.
    requestMethod.submitDeviceInfo(userId, deviceId, appId, certId, listener);
  }

}
