// Stand-in for the maker's BLE library (com.dranotra.baseble.socket.BlueSocketBaseThread): only
// its status values are used (names as the library spells them).
package com.dranotra.baseble.socket;

public class BlueSocketBaseThread {

    public enum BlueSocketStatus {
        CONNECTIONING,
        CONNEDTIONED,
        DISCONNECTION
    }

    private BlueSocketBaseThread() {
    }
}
