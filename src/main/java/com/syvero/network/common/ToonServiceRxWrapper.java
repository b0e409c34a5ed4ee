/*
 * Builds each request as a cold Observable. The POST and GET entry points turn their input into a
 * JSON body or a query string, request() defers the work into fromCallable, and execute() performs
 * one HttpURLConnection round trip when subscribed, on whatever scheduler the subscriber chooses.
 * A non-200 status or an unparsable reply reaches the subscriber as an error. A non-zero meta code
 * is not an error here, but its message is recorded in ErrorCodeUtil, and PairlUtil.toObservable
 * can then turn the pair into data or an RxError.
 */
package com.syvero.network.common;

import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvero.network.utils.errorcode.ErrorCodeUtil;
import com.syvero.toon.R;
import com.syvero.toon.common.toontnp.common.MetaBean;
import com.syvero.toon.common.utils.AppContextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The app's HTTP calls to its back end. Every call goes to the base address (the setting
 * R.string.toon_base_url, or the system property toon.base.url when set) followed by the path
 * of domain + url; the host a caller names is not contacted. A reply is
 * {"meta":{"code","message"},"data":...}; it comes as (MetaBean, data) where data's toString()
 * is its JSON (a string as is, a missing data as JSON null). Each call runs when subscribed.
 */
public class ToonServiceRxWrapper {

    /**
     * Read at each request through baseUrl, so setting it changes later requests.
     */
    public static final String BASE_URL_PROPERTY = "toon.base.url";

    /**
     * Created eagerly. The one Gson instance is shared by all calls, which Gson allows across
     * threads.
     */
    private static final ToonServiceRxWrapper INSTANCE = new ToonServiceRxWrapper();
    private final Gson mGson = new Gson();

    public static ToonServiceRxWrapper getInstance() {
        return INSTANCE;
    }

    public Observable<Pair<MetaBean, Object>> addPostJsonRequest(String domain, String url, Object input) {
        return addPostJsonRequestWithHeader(domain, url, input, null);
    }

    public Observable<Pair<MetaBean, Object>> addPostJsonRequestWithHeader(final String domain, final String url,
                                                                           final Object input, final Map<String, String> headers) {
        // A null input sends the body {}.
        return request("POST", domain + url, input == null ? "{}" : mGson.toJson(input), headers);
    }

    /** A GET with the input's fields as query parameters, values as given. */
    public Observable<Pair<MetaBean, Object>> addGetStringRequest(String domain, String url, Object input) {
        StringBuilder query = new StringBuilder();
        if (input != null) {
            // Gson leaves out null fields by default, so they add no parameter, while a field
            // holding an object or array makes getAsString throw. Example: fields page 1 and size
            // 20 give ?page=1&size=20.
            for (Map.Entry<String, JsonElement> field : mGson.toJsonTree(input).getAsJsonObject().entrySet()) {
                query.append(query.length() == 0 ? '?' : '&').append(field.getKey()).append('=')
                        .append(field.getValue().getAsString());
            }
        }
        // GET passes no body, so execute neither writes output nor sets a Content-Type.
        return request("GET", domain + url + query, null, null);
    }

    private Observable<Pair<MetaBean, Object>> request(final String method, final String target, final String body,
                                                       final Map<String, String> headers) {
        // Nothing is sent until subscription, and each subscription sends the request anew. An
        // exception thrown in call reaches the subscriber as onError.
        return Observable.fromCallable(new Callable<Pair<MetaBean, Object>>() {
            @Override
            public Pair<MetaBean, Object> call() throws Exception {
                // The pattern drops an optional scheme and then everything up to the first / or ?.
                // Example: domain api.host with url /user/info leaves /user/info, which is
                // appended to the base address.
                return execute(method, baseUrl() + target.replaceFirst("^(\\w+://)?[^/?]*", ""), body, headers);
            }
        });
    }

    /** The back end's address: the system property toon.base.url when set, else R.string.toon_base_url. */
    public static String baseUrl() {
        String base = System.getProperty(BASE_URL_PROPERTY);
        // The property is checked first on every call; the resource lookup needs AppContextUtils
        // to have been set up.
        return base != null ? base : AppContextUtils.getAppContext().getString(R.string.toon_base_url);
    }

    private Pair<MetaBean, Object> execute(String method, String url, String body, Map<String, String> headers)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Milliseconds: 15 s to connect, 30 s to read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // A status other than 200 fails the call before the body is read, with the method, url
            // and status in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(method + " " + url + ": HTTP " + connection.getResponseCode());
            }
            // A reply that is not a JSON object throws here.
            JsonObject reply = new JsonParser().parse(read(connection.getInputStream())).getAsJsonObject();
            // A missing meta gives a null MetaBean, which PairlUtil turns into an error.
            MetaBean meta = mGson.fromJson(reply.get("meta"), MetaBean.class);
            if (meta != null && meta.getCode() != 0) {
                // Records the back end's text so that ErrorCodeUtil.getMessage for this code
                // returns it later.
                ErrorCodeUtil.putMessage(meta.getCode(), meta.getMessage());
            }
            JsonElement data = reply.has("data") ? reply.get("data") : JsonNull.INSTANCE;
            // Example: "data":"ok" gives the String ok; "data":{"id":1} gives a JsonObject whose
            // toString is {"id":1}; no data gives JsonNull.
            Object second = data.isJsonPrimitive() && data.getAsJsonPrimitive().isString() ? data.getAsString() : data;
            return new Pair<>(meta, second);
        } finally {
            // Runs on every path, including the throws above.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded once at the end, so a UTF-8 character split across two buffer
            // reads still decodes whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
