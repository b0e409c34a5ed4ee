/*
 * onCreateHeader makes the presenter and the header operator, and onCreateContentView builds a
 * list whose first row is the real-name card and whose other rows are the app groups held in
 * mGroups. Each onShow reloads the page and the auth card through the presenter, which calls back
 * into the show methods here; showAppGroups refills mGroups and the adapter redraws. Scrolling
 * feeds the card's scrolled distance to the header operator, and taps on apps go back to the
 * presenter's openApp.
 */
package com.syvero.toonlib.business.homepageround.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syvero.bjt.biz.home.presenter.CustomBizPresenter;
import com.syvero.bjt.biz.home.view.AuthLayoutOperator;
import com.syvero.toon.common.base.BaseFragment;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditStatus;
import com.syvero.toonlib.R;
import com.syvero.toonlib.business.homepageround.bean.AppGroupsBean;
import com.syvero.toonlib.business.homepageround.bean.BackgroundBean;
import com.syvero.toonlib.business.homepageround.bean.FirstPageInfo;
import com.syvero.toonlib.business.homepageround.bean.RegionResponse;
import com.syvero.toonlib.business.homepageround.contract.CustomHomePageContract;
import com.syvero.toonlib.business.homepageround.holder.HomeTypeOHolder;
import com.syvero.toonlib.business.homepageround.listener.HeadFragmentCallback;
import com.syvero.toonlib.business.homepageround.listener.OnItemClickAPP;
import com.syvero.toonlib.business.homepageround.operator.HeaderSearchOperator;
import com.syvero.toonlib.business.homepageround.presenter.CustomHomePagePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: the search and selector header over the real-name card and the app groups of the
 * chosen page.
 */
public class CustomHomePageFragment extends BaseFragment implements CustomHomePageContract.View, OnItemClickAPP,
        HeadFragmentCallback {
    private CustomHomePagePresenter mPresenter;
    private HeaderSearchOperator mHeaderOperator;
    private final List<AppGroupsBean> mGroups = new ArrayList<>();
    private BaseAdapter mAdapter;
    private boolean mNormalClick;
    private AuthLayoutOperator mAuthOperator;

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        // Made here so it exists before the header operator that is given it.
        mPresenter = new CustomHomePagePresenter(this);
        View head = LayoutInflater.from(getActivity()).inflate(R.layout.home_header_search, headerLayout, true);
        mHeaderOperator = new HeaderSearchOperator(getActivity(), mPresenter, this, head);
        mHeaderOperator.setCallback(this);
        // No Header is returned; inflate with true has already attached the layout to
        // headerLayout.
        return null;
    }

    @Override
    protected View onCreateContentView() {
        ListView list = new ListView(getActivity());
        list.setId(R.id.home_list);
        View card = LayoutInflater.from(getActivity()).inflate(com.syvero.toon.R.layout.item_home_auth, list, false);
        mAuthOperator = new AuthLayoutOperator(getActivity(), new CustomBizPresenter(getActivity()), card);
        // Added before setAdapter, which ListView requires before Android 4.4; the card sits at
        // list position 0, ahead of the groups.
        list.addHeaderView(card);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mGroups.size();
            }

            @Override
            public AppGroupsBean getItem(int position) {
                // Positions here count only groups; ListView already skips the header card.
                return mGroups.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A row is inflated only when ListView has none to reuse; otherwise the old
                    // view is rebound.
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_type_o_item, parent, false);
                }
                // A fresh holder binds the row each time, with this fragment as its click
                // listener, so a tapped app reaches onItemClick.
                new HomeTypeOHolder(convertView, getActivity(), CustomHomePageFragment.this).bindHolder(getItem(position), position);
                return convertView;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Child 0 is the top visible row; while first is 0 it is the card.
                View top = view.getChildAt(0);
                // Passes how far the card has scrolled up: a card top at -120 gives 120, any later
                // first row gives Integer.MAX_VALUE, and a list with no children gives 0.
                mHeaderOperator.setViewGradient(top == null ? 0 : first > 0 ? Integer.MAX_VALUE : -top.getTop());
            }
        });
        return list;
    }

    /** Each time the tab comes into sight, except on the way back from its own search. */
    @Override
    protected void onShow() {
        super.onShow();
        // The flag counts once: after a return from search it is reset and nothing reloads, and
        // the next showing reloads as usual.
        if (mNormalClick) {
            mNormalClick = false;
        } else {
            mPresenter.loadHomePage();
            mPresenter.loadAuthState();
        }
    }

    @Override
    public void setNormalClick(boolean normalClick) {
        mNormalClick = normalClick;
    }

    @Override
    public boolean isHideFragment() {
        return isHidden();
    }

    @Override
    public void showHeadSetting(BackgroundBean back) {
        mHeaderOperator.setNavSearchHint(back.getNavSearchHint());
        mHeaderOperator.setHeadViewSetting(back);
    }

    @Override
    public void showRegionList(RegionResponse regions) {
        mHeaderOperator.setRegionList(regions);
    }

    @Override
    public void showAppGroups(List<AppGroupsBean> groups) {
        // Refilled in place because the adapter reads this same list; null leaves it empty.
        mGroups.clear();
        if (groups != null) {
            mGroups.addAll(groups);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(FirstPageInfo info) {
        mPresenter.openApp(info);
    }

    @Override
    public void showAuthState(TNPUserNewAuditInfo info, TNPUserNewAuditStatus status) {
        mAuthOperator.setUserApproveStatus(info);
        mAuthOperator.setUserApproveUpgrade(status);
    }

    /** The federation's page shows the federation's card in place of the auth card. */
    @Override
    public void setDPFStatus(int status) {
        // Called by the header operator, which was given this fragment as its callback.
        mAuthOperator.setDPFStatus(status);
    }

    @Override
    public void onDestroy() {
        // Cleared before super so no request answers into a destroyed view.
        mPresenter.onDestroyPresenter();
        super.onDestroy();
    }
}
