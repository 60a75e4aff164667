package com.ralberen.keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * The labelled items of the common symbols: an emoji or an emoticon picked from the candidates is
 * kept among the recent symbols ({@link CommonSymbolStore}, file {@code lately_used_symbol.dat})
 * as {@code <label>%27<text>}, where the label tells its kind (1 emoji, 2 emoticon, 3 symbol);
 * kind 0 is the plain text, as the symbol panel keeps it.
 */
public class KeyLabelProvider {

    /** Between a label and its text. */
    public static final String SEPARATOR = "%27";

    /** The labels of the kinds 0 to 3; kind 0 has none. */
    private static final String[] LABELS = {"", "emoji", "emoticon", "symbol"};

    private static final KeyLabelProvider instance = new KeyLabelProvider();

    /** 0: labelled items are listed with the common symbols. */
    private int displayMode;

    public static KeyLabelProvider getInstance() {
        return instance;
    }

    public static KeyLabelProvider current() {
        return instance;
    }

    /** The label of kind {@code kind}. */
    public String getLabel(int kind) {
        return kind > 0 && kind < LABELS.length ? LABELS[kind] : "";
    }

    /** {@code text} as an item of kind {@code kind} (kind 0: the text itself). */
    public String getForm(String text, int kind) {
        if (text == null || kind <= 0 || kind >= LABELS.length || isKeyLabel(text)) {
            return text;
        }
        return LABELS[kind] + SEPARATOR + text;
    }

    public String prefixOf(String text, int kind) {
        return getForm(text, kind);
    }

    public String wrapCandidate(String text, int kind) {
        return getForm(text, kind);
    }

    /** Whether {@code text} is a labelled item. */
    public boolean isKeyLabel(String text) {
        if (text == null) {
            return false;
        }
        String[] parts = text.split(SEPARATOR);
        if (parts.length != 2) {
            return false;
        }
        for (int i = 1; i < LABELS.length; i++) {
            if (LABELS[i].equals(parts[0])) {
                return true;
            }
        }
        return false;
    }

    /** The text of a labelled item (what is committed); other text as it is. */
    public String labelOf(String text) {
        if (!isKeyLabel(text)) {
            return text;
        }
        return text.substring(text.indexOf(SEPARATOR) + SEPARATOR.length());
    }

    public String convert(String text) {
        return labelOf(text);
    }

    /** Whether the recent symbols hold {@code item}. */
    public boolean contains(String item) {
        return item != null && CommonSymbolStore.getInstance().contains(item);
    }

    /** {@code item} was used: it goes to the front of the recent symbols. */
    public void update(String item) {
        CommonSymbolStore.getInstance().addSymbol(item);
    }

    public void deleteCandidate(String item) {
        CommonSymbolStore store = CommonSymbolStore.getInstance();
        store.remove(item);
        store.save();
    }

    /** The newest labelled items, at most {@code max}; none while display mode is not 0. */
    public List<String> getLabelList(int max) {
        List<String> labels = new ArrayList<String>();
        if (displayMode != 0) {
            return labels;
        }
        for (CharSequence item : CommonSymbolStore.getInstance().getSymbols()) {
            if (labels.size() >= max) {
                break;
            }
            if (isKeyLabel(item.toString())) {
                labels.add(item.toString());
            }
        }
        return labels;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /** The recent symbols file was restored: it is read again. */
    public void reload() {
        CommonSymbolStore.getInstance().reload();
    }

    /** The keyboard starts: labelled items are listed again. */
    public void reset() {
        displayMode = 0;
    }
}
