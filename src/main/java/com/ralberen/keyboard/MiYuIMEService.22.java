package com.ralberen.keyboard;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.os.MessageQueue;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.CandidateTracker;
import com.ralberen.keyboard.core.ComposingHelper;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.activity.SymbolEditMiYuAct;
import com.ralberen.keyboard.latinime.PinyinMatchResult;
import com.ralberen.keyboard.latinime.SymbolManager;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.util.InputRecorder;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;

public class MiYuIMEService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyVisibilityFilter, Observer {
    private static final Object symbolLock = new Object();
    private static final UnderlineSpan composingUnderline = new UnderlineSpan();
    private static final RelativeSizeSpan composingEmphasis = new RelativeSizeSpan(1.3F);
    private static String lastCommitText;
    public static int activeMode;
    public boolean chineseMode2;

    private ComposingHelper composingHelper = null;
    private Set<String> addedWords = new HashSet<>();
    private Set<String> autoDeleteWords = new HashSet<>();
    private StringBuilder composingBuffer = new StringBuilder();
    private List<StringBuilder> bufferList = new ArrayList<>();
    private ArrayList<Integer> candidateIndexes = new ArrayList<>();
    SuggestionState keyboardState;
    protected Engine engine;

    Set<String> chinesePunctuation = null;

    Set<String> englishPunctuation = null;
    private LatinIMEShadowImpl logger;
    private CharSequence clickedText;
    private boolean enabled = true;
    private boolean candidatesChanged;
    private boolean autoSwitchPending;
    private boolean finishingComposition;
    private int composingStart;
    private int savedComposingStart;
    private boolean composingActive;
    private int candidateOffset;
    private int candidateMode = 0;
    private int candidateCount2 = 0;
    private boolean isLongTouch = false;
    private boolean latinPage = false;
    private boolean numberPage = false;
    private boolean unitMathPage = false;
    private boolean arrowTabsPage = false;
    private boolean graphGlyphPage = false;
    private boolean isScrolling = false;
    private boolean isEmojiPage = false;

    private boolean fullscreenInsetsPending = false;
    private boolean secondMenuEmoji = false;
    private CharSequence composingSequence;
    private int inputType;
    private TextBuffer inputBuffer = new TextBuffer();
    private TextBuffer secondaryBuffer = new TextBuffer();
    private boolean candidateSelected;
    private int candidateIndex4;
    private CandidateHandler inputState;
    private List<CharSequence> candidateList = null;

    private boolean pendingCandidate;
    private int pendingCandidateIndex;
    private boolean refreshingFromInput;
    private TextBuffer alternateComposingWord;
    private CandidateView candidateView;

    private AlertDialog inputDialog;
    public Runnable pendingRunnable;
    private SpannableStringBuilder composingSpannable = new SpannableStringBuilder();
    private boolean candidateEnabled = true;
    private ArrayList<Integer> candidateLengths = new ArrayList<>();
    private ArrayList<Integer> candidateEnds = new ArrayList<>();
    private int activeBufferIndex = -1;
    private int selectionOffset = 0;
    private int bufferOffset = 0;
    private StringBuilder displayBuffer = new StringBuilder();

    private static Resources resources;
    private boolean useSymbolTables;

    private boolean backspaceHandled = false;
    private int lastCode = 0;
    private ArrayList<Integer> keyCodes;
    private int baseIndex;
    private int commitCount;
    private int composingEndPos;
    private ArrayList<Bounds> intRectList;
    private ArrayList<Margins> marginsList;
    private int lastKeyColumn = -1;

    public void commitSequence2(int i, CharSequence sequence) {
        InputRecorder.record(logger, sequence, false, false, false, false, true, inputState.getState(), inputType, candidateIndex4);

        final InputConnection ic = getCurrentInputConnection();
        if (ic != null && sequence != null) {
            String ics2 = sequence.toString();
            // A lone newline is sent as a key code after candidate state is cleared. It returns
            // before beginBatchEdit, so no batch is left open.
            if (ics2.length() == 1 && (ics2.charAt(0) == '\n')) {
                getCandidateIndex();
                resetCandidateState();
                sendKeyCode('\n', (int[]) null);
                return;
            }

            // Every path after this point leaves the labeled block through break or by falling
            // through, so endBatchEdit always runs.
            ic.beginBatchEdit();
            // Outside keyboard mode 3 and the emoji page, text is committed only while the candidate bar shows
            commit:
            {
                boolean candidateBarShowing;
                // In mode 3 or on the emoji page, candidateBarShowing is forced to false.
                // Everywhere else a hidden bar skips the commit entirely.
                if (keyboardState.getMode() != 3 && !isEmojiPage) {
                    candidateBarShowing = shouldShowCandidateBar();
                    if (!candidateBarShowing) {
                        break commit;
                    }
                } else {
                    candidateBarShowing = false;
                }

                // Only candidateCount2 values 1, 2, 3 and 62, or a showing bar, take the branch
                // that checks blocked text and paired symbols.
                if (candidateCount2 != 3
                        && candidateCount2 != 2
                        && candidateCount2 != 1
                        && candidateCount2 != 62 && !candidateBarShowing) {
                    // symbolLock is static, so this update is serialized across all service
                    // instances.
                    synchronized (symbolLock) {
                        if (isEmojiPage) {
                            KeyLabelProvider.current().update(KeyLabelProvider.current().prefixOf(ics2, 2));
                        }
                    }
                    commitString(ic, ics2);

                    if (!isReady()) {
                        clickedText = ics2;
                    }
                } else {
                    if (!CandidateSettings.getInstance().isBlocked(ics2)) {
                        commitString(ic, ics2);
                    }
                    clickedText = ics2;
                    // Only two distinct characters can form a pair. Text like "--" never moves the
                    // cursor.
                    if (ics2.length() == 2 && ics2.charAt(0) != ics2.charAt(1)) {
                        int whichPunctuation = 0;
                        // For candidateCount2 2 or 3 with the bar hidden, any two distinct
                        // characters count as a pair without consulting the sets.
                        if (candidateCount2 == 1 || candidateBarShowing || candidateCount2 == 62) {
                            String symbolsChinese;
                            String symbolEnglish;
                            // Both sets are built once from the tab-separated resource strings and
                            // then cached. The Chinese set drops entries whose two characters are
                            // equal, and the English set keeps every two-character entry.
                            if (chinesePunctuation == null) {
                                chinesePunctuation = new HashSet<>();
                                symbolsChinese = resources.getString(R.string.symbols_page_chinese);
                                String[] arr = symbolsChinese.split("\\t");
                                for (String word : arr) {
                                    if (word.length() == 2 && word.charAt(0) != word.charAt(1)) {
                                        chinesePunctuation.add(word);
                                    }
                                }
                            }
                            if (englishPunctuation == null) {
                                englishPunctuation = new HashSet<>();
                                symbolEnglish = resources.getString(R.string.symbols_page_english);
                                String[] arr = symbolEnglish.split("\\t");
                                for (String word : arr) {
                                    if (word.length() == 2) {
                                        englishPunctuation.add(word);
                                    }
                                }
                            }
                            if (chinesePunctuation.contains(ics2) || englishPunctuation.contains(ics2)) {
                                whichPunctuation = 1;
                            }
                        } else {
                            whichPunctuation = 1;
                        }
                        // Paired symbols: move the cursor back between the two characters
                        if (whichPunctuation != 0) {
                            // Key code 21 is KeyEvent.KEYCODE_DPAD_LEFT. It places the cursor
                            // between the two committed characters.
                            sendDownUpKeyEvents(21);
                        }
                    }
                }
                // When the bar shows, the label-mapped text is what reaches tryCommitSuggestion
                // and the commit history.
                String lastW = ics2;
                boolean isA = false;
                if (candidateBarShowing) {
                    if (KeyLabelProvider.current().isKeyLabel(ics2)) {
                        lastW = KeyLabelProvider.current().labelOf(ics2);
                    }
                    isA = tryCommitSuggestion(lastW);
                }

                // History records the word only off the keyboard page, when not ready, off the
                // emoji page, and when no suggestion took it.
                if (!isKeyboardShown() && !isReady() && !isEmojiPage
                        && !isA) {
                    CommitHistory.getInstance().addWord(lastW);
                }

                if (isReady()) {
                    CandidateTracker.getInstance().trackEvent(9);
                }
                // isLongTouch decides whether candidate or composing state survives this commit.
                // With autoSwitchPending, membership in addedWords (mode 2), autoDeleteWords (mode
                // 3) or either set (mode 1) makes it false. Modes 23 to 26 always make it false.
                if (candidateBarShowing) {
                    isLongTouch = false;
                } else if (SymbolEditMiYuAct.isEditing()) {
                    isLongTouch = true;
                } else if (candidateCount2 == 2) {
                    if (autoSwitchPending) {
                        isLongTouch = !addedWords.contains(ics2);
                    } else {
                        isLongTouch = false;
                    }
                } else if (candidateCount2 == 3) {
                    if (autoSwitchPending) {
                        isLongTouch = !autoDeleteWords.contains(ics2);
                    } else {
                        isLongTouch = false;
                    }
                } else if (candidateCount2 == 1) {
                    if (autoSwitchPending) {
                        isLongTouch = (!addedWords.contains(ics2))
                                && !autoDeleteWords.contains(ics2);
                    } else {
                        isLongTouch = false;
                    }
                } else if (candidateCount2 >= 23
                        && candidateCount2 <= 26) {
                    isLongTouch = false;
                } else {
                    isLongTouch = autoSwitchPending;
                }
                if (!isLongTouch) {
                    if (candidateBarShowing) {
                        resetCandidateState();
                    } else if (getCandidateView() != null && getCandidateView().getSuggestionsShownInPage()) {
                        resetComposingState();
                    }
                }
            }
            ic.endBatchEdit();
        }
    }

    public void onCharInput(int i, CharSequence sequence) {
        handleCharInput(i, sequence);
    }

    /**
     * candidatesChanged is set before the commit. The logger is optional.
     */
    public void t9HandleCharSequenceAt(int i, CharSequence charSequence, int i3) {
        candidatesChanged = true;
        LatinIMEShadowImpl lIMES = logger;
        if (lIMES != null) {
            lIMES.onCouldCommitText(i, charSequence, i3);
        }
        commitSequenceAt(i, charSequence, i3);
    }

    /**
     * Leaving symbol mode also clears the second-menu emoji flag.
     */
    public void setSymbolMode(boolean checked) {
        isEmojiPage = checked;
        if (!checked) {
            secondMenuEmoji = false;
        }
    }

    public void setPendingFlag(boolean i) {
        fullscreenInsetsPending = i;
    }

    /**
     * Flag priority is languageMode, then z2, then z. candidateMode becomes index + 51, + 71 or +
     * 34 respectively, so index 2 on the second menu gives 53. With no flag set, index is used
     * unchanged and candidateMode is kept. Index must lie within the chosen table.
     */
    public void showSymbolMenu(int index, boolean z, boolean languageMode, boolean z2) {
        int index2 = index;
        isEmojiPage = z;
        secondMenuEmoji = languageMode;
        if (languageMode) {
            candidateMode = index + 51;
            index2 = SymbolManager.mSymbolSecondMenuEmoji[index];
        } else if (z2) {
            candidateMode = index + 71;
            index2 = SymbolManager.mSymbolZeroSymbolMenuEmoji[index];
        } else if (z) {
            candidateMode = index + 34;
            index2 = SymbolManager.mSymbolMenuEmoji[index];
        }
        getCandidateIndex();
        handleSymbolKey(index2, false);
    }

    /**
     * Maps a page index to a key code through the SymbolManager tables. Without useSymbolTables
     * the index itself is the code. A code of 0 shows handwriting or the keyboard instead of
     * sending a key.
     */
    public void onSymbolSelected(int index, boolean b) {
        int emojiCode = index;
        if (useSymbolTables) {
            if (isReady()) {
                if (KeyBoardPopupWindowManager.Companion.getInstance().checkPrivateWordEnable()) {
                    emojiCode = SymbolManager.mSymbolShortListExt[index];
                } else {
                    emojiCode = SymbolManager.mSymbolShortList[index];
                }
            } else if (isKeyboardShown()) {
                emojiCode = SymbolManager.mSymbolEmoji[index];
            } else {
                // Second-menu offsets are +15 for Latin, +201 for number, +220 for unit and math,
                // +230 for arrows and +240 for graph glyphs. Index 3 on the number page gives
                // candidateMode 204. With b set but no page flag, both values are left unchanged.
                if (b) {
                    if (latinPage) {
                        candidateMode = index + 15;
                        emojiCode = SymbolManager.mSymbolSecondMenuLatin[index];
                    } else if (numberPage) {
                        candidateMode = index + 201;
                        emojiCode = SymbolManager.mSymbolSecondMenuNumber[index];
                    } else if (unitMathPage) {
                        candidateMode = index + 220;
                        emojiCode = SymbolManager.mSymbolSecondMenuUnitMath[index];
                    } else if (arrowTabsPage) {
                        candidateMode = index + 230;
                        emojiCode = SymbolManager.mSymbolSecondMenuArrowTabs[index];
                    } else if (graphGlyphPage) {
                        candidateMode = index + 240;
                        emojiCode = SymbolManager.mSymbolSecondMenuGraphGlyph[index];
                    } else if (isScrolling) {
                        candidateMode = SymbolManager.mSymbolSecondMenuToneBpmfStroke[index];
                        emojiCode = SymbolManager.mSymbolSecondMenuToneBpmfStroke[index];
                    }
                } else {
                    candidateMode = index;
                    emojiCode = SymbolManager.mSymbolPages[index];
                }
            }
        }
        if (emojiCode == 0) {
            showHandwritingOrKeyboard();
        } else {
            processKeyCode(emojiCode);
        }
    }

    /**
     * An active composition is finished first. finishingComposition is true only for the duration
     * of finishComposition, and the start is kept in savedComposingStart.
     */
    public void handleCharInput(int i, CharSequence charSequence) {
        if (candidateEnabled && (isComposingInput(true, true) && !isComposingHelperActive() || isChineseLayout() || isSpecialInputMode(true)) && composingActive) {
            finishingComposition = true;
            savedComposingStart = composingStart;
            engine.setCursorPosition(-1);
            finishComposition(true);
            composingActive = false;
            finishingComposition = false;
            onCompositionFinished();
        }
        // Per-key composing runs only while composing, with the bar hidden and not on a Chinese
        // layout. Otherwise composingBuffer is cleared and the character goes out as a key or as
        // text.
        if (composingActive && !shouldShowCandidateBar() && !isChineseLayout()) {
            if (isAutoSpaceAllowed(false)) {
                if (inputBuffer.getText().length() > 0) {
                    // In auto-space mode only the first character of inputBuffer is replayed, and
                    // the column is recorded one below i.
                    lastKeyColumn = i - 1;
                    dispatchKeyCode(inputBuffer.getText().charAt(0), null, true);
                    refreshCandidates();
                }
                return;
            }
            if (composingBuffer.length() > 0) {
                if (isCandidateAllowed()) {
                    PinyinMatchResult r = engine.getPinyinResult();
                    // The key joins the spelling only when the pinyin match result is non-empty.
                    // Once walking has begun (activeBufferIndex >= 0), it goes to secondaryBuffer.
                    if (r != null && r.pinyin_match_result != null && r.pinyin_match_result.length != 0) {
                        if (activeBufferIndex >= 0) {
                            secondaryBuffer.append(i);
                        } else {
                            inputBuffer.append(i);
                        }
                        pendingCandidate = true;
                        pendingCandidateIndex = 0;
                        if (SettingsStore.showsSeparators()) {
                            // Keep the display text aligned with the apostrophe separators of the spelling
                            while (composingBuffer.length() > displayBuffer.length() && composingBuffer.charAt(displayBuffer.length()) == '\'') {
                                displayBuffer.append(' ');
                            }
                            displayBuffer.append(charSequence);
                            engine.appendKey(i);
                            // This runs again after appendKey, so a separator that follows the new
                            // key is padded too.
                            while (composingBuffer.length() > displayBuffer.length() && composingBuffer.charAt(displayBuffer.length()) == '\'') {
                                displayBuffer.append(' ');
                            }
                        }
                        // The flag is true only during this refresh.
                        refreshingFromInput = true;
                        refreshCandidates();
                        refreshingFromInput = false;
                    } else {
                        sendKeyCode((int) charSequence.charAt(0), (int[]) null);
                    }
                    return;
                }
                if (isCandidateHidden()) {
                    // This overwrites the key at baseIndex + commitCount and the matching
                    // spannable character at composingEndPos + commitCount. For example, baseIndex
                    // 2 and commitCount 1 replace key 3. Past the last key code, the text goes to
                    // onTextInput instead.
                    int keyIndex = baseIndex + commitCount;
                    int j = composingEndPos + commitCount;
                    if (keyIndex < keyCodes.size()) {
                        commitCount++;
                        composingSpannable.replace(j, j + 1, charSequence);
                        inputBuffer.setCharAt(keyIndex, charSequence.charAt(0));
                        hideCandidateDialog();
                        nextCharacter();
                    } else {
                        onTextInput(charSequence);
                    }
                    return;
                }
                // activeBufferIndex walks one character per key across composingBuffer, starting
                // from -1. Index 0 rebuilds the spannable from composingBuffer. Reaching the
                // buffer length is clamped back to the last index.
                activeBufferIndex++;
                final InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    if (activeBufferIndex == 0) {
                        composingSpannable.clear();
                        composingSpannable.clearSpans();
                        composingSpannable.append(composingBuffer);
                        if (isEnglishSuggesting()) {
                            candidateLengths.clear();
                            candidateEnds.clear();
                        }
                        if (candidateView.getSelectedIndex() > -1) {
                            candidateView.selectCandidate(-1);
                        }
                    } else if (activeBufferIndex == composingBuffer.length()) {
                        activeBufferIndex--;
                    }
                    if (activeBufferIndex < composingSpannable.length()) {
                        composingSpannable.replace(activeBufferIndex, activeBufferIndex + 1, charSequence);
                    }
                    // At the last index, spans are dropped and the whole spannable is committed.
                    // Before it, the spannable is underlined and shown as composing text.
                    if (activeBufferIndex == composingBuffer.length() - 1) {
                        composingSpannable.clearSpans();
                        commitSequenceAt(0, composingSpannable, 0);
                    } else if (activeBufferIndex < composingBuffer.length() - 1) {
                        if (isEnglishSuggesting()) {
                            if (isEnglishSuggesting()) {
                                nextCharacter();
                                candidateView.setSuggestions(candidateList, false, false, false);
                            } else {
                                hideCandidateDialog();
                            }
                            int length = charSequence.length();
                            // This is the running end offset of the inserted text. A previous end
                            // of 3 plus a length of 2 gives 5. When candidateEnds is empty, the
                            // previous end counts as 0.
                            int l = (candidateEnds.size() > 0 ? candidateEnds.get(activeBufferIndex - 1) : 0) + length;
                            candidateLengths.add(length);
                            candidateEnds.add(l);
                            if (isEnglishSuggesting()) {
                                composingSpannable.setSpan(composingUnderline, 0, composingSpannable.length(), 0);
                            } else {
                                composingSpannable.setSpan(composingUnderline, l, l + 1, 0);
                            }
                            composingSpannable.setSpan(composingEmphasis, l, l + 1, 0);
                        } else {
                            composingSpannable.setSpan(composingUnderline, 0, composingSpannable.length(), 0);
                        }
                        updateComposing(composingSpannable);
                    }
                }
                nextCharacter();
            }
            return;
        }
        if (composingBuffer.length() > 0) {
            composingBuffer.setLength(0);
            resetCandidateState();
        }
        if (charSequence.length() == 1 && isWordChar2(charSequence.charAt(0))) {
            sendKeyCode((int) charSequence.charAt(0), (int[]) null);
        } else {
            onTextInput(charSequence);
        }
    }

    /**
     * Once selectionOffset reaches the inputBuffer length, the composed text is committed and the
     * spannable emptied. Otherwise candidates refresh with a pending selection at index 0.
     */
    private void commitPinyinChar(int i, CharSequence sequence) {
        activeBufferIndex++;
        if (getCurrentInputConnection() != null) {
            commitSequence(i, sequence);
            if (activeBufferIndex == 0) {
                inputBuffer.append(65535);
            }
            if (selectionOffset == inputBuffer.getText().length()) {
                composingSpannable.clearSpans();
                commitComposed(composingSpannable, i);
                composingSpannable.clear();
            } else {
                pendingCandidate = true;
                pendingCandidateIndex = 0;
                refreshCandidates();
                candidateSelected = true;
            }
        }
    }

    private void replaceComposingChar(int code, CharSequence sequence) {
        activeBufferIndex++;
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            int n = engine.setCursorPosition(code);
            // When setCursorPosition returns 0, everything from composingEndPos to the end is
            // replaced and committed, and the spannable is emptied.
            if (n == 0) {
                int lastCharIdx = composingEndPos;
                composingSpannable.replace(lastCharIdx, composingSpannable.length(), sequence);
                composingSpannable.clearSpans();
                commitComposed(composingSpannable, -1);
                composingSpannable.clear();
            } else {
                int i = keyCodes.size();
                // The number of keys consumed by this replacement. For example, 6 key codes, n = 2
                // and baseIndex = 1 give cnt = 3, so 3 characters from composingEndPos are
                // replaced and baseIndex becomes 4.
                int cnt = i - n - baseIndex;
                int lastCharIdx = composingEndPos;
                composingSpannable.replace(lastCharIdx, lastCharIdx + cnt, sequence);
                // commitCount is reduced by the consumed keys and never drops below 0.
                if (cnt >= commitCount) {
                    commitCount = 0;
                } else {
                    commitCount -= cnt;
                }
                baseIndex = keyCodes.size() - n;
                composingEndPos += sequence.length();
                // Each replacement records its consumed key count, new base index, inserted length
                // and new end offset. These are counts and offsets, not screen coordinates.
                Bounds bound = new Bounds();
                bound.left = cnt;
                bound.top = baseIndex;
                bound.right = sequence.length();
                bound.bottom = composingEndPos;
                intRectList.add(bound);
                rebuildInputState();
                refreshCandidates();
            }
        }
    }

    /**
     * Back to -1, so the next key starts walking at 0 and rebuilds the spannable. Lists are
     * cleared only under their matching mode, which must have created them.
     */
    private void resetComposition() {
        activeBufferIndex = -1;
        composingSpannable.clear();
        composingSpannable.clearSpans();
        if (isEnglishSuggesting()) {
            candidateLengths.clear();
            candidateEnds.clear();
        }
        backspaceHandled = false;
        lastCode = 0;
        lastKeyColumn = -1;
        if (isChineseSimplified()) {
            selectionOffset = 0;
            bufferOffset = 0;
            marginsList.clear();
            bufferList.clear();
            candidateIndexes.clear();
        }
        if (isCandidateHidden()) {
            alternateComposingWord.clear();
            keyCodes.clear();
            baseIndex = 0;
            commitCount = 0;
            composingEndPos = 0;
            intRectList.clear();
        }
    }

    /**
     * This applies only while walking. When bufferOffset is past the end of the spannable, nothing
     * changes.
     */
    private void commitPinyinText(String text) {
        if (activeBufferIndex >= 0 && bufferOffset <= composingSpannable.length()) {
            composingSpannable.replace(bufferOffset, composingSpannable.length(), text);
        }
    }

    private class Bounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    private class Margins {
        int left;
        int top;
        int right;
        int bottom;
    }

    public interface ServiceLifecycleListener {
        void onServiceCreated(MiYuIMEService service);

        void onServiceAttached(MiYuIMEService service);
    }

    abstract class GifRunnable implements Runnable {
        public boolean active;
        public GifInfoBean gifInfo;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setActive(boolean flag) {
            this.active = flag;
        }
    }

    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean pending;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setPending(boolean flag) {
            this.pending = flag;
        }
    }
}
