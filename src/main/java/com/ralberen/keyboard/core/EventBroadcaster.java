/*
 * Process-wide Observable that delivers event messages to java.util.Observer subscribers. Each
 * postEvent overload builds or takes an EventMessage and posts a runnable to mainHandler. That
 * runnable marks the observable as changed and notifies every observer with the message. Because
 * of this, posting never calls observers synchronously: they run later on the handler's looper
 * thread.
 */
package com.ralberen.keyboard.core;

import android.os.Handler;

import java.util.Observable;

/**
 * <Pre>
 * 事件广播
 * </Pre>
 */
public class EventBroadcaster extends Observable {
    public static final int VALUE_23 = 23;
    public static final int VALUE_36 = 36;
    public static final int VALUE_40 = 40;
    public static final int VALUE_37 = 37;
    public static final int VALUE_47 = 47;
    public static final int VALUE_45 = 45;
    public static final int VALUE_31 = 31;
    public static final int VALUE_51 = 51;
    public static final int VALUE_38 = 38;
    public static final int VALUE_21 = 21;
    public static final int VALUE_2 = 2;
    public static final int VALUE_7 = 7;
    public static final int VALUE_35 = 35;
    public static final int VALUE_8 = 8;
    public static final int VALUE_30 = 30;
    public static final int VALUE_22 = 22;
    public static final int VALUE_9 = 9;
    public static final int VALUE_29 = 29;
    public static final int VALUE_50 = 50;
    public static final int VALUE_44 = 44;
    public static final int VALUE_43 = 43;
    public static final int VALUE_18 = 18;
    public static final int VALUE_46 = 46;
    public static final int VALUE_4 = 4;
    public static final int VALUE_10 = 10;
    public static final int VALUE_52 = 52;
    public static final int VALUE_17 = 17;
    public static final int VALUE_3 = 3;
    public static final int VALUE_48 = 48;
    public static final int VALUE_19 = 19;
    public static final int VALUE_12 = 12;
    public static final int VALUE_39 = 39;
    public static final int VALUE_6 = 6;
    public static final int VALUE_5 = 5;
    public static final int VALUE_11 = 11;
    public static final int VALUE_53 = 53;
    public static final int VALUE_32 = 32;
    public static final int VALUE_1 = 1;
    public static final int VALUE_49 = 49;
    public static final int VALUE_33 = 33;
    public static final int VALUE_20 = 20;
    public static final int VALUE_41 = 41;
    public static final int VALUE_34 = 34;
    public static final int VALUE_54 = 54;
    public static final int VALUE_55 = 55;
    public static final int VALUE_56 = 56;
    public static final int VALUE_57 = 57;
    public static final int VALUE_58 = 58;

    private static EventBroadcaster instance;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, which
     * is the first thread to call getInstance(). That thread must have a looper, and all observers
     * are notified on it.
     */
    private Handler mainHandler = new Handler();

    private EventBroadcaster() {
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static EventBroadcaster getInstance() {
        if (null == instance) {
            instance = new EventBroadcaster();
        }
        return instance;
    }


    public void postEvent(final int type) {
        final EventMessage message = new EventMessage();
        message.setType(type);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Observable.notifyObservers does nothing unless the changed flag is set, and it
                // clears the flag again afterwards. That is why setChanged is called every time.
                setChanged();
                notifyObservers(message);
            }
        });

    }

    /**
     * Same as postEvent(int), but the message also carries a payload for observers.
     */
    public void postEvent(final int type, final Object data) {
        final EventMessage message = new EventMessage();
        message.setType(type);
        message.setData(data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(message);
            }
        });
    }

    /**
     * Posts a message the caller built, without changing it. Every observer receives this same
     * instance, so changes one observer makes are visible to the observers after it.
     */
    public void postEvent(final EventMessage message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(message);
            }
        });
    }
}
