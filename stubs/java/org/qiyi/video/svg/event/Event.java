/*
 * Stand-in for org.qiyi.video.svg.event.Event of Andromeda (not served by Maven Central): a named
 * event with a Bundle of data.
 */
package org.qiyi.video.svg.event;

import android.os.Bundle;

public class Event {

    private final String name;
    private final Bundle data;

    public Event(String name, Bundle data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public Bundle getData() {
        return data;
    }
}
