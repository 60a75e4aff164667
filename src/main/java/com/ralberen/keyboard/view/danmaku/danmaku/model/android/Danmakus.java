package com.ralberen.keyboard.view.danmaku.danmaku.model.android;

import com.ralberen.keyboard.core.MotionState;

import java.util.ArrayList;
import java.util.List;

/**
 * A thread-safe set of danmaku items in the order they were added.
 */
public class Danmakus {
    private final List<MotionState> items = new ArrayList<>();

    public synchronized void add(MotionState item) {
        items.add(item);
    }

    public synchronized void addAll(Danmakus other) {
        if (other != null && other != this) {
            items.addAll(other.snapshot());
        }
    }

    public synchronized void remove(MotionState item) {
        items.remove(item);
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    /** A copy of the items, safe to walk while others add. */
    public synchronized List<MotionState> snapshot() {
        return new ArrayList<>(items);
    }
}
