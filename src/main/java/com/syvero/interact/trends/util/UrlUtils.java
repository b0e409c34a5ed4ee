package com.syvero.interact.trends.util;

public class UrlUtils {

    /** An address with its scheme: "//host/x" and "host/x" become http ones; others stay. */
    public static String getHttpUrl(String url) {
        if (url == null || url.isEmpty() || url.contains("://")) {
            return url;
        }
        return url.startsWith("//") ? "http:" + url : "http://" + url;
    }
}
