/*
 * Wraps the default EventBus in a lazily created singleton. The static postEvent posts at once on
 * the caller's thread, while postDelayed hands the post to the main looper first. register and
 * unregister must be paired by subscribers.
 */
package com.base.utils;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus: the EventBus default bus, plus delayed posts through a main-looper Handler.
 */
public class EventBusFactory {
    private static EventBusFactory instance;

    /**
     * Every caller shares EventBus.getDefault(), so subscribers registered here also get events
     * posted straight to the default bus.
     */
    private final EventBus bus = EventBus.getDefault();

    public static synchronized EventBusFactory getInstance() {
        if (instance == null) {
            instance = new EventBusFactory();
        }
        return instance;
    }

    public static void postEvent(Object event) {
        getInstance().post(event);
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return bus.isRegistered(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }

    /**
     * Posts the event on the main thread after delayMillis.
     */
    public void postDelayed(final Object event, long delayMillis) {
        // A new Handler on the main looper runs the post on the main thread whatever thread calls
        // this; the Handler is not kept, so a pending post cannot be cancelled.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                bus.post(event);
            }
        }, delayMillis);
    }
}
