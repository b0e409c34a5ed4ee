/*
 * Runs automatic identity checks against the certification host. These are an ID-card check, an
 * ID-card check used before face verification, a face check, and a fetch of a string list from the
 * getSdkList path. Each method fills an input bean from its arguments and posts it with a
 * person-token header through ToonServiceRxWrapper. It parses the response body with Gson while
 * keeping the MetaBean, then passes the pair to TrendsModelUtil.toObservable. Nothing is cached or
 * stored, and the class itself imposes no order on the calls.
 */
package com.syvero.toonauth.authentication.model;

import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvero.content.util.TrendsModelUtil;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.toon.common.toontnp.common.MetaBean;
import com.syvero.toonauth.authentication.CityToonConfig;
import com.syvero.toonauth.authentication.bean.AutoCheckCardInput;
import com.syvero.toonauth.authentication.bean.AutoFaceCheckInput;
import com.syvero.toonauth.authentication.bean.CheckCardOutput;
import com.syvero.toonauth.authentication.bean.FaceCheckOutput;
import com.syvero.toonauth.authentication.utils.PersonTokenHeaderFactor;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class AutoAuditModel {
    /**
     * Same host constant that AuthenticationModel uses, so both classes post to the same server.
     */
    private final static String domain = CityToonConfig.UIAS_DOMAIN;
    private static final String url_checkCard = "/member/app/np/doIDCertificate";
    private static final String url_faceCheck = "/member/app/np/doFaceCertificate";
    private static final String url_checkCard_forface = "/member/app/np/checkCardInfo";
    /**
     * Shares its name with the method below; Java keeps fields and methods in separate namespaces,
     * so both compile.
     */
    private static final String getSdkList = "/member/app/np/getSdkList";

    /**
     * Copies all eight arguments into one AutoCheckCardInput. isChange is passed through as a raw
     * int with no range check here.
     */
    public Observable<CheckCardOutput> checkCard(String mobile, String certNo, String cooperationCode,
                                                 String cooperationName, String operateId, String userLevelCode, String certName, int isChange) {
        AutoCheckCardInput input = new AutoCheckCardInput();
        input.setMobile(mobile);
        input.setCertNo(certNo);
        input.setCooperationCode(cooperationCode);
        input.setCooperationName(cooperationName);
        input.setOperateId(operateId);
        input.setUserLevelCode(userLevelCode);
        input.setCertName(certName);
        input.setIsChange(isChange);

        // The header is built now, at call time, not when the Observable is subscribed.
        return ToonServiceRxWrapper.getInstance().addPostJsonRequestWithHeader(domain, url_checkCard, input, PersonTokenHeaderFactor.createHeader())
                .map(new Func1<Pair<MetaBean, Object>, Pair<MetaBean, CheckCardOutput>>() {
                    @Override
                    public Pair<MetaBean, CheckCardOutput> call(Pair<MetaBean, Object> metaBeanObjectPair) {
                        // A null body throws inside map and reaches the subscriber as onError
                        // instead of crashing the caller.
                        CheckCardOutput result = new Gson().fromJson(metaBeanObjectPair.second.toString(), new TypeToken<CheckCardOutput>() {}.getType());
                        return new Pair<>(metaBeanObjectPair.first, result);
                    }
                }).flatMap(new Func1<Pair<MetaBean, CheckCardOutput>, Observable<CheckCardOutput>>() {
                    @Override
                    public Observable<CheckCardOutput> call(Pair<MetaBean, CheckCardOutput> metaBeanAuthenticationInfoPair) {
                        return TrendsModelUtil.toObservable(metaBeanAuthenticationInfoPair);
                    }
                });
    }

    /**
     * Posts to the checkCardInfo path rather than doIDCertificate. It fills only the cert number,
     * cert name and isChange; the mobile, cooperation, operator and level setters are not called.
     */
    public Observable<CheckCardOutput> checkCardForFace(String certNo, String certName, int isChange) {
        AutoCheckCardInput input = new AutoCheckCardInput();
                input.setCertNo(certNo);
        input.setCertName(certName);
        input.setIsChange(isChange);

        return ToonServiceRxWrapper.getInstance().addPostJsonRequestWithHeader(domain, url_checkCard_forface, input, PersonTokenHeaderFactor.createHeader())
                .map(new Func1<Pair<MetaBean, Object>, Pair<MetaBean, CheckCardOutput>>() {
                    @Override
                    public Pair<MetaBean, CheckCardOutput> call(Pair<MetaBean, Object> metaBeanObjectPair) {
                        CheckCardOutput result = new Gson().fromJson(metaBeanObjectPair.second.toString(), new TypeToken<CheckCardOutput>() {}.getType());
                        return new Pair<>(metaBeanObjectPair.first, result);
                    }
                }).flatMap(new Func1<Pair<MetaBean, CheckCardOutput>, Observable<CheckCardOutput>>() {
                    @Override
                    public Observable<CheckCardOutput> call(Pair<MetaBean, CheckCardOutput> metaBeanAuthenticationInfoPair) {
                        return TrendsModelUtil.toObservable(metaBeanAuthenticationInfoPair);
                    }
                });
    }

    /**
     * Argument names differ from the bean's fields: cooperationCode is written to supplierCode and
     * facePhtoto to photo. The parameters are all Strings, so callers must follow this exact
     * order.
     */
    public Observable<FaceCheckOutput> faceCheck(String autoId, String cooperationCode, String facePhtoto, String validateId,
                                                 String verifyToken) {
        AutoFaceCheckInput input = new AutoFaceCheckInput();
        input.setSupplierCode(cooperationCode);
        input.setAutoId(autoId);
        input.setValidateId(validateId);
        input.setPhoto(facePhtoto);
        input.setVerifyToken(verifyToken);
        return ToonServiceRxWrapper.getInstance().addPostJsonRequestWithHeader(domain, url_faceCheck, input, PersonTokenHeaderFactor.createHeader())
                .map(new Func1<Pair<MetaBean, Object>, Pair<MetaBean, FaceCheckOutput>>() {
                    @Override
                    public Pair<MetaBean, FaceCheckOutput> call(Pair<MetaBean, Object> metaBeanObjectPair) {
                        FaceCheckOutput result = new Gson().fromJson(metaBeanObjectPair.second.toString(), new TypeToken<FaceCheckOutput>() {}.getType());
                        return new Pair<>(metaBeanObjectPair.first, result);
                    }
                }).flatMap(new Func1<Pair<MetaBean, FaceCheckOutput>, Observable<FaceCheckOutput>>() {
                    @Override
                    public Observable<FaceCheckOutput> call(Pair<MetaBean, FaceCheckOutput> metaBeanAuthenticationInfoPair) {
                        return TrendsModelUtil.toObservable(metaBeanAuthenticationInfoPair);
                    }
                });
    }

    public Observable<List<String>> getSdkList() {
        // Sends null as the body because this call has no input bean.
        return ToonServiceRxWrapper.getInstance().addPostJsonRequestWithHeader(domain, getSdkList, null, PersonTokenHeaderFactor.createHeader())
                .map(new Func1<Pair<MetaBean, Object>, Pair<MetaBean, List<String>>>() {
                    @Override
                    public Pair<MetaBean, List<String>> call(Pair<MetaBean, Object> metaBeanObjectPair) {
                        // The TypeToken keeps the String element type of the list, which a plain
                        // List.class would lose to type erasure.
                        List<String> result = new Gson().fromJson(metaBeanObjectPair.second.toString(), new TypeToken<List<String>>() {}.getType());
                        return new Pair<>(metaBeanObjectPair.first, result);
                    }
                }).flatMap(new Func1<Pair<MetaBean, List<String>>, Observable<List<String>>>() {
                    @Override
                    public Observable<List<String>> call(Pair<MetaBean, List<String>> metaBeanAuthenticationInfoPair) {
                        return TrendsModelUtil.toObservable(metaBeanAuthenticationInfoPair);
                    }
                });
    }
}
