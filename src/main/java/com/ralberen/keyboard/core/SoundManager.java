package com.ralberen.keyboard.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.text.TextUtils;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.activity.SoundSettingMiYuAct;
import com.ralberen.keyboard.bean.KeyboardMusic;
import com.ralberen.keyboard.bean.KeyboardSound;
import com.ralberen.keyboard.bean.SoundEffect;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.SettingsStore;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The keyboard's chosen key sound: an effect (sound_signature) or, with music on, a music
 * (music_signature), both kept in SettingsStore.
 */
public class SoundManager {

    private static final SoundManager INSTANCE = new SoundManager();
    /** The top of the sound screen's volume bar. */
    private static final int VOLUME_MAX_LEVEL = 7;

    /** The key sounds, loaded once each (by signature) so that a key press plays at once. */
    private SoundPool keySoundPool;
    private final Map<String, Integer> keySoundIds = new HashMap<>();
    /** Plays the chosen music while keys are pressed. */
    private KeyboardMusicSource musicSource;

    public static SoundManager getInstance() {
        return INSTANCE;
    }

    /** Chooses the sound; choosing a music turns music on, choosing an effect turns it off. */
    public void select(KeyboardSound sound) {
        if (sound instanceof KeyboardMusic) {
            SettingsStore.setMusicSignature(sound.getSignature());
            SettingsStore.setMusicKeyboard(true);
        } else {
            SettingsStore.setSoundSignature(sound.getSignature());
            SettingsStore.setMusicKeyboard(false);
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
        return !SettingsStore.isMusicKeyboard()
                && TextUtils.equals(SettingsStore.getSoundSignature(), sound.getSignature());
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

    /**
     * A key was pressed: the chosen sound at the volume set on the sound screen (unless the
     * ringer is silent, {@code soundAllowed} false, or key sound is off) and the chosen vibration.
     */
    public void onKeyPress(boolean soundAllowed) {
        if (soundAllowed) {
            playKeySound();
        }
        vibrate();
    }

    /** The chosen effect (or music) at volume level / the ring stream's max, as the sound screen previews it. */
    public void playKeySound() {
        int level = SettingsStore.getGeekKeyboardVolume();
        if (!SettingsStore.isKeyboardSoundEnabled() || SettingsStore.isSilent() || level <= 0) {
            return;
        }
        Context context = AppContext.context;
        if (SettingsStore.isMusicKeyboard()) {
            KeyboardMusic music = getCurrentMusic();
            if (music != null) {
                if (musicSource == null) {
                    musicSource = new KeyboardMusicSource();
                    musicSource.init();
                }
                if (!musicSource.isPlaying()) {
                    musicSource.setSelected(music);
                    musicSource.commit();
                }
                return;
            }
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int streamMax = audioManager == null ? VOLUME_MAX_LEVEL
                : audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        float volume = Math.min(1f, (float) level / Math.max(1, streamMax));
        SoundEffect effect = getCurrentEffect();
        Integer id = loadKeySound(effect);
        if (id != null) {
            keySoundPool.play(id, volume, volume, 1, 0, 1f);
        }
    }

    private Integer loadKeySound(SoundEffect effect) {
        if (keySoundPool == null) {
            keySoundPool = new SoundPool(4, AudioManager.STREAM_RING, 0);
        }
        Integer id = keySoundIds.get(effect.getSignature());
        if (id == null) {
            int loaded = 0;
            if (effect.getRawResId() != 0) {
                loaded = keySoundPool.load(AppContext.context, effect.getRawResId(), 1);
            } else if (effect.getFilePath() != null && new File(effect.getFilePath()).isFile()) {
                loaded = keySoundPool.load(effect.getFilePath(), 1);
            }
            if (loaded == 0) {
                return null;
            }
            id = loaded;
            keySoundIds.put(effect.getSignature(), id);
        }
        return id;
    }

    /** The vibration of the level set on the sound screen (its durations), when vibration is on. */
    public void vibrate() {
        int level = SettingsStore.getGeekKeyboardVibrate();
        if (!SettingsStore.isVibrateOn() || level <= 0) {
            return;
        }
        Vibrator vibrator = (Vibrator) AppContext.context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(SoundSettingMiYuAct.vibrateDurations[Math.min(level, SoundSettingMiYuAct.vibrateMaxLevel)]);
        }
    }
}
