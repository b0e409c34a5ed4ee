package com.syvero.toon.business.workbench.bean;

/**
 * A workbench function with a line under its title (the user's real-name state).
 */
public class BJWorkBenchUserFunctionBean extends WorkBenchUserFunctionItem {
    private String authDec;

    public String getAuthDec() {
        return authDec;
    }

    public void setAuthDec(String authDec) {
        this.authDec = authDec;
    }
}
