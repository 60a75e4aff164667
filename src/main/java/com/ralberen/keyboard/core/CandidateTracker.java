package com.ralberen.keyboard.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyralin.llibrary.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <Pre>
 * 候选词记录: the words the user keeps from the candidate bar (the scene words).
 * </Pre>
 * A word kept from the bar's operation popup (plain, cloud or base word) gets an id and is shown
 * with the "known word" icon from then on; a word picked after a kept word is recorded against it
 * (per input mode). The words live in their own preferences file, so the scene-word screen can
 * clear them. The keyboard's mode and panel switches and the bar's events go to
 * {@link EventTracker}.
 */
public class CandidateTracker {
    private static final String PREFS = "candidate_tracker";
    private static final String KEY_NEXT_ID = "next_id";
    private static final String PREFIX_WORD = "w_";
    private static final String PREFIX_PAIR = "p_";
    private static final String SEP = "\t";

    private static volatile CandidateTracker instance;

    /** Kept words and their ids. */
    private final Map<String, Long> wordIds = new HashMap<>();
    /** "hint \t input mode \t word" pairs recorded after a kept word, with their counts. */
    private final Map<String, Integer> pairs = new HashMap<>();
    private long nextId;
    private boolean tracking;
    private boolean composing;
    private boolean loaded;

    private CandidateTracker() {
    }

    public static CandidateTracker getInstance() {
        if (instance == null) {
            synchronized (CandidateTracker.class) {
                if (instance == null) {
                    instance = new CandidateTracker();
                }
            }
        }
        return instance;
    }

    /** Loads the kept words (the service calls this when it starts). */
    public static void init() {
        getInstance().load();
    }

    /** Forgets every kept word and every pair recorded after one. */
    public static void clear() {
        CandidateTracker tracker = getInstance();
        synchronized (tracker) {
            tracker.wordIds.clear();
            tracker.pairs.clear();
            tracker.nextId = 0;
            tracker.loaded = true;
            prefs().edit().clear().apply();
        }
    }

    /** The first candidate shown for the pending text, recorded while a preview is open. */
    public static void recordPreview(CharSequence candidate, CharSequence pendingText) {
        if (candidate == null || pendingText == null) {
            return;
        }
        EventTracker.getInstance().track("candidate_preview", candidate, pendingText);
    }

    private static SharedPreferences prefs() {
        return ContextUtils.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        SharedPreferences sp = prefs();
        nextId = sp.getLong(KEY_NEXT_ID, 0);
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            String key = e.getKey();
            if (key.startsWith(PREFIX_WORD) && e.getValue() instanceof Long) {
                wordIds.put(key.substring(PREFIX_WORD.length()), (Long) e.getValue());
            } else if (key.startsWith(PREFIX_PAIR) && e.getValue() instanceof Integer) {
                pairs.put(key.substring(PREFIX_PAIR.length()), (Integer) e.getValue());
            }
        }
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    /** Whether the word was kept (context is the text before it, unused for a kept word). */
    public synchronized boolean isKnownWord(String word, String context) {
        load();
        return word != null && wordIds.containsKey(word);
    }

    /** The id of a kept word, or -1. The input mode does not change a kept word's id. */
    public synchronized long queryWordId(String word, String inputMode) {
        load();
        Long id = word == null ? null : wordIds.get(word);
        return id == null ? -1L : id;
    }

    /** Records that the word was picked after the kept word hint in the input mode. */
    public synchronized void recordWord(String word, String hint, String extra, String inputMode) {
        if (word == null || hint == null) {
            return;
        }
        load();
        String key = hint + SEP + inputMode + SEP + word;
        Integer count = pairs.get(key);
        int value = count == null ? 1 : count + 1;
        pairs.put(key, value);
        prefs().edit().putInt(PREFIX_PAIR + key, value).apply();
    }

    /** Keeps a word of the bar (its pinyin and its code as the engine gave them). */
    public void trackWord(String word, String pinyin, String code) {
        keep(word, "word", pinyin, code);
    }

    /** Keeps a cloud candidate. */
    public void trackCloudWord(String word, String pinyin, String code) {
        keep(word, "cloud", pinyin, code);
    }

    /** Keeps a base-dictionary word. */
    public void trackBaseWord(String word, String pinyin, String code) {
        keep(word, "base", pinyin, code);
    }

    private synchronized void keep(String word, String source, String pinyin, String code) {
        if (word == null || word.length() == 0) {
            return;
        }
        load();
        if (!wordIds.containsKey(word)) {
            long id = nextId++;
            wordIds.put(word, id);
            prefs().edit().putLong(PREFIX_WORD + word, id).putLong(KEY_NEXT_ID, nextId).apply();
        }
        EventTracker.getInstance().track("candidate_keep", source, word, pinyin, code);
    }

    /** A suggestion committed with one of its pinyin codes, under the current cloud tag. */
    public void trackWordCommit(String word, String pinyinCode, String extra, String tag) {
        if (tracking) {
            EventTracker.getInstance().track("candidate_commit", word, pinyinCode, tag);
        }
    }

    public void trackEvent(int event) {
        trackEvent(event, -1);
    }

    public void trackEvent(int event, int value) {
        if (tracking) {
            EventTracker.getInstance().track("candidate_event", event, value);
        }
    }

    /** The keyboard entered a mode (English with or without auto capitals, ...). */
    public void recordMode(int mode) {
        if (tracking) {
            EventTracker.getInstance().track("keyboard_mode", mode);
        }
    }

    /** The keyboard switched to a panel or mode. */
    public void record(int mode) {
        recordMode(mode);
    }

    /** A composed text was committed (counted once per composition). */
    public void recordCommit() {
        if (tracking && composing) {
            EventTracker.getInstance().track("composing_commit");
        }
        composing = false;
    }

    public void onComposingUpdated() {
        composing = true;
    }

    /** The composition ended (the candidate was picked or dropped). */
    public void reset() {
        composing = false;
    }

    /** A tracked candidate that the bar highlights. */
    public static class Update {
        private final CharSequence candidate;

        public Update(CharSequence candidate) {
            this.candidate = candidate;
        }

        public CharSequence getCandidate() {
            return candidate;
        }
    }
}
