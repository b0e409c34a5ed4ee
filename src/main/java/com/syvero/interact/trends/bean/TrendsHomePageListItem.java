/*
 * Gson bean of one feed item whose Trends holds the content and its pictures; Gson fills the
 * private fields by name, so renaming a field changes which JSON key it reads.
 */
package com.syvero.interact.trends.bean;

import java.util.List;

/**
 * A news item of the feed: its content and pictures; showType 1 one picture, 2 three pictures,
 * 3 video; tagType 1 special topic, 2 hot.
 */
public class TrendsHomePageListItem {
    private Trends trends;

    public Trends getTrends() {
        return trends;
    }

    public static class Trends {
        private String contentId;
        /**
         * showType and tagType are strings, so they compare with "1", not with the number 1.
         */
        private String showType;
        private String tagType;
        private long createTime;
        private String title;
        private String source;
        private String type;
        private String detailUrl;
        /**
         * Null when the JSON has no images key.
         */
        private List<Image> images;

        public String getContentId() {
            return contentId;
        }

        public String getShowType() {
            return showType;
        }

        public String getTagType() {
            return tagType;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public String getType() {
            return type;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public List<Image> getImages() {
            return images;
        }
    }

    public static class Image {
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
