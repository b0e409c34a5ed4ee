/*
 * Opens two things from the home page for the given Activity: the real-name level page through the
 * router, and the e-card list, which first needs an authorization from CardListModel. authorize
 * sends the request on an IO thread and handles the reply on the main thread. A token leads to the
 * master-card query, the certificate signing and CardListActivity. No token shows a confirmation
 * dialog whose OK repeats the request as confirmed, and an error becomes a toast.
 */
package com.syvero.bjt.biz.home.presenter;

import android.app.Activity;
import android.graphics.Color;

import com.solbeto.router.AndroidRouter;
import com.syvero.bjt.biz.virtualcard.VirtualCardHelper;
import com.syvero.bjt.biz.virtualcard.model.CardListModel;
import com.syvero.bjt.biz.virtualcard.view.CardListActivity;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.view.AuthenticationResponseDialog;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * What the home page's cards open: real-name authentication, and the user's e-card list once the
 * e-card service has authorized them (at once with auto authorization on, else after they
 * confirm); only then are the master card queried and the certificate signed.
 */
public class CustomBizPresenter {
    private final Activity mActivity;
    private final CardListModel mModel = new CardListModel();

    public CustomBizPresenter(Activity activity) {
        mActivity = activity;
    }

    public void openAuth() {
        Map<String, Object> params = new HashMap<>();
        params.put("activity", mActivity);
        // call() with no callbacks runs the route's work, and CPromise then drops the result or
        // failure.
        AndroidRouter.open("toon", "bjrealname", "/bjRealNameGrade", params).call();
    }

    public void openMyECardList(TNPUserNewAuditInfo info) {
        // The first request is never marked confirmed; the dialog supplies the confirmation when
        // the service answers without a token.
        authorize(info.getToonNo(), false);
    }

    private void authorize(final String toonNo, boolean confirmed) {
        mModel.authorize(toonNo, confirmed)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CardListModel.Authorization>() {
                    @Override
                    public void call(CardListModel.Authorization authorization) {
                        // The two card calls run before the list opens, and the return keeps the
                        // confirmation dialog from showing as well.
                        if (authorization.token != null) {
                            // the virtual card user is set up by the home card (AuthLayoutOperator) by now
                            VirtualCardHelper.getInstance().queryMasterECard();
                            VirtualCardHelper.getInstance().signCert();
                            CardListActivity.launch(mActivity, authorization.token, authorization.silent);
                            return;
                        }
                        new AuthenticationResponseDialog(mActivity, false, "授权", "电子卡证将使用您的实名信息，是否授权？", "授权",
                                new AuthenticationResponseDialog.OnDialogClickListener() {
                                    @Override
                                    public void doOk() {
                                        // OK repeats the request with confirmed set to true;
                                        // cancel does nothing, so the list stays closed.
                                        authorize(toonNo, true);
                                    }

                                    @Override
                                    public void doCancle() {
                                    }
                                }, Color.parseColor("#222222")).show();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Request failures end here, including a reply whose meta code is not 0,
                        // which the model turns into an RxError.
                        ToastUtil.showErrorToast(e.getMessage());
                    }
                });
    }
}
