/*
 * Handles the real-name audit check and the opening of the government contact screens for the
 * contact main view, running each request on the io scheduler and handling results on the main
 * thread. getAuthenticationState fetches audit info, caches it in RealNameAuthUtil, then uses the
 * cached status, and only when none is cached does it chain getNewUserApproveStatus to fetch and
 * cache the status. loadGovernmentData stores how many units the user has added in governmentNum,
 * and openGovernment then picks a screen from that count. Every subscription goes into the
 * inherited mSubscriptions, and mView must be a BJContactMainFragment whose context is an
 * Activity.
 */
package com.syvero.contact.presenter;

import android.app.Activity;

import com.syvero.network.utils.errorcode.ErrorCodeUtil;
import com.syvero.toon.business.contact.view.BJContactMainFragment;
import com.syvero.toon.common.base.IBaseView;
import com.syvero.toon.common.exception.RxError;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.governmentcontact.bean.GovernmentUnitInfo;
import com.syvero.toon.governmentcontact.bean.GovernmentUnitInput;
import com.syvero.toon.governmentcontact.bean.GovernmentUnitOutput;
import com.syvero.toon.governmentcontact.model.GovernmentModel;
import com.syvero.toon.governmentcontact.provider.GovernmentProvider;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditStatus;
import com.syvero.toonauth.authentication.contract.IAuthenticationProvider;
import com.syvero.toonauth.authentication.presenter.AuthenticationProvider;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @类名：BJContactMainPresenter
 * @Description：北京自己的朋友
 */
public class BJContactMainPresenter extends ContactMainPresenter {

    /**
     * Unit count from the latest loadGovernmentData response; openGovernment reads it, and it is 0
     * when the list is null or empty.
     */
    private int governmentNum = 0;
    public BJContactMainPresenter(IBaseView view) {
        super(view);
    }

    public void getAuthenticationState() {
        AuthenticationProvider authenticationProvider = new AuthenticationProvider();

        // Shown here and closed as soon as the first response or error reaches an attached view.
        mView.showLoadingDialog(true);
        Subscription subscription = authenticationProvider.newQueryUserAuditInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TNPUserNewAuditInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            mView.dismissLoadingDialog();
                            // Only an RxError carries an errorCode that ErrorCodeUtil maps to a
                            // user message; any other failure just closes the dialog.
                            if (e instanceof RxError) {
                                RxError error = (RxError) e;
                                ((BJContactMainFragment) mView).showOneButtonNoticeDialog(ErrorCodeUtil.getMessage(error.errorCode).userMessage);
                            }
                        }
                    }

                    @Override
                    public void onNext(TNPUserNewAuditInfo tnpUserAuditInfo) {
                        if (mView != null) {
                            mView.dismissLoadingDialog();
                            if (tnpUserAuditInfo != null) {
                                // Info is cached before the status lookup so that
                                // getNewUserApproveStatus can read it back when it builds the UI.
                                RealNameAuthUtil.getInstance().saveRealNameInfo(tnpUserAuditInfo);
                                // The status comes from the cache, not from this response; a
                                // missing cached status sends a second request.
                                TNPUserNewAuditStatus auditStatus = RealNameAuthUtil.getInstance().readRealNameStatus();
                                if (auditStatus != null)
                                    ((BJContactMainFragment) mView).showAuthenticationUI(tnpUserAuditInfo, auditStatus);
                                else {
                                    // The loading dialog is already closed at this point, so the
                                    // follow-up request runs without one.
                                    getNewUserApproveStatus();
                                }
                            }
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    private void getNewUserApproveStatus() {
        final IAuthenticationProvider authenticationProvider = new AuthenticationProvider();
        Subscription subscription = authenticationProvider.newQueryUserAuditStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TNPUserNewAuditStatus>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            mView.dismissLoadingDialog();
                            if (e instanceof RxError) {
                                RxError error = (RxError) e;
                                ((BJContactMainFragment) mView).showOneButtonNoticeDialog(ErrorCodeUtil.getMessage(error.errorCode).userMessage);
                            }
                        }
                    }

                    @Override
                    public void onNext(TNPUserNewAuditStatus userAuditStatus) {
                        if (userAuditStatus != null && mView != null) {
                            // Caching the status lets the next getAuthenticationState find it and
                            // skip this request.
                            RealNameAuthUtil.getInstance().saveRealNameStatus(userAuditStatus);
                            if (mView != null) {
                                mView.dismissLoadingDialog();
                                // Reads the info that getAuthenticationState saved just before
                                // chaining here.
                                TNPUserNewAuditInfo info = RealNameAuthUtil.getInstance().readRealNameInfo();
                                ((BJContactMainFragment) mView).showAuthenticationUI(info, userAuditStatus);
                            }
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    public void loadGovernmentData() {
        GovernmentModel governmentModel = new GovernmentModel();
        GovernmentUnitInput input = new GovernmentUnitInput();
        // Queries units for the user id stored in shared preferences.
        input.setUserId(SharedPreferencesUtil.getInstance().getUserId());
        Subscription sub = governmentModel.queryAddedPrimaryUnits(input)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GovernmentUnitOutput>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView == null) {
                        }
                    }
                    @Override
                    public void onNext(GovernmentUnitOutput output) {
                        if (mView != null) {
                            List<GovernmentUnitInfo> data = output.getUnits();
                            // Three units give governmentNum 3 and the list screen; a null or
                            // empty list gives 0 and the add-unit screen.
                            if (data != null && data.size() > 0){
                                governmentNum = data.size();
                            }else {
                                governmentNum = 0;
                            }
                            // Runs only while a view is attached; an error opens neither screen.
                            openGovernment();
                        }
                    }
                });
        mSubscriptions.add(sub);
    }

    private void openGovernment(){
        GovernmentProvider governmentProvider = new GovernmentProvider();
        if(governmentNum > 0){
            // The cast needs mView's context to be an Activity, or it throws ClassCastException.
            governmentProvider.openGovernmentContactList((Activity) mView.getContext());
        }else{
            governmentProvider.openAddOtherGovernmentUnit((Activity) mView.getContext(),
                    "add_mode_contact", "0", 273);
        }
    }
}
