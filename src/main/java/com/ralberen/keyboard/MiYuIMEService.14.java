package com.ralberen.keyboard;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.MessageQueue;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RelativeLayout;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.CandidateTracker;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.latinime.PinyinMatchResult;
import com.ralberen.keyboard.latinime.SymbolManager;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.candidatelayout.CandidateLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;

/**
 * Input method service that drives candidate display, composing text and the symbol layout; it
 * also receives preference changes, GIF events, keyboard actions and Observer updates.
 */
public class MiYuIMEService extends InputMethodService
        implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        GifListener,
        ConfigConstants,
        CustomKeyboardView.KeyboardActionListener,
        CustomKeyboardView.KeyboardViewListener,
        Observer {
    public static final float DEFAULT_GAP_DP = 16.4f;
    public static int activeMode = 0;
    private static int baseWidth = 0;
    public static int bottomPadding = 32;
    private static int displayHeightPx = 0;
    private static Resources r;
    /**
     * Static, so the listener set is shared by every instance of the service.
     */
    public static Set<ServiceListener> listeners = new HashSet<ServiceListener>();
    private View rootView;
    private LatinKeyboardView keyboardView;
    private CandidateView candidateView;
    private CandidateView secondaryCandidateView;
    private int clickCount;
    private int heightOffset;
    private int lastChangeIndex;  //保存之前的高度
    CandidateViewTopContainer candidateContainer2;
    private InputContainerView inputContainer;
    private View inputView;
    private View inputView2;
    private int bottomInset2;
    public int candidateTopInset;
    public boolean chineseMode2;
    private boolean isSymbolPageFlag;
    private String pendingText2 = null;
    private StringBuilder composingBuffer = new StringBuilder();
    private TextBuffer inputBuffer = new TextBuffer();
    private boolean enabled = true;
    private Rect contentRect = new Rect();
    private int pageIndex = 0;
    private int candidateMode = 0;
    private int pageGroupOffset = 0;
    private int candidateCount2 = 0;
    private List<CharSequence> candidateList = null;
    private List<CharSequence> candidateBackup = null;
    private List<CharSequence> fixedCandidates = null;
    private int activeBufferIndex = -1;
    private boolean composingEmpty = true;
    private SpannableStringBuilder composingSpannable = new SpannableStringBuilder();
    private CharSequence composingContent = null;
    private boolean candidateEnabled = true;
    private TextBuffer secondaryBuffer = new TextBuffer();
    private int ambiguityDepth = 0;
    private int selectionOffset = 0;
    private int bufferOffset = 0;
    private StringBuilder commitBuffer = new StringBuilder();
    private boolean autoSplitEnabled;
    private ArrayList<Integer> apostropheIndices;
    protected Engine engine;//为输入法引擎技术接口
    private boolean handwritingRequested;
    private boolean autoCapturePending;
    private boolean englishMode;
    private boolean handwritingActive;
    private boolean composing3;
    SuggestionState keyboardState;

    private class Margins {
        int left;
        int right;
        int top;
        int bottom;
    }

    private class Bounds {
        int top;
        int left;
        int bottom;
        int right;
    }

    abstract class GifRunnable implements Runnable {
        public GifInfoBean gifInfo;
        public boolean active;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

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
        void onServiceAttached(MiYuIMEService instance);

        void onServiceDetached(MiYuIMEService instance);
    }

    public void showCandidates(int index, boolean symbolMode, boolean forceShow) {
        // Full-screen handwriting is switched off and its candidates hidden before any mode is
        // shown.
        if (HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode()) {
            HandwriteManager.getInstance().setHandwriteEnabled(false);
            HandwriteManager.getInstance().setCandidateVisible(false);
        }
        // In preview mode nothing else runs, including the tracker record at the end.
        if (checkPreviewMode(false)) {
            return;
        }

        getCandidateIndex();
        if (englishMode) {
            setSymbolsLayout(true);
            keyboardState.setState(3);
            setSymbolMode(index, symbolMode);
            commitSymbolPages();
        } else if (handwritingActive) {
            if (!autoCapturePending || forceShow) {
                // Unforced, isModeOne uses changeState(3, false) instead of setState(3).
                if (isModeOne() && !forceShow) {
                    keyboardState.changeState(3, false);
                } else {
                    keyboardState.setState(3);
                }
                setCandidateState(1);
                candidateView.setSuggestionsShownInPage(true);
                candidateView.setOrientationType(2);
                updateCandidateLayout(true);
            }
            setSymbolMode(index, symbolMode);
            if (isReady() || isKeyboardShown()) {
                candidateView.setFixedCandidateRegionLines(1);
            } else {
                if (SymbolManager.mSymbolPageGroupCount[pageIndex] > 4) {
                    candidateView.setFixedCandidateRegionLines(2);
                } else {
                    candidateView.setFixedCandidateRegionLines(2);
                }
            }
            candidateView.setSuggestions(candidateBackup, false, false, false);
            int candidateIndex2 = candidateMode;
            // The selected index counts back from candidateCount2 by an amount that depends on the
            // mode; otherwise it stays at candidateMode.
            if (isReady()) {
                if (KeyBoardPopupWindowManager.Companion.getInstance().checkPrivateWordEnable()) {
                    candidateIndex2 = candidateCount2 - 23;
                } else {
                    candidateIndex2 = candidateCount2 - 24;
                }
            } else if (isKeyboardShown()) {
                candidateIndex2 = candidateCount2 - 27;
            }
            candidateView.setSelectedIndex(candidateIndex2);
            CandidateLayout candidateLayout = candidateView.getCandidateLayout();
            if (candidateLayout != null) {
                candidateLayout.setInit(true);
                candidateLayout.setSymbolsMode(true);
                candidateLayout.setSpellListSelectedIndex(candidateIndex2);
            }
        } else {
            keyboardState.setState(3);
            setSymbolMode(index, symbolMode);
            refreshCandidateBar(true);
        }
        // Records 5 when the keyboard is shown and 6 otherwise, never in the isReady mode.
        if (!(isReady())) {
            CandidateTracker.getInstance().record(isKeyboardShown() ? 5 : 6);
        }
    }

    public boolean isCandidateActive() {
        return englishMode && isCandidateShowing();
    }

    public boolean isHandwritingShowing() {
        return handwritingActive && isCandidateShowing();
    }

    public boolean isCandidateShowing() {
        return keyboardState.getState() == 3;
    }

    public boolean isCandidateOrPending() {
        return isHandwritingShowing() || isChineseLayout() || isChineseSingleWordMode(true);
    }

    public int getInputStateCode() {
        return keyboardState.getStateCode();
    }

    public List<CharSequence> getCandidatesForDisplay() {
        if (isChineseSingleWordMode(true) || isSpecialInputMode()) {
            return null;
        } else if (keyboardState.getState() == 4 || keyboardState.getState() == 0) {
            // In states 4 and 0 candidates are returned only while composing, not empty, with no
            // symbol pending and text in the buffer; every other case yields null.
            if (composing3 && !composingEmpty && !isSymbolPending()) {
                if (composingBuffer.length() > 0) {
                    return candidateList;
                }
            } else {
                return null;
            }
        } else if (keyboardState.getState() == 3) {
            // State 3 shows the fixed symbol candidates after relabelling.
            refreshSymbolLabels(true);
            return fixedCandidates;
        }
        return null;
    }

    public boolean isCandidatesEnabled() {
        return candidateEnabled;
    }

    private String formatNumberText(String text) {
        String formatted;
        if (!isThousandsFormatEnabled(true)) {
            formatted = toFullWidthDigits((CharSequence) text).toString();
        } else {
            try {
                DecimalFormat df = new DecimalFormat();
                // Groups the integer part by thousands and keeps at most four fraction digits:
                // "1234567.5" formats as "1,234,567.5", "12" as "12".
                df.applyPattern(",##0.####");
                double value = Double.valueOf(text.toString());
                formatted = df.format(value);
            } catch (Exception e) {
                e.printStackTrace();
                formatted = null;
            }
        }
        return formatted;
    }

    public static StringBuilder toFullWidthDigits(CharSequence text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 48 && c <= 57) {
                // Maps ASCII '0'..'9' to the full-width digits U+FF10..U+FF19, e.g. '7' (55)
                // becomes 55 + 65296 - 48 = 65303.
                result.appendCodePoint(c + 65296 - 48);
            } else if (c == 46) {
                // '.' becomes the full-width full stop U+FF0E; every other character passes
                // through unchanged.
                result.appendCodePoint(65294);
            } else {
                result.appendCodePoint(c);
            }
        }
        return result;
    }

    public StringBuilder toDigitSequence(CharSequence text) {
        StringBuilder digits = new StringBuilder();
        int sz = this.apostropheIndices.size();
        boolean isChinese = isChineseLayout();
        // apostropheIndices must be set before this is called; offsets into it start at
        // selectionOffset while a buffer index is active, otherwise at 0.
        int pos = activeBufferIndex >= 0 ? this.selectionOffset : 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\'' && isChinese) {
                // An apostrophe becomes '1' only when its recorded index is 0 or lies past the end
                // of apostropheIndices; any other recorded value drops it. && binds before ||, so
                // the out-of-range test stands alone.
                if (pos + i < sz && this.apostropheIndices.get(pos + i) == 0 || pos + i >= sz) {
                    digits.append('1');
                }
            } else {
                // Characters that DigitMapper maps to null or an empty string are dropped.
                String digit = DigitMapper.toDigit(String.valueOf(text.charAt(i)));
                if (digit != null && digit.length() > 0) {
                    digits.append(digit);
                }
            }
        }
        return digits;
    }

    public CharSequence getComposingText() {
        return getComposingTextWith(false);
    }

    public CharSequence getComposingTextWith(boolean symbolMode) {
        return buildComposingText(symbolMode, false);
    }

    public CharSequence buildComposingText(boolean symbolMode, boolean forceNoPrefix) {
        StringBuilder builder = new StringBuilder();
        if (composing3) {
            if (activeBufferIndex < 0 || symbolMode) {
                if (symbolMode) {
                    if (composingBuffer != null) {
                        builder.append(composingBuffer);
                    }
                } else if (composingContent != null) {
                    builder.append(composingContent);
                }
            } else if (composingSpannable != null) {
                builder.append(composingSpannable);
            }

            if (forceNoPrefix && isSplitMode(true, true)) {
                int pendingLen = builder.length();
                int sz = apostropheIndices.size();
                int pos = activeBufferIndex >= 0 ? selectionOffset : 0;
                for (int i = pendingLen - 1; i >= 0; i--) {
                    if (i < builder.length() && builder.charAt(i) == '\'') {
                        // Deletes an apostrophe whose recorded index is nonzero or has no entry at
                        // all; only apostrophes recorded as 0 stay. Walking from the end means a
                        // deletion never shifts a position not yet visited, so pos + i still
                        // refers to the original offset.
                        if (pos + i < sz && apostropheIndices.get(pos + i) != 0 || pos + i >= sz) {
                            builder.deleteCharAt(i);
                        }
                    }
                }
            }
        }
        return builder;
    }

    public CharSequence getPinyinText() {
        return buildPinyinText(false);
    }

    public CharSequence buildPinyinText(boolean englishCandidateMode2) {
        StringBuilder text = new StringBuilder();
        TextBuffer buffer;
        if (isChineseSingleWordMode(true)) {
            if (englishCandidateMode2) {
                text.append(composingBuffer);
            } else {
                buffer = getActiveBuffer(englishCandidateMode2);
                CharSequence cs = buffer.getText();
                if (cs != null) {
                    text.append(cs);
                }
            }
        } else if (keyboardState.getState() == 4 || keyboardState.getState() == 0) {
            buffer = getActiveBuffer(englishCandidateMode2);
            CharSequence cs = buffer.getText();
            if (cs != null) {
                // Only the first ambiguityDepth characters are read; a depth of 0 gives an empty
                // result.
                int nSize = Math.min(this.ambiguityDepth, cs.length());
                if (cs != null) {
                    int sz = this.apostropheIndices.size();
                    boolean isChinese = isChineseLayout();
                    int pos = activeBufferIndex >= 0 ? this.selectionOffset : 0;
                    for (int i = 0; i < nSize; i++) {
                        if ((cs.charAt(i) >= '0' && cs.charAt(i) <= '9') || cs.charAt(i) == '*'
                                || cs.charAt(i) == '#') {
                            text.append(cs.charAt(i));
                        } else if (cs.charAt(i) == ' ' && isChinese) {
                            // A space maps by its recorded index: 0 gives '1', 3 gives '0', any
                            // other value drops it, and a space past the end of apostropheIndices
                            // gives '1'. For "64 4" with depth 4 and index 0 at position 2 the
                            // result is "6414".
                            if (pos + i < sz) {
                                if (this.apostropheIndices.get(pos + i) == 0) {
                                    text.append('1');
                                } else if (this.apostropheIndices.get(pos + i) == 3) {
                                    text.append('0');
                                }
                            } else {
                                text.append('1');
                            }
                        }
                    }
                }
            }
        } else if (keyboardState.getState() == 3) {
            refreshSymbolLabels(false);
            // refreshSymbolLabels must leave at least one fixed candidate; an empty list throws
            // here.
            text.append(fixedCandidates.get(0));
        }

        return text;
    }

    public CharSequence buildDisplayText(boolean useSecondaryBuffer, boolean forceNoPrefix,
                                         boolean encodePinyinV) {
        StringBuilder builder = new StringBuilder();
        TextBuffer buf = getActiveBuffer(useSecondaryBuffer);
        CharSequence charSequence = buf.getText();
        if (charSequence != null && charSequence.length() > 0) {
            int sz = apostropheIndices.size();
            int s, e;
            char h;
            // letters and apostrophe separators on the full keyboard, digits and spaces otherwise
            if (isChineseSingleWordMode(true)) {
                s = 97;
                e = 122;
                h = 39;
            } else {
                s = 48;
                e = 57;
                h = 32;
            }
            boolean isChinese = isChineseLayout();
            // Positions are shifted by selectionOffset only when the secondary buffer was
            // requested and a buffer index is active.
            int pos = useSecondaryBuffer && activeBufferIndex >= 0 ? selectionOffset : 0;
            for (int i = 0; i < charSequence.length(); i++) {
                char c = charSequence.charAt(i);
                if (c >= s && c <= e) {
                    builder.append(c);
                } else if (c == h && !forceNoPrefix) {
                    // %27 is the percent-encoded apostrophe and is emitted for every separator,
                    // whatever the layout or recorded index.
                    if (encodePinyinV) {
                        builder.append("%27");
                    } else if (isChinese) {
                        if (pos + i < sz) {
                            // On the symbol page the separator stays a literal apostrophe;
                            // otherwise index 0 gives '1', 3 gives '0', other values drop it, and
                            // a position past the list gives '1'.
                            if (isSymbolPageFlag) {
                                builder.append('\'');
                            } else if (this.apostropheIndices.get(pos + i) == 0) {
                                builder.append('1');
                            } else if (this.apostropheIndices.get(pos + i) == 3) {
                                builder.append('0');
                            }
                        } else {
                            builder.append('1');
                        }
                    }
                }
            }
        }
        return builder;
    }

    public TextBuffer getActiveBuffer(boolean encodePinyinV) {
        TextBuffer buffer = inputBuffer;
        // The secondary buffer is used only when requested, on the Chinese layout, with a buffer
        // index of 0 or more.
        if (encodePinyinV && isChineseLayout() && activeBufferIndex >= 0) {
            buffer = secondaryBuffer;
        }
        return buffer;
    }

    public CharSequence getComposingPrefix() {
        if (composing3 && activeBufferIndex >= 0 && composingSpannable != null && bufferOffset > 0) {
            return composingSpannable.subSequence(0, bufferOffset);
        }
        return null;
    }

    public int getBufferOffset() {
        return bufferOffset;
    }

    public boolean hasFixedText() {
        return SettingsStore.isFixedInputEnabled() && commitBuffer.length() > 0;
    }

    public void setPendingText(String text) {
        pendingText2 = text;
    }

    public String getPinyinCandidateText() {
        // Priority: fixed commit text, then text set by setPendingText, then the engine's pinyin
        // match at the cursor.
        if (hasFixedText()) {
            return commitBuffer.toString();
        } else if (pendingText2 != null) {
            return pendingText2;
        }
        TextBuffer buffer = inputBuffer;
        if (isChineseLayout() && activeBufferIndex >= 0) {
            buffer = secondaryBuffer;
        }
        int sel = buffer.getCursorIndex();
        // 65535 marks "no selection"
        if (sel < 65535) {
            PinyinMatchResult resultPinyin = engine.getPinyinResult();
            // The cursor must index inside the engine's match array; otherwise null.
            if (resultPinyin != null && sel < resultPinyin.pinyin_match_result.length) {
                return resultPinyin.pinyin_match_result[sel];
            }
        }
        return null;
    }

    private void updateComposingKey() {
        ExtendedKeyboard ekb = (ExtendedKeyboard) keyboardView.getKeyboard();
        // -998 is the key code of the composing key
        Keyboard.Key composingKey = ekb.getKey(-998);
        int index = ekb.getKeyIndex(-998);
        if (composingKey != null) {
            composingKey.label = getComposingText();
            keyboardView.invalidateKey(index);
        }
    }

    public List<CharSequence> getCandidatesAt(int index) {
        if (composingBuffer.length() > 0 && isChineseLayout() && composing3) {
            int engineIndex;
            if (index < 0) {
                // A negative index reaches the engine as 65535, the same value used elsewhere for
                // no selection.
                engineIndex = 65535;
            } else {
                engineIndex = index;
            }
            // Width is 0 when no candidate view exists.
            int pixels = candidateView == null ? 0 : candidateView.getCandidateWidth(index);
            List<CharSequence> candidates = engine.getCandidates(engineIndex, 0, pixels);
            // With auto split on, an empty result for the measured width is retried with a fixed
            // width of 64.
            if ((candidates == null || candidates.isEmpty()) && autoSplitEnabled) {
                candidates = engine.getCandidates(engineIndex, 0, 64);
            }
            return candidates;
        }
        return null;
    }

    private void commitSymbolPages() {
        if (englishMode) {
            refreshSymbolLabels(false);
            if (fixedCandidates.size() > 0) {
                for (int i = 0; i < fixedCandidates.size(); i++) {
                    fixedCandidates.get(i).toString();
                    // Labels come from mSymbolPages starting at pageGroupOffset, so the array must
                    // hold pageGroupOffset + fixedCandidates.size() entries.
                    setCandidatesLabel(SymbolManager.mSymbolPages[pageGroupOffset + i]);
                }
            }
        }
    }

    private void updateCandidateLayout(boolean visiable) {
        // Work happens only when the candidate view is in a nonzero state or the area is being
        // collapsed.
        if (candidateView.getCandidateState() != 0 || !visiable) {
            if (clickCount == 0 && inputContainer != null) {
                // clickCount, bottomInset2 and heightOffset are measured lazily and cached; 0
                // means not yet measured, so a value that really is 0 is recomputed on every call.
                clickCount = displayHeightPx - getKeyboardPaddingPx() + contentRect.top + contentRect.bottom;
            }
            if (bottomInset2 == 0 && inputView2 != null) {
                if (isInputOne()) {
                    bottomInset2 = getMinKeyboardHeight();
                } else {
                    bottomInset2 = baseWidth - getCandidateHeightPx();
                }
            }
            if (heightOffset == 0 && candidateContainer2 != null) {
                heightOffset = candidateContainer2.getRightButtonRegionWidth();
            }
            // Nothing is resized until both heights are known and the popup is visible.
            if (clickCount != 0 && bottomInset2 != 0 && isPopupVisible()) {
                int viewVisible;
                int candidateHeight;
                if (visiable) {
                    viewVisible = View.GONE;
                } else {
                    viewVisible = View.VISIBLE;
                }
                if (visiable) {
                    // Expanded, the candidate area takes the keyboard inset plus the measured
                    // remainder of the display; collapsed, only the inset.
                    candidateHeight = bottomInset2 + clickCount;
                } else {
                    candidateHeight = bottomInset2;
                }
                // showCandidates reads this flag and, while it is set, redoes the expanded layout
                // only when forced.
                autoCapturePending = visiable;
                inputContainer.setVisibility(viewVisible);
                candidateContainer2.requestLayout();
                KeyboardHeightUtil.setCandidateAreaHeight(candidateHeight);
                if (visiable) {
                    int oriWidth = candidateContainer2.getCandidateWidth();
                    // Both branches narrow the width the same way when handwriting candidates
                    // show: getViewHeight() minus the right button region width.
                    if (isHandwritingShown()) {
                        if (isHandwritingShowing()) {
                            heightOffset = candidateContainer2.getRightButtonRegionWidth();
                            oriWidth = getViewHeight() - heightOffset;
                        }
                    } else if (isHandwritingShowing()) {
                        heightOffset = candidateContainer2.getRightButtonRegionWidth();
                        oriWidth = getViewHeight() - heightOffset;
                    }
                    candidateView.setHalfScreenOriginalWidth(oriWidth, bottomInset2);
                }
                CandidateLayout cLayout = candidateView.getCandidateLayout();
                if (cLayout != null) {
                    cLayout.setSelectorVisibility(visiable ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    public int getKeyboardHeightPxTotal() {
        if (isCustomMode()) {
            return getKeyboardViewHeight() + getMinKeyboardHeight();
        } else {
            // Before updateCandidateLayout has measured clickCount and bottomInset2 this returns
            // 0.
            return clickCount + bottomInset2;
        }
    }

    public int getWindowHeight() {
        // Measured once from the visible display frame and cached; later calls return that first
        // value. applySymbolLayout fills the same cache.
        if (lastChangeIndex == 0) {
            final Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            lastChangeIndex = rect.bottom - rect.top;
        }
        return lastChangeIndex;
    }

    private void setSymbolsLayout(boolean showCandidateBar) {
        // Symbol layout aligned to the top, with the default key backgrounds applied.
        applySymbolLayout(showCandidateBar, false, true);
    }

    private void applySymbolLayout(boolean showCandidateBar, boolean alignBottom, boolean adjustMargins) {
        if (rootView != null) {
            if (showCandidateBar) {
                handwritingRequested = true;
                ComposingManager.getInstance().setComposingActive(true);
                if (lastChangeIndex == 0) {
                    final Rect rect = new Rect();
                    rootView.getWindowVisibleDisplayFrame(rect);
                    lastChangeIndex = rect.bottom - rect.top;
                }
                // 8 is View.GONE: the candidate container is hidden while the symbol layout takes
                // the full window height.
                candidateContainer2.setVisibility(8);
                KeyboardHeightUtil.setKeyboardHeight(lastChangeIndex);

                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                // Rule 12 is ALIGN_PARENT_BOTTOM and 10 is ALIGN_PARENT_TOP; -1 sets a rule and 0
                // clears it, so exactly one of the two is active.
                params.addRule(12, alignBottom ? -1 : 0);
                params.addRule(10, alignBottom ? 0 : -1);
                keyboardView.setLayoutParams(params);
                attachPopupBackground(inputContainer);
                if (adjustMargins) {
                    keyboardView.setKeyBackgrounds(R.drawable.btn_keyboard_key_def, R.drawable.btn_keyboard_functional_key_def);
                }

                final int height = r.getDimensionPixelSize(R.dimen.hint_height_matrix_suggestion);
                final int filler = r.getDimensionPixelSize(R.dimen.padding_height_matrix_suggestion);
                if (this.inputView != null) {
                    this.inputView.setPadding(0, height, 0, filler);
                    final RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.inputView.getLayoutParams();
                    // 11 is ALIGN_PARENT_RIGHT and 9 is ALIGN_PARENT_LEFT, so the input view moves
                    // to the right edge.
                    params2.addRule(11, -1);
                    params2.addRule(9, 0);
                    this.inputView.setLayoutParams(params2);
                }
            } else {
                handwritingRequested = false;
                // The pending composition is pushed back before the container reappears, from the
                // spannable when a buffer index is active, else from the raw buffer.
                if (composing3) {
                    if (activeBufferIndex >= 0) {
                        updateComposing(composingSpannable);
                    } else {
                        updateComposing(composingBuffer);
                    }
                }
                // 0 is View.VISIBLE.
                candidateContainer2.setVisibility(0);
                KeyboardHeightUtil.setKeyboardHeight(candidateTopInset);
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                params.addRule(12, 0);
                params.addRule(10, -1);
                keyboardView.setLayoutParams(params);

                if (this.inputView != null) {
                    this.inputView.setPadding(0, 0, 0, 0);
                    final RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.inputView.getLayoutParams();
                    // Restores the left alignment and zero padding undone by the symbol branch.
                    params2.addRule(11, 0);
                    params2.addRule(9, -1);
                    this.inputView.setLayoutParams(params2);
                }
            }
        }
    }
}
