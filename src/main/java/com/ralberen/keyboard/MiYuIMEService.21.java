package com.ralberen.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.AssistPageManager;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.DebugLogger;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.biz.bean.GifItemBean;
import com.ralberen.biz.utils.BizUtils;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.manage.ContractClipboardContentManager;
import com.ralberen.keyboard.util.InputRecorder;
import com.ralberen.keyboard.util.InputTraceRecorder;
import com.ralberen.keyboard.util.KeyboardLogUtil;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;

/**
 * 米语输入法服务
 */
public class MiYuIMEService extends InputMethodService implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        GifListener, ConfigConstants,
        CustomKeyboardView.KeyboardActionListener,
        CustomKeyboardView.KeyShowFilter,
        Observer {

    /**
     * GIF 加载异步任务
     */
    abstract class GifRunnable implements Runnable {
        /**
         * Set from the forceShow argument when GIF data loads.
         */
        public boolean active;
        public GifInfoBean gifInfo;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }
    /**
     * GIF 加载空闲时任务
     */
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

    /** 声明的监听器接口，用于外部与 MiYuIMEService 交互 */
    public interface ServiceListener {

        void onServiceCreated(MiYuIMEService service);

        void onServiceAttached(MiYuIMEService service);
    }

    /**
     * 矩形边界
     */
    private class Bounds {
        int left;
        int top;
        int right;
        int bottom;
    }
    /**
     * 边距
     */
    private class Margins {
        int left;
        int top;
        int right;
        int bottom;
    }

    private static Resources resources;
    private static Context appContext;

    public static boolean punctuationEnabled = true;

    public static Set<ServiceListener> listeners = new HashSet<ServiceListener>();

    private int candidateCount;
    private volatile boolean destroyed;
    private boolean candidateViewReady;
    private boolean candidateVisible;
    private CandidateView candidateView;
    private int gifFrameCount;
    private boolean gifSuppressed;
    CandidateViewTopContainer candidateContainer2;
    private CharSequence textBeforeCursor;
    private LatinIMEShadowImpl logger;
    private boolean composing3;
    private int inputType;
    private boolean textChanged;
    private boolean autoCapital;
    private boolean gifPending;
    private boolean isInputActive;
    private int cachedCursor;
    private HWKeyboardMiYuView handwritingView;
    private boolean pickCommitted;
    private boolean autoSpaceEnabled;
    private CharSequence lastCommittedText;
    private CompletionInfo[] completions;
    private boolean autoPunctuationEnabled;
    private boolean isHardwareKeyboard;
    private CharSequence clickedText;
    private boolean autoSpaceInserted;
    private int inputSubType;
    private int lastLength;
    private LatinKeyboardView keyboardView;
    private CandidateHandler inputState;
    private boolean batchEditMode;
    private CandidateGenerator candidateProvider;
    private Set<String> ignoredWords = new HashSet<String>();
    private Set<String> chineseSymbols = new HashSet<String>();
    private boolean pendingReset = false;
    private StringBuilder composingBuffer = new StringBuilder();
    private List<StringBuilder> segmentBuffers = new ArrayList<StringBuilder>();
    private ArrayList<Integer> candidateIndexes = new ArrayList<Integer>();
    Set<String> emailSuggestions = null;
    private int activeBufferIndex = -1;
    private boolean composingEmpty = true;
    private boolean chineseMode = true;
    private TextBuffer secondaryBuffer = new TextBuffer();
    private boolean suppressAutoSpace;
    private TextBuffer alternateComposingWord;
    private boolean suggestionsEnabled;
    private boolean deleteOnCommit;
    private boolean deletePending;
    protected Engine engine;
    private boolean autoCapturePending;
    private boolean manualPickStarted;
    Handler uiHandler;
    private int engineIndex;
    public Runnable pendingRunnable;
    private GifRunnable gifLoadTask;
    private boolean isDirty;
    private int gifPopYValue;

    /**
     * 手动选择候选词并提交
     */
    public void pickSuggestion(int index, CharSequence suggestion, int actionType) {
        // Recording and the two fields below are set before the null checks, so they change even
        // when nothing is committed.
        InputRecorder.record(logger, suggestion, false, false, true, false, false, inputState.getCurrentInput(), inputType, inputSubType);
        manualPickStarted = true;
        engineIndex = index;
        InputConnection ic = getCurrentInputConnection();
        if (ic == null || suggestion == null) {
            return;
        }
        String text = suggestion.toString();
        DebugLogger.log("LatinIME pickSuggestionManually [begin] - " + text, true, false);
        if (isComposing() && !isInputZero()) {
            // While composing with non-zero input, both values become the 65535 marker. The
            // branches below test gifFrameCount for that marker and reset it to 0 once they have
            // taken the composing path.
            actionType = 65535;
            index = 65535;
        }
        gifFrameCount = actionType;
        DebugLogger.log("LatinIME pickSuggestionManually [start 1] - ", false, false);
        int wordFlag = candidateView.getSelectedWordFlag();
        boolean traceSuggestion = shouldShowCandidateBar();
        // Treated as handwriting unless the marker is set and the input is one or zero. A flagged
        // word below clears it again, so the correction step is skipped for flagged words.
        boolean isHandwriting = gifFrameCount == 65535 && (isInputOne() || isInputZero()) ? false : true;
        // Reset on every pick; only a flagged candidate sets it again.
        isHardwareKeyboard = false;
        if (wordFlag > 0) {
            if (Engine.isFormOneWord(wordFlag)) {
                KeyLabelProvider.getInstance().update(KeyLabelProvider.getInstance().getForm(text, 1));
                isInputActive = true;
                isHardwareKeyboard = true;
                isHandwriting = false;
            } else if (Engine.isFormTwoWord(wordFlag)) {
                KeyLabelProvider.getInstance().update(KeyLabelProvider.getInstance().getForm(text, 2));
                isInputActive = true;
                isHardwareKeyboard = true;
                isHandwriting = false;
            } else if (Engine.isMarkedWord(wordFlag)) {
                isHardwareKeyboard = true;
                isInputActive = true;
            }
            if (isHardwareKeyboard) {
                clickedText = text;
            }
        }

        boolean wordCorrected = false;
        if (isHandwriting && traceSuggestion) {
            // Text that matches a key label is converted before correction, so the converted form
            // is what gets stored and remembered as clicked.
            if (KeyLabelProvider.getInstance().contains(text)) {
                text = KeyLabelProvider.getInstance().convert(text);
            }
            wordCorrected = applyWordCorrection(text);
            if (!wordCorrected) {
                CommonSymbolStore.getInstance().add(text);
            }
            clickedText = text;
        }
        DebugLogger.log("LatinIME pickSuggestionManually [end 1] - ", false, false);

        // A lone newline candidate becomes an Enter key press (code 10) rather than committed
        // text. It returns before any batch edit is opened.
        if (text.length() == 1 && text.charAt(0) == '\n') {
            // One character before the cursor is deleted, and deletePending is set first to mark
            // that deletion as coming from this pick.
            if (isCandidateAllowed() && isInputOne() && deleteOnCommit && ic != null) {
                deletePending = true;
                ic.deleteSurroundingText(1, 0);
            }
            getCandidateIndex();
            resetCandidateState();
            onKey(10, (int[]) null);
            return;
        }

        // From here on every return must call endBatchEdit first, or the editor stays in batch
        // mode and holds back its updates. The newline branch above returns before the batch is
        // opened, so it needs no endBatchEdit.
        if (ic != null) {
            ic.beginBatchEdit();
        }

        if (candidateVisible) {
            CompletionInfo[] completions = this.completions;
            // The index must fall inside the completions array; otherwise the pick falls through
            // to the normal commit path.
            if (completions != null && index >= 0 && index < completions.length) {
                CompletionInfo ci = completions[index];
                if (ic != null) {
                    ic.commitCompletion(ci);
                }
                lastLength = text.length();
                CandidateView cv = candidateView;
                if (cv != null) {
                    // Candidates are cleared unless suggestions are shown in a page and no auto
                    // capture is pending. In that case only the handwriting view is hidden.
                    if (!cv.getSuggestionsShownInPage() || autoCapturePending) {
                        candidateView.clearCandidates();
                    } else {
                        HWKeyboardMiYuView hv = handwritingView;
                        if (hv != null) {
                            hv.onWindowHidden();
                        }
                    }
                }
                updateCapsState(getCurrentInputEditorInfo());
                if (ic != null) {
                    ic.endBatchEdit();
                }
                return;
            }
        }

        if (isChineseInput() && candidateViewReady && autoPunctuationEnabled && !gifPending) {
            // The symbol set is built on first use from one tab-separated resource string and then
            // reused for the life of the service.
            if (emailSuggestions == null) {
                emailSuggestions = new HashSet<String>();
                Collections.addAll(emailSuggestions, resources.getString(R.string.symbols_page_chinese).split("\\t"));
            }
            // Corrected words and listed symbols mark the pick as a symbol pick, which closes the
            // symbol page below and forces the isTrace path.
            if (wordCorrected || emailSuggestions.contains(text)) {
                gifPending = true;
            }
        }

        boolean isTrace = false;
        if (candidateViewReady && autoPunctuationEnabled && gifPending) {
            exitSymbolPage();
            isTrace = true;
        }
        if (!composingEmpty) {
            if (isCandidateAllowed()) {
                boolean committed;
                if (!isInputOne() && !isInputZero() && !isTrace) {
                    if (composing3) {
                        if (gifFrameCount == 65535) {
                            gifFrameCount = 0;
                            segmentBuffers.clear();
                            // The engine returns the segments as one comma-separated string; each
                            // part becomes its own buffer.
                            String[] parts = engine.getPinyinSegments(text, false).split(",");
                            for (int i = 0; i < parts.length; i++) {
                                segmentBuffers.add(new StringBuilder(parts[i]));
                            }
                            candidateIndexes.clear();
                            appendCodes(text);
                            commitSequence(text, index);
                            committed = true;
                        } else if (!suggestionsEnabled || activeBufferIndex < 0 || secondaryBuffer.length() != 0) {
                            commitPinyinChar(index, text);
                            committed = true;
                        } else {
                            committed = false;
                        }
                    } else {
                        committed = false;
                    }
                } else {
                    if (gifFrameCount == 65535) {
                        gifFrameCount = 0;
                        commitComposing(ic);
                    } else {
                        if (!isTrace) {
                            composing3 = false;
                            composingBuffer.setLength(0);
                            if (deleteOnCommit && ic != null) {
                                deletePending = true;
                                ic.deleteSurroundingText(1, 0);
                            }
                        }
                        if (text.length() > 1) {
                            commitText(ic, text);
                            // For a two-character pick listed in either set, the cursor moves one
                            // step left so it lands between the two characters. Doubled ellipsis
                            // and doubled em dash are left with the cursor after them.
                            if (text.length() == 2 && (ignoredWords.contains(text) || chineseSymbols.contains(text))) {
                                if (!text.matches("\\u2026\\u2026|\\u2014\\u2014")) {
                                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                                }
                            }
                        } else {
                            handleKeyCode(text.charAt(0));
                        }
                    }
                    resetCandidateState();
                    committed = true;
                }
                if (committed) {
                    if (ic != null) {
                        ic.endBatchEdit();
                    }
                    DebugLogger.log("LatinIME pickSuggestionManually [end 1]", false, true);
                    return;
                }
            } else {
                // With handwriting shown and the candidate view not ready, the pick is committed
                // here and the method returns.
                if (isHandwritingShown() && !candidateViewReady) {
                    if (isTrace) {
                        if (text.length() > 1) {
                            commitText(ic, text);
                            if (text.length() == 2 && (ignoredWords.contains(text) || chineseSymbols.contains(text))) {
                                if (!text.matches("\\u2026\\u2026|\\u2014\\u2014")) {
                                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                                }
                            }
                        } else {
                            handleKeyCode(text.charAt(0));
                        }
                        resetCandidateState();
                    } else {
                        commitSequence(text, -1);
                    }
                    if (ic != null) {
                        ic.endBatchEdit();
                    }
                    return;
                }
                if (isCandidateHidden() && composing3) {
                    if (!suggestionsEnabled || activeBufferIndex < 0 || alternateComposingWord.length() != 0) {
                        replaceComposingChar(index, text);
                        if (ic != null) {
                            ic.endBatchEdit();
                        }
                        return;
                    }
                } else if (isChineseLayout() && composing3) {
                    // In the Chinese layout, an index of -1 makes the later commit carry no
                    // candidate position.
                    index = -1;
                }
            }

            if (isTrace || composing3 && isInputOne()) {
                composing3 = false;
                deleteDuplicateSymbol(ic, text);
                if (isHandwriting && text != null) {
                    CommonSymbolStore.getInstance().add(text);
                }
                if (text.length() == 1 && isWordChar2(text.charAt(0))) {
                    handleKeyCode(text.charAt(0));
                } else {
                    commitText(ic, text);
                    // Unlike the branches above, any two-character text here moves the cursor back
                    // one position, whatever the sets contain.
                    if (text.length() == 2) {
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                    }
                }
                if (ic != null) {
                    ic.endBatchEdit();
                }
                resetCandidateState();
                return;
            }
        }

        int pickIndex = -1;
        // pickIndex stays -1 unless the candidate view is not ready and the keyboard is not
        // English or punctuation is off.
        if (!candidateViewReady && (!isEnglishKeyboard() || !punctuationEnabled)) {
            pickIndex = index;
        }

        // A single word character is replayed as a key press, so it passes through normal key
        // handling instead of being committed as a suggestion.
        if ((!isSymbolInputMode() || !isEnglishKeyboard()) && text.length() == 1 && isWordChar2(text.charAt(0))) {
            onKey((int) text.charAt(0), (int[]) null);
            if (ic != null) {
                ic.endBatchEdit();
            }
            return;
        }

        // 是否在选词后自动补空格
        boolean insertSpace;
        if (!suppressAutoSpace) {
            insertSpace = autoCapital && autoSpaceEnabled && engine.getPinyinResult()
                    && (!isEnglishSuggestion(true) || !isComposing());
            // Outside Chinese mode, single-letter picks get no trailing space, except i, I, a and
            // A.
            if (insertSpace && !chineseMode && text.length() == 1 && !text.matches("[iIaA]")) {
                insertSpace = false;
            }
        } else {
            insertSpace = false;
        }
        pickCommitted = true;
        commitSequence(text, pickIndex);
        InputHistory.recordPick(composingBuffer.toString(), text);
        if (!isAutoSpaceAllowed(false) && (!chineseMode || !punctuationEnabled) && insertSpace) {
            sendSpaceAndUpdate();
            autoSpaceInserted = true;
        }
        InputHistory.recordChar(' ', true);
        // The sequence is shown only when the first candidate was picked, suggestions exist and
        // the word is not already known to the provider.
        if (pickIndex == 0 && candidateCount > 0 && !candidateProvider.containsWord(text)
                && (!candidateView.getSuggestionsShownInPage() || autoCapturePending)) {
            candidateView.showSequence(text);
        }
        if (ic != null) {
            ic.endBatchEdit();
        }
        DebugLogger.log("LatinIME pickSuggestionManually [end]", false, true);
    }

    // ========================================================================
    // 文本提交
    // ========================================================================

    public void commitText(InputConnection ic, CharSequence text) {
        if (text != null && logger != null) {
            int candidateHeight = getCandidateHeightPx2();
            KeyboardLogUtil.logCommit(logger, text, codesToString(), inputState.getCurrentInput(), inputType);
            logger.onInputContent(text, codesToString(), candidateView, candidateHeight, keyboardView, appContext, candidateContainer2);
        }
        textChanged = true;
        if (ic != null && text != null) {
            ic.commitText(text, 1);
            InputTraceRecorder.Companion.getInstance().appendTimedLog("LatinIME   commitText text  " + text);

            this.lastCommittedText = text;

            // 英文全键模式下读取更长的光标前文本
            int contextLength = !isEnglishLanguage() || !isFullMode() ? 5 : 15;
            textBeforeCursor = ic.getTextBeforeCursor(contextLength, 0);
        }

        CandidateView cv = candidateView;
        // Candidate state 12 shows clipboard content. Committing text hides it, and the event is
        // tracked only if the content was actually showing.
        if (cv != null && cv.getCandidateState() == 12) {
            if (ContractClipboardContentManager.get().isShowClipboardContent()) {
                EventTracker.getInstance().track("162");
            }
            ContractClipboardContentManager.get().setShowClipboardContent(false);
            candidateView.dismissCandidatePopupAsync();
        }
        // Schedules a refresh with no delay after every commit.
        onProgress(0);
    }

    // ========================================================================
    // GifListener 实现
    // ========================================================================

    @Override
    public void onProgress(int percent) {
        if (GifStorage.isImeSupported()) {
            uiHandler.removeMessages(102);
            Message message = Message.obtain();
            message.what = 102;
            uiHandler.sendMessageDelayed(message, percent);
        } else if (AssistPageManager.INSTANCE.isAssistPopShow()) {
            uiHandler.removeMessages(102);
            Message message = Message.obtain();
            message.what = 102;
            uiHandler.sendMessageDelayed(message, percent);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        refreshCandidateContainer();
        if (playing) {
            // The keyword is cleared only when playback starts, but the cached files are cleared
            // on every state change.
            GifStorage.setKeyword("");
        }
        GifStorage.setCachedFiles((ArrayList) null);
    }

    @Override
    public void onError() {
        GifStorage.setKeyword("");
        candidateContainer2.releaseGif();
    }

    @Override
    public void onLoaded(GifInfoBean gifInfo, boolean forceShow) {
        if (gifInfo == null) {
            return;
        }
        if (BizUtils.isGifRestricted()
                && isGifSuppressed()
                && AssistPageManager.INSTANCE.isAssistPopShow()) {
            return;
        }
        int status = gifInfo.getStatus();
        if (status == 0) {
            List<GifItemBean> items = gifInfo.getData();
            // A status of 0 with no items is ignored. Status 2 posts pendingRunnable, and any
            // other status does nothing.
            if (items == null || items.size() <= 0) {
                return;
            }
            // When the stored value is still -10000, the offset is computed before it is copied
            // into the GIF info.
            if (gifPopYValue == -10000) {
                updateCandidateOffset();
            }
            gifInfo.setPopY(gifPopYValue);
            // The task gets the new info even when the check below stops it from being posted, so
            // a later post shows this info.
            gifLoadTask.setGifInfo(gifInfo);
            gifLoadTask.setActive(forceShow);
            if (isGifSuppressed() && BizUtils.isGifRestricted() && AssistPageManager.INSTANCE.isAssistPopShow()) {
                return;
            }
            uiHandler.post(gifLoadTask);
            return;
        }
        if (status == 2) {
            uiHandler.post(pendingRunnable);
        }
    }

    final boolean isGifSuppressed() {
        // Reports the volatile destroyed flag, so callers on other threads see the latest value.
        return destroyed;
    }

    public void setPendingShown(boolean pending) {
        isDirty = pending;
    }

    @Override
    public void sendKeyChar(char charCode) {
        // In preview mode the character is dropped and no refresh is scheduled.
        if (checkPreviewMode(true)) {
            return;
        }
        textChanged = true;
        String value = String.valueOf(charCode);
        // CandidateSettings may consume the character, but the refresh below still runs.
        if (!CandidateSettings.getInstance().interceptKeyChar(value)) {
            super.sendKeyChar(charCode);
        }
        onProgress(0);
    }

    /**
     * 应用词语校正：更新词形标签
     *
     * @param text 原文
     * @return true 表示已处理，调用方不需继续记录
     */
    public boolean applyWordCorrection(String text) {
        String previewText = KeyLabelProvider.getInstance().getForm(text, 0);
        KeyLabelProvider provider = KeyLabelProvider.getInstance();
        String maximalForm = provider.getForm(text, 1);
        String minimalForm = KeyLabelProvider.getInstance().getForm(text, 2);
        boolean handled = false;
        // Checks are made in a fixed order: a stored symbol applies form 0, then a known form 1,
        // then a known form 2. Only the first match is applied.
        if (CommonSymbolStore.getInstance().contains(text)) {
            KeyLabelProvider.getInstance().update(previewText);
            handled = true;
        } else if (KeyLabelProvider.getInstance().contains(maximalForm)) {
            KeyLabelProvider.getInstance().update(maximalForm);
            handled = true;
        } else if (KeyLabelProvider.getInstance().contains(minimalForm)) {
            KeyLabelProvider.getInstance().update(minimalForm);
            handled = true;
        }
        // Returns false when no form matched, and the caller then stores the text as a new symbol.
        return handled;
    }

}
