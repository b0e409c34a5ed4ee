/*
 * Stand-in for the back end's home page, news and government-contact services (behind
 * ToonServiceRxWrapper): the home setting with its region or role selector, the districts and
 * roles, each page's app groups and the app search, the news feed with each item's detail, and
 * the government units a user has added. Apps, news items, the card centre and the feedback form
 * (whose posts it keeps) are answered as plain HTML pages.
 */
package com.syvero.stub.backend;

import com.syvero.stub.backend.ToonBackend.Fail;
import com.syvero.stub.backend.ToonBackend.Html;
import com.syvero.stub.backend.ToonBackend.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HomeBackend {
    /** The header's selector: 0 none, 1 region, 2 role. */
    public static volatile int dimension = 0;
    /** 1 when the role selector is on. */
    public static volatile int roleStatus = 1;

    private static final String[][] REGIONS = {{"510502", "江阳区"}, {"510503", "纳溪区"}, {"510504", "龙马潭区"},
            {"510521", "泸县"}, {"510522", "合江县"}, {"510524", "叙永县"}, {"510525", "古蔺县"}};
    private static final String[][] ROLES = {{"2001", "老年人"}, {"2002", "学生"}, {"2003", "退役军人"}, {"2005", "残疾人"}};
    private static final String[][] CITY_GROUPS = {{"政务服务", "社保查询", "公积金查询", "不动产登记", "户籍办理"},
            {"便民服务", "水电气缴费", "公交出行", "医院挂号"}};
    private static final String[][] UNITS = {{"u01", "泸州市人民政府办公室", "0830-3190000"},
            {"u02", "泸州市公安局", "0830-3190110"}, {"u03", "泸州市人力资源和社会保障局", "0830-3190123"},
            {"u04", "泸州市教育和体育局", "0830-3190456"}, {"u05", "泸州市卫生健康委员会", "0830-3190120"}};
    private static final Map<String, Set<String>> ADDED_UNITS = new ConcurrentHashMap<>();
    /** The feedback posted through the feedback page, oldest first. */
    public static final List<String> FEEDBACK = new CopyOnWriteArrayList<>();
    // contentId, showType (1 one picture, 2 three pictures, 3 video), tagType, minutes ago, title, source, type, pictures, text
    private static final Object[][] NEWS = {{"n1", "1", "2", 5, "泸州长江大桥完成年度检测", "泸州日报", "城建", 1,
                    "检测显示大桥结构状况良好，通行不受影响。"},
            {"n2", "2", "1", 90, "社保卡办理进度可在线查询", "市人社局", "政务", 3,
                    "在首页进入社保查询，输入身份证号即可查看办理进度。"},
            {"n3", "3", "0", 60 * 30, "纳溪特早茶开采季启动", "泸州电视台", "视频", 1,
                    "今年首批特早茶已于本周采摘上市。"},
            {"n4", "1", "0", 60 * 24 * 3, "合江荔枝节下月开幕", "", "", 0,
                    "荔枝节期间将举办采摘、美食和文艺活动。"}};
    private static String sUrl;

    static void install(ToonBackend backend) {
        sUrl = backend.url();
        backend.register("/homepage/getHeadSetting", r -> map("dimension", dimension,
                "navSearchHint", "搜索社保、公积金、缴费", "cardUrl", sUrl + "/h5/card", "cardAppid", "100"));
        backend.register("/homepage/getRegionList", r -> {
            List<Object> regions = new ArrayList<>();
            for (String[] region : REGIONS) {
                regions.add(map("district", region[0], "title", region[1]));
            }
            return map("exist", true, "regions", regions);
        });
        backend.register("/homepage/getRoleList", r -> {
            List<Object> roles = new ArrayList<>();
            for (String[] role : ROLES) {
                roles.add(map("role", role[0], "title", role[1]));
            }
            return map("roleStatus", roleStatus, "roles", roles);
        });
        backend.register("/homepage/getHandover", HomeBackend::handover);
        backend.register("/homepage/searchApp", r -> {
            String keyword = r.field("keyword");
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> app : allApps()) {
                if (keyword != null && !keyword.isEmpty() && ((String) app.get("appTitle")).contains(keyword)) {
                    found.add(app);
                }
            }
            return found;
        });
        backend.register("/topline/getNewsList", r -> news());
        backend.register("/topline/detail", r -> {
            for (Object[] n : NEWS) {
                if (n[0].equals(r.query.get("contentId"))) {
                    return new Html((String) n[4], "<p>" + n[5] + " " + n[6] + "</p><p>" + n[8] + "</p>");
                }
            }
            throw new Fail(404, "没有这条资讯");
        });
        backend.register("/h5/app", r -> {
            for (Map<String, Object> app : allApps()) {
                if (String.valueOf(app.get("appId")).equals(r.query.get("appId"))) {
                    return new Html((String) app.get("appTitle"), "<p>" + app.get("groupTitle") + "</p>");
                }
            }
            throw new Fail(404, "没有这个应用");
        });
        backend.register("/h5/card", r -> new Html("卡证中心", "<p>您的电子证照与卡包</p>"));
        backend.register("/h5/feedback", r -> {
            String form = "<form method=\"post\"><textarea name=\"content\"></textarea><button type=\"submit\">提交</button></form>";
            if (!"POST".equals(r.method)) {
                return new Html("帮助与反馈", form);
            }
            if (r.query.get("content") == null || r.query.get("content").trim().isEmpty()) {
                return new Html("帮助与反馈", "<p>请填写反馈内容</p>" + form);
            }
            FEEDBACK.add(r.query.get("content"));
            return new Html("帮助与反馈", "<p>感谢您的反馈</p>");
        });
        backend.register("/government/queryAddedPrimaryUnits", r -> map("units", units(added(r), null)));
        backend.register("/government/queryPrimaryUnits", r -> map("units", units(null, r.field("parentId"))));
        backend.register("/government/addPrimaryUnit", r -> {
            if (units(Collections.singleton(r.field("unitId")), null).isEmpty()) {
                throw new Fail(404, "没有这个单位");
            }
            added(r).add(r.field("unitId"));
            return map("units", units(added(r), null));
        });
    }

    /** The feed, its times counted back from now. */
    private static List<Map<String, Object>> news() {
        long now = System.currentTimeMillis();
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object[] n : NEWS) {
            List<Map<String, Object>> images = new ArrayList<>();
            for (int i = 0; i < (Integer) n[7]; i++) {
                // without a scheme, as a picture host may give them
                images.add(map("imageUrl", sUrl.replaceFirst("^http:", "") + "/topline/img/" + n[0] + "_" + i + ".jpg"));
            }
            items.add(map("trends", map("contentId", n[0], "showType", n[1], "tagType", n[2],
                    "createTime", now - (Integer) n[3] * 60000L, "title", n[4], "source", n[5], "type", n[6],
                    "detailUrl", sUrl + "/topline/detail?contentId=" + n[0], "images", images)));
        }
        return items;
    }

    /** The page of a district (type 1), a role (type 2) or the whole city: its groups come first. */
    private static Object handover(Request r) throws Fail {
        String[] region = find(REGIONS, r.field("district"));
        String[] role = find(ROLES, r.field("role"));
        List<Object> groups = new ArrayList<>();
        String[] own = region != null ? region : role;
        if (own != null) {
            String title = own[1] + (region != null ? "服务" : "专区");
            groups.add(group(own[0], title, own[1] + "办事指南", own[1] + "政策资讯"));
        }
        for (int g = 0; g < CITY_GROUPS.length; g++) {
            groups.add(group("c" + g, CITY_GROUPS[g]));
        }
        return map("region", region == null ? null : map("district", region[0], "title", region[1]),
                "role", role == null ? null : map("role", role[0], "title", role[1]), "appGroups", groups);
    }

    private static String[] find(String[][] table, String code) throws Fail {
        if (code == null) {
            return null;
        }
        for (String[] row : table) {
            if (row[0].equals(code)) {
                return row;
            }
        }
        throw new Fail(404, "没有这个区域或身份: " + code);
    }

    private static Map<String, Object> group(String id, String... titles) {
        List<Object> apps = new ArrayList<>();
        for (int i = 1; i < titles.length; i++) {
            long appId = (long) (id.hashCode() & 0xffff) * 100 + i;
            // the city's government services ask for real-name level L2 (1)
            apps.add(map("appId", appId, "appTitle", titles[i], "groupTitle", titles[0],
                    "appUrl", sUrl + "/h5/app?appId=" + appId, "isAuthentication", id.equals("c0") ? 1 : 0));
        }
        return map("title", titles[0], "appInfoList", apps);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> allApps() {
        List<Map<String, Object>> apps = new ArrayList<>();
        for (String[][] table : new String[][][]{REGIONS, ROLES}) {
            for (String[] row : table) {
                apps.addAll((List<Map<String, Object>>) group(row[0], row[1] + (table == REGIONS ? "服务" : "专区"),
                        row[1] + "办事指南", row[1] + "政策资讯").get("appInfoList"));
            }
        }
        for (int g = 0; g < CITY_GROUPS.length; g++) {
            apps.addAll((List<Map<String, Object>>) group("c" + g, CITY_GROUPS[g]).get("appInfoList"));
        }
        return apps;
    }

    private static Set<String> added(Request r) throws Fail {
        String userId = r.field("userId");
        if (userId == null || userId.isEmpty()) {
            throw new Fail(AuthBackend.NOT_SIGNED_IN, "请先登录");
        }
        return ADDED_UNITS.computeIfAbsent(userId, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    /** The units with the given ids (all when null) under the given parent (any when null; all are primary, "0"). */
    private static List<Object> units(Set<String> ids, String parentId) {
        List<Object> units = new ArrayList<>();
        for (String[] unit : UNITS) {
            if ((ids == null || ids.contains(unit[0])) && (parentId == null || parentId.equals("0"))) {
                units.add(map("unitId", unit[0], "unitName", unit[1], "phone", unit[2], "parentId", "0"));
            }
        }
        return units;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
