package quatetix.saas.mobileshield.sdk.business.utils;

/**
 * What the native client half hands back (the secret random, then the point sent to the server),
 * or what combineSign takes (r, s2, s3 as X, Y, Z).
 */
class KeyPackage extends KeyBuilder {
    KeyPackage() {
    }

    KeyPackage(byte[] blob) {
        super(blob);
    }

    void setZ(byte[] z) {
        set(2, z);
    }

    byte[] getRandom() {
        return get(0);
    }

    PublicKeyInfo getKeyInfo() {
        return new PublicKeyInfo(get(1));
    }
}
