package com.syvero.toonauth.authentication.bean;

/**
 * The note about the user's e-card and its picture (Base64) shown after authentication.
 */
public class AuthSuccessGetPicOutput {
    private String noteText;
    private String cardPic;

    public String getNoteText() {
        return noteText;
    }

    public String getCardPic() {
        return cardPic;
    }
}
