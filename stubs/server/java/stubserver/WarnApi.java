package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Warning thresholds (table "warningrule"): the user's own rules (warningType 10), which the app
 * saves per item group ("血氧", "肺功能"...), and the rules the user's doctors set for them
 * (warningType 20, each with its doctor {docId, docName, collectFlag}; the doctor side writes
 * them, a test through the store). count tells how many doctor rules the user has not looked at
 * yet; listing them (select type 20) marks them seen.
 */
final class WarnApi {

    private WarnApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        // the user's own thresholds: the rules posted replace the user's own rules of their groups
        s.on("P", "warningrule/update", r -> {
            String userId = r.userId();
            List<JsonObject> rules = new ArrayList<>();
            List<String> groups = new ArrayList<>();
            if (r.body.has("userWarningRules") && r.body.get("userWarningRules").isJsonArray()) {
                for (JsonElement e : r.body.getAsJsonArray("userWarningRules")) {
                    JsonObject rule = e.getAsJsonObject().deepCopy();
                    if (!groups.contains(text(rule, "itemGroup"))) groups.add(text(rule, "itemGroup"));
                    rules.add(rule);
                }
            }
            if (rules.isEmpty()) return StubServer.Reply.fail("请设置预警值");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            synchronized (store) {
                store.remove("warningrule", row -> userId.equals(text(row, "userId"))
                        && "10".equals(text(row, "warningType")) && groups.contains(text(row, "itemGroup")));
                for (JsonObject rule : rules) {
                    rule.addProperty("ruleId", store.newId());
                    rule.addProperty("userId", userId);
                    rule.addProperty("warningType", 10);
                    rule.addProperty("createUser", userId);
                    rule.addProperty("createTime", now);
                    rule.addProperty("updateTime", now);
                    rule.addProperty("validFlag", true);
                    store.insert("warningrule", rule);
                }
            }
            return null;
        });
        // type 10: the user's own rules; type 20: the doctors' rules, paged (0-based)
        s.on("P", "warningrule/select", r -> {
            String userId = r.userId();
            int type = r.integer("type", 10);
            String group = group(r);
            List<JsonObject> rows = rules(store, userId, type, group);
            if (type == 20) {
                int size = r.integer("size", 10);
                rows = Store.page(rows, r.integer("page", 0), size);
                synchronized (store) {
                    for (JsonObject row : rows) row.addProperty("_seen", true);
                }
            }
            return Json.obj("warningRules", Store.out(rows));
        });
        // the doctors' rules of the group the user has not listed yet
        s.on("P", "warningrule/count", r -> {
            int count = 0;
            for (JsonObject row : rules(store, r.userId(), 20, group(r))) {
                if (!row.has("_seen")) count++;
            }
            return Json.obj("count", count);
        });
    }

    private static String group(Req r) {
        JsonElement e = r.body.get("userWarningRule");
        return e != null && e.isJsonObject() ? text(e.getAsJsonObject(), "itemGroup") : "";
    }

    private static List<JsonObject> rules(Store store, String userId, int type, String group) {
        return store.select("warningrule", row -> userId.equals(text(row, "userId"))
                && String.valueOf(type).equals(text(row, "warningType"))
                && (group.isEmpty() || group.equals(text(row, "itemGroup")))
                && (!row.has("validFlag") || row.get("validFlag").getAsBoolean()));
    }
}
