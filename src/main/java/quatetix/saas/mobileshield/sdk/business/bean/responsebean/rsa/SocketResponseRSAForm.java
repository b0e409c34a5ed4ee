/*
 * Reply shape that RequestSender gives SocketClient for requests sent through sendRSA: Data with a
 * result string and a ResponseInfo of five string fields.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa;

public class SocketResponseRSAForm {
    public DataForm Data;

    public static class DataForm {
        public String result;
        public ResponseInfo responseInfo;
    }

    public static class ResponseInfo {
        public String p;
        public String d1;
        public String signData;
        public String decData;
        public String cert;
    }
}
