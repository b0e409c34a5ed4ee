package com.syvero.toonauth.authentication;

/**
 * Domains of the back-end services. Empty: the network layer sends every call to its base
 * address setting.
 */
public class CityToonConfig {
    public static final String UIAS_DOMAIN = "";
    public static final String BOSI_OPEN_ACCOUNT = "";
}
