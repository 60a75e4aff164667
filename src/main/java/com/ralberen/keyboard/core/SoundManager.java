package com.ralberen.keyboard.core;

import android.text.TextUtils;

import com.ralberen.keyboard.bean.KeyboardMusic;
import com.ralberen.keyboard.bean.KeyboardSound;
import com.ralberen.keyboard.bean.SoundEffect;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.SettingsStore;

import java.util.List;

/**
 * The keyboard's chosen key sound: an effect (sound_signature) or, with music on, a music
 * (music_signature), both kept in SettingsStore.
 */
public class SoundManager {

    private static final SoundManager INSTANCE = new SoundManager();

    public static SoundManager getInstance() {
        return INSTANCE;
    }

    /** Chooses the sound; choosing a music turns music on. */
    public void select(KeyboardSound sound) {
        if (sound instanceof KeyboardMusic) {
            SettingsStore.setMusicSignature(sound.getSignature());
            SettingsStore.setMusicKeyboard(true);
        } else {
            SettingsStore.setSoundSignature(sound.getSignature());
        }
    }

    /** Chooses again what is chosen now (after the theme's sound changed). */
    public void select() {
        KeyboardMusic music = SettingsStore.isMusicKeyboard() ? getCurrentMusic() : null;
        if (music != null) {
            select(music);
        } else {
            select(getCurrentEffect());
        }
    }

    public boolean isSelected(KeyboardSound sound) {
        if (sound instanceof KeyboardMusic) {
            return SettingsStore.isMusicKeyboard()
                    && TextUtils.equals(SettingsStore.getMusicSignature(), sound.getSignature());
        }
        return TextUtils.equals(SettingsStore.getSoundSignature(), sound.getSignature());
    }

    /** The chosen effect; the first bundled one when the chosen one is gone. */
    public static SoundEffect getCurrentEffect() {
        String signature = SettingsStore.getSoundSignature();
        List<SoundEffect> effects = SoundEffect.loadLocalSoundEffects();
        if (ThemeManager.hasThemeSound()) {
            effects.add(SoundEffect.updateThemeSound());
        }
        for (SoundEffect effect : effects) {
            if (TextUtils.equals(effect.getSignature(), signature)) {
                return effect;
            }
        }
        return effects.get(0);
    }

    /** The chosen music if it is bundled or downloaded, else null. */
    public static KeyboardMusic getCurrentMusic() {
        String signature = SettingsStore.getMusicSignature();
        for (KeyboardMusic music : KeyboardMusic.loadMusicsFromAssets()) {
            if (TextUtils.equals(music.getSignature(), signature)) {
                return music;
            }
        }
        try {
            KeyboardMusic.WebKbdMusicProtocol2 saved = new KeyboardMusic.WebKbdMusicProtocol2(true);
            saved.execute();
            if (saved.getResult() != null) {
                for (KeyboardMusic music : saved.getResult()) {
                    if (TextUtils.equals(music.getSignature(), signature) && music.isDownloaded()) {
                        return music;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
