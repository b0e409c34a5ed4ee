package com.syvero.toonlib.business.homepageround.bean;

/**
 * The home page's setting from the back end: the header's selector (dimension 0 none, 1 region,
 * 2 role), the search hint and the card centre's page.
 */
public class BackgroundBean {
    private int dimension;
    private String navSearchHint;
    private String cardUrl;
    private String cardAppid;

    public int getDimension() {
        return dimension;
    }

    public String getNavSearchHint() {
        return navSearchHint;
    }

    public String getCardUrl() {
        return cardUrl;
    }

    public String getCardAppid() {
        return cardAppid;
    }
}
