package com.ralberen.keyboard;

/** The tags of mixed candidates ({@code <tag>%27<text>}): those of {@link KeyLabelProvider}. */
public class EmojiTagProvider {

    private static final EmojiTagProvider instance = new EmojiTagProvider();

    public static EmojiTagProvider getInstance() {
        return instance;
    }

    /** The tag of kind {@code kind} (1 emoji, 2 emoticon, 3 symbol). */
    public String getTag(int kind) {
        return KeyLabelProvider.getInstance().getLabel(kind);
    }
}
