/*
 * Checks the hub's per-test counters and the guide screen. The first test inserts raw rows into
 * the server store for other users, one of them invalid, and expects the hub to count only valid
 * rows per test and to keep the CAT count locally. The second test opens the mMRC guide from the
 * hub, waits for its article card, checks the single article, and follows the start button into
 * the test.
 */
package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adapter.SelfTestNewsAdapter;
import custom.wbr.com.libdb.BrzDbTestCount;

@RunWith(RobolectricTestRunner.class)
public class SelfTestToolsActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Uses insert rather than upsert, so every call adds a new row; monitorType is left out for
     * tables that have none.
     */
    private void record(String table, String userId, boolean live, String monitorType) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId);
        row.addProperty("validFlag", live);
        if (monitorType != null) row.addProperty("monitorType", monitorType);
        rule.server.store.insert(table, row);
    }

    @Test
    public void hubShowsHowOftenEachTestWasTaken() {
        rule.login();
        // two CAT tests by other users, one deleted; one BMI and one 6-minute walk reading
        record("cat", "20001", true, null);
        record("cat", "20002", true, null);
        // The invalid CAT row is expected to be left out, giving a count of 2 rather than 3.
        record("cat", "20003", false, null);
        // These two monitor rows differ only in monitorType, and the BMI and 6MWT counters each
        // expect one, so each type feeds a different counter.
        record("monitor", "20001", true, "30");
        record("monitor", "20001", true, "20");

        SelfTestToolsActivity hub = SelfTestScreens.openHub();
        TextView cat = hub.findViewById(R.id.tv_show_cat);
        // The counts arrive after setup, so the CAT text is awaited first; the other counters are
        // then read directly, on the assumption that they are filled in the same update.
        Ui.waitFor(() -> cat.getText().toString().equals("已有 2 人次完成CAT测试"));
        assertEquals("已有 1 人次完成BMI测试", ((TextView) hub.findViewById(R.id.tv_show_bmi)).getText().toString());
        assertEquals("已有 1 人次完成6MWT测试", ((TextView) hub.findViewById(R.id.tv_show_6mwt)).getText().toString());
        // No mMRC rows were seeded, so the count is zero.
        assertEquals("已有 0 人次完成mMRC测试", ((TextView) hub.findViewById(R.id.tv_show_mmrc)).getText().toString());
        // kept for the next visit
        assertEquals(2, BrzDbTestCount.loadTextCount().catCount);
    }

    @Test
    public void guideIntroducesTheTestWithItsArticles() {
        rule.login();

        SelfTestToolsActivity hub = SelfTestScreens.openHub();
        hub.findViewById(R.id.linear_mrc).performClick();
        SelfTestGuideActivity guide = Ui.next(hub, SelfTestGuideActivity.class);

        assertEquals("mMRC说明", ((TextView) guide.findViewById(R.id.tv_toolbar_title)).getText().toString());
        View card = guide.findViewById(R.id.card_news);
        // The card becomes visible once the articles have loaded, so waiting for it marks the
        // fetch as done before the adapter's data is read.
        Ui.waitFor(() -> card.getVisibility() == View.VISIBLE);
        SelfTestNewsAdapter news = (SelfTestNewsAdapter) ((RecyclerView) guide.findViewById(R.id.rv_news)).getAdapter();
        // the back office's one article labelled mMRC
        assertEquals(1, news.getData().size());
        assertEquals("mMRC呼吸困难分级怎么做", news.getData().get(0).title);

        // 开始测试 opens the mMRC test
        guide.findViewById(R.id.btn_start).performClick();
        Ui.next(guide, SelfTestMMRCActivity.class);
    }
}
