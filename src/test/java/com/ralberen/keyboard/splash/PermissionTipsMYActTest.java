/*
 * Checks PermissionTipsMYAct's timed tip under a paused looper, where posted work runs only when
 * the test idles the main looper. setup() takes the activity through create and resume, one idle
 * lets the dialog fragment commit and show, and idleFor then advances the clock past the close.
 */
package com.ralberen.keyboard.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The keyboard-enabling tip shows as a bottom dialog, closes after three seconds and ends the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PermissionTipsMYActTest {

    @Test
    public void tipShowsThenClosesTheScreen() {
        ActivityController<PermissionTipsMYAct> controller = Robolectric.buildActivity(PermissionTipsMYAct.class).setup();
        PermissionTipsMYAct activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The tip must be the only fragment, so the first one can be cast to DialogFragment.
        assertEquals(1, fragments.size());
        DialogFragment tip = (DialogFragment) fragments.get(0);
        assertNotNull(tip.getDialog());
        assertTrue(tip.getDialog().isShowing());
        // Right after showing, the screen must still be open; finishing belongs to the timer
        // alone.
        assertFalse(activity.isFinishing());

        // 3100 ms is just past three seconds, so a three-second delay has run; advancing less
        // would leave the screen open and fail the next assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));

        assertTrue(activity.isFinishing());
    }
}
