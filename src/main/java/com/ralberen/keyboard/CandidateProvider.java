package com.ralberen.keyboard;

import android.content.res.Resources;

import com.ralberen.keyboard.latinime.LanguageProperties;

/**
 * The keys' characters as the keyboards offer them: the letters of the nine keys (multitap:
 * 2 abc … 9 wxyz, 1 the punctuation, 0 the space), the characters a swipe up on a QWERTY letter
 * types, the accented forms of a letter, the lists of the punctuation keys' popups, and what the
 * current language ({@link CandidateHandler}) asks of the keyboard.
 */
public class CandidateProvider {

    /** The characters of the nine keys, by key code '0' to '9'. */
    private static final String[] KEY_LETTERS = {
        " ", ".,?!'", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"
    };

    /** What a swipe up on the QWERTY letters types. */
    private static final String QWERTY = "qwertyuiopasdfghjklzxcvbnm";
    private static final String SWIPE_UP = "1234567890@#$%&-+()*\"':;!?";
    /** Their Chinese forms, where they have one. */
    private static final String HALF_WIDTH = ",.?!:;()\"'";
    private static final String FULL_WIDTH = "，。？！：；（）“‘";

    private static final String[][] ACCENTS = {
        {"a", "à", "á", "â", "ä", "ã", "å", "ā"},
        {"c", "ç", "ć", "č"},
        {"e", "è", "é", "ê", "ë", "ē"},
        {"i", "ì", "í", "î", "ï", "ī"},
        {"n", "ñ", "ń"},
        {"o", "ò", "ó", "ô", "ö", "õ", "ō"},
        {"s", "ß", "ś", "š"},
        {"u", "ù", "ú", "û", "ü", "ū"},
        {"y", "ý", "ÿ"},
        {"z", "ź", "ż", "ž"},
    };

    private static final String[] COMMON_WORDS = {",", ".", "?", "!", "'", "\"", ":", ";", "@"};
    private static final String[] SYMBOL_WORDS = {"@", "#", "$", "%", "&", "*", "-", "+", "=", "/"};
    private static final String[] NUMBER_WORDS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    private static final String[] SPECIAL_WORDS = {"~", "^", "|", "\\", "_", "{", "}", "[", "]", "<", ">"};
    private static final String[] PINYIN_WORDS = {"，", "。", "？", "！", "、", "：", "；", "…", "～"};
    private static final String[] ENGLISH_WORDS = {",", ".", "?", "!", "'", ":", ";", "-", "~"};
    private static final String[] DEFAULT_WORDS = {"，", "。", "？", "！", "@", "~", "…", "、"};

    private static String language(CandidateHandler handler) {
        return handler == null ? "" : handler.getLanguage();
    }

    private static boolean isChineseOrEnglish(CandidateHandler handler) {
        String language = language(handler);
        return language.startsWith("zh") || language.startsWith("en");
    }

    /** The letters of a nine key (by its code), or null for another key. */
    private static String keyLetters(int code) {
        return code >= '0' && code <= '9' ? KEY_LETTERS[code - '0'] : null;
    }

    // ---- the nine keys ----

    /** The digits that type the letters: "nihao" gives "64426"; other characters stay. */
    public static String toDigitSequence(String pinyin) {
        if (pinyin == null) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < pinyin.length(); i++) {
            char c = Character.toLowerCase(pinyin.charAt(i));
            char digit = c;
            for (int k = 2; k < KEY_LETTERS.length; k++) {
                if (KEY_LETTERS[k].indexOf(c) >= 0) {
                    digit = (char) ('0' + k);
                    break;
                }
            }
            digits.append(digit);
        }
        return digits.toString();
    }

    /** Whether the key is a multitap key (a nine key with characters). */
    public static boolean shouldHandle(CandidateHandler handler, int code) {
        return keyLetters(code) != null;
    }

    /** The character the key types itself (its digit). */
    public static int toChar(int code) {
        return code;
    }

    /** The language has multitap characters of its own (none of Chinese and English). */
    public static boolean hasMultiTap(CandidateHandler handler) {
        return !isChineseOrEnglish(handler);
    }

    /**
     * The characters that repeated presses of the key cycle through: capitals while shifted (or
     * when the character before is this key's capital), the digit at the end with
     * {@code withDigit}.
     */
    public static String composeText(CandidateHandler handler, Resources resources, int code,
            char before, boolean shifted, boolean withDigit) {
        String letters = keyLetters(code);
        if (letters == null) {
            return null;
        }
        boolean upper = shifted || (Character.isUpperCase(before)
                && letters.indexOf(Character.toLowerCase(before)) >= 0);
        String text = upper ? letters.toUpperCase() : letters;
        if (withDigit && code != '0') {
            text += (char) code;
        }
        return text;
    }

    public static String composeText(CandidateHandler handler, Resources resources, int code,
            char before, boolean shifted) {
        return composeText(handler, resources, code, before, shifted, false);
    }

    /** The characters of the key, lower case. */
    public static String fetch(CandidateHandler handler, Resources resources, int code, int offset,
            boolean shifted) {
        String letters = keyLetters(code);
        if (letters == null || offset >= letters.length()) {
            return null;
        }
        letters = letters.substring(Math.max(0, offset));
        return shifted ? letters.toUpperCase() : letters;
    }

    /** The characters of page (key) {@code pageCode}: '*' the star and hash, else its letters. */
    public static String fetchCandidates(CandidateHandler handler, Resources resources, int pageCode,
            int offset, boolean shifted) {
        if (pageCode == '*') {
            return "*#";
        }
        String letters = fetch(handler, resources, pageCode, offset, shifted);
        return letters == null ? "" : letters;
    }

    /** As {@link #fetchCandidates}, with the digit after the letters when {@code withDigit}. */
    public static String fetchCandidatesForLayout(CandidateHandler handler, Resources resources,
            int pageCode, int offset, boolean shifted, boolean withDigit) {
        String text = fetchCandidates(handler, resources, pageCode, offset, shifted);
        if (withDigit && pageCode >= '1' && pageCode <= '9') {
            text += (char) pageCode;
        }
        return text;
    }

    /** The characters of key {@code code}, one a candidate. */
    public static String getCandidateString(CandidateHandler handler, int code) {
        return keyLetters(code);
    }

    /**
     * The text of the last multitap key: its first character alone in single symbol mode, with
     * its digit after a gesture.
     */
    public static String buildPredictionText(CandidateHandler handler, Resources resources,
            int lastCode, int offset, boolean singleSymbol, boolean gesture) {
        String text = fetch(handler, resources, lastCode, offset, false);
        if (text == null || text.length() == 0) {
            return text;
        }
        if (singleSymbol) {
            return text.substring(0, 1);
        }
        return gesture && lastCode != '0' ? text + (char) lastCode : text;
    }

    /** Whether the typed character is a nine key's digit standing for letters. */
    public static boolean isMappedKey(CandidateHandler handler, char keyChar) {
        return keyChar >= '2' && keyChar <= '9';
    }

    /** The letters a typed digit stands for (lower or upper case), or null. */
    public static String getKeyLabel(CandidateHandler handler, Resources resources, char keyChar,
            int offset, boolean lowerCase) {
        if (!isMappedKey(handler, keyChar)) {
            return null;
        }
        String letters = fetch(handler, resources, keyChar, offset, false);
        return letters == null || lowerCase ? letters : letters.toUpperCase();
    }

    /**
     * The label of a key: the enter key (10) says "确定" for Chinese and "OK" otherwise; a nine key
     * shows its letters.
     */
    public static CharSequence getKeyLabel(CandidateHandler handler, Resources resources, int code) {
        if (code == '\n') {
            return language(handler).startsWith("zh") ? "确定" : resources.getString(R.string.ok);
        }
        String letters = keyLetters(code);
        return letters != null ? letters.toUpperCase() : String.valueOf((char) code);
    }

    /** The key as the composing text keeps it: letters lower case. */
    public static int toKeyCode(char keyChar) {
        return Character.toLowerCase(keyChar);
    }

    // ---- the language ----

    /** The key types a letter of a word. */
    public static boolean isWordKey(CandidateHandler handler, int code) {
        return Character.isLetter(code) || (code == '\'' && language(handler).startsWith("zh"));
    }

    /** The language's keyboard has a key that switches its script (Japanese, Korean). */
    public static boolean hasModeKey(CandidateHandler handler) {
        String language = language(handler);
        return language.startsWith("ja") || language.startsWith("ko");
    }

    public static boolean isSupported(CandidateHandler handler) {
        return hasModeKey(handler);
    }

    /** A language other than Chinese and English. */
    public static boolean isSpecialLanguage(CandidateHandler handler) {
        return !isChineseOrEnglish(handler);
    }

    /**
     * The language is typed one key at a time with a space after each word (the service's
     * auto-space mode: each key's characters are the candidates): the multitap languages, not
     * Chinese and English, whose words come from the engine.
     */
    public static boolean supportsAutoSpace(CandidateHandler handler) {
        return hasMultiTap(handler)
                && LanguageProperties.needSpace(LanguageProperties.getKmxLanguageId(language(handler)));
    }

    /** The language's own symbol page (none for Chinese and English). */
    public static String fetchMoreSymbols(CandidateHandler handler, Resources resources) {
        return null;
    }

    /** The label of the language's own symbol page (none for Chinese and English). */
    public static String getCollationLabel(CandidateHandler handler) {
        return null;
    }

    // ---- the QWERTY keys ----

    /**
     * What a swipe up on a letter types: the digit of the top row, the symbol of the others
     * (its Chinese form outside English); the letter itself for other keys.
     */
    public static String getCandidates(int code, boolean english, boolean spaceHandled,
            boolean inputLocked) {
        int index = QWERTY.indexOf(Character.toLowerCase((char) code));
        if (index < 0) {
            return String.valueOf((char) code);
        }
        char c = SWIPE_UP.charAt(index);
        int half = HALF_WIDTH.indexOf(c);
        if (!english && half >= 0) {
            c = FULL_WIDTH.charAt(half);
        }
        return String.valueOf(c);
    }

    /** The digits 1 to 9 have a number candidate, but on the number layout (mode 2). */
    public static boolean isCandidateCode(int layoutMode, int code) {
        return code >= '1' && code <= '9' && layoutMode != 2;
    }

    /** A digit as a number candidate: itself where numbers go in, else its full-width form. */
    public static String getNumberCandidate(int code, boolean inputAllowed, boolean fullWidth) {
        if (code < '0' || code > '9') {
            return String.valueOf((char) code);
        }
        if (inputAllowed && !fullWidth) {
            return String.valueOf((char) code);
        }
        return String.valueOf((char) (code - '0' + '０'));
    }

    /** The accented forms of a letter (capitals for a capital), or null. */
    public static String[] getCharCandidates(int code) {
        boolean upper = Character.isUpperCase(code);
        String letter = String.valueOf((char) Character.toLowerCase(code));
        for (String[] forms : ACCENTS) {
            if (forms[0].equals(letter)) {
                String[] result = new String[forms.length - 1];
                for (int i = 1; i < forms.length; i++) {
                    result[i - 1] = upper ? forms[i].toUpperCase() : forms[i];
                }
                return result;
            }
        }
        return null;
    }

    public static String[] getCommonWords() {
        return COMMON_WORDS.clone();
    }

    public static String[] getSymbolWords() {
        return SYMBOL_WORDS.clone();
    }

    public static String[] getNumberWords() {
        return NUMBER_WORDS.clone();
    }

    public static String[] getSpecialWords() {
        return SPECIAL_WORDS.clone();
    }

    public static String[] getPinyinWords() {
        return PINYIN_WORDS.clone();
    }

    public static String[] getEnglishWords() {
        return ENGLISH_WORDS.clone();
    }

    public static String[] getDefaultWords() {
        return DEFAULT_WORDS.clone();
    }
}
