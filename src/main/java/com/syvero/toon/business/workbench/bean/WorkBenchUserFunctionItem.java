package com.syvero.toon.business.workbench.bean;

/**
 * One entry of a workbench grid (a personal function or a card's plugin): its title and icon, and
 * the address of a plugin's app.
 */
public class WorkBenchUserFunctionItem {
    private String title;
    private int localIcon;
    private String appUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLocalIcon() {
        return localIcon;
    }

    public void setLocalIcon(int localIcon) {
        this.localIcon = localIcon;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
