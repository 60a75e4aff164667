/*
 * Floating audio control drawn in its own panel window on top of an Activity, showing a rotating
 * cover, a circular progress ring, a play/pause button and a close button. It registers with
 * EventBroadcaster on construction and receives play-state events (type 37) and progress events
 * (type 38) through update; these are applied only between onResume and onPause. setPlayState maps
 * a STATE_* value to the visible state, to the button's selected flag and to the rotation
 * animation, and refreshState derives that value from VideoPlayerManager's numeric player state.
 * The cover angle is advanced by rotateHandler and written back to VideoPlayerManager.volume, so a
 * later sync can restore the same angle. Dragging moves the window vertically, and a near-still
 * touch opens the detail screen for the current item; onDetach must be called to unregister and
 * remove the window.
 */
package com.ralberen.keyboard.article.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralberen.keyboard.core.EventBroadcaster;
import com.ralberen.keyboard.core.EventMessage;
import com.ralberen.keyboard.core.VideoPlayerManager;
import com.ralberen.biz.utils.ClickUtils;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.article.activity.ArticleAudioDetailMiYuAct;
import com.ralberen.keyboard.bean.CourseVideoBean;
import com.ralberen.keyboard.view.CircleProgressBar;
import com.cyralin.image.ImageLoader;
import com.cyralin.llibrary.utils.DensityUtils;
import com.cyralin.llibrary.utils.ScreenUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.Observable;
import java.util.Observer;

public class FloatAudioPlayerMiYuView extends BaseFloatAudioMiYuView implements
        View.OnClickListener, Observer {

    /**
     * setPlayState switches on values 10 to 16 except IDLE; STATE_IDLE and STATE_ERROR have no
     * branch there, so passing either changes nothing on screen.
     */
    public static final int STATE_PLAYING = 10;         // 播放状态
    public static final int STATE_PAUSED = 11;          // 暂停状态
    public static final int STATE_STOPPED = 12;         // 停止状态
    public static final int STATE_RESUMED = 13;         // 继续状态
    public static final int STATE_COMPLETED = 14;       // 结束状态
    public static final int STATE_HIDDEN = 15;          // 隐藏
    public static final int STATE_IDLE = 16;            // 空闲
    public static final int STATE_ERROR = 17;           // 错误

    /**
     * One rotation step of 0.5 degrees every 35 ms gives about 14 degrees per second, so a full
     * turn takes 720 steps, roughly 25 seconds.
     */
    private static final int ROTATE_DELAY_MS = 35;
    private static final int MSG_ROTATE = 1;

    /**
     * Static, so every instance reads and writes the same status; event 37 stores into it even
     * while paused, and syncPlayer replays it on resume.
     */
    private static int playStatus;

    /**
     * True only after windowManager.addView succeeded; guards against adding the same view twice.
     */
    private boolean isAdded;

    private Context context;

    private WindowManager windowManager;
    private CircleProgressBar progressBar;
    private ImageView coverView;
    private ImageView closeButton;
    private ImageView playButton;
    private RelativeLayout rootLayout;
    private WindowManager.LayoutParams layoutParams;
    private CourseVideoBean.ListBean currentItem;

    private float rotation = 0f;
    /**
     * Set by onResume and cleared by onPause and onDetach; events arriving while false only update
     * playStatus and are not drawn.
     */
    private boolean isResumed;
    private boolean clickable=true;

    public FloatAudioPlayerMiYuView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public FloatAudioPlayerMiYuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Views must be looked up before the listeners and the window attach, because setPlayState and
     * the click handler dereference them.
     */
    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.view_float_audio_player, this);

        progressBar = findViewById(R.id.cpb_progress);
        coverView = findViewById(R.id.iv_cover);
        closeButton = findViewById(R.id.iv_close);
        playButton = findViewById(R.id.iv_play);

        // Resets the shared static status for all instances to STOPPED whenever any instance is
        // built.
        playStatus = STATE_STOPPED;

        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        EventBroadcaster.getInstance().addObserver(this);

        // Adds the view immediately; with a non-Activity context nothing is added, and showView
        // retries later.
        addToWindow();
    }

    private void addToWindow() {
        // Window parameters are built once per windowManager, so a later retry after a failed add
        // reuses the same position and drag listener.
        if (context instanceof Activity && !isAdded) {
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                // 借用Activity窗口的token添加悬浮窗，前提是需要Activity的Context
                layoutParams.token = ((Activity) context).getWindow().getDecorView().getWindowToken();

                layoutParams.format = PixelFormat.TRANSLUCENT;
                // Places the window 79 dp from the right edge at half screen height; e.g. a 1080
                // px wide screen at density 3 gives x = 1080 - 237 = 843.
                layoutParams.x = ScreenUtils.getScreenWidth() - DensityUtils.dp2px(79);//目标x，y
                layoutParams.y = ScreenUtils.getScreenHeight() / 2;
                // The listener holds this same layoutParams object, so its edits to y move this
                // window when it calls updateViewLayout.
                setOnTouchListener(new DragTouchListener(context, layoutParams, windowManager));
            }

            if (windowManager != null && layoutParams != null) {
                // A finishing Activity is skipped, leaving isAdded false.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    try {
                        // The token is read again on every attempt, since the decor view may not
                        // have had a token when the parameters were first built.
                        layoutParams.token = ((Activity) context).getWindow().getDecorView().getWindowToken();
                        windowManager.addView(this, layoutParams);
                        isAdded = true;
                    } catch (Exception e) {
                        // On a failed add, isAdded stays false, so the next showView call tries
                        // again.
                        try {
                            windowManager.removeViewImmediate(this);
                        } catch (Exception we) {
                            ///can try again
                        }
                    }
                }
            }
        }
    }

    /**
     * Each visible state stops or restarts the rotation loop and sets the play button's selected
     * flag to match: selected while playing or resumed, unselected otherwise.
     */
    public void setPlayState(int state) {
        switch (state) {
            case STATE_HIDDEN:
                playStatus = STATE_HIDDEN;
                rotateHandler.removeCallbacksAndMessages(null);
                setVisibility(GONE);
                playButton.setSelected(false);
                break;

            case STATE_PLAYING:
                playStatus = STATE_PLAYING;

                // Removing any pending rotate message before posting keeps only one rotation chain
                // running.
                rotateHandler.removeMessages(MSG_ROTATE);
                rotateHandler.sendEmptyMessageDelayed(MSG_ROTATE, ROTATE_DELAY_MS);

                currentItem = VideoPlayerManager.getInstance().getCurrentItem();
                CourseVideoBean courseVideo = VideoPlayerManager.getInstance().getCourseVideo();
                // With no current item the ring resets to 0 of 100 and the cover to 0 degrees;
                // otherwise progress and the saved angle come from the player manager.
                if (currentItem != null) {
                    setProgress(currentItem.current, VideoPlayerManager.getInstance().getDuration());
                    rotation = VideoPlayerManager.getInstance().volume;
                } else {
                    setProgress(0, 100);
                    rotation = 0f;
                }
                coverView.setRotation(rotation);
                currentItem = VideoPlayerManager.getInstance().getCurrentItem();

                // The cover image is loaded only when there is a current item and the course has a
                // non-empty series image.
                if (currentItem != null && courseVideo != null && courseVideo.serues != null && !StringUtils.isEmpty(courseVideo.serues.image)) {
                    ImageLoader.load(context, coverView, courseVideo.serues.image);
                }

                showView();
                playButton.setSelected(true);
                break;

            case STATE_PAUSED:
                playStatus = STATE_PAUSED;

                rotateHandler.removeCallbacksAndMessages(null);

                showView();
                playButton.setSelected(false);
                break;

            case STATE_STOPPED:
                // Only when the player manager reports state 5 is the view treated as stopped; for
                // any other state refreshState re-derives the display, and since refreshState
                // passes STATE_STOPPED only when the state is 5, this cannot loop.
                if (VideoPlayerManager.getInstance().getPlayerState() == 5) {
                    playStatus = STATE_STOPPED;

                    rotateHandler.removeCallbacksAndMessages(null);

                    rotation = 0f;
                    coverView.setRotation(rotation);
                    playButton.setSelected(false);
                } else {
                    refreshState();
                }
                break;

            case STATE_RESUMED:
                playStatus = STATE_RESUMED;

                rotateHandler.removeMessages(MSG_ROTATE);
                rotateHandler.sendEmptyMessageDelayed(MSG_ROTATE, ROTATE_DELAY_MS);

                showView();
                playButton.setSelected(true);
                break;

            // Unlike STOPPED, completion keeps the view shown while resetting the cover angle to
            // 0.
            case STATE_COMPLETED:
                playStatus = STATE_COMPLETED;

                rotateHandler.removeCallbacksAndMessages(null);

                rotation = 0f;

                showView();
                coverView.setRotation(rotation);
                playButton.setSelected(false);
                break;

        }
    }

    /**
     * Adds the window first if it was never added or was detached, then makes it visible.
     */
    private void showView() {
        if (windowManager == null || !isAdded) {
            addToWindow();
        }
        setVisibility(VISIBLE);
    }

    /**
     * Integer percentage, e.g. current 30 and total 120 give 25; a zero total leaves the ring
     * unchanged.
     */
    public void setProgress(int current, int total) {
        if (total != 0) {
            progressBar.setProgress((current * 100) / total);
        }
    }

    /**
     * Does nothing when no course or series is loaded; otherwise loads the cover, updates progress
     * and maps player state 3 to PLAYING, 4 to PAUSED, 5 to STOPPED and any other state to HIDDEN.
     */
    @Override
    public void refreshState() {
        currentItem = VideoPlayerManager.getInstance().getCurrentItem();
        CourseVideoBean courseVideo = VideoPlayerManager.getInstance().getCourseVideo();
        if (courseVideo != null && courseVideo.serues != null) {
            ImageLoader.load(context,coverView,courseVideo.serues.image);
            if (currentItem != null) {
                setProgress(currentItem.current, VideoPlayerManager.getInstance().getDuration());
            }
            if (VideoPlayerManager.getInstance().getPlayerState() == 3) {
                setPlayState(STATE_PLAYING);
            }else if (VideoPlayerManager.getInstance().getPlayerState() == 4) {
                setPlayState(STATE_PAUSED);
            }else if (VideoPlayerManager.getInstance().getPlayerState() == 5) {
                setPlayState(STATE_STOPPED);
            } else {
                setPlayState(STATE_HIDDEN);
            }

            // Runs after the mapping above, so when canPlayItem is true for the current index the
            // view ends in COMPLETED whatever state was set just before.
            if (VideoPlayerManager.getInstance().canPlayItem(courseVideo,VideoPlayerManager.getInstance().getCurrentIndex())) {
                setPlayState(STATE_COMPLETED);
            }
        }
    }

    private int getPlayStatus() {
        return playStatus;
    }

    @Override
    public void setCanClick(boolean clickable) {
        this.clickable=clickable;
    }

    @Override
    public void onClick(View view) {
        // A click that follows the last one too fast (isFastClick) is dropped.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_close:
                // Closing resets the player manager and hides the view, but the window stays
                // added.
                VideoPlayerManager.getInstance().reset();
                setVisibility(GONE);
                break;

            case R.id.iv_play:
                // The action follows the player manager's state code: 3 pauses, 6, 2 or 5 start
                // the current item, 4 resumes, and any other code leaves the player unchanged.
                if (VideoPlayerManager.getInstance().getPlayerState() == 3) {
                    VideoPlayerManager.getInstance().pause();
                } else if (VideoPlayerManager.getInstance().getPlayerState() == 6
                        || VideoPlayerManager.getInstance().getPlayerState() == 2
                        || VideoPlayerManager.getInstance().getPlayerState() == 5) {
                    VideoPlayerManager.getInstance().playCurrent();
                } else if (VideoPlayerManager.getInstance().getPlayerState() == 4) {
                    VideoPlayerManager.getInstance().resume();
                }
                break;
        }
    }

    /**
     * Re-applies the shared static status, restores the saved cover angle and progress, and
     * restarts rotation for PLAYING or RESUMED; it is run on resume to catch events that were only
     * stored while paused.
     */
    private void syncPlayer() {
        currentItem = VideoPlayerManager.getInstance().getCurrentItem();
        if (currentItem == null) {
            setVisibility(GONE);
        }
        CourseVideoBean courseVideo = VideoPlayerManager.getInstance().getCourseVideo();
        setPlayState(getPlayStatus());
        // Rotation is read after setPlayState, so the stored angle overrides the reset to 0 done
        // by the STOPPED and COMPLETED branches.
        rotation = VideoPlayerManager.getInstance().volume;
        coverView.setRotation(rotation);
        if (currentItem != null) {
            setProgress(currentItem.current, VideoPlayerManager.getInstance().getDuration());
            if (courseVideo != null && courseVideo.serues != null && !StringUtils.isEmpty(courseVideo.serues.image)) {
                ImageLoader.load(context, coverView, courseVideo.serues.image);
            }
        }

        if (playStatus == STATE_RESUMED || playStatus == STATE_PLAYING) {
            rotateHandler.removeMessages(MSG_ROTATE);
            rotateHandler.sendEmptyMessageDelayed(MSG_ROTATE, ROTATE_DELAY_MS);
        }
    }

    @Override
    public void onResume() {
        isResumed = true;
        syncPlayer();
    }

    @Override
    public void onPause() {
        isResumed = false;
        // Clearing all handler messages stops the rotation while the host is paused; onResume
        // restarts it through syncPlayer.
        rotateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        isResumed = false;
        rotateHandler.removeCallbacksAndMessages(null);
        EventBroadcaster.getInstance().deleteObserver(this);
        if (windowManager != null) {
            try {
                if (isAdded) {
                    windowManager.removeViewImmediate(this);
                }
            } catch (Exception e) {
                //Already removed?
            }
            windowManager = null;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof EventMessage) {
            EventMessage message = (EventMessage) arg;
            switch (message.getType()) {
                case 37:
                    // 音频播放状态变更
                    playStatus = (int) message.getData();
                    if (isResumed) {
                        setPlayState(playStatus);
                    }
                    break;

                case 38:
                    // 音频播放进度更新
                    if (isResumed) {
                        currentItem = VideoPlayerManager.getInstance().getCurrentItem();
                        if (currentItem != null) {
                            setProgress(currentItem.current, VideoPlayerManager.getInstance().getDuration());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Bound to the main looper so the cover's rotation is always changed on the UI thread; the
     * loop re-posts itself until some branch removes its messages.
     */
    private Handler rotateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ROTATE:
                    // Angle wraps to 0 on reaching 360, so it stays within 0 to just under 360.
                    rotation += 0.5f;
                    if (rotation >= 360) {
                        rotation = 0;
                    }
                    // Saving the angle in the player manager's volume field lets PLAYING and
                    // syncPlayer resume from the same angle, even in another instance of this
                    // view.
                    VideoPlayerManager.getInstance().volume = rotation;
                    coverView.setRotation(rotation);
                    rotateHandler.removeMessages(MSG_ROTATE);
                    rotateHandler.sendEmptyMessageDelayed(MSG_ROTATE, ROTATE_DELAY_MS);
                    break;
            }
        }
    };

    /**
     * Moves the window only vertically and treats a release within 20 px of where the gesture
     * started as a tap.
     */
    static class DragTouchListener implements OnTouchListener {

        WindowManager.LayoutParams params;
        WindowManager manager;
        Context context;
        float downY;
        int startY;
        int startX;
        int moved = 0;
        float rawY;

        DragTouchListener(Context context, WindowManager.LayoutParams params, WindowManager manager) {
            this.context = context;
            this.params = params;
            this.manager = manager;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (params == null || manager == null) {
                return false;
            }
            int action = event.getAction();
            // Coordinates come from getX and getY, which are relative to the touched view.
            float rawX = event.getX();
            float rawY = event.getY();
            // The start position is captured only while moved is 0, so during a drag it keeps the
            // position from before the first move.
            if (moved == 0) {
                startX = params.x;
                startY = params.y;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                this.downY = rawY;
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Each MOVE adds a third of the distance from the DOWN point, not from the
                // previous event; e.g. 60 px below it adds 20 to y.
                params.y += (int) (rawY - downY) / 3;
                moved = 1;
                manager.updateViewLayout(v, params);
            } else if (action == MotionEvent.ACTION_UP) {
                int endX = params.x;
                int endY = params.y;

                // A tap opens the detail screen for the current item's session id; nothing opens
                // when there is no current item.
                if (Math.abs(startX - endX) <= 20 && Math.abs(startY - endY) <= 20) {
                    CourseVideoBean.ListBean bean = VideoPlayerManager.getInstance().getCurrentItem();
                    if (bean != null) {
                        ArticleAudioDetailMiYuAct.Companion.start(context, bean.sessionid);
                    }
                } else {
                    moved = 0;
                }
            }
            // Returning false lets the view's own touch handling, and so its child buttons'
            // clicks, still run.
            return false;
        }
    }

}
