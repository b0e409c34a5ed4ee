package com.ccb.ccbnetpay;

import android.app.Activity;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

/**
 * Stands in for the CCB (China Construction Bank) pay SDK. There is no bank to pay here, so every
 * order is answered unpaid.
 */
public class CcbNetPay {

    public static void pay(Activity activity, String order, CcbPayResultListener listener) {
        listener.onFailed("unpaid: " + order);
    }
}
