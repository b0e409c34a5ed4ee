package com.syvero.toonauth.authentication.facecheck;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Makes the liveness check of a face SDK from the server's code for it. SDKS holds the SDKs the
 * app carries, by code.
 */
public class CheckFaceFactor {
    static final Map<String, Class<? extends AbstractLivingCheck>> SDKS = new LinkedHashMap<>();
    private static final Random RANDOM = new Random();

    static {
        SDKS.put(CloudWalkLivingCheck.CODE, CloudWalkLivingCheck.class);
    }

    /** The check of the SDK with this code, or null when the app does not carry it. */
    public static AbstractLivingCheck createLivingCheck(String code) {
        Class<? extends AbstractLivingCheck> sdk = SDKS.get(code);
        try {
            return sdk == null ? null : sdk.newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The check of any SDK the app carries, or null when it carries none. */
    public static AbstractLivingCheck randomCreateLivingCheck() {
        List<String> codes = new ArrayList<>(SDKS.keySet());
        return codes.isEmpty() ? null : createLivingCheck(codes.get(RANDOM.nextInt(codes.size())));
    }
}
