/*
 * Declares the view and presenter pair for a face check compared against person info. The
 * presenter fetches an SDK list and submits a Base64 face with its ids. The view either runs a
 * living check, with a check the presenter chose or with a random one, or reports a match, a
 * failure or a disabled state.
 */
package com.syvero.toonauth.authentication.contract;

import com.syvero.toon.common.base.IBaseExtraView;
import com.syvero.toon.common.base.IBasePresenter;
import com.syvero.toonauth.authentication.facecheck.AbstractLivingCheck;
import com.syvero.toonauth.authentication.facecheck.CheckFaceCallBack;

public interface FaceCheckWithPersonInfoContract {

    interface Presenter extends IBasePresenter {
        void getSdkList();
        /**
         * Takes a callback that should receive the living check result in place of the view's
         * default.
         */
        void getSdkList(CheckFaceCallBack callBack);
        void faceCheck(String base64face, String autoId, String validateId, String verifyToken, String checkFaceSdkCode);
    }

    interface View extends IBaseExtraView<Presenter> {
        void compareSucc(String pwdFlag, String nameStr, String idStr, String cardBase64, String cardFlag);

        void faceCheckPersonInfoCompareSucc(String pwdFlag);

        /**
         * Carries an autoId that the view can keep for the next faceCheck.
         */
        void compareFail(int times, String autoId);
        void compareFail(int times);

        void showDisableMsg();

        void showErrorMsg(String errorMsg);

        void invokeCheckFaceSdkWithLivingCheck(AbstractLivingCheck check, CheckFaceCallBack callBack);
        void invokeCheckFaceSdkWithRandom(CheckFaceCallBack callBack);
    }
}
