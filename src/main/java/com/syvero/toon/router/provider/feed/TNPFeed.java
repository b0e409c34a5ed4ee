package com.syvero.toon.router.provider.feed;

import java.io.Serializable;

/**
 * A feed (one of a user's cards): what chats and calls show of a person.
 */
public class TNPFeed implements Serializable {
    private String feedId;
    private String title;
    private String tag;
    private String avatarId;
    private String userId;

    public String getFeedId() {
        return feedId;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public String getAvatarId() {
        return avatarId;
    }

    /** the user the feed belongs to */
    public String getUserId() {
        return userId;
    }
}
