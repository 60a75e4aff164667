package com.ralberen.keyboard.dragsortlistview;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The drag controller of a {@link DragSortMiYuListView} (set as its touch listener): a drag starts
 * on the row whose drag handle ({@link #setDragHandleId}) is touched, at once
 * ({@link #DRAG_ON_DOWN}) or when the finger moves ({@link #DRAG_ON_MOVE}); the floating copy of
 * the row comes from {@link #onCreateFloatView}. With removing on, a sideways fling
 * ({@link #FLING_REMOVE}) asks the list's remove listener to remove the row.
 */
public class FloatViewManager implements View.OnTouchListener {

    public static final int DRAG_ON_DOWN = 0;
    public static final int DRAG_ON_MOVE = 1;
    public static final int FLING_REMOVE = 0;

    private final DragSortMiYuListView listView;
    private final int touchSlop;
    private int dragHandleId;
    private boolean sortEnabled = true;
    private boolean removeEnabled;
    private int removeMode = FLING_REMOVE;
    private int dragStartMode = DRAG_ON_DOWN;

    private int downPosition = -1;
    private int flingPosition = -1;
    private int downX;
    private int downY;

    public FloatViewManager(DragSortMiYuListView listView) {
        this.listView = listView;
        this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    public void setDragStartMode(int mode) {
        dragStartMode = mode;
    }

    /** The floating copy of the row at position. */
    public View onCreateFloatView(int position) {
        return null;
    }

    public void onDestroyFloatView(View floatView) {
    }

    /** The row a drag starts on for this touch, -1 for none: by default the drag handle's row. */
    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    /** The row whose drag handle is under the touch, or -1. */
    public int dragHandleHitPosition(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = listView.pointToPosition(x, y);
        if (position == DragSortMiYuListView.INVALID_POSITION) {
            return -1;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            return -1;
        }
        View handle = dragHandleId == 0 ? row : row.findViewById(dragHandleId);
        if (handle == null) {
            return -1;
        }
        if (handle == row) {
            return position;
        }
        Rect hit = new Rect();
        handle.getHitRect(hit);
        View parent = (View) handle.getParent();
        while (parent != null && parent != row) {
            hit.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        hit.offset(row.getLeft(), row.getTop());
        return hit.contains(x, y) ? position : -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!listView.isDragEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                downPosition = sortEnabled ? startDragPosition(ev) : -1;
                flingPosition = sortEnabled ? downPosition : listView.pointToPosition(downX, downY);
                if (downPosition >= 0 && dragStartMode == DRAG_ON_DOWN) {
                    return listView.startDrag(downPosition, downY);
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (listView.isDragging()) {
                    listView.moveDrag((int) ev.getY());
                    return true;
                }
                if (downPosition >= 0 && Math.abs(ev.getY() - downY) > touchSlop) {
                    return listView.startDrag(downPosition, (int) ev.getY());
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (listView.isDragging()) {
                    listView.stopDrag(downPosition, (int) ev.getX(), (int) ev.getY());
                    downPosition = -1;
                    return true;
                }
                if (removeEnabled && removeMode == FLING_REMOVE && flingPosition >= 0
                        && Math.abs(ev.getX() - downX) > listView.getWidth() / 2) {
                    listView.requestRemove(flingPosition);
                }
                downPosition = -1;
                return false;
            case MotionEvent.ACTION_CANCEL:
                listView.cancelDrag();
                downPosition = -1;
                return false;
            default:
                return false;
        }
    }
}
