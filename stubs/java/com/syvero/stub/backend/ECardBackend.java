/*
 * Stand-in for the back end's e-card service (behind ToonServiceRxWrapper): the card holders
 * (every signed-in user, with none of their cards at first) with their authorization tokens and
 * auto-authorization setting, their cards, apps and card image; a card's detail, claiming and
 * removing cards; the master card's virtual number (of a holder with a QR entry), opened at the
 * virtual card vendor (the ZCSmart SDK stand-in).
 */
package com.syvero.stub.backend;

import com.syvero.stub.backend.ToonBackend.Fail;
import com.syvero.stub.backend.ToonBackend.Request;
import com.zcsmart.virtualcard.Vendor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ECardBackend {
    /** A 1x1 PNG: the art of every card, icon and photo here. */
    public static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /** A card as the list shows it; the detail's rows and photos are not sent with the list. */
    public static class Card {
        public final String ecardId = UUID.randomUUID().toString();
        public final String ecardName;
        public final String ecardNo;
        public final String ecardTypeCode;
        public final String ecardIcon64 = PNG;
        public String ecardEditStatus;
        public String ecardNewOrAddStatus = "1";
        public String ecardCertified = "0";
        public transient List<String> matters = Arrays.asList("客服电话", "卡权益", "办理流程");
        public transient List<String> photos = Arrays.asList(PNG, PNG);

        Card(String name, String number, String typeCode, String status) {
            ecardName = name;
            ecardNo = number;
            ecardTypeCode = typeCode;
            ecardEditStatus = status;
        }
    }

    /** A signed-in user of the e-card service. */
    public static class Holder {
        public final AuthBackend.User user;
        /** 1: auto authorization on, 2: off. */
        public int silent = 2;
        public final List<Card> cards = new CopyOnWriteArrayList<>();
        public final List<Map<String, String>> apps = new CopyOnWriteArrayList<>();
        /** The card the QR button shows (cardId, certType, zcCardType); none at first. */
        public final Map<String, String> qrCode = new HashMap<>();
        public String cardImage = PNG;
        final List<String> tokens = new CopyOnWriteArrayList<>();

        Holder(AuthBackend.User user) {
            this.user = user;
        }

        /** A card of a type ("" for other cards) and status (1 normal, 2 expiring, 3 expired, ... 7 to claim). */
        public Card addCard(String name, String typeCode, String status) {
            Card card = new Card(name, String.format("%08d", cards.size() + 1), typeCode, status);
            cards.add(card);
            return card;
        }

        public void addApp(String name, String url) {
            Map<String, String> app = new HashMap<>();
            app.put("appName", name);
            app.put("appUrl", url);
            app.put("appIconUrl", url + "/icon.png");
            apps.add(app);
        }
    }

    private static final Map<AuthBackend.User, Holder> HOLDERS = new ConcurrentHashMap<>();

    /** The user's holder, made (with no cards) when the service first meets them. */
    public static Holder addHolder(AuthBackend.User user) {
        return HOLDERS.computeIfAbsent(user, Holder::new);
    }

    static void install(ToonBackend backend) {
        backend.register("/ecard/app/authorize", r -> {
            Holder h = addHolder(AuthBackend.signedIn(r.headers.get("persontoken")));
            Map<String, Object> reply = new HashMap<>();
            reply.put("silent", h.silent);
            if (h.silent == 1 || "true".equals(r.field("confirmed"))) {
                String token = UUID.randomUUID().toString();
                h.tokens.add(token);
                reply.put("token", token);
            }
            return reply;
        });
        backend.register("/ecard/app/getAppList", r -> holder(r).apps);
        backend.register("/ecard/app/getCardImage", r -> holder(r).cardImage);
        backend.register("/ecard/app/getCardList", r -> cardList(holder(r)));
        backend.register("/ecard/app/setSilent", r -> {
            Holder h = holder(r);
            String silent = r.field("silent");
            if (!"1".equals(silent) && !"2".equals(silent)) {
                throw new Fail(AuthBackend.BAD_REQUEST, "参数错误");
            }
            h.silent = Integer.parseInt(silent);
            return h.silent;
        });
        backend.register("/ecard/app/removeCard", r -> {
            Holder h = holder(r);
            Card card = find(h, r.field("ecardId"), r.field("ecardTypeCode"));
            h.cards.remove(card);
            return cardList(h);
        });
        backend.register("/ecard/app/getCardDetail", r -> {
            Holder h = holder(r);
            Card card = find(h, r.query.get("ecardId"), null);
            List<Map<String, String>> matters = new ArrayList<>();
            for (String name : card.matters) {
                matters.add(one("appName", name));
            }
            List<Map<String, String>> photos = new ArrayList<>();
            for (String photo : card.photos) {
                photos.add(one("ecardDetailPhoto", photo));
            }
            Map<String, Object> detail = new HashMap<>();
            detail.put("ecardMattersList", matters);
            detail.put("appList", h.apps);
            detail.put("photoList", photos);
            return detail;
        });
        backend.register("/ecard/app/claimCard", r -> {
            Card card = find(holder(r), null, r.field("ecardTypeCode"));
            if (!"7".equals(card.ecardEditStatus)) {
                throw new Fail(AuthBackend.BAD_REQUEST, "卡证无需认领");
            }
            card.ecardEditStatus = "1";
            card.ecardNewOrAddStatus = "3";
            return new HashMap<>();
        });
        backend.register("/ecard/external/queryMasterEcard", r -> {
            String toonNo = r.query.get("toonCode");
            for (Holder h : HOLDERS.values()) {
                if (!h.qrCode.isEmpty() && h.user.toonNo != null && h.user.toonNo.equals(toonNo)) {
                    return one("virtuaNumber", Vendor.openCard(toonNo));
                }
            }
            throw new Fail(AuthBackend.BAD_REQUEST, "无主卡");
        });
    }

    private static Holder holder(Request r) throws Fail {
        String token = r.method.equals("GET") ? r.query.get("token") : r.field("token");
        for (Holder h : HOLDERS.values()) {
            if (token != null && h.tokens.contains(token)) {
                return h;
            }
        }
        throw new Fail(AuthBackend.NOT_SIGNED_IN, "授权已失效");
    }

    private static Card find(Holder h, String ecardId, String typeCode) throws Fail {
        for (Card card : h.cards) {
            if (ecardId != null ? card.ecardId.equals(ecardId) : typeCode != null && typeCode.equals(card.ecardTypeCode)) {
                return card;
            }
        }
        throw new Fail(AuthBackend.BAD_REQUEST, "卡证不存在");
    }

    private static Map<String, Object> cardList(Holder h) {
        Map<String, Object> list = new HashMap<>();
        list.put("ecardForWebpageList", h.cards);
        if (!h.qrCode.isEmpty()) {
            list.put("qrCode", h.qrCode);
        }
        return list;
    }

    private static Map<String, String> one(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
