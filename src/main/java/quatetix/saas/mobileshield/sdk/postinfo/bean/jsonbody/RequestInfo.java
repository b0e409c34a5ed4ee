/*
 * Request body made of a command name and one data object whose string fields span credentials,
 * user details and certificate material.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

public class RequestInfo {
    public String command;
    public OData data;

    /**
     * OData is an inner class that is not static, so an instance can only be made through an
     * enclosing RequestInfo, as in info.new OData().
     */
    public class OData {
        public String appId;
        public String secretKey;
        public String loginid;
        public String companyId;
        public String udid;
        public String type;
        public String passwd;
        public String comname;
        public String phone;
        public String email;
        public String encCert;
        public String encPrivate;
        public String signCert;
        public String operType;
    }
}
