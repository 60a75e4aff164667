/*
 * Stand-in for org.qiyi.video.svg.event.EventListener of Andromeda (not served by Maven Central).
 */
package org.qiyi.video.svg.event;

public interface EventListener {

    void onNotify(Event event);
}
