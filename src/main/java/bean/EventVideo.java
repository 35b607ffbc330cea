/*
 * Carries a progress value and an index together as one event object.
 */
package bean;

public class EventVideo {

    public EventVideo(int currentProgress, int index) {
        this.currentProgress = currentProgress;
        this.index = index;
    }

    public int currentProgress;
    public int index;

}
