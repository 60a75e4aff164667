package com.ralberen.keyboard.core;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/** The Rx schedulers the app's requests and background jobs run on. */
public final class SchedulerUtil {

    private SchedulerUtil() {
    }

    /** For blocking I/O: network requests, file reads and writes. */
    public static Scheduler io() {
        return Schedulers.io();
    }

    /** For jobs taken off the calling thread, such as writing a log file. */
    public static Scheduler background() {
        return Schedulers.io();
    }

    /** Rx's default scheduler, the computation pool. */
    public static Scheduler defaultScheduler() {
        return Schedulers.computation();
    }
}
