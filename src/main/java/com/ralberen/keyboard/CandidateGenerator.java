package com.ralberen.keyboard;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.util.SettingsStore;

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

    /** The pinyin reading picked in the last query's buffer (NO_SELECTION: none). */
    private int selectedIndex = ComposingBuffer.NO_SELECTION;
    /** How many candidates of the first row fit in the bar (0: all of them). */
    private int overflowIndex;
    /** LatinIME's correction mode: 0 none, 1 quick fixes only, 2 full auto-correction. */
    private int correctionMode;
    /** Quick fixes apply: the keyboard types the language of the editor's locale. */
    private boolean quickFixesEnabled;

    /**
     * The candidates for the typed keys of {@code buffer} (and the pinyin reading picked in it),
     * after {@code previousText}; empty when the engine has none.
     */
    public List<CharSequence> generateCandidates(String previousText, ComposingBuffer buffer) {
        selectedIndex = buffer.getSelectedIndex();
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

    /** Spelling correction is on: the predictions are filtered. */
    public boolean isEnabled() {
        return SettingsStore.isInputCorrectEnabled();
    }

    /** The predictions without empty entries and repeats, in their order. */
    public List<CharSequence> filter(List<CharSequence> candidates) {
        List<CharSequence> result = new ArrayList<CharSequence>();
        if (candidates == null) {
            return result;
        }
        List<String> seen = new ArrayList<String>();
        for (CharSequence candidate : candidates) {
            if (candidate == null || candidate.toString().trim().length() == 0) {
                continue;
            }
            String text = candidate.toString();
            if (!seen.contains(text)) {
                seen.add(text);
                result.add(candidate);
            }
        }
        return result;
    }

    /** The pinyin that the engine keeps for the word (its code), or null when it has none. */
    public String lookup(String word) {
        if (word == null) {
            return null;
        }
        String pinyin = engine.getPinyinOfCandidate(word, true);
        return pinyin == null || pinyin.equals(word) ? null : pinyin;
    }

    /** The key is a letter that the current language composes with (pinyin: also the separator). */
    public boolean matchesKey(CandidateHandler language, int code) {
        if (isDirectKey(language, code)) {
            return true;
        }
        return code == '\'' && language != null && language.getLanguage().startsWith("zh");
    }

    /** The key types a letter of the word (a to z, either case). */
    public boolean isDirectKey(CandidateHandler language, int code) {
        return (code >= 'a' && code <= 'z') || (code >= 'A' && code <= 'Z');
    }

    /**
     * The keys that can go on with the syllable being typed on the QWERTY pinyin layout (their
     * codes, to light them), or null when nothing is composed or the layout is not QWERTY pinyin.
     */
    public int[] getSegmentBoundaries() {
        if (!engine.isPinyinOnlyMode()) {
            return null;
        }
        String composition = engine.getPinyinComposition();
        if (composition == null || composition.length() == 0) {
            return null;
        }
        String last = composition.substring(composition.lastIndexOf('\'') + 1);
        if (last.length() == 0) {
            return null;
        }
        String[] syllables = engine.getPinyinTable();
        List<Integer> next = new ArrayList<Integer>();
        for (String syllable : syllables) {
            if (syllable != null && syllable.length() > last.length() && syllable.startsWith(last)) {
                Integer code = Integer.valueOf(syllable.charAt(last.length()));
                if (!next.contains(code)) {
                    next.add(code);
                }
            }
        }
        if (next.isEmpty()) {
            return null;
        }
        int[] codes = new int[next.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = next.get(i).intValue();
        }
        return codes;
    }

    /** The first candidate stays where it is: a pinyin reading was picked. */
    public boolean isPinned() {
        return selectedIndex != ComposingBuffer.NO_SELECTION;
    }

    /** How many candidates of the first row fit in the bar (0: all of them). */
    public void setOverflowIndex(int overflowIndex) {
        this.overflowIndex = overflowIndex;
    }

    /** The correction mode (LatinIME's setCorrectionMode): 0 none, 1 quick fixes, 2 full. */
    public void setMode(int mode) {
        correctionMode = mode;
        applyCorrection();
    }

    /** Quick fixes on or off (LatinIME's setAutoTextEnabled: only in the locale's language). */
    public void setEnabled(boolean enabled) {
        quickFixesEnabled = enabled;
        applyCorrection();
    }

    /** The engine corrects typed words in full mode, and in quick-fix mode while fixes apply. */
    private void applyCorrection() {
        Engine.setNeedAutoCorrectionNative(correctionMode == 2 || correctionMode == 1 && quickFixesEnabled);
    }
}
