package com.ralberen.keyboard.bean;

/**
 * The tool ids of the candidate bar's tool strip (see ItemViewPojo): the default order the user
 * sorts from, and the short list of game mode.
 */
public class MenuItemPojo {

    /** Every tool, in the default order of the tool sort screen. */
    public static final int[] TOP_LIST_ITEM_ID_SEQ_BY_SORT = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16
    };

    /** The default strip. */
    public static final int[] TOP_LIST_ITEM_ID_SEQ = TOP_LIST_ITEM_ID_SEQ_BY_SORT;

    /** Game mode in landscape: edit, emoji, voice, key sound, adjust keyboard, more settings. */
    public static final int[] TOP_LIST_ITEM_ID_GAME = {1, 2, 3, 5, 11, 12};
}
