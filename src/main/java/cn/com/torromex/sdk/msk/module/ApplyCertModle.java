/*
 * A mutable holder of an applicant's details for a certificate application, filled through setters
 * and read through getters. Nothing here validates the values, so any field left unset stays null.
 */
package cn.com.torromex.sdk.msk.module;

import cn.com.torromex.sdk.msk.enums.CertType;
import cn.com.torromex.sdk.msk.enums.PaperType;

/** Who applies for a certificate, as the CA gets it. */
public class ApplyCertModle {
    /**
     * The kind of certificate applied for; CertType has the single constant SINGLE_CERT.
     */
    CertType certType;
    PaperType paperType;
    /**
     * A free string paired with paperType; nothing here checks that the two agree.
     */
    String paperNo;
    String commonName;
    String phoneNumber;
    String organizationalName;

    public CertType getCertType() {
        return certType;
    }

    public void setCertType(CertType certType) {
        this.certType = certType;
    }

    public PaperType getPaperType() {
        return paperType;
    }

    public void setPaperType(PaperType paperType) {
        this.paperType = paperType;
    }

    public String getPaperNo() {
        return paperNo;
    }

    public void setPaperNo(String paperNo) {
        this.paperNo = paperNo;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getOrganizationalName() {
        return organizationalName;
    }

    public void setOrganizationalName(String organizationalName) {
        this.organizationalName = organizationalName;
    }
}
