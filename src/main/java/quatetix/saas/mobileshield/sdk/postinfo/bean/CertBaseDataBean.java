/*
 * Response shape whose info holds a list of certificate entries, each with a type, an operation
 * type, and signing and encryption certificates.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.util.List;

public class CertBaseDataBean extends BaseData {
    public Info info;

    public static class Info {
        public List<Cert> list;
    }

    public static class Cert {
        public String type;
        public String operType;
        public String signCert;
        public String encCert;
    }
}
