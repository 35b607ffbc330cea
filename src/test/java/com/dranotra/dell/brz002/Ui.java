/*
 * Test helpers that drive Robolectric's main looper while real threads run, polling for a
 * condition and for the next started activity.
 */
package com.dranotra.dell.brz002;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests do as a user does: wait for the screen to settle, follow the screen opened next. */
public final class Ui {

    private Ui() {
    }

    /**
     * Lets the main looper and the clock run (server replies arrive on other threads) until the
     * condition holds; fails after 10 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked before the deadline, so it is always tested at least once,
            // even when the first idle overruns 10 s.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another screen and brings that screen up. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is matched
        // once; the array lets the lambda store it.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " but started " + started[0].getComponent().getClassName());
        }
        // The same intent builds the new screen, so its extras arrive, and setup runs it through
        // create, start and resume.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }
}
