/*
 * Drives the medicine picker against the stub server behind ServerRule, after loading the server's
 * medicine table into the phone's database. The first test reaches the picker as a user does, from
 * the plan list through the plan form, then checks search, adding a medicine to 我的收藏 and removing
 * it. After each change it runs the started sync services by hand, so their uploads reach the
 * server. The second test opens the picker directly in binding mode and checks that searches there
 * return only inhalers.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.service.UserMedSyncService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adapter.MedFactoryAdapter;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MedFactoryActivityTest {

    /**
     * A fresh stub server and login state for each test.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The medicine picker of the plan form: search by name, keep a medicine in 我的收藏 (uploaded as
     * a regular user medicine), and remove it from there with a long press.
     */
    @Test
    public void searchAndFavourites() {
        // The user id is read from the login answer so the server's usermed rows can be looked up
        // under it.
        String userId = Store.text(rule.login(), "userId");
        MedTests.loadCatalogue(rule);
        UseMedcinPlanActivity plans = Robolectric.buildActivity(UseMedcinPlanActivity.class,
                UseMedcinPlanActivity.jumpIntent(RuntimeEnvironment.getApplication())).setup().get();
        plans.findViewById(R.id.btn_add_plan).performClick();
        AddMedcinPlanActivity form = Ui.next(plans, AddMedcinPlanActivity.class);
        form.findViewById(R.id.linear_medName).performClick();
        MedFactoryActivity picker = Ui.next(form, MedFactoryActivity.class);
        RecyclerView list = picker.findViewById(R.id.lsv_medcin);
        MedFactoryAdapter adapter = (MedFactoryAdapter) list.getAdapter();
        // The unfiltered catalogue loaded by MedTests.loadCatalogue shows six medicines.
        assertEquals(6, adapter.getData().size());

        ((EditText) picker.findViewById(R.id.edt_search)).setText("茶碱");
        picker.findViewById(R.id.img_search).performClick();
        // The search narrows the same adapter to the one medicine whose name holds 茶碱.
        assertEquals(1, adapter.getData().size());
        MedTests.row(list, "茶碱缓释片").findViewById(R.id.image_collection).performClick();
        // Tapping the star only starts the upload service; nothing reaches the server until the
        // queued services are run here.
        MedTests.runStartedServices();
        assertEquals(1, rule.server.store.live("usermed", userId).size());
        assertEquals("1005", Store.text(rule.server.store.live("usermed", userId).get(0), "medId"));
        // The server keeps urgentType as the text "false" for a favourite.
        assertEquals("false", Store.text(rule.server.store.live("usermed", userId).get(0), "urgentType"));

        // the app's next sync (as at the next start) brings the row back with the server's stamp;
        // a removal made before it would be overwritten by that download
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), UserMedSyncService.class));
        // Lets the download finish before the removal below, so the removal is the last write to
        // the server.
        MedTests.runStartedServices();

        ((EditText) picker.findViewById(R.id.edt_search)).setText("");
        picker.findViewById(R.id.img_search).performClick();
        // An empty search brings back all six.
        assertEquals(6, adapter.getData().size());
        MedTests.findText(picker.findViewById(R.id.tcv_select), "我的收藏").performClick();
        // The 我的收藏 tab shows only the favourite added above.
        assertEquals(1, adapter.getData().size());
        MedTests.row(list, "茶碱缓释片").performLongClick();
        // The long press opens a dialog whose 删除 entry removes the favourite.
        MedTests.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(adapter.getData().isEmpty());
        // The removal is also uploaded by a service, so the server row is gone only after these
        // run.
        MedTests.runStartedServices();
        assertTrue(rule.server.store.live("usermed", userId).isEmpty());
    }

    /** Opened to bind a device (type 4, from the device list), a search finds inhalers only. */
    @Test
    public void bindingSearchFindsInhalersOnly() {
        // The login is needed, but the user id isn't used here.
        rule.login();
        MedTests.loadCatalogue(rule);
        MedFactoryActivity picker = Robolectric.buildActivity(MedFactoryActivity.class,
                MedFactoryActivity.jumpIntent(RuntimeEnvironment.getApplication(), MedFactoryActivity.TYPE_BIND)).setup().get();
        MedFactoryAdapter adapter = (MedFactoryAdapter) ((RecyclerView) picker.findViewById(R.id.lsv_medcin)).getAdapter();
        // In binding mode only four of the six catalogue medicines are listed.
        assertEquals(4, adapter.getData().size());

        ((EditText) picker.findViewById(R.id.edt_search)).setText("沙");
        picker.findViewById(R.id.img_search).performClick();
        // Two of those inhalers match 沙.
        assertEquals(2, adapter.getData().size());
        ((EditText) picker.findViewById(R.id.edt_search)).setText("茶碱");
        picker.findViewById(R.id.img_search).performClick();
        // 茶碱 matches a catalogue medicine, as the first test shows, but no inhaler, so the list
        // empties.
        assertEquals(0, adapter.getData().size());
    }
}
