/*
 * Drives the My devices screen in Robolectric against the stub server that ServerRule starts, with
 * BLE devices faked through BleManager. One test binds a scanned pill box to a medicine through
 * the search screen, the bind dialog and the medicine catalogue. Another deletes a bound device,
 * and a third fills in the oximeter and spirometer numbers from QR scans. Every device change
 * reaches the server only when runDeviceSync runs the DeviceSyncService that the screen started.
 * The @Before method must have put the phone in a scan-ready state, and the @After method clears
 * the fake devices, because BleManager is a shared singleton.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.baseble.BleDevice;
import com.dranotra.baseble.BleManager;
import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.service.DeviceSyncService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.DBMedcin;
import custom.wbr.com.libzxing.android.CaptureActivity;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /**
     * The pill box's address as the fake scan reports it; the server row holds the same twelve hex
     * digits with the colons taken out.
     */
    private static final String MAC = "A4:C1:38:5E:01:7B";

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Puts the phone in the state a BLE scan needs before any test runs: no leftover fake devices,
     * the Bluetooth adapter on, location on, and both location permissions granted.
     */
    @Before
    public void phone() {
        BleManager.getInstance().resetFakes();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Clears the fake devices again so that a device added by one test cannot turn up in the next
     * test's scan.
     */
    @After
    public void noDevices() {
        BleManager.getInstance().resetFakes();
    }

    /** My devices, as the Me tab opens it. */
    private DeviceListActivity open() {
        // A bare activity stands in for the Me tab, so the screen is reached through jumpIntent,
        // the same way the app opens it.
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        me.startActivity(DeviceListActivity.jumpIntent(me));
        return Ui.next(me, DeviceListActivity.class);
    }

    /** Runs the device upload the screen started, as the system runs a started service. */
    private static void runDeviceSync() {
        // Drains every service the application has started, because getNextStartedService takes
        // each intent off the queue. Only DeviceSyncService intents are handled, synchronously
        // through handleIntent, and the others are dropped. The assertion fails if the screen
        // never started an upload.
        Intent started;
        boolean ran = false;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (DeviceSyncService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(DeviceSyncService.class, started).handleIntent();
                ran = true;
            }
        }
        assertTrue("the upload was not started", ran);
    }

    /** A medicine of the catalogue the app keeps (downloaded by the background sync). */
    private static DBMedcin inhaler() {
        // Saved to the local database so that the medicine catalogue lists it. Its medId of 1001
        // is what the server row must carry after binding.
        DBMedcin med = new DBMedcin();
        med.medId = 1001;
        med.medName = "噻托溴铵粉吸入剂";
        med.medType = "粉雾剂";
        med.medUnit = "吸";
        med.eveDos = "1";
        med.sugCount = 1;
        med.validFlag = true;
        med.createTime = "2020-01-01 00:00:00";
        med.save();
        return med;
    }

    @Test
    public void bindsAPillBoxFoundByTheScanToAMedicine() {
        JsonObject user = rule.login();
        DBMedcin med = inhaler();
        BleDevice box = BleManager.getInstance().addFakeDevice("BRZ1234567", MAC);
        shadowOf(box.getDevice()).setName("BRZ1234567");

        // The flow runs from the list to the scan screen, back with the chosen device, then to the
        // bind dialog. From the dialog it goes to the catalogue and back with the medicine, and
        // the submit finally adds the device to the list and starts the upload.
        DeviceListActivity devices = open();
        devices.findViewById(R.id.btn_add_device_medicine).performClick();
        SearchDeviceActivity search = Ui.next(devices, SearchDeviceActivity.class);
        // Robolectric never gives the window focus by itself, so focus is delivered by hand; the
        // scan results are only awaited after this call.
        search.onWindowFocusChanged(true);
        RecyclerView found = search.findViewById(R.id.recycler);
        Ui.waitFor(() -> MeTabViews.shows(found, 1, R.id.btn_bind));
        // The list shows a display name for the device rather than the advertised name BRZ1234567,
        // and that same display name reaches the server at the end.
        assertEquals("气雾剂监测仪12345", ((TextView) found.getChildAt(0).findViewById(R.id.tv_deviceName)).getText().toString());
        found.getChildAt(0).findViewById(R.id.btn_bind).performClick();
        MeTabViews.returnResult(devices, search);

        Dialog bind = ShadowDialog.getLatestDialog();
        assertEquals("气雾剂监测仪12345", ((TextView) bind.findViewById(R.id.tv_deviceName)).getText().toString());
        assertEquals(MAC, ((TextView) bind.findViewById(R.id.tv_address)).getText().toString());
        // daily or rescue use, and the medicine, must be chosen
        bind.findViewById(R.id.btn_submit).performClick();
        assertEquals("请勾选常用药或者紧急用药", MeTabViews.latestToast());
        ((RadioButton) bind.findViewById(R.id.rbtn_use)).setChecked(true);
        bind.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择需要绑定的药品", MeTabViews.latestToast());

        bind.findViewById(R.id.edt_medName).performClick();
        MedFactoryActivity catalogue = Ui.next(devices, MedFactoryActivity.class);
        RecyclerView meds = catalogue.findViewById(R.id.lsv_medcin);
        Ui.waitFor(() -> MeTabViews.shows(meds, 1, R.id.btn_add));
        meds.getChildAt(0).findViewById(R.id.btn_add).performClick();
        MeTabViews.returnResult(devices, catalogue);
        assertEquals(med.medName, ((TextView) bind.findViewById(R.id.edt_medName)).getText().toString());
        bind.findViewById(R.id.btn_submit).performClick();

        RecyclerView mine = devices.findViewById(R.id.recycler_med);
        Ui.waitFor(() -> MeTabViews.shows(mine, 1, R.id.tv_medName));
        assertEquals(med.medName, ((TextView) mine.getChildAt(0).findViewById(R.id.tv_medName)).getText().toString());
        // The list already shows the device before the upload runs, so the local save does not
        // wait for the server.
        runDeviceSync();
        List<JsonObject> rows = rule.server.store.select("userdev", r -> true);
        assertEquals(1, rows.size());
        assertEquals(Store.text(user, "userId"), Store.text(rows.get(0), "userId"));
        assertEquals("气雾剂监测仪12345", Store.text(rows.get(0), "devName"));
        // The stored address is the scan address with its colons stripped.
        assertEquals("A4C1385E017B", Store.text(rows.get(0), "macAddress"));
        assertEquals("1001", Store.text(rows.get(0), "medId"));
        assertEquals("01", Store.text(rows.get(0), "devType"));
    }

    @Test
    public void deletesADevice() {
        JsonObject user = rule.login();
        inhaler();
        // a device bound earlier: on the server, and downloaded to the phone by the background sync
        JsonObject row = new JsonObject();
        // The row is put both on the server and on the phone, so the screen and the server start
        // out with the same devId.
        row.addProperty("devId", 1700000000001L);
        row.addProperty("devName", "气雾剂监测仪12345");
        row.addProperty("devType", "01");
        row.addProperty("macAddress", "A4C1385E017B");
        row.addProperty("medId", 1001);
        row.addProperty("createTime", "2024-03-01 08:00:00");
        row.addProperty("updateTime", "2024-03-01 08:00:00");
        row.addProperty("validFlag", true);
        rule.server.store.upsert("userdev", "devId", Store.text(user, "userId"), row);
        BrzDbDevice downloaded = new com.google.gson.Gson().fromJson(row, BrzDbDevice.class);
        downloaded.netOperation(RuntimeEnvironment.getApplication());

        DeviceListActivity devices = open();
        RecyclerView mine = devices.findViewById(R.id.recycler_med);
        Ui.waitFor(() -> MeTabViews.shows(mine, 1, R.id.tv_medName));
        mine.getChildAt(0).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否删除该设备", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        ask.findViewById(R.id.dialog_confirm).performClick();

        // The row leaves the list before the upload runs; the server only learns of the deletion
        // when runDeviceSync runs.
        Ui.waitFor(() -> MeTabViews.shows(mine, 0, R.id.tv_medName));
        runDeviceSync();
        // The server row is kept with validFlag set to false rather than removed, which is why
        // get(0) still finds it.
        assertFalse(rule.server.store.select("userdev", r -> true).get(0).get("validFlag").getAsBoolean());
    }

    @Test
    public void readsTheQrCodesOfTheOximeterAndTheSpirometer() {
        rule.login();
        DeviceListActivity devices = open();

        devices.findViewById(R.id.btn_add_device_oxygen).performClick();
        XyyActivity oximeter = Ui.next(devices, XyyActivity.class);
        assertEquals("血氧仪", ((TextView) oximeter.findViewById(R.id.tv_title)).getText().toString());
        // The next result of the capture screen is primed before the scan button opens it, and
        // returnResult hands that result back to the screen that asked.
        CaptureActivity.setNextResult("XYY-PC60F-0451");
        oximeter.findViewById(R.id.img_sao).performClick();
        MeTabViews.returnResult(oximeter, Ui.next(oximeter, CaptureActivity.class));
        assertEquals("XYY-PC60F-0451", ((TextView) oximeter.findViewById(R.id.edt_result)).getText().toString());

        devices.findViewById(R.id.btn_add_device_fev1).performClick();
        FgnyActivity spirometer = Ui.next(devices, FgnyActivity.class);
        assertEquals("肺功能仪", ((TextView) spirometer.findViewById(R.id.tv_title)).getText().toString());
        CaptureActivity.setNextResult("FGY-2024-000317");
        spirometer.findViewById(R.id.img_sao).performClick();
        MeTabViews.returnResult(spirometer, Ui.next(spirometer, CaptureActivity.class));
        assertEquals("FGY-2024-000317", ((TextView) spirometer.findViewById(R.id.edt_result)).getText().toString());

        // a scan the user cancels leaves the number as it was
        spirometer.findViewById(R.id.img_sao).performClick();
        MeTabViews.returnResult(spirometer, Ui.next(spirometer, CaptureActivity.class));
        assertEquals("FGY-2024-000317", ((TextView) spirometer.findViewById(R.id.edt_result)).getText().toString());
    }
}
