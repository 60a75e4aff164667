package com.ralberen.keyboard;

import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.MessageQueue;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.AuthManager;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.CandidateTracker;
import com.ralberen.keyboard.core.ComposingHelper;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.core.GifCacheManager;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.bean.WebSearch;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.candidatelayout.CandidateLayout;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;

/**
 * 米语输入法服务 - 管理输入法生命周期和用户交互
 */
public class MiYuIMEService extends InputMethodService implements
        SharedPreferences.OnSharedPreferenceChangeListener, GifListener,
        ConfigConstants,
        CustomKeyboardView.KeyboardActionListener,
        CustomKeyboardView.TouchListener, Observer {
    private static String cachedText;
    public static boolean showPredictions = true;
    private static boolean autoSelectFirst = true;
    public static int composingOffset2 = 0;
    public static Set<ServiceListener> listeners = new HashSet<ServiceListener>();
    private boolean isLayoutChanged;
    private GameKeyboardController inputTimer;
    private int composingIndex;
    private boolean autoSwitchPending;
    private boolean predictionDisabled;
    private boolean candidateViewReady;
    private int associationMode;
    private int pendingState;
    private boolean syncBeforeCommit;
    private CandidateView candidateView;
    CandidateViewTopContainer candidateContainer2;
    private boolean capsLockOn;
    private CharSequence textBeforeCursor;
    private com.ralberen.keyboard.util.log.LatinIMEShadowImpl logger;
    private boolean committing;
    private boolean isTrayVisible;
    private boolean wordCommitted;
    private boolean gifPending;
    private CharSequence lastCommitted;
    private List<CharSequence> pendingCandidates;
    private InputContainerView inputContainer;
    private boolean isInputActive;
    KeyboardState keyboardState;
    private String autoCorrectWord;
    private int cachedLength;
    private ConfirmDialog dialog;
    private CharSequence composingText3;
    private boolean isLoadingGif;
    private boolean candidatesLocked;
    private int cursorIndex;
    private boolean clearPending;
    private com.ralberen.keyboard.util.DrawableUtils.PreferenceHelper gestureHelper;
    private int lastLength;
    private LatinKeyboardView keyboardView;
    private String contactInfo;
    private CandidateHandler inputState;
    private String pendingWord;
    private boolean suggestionsUpdated;
    private CandidateGenerator candidateProvider;
    private List<ContactDataLoader.Contact> contactMatches;
    private ComposingHelper activeTheme = null;
    private GifCacheManager themeManager = GifCacheManager.getInstance();
    private String cloudQuery = null;
    private List<SuggestionWordProperty> cloudSuggestions = null;
    private Set<String> chineseSymbols = new HashSet<String>();
    private StringBuilder composingBuffer = new StringBuilder();
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private boolean partialCommit = false;
    private boolean defaultChinese = false;
    private boolean candidateCleared = false;
    private int candidateCountLimit = -1;
    private List<CharSequence> symbolCandidates = null;
    private int selectedIndex = -1;
    private boolean composingEmpty = true;
    private CharSequence lastCommittedText = null;
    private int lastKeyCode = 65535;
    private boolean commitPending2 = false;
    private boolean candidatesChanged = false;
    private boolean directCommit = true;
    private ComposingBuffer altState = new ComposingBuffer();
    private ComposingBuffer backupComposition = new ComposingBuffer(); //还原删除的拼音组合
    private StringBuilder committedText = new StringBuilder();
    private boolean candidatesShown;
    private ArrayList<Integer> candidateOffsets;
    private ArrayList<Integer> charCodeList;
    private ArrayList<Integer> apostropheIndices;
    private boolean autoCapsEnabled;
    private boolean isLocked;
    private boolean symbolPanelLocked;
    private boolean pendingUnlock;
    private int panelIndex;
    private StringBuilder panelBuffer;
    private boolean resetPending;
    private int tokenCount;
    protected Engine engine;
    public com.ralberen.keyboard.PinyinSuggestion keyboardController;
    Handler uiHandler;
    private int engineIndex;
    private StringBuffer logBuffer;

    /**
     * Holds the gif and a pending flag for an idle callback; subclasses supply queueIdle.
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

    private class Bounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    /**
     * 选择候选词处理
     *
     * @param suggestion 选择的词语
     * @param index      词语下标
     */
    private void commitCandidateText(CharSequence suggestion, int index) {

        boolean recordInputRecord; //是否需要记录用户的选词习惯
        // 符号模式下不记录用户输入习惯
        if (isSymbolMode()) {
            recordInputRecord = false;
        } else {
            // Case changes apply unless composing is disabled and the input is English, both at
            // once.
            if (!isComposingDisabled() || !isEnglishInput()) {
                if (!directCommit && selectedIndex >= 0) {
                    // A candidate picked in non-direct mode keeps its own case; toString only
                    // turns it into plain text.
                    suggestion = suggestion.toString();
                } else if (capsLockOn) {
                    // 大写锁定后上屏全部大写
                    suggestion = suggestion.toString().toUpperCase();
                } else if ((isAutoCapitalize() || (keyboardState.isCapsMode() && keyboardView.isShifted())) &&
                        !TextUtils.isEmpty(suggestion)) {
                    // 自动属性为首字母大写
                    StringBuilder stringBuilder = new StringBuilder();
                    // "hello" becomes "Hello" and the rest keeps its case. A single char gives
                    // just its uppercase form. If that uppercase form expands to more than one
                    // char, only the first one is kept.
                    stringBuilder.append(suggestion.toString().toUpperCase().charAt(0));
                    stringBuilder.append(suggestion.length() > 1 ? suggestion.subSequence(1, suggestion.length()).toString() : "");
                    suggestion = stringBuilder.toString();
                }
            }
            recordInputRecord = true;
        }
        // With no input connection nothing is committed, but the tracker reset, frequency record
        // and state reset below still run.
        InputConnection ic = getCurrentInputConnection();

        if (ic != null) {
            if (syncBeforeCommit) {
                InputConnectionHelper.sync(ic, getCursorOffset());
            }
            // 过滤掉用户不想上屏的词语
            if (TextUtils.isEmpty(suggestion) || !CandidateSettings.getInstance().isFilteredWord(suggestion.toString())) {
                if (candidateView.getCandidateState() == 3) {
                    CharSequence previous = this.lastCommitted;
                    if (previous != null && !StringUtils.ili11l1l11(previous.toString())) {
                        Engine.i1I1iI1(this.lastCommitted.toString(), suggestion.toString());
                    }
                }
                commitText(ic, suggestion);
                // lastCommitted changes only when text actually reached the editor; a filtered
                // word leaves the previous value in place.
                this.lastCommitted = suggestion;
            }
            if (!directCommit) {
                int remaining = engine.iIlIi(index);
                if (remaining != 0) {
                    // 只上屏了部分拼音,保留剩余的拼音继续组合
                    int consumed = composingBuffer.length() - remaining;
                    if (consumed > 0) {
                        composingBuffer.delete(0, consumed);
                        inputBuffer.deleteFront(consumed);
                    }
                    if (hasApostrophes()) {
                        // Walks from high to low index so that each remove leaves the lower, not
                        // yet visited indices where they were. Indices past the end of
                        // apostropheIndices are skipped.
                        for (int i = consumed - 1; i >= 0; i--) {
                            if (i < apostropheIndices.size()) {
                                apostropheIndices.remove(i);
                            }
                            if (autoSelectFirst) {
                                removeKeyPosition(i);
                            }
                        }
                    }
                    updateComposingText(composingBuffer);
                    partialCommit = true;
                    refreshCandidates();
                    // Returning here skips the tracker reset, frequency saving and candidate reset
                    // below, so the remaining chars keep composing with fresh candidates.
                    return;
                }
            }
        }
        CandidateTracker.getInstance().reset();
        if (recordInputRecord) {
            saveWordFrequency(suggestion, index);
        }
        committing = false;
        if ((!isEnglishInput() || !showPredictions) && !isInputActive) {
            candidateViewReady = true;
        }

        isInputActive = false;
        if (candidateView.getShowContactInfo()) {
            candidateViewReady = false;
            candidateView.setIsShowContactInfo(false);
        }

        // The contact lookup uses the committed text after any case change.
        boolean autoCapsEnabled6 = candidateView.getSelectedWordIsContactName();
        if (autoCapsEnabled6) {
            String query = suggestion.toString();
            List<ContactDataLoader.Contact> contactMatches = ContactDataLoader.getInstance().query(query);
            if (contactMatches != null && contactMatches.size() != 0) {
                setCandidateState(3);
                showContactSuggestions(query, contactMatches);
            } else {
                autoCapsEnabled6 = false;
            }
        }
        lastLength = suggestion.length();
        KeyboardLayout firstkbd = (KeyboardLayout) keyboardView.getKeyboard();
        firstkbd.setHighlightedKeys((int[]) null);
        wordCommitted = true;

        // When contact matches are showing, the candidate reset is skipped so the contact info
        // stays on the bar.
        if (!autoCapsEnabled6) {
            if (candidateView != null && candidateView.getCandidateState() != 12) {
                resetCandidateState();
            }
            if (candidateView == null) {
                resetCandidateState();
            }
        }
        updateCapsState(getCurrentInputEditorInfo());
    }

    /**
     * 关闭候选栏和键盘上的各类弹窗
     */
    public void resetViews() {
        // All steps share one try, so an exception stops the remaining dismissals and is only
        // printed.
        try {
            if (keyboardController != null) {
                keyboardController.dismiss();
            }
            if (candidateView != null) {

                if (tipsShowing) {
                    uiHandler.removeMessages(22);
                }
                candidateView.dismissSharedPopup();
                ComposingManager.getInstance().setHidden(true);
                candidateView.hidePopup();
                candidateView.dismissGuide();
                candidateView.resetCloudSuggestions();
                candidateView.dismissOperationPopup();
                candidateView.dismissCandidatePopupAsync();
            }
            AuthManager.getInstance().hidePanel(true);

            KeyBoardPopupWindowManager.Companion.getInstance().hideAllPopupWindow();    //隐藏左右气泡
            KeyBoardPopupWindowManager.Companion.getInstance().hideAddCustomWordPopupWindow();    //隐藏保存至自定义词库悬浮窗
            if (dialog != null) {
                dialog.cancel();
            }

            if (inputTimer != null) {
                inputTimer.dismiss();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭正在显示的对话框
     */
    public void dismissPopup() {
        ConfirmDialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.dialog.cancel();
        }
    }

    /**
     * 取消所有正在显示和等待显示的候选词并重置状态
     */
    public void resetCandidateState() {

        // While the tray is visible, a call only closes the tray and returns. A later call does
        // the full reset.
        if (isTrayVisible) {
            isTrayVisible = false;
            candidateViewReady = false;
            toggleShiftIfShifted();
            return;
        }

        if (logger != null) {
            logger.reset();
        }

        int prevCandidateState = 0;
        if (candidateView != null) {
            prevCandidateState = candidateView.getCandidateState();
        }

        if (candidateContainer2 != null) {
            // Layout requests are deferred during the reset. At the end a single requestLayout is
            // issued, but only if one was asked for meanwhile or the candidate state changed.
            candidateContainer2.setRequestLayoutLater(true);
        }

        List<CharSequence> overrideList = null;

        if (isComposing2()) {
            // Only one kind of cloud request is cancelled, depending on whether cloud is enabled.
            // Cached cloudSuggestions are dropped only in the non-cloud branch.
            cloudQuery = null;

            if (CandidateSettings.getInstance().isCloudEnabled()) {
                WebSearch.cancelQuerySuggestionsAction();
                WebSearch.clearWebQuerySuggestionsList();
            } else {
                themeManager.cancelRequests();
                cloudSuggestions = null;
            }
        }

        if (isEngineReady()) {
            engine.iIlIi(-1);
            if (candidateCleared) {
                engine.I11ll(-1);
                engine.il1l(0);

            }
        }
        setReady(false);
        setKeyboardShown(false);

        if (checkPreviewMode(true)) {
            hideAllPanels();
        }

        if (candidateViewReady) {
            // associationMode caps how many prediction rounds follow a commit. cachedLength counts
            // the rounds and rises on each one. With associationMode 2, two rounds are shown; when
            // the count reaches 2 the lines below stop predictions and set it back to 0.
            boolean completeMatch = (isEmojiKeyboard() && !autoCapsEnabled && !isSymbolPanelMode() && cachedLength < associationMode);
            boolean associatedWords = (isSymbolMode() && cachedLength < associationMode);
            boolean showDict = completeMatch || associatedWords;
            boolean wordHints = hasWordHints();
            boolean suppressed = isInState(3);
            boolean overrideCandidates = false;

            if (wordHints || suppressed) {
                if (showDict && isLoadingGif) {
                    isLayoutChanged = true;
                    List<CharSequence> recentDict = fetchSuggestions();
                    if (recentDict != null && recentDict.size() > 0 && !defaultChinese) {
                        // 第一个联想词放在最前,其余的穿插在默认候选之间
                        overrideList = SuggestionProvider.getInstance().getSuggestions(shouldUseWideLayout());
                        overrideList.add(0, recentDict.get(0));
                        for (int i = 1; i < recentDict.size(); i++) {
                            // With recentDict [A, B, C] and defaults [d0, d1, d2, d3] the result
                            // is [A, d0, d1, B, d2, C, d3]. Each insert index must not exceed the
                            // list size, so the default list needs at least as many entries as
                            // recentDict has words, or add throws IndexOutOfBoundsException.
                            overrideList.add(i * 2 + 1, recentDict.get(i));
                        }
                        candidateViewReady = true;
                        cachedLength++;
                        overrideCandidates = true;
                    }
                    showDict = false;
                } else if (!showDict && cachedLength == associationMode && associationMode > 0) {
                    candidateViewReady = false;
                    cachedLength = 0;
                    overrideCandidates = true;
                }
            }

            if (isLatinMode() && hasLatinPrediction()) {
                isLayoutChanged = true;
                overrideList = fetchSuggestions();
                if (!StringUtils.ili11l1l11(overrideList)) {
                    candidateViewReady = true;
                    cachedLength++;
                    overrideCandidates = true;
                }
                showDict = false;
            }
            if (!overrideCandidates) {
                if (!predictionDisabled && isLoadingGif && !showDict) {
                    if (isEmojiKeyboard()) {
                        overrideList = SuggestionProvider.getInstance().getSuggestions(shouldUseWideLayout());
                        isLayoutChanged = true;
                    } else if (shouldShowDefaults(true)) {
                        boolean defaultChinese = this.defaultChinese;
                        if (!defaultChinese || (defaultChinese && StringUtils.ili11l1l11(overrideList))) {
                            overrideList = SuggestionProvider.getInstance().getDefaultSuggestions();
                            isLayoutChanged = false;
                        }
                    }

                    if (overrideList != null) {
                        // Once defaults are shown, message 8 follows after 3000 ms (3 seconds);
                        // gifPending marks it as outstanding.
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(8), 3000L);
                        gifPending = true;
                    } else {
                        candidateViewReady = false;
                        cachedLength = 0;
                    }
                } else if (!showDict && !candidatesLocked) {
                    candidateViewReady = false;
                    cachedLength = 0;
                } else {
                    candidateViewReady = false;
                    candidatesLocked = false;
                    overrideList = fetchSuggestions();
                    if (overrideList != null && overrideList.size() > 0) {
                        candidateViewReady = true;
                        cachedLength++;
                    }
                }
            }

            if (candidateViewReady) {
                suggestionsUpdated = true;
            }
        }

        if (candidateViewReady) {
            // This value is later passed to setCandidateState, so it picks state 3 when
            // predictions stay up and 0 otherwise.
            candidateCountLimit = 3;
        } else {
            candidateCountLimit = 0;
            if (inputContainer != null) {
                inputContainer.setVisibility(View.VISIBLE);
            }
        }
        resetComposing();
        KeyBoardPopupWindowManager.Companion.getInstance().hideGifs();
        if (candidateView != null) {
            if (candidateView.getSuggestionsShownInPage() && !isFloatingMode()) {
                endCandidateSession(true);
            }
            if (!isCandidateExpanded()) {
                setCandidateState(candidateCountLimit);
            }
            if (isFloatingMode()) {
                keyboardState.setDirty(true);
                resetComposingState();
            }

            showCandidates(overrideList, false, false, false);
        }
        if (candidateContainer2 != null) {
            boolean requested = candidateContainer2.getRequestLayoutIsRequested();
            candidateContainer2.setRequestLayoutLater(false);
            int newCandidateState = 0;
            if (candidateView != null) {
                newCandidateState = candidateView.getCandidateState();
            }
            if (requested || prevCandidateState != newCandidateState) {
                candidateContainer2.requestLayout();
            }
        }
        if (CandidateSettings.getInstance().isCloudEnabled() && isComposing2() && isCloudAllowed() && shouldQueryCloud()) {
            scheduleCloudQuery();
        }
    }

    public List<CharSequence> getSuggestionList() {
        return pendingCandidates;
    }

    public void clearSuggestionList() {
        pendingCandidates = null;
    }

    /**
     * 获取联想候选词
     *
     * @return 联想候选词列表
     */
    public List<CharSequence> fetchSuggestions() {

        // This is the same list getSuggestionList hands out, so any caller still holding it sees
        // it emptied.
        if (pendingCandidates != null) {
            pendingCandidates.clear();
            pendingCandidates = null;
        }
        logBuffer.delete(0, logBuffer.length());

        String pinyin = null;
        if (candidateView != null) {
            // pinyin stays null only when there is no candidateView; otherwise a missing spelling
            // becomes "".
            pinyin = TextUtils.isEmpty(candidateView.getCurrDigitPinyinSpell()) ? "" : candidateView.getCurrDigitPinyinSpell();
        }
        if (SettingsStore.usePyCode()) {
            CharSequence selectedCode = candidateView.getSelectedStringPyCode();
            if (!TextUtils.isEmpty(selectedCode)) {
                // The selected code must be a String, or this cast throws.
                autoCorrectWord = (String) selectedCode;
            }
        } else {
            try {
                // A SpannableString is turned away before the cast. Any other non-String
                // CharSequence makes the cast throw, which the catch turns into "".
                autoCorrectWord = !TextUtils.isEmpty(composingText3) && !(composingText3 instanceof SpannableString)
                        ? (String) composingText3 : "";
            } catch (Exception e) {
                e.printStackTrace();
                autoCorrectWord = "";
            }
        }

        if (Engine.ii1llII().I11ll() == 1) {
            pinyin = Engine.ii1llII().i1I1iI1(engineIndex);
            // Commas are removed from the engine's spelling, so "ni,hao" becomes "nihao".
            if (!StringUtils.ili11l1l11(pinyin) && pinyin.contains(",")) {
                pinyin = pinyin.replaceAll(",", "");
            }
        }
        List suggestionList;
        if (isLatinMode() && hasLatinPrediction()) {
            // textBeforeCursor must be a String or null here, or this cast throws.
            suggestionList = engine.lill(autoCorrectWord, pinyin, (String) textBeforeCursor);
        } else {
            suggestionList = engine.ili11l1l11(autoCorrectWord, pinyin, (String) textBeforeCursor);
        }
        // With the provider enabled, the unfiltered list stays available through getSuggestionList
        // while the filtered one is returned.
        if (candidateProvider.isEnabled()) {
            pendingCandidates = suggestionList;
            suggestionList = candidateProvider.filter(pendingCandidates);
        }

        logBuffer.delete(0, logBuffer.length());
        // These inputs are used up by each call, so they are cleared and a later call cannot reuse
        // stale context.
        textBeforeCursor = "";
        composingText3 = "";
        autoCorrectWord = "";
        return suggestionList;
    }

    /**
     * 去掉空白和空字符,只保留符合条件的字符
     */
    private void stripNonLetters() {
        // Appends to logBuffer, so logBuffer must be empty on entry; fetchSuggestions clears it
        // before and after use. Space chars and NUL are always dropped. If nothing is kept, the
        // result is "".
        if (!TextUtils.isEmpty(textBeforeCursor)) {
            int length = textBeforeCursor.length();
            for (int i = 0; i < length; i++) {
                if (Character.isSpaceChar(textBeforeCursor.charAt(i)) || textBeforeCursor.charAt(i) == '\0') {
                    continue;
                }
                if (StringUtils.ili11l1l11(textBeforeCursor.charAt(i))) {
                    logBuffer.append(textBeforeCursor.charAt(i));
                }
            }
            textBeforeCursor = logBuffer.length() > 0 ? logBuffer.toString() : "";
        }
    }

    public void setShowContactHint(boolean show) {
        suggestionsUpdated = show;
    }

    private void showContactSuggestions(String suggestion, List<ContactDataLoader.Contact> suggestions) {
        ArrayList<CharSequence> ret = new ArrayList<CharSequence>();
        if (suggestions == null) {
            contactMatches = ContactDataLoader.getInstance().query(suggestion);
            // No match leaves the candidate bar untouched.
            if (contactMatches == null || contactMatches.size() == 0) {
                contactInfo = null;
                return;
            }
        } else {
            contactMatches = suggestions;
        }
        contactInfo = suggestion;

        candidateView.setIsShowContactInfo(true);
        String tip;
        // Only a single contact with a single phone gets an inline " label:number" tip, and
        // contactInfo is cleared. Any other case shows the generic string and keeps the query in
        // contactInfo.
        if (contactMatches.size() == 1) {
            if (contactMatches.get(0).getPhones().size() == 1) {
                contactInfo = null;
                tip = " " + contactMatches.get(0).getPhone(0).getLabel()
                        + ":"
                        + contactMatches.get(0).getPhone(0).getNumber();
            } else {
                tip = getResources().getString(R.string.show_contact_info);
            }
        } else {
            tip = getResources().getString(R.string.show_contact_info);
        }
        ret.add(tip);
        if (ret.size() != 0) {
            resetComposing();
            candidateView.setSuggestions(ret, false, false, false);
            suggestionsUpdated = true;
        }
    }

    /**
     * 重置整个输入法的组合键相关参数
     */
    private void resetComposing() {
        this.lastCommittedText = null;
        this.lastKeyCode = 65535;
        this.resetPending = true;
        this.tokenCount = 0;
        this.candidatesShown = false;
        this.commitPending2 = false;
        this.clearPending = false;
        this.committing = false;
        this.autoSwitchPending = false;
        if (isPinyinInput(false, true)) {
            engine.ii1llII(false);
            if (isCandidateVisible()) {
                engine.lill(true);
                committedText.setLength(0);
            }
        }
        if (!this.composingEmpty) {
            composingBuffer.setLength(0);
            inputBuffer.clear();
            altState.clear();
            backupComposition.clear();
            composingIndex = 0;
            // The offset and char-code lists are kept only when autoSelectFirst is set, matching
            // the gated removeKeyPosition call when committing.
            if (autoSelectFirst) {
                candidateOffsets.clear();
                charCodeList.clear();
            }
            if (hasApostrophes()) {
                apostropheIndices.clear();
            }
            if (autoSelectFirst) {
                resetTimings(true);
            }
            resetComposition();
            if (isSymbolPanelMode()) {
                clearComposition();
            } else {
                loadSymbolsForPage(-1);
                setCandidates(symbolCandidates, false, false, false);
            }
            if (pendingUnlock) {
                pendingUnlock = false;
            }
            // Auto caps is turned off here unless pinyin input is active and locked; the keyboard
            // then gets its shift state set and its keys redrawn.
            if (this.autoCapsEnabled && (!isPinyinInput(true, true) || !this.isLocked)) {
                this.autoCapsEnabled = false;
                this.isLocked = false;
                engine.lill(inputState.getMode());
                engine.lill(1);
                KeyboardLayout keyboardShift = (KeyboardLayout) keyboardView.getKeyboard();
                keyboardShift.setShiftState(true, true);
                keyboardView.invalidateKeys();
            }
        }
        setHwReady(false);
        refreshPinyinKeys(false);
        // candidateContainer2 must be non-null whenever candidatesChanged is set.
        if (candidatesChanged) {
            candidatesChanged = false;
            candidateContainer2.requestLayout();
        }
        if (candidateView != null) {
            if (isCandidateExpanded()) {
                ComposingManager.getInstance().setHidden(true);
            } else {
                ComposingManager.getInstance().setHidden(true);
            }
            CandidateLayout currentCandidateLayout = candidateView.getCandidateLayout();
            if (currentCandidateLayout != null) {
                currentCandidateLayout.setSymbolsMode(false);
            }
        }

    }

    private void clearComposition() {
        if (isSymbolPanelMode()) {
            // The flag is cleared first, so handleComposingInput always receives false here.
            symbolPanelLocked = false;
            handleComposingInput(symbolPanelLocked);
            panelIndex = -1;
            panelBuffer.setLength(0);
        }
    }

}
