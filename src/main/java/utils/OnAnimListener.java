/*
 * Callbacks for an animation's start, stop, inhale and exhale, and time changes.
 */
package utils;

public interface OnAnimListener {

    void onStarted();

    void onInhale();

    void onStopped();

    void onExhale();

    void onTimeChanged(long msTime);

}
