package com.ralberen.keyboard.core;

import android.os.Handler;
import android.os.Looper;

import com.ralberen.keyboard.network.exception.ChocolateIMEException;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <Pre>
 * 任务执行: runs a {@link BaseTask} on a background thread and tells its {@link Callback} on the
 * main thread how it ended: 0 when the work finished, else the code of the failure (-1 when the
 * failure carries none). A cancelled task tells nothing.
 * </Pre>
 */
public class TaskRunner {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** A running task that can be cancelled (when its screen closes, say). */
    public interface Task {
        void cancel();
    }

    public interface Callback {
        void onComplete(int code, ChocolateIMEException e);
    }

    public static Task execute(final BaseTask task, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                ChocolateIMEException error = null;
                try {
                    task.execute();
                } catch (CancellationException e) {
                    return;
                } catch (ChocolateIMEException e) {
                    code = e.getCode();
                    error = e;
                } catch (Exception e) {
                    code = -1;
                    error = new ChocolateIMEException(-1, String.valueOf(e.getMessage()));
                }
                final int result = code;
                final ChocolateIMEException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null && !task.isCancelled()) {
                            callback.onComplete(result, failure);
                        }
                    }
                });
            }
        });
        return task;
    }
}
