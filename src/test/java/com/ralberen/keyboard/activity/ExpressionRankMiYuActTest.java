/*
 * Opens the ranking activity against TestBackend and waits until its pager has one page and the
 * podium's first name view exists. It then checks the names shown and that tapping the first
 * pack's progress view records pack t1 in ImageStorageManager. The two helpers work together:
 * waitUntil drains the main looper between polls, and the condition lays the window out on each
 * round, so views that are only built during layout can appear. The activity is torn down in
 * finally whether the asserts pass or not.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.ImageStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import backend.TestBackend;

/** The ranking screen ("more" of the market's ranked packs) shows the server's ranked packs; one can be added. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressionRankMiYuActTest {

    /**
     * Polls done for up to ten seconds. Each round runs whatever is queued on the main looper and
     * sleeps 10 ms so background work can post its results. On timeout it returns without failing,
     * and the assertions that follow report the problem.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Fixed 1080x1920 px EXACTLY specs give the children real sizes without drawing a frame.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void listsTheServersRankedPacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static context is assigned before the backend starts and the activity is built.
        AppContext.context = app;
        TestBackend.start(app);
        // setup() resumes the activity, but its data arrives later, hence the polling below.
        ActivityController<ExpressionRankMiYuAct> controller = Robolectric.buildActivity(ExpressionRankMiYuAct.class).setup();
        try {
            ExpressionRankMiYuAct act = controller.get();
            ViewPager pager = act.findViewById(R.id.view_pager);
            View root = act.getWindow().getDecorView();
            waitUntil(() -> {
                layout(root);
                // The page count alone is not enough, since the podium's views may not yet be laid
                // out when the adapter already has its page.
                return pager.getAdapter().getCount() == 1 && root.findViewById(R.id.tv_yellow_name) != null;
            });
            // the first three packs stand on the podium at the top of the list
            assertEquals(1, pager.getAdapter().getCount());
            assertEquals("开心", ((TextView) root.findViewById(R.id.tv_yellow_name)).getText().toString());
            assertEquals("萌宠", ((TextView) root.findViewById(R.id.tv_blue_name)).getText().toString());

            // "add" under the first pack stores it
            root.findViewById(R.id.tv_yellow_progress).performClick();
            // The pack is checked straight after the click with no wait, so the click stores it
            // before returning.
            assertTrue(ImageStorageManager.getInstance().isThemeAdded("t1"));
        } finally {
            // The chained calls take the activity through pause, stop and destroy in that order.
            controller.pause().stop().destroy();
        }
    }
}
