package com.syvero.network.utils.errorcode;

import com.syvero.toon.R;
import com.syvero.toon.common.utils.AppContextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's text for a back-end error code: the message the back end last gave with that code,
 * or a general network error text for a code not seen yet.
 */
public class ErrorCodeUtil {

    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    public static class ErrorCode {
        public final int code;
        public final String userMessage;

        ErrorCode(int code, String userMessage) {
            this.code = code;
            this.userMessage = userMessage;
        }
    }

    public static synchronized void putMessage(int code, String message) {
        if (message != null && !message.isEmpty()) {
            MESSAGES.put(code, message);
        }
    }

    public static synchronized ErrorCode getMessage(int code) {
        String message = MESSAGES.get(code);
        return new ErrorCode(code, message != null ? message
                : AppContextUtils.getAppContext().getString(R.string.network_error_unknown));
    }
}
