/*
 * Checks the scheduler's gold task view, which it finds in the bar by id. showAt should show the
 * view while the task's preference switch is on, and hiding the keyboard should hide it again.
 * Once the switch is turned off, showAt should leave it hidden. The scheduler is a shared instance
 * and the switch lives in the default shared preferences, so the steps depend on their order.
 */
package com.ralberen.keyboard.util.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.ralberen.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gold task shows on the candidate bar while its switch is on, and goes when the keyboard hides. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskSchedulerTest {

    @Test
    public void goldTaskFollowsItsSwitchAndTheKeyboard() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout bar = new FrameLayout(context);
        View task = new View(context);
        task.setId(R.id.gold_task_view);
        // The view starts hidden, so the later VISIBLE check can only pass if showAt changed it.
        task.setVisibility(View.GONE);
        bar.addView(task);
        TaskScheduler scheduler = TaskScheduler.getInstance();

        // The switch counts as on while the preference has never been written.
        assertTrue(scheduler.isEnabled(TaskScheduler.TASK_GOLD));
        scheduler.showAt(TaskScheduler.TASK_GOLD, context, bar, 0);
        assertEquals(View.VISIBLE, task.getVisibility());
        scheduler.dispatchKeyboardState(false, bar);
        assertEquals(View.GONE, task.getVisibility());

        // commit() writes synchronously, so isEnabled sees the new false value on the next line.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("gold_task_switch", false).commit();
        assertFalse(scheduler.isEnabled(TaskScheduler.TASK_GOLD));
        // The dispatch above already hid the view, so this check holds only if showAt leaves it
        // hidden while the switch is off.
        scheduler.showAt(TaskScheduler.TASK_GOLD, context, bar, 0);
        assertEquals(View.GONE, task.getVisibility());
    }
}
