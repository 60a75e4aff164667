package com.ralberen.keyboard.view.candidatelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The category selector that CandidateLayout shows above the symbol candidates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CandidateRegionViewTest {
    private CandidateRegionView view;
    private final List<String> picks = new ArrayList<String>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        view = new CandidateRegionView(app);
        // Items of 100 px in a 1000 px row: ten fit, fifteen scroll 500 px.
        view.setCalculateHelper(new CandidateRegionCalculateHelper(app.getResources(), 0, 100, 1000, 1, 50, 50));
        List<CharSequence> items = new ArrayList<CharSequence>();
        for (int i = 0; i < 15; i++) {
            items.add("c" + i);
        }
        view.setItems(items);
        view.layout(0, 0, 1000, 50);
        view.setOnItemSelectedListener(new CandidateRegionView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, CharSequence text) {
                picks.add(index + ":" + text);
            }
        });
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 25, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void tapSelectsAndTellsTheLayoutDragOnlyScrolls() {
        touch(MotionEvent.ACTION_DOWN, 250);
        touch(MotionEvent.ACTION_UP, 250);
        assertEquals(Arrays.asList("2:c2"), picks);
        assertEquals(2, view.getSelectedId());

        // A drag of 400 px scrolls the row and picks nothing; a drag past the end stops at 500.
        touch(MotionEvent.ACTION_DOWN, 600);
        touch(MotionEvent.ACTION_MOVE, 200);
        touch(MotionEvent.ACTION_UP, 200);
        assertEquals(400, view.getScrollX());
        touch(MotionEvent.ACTION_DOWN, 900);
        touch(MotionEvent.ACTION_MOVE, 0);
        touch(MotionEvent.ACTION_UP, 0);
        assertEquals(500, view.getScrollX());
        assertEquals(1, picks.size());

        // After scrolling, a tap hits the item under it in the scrolled row: 50 + 500 is item 5.
        touch(MotionEvent.ACTION_DOWN, 50);
        touch(MotionEvent.ACTION_UP, 50);
        assertEquals("5:c5", picks.get(1));
    }

    @Test
    public void programmaticSelectionTellsOnlyWhenAsked() {
        // selectIndex (the spell list following the engine) selects without telling and scrolls
        // the item into view; selectItem (keyboard navigation) tells as a tap would.
        view.selectIndex(12, true);
        assertEquals(12, view.getSelectedId());
        assertEquals(300, view.getScrollX());
        assertTrue(picks.isEmpty());
        view.selectItem(1, "c1");
        assertEquals(Arrays.asList("1:c1"), picks);
        assertEquals(100, view.getScrollX());

        // Relabelling the selected item reloads its content; another item only changes its label.
        view.replaceItem(1, "c1");
        view.replaceItem(4, "x4");
        assertEquals(Arrays.asList("1:c1", "1:c1"), picks);
        assertEquals("x4", view.getItems().get(4).toString());
    }
}
