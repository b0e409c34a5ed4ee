/*
 * Holds one home-page app's id, title, page address, icon address and real-name flag.
 * isAuthentication is an Integer and may be null, so callers check it before unboxing.
 */
package com.syvero.toonlib.business.homepageround.bean;

/**
 * An app of the home page: its page, title, icon and the real-name level it asks for.
 */
public class FirstPageInfo {
    private Long appId;
    private String appTitle;
    private String appUrl;
    private String appIcon;
    /**
     * Boxed, so an absent value stays null rather than 0.
     */
    private Integer isAuthentication;

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public Integer getIsAuthentication() {
        return isAuthentication;
    }

    public void setIsAuthentication(Integer isAuthentication) {
        this.isAuthentication = isAuthentication;
    }
}
