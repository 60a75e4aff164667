package com.ralberen.keyboard;

import android.graphics.Typeface;

import com.ralberen.keyboard.core.FontUtils;
import com.ralberen.keyboard.theme.BaseTheme;
import com.ralberen.keyboard.theme.CustomTheme;
import com.ralberen.keyboard.theme.ThemeManager;

import java.io.File;
import java.util.Locale;

/**
 * Typefaces of the keyboard: the current theme's custom font files (custom_font_zh.ttf for Chinese
 * labels, custom_font_en.ttf for Latin ones, custom_font.ttf shared) where the theme has them, else
 * the font the theme editor chose, else the font installed from the font market (FontUtils), else
 * the system font.
 */
public class FontManager {

    /** Fonts of the theme editor, by index, in the assets. */
    private static final String EDITOR_FONT_ASSET = "font/key_font_%d.ttf";
    /** The icon glyphs (private-use code points) of the candidate bar, in the assets. */
    private static final String ICON_FONT_ASSET = "font/iconfont.ttf";

    private static final FontManager INSTANCE = new FontManager();

    private Typeface iconTypeface;

    public static FontManager getInstance() {
        return INSTANCE;
    }

    /** The typeface of candidates and panel text. */
    public Typeface getTypeface() {
        return getTypeface(true, false, true);
    }

    public Typeface getTypeface(boolean chinese) {
        return getTypeface(chinese, false, false);
    }

    /**
     * @param chinese the font for Chinese labels (custom_font_zh.ttf), else for Latin labels
     * @param bold    bold style
     * @param shared  fall back to the theme's shared custom_font.ttf
     */
    public Typeface getTypeface(boolean chinese, boolean bold, boolean shared) {
        Typeface typeface = null;
        if (BaseTheme.isCustomFontEnabled()) {
            typeface = load(chinese ? BaseTheme.CUSTOM_FONT_ZH : BaseTheme.CUSTOM_FONT_EN);
            if (typeface == null && shared) {
                typeface = load(BaseTheme.CUSTOM_FONT);
            }
        }
        if (typeface == null && CustomTheme.keyTextFont >= 0 && ThemeManager.isCustomThemeActive()) {
            typeface = loadAsset(String.format(Locale.US, EDITOR_FONT_ASSET, CustomTheme.keyTextFont));
        }
        if (typeface == null) {
            typeface = FontUtils.getCustomTypeface();
        }
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        return bold ? Typeface.create(typeface, Typeface.BOLD) : typeface;
    }

    /** A font of the theme editor's list; -1 (or a font that is not there) is the default font. */
    public Typeface getTypeface(int index) {
        if (index < 0) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = loadAsset(String.format(Locale.US, EDITOR_FONT_ASSET, index));
        return typeface == null ? Typeface.DEFAULT : typeface;
    }

    /** Same as getTypeface(chinese, false, shared). */
    public Typeface createTypeface(boolean chinese, boolean shared) {
        return getTypeface(chinese, false, shared);
    }

    /** The system font, whatever the theme. */
    public Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    public Typeface getSymbolTypeface() {
        Typeface typeface = BaseTheme.isCustomFontEnabled() ? load(BaseTheme.CUSTOM_FONT) : null;
        return typeface == null ? Typeface.DEFAULT : typeface;
    }

    /** The font of the candidate bar's icon glyphs. */
    public Typeface getIconTypeface() {
        if (iconTypeface == null) {
            iconTypeface = loadAsset(ICON_FONT_ASSET);
        }
        return iconTypeface == null ? Typeface.DEFAULT : iconTypeface;
    }

    private Typeface load(String name) {
        File file = new File(BaseTheme.customFontPath);
        if (file.isDirectory()) {
            file = new File(file, name);
        }
        if (!file.isFile()) {
            return null;
        }
        try {
            return Typeface.createFromFile(file);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Typeface loadAsset(String path) {
        try {
            return Typeface.createFromAsset(AppContext.context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
