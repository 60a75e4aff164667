package com.ralberen.keyboard;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.handwriting.HandwritingPanel;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.util.CandidateTouchHelper;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.view.CandidateTextView;
import com.ralberen.keyboard.view.candidatelayout.CandidateLayout;
import com.ralberen.keyboard.view.candidatelayout.CandidateRegionView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Candidate bar view. The pixel dimensions are fixed when the class loads, so they do not follow a
 * later change in the value returned by DrawableUtils.toPixels.
 */
public class CandidateView extends View {

    /**
     * Receives the tapped candidate's position in the list together with its text.
     */
    public interface CandidateSelectListener {
        void onCandidateSelected(int position, String word);
    }
    /**
     * Several constants below share a value under different names, such as CODE_65540 and
     * CODE_65540B, or SIZE_10 through SIZE_10F. Each is independent, so editing one does not
     * update its equal-valued partners.
     */
    private static final int SIZE_5 = 5;
    public static final int SIZE_3 = 3;
    public static final int SIZE_2 = 2;
    /**
     * A single U+2026 character, counted as one char when lengths are compared.
     */
    private static final String ELLIPSIS = "\u2026";
    public static final int ACTION_NONE = 0;
    private static final int SIZE_3B = 3;
    private static final int CODE_65540 = 65540;
    private static final int SIZE_17 = 17;
    private static final int ZERO = 0;
    private static final int SIZE_13 = 13;
    private static final int CODE_65536 = 65536;
    private static final int SIZE_23 = 23;
    private static final int SIZE_20 = 20;
    private static final int SIZE_19 = 19;
    public static final int SIZE_12 = 12;
    private static final int FLAG_1 = 1;
    private static final int SIZE_6 = 6;
    private static final int CODE_65538 = 65538;
    private static final int CODE_65539 = 65539;
    private static final int SIZE_11 = 11;
    public static final int SIZE_6B = 6;
    private static final int CODE_65557 = 65557;
    private static final int CODE_65543 = 65543;
    private static final int SIZE_10 = 10;
    private static final int SIZE_50 = 50;
    private static final int SIZE_10B = 10;
    public static final int SIZE_2B = 2;
    private static final int SIZE_5B = 5;
    public static final int SIZE_11B = 11;
    private static final int SIZE_16 = 16;
    private static final int CODE_65555 = 65555;
    private static final int FLAG_1B = 1;
    private static final int CODE_65537 = 65537;
    public static final int SIZE_2C = 2;
    private static final int FLAG_1C = 1;
    private static final int SIZE_15 = 15;
    private static final int SIZE_18 = 18;
    public static final int FLAG_1D = 1;
    private static final int SIZE_10C = 10;
    private static final int SIZE_2D = 2;
    private static final int CODE_65541 = 65541;
    private static final int SIZE_4 = 4;
    private static final int CODE_65540B = 65540;
    private static final int SIZE_7 = 7;
    private static final int SIZE_14 = 14;
    public static final int SIZE_5C = 5;
    public static final int SIZE_8 = 8;
    private static final int CODE_65536B = 65536;
    private static final String UNDERSCORES = "__";
    private static final int SIZE_200 = 200;
    private static final int SIZE_2E = 2;
    private static final int SIZE_2F = 2;
    private static final int ZERO_B = 0;
    private static final int SIZE_5D = 5;
    /**
     * Static, so all CandidateView instances share this popup; sharedTextView below is shared the
     * same way.
     */
    private static PopupWindow sharedPopup;
    public static final int MODE_DEFAULT = 0;
    private static final int SIZE_5E = 5;
    private static final int SIZE_3C = 3;
    private static final int FLAG_1E = 1;
    /**
     * Holds the same single private-use character as separatorString, so a match against either
     * constant matches the same text.
     */
    public static final String separatorMarker = "\ue00c";
    private static final int CODE_65536C = 65536;
    private static final int SIZE_10D = 10;
    private static final int SIZE_22 = 22;
    public static final int SIZE_5F = 5;
    private static final int CODE_65537B = 65537;
    private static final int ZERO_C = 0;
    private static final int SIZE_12B = 12;
    private static final int CODE_65554 = 65554;
    public static final int MODE_DEFAULT2 = 0;
    private static final int CODE_65556 = 65556;
    private static TextView sharedTextView;
    private static final int CODE_65542 = 65542;
    private static final int SIZE_8B = 8;
    private static final boolean DEBUG = false;
    public static final int FLAG_1F = 1;
    private static final int CODE_65539B = 65539;
    private static final int SIZE_6C = 6;
    private static final int CODE_65537C = 65537;
    private static final int CODE_65538B = 65538;
    private static final int CODE_65545 = 65545;
    private static final int SIZE_500 = 500;
    private static final int NO_SELECTION = -1;
    private static final int CODE_65535 = 65535;
    private static final int SIZE_10E = 10;
    public static final String separatorString = "\ue00c";
    public static final int SIZE_2G = 2;
    private static final int SIZE_21 = 21;
    private static final int FLAG_1G = 1;
    private static final int SIZE_120 = 120;
    public static final int SIZE_10F = 10;
    public static final int SIZE_3D = 3;
    private static final List<CharSequence> EMPTY_CANDIDATES = new ArrayList<>();
    /**
     * Public, static and mutable, so one assignment switches it for every instance at once.
     */
    public static boolean debugMode = false;
    /**
     * Computed once at class load from DrawableUtils.toPixels(1.0F). It must stay declared above
     * the static block: static initializers run in source order, so moving it below would leave dp
     * at 0.0 and every dimension at 0.
     */
    public static final float DP_UNIT = DrawableUtils.toPixels(1.0F);
    private static final int DIMEN_26DP;
    private static final int DIMEN_54DP;
    private static final int DIMEN_5DP;
    private static final int DIMEN_60DP;
    private static final int DIMEN_50DP;
    private static final int DIMEN_20DP;
    private static final int DIMEN_2DP;
    private static final int DIMEN_5DP_B;
    private static final int DIMEN_8DP;
    public static final int DIMEN_10DP;
    private static final int DIMEN_14DP;
    private static float textSize20Dp;
    private static final float DIMEN_300DP;
    private static final float DIMEN_2000DP;
    private static final int DIMEN_8DP_B;
    private boolean pendingReset;
    private Drawable backgroundDrawable;
    private int lastTouchX;
    private boolean cloudPending;
    private int lastOffset;
    private float dimTextSize;
    private Drawable selectorDrawable;
    private int sideMargin;
    private PopupWindow previewPopup;
    private Drawable dividerDrawable;
    private Drawable separatorDrawable;
    private Drawable cloudIcon;
    private Drawable cloudBackground;
    private Drawable highlightDrawable;
    private int[] candidateWidths;
    private int lastHeight;
    private int cloudLastRight;
    Typeface typeface;
    private Drawable pressedBackground;
    private boolean horizontalSwipe;
    private float cachedScale;
    public boolean isRtl;
    private boolean mCanScrollUp;
    private ImageView leftArrowView;
    private Drawable focusBackground;
    private ImageView rightArrowView;
    private Drawable moreDrawable;
    private int cloudHeight;
    private PopupWindow detailPopup;
    private Drawable bottomShadowDrawable;
    private boolean mCanScrollDown;
    private HandwritingPanel handwritingPanel;
    private CandidateSlot firstSlot;
    private Drawable edgeShadowDrawable;
    private boolean isComposingMode;
    /**
     * volatile makes a write from one thread visible to readers on another. A compound update such
     * as ++ is still not atomic.
     */
    private volatile int layoutRevision;
    private boolean isScrollable;
    private CharSequence composingText;
    private int cloudLeft;
    private CandidateView peerView;
    private PopupWindow expandPopup;
    private Drawable leftSeparator;
    private Drawable menuDrawable;
    private MiYuIMEService imeService;
    private Drawable tipDrawable;
    private Rect clipRect;
    private int lastWidth;
    private boolean fullscreenFlag;
    private KeySwitchScale keySwitchScale;
    private PopupWindow tipPopup;
    private boolean canLongPress;
    private int altTextSize;
    private boolean justReset;
    private int altTextColor;
    private boolean isTouchLocked;
    private Drawable expandDrawable;
    private Drawable iconDrawable;
    private PopupWindow menuPopup;
    private Drawable arrowLeft;
    private Drawable arrowRight;
    private int cloudTopY;
    private int currentTextColor;
    private Drawable arrowUp;
    private int[] itemLefts;
    private Drawable arrowDown;
    private LinearLayout candidateContainer;
    private Drawable bulletDrawable;
    private PopupWindow hintPopup;
    private int bgColorNormal;
    private boolean isLoading;
    private Drawable dividerLineDrawable;
    private int textAlpha;
    private CandidateTextView candidateTextView;
    private Drawable dotDrawable;
    private float candidateTextSize;
    private boolean pendingDismiss;
    private boolean hasMoreSuggestions;
    private int lastOffsetY;
    private int cachedHeight;
    private int layoutHeight;
    private boolean isEmojiMode;
    private boolean pendingComposing;
    private Engine engine;
    private Drawable fallbackIcon;
    private Drawable contactIcon;
    private Drawable closeDrawable;
    private Drawable cornerDrawable;
    private int cloudFirstFitWidth;
    private float smallTextSizeValue;
    private Drawable arrowDrawable;
    private SuggestionWordProperty selectedProperty;
    private PopupWindow operationPopup;
    private String[] labels;
    private Drawable paddingDrawable;
    private int cloudVisibleCount;
    private Drawable clipDrawable;
    /**
     * Public and volatile, so other classes can change it at any time. Read it once into a local
     * when a decision depends on a single consistent value.
     */
    public volatile int rightBtnStatus;
    private int[] itemRights;
    private boolean attachedActive;
    private Drawable doneDrawable;
    private Drawable barBackground;
    private boolean cloudShown;
    private CandidateSlot lastSlot;
    private LinearLayout popupContainer;
    private TextView hintTextView;
    private Drawable highlightBackground;
    private Drawable gestureDrawable;
    private Drawable iconLeftDrawable;
    private boolean cloudDirty;
    private boolean cloudExpanded;
    private Drawable cloudBackgroundPressed;
    private int topPadding;
    private int singleLineHeight;
    private Handler handler;
    private Drawable shadowDrawable;
    private CharSequence hintText;
    private Drawable deleteDrawable;
    private volatile boolean isDrawing;
    private CharSequence pendingText;
    private int itemHeight;
    private Rect boundsRect;
    private boolean consumedTouch;
    private String tip;
    private int contentWidth;
    private Drawable settingsDrawable;
    private Drawable keyboardDrawable;
    private boolean longPressPending;
    private boolean cloudEnabled;
    private int lastIndex;
    private boolean hasSpecialKeys;
    private Drawable collapseDrawable;
    private int extraOffset;
    private int skinId;
    private Drawable emojiDrawable;
    private Drawable voiceDrawable;
    private float textScale;
    private int indicatorWidth;
    private boolean mHasAlphaRange;
    private Drawable searchDrawable;
    private Drawable clipboardDrawable;
    private CandidateTouchHelper touchHelper;
    private CandidateView mirrorView;
    private Drawable lockDrawable;
    private String currentPinyin;
    private boolean cloudRequested = false;
    private boolean cloudLoaded = false;
    private List<CharSequence> displayedCandidates;
    /**
     * Both lists start as the one static EMPTY_CANDIDATES instance, and every view shares it.
     * Anything added through either field would show up as the candidates of every other view, so
     * replace these references rather than adding to the list.
     */
    private List<CharSequence> suggestions = displayedCandidates = CandidateView.EMPTY_CANDIDATES;
    private List<SuggestionWordProperty> suggestionProperties = null;
    private List<CharSequence> filteredSuggestions = null;
    private Set<String> highlightedWords = null;
    private int candidateState0 = 0;
    private int stateFlags = 0;
    private int currentPage = 0;
    private int lastSelection = -1;
    private int fixedPrefixCount = 0;
    private int candidateState2 = 0;
    private int spaceTapCount = 0;
    private ArrayList<Integer> pageStarts = null;
    private int paddingOffset = 0;
    private ArrayList<Integer> candidateIndices = null;
    private ArrayList<String> pinyinSlices = null;
    private boolean moreExpanded = false;
    private boolean pinyinMode = false;
    private Rect textBounds = new Rect();
    /**
     * -1 means no item, the same value as NO_SELECTION. These initializers use the literal, so
     * changing NO_SELECTION would not change their starting value.
     */
    private int pressedIndex = -1;
    private int selectedIndex = -1;
    private int highlightIndex = -1;
    private int touchDownIndex = -1;
    private int scrollOffset = 0;
    private int totalWidth = 0;
    private boolean scrolling = false;
    private int firstVisibleIndex = 0;
    private List<SuggestionWordProperty> normalQueue = null;
    private List<SuggestionWordProperty> cloudQueue = null;
    private boolean cloudInserted = false;
    private boolean touchMoved = false;
    private boolean longPressed = false;
    private Rect cloudRect = new Rect();
    private boolean dragging = false;
    private boolean flinging = false;
    private int cloudIndex = -1;
    /**
     * Starts as an empty array rather than null, so loops over the line bounds run zero times
     * before any layout has filled them.
     */
    private int[] lineStarts = new int[0];
    private int[] lineEnds = new int[0];
    private boolean shown = true;
    /**
     * 255 is fully opaque on Android's 0–255 alpha scale.
     */
    private int alpha = 255;
    private boolean hidden = false;
    private boolean frozen = false;
    private boolean pendingLayout = false;
    private boolean pendingInvalidate = false;
    private int lastTouchIndex = -1;
    private boolean inSelection = false;
    private int downX = 0;
    private boolean hasDown = false;
    private int downY = 0;
    private int lastMoveX = 0;
    private int lastMoveY = 0;
    private int moveDistance = 0;
    private boolean isSwiping = false;
    private boolean autoScrollEnabled = true;
    /**
     * This and the other blank finals, minTouchWidth and baseHeight, must be assigned exactly once
     * in every constructor.
     */
    private final boolean useDarkTheme;
    private int mCommitFlags;
    private TextPaint textPaint;
    private int textColor;
    private int highlightColor;
    private int pressedColor;
    private int dividerColor;
    private String segmentText;
    private boolean isLandscape;
    private int leftPadding;
    private int rightPadding;
    private int bottomInset;
    private boolean cloudVisible;
    private boolean pinyinVisible;
    private boolean compactMode;
    private boolean twoLineMode;
    private CandidateLayout candidateLayout;
    private CandidateRegionView regionView;
    private int[] rowTops;
    private int[] rowBottoms;
    private boolean measured;
    private final int minTouchWidth;
    private CandidateSelectListener selectListener;
    private CandidateSelectListener longPressListener;
    private int buttonMinWidth;
    CandidateDecoration decoration;
    List<Drawable> drawables;
    List<Integer> drawableIds;
    private final int baseHeight;
    private String lastHint;
    private Context context;
    private Resources resources;
    private Drawable leftButtonDrawable;
    private Drawable rightButtonDrawable;
    private Drawable leftButtonPressed;
    private Drawable rightButtonPressed;
    private Drawable pinyinBackground;
    private Drawable cloudTipDrawable;
    private Drawable loadingDrawable;
    private Drawable errorDrawable;
    private int iconWidth;
    private int iconHeight;
    private int iconPadding;
    private Drawable emptyDrawable;
    private CharSequence emptyText;
    private Drawable badgeDrawable;
    private int badgeWidth;
    private int badgeHeight;
    private int badgeOffset;
    private Paint linePaint;
    private int lineColor;
    private int lineWidth;
    private int scrollRange;
    private int maxScroll;
    private int minScroll;
    /**
     * Measurements are keyed by the string alone, so the same text measured under different paint
     * settings shares one entry.
     */
    private Map<String, TextMeasure> measureCache;
    private int flingVelocity;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    // Dimensions in pixels, derived from the density-scaled unit
    static {
        float dp = DP_UNIT;
        // The (int) cast truncates toward zero. At 1.5 pixels per unit, 26 gives 39, but 5 gives 7
        // (7.5 truncated). The small sizes lose the most to rounding.
        DIMEN_26DP = (int) (26.0F * dp);
        DIMEN_54DP = (int) (54.0F * dp);
        DIMEN_5DP = (int) (dp * 5.0F);
        DIMEN_60DP = (int) (60.0F * dp);
        DIMEN_50DP = (int) (50.0F * dp);
        DIMEN_20DP = (int) (dp * 20.0F);
        DIMEN_2DP = (int) (2.0F * dp);
        // Holds the same value as DIMEN_5DP, as DIMEN_8DP_B does DIMEN_8DP. They are separate
        // fields, so changing one leaves its twin unchanged.
        DIMEN_5DP_B = (int) (5.0F * dp);
        DIMEN_8DP = (int) (dp * 8.0F);
        DIMEN_10DP = (int) (10.0F * dp);
        DIMEN_14DP = (int) (14.0F * dp);
        // Kept as float with no truncation. It is also the only non-final dimension here, so any
        // code in the class may overwrite it after class load.
        textSize20Dp = 20.0F * dp;
        // Stored as float but cast through int first, so the value is always whole pixels. At
        // 2.625 per unit, 300 gives 787.0, not 787.5.
        DIMEN_300DP = (int) (300.0F * dp);
        DIMEN_2000DP = (int) (2000.0F * dp);
        DIMEN_8DP_B = (int) (dp * 8.0F);
    }
}
