package com.syvero.bjt.biz.virtualcard.bean;

/**
 * A service row of a card's detail (客服电话, 卡权益, 办理流程...).
 */
public class EcardMattersListBean {
    private String appName;

    public String getAppName() {
        return appName;
    }
}
