package com.dranotra.dell.brz002.medcin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.MedTests;
import com.github.mikephil.charting.charts.BarChart;
import com.seeker.calendar.CalendarDay;
import com.seeker.calendar.SmartCalendarView;
import com.seeker.calendar.utils.CalendarUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import custom.wbr.com.libcommonview.widget.UnitTextView;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class UIUseMedcinRecordActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private static String text(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof UnitTextView ? ((UnitTextView) v).getText().toString() : ((TextView) v).getText().toString();
    }

    /**
     * The history sums the week's planned doses, draws them, takes a manual count for today
     * (uploaded), shows another day of the strip and another range of the calendar.
     */
    @Test
    public void weekHistoryManualCountDaysAndRange() {
        String userId = Store.text(rule.login(), "userId");
        MedTests.loadCatalogue(rule);
        MedTests.syncedPlan(rule, userId, 1005, "茶碱缓释片", "片剂", 2, "8:00,20:00", 70);

        UIUseMedcinRecordActivity screen = Robolectric.buildActivity(UIUseMedcinRecordActivity.class,
                UIUseMedcinRecordActivity.jumpIntent(Robolectric.setupActivity(android.app.Activity.class))).setup().get();
        Ui.waitFor(() -> "14".equals(text(screen.getWindow().getDecorView(), R.id.utv_plan)));
        assertEquals("0", text(screen.getWindow().getDecorView(), R.id.utv_real));
        BarChart chart = screen.findViewById(R.id.barChart);
        Ui.waitFor(() -> chart.getData() != null);
        assertEquals(2, chart.getData().getDataSetCount());
        assertEquals(7, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(2f, chart.getData().getDataSetByIndex(0).getEntryForIndex(6).getY(), 0.01f);

        // today's manual count: 2
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        MedTests.row(list, "茶碱缓释片").findViewById(R.id.iv_arrow).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class)).setValue(2);
        MedTests.findText(picker.getWindow().getDecorView(), "确定").performClick();
        Ui.waitFor(() -> "2".equals(text(screen.getWindow().getDecorView(), R.id.utv_real)));
        assertEquals("2", text(MedTests.row(list, "茶碱缓释片"), R.id.tv_medCountReal));
        MedTests.runStartedServices();
        assertEquals(2, rule.server.store.live("medrecord", userId).size());
        assertEquals("1005", Store.text(rule.server.store.live("medrecord", userId).get(0), "medId"));

        // the first day of the strip: no dose taken that day
        RecyclerView strip = screen.findViewById(R.id.recyclerCal);
        CalendarDay first = CalendarUtils.nextDay(-6);
        strip.scrollToPosition(0);
        Ui.waitFor(() -> strip.findViewHolderForAdapterPosition(0) != null);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        Ui.waitFor(() -> String.valueOf(first.day).equals(text(screen.getWindow().getDecorView(), R.id.tv_date_pic)));
        Ui.waitFor(() -> "0".equals(text(MedTests.row(list, "茶碱缓释片"), R.id.tv_medCountReal)));

        // the 1st to the 5th of last month
        screen.findViewById(R.id.tv_date).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.imgv_pre).performClick();
        SmartCalendarView calendar = range.findViewById(R.id.smartCalendar);
        Ui.waitFor(() -> shownMonth(calendar) != null);
        MedTests.findText(shownMonth(calendar), "1").performClick();
        MedTests.findText(shownMonth(calendar), "5").performClick();
        range.findViewById(R.id.tv_toolbar_right).performClick();
        assertTrue(!range.isShowing());
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        assertEquals(last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月1日~" + (last.get(Calendar.MONTH) + 1) + "月5日",
                text(screen.getWindow().getDecorView(), R.id.tv_date));
        Ui.waitFor(() -> "10".equals(text(screen.getWindow().getDecorView(), R.id.utv_plan)));
        assertEquals("0", text(screen.getWindow().getDecorView(), R.id.utv_real));
    }

    /** The month page the calendar shows (the one laid out at its left edge). */
    private static View shownMonth(SmartCalendarView calendar) {
        Ui.waitFor(() -> true);
        for (int i = 0; i < calendar.getChildCount(); i++) {
            if (calendar.getChildAt(i).getLeft() == 0 && calendar.getChildAt(i).getWidth() > 0) return calendar.getChildAt(i);
        }
        return null;
    }

    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
