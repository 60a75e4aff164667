package com.ralberen.keyboard;

import android.graphics.drawable.Drawable;

/** How the candidate bar shows emoji: what {@link EmojiManager} decides. */
public class EmojiDisplay {

    private static final EmojiDisplay instance = new EmojiDisplay();

    public static EmojiDisplay getInstance() {
        return instance;
    }

    /** Emoji are drawn by the system, as text. */
    public static boolean isEmojiEnabled() {
        return EmojiManager.useSystemEmoji();
    }

    public CharSequence toDisplayText(CharSequence text) {
        return EmojiManager.getInstance().toSystemEmoji(text);
    }

    public Drawable getDrawable(String text) {
        return EmojiManager.getInstance().getEmojiDrawable(text);
    }
}
