package com.syvero.toonauth.authentication.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers of the back-end calls made for the signed-in person: the person token.
 */
public class PersonTokenHeaderFactor {

    public static final String PERSON_TOKEN = "personToken";

    public static Map<String, String> createHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put(PERSON_TOKEN, BJSharedPreferencesUtil.getInstance().getPersonToken());
        return headers;
    }
}
