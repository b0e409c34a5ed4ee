package com.syvero.toonlib.business.homepageround.bean;

import java.util.List;

/**
 * The districts of the region selector; exist is false when the city has none to choose.
 */
public class RegionResponse {
    private boolean exist;
    private List<RegionBean> regions;

    public boolean isExist() {
        return exist;
    }

    public List<RegionBean> getRegions() {
        return regions;
    }
}
