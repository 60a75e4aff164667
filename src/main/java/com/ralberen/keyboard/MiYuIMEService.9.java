package com.ralberen.keyboard;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.CloudSwitch;
import com.ralberen.keyboard.core.ComposingHelper;
import com.ralberen.keyboard.core.GifCacheManager;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.bean.WebSearch;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.latinime.SymbolManager;
import com.ralberen.keyboard.manage.ContractClipboardContentManager;
import com.ralberen.keyboard.util.InputRecorder;
import com.ralberen.keyboard.util.SettingsStore;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;

public class MiYuIMEService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener,
        GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.ViewListener,
        Observer {

    /**
     * 40879 is 0x9FAF and 19968 is 0x4E00, the same inclusive bounds as the character class in
     * triggerCloudQuery.
     */
    public static final int CJK_END = 40879;
    private static Resources resources;
    private static String layoutName;
    /**
     * Delays here are in milliseconds. These fields are public, static and mutable, so any change
     * applies to every instance.
     */
    public static int longPressDelay = 1000;
    private static String dictLanguage;
    public static final int CJK_START = 19968;
    public static int cloudTriggerDelay = 400;
    public static int defaultSpacing = 20;
    private static final Object lock = new Object();
    private boolean committing;
    private int candidateIndex;
    private CharSequence pendingText;
    private CandidateView candidateView;
    private int candidateHeight2;
    private int cachedLength;
    private com.ralberen.keyboard.util.log.LatinIMEShadowImpl logger;
    private boolean composing3;
    private int inputType;
    KeyboardModeManager keyboardState;
    private int committedIndex;
    private KeyboardDialog dialog;
    private int cloudDelayDefault;
    private boolean autoPunctuationEnabled;
    private int candidateOffset2;
    private boolean autoSpaceInserted;
    private int candidateIndex4;
    private int conCandidatesStart;
    private int cachedMode;
    private LatinKeyboardView keyboardView;
    private CandidateHandler inputState;
    private boolean isUserTyping = false;
    private ComposingHelper activeTheme = null;
    private GifCacheManager themeManager = GifCacheManager.getInstance();
    private String pinyinCandidateText = null;
    private String cloudCategory = null;
    private List<SuggestionWordProperty> cloudSuggestions = null;
    private String cloudTag = null;
    private Set<String> addedWords = new HashSet<String>();
    private Set<String> autoDeleteWords = new HashSet<String>();
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private boolean activeSession = true;
    private int activeBufferIndex = -1;
    private boolean chineseMode = true;
    private ComposingBuffer secondaryBuffer = new ComposingBuffer();
    private boolean isFlinging2;
    protected Engine engine;
    Set<String> wordsNeedMoveCursor;
    Handler uiHandler;
    private boolean skipInputRecord;
    private boolean inputCommitted;
    public boolean forceCandidateRefresh;

    /**
     * Holds the GIF and an active flag that subclasses read when they run.
     */
    abstract class GifRunnable implements Runnable {
        public boolean active;
        public GifInfoBean gifInfo;

        public void setGifInfo(GifInfoBean param) {
            gifInfo = param;
        }

        public void setActive(boolean state) {
            active = state;
        }
    }

    /**
     * Idle-time counterpart of GifRunnable, with the same two fields.
     */
    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean active;

        public void setGifInfo(GifInfoBean param) {
            gifInfo = param;
        }

        public void setActive(boolean state) {
            active = state;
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

    private void hideClipboardCandidates() {
        CandidateView view = candidateView;
        // Acts only in candidate state 12, clearing the manager's flag before the view leaves that
        // state.
        if (view != null && view.getCandidateState() == 12) {
            ContractClipboardContentManager.get().setShowClipboardContent(false);
            candidateView.exitClipboardState();
        }
    }

    public boolean isCandidateVisible() {
        return composing3;
    }

    public void showKeyboardDialog() {
        dialog = new com.ralberen.keyboard.view.CustomWordDialog(AppContext.context);
        ((com.ralberen.keyboard.view.CustomWordDialog) dialog).showAddDialog();
        // The token comes from the keyboard view, which must already be attached, because a
        // service has no activity window for the dialog.
        dialog.setWindowToken(keyboardView.getWindowToken());
        dialog.show();
    }

    @Override
    public void onTextInput(CharSequence text) {
        onTextKey(text, (Keyboard.Key) null);
    }

    @Override
    public void onTextKey(CharSequence text, Keyboard.Key key) {
        // An intercepted input is neither recorded nor committed.
        if (interceptTextInput(true)) {
            onTextInputIntercepted();
            return;
        }
        if (!skipInputRecord) {
            InputRecorder.recordInput(logger, text, inputCommitted, forceCandidateRefresh, false, false, false,
                    inputState.isNumericMode(), inputType, candidateIndex4);
        }
        // Both flags are reset on every input, so a skip covers a single input only. The reset
        // happens before the null-connection return.
        inputCommitted = false;
        skipInputRecord = false;
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        if (chineseMode) {
            tryHandleCharacter(0, (int[]) null);
        } else if (autoPunctuationEnabled) {
            uiHandler.removeMessages(8);
        }
        // A blocked word skips the whole edit, but caps state, mode and cursor handling below
        // still run.
        if (!CandidateSettings.getInstance().isBlockedWord(text.toString())) {
            // The batch groups committing the old candidate with the new text, so the editor
            // receives them as one change.
            ic.beginBatchEdit();
            if (composing3 && !isInputOne() && !isInputZero()) {
                // committing and isFlinging2 stay true only for the handleSpaceOrEnter call, and
                // committedIndex captures the index it commits.
                committing = true;
                committedIndex = candidateIndex;
                engine.resetSearchIndex(-1);
                isFlinging2 = true;
                handleSpaceOrEnter(true);
                isFlinging2 = false;
                composing3 = false;
                committing = false;
                hideAllPanels();
            } else {
                commitPendingText(ic);
            }
            deleteDuplicateSymbol(ic, text);
            if (text.length() == 1 && isWordChar2(text.charAt(0))) {
                SymbolInputRecorder.record(text);
                commitSingleChar(text.charAt(0));
            } else {
                appendToConnection(ic, text);
            }
            ic.endBatchEdit();
        }
        updateCapsState(getCurrentInputEditorInfo());
        pendingText = null;
        autoSpaceInserted = false;
        // Filled on first use from a tab-separated resource, then reused.
        if (wordsNeedMoveCursor.size() == 0) {
            Collections.addAll(wordsNeedMoveCursor,
                    resources.getString(R.string.word_need_move_curosr_to_left).split("\t"));
        }
        // For a listed two-character pair, one left key press places the cursor between its two
        // characters.
        if (text.toString().trim().length() == 2 && wordsNeedMoveCursor.contains(text.toString().trim())) {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
        }
        // Candidate mode 2 goes back to the default mode after any text input while the flag is
        // enabled.
        if (keyboardState.getCandidateMode() == 2 && keyboardState.isEnabledFlag()) {
            applyModeState(keyboardState.getDefaultMode());
        }
        if (!isNonEnglishSuggestion(true) && !isEnglishSuggestion(true)) {
            if (canAutoCommit(true) && keyboardState.isEnabledFlag() && autoDeleteWords.contains(text.toString())) {
                keyboardState.getDefaultMode();
            }
        } else if (keyboardState.isEnabledFlag() && addedWords.contains(text.toString())) {
            keyboardState.getDefaultMode();
        }
    }

    public String getCloudCategory() {
        return cloudCategory;
    }

    public void resetCandidateView() {
        candidateView.resetState();
    }

    public void requestCloudSuggestions() {
        // Clears earlier queued messages first, so only one schedule is pending at a time.
        cancelPendingQueries();
        if (shouldShowPredictions()) {
            if (isComposing()) {
                Handler uiHandler = this.uiHandler;
                uiHandler.sendMessage(uiHandler.obtainMessage(21));
            } else if ((activeBufferIndex >= 0 ? secondaryBuffer : inputBuffer).getInputCode().length()
                    >= candidateOffset2) {
                // With the switch on, message 11 goes at once and message 12 follows after
                // cloudTriggerDelay, 400 ms by default.
                if (CloudSwitch.isEnabled()) {
                    Handler uiHandler = this.uiHandler;
                    uiHandler.sendMessage(uiHandler.obtainMessage(11));
                    Handler delayHandler = this.uiHandler;
                    delayHandler.sendMessageDelayed(delayHandler.obtainMessage(12), cloudTriggerDelay);
                } else {
                    // A stored trigger-speed key swaps the default delay for candidateHeight2.
                    if (!SettingsStore.hasKey("geek_mode_cloud_trigger_speed")) {
                        Handler uiHandler = this.uiHandler;
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(11), cloudTriggerDelay);
                    } else {
                        Handler uiHandler = this.uiHandler;
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(11), candidateHeight2);
                    }
                    Handler uiHandler = this.uiHandler;
                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(12), cloudDelayDefault);
                }
            } else {
                Handler uiHandler = this.uiHandler;
                uiHandler.sendMessage(uiHandler.obtainMessage(21));
            }
        }
    }

    private void showCloudSuggestions() {
        // Runs only while isCloudEnabled is false. A cloud state of 0 shows nothing.
        if (!CandidateSettings.getInstance().isCloudEnabled() && shouldShowPredictions()) {
            // Removes the queued message 12 so it does not fire after this has run.
            uiHandler.removeMessages(12);
            int cloudSuggestionsState = candidateView.getCloudSuggestionsState();
            if (cloudSuggestionsState != 0) {
                candidateView.setCloudSuggestionsWindowVisible(true);
                candidateView.updateCloudSuggestions(cloudSuggestionsState, cloudSuggestions, cloudTag);
            }
        }
    }

    public static String getDictLanguage() {
        return dictLanguage;
    }

    public static String getLayoutName() {
        return layoutName;
    }

    public void scheduleCloudQuery() {
        cancelPendingQueries();
        if (shouldShowPredictions()) {
            if (CloudSwitch.isEnabled()) {
                Handler uiHandler = this.uiHandler;
                uiHandler.sendMessage(uiHandler.obtainMessage(11));
            } else if (!SettingsStore.hasKey("geek_mode_cloud_trigger_speed")) {
                Handler uiHandler = this.uiHandler;
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(11), defaultSpacing);
            } else {
                Handler uiHandler = this.uiHandler;
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(11), candidateHeight2);
            }
        }
    }

    public void setCloudTag(String cloudTag) {
        this.cloudTag = cloudTag;
    }

    public int getCandidateCount() {
        return cachedMode;
    }

    // True when the composing text is longer than three characters and holds more than two upper-case letters.
    private boolean hasManyUppercase() {
        boolean result = true;
        String userInput = getComposingTextWith(true).toString();
        if (!TextUtils.isEmpty(userInput) && userInput.length() > 3) {
            int uppercaseCount = 0;
            for (int i = 0; i < userInput.length(); i++) {
                // Returns on the third upper-case letter. "ABCd" gives true; "ABC" gives false
                // because its length is not above three.
                if (Character.isUpperCase(userInput.charAt(i)) && ++uppercaseCount > 2) {
                    return result;
                }
            }
        }
        return false;
    }

    private void triggerCloudQuery() {
        // Sends no query unless the composing text passes the upper-case test and the feature is
        // enabled.
        if (hasManyUppercase() && com.ralberen.biz.utils.BizUtils.isFeatureEnabled()) {
            uiHandler.removeMessages(11);
            if (shouldShowPredictions()) {
                if (activeTheme == null) {
                    // Created once on first use and reused for every later query.
                    activeTheme = new ComposingHelper() {
                        @Override
                        public void onSuggestionsLoaded(int reqId, List<SuggestionWordProperty> suggestions) {
                            // Reached only while the cloud state is still 1, as set just before
                            // the query is sent; any reset in between drops a late reply.
                            if (candidateView.getCloudSuggestionsState() == 1) {
                                boolean empty = StringUtils.isEmpty(suggestions);
                                String[] shortCodeType = null;
                                cloudTag = !empty ? suggestions.get(0).category : null;
                                if (!StringUtils.isEmpty(suggestions) && reqId == 0) {
                                    uiHandler.removeMessages(13);
                                    cloudCategory = null;
                                    // Keeps at most the first 20 suggestions in a new list, so
                                    // later edits change this copy and not the caller's list.
                                    cloudSuggestions = new ArrayList<>(suggestions.subList(0,
                                            Math.min(20, suggestions.size())));
                                    if (!StringUtils.isEmpty(cloudSuggestions)) {
                                        int count = cloudSuggestions.size();
                                        // Convert to traditional characters when no category is set.
                                        if (cloudTag == null && SettingsStore.isTcInputSwitcherOn()) {
                                            shortCodeType = new String[count];
                                            for (int i = 0; i < count; i++) {
                                                shortCodeType[i] = cloudSuggestions.get(i).word;
                                            }
                                            Engine.transSc2TcNative(shortCodeType, shortCodeType);
                                        }
                                        for (int i = 0; i < count; i++) {
                                            String word = cloudSuggestions.get(i).word;
                                            // The class also matches literal commas. A word with
                                            // any other character uses itself as its code, with no
                                            // pinyin lookup.
                                            if (!word.matches("[\\u4e00-\\u9faf,a-z,A-Z]+")) {
                                                cloudSuggestions.get(i).wordPyCode = word;
                                            } else {
                                                // Each comma-separated reading gives one code,
                                                // joined by commas; a reading with no code falls
                                                // back to the word itself. For readings "a,b" this
                                                // gives "codeA,codeB".
                                                String[] pys = cloudSuggestions.get(i).pinyin.split(",");
                                                String pyCodes = "";
                                                for (int j = 0; j < pys.length; j++) {
                                                    String pyCode = Engine.toPinyinCode(word, pys[j]);
                                                    if (pyCode == null) {
                                                        pyCode = word;
                                                    }
                                                    if (pyCodes.length() == 0) {
                                                        pyCodes = pyCode;
                                                    } else {
                                                        pyCodes = pyCodes + "," + pyCode;
                                                    }
                                                }
                                                // Codes are built from the untraditional word before
                                                // it is replaced, so the recorded mapping pairs the
                                                // converted word with the original codes.
                                                if (shortCodeType != null) {
                                                    word = shortCodeType[i];
                                                    cloudSuggestions.get(i).word = word;
                                                }
                                                cloudSuggestions.get(i).wordPyCode = pyCodes;
                                                // A word that is its own code adds no mapping.
                                                if (!word.equals(pyCodes)) {
                                                    engine.recordPinyinMapping(word, pyCodes);
                                                }
                                            }
                                        }
                                        candidateView.updateCloudSuggestions(2, cloudSuggestions, cloudTag);
                                    } else {
                                        candidateView.setCloudState(0, null);
                                    }
                                } else {
                                    // An empty reply, or a non-zero request id, schedules message
                                    // 13 after longPressDelay, 1000 ms by default.
                                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(13), longPressDelay);
                                }
                            }
                        }
                    };
                }
                String candidate = buildDisplayText(true, false, true).toString();
                String pinyinCandidate = getPinyinCandidateText();
                if (pinyinCandidate != null) {
                    pinyinCandidateText = null;
                    int candidateLen = pinyinCandidate.length();
                    try {
                        // A shorter pinyin candidate replaces the same-length prefix of the
                        // display text. For display "xian" and pinyin "xi'", the result is "xi'"
                        // plus "n", giving "xi'n".
                        if (candidateLen < candidate.length()) {
                            candidate = pinyinCandidate + candidate.substring(pinyinCandidate.length());
                        }
                    } catch (Exception e) {
                    }
                }
                // The state must be 1 before loading, or the callback ignores the reply.
                candidateView.setCloudState(1, null);
                String pinyinCode = SymbolManager.partialPinYin(getComposingTextWith(true).toString(), candidate);
                themeManager.loadSuggestions(this, candidate, pinyinCode, activeTheme);
            }
        }
    }

    private void cancelCandidatesTimeout() {
        uiHandler.removeMessages(21);
    }

    public void cancelPendingQueries() {
        if (CandidateSettings.getInstance().isCloudEnabled()) {
            // With cloud enabled, typing keeps the web query and all queued messages, so none of
            // the removals below run.
            if (isUserTyping) {
                return;
            }
            WebSearch.cancelQuerySuggestionsAction();
            WebSearch.clearWebQuerySuggestionsList();
        } else {
            themeManager.cancelQuery();
            cloudSuggestions = null;
            candidateView.resetCloudSuggestions();
        }
        uiHandler.removeMessages(11);
        uiHandler.removeMessages(21);
        uiHandler.removeMessages(12);
        uiHandler.removeMessages(13);
    }

    public void dismissCloudSuggestions() {
        if (isCloudSuggestionsShown()) {
            cancelPendingQueries();
            CandidateView view = candidateView;
            // The view can be null here, so it is checked before resetting.
            if (view != null) {
                view.resetCloudSuggestions();
            }
        }
    }
}
