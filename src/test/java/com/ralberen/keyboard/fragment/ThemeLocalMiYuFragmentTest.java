/*
 * Checks the delete mode on the Local tab of the themes screen. Two theme packages are written to
 * disk and one of them is applied. The activity is then opened on the Local tab, and the test
 * polls until both themes are listed. Delete mode is entered by calling the grid's long-click
 * listener directly. A tap on the applied theme must end the mode and leave its folder in place. A
 * tap on the other theme, followed by a click on the dialog's confirm button, must remove that
 * folder and its grid entry.
 */
package com.ralberen.keyboard.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.InputRelatedMiYuAct;
import com.ralberen.keyboard.core.ThemeRepository;
import com.ralberen.keyboard.theme.TestThemes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import backend.TestBackend;

/**
 * The local tab of the themes page: in its delete mode a tap on the theme in use deletes nothing
 * and ends the mode; another theme is deleted once the user confirms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeLocalMiYuFragmentTest {

    /**
     * Kept in a field so tearDown destroys the activity even when the test fails.
     */
    private ActivityController<InputRelatedMiYuAct> controller;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates and initializes the app context before TestBackend starts and before any theme
        // is written.
        new AppContext(app).initialize();
        TestBackend.start(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void themeInUseIsNeverDeleted() throws Exception {
        File inUse = TestThemes.themePackage("local_in_use", Color.BLACK);
        File other = TestThemes.themePackage("local_other", Color.BLACK);
        // Applying local_in_use makes it the theme in use, which the delete mode must protect.
        ThemeRepository.applyTheme(ThemeRepository.findTheme("local_in_use"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputRelatedMiYuAct.class)
                .putExtra(InputRelatedMiYuAct.EXTRA_INDEX, 0)
                .putExtra(InputRelatedMiYuAct.EXTRA_THEME_TAB, IMEThemeMiYuFragment.TAB_LOCAL);
        controller = Robolectric.buildActivity(InputRelatedMiYuAct.class, intent).setup();
        IMEThemeMiYuFragment page = (IMEThemeMiYuFragment) controller.get().getFragment(0);
        ThemeLocalMiYuFragment local = null;
        // The wait lasts up to 10 seconds. Each pass runs the main looper, sleeps 10 ms and looks
        // for the fragment again. If time runs out with no fragment, local stays null and the next
        // line throws.
        long end = System.currentTimeMillis() + 10_000;
        while ((local == null || TestThemes.positionOf(local.adapter, "local_other") < 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (f instanceof ThemeLocalMiYuFragment) {
                    local = (ThemeLocalMiYuFragment) f;
                }
            }
        }
        assertTrue(TestThemes.positionOf(local.adapter, "local_in_use") >= 0);

        // A long press starts the delete mode; a tap on the theme in use ends it, nothing deleted.
        local.gridView.getOnItemLongClickListener().onItemLongClick(local.gridView, null, 0, 0);
        assertTrue(local.isEditMode());
        // Positions are read again just before each tap, because the adapter's order is not fixed
        // by the test.
        int position = TestThemes.positionOf(local.adapter, "local_in_use");
        local.gridView.performItemClick(null, position, position);
        assertFalse(local.isEditMode());
        // isDirectory shows the package folder is still there after the tap.
        assertTrue(inUse.isDirectory());

        // Delete mode is entered a second time, because the tap on the theme in use ended it.
        local.gridView.getOnItemLongClickListener().onItemLongClick(local.gridView, null, 0, 0);
        position = TestThemes.positionOf(local.adapter, "local_other");
        local.gridView.performItemClick(null, position, position);
        // The delete only happens once the dialog's confirm button is clicked; the tap alone only
        // opens the dialog.
        local.deleteDialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(other.exists());
        // The entry must also be gone from the adapter, not only from the disk.
        assertTrue(TestThemes.positionOf(local.adapter, "local_other") < 0);
        assertTrue(inUse.isDirectory());
    }
}
