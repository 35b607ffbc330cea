/*
 * Adapts the BLEHelper passed to the constructor to the oximeter SDK's Ireader. read, clean and
 * available pass straight through; close does nothing, so closing the reader leaves the BLE link
 * open.
 */
package bleservice;

import com.creative.base.Ireader;

import java.io.IOException;

/**
 * 血氧仪SDK的数据来源：从BLE连接读取设备发来的数据
 */
public class ReaderBLE implements Ireader {
    private final BLEHelper mBleHelper;

    public ReaderBLE(BLEHelper helper) {
        mBleHelper = helper;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return mBleHelper.read(buffer);
    }

    @Override
    public void close() {
    }

    @Override
    public void clean() {
        mBleHelper.clean();
    }

    @Override
    public int available() throws IOException {
        return mBleHelper.available();
    }
}
