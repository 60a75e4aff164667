package com.ralberen.keyboard.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.ThemeRepository;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.util.SettingsStore;

/**
 * Entry to the current keyboard theme: which theme is chosen (its signature in SettingsStore),
 * loading it, and the typefaces of a custom font. The theme values are BaseTheme's statics, which
 * callers read through this class.
 */
public abstract class ThemeManager extends BaseTheme {

    public static final String BUILT_IN_DEFAULT = "built_in_default";
    public static final String BUILT_IN_OCTOPUS = "built_in_octopus";
    public static final String BUILT_IN_GOOGLE = "built_in_google";
    public static final String BUILT_IN_GAME = "built_in_game";

    /** Set while a theme package marked VIP is the loaded custom theme. */
    public static boolean vipTheme;

    private static boolean autoApply = true;
    private static boolean themeUpdated;

    protected ThemeManager(Context context) {
        super(context);
    }

    /** Loads the chosen theme once, at start. */
    public static void init() {
        if (currentTheme == null) {
            createTheme(AppContext.context, false);
        }
    }

    public static void setAutoApply(boolean apply) {
        autoApply = apply;
    }

    /** The signature of the chosen theme (built-in name or package signature). */
    public static String getThemeName() {
        return SettingsStore.getKeyboardThemeSignature();
    }

    /** Chooses a theme; the keyboard reloads it when it sees keyboard_theme_time change. */
    public static void applyTheme(String signature) {
        SettingsStore.saveKeyboardTheme(signature, System.currentTimeMillis() / 1000);
        refreshTheme();
    }

    /** Back to the default theme (VIP theme expired or logged out). */
    public static void resetDefaultTheme() {
        applyTheme(SettingsStore.getDefaultTheme());
    }

    /** The style that views of the keyboard are inflated with. */
    public static int getThemeResId() {
        if (currentTheme != null) {
            return currentTheme.getThemeStyle();
        }
        String name = getThemeName();
        if (BUILT_IN_GOOGLE.equals(name)) {
            return R.style.google_theme;
        }
        return R.style.custom_theme;
    }

    /** The chosen theme differs from the loaded one. */
    public static boolean hasPendingRefresh() {
        return currentTheme == null || !TextUtils.equals(themeName, getThemeName());
    }

    /** Loads the chosen theme again. */
    public static void refreshTheme() {
        createTheme(AppContext.context, false);
        themeUpdated = true;
    }

    public static boolean isThemeUpdated() {
        return themeUpdated;
    }

    static void clearThemeUpdated() {
        themeUpdated = false;
    }

    /** The loaded theme is a theme package (false while none is loaded: it is asked during loading). */
    public static boolean isCustomThemeActive() {
        return currentTheme instanceof CustomTheme;
    }

    public static boolean isThemeEnabled() {
        return themeLoadState == 1;
    }

    public static boolean isDeepTheme() {
        return getThemeResId() == R.style.custom_dark_theme;
    }

    public static boolean isLightTheme() {
        return !isDeepTheme();
    }

    public static boolean isNightMode() {
        return SettingsStore.isNightMode();
    }

    public static boolean isVipTheme() {
        return vipTheme && isCustomThemeActive();
    }

    public static boolean hasThemeSound() {
        return isCustomThemeActive() && SettingsStore.isSoundThemeEnabled();
    }

    /** A custom font is drawn as it is, without fake bold. */
    public static boolean isFakeBoldDisabled() {
        return isCustomFontEnabled();
    }

    /** Text of a candidate-bar icon follows the theme's text colour in custom themes. */
    public static boolean useThemeTextColor() {
        return isCustomThemeActive();
    }

    /** The name the theme lists give the theme; the signature for a theme they don't know. */
    public static String getSkinDisplayName(String signature) {
        String key = BUILT_IN_OCTOPUS.equals(signature) ? BUILT_IN_DEFAULT : signature;
        CustomThemeEntity theme = ThemeRepository.findTheme(key);
        if (theme != null && TextUtils.equals(theme.getSignature(), key) && !TextUtils.isEmpty(theme.getName())) {
            return theme.getName();
        }
        return signature;
    }

    /** Key background with a pressed state, for text buttons of panels. */
    public static Drawable createTextKeyBackground() {
        return createKeyBackground(keyBackground, keyBackgroundPressed);
    }

    /** Key background with a pressed state, for icon buttons of panels. */
    public static Drawable createIconKeyBackground() {
        return createKeyBackground(functionKeyBackgrounds != null && functionKeyBackgrounds.length > 0
                ? functionKeyBackgrounds[0] : keyBackground, keyBackgroundPressed);
    }

    private static Drawable createKeyBackground(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, copy(pressed));
        }
        if (normal != null) {
            drawable.addState(new int[0], copy(normal));
        }
        return drawable;
    }

    private static Drawable copy(Drawable drawable) {
        Drawable.ConstantState state = drawable.getConstantState();
        return state == null ? drawable : state.newDrawable().mutate();
    }
}
