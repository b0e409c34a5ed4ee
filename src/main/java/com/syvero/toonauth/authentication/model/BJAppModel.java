/*
 * Requests a cipher text for an app id and toon number with a GET through ToonServiceRxWrapper and
 * returns the response body as a raw string. Unlike the other models, it skips Gson and hands the
 * MetaBean and string pair to PairlUtil.toObservable.
 */
package com.syvero.toonauth.authentication.model;

import android.support.v4.util.Pair;

import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.network.tooncloud.utils.PairlUtil;
import com.syvero.toon.common.toontnp.common.MetaBean;
import com.syvero.toonauth.authentication.bean.TNPSecretKeyForBJInput;

import rx.Observable;
import rx.functions.Func1;

/**
 * 获取秘钥信息
 */
public class BJAppModel {

    /**
     * Passed as the host argument with the path kept separate, unlike queryEcardStatus, which
     * joins host and path itself.
     */
    private final static String domain = "api.app.example";

    private final static String url_generateCypherTextForBJToon = "/user/generateCypherTextForBJToon";     //获取秘钥信息

    //获取秘钥信息
    public Observable<String> generateCypherTextForBJToon(String appId, String toonNo) {
        TNPSecretKeyForBJInput input = new TNPSecretKeyForBJInput();
        input.setAppId(appId);
        input.setToonNo(toonNo);
        return ToonServiceRxWrapper.getInstance().addGetStringRequest(domain, url_generateCypherTextForBJToon, input)
                .map(new Func1<Pair<MetaBean, Object>, Pair<MetaBean, String>>() {
                    @Override
                    public Pair<MetaBean, String> call(Pair<MetaBean, Object> metaBeanObjectPair) {
                         // No parsing is done; the body's toString() is the result as is. A null
                         // body throws here and reaches the subscriber as onError.
                         return new Pair<>(metaBeanObjectPair.first, metaBeanObjectPair.second.toString());
                    }
                }).flatMap(new Func1<Pair<MetaBean, String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Pair<MetaBean, String> metaBeanStringPair) {
                        return PairlUtil.toObservable(metaBeanStringPair);
                    }
                });
    }

}
