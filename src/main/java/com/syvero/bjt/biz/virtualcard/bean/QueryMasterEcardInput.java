package com.syvero.bjt.biz.virtualcard.bean;

/**
 * The query of the user's master e-card: the toon number, URL-encoded.
 */
public class QueryMasterEcardInput {
    private String toonCode;

    public void setToonCode(String toonCode) {
        this.toonCode = toonCode;
    }
}
