/*
 * Reply shape that RequestSender uses for every request not sent through sendRSA: Data with a
 * result string and a ResponseInfo of six string fields.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2;

public class SocketResponseSM2Form {
    public DataForm Data;

    public static class DataForm {
        public String result;
        public ResponseInfo responseInfo;
    }

    public static class ResponseInfo {
        public String p;
        public String r;
        public String s2;
        public String s3;
        public String secondCipher;
        public String cert;
    }
}
