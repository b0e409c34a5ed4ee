/*
 * Carries an identity check request. Each field is filled by its own setter with no validation,
 * and every string left unset stays null.
 */
package com.syvero.toonauth.authentication.bean;

/**
 * An identity check: the holder's ID number and name, with the caller's details.
 */
public class AutoCheckCardInput {
    private String mobile;
    private String certNo;
    private String cooperationCode;
    private String cooperationName;
    private String operateId;
    private String userLevelCode;
    private String certName;
    /**
     * A primitive int, unlike the other fields, so when setIsChange is never called it holds 0
     * rather than null.
     */
    private int isChange;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public void setCooperationCode(String cooperationCode) {
        this.cooperationCode = cooperationCode;
    }

    public void setCooperationName(String cooperationName) {
        this.cooperationName = cooperationName;
    }

    public void setOperateId(String operateId) {
        this.operateId = operateId;
    }

    public void setUserLevelCode(String userLevelCode) {
        this.userLevelCode = userLevelCode;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public void setIsChange(int isChange) {
        this.isChange = isChange;
    }
}
