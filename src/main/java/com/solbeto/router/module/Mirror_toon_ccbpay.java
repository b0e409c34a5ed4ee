/*
 * Makes CCBPayProvider's eight-argument pay method callable by route path. The constructor creates
 * one provider instance and records the reflected method, its argument names and its type names
 * under "/pay" keys. Each invoke passes the URL, the wrapper, that instance and this map to
 * ModuleDelegater.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.syvero.bjt.biz.pay.provider.CCBPayProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

final public class Mirror_toon_ccbpay implements IMirror {
    private final Object original;
    private final HashMap mapping;

    public Mirror_toon_ccbpay() throws Exception {
        original = CCBPayProvider.class.newInstance();
        mapping = new HashMap();
        mapping.put("/pay_METHOD", original.getClass().getMethod("pay", Activity.class, String.class, String.class,
                String.class, String.class, String.class, String.class, String.class));
        // The names pair by position with the eight types below, so the two lists must keep the
        // same count and order.
        mapping.put("/pay_AGRS", "activity,merchantId,posId,bankId,pubNo,installNum,price,payType");
        mapping.put("/pay_TYPES", "android.app.Activity,java.lang.String,java.lang.String,java.lang.String,"
                + "java.lang.String,java.lang.String,java.lang.String,java.lang.String");
    }

    @Override
    final public void invoke(String url, ParamsWrapper wrapper) throws Exception {
        ModuleDelegater.invoke(url, wrapper, original, mapping);
    }
}
