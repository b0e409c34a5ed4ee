/*
 * Carries one failure reported to a CallBack: a numeric code, a short label and a detail text.
 */
package cn.com.torromex.sdk.msk.module;

/** A failure: its code, what failed (errorInfo) and the detail (description). */
public class ErrorInfo {
    /**
     * This field has no setter, so only the three-argument constructor sets it.
     */
    private int errorCode;
    private String errorInfo;
    private String description;

    /**
     * Leaves errorCode at 0 and both strings null.
     */
    public ErrorInfo() {
    }

    public ErrorInfo(int errorCode, String errorInfo, String description) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
