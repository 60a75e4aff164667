/*
 * Covers geek mode from its settings screen through to the keyboard. The tests flip switches and
 * rows on GeekMiYuAct and on the GeekModeSpecialSettingsMiYuAct pages it opens. They read the
 * result back from SettingsStore, from GeekMiYuAct.Companion, from EmojiManager, or from a static
 * Engine field after creating MiYuIMEService. Much of this state is static and outlives a test, so
 * setUp resets the geek switch and both style-changed flags, and tearDown clears the region flag.
 * Controls are found by their visible labels through the recursive findSwitch and findText, and a
 * page is opened by clicking its title and building the activity from the intent that the click
 * started.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.brinotro.chocolateime.Engine;
import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.BizClientProvider;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.SettingsItemView;

import backend.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Geek mode is switched on in its screen; the keyboard reads it through GeekSettings and reapplies
 * the regions; the association switches of its candidate page reach the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeekMiYuActTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ContextUtils.init(app);
        // Geek mode starts off, so the first test's initial false and later true come from the
        // switch.
        SettingsStore.setGeekUseStatus(false);
        // Both style-changed flags are cleared so that a true seen later is caused by the current
        // test.
        GeekMiYuAct.Companion.clearKeyStyleChanged();
        GeekMiYuAct.Companion.clearCandidateStyleChanged();
    }

    /** The region flags are static: a keyboard started by a later test would apply the regions again. */
    @After
    public void tearDown() {
        GeekMiYuAct.Companion.setFlag(false);
    }

    /**
     * Walks the tree depth first and returns the first Switch whose text equals title, or null if
     * there is none. contentEquals compares the text as a CharSequence, so a styled label still
     * matches.
     */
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
        assertFalse(GeekMiYuAct.Companion.isGeekEnabled());

        org.robolectric.android.controller.ActivityController<GeekMiYuAct> controller =
                Robolectric.buildActivity(GeekMiYuAct.class).setup();
        GeekMiYuAct activity = controller.get();
        Switch geek = findSwitch(activity.getWindow().getDecorView(), "极客模式");
        assertFalse(geek.isChecked());
        // Checking the switch in code runs its change listener, which is what sets the companion
        // flags asserted below.
        geek.setChecked(true);

        assertTrue(GeekMiYuAct.Companion.isGeekEnabled());
        assertFalse(GeekMiYuAct.Companion.isGeekSuspended());
        // The keyboard applies the geek regions again when it next shows.
        assertTrue(GeekMiYuAct.Companion.isKeyStyleChanged());
        assertTrue(GeekMiYuAct.Companion.isCandidateStyleChanged());

        // Suspending is a separate switch and leaves geek mode enabled.
        findSwitch(activity.getWindow().getDecorView(), "暂停极客模式").setChecked(true);
        assertTrue(GeekMiYuAct.Companion.isGeekSuspended());
        controller.destroy();
    }

    /** The candidate page opened from the geek screen switches symbol association; the keyboard hands it to the engine. */
    @Test
    public void symbolAssociationOfTheCandidatePageReachesTheEngine() throws Exception {
        ActivityController<GeekMiYuAct> geek = Robolectric.buildActivity(GeekMiYuAct.class).setup();
        TextView page = findText(geek.get().getWindow().getDecorView(), "候选区设置");
        page.performClick();
        // The click only asks for the page, so the test takes the intent and builds the activity
        // itself. The intent's extras decide which page opens.
        Intent opened = shadowOf(geek.get()).getNextStartedActivity();
        assertEquals(GeekModeSpecialSettingsMiYuAct.class.getName(), opened.getComponent().getClassName());
        ActivityController<GeekModeSpecialSettingsMiYuAct> candidates =
                Robolectric.buildActivity(GeekModeSpecialSettingsMiYuAct.class, opened).setup().visible();
        // Runs the work that the page posted while it was being set up.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsItemView symbols = candidates.get().findViewById(R.id.rel_geek_mode_show_association_symbol);
        symbols.performClick();
        // The first click turns symbol association off and the second turns it back on, which
        // shows that it starts on.
        assertFalse(SettingsStore.isGeekAssociationSymbol());
        symbols.performClick();
        assertTrue(SettingsStore.isGeekAssociationSymbol());
        candidates.pause().stop().destroy();
        geek.destroy();

        // Engine flags are reset to false, so the true read below must come from the keyboard's
        // own start.
        Engine.initEngineFlags(false, false, false, false);
        // The app's start (as the keyboard needs it) asks the replacement server for its config.
        TestBackend.start(RuntimeEnvironment.getApplication());
        // The app is initialised before the service is created, as the keyboard needs it.
        new AppContext(RuntimeEnvironment.getApplication()).initialize();
        ServiceController<MiYuIMEService> keyboard = Robolectric.buildService(MiYuIMEService.class).create();
        // The flag is private, so it is read through reflection.
        assertTrue((Boolean) ReflectionHelpers.getStaticField(Engine.class, "symbolAssociationEnabled"));
        keyboard.destroy();
        // The business binding that the app's start asked for stays with this test.
        ReflectionHelpers.setStaticField(BizClientProvider.class, "client", null);
        // Both static fields go back to null and false so that the next test binds afresh.
        ReflectionHelpers.setStaticField(BizClientProvider.class, "binding", false);
    }

    /** The general, keyboard and animation pages open from the geek screen with their controls set up. */
    @Test
    public void theOtherPagesOpenWithTheirControls() {
        // The Chinese keyboard font starts off, so the true after the click comes from the tap.
        SettingsStore.setGeekKeyboardFontCn(false);
        ActivityController<GeekMiYuAct> geek = Robolectric.buildActivity(GeekMiYuAct.class).setup();
        ActivityController<GeekModeSpecialSettingsMiYuAct> general = openPage(geek, "通用设置");
        View night = general.get().findViewById(R.id.rel_geek_mode_night_mode_black_adjust);
        assertTrue(night.isShown());
        // This seek bar runs from 0 to 80, while the animation page's rotation angle below runs to
        // 35.
        assertEquals(80, ((SeekBar) night.findViewById(R.id.seekbar_geek_mode)).getMax());
        general.pause().stop().destroy();

        // The keyboard page's Chinese font row: a tap on "system font" chooses it.
        ActivityController<GeekModeSpecialSettingsMiYuAct> keyboard = openPage(geek, "键盘区设置");
        keyboard.get().findViewById(R.id.lin_geek_mode_use_system_font_cn)
                .findViewById(R.id.lin_geek_mode_right_checkbox).performClick();
        assertTrue(SettingsStore.isGeekKeyboardFontCn());
        keyboard.pause().stop().destroy();
        // The font setting is restored for the tests that follow.
        SettingsStore.setGeekKeyboardFontCn(false);

        ActivityController<GeekModeSpecialSettingsMiYuAct> animation = openPage(geek, "动画设置");
        View angle = animation.get().findViewById(R.id.rel_geek_mode_star_rotate_angle_adjust);
        assertTrue(angle.isShown());
        assertEquals(35, ((SeekBar) angle.findViewById(R.id.seekbar_geek_mode)).getMax());
        animation.pause().stop().destroy();
        geek.destroy();
    }

    /**
     * Clicks the view labelled title, builds the started activity visible from the intent that the
     * click produced, and drains the main looper so the page's posted setup runs before the test
     * reads its views.
     */
    private static ActivityController<GeekModeSpecialSettingsMiYuAct> openPage(ActivityController<GeekMiYuAct> geek, String title) {
        findText(geek.get().getWindow().getDecorView(), title).performClick();
        Intent opened = shadowOf(geek.get()).getNextStartedActivity();
        ActivityController<GeekModeSpecialSettingsMiYuAct> page =
                Robolectric.buildActivity(GeekModeSpecialSettingsMiYuAct.class, opened).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Same depth-first walk as findSwitch, matching any TextView, including buttons and switches,
     * by its text. It returns null when nothing matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void starLevelsBecomeTheAnimationParameters() {
        SettingsStore.setGeekStarRotateSpeed(0);
        assertEquals(0, GeekMiYuAct.Companion.getStarRotateDuration());
        SettingsStore.setGeekStarRotateSpeed(3);
        // Level 3 gives 480000 and level 9 gives 720000, which is 240000 over six levels, yet
        // level 0 gives 0 rather than following that line.
        assertEquals(480000, GeekMiYuAct.Companion.getStarRotateDuration());
        SettingsStore.setGeekStarRotateSpeed(9);
        assertEquals(720000, GeekMiYuAct.Companion.getStarRotateDuration());
        SettingsStore.setGeekStarMaxNum(5);
        assertEquals(5, GeekMiYuAct.Companion.getStarMaxNum());
    }

    @Test
    public void theEmojiStyleChosenHereIsWhatTheKeyboardDraws() {
        // Full-screen display starts on, so the switch below has something to turn off.
        SettingsStore.setGeekDisplayStyle(true);
        org.robolectric.android.controller.ActivityController<GeekMiYuAct> controller =
                Robolectric.buildActivity(GeekMiYuAct.class).setup();
        findSwitch(controller.get().getWindow().getDecorView(), "全屏展示").setChecked(false);
        assertFalse(SettingsStore.isGeekDisplayStyle());
        // refresh makes EmojiManager read the changed setting again.
        com.ralberen.keyboard.EmojiManager.refresh();
        // With full-screen off, system emoji are used exactly when the device supports them.
        assertEquals(com.ralberen.keyboard.EmojiManager.isSystemEmojiSupported(),
                com.ralberen.keyboard.EmojiManager.useSystemEmoji());
        SettingsStore.setGeekDisplayStyle(true);
        // The setting is restored and reread so later tests see full-screen on.
        com.ralberen.keyboard.EmojiManager.refresh();
        controller.destroy();
    }
}
