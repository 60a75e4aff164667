package com.ralberen.keyboard;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.os.MessageQueue;
import android.text.SpannableStringBuilder;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.biz.utils.log.ContentLogUtil;
import com.ralberen.keyboard.util.InputTraceRecorder;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;

public class MiYuIMEService extends InputMethodService
        implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyVisibilityListener, Observer {

    /**
     * Input lengths below which hasOverflow clears: 128 with a separator pending, 64 without.
     */
    private static final int MAX_COMPOSED_LIMIT = 128;
    private static final int MAX_COMPOSED_LIMIT_NO_PENDING = 64;
    private static Resources resources;
    private static String cachedText;
    private static String cachedTag;
    private static boolean autoSelectFirst = true;

    private boolean autoCommit;
    private int composingCursor;
    private boolean isHardwareKeyboard;
    private boolean candidateViewReady;
    private CandidateView candidateView;
    private int gifFrameCount;
    private CharSequence composingSequence;
    private boolean candidateSelected;
    private int apostropheCode;
    private String currentPinyin;
    private boolean replaceRemaining;
    private int composingAction;
    private CandidateHandler inputState;
    private CandidateGenerator candidateProvider;
    private Set<String> chineseSymbols = new HashSet<>();
    private StringBuilder composingBuffer = new StringBuilder();
    private List<StringBuilder> segmentBuffers = new ArrayList<>();
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private boolean enabled = true;
    private boolean candidateCleared = false;
    /**
     * -1 means there is no commit to undo.
     */
    private int activeBufferIndex = -1;
    private SpannableStringBuilder composingSpannable = new SpannableStringBuilder();
    private int lastKeyCode = 65535;
    private boolean chineseMode = true;
    private ComposingBuffer secondaryBuffer = new ComposingBuffer();
    private int ambiguityDepth = 0;
    private ComposingBuffer altState = new ComposingBuffer();
    private ComposingBuffer backupComposition = new ComposingBuffer();
    private int selectionOffset = 0;
    private int bufferOffset = 0;
    private StringBuilder pinyinBuffer = new StringBuilder();
    private boolean hasOverflow = false;
    private ArrayList<Integer> candidateOffsets;
    private ArrayList<Integer> charCodeList;
    private boolean autoSplitEnabled;
    private ArrayList<Integer> apostropheIndices;
    private ArrayList<Margins> candidateBounds2;
    private ComposingBuffer alternateComposingWord;
    private ArrayList<Integer> keyCodes;
    private int baseIndex;
    private int commitCount;
    private int composingEndPos;
    private ArrayList<Bounds> intRectList;
    private int consumedLength;
    private boolean pinyinMode;
    protected Engine engine;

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
        public void onServiceCreated(final MiYuIMEService service);

        public void onServiceAttached(final MiYuIMEService service);
    }

    /**
     * Per-commit record for undoLastEdit: top - left gives baseIndex and bottom - right gives
     * composingEndPos.
     */
    private class Bounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    /**
     * Per-commit record written by commitSequence and consumed by handleBackspace.
     */
    private class Margins {
        int left;
        int top;
        int right;
        int bottom;
    }

    /**
     * Replaces the consumed part of the composing input with sequence and records the step so
     * handleBackspace can undo it.
     */
    private void commitSequence(int primaryCode, CharSequence sequence) {
        // At index 0 the composition is reset, and composingBuffer becomes the start of
        // composingSpannable.
        if (activeBufferIndex == 0) {
            resetComposition();
            activeBufferIndex = 0;
            composingSpannable.append(composingBuffer);
        }
        String convertedString = engine.convertPinyin(sequence.toString(), true);
        if (segmentBuffers.isEmpty()) {
            segmentBuffers.add(new StringBuilder(convertedString));
        } else {
            segmentBuffers.get(0).append(convertedString);
        }
        appendCodes(sequence.toString());
        int offset = 0;
        // A primaryCode above 65535 carries the consumed length directly, so 65538 consumes 3
        // input characters. 65535 itself falls through to the other rules.
        if (primaryCode > 65535) {
            offset = primaryCode - 65535;
        } else if (autoSplitEnabled) {
            if (replaceRemaining) {
                offset = composingSpannable.length() - bufferOffset;
            } else {
                // Without replaceRemaining, each output character is taken to consume two input
                // characters, so a 3-character sequence consumes 6.
                offset = sequence.length() * 2;
            }
            engine.syncCursor(-1);
        } else {
            int pendingCount = inputBuffer.getText().length() - ambiguityDepth;
            if (gifFrameCount != 0) {
                if (gifFrameCount > 0) {
                    offset = gifFrameCount;
                } else {
                    // A negative gifFrameCount consumes everything after bufferOffset except the
                    // pendingCount characters beyond ambiguityDepth.
                    offset = (composingSpannable.length() - bufferOffset) - pendingCount;
                }
                engine.syncCursor(-1);
                gifFrameCount = 0;
            } else {
                int charOffset = engine.syncCursor(primaryCode) + pendingCount;
                offset = (composingSpannable.length() - bufferOffset) - charOffset;
            }
        }
        // Nothing more happens when no input is consumed. The conversion and codes appended above
        // stay in place.
        if (offset <= 0) {
            return;
        }
        int lookahead = selectionOffset + offset;
        if (!canAutoCommit(false)) {
            // When auto-commit is off, spaces right after the consumed span are taken into the
            // same commit.
            while (lookahead < inputBuffer.getText().length() && inputBuffer.getText().charAt(lookahead) == ' ') {
                offset++;
                lookahead++;
            }
        }
        // Clamp so the replace below never runs past the end of composingSpannable.
        if (bufferOffset + offset > composingSpannable.length()) {
            offset = composingSpannable.length() - bufferOffset;
        }

        if (isPinyinBufferMode()) {
            if (offset < pinyinBuffer.length()) {
                int start = bufferOffset;
                int end = bufferOffset + offset;
                if (start >= 0 && end <= composingSpannable.length()) {
                    try {
                        CharSequence span = composingSpannable.subSequence(bufferOffset, end);
                        int segLen = span.toString().replace("'", "").length();
                        // removeCodes may drop more than one code per call. Stopping on a
                        // non-positive result keeps the loop from spinning when the engine removes
                        // nothing. Apostrophes are left out of the letter count.
                        while (segLen > 0) {
                            int removed = engine.removeCodes(1);
                            if (removed <= 0) {
                                break;
                            }
                            segLen -= removed;
                        }
                        pinyinBuffer.delete(0, offset);
                    } catch (Exception e) {
                        BugTagsManager.getInstance().sendException(e);
                    }
                }
            } else {
                engine.clearPending(true);
                pinyinBuffer.setLength(0);
            }
        }
        if (offset > 0 && bufferOffset + offset <= composingSpannable.length()) {
            composingSpannable.replace(bufferOffset, bufferOffset + offset, sequence);
        }
        if (autoSelectFirst) {
            for (int i = 0; i < offset; i++) {
                int idx = selectionOffset + i + 1;
                if (idx < candidateOffsets.size()) {
                    // Integer.valueOf makes this remove by value, so the entry equal to idx is
                    // dropped, not the element at position idx.
                    charCodeList.remove(Integer.valueOf(idx));
                    candidateOffsets.set(idx, 0);
                }
            }
        }
        // selectionOffset counts consumed input and bufferOffset counts inserted output, so the
        // two advance by different amounts.
        selectionOffset += offset;
        bufferOffset += sequence.length();
        if (candidateCleared) {
            engine.setCandidateIndex(selectionOffset);
        }
        // Undo record for this commit. left is the input consumed, top the selection offset after
        // it, right the inserted length and bottom the buffer offset after it. handleBackspace
        // subtracts each pair to restore both offsets: consuming 4 letters as "你好" from 0,0 stores
        // {4,4,2,2}.
        Margins range = new Margins();
        range.left = offset;
        range.top = selectionOffset;
        range.right = sequence.length();
        range.bottom = bufferOffset;
        candidateBounds2.add(range);
        syncEngineState(true);
        if (ComposingManager.getInstance().isCursorMode()) {
            // Cursor position after the replacement: selection start 6, with 4 consumed and 2
            // inserted, gives 4.
            lastKeyCode = ComposingManager.getInstance().getSelectionStart() - offset + sequence.length();
        }

    }

    /**
     * Undoes one step while activeBufferIndex is at least 0.
     */
    private void handleBackspace() {
        if (activeBufferIndex >= 0) {
            if (isPinyinBufferMode() && (!pinyinMode || composingSpannable.length() - bufferOffset <= pinyinBuffer.length())) {
                int length = pinyinBuffer.length();
                // Requires a non-empty pinyinBuffer. A trailing space is dropped before the
                // engine's pending count is trimmed, and the new length is clamped at 0.
                if (pinyinBuffer.charAt(length - 1) == ' ') {
                    pinyinBuffer.deleteCharAt(--length);
                }
                int pending = engine.clearPending(false);
                int newLength = Math.max(0, length - pending);
                pinyinBuffer.delete(newLength, length);
                return;
            }
            if (pinyinMode) {
                if (composingSpannable.length() > bufferOffset) {
                    int count = 1;
                    if (composingSpannable.length() - bufferOffset > 1 && isPinyinActive()) {
                        int size = apostropheIndices.size();
                        boolean nearSeparator = false;
                        if (size > 0) {
                            int lastPos = apostropheIndices.get(size - 1);
                            int prevPos = size > 1 ? apostropheIndices.get(size - 2) : 0;
                            // Deletes two characters when either of the last two recorded
                            // apostrophe entries is 1 or 2. It deletes one more for each trailing
                            // apostrophe beyond the first, so "ab'''" adds 2.
                            if (lastPos == 1 || lastPos == 2 || prevPos == 1 || prevPos == 2) {
                                nearSeparator = true;
                            }
                        }
                        count = nearSeparator ? 2 : 1;
                        int idx = composingBuffer.length();
                        int apostrophesAtEnd = 0;
                        while (idx > 0 && composingBuffer.charAt(idx - 1) == '\'') {
                            apostrophesAtEnd++;
                            idx--;
                        }
                        if (apostrophesAtEnd > 1) {
                            count += apostrophesAtEnd - 1;
                        }
                    }
                    int deleteOffset = -1;
                    if (ComposingManager.getInstance().isCursorMode()) {
                        deleteOffset = ComposingManager.getInstance().getSelectionStart();
                        // With a separator pending and the cursor past getCursorPosition, the
                        // delete point moves one right. It does not move if it already follows an
                        // apostrophe or sits at the end of the text.
                        if (isSeparatorPending()) {
                            if (deleteOffset > getCursorPosition()) {
                                if (ComposingManager.getInstance().getText().charAt(deleteOffset - 1) != '\'' && ComposingManager.getInstance().getText().length() > deleteOffset) {
                                    deleteOffset += 1;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < count; i++) {
                        if (composingBuffer.length() > 0) {
                            deleteCharAt(deleteOffset);
                        }
                        int length = composingSpannable.length();
                        if (length > 0) {
                            composingSpannable.delete(length - 1, length);
                        }
                        // Stops early once inputBuffer is empty. The spannable character above was
                        // already removed in this pass.
                        if (inputBuffer.size() == 0) {
                            break;
                        }
                        deleteCharBefore(false, deleteOffset);
                        deleteOffset -= 1;
                        int size = apostropheIndices.size();
                        if (isPinyinActive() && size > 0) {
                            apostropheIndices.remove(size - 1);
                        }
                        if (autoSelectFirst) {
                            resetTimings(false);
                        }
                    }
                    syncEngineState(true);
                    // When only committed text remains, secondaryBuffer is emptied and the engine
                    // cursor is reset.
                    if (composingSpannable.length() == bufferOffset) {
                        secondaryBuffer.clear();
                        if (isEngineReady()) {
                            engine.syncCursor(-1);
                        }
                    }
                } else {
                    // Only committed text is left. This trims one character from the spannable,
                    // the first segment and the code list, and steps bufferOffset back. Emptying
                    // the spannable sets activeBufferIndex to -1.
                    int length = composingSpannable.length();
                    if (length > 0) {
                        composingSpannable.delete(length - 1, length);
                    }
                    if (composingSpannable.length() == 0) {
                        activeBufferIndex = -1;
                    }
                    bufferOffset--;
                    if (!segmentBuffers.isEmpty()) {
                        StringBuilder builder = segmentBuffers.get(0);
                        if (builder != null && builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                    }
                    removeLastCode();
                }
                if (hasOverflow) {
                    // The overflow flag clears once input falls below 128 with a separator
                    // pending, or below 64 without.
                    int limit = isSeparatorPending() ? MAX_COMPOSED_LIMIT : MAX_COMPOSED_LIMIT_NO_PENDING;
                    if (inputBuffer.getText().length() < limit) {
                        hasOverflow = false;
                    }
                }
                // Returns before the decrement at the end, so in pinyinMode activeBufferIndex
                // changes only when the spannable empties.
                return;
            }
            if (activeBufferIndex < candidateBounds2.size()) {
                Margins range = candidateBounds2.get(activeBufferIndex);
                // Subtracting the stored deltas restores the offsets from before this commit.
                selectionOffset = range.top - range.left;
                bufferOffset = range.bottom - range.right;
                if (range.right > 0 && range.bottom <= composingSpannable.length()) {
                    composingSpannable.delete(bufferOffset, range.bottom);
                    try {
                        // The select-word log is indexed like composingSpannable. Failures there
                        // are ignored so the undo continues.
                        ContentLogUtil.ExtraLogCollector.getSelectWordSB().delete(bufferOffset, range.bottom);
                    } catch (Exception e) {
                    }
                }
                if (candidateCleared) {
                    engine.setCandidateIndex(selectionOffset);
                }
                if (autoSelectFirst) {
                    int j = 0;
                    // Clears candidate flags for positions 1 through selectionOffset, because j is
                    // incremented before use.
                    while (j < selectionOffset) {
                        j++;
                        if (j < candidateOffsets.size()) {
                            charCodeList.remove(Integer.valueOf(j));
                            candidateOffsets.set(j, 0);
                        }
                    }
                }
                if (!segmentBuffers.isEmpty()) {
                    StringBuilder builder = segmentBuffers.get(0);
                    if (builder != null && builder.length() > 0 && builder.length() >= range.right) {
                        String str = builder.substring(builder.length() - range.right, builder.length());
                        builder.delete(builder.length() - range.right, builder.length());
                        try {
                            // Truncates the log from the last occurrence of the removed text to
                            // its end.
                            int index = ContentLogUtil.ExtraLogCollector.getSelectWordSB().lastIndexOf(str);
                            if (index != -1) {
                                ContentLogUtil.ExtraLogCollector.getSelectWordSB().delete(index, ContentLogUtil.ExtraLogCollector.getSelectWordSB().length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                removeLastCodes(range.right);
                int[] flags = {-1};
                int position = selectionOffset;
                int idx = position;
                // Re-insert separators between the restored input characters
                for (; position < selectionOffset + range.left; position++) {
                    int length2 = inputBuffer.getText().length();
                    if (idx >= length2) {
                        break;
                    }
                    char code = inputBuffer.getText().charAt(idx);
                    int next = idx + 1;
                    char nextCode = next < length2 ? inputBuffer.getText().charAt(next) : '\0';
                    // Each insert shifts later characters right, so idx jumps past the new
                    // separator. No separator is added if the current or next character already is
                    // one. Without autoSplitEnabled the loop changes nothing.
                    if (autoSplitEnabled) {
                        int separator = this.apostropheCode;
                        if (nextCode != separator && code != separator) {
                            inputBuffer.insert(next, separator, flags);
                            if (isPinyinActive()) {
                                apostropheIndices.add(next, Integer.valueOf(1));
                            }
                            if (autoSelectFirst) {
                                recordTiming(0);
                            }
                        } else if (code != this.apostropheCode) {
                            position++;
                        } else {
                            next = idx;
                        }
                        idx = next + 1;
                    }
                }
                candidateBounds2.remove(activeBufferIndex);
                syncEngineState(true);
                if (hasOverflow) {
                    int limit = !isSeparatorPending() ? MAX_COMPOSED_LIMIT_NO_PENDING : MAX_COMPOSED_LIMIT;
                    if (inputBuffer.getText().length() < limit) {
                        hasOverflow = false;
                    }
                }
            }
            // Also reached when no record exists at activeBufferIndex, so the index still steps
            // down.
            activeBufferIndex--;
        }
    }

    /**
     * With jk false, input is trimmed back to ambiguityDepth. With jk true, secondaryBuffer is
     * rebuilt from the input at selectionOffset onward.
     */
    private void syncEngineState(boolean jk) {
        if (!jk) {
            int oldSize = inputBuffer.size();
            int size = 0;
            // position never advances. The loop runs until removeLast shortens the text to
            // ambiguityDepth or the buffer empties.
            for (int position = ambiguityDepth; position < inputBuffer.getText().length(); ) {
                inputBuffer.removeLast();
                size = apostropheIndices.size();
                if (isPinyinActive() && size > 0) {
                    apostropheIndices.remove(size - 1);
                }
                if (autoSelectFirst) {
                    resetTimings(false);
                }
                if (inputBuffer.size() == 0) {
                    break;
                }
            }
            // Code -5 is sent when trimming removed nothing, or when the trimmed pinyin yields no
            // candidates.
            if (inputBuffer.size() > 0 && isPinyinActive()) {
                if (inputBuffer.size() >= oldSize) {
                    sendKey(-5, (int[]) null);
                } else if (candidateProvider.generate(currentPinyin, inputBuffer).isEmpty()) {
                    sendKey(-5, (int[]) null);
                }
            }
        } else {
            secondaryBuffer.clear();
            if (selectionOffset < 0) {
                selectionOffset = 0;
            }
            // Copies under inputBuffer's lock. An exception leaves secondaryBuffer holding only
            // the characters copied so far.
            synchronized (inputBuffer) {
                try {
                    for (int position = selectionOffset; position < inputBuffer.getText().length(); position++) {
                        secondaryBuffer.addChar(
                                inputBuffer.getText().charAt(position),
                                inputBuffer.flagsAt(position)
                        );
                    }
                } catch (Exception e) {
                    // 忽略异常
                }
            }
        }
    }

    /**
     * Drops input from the end until at most consumedLength characters remain or the buffer is
     * empty.
     */
    private void clearComposingTail() {
        int position = consumedLength;
        while (position < inputBuffer.getText().length()) {
            inputBuffer.removeLast();
            if (inputBuffer.size() == 0) {
                break;
            }
        }
    }

    /**
     * alternateComposingWord becomes a copy of the input from baseIndex onward, flags included.
     */
    private void rebuildInputState() {
        alternateComposingWord.clear();
        for (int position = baseIndex; position < inputBuffer.getText().length(); position++) {
            alternateComposingWord.addChar(
                    inputBuffer.getText().charAt(position),
                    inputBuffer.flagsAt(position)
            );
        }
    }

    /**
     * While commitCount is positive, this steps back one committed code. It swaps the character at
     * composingEndPos + commitCount for the first character fetched for that code, and a null
     * fetch leaves it unchanged.
     */
    private void undoLastEdit() {
        if (commitCount > 0) {
            commitCount--;
            int code = keyCodes.get(baseIndex + commitCount);
            String text = CandidateProvider.fetch(inputState, resources, code, 0, false);
            if (text != null) {
                int startPos = composingEndPos + commitCount;
                composingSpannable.replace(
                        startPos,
                        startPos + 1,
                        text.subSequence(0, 1)
                );
            }
        } else if (activeBufferIndex >= 0) {
            if (pinyinMode) {
                if (composingSpannable.length() > composingEndPos) {
                    if (composingBuffer.length() > 0) {
                        deleteCharAt(-1);
                    }
                    int length = composingSpannable.length();
                    if (length > 0) {
                        composingSpannable.delete(length - 1, length);
                    }
                    deleteCharBefore(false, -1);
                    rebuildInputState();
                    // Once the spannable shrinks back to composingEndPos, all composing state is
                    // cleared.
                    if (composingSpannable.length() == composingEndPos) {
                        alternateComposingWord.clear();
                        inputBuffer.clear();
                        altState.clear();
                        backupComposition.clear();
                        if (isEngineReady()) {
                            engine.syncCursor(-1);
                        }
                    }
                } else {
                    int length = composingSpannable.length();
                    if (length > 0) {
                        composingSpannable.delete(length - 1, length);
                    }
                    if (composingSpannable.length() == 0) {
                        activeBufferIndex = -1;
                    }
                    composingEndPos--;
                }
                return;
            }
            if (activeBufferIndex < intRectList.size()) {
                Bounds range = intRectList.get(activeBufferIndex);
                baseIndex = range.top - range.left;
                composingEndPos = range.bottom - range.right;
                commitCount = 0;
                // Puts the input characters from baseIndex up to range.top back in place of the
                // committed span.
                composingSpannable.replace(
                        composingEndPos,
                        range.bottom,
                        inputBuffer.getText(),
                        baseIndex,
                        range.top
                );
                intRectList.remove(activeBufferIndex);
                rebuildInputState();
            }
            activeBufferIndex--;
        }
    }

    /**
     * Skips when the engine isn't ready, in chineseMode, on empty text, or when candidateViewReady
     * or autoCommit is set.
     */
    public void saveWordFrequency(CharSequence text, int keyCode) {
        if (!isEngineReady() || chineseMode || text.length() <= 0 || candidateViewReady || autoCommit) {
            return;
        }
        String inputString = text.toString();
        String[] words;
        boolean shouldSave = false;
        if (isCandidateAllowed()) {
            // The commas inside the brackets are literal, so commas match alongside CJK ideographs
            // and Latin letters.
            if (inputString.matches("[\\u4e00-\\u9faf,a-z,A-Z]+")) {
                shouldSave = true;
            } else {
                int flag = candidateView.getSelectedWordFlag();
                int len = candidateView.getSelectedString() != null ? candidateView.getSelectedString().length() : 0;
                // Without a pattern match, the selected candidate must carry an association, digit
                // or single-character flag and match text in length.
                if (flag != 0 && (Engine.isAssociationFlag(flag) || Engine.isDigitFlag(flag) || Engine.isDanziFlag(flag))
                        && len == text.length()) {
                    shouldSave = true;
                }
            }
            if (shouldSave) {
                words = new String[]{inputString};
                // When segment buffers exist, they replace the whole text as the word list.
                // Otherwise the converted pinyin is split on commas.
                if (!segmentBuffers.isEmpty()) {
                    words = new String[segmentBuffers.size()];
                    for (int i = 0; i < segmentBuffers.size(); i++) {
                        words[i] = segmentBuffers.get(i).toString();
                    }
                } else {
                    String converted = engine.convertPinyin(inputString, false);
                    words = converted.split(",");
                }
                for (String word : words) {
                    // candidateSelected is cleared after the first update, so later words are
                    // saved only when keyCode is positive.
                    if (keyCode > 0 || candidateSelected) {
                        InputTraceRecorder.Logger.getInstance().log("LatinIME" + "    saveWordFrequency" + "  updateWordFrequency     word   " + word);
                        engine.updateWordFrequency(word);
                        candidateSelected = false;
                    }
                }
            }
        } else if (isChineseLayout()) {
            if (inputString.matches("[\\u4e00-\\u9faf,a-z,A-Z]+")) {
                if (keyCode > 0 || candidateSelected) {
                    InputTraceRecorder.Logger.getInstance().log("LatinIME" + "    saveWordFrequency" + "  isStrokeInputModeFor9Keys updateWordFrequency   word   " + inputString);
                    engine.updateWordFrequency(inputString);
                    candidateSelected = false;
                }
            }
        } else if (keyCode > 0 || candidateSelected) {
            InputTraceRecorder.Logger.getInstance().log("LatinIME" + "    saveWordFrequency" + "  isStrokeInputModeFor9Keys" + "  else  updateWordFrequency   word   " + inputString);
            engine.updateWordFrequency(inputString);
            candidateSelected = false;
        }
    }

    /**
     * With isEn, text that fails the pattern returns false without a lookup. Matching text is
     * converted first.
     */
    public boolean isInDictionary(String text, boolean isEn) {
        if (isEn) {
            if (text.matches("[\\u4e00-\\u9faf,a-z,A-Z]+")) {
                String str = engine.convertPinyin(text, true);
                return engine.isWordInDict(str);
            }
            return false;
        } else {
            return engine.isWordInDict(text);
        }
    }
}
