/*
 * Turns each account or certificate operation into a JSON command, posts it on its own background
 * RequestThread, and passes the outcome to a caller-supplied listener through a Handler made for
 * that call. Each public method first checks its arguments on the calling thread. It then fills a
 * RequestInfo.OData with the shared identity fields (package name, companyId, secretKey, Android
 * ID) plus its own fields, serializes it with Gson and starts the thread. The thread posts
 * what=100 with a parsed bean or what=102 with an error string, and the matching nested Handler
 * turns that into onSuccess or onError. Calls return at once, and results arrive later on the
 * Looper of the thread that made the call.
 */
package quatetix.saas.mobileshield.sdk.postinfo.define;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.postinfo.net.RequestThread;
import quatetix.saas.mobileshield.sdk.postinfo.net.SdkUtils;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.LoginReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.RequestInfo;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISignInfoListReturnListener;

public class PostModelimpl implements PostModel {
    private final Context context;
    private final String appId;
    private final String companyId;
    /**
     * Copied into the body of every request; this class uses it for nothing else.
     */
    private final String secretKey;
    /**
     * Not final because it is assigned in both the try and the catch of the constructor, which a
     * final field would not allow.
     */
    private String postUrl;

    public PostModelimpl(@NonNull Context context, @NonNull String companyId, @NonNull String secretKey) {
        this.context = context;
        this.companyId = companyId;
        this.secretKey = secretKey;
        // Resolved once here; SdkUtils returns a placeholder name if the package lookup fails, so
        // appId is never null.
        this.appId = SdkUtils.getAppPackageName(this.context);
        try {
            // The endpoint comes from a string resource; if that lookup throws, the catch below
            // falls back to a built-in URL.
            this.postUrl = this.context.getResources().getString(R.string.post_url);
        } catch (Exception e) {
            this.postUrl = "http://203.0.113.10:9080/MobileShield/mobileshield.do";
        }
    }

    /**
     * Uses the literal key of Settings.Secure.ANDROID_ID; a null result leaves udid null, and the
     * default Gson then omits it from the body.
     */
    private String getAndroidId() {
        return Settings.Secure.getString(this.context.getContentResolver(), "android_id");
    }

    /**
     * The only request method that declares its checked exception; the others throw the same
     * exceptions through sneakyThrow. Checks run in this order: empty arguments, then an
     * unsupported algType, then an RSA length mismatch.
     */
    public void getInfo(@NonNull String loginid, int algLength, @NonNull String algType, @NonNull IInfoListener listener) throws Exception {
        // The @NonNull annotations are not enforced at run time, and the constructor does not
        // check companyId, so it is tested on every call along with the arguments.
        if (SdkUtils.isNullOrEmpty(this.companyId) || SdkUtils.isNullOrEmpty(loginid) || SdkUtils.isNullOrEmpty(algType) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        } else if (algType.equals("RSA") || algType.equals("SM2")) {
            // SM2 passes with any algLength; RSA passes only with 1024 or 2048. For example, RSA
            // with 4096 falls through to the mismatch exception.
            if (!algType.equals("RSA") || algLength == 1024 || algLength == 2048) {
                RequestInfo postValue = new RequestInfo();
                // OData is an inner class, so it needs an enclosing RequestInfo; a separate
                // throwaway instance supplies it, not postValue.
                RequestInfo.OData dataValue = new RequestInfo().new OData();
                dataValue.appId = this.appId;
                dataValue.secretKey = this.secretKey;
                dataValue.loginid = loginid;
                dataValue.companyId = this.companyId;
                dataValue.udid = getAndroidId();
                if (algType.equals("SM2")) {
                    dataValue.type = algType;
                } else {
                    // RSA with 2048 gives type "RSA2048", while SM2 sends plain "SM2" and ignores
                    // algLength.
                    dataValue.type = algType + algLength;
                }
                postValue.command = "getInfo";
                postValue.data = dataValue;
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String requestBodyString = gson.toJson(postValue);
                // The bean instance only tells RequestThread which class to parse the reply into.
                // The Handler is built here, so the calling thread must have a Looper, and the
                // listener is called back on that thread.
                new RequestThread(this.context, "post", new InfoBaseDataBean()).setUrl(this.postUrl).setBody(requestBodyString).setHandler(new InfoHandler(this.context, listener)).start();
                return;
            }
            throw new Exception("algorithm length:" + algLength + " and algType:" + algType + " does not match.");
        } else {
            throw new Exception(" algType :" + algType + " does not support.");
        }
    }

    @Override
    public void canRegisterUser(@NonNull String loginid, @NonNull ILoginReturnListener listener) {
        if (SdkUtils.isNullOrEmpty(this.companyId) || SdkUtils.isNullOrEmpty(loginid) || listener == null) {
            // Throws the checked Exception without declaring it; callers that want to catch it
            // must catch Exception itself.
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        RequestInfo postValue = new RequestInfo();
        RequestInfo.OData dataValue = new RequestInfo().new OData();
        dataValue.appId = this.appId;
        dataValue.secretKey = this.secretKey;
        dataValue.loginid = loginid;
        dataValue.companyId = this.companyId;
        dataValue.udid = getAndroidId();
        postValue.command = "verifyUser";
        postValue.data = dataValue;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String requestBodyString = gson.toJson(postValue);
        new RequestThread(this.context, "post", new LoginReturnDataBean()).setUrl(this.postUrl).setBody(requestBodyString).setHandler(new LoginHandler(this.context, listener)).start();
    }

    @Override
    public void getCert(@NonNull String loginid, int algLength, @NonNull String algType, @NonNull ICertInfoReturnListener listener) {
        if (SdkUtils.isNullOrEmpty(this.companyId) || SdkUtils.isNullOrEmpty(loginid) || SdkUtils.isNullOrEmpty(algType) || listener == null) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        } else if (algType.equals("RSA") || algType.equals("SM2")) {
            if (!algType.equals("RSA") || algLength == 1024 || algLength == 2048) {
                RequestInfo postValue = new RequestInfo();
                RequestInfo.OData dataValue = new RequestInfo().new OData();
                dataValue.appId = this.appId;
                dataValue.secretKey = this.secretKey;
                dataValue.loginid = loginid;
                dataValue.companyId = this.companyId;
                dataValue.udid = getAndroidId();
                if (algType.equals("SM2")) {
                    dataValue.type = algType;
                } else {
                    dataValue.type = algType + algLength;
                }
                postValue.command = "getCert";
                postValue.data = dataValue;
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String requestBodyString = gson.toJson(postValue);
                new RequestThread(this.context, "post", new CertInfoDataBean()).setUrl(this.postUrl).setBody(requestBodyString).setHandler(new CertInfoHandler(this.context, listener)).start();
                return;
            }
            throw sneakyThrow(new Exception("algorithm length:" + algLength + " and algType:" + algType + " does not match."));
        } else {
            throw sneakyThrow(new Exception(" algType :" + algType + " does not support."));
        }
    }

    @Override
    public void getCertInfo(@NonNull String loginid, int algLength, @NonNull String algType, @NonNull ICertListReturnListener listener) {
        if (SdkUtils.isNullOrEmpty(this.companyId) || SdkUtils.isNullOrEmpty(loginid) || SdkUtils.isNullOrEmpty(algType) || listener == null) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        } else if (algType.equals("RSA") || algType.equals("SM2")) {
            if (!algType.equals("RSA") || algLength == 1024 || algLength == 2048) {
                RequestInfo postValue = new RequestInfo();
                RequestInfo.OData dataValue = new RequestInfo().new OData();
                dataValue.appId = this.appId;
                dataValue.secretKey = this.secretKey;
                dataValue.udid = getAndroidId();
                dataValue.companyId = this.companyId;
                dataValue.loginid = loginid;
                if (algType.equals("SM2")) {
                    dataValue.type = algType;
                } else {
                    dataValue.type = algType + algLength;
                }
                postValue.command = "certinfo";
                postValue.data = dataValue;
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String requestBodyString = gson.toJson(postValue);
                new RequestThread(this.context, "post", new CertBaseDataBean()).setUrl(this.postUrl).setBody(requestBodyString).setHandler(new CertListHandler(this.context, listener)).start();
                return;
            }
            throw sneakyThrow(new Exception("algorithm length:" + algLength + " and algType:" + algType + " does not match."));
        } else {
            throw sneakyThrow(new Exception(" algType :" + algType + " does not support."));
        }
    }

    @Override
    public void getSignInfoList(@NonNull String loginid, @NonNull ISignInfoListReturnListener listener) {
        if (SdkUtils.isNullOrEmpty(this.companyId) || SdkUtils.isNullOrEmpty(loginid) || listener == null) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        RequestInfo postValue = new RequestInfo();
        RequestInfo.OData dataValue = new RequestInfo().new OData();
        dataValue.appId = this.appId;
        dataValue.secretKey = this.secretKey;
        dataValue.loginid = loginid;
        dataValue.udid = getAndroidId();
        dataValue.companyId = this.companyId;
        postValue.command = "signinfo";
        postValue.data = dataValue;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String requestBodyString = gson.toJson(postValue);
        new RequestThread(this.context, "post", new SignInfoListDataBean()).setUrl(this.postUrl).setBody(requestBodyString).setHandler(new SignInfoHandler(this.context, listener)).start();
    }

    @Override
    public void login(@NonNull String loginid, @NonNull String passwd, @NonNull ILoginReturnListener listener) {
        if (SdkUtils.isNullOrEmpty(this.companyId) || SdkUtils.isNullOrEmpty(loginid) || SdkUtils.isNullOrEmpty(passwd) || listener == null) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        RequestInfo postValue = new RequestInfo();
        RequestInfo.OData dataValue = new RequestInfo().new OData();
        dataValue.appId = this.appId;
        dataValue.secretKey = this.secretKey;
        dataValue.loginid = loginid;
        dataValue.passwd = passwd;
        dataValue.companyId = this.companyId;
        dataValue.udid = getAndroidId();
        postValue.command = "login";
        postValue.data = dataValue;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String requestBodyString = gson.toJson(postValue);
        new RequestThread(this.context, "post", new LoginReturnDataBean()).setUrl(this.postUrl).setBody(requestBodyString).setHandler(new LoginHandler(this.context, listener)).start();
    }

    @Override
    public void recordCert(@NonNull String loginid, int algLength, @NonNull String algType, int type, String encCert, String signCert, String encPrivate, @NonNull ILoginReturnListener listener) {
        if (SdkUtils.isNullOrEmpty(this.companyId) || SdkUtils.isNullOrEmpty(loginid) || SdkUtils.isNullOrEmpty(algType) || listener == null) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        } else if (algType.equals("RSA") || algType.equals("SM2")) {
            if (!algType.equals("RSA") || algLength == 1024 || algLength == 2048) {
                RequestInfo postValue = new RequestInfo();
                RequestInfo.OData dataValue = new RequestInfo().new OData();
                dataValue.appId = this.appId;
                dataValue.secretKey = this.secretKey;
                dataValue.loginid = loginid;
                dataValue.companyId = this.companyId;
                dataValue.udid = getAndroidId();
                if (algType.equals("SM2")) {
                    dataValue.type = algType;
                } else {
                    dataValue.type = algType + algLength;
                }
                if (encCert != null) {
                    dataValue.encCert = encCert;
                }
                if (encPrivate != null) {
                    dataValue.encPrivate = encPrivate;
                }
                if (signCert != null) {
                    dataValue.signCert = signCert;
                }
                // The int becomes a decimal string, so type 2 is sent as "2".
                dataValue.operType = "" + type;
                postValue.command = "updateCert";
                postValue.data = dataValue;
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String requestBodyString = gson.toJson(postValue);
                new RequestThread(this.context, "post", new LoginReturnDataBean()).setUrl(this.postUrl).setBody(requestBodyString).setHandler(new LoginHandler(this.context, listener)).start();
                return;
            }
            throw sneakyThrow(new Exception("algorithm length:" + algLength + " and algType:" + algType + " does not match."));
        } else {
            throw sneakyThrow(new Exception(" algType :" + algType + " does not support."));
        }
    }

    @Override
    public void register(@NonNull String loginid, @NonNull String passwd, @NonNull String comname, @NonNull String phone, @NonNull String email, @NonNull ILoginReturnListener listener) {
        if (SdkUtils.isNullOrEmpty(this.companyId) || SdkUtils.isNullOrEmpty(loginid) || SdkUtils.isNullOrEmpty(passwd) || SdkUtils.isNullOrEmpty(comname) || SdkUtils.isNullOrEmpty(phone) || SdkUtils.isNullOrEmpty(email) || listener == null) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        RequestInfo postValue = new RequestInfo();
        RequestInfo.OData dataValue = new RequestInfo().new OData();
        dataValue.appId = this.appId;
        dataValue.secretKey = this.secretKey;
        dataValue.udid = getAndroidId();
        dataValue.companyId = this.companyId;
        dataValue.comname = comname;
        dataValue.phone = phone;
        dataValue.email = email;
        dataValue.loginid = loginid;
        dataValue.passwd = passwd;
        postValue.command = "register";
        postValue.data = dataValue;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String requestBodyString = gson.toJson(postValue);
        new RequestThread(this.context, "post", new LoginReturnDataBean()).setUrl(this.postUrl).setBody(requestBodyString).setHandler(new LoginHandler(this.context, listener)).start();
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception propagates unchanged. The
        // RuntimeException return type is never produced, but it lets callers write throw
        // sneakyThrow(...) so the compiler sees the branch end.
        throw (T) thrown;
    }

    /**
     * Static and nested, so a queued message holds no reference to PostModelimpl. The Context is
     * held weakly so a pending reply does not keep it alive, while the listener is held strongly.
     */
    private static class CertInfoHandler extends Handler {
        private final ICertInfoReturnListener listener;
        private final WeakReference<Context> contextRef;

        CertInfoHandler(Context context, ICertInfoReturnListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the Context has been collected, the message is dropped and the listener gets
            // neither callback.
            Context context = this.contextRef.get();
            if (context != null) {
                switch (msg.what) {
                    // RequestThread sends 100 only when the server reported its success errCode;
                    // obj is then the parsed bean.
                    case 100:
                        try {
                            CertInfoDataBean certInfoDataBean = (CertInfoDataBean) msg.obj;
                            this.listener.onSuccess(certInfoDataBean);
                            return;
                        } catch (Exception e) {
                            this.listener.onError("0X00520000");
                            return;
                        }
                    // obj is a String here: the server's errCode, a fixed code from RequestThread,
                    // or an exception message, which may be null.
                    case 102:
                        this.listener.onError((String) msg.obj);
                        return;
                    // Other what values are ignored.
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Same dispatch as CertInfoHandler, casting the success payload to CertBaseDataBean.
     */
    private static class CertListHandler extends Handler {
        private final ICertListReturnListener listener;
        private final WeakReference<Context> contextRef;

        CertListHandler(Context context, ICertListReturnListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = this.contextRef.get();
            if (context != null) {
                switch (msg.what) {
                    case 100:
                        try {
                            CertBaseDataBean certBaseDataBean = (CertBaseDataBean) msg.obj;
                            this.listener.onSuccess(certBaseDataBean);
                            return;
                        } catch (Exception e) {
                            this.listener.onError("0X00520000");
                            return;
                        }
                    case 102:
                        this.listener.onError((String) msg.obj);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Same dispatch, casting the success payload to SignInfoListDataBean.
     */
    private static class SignInfoHandler extends Handler {
        private final ISignInfoListReturnListener listener;
        private final WeakReference<Context> contextRef;

        SignInfoHandler(Context context, ISignInfoListReturnListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = this.contextRef.get();
            if (context != null) {
                switch (msg.what) {
                    case 100:
                        try {
                            SignInfoListDataBean signInfoBaseDataBean = (SignInfoListDataBean) msg.obj;
                            this.listener.onSuccess(signInfoBaseDataBean);
                            return;
                        } catch (Exception e) {
                            this.listener.onError("0X00520000");
                            return;
                        }
                    case 102:
                        this.listener.onError((String) msg.obj);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Same dispatch, casting the success payload to InfoBaseDataBean; used only by getInfo.
     */
    private static class InfoHandler extends Handler {
        private final IInfoListener listener;
        private final WeakReference<Context> contextRef;

        InfoHandler(Context context, IInfoListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = this.contextRef.get();
            if (context != null) {
                switch (msg.what) {
                    case 100:
                        try {
                            InfoBaseDataBean postBaseDataBean = (InfoBaseDataBean) msg.obj;
                            this.listener.onSuccess(postBaseDataBean);
                            return;
                        } catch (Exception e) {
                            this.listener.onError("0X00520000");
                            return;
                        }
                    case 102:
                        this.listener.onError((String) msg.obj);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Shared by canRegisterUser, login, recordCert and register; the success path reads no
     * payload, so it needs no cast guard.
     */
    private static class LoginHandler extends Handler {
        private final ILoginReturnListener listener;
        private final WeakReference<Context> contextRef;

        LoginHandler(Context context, ILoginReturnListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = this.contextRef.get();
            if (context != null) {
                switch (msg.what) {
                    case 100:
                        // The LoginReturnDataBean parsed by RequestThread is discarded here.
                        this.listener.onSuccess();
                        return;
                    case 102:
                        this.listener.onError((String) msg.obj);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
