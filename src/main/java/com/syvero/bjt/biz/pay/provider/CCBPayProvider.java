/*
 * Exposes a router-registered /pay action (scheme "toon", host "ccbpay") that hands merchant and
 * order fields to the CCB net-pay library as one key=value string joined with "&". The result
 * listener is created on the first call and reused after that; it only writes the success map or
 * the failure message to the debug log.
 */
package com.syvero.bjt.biz.pay.provider;

import android.app.Activity;
import android.util.Log;

import com.ccb.ccbnetpay.CcbNetPay;
import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.interfaces.IRouter;

import java.util.Map;

@RouterModule(host = "ccbpay", scheme = "toon")
public class CCBPayProvider implements IRouter {
    private final String TAG = getClass().getSimpleName();
    private CcbPayResultListener mPayResultListener = null;

    @RouterPath("/pay")
    public void pay(Activity activity, String merchantId, String posId, String bankId, String pubNo, String installNum, String price, String payType) {
        // Because of the lazy creation, every later pay call on the same provider instance shares
        // this one listener.
        if (mPayResultListener == null) {
            mPayResultListener = new CcbPayResultListener() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    Log.d(TAG, "支付成功 --" + map);

                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        Log.d(TAG, "key --" + entry.getKey() + "  value --" + entry.getValue());
                    }
                }

                @Override
                public void onFailed(String s) {
                    Log.d(TAG, "支付失败 --" + s);
                }
            };
        }
        // With merchantId "M1" and posId "P1" the string starts
        // "merchantId=M1&posId=P1&bankId=..."; a null argument shows up as the text "null".
        CcbNetPay.pay(activity, "merchantId=" + merchantId + "&posId=" + posId + "&bankId=" + bankId + "&pubNo=" + pubNo
                + "&installNum=" + installNum + "&price=" + price + "&payType=" + payType, mPayResultListener);
    }
}
