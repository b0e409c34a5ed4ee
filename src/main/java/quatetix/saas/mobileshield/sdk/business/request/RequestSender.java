/*
 * Each public method only picks a command name and its extra key/value pairs, then funnels into
 * one private send. That send builds a flat JSON object and hands it, with a fresh Handler, to a
 * new SocketClient. Methods without an int go through the short send and use SocketResponseSM2Form
 * as the result class; those with one go through sendRSA, which appends bits and uses
 * SocketResponseRSAForm. Several names differ from the command they send, and the position of
 * bits, pin and androidId varies among overloads, so callers must check each signature.
 */
package quatetix.saas.mobileshield.sdk.business.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;

import java.util.Arrays;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.Callback;
import quatetix.saas.mobileshield.sdk.business.utils.SocketClient;

/**
 * Builds the one-line JSON request of each business call and sends it through SocketClient.
 * Every request carries command, companyId, appId (package name), secretKey, alias and androidId,
 * an RSA one also bits (the overloads taking an int);
 * the reply reaches the Callback on the calling thread.
 */
public class RequestSender {
    /**
     * Only handed on to each SocketClient.
     */
    private final Context context;

    public RequestSender(Context context) {
        this.context = context;
    }

    /**
     * Unlike sendKeyPartsRequest, this register request also sends postCert.
     */
    public void sendRegisterRequest(String ca, String companyId, String appId, String secretKey, String alias,
                                    String hashone, String postCert, String androidId, Callback callback) {
        send(callback, "register", companyId, appId, secretKey, alias, androidId,
                "ca", ca, "hashone", hashone, "postCert", postCert);
    }

    public void sendSignRequest(String companyId, String appId, String secretKey, String alias, String signData,
                                String hashone, String postCert, String androidId, Callback callback) {
        send(callback, "sign", companyId, appId, secretKey, alias, androidId,
                "signData", signData, "hashone", hashone, "postCert", postCert);
    }

    /**
     * The ciphertext goes under secondCipher here, but under cipher in the overload taking bits.
     */
    public void sendDecryptRequest(String companyId, String appId, String secretKey, String alias, String hashone,
                                   String secondCipher, String androidId, Callback callback) {
        send(callback, "decrypt", companyId, appId, secretKey, alias, androidId,
                "hashone", hashone, "secondCipher", secondCipher);
    }

    /**
     * Both hashes are sent, the old one under the hashone key.
     */
    public void sendChangePasswordRequest(String companyId, String appId, String secretKey, String alias,
                                          String hashOld, String hashNew, String androidId, Callback callback) {
        send(callback, "changePassword", companyId, appId, secretKey, alias, androidId,
                "hashone", hashOld, "hashNew", hashNew);
    }

    public void sendStatusRequest(String companyId, String appId, String secretKey, String alias, String hashone,
                                  String androidId, Callback callback) {
        send(callback, "status", companyId, appId, secretKey, alias, androidId, "hashone", hashone);
    }

    public void sendFetchRequest(String companyId, String appId, String secretKey, String alias, String hashone,
                                 String androidId, Callback callback) {
        send(callback, "fetchCert", companyId, appId, secretKey, alias, androidId, "hashone", hashone);
    }

    /**
     * Sends the verify command with the data and its signature.
     */
    public void sendSignatureRequest(String companyId, String appId, String secretKey, String alias, String data,
                                     String sig, String androidId, Callback callback) {
        send(callback, "verify", companyId, appId, secretKey, alias, androidId, "data", data, "sig", sig);
    }

    /**
     * Same command as sendNotify without bits; androidId comes before pin here but after it in
     * sendModifyRequest.
     */
    public void sendKeyRequest(String companyId, String appId, String secretKey, String alias, String androidId,
                               String pin, Callback callback) {
        send(callback, "updateKey", companyId, appId, secretKey, alias, androidId, "pin", pin);
    }

    public void sendModifyRequest(String companyId, String appId, String secretKey, String alias, String pin,
                                  String androidId, Callback callback) {
        send(callback, "modify", companyId, appId, secretKey, alias, androidId, "pin", pin);
    }

    /**
     * Sends the logout command with only the six common fields.
     */
    public void sendDeviceInfo(String companyId, String appId, String secretKey, String alias, String androidId,
                               Callback callback) {
        send(callback, "logout", companyId, appId, secretKey, alias, androidId);
    }

    /**
     * The register command with bits; it sends no postCert.
     */
    public void sendKeyPartsRequest(String companyId, String appId, String secretKey, int bits, String ca, String alias,
                                    String hashone, String androidId, Callback callback) {
        sendRSA(callback, "register", bits, companyId, appId, secretKey, alias, androidId, "ca", ca, "hashone", hashone);
    }

    public void sendSignRequest(String companyId, String appId, String secretKey, int bits, String alias, String signData,
                                String hashone, String androidId, Callback callback) {
        sendRSA(callback, "sign", bits, companyId, appId, secretKey, alias, androidId, "signData", signData, "hashone", hashone);
    }

    /**
     * Here bits comes first, unlike sendSignRequest, where it follows secretKey.
     */
    public void sendDecryptRequest(int bits, String companyId, String appId, String secretKey, String alias,
                                   String hashone, String cipher, String androidId, Callback callback) {
        sendRSA(callback, "decrypt", bits, companyId, appId, secretKey, alias, androidId, "hashone", hashone, "cipher", cipher);
    }

    /**
     * Shares its name with the register call but sends changePassword, told apart only by the
     * leading int.
     */
    public void sendRegisterRequest(int bits, String companyId, String appId, String secretKey, String alias,
                                    String hashOld, String hashNew, String androidId, Callback callback) {
        sendRSA(callback, "changePassword", bits, companyId, appId, secretKey, alias, androidId, "hashone", hashOld, "hashNew", hashNew);
    }

    public void sendStatusRequest(int bits, String companyId, String appId, String secretKey, String alias,
                                  String hashone, String androidId, Callback callback) {
        sendRSA(callback, "status", bits, companyId, appId, secretKey, alias, androidId, "hashone", hashone);
    }

    public void sendCertRequest(int bits, String companyId, String appId, String secretKey, String alias,
                                String hashone, String androidId, Callback callback) {
        sendRSA(callback, "fetchCert", bits, companyId, appId, secretKey, alias, androidId, "hashone", hashone);
    }

    /**
     * Sends verify with the same fields as sendSignatureRequest plus bits.
     */
    public void sendEncryptRequest(String companyId, String appId, String secretKey, int bits, String alias, String data,
                                   String sig, String androidId, Callback callback) {
        sendRSA(callback, "verify", bits, companyId, appId, secretKey, alias, androidId, "data", data, "sig", sig);
    }

    public void sendNotify(String companyId, String appId, String secretKey, int bits, String alias, String androidId,
                           String pin, Callback callback) {
        sendRSA(callback, "updateKey", bits, companyId, appId, secretKey, alias, androidId, "pin", pin);
    }

    public void sendRecordRequest(int bits, String companyId, String appId, String secretKey, String alias, String pin,
                                  String androidId, Callback callback) {
        sendRSA(callback, "modify", bits, companyId, appId, secretKey, alias, androidId, "pin", pin);
    }

    /**
     * The logout command with bits and no other fields.
     */
    public void sendSimpleRequest(String companyId, String appId, String secretKey, int bits, String alias,
                                  String androidId, Callback callback) {
        sendRSA(callback, "logout", bits, companyId, appId, secretKey, alias, androidId);
    }

    private void sendRSA(Callback callback, String command, int bits, String companyId, String appId, String secretKey,
                         String alias, String androidId, String... fields) {
        // For fields ["hashone", "h"] and bits 2048 the copy is ["hashone", "h", "bits", "2048"],
        // so bits is always the last key.
        String[] all = Arrays.copyOf(fields, fields.length + 2);
        all[fields.length] = "bits";
        all[fields.length + 1] = String.valueOf(bits);
        send(SocketResponseRSAForm.class, callback, command, companyId, appId, secretKey, alias, androidId, all);
    }

    private void send(final Callback callback, String command, String companyId, String appId, String secretKey,
                      String alias, String androidId, String... fields) {
        // A request without bits is always read back as SocketResponseSM2Form.
        send(SocketResponseSM2Form.class, callback, command, companyId, appId, secretKey, alias, androidId, fields);
    }

    private void send(Class<?> resultClass, final Callback callback, String command, String companyId, String appId,
                      String secretKey, String alias, String androidId, String... fields) {
        JsonObject request = new JsonObject();
        // The six common keys go first, in this order; JsonObject keeps one value per key, so an
        // extra field with the same name would replace it.
        request.addProperty("command", command);
        request.addProperty("companyId", companyId);
        request.addProperty("appId", appId);
        request.addProperty("secretKey", secretKey);
        request.addProperty("alias", alias);
        request.addProperty("androidId", androidId);
        // fields alternate key and value, so their count must be even; an odd count makes fields[i
        // + 1] run past the end and throw.
        for (int i = 0; i < fields.length; i += 2) {
            request.addProperty(fields[i], fields[i + 1]);
        }
        // A Handler built this way binds to the calling thread's Looper, so the caller must be on
        // a thread that has one, and the callback runs on that thread.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every other what goes to onError, so its obj must be a String or the cast
                // throws.
                if (msg.what == 100001) {
                    callback.onSuccess(msg.obj);
                } else {
                    callback.onError((String) msg.obj);
                }
                return true;
            }
        });
        // A new SocketClient and Handler are made per call; nothing is reused between requests.
        new SocketClient(context).setHandler(handler).setResultClass(resultClass)
                .setRequest(request.toString()).start();
    }
}
