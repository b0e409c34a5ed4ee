package com.syvero.toonauth.authentication.bean;

import java.io.Serializable;

/**
 * The user's real-name record: level L1 (none), L2 (primary), L3 (senior), toon number, name.
 */
public class TNPUserNewAuditInfo implements Serializable {
    private String certLevel;
    private String toonNo;
    private String certName;
    private String sex;

    public String getCertLevel() {
        return certLevel;
    }

    public String getToonNo() {
        return toonNo;
    }

    public String getCertName() {
        return certName;
    }

    public String getSex() {
        return sex;
    }
}
