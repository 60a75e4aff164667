/*
 * Exercises the my-skins activity against theme packages on disk: two made by TestThemes, and ones
 * placed in the external-storage themes folder. After building the activity, each list test polls
 * its adapter while idling the main looper, because the list is not full when setup returns. The
 * delete-mode test calls the grid's long-press and click listeners directly. The sdcard tests
 * check that a readable package is copied into the app's theme directory and listed once, and that
 * a package whose background file cannot be read is not copied. setUp initializes AppContext and
 * the test backend before any activity is built; tearDown destroys whichever activity a test
 * built.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.adapter.ThemeGridAdapter;
import com.ralberen.keyboard.core.ThemeRepository;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.theme.CustomTheme;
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
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import backend.TestBackend;

/**
 * "My skins" lists the theme packages on disk; in its delete mode a tap on the theme in use leaves
 * it (and ends the mode), a tap on another one deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyThemeMiYuActTest {

    /**
     * Kept in a field so tearDown can destroy the activity even when an assertion fails midway.
     */
    private ActivityController<MyThemeMiYuAct> controller;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
    public void themeInUseIsNotDeleted() throws Exception {
        File inUse = TestThemes.themePackage("skin_in_use", Color.BLACK);
        File other = TestThemes.themePackage("skin_other", Color.BLACK);
        // Applying this package makes it the theme in use, which the delete mode must refuse to
        // remove.
        ThemeRepository.applyTheme(ThemeRepository.findTheme("skin_in_use"));

        controller = Robolectric.buildActivity(MyThemeMiYuAct.class).setup();
        MyThemeMiYuAct act = controller.get();
        ThemeGridAdapter adapter = act.getThemeAdapter();
        // Polls for up to ten seconds, idling the main looper each round so posted results reach
        // the adapter.
        long end = System.currentTimeMillis() + 10_000;
        while (adapter.getCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, adapter.getCount());

        // A long press starts the delete mode; a tap on the theme in use ends it, nothing deleted.
        act.gridView.getOnItemLongClickListener().onItemLongClick(act.gridView, null, 0, 0);
        assertTrue(adapter.isEditMode());
        int position = TestThemes.positionOf(adapter, "skin_in_use");
        // The position is looked up by signature because this test does not fix the grid's order.
        act.gridView.performItemClick(null, position, position);
        // The package directory is still there, and the tap also ended the delete mode.
        assertTrue(inUse.isDirectory());
        assertFalse(adapter.isEditMode());
        assertEquals(2, adapter.getCount());

        act.gridView.getOnItemLongClickListener().onItemLongClick(act.gridView, null, 0, 0);
        position = TestThemes.positionOf(adapter, "skin_other");
        act.gridView.performItemClick(null, position, position);
        // Deleting removes the package from disk and from the adapter, so the count drops from 2
        // to 1 while the theme in use stays.
        assertFalse(other.exists());
        assertEquals(1, adapter.getCount());
        assertTrue(inUse.isDirectory());
    }

    @Test
    public void themeFromTheSdcardFolderIsListedOnce() throws Exception {
        // The folder under external storage from which the activity imports packages.
        File sdcardTheme = new File(new File(Environment.getExternalStorageDirectory(),
                CustomThemeEntity.SDCARD_THEMES_DIR), "skin_sd");
        assertTrue(sdcardTheme.mkdirs());
        OutputStream out = new FileOutputStream(new File(sdcardTheme, CustomTheme.CONFIG_FILE));
        // A minimal config holding only the text color; -16777216 is the int value of 0xFF000000,
        // opaque black.
        out.write((CustomTheme.KEY_TEXT_COLOR + "=-16777216\n").getBytes("UTF-8"));
        out.close();

        controller = Robolectric.buildActivity(MyThemeMiYuAct.class).setup();
        ThemeGridAdapter adapter = controller.get().getThemeAdapter();
        long end = System.currentTimeMillis() + 10_000;
        while (adapter.getCount() < 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // After the first item appears, a short wait and one more idle let any later duplicate
        // arrive, so a count of 1 shows the package is listed only once.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, adapter.getCount());
        // The listed signature is the package folder's name.
        assertEquals("skin_sd", adapter.getItem(0).getSignature());
        // Taken into the app's themes, so it can be applied.
        assertTrue(CustomTheme.getThemeDir(AppContext.context, "skin_sd").isDirectory());
    }

    @Test
    public void themeThatFailsToCopyFromTheSdcardFolderIsNotKept() throws Exception {
        File sdcardTheme = new File(new File(Environment.getExternalStorageDirectory(),
                CustomThemeEntity.SDCARD_THEMES_DIR), "skin_broken");
        assertTrue(sdcardTheme.mkdirs());
        OutputStream out = new FileOutputStream(new File(sdcardTheme, CustomTheme.CONFIG_FILE));
        out.write((CustomTheme.KEY_TEXT_COLOR + "=-16777216\n").getBytes("UTF-8"));
        out.close();
        // A picture that cannot be read: its link points at a file that is gone.
        Files.createSymbolicLink(new File(sdcardTheme, CustomTheme.KEY_BG_FILE).toPath(),
                new File(sdcardTheme, "gone.png").toPath());

        // Called directly rather than through the activity, so the copy's result is checked
        // without the list.
        CustomThemeEntity.loadFromSdcard();

        // The failed copy must leave no directory for this package among the app's themes.
        assertFalse(CustomTheme.getThemeDir(AppContext.context, "skin_broken").exists());
        // Removes the link first, then the config, so the folder is empty and delete() on the
        // directory can succeed.
        new File(sdcardTheme, CustomTheme.KEY_BG_FILE).delete();
        new File(sdcardTheme, CustomTheme.CONFIG_FILE).delete();
        sdcardTheme.delete();
    }
}
