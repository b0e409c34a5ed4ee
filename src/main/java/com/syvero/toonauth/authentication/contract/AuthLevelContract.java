/*
 * Declares the view and presenter pair for an authentication level screen, where the presenter
 * runs queries keyed by a feed id and a number.
 */
package com.syvero.toonauth.authentication.contract;

import com.syvero.toon.common.base.IBaseExtraView;
import com.syvero.toon.common.base.IBasePresenter;
import com.syvero.toonauth.authentication.bean.AuthenticationCardBean;

import java.util.List;

public interface AuthLevelContract {

    interface View extends IBaseExtraView<Presenter>{

        void showErrorMsg(String errorMsg);

        /**
         * Receives the icon entries nested in AuthenticationCardBean.
         */
        void refreshCardIcon(List<AuthenticationCardBean.EcardIconsInfoListBean> ecardIconsInfoList);

    }

    interface Presenter extends IBasePresenter{

        void queryEcardStatus(String feedId, String toonNo);

        void queryToonCode(String feedId, String toonNo);

    }
}
