/*
 * Wraps the back-end's sign-in requests in RxJava. Every public call builds a map of teleCode and
 * mobile plus one field through input. It then posts that map through post, which parses the
 * answer's data with Gson into the answer type, and subscribes the given callback. Results and
 * errors arrive on the main thread, and the returned Subscription lets a caller cancel the
 * request.
 */
package com.syvero.user.login.util;

import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.network.tooncloud.utils.PairlUtil;
import com.syvero.toon.common.toontnp.common.MetaBean;
import com.syvero.user.login.bean.TNPUserLoginWithPTokenOutput;
import com.syvero.user.login.bean.TNPUserRegisterWithPTokenOutput;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The back-end's sign-in calls: an SMS code sent, then a person token for the code (a known
 * number, or a new user signed up) or for a password. Answers come on the main thread.
 */
public class BJLoginUtils {
    private static final String DOMAIN = "";

    public interface IOnSendVCode {
        void onError(Throwable e);

        /** @param registered whether the number belongs to a user already */
        void onSuccess(boolean registered);
    }

    public interface IOnGetPersonToken {
        void onError(Throwable e);

        void onSuccess(TNPUserLoginWithPTokenOutput result);
    }

    public interface IOnGetPersonTokenWithCheck {
        void onError(Throwable e);

        void onSuccess(TNPUserRegisterWithPTokenOutput output);
    }

    public static Subscription sendVCode(String telecode, String phone, final IOnSendVCode callback) {
        return post("/user/sendVCode", input(telecode, phone, null, null), JsonObject.class).subscribe(new Action1<JsonObject>() {
            @Override
            public void call(JsonObject result) {
                // The answer's JSON must hold a boolean "registered".
                callback.onSuccess(result.get("registered").getAsBoolean());
            }
        }, error(callback));
    }

    public static Subscription getPersonTokenWithVCode(String telecode, String phone, String checkCode, final IOnGetPersonToken callback) {
        return token("/user/loginWithVCode", input(telecode, phone, "checkCode", checkCode), callback);
    }

    /**
     * The password is hashed by LoginUtils before it is sent; an empty one goes as an empty
     * string.
     */
    public static Subscription getPersonTokenWithPassword(String telecode, String phone, String password, IOnGetPersonToken callback) {
        return token("/user/loginWithPassword", input(telecode, phone, "password", new LoginUtils().encryptPwd(password)), callback);
    }

    public static Subscription getPersonTokenWithCheck(String telecode, String phone, String checkCode, String flag, final IOnGetPersonTokenWithCheck callback) {
        // Same body as the code login, plus the caller's flag.
        Map<String, String> input = input(telecode, phone, "checkCode", checkCode);
        input.put("flag", flag);
        return post("/user/registerWithVCode", input, TNPUserRegisterWithPTokenOutput.class).subscribe(new Action1<TNPUserRegisterWithPTokenOutput>() {
            @Override
            public void call(TNPUserRegisterWithPTokenOutput output) {
                callback.onSuccess(output);
            }
        }, error(callback));
    }

    /**
     * Shared by the code and password logins, which both answer with TNPUserLoginWithPTokenOutput.
     */
    private static Subscription token(String url, Map<String, String> input, final IOnGetPersonToken callback) {
        return post(url, input, TNPUserLoginWithPTokenOutput.class).subscribe(new Action1<TNPUserLoginWithPTokenOutput>() {
            @Override
            public void call(TNPUserLoginWithPTokenOutput result) {
                callback.onSuccess(result);
            }
        }, error(callback));
    }

    /**
     * With a null name only teleCode and mobile are set: input("86", phone, "checkCode", "1234")
     * gives three entries, input("86", phone, null, null) two.
     */
    private static Map<String, String> input(String telecode, String phone, String name, String value) {
        Map<String, String> input = new HashMap<>();
        input.put("teleCode", telecode);
        input.put("mobile", phone);
        if (name != null) {
            input.put(name, value);
        }
        return input;
    }

    /** The callback's onError, whichever of the three it is. */
    private static Action1<Throwable> error(final Object callback) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // A callback of neither of the first two types is cast to
                // IOnGetPersonTokenWithCheck.
                if (callback instanceof IOnSendVCode) {
                    ((IOnSendVCode) callback).onError(e);
                } else if (callback instanceof IOnGetPersonToken) {
                    ((IOnGetPersonToken) callback).onError(e);
                } else {
                    ((IOnGetPersonTokenWithCheck) callback).onError(e);
                }
            }
        };
    }

    /**
     * Requests run on the io scheduler and results come back on the main thread, so callbacks may
     * touch views.
     */
    private static <T> Observable<T> post(String url, Object input, final Class<T> type) {
        return ToonServiceRxWrapper.getInstance().addPostJsonRequest(DOMAIN, url, input)
                .flatMap(new Func1<Pair<MetaBean, Object>, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(Pair<MetaBean, Object> pair) {
                        // The meta and data pair goes through PairlUtil.toObservable; what it
                        // emits is parsed in the next step.
                        return PairlUtil.toObservable(pair);
                    }
                }).map(new Func1<Object, T>() {
                    @Override
                    public T call(Object data) {
                        // The data is turned back into JSON text with toString and parsed into the
                        // requested class.
                        return new Gson().fromJson(data.toString(), type);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
