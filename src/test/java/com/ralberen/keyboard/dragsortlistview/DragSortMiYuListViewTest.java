/*
 * Drives DragSortMiYuListView through its FloatViewManager with hand-made touch events on a
 * 400×400 list that is laid out by hand. The first test builds 100 px rows with a handle at x
 * 300–400, uses drag-on-move, and checks that only a drag starting on the handle reaches the drop
 * listener. That listener gets the from and to positions, and the test applies the move to the row
 * list. The second test turns sorting off and removal on. A fast sideways swipe must then report
 * the swiped row's position to the remove listener.
 */
package com.ralberen.keyboard.dragsortlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A row dragged by its handle is dropped where the finger lets go; a touch beside the handle drags nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DragSortMiYuListViewTest {

    /**
     * The same id is set on each row's handle view and given to the manager, so the manager can
     * find the handle inside a row.
     */
    private static final int HANDLE_ID = 0x7f0f0001;

    /**
     * Builds a single-pointer event at (x, y) stamped with the current uptime as both down time
     * and event time, with meta state 0.
     */
    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void aRowDraggedByItsHandleMovesToTheDropRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> rows = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
        final DragSortMiYuListView list = new DragSortMiYuListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is a 300 px label plus a 100 px handle at left margin 300. The handle
                // therefore covers x 300–400, and the row is 100 px tall, so row n spans y 100n to
                // 100n+100.
                FrameLayout row = new FrameLayout(getContext());
                TextView label = new TextView(getContext());
                label.setText(getItem(position));
                row.addView(label, new FrameLayout.LayoutParams(300, 100));
                View handle = new View(getContext());
                handle.setId(HANDLE_ID);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 100);
                lp.leftMargin = 300;
                row.addView(handle, lp);
                return row;
            }
        });
        // Holds the reported from and to; -1 means no drop was reported.
        final int[] dropped = new int[]{-1, -1};
        list.setDropListener(new DragSortMiYuListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                dropped[0] = from;
                dropped[1] = to;
                // rows is the adapter's backing list, so removing then inserting here reorders
                // what the adapter shows, and the final order can be checked.
                rows.add(to, rows.remove(from));
            }
        });
        // The anonymous subclass returns a plain TextView as the floating view for any position.
        FloatViewManager manager = new FloatViewManager(list) {
            @Override
            public View onCreateFloatView(int position) {
                return new TextView(list.getContext());
            }
        };
        manager.setDragHandleId(HANDLE_ID);
        // This start mode is why the test sends move events between each down and up.
        manager.setDragStartMode(FloatViewManager.DRAG_ON_MOVE);
        list.setFloatViewManager(manager);
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 400));
        // Laying out by hand creates the four rows before any touch arrives; without it no row
        // would sit under the touch points.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);

        // Beside the handle: no drag.
        manager.onTouch(list, event(MotionEvent.ACTION_DOWN, 50, 50));
        // onTouch returns false, so the manager takes no drag for a touch that did not start on
        // the handle.
        assertFalse(manager.onTouch(list, event(MotionEvent.ACTION_MOVE, 50, 250)));
        manager.onTouch(list, event(MotionEvent.ACTION_UP, 50, 250));
        // -1 means the drop listener was never called.
        assertEquals(-1, dropped[0]);

        // On the handle of "a", dropped on the third row.
        manager.onTouch(list, event(MotionEvent.ACTION_DOWN, 350, 50));
        // The finger moves through row 1 at y 150 and stops in row 2 at y 250, where it lifts.
        manager.onTouch(list, event(MotionEvent.ACTION_MOVE, 350, 150));
        manager.onTouch(list, event(MotionEvent.ACTION_MOVE, 350, 250));
        manager.onTouch(list, event(MotionEvent.ACTION_UP, 350, 250));
        // The drop reports from 0 to 2, and the listener's remove-then-insert turns a, b, c, d
        // into b, c, a, d.
        assertEquals(0, dropped[0]);
        assertEquals(2, dropped[1]);
        assertEquals(Arrays.asList("b", "c", "a", "d"), rows);
    }

    @Test
    public void aRowFlungSidewaysIsRemovedWhenSortingIsOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DragSortMiYuListView list = new DragSortMiYuListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("a", "b", "c")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(getContext());
                row.setText(getItem(position));
                // Rows are 400 wide and 100 tall, so y 150 lies in row 1.
                row.setLayoutParams(new ViewGroup.LayoutParams(400, 100));
                return row;
            }
        });
        final int[] removed = new int[]{-1};
        list.setRemoveListener(new DragSortMiYuListView.RemoveListener() {
            @Override
            public void remove(int which) {
                removed[0] = which;
            }
        });
        // No handle id is set here, unlike the first test.
        FloatViewManager manager = new FloatViewManager(list);
        // With sorting off and removal on, a sideways gesture removes a row rather than moving it.
        manager.setSortEnabled(false);
        manager.setRemoveEnabled(true);
        list.setFloatViewManager(manager);
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 400));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);

        // The down at x 50 and the up at x 350 carry almost the same time and have no move between
        // them, so the 300 px jump along y 150 is a very fast horizontal motion over row 1.
        manager.onTouch(list, event(MotionEvent.ACTION_DOWN, 50, 150));
        manager.onTouch(list, event(MotionEvent.ACTION_UP, 350, 150));
        // Row 1, the row under y 150, is passed to the remove listener.
        assertEquals(1, removed[0]);
    }
}
