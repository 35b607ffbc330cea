package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adapter.MedPlanAdapter;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;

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

    /** The plan list shows the synced plan; a long press deletes it here and on the server. */
    @Test
    public void listsAndDeletesAPlan() {
        String userId = Store.text(rule.login(), "userId");
        MedTests.loadCatalogue(rule);
        MedTests.syncedPlan(rule, userId, 1005, "茶碱缓释片", "片剂", 2, "8:00,20:00", 1);

        UseMedcinPlanActivity screen = Robolectric.buildActivity(UseMedcinPlanActivity.class,
                UseMedcinPlanActivity.jumpIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView plans = screen.findViewById(R.id.recycler_plan);
        Ui.waitFor(() -> plans.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, ((MedPlanAdapter) plans.getAdapter()).getData().size());
        RecyclerView.ViewHolder row = plans.findViewHolderForAdapterPosition(0);
        assertEquals("茶碱缓释片", ((TextView) row.itemView.findViewById(R.id.tv_medName)).getText().toString());
        assertEquals("8:00,20:00", ((TextView) row.itemView.findViewById(R.id.tv_time)).getText().toString());

        row.itemView.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        MedTests.runStartedServices();

        Ui.waitFor(() -> ((MedPlanAdapter) plans.getAdapter()).getData().isEmpty());
        assertTrue(rule.server.store.live("medplan", userId).isEmpty());
        assertFalse(rule.server.store.table("medplan").isEmpty());
    }
}
