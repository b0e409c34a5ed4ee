/*
 * Pairs a password settings view with its presenter. The view takes two boolean updates, one for
 * how a switch looks and one for whether a password exists. The presenter holds the checks, the
 * switch state and the user details the view asks for.
 */
package com.syvero.toonauth.authentication.contract;

import com.syvero.toon.common.base.IBaseExtraView;
import com.syvero.toon.common.base.IBasePresenter;

public interface PwdManagerContract {

    interface View extends IBaseExtraView<Presenter> {
        void updateSwitchBg(boolean on);

        void hasRealAuthPassword(boolean has);
    }

    interface Presenter extends IBasePresenter {
        void checkPassword(String pwd);

        void setSwitchStatus(String switchType, boolean pwdSwitch);

        boolean getLoginPwd();

        String getPhone();

        String getUserId();

        void openChangePassword();

        void updateImage();

        void showSwitchStatus();

        boolean getSetPasswordSwitch();

        void showErrorDialog();

        void onResult();
    }
}
