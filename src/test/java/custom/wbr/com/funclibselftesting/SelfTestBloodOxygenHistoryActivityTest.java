/*
 * Drives the blood-oxygen history screen end to end against the stub server held by ServerRule.
 * Readings are first entered through the static enter helper of the manual-entry test, then the
 * history is reached from DailyTab and its nested lists are read through their adapters. Each test
 * waits for the server's live rows before opening the Daily tab, so the history starts from known
 * data. It calls rule.settle() before deleting, so no sync still running can restore the row. A
 * deletion is then checked on the stub server, in the local BrzDbBloodOxygen rows and in the lists
 * or chart on screen.
 */
package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import custom.wbr.com.libcommonview.CurveChartView;
import custom.wbr.com.libdb.BrzDbBloodOxygen;
import custom.wbr.com.libdb.DBWarn;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SelfTestBloodOxygenHistoryActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The Daily tab's SpO2 title opens the history; its list shows the day's readings (a low one
     * in red), a tap opens a reading's detail, a long press deletes it here and on the server.
     */
    @Test
    public void listsOpensAndDeletesReadings() {
        String userId = Store.text(rule.login(), "userId");
        DBWarn warn = DBWarn.getDbWarn(RuntimeEnvironment.getApplication());
        // With thresholds 95 and 90, the reading of 97 is at or above 95 and gets the normal
        // colour, while 86 is below 90 and gets the level-20 warning colour, as asserted further
        // down.
        warn.bloodWarningLevel10 = 95;
        warn.bloodWarningLevel20 = 90;
        warn.saveOrUpdate();
        // enter returns as soon as submit is tapped, so each save is awaited before the next
        // starts; otherwise the second reading would race the first.
        Ui.waitFor(SelfTestBloodOxygenManualInputActivityTest.enter("97", "70", "3.5")::isFinishing);
        Ui.waitFor(SelfTestBloodOxygenManualInputActivityTest.enter("86", "95", "1.5")::isFinishing);
        // Both readings must be live on the server before DailyTab opens, so the day list is built
        // from two stored rows.
        Ui.waitFor(() -> rule.server.store.live("ox", userId).size() == 2);

        DailyTab daily = DailyTab.open();
        daily.tap(R.id.linear_xy_text);
        SelfTestBloodOxygenHistoryActivity history = Ui.next(daily.host, SelfTestBloodOxygenHistoryActivity.class);
        // Switches the history to its list; days has one row per day, and each row holds its own
        // lsv_fev1 ListView of readings.
        history.findViewById(R.id.linear_xy_list).performClick();
        ListView days = history.findViewById(R.id.lsv_xy);
        Ui.waitFor(() -> days.getAdapter().getCount() == 1);
        // getView with no convertView builds a fresh row from the adapter's current data.
        View day = days.getAdapter().getView(0, null, days);
        ListView readings = day.findViewById(R.id.lsv_fev1);
        assertEquals(2, readings.getAdapter().getCount());
        // newest first
        View low = readings.getAdapter().getView(0, null, readings);
        TextView lowScore = low.findViewById(R.id.tv_score_xy);
        // The score can fill in after the row is built, so its text is awaited before its colour
        // is read.
        Ui.waitFor(() -> "86".equals(lowScore.getText().toString()));
        assertEquals(DBWarn.warnColorLevel20(), lowScore.getCurrentTextColor());
        assertEquals("95", ((TextView) low.findViewById(R.id.tv_xinlv)).getText().toString());
        View normal = readings.getAdapter().getView(1, null, readings);
        assertEquals(DBWarn.normalColor(), ((TextView) normal.findViewById(R.id.tv_score_xy)).getCurrentTextColor());

        low.performClick();
        SelfTestBloodOxygenInfoActivity info = Ui.next(history, SelfTestBloodOxygenInfoActivity.class);
        // The detail shows the stored double, so the "86" typed in comes back as "86.0", while
        // edt_huxilv keeps "1.5".
        assertEquals("86.0", ((EditText) info.findViewById(R.id.edt_bloodBaoHe)).getText().toString());
        assertEquals("1.5", ((EditText) info.findViewById(R.id.edt_huxilv)).getText().toString());

        // the sync the Daily tab started is over: it can't bring the reading back
        rule.settle();
        low.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Ui.waitFor(() -> rule.server.store.live("ox", userId).size() == 1);
        // The one live row left is the 97 reading, so only the long-pressed 86 was removed.
        assertEquals(97.0, rule.server.store.live("ox", userId).get(0).get("ox").getAsDouble(), 0);
        assertEquals(1, BrzDbBloodOxygen.loadAllValid(RuntimeEnvironment.getApplication(), BrzDbBloodOxygen.class).size());
        // The rows are rebuilt from the adapter here because the views fetched earlier don't
        // follow the reload.
        Ui.waitFor(() -> days.getAdapter().getCount() == 1
                && ((ListView) days.getAdapter().getView(0, null, days).findViewById(R.id.lsv_fev1)).getAdapter().getCount() == 1);
    }

    /**
     * The date range picker closed with its left icon keeps the range: a reading deleted then
     * leaves the list and the chart.
     */
    @Test
    public void deletesAfterTheRangePickerIsClosed() {
        String userId = Store.text(rule.login(), "userId");
        Ui.waitFor(SelfTestBloodOxygenManualInputActivityTest.enter("97", "70", "3.5")::isFinishing);
        Ui.waitFor(() -> rule.server.store.live("ox", userId).size() == 1);

        DailyTab daily = DailyTab.open();
        daily.tap(R.id.linear_xy_text);
        SelfTestBloodOxygenHistoryActivity history = Ui.next(daily.host, SelfTestBloodOxygenHistoryActivity.class);
        // the screen settles on 全部, about half a second after it opens
        ImageView all = history.findViewById(R.id.imgv_all);
        // The selected range is read from the drawable the icon was created from; until it is
        // ui_check, the chart may not yet hold the full range.
        Ui.waitFor(() -> shadowOf(all.getDrawable()).getCreatedFromResId() == R.drawable.ui_check);
        CurveChartView chart = history.findViewById(R.id.curveRectangleChartView);
        // The chart holds one point per reading, here the single 97.
        assertEquals(1, chart.getPointX().size());
        history.findViewById(R.id.cl_time).performClick();
        // Closes the range dialog with its left toolbar icon rather than choosing a range; the
        // rest of the test shows that the kept range still reloads after a delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_toolbar_left).performClick();

        history.findViewById(R.id.linear_xy_list).performClick();
        ListView days = history.findViewById(R.id.lsv_xy);
        Ui.waitFor(() -> days.getAdapter().getCount() == 1);
        View day = days.getAdapter().getView(0, null, days);
        ListView readings = day.findViewById(R.id.lsv_fev1);
        // As in the first test, the Daily tab's sync is settled first so it can't restore the
        // deleted reading.
        rule.settle();
        readings.getAdapter().getView(0, null, readings).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Ui.waitFor(() -> rule.server.store.live("ox", userId).isEmpty());
        Ui.waitFor(() -> days.getAdapter().getCount() == 0);
        // The chart must drop the point too, not only the list.
        Ui.waitFor(() -> chart.getPointX().isEmpty());
    }
}
