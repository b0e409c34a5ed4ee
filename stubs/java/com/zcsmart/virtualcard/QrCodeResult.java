/*
 * Stand-in for the ZCSmart virtual card SDK: a pay QR code's text.
 */
package com.zcsmart.virtualcard;

public class QrCodeResult extends Result {
    private final String qrCodeStr;

    QrCodeResult(String retCode, String qrCodeStr) {
        super(retCode);
        this.qrCodeStr = qrCodeStr;
    }

    public String getQrCodeStr() {
        return qrCodeStr;
    }
}
