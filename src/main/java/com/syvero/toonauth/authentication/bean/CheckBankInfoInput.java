package com.syvero.toonauth.authentication.bean;

/**
 * The bank four-element check: holder's name and ID number, card number and the card's phone.
 */
public class CheckBankInfoInput {
    private String certName;
    private String certNo;
    private String bankCardNo;
    private String bankMobile;

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public void setBankMobile(String bankMobile) {
        this.bankMobile = bankMobile;
    }
}
