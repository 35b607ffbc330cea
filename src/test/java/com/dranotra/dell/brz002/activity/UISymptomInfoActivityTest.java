/*
 * Robolectric tests for the symptom entry screen. open() waits until every grid cell is laid out,
 * because tap, name and like find cells by child index. A saved day goes to the server "symp"
 * table, where sym is a comma-separated list of codes, symDay the day's timestamp and symOther the
 * note, and to the local BrzDbSymptom table. One test opens the temperature screen from here: a
 * fever reading adds 发热, and taking 发热 off offers to delete that reading.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import com.seeker.calendar.SmartCalendarView;
import com.seeker.calendar.utils.CalendarUtils;

import custom.wbr.com.libcommonview.widget.likebutton.LikeButton;
import custom.wbr.com.libdb.BrzDbSymptom;
import custom.wbr.com.libdb.BrzDbTemp;
import stubserver.Store;
import wbr.com.libbase.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class UISymptomInfoActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** The Daily tab's "+" opens the screen; choosing 咳嗽 and 咳痰 saves today's record here and on the server. */
    @Test
    public void recordsTodaysSymptoms() {
        String userId = Store.text(rule.login(), "userId");
        DailyRecords.sync();

        UISymptomInfoActivity screen = open().get();
        GridView grid = screen.findViewById(R.id.gridview);
        // The grid holds eight cells, and the first is 无症状.
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals("无症状", name(grid, 0));
        // a new day starts on 无症状
        assertTrue(like(grid, 0).isLiked());

        tap(grid, "咳嗽");
        tap(grid, "咳痰");
        // Choosing any symptom turns 无症状 off.
        assertFalse(like(grid, 0).isLiked());
        screen.findViewById(R.id.btn_submit).performClick();

        Ui.waitFor(screen::isFinishing);
        List<JsonObject> rows = rule.server.store.live("symp", userId);
        assertEquals(1, rows.size());
        // The two choices are stored together as one comma-separated string of codes.
        assertEquals("002,003", Store.text(rows.get(0), "sym"));
        // The local copy is found through the same symDay as the server row.
        BrzDbSymptom local = BrzDbSymptom.loadValidBySymDay(screen, rows.get(0).get("symDay").getAsLong());
        assertEquals("002,003", local.sym);
        // After the server save the local row's localStatus is 0.
        assertEquals(0, local.localStatus);
    }

    /** Without a symptom or a note there is nothing to save: nothing is stored and the screen stays. */
    @Test
    public void noSymptomChosen() {
        String userId = Store.text(rule.login(), "userId");
        DailyRecords.sync();

        UISymptomInfoActivity screen = open().get();
        GridView grid = screen.findViewById(R.id.gridview);
        Button submit = screen.findViewById(R.id.btn_submit);
        // a tap on the cell (not on its button) takes 无症状 off but leaves the button on
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Submit stays enabled with nothing chosen, so the empty case is caught when submitting
        // and shown as a toast.
        assertTrue(submit.isEnabled());
        submit.performClick();
        Ui.waitFor(() -> true);
        assertEquals("请选择您的症状", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // table holds every row, live or not, so an empty table means nothing was sent; the local
        // lookup from 0 to Long.MAX_VALUE covers every day.
        assertTrue(rule.server.store.table("symp").isEmpty());
        assertTrue(BrzDbSymptom.loadValidBySymDay(screen, 0, Long.MAX_VALUE).isEmpty());

        // through the buttons, taking the last symptom off turns the button off
        tap(grid, "咳嗽");
        assertTrue(submit.isEnabled());
        tap(grid, "咳嗽");
        assertFalse(submit.isEnabled());
    }

    /**
     * The symptom screen opens the temperature screen for its day; a fever reading adds 发热 to the
     * day. Saving the day without 发热 offers to delete the fever reading: confirming deletes it here
     * and on the server and saves the day.
     */
    @Test
    public void feverReadingGoesWithFever() {
        String userId = Store.text(rule.login(), "userId");
        DailyRecords.sync();

        ActivityController<UISymptomInfoActivity> controller = open();
        UISymptomInfoActivity screen = controller.get();
        // ll_temperature starts the temperature screen; pausing and stopping the controller puts
        // this screen behind the new one.
        screen.findViewById(R.id.ll_temperature).performClick();
        controller.pause().stop();
        // Ui.next returns the TemperatureRecordActivity that the symptom screen started.
        TemperatureRecordActivity temperature = Ui.next(screen, TemperatureRecordActivity.class);
        ((EditText) temperature.findViewById(R.id.et_temp)).setText("38.2");
        temperature.findViewById(R.id.btn_save).performClick();
        Ui.waitFor(temperature::isFinishing);
        // A 38.2 reading adds code "005" to the server's day before the symptom screen comes back.
        assertEquals("005", Store.text(rule.server.store.live("symp", userId).get(0), "sym"));

        // Restart and resume reload the day, so 发热 appears at cell 5 and the reading list has one
        // row.
        controller.restart().resume();
        GridView grid = screen.findViewById(R.id.gridview);
        RecyclerView readings = screen.findViewById(R.id.rv_temperature);
        Ui.waitFor(() -> readings.getAdapter().getItemCount() == 1 && like(grid, 5).isLiked());
        assertEquals("发热", name(grid, 5));

        // 咳嗽 goes on and 发热 comes off, so the day is submitted without 发热 while a fever reading
        // remains.
        tap(grid, "咳嗽");
        tap(grid, "发热");
        screen.findViewById(R.id.btn_submit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当天有发热的体温记录，是否同步删除？",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Confirming deletes the reading and then saves the day.
        dialog.findViewById(R.id.dialog_confirm).performClick();

        Ui.waitFor(screen::isFinishing);
        assertTrue(rule.server.store.live("monitor", userId).isEmpty());
        // The deleted reading leaves the live set but stays in the table.
        assertEquals(1, rule.server.store.table("monitor").size());
        List<JsonObject> days = rule.server.store.live("symp", userId);
        assertEquals(1, days.size());
        // Only 咳嗽, code "002", remains on the day.
        assertEquals("002", Store.text(days.get(0), "sym"));
        assertTrue(BrzDbTemp.loadAllByDay(DailyRecords.today()).isEmpty());
    }

    /** Today's note stays on today: another day picked on the calendar shows and saves its own (none). */
    @Test
    public void noteStaysOnItsDay() {
        String userId = Store.text(rule.login(), "userId");
        // Today already holds code "002" with a note, which the screen must load into edt_other.
        DailyRecords.symptoms(rule, userId, 1_600_000_000_001L, DailyRecords.today(), "002").addProperty("symOther", "夜里咳醒");
        DailyRecords.sync();

        UISymptomInfoActivity screen = open().get();
        EditText note = screen.findViewById(R.id.edt_other);
        // The note arrives after the load, so the test waits for it instead of reading it at once.
        Ui.waitFor(() -> "夜里咳醒".equals(note.getText().toString()));
        screen.findViewById(R.id.tv_date).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        ((SmartCalendarView) calendar.findViewById(R.id.smartCalendar)).getSelectedController().onDayClicked(CalendarUtils.nextDay(-1));
        // The right toolbar button confirms yesterday as the day shown.
        calendar.findViewById(R.id.tv_toolbar_right).performClick();
        TextView date = screen.findViewById(R.id.tv_date);
        // The date label switching to yesterday shows that the day has been reloaded.
        Ui.waitFor(() -> date.getText().toString().equals(TimeUtils.stamp2Time(CalendarUtils.nextDay(-1).getDate().getTime(), "yyyy年MM月dd日")));
        // Yesterday has no note, so the field empties instead of keeping today's.
        assertEquals("", note.getText().toString());

        tap(screen.findViewById(R.id.gridview), "咳嗽");
        screen.findViewById(R.id.btn_submit).performClick();
        Ui.waitFor(screen::isFinishing);
        List<JsonObject> days = rule.server.store.live("symp", userId);
        // Today's record keeps its note, and the new record for yesterday is saved with an empty
        // one.
        assertEquals(2, days.size());
        assertEquals("夜里咳醒", Store.text(days.get(0), "symOther"));
        assertEquals("", Store.text(days.get(1), "symOther"));
    }

    /** Another day picked on the calendar and closed with X is dropped: the symptoms go to the day shown. */
    @Test
    public void calendarClosedWithXKeepsTheDayShown() {
        String userId = Store.text(rule.login(), "userId");
        DailyRecords.sync();

        UISymptomInfoActivity screen = open().get();
        screen.findViewById(R.id.tv_date).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        ((SmartCalendarView) calendar.findViewById(R.id.smartCalendar)).getSelectedController().onDayClicked(CalendarUtils.nextDay(-1));
        // The X drops yesterday, so the submit below goes to today.
        calendar.findViewById(R.id.iv_toolbar_left).performClick();
        tap(screen.findViewById(R.id.gridview), "咳嗽");
        screen.findViewById(R.id.btn_submit).performClick();

        Ui.waitFor(screen::isFinishing);
        List<JsonObject> days = rule.server.store.live("symp", userId);
        assertEquals(1, days.size());
        // symDay is today's yyyy-MM-dd parsed to a timestamp, that is, the start of the day.
        assertEquals(TimeUtils.time2Stamp(DailyRecords.today(), "yyyy-MM-dd"), days.get(0).get("symDay").getAsLong());
    }

    /**
     * Returns the controller so that a test can drive the lifecycle, and waits until every adapter
     * item is a child of the grid.
     */
    private ActivityController<UISymptomInfoActivity> open() {
        Activity daily = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<UISymptomInfoActivity> controller = Robolectric.buildActivity(UISymptomInfoActivity.class,
                UISymptomInfoActivity.jumpIntent(daily)).setup();
        GridView grid = controller.get().findViewById(R.id.gridview);
        Ui.waitFor(() -> grid.getChildCount() == grid.getAdapter().getCount() && grid.getChildCount() > 0);
        return controller;
    }

    /**
     * position is a child index, which matches the adapter position only while all cells are laid
     * out.
     */
    static String name(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tv_symptomName)).getText().toString();
    }

    /**
     * The cell's LikeButton holds the choice, and isLiked reports it.
     */
    static LikeButton like(GridView grid, int position) {
        return grid.getChildAt(position).findViewById(R.id.imgv_symptom);
    }

    /**
     * Clicks the LikeButton of the first cell with this label, not the cell itself; a missing
     * label fails the test with an AssertionError.
     */
    static void tap(GridView grid, String symptom) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (symptom.equals(name(grid, i))) {
                like(grid, i).performClick();
                Ui.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no symptom " + symptom);
    }
}
