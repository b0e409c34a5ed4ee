package com.syvero.toonlib.business.homepageround.bean;

/**
 * An app of the home page: its id, title, address and the real-name level it asks for.
 */
public class FirstPageInfo {
    private Long appId;
    private String appTitle;
    private String appUrl;
    private Integer isAuthentication;

    public Long getAppId() {
        return appId;
    }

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

    public Integer getIsAuthentication() {
        return isAuthentication;
    }

    public void setIsAuthentication(Integer isAuthentication) {
        this.isAuthentication = isAuthentication;
    }
}
