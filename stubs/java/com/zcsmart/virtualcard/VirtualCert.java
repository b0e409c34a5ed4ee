/*
 * Stand-in for the ZCSmart virtual card SDK: the certificate of a card, signing with the user's
 * key. A sign is "cardId|certType|time|SHA256withECDSA of cardId|certType|time" (Base64).
 */
package com.zcsmart.virtualcard;

import android.util.Base64;

import java.security.KeyPair;
import java.security.Signature;
import java.util.concurrent.Callable;

import rx.Observable;

public class VirtualCert extends Result {
    private final String cardId;
    private final KeyPair key;

    VirtualCert(String retCode, String cardId, KeyPair key) {
        super(retCode);
        this.cardId = cardId;
        this.key = key;
    }

    public Observable<SignResult> getCertificateSign(final String forCardId, final String certType) {
        return Observable.fromCallable(new Callable<SignResult>() {
            @Override
            public SignResult call() throws Exception {
                if (key == null || !cardId.equals(forCardId) || certType == null) {
                    return new SignResult(key == null ? NOT_SIGNED : BAD_ARGUMENT, null);
                }
                String text = cardId + "|" + certType + "|" + System.currentTimeMillis() / 1000;
                Signature signer = Signature.getInstance("SHA256withECDSA");
                signer.initSign(key.getPrivate());
                signer.update(text.getBytes("UTF-8"));
                return new SignResult(OK, text + "|" + Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
            }
        });
    }
}
