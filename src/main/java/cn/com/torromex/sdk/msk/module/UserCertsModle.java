package cn.com.torromex.sdk.msk.module;

/** A user's certificates as the mobile-shield server keeps them (base64 DER). */
public class UserCertsModle {
    private final String signCert;
    private final String encCert;

    public UserCertsModle(String signCert, String encCert) {
        this.signCert = signCert;
        this.encCert = encCert;
    }

    public String getSignCert() {
        return signCert;
    }

    public String getEncCert() {
        return encCert;
    }
}
