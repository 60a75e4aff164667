/*
 * Turns long-presses and directional swipes on keys into key codes or text for the keyboard action
 * listener, and for letters, digits and a few special keys opens a horizontal candidate strip
 * (KeySwitchScale) inside a PopupWindow. The base view calls onKeySwipe and showPopupKeyboard,
 * which choose a branch from the key's first code and the state reported by imeService. A branch
 * that opens the strip calls showKeys and then resetTouchState, which builds the window and
 * records a drag anchor. onTouchEvent then feeds finger movement relative to that anchor into the
 * strip, and on lift or cancel closes the window and commits the strip's selected text. setService
 * must be called before any touch arrives, because imeService is used without null checks.
 */
package com.ralberen.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralberen.keyboard.core.AuthManager;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.util.DrawableUtils;

import java.util.List;

public class LatinKeyboardView extends CustomKeyboardView {
    static final int KEYCODE_CUSTOM_119 = -119;
    static final int KEYCODE_CUSTOM_999 = -999;
    static final int CODE_CAPS_TOGGLE = -101;
    static final int CODE_SPACE_SWIPE_LEFT = -135;
    static final int CODE_DELETE_SWIPE = -137;
    static final int KEYCODE_CUSTOM_132 = -132;
    static final int KEYCODE_CUSTOM_114 = -114;
    /**
     * Swipe modes are bit flags: LEFT 1, RIGHT 2, UP 4, DOWN 8, and the diagonals are their sums,
     * e.g. SWIPE_UP_LEFT 5 = 4|1 and SWIPE_DOWN_RIGHT 10 = 8|2, so tests such as (mode & SWIPE_UP)
     * == SWIPE_UP also match the diagonals.
     */
    public static final int SWIPE_UP = 4;
    static final int CODE_EMOJI_PICK = -123;
    static final int KEYCODE_CUSTOM_998 = -998;
    static final boolean DEBUG = false;
    static final int KEYCODE_CUSTOM_111 = -111;
    public static final int SWIPE_DOWN = 8;
    static final int KEYCODE_CUSTOM_9999 = -9999;
    static final int KEYCODE_CUSTOM_204 = -204;
    static final int CODE_COMPOSE = -130;
    static final int KEYCODE_CUSTOM_201 = -201;
    public static final int CODE_VOICE_INPUT = -121;
    static final int KEYCODE_CUSTOM_113 = -113;
    public static final int CODE_PASTE = -206;
    static final int KEYCODE_CUSTOM_118 = -118;
    static final int KEYCODE_CUSTOM_301 = -301;
    static final int CODE_TEXT_CLEAR = -107;
    public static final int KEYCODE_CUSTOM_128 = -128;
    public static final int SWIPE_DOWN_RIGHT = 10;
    static final int CODE_SPACE_SWIPE_RIGHT = -136;
    /**
     * This code and CODE_SYMBOL_PAGE (65537) lie just above the 16-bit char range (0 to 65535), so
     * they cannot equal any real character code.
     */
    static final int CODE_EXTRA_CHAR = 65536;
    static final int KEYCODE_CUSTOM_205 = -205;
    static final int KEYCODE_CUSTOM_115 = -115;
    static final int KEYCODE_CUSTOM_112 = -112;
    static final int KEYCODE_CUSTOM_302 = -302;
    public static final int CODE_EMOTICON = -125;
    public static final int KEYCODE_CUSTOM_131 = -131;
    static final int KEYCODE_CUSTOM_106 = -106;
    static final int KEYCODE_CUSTOM_203 = -203;
    static final int KEYCODE_CUSTOM_110 = -110;
    public static final int SWIPE_UP_RIGHT = 6;
    public static final int SWIPE_RIGHT = 2;
    static final int CODE_PUNCTUATION = -126;
    public static final int CODE_SHORTCUT = -133;
    static final int KEYCODE_CUSTOM_1020 = -1020;
    static final int KEYCODE_CUSTOM_116 = -116;
    static final int KEYCODE_CUSTOM_138 = -138;
    public static final int KEYCODE_CUSTOM_117 = -117;
    private static final int MSG_SHOW_POPUP = 1;
    static final int KEYCODE_CUSTOM_139 = -139;
    static final int KEYCODE_CUSTOM_1000 = -1000;
    public static final int SWIPE_UP_LEFT = 5;
    static final int KEYCODE_CUSTOM_124 = -124;
    public static final int CODE_ZERO_KEY = -122;
    private static final int MSG_DISMISS_POPUP = 2;
    static final int CODE_ARROW_UP = -127;
    public static final int SWIPE_DOWN_LEFT = 9;
    static final int KEYCODE_CUSTOM_202 = -202;
    static final int CODE_SPACE_SWIPE_OTHER = -134;
    static final int CODE_PREDICTION = -108;
    static final int CODE_SYMBOL_PAGE = 65537;
    static final int KEYCODE_CUSTOM_120 = -120;
    public static final int SWIPE_LEFT = 1;
    static final int KEYCODE_CUSTOM_109 = -109;
    static final int KEYCODE_CUSTOM_9998 = -9998;

    /**
     * Created on the first strip request and reused afterwards; each later request calls
     * initialize on it again before use.
     */
    private KeySwitchScale keySwitchScale;
    /**
     * Holds the strip while it is open; every dismiss also sets it to null, so a non-null, showing
     * window means a strip is on screen.
     */
    private PopupWindow popupWindow;
    /**
     * Reset to true on each finger down; it turns false once the finger has moved past a small
     * threshold from the anchor, and drag deltas reach the strip only after that.
     */
    private boolean allowSwitch = true;
    /**
     * Set during moves when the finger stays mostly in one axis; the digit branch of
     * showPopupKeyboard needs it (or no swipe yet) before it opens the number-row strip.
     */
    private boolean scrollPreviewActive = false;
    /**
     * Becomes true on the first move after the strip is initialized, and decides whether
     * resetTouchState anchors at the current point or at the down point.
     */
    private boolean swipeActive = false;
    /**
     * Stays false from a finger down until up or cancel; cancelTouch acts only while it is false.
     */
    private boolean touchReleased = true;
    private float downTouchX = 0;
    private float downTouchY = 0;
    private float currentTouchX;
    private float currentTouchY;
    /**
     * -1 in either coordinate means no anchor, and onTouchEvent then forwards no drag to the
     * strip.
     */
    private float popupAnchorX = -1;
    private float popupAnchorY = -1;
    /**
     * True only while onKeySwipe calls showPopupKeyboard for an upward swipe; it keeps the digit
     * branch from opening the number-row strip in that case.
     */
    private boolean inKeyRepeat = false;
    private Context context;

    private MiYuIMEService imeService;

    /**
     * Compared by reference in showPopupKeyboard, so a long-press on '0' becomes '+' only when
     * this exact keyboard is the current one.
     */
    private Keyboard phoneKeyboard;

    private int lastKeyIndex;
    private boolean keyPressed;
    private boolean popupPending;
    private Paint paint;
    private String pendingText;
    Handler handler;

    // 按键码 0~255 对应的按键
    private Keyboard.Key[] keyIndex = new Keyboard.Key[256];

    /**
     * The stored context is used to build the strip, convert dp thresholds and show text previews.
     */
    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setPhoneKeyboard(Keyboard phoneKeyboard) {
        this.phoneKeyboard = phoneKeyboard;
    }

    /**
     * Must be set before touch handling, since swipe, long-press and draw error paths call the
     * service directly.
     */
    public void setService(MiYuIMEService imeService) {
        this.imeService = imeService;
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
        // The slop is one seventh of the keyboard's minimum width, squared so it can be compared
        // with a squared distance. For example, a width of 1080 gives 154 px and a slop of 23716;
        // a height of 800 gives mMaxTouchY 600 (integer division).
        mTouchSlopSquare = keyboard.getMinWidth() / 7;
        mTouchSlopSquare *= mTouchSlopSquare;
        mMaxTouchY = keyboard.getHeight() * 3 / 4;

        setKeyboardLocal(keyboard);
    }

    /**
     * Used in onTouchEvent as the dp margin that decides whether a move counts as mostly vertical
     * or mostly horizontal.
     */
    static final int POPUP_OFFSET_DP = 24;

    @Override
    protected void notifySwipe(Keyboard.Key keyReal, int mode) {
        if (MiYuIMEService.autoCandidateEnabled) return;
        ExtendedKeyboard keyboard = (ExtendedKeyboard) getKeyboard();
        if (keyboard == null) return;
        if (!keyboard.isKeyHandled(keyReal)) {
            keyboard.handleSwipe(keyReal, mode);
        }
    }

    @Override
    protected boolean onKeySwipe(Keyboard.Key keyReal, int mode) {
        ExtendedKeyboard keyboard = (ExtendedKeyboard) getKeyboard();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (keyboard == null) {
            return false;
        }
        // Code 10 is the newline key; it goes through the '\n' branch of showPopupKeyboard, which
        // resets the keyboard state and sends CODE_VOICE_INPUT.
        if (keyReal.codes[0] == 10) {
            showPopupKeyboard(keyReal);
            return true;
        }
        // Mode is compared by equality here, so only pure up, pure left and up-left match. The
        // swipe is consumed only when the service reports an active candidate or a locked
        // prediction; otherwise false returns it to the base view.
        if (MiYuIMEService.bottomPadding == -126 && keyReal.codes[0] == CODE_PUNCTUATION && (mode == SWIPE_UP_LEFT || mode == SWIPE_LEFT || mode == SWIPE_UP)) {
            if (imeService.isCandidateActive(true) || imeService.isPredictionLocked()) {
                getOnKeyboardActionListener().onKeyInput(CODE_ZERO_KEY, null);
                return true;
            }
            return false;
        }
        // Any nonzero swipe on space is consumed. An exact left or right sends its own code, and
        // every other mode, including diagonals such as up-left (5), sends CODE_SPACE_SWIPE_OTHER.
        if (keyReal.codes[0] == 32 && mode != 0) {
            boolean gestureAction = false;
            if (mode == SWIPE_LEFT) {
                getOnKeyboardActionListener().onKeyInput(CODE_SPACE_SWIPE_LEFT, null);
                gestureAction = true;
            } else if (mode == SWIPE_RIGHT) {
                getOnKeyboardActionListener().onKeyInput(CODE_SPACE_SWIPE_RIGHT, null);
                gestureAction = true;
            }
            if (!gestureAction) {
                 getOnKeyboardActionListener().onKeyInput(CODE_SPACE_SWIPE_OTHER, null);
            }
            return true;
        }
        // While English suggestions can be shown, the only swipe handled here is a leftward one on
        // delete; every other swipe falls through to return false.
        if (imeService.canShowEnglishSuggestions(true, true)) {
            // The bit test matches SWIPE_LEFT, SWIPE_UP_LEFT (5) and SWIPE_DOWN_LEFT (9).
            if (keyReal.codes[0] == Keyboard.KEYCODE_DELETE && (mode & SWIPE_LEFT) == SWIPE_LEFT) {
                getOnKeyboardActionListener().onKeyInput(CODE_DELETE_SWIPE, null);
                return true;
            }
        } else {
            if (keyReal.codes[0] == Keyboard.KEYCODE_DELETE && (mode & SWIPE_LEFT) == SWIPE_LEFT) {
                getOnKeyboardActionListener().onKeyInput(Keyboard.KEYCODE_DELETE, null);
                return true;
            }
            if (mode != 0) {
                boolean customToProcess = false;
                // Upward bit: normal mode commits the provider's word for the letter (with a
                // preview), geek mode commits the uppercase letter, e.g. 'q' becomes "Q". Downward
                // bit: commits the letter itself.
                if (keyReal.codes[0] >= 97 && keyReal.codes[0] <= 122) { // 小写字母
                    boolean english = imeService.canAutoCommit(true);
                    boolean nonEnglishSuggestion = imeService.isNonEnglishSuggestion(true);
                    if (english || nonEnglishSuggestion) {
                        if ((mode & SWIPE_UP) == SWIPE_UP) {
                            if (MiYuIMEService.isNotGeek()) { //普通功能
                                String word = CandidateProvider.getCandidates(keyReal.codes[0], english, imeService.isSpaceHandled(), imeService.isInputLocked());
                                showKeyPreview(keyReal, word);
                                getOnKeyboardActionListener().onTextInput(word);
                            } else {
                                String word = String.valueOf(((char) keyReal.codes[0])).toUpperCase().trim();
                                getOnKeyboardActionListener().onTextInput(word);
                            }
                        } else if ((mode & SWIPE_DOWN) == SWIPE_DOWN) {
                            String word = String.valueOf(((char) keyReal.codes[0])).trim();
                            getOnKeyboardActionListener().onTextInput(word);
                        }
                        // Set even when neither the up nor the down bit is present, so a pure left
                        // or right swipe on a letter in these modes is consumed without output.
                        customToProcess = true;
                    }
                } else if (keyReal.codes[0] == CODE_EXTRA_CHAR) {
                    getOnKeyboardActionListener().onTextInput(keyReal.label.toString().trim());
                    customToProcess = true;
                } else if (keyReal.codes[0] == CODE_SYMBOL_PAGE) {
                    getOnKeyboardActionListener().onTextInput(keyReal.label.toString().trim());
                    customToProcess = true;
                }
                // An upward swipe on any other key opens the key's popup. inKeyRepeat is raised
                // around the call so the digit branch there skips the number-row strip.
                if (!customToProcess && (mode & SWIPE_UP) == SWIPE_UP) {
                    inKeyRepeat = true;
                    showPopupKeyboard(keyReal);
                    inKeyRepeat = false;
                    return true;
                }
                return customToProcess;
            }
        }
        return false;
    }

    @Override
    protected boolean showPopupKeyboard(Keyboard.Key popupKey) {
        ExtendedKeyboard keyboard = (ExtendedKeyboard) getKeyboard();
        boolean autoCommit = imeService.canAutoCommit(true);
        // Shift toggles caps through the listener, and every key is redrawn so that letter labels
        // show the new case.
        if (popupKey.codes[0] == Keyboard.KEYCODE_SHIFT) {
            getOnKeyboardActionListener().onKeyEvent(CODE_CAPS_TOGGLE, null, Keyboard.KEYCODE_SHIFT, 0, 0, popupKey);
            invalidateKeyboardAll();
            return true;
        } else if (popupKey.codes[0] == -6) {
            getOnKeyboardActionListener().onKeyInput(-6, null);
            return true;
        } else if (popupKey.codes[0] == Keyboard.KEYCODE_DELETE) {
            // These two service calls run for every delete long-press. If English suggestions are
            // not available, the press still falls through to the base popup.
            imeService.setKeyboardActive(true);
            imeService.setCandidatesSuppressed(true);
            if (imeService.canShowEnglishSuggestions(true, true)) {
                getOnKeyboardActionListener().onKeyInput(CODE_EMOTICON, null);
                return true;
            }
        } else if (popupKey.codes[0] == '0' && keyboard == phoneKeyboard) {
            getOnKeyboardActionListener().onKeyInput('+', null);
            return true;
        } else if (popupKey.codes[0] == 32) {
            getOnKeyboardActionListener().onKeyInput(CODE_SHORTCUT, null);
            return true;
        } else if (popupKey.codes[0] == CODE_ZERO_KEY && imeService.canShowGeekMenu()) {
            String word = String.valueOf('0').trim();
            showKeyPreview(popupKey, word);
            getOnKeyboardActionListener().onTextInput(word);
            return true;
        } else if (popupKey.codes[0] == 32 && !keyboard.isSpaceBlocked()) {
            if (!keyboard.isSymbolMode() && !imeService.isGestureEnabled(true)) {
                if (imeService.isChineseLayout()) {
                    getOnKeyboardActionListener().onTextInput("0");
                } else {
                    getOnKeyboardActionListener().onTextInput(" ");
                }
                return true;
            }
        } else if (popupKey.codes[0] == 32 && keyboard.getRowCount() > 1 && keyboard.hasSplitRows() && !keyboard.isLocked()) {
            getOnKeyboardActionListener().onKeyInput(CODE_TEXT_CLEAR, null);
            return true;
        } else if ((popupKey.codes[0] >= '0' && popupKey.codes[0] <= '9'
                || popupKey.codes[0] == '*'
                || popupKey.codes[0] == '#'
                || popupKey.codes[0] == '.'
                || popupKey.codes[0] == ','
                || popupKey.codes[0] == CODE_PUNCTUATION && !autoCommit
                || CandidateProvider.isCandidateCode(keyboard.getLayoutMode(), popupKey.codes[0])) && !keyboard.isSpaceBlocked()) {
            // Punctuation commits a period through CODE_EMOJI_PICK carrying code 46 ('.'). The
            // preview is skipped only when geek mode is enabled and the service reports itself
            // scrollable.
            if (popupKey.codes[0] == CODE_PUNCTUATION) {
                if (!GeekMiYuAct.Companion.isGeekEnabled() || !imeService.isScrollable()) {
                    showKeyPreview(popupKey, ".");
                }
                int[] onTouchArr = new int[1];
                onTouchArr[0] = 46;
                getOnKeyboardActionListener().onKeyInput(CODE_EMOJI_PICK, onTouchArr);
                return true;
            } else {
                if (keyboard.isInputAllowed(false)) {
                    String candidate;
                    // A digit other than '0' is mapped through the provider when digit candidates
                    // are enabled; otherwise the key's own character is used, e.g. '7' gives "7".
                    if (imeService.isDigitCandidateEnabled() && popupKey.codes[0] != '0') {
                        candidate = CandidateProvider.getNumberCandidate(popupKey.codes[0], keyboard.isInputAllowed(true), false);
                    } else {
                        candidate = String.valueOf(((char) popupKey.codes[0]));
                    }
                    showKeyPreview(popupKey, candidate);
                    getOnKeyboardActionListener().onTextInput(candidate);
                    return true;
                } else {
                    // In symbol mode or with gestures enabled, nothing here returns, and the press
                    // falls through to the base popup.
                    if (!keyboard.isSymbolMode() && !imeService.isGestureEnabled(true)) {
                        if (imeService.canShowEnglishSuggestions(true, true)) {
                            String word = String.valueOf((char) popupKey.codes[0]);
                            showKeyPreview(popupKey, word);
                            getOnKeyboardActionListener().onKeyInput(CODE_EMOJI_PICK, popupKey.codes);
                        } else if (!inKeyRepeat && (scrollPreviewActive || !swipeActive)
                                && popupKey.codes[0] != '1' && popupKey.codes[0] != '0'
                                && (imeService.isChineseCandidateAllowed(true, true) && keyboard.isLetterKeyboard() || imeService.isEnglishSuggestion(true))) {
                            // The strip is created once and re-initialized on later requests. If
                            // it still reports not initialized, it is initialized again and
                            // nothing is shown for this press.
                            if (this.keySwitchScale == null) {
                                this.keySwitchScale = new KeySwitchScale(context);
                            } else {
                                this.keySwitchScale.initialize(context);
                            }
                            keySwitchScale.setImeService(imeService);
                            if (keySwitchScale.isInitialized()) {
                                String content = String.valueOf((char) popupKey.codes[0]);
                                // The digit itself is passed as the initial selection, with a null
                                // value list; the strip type selects the number-row layout.
                                keySwitchScale.showKeys(popupKey, keyboard, null, content, KeySwitchScale.TYPE_NUMBER_ROW);
                                resetTouchState();
                            } else {
                                keySwitchScale.initialize(context);
                            }
                        } else {
                            String word = String.valueOf((char) popupKey.codes[0]);
                            showKeyPreview(popupKey, word);
                            getOnKeyboardActionListener().onTextInput(word);
                        }
                        return true;
                    }
                }
            }
        } else if (popupKey.codes[0] >= 'a' && popupKey.codes[0] <= 'z' && (autoCommit || imeService.isNonEnglishSuggestion(true))) {
            boolean english = imeService.canShowEnglishSuggestions(true, true);
            int stripType = 0;
            // Plain 'a' and 'l' keys (no popup characters, label or text) get their own strip
            // type. Every other letter uses 0.
            if (popupKey.codes[0] == 'a' && popupKey.popupCharacters == null && popupKey.label == null && popupKey.text == null) {
                stripType = KeySwitchScale.TYPE_NEXT_KEY;
            } else if (popupKey.codes[0] == 'l' && popupKey.popupCharacters == null && popupKey.label == null && popupKey.text == null) {
                stripType = KeySwitchScale.TYPE_PREVIOUS_KEY;
            }
            // In normal mode the provider's word for the letter is computed first. With English
            // suggestions it is sent as a compose code sequence, e.g. "the" becomes [116, 104,
            // 101]; otherwise it is offered in a three-entry strip with the word preselected.
            if (MiYuIMEService.isNotGeek()) { //普通功能
                String word = CandidateProvider.getCandidates(popupKey.codes[0], autoCommit, imeService.isSpaceHandled(), imeService.isInputLocked());
                if (english) {
                    int[] onTouchArr = new int[word.length()];
                    for (int i = 0; i < onTouchArr.length; i++) {
                        onTouchArr[i] = word.charAt(i);
                    }
                    getOnKeyboardActionListener().onKeyInput(CODE_COMPOSE, onTouchArr);
                } else {
                    if (keySwitchScale == null) {
                        keySwitchScale = new KeySwitchScale(context);
                    } else {
                        keySwitchScale.initialize(context);
                    }
                    keySwitchScale.setImeService(imeService);
                    if (keySwitchScale.isInitialized()) {
                        if (autoCommit) {
                            keySwitchScale.showKeys(popupKey, keyboard, new String[]{
                                    String.valueOf(Character.toUpperCase((char) popupKey.codes[0])),
                                    word,
                                    String.valueOf((char) popupKey.codes[0])
                            }, word, stripType);
                        } else {
                            keySwitchScale.showKeys(popupKey, keyboard, new String[]{
                                    String.valueOf(Character.toUpperCase((char) popupKey.codes[0])),
                                    word,
                                    String.valueOf(Character.toLowerCase((char) popupKey.codes[0]))
                            }, word, stripType);
                        }

                        resetTouchState();
                    } else {
                        keySwitchScale.initialize(context);
                    }
                }
                return true;
            } else { //极客功能
                if (!english) {
                    if (keySwitchScale == null) {
                        keySwitchScale = new KeySwitchScale(context);
                    } else {
                        keySwitchScale.initialize(context);
                    }
                    keySwitchScale.setImeService(imeService);
                    if (keySwitchScale.isInitialized()) {
                        if (autoCommit) {
                            // The strip holds the upper- and lowercase forms, with uppercase
                            // preselected.
                            keySwitchScale.showKeys(popupKey, keyboard, new String[]{
                                    String.valueOf((char) popupKey.codes[0]).toUpperCase(),
                                    String.valueOf((char) popupKey.codes[0])
                            }, String.valueOf((char) popupKey.codes[0]).toUpperCase(), stripType);
                        } else {
                            int cur = popupKey.codes[0];
                            // cur follows the current shift state, and firstChar is the opposite
                            // case: while shifted, firstChar is the lowercase key character and
                            // cur is uppercase; while unshifted, the reverse.
                            cur = keyboard.isShifted() ? Character.toUpperCase(popupKey.codes[0]) : cur;
                            String firstChar = String.valueOf((char) (keyboard.isShifted() ? popupKey.codes[0] : Character.toUpperCase(popupKey.codes[0])));

                            String[] charCandidates = CandidateProvider.getCharCandidates(cur), candidates = {firstChar};
                            if (charCandidates != null) {
                                // 大小写切换字符放在候选中间位置
                                candidates = new String[charCandidates.length + 1];
                                // The middle slot is half the visible count, capped at
                                // MAX_KEYS_ONE_SHOW. For example, 4 candidates give an array of 5
                                // and slot 2, and the loop fills 0, 1, 3 and 4. With 7 candidates
                                // the array of 8 is capped to 5, so the slot is still 2. With an
                                // empty result the slot is 0 and the strip holds only firstChar.
                                int length = candidates.length > MAX_KEYS_ONE_SHOW ? MAX_KEYS_ONE_SHOW : candidates.length;
                                length /= 2;
                                candidates[length] = firstChar;
                                for (int i = 0, j = 0; i < charCandidates.length; i++, j++) {
                                    if (j == length) j++;
                                    candidates[j] = charCandidates[i];
                                }
                            }

                            keySwitchScale.showKeys(popupKey, keyboard, candidates, firstChar, stripType);
                        }

                        resetTouchState();
                    } else {
                        keySwitchScale.initialize(context);
                    }
                    return true;
                }
            }
        } else if (popupKey.codes[0] == -108 && imeService.canAutoCommit(true)) {
            return true;
        } else if (popupKey.codes[0] == '\n') {
            if (!imeService.isCandidateActive(true) || !keyboard.isLetterKeyboard()) {
                imeService.isPredictionLocked();
            }
            // Keyboard state is reset before CODE_VOICE_INPUT is sent, so the listener sees a
            // keyboard with its state cleared.
            keyboard.resetState();
            getOnKeyboardActionListener().onKeyInput(CODE_VOICE_INPUT, null);
            return true;
        } else if (popupKey.codes[0] == CODE_PUNCTUATION) {
            if (imeService.canShowPrediction(true, false)) {
                getOnKeyboardActionListener().onKeyInput(CODE_ARROW_UP, null);
                return true;
            }
        } else if (popupKey.codes[0] == CODE_EXTRA_CHAR) {
            String[] charCodes = null;
            int stripType = -1;
            // The list is chosen in this order: space handled gives common words (type 1), input
            // locked gives symbol words (3), and no non-English suggestion gives number words (0).
            // With none of these, the key's label is committed instead.
            if (imeService.isSpaceHandled()) {
                charCodes = CandidateProvider.getCommonWords();
                stripType = 1;
            } else if (imeService.isInputLocked()) {
                charCodes = CandidateProvider.getSymbolWords();
                stripType = 3;
            } else if (!imeService.isNonEnglishSuggestion(true)) {
                charCodes = CandidateProvider.getNumberWords();
                stripType = 0;
            }
            if (charCodes != null) {
                int shown = charCodes.length > MAX_KEYS_ONE_SHOW ? MAX_KEYS_ONE_SHOW : charCodes.length;
                if (this.keySwitchScale == null) {
                    this.keySwitchScale = new KeySwitchScale(context);
                } else {
                    this.keySwitchScale.initialize(context);
                }
                keySwitchScale.setImeService(imeService);
                if (keySwitchScale.isInitialized()) {
                    // Common words preselect their first entry. Other lists preselect the middle
                    // of the visible part, e.g. 9 entries give shown 5 and index 2, and 3 entries
                    // give index 1.
                    keySwitchScale.showKeys(popupKey, keyboard, charCodes, imeService.isSpaceHandled() ? charCodes[0] : charCodes[shown / 2], stripType);
                    resetTouchState();
                } else {
                    keySwitchScale.initialize(context);
                }
            } else {
                String word = popupKey.label.toString().trim();
                getOnKeyboardActionListener().onTextInput(word);
            }
            return true;
        } else if (popupKey.codes[0] == CODE_SYMBOL_PAGE) {
            String[] charCodes;
            int stripType = -1;
            // This key always gets a list: special (2), pinyin (6), English (4) or default (5),
            // depending on the service state. The middle entry of the visible part is preselected,
            // as for the extra-character key.
            if (imeService.isSpaceHandled() || imeService.isInputLocked()) {
                charCodes = CandidateProvider.getSpecialWords();
                stripType = 2;
            } else if (imeService.isNonEnglishSuggestion(true)) {
                if (imeService.isEditingAllowed()) {
                    charCodes = CandidateProvider.getPinyinWords();
                    stripType = 6;
                } else {
                    charCodes = CandidateProvider.getEnglishWords();
                    stripType = 4;
                }
            } else {
                charCodes = CandidateProvider.getDefaultWords();
                stripType = 5;
            }
            int shown = charCodes.length > MAX_KEYS_ONE_SHOW ? MAX_KEYS_ONE_SHOW : charCodes.length;
            if (this.keySwitchScale == null) {
                this.keySwitchScale = new KeySwitchScale(context);
            } else {
                this.keySwitchScale.initialize(context);
            }
            keySwitchScale.setImeService(imeService);
            if (keySwitchScale.isInitialized()) {
                keySwitchScale.showKeys(popupKey, keyboard, charCodes, charCodes[shown / 2], stripType);
                resetTouchState();
            } else {
                keySwitchScale.initialize(context);
            }
            return true;
        } else if (keyboard.spaceKey == popupKey) {
            if (super.isPopupShowing()) {
                return super.showPopupKeyboard(keyboard.fallbackKey);
            } else {
                return super.showPopupKeyboard(popupKey);
            }
        }
        return super.showPopupKeyboard(popupKey);
    }

    /**
     * Caps how many entries count when the middle preselected slot of a strip is computed.
     */
    private static final int MAX_KEYS_ONE_SHOW = 5;

    /**
     * If showTextPreview reports that it displayed the word, nothing else happens. Otherwise a
     * floating text popup is placed at the key's x plus the scroll offset, and at key y plus
     * candidate height plus top padding plus 100 px; e.g. key y 300, candidate 120 and padding 10
     * give 530.
     */
    private void showKeyPreview(Keyboard.Key keyReal, String word) {
        if (showTextPreview(word)) return;
        int x = keyReal.x, y = 0;
        x += MiYuIMEService.getScrollOffset();
        y += keyReal.y + MiYuIMEService.getCandidateHeightPx2() + KeySwitchScale.keyboardTopPadding + 100;
        DrawableUtils.showTextPopup(context, word, 0, x, y, keyReal.width, keyReal.height, Gravity.TOP | Gravity.LEFT, true, R.style.animation_upout_fadeout, true);
    }

    /**
     * Called right after showKeys. It clears scrollPreviewActive and, unless the service reports
     * itself active, measures the strip within this view's size, replaces any open window with a
     * new full-size transparent window, and records the drag anchor. The early return leaves the
     * anchor at -1.
     */
    private void resetTouchState() {
        scrollPreviewActive = false;

        if (MiYuIMEService.isActive()) {
            return;
        }
        keySwitchScale.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.AT_MOST));
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(keySwitchScale);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        if (AuthManager.getInstance().isPremium() == false) {
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0, keySwitchScale.getDrawY());
        }
        // The anchor is where the finger is when the strip opens: the current point if the finger
        // already moved, else the down point. This way the deltas sent to onDrag start
        // at zero.
        if (swipeActive) {
            popupAnchorX = currentTouchX;
            popupAnchorY = currentTouchY;
        } else {
            popupAnchorX = downTouchX;
            popupAnchorY = downTouchY;
        }
    }

    /**
     * True only while a strip window exists and is on screen.
     */
    public boolean isStripShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }


    /**
     * Three quarters of the keyboard height, set in setKeyboard. A slop drag counts only while the
     * start or current y is above this line.
     */
    private int mMaxTouchY;
    /**
     * Stays at MAX_VALUE until a keyboard is set, so no distance exceeds it before then.
     */
    private int mTouchSlopSquare = Integer.MAX_VALUE;
    /**
     * True after a synthetic up has ended the current key. From then on moves are consumed here,
     * and the real lift sends a synthetic down to the base view.
     */
    private boolean mSendingMovesToParent;
    private boolean mIgnoreMultiTouch;
    private int mStartX, mStartY;

    /**
     * Returns true when the event must not continue through onTouchEvent. Once a second pointer
     * appears, every event returns false until an ACTION_UP clears the flag.
     */
    private boolean handleSlopDrag(MotionEvent me) {
        final int action = me.getAction();
        final int x = (int) me.getX();
        final int y = (int) me.getY();
        if (me.getPointerCount() > 1) {
            // 多点触摸时忽略
            mIgnoreMultiTouch = true;
        }
        if (mIgnoreMultiTouch) {
            if (action == MotionEvent.ACTION_UP) {
                mIgnoreMultiTouch = false;
            }
            return false;
        }
        boolean result = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mSendingMovesToParent = false;
                mIgnoreMultiTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final int deltaX = mStartX - x;
                final int deltaY = mStartY - y;
                // Squared distance from the last point. For example, a move of 120 by 100 px gives
                // 24400, which exceeds a slop of 23716 (154 px).
                int distance = (deltaX * deltaX) + (deltaY * deltaY);
                // 在键盘上部移动超过阈值时结束当前按键，之后的移动不再交给键盘处理
                if (distance > mTouchSlopSquare && (mStartY < mMaxTouchY || y < mMaxTouchY)) {
                    if (!mSendingMovesToParent) {
                        mSendingMovesToParent = true;
                        long now = me.getEventTime();
                        // The up is sent at the previous point straight to the base class's
                        // onTouchEvent, so the key that was pressed is released there without
                        // running this class's strip handling.
                        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, mStartX, mStartY, me.getMetaState());
                        super.onTouchEvent(up);
                        up.recycle();
                    }
                    // The start point follows the finger. Later moves return true either from this
                    // branch or through result, so all of them are consumed.
                    mStartX = x;
                    mStartY = y;
                    return true;
                }
                result = mSendingMovesToParent;
                break;
            case MotionEvent.ACTION_UP:
                if (mSendingMovesToParent) {
                    long now = me.getEventTime();
                    // The real up then returns false and continues through onTouchEvent, so the
                    // base view receives a down and an up at the release point.
                    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, me.getMetaState());
                    super.onTouchEvent(down);
                    down.recycle();
                    mSendingMovesToParent = false;
                }
                break;
        }
        mStartX = x;
        mStartY = y;
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the parent from intercepting this gesture, so horizontal drags over the strip stay
        // with the keyboard.
        getParent().requestDisallowInterceptTouchEvent(true);
        ExtendedKeyboard keyboard = (ExtendedKeyboard) getKeyboard();

        if (getMoveEventChangeCurrentKey()) {
            if (handleSlopDrag(event)) {
                return true;
            }
        }

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                touchReleased = false; //重置
                downTouchX = event.getX();
                downTouchY = event.getY();
                popupAnchorX = -1;
                popupAnchorY = -1;
                // The current keyboard is used without a null check; a finger down also clears its
                // press state and every per-gesture flag.
                keyboard.clearPressState();
                allowSwitch = true;
                scrollPreviewActive = false;
                swipeActive = false;
                break;
            case MotionEvent.ACTION_MOVE:
                currentTouchX = event.getX();
                currentTouchY = event.getY();

                float moveY = currentTouchY - downTouchY;
                // The threshold is more than 100 px upward from the down point; onGestureStart
                // fires on every move event while the finger stays past it, not only once.
                if (moveY < -100) {
                    //滑动开始
                    getOnKeyboardActionListener().onGestureStart();
                }
                // Within 24 dp horizontally counts as a scroll preview. Otherwise, within 24 dp
                // vertically counts only when the strip holds more than 5 values, and anything
                // else does not. For example, at density 2.75, 24 dp is 66 px.
                if (keySwitchScale != null && keySwitchScale.isInitialized()) {
                    float moveX = currentTouchX - downTouchX;
                    swipeActive = true;
                    if (Math.abs(moveX) <= DrawableUtils.dpToPx(context, POPUP_OFFSET_DP)) {
                        scrollPreviewActive = true;
                    } else if (Math.abs(moveY) <= DrawableUtils.dpToPx(context, POPUP_OFFSET_DP)) {
                        scrollPreviewActive = keySwitchScale != null && keySwitchScale.getValuesLength() > 5 ? true : false;
                    } else {
                        scrollPreviewActive = false;
                    }
                } else {
                    // An uninitialized strip is initialized again, and this move skips the drag
                    // logic.
                    if (keySwitchScale != null) keySwitchScale.initialize(context);
                    break;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    if (popupAnchorX != -1 && popupAnchorY != -1) {
                        float deltaX = currentTouchX - popupAnchorX;
                        float deltaY = currentTouchY - popupAnchorY;
                        // Drags start after 8 dp of horizontal movement, or 4 dp of vertical
                        // movement when the strip has more than 6 values or its type is 1. Once
                        // allowSwitch turns false, it stays false until the next down.
                        if (allowSwitch) {
                            if (Math.abs(deltaX) > DrawableUtils.dpToPx(context, 8)) {
                                allowSwitch = false;
                            } else if (Math.abs(deltaY) > DrawableUtils.dpToPx(context, 4) && (keySwitchScale != null && (keySwitchScale.getValuesLength() > 6 || keySwitchScale.getCurrentType() == 1))) {
                                allowSwitch = false;
                            }
                        }
                        if (!allowSwitch && keySwitchScale != null) {
                            // For small strips (fewer than 6 values, type other than 1), vertical
                            // jitter under 8 dp is zeroed so only horizontal motion moves the
                            // selection; e.g. at density 2, a 15 px deltaY becomes 0.
                            if (keySwitchScale != null && keySwitchScale.getValuesLength() < 6 && keySwitchScale.getCurrentType() != 1 && Math.abs(deltaY) < DrawableUtils.dpToPx(context, 8)) {
                                deltaY = 0;
                            }
                            keySwitchScale.onDrag(deltaX, deltaY);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchReleased = true; //重置
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    // As on a lift, a non-empty selection is committed when the strip closes on
                    // cancel.
                    if (keySwitchScale != null && !keySwitchScale.getSelectedText().equals("")) {
                        getOnKeyboardActionListener().onTextInput(keySwitchScale.getSelectedText());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchReleased = true; //重置
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    if (keySwitchScale != null && !keySwitchScale.getSelectedText().equals("")) {
                        getOnKeyboardActionListener().onTextInput(keySwitchScale.getSelectedText());
                    }
                }

                // Sent on every finger up, whether or not a strip was open.
                getOnKeyboardActionListener().onKeyRelease(CODE_PASTE);
                break;
        }
        // Every event still reaches the base view, after this class's own handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void dismissAllPreviews() {
        super.dismissAllPreviews();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Each key whose first code is in 0 to 255 is stored under that code, and a later key with the
     * same code overwrites an earlier one. Slots for codes that are absent are not cleared.
     */
    private void indexKeysByCode() {
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (int i = 0; i < keys.size(); i++) {
            int code = keys.get(i).codes[0];
            if (code < 0 || code > 255) continue;
            keyIndex[code] = keys.get(i);
        }
    }

    @Override
    public void invalidateKey(int keyIndex) {
        try {
            super.invalidateKey(keyIndex);
        }catch(RuntimeException e)
        {
            e.printStackTrace();
            if (e.getMessage() != null && e.getMessage().equals("My_Custom_OOM")) {
                imeService.scheduleRefresh2();
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        }catch(RuntimeException e)
        {
            if (e.getMessage()!=null && e.getMessage().equals("My_Custom_OOM")) {
                imeService.scheduleRefresh2();
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Aborts a touch in progress from outside the view. It stops tracking, drops pending messages,
     * closes the base popup, clears and redraws the pressed key, stops repeat, and closes the
     * strip without committing. The touchReleased guard makes repeated calls do nothing.
     */
    public void cancelTouch() {
        if (!touchReleased) {
            touchTracking = false;
            cancelPendingMessages();
            dismissPopupKeyboard();
            keyboardDirty = true;
            updatePressedKey(NOT_A_KEY);
            invalidateKey(touchKeyIndex);
            repeatPending = false;

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }

            touchReleased = true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    private void setKeyboardLocal(Keyboard keyboard) {

    }
}
