/*
 * Robolectric tests for the symptom history screen. Each test seeds symptom and temperature
 * records on the stub server at chosen day offsets, syncs them locally, opens the screen through
 * jumpIntent from a plain Activity and reads the rows. By default the screen covers the last seven
 * days, so records eight, nine or twenty days back stay hidden until the calendar picks a range
 * that holds them. Rows run from the oldest day to the newest.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.seeker.calendar.SmartCalendarView;
import com.seeker.calendar.utils.CalendarUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import custom.wbr.com.libcommonview.widget.statuslayout.StateLayout;
import custom.wbr.com.libcommonview.widget.statuslayout.Status;
import stubserver.Store;
import wbr.com.libbase.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class UISymptomHistoryActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** The Daily tab's symptom grid opens the last seven days: each day with records shows its symptoms, note and readings. */
    @Test
    public void showsTheWeek() {
        String userId = Store.text(rule.login(), "userId");
        // Today holds codes "002,003", which the row shows as 咳嗽 and 咳痰.
        DailyRecords.symptoms(rule, userId, 1_600_000_000_001L, DailyRecords.today(), "002,003");
        // Two days ago holds code "005" (发热) and one 38.1 reading at 08:30, so only that row gets
        // a temperature list.
        DailyRecords.symptoms(rule, userId, 1_600_000_000_002L, DailyRecords.daysAgo(2), "005");
        DailyRecords.temperature(rule, userId, 1_600_000_000_003L, DailyRecords.daysAgo(2), "08:30:00", 38.1);
        // Nine days back lies outside the week, which is why only two rows are expected.
        DailyRecords.symptoms(rule, userId, 1_600_000_000_004L, DailyRecords.daysAgo(9), "004");
        DailyRecords.sync();

        UISymptomHistoryActivity screen = open();
        RecyclerView days = screen.findViewById(R.id.rv_history);
        // Waiting for position 1 to be bound ensures both rows are laid out.
        Ui.waitFor(() -> days.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, days.getAdapter().getItemCount());
        // Position 0 is the older day, as the list runs oldest first.
        View older = days.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(day(DailyRecords.daysAgo(2)), text(older, R.id.tv_date));
        assertEquals("发热", text(older, R.id.tv_symptomName).trim());
        RecyclerView readings = older.findViewById(R.id.rv_temperature);
        assertEquals(1, readings.getAdapter().getItemCount());
        assertTrue(older.findViewById(R.id.tv_temperature).getVisibility() == View.VISIBLE);
        View today = days.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(day(DailyRecords.today()), text(today, R.id.tv_date));
        assertTrue(text(today, R.id.tv_symptomName).contains("咳嗽"));
        assertTrue(text(today, R.id.tv_symptomName).contains("咳痰"));
        // Today has no readings, so its temperature heading is GONE.
        assertTrue(today.findViewById(R.id.tv_temperature).getVisibility() == View.GONE);
    }

    /** A week without records shows the empty page. */
    @Test
    public void emptyWeek() {
        String userId = Store.text(rule.login(), "userId");
        // Eight days back falls just outside the seven-day window, so the week is empty.
        DailyRecords.symptoms(rule, userId, 1_600_000_000_001L, DailyRecords.daysAgo(8), "002");
        DailyRecords.sync();

        UISymptomHistoryActivity screen = open();
        StateLayout state = screen.findViewById(R.id.state_layout);
        assertEquals(Status.EMPTY, state.getStatus());
        // The list itself is hidden behind the empty page.
        assertFalse(screen.findViewById(R.id.rv_history).isShown());
    }

    /** Another range is chosen on the calendar: both ends must be tapped, then the list shows that range. */
    @Test
    public void choosesAnotherRange() {
        String userId = Store.text(rule.login(), "userId");
        // Twenty days back lies inside the range picked below, which runs from 22 to 18 days back.
        DailyRecords.symptoms(rule, userId, 1_600_000_000_001L, DailyRecords.daysAgo(20), "004");
        DailyRecords.sync();

        UISymptomHistoryActivity screen = open();
        assertEquals(Status.EMPTY, ((StateLayout) screen.findViewById(R.id.state_layout)).getStatus());
        screen.findViewById(R.id.tv_calendar).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        // tv_toolbar_right confirms the range; with no ends tapped it only toasts and leaves the
        // dialog open.
        calendar.findViewById(R.id.tv_toolbar_right).performClick();
        assertEquals("请点击日历选择起始时间和截止时间", ShadowToast.getTextOfLatestToast());
        assertTrue(calendar.isShowing());

        SmartCalendarView days = calendar.findViewById(R.id.smartCalendar);
        // The first tap sets the start at 22 days back and the second sets the end at 18.
        days.getSelectedController().onDayClicked(CalendarUtils.nextDay(-22));
        days.getSelectedController().onDayClicked(CalendarUtils.nextDay(-18));
        calendar.findViewById(R.id.tv_toolbar_right).performClick();

        // With both ends set, confirming closes the dialog and reloads the list for that range.
        assertFalse(calendar.isShowing());
        RecyclerView list = screen.findViewById(R.id.rv_history);
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(day(DailyRecords.daysAgo(20)), text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_date));
        // Code "004" shows as 喘息.
        assertEquals("喘息", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_symptomName).trim());
    }

    /**
     * The screen is started from a plain Activity, because jumpIntent takes a calling Activity.
     */
    private UISymptomHistoryActivity open() {
        Activity daily = Robolectric.buildActivity(Activity.class).setup().get();
        return Robolectric.buildActivity(UISymptomHistoryActivity.class,
                UISymptomHistoryActivity.jumpIntent(daily)).setup().get();
    }

    /**
     * Turns a yyyy-MM-dd day into the yyyy年MM月dd日 label the rows show, going through a timestamp.
     */
    private static String day(String day) {
        return TimeUtils.stamp2Time(TimeUtils.time2Stamp(day, "yyyy-MM-dd"), "yyyy年MM月dd日");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
