/*
 * Client side of a split RSA key. The arithmetic runs in a native library that is loaded once,
 * when this class is initialized. A server holds one key part, and this class keeps another part
 * encrypted on disk and bound to the device's ANDROID_ID. Signing and decryption calls pad the
 * input and send it through RequestSender together with SM3/Base64 hashes of pin and key name. In
 * the asynchronous callback they join the server's part with a locally computed native result.
 * Results reach callers through android.os.Handler subclasses: each public call installs a new
 * handler that wraps its listener in one of three fields, and callbacks post what 110 for success
 * or 111 with an error code. fetchKeyParts stores the public key and client part that the later
 * signing, decryption and status calls read back. signRsaData, verifyRsaSignature, verifySignature
 * and verifyCertSignature need no server and answer directly.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import crypto.support.core.digest.Sm3Digest;
import crypto.support.core.key.RsaPublicKey;
import crypto.support.core.pkcs.Pkcs7Signature;
import app.crypto.sm2.sign.Sm2Signer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.jce.provider.X509CertificateObject;

import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAForm;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.CryptoUtils;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchItemListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.Callback;
import quatetix.saas.mobileshield.sdk.business.request.RequestSender;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;

/**
 * 基于超级RSA的jni接口.
 */
public class RequestMethodRSA {
    /**
     * Handler for calls that report to a BaseListener. Each such call replaces it with a new one,
     * and sendBaseMessage drops messages while it is still null.
     */
    private BaseHandler baseHandler = null;
    /**
     * Receives the final index map or the error messages of a batch. It is installed by
     * setBatchListener only after item 0 has been started.
     */
    private BatchHandler batchHandler = null;
    /**
     * One field shared by every item of a batch. Each signBatchItem or signPkcs7Item call replaces
     * it, and sendHandlerMessage reads the field when a callback fires. A posted item result
     * therefore goes to whichever ItemHandler was installed last at that moment.
     */
    private ItemHandler itemHandler = null;
    /**
     * Used for storage access, the ANDROID_ID lookup, RequestSender and PostModelimpl. The
     * handlers built from it keep it only through a WeakReference.
     */
    private Context context;

    static {
        // Must succeed before any of the three native methods can run. If the library cannot be
        // found, initializing this class throws UnsatisfiedLinkError and no instance is created.
        System.loadLibrary("RSAPartition");
    }

    /**
     * The context is kept strongly for the lifetime of this object, because every public method
     * reads storage or settings through it.
     */
    public RequestMethodRSA(@NonNull Context context) {
        this.context = context;
    }

    /**
     * This method combines the three signature parts.
     *
     * @param clientSign    the stored client key part
     * @param protectSign   part returned by the server
     * @param softwareSign1 part computed on the client
     * @return result
     */
    private native byte[] combinePartitionRSASignature(byte[] clientSign,
                                                       byte[] protectSign, byte[] softwareSign1);
    /**
     * This method sign the data by the sign-type
     *
     * @param length     the sign type
     * @param keyPart1   part of client
     * @param dataToSign the data to encrypt or sign
     * @return result
     */
    private native byte[] signPartitionRSA(int length, byte[] keyPart1,
                                           byte[] dataToSign);
    /**
     * This method verify the data by the sign-type
     *
     * @param length     the sign type
     * @param keyPart1   part of client
     * @param dataToSign the padded data
     * @param sign       the data to verify
     * @return 0 if the signature is valid
     */
    private native int verifyPartitionRSASignature(int length, byte[] keyPart1,
                                                   byte[] dataToSign, byte[] sign);

    /**
     * Every server request carries this value, and it is appended to the stored client part before
     * encryption. If it differs later, extractRandomData no longer matches the suffix and returns
     * an empty string.
     */
    private String getAndroidId() {
        return Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * This method hashes the string with SM3 and returns the encoded digest.
     *
     * @param keyNameTemp the string to hash
     * @return result
     */
    private String hashToHex(String keyNameTemp) {
        // SM3 always yields a 32-byte digest, and the result is Base64, not hex. With standard
        // padding 32 bytes encode to 44 characters, so the substring(0, 16) calls made on the
        // result have enough input. Hashing pin + keyName and pin + "0" + keyName gives the two
        // separate strings used as server identifier and as local storage key.
        byte[] keyBase64SM3 = new byte[32];
        // getBytes without a charset uses the platform default, which is UTF-8 on Android. A pin
        // with non-ASCII characters therefore hashes the same way on every device.
        byte[] keyNameBytes = keyNameTemp.getBytes();
        Sm3Digest sm3Engine = new Sm3Digest();
        sm3Engine.update(keyNameBytes, 0, keyNameBytes.length);
        sm3Engine.doFinal(keyBase64SM3, 0);
        return StorageUtils.base64Encode(keyBase64SM3);
    }

    /**
     * This method retrieves the stored Data and checks the appended "androidID".
     *
     * @param appID      appID
     * @param keyNameBr  key-name br-base64 (string)
     * @param keyByteLen 8x byte len
     * @return Data, otherwise an empty string
     */
    private String extractRandomData(String appID, String keyNameBr,
                                     int keyByteLen) {
        // load denrandom
        HashMap<String, String> denrandomHashMap = StorageUtils.loadDenrandomMap(context, appID,
                "RSA", keyByteLen);
        // An empty string is the only failure value this method returns. Callers test isEmpty()
        // rather than null.
        String denrandom = "";
        String androidId = getAndroidId();
        // A null map means nothing is stored for this name and key length, and the empty string is
        // returned.
        if (denrandomHashMap != null) {
            // get denrandom base64
            String denrandomBase64 = StorageUtils.decrypt(denrandomHashMap.get("Denrandom"),
                    keyNameBr.substring(0, 16));

            // The stored plaintext is the client part followed by ANDROID_ID, as written by
            // saveRandomData and savePubKeyAndRandom. Missing data leaves this null or empty, and
            // so does decrypting with a key that stems from another pin.
            if (!StorageUtils.isNullOrEmpty(denrandomBase64)) {
                // get denrandom && androidID
                String checkAndroidId = denrandomBase64
                        .substring(denrandomBase64.length() - androidId.length(),
                                denrandomBase64.length());
                // Example: with ANDROID_ID "a1b2c3d4e5f60718" (16 characters) and decrypted text
                // "XYZWa1b2c3d4e5f60718", the last 16 characters match and "XYZW" is returned.
                // Data written on another device fails here and yields the empty string.
                if (checkAndroidId.equals(androidId)) {
                    denrandom = denrandomBase64.substring(0,
                            denrandomBase64.length() - androidId.length());
                }
            }
        }
        // The result is still Base64 text; every caller decodes it with StorageUtils.base64Decode
        // before handing it to native code.
        return denrandom;
    }

    /**
     * This method encrypts the Data with "androidID" appended and saves it.
     *
     * @param appID       appID
     * @param keyNameBr   key-name br-base64 (string)
     * @param denrandom   8x byte denrandom
     * @param android_ID: androidID
     * @param keyByteLen  8x key byte length
     * @return whether the data was saved
     */

    private boolean saveRandomData(String appID, String keyNameBr, String denrandom, String android_ID, int keyByteLen) {
        boolean res = true;

        // combine with android_ID
        String dencombine = denrandom + android_ID;

        // encrypt
        String sm4Key = keyNameBr.substring(0, 16);
        // The key is the first 16 characters of keyNameBr, the same slice extractRandomData
        // decrypts with. Writer and reader must therefore derive keyNameBr from the same pin and
        // key name.
        String dencombineSM4 = StorageUtils.encrypt(dencombine, sm4Key);

        // save denrandom
        boolean denrandomres = StorageUtils.saveDenrandom(context, appID, dencombineSM4,
                "RSA", keyByteLen);
        // res starts as true, so the result is just the save outcome. The encryption result is not
        // checked separately.
        res = res && denrandomres;
        return res;
    }

    /**
     * Stores the public key p and the client part under the same name and key length. The part is
     * combined and encrypted exactly as saveRandomData does, so extractRandomData can read it
     * back. Both saves run even if the first fails, and true is returned only when both succeed.
     */
    private boolean savePubKeyAndRandom(String appID, String keyNameBr, String denrandom, String android_ID, String p, int keyByteLen) {
        // save pubkey
        boolean pubkeyres = StorageUtils.savePubKey(context, appID, p, "RSA",
                keyByteLen);
        // 合并Data+ANDROID_ID
        String dencombine = denrandom + android_ID;
        // 加密
        String sm4Key = keyNameBr.substring(0, 16);
        // Same key slice as in saveRandomData; here keyNameBr is the pin + "0" + keyName hash that
        // later reads use.
        String dencombineSM4 = StorageUtils.encrypt(dencombine, sm4Key);

        // save denrandom
        boolean denrandomres = StorageUtils.saveDenrandom(context, appID, dencombineSM4, "RSA", keyByteLen);
        return pubkeyres && denrandomres;
    }

    /**
     * Posts an item result: what 110 with the Base64 result, or 111 with an error code. arg1
     * carries the item index so ItemHandler can pass it on. The message is dropped if no item
     * handler is installed.
     */
    private void sendHandlerMessage(int result, int index, String err) {
        if (itemHandler != null) {
            Message message = new Message();
            message.what = result;
            message.obj = err;
            message.arg1 = index;
            itemHandler.sendMessage(message);
        }
    }

    /**
     * Runs the split RSA signature for one batch item. It pads the data to the key size and sends
     * the Base64 block with keyNameBr to the server. In the callback it joins the server's part
     * with a native partial result computed from the stored client part. Failures before the
     * request go straight to listener.onError; everything after it goes through itemHandler.
     */
    private void signBatchItem(final int index, final int keyByteLen, final String appID, String appKey,
                               String tenantID, final String keyName, String pin, byte[] data,
                               BatchItemListener listener) {
        // keyByteLen is a bit count (1024 or 2048). The other methods in this class expect
        // padBytes to return a block of keyByteLen / 8 bytes, for example 128 bytes for 1024.
        final byte[] PKCS1Padding_1 = StorageUtils.padBytes(data, keyByteLen);
        // Null or empty padding ends the item at once. This code is used for every padding failure
        // in this class.
        if (PKCS1Padding_1 == null || PKCS1Padding_1.length == 0) {
            listener.onError(index, "0X00410000");
            return;
        }

        final String base64_PKCS1Padding_1 = StorageUtils.base64Encode(PKCS1Padding_1);
        // keyNameBr goes to the server as the key identifier. keyNameBrValid never leaves the
        // device and only unlocks the stored client part.
        final String keyNameBr = hashToHex(pin + keyName);
        final String keyNameBrValid = hashToHex(pin + "0" + keyName);
        if (StorageUtils.isNullOrEmpty(keyNameBr) || StorageUtils.isNullOrEmpty(keyNameBrValid)) {
            listener.onError(index, "0X00880000");
            return;
        }

        // The same ANDROID_ID is sent to the server and later compared in extractRandomData, so a
        // request only completes on the device that stored the part.
        final String androidId = getAndroidId();
        final RequestSender sender = new RequestSender(context);
        // The Object overload is the reply path and the String overload the error path. Both post
        // through sendHandlerMessage rather than calling the listener directly.
        sender.sendSignRequest(appID, appKey, tenantID, keyByteLen, keyName, base64_PKCS1Padding_1, keyNameBr, androidId, new Callback() {
            @Override
            public void onResult(Object result) {
                // 判断Data、androidID与首签的对比
                String denrandomString = extractRandomData(keyName, keyNameBrValid, keyByteLen);
                // keyName is passed in the appID parameter, as in every call of extractRandomData
                // here, so storage is looked up by key name. The decode result of the empty
                // failure string is checked as well.
                byte[] denrandomByte = StorageUtils.base64Decode(denrandomString);
                if (denrandomString.isEmpty() || denrandomByte == null || denrandomByte.length == 0) {
                    sendHandlerMessage(111, index, "0X00310000");
                    return;
                }

                // 调用jni，获得客户端数据
                byte[] jniClientSign = signPartitionRSA(3, denrandomByte, PKCS1Padding_1);
                if (jniClientSign == null || jniClientSign.length == 0) {
                    sendHandlerMessage(111, index, "0X00950000");
                    return;
                }
                // 获得服务端数据
                SocketResponseRSAForm response = (SocketResponseRSAForm) result;
                // A null response gives the same code as an empty signData, so a missing server
                // part is reported before any decoding.
                String protectSign = response == null ? null : response.Data.responseInfo.signData;
                if (protectSign == null || protectSign.isEmpty()) {
                    sendHandlerMessage(111, index, "0X00210000");
                    return;
                }
                byte[] base64ProtectSignByte = null;
                // Decoding errors are swallowed here and show up as the null check below.
                try {
                    base64ProtectSignByte = StorageUtils.base64Decode(response.Data.responseInfo.signData);
                } catch (Exception ignore) {
                }

                if (base64ProtectSignByte == null) {
                    sendHandlerMessage(111, index, "0X00400000");
                    return;
                }

                // 调用jni，生成签名数据
                byte[] combine = combinePartitionRSASignature(denrandomByte, base64ProtectSignByte, jniClientSign);
                if (combine == null || combine.length == 0) {
                    sendHandlerMessage(111, index, "0X00960000");
                    return;
                }

                // The success value is the combined signature in Base64, delivered together with
                // this item's index.
                sendHandlerMessage(110, index, StorageUtils.base64Encode(combine));
            }

            @Override
            public void onResult(String error) {
                sendHandlerMessage(111, index, error);
            }
        });
        // This runs after the request was started. That still works because sendHandlerMessage
        // reads itemHandler when the callback fires, not at send time.
        setItemListener(listener);
    }

    /**
     * 发送Handle消息.
     */
    private void sendBaseMessage(int result, Object err) {
        // Every result of a BaseListener call passes through here. In this class obj is always a
        // String, which BaseHandler casts back.
        if (baseHandler != null) {
            Message message = new Message();
            message.what = result;
            message.obj = err;
            baseHandler.sendMessage(message);
        }
    }

    /**
     * 发送Handle消息.
     */
    private void sendErrorMessage(int index, String err) {
        // Batch errors always use what 111 with the failing index in arg1, which BatchHandler
        // hands to onError(index, code).
        if (batchHandler != null) {
            Message message = new Message();
            message.what = 111;
            message.obj = err;
            message.arg1 = index;
            batchHandler.sendMessage(message);
        }
    }

    /**
     * Like signBatchItem, but the data is first wrapped in a PKCS#7 structure built from the
     * single certificate certPem. The bytes returned by sign() are padded and split-signed, and
     * the combined value is passed to buildSignedData. The item result is that final encoding in
     * Base64.
     */
    private void signPkcs7Item(final int index, final String appID, String appKey, String tenantID, final int keyByteLen,
                               final String keyName, String pin, byte[] data, String certPem, String signatureModel,
                               BatchItemListener listener) {

        // pkcs7 签名逻辑
        X509CertificateObject[] chain = new X509CertificateObject[1];
        // Any exception while building the stream leaves in null, and the item ends with an error
        // before any request is sent.
        ASN1InputStream in = null;
        try {
            in = new ASN1InputStream(StorageUtils.base64Decode(certPem));
        } catch (Exception ignore) {
        }
        if (in == null) {
            listener.onError(index, "0X00970000");
            return;
        }
        // Read and conversion failures below are only printed. On failure chain[0] stays null, and
        // the next step decides whether an error is reported.
        ASN1Sequence seq = null;
        try {
            seq = (ASN1Sequence) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            chain[0] = new X509CertificateObject(org.bouncycastle.asn1.x509.Certificate.getInstance(seq));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Pkcs7Signature p7 = null;
        byte[] pkcs7SignedData = null;
        try {
            // Exceptions from construction, update or sign are swallowed. They leave p7 or
            // pkcs7SignedData null, which the check below reports with one code.
            p7 = new Pkcs7Signature(null, chain, signatureModel, new Date());
            p7.update(data);
            pkcs7SignedData = p7.sign();
        } catch (Exception ignore) {

        }

        // A null p7 and empty signed data are not told apart; both end the item with the same
        // code.
        if (p7 == null || pkcs7SignedData == null || pkcs7SignedData.length == 0) {
            listener.onError(index, "0X00980000");
            return;
        }

        // The output of sign() is padded here, not the raw data, so its length must fit the key
        // size for padBytes to succeed.
        final byte[] PKCS1Padding_1 = StorageUtils.padBytes(pkcs7SignedData, keyByteLen);
        if (PKCS1Padding_1 == null || PKCS1Padding_1.length == 0) {
            listener.onError(index, "0X00410000");
            return;
        }

        final String base64_PKCS1Padding_1 = StorageUtils.base64Encode(PKCS1Padding_1);
        final String keyNameBr = hashToHex(pin + keyName);
        final String keyNameBrValid = hashToHex(pin + "0" + keyName);
        if (StorageUtils.isNullOrEmpty(keyNameBr) || StorageUtils.isNullOrEmpty(keyNameBrValid)) {
            listener.onError(index, "0X00880000");
            return;
        }

        // Kept final for the callback, which must finish the same instance that produced
        // pkcs7SignedData.
        final Pkcs7Signature finalP7 = p7;
        final String androidId = getAndroidId();
        final RequestSender sender = new RequestSender(context);
        sender.sendSignRequest(appID, appKey, tenantID, keyByteLen, keyName, base64_PKCS1Padding_1, keyNameBr, androidId, new Callback() {
            @Override
            public void onResult(Object result) {
                // 判断Data、androidID与首签的对比
                String denrandomString = extractRandomData(keyName, keyNameBrValid, keyByteLen);
                byte[] denrandomByte = StorageUtils.base64Decode(denrandomString);
                if (denrandomString.isEmpty() || denrandomByte == null || denrandomByte.length == 0) {
                    sendHandlerMessage(111, index, "0X00310000");
                    return;
                }

                // 调用jni，获得客户端数据
                byte[] jniClientSign = signPartitionRSA(3, denrandomByte, PKCS1Padding_1);
                if (jniClientSign == null || jniClientSign.length == 0) {
                    sendHandlerMessage(111, index, "0X00950000");
                    return;
                }
                // 获得服务端数据
                SocketResponseRSAForm response = (SocketResponseRSAForm) result;
                String protectSign = response == null ? null : response.Data.responseInfo.signData;
                if (protectSign == null || protectSign.isEmpty()) {
                    sendHandlerMessage(111, index, "0X00210000");
                    return;
                }
                byte[] base64ProtectSignByte = null;
                try {
                    base64ProtectSignByte = StorageUtils.base64Decode(response.Data.responseInfo.signData);
                } catch (Exception ignore) {
                }

                if (base64ProtectSignByte == null) {
                    sendHandlerMessage(111, index, "0X00400000");
                    return;
                }

                // 调用jni，生成签名数据
                byte[] combine = combinePartitionRSASignature(denrandomByte, base64ProtectSignByte, jniClientSign);
                if (combine == null || combine.length == 0) {
                    sendHandlerMessage(111, index, "0X00960000");
                    return;
                }

                // buildSignedData receives the combined RSA signature and returns the final PKCS#7
                // encoding. A null or empty return is reported as a failure.
                byte[] pkcs7 = finalP7.buildSignedData(combine);
                if (pkcs7 == null || pkcs7.length == 0)
                    sendHandlerMessage(111, index, "0X00990000");
                else
                    sendHandlerMessage(110, index, StorageUtils.base64Encode(pkcs7));
            }

            @Override
            public void onResult(String error) {
                sendHandlerMessage(111, index, error);
            }
        });
        // Installed after the request starts, as in signBatchItem. The callback reads the field
        // when it runs.
        setItemListener(listener);
    }

    /**
     * 发送Handle消息.
     */
    private void sendMapResult(HashMap<String, String> data) {
        // Final success of a batch: obj is the map from index string to Base64 result, which
        // BatchHandler passes to onSuccess.
        if (batchHandler != null) {
            Message message = new Message();
            message.what = 110;
            message.obj = data;
            batchHandler.sendMessage(message);
        }
    }

    /**
     * Each call builds a new handler on the calling thread. Handler's no-argument constructor
     * binds to that thread's Looper, so listener callbacks run there and the thread needs a
     * Looper.
     */
    private void setBaseListener(BaseListener listener) {
        setBaseHandler(new BaseHandler(context, listener));
    }

    private void setBatchListener(BatchSignListener listener) {
        setBatchHandler(new BatchHandler(context, listener));
    }

    private void setItemListener(BatchItemListener listener) {
        setItemHandler(new ItemHandler(context, listener));
    }

    private void setBaseHandler(BaseHandler baseHandler) {
        this.baseHandler = baseHandler;
    }

    private void setBatchHandler(BatchHandler batchHandler) {
        this.batchHandler = batchHandler;
    }

    private void setItemHandler(ItemHandler itemHandler) {
        this.itemHandler = itemHandler;
    }

    /**
     * Requests the certificate of the key from the server.
     *
     * @param algorithm:   keyAlgorithm
     * @param appID:       appID
     * @param appKey:      appKey
     * @param companyID:   companyID
     * @param keyName:     keyName
     * @param pin:         pin
     * @param baseListener: receives the certificate or an error code
     */
    @SneakyThrows
    public void fetchCertificate(final int algorithm, String appID, String appKey,
                                 String companyID, final String keyName, final String pin,
                                 final BaseListener baseListener) {
        // @SneakyThrows lets this checked Exception leave without a throws clause. Callers receive
        // it synchronously, before any request and before a handler is installed.
        if (StorageUtils.isNullOrEmpty(appID) || StorageUtils.isNullOrEmpty(keyName)
                || StorageUtils.isNullOrEmpty(pin) || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        } else {
            // Only the hash of pin and key name is sent, never the pin itself.
            final String keyNameBr = hashToHex(pin + keyName);
            String androidId = getAndroidId();
            RequestSender sender = new RequestSender(context);
            sender.sendCertRequest(algorithm, appID, appKey, companyID, keyName, keyNameBr,
                    androidId, new Callback() {
                        @Override
                        public void onResult(Object result) {
                            // The callback casts result directly to SocketResponseRSAForm and
                            // reads through Data and responseInfo. An empty cert is an error;
                            // otherwise the Base64 certificate string is the success value.
                            String certBase64 = ((SocketResponseRSAForm) result).Data.responseInfo.cert;
                            if (StorageUtils.isNullOrEmpty(certBase64)) {
                                sendBaseMessage(111, "0X00110000");
                            } else {
                                sendBaseMessage(110, certBase64);
                            }
                        }

                        @Override
                        public void onResult(String err) {
                            sendBaseMessage(111, err);
                        }
                    });
            // Installed after sendCertRequest, so results are only delivered if the callback posts
            // after this line.
            setBaseListener(baseListener);
        }
    }

    /**
     * Notifies the server about the key.
     *
     * @param keyByteLen:   keyAlgorithm
     * @param appID:        appID
     * @param appKey:       appKey
     * @param companyID:    companyID
     * @param keyName:      keyName
     * @param registerCode: registerCode
     * @param baseListener: baseListener
     */
    @SneakyThrows
    public void notifyServer(String appID, String appKey, String companyID,
                             int keyByteLen, String keyName, String registerCode,
                             final BaseListener baseListener) {
        // No pin is needed here, and keyByteLen is forwarded without a range check.
        if (StorageUtils.isNullOrEmpty(appID) || StorageUtils.isNullOrEmpty(keyName) || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        } else {
            final String androidId = getAndroidId();
            RequestSender sender = new RequestSender(context);
            // Success carries an empty string; the reply's content is not read.
            sender.sendNotify(appID, appKey, companyID, keyByteLen, keyName, androidId, registerCode, new Callback() {
                @Override
                public void onResult(Object result) {
                    sendBaseMessage(110, "");
                }

                @Override
                public void onResult(String err) {
                    sendBaseMessage(111, err);
                }
            });
            setBaseListener(baseListener);
        }
    }

    /**
     * Pads the data and processes it with the stored public key.
     *
     * @param keyByteLen:  keyAlgorithm
     * @param keyName:     keyName
     * @param data:        the data, at most (keyByteLen / 8 - 11) bytes
     * @param baseListener: baseListener
     */
    @SneakyThrows
    public void signRsaData(int keyByteLen, String keyName, byte[] data,
                            final BaseListener baseListener) {
        // Checks run in order: empty input, then key size, then data length. Limits: 1024 bits
        // gives 128 − 11 = 117 bytes and 2048 gives 256 − 11 = 245 bytes. A 118-byte input with
        // 1024 throws.
        if (StorageUtils.isNullOrEmpty(keyName) || baseListener == null || data == null
                || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        } else if (keyByteLen != 1024 && keyByteLen != 2048) {
            throw new Exception("keyLen with RSA enc only can be 1024 or 2048");
        } else if (data.length > (keyByteLen >> 3) - 11) {
            throw new Exception("data length is incorrect with kenLen :" + keyByteLen + " , data length can not be longer  than " + ((keyByteLen >> 3) - 11) + ". data length :" + data.length);
        } else {
            final byte[] PKCS1Padding_1 = StorageUtils.padBytes(data, keyByteLen);
            // The padded block must be exactly keyByteLen >> 3 bytes (128 or 256). Any other
            // length is reported as a padding failure.
            if (PKCS1Padding_1.length != keyByteLen >> 3) {
                baseListener.onError("0X00410000");
            } else {
                String publicKeyBase64 = null;
                // The public key saved by fetchKeyParts under this key name and bit length, held
                // as Base64 in the PUBKEY entry.
                HashMap<String, String> loadPubKeyMap = StorageUtils.loadPubKeyMap(context, keyName,
                        "RSA", keyByteLen);
                if (loadPubKeyMap != null) {
                    publicKeyBase64 = loadPubKeyMap.get("PUBKEY");
                }
                if (publicKeyBase64 == null || publicKeyBase64.isEmpty()) {
                    baseListener.onError("0X00320000");
                } else {
                    byte[] publicKeyBase64Byte = StorageUtils.base64Decode(publicKeyBase64);
                    if (publicKeyBase64Byte == null || publicKeyBase64Byte.length == 0) {
                        baseListener.onError("0X00400000");
                    } else {
                        // Runs locally and synchronously. The decoded public key is the key part,
                        // no request is made, and the listener is called directly on this thread
                        // rather than through a handler.
                        byte[] sign = signPartitionRSA(3, publicKeyBase64Byte,
                                PKCS1Padding_1);
                        if (sign == null || sign.length == 0) {
                            baseListener.onError("0X00910000");
                        } else {
                            String returnData = StorageUtils.base64Encode(sign);
                            baseListener.onSuccess(returnData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Verifies a signature with the stored public key.
     *
     * @param keyByteLen:    keyAlgorithm
     * @param keyName:       keyName
     * @param rsaData: the signed data
     * @param clientSign:    signatureValue
     * @param baseListener:   baseListener
     */
    @SneakyThrows
    public void verifyRsaSignature(int keyByteLen, String keyName,
                                   byte[] rsaData, byte[] clientSign,
                                   final BaseListener baseListener) {
        // Validation throws synchronously. Every later outcome is reported directly to
        // baseListener, because this method sends no request.
        if (StorageUtils.isNullOrEmpty(keyName)
                || rsaData == null || rsaData.length == 0 || clientSign == null
                || clientSign.length == 0 || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        } else if (keyByteLen != 1024 && keyByteLen != 2048
                || (keyByteLen >> 3) - 11 < rsaData.length) {
            throw new Exception("algorithm length and plaintext length does not match." + "plaintext length:" + rsaData.length + " algorithm length:" + keyByteLen);
        } else {
            // The native verify receives the padded block, not the raw data. The caller passes the
            // same raw bytes that were padded before signing.
            byte[] PKCS1Padding_1 = StorageUtils.padBytes(rsaData, keyByteLen);
            if (PKCS1Padding_1 == null || PKCS1Padding_1.length == 0) {
                baseListener.onError("0X00410000");
            } else {
                String publicKeyBase64 = null;
                HashMap<String, String> loadPubKeyMap = StorageUtils.loadPubKeyMap(context, keyName,
                        "RSA", keyByteLen);
                if (loadPubKeyMap != null) {
                    publicKeyBase64 = loadPubKeyMap.get("PUBKEY");
                }
                if (publicKeyBase64 == null || publicKeyBase64.isEmpty()) {
                    baseListener.onError("0X00320000");
                } else {
                    byte[] publicKeyBase64Byte = StorageUtils.base64Decode(publicKeyBase64);
                    // Unlike signRsaData, an empty decoded key is not rejected here; only null is.
                    if (publicKeyBase64Byte == null) {
                        baseListener.onError("0X00400000");
                    } else {
                        int verified = verifyPartitionRSASignature(3,
                                publicKeyBase64Byte, PKCS1Padding_1, clientSign);
                        // Zero is the only value treated as success; every other return gets the
                        // same error code.
                        if (verified == 0) {
                            baseListener.onSuccess("");
                        } else {
                            baseListener.onError("0X00340000");
                        }
                    }
                }
            }
        }
    }

    /**
     * Decrypts the data with the client part and the part returned by the server.
     *
     * @param keyByteLen:   keyAlgorithm
     * @param appID:        appID
     * @param appKey:       appKey
     * @param tenantID:     tenantID
     * @param keyName:      keyName
     * @param pin:          pin
     * @param encryptData:  encrypted, keyByteLen / 8 bytes
     * @param baseListener: baseListener
     */
    @SneakyThrows
    public void decryptRsaData(final int keyByteLen, final String appID, final String appKey,
                               final String tenantID, final String keyName, final String pin,
                               final byte[] encryptData, final BaseListener baseListener) {
        if (StorageUtils.isNullOrEmpty(appID) || StorageUtils.isNullOrEmpty(keyName)
                || StorageUtils.isNullOrEmpty(pin) || baseListener == null || encryptData == null
                || encryptData.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        } else if (keyByteLen != (encryptData.length << 3)
                || keyByteLen != 1024 && keyByteLen != 2048) {
            // The ciphertext must be exactly one RSA block. 2048 bits needs 256 bytes (256 << 3 =
            // 2048) and 1024 needs 128; anything else throws here.
            throw new Exception("algorithm length and plaintext length does not match." + "plaintext length:" + encryptData.length + " algorithm length:" + keyByteLen);
        } else {

            final String keyNameBr = hashToHex(pin + keyName);
            final String keyNameBrValid = hashToHex(pin + "0" + keyName);

            final RequestSender sender = new RequestSender(context);
            // The ciphertext itself goes to the server, and the server's partial result comes back
            // in decData.
            final String encryptDataBr = StorageUtils.base64Encode(encryptData);
            final String androidId = getAndroidId();
            sender.sendDecryptRequest(keyByteLen, appID, appKey, tenantID, keyName,
                    keyNameBr, encryptDataBr, androidId, new Callback() {
                        @Override
                        public void onResult(Object result) {
                            String denrandom = extractRandomData(keyName, keyNameBrValid, keyByteLen);
                            byte[] denrandomByte = StorageUtils.base64Decode(denrandom);
                            if (denrandom.isEmpty() || denrandomByte == null) {
                                sendBaseMessage(111, "0X00310000");
                                return;
                            }

                            // The same native call as for signing, here applied to the ciphertext
                            // with the stored client part.
                            byte[] jniClientSign = signPartitionRSA(3, denrandomByte, encryptData);
                            if (jniClientSign == null || jniClientSign.length == 0) {
                                sendBaseMessage(111, "0X00920000");
                                return;
                            }
                            // The server part is read from decData, not from signData as in the
                            // signing flows.
                            String protectSign = ((SocketResponseRSAForm) result).Data.responseInfo.decData;
                            if (protectSign == null || protectSign.isEmpty()) {
                                sendBaseMessage(111, "0X00930000");
                                return;
                            }
                            byte[] base64Sign = StorageUtils.base64Decode(protectSign);
                            if (base64Sign == null || base64Sign.length == 0) {
                                sendBaseMessage(111, "0X00400000");
                                return;
                            }

                            // Joining gives the decrypted block, which still carries PKCS#1
                            // padding.
                            byte[] combine = combinePartitionRSASignature(denrandomByte,
                                    base64Sign, jniClientSign);
                            if (combine == null || combine.length == 0) {
                                sendBaseMessage(111, "0X00940000");
                                return;
                            }

                            byte[] unPadded = null;
                            try {
                                // unpadBytes strips the padding. Any exception is treated the same
                                // as an empty result.
                                unPadded = StorageUtils.unpadBytes(combine);
                            } catch (Exception ignore) {

                            }
                            // Plaintext after unpadding can be at most keyByteLen / 8 − 11 bytes
                            // (117 or 245). Empty or longer output is rejected.
                            if (unPadded == null || unPadded.length == 0
                                    || unPadded.length > (keyByteLen >> 3) - 11) {
                                sendBaseMessage(111, "0X00420000");
                            } else {
                                String base64UnPadded = StorageUtils.base64Encode(unPadded);
                                sendBaseMessage(110, base64UnPadded);
                            }
                        }

                        @Override
                        public void onResult(String err) {
                            sendBaseMessage(111, err);
                        }
                    });
            // Installed after the request, as in the other asynchronous methods.
            setBaseListener(baseListener);
        }
    }

    /**
     * Decrypts aesKey like {@link #decryptRsaData}, uses the unpadded result (the symmetric key) to decrypt
     * rsa1024Key into the data key, and decrypts content with that data key.
     *
     * @param keyByteLen:        keyAlgorithm
     * @param appID:             appID
     * @param appKey:            appKey
     * @param tenantID:          tenantID
     * @param keyName:           keyName
     * @param pin:               pin
     * @param content:           content
     * @param aesKey:            Encdata, keyByteLen / 8 bytes
     * @param rsa1024Key:        rsa1024Key
     * @param algorithmModel:    algorithmModel
     * @param encrypModel:       encrypModel
     * @param initializationVec: initializationVeC
     * @param baseListener:      baseListener
     */
    @SneakyThrows
    public void decryptWithAesKey(final int keyByteLen, final String appID, final String appKey,
                                  final String tenantID, @NonNull final String keyName,
                                  @NonNull final String pin, @NonNull final byte[] content,
                                  @NonNull final byte[] aesKey, @NonNull final byte[] rsa1024Key, final int algorithmModel,
                                  final int encrypModel, byte[] initializationVec,
                                  @NonNull final BaseListener baseListener) {

        // Unlike decryptRsaData, pin is not checked for emptiness here. A null pin would still be
        // hashed as the text "null".
        if (StorageUtils.isNullOrEmpty(appID) || StorageUtils.isNullOrEmpty(keyName) || baseListener == null
                || aesKey == null || aesKey.length == 0 || rsa1024Key == null
                || rsa1024Key.length == 0 || content == null || content.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        } else if (keyByteLen != aesKey.length << 3
                || keyByteLen != 1024 && keyByteLen != 2048) {
            throw new Exception("algorithm length and plaintext length does not match." + "plaintext length:" + aesKey.length + " algorithm length:" + keyByteLen);
        } else {

            final String keyNameBr = hashToHex(pin + keyName);
            final String keyNameBrValid = hashToHex(pin + "0" + keyName);

            final RequestSender sender = new RequestSender(context);
            // aesKey, not content, is the block sent to the server for the split decryption.
            final String encryptDataBr = StorageUtils.base64Encode(aesKey);
            final String androidId = getAndroidId();
            sender.sendDecryptRequest(keyByteLen, appID, appKey, tenantID, keyName,
                    keyNameBr, encryptDataBr, androidId, new Callback() {
                        @Override
                        public void onResult(Object result) {
                            byte[] combine = null;
                            String denrandom = extractRandomData(keyName, keyNameBrValid, keyByteLen);
                            byte[] denrandomByte = StorageUtils.base64Decode(denrandom);
                            if (denrandom.isEmpty() || denrandomByte == null) {
                                sendBaseMessage(111, "0X00310000");
                                return;
                            }

                            // The native partial result is computed over aesKey, the same block
                            // that was sent to the server.
                            byte[] jniClientSign = signPartitionRSA(3, denrandomByte, aesKey);
                            if (jniClientSign == null || jniClientSign.length == 0) {
                                sendBaseMessage(111, "0X00920000");
                                return;
                            }
                            // The cast and field chain assume a complete response object, as in
                            // decryptRsaData.
                            String protectSign = ((SocketResponseRSAForm) result).Data.responseInfo.decData;
                            if (protectSign == null || protectSign.isEmpty()) {
                                sendBaseMessage(111, "0X00930000");
                                return;
                            }
                            byte[] base64Sign = StorageUtils.base64Decode(protectSign);
                            if (base64Sign == null || base64Sign.length == 0) {
                                sendBaseMessage(111, "0X00400000");
                                return;
                            }
                            combine = combinePartitionRSASignature(denrandomByte, base64Sign, jniClientSign);
                            if (combine == null || combine.length == 0) {
                                sendBaseMessage(111, "0X00940000");
                                return;
                            }

                            byte[] unPadded = null;
                            try {
                                unPadded = StorageUtils.unpadBytes(combine);
                            } catch (Exception ignore) {
                            }

                            // The unpadded block feeds the symmetric step below. The same size
                            // bound as in decryptRsaData applies: at most 117 or 245 bytes.
                            if (unPadded == null || unPadded.length == 0
                                    || unPadded.length > (keyByteLen >> 3) - 11) {
                                sendBaseMessage(111, "0X00420000");
                                return;
                            }

                            // encrypModel: 48 = ECB, 49 = CBC
                            if (encrypModel != BusinessModel.CBCModel && encrypModel != BusinessModel.ECBModel) {
                                // The modes are checked only after the server round trip, so an
                                // unsupported mode or algorithm still costs a request.
                                sendBaseMessage(111, "0X00a30000");
                                return;
                            }
                            // algorithmModel: 64 = AES-256, 65 = SM4
                            if (algorithmModel != BusinessModel.AES_SYM_KEY_TYPE && algorithmModel != BusinessModel.SM4_SYM_KEY_TYPE) {
                                sendBaseMessage(111, "0X00a20000");
                                return;
                            }

                            // Both model values were validated above, so exactly one of the four
                            // branches runs. Exceptions leave dataKey null, and the ECB branches
                            // ignore initializationVec.
                            byte[] dataKey = null;
                            if (algorithmModel == BusinessModel.AES_SYM_KEY_TYPE) {
                                if (encrypModel == BusinessModel.ECBModel) {
                                    try {
                                        dataKey = CryptoUtils.aesEcbDecrypt(rsa1024Key, unPadded, BusinessModel.AESNoPadding);
                                    } catch (Exception ignore) {
                                    }
                                }
                                if (encrypModel == BusinessModel.CBCModel) {
                                    try {
                                        dataKey = CryptoUtils.aesCbcDecrypt(rsa1024Key, unPadded,
                                                initializationVec, BusinessModel.AESNoPadding);
                                    } catch (Exception ignore) {
                                    }
                                }

                            }
                            if (algorithmModel == BusinessModel.SM4_SYM_KEY_TYPE) {
                                if (encrypModel == BusinessModel.ECBModel) {
                                    try {
                                        dataKey = CryptoUtils.sm4EcbDecrypt(rsa1024Key, unPadded);
                                    } catch (Exception ignore) {

                                    }
                                }
                                if (encrypModel == BusinessModel.CBCModel) {
                                    try {
                                        dataKey = CryptoUtils.sm4CbcDecrypt(rsa1024Key, unPadded, initializationVec);
                                    } catch (Exception ignore) {
                                    }
                                }

                            }

                            // A null or empty dataKey covers both a failed symmetric step and one
                            // that returned nothing.
                            if (dataKey == null || dataKey.length == 0) {
                                sendBaseMessage(111, "0X00a10000");
                                return;
                            }

                            byte[] returnByte = null;
                            try {
                                // content is handed to CryptoUtils.rsaDecrypt with dataKey and no
                                // padding. Its non-empty output, in Base64, is the success value.
                                returnByte = CryptoUtils.rsaDecrypt(content, dataKey, BusinessModel.RSANoPadding);
                            } catch (Exception ignore) {
                            }

                            if (returnByte == null || returnByte.length == 0) {
                                sendBaseMessage(111, "0X009a0000");
                            } else {
                                String base64Decto64 = StorageUtils.base64Encode(returnByte);
                                sendBaseMessage(110, base64Decto64);
                            }
                        }

                        @Override
                        public void onResult(String err) {
                            sendBaseMessage(111, err);
                        }
                    });
            // Installed after the request, as in the other asynchronous methods.
            setBaseListener(baseListener);
        }
    }

    /**
     * Sends a record request for the key.
     *
     * @param keyByteLen:   keyAlgorithm
     * @param appID:        appID
     * @param appKey:       appKey
     * @param tenantID:     tenantID
     * @param keyName:      keyName
     * @param pin:          pin
     * @param baseListener: baseListener
     */
    @SneakyThrows
    public void submitRecord(final int keyByteLen, final String appID, final String appKey,
                             final String tenantID, final String keyName, final String pin,
                             final BaseListener baseListener) {
        // Only the presence of the arguments is checked; keyByteLen is forwarded as given.
        if (StorageUtils.isNullOrEmpty(appID) || StorageUtils.isNullOrEmpty(keyName)
                || StorageUtils.isNullOrEmpty(pin) || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        } else {

            final RequestSender sender = new RequestSender(context);
            final String androidId = getAndroidId();
            // The pin is passed to sendRecordRequest as given. The other requests here that
            // involve a pin send only hashToHex(pin + keyName).
            sender.sendRecordRequest(keyByteLen, appID, appKey, tenantID, keyName,
                    pin, androidId, new Callback() {
                        @Override
                        public void onResult(Object result) {
                            sendBaseMessage(110, "");
                        }

                        @Override
                        public void onResult(String err) {
                            sendBaseMessage(111, err);
                        }
                    });
            setBaseListener(baseListener);
        }

    }

    /**
     * Pads the data and sends it with the register code to the server.
     *
     * @param appID:           appID
     * @param appKey:          appKey
     * @param tenantID:        tenantID
     * @param keyByteLen:      keyAlgorithm
     * @param keyName:         keyName
     * @param data_before_rsa: the data, at most (keyByteLen / 8 - 11) bytes
     * @param registerCode:    registerCode
     * @param baseListener:    baseListener
     */
    @SneakyThrows
    public void encryptAndSend(final String appID, final String appKey, final String tenantID,
                               final int keyByteLen, final String keyName, final byte[] data_before_rsa,
                               final byte[] registerCode, final BaseListener baseListener) {
        if (StorageUtils.isNullOrEmpty(appID) || StorageUtils.isNullOrEmpty(keyName)
                || registerCode == null || registerCode.length == 0 || baseListener == null
                || data_before_rsa == null || data_before_rsa.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        } else if (keyByteLen != 1024 && keyByteLen != 2048
                || (keyByteLen >> 3) - 11 < data_before_rsa.length) {
            throw new Exception("algorithm length and plaintext length does not match." + "plaintext length:" + data_before_rsa.length + " algorithm length:" + keyByteLen);
        } else {
            // The data is padded here but not encrypted locally. The padded block goes to the
            // server together with the Base64 register code.
            byte[] PKCS1Padding_1 = StorageUtils.padBytes(data_before_rsa, keyByteLen);
            if (PKCS1Padding_1 == null || PKCS1Padding_1.length == 0) {
                baseListener.onError("0X00410000");
            } else {
                String base64_PKCS1Padding_1 = StorageUtils.base64Encode(PKCS1Padding_1);

                // Success carries an empty string; nothing from the reply is returned to the
                // caller.
                String registerCodeBr = StorageUtils.base64Encode(registerCode);

                final RequestSender sender = new RequestSender(context);
                final String androidId = getAndroidId();
                sender.sendEncryptRequest(appID, appKey, tenantID, keyByteLen, keyName,
                        base64_PKCS1Padding_1, registerCodeBr, androidId, new Callback() {
                            @Override
                            public void onResult(Object result) {
                                sendBaseMessage(110, "");
                            }

                            @Override
                            public void onResult(String err) {
                                sendBaseMessage(111, err);
                            }
                        });
                setBaseListener(baseListener);
            }
        }
    }


    /**
     * Signs the data with the client part and the part returned by the server.
     *
     * @param appID:        appID
     * @param appKey:       appKey
     * @param tenantID:     tenantID
     * @param keyByteLen:   keyAlgorithm
     * @param keyName:      keyName
     * @param pin:          pin
     * @param data:         the data, at most (keyByteLen / 8 - 11) bytes
     * @param baseListener: baseListener
     */
    @SneakyThrows
    public void signRsaWithCert(final String appID, final String appKey, final String tenantID,
                                final int keyByteLen, final String keyName, final String pin,
                                final byte[] data, final BaseListener baseListener) {
        // The checks and their limits match signRsaData: 117 bytes for 1024 bits and 245 for 2048.
        if (StorageUtils.isNullOrEmpty(appID) || StorageUtils.isNullOrEmpty(keyName)
                || StorageUtils.isNullOrEmpty(pin) || baseListener == null || data == null || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        } else if (keyByteLen != 1024 && keyByteLen != 2048) {
            throw new Exception("keyLen with RSA sign only can be 1024 or 2048");
        } else if (data.length > (keyByteLen >> 3) - 11) {
            throw new Exception("data length is incorrect with keyLen :" + keyByteLen + " , data length can not be longer  than " + ((keyByteLen >> 3) - 11) + ". data length :" + data.length);
        } else {
            // The padded block is captured below for the callback, where the native partial result
            // is computed over the same bytes.
            byte[] PKCS1Padding_1 = StorageUtils.padBytes(data, keyByteLen);
            if (PKCS1Padding_1 == null || PKCS1Padding_1.length == 0) {
                baseListener.onError("0X00410000");
            } else {
                final String base64_PKCS1Padding_1 = StorageUtils.base64Encode(PKCS1Padding_1);
                final String keyNameBr = hashToHex(pin + keyName);
                final String keyNameBrValid = hashToHex(pin + "0" + keyName);
                if (StorageUtils.isNullOrEmpty(keyNameBr) || StorageUtils.isNullOrEmpty(keyNameBrValid)) {
                    baseListener.onError("0X00880000");
                    return;
                }


                final String androidId = getAndroidId();
                final RequestSender sender = new RequestSender(context);
                // Same split-signature sequence as signBatchItem, but results go through
                // baseHandler to a BaseListener and carry no index.
                sender.sendSignRequest(appID, appKey, tenantID, keyByteLen, keyName, base64_PKCS1Padding_1, keyNameBr, androidId, new Callback() {
                    @Override
                    public void onResult(Object result) {
                        // 判断Data、androidID与首签的对比
                        String denrandomString = extractRandomData(keyName, keyNameBrValid, keyByteLen);
                        byte[] denrandomByte = StorageUtils.base64Decode(denrandomString);
                        if (denrandomString.isEmpty() || denrandomByte == null || denrandomByte.length == 0) {
                            sendBaseMessage(111, "0X00310000");
                            return;
                        }

                        // 调用jni，获得客户端数据
                        byte[] jniClientSign = signPartitionRSA(3, denrandomByte, PKCS1Padding_1);
                        if (jniClientSign == null || jniClientSign.length == 0) {
                            sendBaseMessage(111, "0X00950000");
                            return;
                        }
                        // 获得服务端数据
                        SocketResponseRSAForm response = (SocketResponseRSAForm) result;
                        String protectSign = response == null ? null : response.Data.responseInfo.signData;
                        if (protectSign == null || protectSign.isEmpty()) {
                            sendBaseMessage(111, "0X00210000");
                            return;
                        }
                        byte[] base64ProtectSignByte = null;
                        try {
                            base64ProtectSignByte = StorageUtils.base64Decode(response.Data.responseInfo.signData);
                        } catch (Exception ignore) {
                        }

                        if (base64ProtectSignByte == null) {
                            sendBaseMessage(111, "0X00400000");
                            return;
                        }

                        // 调用jni，生成签名数据
                        byte[] combine = combinePartitionRSASignature(denrandomByte, base64ProtectSignByte, jniClientSign);
                        if (combine == null || combine.length == 0) {
                            sendBaseMessage(111, "0X00960000");
                            return;
                        }

                        // The success value is the raw combined RSA signature in Base64, without
                        // any certificate structure.
                        sendBaseMessage(110, StorageUtils.base64Encode(combine));
                    }

                    @Override
                    public void onResult(String error) {
                        sendBaseMessage(111, error);
                    }
                });
                setBaseListener(baseListener);

            }
        }
    }


    /**
     * Sends a simple request for the key.
     *
     * @param appID
     * @param appKey
     * @param tenantID
     * @param keyByteLen
     * @param keyName
     * @param baseListener
     */
    @SneakyThrows
    public void submitSimple(String appID, String appKey, String tenantID, final int keyByteLen, String keyName, final BaseListener baseListener) {
        // Only presence checks; keyByteLen is forwarded unchecked and success carries an empty
        // string.
        if (StorageUtils.isNullOrEmpty(appID) || StorageUtils.isNullOrEmpty(keyName) || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        } else {

            final RequestSender sender = new RequestSender(context);
            final String androidId = getAndroidId();
            sender.sendSimpleRequest(appID, appKey, tenantID, keyByteLen, keyName, androidId, new Callback() {
                @Override
                public void onResult(Object result) {
                    sendBaseMessage(110, "");
                }

                @Override
                public void onResult(String err) {
                    sendBaseMessage(111, err);
                }
            });
            setBaseListener(baseListener);

        }
    }


    /**
     * 校验本地RSA公钥并注册密钥
     *
     * @param keyByteLen   密钥长度
     * @param appId        应用ID
     * @param appKey       应用key
     * @param TenantID
     * @param keyName
     * @param pin
     * @param pin0
     * @param baseListener 返回结果监听
     */
    @SneakyThrows
    public void registerRsaKey(int keyByteLen, String appId, String appKey,
                               String TenantID, @NonNull final String keyName, @NonNull String pin, @NonNull String pin0,
                               @NonNull final BaseListener baseListener) {


        if (StorageUtils.isNullOrEmpty(appId) || StorageUtils.isNullOrEmpty(keyName) || baseListener == null || StorageUtils.isNullOrEmpty(pin) || StorageUtils.isNullOrEmpty(pin0)) {
            throw new Exception("parameterIsEmptyOrNull");
        } else if (keyByteLen != 1024 && keyByteLen != 2048) {
            throw new Exception("unsupported algLength for RSA : algLength " + keyByteLen);
        }

        // Checked locally first: without a stored public key, onError is called directly and no
        // request is made.
        String pubKey = null;
        HashMap<String, String> loadPubKeyMap = StorageUtils.loadPubKeyMap(context, keyName,
                "RSA", keyByteLen);

        if (loadPubKeyMap != null) {
            pubKey = loadPubKeyMap.get("PUBKEY");
        }
        if (StorageUtils.isNullOrEmpty(pubKey)) {
            baseListener.onError("0X00310000");
        } else {
            final String finalPubKey = pubKey;

            // PostModelimpl fetches the server's information for this key. Its listener posts
            // through baseHandler like the RequestSender callbacks.
            PostModelimpl postModelImpl = new PostModelimpl(context, appId, TenantID);
            postModelImpl.getInfo(keyName, keyByteLen, "RSA", new IInfoListener() {
                @Override
                public void onError(String err) {
                    sendBaseMessage(111, err);
                }

                @Override
                public void onSuccess(InfoBaseDataBean infoBaseDataBean) {
                    String p = infoBaseDataBean.info.publicKey;

                    // The local and server public key strings must be identical. A mismatch ends
                    // with its own code, distinct from the missing-files case.
                    if (p.equals(finalPubKey)) {

                        boolean hasAlg = StorageUtils.hasKeyFiles(context, keyName,
                                "RSA", keyByteLen);
                        if (!hasAlg) {
                            sendBaseMessage(111, "0X00320000");
                        } else {
                            // keyNameBr and keyNameSign are the hashes of the current pin and of
                            // pin0 with the key name, both sent in the register request.
                            final String keyNameBr = hashToHex(pin + keyName);
                            final String keyNameSign = hashToHex(pin0 + keyName);
                            // zero is the storage key under the current pin. The client part must
                            // be readable with it before any request is sent.
                            String zero = hashToHex(pin + "0" + keyName);
                            String denrandom = extractRandomData(keyName, zero, keyByteLen);
                            if (denrandom.isEmpty() || StorageUtils.base64Decode(denrandom) == null) {
                                sendBaseMessage(111, "0X00400000");
                            } else {
                                // 调首签接口
                                final String androidId = getAndroidId();
                                final RequestSender sender = new RequestSender(context);
                                sender.sendRegisterRequest(keyByteLen, appId, appKey, TenantID,
                                        keyName, keyNameBr, keyNameSign, androidId, new Callback() {
                                            @Override
                                            public void onResult(Object result) {
                                                // After the server accepts, the client part read
                                                // above is saved again, now encrypted under the hash
                                                // of pin0 + "0" + keyName. Later calls must pass
                                                // pin0 as pin to read it back.
                                                String dsr = hashToHex(pin0 + "0" + keyName);
                                                boolean saved = saveRandomData(keyName, dsr, denrandom, getAndroidId(), keyByteLen);
                                                if (saved) {
                                                    sendBaseMessage(110, "");
                                                } else {
                                                    sendBaseMessage(111, "0X00300000");
                                                }
                                            }

                                            @Override
                                            public void onResult(String error) {
                                                sendBaseMessage(111, error);
                                            }
                                        });
                            }
                        }

                    } else {
                        sendBaseMessage(111, "0X00330000");
                    }
                }
            });

            // Installed after getInfo starts. The nested register callback also posts through
            // baseHandler, so it reaches the same listener unless another call replaces the
            // handler first.
            setBaseListener(baseListener);

        }

    }

    /**
     * 首次调用，返回p并保存公钥和d1
     *
     * @param appId
     * @param appKey
     * @param TenantID
     * @param keyByteLen
     * @param keyType
     * @param keyName
     * @param pin
     * @param baseListener
     */
    @SneakyThrows
    public void fetchKeyParts(String appId, String appKey, String TenantID, int keyByteLen, String keyType, final String
            keyName, String pin, final BaseListener baseListener) {


        // keyByteLen and keyType are forwarded without checks.
        if (StorageUtils.isNullOrEmpty(appId) || StorageUtils.isNullOrEmpty(keyName) || StorageUtils.isNullOrEmpty(pin) || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        } else {
            // Read once, so the same ANDROID_ID is sent to the server and appended to the stored
            // part.
            final String androidID = getAndroidId();
            final String keyNameBr = hashToHex(pin + keyName);
            String keyNameBr0 = hashToHex(pin + "0" + keyName);

            if (StorageUtils.isNullOrEmpty(keyNameBr) || StorageUtils.isNullOrEmpty(keyNameBr0)) {
                baseListener.onError("0X00880000");

            } else {
                final RequestSender sender = new RequestSender(context);
                final String finalKeyNameBr0 = keyNameBr0;
                sender.sendKeyPartsRequest(appId, appKey, TenantID, keyByteLen, keyType, keyName, keyNameBr,
                        androidID, new Callback() {
                            @Override
                            public void onResult(Object result) {
                                // The code stores p through savePubKey and d1 as the encrypted
                                // client part, both keyed by keyName and keyByteLen.
                                SocketResponseRSAForm info = (SocketResponseRSAForm) result;
                                String p = info.Data.responseInfo.p;
                                String d1 = info.Data.responseInfo.d1;

                                if (p == null || p.isEmpty() || d1 == null || d1.isEmpty()) {
                                    sendBaseMessage(111, "0X00200000");
                                } else {
                                    // Saved with the hash of pin + "0" + keyName, which is exactly
                                    // the keyNameBrValid every later call derives. The success
                                    // value is p.
                                    boolean saved = savePubKeyAndRandom(keyName, finalKeyNameBr0, d1, androidID, p, keyByteLen);
                                    if (saved) {
                                        sendBaseMessage(110, p);
                                    } else {
                                        sendBaseMessage(111, "0X00300000");
                                    }

                                }
                            }

                            @Override
                            public void onResult(String error) {
                                sendBaseMessage(111, error);
                            }
                        });
                setBaseListener(baseListener);

            }
        }

    }

    /**
     * Builds a certificate-request structure with Sm2Signer.create from the subject, the hash name
     * and the stored RSA public key. It pads the structure's DER encoding to the modulus size and
     * signs that block with the split key. It attaches the combined signature with setSignature
     * and returns encodeSignature() in Base64. Padding failure and length mismatch throw instead
     * of reaching the listener.
     */
    @SneakyThrows
    public void generateCsr(String appId, String appKey, String TenantID, int keyByteLen, String subject, String keyName, String pin, String signatureModel, final BaseListener baseListener) {


        if (StorageUtils.isNullOrEmpty(appId) || StorageUtils.isNullOrEmpty(keyName) ||
                StorageUtils.isNullOrEmpty(TenantID) || StorageUtils.isNullOrEmpty(pin) || baseListener == null || StorageUtils.isNullOrEmpty(subject) || StorageUtils.isNullOrEmpty(signatureModel)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (keyByteLen != 1024 && keyByteLen != 2048) {
            throw new Exception("getCSR_RSA:algorithm length:" + keyByteLen + "not supported");
        }

        // Accepted hash names, matched case-sensitively: SHA1, SHA224, SHA256, SHA384 and SHA512.
        // Unlike the PKCS#7 methods, MD5 is not accepted here.
        if (!signatureModel.equals("SHA1") && !signatureModel.equals("SHA256") && !signatureModel.equals("SHA384") && !signatureModel.equals("SHA512") && !signatureModel.equals("SHA224")) {
            throw new Exception("getCSR_RSA:hashAlg" + signatureModel + "not supported");
        }

        String pubKey = null;
        HashMap<String, String> loadPubKeyMap = StorageUtils.loadPubKeyMap(context, keyName,
                "RSA", keyByteLen);

        if (loadPubKeyMap != null) {
            pubKey = loadPubKeyMap.get("PUBKEY");
        }
        if (StorageUtils.isNullOrEmpty(pubKey)) {
            baseListener.onError("0X00310000");
        } else {

            // The stored key is Base64 DER, parsed below as an RSA public key.
            byte[] derByte = StorageUtils.base64Decode(pubKey);
            if (derByte == null) {
                baseListener.onError("0X00400000");
            } else {
                RsaPublicKey rsa = null;
                try {
                    // Parse errors of any kind leave rsa null and are reported below.
                    rsa = RsaPublicKey.parse(derByte);
                } catch (Exception e) {
                }
                if (rsa == null) {
                    baseListener.onError("0X00700000");//传入的公钥不是RSA公钥
                } else {
                    Sm2Signer signature = null;
                    try {
                        // IO or argument errors during creation leave signature null.
                        signature = Sm2Signer.create(subject, signatureModel, rsa);

                    } catch (IOException | IllegalArgumentException e) {

                    }
                    if (signature == null) {
                        baseListener.onError("0X00710000");//创建签名体失败
                    } else {
                        byte[] csrdata = null;

                        try {
                            csrdata = signature.toDer();
                        } catch (IOException e) {

                        }
                        if (csrdata == null) {
                            baseListener.onError("0X00720000");//待签名数据转为DER格式失败

                        } else {
                            byte[] PKCS1Padding_1 = null;
                            try {
                                // The padding target is the bit length of the parsed modulus, not
                                // keyByteLen. A 2048-bit modulus gives a 256-byte block.
                                PKCS1Padding_1 = StorageUtils.padBytes(csrdata, rsa.getModulus().bitLength());
                            } catch (Exception e) {

                            }
                            if (PKCS1Padding_1 == null) {
                                throw new Exception("getCSR_RSA: info after PKCS1Padding_1 is empty");
                            } else if (keyByteLen != (PKCS1Padding_1.length << 3)) {
                                // A stored key whose modulus differs from keyByteLen is caught
                                // here. If 1024 is requested but the padding is 256 bytes, 256 <<
                                // 3 = 2048 ≠ 1024 and this throws.
                                throw new Exception("getCSR_RSA:algorithm length and plaintext length does not match.plaintext length:" +
                                        PKCS1Padding_1.length + " algorithm length:" + keyByteLen);
                            } else {

                                final String keyNameBr = hashToHex(pin + keyName);
                                final String keyNameBrValid = hashToHex(pin + "0" + keyName);
                                if (StorageUtils.isNullOrEmpty(keyNameBr) || StorageUtils.isNullOrEmpty(keyNameBrValid)) {
                                    baseListener.onError("0X00880000");//keyNameBr计算错误
                                    return;
                                }

                                RequestSender sender = new RequestSender(context);
                                String p1 = StorageUtils.base64Encode(PKCS1Padding_1);
                                final byte[] finalPKCS1Padding_ = PKCS1Padding_1;
                                final Sm2Signer finalSignature = signature;
                                // From here on the flow matches signRsaWithCert. The difference is
                                // what happens to the combined value at the end.
                                sender.sendSignRequest(appId, appKey, TenantID, keyByteLen, keyName, p1, keyNameBr, getAndroidId(), new Callback() {
                                    @Override
                                    public void onResult(Object result) {
                                        // 取出des并用keyNameBrValid校验
                                        String denrandomString = extractRandomData(keyName, keyNameBrValid, keyByteLen);

                                        byte[] denrandomByte = StorageUtils.base64Decode(denrandomString);
                                        if (denrandomString.isEmpty() || denrandomByte == null || denrandomByte.length == 0) {
                                            sendBaseMessage(111, "0X00310000");
                                        } else {
                                            // native sign

                                            byte[] jniClientSign = signPartitionRSA(3, denrandomByte, finalPKCS1Padding_);
                                            if (jniClientSign == null || jniClientSign.length == 0) {
                                                sendBaseMessage(111, "0X00950000");
                                            } else {

                                                SocketResponseRSAForm response = (SocketResponseRSAForm) result;
                                                String protectSign = response == null ? null : response.Data.responseInfo.signData;
                                                if (protectSign == null || protectSign.isEmpty()) {
                                                    sendBaseMessage(111, "0X00210000");
                                                } else {
                                                    byte[] protectSignByte = null;
                                                    try {
                                                        protectSignByte = StorageUtils.base64Decode(response.Data.responseInfo.signData);
                                                    } catch (Exception npe) {

                                                    }
                                                    if (protectSignByte == null) {
                                                        sendBaseMessage(111, "0X00400000");
                                                    } else {
                                                        byte[] combine = combinePartitionRSASignature(denrandomByte, protectSignByte, jniClientSign);
                                                        if (combine == null || combine.length == 0) {
                                                            sendBaseMessage(111, "0X00960000");
                                                        } else {
                                                            // The combined RSA signature becomes the signature
                                                            // field of the structure built earlier, and
                                                            // encodeSignature then yields the full encoding.
                                                            finalSignature.setSignature(combine);
                                                            String sign64 = null;
                                                            try {
                                                                sign64 = StorageUtils.base64Encode(finalSignature.encodeSignature());
                                                            } catch (IOException e) {

                                                            }
                                                            if (StorageUtils.isNullOrEmpty(sign64)) {

                                                                sendBaseMessage(111, "0X00730000");//签名内容转换为Base64字符串失败
                                                            } else {
                                                                sendBaseMessage(110, sign64);
                                                            }

                                                        }

                                                    }


                                                }
                                            }

                                        }
                                    }

                                    @Override
                                    public void onResult(String error) {
                                        sendBaseMessage(111, error);
                                    }
                                });
                                setBaseListener(baseListener);

                            }

                        }
                    }
                }

            }

        }

    }

    /**
     * Signs up to 20 Base64 items into PKCS#7 structures with one certificate. Item 0 is signed
     * first, and only its success starts items 1 to n−1, which then run side by side. Results are
     * collected in one map keyed by index string. The batch listener gets the map once every index
     * is present and no error was flagged; otherwise it gets error messages.
     */
    @SneakyThrows
    public void signBatchPkcs7(String appID, String appKey, String tenantID, final int keyByteLen,
                               final String keyName, String pin, List<String> data, String certificate,
                               String signatureModel, final BatchSignListener batchSignListener) {
        if (StorageUtils.isNullOrEmpty(appID) || StorageUtils.isNullOrEmpty(keyName)
                || StorageUtils.isNullOrEmpty(pin) || batchSignListener == null || data == null
                || data.size() == 0 || StorageUtils.isNullOrEmpty(certificate)
                || StorageUtils.isNullOrEmpty(signatureModel)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (keyByteLen != 1024 && keyByteLen != 2048) {
            throw new Exception("algorithm length NORMAL_ERROR:" + keyByteLen);
        } else if (!signatureModel.equals("MD5") && !signatureModel.equals("SHA1") && !signatureModel.equals("SHA256")
                && !signatureModel.equals("SHA384") && !signatureModel.equals("SHA512") && !signatureModel.equals("SHA224")) {
            throw new Exception("signPKCS7" + "_RSA:hashAlg" + signatureModel + "not supported");
        } else if (data.size() > 20) {
            throw new Exception("The size of list can not be greater than 20");
        }

        // A one-element array lets the anonymous listeners share the flag. After item 0 starts, it
        // is read and written only inside listener callbacks.
        final boolean[] isError = {false};
        final HashMap<String, String> map = new HashMap<>();
        // Item 0's input decoded from Base64. It is wrapped in PKCS#7 before padding.
        final byte[] PKCS1Padding_1 = StorageUtils.base64Decode(data.get(0));
        if (PKCS1Padding_1 == null || PKCS1Padding_1.length == 0) {
            batchSignListener.onError(0, "0X00400000");//因其他原因无法解析约定的签名结构
            return;
        }
        signPkcs7Item(0, appID, appKey, tenantID, keyByteLen, keyName, pin, PKCS1Padding_1, certificate, signatureModel, new BatchItemListener() {
            @Override
            public void onSuccess(int index, String result) {
                map.put(String.valueOf(index), result);
                // With one item the map is complete after item 0.
                if (1 == data.size()) {
                    map.put(String.valueOf(index), result);
                    sendMapResult(map);
                } else {
                    // Example with 3 items: item 0 succeeds and the map holds "0". Items 1 and 2
                    // start here, and whichever finishes second brings the map size to 3 and sends
                    // it.
                    for (int count = 1; count < data.size(); count++) {
                        byte[] item_des = StorageUtils.base64Decode(data.get(count));
                        // An undecodable item flags the batch and sends its own error, but the
                        // loop still starts the remaining items. Their later successes then no
                        // longer send the map.
                        if (item_des == null || item_des.length == 0) {
                            isError[0] = true;
                            sendErrorMessage(count, "0X00400000");//因其他原因无法解析约定的签名结构
                            continue;
                        }

                        signPkcs7Item(count, appID, appKey, tenantID, keyByteLen, keyName, pin, item_des, certificate, signatureModel, new BatchItemListener() {
                            @Override
                            public void onSuccess(int index, String result) {
                                map.put(String.valueOf(index), result);
                                // Both conditions matter: the flag blocks delivery after any
                                // error, and the size check waits until every index has reported.
                                if (!isError[0] && map.size() == data.size()) {
                                    sendMapResult(map);
                                }
                            }

                            @Override
                            public void onError(int index, String error) {
                                // Only the first signing error is forwarded; later ones are
                                // dropped once the flag is set. Decode errors in the loop above
                                // bypass this check.
                                if (!isError[0]) {
                                    isError[0] = true;
                                    sendErrorMessage(index, error);
                                }
                            }
                        });


                    }


                }

            }

            @Override
            public void onError(int index, String error) {
                isError[0] = true;
                sendErrorMessage(index, error);
            }
        });
        // Installed after item 0 starts. sendMapResult and sendErrorMessage read batchHandler when
        // they run.
        setBatchListener(batchSignListener);
    }

    /**
     * Same batch scheme as signBatchPkcs7, but each item is split-signed directly and limited to
     * keyByteLen / 8 − 11 bytes. Only the item count is validated before the key size.
     */
    @SneakyThrows
    public void signBatchRsa(String appID, String appKey, String tenantID, final int keyByteLen,
                             final String keyName, String pin, List<String> data, final BatchSignListener
                                     batchSignListener) {
        if (StorageUtils.isNullOrEmpty(appID) || StorageUtils.isNullOrEmpty(keyName)
                || StorageUtils.isNullOrEmpty(pin) || batchSignListener == null || data == null
                || data.size() == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        } else if (data.size() > 20) {
            throw new Exception("The size of list can not be greater than 20");
        } else if (keyByteLen != 1024 && keyByteLen != 2048) {
            throw new Exception("keyLen with RSA sign only can be 1024 or 2048");
        }
        final boolean[] isError = {false};
        final HashMap<String, String> map = new HashMap<>();
        // Item 0 is decoded before any request, so a bad first item fails synchronously.
        final byte[] data_1 = StorageUtils.base64Decode(data.get(0));

        if (data_1 == null || data_1.length == 0) {
            batchSignListener.onError(0, "0X00400000");//因其他原因无法解析约定的签名结构
            return;
        } else if (data_1.length > (keyByteLen >> 3) - 11) {
            // Example: 1024 bits allows 117 bytes, so a 118-byte item 0 is rejected here. onError
            // is called directly and batchHandler is not installed, because the rest sits in the
            // else branch.
            batchSignListener.onError(0, "0X00430000");//数据长度大于（密钥长度/8）-11
        } else {
            signBatchItem(0, keyByteLen, appID, appKey, tenantID, keyName, pin, data_1, new BatchItemListener() {
                @Override
                public void onSuccess(int index, String result) {

                    if (1 == data.size()) {
                        map.put(String.valueOf(index), result);
                        sendMapResult(map);
                    } else {
                        map.put(String.valueOf(index), result);
                        for (int count = 1; count < data.size(); count++) {
                            byte[] item_des = StorageUtils.base64Decode(data.get(count));
                            if (item_des == null || item_des.length == 0) {
                                isError[0] = true;
                                sendErrorMessage(count, "0X00400000");//因其他原因无法解析约定的签名结构
                                continue;
                            }
                            // Items after the first get the same length limit; a violation flags
                            // the batch without stopping the loop.
                            if (item_des.length > (keyByteLen >> 3) - 11) {
                                isError[0] = true;
                                sendErrorMessage(count, "0X00430000");//数据长度大于（密钥长度/8）-11
                            } else {
                                signBatchItem(count, keyByteLen, appID, appKey, tenantID, keyName, pin, item_des, new BatchItemListener() {
                                    @Override
                                    public void onSuccess(int index, String result) {
                                        map.put(String.valueOf(index), result);
                                        // Delivered only from the last item to finish, and only if
                                        // no item failed.
                                        if (!isError[0] && map.size() == data.size()) {
                                            sendMapResult(map);
                                        }
                                    }

                                    @Override
                                    public void onError(int index, String error) {
                                        if (!isError[0]) {
                                            isError[0] = true;
                                            sendErrorMessage(index, error);
                                        }
                                    }
                                });
                            }

                        }


                    }

                }

                @Override
                public void onError(int index, String error) {
                    isError[0] = true;
                    sendErrorMessage(index, error);
                }
            });
            // Installed only in the branch that started item 0, so synchronous rejections above
            // never install a batch handler.
            setBatchListener(batchSignListener);

        }
    }

    /**
     * Builds a PKCS#7 signed structure over data with the given certificate and the split RSA key.
     * It follows the same sequence as signPkcs7Item, but for one input and reported through
     * baseHandler. Success carries the Base64 encoding from buildSignedData.
     */
    @SneakyThrows
    public void verifyPkcs7Signature(String appID, String appKey, String tenantID, final int keyByteLen,
                                     final String keyName, String pin, byte[] data, String certificate,
                                     String signatureModel, final BaseListener baseListener) {
        if (StorageUtils.isNullOrEmpty(appID) || StorageUtils.isNullOrEmpty(keyName)
                || StorageUtils.isNullOrEmpty(pin) || baseListener == null || data == null || data.length == 0 ||
                StorageUtils.isNullOrEmpty(certificate) || StorageUtils.isNullOrEmpty(signatureModel)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (keyByteLen != 1024 && keyByteLen != 2048) {
            throw new Exception("algorithm length NORMAL_ERROR:" + keyByteLen);
        } else if (!signatureModel.equals("MD5") && !signatureModel.equals("SHA1") && !signatureModel.equals("SHA256")
                && !signatureModel.equals("SHA384") && !signatureModel.equals("SHA512") && !signatureModel.equals("SHA224")) {
            throw new Exception("signPKCS7" + "_RSA:hashAlg" + signatureModel + "not supported");
        }

        X509CertificateObject[] chain = new X509CertificateObject[1];
        ASN1InputStream in = null;
        try {
            in = new ASN1InputStream(StorageUtils.base64Decode(certificate));
        } catch (Exception ignore) {
        }
        if (in == null) {
            baseListener.onError("0X00970000");
            return;
        }
        // Unlike signPkcs7Item, read and conversion errors here are not caught; they leave the
        // method as exceptions through @SneakyThrows.
        ASN1Sequence seq = (ASN1Sequence) in.readObject();
        chain[0] = new X509CertificateObject(org.bouncycastle.asn1.x509.Certificate.getInstance(seq));

        Pkcs7Signature p7 = null;
        byte[] pkcs7SignedData = null;
        try {
            p7 = new Pkcs7Signature(null, chain, signatureModel, new Date());
            p7.update(data);
            pkcs7SignedData = p7.sign();
        } catch (Exception ignore) {

        }

        if (p7 == null || pkcs7SignedData == null || pkcs7SignedData.length == 0) {
            baseListener.onError("0X00980000");
            return;
        }

        // The padding limit applies to the PKCS#7 bytes from sign(), not to data, so a large input
        // only fails at this point.
        byte[] PKCS1Padding_1 = StorageUtils.padBytes(pkcs7SignedData, keyByteLen);
        if (PKCS1Padding_1 == null || PKCS1Padding_1.length == 0) {
            baseListener.onError("0X00410000");//数据补位处理结果为空
            return;
        }

        final String base64_PKCS1Padding_1 = StorageUtils.base64Encode(PKCS1Padding_1);
        final String keyNameBr = hashToHex(pin + keyName);
        final String keyNameBrValid = hashToHex(pin + "0" + keyName);
        if (StorageUtils.isNullOrEmpty(keyNameBr) || StorageUtils.isNullOrEmpty(keyNameBrValid)) {
            baseListener.onError("0X00880000");//keyNameBr计算错误
            return;
        }

        final Pkcs7Signature finalP = p7;
        final byte[] finalPKCS1Padding_ = PKCS1Padding_1;
        final String androidId = getAndroidId();
        final RequestSender sender = new RequestSender(context);
        sender.sendSignRequest(appID, appKey, tenantID, keyByteLen, keyName, base64_PKCS1Padding_1, keyNameBr, androidId, new Callback() {
            @Override
            public void onResult(Object result) {
                // 判断Data、androidID与首签的对比
                String denrandomString = extractRandomData(keyName, keyNameBrValid, keyByteLen);
                byte[] denrandomByte = StorageUtils.base64Decode(denrandomString);
                if (denrandomString.isEmpty() || denrandomByte == null || denrandomByte.length == 0) {
                    sendBaseMessage(111, "0X00310000");
                    return;
                }

                // 调用jni，获得客户端数据
                byte[] jniClientSign = signPartitionRSA(3, denrandomByte, finalPKCS1Padding_);
                if (jniClientSign == null || jniClientSign.length == 0) {
                    sendBaseMessage(111, "0X00950000");
                    return;
                }
                // 获得服务端数据
                SocketResponseRSAForm response = (SocketResponseRSAForm) result;
                String protectSign = response == null ? null : response.Data.responseInfo.signData;
                if (protectSign == null || protectSign.isEmpty()) {
                    sendBaseMessage(111, "0X00210000");
                    return;
                }
                byte[] base64ProtectSignByte = null;
                try {
                    base64ProtectSignByte = StorageUtils.base64Decode(response.Data.responseInfo.signData);
                } catch (Exception ignore) {
                }

                if (base64ProtectSignByte == null) {
                    sendBaseMessage(111, "0X00400000");
                    return;
                }

                // 调用jni，生成签名数据
                byte[] combine = combinePartitionRSASignature(denrandomByte, base64ProtectSignByte, jniClientSign);
                if (combine == null || combine.length == 0) {
                    sendBaseMessage(111, "0X00960000");
                    return;
                }

                // The combined signature is inserted into the same instance that produced the
                // padded bytes.
                byte[] pkcs7 = finalP.buildSignedData(combine);
                if (pkcs7 == null || pkcs7.length == 0)
                    sendBaseMessage(111, "0X00990000");
                else
                    sendBaseMessage(110, StorageUtils.base64Encode(pkcs7));
            }

            @Override
            public void onResult(String error) {
                sendBaseMessage(111, error);
            }
        });
        setBaseListener(baseListener);
    }

    /**
     * Compares the stored public key with the one known to the server.
     *
     * @param keyName
     * @param appId
     * @param tenantID
     * @param keyByteLen
     * @param baseListener
     */
    @SneakyThrows
    public void checkPublicKey(final String keyName, String appId, String tenantID, final int keyByteLen,
                               final BaseListener baseListener) {
        // keyByteLen is not range-checked here; it only selects which stored key and server record
        // are compared.
        if (StorageUtils.isNullOrEmpty(appId) || StorageUtils.isNullOrEmpty(keyName) || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        String pubKey = null;
        HashMap<String, String> loadPubKeyMap = StorageUtils.loadPubKeyMap(context, keyName,
                "RSA", keyByteLen);

        if (loadPubKeyMap != null) {
            pubKey = loadPubKeyMap.get("PUBKEY");
        }
        if (StorageUtils.isNullOrEmpty(pubKey)) {
            baseListener.onError("0X00310000");
        } else {
            final String finalPubKey = pubKey;

            PostModelimpl postModelImpl = new PostModelimpl(context, appId, tenantID);
            postModelImpl.getInfo(keyName, keyByteLen, "RSA", new IInfoListener() {
                @Override
                public void onError(String err) {
                    sendBaseMessage(111, err);
                }

                @Override
                public void onSuccess(InfoBaseDataBean infoBaseDataBean) {
                    // Success needs both a match with the server's key and local key files. The
                    // two failures use different codes.
                    if (infoBaseDataBean.info.publicKey.equals(finalPubKey)) {
                        if (StorageUtils.hasKeyFiles(context, keyName, "RSA", keyByteLen)) {
                            sendBaseMessage(110, "");
                        } else {
                            sendBaseMessage(111, "0X00320000");
                        }
                    } else {
                        sendBaseMessage(111, "0X00330000");
                    }
                }
            });

            setBaseListener(baseListener);
        }
    }

    /**
     * Parses signature as a PKCS#7 structure, feeds data into it and returns its verify() result.
     * It runs synchronously and uses neither the server nor the stored key.
     */
    @SneakyThrows
    public boolean verifySignature(byte[] data, byte[] signature) {
        if (data == null || data.length == 0 || signature == null || signature.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        Pkcs7Signature p7 = new Pkcs7Signature(signature);
        p7.update(data);
        return p7.verify();
    }

    /**
     * Opens signature with the certificate's public key using the chosen padding. It returns true
     * only if the recovered bytes equal src exactly. No hashing or DigestInfo parsing happens
     * here, so src must be the exact block that was processed with the private key.
     */
    public boolean verifyCertSignature(byte[] certBase64, byte[] src, byte[] signature, int pad) throws InvalidKeyException, NoSuchAlgorithmException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, SdkException {
        if (src == null || certBase64 == null || src.length == 0 || certBase64.length == 0 || signature == null || signature.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        Certificate cert;
        try {
            // A parse failure is rethrown as SdkException with its own message.
            cert = cf.generateCertificate(new ByteArrayInputStream(certBase64));
        } catch (CertificateException e) {
            throw new SdkException("certificate could not be parsed");
        }
        PublicKey pubKey = cert.getPublicKey();
        Cipher cp = null;
        // 0 and 17: PKCS#1 v1.5, 18: OAEP, 16: no padding
        if (pad != 0 && pad != BusinessModel.RSAPKCS1Padding
                && pad != BusinessModel.RSAOAEPPadding
                && pad != BusinessModel.RSANoPadding) {
            throw new SdkException("unsupported paddingModel: " + pad);
        }

        if (pad == 0 || pad == BusinessModel.RSAPKCS1Padding) {
            cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        }
        if (pad == BusinessModel.RSAOAEPPadding) {
            cp = Cipher.getInstance("RSA/ECB/OAEPPadding");
        }
        if (pad == BusinessModel.RSANoPadding) {
            cp = Cipher.getInstance("RSA/ECB/NoPadding");
        }
        // Decrypt mode with a public key performs the raw RSA public operation. With a padded
        // mode, a wrong key or corrupted signature can throw BadPaddingException rather than
        // return false.
        cp.init(Cipher.DECRYPT_MODE, pubKey);
        // update's return value is ignored because RSA ciphers buffer the block, and doFinal
        // returns the whole result.
        cp.update(signature);
        byte[] data_after_verify = cp.doFinal();

        return Arrays.equals(data_after_verify, src);
    }

    /**
     * Sends a status request for the key. On a reply it checks that the client part can still be
     * decrypted with this pin and matches this device; success carries an empty string. Only the
     * reply's arrival is used; its content is not read.
     */
    @SneakyThrows
    public void checkSignStatus(final String appID, String appKey, String tenantID, final int keyByteLen,
                                final String keyName, String pin, final BaseListener baseListener) {
        if (StorageUtils.isNullOrEmpty(appID) || StorageUtils.isNullOrEmpty(keyName)
                || StorageUtils.isNullOrEmpty(pin) || baseListener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        } else if (keyByteLen != 1024 && keyByteLen != 2048) {
            throw new Exception("keyLen with RSA sign only can be 1024 or 2048");
        } else {
            final String keyNameBr = hashToHex(pin + keyName);
            final String keyNameBrValid = hashToHex(pin + "0" + keyName);
            if (StorageUtils.isNullOrEmpty(keyNameBr) || StorageUtils.isNullOrEmpty(keyNameBrValid)) {
                baseListener.onError("0X00880000");//keyNameBr计算错误
            } else {
                final RequestSender sender = new RequestSender(context);
                sender.sendStatusRequest(keyByteLen, appID, appKey, tenantID, keyName, keyNameBr, getAndroidId(), new Callback() {
                    @Override
                    public void onResult(Object result) {
                        String denrandomString = extractRandomData(keyName, keyNameBrValid, keyByteLen);
                        byte[] denrandomByte = StorageUtils.base64Decode(denrandomString);
                        // The outcome depends only on local storage: a reply for a key whose part
                        // cannot be read is still reported as a failure.
                        if (denrandomString.isEmpty() || denrandomByte == null || denrandomByte.length == 0) {
                            sendBaseMessage(111, "0X00310000");
                        } else {
                            sendBaseMessage(110, "");
                        }
                    }

                    @Override
                    public void onResult(String error) {
                        sendBaseMessage(111, error);
                    }
                });
                setBaseListener(baseListener);
            }

        }
    }

    /**
     * Delivers single results on the Looper of the thread that created it. what 110 maps to
     * onSuccess and 111 to onError, both with the String in obj, and other values are ignored.
     */
    private static class BaseHandler extends Handler {
        private final WeakReference<Context> weakcontext;
        private final BaseListener baseListener;

        BaseHandler(Context context, BaseListener baseListener) {
            weakcontext = new WeakReference<>(context);
            this.baseListener = baseListener;

        }

        @Override
        public void handleMessage(Message msg) {
            Context context = weakcontext.get();
            // Once the weakly held context has been collected, messages are dropped and the
            // listener is never called.
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case 110:
                    // Handler send result
                    baseListener.onSuccess((String) msg.obj);
                    break;
                case 111:
                    // Handler send error
                    baseListener.onError((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Delivers batch results: what 110 hands the index map to onSuccess and 111 hands arg1 and the
     * code to onError. It holds the context weakly in the same way as BaseHandler.
     */
    private static class BatchHandler extends Handler {
        private final WeakReference<Context> weakcontext;
        private final BatchSignListener baseListener;

        BatchHandler(Context context, BatchSignListener baseListener) {
            weakcontext = new WeakReference<>(context);
            this.baseListener = baseListener;

        }

        @Override
        public void handleMessage(Message msg) {
            Context context = weakcontext.get();
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case 110:
                    // Handler send result
                    try {
                        // The cast is to a raw HashMap. A wrong obj type, or an exception thrown
                        // inside onSuccess, lands in the catch and becomes onError at index 0.
                        baseListener.onSuccess((HashMap<String, String>) msg.obj);
                    } catch (Exception e) {
                        baseListener.onError(0, "0X00440000");
                    }
                    break;
                case 111:
                    // Handler send error
                    baseListener.onError(msg.arg1, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Delivers item results to a BatchItemListener with arg1 as index. It drops messages once its
     * weakly held context is gone, like the other handlers.
     */
    private static class ItemHandler extends Handler {
        private final WeakReference<Context> weakcontext;
        private final BatchItemListener baseListener;

        ItemHandler(Context context, BatchItemListener baseListener) {
            weakcontext = new WeakReference<>(context);
            this.baseListener = baseListener;

        }

        @Override
        public void handleMessage(Message msg) {
            Context context = weakcontext.get();
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case 110:
                    // Handler send result
                    baseListener.onSuccess(msg.arg1, (String) msg.obj);
                    break;
                case 111:
                    // Handler send error
                    baseListener.onError(msg.arg1, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
