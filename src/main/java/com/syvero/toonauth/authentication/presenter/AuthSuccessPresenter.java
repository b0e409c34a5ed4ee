/*
 * Loads the success note and the e-card picture for a name and toon number on an io thread and
 * hands both to the view on the main thread. Each request joins one CompositeSubscription.
 * onDestroyPresenter unsubscribes it before it drops the view, so answers that arrive later reach
 * no screen.
 */
package com.syvero.toonauth.authentication.presenter;

import com.syvero.toonauth.authentication.bean.AuthSuccessGetPicOutput;
import com.syvero.toonauth.authentication.contract.AuthSuccessContract;
import com.syvero.toonauth.authentication.model.AuthSuccessModel;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fetches the note and picture of the user's e-card for the success screen.
 */
public class AuthSuccessPresenter implements AuthSuccessContract.Presenter {

    private AuthSuccessContract.View mView;
    /**
     * Once unsubscribed, a CompositeSubscription unsubscribes anything added to it at once, so a
     * request started after onDestroyPresenter is stopped as soon as it is added.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public AuthSuccessPresenter(AuthSuccessContract.View view) {
        mView = view;
    }

    @Override
    public void getEcardPic(String name, String toonNumber) {
        mSubscriptions.add(new AuthSuccessModel().getEcardPic(name, toonNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AuthSuccessGetPicOutput>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(AuthSuccessGetPicOutput output) {
                        // Both checks matter: mView is nulled on destroy, and a null output would
                        // throw at its getters.
                        if (mView != null && output != null) {
                            mView.showSuccessNoteText(output.getNoteText());
                            mView.renderECardImageForBase64(output.getCardPic());
                        }
                    }
                }));
    }

    @Override
    public void onDestroyPresenter() {
        mSubscriptions.unsubscribe();
        mView = null;
    }
}
