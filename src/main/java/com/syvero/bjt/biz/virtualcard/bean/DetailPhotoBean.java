package com.syvero.bjt.biz.virtualcard.bean;

/**
 * A photo of a card's detail, Base64.
 */
public class DetailPhotoBean {
    private String ecardDetailPhoto;

    public String getEcardDetailPhoto() {
        return ecardDetailPhoto;
    }
}
