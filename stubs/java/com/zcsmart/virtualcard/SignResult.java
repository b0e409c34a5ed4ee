/*
 * Stand-in for the ZCSmart virtual card SDK: a certificate's signed QR text.
 */
package com.zcsmart.virtualcard;

public class SignResult extends Result {
    private final String certificateSign;

    SignResult(String retCode, String certificateSign) {
        super(retCode);
        this.certificateSign = certificateSign;
    }

    public String getCertificateSign() {
        return certificateSign;
    }
}
