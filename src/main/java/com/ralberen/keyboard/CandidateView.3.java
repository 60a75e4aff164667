package com.ralberen.keyboard;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.latinime.PinyinMatchResult;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.candidatelayout.CandidateLayout;
import com.ralberen.keyboard.view.candidatelayout.CandidateRegionView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Candidate strip view. It grows its candidate list in batches, keeps per-candidate width and
 * offset arrays sized to that list, and lays out either a normal row or a full-screen grid
 * depending on mMode.
 */
public class CandidateView extends View {
    public static final int MODE_NORMAL = 0;
    public static final int STATE_DEFAULT = 0;
    public static final int MODE_FULL_SCREEN = 2;
    public static int DEFAULT_ITEM_WIDTH;
    public static final int DEFAULT_ROW_COUNT = 5;
    public static final int MSG_REFRESH_CANDIDATES = 11;
    public static final float ONE_DP
        = DrawableUtils.dpToPx(1.0F);

    /**
     * Static, so the value is shared by every instance, including a child view.
     */
    public static boolean sNeedDoubleClick = false;
    private MiYuIMEService mService;
    private List<CharSequence> mCandidates;
    private boolean mOwnerIsInputViewContainer = false;
    private int mFixedCount = 0;
    private int mSelectedIndex = 0;
    private int mExtraCount = 0;
    private ArrayList<Integer> mCustomWordFlags = null;
    private int mCustomWordCount = 0;
    private ArrayList<Integer> mMatchLengths = null;
    private ArrayList<String> mPinyinSlices = null;
    private boolean mExpanded = false;
    private boolean mComposing = false;
    private boolean mInputSuppressed = false;
    private int mSkippedCount = 0;
    private int[] mCandidateWidths = new int[0];
    private int[] mCandidateOffsets = new int[0];
    private int[] mRowIndices;
    private int[] mLastInRow;
    private int[] mPageIndices;
    private Drawable mBackgroundDrawable;
    private Drawable mItemBackgroundDrawable;
    private int mVerticalScrollRange;
    /**
     * Volatile, so a write on one thread is seen by a read on another without locking.
     */
    private volatile int mHorizontalScrollRange;
    private Drawable mSelectedDrawable;
    private Drawable mPressedDrawable;
    private Drawable mDividerDrawable;
    private Drawable mMoreDrawable;
    private Drawable mHighlightDrawable;
    private Drawable mArrowDrawable;

    private float mTextSize; // 候选区字体大小
    private float mEnglishTextSize; // 候选区英文字体大小
    private float mUrlTextSize; // 候选区url字体大小
    private float mTranslateTextSize;
    private float mBaseHeight;

    private Handler mHandler;
    private CharSequence mCurrentText;

    private CandidateView mChildView;

    private boolean mPinyinMode;
    private boolean mNormalModeDisabled = false;

    private int mLaidOutCount = 0;

    private int mKeyPressedColor;
    private int mSpaceTextColor;
    private int mCandidateTextColor;
    private int mSearchSuggestionTextColor;
    private int mAlpha = 255;
    private int mMode;

    private boolean mCandidateHidden = false;

    private int mVisibility;

    private Engine mEngine;

    private boolean mMoreLocked;
    private boolean mHideMore;

    private CandidateLayout mCandidateLayout;
    private CandidateRegionView mCategorySelector;

    private boolean mAlphaLocked;
    private Paint mPaint;
    private Resources mResources;

    private int mContentWidth;

    private String mCurrDigitPinyinSpell;
    private Map<String, CandidatePage> mCandidatePages;
    private LongPressListener mLongPressListener;
    Typeface mTypeface;

    private int mLayoutType;

    public boolean refreshPaused;

    public interface LongPressListener {
        void onCandidateSelected(int viewPosition, String currentSpell);
    }

    static class CandidateSnapshot {
        List<CharSequence> texts;
        int count;
        int bottom;
        int[] offsets;
        int[] widths;
        int startIndex;
        int endOffsets[];
        int lengths[];
        int flags[];
        int flags2[];

        String key;
        int pageIndex;

    }

    public String getCurrDigitPinyinSpell() {
        return this.mCurrDigitPinyinSpell;
    }

    /**
     * The handler exists only if the work looper is present at call time. Otherwise it stays null,
     * and the call can be repeated later.
     */
    private void initLongPressHandler() {
        if (this.mHandler == null
                && com.cyralin.llibrary.utils.ThreadUtils.getWorkLooper() != null) {
            this.mHandler = new Handler(com.cyralin.llibrary.utils.ThreadUtils.getWorkLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_REFRESH_CANDIDATES:
                            if (mCandidates != null &&
                                    mCandidates.size() > 0) {
                                // Re-lays out the whole list from index 0 on the work-looper
                                // thread. An empty or null list is ignored.
                                layoutCandidates(0, false, mCandidates);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    public void setHandleLongPressedItemListener(LongPressListener listener) {
        mLongPressListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // mVisibility starts at 0, the value of View.VISIBLE, so a first call with VISIBLE does
        // not reach super. Repeated calls with the same value are also dropped, and so is the
        // mirror to the candidate layout.
        if (mVisibility != visibility) {
            super.setVisibility(visibility);

            if (mCandidateLayout != null) {
                mCandidateLayout.setVisibility(visibility);
            }

            mVisibility = visibility;
        }
    }

    /**
     * Space left above the input container. In geek mode the minimum keyboard height is
     * subtracted; otherwise the candidate top height is.
     */
    private int getCloudExpandingMaxHeight() {
        int maxHeight = 0;
        if (MiYuIMEService.isGeekMode()) {
            maxHeight = mService.getWindowHeight() - MiYuIMEService.getKeyboardHeightMin()
                    - mService.getInputContainerHeight(true);
        } else {
            maxHeight = mService.getWindowHeight() - mService.getCandidateTopHeight(true)
                    - mService.getInputContainerHeight(true);
        }
        return maxHeight;
    }

    public void setService(MiYuIMEService service) {
        mService = service;
        // setTypeface uses mPaint, so mPaint must exist before the service is set.
        this.setTypeface(FontManager.getInstance().getTypeface());
    }

    public void setEngine(Engine engine) {
        this.mEngine = engine;
    }

    public boolean isComposing() {
        return mComposing;
    }

    public void setOwnerIsInputViewContainer(boolean isInputViewContainer) {
        this.mOwnerIsInputViewContainer = isInputViewContainer;
    }

    public void setCandidateLayout(CandidateLayout candidateLayout) {
        this.mCandidateLayout = candidateLayout;
    }

    public CandidateLayout getCandidateLayout() {
        return mCandidateLayout;
    }

    public void setCategorySelector(CandidateRegionView categorySelector) {
        this.mCategorySelector = categorySelector;
    }

    public void updateTextSize() {
        // Truncated to whole pixels before scaling. The current scale is applied only when geek
        // flags are enabled or a theme has been initialized.
        mTranslateTextSize = (int) mResources.getDimensionPixelSize(R.dimen.candidate_eng_text_size);
        if (GeekMiYuAct.geekFlags.isEnabled() || ThemeManager.themeInitialized) {
            mTranslateTextSize = (int) (mTranslateTextSize * MiYuIMEService.getCurrentScale());
        }

        mTranslateTextSize = MiYuIMEService.scaleFloatDimension(mTranslateTextSize);
        if (mPaint != null) {
            mPaint.setTextSize(mTranslateTextSize);
        }
    }

    public void setTypeface(Typeface tf) {
        mPaint.setTypeface(tf);
        mTypeface = tf;
    }

    /**
     * 读取资源文件大小配置
     */
    public void updateDimensions() {
        this.mBaseHeight = mResources
                .getDimensionPixelSize(R.dimen.dp_19);
        this.mTextSize = mResources
                .getDimensionPixelSize(R.dimen.candidate_text_size);
        this.mEnglishTextSize = mResources
                .getDimensionPixelSize(R.dimen.candidate_eng_text_size);
        this.mUrlTextSize = mResources
                .getDimensionPixelSize(R.dimen.url_candidate_text_size);

        // Every text size is shifted by (screen width setting - 20) dp. For example, with 1dp =
        // 3px and a setting of 22, each size grows by 6px; a setting below 20 shrinks them.
        int distance = (int) (ONE_DP * (SettingsStore
                .getScreenWidth() - 20));
        this.mTextSize += distance;
        this.mEnglishTextSize += distance;
        this.mUrlTextSize += distance;

        // A child view gets the same sizes recomputed from its own resources.
        if (mChildView != null) {
            mChildView.updateDimensions();
        }

    }

    public void updateThemeColors() {
        mKeyPressedColor = ThemeManager.keyPressedColor;

        mSpaceTextColor = ThemeManager.spaceTextColor;

        mCandidateTextColor = ThemeManager.candidateTextColor;

        mSearchSuggestionTextColor = ThemeManager.searchSuggestionTextColor;

    }

    public void setAlphaPercent(int percent) {
        // While locked, neither mAlpha nor any drawable changes.
        if (mAlphaLocked) {
            return;
        }

        if (percent < 0) {
            percent = ThemeManager.alphaValue;
        }
        // Percent maps to 0-255 with integer division, so 50 gives 127. A negative percent falls
        // back to the theme alpha.
        mAlpha = percent * 255 / 100;

        // In other modes only mAlpha is stored; drawables keep their previous alpha.
        if (mMode == MODE_NORMAL
                || mMode == MODE_FULL_SCREEN) {
            if (mBackgroundDrawable != null) {
                mBackgroundDrawable.setAlpha(mAlpha);
            }
            if (mItemBackgroundDrawable != null) {
                mItemBackgroundDrawable.setAlpha(mAlpha);
            }
            if (mPressedDrawable != null) {
                mPressedDrawable.setAlpha(mAlpha);
            }
            if (mDividerDrawable != null) {
                mDividerDrawable.setAlpha(mAlpha);
            }
            if (mSelectedDrawable != null) {
                mSelectedDrawable.setAlpha(mAlpha);
            }
            if (mArrowDrawable != null) {
                mArrowDrawable.setAlpha(mAlpha);
            }
            if (mHighlightDrawable != null) {
                mHighlightDrawable.setAlpha(mAlpha);
            }
            if (mCandidateLayout != null) {
                // The layout takes the percent, not the 0-255 value.
                mCandidateLayout.setBackgroundAlpha(percent);
            }
        }

    }

    public boolean canDisplayCandidates() {
        if ((mService.isAutoCapturePending() && mPinyinMode
                && mMode == MODE_FULL_SCREEN)
                || (mNormalModeDisabled && mMode == MODE_NORMAL)
                || mService.isEnglishSuggesting()
                || mService.isComposing()) {
            return false;
        }
        // Even when none of the blocking states hold, hidden or locked "more" reports false
        // without asking the engine.
        return this.mHideMore || this.mMoreLocked ? false : this.mEngine
                .hasMoreCandidates();
    }

    public boolean getMoreCandidate() {
        // Index -1 means "next batch for the current digit spell" on the page path below.
        return fetchCandidates(-1, (List<CharSequence>) null);
    }

    public boolean fetchCandidates(int index, List<CharSequence> candidateTexts) {
        return fetchCandidatesInternal(index, candidateTexts, false);
    }

    @SuppressLint("WrongCall")
    public boolean fetchCandidatesInternal(int index,
                                           List<CharSequence> candidateTexts, boolean forceLayout) {

        if (mService.isAutoCapturePending() && mPinyinMode
                && mMode == MODE_FULL_SCREEN) {
            // Only layout types 1 and 3 take the page path. Other types fall through to the
            // general fetch.
            if (mLayoutType == 1
                    || mLayoutType == 3) {
                String spell = "";
                List<CharSequence> displayCandidates;
                if (index < 0) {
                    // A negative index becomes 65535, and the page is looked up by the current
                    // digit spell.
                    index = 65535;
                    spell = mCurrDigitPinyinSpell;
                } else {
                    displayCandidates = mService
                            .getCandidatesForDisplay();
                    // An index outside the displayed list keeps the default spell.
                    if (displayCandidates != null && index < displayCandidates.size()) {
                        spell = displayCandidates.get(index).toString();
                    }
                }
                // Chinese input on this path returns false without loading anything or falling
                // through.
                if (!mService.isChineseInput()) {
                    CandidatePage page = mCandidatePages.get(spell);
                    if (page != null && page.hasMore) {
                        int maxNum = getMatrixCandidateFullScreenBlockElementMaxNum();
                        PinyinMatchResult result = mEngine.getPinyinResult();
                        int matchedCount;
                        if (result != null) {
                            matchedCount = result.totalMatchedCount;
                        } else {
                            // Without an engine result, the count already matched is rebuilt from
                            // the page. For example, 30 candidates - 2 prefix - 1 appended +
                            // offset 10 + 3 skipped = 40.
                            matchedCount = page.candidates.size()
                                    - page.prefixCount
                                    - page.appendedCount
                                    + page.offset
                                    + mSkippedCount;
                        }
                        ArrayList<CharSequence> moreCandidates = mEngine
                                .loadMoreCandidates(index, matchedCount, maxNum);
                        // A null batch or null result ends paging. The page is re-laid out with no
                        // new items.
                        if (moreCandidates == null || result == null) {
                            page.hasMore = false;
                            layoutCandidateLine(page, 0);
                            return false;
                        }
                        page.hasMore = result.matchResult.bMoreAvailable != 0;
                        int oldSize = page.candidates.size();
                        page.candidates.addAll(moreCandidates);
                        if (page.customWordFlags != null) {
                            page.customWordFlags
                                    .addAll(result.customWordFlag);
                            mCustomWordCount += mEngine.getCustomWordCount();
                        }
                        if (page.matchLengths != null) {
                            page.matchLengths
                                    .addAll(result.match_length);
                        }
                        if (mPinyinSlices != null
                                && result.candidatePinyinSlices != null
                                && result.candidatePinyinSlices
                                .size() > 0) {
                            mPinyinSlices.addAll(result.candidatePinyinSlices);
                        }

                        int newSize = page.candidates.size();
                        // Arrays must cover the new items before layout indexes into them.
                        ensureGroupCapacity(page);
                        layoutCandidateLine(page, newSize - oldSize);
                        return true;
                    }
                }
                return false;
            }
        }
        ArrayList<CharSequence> newCandidates = null;
        if (candidateTexts != null) {
            // Callers must pass an ArrayList; any other List type throws ClassCastException here.
            newCandidates = (ArrayList<CharSequence>) candidateTexts;
        } else {
            newCandidates = mEngine.getCandidates();
        }
        if (newCandidates == null || newCandidates.size() == 0) {
            return false;
        }
        if (mCandidates != null && newCandidates != null) {
            if (candidateTexts != null) {
                // from here on a given list is handled like one fetched from the engine
                candidateTexts = null;
            } else {
                List<CharSequence> cachedCandidates = mService.getCandidateCache().getCachedCandidates();
                // A cache of more than 8 entries replaces the current list before the new batch is
                // appended. The cache is then reset so it is used only once.
                if (cachedCandidates != null && cachedCandidates.size() > 8) {
                    mCandidates.clear();
                    mCandidates.addAll(cachedCandidates);
                    mService.getCandidateCache().reset();
                }
                mCandidates.addAll(newCandidates);
                if (mMatchLengths != null) {
                    mMatchLengths.addAll(mEngine.getMatchLengths());
                }
                if (mPinyinSlices != null) {
                    ArrayList<String> candidatePinyinSlices = mEngine
                            .getCandidatePinyinSlices();
                    if (candidatePinyinSlices != null && candidatePinyinSlices.size() > 0) {
                        mPinyinSlices.addAll(candidatePinyinSlices);
                    }
                }
                if (mCustomWordFlags != null) {
                    mCustomWordFlags.addAll(mEngine.getCustomWordFlags());
                    if (mPinyinMode) {
                        // Outside pinyin mode the custom word count is not advanced, though the
                        // flags are still appended.
                        mCustomWordCount += mEngine.getCustomWordCount();
                    }
                }
            }
        }

        if (mPinyinMode && !canDisplayCandidates()
                && candidateTexts == null) {
            CharSequence composingText = mService
                    .getComposingTextWith(true);
            CharSequence displayText = composingText;
            if (!mService.canAutoCommit(true)) {
                // When auto commit is not possible, the digit sequence is shown instead of the
                // composing text. The match length below still uses the composing text.
                displayText = mService.toDigitSequence(composingText);
            }
            if (displayText.length() > 0
                    && !mCandidates.contains(displayText.toString())) {
                mCandidates.add(displayText);
                mExtraCount++;
                if (mMatchLengths != null) {
                    mMatchLengths.add(composingText.length());
                }
                if (mPinyinSlices != null) {
                    mPinyinSlices.add("");
                }
                if (mCustomWordFlags != null) {
                    mCustomWordFlags.add(0);
                }
            }
        }

        final int size = mCandidates.size();
        // Previous laid-out count. The difference is the number of new items: for example, 20 laid
        // out and now 28 gives 8 to lay out.
        final int buildSize = mLaidOutCount;
        mLaidOutCount = size;
        // Arrays are resized before layout so the new indices exist.
        ensureGroupCapacity(null);
        if (mMode == MODE_FULL_SCREEN) {
            layoutFullScreenCandidates(size - buildSize, forceLayout);
        } else {
            boolean f1List = false;
            if (candidateTexts != null) {
                f1List = (mFixedCount > 0);
            }
            layoutCandidates(size - buildSize, f1List, mCandidates);
        }

        // Called directly with a null canvas, which is why the lint WrongCall check is suppressed.
        onDraw(null);
        onCandidatesUpdated();

        return true;
    }

    /**
     * Page branch: grows only, when candidates plus reserved slots exceed the current length, and
     * keeps old contents. The lengths array is the gauge for all five arrays. Null branch: always
     * reallocates to exactly mCandidates.size(). Old values are copied only when the new array is
     * at least as long; otherwise the new arrays start zeroed.
     */
    private void ensureGroupCapacity(CandidatePage page) {
        if (page != null) {
            int previousLengths[] = page.lengths;
            int previousScores[] = page.scores;
            int previousOffsets[] = page.offsets;
            int previousWidths[] = page.widths;
            int previousPinyinCodes[] = page.pinyinCodes;

            int size = page.candidates.size() + page.reservedCount;
            if (size <= previousLengths.length) {
                return;
            }

            page.scores = new int[size];
            page.widths = new int[size];
            page.lengths = new int[size];
            page.offsets = new int[size];
            page.pinyinCodes = new int[size];

            System.arraycopy(previousLengths, 0, page.lengths, 0, previousLengths.length);
            System.arraycopy(previousScores, 0, page.scores, 0, previousScores.length);
            System.arraycopy(previousOffsets, 0, page.offsets, 0, previousOffsets.length);
            System.arraycopy(previousWidths, 0, page.widths, 0, previousWidths.length);
            System.arraycopy(previousPinyinCodes, 0, page.pinyinCodes, 0, previousPinyinCodes.length);
        } else {
            int previousWidth[] = mCandidateWidths;
            int previousOffset[] = mCandidateOffsets;
            int size = mCandidates.size();
            mCandidateWidths = new int[size];
            mCandidateOffsets = new int[size];
            // Row, last-in-row and page indices are kept only in full-screen mode.
            if (mMode == MODE_FULL_SCREEN) {
                int previousRowIndex[] = mRowIndices;
                int previousLastInRow[] = mLastInRow;
                int previousPageIndex[] = mPageIndices;
                mRowIndices = new int[size];
                mLastInRow = new int[size];
                mPageIndices = new int[size];

                if (isArrayLarger(mCandidateWidths, previousWidth)) {
                    System.arraycopy(previousWidth, 0, mCandidateWidths, 0, previousWidth.length);
                }
                if (isArrayLarger(mCandidateOffsets, previousOffset)) {
                    System.arraycopy(previousOffset, 0, mCandidateOffsets, 0, previousOffset.length);
                }
                if (isArrayLarger(mRowIndices, previousRowIndex)) {
                    System.arraycopy(previousRowIndex, 0, mRowIndices, 0, previousRowIndex.length);
                }
                if (isArrayLarger(mLastInRow, previousLastInRow)) {
                    System.arraycopy(previousLastInRow, 0, mLastInRow, 0, previousLastInRow.length);
                }
                if (isArrayLarger(mPageIndices, previousPageIndex)) {
                    System.arraycopy(previousPageIndex, 0, mPageIndices, 0, previousPageIndex.length);
                }
            } else {
                if (isArrayLarger(mCandidateWidths, previousWidth)) {
                    System.arraycopy(previousWidth, 0, mCandidateWidths, 0, previousWidth.length);
                }
                if (isArrayLarger(mCandidateOffsets, previousOffset)) {
                    System.arraycopy(previousOffset, 0, mCandidateOffsets, 0, previousOffset.length);
                }
            }

        }
    }

    /**
     * True when both arrays exist and a2 fits into a1, so an arraycopy of all of a2 cannot
     * overflow. A null previous array, such as mRowIndices before its first allocation, skips the
     * copy.
     */
    private boolean isArrayLarger(int[] a1, int[] a2) {
        return a1 != null && a2 != null && a1.length >= a2.length;
    }

    @Override
    public int computeHorizontalScrollRange() {
        // In normal mode with layout type 1 or 3, the range is one more than the content width, so
        // 720 gives 721.
        if (mMode == MODE_NORMAL
                && (mLayoutType == 1 || mLayoutType == 3)) {
            return mContentWidth + 1;
        }
        return mHorizontalScrollRange;
    }

    @Override
    public int computeVerticalScrollRange() {
        return mVerticalScrollRange;
    }

    public boolean isCandidateHidden() {
        return mCandidateHidden;
    }

    public boolean shouldShowCandidates() {
        // While composing, candidates show only if isInputZero holds.
        if (mService.isComposing()) {
            if (!mService.isInputZero()) {
                return false;
            }
        }

        if (mService
                .isEnglishSuggestion(true)) {
            if (mService.isComposingEnabled()) {
                return false;
            }
        }

        // Pinyin mode needs at least one entry in the active state.
        if (mPinyinMode
                && mService
                        .getActiveState(true)
                        .getCount() == 0) {
            return false;
        }

        return true;
    }

    private boolean canShowCandidates() {
        return isCandidateAllowed(false);
    }

    private boolean isCandidateAllowed(boolean checkAll) {
        if (!mService.isInputAllowed(false, checkAll)
                || mService.isHandwritingShowing()
                || mService.isInputOne()
                || mService.isComposing()
                || mService.isRepeatingKey() || mInputSuppressed) {
            return false;
        }
        return true;
    }

    /**
     * For English, the handwriting, isInputOne and composing-flag checks alone decide a true
     * result. Everything else needs the full allowance check and a locked prediction.
     */
    private boolean canShowExpandedCandidates() {
        if (mService.isEnglishLanguage()) {
            if (!mService.isHandwritingShowing()
                    && !mService.isInputOne()
                    && !mService.hasComposingFlag()) {
                return true;
            }
        }
        if (!isCandidateAllowed(true)) {
            return false;
        }
        if (!mService.isPredictionLocked()) {
            return false;
        }
        return true;
    }

    /**
     * Only these two methods change the flag, though it is public and can be written directly.
     */
    public void pauseRefresh() {
        refreshPaused = true;
    }

    public void resumeRefresh() {
        refreshPaused = false;
    }

}
