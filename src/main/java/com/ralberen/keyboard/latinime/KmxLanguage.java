package com.ralberen.keyboard.latinime;

/**
 * The engine's languages; the ordinal is the id handed to {@code Engine.setInputMethodNative}.
 * {@link #CS_LANG_MAX} stands for "no language".
 */
public enum KmxLanguage {
    CS_LANG_ENGLISH,
    CS_LANG_CHS,
    CS_LANG_CHT,
    CS_LANG_TELUGU,
    CS_LANG_MARATHI,
    CS_LANG_TAMIL,
    CS_LANG_PUNJABI,
    CS_LANG_GUJARATI,
    CS_LANG_ORIYA,
    CS_LANG_KANNADA,
    CS_LANG_MALAYALAM,
    CS_LANG_KHMER,
    CS_LANG_LAO,
    CS_LANG_MAX
}
