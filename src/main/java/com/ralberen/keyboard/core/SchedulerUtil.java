package com.ralberen.keyboard.core;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The RxJava schedulers that requests and background work run on.
 */
public class SchedulerUtil {

    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler defaultScheduler() {
        return Schedulers.io();
    }

    public static Scheduler background() {
        return Schedulers.computation();
    }
}
