package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Geek mode is switched on in its screen; the keyboard reads it through GeekFlags and reapplies the regions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeekMiYuActTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ContextUtils.init(app);
        SettingsStore.setGeekUseStatus(false);
        GeekMiYuAct.Companion.clearKeyStyleChanged();
        GeekMiYuAct.Companion.clearCandidateStyleChanged();
    }

    private static Switch findSwitch(View view, String title) {
        if (view instanceof Switch && title.contentEquals(((Switch) view).getText())) {
            return (Switch) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Switch found = findSwitch(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theScreenTurnsGeekModeOnForTheKeyboard() {
        assertFalse(GeekMiYuAct.GeekFlags.isGeekEnabled());

        org.robolectric.android.controller.ActivityController<GeekMiYuAct> controller =
                Robolectric.buildActivity(GeekMiYuAct.class).setup();
        GeekMiYuAct activity = controller.get();
        Switch geek = findSwitch(activity.getWindow().getDecorView(), "极客模式");
        assertFalse(geek.isChecked());
        geek.setChecked(true);

        assertTrue(GeekMiYuAct.GeekFlags.isGeekEnabled());
        assertFalse(GeekMiYuAct.Companion.isGeekSuspended());
        // The keyboard applies the geek regions again when it next shows.
        assertTrue(GeekMiYuAct.Companion.isKeyStyleChanged());
        assertTrue(GeekMiYuAct.Companion.isCandidateStyleChanged());

        findSwitch(activity.getWindow().getDecorView(), "暂停极客模式").setChecked(true);
        assertTrue(GeekMiYuAct.Companion.isGeekSuspended());
        controller.destroy();
    }

    @Test
    public void starLevelsBecomeTheAnimationParameters() {
        SettingsStore.setGeekStarRotateSpeed(0);
        assertEquals(0, GeekMiYuAct.GeekFlags.deepDefaultCheck());
        SettingsStore.setGeekStarRotateSpeed(3);
        assertEquals(480000, GeekMiYuAct.GeekFlags.deepDefaultCheck());
        SettingsStore.setGeekStarRotateSpeed(9);
        assertEquals(720000, GeekMiYuAct.GeekFlags.deepDefaultCheck());
        SettingsStore.setGeekStarMaxNum(5);
        assertEquals(5, GeekMiYuAct.Companion.getAnimationSpeed());
    }

    @Test
    public void theEmojiStyleChosenHereIsWhatTheKeyboardDraws() {
        SettingsStore.setGeekDisplayStyle(true);
        org.robolectric.android.controller.ActivityController<GeekMiYuAct> controller =
                Robolectric.buildActivity(GeekMiYuAct.class).setup();
        findSwitch(controller.get().getWindow().getDecorView(), "全屏展示").setChecked(false);
        assertFalse(SettingsStore.isGeekDisplayStyle());
        com.ralberen.keyboard.EmojiManager.refresh();
        assertEquals(com.ralberen.keyboard.EmojiManager.isSystemEmojiSupported(),
                com.ralberen.keyboard.EmojiManager.useSystemEmoji());
        SettingsStore.setGeekDisplayStyle(true);
        com.ralberen.keyboard.EmojiManager.refresh();
        controller.destroy();
    }
}
