package com.ralberen.keyboard.task;

import java.util.HashSet;
import java.util.Set;

/**
 * Tasks waiting for a screen: a push or link names a task (e.g. "type_lianai"), and the screen
 * that can do it runs it once its data is there and removes it.
 */
public class TaskManager {

    private static final TaskManager INSTANCE = new TaskManager();

    private final Set<String> tasks = new HashSet<>();

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addTask(String type) {
        tasks.add(type);
    }

    public synchronized boolean hasTask(String type) {
        return tasks.contains(type);
    }

    public synchronized void removeTask(String type) {
        tasks.remove(type);
    }
}
