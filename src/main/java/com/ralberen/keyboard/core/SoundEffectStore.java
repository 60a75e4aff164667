/*
 * Keeps the effect list's sounds in a SoundPool keyed by signature, so that tapping an effect
 * plays it at once. init must run before setSoundEffects, and a sound that isn't in the pool falls
 * back to the parent class's MediaPlayer.
 */
package com.ralberen.keyboard.core;

import android.media.AudioManager;
import android.media.SoundPool;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.bean.KeyboardSound;
import com.ralberen.keyboard.bean.SoundEffect;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The key sounds of the effect list, loaded into a SoundPool so that a tap plays at once.
 */
public class SoundEffectStore extends SoundDataSource<SoundEffect> {

    private SoundPool soundPool;
    private final Map<String, Integer> soundIds = new HashMap<>();

    @Override
    public void init() {
        super.init();
        // The guard lets a repeated init keep the loaded pool and its ids.
        if (soundPool == null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
        }
    }

    /** The effects that the list shows, loaded for playing. */
    public void setSoundEffects(List<SoundEffect> effects) {
        // Without init, or after release, nothing is loaded, and play then goes through the
        // parent's player.
        if (soundPool == null) {
            return;
        }
        for (SoundEffect effect : effects) {
            if (soundIds.containsKey(effect.getSignature())) {
                continue;
            }
            int id = 0;
            if (effect.getRawResId() != 0) {
                id = soundPool.load(AppContext.context, effect.getRawResId(), 1);
            } else if (effect.getFilePath() != null && new File(effect.getFilePath()).isFile()) {
                id = soundPool.load(effect.getFilePath(), 1);
            }
            // An id of 0 is not stored, so that effect is tried again on the next call.
            if (id != 0) {
                soundIds.put(effect.getSignature(), id);
            }
        }
    }

    @Override
    protected void play(KeyboardSound sound) {
        Integer id = soundIds.get(sound.getSignature());
        if (soundPool != null && id != null) {
            soundPool.play(id, 1f, 1f, 1, 0, 1f);
        } else {
            super.play(sound);
        }
    }

    @Override
    public void release() {
        super.release();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // Cleared along with the pool, because these ids mean nothing to a new pool made by a
        // later init.
        soundIds.clear();
    }
}
