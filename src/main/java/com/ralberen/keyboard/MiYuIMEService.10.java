package com.ralberen.keyboard;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.os.MessageQueue;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.GifCacheManager;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.manage.ContractClipboardContentManager;
import com.ralberen.keyboard.util.SettingsStore;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;

/**
 * Input method that composes text, shows candidates and forwards edits through the current
 * InputConnection.
 */
public class MiYuIMEService extends InputMethodService
        implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyVisibilityListener, Observer {
    /**
     * 19968 is 0x4E00, the first code point of the CJK Unified Ideographs block.
     */
    public static final int CJK_START = 19968;
    private static String currentPackageName;
    /**
     * One shared instance of each span is used. Setting it again moves it, so each spannable holds
     * at most one range of each.
     */
    private static final UnderlineSpan underlineSpan = new UnderlineSpan();
    private static final RelativeSizeSpan enlargedSpan = new RelativeSizeSpan(1.3f);
    private static boolean autoSelectFirst = true;
    public static int composingOffset2 = 0;
    public static Set<MiYuIMEService.ServiceListener> listeners = new HashSet();

    private boolean candidateViewReady;
    private boolean composing3;
    private boolean candidatesLocked;
    private CharSequence clickedText;
    private boolean autoSpaceInserted;
    private int cachedMode;
    private CandidateView candidateView;
    private boolean inputLocked;
    private StringBuilder composingBuffer = new StringBuilder();
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private int activeBufferIndex = -1;
    private boolean composingEmpty = true;
    private SpannableStringBuilder composingSpannable = new SpannableStringBuilder();
    private boolean commitPending2 = false;
    private ArrayList<Integer> candidateLengths = new ArrayList<>();
    private ArrayList<Integer> candidateEnds = new ArrayList<>();
    private ComposingBuffer secondaryBuffer = new ComposingBuffer();
    private int ambiguityDepth = 0;
    private ComposingBuffer altState = new ComposingBuffer();
    private ComposingBuffer backupComposition = new ComposingBuffer();
    private int selectionOffset = 0;
    private int bufferOffset = 0;
    private StringBuilder commitBuffer = new StringBuilder();
    private boolean capsOnPending = false;
    protected Engine engine;
    private boolean autoCapturePending;
    private int candidateTotal;
    private AlertDialog inputDialog;
    CandidateViewTopContainer candidateContainer2;
    private ComposingBuffer alternateComposingWord;
    private boolean deleteOnCommit;
    private int commitCount;
    private int pendingInputCount;
    private ArrayList<Integer> keyCodes;
    private int lastCompletionIndex;
    private ArrayList<Integer> segmentLengths;
    private boolean keepNumberInput;
    private boolean deletePending;
    private CharSequence pendingText;
    private boolean hasOverflow = false;
    private int composingOffset;
    private boolean candidateInvalidated;
    private int candidatePage;
    private boolean fromCandidate;
    private CharSequence textBeforeCursor;
    private StringBuilder committedText;
    private boolean pendingCompose;
    private boolean pendingReset;
    private int lastCharIndex;
    private CandidateHandler inputState;
    private LatinKeyboardView keyboardView;
    private GifCacheManager gifCacheManager = GifCacheManager.getInstance();
    private List<CharSequence> candidateList2 = null;
    private List<CharSequence> candidateList = null;

    private class Bounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    // Handles the backspace key: trims the composing state and candidates, or deletes text in the editor.
    private void handleBackspace3() {
        InputConnection inputConnection = getCurrentInputConnection();
        // Without a connection there is no editor to act on.
        if (inputConnection == null) {
            return;
        }
        // In candidate state 12, the popup is closed and candidates refreshed before any deletion.
        if (this.candidateView != null && this.candidateView.getCandidateState() == 12) {
            this.candidateView.dismissCandidatePopupAsync();
            refreshCandidates(true);
        }
        if (this.candidateViewReady) {
            hideAllPanels();
            if (this.candidatesLocked || this.pendingCompose) {
                if (ContractClipboardContentManager.get().isShowClipboardContent()) {
                    resetCandidateState();
                    return;
                }
            } else {
                // Up to 5 characters are read only to check that there is anything to delete.
                this.textBeforeCursor = inputConnection.getTextBeforeCursor(5, 0);
                if (TextUtils.isEmpty(this.textBeforeCursor)) {
                    resetCandidateState();
                    return;
                }
            }
        }
        int selectionStart = -1;
        int off = 0;
        if (ComposingManager.getInstance().isCursorMode()) {
            selectionStart = ComposingManager.getInstance().getSelectionStart();
            // In cursor mode, a selection at the very start leaves nothing to delete.
            if (selectionStart <= 0) {
                return;
            }
            off = getCursorPosition();
            // With a separator pending and the selection past the cursor position, the delete
            // point moves one to the right. This happens only when the character before it is not
            // an apostrophe and text exists beyond it.
            if (isSeparatorPending() && selectionStart > off && ComposingManager.getInstance().getText().charAt(selectionStart - 1) != '\'' && ComposingManager.getInstance().getText().length() > selectionStart) {
                selectionStart++;
            }
        }
        if (!this.composingEmpty) {
            if (this.composing3 && isComposing()) {
                int len = this.committedText.length();
                if (len > 0) {
                    this.committedText.delete(len - 1, len);
                    len--;
                    deleteCharBefore(false, selectionStart);
                    if (this.activeBufferIndex >= 0) {
                        if (this.secondaryBuffer.length() > 0) {
                            this.secondaryBuffer.deleteLast();
                        } else {
                            this.selectionOffset = this.inputBuffer.length();
                        }
                        // Keeps bufferOffset no larger than the shortened text.
                        if (len < this.bufferOffset) {
                            this.bufferOffset--;
                        }
                        if (this.lastCharIndex > 0) {
                            // With a last character index set, len becomes relative to
                            // bufferOffset before the comparison below.
                            len -= this.bufferOffset;
                        }
                    }
                }
                // The overflow flag clears once the number text falls under 64 characters.
                if (this.hasOverflow && this.committedText.length() < 64) {
                    this.hasOverflow = false;
                }
                if (this.lastCharIndex < len) {
                    updateComposing(this.committedText);
                    ArrayList arrayList = new ArrayList();
                    if (isInputZero()) {
                        loadDefaultPunctuations();
                        arrayList.addAll(this.candidateList2);
                        // The substitution is made on the copy, so candidateList2 keeps its "1"
                        // entry.
                        arrayList.set(this.candidateList2.indexOf("1"), "0");
                        this.candidateContainer2.requestLayout();
                    } else {
                        arrayList.add(this.committedText);
                        if ((this.activeBufferIndex >= 0 ? this.secondaryBuffer : this.inputBuffer).length() > 0) {
                            String txt = formatNumberText(this.committedText.toString());
                            if (txt != null) {
                                arrayList.add(txt);
                            }
                        }
                    }
                    this.candidateView.setSuggestions(arrayList, false, false, false);
                } else {
                    this.keepNumberInput = false;
                    if (this.lastCharIndex == 0) {
                        this.composing3 = false;
                    }
                    handleComposingInput(this.keepNumberInput);
                    boolean showPinyinKeys = false;
                    if (this.composing3 && !isInputOne()) {
                        showPinyinKeys = true;
                    }
                    refreshPinyinKeys(showPinyinKeys);
                }
                if (!this.keepNumberInput) {
                    this.lastCharIndex = -1;
                    this.committedText.setLength(0);
                    this.hasOverflow = false;
                    refreshComposition();
                } else if (isComposing2Ready()) {
                    requestCloudSuggestions();
                }
                return;
            }
            if (isCandidateAllowed()) {
                // Limits are raised before editing so the deletions and reconversion are not cut
                // short.
                this.inputBuffer.setLimit(65535);
                this.secondaryBuffer.setLimit(65535);
                // Saved so the later branches can put the flag back after the page and
                // commit-buffer logic has changed it for this keystroke.
                boolean oldPendingReset = this.pendingReset;
                // Snapshot of the buffer span before any deletion. It is compared after the edit
                // to shift the cursor-mode selection, so it must be taken before anything below
                // changes the buffers.
                int oldBufferOffset = this.inputBuffer.length() - this.selectionOffset;
                boolean rightScan = false;
                if (this.composing3) {
                    if (SettingsStore.isCommitPreviewEnabled()) {
                        oldBufferOffset -= this.commitBuffer.length();
                    }
                    if (ComposingManager.getInstance().isCursorMode()) {
                        if (this.pendingReset && (this.secondaryBuffer.length() > 0 || hasFixedText()) && selectionStart == off) {
                            rightScan = true;
                            this.pendingReset = false;
                        }
                    } else {
                        int pageIndex = this.candidatePage;
                        // Only on the first page does a pending reset advance the page and consume
                        // the reset.
                        if (pageIndex == 0 && this.pendingReset) {
                            this.candidatePage = pageIndex + 1;
                            this.pendingReset = false;
                        }
                    }
                }
                if (!this.composing3 || this.activeBufferIndex < 0) {
                    // Ending a one-key input clears composing. With deleteOnCommit, one character
                    // is also removed from the editor and marked as a pending delete.
                    if (isInputOne()) {
                        this.composingBuffer.setLength(0);
                        updateComposing(this.composingBuffer);
                        this.composing3 = false;
                        if (this.deleteOnCommit && inputConnection != null) {
                            this.deletePending = true;
                            inputConnection.deleteSurroundingText(1, 0);
                        }
                        refreshComposition();
                        return;
                    } else if (hasFixedText()) {
                        if (!this.pendingReset || this.composingBuffer.length() <= this.commitBuffer.length()) {
                            // A trailing space is dropped first so it does not count toward the
                            // trim below.
                            if (this.commitBuffer.charAt(this.commitBuffer.length() - 1) == ' ') {
                                this.commitBuffer.deleteCharAt(this.commitBuffer.length() - 1);
                            }
                            // Trims up to engine.getMaxLength(false) characters from the end, and
                            // never below index 0. For example, a length of 10 with a max of 4
                            // keeps 6 characters, and a length of 3 with a max of 4 empties the
                            // buffer.
                            int start = Math.max(0, this.commitBuffer.length() - this.engine.getMaxLength(false));
                            this.commitBuffer.delete(start, this.commitBuffer.length());
                            // An emptied commit buffer restarts paging from the first page with a
                            // reset pending.
                            if (this.commitBuffer.length() == 0) {
                                this.pendingReset = true;
                                this.candidatePage = 0;
                            } else if (this.candidatePage > 0) {
                                this.pendingReset = oldPendingReset;
                            }
                            if (ComposingManager.getInstance().isCursorMode() && rightScan) {
                                this.pendingReset = oldPendingReset;
                            }
                            // Set only for the duration of this refresh, so refreshComposition can
                            // tell the call comes from the candidate path.
                            this.fromCandidate = true;
                            refreshComposition();
                            this.fromCandidate = false;
                            return;
                        }
                        if (this.candidatePage > 0) {
                            this.pendingReset = oldPendingReset;
                        }
                    }
                    if (isPinyinActive()) {
                        int count = 0;
                        int size = this.segmentLengths.size();
                        if (size > 0) {
                            int segLength = this.segmentLengths.get(size - 1).intValue();
                            int segLength2 = size > 1 ? this.segmentLengths.get(size - 2).intValue() : 0;
                            boolean flag = false;
                            // A short last or second-to-last segment (1 or 2 characters) costs one
                            // extra deletion.
                            if (segLength == 1 || segLength == 2 || segLength2 == 1 || segLength2 == 2) {
                                flag = true;
                            }
                            int apostrophePending = 0;
                            // Counts the apostrophes at the end of the composing buffer.
                            for (int i = this.composingBuffer.length(); i > 0 && this.composingBuffer.charAt(i - 1) == '\''; i--) {
                                apostrophePending++;
                            }
                            // Counts how many passes the loop below makes. Two or more trailing
                            // apostrophes give one pass per apostrophe beyond the first, plus one
                            // more when the last or second-to-last segment is 1 or 2 long. A
                            // single apostrophe gives only that extra pass. For example, "''" at
                            // the end with a last segment of length 1 gives 1 + 1 = 2 passes, and
                            // one apostrophe with long segments gives 0.
                            count = apostrophePending > 1 ? (flag ? 1 : 0) + (apostrophePending - 1) : flag ? 1 : 0;
                        }
                        int i2 = 0;
                        while (i2 < count) {
                            // Each pass removes one character from both buffers and drops the
                            // newest segment length. selectionStart steps back so the next pass
                            // hits the preceding character.
                            if (this.composingBuffer.length() > 0) {
                                deleteCharAt(selectionStart);
                            }
                            if (this.inputBuffer.length() > 0) {
                                deleteCharBefore(false, selectionStart);
                                selectionStart--;
                            }
                            int size2 = this.segmentLengths.size();
                            if (size2 > 0) {
                                this.segmentLengths.remove(size2 - 1);
                            }
                            if (autoSelectFirst) {
                                resetTimings(false);
                            }
                            i2++;
                        }
                    } else if (this.capsOnPending) {
                        int len2 = this.composingBuffer.length();
                        if (len2 > 1) {
                            // With only two characters there is no character three back, so an
                            // apostrophe is assumed. The deletion below then needs only a trailing
                            // apostrophe.
                            char ch = len2 > 2 ? this.composingBuffer.charAt(len2 - 3) : '\'';
                            if (this.composingBuffer.charAt(len2 - 1) == '\'' && ch == '\'') {
                                deleteCharAt(selectionStart);
                                deleteCharBefore(false, selectionStart);
                                selectionStart--;
                                int cnt2 = this.segmentLengths.size();
                                if (isPinyinActive() && cnt2 > 0) {
                                    this.segmentLengths.remove(cnt2 - 1);
                                }
                                if (autoSelectFirst) {
                                    resetTimings(false);
                                }
                            }
                        }
                    }
                } else {
                    int length1 = this.secondaryBuffer.length();
                    // Length read before the local reset, because it decides the relayout further
                    // down.
                    resetCandidateStateLocal();
                    if (this.pendingReset) {
                        if (this.activeBufferIndex < 0) {
                            this.composing3 = false;
                            setHwReady(false);
                        } else if (this.secondaryBuffer.length() == 0) {
                            List<CharSequence> word = new ArrayList<>();
                            word.add(this.composingSpannable.toString());
                            showCandidates(word, false, false, false);
                            updateComposing(this.composingSpannable);
                            setSingleWord(true);
                            if (isHandwriteVisible()) {
                                loadSymbolsForPage(-1);
                                updateCandidates(this.candidateList, false, false, false);
                            }
                            if (isAutoCapturePending()) {
                                resetComposingState();
                            }
                            if (length1 > 0) {
                                this.candidateContainer2.requestLayout();
                            }
                            return;
                        }
                    }
                    if (this.activeBufferIndex < 0) {
                        this.pendingReset = true;
                        this.candidatePage = 0;
                    } else if (this.candidatePage > 0) {
                        this.pendingReset = oldPendingReset;
                    }
                    if (ComposingManager.getInstance().isCursorMode() && rightScan) {
                        // Moves the saved selection by how far the cursor shifted since it was
                        // read earlier in this method, then by how much the buffer length changed
                        // against the earlier snapshot. For example, a selection of 5 with the
                        // cursor going from 5 to 4 gives 4; a buffer span going from 6 to 5 then
                        // gives 4 + (5 - 6) = 3. Negative results leave the selection alone.
                        int offset = selectionStart - (off - getCursorPosition());
                        int total = offset + (this.inputBuffer.length() - this.selectionOffset - oldBufferOffset);
                        if (total >= 0) {
                            ComposingManager.getInstance().setSelection(total);
                        }
                        this.pendingReset = oldPendingReset;
                    }
                    refreshComposition();
                    return;
                }
            } else if (this.composing3 && isCandidateHidden()) {
                if (this.pendingInputCount > 0 || this.activeBufferIndex >= 0) {
                    undoLastEdit();
                    if (this.pendingReset) {
                        if (this.activeBufferIndex < 0) {
                            this.composing3 = false;
                            setHwReady(false);
                        } else if (this.alternateComposingWord.length() == 0) {
                            List<CharSequence> word2 = new ArrayList<>();
                            word2.add(this.composingSpannable.toString());
                            showCandidates(word2, false, false, false);
                            updateComposing(this.composingSpannable);
                            return;
                        }
                    }
                    refreshComposition();
                    return;
                }
                // The last key code and the last spannable character are removed together to keep
                // them aligned.
                this.keyCodes.remove(this.keyCodes.size() - 1);
                this.composingSpannable.delete(this.composingSpannable.length() - 1, this.composingSpannable.length());
            } else if (this.composing3 && isAutoSpaceAllowed(false)) {
                this.composing3 = false;
                resetCandidateState();
            } else if (this.composing3 && this.activeBufferIndex >= 0) {
                boolean removedSpecial = false;
                // In cursor mode, a selection not directly after the active index deletes the
                // character before the selection instead of reverting a candidate.
                if (ComposingManager.getInstance().isCursorMode() && this.activeBufferIndex != selectionStart - 1) {
                    this.composingSpannable.delete(selectionStart - 1, selectionStart);
                    removedSpecial = true;
                }
                if (!removedSpecial) {
                    if (isEnglishSuggesting()) {
                        int currentIndex = this.candidateEnds.get(this.activeBufferIndex).intValue();
                        int prevIndex = this.activeBufferIndex == 0 ? 0 : this.candidateEnds.get(this.activeBufferIndex - 1).intValue();
                        this.candidateLengths.remove(this.activeBufferIndex);
                        this.candidateEnds.remove(this.activeBufferIndex);
                        // candidateEnds holds end offsets in the spannable. The active candidate's
                        // range is replaced by its single source character from the composing
                        // buffer, and its length and end entries are dropped. For example, ends
                        // [2, 5] with index 1 replaces 2..5 by the buffer character at 1.
                        this.composingSpannable.replace(prevIndex, currentIndex, this.composingBuffer.subSequence(this.activeBufferIndex, this.activeBufferIndex + 1));
                        // Reapplying the shared span instances moves them rather than adding
                        // copies, so there is one underline and one enlarged character.
                        this.composingSpannable.setSpan(underlineSpan, 0, this.composingSpannable.length(), 0);
                        this.composingSpannable.setSpan(enlargedSpan, prevIndex, prevIndex + 1, 0);
                    } else {
                        this.composingSpannable.replace(this.activeBufferIndex, this.activeBufferIndex + 1, this.composingBuffer.subSequence(this.activeBufferIndex, this.activeBufferIndex + 1));
                        this.composingSpannable.setSpan(underlineSpan, 0, this.composingSpannable.length(), 0);
                    }
                }
                // The active index steps back one. At -1 no selected character remains, so
                // candidates are hidden or reloaded.
                this.activeBufferIndex--;
                if (this.activeBufferIndex < 0) {
                    if (isEnglishSuggesting()) {
                        updateComposing(this.composingBuffer);
                        commitNextCharacter();
                        this.candidateView.setSuggestions(this.candidateList, false, false, false);
                    } else {
                        hideCandidateDialog();
                    }
                } else {
                    updateComposing(this.composingSpannable);
                    commitNextCharacter();
                    if (isEnglishSuggesting()) {
                        this.candidateView.setSuggestions(this.candidateList, false, false, false);
                    }
                }
                return;
            }
        }
        boolean deleteFromEditor;
        if (this.composing3) {
            if (this.composingBuffer.length() > 0) {
                // While English suggestions show, backspace leaves the buffer as is and only
                // closes the dialog and reactivates composing.
                if (isEnglishSuggesting()) {
                    this.commitPending2 = false;
                    ComposingManager.getInstance().setComposingActive(true);
                    hideCandidateDialog();
                    setHwReady(true);
                    return;
                }
                deleteCharAt(selectionStart);
                deleteCharBefore(false, selectionStart);
                // Keeps the two buffers in step. When either becomes empty, the other is cleared
                // too.
                if (this.composingBuffer.length() > 0 && this.inputBuffer.length() == 0) {
                    this.composingBuffer.setLength(0);
                } else if (this.composingBuffer.length() == 0 && this.inputBuffer.length() > 0) {
                    this.inputBuffer.clear();
                    this.altState.clear();
                    this.backupComposition.clear();
                }
                if (isPinyinActive()) {
                    if (this.inputBuffer.length() == 0) {
                        this.segmentLengths.clear();
                        if (autoSelectFirst) {
                            resetTimings(true);
                        }
                    } else {
                        int cnt3 = this.segmentLengths.size();
                        if (cnt3 > 0) {
                            this.segmentLengths.remove(cnt3 - 1);
                        }
                        if (autoSelectFirst) {
                            resetTimings(false);
                        }
                    }
                }
                if (this.composingBuffer.length() == 0) {
                    this.composing3 = false;
                    setHwReady(false);
                }
                if (isCandidateAllowed() && this.composingBuffer.length() >= 0) {
                    if (this.composingBuffer.length() > 0) {
                        if (this.hasOverflow) {
                            // The length under which the overflow flag clears doubles to 128 while
                            // a separator is pending.
                            int limit = 64;
                            if (isSeparatorPending()) {
                                limit = 128;
                            }
                            if (this.inputBuffer.getText().length() < limit) {
                                this.hasOverflow = false;
                            }
                        }
                        // Conversion is redone only when candidates are still valid and the
                        // ambiguity depth is below the input length.
                        if (!this.candidateInvalidated && this.ambiguityDepth < this.inputBuffer.getText().length()) {
                            if (!canAutoCommit(false)) {
                                // Start offset into the input text, pushed past selectionOffset
                                // while a buffer character is active.
                                int inDex = this.composingOffset;
                                if (this.activeBufferIndex >= 0) {
                                    inDex += this.selectionOffset;
                                }
                                int[] pos = null;
                                if (isSegmentationAllowed()) {
                                    pos = getTimingRanks(inDex, this.inputBuffer.getText().length());
                                }
                                String compose = this.engine.digitToPinyin(this.inputBuffer.getText().subSequence(inDex, this.inputBuffer.getText().length()).toString(), pos);
                                // The converted part replaces the tail, and the remainder stays as
                                // a fixed prefix. For example, a composing length of 7 with a
                                // conversion of length 4 keeps a prefix of 3.
                                if (compose != null && this.composingBuffer.length() >= compose.length()) {
                                    commitPrefix(compose, this.composingBuffer.length() - compose.length());
                                }
                            } else {
                                commitSequence(this.composingBuffer.toString(), false);
                            }
                            List<CharSequence> word3 = getCandidatesAt(-1);
                            this.candidateView.setSuggestions(word3, false, false, false);
                            if (isComposing2Ready()) {
                                requestCloudSuggestions();
                            }
                            return;
                        }
                    }
                } else if ((!isCandidateHidden() || this.composingBuffer.length() <= 0) && (this.composingEmpty || this.composingBuffer.length() == 0)) {
                    updateComposing(this.composingBuffer);
                }
                hideCandidateDialog();
            } else {
                // 67 is KeyEvent.KEYCODE_DEL. With nothing composed, the delete goes to the
                // editor.
                sendDownUpKeyEvents(67);
            }
            deleteFromEditor = false;
        } else if (!isComposingAllowedBlock() || isComposingVisibleFlag()) {
            ExternalKeyboardUtil.instance.resetExternalInput();
            if (CandidateSettings.getInstance().isEnabled() && isComposing2Ready() && isCandidateAllowed() && isKeyboardActive()) {
                scheduleCloudQuery();
            }
            deleteFromEditor = true;
        } else {
            // Clears any composing text the editor still shows.
            inputConnection.setComposingText("", 1);
            resetCandidateState();
            deleteFromEditor = false;
        }
        // Keyboard state is cleared only once composition has ended.
        if (!this.composing3) {
            clearKeyboardState();
        }
        InputTracker.reset();
        // In tracker state 9, deletion is left entirely to handleDelete.
        if (InputTracker.getState() == 9) {
            handleDelete(deleteFromEditor);
            return;
        }
        // Text inserted by a click is removed in one step if it still sits right before the
        // cursor, and then forgotten.
        if (this.clickedText != null && textBeforeCursorMatches(inputConnection, this.clickedText)) {
            inputConnection.deleteSurroundingText(this.clickedText.length(), 0);
            this.clickedText = null;
        } else if (deleteFromEditor && !CandidateSettings.getInstance().isSpaceDisabled()) {
            if (this.candidateView != null && this.candidateView.getSuggestionsShownInPage() && !this.autoCapturePending) {
                handleDelete(deleteFromEditor);
            } else if (this.candidateView != null && this.candidateView.resetIfPending()) {
                handleDelete(deleteFromEditor);
            } else {
                if (isEnglishLanguage() && isFullMode() && !StringUtils.isEmpty(this.candidateView.getSuggestions())) {
                    resetCandidateState();
                }
                // Set before the key events go out so their echo is handled as this deletion.
                this.inputLocked = true;
                sendDownUpKeyEvents(67);
                // A large candidate total sends extra deletes, min(4, total / 10) of them. For
                // example, 25 sends 2 extra and 100 or more sends 4.
                if (this.candidateTotal > 10) {
                    for (int i2 = 0; i2 < Math.min(4, this.candidateTotal / 10); i2++) {
                        sendDownUpKeyEvents(67);
                    }
                }
            }
        }
        // Reached only by paths that did not return early, so those paths keep pendingText.
        this.pendingText = null;
    }

    /**
     * Callbacks to the listeners held in the static listener set.
     */
    public interface ServiceListener {
        void onServiceAttached(MiYuIMEService service);

        void onServiceCreated(MiYuIMEService service);
    }

    /**
     * Runnable carrying a GIF and an active flag. Subclasses supply run().
     */
    abstract class GifRunnable implements Runnable {
        public boolean active;
        public GifInfoBean gifInfo;

        public void setGifInfo(GifInfoBean gifInfoBean) {
            this.gifInfo = gifInfoBean;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    /**
     * Idle handler carrying a GIF and a pending flag. Subclasses supply queueIdle().
     */
    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean pending;

        public void setGifInfo(GifInfoBean gifInfoBean) {
            this.gifInfo = gifInfoBean;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }
    }
}
