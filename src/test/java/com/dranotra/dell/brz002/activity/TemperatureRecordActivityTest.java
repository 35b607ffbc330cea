/*
 * Robolectric tests for the temperature entry screen, run against the stub server that ServerRule
 * starts and logs into. Each test logs in, seeds readings on the server through DailyRecords when
 * it needs them, and calls DailyRecords.sync before opening the screen, so the local BrzDbTemp
 * rows already hold what was seeded. After a save or delete, each test checks both copies: the
 * user's live "monitor" and "symp" rows in the server store, and the local rows for today.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;
import com.seeker.calendar.SmartCalendarView;
import com.seeker.calendar.utils.CalendarUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import custom.wbr.com.libdb.BrzDbTemp;
import stubserver.Store;
import wbr.com.libbase.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class TemperatureRecordActivityTest {

    /**
     * JUnit builds a new test instance, and with it a new ServerRule, for every test method.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /** The Daily tab's 体温 button: a fever reading is saved here and on the server, and 发热 joins the day's symptoms. */
    @Test
    public void recordsATemperature() {
        // login returns a JSON object whose "userId" picks out this user's rows in the store.
        String userId = Store.text(rule.login(), "userId");
        DailyRecords.sync();

        TemperatureRecordActivity screen = open();
        EditText value = screen.findViewById(R.id.et_temp);
        value.setText("37.8");
        assertTrue(screen.findViewById(R.id.btn_save).isEnabled());
        screen.findViewById(R.id.btn_save).performClick();

        // The save runs in the background, so the store is read only after the screen has
        // finished.
        Ui.waitFor(screen::isFinishing);
        List<JsonObject> readings = rule.server.store.live("monitor", userId);
        assertEquals(1, readings.size());
        // The 0.001 delta absorbs floating-point error in the stored double.
        assertEquals(37.8, readings.get(0).get("valueDouble1").getAsDouble(), 0.001);
        assertEquals("10", Store.text(readings.get(0), "monitorType"));
        // Only the date part is checked, a space ending it, because the time of day is when the
        // save ran.
        assertTrue(Store.text(readings.get(0), "monitorTime").startsWith(DailyRecords.today() + " "));
        List<BrzDbTemp> local = BrzDbTemp.loadAllByDay(DailyRecords.today());
        assertEquals(1, local.size());
        // The local row carries the same dataId as the server row, which links the two copies.
        assertEquals(Store.text(readings.get(0), "dataId"), String.valueOf(local.get(0).dataId));
        // 37.8 counts as a fever, so the day's symptom record gains code "005", which the symptom
        // screens show as 发热.
        assertEquals("005", Store.text(rule.server.store.live("symp", userId).get(0), "sym"));
    }

    /** Another day picked on the calendar and closed with X is dropped: the reading goes to the day shown. */
    @Test
    public void calendarClosedWithXKeepsTheDayShown() {
        String userId = Store.text(rule.login(), "userId");
        DailyRecords.sync();

        TemperatureRecordActivity screen = open();
        // Tapping the date opens the calendar dialog, which getLatestDialog then returns.
        screen.findViewById(R.id.tv_date).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        ((SmartCalendarView) calendar.findViewById(R.id.smartCalendar)).getSelectedController().onDayClicked(CalendarUtils.nextDay(-1));
        // iv_toolbar_left is the X; closing with it must discard yesterday, the day picked through
        // nextDay(-1).
        calendar.findViewById(R.id.iv_toolbar_left).performClick();
        assertEquals(TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy年MM月dd日"),
                ((TextView) screen.findViewById(R.id.tv_date)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_temp)).setText("36.6");
        screen.findViewById(R.id.btn_save).performClick();

        Ui.waitFor(screen::isFinishing);
        List<JsonObject> readings = rule.server.store.live("monitor", userId);
        assertEquals(1, readings.size());
        // The first ten characters of monitorTime are its yyyy-MM-dd date.
        assertEquals(DailyRecords.today(), Store.text(readings.get(0), "monitorTime").substring(0, 10));
        assertEquals(1, BrzDbTemp.loadAllByDay(DailyRecords.today()).size());
    }

    /** The screen takes 35 to 42 ℃ and four readings a day. */
    @Test
    public void rangeAndFourADay() {
        String userId = Store.text(rule.login(), "userId");
        DailyRecords.sync();

        TemperatureRecordActivity screen = open();
        EditText value = screen.findViewById(R.id.et_temp);
        // 34.9 is just under the lower bound of 35, so typing it shows the range toast and
        // disables save.
        value.setText("34.9");
        assertEquals("体温范围35~42℃", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.btn_save).isEnabled());
        // 42.1 is just over the upper bound of 42.
        value.setText("42.1");
        assertFalse(screen.findViewById(R.id.btn_save).isEnabled());
        // 36.6 is inside the range, so save is enabled again.
        value.setText("36.6");
        assertTrue(screen.findViewById(R.id.btn_save).isEnabled());
        // The first screen is finished so that a fresh one, opened after the next sync, loads the
        // four seeded readings.
        screen.finish();

        // Four readings at "01:00:00" to "04:00:00" today, with dataIds ending 001 to 004, fill
        // the day's quota; "0" + i gives "01" to "04".
        for (int i = 1; i <= 4; i++) {
            DailyRecords.temperature(rule, userId, 1_600_000_000_000L + i, DailyRecords.today(), "0" + i + ":00:00", 36.5);
        }
        DailyRecords.sync();
        screen = open();
        RecyclerView list = screen.findViewById(R.id.rv_temperature);
        // The list must show all four readings before the fifth save is tried.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 4);
        ((EditText) screen.findViewById(R.id.et_temp)).setText("36.6");
        screen.findViewById(R.id.btn_save).performClick();
        // The always-true wait lets the rejected save post its toast before the toast is read.
        Ui.waitFor(() -> true);
        assertEquals("当天已经录入四次体温，不能再次录入", ShadowToast.getTextOfLatestToast());
        // A rejected save keeps the screen open, and the server still holds four readings.
        assertFalse(screen.isFinishing());
        assertEquals(4, rule.server.store.live("monitor", userId).size());
    }

    /** A long press on a reading deletes it here and on the server. */
    @Test
    public void deletesAReading() {
        String userId = Store.text(rule.login(), "userId");
        // The two readings are 36.4 at 08:00 (dataId ending 001) and 36.9 at 09:00 (dataId ending
        // 002).
        DailyRecords.temperature(rule, userId, 1_600_000_000_001L, DailyRecords.today(), "08:00:00", 36.4);
        DailyRecords.temperature(rule, userId, 1_600_000_000_002L, DailyRecords.today(), "09:00:00", 36.9);
        DailyRecords.sync();

        TemperatureRecordActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.rv_temperature);
        // Both the count and a bound first row are awaited, since findViewHolderForAdapterPosition
        // returns null until the row is laid out.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        // newest first
        assertEquals("36.9 ℃", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_temperature)).getText().toString());
        // The long press on the newest reading, 36.9, opens the delete confirmation.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否删除该条体温记录", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();

        Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
        List<JsonObject> live = rule.server.store.live("monitor", userId);
        assertEquals(1, live.size());
        // Only the older reading, dataId 1600000000001, survives.
        assertEquals("1600000000001", Store.text(live.get(0), "dataId"));
        assertEquals(1, BrzDbTemp.loadAllByDay(DailyRecords.today()).size());
    }

    /**
     * setup takes the activity through create, start and resume before it is returned.
     */
    private TemperatureRecordActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemperatureRecordActivity.class);
        return Robolectric.buildActivity(TemperatureRecordActivity.class, intent).setup().get();
    }
}
