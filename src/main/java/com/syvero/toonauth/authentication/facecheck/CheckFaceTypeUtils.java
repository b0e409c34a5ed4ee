package com.syvero.toonauth.authentication.facecheck;

import java.util.Map;

public class CheckFaceTypeUtils {

    /** The server's code of the SDK behind a check. */
    public static String getCheckFaceSdkCode(AbstractLivingCheck check) {
        for (Map.Entry<String, Class<? extends AbstractLivingCheck>> sdk : CheckFaceFactor.SDKS.entrySet()) {
            if (sdk.getValue().isInstance(check)) {
                return sdk.getKey();
            }
        }
        return null;
    }
}
