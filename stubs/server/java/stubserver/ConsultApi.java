package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the consultation part of the app's servers: the doctors (seed table "doctor",
 * entered by the back office), favourites, follow requests, consultations with their request
 * forms, orders, payments, refunds, bills, the consultation chat and the ratings.
 * Tables: doctor (seed), collect, follow, consult, form, order, bill, consultmsg, comment, refund.
 * Consult states (conStatus): 0 new, 10 in progress (form sent), 20 closed and not rated, 30 rated;
 * order states (orderStatus): 0 unpaid, 10 paid, 20 refund requested, 30 refunded.
 * The doctor's side isn't here: a test writes the doctor's replies into the consultmsg table
 * (sendUser = docId, acceptUser = the patient, lookFlag false) as that side would.
 */
public final class ConsultApi {

    /** Messages a patient may send in one consultation; the last one closes it. */
    static final int MSG_QUOTA = 19;

    private ConsultApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;

        // ---------------------------------------------------------------- doctors
        s.on("P", "doctor/list", r -> {
            String userId = r.userId();
            String like = r.str("likeVal");
            List<String> titles = strings(r.body.get("proTitles"));
            List<String> levels = strings(r.body.get("hosLevels"));
            List<JsonObject> rows = store.select("doctor", d ->
                    (like.isEmpty() || Store.text(d, "docName").contains(like)
                            || Store.text(d, "hosName").contains(like) || Store.text(d, "docAdept").contains(like))
                            && (titles.isEmpty() || titles.contains(Store.text(d, "proTitle")))
                            && (levels.isEmpty() || levels.contains(Store.text(d, "hosLevel"))));
            int order = r.integer("orderByVal", 0);
            if (order == 2) {
                // 好评优先
                rows.sort((a, b) -> Double.compare(b.get("feedbace").getAsDouble(), a.get("feedbace").getAsDouble()));
            } else if (order == 3) {
                // 回复率
                rows.sort((a, b) -> Double.compare(b.get("recovery").getAsDouble(), a.get("recovery").getAsDouble()));
            }
            JsonArray list = new JsonArray();
            for (JsonObject d : Store.page(rows, r.integer("page", 0), r.integer("size", 10))) {
                list.add(doctorFor(store, d, userId));
            }
            return Json.obj("doctorList", list);
        });
        s.on("P", "doctor/doctorinfo", r -> {
            String userId = r.userId();
            JsonObject d = store.first("doctor", "docId", r.str("docId"));
            if (d == null) return StubServer.Reply.fail("医生不存在");
            JsonObject out = doctorFor(store, d, userId);
            String docId = Store.text(d, "docId");
            out.addProperty("consultedNum", store.select("consult", c -> docId.equals(Store.text(c, "docId"))).size());
            out.addProperty("collectedNum", store.select("collect", c -> docId.equals(Store.text(c, "collectId"))
                    && "02".equals(Store.text(c, "collectType"))).size());
            return out;
        });
        // the doctor's consultations today, against his daily limit consultSet.conCount
        s.on("P", "consult/sumcount", r -> {
            r.user();
            String docId = r.str("docId");
            String today = day(System.currentTimeMillis());
            return store.select("consult", c -> docId.equals(Store.text(c, "docId"))
                    && Store.text(c, "createTime").startsWith(today)).size();
        });
        s.on("P", "collect/addcollect", r -> {
            String userId = r.userId();
            JsonObject row = r.body.deepCopy();
            row.remove("token");
            row.addProperty("userId", userId);
            store.remove("collect", c -> sameCollect(c, userId, r));
            store.insert("collect", row);
            return null;
        });
        s.on("P", "collect/delcollect", r -> {
            String userId = r.userId();
            return store.remove("collect", c -> sameCollect(c, userId, r)) ? null : StubServer.Reply.fail("未收藏");
        });
        // a follow request waits for the doctor (applyStatus 10)
        s.on("P", "follow/add", r -> {
            String userId = r.userId();
            String docId = r.str("docId");
            if (store.first("doctor", "docId", docId) == null) return StubServer.Reply.fail("医生不存在");
            if (!store.select("follow", f -> userId.equals(Store.text(f, "userId"))
                    && docId.equals(Store.text(f, "docId")) && !"30".equals(Store.text(f, "applyStatus"))).isEmpty()) {
                return StubServer.Reply.fail("已申请跟随该医生");
            }
            JsonObject row = r.body.deepCopy();
            row.remove("token");
            row.addProperty("followId", store.newId());
            row.addProperty("userId", userId);
            row.addProperty("applyStatus", 10);
            row.addProperty("createTime", now());
            store.insert("follow", row);
            return null;
        });

        // ---------------------------------------------------------------- starting a consultation
        s.on("P", "consult/start2", r -> {
            JsonObject user = r.user();
            String userId = Store.text(user, "userId");
            JsonObject record = obj(r.body, "consultRecord");
            JsonObject doctor = store.first("doctor", "docId", Store.text(record, "docId"));
            if (doctor == null) return StubServer.Reply.fail("医生不存在");
            if (doctor.get("consultStatus").getAsInt() != 1) return StubServer.Reply.fail("医生暂未开放问诊");
            // the price is the doctor's, whatever the app shows
            double cost = doctor.getAsJsonObject("consultSet").get("conCost").getAsDouble();
            long docId = doctor.get("docId").getAsLong();
            long formId = store.newId();
            long conId = store.newId();
            long orderId = store.newId();
            String time = now();

            JsonObject form = obj(r.body, "consultForm").deepCopy();
            form.addProperty("formId", formId);
            form.addProperty("conId", conId);
            form.addProperty("docId", docId);
            form.addProperty("userId", userId);
            form.addProperty("createTime", time);
            // the check sheets and their photos get their ids here
            JsonArray checklists = form.has("formChecklists") ? form.getAsJsonArray("formChecklists") : new JsonArray();
            for (JsonElement e : checklists) {
                JsonObject checklist = e.getAsJsonObject();
                checklist.addProperty("checklistId", store.newId());
                checklist.addProperty("formId", formId);
                if (checklist.has("imgRelates")) {
                    for (JsonElement img : checklist.getAsJsonArray("imgRelates")) {
                        img.getAsJsonObject().addProperty("createTime", time);
                        img.getAsJsonObject().addProperty("updateTime", time);
                        img.getAsJsonObject().addProperty("userId", userId);
                        img.getAsJsonObject().addProperty("validFlag", true);
                    }
                }
            }
            form.add("formChecklists", checklists);
            store.insert("form", form);

            boolean free = cost <= 0;
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderId);
            order.addProperty("orderType", obj(r.body, "order").has("orderType") ? obj(r.body, "order").get("orderType").getAsInt() : 10);
            order.addProperty("userId", userId);
            order.addProperty("buyer", Long.parseLong(userId));
            order.addProperty("buyCost", cost);
            order.addProperty("orderStatus", free ? 10 : 0);
            order.addProperty("conId", conId);
            order.addProperty("goodsName", Store.text(obj(r.body, "userGoods"), "goodsName"));
            order.addProperty("createTime", time);
            order.addProperty("updateTime", time);
            if (free) order.addProperty("payTime", time);
            order.addProperty("validFlag", true);
            store.insert("order", order);

            JsonObject consult = new JsonObject();
            consult.addProperty("conId", conId);
            consult.addProperty("conStatus", 0);
            consult.addProperty("refundStatus", 0);
            consult.addProperty("docId", docId);
            consult.addProperty("conUser", Long.parseLong(userId));
            consult.addProperty("formId", formId);
            consult.addProperty("orderId", orderId);
            consult.addProperty("userGoodsId", orderId);
            consult.addProperty("realname", Store.text(doctor, "docName"));
            consult.addProperty("imgStr", Store.text(doctor, "docImgStr"));
            consult.addProperty("imgUrl", Store.text(doctor, "docImgUrl"));
            consult.addProperty("proTitle", Store.text(doctor, "proTitle"));
            consult.addProperty("sickMsg", Store.text(form, "sickMsg"));
            consult.addProperty("createTime", time);
            consult.addProperty("startTime", System.currentTimeMillis());
            store.insert("consult", consult);
            return Json.obj("formId", formId, "conId", conId, "docId", docId, "orderId", orderId,
                    "freeFlag", free ? 20 : 10);
        });
        // the complaints of the user's earlier requests
        s.on("P", "form/sickmsglist", r -> {
            String userId = r.userId();
            JsonArray list = new JsonArray();
            List<JsonObject> forms = store.select("form", f -> userId.equals(Store.text(f, "userId")));
            Collections.reverse(forms);
            for (JsonObject f : forms) {
                if (!Store.text(f, "sickMsg").isEmpty()) list.add(Json.obj("sickMsg", Store.text(f, "sickMsg")));
            }
            return Json.obj("sickMsgList", list);
        });
        s.on("P", "form/select2", r -> {
            String userId = r.userId();
            JsonObject form = store.first("form", "formId", r.str("formId"));
            if (form == null || !userId.equals(Store.text(form, "userId"))) return StubServer.Reply.fail("问诊单不存在");
            return Store.out(form);
        });

        // ---------------------------------------------------------------- orders and payment
        s.on("P", "order/list", r -> {
            String userId = r.userId();
            String status = r.str("orderStatus");
            List<JsonObject> rows = store.select("order", o -> userId.equals(Store.text(o, "userId"))
                    && (status.isEmpty() || status.equals(Store.text(o, "orderStatus"))));
            Collections.reverse(rows);
            int size = r.integer("size", 10);
            return Json.obj("orderList", Store.out(Store.page(rows, r.integer("page", 0), size)),
                    "page", r.integer("page", 0), "totalPage", (rows.size() + size - 1) / size);
        });
        // only an unpaid order may be deleted; its consultation goes with it
        s.on("P", "order/delete", r -> {
            JsonObject order = ownOrder(store, r);
            if (order == null) return StubServer.Reply.fail("订单不存在");
            if (order.get("orderStatus").getAsInt() != 0) return StubServer.Reply.fail("订单状态不允许删除");
            String orderId = Store.text(order, "orderId");
            store.remove("order", o -> o == order);
            store.remove("consult", c -> orderId.equals(Store.text(c, "orderId")));
            return null;
        });
        s.on("P", "order/select2", r -> {
            JsonObject order = ownOrder(store, r);
            if (order == null) return StubServer.Reply.fail("订单不存在");
            JsonObject consult = store.first("consult", "orderId", Store.text(order, "orderId"));
            JsonObject form = consult == null ? null : store.first("form", "formId", Store.text(consult, "formId"));
            return Json.obj("order", Store.out(order), "consultForm", form == null ? null : Store.out(form));
        });
        // 1: the order is paid and may be refunded
        s.on("P", "order/checkrefund", r -> {
            JsonObject order = ownOrder(store, r);
            if (order == null) return StubServer.Reply.fail("订单不存在");
            return order.get("orderStatus").getAsInt() == 10 ? 1 : 0;
        });
        s.on("P", "order/refund", r -> {
            JsonObject order = ownOrder(store, r);
            if (order == null) return StubServer.Reply.fail("订单不存在");
            if (order.get("orderStatus").getAsInt() != 10) return StubServer.Reply.fail("订单状态不允许退款");
            if (r.str("applyData").isEmpty()) return StubServer.Reply.fail("请选择退款原因");
            JsonObject refund = r.body.deepCopy();
            refund.remove("token");
            refund.addProperty("refundId", store.newId());
            refund.addProperty("userId", r.userId());
            refund.addProperty("createTime", now());
            store.insert("refund", refund);
            order.addProperty("orderStatus", 20);
            order.addProperty("updateTime", now());
            return null;
        });
        // the order string the Alipay SDK takes
        s.on("P", "alipay/alipayorderstr", r -> {
            JsonObject posted = obj(r.body, "order");
            JsonObject order = ownOrder(store, r, Store.text(posted, "orderId"));
            if (order == null) return StubServer.Reply.fail("订单不存在");
            if (order.get("orderStatus").getAsInt() != 0) return StubServer.Reply.fail("订单已支付");
            String orderStr = "out_trade_no=" + Store.text(order, "orderId")
                    + "&total_amount=" + Store.text(order, "buyCost")
                    + "&subject=" + Store.text(obj(r.body, "userGoods"), "goodsName");
            // the payment Alipay would now take from the user (see alipayNotified)
            order.addProperty("_orderStr", orderStr);
            return orderStr;
        });
        // paid only once Alipay has notified the payment (alipayNotified); nothing here pays
        s.on("P", "alipay/checkalipay", r -> {
            JsonObject order = ownOrder(store, r);
            if (order == null) return StubServer.Reply.fail("订单不存在");
            if (order.get("orderStatus").getAsInt() == 0) return StubServer.Reply.fail("订单未支付");
            return null;
        });
        s.on("P", "bill/list", r -> {
            String userId = r.userId();
            List<JsonObject> rows = store.select("bill", b -> userId.equals(Store.text(b, "userId")));
            Collections.reverse(rows);
            int size = r.integer("size", 10);
            return Json.obj("billList", Store.out(Store.page(rows, r.integer("page", 0), size)),
                    "page", r.integer("page", 0), "totalPage", (rows.size() + size - 1) / size);
        });

        // ---------------------------------------------------------------- consultations
        // 66: open (paid, not closed); 88: history (closed, not hidden)
        s.on("P", "consultrecord/list", r -> {
            String userId = r.userId();
            boolean history = r.integer("conStatus", 66) == 88;
            List<JsonObject> rows = store.select("consult", c -> userId.equals(Store.text(c, "conUser"))
                    && paid(store, c) && (history ? c.get("conStatus").getAsInt() >= 20 && !c.has("_hidden")
                    : c.get("conStatus").getAsInt() < 20));
            Collections.reverse(rows);
            JsonArray list = new JsonArray();
            for (JsonObject c : Store.page(rows, r.integer("page", 0), r.integer("size", 10))) {
                JsonObject out = Store.out(c);
                out.addProperty("count", sent(store, c));
                list.add(out);
            }
            return Json.obj("consultRecordList", list);
        });
        s.on("P", "consultrecord/delete", r -> {
            JsonObject consult = ownConsult(store, r);
            if (consult == null) return StubServer.Reply.fail("咨询不存在");
            if (consult.get("conStatus").getAsInt() < 20) return StubServer.Reply.fail("咨询未结束");
            consult.addProperty("_hidden", true);
            return null;
        });
        s.on("P", "consultrecord/off", r -> {
            JsonObject consult = ownConsult(store, r);
            if (consult == null) return StubServer.Reply.fail("咨询不存在");
            if (consult.get("conStatus").getAsInt() < 20) consult.addProperty("conStatus", 20);
            return null;
        });
        s.on("D", "consultrecord/select", r -> {
            JsonObject consult = ownConsult(store, r);
            if (consult == null) return StubServer.Reply.fail("咨询不存在");
            return Store.out(consult);
        });
        s.on("P", "consultmsg/send3", r -> {
            JsonObject consult = ownConsult(store, r);
            if (consult == null) return sendFailed("咨询不存在");
            if (!paid(store, consult)) return sendFailed("订单未支付");
            int status = consult.get("conStatus").getAsInt();
            if (status >= 20) return sendFailed("咨询已结束");
            int type = r.integer("msgType", 10);
            if (type == 30) {
                // the request form is sent once per consultation; sent again, it is the same message
                for (JsonObject m : messages(store, consult)) {
                    if (m.get("msgType").getAsInt() == 30) return m.get("msgId").getAsLong();
                }
            }
            if (sent(store, consult) >= MSG_QUOTA) return sendFailed("咨询次数已用完");
            JsonObject msg = new JsonObject();
            long msgId = store.newId();
            String time = now();
            msg.addProperty("msgId", msgId);
            msg.addProperty("conId", consult.get("conId").getAsLong());
            msg.addProperty("sendUser", Long.parseLong(r.userId()));
            msg.addProperty("acceptUser", consult.get("docId").getAsLong());
            msg.addProperty("msgType", type);
            msg.addProperty("msgContent", r.str("msgContent"));
            msg.addProperty("remark", r.str("remark"));
            msg.addProperty("lookFlag", false);
            msg.addProperty("createTime", time);
            msg.addProperty("updateTime", time);
            msg.addProperty("validFlag", true);
            store.insert("consultmsg", msg);
            if (type == 30 && status == 0) {
                // the form reaches the doctor: the consultation starts, and so does its 3-day window
                consult.addProperty("conStatus", 10);
                consult.addProperty("startTime", System.currentTimeMillis());
            } else if (sent(store, consult) >= MSG_QUOTA) {
                consult.addProperty("conStatus", 20);
            }
            return msgId;
        });
        // the doctor's messages the patient hasn't fetched yet, and how many the patient has sent
        s.on("P", "consultmsg/list", r -> {
            JsonObject consult = ownConsult(store, r);
            if (consult == null) return StubServer.Reply.fail("咨询不存在");
            String conId = Store.text(consult, "conId");
            String userId = r.userId();
            List<JsonObject> unread = store.select("consultmsg", m -> conId.equals(Store.text(m, "conId"))
                    && !userId.equals(Store.text(m, "sendUser")) && !m.get("lookFlag").getAsBoolean());
            JsonArray out = Store.out(unread);
            for (JsonObject m : unread) m.addProperty("lookFlag", true);
            return Json.obj("count", sent(store, consult), "consultMsgList", out);
        });
        s.on("D", "consultmsg/getTotalCount", r -> {
            JsonObject consult = ownConsult(store, r);
            if (consult == null) return StubServer.Reply.fail("咨询不存在");
            return Json.obj("totalCount", messages(store, consult).size());
        });
        s.on("D", "consultmsg/findList", r -> {
            JsonObject consult = ownConsult(store, r);
            if (consult == null) return StubServer.Reply.fail("咨询不存在");
            List<JsonObject> rows = messages(store, consult);
            int size = r.integer("size", 10);
            return Json.obj("page", r.integer("page", 0), "totalPage", (rows.size() + size - 1) / size,
                    "consultMsgList", Store.out(Store.page(rows, r.integer("page", 0), size)));
        });
        // rating a closed consultation
        s.on("P", "comment/add", r -> {
            JsonObject user = r.user();
            JsonObject consult = store.first("consult", "conId", r.str("consultId"));
            if (consult == null || !Store.text(user, "userId").equals(Store.text(consult, "conUser"))) {
                return StubServer.Reply.fail("咨询不存在");
            }
            if (consult.get("conStatus").getAsInt() != 20) return StubServer.Reply.fail("该咨询不能评价");
            JsonObject comment = new JsonObject();
            comment.addProperty("commentId", store.newId());
            comment.addProperty("consultId", consult.get("conId").getAsLong());
            comment.addProperty("commentedId", consult.get("docId").getAsLong());
            comment.addProperty("userId", Store.text(user, "userId"));
            comment.addProperty("realname", Store.text(user, "realname"));
            comment.addProperty("imgStr", Store.text(user, "imgStr"));
            comment.addProperty("synScore", r.integer("synScore", 0));
            comment.addProperty("postContent", r.str("postContent"));
            comment.addProperty("updateTime", now());
            store.insert("comment", comment);
            consult.addProperty("conStatus", 30);
            return null;
        });
        s.on("P", "comment/list", r -> {
            r.user();
            String docId = r.str("commentedId");
            List<JsonObject> rows = store.select("comment", c -> docId.equals(Store.text(c, "commentedId")));
            Collections.reverse(rows);
            int size = r.integer("size", 10);
            return Json.obj("totalPage", (rows.size() + size - 1) / size,
                    "commentList", Store.out(Store.page(rows, r.integer("page", 0), size)));
        });
    }

    /**
     * What Alipay's payment notification does on the server: the order is paid, its bill written.
     * There is no Alipay here; a test that plays the payment calls this.
     */
    public static void alipayNotified(Store store, long orderId) {
        JsonObject order = store.first("order", "orderId", String.valueOf(orderId));
        if (order == null || order.get("orderStatus").getAsInt() != 0) return;
        String time = now();
        order.addProperty("orderStatus", 10);
        order.addProperty("payTime", time);
        order.addProperty("payAccount", "alipay");
        order.addProperty("updateTime", time);
        JsonObject bill = new JsonObject();
        bill.addProperty("billId", store.newId());
        bill.addProperty("userId", Store.text(order, "userId"));
        bill.addProperty("relateId", orderId);
        bill.addProperty("billType", "咨询订单");
        bill.addProperty("opeType", "支付");
        bill.addProperty("cost", order.get("buyCost").getAsDouble());
        bill.addProperty("createTime", time);
        bill.addProperty("validFlag", true);
        store.insert("bill", bill);
    }

    /** send3 answers a refusal with data 0 too: the app reads data as the msgId of every reply. */
    private static StubServer.Reply sendFailed(String msg) {
        return new StubServer.Reply(-1, msg, new JsonPrimitive(0));
    }

    /** The doctor row as the list shows it to this user: favourite and follow state added. */
    private static JsonObject doctorFor(Store store, JsonObject d, String userId) {
        JsonObject out = Store.out(d);
        String docId = Store.text(d, "docId");
        out.addProperty("collectFlag", !store.select("collect", c -> userId.equals(Store.text(c, "userId"))
                && "02".equals(Store.text(c, "collectType")) && docId.equals(Store.text(c, "collectId"))).isEmpty());
        int apply = 0;
        for (JsonObject f : store.select("follow", f -> userId.equals(Store.text(f, "userId"))
                && docId.equals(Store.text(f, "docId")))) {
            apply = f.get("applyStatus").getAsInt();
        }
        out.addProperty("applyStatus", apply);
        return out;
    }

    private static boolean sameCollect(JsonObject c, String userId, Req r) {
        return userId.equals(Store.text(c, "userId")) && r.str("collectType").equals(Store.text(c, "collectType"))
                && r.str("collectId").equals(Store.text(c, "collectId"));
    }

    private static JsonObject ownOrder(Store store, Req r) {
        return ownOrder(store, r, r.str("orderId"));
    }

    private static JsonObject ownOrder(Store store, Req r, String orderId) {
        JsonObject order = store.first("order", "orderId", orderId);
        return order != null && r.userId().equals(Store.text(order, "userId")) ? order : null;
    }

    private static JsonObject ownConsult(Store store, Req r) {
        JsonObject consult = store.first("consult", "conId", r.str("conId"));
        return consult != null && r.userId().equals(Store.text(consult, "conUser")) ? consult : null;
    }

    /** A consultation counts once its order is paid (or it was free). */
    private static boolean paid(Store store, JsonObject consult) {
        JsonObject order = store.first("order", "orderId", Store.text(consult, "orderId"));
        return order != null && order.get("orderStatus").getAsInt() != 0;
    }

    private static List<JsonObject> messages(Store store, JsonObject consult) {
        String conId = Store.text(consult, "conId");
        return store.select("consultmsg", m -> conId.equals(Store.text(m, "conId")));
    }

    /** The messages the patient has sent in the consultation (the request form too, as the app counts). */
    private static int sent(Store store, JsonObject consult) {
        String user = Store.text(consult, "conUser");
        int n = 0;
        for (JsonObject m : messages(store, consult)) {
            if (user.equals(Store.text(m, "sendUser"))) n++;
        }
        return n;
    }

    private static JsonObject obj(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) out.add(item.getAsString());
        }
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
