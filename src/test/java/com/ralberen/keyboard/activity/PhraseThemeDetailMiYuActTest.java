/*
 * Opens the phrase theme detail activity for two themes built in code, one with use_mode ["1"] and
 * one with ["2"], and checks which buttons each shows and what a tap does. For the first theme,
 * bt_free is visible, and a tap records the theme in PhraseCollectManager and shows bt_added. For
 * the second, bt_free is gone and bt_vip starts the web activity without adding the theme. Each
 * activity is torn down in its own finally before the next one opens.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.PhraseThemeBean;
import com.ralberen.keyboard.core.PhraseCollectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

import backend.TestBackend;

/** A theme whose use_mode holds "1" is added for free; any other theme offers the VIP instead. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhraseThemeDetailMiYuActTest {

    /**
     * use_mode is a list; singletonList gives it exactly the one mode the test chooses.
     */
    private static PhraseThemeBean theme(String id, String useMode) {
        PhraseThemeBean theme = new PhraseThemeBean();
        theme.id = id;
        theme.name = "theme " + id;
        theme.use_mode = Collections.singletonList(useMode);
        return theme;
    }

    /**
     * The bean is passed under the key from the activity's companion object, which the activity
     * reads during setup.
     */
    private static ActivityController<PhraseThemeDetailMiYuAct> open(PhraseThemeBean theme) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PhraseThemeDetailMiYuAct.class)
                .putExtra(PhraseThemeDetailMiYuAct.Companion.getPHRASE_THEME_BEAN(), theme);
        return Robolectric.buildActivity(PhraseThemeDetailMiYuAct.class, intent).setup();
    }

    @Test
    public void freeThemeIsAddedAndOtherThemeAsksForVip() throws Exception {
        // The backend is started once and serves both activities below.
        TestBackend.start(RuntimeEnvironment.getApplication());

        ActivityController<PhraseThemeDetailMiYuAct> free = open(theme("101", "1"));
        try {
            View add = free.get().findViewById(R.id.bt_free);
            assertEquals(View.VISIBLE, add.getVisibility());
            add.performClick();
            // The manager's record is checked, not just the button swap that follows.
            assertTrue(PhraseCollectManager.getInstance().isThemeAdded("101"));
            assertEquals(View.VISIBLE, free.get().findViewById(R.id.bt_added).getVisibility());
        } finally {
            free.pause().stop().destroy();
        }

        ActivityController<PhraseThemeDetailMiYuAct> paid = open(theme("102", "2"));
        try {
            // GONE, not INVISIBLE: a theme that is not free shows no free button at all.
            assertEquals(View.GONE, paid.get().findViewById(R.id.bt_free).getVisibility());
            View vip = paid.get().findViewById(R.id.bt_vip);
            assertEquals(View.VISIBLE, vip.getVisibility());
            vip.performClick();
            Intent started = shadowOf(paid.get()).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(WebBaseMiYuAct.class.getName(), started.getComponent().getClassName());
            // Tapping the VIP button must not add the theme.
            assertFalse(PhraseCollectManager.getInstance().isThemeAdded("102"));
        } finally {
            paid.pause().stop().destroy();
        }
    }
}
