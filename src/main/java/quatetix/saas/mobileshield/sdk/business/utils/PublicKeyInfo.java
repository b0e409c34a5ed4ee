/*
 * Wraps a point's raw bytes and splits them into two 32-byte halves; the split happens only for
 * exactly 64 bytes, and getX and getY return null otherwise.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import java.util.Arrays;

/** An SM2 point as 64 raw bytes X || Y. */
class PublicKeyInfo {
    private final byte[] bytes;

    PublicKeyInfo(byte[] bytes) {
        this.bytes = bytes;
    }

    byte[] getBytes() {
        return bytes;
    }

    byte[] getX() {
        return bytes == null || bytes.length != 64 ? null : Arrays.copyOfRange(bytes, 0, 32);
    }

    byte[] getY() {
        return bytes == null || bytes.length != 64 ? null : Arrays.copyOfRange(bytes, 32, 64);
    }
}
