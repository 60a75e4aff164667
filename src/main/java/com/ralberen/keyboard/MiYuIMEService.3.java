package com.ralberen.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.AuthManager;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.CandidateThemeApplier;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.ConfigManager;
import com.ralberen.keyboard.core.EventBroadcaster;
import com.ralberen.keyboard.core.ExtraFeatureManager;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.keyboard.core.ImeSettings;
import com.ralberen.keyboard.core.ScreenMetrics;
import com.ralberen.keyboard.core.TrafficStats;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.latinime.RingerStateListener;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.taobao.ClipboardSingle;
import com.ralberen.keyboard.theme.KeyboardTheme;
import com.ralberen.keyboard.util.CandidateCommitUtils;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.HomeStateTracker;
import com.ralberen.keyboard.util.InputTraceRecorder;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.SymbolSlideCalUtils;
import com.ralberen.keyboard.util.ViewInflater;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;
import com.ralberen.keyboard.view.GoldTaskView;
import com.ralberen.keyboard.view.candidatelayout.CandidateLayout;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.utils.AppHolder;
import com.cyralin.llibrary.utils.ScreenUtils;
import com.cyralin.llibrary.utils.UiStateHelper;
import com.cyralin.llibrary.utils.cache.CacheUtils;
import com.cyralin.llibrary.utils.cache.OffsetCacheUtils;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.List;
import java.util.Observer;

/**
 * Input method service that wires the keyboard view, the top candidate container and the vertical
 * candidate column together. It also listens for preference changes, GIF events, key-show and
 * key-action callbacks, and EventBroadcaster updates.
 */
public class MiYuIMEService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener,
        GifListener, ConfigConstants, CustomKeyboardView.OnKeyShowListener, CustomKeyboardView.OnKeyboardActionListener, Observer
{
    public static final float DEFAULT_GAP_DP = 16.4F;
    private static final int alphabetSize = 26;
    private static final int MSG_REFRESH_CANDIDATES = 14;
    private static final int candidateHeight = 39;
    private static final int candidateVertSpacing = 35;
    private static Context appContext;
    private static final int baseKeyHeight = 36;
    private static final int MSG_SHOW_HANDWRITING = 40;
    private static int baseWidth;
    private static final int MSG_REFRESH_CANDIDATES2 = 24;
    private static String currentPackageName;
    private static ConfigManager configManager;
    public static int bottomPadding = 32;
    private static int displayHeightPx;
    private static String localeTag;
    private static final int MSG_RESET_LAYOUT = 15;
    private static final int dispatchDelay = 37;
    private static int keyboardOrientation = 1;
    private static Rect popupBounds = new Rect();
    public static float adjustedTextSizePercent = 1.0F;
    public static EMojiManager currentLayout = EMojiManager.getInstance();

    private int candidateOffset3;
    private String composingText;
    private View inputView;
    private boolean candidateViewReady;
    private boolean configChangePending;
    CandidateView candidateView;
    private boolean gifSuppressed;
    public CandidateViewTopContainer candidateContainer;
    public int bottomInset;
    CandidateViewTopContainer candidateContainer2;
    RecyclerView candidateRecycler;
    private LatinIMEShadowImpl logger;
    public int candidateTopInset;
    private int inputType;
    private boolean candidateSelected = false;
    private ContactsObserver contactsObserver;
    private InputContainerView inputContainer;
    KeyboardState keyboardState;
    private GoldTaskView goldTaskView;
    private RingerStateListener ringerStateListener;
    private CandidateView secondaryCandidateView;
    private View inputView2;
    private int vertCandidateWidth;
    private boolean inSettingsIntent;
    private BroadcastReceiver screenReceiver;
    private View rootView;
    private int candidateIndex4;
    private DrawableUtils.GestureHelper gestureHelper;
    private EditorInfo currentEditorInfo;
    private LatinKeyboardView keyboardView;
    VertCandidateAdapter vertCandidateAdapter;
    public boolean chineseMode2;
    public boolean forceEnglish;
    private CandidateHandler inputState;
    public boolean inputActive = true;
    private List<CharSequence> candidateList = null;
    protected Engine engine;
    private boolean handwriteMode;
    private boolean officialVersion;
    private boolean handwritingNeedsRebuild;
    private boolean candidateCommitted;
    public boolean forceCandidateRefresh;
    public Runnable pendingRunnable;

    abstract class GifRunnable implements Runnable {
        public boolean info;
        public GifInfoBean gifInfo;

        public void setGifInfo(GifInfoBean gifInfo)
        {
            this.gifInfo = gifInfo;
        }

        public void setActive(boolean active)
        {
            this.info = active;
        }
    }

    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean info;

        public void setGifInfo(GifInfoBean gifInfo)
        {
            this.gifInfo = gifInfo;
        }

        public void setPending(boolean active)
        {
            this.info = active;
        }
    }

    public interface ServiceListener {
        void onServiceAttached(MiYuIMEService service);

        void onServiceCreated(MiYuIMEService service);
    }

    private class Bounds {
        int bottom;
        int left;
        int right;
        int top;
    }

    private class Margins {
        int bottom;
        int left;
        int right;
        int top;
    }

    @Override
    public void onDestroy()
    {
        try {
            // If handwriting is enabled and the candidate view is not in state 0, a delete key is
            // sent before teardown. Any exception is swallowed so the rest of onDestroy still
            // runs.
            if (HandwriteManager.getInstance().isHandwriteEnabled() && getCandidateView().getCandidateState() != 0) {
                sendDeleteKey();
            }
        } catch (Exception e) {

        }
        ClipboardSingle.getInstance(this).onDestroy();
        if (this.gestureHelper != null) {
            this.gestureHelper.release();
        }
        ImeSettings.getInstance().release();

        if (CommonSymbolStore.getInstance().hasUnsavedData()) {
            CommonSymbolStore.getInstance().save();
        }

        KeyBoardPopupWindowManager.Companion.getInstance().hideAllPopupWindow();
        // This field is static and shared, so clearing it here affects every later reader until it
        // is assigned again.
        currentLayout = null;

        // User data is saved before the logger, receivers and config manager are released.
        engine.saveUserData(getApplicationContext());
        InputTraceRecorder.Companion.getInstance().appendTimedLog("LatinIME    onDestroy     saveUserData  ");
        if (this.logger != null) {
            this.logger.release();
        }
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        if (this.screenReceiver != null) {
            unregisterReceiver(this.screenReceiver);
        }
        if (this.ringerStateListener != null)
            unregisterReceiver(this.ringerStateListener);
        if (this.contactsObserver != null) {
            getContentResolver().unregisterContentObserver(this.contactsObserver);
        }
        // The config manager is static. A failed close is only printed, and the field is cleared
        // either way so it is not closed a second time.
        if (null != configManager) {
            try {
                configManager.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            configManager = null;
        }
        TrafficStats.getInstance().release();
        ComposingManager.getInstance().resetAndHide();
        ExtraFeatureManager.getInstance().release();
        // A failure in the platform teardown is reported rather than thrown, so the observer
        // removal and session clear below always run.
        try {
            super.onDestroy();
        } catch (Exception e) {
            BugTagsManager.Companion.getInstance().sendException(e);
        }

        HomeStateTracker.setTracking(false);
        EventBroadcaster.getInstance().deleteObserver(this);
        AuthManager.clearSession();
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // A null receiver is skipped, so callers can pass fields that were never assigned.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration)
    {
        // The cached sizes are zeroed before anything else in this method reads screen dimensions.
        ScreenMetrics.cachedWidth = 0;
        ScreenMetrics.cachedHeight = 0;
        try {
            if (GifStorage.isSwitchOn()) {
                clearCandidateBackground();
            }
        } catch (Exception e) {
            BugTagsManager.Companion.getInstance().sendException(e);
        }
        if (logger != null) {
            logger.isPortraitFoldingScreen(paramConfiguration);
        }
        OffsetCacheUtils.getInstance().setPortState(paramConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT);
        DrawableUtils.refresh();

        boolean needResetLayout = AppContext.updateOrientation(paramConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT);
        configChangePending = false;
        handwritingNeedsRebuild = true;
        // chineseMode2 stays true until the delayed runnable below clears it about 100 ms later.
        // While it is true, onCreateInputView skips loadInputTypes.
        chineseMode2 = true;
        gifSuppressed = false;

        // composingText holds the last locale string seen here. It starts as null, so the first
        // configuration change always reloads preferences.
        String locale = paramConfiguration.locale.toString();

        // Reload input preferences when the system locale changes
        if (!TextUtils.equals(locale, composingText)) {
            composingText = locale;
            if (inputState != null) {
                inputState.setPreferences(PreferenceManager.getDefaultSharedPreferences(this));
                inputState.setLocale(paramConfiguration.locale);
                selectCandidateNav(true, true);
            }
            refreshSymbolLabels(true);
        }
        // keyboardOrientation starts at 1, which is Configuration.ORIENTATION_PORTRAIT. A
        // landscape change, or a reset requested by updateOrientation, rebuilds the layout metrics
        // and popup bounds.
        if (paramConfiguration.orientation != keyboardOrientation || needResetLayout) {
            resetViews();

            if (null != keyboardView && null != candidateView) {
                getCandidateIndex();
                candidateViewReady = false;
                resetCandidateState();
            }
            keyboardOrientation = paramConfiguration.orientation;
            resetLayoutMetrics();
            addListener(this);
            removeListener(this);
            // A fresh Rect is assigned before updatePopupBounds, so no bounds from the previous
            // orientation carry over.
            popupBounds = new Rect();
            updatePopupBounds();
            forceEnglish = true;
        }

        // Failures in the platform handler are only printed, so the delayed refresh below is still
        // posted.
        try {
            super.onConfigurationChanged(paramConfiguration);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        // After about 100 ms, orientation is applied again, the current package name is stored
        // when an editor is attached, game mode is refreshed, and chineseMode2 is cleared before
        // the theme views are refreshed.
        AppHolder.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppContext.updateOrientation(paramConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT);

                EditorInfo localEditorInfo = getCurrentInputEditorInfo();
                if (localEditorInfo != null) {
                    MiYuIMEService.currentPackageName = localEditorInfo.packageName;
                }
                GameKeyboardController.refreshGameMode();
                chineseMode2 = false;
                refreshThemeViews();
            }
        }, 100);

        // UI state is kept only when handwriting is both enabled and in full-screen mode.
        if (!HandwriteManager.getInstance().isHandwriteEnabled() || !HandwriteManager.getInstance().isFullScreenMode()) {
            UiStateHelper.reset();
        }

        ensureKeyboardConfiguration();
    }

    @Override
    public View onCreateInputView() {

        DrawableUtils.refresh();

        AppContext.updateOrientation(ScreenUtils.isPortrait(this));

        if (!SettingsStore.getBoolean2("go_into_setting_from_inputview")) {
            this.inSettingsIntent = true;
            SettingsStore.setBoolean("go_into_setting_from_inputview", true);
            this.inSettingsIntent = false;
        }

        // In this mode no input view is created; null is returned after opening the page.
        if (handwriteMode) {
            openLowVersionPage();
            return null;
        }
        resetLayoutMetrics();

        addListener(this);
        removeListener(this);
        updatePopupBounds();

        // The previous keyboard view is hidden, its bitmap is released, and it is detached from
        // keyboardState before a new one replaces it.
        if (keyboardView != null) {
            keyboardView.setAlpha(0.0f);
            keyboardView.releaseBitmap();
            if (keyboardState != null) {
                keyboardState.release();
                keyboardState.setKeyboardView(null);
            }
            keyboardView = null;
            candidateRecycler = null;
        }

        if (inputContainer != null) {
            com.ralberen.keyboard.view.BaseAnimDrawable bg = (com.ralberen.keyboard.view.BaseAnimDrawable) inputContainer.getBackground();
            if (bg != null) {
                bg.setAnimationState(false, null);
            }
        }
        if (!chineseMode2) {
            loadInputTypes();
        }

        // Reuse a prepared input view when one is cached and not attached yet
        inputContainer = (InputContainerView) ViewInflater.obtainInputView();

        // A cached view is reused only if it has no parent. A view that is already attached cannot
        // be added to a new parent, so a fresh one is inflated instead.
        if (this.inputContainer == null || this.inputContainer != null && this.inputContainer.getParent() != null) {
            inputContainer = (InputContainerView) this.getLayoutInflater().inflate(R.layout.input_9keys, null);
        }
        rootView = this.inputContainer.findViewById(R.id.keyboardView9KeysParent);
        keyboardView = (LatinKeyboardView) this.inputContainer.findViewById(R.id.keyboardView9Keys);
        HandwriteManager.getInstance().setContainer(rootView);
        DrawableUtils.setBackgroundView(rootView);
        keyboardView.setOfficialVersion(officialVersion);
        keyboardView.setService(this);

        // Example: displayHeightPx 1920 with a keyboard padding of 700 px gives 1220.
        candidateTopInset = displayHeightPx - getKeyboardPaddingPx();
        KeyboardOffsetUtil.applyKeyboardHeight(candidateTopInset);

        keyboardState.initialize();
        keyboardState.setKeyboardView(keyboardView);

        this.keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setOnKeyShowListener(this);
        // Handwriting settings are read from the cache inside the posted task. The defaults are:
        // handwriting off (0), mode 1, and a height equal to the candidate_vert_height dimension.
        // Portrait and landscape heights use separate keys.
        logger.post(new Runnable() {
            @Override
            public void run() {
                HandwriteManager.getInstance().setHandwriteEnabled(
                        CacheUtils.getInt(MiYuIMEService.this, "inputtype_handwrite", 0) == 1);
                HandwriteManager.getInstance().setHandwriteMode(CacheUtils.getInt(MiYuIMEService.this, "handwrite_mode", 1));
                if (isPortraitMode()) {
                    HandwriteManager.getInstance().setKeyboardHeight(
                            CacheUtils.getInt(MiYuIMEService.this, "input_parent_por_height", (int) appContext.getResources().getDimension(R.dimen.candidate_vert_height)),
                            false);
                } else {
                    HandwriteManager.getInstance().setKeyboardHeight(
                            CacheUtils.getInt(MiYuIMEService.this, "input_parent_land_height", (int) appContext.getResources().getDimension(R.dimen.candidate_vert_height)),
                            false);
                }
            }
        });
        keyboardView.setAdjustedKayboardTextSizePercent(adjustedTextSizePercent);

        setupInputViews();
        updateKeyTheme();
        if (logger != null) {
            logger.initPlayThread();
        }
        // In game mode the container is still returned but drawn fully transparent.
        if (GameKeyboardController.gameMode) {
            inputContainer.setAlpha(0.0f);
        } else {
            inputContainer.setAlpha(1.0f);
        }
        return inputContainer;
    }

    private void setupInputViews() {
        int inputType2 = 0;
        // The zh_CN language uses inputType; every other language uses candidateIndex4. Values 4
        // and 5 clear handwriting first.
        if ("zh_CN".equals(inputState.getLanguage())) {
            inputType2 = inputType;
        } else {
            inputType2 = candidateIndex4;
        }
        if (inputType2 == 4 || inputType2 == 5) {
            clearHandwriting();
        }

        setupVertCandidates();
    }

    public void resetCandidateSelected() {
        this.candidateSelected = false;
    }

    private void setupVertCandidates() {
        candidateRecycler = (RecyclerView) inputContainer.findViewById(R.id.rv_candidate_vert);
        candidateRecycler.setLayoutManager(new LinearLayoutManager(appContext));
        inputView = inputContainer.findViewById(R.id.candidate_vert_parent);
        inputView.setPadding(0, 1, 0, 0);
        // The vertical candidate column takes a fixed percentage of the usable width
        vertCandidateWidth = (int) ((getMaxWidth() - getLeftInset() - getRightInset()) * DEFAULT_GAP_DP / 100.0F);
        inputView.setLayoutParams(new RelativeLayout.LayoutParams(vertCandidateWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
        keyboardState.setVertCandidateParent(inputView);
        vertCandidateAdapter = new VertCandidateAdapter(appContext, this);
        candidateRecycler.setAdapter(vertCandidateAdapter);
        candidateRecycler.setBackground(KeyboardTheme.candidateVertBackground);
        vertCandidateAdapter.setOnItemClickListener(new VertCandidateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i, CharSequence sequence) {
                // Both flags are set before the commit so that code reacting to the commit sees
                // them.
                candidateSelected = true;
                candidateCommitted = true;
                CandidateCommitUtils.commitCandidate(logger, sequence, false, forceCandidateRefresh, false,
                        false, false, inputState.getLanguage(), inputType, candidateIndex4);
                // The first argument is 0 for zh_CN and 1 for every other language.
                SymbolSlideCalUtils.recordSymbol(!"zh_CN".equals(inputState.getLanguage()) ? 1 : 0, sequence);
                // The scroll position is saved before the list is scrolled back to the top below.
                CandidateCommitUtils.saveScrollPosition(candidateRecycler.getLayoutManager(), i, localeTag);
                onVertCandidateSelected(i, sequence);
                if (candidateRecycler != null) {
                    candidateRecycler.scrollToPosition(0);
                }
            }
        });
        // Selection is cleared to -1, then the column is filled from candidateList, which is null
        // until candidates arrive.
        updateVertCandidateSelection(-1);
        setVertCandidates(candidateList, false, false, false);
    }

    public void hideCandidateVertParent() {
        View view = inputView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            inputView.setVisibility(View.GONE);
        }
    }

    private void showCandidateVertParent() {
        View view = inputView;
        if (view == null) {
            // If the column was never built, it is created here instead of being shown.
            setupVertCandidates();
        } else if (view != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            setupVertCandidates();
        }
    }

    /**
     * Returns the gold task height only when the feature is enabled and the device is not in
     * landscape. Otherwise, or on any exception, it returns 0.
     */
    public static int getGoldTaskViewHeight() {
        try {
            if (SettingsStore.isGoldTaskOn() && AppHolder.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                return StringUtils.getDimension(R.dimen.gold_task_view_height);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getCandidateContainerHeight() {
        if (candidateContainer2 != null) {
            return candidateContainer2.getHeight();
        }
        // Before the container exists, a computed height is returned instead of a measured one.
        return getCandidateHeightPx2();
    }

    @Override
    public View onCreateCandidatesView() {
        // When candidates are disabled, no candidates view is created.
        if (AppContext.isCandidatesDisabled()) {
            return null;
        }
        if (this.candidateView != null) {
            this.candidateView.setAlpha(0);
            this.candidateView = null;
        }
        this.candidateContainer2 = (CandidateViewTopContainer) ViewInflater.obtainCandidateView();
        // The same reuse rule as the input view applies: a cached container with a parent is
        // replaced by a fresh inflation.
        if (this.candidateContainer2 == null || this.candidateContainer2 != null && this.candidateContainer2.getParent() != null) {
            this.candidateContainer2 = (CandidateViewTopContainer) getLayoutInflater().inflate(R.layout.candidates_new, null);
        }
        this.candidateContainer2.bindService(this);
        this.inputView2 = this.candidateContainer2.findViewById(R.id.candidate_top_candidate);
        this.goldTaskView = this.candidateContainer2.getGoldTaskView();
        CandidateLayout candidateLayout = this.candidateContainer2.getCandidateLayout();
        if (candidateLayout != null) {
            candidateLayout.setService(this);
            candidateLayout.setEngine(this.engine);
        }

        this.secondaryCandidateView = this.candidateContainer2.getCandidateView();
        if (this.secondaryCandidateView != null) {
            this.secondaryCandidateView.setOwnerIsInputViewContainer(false);
        }
        // candidateView and secondaryCandidateView refer to the same object, and that object is
        // what CandidateSettings and ComposingManager receive.
        this.candidateView = this.secondaryCandidateView;
        CandidateSettings.getInstance().setCandidateView(candidateView);
        ComposingManager.getInstance().setCandidateView(candidateView);
        CandidateSettings.getInstance().setTopContainer(candidateContainer2);
        AuthManager.getInstance().setContainer(candidateContainer2);
        setCandidatesViewShown(true);
        // Example: baseWidth 800 with a candidate height of 120 px gives 680. When suppressed, the
        // minimum keyboard height is applied instead.
        this.bottomInset = baseWidth - getCandidateHeightPx();

        KeyboardOffsetUtil.applyCandidateHeight(isSuppressed() ? getKeyboardHeightMin() : bottomInset);
        updatePopupLayout();

        if (logger != null) {
            logger.setGoldTaskView(goldTaskView);
        }
        this.candidateContainer = candidateContainer2;
        HandwriteManager.getInstance().setImeService(this);
        ComposingManager.getInstance().setImeService(this);
        if (GameKeyboardController.gameMode) {
            this.candidateContainer.setAlpha(0.0f);
        } else {
            this.candidateContainer.setAlpha(1.0f);
        }
        CandidateThemeApplier.apply(candidateContainer2);
        // Attachment to the service waits until the main thread is idle. Looper.getQueue needs API
        // 23, so older versions wait a fixed 500 ms instead.
        postCandidateIdleHandler();

        // The inflater cache is cleared only after both the input view and the candidate container
        // have been obtained from it.
        ViewInflater.clearCache();
        return candidateContainer;
    }

    private void postCandidateIdleHandler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    attachCandidateContainer();
                    ComposingManager.getInstance().refreshComposing();
                    // Returning false removes this idle handler after its first run.
                    return false;
                }
            });
        } else {
            AppHolder.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    attachCandidateContainer();
                    ComposingManager.getInstance().refreshComposing();
                }
            }, 500);
        }
    }

    private void attachCandidateContainer() {
        if (candidateContainer2 != null) {
            candidateContainer2.attachService(MiYuIMEService.this);
        }
    }

    public CandidateViewTopContainer getCandidateTopContainer() { return candidateContainer; }
}
