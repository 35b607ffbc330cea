/*
 * Puts the test world into the state the oximeter screens need: location permissions granted,
 * location on, Bluetooth on, one fake PC-60F in the scan list, and bindService wired to a real
 * BluetoothLeService. All of this is global state (shadows and singletons). Call it before any
 * screen that scans or binds is built. Tests that want no device in range call it and then clear
 * the fakes again.
 */
package custom.wbr.com.funclibselftesting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;

import bleservice.BluetoothLeService;

import com.creative.FingerOximeter.FingerOximeter;
import com.dranotra.baseble.BleManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A finger oximeter in range of the phone, as the self-test screens find it. */
final class Devices {

    /**
     * Shared so tests can add the same device again after clearing the fakes.
     */
    static final String OXIMETER_ADDRESS = "AA:BB:CC:DD:EE:01";

    private Devices() {
    }

    /**
     * Bluetooth on, location granted and switched on, one PC-60F oximeter in range; binding the
     * app's BluetoothLeService gives the service's own binder.
     */
    static void oximeterInRange() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        // Both fakes are reset before the device is added, so this call leaves the scan list
        // holding only the oximeter added below, whatever an earlier test put there.
        BleManager.getInstance().resetFakes();
        FingerOximeter.reset();
        BleManager.getInstance().addFakeDevice("PC-60F_SN0001", OXIMETER_ADDRESS);
        // The service is created before onBind is called, so the binder handed out comes from an
        // initialised service.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        // From now on, bindService for this ComponentName returns the service's own binder, so the
        // screens talk to the real service code.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(null));
    }
}
