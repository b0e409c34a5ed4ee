/*
 * The bank step's submission: the validateId of the passed bank check and the SMS code the user
 * entered.
 */
package com.syvero.toonauth.authentication.bean;

public class SubmitBankCertInfoInput {
    private String validateId;
    private String smsCode;

    public void setValidateId(String validateId) {
        this.validateId = validateId;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
