/*
 * Holds one piece of shared content, its source ids, texts, links and channel, each set through
 * its own setter and kept as given; nothing here checks or derives a value, so a field never set
 * stays null.
 */
package com.syvero.toon.third.share.bean;

/**
 * The content handed to a share route: where it comes from and what it shows.
 */
public class ShareContentDealBean {
    /**
     * The three source ids are independent: no setter or constructor demands any of them, so
     * content may name one, several or none.
     */
    private String feedId;
    private String rssId;
    private String appId;
    private String shareTitle;
    private String shareContent;
    private String shareImageUrl;
    private String shareUrl;
    private String toonProtocolUrl;
    private String channel;

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setRssId(String rssId) {
        this.rssId = rssId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setToonProtocolUrl(String toonProtocolUrl) {
        this.toonProtocolUrl = toonProtocolUrl;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
