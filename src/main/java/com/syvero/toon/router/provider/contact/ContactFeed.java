package com.syvero.toon.router.provider.contact;

import com.syvero.toon.router.provider.feed.TNPFeed;

/**
 * A feed as a contact list shows it: with the pinyin of its title, which sorts and indexes the list.
 */
public class ContactFeed extends TNPFeed {
    private String titlePinYin;

    public String getTitlePinYin() {
        return titlePinYin;
    }

    public void setTitlePinYin(String titlePinYin) {
        this.titlePinYin = titlePinYin;
    }
}
