package com.ralberen.keyboard.core;

import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * <Pre>
 * 统计打点
 * </Pre>
 * The app has no statistics server of its own, so every event is written to the log and kept in
 * memory, newest last, up to {@link #MAX_EVENTS} entries; the oldest are dropped beyond that.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    static final int MAX_EVENTS = 1000;
    /** Event id of a page-active record (the fields are the bean as JSON). */
    public static final String ID_PAGE_ACTIVE = "page_active";
    /** Event id of an app-update record. */
    public static final String ID_APP_UPDATE = "app_update";
    /** Event id of the version that was stored before this start (the field). */
    public static final String ID_APP_VERSION = "app_version";
    /** Event id of an uploaded log batch (the fields are the url and the batch as JSON). */
    public static final String ID_UPLOAD = "upload";

    private static volatile EventTracker instance;

    private final LinkedList<Event> events = new LinkedList<>();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Records one event: its id and, in the order given, the fields that go with it (such as
     * "page"/"entry", name, material id, position and "show"/"click"/"close"). A null field is
     * kept as "".
     */
    public void track(String eventId, Object... fields) {
        String[] values = new String[fields == null ? 0 : fields.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = fields[i] == null ? "" : String.valueOf(fields[i]);
        }
        Event event = new Event(eventId == null ? "" : eventId, values, System.currentTimeMillis());
        synchronized (events) {
            events.addLast(event);
            while (events.size() > MAX_EVENTS) {
                events.removeFirst();
            }
        }
        Log.d(TAG, event.toString());
    }

    /** Records which page led to which (the bean's urlfrom and urlto). */
    public void trackPageActive(Object pageActiveInfo) {
        track(ID_PAGE_ACTIVE, new Gson().toJson(pageActiveInfo));
    }

    /** Records that the app runs a new version for the first time. */
    public void trackAppUpdate() {
        track(ID_APP_UPDATE);
    }

    /**
     * Records a batch of log lines meant for url; callback, when given, runs once it is kept.
     */
    public void upload(String url, JSONArray logs, Runnable callback) {
        track(ID_UPLOAD, url, logs == null ? "[]" : logs.toString());
        if (callback != null) {
            callback.run();
        }
    }

    /** The events kept so far, oldest first. */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static class Event {
        public final String id;
        public final String[] fields;
        public final long time;

        Event(String id, String[] fields, long time) {
            this.id = id;
            this.fields = fields;
            this.time = time;
        }

        @Override
        public String toString() {
            return id + " " + Arrays.toString(fields) + " @" + time;
        }
    }
}
