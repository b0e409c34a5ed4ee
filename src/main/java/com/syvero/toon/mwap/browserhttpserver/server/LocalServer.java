/*
 * Bridges loopback HTTP requests to the router. start binds a socket on loopback and starts an
 * accept thread that hands each connection to its own thread. serve reads the request line and
 * parses the query, then run posts the route to the main thread and blocks up to 60 seconds on a
 * one-slot queue. mWaiting maps each flagId to its queue so a later send can deliver the reply. A
 * timeout gives a 504 with an empty body.
 */
package com.syvero.toon.mwap.browserhttpserver.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.syvero.toon.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The HTTP server on loopback that H5 pages call: GET /?route=&lt;toon route&gt;&amp;flagId=..&amp;name=value...
 * runs the route on the main thread with the other query pairs as its parameters (a key no route's
 * parameter uses, so that a route may take a url). A request with
 * a flagId is answered by {@link #send}; one without gets {"result": the route's value}. A failed
 * route answers {"code":-1,"info":...}.
 */
public class LocalServer {
    private static final String TAG = "LocalServer";
    private static final LocalServer INSTANCE = new LocalServer();
    /**
     * Used from request threads and from the route callbacks on the main thread, so it is a
     * concurrent map.
     */
    private final Map<String, BlockingQueue<JSONObject>> mWaiting = new ConcurrentHashMap<>();
    private ServerSocket mServer;

    public static LocalServer getInstance() {
        return INSTANCE;
    }

    /** Listens on the port set by R.integer.local_server_port, once. */
    public synchronized void start(Context context) {
        // Together with synchronized, this keeps a second call from binding again; a failed bind
        // leaves mServer null, so a later start tries again.
        if (mServer != null) {
            return;
        }
        try {
            // Bound to the loopback address, so only this device can connect; up to 50 connections
            // may queue.
            mServer = new ServerSocket(context.getResources().getInteger(R.integer.local_server_port), 50,
                    InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            Log.e(TAG, "cannot listen", e);
            return;
        }
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends only when accept throws, for example after the socket is closed.
                while (true) {
                    try {
                        final Socket socket = mServer.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        Log.e(TAG, "accept", e);
                        return;
                    }
                }
            }
        }, TAG);
        // A daemon thread does not keep the process alive.
        accept.setDaemon(true);
        accept.start();
    }

    /** Answers the H5 request waiting with this flagId. */
    public void send(String flagId, JSONObject json) {
        // Removing the entry means each flagId is answered at most once; a second send for it is
        // logged and dropped.
        BlockingQueue<JSONObject> reply = flagId == null ? null : mWaiting.remove(flagId);
        if (reply == null) {
            Log.w(TAG, "no request waits for " + flagId);
            return;
        }
        // offer never blocks; the waiting request thread takes the reply from its one-slot queue.
        reply.offer(json);
    }

    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // A request line such as "GET /?route=x HTTP/1.1" splits into method, target and
            // version; line[1] is the target. If the stream ends before a line arrives, the null
            // throws and is caught below.
            String[] line = in.readLine().split(" ");
            String header;
            // Headers are read and skipped up to the blank line; any request body is not read.
            while ((header = in.readLine()) != null && !header.isEmpty()) {
                // headers are not needed
            }
            JSONObject json = run(query(line[1]));
            byte[] body = (json == null ? "" : json.toString()).getBytes("UTF-8");
            OutputStream out = socket.getOutputStream();
            // A null answer means the wait in run timed out, so the status is 504.
            out.write(((json == null ? "HTTP/1.1 504 Gateway Timeout" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: application/json; charset=utf-8\r\nAccess-Control-Allow-Origin: *"
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, "request", e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private JSONObject run(final Map<String, Object> params) throws InterruptedException {
        // route is taken out so it is not passed on as a parameter, while flagId stays in params.
        final String url = (String) params.remove("route");
        final String flagId = (String) params.get("flagId");
        final BlockingQueue<JSONObject> reply = new ArrayBlockingQueue<>(1);
        if (flagId != null) {
            // The queue is registered before the route runs, so a send made during the route finds
            // it.
            mWaiting.put(flagId, reply);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AndroidRouter.open(url, params).call(new Resolve<Object>() {
                    @Override
                    public void call(Object value) {
                        // With a flagId the route's value is dropped; the answer must come through
                        // send.
                        if (flagId == null) {
                            reply.offer(answer("result", value));
                        }
                    }
                }, new Reject() {
                    @Override
                    public void call(Exception e) {
                        // Dropping the entry makes a later send for this flagId unmatched, so only
                        // the error is returned.
                        if (flagId != null) {
                            mWaiting.remove(flagId);
                        }
                        JSONObject error = answer("info", String.valueOf(e));
                        reply.offer(put(error, "code", -1));
                    }
                });
            }
        });
        JSONObject json = reply.poll(60, TimeUnit.SECONDS);
        if (flagId != null) {
            // The two-argument remove drops only this request's queue, not a newer one registered
            // under the same flagId.
            mWaiting.remove(flagId, reply);
        }
        return json;
    }

    private static JSONObject answer(String key, Object value) {
        // A null value becomes JSONObject.NULL, so the key still appears, as in {"result":null}.
        return put(new JSONObject(), key, value == null ? JSONObject.NULL : JSONObject.wrap(value));
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, Object> query(String target) throws UnsupportedEncodingException {
        Map<String, Object> params = new HashMap<>();
        int q = target.indexOf('?');
        // No '?' gives an empty map. The limit of 2 keeps later '=' in the value ("a=b=c" gives a
        // → "b=c"), a pair without '=' gets "", and a repeated key keeps its last value.
        for (String pair : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        return params;
    }
}
