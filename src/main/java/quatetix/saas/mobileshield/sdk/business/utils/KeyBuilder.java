package quatetix.saas.mobileshield.sdk.business.utils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Key material as the native library reads and writes it: the key size in bits (2 bytes), then
 * each part as a 2-byte length and its bytes (X, Y, ...).
 */
class KeyBuilder {
    private int bits;
    private final List<byte[]> parts = new ArrayList<>();

    KeyBuilder() {
    }

    KeyBuilder(byte[] blob) {
        ByteBuffer in = ByteBuffer.wrap(blob);
        bits = in.getShort() & 0xffff;
        while (in.hasRemaining()) {
            byte[] part = new byte[in.getShort() & 0xffff];
            in.get(part);
            parts.add(part);
        }
    }

    void setBits(int bits) {
        this.bits = bits;
    }

    void setX(byte[] x) {
        set(0, x);
    }

    void setY(byte[] y) {
        set(1, y);
    }

    void set(int index, byte[] part) {
        while (parts.size() <= index)
            parts.add(new byte[0]);
        parts.set(index, part);
    }

    byte[] get(int index) {
        return index < parts.size() ? parts.get(index) : null;
    }

    byte[] build() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(bits >> 8);
        out.write(bits);
        for (byte[] part : parts) {
            out.write(part.length >> 8);
            out.write(part.length);
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
