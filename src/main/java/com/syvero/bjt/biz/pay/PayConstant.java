/*
 * Holds a single shared string constant for the payment package.
 */
package com.syvero.bjt.biz.pay;

public class PayConstant {

    public static final String AAA = "";
}
