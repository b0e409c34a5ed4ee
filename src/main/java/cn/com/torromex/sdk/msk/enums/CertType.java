package cn.com.torromex.sdk.msk.enums;

/**
 * Requests send and sign the certName text, not the constant name.
 */
public enum CertType {
    SINGLE_CERT("单证书");

    String certName;

    CertType(String certName) {
        this.certName = certName;
    }

    public String getCertName() {
        return certName;
    }
}
