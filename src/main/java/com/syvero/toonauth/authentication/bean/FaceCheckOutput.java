package com.syvero.toonauth.authentication.bean;

/**
 * A matching face: whether a password is set, the user's name, toon number, card picture and
 * whether the card was received.
 */
public class FaceCheckOutput {
    private String passwordFlag;
    private String username;
    private String toonNo;
    private String toonCard;
    private String cardFlag;

    public String getPasswordFlag() {
        return passwordFlag;
    }

    public String getUsername() {
        return username;
    }

    public String getToonNo() {
        return toonNo;
    }

    public String getToonCard() {
        return toonCard;
    }

    public String getCardFlag() {
        return cardFlag;
    }
}
