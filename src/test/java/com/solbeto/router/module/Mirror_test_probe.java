package com.solbeto.router.module;

import android.app.Activity;

import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;
import com.syvero.toon.mwap.browserhttpserver.server.LocalServer;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Test route test://probe: its own provider, with a parameter of each type and an H5 reply. */
public final class Mirror_test_probe implements IMirror {
    /**
     * The map is a raw HashMap because it holds both Method and String values.
     */
    private final HashMap mapping = new HashMap();

    public Mirror_test_probe() throws Exception {
        // getMethod fails at construction if echo's signature drifts from the listed types, which
        // is why the constructor declares Exception.
        mapping.put("/echo_METHOD", getClass().getMethod("echo", Activity.class, String.class, int.class));
        mapping.put("/echo_AGRS", "activity,text,count");
        mapping.put("/echo_TYPES", "android.app.Activity,java.lang.String,int");
        mapping.put("/reply_METHOD", getClass().getMethod("reply", String.class, String.class));
        mapping.put("/reply_AGRS", "flagId,text");
        mapping.put("/reply_TYPES", "java.lang.String,java.lang.String");
    }

    public List<Object> echo(Activity activity, String text, int count) {
        // A negative count throws IllegalStateException, which the router test expects to see in
        // its Reject.
        if (count < 0) {
            throw new IllegalStateException();
        }
        return Arrays.<Object>asList(activity, text, count);
    }

    public void reply(String flagId, String text) throws Exception {
        // The reply is sent to the local server under the caller's flagId as a JSON object with a
        // single text field.
        LocalServer.getInstance().send(flagId, new JSONObject().put("text", text));
    }

    @Override
    public void invoke(String url, ParamsWrapper wrapper) throws Exception {
        ModuleDelegater.invoke(url, wrapper, this, mapping);
    }
}
