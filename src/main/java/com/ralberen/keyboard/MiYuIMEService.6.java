package com.ralberen.keyboard;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.AndromedaEventManager;
import com.ralberen.keyboard.core.AssistPageManager;
import com.ralberen.keyboard.core.CandidateCommands;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.CandidateThemeApplier;
import com.ralberen.keyboard.core.CandidateToolbar;
import com.ralberen.keyboard.core.CloudSwitch;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.EditorInfoTracker;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.keyboard.core.GuidePopupManager;
import com.ralberen.keyboard.core.KeyboardSessionState;
import com.ralberen.keyboard.core.TaskScheduler;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.activity.GeekModeSpecialSettingsMiYuAct;
import com.ralberen.keyboard.auxiliarysend.AuxiliarySendController;
import com.ralberen.keyboard.bean.WebSearch;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.handwriting.HandwritingPanel;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.manage.ContractClipboardContentManager;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.util.DebugLog;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;
import com.ralberen.keyboard.view.GoldTaskView;
import com.cyralin.llibrary.bugtags.BugtagsManager;
import com.cyralin.llibrary.constant.SwitchConfig;
import com.ralberen.keyboard.AppContext;
import com.cyralin.llibrary.utils.BackgroundExecutor;
import com.cyralin.llibrary.utils.cache.CacheUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;

public class MiYuIMEService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyVisibilityListener, Observer {

    public static final int SPECIAL_CODE = 2083;
    private static String currentLocale;
    private static final int DEFAULT_DURATION = 300;
    private static KbvEventListener kbvEventListener;
    private static int insetOffset = 0;
    public static boolean isLongPressing = false;
    public static Set<ServiceListener> listeners = new HashSet<>();
    private GameKeyboardController gameModeController;
    private AlertDialog inputDialog;
    private volatile boolean destroyed;
    private boolean candidateViewReady;
    private boolean configChangePending;
    private int associationMode;
    private CharSequence composingText2;
    private boolean candidateVisible;
    private boolean isLoadingGif;
    private CandidateView candidateView;
    CandidateViewTopContainer candidateContainer2;
    private CharSequence textBeforeCursor;
    RecyclerView candidateRecycler;
    private LatinIMEShadowImpl logger;   //记录文本日志
    private boolean composing3;
    private boolean candidatesChanged;
    private boolean isFullKeyboard;
    private InputContainerView inputContainer;
    private boolean candidateViewVisible;
    KeyboardState keyboardState;
    private int cachedLength;
    private GoldTaskView goldTaskView;
    private HWKeyboardMiYuView handwritingView;
    private boolean isSecondaryVisible;
    private InputStartListener inputListener;
    private CompletionInfo[] completions;
    private boolean candidatesLocked;
    private CharSequence clickedText;
    private boolean autoSpaceInserted;
    private LatinKeyboardView keyboardView;
    public int cursorPosition;
    private boolean isSuggestionsDirty;
    private String lastCommittedText;
    private boolean inputLocked;
    private boolean autoCommitEnabled = true;
    private StringBuilder composingBuffer = new StringBuilder();
    private List<StringBuilder> segmentBuffers = new ArrayList<>();
    private boolean ignoreDelete = false;
    private boolean isEmojiPage = false;
    private boolean fullscreenInsetsPending = false;
    private boolean composingEmpty = true;
    private SpannableStringBuilder composingSpannable = new SpannableStringBuilder();
    private boolean chineseMode = true;
    private boolean deleteOnCommit = false;
    private boolean deletePending = false;
    private boolean autoCapsEnabled;
    private boolean isLocked;
    private boolean resetOnShow;
    private boolean cursorResetEnabled;
    private boolean skipCursorReset;
    private boolean candidatesSuppressed;
    protected Engine engine;
    private boolean emojiTrimPending;
    private int emojiIndex;
    private boolean isComposing2;
    Handler uiHandler;
    Runnable deferredAction;
    private int candidateOffset;
    private boolean windowShown;
    public boolean forceCandidateRefresh;
    private int gifPopYValue;

    /**
     * This is a Runnable that carries a gif and an active flag for a subclass to check when it
     * runs.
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

    /**
     * This is the idle-handler counterpart of GifRunnable, with the same two fields.
     */
    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean active;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    public interface ServiceListener {
        void onServiceAttached(MiYuIMEService service);

        void onServiceDetached(MiYuIMEService service);
    }

    private class KeyArea {
        int right;
        int bottom;
        int left;
        int top;
    }

    private class ViewArea {
        int right;
        int bottom;
        int left;
        int top;
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        SwitchConfig.mKeyboardIsClosed = false;
        if (kbvEventListener != null) kbvEventListener.onKeyboardShown();
        resetOnShow = false;
        refreshCandidates4();
        ComposingManager.getInstance().prepare();
        EmojiManager.refresh();
        CloudSwitch.update();
        updateSilentMode();
        refreshSeparatorState();
        windowShown = true;
        candidateOffset = 0;
        // This is the same reset value that onComputeInsets writes when the visible top moves.
        gifPopYValue = -10000;
        GifStorage.setGuidanceEnabled(true);
        // saveInputParentHeight sets configChangePending after a positive measurement. From then
        // on the container is not re-measured here while the flag stays true.
        if (!configChangePending && inputContainer != null) {
            // In full-screen handwriting, this return skips the rest of the method: the gold-task
            // post, editor tracking, notifyShown and the logger callback.
            if (HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode()) {
                return;
            }
            saveInputParentHeight(true);
        }
        boolean flag = TaskScheduler.getInstance().isEnabled(0) && !"com.ralberen.keyboard".equals(getCurrentProcessName()) & !"com.ralberen.keyboard:business".equals(getCurrentProcessName());
        if (flag) {
            candidateContainer2.post(new Runnable() {
                @Override
                public void run() {
                    // The gold task is shown only if the window reports hidden when this posted
                    // runnable runs.
                    if(isWindowHidden()) {
                        // Example: keyboard 600 + candidate top 120 - gold view 80 - extra 20
                        // gives a bottom margin of 620.
                        int bottomMargin = (getKeyboardViewHeight() + getCandidateTopHeight(true)) - getGoldTaskViewHeight() - CandidateSettings.getInstance().getExtraHeight();
                        TaskScheduler.getInstance().showAt(0, MiYuIMEService.getInstance(), candidateContainer2, bottomMargin);
                    }
                }
            });
        }
        EditorInfoTracker.getInstance().update(getCurrentInputEditorInfo());
        AuxiliarySendController.isActive = false;
        AuxiliarySendController.isSkipEvents = false;
        if ("com.ralberen.keyboard".equals(getCurrentProcessName())) {
            if (GuidePopupManager.shouldShowGuide("3")) {
                if(goldTaskView != null && goldTaskView.getVisibility() == View.VISIBLE){
                    GuidePopupManager.setGuideShown(true);
                }
            }
        }
        if (candidateContainer2 != null) {
            candidateContainer2.notifyShown(true);
        }
        if (logger != null)
            logger.onKeyboardShown(this);
    }

    /*
     * 测量输入容器高度并按横竖屏缓存
     */
    public void saveInputParentHeight(boolean forceRedraw) {
        // A spec of 0 is UNSPECIFIED with size 0, so this measures the container's natural height,
        // unconstrained by its parent.
        inputContainer.measure(0, 0);
        int realHeight = inputContainer.getMeasuredHeight();
        // A zero height leaves the cache and configChangePending unchanged.
        if (realHeight > 0) {
            HandwriteManager.getInstance().setKeyboardHeight(realHeight, forceRedraw);
            // The height is cached under a separate key for each orientation.
            if (isPortraitMode()) {
                CacheUtils.putInt(AppContext.context, "input_parent_por_height", realHeight);
            } else {
                CacheUtils.putInt(AppContext.context, "input_parent_land_height", realHeight);
            }
            configChangePending = true;
        }
    }

    @Override
    public void onFinishInput() {
        SwitchConfig.mKeyboardIsClosed = true;
        if (gameModeController != null) {
            gameModeController.cancelPending();
        }
        if (kbvEventListener != null) kbvEventListener.onInputFinished();
        if (candidateView != null) {
            ComposingManager.getInstance().setComposingActive(true);
            candidateView.dismissPreview();
            ComposingManager.getInstance().clearSpannable();
            // Only below API 33 are the candidates hidden here. This calls super directly because
            // the override in this class can only show them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                super.setCandidatesViewShown(false);
                super.updateFullscreenMode();
            }
        }
        // If super throws, the exception is reported rather than rethrown, so the handwriting and
        // preview dismissals below still run.
        try {
            super.onFinishInput();
        } catch (Exception e) {
            BugtagsManager.Reporter.getInstance().reportException(e);
        }
        if (isInPredictionState()) {
            HandwritingPanel.getInstance().dismiss();
        }
        if (keyboardView != null) {
            keyboardView.dismissAllPreviews();
        }
    }

    @Override
    public void onUpdateExtractedText(int token, ExtractedText text) {
        try {
            // Any exception is swallowed. destroyed is cleared only when super returns normally.
            super.onUpdateExtractedText(token, text);
            destroyed = false;
        } catch (Exception e) {
        }
    }

    public void setCandidatesSuppressed(boolean val) {
        candidatesSuppressed = val;
    }

    public boolean isCandidatesSuppressed() {
        return candidatesSuppressed;
    }

    public void setDirectInputMode(boolean val) {
        // This sets candidatesChanged. While it is true, a plain caret move does not lock
        // candidates. onUpdateSelection clears it after one update.
        candidatesChanged = val;
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
            int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {

        boolean sendRefresh = true;
        boolean need = (newSelEnd == newSelStart) && newSelStart == 0;
        try {
            // This is set before the super call, so it holds even when super throws. It is true
            // only for a collapsed caret at offset 0.
            destroyed = need;
            super.onUpdateSelection(oldSelStart, oldSelEnd,
                    newSelStart, newSelEnd,
                    candidatesStart, candidatesEnd);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(inputListener != null){
            inputListener.onSelectionUpdate(getBaseContext(), getSurroundingText());
        }

        logger.saveUpdateSelectionLog(isComposing2, oldSelEnd > newSelEnd);
        isComposing2 = false;
        if (!isFullKeyboard && !WebSearch.isSearchBoxShowing()) {
            InputConnection ic = getCurrentInputConnection();
            boolean showClipboardContent = ContractClipboardContentManager.get().isShowClipboardContent();
            boolean isSimultaneousCursor = newSelStart != oldSelStart && newSelEnd == newSelStart;
            boolean isSelecting = newSelEnd > newSelStart;//选择中
            boolean isChinese = "zh_CN".equals(currentLocale);
            if(isSelecting) {
                refreshCandidates(true);
            }

          // A candidate lock is only considered for a plain caret move in the zh_CN locale. It
          // also needs a candidate view, no clipboard suggestion showing, and neither suppression
          // nor direct-input mode.
          if (isSimultaneousCursor && !candidatesSuppressed && !candidatesChanged && !showClipboardContent && !isSelecting && candidateView != null && isChinese) {
                if (cachedLength == associationMode) {
                    hideAllPanels();
                }
                if (ic != null) {
                    // When there is no input connection, textBeforeCursor keeps the value from the
                    // previous update.
                    textBeforeCursor = ic.getTextBeforeCursor(5, 0);
                }
                candidateViewReady = true;
                if (!TextUtils.isEmpty(textBeforeCursor)) {
                    candidatesLocked = true;
                } else {
                    handleBackspace3();
                }
            } else {
                candidatesLocked = false;
            }

            if (candidatesSuppressed) {
                candidatesLocked = false;
                refreshCandidates(true);
            }
            // Both flags apply to a single selection update and are cleared on every update.
            candidatesChanged = false;
            isLoadingGif = false;

            // The labelled block lets each "break check" jump to the shared tail that starts at
            // isSecondaryVisible = false. Only the return inside the Chinese branch skips that
            // tail.
            check: {
                if (ignoreDelete) {
                    ignoreDelete = false;
                } else if (!candidatesLocked && isChinese) {
                    if (!hasPendingInput() && !isEnglishLatinInputFocused() && !isCursorInMiddleWord()) {
                        StringBuilder buffer = this.composingBuffer;
                        if (buffer == null || buffer.length() <= 0) {
                            boolean resetPending;
                            // resetPending is worked out from two one-shot flags. On the
                            // cursor-tracking path, skipCursorReset cancels a single reset.
                            // Otherwise, when deleteOnCommit is set, deletePending cancels a
                            // single reset. Both flags are cleared as they are used.
                            if (canResetOnCursorMove() && !composing3 && isCursorTrackingOn() && cursorResetEnabled) {
                                if (skipCursorReset) {
                                    skipCursorReset = false;
                                    resetPending = false;
                                } else {
                                    resetPending = true;
                                }
                            } else if (!deleteOnCommit) {
                                resetPending = false;
                            } else if (deletePending) {
                                deletePending = false;
                                resetPending = false;
                            } else {
                                resetPending = true;
                            }
                            // The composition is kept if nothing is composing (or composing3 is
                            // off) and the suggestions are not dirty and no reset is pending. It
                            // is also kept if the caret sits exactly at the end of the composing
                            // span. In every other case the code below clears the buffer and
                            // finishes composing in the editor.
                            if ((composingBuffer.length() <= 0 && composingSpannable.length() <= 0 || !composing3) && !isSuggestionsDirty && !resetPending
                                    || newSelStart == candidatesEnd && newSelEnd == candidatesEnd) {
                                if (!composing3 && !isSecondaryVisible) {
                                    // Action 3 is cleared and then autoSpaceInserted is reset.
                                    // Action 8 resets autoSpaceInserted but leaves the action set.
                                    // Any other action leaves both alone.
                                    int action = InputActionState.getAction();
                                    if (action != 3) {
                                        if (action != 8) {
                                            break check;
                                        }
                                    } else {
                                        InputActionState.clearAction();
                                    }
                                    autoSpaceInserted = false;
                                }
                                break check;
                            }
                            composingBuffer.setLength(0);
                            composing3 = false;
                            setHwReady(false);
                            hideAllPanels();
                            refreshCandidateBar();
                            InputActionState.clearAction();
                            if (ic != null) {
                                ic.finishComposingText();
                            }
                            isSuggestionsDirty = false;
                            break check;
                        }
                    }
                    // This point is reached when there is pending input, an English Latin field, a
                    // caret inside a word, or a non-empty composing buffer.
                    if (!hasPendingInput()) {
                        // inputLocked is used up by the first selection update after it is set.
                        // That update sends no refresh and hides the custom-word popup instead.
                        if (!inputLocked) {
                            hideAllPanels();
                            scheduleCandidateRefresh2();
                        } else {
                            inputLocked = false;
                            sendRefresh = false;
                        }
                    } else {
                        sendRefresh = false;
                    }
                    // Message 36 is removed before it is sent, so only one copy is ever queued.
                    if (sendRefresh) {
                        uiHandler.removeMessages(36);
                        uiHandler.sendMessage(uiHandler.obtainMessage(36));
                    } else {
                        KeyBoardPopupWindowManager.Companion.getInstance().hideAddCustomWordPopupWindow();
                    }
                    return;
                }
            }
            isSecondaryVisible = false;
            if (composingEmpty || !chineseMode || isModeOne() || autoCapsEnabled) {
                refreshInputState();
            }
            if (candidateContainer2 != null) {
                CandidateCommands.getInstance().setSelecting(newSelStart != newSelEnd);
                CandidateToolbar.getInstance().refresh();
            }
            if (keyboardState != null && keyboardState.getKeyboardMode() == 7) {
                boolean isSelection = newSelStart != newSelEnd;
                if (isSelection) {
                    CandidateCommands.getInstance().setSelecting(true);
                    autoDetectText();
                } else {
                    CandidateCommands.getInstance().setSelecting(false);
                }
                if (handwritingView != null) {
                    handwritingView.invalidate();
                }
            } else {
                uiHandler.removeMessages(36);
                uiHandler.sendMessage(uiHandler.obtainMessage(36));
            }

            if (keyboardView != null && composingBuffer.length() <= 0 && !composing3) {
                // 搜索动作且未设置 IME_FLAG_NO_ENTER_ACTION
                if (keyboardState != null && (keyboardState.getImeOptions() & 0x400000FF) == 3 && !isEnglishLanguage()) {
                    setHwReady(false);
                }
            }

            if (isHandwritingShown() && getCandidateState3() == 1 && newSelEnd != candidatesEnd) {
                if (candidatesEnd != newSelEnd) {
                    finishComposingInput();
                    if (candidateView != null) {
                        scheduleCandidateRefresh2();
                    }
                }
            } else if (isEnglishLanguage() && candidateViewVisible) {
                if (candidateView != null) {
                    candidateView.invalidate();
                }
            } else if (candidatesLocked) {
                if (candidateView != null && isChinese) {
                    scheduleCandidateRefresh2();
                } else {
                    candidatesLocked = false;
                }
            }
        }
    }

    private void scheduleCandidateRefresh2() {
        // Calls that arrive in quick succession collapse into one message 105, which fires 50 ms
        // after the last call.
        uiHandler.removeMessages(105);
        Message msg = Message.obtain();
        msg.what = 105;
        uiHandler.sendMessageDelayed(msg, 50L);
    }

    @Override
    public void onViewClicked(boolean focusChanged) {
        // After a click the lock is dropped, so the next selection update refreshes again.
        inputLocked = false;
        clickedText = null;
    }

    @Override
    public void showWindow(boolean showInput) {
        // The flag is set before super, so setCandidatesViewShown calls made while showing see the
        // keyboard as open.
        SwitchConfig.mKeyboardIsClosed = false;
        super.showWindow(showInput);
    }

    @Override
    public void hideWindow() {
		// The flag is set before super, so from here on setCandidatesViewShown does nothing.
		SwitchConfig.mKeyboardIsClosed = true;
        setPopupVisible(false);
        // An exception in any step skips every later step, including saving user data and
        // notifying listeners. Nothing is reported.
        try {
            super.hideWindow();

            GeekModeSpecialSettingsMiYuAct.clearPendingCopy();
            InputActionState.reset();
            isLongPressing = false;
            KeyboardSessionState.getInstance().clear();
            if(candidateRecycler != null){
                candidateRecycler.scrollToPosition(0);
            }
            if(CommonSymbolStore.getInstance().isDirty()) {
                CommonSymbolStore.getInstance().save();
            }
            resetViews();
            engine.saveUserData(getApplicationContext());
            DebugLog.Recorder.getInstance().record("LatinIME    hideWindow     saveUserData  ");
            WebSearch.saveSearchKeywordHistory();
            setKeyboardShown(false);
            if (candidateView != null && candidateView.getEmojiMemoryOverflowState()) {
                keyboardState.resetKeyboards();
                candidateView.clearEmojiMemoryOverflow();
            }
            if (emojiTrimPending) {
                emojiTrimPending = false;
                emojiIndex = 0;
                keyboardState.resetKeyboards();
            }
            // Leaving auto caps puts the engine back into input mode 1.
            if (autoCapsEnabled) {
                autoCapsEnabled = false;
                engine.setInputMode(1);
            }
            isLocked = false;
            resetComposing();

            if("com.ralberen.keyboard".equals(getCurrentProcessName())) {
                // This event is logged off the UI thread, and only in the main process.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        AndromedaEventManager.Holder.getInstance().logEvent("event_keyboard_hide", (Bundle) null);
                    }
                });
            }
            // Listeners must not add or remove entries of this set inside the callback. The
            // HashSet iterator would throw, and the catch would skip WebSearch.hideWindow.
            for (ServiceListener listener : listeners) {
                if (listener != null) {
                    listener.onServiceAttached(this);
                }
            }

            WebSearch.hideWindow();
        } catch (Exception e) {
        }
    }

    public void setInputDisabled(boolean flag, boolean isHWActive) {
        if (keyboardView != null)
            keyboardView.setKeyboardDisable(flag);

        // The handwriting overlay is updated only while its view is visible.
        if (null != handwritingView && handwritingView.getVisibility() == View.VISIBLE) {
            handwritingView.setOverlayState(flag, isHWActive);
        }
    }


    /**
     * 显示候选条
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        // Completions are ignored unless candidateVisible is set. A null array clears the
        // suggestions and stores null.
        if (candidateVisible) {
            this.completions = completions;
            if (completions == null) {
                setSuggestions(null, false, false, false);
                return;
            }
            List<CharSequence> stringList = new ArrayList<CharSequence>();
            for (int i = 0; i < (completions != null ? completions.length : 0); i++) {
                CompletionInfo ci = completions[i];
                // Null entries are skipped, so the list can be shorter than the array.
                if (ci != null)
                    stringList.add(ci.getText());
            }
            setSuggestions(stringList, true, true, true);
            composingText2 = null;
            // The override below never hides, so passing false has no effect.
            setCandidatesViewShown(isHandwritingActive() || candidateVisible);
        }
    }

    @Override
    public void setCandidatesViewShown(boolean shown) {
        // The argument is ignored. This can only show the candidates, and only while the input
        // view is shown and the keyboard is not closed.
        if (onEvaluateInputViewShown() && !SwitchConfig.mKeyboardIsClosed) {
            super.setCandidatesViewShown(true);
        }
    }

    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);

        if (GameKeyboardController.isGameMode) {
            // Setting the content top to the screen height keeps the app's content from being
            // resized in game mode.
            outInsets.contentTopInsets = ScreenInfo.screenHeight;

            if (GameKeyboardController.hasGameBar) {
                if (gameModeController != null && gameModeController.getGameModeHelper() != null) {
                    int gameBarWidth = gameModeController.getGameModeHelper().getBarWidth();
                    int keyboardHeight = getKeyboardViewHeight() + getCandidateHeightPx2();
                    keyboardHeight += GameKeyboardController.barOffset - gameBarWidth;
                    // Example: visible top 1200, insetOffset 0, keyboard 600 + candidates 120 +
                    // barOffset 40 - bar width 100 = 660, extraInset 0. The result is -1200 - 660
                    // = -1860.
                    outInsets.visibleTopInsets = -outInsets.visibleTopInsets - insetOffset - keyboardHeight + CandidateThemeApplier.extraInset;
                    return;
                }
            }
            outInsets.visibleTopInsets = -outInsets.visibleTopInsets - insetOffset;
        } else if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
            // If the visible top has moved since the previous call, the gif popup position is
            // reset. The first call, while cursorPosition is still 0, never resets it.
            if (cursorPosition != 0 && cursorPosition != outInsets.visibleTopInsets) {
                gifPopYValue = -10000;
            }
            if (GifStorage.isSwitchOn()) {
            } else {
                // The content area is raised by the assist page. Example: visible top 1000, page
                // height 300, extra 20 gives a content top of 720.
                if (isEmojiPage) {
                    outInsets.contentTopInsets = outInsets.contentTopInsets - AssistPageManager.INSTANCE.getPageHeight() + CandidateSettings.getInstance().getExtraHeight();
                } else {
                    if(fullscreenInsetsPending)
                        outInsets.contentTopInsets = outInsets.contentTopInsets - AssistPageManager.INSTANCE.getPageHeight() + CandidateSettings.getInstance().getExtraHeight();
                }
            }
            // This is stored for the comparison on the next call.
            cursorPosition = outInsets.visibleTopInsets;
        }
    }

}
