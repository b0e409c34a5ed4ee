package com.syvero.bjt.biz.virtualcard.bean;

import java.util.List;

/**
 * A card's detail: its service rows, its apps and its photos.
 */
public class TNPEcardDetailOfficialOutput {
    private List<EcardMattersListBean> ecardMattersList;
    private List<AppListBean> appList;
    private List<DetailPhotoBean> photoList;

    public List<EcardMattersListBean> getEcardMattersList() {
        return ecardMattersList;
    }

    public List<AppListBean> getAppList() {
        return appList;
    }

    public List<DetailPhotoBean> getPhotoList() {
        return photoList;
    }
}
