/*
 * Names, by its validateId, the passed bank check whose card phone the SMS code goes to.
 */
package com.syvero.toonauth.authentication.bean;

public class SendSmsCodeToBankMobileInput {
    private String validateId;

    public void setValidateId(String validateId) {
        this.validateId = validateId;
    }
}
