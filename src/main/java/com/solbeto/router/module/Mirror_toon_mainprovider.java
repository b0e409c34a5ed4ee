/*
 * Routes "/initcustomservice" to MainProvider's initCustomService(Activity) on one instance made
 * by the constructor. invoke leaves the lookup and the call to ModuleDelegater.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.syvero.toonauth.authentication.provider.MainProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

final public class Mirror_toon_mainprovider implements IMirror {
    private final Object original;
    private final HashMap mapping;

    public Mirror_toon_mainprovider() throws Exception {
        original = MainProvider.class.newInstance();
        mapping = new HashMap();
        mapping.put("/initcustomservice_METHOD",
                original.getClass().getMethod("initCustomService", Activity.class));
        // With this single Activity type, a caller that passes no Activity gets the one in front,
        // as ModuleDelegater converts it.
        mapping.put("/initcustomservice_AGRS", "activity");
        mapping.put("/initcustomservice_TYPES", "android.app.Activity");
    }

    @Override
    final public void invoke(String url, ParamsWrapper wrapper) throws Exception {
        ModuleDelegater.invoke(url, wrapper, original, mapping);
    }
}
