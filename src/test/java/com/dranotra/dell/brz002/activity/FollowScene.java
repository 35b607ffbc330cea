/*
 * Builds the test scenes for the follow-up screens without the doctor's app. Rows are inserted or
 * changed directly in the stub server's follow and followmsg tables, with the fields that those
 * screens and the server's own endpoints read. Other helpers make HTTP calls the way the
 * questionnaire web page makes them, and a few read the Robolectric UI: tapping the Service tab's
 * cards, laying out a RecyclerView row, and finding the dialog on screen. Doctors are identified
 * by a numeric id that is stored as a string in every row.
 */
package com.dranotra.dell.brz002.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.Store;

/**
 * What the follow-up tests need from the sides that aren't here: the doctor answering a follow
 * request, his chat messages and questionnaires (written into the server's store as the doctor's
 * side writes them), the questionnaire page's own calls, and a few ways to look at the screens.
 */
final class FollowScene {

    private FollowScene() {
    }

    /**
     * The Service tab's health card at position (2 我的跟随, 3 随访问卷), tapped: the main screen
     * started, the Service tab chosen.
     */
    static MainActivity tapServiceCard(int position) {
        // MainActivity is returned so that the caller can take the screen the tap started from it
        // with Ui.next.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.tab_service).performClick();
        Ui.waitFor(() -> main.findViewById(R.id.card_health) != null);
        RecyclerView cards = main.findViewById(R.id.card_health).findViewById(R.id.recycler_card);
        // The test waits for all four cards before it taps, because row() can only find a holder
        // for a position the adapter already has.
        Ui.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 4);
        row(cards, position).performClick();
        return main;
    }

    /** The user's request to the doctor gets the doctor's answer (20 accepted, 30 refused with a remark). */
    static void doctorAnswers(ServerRule rule, long docId, int applyStatus, String remark) {
        // The loop keeps the last request to this doctor that select returns and sets its status
        // there, so the doctor answers without any app call. It fails at once if the user never
        // asked.
        JsonObject follow = null;
        for (JsonObject f : rule.server.store.select("follow", f -> String.valueOf(docId).equals(Store.text(f, "docId")))) {
            follow = f;
        }
        if (follow == null) throw new AssertionError("no request to doctor " + docId);
        follow.addProperty("applyStatus", applyStatus);
        if (remark != null) follow.addProperty("remark", remark);
    }

    /** The user asked to follow the doctor (as follow/add stores it) and the doctor answered. */
    static void follows(ServerRule rule, JsonObject user, long docId, int applyStatus, String remark) {
        // Inserted directly, so no app screen is involved and any applyStatus can be set up.
        // applyInfo is built the same way as the remark the follow dialog fills in, which
        // FollowupActivityTest checks.
        JsonObject f = new JsonObject();
        f.addProperty("followId", rule.server.store.newId());
        f.addProperty("userId", Store.text(user, "userId"));
        f.addProperty("docId", String.valueOf(docId));
        f.addProperty("realname", Store.text(user, "realname"));
        f.addProperty("applyInfo", "我是" + Store.text(user, "realname"));
        f.addProperty("applyStatus", applyStatus);
        if (remark != null) f.addProperty("remark", remark);
        f.addProperty("createTime", "2024-01-02 09:00:00");
        rule.server.store.insert("follow", f);
    }

    /** A chat message from the doctor to the user, not read yet. */
    static JsonObject doctorSays(ServerRule rule, JsonObject user, long docId, String text) {
        return doctorSends(rule, user, docId, "1", text);
    }

    /** A questionnaire (seed form formId) the doctor sends the user in the chat. */
    static JsonObject doctorSendsForm(ServerRule rule, JsonObject user, long docId, long formId, String text) {
        // Message type "4" carries the questionnaire: followFormId points at the form, and
        // answerFlag "0" means it has not been answered.
        JsonObject m = doctorSends(rule, user, docId, "4", text);
        m.addProperty("followFormId", String.valueOf(formId));
        m.addProperty("answerFlag", "0");
        return m;
    }

    private static JsonObject doctorSends(ServerRule rule, JsonObject user, long docId, String type, String content) {
        // createBy is the doctor and acceptId is the user, which is how the chat tests tell
        // received rows from sent ones. lookFlag "0" marks the message unread, and the unread test
        // later waits for it to become "1".
        JsonObject m = new JsonObject();
        m.addProperty("id", rule.server.store.newId());
        m.addProperty("docId", String.valueOf(docId));
        m.addProperty("patientId", Store.text(user, "userId"));
        m.addProperty("createBy", String.valueOf(docId));
        m.addProperty("acceptId", Store.text(user, "userId"));
        m.addProperty("msgType", type);
        m.addProperty("msgContent", content);
        m.addProperty("lookFlag", "0");
        m.addProperty("createTime", "2024-01-03 10:00:00");
        m.addProperty("updateTime", "2024-01-03 10:00:00");
        m.addProperty("validFlag", true);
        m.addProperty("doctorValid", "1");
        m.addProperty("patientValid", "1");
        m.addProperty("patientListValid", "1");
        rule.server.store.insert("followmsg", m);
        return m;
    }

    /** A call as the questionnaire page makes it (JSON, no app session); returns the reply. */
    static JsonObject pageCall(ServerRule rule, String path, String json) throws Exception {
        // The body is sent as raw JSON with no session header, under the server's doctor path.
        // HttpURLConnection's getInputStream throws an IOException on an error status, so a
        // rejected call fails the test rather than returning a reply.
        HttpURLConnection http = (HttpURLConnection) new URL(rule.server.url() + "/doctor/" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A page served by the server (GET), as the web view loads it. */
    static String page(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The row of the list at position, laid out. */
    static View row(RecyclerView list, int position) {
        // Robolectric does not lay out a RecyclerView by itself, so there are no bound holders
        // before this step. An exact 1080 by 1920 measure and layout makes the visible positions
        // bind, and the position is checked afterwards.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }

    /**
     * Throws if the id is missing under parent or names a view that is not a TextView.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The dialog on screen, or null. */
    static Dialog dialog() {
        // getLatestDialog also returns a dialog that has been dismissed, so only one still showing
        // counts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for a dialog and taps its view id. */
    static void tapInDialog(int id) {
        // The dialog is looked up again after the wait, so a tap always goes to the dialog showing
        // at that moment.
        Ui.waitFor(() -> dialog() != null);
        dialog().findViewById(id).performClick();
    }
}
