/*
 * Connection-result message with two independent flags, disconnected and success, both false until
 * set; each setter returns this so calls can be chained.
 */
package custom.wbr.com.funclibselftesting.ble.event;

public class ConnectEvent {
    private boolean isDisconnected;

    public boolean isDisconnected() {
        return isDisconnected;
    }

    public ConnectEvent setDisconnected(boolean disconnected) {
        isDisconnected = disconnected;
        return this;
    }

    private boolean isSuccess;

    public boolean isSuccess() {
        return isSuccess;
    }

    public ConnectEvent setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }
}
