/*
 * One boolean answer, read by isBooleanValue; no setter exists here.
 */
package com.syvero.user.common.tnp;

public class TNPUserCheckPasswordAfterLoginOutput {
    private boolean booleanValue;

    public boolean isBooleanValue() {
        return booleanValue;
    }
}
