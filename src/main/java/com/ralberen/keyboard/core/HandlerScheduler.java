/*
 * Runs Rx actions on one Looper's thread by posting them to a Handler. Every worker from
 * createWorker shares the scheduler's single Handler. A worker wraps each action in a
 * ScheduledAction, sends it as a message tagged with the worker, and returns it as the action's
 * Subscription. Unsubscribing a worker removes all its pending messages at once; unsubscribing one
 * ScheduledAction removes only that action.
 */
package com.ralberen.keyboard.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.exceptions.OnErrorNotImplementedException;
import rx.functions.Action0;
import rx.plugins.RxJavaPlugins;
import rx.subscriptions.Subscriptions;

/** An Rx {@link Scheduler} that runs its actions on a {@link Looper}'s thread. */
final class HandlerScheduler extends Scheduler {

    private final Handler handler;

    HandlerScheduler(Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public Worker createWorker() {
        return new HandlerWorker(handler);
    }

    static final class HandlerWorker extends Worker {

        private final Handler handler;
        private volatile boolean unsubscribed;

        HandlerWorker(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void unsubscribe() {
            unsubscribed = true;
            // Every action of this worker is posted with the worker as its token.
            handler.removeCallbacksAndMessages(this);
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed;
        }

        @Override
        public Subscription schedule(Action0 action, long delayTime, TimeUnit unit) {
            if (unsubscribed) {
                return Subscriptions.unsubscribed();
            }
            ScheduledAction scheduledAction = new ScheduledAction(action, handler);
            Message message = Message.obtain(handler, scheduledAction);
            // Setting the worker as the message's object makes it the token that unsubscribe
            // passes to removeCallbacksAndMessages.
            message.obj = this;
            // toMillis truncates, so a delay of 1500 microseconds waits 1 ms, and anything under a
            // millisecond runs with no delay.
            handler.sendMessageDelayed(message, unit.toMillis(delayTime));
            // Checked again because unsubscribe may run on another thread between the first check
            // and the send, clearing the queue before this message was in it.
            if (unsubscribed) {
                handler.removeCallbacks(scheduledAction);
                return Subscriptions.unsubscribed();
            }
            return scheduledAction;
        }

        @Override
        public Subscription schedule(Action0 action) {
            return schedule(action, 0, TimeUnit.MILLISECONDS);
        }
    }

    static final class ScheduledAction implements Runnable, Subscription {

        private final Action0 action;
        private final Handler handler;
        private volatile boolean unsubscribed;

        ScheduledAction(Action0 action, Handler handler) {
            this.action = action;
            this.handler = handler;
        }

        /**
         * Any throwable from the action is wrapped, handed to the Rx plugin error handler and then
         * to the thread's uncaught exception handler. A missing onError gets its own message.
         */
        @Override
        public void run() {
            try {
                action.call();
            } catch (Throwable e) {
                IllegalStateException ie;
                if (e instanceof OnErrorNotImplementedException) {
                    ie = new IllegalStateException("Exception thrown on Scheduler.Worker thread. Add `onError` handling.", e);
                } else {
                    ie = new IllegalStateException("Fatal Exception thrown on Scheduler.Worker thread.", e);
                }
                RxJavaPlugins.getInstance().getErrorHandler().handleError(ie);
                Thread thread = Thread.currentThread();
                thread.getUncaughtExceptionHandler().uncaughtException(thread, ie);
            }
        }

        @Override
        public void unsubscribe() {
            unsubscribed = true;
            // Removes only the messages whose callback is this action, leaving the worker's other
            // actions queued.
            handler.removeCallbacks(this);
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed;
        }
    }
}
