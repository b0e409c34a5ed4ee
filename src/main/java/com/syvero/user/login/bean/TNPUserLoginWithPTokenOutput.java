package com.syvero.user.login.bean;

/**
 * The back-end's answer to a sign-in: who signed in and the person token of the session.
 */
public class TNPUserLoginWithPTokenOutput {
    public String userId;
    public String mobile;
    public String personToken;
}
