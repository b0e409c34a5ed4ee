package com.syvero.user.setting.contract;

import com.syvero.toon.common.base.IBasePresenter;
import com.syvero.toon.common.base.IBaseView;
import com.syvero.user.common.tnp.TNPUserCommonSettingItem;

import java.util.List;

/**
 * The settings screen and its presenter.
 */
public interface SettingContract {

    interface View extends IBaseView {
        void setPresenter(Presenter presenter);

        /** Enables or disables the sign-out button of the sign-out popup. */
        void setViewIsClick(boolean isClick);

        void callPhone(String phone);
    }

    interface Presenter extends IBasePresenter {
        List<TNPUserCommonSettingItem> getListData();

        void openNewMessageSet();

        void openCommonSetting();

        void openPersonalFeedback();

        void openAboutToon();

        /** Signs the user out and goes back to the login screen. */
        void userQuit();
    }
}
