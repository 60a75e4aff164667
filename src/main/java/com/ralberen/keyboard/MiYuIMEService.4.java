package com.ralberen.keyboard;

import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.AuthManager;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.keyboard.core.AppStatLogger;
import com.ralberen.keyboard.core.ShowInputTracker;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.bean.WebSearch;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.handwriting.HandwriteWindow;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.manage.ContractClipboardContentManager;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.UserExpCollector;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;
import com.ralberen.keyboard.view.GoldTaskView;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.constant.SwitchConfig;
import java.util.List;
import java.util.Map;
import java.util.Observer;

public class MiYuIMEService extends InputMethodService implements
        SharedPreferences.OnSharedPreferenceChangeListener, GifListener,
        ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyVisibilityFilter, Observer {

    public interface ServiceListener {
        void onServiceCreated(MiYuIMEService service);
        void onServiceAttached(MiYuIMEService service);
    }

    private static boolean autoCapitalize4 = true;
    private static final int MSG_REFRESH_CANDIDATES2 = 24;

    private boolean gifSuppressed;
    private boolean isFolded = false;
    private boolean ignoreDelete = false;
    private int candidateOffset;
    private boolean defaultChinese = false;
    private boolean handwritingNeedsRebuild;
    private int cachedCursor;

    private boolean isEmojiPage = false;
    private boolean fullscreenInsetsPending = false;
    private boolean isEmojiShown;

    private Map<String, List<CharSequence>> candidateCache;
    private boolean emojiPage = false;
    private int composingCursor;
    private boolean chineseMode = true;
    private int lastCompletionIndex;
    private boolean composing2;
    private boolean isMoveMode;

    private int inputType;
    private LatinIMEShadowImpl logger;
    private boolean hasPrediction;
    private boolean isAutoShift;
    private boolean isFullKeyboard;
    private boolean isShowingHint;
    private boolean isSuggestionsDirty;
    CandidateViewTopContainer candidateContainer2;
    private boolean goldTaskVisible;
    private int englishKeyboardMode;
    private static boolean compositionEnabled = false;
    private boolean capsLockOn;
    private CompletionInfo[] completions;
    private boolean isCandidateActive;
    private boolean candidateViewVisible;
    private int candidateIndex4;
    private int candidateIndex;
    private boolean isEmailField;
    private int candidateCountLimit;
    private boolean composingEnabled;
    private EditorInfo currentEditorInfo;
    private View rootView;
    private boolean autoCommit;
    private boolean inCorrection = false;
    private boolean autoCapitalize2;
    private boolean autoCapitalize3 = false;
    private boolean enabled = true;
    private boolean hasPendingCommit;
    private String lastCommittedText;
    CandidateSettings keyboardState;
    private CharSequence composingSequence;
    private CandidateHandler inputState;
    private boolean autoCapsEnabled;
    protected Engine engine;
    private LatinKeyboardView keyboardView;
    private GoldTaskView goldTaskView;
    private CandidateView candidateView;
    private GameKeyboardController inputTimer;
    private HWKeyboardMiYuView handwritingView;
    private InputContainerView inputContainer;
    private boolean candidateVisible;

    private CharSequence clickedText;

    Handler uiHandler;
    private Runnable handwritingTask;
    private static String lastCommitText;
    private static String currentPackageName;

    private static final int MSG_CLEAR_INPUT = 13;

    private static final int MSG_SHOW_HANDWRITING = 40;

    private static final int MSG_COMMIT_TEXT = 44;

    private static final int MSG_AUTO_COMMIT = 46;

    private class Bounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    @Override
    public boolean onShowInputRequested(int flags, boolean firstShow) {
        // The handwriting task is delayed by candidateOffset, taken as milliseconds; a value of 0
        // runs it on the next loop pass.
        uiHandler.postDelayed(handwritingTask, candidateOffset);
        ShowInputTracker.getInstance().onShowRequested();
        return super.onShowInputRequested(flags, firstShow);
    }

    // 先移除未处理的同类消息，再重新发送
    public void scheduleUpdate() {
        // Removing any queued message 37 first means repeated calls leave at most one of these
        // messages pending.
        this.uiHandler.removeMessages(37);
        Handler uiHandler = this.uiHandler;
        uiHandler.sendMessage(uiHandler.obtainMessage(37));
    }

    private void showHandwritingView() {
        try {
            if (!HandwriteManager.getInstance().isHandwriteSupported()) {
                return;
            }
            // A new handwriting view is built when a rebuild is flagged or when a container exists
            // but has no view yet; otherwise an existing view is only made visible.
            if (handwritingNeedsRebuild || (inputContainer != null && handwritingView == null)) {
                handwritingNeedsRebuild = false;
                handwritingView = new HWKeyboardMiYuView(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((ViewGroup) rootView).addView(handwritingView, params);
                inputContainer.setHandwritingView(handwritingView);
            } else if (handwritingView != null) {
                handwritingView.setVisibility(View.VISIBLE);
            }

        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

    private void hideHandwritingView() {
        if (inputContainer != null) {
            inputContainer.setHandwritingView(null);
        }
        // The view is removed and dropped instead of hidden, so the next showHandwritingView
        // builds a new one.
        if (handwritingView != null) {
            ((ViewGroup) rootView).removeView(handwritingView);
            handwritingView = null;
        }
        // The full-screen handwriting window is dismissed only when handwriting is enabled and in
        // full-screen mode.
        if (HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode()) {
            HandwriteWindow.getInstance().dismiss();
        }
    }

    @Override public boolean onEvaluateFullscreenMode() {
        try {
            EditorInfo editorInfo = getCurrentInputEditorInfo();
            // The editor's no-extract and no-fullscreen flags are checked before game mode. Any
            // exception while reading them is ignored and evaluation falls through to the checks
            // below.
            if (editorInfo != null) {
                if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0) {
                    return false;
                } else if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0) {
                    return false;
                }
            }
        } catch (Exception localException) {
        }
        boolean isGameModeEnabled = GameKeyboardController.isGameModeEnabled();
        if (isGameModeEnabled) {
            return false;
        }
        return super.onEvaluateFullscreenMode();
    }

    @Override public void onFinishInputView(boolean finishingInput) {
        // The closed flag is set before calling super so it is set even when super throws.
        // Exceptions from super are reported and not rethrown, so the cleanup below still runs.
        SwitchConfig.mKeyboardIsClosed = true;
        try {
            super.onFinishInputView(finishingInput);
        } catch (Exception exx) {
            BugTagsManager.getInstance().sendException(exx);
        }
        if (logger != null) {
            logger.onWindowHide(finishingInput);
        }
        if (candidateContainer2 != null && candidateContainer2.getGifDrawable() != null) {
            candidateContainer2.getGifDrawable().stop();
        }
        Glide.get(getApplicationContext()).clearMemory();
        if (goldTaskView != null) {
            goldTaskView.hide();
        }
        AuthManager.getInstance().release();

        if (keyboardView != null) {
            keyboardView.clearRedrawFlag();
        }
        if (candidateContainer2 != null) {
            candidateContainer2.hideGifs();
            clearCandidates();
        }
    }

    public boolean isStrokeMode() {
        return compositionEnabled;
    }

    /**
     * Holds the GIF to act on and an active flag; subclasses supply run().
     */
    abstract class GifRunnable implements Runnable {
        public boolean active;
        public GifInfoBean gifInfo;

        public void setGifInfo(final GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setActive(final boolean active) {
            this.active = active;
        }
    }

    /**
     * Holds the GIF to act on and a pending flag for an idle-time callback; subclasses supply
     * queueIdle().
     */
    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean pending;

        public void setGifInfo(final GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setPending(final boolean pending) {
            this.pending = pending;
        }
    }

    /**
     * 存储编辑器信息
     */
    private void storeEditorInfo(EditorInfo editorInfo) {
        // These fields are reused as the snapshot that isEditorInfoChanged compares against:
        // composingCursor holds fieldId, lastCompletionIndex holds inputType and composingSequence
        // holds hintText.
        composingCursor = editorInfo.fieldId;
        lastCompletionIndex = editorInfo.inputType;
        composingSequence = editorInfo.hintText;
        // The previous package name is copied into lastCommitText before currentPackageName is
        // overwritten, so this order must stay; swapping the lines would make both fields hold the
        // new name.
        lastCommitText = currentPackageName;
        currentPackageName = editorInfo.packageName;
        currentEditorInfo = editorInfo;
        SwitchConfig.mKeyboardIsClosed = false;
    }

    /**
     * 判断编辑器信息是否发生变化
     */
    private boolean isEditorInfoChanged(EditorInfo editorInfo, boolean forceChange) {
        // The hint counts as changed when a non-null hint differs from the stored one or a null
        // hint replaces a non-null one. The package name counts only when the new one is null
        // while lastCommitText is not.
        return forceChange || editorInfo.fieldId != composingCursor
                || editorInfo.inputType != lastCompletionIndex
                || (editorInfo.hintText != null && !editorInfo.hintText.equals(composingSequence))
                || (editorInfo.packageName == null && lastCommitText != null)
                || (editorInfo.hintText == null && composingSequence != null);
    }

    /**
     * 处理游戏模式相关逻辑
     */
    private void handleClipboardState(boolean preserveState) {
        if (preserveState) {
            GameKeyboardController.refreshGameMode();
        }
        if (GameKeyboardController.gameModeEnabled) {
            // Whether the clipboard content was showing is read before it is switched off, so
            // input is restarted only when something was actually on screen.
            boolean wasShowingClip = ContractClipboardContentManager.get().isShowClipboardContent();
            if (candidateView != null) {
                candidateView.setCandidateState(0);
                candidateView.dismissCandidatePopup();
            }
            ContractClipboardContentManager.get().setShowClipboardContent(false);
            if (wasShowingClip) {
                restartInput();
            }
        }
    }

    /**
     * 完成待处理的会话
     */
    private void finishPendingSession() {
        // Without an input timer and outside game mode, only the window padding is applied. In
        // game mode the session helper is finished but inputTimer is kept.
        if (inputTimer == null && !GameKeyboardController.gameModeEnabled) {
            KeyboardOffsetUtil.applyWindowPadding();
        } else {
            getSessionHelper().finish();
            if (!GameKeyboardController.gameModeEnabled) {
                inputTimer = null;
            }
        }
    }

    /**
     * 启动输入会话
     */
    private boolean startInputSession(final EditorInfo editorInfo, final boolean forceUpdate, boolean preserveState) {
        // This returns false only for a forced update whose editor info is unchanged; a non-forced
        // call always stores the info and returns true.
        boolean changed = true;
        if (forceUpdate) {
            if (GifStorage.isImeSupported() && GifStorage.isSwitchOn() && candidateContainer2 != null) {
                resetSession(false);
            }
            AppStatLogger.getInstance().flush();
            // preserveState is passed as forceChange, so it makes the editor count as changed even
            // when its info matches the snapshot.
            if (isEditorInfoChanged(editorInfo, preserveState)) { // 只有 EditorInfo 发生变化时才更新
                storeEditorInfo(editorInfo);
                // hasPendingCommit is set only on the forced, changed path. A non-forced start
                // leaves it as it was.
                hasPendingCommit = true;
            } else {
                changed = false;
            }
        } else {
            storeEditorInfo(editorInfo);
        }
        SwitchConfig.mKeyboardIsClosed = false;
        return changed;
    }

    /**
     * 设置输入视图
     */
    private void setupInputView(EditorInfo editorInfo) {
        if (SettingsStore.isSettingsChanged()) {
            SettingsStore.setSettingsChanged(false);
            loadInputTypes();
            defaultChinese = false;
        }

        if (!applyGeekSettings()) {
            keyboardState.applyInputState(false, enabled);
        }
        updateCandidateLayout();

        if (keyboardState.getMode() != 0 && !isAutoCapturePending()) {
            endCandidateSession(false);
        }

        ImeServiceHolder.setService(this);

        // cachedCursor holds only the input class bits; configureKeyboardType switches on it, so
        // this method must run first.
        cachedCursor = editorInfo.inputType & EditorInfo.TYPE_MASK_CLASS;
        autoCommit = false;
        int type = editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION;

        // Text password, visible, web password and numeric password variations all set autoCommit.
        // That flag later disables prediction and forces mode 8.
        if ((cachedCursor == EditorInfo.TYPE_CLASS_TEXT && (type == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                || type == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD || type == EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD))
                || (cachedCursor == EditorInfo.TYPE_CLASS_NUMBER && type == EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD)) {
            autoCommit = true;
        }

        composingEnabled = false;
        isSuggestionsDirty = false;
        // The cache is cleared, not replaced, so candidateCache must already be non-null here.
        candidateCache.clear();
        autoCapitalize2 = false;
        isAutoShift = false;
        candidateVisible = false;
        completions = null;
        capsLockOn = false;
        isEmailField = false;
        candidateViewVisible = false;
        isMoveMode = false;
        goldTaskVisible = false;
        clickedText = null;
        ignoreDelete = false;
        // The per-field flags are reset here, before configureKeyboardType sets them again for the
        // new editor.
        applyCandidateLimit(false, -1);

        composing2 = false;

        WebSearch.removeSearchKeywordWebView();
        isEmojiPage = false;
        fullscreenInsetsPending = false;
        emojiPage = false;
        chineseMode = false;
        // inputType 的 0xaa000000 标志位全部置位时视为全键盘
        isFullKeyboard = (editorInfo.inputType & 0xaa000000) == 0xaa000000;
        if (isFullKeyboard) {
            composing2 = true;
        }

        if (!engine.hasLanguage()) {
            // The language is set through logger.post instead of being set directly, so the engine
            // receives it when that posted task runs.
            logger.post(new Runnable() {
                @Override
                public void run() {
                    engine.setLanguage(inputState.getLanguage());
                }
            });
        }

        if (isComposing()) {
            clearComposition();
        }
    }

    /**
     * 配置键盘类型
     */
    private void configureKeyboardType(EditorInfo editorInfo) {
        final int variation = editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION;
        // Fold state only matters when composing is enabled; setupInputView has already reset
        // composingEnabled to false.
        boolean inputMode = composingEnabled && isFolded;

        // The English mode defaults to 1 and is changed only for short-message (6) and web edit
        // text (7) variations.
        englishKeyboardMode = 1;
        switch (cachedCursor) {
            case EditorInfo.TYPE_CLASS_TEXT: {
                isAutoShift = true;
                if (variation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    isAutoShift = false;
                }

                if ((variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                        || (variation == EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME)
                        || (variation == EditorInfo.TYPE_TEXT_VARIATION_URI) || autoCommit) {
                    hasPrediction = false;
                } else {
                    hasPrediction = true;
                }

                int keyboardMode;
                if (variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                    isEmailField = true;
                    isAutoShift = false;
                    keyboardMode = 5;
                } else if (variation == EditorInfo.TYPE_TEXT_VARIATION_URI) {
                    isAutoShift = false;
                    candidateViewVisible = true;
                    keyboardMode = 4;
                } else if (variation == EditorInfo.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
                    englishKeyboardMode = 6;
                    keyboardMode = 6;
                } else if (variation == EditorInfo.TYPE_TEXT_VARIATION_FILTER) {
                    isAutoShift = false;
                    keyboardMode = 1;
                } else if (variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT) {
                    englishKeyboardMode = 7;
                    if ((editorInfo.inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_CORRECT) == 0) {
                        autoCapitalize2 = true;
                    }
                    keyboardMode = 7;
                } else {
                    keyboardMode = 1;
                }

                // Password, URI and email fields get the one-argument setMode, which passes no
                // imeOptions or input mode.
                if (!autoCommit && !candidateViewVisible && !isEmailField) {
                    keyboardState.setMode(keyboardMode, editorInfo.imeOptions, inputMode);
                } else {
                    keyboardState.setMode(keyboardMode);
                }

                // With no-suggestions, or with neither auto-correct nor multi-line,
                // autoCapitalize2 ends up true whatever the variation set earlier.
                if ((editorInfo.inputType & EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
                    isAutoShift = false;
                    autoCapitalize2 = true;
                }
                if ((editorInfo.inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_CORRECT) == 0
                        && (editorInfo.inputType & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
                    autoCapitalize2 = true;
                }
                break;
            }
            case EditorInfo.TYPE_CLASS_NUMBER:
            case EditorInfo.TYPE_CLASS_DATETIME:
                // Number and datetime editors set goldTaskVisible and phone editors set
                // isMoveMode. Either flag blocks the restore of the saved language and mode in
                // updateKeyboardState.
                goldTaskVisible = true;
                keyboardState.setMode(1, editorInfo.imeOptions, inputMode);
                applySpecialKeyboard();
                break;
            case EditorInfo.TYPE_CLASS_PHONE:
                isMoveMode = true;
                keyboardState.setMode(1, editorInfo.imeOptions, inputMode);
                applySpecialKeyboard();
                break;
            default:
                if (!autoCommit && !candidateViewVisible && !isEmailField) {
                    keyboardState.setMode(1, editorInfo.imeOptions, inputMode);
                } else {
                    keyboardState.setMode(1);
                }
                isAutoShift = true;
                break;
        }
    }

    /**
     * 更新键盘状态
     */
    private void updateKeyboardState(final boolean fullRefresh) {
        isEmojiShown = false;

        // The mode is read from inputType for "zh_CN" and from candidateIndex4 otherwise. Example:
        // with language "en" and candidateIndex4 = 7 the value is 7.
        int cachedKeyboardMode = "zh_CN".equals(inputState.getLanguage()) ? inputType : candidateIndex4;
        int defaultMode = 8;
        // The save and restore logic runs on a full refresh only when startInputSession saw a
        // changed editor and set hasPendingCommit.
        if (fullRefresh && !hasPendingCommit) {
            // 不需要刷新键盘
        } else if (autoCommit || candidateViewVisible || isEmailField) {
            // The current language and mode are saved only once, on entering a password, URI or
            // email field. Moving between such fields keeps the first saved values, so leaving
            // restores the state from before the first of them.
            if (!inCorrection) {
                // While gifSuppressed is set, "zh_CN" is saved instead of the current language, so
                // the later restore goes back to Chinese.
                lastCommittedText = gifSuppressed ? "zh_CN" : inputState.getLanguage();
                candidateCountLimit = "zh_CN".equals(lastCommittedText) ? inputType : candidateIndex4;
                inCorrection = true;
            }
            autoCapitalize3 = true;
        } else if (inCorrection) {
            if (!isMoveMode && !goldTaskVisible) {
                boolean languageChanged = !lastCommittedText.equals(inputState.getLanguage());
                boolean modeChanged = candidateCountLimit != cachedKeyboardMode;

                // A saved mode of 8 is always re-applied, because 8 is the mode forced on
                // password, URI and email fields below. Skipping it would leave that forced mode
                // in place after leaving such a field.
                if (languageChanged || modeChanged || candidateCountLimit == 8) {
                    applyInputMode(candidateCountLimit, false);
                }
                // isEmojiShown doubles as a "language already handled" flag; while it is true, the
                // engine.setLanguage branch below is skipped.
                isEmojiShown = languageChanged;
                inCorrection = false;
            }
        }
        if (keyboardState.getMode() == 0) {
            if (!isEmojiShown) {
                if (isShowingHint) {
                    isShowingHint = false;
                    selectCandidateNav(true, true);
                    isEmojiShown = true;
                } else if (gifSuppressed) {
                    gifSuppressed = false;
                    selectWord("zh_CN");
                    isEmojiShown = true;
                    UserExpCollector.setLogLevel(compositionEnabled ? 1 : 0);
                } else {
                    Engine.setStrokeModeNative(isChineseLayout());
                    if (shouldUseEnglish(true, true) && autoCapsEnabled) {
                        engine.setLanguage("en");
                    } else {
                        engine.setLanguage(inputState.getLanguage());
                    }
                }
            }
        }

        if (!isAutoShift) {
            defaultChinese = false;
        }
        isCandidateActive = false;
        if (isEmailField) {
            applyInputMode(8, true);
            isCandidateActive = true;
        } else if (candidateViewVisible) {
            applyInputMode(8, true);
            isCandidateActive = true;
        } else if (autoCommit) {
            applyInputMode(8, true);
            isCandidateActive = true;
        } else {
            if (!isMultiCandidateState(true)) {
                if (isEnglishLanguage()) {
                    // candidateIndex becomes 7 when autoCapitalize4 is false and 8 otherwise.
                    candidateIndex = !autoCapitalize4 ? 7 : defaultMode;
                    setInputMode(candidateIndex);
                    if (candidateIndex4 == 7) {
                        // chineseMode is recalculated only when candidateIndex4 is 7; otherwise it
                        // keeps the false set in setupInputView.
                        chineseMode = !defaultChinese;
                    }
                    keyboardState.setMode(englishKeyboardMode);
                    refreshDisplay();
                }
            }
        }
    }
}
