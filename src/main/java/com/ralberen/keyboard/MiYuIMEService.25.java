package com.ralberen.keyboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Handler;
import android.os.MessageQueue;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.AuthManager;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.ExtraFeatureManager;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.keyboard.core.KeyboardSessionState;
import com.ralberen.keyboard.core.ScreenOffsets;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.biz.utils.DeviceUtils;
import com.ralberen.keyboard.activity.LowVersionApiMiYuAct;
import com.ralberen.keyboard.activity.SettingMiYuAct;
import com.ralberen.keyboard.latinime.RingerStateListener;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.theme.ThemeConfig;
import com.ralberen.keyboard.theme.ThemeLoader;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;
import com.ralberen.keyboard.view.candidatelayout.CandidateLayout;
import com.cyralin.llibrary.utils.CacheUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observer;

public class MiYuIMEService extends InputMethodService
        implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener,
                   ConfigConstants, CustomKeyboardView.KeyEventListener, CustomKeyboardView.KeyStateListener, Observer
{
    private static Resources resources;
    private static String currentPackageName;
    private static int candidateIndex2;
    private static String localeTag;
    private static Rect popupBounds = new Rect();
    private static float densityScale = 1.0f;
    private boolean composingEnabled;
    private int candidateCount;  // 0 || 1 || 2
    private int layoutFlags;
    private boolean autoCompleteEnabled;
    private String languageCode;
    private CharSequence lastCharBeforeCursor;
    private PopupHelper popupHelper;
    private CandidateView candidateView;
    private boolean quickFixesEnabled;
    CandidateViewTopContainer candidateContainer2;
    private Tutorial tutorial;
    private int keyReleaseState;
    private boolean languageIndicatorOn;
    RecyclerView candidateRecycler;
    private boolean capsLockOn;
    private LatinIMEShadowImpl logger;
    private boolean autoCorrectReverted;
    private String lastTrayText;
    private boolean pendingRefresh;
    private AudioManager audioManager;
    private InputContainerView inputContainer;
    KeyboardSwitcher keyboardState;
    private int layoutOffset;
    private RingerStateListener ringerStateListener;
    private boolean isRingerSilent;
    private boolean needsCandidatesView;
    private CandidateView secondaryCandidateView;
    private boolean hasPendingUpdate;
    private View inputRootView;
    private int cursorOffset;
    private boolean isShowingHint;
    private boolean inSettingsIntent;
    private volatile boolean isTyping;
    private String lastWord;
    private int committedLength;
    private EditorInfo currentEditorInfo;
    private LatinKeyboardView keyboardView;
    BottomBar bottomBar;
    public boolean skipKeyboardRefresh;
    private boolean autoCapture;
    private LanguageSwitcher inputState;
    private boolean candidatesSuppressed;
    private InputHandler inputHandler;
    private boolean neighborCheckEnabled = false;
    private boolean spaceSent = false;
    private StringBuilder composingBuffer = new StringBuilder();
    private List<StringBuilder> wordHistory = new ArrayList<>();
    private ArrayList<Integer> keyCodeHistory = new ArrayList<>();
    private InputBuffer inputBuffer = new InputBuffer();
    private boolean isFolded = true;
    private boolean chineseMode2 = false;
    private Rect contentRect = new Rect();
    private Rect candidateBounds = new Rect();
    private boolean autoCapitalize2 = true;
    private int selectedCandidateIndex = -1;
    private boolean inputBlocked;
    private boolean pendingSwitch;
    private boolean pendingDelete;
    private boolean candidatesShown;
    private int lastCharIndex;
    private StringBuilder pendingText;
    private int anchorOffset;  // 0 || 1
    protected Engine engine;
    private boolean candidatesLocked;
    private boolean candidatesCollapsed;
    private boolean isAnimating;
    Handler uiHandler;
    private int gifPopYValue;
    private Runnable clearRunnable;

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
        void onServiceCreated(MiYuIMEService miyuIMEService);

        void onServiceAttached(MiYuIMEService miyuIMEService);
    }

    private class Bounds {
        int left, top, right, bottom;
    }

    private class Margins {
        int left, top, right, bottom;
    }

    private void showSuggestions(List<CharSequence> list, boolean z, boolean z1, boolean z2) {
        // The candidates view is installed once, on the first call after needsCandidatesView is
        // set.
        if (needsCandidatesView) {
            setCandidatesView(candidateContainer2);
            needsCandidatesView = false;
        }
        CandidateView view = null;
        CandidateView view1 = candidateView;
        // The main candidate view is fed only while it shows suggestions in-page and is neither
        // locked nor collapsed.
        if (view1 != null && view1.getSuggestionsShownInPage() && !candidatesLocked && !candidatesCollapsed) {
            view = candidateView;
        }
        if (view != null) {
            view.setSuggestions(list, z, z1, z2);
            if (shouldShowSelection(true)) {
                view.setSelectedIndex(selectedCandidateIndex);
            }
        }
        BottomBar bottomBar = this.bottomBar;
        if (bottomBar != null) {
            // The selection goes to the bottom bar before its list, so the new list is drawn with
            // the current index.
            bottomBar.setSelectedIndex(selectedCandidateIndex);
            this.bottomBar.setSuggestions(list);
        }
        CandidateView view2 = candidateView;
        // The candidate layout is fed only while the view is not expanded.
        if (view2 != null && view2.getSuggestionsShownInPage() && !candidateView.isExpanded()) {
            CandidateLayout candidateLayout = candidateView.getCandidateLayout();
            if (candidateLayout != null) {
                candidateLayout.setCandidates(list, selectedCandidateIndex);
            }
        }
    }

    // True when the character right before or after the cursor is not part of the input alphabet.
    private boolean hasAdjacentNonWordChar() {
        // The check runs only when the engine is ready and autoCapitalize2 is on; otherwise the
        // result is false.
        if (engine.isReady() && autoCapitalize2) {
            InputConnection currentInputConnection = getCurrentInputConnection();
            if (currentInputConnection == null) {
                return false;
            }
            CharSequence textBeforeCursor = currentInputConnection.getTextBeforeCursor(1, 0);
            CharSequence textAfterCursor = currentInputConnection.getTextAfterCursor(1, 0);
            // An empty side, at the start or end of the field, never counts as a non-word
            // character.
            if (!TextUtils.isEmpty(textBeforeCursor) && !isWordChar2(textBeforeCursor.charAt(0))) {
                return true;
            }
            if (!TextUtils.isEmpty(textAfterCursor) && !isWordChar2(textAfterCursor.charAt(0))) {
                return true;
            }
        }
        return false;
    }

    private boolean isTextBeforeCursor(InputConnection connection, CharSequence sequence) {
        // Compares exactly sequence.length() characters; a null from the connection does not equal
        // a non-null sequence.
        return TextUtils.equals(sequence, connection.getTextBeforeCursor(sequence.length(), 0));
    }

    // Replaces the last committed text with the typed text once; otherwise sends a plain delete key.
    public void revertCommittedWord(boolean z) {
        int length = composingBuffer.length();
        if (!autoCorrectReverted && length > 0) {
            InputConnection currentInputConnection = getCurrentInputConnection();
            if (currentInputConnection == null) {
                return;
            }
            // Set before any edit, so a second call for the same word falls through to the plain
            // delete branch.
            autoCorrectReverted = true;
            clearComposing(true);
            // The deletions and the commit run inside one batch edit, so the editor applies them
            // as a single change.
            currentInputConnection.beginBatchEdit();
            lastCharBeforeCursor = currentInputConnection.getTextBeforeCursor(1, 0);
            // The extra one-character delete runs before the window is read, so the window is
            // measured after it.
            if (z) {
                currentInputConnection.deleteSurroundingText(1, 0);
            }
            int committedLength = this.committedLength;
            // May return fewer than committedLength characters, or null, near the start of the
            // field. Null or empty deletes the full committedLength.
            CharSequence textBeforeCursor = currentInputConnection.getTextBeforeCursor(committedLength, 0);
            // Deletes the committed text, keeping one character when the first character of the
            // window is in the input alphabet. With committedLength 4 and that first character a
            // word character, 3 characters are removed.
            currentInputConnection.deleteSurroundingText(textBeforeCursor != null && textBeforeCursor.length() > 0
                    && isWordChar2(textBeforeCursor.charAt(0)) ? committedLength - 1 : committedLength, 0);
            commitTypedText(composingBuffer);
            CommitTracker.reset();
            currentInputConnection.endBatchEdit();
            updateSuggestions();
        } else {
            // 67 is KeyEvent.KEYCODE_DEL. Clearing lastCharBeforeCursor keeps a stale character
            // from the undo path out of later use.
            sendDownUpKeyEvents(67);
            lastCharBeforeCursor = null;
        }
    }

    protected String getInputAlphabet() {
        return lastWord;
    }

    public boolean isWordChar2(int primaryCode) {
        // The code is narrowed to a 16-bit char before lookup. getInputAlphabet() must not return
        // null here.
        return getInputAlphabet().contains(String.valueOf((char) primaryCode));
    }

    public boolean isSymbolChar(int primaryCode) {
        // lastTrayText must be non-null when this is called.
        return lastTrayText.contains(String.valueOf((char) primaryCode));
    }

    private void sendSpaceAndUpdate() {
        sendKeyChar(' ');
        // Caps state is recomputed because the space changes the text before the cursor.
        updateCapsState(getCurrentInputEditorInfo());
    }

    public boolean hasBufferedInput() {
        return inputBuffer.hasInput();
    }

    private void selectCandidateNav(boolean lastOne, boolean firstOne) {
        if (lastOne) {
            inputState.next();
        } else if (firstOne) {
            inputState.previous();
        } else {
            inputState.reset();
        }
        refreshCandidates3();
    }

    public void selectWord(String text) {
        int idx = inputState.indexOf(text);
        selectCandidateAt(idx);
    }

    private void selectCandidateAt(int position) {
        // Negative or out-of-range positions are ignored, so no refresh happens for a word that
        // inputState does not hold.
        if (0 <= position && position < inputState.getCount()) {
            inputState.select(position);
            refreshCandidates3();
        }
    }

    private void refreshCandidates3() {
        // localeTag is read first, because the engine language, the locale and the persisted state
        // below all use it.
        localeTag = inputState.getCurrent();
        Engine.setStrokeModeNative(KeyboardSwitcher.getStrokeMode());
        keyboardState.setAlternateMode(false);
        refreshKeyTextSize();
        engine.setLanguage(localeTag);

        if (pendingSwitch) {
            pendingSwitch = false;
            pendingDelete = false;
        }
        if (isComposing()) {
            candidatesShown = false;
            lastCharIndex = -1;
            // pendingText must be non-null whenever isComposing() is true.
            pendingText.setLength(0);
        }
        // Both layouts are read before setLanguageSwitcher and updateLayout run, then written
        // back. Whatever updateLayout does to them is replaced by the saved values.
        int portrait = keyboardState.getPortraitLayout();
        int landscape = keyboardState.getLandscapeLayout();
        keyboardState.setLanguageSwitcher(inputState);
        keyboardState.updateLayout(false, isFolded);
        keyboardState.setLayouts(portrait, landscape, composingEnabled && chineseMode2);
        applyLocale(localeTag);
        inputState.persist();
        // With skipKeyboardRefresh set, the locale is still applied and persisted; only the view
        // refresh and caps update are skipped.
        if (!skipKeyboardRefresh) {
            refreshInputView();
            if (!autoCapitalize2) {
                updateLanguageKey(true);
            }
            if (languageIndicatorOn && keyboardState.isAlphabetMode()) {
                ((ExtendedKeyboard) keyboardView.getKeyboard()).setLanguageIndicator(languageIndicatorOn);
            }

            updateCapsState(getCurrentInputEditorInfo());
            resetCandidateState();
        }
        if (candidateContainer2 != null) {
            candidateContainer2.requestLayout();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every preference change is ignored while inSettingsIntent is set.
        if (inSettingsIntent) {
            return;
        }
        if ("selected_languages".equals(key)) {
            inputState.load(sharedPreferences);
            localeTag = inputState.getCurrent();
            isShowingHint = true;
        } else if ("keyboard_theme_time".equals(key)) {
            ThemeLoader.clearCache();
            popupHelper.themeCache.setValid(false);
            // A fresh Rect is set before updatePopupBounds, so bounds from the previous theme do
            // not carry over.
            popupBounds = new Rect();
            updatePopupBounds();
            applyThemeChange();
            isRingerSilent = true;
            if (keyboardState != null) {
                keyboardState.reloadTheme();
            }

            if (SettingsStore.isNightMode()) {
                DrawableUtils.applyNightMode(ThemeConfig.nightModeColor);
                refreshThemeViews2();
            }

            if (candidateContainer2 != null && DrawableUtils.getApiLevel() < 14) {
                CandidateSettings.getInstance().refreshCandidates();
            }
        } else if ("geek_mode_night_mode_black_value".equals(key)) {
            DrawableUtils.applyNightMode(ThemeConfig.nightModeColor);
            refreshThemeViews2();
        } else if ("double_row_candidate_display".equals(key)) {
            if (isGeekMode() && secondaryCandidateView != null) {
                secondaryCandidateView.refreshRows();
            }
        } else if ("scene_sensitive_auto_hint".equals(key)) {
            ExtraFeatureManager.getInstance().setEnabled(SettingsStore.isSceneSensitiveHintOn());

        } else if ("scene_sensitive_experience_improvement".equals(key)) {
            // Each scene-sensitive level is enabled only when it and every level before it are on.
            // The status level needs all three.
            ExtraFeatureManager.getInstance().setEnabled(
                    SettingsStore.isSceneExperienceImprovementOn() && SettingsStore.isSceneSensitiveHintOn());
        } else if ("scene_sensitive_status".equals(key)) {
            ExtraFeatureManager.getInstance().setEnabled(
                    SettingsStore.isSceneSensitiveOn() &&
                            SettingsStore.isSceneExperienceImprovementOn() &&
                            SettingsStore.isSceneSensitiveHintOn());
        } else if ("geek_mode_candidate_word_size".equals(key)) {
            ThemeConfig.candidateWordSize = SettingsStore.getGeekCandidateWordSize();
            CandidateView candidateView = this.candidateView;
            if (candidateView != null) {
                candidateView.updateTextSize();
            }
        } else if ("switch_on_search_suggestions".equals(key)) {
            currentPackageName = null;
        } else if ("expression_mode".equals(key)) {
            GifStorage.update(currentPackageName, this);
            if (!SettingsStore.isExpressionMode()) {
                CacheUtils.clear();
            }
        }

        // A separate check, so "sound_on" reaches the logger regardless of the chain above.
        if ("sound_on".equals(key)) {
            if (logger != null) {
                logger.reloadSettings();
            }
        }
    }

    // Vertical position for the gif popup, taken from the candidate container's window location.
    private void updateCandidateOffset() {
        int[] location = new int[2];
        candidateContainer2.getLocationInWindow(location);
        // Window y, less the top offset, plus the extra offset; with y 1200, offset 60 and extra 0
        // this gives 1140. Before layout, getLocationInWindow reports 0.
        gifPopYValue = location[1] - ScreenOffsets.instance.getTopOffset() + AuthManager.getInstance().getExtraOffset();
    }

    private void updateKeyTheme() {
        if (inputContainer != null && this.keyboardView != null) {
            if (ThemeConfig.keyTextSizeDp > 0) {
                // Key text is scaled by the configured size over the default dimension; 80 px over
                // 40 px gives 2.
                densityScale =
                        DrawableUtils.dpToPx((float) ThemeConfig.keyTextSizeDp) /
                                resources.getDimensionPixelSize(R.dimen.key_text_size_medium_large);
            } else {
                densityScale = 1.0f;
            }

            // refreshKeyTextSize already attaches the popup background while animating, so the
            // other branch attaches it only when it will not run.
            if (isAnimating) {
                refreshKeyTextSize();
            } else {
                attachPopupBackground(inputContainer);
            }

            // Holds the four paddings as values, not as a rectangle's corner coordinates.
            contentRect.set(
                    inputContainer.getPaddingLeft(),
                    inputContainer.getPaddingTop(),
                    inputContainer.getPaddingRight(),
                    inputContainer.getPaddingBottom());

            keyboardView.setPreviewKeepMinWidth(true);
            if (ThemeLoader.hasCustomFont()) {
                Typeface typeface =
                        ThemeManager.getInstance().getTypeface(true, false, true);
                keyboardView.setTypefaces(
                        typeface,
                        typeface,
                        ThemeManager.getInstance().getTypeface(false, false, false),
                        ThemeManager.getInstance().getSymbolTypeface());
            } else {
                Typeface typeface = ThemeManager.getInstance().getTypeface(true);
                this.keyboardView.setTypefaces(
                        typeface,
                        typeface,
                        ThemeManager.getInstance().getTypeface(false),
                        ThemeManager.getInstance().getSymbolTypeface());
            }

            keyboardView.setKeyBackgroundAlpha(candidateIndex2);
            keyboardView.setKeyBackgroundHasPadding(!ThemeLoader.hasNoKeyPadding());
            if (ThemeConfig.keyBackground != null) {
                this.keyboardView.setKeyBackgrounds(ThemeConfig.keyBackground, ThemeConfig.keyBackgroundPressed);
            }
            BottomBar bottomBar = this.bottomBar;
            if (bottomBar != null) {
                bottomBar.attachRecycler(candidateRecycler);
            }
        }
    }

    private void updatePopupLayout() {
        if (inputRootView != null) {
            CandidateMetrics.setHeight(isFullKeyboard() ? getKeyboardHeightMin() : getCandidateHeightPx2());
            if (candidateContainer2 != null) {
                updateCandidateParent(candidateContainer2.getCandidateAndGoldParent());
            }

            candidateBounds.set(0, 0, 0, 0);
        }
        if (candidateView != null) {
            candidateContainer2.relayout();
            secondaryCandidateView.updateHeight();
        }
    }

    void refreshKeyTextSize() {
        // Does nothing unless views exist and isAnimating is true. Callers outside animation rely
        // on attachPopupBackground instead.
        if (inputContainer == null || this.keyboardView == null || !isAnimating) {
            return;
        }

        // Text sizes are reset only for keyboard types 1 and 2 and the nine-key, stroke and
        // handwriting modes. Other layouts keep their current sizes.
        if (keyboardState.getKeyboardType() == 2 ||
                keyboardState.getKeyboardType() == 1 ||
                isNineKeyMode(true) ||
                isStrokeMode(true) ||
                isHandwritingMode(true)) {
            this.keyboardView.setKeyTextSize(getKeyTextSize(false, false));
            this.keyboardView.setLabelTextSize(getKeyTextSize(false, true));
        }

        ThemeLoader.applyKeySizes();
        attachPopupBackground(inputContainer);
        this.keyboardView.invalidateAllKeys();
    }

    private void applyThemeChange() {
        updateKeyTheme();
        updatePopupLayout();

        KeyBoardPopupWindowManager.Companion.getInstance().hidePopupWindowVoice();

        CandidateSettings.getInstance().refreshTheme();
    }

    @Override
    public void onKeyPressAt(int primaryCode, int x, int y) {
        // Reset on every press. It becomes 1 only for code -5 while composing text exists.
        anchorOffset = 0;
        if (primaryCode == -5 && composingBuffer.length() > 0) {
            anchorOffset = 1;
        }
        getLogger().logKeyPress(isVoiceOutputActive(primaryCode),
                    shouldCommitChar(primaryCode), candidatesSuppressed);
    }

    @Override
    public void onGestureStart() {
        KeyBoardPopupWindowManager.Companion.getInstance().setVoiceCancel();
    }

    @Override
    public void onKeyRelease(int primaryCode) {
        // Any key release ends a showing space-voice popup: recording stops and the popup either
        // finishes or hides.
        if (KeyBoardPopupWindowManager.Companion.getInstance().getMIsSpaceVoicePopShowing() &&
                KeyBoardPopupWindowManager.Companion.getInstance().getMVoiceInputPopupWindow() != null) {
            KeyBoardPopupWindowManager.Companion.getInstance().getMVoiceInputPopupWindow().stopRecording();
            if (!KeyBoardPopupWindowManager.Companion.getInstance().getMVoiceInputPopupWindow().isCanceled()) {
                KeyboardSessionState.getInstance().finishVoice();
                // clearRunnable runs 500 ms after the voice result is finished.
                uiHandler.postDelayed(clearRunnable, 500L);
            } else {
                KeyBoardPopupWindowManager.Companion.getInstance().hidePopupWindowVoice();
            }
        }
        // For -206 the keyboard's onKeyReleased is skipped after the state reset.
        if (primaryCode == -206) {
            anchorOffset = 0;
            keyReleaseState = 0;
            return;
        }

        ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
        keyboard.onKeyReleased();
    }

    private void updateSilentMode() {
        // The AudioManager is fetched once and reused.
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }

        if (this.audioManager != null) {
            try {
                // Any ringer mode other than normal, including vibrate, counts as silent.
                ringerStateListener.mSilentMode = this.audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean shouldCommitChar(int primaryCode) {
        // These codes always pass, regardless of buffer length or inputBlocked.
        if (primaryCode == -103 ||
                primaryCode == -1 ||
                primaryCode == 10 ||
                primaryCode == -6 ||
                primaryCode == -5 ||
                primaryCode == -4) {
            return true;
        }
        // Non-control keys are accepted only while the buffer is shorter than the limit and input
        // is not blocked. Folded, 127 buffered chars passes and 128 does not; unfolded, the cut is
        // at 64. A null buffer counts as empty.
        int limit = isFoldedNow() ? 128 : 64;
        CharSequence buffer = inputBuffer.getText();
        return (buffer == null || buffer.length() < limit) && !inputBlocked;
    }

    private boolean isVoiceOutputActive(int primaryCode) {
        // True only while typing and the ringer is not silenced.
        return isTyping && !ringerStateListener.mSilentMode;
    }

    private void handleSetupWizardEvent(String event) {
        if (event == null) {
            return;
        }
        switch (event) {
        case "com.android.setupwizard:ShowTutorial":
            // A new tutorial is scheduled only when none exists.
            if (tutorial == null) {
                scheduleTutorialShow();
            }
            break;
        case "com.android.setupwizard:HideTutorial":
            // The reference is dropped only when close() reports success.
            if (tutorial != null && tutorial.close()) {
                clearTutorial();
            }
            break;
        }
    }

    private void scheduleTutorialShow() {
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(1), 500L);
    }

    void clearTutorial() {
        tutorial = null;
    }

    private void updateShiftState() {
        hasPendingUpdate = inputHandler != null && inputHandler.isAvailable();
        autoCapture =
                (autoCompleteEnabled || quickFixesEnabled)
                        && !capsLockOn
                        && hasPendingUpdate;

        // 2 when auto-complete is on, 1 when only quick fixes are on, and 0 when autoCapture is
        // off. Caps lock, a missing handler or an unavailable one all turn autoCapture off. This
        // matches the 0/1/2 range noted on candidateCount.
        candidateCount = autoCapture ? (autoCompleteEnabled ? 2 : 1) : 0;
        if (inputHandler != null) {
            inputHandler.setMode(candidateCount);
        }
    }

    private void updateLanguageState(Locale locale) {
        if (inputHandler == null) {
            return;
        }
        // languageCode must be non-null and at least two characters long, or substring throws.
        // Only the first two letters are compared, so "en_US" matches a locale whose language is
        // "en".
        boolean isEnglish = locale.getLanguage().equalsIgnoreCase(languageCode.substring(0, 2));
        inputHandler.setEnabled(isEnglish && quickFixesEnabled);
    }

    public void openSettings() {
        launchActivityWithAd(SettingMiYuAct.class, 4);
    }

    public void openLowVersionPage() {
        // Opens nothing unless the device counts as a low API version.
        if (!DeviceUtils.isLowApiVersion()) return;
        final Intent intent = new Intent(this, LowVersionApiMiYuAct.class);
        // Required when starting an activity from a service, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }
}
