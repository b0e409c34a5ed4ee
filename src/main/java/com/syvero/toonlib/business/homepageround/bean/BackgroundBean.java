package com.syvero.toonlib.business.homepageround.bean;

/**
 * The city's home page settings from the back end, among them the card centre's H5 page.
 */
public class BackgroundBean {
    private String cardUrl;
    private String cardAppid;

    public String getCardUrl() {
        return cardUrl;
    }

    public void setCardUrl(String cardUrl) {
        this.cardUrl = cardUrl;
    }

    public String getCardAppid() {
        return cardAppid;
    }

    public void setCardAppid(String cardAppid) {
        this.cardAppid = cardAppid;
    }
}
