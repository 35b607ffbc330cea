/*
 * Empty marker type; its class alone carries the meaning.
 */
package custom.wbr.com.funclibselftesting.ble.event;

public class EventOxygenFail {
}
