/*
 * Draws a rounded bar whose bounds are recomputed on each onPageScrolled from the position data of
 * the current tab and the next one. It blends the colour between the two tabs when colours are
 * set, then invalidates, and onDraw only paints the stored rectangle. Nothing moves until position
 * data has been provided, and the rectangle stays empty until the first scroll event. Selection
 * and scroll-state events are ignored.
 */
package com.ralberen.keyboard.view.magicindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ralberen.keyboard.core.PagerIndicator;

import java.util.Arrays;
import java.util.List;

/**
 * A line under the selected tab that slides to the next tab as the pager scrolls; its left end
 * follows the start interpolator and its right end the end interpolator.
 */
public class LinePagerIndicator extends View implements PagerIndicator {
    /** The line spans the whole title, less the x offset at each end. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the title's content, less the x offset at each end. */
    public static final int MODE_WRAP_CONTENT = 1;
    /** The line is lineWidth long, centred under the title. */
    public static final int MODE_EXACTLY = 2;

    /**
     * Defaults to 0, MODE_MATCH_EDGE.
     */
    private int mMode;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    /**
     * Gap between the line's bottom and the view's bottom.
     */
    private int mYOffset;
    private int mLineHeight;
    /**
     * Inset at both ends in the edge and content modes; unused in exact mode.
     */
    private int mXOffset;
    private int mLineWidth;
    /**
     * Corner radius for both axes; 0 gives square corners.
     */
    private int mRoundRadius;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The navigator's own list, refilled in place on each of its layouts.
     */
    private List<PositionData> mPositionDataList;
    /**
     * Colours are taken by page, cycling when there are fewer colours than pages.
     */
    private List<Integer> mColors;
    private final RectF mLineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        float density = context.getResources().getDisplayMetrics().density;
        // Defaults of 3 and 10 density-independent pixels, rounded to the nearest pixel: at
        // density 2.75, 8.25 rounds to 8.
        mLineHeight = (int) (3 * density + 0.5f);
        mLineWidth = (int) (10 * density + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }
        if (mColors != null && mColors.size() > 0) {
            // With 3 colours and position 4, the current colour is index 1 and the next index 2;
            // an offset of 0.5 gives the halfway blend.
            int currentColor = mColors.get(Math.abs(position) % mColors.size());
            int nextColor = mColors.get(Math.abs(position + 1) % mColors.size());
            mPaint.setColor(ColorEvaluator.evaluate(positionOffset, currentColor, nextColor));
        }

        PositionData current = positionAt(position);
        // Past the last tab this is the last tab again, so both ends have the same target and the
        // line holds still.
        PositionData next = positionAt(position + 1);

        float leftX;
        float nextLeftX;
        float rightX;
        float nextRightX;
        if (mMode == MODE_MATCH_EDGE) {
            leftX = current.mLeft + mXOffset;
            nextLeftX = next.mLeft + mXOffset;
            rightX = current.mRight - mXOffset;
            nextRightX = next.mRight - mXOffset;
        } else if (mMode == MODE_WRAP_CONTENT) {
            leftX = current.mContentLeft + mXOffset;
            nextLeftX = next.mContentLeft + mXOffset;
            rightX = current.mContentRight - mXOffset;
            nextRightX = next.mContentRight - mXOffset;
        } else {
            // Centres a line of fixed width: a tab at 100 that is 80 wide, with a line width of
            // 20, gives 130 to 150.
            leftX = current.mLeft + (current.width() - mLineWidth) / 2f;
            nextLeftX = next.mLeft + (next.width() - mLineWidth) / 2f;
            rightX = current.mLeft + (current.width() + mLineWidth) / 2f;
            nextRightX = next.mLeft + (next.width() + mLineWidth) / 2f;
        }

        // Each end has its own interpolator, so the ends can move at different speeds and stretch
        // the line mid-swipe. With linear interpolation, left 130, next left 230 and offset 0.5
        // give 180.
        mLineRect.left = leftX + (nextLeftX - leftX) * mStartInterpolator.getInterpolation(positionOffset);
        mLineRect.right = rightX + (nextRightX - rightX) * mEndInterpolator.getInterpolation(positionOffset);
        // Measured up from the bottom: height 48, line height 6 and y offset 2 give top 40 and
        // bottom 46.
        mLineRect.top = getHeight() - mLineHeight - mYOffset;
        mLineRect.bottom = getHeight() - mYOffset;

        invalidate();
    }

    /** The position of a tab; past either end, the nearest tab's. */
    private PositionData positionAt(int index) {
        // Clamps to the list: -1 reads tab 0 and size reads the last tab.
        int i = Math.max(0, Math.min(index, mPositionDataList.size() - 1));
        return mPositionDataList.get(i);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList;
    }

    /**
     * Lets subclasses draw something else into the same bounds.
     */
    protected RectF getLineRect() {
        return mLineRect;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        // Any value other than 0 or 1 falls to the exact-width branch. None of these setters
        // invalidate, so a change shows at the next scroll event.
        mMode = mode;
    }

    public int getYOffset() {
        return mYOffset;
    }

    public void setYOffset(int yOffset) {
        mYOffset = yOffset;
    }

    public int getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(int lineHeight) {
        mLineHeight = lineHeight;
    }

    public int getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
    }

    public int getRoundRadius() {
        return mRoundRadius;
    }

    public void setRoundRadius(int roundRadius) {
        mRoundRadius = roundRadius;
    }

    public Interpolator getStartInterpolator() {
        return mStartInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        // Null falls back to linear, so onPageScrolled never meets a null interpolator.
        mStartInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public Interpolator getEndInterpolator() {
        return mEndInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    public void setColors(Integer... colors) {
        // Arrays.asList gives a fixed-size list backed by the passed array.
        mColors = Arrays.asList(colors);
    }
}
