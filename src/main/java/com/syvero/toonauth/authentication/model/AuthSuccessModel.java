/*
 * Wraps two JSON POST requests as RxJava observables. getEcardPic posts the stored person token
 * and a number, parses the response body with Gson into AuthSuccessGetPicOutput, and hands the
 * meta and result pair to TrendsModelUtil.toObservable. gotoOpenAccount posts the given input and
 * keeps only the meta, paired with an empty string, so its subscribers get no response data.
 */
package com.syvero.toonauth.authentication.model;

import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.syvero.content.util.TrendsModelUtil;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.toon.common.toontnp.common.MetaBean;
import com.syvero.toonauth.authentication.CityToonConfig;
import com.syvero.toonauth.authentication.bean.AuthSuccessGetPicOutput;
import com.syvero.toonauth.authentication.bean.OpenAccountInput;
import com.syvero.toonauth.authentication.config.AuthConstant;
import com.syvero.toonauth.authentication.utils.BJSharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class AuthSuccessModel {
    /**
     * Request paths, each appended to the domain given at its call site; the two calls use
     * different domains.
     */
    private static final String url_get_ecard_pic = "/cert/getSocialOneCardPic";
    private static final String url_goto_open_account = "/useropen/createUserPayAccount";

    public Observable<AuthSuccessGetPicOutput> getEcardPic(String fun_id, String toon_no) {
        Map<String, String> parameter = new HashMap<>();
        // Read on each call, so the token stored at that moment is the one sent.
        parameter.put("personToken", BJSharedPreferencesUtil.getInstance().getPersonToken());
        parameter.put("toonNo", toon_no);

        // Nothing is sent until the returned observable is subscribed to.
        return ToonServiceRxWrapper.getInstance()
                .addPostJsonRequest(AuthConstant.getEcardIconDomain(), url_get_ecard_pic, parameter)
                .map(new Func1<Pair<MetaBean, Object>, Pair<MetaBean, AuthSuccessGetPicOutput>>() {
                    @Override
                    public Pair<MetaBean, AuthSuccessGetPicOutput> call(Pair<MetaBean, Object>
                                                                                metaBeanObjectPair) {
                        Gson gson = new Gson();
                        // Parses the text form of the response body with a new Gson instance on
                        // every response.
                        AuthSuccessGetPicOutput socialOneCardOutPut = gson.fromJson(metaBeanObjectPair.second.toString(), AuthSuccessGetPicOutput.class);
                        return new Pair<>(metaBeanObjectPair.first, socialOneCardOutPut);
                    }

                }).flatMap(new Func1<Pair<MetaBean, AuthSuccessGetPicOutput>, Observable<AuthSuccessGetPicOutput>>() {
                    @Override
                    public Observable<AuthSuccessGetPicOutput> call(Pair<MetaBean,
                            AuthSuccessGetPicOutput> metaBeanStringPair) {
                        // The meta travels alongside the parsed result, so toObservable receives
                        // both.
                        return TrendsModelUtil.toObservable(metaBeanStringPair);
                    }
                });
    }

    /**
     * The input object is posted as the request body as it is, with no token added here.
     */
    public Observable<String> gotoOpenAccount(OpenAccountInput input) {

        return ToonServiceRxWrapper.getInstance()
                .addPostJsonRequest(CityToonConfig.BOSI_OPEN_ACCOUNT, url_goto_open_account, input)
                .map(new Func1<Pair<MetaBean, Object>, Pair<MetaBean, String>>() {
                    @Override
                    public Pair<MetaBean, String> call(Pair<MetaBean, Object>
                                                               metaBeanObjectPair) {
                        // The response body is dropped; only the meta survives, paired with an
                        // empty string.
                        return new Pair<>(metaBeanObjectPair.first, "");
                    }

                }).flatMap(new Func1<Pair<MetaBean, String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Pair<MetaBean, String> metaBeanStringPair) {
                        // Uses the same meta-to-observable conversion as getEcardPic, with an
                        // empty string as the result.
                        return TrendsModelUtil.toObservable(metaBeanStringPair);
                    }
                });
    }
}
