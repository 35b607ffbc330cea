/*
 * Step-count message holding a step total, actual exercise seconds, and preformatted time and
 * distance strings, all set by the constructor but publicly writable.
 */
package custom.wbr.com.funclibselftesting.ble.event;

public class StepEvent {
    public   int step;
    public   int seconds;    //实际运动时间
    public   String time;
    public   String distance;

    public StepEvent(int step, int seconds, String time, String distance) {
        this.step = step;
        this.seconds = seconds;
        this.time = time;
        this.distance = distance;
    }
}
