package com.ralberen.keyboard.core;

import java.util.concurrent.CancellationException;

/**
 * <Pre>
 * 后台任务: work that {@link TaskRunner} runs off the main thread. The work checks
 * {@link #checkCancel()} between its steps, so a cancelled task stops at the next step.
 * </Pre>
 */
public abstract class BaseTask implements TaskRunner.Task {
    private volatile boolean cancelled;

    public abstract void execute() throws Exception;

    @Override
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Ends the work here once the task was cancelled. */
    protected void checkCancel() {
        if (cancelled) {
            throw new CancellationException();
        }
    }
}
