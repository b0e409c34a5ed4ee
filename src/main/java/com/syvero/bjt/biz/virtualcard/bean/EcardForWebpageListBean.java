package com.syvero.bjt.biz.virtualcard.bean;

/**
 * One e-card of the list: icon (Base64), name, number, status (2 expiring, 3 expired, 4 to
 * complete, 5/6 under review, 7 to claim), type code (empty for other cards), new/added mark
 * (2, 3), certified mark (1) and id.
 */
public class EcardForWebpageListBean {
    private String ecardIcon64;
    private String ecardName;
    private String ecardNo;
    private String ecardEditStatus;
    private String ecardTypeCode;
    private String ecardNewOrAddStatus;
    private String ecardCertified;
    private String ecardId;

    public String getEcardIcon64() {
        return ecardIcon64;
    }

    public String getEcardName() {
        return ecardName;
    }

    public String getEcardNo() {
        return ecardNo;
    }

    public String getEcardEditStatus() {
        return ecardEditStatus;
    }

    public String getEcardTypeCode() {
        return ecardTypeCode;
    }

    public String getEcardNewOrAddStatus() {
        return ecardNewOrAddStatus;
    }

    public void setEcardNewOrAddStatus(String ecardNewOrAddStatus) {
        this.ecardNewOrAddStatus = ecardNewOrAddStatus;
    }

    public String getEcardCertified() {
        return ecardCertified;
    }

    public String getEcardId() {
        return ecardId;
    }
}
