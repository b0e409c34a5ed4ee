/*
 * Exposes the SDK's account, certificate and key operations through one singleton whose methods
 * report every outcome to a CallBack instead of returning it. Server calls build a fresh
 * PostModelimpl from the static Config, so init must run first. Key operations get the
 * BusinessModel for the KeyType from Global. sign and signPkcs7 first fetch the user's signing
 * certificate through getCert and only then call the model, so they finish in two asynchronous
 * steps. Each try block covers only exceptions thrown while a call is being started; failures the
 * server or model report later arrive through the listeners' onError.
 */
package cn.com.torromex.sdk.msk;

import android.app.Activity;
import android.util.Base64;

import cn.com.torromex.sdk.msk.core.ApplyCert;
import cn.com.torromex.sdk.msk.enums.Errors;
import cn.com.torromex.sdk.msk.enums.HashAlg;
import cn.com.torromex.sdk.msk.enums.KeyType;
import cn.com.torromex.sdk.msk.module.ApplyCertModle;
import cn.com.torromex.sdk.msk.module.DnInfo;
import cn.com.torromex.sdk.msk.module.ErrorInfo;
import cn.com.torromex.sdk.msk.module.UserCertsModle;
import cn.com.torromex.sdk.msk.util.Global;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.util.Arrays;

import app.crypto.sm2.engine.Sm2Cipher;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

/**
 * The certificate SDK's entry: accounts and certificates on the mobile-shield server
 * (PostModelimpl), certificate application (ApplyCert) and the split-key operations (the
 * BusinessModel of the key type). Every result comes through the CallBack; key operations report
 * the mobile shield's error code as the ErrorInfo's description.
 */
public class MskApiTool {
    /**
     * The instance has no fields of its own, so all calls share only the static config.
     */
    private static final MskApiTool API = new MskApiTool();
    /**
     * This is null until init runs. Until then postModel throws NullPointerException, which the
     * calling method catches and reports through onError.
     */
    private static Config config;

    /** Sets the accounts and the CA address; the app does it once when it starts. */
    public static void init(Config config) {
        MskApiTool.config = config;
    }

    public static Config getConfig() {
        return config;
    }

    public static MskApiTool getApi() {
        return API;
    }

    /**
     * Server error codes and exceptions thrown while starting the request both become an
     * Errors.publ.regist error; success always yields true.
     */
    public void regist(String userFlag, Activity activity, String password, String comname, String phone,
                       String email, final CallBack<Boolean> callBack) {
        try {
            postModel(activity).register(userFlag, password, comname, phone, email, new ILoginReturnListener() {
                @Override
                public void onSuccess() {
                    callBack.onSuccess(true);
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(Errors.publ.regist.error(errorCode));
                }
            });
        } catch (Exception e) {
            callBack.onError(Errors.publ.regist.error(e.getMessage()));
        }
    }

    /** Answers "true" while userFlag is not yet registered. */
    public void canRegisterUser(String userFlag, Activity activity, final CallBack<String> callBack) {
        try {
            // Success maps to the string "true" and there is no "false" result: any other answer
            // comes through onError as an Errors.publ.failed error.
            postModel(activity).canRegisterUser(userFlag, new ILoginReturnListener() {
                @Override
                public void onSuccess() {
                    callBack.onSuccess("true");
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(Errors.publ.failed.error(errorCode));
                }
            });
        } catch (Exception e) {
            callBack.onError(Errors.publ.failed.error(e.getMessage()));
        }
    }

    /** The SM2 certificates recorded for userFlag. */
    public void getCert(String userFlag, Activity activity, final CallBack<UserCertsModle> callBack) {
        try {
            // Asks only for 256-bit SM2 certificates. The signing and encryption certificates of
            // the answer are passed on as the server returns them.
            postModel(activity).getCert(userFlag, 256, "SM2", new ICertInfoReturnListener() {
                @Override
                public void onSuccess(CertInfoDataBean data) {
                    callBack.onSuccess(new UserCertsModle(data.info.signCert, data.info.encCert));
                }

                @Override
                public void onError(String errorCode) {
                    callBack.onError(Errors.publ.getCert.error(errorCode));
                }
            });
        } catch (Exception e) {
            callBack.onError(Errors.publ.getCert.error(e.getMessage()));
        }
    }

    public void applyCertSM2(String userFlag, Activity activity, DnInfo dnInfo, String pin, ApplyCertModle certModle,
                             CallBack<Boolean> callBack) {
        try {
            // Key type and hash are fixed to SM2_256 and SM3. ApplyCert reports its own outcome to
            // callBack; an exception thrown while building or running it is reported as a GenerKey
            // error.
            new ApplyCert(activity, pin, dnInfo, certModle, userFlag, KeyType.SM2_256, HashAlg.SM3, callBack).run();
        } catch (Exception e) {
            callBack.onError(Errors.ApplyCertErrors.GenerKey.error(e.getMessage()));
        }
    }

    /** Encrypts data to the key of a certificate (base64 DER); the cipher comes back in base64. */
    public void certEncrypt(String userFlag, Activity activity, KeyType keyType, String certBase64, byte[] data,
                            CallBack<String> callBack) {
        try {
            // Runs synchronously: the cipher is computed here, and callBack is called before the
            // method returns.
            BusinessModel model = Global.getModel(keyType, activity);
            byte[] cert = Base64.decode(certBase64, Base64.NO_WRAP);
            // SM2_256 uses SM2 certificate encryption; both RSA key types use RSA with PKCS#1
            // padding.
            byte[] cipher = keyType == KeyType.SM2_256 ? model.SM2CertEncrypt(data, cert)
                    : model.RSACertEncrypt(data, cert, BusinessModel.RSAPKCS1Padding);
            callBack.onSuccess(Base64.encodeToString(cipher, Base64.NO_WRAP));
        } catch (Exception e) {
            callBack.onError(Errors.publ.failed.error(e.getMessage()));
        }
    }

    /** Decrypts a base64 cipher made for userFlag's key; the plain text comes back (UTF-8). */
    public void certDecode(String userFlag, Activity activity, KeyType keyType, String pin, String base64Data,
                           CallBack<String> callBack) {
        // Delegates to priKeyDecode, so both names lead to one implementation.
        priKeyDecode(userFlag, activity, keyType, pin, base64Data, callBack);
    }

    /** Encrypts data to userFlag's own key; the cipher comes back in base64. */
    public void priKeyEncrypt(String userFlag, Activity activity, KeyType keyType, byte[] data,
                              CallBack<String> callBack) {
        try {
            // keyType.getLength() gives the key size the model expects, for example 256 for
            // SM2_256. The model's result string is passed on unchanged.
            Global.getModel(keyType, activity).encData(keyType.getLength(), userFlag, data,
                    listener(callBack, Errors.publ.failed));
        } catch (Exception e) {
            callBack.onError(Errors.publ.failed.error(e.getMessage()));
        }
    }

    public void priKeyDecode(String userFlag, Activity activity, KeyType keyType, String pin, String base64Data,
                             final CallBack<String> callBack) {
        try {
            Global.getModel(keyType, activity).decData(keyType.getLength(), userFlag, pin,
                    Base64.decode(base64Data, Base64.NO_WRAP), new BaseListener() {
                        @Override
                        public void onSuccess(String result) {
                            // The model answers with base64 plain text, which is decoded here and
                            // read as UTF-8. Bytes that are not valid UTF-8 become replacement
                            // characters.
                            callBack.onSuccess(new String(Base64.decode(result, Base64.NO_WRAP), StandardCharsets.UTF_8));
                        }

                        @Override
                        public void onError(String error) {
                            callBack.onError(Errors.publ.failed.error(error));
                        }
                    });
        } catch (Exception e) {
            callBack.onError(Errors.publ.failed.error(e.getMessage()));
        }
    }

    /** SM2 signature (base64 r||s) of data by userFlag's key, as its signing certificate verifies it. */
    public void sign(final String userFlag, Activity activity, final KeyType keyType, final String pin, final byte[] data,
                     final CallBack<String> callBack) {
        // The subject public key bit string of the signing certificate is the encoded point, which
        // decodePoint turns into a curve point. Z is computed with the fixed 16-byte ID
        // "1234567812345678" (ENTL 0x0080). The model then signs the SM3 hash of Z followed by
        // data.
        withSignCert(userFlag, activity, keyType, callBack, (model, cert) -> {
            byte[] point = Certificate.getInstance(Base64.decode(cert, Base64.NO_WRAP)).getSubjectPublicKeyInfo()
                    .getPublicKeyData().getBytes();
            Sm2Cipher sm2 = Sm2Cipher.getInstance();
            byte[] z = sm2.computeZ("1234567812345678".getBytes(), sm2.curve.decodePoint(point));
            model.sign(keyType.getLength(), userFlag, pin, model.SM3Data(Arrays.concatenate(z, data)),
                    listener(callBack, Errors.publ.sign));
        });
    }

    /** PKCS#7 SignedData (base64) of data, signed by userFlag's key and carrying its signing certificate. */
    public void signPkcs7(final String userFlag, Activity activity, final KeyType keyType, final String pin,
                          final byte[] data, final CallBack<String> callBack) {
        // Here the model gets the raw data, the hash name "SM3" and the certificate still in
        // base64, and builds the SignedData itself.
        withSignCert(userFlag, activity, keyType, callBack, (model, cert) -> model.signPKCS7(keyType.getLength(),
                userFlag, pin, data, HashAlg.SM3.name(), cert, listener(callBack, Errors.publ.sign)));
    }

    public void changePin(String userFlag, Activity activity, KeyType keyType, String pin, String newPin,
                          CallBack<String> callBack) {
        try {
            // Passes the current pin together with the new one; the result string and error codes
            // come back through listener.
            Global.getModel(keyType, activity).changePin(keyType.getLength(), userFlag, pin, newPin,
                    listener(callBack, Errors.publ.failed));
        } catch (Exception e) {
            callBack.onError(Errors.publ.failed.error(e.getMessage()));
        }
    }

    private static PostModelimpl postModel(Activity activity) {
        // Builds a new server client on each call from the tenant account in config.
        return new PostModelimpl(activity, config.getCompanyId(), config.getCompanySecretKey());
    }

    /**
     * Adapts a model listener to a CallBack: results pass through unchanged, and each error code
     * is wrapped by the given Errors.publ constant.
     */
    private static BaseListener listener(final CallBack<String> callBack, final Errors.publ error) {
        return new BaseListener() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onError(String code) {
                callBack.onError(error.error(code));
            }
        };
    }

    /**
     * The method may throw so that withSignCert can turn any failure of the action into a single
     * onError call.
     */
    private interface CertAction {
        void run(BusinessModel model, String signCert) throws Exception;
    }

    /** Runs action with userFlag's signing certificate from the mobile-shield server. */
    private void withSignCert(String userFlag, final Activity activity, final KeyType keyType,
                              final CallBack<String> callBack, final CertAction action) {
        // A failed certificate lookup is passed on unchanged, so a caller of sign then sees a
        // getCert error. Exceptions from the action itself are reported as Errors.publ.sign.
        getCert(userFlag, activity, new CallBack<UserCertsModle>() {
            @Override
            public void onSuccess(UserCertsModle certs) {
                try {
                    action.run(Global.getModel(keyType, activity), certs.getSignCert());
                } catch (Exception e) {
                    callBack.onError(Errors.publ.sign.error(e.getMessage()));
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callBack.onError(errorInfo);
            }
        });
    }

    /** The accounts of the mobile-shield tenant (companyId/companySecretKey) and of the CA (appId/appSecret). */
    public static class Config {
        /**
         * All fields are final and set only in the constructor, so a Config never changes after
         * init stores it.
         */
        private final String companyId;
        private final String companySecretKey;
        private final String appId;
        private final String appSecret;
        private final String applyCertUrl;

        public Config(String companyId, String companySecretKey, String appId, String appSecret, String applyCertUrl) {
            this.companyId = companyId;
            this.companySecretKey = companySecretKey;
            this.appId = appId;
            this.appSecret = appSecret;
            this.applyCertUrl = applyCertUrl;
        }

        public String getCompanyId() {
            return companyId;
        }

        public String getCompanySecretKey() {
            return companySecretKey;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public String getApplyCertUrl() {
            return applyCertUrl;
        }
    }
}
