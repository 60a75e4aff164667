package com.ralberen.keyboard;

import android.content.res.Resources;

/** The nine keys' letters as the pinyin composing text reads them ({@link CandidateProvider}). */
public class PinyinKeyMap {

    /** The typed key as the composing text keeps it. */
    public static int normalizeChar(char keyChar) {
        return CandidateProvider.toKeyCode(keyChar);
    }

    /** Whether the typed digit stands for letters. */
    public static boolean isMatchChar(CandidateHandler handler, char keyChar) {
        return CandidateProvider.isMappedKey(handler, keyChar);
    }

    /** The letters the typed digit stands for. */
    public static String resolveChar(CandidateHandler handler, Resources resources, char keyChar,
            int offset, boolean lowerCase) {
        return CandidateProvider.getKeyLabel(handler, resources, keyChar, offset, lowerCase);
    }
}
