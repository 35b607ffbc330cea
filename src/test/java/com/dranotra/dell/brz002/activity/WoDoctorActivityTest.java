/*
 * Tests the 我的医生 screen in both of its modes. Setup seeds three follow records through
 * FollowScene.follows: doctor 501 ends up accepted, 502 pending, and 503 refused with a remark, as
 * the assertions show. Type 0 lists only the accepted doctor. Type 1, reached from a type-40
 * system message, lists every request. The screen is built either from the intent
 * ActivityJump.jumpWoDoctor makes or by clicking the message in UISystemMsgListActivity.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MessageApi;
import stubserver.Store;
import wbr.com.libbase.ActivityJump;

/** 我的医生: the doctors who accepted the user, the history of his requests, and unfollowing. */
@RunWith(RobolectricTestRunner.class)
public class WoDoctorActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** The intent the app builds for the screen (ActivityJump.jumpWoDoctor: 0 my doctors, 1 the history a type-40 message opens). */
    static Intent intent(int type) {
        // jumpWoDoctor needs an activity to start from, so a throwaway one is built; the started
        // intent is then read from its shadow instead of being launched.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJump.jumpWoDoctor(from, type);
        return shadowOf(from).getNextStartedActivity();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private JsonObject user;

    @Before
    public void setUp() {
        user = rule.login();
        FollowScene.follows(rule, user, 501, 20, null);
        FollowScene.follows(rule, user, 502, 10, null);
        FollowScene.follows(rule, user, 503, 30, "请先到门诊就诊");
    }

    @Test
    public void listsMyDoctorsAndUnfollowsOne() {
        // Only doctor 501, the accepted one, is listed, and its status button is hidden in this
        // mode.
        WoDoctorActivity screen = Robolectric.buildActivity(WoDoctorActivity.class, intent(0)).setup().get();
        ListView list = screen.findViewById(R.id.lsv_info);
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("我的医生", FollowScene.text(screen.findViewById(android.R.id.content), R.id.tv_title));
        View row = row(list, 0);
        assertEquals("李明华", FollowScene.text(row, R.id.tv_docName));
        assertEquals("北京朝阳医院", FollowScene.text(row, R.id.tv_pos));
        assertEquals(View.GONE, row.findViewById(R.id.btn_status).getVisibility());

        list.performItemClick(row, 0, 0);
        FollowChatActivity chat = Ui.next(screen, FollowChatActivity.class);
        assertEquals("李明华", FollowScene.text(chat.findViewById(android.R.id.content), R.id.tv_toolbar_title));

        // A long press followed by confirming unfollows: the row goes, the follow record for 501
        // is removed from the store, and with no rows left the empty view shows.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        FollowScene.tapInDialog(R.id.dialog_confirm);
        Ui.waitFor(() -> list.getAdapter().getCount() == 0);
        assertNull(rule.server.store.first("follow", "docId", "501"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyView).getVisibility());
    }

    /** The system message of a doctor's answer (type 40) opens the history of the requests. */
    @Test
    public void showsTheRequestHistory() {
        // the doctor's side answered: the server tells the user
        MessageApi.send(rule.server.store, Store.text(user, "userId"), 503, 40, "跟随申请未通过", "赵志强医生回复:请先到门诊就诊", "");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UISystemMsgListActivity messages = Robolectric.buildActivity(UISystemMsgListActivity.class,
                UISystemMsgListActivity.jumpIntent(from)).setup().get();
        RecyclerView messageList = messages.findViewById(R.id.recyclerView);
        // (until the messages come, the list's only row is its empty page)
        Ui.waitFor(() -> messageList.findViewHolderForAdapterPosition(0) != null
                && messageList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_name) != null
                && "跟随申请未通过".equals(FollowScene.text(messageList.findViewHolderForAdapterPosition(0).itemView, R.id.item_name)));
        // Clicking the type-40 message opens WoDoctorActivity in history mode, where title_right
        // is hidden.
        messageList.findViewHolderForAdapterPosition(0).itemView.performClick();
        WoDoctorActivity screen = Ui.next(messages, WoDoctorActivity.class);
        ListView list = screen.findViewById(R.id.lsv_info);
        Ui.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.title_right).getVisibility());
        // newest first
        assertEquals("已拒绝", FollowScene.text(row(list, 0), R.id.btn_status));
        // The row shows the follow record's own remark after a fixed prefix, not the text of the
        // system message.
        assertEquals("医生回复:请先到门诊就诊", FollowScene.text(row(list, 0), R.id.tv_remark));
        assertEquals("申请中", FollowScene.text(row(list, 1), R.id.btn_status));
        assertEquals("已跟随", FollowScene.text(row(list, 2), R.id.btn_status));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.btn_status).getVisibility());

        // back goes to my doctors
        screen.findViewById(R.id.title_left).performClick();
        // Back in history mode switches the same screen to my doctors instead of closing it, so
        // the same list refills with one row and title_right comes back.
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.title_right).getVisibility());
        assertEquals("李明华", FollowScene.text(row(list, 0), R.id.tv_docName));
    }
}
