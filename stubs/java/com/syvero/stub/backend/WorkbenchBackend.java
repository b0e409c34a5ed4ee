/*
 * Stand-in for the back end's lists behind the workbench: a user's collection (the messages starred
 * through CollectionEndpoints, by their text) and companies, as {"title":...} lists; the user's staff
 * and company feeds (their cards) and each card's plugins.
 */
package com.syvero.stub.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvero.stub.backend.ToonBackend.Fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WorkbenchBackend {
    private static final Map<String, List<Map<String, String>>> COMPANIES = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, String>>> STAFF = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, Object>>> PLUGINS = new ConcurrentHashMap<>();

    /** a company the user runs */
    public static void addCompany(String userId, String title) {
        COMPANIES.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>()))
                .add(Collections.singletonMap("title", title));
    }

    /** a company the user works in */
    public static void addStaff(String userId, String company) {
        STAFF.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>()))
                .add(Collections.singletonMap("title", company));
    }

    /** a plugin of a card (feed): an app at its address */
    public static void addPlugin(String feedId, String title, String appUrl) {
        PLUGINS.computeIfAbsent(feedId, k -> Collections.synchronizedList(new ArrayList<>()))
                .add(AuthBackend.map("title", title, "appUrl", appUrl));
    }

    /** The user's staff feed (s_) of each company they work in, then the company feed (o_) of each they run. */
    static List<Map<String, Object>> companyFeeds(String userId) {
        List<Map<String, Object>> feeds = new ArrayList<>();
        for (String prefix : new String[]{"s_", "o_"}) {
            List<Map<String, String>> companies = (prefix.equals("s_") ? STAFF : COMPANIES)
                    .getOrDefault(userId, Collections.emptyList());
            for (int i = 0; i < companies.size(); i++) {
                feeds.add(AuthBackend.map("feedId", prefix + userId + "_" + i, "title", companies.get(i).get("title"),
                        "userId", userId));
            }
        }
        return feeds;
    }

    static void install(ToonBackend backend) {
        backend.register("/collection/getMyCollection", r -> {
            List<Map<String, String>> titles = new ArrayList<>();
            List<JsonObject> items = CollectionEndpoints.COLLECTIONS.getOrDefault(user(r), Collections.emptyList());
            synchronized (items) {
                for (JsonObject item : items) {
                    JsonObject body = JsonParser.parseString(item.get("content").getAsString()).getAsJsonObject();
                    titles.add(Collections.singletonMap("title", body.get("text").getAsString()));
                }
            }
            return titles;
        });
        backend.register("/company/getMyCompanyList", r -> COMPANIES.getOrDefault(user(r), Collections.emptyList()));
        backend.register("/workbench/getCardPlugins", r -> PLUGINS.getOrDefault(r.field("feedId"), Collections.emptyList()));
    }

    private static String user(ToonBackend.Request r) throws Fail {
        String userId = r.field("userId");
        if (userId == null || userId.isEmpty()) {
            throw new Fail(AuthBackend.NOT_SIGNED_IN, "请先登录");
        }
        return userId;
    }
}
