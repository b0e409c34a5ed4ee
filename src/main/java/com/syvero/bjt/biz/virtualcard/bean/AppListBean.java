package com.syvero.bjt.biz.virtualcard.bean;

/**
 * An app of the e-card service: its icon address, name and H5 address.
 */
public class AppListBean {
    private String appIconUrl;
    private String appName;
    private String appUrl;

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
