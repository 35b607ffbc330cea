/*
 * Covers the followed-doctor list on the Service tab. It switches between the followed tab
 * (radio_0) and the tab of all doctors (radio_1), searches, and sends follow requests from the
 * list row and from the doctor's page. The server's follow table is checked after each action, and
 * the doctor's answer is simulated by FollowScene.doctorAnswers. A request is stored with
 * applyStatus 10 and shown as 申请中, while an accepted one (20) moves the doctor to the followed
 * tab. The last test checks that an unread doctor message marks the row and that opening the chat
 * marks it read.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import custom.wbr.com.libcommonview.widget.statuslayout.StateLayout;
import custom.wbr.com.libcommonview.widget.statuslayout.Status;
import custom.wbr.com.libconsult.ConsultScene;
import stubserver.Store;

/** 我的跟随 (the Service tab's card): the followed doctors, finding one and asking to follow him. */
@RunWith(RobolectricTestRunner.class)
public class FollowupActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** The Service tab's 我的跟随 card → the screen, loaded. */
    private static FollowupActivity open() {
        FollowupActivity screen = Ui.next(FollowScene.tapServiceCard(2), FollowupActivity.class);
        // The wait ends once the first load is done, so a test can assert the EMPTY status right
        // after open returns.
        Ui.waitFor(() -> ((StateLayout) screen.findViewById(R.id.state_layout)).getStatus() != Status.LOADING);
        return screen;
    }

    private static RecyclerView list(FollowupActivity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    private JsonObject request(long docId) {
        // docId is matched as a string because the follow rows store it that way; the result is
        // null when no request exists yet.
        return rule.server.store.first("follow", "docId", String.valueOf(docId));
    }

    @Test
    public void findsADoctorAndAsksToFollowHim() {
        JsonObject user = rule.login();
        FollowupActivity screen = open();
        RecyclerView list = list(screen);
        // nobody followed yet: the 已跟随 tab is empty
        assertEquals(Status.EMPTY, ((StateLayout) screen.findViewById(R.id.state_layout)).getStatus());

        screen.findViewById(R.id.radio_1).performClick();
        // The all-doctors tab lists three doctors, and the city search narrows them to one; the
        // search only runs when tv_right is tapped.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 3);
        ((EditText) screen.findViewById(R.id.et_search)).setText("上海");
        screen.findViewById(R.id.tv_right).performClick();
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = FollowScene.row(list, 0);
        assertEquals("王静", FollowScene.text(row, R.id.item_name));
        assertEquals("跟随", FollowScene.text(row, R.id.item_apply));

        row.findViewById(R.id.item_apply).performClick();
        Ui.waitFor(() -> FollowScene.dialog() != null);
        // The dialog fills in the remark from the user's real name, which matches the applyInfo
        // that FollowScene.follows stores.
        assertEquals("我是张三", ((EditText) FollowScene.dialog().findViewById(R.id.edt_remark)).getText().toString());
        ((EditText) FollowScene.dialog().findViewById(R.id.edt_remark)).setText("我是张三，慢阻肺三年");
        FollowScene.tapInDialog(R.id.btn_submit_follow);

        Ui.waitFor(() -> request(502) != null);
        JsonObject stored = request(502);
        assertEquals(Store.text(user, "userId"), Store.text(stored, "userId"));
        assertEquals("张三", Store.text(stored, "realname"));
        assertEquals("我是张三，慢阻肺三年", Store.text(stored, "applyInfo"));
        // A new request is stored as pending (10) and shown in the row as 申请中 without a reload of
        // the list.
        assertEquals(10, stored.get("applyStatus").getAsInt());
        Ui.waitFor(() -> "申请中".equals(FollowScene.text(FollowScene.row(list, 0), R.id.item_apply)));

        // the doctor accepts: he is on the 已跟随 tab, and tapping him opens the chat with him
        FollowScene.doctorAnswers(rule, 502, 20, null);
        screen.findViewById(R.id.radio_0).performClick();
        // the followed list shows no request button
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 1
                && FollowScene.row(list, 0).findViewById(R.id.item_apply).getVisibility() == View.GONE);
        assertEquals("王静", FollowScene.text(FollowScene.row(list, 0), R.id.item_name));
        FollowScene.row(list, 0).performClick();
        FollowChatActivity chat = Ui.next(screen, FollowChatActivity.class);
        assertEquals("王静", FollowScene.text(chat.findViewById(android.R.id.content), R.id.tv_toolbar_title));
    }

    @Test
    public void asksFromTheDoctorsPage() {
        rule.login();
        FollowupActivity screen = open();
        RecyclerView list = list(screen);
        screen.findViewById(R.id.radio_1).performClick();
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 3);
        FollowScene.row(list, 0).performClick();
        FollowupDoctorActivity page = Ui.next(screen, FollowupDoctorActivity.class);
        View content = page.findViewById(android.R.id.content);
        Ui.waitFor(() -> FollowScene.text(content, R.id.tv_info_content).contains("从事呼吸内科临床工作三十年"));
        assertEquals("李明华", FollowScene.text(content, R.id.item_name));
        assertEquals("慢性阻塞性肺疾病、支气管哮喘、肺部感染", FollowScene.text(content, R.id.tv_good_at_content));

        page.findViewById(R.id.item_apply).performClick();
        FollowScene.tapInDialog(R.id.btn_submit_follow);
        Ui.waitFor(() -> request(501) != null);
        Ui.waitFor(() -> "申请中".equals(FollowScene.text(content, R.id.item_apply)));
        // the list behind learns it too
        Ui.waitFor(() -> "申请中".equals(FollowScene.text(FollowScene.row(list, 0), R.id.item_apply)));
    }

    /** A real name is needed; a doctor asked already (from another phone) refuses a second request. */
    @Test
    public void refusesARequestWithoutNameAndASecondRequest() {
        JsonObject user = rule.login();
        FollowupActivity screen = open();
        RecyclerView list = list(screen);
        screen.findViewById(R.id.radio_1).performClick();
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 3);

        FollowScene.row(list, 0).findViewById(R.id.item_apply).performClick();
        Ui.waitFor(() -> FollowScene.dialog() != null);
        ((EditText) FollowScene.dialog().findViewById(R.id.edt_realname)).setText("");
        FollowScene.tapInDialog(R.id.btn_submit_follow);
        Ui.waitFor(() -> "真实姓名不能为空".equals(ConsultScene.toast()));
        assertNull(request(501));

        // asked already, after the list was loaded
        FollowScene.follows(rule, user, 501, 10, null);
        // The last toast is reset so that the next wait can only pass on the server's refusal, not
        // on the empty-name toast.
        ConsultScene.freshToast();
        FollowScene.row(list, 0).findViewById(R.id.item_apply).performClick();
        FollowScene.tapInDialog(R.id.btn_submit_follow);
        Ui.waitFor(() -> "已申请跟随该医生".equals(ConsultScene.toast()));
        assertEquals(1, rule.server.store.select("follow", f -> "501".equals(Store.text(f, "docId"))).size());
        // The row still shows the request label because the list was loaded before the other
        // phone's request; the refusal does not change it.
        assertEquals("跟随", FollowScene.text(FollowScene.row(list, 0), R.id.item_apply));
    }

    /** An unread message of a followed doctor marks him; opening his chat reads it. */
    @Test
    public void marksTheDoctorWithUnreadMessages() {
        JsonObject user = rule.login();
        FollowScene.follows(rule, user, 501, 20, null);
        FollowScene.doctorSays(rule, user, 501, "最近咳嗽好些了吗?");
        FollowupActivity screen = open();
        RecyclerView list = list(screen);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, FollowScene.row(list, 0).findViewById(R.id.v_red_dot).getVisibility());

        FollowScene.row(list, 0).performClick();
        // The dot is hidden when the row is tapped, before the chat screen opens, while the server
        // marks the message read only later through the chat.
        assertEquals(View.GONE, FollowScene.row(list, 0).findViewById(R.id.v_red_dot).getVisibility());
        FollowChatActivity chat = Ui.next(screen, FollowChatActivity.class);
        assertNotNull(chat);
        Ui.waitFor(() -> "1".equals(Store.text(rule.server.store.first("followmsg", "msgContent", "最近咳嗽好些了吗?"), "lookFlag")));
    }
}
