/*
 * Presenter for logging in with an SMS verification code, with three overrides. The agreement link
 * opens a page bundled in the app's assets. Both login paths exchange the phone number, code and
 * telecode for a person token through BJLoginUtils. Errors are posted to the main thread before
 * the inherited error handlers run, while successes go straight to the inherited success handlers.
 * Each non-null subscription is added to the inherited mSubscription so it can be cancelled
 * together with the presenter's other work.
 */
package com.syvero.user.login.presenter;

import android.app.Activity;

import com.syvero.toon.citycore.util.AppDisplayHelper;
import com.syvero.toon.common.base.IBaseView;
import com.syvero.toon.common.utils.AppContextUtils;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.common.utils.ThreadPool;
import com.syvero.toon.log.TNLLogger;
import com.syvero.user.login.bean.TNPUserLoginWithPTokenOutput;
import com.syvero.user.login.bean.TNPUserRegisterWithPTokenOutput;
import com.syvero.user.login.util.BJLoginUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class BJLoginByCodePresenter extends LoginByCodePresenter {

    public BJLoginByCodePresenter(IBaseView mView) {
        super(mView);
    }

    @Override
    public void openAgreement() {
        // The file URL points into the APK's assets, so the page loads without any network
        // request.
        String url = "file:///android_asset/about_user_protocol.html";
        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException here.
        AppDisplayHelper.openWebView((Activity) mView.getContext(), url);
    }

    /**
     * Login path for an already registered user. The telecode argument goes into the token
     * request, but the success handler is given the telecode stored in SharedPreferences, so the
     * two values can differ.
     */
    @Override
    public void commonLogin(String phoneNumber, String checkCode, String telecode) {
        //验证验证码的合法性-获取密钥
        Subscription subscription = BJLoginUtils.getPersonTokenWithVCode(telecode, phoneNumber, checkCode, new BJLoginUtils.IOnGetPersonToken() {
            @Override
            public void onError(final Throwable e) {
                // The error callback may arrive off the main thread, so handling is posted to the
                // main handler before it touches the UI.
                ThreadPool.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loginWithPasswordErrorDeal(e);
                    }
                });
            }

            @Override
            public void onSuccess(TNPUserLoginWithPTokenOutput result) {
                // Unlike the error path, this runs directly on whatever thread delivers the
                // callback.
                dealAfterResultSuccess(result, SharedPreferencesUtil.getInstance().getTeleCode());
            }
        });
        // A null subscription is skipped, and there is then nothing to cancel for this request.
        if (null != subscription) {
            mSubscription.add(subscription);
        }
    }

    /**
     * Before the token request, records an operation log entry whose payload is the phone number
     * and code as JSON, so the attempt is logged even if the request fails.
     */
    @Override
    protected void registerLogin(String phoneNumber, String checkCode, String telecode) {//用户没有注册时的登录方法
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile_phone", phoneNumber);
            jsonObject.put("check_code", checkCode);
        } catch (JSONException e) {
            // If a put fails, only the stack trace is printed and whatever was added so far is
            // still logged.
            e.printStackTrace();
        }
        TNLLogger.OptInfoSubmit(AppContextUtils.getAppContext(), null, "1",
                "YZC0002", null, jsonObject.toString(),
                "4");
        Subscription subscription = BJLoginUtils.getPersonTokenWithCheck(telecode, phoneNumber, checkCode, "1", new BJLoginUtils.IOnGetPersonTokenWithCheck() {
            @Override
            public void onError(final Throwable e) {
                ThreadPool.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Register-path failures go to the code-check error handler, not the
                        // password error handler used in commonLogin.
                        checkAuthCodeErrorDeal(e);
                    }
                });
            }

            @Override
            public void onSuccess(TNPUserRegisterWithPTokenOutput output) {
                dealAfterLoginSuccess(output);
            }
        });
        if (null != subscription) {
            mSubscription.add(subscription);
        }
    }
}
