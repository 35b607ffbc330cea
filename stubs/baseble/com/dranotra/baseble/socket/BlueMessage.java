// Stand-in for the maker's BLE library (com.dranotra.baseble.socket.BlueMessage): one message
// received over a classic Bluetooth socket.
package com.dranotra.baseble.socket;

public class BlueMessage {

    private final byte[] mBytes;

    public BlueMessage(byte[] bytes) {
        mBytes = bytes;
    }

    public byte[] getBytes() {
        return mBytes;
    }
}
