/*
 * Sends one JSON POST on its own thread and reports the outcome to an optional Handler. The
 * constructor takes the URL, extra headers, a string map for the body and the class to parse the
 * reply into. On HTTP 200 the body is parsed with Gson into returnType and posted with what set to
 * NET_RESULT_CODE_SUCCESS. Any other status or any exception posts NET_RESULT_CODE_FAILURE with an
 * ErrorInfo built from the applyCert error.
 */
package cn.com.torromex.sdk.msk.util;

import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;

import cn.com.torromex.sdk.msk.CallBack;
import cn.com.torromex.sdk.msk.enums.Errors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class SccaHttpClient<T> extends Thread {

    /**
     * Used as Message.what, so the handler can tell whether msg.obj holds a parsed reply or an
     * ErrorInfo.
     */
    public static final int NET_RESULT_CODE_SUCCESS = 200;
    public static final int NET_RESULT_CODE_FAILURE = 300;

    Handler handler;
    CallBack<T> callBack;

    Class<T> returnType;

    Map<String, String> data;
    Map<String, String> header;
    /**
     * Sent unchanged as arg1 and arg2 of every message. Nothing in this class changes them from 0
     * and -1.
     */
    int mValue1 = 0;
    int mValue2 = -1;
    String urlStr;

    public SccaHttpClient(String urlStr, Map<String, String> header, Map<String, String> data, Class<T> returnType) {
        this.urlStr = urlStr;
        this.header = header;
        this.data = data;
        this.returnType = returnType;
    }

    /**
     * Returns this so it can be chained, as in new SccaHttpClient<>(...).setHandler(h).start().
     */
    public SccaHttpClient<T> setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Does nothing when no handler is set; the request still runs, but its result is dropped.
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
        executeHttpPost();
    }


    private void executeHttpPost() {
        AndroidHttpClient client = null;

        try {
            HttpPost httpPost = new HttpPost(urlStr);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Charset", "utf-8");
            // header must be non-null. A null map throws NullPointerException here, which the
            // Throwable catch reports as a failure.
            for (Map.Entry<String, String> entry : this.header.entrySet()
            ) {
                httpPost.addHeader(entry.getKey(), entry.getValue());
            }
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            StringEntity entity = new StringEntity(gson.toJson(this.data), "utf-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
            httpPost.setEntity(entity);
            // An empty string is passed as the user agent.
            client = AndroidHttpClient.newInstance("");
            HttpResponse httpResponse = client.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = httpResponse.getEntity().getContent();
                String result = changeInputStream(inputStream, HTTP.UTF_8);
                LogUtils.debug("请求返回数据:" + result);
                // A reply that does not parse into returnType throws, and the Throwable catch
                // reports it as a failure.
                sendMessage(NET_RESULT_CODE_SUCCESS, mValue1, mValue2, gson.fromJson(result, this.returnType));
            } else {
                LogUtils.warn("服务器错误:" + httpResponse.getStatusLine().getStatusCode());
                // Any status other than 200, including other 2xx codes, is treated as a failure.
                sendMessage(NET_RESULT_CODE_FAILURE, mValue1, mValue2, Errors.ApplyCertErrors.applyCert.error("服务器错误"));
            }
        } catch (UnsupportedEncodingException e1) {
            LogUtils.warn("字符串转码UTF-8失败");
            sendMessage(NET_RESULT_CODE_FAILURE, mValue1, mValue2, Errors.ApplyCertErrors.applyCert.error(e1.getMessage()));
        } catch (ClientProtocolException e) {
            LogUtils.warn("请求协议异常:" + e.getMessage(), e);
            sendMessage(NET_RESULT_CODE_FAILURE, mValue1, mValue2, Errors.ApplyCertErrors.applyCert.error(e.getMessage()));
        } catch (IOException e) {
            LogUtils.warn("请求IO异常:" + e.getMessage(), e);
            sendMessage(NET_RESULT_CODE_FAILURE, mValue1, mValue2, Errors.ApplyCertErrors.applyCert.error(e.getMessage()));
        } catch (Throwable e) {
            LogUtils.warn("请求异常:" + e.getMessage(), e);
            sendMessage(NET_RESULT_CODE_FAILURE, mValue1, mValue2, Errors.ApplyCertErrors.applyCert.error(e.getMessage()));
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }


    /**
     * Reads the whole stream into memory in 1024-byte chunks and decodes it with encode. A null
     * stream returns ""; a read failure is thrown to the caller, which reports it as a failure.
     */
    private String changeInputStream(InputStream inputStream,
                                     String encode) throws IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        String result = "";

        if (null != inputStream) {
            while ((len = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, len);

            }
            // Decodes once over all the collected bytes, so a multibyte UTF-8 character split
            // across two 1024-byte reads stays intact.
            result = new String(outputStream.toByteArray(), encode);
        }

        return result;
    }
}
