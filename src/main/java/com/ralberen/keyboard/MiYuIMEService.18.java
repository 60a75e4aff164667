package com.ralberen.keyboard;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.os.MessageQueue;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.bean.GetCandidateBean;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.latinime.PinyinMatchResult;
import com.ralberen.keyboard.util.InputTraceRecorder;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.ToastUtils;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * Input method service that turns key input into a composing string and a candidate list; it also
 * listens for preference changes, GIF events, keyboard actions and Observable updates.
 */
public class MiYuIMEService extends InputMethodService
        implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyVisibility, Observer {

    private static Resources resources;
    /**
     * Equals 0x4E00, the first code point of the Unicode CJK Unified Ideographs block.
     */
    public static final int CJK_START = 19968;
    public static boolean sMatchChanged;
    private static boolean sInputPaused = false;
    /**
     * One span object is shared; calling setSpan with a span already attached moves it instead of
     * adding a second one.
     */
    private static final UnderlineSpan underlineSpan = new UnderlineSpan();
    private static boolean sRefreshOnRemove = true;
    private int candidateCount;
    private AlertDialog inputDialog;
    private int matchLength;
    private int auxCount;
    private CharSequence composingText2;
    private boolean candidateVisible;
    private boolean isLoadingGif;
    private CandidateView candidateView;
    private boolean capsLockOn;
    private boolean inputDisplayed;
    private boolean composing;
    private String currentPinyin;
    KeyboardState keyboardState;
    private HWKeyboardMiYuView handwritingView;
    private boolean hasTrailingInput;
    private int hiddenCount;
    private int showState;
    private boolean isCommitting;
    private boolean englishPending;
    private LatinKeyboardView keyboardView;
    private boolean isSuggestionsDirty;
    private String contactInfo;
    private KeyLayout keyLayout;
    private boolean inputLocked;
    private CandidateGenerator candidateProvider;
    private boolean fullyMatched = true;
    private StringBuilder composingBuffer = new StringBuilder();
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private boolean enabled = true;
    private List<CharSequence> firstCandidates = null;
    private List<CharSequence> englishCandidates = null;
    private boolean correctionEnabled = false;
    private List<CharSequence> candidateList = null;
    private int secondaryIndex = -1;
    private boolean composingBufferEnabled = true;
    private SpannableStringBuilder composingSpannable = new SpannableStringBuilder();
    private boolean trailingApostrophe = false;
    private ComposingBuffer secondaryBuffer = new ComposingBuffer();
    private int matchedLength = 0;
    private int lastMatchedLength = 0;
    private ComposingBuffer backupInput = new ComposingBuffer();
    private ComposingBuffer backupSecondary = new ComposingBuffer();
    private int selectionOffset = 0;
    private boolean hintDeferred = false;
    private boolean hintEnabled = false;
    private boolean dirtyState;
    private boolean upperCaseMode;
    private ArrayList<Integer> apostropheIndices;
    private boolean inPartialCommit;
    private boolean deleteOnlyMode;
    private boolean fromCandidate;
    private boolean isEnterPending;
    private ComposingBuffer alternateComposingWord;
    private int ambiguityDepth;
    private int commitCount;
    private int consumedLength;
    protected Engine engine;
    private boolean digitMatch;

    /**
     * Carries the GIF info and a pending flag into an idle callback; queueIdle is left to
     * subclasses.
     */
    abstract class GifIdleHandler implements MessageQueue.IdleHandler {

        public GifInfoBean gifInfo;
        public boolean pending;

        public void setGifInfo(GifInfoBean info) {
            this.gifInfo = info;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }

    }

    public interface ServiceListener {
        void onServiceReady(MiYuIMEService service);

        void onServiceReleased(MiYuIMEService service);
    }

    private class Position {
        int x;
        int y;
        int width;
        int height;
    }

    /**
     * 根据当前输入刷新编码串和候选栏
     */
    private void processInput() {
        // While input is paused, nothing is refreshed and composing is cleared, so the next
        // refresh after resuming starts from a non-composing state.
        if (sInputPaused) {
            composing = false;
            return;
        }
        isLoadingGif = false;
        contactInfo = null;
        candidateView.setIsShowContactInfo(false);
        ((ExtendedKeyboard) keyboardView.getKeyboard()).setActiveKeys((int[]) null);

        // In auto-space mode only the first character of the spannable drives the candidates, and
        // the method returns even when the spannable is empty.
        if (isAutoSpaceAllowed(false)) {
            if (this.composingSpannable.length() > 0) {
                showCandidates(buildCharListForIndex(this.composingSpannable.charAt(0)), false, false, false);
                setCandidatesViewShown(true);
                commitNextCharacter();
            }
            return;
        }
        // && binds tighter than ||, so a dirty-suggestion flag alone is enough to enter this
        // block.
        if (candidateProvider != null && shouldShowCandidates2() || isSuggestionsDirty) {
            if (!composing) {
                getCandidateIndex();
                resetCandidateState();
                return;
            }
            if (isCandidateAllowed() && isComposing()) {
                return;
            }

            InputConnection ic = getCurrentInputConnection();
            List<CharSequence> suggestions = splitToCharList((String) null, (List) null);
            // 候选是否已提前显示
            boolean commitFirst = false;
            boolean skipEngine = false;
            if (isInputOne()) {// 处理常用词逻辑
                inputLocked = true;
                if (isCandidateAllowed()) {
                    clearTrailingInput();
                    showCandidates(firstCandidates, false, false, false);
                    setCandidatesViewShown(true);
                    updateComposing(composingBuffer);
                    setHwReady(true);
                    return;
                }
                if (isEnglishLanguage()) {
                    autoSpaceInsertedReset();
                    suggestions = englishCandidates;
                    skipEngine = true;
                }
            }

            // Clears any earlier selection before the engine is queried again.
            engine.setSelectedIndex(-1);
            // Reads as (!capsLockOn && !isCommitting) || input not enabled; only then do the dirty
            // and clean flag values apply.
            if (!capsLockOn && !isCommitting || !this.keyboardState.isEnabledForInput()) {
                if (this.inputBuffer.isDirty()) {
                    engine.setInputFlags(4);
                } else {
                    engine.setInputFlags(1);
                }
            } else {
                engine.setInputFlags(2);
            }
            engine.setFlagEnabled(false);

            // The engine reads from the secondary buffer while a secondary index is set, or from
            // the alternate word in hidden-candidate mode; otherwise from the main buffer.
            ComposingBuffer sourceBuffer = this.inputBuffer;
            if (isCandidateAllowed()) {
                if (secondaryIndex >= 0) {
                    sourceBuffer = secondaryBuffer;
                }
                if (!fromCandidate) {
                    engine.setDanziMode(false);
                }
                if (!fromCandidate && !isEnterPending) {
                    if (!digitMatch) {
                        engine.ensureDigitMatchFlag(false);
                    } else {
                        engine.ensureDigitMatchFlag(true);
                    }
                }
            } else if (isCandidateHidden() && secondaryIndex >= 0) {
                sourceBuffer = alternateComposingWord;
            }

            if (isEnglishSuggesting()) {
                skipEngine = true;
            }

            // Normal path: refreshCandidates takes over and the method ends, so everything below
            // runs only when the engine query is skipped.
            if (!skipEngine) {
                refreshCandidates(null, sourceBuffer, sourceBuffer, candidateProvider.generateCandidates(currentPinyin, sourceBuffer), false, skipEngine, false);
                return;
            }

            // 处理候选区的单双词等计算
            int[] selectionSegments = candidateProvider.getSegmentBoundaries();

            if (isChineseLayout()) {
                if (suggestions.size() == 0) {
                    clearComposingTail();
                    if (this.inputBuffer.getCursor() == 0) {
                        composing = false;
                        setHwReady(false);
                        return;
                    }
                    suggestions = candidateProvider.generateCandidates(currentPinyin, this.inputBuffer);
                    if (suggestions.isEmpty()) {
                        hideCandidateDialog();
                        return;
                    }
                }

                int length = this.inputBuffer.getText().length();
                // Appends only the keys added since the last call. For example, buffer "abc" with
                // consumedLength 1 appends the codes for b and c and sets it to 3. If the buffer
                // shrank, nothing is appended and the counter drops to the new length.
                for (int i = this.consumedLength; i < length; i++) {
                    this.composingBuffer.append((char) CandidateProvider.toKeyCode(this.inputBuffer.getText().charAt(i)));
                }
                this.consumedLength = length;

                // Geek mode shows candidates now; commitFirst stops the later showCandidates call
                // from showing them a second time.
                if (isGeekMode()) {
                    showCandidates(suggestions, false, false, false);
                    commitFirst = true;
                }
                updateComposing(this.composingBuffer);
            } else if (isCandidateAllowed()) {
                // Delete-only mode leaves the pinyin display as it is and only resets the mask.
                if (deleteOnlyMode) {
                    if (SettingsStore.isResetEnabled()) {
                        if (secondaryIndex >= 0) {
                            secondaryBuffer.setMask(65535);
                        } else {
                            this.inputBuffer.setMask(65535);
                        }
                    }
                    return;
                }
                if (suggestions.size() == 0) {
                    int length = this.inputBuffer.getText().length();
                    int matched = matchedLength;
                    int remaining = length - matched;
                    boolean changed;
                    if (!upperCaseMode) {
                        int lastMatched = lastMatchedLength;
                        if (matched != lastMatched) {
                            remaining = length - lastMatched;
                            if (hintDeferred) {
                                hintDeferred = false;
                                hintEnabled = true;
                            }
                            changed = true;
                        } else {
                            changed = false;
                        }
                    } else {
                        changed = false;
                    }
                    // Forces a change when the unmatched tail is gone but a positive matched span
                    // remains after subtracting the selection offset.
                    if (remaining <= 0 && Math.min(length, matchedLength - selectionOffset) > 0) {
                        changed = true;
                    }
                    // 新增的按键数，无候选时回退到上一次有候选的状态
                    int removedCount = this.inputBuffer.getCursor() - backupInput.getCursor();
                    char lastChar;
                    // Keys were added after the last state that had candidates: roll both buffers
                    // back to that snapshot. lastChar is read before the rollback so it is still
                    // the newest key.
                    if (removedCount > 0) {
                        CharSequence text = this.inputBuffer.getText();
                        int lastIndex = length - 1;
                        lastChar = text.charAt(lastIndex);
                        copyBuffer(backupInput, this.inputBuffer, -1, -1, false);
                        copyBuffer(backupSecondary, secondaryBuffer, -1, -1, false);
                        if (secondaryIndex >= 0) {
                            sourceBuffer = secondaryBuffer;
                        } else {
                            sourceBuffer = this.inputBuffer;
                        }
                        // One apostrophe index and one correction-history entry are dropped per
                        // removed key, walking back from the end. For example, length 6 and
                        // removedCount 2 remove history at 5 and then 4.
                        for (int step = 0; step < removedCount; step++) {
                            int size = this.apostropheIndices.size();
                            if (size > 0) {
                                this.apostropheIndices.remove(size - 1);
                            }
                            if (sRefreshOnRemove) {
                                updateSegments(false);
                            }
                            if (correctionEnabled) {
                                engine.removeHistoryAt(lastIndex - step);
                            }
                        }
                        if (correctionEnabled) {
                            // Correction history is cleared once, after every per-key removal is
                            // done.
                            Engine.pinyinClearHistoryForCorrectionNative();
                        }
                        suggestions = candidateProvider.generateCandidates(currentPinyin, sourceBuffer);
                    } else {
                        lastChar = ' ';
                    }
                    // Still no candidates after rollback: on engine overflow the state is only
                    // marked dirty and kept; otherwise all candidate state is reset.
                    if (suggestions.size() == 0) {
                        if (engine.isInputOverflow()) {
                            dirtyState = true;
                            if (hintEnabled) {
                                ToastUtils.show(getApplicationContext(),
                                        getString(R.string.input_keys_too_much_hint), 0);
                            }
                            return;
                        }
                        resetCandidateState();
                        return;
                    }
                    // Reads as (not raw-tail mode, or last key not one of i, u, v or an
                    // apostrophe) and no change. The too-many-keys hint is skipped for those keys
                    // in raw-tail mode.
                    if ((!isRawTailMode(false) || !"iuv'".contains(String.valueOf(lastChar))) && !changed) {
                        dirtyState = true;
                        if (hintEnabled) {
                            ToastUtils.show(getApplicationContext(),
                                    getString(R.string.input_keys_too_much_hint), 0);
                        }
                    }
                    // Static, so the value is seen by every instance.
                    sMatchChanged = changed;
                    if (!changed) {
                        if (SettingsStore.isResetEnabled()) {
                            if (secondaryIndex >= 0) {
                                secondaryBuffer.setMask(65535);
                            } else {
                                this.inputBuffer.setMask(65535);
                            }
                        }
                        return;
                    }
                } else {
                    // Candidates exist: this state becomes the rollback point, and hints stay on
                    // from now on.
                    copyBuffer(this.inputBuffer, backupInput, -1, -1, false);
                    copyBuffer(secondaryBuffer, backupSecondary, -1, -1, false);
                    if (!hintEnabled) {
                        hintEnabled = true;
                    }
                }
                dirtyState = false;
                PinyinMatchResult result = engine.getPinyinMatchResult();
                String pinyin;
                if (result != null) {
                    if (upperCaseMode) {
                        // matchedLength ends up in main-buffer coordinates: the engine's
                        // composition length in upper-case mode, else the source text length, plus
                        // the selection offset while a secondary buffer is in use.
                        matchedLength = result.pinyin_composition.length();
                    } else {
                        matchedLength = sourceBuffer.getText().length();
                    }
                    if (secondaryIndex >= 0) {
                        matchedLength += selectionOffset;
                    }
                    int length = this.inputBuffer.getText().length();
                    fullyMatched = matchedLength == length;
                    // Upper-case mode never updates lastMatchedLength, so the comparison in the
                    // no-candidate path keeps the last lower-case value.
                    if (!upperCaseMode) {
                        lastMatchedLength = matchedLength;
                    }
                    pinyin = result.pinyin_composition.toString();
                    int unmatched = length - matchedLength;
                    if (unmatched > 0) {
                        if (isRawTailMode(false)) {
                            // In raw-tail mode the unmatched keys are appended as typed,
                            // upper-cased in upper-case mode.
                            String tail = this.inputBuffer.getText().subSequence(matchedLength, length).toString();
                            pinyin = upperCaseMode ? pinyin + tail.toUpperCase() : pinyin + tail;
                        } else {
                            if (result != null && !StringUtils.isEmpty(result.match_length)) {
                                // When the result has no match lengths, the previous matchLength
                                // is reused.
                                matchLength = result.match_length.get(0).intValue();
                            }
                            if (upperCaseMode) {
                                // For example, an engine match length of 3 becomes 6 in upper-case
                                // mode.
                                matchLength *= 2;
                            }
                            int keyEnd = matchLength;
                            // The cut uses composition coordinates, so it must come before keyEnd
                            // is shifted by the selection offset into buffer coordinates.
                            pinyin = result.pinyin_composition.substring(0, keyEnd);
                            if (secondaryIndex >= 0) {
                                keyEnd += selectionOffset;
                            }
                            int[] keyCodes = hasKeyPositions() ? collectKeyCodes(keyEnd, length) : null;
                            boolean converted = false;
                            try {
                                // Converts only when keys remain after keyEnd.
                                if (this.inputBuffer.getText() != null && keyEnd < length
                                        && this.inputBuffer.getText().length() >= length) {
                                    String convertedTail = engine.convertToPinyin(this.inputBuffer.getText()
                                            .subSequence(keyEnd, length).toString(), keyCodes);
                                    if (convertedTail != null) {
                                        pinyin = pinyin + convertedTail;
                                        converted = true;
                                    }
                                }
                            } catch (Exception e) {
                                // 转换失败时逐个按键拼出剩余部分
                            }
                            if (!converted) {
                                // Fallback walks from matchedLength, not keyEnd. A space becomes
                                // an apostrophe separator, a mapped key adds the first character
                                // of its label, and other keys add nothing.
                                for (int offset = 0; offset < unmatched; offset++) {
                                    char keyChar = this.inputBuffer.getText().charAt(matchedLength + offset);
                                    if (keyChar == ' ') {
                                        pinyin = pinyin + "'";
                                    } else if (CandidateProvider.isMappedKey(keyLayout, keyChar)) {
                                        String label = CandidateProvider.getKeyLabel(keyLayout, resources, keyChar, 0, true);
                                        if (label != null && label.length() > 0) {
                                            pinyin = pinyin + label.substring(0, 1);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (unmatched < 0) {
                        // More matched than typed: trim the surplus. For example, "zhong" with
                        // unmatched -2 becomes "zho". If the result would be empty or negative,
                        // the pinyin is left whole.
                        int end = pinyin.length() + unmatched;
                        if (end > 0) {
                            pinyin = pinyin.substring(0, end);
                        }
                    }
                } else {
                    sourceBuffer.setMask(65535);
                    pinyin = null;
                }
                // inPartialCommit is true only during this showPinyin call.
                if (!isComposing() && !isPartialMode()) {
                    inPartialCommit = true;
                    showPinyin(pinyin, false);
                    inPartialCommit = false;
                } else {
                    showPinyin(pinyin, false);
                }
                if (needsRecompose()) {
                    recompose();
                }
                if (SettingsStore.isResetEnabled()) {
                    if (secondaryIndex >= 0) {
                        secondaryBuffer.setMask(65535);
                    } else {
                        this.inputBuffer.setMask(65535);
                    }
                }
                commitFirst = false;
            } else if (isCandidateHidden()) {
                // ambiguityDepth records the source length at the last point that had candidates.
                if (!suggestions.isEmpty()) {
                    ambiguityDepth = sourceBuffer.getText().length();
                } else {
                    int depth = sourceBuffer.getText().length() - ambiguityDepth;
                    // With no candidates and input past that depth (a trailing apostrophe not
                    // counted), nothing committed and no secondary buffer, key code -5 is sent and
                    // processing stops. For example, depth 4, length 6 and a trailing apostrophe
                    // give 1, so the key is sent.
                    if ((trailingApostrophe ? depth - 1 : depth) > 0 && commitCount <= 0 && secondaryIndex < 0) {
                        this.sendKey(-5, (int[]) null);
                        return;
                    }
                }

                this.composingSpannable.setSpan(underlineSpan, 0, this.composingSpannable.length(), 0);

                if (isGeekMode()) {
                    showCandidates(suggestions, false, false, false);
                    commitFirst = true;
                } else {
                    commitFirst = false;
                }

                updateComposing(this.composingSpannable);

                if (suggestions.isEmpty()) {
                    return;
                }
            } else {
                if (suggestions.isEmpty()) {// 删除到无候选的状态
                    this.dirtyState = true;
                    if (this.hintEnabled) {
                        ToastUtils.show(this.getApplicationContext(), this
                                .getString(R.string.input_keys_too_much_hint), 0);
                    }
                } else {
                    dirtyState = false;
                    this.hintEnabled = true;
                }

                if (!skipEngine) {
                    while (this.inputBuffer.getText().length() > 0 && suggestions.isEmpty()) {
                        this.inputBuffer.deleteLast();
                        suggestions = candidateProvider.generateCandidates(currentPinyin, this.inputBuffer);
                    }
                }

                if (this.inputBuffer.getText().length() == 0 || suggestions.isEmpty()) {
                    composing = false;
                    this.resetCandidateState();
                    return;
                }

                this.composingBuffer.setLength(0);
                this.composingBuffer.append(this.inputBuffer.getText());
                if (isEnglishSuggesting()) {
                    suggestions = this.candidateList;
                }
                if (isGeekMode()) {
                    showCandidates(suggestions, false, false, false);
                    commitFirst = true;
                } else {
                    commitFirst = false;
                }
                if (secondaryIndex >= 0) {
                    // Appends only the missing tail, so text already in the spannable keeps its
                    // spans.
                    if (composingBuffer.length() > composingSpannable.length()) {
                        composingSpannable.append(composingBuffer.subSequence(composingSpannable.length(), composingBuffer
                                .length()));
                    }
                    composingSpannable.setSpan(underlineSpan, 0, composingSpannable.length(), 0);
                    updateComposing(composingSpannable);
                } else if (isEnglishSuggesting()) {
                    updateComposing(composingBuffer);
                } else {
                    // With the composing buffer disabled, the first suggestion is shown in place
                    // of the typed keys.
                    updateComposing(composingBufferEnabled ? this.composingBuffer : suggestions.get(0));
                }

                // Caps mode is sampled only on the first key of a word.
                if (this.inputBuffer.getCursor() == 1) {
                    this.inputBuffer.setValid(getCursorCapsMode(ic, this.getCurrentInputEditorInfo()) != 0);
                }
            }
            ((ExtendedKeyboard) keyboardView.getKeyboard()).setActiveKeys(selectionSegments);

            // 是否自动上屏和高亮
            boolean isSymbolsTable = !inputDisplayed && this.candidateProvider.isPinyinOnlyMode();
            CharSequence composingText = this.inputBuffer.getText();
            boolean isValidWord = false;
            // Reads as: valid as typed, or (not a geek trial and valid in lower case).
            if (this.candidateProvider.isValidWord(composingText) || this.isNotGeekTrial() && this.candidateProvider.isValidWord(composingText
                    .toString().toLowerCase())) {
                isValidWord = true;
            }
            // With two candidates, a valid word also highlights; otherwise only symbols-table mode
            // does. An empty buffer never highlights.
            boolean highlight = ((candidateCount == 2) ? (isSymbolsTable | isValidWord) : isSymbolsTable) & !this.inputBuffer
                    .isEmpty();
            if (isCandidateAllowed() && !fromCandidate) {
                this.resetTimings(true);
            }
            commitNextCharacter();
            if (!commitFirst) {
                showCandidates(suggestions, false, isValidWord, highlight);
            }

            if (suggestions.size() > 0) {
                // The second suggestion is kept only when highlighting a non-valid word with at
                // least two suggestions; otherwise the typed text is kept.
                composingText2 = (!highlight || isValidWord || suggestions.size() <= 1) ? composingText : suggestions
                        .get(1);
            } else {
                composingText2 = null;
            }

            setCandidatesViewShown(isHandwritingActive() || candidateVisible);
        }
    }

    /**
     * 构建候选对象
     */
    private GetCandidateBean buildCandidateBean(ComposingBuffer bakWord, ComposingBuffer currWord, boolean
            hasSetSuggestionsForCandidateView, boolean hasGotPresetSuggestions, boolean needMorePresetSuggestions) {
        // Null buffers leave the bak/curr fields unset; the valid-word flag is copied from the
        // current word.
        GetCandidateBean candidateBean = new GetCandidateBean();
        if (bakWord != null) {
            candidateBean.setBakWord(bakWord);
        }
        if (currWord != null) {
            candidateBean.setCurrWord(currWord);
            candidateBean.setValidWord(currWord.getValidWord());
        }
        candidateBean.setHasSetSuggestionsForCandidateView(hasSetSuggestionsForCandidateView);
        candidateBean.setHasGotPresetSuggestions(hasGotPresetSuggestions);
        candidateBean.setNeedMorePresetSuggestions(needMorePresetSuggestions);
        return candidateBean;
    }

    /**
     * 统计第一候选词
     */
    private void recordFirstCandidate(List<CharSequence> finalCandidates) {
        // Logs only in debug builds, and only when the list and its first entry are non-empty.
        if (com.cyralin.llibrary.utils.LibConfig.debug && !StringUtils.isEmpty(finalCandidates) && !TextUtils.isEmpty(finalCandidates.get(0))) {
            InputTraceRecorder.Companion.getInstance().appendLog(finalCandidates.get(0).toString());
        }
    }
}
