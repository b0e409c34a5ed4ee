package com.syvero.toonauth.authentication.bean;

/**
 * A passed ID check: the ids of the face step it opens, sent back with the face.
 */
public class CheckCardOutput {
    private String autoId;
    private String validateId;
    private String verifyToken;

    public String getAutoId() {
        return autoId;
    }

    public String getValidateId() {
        return validateId;
    }

    public String getVerifyToken() {
        return verifyToken;
    }
}
