/*
 * Stand-in for the back end's collection and company services behind the workbench: each signed-in
 * user's (person token's) collected items and companies, as {"title":...} lists.
 */
package com.syvero.stub.backend;

import com.syvero.stub.backend.ToonBackend.Fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WorkbenchBackend {
    private static final Map<String, List<Map<String, String>>> COLLECTIONS = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, String>>> COMPANIES = new ConcurrentHashMap<>();

    public static void addCollection(String personToken, String title) {
        add(COLLECTIONS, personToken, title);
    }

    public static void addCompany(String personToken, String title) {
        add(COMPANIES, personToken, title);
    }

    private static void add(Map<String, List<Map<String, String>>> store, String personToken, String title) {
        store.computeIfAbsent(personToken, k -> Collections.synchronizedList(new ArrayList<>()))
                .add(Collections.singletonMap("title", title));
    }

    static void install(ToonBackend backend) {
        backend.register("/collect/getMyCollection", r -> of(COLLECTIONS, r.headers.get("persontoken")));
        backend.register("/company/getMyCompanyList", r -> of(COMPANIES, r.headers.get("persontoken")));
    }

    private static List<Map<String, String>> of(Map<String, List<Map<String, String>>> store, String personToken)
            throws Fail {
        if (personToken == null || personToken.isEmpty()) {
            throw new Fail(AuthBackend.NOT_SIGNED_IN, "请先登录");
        }
        return store.getOrDefault(personToken, Collections.<Map<String, String>>emptyList());
    }
}
