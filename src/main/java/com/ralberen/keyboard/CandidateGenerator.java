package com.ralberen.keyboard;

import com.brinotro.chocolateime.Engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the engine for the candidates of the word being composed, in the engine's current search
 * mode (9-key or QWERTY pinyin, strokes, English), with the text before the cursor as context.
 */
public class CandidateGenerator {

    /** Candidates fetched per query; more come from {@code Engine.fetchMoreCandidates}. */
    private static final int PAGE_SIZE = 32;

    private final Engine engine = Engine.getInstance();

    /**
     * The candidates for the typed keys of {@code buffer} (and the pinyin reading picked in it),
     * after {@code previousText}; empty when the engine has none.
     */
    public List<CharSequence> generateCandidates(String previousText, ComposingBuffer buffer) {
        List<CharSequence> list = engine.queryCandidates(previousText == null ? "" : previousText,
                buffer.getText().toString(), 0, buffer.getSelectedIndex(), PAGE_SIZE);
        return list == null ? new ArrayList<CharSequence>() : list;
    }

    /** The engine matches full pinyin typed on the QWERTY layout. */
    public boolean isPinyinOnlyMode() {
        return engine.isPinyinOnlyMode();
    }

    /** The word is in the engine's dictionary of the current language. */
    public boolean isValidWord(CharSequence word) {
        return word != null && engine.findCache(word.toString());
    }
}
