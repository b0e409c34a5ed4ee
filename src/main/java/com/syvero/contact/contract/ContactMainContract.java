/*
 * Declares the contacts tab's view, which adds showing and hiding a loading dialog to IBaseView.
 */
package com.syvero.contact.contract;

import com.syvero.toon.common.base.IBaseView;

/**
 * The contacts tab.
 */
public interface ContactMainContract {

    interface View extends IBaseView {
        void showLoadingDialog(boolean canCancel);

        void dismissLoadingDialog();
    }
}
