package com.ralberen.keyboard.bean;

import com.ralberen.keyboard.R;

/**
 * The tool ids of the candidate bar's tool strip (see ItemViewPojo): the default order the user
 * sorts from, and the short list of game mode.
 */
public class MenuItemPojo {

    /** Every tool, in the default order of the tool sort screen. */
    public static final int[] TOP_LIST_ITEM_ID_SEQ_BY_SORT = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19
    };

    /** The tools' names, in the order of {@link #TOP_LIST_ITEM_ID_SEQ_BY_SORT}. */
    public static final int[] TOP_LIST_ITEM_TEXT_SEQ_BY_SORT = {R.string.tool_keyboard, R.string.tool_edit,
            R.string.tool_emoji, R.string.tool_voice, R.string.tool_private_word, R.string.tool_key_sound,
            R.string.tool_simplified_traditional, R.string.tool_night_mode, R.string.tool_cloud_input,
            R.string.tool_scene_sensitive, R.string.tool_backup_restore, R.string.tool_adjust_keyboard,
            R.string.tool_more_settings, R.string.tool_blossom_text, R.string.tool_phrase_bullet,
            R.string.tool_stickers, R.string.tool_sort, R.string.tool_theme, R.string.tool_game_keyboard,
            R.string.tool_quick_phrases};

    /** The default strip. */
    public static final int[] TOP_LIST_ITEM_ID_SEQ = TOP_LIST_ITEM_ID_SEQ_BY_SORT;

    /**
     * Game mode in landscape: edit, emoji, voice, key sound, adjust keyboard, more settings, game
     * keyboard.
     */
    public static final int[] TOP_LIST_ITEM_ID_GAME = {1, 2, 3, 5, 11, 12, 18};
}
