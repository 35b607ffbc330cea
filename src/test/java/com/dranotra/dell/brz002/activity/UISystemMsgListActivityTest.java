/*
 * Robolectric tests for the system message list. Messages go straight into the store's "sysmsg"
 * table through MessageApi; each row has an acceptId for its recipient and a lookFlag for read.
 * The unread count comes from DailyViewModel.syncSysMsgCount, which posts an EventSysMsgCount that
 * this test instance receives while it is registered on EventBus. One message goes to another user
 * to show that the list, the count and the mark-as-read touch only the logged-in user's rows.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.event.EventSysMsgCount;
import com.dranotra.dell.brz002.viewmodel.DailyViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MessageApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class UISystemMsgListActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * -1 until an EventSysMsgCount arrives.
     */
    private int count = -1;

    @Subscribe
    public void onCount(EventSysMsgCount event) {
        count = event.count;
    }

    /**
     * The title bar's message icon opens the user's messages, newest first, unread ones dotted;
     * opening the list marks them read, so the unread count drops to 0; a tapped message loses its dot.
     */
    @Test
    public void readsMessages() {
        String userId = Store.text(rule.login(), "userId");
        // Two messages go to the user and one to "99999", which must stay out of the list and stay
        // unread.
        MessageApi.send(rule.server.store, userId, 20001, 40, "关注申请已通过", "李医生同意了您的关注申请", "");
        MessageApi.send(rule.server.store, userId, 0, 60, "家人提醒", "您已被添加为家人", "");
        MessageApi.send(rule.server.store, "99999", 0, 60, "别人的消息", "不应显示", "");
        // Only the user's two messages are counted, not the other user's.
        assertEquals(2, unreadCount());

        UISystemMsgListActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        // The message sent second is the newest, so it is at position 0.
        assertEquals("家人提醒", ((TextView) newest.findViewById(R.id.item_name)).getText().toString());
        assertEquals("您已被添加为家人", ((TextView) newest.findViewById(R.id.item_desc)).getText().toString());
        View older = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("关注申请已通过", ((TextView) older.findViewById(R.id.item_name)).getText().toString());
        assertEquals(View.VISIBLE, older.findViewById(R.id.v_red_dot).getVisibility());

        // Marking as read happens after the list opens, so the test waits until none of the user's
        // rows has lookFlag false.
        Ui.waitFor(() -> rule.server.store.select("sysmsg",
                m -> userId.equals(Store.text(m, "acceptId")) && !m.get("lookFlag").getAsBoolean()).isEmpty());
        assertEquals(0, unreadCount());
        // Messages for another user keep lookFlag false.
        assertFalse(rule.server.store.first("sysmsg", "title", "别人的消息").get("lookFlag").getAsBoolean());

        // Tapping the older message should clear its red dot.
        older.performClick();
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null
                && list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.v_red_dot).getVisibility() == View.GONE);
    }

    /** Without messages the list shows its empty page. */
    @Test
    public void noMessages() {
        rule.login();

        UISystemMsgListActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // With no messages the list shows a single placeholder row.
        TextView empty = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.empty_text);
        assertTrue(empty.isShown());
        assertEquals("暂无数据", empty.getText().toString());
    }

    /** The unread count the Daily tab's sync reads. */
    private int unreadCount() {
        // Registered only around the sync, because count is read as soon as the call returns, so
        // the event must arrive during it; the finally block unregisters even if the sync throws.
        EventBus.getDefault().register(this);
        try {
            new DailyViewModel(RuntimeEnvironment.getApplication()).syncSysMsgCount();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        return count;
    }

    private UISystemMsgListActivity open() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        return Robolectric.buildActivity(UISystemMsgListActivity.class, UISystemMsgListActivity.jumpIntent(main)).setup().get();
    }
}
