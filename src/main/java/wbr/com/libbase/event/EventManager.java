/*
 * Two static wrappers around the default EventBus that check isRegistered before registering or
 * unregistering.
 */
package wbr.com.libbase.event;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 默认实例的注册入口。重复注册、未注册时注销都直接忽略。
 */
public class EventManager {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            // Calling it for an object that was never registered does nothing.
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
