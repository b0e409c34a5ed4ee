/*
 * Response shape whose info holds a list of signing records, each pairing a long time value with a
 * data string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.util.List;

public class SignInfoListDataBean extends BaseData {
    public Info info;

    public static class Info {
        public List<SignInfo> list;
    }

    public static class SignInfo {
        public long time;
        public String data;
    }
}
