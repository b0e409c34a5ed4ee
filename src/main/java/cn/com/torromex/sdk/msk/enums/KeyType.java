package cn.com.torromex.sdk.msk.enums;

/** Key algorithm and size; Global.getModel picks the SM2 or RSA model by the constant's name. */
public enum KeyType {
    RSA_1024(1024),
    RSA_2048(2048),
    SM2_256(256);

    private final int length;

    KeyType(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
