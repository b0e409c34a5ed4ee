/*
 * Drives SMS-code sign-in for a view whose context is the LoginActivity. sendVCode stores the
 * telecode, asks the back-end for a code and records whether the number is registered. login then
 * routes to commonLogin or registerLogin, which subclasses implement. The two success helpers pass
 * the back-end's answer to LoginActivity.onSignedIn. Every request is held in mSubscription and
 * cancelled by onDestroyPresenter.
 */
package com.syvero.user.login.presenter;

import com.syvero.toon.R;
import com.syvero.toon.common.base.IBasePresenter;
import com.syvero.toon.common.base.IBaseView;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.user.login.bean.TNPUserLoginWithPTokenOutput;
import com.syvero.user.login.bean.TNPUserRegisterWithPTokenOutput;
import com.syvero.user.login.util.BJLoginUtils;
import com.syvero.user.login.view.LoginActivity;

import rx.subscriptions.CompositeSubscription;

/**
 * Sign-in by SMS code: asks the back-end for a code, then signs in a known number
 * (commonLogin) or signs up a new one (registerLogin); the app's version does both.
 */
public abstract class LoginByCodePresenter implements IBasePresenter {
    protected IBaseView mView;
    protected CompositeSubscription mSubscription = new CompositeSubscription();
    /** Whether the number of the last code sent belongs to a user already. */
    private boolean mRegistered = true;

    public LoginByCodePresenter(IBaseView view) {
        mView = view;
    }

    public abstract void openAgreement();

    public abstract void commonLogin(String phoneNumber, String checkCode, String telecode);

    protected abstract void registerLogin(String phoneNumber, String checkCode, String telecode);

    public void sendVCode(String phoneNumber, String telecode) {
        // Saved before the request so dealAfterLoginSuccess can read it later, since the sign-up
        // answer carries no telecode.
        SharedPreferencesUtil.getInstance().putTeleCode(telecode);
        mSubscription.add(BJLoginUtils.sendVCode(telecode, phoneNumber, new BJLoginUtils.IOnSendVCode() {
            @Override
            public void onError(Throwable e) {
                showError(e);
            }

            @Override
            public void onSuccess(boolean registered) {
                mRegistered = registered;
                ToastUtil.showTextViewPrompt(R.string.login_code_sent);
            }
        }));
    }

    /**
     * With no code sent yet the flag is still true, so commonLogin runs; a second sendVCode
     * overwrites the answer of the first.
     */
    public void login(String phoneNumber, String checkCode, String telecode) {
        if (mRegistered) {
            commonLogin(phoneNumber, checkCode, telecode);
        } else {
            registerLogin(phoneNumber, checkCode, telecode);
        }
    }

    /**
     * Default handling for the subclasses' error paths: a toast with the error's message.
     */
    protected void loginWithPasswordErrorDeal(Throwable e) {
        showError(e);
    }

    protected void checkAuthCodeErrorDeal(Throwable e) {
        showError(e);
    }

    /**
     * A null result is ignored; the view's context must be a LoginActivity or the cast throws.
     */
    protected void dealAfterResultSuccess(TNPUserLoginWithPTokenOutput result, String teleCode) {
        if (result != null) {
            ((LoginActivity) mView.getContext()).onSignedIn(result.userId, result.mobile, teleCode, result.personToken,
                    result.loginProtectStatus, result.passwordFlag);
        }
    }

    protected void dealAfterLoginSuccess(TNPUserRegisterWithPTokenOutput output) {
        if (output != null) {
            ((LoginActivity) mView.getContext()).onSignedIn(output.userId, output.mobile,
                    SharedPreferencesUtil.getInstance().getTeleCode(), output.personToken, output.loginProtectStatus, output.passwordFlag);
        }
    }

    private static void showError(Throwable e) {
        ToastUtil.showTextViewPrompt(e.getMessage());
    }

    @Override
    public void onDestroyPresenter() {
        // Cancels pending requests so no callback reaches a view that is gone.
        mSubscription.unsubscribe();
    }
}
