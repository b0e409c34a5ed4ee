package com.syvero.toon.third.share.bean;

import java.util.List;
import java.util.Map;

/**
 * What a share panel offers: one map per channel (shareChannel, the content, and an optional
 * shareOperatorUrl route with its shareOperatorParams), and where the share comes from.
 */
public class ShareBean {
    private List<Map<String, Object>> list;
    private int shareSource;

    public List<Map<String, Object>> getList() {
        return list;
    }

    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }

    public int getShareSource() {
        return shareSource;
    }

    public void setShareSource(int shareSource) {
        this.shareSource = shareSource;
    }
}
