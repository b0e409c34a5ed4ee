/*
 * Extends the application model with a CSR and turns the combined fields into three outputs: a
 * concatenated signature source, a Gson JsonObject and a string map for the HTTP body. The
 * constructor copies only the six applicant fields from an existing model. setCsr must be called
 * before any output method, otherwise csr goes out as null.
 */
package cn.com.torromex.sdk.msk.module;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class CSRReqDataBean extends ApplyCertModle {
    private String csr;

    public CSRReqDataBean(ApplyCertModle modle) {
        this.certType = modle.getCertType();
        this.commonName = modle.getCommonName();
        this.organizationalName = modle.getOrganizationalName();
        this.paperNo = modle.getPaperNo();
        this.paperType = modle.getPaperType();
        this.phoneNumber = modle.getPhoneNumber();
    }

    /**
     * Joins the values in a fixed order with no separators and puts appSecret last, so any change
     * of order changes the result. For example, certType name "X", commonName "A", csr "C",
     * organizationalName "O" and the remaining fields "1", "T", "2" with secret "S" give
     * "XACO1T2S". A null string field is appended as "null". A null certType or paperType throws
     * NullPointerException.
     */
    public String getSignatureSource(String appSecret){
        StringBuilder builder = new StringBuilder();
        builder.append(this.certType.getCertName());
        builder.append(this.commonName);
        builder.append(this.csr);
        builder.append(this.organizationalName);
        builder.append(this.paperNo);
        builder.append(this.paperType.getTypeName());
        builder.append(this.phoneNumber);
        builder.append(appSecret);
        return builder.toString();
    }

    public String getCsr() {
        return csr;
    }

    public void setCsr(String csr) {
        this.csr = csr;
    }

    @Override
    public String toString() {
        return "CSRReqDataBean{" +
                "csr='" + csr + '\'' +
                ", certType=" + certType +
                ", paperType=" + paperType +
                ", paperNo='" + paperNo + '\'' +
                ", commonName='" + commonName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", organizationalName='" + organizationalName + '\'' +
                '}';
    }


    /**
     * Sends certType and paperType as their display names, not their enum constant names. It uses
     * the same keys as toMapRequest.
     */
    public JsonObject toJsonRequest() {
        JsonObject object = new JsonObject();
        object.addProperty("certType", certType.getCertName());
        object.addProperty("paperType", paperType.getTypeName());
        object.addProperty("paperNo", paperNo);
        object.addProperty("commonName", commonName);
        object.addProperty("phoneNumber", phoneNumber);
        object.addProperty("organizationalName", organizationalName);
        object.addProperty("csr", csr);
        return object;
    }

    /**
     * HashMap iteration order is unspecified, so the key order after serialization may differ from
     * the JsonObject form.
     */
    public Map<String, String> toMapRequest() {
        Map<String, String> object = new HashMap<>();
        object.put("certType", certType.getCertName());
        object.put("paperType", paperType.getTypeName());
        object.put("paperNo", paperNo);
        object.put("commonName", commonName);
        object.put("phoneNumber", phoneNumber);
        object.put("organizationalName", organizationalName);
        object.put("csr", csr);
        return object;
    }
}
