package com.garvivan.bleSdk;

/**
 * Hex text of byte arrays, for the BLE log.
 */
public class HexAscByteUtil {

    public static String byteArr2HexStr(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
