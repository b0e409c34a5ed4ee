/*
 * Response shape whose info carries a single public key string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class InfoBaseDataBean extends BaseData {
    public Info info;

    public static class Info {
        public String publicKey;
    }
}
