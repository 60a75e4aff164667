package com.ralberen.keyboard;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.os.MessageQueue;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.latinime.PinyinMatchResult;
import com.ralberen.keyboard.util.PreferenceHelper;
import com.ralberen.keyboard.util.SettingsStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

public class MiYuIMEService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener,
        GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyVisibilityListener, Observer {
    private static Resources resources;
    /**
     * 19968 is 0x4E00, the first code point of the CJK Unified Ideographs block.
     */
    public static final int CJK_START = 19968;
    public static boolean compositionUpdated;
    /**
     * One span instance is shared by every service instance and every spannable it is set on.
     */
    private static final UnderlineSpan underlineSpan = new UnderlineSpan();
    private static boolean autoSelectFirst = true;
    private int candidateCount;
    private AlertDialog inputDialog;
    private int composingOffset;
    private int composingCursor;
    private CharSequence defaultCommitText;
    private boolean candidateVisible;
    private boolean predictionDisabled;
    private boolean composingActive;
    private int inputType;
    private String currentPinyin;
    private HWKeyboardMiYuView handwritingView;
    private int composingStart;
    private int altInputType;
    private LatinKeyboardView keyboardView;
    private CandidateHandler inputState;
    private CandidateGenerator candidateProvider;
    private boolean autoCommitEnabled = true;
    private StringBuilder composingBuffer = new StringBuilder();
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private boolean enabled = true;
    private boolean candidateCleared = false;
    private List<CharSequence> candidateList = null;
    private int activeBufferIndex = -1;
    private boolean composingEmpty = true;
    private SpannableStringBuilder composingSpannable = new SpannableStringBuilder();
    private boolean backspaceHandled = false;
    private ComposingBuffer secondaryBuffer = new ComposingBuffer();
    private int ambiguityDepth = 0;
    private int ambiguitySegment = 0;
    private ComposingBuffer altState = new ComposingBuffer();
    private ComposingBuffer backupComposition = new ComposingBuffer();
    private int selectionOffset = 0;
    private boolean hasOverflow = false;
    private boolean showOverflowHint = false;
    private boolean dirtyState;
    private ArrayList<Integer> candidateOffsets;
    private ArrayList<Integer> charCodeList;
    private boolean autoSplitEnabled;
    private ArrayList<Integer> apostropheIndices;
    private boolean autoCapsEnabled;
    private boolean inPartialCommit;
    private boolean deleteOnlyMode;
    private boolean fromCandidate;
    private boolean isEnterPending;
    private int choiceIndex;
    private int commitCount;
    private int consumedLength;
    protected Engine engine;

    /**
     * Carries a gif and a pending flag for an idle handler; subclasses supply queueIdle.
     */
    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean pending;

        public void setGifInfo(GifInfoBean gifInfoBean) {
            this.gifInfo = gifInfoBean;
        }

        public void setPending(boolean z) {
            this.pending = z;
        }
    }

    public interface ServiceListener {
        void onServiceAttached(MiYuIMEService miYuIMEService);

        void onServiceCreated(MiYuIMEService miYuIMEService);
    }

    private class Bounds {
        int bottom;
        int left;
        int right;
        int top;
    }

    private void updateCandidates(ComposingBuffer first, ComposingBuffer second, ComposingBuffer third, List<CharSequence> list, boolean skipShow, boolean noTrim, boolean markDirty) {
        List<CharSequence> suggestions = list;
        recordFirstCandidate(list);
        // Wherever source is read below it must be non-null, so one of first and second has to be
        // given.
        ComposingBuffer source = first != null ? first : second;
        // Read once on entry. The keyboard at the end gets this array even when candidates are
        // regenerated in between.
        int[] segments = this.candidateProvider.getSegmentIndexes();
        if (isChineseLayout()) {
            if (list.size() == 0) {
                clearComposingTail();
                if (this.inputBuffer.length() == 0) {
                    this.composingActive = false;
                    setHwReady(false);
                    return;
                }
                suggestions = this.candidateProvider.generateCandidates(this.currentPinyin, this.inputBuffer);
                if (suggestions.isEmpty()) {
                    hideCandidateDialog();
                    return;
                }
            }
            int length = this.inputBuffer.getText().length();
            // Only characters past consumedLength are normalized and appended. For example,
            // consumedLength 3 and text length 5 append indexes 3 and 4 and leave consumedLength
            // at 5. If the text is shorter than consumedLength, nothing is appended.
            for (int index = this.consumedLength; index < length; index++) {
                this.composingBuffer.append((char) PinyinKeyMap.normalizeChar(this.inputBuffer.getText().charAt(index)));
            }
            this.consumedLength = length;
            // Geek mode shows the list here without the word flags; skipShow stops the second
            // showCandidates call at the end.
            if (isGeekMode()) {
                showCandidates(suggestions, false, false, false);
                skipShow = true;
            }
            updateComposing(this.composingBuffer);
        } else if (isCandidateAllowed()) {
            // In delete-only mode the list is ignored; at most one code is dropped from the active
            // buffer and nothing else is updated.
            if (this.deleteOnlyMode) {
                if (SettingsStore.isAutoDeleteEnabled()) {
                    if (this.activeBufferIndex >= 0) {
                        this.secondaryBuffer.deleteCode(65535);
                    } else {
                        this.inputBuffer.deleteCode(65535);
                    }
                }
                return;
            }
            if (list.size() == 0) {
                int length = this.inputBuffer.getText().length();
                int depth = this.ambiguityDepth;
                int remaining = length - depth;
                boolean segmentChanged;
                // Without auto split, a depth that moved away from the saved segment measures the
                // remainder from that segment instead. A pending overflow then becomes a visible
                // hint.
                if (!this.autoSplitEnabled) {
                    if (depth != this.ambiguitySegment) {
                        remaining = length - this.ambiguitySegment;
                        if (this.hasOverflow) {
                            this.hasOverflow = false;
                            this.showOverflowHint = true;
                        }
                        segmentChanged = true;
                    } else {
                        segmentChanged = false;
                    }
                } else {
                    segmentChanged = false;
                }
                // An empty remainder still counts as a change when part of the input is matched.
                // For example, length 4, depth 4 and selectionOffset 0 give remaining 0 and min(4,
                // 4) = 4.
                if (remaining <= 0 && Math.min(length, this.ambiguityDepth - this.selectionOffset) > 0) {
                    segmentChanged = true;
                }
                // The input grew past the last snapshot that produced candidates. The snapshots
                // are copied back with arguments swapped from the calls made when candidates were
                // found. One apostrophe index is popped per extra key, and when candidateCleared
                // is set the engine word at each extra position is removed. For example, length 6
                // and diff 2 remove positions 5 and 4.
                int diff = this.inputBuffer.length() - this.altState.length();
                if (diff > 0) {
                    CharSequence text = this.inputBuffer.getText();
                    int segLimit = length - 1;
                    text.charAt(segLimit);
                    copyChars(this.altState, this.inputBuffer, -1, -1, false);
                    copyChars(this.backupComposition, this.secondaryBuffer, -1, -1, false);
                    ComposingBuffer buffer = this.activeBufferIndex >= 0 ? this.secondaryBuffer : this.inputBuffer;
                    for (int k = 0; k < diff; k++) {
                        int apostropheIndex = this.apostropheIndices.size();
                        if (apostropheIndex > 0) {
                            ArrayList<Integer> arrayList = this.apostropheIndices;
                            arrayList.remove(apostropheIndex - 1);
                        }
                        if (autoSelectFirst) {
                            resetTimings(false);
                        }
                        if (this.candidateCleared) {
                            this.engine.removeWordAt(segLimit - k);
                        }
                    }
                    if (this.candidateCleared) {
                        Engine.pinyinClearHistoryForCorrectionNative();
                    }
                    // The nested call takes this branch again only while inputBuffer is still
                    // longer than altState.
                    updateCandidates(first, buffer, buffer, this.candidateProvider.generateCandidates(this.currentPinyin, buffer), skipShow, noTrim, markDirty);
                    return;
                }
                if (list.size() == 0) {
                    if (this.engine.isPinyinOnlyMode()) {
                        this.dirtyState = true;
                        if (this.showOverflowHint && this.hasOverflow) {
                            PreferenceHelper.showToast(getApplicationContext(), getString(R.string.input_keys_too_much_hint), 0);
                        }
                        return;
                    }
                    resetCandidateState();
                    return;
                }
                if ((!canAutoCommit(false) || !"iuv'".contains(String.valueOf((char) 32))) && !segmentChanged) {
                    this.dirtyState = true;
                    if (this.showOverflowHint) {
                        PreferenceHelper.showToast(getApplicationContext(), getString(R.string.input_keys_too_much_hint), 0);
                    }
                }
                // Static, so the value is shared by every instance.
                compositionUpdated = segmentChanged;
                if (!segmentChanged) {
                    if (SettingsStore.isAutoDeleteEnabled()) {
                        if (this.activeBufferIndex >= 0) {
                            this.secondaryBuffer.deleteCode(65535);
                        } else {
                            this.inputBuffer.deleteCode(65535);
                        }
                    }
                    return;
                }
            } else {
                // Snapshots the buffers that produced candidates; the growing-input path above
                // copies them back.
                copyChars(third, this.altState, -1, -1, false);
                copyChars(this.secondaryBuffer, this.backupComposition, -1, -1, false);
                // From the first non-empty list on, an empty list may show the too-many-keys
                // toast.
                if (!this.showOverflowHint) {
                    this.showOverflowHint = true;
                }
            }
            this.dirtyState = false;
            PinyinMatchResult result = this.engine.getPinyinResult();
            String pinyin;
            if (result != null) {
                if (this.autoSplitEnabled) {
                    // Depth is offset by selectionOffset while the secondary buffer is active.
                    // Auto commit stays on only when depth covers the whole input.
                    this.ambiguityDepth = result.pinyin_composition.length();
                } else {
                    this.ambiguityDepth = source.getText().length();
                }
                if (this.activeBufferIndex >= 0) {
                    this.ambiguityDepth += this.selectionOffset;
                }
                int length = this.inputBuffer.getText().length();
                this.autoCommitEnabled = this.ambiguityDepth == length;
                if (!this.autoSplitEnabled) {
                    this.ambiguitySegment = this.ambiguityDepth;
                }
                pinyin = result.pinyin_composition.toString();
                // Keys past the matched depth; for example, input length 7 and depth 5 leave 2.
                int diff2 = length - this.ambiguityDepth;
                if (diff2 > 0) {
                    if (canAutoCommit(false)) {
                        String suffix = this.inputBuffer.getText().subSequence(this.ambiguityDepth, length).toString();
                        // Raw trailing keys are appended, uppercased in auto-split mode, so "ni"
                        // and "ab" give "niAB".
                        pinyin = this.autoSplitEnabled ? pinyin + suffix.toUpperCase() : pinyin + suffix;
                    } else {
                        // The first match length is doubled in auto-split mode, then clamped to
                        // the last index of the composition. For example, 3 becomes 6, and a
                        // composition of length 5 clamps it to 4.
                        this.composingOffset = result.match_length.get(0).intValue();
                        if (this.autoSplitEnabled) {
                            this.composingOffset *= 2;
                        }
                        int editOffset = this.composingOffset;
                        if (editOffset >= result.pinyin_composition.length()) {
                            editOffset = result.pinyin_composition.length() - 1;
                        }
                        if (editOffset >= 0) {
                            pinyin = result.pinyin_composition.substring(0, editOffset);
                        }
                        // Only the index into inputBuffer is shifted; the composition was cut at
                        // the unshifted offset.
                        if (this.activeBufferIndex >= 0) {
                            editOffset += this.selectionOffset;
                        }
                        int[] ranges = isSegmentationAllowed() ? getTimingRanks(editOffset, length) : null;
                        String repair = this.engine.digitToPinyin(this.inputBuffer.getText().subSequence(editOffset, length).toString(), ranges);
                        boolean resolved;
                        if (repair != null) {
                            pinyin = pinyin + repair;
                            resolved = true;
                        } else {
                            resolved = false;
                        }
                        // The fallback reads from ambiguityDepth, not editOffset. A space becomes
                        // an apostrophe, a matching key adds the first letter of its resolution,
                        // and any other key is dropped.
                        if (!resolved) {
                            for (int m = 0; m < diff2; m++) {
                                char digit = this.inputBuffer.getText().charAt(this.ambiguityDepth + m);
                                if (digit == ' ') {
                                    pinyin = pinyin + "'";
                                } else if (PinyinKeyMap.isMatchChar(this.inputState, digit)) {
                                    String resolvedStr = PinyinKeyMap.resolveChar(this.inputState, resources, digit, 0, true);
                                    if (resolvedStr != null && resolvedStr.length() > 0) {
                                        pinyin = pinyin + resolvedStr.substring(0, 1);
                                    }
                                }
                            }
                        }
                    }
                } else if (diff2 < 0) {
                    try {
                        // The composition runs past the input, so it is shortened by the excess;
                        // length 6 and diff2 -2 keep 4. A result of zero or less keeps it whole.
                        int trimmed = pinyin.length() + diff2;
                        if (trimmed > 0 && pinyin.length() > trimmed) {
                            pinyin = pinyin.substring(0, trimmed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Without an engine result, one code is dropped and null is committed.
                source.deleteCode(65535);
                pinyin = null;
            }
            // inPartialCommit is true only for the duration of this commit call.
            if (!isComposing() && !isAutoCapturePending()) {
                this.inPartialCommit = true;
                commitSequence(pinyin, false);
                this.inPartialCommit = false;
            } else {
                commitSequence(pinyin, false);
            }
            if (isCloudSuggestionEnabled()) {
                requestCloudSuggestions();
            }
            if (SettingsStore.isAutoDeleteEnabled()) {
                if (this.activeBufferIndex >= 0) {
                    this.secondaryBuffer.deleteCode(65535);
                } else {
                    this.inputBuffer.deleteCode(65535);
                }
            }
        } else if (isCandidateHidden()) {
            if (!list.isEmpty()) {
                this.choiceIndex = source.getText().length();
            } else {
                int extra = source.getText().length() - this.choiceIndex;
                // Counts keys typed since the last non-empty list, less one after a handled
                // backspace. For example, length 5, choiceIndex 3 and backspaceHandled give 1. If
                // any remain, with no commits and no secondary buffer, key handling re-enters with
                // -5 and this call returns.
                if ((this.backspaceHandled ? extra - 1 : extra) > 0 && this.commitCount <= 0 && this.activeBufferIndex < 0) {
                    handleKeyPress(-5, (int[]) null);
                    return;
                }
            }
            // Reapplying the shared span to a builder that already holds it moves its range to the
            // current length rather than adding a second span.
            this.composingSpannable.setSpan(underlineSpan, 0, this.composingSpannable.length(), 0);
            if (isGeekMode()) {
                showCandidates(list, false, false, false);
                skipShow = true;
            }
            updateComposing(this.composingSpannable);
            if (list.isEmpty()) {
                return;
            }
        } else {
            if (list.isEmpty()) {
                this.dirtyState = true;
                if (this.showOverflowHint) {
                    PreferenceHelper.showToast(getApplicationContext(), getString(R.string.input_keys_too_much_hint), 0);
                }
            } else {
                this.dirtyState = false;
                this.showOverflowHint = true;
            }
            if (!noTrim) {
                // Drop trailing input until the remaining input yields candidates
                while (this.inputBuffer.getText().length() > 0 && suggestions.isEmpty()) {
                    this.inputBuffer.deleteLast();
                    suggestions = this.candidateProvider.generateCandidates(this.currentPinyin, this.inputBuffer);
                }
            }
            if (this.inputBuffer.getText().length() == 0 || suggestions.isEmpty()) {
                this.composingActive = false;
                resetCandidateState();
                return;
            }
            this.composingBuffer.setLength(0);
            this.composingBuffer.append(this.inputBuffer.getText());
            if (isEnglishSuggesting()) {
                suggestions = this.candidateList;
            }
            if (isGeekMode()) {
                showCandidates(suggestions, false, false, false);
                skipShow = true;
            }
            if (this.activeBufferIndex >= 0) {
                // Only the new tail is appended, so existing text and spans are kept.
                if (this.composingBuffer.length() > this.composingSpannable.length()) {
                    SpannableStringBuilder spannableStringBuilder = this.composingSpannable;
                    spannableStringBuilder.append(this.composingBuffer.subSequence(spannableStringBuilder.length(), this.composingBuffer.length()));
                }
                this.composingSpannable.setSpan(underlineSpan, 0, this.composingSpannable.length(), 0);
                updateComposing(this.composingSpannable);
            } else if (isEnglishSuggesting()) {
                updateComposing(this.composingBuffer);
            } else {
                updateComposing(this.composingEmpty ? this.composingBuffer : suggestions.get(0));
            }
            InputConnection inputConnection = getCurrentInputConnection();
            // Caps is decided from the editor's caps mode when the first key arrives.
            if (this.inputBuffer.length() == 1) {
                this.inputBuffer.setCapsFlag(getCapsMode(inputConnection, getCurrentInputEditorInfo()) != 0);
            }
        }
        // The view's keyboard must be an ExtendedKeyboard, or this cast throws.
        ExtendedKeyboard extendedKeyboard = (ExtendedKeyboard) this.keyboardView.getKeyboard();
        extendedKeyboard.setSegmentIndexes(segments);
        boolean present = !this.predictionDisabled && this.candidateProvider.hasExtendedPrediction();
        CharSequence seq = this.inputBuffer.getText();
        boolean containsWord = this.candidateProvider.containsWord(seq) || (isCaseInsensitiveMatch() && this.candidateProvider.containsWord(seq.toString().toLowerCase()));
        // With candidateCount 2 a dictionary word also counts; a fully segmented buffer never
        // counts.
        boolean recognized = (this.candidateCount == 2 ? present | containsWord : present) & !this.inputBuffer.isFullySegmented();
        if (isCandidateAllowed() && !this.fromCandidate && !this.keyboardView.isSingleWordSwitch()) {
            this.keyboardView.setCandidateBarVisible(true, hasCandidatesForSwitch());
            this.keyboardView.setSingleWordSwitch(true);
        }
        if (isChineseSingleWordMode()) {
            commitNextCharacter();
        }
        if (!skipShow) {
            showCandidates(suggestions, false, containsWord, recognized);
        }
        if (suggestions.size() > 0) {
            // The second suggestion becomes the default only when the input is recognized, is not
            // a dictionary word, and a second entry exists. Otherwise the raw input is used.
            if (recognized && !containsWord && suggestions.size() > 1) {
                this.defaultCommitText = suggestions.get(1);
            } else {
                this.defaultCommitText = seq;
            }
        } else {
            this.defaultCommitText = null;
        }
        setCandidatesViewShown(isHandwritingActive() || this.candidateVisible);
    }

    private boolean isChineseSingleWordMode() {
        // Uses inputType for "zh_CN" and altInputType for every other language.
        return ("zh_CN".equals(this.inputState.getLanguage()) ? this.inputType : this.altInputType) == 1;
    }

    /**
     * Both flags hold only while refreshCandidates runs, and they end false once it returns,
     * whatever they were before.
     */
    public void reloadInput(boolean partialCommit) {
        this.isEnterPending = true;
        this.inPartialCommit = partialCommit;
        refreshCandidates();
        this.inPartialCommit = false;
        this.isEnterPending = false;
    }

    public boolean isFromCandidate() {
        return this.fromCandidate;
    }

    /**
     * While fromCandidate is set, updateCandidates skips the candidate bar and single-word switch
     * update.
     */
    public void switchEngineMode() {
        this.fromCandidate = true;
        this.engine.setDanziMode(!Engine.isDanziMode());
        reloadInput(false);
        this.fromCandidate = false;
    }

    /**
     * Reorders entries by item count, largest first, then by the summed rank bits of the codes
     * they contain, highest first. Entries with equal keys keep their input order, and duplicates
     * are kept. A leading 'A' makes an entry count as one unranked item, but it is returned with
     * the prefix. Example: charCodeList [1, 3], both with positive offsets and both in set, ranks
     * "3" as 5 and "1" as 6. That gives "1,3" key 98, "2,4" key 2 and "A1" key 1, in that order.
     * Entries must be non-empty and free of ';', since they are rejoined and split on ';'. With no
     * char codes the same list instance is returned.
     */
    private List<String> rankCandidates(List<String> list, Set<String> set) {
        if (this.charCodeList.isEmpty()) {
            return list;
        }
        List<String> result = new ArrayList<>();
        Map<String, Integer> map = new HashMap<>();
        Map<Integer, String> map2 = new HashMap<>();
        Map<Integer, TreeSet<Integer>> map3 = new HashMap<>();
        this.charCodeList.get(0).intValue();
        int rank = 5;
        // Walked from the last code back, so later codes get lower ranks. candidateOffsets is
        // indexed by the code before the selectionOffset shift.
        for (int i = this.charCodeList.size() - 1; i >= 0; i--) {
            int code = this.charCodeList.get(i).intValue();
            if (this.candidateOffsets.get(code).intValue() > 0) {
                if (this.activeBufferIndex >= 0) {
                    code -= this.selectionOffset;
                }
                String key = String.valueOf(code);
                if (set.contains(key)) {
                    map.put(key, Integer.valueOf(rank));
                    rank++;
                }
            }
        }
        TreeSet<Integer> treeSet = new TreeSet<>();
        for (int i2 = 0; i2 < list.size(); i2++) {
            String source = list.get(i2);
            boolean custom = source.charAt(0) == 'A';
            if (custom) {
                source = source.substring(1, source.length());
            }
            String[] items = source.split(",");
            int cc = items.length;
            int lc = 0;
            for (String item : items) {
                Integer idx = map.get(item);
                if (idx != null) {
                    lc += 1 << idx.intValue();
                }
            }
            if (custom) {
                cc = 1;
                lc = 0;
            }
            // The key packs both counts. Ranks start at 5, so lc is a multiple of 32 and cc stays
            // in the low five bits while an entry has fewer than 32 items. Past rank 30 the
            // shifted bit turns negative or wraps, because Java masks int shift counts to five
            // bits.
            int key2 = lc + cc;
            String value = map2.get(Integer.valueOf(key2));
            if (value == null) {
                value = "";
            }
            map2.put(Integer.valueOf(key2), value + list.get(i2) + ";");
            TreeSet<Integer> sub = map3.get(Integer.valueOf(cc));
            if (sub == null) {
                sub = new TreeSet<>();
                map3.put(Integer.valueOf(cc), sub);
            }
            sub.add(Integer.valueOf(key2));
            treeSet.add(Integer.valueOf(cc));
        }
        Integer[] codeArray = treeSet.toArray(new Integer[0]);
        for (int i3 = codeArray.length - 1; i3 >= 0; i3--) {
            Integer[] keys = map3.get(codeArray[i3]).toArray(new Integer[0]);
            for (int i4 = keys.length - 1; i4 >= 0; i4--) {
                for (String s : map2.get(keys[i4]).split(";")) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    public boolean isSegmentationAllowed() {
        return autoSelectFirst && this.composingActive && isCandidateAllowed() && !isSeparatorPending() && !isComposing() && !this.autoCapsEnabled && !canAutoCommit(false);
    }

    /**
     * Joins the comma-separated syllables, with an apostrophe after each of the first n, where n
     * counts the apostrophes in the first length characters of composingBuffer. The next composing
     * character follows, uppercased. Example: "ni,hao" with buffer "ni'haom" and length 6 gives
     * "ni'haoM".
     */
    public String formatPinyinPrefix(String str, int length) {
        String ret = "";
        if (str != null && str.length() > 0) {
            String[] indexStr = str.split(",");
            int prefixLength = Math.min(length, this.composingBuffer.length());
            // String.split drops trailing empty strings, so an apostrophe at the end of the prefix
            // is not counted.
            int aposLen = this.composingBuffer.substring(0, prefixLength).split("'").length - 1;
            // A string of only commas splits to an empty array and yields "".
            if (indexStr.length > 0) {
                int added = 0;
                for (int i = 0; i < indexStr.length; i++) {
                    ret = ret + indexStr[i];
                    if (added < aposLen) {
                        added++;
                        ret = ret + "'";
                    }
                }
                if (prefixLength < this.composingBuffer.length()) {
                    ret = ret + this.composingBuffer.substring(prefixLength, prefixLength + 1).toUpperCase();
                }
            }
        }
        return ret;
    }
}
