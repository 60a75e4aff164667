/*
 * Opens an app screen, stops it and brings it back, then expects the next started activity to be
 * the warm-start splash. Once the main looper runs, the splash should finish while the screen
 * behind it stays alive. When that screen's class is on the splash white list, the return should
 * start nothing. The tests run under the app's own application class.
 */
package com.ralberen.shadow.ad.splash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralberen.keyboard.MiYuApplication;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.manage.HotSplashAdWhiteListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Coming back to the app shows the warm-start splash, which (no ad filled) goes on to the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class HotWelcomeMiYuActTest {

    /** Opens an app screen, sends the app to the background and brings it back. */
    private static ActivityController<WebBaseMiYuAct> leaveAndReturn(Application app) {
        // Under Robolectric this call only records an intent; the controller below builds the
        // screen from that recorded intent.
        WebBaseMiYuAct.startActivity(app, "", ApiUrls.MINE_BANNER_URL);
        ActivityController<WebBaseMiYuAct> screen =
                Robolectric.buildActivity(WebBaseMiYuAct.class, shadowOf(app).getNextStartedActivity()).setup();
        // Stopping the screen sends the app to the background.
        screen.pause().stop();
        // Clearing the recorded starts here means any later intent comes from the return, not from
        // opening the screen.
        shadowOf(app).clearNextStartedActivities();
        // restart, start and resume follow the lifecycle of coming back from the background.
        screen.restart().start().resume();
        return screen;
    }

    @Test
    public void returningToTheAppRunsTheSplashBackToTheScreenLeft() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<WebBaseMiYuAct> home = leaveAndReturn(app);

        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(HotWelcomeMiYuAct.class.getName(), splash.getComponent().getClassName());
        ActivityController<HotWelcomeMiYuAct> controller = Robolectric.buildActivity(HotWelcomeMiYuAct.class, splash).setup();
        // Idling the main looper lets the splash run its posted steps, after which it should be
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertFalse(home.get().isFinishing());
        // Both controllers are torn down so the activities do not carry over into the next test.
        controller.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void aWhiteListedScreenGetsNoSplash() {
        Application app = RuntimeEnvironment.getApplication();
        // The white list is shared state, so the finally block removes the class again whatever
        // the outcome.
        HotSplashAdWhiteListManager.INSTANCE.addIgnoreClass(WebBaseMiYuAct.class);
        try {
            ActivityController<WebBaseMiYuAct> screen = leaveAndReturn(app);
            assertNull(shadowOf(app).getNextStartedActivity());
            screen.pause().stop().destroy();
        } finally {
            HotSplashAdWhiteListManager.INSTANCE.removeIgnoreClass((Class) WebBaseMiYuAct.class);
        }
    }
}
