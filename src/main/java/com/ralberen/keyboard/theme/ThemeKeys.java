/*
 * Holds the string names and key tables a theme uses, as constants of an interface, which Java
 * makes implicitly public, static and final. Most strings are lookup names whose value repeats the
 * constant name, but some values differ from their names in case or spelling, so the value, not
 * the name, is what must match. Several pairs of arrays run in parallel, pairing a label at one
 * index with a code at the same index. The interface declares no methods.
 */
package com.ralberen.keyboard.theme;

/**
 * 主题key名称对应的字符串常量类
 */

public interface ThemeKeys  {
    /**
     * These values are file names that include the .png extension, and
     * CANDIDATE_SUGGEST_STRIP_9_PNG keeps the .9.png suffix in its value.
     */
    String SYM_KEYBOARD_SHIFT_PNG = "sym_keyboard_shift.png";
    String SYM_KEYBOARD_SMART_ACTIVE_PNG = "sym_keyboard_smart_active.png";
    String SYM_KEYBOARD_SMART_PNG = "sym_keyboard_smart.png";
    String SYM_KEYBOARD_SPACE_PNG = "sym_keyboard_space.png";
    String SYM_KEYBOARD_RETURN_PNG = "sym_keyboard_return.png";
    String KEYBOARD_SPACE_ACTIVE_PNG = "keyboard_space_active.png";
    String SYM_KEYBOARD_DELETE_PNG = "sym_keyboard_delete.png";
    String CANDIDATE_SUGGEST_STRIP_9_PNG = "candidate_suggest_strip.9.png";
    String KEYBOARD_GOBACK_ICON_PNG = "keyboard_goback_icon.png";
    String KEY_BOARD_SHIFT_LOCKED_PNG = "key_board_shift_locked.png";
    String KEY_PREVIEW_BG_PNG = "key_preview_bg.png";
    String IC_VOICE_SHORTCUT_PNG = "ic_voice_shortcut.png";
    String IC_VOICE_SHORTCUT_DISABLE_PNG = "ic_voice_shortcut_disable.png";

    /**
     * These are 26 upper-case labels, index-aligned with LETTER_CODES: LETTERS[0] "A" pairs with
     * 97, the ASCII code of lower-case a, and LETTERS[25] "Z" pairs with 122.
     */
    String[] LETTERS = {
            "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z"
    };

    /**
     * The codes run consecutively from 97 to 122, so LETTER_CODES[i] equals 97 + i for every index
     * from 0 to 25.
     */
    int[] LETTER_CODES = {
            97, 98, 99, 100, 101, 102, 103, // a-g
            104, 105, 106, 107, 108, 109, 110, // h-n
            111, 112, 113, 114, 115, 116, // o-t
            117, 118, 119, 120, 121, 122 // u-z
    };

    /**
     * These eleven labels are index-aligned with the eleven codes in KEY_CODES_A, so both arrays
     * must keep the same length and order when either is edited; for example, index 9 pairs DC
     * with -128.
     */
    String[] KEY_LABELS_A = {
            "GY", "FH", "123", "DH", "KG", "JH", "ZY", "HC", "SC", "DC", "SHIFT"
    };

    /**
     * Read index by index, FH, 123, KG, ZY, HC, SC, DC and SHIFT pair with the same codes here as
     * in KEY_CODES_B, for example FH with -117 and SHIFT with -1, though at different positions.
     */
    int[] KEY_CODES_A = {
            -108, -117, -131, 65536, 32, 65537, -122, 10, -5, -128, -1
    };

    /**
     * These ten digit labels are index-aligned with DIGIT_CODES, so DIGITS[i] pairs with 48 + i;
     * for example, "7" pairs with 55.
     */
    String[] DIGITS = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
    };
    int[] DIGIT_CODES = {
            48, 49, 50, 51, 52, 53, 54, 55, 56, 57 // Ascii codes for 0-9
    };

    /**
     * A second set of eleven labels in a different order, index-aligned with KEY_CODES_B; CS and
     * DOT appear only here, and GY and JH appear only in the first set.
     */
    String[] KEY_LABELS_B = {
            "FH", "123", "KG", "ZY", "HC", "SC", "CS", "DOT", "DH", "SHIFT", "DC"
    };
    /**
     * For example, index 6 pairs CS with -126 and index 7 pairs DOT with 46.
     */
    int[] KEY_CODES_B = {
            -117, -131, 32, -122, 10, -5, -126, 46, 44, -1, -128
    };

    /**
     * From here on the entries are plain lookup names. Renaming a constant does not change what is
     * matched, while changing its value does.
     */
    String VERSION = "VERSION";
    String BG_IMAGE = "BG_IMAGE";
    /**
     * BG_IMAGE and BG_IMAGES differ only by a trailing S, so they name separate entries.
     */
    String BG_IMAGES= "BG_IMAGES";
    String CONFIG = "CONFIG";
    String TEXT_SIZE = "TEXT_SIZE";
    String TEXT_COLOR = "TEXT_COLOR";
    String ICON_NORMAL = "ICON_NORMAL";
    String ICON_PRESSED = "ICON_PRESSED";
    String ICON_VOICE = "ICON_VOICE";
    String ICON_VOICE_DISABLE = "ICON_VOICE_DISABLE";
    String HAND_WRITING = "HAND_WRITING";
    String HW_SETTING_TEXT_COLOR = "HW_SETTING_TEXT_COLOR";
    String HW_SETTING_FULL_TEXT_COLOR = "HW_SETTING_FULL_TEXT_COLOR";
    String HANDWRITING_PEN_COLOR = "HANDWRITING_PEN_COLOR";
    String KEY_DEFAULT_CONFIG = "KEY_DEFAULT_CONFIG";
    String CANDIDATE_TEXT_PRESSED_COLOR = "CANDIDATE_TEXT_PRESSED_COLOR";
    String EDIT_TEXT_NORMAL_COLOR = "EDIT_TEXT_NORMAL_COLOR";
    String EDIT_TEXT_PRESSED_COLOR = "EDIT_TEXT_PRESSED_COLOR";
    String EDIT_TEXT_BTN_PRESSED_BG_COLOR = "EDIT_TEXT_BTN_PRESSED_BG_COLOR";
    String EDIT_TEXT_BTN_NORMAL_BG_COLOR = "EDIT_TEXT_BTN_NORMAL_BG_COLOR";
    String EDIT_TEXT_SELECT_BTN_NORMAL_BG_COLOR = "EDIT_TEXT_SELECT_BTN_NORMAL_BG_COLOR";
    String EDIT_TEXT_SELECT_BTN_PRESSED_BG_COLOR = "EDIT_TEXT_SELECT_BTN_PRESSED_BG_COLOR";
    String SUGGESTION_ITEM_DIVIDER = "SUGGESTION_ITEM_DIVIDER";
    /**
     * These values are lower-case while the names are upper-case. Java string comparison is
     * case-sensitive, so only the lower-case spelling equals these values.
     */
    String SUGGESTION_BACKGROUND ="suggestion_background";
    String CANDIDATE_VIEW_BACKGROUND ="candidate_view_background";
    String PAGE_CANDIDATE_TEXT_COLOR="PAGE_CANDIDATE_TEXT_COLOR";
    String PAGE_CANDIDATE_BG="PAGE_CANDIDATE_BG";
    String PAGE_CANDIDATE_PRESSED_TEXT_COLOR="PAGE_CANDIDATE_PRESSED_TEXT_COLOR";
    String PAGE_CANDIDATE_SUGGESTION_ITEM_FOCUS_BG="PAGE_CANDIDATE_SUGGESTION_ITEM_FOCUS_BG";
    String EDIT_TEXT_SELECTED_COLOR="EDIT_TEXT_SELECTED_COLOR";
    String EDIT_TEXT_BTN_SELECTED_BG_COLOR="EDIT_TEXT_BTN_SELECTED_BG_COLOR";
    /**
     * keyboard_bg is lower-case, unlike the upper-case KEYBOARD group name further down.
     */
    String KEYBOARD_BG="keyboard_bg";
    String TEXT_COLOR_HIGH_LIGHT="TEXT_COLOR_HIGH_LIGHT";
    String CANDIDATE_SUGGEST_HALF_SCREEN_STRIP="CANDIDATE_SUGGEST_HALF_SCREEN_STRIP";
    String PAGE_CANDIDATE_SUGGESTION_ITEM_BG="PAGE_CANDIDATE_SUGGESTION_ITEM_BG";
    String COMMON_SETTING_ICON_COLOR="COMMON_SETTING_ICON_COLOR";
    String TOP_CONTAINER_MENU_ICON_NORMAL_COLOR="TOP_CONTAINER_MENU_ICON_NORMAL_COLOR";
    String TOP_CONTAINER_MENU_ICON_SELECTED_COLOR="TOP_CONTAINER_MENU_ICON_SELECTED_COLOR";
    String TOP_CONTAINER_BUTTON_NORMAL_COLOR="TOP_CONTAINER_BUTTON_NORMAL_COLOR";
    String TOP_CONTAINER_BUTTON_SELECTED_COLOR="TOP_CONTAINER_BUTTON_SELECTED_COLOR";
    String HORIZON_CANDIDATE_PRESSED_TEXT_COLOR="HORIZON_CANDIDATE_PRESSED_TEXT_COLOR";
    String HORIZON_CANDIDATE_TEXT_COLOR="HORIZON_CANDIDATE_TEXT_COLOR";
    String HORIZON_CANDIDATE_PRESSED_DIVIDER_COLOR="HORIZON_CANDIDATE_PRESSED_DIVIDER_COLOR";
    String KEYBOARD="KEYBOARD";
    String TOP_CONTAINER="TOP_CONTAINER";
    String KEY_TEXT_SIZE="KEY_TEXT_SIZE";
    String KEY_ALPHA="KEY_ALPHA";
    String KEY_TEXT_STYLE="KEY_TEXT_STYLE";
    String CANDIDATE_RIGHT_REGION_BG_COLOR="CANDIDATE_RIGHT_REGION_BG_COLOR";
    String CANDIDATE_RIGHT_REGION_TEXT_COLOR="CANDIDATE_RIGHT_REGION_TEXT_COLOR";
    String CANDIDATE_RIGHT_BUTTON_NORMAL_COLOR="CANDIDATE_RIGHT_BUTTON_NORMAL_COLOR";
    String CANDIDATE_RIGHT_BUTTON_PRESSED_COLOR="CANDIDATE_RIGHT_BUTTON_PRESSED_COLOR";
    String CANDIDATE_RIGHT_BUTTON_DISABLE_COLOR="CANDIDATE_RIGHT_BUTTON_DISABLE_COLOR";

     String CANDIDATE_WORD_TYPE_INDICATOR_COLOR = "CANDIDATE_WORD_TYPE_INDICATOR_COLOR";

     /**
      * vert_candidate_bg is a lower-case value distinct from VERTICAL_CANDIDATE_VIEW_BG below and
      * from CANDIDATE_VIEW_BG, so each names a separate entry.
      */
     String VERT_CANDIDATE_BG= "vert_candidate_bg";

    //垂直方向
     String VERTICAL_CANDIDATE_VIEW_BG= "VERTICAL_CANDIDATE_VIEW_BG";
     String VERTICAL_CANDIDATE_VIEW_TEXT_COLOR= "VERTICAL_CANDIDATE_VIEW_TEXT_COLOR";
     String VERTICAL_CANDIDATE_VIEW_PRESSED_TEXT_COLOR= "VERTICAL_CANDIDATE_VIEW_PRESSED_TEXT_COLOR";
     String CANDIDATE_DIVIDER_HORIZONTAL="CANDIDATE_DIVIDER_HORIZONTAL";
     String CANDIDATE_DIVIDER_HORIZONTAL_MARGIN="CANDIDATE_DIVIDER_HORIZONTAL_MARGIN";
     String CANDIDATE_DIVIDER_VERTICAL="CANDIDATE_DIVIDER_VERTICAL";
     String HW_PANEL_BG="HW_PANEL_BG";

    //底部的字体颜色
     String CANDIDATE_BOTTOM_REGION_TEXT_COLOR= "CANDIDATE_BOTTOM_REGION_TEXT_COLOR";

    //底部分割线颜色
     String CANDIDATE_BOTTOM_REGION_DIVIDER_COLOR= "CANDIDATE_BOTTOM_REGION_DIVIDER_COLOR";

    //底部背景色
     String CANDIDATE_BOTTOM_REGION_BG= "CANDIDATE_BOTTOM_REGION_BG";
     String CANDIDATE_BOTTOM_REGION_PRESSED_BG= "CANDIDATE_BOTTOM_REGION_PRESSED_BG";
    //底部退键背景色
     String CANDIDATE_BOTTOM_REGION_BACK_BUTTON_BG= "CANDIDATE_BOTTOM_REGION_BACK_BUTTON_BG";

    //底部字体点击颜色
     String CANDIDATE_BOTTOM_REGION_PRESSED_TEXT_COLOR= "CANDIDATE_BOTTOM_REGION_PRESSED_TEXT_COLOR";

     /**
      * Each V2_ value differs from its unprefixed counterpart, for example
      * V2_KEY_PRESS_PREVIEW_POP and KEY_PRESS_PREVIEW_POP further down, so the two name separate
      * entries.
      */
     String V2_KEY_PRESS_PREVIEW_FG_TEXT_STYLE= "V2_KEY_PRESS_PREVIEW_FG_TEXT_STYLE";
     String V2_KEY_PRESS_PREVIEW_TEXT_STYLE= "V2_KEY_PRESS_PREVIEW_TEXT_STYLE";
     String V2_KEY_PRESS_PREVIEW_POP= "V2_KEY_PRESS_PREVIEW_POP";
     String V2_KEY_LONG_PRESSED_FG_TEXT_STYLE= "V2_KEY_LONG_PRESSED_FG_TEXT_STYLE";
     String V2_KEY_LONG_PRESSED_TEXT_STYLE= "V2_KEY_LONG_PRESSED_TEXT_STYLE";
     String V2_KEY_LONG_PRESSED_POP= "V2_KEY_LONG_PRESSED_POP";
     String V2_KEY_BG_IMGS= "V2_KEY_BG_IMGS";
     String V2_FUNCTION_KEY_KG_ICON= "V2_FUNCTION_KEY_KG_ICON";//空格
     String V2_FUNCTION_KEY_SHIFT_ICON= "V2_FUNCTION_KEY_SHIFT_ICON";
     String V2_FUNCTION_KEY_DC_ICON= "V2_FUNCTION_KEY_DC_ICON";
     String V2_FUNCTION_KEY_FG_STYLE= "V2_FUNCTION_KEY_FG_STYLE";
     String V2_FUNCTION_KEY_TEXT_STYLE= "V2_FUNCTION_KEY_TEXT_STYLE";
     String V2_FUNCTION_KEY_SUB_TEXT_STYLE= "V2_FUNCTION_KEY_SUB_TEXT_STYLE";
     /**
      * This holds the same value as V2_KEY_BG_IMGS, so both constants name one and the same entry.
      */
     String V2_KEY_BG_IMGS_2= "V2_KEY_BG_IMGS";
     /**
      * This value is lower-case, unlike the other V2_ values around it.
      */
     String V2_KEY_FG_STYLE= "v2_key_fg_style";
     String V2_KEY_TEXT_STYLE= "V2_KEY_TEXT_STYLE";
     String V2_KEY_SUB_TEXT_STYLE= "V2_KEY_SUB_TEXT_STYLE";
     String V2_FUNCTION_KEY_SC_ICON= "V2_FUNCTION_KEY_SC_ICON";
     String V2_FUNCTION_KEY_HC_ICON= "V2_FUNCTION_KEY_HC_ICON";
     String V2_FUNCTION_KEY_123_ICON= "V2_FUNCTION_KEY_123_ICON";

     String PRESSED= "PRESSED";
     String NORMAL= "NORMAL";
     String TEXT_COLOR_PRESSED= "TEXT_COLOR_PRESSED";
     String TEXT_COLOR_ON= "TEXT_COLOR_ON";
     String TEXT_COLOR_OFF= "TEXT_COLOR_OFF";
     String FG_STYLE= "FG_STYLE";
    String THEME_TYPE="THEME_TYPE";
    String IS_LIGHT_COLOR="IS_LIGHT_COLOR";

    String PRESET_FONT_INDEX= "PRESET_FONT_INDEX";
    String FONT_ENABLE= "FONT_ENABLE";
    String KEY_LONG_PRESS_POP="KEY_LONG_PRESS_POP";
    String CANDIDATE="CANDIDATE";
    /**
     * The upper-case value CANDIDATE_VIEW_BG is not equal to candidate_view_background from
     * CANDIDATE_VIEW_BACKGROUND, so these are two separate names.
     */
    String CANDIDATE_VIEW_BG= "CANDIDATE_VIEW_BG";
    /**
     * INFO's value is the lower-case word info.
     */
    String INFO= "info";
     String KEY_FUNCTION_DEFAULT_CONFIG="KEY_FUNCTION_DEFAULT_CONFIG";
     String CORNER_RADIUS="CORNER_RADIUS";

     String INPUT_TYPE_ITEM_COLOR_NORMAL="INPUT_TYPE_ITEM_COLOR_NORMAL";
     String INPUT_TYPE_ITEM_COLOR_SELECTED="INPUT_TYPE_ITEM_COLOR_SELECTED"; // 当前选中的颜色
    String DEFAULT_CONFIG="DEFAULT_CONFIG";
    String KEY_26_="KEY_26_";

    String KEY_9_="KEY_9_";

    String KEYBOARD_26_KEY_MARGIN="KEYBOARD_26_KEY_MARGIN";
    String LOCK= "LOCK";
     String CANDIDATE_TEXT_COLOR= "CANDIDATE_TEXT_COLOR";
     String SEARCH_CLOUD_SUGGESTION_TEXT_COLOR= "SEARCH_CLOUD_SUGGESTION_TEXT_COLOR";
     String KEY_SUPERSCRIPT_STYLE= "KEY_SUPERSCRIPT_STYLE";
     String SELECTION_EDIT_TEXT= "SELECTION_EDIT_TEXT";
     String KEY_PRESS_PREVIEW_POP="KEY_PRESS_PREVIEW_POP";

     String KEY_SUB_TEXT_POSITION="KEY_SUB_TEXT_POSITION";
     /**
      * KEY_SUB_TEXT_POSITION and SUB_TEXT_POSITION have distinct values, so they name separate
      * entries.
      */
     String SUB_TEXT_POSITION="SUB_TEXT_POSITION";
     String KEYBOARD_POPUP_WINDOW="KEYBOARD_POPUP_WINDOW";
     /**
      * POPUPWINDOW has no underscore between POPUP and WINDOW, unlike KEYBOARD_POPUP_WINDOW above,
      * so the two spellings are not interchangeable.
      */
     String POPUPWINDOW_BG_TYPE="POPUPWINDOW_BG_TYPE";
}
