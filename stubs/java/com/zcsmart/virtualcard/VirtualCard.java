/*
 * Stand-in for the ZCSmart virtual card SDK: a loaded virtual card. Its pay QR code is
 * "ZC1|number|time|HMAC-SHA256 of number|time under the card's key" (Base64).
 */
package com.zcsmart.virtualcard;

import android.util.Base64;

import java.util.concurrent.Callable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import rx.Observable;

public class VirtualCard extends Result {
    private final String number;
    private final byte[] key;

    VirtualCard(String retCode, String number, byte[] key) {
        super(retCode);
        this.number = number;
        this.key = key;
    }

    public Observable<QrCodeResult> qrCodePayInit(final String cardNumber) {
        return Observable.fromCallable(new Callable<QrCodeResult>() {
            @Override
            public QrCodeResult call() throws Exception {
                if (number == null || !number.equals(cardNumber)) {
                    return new QrCodeResult(NO_CARD, null);
                }
                String text = number + "|" + System.currentTimeMillis() / 1000;
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(key, "HmacSHA256"));
                byte[] tag = mac.doFinal(text.getBytes("UTF-8"));
                return new QrCodeResult(OK, "ZC1|" + text + "|" + Base64.encodeToString(tag, Base64.NO_WRAP));
            }
        });
    }

    @Override
    public String toString() {
        return "VirtualCard{" + getRetCode() + ", " + number + "}";
    }
}
