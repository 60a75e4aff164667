package com.ralberen.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.ActivityLauncher;
import com.ralberen.keyboard.core.FontUtils;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.biz.utils.BizUtils;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.activity.GeekModeSpecialSettingsMiYuAct;
import com.ralberen.keyboard.activity.InputRelatedMiYuAct;
import com.ralberen.keyboard.activity.ThemeCustomizeMiYuAct;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.ActionRouter;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.MainHandler;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.BaseAnimDrawable;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import java.util.Observer;

public class MiYuIMEService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener,
        GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyFilter, Observer {
    /**
     * This is the drawable currently used as the input container background. attachPopupBackground
     * replaces it and stops the old one's animation.
     */
    private static BaseAnimDrawable activePopup;
    private static Resources resources;
    private static boolean composingEnabled;
    private static boolean isSpecialMode;
    private static boolean isComposing;
    private static int normalTopHeight;
    public static int cloudTriggerDelay = 400;
    private static int candidateIndex2;
    private static boolean showKeyHints;
    private static boolean showKeyBorders;
    private static int expandedTopHeight;
    private static int composingStart;
    private static String localeTag;
    private static int activeIndex;
    private static Drawable keyBackground;
    public static boolean autoCapitalize6 = true;
    private static boolean isHalfWidth = false;
    private static boolean isCollapsed = false;
    private  static float currentTextScale = 1.0f;
    private static Rect popupBounds = new Rect();
    private static int anchorX = 0;
    private static int anchorY = 0;
    private static boolean autoSelectFirst = true;
    private boolean inputStarted;
    private boolean autoCompleteEnabled;
    private boolean committing;
    private int associationMode;
    private CharSequence composingText2;
    private CandidateView candidateView;
    private int candidateHeight2;
    private boolean quickFixesEnabled;
    CandidateViewTopContainer candidateContainer2;
    private boolean settingsLoaded;
    private int inputType;
    private boolean smartEnglishAutoSpace;
    private boolean handwritingEnabled;
    private InputContainerView inputContainer;
    private HWKeyboardMiYuView handwritingView;
    private CandidateView secondaryCandidateView;
    private int cloudDelayDefault;
    private View inputView2;
    private boolean autoPunctuationEnabled;
    private int candidateOffset2;
    private int bottomInset2;
    /**
     * The field is volatile, so a value written from another thread is seen by later reads.
     */
    private volatile boolean isTyping;
    private boolean autoCapitalize5;
    private int presetDataState;
    private int cachedMode;
    private LatinKeyboardView keyboardView;
    private int clickCount;
    private boolean geekSettingsApplied;
    private CandidateHandler inputState;
    private boolean capsLocked;
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private boolean enabled = true;
    private boolean candidateCleared = false;
    private Rect contentRect = new Rect();
    protected Engine engine;


    /**
     * Holds the GIF info and active flag for a queued task. Subclasses supply run().
     */
    abstract class GifRunnable implements Runnable {
        public boolean active;

        public GifInfoBean gifInfo;

        public void setGifInfo(GifInfoBean info) {
            this.gifInfo = info;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    /**
     * Idle-time counterpart of GifRunnable. It carries the GIF info and a pending flag for
     * queueIdle().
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

    /**
     * Callbacks for when this service is created and destroyed.
     */
    public interface ServiceLifecycleListener {
        void onServiceCreated(MiYuIMEService service);

        void onServiceDestroyed(MiYuIMEService service);
    }

    private class Bounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    public void launchActivityTyped(Class<? extends Activity> clazz, boolean noHistory, int tab) {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        CandidateViewTopContainer container = candidateContainer2;
        if (container != null) {
            // The whole candidate region is disabled before the keyboard closes and the activity
            // launches.
            container.setWholeRegionDisable(true);
        }

        closeKeyboard();
        Intent intent = new Intent(this, clazz);
        intent.putExtra("com.brinotro.chocolateime.extra_external", true);
        intent.putExtra("show.splash", false);
        intent.putExtra("extra_from_where", "key_board");
        intent.putExtra("type", tab);

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context.
        // CLEAR_TOP together with SINGLE_TOP reuses a running instance instead of stacking a new
        // one.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP;

        // With no history, the activity leaves the back stack once the user navigates away.
        if (noHistory) {
            flags |= Intent.FLAG_ACTIVITY_NO_HISTORY;
        }

        intent.addFlags(flags);
        ActivityLauncher.launch(this, intent);
    }

    public void launchActivityWithAd(Class<? extends Activity> clazz, int tab) {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        CandidateViewTopContainer container = candidateContainer2;
        if (container != null) {
            container.setWholeRegionDisable(true);
        }

        closeKeyboard();
        Intent intent = new Intent(this, clazz);
        intent.putExtra("com.brinotro.chocolateime.extra_external", true);
        intent.putExtra("show.splash", false);
        intent.putExtra("extra_from_where", "key_board");
        intent.putExtra("type", tab);
        intent.putExtra("extra_show_ad", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityLauncher.launch(this, intent);
    }

    public void launchActivity(Class<? extends Activity> clazz) {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        // Tab 4 is the default page. launchActivityTyped repeats the click check.
        launchActivityTyped(clazz, false, 4);
    }

    public void openThemeManager() {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        CandidateViewTopContainer container = candidateContainer2;
        if (container != null) {
            container.setWholeRegionDisable(true);
        }

        closeKeyboard();
        ActionRouter.Companion.openThemeManager(this);
    }

    public void openPanelDelayed() {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        // The panel opens right away. Disabling the candidate region and closing the keyboard
        // follow 500 ms later on the main handler. The field is read again when the delayed task
        // runs.
        MainHandler.get().postDelayed(() -> {
            if (candidateContainer2 != null) {
                candidateContainer2.setWholeRegionDisable(true);
            }
            closeKeyboard();
        }, 500);

        ActionRouter.Companion.openPanel(this);
    }

    public void openThemeCustomize() {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        CandidateViewTopContainer container = candidateContainer2;
        if (container != null) {
            container.setWholeRegionDisable(true);
        }

        closeKeyboard();
        Intent intent = new Intent(this, ThemeCustomizeMiYuAct.class);
        intent.putExtra("extra_from_where", "key_board");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void openSettingsPanel() {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        // Any failure while routing to settings is reported rather than thrown back to the caller.
        try {
            if (candidateContainer2 != null) {
                candidateContainer2.setWholeRegionDisable(true);
            }

            closeKeyboard();
            ActionRouter.Companion.openSettings(this);
        } catch (Exception e) {
            BugTagsManager.getInstance().reportException(e);
        }
    }

    public void openInputSettings() {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        // Same ordering as openPanelDelayed: the settings activity starts first, and the keyboard
        // closes 500 ms later.
        MainHandler.get().postDelayed(() -> {
            if (candidateContainer2 != null) {
                candidateContainer2.setWholeRegionDisable(true);
            }
            closeKeyboard();
        }, 500);

        Intent intent = new Intent(this, InputRelatedMiYuAct.class);
        intent.putExtra("intent_extra_index", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    // Returns 0 when the preset data version is unchanged, 1 after an upgrade and -1 after a downgrade.
    private int checkPresetDataVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int action = -1;
        int oldVersion = prefs.getInt("preset_user_data_version", -1);
        int newVersion = PresetDataVersion.getVersion();
        if (oldVersion != newVersion) {
            engine.setUserDataLoaded(true);
            // commit() writes synchronously, so the new version is on disk before the result is
            // returned. Later calls then report 0.
            prefs.edit().putInt("preset_user_data_version", newVersion).commit();
            // Inside this branch the versions differ, so "<=" is effectively "<". A missing key
            // reads as -1, so a first run counts as an upgrade whenever the current version is
            // above -1. A downgrade keeps action at -1, but the new version is still stored.
            if (oldVersion <= newVersion) {
                action = 1;
            }
        } else {
            action = 0;
        }
        return action;
    }

    public void setKeyboardVisible(boolean visible) {
        this.isTyping = visible;
    }

    public void setCapsLocked(boolean locked) {
        this.capsLocked = locked;
    }

    /**
     * This reads the static resources field and the inputState field, so both must be set before
     * this method is called.
     */
    private void loadPreferences() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        capsLocked = SettingsStore.isCapsLockEnabled();
        isTyping = SettingsStore.isTypingEnabled();
        this.autoCapitalize5 = prefs.getBoolean("auto_cap", true);
        quickFixesEnabled = prefs.getBoolean("quick_fixes", true);
        prefs.getBoolean("has_used_voice_input", false);
        prefs.getBoolean("has_used_voice_input_unsupported_locale", false);
        Engine.setNeedTransSc2TcNative(SettingsStore.isTcInputSwitcherOn());
        handwritingEnabled = prefs.getBoolean("show_suggestions", true);
        smartEnglishAutoSpace = prefs.getBoolean("smart_english_auto_add_space", true);
        autoPunctuationEnabled = prefs.getBoolean("auto_show_punctuations", true);
        committing = false;
        autoSelectFirst = prefs.getBoolean("key_press_rhythm_sensitive", false);

        // English mode always forces this flag on and ignores the multitap preference.
        if (isEnglishMode()) {
            autoCapitalize6 = true;
        } else {
            autoCapitalize6 = prefs.getBoolean("multitap_show_candidate", true);
        }

        // Stored mode 0 becomes 1, stored 1 (the default) becomes 10, and anything else becomes 0.
        // Since isAssociationEnabled() needs a value above 1, only stored mode 1 turns association
        // on.
        int mode = prefs.getInt("association_mode", 1);
        if (mode == 0) {
            associationMode = 1;
        } else if (mode == 1) {
            associationMode = 10;
        } else {
            associationMode = 0;
        }

        boolean autoCorrectDefault = resources.getBoolean(R.bool.enable_autocorrect);
        // Auto-complete is enabled only while suggestions are shown, whatever the auto_complete
        // preference says.
        autoCompleteEnabled = prefs.getBoolean("auto_complete", autoCorrectDefault) & handwritingEnabled;
        updateShiftState();
        updateLanguageState(resources.getConfiguration().locale);
        this.inputState.loadSettings(prefs);
        localeTag = this.inputState.getLanguage();
        // This is set only when smart candidates are enabled, the language is "zh_CN" and the
        // input type is 2.
        candidateCleared = SettingsStore.isSmartCandidateEnabled() && "zh_CN".equals(localeTag) && this.inputType == 2;
    }

    public static float getCurrentScale() {
        // Both bounds are 0, so this always returns the raw scale.
        return clampScale(0.0f, 0.0f);
    }

    public boolean isAssociationEnabled() {
        return associationMode > 1;
    }

    public static float clampScale(float min, float max) {
        float result = currentTextScale;
        // A bound of zero or less turns that side off. If max is below min, the scale comes back
        // unclamped. With scale 1.5, min 0.8 and max 1.2, the result is 1.2.
        if (max >= min) {
            if (min > 0.0f && result < min) {
                result = min;
            }
            if (max > 0.0f && currentTextScale > max) {
                result = max;
            }
        } else {
            result = currentTextScale;
        }
        return result;
    }

    private boolean applyGeekSettings() {
        if (GeekMiYuAct.Companion.isAnimationChanged()) {
            // Each change flag is cleared as soon as it is seen, so the next call does not reapply
            // the same change.
            GeekMiYuAct.Companion.clearAnimationChanged();
            BaseAnimDrawable popup = activePopup;
            if (popup != null) {
                popup.setAnimationParams(GeekMiYuAct.Companion.getAnimationType(),
                    GeekMiYuAct.Companion.getAnimationSpeed(), GeekMiYuAct.Companion.getAnimationSize());
            }
        }

        if (GeekMiYuAct.Companion.isKeyStyleChanged()) {
            GeekMiYuAct.Companion.clearKeyStyleChanged();
            clickCount = 0;
            bottomInset2 = 0;
            int style = GeekMiYuAct.Companion.getKeyTextScale();
            boolean needsRefresh = false;

            if (composingStart != style) {
                composingStart = style;
                // Multiplying by 1.0f forces float division, so a style of 24 gives a scale of 1.2
                // and 20 gives 1.0. With integer division, 24/20 would truncate to 1.
                currentTextScale = composingStart * 1.0f / 20;
                needsRefresh = true;
            }

            // Key and label text sizes are reapplied whenever the key style flag is set, even if
            // the scale did not change.
            if (keyboardView != null) {
                keyboardView.setKeyTextSize(getKeyTextSize(false, false));
                keyboardView.setLabelTextSize(getKeyTextSize(false, true));
                keyboardView.refreshKeys();
            }

            int alpha = ThemeManager.alphaValue;
            if (candidateIndex2 != alpha) {
                candidateIndex2 = alpha;
                if (keyboardView != null) {
                    keyboardView.setKeyBackgroundAlpha(candidateIndex2);
                }
                if (handwritingView != null) {
                    handwritingView.setKeyBackgroundAlpha(alpha);
                }
                if (secondaryCandidateView != null) {
                    secondaryCandidateView.setBackgroundAlpha(alpha);
                }
                if (candidateContainer2 != null) {
                    candidateContainer2.setBackgroundAlpha(alpha);
                }
                needsRefresh = true;
            }

            boolean keyHints = GeekMiYuAct.Companion.isKeyHintShown();
            boolean keyBorders = GeekMiYuAct.Companion.isKeyBorderShown();
            if (showKeyHints != keyHints || showKeyBorders != keyBorders) {
                showKeyHints = keyHints;
                showKeyBorders = keyBorders;
                needsRefresh = true;
            }

            Drawable bg = ThemeManager.getKeyboardBackground();
            int keyboardMode = ThemeManager.keyboardMode;
            // A new background or keyboard mode is pushed to all five shared theme drawables. Then
            // both container backgrounds are reattached so they pick up the change.
            if (isBackgroundChanged(bg) || activeIndex != keyboardMode) {
                keyBackground = bg;
                activeIndex = keyboardMode;

                BaseAnimDrawable activity = ThemeManager.candidateKeyboardView;
                if (activity != null) {
                    activity.setBackgroundDrawable(bg);
                    activity.setKeyboardMode(keyboardMode);
                }

                BaseAnimDrawable dialog = ThemeManager.popupKeyboardView;
                if (dialog != null) {
                    dialog.setBackgroundDrawable(bg);
                    dialog.setKeyboardMode(keyboardMode);
                }

                BaseAnimDrawable picker = ThemeManager.symbolKeyboardView;
                if (picker != null) {
                    picker.setBackgroundDrawable(bg);
                    picker.setKeyboardMode(keyboardMode);
                }

                BaseAnimDrawable why = ThemeManager.currentKeyboardView;
                if (why != null) {
                    why.setBackgroundDrawable(bg);
                    why.setKeyboardMode(keyboardMode);
                }

                BaseAnimDrawable send = ThemeManager.settingsKeyboardView;
                if (send != null) {
                    send.setBackgroundDrawable(bg);
                    send.setKeyboardMode(keyboardMode);
                }

                if (inputContainer != null) {
                    attachPopupBackground(inputContainer);
                }
                if (candidateContainer2 != null) {
                    attachPopupKeyboardBackground(candidateContainer2.getCandidateAndGoldParent());
                }
            }

            boolean halfWidth = GeekMiYuAct.Companion.isHalfWidthEnabled();
            boolean collapsed = GeekMiYuAct.Companion.isCollapseEnabled();
            if (isHalfWidth != halfWidth || isCollapsed != collapsed) {
                isHalfWidth = halfWidth;
                isCollapsed = collapsed;
                updateLanguageState(FontUtils.getLocale());
                needsRefresh = true;
            }

            // The custom-word popup typeface is refreshed on every key style change, whether or
            // not a keyboard refresh follows.
            KeyBoardPopupWindowManager.Companion.getInstance().updateAddCustWordPopupActiveTypeface();
            if (needsRefresh) {
                refreshKeyboard();
                // This returns true only when a keyboard refresh was triggered.
                return true;
            }
        }
        return false;
    }

    private void updateCandidateLayout() {
        if (candidateView == null) {
            return;
        }
        if (GeekMiYuAct.Companion.isCandidateStyleChanged()) {
            GeekMiYuAct.Companion.clearCandidateStyleChanged();
            clickCount = 0;
            bottomInset2 = 0;
            candidateView.resetLayout();
            Engine.configureCandidates(false, false,
                GeekMiYuAct.Companion.getCandidateTextSize(),
                GeekMiYuAct.Companion.getCandidateSpacing());

            candidateHeight2 = GeekMiYuAct.Companion.getCandidateHeight();
            candidateOffset2 = GeekMiYuAct.Companion.getCandidateOffset();
            // The cloud delay never falls below cloudTriggerDelay. A candidate height of 350 gives
            // 400, and 500 gives 500.
            cloudDelayDefault = Math.max(cloudTriggerDelay, candidateHeight2);
            cachedMode = GeekMiYuAct.Companion.getCandidateMode();
            boolean needsAdjustment = false;
            // Special mode applies only when it is both supported and selected.
            boolean specialMode = GeekMiYuAct.Companion.isSpecialModeSupported()
                && GeekMiYuAct.Companion.isSpecialModeSelected();

            if (isSpecialMode != specialMode) {
                needsAdjustment = true;
            }

            if (!needsAdjustment) {
                int height = inputView2.getHeight();
                // From Android P on, the gold task view height is counted, so the comparison uses
                // the same total as the target input heights.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    height += getGoldTaskViewHeight();
                }
                int normalHeight = getNormalInputHeight();
                int specialHeight = getSpecialInputHeight();
                if (isSpecialMode) {
                    needsAdjustment = (height != specialHeight);
                } else {
                    needsAdjustment = (height != normalHeight);
                }
            }

            boolean specialSupported = GeekMiYuAct.Companion.isSpecialModeSupported();
            boolean specialSelected = GeekMiYuAct.Companion.isSpecialModeSelected();
            // The raw supported and selected flags are tracked separately from their combination.
            // A change to either one forces a relayout, even when the combined special mode is
            // unchanged.
            if (isComposing != specialSupported || composingEnabled != specialSelected) {
                isComposing = specialSupported;
                composingEnabled = specialSelected;
                needsAdjustment = true;
            }

            if (needsAdjustment) {
                isSpecialMode = specialMode;
                int targetHeight = isSpecialMode ? getSpecialInputHeight() : getNormalInputHeight();
                KeyboardOffsetUtil.applyCandidateHeight(targetHeight);
                bottomInset2 = 0;
                if (inputContainer != null) {
                    attachPopupBackground(inputContainer);
                }
                if (candidateContainer2 != null) {
                    attachPopupKeyboardBackground(candidateContainer2.getCandidateAndGoldParent());
                }
            }
        }
    }

    public boolean checkPreviewMode(boolean silent) {
        // A preview index of 0 or more means a geek preview is active. In that case the toast is
        // shown unless silent is set.
        if (GeekModeSpecialSettingsMiYuAct.getPreviewIndex() >= 0) {
            if (!silent) {
                DrawableUtils.showToast(getApplicationContext(), getString(R.string.geek_hint_preview_mode), Toast.LENGTH_SHORT);
            }
            return true;
        }
        return false;
    }

    public void attachPopupBackground(View target) {
        BaseAnimDrawable background = ThemeManager.candidateKeyboardView;
        BaseAnimDrawable source = activePopup;
        boolean result = false;

        if (source != null) {
            // If the drawable is already the active one, it is paused here and its animation is
            // not re-armed below. It is then resumed, so reattaching the same background does not
            // restart its animation.
            if (source.equals(background)) {
                background.setRunning(false);
                result = true;
            }
            // The previous drawable's animation is stopped before another one takes its place.
            activePopup.setAnimationEnabled(false, null);
        }

        activePopup = background;
        updatePopupBounds();
        if (background != null) {
            int height = getCandidateHeight();
            background.setVisibleRect(popupBounds);
            background.setOffset(anchorX,
                    anchorY - (height - HandwriteManager.getInstance().getDefaultMode()));
            DrawableUtils.prepareDrawable(background);
            target.setBackground(background);
            int width = DrawableUtils.getScreenSize(getApplicationContext())[0];
            // The canvas covers the full screen width and the combined candidate and keyboard
            // height. One drawable spans both areas.
            background.setCanvasSize(width, height + getKeyboardViewHeight());
            background.setAnimationEnabled(!result, ThemeManager.themeItems);
            refreshPopupBackground();
            if (result) {
                background.setRunning(true);
            }
        }

        Rect padding = new Rect();
        Drawable keyboard = ThemeManager.getKeyboardBackground();
        if (keyboard != null) {
            keyboard.getPadding(padding);
            target.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }

        // This Rect holds the four padding values, not view coordinates: right and bottom are
        // padding widths.
        contentRect.set(target.getPaddingLeft(), target.getPaddingTop(), target.getPaddingRight(), target.getPaddingBottom());
    }

    public void setPopupVisible(boolean visible) {
        BaseAnimDrawable popup = activePopup;
        if (popup != null) {
            popup.setRunning(visible);
        }
    }

    private void refreshPopupBackground() {
        BaseAnimDrawable popup = activePopup;
        if (popup != null) {
            popup.setLinkedDrawables(ThemeManager.popupKeyboardView,
                    ThemeManager.symbolKeyboardView,
                    ThemeManager.currentKeyboardView,
                    ThemeManager.settingsKeyboardView);
        }
    }

    public void attachPopupKeyboardBackground(View target) {
        BaseAnimDrawable candidate = ThemeManager.popupKeyboardView;
        // Geek mode shifts the drawable by the difference between the expanded and normal top
        // heights. Otherwise there is no shift.
        int offset = isGeekMode() ? expandedTopHeight - normalTopHeight : 0;

        updatePopupBounds();
        if (candidate != null && target != null) {
            candidate.setOffset(anchorX, anchorY - offset);
            candidate.setVisibleRect(popupBounds);
            DrawableUtils.prepareDrawable(candidate);
            target.setBackground(candidate);
        }
        refreshPopupBackground();
    }

}
