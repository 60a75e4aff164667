package com.ralberen.biz.nurvideoijkplayer.nurvideoplayer;

import android.content.Context;

import com.ralberen.biz.video.ijkplayer.IjkVideoView;

/** A video played as an animation: it stops where it is, and is released with its screen. */
public class VideoAnimView extends IjkVideoView {

    public VideoAnimView(Context context) {
        super(context, 0);
    }

    public void stop() {
        pause();
    }
}
