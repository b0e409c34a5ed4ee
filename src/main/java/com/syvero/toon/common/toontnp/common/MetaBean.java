package com.syvero.toon.common.toontnp.common;

/**
 * The "meta" part of every back-end reply: code 0 is success, any other code an error.
 */
public class MetaBean {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
