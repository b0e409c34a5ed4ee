package com.syvero.addressBook.presenter;

import android.content.Intent;
import android.net.Uri;

import com.syvero.toon.common.base.IBaseView;

/**
 * One contact of the phone's address book: not yet on the app, they get an invitation by SMS.
 */
public abstract class AddressBookDetailPresenter {
    protected IBaseView mView;

    public AddressBookDetailPresenter(IBaseView view) {
        mView = view;
    }

    /** The invitation's text. */
    protected abstract String getMessage();

    public void sendMessage(String phone) {
        mView.getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone))
                .putExtra("sms_body", getMessage()));
    }
}
