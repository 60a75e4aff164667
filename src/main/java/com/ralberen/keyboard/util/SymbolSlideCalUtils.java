package com.ralberen.keyboard.util;

import com.ralberen.keyboard.core.EventTracker;

/**
 * <Pre>
 * 竖排候选选择统计: what was picked from the nine-key layout's vertical candidate column.
 * </Pre>
 * Each pick is handed to {@link EventTracker} with the language (0 for zh_CN, 1 for every other
 * language) and the picked text.
 */
public class SymbolSlideCalUtils {
    /** Event id of a pick from the vertical column (the fields: language, text). */
    public static final String ID_COLUMN_PICK = "vert_column_pick";

    public static void recordSymbol(int language, CharSequence symbol) {
        EventTracker.getInstance().track(ID_COLUMN_PICK, language, symbol);
    }
}
