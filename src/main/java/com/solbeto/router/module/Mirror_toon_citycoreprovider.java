/*
 * Routes the path "/openappwithauthinfo" to CityCoreProvider's openAppWithAuthInfo(Activity,
 * String) on one instance made here. ModuleDelegater reads the method, names and types under that
 * path's keys.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.syvero.toon.citycore.provider.CityCoreProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

final public class Mirror_toon_citycoreprovider implements IMirror {
    private final Object original;
    private final HashMap mapping;

    public Mirror_toon_citycoreprovider() throws Exception {
        original = CityCoreProvider.class.newInstance();
        mapping = new HashMap();
        // The key is all lower case because ModuleDelegater lower-cases the URL's path before the
        // lookup, so a mixed-case key would never match.
        mapping.put("/openappwithauthinfo_METHOD",
                original.getClass().getMethod("openAppWithAuthInfo", Activity.class, String.class));
        mapping.put("/openappwithauthinfo_AGRS", "activity,url");
        mapping.put("/openappwithauthinfo_TYPES", "android.app.Activity,java.lang.String");
    }

    @Override
    final public void invoke(String url, ParamsWrapper wrapper) throws Exception {
        ModuleDelegater.invoke(url, wrapper, original, mapping);
    }
}
