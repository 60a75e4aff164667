/*
 * Runs background work on one process-wide fixed pool of 2 to 4 daemon threads fed by an unbounded
 * queue. Idle threads, core ones included, end after 30 seconds and are made again on demand.
 */
package com.cyralin.llibrary.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务线程池（进程内共用）。
 */
public class BackgroundExecutor implements Executor {

    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    private final ThreadPoolExecutor pool;

    private BackgroundExecutor() {
        // Clamps the processor count to the range 2..4: one core gives 2 threads and eight cores
        // give 4.
        int threads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        final AtomicInteger count = new AtomicInteger();
        // With equal core and maximum sizes and an unbounded queue, extra tasks wait in the queue
        // instead of adding threads, and execute never rejects a task for lack of room.
        pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "background-" + count.incrementAndGet());
                // Daemon threads never keep the JVM from exiting.
                t.setDaemon(true);
                return t;
            }
        });
        pool.allowCoreThreadTimeOut(true);
    }

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
