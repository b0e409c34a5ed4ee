/*
 * Sends one JSON POST request on its own thread and reports the outcome through an Android
 * Handler. The constructor stores the URL, headers, body map, response class and context, and
 * setHandler must be called before start() for any result to arrive, because sendMessage does
 * nothing without a handler. run() calls executeHttpPost, which serializes the body with Gson,
 * writes it, reads the whole response and posts either the response parsed into returnType or an
 * error object. For https URLs the connection uses an inner trust manager that checks the server's
 * first certificate against a certificate read from the app's assets.
 */
package cn.com.torromex.sdk.msk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.torromex.sdk.msk.CallBack;
import cn.com.torromex.sdk.msk.enums.Errors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * T is the class Gson parses a successful response body into.
 */
public class SccaHttpsClient<T> extends Thread {

    /**
     * Both values are milliseconds (7 * 1000 = 7 seconds) and are used as the connect and read
     * timeouts.
     */
    private static final int CONNECTION_TIMEOUT = 7 * 1000 ;
    private static final int SOCKET_TIMEOUT =  7 * 1000;

    /**
     * These are used as Message.what values, so the handler can tell a parsed result (200) from an
     * error (300).
     */
    public static final int NET_RESULT_CODE_SUCCESS = 200;
    public static final int NET_RESULT_CODE_FAILURE = 300;

    String urlStr;

    Map<String,String> header;

    Map<String,String> data;

    Class<T> returnType;

    CallBack<T> callBack;

    Handler handler;

    /**
     * These are passed unchanged as arg1 and arg2 of every message, and this class never changes
     * them from 0 and -1.
     */
    int mValue1 = 0, mValue2 = -1;

    Context context;

    public SccaHttpsClient(String urlStr, Map<String, String> header, Map<String, String> data, Class<T> returnType, Context context) {
        this.urlStr = urlStr;
        this.header = header;
        this.data = data;
        this.returnType = returnType;
        this.context = context;
    }


    /**
     * Returns this so the call can be chained, e.g. new
     * SccaHttpsClient<>(...).setHandler(h).start().
     */
    public SccaHttpsClient<T> setHandler(Handler handler){
        this.handler = handler;
        return  this;
    }

    /**
     * 发送消息
     */
    private void sendMessage(int what, int arg1, int arg2, Object obj) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }


    @Override
    public void run() {
        // Calling run() directly instead of start() would perform the request on the caller's
        // thread.
        executeHttpPost();
    }

    /**
     * Http Post请求
     */
    private void executeHttpPost() {
        LogUtils.debug("开始获取服务器证书");
        HttpURLConnection httpURLConnection = null;
        StringBuffer SB = new StringBuffer();
        SSLContext sslcontext = null;
        HostnameVerifier hostnameVerifier = null;
        try {
            // Only an all-lowercase or all-uppercase "https" prefix is matched; any other spelling
            // leaves sslcontext and hostnameVerifier null.
            if (urlStr.startsWith("https") || urlStr.startsWith("HTTPS")) {
                LogUtils.debug("当前请求地址为https，需要进行认证");
                // 验证SSL证书
                sslcontext = SSLContext.getInstance("TLS");
                TrustManager[] trustManagers = new TrustManager[1];
                trustManagers[0] = new MyX509TrustManager(context);
                // Null key managers means no client certificate is offered, and the single trust
                // manager is the only trust check for this context.
                sslcontext.init(null, trustManagers, new SecureRandom());
                hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession sslsession) {
                        LogUtils.debug("验证主机:hostname:" + hostname + "     sslsession:" + sslsession.getPeerHost());
                        // Hostname checking is delegated to the platform default verifier; the
                        // wrapper only adds logging.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslsession);
                    }
                };
            }
            //服务端地址
            URL url = new URL(urlStr);

            httpURLConnection = (HttpURLConnection) url.openConnection();
            // The socket factory and verifier must be set before the connection opens, which
            // getOutputStream triggers below.
            if (httpURLConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(sslcontext.getSocketFactory());
                ((HttpsURLConnection) httpURLConnection).setHostnameVerifier(hostnameVerifier);
            }
            httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            httpURLConnection.setReadTimeout(SOCKET_TIMEOUT);

            //GSON就是把对象在对应的类实例化后将自己的关键字段封装后转成JSON串
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            // disableHtmlEscaping keeps characters such as < and = literal in the JSON body.
            String requestParam = gson.toJson(data);
            LogUtils.debug("请求参数:" + requestParam);
            //POST请求
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Charset","utf-8");
            // Custom headers are applied after the defaults, so an entry for Content-Type replaces
            // application/json.
            for (Map.Entry<String,String> h : header.entrySet()) {
                httpURLConnection.setRequestProperty(h.getKey(), h.getValue());
            }
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            //请求方式
            httpURLConnection.setRequestMethod("POST");

            //运行参数输出流，写参数
            PrintWriter printWriter = new PrintWriter(httpURLConnection.getOutputStream());
            // The writer is flushed but not closed, and the flush pushes the body out before the
            // response is read.
            printWriter.print(requestParam);
            printWriter.flush();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(),"utf-8"));
            int statusCode = httpURLConnection.getResponseCode();
            LogUtils.debug("请求返回状态码:" + statusCode);
            String temp;
            // readLine drops line breaks, so a multi-line body is joined into one line before
            // parsing.
            while((temp=bufferedReader.readLine())!=null){
                SB.append(temp);
            }
            String result = SB.toString().trim();
            LogUtils.debug("请求结果:" + result);
            // Only exactly 200 counts as success. An empty body parses to a null obj, and
            // malformed JSON throws into the catch below.
            if(statusCode==HttpURLConnection.HTTP_OK) {
                //请求成功
                sendMessage(NET_RESULT_CODE_SUCCESS,mValue1,mValue2,gson.fromJson(result, returnType));
            } else {
                //服务器处理错误
                sendMessage(NET_RESULT_CODE_FAILURE, mValue1, mValue2,Errors.ApplyCertErrors.applyCert.error("服务器错误"));
            }
            bufferedReader.close();
        } catch(Exception e1) {
            LogUtils.warn("请求失败:" + e1.getMessage(),e1);
            sendMessage(NET_RESULT_CODE_FAILURE, mValue1, mValue2, Errors.ApplyCertErrors.applyCert.error(e1.getMessage()));
        }
        // This is reached after both success and a caught failure, because the catch block does
        // not rethrow.
        if(httpURLConnection!=null){
            httpURLConnection.disconnect();
        }
    }

    /**
     * This is a non-static inner class, so each instance also references the enclosing client.
     */
    class MyX509TrustManager implements X509TrustManager {

        CertificateFactory cf = null;
        private Context context;

        MyX509TrustManager(Context context) {
            this.context = context;
            try {
                // If the factory cannot be created, cf stays null, and generateCertificate then
                // fails inside checkServerTrusted's try block, which turns that failure into the
                // assets error.
                cf = CertificateFactory.getInstance("X.509");
            } catch (CertificateException e) {
                LogUtils.warn("获取证书对象异常:" + e.getMessage(),e);
            }
        }

        /**
         * 客户端证书校验，仅记录日志
         * @param x509Certificates
         * @param authType
         * @throws CertificateException
         */
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
            LogUtils.debug("checkClientTrusted->authType:" + authType);
            LogUtils.debug("客户端证书个数:" + x509Certificates.length);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
            LogUtils.debug("checkServerTrusted->authType:" + authType);
            LogUtils.debug("服务器证书个数:" + x509Certificates.length);
            // An empty chain passes without any check.
            if(x509Certificates.length > 0) {
                Certificate certificate = null;
                try {
                    // The reference certificate is reloaded from assets on every server check.
                    InputStream caCertInputStream = context.getAssets().open("middleCert.cer");
                    certificate = cf.generateCertificate(caCertInputStream);
                } catch (Exception e) {
                    LogUtils.warn("获取证书申请证书异常:" + e.getMessage(),e);
                    throw new RuntimeException("请在assets目录下配置middleCert.cer证书");
                }
                for(X509Certificate x509Certificate : x509Certificates) {
                    LogUtils.debug("服务器证书信息:" + x509Certificate.getSubjectDN().getName());
                    // The identity comparison with x509Certificates[0] limits verification to the
                    // first certificate in the chain; the others are only logged.
                    if(certificate!=null && x509Certificate == x509Certificates[0]) {
                        try {
                            // This succeeds only if the certificate's signature checks out against
                            // the asset certificate's public key.
                            x509Certificate.verify(certificate.getPublicKey());
                            LogUtils.debug("服务器证书验证通过");
                        } catch (Exception e) {
                            LogUtils.warn("证书验证失败:" + e.getMessage(),e);
                            // An exception thrown here aborts the handshake and surfaces in
                            // executeHttpPost's catch block as a failure message.
                            throw new  RuntimeException("证书申请服务器端HTTPS证书验证失败,请检查!");
                        }
                    }
                }
            }

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // The empty array advertises no acceptable issuers.
            return new X509Certificate[0];
        }
    }

}
