/*
 * Starts the local HTTP server on the port from resources and checks the JSON an H5 page gets
 * back. A reply route with a flagId echoes its text, and an unknown host gives the exception text
 * with code -1. get() fetches on another thread while the test thread idles the main looper, so
 * work the request posts there can run.
 */
package com.syvero.toon.mwap.browserhttpserver.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.syvero.toon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

    @Test
    public void h5RequestGetsTheReplySentForItsFlagIdAndAFailedRouteItsError() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalServer.getInstance().start(app);
        String server = "http://127.0.0.1:" + app.getResources().getInteger(R.integer.local_server_port) + "/?route=";
        // Encoding keeps the route's slashes and the non-ASCII text intact inside the query.
        assertEquals("{\"text\":\"hi 你\"}", get(server + URLEncoder.encode("test://probe/reply", "UTF-8")
                + "&flagId=f1&text=" + URLEncoder.encode("hi 你", "UTF-8")));
        assertEquals("{\"info\":\"java.lang.ClassNotFoundException: com.solbeto.router.module.Mirror_toon_nohost\","
                + "\"code\":-1}", get(server + "toon://nohost/x"));
    }

    /** What an H5 page gets from the local server for a route (with the other query pairs after it). */
    public static String h5(String route) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalServer.getInstance().start(app);
        return get("http://127.0.0.1:" + app.getResources().getInteger(R.integer.local_server_port) + "/?route=" + route);
    }

    private static String get(final String url) throws Exception {
        FutureTask<String> request = new FutureTask<>(() -> {
            try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
                // With the \A delimiter, next() returns the whole body as one token; an empty body
                // makes it throw.
                return in.useDelimiter("\\A").next();
            }
        });
        new Thread(request).start();
        // Waits for the fetch, idling the main looper every 5 ms.
        while (!request.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A failed fetch is rethrown here wrapped in an ExecutionException.
        return request.get();
    }
}
