package com.dranotra.dell.brz002.activity;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Each test gets an EventBus of its own: the screens of earlier tests are never destroyed, stay
 * registered on the default bus and would take this test's replies (the screens of these jobs
 * receive their server replies as bus events).
 */
public class FreshEventBus extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        reset();
    }

    @Override
    protected void after() {
        try {
            reset();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void reset() throws ReflectiveOperationException {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
