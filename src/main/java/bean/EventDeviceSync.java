/*
 * Wraps one BrzDbDevice so it can be handed on as a single event value.
 */
package bean;

import custom.wbr.com.libdb.BrzDbDevice;

public class EventDeviceSync {
    public BrzDbDevice brzDbDevice;

    public EventDeviceSync(BrzDbDevice brzDbDevice) {
        this.brzDbDevice = brzDbDevice;
    }
}
