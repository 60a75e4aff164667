/*
 * Checks that DrawableUtils reads the night-mode switch and its black value from the default
 * preferences on refresh and filters colours with them, and that applyBlackValue alone changes the
 * result.
 */
package com.ralberen.keyboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The keyboard's colours follow the night-mode setting and its black value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawableUtilsTest {

    @Test
    public void nightModeDarkensThemeColoursByTheBlackValue() {
        // commit writes at once, so refresh reads the new values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("night_mode", true).putInt("geek_mode_night_mode_black_value", 60).commit();
        DrawableUtils.refresh();
        assertTrue(DrawableUtils.isEnabled());
        int white = DrawableUtils.resolveColor(Color.WHITE);
        // 102 equals 255 × 40 / 100, the share left by a black value of 60.
        assertEquals(Color.rgb(102, 102, 102), white);
        // The alpha percent is applied after the filter.
        assertEquals(Color.argb(51, 102, 102, 102), DrawableUtils.withAlpha(20, Color.WHITE));

        // The black value is changed directly, without the preferences.
        DrawableUtils.applyBlackValue(20);
        assertNotEquals(white, DrawableUtils.resolveColor(Color.WHITE));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("night_mode", false).commit();
        // refresh rereads the switch; with it off, colours come back unchanged.
        DrawableUtils.refresh();
        assertFalse(DrawableUtils.isEnabled());
        assertEquals(Color.WHITE, DrawableUtils.resolveColor(Color.WHITE));
    }
}
