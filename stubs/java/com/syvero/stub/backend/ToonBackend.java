/*
 * Stand-in for the app's back end (JSON over HTTP behind com.syvero.network.common.ToonServiceRxWrapper):
 * a JDK HTTP server on loopback with in-memory state. Each endpoint answers a path; its result is sent
 * as {"meta":{"code":0,"message":"success"},"data":result}, a ToonBackend.Fail as
 * {"meta":{"code":code,"message":message}}; a result that is a ToonBackend.Html is sent as its page.
 */
package com.syvero.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ToonBackend {

    /** The system property the app's network layer takes its base address from. */
    public static final String BASE_URL_PROPERTY = "toon.base.url";

    /** One endpoint: gives the reply's data, or throws Fail for an error reply. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** An error reply with a meta code other than 0. */
    public static class Fail extends Exception {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply that is an HTML page, its title over its body. */
    public static class Html {
        final String page;

        public Html(String title, String body) {
            page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + body + "</body></html>";
        }
    }

    /** A request: the query parameters (with a form's fields), the headers (names lower case) and the JSON body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final JsonObject body;

        Request(HttpExchange exchange, String text) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            boolean form = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"))
                    .startsWith("application/x-www-form-urlencoded");
            if (form) {
                raw = raw == null ? text : raw + "&" + text;
            }
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            for (String name : exchange.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            JsonElement json = text.isEmpty() || form ? JsonNull.INSTANCE : new JsonParser().parse(text);
            body = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        /** A body field as a string, or null. */
        public String field(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    private static ToonBackend sRunning;

    private final Gson mGson = new Gson();
    private final Map<String, Endpoint> mEndpoints = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    private ToonBackend() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::serve);
        installEndpoints();
        mServer.start();
    }

    /**
     * Starts the back end once, on a free loopback port, and points the app at it (system property
     * toon.base.url). Later calls give the running one.
     */
    public static synchronized ToonBackend start() throws IOException {
        if (sRunning == null) {
            sRunning = new ToonBackend();
        }
        System.setProperty(BASE_URL_PROPERTY, sRunning.url());
        return sRunning;
    }

    /** Each feature's endpoints, one line each: its class's static install(ToonBackend). */
    private void installEndpoints() {
        AuthBackend.install(this);
        WorkbenchBackend.install(this);
        FaceBackend.install(this);
        LoginBackend.install(this);
        HomeBackend.install(this);
        CollectionEndpoints.install(this);
        GroupEndpoints.install(this);
        FeedEndpoints.install(this);
        ECardBackend.install(this);
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void register(String path, Endpoint endpoint) {
        mEndpoints.put(path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Endpoint endpoint = mEndpoints.get(exchange.getRequestURI().getPath());
        int status = 200;
        String html = null;
        JsonObject reply = new JsonObject();
        JsonObject meta = new JsonObject();
        try {
            if (endpoint == null) {
                status = 404;
                throw new Fail(404, "no endpoint " + exchange.getRequestURI().getPath());
            }
            Object data = endpoint.handle(new Request(exchange, read(exchange.getRequestBody())));
            html = data instanceof Html ? ((Html) data).page : null;
            meta.addProperty("code", 0);
            meta.addProperty("message", "success");
            reply.add("data", mGson.toJsonTree(data));
        } catch (Fail fail) {
            meta.addProperty("code", fail.code);
            meta.addProperty("message", fail.getMessage());
        } catch (Exception e) {
            status = 500;
            meta.addProperty("code", 500);
            meta.addProperty("message", String.valueOf(e));
        }
        reply.add("meta", meta);
        byte[] bytes = (html != null ? html : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (html != null ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
