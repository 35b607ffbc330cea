/*
 * Exercises the medication-plan screen with data seeded through MedTests: a medicine catalogue,
 * plus a synced plan where one is needed. The screen is reached either from the Daily tab's plan
 * button or from its own jumpIntent. Changes made on screen reach the server only through services
 * the screen starts, and these run only when MedTests.runStartedServices is called. Each change is
 * therefore checked on screen first, then on the server after the services have run.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adapter.MedPlanAdapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.fragment.DailyFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class UseMedcinPlanActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * From the Daily tab's 用药计划 button: the plan list shows the synced plan; a long press
     * deletes it here and on the server.
     */
    @Test
    public void listsAndDeletesAPlan() {
        String userId = Store.text(rule.login(), "userId");
        MedTests.loadCatalogue(rule);
        MedTests.syncedPlan(rule, userId, 1005, "茶碱缓释片", "片剂", 2, "8:00,20:00", 1);

        DailyFragment daily = MedTests.openDaily();
        daily.requireView().findViewById(R.id.btn_plan).performClick();
        UseMedcinPlanActivity screen = Ui.next(daily.requireActivity(), UseMedcinPlanActivity.class);
        RecyclerView plans = screen.findViewById(R.id.recycler_plan);
        // RecyclerView rows exist only once the data has loaded and been laid out, so the test
        // waits for a view holder at position 0 before reading it.
        Ui.waitFor(() -> plans.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, ((MedPlanAdapter) plans.getAdapter()).getData().size());
        RecyclerView.ViewHolder row = plans.findViewHolderForAdapterPosition(0);
        assertEquals("茶碱缓释片", ((TextView) row.itemView.findViewById(R.id.tv_medName)).getText().toString());
        assertEquals("8:00,20:00", ((TextView) row.itemView.findViewById(R.id.tv_time)).getText().toString());

        row.itemView.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // The deletion is sent by a service the screen starts; until the started services run, the
        // server has not seen it.
        MedTests.runStartedServices();

        Ui.waitFor(() -> ((MedPlanAdapter) plans.getAdapter()).getData().isEmpty());
        // The plan is no longer live for the user, yet the medplan table still holds a row, so a
        // deletion marks the plan rather than removing it.
        assertTrue(rule.server.store.live("medplan", userId).isEmpty());
        assertFalse(rule.server.store.table("medplan").isEmpty());
    }

    /** 添加急用药: a medicine picked in the catalogue joins the urgent list and is uploaded. */
    @Test
    public void addsAnUrgentMedicine() {
        String userId = Store.text(rule.login(), "userId");
        MedTests.loadCatalogue(rule);
        UseMedcinPlanActivity screen = Robolectric.buildActivity(UseMedcinPlanActivity.class,
                UseMedcinPlanActivity.jumpIntent(RuntimeEnvironment.getApplication())).setup().get();
        screen.findViewById(R.id.btn_add_urgent).performClick();
        // The request intent is kept so the picker's result can later be delivered back against
        // the same request.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        MedFactoryActivity picker = Ui.next(screen, MedFactoryActivity.class);
        MedTests.row(picker.findViewById(R.id.lsv_medcin), "硫酸沙丁胺醇吸入气雾剂").findViewById(R.id.btn_add).performClick();
        // Robolectric does not route a finished activity's result back by itself; receiveResult
        // hands the picker's code and data to the plan screen the way onActivityResult would get
        // them.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        RecyclerView urgent = screen.findViewById(R.id.recycler_urgent);
        View row = MedTests.row(urgent, "硫酸沙丁胺醇吸入气雾剂");
        assertEquals(View.VISIBLE, row.findViewById(R.id.linear_bind).getVisibility());
        MedTests.runStartedServices();
        assertEquals(1, rule.server.store.live("usermed", userId).size());
        // The medicine picked by name is stored under its catalogue medId, with urgentType set to
        // true.
        assertEquals("1004", Store.text(rule.server.store.live("usermed", userId).get(0), "medId"));
        assertEquals("true", Store.text(rule.server.store.live("usermed", userId).get(0), "urgentType"));
    }
}
