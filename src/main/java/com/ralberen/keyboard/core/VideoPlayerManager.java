/*
 * Singleton audio player for a course playlist that drives one MediaPlayerWrapper at a time and
 * reports state changes through EventBroadcaster. setPlaylist or restoreFromHistory sets the list
 * and index. playCurrent, playNext and playPrevious call startItem, which releases the old player
 * and prepares a new one asynchronously. onPrepared then calls startPlayback, which takes audio
 * focus, starts, reapplies the speed and begins one-second progress ticks on the main looper.
 * Completion moves along the list and errors release the player. seekWhenReady defers a seek until
 * enough is buffered, and onBufferingUpdate finishes it. The player, playlist and index fields are
 * mutable state shared by these callbacks.
 */
package com.ralberen.keyboard.core;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralberen.keyboard.article.bean.AudioPlayState;
import com.ralberen.keyboard.bean.CourseVideoBean;
import com.ralberen.keyboard.constants.AppConfig;
import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoPlayerManager implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        PlaybackControl {

    /**
     * Created lazily by getInstance; the progress handler and reset also reach this object through
     * getInstance.
     */
    private static VideoPlayerManager instance;

    // 进度监听
    private static final int MSG_PROGRESS = 11;
    private static final int PROGRESS_INTERVAL_MS = 1000;

    private MediaPlayerWrapper player;
    /**
     * Set to false before each prepareAsync and to true in onPrepared; getDuration and
     * setSpeedIndex check it before querying or changing the player.
     */
    private boolean prepared;
    private boolean released;

    /**
     * 音频源
     */
    public int sourceType = 1;
    public static final int MODE_SINGLE = 1;
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlaybackMode {
    }

    public String sourceTag;
    /**
     * Set from the current time in milliseconds the first time an item starts, and left as is by
     * reset.
     */
    private String sessionId;
    public long lastUpdateTime;
    private CourseVideoBean courseVideo;
    private CourseVideoBean.ListBean currentItem;
    /**
     * -1 means no item is chosen; getItemAt returns null for it.
     */
    private int currentIndex = -1;
    private boolean looping = true;
    private boolean singleItem;
    public boolean autoPlay;
    public boolean wasPlaying;
    public boolean pendingResume;
    private PlayHistory playHistory = new PlayHistory();

    public float volume;
    private FocusHelper focusHelper;

    /**
     * 音频速率
     */
    float[] SPEEDS = {0.5F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F};
    public int speedIndex = 1;

    private VideoPlayerManager() {
        focusHelper = new FocusHelper(ContextUtils.getContext(), this);
    }

    /**
     * Double-checked locking creates the single instance on first use; the constructor builds the
     * FocusHelper from ContextUtils.getContext().
     */
    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Progress ticks run on the main looper every PROGRESS_INTERVAL_MS. Ticking stops as soon as
     * the state is not STATE_STARTED, so a pause or a release ends the chain without further calls.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_PROGRESS) {
                // STATE_STARTED: 正在播放
                if (VideoPlayerManager.getInstance().getPlayerState() == MediaPlayerWrapper.STATE_STARTED) {
                    // Without a current item the tick still reschedules but posts no progress
                    // event.
                    if (currentItem != null) {
                        // The position is stored in the item itself, so readers of
                        // currentItem.current see it without asking the player.
                        currentItem.current = VideoPlayerManager.getInstance().getCurrentPosition();
                        // 38: 播放进度事件
                        EventBroadcaster.getInstance().postEvent(38);
                    }
                    // Clearing pending ticks before queuing the next one keeps a single tick
                    // chain, even when startPlayback has also queued one.
                    removeMessages(MSG_PROGRESS);
                    sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_INTERVAL_MS);
                }
            }
        }
    };

    /**
     * 播放完成监听
     */
    @Override

    public void onCompletion(MediaPlayer mp) {
        if (courseVideo != null && courseVideo.list != null) {
            // On the last item the playlist ends: an event is posted, ticks stop and audio focus
            // is dropped, but the player is not released. With a null playlist or list, nothing
            // happens.
            if (currentIndex == courseVideo.list.size() - 1) {
                EventBroadcaster.getInstance().postEvent(37, 15);
                progressHandler.removeCallbacksAndMessages(null);
                focusHelper.abandonFocus();
            } else {
                playNext();
            }
        }
    }

    /**
     * 播放错误监听
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Releases the player unless it is already stopped; returning false means MediaPlayer then
        // also calls onCompletion, as the Android error contract defines.
        if (player.getState() != MediaPlayerWrapper.STATE_STOPPED) {
            releasePlayer(false);
        }
        return false;
    }

    /**
     * 播放缓冲监听
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // 39: 缓冲进度事件
        EventBroadcaster.getInstance().postEvent(39, percent);
        if (player != null) {
            // A positive tag is a seek that seekWhenReady deferred. For example, a duration of
            // 200000 ms at 40% buffered covers 80000 ms, which is enough for a target of 60000, so
            // the seek runs, the tag resets to -1 and the saved state is restored.
            Object position = player.getTag("tag_will_seek_position");
            if (position instanceof Integer) {
                int willSeekPositon = (Integer) position;
                if (willSeekPositon > 0) {
                    if (getDuration() * getBufferedPercent() / 100 >= willSeekPositon) {
                        player.seekTo(willSeekPositon);
                        player.setTag("tag_will_seek_position", -1);
                        restoreLastState();
                    }
                }
            }
        }
    }

    /**
     * @param courseVideo 课程的所有音频文件
     * @param index       当前播放音频的索引
     */
    public void setPlaylist(CourseVideoBean courseVideo, int index, boolean looping, int sourceType) {
        // The outgoing playlist, item and player position are saved to history before any field is
        // replaced.
        saveHistory();
        this.sourceType = sourceType;
        this.courseVideo = courseVideo;
        this.currentIndex = index;
        this.looping = looping;
        // singleItem is true for a null playlist, a null list or one with at most one item;
        // currentItem is not cleared, so getCurrentItem keeps returning the old item until a new
        // one starts.
        this.singleItem = courseVideo == null || courseVideo.list == null || courseVideo.list.size() <= 1;
    }

    /**
     * 存储播放历史
     */
    private void saveHistory() {
        playHistory.save(sourceType, courseVideo, currentItem, currentIndex, sourceTag, singleItem, looping, getCurrentPosition(), getPlayerState() == MediaPlayerWrapper.STATE_STARTED);
    }

    public void restoreHistory() {
        restoreFromHistory(playHistory.getLastIndex());
    }

    /**
     * Does nothing when no state is stored for index, and a null saved playlist keeps the current
     * one. Only fields are restored here; playback begins on a later call such as playCurrent,
     * where pendingResume is used.
     */
    public void restoreFromHistory(int index) {
        AudioPlayState audioPlayState = playHistory.load(index);
        if (null != audioPlayState) {
            sourceType = audioPlayState.sourceType;
            currentItem = audioPlayState.currentItem;
            if (audioPlayState.courseVideo != null) {
                courseVideo = audioPlayState.courseVideo;
            }
            currentIndex = audioPlayState.currentIndex;
            sourceTag = audioPlayState.sourceTag;
            singleItem = audioPlayState.singleItem;
            looping = audioPlayState.looping;
            wasPlaying = audioPlayState.playing;
            pendingResume = true;
        }
    }

    /**
     * 播放当前音频文件
     */
    public void playCurrent() {
        // Does nothing when no playlist is set or currentIndex is out of range.
        startItem(getItemAt(currentIndex));
    }

    /**
     * 播放音频文件
     */
    private void startItem(CourseVideoBean.ListBean item) {
        // Items without a resource_url are skipped before anything is released, so the old player
        // keeps running.
        if (null != item && !StringUtils.isEmpty(item.resource_url)) {
            if (StringUtils.isEmpty(sessionId)) {
                sessionId = System.currentTimeMillis() + "";
            }
            currentItem = item;
            // The old player is released, posting its release event and dropping focus, before the
            // new one is built, so only one player exists at a time.
            releasePlayer(true);
            try {
                prepared = false;
                player = new MediaPlayerWrapper();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                player.setOnBufferingUpdateListener(this);
                player.setDataSource(currentItem.resource_url);
                // Prepare is asynchronous and playback starts in onPrepared. An exception here
                // releases the new, unprepared player.
                player.prepareAsync();
                EventBroadcaster.getInstance().postEvent(37, 17);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the new player is released and set to null, so later calls see
                // STATE_STOPPED.
                releasePlayer(false);
            }
        }
    }

    /**
     * 音频准备完成监听
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        startPlayback(false);
    }

    /**
     * 开始播放音频文件
     */

    private void startPlayback(boolean autoStart) {
        if (player == null) {
            return;
        }
        try {
            // Focus is requested on every start, resumes included.
            focusHelper.requestFocus();
            player.start();
            // The speed is applied after start. setSpeedIndex pauses the player whenever the state
            // is not STATE_STARTED, so calling it earlier would leave playback paused.
            setSpeedIndex(speedIndex);
            if (autoStart) {
                EventBroadcaster.getInstance().postEvent(37, 13);
            } else {
                EventBroadcaster.getInstance().postEvent(37, 10);
            }
            progressHandler.removeMessages(MSG_PROGRESS);
            progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_INTERVAL_MS);
            // hasNextItem returns canPlayItem for the current index; when that is true right after
            // starting, playback is paused at once and another event is posted.
            if (currentItem != null && hasNextItem()) {
                pause();
                EventBroadcaster.getInstance().postEvent(37, 14);
            }
            // After a history restore, playback is paused unless the saved wasPlaying flag is
            // set. The flag is then cleared so this happens only once.
            if (pendingResume) {
                if (!wasPlaying) {
                    pause();
                }
                pendingResume = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        if (player == null) {
            return;
        }
        try {
            player.pause();
            EventBroadcaster.getInstance().postEvent(37, 11);
            // Removing every queued handler message ends the progress tick chain.
            progressHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 继续播放
     */
    @Override
    public void resume() {
        try {
            // Goes through startPlayback with autoStart true, so a resume also requests focus,
            // reapplies the speed, restarts ticks and posts the auto-start event.
            startPlayback(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPaused() {
        return getPlayerState() == MediaPlayerWrapper.STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return getPlayerState() == MediaPlayerWrapper.STATE_STARTED;
    }

    /**
     * 降低音量
     */
    @Override
    public void duck() {
        // Halves both channel volumes; restoreVolume sets them back to 1.0, and neither touches
        // the public volume field.
        if (player != null)
            player.setVolume(0.5F, 0.5F);
    }

    /**
     * 恢复音量
     */
    @Override
    public void restoreVolume() {
        if (player != null) {
            player.setVolume(1.0F, 1.0F);
        }
    }

    /**
     * 释放播放器
     */
    public void releasePlayer(boolean isChange) {
        if (player == null) {
            return;
        }
        // Stop and release sit in separate try blocks so a failing stop still lets release run; if
        // release throws, player stays non-null.
        try {
            player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            player.release();
            player = null;
            EventBroadcaster.getInstance().postEvent(37, 12);
            progressHandler.removeCallbacksAndMessages(null);
            focusHelper.abandonFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        try {
            // Releases any live player, clears the list in place, which also empties the list
            // object the caller passed to setPlaylist, and resets currentItem, sourceType and
            // history; currentIndex, looping and sessionId are kept.
            if (getInstance().getPlayerState() != MediaPlayerWrapper.STATE_STOPPED) {
                getInstance().releasePlayer(false);
            }

            if (courseVideo != null && courseVideo.list != null) {
                courseVideo.list.clear();
            }
            currentItem = null;
            sourceType = 1;
            playHistory.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定播放进度
     */
    public void seekTo(int position) {
        try {
            if (player != null) {
                player.seekTo(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void seekWhenReady(int position) {
        try {
            if (player != null) {
                // The buffered span is duration times percent over 100, so 300000 ms at 50% covers
                // up to 150000. Before onPrepared the duration reads 0, so only a position of 0 or
                // less seeks at once. Otherwise the target and the current state are stored in
                // tags, a playing player is paused, and onBufferingUpdate finishes the seek.
                if (getDuration() * getBufferedPercent() / 100 >= position) {
                    player.seekTo(position);
                    player.setTag("tag_will_seek_position", -1);
                    restoreLastState();
                } else {
                    player.setTag("tag_will_seek_position", position);
                    EventBroadcaster.getInstance().postEvent(37, 17);
                    player.setTag("tag_last_media_state", getPlayerState());
                    if (getPlayerState() == MediaPlayerWrapper.STATE_STARTED) {
                        player.pause();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSpeedIndex(int index) {
        // Out-of-range indexes are ignored, and below API 23 nothing changes, not even speedIndex.
        if (index < 0 || index >= SPEEDS.length) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // speedIndex is stored even without a prepared player, so the next startPlayback
            // applies it.
            speedIndex = index;
            if (player != null && prepared) {
                PlaybackParams params = player.getPlaybackParams();
                params.setSpeed(SPEEDS[index]);
                player.setPlaybackParams(params);
                if (MediaPlayerWrapper.STATE_STARTED != getPlayerState()) {
                    player.pause();
                }
            }
        }
    }

    private void restoreLastState() {
        if (player == null) {
            return;
        }
        // Restores the state that seekWhenReady saved: STATE_PAUSED pauses and STATE_STARTED
        // resumes. The tag is removed afterwards, so this runs only once per deferred seek.
        Object state = player.getTag("tag_last_media_state");
        if (state instanceof Integer) {
            int lastState = (int) state;
            if (lastState == MediaPlayerWrapper.STATE_PAUSED) {
                pause();
            } else if (lastState == MediaPlayerWrapper.STATE_STARTED) {
                resume();
            }
            player.removeTag("tag_last_media_state");
        }
    }

    /**
     * 播放下一个音频
     */
    public void playNext() {
        CourseVideoBean.ListBean item = getNextItem();
        // Moves forward only when a next item exists and canPlayItem is false for the next index;
        // otherwise it pauses and posts an event, which also covers the end of the list.
        if (item != null && !canPlayItem(courseVideo, currentIndex + 1)) {
            currentIndex++;
            startItem(item);
        } else {
            pause();
            EventBroadcaster.getInstance().postEvent(37, 14);
        }
    }

    public CourseVideoBean.ListBean getNextItem() {
        // A one-item list has no neighbours; in other cases getItemAt checks the bounds.
        if (courseVideo != null && courseVideo.list != null && courseVideo.list.size() == 1) {
            return null;
        }
        return getItemAt(currentIndex + 1);
    }

    /**
     * 播放上一个音频
     */
    public void playPrevious() {
        // Does nothing at the first item or for a one-item list; no canPlayItem check is made
        // here.
        CourseVideoBean.ListBean item = getPreviousItem();
        if (item != null) {
            currentIndex--;
            startItem(item);
        }
    }

    public CourseVideoBean.ListBean getPreviousItem() {
        if (courseVideo != null && courseVideo.list != null && courseVideo.list.size() == 1) {
            return null;
        }
        return getItemAt(currentIndex - 1);
    }

    /**
     * 获取当前播放的音频
     */
    public CourseVideoBean.ListBean getCurrentItem() {
        // Falls back to the item at currentIndex when no item has been started.
        if (currentItem != null) {
            return currentItem;
        }
        return getItemAt(currentIndex);
    }

    public CourseVideoBean getCourseVideo() {
        return courseVideo;
    }

    /**
     * 获取当前播放进度
     */
    public int getCurrentPosition() {
        try {
            if (player != null) {
                // Returns 0 with no player or on an exception, so the position reads 0 ms after a
                // release.
                return player.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 当前音频播放时长
     */
    public int getDuration() {
        try {
            // The prepared check keeps the duration at 0 until onPrepared, which makes
            // seekWhenReady defer.
            if (player != null && prepared) {
                return player.getDuration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private CourseVideoBean.ListBean getItemAt(int index) {
        // Returns null for a missing or empty list and for any index outside 0 to size-1.
        if (courseVideo == null || courseVideo.list == null || courseVideo.list.isEmpty() || index < 0 || index >= courseVideo.list.size()) {
            return null;
        }
        return courseVideo.list.get(index);
    }

    /**
     * 获取播放状态
     * STATE_STARTED: 播放中, STATE_PAUSED: 暂停, STATE_STOPPED: 无播放器
     */
    public int getPlayerState() {
        // Without a player the state is always STATE_STOPPED.
        if (player != null) {
            return player.getState();
        }
        return MediaPlayerWrapper.STATE_STOPPED;
    }

    /**
     * 获取播放器
     */
    public MediaPlayer getMediaPlayer() {
        return player;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getBufferedPercent() {
        if (player != null) {
            // With no player the buffered percent reads 0, so seekWhenReady defers any positive
            // position.
            return player.getBufferPercent();
        }
        return 0;
    }

    public boolean isReleased() {
        return released;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public boolean isSingleItem() {
        return singleItem;
    }

    public boolean isLooping() {
        return looping;
    }

    private boolean hasNextItem() {
        return canPlayItem(courseVideo, currentIndex);
    }

    public boolean canPlayItem(CourseVideoBean courseVideo, int index) {
        // Returns true when the playlist, serues or list is null, or the list is shorter than
        // index. Otherwise it returns false when index is 0, the item is free per AppConfig,
        // is_shopping is "1", is_free is "2", or is_free is "3" with a logged-in user. For
        // example, with five items index 0 gives false and index 3 gives true unless one of these
        // flags matches.
        if (courseVideo == null || courseVideo.serues == null || courseVideo.list == null || courseVideo.list.size() < index) {
            return true;
        }
        boolean isFreeItem = AppConfig.FeatureFlags.isFreeItem(courseVideo.list.get(index));
        return !(index == 0 || isFreeItem || "1".equals(courseVideo.serues.is_shopping) || "2".equals(courseVideo.serues.is_free) || ("3".equals(courseVideo.serues.is_free) && LoginHelper.isLogin()));
    }
}
