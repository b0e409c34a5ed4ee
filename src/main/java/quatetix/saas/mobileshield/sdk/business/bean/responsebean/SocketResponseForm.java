/*
 * Reply shape with a Data object that holds only a result string.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean;

public class SocketResponseForm {
    public DataForm Data;

    public static class DataForm {
        public String result;
    }
}
