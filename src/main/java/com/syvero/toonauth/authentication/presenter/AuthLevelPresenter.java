/*
 * Queries the e-card status for a user and pushes up to three card icons to the view.
 * queryToonCode first gets a code from CryptoToonNumHelper and feeds it to queryEcardStatus. That
 * method runs two network steps in sequence: BJAppModel turns the app id and number into cipher
 * text on an IO thread, then that text is sent to AuthenticationProvider and the result is handled
 * on the main thread. Every subscription goes into one CompositeSubscription so onDestroyPresenter
 * can cancel the whole chain, and the view reference is cleared there, which is why callbacks
 * check it for null.
 */
package com.syvero.toonauth.authentication.presenter;

import android.widget.Toast;

import com.syvero.toonauth.authentication.bean.AuthenticationCardBean;
import com.syvero.toonauth.authentication.contract.AuthLevelContract;
import com.syvero.toonauth.authentication.model.BJAppModel;
import com.syvero.toonauth.authentication.model.SettingRealNamePhotoModel;
import com.syvero.toonauth.authentication.utils.CryptoToonNumHelper;
import com.toon.logger.log.ToonLog;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 等级认证
 */
public class AuthLevelPresenter implements AuthLevelContract.Presenter {

    private SettingRealNamePhotoModel mModel;
    private AuthLevelContract.View mView;

    //请求订阅
    private CompositeSubscription mSubscriptions;


    public AuthLevelPresenter(AuthLevelContract.View v) {
        this.mView = v;
        this.mSubscriptions = new CompositeSubscription();
        this.mModel = new SettingRealNamePhotoModel();
    }

    @Override
    public void onDestroyPresenter() {
        // Unsubscribing the composite cancels the cipher-text request and any nested status
        // request already added to it. In RxJava 1, a subscription added afterwards is
        // unsubscribed at once.
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
        }
        this.mView = null;
    }

    @Override
    public void queryEcardStatus(String myECardAppId, String toonNo) {
        final AuthenticationProvider authenticationProvider = new AuthenticationProvider();
        Subscription subscribe = new BJAppModel().generateCypherTextForBJToon(myECardAppId, toonNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String myCode) {
                        // The status request starts only after the cipher text arrives and uses it
                        // as the query argument. Its subscription joins the same composite, so
                        // destroying the presenter also stops it.
                        Subscription subscribeHomePage = authenticationProvider.queryEcardStatus(myCode)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<AuthenticationCardBean>() {
                                    @Override
                                    public void onCompleted() {
                                        ToonLog.log_d("skun", "onCompleted");
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ToonLog.log_d("skun", "error--->" + e.toString());
                                    }

                                    @Override
                                    public void onNext(AuthenticationCardBean authenticationCardBean) {
                                        if (authenticationCardBean != null) {
                                            List ecardIconsInfoList = authenticationCardBean.getEcardIconsInfoList();
                                            if (ecardIconsInfoList != null && ecardIconsInfoList.size() > 0) {
                                                // At most three icons are shown: a list of five
                                                // becomes subList(0, 3), a view over its first three
                                                // entries. Lists of one to three pass unchanged, and
                                                // empty or null lists skip the refresh.
                                                if (ecardIconsInfoList.size() > 3) {
                                                    ecardIconsInfoList = ecardIconsInfoList.subList(0, 3);
                                                }
                                                if (mView != null) {
                                                    mView.refreshCardIcon(ecardIconsInfoList);
                                                }
                                            }
                                        }

                                    }
                                });
                        mSubscriptions.add(subscribeHomePage);
                    }
                });

        mSubscriptions.add(subscribe);
    }

    @Override
    public void queryToonCode(String myECardAppId, String toonNo) {
        // The helper reports asynchronously; its onError is empty, so a failed lookup produces no
        // status query and no message.
        CryptoToonNumHelper.getCryptoToonNumber(myECardAppId, toonNo, new CryptoToonNumHelper.Callback() {
            @Override
            public void callback(String toonCode) {
                // The returned code is passed as the toonNo argument, so queryEcardStatus encrypts
                // it again before the status request. While the view is attached, the code is also
                // shown as a long toast.
                queryEcardStatus(myECardAppId,toonCode);
                if (mView != null) {
                    Toast.makeText(mView.getContext(),toonCode,Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError() {

            }
        });
    }
}
