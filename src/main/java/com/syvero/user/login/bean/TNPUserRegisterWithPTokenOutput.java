package com.syvero.user.login.bean;

/**
 * The back-end's answer to a sign-up by SMS code: the new user and the person token of the session.
 */
public class TNPUserRegisterWithPTokenOutput {
    public String userId;
    public String mobile;
    public String personToken;
    /** "1" when login protection is on */
    public String loginProtectStatus;
    /** "1" when the user has a login password */
    public String passwordFlag;
}
