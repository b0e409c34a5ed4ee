package com.syvero.user.common.tnp;

/**
 * A change of the user's login settings: the login protection ("1" on, "0" off) or the
 * password (encrypted; the old one when it is changed).
 */
public class TNPUserSetPasswordInput {
    private String userId;
    private String loginProtectStatus;
    private String password;
    private String oldPassword;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoginProtectStatus(String loginProtectStatus) {
        this.loginProtectStatus = loginProtectStatus;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
}
