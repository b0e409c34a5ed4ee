/*
 * Runs the face comparison for the progress page and picks which liveness SDK to launch. faceCheck
 * sends the photo with the operation, validation and token ids to AutoAuditModel on an IO thread
 * and reports the match result to the view on the main thread. getSdkList asks the model for a
 * list of SDK codes and turns the first recognised one into a living-check object through
 * CheckFaceFactor. It then tells the view to launch that object, falling back to a random SDK when
 * the request fails or nothing matches. Both requests share one CompositeSubscription, which
 * onDestroyPresenter cancels and discards together with the model.
 */
package com.syvero.toonauth.authentication.presenter;

import android.util.Log;

import com.syvero.toon.common.exception.RxError;
import com.syvero.toonauth.authentication.bean.FaceCheckOutput;
import com.syvero.toonauth.authentication.contract.FaceCheckWithPersonInfoContract;
import com.syvero.toonauth.authentication.facecheck.AbstractLivingCheck;
import com.syvero.toonauth.authentication.facecheck.CheckFaceCallBack;
import com.syvero.toonauth.authentication.facecheck.CheckFaceFactor;
import com.syvero.toonauth.authentication.model.AutoAuditModel;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 人脸识别进度页面的压头像
 */
public class FaceCheckWithPersonInfoPresenter implements FaceCheckWithPersonInfoContract.Presenter {

    private FaceCheckWithPersonInfoContract.View mView;
    private AutoAuditModel mModel;
    private CompositeSubscription mSubscription;
    public static final String TAG = FaceCheckWithPersonInfoPresenter.class.getSimpleName();

    public FaceCheckWithPersonInfoPresenter(FaceCheckWithPersonInfoContract.View v) {
        this.mView = v;
        this.mModel = new AutoAuditModel();
        this.mSubscription = new CompositeSubscription();
    }


    @Override
    public void onDestroyPresenter() {
        mModel = null;
        // Cancelling here stops pending face-check and SDK-list callbacks from reaching the view.
        // The isUnsubscribed check skips the cancel when it has already happened.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    @Override
    public void faceCheck(String photo, String operatId, String validateId, String verifyToken, String sdkCode) {
        // The model takes the arguments in a different order from this method: operation id and
        // SDK code come before the photo.
        Subscription subscription = mModel.faceCheck(operatId, sdkCode, photo, validateId, verifyToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FaceCheckOutput>() {
                    @Override
                    public void onCompleted() {
                        mView.dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            mView.dismissLoadingDialog();
                            // Only RxError failures produce feedback. Error code 3000003 is
                            // reported as a failed comparison through compareFail(0, ""), and any
                            // other code shows the retry message. Other exception types just close
                            // the loading dialog.
                            if (e instanceof RxError) {
                                RxError rxError = (RxError) e;
                                String msg = "头像校验失败，请再试一次";
                                if (rxError.errorCode == 3000003) {
                                    mView.compareFail(0, "");
                                } else {
                                    mView.showErrorMsg(msg);
                                }

                            }
                        }
                    }

                    @Override
                    public void onNext(FaceCheckOutput faceCheckOutput) {
                        // A null result skips compareSucc but still closes the loading dialog
                        // below. Otherwise the password flag, user name, number, card string and
                        // card flag are passed to the view exactly as read from the output.
                        if (faceCheckOutput != null) {
                            String pwdFlag = null,
                                    nameStr = null,
                                    toonnumberStr = null,
                                    cardBase64 = null,cardFlag = null;
                            if(faceCheckOutput != null){
                                pwdFlag = faceCheckOutput.getPasswordFlag();
                                nameStr = faceCheckOutput.getUsername();
                                toonnumberStr = faceCheckOutput.getToonNo();
                                cardBase64 = faceCheckOutput.getToonCard();
                                cardFlag = faceCheckOutput.getCardFlag();
                            }
                            mView.compareSucc(pwdFlag, nameStr, toonnumberStr, cardBase64,cardFlag);
                        }
                        mView.dismissLoadingDialog();
                    }
                });
        mSubscription.add(subscription);
    }


    @Override
    public void getSdkList() {
        // The no-argument form passes a null callback through to the view's launch methods.
        getSdkList(null);
    }

    @Override
    public void getSdkList(final CheckFaceCallBack checkFaceCallBack) {
        Subscription subscription = mModel.getSdkList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onCompleted() {
                        mView.dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed SDK-list request does not stop the flow: the view is told to
                        // launch a randomly chosen SDK with the same callback.
                        if(mView != null){
                            mView.invokeCheckFaceSdkWithRandom(checkFaceCallBack);
                            mView.dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onNext(List<String> output) {
                        AbstractLivingCheck abstractLivingCheck = null;
                        if(output != null){
                            // Codes are tried in list order, and the first one the factory maps to
                            // a non-null check wins; unmapped codes are only logged. For example,
                            // with ["a", "b"] where only "b" is known, "a" is logged and "b" is
                            // launched.
                            for (String code : output) {
                                abstractLivingCheck =  CheckFaceFactor.createLivingCheck(code);
                                if(abstractLivingCheck != null){
                                    if (mView != null) {
                                        mView.invokeCheckFaceSdkWithLivingCheck(abstractLivingCheck, checkFaceCallBack);
                                    }
                                    break;
                                }else {
                                    Log.d(TAG,"-----code:"+code+"-----");
                                }
                            }
                        }

                        // abstractLivingCheck stays null exactly when the list is null, empty or
                        // holds no known code, so only those cases fall back to the random SDK.
                        if(abstractLivingCheck == null && mView != null){
                            mView.invokeCheckFaceSdkWithRandom(checkFaceCallBack);
                        }
                        if(mView != null )
                            mView.dismissLoadingDialog();
                    }
                });
        mSubscription.add(subscription);
    }
}
