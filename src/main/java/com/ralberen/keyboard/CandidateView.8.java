package com.ralberen.keyboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.CandidateMarker;
import com.ralberen.keyboard.core.WordCollectionManager;
import com.ralberen.biz.utils.log.ContentLogUtil;
import com.ralberen.keyboard.handwriting.HandwritingManager;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.theme.ThemeResources;
import com.ralberen.keyboard.util.KeyboardSettings;
import com.ralberen.keyboard.util.UiUtils;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.constant.Constants;
import com.cyralin.llibrary.utils.ResourceUtils;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Horizontal candidate strip. candidateWidths and candidateOffsets hold one slot per candidate, in
 * the same order as candidates, in content coordinates before scrolling.
 */
public class CandidateView extends View {

    public static final int CANDIDATE_PADDING_DP = 5;

    public static final int COLUMN_GAP = 5;

    /**
     * Pixel size of one dp, taken once when the class loads. Every margin and inset below is a
     * multiple of it.
     */
    public static final float DP_UNIT = UiUtils.dpToPx(1.0F);

    private static float emojiTextSize;

    private boolean pressedMixedCandidate;

    private Drawable selectedBackground;

    private Drawable backgroundDrawable;

    private int mPressedIndex;

    private boolean pressedEmoticon;

    public boolean isRtl;

    private boolean pressedContactWord;

    private boolean pressedSymbol;

    /**
     * Total laid-out width of all candidates. It is volatile so a write from another thread is
     * seen by the next draw pass.
     */
    private volatile int contentWidth2;

    private MiYuIMEService imeService;

    private Rect mPaddingRect;

    private int pressedCandidateType;

    private boolean pressHighlightDisabled;

    private Drawable markIcon;

    private int lastScrollX;

    private boolean pressedEmoji;

    private int textColor;

    private boolean pressedUserWord;

    private Drawable symbolIcon;

    private int pressedCandidateIndex;

    private boolean pressedCollectableWord;

    private boolean pressedMarkedWord;

    private boolean pressedPlainWord;

    private boolean wordInfoEnabled;

    private CharSequence pressedText;

    private boolean scrolling;

    private boolean wordInfoForced;

    private boolean pressedSpecialWord;

    private Drawable suggestionBackground;

    private Drawable candidateBackground;

    private String composingText;

    private List<CharSequence> candidates;

    private Set<String> blockedWords = null;

    private ArrayList<Integer> mCandidateTypes = null;

    private ArrayList<Integer> candidateIndices = null;

    private Rect mSelectionRect = new Rect();

    /**
     * -1 in either touch coordinate means no touch is in progress, and then nothing is drawn
     * pressed.
     */
    private int touchX = -1;

    private int mTouchY = -1;

    private boolean mHasPrefixText = false;

    /**
     * Parallel to candidateOffsets. The draw loop reads only up to the shorter of the two arrays
     * and the candidate list.
     */
    private int[] candidateWidths = new int[0];

    private int[] candidateOffsets = new int[0];

    private boolean mShowFirstAsDefault = true;

    private int alpha = 255;

    private boolean longPressPending = false;

    private boolean canLongPress = false;

    private boolean consumedTouch = false;

    /**
     * -1 means nothing is selected. The default highlight then falls on index 0.
     */
    private int selectedIndex = -1;

    private boolean altBackgroundMode = false;

    private boolean initialized = false;

    private int maxVisibleCount = 0;

    private int candidateMode;

    private int emojiWidth;

    private int emojiHeight;

    private boolean mixedCandidateMode;

    CandidateHandler handler2;

    /**
     * Scratch list parallel to mDrawableWidths. Both are cleared before each candidate's icon row
     * is built, so index k in one matches index k in the other.
     */
    List<Drawable> drawables;

    List<Integer> mDrawableWidths;

    private Drawable pressedBackground;

    private Drawable mContactIcon;

    private Drawable prefixIcon;

    private Drawable cloudIcon;

    private Drawable collectIcon;

    private Drawable collectedIcon;

    private Drawable userWordMark;

    private int highlightColor;

    private int paintDefaultColor;

    private int pressedTextColor;

    private Paint paint;

    private int textBaselineOffset;

    /**
     * index is the position in the candidate list and text is the candidate's string.
     */
    public interface OnCandidateSelectedListener {
        void onCandidateSelected(final int index, final String text);
    }

    /**
     * Draws the visible candidates and, as a side effect, recomputes every pressed* field from the
     * latest touch. Code that reads those fields sees the state of the last completed draw.
     */
    private void drawCandidates(Canvas canvas) {
        try {
            int height = getHeight();
            int width = getWidth();
            // Nothing is drawn while the list is null or empty, or before the view has a real size
            // (1 px or less in either dimension).
            if (this.candidates != null && this.candidates.size() != 0 && height > 1 && width > 1) {
                // The field is read once so the whole pass works on one list reference, even if
                // the field is reassigned meanwhile.
                List<CharSequence> candidates = this.candidates;
                // Only the first draw lays out candidates from offset 0 and sizes the background.
                // Later draws reuse the stored offsets and widths.
                if (!initialized) {
                    initialized = true;
                    layoutCandidates(0, false, candidates);
                    backgroundDrawable.setBounds(0, 0, width, height);
                }
                // Entries in this set are drawn with the icon typeface instead of the normal font.
                // The set is built once.
                if (blockedWords == null) {
                    blockedWords = new HashSet<>();
                    blockedWords.add(" ");
                    blockedWords.add("\ue02c");
                }
                // Padding is read from the view background once and cached. Only padding.top is
                // used below, as the top edge of every highlight.
                if (mPaddingRect == null) {
                    mPaddingRect = new Rect(0, 0, 0, 0);
                    if (getBackground() != null) {
                        getBackground().getPadding(mPaddingRect);
                    }
                }
                if (canvas != null && candidates.size() != 0) {
                    boolean rtl = isRightToLeft();
                    int size = candidates.size();
                    Rect padding = mPaddingRect;
                    Paint paint = this.paint;
                    int touchX = this.touchX;
                    int touchY = this.mTouchY;
                    boolean scrolling = this.scrolling;
                    int scrollX = getScrollX();
                    // Centres text vertically. For example, height 120, text size 40 and offset 10
                    // give (120 + 40 - 10) / 2 = 75.
                    int baseline = (int) (height + this.paint.getTextSize() - textBaselineOffset) / 2;
                    // Highlights run 2 dp past the bottom of the view. With 1 dp = 3 px, a height
                    // of 120 gives 126.
                    int itemBottom = (int) (DP_UNIT * 2.0F) + height;
                    Typeface typeface = paint.getTypeface();
                    boolean elasticScroll = isElasticScroll();
                    if (!initialized) {
                        initialized = true;
                        if (contentWidth2 < width && candidateMode == 2) {
                            int extra = (width - contentWidth2) / size;
                            if (extra > 0) {
                                for (int k = 0; k < size; k++) {
                                    candidateOffsets[k] += extra * k;
                                    candidateWidths[k] += extra;
                                }
                            }
                        }
                    }
                    // In keyboard mode 49, while composing, at most maxVisibleCount candidates are
                    // drawn.
                    if (imeService.isComposing() && imeService.getKeyboardMode() == 49) {
                        size = Math.min(size, maxVisibleCount);
                    }
                    float textSize = paint.getTextSize();
                    // Every pressed flag is cleared here and set again only for the item under the
                    // touch. With no touch, all of them stay cleared after the draw.
                    mPressedIndex = -1;
                    this.mSelectionRect.setEmpty();
                    pressedCandidateIndex = 0;
                    pressedUserWord = false;
                    pressedContactWord = false;
                    pressedCollectableWord = false;
                    pressedPlainWord = false;
                    pressedMarkedWord = false;
                    pressedMixedCandidate = false;
                    pressedCandidateType = 0;
                    pressedSpecialWord = false;
                    pressedEmoji = false;
                    pressedEmoticon = false;
                    pressedSymbol = false;
                    int scrollOffset;
                    // The visibility test uses a sign-adjusted offset in RTL. The press hit test
                    // below still uses raw scrollX.
                    if (rtl) {
                        scrollOffset = -scrollX;
                    } else {
                        scrollOffset = scrollX;
                    }
                    // A press is shown only while not scrolling, with a recorded touch that has
                    // not already been consumed.
                    int pressEnabled = !scrolling && touchX != -1 && touchY != -1 && !consumedTouch ? 1 : 0;
                    if (pressHighlightDisabled) {
                        pressEnabled = 0;
                    }
                    // Custom themes with background mode 1 re-pick, tint and set alpha on both
                    // backgrounds every draw, following altBackgroundMode. When inactive, the
                    // suggestion background reuses the candidate background.
                    if (ThemeManager.isCustomTheme() && ThemeResources.candidateBgMode == 1) {
                        this.candidateBackground = altBackgroundMode ? ThemeResources.candidateBackgroundActive
                                : ThemeResources.candidateBackground;
                        suggestionBackground = altBackgroundMode ? ThemeResources.suggestionBackgroundActive
                                : ThemeResources.candidateBackground;
                        this.candidateBackground = UiUtils.tintDrawable(this.candidateBackground);
                        this.candidateBackground.setAlpha(alpha);
                        suggestionBackground = UiUtils.tintDrawable(suggestionBackground);
                        suggestionBackground.setAlpha(alpha);
                    }
                    // Modes 1 and 3 need a suggestion background. If the theme has none, a plain
                    // colour is used and the miss is reported.
                    if (candidateMode == 1 || candidateMode == 3) {
                        if (suggestionBackground == null) {
                            suggestionBackground = new ColorDrawable(ThemeResources.suggestionBackgroundColor);
                            BugTagsManager.getInstance()
                                    .report(new Exception("mSuggestionBackground null  use default color error Theme "
                                    + ThemeManager.getThemeName()));
                        }
                        suggestionBackground.setBounds(-1, 0, contentWidth2, height);
                    }
                    String prefix;
                    int prefixWidth;
                    // With prefix text, the first candidate is trimmed and measured. Its width
                    // places the prefix icon, and this text is drawn in place of each item's own
                    // text.
                    if (mHasPrefixText) {
                        prefix = candidates.get(0).toString().trim();
                        prefixWidth = (int) paint.measureText(prefix, 0, prefix.length());
                    } else {
                        prefixWidth = 0;
                        prefix = null;
                    }
                    // Bounding by all three lengths keeps a layout with fewer slots than
                    // candidates from indexing past the arrays.
                    int count = Math.min(size, Math.min(candidateWidths.length, candidateOffsets.length));
                    int iconFontApplied = 0;
                    boolean emojiSeen = false;
                    boolean emoticonSeen = false;
                    boolean symbolSeen = false;
                    int cloudIconDrawn = 0;
                    // Items wholly left of the viewport are skipped. The loop ends at the first
                    // item past the right edge.
                    for (int index = 0; index < count; index++) {
                        int itemWidth = candidateWidths[index];
                        int left = candidateOffsets[index];
                        int right = left + itemWidth;
                        if (right > scrollOffset) {
                            // With elastic scroll, an item that starts inside the viewport is
                            // drawn even if it runs off the right edge. Otherwise, an item that
                            // does not fit entirely ends the loop.
                            if (elasticScroll) {
                                if (left >= scrollOffset + width) {
                                    break;
                                }
                            } else if (right > scrollOffset + width) {
                                break;
                            }
                            // If the list is shorter than the layout, the loop ends through the
                            // break after this block. Null or empty entries are skipped but the
                            // loop continues.
                            if (index < candidates.size()) {
                                CharSequence sequence = candidates.get(index);
                                if (sequence != null && sequence.length() > 0) {
                                    boolean systemEmoji = EmojiManager.useSystemEmoji();
                                    boolean drawAsEmoji;
                                    int special;
                                    int type;
                                    // A missing type entry counts as plain type 0. Emoji, special,
                                    // emoticon and symbol words all count as special. Only emoji
                                    // may be drawn as an image, and only when system emoji are
                                    // off.
                                    if (mCandidateTypes != null && index < mCandidateTypes.size()) {
                                        type = mCandidateTypes.get(index).intValue();
                                        if (Engine.isEmojiWord(type)) {
                                            drawAsEmoji = !systemEmoji;
                                            special = 1;
                                            // The *Seen flags stay set for the rest of the loop
                                            // once any earlier item matched. They are not reset
                                            // per item.
                                            emojiSeen = true;
                                        } else if (Engine.isSpecialWord(type)) {
                                            special = 1;
                                            drawAsEmoji = false;
                                        } else if (Engine.isEmoticonWord(type)) {
                                            special = 1;
                                            drawAsEmoji = false;
                                            emoticonSeen = true;
                                        } else {
                                            if (Engine.isSymbolWord(type)) {
                                                special = 1;
                                                symbolSeen = true;
                                            } else {
                                                special = 0;
                                            }
                                            drawAsEmoji = false;
                                        }
                                    } else {
                                        special = 0;
                                        type = 0;
                                        drawAsEmoji = false;
                                    }
                                    // Mixed candidates are encoded as "<tag>%27<text>".
                                    if (mixedCandidateMode && special == 0) {
                                        // Anything that does not split into exactly two parts is
                                        // drawn whole, tag included. Special words are never
                                        // split.
                                        String[] parts = sequence.toString().split("%27");
                                        if (parts != null && parts.length == 2) {
                                            sequence = parts[1];
                                            // With system emoji the text is converted. Otherwise,
                                            // a tag equal to getTag(1) switches the item to an
                                            // emoji image.
                                            if (systemEmoji) {
                                                sequence = EmojiManager.getInstance().toSystemEmoji(sequence);
                                            } else if (parts[0].equals(EmojiTagProvider.getInstance().getTag(1))) {
                                                drawAsEmoji = true;
                                                special = 1;
                                            }
                                        }
                                    }
                                    // A lone space is replaced by another icon-font glyph.
                                    // iconFontApplied makes setTypeface run only when switching
                                    // between icon and normal text. If the last drawn item is
                                    // blocked, the paint keeps the icon typeface.
                                    if (blockedWords.contains(sequence)) {
                                        if (sequence.equals(" ")) {
                                            sequence = "\ue00b";
                                        }
                                        paint.setTypeface(FontManager.getInstance().getIconTypeface());
                                        iconFontApplied = 1;
                                    } else if (iconFontApplied != 0) {
                                        paint.setTypeface(typeface);
                                        iconFontApplied = 0;
                                    }
                                    // The disabled colour replaces the normal colour, but a press
                                    // or a mode highlight below still overrides it.
                                    int color = imeService.isCandidateDisabled()
                                            ? ThemeResources.candidateDisabledTextColor : textColor;
                                    int pressedHere;
                                    // Only the first item containing the touch becomes pressed.
                                    // touchX + scrollX is a content coordinate. The left edge is
                                    // inclusive and the right exclusive, so two adjacent items
                                    // never both match.
                                    if (pressEnabled != 0 && mPressedIndex == -1) {
                                        int touchPos = touchX + scrollX;
                                        if (touchPos >= left && touchPos < right && touchY >= 0) {
                                            int pressBottom = itemBottom;
                                            // Touches at or below the extended item bottom do not
                                            // press anything.
                                            if (touchY < pressBottom) {
                                                // Drawing is translated to the item's origin so the
                                                // bounds are item-relative. Translating back keeps
                                                // the canvas at the content origin for the next
                                                // item.
                                                canvas.translate(left, 0);
                                                pressedBackground.setBounds(0, padding.top, itemWidth, itemBottom);
                                                pressedBackground.draw(canvas);
                                                canvas.translate(-left, 0);
                                                color = pressedTextColor;
                                                pressedText = sequence;
                                                Rect selectionRect = this.mSelectionRect;
                                                // The selection rect is stored in view coordinates,
                                                // with the scroll removed.
                                                int rectLeft = left - scrollX;
                                                selectionRect.set(rectLeft, 0, rectLeft + itemWidth, pressBottom);
                                                mPressedIndex = index;
                                                // A press in mixed mode queues message 10 after 500
                                                // ms. removeMessages first and longPressPending keep
                                                // only one queued at a time.
                                                if (mixedCandidateMode) {
                                                    pressedMixedCandidate = true;
                                                    if (canLongPress && !longPressPending && !getShowContactInfo()) {
                                                        longPressPending = true;
                                                        handler2.removeMessages(10);
                                                        handler2.sendMessageDelayed(handler2.obtainMessage(10), 500L);
                                                    }
                                                }
                                                // pressedCandidateIndex stays 0 unless word info is
                                                // on and a mapping exists for this index.
                                                if (wordInfoEnabled && candidateIndices != null
                                                        && index < candidateIndices.size()) {
                                                    pressedCandidateIndex = candidateIndices.get(index).intValue();
                                                }
                                                pressedHere = 1;
                                            } else {
                                                pressedHere = 0;
                                            }
                                        } else {
                                            pressedHere = 0;
                                        }
                                    } else {
                                        pressedHere = 0;
                                    }
                                    // Mode 2 always uses the highlight colour and puts the pressed
                                    // background behind the selected language. Modes other than 1,
                                    // 2 and 3 get no extra highlight.
                                    if (candidateMode != 1 && candidateMode != 3) {
                                        if (candidateMode == 2) {
                                            color = highlightColor;
                                            if (index == imeService.getSelectedLanguageIndex()) {
                                                canvas.translate(left, 0);
                                                pressedBackground.setBounds(0, padding.top, itemWidth, itemBottom);
                                                pressedBackground.draw(canvas);
                                                canvas.translate(-left, 0);
                                            }
                                        }
                                    } else if (altBackgroundMode) {
                                        // The alternate background marks only the selected index,
                                        // and only while a selection is active or prediction is
                                        // running.
                                        if ((imeService.isSelectionActive() || imeService.isPredicting(true))
                                                && selectedIndex == index) {
                                            canvas.translate(left, 0);
                                            pressedBackground.setBounds(0, padding.top, itemWidth, itemBottom);
                                            pressedBackground.draw(canvas);
                                            canvas.translate(-left, 0);
                                            color = highlightColor;
                                        }
                                    } else if (imeService.isComposing() && MiYuIMEService.sHighlightCandidates
                                            && !imeService.isPredicting(true)) {
                                        // While composing with highlighting on, every non-pressed
                                        // item gets the candidate background and the selected item
                                        // gets the selected background.
                                        canvas.translate(left, 0);
                                        if (selectedIndex == index) {
                                            selectedBackground.setBounds(0, padding.top, itemWidth, itemBottom);
                                            selectedBackground.draw(canvas);
                                            if (mShowFirstAsDefault) {
                                                color = highlightColor;
                                            }
                                        } else if (mPressedIndex != index) {
                                            this.candidateBackground.setBounds(0, padding.top, itemWidth, itemBottom);
                                            this.candidateBackground.draw(canvas);
                                        }
                                        canvas.translate(-left, 0);
                                    } else if (mPressedIndex != index && pressedHere == 0) {
                                        canvas.translate(left, 0);
                                        if ((selectedIndex < 0 && index == 0 || index == selectedIndex)
                                                && !imeService.isCandidateDisabled()
                                                && (candidateMode != 3 || KeyboardSettings.isFuzzyHighlightEnabled())
                                                && (!mixedCandidateMode || !imeService.isMixedInputLocked())
                                                && pressEnabled == 0) {
                                            if (mShowFirstAsDefault && selectedIndex < 0) {
                                                color = highlightColor;
                                            } else {
                                                selectedBackground.setBounds(0, padding.top, itemWidth, itemBottom);
                                                selectedBackground.draw(canvas);
                                                if (selectedIndex >= 0 && mShowFirstAsDefault) {
                                                    color = pressedTextColor;
                                                }
                                            }
                                        }
                                        canvas.translate(-left, 0);
                                    }
                                    // The prefix icon is drawn only when there is exactly one
                                    // candidate.
                                    if (candidates.size() == 1 && mHasPrefixText) {
                                        canvas.translate(left, 0);
                                        int intrinsicWidth = this.prefixIcon.getIntrinsicWidth();
                                        int intrinsicHeight = this.prefixIcon.getIntrinsicHeight();
                                        int top = (int) DP_UNIT;
                                        int margin = (int) (DP_UNIT * 8.0F);
                                        int iconLeft;
                                        if (ThemeResources.candidateIconGravity == 1) {
                                            // Gravity 1 centres the icon over the prefix text.
                                            // Otherwise it is clamped to end 1 dp before the
                                            // item's right edge. It is then shifted by the same 8
                                            // dp margin as the prefix text. For example, prefix
                                            // width 200, item width 180, icon 24 and 1 dp = 3 px
                                            // give min(200, 153) + 24 = 177.
                                            iconLeft = (prefixWidth - intrinsicWidth) / 2;
                                        } else {
                                            iconLeft = Math.min(prefixWidth, itemWidth - intrinsicWidth - top);
                                        }
                                        Drawable prefixIcon = this.prefixIcon;
                                        int iconX = margin + iconLeft;
                                        prefixIcon.setBounds(iconX, top, intrinsicWidth + iconX, intrinsicHeight + top);
                                        this.prefixIcon.draw(canvas);
                                        canvas.translate(-left, 0);
                                    }
                                    // These reflect whether any such item was seen up to and
                                    // including this one, not only the pressed item's own kind.
                                    if (special != 0 && mPressedIndex == index) {
                                        pressedEmoji = emojiSeen;
                                        pressedEmoticon = emoticonSeen;
                                        pressedSymbol = symbolSeen;
                                    }
                                    // Without word info, only the mark icon or the symbol hint can
                                    // appear. With word info on or forced, the word-type icons are
                                    // drawn instead.
                                    if (!wordInfoEnabled && !wordInfoForced) {
                                        if (imeService.isMarkEnabled() && !imeService.isMarkSuppressed(true)) {
                                            if (!imeService.isMarkHidden() && CandidateMarker.hasMark(sequence.toString())
                                                    && CandidateMarker.isMarkValid(
                                                    CandidateMarker.parse(sequence.toString())[0])) {
                                                int top = (int) DP_UNIT;
                                                int margin = top * 2;
                                                // The theme's mark icon is fetched once, and alpha
                                                // 200 and tint are applied to it on that first use
                                                // only.
                                                if (markIcon == null) {
                                                    markIcon = ThemeResources.candidateMarkIcon;
                                                    markIcon.setAlpha(200);
                                                    UiUtils.tintDrawable(markIcon);
                                                }
                                                canvas.translate(left, 0);
                                                int intrinsicWidth = markIcon.getIntrinsicWidth();
                                                int intrinsicHeight = markIcon.getIntrinsicHeight();
                                                int iconLeft;
                                                if (ThemeResources.candidateIconGravity == 1) {
                                                    iconLeft = (itemWidth - intrinsicWidth) / 2;
                                                } else {
                                                    // When not centred, the icon is right-aligned with a
                                                    // 2 dp margin from the item edge.
                                                    iconLeft = itemWidth - intrinsicWidth - margin;
                                                }
                                                markIcon.setBounds(iconLeft, top, intrinsicWidth + iconLeft,
                                                        intrinsicHeight + top);
                                                markIcon.draw(canvas);
                                                canvas.translate(-left, 0);
                                                if (mPressedIndex == index) {
                                                    pressedMarkedWord = true;
                                                    if (canLongPress && !longPressPending) {
                                                        longPressPending = true;
                                                        handler2.removeMessages(10);
                                                        handler2.sendMessageDelayed(handler2.obtainMessage(10), 500L);
                                                    }
                                                }
                                            }
                                        } else if (mixedCandidateMode && imeService.isSymbolHintEnabled()
                                                && (imeService.isNumberKeyboard() || imeService.isSymbolKeyboard())
                                                && sequence.length() <= 2 && sequence.charAt(0) < '\u00ff'
                                                && imeService.hasSymbolHint(sequence.toString())) {
                                            int top = (int) (DP_UNIT * 2.0F);
                                            int margin = top * 2;
                                            if (symbolIcon == null) {
                                                symbolIcon = ThemeResources.candidateSymbolIcon;
                                                symbolIcon.setAlpha(200);
                                                UiUtils.tintDrawable(symbolIcon);
                                            }
                                            canvas.translate(left, 0);
                                            int intrinsicWidth = symbolIcon.getIntrinsicWidth();
                                            int intrinsicHeight = symbolIcon.getIntrinsicHeight();
                                            int iconLeft;
                                            if (ThemeResources.candidateIconGravity == 1) {
                                                iconLeft = (itemWidth - intrinsicWidth) / 2;
                                            } else {
                                                iconLeft = itemWidth - intrinsicWidth - margin;
                                            }
                                            symbolIcon.setBounds(iconLeft, top, intrinsicWidth + iconLeft,
                                                    intrinsicHeight + top);
                                            symbolIcon.draw(canvas);
                                            canvas.translate(-left, 0);
                                        }
                                    } else {
                                        // Captured before any icon is drawn, so the long-press
                                        // decision uses the state at the start of this item.
                                        int scheduleLongPress;
                                        if (canLongPress && !longPressPending) {
                                            scheduleLongPress = 1;
                                        } else {
                                            scheduleLongPress = 0;
                                        }
                                        // Word-type icons are drawn only for typed, non-special
                                        // words.
                                        if (type != 0 && special == 0) {
                                            int spacing = (int) DP_UNIT;
                                            int margin = spacing * 2;
                                            drawables.clear();
                                            mDrawableWidths.clear();
                                            // Falls back to a bundled icon when the theme lacks
                                            // one, and reports the miss.
                                            if (mContactIcon == null) {
                                                mContactIcon = ResourceUtils.getResources()
                                                        .getDrawable(R.drawable.contact_name_iden);
                                                BugTagsManager.getInstance()
                                                        .report(new Exception("contact word iden  null  use default theme  "
                                                        + ThemeManager.getThemeName()));
                                            }
                                            // All icons are scaled to the contact icon's height
                                            // with their aspect kept. For example, with a contact
                                            // icon 40×20 and a cloud icon 30×30, the cloud is
                                            // drawn 30 × 20 / 30 = 20 px wide.
                                            int iconHeight = mContactIcon.getIntrinsicHeight();
                                            boolean userWord;
                                            // When only forced, type 1 alone counts as a user
                                            // word, and contact, collect and cloud icons never
                                            // appear.
                                            if (wordInfoEnabled) {
                                                userWord = Engine.isUserWord(type, true);
                                            } else if (type == 1) {
                                                userWord = true;
                                            } else {
                                                userWord = false;
                                            }
                                            boolean contactWord;
                                            if (wordInfoEnabled) {
                                                contactWord = Engine.isContactWord(type);
                                            } else {
                                                contactWord = false;
                                            }
                                            boolean collectableWord;
                                            if (wordInfoEnabled) {
                                                collectableWord = Engine.isCollectableWord(type);
                                            } else {
                                                collectableWord = false;
                                            }
                                            boolean cloudWord;
                                            if (wordInfoEnabled) {
                                                cloudWord = Engine.isCloudWord(type);
                                            } else {
                                                cloudWord = false;
                                            }
                                            canvas.translate(left, 0);
                                            int iconsWidth;
                                            if (contactWord) {
                                                int scaledWidth = mContactIcon.getIntrinsicWidth() * iconHeight
                                                        / mContactIcon.getIntrinsicHeight();
                                                iconsWidth = scaledWidth + spacing;
                                                mDrawableWidths.add(Integer.valueOf(scaledWidth));
                                                drawables.add(mContactIcon);
                                            } else {
                                                iconsWidth = 0;
                                            }
                                            // At most one cloud icon is drawn per pass. The word
                                            // is reported on every draw that shows it. A failure
                                            // here is swallowed so the rest of the item still
                                            // draws.
                                            if (cloudWord && cloudIconDrawn == 0) {
                                                try {
                                                    ContentLogUtil.ExtraLogCollector.crcStatus = "1";
                                                    if (imeService != null && imeService.getWordReporter() != null
                                                            && !TextUtils.isEmpty(sequence)) {
                                                        imeService.getWordReporter().report(sequence.toString());
                                                    }
                                                    int scaledWidth = cloudIcon.getIntrinsicWidth() * iconHeight
                                                            / cloudIcon.getIntrinsicHeight();
                                                    iconsWidth += scaledWidth + spacing;
                                                    mDrawableWidths.add(Integer.valueOf(scaledWidth));
                                                    drawables.add(cloudIcon);
                                                    cloudIconDrawn = 1;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (collectableWord) {
                                                Drawable drawable;
                                                if (WordCollectionManager.getInstance()
                                                        .isCollected(sequence.toString(), null)) {
                                                    drawable = collectedIcon;
                                                } else {
                                                    drawable = collectIcon;
                                                }
                                                int scaledWidth = drawable.getIntrinsicWidth() * iconHeight
                                                        / drawable.getIntrinsicHeight();
                                                iconsWidth += scaledWidth + spacing;
                                                mDrawableWidths.add(Integer.valueOf(scaledWidth));
                                                drawables.add(drawable);
                                            }
                                            // iconsWidth includes one spacing per icon. Gravity 1
                                            // centres the row; otherwise it is right-aligned with
                                            // a 2 dp margin.
                                            int iconX = ThemeResources.candidateIconGravity == 1
                                                    ? (itemWidth - iconsWidth) / 2
                                                    : itemWidth - iconsWidth - margin;
                                            for (int k = 0; k < drawables.size(); k++) {
                                                Drawable drawable = drawables.get(k);
                                                int drawableWidth = mDrawableWidths.get(k).intValue();
                                                drawable.setBounds(iconX, spacing, iconX + drawableWidth,
                                                        iconHeight + spacing);
                                                drawable.draw(canvas);
                                                iconX += drawableWidth + spacing;
                                            }
                                            if (userWord) {
                                                if (sequence != null && sequence.toString() != null
                                                        && StringUtils.getWordFlag(sequence.toString()) == 1) {
                                                    Constants.mExceptionFlag = 1;
                                                    StringUtils.reportWord(sequence.toString());
                                                }
                                                // The mark's bottom is itemBottom minus 2 dp, which
                                                // equals the view's own bottom edge.
                                                int markWidth = userWordMark.getIntrinsicWidth();
                                                int markHeight = userWordMark.getIntrinsicHeight();
                                                userWordMark.setBounds(itemWidth - markWidth,
                                                        itemBottom - markHeight - (int) (DP_UNIT * 2.0F), itemWidth,
                                                        itemBottom - (int) (DP_UNIT * 2.0F));
                                                userWordMark.draw(canvas);
                                            }
                                            canvas.translate(-left, 0);
                                            if (mPressedIndex == index) {
                                                if (contactWord) {
                                                    pressedContactWord = true;
                                                }
                                                if (userWord) {
                                                    pressedUserWord = true;
                                                }
                                                if (collectableWord) {
                                                    pressedCollectableWord = true;
                                                }
                                                // The plain-word flag is set only when none of the
                                                // other three were set in this pass.
                                                if (!pressedContactWord && !pressedUserWord && !pressedCollectableWord) {
                                                    pressedPlainWord = true;
                                                }
                                            }
                                        }
                                        if (mPressedIndex == index) {
                                            // A pressed non-special item with type 0 also counts
                                            // as plain.
                                            int pressedType = pressedCandidateType = type;
                                            if (special == 0 && (pressedType == 0 || pressedPlainWord)) {
                                                pressedPlainWord = true;
                                            }
                                            if (scheduleLongPress != 0) {
                                                longPressPending = true;
                                                handler2.removeMessages(10);
                                                handler2.sendMessageDelayed(handler2.obtainMessage(10), 500L);
                                            }
                                        }
                                    }
                                    markCandidateDrawn(count, index);
                                    if (drawAsEmoji) {
                                        Drawable drawable = EmojiManager.getInstance()
                                                .getEmojiDrawable(sequence.toString());
                                        if (drawable != null) {
                                            canvas.translate(left, 0);
                                            // Centres the emoji image. For example, item width 100
                                            // and emoji width 60 give a 20 px inset on each side.
                                            // The index label is drawn only when a drawable was
                                            // found.
                                            int insetX = (itemWidth - emojiWidth) / 2;
                                            int insetY = (itemBottom - emojiHeight) / 2;
                                            drawable.setBounds(insetX, insetY, itemWidth - insetX, itemBottom - insetY);
                                            UiUtils.tintDrawable(drawable);
                                            drawable.draw(canvas);
                                            canvas.translate(-left, 0);
                                            drawIndexLabel(canvas, paint, left, index);
                                        }
                                    } else {
                                        CharSequence text = fitText(paint, sequence.toString(), itemWidth, false);
                                        paint.setColor(color);
                                        if (EmojiManager.getInstance().isEmoji(text.toString())) {
                                            // Emoji text is drawn at the emoji size, then the size
                                            // is restored for the following items.
                                            float normalTextSize = paint.getTextSize();
                                            paint.setTextSize(emojiTextSize);
                                            canvas.drawText(text, 0, text.length(), left + itemWidth / 2, baseline, paint);
                                            paint.setTextSize(normalTextSize);
                                            drawIndexLabel(canvas, paint, left, index);
                                        } else if (mHasPrefixText) {
                                            int margin = (int) (DP_UNIT * 8.0F);
                                            paint.setTextAlign(Paint.Align.LEFT);
                                            canvas.drawText(prefix, 0, prefix.length(), left + margin, baseline, paint);
                                            paint.setTextAlign(Paint.Align.CENTER);
                                        } else if (candidateMode == 12) {
                                            paint.setTextAlign(Paint.Align.LEFT);
                                            int length = text.length();
                                            left += 30;
                                            canvas.drawText(text, 0, length, left, baseline, paint);
                                            paint.setTextAlign(Paint.Align.CENTER);
                                        } else {
                                            canvas.drawText(text, 0, text.length(), left + itemWidth / 2, baseline, paint);
                                            drawIndexLabel(canvas, paint, left, index);
                                        }
                                        resetTextScale(paint);
                                        paint.setColor(paintDefaultColor);
                                    }
                                    // Restores the size read before the loop, so no per-item size
                                    // change carries over to the next item.
                                    paint.setTextSize(textSize);
                                }
                                continue;
                            }
                            break;
                        }
                    }
                    // Fill the over-scrolled area beyond the candidates with the item background.
                    if (elasticScroll) {
                        canvas.save();
                        // The clip limits the fill to the gap left of 0 when scrolled before the
                        // start, or to the gap after contentWidth2 when scrolled past the end.
                        // Translating by scrollX makes bounds 0..width cover the visible window.
                        if (scrollX < -1) {
                            canvas.clipRect(scrollX, 0, -1, height);
                        }
                        if (scrollX > 0) {
                            int contentWidth = contentWidth2;
                            canvas.clipRect(contentWidth, 0, scrollX + contentWidth, height);
                        }
                        canvas.translate(scrollX, 0.0F);
                        if (scrollX != 0) {
                            this.candidateBackground.setBounds(0, 0, width, height + (int) (DP_UNIT * 2.0F));
                            this.candidateBackground.draw(canvas);
                        }
                        canvas.translate(-scrollX, 0.0F);
                        canvas.restore();
                    }
                    // Compared in the same sign convention as the visibility offset, so RTL
                    // scrolling is detected as well.
                    if (lastScrollX != (rtl ? -scrollX : scrollX)) {
                        onCandidateScrolled();
                    }
                    // The handwriting preview shows only in mode 1, for a pressed index that was
                    // actually drawn.
                    if (HandwritingManager.isHandwritingEnabled() && imeService.isHandwritingPreviewEnabled()
                            && candidateMode == 1 && mPressedIndex >= 0 && mPressedIndex < count) {
                        showHandwritingPreview();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is reported instead of thrown. The frame may then be partly drawn, and
            // the paint may keep a changed size, colour, typeface or alignment.
            BugTagsManager.getInstance().report(e);
        }
    }
}
