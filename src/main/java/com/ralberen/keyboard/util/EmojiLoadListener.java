package com.ralberen.keyboard.util;

/** Hears the end of loading an emoji package: result 0 is success, any other value a failure. */
public interface EmojiLoadListener {
    void onLoadFinished(int result);
}
