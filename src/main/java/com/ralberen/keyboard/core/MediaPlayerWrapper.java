/*
 * Mirrors MediaPlayer's lifecycle in an int state and the last buffering percentage in
 * bufferPercent. Each overridden control call first calls super and only then records the new
 * state, so a call that throws leaves state unchanged. Prepared, completion, error and buffering
 * events update state through wrapper listeners installed by the overridden setters. The tag map
 * is a plain key-value store kept with the player for its callers.
 */
package com.ralberen.keyboard.core;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A MediaPlayer that knows its state (the course player reads 3 as playing, 4 as paused and 5 as
 * stopped or released), how much of the source is buffered, and a few tags the player leaves on
 * it (a seek waiting for the buffer, the state to return to after it).
 */
public class MediaPlayerWrapper extends MediaPlayer {

    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_COMPLETED = 6;
    public static final int STATE_ERROR = 7;

    /**
     * Starts at IDLE and changes only through the methods overridden here. Calls that are not
     * overridden, such as reset or prepare, leave it as it was.
     */
    private int state = STATE_IDLE;
    /**
     * Stays 0 until the first buffering update arrives through the wrapped listener.
     */
    private int bufferPercent;
    private final Map<String, Object> tags = new HashMap<>();

    public int getState() {
        return state;
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    public void setTag(String key, Object value) {
        tags.put(key, value);
    }

    public Object getTag(String key) {
        return tags.get(key);
    }

    public void removeTag(String key) {
        tags.remove(key);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        // Only this String overload records INITIALIZED. The other setDataSource forms inherited
        // from MediaPlayer leave state untouched.
        super.setDataSource(path);
        state = STATE_INITIALIZED;
    }

    @Override
    public void start() {
        super.start();
        state = STATE_STARTED;
    }

    @Override
    public void pause() {
        super.pause();
        state = STATE_PAUSED;
    }

    @Override
    public void stop() {
        super.stop();
        state = STATE_STOPPED;
    }

    @Override
    public void release() {
        super.release();
        state = STATE_STOPPED;
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        // The wrapper is installed even when listener is null, so PREPARED is still recorded
        // without a caller listener.
        super.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = STATE_PREPARED;
                if (listener != null) listener.onPrepared(mp);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        super.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = STATE_COMPLETED;
                if (listener != null) listener.onCompletion(mp);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        super.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // With no listener this returns false. MediaPlayer then goes on to call the
                // completion listener, which moves state on from ERROR to COMPLETED.
                state = STATE_ERROR;
                return listener != null && listener.onError(mp, what, extra);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        super.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
                if (listener != null) listener.onBufferingUpdate(mp, percent);
            }
        });
    }
}
