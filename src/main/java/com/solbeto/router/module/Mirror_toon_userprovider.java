/*
 * Routes "/opensetting" to UserProvider's openSetting(Activity) on one instance made by the
 * constructor, through the map that ModuleDelegater reads.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.syvero.toon.router.provider.user.UserProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

final public class Mirror_toon_userprovider implements IMirror {
    private final Object original;
    private final HashMap mapping;

    public Mirror_toon_userprovider() throws Exception {
        // newInstance needs an accessible no-argument constructor. If that fails, or the method
        // lookup fails, this constructor throws and no mirror is made.
        original = UserProvider.class.newInstance();
        mapping = new HashMap();
        mapping.put("/opensetting_METHOD",
                original.getClass().getMethod("openSetting", Activity.class));
        mapping.put("/opensetting_AGRS", "activity");
        mapping.put("/opensetting_TYPES", "android.app.Activity");
    }

    @Override
    final public void invoke(String url, ParamsWrapper wrapper) throws Exception {
        ModuleDelegater.invoke(url, wrapper, original, mapping);
    }
}
