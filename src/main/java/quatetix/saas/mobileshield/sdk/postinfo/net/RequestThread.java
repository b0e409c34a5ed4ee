/*
 * Runs one HTTP request on a background thread and reports to a Handler with what=100 and a parsed
 * bean, or what=102 and an error string. Callers set the URL, body and handler through the chained
 * setters before start(). A reply counts as success only with status exactly "200" and the single
 * errCode value checked below.
 */
package quatetix.saas.mobileshield.sdk.postinfo.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class RequestThread extends Thread {

    private final String method;
    private String url;
    private String body;
    /**
     * Only its runtime class is used, as the target type for Gson.
     */
    private final Object bean;
    private Handler handler;
    private final HttpHelper httpHelper;

    public RequestThread(Context context, String method, Object bean) {
        url = "";
        handler = null;
        this.method = method;
        this.bean = bean;
        // Built in the constructor, so resources and the asset are read on the caller's thread,
        // not in run().
        this.httpHelper = new HttpHelper(context);
    }

    private void sendResult(int msgType, Object obj) {
        // With no handler set, the result is silently dropped.
        if (this.handler != null) {
            Message msg = new Message();
            msg.what = msgType;
            msg.obj = obj;
            this.handler.sendMessage(msg);
        }
    }

    public RequestThread setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public RequestThread setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestThread setBody(String body) {
        this.body = body;
        return this;
    }

    @Override
    public void run() {
        try {
            String[] response = null;
            if (this.method.equalsIgnoreCase("get")) {
                response = this.httpHelper.execGet(this.url);
            }
            if (this.method.equalsIgnoreCase("post")) {
                response = this.httpHelper.execPost(this.url, this.body);
            }
            // This covers a null array (missing certificate, or a method other than get or post),
            // a failed or non-2xx call, and an empty body.
            if (response == null || response[0] == null || response[1] == null || TextUtils.isEmpty(response[0]) || TextUtils.isEmpty(response[1])) {
                sendResult(102, "0X00500000");
                return;
            }
            String result = response[0];
            String stateCode = response[1];
            Gson gson = new Gson();
            JSONObject jsonResult = null;
            // Any other status, including other 2xx codes such as 201, is reported with a separate
            // fixed code.
            if ("200".equals(stateCode)) {
                jsonResult = JSON.parseObject(result);
                Object objectBean = gson.fromJson(result, this.bean.getClass());
                // fastjson reads errCode, while Gson builds the bean from the same text. A present
                // errCode other than the success value is forwarded as it is.
                if (jsonResult.getString("errCode") != null) {
                    String errCode = jsonResult.getString("errCode");
                    if (errCode.equals("0X01000000")) {
                        sendResult(100, objectBean);
                    } else {
                        sendResult(102, errCode);
                    }
                } else {
                    sendResult(102, "0X00510000");
                }
            } else {
                        sendResult(102, "0X00530000");
            }

        } catch (Exception e) {
            // Parse failures land here, and getMessage() may be null.
            sendResult(102, e.getMessage());
        }
    }
}
