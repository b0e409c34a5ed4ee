/*
 * Settings presenter that builds the settings rows, including a real-name authentication row whose
 * right-hand text comes from the locally saved audit status. On construction it subscribes to
 * RefreshAuthStatueEvent on the RxBus. Each event starts two independent server queries, status
 * and info, on the io scheduler. Each query's result is saved through RealNameAuthUtil and then
 * asks the BJSettingFragment view to redraw, so one refresh can redraw the view twice. The bus
 * subscription lives in this class's own CompositeSubscription and is released in
 * onDestroyPresenter.
 */
package com.syvero.user.setting.presenter;

import android.app.Activity;
import android.content.Intent;

import com.syvero.toon.R;
import com.syvero.toon.common.base.IBaseView;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditStatus;
import com.syvero.toonauth.authentication.presenter.AuthenticationProvider;
import com.syvero.toonauth.authentication.rxevent.RefreshAuthStatueEvent;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;
import com.syvero.toonlib.business.homepageround.view.CustomHomePageFragment;
import com.syvero.user.common.tnp.TNPUserCommonSettingItem;
import com.syvero.user.setting.view.BJSetUpActivity;
import com.syvero.user.setting.view.BJSettingFragment;
import com.toon.logger.log.ToonLog;

import java.util.Arrays;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BJSettingPresenter extends SettingPresenter {
    /**
     * Holds the bus subscription. Once unsubscribed, a CompositeSubscription immediately
     * unsubscribes anything added later.
     */
    private CompositeSubscription mSubscription;
    /**
     * Set once in the constructor and never cleared here, so the null checks in the query methods
     * always pass.
     */
    private AuthenticationProvider authenticationProvider;
    public BJSettingPresenter(IBaseView baseView) {
        super(baseView);
        // Both fields are assigned before synchronousUserStatus runs, because that method adds its
        // subscription to mSubscription.
        mSubscription = new CompositeSubscription();
        authenticationProvider = new AuthenticationProvider();
        synchronousUserStatus();
    }
    /**
     * 实名认证状态同步
     */
    private void synchronousUserStatus() {
        // Delivers on the main thread and buffers up to 100 pending events. In RxJava 1, a buffer
        // overflow is signalled as an error, which ends this subscription.
        Subscription bubbleRefreshSub = RxBus
                .getInstance()
                .toObservable(RefreshAuthStatueEvent.class)
                .filter(new Func1<RefreshAuthStatueEvent, Boolean>() {
                    @Override
                    public Boolean call(RefreshAuthStatueEvent event) {
                        // Null events are dropped before they reach the main-thread subscriber.
                        return event != null;
                    }
                })
                .observeOn(
                        AndroidSchedulers.mainThread())
                .onBackpressureBuffer(100)
                .subscribe(new Action1<RefreshAuthStatueEvent>() {
                    @Override
                    public void call(RefreshAuthStatueEvent event) {
                        // Nothing is debounced, so every event starts its own pair of network
                        // queries.
                        updateListData();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged, under another class's simple name as the tag.
                        // After an error the stream has terminated, and later events no longer
                        // trigger refreshes.
                        ToonLog.log_e(CustomHomePageFragment.class.getSimpleName(), Arrays.toString(throwable.getStackTrace()));
                    }
                });
        mSubscription.add(bubbleRefreshSub);
    }

    @Override
    public void onDestroyPresenter() {
        // Stops bus events before the base teardown. Because unsubscribe is permanent, this
        // presenter instance cannot listen again after destroy.
        mSubscription.unsubscribe();
        super.onDestroyPresenter();
    }
    @Override
    public List<TNPUserCommonSettingItem> getListData() {
        // Cleared first so that rebuilding the list does not append a second copy of every row.
        items.clear();
        TNPUserCommonSettingItem account = new TNPUserCommonSettingItem();
        account.setId(5);
        account.setName(mView.getContext().getString(R.string.account_setting));
        account.setShow(true);
        items.add(account);

        //增加实名认证
        TNPUserCommonSettingItem authentication = new TNPUserCommonSettingItem();
        authentication.setId(15);
        authentication.setName(mView.getContext().getString(R.string.setting_auth_title));
        // Reads only the last saved status, not the server. The text therefore reflects whatever
        // the most recent getNewUserApproveStatus call stored.
        TNPUserNewAuditStatus auditStatus = RealNameAuthUtil.getInstance().readRealNameStatus();
        if (auditStatus != null) {
            String authStatus = auditStatus.getCertLevel();
            // Example: cert level "L2" or "L3" sets the passed text and "L1" sets the
            // not-authenticated text. A null status, a null level or any other level leaves the
            // right text unset. The constant-first equals keeps a null level from throwing.
            if ("L1".equals(authStatus)) {
                authentication.setRightText(mView.getContext().getString(R.string.auth_status_not));
            } else if ("L2".equals(authStatus)) {
                authentication.setRightText(mView.getContext().getString(R.string.auth_status_pass));
            } else if ("L3".equals(authStatus)) {
                authentication.setRightText(mView.getContext().getString(R.string.auth_status_pass));
            }
        }
        items.add(authentication);

        TNPUserCommonSettingItem newMessage = new TNPUserCommonSettingItem();
        newMessage.setId(6);
        newMessage.setName(mView.getContext().getString(R.string.message_notify_setting));
        newMessage.setShow(true);
        items.add(newMessage);

        TNPUserCommonSettingItem commonSetting = new TNPUserCommonSettingItem();
        commonSetting.setId(7);
        commonSetting.setName(mView.getContext().getString(R.string.common_setting));
        items.add(commonSetting);

        TNPUserCommonSettingItem helpItem = new TNPUserCommonSettingItem();
        helpItem.setId(8);
        helpItem.setName(mView.getContext().getString(R.string.help_feedback));
        helpItem.setShow(true);
        items.add(helpItem);

        TNPUserCommonSettingItem toon = new TNPUserCommonSettingItem();
        toon.setId(9);
        toon.setName(mView.getContext().getString(R.string.about_beijing_toon));
        items.add(toon);

        return items;
    }
    /**
     * 更新数据
     */
    public void updateListData() {
        //获取最新用户认证状态
        getNewUserApproveStatus();
        //获取最新认证信息
        getNewAuthData();
    }
    /**
     * 获取最新用户认证状态
     */
    private void getNewUserApproveStatus() {
        // Queries the audit status on the io thread and handles the result on the main thread. The
        // subscription is not added to mSubscription.
        if (authenticationProvider != null) {
            authenticationProvider.newQueryUserAuditStatus()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<TNPUserNewAuditStatus>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // The toast is shown only while a view with a context still exists,
                            // because its text needs a Context to resolve.
                            if (mView != null && mView.getContext() != null) {
                                ToastUtil.showTextViewPrompt(mView.getContext().getString(R.string.net_error));
                            }
                        }

                        @Override
                        public void onNext(TNPUserNewAuditStatus userstatus) {
                            if (userstatus != null && mView != null) {
                                // Saved before the redraw so that getListData reads the new cert
                                // level when the view rebuilds. The cast below requires mView to
                                // be a BJSettingFragment.
                                RealNameAuthUtil.getInstance().saveRealNameStatus(userstatus);
                                //更新界面
                                ((BJSettingFragment)mView).showSettingView();
                            }
                        }
                    });
        }
    }
    /**
     * 获取最新认证信息
     */
    public void getNewAuthData() {
        // Same pattern as the status query, but failures are silently ignored and leave the
        // previously saved info in place.
        if (authenticationProvider != null) {
            authenticationProvider.newQueryUserAuditInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<TNPUserNewAuditInfo>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(TNPUserNewAuditInfo tnpUserAuditInfo) {
                            if (tnpUserAuditInfo != null && mView != null) {
                                //保存数据
                                RealNameAuthUtil.getInstance().saveRealNameInfo(tnpUserAuditInfo);
                                ((BJSettingFragment)mView).showSettingView();
                            }
                        }
                    });
        }
    }

    @Override
    public void openCommonSetting(){
        // Explicit intent to BJSetUpActivity, started from the view's context, which must be an
        // Activity.
        Intent intent = new Intent();
        intent.setClass((Activity) mView.getContext(), BJSetUpActivity.class);
        ((Activity) mView.getContext()).startActivity(intent);
    }
}
