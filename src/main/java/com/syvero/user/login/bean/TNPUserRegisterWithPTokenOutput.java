package com.syvero.user.login.bean;

/**
 * The back-end's answer to a sign-up by SMS code: the new user and the person token of the session.
 */
public class TNPUserRegisterWithPTokenOutput {
    public String userId;
    public String mobile;
    public String personToken;
}
