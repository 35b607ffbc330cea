/*
 * Checks the BMI history screen. Two readings are seeded locally and on the stub server. The
 * screen is reached from the hub through the BMI screen, and the test checks the bar chart, the
 * latest-reading panel, the newest-first list and deleting by long press. It expects a delete to
 * flag the server row invalid, remove the local row and redraw the chart.
 */
package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import custom.wbr.com.libdb.BrzDbBmi;
import stubserver.Store;
import wbr.com.libbase.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class SelfTestBMIHistoryActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** A BMI reading saved and uploaded earlier. */
    private void reading(String userId, long recId, String time, double height, double weight, double bmi) {
        BrzDbBmi record = new BrzDbBmi();
        record.recId = recId;
        record.recordTime = time;
        // The day field comes from parsing the same time string, so it always agrees with
        // recordTime.
        record.recordDay = TimeUtils.stampDayMin(TimeUtils.time2Stamp(time, "yyyy-MM-dd HH:mm:ss"));
        record.createTime = time;
        record.updateTime = time;
        record.height = height;
        record.weight = weight;
        record.bmi = bmi;
        record.localOperation(RuntimeEnvironment.getApplication(), 0);
        JsonObject row = new JsonObject();
        // Every upload value is copied in as a JSON string property.
        for (java.util.Map.Entry<String, String> e : record.getUploadMap().entrySet()) row.addProperty(e.getKey(), e.getValue());
        rule.server.store.upsert("monitor", "dataId", userId, row);
    }

    @Test
    public void bmiHistoryChartsListsAndDeletesReadings() {
        String userId = Store.text(rule.login(), "userId");
        // 60 / 1.7² = 20.76 and 70 / 1.7² = 24.22, stored as 20.8 and 24.2.
        reading(userId, 101, "2024-03-01 08:00:00", 170, 60, 20.8);
        reading(userId, 102, "2024-03-08 08:00:00", 170, 70, 24.2);

        SelfTestToolsActivity hub = SelfTestScreens.openHub();
        hub.findViewById(R.id.linear_bmi).performClick();
        SelfTestBMIInfoActivity bmi = Ui.next(hub, SelfTestBMIInfoActivity.class);
        // The toolbar's right icon opens the history.
        bmi.findViewById(R.id.iv_toolbar_right).performClick();
        SelfTestBMIHistoryActivity history = Ui.next(bmi, SelfTestBMIHistoryActivity.class);

        // the chart: one bar per reading, the latest one in the panel
        Ui.waitFor(() -> history.findViewById(R.id.barchart) != null);
        BarChart chart = history.findViewById(R.id.barchart);
        assertEquals(2, chart.getData().getEntryCount());
        // Entry index 1 holds 24.2, the later reading, so the bars run oldest to newest.
        assertEquals(24.2f, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.001f);
        assertEquals("24.2", ((TextView) history.findViewById(R.id.tv_bmi_value)).getText().toString());
        // The panel shows the latest reading, dated 2024-03-08, written as 年月日.
        assertEquals("2024年03月08日", ((TextView) history.findViewById(R.id.tv_date)).getText().toString());

        // the list, newest first; a long press deletes a reading here and on the server
        ((TabLayout) history.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Ui.waitFor(() -> history.findViewById(R.id.recyclerView) != null);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // Waits until both rows are laid out before reading the first holder.
        Ui.waitFor(() -> list.getChildCount() == 2);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The first row is 24.2, the later reading: the list is newest first.
        assertEquals("24.2", ((TextView) first.itemView.findViewById(R.id.tv_bmi_value)).getText().toString());
        first.itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Runs the posted delete before the item count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // On the server the deleted row is expected to stay with validFlag false, found by dataId
        // 102, which equals its local recId.
        Ui.waitFor(() -> !rule.server.store.select("monitor", r -> Store.text(r, "dataId").equals("102")).get(0)
                .get("validFlag").getAsBoolean());
        // Local removal completes asynchronously, so the test waits for it.
        Ui.waitFor(() -> DataSupport.findAll(BrzDbBmi.class).size() == 1);
        List<BrzDbBmi> left = DataSupport.findAll(BrzDbBmi.class);
        assertEquals(101, left.get(0).recId);
        // the chart follows
        assertEquals(1, chart.getData().getEntryCount());
        // Reading 101 is still live on the server.
        assertFalse(rule.server.store.live("monitor", userId).isEmpty());
    }
}
