package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * The user's health records, synced with the app: add/update are upserts by the id the app
 * makes, delete keeps a tombstone (validFlag false), download returns the rows changed since the
 * app's lastSync with a new lastSync, findList pages through the live rows; and the page of the
 * user's health reports, from these records.
 */
final class SyncApi {

    private SyncApi() {
    }

    static void register(StubServer s) {
        // path prefix, table, id field, list key in the replies
        records(s, "ox", "ox", "oxId", "oxList", "addox", "delox", "downloadox");
        records(s, "fev1", "fev1", "fev1Id", "fev1List", "addfev1", "delfev1", "downloadfev1");
        records(s, "cat", "cat", "catId", "catList", "addcat", "delcat", "downloadcat");
        records(s, "copd", "copd", "copdId", "copdList", "addcopd", null, "downloadcopd");
        records(s, "cat", "copd", "copdId", "copdList", null, "delcopd", null);
        records(s, "mmrc", "mmrc", "mmrcId", "mmrcList", "addmmrc", "delmmrc", "downloadmmrc");
        records(s, "symp", "symp", "symId", "sympList", "addsymp", null, "downloadsymp");
        records(s, "medplan", "medplan", "planId", "planList", "addplan", "delplan", "downloadplan");
        records(s, "medplan", "medplan", "planId", "planList", "updateplan", null, null);
        records(s, "medrecord", "medrecord", "recId", "recordList", "addrecord", "delrecord", "downloadrecord");
        records(s, "userdev", "userdev", "devId", "userDevList", "adduserdev", "deluserdev", "downloaduserdev");
        records(s, "medical", "medical", "medicalId", "medicalList", "addmedical", null, "downloadmedical");
        records(s, "checklist", "checklist", "checklistId", "checklistList", "addchecklist", "delchecklist", "downloadchecklist");
        findList(s, "ox/findList", "ox", "oxList");
        findList(s, "checklist/findList", "checklist", "checklistList");

        Store store = s.store;
        // the health reports (Daily tab): one a month, of the readings the user (detailId) has
        // taken since he registered (registerDate), newest first
        s.on("GET", "html/reportlist.html", r -> {
            String[][] kinds = {{"ox", "血氧"}, {"fev1", "肺功能"}, {"cat", "CAT"}, {"mmrc", "mMRC"}, {"symp", "症状"}};
            Map<String, Map<String, Integer>> months = new TreeMap<>(Comparator.reverseOrder());
            for (String[] kind : kinds) {
                for (JsonObject row : store.live(kind[0], r.str("detailId"))) {
                    String time = Store.text(row, "createTime");
                    if (time.length() < 7 || time.compareTo(r.str("registerDate")) < 0) continue;
                    months.computeIfAbsent(time.substring(0, 7), m -> new LinkedHashMap<>()).merge(kind[1], 1, Integer::sum);
                }
            }
            StringBuilder items = new StringBuilder();
            months.forEach((month, counts) -> {
                StringJoiner taken = new StringJoiner("，");
                counts.forEach((kind, n) -> taken.add(kind + " " + n + " 次"));
                items.append("<li>").append(month.replace("-", "年")).append("月：").append(taken).append("</li>");
            });
            return ContentApi.page("健康报告", items);
        });
        // a batch of dose records from the daily card
        s.on("P", "medrecord/uploadrecord", r -> {
            String userId = r.userId();
            for (JsonElement e : r.body.getAsJsonArray("records")) {
                store.upsert("medrecord", "recId", userId, e.getAsJsonObject());
            }
            return null;
        });
        // temperature (10), 6-minute walk (20) and BMI (30) readings share one table
        s.on("P", "monitorData/add", r -> Store.out(store.upsert("monitor", "dataId", r.userId(), r.body)));
        s.on("D", "monitorData/add", r -> Store.out(store.upsert("monitor", "dataId", r.userId(), r.body)));
        s.on("P", "monitorData/delete", r -> deleted(store.tombstone("monitor", "dataId", r.userId(), r.str("dataId"), r.str("updateTime"))));
        s.on("P", "monitorData/download", r -> {
            String type = r.str("monitorType");
            return download(store, "monitor", r.userId(), r.number("lastSync", 0), "monitorDataList",
                    row -> type.equals(Store.text(row, "monitorType")));
        });
        // my regular (urgentType false) and rescue (true) medicines: one row per medicine and kind
        s.on("P", "usermed/addusermed", r -> {
            r.body.addProperty("_key", r.str("medId") + "/" + r.str("urgentType"));
            return Store.out(store.upsert("usermed", "_key", r.userId(), r.body));
        });
        s.on("P", "usermed/delusermed", r -> deleted(store.tombstone("usermed", "_key", r.userId(),
                r.str("medId") + "/" + r.str("urgentType"), r.str("updateTime"))));
        s.on("P", "usermed/downloadusermed", r -> {
            String urgent = r.str("urgentType");
            return download(store, "usermed", r.userId(), r.number("lastSync", 0), "userMedList",
                    row -> urgent.isEmpty() || urgent.equals(Store.text(row, "urgentType")));
        });
        // the medicine catalogue and the symptom dictionary are the back office's (seed data); the
        // catalogue's rows count as changed when the server started
        for (JsonObject row : store.table("medicine")) {
            if (!row.has("_stamp")) row.addProperty("_stamp", store.stamp());
        }
        s.on("P", "medicine/downloadmed", r -> {
            r.user();
            long now = store.stamp();
            long lastSync = r.number("lastSync", 0);
            List<JsonObject> rows = store.select("medicine", row -> row.get("_stamp").getAsLong() > lastSync);
            return Json.obj("medList", Store.out(rows), "lastSync", String.valueOf(now));
        });
        s.on("P", "medicine/findList", r -> {
            List<JsonObject> all = store.select("medicine", row -> !row.has("validFlag") || row.get("validFlag").getAsBoolean());
            return page(r, all, "medList");
        });
        s.on("P", "base/list", r -> {
            String setType = r.str("setType");
            return Store.out(store.select("symptomdict", row -> setType.isEmpty() || setType.equals(Store.text(row, "setType"))));
        });
        // how many times each self-test has been taken, by all users (the hub shows "已有 N 人次完成...")
        s.on("P", "common/getTestCount", r -> {
            r.user();
            return Json.obj("oxCount", taken(store, "ox", null),
                    "fev1Count", taken(store, "fev1", null),
                    "catCount", taken(store, "cat", null),
                    "copdCount", taken(store, "copd", null),
                    "mmrcCount", taken(store, "mmrc", null),
                    "bmiCount", taken(store, "monitor", "30"),
                    "6mwtCount", taken(store, "monitor", "20"));
        });
    }

    /** Live rows of the table, of every user (monitor rows: of the given monitorType). */
    private static int taken(Store store, String table, String monitorType) {
        return store.select(table, row -> (!row.has("validFlag") || row.get("validFlag").getAsBoolean())
                && (monitorType == null || monitorType.equals(Store.text(row, "monitorType")))).size();
    }

    private static void records(StubServer s, String prefix, String table, String idKey, String listKey,
                                String add, String del, String download) {
        Store store = s.store;
        if (add != null) {
            s.on("P", prefix + "/" + add, r -> Store.out(store.upsert(table, idKey, r.userId(), r.body)));
        }
        if (del != null) {
            s.on("P", prefix + "/" + del, r -> deleted(store.tombstone(table, idKey, r.userId(), r.str(idKey), r.str("updateTime"))));
        }
        if (download != null) {
            s.on("P", prefix + "/" + download, r -> download(store, table, r.userId(), r.number("lastSync", 0), listKey, row -> true));
        }
    }

    /** Pages through the user's live rows (0-based pages); an empty page ends the client's loop. */
    private static void findList(StubServer s, String path, String table, String listKey) {
        s.on("P", path, r -> page(r, s.store.live(table, r.userId()), listKey));
    }

    /** One page (0-based "page", "size" rows) of the rows, with the page count. */
    private static Object page(Req r, List<JsonObject> rows, String listKey) {
        int page = r.integer("page", 0);
        int size = r.integer("size", 10);
        return Json.obj("page", page, "totalPage", (rows.size() + size - 1) / size,
                listKey, Store.out(Store.page(rows, page, size)));
    }

    private static Object download(Store store, String table, String userId, long lastSync, String listKey,
                                   Predicate<JsonObject> where) {
        long now = store.stamp();
        List<JsonObject> rows = store.changedSince(table, userId, lastSync);
        rows.removeIf(where.negate());
        return Json.obj(listKey, Store.out(rows), "lastSync", String.valueOf(now));
    }

    private static Object deleted(boolean found) {
        return found ? null : StubServer.Reply.fail("记录不存在");
    }
}
