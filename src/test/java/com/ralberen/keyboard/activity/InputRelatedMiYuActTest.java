/*
 * Drives the input settings activity under Robolectric with the test backend running, finding rows
 * in its settingsList by their title and clicking them as a user would. One test zeroes the stored
 * and engine fuzzy flags, picks one pair from the dialog the fuzzy row opens, then checks the
 * stored bitmask, the fuzzy state and the engine's sysFlagDisabled static. The other test checks
 * which activity each theme row starts. Each test opens its own activity through open() and
 * destroys it at the end.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.brinotro.chocolateime.Engine;
import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.util.SettingsStore;

import backend.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The input settings page (Me -> "go input setting"): its fuzzy pinyin row stores the chosen pairs
 * and hands them to the engine; its theme rows open the theme page and my skins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputRelatedMiYuActTest {

    /**
     * Sets the static application context and ContextUtils before the test backend starts and the
     * activity is built, so the activity can read them during setup; EXTRA_INDEX 2 is the index
     * these tests open with, while the theme row later starts the same class with index 0.
     */
    private ActivityController<InputRelatedMiYuAct> open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ContextUtils.init(app);
        TestBackend.start(app);
        return Robolectric.buildActivity(InputRelatedMiYuAct.class,
                new Intent(app, InputRelatedMiYuAct.class).putExtra(InputRelatedMiYuAct.EXTRA_INDEX, 2)).setup();
    }

    /** A tap on the row with this title. */
    private static void tapRow(InputRelatedMiYuAct act, String title) {
        // The list is read by reflection, so renaming the private field breaks every test here;
        // rows match by equals on the item object, which only succeeds while the adapter's items
        // are the title strings.
        ListView list = ReflectionHelpers.getField(act, "settingsList");
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(list.getItemAtPosition(i))) {
                // A null view is passed because only the position and id reach the item click
                // listener; the id is given the position's value.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A missing title fails the test here instead of silently clicking nothing.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void fuzzyPinyinPairsReachTheEngine() throws Exception {
        ActivityController<InputRelatedMiYuAct> controller = open();
        // Both the stored value and the engine flags start at zero, so after one click the stored
        // value holds only that pair's bit, 0x10.
        SettingsStore.setInt(SettingsStore.KEY_PINYIN_FUZZY_VALUE, 0);
        Engine.setPinyinFuzzyFlags(0);
        tapRow(controller.get(), "模糊音");
        // The last dialog shown is the one the fuzzy row just opened; its list has one entry per
        // pair.
        ListView pairs = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // "f = h", the fifth pair: bit 0x10 of the engine's fuzzy flags.
        pairs.performItemClick(null, 4, 4);

        assertEquals(0x10, SettingsStore.getInt(SettingsStore.KEY_PINYIN_FUZZY_VALUE, 0));
        assertTrue(SettingsStore.isPinyinFuzzyState());
        // The engine field is read by reflection and is expected to be true once a fuzzy pair is
        // on.
        assertTrue((Boolean) ReflectionHelpers.getStaticField(Engine.class, "sysFlagDisabled"));
        controller.destroy();
    }

    @Test
    public void themeRowsOpenTheThemePageAndMySkins() throws Exception {
        ActivityController<InputRelatedMiYuAct> controller = open();
        tapRow(controller.get(), "皮肤");
        // getNextStartedActivity removes the intent it returns, so the next call below sees only
        // the intent the second row starts.
        Intent themes = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(InputRelatedMiYuAct.class.getName(), themes.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison with 0.
        assertEquals(0, themes.getIntExtra(InputRelatedMiYuAct.EXTRA_INDEX, -1));

        tapRow(controller.get(), "我的皮肤");
        Intent mySkins = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MyThemeMiYuAct.class.getName(), mySkins.getComponent().getClassName());
        controller.destroy();
    }
}
