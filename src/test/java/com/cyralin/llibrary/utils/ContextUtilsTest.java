package com.cyralin.llibrary.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The context holders give the running application, and the activity stack follows activities. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContextUtilsTest {

    @Test
    public void holdersGiveTheRunningApplicationAndTheActivityInFront() {
        Application app = RuntimeEnvironment.getApplication();
        // The stack is static: activities that other tests of this JVM left open are dropped.
        for (Activity left; (left = ActivityStackManager.getInstance().getTopActivity()) != null; ) {
            ActivityStackManager.getInstance().onActivityDestroyed(left);
        }
        assertSame(app, ContextUtils.getContext());
        assertSame(app, AppUtil.getAppContext());
        assertSame(app, ContextHolder.getInstance().getCurrentContext());

        ActivityController<StackedActivity> controller = Robolectric.buildActivity(StackedActivity.class).setup();
        Activity activity = controller.get();
        assertSame(activity, ContextHolder.getInstance().getCurrentContext());
        assertSame(activity, RunningActivityManager.getInstance().getCurrentRunningActivity());
        assertTrue(ActivityStackManager.getInstance().hasActivity(StackedActivity.class.getCanonicalName()));
        assertFalse(AppUtils.isActivityFinishing(activity));

        controller.pause().stop().destroy();
        assertTrue(ContextUtils.isActivityFinishing(activity));
        assertFalse(ActivityStackManager.getInstance().hasActivity(StackedActivity.class.getCanonicalName()));
        assertSame(app, ContextHolder.getInstance().getCurrentContext());
    }

    /** An activity class that no other test starts, so other tests' activities don't count. */
    public static class StackedActivity extends Activity {
    }
}
