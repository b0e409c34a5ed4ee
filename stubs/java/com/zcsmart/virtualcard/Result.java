/*
 * Stand-in for the ZCSmart virtual card SDK (com.zcsmart.virtualcard): the outcome every call
 * answers, a success flag and the SDK's return code ("0000" on success).
 */
package com.zcsmart.virtualcard;

public class Result {
    public static final String OK = "0000";
    /** The user is not registered. */
    public static final String NOT_REGISTERED = "C011";
    /** The user is bound to another device. */
    public static final String OTHER_DEVICE = "C012";
    /** Already done: registered, initialised or bound to this device. */
    public static final String ALREADY = "C013";
    /** The card is not the user's, or not loaded. */
    public static final String NO_CARD = "C021";
    /** The user has signed no certificate. */
    public static final String NOT_SIGNED = "C031";
    /** A call's arguments are missing. */
    public static final String BAD_ARGUMENT = "S001";

    private final String retCode;

    Result(String retCode) {
        this.retCode = retCode;
    }

    public boolean isSuccess() {
        return OK.equals(retCode);
    }

    public String getRetCode() {
        return retCode;
    }
}
