package com.syvero.relationship.bean;

import java.util.List;
import java.util.Map;

/**
 * What an invitation shares: one map per item (shareContentTitle, shareContentDescribe,
 * shareContentImageUrl, shareContentUrl, shareChannel).
 */
public class ShareBean {
    private List<Map<String, Object>> list;

    public List<Map<String, Object>> getList() {
        return list;
    }

    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }
}
