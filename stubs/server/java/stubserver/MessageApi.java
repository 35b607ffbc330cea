package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * System messages to the patient (table "sysmsg"): made by the server when something happens for
 * the user (e.g. a doctor accepts a follow: {@link #send}), paged to the app, marked read, counted.
 */
public final class MessageApi {

    private MessageApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        // the user's messages, newest first, 0-based pages (docId is the patient's own id)
        s.on("D", "sysmsg/findByPage", r -> {
            List<JsonObject> mine = mine(store, r.userId());
            mine.sort(Comparator.comparing((JsonObject m) -> Store.text(m, "createTime"))
                    .thenComparingLong(m -> m.get("msgId").getAsLong()).reversed());
            List<JsonObject> page = Store.page(mine, r.integer("page", 0), r.integer("size", 10));
            return Json.obj("page", r.integer("page", 0), "sysMsgList", Store.out(page));
        });
        // type 10: every system message of acceptId sent up to readTime is read
        s.on("D", "common/asRead", r -> {
            String userId = r.userId();
            if (!"10".equals(r.str("type"))) return StubServer.Reply.fail("不支持的消息类型");
            if (!userId.equals(r.str("acceptId"))) return StubServer.Reply.fail("无权操作");
            String readTime = r.str("readTime");
            synchronized (store) {
                for (JsonObject row : mine(store, userId)) {
                    if (Store.text(row, "createTime").compareTo(readTime) <= 0) {
                        row.addProperty("lookFlag", true);
                        row.addProperty("readTime", readTime);
                    }
                }
            }
            return null;
        });
        // the unread count, on the doctor API (Home, Daily) and on the patient API (the daily sync)
        s.on("D", "sysmsg/getUnreadCount", r -> Json.obj("unreadCount", unread(store, r.userId())));
        s.on("P", "sysmsg/count", r -> Json.obj("sysMsgCount", unread(store, r.userId())));
    }

    /**
     * Sends a system message to the user: msgType 40 concerns my doctors (e.g. a follow accepted),
     * 60 my family. Returns the stored row.
     */
    public static JsonObject send(Store store, String acceptId, long sendId, int msgType,
                                  String title, String description, String content) {
        long now = System.currentTimeMillis();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(now));
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        JsonObject row = new JsonObject();
        row.addProperty("msgId", store.newId());
        row.addProperty("acceptId", Long.parseLong(acceptId));
        row.addProperty("sendId", sendId);
        row.addProperty("msgType", msgType);
        row.addProperty("title", title);
        row.addProperty("description", description);
        row.addProperty("msgContent", content);
        row.addProperty("lookFlag", false);
        row.addProperty("validFlag", true);
        row.addProperty("createDay", day.getTimeInMillis());
        row.addProperty("createTime", time);
        row.addProperty("updateTime", time);
        store.insert("sysmsg", row);
        return row;
    }

    private static List<JsonObject> mine(Store store, String userId) {
        return store.select("sysmsg", row -> userId.equals(Store.text(row, "acceptId"))
                && (!row.has("validFlag") || row.get("validFlag").getAsBoolean()));
    }

    private static int unread(Store store, String userId) {
        int n = 0;
        for (JsonObject row : mine(store, userId)) {
            String look = Store.text(row, "lookFlag");
            if (!"true".equals(look) && !"1".equals(look)) n++;
        }
        return n;
    }
}
