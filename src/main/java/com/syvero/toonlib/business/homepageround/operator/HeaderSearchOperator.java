/*
 * Drives the home page header: the search bar, its fade as the page scrolls, and the chooser that
 * switches the page by region or by role. The selector type (0 none, 1 region, 2 role) comes from
 * setHeadViewSetting, is saved in HomePreferencesUtil and decides which dialog a tap on the
 * chooser opens. Choices from either dialog, or from the saved preferences, end in
 * presenter.getHandover with a district, a role and the type, while HeadFragmentCallback receives
 * the DPF status. The constructor must run initView before initOnClick, since the listeners are
 * attached to views and dialogs created there.
 */
package com.syvero.toonlib.business.homepageround.operator;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.toonlib.R;
import com.syvero.toonlib.business.homepageround.bean.BackgroundBean;
import com.syvero.toonlib.business.homepageround.bean.RegionBean;
import com.syvero.toonlib.business.homepageround.bean.RegionResponse;
import com.syvero.toonlib.business.homepageround.bean.RoleBean;
import com.syvero.toonlib.business.homepageround.contract.CustomHomePageContract;
import com.syvero.toonlib.business.homepageround.listener.HeadFragmentCallback;
import com.syvero.toonlib.business.homepageround.util.DensityUtil;
import com.syvero.toonlib.business.homepageround.util.HomePreferencesUtil;
import com.syvero.toonlib.business.homepageround.util.ViewUtil;
import com.syvero.toonlib.business.homepageround.widget.HomepageDPFGuideDialogFragment;
import com.syvero.toonlib.business.homepageround.widget.SelectorRegionDialog;
import com.syvero.toonlib.business.homepageround.widget.SelectorRoleDialog;

public class HeaderSearchOperator implements View.OnClickListener {
    protected TextView tv_Search;
    protected TextView chooseCityText;
    protected TextView cityText;
    protected Context context;
    /**
     * Scroll distance in pixels over which the header fades in; initView sets it to 67dp.
     */
    protected int gradientDistance;
    protected ImageView handoverIcon;
    protected CustomHomePageContract.View view;
    protected CustomHomePageContract.Presenter presenter;
    protected RelativeLayout chooseRl;
    protected View searchRl;
    protected View searchLineview;
    protected ImageView searchIcon;
    protected View searchRlBg;
    protected View searchBarBg;
    protected SelectorRegionDialog selectorRegionDialog;
    protected SelectorRoleDialog selectorRoleDialog;
    /**
     * Stays 0 until setHeadViewSetting sets it, so a tap on the chooser does nothing before then.
     */
    protected int selectorType;
    protected HeadFragmentCallback mCallback;

    public HeaderSearchOperator(Context context, CustomHomePageContract.Presenter presenter, CustomHomePageContract.View view, View headView){
        this.context = context;
        this.view = view;
        this.presenter = presenter;
        initView(headView);
        initOnClick();
    }

    protected void initView(View view){
        gradientDistance = DensityUtil.dip2px(context, 67);
        tv_Search = (TextView) view.findViewById(R.id.search_text);
        searchRlBg = view.findViewById(R.id.search_rl_bg);
        searchBarBg = view.findViewById(R.id.search_bar_bg);
        searchRl= view.findViewById(R.id.searh_rl);
        searchLineview =view.findViewById(R.id.lineview);
        searchIcon = (ImageView) view.findViewById(R.id.search_icon);
        chooseRl = (RelativeLayout) view.findViewById(R.id.choose_rl);
        handoverIcon = (ImageView) view.findViewById(R.id.city_handover);
        cityText = (TextView) view.findViewById(R.id.city_text);
        chooseCityText = (TextView) view.findViewById(R.id.choose_city_text);

        // Restores the chooser text from the last saved type; an unknown type leaves the layout's
        // own text.
        int regionOrRoleType = HomePreferencesUtil.getInstance().getSelectorType();
        switch (regionOrRoleType){
            case 0:
                chooseCityText.setText(context.getResources().getString(R.string.city_name));
                break;
            case 1:
                RegionBean regionBean = HomePreferencesUtil.getInstance().getSelectorRegion();
                // A saved region without a title keeps the layout's text.
                if(regionBean != null && !TextUtils.isEmpty(regionBean.getTitle())){
                    chooseCityText.setText(regionBean.getTitle());
                }
                break;
            case 2:
                RoleBean roleBean = HomePreferencesUtil.getInstance().getSelectorRole();
                if(roleBean == null || TextUtils.isEmpty(roleBean.getTitle())){
                    chooseCityText.setText(context.getResources().getString(R.string.city_name)+"通");
                }else {
                    chooseCityText.setText(roleBean.getTitle());
                }
                break;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)searchBarBg.getLayoutParams();
        // The bar behind the status bar is sized to the status bar and starts transparent, as does
        // the search background. Below SDK 21 the bar is hidden.
        layoutParams.height = DensityUtil.getStatusBarHeight(context);
        searchBarBg.setLayoutParams(layoutParams);
        searchBarBg.setAlpha(0f);
        searchRlBg.setAlpha(0f);
        if(Build.VERSION.SDK_INT < 21) {
            searchBarBg.setVisibility(View.GONE);
        }

        selectorRegionDialog = new SelectorRegionDialog(context);
        selectorRoleDialog = new SelectorRoleDialog(context);
    }

    protected void initOnClick(){
        searchRl.setOnClickListener(this);
        chooseRl.setOnClickListener(this);
        selectorRegionDialog.setOnDialogListener(new SelectorRegionDialog.OnDialogListener() {
            @Override
            public void onDialogClick(RegionBean regionBean, int flag) {
                // Flag 1 changes nothing. Any other flag applies the region, and a null region
                // means the whole city with a null district.
                switch (flag){
                    case 1:
                        break;
                    default:
                        String district = null;
                        if(regionBean != null){
                            district = regionBean.getDistrict();
                            chooseCityText.setText(regionBean.getTitle());
                        }else {
                            chooseCityText.setText(context.getResources().getString(R.string.city_name));
                        }
                        presenter.getHandover(district, null, 1);
                        break;
                }
            }
        });
        selectorRoleDialog.setOnDialogListener(new SelectorRoleDialog.OnRoleDialogListener() {
            @Override
            public void onDialogClick(RoleBean roleBean) {
                setRefreshRoleData(roleBean);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.searh_rl) {
            presenter.JumpSearch();
            view.setNormalClick(true);
        } else if (id == R.id.choose_rl) {
            // Type 0, or any other value, opens no dialog.
            switch (selectorType){
                case 1:
                    selectorRegionDialog.show();
                    break;
                case 2:
                    selectorRoleDialog.show();
                    break;
            }
        }
    }

    /**
     * locY is the scroll offset in pixels. Below 5, negative values included, the header is
     * treated as being at the top: transparent, with colour progress 0.
     */
    public void setViewGradient(int locY){
        if(locY < 0){
            searchRl.setBackgroundResource(R.drawable.custom_notapprove_bg);
            searchRlBg.setAlpha(0f);
            searchBarBg.setAlpha(0f);
            ViewUtil.turnWhiteToBlaceColor(chooseCityText,handoverIcon,cityText,searchLineview,tv_Search,searchIcon,0);
        }else if(locY < 5){
            searchRl.setBackgroundResource(R.drawable.custom_notapprove_bg);
            searchRlBg.setAlpha(0f);
            searchBarBg.setAlpha(0f);
            ViewUtil.turnWhiteToBlaceColor(chooseCityText,handoverIcon,cityText,searchLineview,tv_Search,searchIcon,0);
        }else if(locY < gradientDistance){
            // Example: with gradientDistance 201 and locY 100, progress is about 0.50. The alpha and the icon
            // colour follow it, and the moved background appears once progress passes 0.5.
            float progress = new Float(locY) / new Float(gradientDistance);
            searchRlBg.setAlpha(progress);
            searchBarBg.setAlpha(progress);
            ViewUtil.turnWhiteToBlaceColor(chooseCityText,handoverIcon,cityText,searchLineview,tv_Search,searchIcon,progress);
            if(progress > 0.5f){
                searchRl.setBackgroundResource(R.drawable.custom_notapprove_move_bg);
            }else {
                searchRl.setBackgroundResource(R.drawable.custom_notapprove_bg);
            }
        }else {
            // At or beyond gradientDistance the header stays fully opaque.
            searchRl.setBackgroundResource(R.drawable.custom_notapprove_move_bg);
            searchRlBg.setAlpha(1f);
            searchBarBg.setAlpha(1f);
            ViewUtil.turnWhiteToBlaceColor(chooseCityText,handoverIcon,cityText,searchLineview,tv_Search,searchIcon,1f);
        }
    }

    public void setNavSearchHint(String navSearchHint){
        // A null or empty hint falls back to the default search text.
        if(!TextUtils.isEmpty(navSearchHint)) {
            tv_Search.setText(navSearchHint);
        }else {
            tv_Search.setText(context.getResources().getString(R.string.homepage_search_hidetext));
        }
    }

    public void setRegionList(RegionResponse beans) {
        // A null response changes nothing.
        if(beans != null){
            // The chooser appears only when regions exist and the list is non-empty. Otherwise the
            // header reverts to the plain city label and the page is reloaded for the whole city.
            if(beans.isExist() && beans.getRegions() != null  && beans.getRegions().size() > 0){
                selectorRegionDialog.setDate(beans.getRegions());
                chooseRl.setVisibility(View.VISIBLE);
                cityText.setVisibility(View.GONE);
                searchLineview.setVisibility(View.GONE);
            }else {
                chooseRl.setVisibility(View.GONE);
                cityText.setVisibility(View.VISIBLE);
                searchLineview.setVisibility(View.VISIBLE);
                chooseCityText.setText(context.getResources().getString(R.string.city_name));
                selectorRegionDialog.setNormalState();
                presenter.getHandover(null, null, 1);
            }
        }
    }

    public void setHeadViewSetting(BackgroundBean back) {
        // The first switch sets up the chooser for the new type. The block after it reloads the
        // page only when the type differs from the saved one, and the type is saved last so the
        // next call compares against it.
        selectorType = back.getDimension();
        switch (selectorType){
            case 0:
                reSetChooseView();
                break;
            case 1:
                presenter.getRegionList();
                // Region mode requests the region list from the presenter and drops any saved
                // role.
                HomePreferencesUtil.getInstance().setSelectorRole(null);
                break;
            case 2:
                // Role mode needs role status 1; otherwise the chooser is hidden and both saved
                // choices are cleared.
                if(HomePreferencesUtil.getInstance().getRoleStatus() != 1){
                    reSetChooseView();
                }else {
                    // Until the first DPF role has been applied, the saved DPF role is selected
                    // automatically; after that the chooser is just shown.
                    if(!HomePreferencesUtil.getInstance().getFirstDPFRoleStatus()){
                        firstDPFStatus(HomePreferencesUtil.getInstance().getDPFRole());
                    }else {
                        setRoleChooseView();
                    }
                    /**
                     * 显示首页德菲斯切换引导页
                     */
                    showDPFGuideView();
                }
                break;
        }
        if(selectorType != HomePreferencesUtil.getInstance().getSelectorType()) {
            String district = null;
            String role = null;
            switch (selectorType) {
                case 0:
                    if(mCallback != null)mCallback.setDPFStatus(0);
                    chooseCityText.setText(context.getResources().getString(R.string.city_name));
                    break;
                case 1:
                    selectorRegionDialog.setNormalState();
                    if(mCallback != null)mCallback.setDPFStatus(0);
                    chooseCityText.setText(context.getResources().getString(R.string.city_name));
                    // Reloads with the saved region's district, or null when none is saved.
                    if(HomePreferencesUtil.getInstance().getSelectorRegion() != null){
                        district = HomePreferencesUtil.getInstance().getSelectorRegion().getDistrict();
                    }
                    break;
                case 2:
                    if (HomePreferencesUtil.getInstance().getRoleStatus() != 1) {
                        reSetChooseView();
                    } else {
                        // A saved role is reloaded. With none saved after the first DPF role was
                        // applied, the label and the dialog reset to the whole-city entry.
                        if(HomePreferencesUtil.getInstance().getSelectorRole() != null){
                            role = HomePreferencesUtil.getInstance().getSelectorRole().getRole();
                        }else if(HomePreferencesUtil.getInstance().getFirstDPFRoleStatus()){
                            chooseCityText.setText(context.getResources().getString(R.string.city_name)+"通");
                            selectorRoleDialog.setSelector(null);
                        }
                    }
                    break;
            }
            // Example: with saved type 1, a new type 2 and a saved role r, getHandover(null, r's
            // role, 2) runs once before type 2 is saved.
            presenter.getHandover(district, role, selectorType);
        }
        HomePreferencesUtil.getInstance().setSelectorType(selectorType);
    }

    public void setCallback(HeadFragmentCallback callback) {
        mCallback = callback;
    }

    private void setRefreshRoleData(RoleBean roleBean) {
        String role = null;
        int showStatus = 0;
        // Role code "2005" sets DPF status 1; any other role, or none, sets 0.
        if (roleBean != null) {
            role = roleBean.getRole();
            chooseCityText.setText(roleBean.getTitle());
            if(TextUtils.equals(role,"2005")) {
                showStatus = 1;
            }
        } else {
            // A null role means the city entry, labelled with the city name plus 通.
            chooseCityText.setText(context.getResources().getString(R.string.city_name)+"通");
        }
        if(mCallback != null)mCallback.setDPFStatus(showStatus);
        presenter.getHandover(null, role, 2);
    }

    public void firstDPFStatus(RoleBean roleBean) {
        // A null role does nothing and leaves the first-DPF flag unset, so the next
        // setHeadViewSetting tries again.
        if(roleBean != null){
            // Setting the flag first makes later setHeadViewSetting calls take the
            // setRoleChooseView path instead of repeating this.
            HomePreferencesUtil.getInstance().setFirstDPFRoleStatus(true);
            HomePreferencesUtil.getInstance().setSelectorRole(roleBean);
            setRoleChooseView();
            selectorRoleDialog.initDPF(roleBean);
            setRefreshRoleData(roleBean);

            /**
             * 显示首页德菲斯切换引导页
             */
            showDPFGuideView();
        }
    }

    private void setRoleChooseView() {
        chooseRl.setVisibility(View.VISIBLE);
        cityText.setVisibility(View.GONE);
        searchLineview.setVisibility(View.GONE);
        // Role mode clears the saved region but keeps the saved role.
        HomePreferencesUtil.getInstance().setSelectorRegion(null);
    }

    private void reSetChooseView() {
        chooseRl.setVisibility(View.GONE);
        cityText.setVisibility(View.VISIBLE);
        searchLineview.setVisibility(View.VISIBLE);
        chooseCityText.setText(context.getResources().getString(R.string.city_name));
        // Both saved choices are cleared, so a later reload starts with neither a region nor a
        // role.
        HomePreferencesUtil.getInstance().setSelectorRegion(null);
        HomePreferencesUtil.getInstance().setSelectorRole(null);
    }

    /**
     * 显示首页德菲斯切换引导页
     */
    private void showDPFGuideView() {
        // Nothing is shown while the fragment is hidden, and the first-start flag stays set for a
        // later call.
        if(view.isHideFragment()){
            return;
        }

        // Shown once only: the flag is cleared before showing, and only when the saved role is
        // "2005". The context must be an Activity for the cast.
        if(HomePreferencesUtil.getInstance().isDPFGuideFirstStart() && HomePreferencesUtil.getInstance().getSelectorRole() != null
                && TextUtils.equals(HomePreferencesUtil.getInstance().getSelectorRole().getRole(),"2005")) {
            HomePreferencesUtil.getInstance().setDPFGuideFirstStart(false);
            new HomepageDPFGuideDialogFragment().show(((Activity)context).getFragmentManager() , "HomepageDPFGuideDialogFragment");
        }
    }
}
