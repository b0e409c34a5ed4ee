/*
 * Applies for a certificate as a chain of asynchronous steps, each started from the previous
 * step's success callback. The steps are: generate a key pair, build a CSR, send the signed CSR to
 * the certificate service, and check the response signature. When the response carries an
 * envelope, it then checks the encryption certificate by encrypting and decrypting a known value.
 * The last step records the certificates. run() must be called first, because it sets the shared
 * model that every listener uses. Failures reach the caller's callBack.onError as an ErrorInfo,
 * and success reaches it as onSuccess(true) once recording finishes.
 */
package cn.com.torromex.sdk.msk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.com.torromex.sdk.msk.CallBack;
import cn.com.torromex.sdk.msk.MskApiTool;
import cn.com.torromex.sdk.msk.enums.Errors;
import cn.com.torromex.sdk.msk.enums.HashAlg;
import cn.com.torromex.sdk.msk.enums.KeyType;
import cn.com.torromex.sdk.msk.module.ApplyCertModle;
import cn.com.torromex.sdk.msk.module.CSRReqDataBean;
import cn.com.torromex.sdk.msk.module.CSRReturnDataBean;
import cn.com.torromex.sdk.msk.module.DigitalEnvelope;
import cn.com.torromex.sdk.msk.module.DnInfo;
import cn.com.torromex.sdk.msk.module.ErrorInfo;
import cn.com.torromex.sdk.msk.util.Global;
import cn.com.torromex.sdk.msk.util.LogUtils;
import cn.com.torromex.sdk.msk.util.SccaHttpsClient;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModel;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

public class ApplyCert {
    private Context context;
    /**
     * Set only in run(), so it is null until then; every later step calls key, CSR, encryption and
     * decryption operations on this same instance.
     */
    private BusinessModel model;
    private PostModel postModel;
    private String pin;
    private ApplyCertModle applyCertModle;
    private String userFlag;
    /**
     * Computed once in the constructor, so key generation and the CSR use the same subject; it
     * stays null when no DnInfo is given.
     */
    private final String dn;
    /**
     * Receives the final outcome; the only value it is ever given on success is true.
     */
    private CallBack<Boolean> callBack;
    private KeyType keyType;
    private HashAlg hashAlg;
    /**
     * Known plaintext: it is encrypted with the issued encryption certificate, and the round trip
     * passes only if decryption returns exactly this string.
     */
    private static final String testStr = "1";


    public ApplyCert(Context context, String pin, DnInfo dnInfo, ApplyCertModle applyCertModle, String userFlag, KeyType keyType, HashAlg hashAlg, CallBack<Boolean> callBack) {
        this.context = context;
        this.pin = pin;
        this.applyCertModle = applyCertModle;
        this.userFlag = userFlag;
        this.callBack = callBack;
        this.keyType = keyType;
        this.hashAlg = hashAlg;
        dn = dnInfo == null ? null : dnInfo.toDnString();
    }

    /**
     * Entry point for the whole chain; it returns at once, and the result arrives later through
     * callBack.
     */
    public void run() {
        model = Global.getModel(keyType, context);
        goApply();
    }

    private void goApply() {
        // The key length comes from keyType; when the key is ready, GenerateKeyListener starts the
        // CSR step.
        model.generateKey(keyType.getLength(), userFlag, pin, dn, new GenerateKeyListener());

    }

    /**
     * 密钥生成后生成CSR
     */
    private class GenerateKeyListener extends BaseCertListener {
        @Override
        public ErrorInfo getErrorInfo(String description) {
            // Wraps the model's failure text as a key-generation error and logs it;
            // BaseCertListener.onError forwards the result to callBack.
            ErrorInfo errorInfo = Errors.ApplyCertErrors.GenerKey.error(description);
            Log.e(Errors.ApplyCertErrors.class.getName(), errorInfo.getErrorInfo());
            return errorInfo;
        }

        @Override
        public void onSuccess(String publicKey) {
            LogUtils.debug("产生CSRP:" + keyType.getLength() + "    userFlag:" + userFlag + "    dn:" + dn + "  hashAlg:" + hashAlg.name());
            // The returned public key is not read here; the CSR uses the same length, userFlag,
            // pin and dn as the key step, so it refers to that key, and hashAlg is passed by its
            // enum name.
            model.generateCSR(keyType.getLength(), userFlag, pin, dn, hashAlg.name(), new GenerateCsrListener());
        }
    }

    /**
     * CSR生成后申请证书
     */
    private class GenerateCsrListener extends BaseCertListener {
        @Override
        public ErrorInfo getErrorInfo(String description) {
            ErrorInfo errorInfo = Errors.ApplyCertErrors.GenerCsr.error(description);
            Log.e(Errors.ApplyCertErrors.class.getName(), errorInfo.getErrorInfo());
            return errorInfo;
        }

        @Override
        public void onSuccess(String base64Csr) {
            LogUtils.debug("申请获取证书信息:" + base64Csr);
            /**
             * 向证书服务申请证书
             */
            try {
                // applyCert can throw NoSuchAlgorithmException synchronously while signing the
                // request, before any network call; that case is handled by the outer catch.
                applyCert(base64Csr, new CallBack<CSRReturnDataBean>() {
                    @Override
                    public void onSuccess(CSRReturnDataBean response) {
                        /**请求状态为"200"时成功**/
                        if (response == null || !"200".equals(response.code)) {
                            ErrorInfo errorInfo = Errors.ApplyCertErrors.caSerCode.error(response == null ? null : response.msg);
                            callBack.onError(errorInfo);
                            Log.e(Errors.ApplyCertErrors.class.getName(), errorInfo.getErrorInfo());
                            return;
                        }
                        /**《---证书响应签名验证---》**/
                        try {
                            // The signature is checked before any certificate field is used, so a
                            // mismatch ends the chain without recording anything.
                            boolean signatureIsOk = verifySignatureBySHA1(response);
                            if (!signatureIsOk) {
                                ErrorInfo errorInfo = Errors.ApplyCertErrors.verifyResSign.error(response.data.signature);
                                callBack.onError(errorInfo);
                                Log.e(Errors.ApplyCertErrors.class.getName(), errorInfo.getErrorInfo());
                                return;
                            }
                        } catch (NoSuchAlgorithmException e) {
                            ErrorInfo errorInfo = Errors.ApplyCertErrors.resSign.error(e.getMessage());
                            callBack.onError(errorInfo);
                            Log.e(Errors.ApplyCertErrors.class.getName(), errorInfo.getErrorInfo(), e);
                            return;

                        }
                        /**《---业务处理---》**/
                        if (!TextUtils.isEmpty(response.data.certKmcReq1)) {
                            DigitalEnvelope de = new DigitalEnvelope(response.data.certKmcReq1);
                            String certSignBufKmc = response.data.certSignBufKmc;
                            // certSignBufKmc is decoded without line wrapping and used as the
                            // encryption certificate that encrypts the test string.
                            byte[] encCert = Base64.decode(certSignBufKmc, Base64.NO_WRAP);
                            byte[] encrypted = null;
                            try {
                                encrypted = model.SM2CertEncrypt(testStr.getBytes("UTF-8"), encCert);
                            } catch (Exception e) {
                                ErrorInfo errorInfo = Errors.ApplyCertErrors.certEncrypt.error(e.getMessage());
                                callBack.onError(errorInfo);
                                Log.e(Errors.ApplyCertErrors.class.getName(), errorInfo.getErrorInfo(), e);
                                return;
                            }
                            // AES with CBC is the default; only a userCipher of exactly "SM4"
                            // switches to SM4 with ECB, and any other name keeps AES/CBC.
                            int symKeyType = BusinessModel.AES_SYM_KEY_TYPE;
                            int cipherModel = BusinessModel.CBCModel;
                            if (de.getUserCipher().equals("SM4")) {
                                symKeyType = BusinessModel.SM4_SYM_KEY_TYPE;
                                cipherModel = BusinessModel.ECBModel;
                            }
                            // The envelope's seal, encrypted private key and IV let the model
                            // decrypt the test ciphertext; the response travels with the listener
                            // so it can be recorded afterwards.
                            model.decDataByEncCert(0, userFlag, pin, encrypted, de.getUserSeal(),
                                    de.getEncPriKey(), symKeyType, cipherModel, de.getUserIV(), new DecDataByEncCert(response));
                        } else {
                            String signCertBase64 = response.data.certBase64;
                            PostModel postModel = new PostModelimpl(context, MskApiTool.getConfig().getCompanyId(), MskApiTool.getConfig().getCompanySecretKey());
                            // Signing-only record: the fourth argument is 1, and the encryption
                            // certificate and envelope are passed as empty strings.
                            postModel.recordCert(userFlag, 256, "SM2", 1, "", signCertBase64, "", new SaveCertListener());
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // Network failures pass straight through without extra logging here.
                        callBack.onError(errorInfo);
                    }

                });

            } catch (NoSuchAlgorithmException e) {
                ErrorInfo errorInfo = Errors.ApplyCertErrors.reqSign.error(e.getMessage());
                callBack.onError(errorInfo);
                Log.e(Errors.ApplyCertErrors.class.getName(), errorInfo.getErrorInfo(), e);
                return;
            }
        }
    }

    /**
     * 加密数据校验，解密数据
     */
    private class DecDataByEncCert extends BaseCertListener {
        /**
         * Holds the verified response until the decryption result arrives.
         */
        CSRReturnDataBean response;

        public DecDataByEncCert(CSRReturnDataBean response) {
            this.response = response;
        }

        @Override
        public ErrorInfo getErrorInfo(String description) {
            ErrorInfo errorInfo = Errors.ApplyCertErrors.DecDataByEncCert.error(description);
            Log.e(Errors.ApplyCertErrors.class.getName(), errorInfo.getErrorInfo());
            return errorInfo;
        }

        @Override
        public void onSuccess(String base64Str) {
            /**
             * 解密出的字符串为"1"时校验通过，向服务器保存签名证书、加密证书私钥密文和数字信封；
             * 否则校验失败
             */
            byte[] decrypted = Base64.decode(base64Str, Base64.NO_WRAP);
            String decStr = "";
            try {
                // If UTF-8 decoding fails, decStr stays "", which never equals testStr, so the
                // check below reports a failure.
                decStr = new String(decrypted, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // On a match, the signing certificate, encryption certificate and envelope are all
            // recorded with the fourth argument set to 0; otherwise the inherited onError maps the
            // text to a DecDataByEncCert error.
            if (decStr.equals(testStr)) {
                String signCertBase64 = response.data.certBase64;
                String encodeCertBase64 = response.data.certSignBufKmc;
                String digitalEnvelope = response.data.certKmcReq1;
                PostModel postModel = new PostModelimpl(context, MskApiTool.getConfig().getCompanyId(), MskApiTool.getConfig().getCompanySecretKey());
                postModel.recordCert(userFlag, 256, "SM2", 0, encodeCertBase64, signCertBase64, digitalEnvelope, new SaveCertListener());
                // Drops the reference to the response once it has been handed to recordCert.
                response = null;
            } else {
                onError("数据加解密校验失败");
            }
        }
    }

    /**
     * 保存证书
     */
    private class SaveCertListener extends BaseCertListener {

        @Override
        public ErrorInfo getErrorInfo(String description) {
            ErrorInfo errorInfo = Errors.ApplyCertErrors.SaveCert.error(description);
            Log.e(Errors.ApplyCertErrors.class.getName(), errorInfo.getErrorInfo());
            return errorInfo;
        }

        @Override
        public void onSuccess() {
            // The only place the caller is told the application succeeded.
            callBack.onSuccess(true);
        }
    }

    /**
     * Recomputes the expected signature from the response fields and the app secret, then compares
     * it byte by byte with response.data.signature; a null signature gives false.
     */
    private boolean verifySignatureBySHA1(CSRReturnDataBean response) throws NoSuchAlgorithmException {
        String certBase64 = response.data.certBase64;
        LogUtils.debug("计算响应的值[certBase64]：" + response.data.certBase64);
        String certKmcReq1 = response.data.certKmcReq1;
        LogUtils.debug("计算响应的值[certKmcReq1]：" + response.data.certKmcReq1);
        String certP7b = response.data.certP7b;
        LogUtils.debug("计算响应的值[certP7b]：" + response.data.certP7b);
        String certSignBufKmc = response.data.certSignBufKmc;
        LogUtils.debug("计算响应的值[certSignBufKmc]：" + response.data.certSignBufKmc);
        String appSecret = MskApiTool.getConfig().getAppSecret();
        // The order is fixed: certBase64, certKmcReq1, certP7b, certSignBufKmc, then the secret.
        // For example, the values "A", "B", "C", "D" and secret "S" give the source "ABCDS". A
        // null field is appended as the text "null" by Java string concatenation.
        String signSource = certBase64 + certKmcReq1 + certP7b + certSignBufKmc + appSecret;
        String expectedSign = signatureBySHA1(signSource);
        LogUtils.debug("计算响应的签名值：" + expectedSign);
        LogUtils.debug("响应的签名值：" + response.data.signature);
        String signature = response.data.signature;
        return signature != null && MessageDigest.isEqual(expectedSign.getBytes(), signature.getBytes());
    }

    private String signatureBySHA1(String signStr) throws NoSuchAlgorithmException {
        // The SHA-1 digest of the platform-charset bytes is turned into a hex string by
        // Global.bytesToHexString, for both request and response signatures.
        MessageDigest de = MessageDigest.getInstance("SHA1");
        return Global.bytesToHexString(de.digest(signStr.getBytes()));
    }

    /**
     * Builds the request from applyCertModle plus the CSR and signs its signature source with the
     * app secret. The appId and that signature go in headers, and the request is sent
     * asynchronously.
     */
    private void applyCert(String base64Csr, CallBack<CSRReturnDataBean> callBack) throws NoSuchAlgorithmException {
        CSRReqDataBean req = new CSRReqDataBean(applyCertModle);
        req.setCsr(base64Csr);
        String signStr = req.getSignatureSource(MskApiTool.getConfig().getAppSecret());
        String signature = signatureBySHA1(signStr);

        Map<String, String> header = new HashMap<>();
        header.put("appId", MskApiTool.getConfig().getAppId());
        header.put("signature", signature);
        LogUtils.debug("申请证书请求信息:" + req.toString());
        new SccaHttpsClient<>(
                MskApiTool.getConfig().getApplyCertUrl(),
                header,
                req.toMapRequest(),
                CSRReturnDataBean.class,
                context
        ).setHandler(new Handler() {
            // The Handler is created without a Looper, so it binds to the calling thread's Looper;
            // results are delivered on that thread, which must have one.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SccaHttpsClient.NET_RESULT_CODE_SUCCESS:
                        callBack.onSuccess((CSRReturnDataBean) msg.obj);
                        break;
                    case SccaHttpsClient.NET_RESULT_CODE_FAILURE:
                        callBack.onError((ErrorInfo) msg.obj);
                        break;
                    // Other message codes are ignored, and the caller is not notified of them.
                    default:
                        break;
                }
            }
        }).start();

    }

    /**
     * Shared base for every step. onError turns the model's text into the step's ErrorInfo through
     * getErrorInfo and reports it to the outer callBack. Each subclass overrides only the
     * onSuccess form its step receives: the String form for the key, CSR and decryption steps, and
     * the no-argument form for saving.
     */
    private abstract class BaseCertListener implements BaseListener, ILoginReturnListener {
        @Override
        public void onError(String description) {
            callBack.onError(getErrorInfo(description));
        }

        public abstract ErrorInfo getErrorInfo(String description);

        @Override
        public void onSuccess(String publicKey) {
            // Reached only if a step's callback arrives in the form that subclass does not
            // override.
            throw new RuntimeException("Not Support!");
        }

        @Override
        public void onSuccess() {
            throw new RuntimeException("Not Support!");
        }
    }
}
