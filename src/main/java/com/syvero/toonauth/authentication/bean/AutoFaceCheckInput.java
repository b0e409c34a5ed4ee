package com.syvero.toonauth.authentication.bean;

/**
 * A face to compare (Base64 photo) with the identity check it belongs to and the SDK that took it.
 */
public class AutoFaceCheckInput {
    private String supplierCode;
    private String autoId;
    private String validateId;
    private String photo;
    private String verifyToken;

    public void setSupplierCode(String supplierCode) {
        this.supplierCode = supplierCode;
    }

    public void setAutoId(String autoId) {
        this.autoId = autoId;
    }

    public void setValidateId(String validateId) {
        this.validateId = validateId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }
}
