package com.ralberen.keyboard;

import java.util.ArrayList;

/**
 * The keys of the word being composed: the typed characters (letters on the QWERTY layout,
 * digits on the 9-key layout, with separators), for each character the codes of the key it was
 * typed on (the letters a 9-key key stands for), the pinyin reading that the user picked
 * ({@link #NO_SELECTION} when none), and whether the word starts capitalised.
 */
public class ComposingBuffer {

    /** The selected index when the user picked no pinyin reading. */
    public static final int NO_SELECTION = 0xffff;

    private final StringBuilder text = new StringBuilder();
    private final ArrayList<int[]> codes = new ArrayList<int[]>();
    private int selectedIndex = NO_SELECTION;
    /** The first character was typed with shift. */
    private boolean firstCharCapitalized;
    /** The editor asked for capitals where the word starts. */
    private boolean autoCapitalized;

    /** The typed characters. */
    public CharSequence getText() {
        return text;
    }

    public int length() {
        return text.length();
    }

    public boolean isEmpty() {
        return text.length() == 0;
    }

    public boolean hasInput() {
        return text.length() > 0;
    }

    /** The codes of the key that the character at {@code index} was typed on. */
    public int[] getCodes(int index) {
        return codes.get(index);
    }

    /** Adds a character and its key's codes at the end. */
    public void append(int code, int[] keyCodes) {
        text.appendCodePoint(code);
        codes.add(copyOf(code, keyCodes));
    }

    /** Adds a character typed on a key of that one code. */
    public void append(int code) {
        append(code, null);
    }

    /** Inserts a character and its key's codes before {@code index}. */
    public void insert(int index, int code, int[] keyCodes) {
        text.insert(index, (char) code);
        codes.add(index, copyOf(code, keyCodes));
    }

    /** Replaces the character at {@code index}; its key's codes stay. */
    public void setCharAt(int index, char ch) {
        text.setCharAt(index, ch);
    }

    public void removeAt(int index) {
        text.deleteCharAt(index);
        codes.remove(index);
    }

    public void deleteLast() {
        int size = text.length();
        if (size > 0) {
            removeAt(size - 1);
        }
    }

    /** Drops the first {@code count} characters (they were committed). */
    public void deleteFront(int count) {
        int n = Math.min(count, text.length());
        text.delete(0, n);
        codes.subList(0, n).clear();
    }

    public void clear() {
        text.setLength(0);
        codes.clear();
        selectedIndex = NO_SELECTION;
        firstCharCapitalized = false;
        autoCapitalized = false;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** True when the first key stands for more than one character (a 9-key key). */
    public boolean isFirstKeyAmbiguous() {
        return !codes.isEmpty() && codes.get(0) != null && codes.get(0).length > 1;
    }

    public boolean isFirstCharCapitalized() {
        return firstCharCapitalized;
    }

    public void setFirstCharCapitalized(boolean capitalized) {
        firstCharCapitalized = capitalized;
    }

    public void setAutoCapitalized(boolean autoCapitalized) {
        this.autoCapitalized = autoCapitalized;
    }


    /** The typed word is a word: not empty and made of letters and digits only. */
    public boolean getValidWord() {
        if (text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isLetterOrDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return text.toString();
    }

    private static int[] copyOf(int code, int[] keyCodes) {
        return keyCodes == null ? new int[] {code} : keyCodes.clone();
    }
}
