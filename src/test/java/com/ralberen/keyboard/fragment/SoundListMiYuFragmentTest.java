/*
 * Checks that a sound list fetches its data again when its screen resumes. The NumberedSounds
 * subclass counts calls to loadSounds and names its one sound after that count. The name on screen
 * therefore tells how many loads have run: "load 1" after the fragment is added, "load 2" after a
 * pause and resume. The activity is torn down in a finally block, so a failed assertion does not
 * leave it running.
 */
package com.ralberen.keyboard.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.bean.KeyboardSound;
import com.ralberen.keyboard.core.SoundDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.TestBackend;

/** A sound list loads its sounds each time its screen comes to the front. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundListMiYuFragmentTest {

    /** Lists one sound, named after the load that made it. */
    public static class NumberedSounds extends SoundListMiYuFragment {
        /**
         * incrementAndGet yields 1 on the first load and 2 on the second, giving the names "load
         * 1" and "load 2".
         */
        private final AtomicInteger loads = new AtomicInteger();

        @Override
        protected boolean isSelectionAllowed() {
            return false;
        }

        @Override
        protected SoundDataSource createPlayer() {
            // An anonymous subclass that overrides nothing is enough, because the test never plays
            // a sound.
            return new SoundDataSource<KeyboardSound>() {
            };
        }

        @Override
        protected List<KeyboardSound> loadSounds(boolean forceRefresh) {
            // forceRefresh is ignored; each call builds a new one-item list, so the adapter's
            // single row always comes from the latest load.
            KeyboardSound sound = new KeyboardSound();
            sound.setName("load " + loads.incrementAndGet());
            return Collections.singletonList(sound);
        }
    }

    private static boolean shows(ListView list, String name) {
        // Needs exactly one row whose name matches. A list that kept an older row next to the new
        // one would fail.
        return list.getCount() == 1 && name.equals(((KeyboardSound) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void listLoadsAgainWhenTheScreenResumes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so code that reads AppContext.context during setup
        // finds the application.
        AppContext.context = app;
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        try {
            NumberedSounds fragment = new NumberedSounds();
            controller.get().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commitNow();
            ListView list = fragment.getView().findViewById(R.id.sound_list);
            assertTrue(TestBackend.waitUntil(() -> shows(list, "load 1")));

            // Only onPause and onResume are sent; the activity is never stopped, so this checks
            // the resume path by itself.
            controller.pause().resume();
            assertTrue(TestBackend.waitUntil(() -> shows(list, "load 2")));
        } finally {
            // Runs even when an assertion fails, so the activity is destroyed in every case.
            controller.pause().stop().destroy();
        }
    }
}
