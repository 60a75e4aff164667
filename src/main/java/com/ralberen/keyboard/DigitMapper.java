package com.ralberen.keyboard;

/**
 * The phone keypad's digit of a letter (abc 2 … wxyz 9), as the nine-key keyboard types it.
 */
public class DigitMapper {

    private static final String[] KEYS = {"abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

    /** The digit of the one-character text: a letter's key, a digit itself, else null. */
    public static String toDigit(String text) {
        if (text == null || text.length() != 1) {
            return null;
        }
        char c = Character.toLowerCase(text.charAt(0));
        if (c >= '0' && c <= '9') {
            return text;
        }
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].indexOf(c) >= 0) {
                return String.valueOf(i + 2);
            }
        }
        return null;
    }
}
