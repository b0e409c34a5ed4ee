/*
 * Routes /h5openapp to LuZhouOpenAppProvider.h5OpenApp, which takes an Activity followed by four
 * Strings named appId, appTitle, authLevel and url, in that order. The provider instance and the
 * reflected method are built once in the constructor and handed with the route table to
 * ModuleDelegater on each invoke.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.syvero.toon.provider.LuZhouOpenAppProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

final public class Mirror_toon_luzhou implements IMirror {
    private final Object original;
    private final HashMap mapping;

    public Mirror_toon_luzhou() throws Exception {
        original = LuZhouOpenAppProvider.class.newInstance();
        mapping = new HashMap();
        mapping.put("/h5openapp_METHOD",
                original.getClass().getMethod("h5OpenApp", Activity.class, String.class, String.class, String.class, String.class));
        mapping.put("/h5openapp_AGRS", "activity,appId,appTitle,authLevel,url");
        mapping.put("/h5openapp_TYPES", "android.app.Activity,java.lang.String,java.lang.String,java.lang.String,java.lang.String");
    }

    @Override
    final public void invoke(String url, ParamsWrapper wrapper) throws Exception {
        ModuleDelegater.invoke(url, wrapper, original, mapping);
    }
}
