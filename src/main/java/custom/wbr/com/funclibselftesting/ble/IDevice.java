package custom.wbr.com.funclibselftesting.ble;

import bleservice.BluetoothLeService;

/**
 * Contract for the oximeter connection held by TestModel. It covers capability and permission
 * checks, scanning, service binding and connecting, and access to the underlying Bluetooth LE
 * service.
 */
public interface IDevice {

    boolean isDevMode();

    boolean isScanning();

    boolean isConnected();

    boolean needScan();

    boolean isBleSupported();

    boolean isBleEnabled();

    void enableBle();

    boolean isLocationEnabled();

    void connect();

    void disConnect();

    void startSearch();

    void stopSearch();

    String getDeviceMacAddress();

    void setDeviceMode(boolean mode);

    void bindChannel();

    BluetoothLeService getBluetoothLeService();
}
