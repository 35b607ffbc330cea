/*
 * Runs the app's IntentServices inside a Robolectric test so that their network and database work
 * really happens before the test checks the results. start puts one service on the application's
 * record of started services and hands over to runStarted. runStarted takes the recorded intents
 * one at a time and passes each to run. run builds the service, starts its work and waits until
 * the service stops itself. Services that a running service starts are added to the same record,
 * so the loop picks them up as well.
 */
package com.dranotra.dell.brz002.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;

import com.dranotra.dell.brz002.Ui;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's part for the app's IntentServices: Robolectric only records startService,
 * so the test runs each started service the way Android does — onStartCommand hands the intent to
 * the service's own worker thread, which calls onHandleIntent and then stops the service — while
 * the main looper keeps running (replies of enqueued calls are delivered there).
 */
final class Services {

    private Services() {
    }

    /**
     * Starts the service as a screen does and runs it, then every service it started in turn;
     * returns the simple names of the services that ran, in order.
     */
    static List<String> start(Class<? extends IntentService> service) {
        // The intent names its component explicitly, so run can read the class name back from it.
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), service));
        return runStarted();
    }

    /** Runs the services started so far, and the ones they start, one after another. */
    static List<String> runStarted() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> ran = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes the intent it returns, and a service that starts another
        // adds to the same queue, so chains run in start order until the queue is empty.
        while ((intent = app.getNextStartedService()) != null) {
            ran.add(run(intent).getSimpleName());
        }
        return ran;
    }

    private static Class<? extends IntentService> run(Intent intent) {
        Class<? extends IntentService> type;
        try {
            // asSubclass fails with a ClassCastException if a started component is not an
            // IntentService; a class that cannot be found fails the test as an AssertionError.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        IntentServiceController<? extends IntentService> controller = Robolectric.buildIntentService(type, intent).create();
        IntentService service = controller.get();
        // The flags are 0 and the start id is 1, as for the first start of a service.
        service.onStartCommand(intent, 0, 1);
        // Destroying before stopSelf would end the worker while onHandleIntent may still be
        // running.
        Ui.waitFor(() -> shadowOf(service).isStoppedBySelf());
        controller.destroy();
        return type;
    }
}
