package com.ralberen.keyboard.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.bean.KeyboardSound;

/**
 * The player behind a sound list: it knows the selected sound and plays it when the choice is
 * committed (a tap on the list).
 */
public abstract class SoundDataSource<T extends KeyboardSound> {

    protected KeyboardSound selected;
    private MediaPlayer player;
    private boolean ready;

    public void init() {
        ready = true;
    }

    /** Whether the list may select and replay sounds (the player is ready). */
    public boolean isSelectionAllowed() {
        return ready;
    }

    /** The sound that the list shows as selected. */
    public void setSelected(T sound) {
        selected = sound;
    }

    /** A sound was just selected in the list. */
    public void markSelected(KeyboardSound sound) {
        selected = sound;
    }

    /** Plays the selected sound. */
    public void commit() {
        if (selected != null) {
            play(selected);
        }
    }

    /** The last sound played is still playing. */
    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void release() {
        ready = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    protected void play(KeyboardSound sound) {
        Context context = AppContext.context;
        if (player != null) {
            player.release();
            player = null;
        }
        try {
            if (sound.getRawResId() != 0) {
                player = MediaPlayer.create(context, sound.getRawResId());
            } else if (sound.getAssetPath() != null) {
                AssetFileDescriptor fd = context.getAssets().openFd(sound.getAssetPath());
                player = new MediaPlayer();
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                player.prepare();
            } else if (sound.getFilePath() != null) {
                player = new MediaPlayer();
                player.setDataSource(sound.getFilePath());
                player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                player.prepare();
            }
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
