package com.ccb.ccbnetpay.message;

import java.util.Map;

/**
 * Stands in for the result listener of the CCB (China Construction Bank) pay SDK: the outcome of
 * one payment.
 */
public interface CcbPayResultListener {
    void onSuccess(Map<String, String> result);

    void onFailed(String message);
}
