/*
 * Exercises ThemeManager.applyTheme, which fills static fields of ThemeManager and BaseTheme that
 * the tests read directly afterwards. setUp sets AppContext.context and ContextUtils because the
 * plain Application skips the app's own start, then starts TestBackend. Theme packages are written
 * by hand into CustomTheme.getThemeDir: a PNG background, an animated layer picture and a
 * key=value config file.
 */
package com.ralberen.keyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.core.ThemeRepository;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.TestBackend;

/**
 * Choosing a keyboard theme: the built-in one gives every value the candidate bar reads; a theme
 * package on disk (as the editor or a download leaves it) draws its picture and key text colour,
 * and is listed and deleted as a local theme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeManagerTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The plain Application does not set these, and theme code reads them.
        AppContext.context = app;
        ContextUtils.init(app);
        TestBackend.start(app);
    }

    @Test
    public void builtInThemeGivesTheCandidateBarItsValues() {
        // Only static state is checked; no keyboard view is created here.
        ThemeManager.applyTheme(ThemeManager.BUILT_IN_DEFAULT);

        assertFalse(ThemeManager.isCustomThemeActive());
        assertTrue(ThemeManager.isThemeEnabled());
        // CandidateLayout dereferences these without a check.
        assertNotNull(ThemeManager.regionDrawable.getConstantState());
        assertNotNull(ThemeManager.secondMenuDrawable.getConstantState());
        // The built-in theme gives three dividers.
        assertEquals(3, ThemeManager.dividers.length);
        assertNotNull(ThemeManager.candidateRightBackground);
        // The built-in theme has no custom keyboard view; a theme package sets one, as the next
        // test shows.
        assertNull(ThemeManager.candidateKeyboardView);
    }

    @Test
    public void themePackageIsLoadedListedAndDeleted() throws Exception {
        File dir = CustomTheme.getThemeDir(AppContext.context, "my_theme");
        // mkdirs returns false if the folder already exists, so a folder left over would fail
        // here.
        assertTrue(dir.mkdirs());
        // The picture's size and content do not matter; it only has to decode as a PNG.
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        OutputStream out = new FileOutputStream(new File(dir, CustomTheme.KEYBOARD_BG_FILE));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The layer picture at index 0 matches the single animation type named in the config.
        out = new FileOutputStream(new File(dir, "keyboard_animated_bg_element_layer_0.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        out = new FileOutputStream(new File(dir, CustomTheme.CONFIG_FILE));
        // The config has one setting per line: the key text colour and the animation element type
        // 10.
        out.write((CustomTheme.KEY_TEXT_COLOR + "=" + Color.RED + "\n"
                + ThemeConfigKeys.animationBgElementTypes + "=10\n").getBytes("UTF-8"));
        out.close();

        ThemeManager.applyTheme("my_theme");

        assertTrue(ThemeManager.isCustomThemeActive());
        assertTrue(ThemeManager.customBackgroundEnabled);
        assertEquals(Color.RED, ThemeManager.keyTextColor);
        assertNotNull(ThemeManager.candidateKeyboardView);
        // One theme item, whose type 10 comes straight from the config line.
        assertEquals(1, ThemeManager.themeItems.length);
        assertEquals(10, ThemeManager.themeItems[0].type);
        assertEquals(1, ThemeManager.effectValue);

        CustomThemeEntity local = null;
        // Scans all local themes; if the signature came up twice the last match would be kept.
        for (CustomThemeEntity theme : ThemeRepository.getLocalThemes()) {
            if ("my_theme".equals(theme.getSignature())) {
                local = theme;
            }
        }
        assertNotNull(local);
        // A package on disk is listed as deletable and as a custom package.
        assertTrue(local.isDeletable());
        assertTrue(local.isCustomPkg());

        // The built-in theme is applied before the delete, and afterwards the custom keyboard view
        // must be null.
        ThemeManager.applyTheme(ThemeManager.BUILT_IN_DEFAULT);
        local.delete();
        // Deleting the entity removes the theme folder from disk.
        assertFalse(dir.exists());
        assertNull(ThemeManager.candidateKeyboardView);
    }

    @Test
    public void defaultThemeAfterAPictureThemeWithTheKeyboardNotRunning() throws Exception {
        File dir = CustomTheme.getThemeDir(AppContext.context, "picture_theme");
        assertTrue(dir.mkdirs());
        OutputStream out = new FileOutputStream(new File(dir, CustomTheme.KEYBOARD_BG_FILE));
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A package with only a background picture turns on the custom background.
        ThemeManager.applyTheme("picture_theme");
        assertTrue(ThemeManager.customBackgroundEnabled);
        // The drawable is kept so the next theme's background can be compared by identity.
        Drawable picture = BaseTheme.getKeyboardBackground();

        // No keyboard service: the default theme's load still runs to its end.
        ThemeManager.applyTheme(ThemeManager.BUILT_IN_DEFAULT);

        // Both flags are cleared, and the background is a different object, so the picture theme's
        // drawable is not reused.
        assertFalse(ThemeManager.customBackgroundEnabled);
        assertFalse(ThemeManager.themeCustomFlag);
        assertNotSame(picture, BaseTheme.getKeyboardBackground());
    }
}
