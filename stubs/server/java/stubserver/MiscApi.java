package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The Me tab's screens: family members and feedback (意见反馈).
 */
final class MiscApi {

    private MiscApi() {
    }

    static void register(StubServer s) {
        family(s);
        suggestions(s);
    }

    /**
     * The user's family members: list, switch the notices to one on or off, add one with the SMS
     * code sent to the member's phone (user/sendcode, status 4).
     */
    private static void family(StubServer s) {
        Store store = s.store;
        s.on("P", "family/list", r -> {
            String userId = r.userId();
            return Json.obj("familyList", Store.out(store.select("family", f -> userId.equals(Store.text(f, "userId")))));
        });
        // notifyStatus 10: the member is told of the user's alerts, 0: not
        s.on("P", "family/update", r -> {
            String userId = r.userId();
            List<JsonObject> rows = store.select("family", f -> userId.equals(Store.text(f, "userId"))
                    && r.str("familyId").equals(Store.text(f, "familyId")));
            if (rows.isEmpty()) return StubServer.Reply.fail("亲属不存在");
            rows.get(0).addProperty("notifyStatus", r.integer("notifyStatus", 0));
            return null;
        });
        s.on("P", "family/add", r -> {
            String userId = r.userId();
            JsonObject posted = r.body.getAsJsonObject("family");
            if (posted == null) return StubServer.Reply.fail("请填写亲属信息");
            String phone = Store.text(posted, "telephone");
            if (!store.useCode(phone, r.str("code"))) return StubServer.Reply.fail("验证码错误");
            JsonObject row = new JsonObject();
            row.addProperty("familyId", store.newId());
            row.addProperty("userId", userId);
            row.addProperty("realname", Store.text(posted, "realname"));
            row.addProperty("relation", Store.text(posted, "relation"));
            row.addProperty("telephone", phone);
            // the member confirmed with the code, so the notices start on
            row.addProperty("notifyStatus", 10);
            row.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            store.insert("family", row);
            return null;
        });
    }

    /** Feedback: the user's suggestions with their photos, and the list of them, newest first. */
    private static void suggestions(StubServer s) {
        Store store = s.store;
        s.on("P", "sug/addsug", r -> {
            store.upsert("suggestion", "sugId", r.userId(), r.body);
            return null;
        });
        s.on("P", "sug/suglist", r -> {
            String userId = r.userId();
            String sysId = r.str("sysId");
            List<JsonObject> rows = store.select("suggestion", f -> userId.equals(Store.text(f, "userId"))
                    && (sysId.isEmpty() || sysId.equals(Store.text(f, "sysId"))));
            // orderByStr "update_time desc": the times are "yyyy-MM-dd HH:mm:ss", so text order is time order
            rows.sort((a, b) -> Store.text(b, "updateTime").compareTo(Store.text(a, "updateTime")));
            return Json.obj("sugList", Store.out(Store.page(rows, r.integer("page", 0), r.integer("size", 10))));
        });
    }
}
