/*
 * Holds the active keyboard theme as a large set of static drawables, colors and sizes that the
 * input method reads, plus one current theme instance. createTheme picks a concrete subclass from
 * game mode or the stored theme name and keeps it in currentTheme, and getCurrentTheme builds one
 * on first use with the application context. Subclasses supply a style through getThemeStyle and
 * call loadThemeResources, which reads the theme_basic attributes, resets per-load state, then
 * fills dialog, cloud and sound settings. Because every value is static, each load overwrites what
 * the previous theme left, and fields a load does not reach keep their older values.
 */
package com.ralberen.keyboard.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.core.SoundManager;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.LatinKeyboardView;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.SoundEffect;
import com.ralberen.keyboard.theme.init.ThemeLoadUtils;
import com.ralberen.keyboard.util.ColorUtils;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.cyralin.llibrary.utils.ResourceUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;

public abstract class BaseTheme {
    public static int themeVersion;

    /**
     * Resource id read from tb_keyboardBackground, falling back to keyboard_background_def;
     * getKeyboardBackground resolves it only while customBackgroundEnabled is false.
     */
    public static int keyboardBackgroundRes;
    /**
     * When true, getKeyboardBackground returns customKeyboardBackground instead of resolving
     * keyboardBackgroundRes; every loadThemeResources pass resets it to false.
     */
    public static boolean customBackgroundEnabled; // 是否使用自定义背景

    public static Drawable candidateBackground;

    public static Drawable candidateRightBackground;

    public static Drawable spaceKeyBackground;

    public static Drawable spaceKeyBackgroundPressed;
    public static Drawable oneLineDivider;
    public static int spaceIconColor;

    public static Drawable keyBackground;
    public static Drawable keyBackgroundPressed;
    public static int keyboardMode;
    public static Drawable keyBackgroundCopy;

    public static int keyTextSize;
    public static int candidateTextSize;
    public static int keyPreviewTextColor;
    public static int keyPreviewTextSize;
    public static int keyTextColorSilverBase;
    public static int keyTextColorSwitchOnSilver, keyTextColorSwitchOffSilver;
    public static int functionKeyTextColor;
    public static StateListDrawable[][] candidateStates;

    public static int candidateTextColor;
    public static int candidateNormalColor;
    public static int searchSuggestionTextColor;
    public static Drawable searchIcon;
    public static Drawable closeIcon;
    public static Drawable helpIcon;

    public static int candidateHeight;
    public static int[] candidateWidths;

    public static Drawable menuAnimation;
    public static Drawable keyboardLogo;
    public static Drawable cloudBgDrawable;
    public static Drawable cloudBackgroundIcon;

    public static Drawable voiceBackground;
    public static Drawable voiceBackgroundSelected;
    public static Drawable voiceBackgroundCopy;
    public static int keyTextColorSwitchOnCopy;

    public static int keyTextColorSilver;
    public static int themeColor;
    public static int cloudTextColorSelected;

    public static int cloudTextColor;
    public static int cloudTextColorMinor;
    public static Drawable cloudExpandIcon; // 展开
    public static Drawable cloudUnexpandIcon; // 收起
    public static Drawable cloudHeaderIcon;
    public static Drawable cloudSceneIconOne;
    public static Drawable cloudSuggestionBackgroundSelected;

    public static Drawable cloudSuggestionBackground;
    public static int cloudSuggestionColor;
    public static int cloudTextColorPreset;
    public static int cloudTextColorAlpha;
    public static int cloudTextColorAlphaValue;
    public static Drawable cloudSceneIcon;
    public static Drawable popupDarkLeftTopStyle;

    public static Drawable cloudIcon; // 云图标
    public static Drawable cloudIconMinor;
    public static Drawable cloudIconPresetFormatted;
    public static Drawable cloudTextBackground;
    public static Drawable cloudTextBackgroundPressed;

    public static int settingsHeaderTextColor;
    public static int settingsLabelTextColor;
    public static int settingsDescriptionTextColor;

    public static Drawable settingsHeaderIcon;
    public static Drawable settingsIconDrawable;
    public static Drawable settingsIconDrawable2;

    public static com.ralberen.keyboard.view.BaseAnimDrawable settingsKeyboardView;

    public static StateListDrawable topItemBackground;
    public static StateListDrawable topItemBackgroundSmall;

    public static Drawable sortIcon; // 列表右边的箭头
    public static Drawable sortIconSelected;
    public static Drawable sortIconDisabled;
    public static ColorStateList sortTextColors;
    public static Drawable sortBackground;
    public static Drawable sortBackgroundPressed;
    public static Drawable sortIconPressed;
    public static Drawable toolbarIcon;
    public static Drawable toolbarBackground;
    public static Drawable toolbarIconPressed;

    public static int dialogTextColor;
    public static int dialogDividerColor;
    public static int dialogTextColorDisabled;
    public static int dialogMessageColor;
    public static int dialogDefaultTextColor;
    public static int dialogAccentColor;
    public static int checkButtonDrawableRes;
    public static int[] dialogButtonColors;
    public static ColorStateList dialogTextStateList;
    public static Drawable dialogBackground;
    public static Drawable dialogLeftBackground;
    public static Drawable dialogRightBackground;

    public static Drawable customKeyboardBackground; // 自定义背景
    public static Drawable addCustomWordBackground;


    public static Drawable moreKeyBackground;
    public static Drawable moreKeyIcon;


    public static int keyHintColor;

    public static Drawable languageIcon;
    public static Drawable shiftIcon;
    public static Drawable deleteIcon;
    public static Drawable enterIcon;
    public static Drawable[] symbolIcons;
    public static Drawable[] emojiIcons;
    public static boolean showLanguageIcon;
    public static int iconMarginLeft;

    public static Drawable addKeyBackground;
    public static Drawable shiftKeyBackground;
    public static Drawable deleteKeyBackground;
    public static Drawable pageDeleteIcon;
    public static Drawable enterKeyBackgroundPressed;
    public static Drawable symbolKeyBackground;
    public static Drawable emojiKeyBackground;
    public static Drawable voiceKeyBackground;
    public static Drawable languageKeyBackground;
    public static Drawable settingsKeyBackground;
    public static Drawable gameKeyboardIcon;
    public static Drawable deleteKeyBackgroundPressed;
    public static Drawable addKeyBackgroundPressed;


    /**
     * loadThemeResources sets this to 0 before the dialog, sound and cloud steps and to 1 after
     * them, so a load that throws between those points leaves 0 behind.
     */
    public static int themeLoadState; // 皮肤加载状态
    public static boolean themeCustomFlag;
    public static boolean themeInitialized;
    public static String themeName;
    public static int themeIndex;
    public static int selectedIndex = -1;

    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    public static int[] keyTextColors;
    public static Drawable[] functionKeyBackgrounds;

    public static  Drawable goBackgroundDrawable;
    public static   ColorStateList semPhraseTextColors;

    public static ColorStateList keyTextColorState;
    public static Drawable[] symbolKeyIcons;
    public static Drawable[] shiftKeyIcons;
    public static Drawable[] deleteKeyIcons;
    public static Drawable[] enterKeyIcons;
    public static Drawable[] voiceKeyIcons;
    public static Drawable[] emojiKeyIcons;
    public static Drawable languageKeyIcon;
    public static int panelTextColor;


    public static int panelKeyTextColor;
    public static int enterKeyWidth;
    public static int panelSelectionColor;
    public static int symbolKeyWidth;

    public static StateListDrawable candidateButtonBackground;
    public static StateListDrawable deleteKeyState;
    public static Drawable addWordBackground;
    public static Drawable semPhraseBackground;
    public static Drawable toolbarBackgroundHeader;


    public static Drawable popupBackground;
    public static Drawable voicePopupBackground; // 语音按键的弹框
    public static Drawable yzyjPopupStyle;
    public static Drawable pinyinPopupStyle;

    public static Drawable[] keyIconArray1;
    public static Drawable[] keyIconArray2;
    public static Drawable[] keyIconArray3;
    public static Drawable[] keyIconArray4;
    public static Drawable[] keyIconArray5;
    public static Drawable keyIconSingle;
    public static Drawable[] keyIconArrayAlt1;

    public static Drawable[] keyBackgroundArray1;
    public static Drawable[] keyBackgroundArray2;
    public static Drawable[] keyBackgroundArray3;
    public static Drawable[] keyBackgroundArray4;
    public static Drawable[] keyBackgroundArray5;

    public static Drawable keyBackgroundSingle;
    public static Drawable keyBackgroundAlt1;
    public static Drawable keyBackgroundAlt2;

    public static int cloudIconPadding;
    public static ColorStateList keyTextColorFunction;


    public static com.ralberen.keyboard.view.BaseAnimDrawable candidateKeyboardView;
    public static com.ralberen.keyboard.view.BaseAnimDrawable popupKeyboardView;
    public static com.ralberen.keyboard.view.BaseAnimDrawable symbolKeyboardView;
    public static com.ralberen.keyboard.view.BaseAnimDrawable emojiKeyboardView;
    public static com.ralberen.keyboard.view.BaseAnimDrawable voiceKeyboardView;


    public static Drawable goLanguageBackground;
    public static Drawable keyBackgroundAlt;
    public static Drawable goChildBackground;
    public static Drawable goCloseBackground;


    public static Drawable customThemeIcon;
    public static Drawable customThemeBackground;
    public static Drawable customThemeBackgroundPressed;
    public static int customKeySound;
    public static Drawable sortIconSearch;

    protected static final int DEFAULT_TYPE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 1;
    public static final int MODE_ZERO = 0;

    public static int keyboardStyle;

    public static boolean isNotCustomTheme;
    public static int customSkinSwitch;
    public static Drawable background;
    public static Drawable key_background;
    public static Drawable background_night_mode;
    public static Drawable emojiIcon;

    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_NONE = 0;

    // Values that the keyboard, candidate bar and panels read (through ThemeManager); the theme
    // classes fill them in load (DefaultTheme.fillDerivedValues, CustomTheme).
    public static Drawable alternateBackground, arrowDrawable, arrowIcon, arrowKeyBackground, backIcon,
            backgroundDrawable, backgroundOverlayDrawable, cancelIcon, candidateBackgroundActive,
            candidateCloseIcon, candidateDeleteIcon, candidateDeleteIconChecked, candidateFocusBackground,
            candidateIcon, candidateMarkIcon, candidatePageCollapse, candidateSymbolIcon,
            candidateVertBackground, candidateViewBg, contactIcon, cornerBackground, defaultBarDrawable,
            dividerBackground, pageColumnDivider, dotIcon, downIcon, fallbackIcon, focusBackground,
            focusSuggestionBackground, iconLeft, leftAllIcon, leftArrow, leftIcon, lockDrawable,
            longPressPopBgUp, longPressSelectedTextBg, menuIcon, pageRowDivider, normalKeyDrawable,
            overlayBackground, overlayIcon, pressedBarDrawable, pressedKeyDrawable, regionDrawable,
            rightAllIcon, rightIcon, rightPressedBackground, secondMenuDrawable, selectKeyBackground,
            seperatorDrawable, settingsIcon, singleCellOverDrawable, suggestionBackgroundActive,
            suggestionEnglishSymbol, upIcon;
    public static StateListDrawable topContainerPageShow;
    public static Drawable[] arrowIcons, bubbleIcons, candidatePageHide, candidatePageNext, candidatePagePrev,
            cornerDrawables, cornerIcons, cursorIcons, directionIcons, dividers, leftArrowIcons,
            pageShowDrawables, rightArrowIcons, rightIcons, selectedDividers, shadowDrawables;
    /**
     * defaultAlphaPercent starts at 100; the other ints here start at 0 until a theme class
     * assigns them.
     */
    public static int backgroundColor, candidateAlphaPercent, candidateBgMode, candidateDisabledTextColor,
            candidateDividerColor, candidateIconGravity, candidateSelectedColor, candidateWordSize,
            colorSuggestion, customColor, defaultAlphaPercent = 100, effectValue, firstSuggestionFontColor,
            functionIconColor, keyPressedColor, keyTextColor, keyTextSizeDp, nightModeColor,
            selectTextColor, selectedTextColor, settingsTextColorActive, settingsTextColorInactive,
            spaceTextColor, suggestionBackgroundColor, suggestionIconAlign, suggestionLineColor, textColor,
            themeCustomColor;
    public static boolean isDefaultTheme, suggestionDrawLine;
    public static com.ralberen.keyboard.view.BaseAnimDrawable currentKeyboardView;

    /**
     * Overwrites the shared static themeResources with this context's Resources, so the most
     * recently constructed theme decides what the static helpers such as loadDrawableArray resolve
     * against.
     */
    protected BaseTheme (Context context) {
        this.context = context;
        themeResources = this.context.getResources();
    }

    /**
     * Source of the fresh Resources.Theme built in loadThemeResources and of the context passed
     * when emptyBackground is built.
     */
    protected Context context;

    @Deprecated
    public static Drawable deprecatedDeleteIcon;
    @Deprecated
    public static Drawable deprecatedCloseIcon;

    public static int candidateColorCopy;
    public static int candidateRecommendedColor;

    /**alpha值*/
    public static int alphaValue = 100;

    /**键盘高度*/
    public static int keyboardHeightValue;

    /**自定义字体*/
    public static final String CUSTOM_FONT_ZH = "custom_font_zh.ttf";
    public static final String CUSTOM_FONT_EN = "custom_font_en.ttf";
    public static final String CUSTOM_FONT = "custom_font.ttf";
    public static String customFontPath;
    /**
     * True only when a custom theme is active and customFontPath is set; TextUtils.isEmpty treats
     * both null and "" as unset, so either one disables the custom font.
     */
    public static boolean isCustomFontEnabled() {
        return ThemeManager.isCustomThemeActive() && !TextUtils.isEmpty(customFontPath);
    }

    // 当前皮肤
    protected static BaseTheme currentTheme;

    // 皮肤资源
    protected static Resources themeResources;


    /**
     * Both skin indices are reset to DEFAULT_TYPE, which is 0, on every load.
     */
    public static int keyboardSkinIndex;
    public static int candidateSkinIndex;

    /**
     * Cleared to null by loadThemeResources, so it only holds entries that a later step of the
     * load assigns again.
     */
    public static ThemeItem[] themeItems;
    public static Drawable emptyBackground;
    public static Drawable settingsBackground;



    public static class ThemeStyleIndex {
        public static final int STYLE_ZERO = 0;
        public static final int STYLE_ONE = 1;
        public static final int STYLE_TWO = 2;
    }


    public static final int STATE_NORMAL = 1;
    public static final int STATE_SELECTED = 1;

    /**
     * 加载皮肤
     * @param context
     * @param temp
     */
    public static BaseTheme createTheme(Context context, boolean temp) {
        // Game mode is checked first and overrides the stored theme name; CustomThemeLoader then
        // builds the theme whatever that name is.
        if (GameKeyboardController.gameModeEnabled) {
            currentTheme = CustomThemeLoader.createTheme(context, temp);
            return currentTheme;
        }

        // "built_in_google" maps to GoogleTheme, "built_in_octopus" or "built_in_default" map to
        // DefaultTheme, and any other name goes to CustomTheme; calling equals on the literal
        // means a null name also falls through to CustomTheme.
        String name = ThemeManager.getThemeName();
        if ("built_in_google".equals(name)) {
            currentTheme = GoogleTheme.createTheme(context, temp);
        } else if ("built_in_octopus".equals(name)
                || "built_in_default".equals(name)) {
            currentTheme = DefaultTheme.createTheme(context, temp);
        } else {
            currentTheme = CustomTheme.createTheme(context, temp);
        }

        // Returns the same object kept in currentTheme, so later getCurrentTheme calls hand back
        // this instance until createTheme runs again.
        return currentTheme;
    }

    /**
     * 获取已加载皮肤，未加载时先加载
     * @return
     */
    public static BaseTheme getCurrentTheme() {
        // Lazily builds the theme with the application context and temp set to false the first
        // time it is needed; later calls return the cached instance.
        if (currentTheme == null) {
            createTheme(AppContext.context, false);
        }
        return currentTheme;
    }

    /**
     * 创建皮肤上下文
     * @param context
     * @return
     */
    public static final ContextThemeWrapper  createThemeContext(Context context) {
        // Wraps the given context in the style from ThemeManager.getThemeResId, so theme
        // attributes resolve against the current theme.
        return new ContextThemeWrapper(context, ThemeManager.getThemeResId());
    }

    /**
     * 使用皮肤风格创建视图
     * @param context
     * @return
     */
    public static final LayoutInflater createInflater(Context context) {
        // Views inflated through this inflater resolve their theme attributes through
        // createThemeContext.
        return LayoutInflater.from(createThemeContext(context));
    }

    /**
     * Empty hook; calling it has no effect here.
     */
    public static void onKeyboardViewChanged(boolean isResource, LatinKeyboardView view) {
    }

    public abstract  StateListDrawable createKeyboardDrawable();
    public abstract StateListDrawable createCandidateDrawable();


    /**
     * Checks that both grids have the same number of rows and that each pair of rows has the same
     * length, throwing with the failing row index otherwise. Each cell pairs the normal id with
     * the selected id, and the selected id fills both selected-state slots. Example: {{a,b},{c}}
     * with {{d,e},{f}} yields rows of 2 and 1 drawables, while {{a,b}} with {{d}} throws with x =
     * 0.
     */
    protected final StateListDrawable[][] createStateListGrid(int[][] normalIds, int[][] selectedIds) {
        if (normalIds.length != selectedIds.length) {
            throw new RuntimeException("normalIds.length != selectedIds.length");
        }
        StateListDrawable[][] drawables = new StateListDrawable[normalIds.length][];
        for (int i = 0; i < normalIds.length; ++i) {
            if (normalIds[i].length != selectedIds[i].length) {
                throw new RuntimeException("normalIds[x].length != selectedIds[x].length, x = " + i);
            }
            drawables[i] = new StateListDrawable[normalIds[i].length];
            for (int j = 0; j < normalIds[i].length; ++j) {
                drawables[i][j] = DrawableUtils.createStateListDrawable(AppContext.context, normalIds[i][j], selectedIds[i][j], selectedIds[i][j]);
            }
        }
        return drawables;
    }

    /**
     * One-dimensional form of createStateListGrid: lengths must match, and each selected id is
     * passed for both selected-state slots.
     */
    protected final StateListDrawable[] createStateListArray(int[] normalIds, int[] selectedIds) {
        if (normalIds.length != selectedIds.length) {
            throw new RuntimeException("normalIds.length != selectedIds.length");
        }
        StateListDrawable[] drawables = new StateListDrawable[normalIds.length];
        for (int i = 0; i < normalIds.length; ++i) {
            drawables[i] = DrawableUtils.createStateListDrawable(AppContext.context, normalIds[i], selectedIds[i], selectedIds[i]);
        }
        return drawables;
    }

    /**
     * Static, so it may run before any theme has been constructed; it then falls back to
     * ResourceUtils.getResources. An id of 0 yields a null entry, for example {id1, 0, id2} gives
     * {d1, null, d2}.
     */
    protected static final Drawable[] loadDrawableArray(int[] resIds) {
        Drawable[] drawables = new Drawable[resIds.length];

        if (themeResources == null) {
            themeResources = ResourceUtils.getResources();
        }

        for (int i = 0; i < resIds.length; ++i) {
            drawables[i] = resIds[i] == 0 ? null : themeResources.getDrawable(resIds[i]);
        }

        return drawables;
    }

    /**
     * Allocates a rectangular grid sized by the first row, so resIds must have at least one row
     * and no row may be longer than the first; shorter rows leave trailing nulls. As an instance
     * method it relies on the constructor having set themeResources, and an id of 0 gives null.
     */
    protected final Drawable[][] loadDrawableGrid(int[][] resIds) {
        Drawable[][] drawables = (Drawable[][]) Array.newInstance(Drawable.class,
                new int[] { resIds.length, resIds[0].length });

        for (int i = 0; i < resIds.length; ++i) {
            for (int j = 0; j < resIds[i].length; ++j) {
                drawables[i][j] = resIds[i][j] == 0 ? null : themeResources.getDrawable(resIds[i][j]);
            }
        }

        return drawables;
    }


    public static Drawable getKeyboardBackground() {
        // The resource path goes through AppContext's Resources rather than the shared
        // themeResources.
        return customBackgroundEnabled ? customKeyboardBackground : AppContext.context.getResources().getDrawable(keyboardBackgroundRes);
    }

    public static Drawable getVoiceBackground() {
        // Returns null unless a custom theme is active; otherwise it builds a state list with
        // voiceBackground as the normal image and voiceBackgroundSelected for both selected slots.
        if (!ThemeManager.isCustomThemeActive()) {
            return null;
        } else {
            return DrawableUtils.createStateListDrawable(AppContext.context, voiceBackground, voiceBackgroundSelected, voiceBackgroundSelected);
        }
    }

    /**
     * Builds the same state list, under the same rule, as getVoiceBackground.
     */
    public static Drawable getVoiceBackgroundCopy() {
        if (!ThemeManager.isCustomThemeActive()) {
            return null;
        } else {
            return DrawableUtils.createStateListDrawable(AppContext.context, voiceBackground, voiceBackgroundSelected, voiceBackgroundSelected);
        }
    }

    /**
     * Style resource that loadThemeResources applies; the custom_theme and custom_dark_theme ids
     * also tell it to leave the key sound alone.
     */
    protected abstract int getThemeStyle();

    public abstract void releaseResources();

    public abstract void reloadResources();

    /**
     * The style is applied without force. Any exception is caught, and the fields not yet reached
     * keep the previous theme's values.
     */
    protected void loadThemeResources(boolean isBegin) {

        try{
            // A new Resources.Theme is made on every call, so attributes from an earlier load
            // cannot leak into this one.
            Resources.Theme theme = context.getResources().newTheme();
            theme.applyStyle(getThemeStyle(), false);

            // Each getColor below falls back to the app color given as its second argument when
            // the style lacks the attribute, and getDrawable yields null in that case.
            TypedArray a = theme.obtainStyledAttributes(R.styleable.theme_basic);

            settingsBackground = a.getDrawable(R.styleable.theme_basic_tb_settingsBackground);

            keyboardBackgroundRes = a.getResourceId(R.styleable.theme_basic_tb_keyboardBackground,
                    R.drawable.keyboard_background_def);

            // Both fields receive the same drawable object.
            keyBackground = keyBackgroundCopy = a.getDrawable(R.styleable.theme_basic_tb_keyBackground);
            spaceKeyBackground = a.getDrawable(R.styleable.theme_basic_tb_spaceKeyBackground);

            keyTextColorSilverBase = a.getColor(R.styleable.theme_basic_tb_keyTextColor,
                    themeResources.getColor(R.color.key_text_color_for_silver_background));
            keyTextColorSwitchOnSilver = a.getColor(R.styleable.theme_basic_tb_keyTextColorSwitchOnSilver,
                    themeResources.getColor(R.color.key_text_color_switch_on_for_silver_background));
            keyTextColorSwitchOffSilver = a.getColor(R.styleable.theme_basic_tb_keyTextColorSwitchOff,
                    themeResources.getColor(R.color.key_text_color_switch_off_for_silver_background));

            functionKeyTextColor = a.getColor(R.styleable.theme_basic_tb_functionKeyTextColor,
                    themeResources.getColor(R.color.function_key_text_color));

            // Both candidate colors start from one attribute read; candidateColorCopy takes a
            // snapshot of it later in this method.
            candidateNormalColor = candidateTextColor = a.getColor(R.styleable.theme_basic_tb_candidateTextColor,
                    themeResources.getColor(R.color.candidate_normal));
            searchSuggestionTextColor = a.getColor(R.styleable.theme_basic_tb_searchSuggestionTextColor,
                    themeResources.getColor(R.color.search_cloud_suggestion_text_color));

            // Both voice fields get the same drawable, so the normal and selected states built by
            // getVoiceBackground look alike unless one of the fields is reassigned.
            voiceBackground = voiceBackgroundSelected = a.getDrawable(R.styleable.theme_basic_tb_voiceBackground);

            keyTextColorSwitchOnCopy = a.getColor(R.styleable.theme_basic_tb_keyTextColorSwitchOn,
                    themeResources.getColor(R.color.key_text_color_switch_on_for_silver_background));
            menuAnimation = a.getDrawable(R.styleable.theme_basic_tb_menuAnimation);
            keyboardLogo = a.getDrawable(R.styleable.theme_basic_tb_keyboardLogo);
            cloudBgDrawable = a.getDrawable(R.styleable.theme_basic_tb_cloudBackground);
            settingsIconDrawable2 = a.getDrawable(R.styleable.theme_basic_tb_settingsIcon);
            cloudSceneIconOne = a.getDrawable(R.styleable.theme_basic_tb_cloudSceneIcon);
            settingsHeaderIcon = a.getDrawable(R.styleable.theme_basic_tb_settingsHeaderIcon);
            cloudHeaderIcon = a.getDrawable(R.styleable.theme_basic_tb_cloudHeaderIcon);
            cloudBackgroundIcon = a.getDrawable(R.styleable.theme_basic_tb_cloudBackgroundIcon);
            searchIcon = a.getDrawable(R.styleable.theme_basic_tb_searchIcon);
            closeIcon = a.getDrawable(R.styleable.theme_basic_tb_closeIcon);
            helpIcon = a.getDrawable(R.styleable.theme_basic_tb_helpIcon);

            // From here to themeLoadState the method resets per-theme state: custom background and
            // themeItems go to null, skin indices go to DEFAULT_TYPE, and themeLoadState goes to 0
            // while loading continues.
            candidateRightBackground = themeResources.getDrawable(R.drawable.candidate_right_region_background_default);
            keyboardSkinIndex = DEFAULT_TYPE;
            customKeyboardBackground = null;
            themeItems = null;
            candidateSkinIndex = DEFAULT_TYPE;
            themeLoadState = 0;

            gameKeyboardIcon = themeResources.getDrawable(R.drawable.ic_settings_gamekeyboard_on);

            // Passing 0 for both selected ids gives a state list built from the single default
            // item image.
            topItemBackground = DrawableUtils.createStateListDrawable(AppContext.context,
                    R.drawable.ic_topcontainer_item_bg_def, 0, 0);
            topItemBackgroundSmall = DrawableUtils.createStateListDrawable(AppContext.context,
                    R.drawable.ic_topcontainer_item_bg_def_small_padding, 0, 0);

            sortIcon = themeResources.getDrawable(R.drawable.sort_list_right_icon_def);

            // instanceof also counts subclasses of CustomTheme as custom, so only other theme
            // classes set this flag to true.
            isNotCustomTheme = !(this instanceof CustomTheme);

            // 自定义皮肤不在这里重置按键音
            int style = getThemeStyle();
            // Only styles other than the two custom style ids reset the key sound here.
            if (style != R.style.custom_theme && style != R.style.custom_dark_theme) {
                applyDefaultSound();
            }
            yzyjPopupStyle = themeResources.getDrawable(R.drawable.popup_yzyj_style);
            pinyinPopupStyle = themeResources.getDrawable(R.drawable.popup_pinyin_style);

            // Must run after keyTextColorSwitchOnSilver is read above, because dialogAccentColor
            // copies that value.
            initDialogColors();

            candidateRecommendedColor =
                    themeResources.getColor(R.color.candidate_recommended_for_silver_background);

            voicePopupBackground = ResourceUtils.getDrawable(R.drawable.voice_popup_window_bg);
            addCustomWordBackground = ResourceUtils.getDrawable(R.drawable.add_custom_word_bg);
            // initCloudColors derives the selected cloud background from themeColor, which this
            // method does not set, so it uses whatever value themeColor already holds.
            initCloudColors();

            deprecatedDeleteIcon = themeResources.getDrawable(R.drawable.del_close_icon_google);
            deprecatedCloseIcon = themeResources.getDrawable(R.drawable.del_icon);
            // Marks the main values as loaded; the steps below still reset per-load flags and
            // settings.
            themeLoadState = 1;
            // The color drawable is passed as the second state argument, and the other two
            // arguments are null.
            emptyBackground = DrawableUtils.createStateListDrawable(context, null, new ColorDrawable(Color.parseColor("#f3f4f5")), null);
            alphaValue = 100;
            keyboardHeightValue = SettingsStore.getKeyboardHeight();
            // Snapshot of candidateTextColor as read from the style during this load.
            candidateColorCopy = candidateTextColor;
            customBackgroundEnabled = false;
            keyboardMode = 0;
            themeCustomFlag = false;

            // Runs last, after every static field above has been reset for this load.
            ThemeLoadUtils.reloadDefaults();

        }catch (Exception e) {
            // The exception is swallowed after its stack trace is printed, so the method returns
            // normally on failure and fields after the failing line keep the previous theme's
            // values.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();//内存流
            e.printStackTrace(new PrintStream(stream));//写入内存流
            e.printStackTrace();
        }
    }

    /**
     * Clears the sound-theme flag, then selects either the SoundManager default or the current
     * SoundEffect, depending on what SettingsStore reports; if the flag reads false and no effect
     * is current, nothing is selected.
     */
    protected void applyDefaultSound() {
        SettingsStore.setSoundThemeEnabled(false);
        if (SettingsStore.isSoundThemeEnabled()) {
            SoundManager.getInstance().select();
        } else if (SoundManager.getCurrentEffect() != null) {
            SoundManager.getCurrentEffect().select();
        }
    }

    /**
     * Turns the sound-theme flag on and selects the effect returned by
     * SoundEffect.updateThemeSound.
     */
    protected void applySoundSelection() {
        SettingsStore.setSoundThemeEnabled(true);
        SoundEffect.updateThemeSound().select();
    }

    private void initCloudColors() {
        popupDarkLeftTopStyle = themeResources.getDrawable(R.drawable.popup_dark_left_top_style);
        cloudSuggestionBackground = CustomTheme.createDrawable(Color.WHITE, 6.0F, 0.0F, 0.0F, 0.0F);
        // Forces themeColor to full alpha (255) before adjustBrightness, so a translucent theme
        // color still yields an opaque selected background.
        cloudSuggestionBackgroundSelected = CustomTheme.createDrawable(ColorUtils.adjustBrightness(ColorUtils.withAlpha(themeColor, 255), true), 0.0F, 0.0F, 0.0F, 0.0F);
        cloudExpandIcon = themeResources.getDrawable(R.drawable.ic_cloud_suggestion_expand);
        cloudUnexpandIcon = themeResources.getDrawable(R.drawable.ic_cloud_suggestion_unexpand);
        cloudTextColorSelected = themeResources.getColor(R.color.cloud_suggestion_text_color_selected);
        // All three cloud text colors share one parsed value; cloudTextColorAlpha is then derived
        // from it with adjustBrightness(..., false).
        cloudTextColor = cloudTextColorMinor = cloudTextColorPreset = Color.parseColor("#555555");
        cloudTextColorAlpha = ColorUtils.adjustBrightness(cloudTextColor, false);
        cloudSceneIcon = themeResources.getDrawable(R.drawable.cloud_scene_word_iden);
        cloudIcon = themeResources.getDrawable(R.drawable.cloud_icon);
        cloudIconMinor = themeResources.getDrawable(R.drawable.cloud_icon_minor);
        cloudIconPresetFormatted = themeResources.getDrawable(R.drawable.cloud_icon_preset_formatted_suggestion);
        cloudSuggestionColor = 0x44666666;
    }

    private void initDialogColors() {
        dialogBackground = CustomTheme.createDrawable(Color.parseColor("#FFFFFFFF"), 6.0F, 6.0F, 6.0F, 6.0F);
        final int dialogOnTextColor = Color.parseColor("#FF333333");
                // The first three states use the opaque text color and the last uses half its
                // alpha: Color.alpha gives 255, and 255 / 2 is 127 in integer division.
                dialogTextStateList = DrawableUtils.createColorStateList(dialogOnTextColor, dialogOnTextColor, dialogOnTextColor, ColorUtils.withAlpha(dialogOnTextColor, Color.alpha(dialogOnTextColor) / 2));
                dialogButtonColors = new int[]{0xffb6b6b6, Color.TRANSPARENT, 0xffaaaaaa};

        dialogDividerColor = Color.parseColor("#FFe7e7e7");//分割线的颜色
        dialogMessageColor = themeResources.getColor(R.color.dialog_message);//Dialog的MessageColor
        // Equals the default color of dialogTextStateList, which is the opaque dialog text color.
        dialogDefaultTextColor = dialogTextStateList.getDefaultColor();
        // Copies the switch-on silver key color read earlier in loadThemeResources, which is why
        // initDialogColors is called after that read.
        dialogAccentColor = keyTextColorSwitchOnSilver;
        checkButtonDrawableRes = R.drawable.btn_check_def;
    }
}
