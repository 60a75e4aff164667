package com.ralberen.keyboard.dragsortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to another place. A {@link FloatViewManager} decides where a
 * drag starts and makes the floating copy of the row, which the list draws under the finger; on
 * release the {@link DropListener} hears the row's old and new position (it reorders the data).
 */
public class DragSortMiYuListView extends ListView {

    /** A dragged row was dropped: from and to are adapter positions. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** A row is to be removed. */
    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private FloatViewManager floatViewManager;
    private boolean dragEnabled = true;

    private View floatView;
    private int floatY;

    public DragSortMiYuListView(Context context) {
        super(context);
    }

    public DragSortMiYuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortMiYuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled) {
            cancelDrag();
        }
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** The row was removed from the adapter: the list lays its rows out again. */
    public void removeItem(int which) {
        invalidateViews();
    }

    /** Asks the remove listener to remove a row. */
    void requestRemove(int which) {
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }

    /** Starts dragging the row at position; false when no drag can start. */
    boolean startDrag(int position, int y) {
        if (!dragEnabled || floatViewManager == null || floatView != null || position < 0
                || position >= getCount()) {
            return false;
        }
        View view = floatViewManager.onCreateFloatView(position);
        if (view == null) {
            return false;
        }
        view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        floatView = view;
        floatY = y;
        invalidate();
        return true;
    }

    boolean isDragging() {
        return floatView != null;
    }

    void moveDrag(int y) {
        if (floatView != null) {
            floatY = y;
            invalidate();
        }
    }

    /** Drops the dragged row at the position under y. */
    void stopDrag(int from, int x, int y) {
        if (floatView == null) {
            return;
        }
        int to = pointToPosition(Math.max(0, Math.min(x, getWidth() - 1)), y);
        if (to == INVALID_POSITION) {
            to = y < 0 ? 0 : getCount() - 1;
        }
        cancelDrag();
        if (dropListener != null && from >= 0 && to >= 0) {
            dropListener.drop(from, to);
        }
    }

    void cancelDrag() {
        if (floatView != null) {
            View view = floatView;
            floatView = null;
            if (floatViewManager != null) {
                floatViewManager.onDestroyFloatView(view);
            }
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(0, floatY - floatView.getHeight() / 2f);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
