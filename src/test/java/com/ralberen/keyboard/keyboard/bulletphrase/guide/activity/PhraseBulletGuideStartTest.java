/*
 * Checks the guide screen from two sides under a paused main looper, where posted work runs only
 * when the test advances the clock. The first test makes the app's keyboard the installed, enabled
 * and default one and sets one cached flag to false. It then launches whatever activity the
 * manifest names as launcher and expects two started intents in order: the guide, then the home
 * screen. The second test sets a cloud bean with bullet_v2 set to "1" and counts the rows in the
 * guide's comment list. After each test, the static guide flag and the cloud bean are reset.
 */
package com.ralberen.keyboard.keyboard.bulletphrase.guide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.ralberen.biz.bean.AppCloudBean;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.Collections;

import backend.TestBackend;

/**
 * The VIP guide: the launcher opens it over the home screen on the first run, and its V2 page
 * lists the users' comments under its head.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhraseBulletGuideStartTest {

    /**
     * Class name of the home screen, compared as a string because the launch test only sees the
     * started intent's component.
     */
    private static final String HOME = "com.ralberen.keyboard.activity.SettingMiYuAct";

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void reset() {
        // Static state outlives a single test, so clearing the guide flag and the cloud bean here
        // keeps one test's setup from reaching the next.
        PhraseBulletGuideMiYuAct.Companion.setIS_SHOW_GUIDE(false);
        UserManager.setAppCloudBean(null);
    }

    @Test
    public void firstStartOpensTheGuideOverTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the app's own input method the installed, enabled and default one before the
        // launch.
        enableKeyboard(app);
        CacheHelper.putProcessBoolean(app, "Business_p_p_dialog_key_v2", false);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the launch intent and loaded reflectively, so the test
        // follows whatever activity the manifest registers; setup() drives it through create,
        // start and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // With the looper paused, advancing one second lets delayed starts posted during setup run
        // before the intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Started intents come back in the order they were started, so the guide must have been
        // started before the home screen.
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", guide);
        assertEquals(PhraseBulletGuideMiYuAct.class.getName(), guide.getComponent().getClassName());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull("no home screen under the guide", home);
        assertEquals(HOME, home.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void v2GuideListsTheComments() {
        AppCloudBean cloud = new AppCloudBean();
        cloud.bullet_v2 = "1";
        UserManager.setAppCloudBean(cloud);

        ActivityController<PhraseBulletGuideMiYuAct> controller =
                Robolectric.buildActivity(PhraseBulletGuideMiYuAct.class).setup();
        // Runs the work posted during setup, so the list's items are in place before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView comments = controller.get().findViewById(R.id.rv_comment);
        assertNotNull("no comment list", comments);
        // The head, then the six comments.
        assertEquals(7, comments.getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }

    /**
     * Registers the IME both in the shadow InputMethodManager's lists and in the secure settings,
     * so it reads as enabled and default whichever one the code asks; getId() gives the
     * package/class id those settings hold.
     */
    private static void enableKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        ComponentName ime = new ComponentName(context.getPackageName(), "com.ralberen.keyboard.MiYuIMEService");
        InputMethodInfo info = new InputMethodInfo(ime.getPackageName(), ime.getClassName(), "keyboard", null);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, info.getId());
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
    }
}
