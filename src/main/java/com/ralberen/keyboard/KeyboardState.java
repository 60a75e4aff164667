package com.ralberen.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.util.SparseArray;
import android.view.View;

import com.ralberen.keyboard.core.CandidateSettings;

/**
 * The keyboard switcher of MiYuIMEService. It builds the ExtendedKeyboard layouts from the
 * R.xml keyboard files and sets the one that fits on the key view:
 * <ul>
 * <li>the editor mode that onStartInputView hands over ({@link #setMode(int, int, boolean)}: 1 text,
 * 4 URL, 5 email, 6 short message, 7 web text) with its imeOptions,</li>
 * <li>the keyboard mode ({@link #getMode()}: 0 letters, 1 symbols, 2 numbers),</li>
 * <li>the letter layout ({@link #getLayoutType()}: 0 pinyin QWERTY, 1 pinyin 9-key (also for
 * strokes), 2 English QWERTY, 3 locked numbers, 4 English 9-key; Chinese or English from the language
 * switcher, the Chinese or English input type from the service),</li>
 * <li>the panel state of the candidate area ({@link #getState()}: 0 none, else the panel shown:
 * 1 handwriting, 2 handwriting panel, 3 symbol candidates, 4 URL, 5 more candidates, 7 custom
 * words) with the one before it.</li>
 * </ul>
 */
public class KeyboardState {

    public static final int MODE_LETTERS = 0;
    public static final int MODE_SYMBOLS = 1;
    public static final int MODE_NUMBERS = 2;

    public static final int LAYOUT_PINYIN_QWERTY = 0;
    public static final int LAYOUT_PINYIN_NINE_KEY = 1;
    public static final int LAYOUT_ENGLISH_QWERTY = 2;
    public static final int LAYOUT_NUMBER = 3;
    public static final int LAYOUT_ENGLISH_NINE_KEY = 4;

    private static final String PREF_KEYBOARD_STYLE = "keyboard_style";
    private static final String PREF_PORTRAIT_LAYOUT = "keyboard_layout_portrait";
    private static final String PREF_LANDSCAPE_LAYOUT = "keyboard_layout_landscape";
    private static final String PREF_KEY_WIDTH = "keyboard_key_width_ratio";
    private static final String PREF_KEY_HEIGHT = "keyboard_key_height_ratio";

    private final Context context;
    private final MiYuIMEService service;
    private final SparseArray<ExtendedKeyboard> keyboards = new SparseArray<>();
    private LatinKeyboardView keyboardView;
    private View vertCandidateParent;
    private CandidateHandler languageSwitcher;
    private SharedPreferences prefs;

    private boolean predictionEnabled;
    private boolean overlayVisible;
    private boolean candidatesShown;
    private boolean strokeMode;
    private boolean alternateMode;
    private boolean numberLock;
    private boolean dirty;
    private boolean stateFlag;
    private boolean active;

    private int style = 1;
    private int editorMode = 1;
    private int imeOptions;
    private int mode = MODE_LETTERS;
    private int portraitLayout = LAYOUT_PINYIN_QWERTY;
    private int landscapeLayout = LAYOUT_PINYIN_QWERTY;
    private int keyWidth = 1;
    private int keyHeight = 1;
    private int candidateMode;
    private int defaultMode;
    private int selectedIndex = -1;
    private int firstIndex;
    private int lastIndex;

    private int builtWidth;
    private int builtHeight;

    private int state;
    private int previousState;
    private int pendingState = -1;

    public KeyboardState(Context context, MiYuIMEService service, boolean predictionEnabled) {
        this.context = context;
        this.service = service;
        this.predictionEnabled = predictionEnabled;
    }

    // ---- preferences and layouts ----

    public void loadPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
        style = prefs.getInt(PREF_KEYBOARD_STYLE, 1);
        portraitLayout = prefs.getInt(PREF_PORTRAIT_LAYOUT, LAYOUT_PINYIN_QWERTY);
        landscapeLayout = prefs.getInt(PREF_LANDSCAPE_LAYOUT, LAYOUT_PINYIN_QWERTY);
        keyWidth = prefs.getInt(PREF_KEY_WIDTH, 1);
        keyHeight = prefs.getInt(PREF_KEY_HEIGHT, 1);
    }

    /** The keyboard style: 0 keys only (no Chinese candidates), else with candidates. */
    public int getStyle() {
        return style;
    }

    public void setLanguageSwitcher(CandidateHandler languageSwitcher) {
        this.languageSwitcher = languageSwitcher;
    }

    /** True: Chinese is typed by strokes (on the 9-key layout). */
    public void setChineseMode(boolean stroke) {
        strokeMode = stroke;
        update();
    }

    public int getPortraitLayout() {
        return portraitLayout;
    }

    public int getLandscapeLayout() {
        return landscapeLayout;
    }

    /** Sets the Chinese letter layouts of both orientations, saves them, and shows them (unless keep). */
    public void setLayouts(int portrait, int landscape, boolean keep) {
        portraitLayout = portrait;
        landscapeLayout = landscape;
        if (prefs != null) {
            prefs.edit().putInt(PREF_PORTRAIT_LAYOUT, portrait).putInt(PREF_LANDSCAPE_LAYOUT, landscape).apply();
        }
        if (!keep) {
            update();
        }
    }

    /** Shows the letter layout of the language and input type again (keepMode: in the current mode). */
    public void updateLayout(boolean keepMode, boolean folded) {
        if (!keepMode) {
            mode = MODE_LETTERS;
        }
        update();
    }

    /** The letter layout: Chinese QWERTY or 9-key, English QWERTY or 9-key, or numbers while they are locked. */
    public int getLayoutType() {
        if (numberLock) {
            return LAYOUT_NUMBER;
        }
        if (!isChineseLanguage()) {
            // The service's English input types: 7 nine keys, 8-10 QWERTY.
            return service.getInputType(false) == 7 ? LAYOUT_ENGLISH_NINE_KEY : LAYOUT_ENGLISH_QWERTY;
        }
        // The service's Chinese input types: 1 nine keys, 2 QWERTY, 3 strokes.
        int inputType = service.getInputType(true);
        return strokeMode || inputType == 1 || inputType == 3 ? LAYOUT_PINYIN_NINE_KEY : LAYOUT_PINYIN_QWERTY;
    }

    /** The layout on the view: the letter layout in letter mode, else 3 for symbols and numbers. */
    public int getKeyboardType() {
        return mode == MODE_LETTERS ? getLayoutType() : LAYOUT_NUMBER;
    }

    public int getKeyWidth() {
        return keyWidth;
    }

    public int getKeyHeight() {
        return keyHeight;
    }

    // ---- the view ----

    public void initialize() {
        keyboards.clear();
        state = 0;
        previousState = 0;
        pendingState = -1;
    }

    public void setKeyboardView(LatinKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
        active = keyboardView != null;
        if (keyboardView != null) {
            update();
            // The keys' frame resized or padded (the resize overlay, the side offsets): the keys
            // follow it.
            if (keyboardView.getParent() instanceof View) {
                ((View) keyboardView.getParent()).addOnLayoutChangeListener(frameListener);
            }
        }
    }

    private final View.OnLayoutChangeListener frameListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (keyboardView != null && keyboardView.getParent() == v) {
                // After this layout pass: a new keyboard lays the key view out again.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        }
    };

    public void setVertCandidateParent(View parent) {
        vertCandidateParent = parent;
        update();
    }

    public void release() {
        keyboards.clear();
        active = false;
    }

    /** Drops the built layouts (they are built again when shown). */
    public void resetKeyboards() {
        keyboards.clear();
        update();
    }

    public void reloadTheme() {
        resetKeyboards();
    }

    public boolean isActive() {
        return active && keyboardView != null;
    }

    /** A panel or menu may open: the keyboard is up and no panel is shown (listener: none used). */
    public boolean canShow(CandidateSettings.Listener listener) {
        return isActive() && state == 0;
    }

    /** Sets the keyboard of the current mode and layout on the view. */
    public void update() {
        if (keyboardView == null) {
            return;
        }
        ExtendedKeyboard keyboard = getKeyboard(xmlFor(mode, getLayoutType()), mode == MODE_LETTERS ? layoutModeFor(getLayoutType())
                : mode == MODE_SYMBOLS ? ExtendedKeyboard.LAYOUT_SYMBOL : ExtendedKeyboard.LAYOUT_NUMBER);
        if (keyboardView.getKeyboard() != keyboard) {
            keyboardView.setKeyboard(keyboard);
        }
        dirty = false;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (dirty) {
            update();
        }
    }

    // ---- editor mode ----

    public void setMode(int editorMode) {
        setMode(editorMode, 0, false);
    }

    /** The editor's mode and imeOptions; the letters are shown. */
    public void setMode(int editorMode, int imeOptions, boolean folded) {
        this.editorMode = editorMode;
        this.imeOptions = imeOptions;
        numberLock = false;
        updateLayout(false, folded);
        ExtendedKeyboard keyboard = current();
        if (keyboard != null) {
            keyboard.refreshKeys(true, true);
        }
    }

    public int getKeyboardMode() {
        return editorMode;
    }

    public int getImeOptions() {
        return imeOptions;
    }

    // ---- keyboard mode ----

    public int getMode() {
        return mode;
    }

    public int getCurrentMode() {
        return mode;
    }

    public boolean isAlphabetMode() {
        return mode == MODE_LETTERS;
    }

    public boolean isLetterLayout() {
        return mode == MODE_LETTERS && getLayoutType() != LAYOUT_PINYIN_NINE_KEY
                && getLayoutType() != LAYOUT_ENGLISH_NINE_KEY;
    }

    public void enterSymbolMode() {
        setKeyboardMode(MODE_SYMBOLS);
    }

    public void enterNumberMode() {
        setKeyboardMode(MODE_NUMBERS);
    }

    /** Letters to symbols, anything else back to letters; true when symbols are now shown. */
    public boolean toggleMode() {
        setKeyboardMode(mode == MODE_LETTERS ? MODE_SYMBOLS : MODE_LETTERS);
        return mode == MODE_SYMBOLS;
    }

    public void setAlternateMode(boolean alternate) {
        alternateMode = alternate;
        if (!alternate && mode != MODE_LETTERS) {
            setKeyboardMode(MODE_LETTERS);
        }
    }

    public void setNumberLock(boolean lock) {
        numberLock = lock;
        setKeyboardMode(lock ? MODE_NUMBERS : MODE_LETTERS);
    }

    public boolean isSimpleMode() {
        return style == 0;
    }

    // ---- shift ----

    public boolean isShiftActive() {
        return keyboardView != null && keyboardView.isShifted() && !isShiftLocked();
    }

    public boolean isShiftLocked() {
        ExtendedKeyboard keyboard = current();
        return keyboard != null && keyboard.isLocked();
    }

    public void releaseShift() {
        if (keyboardView != null && !isShiftLocked()) {
            keyboardView.setShifted(false);
        }
    }

    public void onShiftKey() {
        if (keyboardView != null) {
            keyboardView.setShifted(!keyboardView.isShifted());
        }
    }

    public boolean supportsCapsLock() {
        ExtendedKeyboard keyboard = current();
        return mode == MODE_LETTERS && keyboard != null && keyboard.isLetterKeyboard();
    }

    public boolean isCapsMode() {
        return mode == MODE_LETTERS && getLayoutType() == LAYOUT_ENGLISH_QWERTY;
    }

    /** Whether a key ends the symbol or number keyboard (space and enter go back to letters). */
    public boolean shouldCommit(int keyCode) {
        return mode != MODE_LETTERS && !numberLock && (keyCode == ' ' || keyCode == '\n');
    }

    /** The key-style state of the current keyboard for a key code (-1: the keyboard itself). */
    public int getStateFor(int keyCode) {
        return keyCode == -1 ? getKeyboardType() : mode;
    }

    // ---- prediction and candidates ----

    public void setPredictionEnabled(boolean enabled) {
        predictionEnabled = enabled;
    }

    public boolean isEnabledFlag() {
        return predictionEnabled;
    }

    public boolean isEnabledForInput() {
        return predictionEnabled && mode == MODE_LETTERS;
    }

    public boolean isGeekEnabled() {
        return alternateMode;
    }

    /** The strokes (一 丨 丿 丶 乛) are laid over the nine keys: stroke input shows its own keys. */
    public void setOverlayVisible(boolean visible) {
        if (overlayVisible != visible) {
            overlayVisible = visible;
            update();
        }
    }

    public void setCandidatesShown(boolean shown) {
        candidatesShown = shown;
        if (vertCandidateParent != null) {
            vertCandidateParent.setVisibility(shown ? View.VISIBLE : View.GONE);
            update();
        }
    }

    public void setCandidateMode(int candidateMode) {
        this.candidateMode = candidateMode;
    }

    public int getCandidateMode() {
        return candidateMode;
    }

    public int getDefaultMode() {
        return defaultMode;
    }

    /** The English mode picked last (-1: none yet); it becomes the default mode. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        defaultMode = index;
    }

    /** 1 once an English mode was picked, else 0. */
    public int getCount() {
        return selectedIndex >= 0 ? 1 : 0;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    /** The candidate range shown; folded keeps the letters under the range. */
    public void updateState(int first, int last, boolean folded) {
        firstIndex = first;
        lastIndex = last;
        if (!folded && state == 0) {
            update();
        }
    }

    // ---- panel state ----

    public int getState() {
        return state;
    }

    public int getPreviousState() {
        return previousState;
    }

    public void setState(int newState) {
        changeState(newState, true);
    }

    /** Moves to a state; with apply the keyboard is set again at once. */
    public void changeState(int newState, boolean apply) {
        if (newState != state) {
            previousState = state;
            state = newState;
        }
        pendingState = -1;
        if (apply) {
            update();
        }
    }

    public void switchPanel(int panel) {
        changeState(panel, true);
    }

    /** Shows a panel over the current state (keepPrevious: the state to go back to stays). */
    public void showPanel(int panel, boolean keepPrevious) {
        int back = previousState;
        changeState(panel, true);
        if (keepPrevious) {
            previousState = back;
        }
    }

    public void closePanel() {
        changeState(0, true);
        previousState = 0;
    }

    /** A state to enter once the keyboard is shown again (previous: the one to go back to). */
    public void setPendingState(int newState, int previous, boolean folded) {
        pendingState = newState;
        previousState = previous;
        if (!folded) {
            applyPendingState();
        }
    }

    public boolean hasPending() {
        return pendingState >= 0;
    }

    public void setStateFlag(boolean flag) {
        stateFlag = flag;
        if (flag) {
            update();
        }
    }

    public boolean isStateActive() {
        return state != 0;
    }

    /** The state code reported to the candidate view: the state, or the pending one. */
    public int getStateCode() {
        return pendingState >= 0 ? pendingState : state;
    }

    public void applyState(boolean keepToolbar) {
        applyState(keepToolbar, predictionEnabled);
    }

    /** Enters a pending state and sets the keyboard; enabled: prediction with it. */
    public void applyState(boolean keepToolbar, boolean enabled) {
        predictionEnabled = enabled;
        applyPendingState();
        if (!keepToolbar) {
            stateFlag = false;
        }
        update();
    }

    public void applyInputState(boolean keepMode, boolean enabled) {
        updateLayout(keepMode, false);
        applyState(true, enabled);
    }

    /** Back to no panel and letters. */
    public void resetState() {
        state = 0;
        pendingState = -1;
        stateFlag = false;
        numberLock = false;
        setKeyboardMode(MODE_LETTERS);
    }

    public void clearSelection() {
        firstIndex = 0;
        lastIndex = 0;
    }

    // ---- helpers ----

    private void applyPendingState() {
        if (pendingState >= 0) {
            state = pendingState;
            pendingState = -1;
        }
    }

    private void setKeyboardMode(int newMode) {
        if (mode != newMode) {
            mode = newMode;
            update();
        }
    }

    private ExtendedKeyboard current() {
        if (keyboardView == null) {
            return null;
        }
        Keyboard keyboard = keyboardView.getKeyboard();
        return keyboard instanceof ExtendedKeyboard ? (ExtendedKeyboard) keyboard : null;
    }

    private ExtendedKeyboard getKeyboard(int xmlResId, int layoutMode) {
        // The layouts are built at the key view's size: the keys' frame less the side offsets it
        // is padded by; before the frame is laid out, the window's width less the vertical
        // candidate column beside it. The height is the frame's. A new size (the column shown or
        // hidden, the keyboard resized) builds them again.
        View frame = service.getTopView();
        int width;
        if (frame != null && frame.getWidth() > 0) {
            width = frame.getWidth() - frame.getPaddingLeft() - frame.getPaddingRight();
        } else {
            width = service.getMaxWidth() - (frame != null ? frame.getPaddingLeft() + frame.getPaddingRight() : 0);
            if (vertCandidateParent != null && vertCandidateParent.getVisibility() != View.GONE
                    && vertCandidateParent.getLayoutParams() != null) {
                width -= vertCandidateParent.getLayoutParams().width;
            }
        }
        int frameHeight = frame != null && frame.getLayoutParams() != null ? frame.getLayoutParams().height : 0;
        int height = frameHeight > 0 ? keyboardView.getKeysHeight(frameHeight)
                : context.getResources().getDimensionPixelSize(R.dimen.key_height_9keys) * 3
                + context.getResources().getDimensionPixelSize(R.dimen.key_height_bottom_row);
        if (width != builtWidth || height != builtHeight) {
            keyboards.clear();
            builtWidth = width;
            builtHeight = height;
        }
        ExtendedKeyboard keyboard = keyboards.get(xmlResId);
        if (keyboard == null) {
            keyboard = new ExtendedKeyboard(context, xmlResId, layoutMode, width, height);
            keyboards.put(xmlResId, keyboard);
        }
        return keyboard;
    }

    private boolean isChineseLanguage() {
        String language = languageSwitcher != null ? languageSwitcher.getLanguage() : null;
        return language == null || language.startsWith("zh");
    }

    private static int layoutModeFor(int layoutType) {
        switch (layoutType) {
            case LAYOUT_PINYIN_NINE_KEY:
            case LAYOUT_ENGLISH_NINE_KEY:
                return ExtendedKeyboard.LAYOUT_NINE_KEY;
            case LAYOUT_ENGLISH_QWERTY:
                return ExtendedKeyboard.LAYOUT_ENGLISH;
            case LAYOUT_NUMBER:
                return ExtendedKeyboard.LAYOUT_NUMBER;
            default:
                return ExtendedKeyboard.LAYOUT_QWERTY;
        }
    }

    private int xmlFor(int keyboardMode, int layoutType) {
        if (keyboardMode == MODE_SYMBOLS) {
            return R.xml.kbd_symbols;
        }
        if (keyboardMode == MODE_NUMBERS || layoutType == LAYOUT_NUMBER) {
            return R.xml.kbd_number;
        }
        switch (layoutType) {
            case LAYOUT_PINYIN_NINE_KEY:
                return overlayVisible ? R.xml.kbd_nine_key_stroke : R.xml.kbd_nine_key_pinyin;
            case LAYOUT_ENGLISH_QWERTY:
                return R.xml.kbd_qwerty_english;
            case LAYOUT_ENGLISH_NINE_KEY:
                return R.xml.kbd_nine_key_english;
            default:
                return R.xml.kbd_qwerty_pinyin;
        }
    }
}
