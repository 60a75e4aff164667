package com.ralberen.keyboard;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.os.MessageQueue;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Toast;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.AuthManager;
import com.ralberen.keyboard.core.CandidateCommands;
import com.ralberen.keyboard.core.CandidateTracker;
import com.ralberen.keyboard.core.ComposingHelper;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.GifCacheManager;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.activity.CustomWordMiYuAct;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.util.ToastUtil;
import com.ralberen.keyboard.util.UserExpCollector;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * Input method service that keeps the raw input in inputBuffer and, while activeBufferIndex is
 * non-negative, keeps the unfixed tail in secondaryBuffer. apostropheIndices holds one flag per
 * inputBuffer character: 0 for a typed character, 1 for an inserted separator, and 3 for a space
 * made from '0'.
 */
public class MiYuIMEService extends InputMethodService
        implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener,
        ConfigConstants, CustomKeyboardView.KeyboardActionListener,
        CustomKeyboardView.KeyFilter, Observer {

    /**
     * This is the first code point of the CJK Unified Ideographs block.
     */
    public static final int CJK_START = 0x4E00;

    /**
     * These are static, so the values are shared by every instance of the service and outlive a
     * single instance.
     */
    private static boolean autoSelectFirst = true;

    private static boolean autoCapitalize = true;

    private boolean composingEnabled;
    private AlertDialog inputDialog;
    private int englishKeyboardMode;
    private CandidateView candidateView;
    CandidateViewTopContainer candidateTopContainer;
    private boolean composing;
    private int inputType;
    private boolean extraPanelShown;
    private int separatorChar;
    SuggestionState keyboardState;
    private boolean extraPanelEnabled;
    private boolean goldTaskVisible;
    private int englishSubMode;
    private int cachedMode;

    private LatinKeyboardView keyboardView;

    CandidateListener bottomBar;
    private ComposingHelper activeTheme = null;
    private GifCacheManager themeManager = GifCacheManager.getInstance();
    private StringBuilder composingBuffer = new StringBuilder();
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private boolean enabled = true;
    private boolean isFolded = false;
    private boolean defaultChinese = false;
    private boolean autoCapturePending = false;
    private List<CharSequence> candidateList = null;
    private List<CharSequence> candidateBackup = null;

    /**
     * The selection position of the building cache
     */
    private int activeBufferIndex = -1;
    private SpannableStringBuilder composingSpannable = new SpannableStringBuilder();
    private boolean chineseMode = true;
    private boolean backspaceHandled = false;
    private boolean commitPending = true;
    private boolean handwritingMode = false;
    private ComposingBuffer secondaryBuffer = new ComposingBuffer();
    private int ambiguityDepth = 0;
    private int ambiguitySegment = 0;
    private int selectionOffset = 0;
    private int bufferOffset = 0;
    private StringBuilder commitBuffer = new StringBuilder();
    private boolean hasOverflow = false;
    private ArrayList<Integer> candidateOffsets;

    /**
     * Whether to perform automatic separation of words
     */
    private boolean autoSplitEnabled;
    private ArrayList<Integer> apostropheIndices;
    private boolean candidatesShown;
    private int lastCharIndex;
    private boolean lastComposed;
    private String lastComposedText;
    private StringBuilder committedText;
    private boolean committing;
    private int retainedCount;

    protected Engine engine;

    private boolean symbolPanelActive;
    private boolean pageModeLocked;
    Runnable pendingTask;
    public boolean forceCandidateRefresh;

    /**
     * Idle handler that carries a GIF and a pending flag. queueIdle is left to subclasses.
     */
    abstract class GifIdleHandler implements MessageQueue.IdleHandler {

        public GifInfoBean gifInfo;

        public boolean pending;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setPending(boolean flag) {
            this.pending = flag;
        }
    }

    public interface ServiceListener {
        void onServiceCreated(MiYuIMEService service);

        void onServiceAttached(MiYuIMEService service);
    }

    private class ItemBounds {
        int right;
        int bottom;
        int left;
        int top;
    }

    private class KeyBounds {
        int right;
        int bottom;
        int left;
        int top;
    }

    /**
     * Works only when auto commit is refused. It rebuilds the buffers, the candidates and the key
     * labels from the current input.
     */
    private void handleComposingInput(boolean flush) {
        if (!canAutoCommit(true)) {
            committing = true;
            if (retainedCount > 0) {
                retainedCount = 0;
            }
            refreshKeyboard();
            if (candidatesShown && composing) {
                lastComposed = true;
                // This snapshot is compared below to decide whether the handwriting selection
                // survives.
                lastComposedText = (activeBufferIndex >= 0 ? secondaryBuffer : inputBuffer).getText().toString();
                updateKeyboardLabels(false, true);
            } else {
                lastComposed = false;
                updateKeyboardLabels(composing, candidatesShown);
            }
            if (isEnglishSuggestion(true) && chineseMode && !isComposing()) {
                committedText.setLength(0);
                clearComposing();
                resetCandidateState();
            } else if (composing) {
                if (ComposingManager.getInstance().isCursorMode()) {
                    ComposingManager.getInstance().toggleCursorMode();
                }

                CharSequence displayText = buildDisplayText(true, false, false);
                String result = displayText.toString();
                int displayLen = result.length();
                if (candidatesShown) {
                    String str2 = new String(result);
                    if (hasFixedText()) {
                        engine.setResetFlag(true);
                        commitBuffer.setLength(0);
                        // 0xffff is the no-selection marker used below.
                        inputBuffer.setSelectedIndex(0xffff);
                        secondaryBuffer.setSelectedIndex(0xffff);
                    }
                    lastCharIndex = 0;
                    // This bound keeps subSequence inside composingSpannable. Without it,
                    // prefixing the fixed text could throw.
                    if (activeBufferIndex >= 0 && bufferOffset <= composingSpannable.length()) {
                        CharSequence prefix = composingSpannable.subSequence(0, bufferOffset);
                        str2 = prefix + str2;
                    }
                    committedText.setLength(0);
                    committedText.append(str2);
                    // hasOverflow is only ever set here, never cleared, once the committed text
                    // reaches 64 characters.
                    if (committedText.length() >= 64) {
                        hasOverflow = true;
                    }
                    updateComposing(committedText);
                    List<CharSequence> candidates = new ArrayList<CharSequence>();
                    candidates.add(committedText.toString());
                    // The extra formatted candidate is offered only for non-empty display text.
                    if (displayLen > 0) {
                        String formatted = formatNumberText(committedText.toString());
                        if (formatted != null) {
                            candidates.add(formatted);
                        }
                    }
                    showCandidates(candidates, false, false, false);
                    if (isComposing2()) {
                        requestCloudSuggestions();
                    }
                } else {
                    lastCharIndex = -1;
                    committedText.setLength(0);
                    if (isCandidateAllowed()) {
                        int fixedChars = 0;
                        int selectedIndex = inputBuffer.getSelectedIndex();
                        if (activeBufferIndex >= 0) {
                            // In secondary mode, the leading inputBuffer characters that
                            // secondaryBuffer lacks count as fixed and are copied unchanged.
                            // Example: lengths 7 and 3 give fixedChars 4. A longer secondary
                            // buffer is clamped to 0.
                            fixedChars = inputBuffer.getText().length() - secondaryBuffer.getText()
                                    .length();
                            selectedIndex = secondaryBuffer.getSelectedIndex();
                            if (fixedChars < 0)
                                fixedChars = 0;
                        }
                        if (isHandwriteVisible() && !shouldUseWideLayout()) {
                            CharSequence buffer = activeBufferIndex >= 0 ? secondaryBuffer.getText() : inputBuffer
                                    .getText();
                            // The selection is dropped when the buffer text changed since
                            // lastComposedText was taken at the start of this pass.
                            if (!lastComposedText.equals(buffer.toString())) {
                                selectedIndex = 0xffff;
                            }
                            lastComposedText = "";
                        }
                        // temp still points at the old buffer because inputBuffer is replaced with
                        // a new object, not cleared. oldApostrophes is copied before
                        // apostropheIndices is cleared below.
                        ComposingBuffer temp = inputBuffer;
                        ArrayList<Integer> oldApostrophes = new ArrayList<Integer>(apostropheIndices);
                        inputBuffer = new ComposingBuffer();
                        secondaryBuffer.clear();
                        apostropheIndices.clear();
                        if (autoSelectFirst) {
                            resetTimings(true);
                        }
                        if (activeBufferIndex >= 0) {
                            // This takes the first fixedChars old flags. It relies on the
                            // one-flag-per-character rule, or subList throws.
                            apostropheIndices.addAll(oldApostrophes.subList(0, fixedChars));
                            for (int k = 0; k < fixedChars; k++) {
                                char ch = temp.getText().charAt(k);
                                int[] codes = temp.getCodes(k);
                                inputBuffer.appendChar(ch, codes);
                                if (autoSelectFirst) {
                                    recordTiming(0);
                                }
                            }
                        }

                        int remaining = temp.length() - fixedChars;
                        char prevChar = 0;
                        // Rebuilds the unfixed part and appends exactly one flag per appended
                        // character, so the flag list stays aligned with the buffer. Example with
                        // auto split on: "nh" becomes "n h" with flags 0, 1, 0.
                        for (int i = 0; i < remaining; i++) {
                            char ch = temp.getText().charAt(fixedChars + i);
                            int[] codes = temp.getCodes(fixedChars + i);
                            // A '0' or '1' in any position but the first becomes a space flagged 3
                            // or 0. A space keeps its old flag when one exists.
                            if (i != 0 && (ch == '0' || ch == '1')) {
                                apostropheIndices.add(ch == '0' ? 3 : 0);
                                prevChar = ' ';
                            } else {
                                if (ch == ' ' && (fixedChars + i) < oldApostrophes.size()) {
                                    int flag = oldApostrophes.get(fixedChars + i);
                                    apostropheIndices.add(flag);
                                } else {
                                    if (autoSplitEnabled && prevChar > ' ') {
                                        // The separator goes into secondaryBuffer only in
                                        // secondary mode. Fixed characters go into inputBuffer
                                        // alone, so the length difference keeps meaning the fixed
                                        // count.
                                        inputBuffer.appendChar(' ', codes);
                                        if (activeBufferIndex >= 0)
                                            secondaryBuffer.appendChar(' ', codes);
                                        apostropheIndices.add(1);
                                        if (autoSelectFirst) {
                                            recordTiming(0);
                                        }
                                    }
                                    apostropheIndices.add(0);
                                }
                                prevChar = ch;
                            }
                            // In the digit branch prevChar is a space, so the digit is stored as a
                            // space. In every other branch this appends ch.
                            inputBuffer.appendChar(prevChar, codes);
                            if (activeBufferIndex >= 0)
                                secondaryBuffer.appendChar(prevChar, codes);
                            if (autoSelectFirst) {
                                recordTiming(0);
                            }
                        }

                        // Auto split resets ambiguityDepth. Otherwise ambiguitySegment is reset.
                        if (autoSplitEnabled) {
                            ambiguityDepth = 0;
                        } else {
                            ambiguitySegment = 0;
                        }

                        if (isHandwriteVisible() && !shouldUseWideLayout()) {
                            if (bottomBar != null) {
                                // 0xffff marks "no selection"
                                bottomBar.setIndex(selectedIndex == 0xffff ? -1 : selectedIndex);
                                if (activeBufferIndex >= 0) {
                                    secondaryBuffer.setSelectedIndex(selectedIndex);
                                } else {
                                    inputBuffer.setSelectedIndex(selectedIndex);
                                }
                            }
                        }
                    }
                    // With nothing to display, the composing spannable becomes the only candidate
                    // and the match limit is lifted with -1.
                    if (displayLen > 0) {
                        refreshCandidates();
                    } else {
                        engine.setMatchLimit(-1);
                        composingBuffer.setLength(0);
                        List<CharSequence> candidates = new ArrayList<CharSequence>();
                        candidates.add(composingSpannable);
                        showCandidates(candidates, false, false, false);
                    }
                }
                candidateTopContainer.requestLayout();
            }
            if (isHandwriteVisible() && (candidatesShown || !composing)) {
                loadSymbolsForPage(-1);
                showSymbolCandidates(candidateList, false, false, false);
            }
            if (!shouldUseWideLayout() || isEnglishSuggestion(true)) {
                updateCloseCandidateKey();
            }
        }
    }

    /**
     * Re-splits the text after the cursor. Characters before selectionOffset are copied with flag
     * 0. With auto split, a separator flagged 1 follows every character unless that character or
     * the next is already a separator. Example: "ab" becomes a, sep, b, sep. Without auto split,
     * separators flagged 1 are dropped.
     */
    private void reparsePinyin(boolean autoMatch, boolean fromDelete) {
        if (!isPinyinActive())
            return;

        if (!composing)
            return;

        // min keeps a cursor beyond the text from reading past the end of the buffer.
        int bufferEnd = Math.min(selectionOffset, inputBuffer.getText().length());
        int remainingAfterCursor = inputBuffer.getText().length() - bufferEnd;
        List<Integer> apSnapshot = new ArrayList<Integer>(apostropheIndices);
        List<Integer> codesSnapshot = new ArrayList<Integer>(candidateOffsets);
        ComposingBuffer snapshot = inputBuffer;
        // The counter drops once per character after the cursor. ambiguityDepth is adjusted only
        // while it is still positive, so only the first ambiguityDepth characters affect it.
        int oldRemaining = ambiguityDepth;

        inputBuffer = new ComposingBuffer();
        secondaryBuffer.clear();
        inputBuffer.setSelectedIndex(0xffff);
        secondaryBuffer.setSelectedIndex(0xffff);
        if (autoCapturePending)
            engine.resetInput(-1);

        if (autoSplitEnabled && hasFixedText()) {
            engine.setResetFlag(true);
            commitBuffer.setLength(0);
        }

        apostropheIndices.clear();
        if (autoSelectFirst) {
            resetTimings(true);
        }

        for (int i = 0; i < bufferEnd; i++) {
            char ch = snapshot.getText().charAt(i);
            int[] codes = snapshot.getCodes(i);

            inputBuffer.appendChar(ch, codes);
            apostropheIndices.add(0);
            if (autoSelectFirst) {
                recordTiming(0);
            }
        }

        for (int i = 0; i < remainingAfterCursor; i++) {
            char ch = snapshot.getText().charAt(bufferEnd + i);
            char nextChar = i < remainingAfterCursor - 1 ? snapshot.getText().charAt(
                    bufferEnd + i + 1) : 0;
            int[] codes = snapshot.getCodes(bufferEnd + i);
            int prevFlag = 0;
            if ((bufferEnd + i) < apSnapshot.size()) {
                prevFlag = apSnapshot.get(bufferEnd + i);
            }

            int oldCodes = 0;
            if ((bufferEnd + i) < codesSnapshot.size()) {
                oldCodes = codesSnapshot.get(bufferEnd + i);
            }

            if (autoSplitEnabled) {
                if (autoCapturePending) {
                    engine.addWordAt(-1, ch, -1, -1);
                }
                inputBuffer.appendChar(ch, codes);
                secondaryBuffer.appendChar(ch, codes);
                apostropheIndices.add(prevFlag);
                if (autoSelectFirst) {
                    recordTiming(oldCodes);
                }

                int sep = separatorChar;
                if (ch != sep && nextChar != sep) {
                    inputBuffer.appendChar(sep, codes);
                    secondaryBuffer.appendChar(sep, codes);
                    if (autoCapturePending) {
                        engine.addWordAt(-1, sep, -1, -1);
                    }
                    apostropheIndices.add(1);
                    if (autoSelectFirst) {
                        recordTiming(0);
                    }
                    if (oldRemaining > 0) {
                        ambiguityDepth++;
                    }
                    // composingBuffer always receives an apostrophe here, whatever separatorChar
                    // holds. composingSpannable follows only in secondary mode.
                    composingBuffer.append('\'');
                    if (activeBufferIndex >= 0) {
                        composingSpannable.append('\'');
                    }
                }
            } else if (ch == separatorChar && prevFlag == 1) {
                if (oldRemaining > 0)
                    ambiguityDepth--;

                if (composingBuffer.length() > 0) {
                    deleteCharAt(-1);
                }

                if (activeBufferIndex >= 0) {
                    composingSpannable.delete(composingSpannable.length() - 1,
                            composingSpannable.length());
                }
            } else {
                if (autoCapturePending) {
                    engine.addWordAt(-1, ch, -1, -1);
                }

                inputBuffer.appendChar(ch, codes);
                secondaryBuffer.appendChar(ch, codes);

                apostropheIndices.add(prevFlag);
                if (autoSelectFirst) {
                    recordTiming(oldCodes);
                }
            }

            oldRemaining--;
        }

        if (fromDelete) {
            if (remainingAfterCursor > 0) {
                if (!autoSplitEnabled) {
                    // If the engine finds no candidate without auto split, auto split is turned on
                    // and the rebuilt buffer is parsed once more. The second call sees
                    // autoSplitEnabled true and skips this branch, so the recursion stops there.
                    List<?> list = engine.buildCandidates(0xffff, 0, 1);
                    if (list == null || list.isEmpty()) {
                        autoSplitEnabled = true;
                        reparsePinyin(autoSplitEnabled, true);
                        ToastUtil.show(getApplicationContext(), getString(R.string.input_keys_too_much_to_switch_pinyin_match_mode_hint), Toast.LENGTH_SHORT);
                        return;
                    }
                }
                refreshCandidates();
            } else {
                if (activeBufferIndex >= 0) {
                    updateComposing(composingSpannable);
                } else {
                    updateComposing(composingBuffer);
                }
            }
        }

        // Cursor mode is switched off after every reparse, the same as after handleComposingInput.
        if (ComposingManager.getInstance().isCursorMode()) {
            ComposingManager.getInstance().toggleCursorMode();
        }
    }

    public void toggleMoreCandidates() {
        // Outside states 7 and 8, the suggestions are cleared, and page mode opens on panel 5
        // unless pageModeLocked. Inside them, only the state flag is set.
        if (keyboardState.getState() != 7 && keyboardState.getState() != 8) {
            clearComposing();
            if (!pageModeLocked) {
                candidateView.setSuggestionsShownInPage(true);
                keyboardState.switchPanel(5);
                candidateView.setOrientationType(2);
                setCandidateState(5);
                updateCandidateLayout(true);
            }
            candidateView.setSuggestions(null, false, false, false);
            return;
        }
        keyboardState.setStateFlag(true);
        refreshKeyTextSize();
        candidateView.requestLayout();
    }

    public void toggleCandidatePanel() {
        // States 5 to 8 mean the panel is open and get closed. From states 1 and 2 the panel is
        // shown with showPanel instead of switchPanel.
        if (keyboardState.getState() != 5 && keyboardState.getState() != 8 && keyboardState.getState() != 7
                && keyboardState.getState() != 6) {
            if (extraPanelEnabled && extraPanelShown) {
                hideAllPanels();
            }
            clearComposing();
            resetCandidateState();
            if (keyboardState.getState() != 2 && keyboardState.getState() != 1) {
                keyboardState.switchPanel(5);
            } else {
                keyboardState.showPanel(5, false);
            }
        } else {
            if (symbolPanelActive) {
                setSymbolsLayout(false);
            }
            keyboardState.closePanel();
            refreshKeyTextSize();
            candidateView.requestLayout();
        }
    }

    public void setHwModeFlags(boolean enable, boolean fromUser) {
        if (CustomWordMiYuAct.isOpen())
            return;
        KeyBoardPopupWindowManager.Companion_2.getInstance().showPrivateWordPopupWindow(enable, fromUser);
    }

    public boolean exitAddCustomWord() {
        // A false return means the service was already in state 7 and only refreshed the layout.
        if (keyboardState.getState() == 7) {
            keyboardState.setStateFlag(true);
            candidateTopContainer.requestLayout();
            return false;
        } else {
            clearComposing();
            resetCandidateState();
            CandidateCommands commands = CandidateCommands.getInstance();
            if (commands.isEnabled()) {
                commands.setEnabled(true);
            } else {
                commands.setEnabled(false);
            }
            keyboardState.switchPanel(7);
            CandidateTracker.getInstance().record(4);
            KeyBoardPopupWindowManager.Companion_2.getInstance().hideAddCustomWordPopupWindow();
            return true;
        }
    }

    public void switchToEnglish() {
        setKeyboardMode(10);
        if (!isEnglishAllowed(true)) {
            keyboardState.setState(5);
            selectWord("en");
            CandidateTracker
                    .getInstance()
                    .record(1);
        } else {
            if (keyboardState.getState() != 0) {
                keyboardState.setState(5);
                keyboardState.setStateFlag(true);
                refreshKeyTextSize();
            } else {
                // The folded flag is passed only when composing is enabled, otherwise false.
                keyboardState.setPendingState(5, keyboardState.getPreviousState(), composingEnabled ? isFolded : false);
                resetCandidateState();
            }
            setInputLocked(false);
        }
        AuthManager.getInstance().setEnabled(false);
        updateToolbar();
        candidateTopContainer.requestLayout();
        UserExpCollector.setLogLevel(15);
    }

    public void switchToUrlKeyboard() {
        setKeyboardMode(9);
        if (!Engine.isUrlModeNative()) {
            keyboardState.setState(4);
            selectWord("en");
            CandidateTracker.getInstance().record(2);
        } else {
            if (keyboardState.getState() != 0) {
                keyboardState.setState(4);
                keyboardState.setStateFlag(true);
                refreshKeyTextSize();
            } else {
                keyboardState.setPendingState(4, keyboardState.getPreviousState(), composingEnabled ? isFolded : false);
                resetCandidateState();
            }
            setInputLocked(false);
        }
        AuthManager.getInstance().setEnabled(false);
        UserExpCollector.setLogLevel(14);
    }

    private void handleLanguageSwitch() {
        if (!isLayoutAllowed(true) && !isEnglishAllowed(true)) {
            isEnglishAllowed(true);
        } else {
            keyboardState.setState(englishKeyboardMode);
            selectWord("en");
        }
    }

    public void switchToChinese() {
        if (!isInputBlocked(true, true)) {
            if (!isCandidateActive()) {
                chineseMode = false;
                backspaceHandled = false;
                selectWord("zh_CN");
                UserExpCollector.setLogLevel(0);
            }
        }
    }

    public void toggleInputMode2(boolean flag) {
        setInputMode(flag, autoCapitalize);
    }

    public void setInputMode(boolean forChinese, boolean capitalize) {
        // 8 selects the capitalizing sub-mode and 7 the other. The change test reads
        // englishSubMode before setKeyboardMode runs.
        int mode = capitalize ? 8 : 7;
        boolean b = englishSubMode != mode;
        autoCapitalize = capitalize;
        setKeyboardMode(mode);
        if (isEnglishActive(true) && !b) {
            if (keyboardState.getState() == 0) {
                if (mode == 7) {
                    if (forChinese) {
                        chineseMode = !defaultChinese;
                        commitPending = chineseMode;
                    }
                }

            } else {
                keyboardState.setStateFlag(true);
                refreshKeyTextSize();
            }
            candidateView.requestLayout();
        } else {
            if (forChinese) {
                chineseMode = !defaultChinese;
                backspaceHandled = false;
            } else {
                chineseMode = false;
                backspaceHandled = false;
            }
            keyboardState.setState(englishKeyboardMode);
            selectWord("en");
            // Records 11 for the non-capitalizing sub-mode and 0 for the capitalizing one.
            CandidateTracker.getInstance().record(!capitalize ? 11 : 0);
        }
        UserExpCollector.setLogLevel(capitalize ? 12 : 10);
    }


    public void showHandwritingOrKeyboard() {
        // isModeTwo and isModeOne take priority. The handwritingMode flag decides only when
        // neither holds.
        if (isModeTwo()) {
            switchToHandwrite();
        } else if (isModeOne()) {
            showHandwritingPanel();
        } else if (handwritingMode) {
            switchToHandwrite();
        } else {
            showHandwritingPanel();
        }
    }

    public void showHandwritingPanel() {
        forceCandidateRefresh = true;
        // The handwriting view is hidden when the gold task is visible or handwriting runs full
        // screen.
        if (goldTaskVisible || (HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode())) {
            HandwriteManager.getInstance().setHandwriteVisible(false);
        }
        keyboardView.setVisibility(View.VISIBLE);
        if (isModeTwo()) {
            keyboardState.setStateFlag(true);
            refreshKeyTextSize();
            if (isInPredictionState()) {
                recalcKeyboardHeight(inputType, false);
            } else {
                resetCandidateState();
            }
        } else {
            hideAllPanels();
            keyboardState.clearSelection();
            if (!isCandidateIdle()) {
                resetCandidateState();
            }
            keyboardState.switchPanel(2);
            refreshKeyTextSize();
            candidateTopContainer.requestLayout();
            handwritingMode = false;
            updateCloseCandidateKey();
            if (isHandwriteVisible()) {
                loadSymbolsForPage(-1);
                showSymbolCandidates(candidateList, false, false, false);
            }
            CandidateTracker.getInstance().record(3);
        }
    }

    public void switchToHandwrite() {
        clearComposing();
        resetCandidateState();
        keyboardState.setState(1);
        selectWord("en");
        // In mode one this returns before handwritingMode is set, so the flag keeps its old value.
        if (isModeOne()) {
            return;
        }
        keyboardState.clearSelection();
        keyboardState.switchPanel(1);
        refreshKeyTextSize();
        candidateTopContainer.requestLayout();
        handwritingMode = true;
    }

    public void processKeyCode(int keyCode) {
        handleKeyCode(keyCode, false, true);
    }

    public List<CharSequence> getFullCandidateList() {
        // Returns the field itself, so callers see later changes to the backup list.
        return candidateBackup;
    }
}
