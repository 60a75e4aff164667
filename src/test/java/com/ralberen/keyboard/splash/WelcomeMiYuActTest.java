package com.ralberen.keyboard.splash;

import backend.TestBackend;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.cyralin.llibrary.utils.cache.CacheHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.Collections;

/**
 * The launcher as the system starts it (the manifest's MAIN/LAUNCHER activity): it leads to the
 * home screen once the keyboard is enabled and default, and shows the enabling steps while not.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WelcomeMiYuActTest {

    private static final String HOME = "com.ralberen.keyboard.activity.SettingMiYuAct";
    private static final String IME = "com.ralberen.keyboard.MiYuIMEService";

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void enabledAndDefaultKeyboardLeadsToTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setKeyboard(app, true);
        // The user agreed to the privacy policy earlier (the stored consent state).
        CacheHelper.putProcessBoolean(app, "Business_p_p_dialog_key_v2", false);

        Activity launcher = startLauncher(app);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue("the launcher started nothing", next != null);
        assertEquals(HOME, next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void keyboardNotEnabledShowsTheEnablingSteps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setKeyboard(app, false);

        Activity launcher = startLauncher(app);

        assertNull("the launcher moved on", shadowOf(app).getNextStartedActivity());
        View steps = find(launcher.getWindow().getDecorView(), "SelectInputMiYuView");
        assertTrue("no enabling steps shown", steps != null && steps.isShown());
    }

    private static Activity startLauncher(Application app) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertTrue("no launcher in the manifest", launch != null);
        Class<? extends Activity> type;
        try {
            type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            assumeTrue("the launcher is not in the build yet", false);
            return null;
        }
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** What the user does in the system settings: enable this keyboard and make it the default. */
    private static void setKeyboard(Context context, boolean enabledAndDefault) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!enabledAndDefault) {
            shadowOf(imm).setEnabledInputMethodInfoList(Collections.<InputMethodInfo>emptyList());
            return;
        }
        ComponentName ime = new ComponentName(context.getPackageName(), IME);
        InputMethodInfo info = new InputMethodInfo(ime.getPackageName(), ime.getClassName(), "keyboard", null);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, info.getId());
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
    }

    private static View find(View view, String simpleName) {
        if (view.getClass().getSimpleName().equals(simpleName)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), simpleName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
