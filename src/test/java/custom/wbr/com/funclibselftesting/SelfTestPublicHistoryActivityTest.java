/*
 * Checks the shared history screen for each self-test kind. The CAT test seeds one record on the
 * server and one in the local table, then opens the history from the hub's popup menu. It follows
 * one row through reopening its result and a long-press delete, which removes it locally and marks
 * it invalid on the server. The COPD/mMRC test seeds only local rows, opens the screen directly
 * through jumpIntent with a type constant, and checks that rows come newest first and that the
 * empty view stays hidden.
 */
package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import bean.SelfTest;
import custom.wbr.com.libdb.DBCAT;
import custom.wbr.com.libdb.DBCOPD;
import custom.wbr.com.libdb.DBMRC;
import stubserver.Store;
import wbr.com.libbase.SpfUser;

@RunWith(RobolectricTestRunner.class)
public class SelfTestPublicHistoryActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** The texts of a history row: result, time, what it means. */
    private static String row(ListView list, int position) {
        // Inflates a fresh row view from the adapter instead of reading a ListView child, so this
        // works even for rows not laid out on screen.
        View view = list.getAdapter().getView(position, null, list);
        // Joins result, time and description with single spaces, the form the assertions compare
        // against.
        return ((TextView) view.findViewById(R.id.tv_history_result)).getText() + " "
                + ((TextView) view.findViewById(R.id.tv_history_time)).getText() + " "
                + ((TextView) view.findViewById(R.id.tv_history_desc)).getText();
    }

    private static ListView list(SelfTestPublicHistoryActivity history, int rows) {
        ListView list = history.findViewById(R.id.lsv_info);
        // The adapter may be set or refilled after setup, so this waits until it exists and holds
        // exactly the expected count; an exact count also catches a delete that has not shown yet.
        Ui.waitFor(() -> {
            ListAdapter adapter = list.getAdapter();
            return adapter != null && adapter.getCount() == rows;
        });
        return list;
    }

    @Test
    public void catHistoryListsDownloadsAndDeletesAnEntry() {
        JsonObject user = rule.login();
        String userId = Store.text(user, "userId");
        // one CAT test taken on another phone (on the server), one on this phone
        JsonObject other = new JsonObject();
        // The two records have different catIds, so the list is expected to show them as two rows
        // and not merge them.
        other.addProperty("catId", 1700000000000L);
        other.addProperty("catScore", 23);
        other.addProperty("testType", "5003");
        other.addProperty("createTime", "2024-03-01 09:00:00");
        other.addProperty("updateTime", "2024-03-01 09:00:00");
        // Upserts keyed on catId and filed under this user's id, so the server counts it as this
        // user's record.
        rule.server.store.upsert("cat", "catId", userId, other);
        DBCAT mine = new DBCAT();
        // The local row takes the logged-in user's id from SpfUser, so the screen treats it as the
        // current user's.
        mine.setUserId(SpfUser.getInstance().getCurrUserId());
        mine.setCatId(1710000000000L);
        mine.setCatScore(8);
        mine.setCreateTime("2024-03-10 08:30:00");
        mine.save();

        // the hub's history menu, CAT
        SelfTestToolsActivity hub = SelfTestScreens.openHub();
        hub.findViewById(R.id.title_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.rl_cat).performClick();
        SelfTestPublicHistoryActivity history = Ui.next(hub, SelfTestPublicHistoryActivity.class);

        // Two rows are expected, newest first: the local test (score 8), then the server one
        // (score 23).
        ListView list = list(history, 2);
        assertEquals("CAT历史记录", ((TextView) history.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("8分 2024-03-10 08:30:00 轻微影响", row(list, 0));
        assertEquals("23分 2024-03-01 09:00:00 严重影响", row(list, 1));

        // a tap shows the result of that test again
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        SelfTestResultActivity result = Ui.next(history, SelfTestResultActivity.class);
        assertEquals("23分：“严重影响”；您有很大的改善空间。", ((TextView) result.findViewById(R.id.tv_content_title)).getText().toString());

        // a long press deletes it, here and on the server
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_confirm).performClick();
        // Waiting for a single row confirms the list has refreshed before row 0 is read again.
        list(history, 1);
        assertEquals("8分 2024-03-10 08:30:00 轻微影响", row(list, 0));
        // Waits until no local DBCAT row carries the deleted catId, whatever order the local and
        // server deletes finish in.
        Ui.waitFor(() -> DataSupport.where("catId = ?", "1700000000000").find(DBCAT.class).isEmpty());
        List<JsonObject> rows = rule.server.store.select("cat", r -> Store.text(r, "catId").equals("1700000000000"));
        // The server keeps the row and clears validFlag; rows.get(0) relies on select still
        // finding it.
        assertFalse(rows.get(0).get("validFlag").getAsBoolean());
    }

    @Test
    public void copdAndMmrcHistoriesListTheSavedResults() {
        rule.login();
        long userId = SpfUser.getInstance().getCurrUserId();
        DBCOPD copd = new DBCOPD();
        copd.setUserId(userId);
        copd.setCopdId(1);
        copd.setGolds("03");
        copd.setErsRisks("C");
        copd.setCreateTime("2024-03-05 10:00:00");
        copd.save();
        DBMRC low = new DBMRC();
        low.setUserId(userId);
        low.setMmrcId(2);
        low.setMmrc(1);
        low.setCreateTime("2024-03-06 10:00:00");
        low.save();
        DBMRC high = new DBMRC();
        high.setUserId(userId);
        high.setMmrcId(3);
        high.setMmrc(3);
        high.setCreateTime("2024-03-07 10:00:00");
        high.save();

        SelfTestToolsActivity hub = SelfTestScreens.openHub();
        // Builds the screen directly from jumpIntent with the type constant, skipping the popup
        // menu that the CAT test already covers.
        SelfTestPublicHistoryActivity copdHistory = Robolectric.buildActivity(SelfTestPublicHistoryActivity.class,
                SelfTestPublicHistoryActivity.jumpIntent(hub, SelfTest.TYPE_COPD)).setup().get();
        // The single COPD row combines the golds and ersRisks values into its result and
        // description.
        assertEquals("GOLD03级 2024-03-05 10:00:00 C组", row(list(copdHistory, 1), 0));

        SelfTestPublicHistoryActivity mmrcHistory = Robolectric.buildActivity(SelfTestPublicHistoryActivity.class,
                SelfTestPublicHistoryActivity.jumpIntent(hub, SelfTest.TYPE_mMRC)).setup().get();
        ListView mmrcList = list(mmrcHistory, 2);
        // The higher grade was saved later, so it comes first.
        assertEquals("mMRC 3级 2024-03-07 10:00:00 症状多", row(mmrcList, 0));
        assertEquals("mMRC 1级 2024-03-06 10:00:00 症状少", row(mmrcList, 1));
        // Checking != VISIBLE accepts both GONE and INVISIBLE for the empty view while rows are
        // present.
        assertTrue(mmrcHistory.findViewById(R.id.emptyView).getVisibility() != View.VISIBLE);
    }
}
