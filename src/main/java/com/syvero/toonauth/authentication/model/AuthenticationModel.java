/*
 * Fetches a user's real-name certification info and status and an ecard status, and runs the
 * bank-card certification steps, each returned as an RxJava Observable. Every method follows the
 * same path: it builds or takes an input bean, sends it through the ToonServiceRxWrapper
 * singleton, and parses the second half of the returned Pair with Gson into the target bean while
 * keeping the MetaBean. It then hands that pair to TrendsModelUtil.toObservable to get the stream
 * the caller subscribes to. The two audit queries also write their parsed result into the
 * RealNameAuthUtil singleton, so other code reading that singleton sees the latest response. The
 * class holds only constants, so one instance can serve any number of calls.
 */
package com.syvero.toonauth.authentication.model;

import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvero.content.util.TrendsModelUtil;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.toon.common.toontnp.common.MetaBean;
import com.syvero.toonauth.authentication.CityToonConfig;
import com.syvero.toonauth.authentication.bean.AuthenticationCardBean;
import com.syvero.toonauth.authentication.bean.CheckBankInfoInput;
import com.syvero.toonauth.authentication.bean.CheckBankInfoOutput;
import com.syvero.toonauth.authentication.bean.SendSmsCodeToBankMobileInput;
import com.syvero.toonauth.authentication.bean.SubmitBankCertInfoInput;
import com.syvero.toonauth.authentication.bean.SubmitBankCertInfoOutput;
import com.syvero.toonauth.authentication.bean.TNPGetAuditInfoInput;
import com.syvero.toonauth.authentication.bean.TNPQueryEcardStatusInput;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditStatus;
import com.syvero.toonauth.authentication.config.AuthConstant;
import com.syvero.toonauth.authentication.contract.AuthenticationInfoContract;
import com.syvero.toonauth.authentication.utils.BJSharedPreferencesUtil;
import com.syvero.toonauth.authentication.utils.PersonTokenHeaderFactor;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;

import java.net.URLEncoder;

import rx.Observable;
import rx.functions.Func1;

/**
 * 认证内容相关的数据获取
 */

public class AuthenticationModel implements AuthenticationInfoContract.Model {

    /**
     * Host shared by every POST call in this class; only queryEcardStatus goes elsewhere, taking
     * its host from AuthConstant.getEcardIconDomain().
     */
    private final static String fuzhou_domain = CityToonConfig.UIAS_DOMAIN;
    /**
     * The info and status queries post the same input type to two different paths on the same
     * host.
     */
    private static final String url_newQueryUserAuditInfo = "/member/app/np/getUserCertInfo";              //查询实名信息
    private static final String url_newQueryUserAuditStatus = "/member/app/np/getUserCertStatus";
    private final static String url_queryEcardStatus = "/native/ecard/queryEcardIcons";             //获得Ecard状态信息
    private final static String url_checkBankInfo= "/member/app/np/checkBankInfo";//银行四要素认证
    private final static String url_sendSmsCodeToBankMobile=  "/member/app/np/sendSmsCodeToBankMobile";//向银行预留手机号发送验证码
    private final static String url_submitBankCertInfo= "/member/app/np/doBankCertificate";//银行实名认证


    /**
     * Posts a fresh TNPGetAuditInfoInput. The header comes from
     * PersonTokenHeaderFactor.createHeader(), which runs when this method is called, not when the
     * Observable is subscribed.
     */
    @Override
    public Observable<TNPUserNewAuditInfo> newQueryUserAuditInfo() {
        TNPGetAuditInfoInput input = new TNPGetAuditInfoInput();
        return ToonServiceRxWrapper.getInstance().addPostJsonRequestWithHeader(fuzhou_domain, url_newQueryUserAuditInfo, input, PersonTokenHeaderFactor.createHeader())
               .map(new Func1<Pair<MetaBean, Object>, Pair<MetaBean, TNPUserNewAuditInfo>>() {
                   @Override
                   public Pair<MetaBean, TNPUserNewAuditInfo> call(Pair<MetaBean, Object> metaBeanObjectPair) {
                       // Gson reads the body's toString(). A null body makes this line throw, and
                       // RxJava's map delivers that exception to the subscriber as onError. The
                       // TypeToken fixes the target type.
                       TNPUserNewAuditInfo result = new Gson().fromJson(metaBeanObjectPair.second.toString(), new TypeToken<TNPUserNewAuditInfo>() {}.getType());
                       // The save happens inside map, before the pair reaches toObservable, so the
                       // singleton is updated whenever the body parses, whatever the MetaBean
                       // holds.
                       RealNameAuthUtil.getInstance().saveRealNameInfo(result);
                       // The MetaBean is kept beside the parsed bean because toObservable takes
                       // the whole pair.
                       return new Pair<>(metaBeanObjectPair.first, result);
                   }
               }).flatMap(new Func1<Pair<MetaBean, TNPUserNewAuditInfo>, Observable<TNPUserNewAuditInfo>>() {
                   @Override
                   public Observable<TNPUserNewAuditInfo> call(Pair<MetaBean, TNPUserNewAuditInfo> metaBeanTNPUserAuditInfoPair) {
                       return TrendsModelUtil.toObservable(metaBeanTNPUserAuditInfoPair);
                   }
               });
    }

    /**
     * Same pipeline as newQueryUserAuditInfo, but against the status path and into
     * TNPUserNewAuditStatus.
     */
    @Override
    public Observable<TNPUserNewAuditStatus> newQueryUserAuditStatus() {
        TNPGetAuditInfoInput input = new TNPGetAuditInfoInput();
        return ToonServiceRxWrapper.getInstance().addPostJsonRequestWithHeader(fuzhou_domain, url_newQueryUserAuditStatus, input, PersonTokenHeaderFactor.createHeader())
                .map(new Func1<Pair<MetaBean, Object>, Pair<MetaBean, TNPUserNewAuditStatus>>() {
                    @Override
                    public Pair<MetaBean, TNPUserNewAuditStatus> call(Pair<MetaBean, Object> metaBeanObjectPair) {
                        TNPUserNewAuditStatus result = new Gson().fromJson(metaBeanObjectPair.second.toString(), new TypeToken<TNPUserNewAuditStatus>() {}.getType());
                        // Stored through saveRealNameStatus, the status counterpart of the info
                        // save, and again before toObservable runs.
                        RealNameAuthUtil.getInstance().saveRealNameStatus(result);
                        return new Pair<>(metaBeanObjectPair.first, result);
                    }
                }).flatMap(new Func1<Pair<MetaBean, TNPUserNewAuditStatus>, Observable<TNPUserNewAuditStatus>>() {
                    @Override
                    public Observable<TNPUserNewAuditStatus> call(Pair<MetaBean, TNPUserNewAuditStatus> metaBeanAuthenticationInfoPair) {
                        return TrendsModelUtil.toObservable(metaBeanAuthenticationInfoPair);
                    }
                });
    }

    /**
     * Unlike the other calls, this is a GET with no header. The person token travels inside the
     * input bean instead, read from BJSharedPreferencesUtil at call time.
     */
    public Observable<AuthenticationCardBean> queryEcardStatus(String toonCode) {
        TNPQueryEcardStatusInput input = new TNPQueryEcardStatusInput();
        input.setPersonToken(BJSharedPreferencesUtil.getInstance().getPersonToken());
        // The one-argument URLEncoder.encode uses the platform default charset, so "a b" becomes
        // "a+b". A null toonCode throws NullPointerException here, synchronously, before any
        // Observable exists.
        String encodeStr = URLEncoder.encode(toonCode);
        input.setToonCode(encodeStr);
        // The host argument is empty, and the ecard host joined with the path is passed as the
        // path argument.
        return ToonServiceRxWrapper.getInstance().addGetStringRequest("", AuthConstant.getEcardIconDomain() + url_queryEcardStatus, input)
                .map(new Func1<Pair<MetaBean, Object>, Pair<MetaBean, AuthenticationCardBean>>() {
                    @Override
                    public Pair<MetaBean, AuthenticationCardBean> call(Pair<MetaBean, Object> metaBeanObjectPair) {
                        // Unlike the audit queries, nothing is saved here; the parsed card bean is
                        // only passed on.
                        AuthenticationCardBean result = new Gson().fromJson(metaBeanObjectPair.second.toString(), new TypeToken<AuthenticationCardBean>() {}.getType());
                        return new Pair<>(metaBeanObjectPair.first, result);
                    }
                }).flatMap(new Func1<Pair<MetaBean, AuthenticationCardBean>, Observable<AuthenticationCardBean>>() {
                    @Override
                    public Observable<AuthenticationCardBean> call(Pair<MetaBean, AuthenticationCardBean> metaBeanAuthenticationInfoPair) {
                        return TrendsModelUtil.toObservable(metaBeanAuthenticationInfoPair);
                    }
                });
    }

    /**
     * The caller builds and fills the input for the bank check. This method only adds the header,
     * posts it, and parses the reply into CheckBankInfoOutput.
     */
    public Observable<CheckBankInfoOutput> checkBankInfo(CheckBankInfoInput input) {
        return ToonServiceRxWrapper.getInstance().addPostJsonRequestWithHeader(fuzhou_domain, url_checkBankInfo, input, PersonTokenHeaderFactor.createHeader())
                .map(new Func1<Pair<MetaBean, Object>, Pair<MetaBean, CheckBankInfoOutput>>() {
                    @Override
                    public Pair<MetaBean, CheckBankInfoOutput> call(Pair<MetaBean, Object> metaBeanObjectPair) {
                        CheckBankInfoOutput result = new Gson().fromJson(metaBeanObjectPair.second.toString(), new TypeToken<CheckBankInfoOutput>() {}.getType());
                        return new Pair<>(metaBeanObjectPair.first, result);
                    }
                }).flatMap(new Func1<Pair<MetaBean, CheckBankInfoOutput>, Observable<CheckBankInfoOutput>>() {
                    @Override
                    public Observable<CheckBankInfoOutput> call(Pair<MetaBean, CheckBankInfoOutput> metaBeanAuthenticationInfoPair) {
                        return TrendsModelUtil.toObservable(metaBeanAuthenticationInfoPair);
                    }
                });
    }

    /**
     * The reply is parsed into SubmitBankCertInfoOutput, the same bean submitBankCertInfo uses, so
     * both calls hand the caller the same type.
     */
    public Observable<SubmitBankCertInfoOutput> sendSmsCodeToBankMobile(SendSmsCodeToBankMobileInput input) {
        return ToonServiceRxWrapper.getInstance().addPostJsonRequestWithHeader(fuzhou_domain, url_sendSmsCodeToBankMobile, input, PersonTokenHeaderFactor.createHeader())
                .map(new Func1<Pair<MetaBean, Object>, Pair<MetaBean, SubmitBankCertInfoOutput>>() {
                    @Override
                    public Pair<MetaBean, SubmitBankCertInfoOutput> call(Pair<MetaBean, Object> metaBeanObjectPair) {
                        SubmitBankCertInfoOutput result = new Gson().fromJson(metaBeanObjectPair.second.toString(), new TypeToken<SubmitBankCertInfoOutput>() {}.getType());
                        return new Pair<>(metaBeanObjectPair.first, result);
                    }
                }).flatMap(new Func1<Pair<MetaBean, SubmitBankCertInfoOutput>, Observable<SubmitBankCertInfoOutput>>() {
                    @Override
                    public Observable<SubmitBankCertInfoOutput> call(Pair<MetaBean, SubmitBankCertInfoOutput> metaBeanAuthenticationInfoPair) {
                        return TrendsModelUtil.toObservable(metaBeanAuthenticationInfoPair);
                    }
                });
    }

    /**
     * Final bank certification submit, following the same post, parse and wrap path with the
     * caller's input.
     */
    public Observable<SubmitBankCertInfoOutput> submitBankCertInfo(SubmitBankCertInfoInput input) {
        return ToonServiceRxWrapper.getInstance().addPostJsonRequestWithHeader(fuzhou_domain, url_submitBankCertInfo, input, PersonTokenHeaderFactor.createHeader())
                .map(new Func1<Pair<MetaBean, Object>, Pair<MetaBean, SubmitBankCertInfoOutput>>() {
                    @Override
                    public Pair<MetaBean, SubmitBankCertInfoOutput> call(Pair<MetaBean, Object> metaBeanObjectPair) {
                        SubmitBankCertInfoOutput result = new Gson().fromJson(metaBeanObjectPair.second.toString(), new TypeToken<SubmitBankCertInfoOutput>() {}.getType());
                        return new Pair<>(metaBeanObjectPair.first, result);
                    }
                }).flatMap(new Func1<Pair<MetaBean, SubmitBankCertInfoOutput>, Observable<SubmitBankCertInfoOutput>>() {
                    @Override
                    public Observable<SubmitBankCertInfoOutput> call(Pair<MetaBean, SubmitBankCertInfoOutput> metaBeanAuthenticationInfoPair) {
                        return TrendsModelUtil.toObservable(metaBeanAuthenticationInfoPair);
                    }
                });
    }
}
