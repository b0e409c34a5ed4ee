/*
 * Stand-in for the back end's feeds (a user's cards) and contacts: each user has a personal feed
 * from sign-up (c_<userId>, titled by the real name once known, else the mobile number), a staff
 * feed per company they work in and a company feed per company they run (WorkbenchBackend). A
 * user's contacts are the other users' personal feeds and the groups they are a member of
 * (GroupEndpoints, titled by the members' names).
 */
package com.syvero.stub.backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FeedEndpoints {

    static void install(ToonBackend backend) {
        // {"userId"}: {"feeds": the user's own, the personal one first, "contacts", "groups"}
        backend.register("/feed/getMyFeeds", r -> {
            AuthBackend.User me = r.field("userId") == null ? null : AuthBackend.USERS.get(r.field("userId"));
            if (me == null) {
                throw new ToonBackend.Fail(AuthBackend.NOT_SIGNED_IN, "请重新登录");
            }
            List<Map<String, Object>> feeds = new ArrayList<>();
            feeds.add(personal(me));
            feeds.addAll(WorkbenchBackend.companyFeeds(me.userId));
            List<Map<String, Object>> contacts = new ArrayList<>();
            for (AuthBackend.User user : AuthBackend.USERS.values()) {
                if (user != me) {
                    contacts.add(personal(user));
                }
            }
            List<Map<String, Object>> groups = new ArrayList<>();
            for (String groupId : GroupEndpoints.GROUPS.keySet()) {
                if (GroupEndpoints.memberFeedIds(groupId).contains("c_" + me.userId)) {
                    List<String> names = new ArrayList<>();
                    for (JsonElement member : GroupEndpoints.GROUPS.get(groupId)) {
                        names.add(member.getAsJsonObject().get("title").getAsString());
                    }
                    groups.add(AuthBackend.map("feedId", groupId, "title", String.join("、", names)));
                }
            }
            return AuthBackend.map("feeds", feeds, "contacts", contacts, "groups", groups);
        });
    }

    private static Map<String, Object> personal(AuthBackend.User user) {
        return AuthBackend.map("feedId", "c_" + user.userId, "title", user.certName != null ? user.certName : user.mobile,
                "userId", user.userId);
    }
}
