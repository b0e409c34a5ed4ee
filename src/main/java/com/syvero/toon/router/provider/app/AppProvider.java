/*
 * Opens an OpenAppInfo's url in a web view. With hasExtraParams and an entity, each pair is first
 * appended to the url's query.
 */
package com.syvero.toon.router.provider.app;

import android.app.Activity;

import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.interfaces.IRouter;
import com.syvero.toon.citycore.util.AppDisplayHelper;

import java.util.Map;

@RouterModule(scheme = "toon", host = "appProvider")
public class AppProvider implements IRouter {

    @RouterPath("/openAppDisplay")
    public void openAppDisplay(Activity activity, OpenAppInfo info) {
        StringBuilder url = new StringBuilder(info.url);
        if (info.hasExtraParams && info.entity != null) {
            for (Map.Entry<String, Object> entry : info.entity.entrySet()) {
                // The first pair gets '?' unless the url already has one, and the others get '&':
                // "h5/a" with x=1 and y=2 gives "h5/a?x=1&y=2", in the map's iteration order.
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        AppDisplayHelper.openWebView(activity, url.toString());
    }
}
