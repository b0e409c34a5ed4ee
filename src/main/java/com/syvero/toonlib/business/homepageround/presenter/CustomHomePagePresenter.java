/*
 * Every back-end call goes through post, which parses the response data with Gson into the asked
 * type, and then through subscribe, which runs it on an IO thread, delivers on the main thread,
 * toasts failures and adds it to mSubscriptions. loadHomePage saves the head setting and roles,
 * shows the setting and may call getHandover, which keeps the chosen region or role and shows its
 * app groups. loadAuthState updates the auth card and shows nothing on failure, and openApp passes
 * a tapped app to VersionTransitionUtils.
 */
package com.syvero.toonlib.business.homepageround.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.network.tooncloud.utils.PairlUtil;
import com.syvero.network.utils.errorcode.ErrorCodeUtil;
import com.syvero.toon.common.exception.RxError;
import com.syvero.toon.common.toontnp.common.MetaBean;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditStatus;
import com.syvero.toonauth.authentication.presenter.AuthenticationProvider;
import com.syvero.toonlib.business.homepageround.bean.BackgroundBean;
import com.syvero.toonlib.business.homepageround.bean.FirstPageInfo;
import com.syvero.toonlib.business.homepageround.bean.HandoverBean;
import com.syvero.toonlib.business.homepageround.bean.RegionBean;
import com.syvero.toonlib.business.homepageround.bean.RegionResponse;
import com.syvero.toonlib.business.homepageround.bean.RoleBean;
import com.syvero.toonlib.business.homepageround.bean.RoleResponse;
import com.syvero.toonlib.business.homepageround.contract.CustomHomePageContract;
import com.syvero.toonlib.business.homepageround.util.HomePreferencesUtil;
import com.syvero.toonlib.business.homepageround.util.VersionTransitionUtils;
import com.syvero.toonlib.business.homepageround.view.HomeSearchActivity;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the home page's setting, regions, roles and app groups from the back end and opens what
 * the page asks for.
 */
public class CustomHomePagePresenter implements CustomHomePageContract.Presenter {
    private static final String DOMAIN = "";
    private final CustomHomePageContract.View mView;
    /**
     * Holds every request this presenter starts, loadAuthState's included, so the single clear in
     * onDestroyPresenter stops all callbacks into the view.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public CustomHomePagePresenter(CustomHomePageContract.View view) {
        mView = view;
    }

    /** A back-end call whose data is read as the given type. */
    public static <T> Observable<T> post(String url, Object input, final Class<T> type) {
        return ToonServiceRxWrapper.getInstance().addPostJsonRequest(DOMAIN, url, input)
                .flatMap(new Func1<Pair<MetaBean, Object>, Observable<T>>() {
                    @Override
                    public Observable<T> call(Pair<MetaBean, Object> pair) {
                        // The data comes as a plain Object, so its toString text must be JSON that
                        // maps onto type; the meta stays beside the parsed data in the pair given
                        // to PairlUtil.toObservable.
                        return PairlUtil.toObservable(new Pair<>(pair.first, new Gson().fromJson(pair.second.toString(), type)));
                    }
                });
    }

    private <T> void subscribe(Observable<T> observable, Action1<T> onNext) {
        mSubscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // An RxError is looked up by its own error code and any other throwable by
                        // -1, and the user sees that code's message as a toast.
                        ToastUtil.showTextViewPrompt(ErrorCodeUtil.getMessage(e instanceof RxError ? ((RxError) e).errorCode : -1).userMessage);
                    }
                }));
    }

    /**
     * The setting and roles first; the header then asks for the page when its selector changed,
     * else the page of the kept region or role is loaded here.
     */
    @Override
    public void loadHomePage() {
        // zip emits only after both calls succeed, so the setting and roles are saved together; if
        // either fails, nothing is saved and only the error toast shows.
        subscribe(Observable.zip(post("/homepage/getHeadSetting", null, BackgroundBean.class),
                post("/homepage/getRoleList", null, RoleResponse.class), new Func2<BackgroundBean, RoleResponse, BackgroundBean>() {
                    @Override
                    public BackgroundBean call(BackgroundBean back, RoleResponse roles) {
                        // Saved before the setting reaches the view, so showHeadSetting and
                        // anything it calls already find the new roles in HomePreferencesUtil.
                        HomePreferencesUtil.getInstance().setBackgroundInfo(back);
                        HomePreferencesUtil.getInstance().setRoles(roles);
                        return back;
                    }
                }), new Action1<BackgroundBean>() {
            @Override
            public void call(BackgroundBean back) {
                HomePreferencesUtil prefs = HomePreferencesUtil.getInstance();
                // Read before showHeadSetting runs and compared with the stored selector type, 0
                // if none was stored: dimension 1 with stored type 1 reloads the kept region's
                // page here, while dimension 2 with stored type 1 loads nothing here.
                boolean unchanged = back.getDimension() == prefs.getSelectorType();
                mView.showHeadSetting(back);
                if (unchanged) {
                    // Either kept choice may be absent and is then sent as null; a first start
                    // with dimension 0 asks for the city page with no district and no role.
                    RegionBean region = prefs.getSelectorRegion();
                    RoleBean role = prefs.getSelectorRole();
                    getHandover(region == null ? null : region.getDistrict(), role == null ? null : role.getRole(),
                            back.getDimension());
                }
            }
        });
    }

    @Override
    public void JumpSearch() {
        mView.getContext().startActivity(new Intent(mView.getContext(), HomeSearchActivity.class));
    }

    @Override
    public void getHandover(String district, String role, final int type) {
        Map<String, Object> input = new HashMap<>();
        input.put("district", district);
        input.put("role", role);
        input.put("type", type);
        subscribe(post("/homepage/getHandover", input, HandoverBean.class), new Action1<HandoverBean>() {
            @Override
            public void call(HandoverBean page) {
                // Only a district page (1) keeps its region and only a role page (2) its role; a
                // city page (0) leaves both kept choices as they were for the next loadHomePage.
                if (type == 1) {
                    HomePreferencesUtil.getInstance().setSelectorRegion(page.getRegion());
                } else if (type == 2) {
                    HomePreferencesUtil.getInstance().setSelectorRole(page.getRole());
                }
                // The groups may be null; showAppGroups then empties the list.
                mView.showAppGroups(page.getAppGroups());
            }
        });
    }

    @Override
    public void getRegionList() {
        subscribe(post("/homepage/getRegionList", null, RegionResponse.class), new Action1<RegionResponse>() {
            @Override
            public void call(RegionResponse regions) {
                mView.showRegionList(regions);
            }
        });
    }

    /** Not signed in or offline, the card keeps what it shows. */
    @Override
    public void loadAuthState() {
        final AuthenticationProvider provider = new AuthenticationProvider();
        // Subscribed directly rather than through subscribe, so a failure shows no toast; the two
        // queries are zipped so the card is updated once, with info and status together.
        mSubscriptions.add(provider.newQueryUserAuditInfo()
                .zipWith(provider.newQueryUserAuditStatus(), new Func2<TNPUserNewAuditInfo, TNPUserNewAuditStatus, Pair<TNPUserNewAuditInfo, TNPUserNewAuditStatus>>() {
                    @Override
                    public Pair<TNPUserNewAuditInfo, TNPUserNewAuditStatus> call(TNPUserNewAuditInfo info, TNPUserNewAuditStatus status) {
                        return new Pair<>(info, status);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<TNPUserNewAuditInfo, TNPUserNewAuditStatus>>() {
                    @Override
                    public void call(Pair<TNPUserNewAuditInfo, TNPUserNewAuditStatus> state) {
                        mView.showAuthState(state.first, state.second);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                    }
                }));
    }

    /** An app opens in the app's page screen, as an H5 page's app does. */
    @Override
    public void openApp(FirstPageInfo info) {
        // The view's context must be an Activity, or this cast throws ClassCastException.
        openApp((Activity) mView.getContext(), info);
    }

    public static void openApp(Activity activity, FirstPageInfo info) {
        new VersionTransitionUtils().appItemClick(activity, info);
    }

    public void onDestroyPresenter() {
        // clear unsubscribes every pending call but leaves the composite usable, so a request
        // added afterwards still runs.
        mSubscriptions.clear();
    }
}
