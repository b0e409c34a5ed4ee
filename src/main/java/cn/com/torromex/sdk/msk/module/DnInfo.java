/*
 * Holds the attributes of a distinguished name and renders them as a comma-joined DN string.
 * toDnString emits only non-null, non-empty attributes, always in the order CN, L, ST, O, OU, C,
 * STREET. Values are appended exactly as stored, with no escaping.
 */
package cn.com.torromex.sdk.msk.module;

import android.util.Log;

import java.io.Serializable;

public class DnInfo implements Serializable {

    private String CN;
    private String L;
    private String ST;
    private String O;
    private String OU;
    private String C;
    private String STREET;
    private final String separator = ",";

    public String getCN() {
        return CN;
    }

    public void setCN(String cN) {
        CN = cN;
    }

    public String getL() {
        return L;
    }

    public void setL(String l) {
        L = l;
    }

    public String getST() {
        return ST;
    }

    public void setST(String ST) {
        this.ST = ST;
    }

    public String getO() {
        return O;
    }

    public void setO(String o) {
        O = o;
    }

    public String getOU() {
        return OU;
    }

    public void setOU(String oU) {
        OU = oU;
    }

    public String getC() {
        return C;
    }

    public void setC(String c) {
        C = c;
    }

    public String getSTREET() {
        return STREET;
    }

    public void setSTREET(String STREET) {
        this.STREET = STREET;
    }

    /**
     * Each present attribute adds "KEY=value,". For example, CN "demo" and O "Org" with all other
     * fields null build "CN=demo,O=Org,", and the method returns "CN=demo,O=Org". If no attribute
     * is set, it returns "".
     */
    public String toDnString() {
        StringBuilder builder = new StringBuilder();
        if (CN != null && !"".equals(CN)) {
            builder.append("CN");
            builder.append("=");
            builder.append(CN);
            builder.append(separator);
        }

        if (L != null && !"".equals(L)) {
            builder.append("L");
            builder.append("=");
            builder.append(L);
            builder.append(separator);
        }

        if (ST != null && !"".equals(ST)) {
            builder.append("ST");
            builder.append("=");
            builder.append(ST);
            builder.append(separator);
        }

        if (O != null && !"".equals(O)) {
            builder.append("O");
            builder.append("=");
            builder.append(O);
            builder.append(separator);
        }

        if (OU != null && !"".equals(OU)) {
            builder.append("OU");
            builder.append("=");
            builder.append(OU);
            builder.append(separator);
        }

        if (C != null && !"".equals(C)) {
            builder.append("C");
            builder.append("=");
            builder.append(C);
            builder.append(separator);
        }

        if (STREET != null && !"".equals(STREET)) {
            builder.append("STREET");
            builder.append("=");
            builder.append(STREET);
            builder.append(separator);
        }
        String _str = builder.toString();
        // Strips the trailing separator. The guard is needed because an empty builder would make
        // substring(0, -1) throw.
        if (_str.length() > 0){
            _str = builder.substring(0, builder.length() - 1);
        }
        // Logs the resulting string at error level on every call.
        Log.e("DN INFO STR", _str);
        builder.delete(0, builder.length());
        return _str;
    }

}
