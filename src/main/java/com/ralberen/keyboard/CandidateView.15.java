package com.ralberen.keyboard;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.view.candidatelayout.CandidateRegionView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CandidateView extends View {
    public static final int MODE_DEFAULT2 = 0;
    public static final int COLUMN_GAP = 5;
    public static final int DEFAULT_SPAN = 2;

    /**
     * Shared empty list. clear() points candidates and displayedCandidates at this same instance,
     * so adding to it would affect every view.
     */
    private static final List<CharSequence> EMPTY_CANDIDATES = new ArrayList<>();

    public static boolean debugMode = false;
    public static final int MAX_CANDIDATES;

    private int scrollTargetY;
    private boolean autoCompleteFirst;
    private int[] elementHeights;
    private int mPressedIndex;
    private int mDeletePosition;
    private volatile int contentWidth2;
    private MiYuIMEService imeService;
    private int candidateState;
    private PopupWindow candidatePopup;
    private int[] elementTops;
    private int targetScrollX;
    private Engine engine;
    private int contentHeight;
    private int contentWidth;
    private int[] lineStartIndexes;
    private boolean pinyinAttached;
    private CharSequence pendingText;
    private boolean hasSuggestions;
    private boolean scrollPending;
    private boolean addWordHintShown;
    private int mLastSelectedType;
    private int lineCount;
    private String lastHint;
    private boolean cloudDirty = false;
    private List<CharSequence> candidates;
    private List<CharSequence> displayedCandidates = candidates = CandidateView.EMPTY_CANDIDATES;
    private List<CharSequence> filteredSuggestions = null;
    private int candidateState2 = 0;
    private int lastFitIndex = 0;
    private int fixedPrefixCount = 0;
    private int mLastSelectedPos = 0;
    private int currentPage = 0;
    private ArrayList<Integer> mCandidateTypes = null;
    private int customWordCount = 0;
    private ArrayList<Integer> candidateIndices = null;
    private ArrayList<String> pinyinSlices = null;
    private boolean hasSpecialKeys = false;
    private Rect mSelectionRect = new Rect();
    private int touchX = -1;
    private int mTouchY = -1;
    private int blankCount = 0;
    private int lastHeight = 0;
    private boolean cloudPinned = false;
    private int extraOffset = 0;
    private List<SuggestionWordProperty> normalQueue = null;
    private List<SuggestionWordProperty> lastProperties = null;
    private int[] candidateWidths = new int[0];
    private int[] candidateOffsets = new int[0];
    private int selectedIndex = -1;
    private boolean attachedActive = false;
    private int displayMode;
    private int composingIndex;
    private String currentPinyin;
    private int composingLength;
    private boolean fullscreenFlag;
    private CandidateRegionView regionView;
    CandidateHandler handler2;
    List<Drawable> drawables;
    private Context context;
    private CharSequence addDictionaryHint;
    private Paint paint;
    private Map<String, PinyinSuggestion> candidateMap;

    public interface CandidateSelectListener {

        public abstract void onCandidateSelected(int index, String word);
    }

    static class CandidateSnapshot {
        int[] endOffsets;
        int count;
        int[] lengths;
        List<CharSequence> texts;
        String key;
        int bottom;
        int startIndex;
        int[] widths;
        int[] flags;
        int[] offsets;
        int[] flags2;
        int index;
    }

    /**
     * Returns null for null or empty candidates. The descriptor replaces any earlier one with the
     * same displayText in candidateMap, which clear() empties.
     */
    public PinyinSuggestion addSuggestion(String displayText, List<CharSequence> candidates,
            String key, boolean autoComplete, ArrayList<Integer> spans,
            ArrayList<Integer> boundaries, int score) {
        if (candidates == null || candidates.size() == 0) {
            return null;
        }
        PinyinSuggestion descriptor = new PinyinSuggestion();
        descriptor.text = displayText;
        // A negative pinyinIndex makes setAttachedToneInfoSuggestions return early when the rank
        // is non-negative.
        descriptor.pinyinIndex = -2;
        descriptor.pinyin = key;

        descriptor.wordList = new ArrayList(candidates);
        if (spans != null && !spans.isEmpty()) {
            descriptor.positions = new ArrayList(spans);
            if (score < 0) {
                customWordCount = engine.getCandidateCount();
            }
        }
        if (boundaries != null && !boundaries.isEmpty()) {
            descriptor.breakPositions = new ArrayList(boundaries);
        }
        List<String> slices = engine.getCandidatePinyinSlices();
        if (slices != null && slices.size() > 0) {
            this.pinyinSlices = new ArrayList(slices);
        }
        descriptor.kind = 0;
        descriptor.spanCount = 0;
        descriptor.endIndex = 0;
        descriptor.startIndex = 0;
        descriptor.level = 0;
        descriptor.wordCount = 0;
        descriptor.candidates = null;
        descriptor.rankValue = score;
        descriptor.isSentence = autoComplete;
        descriptor.endPos = 0;

        validateWordFlags(descriptor);

        boolean sentenceMode = imeService.isSeparatorPending();
        boolean canAutoCommit = imeService.canAutoCommit(true);

        // resultCount ends as 0 or 2 when auto-commit is allowed and as 0 or 3 otherwise. It is
        // zero whenever the relevant text is empty: the default candidate, the pinyin text for a
        // negative score, or displayText.
        if (canAutoCommit) {
            String defaultCandidate = imeService.buildDisplayText(true, false,
                    false);
            if (defaultCandidate.length() == 0) {
                descriptor.resultCount = 0;
            } else {
                descriptor.resultCount = 1;
                descriptor.resultCount += 1;
            }
        } else if ((score < 0 && imeService.buildPinyinText(true).length() == 0)
                || (score >= 0 && displayText.length() == 0)) {
            descriptor.resultCount = 0;
        } else {
            descriptor.resultCount = 2;
            descriptor.resultCount += 1;
        }

        // Extra pinyin splits are added only for score -1, with no separator pending and
        // auto-commit not allowed.
        if (score == -1 && !sentenceMode && !imeService.canAutoCommit(true)) {
            int pinyinLength = key.length();
            if (engine.isPinyinEnabled()) {
                String[] slices2 = null;
                String[] slices3 = null;
                // Single characters skip the first kind of split.
                if (displayText.length() == 1) {
                    slices2 = null;
                } else {
                    slices2 = PresetDataVersion.splitPinyin(displayText, true);
                }
                slices3 = PresetDataVersion.splitPinyin(displayText, false);
                // If neither split matched and the key covers fewer characters than the text, the
                // split is retried on that leading part.
                if (slices2 == null && slices3 == null && pinyinLength < displayText.length()) {
                    // Retry with the leading part of the text that the key covers
                    String extraText = displayText.subSequence(0, pinyinLength).toString();
                    if (extraText.length() == 1) {
                        slices2 = null;
                    } else {
                        slices2 = PresetDataVersion.splitPinyin(extraText, true);
                    }
                    slices3 = PresetDataVersion.splitPinyin(extraText, false);
                    // On this path boundaries must hold at least one entry; its first value
                    // replaces the key length passed to insertCandidates.
                    pinyinLength = boundaries.get(0).intValue();
                }

                List<CharSequence> mergedCandidates = null;
                if (slices2 != null) {
                    mergedCandidates = new ArrayList(Arrays.asList(slices2));
                }
                if (slices3 != null) {
                    if (mergedCandidates == null) {
                        mergedCandidates = new ArrayList(Arrays.asList(slices3));
                    } else {
                        mergedCandidates.addAll(Arrays.asList(slices3));
                    }
                }
                if (mergedCandidates != null) {
                    GeekMiYuAct.sInstance.logSuggestion();

                    // Walks backwards so remove(i) never shifts an entry not yet visited.
                    for (int i = mergedCandidates.size() - 1; i >= 0; --i) {
                        String word = mergedCandidates.get(i).toString();
                        // In danzi mode, words that are not only letters, digits, underscores and
                        // hyphens are dropped. Kept words become custom words when a pinyin code
                        // is found.
                        if (Engine.isDanziMode() && !word.matches("[a-zA-Z0-9_-]+")) {
                            mergedCandidates.remove(i);
                        } else {
                            // Reassigning key here leaves descriptor.pinyin as it was, since that
                            // was stored before this loop.
                            key = PresetDataVersion.lookupPinyinCode(word);
                            if (key != null) {
                                engine.addCustomWord(word, key);
                            }
                        }
                    }

                    this.insertCandidates(descriptor, mergedCandidates, pinyinLength);
                }
            }
        }

        // Each per-candidate array gets one slot per word plus resultCount extra slots, e.g. 5
        // words and resultCount 3 give 8.
        int candidateCount = descriptor.wordList.size() + descriptor.resultCount;
        descriptor.columnCount = 0;
        descriptor.lineHeight = 0;
        descriptor.scores = new int[candidateCount];
        descriptor.widths = new int[candidateCount];
        descriptor.lengths = new int[candidateCount];
        descriptor.offsets = new int[candidateCount];
        descriptor.pyCodes = new int[candidateCount];
        descriptor.isEnglishWord = false;
        descriptor.hasMore = false;
        descriptor.startPos = 0;
        descriptor.keyCode = 0;
        descriptor.isComplete = true;

        candidateMap.put(displayText, descriptor);
        refreshCandidateGroup(descriptor, -1);

        return descriptor;
    }

    private void setAttachedToneInfoSuggestions(PinyinSuggestion descriptor) {
        // Nothing happens unless auto-capture is pending. A negative rank takes candidates from
        // the service; any other rank looks up tone variants for the text.
        if (imeService.isAutoCapturePending()) {
            if (descriptor.rankValue < 0) {
                List<CharSequence> candidates = imeService
                        .getCandidatesForDisplay();
                if (candidates == null) {
                    return;
                }
                descriptor.segments = new ArrayList();
                CandidateSnapshot descriptor2 = new CandidateSnapshot();
                descriptor2.texts = new ArrayList(candidates);
                descriptor2.bottom = 0;
                fillSnapshot(descriptor2);
                descriptor.segments.add(descriptor2);
            } else {
                if (descriptor.pinyinIndex < 0) {
                    return;
                }
                int[] paramArray = new int[5];
                List<CharSequence> toneInfo = engine.getPinyinCandidates(
                        descriptor.text, descriptor.pinyinIndex, paramArray);
                if (toneInfo == null) {
                    return;
                }
                descriptor.sentenceList = new ArrayList();
                // Upper-cases the first character, so text must not be empty here.
                descriptor.sentenceList.add(descriptor.text.substring(0, 1)
                        .toUpperCase()
                        + descriptor.text.substring(1, descriptor.text.length()));
                descriptor.segments = new ArrayList();
                for (int i = 0; i < toneInfo.size(); i++) {
                    CharSequence letter = toneInfo.get(i);
                    if (letter != null) {
                        descriptor.sentenceList.add(letter);
                        CandidateSnapshot descriptor2 = new CandidateSnapshot();
                        descriptor2.lengths = new int[] { 0, 0, 0, 0 };
                        descriptor2.key = letter.toString();
                        // Index counts from 1 and follows the position in toneInfo, so skipped
                        // null entries leave gaps.
                        descriptor2.index = i + 1;
                        descriptor2.texts = new ArrayList(
                                engine.getPinyinSubCandidates(descriptor.text,
                                        descriptor.pinyinIndex,
                                        descriptor2.index, -1,
                                        descriptor2.lengths));
                        descriptor2.texts.add(letter);
                        descriptor2.bottom = 1;
                        measureSnapshot(descriptor2);
                        descriptor.segments.add(descriptor2);
                    }
                }
            }
        }
    }

    public void showAddWordHint(CharSequence word) {
        ArrayList<CharSequence> list = new ArrayList<>();
        list.add(word);
        list.add(addDictionaryHint);
        setSuggestions(list, false, false, false);
        addWordHintShown = true;
    }

    /**
     * Clears only while the add-word hint is showing, and returns whether it did.
     */
    public boolean dismissAddWordHint() {
        if (!addWordHintShown) {
            return false;
        }
        clear();
        return true;
    }

    public void scrollToNextPage() {
        int scrollX = getScrollX();
        int size = candidates.size();
        int right = getWidth() + scrollX;
        int i;
        // Find the candidate cut by the right edge and start the next page with it
        for (i = 0; i < size; i++) {
            // The first candidate crossing the right edge begins the next page. The target is
            // capped so the view never scrolls past contentWidth2.
            if (candidateOffsets[i] <= right && candidateOffsets[i] + candidateWidths[i] >= right) {
                scrollX = Math.min(candidateOffsets[i], contentWidth2 - getWidth());
                break;
            }
        }
        // The pre-decrement makes this true only when the loop broke on the last candidate; a
        // finished loop leaves i at the old size. More candidates are then loaded and the search
        // repeats, until none remain or the cut candidate is no longer the last.
        if (i == --size && hasMoreCandidates()) {
            getMoreCandidate();
            scrollToNextPage();
        } else {
            scrollToX(scrollX);
        }
    }

    public void scrollUpPage() {
        // Half the gap between row height and text size, e.g. 60 and 40 give 10. elementHeights
        // needs at least one entry.
        int padding = (elementHeights[0] - (int) paint.getTextSize()) / 2;
        if (getScrollY() <= 0) {
            return;
        }
        int line = (getScrollY() - getAvailableScrollHeight()) / elementHeights[0];
        if (line < 0) {
            line = 0;
        }
        int index;
        // Find the first line that reaches the current top edge
        while (true) {
            // Past the last line the search falls back to the first element.
            if (line >= lineCount) {
                index = 0;
                break;
            }
            index = lineStartIndexes[line];
            // The line whose first element spans the top edge, with one pixel of tolerance.
            if (elementTops[index] < getScrollY() && elementTops[index] + elementHeights[index] >= getScrollY() - 1) {
                break;
            }
            line++;
        }
        // If the found line begins more than padding above the top edge, the next line is used
        // instead, unless it is the last.
        if (elementTops[index] + padding < getScrollY() && line < lineCount - 1) {
            line++;
            index = lineStartIndexes[line];
        }
        // Puts the chosen line's bottom at the view's bottom edge, e.g. top 300, height 60,
        // available height 200 and padding 10 give 150.
        int target = elementTops[index] + elementHeights[index] - getAvailableScrollHeight() - padding;
        if (target < 0) {
            target = 0;
        }
        scrollTargetY = target;
        scrollTo(getScrollX(), target);
        invalidate();
    }

    public void scrollDownPage() {
        int scrollY = getScrollY();
        int bottom = getAvailableScrollHeight() + scrollY;
        // Bottom edge one page below the current one; loading fills content down to here.
        int nextBottom = getAvailableScrollHeight() + bottom;
        int[] heights = elementHeights;
        boolean attachedHandled = false;
        int padding = (heights[0] - (int) paint.getTextSize()) / 2;
        // Nothing to do when the page bottom already reaches contentHeight.
        if (bottom >= contentHeight) {
            return;
        }
        // The search starts at the line after the top one, estimated from the first row's height.
        int line = scrollY / elementHeights[0] + 1;
        if (line < 0) {
            line = 0;
        }
        // Find the line cut by the bottom edge and scroll it to the top
        for (; line < this.lineCount; line++) {
            int index = lineStartIndexes[line];
            if (elementTops[index] <= bottom && elementTops[index] + elementHeights[index] > bottom) {
                int top = elementTops[index] + padding;
                // When the cut line's midpoint lies below the edge, the page starts at the element
                // just before that line instead, keeping overlap. The result is capped so the view
                // never scrolls past contentHeight.
                scrollY = Math.min(elementTops[index] + elementHeights[index] / 2 > bottom && index > 0
                                ? elementTops[index - 1] + padding : top,
                        contentHeight - getAvailableScrollHeight());
                break;
            }
        }
        // More candidates are loaded only in display mode 2 with attachedActive set.
        if (attachedActive && displayMode == 2) {
            if (imeService.isAutoCapturePending() && pinyinAttached) {
                PinyinSuggestion suggestion = getCurrPinyinAttachedSuggestion();
                if (suggestion != null) {
                    // The loop has no body: appendCandidates runs in the condition and the last
                    // line is re-read after each call. It stops once that line reaches past
                    // nextBottom, isSentence is false, or nothing more is appended.
                    if (suggestion.lineHeight > 0) {
                        // Load attached candidates until they fill the next page
                        for (int index = suggestion.pyCodes[suggestion.lineHeight - 1];
                                suggestion.widths[index] < suggestion.offsets[index] + nextBottom
                                        && suggestion.isSentence
                                        && appendCandidates(suggestion.rankValue, (List<CharSequence>) null);
                                index = suggestion.pyCodes[suggestion.lineHeight - 1]) {
                        }
                    }
                    attachedHandled = true;
                }
            }
            if (!attachedHandled) {
                // Same pattern: getMoreCandidate runs in the condition until the last line passes
                // nextBottom or no more candidates load.
                if (lineCount > 0) {
                    // Load more candidates until they fill the next page
                    for (int index = lineStartIndexes[lineCount - 1];
                            elementTops[index] < elementHeights[index] + nextBottom && hasMoreCandidates()
                                    && getMoreCandidate();
                            index = lineStartIndexes[lineCount - 1]) {
                    }
                }
            }
        }
        scrollTargetY = scrollY;
        scrollTo(getScrollX(), scrollY);
        invalidate();
    }

    /**
     * Does nothing when already at the target, so scrollPending is left as it was.
     */
    private void scrollToX(int targetScrollX) {
        if (targetScrollX != getScrollX()) {
            this.targetScrollX = targetScrollX;
            updateScroll();
            invalidate();
            scrollPending = true;
        }
    }

    private boolean isRegionSelectable() {
        return displayMode == 2 && (imeService.isHardKeyboardShown() || hasSpecialKeys);
    }

    private void selectNextRegion() {
        if (isRegionSelectable()) {
            CandidateRegionView view = regionView;
            if (view != null) {
                List<CharSequence> items = view.getItems();
                // Wraps to the first item after the last; items must not be empty.
                int i = regionView.getSelectedId() + 1;
                if (i > items.size() - 1) {
                    i = 0;
                }
                String item = items.get(i).toString();
                regionView.selectItem(i, item);
                com.ralberen.keyboard.util.ToastUtil.show(context, item, null, 0, -1, -1, -1, -1, 81, true, -1, false);
            }
        }
    }

    private void selectPreviousRegion() {
        if (isRegionSelectable()) {
            CandidateRegionView view = regionView;
            if (view != null) {
                List<CharSequence> items = view.getItems();
                // Wraps to the last item before the first.
                int i = regionView.getSelectedId() - 1;
                if (i < 0) {
                    i = items.size() - 1;
                }
                String item = items.get(i).toString();
                regionView.selectItem(i, item);
                com.ralberen.keyboard.util.ToastUtil.show(context, item, null, 0, -1, -1, -1, -1, 81, true, -1, false);
            }
        }
    }

    public void clear() {
        // Drops any pending message 11 so it cannot act on the cleared state.
        handler2.removeMessages(11);
        List<CharSequence> empty = candidates = EMPTY_CANDIDATES;
        filteredSuggestions = null;
        touchX = -1;
        mTouchY = -1;
        pendingText = null;
        lastHint = null;
        mPressedIndex = -1;
        candidateState = 0;
        contentWidth2 = 0;
        contentHeight = 0;
        lineCount = 0;
        composingIndex = -1;
        composingLength = 0;
        autoCompleteFirst = false;
        mLastSelectedType = -1;
        lastFitIndex = 0;
        currentPage = 0;
        fixedPrefixCount = 0;
        mLastSelectedPos = 0;
        displayedCandidates = empty;
        candidateState2 = 0;
        hasSuggestions = false;
        blankCount = 0;
        lastHeight = 0;
        extraOffset = 0;
        cloudPinned = false;
        normalQueue = null;
        lastProperties = null;
        mCandidateTypes = null;
        customWordCount = 0;
        candidateIndices = null;
        pinyinSlices = null;
        currentPinyin = "";
        candidateMap.clear();
        cloudDirty = false;
        dismissPopup();
        // Collapses only when the soft keyboard is in use, outside fullscreen, and the view is
        // expanded.
        if (!imeService.isHardKeyboardShown() && !fullscreenFlag && isExpanded()) {
            imeService.setCandidatesExpanded(false);
        }
        // The selected index survives while selection is locked, while navigating, or in cloud
        // mode with sKeepSelection set.
        if (!imeService.isSelectionLocked() && !imeService.isNavigating(true)
                && (!imeService.isCloudMode() || !MiYuIMEService.sKeepSelection)) {
            selectedIndex = -1;
        }
    }

    private void dismissPopup() {
        // Any failure from dismiss is printed and swallowed so clear() still finishes.
        try {
            if (candidatePopup != null && candidatePopup.isShowing()) {
                candidatePopup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
