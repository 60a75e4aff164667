/*
 * Sound list for key-press effects, with item selection turned off. The player is a
 * SoundEffectStore initialised at creation. loadSounds builds the list from locally stored
 * effects, adds the theme's sound when the theme has one, hands that same list to the store and
 * marks the selected effect there.
 */
package com.ralberen.keyboard.fragment;

import com.ralberen.keyboard.core.SoundEffectStore;
import com.ralberen.keyboard.bean.KeyboardSound;
import com.ralberen.keyboard.bean.SoundEffect;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.core.SoundDataSource;

import java.util.ArrayList;
import java.util.List;

public class KeyboardEffectMiYuFragment extends SoundListMiYuFragment {

    public static KeyboardEffectMiYuFragment newInstance() {
        return new KeyboardEffectMiYuFragment();
    }

    @Override
    protected boolean isSelectionAllowed() {
        return false;
    }

    @Override
    protected SoundDataSource createPlayer() {
        SoundDataSource<SoundEffect> soundEffectStore = new SoundEffectStore();
        soundEffectStore.init();
        return soundEffectStore;
    }

    @Override
    protected List<KeyboardSound> loadSounds(boolean localOnly) {
        // Only local loads produce a list; any other call returns null.
        if (localOnly) {
            List<KeyboardSound> soundEffects = new ArrayList<>();
            SoundEffect selectedEffect = null;
            List<SoundEffect> localEffects = SoundEffect.loadLocalSoundEffects();

            // The theme sound is appended after the local effects, so it appears last.
            if(ThemeManager.hasThemeSound()){
                SoundEffect themeEffect = SoundEffect.updateThemeSound();
                localEffects.add(themeEffect);
            }

            if (localEffects.size() > 0) {
                for (SoundEffect effect : localEffects) {
                    soundEffects.add(effect);
                    // If several effects are marked selected, the last one wins.
                    if (effect.isSelected()) {
                        selectedEffect = effect;
                    }
                }
            }
            // The store is updated only when soundPlayer is a SoundEffectStore, which is what
            // createPlayer returns.
            if (soundPlayer instanceof SoundEffectStore) {
                SoundEffectStore soundEffectStore = (SoundEffectStore) soundPlayer;
                soundEffectStore.setSoundEffects(localEffects);
                if (selectedEffect != null) {
                    soundEffectStore.setSelected(selectedEffect);
                }
            }
            return soundEffects;
        }
        return null;
    }

}
