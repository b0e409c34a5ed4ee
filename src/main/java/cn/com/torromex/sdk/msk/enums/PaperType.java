/*
 * Lists the identity document types; getTypeName supplies the text used in certificate requests
 * and their signature source.
 */
package cn.com.torromex.sdk.msk.enums;

public enum PaperType {
    ID_CARD("个人身份证");

    String typeName;
    PaperType(String typeName) {
        this.typeName = typeName;
    }
    public String getTypeName() {
        return typeName;
    }
}
