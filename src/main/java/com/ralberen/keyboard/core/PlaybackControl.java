package com.ralberen.keyboard.core;

/**
 * What the audio-focus helper drives: the course audio player (VideoPlayerManager).
 */
public interface PlaybackControl {

    void pause();

    void resume();

    boolean isPaused();

    boolean isPlaying();

    /** Lowers the volume while another app speaks briefly. */
    void duck();

    void restoreVolume();
}
