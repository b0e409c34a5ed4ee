/*
 * Drives a face liveness check and reports its outcome, serving as the view that its own
 * FaceCheckWithPersonInfoPresenter calls back. When the network is up, startLivingCheck asks the
 * presenter for an SDK list; when it is down, it picks a random living check. The chosen check
 * runs with a callback held in a static field on AbstractLivingCheck. By default that callback
 * encodes the best face to Base64 and sends it, with the stored autoId, validateId, token and SDK
 * code, to faceCheck. The view callbacks then open a success activity and finish the host
 * activity, or show a retry dialog whose OK starts the whole check again.
 */
package com.syvero.toonauth.authentication.logic;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import cn.cloudwalk.libproject.progressHUD.CwProgressHUD;
import cn.cloudwalk.libproject.util.Base64Util;

import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toonauth.R;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.contract.FaceCheckWithPersonInfoContract;
import com.syvero.toonauth.authentication.facecheck.AbstractLivingCheck;
import com.syvero.toonauth.authentication.facecheck.CheckFaceCallBack;
import com.syvero.toonauth.authentication.facecheck.CheckFaceFactor;
import com.syvero.toonauth.authentication.facecheck.CheckFaceTypeUtils;
import com.syvero.toonauth.authentication.presenter.FaceCheckWithPersonInfoPresenter;
import com.syvero.toonauth.authentication.utils.AuthCheckUtil;
import com.syvero.toonauth.authentication.utils.CheckNetUtil;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;
import com.syvero.toonauth.authentication.view.AuthCheckFaceSuccessActivity;
import com.syvero.toonauth.authentication.view.AuthErrorDialog;
import com.syvero.toonauth.authentication.view.AuthSuccessActivity;
import com.syvero.toonauth.authentication.view.AuthenticationResponseDialog;

public class FaceCheckLogic implements FaceCheckWithPersonInfoContract.View {

    /**
     * Host activity that all dialogs, toasts and started activities use, and which the success
     * callbacks finish.
     */
    private Activity mActivity;
    /**
     * Only the first constructor sets this, from stored real-name info, so it stays null with the
     * second constructor.
     */
    private String mToonNo;
    /**
     * Sent with every faceCheck, and replaced when compareFail(times, autoId) brings a non-empty
     * value.
     */
    private String mAutoId;
    private String mValidateId;
    private FaceCheckWithPersonInfoPresenter mPresenter;
    private CwProgressHUD mProcessDialog;
    private String mMobile;
    private String mBase64Face;
    private AbstractLivingCheck mLiveingCheck;
    /**
     * Derived from the check being started, so that onSuccess sends the code matching that check.
     */
    private String mCheckFaceSdkCode;
    private boolean mIsAuthed;
    /**
     * A value of 1 forces the full success screen in compareSucc; the first constructor leaves it
     * at 0.
     */
    private int mIsChange;
    private String mIdCardStr;
    private String mCardFlagStr;
    private String mVerifyToken;

    /**
     * Reads only the number from storage, so autoId, validateId and verifyToken stay null and
     * faceCheck sends them as null.
     */
    public FaceCheckLogic(Activity activity, boolean isAuthed) {
        this.mActivity = activity;
        this.mIsAuthed = isAuthed;
        TNPUserNewAuditInfo info = RealNameAuthUtil.getInstance().readRealNameInfo();
        if (info != null) {
            mToonNo = info.getToonNo();
        }
        // Runs after mActivity is assigned, because the progress dialog is built from it.
        init();
    }

    /**
     * Carries the ids and token from an earlier step; mToonNo is not set here.
     */
    public FaceCheckLogic(Activity activity, boolean isAuthed,
                          String autoId, String validateId, String idCardStr, int ischange, String cardFlagStr, String verifyToken) {
        this.mActivity = activity;
        this.mIsAuthed = isAuthed;
        this.mAutoId = autoId;
        this.mValidateId = validateId;
        this.mIsChange = ischange;
        this.mIdCardStr = idCardStr;
        this.mCardFlagStr = cardFlagStr;
        this.mVerifyToken = verifyToken;
        init();
    }

    private void init(){
        mMobile = SharedPreferencesUtil.getInstance().getMobile();
        // This one non-cancellable spinner serves every loading state, and dismissLoadingDialog is
        // the only place that closes it.
        mProcessDialog = CwProgressHUD.create(mActivity)
                .setStyle(CwProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // Passing this as the view routes all presenter callbacks to the methods below.
        mPresenter = new FaceCheckWithPersonInfoPresenter(this);
    }

    /**
     * Uses the default mCallBack: the offline path passes through the one-argument overload, which
     * hands on a null callback.
     */
    public void startLivingCheck() {
        if (CheckNetUtil.getNetStatus(mActivity)) {
            mProcessDialog.show();
            mPresenter.getSdkList();
        } else {
            //没网的话 默认随机创建活体校验
            mLiveingCheck = CheckFaceFactor.randomCreateLivingCheck();
            startLivingCheck(mLiveingCheck);
        }
    }

    /**
     * Works like the no-argument form, except that the caller's callback replaces mCallBack on
     * both paths.
     */
    public void startLivingCheck(CheckFaceCallBack callBack) {
        if (CheckNetUtil.getNetStatus(mActivity)) {
            mProcessDialog.show();
            mPresenter.getSdkList(callBack);
        } else {
            //没网的话 默认随机创建活体校验
            mLiveingCheck = CheckFaceFactor.randomCreateLivingCheck();
            startLivingCheck(mLiveingCheck, callBack);
        }
    }

    private void startLivingCheck(AbstractLivingCheck livingCheck) {
        if (livingCheck != null) {
            startLivingCheck(livingCheck, null);
        }
    }

    /**
     * A null check does nothing. Because the callback is static, the most recently started check
     * decides where every result goes, and a null callBack falls back to mCallBack.
     */
    private void startLivingCheck(AbstractLivingCheck livingCheck, CheckFaceCallBack callBack) {
        if (livingCheck != null) {
            mLiveingCheck = livingCheck;
            mCheckFaceSdkCode = CheckFaceTypeUtils.getCheckFaceSdkCode(mLiveingCheck);
            if (callBack != null) {
                AbstractLivingCheck.mCallBack = callBack;
            } else {
                AbstractLivingCheck.mCallBack = mCallBack;
            }
            livingCheck.startLivingCheck(mActivity);
        }
    }

    /**
     * Default result handler. Both branches end by showing something to the user: a spinner with a
     * faceCheck request, or a retry dialog.
     */
    CheckFaceCallBack mCallBack = new CheckFaceCallBack() {

        @Override
        public void onSuccess(byte[] bestface) {
            // The spinner stays up until the presenter calls dismissLoadingDialog.
            String base64 = Base64Util.encode(bestface);
            mProcessDialog.show();
            mPresenter.faceCheck(base64, mAutoId, mValidateId, mVerifyToken, mCheckFaceSdkCode);
        }

        @Override
        public void onFail() {
            // Non-cancellable scan-failure dialog. Retry calls the no-argument startLivingCheck,
            // so the SDK list is fetched again and the default callback comes back.
            AuthenticationResponseDialog dialog = new AuthenticationResponseDialog(mActivity, false,
                    mActivity.getResources().getString(R.string.facecheck_scanfail_title),
                    mActivity.getResources().getString(R.string.facecheck_scanfail_content),
                    mActivity.getResources().getString(R.string.facecheck_retry),
            new AuthenticationResponseDialog.OnDialogClickListener() {

                @Override
                public void doOk() {
                    startLivingCheck();
                }

                @Override
                public void doCancle() {

                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }

    };

    @Override
    public void showLoadingDialog(boolean canCancel) {
        mProcessDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        mProcessDialog.dismiss();
    }

    @Override
    public void showNoDataView(int imgId, String nodataDes, int offsetX, int offsetY) {

    }

    @Override
    public void dismissNoDataView() {

    }

    @Override
    public void setPresenter(FaceCheckWithPersonInfoContract.Presenter presenter) {

    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void compareSucc(String pwdFlag, String nameStr, String toonnumberStr, String cardBase64, String cardFlag) {

        // The server's cardFlag overwrites the one from the constructor before it is passed on.
        mCardFlagStr = cardFlag;
        // For example, if the user has already passed real-name auth and mIsChange is 0, the flow
        // goes to AuthCheckFaceSuccessActivity with flags "1" and "0". If the user has not, or
        // mIsChange is 1, it goes to AuthSuccessActivity with all the returned data.
        if (AuthCheckUtil.checkIsUnAuthed() || mIsChange == 1) {
            //未实名 启动实名认证成功界面
            AuthSuccessActivity.startActivity(mActivity, mCardFlagStr, pwdFlag, nameStr, toonnumberStr, mIsChange, cardBase64);
        } else {
            AuthCheckFaceSuccessActivity.startActivityForToonNumber(mActivity, toonnumberStr, "1", "0");
        }
        // Finishes the host in both branches, so it does not stay under the success screen.
        mActivity.finish();
    }

    @Override
    public void faceCheckPersonInfoCompareSucc(String pwdFlag) {
        //启动认证校验界面
        AuthCheckFaceSuccessActivity.startActivityForToonNumber(mActivity, mToonNo, "1", "0");
        mActivity.finish();
    }

    /**
     * Shared by both compareFail overloads. Retry starts the full check again, including a new SDK
     * list request when online.
     */
    private void showFailDialog() {
        AuthenticationResponseDialog dialog = new AuthenticationResponseDialog(mActivity, false,
                "头像校验失败，请再试一次吧", "请确保是您本人在进行操作", "重试", new AuthenticationResponseDialog.OnDialogClickListener() {

            @Override
            public void doOk() {
                startLivingCheck();
            }

            @Override
            public void doCancle() {

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void compareFail(int times, String autoId) {
        // A new autoId from the server replaces the stored one, so the next faceCheck sends it; an
        // empty one keeps it. The times count is not used.
        if (autoId != null && !autoId.isEmpty()){
            mAutoId = autoId;
        }
        showFailDialog();
    }

    @Override
    public void compareFail(int times) {
        // Without a new autoId from the server, the stored one is used on the next attempt.
        showFailDialog();
    }

    @Override
    public void showDisableMsg() {
        new AuthErrorDialog.Builder()
                .setContext(mActivity)
                .setTitleStr(mActivity.getResources().getString(R.string.auth_error_disable))
                .build().show();
    }

    @Override
    public void showErrorMsg(String errorMsg) {
        Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void invokeCheckFaceSdkWithLivingCheck(AbstractLivingCheck check, CheckFaceCallBack callBack) {
        // Runs the check chosen by the presenter; a null callback falls back to mCallBack.
        startLivingCheck(check, callBack);
    }

    @Override
    public void invokeCheckFaceSdkWithRandom(CheckFaceCallBack callBack) {
        // A factory-made random check is used here instead of one taken from the SDK list.
        AbstractLivingCheck livingCheck = CheckFaceFactor.randomCreateLivingCheck();
        startLivingCheck(livingCheck, callBack);
    }
}
