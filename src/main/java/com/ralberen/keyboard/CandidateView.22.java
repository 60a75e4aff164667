package com.ralberen.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.GifCacheManager;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.CandidateTracker;
import com.ralberen.keyboard.bean.WebSearch;
import com.ralberen.keyboard.latinime.PinyinMatchResult;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.util.CandidateTouchHelper;
import com.ralberen.keyboard.util.SettingsStore;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * This view shows candidate words.
 *
 */
public class CandidateView extends View {

    public static final int ACTION_NONE = 0;
    public static final int ACTION_RUBBISH = 2;
    public final static int DEFAULT_SPAN = 2;
    public static final int DEFAULT_PADDING_DP = 5;
    public static final int COLUMN_GAP = 5;
    private static final int NO_SELECTION = -1;

    public static final int MAX_CANDIDATES;

    public static final int MAX_VISIBLE_COUNT = 3;
    public static final int MAX_CANDIDATE_COUNT = 12;
    public static boolean debugMode = false;
    private boolean isScrollable;
    private boolean isEmojiMode;
    private boolean pinyinAttached;
    private boolean autoCompleteFirst = false;
    private volatile int contentWidth2;
    private MiYuIMEService imeService;

    private PopupWindow mPreviewPopup;

    // 存储候选元素的缓存map
    private Map<String, CandidatePage> candidateMap;

    private Set<String> blockedWords = null;
    private Paint paint;
    private List<CharSequence> candidates;
    private List<SuggestionWordProperty> mSuggestionProperties = null;
    private Context context;
    private Resources resources;
    private int displayMode;
    private int selectedIndex = -1;
    private CharSequence pendingText;
    CandidateHandler handler2;
    private int blockSize;
    private int contentHeight;
    private int candidateState;
    private int lastFitIndex = 0;
    private String cloudLabel;
    private int candidateMode;
    private int candidateState2 = 0;
    private int contentWidth;
    private Drawable dividerDrawable3;
    private CharSequence composingText;
    private CandidateTouchHelper operationPopup;
    // 候选词列表需要scroll,记录candidateView要移动的scrollY
    private int scrollOffsetY;
    private int anchorY;
    List<Drawable> drawables;
    private String currentPinyin;
    private int composingIndex;
    private boolean autoScroll = true;
    private int highlightIndex;
    private Engine engine;

    private boolean emojiMemoryOverflow = false;

    /**
     * Every branch sets all seven buttons, 0 through 6, so no visibility or icon from an earlier
     * word carries over to the next popup.
     */
    private void setPopupOperationButtons(SuggestionWordProperty suggestionWord) {
        boolean isShowBox = WebSearch.isSearchBoxShowing();
        switch (candidateState) {
            case 8:
                final boolean isEngineFlag = Engine.isTrackedWordFlag(suggestionWord.wordFlag, true);
                operationPopup.setButton(0, View.GONE, null, null);

                operationPopup.setButton(1, (SettingsStore.isPhraseActionEnabled()
                        && !isEngineFlag) ? View.VISIBLE : View.GONE, null, null);
                operationPopup.setButton(2, View.VISIBLE,
                        resources.getDrawable(R.drawable.operation_rubout), null);
                operationPopup.setButton(3, View.GONE, null, null);
                operationPopup.setButton(4, View.VISIBLE, null, null);
                operationPopup.setButton(5, View.GONE, null, null);
                operationPopup.setButton(6, !isShowBox ? View.VISIBLE : View.GONE, null, null);
                break;
            default:
                if (suggestionWord.wordFlag != 0) {
                    // Without attached pinyin, isBase and isK both reduce to wordFlag == 1, and
                    // every other flag test is false.
                    boolean isBase = pinyinAttached ? Engine.matchFlags(suggestionWord.wordFlag,
                            false) : (suggestionWord.wordFlag == 1 ? true : false);
                    boolean isK = pinyinAttached ? Engine.matchFlags(suggestionWord.wordFlag,
                            true) : (suggestionWord.wordFlag == 1 ? true : false);
                    boolean isContact = pinyinAttached ? Engine.isEudwNameFlag(
                            suggestionWord.wordFlag) : false;
                    boolean isWeb = pinyinAttached ? Engine.isBaseFlag(
                            suggestionWord.wordFlag) : false;
                    boolean isRecommend = pinyinAttached ? Engine.isRecommendFlag(
                            suggestionWord.wordFlag) : false;
                    boolean isEnglish = pinyinAttached ? Engine.isEnglishFlag(
                            suggestionWord.wordFlag) : false;
                    boolean isRecommendSpread = pinyinAttached ? Engine.isRecommendSpreadFlag(
                            suggestionWord.wordFlag) : false;
                    boolean isInitials = pinyinAttached ? Engine.isInitialsFlag(
                            suggestionWord.wordFlag) : false;
                    if (isRecommend || isEnglish || isRecommendSpread || isInitials) {
                        operationPopup.setButton(0, View.GONE, null, null);
                        operationPopup.setButton(1, View.GONE, null, null);
                        operationPopup.setButton(2, View.GONE, null, null);
                        operationPopup.setButton(3, View.VISIBLE, null, null);
                    } else {
                        // 联系人,如果符合,显示联系人popup
                        operationPopup.setButton(0, isContact ? View.VISIBLE : View.GONE,
                                null, null);
                        operationPopup.setButton(1, (SettingsStore
                                        .isPhraseActionEnabled() && pinyinAttached && suggestionWord.word.length() > 1
                                        && !isWeb && suggestionWord.word.matches(
                                        "[\\u4e00-\\u9faf,a-z,A-Z]+")
                                        && imeService.getActiveState(true).getCount() > 0) ?
                                View.VISIBLE : View.GONE, null, null);

                        Drawable dopen = resources.getDrawable(
                                R.drawable.operation_delete);
                        Drawable dclose = resources.getDrawable(
                                R.drawable.operation_rubout);
                        // The delete button appears for base or web words. isK picks the delete
                        // icon over the rubout icon.
                        operationPopup.setButton(2, (isBase || isWeb) ? View.VISIBLE : View.GONE,
                                isK ? dopen : dclose, null);
                        operationPopup.setButton(3, View.GONE, null, null);
                    }
                    // 联想 和 扩散 隐藏上屏
                    operationPopup.setButton(4, (isRecommend || isRecommendSpread)
                            ? View.GONE : View.VISIBLE, null, null);

                    operationPopup.setButton(5, View.GONE, null, null);
                    // Button 6 is always hidden for recommend and spread words. For other words it
                    // is hidden only while the search box is showing.
                    operationPopup.setButton(6,
                            (isRecommend || isRecommendSpread ? true : isShowBox) ?
                                    View.GONE : View.VISIBLE, null, null);
                } else {
                    operationPopup.setButton(0, View.GONE, null, null);
                    operationPopup.setButton(1, (pinyinAttached && SettingsStore
                                    .isPhraseActionEnabled() && suggestionWord.word.length() > 1
                                    && suggestionWord.word.matches(
                                    "[\\u4e00-\\u9faf,a-z,A-Z]+")
                                    && imeService.getActiveState(true).getCount() > 0) ?
                            View.VISIBLE : View.GONE, null, null);
                    operationPopup.setButton(2, View.GONE, null, null);
                    operationPopup.setButton(3, View.GONE, null, null);
                    operationPopup.setButton(4, View.VISIBLE, null, null);
                    operationPopup.setButton(5, View.GONE, null, null);
                    operationPopup.setButton(6, !isShowBox ? View.VISIBLE : View.GONE, null, null);
                }
        }

    }

    private void handleOperationClick(View v, SuggestionWordProperty p) {
        switch (v.getId()) {
            case R.id.operationBtn1:
                debugMode = true;
                imeService.showContactDialog(p.word);
                break;
            case R.id.operationBtn2:
                String text1 = null;
                String text2 = null;
                if (p.wordPyCode != null) {
                    // Only the first comma-separated code of wordPyCode and of pinyin is tracked.
                    text1 = p.wordPyCode.split(",")[0].toString();
                }
                if (p.pinyin != null) {
                    text2 = p.pinyin.split(",")[0].toString();
                }
                // In candidate state 8 the word goes to the cloud tracker, and otherwise to the
                // regular word tracker.
                if (candidateState == 8) {
                    CandidateTracker.getInstance().trackCloudWord(
                            p.word,
                            text2,
                            text1
                    );
                } else {
                    CandidateTracker.getInstance().trackWord(p.word, text2,
                            text1);
                }
                break;
            case R.id.operationBtn3:
                if (candidateState == 8) {
                    GifCacheManager.getInstance().deleteSuggestion(p,
                            imeService.getInputWindowToken(), new GifCacheManager.Callback() {

                                @Override
                                public void onResult(String text) {
                                    // The cloud suggestion is only removed for a non-empty result.
                                    // Cancelling leaves the list untouched.
                                    if (!StringUtils.isEmpty(text)) {
                                        removeCloudSuggestion(text);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } else {
                    boolean isBase = pinyinAttached ? Engine.matchFlags(p.wordFlag,
                            false) : (p.wordFlag == 1 ? true : false);
                    // This flag comes from Engine.isBaseFlag. When it holds, base words are
                    // tracked and other words are committed to the page.
                    boolean isRecommendSpread = pinyinAttached ? Engine.isBaseFlag(
                            p.wordFlag) : false;
                    if (isRecommendSpread) {
                        if (isBase) {
                            CandidateTracker.getInstance().trackBaseWord(p.word, null, null);
                        } else {
                            commitSuggestionToPage(p.word);
                        }
                    }

                    // Base words are committed whether or not the flag above holds.
                    if (isBase) {
                        commitSuggestion(p.word);
                    }
                }
                break;
            case R.id.operationBtn4:
                showHideSuggestionDialog(p);
                break;
            case R.id.operationBtn5:
                showClosePopup(p.word);
                break;
            case R.id.operationBtn6:
                WebSearch.searchKeywordBySuggestions(context, p.word);
                EventTracker.getInstance().track("177");
                break;
        }
    }

    public boolean isPopupOperationShowing() {
        return operationPopup != null && operationPopup.isShowing();
    }

    public CandidateTouchHelper getPopupOperationWindow() {
        return operationPopup;
    }

    public void setAttachedPopupOperationWindow(CandidateTouchHelper window) {
        operationPopup = window;
    }

    public void setParentPopupWindow(PopupWindow window) {
        mPreviewPopup = window;
    }

    /**
     * Scrolls to the specified candidate word.
     *
     * @param wordRank the candidate's rank starts from 0
     */
    public void scrollToCandidate(int wordRank, boolean checkbox) throws Exception {
        // A negative rank means "back to the first page": the scroll position and scrollOffsetY
        // are both reset to 0.
        if (wordRank < 0) {
            // 回到第一页
            scrollOffsetY = 0;
            scrollTo(getScrollX(), 0);
            invalidate();
        } else {
            int y = 0;
            // cur page
            CandidatePage page = candidateMap.get(currentPinyin);
            // The line gap is the text size plus 10 px. With 40 px text the gap is 50.
            int lineGap = ((int) paint.getTextSize()) + 10;
            if (page != null) {
                // If no page is cached for the current pinyin, the offset starts from 0.
                y = page.columnCount + lineGap;
            }
            if (imeService.isChineseInput()) {
                int candIndex = -1;
                String headerKey = page.text;
                // 遍历所有text开头的,查找到匹配wordRank的text
                for (int i = 1; i <= 5; i++) {
                    CandidatePage nextPage = candidateMap.get(headerKey + i);
                    if (nextPage == null) {
                        continue;
                    }
                    candIndex++;
                    if (candIndex >= wordRank) {
                        break;
                    }
                    y += nextPage.columnCount;
                }
                // The view only scrolls if at least one suffixed page was found.
                if (candIndex >= 0) {
                    y -= 10;
                    scrollOffsetY = y;
                    scrollTo(getScrollX(), y);
                    invalidate();
                }
            } else {
                if (composingIndex != wordRank) {
                    expandFullScreenRow(composingIndex, true);
                }
                List<CharSequence> suggestion = imeService.getCandidatesForDisplay();
                // Ranks at or past the end of the displayed list leave the scroll unchanged.
                if (suggestion != null && suggestion.size() > 0 && wordRank < suggestion.size()) {
                    // With checkbox set, one extra rank is counted and the first offset plus 10 is
                    // taken off the start position.
                    if (checkbox) {
                        wordRank++;
                        y = y - (page.offsets[0] + 10);
                    }
                    // Each preceding word adds its page height plus the line gap. Words with no
                    // cached page add nothing.
                    for (int i = 0; i < wordRank; i++) {
                        CharSequence word = suggestion.get(i);
                        page = candidateMap.get(word);
                        if (page == null) {
                            continue;
                        }
                        y += page.columnCount;
                        y += lineGap;
                    }
                    scrollOffsetY = y;
                    scrollTo(getScrollX(), y);
                    invalidate();
                }
            }
        }
    }

    private void expandFullScreenRow(int wordRank, boolean enableAuto) {
        // Expansion only happens while an auto-capture is pending and pinyin is attached.
        // Otherwise this method does nothing.
        if (imeService.isAutoCapturePending() && pinyinAttached) {
            CandidatePage page = null;
            if (imeService.isIdleState()) {
                page = candidateMap.get(currentPinyin);
            } else {
                page = candidateMap.get(composingText);
            }
            if (page != null) {
                engine.ensureDigitMatchFlag(false);
                // contentHeight and currentPinyin are saved before clearCandidates and restored
                // afterwards, so the rebuilt page keeps the current height and pinyin key.
                int cotentHeightCache = contentHeight;
                final String pinyinCache = currentPinyin;
                clearCandidates();
                contentHeight = cotentHeightCache;
                currentPinyin = pinyinCache;
                page.hasMore = false;
                page.isEnglishWord = true;
                getMatrixCandidateFullScreenBlockElementMaxNum();
                // A negative rankValue becomes 65535 before it is passed to getCandidates.
                int pinyinLen = page.rankValue < 0 ? 65535 :
                        page.rankValue;
                ArrayList<CharSequence> words = engine.getCandidates(pinyinLen, 0, 0);
                PinyinMatchResult pinyinResults = engine.getPinyinResult();
                if (words != null && pinyinResults != null) {
                    CandidatePage nextPage = addSuggestion(page.text, words,
                            pinyinResults.pinyin_composition.toString(),
                            pinyinResults.matchResult.bMoreAvailable != 0,
                            pinyinResults.customWordFlag, pinyinResults.match_length,
                            page.rankValue);
                    if (nextPage != null && nextPage.lineHeight > 0) {
                        int scrollHeight = getAvailableScrollHeight();
                        int limitRank = nextPage.pyCodes[nextPage.lineHeight - 1];
                        // 当前屏未填满时继续取候选词
                        while (nextPage.widths[limitRank] < (scrollOffsetY + scrollHeight) +
                                nextPage.offsets[limitRank]) {
                            if (nextPage.isSentence) {
                                if (!this.fetchCandidates(nextPage.rankValue, null)) {
                                    break;
                                }
                                limitRank = nextPage.pyCodes[nextPage.lineHeight - 1];
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public void cancelPendingDismiss() {
        // The pending message is only removed in candidate state 5.
        if (candidateState == 5) {
            handler2.removeMessages(19);
        }
    }

    // 键盘命令
    private boolean handleKeyCommand(int keycode) {
        // Known key codes return true even when they do nothing, as 65540 does. Any other code
        // returns false.
        switch (keycode) {
            case 65536:
                handleSpecialKey(65536);
                break;
            case 65537:
                handleSpecialKey(65537);
                break;
            case 65538:
                imeService.refreshCandidates(false);
                break;
            case 65539:
                // Candidates are only refreshed when preview mode is not active.
                if (!imeService.checkPreviewMode(false)) {
                    imeService.refreshCandidates2();
                }
                break;
            case 65540:
                break;
            default:
                return false;
        }
        return true;
    }

    public void onCandidateSelected(int wordRank) {
        // Selection is ignored entirely while a cloud category is set.
        if (imeService.getCloudCategory() != null) {
            return;
        }
        // 65536 resets the view. In candidate mode 3, the scroll and anchor are also cleared
        // first.
        if (wordRank == 65536) {
            if (candidateMode == 3) {
                scrollTo(0, 0);
                anchorY = 0;
                scrollOffsetY = 0;
            }
            imeService.resetCandidateView();
        } else {
            // 65537 selects the first candidate.
            if (wordRank == 65537) {
                wordRank = 0;
            }
            SuggestionWordProperty suggestionWord = null;
            // An out-of-range rank leaves suggestionWord null, so nothing is committed.
            if (wordRank > -1 && wordRank < mSuggestionProperties.size()) {
                suggestionWord = mSuggestionProperties.get(wordRank);
            }
            if (!isScrollable && suggestionWord != null && imeService.isCandidateAllowed()) {
                final boolean isSuggestion = Engine.isTrackedWordFlag(
                        suggestionWord.wordFlag, true);
                // A matchLength of 0 falls back to the whole composing text length.
                int length = suggestionWord.matchLength == 0 ?
                        imeService.getComposingTextWith(true).length()
                        : suggestionWord.matchLength;
                // The length is doubled when a separator is pending or the composing text is a
                // pinyin syllable.
                length = imeService.isSeparatorPending()
                        || imeService.isPinyinSyllable(
                        imeService.getComposingTextWith(true).toString())
                        ? length * 2
                        : length;
                // The commit rank is encoded as 65535 plus the match length. With matchLength 0
                // and composing text "nihao" treated as a syllable, length is 5 doubled to 10,
                // giving 65545.
                wordRank = 65535 + length;
                if (isSuggestion) {
                    // One commit is tracked per comma-separated code. When wordPyCode is null, the
                    // word itself is split instead.
                    String[] pycodeKey = suggestionWord.wordPyCode != null ?
                            suggestionWord.wordPyCode.split(",") :
                            suggestionWord.word.split(",");
                    String line = GifCacheManager.getInstance().getCurrentTag();
                    for (int i = 0; i < pycodeKey.length; i++) {
                        CandidateTracker.getInstance().trackWordCommit(
                                suggestionWord.word, pycodeKey[i],
                                null, line);
                    }
                }
                imeService.commitCandidate(wordRank, suggestionWord.word,
                        length);
                // Event 15 is tracked only when a cloud label is set. Event 14 is tracked on every
                // commit.
                if (cloudLabel != null) {
                    CandidateTracker.getInstance().trackEvent(15);
                }
                CandidateTracker.getInstance().trackEvent(14);
            }
        }
    }

    private boolean handleCommand(int command) {
        // Only codes above 65535 are handled here. Smaller codes return false so the caller can
        // process them.
        if (command > 65535) {
            switch (command) {
                case 65536:

                    if (imeService.isSpecialInputType2()) {
                        blockSize = 0;
                    }
                    // autoCompleteFirst is captured before dismissMoreCandidates and set again
                    // afterwards, so the flag survives the dismiss call. It is only restored when
                    // pinyin is attached.
                    final boolean temp = (pinyinAttached ? autoCompleteFirst : false);
                    dismissMoreCandidates();
                    if (temp) {
                        autoCompleteFirst = true;
                    }
                    return true;

                case 65537:
                    scrollTo(0, 0);
                    scrollOffsetY = 0;
                    // Scroll and both selection indexes are reset before marking idle. The query
                    // is only re-run for handwriting outside the wide layout.
                    highlightIndex = -1;
                    selectedIndex = -1;
                    imeService.markIdle();
                    if (imeService.isHandwriteVisible() && !MiYuIMEService.shouldUseWideLayout()) {
                        this.queryCandidates(currentPinyin, NO_SELECTION);
                    }
                    return true;

                case 65538:
                    this.scrollToPreviousLine();
                    return true;
                case 65539:
                    this.scrollToCandidateRow();
                    return true;

                case 65540:
                    // Full screen is toggled before the input mode's key code is processed again,
                    // so that reprocessing sees the new state.
                    imeService.setFullScreen(!imeService.isFullScreen());
                    imeService.setReady(true);
                    imeService.processKeyCode(imeService.getInputMode());
                    return true;
                case 65541:
                    expandFullScreenRow(contentWidth, false);
                    return true;
                case 65542:
                    // This command only acts while pinyin is attached and the service is not idle.
                    if (pinyinAttached && !imeService.isIdleState()) {
                        final String statusInfo = imeService.commitWord(pendingText.toString());
                        final List<CharSequence> words = imeService.getCandidatesForDisplay();
                        if (statusInfo != null && words != null) {
                            // contentWidth holds the index of the committed word in the displayed
                            // list, or -1 if it is absent. Command 65541 later passes this value
                            // to expandFullScreenRow.
                            contentWidth = words.indexOf(statusInfo);
                            composingText = statusInfo;
                            highlightIndex = -1;
                            selectedIndex = 0;
                            imeService.markBusy();
                            autoScroll = true;
                            queryCandidates(composingText.toString(), contentWidth);
                        }
                    }
                    return true;
                case 65543:
                    refreshCandidates();
                    return true;
                case 65555:
                    imeService.handleBackspace2();
                    return true;
                case 65556:
                    imeService.deleteAndReset();
                    return true;
                case 65557:
                    toggleInputLock();
                    return true;

                // Any unmatched code above 65535 is still reported as handled.
                default:
                    // 65545..65554 选择符号页
                    if (command >= 65545 && command <= 65554) {
                        // Symbol page codes map directly to page indexes. For example, 65547
                        // selects page 2.
                        int page = command - 65545;
                        imeService.setSymbolPage(page);
                    }
                    return true;
            }
        }
        return false;
    }

    private boolean canScrollCandidates() {

        // In display mode 2, states 5 and 6 and emoji mode scroll only when the content is taller
        // than the available height. State 8 always scrolls.
        if (displayMode == 2
                && (candidateState == 5
                || candidateState == 6 || isEmojiMode)) {
            return contentHeight > getAvailableScrollHeight();
        }

        if (displayMode == 2
                && candidateState == 8) {

            return true;
        }

        // In display mode 0, states 1 and 3 scroll whenever candidates exist. Otherwise they
        // scroll only when the content is wider than the view. Every other combination scrolls.
        if (displayMode == 0 && (candidateState == 1
                || candidateState == 3)) {

            if (candidates.size() > 0) {
                return true;
            }
            return contentWidth2 > getWidth();
        }
        return true;
    }

    public int getMatrixCandidateFullScreenBlockElementMaxNum() {
        // A blockSize of 0 or less falls back to 5. The result is five rows of blocks: blockSize 4
        // gives 20, and the fallback gives 25.
        int blockElementNum = blockSize > 0 ? blockSize : 5;
        return blockElementNum * 5;
    }

    public int getCandidateWidth(int pageIndex) {
        CandidatePage page = null;
        // A negative index reads the page of the current pinyin. Otherwise the displayed list
        // needs more than one entry and the index must be in range. The result is 0 when no page
        // is found.
        if (pageIndex < 0) {
            page = candidateMap.get(currentPinyin);
        } else {
            List<CharSequence> candidates = imeService.getCandidatesForDisplay();
            if (candidates != null && candidates.size() > 1 && pageIndex < candidates.size()) {
                page = candidateMap.get(candidates.get(pageIndex));
            }
        }
        return page != null ? page.kind : 0;
    }

    public void refreshCandidates2() {
        imeService.refreshSuggestions();
    }

    public void clearEmojiMemoryOverflow() {
        emojiMemoryOverflow = false;
    }

    public boolean getEmojiMemoryOverflowState() {
        return emojiMemoryOverflow;
    }

    static class CandidateSnapshot {

        List<CharSequence> texts;
        String key;
        int[] widths;
        int[] endOffsets;
        int[] flags;
        int[] lengths;
        int lineCount;
        int startIndex;
        int[] flags2;
        int bottom;
        int[] offsets;
        int count;
    }

    public interface OnCandidateSelectedListener {

        void onCandidateSelected(int wordRank, String word);
    }

}
