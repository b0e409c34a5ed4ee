/*
 * Asks for a user's e-card status by a person token and a toon code, each set through its own
 * setter and null until set.
 */
package com.syvero.toonauth.authentication.bean;

public class TNPQueryEcardStatusInput {
    private String personToken;
    private String toonCode;

    public void setPersonToken(String personToken) {
        this.personToken = personToken;
    }

    public void setToonCode(String toonCode) {
        this.toonCode = toonCode;
    }
}
