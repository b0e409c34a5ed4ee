/*
 * Turns a password into the lowercase hex of its SHA-256 digest over UTF-8 bytes, the form the
 * password login sends.
 */
package com.syvero.user.login.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoginUtils {

    /** The password as the server keeps it (SHA-256, hex); empty for an empty password. */
    public String encryptPwd(String password) {
        if (TextUtils.isEmpty(password)) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                // Two hex digits per byte, so 32 bytes give 64 characters; byte -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
