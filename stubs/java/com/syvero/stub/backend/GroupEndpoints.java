/*
 * Stand-in for the back end's group chats: each group's members (feeds: feedId, title, userId,
 * avatarId, tag), kept in memory. The IM relay stand-in (com.toon.tnim.IMRelay) delivers a group's
 * messages to the same members.
 */
package com.syvero.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GroupEndpoints {

    /** each group's members by group id */
    public static final Map<String, JsonArray> GROUPS = new ConcurrentHashMap<>();

    /** the feed ids of a group's members; none for an unknown group */
    public static List<String> memberFeedIds(String groupId) {
        List<String> ids = new ArrayList<>();
        JsonArray members = groupId == null ? null : GROUPS.get(groupId);
        if (members != null) {
            for (JsonElement member : members) {
                ids.add(member.getAsJsonObject().get("feedId").getAsString());
            }
        }
        return ids;
    }

    static void install(ToonBackend backend) {
        // the members of a group, asked by one of them: {"feedId", "groupId"}
        backend.register("/group/getGroupMembers", request -> {
            JsonArray members = request.field("groupId") == null ? null : GROUPS.get(request.field("groupId"));
            if (members == null) {
                throw new ToonBackend.Fail(404, "no such group");
            }
            if (!memberFeedIds(request.field("groupId")).contains(request.field("feedId"))) {
                throw new ToonBackend.Fail(403, "not a member of the group");
            }
            return members;
        });
    }
}
