/*
 * Turns raw touches on the handwriting keyboard view into long-press timers, swipe-up notices, key
 * dispatch and strokes for HandwriteOverlay. A down event schedules handler messages 3 and 4 and
 * checks whether the touch point starts a handwriting gesture; only then are down, move and up
 * events passed to the overlay. Moving far enough cancels the pending long press. On release, the
 * code either clears the selection after a long press or dispatches the key. setHandler and
 * setKeyboardView must be called before the first touch, because onTouchEvent uses both without
 * null checks.
 */
package com.ralberen.keyboard.handwriting;

import android.os.Handler;
import android.view.MotionEvent;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.util.DrawableUtils;

/**
 * Singleton that turns raw touches on the handwriting keyboard into long-press timers, swipe-up
 * and key dispatch, and forwards strokes to HandwriteOverlay.
 */
public class HandwriteTouchController {

    /** 1dp 对应的像素值 */
    public static final float DENSITY = DrawableUtils.dpToPx(1.0F);

    /** 单例 */
    private static HandwriteTouchController instance;


    private MiYuIMEService imeService;
    /** 延迟消息的时长 */
    private static final int LONG_PRESS_DELAY = 500;
    /** 位置：无效 */
    private static final int INVALID_POS = -1;

    private Handler handler;
    /** 是否可以长按：默认不可以长按  */
    private boolean longPressPending = false;
    /** 记录最近的X坐标 */
    private int lastX = INVALID_POS;
    /** 记录最近的Y坐标 */
    private int lastY = INVALID_POS;
    /** 记录按下时的X坐标 */
    private int downX = INVALID_POS;
    /** 记录按下时的Y坐标 */
    private int downY = INVALID_POS;

    private boolean started;
    private int gestureState;
    private HWKeyboardMiYuView keyboardView;

    /**
     * 8 dp in pixels; moves are compared with four times this value, for example 64 px at a
     * density of 2.
     */
    private static final int touchSlop = (int) (DENSITY * 8);


    public static HandwriteTouchController getInstance() {
        if (instance == null) {
            instance = new HandwriteTouchController();
        }
        return instance;
    }

    public HandwriteTouchController() {
        imeService = MiYuIMEService.getInstance();
    }

    public void setKeyboardView(HWKeyboardMiYuView keyboardView) {
        this.keyboardView = keyboardView;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean onTouchEvent(MotionEvent me) {
        // While locked, every event is consumed and nothing else changes, including lastX and
        // lastY.
        if (keyboardView.isTouchLocked()) {
            return true;
        }
        int action = me.getAction();
        int x = (int)me.getX();
        int y = (int)me.getY();
        lastX = x;
        lastY = y;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                longPressPending = true;

                // Each down removes pending messages 3 and 4 before sending new ones, so only one
                // pair of timers is queued.
                handler.removeMessages(3);
                handler.sendMessageDelayed(handler.obtainMessage(3), LONG_PRESS_DELAY);

                handler.removeMessages(4);
                handler.sendMessageDelayed(handler.obtainMessage(4), LONG_PRESS_DELAY);

                // Only a gesture that starts inside the handwriting area is passed to the overlay,
                // and it stays that way until endHandwriting clears the flag.
                started = keyboardView.isPointInHandwritingArea(x, y);
                if (started) {
                    keyboardView.showHandwritingPanel();
                    HandwriteOverlay.getInstance().dispatchTouch(me);
                }
                keyboardView.invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // 手指相对按下位置上滑超过 100 像素
                if (me.getY() - downY < -100.0F) {
                    // Fires on every move event while the finger stays above that line, not just
                    // once per gesture.
                    imeService.onSwipeUp();
                }
                int distance = Math.abs(downX - x);
                int distanceY = Math.abs(downY - y);
                // Past four times the slop on either axis, the long press is cancelled and message
                // 2 is removed; messages 3 and 4 stay queued.
                if (distance > touchSlop * 4 || distanceY > touchSlop * 4) {
                    longPressPending = false;
                    handler.removeMessages(2);
                }
                if (started) {
                    HandwriteOverlay.getInstance().dispatchTouch(me);
                }
                break;

            case MotionEvent.ACTION_UP:
                //Reset variables
                longPressPending = false;

                if (started) {
                    HandwriteOverlay.getInstance().dispatchTouch(me);
                }

                // Messages 2 and 3 are dropped on release; message 4 is not removed here.
                handler.removeMessages(2);
                handler.removeMessages(3);

                // gestureState is set from outside through setGestureState; state 3 sends key code
                // -206 on release.
                if (gestureState == 3) {
                    imeService.sendKeyCode(-206);
                }

                // After a long press, the selection is cleared, the gesture state set to -1 and
                // the position reset; otherwise the key action is dispatched.
                if (keyboardView.getLongPressTriggered()) {
                    keyboardView.setSelectedString(null);
                    gestureState = -1;
                    resetPosition();
                } else {
                    keyboardView.dispatchKeyAction();
                    keyboardView.invalidate();
                }
                break;
        }

        return true;
    }

    //-------------------[Public]---------------------

    public int getLastX() {
        return lastX;
    }

    public int getLastY() {
        return lastY;
    }

    public boolean isLongPressPending() {
        return longPressPending;
    }

    /**
     * Stops passing the rest of the current gesture to the overlay.
     */
    public void endHandwriting() {
        started = false;
    }

    public void setGestureState(int gestureState) {
        this.gestureState = gestureState;
    }

    public int getGestureState() {
        return gestureState;
    }

    //-------------------[Private]-------------------------
    /** 重置XY坐标 */
    private void resetPosition() {
        lastX = lastY = INVALID_POS;
    }
}
