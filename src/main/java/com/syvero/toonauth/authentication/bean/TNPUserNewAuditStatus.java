package com.syvero.toonauth.authentication.bean;

import java.io.Serializable;

/**
 * The state of each authentication step: identity ("2" waiting for audit), face and bank card
 * ("1" done), and the level they give.
 */
public class TNPUserNewAuditStatus implements Serializable {
    private String certLevel;
    private String certIdentyStatus;
    private String certFaceStatus;
    private String certBankCardStatus;

    public String getCertLevel() {
        return certLevel;
    }

    public String getCertIdentyStatus() {
        return certIdentyStatus;
    }

    public String getCertFaceStatus() {
        return certFaceStatus;
    }

    public String getCertBankCardStatus() {
        return certBankCardStatus;
    }
}
