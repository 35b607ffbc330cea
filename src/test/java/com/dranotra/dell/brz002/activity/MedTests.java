/*
 * Helpers for tests of the medicine screens: they put data where the app's syncs would leave it
 * and then run those syncs. loadCatalogue copies the stub server's medicine table straight into
 * the phone's database. syncedPlan writes a plan on the server and runs the plan sync, so the app
 * pulls the plan down itself. runStartedServices stands in for the system by running every queued
 * IntentService, so it must be called after any step that starts one. findText and row look up
 * list rows by the text they show, scrolling the RecyclerView when the row isn't laid out yet.
 */
package com.dranotra.dell.brz002.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.dranotra.dell.brz002.fragment.DailyFragment;
import com.dranotra.dell.brz002.service.MedPlanSyncService;

import custom.wbr.com.libdb.DBMedcin;
import stubserver.Store;
import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.TimeUtils;

/** Test helpers of the medicine screens: the catalogue on the phone, the sync services run. */
public final class MedTests {

    /**
     * Only static helpers.
     */
    private MedTests() {
    }

    /** The catalogue as the sync leaves it on the phone (rows of the server's medicine table). */
    public static void loadCatalogue(ServerRule rule) {
        for (JsonObject row : rule.server.store.table("medicine")) {
            // Each server row goes back to JSON text and Gson parses it into a DBMedcin, so the
            // server table's field names must match those of DBMedcin.
            DBMedcin medcin = new Gson().fromJson(Store.out(row), DBMedcin.class);
            // Keyed on medId, so loading twice updates the rows instead of adding duplicates.
            medcin.saveOrUpdate("medId = ?", String.valueOf(medcin.medId));
        }
    }

    /**
     * A plan the user made on another phone: on the server, then brought here by the plan sync.
     * Runs from daysAgo days before today for 30 days after it.
     */
    public static void syncedPlan(ServerRule rule, String userId, long medId, String medName, String medType,
                                  int dayCount, String planTime, int daysAgo) {
        JsonObject plan = new JsonObject();
        plan.addProperty("planId", rule.server.store.stamp());
        plan.addProperty("medId", medId);
        plan.addProperty("medName", medName);
        plan.addProperty("medType", medType);
        // 86,400,000 ms is one day: with daysAgo 3 the plan starts three days before today's day
        // stamp.
        plan.addProperty("startDay", TimeUtils.stampDayMin(System.currentTimeMillis()) - daysAgo * 86_400_000L);
        // The end is counted from today, not from the start, so a plan with daysAgo 3 spans 33
        // days.
        plan.addProperty("endDay", TimeUtils.stampDayMin(System.currentTimeMillis()) + 30 * 86_400_000L);
        plan.addProperty("dayCount", dayCount);
        plan.addProperty("eveDos", "1");
        plan.addProperty("planTime", planTime);
        plan.addProperty("isRemind", true);
        plan.addProperty("urgentType", false);
        // The plan is stored only on the server, under userId; the sync below is what brings it to
        // the phone.
        rule.server.store.upsert("medplan", "planId", userId, plan);
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), MedPlanSyncService.class));
        runStartedServices();
    }

    /** The Daily tab of the main screen, opened with the intent the app builds for it. */
    public static DailyFragment openDaily() {
        ActivityJump.jumpMain(RuntimeEnvironment.getApplication(), 1);
        // jumpMain only starts the activity, so its intent is taken from the queue of started
        // activities and the main screen is built from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Fragment[] daily = new Fragment[1];
        // Waits until the fragment tagged f1 is attached and has created its view, so callers can
        // use its views at once.
        Ui.waitFor(() -> (daily[0] = main.getSupportFragmentManager().findFragmentByTag("f1")) != null && daily[0].getView() != null);
        return (DailyFragment) daily[0];
    }

    /** Runs the IntentServices the app started (and those they start) as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        // The queue is read again after each service, so services started while another is handled
        // run in the same call; the loop ends when the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Services that aren't IntentServices are taken off the queue but not run.
                if (IntentService.class.isAssignableFrom(cls)) {
                    // create, handleIntent and destroy run the service's whole life on the test's
                    // thread before the next intent is taken.
                    Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            Ui.waitFor(() -> true);
        }
    }

    /**
     * The first view under root showing exactly this text (depth first), or null; an icon after
     * the text (an image span, as on inhaler names) doesn't count.
     */
    public static TextView findText(View root, String text) {
        // The object replacement character an image span leaves in the text is removed and spaces
        // are trimmed, so "茶碱缓释片" with an icon after it still matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().replace("\uFFFC", "").trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of the list that shows this text, scrolled into view as a user would. */
    public static View row(RecyclerView list, String text) {
        // The condition first checks the rows on screen, then scrolls to each position in turn
        // until the text appears.
        Ui.waitFor(() -> {
            if (rowOrNull(list, text) != null) return true;
            // A list with no adapter has nothing to scroll to, so only its current children are
            // checked.
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            for (int i = 0; i < count; i++) {
                list.scrollToPosition(i);
                // Measuring and laying out at the list's own size makes RecyclerView bind the rows
                // for the scrolled position at once rather than on a later frame.
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                if (rowOrNull(list, text) != null) return true;
            }
            return false;
        });
        // The row is looked up again after the wait, among the rows laid out at that point.
        return rowOrNull(list, text);
    }

    private static View rowOrNull(RecyclerView list, String text) {
        // Returns the list's direct child that holds the text, which is the whole row, so taps go
        // to the row rather than to the text view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }
}
