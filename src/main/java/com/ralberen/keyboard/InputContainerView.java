package com.ralberen.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The root of the keyboard's input view (layout input_9keys): the keyboard and the vertical
 * candidate column. While the handwriting panel shows over it, the keys under the panel take no
 * touches, so strokes are not typed as keys.
 */
public class InputContainerView extends FrameLayout {

    private View handwritingView;

    public InputContainerView(Context context) {
        super(context);
    }

    public InputContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The handwriting panel shown over the keyboard, or null when it closes. */
    public void setHandwritingView(View view) {
        handwritingView = view;
    }

    private boolean isHandwritingShown() {
        return handwritingView != null && handwritingView.getVisibility() == View.VISIBLE
                && handwritingView.getParent() != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isHandwritingShown() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isHandwritingShown() || super.onTouchEvent(event);
    }
}
