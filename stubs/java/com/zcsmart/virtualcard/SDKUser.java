/*
 * Stand-in for the ZCSmart virtual card SDK: a session on this device. Registering binds a user
 * to the device; initialising gives the user's handle; changeDevice moves the session's user
 * (the last one registered or initialised) to this device.
 */
package com.zcsmart.virtualcard;

import android.text.TextUtils;

import java.util.concurrent.Callable;

import rx.Observable;

public class SDKUser extends Result {
    final String deviceId;
    final String userId;

    SDKUser(String retCode, String deviceId, String userId) {
        super(retCode);
        this.deviceId = deviceId;
        this.userId = userId;
    }

    public Observable<SDKUser> userRegister(final String userId, final UserInfo info) {
        return Observable.fromCallable(new Callable<SDKUser>() {
            @Override
            public SDKUser call() {
                if (deviceId == null || TextUtils.isEmpty(userId) || info == null) {
                    return new SDKUser(BAD_ARGUMENT, deviceId, userId);
                }
                Vendor.Account account = Vendor.ACCOUNTS.get(userId);
                if (account != null) {
                    return new SDKUser(ALREADY, deviceId, userId);
                }
                Vendor.ACCOUNTS.put(userId, new Vendor.Account(info, deviceId));
                return new SDKUser(OK, deviceId, userId);
            }
        });
    }

    public Observable<User> userInit(final String userId) {
        return Observable.fromCallable(new Callable<User>() {
            @Override
            public User call() {
                Vendor.Account account = userId == null ? null : Vendor.ACCOUNTS.get(userId);
                String code = account == null ? NOT_REGISTERED
                        : !account.deviceId.equals(deviceId) ? OTHER_DEVICE : OK;
                return new User(code, code.equals(OK) ? userId : null);
            }
        });
    }

    public Observable<SDKUser> changeDevice(String smsCode) {
        return Observable.fromCallable(new Callable<SDKUser>() {
            @Override
            public SDKUser call() {
                Vendor.Account account = userId == null ? null : Vendor.ACCOUNTS.get(userId);
                if (account == null) {
                    return new SDKUser(NOT_REGISTERED, deviceId, userId);
                }
                if (account.deviceId.equals(deviceId)) {
                    return new SDKUser(ALREADY, deviceId, userId);
                }
                account.deviceId = deviceId;
                account.certKey = null;
                return new SDKUser(OK, deviceId, userId);
            }
        });
    }
}
