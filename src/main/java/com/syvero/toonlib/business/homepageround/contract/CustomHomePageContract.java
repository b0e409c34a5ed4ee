package com.syvero.toonlib.business.homepageround.contract;

import com.syvero.toon.common.base.IBaseView;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditStatus;
import com.syvero.toonlib.business.homepageround.bean.AppGroupsBean;
import com.syvero.toonlib.business.homepageround.bean.BackgroundBean;
import com.syvero.toonlib.business.homepageround.bean.FirstPageInfo;
import com.syvero.toonlib.business.homepageround.bean.RegionResponse;

import java.util.List;

/**
 * The home page: its header (search, region or role selector) and its app groups.
 */
public interface CustomHomePageContract {

    interface View extends IBaseView {
        /** true when the page was left by a tap of its own (search), so coming back keeps it. */
        void setNormalClick(boolean normalClick);

        boolean isHideFragment();

        void showHeadSetting(BackgroundBean back);

        void showRegionList(RegionResponse regions);

        void showAppGroups(List<AppGroupsBean> groups);

        void showAuthState(TNPUserNewAuditInfo info, TNPUserNewAuditStatus status);
    }

    interface Presenter {
        void loadHomePage();

        void JumpSearch();

        /** The home page of a district (type 1), a role (type 2) or the city (type 0). */
        void getHandover(String district, String role, int type);

        void getRegionList();

        /** The signed-in user's real-name record and status, for the auth card. */
        void loadAuthState();

        void openApp(FirstPageInfo info);
    }
}
