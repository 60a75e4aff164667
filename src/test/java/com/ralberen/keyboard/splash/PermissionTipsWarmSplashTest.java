/*
 * Follows the enabling flow from WelcomeMiYuAct's first step to PermissionTipsMYAct and checks
 * that the tip, started over the system settings, starts no further activity and stays open. The
 * keyboard is made to look not enabled so the welcome screen offers its steps, and pausing and
 * stopping the welcome screen plays the app going behind the settings.
 */
package com.ralberen.keyboard.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.ralberen.keyboard.MiYuApplication;
import com.ralberen.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

import backend.TestBackend;

/** 第一步 opens the system settings, then the reminder over them; no warm splash ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class PermissionTipsWarmSplashTest {

    @Test
    public void theReminderOverTheSettingsGetsNoWarmSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the local server the app calls during its start.
        TestBackend.start(app);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // An empty enabled list makes the keyboard look not enabled, so the welcome screen shows
        // the step to click.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.<InputMethodInfo>emptyList());
        ActivityController<WelcomeMiYuAct> welcome = Robolectric.buildActivity(WelcomeMiYuAct.class).setup();
        welcome.get().findViewById(R.id.rl_step_one).performClick();
        // Pausing and stopping the welcome screen mirrors the settings screen covering it.
        welcome.pause().stop();
        // Drops the settings intent the click started, so the next started activity read is the
        // one queued later.
        shadowOf(app).clearNextStartedActivities();
        // Advances the main looper clock 800 ms so the reminder start queued after the click runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        Intent reminder = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionTipsMYAct.class.getName(), reminder.getComponent().getClassName());
        // The tip is built from the very intent the app started, as the system would launch it.
        Activity tip = Robolectric.buildActivity(PermissionTipsMYAct.class, reminder).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Null means the tip started nothing, so no warm splash came up over it.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(tip.isFinishing());
    }
}
