package com.syvero.user.common.tnp;

/**
 * The signed-in user's phone and the encrypted password to check (sent as mobileVerfiyCode).
 */
public class TNPUserCheckPasswordAfterLoginInput {
    private String mobile;
    private String teleCode;
    private String mobileVerfiyCode;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setTeleCode(String teleCode) {
        this.teleCode = teleCode;
    }

    public void setMobileVerfiyCode(String mobileVerfiyCode) {
        this.mobileVerfiyCode = mobileVerfiyCode;
    }
}
