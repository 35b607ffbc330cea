/*
 * Checks the 6MWT history screen opened from the guide. Three walks are seeded in both the local
 * database and the stub server. The test then checks the chart page, the list page and deleting by
 * long press. The helper writes each walk to both stores, so the screen and the server start from
 * the same data.
 */
package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bean.SelfTest;
import custom.wbr.com.libcommonview.widget.UnitTextView;
import custom.wbr.com.libdb.BrzDb6mwt;
import stubserver.Json;
import stubserver.Store;
import wbr.com.libbase.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class SelfTest6mwtHistoryActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The 6MWT guide's history: walks of 50 m or more, the chart page detailing the latest, the
     * list page showing them newest first; a long press deletes a walk here and on the server.
     */
    @Test
    public void showsAndDeletesWalks() {
        String userId = Store.text(rule.login(), "userId");
        long now = System.currentTimeMillis();
        // Two days, one day and one hour ago. The newest walk is only 30 m, under the 50 m cut, so
        // the chart details the 420 m walk and the list holds two rows.
        walk(userId, now - 2 * 86_400_000L, 380.5, 95, 92);
        walk(userId, now - 86_400_000L, 420.0, 96, 94);
        // Oximeter values of 0 stand for a walk measured without the device; the helper also
        // zeroes its pulse.
        walk(userId, now - 3_600_000L, 30.0, 0, 0);

        Activity service = Robolectric.buildActivity(Activity.class).setup().get();
        SelfTestGuideActivity guide = Robolectric.buildActivity(SelfTestGuideActivity.class,
                SelfTestGuideActivity.jumpIntent(service, SelfTest.TYPE_6MWT)).setup().get();
        guide.findViewById(R.id.btn_history).performClick();
        SelfTest6mwtHistoryActivity history = Ui.next(guide, SelfTest6mwtHistoryActivity.class);

        ViewPager2 pages = history.findViewById(R.id.viewpager);
        // The pages are fragments filled asynchronously, so the test waits for the chart to exist
        // before reading the panel.
        Ui.waitFor(() -> history.findViewById(R.id.barchart) != null);
        // the latest walk of 50 m or more is the one the chart page details
        assertEquals("420.0", ((UnitTextView) history.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("96", ((UnitTextView) history.findViewById(R.id.utv_oxygen_0)).getText().toString());

        ((TabLayout) history.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting the second tab moves the pager to index 1.
        assertEquals(1, pages.getCurrentItem());
        Ui.waitFor(() -> history.findViewById(R.id.recyclerView) != null);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // Waits until the second row is bound, so both holders can be read.
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder newest = list.findViewHolderForAdapterPosition(0);
        assertEquals("420.0", ((TextView) newest.itemView.findViewById(R.id.tv_distance)).getText().toString());
        // 94 is the after-walk SpO2 of the 420 m walk.
        assertEquals("测后 94", ((TextView) newest.itemView.findViewById(R.id.tv_blood_oxygen_max)).getText().toString());

        // Long press opens a confirm dialog, and the delete runs only on confirm.
        newest.itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Three server rows drop to two. The 30 m walk is still live there even though it was
        // never listed.
        Ui.waitFor(() -> rule.server.store.live("monitor", userId).size() == 2);
        // The deleted 420 m walk is gone from the phone; the first row loadAllDesc returns is the
        // 380.5 m walk.
        assertTrue(BrzDb6mwt.loadAllDesc(RuntimeEnvironment.getApplication()).get(0).distance == 380.5);
    }

    /** A walk saved earlier: on the phone and on the server. */
    private void walk(String userId, long time, double distance, int ox0, int ox1) {
        BrzDb6mwt walk = new BrzDb6mwt();
        // The timestamp doubles as the record id, so every seeded walk has a distinct id.
        walk.recId = time;
        walk.distance = distance;
        walk.target = 500;
        walk.bloodOxygen0 = ox0;
        walk.bloodOxygen1 = ox1;
        // Pulse is zeroed whenever SpO2 is 0, so a walk without the device has neither value.
        walk.heart0 = ox0 == 0 ? 0 : 80;
        walk.heart1 = ox1 == 0 ? 0 : 96;
        walk.borgLevel = "2";
        walk.createTime = TimeUtils.stamp2Time(time, "yyyy-MM-dd HH:mm:ss");
        walk.updateTime = walk.createTime;
        walk.recordTime = walk.createTime;
        walk.recordDay = TimeUtils.stampDayMin(time);
        walk.localOperation(RuntimeEnvironment.getApplication(), 1);
        walk.netOperation(RuntimeEnvironment.getApplication());
        // The record's upload map becomes the server row, upserted on dataId, so local and server
        // copies describe the same walk.
        JsonObject row = Json.tree(walk.getUploadMap()).getAsJsonObject();
        rule.server.store.upsert("monitor", "dataId", userId, row);
    }
}
