package com.ralberen.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid that also reports a tap that hits no item (the empty space between or after the items).
 */
public class OutsideTouchableGridView extends GridView {

    public interface OnNoItemClickedListener {
        /** @return true if the tap was used */
        boolean onNoItemClicked(GridView gridView);
    }

    private OnNoItemClickedListener onNoItemClickedListener;

    public OutsideTouchableGridView(Context context) {
        super(context);
    }

    public OutsideTouchableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutsideTouchableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnNoItemClickedListener(OnNoItemClickedListener listener) {
        this.onNoItemClickedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onNoItemClickedListener != null && ev.getActionMasked() == MotionEvent.ACTION_UP
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            if (onNoItemClickedListener.onNoItemClicked(this)) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
