package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralberen.keyboard.MiYuApplication;
import com.ralberen.keyboard.splash.WelcomeMiYuAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The deep link starts the app at its launcher when the app is not running. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class SchemeMiYuActTest {

    @Test
    public void deepLinkOpensTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SchemeMiYuAct.class).setup();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeMiYuAct.class.getName(), launcher.getComponent().getClassName());
    }
}
