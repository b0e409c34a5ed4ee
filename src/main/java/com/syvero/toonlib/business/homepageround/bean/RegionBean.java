package com.syvero.toonlib.business.homepageround.bean;

/**
 * A district of the city that the home page can show.
 */
public class RegionBean {
    private String title;
    private String district;

    public String getTitle() {
        return title;
    }

    public String getDistrict() {
        return district;
    }
}
