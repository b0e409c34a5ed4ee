package cn.com.torromex.sdk.msk.module;

/** The CA's reply to a certificate application (Gson target). code "200" means issued. */
public class CSRReturnDataBean {
    public String code;
    public String msg;
    public Data data;

    public static class Data {
        /** the signing certificate */
        public String certBase64;
        /** the digital envelope of the encryption key pair (dual certificates only) */
        public String certKmcReq1;
        public String certP7b;
        /** the encryption certificate (dual certificates only) */
        public String certSignBufKmc;
        /** lowercase hex SHA1 of the four fields above and the app secret */
        public String signature;
    }
}
