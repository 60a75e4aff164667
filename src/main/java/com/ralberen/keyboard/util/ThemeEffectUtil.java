package com.ralberen.keyboard.util;

import com.ralberen.keyboard.theme.BaseTheme;
import com.ralberen.keyboard.view.BaseAnimDrawable;

/**
 * The theme effect: the animation of an animated theme background, on (the theme's effect value)
 * or off (0, the setting "theme effect" off).
 */
public final class ThemeEffectUtil {

    private static int effectValue;

    private ThemeEffectUtil() {
    }

    public static void setEffectValue(int value) {
        effectValue = value;
        Controller.getInstance().apply();
    }

    /** Runs or stops the animated backgrounds of the loaded theme as the effect value says. */
    public static final class Controller {

        private static final Controller INSTANCE = new Controller();

        private boolean started;

        public static Controller getInstance() {
            return INSTANCE;
        }

        public void start() {
            started = true;
            apply();
        }

        void apply() {
            if (!started) {
                return;
            }
            boolean run = effectValue != 0;
            BaseAnimDrawable[] drawables = {BaseTheme.candidateKeyboardView, BaseTheme.popupKeyboardView,
                    BaseTheme.symbolKeyboardView, BaseTheme.currentKeyboardView, BaseTheme.settingsKeyboardView};
            for (BaseAnimDrawable drawable : drawables) {
                if (drawable != null) {
                    drawable.sendPlayState(run);
                }
            }
        }
    }
}
