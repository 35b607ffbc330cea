/*
 * Carries an int type code; TYPE_ADD is 1 and TYPE_DEL is -1.
 */
package custom.wbr.com.funclibselftesting;

public class EventBmi {
    public static final int TYPE_DEL = -1;
    public static final int TYPE_ADD = 1;
    public int type;
    public EventBmi(int type) {
        this.type = type;
    }
}
