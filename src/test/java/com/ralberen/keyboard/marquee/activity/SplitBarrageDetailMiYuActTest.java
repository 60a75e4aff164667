/*
 * Starts SplitBarrageDetailMiYuAct with three rows in the "items" extra and reads its ViewPager
 * page by page while frames are paused. pageTexts collects the text of every page the pager
 * currently holds as a child. So the checks ask whether a row is among those texts, not which
 * single page is showing. The dots are checked by visibility: with three rows the third is shown
 * and the fourth is gone.
 */
package com.ralberen.keyboard.marquee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralberen.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** A split barrage shows its rows one page each, with a dot per row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplitBarrageDetailMiYuActTest {

    /**
     * Collects from every child the pager holds, which may include pages next to the current one.
     */
    private static Set<String> pageTexts(ViewPager pager) {
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = pager.getChildAt(i).findViewById(R.id.tv_barrage_content);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void theRowsShowPageByPage() {
        // Frames (the panel's fade) run only as the clock advances.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SplitBarrageDetailMiYuAct.class)
                .putStringArrayListExtra("items", new ArrayList<>(Arrays.asList("春", "夏", "秋")));
        ActivityController<SplitBarrageDetailMiYuAct> controller =
                Robolectric.buildActivity(SplitBarrageDetailMiYuAct.class, intent).setup();
        SplitBarrageDetailMiYuAct activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.vp_split_barrage);
        // One frame lays the pager out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        assertEquals(0, pager.getCurrentItem());
        assertTrue(pageTexts(pager).contains("春"));
        // With three rows, the third dot shows and the fourth stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_dots_3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_dots_4).getVisibility());

        // A swipe to the third page shows the third row.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(pageTexts(pager).contains("秋"));
        controller.pause().stop().destroy();
    }
}
