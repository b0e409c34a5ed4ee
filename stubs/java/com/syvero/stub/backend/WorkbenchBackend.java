/*
 * Stand-in for the back end's lists behind the workbench: a user's collection (the messages starred
 * through CollectionEndpoints, by their content) and companies, as {"title":...} lists.
 */
package com.syvero.stub.backend;

import com.google.gson.JsonObject;
import com.syvero.stub.backend.ToonBackend.Fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WorkbenchBackend {
    private static final Map<String, List<Map<String, String>>> COMPANIES = new ConcurrentHashMap<>();

    public static void addCompany(String userId, String title) {
        COMPANIES.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>()))
                .add(Collections.singletonMap("title", title));
    }

    static void install(ToonBackend backend) {
        backend.register("/collection/getMyCollection", r -> {
            List<Map<String, String>> titles = new ArrayList<>();
            List<JsonObject> items = CollectionEndpoints.COLLECTIONS.getOrDefault(user(r), Collections.emptyList());
            synchronized (items) {
                for (JsonObject item : items) {
                    titles.add(Collections.singletonMap("title", item.get("content").getAsString()));
                }
            }
            return titles;
        });
        backend.register("/company/getMyCompanyList", r -> COMPANIES.getOrDefault(user(r), Collections.emptyList()));
    }

    private static String user(ToonBackend.Request r) throws Fail {
        String userId = r.field("userId");
        if (userId == null || userId.isEmpty()) {
            throw new Fail(AuthBackend.NOT_SIGNED_IN, "请先登录");
        }
        return userId;
    }
}
