/*
 * Builds the built-in theme's values. load reads the style through loadThemeResources, then
 * fillDerivedValues sets the many shared theme fields from built-in drawables and from the colours
 * and resources already read, and finally readStyleValues lays a few style attributes over them.
 * Subclasses choose their style only by overriding getThemeStyle, which readStyleValues also
 * applies, and they may set their own values after calling load. releaseResources and
 * reloadResources both rerun load, so every value is set afresh. The static helpers return new
 * drawable arrays on each call, and toolIcons is built once when the class loads.
 */
package com.ralberen.keyboard.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.util.ColorUtils;
import com.ralberen.keyboard.util.DrawableUtils;
import com.cyralin.llibrary.utils.ResourceUtils;

/**
 * The built-in default theme (style custom_theme), and the defaults that the keyboard views fall
 * back on when a theme leaves a value empty.
 */
public class DefaultTheme extends BaseTheme {

    /** Icons of the tool list, by tool and state, from the top-bar items. */
    public static final int[][] toolIcons = createToolIcons();

    protected DefaultTheme(Context context) {
        super(context);
    }

    /**
     * The temp flag is not read here; each call returns a new, fully loaded instance.
     */
    public static BaseTheme createTheme(Context context, boolean temp) {
        DefaultTheme theme = new DefaultTheme(context);
        theme.load();
        return theme;
    }

    /** Reads the style, then fills the values that the keyboard views read. */
    protected void load() {
        // The style must be read first: fillDerivedValues reads fields it never sets, such as
        // keyTextColorSilverBase, candidateTextColor, dialogDividerColor and themeResources.
        loadThemeResources(true);
        fillDerivedValues();
        themeName = ThemeManager.getThemeName();
        // True for this class and any subclass outside GoogleTheme and CustomTheme;
        // CustomThemeLoader extends CustomTheme, so it also gets false.
        isDefaultTheme = !(this instanceof GoogleTheme) && !(this instanceof CustomTheme);
        themeInitialized = true;
    }

    @Override
    protected int getThemeStyle() {
        return R.style.custom_theme;
    }

    @Override
    public StateListDrawable createKeyboardDrawable() {
        // Both later states use keyBackgroundPressed, which fillDerivedValues makes the same
        // object as keyBackground, so built-in keys look alike in every state.
        return DrawableUtils.createStateListDrawable(context, keyBackground, keyBackgroundPressed, keyBackgroundPressed);
    }

    @Override
    public StateListDrawable createCandidateDrawable() {
        return DrawableUtils.createStateListDrawable(context, candidateFocusBackground, candidateFocusBackground, candidateFocusBackground);
    }

    /** Callers find a value gone (null): the theme reads all its values again. */
    @Override
    public void releaseResources() {
        // Rather than freeing anything, this reruns load, so every field points to newly loaded
        // drawables.
        load();
    }

    @Override
    public void reloadResources() {
        load();
    }

    /** Values that the keyboard, candidate bar and panels read, made from what the style gave. */
    protected void fillDerivedValues() {
        // Falls back to the built-in key drawable when the style gave no key background.
        if (keyBackground == null) {
            keyBackground = ResourceUtils.getDrawable(R.drawable.btn_keyboard_key_def);
        }
        // Normal, pressed and both key drawables share the one object; CustomTheme replaces all
        // four when its package has a key picture.
        keyBackgroundPressed = keyBackground;
        normalKeyDrawable = keyBackground;
        pressedKeyDrawable = keyBackground;
        functionKeyBackgrounds = createFunctionKeyBackgrounds();
        defaultBarDrawable = new ColorDrawable(Color.TRANSPARENT);
        // Index 0 is the normal function-key background, shared by the bar's pressed state, the
        // arrow and select keys and cornerBackground.
        pressedBarDrawable = functionKeyBackgrounds[0];
        arrowKeyBackground = functionKeyBackgrounds[0];
        selectKeyBackground = functionKeyBackgrounds[0];

        // The chained assignment gives the style's base key text colour to every key text field,
        // and the line after gives the switch-on colour to every pressed and selected field.
        keyTextColor = textColor = spaceTextColor = customColor = themeCustomColor = keyTextColorSilverBase;
        keyTextColorSilver = keyTextColorSilverBase;
        keyPressedColor = selectTextColor = selectedTextColor = candidateSelectedColor = keyTextColorSwitchOnSilver;
        settingsTextColorActive = keyTextColorSwitchOnSilver;
        settingsTextColorInactive = keyTextColorSwitchOffSilver;
        functionIconColor = functionKeyTextColor;
        // Text colours of the phrase and candidate panels (normal / key text) and their selection
        // background.
        panelTextColor = candidateTextColor;
        panelKeyTextColor = keyTextColorSilverBase;
        // 0x33 is 51 of 255, so the selection is the switch-on colour at about 20% opacity.
        panelSelectionColor = ColorUtils.withAlpha(keyTextColorSwitchOnSilver, 0x33);
        firstSuggestionFontColor = candidateTextColor;
        // Halves the candidate colour's own alpha with integer division: 255 becomes 127, and 0x80
        // becomes 0x40.
        candidateDisabledTextColor = ColorUtils.withAlpha(candidateTextColor, Color.alpha(candidateTextColor) / 2);
        candidateDividerColor = dialogDividerColor;
        suggestionLineColor = dialogDividerColor;
        backgroundColor = dialogDividerColor;
        colorSuggestion = cloudSuggestionColor;
        suggestionBackgroundColor = Color.TRANSPARENT;
        defaultAlphaPercent = 100;
        // 0 means no editor text size; ThemeLoader.applyKeySizes converts keyTextSizeDp only when
        // it is above 0, so keyTextSize keeps the dimension read on the next line.
        keyTextSizeDp = 0;
        keyTextSize = themeResources.getDimensionPixelSize(R.dimen.key_text_size);
        candidateTextSize = themeResources.getDimensionPixelSize(R.dimen.candidate_text_size);
        // Reset on each load; CustomTheme.load sets it again from its package after this runs.
        ThemeManager.vipTheme = false;
        candidateAlphaPercent = 100;
        candidateBgMode = 0;
        nightModeColor = Color.BLACK;

        // One drawable object serves all three focus fields.
        candidateFocusBackground = focusBackground = focusSuggestionBackground = createDefault();
        candidateBackground = candidateBackgroundActive = suggestionBackgroundActive = new ColorDrawable(Color.TRANSPARENT);
        dividerBackground = seperatorDrawable = ResourceUtils.getDrawable(R.drawable.keyboard_suggest_strip_divider);
        candidatePageHide = createPageHideDrawables();
        candidatePagePrev = createPagePrevDrawables();
        candidatePageNext = createPageNextDrawables();
        // The collapse icon is the hide icon's normal state.
        candidatePageCollapse = candidatePageHide[0];
        pageShowDrawables = createPageShowDrawables();
        symbolIcons = createSymbolIcons();
        candidateDeleteIcon = candidateDeleteIconChecked = ResourceUtils.getDrawable(R.drawable.emoji_delete);
        candidateCloseIcon = ResourceUtils.getDrawable(R.drawable.ic_close_candidate_default);
        deleteIcon = ResourceUtils.getDrawable(R.drawable.del_icon);
        enterIcon = ResourceUtils.getDrawable(R.drawable.ic_blossomtxt_pop_enter);
        languageIcon = ResourceUtils.getDrawable(R.drawable.ic_top_container_lang_simplified);
        lockDrawable = ResourceUtils.getDrawable(R.drawable.sym_keyboard_lock);
        // Each create call returns a new array of new drawables, so these fields hold objects
        // separate from the page icons above even though the resources match.
        leftArrowIcons = createPagePrevDrawables();
        rightArrowIcons = createPageNextDrawables();
        rightIcons = createPageNextDrawables();
        arrowIcons = createPagePrevDrawables();
        shadowDrawables = createPageHideDrawables();
        cornerDrawables = createPageHideDrawables();
        alternateBackground = new ColorDrawable(Color.TRANSPARENT);
        backgroundDrawable = getKeyboardBackground();
        cornerBackground = functionKeyBackgrounds[0];
        candidateViewBg = candidateVertBackground = new ColorDrawable(Color.TRANSPARENT);
        // Order matters here. fillCandidateIcons reads pageShowDrawables, which is set above, and
        // readStyleValues runs after the defaults so that style colours override them.
        // spaceIconColor is then set again so that it takes the candidateSelectedColor the style
        // may have replaced.
        fillCandidateIcons();
        fillPanelIcons();
        readStyleValues();
        spaceIconColor = candidateSelectedColor;
        customFontPath = null;
        // Built-in themes have no animated background; CustomTheme sets them over its picture.
        candidateKeyboardView = popupKeyboardView = symbolKeyboardView = currentKeyboardView = null;
        settingsKeyboardView = null;
        // 0 marks no animated elements; CustomTheme sets 1 when its package has some.
        effectValue = 0;
    }

    /** Icons, cells and markers that the candidate bar draws. */
    private void fillCandidateIcons() {
        candidateHeight = 0;
        candidateIconGravity = 0;
        suggestionIconAlign = 0;
        suggestionDrawLine = false;
        keyboardStyle = STYLE_DEFAULT;
        spaceIconColor = candidateSelectedColor;
        // The focus drawable serves as both the single-cell overlay and arrowDrawable.
        singleCellOverDrawable = arrowDrawable = ResourceUtils.getDrawable(R.drawable.default_focus_suggestion_background);
        overlayBackground = backgroundOverlayDrawable = new ColorDrawable(Color.TRANSPARENT);
        // The page's delete icon, and the dividers of the one-line and page modes.
        pageDeleteIcon = ResourceUtils.getDrawable(R.drawable.emoji_delete);
        oneLineDivider = pageColumnDivider = pageRowDivider = ResourceUtils.getDrawable(R.drawable.keyboard_suggest_strip_divider);
        dividers = loadDrawableArray(new int[]{R.drawable.keyboard_suggest_strip_divider,
                R.drawable.keyboard_suggest_strip_divider, R.drawable.keyboard_suggest_strip_divider});
        selectedDividers = loadDrawableArray(new int[]{R.drawable.keyboard_suggest_strip_divider,
                R.drawable.keyboard_suggest_strip_divider, R.drawable.keyboard_suggest_strip_divider});
        bubbleIcons = createPageHideDrawables();
        cornerIcons = loadDrawableArray(new int[]{R.drawable.candidate_right_region_background_default});
        cursorIcons = loadDrawableArray(new int[]{R.drawable.ic_move_cursor_to_left,
                R.drawable.icon_handwriting_point, R.drawable.ic_move_cursor_to_right});
        directionIcons = loadDrawableArray(new int[]{R.drawable.ic_move_cursor_to_left,
                R.drawable.adjust_keyboard_up, R.drawable.adjust_keyboard_down});
        candidateMarkIcon = ResourceUtils.getDrawable(R.drawable.cloud_scene_word_iden);
        candidateSymbolIcon = suggestionEnglishSymbol = ResourceUtils.getDrawable(R.drawable.english_symbol_iden);
        contactIcon = ResourceUtils.getDrawable(R.drawable.contact_name_iden);
        iconLeft = ResourceUtils.getDrawable(R.drawable.cloud_icon);
        overlayIcon = ResourceUtils.getDrawable(R.drawable.cloud_icon_minor);
        fallbackIcon = ResourceUtils.getDrawable(R.drawable.cloud_error_icon);
        dotIcon = ResourceUtils.getDrawable(R.drawable.ic_grave_dots);
        leftArrow = ResourceUtils.getDrawable(R.drawable.cl_arrow_close);
        arrowIcon = ResourceUtils.getDrawable(R.drawable.cl_arrow_open);
        backIcon = ResourceUtils.getDrawable(R.drawable.ic_common_back_black);
        menuIcon = settingsIcon = ResourceUtils.getDrawable(R.drawable.ic_top_container_settings_def);
        candidateIcon = ResourceUtils.getDrawable(R.drawable.ic_top_container_keyboard_selected_custom);
        cancelIcon = ResourceUtils.getDrawable(R.drawable.ic_close_candidate_default);
        rightPressedBackground = createDefault();
        // The normal state uses the unfold icon (index 0) and the other two states the fold icon
        // (index 1), so pageShowDrawables must already be filled.
        topContainerPageShow = DrawableUtils.createStateListDrawable(context, pageShowDrawables[0],
                pageShowDrawables[1], pageShowDrawables[1]);
    }

    /**
     * The style's values that loadThemeResources leaves unread; where the style gives none, the
     * values made above stay (the panels' background is then the keyboard's).
     */
    private void readStyleValues() {
        // A fresh Resources.Theme with getThemeStyle applied without forcing, so a subclass's
        // style is read without touching any other theme.
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(getThemeStyle(), false);
        TypedArray a = theme.obtainStyledAttributes(R.styleable.theme_basic);
        try {
            // Each default argument is the value set earlier, so an attribute the style omits
            // leaves that value in place.
            candidateSelectedColor = a.getColor(R.styleable.theme_basic_tb_candidateSelectedColor, candidateSelectedColor);
            candidateDividerColor = a.getColor(R.styleable.theme_basic_tb_candidateDividerColor, candidateDividerColor);
            keyPressedColor = a.getColor(R.styleable.theme_basic_tb_keyPressedColor, keyPressedColor);
            Drawable candidate = a.getDrawable(R.styleable.theme_basic_tb_candidateBackground);
            if (candidate != null) {
                candidateBackground = candidate;
            }
            Drawable popup = a.getDrawable(R.styleable.theme_basic_tb_popupBackground);
            // popupBackground is always reassigned here, so any earlier value is replaced by the
            // style's drawable or by the keyboard background.
            popupBackground = popup != null ? popup : getKeyboardBackground();
        } finally {
            // Recycled in finally so the TypedArray is returned even when reading an attribute
            // throws.
            a.recycle();
        }
    }

    /** Backgrounds and icons of the panels over the candidate bar (region, menu, cursor editing). */
    private void fillPanelIcons() {
        regionDrawable = ResourceUtils.getDrawable(R.drawable.candidate_right_region_background_default);
        secondMenuDrawable = ResourceUtils.getDrawable(R.drawable.popup_window_full_trans_background);
        // A state list of three resource ids: the function-key drawable first, and the key
        // drawable for the other two states.
        candidateButtonBackground = DrawableUtils.createStateListDrawable(context, R.drawable.btn_keyboard_functional_key_def,
                R.drawable.btn_keyboard_key_def, R.drawable.btn_keyboard_key_def);
        longPressPopBgUp = ResourceUtils.getDrawable(R.drawable.long_press_show_pop_bg_up);
        longPressSelectedTextBg = ResourceUtils.getDrawable(R.drawable.long_press_selected_text_bg);
        leftIcon = ResourceUtils.getDrawable(R.drawable.ic_move_cursor_to_left);
        rightIcon = ResourceUtils.getDrawable(R.drawable.ic_move_cursor_to_right);
        upIcon = ResourceUtils.getDrawable(R.drawable.adjust_keyboard_up);
        downIcon = ResourceUtils.getDrawable(R.drawable.adjust_keyboard_down);
        leftAllIcon = ResourceUtils.getDrawable(R.drawable.adjust_keyboard_left_diagonal_default);
        rightAllIcon = ResourceUtils.getDrawable(R.drawable.adjust_keyboard_right_diagonal_default);
    }

    /** Focus background of a candidate. */
    public static Drawable createDefault() {
        // 0x1a is 26 of 255, so this is black at about 10% opacity; each call returns a new
        // drawable.
        return new ColorDrawable(ColorUtils.withAlpha(Color.BLACK, 0x1a));
    }

    /** Backgrounds of the function keys: normal, pressed, locked. */
    public static Drawable[] createFunctionKeyBackgrounds() {
        return loadDrawableArray(new int[]{R.drawable.btn_keyboard_functional_key_def,
                R.drawable.btn_keyboard_key_def, R.drawable.btn_keyboard_functional_key_def});
    }

    /** Icons that hide the candidate page: normal, pressed, disabled. */
    public static Drawable[] createPageHideDrawables() {
        return loadDrawableArray(new int[]{R.drawable.ic_arrow_fold, R.drawable.ic_arrow_fold, R.drawable.ic_arrow_fold});
    }

    /** Icons of the previous page: normal, pressed, disabled. */
    public static Drawable[] createPagePrevDrawables() {
        return loadDrawableArray(new int[]{R.drawable.cl_arrow_close, R.drawable.cl_arrow_close, R.drawable.cl_arrow_close});
    }

    /** Icons of the next page: normal, pressed, disabled. */
    public static Drawable[] createPageNextDrawables() {
        return loadDrawableArray(new int[]{R.drawable.cl_arrow_open, R.drawable.cl_arrow_open, R.drawable.cl_arrow_open});
    }

    /** Icons that show the candidate page: normal, selected, disabled. */
    public static Drawable[] createPageShowDrawables() {
        return loadDrawableArray(new int[]{R.drawable.ic_arrow_unfold, R.drawable.ic_arrow_fold, R.drawable.ic_arrow_unfold});
    }

    /** Icons of the top bar's items, one for each item's first state. */
    public static Drawable[] createSymbolIcons() {
        // One id per top-bar item, taken from the normalResId of its first state; for three items
        // the result has three drawables.
        int[] ids = new int[TopContainerItem.ITEMS.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = TopContainerItem.ITEMS[i][0].normalResId;
        }
        return loadDrawableArray(ids);
    }

    /**
     * Runs once at class load to fill toolIcons; each row has as many ids as its item has states,
     * so rows can differ in length.
     */
    private static int[][] createToolIcons() {
        int[][] icons = new int[TopContainerItem.ITEMS.length][];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new int[TopContainerItem.ITEMS[i].length];
            for (int j = 0; j < icons[i].length; j++) {
                icons[i][j] = TopContainerItem.ITEMS[i][j].normalResId;
            }
        }
        return icons;
    }
}
