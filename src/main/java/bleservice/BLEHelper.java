/*
 * Wraps a BluetoothLeService. Writes go to the characteristic found under UUID_CHARACTER_WRITE,
 * while read, available and clean pass straight to the service. When the service is null, each
 * call does nothing, and read and available return 0.
 */
package bleservice;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.IOException;

public class BLEHelper {
    private BluetoothLeService mBluetoothLeService;
    public BLEHelper(BluetoothLeService service){
        mBluetoothLeService = service;
    }

    /**
     * Synchronizes on this helper so that concurrent callers send one characteristic write at a
     * time. If the lookup returns no characteristic, the data is dropped without an error.
     */
    public void write(byte [] data) {
        synchronized (this) {
            if(mBluetoothLeService != null) {
                BluetoothGattCharacteristic characteristic = mBluetoothLeService.getGattCharacteristic(BluetoothLeService.UUID_CHARACTER_WRITE);
                if(characteristic != null) {
                    mBluetoothLeService.write(characteristic, data);
                }
            }
        }
    }

    /**
     * Unlike write, read takes no lock. It returns the count the service reports, or 0 when there
     * is no service.
     */
    public int read(byte[] buf) throws IOException {
        int n=0;
        if(mBluetoothLeService != null)
            n = mBluetoothLeService.read(buf);
        return n;
    }

    public void clean(){
        if(mBluetoothLeService != null){
            mBluetoothLeService.clean();
        }
    }

    public int available() throws IOException {
        if(mBluetoothLeService != null) {
            return mBluetoothLeService.available();
        }
        return 0;
    }
}
