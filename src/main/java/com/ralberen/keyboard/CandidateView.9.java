package com.ralberen.keyboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.util.PaintUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the candidate list and handles what follows a candidate choice. Positions come from
 * parallel per-index arrays: candidateStarts (top y), elementHeights, candidateWidths and
 * candidateOffsets (left x).
 */
public class CandidateView extends View
{
    public static final int LINE_COUNT = 2;
    public static boolean debugMode = false;

    private MiYuIMEService miyuIMEService;
    private Rect mPaddingRect;
    private int[] candidateStarts;
    private int[] candidateWidths = new int[0];
    private int[] elementHeights;
    private int[] candidateOffsets = new int[0];
    public boolean isPinyinSelected;
    private int indicatorWidth;
    private int defaultTextColor;/*字体颜色*/
    private int altColorIndex;
    private int currentTextColor;
    private int fontLevel;
    private List<CharSequence> candidates;
    private int lastFitIndex = 0;
    private ArrayList<Integer> mCandidateTypes = null;
    private ArrayList<Integer> candidateIndices = null;/*候选拼音对应的索引*/
    private ArrayList<String> pinyinSlices = null;/*候选拼音片*/
    private Drawable highlightDrawable2;
    private Drawable doneDrawable;
    private Drawable moreDrawable;
    private int baselineOffset;
    private Paint paint;
    private boolean autoCompleteFirst;/*是否自动补全*/
    /**
     * -1 means no touch is pending. The press highlight is drawn only when both touchX and mTouchY
     * are set.
     */
    private int touchX = -1;
    private int mTouchY = -1;
    private boolean isScrollable;
    private int lastHeight = 0;
    private boolean pinyinAttached;
    private CharSequence pendingText;
    private int mPressedIndex;
    private int cloudHeight;
    private int scrollOffsetY;
    private boolean attachedActive = false;
    private boolean initialized = false;

    public interface OnCandidateSelectedListener
    {
        /**
         * @param index 选中的索引
         * @param text 选中的文字
         */
        void onCandidateSelected(int index, String text);
    }

    private void drawCandidates3(Canvas canvas)
    {
        final int vWidth = getWidth();
        final int vHeight = getHeight();
        if (candidates == null || vWidth == 0)
        {
            return;
        }
        /*首次初始化刷一下*/
        if (!initialized)
        {
            // Done once, on the first draw that has candidates and a non-zero width.
            initialized = true;
            expandFullScreenRow(0, false);
            refreshCandidates3();
        }

        /*取背景的内边距*/
        if (mPaddingRect == null)
        {
            // The background padding is read only once and then reused.
            mPaddingRect = new Rect(0, 0, 0, 0);
            if (getBackground() != null)
            {
                getBackground().getPadding(mPaddingRect);
            }
        }

        /*异常情况直接退出*/
        if (canvas == null)
        {
            return;
        }
        /*刷一下高度*/
        getDefaultCandidateElementHeight();
        final int candidateCount = candidates.size();
        final Rect bgPadding = mPaddingRect;
        final Paint paint = this.paint;
        final boolean scrollable = isScrollable;
        final int touchX = this.touchX;
        final int scrollX = getScrollX();
        final int touchY = this.mTouchY;
        final int scrollY = getScrollY();
        int dotsWidth = 0;

        // The skip-above/break-below scan assumes candidateStarts does not decrease with the
        // index. Otherwise candidates past the first off-screen one would never be drawn.
        for (int i = 0; i < candidateCount; i++)
        {
            final int width = candidateWidths[i];
            final int height = elementHeights[i];
            if (candidateStarts[i] + height <= scrollY)
            {
                continue;
            }
            if (candidateStarts[i] >= scrollY + vHeight)
            {
                break;
            }
            CharSequence suggestion = candidates.get(i);
            if (suggestion != null)
            {
                if (attachedActive)
                {
                    paint.setColor(currentTextColor);
                }
                else
                {
                    paint.setColor(altColorIndex);
                }

                int x = candidateOffsets[i];
                int y = candidateStarts[i];

                // 从右向左排列
                if (isRtl())
                {
                    // x= 控件宽度 -候选词宽度- 偏移量
                    x = vWidth - candidateOffsets[i] - candidateWidths[i];
                }
                // 画一下按下的背景
                if (!scrollable && touchY != -1)
                {

                    // The touch is in view coordinates and the cell rectangles are in content
                    // coordinates, so the scroll offset is added before hit-testing.
                    int relativeTouchX = touchX + scrollX;
                    int relativeTouchY = touchY + scrollY;
                    if (relativeTouchY >= y && relativeTouchY < y + height && touchX != -1)
                    {

                        if (relativeTouchX >= x && relativeTouchX < x + width)
                        {
                            // Every translate is undone right after, so later cells are still
                            // drawn in unshifted content coordinates.
                            canvas.translate(x, y);
                            highlightDrawable2.setBounds(3, 3 + bgPadding.top, width, height);
                            highlightDrawable2.draw(canvas);
                            canvas.translate(-x, -y);
                            if (attachedActive)
                            {
                                paint.setColor(indicatorWidth);
                            }
                            else
                            {
                                paint.setColor(cloudHeight);
                            }
                            // Drawing also records the pressed candidate, so pendingText and
                            // mPressedIndex are only current after a draw with an active touch.
                            pendingText = suggestion;
                            mPressedIndex = i;
                        }
                    }
                }

                // 只在第一项的时候
                if (i == 0 && scrollY < 0)
                {
                    if (moreDrawable != null)
                    {
                        moreDrawable.setBounds(0, 0, vWidth, moreDrawable.getIntrinsicHeight());
                        moreDrawable.draw(canvas);
                    }
                }

                // 根据控件高度 ，文字大小，基线偏移 ， 元素高度计算文字的Y坐标
                // Y坐标 = (int) (elementHeight + textSize - baseLine) / 2 + 元素起始Y
                int y2 = 1 * (int) (height + paint.getTextSize() - baselineOffset) / 2 + y;
                int x2 = width / 2 + x;

                // 文字居中处理 ，舍弃两边10像素
                float textWidth = PaintUtil.measureText(paint, suggestion.toString());
                if (width >= vWidth)
                {
                    // 如果文字宽度大于控件宽度,保留文字末尾,并在前面显示省略号
                    if ((int) textWidth > vWidth)
                    {
                        String ellipsis = "...";
                        if (dotsWidth == 0)
                        {
                            if (miyuIMEService.isChineseLanguage())
                            {
                                ellipsis = "…";
                            }
                            // The ellipsis width is measured at most once per draw pass and reused
                            // for later candidates.
                            dotsWidth = (int) PaintUtil.measureText(paint, ellipsis);
                        }
                        // Measuring backwards keeps the end of the text. i3 is how many trailing
                        // characters fit in the view width minus the ellipsis width.
                        int i3 = paint.breakText(suggestion.toString(), false, vWidth - dotsWidth, null);
                        suggestion = suggestion.toString().substring(suggestion.length() - i3, suggestion.length());
                        suggestion = (ellipsis + suggestion).subSequence(0, i3 + ellipsis.length());
                    }
                }
                else
                {
                    int hPadding = 5;
                    int maxWidth = width - hPadding * 2;
                    if ((int) textWidth > maxWidth)
                    { // 宽度过长,计算比例
                        // Squeezes the text into the cell minus 5 px on each side. Width 100 and
                        // text 120 give a scale of 90 / 120 = 0.75.
                        paint.setTextScaleX((float) maxWidth / textWidth);
                    }
                }

                canvas.drawText(suggestion, 0, suggestion.length(), x2, y2, paint);
                paint.setColor(defaultTextColor);

                if (this.moreDrawable != null)
                {
                    canvas.translate(x, y + height);
                    moreDrawable.setBounds(0, 0, width, moreDrawable.getIntrinsicHeight());
                    this.moreDrawable.draw(canvas);
                    canvas.translate(-x, -y - height);
                }

                if (this.doneDrawable != null)
                {
                    canvas.translate(x + width, y + 2);
                    doneDrawable.setBounds(0, 0, doneDrawable.getIntrinsicWidth(), height);
                    this.doneDrawable.draw(canvas);
                    canvas.translate(-x - width, -y - 2);
                }

                /*重置文字缩放比例*/
                paint.setTextScaleX(1);

            }
        }
        // Keeps animating on each draw until the scroll reaches scrollOffsetY.
        if (scrollOffsetY != scrollY)
        {
            animateVerticalScroll();
        }
    }

    private void drawIndexLabel(Canvas canvas, Paint paint, int offsetX, int index)
    {/*画序号*/
        if (ExternalKeyboardUtil.instance.isExternalInput())
        {
            // Only indices 0..8 get a label, so the label is always the single digit 1..9.
            if (index < 9)
            {
                float originTextSize = paint.getTextSize();
                // A text size of 36 gives 12-px labels. The original size is restored so candidate
                // text keeps its size.
                float minTextSize = originTextSize / 3;
                paint.setTextSize(minTextSize);
                canvas.drawText(String.valueOf(index + 1), 0, 1, offsetX + minTextSize, minTextSize, paint);
                paint.setTextSize(originTextSize);
            }
        }
    }

    private void refreshCandidates(final int selectedIndex)
    {
        final int candidateCount = candidates.size();
        boolean shouldRefresh = true;
        // A non-zero lastHeight with pinyin slices commits the first slice's pinyin directly and
        // skips both reordering and the composing refresh.
        if (lastHeight > 0 && pinyinSlices != null)
        {
            // 提交首位候选对应的拼音
            String pinyin = miyuIMEService.formatPinyinPrefix(pinyinSlices.get(0), candidateIndices.get(0));
            miyuIMEService.commitSuggestion(pinyin, 0);
            shouldRefresh = false;
        }
        else if (selectedIndex <= 0)
        {
            if (miyuIMEService.isSegmentationAllowed() && this.pinyinSlices != null && candidateIndices != null
                    && mCandidateTypes != null)
            {
                // 只对前两行候选重新排序，其余候选原样接在后面
                int begin = 0;
                // Only the first two rows are reordered. With lastFitIndex 4 and 11 candidates,
                // 0..7 are reordered and 8..10 are appended unchanged.
                int line = Math.min(lastFitIndex * 2, candidateCount);
                ArrayList<CharSequence> tt = new ArrayList<>(candidates.subList(begin, line));
                ArrayList<Integer> wordsL = null;
                ArrayList<CharSequence> rest;
                if (line < candidateCount)
                {
                    rest = new ArrayList<>(candidates.subList(line, candidateCount));
                }
                else
                {
                    rest = null;
                }
                // One-element array used as an out flag that reorderSuggestions can set.
                boolean[] preferUser = new boolean[1];
                String beforeWidths = null;
                if (GeekMiYuAct.flags.isPinyinEnabled() || GeekMiYuAct.flags.isSymbolEnabled() || GeekMiYuAct.flags.isNumberEnabled() || GeekMiYuAct.flags.isCloudEnabled())
                {
                    wordsL = new ArrayList<>();
                    for (int i = begin; i < line; i++)
                    {
                        wordsL.add(candidateWidths[i]);
                    }
                    // A string snapshot of the widths, used to detect whether reorderSuggestions
                    // changed wordsL.
                    beforeWidths = wordsL.toString();
                }
                // candidates is replaced by the returned list. The untouched tail is appended to
                // it afterwards.
                candidates = miyuIMEService.reorderSuggestions(tt, pinyinSlices.toArray(new String[pinyinSlices.size()]), candidateIndices, mCandidateTypes, wordsL, preferUser);
                if (wordsL != null && !beforeWidths.equals(wordsL.toString()))
                {
                    // Rebuilds the offsets cumulatively from 0. Widths [80, 120, 60] give offsets
                    // 0, 80, 200.
                    int offset =0;
                    for (int i = 0; i < wordsL.size(); i++)
                    {
                        candidateWidths[i] = wordsL.get(i);
                        candidateOffsets[i] = offset;
                        offset += candidateWidths[i];
                    }
                }
                if (preferUser[0])
                {
                    shouldRefresh = false;
                }
                else
                {
                    if (autoCompleteFirst)
                    {
                        String pinyin = miyuIMEService.formatPinyinPrefix(pinyinSlices.get(0), candidateIndices.get(0));
                        miyuIMEService.commitSuggestion(pinyin, 0);
                        shouldRefresh = false;
                    }
                }

                if (rest != null)
                {
                    candidates.addAll(rest);
                }
            }
            else
            {
                if (autoCompleteFirst)
                {
                if (pinyinSlices != null && candidateIndices != null && candidateIndices.size() > 0)
                {
                    String pinyin = miyuIMEService.formatPinyinPrefix(pinyinSlices.get(0), candidateIndices.get(0));
                    miyuIMEService.commitSuggestion(pinyin, 0);
                    shouldRefresh = false;
                }
                }
            }
        }

        // The composing text is refreshed only if nothing was committed above and pinyin is
        // attached.
        if (shouldRefresh && pinyinAttached)
        {
            miyuIMEService.refreshComposing();
        }
    }

}
