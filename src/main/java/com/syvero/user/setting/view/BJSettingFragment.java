/*
 * Shows the user settings list and routes each tap to a screen, a router path or a phone call.
 * onCreateContentView obtains the presenter and prepares the RecyclerView. Each onShow rebuilds or
 * refreshes the list from the presenter's data, wrapped once with a footer whose logout button
 * opens a confirmation popup. Taps that need a runtime permission record the pending action in
 * isRequestCall, isRequestPhone or mItem, and onPermissionGranted finishes it. The real-name entry
 * branches on the locally stored certification level.
 */
package com.syvero.user.setting.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.syvero.toon.common.base.BaseFragment;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.ui.view.RippleView;
import com.syvero.toon.common.utils.RecyclerViewUtils;
import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.toon.third.sensors.utils.SensorsDataUtils;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditStatus;
import com.syvero.toonauth.authentication.presenter.AuthenticationProvider;
import com.syvero.toonauth.authentication.utils.CheckNetUtil;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;
import com.syvero.toonauth.authentication.view.AuthenticationIntroduceActivity;
import com.syvero.toonauth.authentication.view.BJAccountSettingActivity;
import com.syvero.user.common.tnp.TNPUserCommonSettingItem;
import com.syvero.user.setting.adapter.CommonSettingItemAdapter;
import com.syvero.user.setting.contract.SettingContract;
import com.syvero.user.setting.presenter.BJSettingPresenter;
import com.syvero.user.setting.presenter.SettingPresenter;
import com.solbeto.router.AndroidRouter;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class BJSettingFragment extends BaseFragment implements View.OnClickListener, SettingContract.View, AdapterView.OnItemClickListener {

    /**
     * Looked up on each logout tap only to hide the soft keyboard before the popup appears.
     */
    private InputMethodManager imm;
    private RecyclerView list;
    private CommonSettingItemAdapter adapter;
    /**
     * Set in onCreateContentView or through setPresenter, and nulled in onDestroy after
     * onDestroyPresenter.
     */
    private SettingContract.Presenter mPresenter;
    private boolean isRequestPhone;//标识打开在线客服权限
    private boolean isRequestCall;//标识拨打电话权限
    private PersonalCenterFooterView footerView;//退出登录的view
    /**
     * Wrapper that adds the footer around adapter; created on the first setListAdapter call and
     * reused afterwards.
     */
    private HeaderAndFooterRecyclerViewAdapter mAdapter;
    private SelectAgainEnterBtnPopupWindow selectAgainEnterBtnPopupWindow;//退出toon弹框
    /**
     * Item from the default branch whose permissions are still being requested, so
     * onPermissionGranted can run its router action; null when nothing is pending.
     */
    private TNPUserCommonSettingItem mItem;

    @Override
    public Header onCreateHeader(RelativeLayout container) {
        Header.Builder builder = new Header.Builder(getActivity(), container);
        builder.setTitle(R.string.user_set);
        builder.setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        return builder.build();
    }

    @Override
    public View onCreateContentView() {
        // The result is cast to SettingPresenter here and to BJSettingPresenter in onShow, so
        // getCurrentVersionObj must yield a BJSettingPresenter or onShow throws
        // ClassCastException.
        mPresenter = (SettingPresenter) SpecialStartActivitiesUtil.getInstance().getCurrentVersionObj(SettingPresenter.class, this);
        View view = View.inflate(getActivity(), R.layout.activity_setting, null);
        list = (RecyclerView) view.findViewById(R.id.setting_list);
        footerView = new PersonalCenterFooterView(getActivity());
        footerView.setViewOnClickListener(this);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Binds the adapter to the presenter's current list first, then asks updateListData for
        // fresh data.
        showSettingView();
        ((BJSettingPresenter)mPresenter).updateListData();
    }

    public void showSettingView() {
        // The first call creates the adapter, registers this fragment for item taps and attaches
        // it with the footer; later calls only swap in the presenter's current list.
        if (null == adapter) {
            adapter = new CommonSettingItemAdapter(getActivity(), mPresenter.getListData());
            adapter.setOnItemClickListener(this);
            setListAdapter(adapter);
        } else {
            if (mPresenter != null) {
                adapter.setData(mPresenter.getListData());
            }
        }
    }

    /**
     * 设置列表adapter并添加底部布局
     *
     * @param adapter 列表adapter
     */
    @SuppressWarnings("rawtypes")
    private void setListAdapter(RecyclerView.Adapter adapter) {
        // Only the first call wraps adapter; on later calls the existing wrapper keeps the adapter
        // it was built with.
        if (mAdapter == null) {
            mAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        }
        list.setAdapter(mAdapter);
        RecyclerViewUtils.setFooterView(list, footerView);
    }

    private void onItemClick(TNPUserCommonSettingItem item) {
        // A new click drops what an earlier permission request left pending.
        isRequestPhone = isRequestCall = false;
        mItem = null;
        // Ids 5 to 9 open fixed screens, 13 and 14 need a runtime permission first, and 15 opens
        // real-name certification. Any other id runs the item's own router URL, first asking for
        // the permissions the item lists.
        switch (item.getId()) {
            case 5://账号安全
                Intent intent = new Intent();
                intent.setClass(getActivity(), BJAccountSettingActivity.class);
                getActivity().startActivity(intent);
                break;
            case 6:
                mPresenter.openNewMessageSet();
                break;
            case 7:
                mPresenter.openCommonSetting();
                break;
            case 8://意见反馈
                mPresenter.openPersonalFeedback();
                break;
            case 9://关于 toon
                mPresenter.openAboutToon();
                break;
            case 13://在线客服
                // Below API 23, permissions are granted at install time, so customer service opens
                // without the READ_PHONE_STATE check.
                if (Build.VERSION.SDK_INT < 23) {
                    AndroidRouter.open("toon", "mainProvider", "/initCustomService").call();
                }else {
                if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    isRequestPhone = true;
                    this.requestPermissions(Manifest.permission.READ_PHONE_STATE);
                } else {
                    AndroidRouter.open("toon", "mainProvider", "/initCustomService").call();
                }
            }
                break;
            case 14://给我们打电话
                // Outside the hours isCanCall allows, a prompt is shown and no permission is
                // requested.
                if (!isCanCall()) {
                    ToastUtil.showTextViewPrompt(getString(R.string.feed_back_time));
                    return;
                }
                if (!hasPermission(Manifest.permission.CALL_PHONE)) {
                    isRequestCall = true;
                    this.requestPermissions(Manifest.permission.CALL_PHONE);
                } else {
                    callPhone(null);
                }
                break;
            case 15:
                SensorsDataUtils.track("MyRealAuthentication");
                //在打开之前先去判断当前的vertification=2的情况
                openAuthenticationInfo(getActivity());
                break;
            default:
                // A null or empty permission array counts as needing no permission.
                if (item.getPermissionName() != null && 0 < item.getPermissionName().length) {
                    if (!hasPermission(item.getPermissionName())) {
                        mItem = item;
                        this.requestPermissions(item.getPermissionName());
                    } else {
                        dealOtherOperator(item);
                    }
                } else {
                    dealOtherOperator(item);
                }
                break;
        }

    }

    /**
     * Does nothing when the item has no operator URL. With params, the router overload follows
     * their runtime type (String, List or Map), and params of any other type leave the call
     * unmade. Without params the URL is opened alone.
     */
    private void dealOtherOperator(TNPUserCommonSettingItem item) {
        String url = item.getOperatorUrl();
        Object obj = item.getOperatorParams();
        if (!TextUtils.isEmpty(url)) {
            if (obj != null) {
                if (obj instanceof String)
                    AndroidRouter.open(item.getOperatorUrl(), (String) obj).call();
                else if (obj instanceof List)
                    AndroidRouter.open(item.getOperatorUrl(), (List) obj).call();
                else if (obj instanceof Map)
                    AndroidRouter.open(item.getOperatorUrl(), (Map) obj).call();
            } else {
                AndroidRouter.open(url).call();
            }
        }
    }

    @Override
    public void onPermissionDenied(List<String> permissions) {
        super.onPermissionDenied(permissions);
    }

    @Override
    public void onPermissionGranted(List<String> permissions) {
        super.onPermissionGranted(permissions);
        // At most one of these three records is set at a time, so only one branch runs for a given
        // grant.
        if (isRequestCall) {
            callPhone(null);
        }else if(isRequestPhone) {
            AndroidRouter.open("toon", "mainProvider", "/initCustomService").call();
        } else if (mItem != null) {
            dealOtherOperator(mItem);
        }
    }

    /**
     * Compares only the local hour from Date.getHours, so 9:00 through 18:59 pass. At 18:45 the
     * hour is 18 and 18 - 18 = 0 >= 0, while at 19:10 18 - 19 = -1 fails, as does 8:59, where 8 -
     * 9 = -1.
     */
    private boolean isCanCall() {
        boolean flag = false;
        Date currentTime = new Date();
        int hours = currentTime.getHours();
        if ((hours - 9 >= 0) && (18 - hours) >= 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Protected so that a subclass can supply a different number; callPhone dials whatever this
     * returns and places no call when it is empty.
     */
    protected String getPhoneNumber() {
        return "4000-000-000";
    }

    @Override
    public void setPresenter(SettingContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setViewIsClick(boolean isClick) {
        // Acts on the confirm control of the popup created by the most recent logout tap.
        if (isClick) {
            selectAgainEnterBtnPopupWindow.getAgainEnter().setEnabled(true);
        } else {
            selectAgainEnterBtnPopupWindow.getAgainEnter().setEnabled(false);
        }
    }

    @Override
    public void callPhone(String phone) {
        if (!TextUtils.isEmpty(getPhoneNumber())) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + getPhoneNumber()));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the logout footer button is handled; each tap builds a new confirmation popup and
        // replaces the field.
        if (viewId == R.id.rl_again_enter) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

            //弹出退出登录确认框
            selectAgainEnterBtnPopupWindow = new SelectAgainEnterBtnPopupWindow(getActivity(), new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rv) {
                    int optionId = rv.getId();
                    // The first option just closes the popup; the second closes it, asks the
                    // presenter to log out and then clears the stored real-name data and status.
                    if (optionId == R.id.rv_option_1) {
                        selectAgainEnterBtnPopupWindow.dismiss();
                    } else if (optionId == R.id.rv_option_2) {
                        selectAgainEnterBtnPopupWindow.dismiss();
                        mPresenter.userQuit();
                        RealNameAuthUtil.getInstance().removeAuthInfoAndStatus();
                    }
                }
            });
            selectAgainEnterBtnPopupWindow.showAtLocation(getActivity().findViewById(R.id.rl_again_enter), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that resolve to no item are ignored.
        TNPUserCommonSettingItem item = adapter.getItem(position);
        if (null != item) {
            onItemClick(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its resources, then drops the reference so the fragment holds
        // no presenter after destruction.
        if(mPresenter != null){
            mPresenter.onDestroyPresenter();
            mPresenter = null;
        }
    }

    /**
     * 打开认证
     */
    private void openAuthenticationInfo(FragmentActivity activity) {
        // Without a network connection, as CheckNetUtil reports it, the tap does nothing further
        // here.
        if (!CheckNetUtil.getNetStatus(activity)) {
            return;
        }
        TNPUserNewAuditStatus auditStatus = RealNameAuthUtil.getInstance().readRealNameStatus();
        if (auditStatus != null) {
            // For L1, status 2 shows the pending-review toast and any other status opens the
            // introduction screen with 4. L2 and L3 open the certification info with false and
            // true respectively, and any other level does nothing.
            switch (auditStatus.getCertLevel()) {
                case "L1":
                    if ("2".equals(auditStatus.getCertIdentyStatus())) {//待审核
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.authentication_hint_unauthorized_audit), Toast.LENGTH_SHORT).show();
                    } else {
                        AuthenticationIntroduceActivity.startActivity(activity, 4);
                    }
                    break;
                case "L2":
                    AuthenticationProvider authenticationProvider2 = new AuthenticationProvider();
                    authenticationProvider2.openAuthenticationInfo(activity, false);
                    break;
                case "L3":
                    AuthenticationProvider authenticationProvider3 = new AuthenticationProvider();
                    authenticationProvider3.openAuthenticationInfo(activity, true);
                    break;
                default:
                    break;
            }
        } else {
            // With no stored status, a prompt from the common string resource is shown instead of
            // a screen.
            ToastUtil.showTextViewPrompt(activity.getString(com.toon.im.R.string.common_000_001));
        }
    }

}
