/*
 * Stand-in for the ZCSmart virtual card SDK: its entry. sdkInit opens a session of an app on this
 * device; the device's id is made once and kept in the app's preferences.
 */
package com.zcsmart.virtualcard;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;
import java.util.concurrent.Callable;

import rx.Observable;

public class SDKFactory {
    private static final SDKFactory SINGLETON = new SDKFactory();

    public static SDKFactory getSingleton() {
        return SINGLETON;
    }

    public Observable<SDKUser> sdkInit(final Context context, final String appId, final String version) {
        return Observable.fromCallable(new Callable<SDKUser>() {
            @Override
            public SDKUser call() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(version)) {
                    return new SDKUser(Result.BAD_ARGUMENT, null, null);
                }
                SharedPreferences prefs = context.getSharedPreferences("zcsmart_sdk", Context.MODE_PRIVATE);
                String deviceId = prefs.getString("deviceId", null);
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString();
                    prefs.edit().putString("deviceId", deviceId).commit();
                }
                return new SDKUser(Result.OK, deviceId, null);
            }
        });
    }
}
