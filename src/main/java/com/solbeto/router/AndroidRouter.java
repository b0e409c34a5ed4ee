package com.solbeto.router;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.solbeto.router.interfaces.IMirror;
import com.solbeto.router.operators.CPromise;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Opens routes scheme://host/path: the provider behind com.solbeto.router.module.Mirror_<scheme>_<host>
 * (lower-cased, one kept per host) runs the path when the returned promise is called, on the
 * caller's thread. Its return value goes to the Resolve, any failure to the Reject.
 */
public class AndroidRouter {
    private static final String TAG = "AndroidRouter";
    private static final Map<String, IMirror> sMirrors = new HashMap<>();
    private static volatile WeakReference<Activity> sCurrent = new WeakReference<>(null);

    public static CPromise open(String scheme, String host, String path) {
        return open(scheme + "://" + host + path, (Object) null);
    }

    public static CPromise open(String scheme, String host, String path, Map<String, Object> params) {
        return open(scheme + "://" + host + path, (Object) params);
    }

    public static CPromise open(String url) {
        return open(url, (Object) null);
    }

    /**
     * @param params by name: a Map or JSON object text; by place: a List in the order of the
     *               method's parameters; or null
     */
    public static CPromise open(final String url, final Object params) {
        return new CPromise(new CPromise.Action() {
            @Override
            public void run(CPromise promise) {
                Object result;
                try {
                    ParamsWrapper wrapper = new ParamsWrapper(params);
                    mirrorOf(url).invoke(url, wrapper);
                    result = wrapper.getResult();
                } catch (Throwable e) {
                    Log.w(TAG, "route " + url + " failed", e);
                    promise.reject(e instanceof Exception ? (Exception) e : new Exception(e));
                    return;
                }
                promise.resolve(result);
            }
        });
    }

    private static synchronized IMirror mirrorOf(String url) throws Exception {
        String[] parts = partsOf(url);
        String name = "com.solbeto.router.module.Mirror_" + (parts[0] + "_" + parts[1]).toLowerCase(Locale.US);
        IMirror mirror = sMirrors.get(name);
        if (mirror == null) {
            mirror = (IMirror) Class.forName(name).newInstance();
            sMirrors.put(name, mirror);
        }
        return mirror;
    }

    /** {scheme, host, path} of scheme://host/path?query; the query is left out. */
    public static String[] partsOf(String url) {
        int start = url.indexOf("://");
        if (start <= 0) {
            throw new IllegalArgumentException("not a route: " + url);
        }
        String rest = url.substring(start + 3).split("\\?", 2)[0];
        int slash = rest.indexOf('/');
        return new String[]{url.substring(0, start), slash < 0 ? rest : rest.substring(0, slash),
                slash < 0 ? "" : rest.substring(slash)};
    }

    /** The Activity in front, which a route gets when its caller passes none. */
    public static Activity getCurrentActivity() {
        return sCurrent.get();
    }

    /** Follows the Activity in front; the application calls it once. */
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sCurrent = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrent = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (sCurrent.get() == activity) {
                    sCurrent = new WeakReference<>(null);
                }
            }
        });
    }
}
