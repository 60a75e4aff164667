package com.ralberen.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

import java.util.List;
import java.util.Locale;

/**
 * A keyboard layout loaded from an R.xml keyboard file (KeyboardState builds one per layout and
 * sets it on the key view). Besides the plain Keyboard it knows its layout mode, remembers how
 * each key was loaded (so restyled keys can be put back), and holds the caps lock, the
 * highlighted keys and the key a swipe already handled.
 */
public class ExtendedKeyboard extends Keyboard {

    /** Layout modes (the first argument of CandidateProvider.isCandidateCode). */
    public static final int LAYOUT_QWERTY = 0;
    public static final int LAYOUT_NINE_KEY = 1;
    public static final int LAYOUT_ENGLISH = 2;
    public static final int LAYOUT_SYMBOL = 3;
    public static final int LAYOUT_NUMBER = 4;

    /** The space key, and the key whose popup a long press on space shows while one is open. */
    public Key spaceKey;
    public Key fallbackKey;

    private final int layoutMode;
    private final String languageLabel;
    // How each key was loaded, by index: code, label, icon, preview, popup, text, width, height.
    private final int[] loadedCodes;
    private final CharSequence[] loadedLabels;
    private final Drawable[] loadedIcons;
    private final Drawable[] loadedPreviews;
    private final CharSequence[] loadedPopups;
    private final int[] loadedPopupResIds;
    private final CharSequence[] loadedTexts;
    private final int[] loadedWidths;
    private final int[] loadedHeights;
    private final boolean[] loadedRepeatable;
    private boolean capsLocked;
    private int[] activeKeys;
    private Key handledKey;

    /** Loads the layout at the size of the key view (width and height: the %p key sizes' base). */
    public ExtendedKeyboard(Context context, int xmlLayoutResId, int layoutMode, int width, int height) {
        super(context, xmlLayoutResId, 0, width, height);
        this.layoutMode = layoutMode;
        this.languageLabel = context.getResources().getConfiguration().locale.getDisplayLanguage(Locale.getDefault());
        List<Key> keys = getKeys();
        int n = keys.size();
        loadedCodes = new int[n];
        loadedLabels = new CharSequence[n];
        loadedIcons = new Drawable[n];
        loadedPreviews = new Drawable[n];
        loadedPopups = new CharSequence[n];
        loadedPopupResIds = new int[n];
        loadedTexts = new CharSequence[n];
        loadedWidths = new int[n];
        loadedHeights = new int[n];
        loadedRepeatable = new boolean[n];
        for (int i = 0; i < n; i++) {
            Key key = keys.get(i);
            // The %p widths are rounded: a row's last key may end past the width by a pixel or two.
            key.width = Math.min(key.width, width - key.x);
            loadedCodes[i] = key.codes != null && key.codes.length > 0 ? key.codes[0] : 0;
            loadedLabels[i] = key.label;
            loadedIcons[i] = key.icon;
            loadedPreviews[i] = key.iconPreview;
            loadedPopups[i] = key.popupCharacters;
            loadedPopupResIds[i] = key.popupResId;
            loadedTexts[i] = key.text;
            loadedWidths[i] = key.width;
            loadedHeights[i] = key.height;
            loadedRepeatable[i] = key.repeatable;
            if (loadedCodes[i] == ' ') {
                spaceKey = key;
            }
        }
        fallbackKey = spaceKey;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    /** The first key whose primary code is code, or null. */
    public Key findKey(int code) {
        int index = findKeyIndex(code);
        return index >= 0 ? getKeys().get(index) : null;
    }

    /** The index of the first key whose primary code is code, or -1. */
    public int findKeyIndex(int code) {
        List<Key> keys = getKeys();
        for (int i = 0; i < keys.size(); i++) {
            Key key = keys.get(i);
            if (key.codes != null && key.codes.length > 0 && key.codes[0] == code) {
                return i;
            }
        }
        return -1;
    }

    /** Puts the shift and/or the enter key back as loaded; the shift key shows the caps lock. */
    public void refreshKeys(boolean shiftKey, boolean enterKey) {
        List<Key> keys = getKeys();
        for (int i = 0; i < keys.size(); i++) {
            if (shiftKey && loadedCodes[i] == Keyboard.KEYCODE_SHIFT) {
                Key key = keys.get(i);
                restore(key, i);
                key.on = capsLocked;
            } else if (enterKey && loadedCodes[i] == '\n') {
                restore(keys.get(i), i);
            }
        }
    }

    /** Switches on the keys whose codes are given (null clears them all). */
    public void setActiveKeys(int[] codes) {
        int[] previous = activeKeys;
        activeKeys = codes;
        if (previous != null) {
            for (int code : previous) {
                Key key = findKey(code);
                if (key != null) {
                    key.on = false;
                }
            }
        }
        if (codes != null) {
            for (int code : codes) {
                Key key = findKey(code);
                if (key != null) {
                    key.on = true;
                }
            }
        }
    }

    public void setCapsLocked(boolean locked) {
        capsLocked = locked;
        setShifted(locked);
        Key shift = findKey(Keyboard.KEYCODE_SHIFT);
        if (shift != null) {
            shift.on = locked;
        }
    }

    public boolean isLocked() {
        return capsLocked;
    }

    /** Shows the input language on the space key, or its loaded label. */
    public void setLanguageIndicator(boolean on) {
        if (spaceKey != null) {
            int index = getKeys().indexOf(spaceKey);
            spaceKey.label = on ? languageLabel : loadedLabels[index];
        }
    }

    public boolean isKeyHandled(Key key) {
        return key != null && key == handledKey;
    }

    /** A swipe on a letter key enters its upper case once; the key counts as handled until released. */
    public void handleSwipe(Key key, int mode) {
        handledKey = key;
        if (isLetter(key) && !isShifted()) {
            setShifted(true);
        }
    }

    public boolean isSpaceBlocked() {
        return spaceKey == null;
    }

    public boolean isSymbolMode() {
        return layoutMode == LAYOUT_SYMBOL;
    }

    public boolean isLetterKeyboard() {
        for (Key key : getKeys()) {
            if (isLetter(key)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a long press may enter the key's digit (numeric) or its other character. */
    public boolean isInputAllowed(boolean numeric) {
        return numeric ? layoutMode == LAYOUT_NUMBER || layoutMode == LAYOUT_NINE_KEY : layoutMode != LAYOUT_SYMBOL;
    }

    /** The number of key rows. */
    public int getRowCount() {
        int rows = 0;
        int lastY = Integer.MIN_VALUE;
        for (Key key : getKeys()) {
            if (key.y != lastY) {
                rows++;
                lastY = key.y;
            }
        }
        return rows;
    }

    /** Whether some row has a gap wider than a key between two of its keys. */
    public boolean hasSplitRows() {
        List<Key> keys = getKeys();
        for (int i = 1; i < keys.size(); i++) {
            Key prev = keys.get(i - 1);
            Key key = keys.get(i);
            if (key.y == prev.y && key.x - (prev.x + prev.width) > Math.min(key.width, prev.width)) {
                return true;
            }
        }
        return false;
    }

    /** Drops shift (not a caps lock), the highlighted keys and the handled swipe. */
    public void resetState() {
        if (!capsLocked) {
            setShifted(false);
        }
        setActiveKeys(null);
        clearPressState();
    }

    public void clearPressState() {
        handledKey = null;
        for (Key key : getKeys()) {
            key.pressed = false;
        }
    }

    public void onKeyReleased() {
        if (handledKey != null && isLetter(handledKey) && !capsLocked) {
            setShifted(false);
        }
        clearPressState();
    }

    /** Space left of the first key. */
    public int getLeftOffset() {
        int left = Integer.MAX_VALUE;
        for (Key key : getKeys()) {
            left = Math.min(left, key.x);
        }
        return left == Integer.MAX_VALUE ? 0 : left;
    }

    /** Space right of the last key. */
    public int getRightOffset() {
        int right = 0;
        for (Key key : getKeys()) {
            right = Math.max(right, key.x + key.width);
        }
        return Math.max(0, getMinWidth() - right);
    }

    public void resetKeyStyle(Key key, int index) {
        restore(key, index);
        key.sticky = false;
        key.on = false;
    }

    /** The apostrophe key: the word key label while shown, and the separator hint as its popup. */
    public void applyKeyStyle(Key key, int index, boolean showWordKey, boolean showHint) {
        key.label = showWordKey ? "\uff07" : loadedLabels[index];
        key.sticky = showWordKey;
        key.popupCharacters = showHint ? "'" : loadedPopups[index];
    }

    public void updateDeleteKey(Key key, int index) {
        restore(key, index);
        key.repeatable = loadedRepeatable[index];
    }

    public void updateKeyLabel(Key key, int index, boolean limited) {
        key.label = loadedLabels[index];
        key.icon = loadedIcons[index];
    }

    public void updateShiftKey(Key key, int index) {
        key.on = capsLocked || isShifted();
    }

    /** The loaded icon, dimmed while the key is not ready or its input is inactive. */
    public void updateKeyIcon(Key key, int index, boolean ready, boolean inactive) {
        Drawable icon = loadedIcons[index];
        if (icon != null) {
            icon = icon.mutate();
            icon.setAlpha(ready && !inactive ? 255 : 128);
        }
        key.icon = icon;
    }

    /** Puts the enter key back as loaded and scales it by the width and height ratios. */
    public void resizeKey(Resources resources, int widthRatio, int heightRatio) {
        int index = findLoadedIndex('\n');
        if (index < 0) {
            return;
        }
        Key key = getKeys().get(index);
        restore(key, index);
        key.width = loadedWidths[index] * widthRatio;
        key.height = loadedHeights[index] * heightRatio;
    }

    /** Whether the key no longer looks as it was loaded. */
    public boolean hasKeyChanged(Key key, int index) {
        return key.codes[0] != loadedCodes[index] || key.label != loadedLabels[index] || key.icon != loadedIcons[index]
                || key.width != loadedWidths[index] || key.height != loadedHeights[index];
    }

    /** Puts the key's label and icon back as loaded; true if that changed them. */
    public boolean updateKeyState(Key key, int index) {
        boolean changed = key.label != loadedLabels[index] || key.icon != loadedIcons[index];
        key.label = loadedLabels[index];
        key.icon = loadedIcons[index];
        return changed;
    }

    /** The symbol a key of that code enters besides its code (its text, else a label that is no plain character), or null. */
    public String getSymbol(int primaryCode) {
        Key key = findKey(primaryCode);
        if (key == null) {
            return null;
        }
        if (key.text != null) {
            return key.text.toString();
        }
        if (key.label != null && !key.label.toString().equals(String.valueOf((char) primaryCode))) {
            return key.label.toString();
        }
        return null;
    }

    /** The symbol key as the 词/单字 switch: on while the switch can be used; true if that changed. */
    public boolean updateSymbolKey(Key key, int index, boolean selected) {
        boolean changed = key.on != selected;
        key.on = selected;
        return changed;
    }

    private int findLoadedIndex(int code) {
        for (int i = 0; i < loadedCodes.length; i++) {
            if (loadedCodes[i] == code) {
                return i;
            }
        }
        return -1;
    }

    private void restore(Key key, int index) {
        key.codes[0] = loadedCodes[index];
        key.label = loadedLabels[index];
        key.icon = loadedIcons[index];
        key.iconPreview = loadedPreviews[index];
        key.popupCharacters = loadedPopups[index];
        key.popupResId = loadedPopupResIds[index];
        key.text = loadedTexts[index];
        key.repeatable = loadedRepeatable[index];
    }

    private static boolean isLetter(Key key) {
        return key.codes != null && key.codes.length > 0 && Character.isLetter(key.codes[0]);
    }
}
