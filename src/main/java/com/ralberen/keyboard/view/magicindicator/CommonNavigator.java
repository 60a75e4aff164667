/*
 * Builds a tab strip from a CommonNavigatorAdapter and keeps it in step with a pager. init lays
 * out a FrameLayout holding the indicator container under a horizontal row of title views, wrapped
 * in a HorizontalScrollView unless adjust mode is on. Each layout records every title's bounds
 * into mPositionDataList, which the indicator receives by reference. The pager's events come in
 * through onPageScrolled, onPageSelected and onPageScrollStateChanged, and dispatchScrolled turns
 * them into enter, leave, select and deselect calls on the titles. Per-index flags and leave
 * fractions record what each title has been told, so finished titles are not told again. Nothing
 * is built until init runs, on attach or on an adapter change.
 */
package com.ralberen.keyboard.view.magicindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ralberen.keyboard.core.CommonNavigatorAdapter;
import com.ralberen.keyboard.core.PagerIndicator;
import com.ralberen.keyboard.core.PagerTitleView;
import com.ralberen.keyboard.core.PagerTitleView2;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles with an indicator under them, both from a {@link CommonNavigatorAdapter}.
 * In adjust mode the titles share the navigator's width; otherwise they keep their own width and
 * the row scrolls, keeping the current title at the scroll pivot.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    /**
     * Null in adjust mode; onPageScrolled scrolls the row only when this is non-null.
     */
    private HorizontalScrollView mScrollView;
    /**
     * Titles are looked up by child index here, both by titleAt and by preparePositionData.
     */
    private LinearLayout mTitleContainer;
    /**
     * Added to the content frame before the title row, so the indicator is drawn beneath the
     * titles.
     */
    private FrameLayout mIndicatorContainer;
    private PagerIndicator mIndicator;

    /**
     * While null, the pager callbacks return at once and no titles are built.
     */
    private CommonNavigatorAdapter mAdapter;
    /**
     * Read only by init and initTitlesAndIndicator, so a change shows after the next rebuild.
     */
    private boolean mAdjustMode;
    /** Where the current title sits in a scrolling row: 0 its left edge, 1 its right edge. */
    private float mScrollPivotX = 0.5f;
    /**
     * Both paddings are applied to the title row inside init.
     */
    private int mLeftPadding;
    private int mRightPadding;
    /** The space between two titles. */
    private int mMargin;

    /**
     * Cleared and refilled on every layout; the indicator holds this same list object and so sees
     * each refill.
     */
    private final List<PositionData> mPositionDataList = new ArrayList<>();

    // Which titles are entered, left, selected and deselected, from the pager's events.
    private final SparseBooleanArray mDeselectedItems = new SparseBooleanArray();
    /**
     * How far each title has left, from 0 to 1; a missing index reads as 0, and 1 marks a title as
     * fully left so the sweeps skip it.
     */
    private final SparseArray<Float> mLeavedPercents = new SparseArray<>();
    /**
     * Bounds every loop over titles; set only through setTotalCount.
     */
    private int mTotalCount;
    private int mCurrentIndex;
    /**
     * The selection before the latest onPageSelected; dispatchOnLeave always lets this index
     * through.
     */
    private int mLastIndex;
    /**
     * The previous position plus offset, compared with the new one to find the scroll direction:
     * 1.3 then 1.5 is left to right.
     */
    private float mLastPositionOffsetSum;
    /**
     * Starts at 0, which is ViewPager.SCROLL_STATE_IDLE, so an untouched navigator acts as idle.
     */
    private int mScrollState;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The count must be set first, since init builds one title per counted index.
            setTotalCount(mAdapter.getCount());
            init();
        }

        @Override
        public void onInvalidated() {
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Moves the observer from the old adapter to the new one. mTitleContainer exists only after
     * init, so a notification is requested only when there is already a view tree to rebuild;
     * otherwise the titles are built when init next runs. A null adapter rebuilds at once with a
     * count of 0, leaving empty containers.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (mAdapter == adapter) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
            setTotalCount(mAdapter.getCount());
            if (mTitleContainer != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            setTotalCount(0);
            init();
        }
    }

    /**
     * Drops every child view and builds the tree again from the current settings and adapter.
     */
    private void init() {
        removeAllViews();
        FrameLayout content = new FrameLayout(getContext());
        if (mAdjustMode) {
            mScrollView = null;
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mScrollView = new HorizontalScrollView(getContext());
            mScrollView.setHorizontalScrollBarEnabled(false);
            // Fill viewport stretches the content to the scroll view's width when the titles
            // together are narrower than it.
            mScrollView.setFillViewport(true);
            mScrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(mScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mIndicatorContainer = new FrameLayout(getContext());
        content.addView(mIndicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTitleContainer = new LinearLayout(getContext());
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTitleContainer.setPadding(mLeftPadding, 0, mRightPadding, 0);
        // In adjust mode the row matches the parent so the title weights split its width;
        // otherwise it wraps its titles and may grow past the screen and scroll.
        content.addView(mTitleContainer, new LayoutParams(
                mAdjustMode ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initTitlesAndIndicator();
    }

    /**
     * A title that is not a View is not added at all. In adjust mode each title has width 0 and a
     * weight, so weights 1, 1 and 2 over 400 free pixels give 100, 100 and 200.
     */
    private void initTitlesAndIndicator() {
        for (int i = 0; i < mTotalCount; i++) {
            PagerTitleView title = mAdapter.getTitleView(getContext(), i);
            if (title instanceof View) {
                LinearLayout.LayoutParams lp;
                if (mAdjustMode) {
                    lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = mAdapter.getTitleWeight(getContext(), i);
                } else {
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Only titles after the first get the margin, so it falls between titles and never
                // before the first one.
                if (i > 0) {
                    lp.leftMargin = mMargin;
                }
                mTitleContainer.addView((View) title, lp);
            }
        }
        mIndicator = mAdapter == null ? null : mAdapter.getIndicator(getContext());
        // An indicator that is not a View is still kept and sent events, but nothing is added for
        // it.
        if (mIndicator instanceof View) {
            mIndicatorContainer.addView((View) mIndicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs after the children are laid out, so their getLeft and getRight values are final
        // here.
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter != null && mTitleContainer != null) {
            preparePositionData();
            if (mIndicator != null) {
                mIndicator.onPositionDataProvide(mPositionDataList);
            }
            // The titles now have their places: show the current one as selected.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                // Replays the current selection and a zero-offset scroll so titles, indicator and
                // scroll position match the new layout; skipped during a scroll so a drag is not
                // overridden.
                onPageSelected(mCurrentIndex);
                onPageScrolled(mCurrentIndex, 0.0f, 0);
            }
        }
    }

    /**
     * A missing child is skipped, so the list can be shorter than the title count. Titles that are
     * PagerTitleView2 report their own content box; any other title uses its full bounds as
     * content.
     */
    private void preparePositionData() {
        mPositionDataList.clear();
        for (int i = 0; i < mTotalCount; i++) {
            View v = mTitleContainer.getChildAt(i);
            if (v == null) {
                continue;
            }
            PositionData data = new PositionData();
            data.mLeft = v.getLeft();
            data.mTop = v.getTop();
            data.mRight = v.getRight();
            data.mBottom = v.getBottom();
            if (v instanceof PagerTitleView2) {
                PagerTitleView2 view = (PagerTitleView2) v;
                data.mContentLeft = view.getContentLeft();
                data.mContentTop = view.getContentTop();
                data.mContentRight = view.getContentRight();
                data.mContentBottom = view.getContentBottom();
            } else {
                data.mContentLeft = data.mLeft;
                data.mContentTop = data.mTop;
                data.mContentRight = data.mRight;
                data.mContentBottom = data.mBottom;
            }
            mPositionDataList.add(data);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mAdapter == null) {
            return;
        }
        dispatchScrolled(position, positionOffset);
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        if (mScrollView != null && !mPositionDataList.isEmpty() && position >= 0 && position < mPositionDataList.size()) {
            int currentPosition = Math.min(mPositionDataList.size() - 1, position);
            // The next index is clamped to the last title, so on the last page both targets match
            // and the row stays put.
            int nextPosition = Math.min(mPositionDataList.size() - 1, position + 1);
            PositionData current = mPositionDataList.get(currentPosition);
            PositionData next = mPositionDataList.get(nextPosition);
            float scrollTo = current.horizontalCenter() - mScrollView.getWidth() * mScrollPivotX;
            float nextScrollTo = next.horizontalCenter() - mScrollView.getWidth() * mScrollPivotX;
            // Scroll targets put each title's centre at the pivot: width 400, pivot 0.5, centres
            // 300 and 420 give 100 and 220, and offset 0.25 scrolls to 130.
            // HorizontalScrollView.scrollTo clamps negative or too-large values to the child's
            // range.
            mScrollView.scrollTo((int) (scrollTo + (nextScrollTo - scrollTo) * positionOffset), 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mAdapter == null) {
            return;
        }
        mLastIndex = mCurrentIndex;
        mCurrentIndex = position;
        dispatchOnSelected(mCurrentIndex);
        for (int i = 0; i < mTotalCount; i++) {
            if (i == mCurrentIndex) {
                continue;
            }
            if (!mDeselectedItems.get(i)) {
                dispatchOnDeselected(i);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mAdapter == null) {
            return;
        }
        // Stored before the indicator is told, and read by every later dispatch to choose between
        // scroll and idle handling.
        mScrollState = state;
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        // Attaching is what first builds the titles and indicator.
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    // ---- which titles enter, leave, get selected or deselected

    private void setTotalCount(int totalCount) {
        // Flags are cleared because indices from the old count may no longer match the titles.
        mTotalCount = totalCount;
        mDeselectedItems.clear();
        mLeavedPercents.clear();
    }

    private void dispatchScrolled(int position, float positionOffset) {
        // While scrolling, only the current title and one neighbour get partial values; every
        // other title is forced fully left. Left to right from 1.2 to 1.4, title 1 leaves by 0.4
        // and title 2 enters by 0.4; right to left from 1.6 to 1.4, title 2 leaves by 0.6 and
        // title 1 enters by 0.6. When idle, every other title is deselected and fully left, and
        // the current one is fully entered and selected.
        float currentPositionOffsetSum = position + positionOffset;
        boolean leftToRight = mLastPositionOffsetSum <= currentPositionOffsetSum;
        if (mScrollState != ViewPager.SCROLL_STATE_IDLE) {
            if (currentPositionOffsetSum == mLastPositionOffsetSum) {
                return;
            }
            int nextPosition = position + 1;
            boolean normalDispatch = true;
            // Reaching a whole page moving left to right, such as 1.9 to 2.0, makes the neighbour
            // the title behind: title 1 leaves by 1.0 and title 2 enters by 1.0.
            if (positionOffset == 0.0f && leftToRight) {
                nextPosition = position - 1;
                normalDispatch = false;
            }
            for (int i = 0; i < mTotalCount; i++) {
                if (i == position || i == nextPosition) {
                    continue;
                }
                if (mLeavedPercents.get(i, 0.0f) != 1.0f) {
                    dispatchOnLeave(i, 1.0f, false, true);
                }
            }
            if (normalDispatch) {
                if (leftToRight) {
                    dispatchOnLeave(position, positionOffset, true, false);
                    dispatchOnEnter(nextPosition, positionOffset, true, false);
                } else {
                    dispatchOnLeave(nextPosition, 1.0f - positionOffset, false, false);
                    dispatchOnEnter(position, 1.0f - positionOffset, false, false);
                }
            } else {
                dispatchOnLeave(nextPosition, 1.0f - positionOffset, true, false);
                dispatchOnEnter(position, 1.0f - positionOffset, true, false);
            }
        } else {
            for (int i = 0; i < mTotalCount; i++) {
                if (i == mCurrentIndex) {
                    continue;
                }
                if (!mDeselectedItems.get(i)) {
                    dispatchOnDeselected(i);
                }
                if (mLeavedPercents.get(i, 0.0f) != 1.0f) {
                    dispatchOnLeave(i, 1.0f, false, true);
                }
            }
            dispatchOnEnter(mCurrentIndex, 1.0f, false, true);
            dispatchOnSelected(mCurrentIndex);
        }
        mLastPositionOffsetSum = currentPositionOffsetSum;
    }

    /**
     * Null before init, for an index past the last child, or when the child is not a
     * PagerTitleView.
     */
    private PagerTitleView titleAt(int index) {
        if (mTitleContainer == null) {
            return null;
        }
        View v = mTitleContainer.getChildAt(index);
        return v instanceof PagerTitleView ? (PagerTitleView) v : null;
    }

    private void dispatchOnEnter(int index, float enterPercent, boolean leftToRight, boolean force) {
        // Passes for the current title, during any drag, or when forced; otherwise nothing is
        // called or recorded.
        if (index == mCurrentIndex || mScrollState == ViewPager.SCROLL_STATE_DRAGGING || force) {
            PagerTitleView title = titleAt(index);
            if (title != null) {
                title.onEnter(index, mTotalCount, enterPercent, leftToRight);
            }
            // Stores the complement, so entering by 0.7 records a leave fraction of 0.3.
            mLeavedPercents.put(index, 1.0f - enterPercent);
        }
    }

    private void dispatchOnLeave(int index, float leavePercent, boolean leftToRight, boolean force) {
        // Passes for the last selected title, during any drag, for a neighbour of the current
        // title that has not fully left, or when forced.
        if (index == mLastIndex || mScrollState == ViewPager.SCROLL_STATE_DRAGGING
                || ((index == mCurrentIndex - 1 || index == mCurrentIndex + 1) && mLeavedPercents.get(index, 0.0f) != 1.0f)
                || force) {
            PagerTitleView title = titleAt(index);
            if (title != null) {
                title.onLeave(index, mTotalCount, leavePercent, leftToRight);
            }
            mLeavedPercents.put(index, leavePercent);
        }
    }

    private void dispatchOnSelected(int index) {
        PagerTitleView title = titleAt(index);
        if (title != null) {
            title.onSelected(index, mTotalCount);
        }
        // The flag is kept even when no title view exists at that index.
        mDeselectedItems.put(index, false);
    }

    private void dispatchOnDeselected(int index) {
        PagerTitleView title = titleAt(index);
        if (title != null) {
            title.onDeselected(index, mTotalCount);
        }
        mDeselectedItems.put(index, true);
    }

    // ---- settings

    public boolean isAdjustMode() {
        return mAdjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        // Takes effect at the next init, not on the current tree.
        mAdjustMode = adjustMode;
    }

    public float getScrollPivotX() {
        return mScrollPivotX;
    }

    public void setScrollPivotX(float scrollPivotX) {
        // Read on every scroll, so a change shows at the next onPageScrolled.
        mScrollPivotX = scrollPivotX;
    }

    /** The space before the first title. */
    public void setLeftPadding(int leftPadding) {
        // Applied at the next init.
        mLeftPadding = leftPadding;
    }

    /** The space after the last title. */
    public void setRightPadding(int rightPadding) {
        mRightPadding = rightPadding;
    }

    public int getMargin() {
        return mMargin;
    }

    /** The space between two titles. */
    public void setMargin(int margin) {
        // Applied at the next init.
        mMargin = margin;
    }
}
