/*
 * Seeds a medicine catalogue and a synced plan of two doses a day, opens DailyFragment through
 * MedTests, and drives the medication card by clicks. Each save is checked on the stub server:
 * live counts the user's medrecord rows for one day, and the test polls until the expected count
 * appears.
 */
package com.dranotra.dell.brz002.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.MedTests;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import stubserver.Store;
import wbr.com.libbase.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class DailyMedCardTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * One day in milliseconds: 24 × 3600 × 1000.
     */
    private static final long DAY = 86_400_000L;

    /**
     * Counts the user's live medrecord rows whose useDay, normalized with stampDayMin, equals
     * useDay; the argument must be normalized the same way to match anything.
     */
    private int live(String userId, long useDay) {
        int n = 0;
        for (JsonObject row : rule.server.store.live("medrecord", userId)) {
            if (TimeUtils.stampDayMin(Long.parseLong(Store.text(row, "useDay"))) == useDay) n++;
        }
        return n;
    }

    /**
     * The Daily tab's dose card: "yes" to yesterday's doses records the plan's count for
     * yesterday; today's stars save a count and a new count replaces it (uploadrecord, delrecord).
     */
    @Test
    public void yesterdayAndTodaysDoses() {
        String userId = Store.text(rule.login(), "userId");
        MedTests.loadCatalogue(rule);
        MedTests.syncedPlan(rule, userId, 1005, "茶碱缓释片", "片剂", 2, "8:00,20:00", 5);
        long today = TimeUtils.stampDayMin(System.currentTimeMillis());
        // Stepping back only half a day before normalizing again lands on yesterday without
        // relying on that day being exactly DAY long.
        long yesterday = TimeUtils.stampDayMin(today - DAY / 2);

        DailyFragment daily = MedTests.openDaily();
        View root = daily.getView();
        Ui.waitFor(() -> root.findViewById(R.id.linear_zuori).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.linear_medYes).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, root.findViewById(R.id.linear_zuori).getVisibility());
        // Answering yes for yesterday stores two records, the plan's count of 2.
        Ui.waitFor(() -> live(userId, yesterday) == 2);

        RecyclerView card = root.findViewById(R.id.lsv_medcin);
        View row = MedTests.row(card, "茶碱缓释片");
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_medCount)).getText().toString());
        assertEquals("/2次", ((TextView) row.findViewById(R.id.tv_medUnit)).getText().toString());
        tapStar(card, 2);
        root.findViewById(R.id.btn_save_med).performClick();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // Two stars saved give two records for today.
        Ui.waitFor(() -> live(userId, today) == 2);
        Ui.waitFor(() -> "2".equals(((TextView) MedTests.row(card, "茶碱缓释片").findViewById(R.id.tv_medCount)).getText().toString()));

        // the stars stay open: one dose instead of two
        tapStar(card, 1);
        Ui.waitFor(() -> root.findViewById(R.id.btn_save_med).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.btn_save_med).performClick();
        // Saving one star replaces today's two records with one, and yesterday's two are left
        // alone.
        Ui.waitFor(() -> live(userId, today) == 1);
        assertEquals(2, live(userId, yesterday));
    }

    /**
     * Taps the n-th star (1-based) of the plan's rating bar, opening the bar first when it is
     * closed (the end of the tab's first sync closes it).
     */
    private static void tapStar(RecyclerView card, int n) {
        // The condition both waits and acts: each poll reopens a closed bar through ll_toggle, and
        // passes only once star n exists and has a click listener.
        Ui.waitFor(() -> {
            View row = MedTests.row(card, "茶碱缓释片");
            ViewGroup stars = row.findViewById(R.id.ratingBar);
            if (stars.getVisibility() != View.VISIBLE) row.findViewById(R.id.ll_toggle).performClick();
            return stars.getVisibility() == View.VISIBLE && stars.getChildCount() >= n
                    && stars.getChildAt(n - 1).hasOnClickListeners();
        });
        // The row is looked up again because the list may have rebound its views during the wait.
        ViewGroup stars = MedTests.row(card, "茶碱缓释片").findViewById(R.id.ratingBar);
        stars.getChildAt(n - 1).performClick();
    }
}
