package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the back office publishes (app versions, news "information", banners, topics, ads, the
 * weather, the doctor side's base data: seed files data/NAME.json; related news by label), the
 * page of all topics, and the count of unread follow-up messages (table "followmsg").
 */
final class ContentApi {

    private ContentApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        // code 1 only when a newer version of the app is out; the app goes on for any other code
        s.on("P", "sys/checkversion", r -> {
            JsonObject newest = null;
            for (JsonObject v : store.select("appversion", v -> r.str("appId").equals(Store.text(v, "appId")))) {
                if (newest == null || compare(Store.text(v, "appVer"), Store.text(newest, "appVer")) > 0) newest = v;
            }
            if (newest == null || compare(Store.text(newest, "appVer"), r.str("appVer")) <= 0) {
                return StubServer.Reply.fail(3, "当前已是最新版本");
            }
            return Store.out(newest);
        });

        // the news feed, 0-based pages; pinned news first, then the newest
        s.on("P", "information/listbypage", r -> {
            List<JsonObject> news = published(store, "information", r.str("appId"));
            news.sort(Comparator.comparing((JsonObject n) -> !bool(n, "topFlag"))
                    .thenComparing(n -> Store.text(n, "createTime"), Comparator.reverseOrder()));
            return Json.obj("page", r.integer("page", 0),
                    "informationList", Store.out(Store.page(news, r.integer("page", 0), r.integer("size", 10))));
        });
        // news sharing a label with the given one (labels are comma lists), published by the date
        s.on("P", "information/getSimilar", r -> Json.obj("informationList", Store.out(similar(store, r))));
        // the same below an article, without the article being read
        s.on("P", "information/getSimilar2", r -> {
            List<JsonObject> news = similar(store, r);
            news.removeIf(n -> Store.text(n, "informationId").equals(r.str("informationId")));
            return Json.obj("informationList", Store.out(news));
        });
        s.on("P", "banner/list", r -> Json.obj("bannerList", Store.out(bySerNum(published(store, "banner", r.str("appId"))))));
        s.on("P", "special/list", r -> Json.obj("specialList", Store.out(bySerNum(published(store, "special", r.str("appId"))))));
        // the page of all topics (更多专题), each linking to its page (a relative url is from the
        // host root, as the app opens it; this page is under html/)
        s.on("GET", "html/speciallist.html", r -> {
            StringBuilder items = new StringBuilder();
            for (JsonObject t : bySerNum(store.select("special", t -> !t.has("validFlag") || bool(t, "validFlag")))) {
                String url = Store.text(t, "specialUrl");
                items.append("<li><a href=\"").append(url.startsWith("http") ? url : "../" + url).append("\">")
                        .append(Store.text(t, "specialName")).append("</a></li>");
            }
            return page("专题", items);
        });
        // ads for everybody (no acceptId) and those addressed to the caller
        s.on("P", "advertising/findList", r -> {
            String userId = r.userId();
            List<JsonObject> ads = store.select("ad", a -> {
                String to = Store.text(a, "acceptId");
                return to.isEmpty() || "0".equals(to) || userId.equals(to);
            });
            return Json.obj("advertisingList", Store.out(bySerNum(ads)));
        });
        // the weather the back office last published
        s.on("P", "weather/get", r -> {
            List<JsonObject> rows = store.table("weather");
            return rows.isEmpty() ? StubServer.Reply.fail("暂无天气") : Store.out(rows.get(rows.size() - 1));
        });
        // the doctor side's base data by type (1001: the recommended course)
        s.on("D", "base/list", r -> Json.obj("baseDataList",
                Store.out(store.select("basedata", b -> r.str("setType").equals(Store.text(b, "setType"))))));

        // the doctors' follow-up messages to the caller (FollowApi's chat) not read nor deleted yet
        s.on("D", "followMsg/unreadCount", r -> {
            String userId = r.userId();
            return Json.obj("unreadCount", store.select("followmsg", m -> userId.equals(Store.text(m, "acceptId"))
                    && !"1".equals(Store.text(m, "lookFlag")) && !"0".equals(Store.text(m, "patientValid"))).size());
        });
    }

    /** A plain page: the title and a list of the items. */
    static String page(String title, CharSequence items) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><ul>" + items + "</ul></body></html>";
    }

    /** The live rows of a content table for the app (rows without an appId are for every app). */
    private static List<JsonObject> published(Store store, String table, String appId) {
        return store.select(table, row -> (!row.has("validFlag") || bool(row, "validFlag"))
                && (Store.text(row, "appId").isEmpty() || Store.text(row, "appId").equals(appId)));
    }

    private static List<JsonObject> bySerNum(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingInt(row -> row.has("serNum") ? row.get("serNum").getAsInt() : 0));
        return sorted;
    }

    /** News sharing a label with the request's (labels are comma lists), published by its date, newest first. */
    private static List<JsonObject> similar(Store store, Req r) {
        Set<String> labels = labels(r.str("label"));
        String date = r.str("date");
        List<JsonObject> news = store.select("information", n -> {
            Set<String> common = labels(Store.text(n, "label"));
            common.retainAll(labels);
            return !common.isEmpty() && (date.isEmpty() || Store.text(n, "createTime").compareTo(date) <= 0);
        });
        news.sort(Comparator.comparing((JsonObject n) -> Store.text(n, "createTime")).reversed());
        return news;
    }

    private static Set<String> labels(String label) {
        Set<String> set = new HashSet<>(Arrays.asList(label.split("[,，]")));
        set.remove("");
        return set;
    }

    private static boolean bool(JsonObject row, String key) {
        String v = Store.text(row, key);
        return "true".equals(v) || "1".equals(v);
    }

    /** Compares dotted version names number by number. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
