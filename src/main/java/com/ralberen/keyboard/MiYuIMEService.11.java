package com.ralberen.keyboard;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.MessageQueue;
import android.view.View;
import com.ralberen.keyboard.core.ComposingHelper;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.latinime.KmxLanguage;
import com.ralberen.keyboard.latinime.LanguageProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class MiYuIMEService extends InputMethodService
        implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants,
        CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyVisibilityChecker, Observer {
    private static Resources resources;
    private static String localeTag;
    private static boolean compositionEnabled = false;
    private boolean layoutChanged;
    private boolean englishCorrection;
    private AlertDialog inputDialog;
    private boolean autoSwitchPending;
    private View rootView;
    private boolean handwriting;
    private CandidateView candidateView;
    CandidateViewTopContainer candidateContainer2;
    private boolean capsLockOn;
    private boolean suggestionStripVisible;
    private boolean composing3;
    private boolean floatingKeyboard;
    private int inputType;
    private boolean symbolPending;
    private InputContainerView inputContainer;
    private boolean oneHandedMode;
    CandidateSettings keyboardState;
    private boolean candidateLocked;
    private int layoutIndex;
    private View inputView;
    private int layoutType;
    private LatinKeyboardView keyboardView;
    private InputState inputState;
    private SessionHelper sessionHelper;
    private ComposingHelper activeTheme = null;
    private StringBuilder composingBuffer = new StringBuilder();
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private boolean enabled = true;
    private boolean commitPending2 = false;
    private int idleState = 0;
    private List<CharSequence> candidateList = null;
    private List<CharSequence> filteredCandidates = null;
    private List<CharSequence> defaultCharList = null;
    private int activeBufferIndex = -1;
    private boolean composingEmpty = true;
    private boolean isBigramEnabled = false;
    private boolean gifShowing = false;
    private boolean latinMode = true;
    private boolean backspaceHandled = false;
    private boolean commitPending = true;
    private int lastCode = 0;
    private ComposingBuffer pendingBuffer = new ComposingBuffer();
    private boolean apostropheKeyOn = false;
    private boolean separatorMode;
    private boolean predictionLocked;
    private boolean candidatesShown;
    private StringBuilder committedText;
    private boolean autoCapturePending;
    private boolean apostropheOnDigitKey;
    private boolean clearApostropheOnRefresh;
    Handler uiHandler;

    public interface ServiceListener {
        void onServiceCreated(MiYuIMEService ime);

        void onServiceAttached(MiYuIMEService ime);
    }

    /**
     * Subclasses read gifInfo and pending when the message queue goes idle.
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

    /**
     * Subclasses read gifInfo and active when the runnable runs.
     */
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

    private class Margins {
        int left, top, right, bottom;
    }

    private class Bounds {
        int left, top, right, bottom;
    }

    private void toggleShift2() {
        // Any queued message 2 on uiHandler is cancelled before the shift state changes.
        uiHandler.removeMessages(2);
        if (keyboardState.isLetterLayout()) {
            // Caps lock is cleared first, so the toggle below flips a plain shift state.
            if (capsLockOn) {
                clearCapsLock();
            }
            keyboardView.setShifted(!keyboardView.isShifted());
            if (composingEmpty == false) {
                updateShiftKeyState(capsLockOn || keyboardView.isShifted());
                if (composing3) {
                    if (!capsLockOn) {
                        // With caps lock on, the buffer's shift flag is left alone.
                        inputBuffer.setShifted(keyboardView.isShifted());
                    }
                    refreshCandidates();
                }
            }
        } else {
            keyboardState.onShiftKey();
        }
    }

    private void resetStateIfIdle() {
        // Does nothing while caps lock is on.
        if (capsLockOn == false) {
            toggleShift();
            if (composingEmpty == false) {
                updateShiftKeyState(true);
            }
            if (composing3) {
                refreshCandidates();
            }
        }
    }

    // The argument is not consulted; the keys are always refreshed in shifted form.
    private void updateShiftKeyState(boolean shift) {
        // Both halves reduce to one rule: this runs only when composingEmpty is false, mode is 0,
        // isModeOne() is false and the symbol-keyboard check fails.
        if ((composingEmpty || !isModeOne() && !isSymbolKeyboard(true)) && !composingEmpty
                && keyboardState.getMode() == 0) {
            ((ExtendedKeyboard) keyboardView.getKeyboard()).refreshKeys(true, true);
            keyboardView.redrawKeyboard();
            setHwReady(composing3);
        }
    }

    private void switchLanguageMode(boolean mode, boolean keepComposing) {
        // Only layout 7 switches language mode; any other layout does nothing.
        if (layoutType != 7) {
            return;
        }
        // Composing text is committed before latinMode flips, so it is handled under the mode it
        // was typed in.
        if (!keepComposing) {
            commitComposing(getCurrentInputConnection());
        }
        latinMode = mode;
        backspaceHandled = false;

        // commitPending follows latinMode and commitPending2 takes the opposite value.
        commitPending = latinMode;
        commitPending2 = !mode;
        resetComposing();
        refreshKeyboardMode();

        if (capsLockOn) {
            clearCapsLock();
        } else if (!latinMode) {
            clearCandidates();
        }
        keyboardView.setShifted(false);
        ((ExtendedKeyboard) keyboardView.getKeyboard()).refreshKeys(true, true);
        keyboardView.redrawKeyboard();
    }

    private void toggleLanguageMode(boolean keepComposing) {
        switchLanguageMode(!latinMode, keepComposing);
    }

    private void toggleInputMode(boolean keepComposing) {
        // With composingEmpty set, this only toggles the keyboard mode.
        if (composingEmpty == false) {
            if (keepComposing == false) {
                commitComposing(getCurrentInputConnection());
            }
            if (keyboardState.getMode() == 2 || keyboardState.getMode() == 1 || isEnglishFullLayout(true)
                    || isSymbolKeyboard(true) || canAutoCommit(true)) {
                keyboardState.toggleMode();
                if (canAutoCommit(true)) {
                    onModeToggled();
                }
            } else if (CandidateProvider.hasModeKey(inputState)) {
                setKeyOnState(keyboardState.toggleMode());
            } else {
                // Otherwise Latin mode is flipped directly, and the key refresh and candidate
                // cleanup run only for English.
                latinMode = !latinMode;

                backspaceHandled = false;
                commitPending = latinMode;
                if (isEnglishMode()) {
                    ((ExtendedKeyboard) keyboardView.getKeyboard()).refreshKeys(true, true);
                    keyboardView.redrawKeyboard();
                    if (latinMode && capsLockOn) {
                        clearCapsLock();
                    } else if (!latinMode) {
                        clearCandidates();
                    }
                }
                updateShiftState(!latinMode);
            }
        } else {
            keyboardState.toggleMode();
        }
    }

    private void setKeyOnState(boolean isChecked) {
        // Does nothing until the keyboard view exists or when the layout has no -6 key.
        if (keyboardView != null) {
            Keyboard.Key key = ((ExtendedKeyboard) keyboardView.getKeyboard()).findKey(-6);
            if (key != null) {
                int keyIndex = ((ExtendedKeyboard) keyboardView.getKeyboard()).findKeyIndex(-6);
                key.on = isChecked;
                keyboardView.redrawKey(keyIndex);
            }
        }
    }

    public boolean isSpecialLanguage() {
        return CandidateProvider.isSpecialLanguage(inputState);
    }

    public boolean isChineseSimplified() {
        return LanguageProperties.getKmxLanguageId(inputState.getLanguageCode()) == KmxLanguage.CS_LANG_CHS;
    }

    public boolean isChineseTraditional() {
        return LanguageProperties.getKmxLanguageId(inputState.getLanguageCode()) == KmxLanguage.CS_LANG_CHT;
    }

    public boolean isChineseLanguage() {
        return isChineseSimplified() || isChineseTraditional();
    }

    public static boolean isChineseLocale() {
        // The locale is read once and cached in a static, so a later system locale change is not
        // seen by either locale check.
        if (localeTag == null) {
            localeTag = AppContext.context.getResources().getConfiguration().locale.toString();
        }
        return "zh_CN".equals(localeTag) || "zh_TW".equals(localeTag);
    }

    public static boolean isEnglishLocale() {
        if (localeTag == null) {
            localeTag = AppContext.context.getResources().getConfiguration().locale.toString();
        }
        // Only a bare "en" tag matches; "en_US" does not.
        return "en".equals(localeTag);
    }

    public boolean isEnglishLanguage() {
        return LanguageProperties.getKmxLanguageId(inputState.getLanguageCode()) == KmxLanguage.CS_LANG_ENGLISH;
    }

    public boolean isEnglishAllowed(boolean checkMode) {
        if (LanguageProperties.getKmxLanguageId(inputState.getLanguageCode()) == KmxLanguage.CS_LANG_ENGLISH) {
            return !checkMode || keyboardState.getMode() == 0 || keyboardState.getMode() == 4;
        }
        return false;
    }

    public boolean isEnglishSuggesting() {
        return isEnglishAllowed(true) && composing3 && isBigramEnabled;
    }

    public void startEnglishSuggestion() {
        // Runs only for English while composing3 is set and no buffer index is active; -1 is the
        // idle value.
        if (isEnglishLanguage() && composing3 && activeBufferIndex < 0) {
            isBigramEnabled = true;
            // The composing text is rebuilt with bigrams on before candidateList is handed to the
            // view.
            updateComposing(composingBuffer);
            candidateView.setSuggestions(candidateList, false, false, false);
            resetComposingState();
        }
    }

    public boolean isSuggestionSuspended() {
        return gifShowing;
    }

    public boolean isModeTwo() {
        return keyboardState.getMode() == 2;
    }

    public boolean isModeOne() {
        return keyboardState.getMode() == 1;
    }

    public boolean isModeFive() {
        return keyboardState.getMode() == 5;
    }

    public boolean isModeEight() {
        // This is the only mode check here that tolerates a null keyboardState.
        return keyboardState != null && keyboardState.getMode() == 8;
    }

    public boolean isCandidateAllowed() {
        return isCandidateActive(false);
    }

    public boolean isCandidateActive(boolean checkPrediction) {
        return isChineseCandidateAllowed(checkPrediction, false);
    }

    public boolean isSingleSymbolMode() {
        return isChineseSimplified() && inputType == 1;
    }

    public boolean isChineseCandidateAllowed(boolean checkMode, boolean ignorePredictionLock) {
        // Every caller that builds on this method gets false while composingEmpty is set, in Latin
        // mode, for languages other than simplified Chinese, or when inputType is outside 1 and 2.
        if (composingEmpty || latinMode || !isChineseSimplified() || (inputType != 1 && inputType != 2)) {
            return false;
        }
        // With checkMode set, only modes 0 and 4 qualify. ignorePredictionLock lets callers pass
        // even while prediction is locked.
        if (checkMode) {
            return (keyboardState.getMode() == 0 || keyboardState.getMode() == 4)
                    && (ignorePredictionLock || !predictionLocked);
        } else {
            return ignorePredictionLock || !predictionLocked;
        }
    }

    public boolean hasCandidates(boolean checkPrediction) {
        if (isCandidateActive(checkPrediction)) {
            return true;
        } else if (isEnglishNumberLayout(true)) {
            return true;
        } else if (isChineseLayout()) {
            return true;
        }
        return false;
    }

    public boolean canShowCandidates(boolean checkMode, boolean ignorePredictionLock) {
        if (isChineseCandidateAllowed(checkMode, ignorePredictionLock)) {
            return true;
        } else if (isEnglishNumberLayout(true)) {
            return true;
        } else if (isChineseLayout()) {
            return true;
        }
        return false;
    }

    public boolean canAutoCommit(boolean checkCandidates) {
        return isEnabledWithCheck(checkCandidates, true);
    }

    public boolean isEnabledWithCheck(boolean candidateAllowed, boolean checkPrediction) {
        // compositionEnabled is static, so every instance shares it. It starts false, and this
        // returns false whenever it is false.
        return (candidateAllowed ? isCandidateActive(checkPrediction) : true) && compositionEnabled;
    }

    public boolean isPredictionLocked() {
        return predictionLocked;
    }

    public boolean hasPredictionCandidates() {
        return isCandidateAllowed() && composing3
                && (pendingBuffer.getLastCode() != 65535 || inputBuffer.getLastCode() != 65535);
    }

    public boolean canShowPrediction(boolean checkMode, boolean ignorePredictionLock) {
        if (isChineseCandidateAllowed(checkMode, ignorePredictionLock) && composing3 && inputBuffer.length() > 0) {
            return true;
        }
        return false;
    }

    public boolean canShowEnglishSuggestions(boolean force, boolean ignoreComposingWord) {
        // All of this needs composing3 and a non-empty inputBuffer. After that, any one of three
        // groups is enough: the candidate group, which also needs the index and separator checks;
        // English allowed but not yet suggesting; or the Chinese layout.
        return composing3 && inputBuffer.length() > 0 && (
                (isCandidateAllowed() || predictionLocked) && (ignoreComposingWord || activeBufferIndex < 0)
                        && (force || !separatorMode)
                        || (isEnglishAllowed(true) && !isEnglishSuggesting()) || isChineseLayout()
        );
    }

    public boolean hasLoadedSuggestions() {
        if (composing3 && inputBuffer.length() > 0) {
            return true;
        }
        return false;
    }

    public boolean isInputOne() {
        if (!isComposing() && composingBuffer != null && composingBuffer.length() == 1
                && composingBuffer.charAt(0) == '1') {
            return true;
        }
        return false;
    }

    public boolean isInputZero() {
        if (isComposing() && committedText != null && isQwertyLayout()
                && committedText.length() == 1 && committedText.charAt(0) == '0') {
            return true;
        }
        return false;
    }

    public boolean shouldShowCandidateBar() {
        boolean inputZeroReplacePeriod = isCandidateAllowed() && isComposing() && isInputZero();
        boolean inputOneReplaceSharp = isCandidateAllowed() && !isComposing() && isInputOne();
        // The local shadows the symbolPending field, which is read through isSymbolPending().
        // Since && binds tighter than ||, a pending symbol alone is enough, while the Chinese or
        // type-3 keyboard also needs candidateLocked.
        boolean symbolPending = handwriting &&
                (isSymbolPending() ||
                (isChineseKeyboard() || isKeyboardType(3)) && candidateLocked);

        return inputZeroReplacePeriod || inputOneReplaceSharp || symbolPending;
    }

    public boolean isAutoSwitchPending() {
        return autoSwitchPending;
    }

    public void setAutoSwitchPending(boolean b) {
        autoSwitchPending = b;
    }

    public boolean isComposing() {
        return candidatesShown;
    }

    public boolean hasComposingFlag() {
        return candidatesShown;
    }

    public boolean isCandidateHidden() {
        return !composingEmpty && latinMode && isPinyinLayout() && isChineseTraditional()
                && !CandidateSettings.isEnabled();
    }

    public boolean isChineseLayout() {
        // True only when composingEmpty is false, the language is Chinese, keyboardState is
        // non-null with mode 0 or 4, and CandidateSettings is enabled.
        return !(composingEmpty || !isChineseLanguage()
                || (keyboardState == null || keyboardState.getMode() != 0 && keyboardState.getMode() != 4)
                || !CandidateSettings.isEnabled());
    }

    public boolean isAutoSpaceAllowed(boolean requireBackspace) {
        // requireBackspace adds the extra condition that backspaceHandled is set.
        return !(composingEmpty || inputState == null || !CandidateProvider.supportsAutoSpace(inputState))
                && (!requireBackspace || backspaceHandled);
    }

    public boolean isComposingEnabled() {
        return !composingEmpty && latinMode;
    }

    public boolean isSuppressedEdit() {
        return !composingEmpty && backspaceHandled && !isCandidateHidden();
    }

    public boolean isCommitPending() {
        return commitPending;
    }

    public boolean switchToSymbolLayout(boolean checkLanguage) {
        if (keyboardState.getMode() == 0) {
            keyboardState.enterSymbolMode();
        }
        if (checkLanguage) {
            isEnglishLanguage();
        }
        return false;
    }

    public boolean switchToNumberLayout(boolean checkLanguage) {
        if (keyboardState.getMode() == 0) {
            keyboardState.enterNumberMode();
        }
        if (checkLanguage) {
            isEnglishLanguage();
        }
        return false;
    }

    public boolean isFloatingKeyboard() {
        return floatingKeyboard;
    }

    public boolean isOneHandedMode() {
        return oneHandedMode;
    }

    public boolean isEnglishCorrectionOn() {
        return englishCorrection;
    }

    public boolean isSuggestionStripVisible() {
        return suggestionStripVisible;
    }

    public void setEnglishCorrectionOn(boolean on) {
        englishCorrection = on;
    }

    public void setFloatingKeyboard(boolean floatingKeyboard) {
        this.floatingKeyboard = floatingKeyboard;
    }

    public void setOneHandedMode(boolean oneHandedMode) {
        this.oneHandedMode = oneHandedMode;
    }

    public boolean isEnglishCorrectionActive(boolean checkMode) {
        return isEnglishLanguage() && isEnglishCorrectionOn() && keyboardState.getMode() != 2;
    }

    // Layout 7 is the numeric layout.
    public boolean isEnglishFullLayout(boolean checkMode) {
        return layoutType != 7 && isEnglishAllowed(checkMode);
    }

    public boolean isEnglishNumberLayout(boolean checkMode) {
        return layoutType == 7 && isEnglishAllowed(checkMode);
    }

    public boolean isCandidateLocked() {
        return candidateLocked;
    }

    public boolean isSymbolPending() {
        return symbolPending;
    }

    public boolean isPredictionEnabled() {
        return layoutChanged;
    }

    public boolean isHandwriting() {
        return handwriting;
    }

    public int getSuggestionIndex() {
        return lastCode;
    }

    public String buildPredictionText(boolean isSingleSymbolMode, boolean isGesture) {
        return CandidateProvider.buildPredictionText(inputState, resources, lastCode, 0, isSingleSymbolMode, isGesture);
    }

    public boolean isEnglishMode() {
        return isEnglishLanguage();
    }

    public boolean isAutoCapturePending() {
        return isEnglishOrChinese() && autoCapturePending;
    }

    public boolean isEnglishOrChinese() {
        return isEnglishLanguage() || isChineseLanguage();
    }

    public boolean isIdleState() {
        return idleState == 0;
    }

    public void markBusy() {
        // Moves only from 0 to 1. Any other idleState value is kept, and markIdle likewise only
        // returns 1 to 0.
        if (idleState == 0) {
            idleState = 1;
        }
    }

    public void markIdle() {
        if (idleState == 1) {
            idleState = 0;
        }
    }

    private List<CharSequence> buildCharListForIndex(int index) {
        // The same list instance is returned on every call and cleared first, so a caller holding
        // an earlier result sees it overwritten. A null candidate string gives an empty list.
        if (null == filteredCandidates)
            filteredCandidates = new ArrayList<CharSequence>();
        if (null != filteredCandidates) {
            filteredCandidates.clear();
            String stk = CandidateProvider.getCandidateString(inputState, index);
            if (null != stk) {
                for (int i = 0; i < stk.length(); i++) {
                    filteredCandidates.add(stk.subSequence(i, i + 1));
                }
            }
        }
        return filteredCandidates;
    }

    /**
     * With a null target, the shared defaultCharList is cleared and reused, so earlier results
     * from that path change too. Each entry is one UTF-16 unit, so a character outside the BMP
     * yields two entries.
     */
    private List<CharSequence> splitToCharList(String str, List<CharSequence> target) {
        List<CharSequence> result;
        if (null == target) {
            if (null == defaultCharList) {
                defaultCharList = new ArrayList<CharSequence>();
            }
            result = defaultCharList;
        } else {
            result = target;
        }
        result.clear();
        if (null != str) {
            for (int i = 0; i < str.length(); i++) {
                result.add(str.subSequence(i, i + 1));
            }
        }
        return result;
    }

    // Turns the shift key into the pinyin separator key, or back.
    private void setSeparatorKeyLabel(boolean separator) {
        ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
        if (keyboard != null) {
            int code = separator ? -108 : -1;
            Keyboard.Key key = keyboard.findKey(-1);
            // The codes check skips relabelling when the key already carries the wanted code.
            if (key != null && key.codes[0] != code) {
                key.codes[0] = code;
                key.label = separator ? resources.getString(R.string.ch_pinyin_separator_key_label) : null;
            }
        }
    }

    void refreshApostropheKey(boolean showWordKey) {
        applyApostropheKeyState(showWordKey, false);
    }

    private void applyApostropheKeyState(boolean showWordKey, boolean keepSeparatorHint) {
        if (isChineseCandidateAllowed(true, true)) {
            updateSingleWordSwitch(canShowFixedCandidates());
        }
        if ((isCandidateAllowed() || predictionLocked) && keyboardState.getMode() == 0 && !isChineseLayout()
                && (!isChineseCandidateAllowed(true, true) || !isComposing() || isQwertyLayout())) {
            ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
            if (keyboard == null) {
                return;
            }
            // Exactly one key is restyled: the pinyin separator key under auto-commit, key 49 when
            // the apostrophe sits on the digit key, or else the -108 key.
            if (canAutoCommit(true)) {
                updatePinyinSeparatorKey();
            } else if (apostropheOnDigitKey) {
                Keyboard.Key key = keyboard.findKey(49);
                int keyIndex = keyboard.findKeyIndex(49);
                if (key != null) {
                    // The sticky apostrophe state is dropped when the word key is hidden, but only
                    // if clearApostropheOnRefresh is set.
                    if ((!showWordKey || !isCandidateAllowed()) && clearApostropheOnRefresh) {
                        apostropheKeyOn = false;
                    }
                    if (predictionLocked) {
                        keyboard.resetKeyStyle(key, keyIndex);
                    } else {
                        boolean showHint = (!separatorMode || !composing3) && !keepSeparatorHint;
                        keyboard.applyKeyStyle(key, keyIndex, showWordKey && isCandidateAllowed(), showHint);
                    }
                    keyboardView.redrawKey(keyIndex);
                }
            } else {
                Keyboard.Key key = keyboard.findKey(-108);
                int keyIndex = keyboard.findKeyIndex(-108);
                if (key != null) {
                    if (showWordKey && isCandidateAllowed()) {
                        key.label = "\uff07\u8bcd";
                        key.sticky = true;
                        key.on = apostropheKeyOn;
                    } else {
                        key.label = "\u5b57\u6bcd";
                        key.sticky = false;
                        key.on = false;
                        apostropheKeyOn = false;
                    }
                    keyboardView.redrawKey(keyIndex);
                }
            }
        }
    }

    private void onPredictionToggle(boolean show) {
        // Turning separator mode off re-parses the pinyin and refreshes both keys, then returns
        // without sending a key.
        if (separatorMode) {
            separatorMode = false;
            reparsePinyin(separatorMode, true);
            updatePinyinSeparatorKey();
            updateSingleWordSwitch(canShowFixedCandidates());
            return;
        }
        if (composing3) {
            // Otherwise, while composing, the apostrophe code 39 is sent as a key event.
            sendKeyCode(39, new int[]{-1});
        }
    }
}
