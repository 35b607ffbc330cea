/*
 * Robolectric tests of the consultation chat against the ServerRule server. setUp grants the media
 * permissions, logs in, requests a consultation with doctor 501 and marks its order paid, so every
 * test starts with one paid consultation. enterChat reaches the chat through the consultation
 * list. openChat also waits for the server to mark the consultation started, which entering
 * triggers by sending the request form. serverConsult reads the live server record each time it is
 * called, so tests see status changes and can edit fields in place. The tests cover exchanging
 * messages with push delivery, a photo message surviving re-entry, the three-day expiry and review
 * prompt, and the message limit.
 */
package custom.wbr.com.libconsult.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.MeTabViews;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import custom.wbr.com.libconsult.ConsultScene;
import custom.wbr.com.libconsult.adapter.ChatMsgAdapter;
import custom.wbr.com.libdb.DbChat;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ChatMsgActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Both JSON objects are kept for their ids: the user's userId, and the consultation's conId
     * and orderId.
     */
    private JsonObject user;
    private JsonObject consult;

    @Before
    public void setUp() throws Exception {
        // The permissions are granted before any screen is built, so the chat never has to ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA");
        user = rule.login();
        // 501 is the doctor's user id. The first test expects it back as acceptUser.
        consult = ConsultScene.requestConsult(rule, 501, "咳嗽加重三天");
        ConsultScene.paid(rule, consult.get("orderId").getAsLong());
    }

    /** My consultations → the one there → its chat. */
    private static ChatMsgActivity enterChat() {
        ConsultActivity consults = Robolectric.buildActivity(ConsultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConsultActivity.class)).setup().get();
        ListView list = consults.findViewById(R.id.lsv_msg);
        // The list loads asynchronously, so the click waits until the single consultation row is
        // there.
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return Ui.next(consults, ChatMsgActivity.class);
    }

    /** The chat of the open consultation. */
    private ChatMsgActivity openChat() {
        ChatMsgActivity chat = enterChat();
        // entering the chat sends the request form to the doctor: the consultation starts
        Ui.waitFor(() -> serverConsult().get("conStatus").getAsInt() == 10);
        return chat;
    }

    private JsonObject serverConsult() {
        // The record is looked up again on every call, not cached, so status changes made by the
        // server and edits made by a test are visible.
        return rule.server.store.first("consult", "conId", consult.get("conId").getAsString());
    }

    private static void send(ChatMsgActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.input)).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    private static List<DbChat> shown(ChatMsgActivity chat) {
        return ((ChatMsgAdapter) ((RecyclerView) chat.findViewById(R.id.msg)).getAdapter()).getData();
    }

    @Test
    public void chatsWithTheDoctor() {
        ChatMsgActivity chat = openChat();
        // opened with the permissions granted: set up once, so one clock receiver and one form
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
        // msgType 30 is the request form. Exactly one means entering the chat sent it once.
        assertEquals(1, shown(chat).stream().filter(m -> m.msgType == 30).count());
        send(chat, "医生您好，我最近咳嗽加重");
        Ui.waitFor(() -> rule.server.store.first("consultmsg", "msgContent", "医生您好，我最近咳嗽加重") != null);
        JsonObject mine = rule.server.store.first("consultmsg", "msgContent", "医生您好，我最近咳嗽加重");
        // The sent message must carry the logged-in user as sender and the doctor as receiver,
        // with msgType 10 for plain text.
        assertEquals(Store.text(user, "userId"), Store.text(mine, "sendUser"));
        assertEquals("501", Store.text(mine, "acceptUser"));
        assertEquals(10, mine.get("msgType").getAsInt());

        // the doctor answers from his side; JPush delivers the push, which brings the chat to fetch it
        ConsultScene.doctorSays(rule, consult, "请坚持吸入用药，注意休息");
        // the push comes when the chat is done loading (a load still on its way would drop or
        // overwrite the one it starts)
        rule.settle();
        JPushInterface.deliverMessage(RuntimeEnvironment.getApplication());
        Ui.waitFor(() -> {
            for (DbChat m : shown(chat)) {
                if ("请坚持吸入用药，注意休息".equals(m.msgContent)) return !m.isSelfSend();
            }
            return false;
        });
        // two of the 19 messages used: the form and the question
        TextView tip = chat.findViewById(R.id.tv_tip);
        // With 19 messages allowed and two used (the form and the question), the tip text is
        // expected to report 17 left.
        Ui.waitFor(() -> tip.getText().toString().startsWith("咨询在17次消息"));
    }

    @Test
    public void sendsAPhotoThatStaysAfterReEntry() {
        ChatMsgActivity chat = openChat();
        chat.findViewById(R.id.imgv_camera).performClick();
        MeTabViews.galleryPicks(chat, MeTabViews.photo("xray"));
        // msgType 20 marks a picture message. Its content must be two upload paths joined by "||",
        // as the regex on the next lines requires.
        Ui.waitFor(() -> rule.server.store.first("consultmsg", "msgType", "20") != null);
        String paths = Store.text(rule.server.store.first("consultmsg", "msgType", "20"), "msgContent");
        assertTrue(paths, paths.matches("upload/.+\\|\\|upload/.+"));
        chat.finish();
        // openChat waits for status 10 again, which is already set, so re-entry just reloads the
        // history. The wait then requires the same paths to come back as a type-20 message.
        ChatMsgActivity again = openChat();
        Ui.waitFor(() -> shown(again).stream().anyMatch(m -> m.msgType == 20 && paths.equals(m.msgContent)));
    }

    /**
     * Past its three days the chat closes the consultation and asks for a review; back from the
     * review screen, when the record comes back with an error, it still asks.
     */
    @Test
    public void aConsultationPastItsThreeDaysAsksForAReview() {
        // Opening the chat once starts the consultation before it is closed and its start time is
        // moved.
        openChat().finish();
        // The start time moves back 4 × 86,400,000 ms, which is four days, past the three-day
        // limit. Re-entering then closes the consultation (status 20) and turns the close button
        // into a review prompt.
        serverConsult().addProperty("startTime", System.currentTimeMillis() - 4 * 86_400_000L);
        ChatMsgActivity chat = enterChat();
        Button review = chat.findViewById(R.id.btn_close);
        Ui.waitFor(() -> serverConsult().get("conStatus").getAsInt() == 20 && "待评价".equals(review.getText().toString()));
        review.performClick();
        Intent reviewScreen = shadowOf(chat).getNextStartedActivity();
        // Removing the consultation from the store makes the record fetch after returning from the
        // review screen fail. The button must still show the review prompt.
        rule.server.store.remove("consult", c -> Store.text(c, "conId").equals(consult.get("conId").getAsString()));
        shadowOf(chat).receiveResult(reviewScreen, Activity.RESULT_CANCELED, null);
        // settle lets pending server calls finish, and idling the main looper runs their callbacks
        // before the button is checked.
        rule.settle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, review.getVisibility());
        assertEquals("待评价", review.getText().toString());
    }

    @Test
    public void theNineteenthMessageClosesTheConsultation() {
        // 17 questions asked already (from another phone)
        Store store = rule.server.store;
        // Seventeen text messages (msgType 10) are inserted straight into the store. With the form
        // sent on entry they make 18, so the next message sent is the 19th and must close the
        // consultation (status 20).
        for (int i = 0; i < 17; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("msgId", store.newId());
            m.addProperty("conId", consult.get("conId").getAsLong());
            m.addProperty("sendUser", Long.parseLong(Store.text(user, "userId")));
            m.addProperty("acceptUser", 501L);
            m.addProperty("msgType", 10);
            m.addProperty("msgContent", "问题" + i);
            m.addProperty("lookFlag", true);
            m.addProperty("createTime", "2024-01-01 09:00:00");
            m.addProperty("validFlag", true);
            store.insert("consultmsg", m);
        }
        ChatMsgActivity chat = openChat();
        send(chat, "最后一个问题");
        Ui.waitFor(() -> serverConsult().get("conStatus").getAsInt() == 20);
        // Clearing the last toast makes sure the toast read next comes from this send.
        ConsultScene.freshToast();
        send(chat, "还有一个问题");
        Ui.waitFor(() -> "消息发送失败:咨询已结束".equals(ConsultScene.toast()));
        // The refused message must not reach the store, while the 19th message sent before it must
        // be there.
        assertTrue(store.first("consultmsg", "msgContent", "还有一个问题") == null);
        assertFalse(store.select("consultmsg", m -> "最后一个问题".equals(Store.text(m, "msgContent"))).isEmpty());
    }
}
