/*
 * Posts JSON requests to three user endpoints and turns each reply's data into the requested type.
 * Every public call goes through post, which sends the input with ToonServiceRxWrapper. In
 * flatMap, post parses the second part of the returned pair with Gson, then hands the meta part
 * and the parsed data together to PairlUtil.toObservable.
 */
package com.syvero.user.setting.model;

import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.network.tooncloud.utils.PairlUtil;
import com.syvero.toon.common.toontnp.common.MetaBean;
import com.syvero.user.common.tnp.TNPUserCheckPasswordAfterLoginInput;
import com.syvero.user.common.tnp.TNPUserCheckPasswordAfterLoginOutput;
import com.syvero.user.common.tnp.TNPUserSetPasswordInput;
import com.syvero.user.setting.contract.PasswordManagerContract;

import rx.Observable;
import rx.functions.Func1;

/**
 * The user's login settings on the server: password check, login protection, password.
 */
public class SettingModel implements PasswordManagerContract.Model {
    private static final String url_checkPassword = "/user/checkPasswordAfterLogin";
    private static final String url_setLoginProtectStatus = "/user/setLoginProtectStatus";
    private static final String url_setPassword = "/user/setPassword";

    @Override
    public Observable<TNPUserCheckPasswordAfterLoginOutput> checkPassword(TNPUserCheckPasswordAfterLoginInput input) {
        return post(url_checkPassword, input, TNPUserCheckPasswordAfterLoginOutput.class);
    }

    @Override
    public Observable<Object> setSwitchStatus(TNPUserSetPasswordInput input) {
        return post(url_setLoginProtectStatus, input, Object.class);
    }

    /**
     * Not part of the contract; SettingPasswordActivity calls it on a model it creates itself.
     */
    public Observable<Object> setPassword(TNPUserSetPasswordInput input) {
        return post(url_setPassword, input, Object.class);
    }

    private <T> Observable<T> post(String url, Object input, final Class<T> type) {
        return ToonServiceRxWrapper.getInstance().addPostJsonRequest("", url, input)
                .flatMap(new Func1<Pair<MetaBean, Object>, Observable<T>>() {
                    @Override
                    public Observable<T> call(Pair<MetaBean, Object> pair) {
                        // The data is read back from its toString form, so type must match those
                        // JSON fields; with Object.class Gson yields its generic maps, lists,
                        // strings and numbers.
                        T data = new Gson().fromJson(pair.second.toString(), type);
                        return PairlUtil.toObservable(new Pair<>(pair.first, data));
                    }
                });
    }
}
