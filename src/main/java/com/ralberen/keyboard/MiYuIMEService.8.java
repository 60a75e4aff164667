package com.ralberen.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.ComposingHelper;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.ExperienceSwitch;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.keyboard.core.PhraseRepository;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.biz.utils.log.ContentLogUtil;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.InputTraceRecorder;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.UserExpCollector;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;
import com.cyralin.llibrary.utils.DebugConfig;
import com.cyralin.llibrary.utils.ToastUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;

/**
 * Input method service that dispatches key presses from the custom keyboard view to composition,
 * candidates and editor commits. It also acts as preference, gif and observer listener.
 */
public class MiYuIMEService extends InputMethodService
        implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener,
        ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.ShowKeyListener, Observer {
    private static boolean isShiftLocked;
    private static Resources resources;
    private static Context appContext;
    private static final Object lock = new Object();
    /**
     * Static, so registered listeners outlive any single service instance.
     */
    public static Set<ServiceListener> listeners = new HashSet<>();
    private long lastKeyTime;
    private boolean autoSwitchPending;
    private boolean isBlocked;
    private int inputMode;
    private String lastCommitText;
    private CharSequence pendingText;
    private CandidateView candidateView;
    CandidateViewTopContainer candidateContainer2;
    /**
     * Counts consecutive delete presses. onKeyEvent zeroes it after a 300 ms gap or any other key.
     */
    private int backspaceCount;
    private boolean capsLockOn;
    private LatinIMEShadowImpl logger;
    private boolean composing3;
    private int inputType;
    private boolean isCandidateVisible;
    private boolean hasPrediction;
    /**
     * Counts consecutive shift taps. Two in a row lock caps.
     */
    private int shiftCount;
    private String lastInputText;
    KeyboardState keyboardState;
    private String currentPinyin;
    private int previousInputMode;
    private boolean autoSpaceAfterPunct;
    private boolean commitPending;
    private boolean autoPunctuationEnabled;
    private CharSequence clickedText;
    private View rootView;
    private boolean autoSpaceInserted;
    private LatinKeyboardView keyboardView;
    private String contactInfo;
    private InputState inputState;
    private boolean inputLocked;
    private ComposingHelper composingHelper = null;
    private List<SuggestionWordProperty> cloudSuggestions = null;
    private Set<String> shiftResetKeys = new HashSet<>();
    private Set<String> altShiftResetKeys = new HashSet<>();
    private boolean gifPending = false;
    public boolean inputActive = true;
    private StringBuilder composingBuffer = new StringBuilder();
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private boolean defaultChinese = false;
    private int candidateState = -1;
    /**
     * Negative means inputBuffer is active. Zero or more means secondaryBuffer is.
     */
    private int activeBufferIndex = -1;
    private boolean modeSwitchEnabled = true;
    private boolean engineInputEnabled = true;
    private boolean chineseMode = true;
    private boolean autoCapsEnabled = false;
    private boolean lastChineseMode = true;
    private ComposingBuffer secondaryBuffer = new ComposingBuffer();
    private boolean isSpecialInput;
    private boolean candidatesShown;
    private boolean clearPending;
    private boolean keepNumberPanel;
    private StringBuilder committedText;
    /**
     * 0 means delete acts as backspace. Reaching 2 makes the next delete clear all input.
     */
    private int clearMode;
    private int lastTouchX;
    private int lastTouchY;
    protected Engine engine;
    private boolean isBigramEnabled;
    Handler uiHandler;
    private boolean isFlinging2;
    public boolean forceCandidateRefresh;

    /**
     * Runnable that carries a gif and a flag that can turn it off before it runs.
     */
    abstract class GifRunnable implements Runnable {
        public boolean active;
        public GifInfoBean gifInfo;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setActive(boolean isActive) {
            this.active = isActive;
        }
    }

    /**
     * Idle handler, so its work runs only when the main message queue has nothing else to do.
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

    public interface ServiceListener {
        void onServiceCreated(MiYuIMEService service);

        void onServiceAttached(MiYuIMEService service);
    }

    private class Margins {
        int left;
        int top;
        int right;
        int bottom;
    }

    private class Bounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    /**
     * Handles one key press. It records touch and timing, maps composite codes to a handled code,
     * dispatches, and then runs shared post-processing unless a branch returned.
     */
    @Override
    public void onKeyEvent(int primaryCode, int[] keyCodes, int modeFlags, int touchX, int touchY, Keyboard.Key key) {
        // Recomputed on every key, so it holds only for the press being handled.
        this.isFlinging2 = primaryCode == -123 || primaryCode == -101;
        if (primaryCode == 32 && DebugConfig.enabled) {
            InputTraceRecorder.Companion.getInstance().flushInputLog();
        }
        if (this.logger != null) {
            this.logger.logLetterKey(primaryCode);
        }
        // Enter (10) and cancel (-3) both reset the phrase repository.
        if (primaryCode == 10 || primaryCode == -3) {
            PhraseRepository.getInstance().reset();
        }
        // Drops any queued message 8, so one queued by an earlier key does not run after this one.
        if (this.autoPunctuationEnabled) {
            this.uiHandler.removeMessages(8);
        }
        this.lastTouchX = touchX;
        this.lastTouchY = touchY;
        // uptimeMillis is monotonic, so wall-clock changes cannot break the 300 ms window.
        long now = SystemClock.uptimeMillis();
        // Repeat counters only survive presses that follow each other within 300 ms.
        if (now > this.lastKeyTime + 300L) {
            this.backspaceCount = 0;
            this.shiftCount = 0;
        } else {
            // Inside the window, only a repeated delete (-5) keeps backspaceCount and only a
            // repeated shift (-1) keeps shiftCount. For example, shift at 0 ms and again at 250 ms
            // reaches shiftCount 2 and locks caps. A second shift at 400 ms starts the count over.
            if (primaryCode != -5) {
                this.backspaceCount = 0;
            }
            if (primaryCode != -1) {
                this.shiftCount = 0;
            }
        }
        if (this.candidateView != null) {
            this.candidateView.dismissPreview();
        }
        // In Chinese mode, keys the candidate provider does not claim first go to
        // tryHandleCharacter. A space is excluded when auto space is allowed. Normal dispatch
        // below still runs afterwards.
        if (this.chineseMode && !candidateProvider.matchesKey(inputState, primaryCode)
                && (!isAutoSpaceAllowed(true) || primaryCode != 32)) {
            tryHandleCharacter(primaryCode, keyCodes);
        }

        // Map composite keys to the code that is actually handled.
        int keyCode;
        boolean isSpecialKey;
        // isSpecialKey marks a code substituted by this mapping. Later it decides whether Enter
        // also sends its raw char and whether a space follows a committed candidate.
        if (primaryCode == -127) {
            if (!canShowSymbolPanel() || this.isComposing() || this.isSpecialInput || !this.composing3) {
                keyCode = -126;
            } else {
                keyCode = 32;
            }
            isSpecialKey = true;
        } else if (primaryCode == -121) {
            keyCode = this.canShowPredictions() ? -132 : 10;
            isSpecialKey = true;
        } else if (primaryCode == -132 ? this.canShowPredictions()
                : (primaryCode != -133 && primaryCode != -134) || this.isComposingEnabled()) {
            keyCode = primaryCode;
            isSpecialKey = false;
        } else {
            keyCode = 32;
            isSpecialKey = true;
        }

        // In geek mode these keys become -125 and so clear all input. The clear hint further down
        // checks primaryCode, not keyCode. A -126 or -123 remapped here therefore clears without
        // showing the hint.
        if (GeekMiYuAct.GeekFlags.isGeekEnabled()
                && (keyCode == -126 || this.composing3 && keyCode == -123 && keyCodes != null && keyCodes.length > 0
                && keyCodes[0] == 46)
                && this.inputType != 2 && !this.isSpecialInput) {
            keyCode = -125;
        }

        // Set before dispatch, so the early-return paths below still count as the last press for
        // the 300 ms repeat window.
        this.lastKeyTime = now;
        // Dispatch runs inside this labelled block. Paths that break out of it fall through to the
        // shared post-processing after the block (panel reset, keyboard state, logging). Paths
        // that return skip all of it.
        handled: {
            if (keyCode != -128) {
                if (keyCode != -117) {
                    if (keyCode != -101) {
                        if (keyCode != 9) {
                            // -120 has no action of its own here. It only runs the shared
                            // post-processing below.
                            if (keyCode != -120) {
                                if (keyCode != -119) {
                                    if (keyCode != -6) {
                                        if (keyCode != -5) {
                                            // -3 is Keyboard.KEYCODE_CANCEL. The phrase repository
                                            // was already reset for it above.
                                            if (keyCode == -3) {
                                                handleClose();
                                                break handled;
                                            }
                                            // -2 is Keyboard.KEYCODE_MODE_CHANGE. With mode
                                            // switching off, it opens the symbol keyboard instead.
                                            if (keyCode == -2) {
                                                if (!this.modeSwitchEnabled) {
                                                    showSymbolKeyboard();
                                                    break handled;
                                                }
                                                updateKeyboardState();
                                                break handled;
                                            }
                                            // -1 is Keyboard.KEYCODE_SHIFT. While composing, it
                                            // goes to handleKeyPress as char 46 with the code list
                                            // {-1} and does not touch the shift state.
                                            if (keyCode == -1) {
                                                if (this.isComposing()) {
                                                    handleKeyPress(46, new int[]{-1});
                                                    break handled;
                                                }
                                                // In quick-caps mode one tap locks caps, and a tap
                                                // while locked toggles shift.
                                                if (isQuickCapsMode()) {
                                                    if (!this.capsLockOn) {
                                                        lockCaps();
                                                        break handled;
                                                    }
                                                    toggleShift();
                                                    break handled;
                                                }
                                                // A second shift tap in a row locks caps.
                                                this.shiftCount++;
                                                // The count restarts so a third tap begins a new
                                                // pair. With caps already locked, the second tap
                                                // toggles shift instead.
                                                if (this.shiftCount > 1) {
                                                    this.shiftCount = 0;
                                                    if (!this.capsLockOn) {
                                                        lockCaps();
                                                        break handled;
                                                    }
                                                }
                                                toggleShift();
                                                break handled;
                                            }
                                            // Breaking clearKey skips to setting clearMode to 2
                                            // and then into the delete path. Breaking
                                            // composingKeys, or a plain break from the outer
                                            // switch, goes to the shared block that follows the
                                            // switch.
                                            clearKey: {
                                                composingKeys: switch (keyCode) {
                                                    // -139 and -138 send DPAD_RIGHT and DPAD_LEFT and
                                                    // return without any post-processing.
                                                    case -139:
                                                        sendDownUpKeyEvents(22);
                                                        return;
                                                    case -138:
                                                        sendDownUpKeyEvents(21);
                                                        return;
                                                    case -137:
                                                        break clearKey;
                                                    case -136:
                                                        DrawableUtils.showIconPopup(appContext, "        ",
                                                                resources.getDrawable(R.drawable.ic_move_cursor_to_right), 0,
                                                                -1, -1, -1, -1, 81, true, -1, false);
                                                        // The cursor moves in the editor only when not
                                                        // composing and not blocked under pinyin. Otherwise
                                                        // it moves within the composition or the candidate
                                                        // selection. Nothing moves if there is no candidate
                                                        // view.
                                                        if (!this.composing3 && (!SettingsStore.isPinyinActive() || !this.isBlocked)) {
                                                            sendDownUpKeyEvents(22);
                                                        } else if (this.candidateView != null) {
                                                            if (ComposingManager.getInstance().isCursorMode()) {
                                                                ComposingManager.getInstance().moveCursor(true);
                                                            } else {
                                                                this.candidateView.moveSelection(true);
                                                                commitSelectedCandidate();
                                                            }
                                                        }
                                                        if (SettingsStore.isGeekUseStatus()) {
                                                            SettingsStore.setMoveCursorIden(false);
                                                            clearSpaceKeyState();
                                                        }
                                                        return;
                                                    case -135:
                                                        DrawableUtils.showIconPopup(appContext, "        ",
                                                                resources.getDrawable(R.drawable.ic_move_cursor_to_left), 0,
                                                                -1, -1, -1, -1, 81, true, -1, false);
                                                        // Mirror of the right-move key, using DPAD_LEFT (21)
                                                        // instead of DPAD_RIGHT (22).
                                                        if (!this.composing3 && (!SettingsStore.isPinyinActive() || !this.isBlocked)) {
                                                            sendDownUpKeyEvents(21);
                                                        } else if (this.candidateView != null) {
                                                            if (ComposingManager.getInstance().isCursorMode()) {
                                                                ComposingManager.getInstance().moveCursor(false);
                                                            } else {
                                                                this.candidateView.moveSelection(false);
                                                                commitSelectedCandidate();
                                                            }
                                                        }
                                                        if (SettingsStore.isGeekUseStatus()) {
                                                            SettingsStore.setMoveCursorIden(false);
                                                            clearSpaceKeyState();
                                                        }
                                                        return;
                                                    // Reached only while composing is enabled, because
                                                    // otherwise -134 was mapped to space. It returns
                                                    // without any post-processing.
                                                    case -134:
                                                        return;
                                                    // Reached only while composing is enabled. Preview
                                                    // mode consumes the key but still runs the
                                                    // post-processing. The other paths return, so the
                                                    // panel reset is repeated here.
                                                    case -133:
                                                        if (this.checkPreviewMode(false)) {
                                                            break handled;
                                                        }
                                                        if (this.autoPunctuationEnabled && (this.hasPrediction || this.isBlocked)) {
                                                            this.hideAllPanels();
                                                            this.candidateState = 0;
                                                            this.setCandidateState(this.candidateState);
                                                            this.showCandidates(null, false, false, false);
                                                        }
                                                        this.updateSpaceKey(true);
                                                        // isShiftLocked is static, so its value is shared by
                                                        // every instance of the service.
                                                        if (!isShiftLocked) {
                                                            KeyBoardPopupWindowManager.Companion.getInstance()
                                                                    .showPopupWindowVoice();
                                                        }
                                                        UserExpCollector.setLogLevel(103);
                                                        return;
                                                    // Reached directly or from -121, and only while
                                                    // predictions can show. Message 8 queued here is
                                                    // removed at the start of the next key when auto
                                                    // punctuation is on.
                                                    case -132:
                                                        if (this.checkPreviewMode(false)) {
                                                            break handled;
                                                        }
                                                        if (this.isBlocked) {
                                                            this.uiHandler.sendMessage(this.uiHandler.obtainMessage(8));
                                                        }
                                                        this.refreshKeyboard2();
                                                        break handled;
                                                    case -131:
                                                        break;
                                                    // Assumes keyCodes is non-null. In composing mode
                                                    // every code is joined into one string, so {104,
                                                    // 105} becomes "hi". Otherwise only the first code
                                                    // is committed, uppercased while shifted.
                                                    case -130: {
                                                        InputConnection ic = this.getCurrentInputConnection();
                                                        if (ic != null) {
                                                            if (this.composing3) {
                                                                // The auto-space decision is read before onTextInput
                                                                // runs, so it reflects the state when the key
                                                                // arrived.
                                                                boolean addSpace = this.isCandidateVisible
                                                                        && this.autoSpaceAfterPunct && this.engine.isNGramFlag();
                                                                String text = "";
                                                                for (int index = 0; index < keyCodes.length; index++) {
                                                                    text = text + String.valueOf((char) keyCodes[index]);
                                                                }
                                                                this.onTextInput(text);
                                                                if (addSpace) {
                                                                    this.insertAutoSpace();
                                                                    this.autoSpaceInserted = true;
                                                                }
                                                            } else {
                                                                String text = String.valueOf((char) keyCodes[0]);
                                                                this.commitToConnection(ic,
                                                                        this.keyboardView.isShifted() ? text.toUpperCase() : text);
                                                            }
                                                        }
                                                        break handled;
                                                    }
                                                    default:
                                                        switch (keyCode) {
                                                            case -125:
                                                                break clearKey;
                                                            case -124:
                                                                if (!this.composing3) {
                                                                    handleKeyPress(49, keyCodes);
                                                                }
                                                                break;
                                                            // With key codes, the first code is typed as text
                                                            // and the method returns. Without them, it joins
                                                            // -131 in the shared composing block.
                                                            case -123:
                                                                if (keyCodes != null && keyCodes.length > 0) {
                                                                    boolean addSpace = this.isCandidateVisible
                                                                            && this.autoSpaceAfterPunct && this.engine.isNGramFlag();
                                                                    this.onTextInput(String.valueOf((char) keyCodes[0]));
                                                                    if (addSpace) {
                                                                        this.insertAutoSpace();
                                                                        this.autoSpaceInserted = true;
                                                                    }
                                                                    return;
                                                                }
                                                                break composingKeys;
                                                            // This key first ends an open composition and then
                                                            // switches language. When a composition stays open,
                                                            // it switches only for the buffers checked below.
                                                            case -122:
                                                                this.clearCandidateClipboard();
                                                                if (this.canShowGeekMenu() && (this.isComposing() || this.isInputOne())) {
                                                                    this.handleKeyPress(48, new int[]{-1});
                                                                    break;
                                                                }
                                                                if (this.composing3 && (this.isNonEnglishSuggestion(true)
                                                                        || this.canAutoCommit(true) || this.isChineseLayout())) {
                                                                    this.previousInputMode = this.inputMode;
                                                                    this.engine.setSelection(-1);
                                                                    this.handleSpaceOrEnter(true);
                                                                    this.composing3 = false;
                                                                }
                                                                // Any branch above that committed the composition
                                                                // sets composing3 to false, so it always returns
                                                                // here. The checks below only run while a
                                                                // composition is still open and none of those three
                                                                // conditions held.
                                                                if (!this.composing3) {
                                                                    if (isChineseSimplified()) {
                                                                        applyLanguageChange(false, false);
                                                                    } else {
                                                                        applyLanguageChange(true, false);
                                                                    }
                                                                    return;
                                                                }
                                                                if (!this.isCandidateAllowed() && !this.isSpecialInput
                                                                        && (!this.isEnglishSuggestion(true) || !this.defaultChinese)) {
                                                                    break;
                                                                }
                                                                if (!this.isComposing()) {
                                                                    // The language is left as is when the buffer's first
                                                                    // key is '1' with more keys after it, or when it
                                                                    // contains "0", "11" or ".". Examples are "12" and
                                                                    // "405". This applies only when one of the two
                                                                    // commit conditions that follow also holds.
                                                                    if (this.inputBuffer.length() > 0 && (this.inputBuffer.getKeys()
                                                                            .charAt(0) == '1' && this.inputBuffer.length() > 1
                                                                            || this.inputBuffer.getKeys().toString().contains("0")
                                                                            || this.inputBuffer.getKeys().toString().contains("11")
                                                                            || this.inputBuffer.getKeys().toString().contains("."))
                                                                            && (this.canCommitPinyin(true, true) && this.isSpecialInput
                                                                            || this.isEnglishSuggestion(true) && this.defaultChinese)) {
                                                                        break;
                                                                    }
                                                                    if (isChineseSimplified()) {
                                                                        applyLanguageChange(false, false);
                                                                    } else {
                                                                        applyLanguageChange(true, false);
                                                                    }
                                                                }
                                                                UserExpCollector.setLogLevel(this.isLayoutChanged() ? 11 : 0);
                                                                break;
                                                            default:
                                                                switch (keyCode) {
                                                                    case -115:
                                                                        switchKeyboardLayout(5);
                                                                        break;
                                                                    case -114:
                                                                        if (this.keyboardState.getLayoutType() == 3) {
                                                                            handleLayoutKey(true);
                                                                        }
                                                                        break;
                                                                    case -113:
                                                                    case -112:
                                                                        break;
                                                                    case -111:
                                                                        showSymbolKeyboard();
                                                                        break;
                                                                    case -110:
                                                                        openToolbar();
                                                                        break;
                                                                    case -109:
                                                                        openPanel(3, false);
                                                                        break;
                                                                    case -108:
                                                                        if (this.canAutoCommit(true)) {
                                                                            switchInputScheme(false);
                                                                            break;
                                                                        }
                                                                        handleDirectKey(keyCode, keyCodes);
                                                                        break;
                                                                    default: {
                                                                        boolean gestureEnabled = isGestureEnabled(true);
                                                                        // Any key but Enter clears the auto-space flag, so
                                                                        // Enter leaves it as the previous key set it.
                                                                        if (keyCode != 10) {
                                                                            this.autoSpaceInserted = false;
                                                                        } else if (this.autoSwitchPending) {
                                                                            hideAllPanels();
                                                                            resetCandidateState();
                                                                        } else if (this.composing3 && !gestureEnabled) {
                                                                            // Enter commits the raw composing text.
                                                                            this.inputLocked = false;
                                                                            String composeText = buildComposingText(false, true).toString();
                                                                            // Lowercased only when candidates are allowed.
                                                                            // Otherwise the composition is committed with its
                                                                            // case unchanged.
                                                                            if (isCandidateAllowed()) {
                                                                                composeText = composeText.toLowerCase();
                                                                            }
                                                                            // A composition made only of punctuation is not
                                                                            // committed on Enter.
                                                                            if (!CandidateSettings.getInstance().isPunctuation(composeText)) {
                                                                                commitToConnection(getCurrentInputConnection(), composeText);
                                                                            }
                                                                            // keyCode 10 with isSpecialKey set can only come
                                                                            // from -121 mapped without predictions. Its newline
                                                                            // char is then sent after the composed text.
                                                                            if (isSpecialKey) {
                                                                                sendKeyChar((char) keyCode);
                                                                            }
                                                                            resetCandidateState();
                                                                            return;
                                                                        }
                                                                        // In cursor mode only a real space press confirms
                                                                        // the cursor. A space produced by the mapping above
                                                                        // is dropped.
                                                                        if (keyCode == 32) {
                                                                            if (ComposingManager.getInstance().isCursorMode()) {
                                                                                if (primaryCode == 32) {
                                                                                    ComposingManager.getInstance().confirmCursor();
                                                                                }
                                                                                return;
                                                                            }
                                                                            // With an auto-switch pending, the panels are reset
                                                                            // and the space still falls through to ordinary key
                                                                            // handling.
                                                                            if (this.autoSwitchPending) {
                                                                                hideAllPanels();
                                                                                resetCandidateState();
                                                                            } else if (this.composing3 || isCandidateAllowed() && isInputOne()
                                                                                    || SettingsStore.isPinyinActive() && this.isBlocked) {
                                                                                // Space commits the selected candidate.
                                                                                List<CharSequence> suggestions = this.candidateView.getSuggestions();
                                                                                ArrayList<Integer> wordFlags = this.candidateView.getSuggestionsWordFlagList();
                                                                                int selectedIndex = this.candidateView.getSelectedIndex();
                                                                                // A negative selection means none is selected, so
                                                                                // the first candidate is used. If the list is
                                                                                // shorter than the index, nothing is committed and
                                                                                // the space is handled as an ordinary key further
                                                                                // down.
                                                                                if (selectedIndex < 0) {
                                                                                    selectedIndex = 0;
                                                                                }
                                                                                if (suggestions.size() > selectedIndex) {
                                                                                    CharSequence candidate = suggestions.get(selectedIndex);
                                                                                    if (candidate == null) {
                                                                                        return;
                                                                                    }
                                                                                    String word = candidate.toString();
                                                                                    if (keyCode == 32 && SettingsStore.isPinyinHintEnabled()) {
                                                                                        this.currentPinyin = this.engine.getPinyin(word, false);
                                                                                    }
                                                                                    ArrayList<Integer> matchLengths = this.candidateView.getSuggestionsMatchLengthList();
                                                                                    int matchLength = matchLengths != null
                                                                                            && matchLengths.size() > selectedIndex
                                                                                            ? matchLengths.get(selectedIndex) : 0;
                                                                                    // Cleared before committing so the next check can
                                                                                    // tell whether commitCandidate already inserted a
                                                                                    // space.
                                                                                    this.autoSpaceInserted = false;
                                                                                    commitCandidate(selectedIndex, word, matchLength);
                                                                                    // A trailing space is added only when the space was
                                                                                    // substituted from another key and the composition
                                                                                    // has ended.
                                                                                    if (!this.autoSpaceInserted && !this.composing3 && isSpecialKey) {
                                                                                        insertAutoSpace();
                                                                                        this.autoSpaceInserted = true;
                                                                                    }
                                                                                    if (this.logger != null) {
                                                                                        this.logger.logCandidateCommit(keyCode, suggestions, wordFlags);
                                                                                    }
                                                                                    return;
                                                                                }
                                                                            }
                                                                        }
                                                                        // Bigram mode sends '1' straight through only when
                                                                        // idle and composing3 is set.
                                                                        if (this.isBigramEnabled && keyCode == 49 && !isInputOne()
                                                                                && !isComposing() && isCandidateAllowed() && this.composing3) {
                                                                            handleDirectKey(keyCode, keyCodes);
                                                                            break;
                                                                        }
                                                                        // With engine input off on a non-zero layout, or
                                                                        // with gestures on, the char goes straight to the
                                                                        // editor. It is uppercased while shifted, so 'a'
                                                                        // becomes 'A'.
                                                                        if (!this.engineInputEnabled && (this.keyboardState.getLayoutType() != 0
                                                                                || gestureEnabled)) {
                                                                            if (this.keyboardView.isShifted()) {
                                                                                sendKeyChar(String.valueOf((char) keyCode)
                                                                                        .toUpperCase().charAt(0));
                                                                            } else {
                                                                                sendKeyChar((char) keyCode);
                                                                            }
                                                                            updateShiftState(getCurrentInputEditorInfo());
                                                                        } else if (!this.modeSwitchEnabled
                                                                                && candidateProvider.isDirectKey(this.inputState, keyCode)) {
                                                                            handleKeyPress(keyCode, keyCodes);
                                                                        } else if (isPunctuationKey(keyCode)) {
                                                                            handlePunctuation(keyCode);
                                                                        } else {
                                                                            handleKeyPress(keyCode, keyCodes);
                                                                        }
                                                                        // A one-shot shift is released after keys listed for
                                                                        // the current mode: shiftResetKeys for non-English
                                                                        // suggestions, altShiftResetKeys for auto-commit.
                                                                        // Any other key leaves the shift on.
                                                                        if (isNonEnglishSuggestion(true)) {
                                                                            if (this.keyboardState.isShiftActive()
                                                                                    && this.shiftResetKeys.contains(String.valueOf((char) keyCode))) {
                                                                                this.keyboardState.releaseShift();
                                                                            }
                                                                        } else if (canAutoCommit(true) && this.keyboardState.isShiftActive()
                                                                                && this.altShiftResetKeys.contains(String.valueOf((char) keyCode))) {
                                                                            this.keyboardState.releaseShift();
                                                                        }
                                                                        this.pendingText = null;
                                                                        break;
                                                                    }
                                                                }
                                                                break;
                                                        }
                                                        break handled;
                                                }
                                                // -131, and -123 without key codes
                                                this.clearCandidateClipboard();
                                                // A composition in non-English suggestion or
                                                // auto-commit mode is committed first. Without an
                                                // open composition the editor text is cleared
                                                // instead.
                                                if (this.composing3 && (this.isNonEnglishSuggestion(true) || this.canAutoCommit(true))) {
                                                    this.previousInputMode = this.inputMode;
                                                    this.engine.setSelection(-1);
                                                    this.handleSpaceOrEnter(true);
                                                    this.composing3 = false;
                                                }
                                                if (!this.composing3) {
                                                    this.clearEditorText();
                                                    return;
                                                }
                                                if (this.isLayoutChanged()) {
                                                    this.hideAllPanels();
                                                    return;
                                                }
                                                if (this.isLayoutChanged() && this.shouldUseWideLayout()) {
                                                    break handled;
                                                }
                                                // -131, or a key whose first code is '0' in the wide
                                                // layout, opens the candidates only when they are
                                                // not already shown. A second -131 goes to the
                                                // composing checks below instead.
                                                if ((keyCodes != null && keyCodes.length > 0 && keyCodes[0] == 48
                                                        && this.shouldUseWideLayout() || keyCode == -131) && !this.candidatesShown) {
                                                    if (this.shouldLockNumbers()) {
                                                        this.keyboardState.setNumberLock(true);
                                                    }
                                                    this.candidatesShown = true;
                                                    this.clearPending = true;
                                                    this.handleComposingInput(this.candidatesShown);
                                                    break handled;
                                                }
                                                if (this.isComposing()) {
                                                    if (keyCode == -131) {
                                                        ComposingBuffer activeBuf;
                                                        // A non-negative activeBufferIndex means the
                                                        // secondary buffer is the one being composed.
                                                        if (this.activeBufferIndex >= 0) {
                                                            activeBuf = this.secondaryBuffer;
                                                        } else {
                                                            activeBuf = this.inputBuffer;
                                                        }
                                                        // In a Chinese layout, keys "0", ".", "7", "8" or
                                                        // "9" make the buffer invalid. Otherwise a leading
                                                        // '1', "0" or "." does. For example, "27" is
                                                        // rejected in a Chinese layout and accepted in the
                                                        // other layouts.
                                                        boolean hasInvalidKeys = activeBuf.length() > 0 && (this.isChineseLayout()
                                                                ? activeBuf.getKeys().toString().contains("0")
                                                                || activeBuf.getKeys().toString().contains(".")
                                                                || activeBuf.getKeys().toString().contains("7")
                                                                || activeBuf.getKeys().toString().contains("8")
                                                                || activeBuf.getKeys().toString().contains("9")
                                                                : activeBuf.getKeys().charAt(0) == '1'
                                                                || activeBuf.getKeys().toString().contains("0")
                                                                || activeBuf.getKeys().toString().contains("."));
                                                        // With an English suggestion and no "." in the
                                                        // buffer, the candidates are just hidden. Every
                                                        // other invalid buffer keeps the panel and shows a
                                                        // toast.
                                                        if (this.composing3 && activeBuf.length() > 0 && hasInvalidKeys) {
                                                            if (this.isEnglishSuggestion(true)
                                                                    && !activeBuf.getKeys().toString().contains(".")) {
                                                                this.candidatesShown = false;
                                                                this.clearPending = false;
                                                                this.handleComposingInput(this.candidatesShown);
                                                                break handled;
                                                            }
                                                            DrawableUtils.showToast(this.getApplicationContext(),
                                                                    this.getString(R.string.input_keys_contain_invalid_char_hint), 0);
                                                            break handled;
                                                        }
                                                        // Without the number panel kept or the wide layout,
                                                        // the whole candidate state is reset rather than
                                                        // only hidden.
                                                        if (!this.keepNumberPanel && !this.shouldUseWideLayout()) {
                                                            this.resetCandidateState();
                                                            break handled;
                                                        }
                                                        this.candidatesShown = false;
                                                        this.clearPending = false;
                                                        this.handleComposingInput(this.candidatesShown);
                                                        break handled;
                                                    }
                                                    if (keyCode == -123 && keyCodes != null && keyCodes.length > 0) {
                                                        int[] extraCodes = {-1};
                                                        this.handleKeyPress(keyCodes[0], extraCodes);
                                                    }
                                                    break handled;
                                                }
                                                // Without a composition, the key's label is
                                                // committed to the editor.
                                                this.onKeyLabelCommit(this.getCurrentInputConnection());
                                                break handled;
                                            }
                                            // -125 and -137 clear the whole input
                                            this.clearMode = 2;
                                        }
                                        ContentLogUtil.ExtraLogCollector.code = "" + keyCode;
                                        ContentLogUtil.ExtraLogCollector.keyType = "2";
                                        ContentLogUtil.ExtraLogCollector.wordsIdx = -1;
                                        if (this.candidateView != null && this.candidateView.getShowContactInfo()) {
                                            this.candidateView.setIsShowContactInfo(false);
                                        }
                                        if (this.contactInfo != null) {
                                            this.contactInfo = null;
                                        }
                                        // When clearMode is positive and below 2, this press
                                        // deletes normally and raises it by one, so the next
                                        // delete clears all input. When it is 2, input is cleared
                                        // at once.
                                        if (this.clearMode > 0) {
                                            // With nothing left to delete, the candidates are
                                            // refreshed and backspaceCount is not increased.
                                            if (this.composingBuffer.length() == 0 && this.committedText.length() == 0
                                                    && this.activeBufferIndex < 0) {
                                                this.refreshCandidates(true);
                                                return;
                                            }
                                            int mode = this.clearMode;
                                            if (mode == 2) {
                                                // The hint is shown at most once, because its
                                                // setting is switched off right after it is shown.
                                                if ((primaryCode == -125 || primaryCode == -137) && SettingsStore.isDeleteClearHintOn()) {
                                                    int offsetCand = this.getCandidateScrollOffset();
                                                    int keyHeight = this.getKeyboardViewHeight();
                                                    DrawableUtils.showTextPopup(appContext, getString(R.string.clear_key_label), 0,
                                                            offsetCand, keyHeight, -1, -1, 85, true, -1, false);
                                                    SettingsStore.setDeleteClearHint(false);
                                                }
                                                if (this.logger != null) {
                                                    this.logger.logSpecialKey();
                                                }
                                                clearAllInput();
                                                resetCandidateState();
                                                return;
                                            }
                                            this.clearMode = mode + 1;
                                        }
                                        // Deletes one unit, counts the press for the repeat
                                        // window, and asks for a refresh after 200 ms.
                                        this.handleBackspace();
                                        this.backspaceCount++;
                                        this.scheduleUpdate(200);
                                    } else {
                                        // -6 is Keyboard.KEYCODE_ALT.
                                        handleLayoutSwitch(false);
                                    }
                                } else {
                                    refreshKeyboard2();
                                }
                            }
                        } else {
                            // Tab (9) is sent to the editor as KeyEvent KEYCODE_TAB (61).
                            sendDownUpKeyEvents(61);
                        }
                    } else if (this.capsLockOn) {
                        toggleShift();
                    } else if (isEnglishSuggestion(true)) {
                        this.onTextInput(".");
                        // isEnglishSuggestion is checked again after the "." is typed. The space
                        // is added only if typing it left English suggestion mode.
                        boolean addSpace = this.isCandidateVisible && this.autoSpaceAfterPunct;
                        if (addSpace && !isEnglishSuggestion(true)) {
                            insertAutoSpace();
                            this.autoSpaceInserted = true;
                        }
                        // The popup is placed at the key's position, shifted by the keyboard
                        // offsets.
                        if (key != null) {
                            int popupX = getKeyboardOffsetX() + key.x;
                            int popupY = key.y - getKeyboardOffsetY();
                            DrawableUtils.showTextPopup(this.keyboardView.getContext(), ".", 0, popupX, popupY, key.width,
                                    key.height, 51, true, R.style.animation_upout_fadeout, true);
                        }
                    } else {
                        lockCaps();
                    }
                } else {
                    // -117 first clears any pinyin selection, or stops in preview mode. Otherwise
                    // it ends the composition, hides the panels and switches layout: type 1 goes
                    // to 2, and any other type passes -1.
                    this.clearCandidateClipboard();
                    if (isPinyinSelecting() && canCommitPinyin(true, true)) {
                        if (hasPinyinSelection()) {
                            clearPinyinSelection();
                            refreshPinyinBar(true);
                        }
                        return;
                    }
                    if (this.checkPreviewMode(false)) {
                        return;
                    }
                    if (this.composing3) {
                        this.previousInputMode = this.inputMode;
                        this.engine.setSelection(-1);
                        this.handleSpaceOrEnter(true);
                        this.composing3 = false;
                    }
                    this.hideAllPanels();
                    if (this.keyboardState.getLayoutType() == 1) {
                        switchKeyboardLayout(2);
                    } else {
                        switchKeyboardLayout(-1);
                    }
                    this.forceCandidateRefresh = false;
                }
            } else if (!this.keyboardState.isShiftActive() && (!isEnglishSuggestion(true) || !isComposing())) {
                if (this.composing3) {
                    this.onKeyLabelCommit(getCurrentInputConnection());
                }
                // Toggles word mode. chineseMode is set below as its opposite.
                this.defaultChinese ^= true;
                int logLevel;
                if (!isWordModeSupported() && !isEnglishSuggestion(true)) {
                    clearSpaceKeyState();
                    switchInputLanguage();
                    logLevel = 12;
                } else {
                    markModeChanged(true);
                    boolean wordMode = this.defaultChinese;
                    this.chineseMode = !wordMode;
                    this.autoCapsEnabled = false;
                    this.lastChineseMode = this.chineseMode;
                    applyWordMode(wordMode);
                    updateComposingState(this.composing3);
                    // The toast tells which of the two modes is now active.
                    if (this.defaultChinese) {
                        ToastUtils.showToast(appContext, "\u5355\u8bcd\u6a21\u5f0f");
                    } else {
                        ToastUtils.showToast(appContext, "\u5b57\u6bcd\u6a21\u5f0f");
                    }
                    logLevel = 10;
                }
                // Log level 11 overrides when the layout is overridden. Otherwise it is 12 for a
                // language switch and 10 for a word-mode toggle.
                UserExpCollector.setLogLevel(isLayoutOverridden() ? 11 : logLevel);
            }
        }
        // Shared post-processing, reached only by paths that break out of handled.
        if (this.autoPunctuationEnabled && (this.hasPrediction || this.isBlocked)) {
            this.hideAllPanels();
            this.candidateState = 0;
            this.setCandidateState(this.candidateState);
            this.showCandidates(null, false, false, false);
        }
        if (this.keyboardState.shouldCommit(keyCode)) {
            this.updateKeyboardState();
        }
        // Only a delete keeps clickedText for the next key.
        if (keyCode != -5) {
            this.clickedText = null;
        }
        if (this.logger != null) {
            // The gif tag is recorded only on Enter, before onKey logs it.
            if (keyCode == 10) {
                GifStorage.setCurrentTag(this.candidateContainer2.getScImgs());
            }
            boolean hasGifTag = ExperienceSwitch.isEnabled() && GifStorage.isSwitchOn();
            this.logger.onKey(keyCode, this.defaultChinese, this.capsLockOn, this.candidateView, hasGifTag);
        }
    }
}
