package com.ralberen.keyboard;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.ComposingHelper;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.latinime.PinyinMatchResult;
import com.cyralin.llibrary.bugtags.report.CrashReporter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;

public class MiYuIMEService extends InputMethodService
        implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener,
        ConfigConstants, CustomKeyboardView.OnKeyPressListener,
        CustomKeyboardView.OnPopupListener, Observer {

    private static String localeTag;
    private String languageCode;
    private boolean composingCommitted;
    private CharSequence lastUserWord;
    private String composingText;
    private CandidateView candidateView;
    private int sessionCount;
    private boolean firstKeyFixed;
    private boolean keyHintEnabled;
    private boolean autoSpaceEnabled;
    private long lastKeyTime;
    private boolean userWordAdded;
    private boolean autoSpaceAllowed;
    private boolean autoSpaceInserted;
    private LatinKeyboardView keyboardView;
    private KeyboardController keyboardController;
    private boolean spaceHandled;
    private ComposingHelper activeTheme = null;
    private boolean autoCapitalize3 = false;
    private StringBuilder composingBuffer = new StringBuilder();
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private boolean enabled = true;
    private List<CharSequence> candidateList = null;
    /**
     * -1 means no part of the buffer is active.
     */
    private int activeBufferIndex = -1;
    private boolean composingEmpty = true;
    private SpannableStringBuilder composingSpannable = new SpannableStringBuilder();
    private boolean chineseMode = true;
    private int selectionOffset = 0;
    private int bufferOffset = 0;
    // Time between consecutive key presses, one entry per key
    private ArrayList<Integer> keyIntervals;
    // Indices into keyIntervals, ordered from the longest interval to the shortest
    private ArrayList<Integer> sortedIntervalIndices;
    private boolean autoCapsEnabled;
    private boolean composing3;
    private ArrayList<Integer> strokeKeys;
    private int commitCount;
    private int baseIndex;
    protected Engine engine;

    abstract class GifRunnable implements Runnable {
        public boolean active;
        public GifInfoBean gifInfo;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean pending;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }
    }

    public interface ServiceListener {
        void onAttached(MiYuIMEService service);

        void onDetached(MiYuIMEService service);
    }

    private class Margins {
        int left;
        int top;
        int right;
        int bottom;
    }

    private class Padding {
        int left;
        int top;
        int right;
        int bottom;
    }

    /**
     * Groups the candidates by how their pinyin is split into syllables and reorders them by group,
     * keeping the match lengths and the other per-candidate lists in step.
     */
    public List<CharSequence> reorderCandidates(List<CharSequence> list, String[] segmentations,
            ArrayList<Integer> matchLengths, ArrayList<Integer> types, ArrayList<Integer> extras,
            boolean[] reordered) {
        List<CharSequence> result;
        boolean changed;
        Exception e;
        block: {
            HashSet<String> splitPoints;
            CharSequence first;
            List<String> keys;
            ArrayList<Integer> newMatchLengths;
            ArrayList<Integer> newTypes;
            ArrayList<Integer> newExtras;
            Map<String, String> groups;
            try {
                result = list;
                // When reordering is disabled or there are fewer than two candidates, the list is
                // returned as is and reordered is not written.
                if (!isSplitReorderEnabled() || list.size() < 2) {
                    return list;
                }
                groups = new HashMap<>();
                splitPoints = new HashSet<>();
                first = list.get(0);
                keys = new ArrayList<>();
                if (list != null) {
                    int lastLength = 0;
                    boolean grown = false;
                    for (int index = 0; index < list.size() && index < segmentations.length; index++) {
                        // A segmentation is a comma-separated list of syllables, and the key
                        // records where they split as running offsets of every syllable but the
                        // last. "xi,an" gives "2,", "x,i,an" gives "1,2," and an unsplit "xian"
                        // gives "0".
                        String[] parts = segmentations[index].split(",");
                        String key;
                        if (parts.length > 1) {
                            key = "";
                            int offset = 0;
                            for (int p = 0; p < parts.length - 1 && p < parts.length; p++) {
                                offset += parts[p].length();
                                key = key + String.valueOf(offset) + ",";
                            }
                            Collections.addAll(splitPoints, key.split(","));
                        } else {
                            key = "0";
                        }
                        // Once a key is longer than the one before it, this key and every later
                        // one get an "A" prefix. Those candidates then never share a group with
                        // earlier ones, even when their split points match. lastLength keeps the
                        // unprefixed length.
                        if (!grown && lastLength > 0 && key.length() > lastLength) {
                            grown = true;
                        }
                        lastLength = key.length();
                        if (grown) {
                            key = "A" + key;
                        }
                        if (!keys.contains(key)) {
                            keys.add(key);
                        }
                        String indices = groups.get(key);
                        if (indices == null) {
                            indices = "";
                        }
                        // Each group lists candidate indices in their original order, as in
                        // "0,3,5,", so the ranking within a group is kept.
                        groups.put(key, indices + String.valueOf(index) + ",");
                    }
                }
                // With a single group the order cannot change, so the input list is returned
                // untouched and reordered[0] is false.
                if (groups.size() <= 1) {
                    changed = false;
                    break block;
                }
                newMatchLengths = new ArrayList<>();
                newTypes = new ArrayList<>();
                if (extras != null) {
                    newExtras = new ArrayList<>();
                } else {
                    newExtras = null;
                }
                result = new ArrayList<>();
            } catch (Exception e1) {
                e = e1;
                result = null;
                CrashReporter.getInstance().report(e);
                return result;
            }
            try {
                // Candidates are emitted group by group in the order sortSegmentations returns.
                // firstIndex ends up as the original index of the new head.
                List<String> sortedKeys = sortSegmentations(keys, splitPoints);
                int firstIndex;
                if (sortedKeys != null) {
                    firstIndex = -1;
                    for (int k = 0; k < sortedKeys.size() && k < sortedKeys.size() && k < groups.size(); k++) {
                        String indices = groups.get(sortedKeys.get(k));
                        if (indices != null) {
                            String[] indexParts = indices.split(",");
                            if (firstIndex < 0) {
                                firstIndex = Integer.valueOf(indexParts[0]);
                            }
                            for (int j = 0; j < indexParts.length && j < indexParts.length && j < list.size()
                                    && j < matchLengths.size() && j < types.size()
                                    && (extras == null || j < extras.size()); j++) {
                                int intValue = Integer.valueOf(indexParts[j]);
                                result.add(list.get(intValue));
                                newMatchLengths.add(matchLengths.get(intValue));
                                newTypes.add(types.get(intValue));
                                if (extras != null) {
                                    newExtras.add(extras.get(intValue));
                                }
                            }
                        }
                    }
                } else {
                    firstIndex = -1;
                }
                // When a different candidate now leads, the composing text from position 0 is
                // rewritten from that candidate's segmentation.
                if (!first.equals(result.get(0))) {
                    replaceComposing(convertSegmentation(segmentations[firstIndex < 0 ? 0 : firstIndex],
                            ((Integer) engine.getMatchLengths().get(0)).intValue()), 0);
                    changed = true;
                } else {
                    changed = false;
                }
                // The caller's matchLengths, types and extras are overwritten in place so their
                // positions line up with the returned list.
                for (int i = 0; i < newMatchLengths.size() && i < matchLengths.size() && i < types.size()
                        && i < newMatchLengths.size() && i < newTypes.size()
                        && (newExtras == null || i < newExtras.size()); i++) {
                    matchLengths.set(i, newMatchLengths.get(i));
                    types.set(i, newTypes.get(i));
                    if (extras != null && i < extras.size()) {
                        extras.set(i, newExtras.get(i));
                    }
                }
            } catch (Exception e1) {
                e = e1;
                // A failure while rebuilding returns the partly built list and leaves reordered
                // unwritten.
                CrashReporter.getInstance().report(e);
                return result;
            }
        }
        try {
            reordered[0] = changed;
            return result;
        } catch (Exception e1) {
            e = e1;
        }
        CrashReporter.getInstance().report(e);
        return result;
    }

    /**
     * Appends one interval per key and keeps sortedIntervalIndices ordered from longest to
     * shortest. A negative argument means the time since the previous key is measured. The first
     * key always records 0, and only positive intervals are ranked.
     */
    private void recordTiming(int interval) {
        long now = SystemClock.uptimeMillis();
        if (keyIntervals.size() == 0) {
            interval = 0;
        } else if (interval < 0) {
            interval = (int) (now - lastKeyTime);
        }
        keyIntervals.add(Integer.valueOf(interval));
        if (interval > 0) {
            int size = keyIntervals.size();
            int pos = 1;
            int newIndex = size - 1;
            if (sortedIntervalIndices.size() == 0) {
                sortedIntervalIndices.add(Integer.valueOf(newIndex));
            } else {
                int longest = keyIntervals.get(sortedIntervalIndices.get(0).intValue()).intValue();
                int shortest = keyIntervals.get(
                        sortedIntervalIndices.get(sortedIntervalIndices.size() - 1).intValue()).intValue();
                // Ties go ahead of the equal entry already present. Example: intervals [0, 120,
                // 80] ranked [1, 2]. A new 100 at index 3 is below 120 and above 80, so it is
                // inserted at position 1, giving [1, 3, 2].
                if (interval >= longest) {
                    sortedIntervalIndices.add(0, Integer.valueOf(newIndex));
                } else if (interval > shortest) {
                    // The scan starts at 1 because position 0 is already known to be longer. The
                    // last entry is shorter than interval, so the loop always finds a place.
                    for (; pos < sortedIntervalIndices.size(); pos++) {
                        if (interval >= keyIntervals.get(sortedIntervalIndices.get(pos).intValue()).intValue()) {
                            sortedIntervalIndices.add(pos, Integer.valueOf(newIndex));
                            break;
                        }
                    }
                } else {
                    sortedIntervalIndices.add(Integer.valueOf(newIndex));
                }
            }
        }
        // The clock is advanced even when an explicit interval was passed.
        lastKeyTime = now;
    }

    private void resetTiming(boolean clearAll) {
        removeTiming(clearAll, -1);
    }

    private void removeTimingAt(int index) {
        removeTiming(false, index);
    }

    /** Clears all timings, or removes the one at the given index (the last one when negative). */
    private void removeTiming(boolean clearAll, int index) {
        if (clearAll) {
            keyIntervals.clear();
            sortedIntervalIndices.clear();
        } else {
            // The clock restarts here, so the next key's interval is measured from this removal.
            lastKeyTime = SystemClock.uptimeMillis();
            if (keyIntervals.size() > 0) {
                if (index < 0) {
                    index = keyIntervals.size() - 1;
                } else if (index >= keyIntervals.size()) {
                    // An index past the end removes nothing.
                    index = -1;
                }
            } else {
                index = -1;
            }
            if (index >= 0) {
                keyIntervals.remove(index);
                // The index is removed by value, not by its position in the ranking.
                sortedIntervalIndices.remove(Integer.valueOf(index));
            }
        }
    }

    /** Rank of each key's interval in [start, end): higher for longer pauses, 0 when not ranked. */
    private int[] getTimingRanks(int start, int end) {
        // Returns null when there are no timings or the range is empty, so callers must check for
        // it.
        if (!keyIntervals.isEmpty() && end > start) {
            int[] ranks = new int[end - start];
            int size = sortedIntervalIndices.size();
            for (int i = start; i < end; i++) {
                int indexOf = sortedIntervalIndices.indexOf(i);
                if (indexOf < 0) {
                    ranks[i - start] = 0;
                } else {
                    // Ranks count up from the shortest end. With ranking [1, 3, 2], key 1 gets 3,
                    // key 3 gets 2, key 2 gets 1 and key 0, never ranked, gets 0.
                    ranks[i - start] = size - indexOf;
                }
            }
            return ranks;
        }
        return null;
    }

    /**
     * Adds s to the composing buffer, or replaces the buffer when append is false, turning v into
     * ü, then redraws. A null s changes nothing but still redraws.
     */
    private void appendComposing(String s, boolean append) {
        if (s != null) {
            int i = 0;
            if (!append) {
                composingBuffer.setLength(0);
            }
            if (isUmlautAfterLnOnly(false)) {
                char previous;
                // For the first character of s, the previous letter is the last one already in the
                // buffer, so an "l" typed earlier still turns a following "v" into "ü".
                if (composingBuffer.length() > 0) {
                    previous = composingBuffer.charAt(composingBuffer.length() - 1);
                } else {
                    previous = '\0';
                }
                for (; i < s.length(); i++) {
                    if (i > 0) {
                        previous = s.charAt(i - 1);
                    }
                    char c = s.charAt(i);
                    // 'v' stands for 'ü' only after l or n
                    if (c != 'v' && c != 'V' || !"lnLN".contains(String.valueOf(previous))) {
                        composingBuffer.append(c);
                    } else {
                        // An upper-case V also becomes a lower-case ü.
                        composingBuffer.append('\u00fc');
                    }
                }
            } else {
                // Without the l/n rule every lower-case v is converted, and upper-case V is kept.
                String replaced = s.replace('v', '\u00fc');
                composingBuffer.append(replaced);
            }
        }
        if (getCurrentInputConnection() != null) {
            // While part of the buffer is active, the styled spannable is shown; otherwise the
            // plain buffer is shown.
            if (activeBufferIndex >= 0) {
                updateComposingSpannable(composingBuffer.toString());
                updateComposingText(composingSpannable);
            } else {
                updateComposingText(composingBuffer);
            }
        }
    }

    /**
     * Overwrites as many characters at start as s holds, using the same v-to-ü rule, so the buffer
     * length never changes. An empty s or a range past the end of the buffer changes nothing, but
     * the text is still redrawn.
     */
    public void replaceComposing(String s, int start) {
        if (composingBuffer != null && getCurrentInputConnection() != null) {
            if (!TextUtils.isEmpty(s) && composingBuffer.length() >= s.length() + start) {
                int i = 0;
                String replaced;
                if (isUmlautAfterLnOnly(false)) {
                    StringBuilder builder = new StringBuilder();
                    // The letter before start decides whether a leading v becomes ü.
                    char previous = start > 0 ? composingBuffer.charAt(start - 1) : '\0';
                    for (; i < s.length(); i++) {
                        if (i > 0) {
                            previous = s.charAt(i - 1);
                        }
                        char c = s.charAt(i);
                        if (c != 'v' && c != 'V' || !"lnLN".contains(String.valueOf(previous))) {
                            builder.append(c);
                        } else {
                            builder.append('\u00fc');
                        }
                    }
                    replaced = builder.toString();
                } else {
                    replaced = s.replace('v', '\u00fc');
                }
                composingBuffer.replace(start, replaced.length() + start, replaced);
            }
            if (activeBufferIndex >= 0) {
                updateComposingSpannable(composingBuffer.toString());
                updateComposingText(composingSpannable);
            } else {
                updateComposingText(composingBuffer);
            }
        }
    }

    public void refreshComposing() {
        // toString() copies the text before appendComposing clears the buffer, so the v rule is
        // reapplied to the whole current text.
        appendComposing(composingBuffer.toString(), false);
    }

    private void commitSelectedCandidate() {
        if (isCandidateSelectMode() || isAssociationShown()) {
            // No selection counts as the first candidate.
            int max = Math.max(0, candidateView.getSelectedIndex());
            List<CharSequence> suggestions = candidateView.getSuggestions();
            if (suggestions.size() > max) {
                // The chosen text becomes the composing text without being committed. Dropping the
                // active index and spans makes later redraws use the plain buffer.
                updateComposingText(suggestions.get(max).toString());
                activeBufferIndex = -1;
                composingSpannable.clear();
                composingSpannable.clearSpans();
            }
        }
    }

    private void resetInputSession() {
        clearComposingState();
        sessionCount++;
    }

    /** Shows on the keyboard the key that is expected to be pressed next. */
    private void updateNextKeyHint() {
        if (composingEmpty) {
            return;
        }
        if (!keyHintEnabled) {
            // -1 clears the hint.
            showKeyHint(-1);
        } else if (isDigitMode(false)) {
            if (inputBuffer.getKeys().length() > 0) {
                showKeyHint(inputBuffer.getKeys().charAt(0));
            } else {
                showKeyHint(-1);
            }
        } else if (isPinyinMode()) {
            if (isPinyinFinished()) {
                showKeyHint(-1);
            } else if (selectionOffset < inputBuffer.getKeys().length()) {
                PinyinMatchResult result = engine.getPinyinMatchResult();
                if (result != null) {
                    showPinyinKeyHint(result.pinyin_match_result);
                } else {
                    showKeyHint(-1);
                }
            }
        } else if (isStrokeMode()) {
            // Stroke keys are read from baseIndex on, one step per commit.
            int index = commitCount + baseIndex;
            if (index < strokeKeys.size()) {
                showKeyHint(strokeKeys.get(index).intValue());
            } else {
                showKeyHint(-1);
            }
        } else if (activeBufferIndex + 1 < composingBuffer.length()) {
            // Only the very first key of an ambiguous sequence gets the extra flag, and only until
            // firstKeyFixed is set.
            if (activeBufferIndex < 0 && !firstKeyFixed && inputBuffer.isFirstKeyAmbiguous()) {
                showKeyHint(composingBuffer.charAt(activeBufferIndex + 1), true);
            } else {
                showKeyHint(composingBuffer.charAt(activeBufferIndex + 1));
            }
        }
        // Candidates are redrawn whenever the buffer is not empty, whichever hint was shown.
        showCandidates(candidateList, false, false, false);
    }

    private void addLastUserWord() {
        CharSequence word = lastUserWord;
        if (word != null && word.length() > 0) {
            UserDictionary.addWord(inputBuffer.getKeys(), lastUserWord);
            userWordAdded = true;
            commitCandidate(lastUserWord, -1);
        }
    }

    public void handleSpace(boolean wholeInput) {
        spaceHandled = true;
        boolean pinyinMode = isPinyinMode();
        boolean autoSpace = false;
        // Space commits the raw composing text when, outside pinyin and symbol mode, there is
        // nothing to pick. Otherwise it picks a candidate.
        if (!pinyinMode && (isRawInputMode() || !hasCandidates(true, false))
                && (!isCandidateBarShown(true) || !hasComposingText())
                && (!isCandidateSelectMode() && !autoCapsEnabled || activeBufferIndex >= 0 || isPredicting())
                && !isSymbolMode()) {
            if (!composing3) {
                boolean canAutoSpace = autoSpaceEnabled && autoSpaceAllowed && engine.isWordComplete();
                // A single letter only gets a space when it is a word of its own ("I", "a")
                if (canAutoSpace && !chineseMode && composingBuffer.length() == 1) {
                    List<CharSequence> suggestions = candidateView.getSuggestions();
                    // With no suggestions at all, the single letter also gets the space.
                    if (suggestions.size() <= 0
                            || suggestions.get(0) != null && suggestions.get(0).toString().matches("[iIaA]")) {
                        autoSpace = canAutoSpace;
                    }
                } else {
                    autoSpace = canAutoSpace;
                }
            }
            composingCommitted = true;
            commitComposing(getCurrentInputConnection());
            if (autoSpace) {
                insertAutoSpace();
                autoSpaceInserted = true;
            }
        } else {
            int selectedIndex = candidateView.getSelectedIndex();
            // No selection counts as the first candidate, and a null suggestion is picked as "".
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            List<CharSequence> suggestions = candidateView.getSuggestions();
            if (suggestions.size() > selectedIndex) {
                String s;
                if (suggestions.get(selectedIndex) == null) {
                    s = "";
                } else {
                    s = suggestions.get(selectedIndex).toString();
                }
                int matchLength;
                if (wholeInput) {
                    // When the whole input is taken, 65535 is passed instead of the candidate's
                    // own match length.
                    matchLength = 65535;
                    if (bufferOffset < composingSpannable.length()) {
                        // The text before bufferOffset in the composing spannable is put in front,
                        // so it goes out together with the candidate.
                        s = composingSpannable.subSequence(0, bufferOffset) + s;
                    }
                } else {
                    ArrayList<Integer> suggestionsMatchLengthList = candidateView.getSuggestionsMatchLengthList();
                    // Without a match-length entry for the selection, 0 is passed.
                    matchLength = suggestionsMatchLengthList != null && suggestionsMatchLengthList.size() > selectedIndex
                            ? suggestionsMatchLengthList.get(selectedIndex).intValue() : 0;
                }
                pickSuggestion(selectedIndex, s, matchLength);
            }
        }
    }
}
