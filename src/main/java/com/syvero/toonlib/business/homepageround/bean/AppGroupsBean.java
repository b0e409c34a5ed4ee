package com.syvero.toonlib.business.homepageround.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of apps on the home page.
 */
public class AppGroupsBean {
    private String title;
    private ArrayList<FirstPageInfo> appInfoList;

    public String getTitle() {
        return title;
    }

    public List<FirstPageInfo> getAppInfoList() {
        return appInfoList;
    }
}
