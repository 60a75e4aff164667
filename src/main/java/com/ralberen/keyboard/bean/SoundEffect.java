package com.ralberen.keyboard.bean;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.theme.CustomTheme;
import com.ralberen.keyboard.theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A short key-press sound: the bundled ones, or the sound inside the current theme's package.
 */
public class SoundEffect extends KeyboardSound {

    /** Signature prefix of a theme's own sound (followed by the theme's signature). */
    public static final String THEME_SOUND_PREFIX = "theme_sound:";

    /** The bundled key sounds. */
    public static List<SoundEffect> loadLocalSoundEffects() {
        List<SoundEffect> effects = new ArrayList<>();
        SoundEffect iphone = new SoundEffect();
        iphone.setName(AppContext.context.getString(R.string.sound_effect_iphone));
        iphone.setSignature(AppContext.context.getString(R.string.sound_effect_iphone));
        iphone.local = true;
        iphone.rawResId = R.raw.iphone;
        effects.add(iphone);
        return effects;
    }

    /** The sound of the current theme's package (its THEME_SOUND file). */
    public static SoundEffect updateThemeSound() {
        String theme = ThemeManager.getThemeName();
        SoundEffect effect = new SoundEffect();
        effect.setName(ThemeManager.getSkinDisplayName(theme));
        effect.setSignature(THEME_SOUND_PREFIX + theme);
        effect.local = true;
        File file = new File(CustomTheme.getThemeDir(AppContext.context, theme),
                CustomTheme.themeSoundFile == null ? CustomTheme.DEFAULT_SOUND_FILE : CustomTheme.themeSoundFile);
        effect.filePath = file.getAbsolutePath();
        return effect;
    }

    @Override
    public String getTypeName() {
        return AppContext.context.getString(R.string.sound_setting_value_effect);
    }
}
