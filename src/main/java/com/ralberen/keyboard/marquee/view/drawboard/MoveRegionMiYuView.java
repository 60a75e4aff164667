/*
 * Turns touch gestures on a layout into relative movement offsets for a MoveListener. A press arms
 * the gesture, each later move reports its offset from the previous move, and release or cancel
 * sends one final zero offset with isMoving false. The previous point is kept in lastX and lastY,
 * with zero meaning no earlier point in the current gesture.
 */
package com.ralberen.keyboard.marquee.view.drawboard;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 绘图板 该类用于 滑动区域
 *
 */
public class MoveRegionMiYuView extends RelativeLayout implements View.OnTouchListener {


    /**
     * 滑动监听
     */
    public interface MoveListener {
        /**
         * 滑动监听
         *
         * @param moveX    x轴滑动偏移量
         * @param moveY    y轴滑动偏移量
         * @param isMoving 是否滑动中
         */
        void onMove(final float moveX, final float moveY,
                    final boolean isMoving);
    }

    private MoveListener listener;
    private float lastX;
    private float lastY;
    /**
     * -1 - NONE <br/>
     * 0 - 按下 <br/>
     * 1 - 收回 <br/>
     * 2 - 滑动 <br/>
     */
    private int touchState = -1;

    public void setTouchMoveListener(MoveListener listener) {
        this.listener = listener;
    }

    public MoveRegionMiYuView(Context context) {
        this(context, null);
    }

    public MoveRegionMiYuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoveRegionMiYuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * 初始化
     */
    private void init() {
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {


        super.onDraw(canvas);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final float touchX = event.getX();
        final float touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {//按下
                touchState = 0;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {//回收
                touchState = 1;
                //回调用户监听
                if (listener != null && lastX != 0 && lastY != 0) {
                    listener.onMove(0, 0, false);
                }
                lastX = 0;
                lastY = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {//移动
                // Moves that arrive without a preceding press, from the initial state -1 or after
                // a release, are ignored.
                if (touchState == 0 || touchState == 2) {
                    touchState = 2;
                    //回调用户监听
                    if (listener != null && lastX != 0 && lastY != 0) {
                        listener.onMove(touchX - lastX, touchY - lastY, true);
                    }
                    lastX = touchX;
                    lastY = touchY;
                }
                break;
            }
        }
        // Consuming every event, the press included, keeps the later move and up events of the
        // gesture coming to this listener.
        return true;
    }
}
