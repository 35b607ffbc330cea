/*
 * Reports whether an app sync finished, together with a message.
 */
package wbr.com.libbase.event;

public class EventAppSync {
    public boolean finish;
    public String msg;

    public EventAppSync(boolean finish, String msg) {
        this.finish = finish;
        this.msg = msg;
    }
}
