/*
 * Adapts a BLEHelper to the SDK's Isender: send hands the bytes to BLEHelper.write, and close
 * leaves the link untouched.
 */
package bleservice;

import com.creative.base.Isender;

import java.io.IOException;

/**
 * 血氧仪SDK的命令出口：经BLE连接写给设备
 */
public class SenderBLE implements Isender {
    private final BLEHelper mBleHelper;

    public SenderBLE(BLEHelper helper) {
        mBleHelper = helper;
    }

    @Override
    public void send(byte[] bytes) throws IOException {
        mBleHelper.write(bytes);
    }

    @Override
    public void close() {
    }
}
