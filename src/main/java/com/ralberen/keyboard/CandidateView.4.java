package com.ralberen.keyboard;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.theme.ThemeAssets;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import java.util.List;

/**
 * Candidate strip view. candidateWidths and candidateOffsets are parallel per-candidate arrays of
 * pixel widths and x offsets. A width of 0 means the candidate has not been measured yet.
 * contentWidth2 holds the width of the last layout, or 0 when there is nothing to show.
 */
public class CandidateView extends View {

    public static final int MODE_SECONDARY = 2;

    public static final int MODE_DEFAULT = 0;

    private static final int SEPARATOR_WIDTH;

    public static boolean debugMode = false;

    /**
     * Pixels per dp; multiply a dp value by it.
     */
    public static final float DP_UNIT = DrawableUtils.dpToPx(1.0f);

    public boolean isRtl;

    private MiYuIMEService imeService;
    private volatile int contentWidth2;
    private int contentHeight;
    private int baseHeight;
    private int itemHeight;

    private boolean isEmojiMode;
    private int defaultWidth;
    private int cloudFirstFitWidth;
    private int[] candidateWidths = new int[0];
    private int[] candidateOffsets = new int[0];
    private int[] candidateStarts;
    private int[] elementHeights;
    private String[] mCandidateSegments;
    private int[] candidatePrevIndexes;

    private Resources resources;

    private int fixedColumnCount = 0;

    private List<CharSequence> candidates;

    private boolean pinyinAttached;
    private boolean cloudPinned = false;

    private Rect paddingRect;
    private Paint paint;
    private TextPaint textPaint;

    private int displayMode;

    private int blankCount = 0;
    private int touchX = -1;

    private int customWordCount = 0;
    private int reservedTailCount = 0;
    private int candidatePage = 0;
    private int insertPosition = -1;
    private int lastFitIndex = 0;

    private Engine engine;
    private int candidateState;
    private boolean hasSuggestions;

    Typeface typeface;

    private String cloudLabel;
    private Drawable expandTint;
    private boolean cloudShown;
    private int lineCount;

    private Drawable closeIcon;
    private Drawable arrowIcon;
    private Drawable cloudIcon;
    private Drawable tipDrawable;
    private Drawable cloudBackground2;
    private int sideMargin;
    private int candidateVerticalPadding;
    private int layoutExtent;

    public interface CandidateSelectListener {

        void onCandidateSelected(int index, String char_text);
    }

    public int getDefaultCandidateElementHeight() {
        try {
            if (isRtl) {
                int size = paint != null ? (int) paint.getTextSize() : resources.getDimensionPixelSize(R.dimen.candidate_text_size);
                // Right-to-left uses 1.5 times the text size, so 40 px text gives 60.
                return (int) (size * 3 / 2.0f);
            }
            if (imeService != null && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                if (imeService.isExpandedCandidateMode()) {
                    return baseHeight + (int) (candidateVerticalPadding * 2.5);
                }
                if ((displayMode == MODE_DEFAULT || displayMode == MODE_SECONDARY) && !cloudShown && !isEmojiMode) {
                    if (!imeService.isSpecialCandidateState(candidateState) && !MiYuIMEService.isFixedCandidateHeight()) {
                        return imeService.isQuarterHeightMode() ? getHeight() / 4 : MiYuIMEService.getCandidateBarHeight();
                    }
                    return MiYuIMEService.getCandidateBarHeight();
                }
            }
            int size = paint != null ? (int) paint.getTextSize() : resources.getDimensionPixelSize(R.dimen.candidate_text_size);
            // With 40 px text, padding 10 and offset 0, this gives 40 + 22 = 62.
            return size + (int) (candidateVerticalPadding * 2.2) - MiYuIMEService.getCandidateHeightOffset();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the column width for the first candidate. This is an even share of containerWidth,
     * widened when the text plus a separator does not fit that share. A columnCount of 0 means 5
     * columns, and a non-positive priorWidth means an 8 dp separator.
     */
    private int computeColumnWidth(CharSequence firstCand, int containerWidth, int columnCount, int priorWidth) {
        int columns = columnCount == 0 ? 5 : columnCount;
        int standardWidth = containerWidth / columns;

        int separatorWidth = priorWidth <= 0 ? (int) (8f * DP_UNIT) : priorWidth;
        int minWidth = (int) DrawableUtils.measureTextWidth(paint, firstCand.toString()) + separatorWidth;

        if (minWidth <= standardWidth) {
            return standardWidth;
        }

        int wrapColumns = 0;
        int wrapIndex = 0;

        do {
            // Once the divisor would reach the column count, wrapping stops and the plain
            // per-column width is returned, even though the text is wider.
            if (wrapIndex >= columns) {
                return standardWidth;
            }
            wrapColumns++;
            // The divisor doubles each pass until the text no longer fits in containerWidth / (2 ×
            // wrapColumns). The result is then containerWidth / wrapColumns. With containerWidth
            // 1000, 5 columns and minWidth 300, the divisor goes 2 then 4, 300 > 250 stops it, and
            // the width is 1000 / 2 = 500.
            wrapIndex = 2 * wrapColumns;
        } while (minWidth <= containerWidth / wrapIndex);

        standardWidth = containerWidth / wrapColumns;
        return standardWidth;
    }

    private void layoutCandidates(int previousStart, boolean reset, List<CharSequence> prefetchBucket) {
        // With no previous start, no reset, no touch and an existing width, the cached layout is
        // kept.
        if (previousStart == 0 && !reset && touchX == -1 && contentWidth2 > 0) {
            return;
        }
        if (prefetchBucket == null) {
            prefetchBucket = candidates;
        }
        if (prefetchBucket == null || prefetchBucket.size() == 0) {
            contentWidth2 = 0;
            return;
        }
        try {
            // A width below itemHeight means the view has no real size yet, so the service's
            // maximum width is used instead.
            int maxAvailableWidth = getWidth() < itemHeight && imeService != null ? imeService.getMaxWidth() : getWidth();
            Paint p = paint;
            int candidateCount = prefetchBucket.size();
            int finalWidth = 0;
            int edgePadding = (int) (getResources().getDimension(R.dimen.xgap) * 5.0f);
            int sideMargin = 0;
            boolean isCloudMode = false;
            if (previousStart > 0 && candidateCount >= previousStart) {
                // Resumes two entries before the previously laid-out tail. With 20 candidates and
                // previousStart 8 it restarts at index 10 and takes that entry's stored offset as
                // the running x.
                int newStart = candidateCount - previousStart - 2;
                newStart = Math.max(0, newStart);
                sideMargin = newStart;
                finalWidth = candidateOffsets[sideMargin];
            }
            // A zero width means a fresh list, so paging and the insert position are reset.
            if (contentWidth2 == 0) {
                insertPosition = -1;
                candidatePage = 0;
            }
            int firstTotalWidth = defaultWidth;
            boolean isSpreadMode = imeService.isKeypadLayout() || imeService.isSplitLayout();
            if (!isSpreadMode) {
                isCloudMode = customWordCount > 0 && (engine.getCurrentModeId() == 0 || engine.getCurrentModeId() == imeService.getInputLanguage(true).getModeId()) && !cloudPinned && !reset && pinyinAttached && candidateState == 1 && !imeService.isSymbolInputActive() && !imeService.isCloudInputBlocked(false);
            }
            if (isCloudMode) {
                if (previousStart > 0) {
                    fillCandidates(null, candidateCount - previousStart, previousStart);
                } else {
                    fillCandidates(null, 0, candidateCount - reservedTailCount);
                }
                candidateCount = prefetchBucket.size();
            }
            int cacheCap = Math.min(candidateWidths.length, candidateOffsets.length);
            // The loop is bounded by the cached arrays, so indexes past them are skipped rather
            // than thrown.
            int loopEnd = Math.min(candidateCount, cacheCap);
            if (!isSpreadMode) {
                int i = finalWidth;
                while (sideMargin < loopEnd) {
                    CharSequence candidate = prefetchBucket.get(sideMargin);
                    if (candidate != null) {
                        if (hasSuggestions) {
                            // Only the part after "%27" is measured, and only when the text splits
                            // into exactly two parts.
                            String[] segments = candidate.toString().split("%27");
                            if (segments.length == 2) {
                                candidate = segments[1];
                            }
                        }
                        if (isCloudMode && candidate.equals("__")) {
                            blankCount++;
                        }
                        if (sideMargin >= candidateWidths.length || sideMargin >= candidateOffsets.length) {
                            break;
                        }
                        int pinyinCount = 0;
                        if (candidateWidths[sideMargin] != 0) {
                            pinyinCount = candidateWidths[sideMargin];
                        } else {
                            int width = (int) DrawableUtils.measureTextWidth(p, candidate.toString());
                            // The first candidate is at least defaultWidth wide and the others at
                            // least itemHeight. None is wider than the available width.
                            if (sideMargin == 0) {
                                pinyinCount = Math.max(firstTotalWidth, width + edgePadding);
                            } else {
                                pinyinCount = Math.max(itemHeight, width + edgePadding);
                            }
                            if (pinyinCount > maxAvailableWidth) {
                                pinyinCount = maxAvailableWidth;
                            }
                            candidateWidths[sideMargin] = pinyinCount;
                        }
                        candidateOffsets[sideMargin] = i;
                        i += pinyinCount;
                        // lastFitIndex becomes the count of candidates that start within the
                        // visible width.
                        if (candidateOffsets[sideMargin] <= maxAvailableWidth) {
                            lastFitIndex = sideMargin + 1;
                        } else if (!imeService.getSpellingHelper().isPinned() && MiYuIMEService.isSpellingHelperEnabled() && candidates.get(0).length() == 1) {
                            imeService.getSpellingHelper().setOverflowIndex(lastFitIndex);
                        }
                    }
                    sideMargin++;
                }
                // When everything fits, the overflow index returns to 0.
                if (i < maxAvailableWidth && MiYuIMEService.isSpellingHelperEnabled()) {
                    imeService.getSpellingHelper().setOverflowIndex(0);
                }
                contentWidth2 = i;
            } else {
                int i = finalWidth;
                // Outside the six-cell layout, every candidate gets an equal share and the last
                // one takes what is left, so the row ends exactly at the edge. With 1000 px and
                // three candidates the widths are 333, 333 and 334. Stored widths still take
                // precedence.
                int columnWidth = maxAvailableWidth / candidateCount;
                int columnGap = 0;
                boolean is13Pinyin = imeService.isKeypadLayout() && imeService.getKeyboardLayoutId() == 49;
                int rowBreak = is13Pinyin ? 6 : candidateCount;
                if (is13Pinyin) {
                    fixedColumnCount = Math.min(candidateCount, 6);
                    // At most six candidates are placed here. The spare width beyond six
                    // itemHeight-wide cells is split into six equal gaps.
                    columnGap = (maxAvailableWidth - (this.itemHeight * 6)) / 6;
                    candidateCount = fixedColumnCount;
                }
                cacheCap = Math.min(candidateCount, cacheCap);
                for (int i2 = sideMargin; i2 < cacheCap && i2 < prefetchBucket.size(); i2++) {
                    CharSequence candidate = prefetchBucket.get(i2);
                    if (candidate != null) {
                        if (i2 == rowBreak) {
                            columnWidth = maxAvailableWidth / (cacheCap - rowBreak);
                            i = finalWidth;
                        }
                        if (is13Pinyin) {
                            columnWidth = (i2 == rowBreak - 1 || i2 == (rowBreak * 2) - 1 || i2 == fixedColumnCount - 1) ? maxAvailableWidth - i : this.itemHeight + columnGap;
                        } else if (i2 == rowBreak - 1 || i2 == cacheCap - 1) {
                            columnWidth = maxAvailableWidth - i;
                        }
                        if (candidateWidths[i2] != 0) {
                            columnWidth = candidateWidths[i2];
                        } else {
                            candidateWidths[i2] = columnWidth;
                        }
                        candidateOffsets[i2] = i;
                        i += columnWidth;
                    }
                }
                // In spread mode the content always spans the full available width.
                contentWidth2 = maxAvailableWidth;
            }
        } catch (Exception e) {
            BugTagsManager.Reporter.agreePrivacyPolicy().sendException(e);
        }
    }

    /**
     * Lays candidates out in one row after xOffset and stretches those that fit to fill the row.
     * The width and offset arrays must be at least as long as the candidate list, since nothing
     * here clamps the index. A stored nonzero width is reused as is.
     */
    private void layoutSpreadCandidates(int xOffset) {
        if (this.candidates == null || this.candidates.size() == 0) {
            this.contentWidth2 = 0;
            return;
        }
        int availableWidth = getWidth() < this.itemHeight && this.imeService != null ? this.imeService.getMaxWidth() : getWidth();
        Paint currentPaint = this.paint;
        int candidateCount = this.candidates.size();
        int horizontalPadding = ThemeAssets.candidateHeight == 1 ? 5 * SEPARATOR_WIDTH : 4 * SEPARATOR_WIDTH;
        int remainingWidth = availableWidth - xOffset;
        int currentXOffset = 0; int finalWidthPadding = 0;
        for (int cursorIndex = 0; cursorIndex < candidateCount; cursorIndex++) {
            CharSequence candidateText = this.candidates.get(cursorIndex);
            if (candidateText != null) {
                int calculatedWidth;
                if (this.candidateWidths[cursorIndex] != 0) {
                    calculatedWidth = this.candidateWidths[cursorIndex];
                } else {
                    float textWidth = DrawableUtils.measureTextWidth(currentPaint, candidateText.toString());
                    calculatedWidth = Math.max(this.itemHeight, ((int) textWidth) + horizontalPadding);
                    if (calculatedWidth > remainingWidth) {
                        calculatedWidth = remainingWidth;
                    }
                    this.candidateWidths[cursorIndex] = calculatedWidth;
                }
                this.candidateOffsets[cursorIndex] = currentXOffset;
                currentXOffset += calculatedWidth;
                // A candidate counts as fitting when it starts inside the row, even if its end
                // runs past the edge.
                if (this.candidateOffsets[cursorIndex] <= remainingWidth) {
                    this.lastFitIndex = cursorIndex + 1;
                }
                // Leftover space is measured only after candidates that end inside the row.
                if (this.candidateOffsets[cursorIndex] + this.candidateWidths[cursorIndex] <= remainingWidth) {
                    finalWidthPadding = remainingWidth - (this.candidateOffsets[cursorIndex] + this.candidateWidths[cursorIndex]);
                }
            }
        }

        this.contentWidth2 = currentXOffset;
        // Leftover space after the last fully visible candidate is spread evenly over the fitting
        // candidates. Offsets are rebuilt from each predecessor so the row stays contiguous. With
        // 1000 px and three 200 px items, 400 px is left, each item gets 133, and the widths
        // become 333 at offsets 0, 333 and 666.
        if (this.contentWidth2 < remainingWidth && finalWidthPadding > 0 && this.lastFitIndex > 0) {
            int paddingPerItem = finalWidthPadding / this.lastFitIndex;
            if (paddingPerItem > 0) {
                int loopIndex = 0;
                while (loopIndex < this.lastFitIndex) {
                    this.candidateWidths[loopIndex] += paddingPerItem;
                    if (loopIndex > 0) {
                        this.candidateOffsets[loopIndex] = this.candidateOffsets[loopIndex - 1] + this.candidateWidths[loopIndex - 1];
                    }
                    loopIndex++;
                }
            }

            // Integer division leaves a remainder, which the last fitting candidate takes so the
            // row ends exactly at remainingWidth (334 in the example above).
            this.candidateWidths[this.lastFitIndex - 1] += remainingWidth - (this.candidateOffsets[this.lastFitIndex - 1] + this.candidateWidths[this.lastFitIndex - 1]);
            if (this.contentWidth2 < remainingWidth) {
                this.contentWidth2 = this.candidateOffsets[this.lastFitIndex - 1] + this.candidateWidths[this.lastFitIndex - 1];
            }
        }
        this.contentWidth2 += xOffset;
    }

    /**
     * Lays cloud suggestions out in a single column: every offset is 0, candidateStarts holds the
     * top of each entry, and contentHeight holds the total height. State 8 first reloads and tints
     * the icons.
     */
    private void layoutCloudCandidates(int position) {
        if (this.candidateState == 8) {
            this.closeIcon = resources.getDrawable(R.drawable.ic_cloud_suggestion_expand);
            this.arrowIcon = ThemeAssets.cloudIcon;
            this.tipDrawable = ThemeAssets.cloudIconMinor;
            this.cloudBackground2 = ThemeAssets.cloudSceneIcon;
            this.cloudIcon = ThemeAssets.cloudIconPresetFormatted;
            if (this.cloudLabel != null) {
                this.expandTint = ThemeAssets.cloudIcon;
                if (ThemeManager.useThemeTextColor()) {
                    DrawableUtils.tintDrawable(this.expandTint, DrawableUtils.toTintColor(ThemeAssets.cloudTextColorAlpha));
                } else {
                    DrawableUtils.applyThemeTint(this.expandTint);
                }
            }

            DrawableUtils.applyThemeTint(this.arrowIcon);
            DrawableUtils.applyThemeTint(this.closeIcon);
            DrawableUtils.applyThemeTint(this.tipDrawable);
            DrawableUtils.applyThemeTint(this.cloudBackground2);
            DrawableUtils.applyThemeTint(this.cloudIcon);
            this.contentHeight = this.getCloudSuggestionsDefaultHeight();
        }

        if (this.candidates != null && this.candidates.size() > 0) {
            int priIconWidth = this.arrowIcon.getIntrinsicWidth();
            int count = this.candidates.size();
            final int elementHeight = this.getDefaultCandidateElementHeight();
            final int lineHeight = (int) this.paint.getTextSize() + this.candidateVerticalPadding;
            // Cloud suggestions get half of the keyboard width less sideMargin, minus the left and
            // right padding when set. The text space is that width minus the icon and 4 dp on each
            // side.
            int availableWidth = (this.imeService.getKeyboardWidth() - this.sideMargin) / 2 + (this.paddingRect == null ? 0 : -this.paddingRect.left - this.paddingRect.right);
            int textPadding = (int) (6.0F * DP_UNIT);
            int iconPadding = (int) (4.0F * DP_UNIT) * 2;
            int maxTextWidth = availableWidth - priIconWidth - iconPadding;
            int maxWidth = 0;
            this.lineCount = 0;
            this.textPaint.set(this.paint);

            for (int index = 0; index < count; ++index) {
                CharSequence candidate = this.candidates.get(index);
                if (candidate != null) {
                    this.candidateWidths[index] = (int) DrawableUtils.measureTextWidth(this.paint, candidate.toString()) + textPadding;
                    this.elementHeights[index] = elementHeight;
                    // Candidate indexes are recorded in order with null entries skipped, so
                    // lineCount ends as the number of non-null candidates.
                    this.candidatePrevIndexes[this.lineCount++] = index;
                    this.candidateOffsets[index] = 0;
                    if (this.candidateWidths[index] > maxWidth) {
                        // maxWidth never exceeds maxTextWidth, so every candidate wider than the
                        // text area is wrapped below.
                        maxWidth = Math.min(this.candidateWidths[index], maxTextWidth);
                    }
                }
            }

            int firstLineLimit = 0;
            int top = 0;

            for (int index = 0; index < count; ++index) {
                CharSequence candidate = this.candidates.get(index);
                if (candidate != null) {
                    // Segment string: start offsets of the wrapped lines, followed by the text length.
                    this.mCandidateSegments[index] = "0";
                    // Only candidates wider than the clamped maximum are wrapped. Lines are broken
                    // at maxTextWidth minus the text padding, so a line plus its padding stays
                    // within the text area.
                    if (this.candidateWidths[index] > maxWidth) {
                        this.candidateWidths[index] = maxWidth;
                        CharSequence line = candidate.subSequence(0, firstLineLimit > 0 ? Math.min(candidate.length(), firstLineLimit) : candidate.length());

                        int start = 0;
                        int remaining;
                        for (; line != null; line = candidate.subSequence(start, remaining + start)) {
                            int breakIndex = this.paint.breakText(line, 0, line.length(), true, maxTextWidth - textPadding, null);
                            int lineWidth = (int) DrawableUtils.measureTextWidth(this.paint, line.subSequence(0, breakIndex).toString()) + textPadding;
                            if (lineWidth > this.candidateWidths[index]) {
                                this.candidateWidths[index] = lineWidth;
                            }

                            start += breakIndex;
                            // Stops at the end of the text. It also stops when breakText fits no
                            // character, since start would otherwise never advance.
                            if (start >= candidate.length() || breakIndex <= 0) {
                                break;
                            }

                            // Each extra line appends its start offset and adds one line height. A
                            // 20-character candidate broken at 12 ends up as "0,12,20" and is two
                            // lines tall.
                            this.mCandidateSegments[index] = this.mCandidateSegments[index] + "," + String.valueOf(start);
                            this.elementHeights[index] += lineHeight;
                            remaining = candidate.length() - start;
                            if (firstLineLimit > 0) {
                                remaining = Math.min(remaining, firstLineLimit);
                            }
                        }
                    }

                    if (index == 0) {
                        if (this.candidateWidths[0] >= maxTextWidth) {
                            String[] segments = this.mCandidateSegments[index].split(",");
                            firstLineLimit = Integer.valueOf(segments[0]);
                            if (segments.length > 1) {
                                CharSequence firstLine = candidate.subSequence(0, Integer.valueOf(segments[1]));
                                this.candidateWidths[0] = (int) DrawableUtils.measureTextWidth(this.paint, firstLine.toString()) + textPadding;
                            }
                        } else {
                            firstLineLimit = 0;
                        }

                        // Width of the first suggestion, including the icon and its padding.
                        this.cloudFirstFitWidth = this.candidateWidths[0] + priIconWidth + iconPadding;
                    }

                    this.candidateStarts[index] = top;
                    top += this.elementHeights[index];
                    this.mCandidateSegments[index] += "," + String.valueOf(candidate.length());
                }
            }

            this.contentWidth2 = maxWidth + priIconWidth + iconPadding;
            this.contentHeight = top;
        }
    }
}
