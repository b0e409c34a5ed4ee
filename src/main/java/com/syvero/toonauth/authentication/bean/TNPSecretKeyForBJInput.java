/*
 * Holds an app id and a toon number, each set through its own setter and null until set.
 */
package com.syvero.toonauth.authentication.bean;

public class TNPSecretKeyForBJInput {
    private String appId;
    private String toonNo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setToonNo(String toonNo) {
        this.toonNo = toonNo;
    }
}
