// Stand-in for the vendor text cipher (com.crypto.cipher.util.TextCipher): SM4/ECB with PKCS#7
// padding under the 16-character key, the cipher text as Base64 (or hex in hex mode).
package com.crypto.cipher.util;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import smcrypto.sdk.core.engine.Sm4Cipher;
import smcrypto.sdk.core.engine.Sm4Context;

public class TextCipher {

    private byte[] key;
    private boolean hexMode;

    public void setKey(String key) {
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    public void setHexMode(boolean hexMode) {
        this.hexMode = hexMode;
    }

    public String encrypt(String text) {
        byte[] c = crypt(true, text.getBytes(StandardCharsets.UTF_8));
        return c == null ? null : hexMode ? Hex.toHexString(c) : Base64.toBase64String(c);
    }

    /** The text, or null when it was not enciphered under this key. */
    public String decrypt(String text) {
        try {
            byte[] p = crypt(false, hexMode ? Hex.decode(text) : Base64.decode(text));
            return p == null ? null : new String(p, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] crypt(boolean encrypt, byte[] data) {
        try {
            Sm4Context ctx = new Sm4Context();
            ctx.isPadding = true;
            Sm4Cipher sm4 = new Sm4Cipher();
            if (encrypt) {
                sm4.setEncryptKey(ctx, key);
            } else {
                sm4.setDecryptKey(ctx, key);
            }
            return sm4.ecbCrypt(ctx, data);
        } catch (Exception e) {
            return null;
        }
    }
}
