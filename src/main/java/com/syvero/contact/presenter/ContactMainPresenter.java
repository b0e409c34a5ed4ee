/*
 * Base of a contacts tab presenter: the constructor casts the given view to
 * ContactMainContract.View, subclasses add their subscriptions to mSubscriptions, and
 * onDestroyPresenter clears them and drops the view.
 */
package com.syvero.contact.presenter;

import com.syvero.contact.contract.ContactMainContract;
import com.syvero.toon.common.base.IBaseView;

import rx.subscriptions.CompositeSubscription;

/**
 * The contacts tab's presenter; each product builds its own on it.
 */
public abstract class ContactMainPresenter {
    protected ContactMainContract.View mView;
    protected CompositeSubscription mSubscriptions = new CompositeSubscription();

    public ContactMainPresenter(IBaseView view) {
        // A view that does not implement ContactMainContract.View throws ClassCastException here.
        mView = (ContactMainContract.View) view;
    }

    public abstract void getAuthenticationState();

    public abstract void loadGovernmentData();

    public void onDestroyPresenter() {
        // clear keeps the set usable for later additions, unlike unsubscribe; mView is null
        // afterwards, so subclass callbacks running later must check it.
        mSubscriptions.clear();
        mView = null;
    }
}
