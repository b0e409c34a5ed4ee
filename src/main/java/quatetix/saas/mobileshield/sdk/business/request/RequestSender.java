package quatetix.saas.mobileshield.sdk.business.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.Callback;
import quatetix.saas.mobileshield.sdk.business.utils.SocketClient;

/**
 * Builds the one-line JSON request of each business call and sends it through SocketClient.
 * Every request carries command, companyId, appId (package name), secretKey, alias and androidId;
 * the reply reaches the Callback on the calling thread.
 */
public class RequestSender {
    private final Context context;

    public RequestSender(Context context) {
        this.context = context;
    }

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

    public void sendDecryptRequest(String companyId, String appId, String secretKey, String alias, String hashone,
                                   String secondCipher, String androidId, Callback callback) {
        send(callback, "decrypt", companyId, appId, secretKey, alias, androidId,
                "hashone", hashone, "secondCipher", secondCipher);
    }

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

    public void sendSignatureRequest(String companyId, String appId, String secretKey, String alias, String data,
                                     String sig, String androidId, Callback callback) {
        send(callback, "verify", companyId, appId, secretKey, alias, androidId, "data", data, "sig", sig);
    }

    public void sendKeyRequest(String companyId, String appId, String secretKey, String alias, String androidId,
                               String pin, Callback callback) {
        send(callback, "updateKey", companyId, appId, secretKey, alias, androidId, "pin", pin);
    }

    public void sendModifyRequest(String companyId, String appId, String secretKey, String alias, String pin,
                                  String androidId, Callback callback) {
        send(callback, "modify", companyId, appId, secretKey, alias, androidId, "pin", pin);
    }

    public void sendDeviceInfo(String companyId, String appId, String secretKey, String alias, String androidId,
                               Callback callback) {
        send(callback, "logout", companyId, appId, secretKey, alias, androidId);
    }

    private void send(final Callback callback, String command, String companyId, String appId, String secretKey,
                      String alias, String androidId, String... fields) {
        JsonObject request = new JsonObject();
        request.addProperty("command", command);
        request.addProperty("companyId", companyId);
        request.addProperty("appId", appId);
        request.addProperty("secretKey", secretKey);
        request.addProperty("alias", alias);
        request.addProperty("androidId", androidId);
        for (int i = 0; i < fields.length; i += 2) {
            request.addProperty(fields[i], fields[i + 1]);
        }
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 100001) {
                    callback.onSuccess(msg.obj);
                } else {
                    callback.onError((String) msg.obj);
                }
                return true;
            }
        });
        new SocketClient(context).setHandler(handler).setResultClass(SocketResponseSM2Form.class)
                .setRequest(request.toString()).start();
    }
}
