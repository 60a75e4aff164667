/*
 * Checks that when an adapter's data changes, the scroll view refills its inner row with one child
 * per item, in adapter order. This must hold even when the adapter returns new views instead of
 * reusing the ones passed to it.
 */
package com.ralberen.keyboard.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The scroll view's row of item views, one per adapter item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdaptableHorizontalScrollViewTest {

    @Test
    public void anAdapterThatMakesNewViewsHasThemShownInPlaceOfTheOldOnes() {
        Application app = RuntimeEnvironment.getApplication();
        AdaptableHorizontalScrollView scroll = new AdaptableHorizontalScrollView(app);
        LinearLayout row = new LinearLayout(app);
        // The test counts this row's children afterwards.
        scroll.addView(row);
        // An adapter that ignores the convert view and makes a new one each time.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(app, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = new TextView(getContext());
                v.setText(getItem(position));
                return v;
            }
        };
        adapter.add("a");
        adapter.add("b");
        scroll.setAdapter(adapter);

        // With notify-on-change off, clear and add fire nothing, so the view gets one notification
        // with c and d already in place.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.add("c");
        adapter.add("d");
        adapter.notifyDataSetChanged();

        // Two children, not four, shows the views for a and b were removed rather than kept beside
        // the new ones.
        assertEquals(2, row.getChildCount());
        assertEquals("c", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("d", ((TextView) row.getChildAt(1)).getText().toString());
    }
}
