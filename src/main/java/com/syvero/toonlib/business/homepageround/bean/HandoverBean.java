package com.syvero.toonlib.business.homepageround.bean;

import java.util.List;

/**
 * The home page of one district or role: that region or role and its app groups.
 */
public class HandoverBean {
    private RegionBean region;
    private RoleBean role;
    private List<AppGroupsBean> appGroups;

    public RegionBean getRegion() {
        return region;
    }

    public RoleBean getRole() {
        return role;
    }

    public List<AppGroupsBean> getAppGroups() {
        return appGroups;
    }
}
