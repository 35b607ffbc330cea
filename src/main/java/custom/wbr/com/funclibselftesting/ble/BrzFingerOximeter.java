/*
 * Adapts the FingerOximeter protocol class to a Bluetooth LE service by giving it a reader and a
 * sender that forward to a BLEHelper, while FingerOximeterCallBack receives the parsed results.
 * The helper is a static field, so every instance reads and writes through the most recently
 * created helper. Closing either the reader or the sender clears it for all of them.
 */
package custom.wbr.com.funclibselftesting.ble;

import bleservice.BLEHelper;
import bleservice.BluetoothLeService;

import com.creative.FingerOximeter.FingerOximeter;
import com.creative.FingerOximeter.IFingerOximeterCallBack;
import com.creative.base.Ireader;
import com.creative.base.Isender;

import java.io.IOException;

public class BrzFingerOximeter extends FingerOximeter {
    private static BLEHelper bleHelper;
    public BrzFingerOximeter(Ireader iR, Isender iS, IFingerOximeterCallBack iFOC) {
        super(iR, iS, iFOC);
    }

    public BrzFingerOximeter(BluetoothLeService bluetoothLeService) {
        super(new Ireader(){
            @Override
            public int read(byte[] buffer) throws IOException {
                // Once close has cleared the helper, reads report 0 bytes instead of failing.
                return bleHelper != null ? bleHelper.read(buffer) : 0;
            }

            @Override
            public void close() {
                bleHelper = null;
            }

            @Override
            public void clean() {
                if (bleHelper != null) bleHelper.clean();
            }

            @Override
            public int available() throws IOException {
                return bleHelper != null ? bleHelper.available() : 0;
            }
        }, new Isender() {
            @Override
            public void send(byte[] bytes) throws IOException {
                if (bleHelper != null) {
                    bleHelper.write(bytes);
                }
            }

            @Override
            public void close() {
                bleHelper = null;
            }
        }, new FingerOximeterCallBack());
        // The helper is assigned only after the superclass constructor returns, so any read or
        // send made during construction finds null and does nothing.
        bleHelper = new BLEHelper(bluetoothLeService);
    }
}
