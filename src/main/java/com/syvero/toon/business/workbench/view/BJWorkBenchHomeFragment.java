/*
 * Personal workbench fragment that builds a fixed row of user function entries and tags the first
 * with text derived from the real-name certification level. Taps on each entry are routed by title
 * to the authentication, collection, card, company or settings screens. Certification data arrives
 * two ways: the cached copy in RealNameAuthUtil seeds the list at creation, while
 * loadUserAuditInfo fetches fresh data on resume and after each auth-status bus event. That fetch
 * redraws the list and writes the result back to the cache the click handlers read. The bus
 * subscription is held in mSubscription from onCreate to onDestroy.
 */
package com.syvero.toon.business.workbench.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.syvero.toon.R;
import com.syvero.toon.business.workbench.bean.BJWorkBenchUserFunctionBean;
import com.syvero.toon.business.workbench.bean.WorkBenchUserFunctionItem;
import com.syvero.toon.business.workbench.router.CompanyModuleRouter;
import com.syvero.toon.business.workbench.router.DoorguardModuleRouter;
import com.syvero.toon.citycore.util.DLog;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toon.common.utils.NetWorkUtils;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.toon.router.CollectionModuleRouterFrame;
import com.syvero.toon.third.sensors.utils.SensorsDataUtils;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.contract.IAuthenticationProvider;
import com.syvero.toonauth.authentication.presenter.AuthenticationProvider;
import com.syvero.toonauth.authentication.rxevent.RefreshAuthStatueEvent;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;
import com.syvero.toonauth.authentication.view.AuthLevelActivity;
import com.syvero.toonauth.authentication.view.AuthenticationIntroduceActivity;
import com.syvero.toonlib.business.homepageround.bean.BackgroundBean;
import com.syvero.toonlib.business.homepageround.util.HomePreferencesUtil;
import com.syvero.toonlib.business.homepageround.util.VersionTransitionUtils;
import com.solbeto.router.AndroidRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BJWorkBenchHomeFragment extends WorkBenchHomeFragment {
    public static final String TAG = BJWorkBenchHomeFragment.class.getSimpleName();
    /**
     * Titles double as click keys: onItemClick compares each item's title with these constants, so
     * changing one changes which action an entry triggers.
     */
    private static final String AUTH = "身份认证";
    private static final String COMPANY = "公司管理";
    private static final String CERT_CARD = "卡证";
    private static final String DOOR_GUARD = "门禁";
    private static final String COLLECTION = "收藏";
    private static final String SETTING = "设置";

    //修改广播
    private CompositeSubscription mSubscription;

    /**
     * Parallel to funcIcons by index, so both must keep the same length and order; getNewFunctions
     * relies on AUTH being at index 0.
     */
    public String[] funcNames = { AUTH, COLLECTION, CERT_CARD, COMPANY, SETTING };
    /**
     * Static and public, yet indexed with the instance funcNames; an array shorter than funcNames
     * makes getNewFunctions throw ArrayIndexOutOfBoundsException.
     */
    public static int[] funcIcons
            = new int[]{
            R.drawable.workbench_personal_auth,
            R.drawable.workbench_personal_collect,
            R.drawable.workbench_personal_mycard,
            R.drawable.workbench_personal_compny,
            R.drawable.workbench_personal_setting};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must exist before setOnAuthListeners runs, because that method adds its subscription to
        // this field.
        mSubscription = new CompositeSubscription();
        setOnAuthListeners();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Ends the auth-status bus subscription registered in onCreate.
        mSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the network refresh while gvMoreAppList is showing or when the fragment is not
        // attached to an activity.
        if (isAdded() && gvMoreAppList.getVisibility() != View.VISIBLE) {
            //更新身份认证信息
            loadUserAuditInfo();
        }
    }

    /**
     * 刷新状态
     */
    private void refreshStatus(TNPUserNewAuditInfo userInfo) {
        // Replaces the adapter data with a freshly built list, so the auth entry's text follows
        // the new certification level.
        userFunctionAdapter.updateData(getNewFunctions(userInfo));
    }

    @Override
    protected List<WorkBenchUserFunctionItem> getUserFunction() {
        // Uses the locally cached certification info, which may be null before any fetch;
        // getNewFunctions treats null like any level other than "L1".
        TNPUserNewAuditInfo userInfo = RealNameAuthUtil.getInstance().readRealNameInfo();
        return getNewFunctions(userInfo);
    }

    private ArrayList<WorkBenchUserFunctionItem> getNewFunctions(TNPUserNewAuditInfo userInfo) {
        ArrayList<WorkBenchUserFunctionItem> list = new ArrayList<>();
        String authDec;
        // Only level "L1" gets the prompt to complete authentication; every other level, and a
        // null info object, gets the verified text.
        if (userInfo != null && "L1".equals(userInfo.getCertLevel())) {
            authDec = "完成身份认证，享受更多服务";
        }else {
            authDec = "已认证";
        }
        DLog.v(TAG, "===【我的】身份认证状态:" + authDec);
        for (int i = 0; i < funcNames.length; i++) {
            WorkBenchUserFunctionItem bean;
            // Index 0 is the AUTH entry, the only one built as BJWorkBenchUserFunctionBean so it
            // can carry authDec.
            if (i==0){
                bean = new BJWorkBenchUserFunctionBean();
                ((BJWorkBenchUserFunctionBean) bean).setAuthDec(authDec);
            }else {
                //其他
                bean = new WorkBenchUserFunctionItem();
            }
            bean.setTitle(funcNames[i]);
            bean.setLocalIcon(funcIcons[i]);
            list.add(bean);
        }
        return list;
    }

    /**
     * 身份认证
     */
    private void gotoAuthCenter() {
        TNPUserNewAuditInfo userInfo = RealNameAuthUtil.getInstance().readRealNameInfo();
        // With no cached info the tap does nothing; "L1" opens the introduction screen, and every
        // other level opens the level screen.
        if (userInfo != null) {
            if ("L1".equals(userInfo.getCertLevel())) {
                AuthenticationIntroduceActivity.startActivity(getActivity(), 0);
            } else {
                AuthLevelActivity.startActivity(getActivity(), 0);
            }
        }
    }

    private void gotoMyCollection(){
        new CollectionModuleRouterFrame().openMyCollectionActivity(getActivity(), 0);
        SensorsDataUtils.track("MyCollection");
    }

    @Override
    protected int statusBarColorMode() {
        return 3;
    }

    /**
     * 卡证中心
     */
    private void gotoCardCenter() {
        TNPUserNewAuditInfo userInfo = RealNameAuthUtil.getInstance().readRealNameInfo();
        // The cached info is only checked for presence; the card page URL and app id come from the
        // stored background settings.
        if (userInfo != null) {
            BackgroundBean backgroundInfo = HomePreferencesUtil.getInstance().getBackgroundInfo();
            String cardUrl = backgroundInfo.getCardUrl();
            String cardAppid = backgroundInfo.getCardAppid();
            // Passes showTitle 1 and no auth params; jumpHtml decides whether the page actually
            // opens.
            jumpHtml(cardUrl, cardAppid, 1, null);
        }
    }

    private void gotoMySetting(){
        Map<String, Object> map = new HashMap<>();
        map.put("activity", getActivity());
        // Settings opens through the router path "toon" / "userProvider" / "/openSetting", with
        // the host activity passed in the params map.
        AndroidRouter.open("toon", "userProvider", "/openSetting", map).call();
        SensorsDataUtils.track("MySetUp");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items that are not function entries are ignored, and dispatch is by title string, so an
        // entry with an unmatched title does nothing.
        if (parent.getItemAtPosition(position) instanceof WorkBenchUserFunctionItem) {
            WorkBenchUserFunctionItem bean = (WorkBenchUserFunctionItem) parent.getAdapter().getItem(position);
            if (TextUtils.equals(AUTH, bean.getTitle())) {
                gotoAuthCenter();
            } else if (TextUtils.equals(COLLECTION, bean.getTitle())) {
                gotoMyCollection();
            } else if (TextUtils.equals(COMPANY, bean.getTitle())) {
                goCompany();
            } else if(TextUtils.equals(CERT_CARD, bean.getTitle())) {
                gotoCardCenter();
            } else if(TextUtils.equals(SETTING, bean.getTitle())) {
                gotoMySetting();
            } else if (TextUtils.equals(DOOR_GUARD, bean.getTitle())){
                // Records the door-lock analytics event before opening the door guard screen.
                SensorsDataUtils.track("MyDoorLock");
                new DoorguardModuleRouter().openDoorGuard(getActivity());
            }
        }
    }

    /**
     * 我的公司
     */
    private void goCompany() {
        SensorsDataUtils.track("MyCompanyManagement");
        new CompanyModuleRouter().openQuickLoginManagerActivity(getActivity());
    }

    /**
     * 有网络时跳转到H5页面
     */
    private void jumpHtml(String openUrl, String openId, int showTitle, String authParams) {
        // Without network a toast is shown instead; with network but no VersionTransitionUtils
        // instance, nothing happens.
        if (NetWorkUtils.isNetworkAvailable(getActivity())) {
            VersionTransitionUtils mUtils = (VersionTransitionUtils) SpecialStartActivitiesUtil.getInstance().getCurrentVersionObj(VersionTransitionUtils.class);
            if (null != mUtils) {
                mUtils.jumpHtml(getActivity(), openUrl, openId, showTitle, authParams);
            }
        } else {
            ToastUtil.showTextViewPrompt(R.string.common_000_023);
        }
    }

    public void setOnAuthListeners() {
        // Auth-status events from RxBus are delivered on the main thread, and the empty error
        // handler swallows any error on the stream.
        Subscription authStatusChangedEventListener = RxBus.getInstance().toObservable(RefreshAuthStatueEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RefreshAuthStatueEvent>() {
                    @Override
                    public void call(RefreshAuthStatueEvent value) {
                        DLog.v(TAG, "===Me.收到换绑信息");
                        //收到通知之后延迟2s，重新获取认证信息
                        Observable.timer(2000, TimeUnit.MILLISECONDS)
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        // In RxJava 1 the timer emits on the computation
                                        // scheduler, but loadUserAuditInfo switches back to the
                                        // main thread itself before touching the adapter.
                                        loadUserAuditInfo();
                                    }
                                });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        // Held so onDestroy can unsubscribe it.
        mSubscription.add(authStatusChangedEventListener);
    }

    private void loadUserAuditInfo() {
        DLog.v(TAG, "====重新获取认证信息");
        IAuthenticationProvider provider = new AuthenticationProvider();
        SharedPreferencesUtil.getInstance().getMobile();
        // The query runs on an IO thread and results arrive on the main thread, where
        // refreshStatus updates the adapter.
        provider.newQueryUserAuditInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TNPUserNewAuditInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the list keeps its previous text and the cache
                        // is left unchanged.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TNPUserNewAuditInfo tnpUserAuditInfo) {
                        // Null results are ignored, so neither the list nor the cache is
                        // overwritten.
                        if (tnpUserAuditInfo != null) {
                            refreshStatus(tnpUserAuditInfo);
                            // Writing back to the cache lets later getUserFunction, gotoAuthCenter
                            // and gotoCardCenter calls see the fetched level.
                            RealNameAuthUtil.getInstance().saveRealNameInfo(tnpUserAuditInfo);
                        }
                    }
                });
    }
}
