package com.syvero.toon.router.provider.app;

import java.util.Map;

/**
 * A page or H5 app for toon://appProvider/openAppDisplay; with hasExtraParams the entity's pairs
 * are added to the url's query.
 */
public class OpenAppInfo {
    public String url;
    public int visitType;
    public boolean hasExtraParams;
    public Map<String, Object> entity;

    public OpenAppInfo() {
    }

    /** Only the url (fifth) is used; the callers leave the other places empty. */
    public OpenAppInfo(String arg0, String arg1, String arg2, String arg3, String url, String arg5, String arg6,
                       boolean arg7, int arg8) {
        this.url = url;
    }
}
