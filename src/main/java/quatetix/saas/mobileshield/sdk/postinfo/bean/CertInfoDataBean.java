/*
 * Response shape whose info carries one signing and one encryption certificate.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class CertInfoDataBean extends BaseData {
    public Info info;

    public static class Info {
        public String signCert;
        public String encCert;
    }
}
