package com.ralberen.keyboard.core;

/**
 * Counts the network requests that the keyboard's downloads make while the keyboard service lives
 * (DownloadTask counts each one; the service's onDestroy releases the count).
 */
public class TrafficStats {
    private static final TrafficStats INSTANCE = new TrafficStats();

    private int requestCount;

    public static TrafficStats getInstance() {
        return INSTANCE;
    }

    public synchronized void countRequest() {
        requestCount++;
    }

    public synchronized void release() {
        requestCount = 0;
    }
}
