package com.ralberen.keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * The candidates the bar shows when nothing is typed: the Chinese punctuation, with the recently
 * used symbols ({@link CommonSymbolStore}) in front of it in the wide layout.
 */
public class SuggestionProvider {

    private static final String[] PUNCTUATION = {
        "，", "。", "？", "！", "、", "：", "；", "“", "”", "…", "～", "（", "）", "《", "》", "@"
    };

    private static final SuggestionProvider instance = new SuggestionProvider();

    public static SuggestionProvider getInstance() {
        return instance;
    }

    /** A new list the caller may change: the punctuation, after the recent symbols when wide. */
    public List<CharSequence> getSuggestions(boolean wide) {
        List<CharSequence> list = new ArrayList<CharSequence>();
        if (wide) {
            list.addAll(CommonSymbolStore.getInstance().getSymbols());
        }
        for (String punctuation : PUNCTUATION) {
            if (!list.contains(punctuation)) {
                list.add(punctuation);
            }
        }
        return list;
    }

    /** The recent symbols, or the punctuation while there are none. */
    public List<CharSequence> getDefaultSuggestions() {
        List<CharSequence> symbols = CommonSymbolStore.getInstance().getSymbols();
        return symbols.isEmpty() ? getSuggestions(false) : symbols;
    }
}
