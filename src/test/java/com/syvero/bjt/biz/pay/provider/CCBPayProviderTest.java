/*
 * Robolectric test that opens the pay route through the router with only a merchant id and a
 * price. It then checks that the first log line under the CCBPayProvider tag reports the order as
 * unpaid.
 */
package com.syvero.bjt.biz.pay.provider;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.solbeto.router.AndroidRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CCBPayProviderTest {

    @Test
    public void payRouteReachesTheBankAndReportsUnpaid() {
        Robolectric.buildActivity(Activity.class).setup();
        Map<String, Object> order = new HashMap<>();
        order.put("merchantId", "M1");
        order.put("price", "0.01");
        AndroidRouter.open("toon", "ccbpay", "/pay", order).call();
        // The fields follow a fixed order: merchantId, posId, bankId, pubNo, installNum, price,
        // payType. Unset ones print as null rather than being dropped.
        assertEquals("支付失败 --unpaid: merchantId=M1&posId=null&bankId=null&pubNo=null&installNum=null&price=0.01&payType=null",
                ShadowLog.getLogsForTag("CCBPayProvider").get(0).msg);
    }
}
