/*
 * Checks, in a Robolectric activity, that the input-correction settings screen and a separately
 * created CandidateGenerator share one stored setting. The setting is forced on through
 * SettingsStore before the screen is built. That way the first click on the switch always turns
 * correction off and the second turns it back on. The helper's state is asserted after each click.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.CandidateGenerator;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.util.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The correction switch of its screen is what the keyboard's spelling helper then follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QwertyInputCorrectMiYuActTest {

    @Test
    public void theSwitchTurnsTheKeyboardsCorrectionOffAndOn() {
        // Both static contexts point at the Robolectric application before any setting is written
        // or the screen is built.
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ContextUtils.init(app);
        SettingsStore.setInputCorrectEnabled(true);
        ActivityController<QwertyInputCorrectMiYuAct> controller =
                Robolectric.buildActivity(QwertyInputCorrectMiYuAct.class).setup();
        // The helper is created once and asked again after each click, so its answer must follow
        // the stored setting rather than a value fixed when it was built.
        CandidateGenerator keyboardHelper = new CandidateGenerator();
        assertTrue(keyboardHelper.isEnabled());

        controller.get().findViewById(R.id.res_input_correct_swtich).performClick();
        assertFalse(keyboardHelper.isEnabled());
        // Turning correction off also disables the finger-adjust row.
        assertFalse(controller.get().findViewById(R.id.rel_input_corrct_finger_adjust).isEnabled());

        controller.get().findViewById(R.id.res_input_correct_swtich).performClick();
        assertTrue(keyboardHelper.isEnabled());
        controller.pause().stop().destroy();
    }
}
