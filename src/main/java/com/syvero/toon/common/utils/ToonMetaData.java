package com.syvero.toon.common.utils;

/**
 * What this build is to the services: its app type, and the domain of a test environment (empty
 * for the live one).
 */
public class ToonMetaData {
    public static int TOON_APP_TYPE = 1;
    public static String TOON_DOMAIN = "";
}
