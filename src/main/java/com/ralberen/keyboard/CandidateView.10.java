package com.ralberen.keyboard;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.CandidateTracker;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.theme.DefaultTheme;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.theme.ThemeResourceInterface;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.utils.ResourceHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Scrollable candidate panel. Candidates come either from the view's own layout arrays or from
 * cached pages of an attached pinyin composition. An optional side bar is drawn to the right.
 */
public class CandidateView extends View {
    public static final int MAX_VISIBLE_COUNT = 3;
    public static final int MODE_ENGLISH = 2;
    public static final int MODE_DEFAULT = 0;
    public static final int MAX_CANDIDATE_COUNT = 12;
    public static final int MAX_LINES = 11;
    public static final int COLUMN_COUNT = 5;
    private static final int PINYIN_PADDING = 10;
    public static final int COLUMN_GAP = 5;
    public static final int ACTION_NONE = 0;
    public static final String ICON_GLYPH = "\ue00c";
    public static final int DEFAULT_SPAN = 2;
    public static final int MAX_RECENT_COUNT = 10;
    public static boolean debugMode = false;
    /**
     * One density-independent pixel converted to pixels. Icon sizes and insets are multiples of
     * it.
     */
    public static final float DP_UNIT = DrawableUtils.dpToPx(1.0F);
    public static final int DEFAULT_ITEM_HEIGHT;
    private static float mSmallTextSize;
    private boolean mHasEmojiIcon;
    private int scrollOffsetY;
    private boolean mEnlargeLast;
    private Drawable dividerDrawable;
    private Drawable dividerDrawable2;
    private Drawable backgroundDrawable;
    private int[] mCandidateStarts;
    private int mPressedIndex;
    private int selectedPinyinIndex;
    Typeface currentPageTypeface;
    private boolean mHasPictureIcon;
    public boolean isRtl;
    private Drawable symbolUnlockedDrawable;
    private boolean mHasEmojiHit;
    private boolean mThirdFlagHit;
    private CharSequence composingText;
    private int pendingScrollY;
    private Drawable deleteOpenIcon;
    private MiYuIMEService imeService;
    private Drawable arrowUp;
    private Rect mPaddingRect;
    private int mLastSelectedType;
    private boolean longPressPending;
    private Drawable deleteClosedIcon;
    private Drawable cursorDrawable;
    private int[] mCandidateTops;
    private Drawable iconDrawable;
    private Drawable symbolLockedDrawable;
    private Drawable expandDrawable;
    private boolean mAnyFlagHit;
    private boolean mHasActiveSelection;
    private int currentTextColor;
    private boolean mHasDotHit;
    private int contentHeight;
    private Drawable englishSymbolDrawable;
    private Drawable hintDrawable;
    private int mCommitFlags;
    private Drawable background;
    private int[] mCandidateFlags;
    private boolean mHasDeleteHit;
    private Drawable bubbleLeft;
    private Drawable cursorDrawable3;
    private Drawable arrowBack;
    private boolean mHasDeleteAction;
    private boolean pinyinAttached;
    private Drawable arrowDrawable2;
    private CharSequence pendingText;
    private int highlightIndex;
    private Drawable bottomRightIcon;
    private Drawable closeDrawable;
    private boolean isScrollable;
    private int mDeletePosition;
    private boolean hideSymbolMarks;
    private int lineCount;
    private int candidateVerticalPadding;
    private Drawable backgroundOverlay;
    private Drawable pageNextFallback;
    private Drawable dividerDrawable3;
    private List<CharSequence> candidates;
    private ArrayList<Integer> mCandidateTypes = null;
    private boolean fromHint = false;
    private boolean hasSpecialKeys = false;
    private Rect mSelectionRect = new Rect();
    private int touchX = -1;
    private int mTouchY = -1;
    private int lastTouchY = 0;
    private boolean touchMoved = false;
    private boolean mCanScrollUp = false;
    private boolean mCanScrollDown = false;
    private Rect clipRect = new Rect();
    private boolean mDeleteRectSet = false;
    private int[] mCandidateWidths = new int[0];
    private int[] mCandidateVIndex = new int[0];
    private int alpha_ = 255;
    private boolean autoHideEnabled = false;
    private boolean canLongPress = false;
    private boolean consumedTouch = false;
    private boolean initialized = false;
    private int mBottomReserved = 0;
    private int expandedWidth = 0;
    private boolean autoScroll = true;
    private TextPaint textPaint;
    private int candidateState;
    private int fontLevel;
    private String currentPinyin;
    private int emojiWidth;
    private int baseHeight;
    private boolean hasPredictions;
    private boolean collapseMode;
    private boolean isEmojiMode;
    private OnCandidateSelectedListener longPressListener;
    CandidateHandler handler2;
    List<Drawable> drawables;
    List<Integer> mDrawableWidths;
    private Resources resources;
    private Drawable highlightDrawable2;
    private Drawable mContactIcon;
    private Drawable mFallbackIcon;
    private Drawable baseWordIcon;
    private Drawable knownWordIcon;
    private Drawable dotDrawable;
    private int highlightColor;
    private Paint paint;
    private int baselineOffset;
    private Map<String, CandidatePage> candidateMap;

    /**
     * Receives a candidate's key code and text.
     */
    public interface OnCandidateSelectedListener {
        void onCandidateSelected(int keyCode, String text);
    }

    /**
     * Per-segment layout copied from a sentence page. Parallel arrays indexed by candidate, plus
     * counts used when that segment is highlighted.
     */
    static class CandidateSnapshot {
        int[] widths;
        int[] endOffsets;
        int[] offsets;
        List<CharSequence> texts;
        int count;
        int[] flags;
        int[] flags2;
        int[] extraOffsets;
        String label;
        int index;
        int startIndex;
        int bottom;
    }

    /**
     * Draws the candidate area and, in the same pass, hit-tests the current touch point. Each
     * candidate, the side-bar buttons and the bottom expand button can claim the press. Only the
     * first match wins, because every test also requires mPressedIndex to still be -1. The results
     * are left in mPressedIndex, pendingText, mSelectionRect and the mHas… flags. Drawing order
     * therefore decides priority: candidates first, then hide, delete, previous page, next page,
     * revoke, lock and expand.
     */
    @SuppressLint("Range")
    private void drawCandidates4(Canvas canvas) {
        if (arrowDrawable2 == null) {
            arrowDrawable2 = DrawableUtils.mutate(ThemeResourceInterface.singleCellOverDrawable);
            arrowDrawable2.setAlpha(alpha_);
        }
        if (ThemeManager.hasCustomTheme()) {
            this.dividerDrawable3 = ThemeResourceInterface.seperatorDrawable;
            this.backgroundOverlay = ThemeResourceInterface.backgroundOverlayDrawable;
            this.dividerDrawable3 = DrawableUtils.mutate(this.dividerDrawable3);
            this.dividerDrawable3.setAlpha(alpha_);
            this.backgroundOverlay = DrawableUtils.mutate(this.backgroundOverlay);
            this.backgroundOverlay.setAlpha(alpha_);
        }
        // When a side bar is shown, candidates end at expandedWidth and the side bar fills the
        // rest. Otherwise the whole view width is used.
        int fullWidth = !hasSpecialKeys && !isEmojiMode ? expandedWidth : getWidth();
        int paddingBottom;
        int paddingTop;
        if (arrowDrawable2 != null) {
            Rect rect = new Rect();
            arrowDrawable2.getPadding(rect);
            paddingTop = rect.top;
            paddingBottom = rect.bottom;
        } else {
            paddingBottom = 0;
            paddingTop = 0;
        }
        int verticalPadding = paddingTop + paddingBottom;
        if (this.candidates != null && fullWidth != 0) {
            // One-time setup runs on the first draw that has candidates and a non-zero width.
            // Later draws skip it until initialized is cleared.
            if (!initialized) {
                initialized = true;
                if (!pinyinAttached) {
                    if (imeService.isDeleteOpen()) {
                        layoutFlowRows();
                    } else {
                        selectAndScroll(0, false);
                    }
                    mBottomReserved = 0;
                    refreshCandidates3();
                }
                backgroundDrawable.setBounds(0, 0, fullWidth, getHeight());
            }
            // The background padding is read once and cached. A background swapped later is not
            // re-read while mPaddingRect is set.
            if (mPaddingRect == null) {
                mPaddingRect = new Rect(0, 0, 0, 0);
                if (getBackground() != null) {
                    getBackground().getPadding(mPaddingRect);
                }
            }
            // A null canvas stops here, so the call only performs the one-time setup and the
            // padding lookup above.
            if (canvas == null) {
                return;
            }
            getDefaultCandidateElementHeight();
            Drawable cellDrawable = this.dividerDrawable3;
            List<CharSequence> words = this.candidates;
            int size = words.size();
            imeService.prepareCandidates();
            ArrayList<Integer> types = this.mCandidateTypes;
            boolean showLastAsHint;
            boolean useSnapshot;
            CandidateSnapshot snapshot;
            int fixedCount;
            CandidatePage page;
            // Attached pinyin pages come from candidateMap and bring their own precomputed
            // geometry. The page key is currentPinyin in pinyin mode and composingText otherwise.
            if (pinyinAttached) {
                boolean hasMatch;
                if (imeService.isPinyinMode()) {
                    selectedPinyinIndex = -1;
                    page = candidateMap.get(currentPinyin);
                    if (page != null) {
                        showLastAsHint = page.hasMore && !page.isEnglishWord;
                        hasMatch = false;
                    } else {
                        hasMatch = false;
                        showLastAsHint = false;
                    }
                } else {
                    page = candidateMap.get(composingText);
                    if (page != null) {
                        hasMatch = page.matchIndex >= 0;
                        showLastAsHint = highlightIndex < 0 && page.hasMore && !page.isEnglishWord;
                        if (hasMatch && page.segments == null) {
                            setAttachedToneInfoSuggestions(page);
                        }
                    } else {
                        hasMatch = false;
                        showLastAsHint = false;
                    }
                }
                // Without a cached page for the current key, nothing at all is drawn this frame.
                if (page == null) {
                    return;
                }
                // autoScroll remembers the pinyin mode seen on the last draw. The page's pinyin is
                // reapplied only when that mode has flipped since then.
                if (autoScroll != imeService.isPinyinMode()) {
                    imeService.applyPinyin(page.pinyin, 0);
                    autoScroll = imeService.isPinyinMode();
                }
                // The page's cached geometry replaces the view's arrays. The per-item loop pairs
                // them the same way: width from lengths, height from offsets, left from scores and
                // top from widths.
                mCandidateWidths = page.lengths;
                mCandidateStarts = page.offsets;
                mCandidateVIndex = page.scores;
                mCandidateTops = page.widths;
                this.contentHeight = page.columnCount;
                lineCount = page.lineHeight;
                mCandidateFlags = page.pyCodes;
                types = page.positions;
                words = page.wordList;
                size = page.kind;
                fixedCount = page.resultCount;
                if (!imeService.isPinyinMode()) {
                    if (page.segments != null) {
                        List<CharSequence> sentences = page.sentenceList;
                        // A segment's own candidate list is used only when the sentence has more
                        // than one part and a segment is highlighted. Item types do not apply
                        // there, so types is cleared.
                        if (page.sentenceList.size() > 1 && highlightIndex >= 0) {
                            // a segment of the sentence is selected: show its own candidates
                            snapshot = page.segments.get(highlightIndex);
                            words = snapshot.texts;
                            size = words.size();
                            fixedCount = snapshot.bottom;
                            mCandidateWidths = snapshot.widths;
                            mCandidateStarts = snapshot.endOffsets;
                            mCandidateVIndex = snapshot.flags2;
                            mCandidateTops = snapshot.offsets;
                            this.contentHeight = snapshot.count;
                            lineCount = snapshot.startIndex;
                            mCandidateFlags = snapshot.flags;
                            types = null;
                            useSnapshot = true;
                        } else {
                            snapshot = null;
                            useSnapshot = false;
                        }
                    } else {
                        if (!hasMatch) {
                            new ArrayList<>().add(page.text);
                        }
                        snapshot = null;
                        useSnapshot = false;
                    }
                } else {
                    snapshot = null;
                    useSnapshot = false;
                }
                if (SettingsStore.shouldRefreshCandidates()) {
                    imeService.refreshCandidates();
                }
                mBottomReserved = 0;
            } else {
                fixedCount = 0;
                snapshot = null;
                page = null;
                useSnapshot = false;
                showLastAsHint = false;
            }
            int availableScrollHeight = getAvailableScrollHeight();
            Rect padding = mPaddingRect;
            Paint drawPaint = this.paint;
            boolean scrollable = this.isScrollable;
            int pressX = this.touchX;
            int scrollX = getScrollX();
            int pressY = this.mTouchY;
            int scrollY = getScrollY();
            if (!isEmojiMode && scrollY >= 0) {
                int visibleBottom = scrollY + availableScrollHeight;
                int currentContentHeight = this.contentHeight;
            }
            int emojiWidth = this.emojiWidth;
            int emojiHeight = this.baseHeight;
            float textSize = drawPaint.getTextSize();
            Typeface typeface = drawPaint.getTypeface();
            // These flags decide which previous-page and next-page icons are drawn, and whether
            // those buttons accept a press.
            mCanScrollUp = getScrollY() > 0;
            mCanScrollDown = getScrollY() + getAvailableScrollHeight() < this.contentHeight;
            int state = this.candidateState;
            // The background is painted only in states 1 and 3.
            if (state == 1 || state == 3) {
                int clipWidth;
                if (isEmojiMode && this.candidateState == 1) {
                    clipWidth = fullWidth - 1;
                } else {
                    clipWidth = fullWidth;
                }
                canvas.save();
                // The clips keep the background to the strip that scrolling exposes. A negative
                // scroll exposes the strip above the content. A positive scroll exposes the strip
                // below the content end.
                if (scrollY < -1) {
                    canvas.clipRect(0, scrollY, clipWidth, -1);
                }
                if (scrollY > 0) {
                    int height = this.contentHeight;
                    canvas.clipRect(0, height, clipWidth, scrollY + height);
                }
                int height = this.contentHeight;
                if (height <= availableScrollHeight) {
                    if (scrollY < -1) {
                        // From API 26 the intersecting clipRect overload is used. Expanding clips
                        // with Region.Op.UNION are deprecated there.
                        if (Build.VERSION.SDK_INT >= 26) {
                            canvas.clipRect(0, this.contentHeight, clipWidth, availableScrollHeight);
                        } else {
                            canvas.clipRect(0.0F, this.contentHeight, clipWidth, availableScrollHeight, Region.Op.UNION);
                        }
                    } else if (scrollY == 0) {
                        canvas.clipRect(0, height, clipWidth, scrollY + availableScrollHeight);
                    } else if (Build.VERSION.SDK_INT >= 26) {
                        canvas.clipRect(0, this.contentHeight, clipWidth, scrollY + availableScrollHeight);
                    } else {
                        canvas.clipRect(0.0F, this.contentHeight, clipWidth, scrollY + availableScrollHeight, Region.Op.UNION);
                    }
                }
                canvas.translate(0.0F, scrollY);
                // The background is drawn shifted by the scroll offset, either while scrolled or
                // when the content is shorter than the visible area.
                if (scrollY != 0) {
                    backgroundDrawable.draw(canvas);
                } else if (this.contentHeight <= availableScrollHeight) {
                    backgroundDrawable.draw(canvas);
                }
                canvas.translate(0.0F, -scrollY);
                canvas.restore();
                Drawable overlay = this.backgroundOverlay;
                if (overlay != null) {
                    // The overlay spans from one pixel above the top to the end of the content.
                    overlay.setBounds(0, -1, clipWidth, this.contentHeight);
                    this.backgroundOverlay.draw(canvas);
                }
            }
            // Hit results are rebuilt on every draw. Clearing them first keeps a press from an
            // earlier frame from surviving into this one.
            mHasActiveSelection = false;
            mHasDotHit = false;
            mHasEmojiHit = false;
            mHasDeleteHit = false;
            mHasDeleteAction = false;
            mHasEmojiIcon = false;
            mAnyFlagHit = false;
            mHasPictureIcon = false;
            mThirdFlagHit = false;
            mLastSelectedType = 0;
            mPressedIndex = -1;
            mCommitFlags = 0;
            this.mSelectionRect.setEmpty();
            // A touch is tracked only when the view is not scrolling, a touch point exists and the
            // touch has not been consumed. A pending long press also turns tracking off.
            boolean touchActive = !scrollable && pressX != -1 && pressY != -1 && !consumedTouch;
            boolean trackTouch = longPressPending ? false : touchActive;
            // An empty list shows a placeholder message. The paint's text size may change for
            // emoji mode, so it is restored afterwards.
            if (size == 0) {
                drawPaint.setColor(1721802912);
                canvas.translate(0.0F, 0.0F);
                // The text anchor is half the width plus half the text size, minus the baseline
                // offset. With fullWidth 600, text size 40 and baselineOffset 10, x is 310.
                int textX = (int) (fullWidth + this.paint.getTextSize()) / 2 - baselineOffset;
                int textY = (int) (getAvailableScrollHeight() + this.paint.getTextSize()) / 2 - baselineOffset;
                String emptyText;
                if (isEmojiMode) {
                    drawPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.key_text_size_small));
                    emptyText = resources.getString(R.string.search_return_content_empty);
                } else {
                    emptyText = resources.getString(R.string.empty);
                }
                canvas.drawText(emptyText, 0, emptyText.length(), textX, textY, drawPaint);
                canvas.translate(0.0F, 0.0F);
                drawPaint.setTextSize(textSize);
            }
            Paint.Align centerAlign = Paint.Align.CENTER;
            // Text is left-aligned when the service is ready or in emoji state 1. Otherwise it is
            // centred. textX further down follows this choice.
            Paint.Align align = imeService.isReady() || isEmojiMode && this.candidateState == 1 ? Paint.Align.LEFT : centerAlign;
            drawPaint.setTextAlign(align);
            boolean spaceTypeface = false;
            boolean anyFlag = false;
            boolean secondFlag = false;
            boolean thirdFlag = false;
            boolean cecIconShown = false;
            for (int index = 0; index < size; index++) {
                int itemWidth;
                int itemTop;
                int itemHeight;
                int itemLeft;
                if (pinyinAttached) {
                    if (useSnapshot) {
                        itemWidth = snapshot.widths[index];
                        itemHeight = snapshot.endOffsets[index];
                        itemLeft = snapshot.flags2[index];
                        itemTop = snapshot.offsets[index];
                    } else {
                        itemWidth = page.lengths[index];
                        itemHeight = page.offsets[index];
                        itemLeft = page.scores[index];
                        itemTop = page.widths[index];
                    }
                } else {
                    itemWidth = mCandidateWidths[index];
                    itemHeight = mCandidateStarts[index];
                    itemLeft = mCandidateVIndex[index];
                    itemTop = mCandidateTops[index];
                }
                itemTop += 0;
                int itemBottom = itemTop + itemHeight;
                // Item tops and bottoms are in content coordinates. Items wholly above the scroll
                // position are skipped. The loop stops at the first item that starts below the
                // visible bottom, so the items must be ordered by top.
                if (itemBottom > scrollY) {
                    if (itemTop >= scrollY + getHeight()) {
                        break;
                    }
                    CharSequence word = words.get(index);
                    if (word != null) {
                        boolean emojiEnabled = EmojiDisplay.isEmojiEnabled();
                        int type;
                        if (types != null && index < types.size()) {
                            type = types.get(index).intValue();
                        } else {
                            type = 0;
                        }
                        boolean drawAsEmoji;
                        boolean flagged;
                        // Only attached pages use item types for flags. Each flagged item also
                        // sets the frame-wide anyFlag, secondFlag or thirdFlag. These are never
                        // reset inside the loop, so they describe every flagged item drawn so far.
                        if (pinyinAttached && type != 0) {
                            if (Engine.isAnyFlag(type)) {
                                drawAsEmoji = !emojiEnabled;
                                flagged = true;
                                anyFlag = true;
                            } else if (Engine.isSecondFlag(type)) {
                                flagged = true;
                                drawAsEmoji = false;
                                secondFlag = true;
                            } else if (Engine.isThirdFlag(type)) {
                                flagged = true;
                                drawAsEmoji = false;
                                thirdFlag = true;
                            } else {
                                flagged = false;
                                drawAsEmoji = false;
                            }
                        } else if (imeService.isEmojiCandidates() && !emojiEnabled) {
                            flagged = true;
                            drawAsEmoji = true;
                        } else {
                            flagged = false;
                            drawAsEmoji = false;
                        }
                        // Only entries that split into exactly two parts are changed. Anything
                        // else is drawn as it stands. With emoji display off, a label equal to
                        // label 1 turns the entry into an emoji drawable.
                        if (hasPredictions && !flagged) {
                            // entries look like "<label>%27<text>"
                            String[] parts = word.toString().split("%27");
                            if (parts != null && parts.length == 2) {
                                word = parts[1];
                                if (emojiEnabled) {
                                    word = EmojiDisplay.getInstance().toDisplayText(word);
                                } else if (parts[0].equals(KeyLabelProvider.getInstance().getLabel(1))) {
                                    drawAsEmoji = true;
                                    flagged = true;
                                }
                            }
                        }
                        // A single space is drawn as a glyph from the icon font. The original
                        // typeface is restored on the next item that is not a space.
                        if (word.equals(" ")) {
                            drawPaint.setTypeface(FontManager.getInstance().getTypeface());
                            word = "\ue00b";
                            spaceTypeface = true;
                        } else if (spaceTypeface) {
                            drawPaint.setTypeface(typeface);
                            spaceTypeface = false;
                        }
                        int textColor = this.currentTextColor;
                        boolean hintStyle;
                        // The last item gets hint styling when it is enlarged for English or shown
                        // as the hint entry. The item at the delete position also gets it when it
                        // has a type.
                        if ((imeService.isEnglishAllowed(true) && mEnlargeLast || showLastAsHint) && index == size - 1) {
                            hintStyle = true;
                        } else {
                            hintStyle = false;
                        }
                        if (types != null && index < types.size() && types.get(index).intValue() != 0 && mDeletePosition == index) {
                            hintStyle = true;
                        }
                        if (isShowingSuggestions()) {
                            // In mirrored layout the item is reflected across the full width. With
                            // fullWidth 1000, itemLeft 100 and itemWidth 200, the item starts at
                            // 700.
                            itemLeft = fullWidth - itemLeft - itemWidth;
                        }
                        // The touch point is in view coordinates. Adding the scroll offsets moves
                        // it into the same content coordinates as the item rectangles.
                        int hitY = pressY + scrollY;
                        int hitX = pressX + scrollX;
                        // The test is half-open: an item covers left up to but not including left
                        // plus width, and the same for top and bottom. Neighbouring items
                        // therefore never both match.
                        if (trackTouch && !touchMoved && mPressedIndex == -1 && hitY >= itemTop && hitY < itemBottom
                                && hitX >= itemLeft && hitX < itemLeft + itemWidth) {
                            if (longPressPending) {
                                canvas.translate(itemLeft, itemTop);
                                if (word.equals(MiYuIMEService.ICON_CANDIDATE)) {
                                    cellDrawable.setBounds(-1, padding.top, itemWidth, itemHeight);
                                } else {
                                    cellDrawable.setBounds(0, padding.top, itemWidth, itemHeight);
                                }
                                cellDrawable.draw(canvas);
                                canvas.translate(-itemLeft, -itemTop);
                            } else {
                                canvas.translate(itemLeft, itemTop);
                                if (word.equals(MiYuIMEService.ICON_CANDIDATE)) {
                                    highlightDrawable2.setBounds(-1, padding.top, itemWidth, itemHeight);
                                } else {
                                    highlightDrawable2.setBounds(0, padding.top, itemWidth, itemHeight);
                                }
                                highlightDrawable2.draw(canvas);
                                canvas.translate(-itemLeft, -itemTop);
                                // Only a real press swaps in the highlight colour. A long-press
                                // draw keeps the normal colour.
                                textColor = highlightColor;
                            }
                            pendingText = word;
                            Rect selection = this.mSelectionRect;
                            // The selection rectangle is stored back in view coordinates by
                            // removing the scroll offsets again.
                            int selectionLeft = itemLeft - scrollX;
                            int selectionTop = itemTop - scrollY;
                            selection.set(selectionLeft, selectionTop, selectionLeft + itemWidth, selectionTop + itemHeight);
                            if (showLastAsHint && index == size - 1) {
                                // Values from 65536 upward name targets that are not candidates:
                                // 65536 hide, 65537 expand, 65538 previous page, 65539 next page,
                                // 65540 revoke, 65541 the hint item, 65556 delete and 65557 lock.
                                // Candidate indices set here stay below these values.
                                mPressedIndex = 65541;
                                mHasActiveSelection = true;
                            } else if (!useSnapshot && size - index > fixedCount) {
                                mPressedIndex = index;
                                if (pinyinAttached && (page.commitLengths != null && mPressedIndex < page.commitLengths.size())) {
                                    mCommitFlags = page.commitLengths.get(mPressedIndex).intValue();
                                }
                            } else {
                                if (imeService.isPinyinMode()) {
                                    mCommitFlags = page.pinyin.length();
                                } else {
                                    mCommitFlags = page.text.length();
                                }
                                // The press on a fixed entry carries the length of the text to
                                // commit as an offset above 65535, so it cannot be read as a plain
                                // candidate index.
                                mPressedIndex = mCommitFlags + 65535;
                            }
                            if (imeService.isReady()) {
                                if (imeService.getKeyboardMode() == 24) {
                                    // quick input: the first two entries are the current date and time
                                    int pressed = mPressedIndex;
                                    if (pressed == 0) {
                                        String format = resources.getString(R.string.standard_date);
                                        Object[] args = new Object[3];
                                        // Calendar field 1 is YEAR, 2 is MONTH counted from 0
                                        // (hence the +1) and 5 is DAY_OF_MONTH.
                                        args[0] = Calendar.getInstance().get(1);
                                        args[1] = Calendar.getInstance().get(2) + 1;
                                        args[2] = Calendar.getInstance().get(5);
                                        pendingText = String.format(format, args);
                                    } else if (pressed == 1) {
                                        // Calendar field 11 is HOUR_OF_DAY and 12 is MINUTE.
                                        pendingText = String.format(resources.getString(R.string.standard_time),
                                                Integer.valueOf(Calendar.getInstance().get(11)),
                                                Integer.valueOf(Calendar.getInstance().get(12)));
                                    }
                                }
                            } else if (mPressedIndex < 65535 && (imeService.isSymbolMode() || hasPredictions)) {
                                mHasEmojiIcon = true;
                                // The long-press message 10 is armed once per press, 500 ms out.
                                // autoHideEnabled stops every redraw during the press from
                                // rescheduling it, and removeMessages leaves at most one pending.
                                if (canLongPress && !autoHideEnabled) {
                                    autoHideEnabled = true;
                                    this.handler2.removeMessages(10);
                                    CandidateHandler handler = this.handler2;
                                    handler.sendMessageDelayed(handler.obtainMessage(10), 500L);
                                }
                            }
                        } else {
                            canvas.translate(itemLeft, itemTop);
                            if (word.equals(MiYuIMEService.ICON_CANDIDATE)) {
                                cellDrawable.setBounds(-1, padding.top, itemWidth, itemHeight);
                            } else {
                                cellDrawable.setBounds(0, padding.top, itemWidth, itemHeight);
                            }
                            cellDrawable.draw(canvas);
                            canvas.translate(-itemLeft, -itemTop);
                        }
                        if (word.equals(MiYuIMEService.ICON_CANDIDATE)) {
                            if (cursorDrawable == null) {
                                cursorDrawable = ThemeResourceInterface.candidateCloseIcon;
                                DrawableUtils.mutate(cursorDrawable);
                            }
                            canvas.translate(itemLeft, itemTop);
                            // The close icon is a 24 dp square centred in the cell. For a 120 px
                            // cell with a 72 px icon, it spans 24 to 96 horizontally.
                            int iconSize = (int) (CandidateView.DP_UNIT * 24.0F);
                            cursorDrawable.setBounds((itemWidth - iconSize) / 2, (itemHeight - iconSize) / 2,
                                    (itemWidth + iconSize) / 2, (iconSize + itemHeight) / 2);
                            cursorDrawable.draw(canvas);
                            canvas.translate(-itemLeft, -itemTop);
                        } else if (word.equals("-add-custom-word-flag-")) {
                            String text = resources.getString(R.string.add_custom_word_);
                            // The vertical text position is half of height plus text size minus
                            // baseline offset. With itemHeight 100, text size 40 and
                            // baselineOffset 10, the text sits 65 px below itemTop.
                            int textY = (int) (itemHeight + this.paint.getTextSize() - baselineOffset) / 2 + itemTop;
                            drawPaint.setColor(ThemeResourceInterface.firstSuggestionFontColor);
                            // This entry is always left-aligned, so the shared alignment is
                            // restored right after.
                            drawPaint.setTextAlign(Paint.Align.LEFT);
                            canvas.drawText(text, 0, text.length(), itemLeft + 20, textY, drawPaint);
                            drawPaint.setTextAlign(align);
                        } else if (drawAsEmoji) {
                            Drawable emojiDrawable = EmojiDisplay.getInstance().getDrawable(word.toString());
                            if (emojiDrawable != null) {
                                // The emoji drawable is centred in the cell using the cached emoji
                                // width and height.
                                emojiDrawable.setBounds((itemWidth - emojiWidth) / 2 + itemLeft,
                                        (itemHeight - emojiHeight) / 2 + itemTop, (itemWidth + emojiWidth) / 2 + itemLeft,
                                        itemTop + (itemHeight + emojiHeight) / 2);
                                DrawableUtils.mutate(emojiDrawable);
                                emojiDrawable.draw(canvas);
                            }
                        } else {
                            int textY = itemTop + (int) (itemHeight + this.paint.getTextSize() - baselineOffset) / 2;
                            int textX;
                            if (align == Paint.Align.LEFT) {
                                textX = itemLeft + 20;
                            } else {
                                textX = itemWidth / 2 + itemLeft;
                            }
                            if (hintStyle && imeService.isEnglishAllowed(true) && mEnlargeLast && index == size - 1) {
                                // The enlarged last item uses 1.3 times the base size, so 40
                                // becomes 52. The size is reset to textSize after drawing.
                                drawPaint.setTextSize((float) ((double) textSize * 1.3));
                            }
                            if (hintStyle) {
                                textColor = ThemeResourceInterface.firstSuggestionFontColor;
                            }
                            drawPaint.setColor(textColor);
                            if (imeService.isReady()) {
                                textPaint.set(drawPaint);
                                // The ellipsized width leaves 30 px: the 20 px left inset plus 10
                                // px at the end.
                                word = TextUtils.ellipsize(word, textPaint, itemWidth - 10 - 20,
                                        TextUtils.TruncateAt.END).toString();
                            } else {
                                word = fitText(drawPaint, word.toString(), itemWidth, false);
                            }
                            // The close icon sits just before the text. With left alignment, the
                            // text then moves right by the icon width plus 8 dp.
                            if (closeDrawable != null && (collapseMode || isEmojiMode && this.candidateState == 1)) {
                                int textWidth = (int) (DrawableUtils.measureText(drawPaint, word.toString())
                                        + CandidateView.DP_UNIT * 8.0F);
                                int iconWidth = closeDrawable.getIntrinsicWidth();
                                int iconHeight = closeDrawable.getIntrinsicHeight();
                                int iconLeft;
                                if (align == Paint.Align.LEFT) {
                                    iconLeft = textX;
                                } else {
                                    // When centred, the icon ends where the centred text begins,
                                    // but never before 0. With itemWidth 200, text width 100 and
                                    // icon width 30, the icon starts at 20.
                                    iconLeft = Math.max((itemWidth - textWidth) / 2 - iconWidth, 0);
                                }
                                int iconTop = (itemHeight - iconHeight) / 2 + itemTop;
                                if (align == Paint.Align.LEFT) {
                                    textX = (int) (textX + (iconWidth + CandidateView.DP_UNIT * 8.0F));
                                }
                                closeDrawable.setBounds(iconLeft, iconTop, iconWidth + iconLeft, iconHeight + iconTop);
                                closeDrawable.draw(canvas);
                            }
                            if (imeService.isEmojiCandidates()) {
                                drawPaint.setTextSize(mSmallTextSize);
                                canvas.drawText(EmojiDisplay.getInstance().toDisplayText(word), 0, word.length(), textX, textY,
                                        drawPaint);
                            } else {
                                canvas.drawText(word, 0, word.length(), textX, textY, drawPaint);
                            }
                            resetTextScale(drawPaint);
                            drawPaint.setTextSize(textSize);
                        }
                        // The layout is recorded after drawing, so any mirroring and hit state for
                        // this index are already applied.
                        recordCandidateLayout(size, index);
                        // Flag hits are copied only for the pressed item.
                        if (flagged && mPressedIndex == index) {
                            mAnyFlagHit = anyFlag;
                            mHasPictureIcon = secondFlag;
                            mThirdFlagHit = thirdFlag;
                        }
                        if (!pinyinAttached && !hideSymbolMarks) {
                            // mark short punctuation candidates with the English symbol badge
                            if ((hasPredictions || imeService.isSymbolMode() && imeService.getKeyboardMode() == 1) && word.length() > 0
                                    && word.length() <= 2 && word.charAt(0) < '\u00ff'
                                    && imeService.isSuggestedPunctuation(word.toString())) {
                                int margin = (int) (CandidateView.DP_UNIT * 2.0F);
                                int doubleMargin = margin * 2;
                                if (englishSymbolDrawable == null) {
                                    englishSymbolDrawable = ThemeResourceInterface.suggestionEnglishSymbol;
                                    // If the theme has no badge, the bundled drawable is stored in
                                    // the shared theme slot so later draws reuse it, and an
                                    // exception is reported.
                                    if (englishSymbolDrawable == null) {
                                        ThemeResourceInterface.suggestionEnglishSymbol = ResourceHelper.getResources()
                                                .getDrawable(R.drawable.english_symbol_iden);
                                        englishSymbolDrawable = ThemeResourceInterface.suggestionEnglishSymbol;
                                        BugTagsManager.reporter.agreePrivacyPolicy()
                                                .sendException(new Exception("suggestionEnglishSymbol null use default theme error theme "
                                                + ThemeManager.getCurrentThemeName()));
                                    }
                                    // The badge is drawn at alpha 200 out of 255.
                                    englishSymbolDrawable.setAlpha(200);
                                    DrawableUtils.mutate(englishSymbolDrawable);
                                }
                                canvas.translate(itemLeft, itemTop);
                                int iconWidth = englishSymbolDrawable.getIntrinsicWidth();
                                int iconHeight = englishSymbolDrawable.getIntrinsicHeight();
                                int iconLeft;
                                // A suggestionIconAlign of 1 centres the icons. Any other value
                                // places them at the right edge, inset by two margins.
                                if (ThemeResourceInterface.suggestionIconAlign == 1) {
                                    iconLeft = (itemWidth - iconWidth) / 2;
                                } else {
                                    iconLeft = itemWidth - iconWidth - doubleMargin;
                                }
                                englishSymbolDrawable.setBounds(iconLeft, margin, iconWidth + iconLeft, iconHeight + margin);
                                englishSymbolDrawable.draw(canvas);
                                canvas.translate(-itemLeft, -itemTop);
                            }
                        } else {
                            boolean scheduleHide;
                            if (canLongPress && !autoHideEnabled) {
                                scheduleHide = true;
                            } else {
                                scheduleHide = false;
                            }
                            // Type icons apply only to typed items that are not flagged. Every
                            // icon is scaled to the contact icon's height.
                            if (type != 0 && !flagged) {
                                int margin = (int) (CandidateView.DP_UNIT * 2.0F);
                                int doubleMargin = margin * 2;
                                drawables.clear();
                                this.mDrawableWidths.clear();
                                if (mContactIcon == null) {
                                    mContactIcon = ResourceHelper.getResources()
                                            .getDrawable(R.drawable.contact_name_iden);
                                    BugTagsManager.reporter.agreePrivacyPolicy()
                                            .sendException(new Exception("contact word iden  null  use default theme  "
                                            + ThemeManager.getCurrentThemeName()));
                                }
                                int iconHeight = mContactIcon.getIntrinsicHeight();
                                canvas.translate(itemLeft, itemTop);
                                boolean dotFlag = Engine.matchFlags(type, true);
                                boolean nameFlag = Engine.isEudwNameFlag(type);
                                boolean baseFlag = Engine.isBaseFlag(type);
                                int iconsWidth = 0;
                                // The fallback icon is shown on at most one item per frame. If
                                // computing it fails, the error is printed, the icon is skipped
                                // and a later item may try again.
                                if (Engine.isCecFlag(type) && !cecIconShown) {
                                    try {
                                        // Width is scaled to the shared height, keeping the aspect
                                        // ratio with integer division. A 40×20 icon at height 30
                                        // becomes 60 wide.
                                        int iconWidth = mFallbackIcon.getIntrinsicWidth() * iconHeight
                                                / mFallbackIcon.getIntrinsicHeight();
                                        iconsWidth = iconWidth + margin + 0;
                                        this.mDrawableWidths.add(Integer.valueOf(iconWidth));
                                        drawables.add(mFallbackIcon);
                                        cecIconShown = true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (nameFlag) {
                                    int iconWidth = mContactIcon.getIntrinsicWidth() * iconHeight / mContactIcon.getIntrinsicHeight();
                                    iconsWidth += iconWidth + margin;
                                    this.mDrawableWidths.add(Integer.valueOf(iconWidth));
                                    drawables.add(mContactIcon);
                                }
                                if (baseFlag) {
                                    Drawable wordIcon;
                                    if (CandidateTracker.getInstance().isKnownWord(word.toString(), null)) {
                                        wordIcon = knownWordIcon;
                                    } else {
                                        wordIcon = baseWordIcon;
                                    }
                                    int iconWidth = wordIcon.getIntrinsicWidth() * iconHeight
                                            / wordIcon.getIntrinsicHeight();
                                    iconsWidth += iconWidth + margin;
                                    this.mDrawableWidths.add(Integer.valueOf(iconWidth));
                                    drawables.add(wordIcon);
                                }
                                int iconLeft;
                                if (ThemeResourceInterface.suggestionIconAlign == 1) {
                                    iconLeft = (itemWidth - iconsWidth) / 2;
                                } else {
                                    iconLeft = itemWidth - iconsWidth - doubleMargin;
                                }
                                // Icons are laid left to right, each followed by one margin,
                                // starting from the computed left edge.
                                for (int iconIndex = 0; iconIndex < drawables.size(); iconIndex++) {
                                    Drawable drawable = drawables.get(iconIndex);
                                    int iconWidth = this.mDrawableWidths.get(iconIndex).intValue();
                                    drawable.setBounds(iconLeft, margin, iconLeft + iconWidth, iconHeight + margin);
                                    drawable.draw(canvas);
                                    iconLeft += iconWidth + margin;
                                }
                                if (dotFlag) {
                                    int dotWidth = dotDrawable.getIntrinsicWidth();
                                    int dotHeight = dotDrawable.getIntrinsicHeight();
                                    // The dot sits in the bottom-right corner of the cell.
                                    dotDrawable.setBounds(itemWidth - dotWidth, itemHeight - dotHeight, itemWidth, itemHeight);
                                    dotDrawable.draw(canvas);
                                }
                                // The delete badge sits at the top-left corner of the item at
                                // mDeletePosition.
                                if (mDeletePosition == index) {
                                    if (dividerDrawable == null) {
                                        dividerDrawable = resources.getDrawable(R.drawable.custom_word_delete);
                                        DrawableUtils.mutate(dividerDrawable);
                                    }
                                    int deleteWidth = dividerDrawable.getIntrinsicWidth();
                                    int deleteHeight = dividerDrawable.getIntrinsicHeight();
                                    dividerDrawable.setBounds(0, 0, deleteWidth, deleteHeight);
                                    dividerDrawable.draw(canvas);
                                }
                                canvas.translate(-itemLeft, -itemTop);
                                if (mPressedIndex == index) {
                                    if (nameFlag) {
                                        mHasEmojiHit = true;
                                    }
                                    if (dotFlag) {
                                        mHasDotHit = true;
                                    }
                                    if (baseFlag) {
                                        mHasDeleteHit = true;
                                    }
                                    // A pressed typed item with no contact, dot or base flag
                                    // counts as a delete action.
                                    if (!mHasEmojiHit && !mHasDotHit && !mHasDeleteHit) {
                                        mHasDeleteAction = true;
                                    }
                                }
                            }
                            if (mPressedIndex == index) {
                                int selectedType = mLastSelectedType = type;
                                // An untyped, unflagged press is also a delete action.
                                if (!flagged && (selectedType == 0 || mHasDeleteAction)) {
                                    mHasDeleteAction = true;
                                }
                                if (scheduleHide) {
                                    autoHideEnabled = true;
                                    this.handler2.removeMessages(10);
                                    CandidateHandler handler = this.handler2;
                                    handler.sendMessageDelayed(handler.obtainMessage(10), 500L);
                                }
                            }
                        }
                        // A registered listener gets the same 500 ms long-press message for a
                        // pressed item, armed only once.
                        if (mPressedIndex == index && longPressListener != null && canLongPress && !autoHideEnabled) {
                            autoHideEnabled = true;
                            this.handler2.removeMessages(10);
                            CandidateHandler handler = this.handler2;
                            handler.sendMessageDelayed(handler.obtainMessage(10), 500L);
                        }
                    }
                }
            }
            drawPaint.setTypeface(FontManager.getInstance().getTypeface(true, false, true));
            if (!hasSpecialKeys && !isEmojiMode) {
                // side bar with hide, delete, page and lock buttons
                int sideLeft = expandedWidth;
                // With a hint icon present, the side bar starts further left by the hint icon
                // width.
                if (fromHint) {
                    sideLeft -= ConfigConstants.HINT_ICON_WIDTH;
                }
                float top = scrollY;
                canvas.translate(0.0F, top);
                if (ThemeResourceInterface.suggestionDrawLine) {
                    drawPaint.setColor(ThemeResourceInterface.suggestionLineColor);
                    drawPaint.setStrokeWidth(0.0F);
                }
                drawPaint.setStrokeWidth(0.5F);
                int backY = -scrollY;
                canvas.translate(0.0F, backY);
                drawPaint.setColor(ThemeResourceInterface.backgroundColor);
                // The theme colour's alpha is scaled by alpha_. Alpha 200 with alpha_ 128 gives
                // 100.
                drawPaint.setAlpha(Color.alpha(drawPaint.getColor()) * alpha_ / 255);
                float sideLeftF = sideLeft;
                float right = getWidth();
                float bottom = getHeight() + scrollY;
                int expandedRows = 5;
                canvas.drawRect(sideLeftF, top, right, bottom, drawPaint);
                drawPaint.setAlpha(255);
                imeService.isSymbolMode();
                boolean showRevoke;
                // The revoke row appears only outside mode 23, when the service is ready and the
                // history is not empty. It turns four rows into five.
                if (imeService.getKeyboardMode() != 23 && imeService.isReady() && CommitHistory.getInstance().getCount() > 0) {
                    showRevoke = true;
                } else {
                    showRevoke = false;
                }
                int rows = !showRevoke ? 4 : expandedRows;
                // Rows share the height left after the padding. A height of 400 with padding 20
                // gives five rows of 76.
                int rowHeight = (getHeight() - (0 + verticalPadding)) / rows;
                int sideWidth = getWidth() - sideLeft;
                int rowTop;
                // Symbol mode has no hide row, so the delete row moves to the top.
                if (!imeService.isSymbolMode()) {
                    if (this.expandDrawable == null) {
                        this.expandDrawable = ThemeResourceInterface.candidatePageCollapse;
                        DrawableUtils.mutate(this.expandDrawable);
                    }
                    if (bubbleLeft == null) {
                        if (ThemeResourceInterface.candidatePageHide == null || ThemeResourceInterface.candidatePageHide.length == 0) {
                            ThemeResourceInterface.candidatePageHide = DefaultTheme.createPageHideDrawables();
                            BugTagsManager.reporter.agreePrivacyPolicy()
                                    .sendException(new Exception("candidatePageHide null use default theme error theme "
                                    + ThemeManager.getCurrentThemeName()));
                        }
                        bubbleLeft = ThemeResourceInterface.candidatePageHide[0];
                        bubbleLeft = DrawableUtils.mutate(bubbleLeft);
                    }
                    if (background == null) {
                        background = ThemeResourceInterface.candidatePageHide[1];
                        background = DrawableUtils.mutate(background);
                    }
                    Drawable hideIcon;
                    if (collapseMode) {
                        hideIcon = this.expandDrawable;
                    } else {
                        hideIcon = bubbleLeft;
                    }
                    if (hideIcon != null) {
                        canvas.translate(sideLeftF, scrollY + 0);
                        if (!scrollable && mPressedIndex == -1 && (mTouchY != -1 && mTouchY >= 0 && mTouchY < rowHeight + 0
                                && (touchX != -1 && touchX >= sideLeft && touchX < sideLeft + sideWidth))) {
                            float inset = CandidateView.DP_UNIT;
                            int insetX = (int) inset;
                            int insetY = (int) inset;
                            highlightDrawable2.setBounds(insetX, insetY, sideWidth - insetX, rowHeight - insetY);
                            highlightDrawable2.draw(canvas);
                            CharSequence first;
                            if (words != null && words.size() > 0) {
                                first = words.get(0);
                            } else {
                                // With no candidates, the hide press still carries the fixed text
                                // "goback".
                                first = "goback";
                            }
                            pendingText = first;
                            mPressedIndex = 65536;
                            mHasActiveSelection = true;
                            // When pressed, the hide icon is swapped for its pressed variant. The
                            // collapse icon keeps its image.
                            if (hideIcon.equals(bubbleLeft)) {
                                hideIcon = background;
                            }
                        }
                        int insetX = (sideWidth - hideIcon.getIntrinsicWidth()) / 2;
                        int insetY = (rowHeight - hideIcon.getIntrinsicHeight()) / 2;
                        hideIcon.setBounds(insetX, insetY, sideWidth - insetX, rowHeight - insetY);
                        hideIcon.draw(canvas);
                        canvas.translate(-sideLeft, backY + 0);
                    }
                    rowTop = 0 + rowHeight;
                } else {
                    rowTop = 0;
                }
                if (dividerDrawable2 == null) {
                    dividerDrawable2 = ThemeResourceInterface.candidateDeleteIcon;
                    DrawableUtils.mutate(dividerDrawable2);
                }
                if (dividerDrawable2 == null) {
                    ThemeResourceInterface.candidateDeleteIcon = ResourceHelper.getDrawable(R.drawable.emoji_delete);
                    dividerDrawable2 = ThemeResourceInterface.candidateDeleteIcon;
                    BugTagsManager.reporter.agreePrivacyPolicy()
                            .sendException(new Exception("candidateDeleteIcon null use default theme error theme "
                            + ThemeManager.getCurrentThemeName()));
                }
                canvas.translate(sideLeftF, scrollY + rowTop);
                Drawable deleteIcon = dividerDrawable2;
                if (!scrollable && mPressedIndex == -1 && mTouchY != -1 && mTouchY >= rowTop) {
                    int rowBottom = rowTop + rowHeight;
                    if (mTouchY < rowBottom && touchX != -1 && touchX >= sideLeft) {
                        int sideRight = sideLeft + sideWidth;
                        if (touchX < sideRight) {
                            pendingText = "DELETE_ACTION";
                            mPressedIndex = 65556;
                            mHasActiveSelection = true;
                            // The delete row's rectangle is recorded once while a long press is
                            // possible. It is cleared further down as soon as a different target
                            // is pressed.
                            if (!mDeleteRectSet && canLongPress) {
                                mDeleteRectSet = true;
                                clipRect.set(sideLeft, rowTop, sideRight, rowBottom);
                            }
                            float inset = CandidateView.DP_UNIT;
                            int insetX = (int) inset;
                            int insetY = (int) inset;
                            highlightDrawable2.setBounds(insetX, insetY, sideWidth - insetX, rowHeight - insetY);
                            highlightDrawable2.draw(canvas);
                            if (ThemeResourceInterface.candidateDeleteIconChecked == null) {
                                ThemeResourceInterface.candidateDeleteIconChecked = ResourceHelper.getDrawable(R.drawable.emoji_delete);
                                BugTagsManager.reporter.agreePrivacyPolicy()
                                        .sendException(new Exception("icon init fail use default Theme error theme:"
                                        + ThemeManager.getCurrentThemeName()));
                            }
                            // The pressed icon is a fresh copy from the constant state, so
                            // changing it leaves the shared theme drawable untouched.
                            deleteIcon = DrawableUtils.mutate(ThemeResourceInterface.candidateDeleteIconChecked.getConstantState()
                                    .newDrawable());
                        }
                    }
                }
                // Insets come from the unpressed icon, so the pressed icon fills the same bounds.
                int deleteInsetX = (sideWidth - dividerDrawable2.getIntrinsicWidth()) / 2;
                int deleteInsetY = (rowHeight - dividerDrawable2.getIntrinsicHeight()) / 2;
                deleteIcon.setBounds(deleteInsetX, deleteInsetY, sideWidth - deleteInsetX, rowHeight - deleteInsetY);
                deleteIcon.draw(canvas);
                float backX = -sideLeft;
                canvas.translate(backX, backY - rowTop);
                if (ThemeResourceInterface.candidatePagePrev == null) {
                    ThemeResourceInterface.candidatePagePrev = DefaultTheme.createPagePrevDrawables();
                    BugTagsManager.reporter.agreePrivacyPolicy()
                            .sendException(new Exception("candidatePagePrev null use default theme error theme "
                            + ThemeManager.getCurrentThemeName()));
                }
                if (this.arrowBack == null) {
                    this.arrowBack = ThemeResourceInterface.candidatePagePrev[0];
                    DrawableUtils.mutate(this.arrowBack);
                }
                if (arrowUp == null) {
                    arrowUp = ThemeResourceInterface.candidatePagePrev[1];
                    DrawableUtils.mutate(arrowUp);
                }
                if (cursorDrawable3 == null) {
                    cursorDrawable3 = ThemeResourceInterface.candidatePagePrev[2];
                    DrawableUtils.mutate(cursorDrawable3);
                }
                Drawable prevIcon;
                // The enabled icon appears only when scrolling up is possible. Presses on this row
                // are accepted only then.
                if (mCanScrollUp) {
                    prevIcon = this.arrowBack;
                } else {
                    prevIcon = cursorDrawable3;
                }
                if (prevIcon != null) {
                    rowTop += rowHeight;
                    canvas.translate(sideLeftF, scrollY + rowTop);
                    if (!scrollable && mCanScrollUp && mPressedIndex == -1 && mTouchY != -1 && mTouchY >= rowTop && mTouchY < rowTop + rowHeight
                            && touchX != -1 && touchX >= sideLeft && touchX < sideLeft + sideWidth) {
                        CharSequence first;
                        if (words != null && words.size() > 0) {
                            first = words.get(0);
                        } else {
                            first = null;
                        }
                        pendingText = first;
                        mPressedIndex = 65538;
                        mHasActiveSelection = true;
                        float inset = CandidateView.DP_UNIT;
                        int insetX = (int) inset;
                        int insetY = (int) inset;
                        highlightDrawable2.setBounds(insetX, insetY, sideWidth - insetX, rowHeight - insetY);
                        highlightDrawable2.draw(canvas);
                        if (mCanScrollUp) {
                            prevIcon = arrowUp;
                        }
                    }
                    int insetX = (sideWidth - prevIcon.getIntrinsicWidth()) / 2;
                    int insetY = (rowHeight - prevIcon.getIntrinsicHeight()) / 2;
                    prevIcon.setBounds(insetX, insetY, sideWidth - insetX, rowHeight - insetY);
                    prevIcon.draw(canvas);
                    canvas.translate(backX, backY - rowTop);
                }
                if (ThemeResourceInterface.candidatePageNext == null) {
                    ThemeResourceInterface.candidatePageNext = DefaultTheme.createPageNextDrawables();
                    BugTagsManager.reporter.agreePrivacyPolicy()
                            .sendException(new Exception("candidatePageNext null use default theme error theme "
                            + ThemeManager.getCurrentThemeName()));
                }
                if (this.bottomRightIcon == null) {
                    this.bottomRightIcon = ThemeResourceInterface.candidatePageNext[0];
                    DrawableUtils.mutate(this.bottomRightIcon);
                }
                if (iconDrawable == null) {
                    iconDrawable = ThemeResourceInterface.candidatePageNext[1];
                    DrawableUtils.mutate(iconDrawable);
                }
                if (pageNextFallback == null) {
                    pageNextFallback = ThemeResourceInterface.candidatePageNext[2];
                    DrawableUtils.mutate(pageNextFallback);
                }
                int nextTop = rowTop + rowHeight;
                Drawable nextIcon;
                // The enabled icon appears only when more content lies below. Presses on this row
                // are accepted only then.
                if (mCanScrollDown) {
                    nextIcon = this.bottomRightIcon;
                } else {
                    nextIcon = pageNextFallback;
                }
                if (nextIcon != null) {
                    canvas.translate(sideLeftF, scrollY + nextTop);
                    if (!scrollable && mCanScrollDown && mPressedIndex == -1 && mTouchY != -1 && mTouchY >= nextTop && mTouchY < nextTop + rowHeight
                            && touchX != -1 && (touchX >= sideLeft && touchX < sideLeft + sideWidth)) {
                        CharSequence first;
                        if (words != null && words.size() > 0) {
                            first = words.get(0);
                        } else {
                            first = null;
                        }
                        pendingText = first;
                        mPressedIndex = 65539;
                        mHasActiveSelection = true;
                        float inset = CandidateView.DP_UNIT;
                        int insetX = (int) inset;
                        int insetY = (int) inset;
                        highlightDrawable2.setBounds(insetX, insetY, sideWidth - insetX, rowHeight - insetY);
                        highlightDrawable2.draw(canvas);
                        if (mCanScrollDown) {
                            nextIcon = iconDrawable;
                        }
                    }
                    int insetX = (sideWidth - nextIcon.getIntrinsicWidth()) / 2;
                    int insetY = (rowHeight - nextIcon.getIntrinsicHeight()) / 2;
                    nextIcon.setBounds(insetX, insetY, sideWidth - insetX, rowHeight - insetY);
                    nextIcon.draw(canvas);
                    canvas.translate(backX, backY - nextTop);
                }
                if (showRevoke) {
                    nextTop += rowHeight;
                    // Both revoke icons are loaded again whenever either one is missing.
                    if (deleteOpenIcon == null || deleteClosedIcon == null) {
                        deleteOpenIcon = resources.getDrawable(R.drawable.del_open_icon);
                        deleteClosedIcon = ThemeResourceInterface.candidateDeleteIcon;
                        DrawableUtils.mutate(deleteOpenIcon);
                        DrawableUtils.mutate(deleteClosedIcon);
                    }
                    Drawable revokeIcon;
                    if (imeService.isDeleteOpen()) {
                        revokeIcon = deleteOpenIcon;
                    } else {
                        revokeIcon = deleteClosedIcon;
                    }
                    if (revokeIcon != null) {
                        canvas.translate(sideLeftF, scrollY + nextTop);
                        if (!scrollable && mPressedIndex == -1 && mTouchY != -1 && mTouchY >= nextTop && mTouchY < nextTop + rowHeight
                                && touchX != -1 && (touchX >= sideLeft && touchX < sideLeft + sideWidth)) {
                            // The highlight reaches past the row by half the top padding. A
                            // paddingTop of 8 gives bounds from -4 to rowHeight plus 4.
                            int inset = -paddingTop / 2;
                            highlightDrawable2.setBounds(4, inset, sideWidth - 4, rowHeight - inset);
                            highlightDrawable2.draw(canvas);
                            CharSequence first;
                            if (words != null && words.size() > 0) {
                                first = words.get(0);
                            } else {
                                first = null;
                            }
                            pendingText = first;
                            mPressedIndex = 65540;
                            mHasActiveSelection = true;
                        }
                        int insetX = (sideWidth - revokeIcon.getIntrinsicWidth()) / 2;
                        int insetY = (rowHeight - revokeIcon.getIntrinsicHeight()) / 2;
                        revokeIcon.setBounds(insetX, insetY, sideWidth - insetX, rowHeight - insetY);
                        revokeIcon.draw(canvas);
                        canvas.translate(backX, backY - nextTop);
                    }
                }
                if (imeService.isSymbolMode()) {
                    int lockTop = nextTop + rowHeight;
                    if (ThemeResourceInterface.functionKeyBackgrounds == null) {
                        ThemeResourceInterface.functionKeyBackgrounds = DefaultTheme.createFunctionKeyBackgrounds();
                    }
                    if (this.symbolLockedDrawable == null) {
                        this.symbolLockedDrawable = ThemeResourceInterface.functionKeyBackgrounds[2];
                        DrawableUtils.mutate(this.symbolLockedDrawable);
                    }
                    if (symbolUnlockedDrawable == null) {
                        symbolUnlockedDrawable = ThemeResourceInterface.functionKeyBackgrounds[0];
                        DrawableUtils.mutate(symbolUnlockedDrawable);
                    }
                    Drawable lockIcon;
                    if (imeService.isSymbolModeLocked()) {
                        lockIcon = this.symbolLockedDrawable;
                    } else {
                        lockIcon = symbolUnlockedDrawable;
                    }
                    if (lockIcon != null) {
                        canvas.translate(sideLeftF, scrollY + lockTop);
                        if (!scrollable && mPressedIndex == -1 && mTouchY != -1 && mTouchY >= lockTop && mTouchY < lockTop + rowHeight
                                && (touchX != -1 && (touchX >= sideLeft && touchX < sideLeft + sideWidth))) {
                            pendingText = "SymbolModeLocked";
                            mPressedIndex = 65557;
                            mHasActiveSelection = true;
                            float inset = CandidateView.DP_UNIT;
                            int insetX = (int) inset;
                            int insetY = (int) inset;
                            highlightDrawable2.setBounds(insetX, insetY, sideWidth - insetX, rowHeight - insetY);
                            highlightDrawable2.draw(canvas);
                        }
                        int insetX = (sideWidth - lockIcon.getIntrinsicWidth()) / 2;
                        int insetY = (rowHeight - lockIcon.getIntrinsicHeight()) / 2;
                        lockIcon.setBounds(insetX, insetY, sideWidth - insetX, rowHeight - insetY);
                        lockIcon.draw(canvas);
                        float backOffsetY = backY - lockTop;
                        canvas.translate(backX, backOffsetY);
                        canvas.translate(backX, backOffsetY);
                    }
                }
                // The expand button fills the reserved bottom strip below the scrollable area. It
                // is shown only for attached pages outside pinyin mode.
                if (!imeService.isSymbolMode() || imeService.isReady() || imeService.isEmojiCandidates()) {
                    int reserved = mBottomReserved;
                    int expandHeight = reserved - verticalPadding;
                    int expandTop = availableScrollHeight + paddingTop;
                    if (reserved > 0 && pinyinAttached && !imeService.isPinyinMode()) {
                        Drawable expandIcon = this.expandDrawable;
                        if (expandIcon != null) {
                            canvas.translate(sideLeftF, scrollY + expandTop);
                            if (!scrollable && mPressedIndex == -1 && mTouchY != -1 && mTouchY >= expandTop && mTouchY < expandTop + expandHeight
                                    && (touchX != -1 && (touchX >= sideLeft && touchX < sideLeft + sideWidth))) {
                                int inset = -paddingTop / 2;
                                highlightDrawable2.setBounds(4, inset, sideWidth - 4, expandHeight - inset);
                                highlightDrawable2.draw(canvas);
                                pendingText = words != null && words.size() > 0 ? words.get(0) : null;
                                mPressedIndex = 65537;
                                mHasActiveSelection = true;
                            }
                            int insetX = (sideWidth - expandIcon.getIntrinsicWidth()) / 2;
                            int insetY = (expandHeight - expandIcon.getIntrinsicHeight()) / 2;
                            expandIcon.setBounds(insetX, insetY, sideWidth - insetX, expandHeight - insetY);
                            expandIcon.draw(canvas);
                            canvas.translate(backX, backY - expandTop);
                        }
                    }
                }
                // The recorded delete rectangle is kept only while delete remains the pressed
                // target.
                if (mDeleteRectSet) {
                    int pressed = mPressedIndex;
                    if (pressed != -1 && pressed != 65556) {
                        mDeleteRectSet = false;
                    }
                }
            }
            drawPaint.setTypeface(typeface);
            // The stored scroll position is resynced whenever the view's scroll has changed since
            // it was last recorded.
            if (scrollOffsetY != scrollY) {
                syncScrollPosition();
            }
            // In handwriting state 1, pressing a real candidate posts a candidate update and ends
            // the draw.
            if (HandwriteManager.isHinPinyinSupported() && imeService.isHandwriting() && this.candidateState == 1) {
                int pressed = mPressedIndex;
                if (pressed >= 0 && pressed < size && !hasSpecialKeys) {
                    postUpdateCandidates();
                    return;
                }
            }
        }
    }
}
