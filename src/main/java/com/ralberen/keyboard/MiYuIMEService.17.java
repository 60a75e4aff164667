package com.ralberen.keyboard;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.MessageQueue;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.keyboard.core.KeyboardStateManager;
import com.ralberen.keyboard.core.SuggestionMatcher;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.manage.ContractClipboardContentManager;
import com.ralberen.keyboard.util.InputRecorder;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;
import com.ralberen.keyboard.view.GoldTaskView;
import com.cyralin.llibrary.constant.SwitchConfig;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;

public class MiYuIMEService extends InputMethodService implements
        SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants,
        CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.ExtendedKeyboardListener, Observer {
    private static Resources resources;
    private static final int MSG_DELAYED_UPDATE = 2;
    private static String localeTag;
    public static boolean suggestionsEnabled = true;
    private static int activeCount = 0;
    private static boolean active = false;
    private static final ForegroundColorSpan multitapColorSpan = new ForegroundColorSpan(-4144897);
    private AlertDialog inputDialog;
    private boolean autoSwitchPending;
    private View inputView;
    private boolean candidateViewReady;
    private int savedLength;
    private CharSequence pendingText;
    private CharSequence composingTextRaw;
    private CandidateView candidateView;
    CandidateViewTopContainer candidateContainer;
    private boolean capsLockOn;
    private LatinIMEShadowImpl logger;
    private boolean smartPunctuation;
    private int inputType;
    private boolean isAutoShift;
    private boolean gifPending;
    private int apostropheCode;
    private boolean handwritingEnabled;
    private InputContainerView inputContainer;
    private String currentPinyin;
    CandidateSettings keyboardState;
    private int cachedLength;
    private GoldTaskView goldTaskView;
    private boolean candidatesViewPending;
    private HWKeyboardMiYuView handwritingView;
    private CandidateView secondaryCandidateView;
    private boolean resetOnRefresh;
    private boolean candidatesLocked;
    private int cursorOffset;
    private int associationMode;
    private boolean autoSpaceInserted;
    private int candidateIndex;
    private EditorInfo currentEditorInfo;
    private LatinKeyboardView keyboardView;
    private boolean autoPunctuationEnabled;
    private CandidateHandler inputState;
    private Set<String> addedWords = new HashSet<>();
    private Set<String> autoDeleteWords = new HashSet<>();
    private Set<String> ignoredWords = new HashSet<>();
    /**
     * 组词缓存
     */
    private StringBuilder composingBuffer = new StringBuilder();
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private List<CharSequence> candidateList = null;
    private boolean defaultChinese = false;
    private int pendingCandidateState = -1;
    private int candidateCount = 0;
    private boolean candidatesEnabled = true;
    private SpannableStringBuilder composingSpannable = new SpannableStringBuilder();
    private boolean chineseMode = true;
    private boolean backspaceHandled = false;
    private int lastCode = 0;
    private int lastKeyColumn = -1;
    private boolean isKeyDown = false;
    private boolean forceCandidates;
    private ArrayList<Integer> keyCodes;
    protected Engine engine;
    private boolean pagedSuggestionsLocked;
    Handler uiHandler;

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

    private class Bounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    /**
     * Handles one press of a multitap key. Returns true when the press was consumed here and false
     * when the caller should process the code itself, e.g. with no input connection or outside
     * Chinese mode.
     */
    private boolean processKeyCode(int code, int[] codesArray, boolean longPress) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return false;
        }
        if(!chineseMode ){
            return false;
        }
        // Drops the delayed message posted at the end of this method, so each press restarts its
        // one-second delay.
        uiHandler.removeMessages(4);
        boolean isCandidate = CandidateProvider.shouldHandle(inputState, code);
        // In the Chinese layout, code 48 is never treated as a multitap key, whatever shouldHandle
        // returned.
        if(isChineseLayout(true)){
            if(!isCandidate||code==48){
                isCandidate = false;
            }else {
                isCandidate = true;
            }
        }
        // Pressing a different key commits whatever the previous key was cycling through before a
        // new cycle starts.
        if(code != lastCode){//不同的code时
            commitComposing(isCandidate);
            lastCode = code;
        }
        String text = null;
        if (isCandidate) {
            if(isActiveCandidate()){
                sendKeyChar((char)CandidateProvider.toChar(code));
                return true;
            }
            CharSequence charSequence =null;
            // While a cycle is active, two characters are read and the first is used, so
            // beforeChar is the character before the last one rather than the last one.
            if(backspaceHandled){
                charSequence=ic.getTextBeforeCursor(2,0);
            }else {
                charSequence=ic.getTextBeforeCursor(1,0);
            }
            char beforeChar = 0;
            if(charSequence!=null&&charSequence.length()>0){
                beforeChar=charSequence.charAt(0);
            }
            if(isChineseTraditional()&&!isChineseSingleWordMode()){
                text = CandidateProvider.composeText(inputState, resources, code, beforeChar, keyboardView.getShiftState());
            }else {
                if(CandidateProvider.hasMultiTap(inputState) ){
                    Keyboard.Key key = ((ExtendedKeyboard) keyboardView.getKeyboard()).findKey(-6);
                    boolean capitalized = key != null?key.on:false;
                    text = CandidateProvider.composeText(inputState, resources,code,beforeChar, capitalized);
                }else {
                    if(isEnglishMode()){
                        if(code == 49){
                            loadMultitapSymbols();
                            StringBuilder textBuilder = new StringBuilder();
                            // Entries may be longer than one character, so the joined text can be
                            // longer than the number of visible symbols.
                            for(int i = 0; i< candidateView.getMultitapSymbolCandidateVisibleCount(); i++ ){
                                textBuilder.append(String.valueOf(candidateList.get(i)));
                            }
                            text=textBuilder.toString();
                        }
                        if(text == null || text.length() <=0){
                            text = CandidateProvider.composeText(inputState, resources, code,beforeChar, keyboardView.getShiftState(), true);
                        }
                    }else {
                        text = CandidateProvider.composeText(inputState, resources, code, beforeChar,keyboardView.getShiftState());
                    }
                }
            }
            if (text != null) {
                // The following works for buttons that have more than
                // one character, both in qwerty and non-qwerty layouts
                int count = text.length();
                // Cycling here runs over visible symbols, not characters, so count comes from the
                // view instead of text.length().
                if(isEnglishMode() && code == 49){
                    count = candidateView.getMultitapSymbolCandidateVisibleCount();
                }
                // Repeated presses of the same key cycle through its characters
                if (lastKeyColumn < count - 1) {
                    lastKeyColumn++;
                } else {
                    lastKeyColumn = 0;
                }
                // backspaceHandled marks a cycle in progress. It is cleared only by
                // commitComposing.
                boolean wasActive = backspaceHandled;
                if (!wasActive) {
                    isKeyDown = true;
                }
                backspaceHandled = true;
                char selectedChar = text.charAt(lastKeyColumn);
                if(isChineseSingleWordMode()){
                    // A repeat press replaces the previously cycled character: it is removed from
                    // the composing text and the field before the new one is appended.
                    if(wasActive) {
                        deleteCharAt(-1);
                        composingSpannable.delete(composingSpannable.length()-1, composingSpannable.length());
                        deleteCharBefore(false,-1);
                    }else {
                        // Only the first press of a cycle records its code, so keyCodes gets one
                        // entry per composed character.
                        keyCodes.add(code);
                    }
                    composingBuffer.append(selectedChar);
                    inputBuffer.append(selectedChar, codesArray);
                    composingSpannable.append(selectedChar);
                    // Only the last character gets the span, marking it as still cycling.
                    // commitComposing removes it once the cycle ends.
                    composingSpannable.setSpan(multitapColorSpan,composingSpannable.length()-1,composingSpannable.length(),0);
                } else{
                    CharSequence selected = String.valueOf(selectedChar);
                    if (suggestionsEnabled && candidateView != null && !isCandidateHidden(false)) {
                        List<CharSequence> candidates = null;
                        if(isEnglishMode() && code == 49){
                            candidates = candidateList;
                            // The whole entry is used here, not the single character picked from
                            // text.
                            selected = candidates.get(lastKeyColumn);
                        }else {
                            candidates = splitToCharList(text, (List) null);
                        }
                        candidateView.setSelectedIndex(lastKeyColumn);
                        setCandidateState(1);
                        candidateView.setSuggestions(candidates,false,false,false);
                        if (!wasActive) {
                            candidateView.setSelectedIndex(lastKeyColumn);
                        }
                    }
                    composingSpannable.clear();
                    composingSpannable.append(selected);
                    updateComposing(composingSpannable);
                }

                // The delayed message is posted only for text that matches no suggestion, and
                // never on a long press.
                if (!SuggestionMatcher.getInstance().isSuggestionMatch(composingSpannable.toString()) && !longPress) {
                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(4), 1000L);
                }
                return true;
            }
        }
        if (isEnglishMode() && code != 49 && !isEnglishLanguage()) {
            setHwReady(false);
        }

        return false;
    }

    /**
     * Ends the current multitap cycle. The cycle state at the bottom is reset even with no input
     * connection or no active cycle.
     */
    private void commitComposing( boolean keepSuggestions) {
        InputRecorder.recordInput(logger, composingSpannable, false, false, true, false, false, inputState.getCurrentInput(), inputType, candidateIndex);
        InputConnection ic = getCurrentInputConnection();

        if (ic != null && backspaceHandled) {
            if(isChineseSingleWordMode()){
               if(composingSpannable.length() > 0){
                   composingSpannable.removeSpan(multitapColorSpan);
                   hideCandidateDialog();
               }
            }else {
                composingSpannable.clearSpans();
                // A single word character goes through handleKeyCode so smart punctuation and caps
                // handling apply to it. Anything else is committed as is.
                if(composingSpannable.length() == 1&&isWordChar(composingSpannable.charAt(0))){
                    InputTracker.commitSuggestion(composingSpannable);
                    handleKeyCode(composingSpannable.charAt(0));
                }else {
                    commitComposed(ic, composingSpannable.toString());
                }
                composingSpannable.clear();
                updateCapsState(getCurrentInputEditorInfo());
                if(suggestionsEnabled&&!keepSuggestions){
                    updateSuggestions();
                }
            }
        }
        backspaceHandled = false;
        lastKeyColumn = -1;
        lastCode = 0;
    }

    /**
     * 取消延时刷新
     */
    public void cancelDelayedCommitMessages() {
        uiHandler.removeMessages(4);
    }
    public void scheduleIdleTaskNow() {
        uiHandler.sendMessage(uiHandler.obtainMessage(8));
    }
    public void cancelIdleTaskMessages() {
        uiHandler.removeMessages(8);
    }

    public void hidePanelsSafely() {
        // The flags and message 8 are reset only when a panel was marked. candidatesLocked and
        // cachedLength below are reset every time.
        if (candidateViewReady || gifPending) {
            candidateViewReady = false;
            gifPending = false;
            autoSwitchPending = false;
            candidatesLocked = false;
            uiHandler.removeMessages(8);
        }
        candidatesLocked = false;
        cachedLength = 0;
    }

    /**
     * 候选词更新
     */
    public void refreshCandidatesAfterUpdate(boolean force) {
        // Clipboard content in the candidate bar (state 12) is hidden and forces the refresh
        // below.
        if (candidateView != null && (candidateView.getCandidateState() == 12 || ContractClipboardContentManager.get().isShowClipboardContent())) {//剪切板内容
            candidateViewReady = true;
            ContractClipboardContentManager.get().setShowClipboardContent(false);
            candidateView.hideClipboard();
        }

        if (isEnglishLanguage() && isFullMode()) {
            candidateViewReady = true;
        }

        if (candidateViewReady) {
            if ((candidateView != null) && (candidateView.getShowContactInfo())) {
                candidateViewReady = false;
                candidateView.setIsShowContactInfo(false);
            }
            // Parsed as (resetOnRefresh && gifPending) || force.
            if (resetOnRefresh && gifPending || force) {
                hidePanelsSafely();
            } else {
                cachedLength = savedLength;
            }
            updateSuggestions();
        }
    }

    private void refreshKeyboard() {
        showKeyboardDialog();
    }

    private void handleKeyCode(int keyCode) {
        if (candidateView != null && (candidateView.getSuggestionsShownInPage()) && !pagedSuggestionsLocked) {
            hideCandidateDialog();
        } else if (candidateView != null && (candidateView.isComposingVisible())) {
            hideCandidateDialog();
        }

        InputConnection ic = getCurrentInputConnection();
        // Batch edit groups the auto text and the typed character into one update. Every exit path
        // must reach endBatchEdit.
        if (ic != null) {
            ic.beginBatchEdit();
        }
        boolean textApplied;
        if (smartPunctuation) {
            // The apostrophe (39) never triggers auto text. When the typed character equals the
            // first pending character, the pending input is finished instead.
            if (autoPunctuationEnabled && keyCode != 39) {
                if (composingTextRaw == null || composingTextRaw.length() == 0 || composingTextRaw.charAt(0) != keyCode) {
                    applyAutoText();
                    // Remembers that a space applied auto text, so a following newline (10) can
                    // call handleEnterAfterAutoSpace.
                    if (keyCode == 32) {
                        autoSpaceInserted = true;
                    }
                    textApplied = true;
                } else {
                    finishPendingInput(ic);
                    textApplied = false;
                }
            } else {
                finishPendingInput(ic);
                textApplied = false;
            }
        } else {
            textApplied = false;
        }
        if (autoSpaceInserted && keyCode == 10) {
            handleEnterAfterAutoSpace();
            autoSpaceInserted = false;
        }
        char c = (char) keyCode;
        sendKeyChar(c);
        // Checks the tracker state before onCharTyped records the period (46).
        if (InputTracker.getState() == 6 && keyCode == 46) {
            onPeriodTyped();
        }
        InputTracker.onCharTyped(c, true);
        if (InputTracker.getState() == 6 && keyCode != 10) {
            updateAfterTyping();
        } else if (shouldShowCandidates() && keyCode == 32) {
            onSpaceTyped();
        }
        if (textApplied && pendingText != null) {
            InputTracker.onAutoText(inputBuffer.getText(), pendingText);
        }
        updateCapsState(getCurrentInputEditorInfo());
        if (ic != null) {
            ic.endBatchEdit();
        }
        if (candidateViewReady) {
            hidePanelsSafely();
            updateSuggestions();
        }
    }

    public void closeKeyboard() {
        try {
            // The flag is set before the null check, so restartInput stays blocked even when the
            // views are missing.
            SwitchConfig.mKeyboardIsClosed = true;
            if(keyboardView == null || candidateView == null){
                return;
            }
            InputConnection ic  = getCurrentInputConnection();
            if(ic!=null){
                ic.finishComposingText();
            }
            requestHideSelf(0);
            keyboardView.onKeyboardClosed();
            KeyboardStateManager.getInstance().setKeyboardHidden(true);
            candidateView.onKeyboardHidden();
            InputTracker.reset();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setKeyboardActive(boolean active) {
        setKeyboardActiveCount(active, 0);
    }

    /**
     * Reference count for active. On activation, a positive count sets it absolutely; otherwise it
     * increments. On deactivation, a negative count resets it to zero; otherwise it decrements,
     * never below zero. Example: two activations give 2, and one plain deactivation gives 1 with
     * active still true.
     */
    public static void setKeyboardActiveCount(boolean active, int count) {
        if (active) {
            if (count > 0) {
                activeCount = count;
            } else {
                activeCount++;
            }
            MiYuIMEService.active = true;
        } else {
            if (count < 0) {
                activeCount = 0;
            } else if (activeCount > 0) {
                activeCount--;
            }
            if (activeCount == 0) {
                MiYuIMEService.active = false;
            }
        }
    }

    public static boolean isActive() {
        return active;
    }

    public void restartInput(){
        if(!SwitchConfig.mKeyboardIsClosed){
            // Reuses the last EditorInfo and runs only while the keyboard is not closed.
            onStartInputView(currentEditorInfo, false);
        }
    }

    private void toggleShiftIfShifted(){
        if (keyboardView.getKeyboard().isShifted()) {
            toggleShift();
        }
    }

    private void toggleShift() {
        // capsLockOn flips even when the layout lacks caps lock. It is pushed to the keyboard only
        // when supported.
        capsLockOn = !capsLockOn;
        if (keyboardState.supportsCapsLock()) {
            ((ExtendedKeyboard) keyboardView.getKeyboard()).setCapsLockOn(capsLockOn);
        }
    }

    public void clearShift() {
        capsLockOn = false;
    }

    private void hideCandidateDialog() {
        dismissCandidateDialog();
    }

    public boolean isFullMode() {
        return defaultChinese;
    }
    private boolean shouldShowCandidates() {
        if (engine.isChineseLanguage() && keyboardState.isGeekEnabled()) {
            return true;
        }
        // Parsed as (!isChineseLanguage && !forceCandidates) || candidatesEnabled.
        if (!engine.isChineseLanguage() && !forceCandidates || candidatesEnabled) {
            if (isEnglishAllowed(true)) {
                if (defaultChinese || isChineseLayout(true)) {
                    return true;
                }
                return false;
            }
            if (isEnglishMode()) {
                return true;
            }
            return isAutoShift;
        }
        return true;
    }

    private boolean isHandwritingActive() {
        return shouldShowCandidates() && handwritingEnabled;
    }
    public static boolean isCustomMode() {
        return isGeekModeFlag() || isGeekMode();
    }

    public static boolean isGeekMode() {
        return GeekMiYuAct.Companion.isGeekEnabled() && !GeekMiYuAct.Companion.isGeekSuspended();
    }

    public void setCandidateState(int state) {
        // candidateView is dereferenced before this call can swap it, so it must be non-null here.
        // State 0 also switches back to the secondary view when the state is unchanged.
        if (candidateView.getCandidateState() != state || (state == 0 && candidateView != secondaryCandidateView)) {
            candidateView = secondaryCandidateView;
            candidateView.setCandidateState(state);
        }
    }

    public int getCurrentCandidateState() {
        if (candidateView != null) {
            return candidateView.getCandidateState();
        }
        return 0;
    }
    public View getDefaultCandidateView() {
        return secondaryCandidateView;
    }
    public View getGoldTaskView() {
        return goldTaskView;
    }
    public int getRightButtonWidth() {
        return candidateContainer.getRightButtonRegionWidth();
    }

    public void requestContainerLayout() {
        if(isGeekMode() || candidateView.getShowContactInfo()){
            if (candidateContainer != null) {
                candidateContainer.requestLayout();
            }
        }
    }

    private void showCandidates(List<CharSequence> content, boolean complete, boolean typedWordValid, boolean haveMinimalSuggestion) {

        if (candidatesViewPending) {
            setCandidatesView(candidateContainer);
            candidatesViewPending = false;
        }

        if (candidateView != null) {
            // A pending state applies to one call only and is then reset to -1. Otherwise state 1
            // is used.
            if(pendingCandidateState < 0){
                setCandidateState(1);
            }else{
                setCandidateState(pendingCandidateState);
                pendingCandidateState = -1;
            }
            // In paged mode, suggestions are replaced only while auto-capture is pending.
            if(candidateView.getSuggestionsShownInPage()) {
                if (isAutoCapturePending()) {
                    candidateView.setSuggestions(content, complete, typedWordValid, haveMinimalSuggestion);
                    if(isCandidateAllowed()){
                        candidateCount = 0;
                    }
                }
            }
            else{
                candidateView.setSuggestions(content, complete, typedWordValid, haveMinimalSuggestion);
            }

        }
    }

    /**
     * dst is always cleared first. When fromIndex and count are both negative, the whole of src is
     * copied. Otherwise the range must lie inside src. With collapse, apostrophe codes are
     * skipped, so "xi'an" becomes "xian" and 4 characters are copied from 5.
     */
    private void copyChars(ComposingBuffer src, ComposingBuffer dst, int fromIndex, int count, boolean collapse) {
        dst.clear();
        if (fromIndex < 0 && count < 0) {
            fromIndex = 0;
            count = src.length();
        }
        for (int i = fromIndex; i < fromIndex + count; i++) {
            if (collapse && src.getText().charAt(i) == apostropheCode) {
                continue;
            }
            dst.append(src.getText().charAt(i), src.getCodes(i));
        }
    }

}
