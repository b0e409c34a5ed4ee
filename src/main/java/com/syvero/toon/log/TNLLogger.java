package com.syvero.toon.log;

import android.content.Context;
import android.util.Log;

/**
 * The log of user operations (an operation code with its data); kept in the app's log.
 */
public class TNLLogger {
    private static final String TAG = "TNLLogger";

    public static void OptInfoSubmit(Context context, String toonNo, String type, String code, String appId,
                                     String content, String source) {
        Log.i(TAG, "operation " + code + " type=" + type + " toonNo=" + toonNo + " appId=" + appId
                + " content=" + content + " source=" + source);
    }
}
