/*
 * Plays one video file with IjkMediaPlayer on a SurfaceView that fills this layout. setVideoPath
 * releases any previous player, builds a new one, and routes its prepared, completion and error
 * events to the listeners set on this view before starting asynchronous preparation. start and
 * pause record the wanted state in playWhenPrepared, so a start that comes before preparation
 * plays in onPrepared. The surface callbacks attach and detach the display as the surface appears
 * and goes, because the player may exist before its surface does.
 */
package com.ralberen.biz.video.ijkplayer;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A view that plays one video file with IjkMediaPlayer on a SurfaceView. start() before the
 * player is prepared plays as soon as it is.
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView surfaceView;
    private IMediaPlayer player;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnPreparedListener preparedListener;
    /**
     * Player calls such as start and pause are made only once this is true.
     */
    private boolean prepared;
    private boolean playWhenPrepared;

    /** renderType selects the render surface; this view always renders on a SurfaceView. */
    public IjkVideoView(Context context, int renderType) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // With this callback registered, surfaceCreated gives the display to a player made before
        // the surface existed.
        surfaceView.getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        // Release clears playWhenPrepared too, so a start() made before setVideoPath is dropped;
        // call start() after it.
        release();
        prepared = false;
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The caller's listener runs before the automatic start, so it can seek first.
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                if (playWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        try {
            player.setDataSource(path);
            // With no valid surface yet, surfaceCreated sets the display later.
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                player.setDisplay(surfaceView.getHolder());
            }
            player.prepareAsync();
        } catch (IOException e) {
            if (errorListener != null) {
                // The error is reported as an I/O error with extra 0. The player stays set but is
                // never prepared, so start and pause only change the flag.
                errorListener.onError(player, android.media.MediaPlayer.MEDIA_ERROR_IO, 0);
            }
        }
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    /** The player of the current video; null before setVideoPath. */
    public IMediaPlayer getMediaPlayer() {
        return player;
    }

    public void seekTo(long msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public void start() {
        playWhenPrepared = true;
        // For example, start() then onPrepared: the flag is true here, so onPrepared starts
        // playback.
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (player != null && prepared) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playWhenPrepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // The display is cleared so the player stops drawing to a destroyed surface.
            player.setDisplay(null);
        }
    }
}
