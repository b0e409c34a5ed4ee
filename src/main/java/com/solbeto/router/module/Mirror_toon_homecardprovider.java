/*
 * Routes the single path /opencardh5 to the public openCardH5(Activity) method of a
 * HomeCardProvider created once in the constructor. The method, its one parameter name and its
 * type are stored under _METHOD, _AGRS and _TYPES keys, and invoke passes all of it to
 * ModuleDelegater.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.syvero.toonlib.business.homepageround.provider.HomeCardProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

final public class Mirror_toon_homecardprovider implements IMirror {
    private final Object original;
    private final HashMap mapping;

    public Mirror_toon_homecardprovider() throws Exception {
        original = HomeCardProvider.class.newInstance();
        mapping = new HashMap();
        mapping.put("/opencardh5_METHOD",
                original.getClass().getMethod("openCardH5", Activity.class));
        mapping.put("/opencardh5_AGRS", "activity");
        mapping.put("/opencardh5_TYPES", "android.app.Activity");
    }

    @Override
    final public void invoke(String url, ParamsWrapper wrapper) throws Exception {
        ModuleDelegater.invoke(url, wrapper, original, mapping);
    }
}
