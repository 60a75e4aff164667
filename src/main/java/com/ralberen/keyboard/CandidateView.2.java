package com.ralberen.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Scroller;
import com.ralberen.keyboard.theme.DefaultTheme;
import com.ralberen.keyboard.theme.ThemeConfig;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.view.candidatelayout.CandidateLayout;
import com.ralberen.keyboard.view.candidatelayout.CandidateRegionView;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Candidate strip view. Its gesture detector handles horizontal and vertical scrolling, swipes
 * that change the selection, flings, pull-down refresh and loading more candidates near the end of
 * the content.
 */
public class CandidateView extends View {
    public static final int MODE_DEFAULT = 0;
    private static final int MAX_ROWS = 13;
    public static final int MAX_CANDIDATE_COUNT = 12;
    public static final int MAX_LINES = 11;
    public static final int CLOUD_STATE_FAILED = 2;
    private static final int ACTION_RELOAD = 14;
    public static final int COLUMN_GAP = 5;
    public static final String PRIVATE_GLYPH = "\ue00c";
    public static boolean debugMode = false;
    public static final int MAX_CANDIDATES;
    private static final float FLING_THRESHOLD;
    private static final float MAX_FLING_VELOCITY;
    private static final int TOUCH_SLOP;
    private int scrollOffsetY;
    private PopupWindow previewPopup;
    private int[] elementHeights;
    private int mPressedIndex;
    public boolean isRtl;
    private volatile int contentWidth2;
    private boolean expandRequested;
    private MiYuIMEService imeService;
    private boolean longPressPending;
    private Drawable leftArrow;
    private int[] candidateStarts;
    private int anchorY;
    private int candidateMode;
    private int currentTextColor;
    private int contentHeight;
    private int mCommitFlags;
    private int[] candidatePrevIndexes;
    private boolean pinyinAttached;
    private int cloudExpandHeight;
    private boolean isScrollable;
    private int lineCount;
    private Drawable dividerDrawable3;
    private List<CharSequence> candidates;
    private int insertPosition = -1;
    private int currentPage = 0;
    private Rect mSelectionRect = new Rect();
    private int mTouchY = -1;
    private int lastIndex = -1;
    /**
     * These start as empty arrays so that length checks in the scroll code work before any
     * candidates are set.
     */
    private int[] candidateWidths = new int[0];
    private int[] candidateOffsets = new int[0];
    private boolean consumedTouch = false;
    private boolean attachedActive = false;
    private boolean initialized = false;
    private final boolean isLongPressing;
    private int composingOffset2;
    private TextPaint textPaint;
    private int scrollDirection;
    private int candidateState;
    private int composingLength2;
    private int composingIndex;
    private String currentPinyin;
    private boolean clickPending;
    private int emojiWidth;
    private int baseHeight;
    private int composingStartLength;
    private boolean hasSuggestions;
    private boolean cloudShown;
    private boolean isEmojiMode;
    private boolean alphaLocked;
    private CandidateLayout candidateLayout;
    private CandidateRegionView regionView;
    private int[] buttonTypes;
    private int[] labelResIds;
    private boolean emojiMemoryOverflow;
    private final int maxLines;
    private CandidateSelectionListener mDefaultListener;
    private CandidateSelectionListener longPressListener;
    private int cloudTopY;
    CandidateHandler handler2;
    List<Drawable> drawables;
    List<Integer> mDrawableWidths;
    private final int padding;
    private String emptyText;
    private Context context;
    private Resources resources;
    private Drawable highlightDrawable2;
    private Drawable mContactIcon;
    private Drawable helpDrawable;
    private Drawable iconLeftDrawable;
    private Drawable mFallbackIcon;
    private Drawable closeDrawable;
    private Drawable dotDrawable;
    private Drawable gestureDrawable;
    private int indicatorWidth;
    private int bottomInset;
    private int highlightColor;
    private Drawable doneDrawable;
    private CharSequence addDictionaryHint;
    private Drawable emojiIcon;
    private int cloudHeight;
    private int defaultTextColor;
    private int computeRange;
    private Paint paint;
    private int baselineOffset;
    private int itemHeight;
    private int expandedHeight;
    private int defaultWidth;
    private int pullThreshold;
    private Map<String, CandidatePage> candidateMap;
    private int minFlingDistance;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    /**
     * Receives the index of the chosen candidate together with its text.
     */
    public interface CandidateSelectionListener {
        void onCandidateSelected(int index, String text);
    }

    static class CandidateSnapshot {
        int[] widths;
        int[] endOffsets;
        int[] offsets;
        List<CharSequence> texts;
        int count;
        int[] flags;
        int[] flags2;
        int[] lengths;
        String key;
        int height;
        int startIndex;
        int bottom;
    }

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Final and set to false here, so it stays false for the lifetime of the view.
        isLongPressing = false;
        composingOffset2 = 0;
        textPaint = new TextPaint();
        scrollDirection = 0;
        candidateState = 0;
        composingLength2 = 0;
        composingIndex = -1;
        currentPinyin = "";
        clickPending = false;
        emojiWidth = 0;
        baseHeight = 0;
        composingStartLength = 0;
        hasSuggestions = false;
        cloudShown = false;
        isEmojiMode = false;
        alphaLocked = false;
        candidateLayout = null;
        regionView = null;
        // Both arrays hold eight entries; buttonTypes lists the even values before the odd ones.
        buttonTypes = new int[]{0, 2, 4, 6, 1, 3, 5, 7};
        labelResIds = new int[]{R.string.http, R.string.www, R.string.cn, R.string.com, R.string.paste, R.string.copy,
                R.string.selectAll, R.string.close};
        emojiMemoryOverflow = false;
        // Same value as MAX_LINES.
        maxLines = 11;
        mDefaultListener = null;
        longPressListener = null;
        cloudTopY = -1;
        handler2 = new CandidateHandler(this);
        drawables = new ArrayList<>();
        mDrawableWidths = new ArrayList<>();
        padding = DrawableUtils.dpToPx(11.0F);
        emptyText = "";
        this.context = context;
        resources = context.getResources();
        // A theme without a focus background gets the default one, so the tint below always has a
        // source; the missing value is also reported with the theme name.
        if (ThemeConfig.candidateFocusBackground == null) {
            ThemeConfig.candidateFocusBackground = DefaultTheme.createDefault();
            BugTagsManager.instance.agreePrivacyPolicy()
                    .sendException(new Exception("pageCandidateSuggestionItemFocusBg null use default theme error theme "
                    + ThemeManager.getThemeName()));
        }
        highlightDrawable2 = DrawableUtils.tintDrawable(ThemeConfig.candidateFocusBackground);
        this.mContactIcon = ThemeConfig.contactIcon;
        Drawable contactIcon = this.mContactIcon;
        // This is the same instance that ThemeConfig holds, so alpha 200 of 255 (about 78% opaque)
        // applies wherever that instance is drawn. Each icon is null-checked because a theme may
        // leave it unset.
        if (contactIcon != null) {
            contactIcon.setAlpha(200);
        }
        this.helpDrawable = ThemeConfig.helpIcon;
        Drawable helpIcon = this.helpDrawable;
        if (helpIcon != null) {
            helpIcon.setAlpha(200);
        }
        this.iconLeftDrawable = ThemeConfig.iconLeft;
        Drawable iconLeft = this.iconLeftDrawable;
        if (iconLeft != null) {
            iconLeft.setAlpha(200);
        }
        mFallbackIcon = ThemeConfig.fallbackIcon;
        Drawable fallback = mFallbackIcon;
        if (fallback != null) {
            fallback.setAlpha(200);
        }
        closeDrawable = ThemeConfig.closeIcon;
        Drawable close = closeDrawable;
        if (close != null) {
            close.setAlpha(200);
        }
        this.dotDrawable = ThemeConfig.dotIcon;
        Drawable dot = this.dotDrawable;
        if (dot != null) {
            dot.setAlpha(200);
        }
        gestureDrawable = resources.getDrawable(R.drawable.settings_background);
        updateDimensions();
        initLayout();
        updateThemeColors();
        setAlphaPercent(-1);
        indicatorWidth = resources.getColor(R.color.candidate_recommended);
        bottomInset = resources.getColor(R.color.candidate_other);
        highlightColor = ThemeConfig.candidateSelectedColor;
        doneDrawable = resources.getDrawable(R.drawable.keyboard_suggest_strip_divider);
        addDictionaryHint = resources.getString(R.string.hint_add_to_dictionary);
        emojiIcon = resources.getDrawable(R.drawable.emoji_candidate);
        cloudHeight = ThemeConfig.keyTextSize;
        defaultTextColor = resources.getColor(R.color.vert_candidate_other);
        // The intrinsic size of one emoji drawable serves as the reference width and height for
        // emoji candidates.
        emojiWidth = resources.getDrawable(R.drawable.emoji_003_1f600_701).getIntrinsicWidth();
        baseHeight = resources.getDrawable(R.drawable.emoji_003_1f600_701).getIntrinsicHeight();
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        // Width in pixels of the window's visible display frame when the view is constructed.
        computeRange = rect.right - rect.left;
        paint = new Paint();
        paint.setColor(currentTextColor);
        paint.setAntiAlias(true);
        paint.setTextSize(getCandidateTextSizePixels(android.R.style.TextAppearance_Medium, 20));
        paint.setStrokeWidth(0.0F);
        paint.setTextAlign(Paint.Align.CENTER);
        // Descent is truncated to whole pixels.
        baselineOffset = (int) paint.descent();
        // 40dp and 70dp. At density 2.0 this gives 80px and 140px.
        this.itemHeight = (int) (resources.getDisplayMetrics().density * 40.0F);
        expandedHeight = (int) (resources.getDisplayMetrics().density * 70.0F);
        int itemHeight = this.itemHeight;
        double scale = itemHeight;
        Double.isNaN(scale);
        // defaultWidth is 1.4 times itemHeight. For example, 80px gives 32 + 80 = 112px.
        defaultWidth = (int) (scale * 0.4) + itemHeight;
        // A downward drag must travel more than one item height to count as a pull-down.
        pullThreshold = itemHeight;
        candidateMap = new HashMap<>();
        // onFling compares this value with fling velocity in pixels per second. At density 2.0 it
        // is 200.
        minFlingDistance = (int) (resources.getDisplayMetrics().density * 100.0F);
        scroller = new Scroller(this.context);
        gestureDetector = new GestureDetector(AppContext.context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                // When isShowingSuggestions is true, the scroll offset is mirrored. The press only
                // counts if it lands inside the first candidate's width and the strip is scrolled
                // less than 10px.
                if (CandidateView.this.candidates.size() > 0 && CandidateView.this.scrollDirection == 0) {
                    int offset;
                    if (CandidateView.this.isShowingSuggestions()) {
                        offset = -CandidateView.this.getScrollX();
                    } else {
                        offset = CandidateView.this.getScrollX();
                    }
                    if (event.getX() + offset < CandidateView.this.candidateWidths[0] && offset < 10) {
                        CandidateView.this.learnFirstCandidate();
                    }
                }
            }

            @Override
            public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
                // In state 8 a fling is ignored unless there are at least two candidates, the mode
                // is 3 and the content is taller than maxHeight - cloudExpandHeight.
                if (CandidateView.this.candidateState == 8) {
                    int maxHeight = CandidateView.this.getCloudExpandingMaxHeight();
                    if (CandidateView.this.candidates.size() <= 1 || CandidateView.this.candidateMode != 3
                            || CandidateView.this.contentHeight <= maxHeight - CandidateView.this.cloudExpandHeight) {
                        return false;
                    }
                }
                float absVelX = Math.abs(velocityX);
                float absVelY = Math.abs(velocityY);
                // Swipe to change the selection, only while no scroll has started. It needs
                // horizontal velocity above minFlingDistance that beats vertical velocity,
                // horizontal travel above expandedHeight, and horizontal travel more than twice
                // the vertical. A right swipe selects the previous candidate and a left swipe
                // selects the next.
                if (CandidateView.this.canNavigateCandidates() && !CandidateView.this.isScrollable
                        && downEvent != null && moveEvent != null) {
                    float dx = moveEvent.getX() - downEvent.getX();
                    float dy = moveEvent.getY() - downEvent.getY();
                    int swipeThreshold = CandidateView.this.expandedHeight;
                    if (velocityX > CandidateView.this.minFlingDistance && absVelY < absVelX
                            && dx > swipeThreshold && Math.abs(dx) > Math.abs(dy) * 2.0F) {
                        CandidateView.this.selectPreviousCandidate();
                        return true;
                    }
                    if (velocityX < -CandidateView.this.minFlingDistance && absVelY < absVelX
                            && dx < -swipeThreshold && Math.abs(dx) > Math.abs(dy) * 2.0F) {
                        CandidateView.this.selectNextCandidate();
                        return true;
                    }
                }
                if (CandidateView.this.canScrollCandidates() && CandidateView.this.isScrollable) {
                    // Velocity is clamped to ±MAX_FLING_VELOCITY and negated, because the scroll
                    // offset moves opposite to the finger.
                    if (CandidateView.this.scroller != null && (absVelY > CandidateView.FLING_THRESHOLD
                            || absVelX > CandidateView.FLING_THRESHOLD)) {
                        if (CandidateView.this.scrollDirection == 2) {
                            float clamped = velocityY > CandidateView.MAX_FLING_VELOCITY ? CandidateView.MAX_FLING_VELOCITY
                                    : velocityY < -CandidateView.MAX_FLING_VELOCITY ? -CandidateView.MAX_FLING_VELOCITY : velocityY;
                            // Vertical fling range runs from minus the available scroll height up
                            // to contentHeight.
                            CandidateView.this.scroller.fling(0, CandidateView.this.getScrollY(), 0, -(int) clamped, 0, 0,
                                    0 - CandidateView.this.getAvailableScrollHeight(), CandidateView.this.contentHeight);
                        } else {
                            if (velocityX > CandidateView.MAX_FLING_VELOCITY) {
                                velocityX = CandidateView.MAX_FLING_VELOCITY;
                            } else if (velocityX < -CandidateView.MAX_FLING_VELOCITY) {
                                velocityX = -CandidateView.MAX_FLING_VELOCITY;
                            }
                            // A horizontal fling only happens when the content is wider than the
                            // view. The X bounds are mirrored when isShowingSuggestions is true.
                            if (CandidateView.this.contentWidth2 > CandidateView.this.getWidth()) {
                                if (CandidateView.this.isShowingSuggestions()) {
                                    CandidateView.this.scroller.fling(CandidateView.this.getScrollX(), 0, -(int) velocityX, 0,
                                            0 - CandidateView.this.contentWidth2, CandidateView.this.getWidth(), 0, 0);
                                } else {
                                    CandidateView.this.scroller.fling(CandidateView.this.getScrollX(), 0, -(int) velocityX, 0,
                                            0 - CandidateView.this.getWidth(), CandidateView.this.contentWidth2, 0, 0);
                                }
                            }
                        }
                        // A fling cancels any pending click.
                        CandidateView.this.clickPending = false;
                        CandidateView.this.invalidate();
                        return true;
                    }
                    // The strip is scrollable, but the fling is too slow to act on.
                    return false;
                }
                // Pull-down refresh needs all of these: no scroll direction, state 1, no cloud
                // shown, downward travel beyond pullThreshold, no preview mode and candidates
                // allowed. The method still returns false after marking the touch consumed.
                if (CandidateView.this.scrollDirection == 0 && CandidateView.this.candidateState == 1 && !CandidateView.this.cloudShown
                        && downEvent != null && moveEvent != null && moveEvent.getY() - downEvent.getY() > CandidateView.this.pullThreshold
                        && !CandidateView.this.imeService.checkPreviewMode(true) && CandidateView.this.shouldShowCandidates()) {
                    CandidateView.this.imeService.refreshCandidates2();
                    CandidateView.this.consumedTouch = true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
                // No scrolling while the preview popup is visible.
                if (CandidateView.this.canScrollCandidates()
                        && (CandidateView.this.previewPopup == null || !CandidateView.this.previewPopup.isShowing())) {
                    int slop = CandidateView.TOUCH_SLOP;
                    int defaultCandidateElementHeight = CandidateView.this.getDefaultCandidateElementHeight();
                    int baseSlop;
                    // The slop is four times TOUCH_SLOP when auto-capture is pending or no
                    // direction is set, and also in state 8 with a direction set. For example, a
                    // slop of 8 becomes 32.
                    if (!CandidateView.this.imeService.isAutoCapturePending() && CandidateView.this.scrollDirection != 0) {
                        if (CandidateView.this.candidateState == 8) {
                            baseSlop = CandidateView.TOUCH_SLOP;
                            slop = baseSlop * 4;
                        }
                    } else {
                        baseSlop = CandidateView.TOUCH_SLOP;
                        slop = baseSlop * 4;
                    }
                    // Total travel since the down event is measured, not the per-event distance.
                    // The per-event distance is the fallback only when either event is null.
                    int deltaX = downEvent != null && moveEvent != null ? Math.abs((int) downEvent.getX() - (int) moveEvent.getX())
                            : (int) distanceX;
                    int deltaY = downEvent != null && moveEvent != null ? Math.abs((int) downEvent.getY() - (int) moveEvent.getY())
                            : (int) distanceY;
                    int absDeltaX = Math.abs(deltaX);
                    int absDeltaY = Math.abs(deltaY);
                    int composeLen = CandidateView.this.scrollDirection;
                    int handled = 0;
                    // scrollDirection 2 is the vertical case.
                    if (composeLen == 2) {
                        // vertical scrolling of the expanded candidate area
                        if (!CandidateView.this.isScrollable) {
                            // Still inside the slop on both axes, so scrolling does not start yet.
                            if (absDeltaY < slop && absDeltaX < slop) {
                                CandidateView.this.dismissPreviewDelayed();
                                return false;
                            }
                            // A mostly horizontal drag in vertical mode is consumed without
                            // moving.
                            if (absDeltaX > absDeltaY * 2) {
                                CandidateView.this.consumedTouch = true;
                                return true;
                            }
                            // Once past the slop, the view latches into scrolling and any pending
                            // long press is dropped.
                            CandidateView.this.isScrollable = true;
                            CandidateView.this.longPressPending = false;
                            CandidateView.this.consumedTouch = false;
                            // Latched, but the vertical travel is still below the slop, so the
                            // view only redraws.
                            if (absDeltaY < slop) {
                                CandidateView.this.invalidate();
                                return true;
                            }
                        }
                        // In state 8, with more than one candidate outside mode 3, any upward drag
                        // (distanceY > 0) requests the expand selection 65536. In mode 3 content
                        // that fits, a downward drag does the same. Both branches consume the
                        // event.
                        if (CandidateView.this.candidateState == 8) {
                            int maxCloudHeight = CandidateView.this.getCloudExpandingMaxHeight();
                            if (CandidateView.this.candidates.size() > 1 && CandidateView.this.candidateMode != 3) {
                                if (distanceY > 0.0F) {
                                    CandidateView.this.expandRequested = true;
                                    CandidateView.this.onCandidateSelected(65536);
                                }
                                return true;
                            }
                            if (CandidateView.this.candidates.size() <= 1 || CandidateView.this.candidateMode != 3
                                    || CandidateView.this.contentHeight <= maxCloudHeight - CandidateView.this.cloudExpandHeight) {
                                if (CandidateView.this.candidates.size() > 1 && CandidateView.this.candidateMode == 3
                                        && distanceY < 0.0F) {
                                    CandidateView.this.expandRequested = true;
                                    CandidateView.this.onCandidateSelected(65536);
                                }
                                return true;
                            }
                        }
                        int availableScrollHeight = CandidateView.this.getAvailableScrollHeight();
                        int targetY = CandidateView.this.getScrollY() + (int) distanceY;
                        if (CandidateView.this.candidateState == 8) {
                            // State 8 allows overscroll of half an element above the top.
                            // Otherwise the view keeps at least one element height of content
                            // visible: targetY >= element height - available height.
                            int minY = -defaultCandidateElementHeight / 2;
                            if (targetY < minY) {
                                targetY = minY;
                            }
                        } else if (targetY + availableScrollHeight < defaultCandidateElementHeight) {
                            targetY = defaultCandidateElementHeight - availableScrollHeight;
                        }
                        if (CandidateView.this.attachedActive && CandidateView.this.scrollDirection == 2) {
                            if (CandidateView.this.imeService.isAutoCapturePending() && CandidateView.this.pinyinAttached) {
                                CandidatePage page = CandidateView.this.getCurrPinyinAttachedSuggestion();
                                if (page != null) {
                                    if (distanceY > 0.0F) {
                                        int probeBottom = targetY + availableScrollHeight;
                                        // Loading starts within two element heights of the page
                                        // end. Each pass re-reads the index of the last line,
                                        // because a successful fetch adds lines. The loop stops
                                        // when the line passes probeBottom, when the page is no
                                        // longer a sentence, or when fetchCandidates returns
                                        // false. The lineHeight > 0 guard keeps the index from
                                        // being -1.
                                        if (defaultCandidateElementHeight * 2 + probeBottom > page.columnCount
                                                && page.lineHeight > 0) {
                                            // keep loading candidates until the last line reaches past the visible area
                                            for (int idx = page.pyCodes[page.lineHeight - 1]; page.widths[idx]
                                                    < page.offsets[idx] + probeBottom && page.isSentence
                                                    && CandidateView.this.fetchCandidates(page.rankValue, (List) null); idx = page.pyCodes[page.lineHeight
                                                    - 1]) {}
                                        }
                                    }
                                    // A pinyin-attached page takes over loading, so the general
                                    // loader below is skipped even when scrolling up.
                                    handled = 1;
                                }
                            }
                            if (handled == 0 && distanceY > 0.0F) {
                                int probeBottom = targetY + availableScrollHeight;
                                // Same loop for the main list. lineCount > 0 guards the index, and
                                // getMoreCandidate returning false ends it.
                                if (defaultCandidateElementHeight * 2 + probeBottom > CandidateView.this.contentHeight
                                        && CandidateView.this.lineCount > 0) {
                                    // keep loading candidates until the last line reaches past the visible area
                                    for (int idx = CandidateView.this.candidatePrevIndexes[CandidateView.this.lineCount - 1];
                                            CandidateView.this.candidateStarts[idx] < CandidateView.this.elementHeights[idx] + probeBottom
                                            && CandidateView.this.canDisplayCandidates()
                                            && CandidateView.this.getMoreCandidate(); idx = CandidateView.this.candidatePrevIndexes[CandidateView.this.lineCount
                                            - 1]) {}
                                }
                            }
                        }
                        // Bottom clamp applies only while scrolling forward. State 8 may pass the
                        // content end by half an element; otherwise targetY is capped at
                        // contentHeight minus one element.
                        if (CandidateView.this.candidateState == 8) {
                            if (distanceY > 0.0F) {
                                int halfHeight = defaultCandidateElementHeight / 2;
                                if (targetY + availableScrollHeight - halfHeight > CandidateView.this.contentHeight) {
                                    targetY = CandidateView.this.contentHeight - availableScrollHeight + halfHeight;
                                }
                            }
                        } else if (distanceY > 0.0F && targetY + defaultCandidateElementHeight > CandidateView.this.contentHeight) {
                            targetY = CandidateView.this.contentHeight - defaultCandidateElementHeight;
                        }
                        CandidateView.this.scrollOffsetY = targetY;
                        CandidateView view = CandidateView.this;
                        view.scrollTo(view.getScrollX(), targetY);
                    } else {
                        // Horizontal scrolling waits until the slop is passed.
                        if (!CandidateView.this.isScrollable && absDeltaX < slop) {
                            CandidateView.this.dismissPreviewDelayed();
                            return false;
                        }
                        int width = CandidateView.this.getWidth();
                        CandidateView.this.isScrollable = true;
                        CandidateView.this.longPressPending = false;
                        boolean rtl = CandidateView.this.isShowingSuggestions();
                        // In mirrored layout the position and the delta are negated, so the clamps
                        // below work in unmirrored space. The result is converted back when
                        // assigned to anchorY.
                        int startX = rtl ? -CandidateView.this.getScrollX() : CandidateView.this.getScrollX();
                        if (rtl) {
                            distanceX = -distanceX;
                        }
                        int newX = startX + (int) distanceX;
                        int trailWidth = CandidateView.this.itemHeight;
                        // Overscroll before the start is capped at half an item height.
                        if (newX < -CandidateView.this.itemHeight / 2) {
                            newX = -CandidateView.this.itemHeight / 2;
                        }
                        // Look-ahead is the width of the last candidate, plus the one before it
                        // when there are more than two. More candidates load once the view's right
                        // edge plus that width would pass contentWidth2.
                        if (CandidateView.this.candidateWidths != null && CandidateView.this.candidateWidths.length > 0) {
                            trailWidth = CandidateView.this.candidateWidths[CandidateView.this.candidateWidths.length - 1];
                            if (CandidateView.this.candidateWidths.length > 2) {
                                trailWidth += CandidateView.this.candidateWidths[CandidateView.this.candidateWidths.length - 2];
                            }
                        }
                        if (distanceX > 0.0F && newX + width + trailWidth > CandidateView.this.contentWidth2) {
                            if (CandidateView.this.canDisplayCandidates()) {
                                CandidateView.this.getMoreCandidate();
                            } else if (CandidateView.this.candidateState == 3) {
                                List<CharSequence> list = CandidateView.this.imeService.getSuggestionList();
                                // In state 3 the candidates are replaced only by a suggestion list
                                // with more than ten entries. The width and offset arrays are
                                // reallocated to match the new size.
                                if (list != null && list.size() > 10) {
                                    CandidateView.this.candidates.clear();
                                    CandidateView.this.candidates.addAll(list);
                                    CandidateView.this.imeService.clearSuggestionList();
                                    CandidateView view = CandidateView.this;
                                    view.candidateWidths = new int[view.candidates.size()];
                                    CandidateView owner = CandidateView.this;
                                    owner.candidateOffsets = new int[owner.candidates.size()];
                                    CandidateView.this.initialized = false;
                                }
                            }
                        }
                        // Overscroll past the end is capped at half an item height. For example,
                        // contentWidth2 1000, width 720 and itemHeight 80 give a maximum newX of
                        // 320.
                        if (distanceX > 0.0F && newX + width - CandidateView.this.itemHeight / 2 > CandidateView.this.contentWidth2) {
                            newX = CandidateView.this.contentWidth2 - width + CandidateView.this.itemHeight / 2;
                        }
                        // anchorY holds the horizontal scroll target here, converted back to the
                        // mirrored sign when needed.
                        CandidateView.this.anchorY = rtl ? -newX : newX;
                        CandidateView view = CandidateView.this;
                        view.scrollTo(view.anchorY, CandidateView.this.getScrollY());
                    }
                    // Any scroll movement dismisses the preview.
                    CandidateView.this.dismissPreviewDelayed();
                    CandidateView.this.invalidate();
                }
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
        setHorizontalFadingEdgeEnabled(true);
        setVerticalFadingEdgeEnabled(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // Resets horizontal scroll to the start and keeps the vertical position.
        scrollTo(0, getScrollY());
        updateThemeDrawables();
    }
}
