/*
 * Stand-in for the back end's collection service: a user's starred messages, kept in memory.
 */
package com.syvero.stub.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CollectionEndpoints {

    /** each user's collection, oldest first; an item is the request's fields and its collectId */
    public static final Map<String, List<JsonObject>> COLLECTIONS = new ConcurrentHashMap<>();

    static void install(ToonBackend backend) {
        backend.register("/collection/addCollection", request -> {
            String userId = request.field("userId");
            String msgId = request.field("msgId");
            if (userId == null || userId.isEmpty() || request.field("content") == null) {
                throw new ToonBackend.Fail(400, "userId and content are required");
            }
            List<JsonObject> items = COLLECTIONS.computeIfAbsent(userId, k -> new ArrayList<>());
            synchronized (items) {
                for (JsonObject item : items) {
                    if (msgId != null && item.has("msgId") && msgId.equals(item.get("msgId").getAsString())) {
                        return Collections.singletonMap("collectId", item.get("collectId").getAsString());
                    }
                }
                JsonObject item = request.body.deepCopy();
                String collectId = UUID.randomUUID().toString();
                item.addProperty("collectId", collectId);
                items.add(item);
                return Collections.singletonMap("collectId", collectId);
            }
        });
    }
}
