package com.ralberen.keyboard;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.core.GifCacheManager;
import com.ralberen.keyboard.core.EventMessage;
import com.ralberen.keyboard.core.ComposingHelper;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.bean.DeviceInfo;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.theme.ThemeStyle;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.UserExpCollector;
import com.ralberen.keyboard.view.GoldTaskView;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.core.AuthManager;
import com.ralberen.keyboard.core.AppSettings;
import com.ralberen.keyboard.core.FontUtils;
import com.ralberen.keyboard.core.CandidateTracker;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class MiYuIMEService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyShowFilter, Observer {
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREDICTION = 2;
    private static final int STATE_CANDIDATE_LIST = 3;
    private static final int STATE_FOUR = 4;
    private static final int STATE_FIVE = 5;
    private static final int STATE_SPLIT_LIMIT = 8;
    private static final int STATE_NINE = 9;
    private static final int MSG_DELAY_COMPOSE = 12;
    private static final int MSG_CLEAR_INPUT = 13;
    private static final int MSG_REFRESH_CANDIDATES = 14;
    private static final int MSG_RESET_LAYOUT = 15;
    /**
     * One span instance is shared; attaching it again to the same Spannable only moves it, so the
     * builder's spans are cleared before each reuse.
     */
    private static final UnderlineSpan underlineSpan = new UnderlineSpan();
    public static int lastCommitLength = 0;
    public static int composingOffset2 = 0;
    public static int selectionEnd = 0;
    public static int composingLength = 0;
    private static int lastCharCode = 0;
    private static int lastIndex = 0;
    private static float densityScale = 1.0F;
    private static MiYuIMEService instance;
    private static DeviceInfo deviceInfo = null;
    private static AppSettings configManager;
    private static boolean isShiftLocked;
    private static boolean compositionEnabled = false;
    private static boolean autoCapitalize4 = true;
    private static CallbackHolder activeCallbackHolder;
    public static Set<ServiceListener> listeners = new HashSet<>();
    private static boolean hasWebSearchHint;
    private static int paddingLeftDefault = 1;
    private static int paddingTopDefault = 2;
    private static int mainLevel = 1;
    private static int maxLevel = 3;
    private static Rect keyboardPaddingMain = new Rect();
    private static Rect keyboardPaddingAlt = new Rect();
    private static Resources resources;
    private static int keyboard9KeysStyle = 1;
    public boolean forceCandidateRefresh;
    private boolean isUserTyping = false;
    private CandidateHandler inputState;
    private ComposingHelper activeTheme = null;
    private GifCacheManager themeManager = GifCacheManager.getInstance();
    private String pendingText2 = null;
    private String cloudCategory = null;
    private List<SuggestionWordProperty> cloudSuggestions = null;
    private String cloudTag = null;
    private boolean autoCommitEnabled = true;
    private boolean candidateBarEnabled = false;
    public boolean inputActive = true;
    private SpannableStringBuilder composingSpannable = new SpannableStringBuilder();
    private int selectionOffset = 0;
    private int composingLength2;
    private boolean candidatesChanged;
    private int cursorPosition;
    private CharSequence lastCommitted;
    private int candidateCountLimit;
    private boolean handlerPending;
    private boolean isDictionaryReady;
    private int cloudDelayDefault;
    private GameKeyboardController inputTimer;
    private int cursorOffset;
    private View rootView;
    private View inputView;
    private InputContainerView inputContainer;
    CandidateViewTopContainer candidateContainer2;
    public CandidateViewTopContainer candidateContainer;
    private int candidateOffset2;
    private int candidateOffset3;
    private CandidateView candidateView;
    RecyclerView candidateRecycler;
    private GoldTaskView goldTaskView;
    private LatinKeyboardView keyboardView;
    private int cachedMode;
    private boolean goldTaskVisible;
    private InputStartListener inputListener;
    private HWKeyboardMiYuView handwritingView;
    private int inputType;
    CandidateSettings keyboardState;
    Runnable deferredAction;
    public int heightOffset;
    public int inputMode;
    CandidateListener bottomBar;
    Handler uiHandler;
    public Runnable pendingRunnable;

    public void switchToHandwriting(boolean resetInput) {
        // Without CPU support only the toast is shown, and the usage record below is skipped.
        if (!com.ralberen.keyboard.handwriting.HandwritingEngine.getInstance().isCpuSupported()) {
            AppContext.showToast(R.string.cpu_not_support);
            return;
        }
        // When the handwriting view is null, nothing is switched but the usage record is still
        // written.
        if (handwritingView != null) {
            cursorPosition = 0;
            handleKeyCode(-206);
            if (resetInput) {
                resetInputState();
            }
            resetComposingState();
            keyboardState.setMode(5);
            keyboardView.setVisibility(View.INVISIBLE);
            com.ralberen.keyboard.handwriting.HandwritingEngine.getInstance().setActive(true);
            handwritingView.scrollTo(0, 0);
        }
        UserExpCollector.record(102);
    }

    public boolean isHandwritingShown() {
        return handwritingView != null;
    }

    public HWKeyboardMiYuView getHandwritingView() {
        return handwritingView;
    }

    public static int getKeyboardMode() {
        return keyboard9KeysStyle;
    }

    public static boolean shouldUseWideLayout() {
        boolean z1 = isChineseLocale();
        // The && operators bind before ||, so this is true for mode 0, for a Chinese locale with
        // composition enabled, or for any other locale with autoCapitalize4 set.
        return MiYuIMEService.getKeyboardMode() == 0 || z1 && compositionEnabled ||
                !z1 && autoCapitalize4;
    }

    /**
     * Picks a cached base size and a scale by key type. For example, base 40 px with scale 1.0,
     * densityScale 1.6 and a skin index above 0 gives min(1.5, 1.6) = 1.5, so 60 px; with skin
     * index 0 it stays 40 px.
     */
    public static int getKeyTextSize(boolean large, boolean adjacent) {
        int baseSize;
        float scale;
        if (large) {
            if (adjacent) {
                // Zero marks a cache that has not been loaded yet; once set, the static value is
                // reused by every later call until it is set to zero again.
                if (composingLength == 0) {
                    composingLength = resources.getDimensionPixelSize(R.dimen.key_text_size_medium_small);
                }
                baseSize = composingLength;
                scale = clampScale(0.8f, 1.0f);
            } else {
                if (selectionEnd == 0) {
                    selectionEnd = resources.getDimensionPixelSize(R.dimen.key_text_size_medium_large);
                }
                baseSize = selectionEnd;
                scale = getCurrentScale();
            }
        } else if (adjacent) {
            if (composingOffset2 == 0) {
                composingOffset2 = resources.getDimensionPixelSize(R.dimen.key_text_size_medium_small);
            }
            baseSize = composingOffset2;
            scale = clampScale(0.8f, 1.0f);
        } else {
            if (lastCommitLength == 0) {
                lastCommitLength = resources.getDimensionPixelSize(R.dimen.key_text_size_medium_large);
            }
            baseSize = lastCommitLength;
            scale = 1.0f;
        }

        // With scaling disabled every branch returns its unscaled base size.
        if (!GeekMiYuAct.GeekFlags.isScaleEnabled()) {
            scale = 1.0f;
        }
        // Scaled size is capped at 1.5 times the base size
        return (int) (baseSize * Math.min(1.5f, ThemeStyle.candidateSkinIndex > 0 ? scale * densityScale : scale));
    }

    public static int getSmallTextSize(boolean adjacent) {
        // Both branches read the same dimension but keep separate caches.
        if (adjacent) {
            if (lastIndex == 0) {
                lastIndex = resources.getDimensionPixelSize(R.dimen.key_text_size_smaller);
            }
            return lastIndex;
        } else {
            if (lastCharCode == 0) {
                lastCharCode = resources.getDimensionPixelSize(R.dimen.key_text_size_smaller);
            }
            return lastCharCode;
        }
    }

    public boolean isInPredictionState() {
        return isMultiCandidateState(false) || isSingleCandidateState(false);
    }

    public boolean isMultiCandidateState(boolean checkActive) {
        // Input type 5 satisfies both this check and isSingleCandidateState, so
        // isInPredictionState is true for type 4 or 5 in Chinese.
        boolean isMultiState = isChineseLanguage() && (inputType == 4 || inputType == 5);
        if (checkActive) {
            isMultiState = isMultiState && this.keyboardState.getCurrentMode() == 0;
        }
        return isMultiState;
    }

    public boolean isSingleCandidateState(boolean checkActive) {
        boolean isSingleState = isChineseLanguage() && inputType == 5;

        if (checkActive) {
            isSingleState = isSingleState && this.keyboardState.getCurrentMode() == 0;
        }

        return isSingleState;
    }

    /**
     * Also requires the handwriting view, so a shown candidate page alone is not enough.
     */
    public boolean isCandidateShown() {
        return candidateView != null && candidateView.getSuggestionsShownInPage()
                && isHandwritingShown();
    }

    public void setComposingWithUnderline(CharSequence text) {
        if (text == null) {
            return;
        }
        candidatesChanged = true;
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            try {
                if (!isHandwritingShown() && !isCandidateShown()) {
                    return;
                }

                ic.beginBatchEdit();
                // Ends any earlier composing region first so the new text starts a fresh one; this
                // opens a nested batch edit, and the editor applies everything when the outermost
                // batch ends.
                finishComposing();
                // Empty text leaves the earlier composition finished with nothing new composed.
                if (text.length() > 0) {
                    composingSpannable.clear();
                    composingSpannable.clearSpans();
                    composingSpannable.append(text);
                    composingSpannable.setSpan(underlineSpan, 0, text.length(), 0);
                    // A cursor position of 1 places the cursor just after the composing text.
                    ic.setComposingText(composingSpannable, 1);
                    CandidateTracker.getInstance().onComposingUpdated();
                }
            } catch (Exception e) {
            } finally {
                if (ic != null) {
                    ic.endBatchEdit();
                }
            }
        }
    }

    public void clearComposingText() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null && (isHandwritingShown() || isCandidateShown())) {
            try {
                ic.beginBatchEdit();
                // Setting empty composing text removes the current composing region from the
                // editor.
                ic.setComposingText("", 1);
            } catch (Exception e) {
            } finally {
                if (ic != null) {
                    ic.endBatchEdit();
                }
            }
        }
    }

    public void finishComposing() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            try {
                ic.beginBatchEdit();
                ic.finishComposingText();
            } catch (Exception e) {
            } finally {
                if (ic != null) {
                    ic.endBatchEdit();
                }
            }
        }
    }

    public void setCandidateComposing(CharSequence text) {
        if (text == null) {
            return;
        }
        candidatesChanged = true;
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            try {
                if (!isHandwritingShown() && !isCandidateShown()) {
                    return;
                }

                ic.beginBatchEdit();
                // Ends the current composing region before the new underlined text replaces it.
                finishComposingInput();
                if (text.length() > 0) {
                    composingSpannable.clear();
                    composingSpannable.clearSpans();
                    composingSpannable.append(text);
                    composingSpannable.setSpan(underlineSpan, 0, text.length(), 0);
                    ic.setComposingText(composingSpannable, 1);
                    CandidateTracker.getInstance().onComposingUpdated();
                }
            } catch (Exception e) {
            } finally {
                if (ic != null) {
                    ic.endBatchEdit();
                }
            }
        }
    }

    public void deleteBeforeCursor() {
        // The delete key is sent only while handwriting or candidates are shown, but the candidate
        // reset below runs either way.
        if (isHandwritingShown() || isCandidateShown()) {
            try {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            } catch (Exception e) {
            }
        }
        if (candidateView != null) {
            // In candidate state 1 or 3, having nothing last committed clears the suggestions and
            // returns the view to state 0.
            if (getCandidateState3() == 1
                    || getCandidateState3() == 3) {
                if (lastCommitted == null || lastCommitted.length() == 0) {
                    setCandidateState(0);
                    candidateView.setSuggestions(null, false, false, false);
                }
            }
        }
    }

    public void finishComposingInput() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            try {
                ic.beginBatchEdit();
                ic.finishComposingText();
            } catch (Exception e) {
            } finally {
                if (ic != null) {
                    ic.endBatchEdit();
                }
            }
        }
    }

    public CandidateView getCandidateView() {
        return candidateView;
    }

    public CandidateViewTopContainer getTopContainer() {
        return candidateContainer2;
    }

    public double getSpareHeightRatio() {
        // For example, candidate 100 px plus keyboard 500 px with a clamped offset of 150 gives 1
        // - 150/600 = 0.75; a total of 0 makes the double division non-finite.
        int keyboardHeight = getCandidateHeight2() + getKeyboardHeightPx();
        double offset = KeyboardOffsetUtil.getClampedOffset();
        return (1.0 - (offset / (keyboardHeight * 1.0)));
    }

    public void toggleNightMode() {
        // Holds the state from before the toggle; the color offset below is chosen from that
        // earlier state.
        isDictionaryReady = SettingsStore.isNightMode();
        SettingsStore.setNightMode(!isDictionaryReady);

        if (DrawableUtils.getNightLevel() < 14) {
            AuthManager.getInstance().refresh();
        }

        DrawableUtils.setColorOffset(isDictionaryReady ? -80 : 0);
        refreshThemeViews2();

        AppContext.sendBroadcast("android.intent.action.SET_NIGHT_MODE");
    }

    public boolean canShowGeekPanel() {
        return GeekMiYuAct.GeekFlags.isPanelEnabled()
                && keyboardState.canShow((CandidateSettings.Listener) null);
    }

    public boolean canShowGeekMenu() {
        return GeekMiYuAct.GeekFlags.isMenuEnabled()
                && keyboardState.canShow((CandidateSettings.Listener) null);
    }

    public int getSelectedSuggestionIndex() {
        // Returns -1 when the 9-key style is 0 or there is no bottom bar.
        return isHandwriteVisible() && bottomBar != null ? bottomBar.getSelectedIndex() : -1;
    }

    public CharSequence getSelectedSuggestion() {
        CharSequence selected = "";
        List<CharSequence> suggestions = getCandidatesForDisplay();
        if (isHandwriteVisible() && suggestions != null && bottomBar != null) {
            int selectedIndex = bottomBar.getSelectedIndex();
            // An out-of-range or negative index falls back to the empty string.
            if (selectedIndex >= 0 && selectedIndex < suggestions.size()) {
                return suggestions.get(selectedIndex);
            }
        }

        return selected;
    }

    public void setInputViewSize(int keyboardHeight, int screenWidth, boolean blocking) {
        if (isHandwriteVisible() && inputView != null) {
            // Height gets one extra pixel, and six more when blocking; for example 300 becomes
            // 301, or 307. The width is stored so setHwHeight can reuse it.
            cursorOffset = keyboardHeight + 1;
            if (blocking) {
                cursorOffset += 6;
            }

            candidateOffset3 = screenWidth;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    candidateOffset3, cursorOffset);
            inputView.setLayoutParams(params);
        }
    }

    /**
     * Keeps the width from the last setInputViewSize call, which is 0 if that was never called.
     */
    public void setHwHeight(int keyboardHeight) {
        if (isHandwriteVisible() && inputView != null) {
            cursorOffset = keyboardHeight + 1;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    candidateOffset3, cursorOffset);
            inputView.setLayoutParams(params);
        }
    }

    public String getHwText() {
        return inputState == null ? "" : inputState.getText();
    }

    public void selectKeyboardPage(int pageCode) {
        keyboardView.setKeyHighlight(pageCode, true);
    }

    /**
     * Rect.set takes left, top, right, bottom, so the right argument becomes the rect's top,
     * bottom becomes its right, and top becomes its bottom.
     */
    public void setKeyboardPadding(boolean landscape, int left, int right,
                                   int bottom, int top) {
        if (landscape) {
            // A negative argument means use the default; in landscape each default is a dp value
            // converted to pixels, while the other orientation clamps negatives to 0.
            left = left < 0 ? DrawableUtils.dpToPx((float) paddingLeftDefault) : left;
            right = right < 0 ? DrawableUtils.dpToPx((float) paddingTopDefault) : right;
            bottom = bottom < 0 ? DrawableUtils.dpToPx((float) mainLevel) : bottom;
            top = top < 0 ? DrawableUtils.dpToPx((float) maxLevel) : top;
            keyboardPaddingMain.set(left, right, bottom, top);
        } else {
            left = left < 0 ? 0 : left;
            right = right < 0 ? 0 : right;
            bottom = bottom < 0 ? 0 : bottom;
            top = top < 0 ? 0 : top;
            keyboardPaddingAlt.set(left, right, bottom, top);
        }
    }

    /**
     * Returns the stored static Rect itself, so a caller that changes it changes the padding seen
     * by every later call.
     */
    public Rect getKeyboardPadding(boolean landscape) {
        return landscape ? keyboardPaddingMain : keyboardPaddingAlt;
    }

    public static float getScaleFactor() {
        return densityScale;
    }

    public int getKeyAt(int index) {
        return keyboardView.getKeyTextSize(index);
    }

    public boolean isHandwriteVisible() {
        // Any nonzero 9-key style counts as visible.
        return getKeyboardMode() != 0;
    }

    public int getSplitOffset() {
        // For example, max width 1080 minus scroll 0 and candidate scroll 80 gives 1000 * 16.4 /
        // 100 = 164 after truncation to int.
        return (int) (isHandwriteVisible() ? (getMaxWidth() - getScrollOffset() - getCandidateScrollOffset()) * 16.4f / 100f : 0f);
    }

    public boolean isCandidateIdle() {
        return candidateView != null && candidateView.getCandidateState() == 0;
    }

    public int getCandidateState3() {
        return candidateView != null ? candidateView.getCandidateState() : 0;
    }

    public CandidateViewTopContainer findTopContainer() {
        try {
            // The lookup runs only while no container is cached; a failure is printed and null is
            // returned.
            if (candidateContainer2 == null && getWindow().getWindow().getDecorView() != null) {
                candidateContainer2 = (CandidateViewTopContainer) getWindow().getWindow().getDecorView()
                        .findViewById(R.id.top_container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return candidateContainer2;
    }

    public InputContainerView getCandidateAndGoldParent2() {
        return inputContainer;
    }

    public View getTopView() {
        return rootView;
    }

    public String getCurrentPackageName() {
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (editorInfo != null) {
            return editorInfo.packageName;
        }
        return null;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public KeyboardLayoutInfo getLayoutInfo() {
        return getLogger().getLayoutInfo();
    }

    public void refreshTopContainer() {
        if (candidateContainer2 != null) {
            candidateContainer2.refreshTopList();
        }
    }

    public static void setShiftLocked(boolean lock) {
        isShiftLocked = lock;
    }

    /**
     * Re-posts message 46 with a 200 ms delay while a refresh is pending.
     */
    public void postDelayedRefresh() {
        // Removing first keeps at most one message 46 queued, so repeated calls push the refresh
        // back rather than stacking refreshes.
        if (handlerPending) {
            uiHandler.removeMessages(46);
            Message msg = Message.obtain();
            msg.what = 46;
            uiHandler.sendMessageDelayed(msg, 200L);
        }
    }

    public Handler getHandler() {
        return uiHandler;
    }

    public void refreshKeyboardView() {
        if (keyboardView != null) {
            keyboardView.renderKeyboard();
        }
    }

    public int getComposeOffset() {
        return selectionOffset;
    }

    public GameKeyboardController getSessionHelper() {
        // Created lazily on first use and reused afterwards.
        if (inputTimer == null) {
            inputTimer = new GameKeyboardController(this);
        }

        return inputTimer;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // Both listeners see the new editor before the base class handles it.
        if (activeCallbackHolder != null) {
            activeCallbackHolder.onStartInput(attribute, restarting);
        }
        if (inputListener != null) {
            inputListener.onStartInput(attribute, restarting);
        }
        super.onStartInput(attribute, restarting);
    }

    public void sendDeleteKey() {
        handleKeyPress(-3 /* Keyboard.KEYCODE_DELETE */, (int[]) null);
    }

    public static void setInputHandler(CallbackHolder handler) {
        activeCallbackHolder = handler;
    }

    public void ensureKeyboardConfiguration() {
        // Works on a copy so the live configuration changes only through updateConfiguration.
        Configuration config = new Configuration(getResources().getConfiguration());
        boolean isExternalKeyboard = config.keyboard != Configuration.KEYBOARD_NOKEYS;

        if (isExternalKeyboard) {
            // Report a configuration without a hardware keyboard
            try {
                ExternalKeyboardUtil.instance.setExternalKeyboard(true);
                config.keyboard = Configuration.KEYBOARD_NOKEYS;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            } catch (Exception e) {
                ExternalKeyboardUtil.instance.setExternalKeyboard(false);
                com.cyralin.llibrary.bugtags.BugTagsManager.Reporter.getInstance().sendException(e);
            }
        } else {
            ExternalKeyboardUtil.instance.setExternalKeyboard(false);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only type 100 messages are handled; other arguments are ignored.
        if (arg != null && arg instanceof EventMessage) {
            EventMessage msg = (EventMessage) arg;
            if (msg.getType() == 100) {
                refreshGoldTask();
            }
        }
    }

    private void refreshGoldTask() {
        // The typeface is applied even when there is no gold task view.
        applyTypeface(FontUtils.getTypeface());
        if (goldTaskView != null) {
            goldTaskView.refreshTasks();
        }
    }

    public interface ServiceListener {
        void onServiceCreated(MiYuIMEService service);

        void onServiceAttached(MiYuIMEService service);
    }

    private class Bounds {
        int top;
        int left;
        int right;
        int bottom;
    }

    /**
     * Holds the GIF to handle and a pending flag; subclasses supply queueIdle.
     */
    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean pending;

        public void setGifInfo(GifInfoBean obj) {
            this.gifInfo = obj;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }
    }
}
