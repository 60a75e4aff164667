/*
 * Turns system audio-focus changes into calls on a PlaybackControl. requestFocus registers this
 * object as the music-stream focus listener, and abandonFocus hands focus back. In between,
 * onAudioFocusChange pauses, ducks, restores volume or resumes through the control. Only
 * resumeOnGain carries state from one callback to the next.
 */
package com.ralberen.keyboard.core;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus for the course player: a lasting loss pauses it, a short loss pauses it
 * until the focus comes back, and a loss that allows ducking lowers its volume.
 */
public class FocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager audioManager;
    private final PlaybackControl control;
    /**
     * True only while a transient loss has paused audio that was playing; a gain, a lasting loss
     * or abandonFocus clears it.
     */
    private boolean resumeOnGain;

    public FocusHelper(Context context, PlaybackControl control) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.control = control;
    }

    public void requestFocus() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void abandonFocus() {
        // Cleared first so that no later gain callback can resume playback after focus has been
        // given up.
        resumeOnGain = false;
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Runs on every gain, whether or not a duck came before it.
                control.restoreVolume();
                if (resumeOnGain && control.isPaused()) {
                    control.resume();
                }
                resumeOnGain = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                resumeOnGain = false;
                if (control.isPlaying()) {
                    control.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // If audio was already paused when focus was lost, this stays false, so the
                // following gain does not start it.
                resumeOnGain = control.isPlaying();
                if (resumeOnGain) {
                    control.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                control.duck();
                break;
            default:
                break;
        }
    }
}
