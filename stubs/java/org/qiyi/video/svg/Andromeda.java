/*
 * Stand-in for org.qiyi.video.svg.Andromeda (not served by Maven Central), an event bus across the
 * app's processes. The stand-in is a bus within one process: publish hands the event to every
 * listener subscribed to its name, on the main thread.
 */
package org.qiyi.video.svg;

import android.os.Handler;
import android.os.Looper;

import org.qiyi.video.svg.event.Event;
import org.qiyi.video.svg.event.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Andromeda {

    private static final Map<String, List<EventListener>> LISTENERS = new HashMap<>();
    private static Handler mainHandler;

    private Andromeda() {
    }

    public static void subscribe(String name, EventListener listener) {
        if (name == null || listener == null) {
            return;
        }
        synchronized (LISTENERS) {
            List<EventListener> list = LISTENERS.get(name);
            if (list == null) {
                list = new ArrayList<>();
                LISTENERS.put(name, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /** Removes the listener from every name it was subscribed to. */
    public static void unsubscribe(EventListener listener) {
        synchronized (LISTENERS) {
            Iterator<List<EventListener>> it = LISTENERS.values().iterator();
            while (it.hasNext()) {
                List<EventListener> list = it.next();
                list.remove(listener);
                if (list.isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    public static void publish(final Event event) {
        final List<EventListener> targets;
        synchronized (LISTENERS) {
            List<EventListener> list = LISTENERS.get(event.getName());
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : targets) {
                    listener.onNotify(event);
                }
            }
        });
    }
}
