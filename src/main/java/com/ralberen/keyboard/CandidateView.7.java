package com.ralberen.keyboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Scroller;
import com.ralberen.keyboard.core.FontUtils;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.InputTraceRecorder;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 候选词显示View
 */
public class CandidateView extends View {

    private Set<String> blockedWords = null;

    public static final int DEFAULT_SIZE;

    private boolean pinyinAttached;    //候选词是否已经附着

    public static final float DP_UNIT = DrawableUtils.dpToPx(1.0F);

    private boolean hasSpecialKeys = false;
    Typeface typeface;


    /**
     * 候选词点击监听器
     */
    public interface OnCandidateSelectedListener {
        void onCandidateSelected(int index, String candidate);
    }

    // ==================== 候选词数据 ====================
    private List<CharSequence> candidates;
    private int highlightIndex; // 高亮索引

    private volatile int contentWidth2;

    public boolean isRtl;
    private int candidateState;          // 当前状态
    private int displayMode;
    private int fontLevel;
    private int contentHeight;

    private Drawable dividerDrawable3;
    private String lastHint;


    private int anchorY;

    private Drawable backgroundDrawable;


    private boolean isScrollable;
    private boolean isDrawing = false;


    private int[] candidateStarts;
    private Map<String, CandidatePage> candidateMap;

    private int[] candidatePrevIndexes;
    private int lineCount;

    private int[] elementHeights;
    private int scrollOffsetY;

    private Rect mPaddingRect;


    // 正在分析的串
    private CharSequence composingText;


    // ==================== 绘制相关 ====================
    private Paint paint;
    private TextPaint textPaint;
    private Scroller scroller;           // 滑动动画


    // ==================== 布局状态 ====================
    private int anchorX;

    private boolean clickPending;
    private boolean attachedActive = false;

    private MiYuIMEService imeService;
    private boolean initialized = false;

    private boolean isEmojiMode;
    private String currentPinyin;


    /**
     * 候选词布局快照
     */
    static class CandidateSnapshot {
        int[] offsets;
        int[] widths;
        int[] lengths;
        List<CharSequence> texts;
        int count;
        int[] endOffsets;
        int[] flags;
        int[] flags2;
        String key;
        int startIndex;
        int top;
        int bottom;

    }


    CandidateHandler handler2;
    private boolean cloudShown;


    public static final int MODE_DEFAULT = 0;


    public static boolean debugMode = false;

    @Override
    public void computeScroll() {

        if (!canScrollCandidates() || !isScrollable) return;
        if (scroller == null)
            return;
        boolean ab3 = isShowingSuggestions();
        boolean rz;
        if (scroller.computeScrollOffset()) {

            int cx = getScrollX();
            int cy = getScrollY();

            int xx = scroller.getCurrX() - cx;
            int yy = scroller.getCurrY() - cy;
            rz = true;

            // clickPending stays set while the scroller moves. The settle step runs once, on the
            // first frame where it has stopped or been clamped.
            clickPending = true;

            // In vertical mode the scroller position is clamped on both ends, and hitting a clamp
            // stops the fling so the settle step below runs.
            if (displayMode == 2) {
                int vh = getAvailableScrollHeight();
                int itemH = getDefaultCandidateElementHeight();
                int sy = cy + yy;
                // State 8 may overscroll up to half an item above the top; with itemH 40 the
                // lowest offset is -20. Other states keep at least one item height in view.
                if (candidateState == 8) {
                    if (sy >= -itemH / 2) {
                    } else {
                        sy = -itemH / 2;
                        scroller.forceFinished(true);
                        rz = false;
                    }
                } else if (sy + vh >= itemH) {
                } else {
                    sy = itemH - vh;
                    scroller.forceFinished(true);
                    rz = false;
                }
                if (attachedActive && displayMode == 2) {
                    boolean ab4 = false;
                    if (imeService.isAutoCapturePending() && pinyinAttached) {
                        CandidatePage cs = getCurrPinyinAttachedSuggestion();
                        if (cs != null) {
                            ab4 = true;
                            // Scrolling down within two item heights of the end pulls more
                            // candidates until the last line reaches past the visible bottom. The
                            // loop ends only when a fetch returns false or the line covers the
                            // bottom.
                            if (yy > 0 && sy + vh + itemH * 2 > cs.columnCount && cs.lineHeight > 0) {
                                int w4 = cs.pyCodes[cs.lineHeight - 1];
                                while (cs.widths[w4] < (cs.offsets[w4] + sy + vh) && cs.isSentence && fetchCandidates(cs.rankValue, null)) {
                                    w4 = cs.pyCodes[cs.lineHeight - 1];
                                }
                            }
                        }
                    }
                    // This is the fallback for the regular list when no attached page handled the
                    // load.
                    if (!ab4 && yy > 0 && (sy + vh + itemH * 2 > contentHeight) && lineCount > 0) {
                        int w1 = candidatePrevIndexes[lineCount - 1];
                        while (candidateStarts[w1] < sy + vh + elementHeights[w1] && canDisplayCandidates() && getMoreCandidate())
                            w1 = candidatePrevIndexes[lineCount - 1];
                    }
                }

                // This clamp is applied after loading, so it uses the grown contentHeight. State 8
                // may overscroll half an item past the bottom.
                if (candidateState != 8) {
                    if (yy > 0 && sy + itemH > contentHeight) {
                        sy = contentHeight - itemH;
                        scroller.forceFinished(true);
                        rz = false;
                    }
                } else if (yy <= 0 || sy + vh - itemH / 2 <= contentHeight) {
                } else {
                    sy = contentHeight - vh + itemH / 2;
                    scroller.forceFinished(true);
                    rz = false;
                }
                scrollOffsetY = sy;
                scrollTo(cx, scrollOffsetY);

            } else {
                int vw = getWidth();
                int currentAnchorX = anchorX;
                // The widths of the last two candidates act as a look-ahead margin for loading
                // more.
                int totalWidth = candidateWidths[candidateWidths.length - 1];
                if (candidateWidths.length > 2)
                    totalWidth += candidateWidths[candidateWidths.length - 2];
                int sx = cx;
                // When ab3 is set, positions are negated before clamping and negated back when
                // stored, so the same bounds serve both directions.
                if (ab3)
                    sx = -cx;
                int sy = xx;
                if (ab3)
                    sy = -xx;
                int finalPos = sx + sy;
                // Overscroll at the start is limited to half the view; with vw 1080, finalPos
                // cannot go below -540.
                if (finalPos + vw < vw / 2) {
                    finalPos = vw / 2 - vw;
                    scroller.forceFinished(true);
                    rz = false;
                } else {
                    rz = true;
                }
                if (sy > 0 && finalPos + vw + totalWidth > contentWidth2 && canDisplayCandidates()) {
                    getMoreCandidate();
                }
                // Overscroll past the end is likewise limited to half the view width.
                if (sy > 0 && finalPos + vw / 2 > contentWidth2) {
                    finalPos = contentWidth2 - vw / 2;
                    scroller.forceFinished(true);
                    rz = false;
                }
                // anchorY holds the horizontal position in this mode.
                anchorY = ab3 ? -finalPos : finalPos;
                scrollTo(anchorY, cy);
            }
            postInvalidate();
        } else {
            rz = false;
        }
        if (clickPending && !rz) {
            clickPending = false;
            // The settle step pulls any overscroll back into range and animates there. The top
            // clamp comes last, so content shorter than the view settles at 0.
            if (displayMode == 2) {
                if (scrollOffsetY > 0 && scrollOffsetY + getAvailableScrollHeight() > contentHeight)
                    scrollOffsetY = contentHeight - getAvailableScrollHeight();
                if (scrollOffsetY < 0)
                    scrollOffsetY = 0;

                animateVerticalScroll();
            } else {
                // The range check works on a non-negated value, then the original sign is
                // restored.
                if (ab3)
                    anchorY = -anchorY;
                {
                    int asd = getWidth();
                    if (anchorY > 0 && anchorY + asd > contentWidth2)
                        anchorY = contentWidth2 - getWidth();
                }
                if (anchorY < 0)
                    anchorY = 0;
                if (ab3)
                    anchorY = -anchorY;
                animateScroll();
            }
        }
        // If scrolling was disabled mid-fling, the scroller is stopped so it stops driving
        // redraws.
        if (!isScrollable && !scroller.isFinished())
            scroller.forceFinished(true);
    }


    private int[] candidateWidths = new int[0];


    private String fitText(Paint paint, String s, int maxWidth, boolean scaleOnly) {
        return fitTextWithEllipsis(paint, s, maxWidth, scaleOnly, TextUtils.TruncateAt.MIDDLE);
    }

    /**
     * The gap is 5 dp. Example: maxWidth 100, DP_UNIT 1, width 190 gives a factor of 95/190 = 0.5,
     * which is raised to 0.6 and the text is ellipsized to 95. The scale stays on the paint until
     * resetTextScale is called.
     */
    private String fitTextWithEllipsis(Paint paint, String s, int maxWidth, boolean scaleOnly, TextUtils.TruncateAt truncateAt) {
        float sw = DrawableUtils.measureText(paint, s);
        int maxSpaceForGapX = (int) (5 * DP_UNIT);
        if (scaleOnly) {
            if (sw > maxWidth - maxSpaceForGapX)
                paint.setTextScaleX((maxWidth - maxSpaceForGapX) / sw);
            return s;
        }
        if (maxWidth - maxSpaceForGapX >= sw) {
            return s;
        }
        float fa = (maxWidth - maxSpaceForGapX) / sw;
        // Text starting with a non-ASCII character is scaled only in steps: above 0.8 becomes 0.8,
        // and above 0.6 becomes 0.6.
        if (!DrawableUtils.isAsciiChar(s.charAt(0))) {
            if (fa > 0.8f) {
                fa = 0.8f;
            } else if (fa > 0.6f) {
                fa = 0.6f;
            }
        }
        boolean bb = fa < 0.6f;
        if (fa < 0.6f)
            fa = 0.6f;

        paint.setTextScaleX(fa);
        if (bb) {
            textPaint.set(paint);
            return TextUtils.ellipsize(s, textPaint, maxWidth - maxSpaceForGapX, truncateAt).toString();
        }
        return s;
    }

    private void resetTextScale(Paint paint) {
        paint.setTextScaleX(1.0f);
    }


    /**
     * In the non-idle state, a page with segments and more than one sentence is dropped while a
     * candidate is highlighted, so the caller gets null.
     */
    private CandidatePage getCurrPinyinAttachedSuggestion() {
        CandidatePage page1;
        if (imeService.isIdleState()) {
            page1 = candidateMap.get(currentPinyin);
        } else {
            page1 = candidateMap.get(composingText);
            if (page1 != null && page1.segments != null && page1.sentenceList.size() > 1 && highlightIndex >= 0)
                page1 = null;
        }
        return page1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (imeService == null)
            return;
        isDrawing = false;
        if (displayMode == 2) {
            // States 5 and 6 draw nothing in vertical mode.
            if (candidateState == 5 || candidateState == 6) {
                return;
            }
            if (candidateState == 8) {
                drawCandidates(canvas);
                return;
            }
            if (attachedActive && imeService != null && imeService.isAutoCapturePending() || hasSpecialKeys || cloudShown || isEmojiMode) {
                // The typeface is switched only while handwriting shows, and is reset after
                // drawing so later draws use the default.
                if (imeService.isHandwritingShowing()) {
                    if (fontLevel < 6) {
                        paint.setTypeface(FontUtils.getTypeface(false));
                    } else {
                        paint.setTypeface(FontManager.getInstance().getTypeface(false));
                    }

                }
                drawCandidates4(canvas);
                // 恢复正常字体
                if (imeService.isHandwritingShowing())
                    paint.setTypeface(FontManager.getInstance().getDefaultTypeface());
                return;
            }
            drawCandidates3(canvas);
            return;
        }

        if (displayMode == MODE_DEFAULT) {
            if (candidateState == 11) {
                drawSettingsButtons(canvas);
                return;
            } else if (cloudShown) {
                drawCandidates2(canvas);
                return;
            }
            drawLayout(canvas);
        } else {
            drawLayout(canvas);
        }

        // Only a non-empty first candidate is passed to the trace recorder.
        if (!StringUtils.isEmpty(candidates) && !TextUtils.isEmpty(candidates.get(0))) {
            InputTraceRecorder.Companion.getInstance().computeTime(candidates.get(0).toString());
        }

        ExternalKeyboardUtil.instance.resetExternalInput();

        // This runs only after drawLayout paths, not after the early returns above.
        handler2.sendEmptyMessage(22);

    }

    private void drawLayout(Canvas canvas) {
        // A null canvas only prepares state and returns; drawing happens only with a real canvas.
        if (canvas == null) {
            final int height = getHeight();
            final int width = getWidth();
            if (candidates == null || height <= 1) return;
            if (width <= 1) return;
            // Layout and background bounds are set once, and only after the view is larger than 1
            // px.
            if (!initialized) {
                initialized = true;
                layoutCandidates(0, false, candidates);
                // 设置背景Drawable的边界
                backgroundDrawable.setBounds(0, 0, width, height);
            }
            if (blockedWords == null) {
                blockedWords = new HashSet<>();
                blockedWords.add(" ");
                blockedWords.add("\ue02c");

            }

            // The padding is read once; it stays all zero when there is no background.
            if (mPaddingRect == null) {
                mPaddingRect = new Rect(0, 0, 0, 0);
                if (getBackground() != null) {
                    getBackground().getPadding(mPaddingRect);
                }
            }

            return;
        }
        drawPrimaryCandidates(canvas);
    }

}
