/*
 * Replaces SystemClock.sleep wherever this shadow is registered: off the main looper the calling
 * thread really blocks before Robolectric advances its paused clock, and on the main looper only
 * the clock moves.
 */
package custom.wbr.com.funclibselftesting;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as on a device for background threads: the thread really waits (and the
 * clock moves on), so what it posted before the pause reaches the main thread first. Robolectric's
 * own sleep only moves the clock, which bunches up the posts of a worker that paces itself.
 */
@Implements(SystemClock.class)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        // The main thread runs the looper the tests drive, so it must never block.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the worker's own code can still see it; the clock
                // advances either way.
                Thread.currentThread().interrupt();
            }
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}
