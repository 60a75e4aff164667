package com.ralberen.keyboard;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.keyboard.core.ExtraFeatureManager;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.core.GifCacheManager;
import com.ralberen.keyboard.activity.SymbolEditMiYuAct;
import com.ralberen.keyboard.activity.ToolSortMiYuAct;
import com.ralberen.keyboard.bean.WebSearch;
import com.ralberen.keyboard.handwriting.HandwritingEngine;
import com.ralberen.keyboard.handwriting.HandwritingSettings;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.taobao.ClipboardSingle;
import com.ralberen.keyboard.theme.ThemeLoader;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.GoldTaskView;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.core.TaskScheduler;
import com.ralberen.keyboard.core.AuthManager;
import com.ralberen.keyboard.core.CandidateThemeApplier;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.FontUtils;
import com.cyralin.image.ImageCache;
import com.cyralin.llibrary.constant.SwitchConfig;
import com.cyralin.llibrary.utils.ScreenUtils;
import com.cyralin.llibrary.utils.cache.OffsetCacheUtils;
import java.util.HashSet;
import java.util.Observer;
import java.util.Set;

public class MiYuIMEService extends InputMethodService implements
        SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener,
        CustomKeyboardView.KeyShowListener, Observer {

    private static boolean isShiftLocked;
    private static Resources resources;
    private static final int CANDIDATE_HIDE_DELAY = 10;
    private static final int SHOW_DELAY_TICKS = 10;
    private static final int CODE_102 = 102;
    private static final int CODE_105 = 105;
    private static String currentPackageName;
    private static final int CODE_46 = 46;
    private static final int CODE_4 = 4;
    private static boolean hasWebSearchHint;
    private static final int CODE_103 = 103;
    private static KeyboardStateCallback activeCallbackHolder;
    private static final int CODE_1000 = 1000;
    public static boolean isLongPressing = false;
    /**
     * Static, so registered listeners outlive any single service instance until they are removed.
     */
    public static Set<ServiceListener> listeners = new HashSet<>();
    private int candidateCount;
    private volatile boolean destroyed;
    private boolean parentHeightSaved;
    private int gifIndex;
    private CandidateView candidateView;
    public CandidateViewTopContainer candidateTopContainer;
    CandidateViewTopContainer candidateContainer;
    private int candidateTotal;
    private int lastEventType;
    private com.ralberen.keyboard.util.log.LatinIMEShadowImpl logger;
    private boolean composing3;
    private int inputType;
    private boolean isAutoShift;
    private boolean handwritingEnabled;
    private InputContainerView inputContainer;
    private int backspaceCount;
    private GoldTaskView goldTaskView;
    private boolean isVibrating;
    private boolean isEmojiShown;
    private InputStartListener inputListener;
    private boolean hasPendingUpdate;
    private int bottomInset2;
    private boolean goldTaskVisible;
    private boolean autoSpaceInserted;
    private int lastInsertIndex;
    private int candidateIndex4;
    private LatinKeyboardView keyboardView;
    private int insertIndex;
    public boolean skipUiRefresh;
    public boolean pendingHandwritingRelayout;
    private CandidateHandler candidateHandler;
    private CandidateGenerator candidateProvider;
    private boolean inCorrection = false;
    private boolean autoCapitalize3 = false;
    private StringBuilder composingBuffer = new StringBuilder();
    private boolean defaultKeysShown = true;
    private boolean temporaryKeyboardActive;
    public KeyboardController keyboardController;
    private boolean inputViewRestarted;
    private boolean isDirty;
    private boolean isCandidateActive;
    Handler uiHandler;
    Runnable pendingTask;
    private int baseCandidateHeight;
    private boolean windowShown;
    public boolean forceCandidateRefresh;
    private boolean gifPaused;

    /**
     * Base for posted GIF work. It carries the GIF to show and a handled flag for the subclass to
     * read.
     */
    abstract class GifRunnable implements Runnable {
        public boolean handled;
        public GifInfoBean gifInfo;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setHandled(boolean handled) {
            this.handled = handled;
        }
    }

    /**
     * Idle-time counterpart of GifRunnable, with the same GIF and handled fields.
     */
    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean handled;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setHandled(boolean handled) {
            this.handled = handled;
        }
    }

    public interface ServiceListener {
        void onServiceCreated(MiYuIMEService service);

        void onServiceAttached(MiYuIMEService service);
    }

    private class Bounds {
        int left, top, right, bottom;
    }

    private class Margins {
        int left, top, right, bottom;
    }

    // 输入视图启动时执行
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        // The whole start sequence runs only once a keyboard view exists and never in debug
        // builds. Otherwise the method does nothing.
        if (keyboardView != null && !AppContext.isDebug()) {
            if (FontUtils.needsDownload()) {
                refreshGoldTask();
            }
            InputStartListener listener = inputListener;
            if (listener != null) {
                listener.onInputStart(attribute, restarting);
            }
            // True when either package name is null or the names differ. It is computed before
            // startInputSession runs, and handleClipboardState relies on it.
            boolean isNewPackage = currentPackageName == null || attribute.packageName == null ||
                    !attribute.packageName.equals(currentPackageName);
            inputViewRestarted = false;
            // When startInputSession refuses the session, everything after this point is skipped,
            // including the listener callbacks.
            if (!startInputSession(attribute, restarting, isNewPackage)) {
                return;
            }
            handleClipboardState(isNewPackage);
            if (logger != null) {
                logger.isPortraitFoldingScreen(resources.getConfiguration());
                logger.onStartInputView(attribute, restarting, candidateContainer);
            }
            if (candidateContainer != null && candidateContainer.getGifDrawable() != null) {
                candidateContainer.getGifDrawable().start();
            }
            CandidateSettings.getInstance().onInputViewStarted();
            OffsetCacheUtils.getInstance().setPortState(isPortraitMode());
            refreshLayoutState();
            CandidateThemeApplier.applyTheme(candidateContainer);
            GifStorage.recordInputSource(restarting, currentPackageName);
            if (CandidateSettings.getInstance().isEnabled()) {
                scheduleCandidateRefresh();
            }
            CandidateSettings.getInstance().setInputInfo(attribute);
            if (candidateContainer != null) {
                candidateContainer.setWholeRegionDisable(false);
            }
            KeyBoardPopupWindowManager.Companion.getInstance().hideAddCustomWordPopupWindow();
            setCandidatesViewShown(true);
            updateFullscreenMode();
            scheduleHeightRecalc();
            if (goldTaskVisible && HandwritingSettings.getInstance().isHandwriteEnabled()) {
                ThemeLoader.applyCurrentTheme();
            }
            setupInputView(attribute);
            configureKeyboardType(attribute);
            updateKeyboardState(restarting);
            WebSearch.checkChoujiangUpdated();
            if (candidateContainer != null) {
                candidateContainer.requestLayout();
                AuthManager.getInstance().refreshAuth(false);
            }
            keyboardView.dismissAllPreviews();
            composingBuffer.setLength(0);
            composing3 = false;
            candidateTotal = 0;
            backspaceCount = 0;
            autoSpaceInserted = false;
            updateSymbolKeyboardStateHelper();
            refreshKeyboardLayout();
            if (!defaultKeysShown && !isSymbolKeyboardShown()) {
                toggleLanguageKeyHelper(true);
                refreshPinyinKeys(false);
            }

            updateCapsState(attribute);
            keyboardController.resetPendingInput();
            // Candidate state is kept only when it is dirty and UI refresh is not being skipped.
            if (!isDirty || skipUiRefresh) {
                resetCandidateState();
            }
            if (isVibrating) {
                isVibrating = false;
                insertIndex = 0;
                bottomInset2 = 0;
            }
            toggleTemporaryKeyboard();
            updateSymbolKeyboardState();
            // Chinese restores inputType; every other language restores candidateIndex4.
            handleModeKey("zh_CN".equals(candidateHandler.getLanguage()) ? inputType : candidateIndex4);
            hasPendingUpdate = candidateProvider.isEnabled();
            // This can only clear auto-shift, never set it.
            isAutoShift = isAutoShift && (candidateCount > 0 || handwritingEnabled);
            applyPrivateImeOptions(attribute.privateImeOptions);
            scheduleUiMessages();
            // The pending copy is removed first so that at most one of these messages is queued
            // from here.
            uiHandler.removeMessages(36);
            uiHandler.sendMessage(uiHandler.obtainMessage(36));
            if (candidateContainer != null) {
                candidateContainer.selectView((View) null);
            }
            if (ToolSortMiYuAct.isSortChanged()) {
                refreshTopContainer();
                ToolSortMiYuAct.setSortChanged(false);
            }
            if (isShiftLocked) {
                uiHandler.removeMessages(40);
                uiHandler.sendMessage(uiHandler.obtainMessage(40));
            }
            setPopupVisible(true);
            ClipboardSingle clipboard = ClipboardSingle.getInstance(this);
            clipboard.start();
            clipboard.showClipboardContent();
            if (!isPortraitMode() && !parentHeightSaved) {
                saveInputParentHeight(true);
            }
            // listeners is a static HashSet. A listener that adds or removes listeners from inside
            // its callback makes this loop throw ConcurrentModificationException. Null entries are
            // skipped.
            for (ServiceListener listener1 : listeners) {
                if (listener1 != null) {
                    listener1.onServiceAttached(this);
                }
            }
            GifStorage.clearPendingGif();
            InputViewTracker.beginTrace();
            postIdleLayoutUpdate();
            updateHandwritingLayout();
            InputViewTracker.endTrace();
        }
    }

    @Override
    public void updateFullscreenMode() {
        setCandidatesViewShown(true);
        super.updateFullscreenMode();
    }

    // 主线程空闲时刷新金币任务视图
    private void postIdleLayoutUpdate() {
        // MessageQueue is reachable through Looper.getQueue() only from API 23. Older versions
        // fall back to an ordinary post. Returning false removes the idle handler after a single
        // run.
        if (Build.VERSION.SDK_INT >= 23) {
            Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    refreshGoldTaskView(false);
                    return false;
                }
            });
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshGoldTaskView(false);
                }
            });
        }
    }

    // 输入容器尚未布局时，重新应用主题并切换手写键盘
    private void updateHandwritingLayout() {
        // Only acts while the container exists but has not been laid out, meaning its height is
        // still 0.
        if (inputContainer == null || inputContainer.getHeight() != 0) {
            return;
        }
        if (ThemeLoader.isThemeReady()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ThemeLoader.applyCurrentTheme();
                    if (inputContainer != null) {
                        attachPopupBackground(inputContainer);
                        inputContainer.requestLayout();
                    }
                }
            });
        }
        // The flag is cleared before posting so that repeated calls queue only one delayed
        // relayout. The mode is 5 for full-screen handwriting and 4 otherwise.
        if (pendingHandwritingRelayout && HandwritingSettings.getInstance().isHandwriteEnabled()) {
            pendingHandwritingRelayout = false;
            inputContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThemeLoader.applyCurrentTheme();
                    switchKeyboardMode(HandwritingSettings.getInstance().isFullScreenMode() ? 5 : 4, true);
                }
            }, 200L);
        }
    }

    // 向 uiHandler 发送输入视图启动后的消息
    private void scheduleUiMessages() {
        // Skipping also leaves the static hint flag and the feature refresh untouched.
        if (skipUiRefresh) {
            return;
        }
        // Pending copies are removed before resending so repeated input starts don't stack
        // duplicate messages.
        uiHandler.removeMessages(16);
        uiHandler.removeMessages(19);
        uiHandler.removeMessages(35);
        if (!isLongPressing) {
            uiHandler.sendMessage(uiHandler.obtainMessage(16));
        }
        uiHandler.sendMessage(uiHandler.obtainMessage(35));
        if (logger != null && logger.isKeyBoardShowing()) {
            uiHandler.sendMessage(uiHandler.obtainMessage(19));
        }
        // This static flag is shared by all instances. When it is set, message 22 is sent again
        // after 1000 ms.
        hasWebSearchHint = FUZZY_HINT_ENABLED && SettingsStore.isPinyinFuzzyState() && SettingsStore.isFuzzyHintEnabled();
        if (hasWebSearchHint) {
            uiHandler.removeMessages(22);
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(22), 1000L);
        }
        ExtraFeatureManager.getInstance().refreshFeatures();
        // Comparing from the constant side means a null package name simply fails the check.
        if ("com.tencent.mobileqq".equalsIgnoreCase(currentPackageName)) {
            uiHandler.removeMessages(44);
            uiHandler.sendMessage(uiHandler.obtainMessage(44));
        }
    }

    // 键盘状态管理
    private void updateSymbolKeyboardState() {
        // A pending symbol edit takes priority over the candidate state. If neither the multi- nor
        // the single-candidate state applies, the keyboard mode is left unchanged.
        if (SymbolEditMiYuAct.isSymbolEdited()) {
            if (SymbolEditMiYuAct.getEditSymbolType() == SymbolEditMiYuAct.EditSymbolType.EDIT_SYMBOL_CN) {
                processKeyCode(3);
            } else {
                processKeyCode(2);
            }
        } else if (!isMultiCandidateState(true)) {
            if (isSingleCandidateState(true)) {
                switchKeyboardMode(5, true);
            }
        } else {
            switchKeyboardMode(inputType, true);
        }
        if (inCorrection) {
            autoCapitalize3 = false;
        }
    }

    /**
     * Entering preview mode saves both mode values and the current language. Leaving preview mode
     * restores them. This method returns early while preview mode continues.
     */
    private void toggleTemporaryKeyboard() {
        if (!temporaryKeyboardActive) {
            if (checkPreviewMode(true)) {
                temporaryKeyboardActive = true;
                gifIndex = inputType;
                lastInsertIndex = candidateIndex4;
                isEmojiShown = isChineseLanguage();
            }
            return;
        }

        if (checkPreviewMode(true)) {
            return;
        }

        temporaryKeyboardActive = false;
        // If no candidate is active, both modes are restored and the keyboard switches to the one
        // that matches the language saved on entry. Otherwise only the mode for the current
        // language is restored, with no switch.
        if (!isCandidateActive) {
            inputType = gifIndex;
            candidateIndex4 = lastInsertIndex;
            int targetMode = isEmojiShown ? inputType : candidateIndex4;
            switchKeyboardMode(targetMode, true);
        } else if (isChineseLanguage()) {
            candidateIndex4 = lastInsertIndex;
        } else {
            inputType = gifIndex;
        }
    }

    // 键盘尺寸管理
    private void scheduleHeightRecalc() {
        // In game mode the height is measured right away. Otherwise the work is posted so that it
        // runs after the container has had a layout pass.
        if (GameKeyboardController.isGameModeEnabled()) {
            recalcKeyboardHeight(0, true);
            return;
        }
        if (inputContainer == null) {
            return;
        }
        inputContainer.post(new Runnable() {
            @Override
            public void run() {
                if (HandwritingSettings.getInstance().isHandwriteEnabled()
                        && HandwritingSettings.getInstance().isFullScreenMode()) {
                    int handHeight = (int) (HWKeyboardMiYuView.PERCENT_SCALE * 2 * getHeightScale());
                    recalcKeyboardHeight(handHeight, false);
                } else {
                    recalcKeyboardHeight(0, false);
                }
            }
        });
    }

    public void recalcKeyboardHeight(int keyboardHeight, boolean measure) {
        int extraHeight = 0;
        try {
            int keyboardHeightPx = keyboardHeight;
            // A height of 0 means the caller wants the height measured. measure(0, 0) passes
            // UNSPECIFIED specs, so the view reports its natural size.
            if (keyboardHeight == 0) {
                if (measure) {
                    inputContainer.measure(0, 0);
                }
                keyboardHeightPx = inputContainer.getMeasuredHeight();
            }
            int orientation = getResources().getConfiguration().orientation;
            int screenHeight = DrawableUtils.getScreenSize(getApplicationContext())[1];

            if (measure) {
                candidateContainer.measure(0, 0);
            }
            int topHeight = candidateContainer.getMeasuredHeight();
            // The first measured candidate height becomes the baseline. Any later reading more
            // than 300 px above it is treated as a glitch and replaced by the baseline. For
            // example, with a baseline of 120 a reading of 500 becomes 120, but 400 is kept.
            if (baseCandidateHeight == 0) {
                baseCandidateHeight = topHeight;
            }

            if (topHeight - baseCandidateHeight > 300) {
                topHeight = baseCandidateHeight;
            }
            int navBarHeight = DrawableUtils.getNavigationBarHeight(this);

            // Landscape or large screen. Worked example: screen 2400, keyboard 800, top 120,
            // status bar 80 and extra 300 give a padding of 2400-800-120-80-300 = 1100. Game mode
            // also subtracts the navigation bar.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE || isLargeScreen()) {
                if (isExtractViewShown() && (!HandwritingSettings.getInstance().isHandwriteEnabled()
                        || !HandwritingSettings.getInstance().isFullScreenMode())) {
                    KeySwitchScale.keyboardTopPadding = 0;
                } else {
                    if (candidateContainer.toolbarView != null) {
                        topHeight = candidateContainer.toolbarView.getMeasuredHeight();
                    }
                    if (!isHandwritingKeyboardShown() || !HandwritingSettings.getInstance().isFullScreenMode()) {
                        extraHeight = 300;
                    }
                    int statusBarHeight = ScreenUtils.getStatusBarHeight(this, isPortraitMode(), getWindow().getWindow());
                    if (GameKeyboardController.isGameModeEnabled()) {
                        KeySwitchScale.keyboardTopPadding = screenHeight - keyboardHeightPx - topHeight - statusBarHeight - navBarHeight - extraHeight;
                    } else {
                        KeySwitchScale.keyboardTopPadding = screenHeight - keyboardHeightPx - topHeight - statusBarHeight - extraHeight;
                    }
                }

                // Unlike the portrait branch, this top space does not subtract the status bar
                // height.
                KeySwitchScale.keyboardTopSpace = screenHeight - keyboardHeightPx - topHeight - navBarHeight;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int portraitExtraHeight;
                // extraHeight is still 0 on this path because only the landscape branch assigns
                // it. So full-screen handwriting gets no extra height, and every other portrait
                // layout reserves 300.
                if (isHandwritingKeyboardShown() && HandwritingSettings.getInstance().isFullScreenMode()) {
                    portraitExtraHeight = extraHeight;
                } else {
                    portraitExtraHeight = 300;
                }
                int statusBarHeight = ScreenUtils.getStatusBarHeight(this, isPortraitMode(), getWindow().getWindow());
                KeySwitchScale.keyboardTopPadding = screenHeight - keyboardHeightPx - topHeight - statusBarHeight - navBarHeight - portraitExtraHeight;
                KeySwitchScale.keyboardTopSpace = screenHeight - keyboardHeightPx - topHeight - statusBarHeight - navBarHeight;
            }

            setDecorPaddingTop(KeySwitchScale.keyboardTopPadding);
        } catch (Exception e) {
            com.cyralin.llibrary.bugtags.BugtagsManager.Reporter.getInstance().sendException(e);
        }
    }

    /**
     * Measures with unspecified size and returns 0 when there is no top container.
     */
    public int measureCandidateHeight() {
        CandidateViewTopContainer container = candidateTopContainer;
        if (container != null) {
            container.measure(0, 0);
            return candidateTopContainer.getMeasuredHeight();
        }
        return 0;
    }

    public void setDecorPaddingTop(int top) {
        try {
            ViewGroup decorView = (ViewGroup) getWindow().getWindow().getDecorView();

            int leftInset = getKeyboardConfig().getLeftInset();

            // The top padding is applied only when there is a positive left inset and the decor's
            // left padding is still 0 or already equals that inset. In every other case all
            // padding is reset to zero, whatever top was requested.
            if (leftInset > 0 && (decorView.getPaddingLeft() == 0 || decorView.getPaddingLeft() == leftInset)) {
                decorView.setPadding(getKeyboardConfig().getLeftInset(), top, 0, 0);
            } else {
                decorView.setPadding(0, 0, 0, 0);
            }

            // In game mode the requested top padding is applied again when the padding set above
            // does not match it.
            if (decorView != null && decorView.getPaddingTop() != top) {
                if (GameKeyboardController.isGameModeEnabled()) {
                    decorView.setPadding(leftInset, top, 0, 0);
                }
            }
        } catch (Exception e) {
            com.cyralin.llibrary.bugtags.BugtagsManager.Reporter.getInstance().sendException(e);
        }
    }

    // 窗口隐藏时执行
    @Override
    public void onWindowHidden() {
        // The closed flag and the hidden callback fire before the framework's own hide handling.
        SwitchConfig.mKeyboardIsClosed = true;
        KeyboardStateCallback callback = activeCallbackHolder;
        if (callback != null) {
            callback.onKeyboardHidden();
        }
        super.onWindowHidden();
        windowShown = false;

        if (keyboardView != null) {
            keyboardView.closePopups();
        }
        if (candidateView != null) {
            ComposingManager.getInstance().reset();
        }
        if (keyboardView != null) {
            keyboardView.resetTouchState();
        }
        refreshCandidateContainer();
        if (goldTaskView != null) {
            goldTaskView.hide();
        }
        GifCacheManager.getInstance().clear();
        // Only full-screen handwriting releases and destroys the engine, always in that order.
        if (HandwritingSettings.getInstance().isHandwriteEnabled() &&
                HandwritingSettings.getInstance().isFullScreenMode()) {
            ScreenUtils.clearCache();
            HandwritingEngine.getInstance().release();
            HandwritingEngine.getInstance().destroy();
        }
        if (candidateContainer != null) {
            candidateContainer.reset();
            resetSession();
        }
        ImageCache.clear(this);
        GifStorage.setKeyboardVisible(false);
        forceCandidateRefresh = false;
        if (candidateContainer != null) {
            candidateContainer.setExpanded(false);
        }
        TaskScheduler.getInstance().dispatchKeyboardState(false, candidateContainer);
        lastEventType = 0;
        // Hiding clears the destroyed flag so that the next show starts fresh.
        destroyed = false;
        if (logger != null) {
            logger.onWindowHidden();
        }
        CandidateSettings.getInstance().onWindowHidden();
    }

    public boolean isWindowShown() {
        return windowShown;
    }

    // 刷新动图
    public void refreshCandidateContainer() {
        // The GIF is refreshed only when GIFs are enabled and playback is not paused.
        if (candidateContainer != null && GifStorage.isGifEnabled() && !gifPaused) {
            candidateContainer.refreshGif();
        }
    }

    /**
     * Failures are printed and swallowed. A layout pass is requested only when the caller asks for
     * one.
     */
    public void refreshGoldTaskView(boolean requestLayout) {
        if (goldTaskView != null) {
            try {
                goldTaskView.refresh();
                ThemeLoader.applyCurrentTheme();
                attachPopupBackground(inputContainer);
                if (requestLayout) {
                    inputContainer.requestLayout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
