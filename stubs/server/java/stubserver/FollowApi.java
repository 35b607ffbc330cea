package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for following a doctor: finding the doctors to follow (seed table "doctor"), the
 * follow requests (table "follow", written by follow/add in ConsultApi; applyStatus 10 waiting,
 * 20 accepted, 30 refused with the doctor's remark), the follow-up chat (table "followmsg") and
 * the follow-up questionnaires: the forms (seed table "followform", made by the doctors), the form
 * messages the doctor sends in the chat (msgType "4", followFormId) and the answers (table
 * "respondents"), which the questionnaire page data/sys/form.html loads and posts.
 * A chat message: id, docId, patientId, createBy (the sender), acceptId (the receiver), msgType
 * ("1" text, "2" picture "imgStr||imgUrl", "3" voice + extInt seconds, "4" questionnaire),
 * msgContent, lookFlag "0"/"1" (read by the receiver), patientValid / patientListValid "0" once
 * the patient deleted it from the chat / from the questionnaire list, answerFlag "1" once answered.
 * The doctor's side isn't here: a test writes the doctor's answer to a request and his messages
 * into the store as that side would (createBy = docId, acceptId = the patient).
 */
final class FollowApi {

    private FollowApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;

        // ---------------------------------------------------------------- doctors and requests
        // status "1": the doctors who accepted the caller; "0": the others who take followers
        s.on("D", "search", r -> {
            String userId = r.userId();
            boolean followed = "1".equals(r.str("status"));
            String like = r.str("searchValue");
            List<JsonObject> rows = store.select("doctor", d -> {
                boolean accepted = applyStatus(store, userId, Store.text(d, "docId")) == 20;
                if (followed != accepted || !followed && !"1".equals(Store.text(d, "followStatus"))) return false;
                return like.isEmpty() || Store.text(d, "docName").contains(like) || Store.text(d, "hosName").contains(like)
                        || Store.text(d, "docOffName").contains(like) || Store.text(d, "docAdept").contains(like);
            });
            JsonArray list = new JsonArray();
            for (JsonObject d : Store.page(rows, r.integer("page", 0), r.integer("size", 10))) {
                String docId = Store.text(d, "docId");
                JsonObject out = Store.out(d);
                out.addProperty("applyStatus", applyStatus(store, userId, docId));
                out.addProperty("followUnreadCount", unread(store, userId, docId));
                list.add(out);
            }
            return Json.obj("doctorList", list);
        });
        // the caller's requests, newest first (applyStatus given: only those)
        s.on("P", "follow/listbypage", r -> {
            String userId = r.userId();
            String status = r.str("applyStatus");
            List<JsonObject> rows = store.select("follow", f -> userId.equals(Store.text(f, "userId"))
                    && (status.isEmpty() || status.equals(Store.text(f, "applyStatus"))));
            Collections.reverse(rows);
            JsonArray list = new JsonArray();
            for (JsonObject f : Store.page(rows, r.integer("page", 0), r.integer("size", 10))) {
                JsonObject d = store.first("doctor", "docId", Store.text(f, "docId"));
                JsonObject out = new JsonObject();
                out.add("followId", f.get("followId"));
                out.addProperty("docId", Long.parseLong(Store.text(f, "docId")));
                out.addProperty("docName", d == null ? "" : Store.text(d, "docName"));
                out.addProperty("imgStr", d == null ? "" : Store.text(d, "docImgStr"));
                out.addProperty("imgUrl", d == null ? "" : Store.text(d, "docImgUrl"));
                out.addProperty("docOffName", d == null ? "" : Store.text(d, "docOffName"));
                out.addProperty("proTitle", d == null ? "" : Store.text(d, "proTitle"));
                out.addProperty("hosName", d == null ? "" : Store.text(d, "hosName"));
                out.add("applyStatus", f.get("applyStatus"));
                out.addProperty("remark", Store.text(f, "remark"));
                out.addProperty("createTime", Store.text(f, "createTime"));
                list.add(out);
            }
            return Json.obj("followList", list);
        });
        s.on("P", "follow/delete", r -> {
            String userId = r.userId();
            JsonObject f = store.first("follow", "followId", r.str("followId"));
            if (f == null || !userId.equals(Store.text(f, "userId"))) return StubServer.Reply.fail("跟随不存在");
            store.remove("follow", x -> x == f);
            return null;
        });

        // ---------------------------------------------------------------- chat
        // the conversation with the doctor chatId, newest first; the page read marks his messages read
        s.on("D", "followMsg/list", r -> {
            String userId = r.userId();
            String docId = r.str("chatId");
            List<JsonObject> rows = store.select("followmsg", m -> docId.equals(Store.text(m, "docId"))
                    && mine(m, userId) && !"0".equals(Store.text(m, "patientValid")));
            Collections.reverse(rows);
            List<JsonObject> page = Store.page(rows, r.integer("page", 0), r.integer("size", 10));
            JsonArray out = Store.out(page);
            for (JsonObject m : page) {
                if (userId.equals(Store.text(m, "acceptId"))) m.addProperty("lookFlag", "1");
            }
            return Json.obj("followMsgList", out);
        });
        // only to a doctor who accepted the caller
        s.on("D", "followMsg/add", r -> {
            String userId = r.userId();
            String docId = r.str("docId");
            if (applyStatus(store, userId, docId) != 20) return StubServer.Reply.fail("您还未跟随该医生");
            long id = store.newId();
            String time = now();
            JsonObject m = new JsonObject();
            m.addProperty("id", id);
            m.addProperty("docId", docId);
            m.addProperty("patientId", userId);
            m.addProperty("createBy", userId);
            m.addProperty("updateBy", userId);
            m.addProperty("acceptId", docId);
            m.addProperty("msgType", r.str("msgType"));
            m.addProperty("msgContent", r.str("msgContent"));
            if (r.body.has("extInt")) m.addProperty("extInt", r.str("extInt"));
            m.addProperty("lookFlag", "0");
            m.addProperty("createTime", time);
            m.addProperty("updateTime", time);
            m.addProperty("validFlag", true);
            m.addProperty("doctorValid", "1");
            m.addProperty("patientValid", "1");
            m.addProperty("patientListValid", "1");
            store.insert("followmsg", m);
            return Json.obj("id", id);
        });
        // type "1": out of the patient's chat; "2": out of his questionnaire list (the doctor keeps it)
        s.on("D", "followMsg/delete", r -> {
            String userId = r.userId();
            JsonObject m = store.first("followmsg", "id", r.str("id"));
            if (m == null || !mine(m, userId)) return StubServer.Reply.fail("消息不存在");
            m.addProperty("2".equals(r.str("type")) ? "patientListValid" : "patientValid", "0");
            return null;
        });

        // ---------------------------------------------------------------- questionnaires
        // the questionnaires the doctors sent the caller, newest first (status "0": not answered yet)
        s.on("D", "followMsg/followFormList", r -> {
            String userId = r.userId();
            boolean open = "0".equals(r.str("status"));
            List<JsonObject> rows = store.select("followmsg", m -> "4".equals(Store.text(m, "msgType"))
                    && userId.equals(Store.text(m, "acceptId")) && !"0".equals(Store.text(m, "patientListValid"))
                    && (!open || !"1".equals(Store.text(m, "answerFlag"))));
            Collections.reverse(rows);
            JsonArray list = new JsonArray();
            for (JsonObject m : Store.page(rows, r.integer("page", 0), r.integer("size", 10))) {
                JsonObject out = Store.out(m);
                out.add("followForm", form(store, Store.text(m, "followFormId")));
                list.add(out);
            }
            return Json.obj("followFormList", list);
        });
        // the caller's answers, newest first
        s.on("D", "respondents/list", r -> {
            String userId = r.userId();
            List<JsonObject> rows = store.select("respondents", a -> userId.equals(Store.text(a, "answerId")));
            Collections.reverse(rows);
            JsonArray list = new JsonArray();
            for (JsonObject a : Store.page(rows, r.integer("page", 0), r.integer("size", 10))) {
                JsonObject out = Store.out(a);
                out.add("followForm", form(store, Store.text(a, "followFormId")));
                JsonObject d = store.first("doctor", "docId", Store.text(a, "docId"));
                out.add("doctor", d == null ? null : Store.out(d));
                list.add(out);
            }
            return Json.obj("respondentsList", list);
        });
        // what the questionnaire page shows: the form with its questions, and the answer once given.
        // The page is opened by its link (the message id), without the app's session.
        s.on("D", "respondents/form", r -> {
            JsonObject m = formMsg(store, r.str("msgId"));
            if (m == null) return StubServer.Reply.fail("问卷不存在");
            JsonObject answer = store.first("respondents", "followMsgId", Store.text(m, "id"));
            return Json.obj("followMsg", Store.out(m), "followForm", form(store, Store.text(m, "followFormId")),
                    "respondents", answer == null ? null : Store.out(answer));
        });
        // the page posts the answers once: {msgId, answers:[{questionId, title, answer}]}
        s.on("D", "respondents/add", r -> {
            JsonObject m = formMsg(store, r.str("msgId"));
            if (m == null) return StubServer.Reply.fail("问卷不存在");
            if ("1".equals(Store.text(m, "answerFlag"))) return StubServer.Reply.fail("该问卷已提交");
            JsonElement answers = r.body.get("answers");
            if (answers == null || !answers.isJsonArray() || answers.getAsJsonArray().size() == 0) {
                return StubServer.Reply.fail("请填写问卷");
            }
            JsonObject user = store.first("user", "userId", Store.text(m, "acceptId"));
            long id = store.newId();
            String time = now();
            JsonObject a = new JsonObject();
            a.addProperty("id", id);
            a.addProperty("followMsgId", Store.text(m, "id"));
            a.addProperty("followFormId", Store.text(m, "followFormId"));
            a.addProperty("followPlanId", Store.text(m, "followPlanId"));
            a.addProperty("docId", Store.text(m, "docId"));
            a.addProperty("answerId", Store.text(m, "acceptId"));
            a.addProperty("answerName", user == null ? "" : Store.text(user, "realname"));
            a.addProperty("createTime", time);
            a.addProperty("updateTime", time);
            a.add("answers", answers);
            store.insert("respondents", a);
            m.addProperty("answerFlag", "1");
            return Json.obj("id", id);
        });
    }

    /** The caller's request to the doctor: 0 none, 10 waiting, 20 accepted, 30 refused (the latest one). */
    static int applyStatus(Store store, String userId, String docId) {
        int apply = 0;
        for (JsonObject f : store.select("follow", f -> userId.equals(Store.text(f, "userId"))
                && docId.equals(Store.text(f, "docId")))) {
            apply = f.get("applyStatus").getAsInt();
        }
        return apply;
    }

    /** The doctor's messages to the user not read yet. */
    private static int unread(Store store, String userId, String docId) {
        return store.select("followmsg", m -> docId.equals(Store.text(m, "docId")) && userId.equals(Store.text(m, "acceptId"))
                && !"1".equals(Store.text(m, "lookFlag")) && !"0".equals(Store.text(m, "patientValid"))).size();
    }

    /** A message of the user's conversation (sent by him, to him, or about him). */
    private static boolean mine(JsonObject m, String userId) {
        return userId.equals(Store.text(m, "patientId")) || userId.equals(Store.text(m, "acceptId"))
                || userId.equals(Store.text(m, "createBy"));
    }

    private static JsonObject formMsg(Store store, String msgId) {
        JsonObject m = msgId.isEmpty() ? null : store.first("followmsg", "id", msgId);
        return m != null && "4".equals(Store.text(m, "msgType")) ? m : null;
    }

    private static JsonObject form(Store store, String formId) {
        JsonObject f = store.first("followform", "id", formId);
        return f == null ? null : Store.out(f);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
