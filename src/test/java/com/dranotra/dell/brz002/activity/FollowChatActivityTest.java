/*
 * Exercises the chat with a followed doctor: receiving and sending text, sending a picture,
 * keeping the send button off for blank input, and being refused by a doctor who has not accepted
 * yet. The doctor's side is written straight into the stub server's followmsg table through
 * FollowScene. The user's own messages are read back from the same table through mine(). The chat
 * is reached the way the app reaches it, through the Service tab card or the doctor list, and
 * loaded() must pass before the messages are inspected.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import adapter.chat.ChatMsg;
import adapter.chat.MsgChatAdapter;
import custom.wbr.com.libcommonview.widget.statuslayout.StateLayout;
import custom.wbr.com.libcommonview.widget.statuslayout.Status;
import custom.wbr.com.libconsult.ConsultScene;
import stubserver.Store;

/** The chat with a followed doctor, opened from 我的跟随. */
@RunWith(RobolectricTestRunner.class)
public class FollowChatActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private JsonObject user;

    @Before
    public void setUp() {
        // Granted before login, so that the chat's camera and media buttons meet no permission
        // request during a test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO");
        user = rule.login();
    }

    /** The Service tab's 我的跟随 → the followed doctor → his chat. */
    private FollowChatActivity openChat() {
        // Card 2 opens the followed-doctor list. Exactly one row is expected because each test has
        // set up a single follow relation.
        FollowupActivity doctors = Ui.next(FollowScene.tapServiceCard(2), FollowupActivity.class);
        RecyclerView list = doctors.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
        FollowScene.row(list, 0).performClick();
        FollowChatActivity chat = Ui.next(doctors, FollowChatActivity.class);
        loaded(chat);
        return chat;
    }

    /** The chat has loaded its messages. */
    private static void loaded(FollowChatActivity chat) {
        // The null check comes first because the state layout may not be inflated yet when polling
        // starts; the wait ends once the status leaves LOADING, whether the result is content,
        // empty or error.
        Ui.waitFor(() -> chat.findViewById(R.id.stateLayout) != null
                && ((StateLayout) chat.findViewById(R.id.stateLayout)).getStatus() != Status.LOADING);
    }

    private static List<ChatMsg> shown(FollowChatActivity chat) {
        return ((MsgChatAdapter) ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    private static void type(FollowChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.input)).setText(text);
    }

    /**
     * Keeps only rows created by this user. The doctor's rows carry the doctor's id in createBy,
     * so they are left out, and the result holds the messages the user sent.
     */
    private List<JsonObject> mine() {
        String userId = Store.text(user, "userId");
        return rule.server.store.select("followmsg", m -> userId.equals(Store.text(m, "createBy")));
    }

    @Test
    public void chatsWithTheDoctor() {
        FollowScene.follows(rule, user, 501, 20, null);
        FollowScene.doctorSays(rule, user, 501, "最近咳嗽好些了吗?");
        FollowChatActivity chat = openChat();
        Ui.waitFor(() -> shown(chat).size() == 1);
        ChatMsg received = shown(chat).get(0);
        assertEquals("最近咳嗽好些了吗?", received.msgContent);
        assertEquals(adapter.chat.MsgConstants.MSG_RECEIVE, received.getParentType());

        type(chat, "好多了，谢谢医生");
        chat.findViewById(R.id.btn_send).performClick();
        Ui.waitFor(() -> mine().size() == 1);
        JsonObject sent = mine().get(0);
        assertEquals("1", Store.text(sent, "msgType"));
        assertEquals("好多了，谢谢医生", Store.text(sent, "msgContent"));
        assertEquals("501", Store.text(sent, "acceptId"));
        // the bubble gets the server's id once sent
        Ui.waitFor(() -> Store.text(sent, "id").equals(shown(chat).get(0).id) && "".equals(shown(chat).get(0).localSendStatus));
        assertEquals(adapter.chat.MsgConstants.MSG_SEND, shown(chat).get(0).getParentType());

        // the doctor answers; back in the chat later it shows, newest at the bottom
        FollowScene.doctorSays(rule, user, 501, "继续按时吸药");
        FollowChatActivity again = openChat();
        // There are three messages in all: two from the doctor and one reply. The adapter data
        // holds the newest first, so index 0 is the second answer and index 1 is the user's reply.
        Ui.waitFor(() -> shown(again).size() == 3);
        assertEquals("继续按时吸药", shown(again).get(0).msgContent);
        assertEquals("好多了，谢谢医生", shown(again).get(1).msgContent);
    }

    @Test
    public void sendsAPicture() throws Exception {
        FollowScene.follows(rule, user, 501, 20, null);
        FollowChatActivity chat = openChat();
        chat.findViewById(R.id.btn_camera).performClick();
        // The camera tap registers a result listener on the picture library. The test then calls
        // that listener directly with a real JPEG, skipping the picker screens.
        Ui.waitFor(() -> PictureSelectionConfig.listener != null);
        LocalMedia picked = new LocalMedia();
        picked.setPath(photo("sputum"));
        PictureSelectionConfig.listener.onResult(Collections.singletonList(picked));

        Ui.waitFor(() -> mine().size() == 1);
        JsonObject sent = mine().get(0);
        assertEquals("2", Store.text(sent, "msgType"));
        // the small and the large copy, as uploaded: "imgStr||imgUrl"
        String[] paths = Store.text(sent, "msgContent").split("\\|\\|");
        assertEquals(2, paths.length);
        for (String path : paths) {
            assertTrue(path, new File(rule.server.uploadDir, path.substring("upload/".length())).isFile());
        }
    }

    /** Nothing to send: the button stays off. */
    @Test
    public void sendsNoEmptyMessage() {
        FollowScene.follows(rule, user, 501, 20, null);
        FollowChatActivity chat = openChat();
        View send = chat.findViewById(R.id.btn_send);
        assertFalse(send.isEnabled());
        // A text of spaces only still leaves the button off, so the input is judged after
        // trimming.
        type(chat, "   ");
        assertFalse(send.isEnabled());
        type(chat, "医生好");
        assertTrue(send.isEnabled());
    }

    /** A doctor who hasn't accepted yet gets no message; his page still takes the request. */
    @Test
    public void aDoctorNotFollowedYetGetsNoMessage() {
        // Status 10 is a request the doctor has not answered, so the server must refuse messages
        // to him.
        FollowScene.follows(rule, user, 502, 10, null);
        // 我的医生 → 申请历史 → the doctor asked
        WoDoctorActivity doctors = Robolectric.buildActivity(WoDoctorActivity.class,
                WoDoctorActivityTest.intent(1)).setup().get();
        android.widget.ListView list = doctors.findViewById(R.id.lsv_info);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FollowChatActivity chat = Ui.next(doctors, FollowChatActivity.class);
        loaded(chat);

        type(chat, "医生您好");
        chat.findViewById(R.id.btn_send).performClick();
        Ui.waitFor(() -> "您还未跟随该医生".equals(ConsultScene.toast()));
        // The bubble stays in the list marked as failed, and nothing reaches the server's table.
        Ui.waitFor(() -> "-1".equals(shown(chat).get(0).localSendStatus));
        assertTrue(mine().isEmpty());

        // his page: asked already
        ((TabLayout) chat.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Ui.waitFor(() -> chat.findViewById(R.id.tv_info_content) != null
                && FollowScene.text(chat.findViewById(android.R.id.content), R.id.tv_info_content).contains("慢阻肺急性加重期"));
        assertEquals("申请中", FollowScene.text(chat.findViewById(android.R.id.content), R.id.item_apply));
    }

    /** A photo on the phone (a small JPEG in the app's files). */
    private static String photo(String name) throws Exception {
        // A 64 by 48 bitmap of a single colour, stored at JPEG quality 90 in the app's files
        // directory. The absolute path it returns is what the picture message uploads.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 180, 120));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
