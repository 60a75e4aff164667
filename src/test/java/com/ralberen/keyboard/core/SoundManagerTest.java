/*
 * Tests how selecting sound beans changes what SettingsStore and SoundManager report. Selecting a
 * bundled effect stores its signature and makes it the current effect. Selecting a music turns
 * music mode on even when its file cannot be found, and SoundManager then reports no current
 * music. A stored signature that matches no effect resolves to the first bundled effect, which
 * does not report itself as selected.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.bean.KeyboardMusic;
import com.ralberen.keyboard.bean.SoundEffect;
import com.ralberen.keyboard.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Choosing the key sound from the sound lists: an effect becomes the keyboard's sound, a music
 * turns music on; a chosen effect that is gone falls back to the bundled one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundManagerTest {

    @Before
    public void setUp() {
        // Both the static AppContext and ContextUtils are pointed at the test application before
        // any bean reads settings or assets.
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ContextUtils.init(app);
    }

    @Test
    public void selectingASoundMakesItTheKeyboardsSound() {
        SoundEffect effect = SoundEffect.loadLocalSoundEffects().get(0);
        effect.select();
        assertTrue(effect.isSelected());
        // The stored signature and the manager's current effect must both match the selected bean.
        assertEquals(effect.getSignature(), SettingsStore.getSoundSignature());
        assertEquals(effect.getSignature(), SoundManager.getCurrentEffect().getSignature());

        KeyboardMusic music = new KeyboardMusic();
        music.setSignature("music/rain.mp3");
        // The signature is neither bundled nor downloaded, but selecting it still sets the music
        // flag and marks this bean selected.
        music.select();
        assertTrue(SettingsStore.isMusicKeyboard());
        assertTrue(music.isSelected());
        // Not bundled and not downloaded: no current music.
        assertNull(SoundManager.getCurrentMusic());
    }

    @Test
    public void aMissingEffectFallsBackToTheBundledOne() {
        // The stored signature names no effect in the local list.
        SettingsStore.setSoundSignature("gone");
        SoundEffect current = SoundManager.getCurrentEffect();
        assertEquals(SoundEffect.loadLocalSoundEffects().get(0).getSignature(), current.getSignature());
        // The fallback is only returned, not marked selected.
        assertFalse(current.isSelected());
    }
}
