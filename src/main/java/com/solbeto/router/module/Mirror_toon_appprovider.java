/*
 * A reflection adapter that lets the router call AppProvider.openAppDisplay under the path
 * /openappdisplay. ModuleDelegater does the actual dispatch with the table built here.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.syvero.toon.router.provider.app.AppProvider;
import com.syvero.toon.router.provider.app.OpenAppInfo;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

final public class Mirror_toon_appprovider implements IMirror {
    private final Object original;
    private final HashMap mapping;

    public Mirror_toon_appprovider() throws Exception {
        // Creates the provider through its no-argument constructor once, when the router first
        // loads this mirror.
        original = AppProvider.class.newInstance();
        mapping = new HashMap();
        // Keys join the lower-cased path with a suffix. _METHOD holds the Method; _AGRS holds the
        // parameter names and _TYPES their class names, both in parameter order. If the signature
        // changes, getMethod throws NoSuchMethodException and the constructor fails; AndroidRouter
        // then reports that failure to the route's Reject.
        mapping.put("/openappdisplay_METHOD",
                original.getClass().getMethod("openAppDisplay", Activity.class, OpenAppInfo.class));
        mapping.put("/openappdisplay_AGRS", "activity,info");
        mapping.put("/openappdisplay_TYPES", "android.app.Activity,com.syvero.toon.router.provider.app.OpenAppInfo");
    }

    @Override
    final public void invoke(String url, ParamsWrapper wrapper) throws Exception {
        ModuleDelegater.invoke(url, wrapper, original, mapping);
    }
}
