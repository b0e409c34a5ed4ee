package com.syvero.toonauth.authentication.bean;

/**
 * A passed bank check: its id, which the SMS code and the submission name.
 */
public class CheckBankInfoOutput {
    private String validateId;

    public String getValidateId() {
        return validateId;
    }
}
