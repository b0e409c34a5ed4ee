package com.syvero.toon.common.exception;

/**
 * An error reply of the back end (type 1, errorCode the meta code) or a reply without meta
 * (type -1).
 */
public class RxError extends RuntimeException {

    public final int type;
    public final int errorCode;

    private RxError(int type, int errorCode, String message) {
        super(message);
        this.type = type;
        this.errorCode = errorCode;
    }

    public static RxError create(int type, int errorCode) {
        return new RxError(type, errorCode, null);
    }

    public static RxError create(int type, int errorCode, String message) {
        return new RxError(type, errorCode, message);
    }
}
