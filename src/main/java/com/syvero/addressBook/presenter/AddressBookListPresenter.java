package com.syvero.addressBook.presenter;

import android.content.Intent;
import android.net.Uri;

import com.syvero.toon.common.base.IBaseView;

/**
 * The phone's address book: a contact not yet on the app gets an invitation by SMS.
 */
public abstract class AddressBookListPresenter {
    protected IBaseView mView;

    public AddressBookListPresenter(IBaseView view) {
        mView = view;
    }

    /** The invitation's text. */
    protected abstract String getSMS();

    public void inviteBySms(String phone) {
        mView.getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone))
                .putExtra("sms_body", getSMS()));
    }
}
