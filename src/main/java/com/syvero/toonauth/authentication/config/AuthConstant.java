package com.syvero.toonauth.authentication.config;

import com.syvero.toonauth.authentication.CityToonConfig;

/**
 * Addresses of the authentication module.
 */
public class AuthConstant {

    /** The e-card service, the same base address as the other services. */
    public static String getEcardIconDomain() {
        return CityToonConfig.UIAS_DOMAIN;
    }
}
