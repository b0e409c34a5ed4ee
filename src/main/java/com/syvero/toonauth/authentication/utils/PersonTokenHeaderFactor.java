package com.syvero.toonauth.authentication.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The header that names the signed-in user to the back end: their person token.
 */
public class PersonTokenHeaderFactor {
    public static final String HEADER = "personToken";

    public static Map<String, String> createHeader() {
        Map<String, String> header = new HashMap<>();
        header.put(HEADER, BJSharedPreferencesUtil.getInstance().getPersonToken());
        return header;
    }
}
