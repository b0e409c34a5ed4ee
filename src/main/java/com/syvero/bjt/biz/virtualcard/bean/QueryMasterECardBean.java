package com.syvero.bjt.biz.virtualcard.bean;

/**
 * The master e-card's virtual card number.
 */
public class QueryMasterECardBean {
    private String virtuaNumber;

    public String getVirtuaNumber() {
        return virtuaNumber;
    }
}
