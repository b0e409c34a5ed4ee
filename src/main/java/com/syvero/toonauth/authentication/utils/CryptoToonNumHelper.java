/*
 * Asks BJAppModel for the cipher text of a toon number for one app on an io thread, and reports
 * the result through Callback on the main thread.
 */
package com.syvero.toonauth.authentication.utils;

import com.syvero.toonauth.authentication.model.BJAppModel;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The toon number as the cipher text the server makes for an app.
 */
public class CryptoToonNumHelper {

    public interface Callback {
        void callback(String toonCode);

        void onError();
    }

    /**
     * Returns at once; the result arrives later through callback, either as the cipher text or as
     * onError.
     */
    public static void getCryptoToonNumber(String appId, String toonNo, final Callback callback) {
        new BJAppModel().generateCypherTextForBJToon(appId, toonNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The cause of the failure is not passed on; callback only learns that it
                        // failed.
                        callback.onError();
                    }

                    @Override
                    public void onNext(String toonCode) {
                        // Each emitted cipher text reaches callback; completion afterwards calls
                        // nothing.
                        callback.callback(toonCode);
                    }
                });
    }
}
