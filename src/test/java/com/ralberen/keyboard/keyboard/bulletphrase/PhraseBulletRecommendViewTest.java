/*
 * Starts the test server, places a PhraseBulletRecommendView in an activity and calls
 * loadPhrase(null). It then advances the paused main looper in steps while real time passes, and
 * finally checks that the grid's adapter holds at least one theme.
 */
package com.ralberen.keyboard.keyboard.bulletphrase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.PhraseBulletRecommendAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

import backend.TestBackend;

/** The recommend grid loads the server's recommended phrase themes when asked to. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhraseBulletRecommendViewTest {

    @Test
    public void loadPhraseShowsTheRecommendedThemes() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        PhraseBulletRecommendView view = new PhraseBulletRecommendView(controller.get());
        controller.get().setContentView(view);

        view.loadPhrase(null);
        // There are 50 rounds of 100 ms looper time plus a 20 ms real sleep each, about 5 s on the
        // looper clock. There is no early exit, so all 50 rounds always run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        RecyclerView grid = view.findViewById(R.id.recycler_recommend);
        assertNotNull(grid);
        PhraseBulletRecommendAdapter adapter = (PhraseBulletRecommendAdapter) grid.getAdapter();
        assertTrue("no recommended themes shown", adapter.getData().size() > 0);
        // The activity is taken down through pause, stop and destroy in that order.
        controller.pause().stop().destroy();
    }
}
