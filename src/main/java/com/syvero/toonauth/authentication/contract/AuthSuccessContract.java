/*
 * Pairs the success screen with its presenter: the presenter fetches an e-card by name and toon
 * number, and the view receives the note text and the Base64 picture.
 */
package com.syvero.toonauth.authentication.contract;

import com.syvero.toon.common.base.IBasePresenter;
import com.syvero.toon.common.base.IBaseView;

public interface AuthSuccessContract {

    interface View extends IBaseView {
        void showSuccessNoteText(String text);

        void renderECardImageForBase64(String base64);

        void setPresenter(Presenter presenter);
    }

    interface Presenter extends IBasePresenter {
        void getEcardPic(String name, String toonNumber);
    }
}
