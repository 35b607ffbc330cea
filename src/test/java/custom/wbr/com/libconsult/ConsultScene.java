/*
 * Supplies the consultation tests with server-side events that the app itself never produces.
 * requestConsult posts a request body over HttpURLConnection to the stub server and returns the
 * reply's data object. doctorSays looks up the stored consult by that object's conId and inserts a
 * reply message. payWhenAsked and paid mark an order as paid through ConsultApi. The remaining
 * helpers act on the UI: an upward drag for load-more, readers for the current toast and dialog,
 * and freshToast, which clears the app's shared Toast between checks.
 */
package custom.wbr.com.libconsult;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.ConsultApi;
import stubserver.Store;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.ToastUtils;

/**
 * What the consultation tests need from the sides that aren't here: a consultation the user
 * already requested (posted as the request form posts it), Alipay's payment notification, and the
 * doctor's replies written into the server's store.
 */
public final class ConsultScene {

    private ConsultScene() {
    }

    /** A consultation with the doctor, requested by the logged-in user as the form sends it; returns its data. */
    public static JsonObject requestConsult(ServerRule rule, long docId, String sickMsg) throws Exception {
        // The body is built by string concatenation, so sickMsg must not contain quotes or
        // backslashes or the JSON breaks; docId is inserted unquoted as a number.
        String body = "{\"token\":\"" + SpfUser.getInstance().getCurrUserToken() + "\","
                + "\"order\":{\"orderType\":10},"
                + "\"userGoods\":{\"buyNum\":1,\"goodsId\":1,\"goodsName\":\"咨询服务\",\"goodsType\":10},"
                + "\"consultRecord\":{\"docId\":" + docId + "},"
                + "\"consultForm\":{\"realname\":\"张三\",\"sex\":\"男\",\"birthday\":\"1960-05-01\",\"city\":\"北京\",\"telephone\":\"13900000001\",\"relation\":\"本人\",\"sickTime\":\"无\","
                + "\"sickMsg\":\"" + sickMsg + "\",\"symps\":\"咳嗽&3|咳痰&0|喘息&1|发热&0|胸痛&0|恶心&0\","
                + "\"currentMed\":\"噻托溴铵&1|\",\"medHis\":\"无\",\"opeHis\":\"无\",\"faMedHis\":\"无\",\"alleHis\":\"无\","
                + "\"expectDoc\":\"用药建议,\",\"formChecklists\":[]}}";
        // Calls the stub server over real HTTP from the test thread, bypassing the app's own
        // network layer.
        HttpURLConnection http = (HttpURLConnection) new URL(rule.server.url() + "/consult/start2").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException for an error status, so a rejected request fails
        // the test instead of returning null.
        try (InputStream in = http.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the data object is returned; doctorSays later reads its conId.
            return reply.getAsJsonObject("data");
        }
    }

    /** Alipay has taken the payment of the order (its notification reached the server). */
    public static void paid(ServerRule rule, long orderId) {
        ConsultApi.alipayNotified(rule.server.store, orderId);
    }

    /**
     * Runs the main looper one task at a time until the app has asked the server for the order's
     * Alipay order string, then lets Alipay take the payment: the app's own check of the payment
     * comes only after (the pay screen runs on the main looper).
     */
    public static void payWhenAsked(ServerRule rule, long orderId) throws InterruptedException {
        // A ten-second wall-clock limit, checked on every pass.
        long end = System.currentTimeMillis() + 10_000;
        // The order row gains _orderStr once the app has asked for its Alipay order string, and
        // that field is the signal to stop.
        while (!rule.server.store.first("order", "orderId", String.valueOf(orderId)).has("_orderStr")) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the app never asked to pay");
            // When the looper is idle, the awaited work is on another thread, so this sleeps
            // briefly instead of spinning. Otherwise it runs a single task, so the loop can stop
            // right after the request and before the app checks the payment.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Runs only after the request has been seen, so the payment is in place when the app's
        // check runs.
        paid(rule, orderId);
    }

    /** The doctor replies (written as the doctor's side writes it). */
    public static void doctorSays(ServerRule rule, JsonObject consult, String text) {
        Store store = rule.server.store;
        // Sender and receiver are taken from the stored consult row: its docId sends and its
        // conUser receives.
        JsonObject row = store.first("consult", "conId", consult.get("conId").getAsString());
        JsonObject msg = new JsonObject();
        msg.addProperty("msgId", store.newId());
        msg.addProperty("conId", row.get("conId").getAsLong());
        msg.addProperty("sendUser", row.get("docId").getAsLong());
        msg.addProperty("acceptUser", row.get("conUser").getAsLong());
        msg.addProperty("msgType", 10);
        msg.addProperty("msgContent", text);
        // lookFlag false together with validFlag true makes the message an unread, live one.
        msg.addProperty("lookFlag", false);
        msg.addProperty("createTime", "2024-01-01 10:00:00");
        msg.addProperty("updateTime", "2024-01-01 10:00:00");
        msg.addProperty("validFlag", true);
        store.insert("consultmsg", msg);
    }

    /** The user scrolls the list to its end and drags it on up (the layout's load-more pull). */
    public static void pullUp(SmartRefreshLayout layout, ListView list) {
        // Jumps to the last item and waits until the list cannot scroll down any further, so the
        // drag below reads as a pull past the end and not as a scroll.
        list.setSelection(list.getAdapter().getCount() - 1);
        Ui.waitFor(() -> !list.canScrollVertically(1));
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() - 20;
        // The gesture goes down 20 px above the bottom edge, then makes twenty moves of 12 px up,
        // 16 ms apart, and ends with up at 240 px above the start, 336 ms after down.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y - i * 12, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 336, MotionEvent.ACTION_UP, x, y - 240, 0));
    }

    /** The text of the toast on screen (the app reuses one Toast and changes its text). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        try {
            // Reads Toast's private mText by reflection, because the app changes the text of one
            // reused Toast and the shadow's recorded text may not follow.
            Field text = Toast.class.getDeclaredField("mText");
            text.setAccessible(true);
            Object value = text.get(toast);
            if (value != null) return value.toString();
        } catch (ReflectiveOperationException e) {
            // fall back to what the shadow recorded
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was shown and when the latest one has been dismissed.
        if (dialog == null || !dialog.isShowing()) return null;
        // Only dialogs that use the framework message view yield text; custom layouts give null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Drops the app's reused Toast, so the next message gets a Toast of its own. */
    public static void freshToast() {
        try {
            // Clears ToastUtils' static toast field; if the field cannot be found, the test fails
            // at once with an AssertionError.
            Field toast = ToastUtils.class.getDeclaredField("toast");
            toast.setAccessible(true);
            toast.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
