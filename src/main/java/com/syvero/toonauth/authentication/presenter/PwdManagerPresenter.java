/*
 * Manages the login-protection password switch on the settings screen. showSwitchStatus reads the
 * stored switch state. When it is on, the user must enter the password, which is encrypted and
 * checked by checkPassword before setSwitchStatus turns the switch off. When it is off, the switch
 * is turned on directly if a login password exists; otherwise the user is offered the set-password
 * screen. setSwitchStatus sends the new state to SettingModel, stores it in SharedPreferencesUtil,
 * then either finishes the activity or redraws the switch; updateImage and onResult redraw it from
 * the stored value. Requests share one CompositeSubscription that onDestroyPresenter cancels.
 */
package com.syvero.toonauth.authentication.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.syvero.network.utils.errorcode.ErrorCodeUtil;
import com.syvero.toon.common.exception.RxError;
import com.syvero.toon.common.utils.AppContextUtils;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.log.TNLLogger;
import com.syvero.toonauth.R;
import com.syvero.toonauth.authentication.contract.PwdManagerContract;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;
import com.syvero.user.common.tnp.TNPUserCheckPasswordAfterLoginInput;
import com.syvero.user.common.tnp.TNPUserCheckPasswordAfterLoginOutput;
import com.syvero.user.common.tnp.TNPUserSetPasswordInput;
import com.syvero.user.login.util.LoginUtils;
import com.syvero.user.setting.contract.PasswordManagerContract;
import com.syvero.user.setting.model.SettingModel;
import com.syvero.user.setting.mutual.OpenSettingAssist;
import com.solbeto.router.Resolve;
import com.solbeto.router.operators.CPromise;

import java.util.Map;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 密码管理
 */
public class PwdManagerPresenter implements PwdManagerContract.Presenter {

    private static final String functionType = "1";
    /**
     * String flags used both as the protection status sent to the server and as the switchType
     * argument of setSwitchStatus.
     */
    public static final String zero = "0";
    public static final String one = "1";
    private PwdManagerContract.View mView;
    private PasswordManagerContract.Model mModel;
    private OpenSettingAssist openSettingAssistant;
    private CompositeSubscription mSubscription;
    private LoginUtils loginUtils;
    /**
     * Cached copy of the stored switch state, refreshed in updateImage and showSwitchStatus.
     * setSwitchStatus has a parameter of the same name that hides this field.
     */
    private boolean pwdSwitch;

    public PwdManagerPresenter(PwdManagerContract.View v) {
        this.mView = v;
        this.mModel = new SettingModel();
        this.openSettingAssistant = new OpenSettingAssist();
        this.mSubscription = new CompositeSubscription();
        this.loginUtils = new LoginUtils();
    }

    @Override
    public void onDestroyPresenter() {
        if (openSettingAssistant != null) {
            openSettingAssistant = null;
        }
        if (mView != null) {
            mView = null;
        }
        if (loginUtils != null) {
            loginUtils = null;
        }
        // Unsubscribing cancels pending check and switch requests. This field, the view and the
        // helpers are then nulled, so no method that uses them may be called after destruction.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    @Override
    public void checkPassword(String pwd) {
        // The stored mobile number and telephone code identify the account, and the already
        // encrypted password travels in the verify-code field.
        TNPUserCheckPasswordAfterLoginInput checkPasswordInput = new TNPUserCheckPasswordAfterLoginInput();
        checkPasswordInput.setMobile(getPhone());
        checkPasswordInput.setTeleCode(getTeleCode());
        checkPasswordInput.setMobileVerfiyCode(pwd);
        Subscription subscription = mModel.checkPassword(checkPasswordInput).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<TNPUserCheckPasswordAfterLoginOutput>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Error 104101 gets a one-button notice with the message ErrorCodeUtil
                        // maps for it. Any other RxError reopens the password prompt via
                        // showErrorDialog, and non-RxError failures are ignored.
                        if (e instanceof RxError) {
                            RxError error = (RxError) e;
                            if (mView != null) {
                                if (error.errorCode == 104101) {
                                    String message = ErrorCodeUtil.getMessage(error.errorCode).userMessage;
                                    mView.showOneButtonNoticeDialog(mView.getContext().getString(R.string.prompt), message);
                                } else {
                                    showErrorDialog();
                                }
                            }
                        }
                    }

                    @Override
                    public void onNext(TNPUserCheckPasswordAfterLoginOutput booleanOutput) {
                        // A confirmed password turns protection off, and switchType one keeps the
                        // screen open and only redraws the switch. A false or null result does
                        // nothing.
                        if (booleanOutput != null && booleanOutput.isBooleanValue()) {
                            setSwitchStatus(one, false);
                        }
                    }
                });
        mSubscription.add(subscription);
    }

    @Override
    public void setSwitchStatus(final String switchType, final boolean pwdSwitch) {
        String switchStatus;
        // The boolean maps to the status string sent to the server: true gives "1", false gives
        // "0".
        if (pwdSwitch) {
            switchStatus = one;
        } else {
            switchStatus = zero;
        }
        TNPUserSetPasswordInput setPasswordInput = new TNPUserSetPasswordInput();
        setPasswordInput.setLoginProtectStatus(switchStatus);
        setPasswordInput.setUserId(getUserId());
        Subscription subscription = mModel.setSwitchStatus(setPasswordInput).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof RxError) {
                            RxError error = (RxError) e;
                            if (mView != null) {
                                mView.showToast(ErrorCodeUtil.getMessage(error.errorCode).userMessage);
                            }
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        // The new state is stored locally only after the server accepts it.
                        // switchType "0" closes the hosting activity, which requires the view's
                        // context to be an Activity. Any other value redraws the switch from the
                        // stored state.
                        if (switchType.equals(zero)) {
                            SharedPreferencesUtil.getInstance().putSetPasswordSwitch(pwdSwitch);
                            ((Activity) (mView.getContext())).finish();
                        } else {
                            SharedPreferencesUtil.getInstance().putSetPasswordSwitch(pwdSwitch);
                            updateImage();
                        }
                    }
                });
        mSubscription.add(subscription);
    }


    @Override
    public boolean getLoginPwd() {
        return SharedPreferencesUtil.getInstance().getSetLoginPwd();
    }

    @Override
    public String getPhone() {
        return SharedPreferencesUtil.getInstance().getMobile();
    }

    public String getTeleCode() {
        return SharedPreferencesUtil.getInstance().getTeleCode();
    }

    @Override
    public String getUserId() {
        return SharedPreferencesUtil.getInstance().getUserId();
    }

    @Override
    public void openChangePassword() {
        // Requires the view's context to be an Activity; the 0 is passed through unchanged to the
        // settings helper.
        openSettingAssistant.openChangePassword((Activity) mView.getContext(), 0);
    }

    @Override
    public void updateImage() {
        // The image follows the stored flag rather than any argument, so it reflects whatever
        // setSwitchStatus last saved.
        pwdSwitch = getSetPasswordSwitch();
        if (pwdSwitch) {
            mView.updateSwitchBg(true);
        } else {
            mView.updateSwitchBg(false);

        }
    }

    public void checkHasRealAuthPwd() {
        String passwordFlag = one;
        RealNameAuthUtil.getInstance().readRealNameInfo();
        if (one.equals(passwordFlag)) {
            mView.hasRealAuthPassword(true);
        } else {
            mView.hasRealAuthPassword(false);
        }

    }

    @Override
    public void showSwitchStatus() {
        // Both the switch state and whether a login password exists are reread from preferences on
        // each call.
        pwdSwitch = getSetPasswordSwitch();
        boolean isSetPassword = getLoginPwd();
        final CPromise response;
        if (pwdSwitch) {
            TNLLogger.OptInfoSubmit(AppContextUtils.getAppContext(), null, "1", "YSZMM04", null, null, "4");
            response = mView.showTwoButtonHaveEtDialog(mView.getContext(), mView.getContext().getString(R.string.check_password),
                    mView.getContext().getString(R.string.close_password_title),
                    mView.getContext().getString(R.string.password),
                    mView.getContext().getString(R.string.cancel), mView.getContext().getString(R.string.ok));
            // The dialog result map holds the pressed button under "values" and the typed text
            // under "text". Only a values of 1 leads to encryption and the server check.
            response.call(new Resolve<Map<String, String>>() {
                @Override
                public void call(Map resultMap) {
                    int values = (int) resultMap.get("values");
                    String passwordEdit = (String) resultMap.get("text");
                    if (values == 1) {
                        String encryptPassword = loginUtils.encryptPwd(passwordEdit);
                        // An empty encryption result skips the server call and reopens the prompt
                        // with the error title.
                        if (!TextUtils.isEmpty(encryptPassword)) {
                            checkPassword(encryptPassword);
                        } else {
                            showErrorDialog();
                        }

                    }
                }
            });
        } else {
            TNLLogger.OptInfoSubmit(AppContextUtils.getAppContext(), null, "1", "YSZMM03", null, null, "4");
            // With a login password already set, protection is enabled without a prompt, and
            // switchType one keeps the screen open.
            if (isSetPassword) {
                setSwitchStatus(one, true);
            } else {
                // Without a login password the switch is not enabled here. If the dialog reports
                // 1, the set-password screen is opened with the arguments "3" and 0.
                final CPromise uiPromise = mView.showTwoButtonNoticeDialog(mView.getContext().getString(R.string.open_password_title),
                        mView.getContext().getString(R.string.cancel), mView.getContext().getString(R.string.confirm));
                uiPromise.call(
                        new Resolve<Integer>() {
                            @Override
                            public void call(Integer values) {
                                if (values == 1) {
                                    openSettingAssistant.openSettingPassword((Activity) mView.getContext(), "3", 0);
                                }
                            }
                        }
                );
            }

        }

    }

    @Override
    public boolean getSetPasswordSwitch() {
        return SharedPreferencesUtil.getInstance().getSetPasswordSwitch();
    }

    @Override
    public void showErrorDialog() {
        // Same prompt as in showSwitchStatus but with the error title. Each rejected or
        // unencryptable entry leads back here, so the prompt repeats until the password is
        // accepted or the dialog reports a value other than 1.
        final CPromise twoButtonHaveEtDialog = mView.showTwoButtonHaveEtDialog(mView.getContext(), mView.getContext().getString(R.string.check_password),
                mView.getContext().getString(R.string.verify_password_error_title),
                mView.getContext().getString(R.string.password), mView.getContext().getString(R.string.cancel),
                mView.getContext().getString(R.string.ok));
        twoButtonHaveEtDialog.call(
                new Resolve<Map<String, String>>() {
                    @Override
                    public void call(Map resultMap) {
                        int values = (int) resultMap.get("values");
                        String passwordEdit = (String) resultMap.get("text");
                        if (values == 1) {
                            String encryptPassword = loginUtils.encryptPwd(passwordEdit);
                            if (!TextUtils.isEmpty(encryptPassword)) {
                                checkPassword(encryptPassword);
                            } else {
                                showErrorDialog();
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onResult() {
        // Redraws the switch whenever the view reports a result, so it matches the stored state.
        updateImage();
    }
}
