package com.ralberen.keyboard;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.MessageQueue;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.ComposingHelper;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.ToastUtils;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;

public class MiYuIMEService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants,
        CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyVisibilityListener, Observer {
    private static Resources resources;
    /**
     * First code point of the CJK Unified Ideographs block.
     */
    public static final int CJK_START = 0x4E00;
    private static boolean autoSelectFirst = true;
    private AlertDialog inputDialog;
    private int cursorOffset;
    private boolean autoSwitchPending;
    private CandidateView candidateView;
    CandidateViewTopContainer candidateContainer2;
    private LatinIMEShadowImpl logger;
    private boolean composing3;
    private int separatorCode;
    private String currentPinyin;
    KeyboardConfig keyboardState;
    private CompletionInfo[] completions;
    private int dialogState;
    private int editorFlags;
    private boolean punctuationsLoaded;
    private Boolean isCapsEnabled;
    private LatinKeyboardView keyboardView;
    private boolean engineStarted;
    private CandidateHandler inputState;
    private String lastCommittedText;
    private ComposingHelper activeTheme = null;
    private boolean autoCommitEnabled = true;
    private Set<String> chineseSymbols = new HashSet<>();
    private boolean inCorrection = false;
    private StringBuilder composingBuffer = new StringBuilder();
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private boolean enabled = true;
    /** 候选词列表 */
    private List<CharSequence> candidateList2 = null;
    private boolean candidateCleared = false;
    private int activeBufferIndex = -1;
    private boolean keyResizeEnabled = true;
    private SpannableStringBuilder composingSpannable = new SpannableStringBuilder();
    private boolean chineseMode = true;
    private ComposingBuffer secondaryBuffer = new ComposingBuffer();
    private int segmentOffset = 0;
    private int segmentLength = 0;
    private ComposingBuffer altState = new ComposingBuffer();
    private ComposingBuffer backupComposition = new ComposingBuffer();
    private int selectionOffset = 0;
    private int bufferOffset = 0;
    private StringBuilder pendingPinyin = new StringBuilder();
    private boolean candidatesSuppressedFlag = false;
    private boolean hasOverflow = false;
    private boolean isSpeaking = false;
    private boolean dirtyState;
    private boolean autoSplitEnabled;
    private ArrayList<Integer> apostropheIndices;
    private boolean candidatesShown;
    private int ambiguitySegment;
    private StringBuilder committedText;
    private ComposingBuffer alternateComposingWord;
    private int choiceIndex;
    private ArrayList<Integer> keyCodes;
    private int commitCount;
    private int lastCharIndex;
    private boolean pinyinSession;
    private int candidateIndex3;
    private int ambiguityDepth;
    private int ambiguityWidth;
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
        void onServiceCreated(MiYuIMEService service);

        void onServiceAttached(MiYuIMEService service);
    }

    private class SpanRecord {
        int start;
        int end;
        int offset;
        int count;
    }

    private class SegmentRecord {
        int start;
        int end;
        int offset;
        int count;
    }

    public void setHwReady(boolean HwReady) {
        final LatinKeyboardView inputView = keyboardView;
        if (inputView == null) {
            return;
        }
        final ExtendedKeyboard latinKeyboard = (ExtendedKeyboard) inputView.getKeyboard();
        if (latinKeyboard == null) {
            return;
        }
        final Keyboard.Key key = latinKeyboard.getKey(10);
        if (key != null) {
            final int index = latinKeyboard.getKeyIndex(10);
            if (HwReady) {
                // Drop everything except a plain label
                key.popupCharacters = null;
                key.popupResId = 0;
                key.text = null;
                key.iconPreview = null;
                key.icon = null;
                key.label = CandidateProvider.getKeyLabel(inputState, resources, 10);
            } else {
                // Width ratio falls back to 1 when key resizing is off.
                int newSizeRatio = keyResizeEnabled ? keyboardState.getKeyWidth() : 1;
                int newHeightRatio = keyboardState.getKeyHeight();

                latinKeyboard.resizeKey(resources, newSizeRatio, newHeightRatio);
                keyboardView.setKeyFlag(index, false);
            }
            // Invalidate to trigger redraw with updated key state
            if (latinKeyboard.hasKeyChanged(key, index)) {
                LatinKeyboardView view = keyboardView;
                if (view != null) {
                    view.invalidateKey(index);
                }
            }
            if (isComposingActive(false, true) || isChineseLayout() || isSpecialLayout(true)) {
                clearSpaceKeyState();
            }
        }
        // Leaving the HwReady state always turns auto-split off.
        if (!HwReady && autoSplitEnabled) autoSplitEnabled = false;
        if (isChineseLayout() || isSingleSymbolMode()) {
            updateNumberKey(true);
        }
    }

    public boolean canShowWordSuggestions() {
        return (isLetterInput(true) || isEnglishSuggestion(true)) && !keyboardState.isSimpleMode() && !isSuggestionBlocked();
    }

    public boolean isAutoSuggesting() {
        return isLetterInput(true) || isEnglishSuggestion(true);
    }

    public boolean isSystemInputAllowed() {
        return SettingsStore.isSettingEnabled();
    }

    public void clearSpaceKeyState() {
        updateSpaceKey((Boolean) null);
    }

    public void updateSpaceKey(Boolean mode) {
        Keyboard current = keyboardView.getKeyboard();
        ExtendedKeyboard keyboard = (ExtendedKeyboard) current;
        Keyboard.Key key = keyboard.getKey('\u0020');
        if (key != null) {
            int index = keyboard.getKeyIndex((int) ('\u0020'));
            boolean changed = keyboard.updateKeyState(key, index);
            // A null mode switches the space key off.
            boolean newInt = mode != null ? mode : false;
            key.on = newInt;
            Boolean oldCaps = isCapsEnabled;
            // isCapsEnabled caches the space key's last drawn state; redraw happens the first
            // time, on a change, or when the key itself changed.
            if (oldCaps == null || (oldCaps.booleanValue() != (boolean) newInt) || changed) {

                LatinKeyboardView inputView = keyboardView;
                inputView.invalidateKey(index);

                isCapsEnabled = Boolean.valueOf(newInt);
            }
        }
    }

    public boolean isUrl(String url) {
        if (url.matches("^(http://)?([0-9a-zA-Z-]+\\.)+[0-9a-zA-Z-]+(/[0-9a-zA-Z-\\./?%&=]*)?")) {
            return true;
        }
        return false;
    }

    public void refreshKeyboard() {
        ExtendedKeyboard k = (ExtendedKeyboard) keyboardView.getKeyboard();
        if (k != null) {
            // Shift lock and the enter key are reapplied after the refresh, before the full
            // redraw.
            k.refreshKeys(true, true);
            updateShiftKeyLock();
            setHwReady(composing3);
            keyboardView.invalidateKeyboardAll();
        }
    }

    public void markEngineStopped() {
        engineStarted = false;
    }

    // Inserts at the composing cursor in cursor mode, otherwise appends; position < 0 means the current selection start
    private void insertCodepoint(int codePoint, int[] codes, boolean target, int position) {
        if (ComposingManager.getInstance().isCursorMode()) {
            boolean isC = isCandidateAllowed();
            // Offsets count only while candidates are allowed and a secondary buffer is active;
            // otherwise both are 0.
            int p = isC && activeBufferIndex >= 0 ? selectionOffset : 0;
            int i = isC && activeBufferIndex >= 0 ? bufferOffset : 0;
            if (position < 0) {
                position = ComposingManager.getInstance().getSelectionStart();
            }
            // Maps the on-screen cursor into inputBuffer: position 5, bufferOffset 3,
            // selectionOffset 1 gives index 3, and secondaryBuffer gets 3 - 1 = 2. An index
            // outside [p, length] drops the key and leaves the cursor where it was.
            int selectionIndex = position - i + p;
            if (selectionIndex >= p
                    && selectionIndex <= inputBuffer.length()) {
                if (candidateCleared) {
                    // shortenWords runs once, before the first cursor-mode edit, until
                    // markEngineStopped clears engineStarted again.
                    if (!engineStarted) {
                        engineStarted = true;
                        engine.shortenWords();
                    }
                    // The engine may hand back a different code point, and that returned value is
                    // what both buffers store.
                    codePoint = engine.addWordAt(selectionIndex, codePoint, -1, -1);
                }
                inputBuffer.insert(selectionIndex, codePoint, codes);
                if (target && activeBufferIndex >= 0) secondaryBuffer.insert(selectionIndex - p, codePoint, codes);
                ComposingManager.getInstance().setCursorPosition(position + 1);
            }

        } else {
            if (candidateCleared) {
                codePoint = engine.addWordAt(-1, codePoint, ambiguityDepth, ambiguityWidth);
            }
            inputBuffer.append(codePoint, codes);
            if (target && activeBufferIndex >= 0) secondaryBuffer.append(codePoint, codes);
        }
    }

    private void deleteCharBefore(boolean target, int position) {
        if (ComposingManager.getInstance().isCursorMode()) {
            boolean isC = isCandidateAllowed();
            int p = isC && activeBufferIndex >= 0 ? selectionOffset : 0;
            int i = isC && activeBufferIndex >= 0 ? bufferOffset : 0;
            if (position < 0) {
                position = ComposingManager.getInstance().getSelectionStart();
            }
            int selectionIndex = position - i + p;
            // Needs selectionIndex > p, so a deletion never reaches into the text before
            // selectionOffset; at index p nothing is removed and the cursor stays.
            if (selectionIndex > p
                    && selectionIndex <= inputBuffer.length()) {
                inputBuffer.removeAt(selectionIndex - 1);
                if (candidateCleared) {
                    engine.removeWordAt(selectionIndex - 1);
                    if (!engineStarted) {
                        engineStarted = true;
                        engine.shortenWords();
                    }
                }
                if (target && activeBufferIndex >= 0) secondaryBuffer.removeAt(selectionIndex - p - 1);
                ComposingManager.getInstance().setCursorPosition(position - 1);
            }

        } else {
            if (candidateCleared) {
                // The index is taken from the length before the buffer is reset.
                engine.removeWordAt(inputBuffer.length() - 1);
            }
            inputBuffer.reset();
            if (target && activeBufferIndex >= 0) secondaryBuffer.reset();
        }
    }

    private void deleteCharAt(int position) {
        final int currentLength = composingBuffer.length();
        if (ComposingManager.getInstance().isCursorMode()) {
            if (position < 0) {
                position = ComposingManager.getInstance().getSelectionStart();
            }
            // The position is clamped to the buffer length; at 0 nothing is deleted.
            if (position > currentLength) {
                position = currentLength;
            }
            if (position > 0) {
                composingBuffer.deleteCharAt(position - 1);
            }
        } else {
            composingBuffer.delete(currentLength - 1, currentLength);
        }
    }

    public int getCursorPosition() {
        int base;
        if (isCandidateAllowed()) {
            // Fixed pinyin text moves the cursor base forward by its length.
            base = activeBufferIndex >= 0 ? bufferOffset : 0;
            if (hasFixedText()) base += pendingPinyin.length();
        } else {
            // activeBufferIndex -1 gives a base of 0.
            base = activeBufferIndex + 1;
        }
        return base;
    }

    private void handleKeyPress(int primaryCode, int[] codes) {
        InputConnection inputConnection = getCurrentInputConnection();
        // Without an input connection nothing can be typed, so the keyboard closes.
        if (inputConnection == null) {
            closeKeyboard();
            return;
        }
        boolean FirmTouch = false;
        // A pending auto-switch hides the panels now and resets candidate or composing state later
        // in each branch.
        if (autoSwitchPending) {
            hideAllPanels();
            FirmTouch = true;
        }
        if (composing3) {
            // Ignore key-press if we are full
            if (hasOverflow) {
                if (isSpeaking) {
                    ToastUtils.show(getApplicationContext(),
                            getString(R.string.input_keys_too_much_hint), 0);
                }
                return;
            }
        }
        boolean isC = isCandidateAllowed();
        if (isC) {
            // In this state the '0' key goes straight to the editor when nothing is composing, and
            // is dropped in cursor mode.
            if (isComposingActive(true, true) && primaryCode == 48 && !shouldUseWideLayout() && !candidatesShown) {
                if (!composing3) {
                    sendKeyChar((char) primaryCode);
                    if (FirmTouch) resetCandidateState();
                    return;
                } else if (ComposingManager.getInstance().isCursorMode()) {
                    return;
                }
            }
            if (FirmTouch) resetComposing();
            pinyinSession = true;
            candidateIndex3 = -1;
            if (!canAutoCommit(true) && !candidatesShown) {
                // '0' and '.' open the candidate list on the first press; later presses leave
                // candidatesShown set.
                if (primaryCode == 48 || primaryCode == 46) {
                    candidatesShown = true;
                    handleComposingInput(true);
                } else if (isInputOne()) {
                    candidatesShown = true;
                    handleComposingInput(true);
                }
                cancelPendingQueries();
            }
        } else if (isChineseLayout()) {
            // '0' when not composing, or '7'..'9' before candidates show, type the key's symbol
            // label (trimmed) or else the raw char.
            if ((primaryCode == 48 && !composing3)
                    || (primaryCode >= 55 && primaryCode <= 57)) {
                if (!candidatesShown) {
                    LatinKeyboardView inputView = keyboardView;
                    final ExtendedKeyboard latinKeyboard = (ExtendedKeyboard) inputView.getKeyboard();
                    final String label = latinKeyboard.getSymbol(primaryCode);
                    if (label != null) {
                        onTextInput((CharSequence) label.trim());
                    } else {
                        sendKeyChar((char) primaryCode);
                    }
                    if (FirmTouch) resetCandidateState();
                    return;
                }
            }
            if (FirmTouch) resetComposing();
            if (!candidatesShown && (primaryCode == 48 || primaryCode == 46)) {
                candidatesShown = true;
                handleComposingInput(true);
            }
        } else {
            if (FirmTouch) resetComposing();
        }

        KeyBoardPopupWindowManager.Companion.getInstance().hideAddCustomWordPopupWindow();

        // With gestures on, composing3 is cleared, so the start condition below can open a fresh
        // composition.
        if (isGestureEnabled(true)) {
            composing3 = false;
        }

        // Start a new composition on the first word character
        final boolean isComposingStart;
        // Operator precedence makes this (suggestion-path word char OR word char with auto-space)
        // AND not already composing.
        if ((isWordChar(primaryCode) && this.shouldShowCandidates2() && (!this.isCursorNextToWord()) && this.isEngineReady()
                && (!chineseMode || this.isComposing() || this.isCandidateHidden())
                || isWordChar(primaryCode)
                && isAutoSpaceAllowed(false))
                && !composing3) {
                    composing3 = true;
                    if (logger != null) {
                        logger.onWindowHide();
                    }
                    composingBuffer.setLength(0);
                    inputBuffer.clear();
                    if (candidateCleared) {
                        engine.removeWordAt(-1);
                        engine.setCandidateIndex(0);
                    }
                    altState.clear();
                    backupComposition.clear();
                    if (isPinyinActive()) {
                        apostropheIndices.clear();
                    }
                    if (autoSelectFirst) {
                        resetTiming(true);
                    }
                    hideAllPanels();
                    if (inputConnection != null) {
                        // Keeps up to 254 chars before the cursor, not just two.
                        CharSequence lastTwo = inputConnection.getTextBeforeCursor(254, 0);
                        if (lastTwo != null) {
                            currentPinyin = lastTwo.toString();
                        }
                    }
                    hasOverflow = false;
                    isSpeaking = false;
                    dirtyState = false;
                    if (isChineseLayout()) {
                        lastCharIndex = 0;
                    } else if (isC) {
                        segmentOffset = 0;
                        segmentLength = 0;
                        autoCommitEnabled = true;
                        // Separator is an apostrophe when auto-commit applies, otherwise a space;
                        // it is fixed for the whole composition.
                        separatorCode = canAutoCommit(false) ? '\'' : ' ';
                        if (SettingsStore.isFlagEnabled()) {
                            engine.setComposingReset(true);
                            pendingPinyin.setLength(0);
                        }
                        if (candidateCleared) {
                            Engine.pinyinClearHistoryForCorrectionNative();
                        }
                    } else if (isCandidateHidden()) {
                        keyCodes.clear();
                        choiceIndex = 0;
                    }
                    isComposingStart = true;
                } else {
                    isComposingStart = false;
                }

        if (isC) {
            if (canAutoCommit(false)) {
                if (primaryCode >= 'A' && primaryCode <= 'Z') {
                    // Adding 0x20 lowers ASCII capitals, e.g. 'A' (65) becomes 'a' (97).
                    primaryCode = primaryCode + 0x20;
                }
                // With auto-split on, 'i', 'u', 'v' and the apostrophe are swallowed.
                if (autoSplitEnabled && "iuv'".contains(String.valueOf((char) primaryCode))) {
                    return;
                }
            }
        } else if (!isComposing() && keyboardView.isShifted()) {
            if (codes == null || codes[0] < 0 || codes[0] > 0x10FFFF) {
                return;
            }
            // Only the first char of the upper-cased code point is kept; 'ß' upper-cases to "SS",
            // so only 'S' is typed. A null code array or a first code outside 0..0x10FFFF drops
            // the key.
            primaryCode = new String(codes, 0, 1).toUpperCase().charAt(0);
        }

        if (composing3 && isAutoSpaceAllowed(false)) {
            // In auto-space mode the buffers hold only this one key; earlier input is cleared
            // first.
            inputBuffer.clear();
            altState.clear();
            backupComposition.clear();
            inputBuffer.append(primaryCode, codes);
            processKeyCode(primaryCode, codes, true);
            clearEmojiMemoryOverflow();
        } else if (composing3 && (isC
                || (isComposing() && ((isComposingActive(true, true) && !shouldUseWideLayout()) || isChineseLayout() || isEnglishSuggestion(true))))) {
            final boolean cursorMode = ComposingManager.getInstance().isCursorMode();
            // A '1' typed into an empty composingBuffer is recorded there once and the key labels
            // are refreshed.
            if (composingBuffer.length() == 0 && primaryCode == 49) {
                composingBuffer.append((char) primaryCode);
                updateKeyboardLabels(false, true);
            }
            int cursorPos = -1;
            if (cursorMode) {
                cursorPos = ComposingManager.getInstance().getSelectionStart();
                // When a separator is pending and the cursor sits past the fixed part, it skips
                // one place unless the char before it is already an apostrophe or it is at the
                // end. A bad index is reported rather than thrown.
                if (isSeparatorPending() && cursorPos > getCursorPosition()) {
                    try {
                        if (!TextUtils.isEmpty(ComposingManager.getInstance().getText())
                                && ComposingManager.getInstance().getText().charAt(cursorPos - 1) != '\''
                                && ComposingManager.getInstance().getText().length() > cursorPos) {
                            cursorPos++;
                        }
                    } catch (Exception e) {
                        BugTagsManager.Companion.getInstance().sendException(e);
                    }
                }
            }
            insertCodepoint(primaryCode, codes, true, cursorPos);
            cursorPos++;
            if (isComposing()) {
                final CharSequence composing;
                // The first key builds the full text with the bufferOffset prefix; later keys only
                // append their char to committedText.
                if (ambiguitySegment < 0) {
                    composing = buildComposingText(true, false, false);
                    ambiguitySegment = composing.length() - 1;
                    // The prefix is used only while bufferOffset fits inside composingSpannable,
                    // otherwise it is empty.
                    CharSequence prefix = (activeBufferIndex >= 0 && bufferOffset <= composingSpannable.length())
                            ? composingSpannable.subSequence(0, bufferOffset) : "";
                    CharSequence combined = prefix + composing.toString();
                    committedText.setLength(0);
                    committedText.append(combined);
                } else {
                    committedText.append(String.valueOf((char) primaryCode));
                }
                // At 64 chars further keys are refused and the next refused key shows the hint
                // toast.
                if (committedText.length() >= 64) {
                    hasOverflow = true;
                    isSpeaking = true;
                }
                updateComposing(committedText);
                List<CharSequence> allCands = new ArrayList<>();
                if (isInputZero()) {
                    loadDefaultPunctuations();
                    allCands.addAll(candidateList2);
                    // candidateList2 has to contain "1" here; that entry is shown as "0".
                    allCands.set(candidateList2.indexOf("1"), "0");
                } else {
                    allCands.add(committedText);
                    final String text = formatNumberText(committedText.toString());
                    if (text != null) allCands.add(text);
                }
                showCandidates(allCands, false, false, false);
                // The container is laid out again once, when a leading '0' gets its second digit.
                if (committedText.length() == 2 && committedText.charAt(0) == '0') {
                    candidateContainer2.requestLayout();
                }
                if (isComposing2()) {
                    requestCloudSuggestions();
                }
            } else {
                if (isPinyinActive()) {
                    // Records one entry per key; with auto-split a second entry follows for the
                    // inserted separator.
                    apostropheIndices.add(0);
                    if (autoSelectFirst) {
                        recordTiming(primaryCode == separatorCode ? 0 : -1);
                    }
                    if (autoSplitEnabled) {
                        insertCodepoint(separatorCode, codes, true, cursorPos);
                        apostropheIndices.add(1);
                        if (autoSelectFirst) {
                            recordTiming(0);
                        }
                    }
                } else if (candidatesSuppressedFlag) {
                    insertCodepoint(separatorCode, codes, false, cursorPos);
                }
                // The cap doubles to 128 while a separator is pending, since separators take up
                // buffer room.
                int minimum = isSeparatorPending() ? 128 : 64;
                if (inputBuffer.toText().length() >= minimum) {
                    hasOverflow = true;
                    isSpeaking = true;
                }
                if (autoCommitEnabled || isSeparatorPending()) {
                    // 0xFFFF is set as the separator on both buffers on this path.
                    inputBuffer.setSeparator(0xFFFF);
                    secondaryBuffer.setSeparator(0xFFFF);
                    hideCandidateDialog();
                } else {
                    if (canAutoCommit(false)) {
                        appendPinyinChar(String.valueOf((char) primaryCode), true);
                    } else {
                        // Digits from cursorOffset (plus selectionOffset in an active buffer) to
                        // the end are converted, e.g. 2 + 1 to length 6 covers chars 3..5.
                        int startIndex = cursorOffset;
                        if (activeBufferIndex >= 0) startIndex += selectionOffset;
                        int endIndex = inputBuffer.toText().length();
                        if (startIndex < endIndex) {
                            int[] timings = isComposingAllowedSpan() ? getTimingRanks(startIndex, endIndex) : null;
                            CharSequence cs = inputBuffer.toText().subSequence(startIndex, endIndex);
                            String function = engine.digitToPinyin(cs.toString(), timings);
                            if (function != null) {
                                composingBuffer.append("'");
                                // The converted pinyin replaces only the tail of composingBuffer,
                                // so it is skipped when the buffer is shorter than the result.
                                if (composingBuffer.length() >= function.length()) {
                                    setComposingSuffix(function, composingBuffer.length() - function.length());
                                }
                            }
                        }
                    }
                    List<CharSequence> sug = getCandidatesAt(-1);
                    candidateView.setSuggestions(sug, false, false, false);
                    if (isComposing2()) {
                        requestCloudSuggestions();
                    }
                }
                // Relayout happens on the first char of the secondary buffer only.
                if (activeBufferIndex >= 0 && secondaryBuffer.length() == 1) {
                    candidateContainer2.requestLayout();
                }
            }
        } else if (composing3 && isChineseLayout()) {
            insertCodepoint(primaryCode, codes, false, -1);
            hideCandidateDialog();
        } else if (composing3 && isCandidateHidden()) {
            if (pinyinSession && activeBufferIndex >= 0 && alternateComposingWord.length() == 0) {
                return;
            }
            // Keys are dropped once something was committed or a secondary buffer is active.
            if (commitCount > 0 || activeBufferIndex >= 0) return;
            tryHandleCharacter(primaryCode, codes);
            hideCandidateDialog();
        } else if (composing3 && !chineseMode) {
            // English composition stops taking keys at 32 chars.
            if (isEnglishSuggesting() && inputBuffer.toText().length() >= 32) return;
            if (keyboardView.isShifted() && composingBuffer.length() == 0) {
                inputBuffer.setInitialFlag(true);
            }
            composingBuffer.append((char) primaryCode);
            insertCodepoint(primaryCode, codes, false, -1);
            // Caps mode is read from the editor only for the first char of a word.
            if (inputConnection != null && inputBuffer.length() == 1) {
                boolean capitalize = getCapsMode(inputConnection, getCurrentInputEditorInfo()) != 0;
                inputBuffer.setFlag(capitalize);
            }
            // A '.' keeps the candidate dialog, so the dot can still pick from it.
            if (primaryCode != '.') {
                hideCandidateDialog();
            }
        } else if (!chineseMode || !tryHandleCharacter(primaryCode, codes)) {
            sendKeyChar((char) primaryCode);
        }

        // The enter key is reset to its plain label when a composition starts, except on the
        // single-key path or with gestures.
        if (isComposingStart && (!isC || !isInputOne()) && !isGestureEnabled(true)) {
            setHwReady(true);
        }
        DrawableUtils.logKeyPress((char) primaryCode, isWordChar2(primaryCode));
    }

    private boolean tryHandleCharacter(int primaryCode, int[] keyCodes) {
        return processKeyCode(primaryCode, keyCodes, false);
    }
}
