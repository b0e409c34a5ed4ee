package com.syvero.toonauth.authentication.bean;

/**
 * The user's level after a bank step.
 */
public class SubmitBankCertInfoOutput {
    private String certLevel;

    public String getCertLevel() {
        return certLevel;
    }
}
