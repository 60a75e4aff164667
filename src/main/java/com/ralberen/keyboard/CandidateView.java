package com.ralberen.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;
import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.handwriting.HandwriteOverlay;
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
import android.util.AttributeSet;
import android.view.MotionEvent;
import com.ralberen.keyboard.theme.DefaultTheme;
import com.ralberen.keyboard.theme.ThemeManager;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import java.util.HashMap;
import android.annotation.SuppressLint;
import android.os.Message;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.latinime.PinyinMatchResult;
import com.ralberen.keyboard.util.SettingsStore;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.text.TextUtils;
import com.ralberen.keyboard.core.FontUtils;
import com.ralberen.keyboard.util.InputTraceRecorder;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.HashSet;
import android.graphics.drawable.ColorDrawable;
import com.ralberen.keyboard.core.CandidateMarker;
import com.ralberen.biz.utils.log.ContentLogUtil;
import com.cyralin.llibrary.constant.Constants;
import com.cyralin.llibrary.utils.ResourceUtils;
import android.graphics.Color;
import android.graphics.Region;
import android.os.Build;
import com.ralberen.keyboard.core.CandidateTracker;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.cyralin.llibrary.utils.ResourceHelper;
import java.util.Calendar;
import android.view.ViewParent;
import android.support.v4.content.ContextCompat;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.activity.SymbolEditMiYuAct;
import java.util.Arrays;
import com.ralberen.keyboard.core.ImeSettings;
import com.ralberen.keyboard.bean.WebSearch;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import com.ralberen.keyboard.core.EventTracker;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Toast;
import com.ralberen.keyboard.core.CandidateSettings;
import com.cyralin.llibrary.constant.SwitchConfig;
import com.cyralin.llibrary.utils.HandlerUtils;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import com.ralberen.keyboard.core.GifCacheManager;
import com.ralberen.keyboard.core.CandidateCommands;
import com.cyralin.llibrary.utils.ContextUtils;
import java.lang.ref.WeakReference;

/**
 * Candidate bar view. The pixel dimensions are fixed when the class loads, so they do not follow a
 * later change in the value returned by DrawableUtils.toPixels.
 */
public class CandidateView extends View {

    /**
     * Receives the tapped candidate's position in the list together with its text.
     */
    public interface HandleLongPressedItemListener {
        void onCandidateSelected(int position, String word);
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
        int index;
        int startIndex;
        int bottom;
    }

    /**
     * Runs delayed and repeated candidate work on the thread that owns its looper; each case
     * checks its own view flag before acting.
     */
    class CandidateHandler extends Handler {
        WeakReference<CandidateView> viewRef;

        CandidateHandler(CandidateView view) {
            this.viewRef = new WeakReference<CandidateView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler reaches the view only through a weak reference; once it is gone, queued
            // messages are ignored.
            CandidateView view = this.viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (view.statusText != null) {
                        view.statusText.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    if (view.statusText != null) {
                        view.statusText.setVisibility(View.GONE);
                    }
                    // Touch state is reset at most once, when either touchX or mTouchY is set.
                    if (view.touchX != -1) {
                        view.resetTouchState();
                        break;
                    }
                    if (view.mTouchY != -1) {
                        view.resetTouchState();
                    }
                    break;

                case 3:
                    // More candidates are requested only when some remain.
                    if (view.canDisplayCandidates()) {
                        view.getMoreCandidate();
                    }
                    break;

                case 5:
                    if (HandwriteManager.getInstance().isHandwriteEnabled()
                            && HandwriteOverlay.getInstance().isShowing()) {
                        HandwriteOverlay.getInstance().dismiss();
                    }
                    view.imeService.refreshCandidates2();
                    break;

                case 7:
                    if (view.longPressPending) {
                        view.longPressPending = false;
                        view.invalidate();
                    }
                    break;

                case 8:
                    if (view.hideScheduled) {
                        view.commitCandidate();
                    }
                    break;

                case 10:
                    if (view.autoHideEnabled) {
                        view.handleCandidateClick();
                    }
                    break;

                case 11: {
                    // Delete keeps repeating only while mDeleteRectSet is true or handwriting is
                    // active; once both are false the message is dropped and not re-posted, which
                    // ends the loop.
                    if (!view.mDeleteRectSet && !view.isHandwritingActive()) {
                        break;
                    }
                    // Repeats the delete key every 50 ms while this message keeps being re-posted.
                    CandidateView.this.imeService.setCandidatesSuppressed(true);
                    view.imeService.onKeyInput(-5, (int[]) null);
                    // The message re-posts itself, so one message 11 starts a repeat that keeps
                    // running until the check above fails or message 14 removes it.
                    view.candidateHandler.sendMessageDelayed(view.candidateHandler.obtainMessage(11), 50L);
                    break;
                }

                case 12:
                    view.handleSpecialKey(msg.arg1);
                    break;

                case 13:
                    // An empty string is passed when there is no pending text, so openCustomWord
                    // never gets null from here.
                    view.imeService.openCustomWord(view.pendingText != null ? view.pendingText.toString() : "");
                    break;

                case 14: {
                    // Pending repeat-delete messages are removed before the command runs, so no
                    // further delete fires after it.
                    view.candidateHandler.removeMessages(11);
                    view.handleCommand(65536);
                    break;
                }

                case 16:
                    if (view.downloadDialog != null) {
                        view.downloadDialog.dismiss();
                    }
                    // Only arg1 == -1 counts as a failed install; any other value shows the
                    // success toast. The engine is released and the view redrawn either way.
                    if (msg.arg1 == -1) {
                        AppContext.showToast(R.string.handwriting_multi_recognition_install_fail);
                    } else {
                        AppContext.showToast(R.string.handwriting_multi_recognition_installed);
                    }
                    HandwriteManager.getInstance().releaseEngine();
                    view.invalidate();
                    break;

                case 17:
                    if (view.downloadDialog != null && view.downloadDialog.isShowing()) {
                        // arg1 is shown as a percentage after the download label; arg1 45 gives
                        // the label followed by "(45%)". Nothing is updated once the dialog is
                        // closed.
                        view.downloadDialog.setMessage(view.resources.getString(R.string.download) + "("
                                + String.valueOf(msg.arg1) + "%)");
                    }
                    break;

                case 18:
                    if (view.downloadDialog != null) {
                        view.downloadDialog.dismiss();
                    }
                    // Only the codes listed here show a toast: 4100 gets the storage-space message
                    // and the others listed get the generic error. Any other code just closes the
                    // dialog.
                    switch (msg.arg1) {
                        case 4099:
                        case 4101:
                        case 4102:
                        case 4103:
                            AppContext.showToast(R.string.download_unkonw_error);
                            return;
                        case 4100:
                            AppContext.showToast(R.string.warning_store_space_not_enough);
                            return;
                        default:
                            return;
                    }

                case 19:
                    if (view != null) {
                        view.cancelPendingDismiss();
                    }
                    break;

                case 21:
                    // The hint is rebuilt only when the pressed index differs from the last hinted
                    // one, so repeated messages for the same candidate do nothing.
                    if (HandwriteManager.isHinPinyinSupported() && view.imeService.isHandwritingShown()
                            && view.candidateState == 1
                            && view.candidates.size() > 0 && view.mPressedIndex < view.candidates.size()
                            && view.lastHintIndex != view.mPressedIndex) {
                        // A negative pressed index is clamped to 0 for the lookup, but
                        // lastHintIndex keeps the unclamped value; with mPressedIndex -1 the hint
                        // comes from candidate 0 and lastHintIndex becomes -1.
                        int mStartIndex = Math.max(0, view.mPressedIndex);
                        view.lastHintIndex = view.mPressedIndex;
                        String hint = Engine.pinyinWithSpelling(view.candidates.get(mStartIndex).toString());
                        if (hint.length() > 0) {
                            // Pinyin spellings use 'v' for 'ü', so it is swapped back before
                            // display.
                            hint = hint.replace('v', '\u00fc');
                            ComposingManager.getInstance().showHint(hint);
                            break;
                        }
                        // An empty pinyin result clears the hint rather than showing an empty one.
                        ComposingManager.getInstance().showHint((CharSequence) null);
                    }
                    break;

                case 22:
                    ComposingManager.getInstance().updateVisibility();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Data holder only; it has no logic of its own and its fields are filled and read elsewhere.
     */
    static class CandidatePage {
        boolean hasMore;
        int startIndex;
        int endIndex;
        int[] widths;
        int level;
        int groupIndex;
        int[] offsets;
        List<CandidateSnapshot> segments;
        String pinyin;
        boolean isComplete;
        int[] pyCodes;
        boolean isEnglishWord;
        int rankValue;
        int lineHeight;
        List<CharSequence> candidates;
        int[] scores;
        int keyCode;
        int[] lengths;
        int startPos;
        List<CharSequence> wordList;
        int endPos;
        String text;
        int spanCount;
        int selectedPos;
        ArrayList<Integer> positions;
        ArrayList<Integer> breakPositions;
        int kind;
        int resultCount;
        int wordCount;
        int columnCount;
        List<CharSequence> sentenceList;
        boolean isSentence;
        int rowIndex;
        int pinyinIndex;
        int reservedCount;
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
     * Shared by every instance, unlike overlayPopup.
     */
    private static PopupWindow sharedPopup = null;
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
    /**
     * Checks against this value use ">", so they mean an index of 0 or above.
     */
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

    /**
     * Shared empty list. clear() points candidates and displayedCandidates at this same instance,
     * so adding to it would affect every view.
     */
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
    private boolean pendingReset;
    private Drawable backgroundDrawable;
    /**
     * -1 means no touch position has been recorded yet.
     */
    private int lastTouchX = -1;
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
    /**
     * These start as empty arrays so that length checks in the scroll code work before any
     * candidates are set.
     */
    private int[] candidateWidths = new int[0];
	private int lastHeight = 0;
    private int cloudLastRight;
    Typeface typeface;
    private boolean horizontalSwipe;
    public boolean isRtl;
    private boolean mCanScrollUp = false;
    private ImageView leftArrowView;
    private Drawable focusBackground;
    private ImageView rightArrowView;
    private Drawable rowDivider;
    private int cloudHeight;
    private PopupWindow detailPopup;
    private Drawable bottomShadowDrawable;
    private boolean mCanScrollDown = false;
    private HandwriteOverlay handwritingPanel;
    private CandidateSlot firstSlot;
    private Drawable edgeShadowDrawable;
    private boolean isComposingMode = false;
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
    private Rect clipRect = new Rect();
    private int lastWidth;
    private boolean fullscreenFlag;
    private KeySwitchScale keySwitchScale;
    private PopupWindow tipPopup;

    private boolean canLongPress = false;
    private int altTextSize;
    private boolean justReset;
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
	private boolean isLoading = false;
    private Drawable dividerLineDrawable;
    private int textAlpha;
    private CandidateTextView candidateTextView;
    private Drawable dotDrawable;
    private float candidateTextSize;
    private boolean pendingDismiss;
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
    private Drawable arrowDrawable;
    private SuggestionWordProperty selectedProperty;
	private CandidateTouchHelper operationPopup;
    private String[] labels;
    private Drawable paddingDrawable;
    private int cloudVisibleCount = 0;
    private Drawable clipDrawable;
    /**
     * Public and volatile, so other classes can change it at any time. Read it once into a local
     * when a decision depends on a single consistent value.
     */
    public volatile int rightBtnStatus;
    private int[] itemRights;
    private boolean attachedActive = false;
    private Drawable columnDivider;
    private Drawable barBackground;
    private boolean cloudShown;
    private CandidateSlot lastSlot;
    private LinearLayout popupContainer;
    private TextView hintTextView;
    private Drawable highlightBackground;
    private Drawable gestureDrawable;
    private Drawable iconLeftDrawable;
    private boolean cloudDirty = false;
    private boolean cloudExpanded;
    private Drawable cloudBackgroundPressed;
    private int topPadding;
    private int singleLineHeight;
    private Handler handler;
    private Drawable shadowDrawable;
    private CharSequence hintText;
    private Drawable deleteDrawable;
    private boolean isDrawing = false;
    private CharSequence pendingText;
    private int itemHeight;
    private Rect boundsRect;
    private boolean consumedTouch = false;
    private String tip;
    private int contentWidth;
    private Drawable settingsDrawable;
    private Drawable keyboardDrawable;

    private boolean longPressPending = false;
    private int lastIndex = -1;
	private boolean hasSpecialKeys = false;
    private Drawable collapseDrawable;
    private int extraOffset = 0;
    private int skinId;
    private Drawable emojiDrawable;
    private Drawable voiceDrawable;
    private float textScale;
    private int candidateRecommendedColor;
    private boolean mHasAlphaRange;
    private Drawable searchDrawable;
    private Drawable clipboardDrawable;
    private CandidateTouchHelper touchHelper;
    private CandidateView mirrorView;
    private Drawable lockDrawable;
    private String currentPinyin;
    private boolean cloudRequested = false;
    private boolean cloudLoaded = false;
    /**
     * Both lists start as the same shared EMPTY_CANDIDATES instance, so a clear() on either one
     * empties the other as well.
     */
    private List<CharSequence> displayedCandidates = candidates = CandidateView.EMPTY_CANDIDATES;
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

    /**
     * -1 means nothing is selected. The default highlight then falls on index 0.
     */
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
     * The blank final baseHeight must be assigned exactly once in every constructor.
     */
    private boolean useDarkTheme;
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
    private int candidateOtherColor;
    private boolean cloudVisible;
    private boolean pinyinVisible;
    private boolean compactMode;
    private boolean twoLineMode;
    private CandidateLayout candidateLayout;
    private CandidateRegionView regionView;
    private int[] rowTops;
    private int[] rowBottoms;
    private boolean measured;
    private int minTouchWidth;
    private HandleLongPressedItemListener selectListener;
    private HandleLongPressedItemListener longPressListener;
    private int buttonMinWidth;
    CandidateDecoration decoration;

    /**
     * Scratch list parallel to mDrawableWidths. Both are cleared before each candidate's icon row
     * is built, so index k in one matches index k in the other.
     */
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
    private static final int MAX_ROWS = 13;
    public static final int MAX_CANDIDATE_COUNT = 12;
    public static final int MAX_LINES = 11;
    public static final int CLOUD_STATE_FAILED = 2;
    private static final int ACTION_RELOAD = 14;
    public static final int COLUMN_GAP = 5;
    public static final String PRIVATE_GLYPH = "\ue00c";
    public static final int MAX_CANDIDATES = 12;
    private static final float FLING_THRESHOLD;
    private static final float MAX_FLING_VELOCITY;
    private static final int TOUCH_SLOP;
    private int scrollOffsetY;
    private int[] elementHeights;
    private int mPressedIndex;

    /**
     * Total laid-out width of all candidates. It is volatile so a write from another thread is
     * seen by the next draw pass.
     */
    private volatile int candidateTotalWidth;
    private boolean expandRequested;
    private Drawable leftArrow;
    private int[] candidateStarts;
    private int anchorY;
    private int candidateMode;// 所有候选词的总宽度
    /**
     * 存储所有候选词整体占用高度
     */
    private int contentHeight;
    private int[] candidatePrevIndexes;
    private boolean pinyinAttached;
    private int cloudExpandHeight;
    private int lineCount;
    private Drawable dividerDrawable3;
    private List<CharSequence> candidates;
    private int insertPosition = -1;
    private Rect mSelectionRect = new Rect();
    private int mTouchY = -1;
    private int[] candidateOffsets = new int[0];
    private boolean initialized = false;
    private final boolean isLongPressing;
    private int composingOffset2;
    private int scrollDirection;
    private int candidateState;
    private int composingLength2;
    private int composingIndex;
    private boolean clickPending;
    private int emojiWidth;
    private int composingStartLength;
    private boolean hasSuggestions;
    private boolean alphaLocked;
    private int[] buttonTypes;
    private int[] labelResIds;

    private boolean emojiMemoryOverflow = false;
    private final int maxLines;
    private HandleLongPressedItemListener mDefaultListener;
    CandidateHandler candidateHandler;
    List<Integer> mDrawableWidths;
    private final int padding;
    private Drawable highlightDrawable2;
    private Drawable mContactIcon;
    private Drawable helpDrawable;
    private Drawable mFallbackIcon;
    private CharSequence addDictionaryHint;
    private Drawable emojiIcon;
    private int defaultTextColor;
    private int computeRange;
    private Paint paint;
    private int baselineOffset;
    private int expandedHeight;
    private int defaultWidth;
    private int pullThreshold;
    private Map<String, CandidatePage> candidateMap;
    private int minFlingDistance;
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
    private boolean mOwnerIsInputViewContainer = false;
    private int mFixedCount = 0;
    private int mSelectedIndex = 0;
    private int mExtraCount = 0;
    private boolean mExpanded = false;
    private boolean mComposing = false;
    private boolean mInputSuppressed = false;
    private int mSkippedCount = 0;
    private int[] mCandidateWidths = new int[0];
    private int[] mRowIndices;
    private int[] mLastInRow;
    private int[] mPageIndices;
    private int mVerticalScrollRange;
    private Drawable mMoreDrawable;
    private Drawable mHighlightDrawable;

    private float mEnglishTextSize; // 候选区英文字体大小
    private float mUrlTextSize; // 候选区url字体大小
    private float mTranslateTextSize;
    private CharSequence mCurrentText;

    private CandidateView mChildView;

    private boolean mNormalModeDisabled = false;

    private int mLaidOutCount = 0;

    private int mSpaceTextColor;
    private int mSearchSuggestionTextColor;
    /**
     * The backgrounds' alpha: 255 is fully opaque on Android's 0–255 alpha scale.
     */
    private int mAlpha = 255;

    private boolean mCandidateHidden = false;

    private int mVisibility;


    private boolean mMoreLocked;
    private boolean mHideMore;


    private boolean mAlphaLocked;

    private int mContentWidth;

    private String mCurrDigitPinyinSpell;
    Typeface mTypeface;

    private int mLayoutType;

    public boolean refreshPaused;

    public static final int MODE_SECONDARY = 2;

    private static final int SEPARATOR_WIDTH;
    private String[] mCandidateSegments;

    private int fixedColumnCount = 0;
    private boolean cloudPinned = false;

    private Rect paddingRect;

    private int displayMode;

    private int blankCount = 0;

    /**
     * -1 in either touch coordinate means no touch is in progress, and then nothing is drawn
     * pressed.
     */
    private int touchX = -1;

    private int customWordCount = 0;
    private int reservedTailCount = 0;
    private int candidatePage = 0;
    private int lastFitIndex = 0;

    private String cloudLabel;
    private Drawable expandTint;

    private Drawable closeIcon;
    private Drawable arrowIcon;
    private Drawable cloudSceneIcon;
    private int candidateVerticalPadding;
    private int layoutExtent;

	public static final int CANDIDATE_PADDING_DP = 5;
	public static final int DEFAULT_ELEMENT_SIZE;
	private int blockSize;
    private boolean autoCompleteFirst = false;
	private int expandedWidth = 0;
	private boolean fromHint = false;
    public static final int MODE_EXPANDED = 2;
    public static final int MAX_COLUMNS = 5;
    public static final int MIN_COLUMNS = 2;
    public static boolean sDebug = false;
    public static final int BASE_ELEMENT_SIZE;
    Typeface candidateTypeface;
    private Drawable candidateBackground;

    private Set<String> blockedWords = null;

    public static final int DEFAULT_SIZE;
    private int fontLevel;

    private Rect mPaddingRect;           // 滑动动画


    // ==================== 布局状态 ====================
    private int anchorX;


    private boolean pressedMixedCandidate;


    private boolean pressedEmoticon;

    private boolean pressedContactWord;

    private boolean pressedSymbol;


    private boolean pressHighlightDisabled;

    private Drawable markIcon;

    private int lastScrollX;

    private boolean pressedEmoji;

    private boolean pressedUserWord;

    private Drawable symbolIcon;

    private int pressedCandidateIndex;

    private boolean pressedCollectableWord;

    private boolean pressedMarkedWord;

    private boolean pressedPlainWord;

    private boolean wordInfoEnabled;


    private boolean wordInfoForced;

    private boolean pressedSpecialWord;

    private Drawable suggestionBackground;

    private ArrayList<Integer> mCandidateTypes = null;

    private boolean mHasPrefixText = false;

    private boolean mShowFirstAsDefault = true;

    private boolean altBackgroundMode = false;

    private int maxVisibleCount = 0;

    private int emojiHeight;

    private boolean mixedCandidateMode;

    private Drawable prefixIcon;




    private int paintDefaultColor;
	/**
	 * 当前高亮色彩
	 */
	private int pressedTextColor;

    public static final int LINE_COUNT = 2;
    public boolean isPinyinSelected;/*字体颜色*/
    private int altColorIndex;
    public static final int MAX_VISIBLE_COUNT = 3;
    public static final int MODE_ENGLISH = 2;
    public static final int COLUMN_COUNT = 5;
    private static final int PINYIN_PADDING = 10;
    public static final String ICON_GLYPH = "\ue00c";
    public static final int DEFAULT_SPAN = 2;
    public static final int MAX_RECENT_COUNT = 10;
    public static final int DEFAULT_ITEM_HEIGHT;
    private boolean mHasEmojiIcon;
    private boolean mEnlargeLast;
    private Drawable dividerDrawable2;
    private int[] mCandidateStarts;
    private int selectedPinyinIndex;
    Typeface currentPageTypeface;
    private boolean mHasPictureIcon;
    private Drawable symbolUnlockedDrawable;
    private boolean mHasEmojiHit;
    private boolean mSymbolFlagHit;
    private int pendingScrollY;
    private Drawable deleteOpenIcon;
    private int mLastSelectedType;
    private Drawable deleteClosedIcon;
    private Drawable cursorDrawable;
    private int[] mCandidateTops;
    private Drawable symbolLockedDrawable;
    private boolean mEmojiFlagHit;
    private boolean mHasActiveSelection;
    private boolean mHasDotHit;
    private Drawable englishSymbolDrawable;
    private Drawable hintDrawable;
    private Drawable background;
    private int[] mCandidateFlags;
    private boolean mHasDeleteHit;
    private Drawable bubbleLeft;
    private Drawable pagePrevDisabledIcon;
    private Drawable arrowBack;
    private boolean mHasDeleteAction;
    private Drawable arrowDrawable2;
    private Drawable bottomRightIcon;
    private int mDeletePosition;
    private boolean hideSymbolMarks;
    private Drawable backgroundOverlay;
    private Drawable pageNextFallback;
    private int lastTouchY = 0;
    private boolean mDeleteRectSet = false;
    private int[] mCandidateVIndex = new int[0];
    private int alpha_ = 255;
    private boolean autoHideEnabled = false;
    private int mBottomReserved = 0;
    private boolean autoScroll = true;
    private boolean hasPredictions;
    private boolean collapseMode;
	public static final int PANEL_ROW_COUNT = 2;
	private int sideButtonHeight;
	private Rect backgroundPadding;
	private boolean touchDisabled;
	private Drawable pageIconAlt;
	private int sideButtonWidth;
	private int candidateTextColor;
	private Drawable pageIconNormal;
	private Drawable expandIcon;
	private Drawable sideButtonPressed;
	private Drawable leftButtonIcon;
	private boolean isDragging;
	private Drawable sideButtonNormal;
	private Drawable pageIconPressed;
	private Drawable itemBackground;
    private TextView statusText;
	private boolean longPressEnabled = false;
	private boolean highlightSuppressed = false;
	private boolean useKeyBackground = false;
	private boolean layoutInitialized = false;
	private int pointerCount;
	private static final int sScrollStepSmall;
	private static final int sScrollStepLarge;
	private int auxState;
	public volatile int mRightBtnStatus;
	private volatile boolean dismissRequested;
	private List<SuggestionWordProperty> mSuggestionProperties = null;
	private int composingLength;
    public static final int MODE_GRID = 2;
    private static final int KEYCODE_SYMBOL_EDIT = 65557;
    private static final int KEYCODE_SPLIT = 65543;
    private static final int KEYCODE_SELECT_LEFT = 65556;
    private static final int KEYCODE_SELECT_RIGHT = 65542;
    public static final String separatorPlaceholder = "\ue00c";
    public static final int DEFAULT_ROWS = 2;
    public static final int MAX_CANDIDATES2 = 10;
    private static final int fixedSizeLarge;
    private static final int baseTextSize;
    private int selectedColor;
    public static final int DEFAULT_VERTICAL_PADDING;
    private static final int fixedPadding;
    private Drawable bgCandidateNormal;
    private int offsetY2;
    private Drawable textRecommended;
    private boolean isFinished;
    private float dp19Size;
    private boolean pendingFlag;
    private boolean pinyinExpanded;
    private float defaultTextSize;
    private List<SuggestionWordProperty> lastProperties = null;
    private int candidateCount = 0;
    private int fixedRegionLines = 0;
    private int recommendedColor;
    private int lastOffsetY2;
    private boolean leadingCandidatesChanged;

    private PopupWindow candidatePopup;
    private boolean scrollPending;
    private boolean addWordHintShown;
    private int mLastSelectedPos = 0;
    private static PopupWindow debugPopup;
    private static TextView debugTextView;
    private Drawable cursorDrawable2;
    private ImageView cloudIconView;
    private ImageView refreshIcon;
    private PopupWindow overlayPopup;
    private Drawable bgDrawable2;
    private boolean suppressGesture;
    private int pressedType;
    private Drawable cloudSuggestionBackgroundSelected;
    private int pressedState;
    private KeySwitchScale previewView;
    private PopupWindow candidateWindow;
    private boolean handwritingTouch;
    private boolean selectionSet;
    private boolean awaitingDrag;
    private Drawable symbolIconDrawable;
    private Drawable contactIconDrawable;
    private TextView popupTextView;
    private Drawable indicatorDrawable;
    private int pageIndex;
    private Rect popupRect;
    private CandidateView linkedView;
    private Drawable pinyinDrawable;
    private boolean hasExtraButton = false;
    private int scrollPosition = 0;
    private boolean layoutDone = false;
    private boolean outsideCandidates = false;
    private boolean leftAreaPressed = false;
    private boolean longPressScheduled = false;
    private boolean isPressing = false;
    private boolean pressCancelled = false;
    private int visibleWidth = 0;
    private int keyboardType;
    private boolean expandable;
    private boolean gestureDisabled;
    private Drawable expandHandleDrawable;
    private Drawable pressedBackground2;
    private Drawable cloudIconCopy;
    private Drawable tipDrawable2;
    private Drawable expandHandleDrawable2;
    private volatile int adjustedTextSizePercent;
    private boolean hideScheduled;
    private PopupWindow mPreviewPopup;
    private boolean mIsPredictionEnabled;
    private boolean commitOnTap;
    private boolean mHasLabel;
    private boolean commitDirectly = false;
    private boolean mIsTouchLocked = false;
    private boolean dismissMoreOnCommit = false;
    private int symbolPage;
    private boolean longPressListenerEnabled;

    public static final int CANDIDATE_STATE_EXTENDED = 3;
    public static final int ORIENTATION_LANDSCAPE = 2;
    public static final int ORIENTATION_UNDEFINED = 0;
    public static final int CANDIDATE_STATE_SECONDARY = 2;
    public static final int PREVIEW_TEXT_LIMIT = 10;
    public static final int DEFAULT_CANDIDATE_SIZE = 0;
    private int dismissIndex = -1;

	private CandidateView parentView2;
	private boolean suggestionsShownInPage = false;
    public static final String SEPARATOR_MARK = "\ue00c";
    private CandidateView parentView;
    private Drawable cursorMiddleDrawable;
    private Drawable overlayIcon;
    private Drawable bubbleRight;
    private Drawable cursorStartDrawable;
    private Drawable cursorHandleDrawable;
    private int accentColor;
    /**
     * Same value as CLOUD_STATE_FAILED. Both match the error case 2 in setCloudSuggestionsState.
     */
    public static final int CLOUD_STATE_ERROR = 2;
    public static final int STATE_NONE = 0;

    private static final int DEFAULT_POPUP_MAX_WIDTH = 50;
    private CharSequence currentText;

    private boolean retryingPopup;
    private PopupWindow suggestionPopup;
    private boolean cloudWindowVisible;
    private String cloudQuery;
    private int verticalPadding;
	private static final int POPUP_MAX_WIDTH = 200;
	private static final int STATE_ACTIVE = 1;
	private static final int ITEM_WIDTH = 120;
	public static final int MODE_PAGED = 2;
	private static final int MAX_WORD_LENGTH = 19;
	private ImageView cloudExpandView;
	private SuggestionWordProperty lastProperty;
	private LinearLayout suggestionsPopupLayout;
	List<Integer> pageIndexes;
    public static final int ACTION_RUBBISH = 2;
    public static final int DEFAULT_PADDING_DP = 5;
    public static final int MODE_GRID_POPUP = 2;
    public static final int MODE_CAND_LEFTSIDE = 0;
    public static final int MSG_SPECIAL_KEY = 12;
    public static final int MSG_REPEAT_DELETE = 11;
    public static final int TYPE_SYMBOL = 2;
    public static final int TYPE_RESERVED = 5;
    public static final int TYPE_TEXT = 0;
    public static final int LEFTSIDE_CAND_EXPAND = 5;
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_GBK = 2;
    public static final int ITEM_SPACING;
    private Drawable backDrawable;
    private Drawable cloudDrawable;
    private ConfirmDialog downloadDialog;
    private PopupWindow popupWindow;
    private Drawable handwriteDrawable;
    private Drawable upArrowDrawable;
    private Drawable downArrowDrawable;
    private Drawable leftArrowDrawable;
    private Drawable correctionDrawable;
    private Drawable rightArrowDrawable;
    private Drawable unlockDrawable;
    private Drawable pinDrawable;
    private Drawable addDrawable;
    private Drawable removeDrawable;
    private Drawable translateDrawable;
    private Drawable shareDrawable;
    private Drawable normalBackground;
    private Drawable favoriteDrawable;
    private Drawable historyDrawable;
    private Drawable popupBackground;
    private Drawable refreshDrawable;
    private Drawable tipBackground;
    private Drawable newTagDrawable;
    private Drawable topBarBackground;
    private int lastVisibleIndex = 0;
    private int downPosition = -1;
    private int popupMode;
    private int lastHintIndex;
    private boolean skipThemeUpdate;
    private Drawable fontDrawable;
    private Drawable selectAllDrawable;
    private Drawable copyDrawable;
    private Drawable pasteDrawable;
    private Drawable cutDrawable;
    private Drawable undoDrawable;
    private Drawable redoDrawable;
    private Drawable switchDrawable;

    // ---- piece .1 ----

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
        // Holds the same value as DIMEN_5DP, as TOUCH_SLOP does DIMEN_8DP. They are separate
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
        FLING_THRESHOLD = (int) (300.0F * dp);
        MAX_FLING_VELOCITY = (int) (2000.0F * dp);
        TOUCH_SLOP = (int) (dp * 8.0F);
        // The other pieces read these dimensions under their own names (paired in the order of
        // the declarations above).
        SEPARATOR_WIDTH = DIMEN_5DP;
        sScrollStepSmall = DIMEN_26DP;
        sScrollStepLarge = DIMEN_54DP;
        DEFAULT_ELEMENT_SIZE = DIMEN_60DP;
        BASE_ELEMENT_SIZE = DIMEN_60DP;
        DEFAULT_SIZE = DIMEN_60DP;
        DEFAULT_ITEM_HEIGHT = DIMEN_50DP;
        fixedSizeLarge = DIMEN_20DP;
        baseTextSize = DIMEN_2DP;
        DEFAULT_VERTICAL_PADDING = DIMEN_8DP;
        fixedPadding = DIMEN_10DP;
        ITEM_SPACING = DIMEN_14DP;
    }
    // ---- piece .2 ----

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
        candidateHandler = new CandidateHandler(this);
        drawables = new ArrayList<>();
        mDrawableWidths = new ArrayList<>();
        padding = DrawableUtils.dpToPx(11.0F);
        emptyText = "";
        this.context = context;
        resources = context.getResources();
        // A theme without a focus background gets the default one, so the tint below always has a
        // source; the missing value is also reported with the theme name.
        if (ThemeManager.candidateFocusBackground == null) {
            ThemeManager.candidateFocusBackground = DefaultTheme.createDefault();
            BugTagsManager.getInstance()
                    .sendException(new Exception("pageCandidateSuggestionItemFocusBg null use default theme error theme "
                    + ThemeManager.getThemeName()));
        }
        highlightDrawable2 = DrawableUtils.tintDrawable(ThemeManager.candidateFocusBackground);
        this.mContactIcon = ThemeManager.contactIcon;
        Drawable contactIcon = this.mContactIcon;
        // This is the same instance that ThemeManager holds, so alpha 200 of 255 (about 78% opaque)
        // applies wherever that instance is drawn. Each icon is null-checked because a theme may
        // leave it unset.
        if (contactIcon != null) {
            contactIcon.setAlpha(200);
        }
        this.helpDrawable = ThemeManager.helpIcon;
        Drawable helpIcon = this.helpDrawable;
        if (helpIcon != null) {
            helpIcon.setAlpha(200);
        }
        this.iconLeftDrawable = ThemeManager.iconLeft;
        Drawable iconLeft = this.iconLeftDrawable;
        if (iconLeft != null) {
            iconLeft.setAlpha(200);
        }
        mFallbackIcon = ThemeManager.fallbackIcon;
        Drawable fallback = mFallbackIcon;
        if (fallback != null) {
            fallback.setAlpha(200);
        }
        closeDrawable = ThemeManager.closeIcon;
        Drawable close = closeDrawable;
        if (close != null) {
            close.setAlpha(200);
        }
        this.dotDrawable = ThemeManager.dotIcon;
        Drawable dot = this.dotDrawable;
        if (dot != null) {
            dot.setAlpha(200);
        }
        gestureDrawable = resources.getDrawable(R.drawable.settings_background);
        updateDimensions();
        initLayout();
        updateThemeColors();
        setBackgroundAlpha(-1);
        candidateRecommendedColor = resources.getColor(R.color.candidate_recommended);
        candidateOtherColor = resources.getColor(R.color.candidate_other);
        highlightColor = ThemeManager.candidateSelectedColor;
        columnDivider = resources.getDrawable(R.drawable.keyboard_suggest_strip_divider);
        addDictionaryHint = resources.getString(R.string.hint_add_to_dictionary);
        emojiIcon = resources.getDrawable(R.drawable.emoji_candidate);
        cloudHeight = ThemeManager.keyTextSize;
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
                // the vertical. A right swipe selects the previous category and a left swipe
                // selects the next.
                if (CandidateView.this.isRegionSelectable() && !CandidateView.this.isScrollable
                        && downEvent != null && moveEvent != null) {
                    float dx = moveEvent.getX() - downEvent.getX();
                    float dy = moveEvent.getY() - downEvent.getY();
                    int swipeThreshold = CandidateView.this.expandedHeight;
                    if (velocityX > CandidateView.this.minFlingDistance && absVelY < absVelX
                            && dx > swipeThreshold && Math.abs(dx) > Math.abs(dy) * 2.0F) {
                        CandidateView.this.selectPreviousRegion();
                        return true;
                    }
                    if (velocityX < -CandidateView.this.minFlingDistance && absVelY < absVelX
                            && dx < -swipeThreshold && Math.abs(dx) > Math.abs(dy) * 2.0F) {
                        CandidateView.this.selectNextRegion();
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
                            if (CandidateView.this.candidateTotalWidth > CandidateView.this.getWidth()) {
                                if (CandidateView.this.isShowingSuggestions()) {
                                    CandidateView.this.scroller.fling(CandidateView.this.getScrollX(), 0, -(int) velocityX, 0,
                                            0 - CandidateView.this.candidateTotalWidth, CandidateView.this.getWidth(), 0, 0);
                                } else {
                                    CandidateView.this.scroller.fling(CandidateView.this.getScrollX(), 0, -(int) velocityX, 0,
                                            0 - CandidateView.this.getWidth(), CandidateView.this.candidateTotalWidth, 0, 0);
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
                            CandidateView.this.autoHideEnabled = false;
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
                        CandidateView.this.autoHideEnabled = false;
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
                        // edge plus that width would pass candidateTotalWidth.
                        if (CandidateView.this.candidateWidths != null && CandidateView.this.candidateWidths.length > 0) {
                            trailWidth = CandidateView.this.candidateWidths[CandidateView.this.candidateWidths.length - 1];
                            if (CandidateView.this.candidateWidths.length > 2) {
                                trailWidth += CandidateView.this.candidateWidths[CandidateView.this.candidateWidths.length - 2];
                            }
                        }
                        if (distanceX > 0.0F && newX + width + trailWidth > CandidateView.this.candidateTotalWidth) {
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
                        // candidateTotalWidth 1000, width 720 and itemHeight 80 give a maximum newX
                        // of 320.
                        if (distanceX > 0.0F && newX + width - CandidateView.this.itemHeight / 2 > CandidateView.this.candidateTotalWidth) {
                            newX = CandidateView.this.candidateTotalWidth - width + CandidateView.this.itemHeight / 2;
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
    // ---- piece .3 ----

    public String getCurrDigitPinyinSpell() {
        return this.mCurrDigitPinyinSpell;
    }

    /**
     * The handler runs on the main looper: the lists, width arrays and paint it lays out are the
     * ones drawing reads.
     */
    private void initLongPressHandler() {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_REFRESH_CANDIDATES:
                            if (candidates != null &&
                                    candidates.size() > 0) {
                                // Re-lays out the whole list from index 0 on the main thread. An
                                // empty or null list is ignored.
                                layoutCandidates(0, false, candidates);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    public void setHandleLongPressedItemListener(HandleLongPressedItemListener listener) {
        longPressListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // mVisibility starts at 0, the value of View.VISIBLE, so a first call with VISIBLE does
        // not reach super. Repeated calls with the same value are also dropped, and so is the
        // mirror to the candidate layout.
        if (mVisibility != visibility) {
            super.setVisibility(visibility);

            if (candidateLayout != null) {
                candidateLayout.setVisibility(visibility);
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
            maxHeight = imeService.getWindowHeight() - MiYuIMEService.getKeyboardHeightMin()
                    - imeService.getInputContainerHeight(true);
        } else {
            maxHeight = imeService.getWindowHeight() - imeService.getCandidateTopHeight(true)
                    - imeService.getInputContainerHeight(true);
        }
        return maxHeight;
    }

    public void setService(MiYuIMEService service) {
        imeService = service;
        // setTypeface uses paint, so paint must exist before the service is set.
        this.setTypeface(FontManager.getInstance().getTypeface());
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    public boolean isComposing() {
        return mComposing;
    }

    public void setOwnerIsInputViewContainer(boolean isInputViewContainer) {
        this.mOwnerIsInputViewContainer = isInputViewContainer;
    }

    public void setCandidateLayout(CandidateLayout candidateLayout) {
        this.candidateLayout = candidateLayout;
    }

    public CandidateLayout getCandidateLayout() {
        return candidateLayout;
    }

    public void setCategorySelector(CandidateRegionView categorySelector) {
        this.regionView = categorySelector;
    }

    public void updateTextSize() {
        // Truncated to whole pixels before scaling. The current scale is applied only when geek
        // flags are enabled or a theme has been initialized.
        mTranslateTextSize = resources.getDimensionPixelSize(R.dimen.candidate_eng_text_size);
        if (GeekMiYuAct.Companion.isGeekEnabled() || ThemeManager.themeInitialized) {
            mTranslateTextSize = (int) (mTranslateTextSize * MiYuIMEService.getCurrentScale());
        }

        mTranslateTextSize = MiYuIMEService.scaleFloatDimension(mTranslateTextSize);
        if (paint != null) {
            paint.setTextSize(mTranslateTextSize);
        }
    }

    public void setTypeface(Typeface tf) {
        paint.setTypeface(tf);
        mTypeface = tf;
    }

    /**
     * 读取资源文件大小配置
     */
    public void updateDimensions() {
        this.dp19Size = resources
                .getDimensionPixelSize(R.dimen.dp_19);
        this.candidateTextSize = resources
                .getDimensionPixelSize(R.dimen.candidate_text_size);
        this.mEnglishTextSize = resources
                .getDimensionPixelSize(R.dimen.candidate_eng_text_size);
        this.mUrlTextSize = resources
                .getDimensionPixelSize(R.dimen.url_candidate_text_size);

        // Every text size is shifted by (candidate word size setting - 20) dp. For example, with 1dp =
        // 3px and a setting of 22, each size grows by 6px; a setting below 20 shrinks them.
        int distance = (int) (ONE_DP * (SettingsStore
                .getGeekCandidateWordSize() - 20));
        this.candidateTextSize += distance;
        this.mEnglishTextSize += distance;
        this.mUrlTextSize += distance;

        // A child view gets the same sizes recomputed from its own resources.
        if (mChildView != null) {
            mChildView.updateDimensions();
        }

    }

    public void updateThemeColors() {
        pressedTextColor = ThemeManager.keyPressedColor;

        mSpaceTextColor = ThemeManager.spaceTextColor;

        candidateTextColor = ThemeManager.candidateTextColor;
        textColor = ThemeManager.candidateTextColor;

        mSearchSuggestionTextColor = ThemeManager.searchSuggestionTextColor;

    }

    public void setBackgroundAlpha(int percent) {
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
        if (displayMode == MODE_NORMAL
                || displayMode == MODE_FULL_SCREEN) {
            if (backgroundDrawable != null) {
                backgroundDrawable.setAlpha(mAlpha);
            }
            if (itemBackground != null) {
                itemBackground.setAlpha(mAlpha);
            }
            if (highlightDrawable2 != null) {
                highlightDrawable2.setAlpha(mAlpha);
            }
            if (dividerDrawable != null) {
                dividerDrawable.setAlpha(mAlpha);
            }
            if (focusBackground != null) {
                focusBackground.setAlpha(mAlpha);
            }
            if (arrowDrawable != null) {
                arrowDrawable.setAlpha(mAlpha);
            }
            if (mHighlightDrawable != null) {
                mHighlightDrawable.setAlpha(mAlpha);
            }
            if (candidateLayout != null) {
                // The layout takes the percent, not the 0-255 value.
                candidateLayout.setBackgroundAlpha(percent);
            }
        }

    }

    public boolean canDisplayCandidates() {
        if ((imeService.isAutoCapturePending() && pinyinAttached
                && displayMode == MODE_FULL_SCREEN)
                || (mNormalModeDisabled && displayMode == MODE_NORMAL)
                || imeService.isEnglishSuggesting()
                || imeService.isComposing()) {
            return false;
        }
        // Even when none of the blocking states hold, hidden or locked "more" reports false
        // without asking the engine.
        return this.mHideMore || this.mMoreLocked ? false : this.engine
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

        if (imeService.isAutoCapturePending() && pinyinAttached
                && displayMode == MODE_FULL_SCREEN) {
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
                    displayCandidates = imeService
                            .getCandidatesForDisplay();
                    // An index outside the displayed list keeps the default spell.
                    if (displayCandidates != null && index < displayCandidates.size()) {
                        spell = displayCandidates.get(index).toString();
                    }
                }
                // Chinese input on this path returns false without loading anything or falling
                // through.
                if (!imeService.isChineseInput()) {
                    CandidatePage page = candidateMap.get(spell);
                    if (page != null && page.hasMore) {
                        int maxNum = getMatrixCandidateFullScreenBlockElementMaxNum();
                        PinyinMatchResult result = engine.getPinyinResult();
                        int matchedCount;
                        if (result != null) {
                            matchedCount = result.totalMatchedCount;
                        } else {
                            // Without an engine result, the count already matched is rebuilt from
                            // the page. For example, 30 candidates - 2 prefix - 1 appended +
                            // offset 10 + 3 skipped = 40.
                            matchedCount = page.candidates.size()
                                    - page.resultCount
                                    - page.groupIndex
                                    + page.selectedPos
                                    + mSkippedCount;
                        }
                        ArrayList<CharSequence> moreCandidates = engine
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
                        if (page.positions != null) {
                            page.positions
                                    .addAll(result.customWordFlag);
                            customWordCount += engine.getCustomWordCount();
                        }
                        if (page.breakPositions != null) {
                            page.breakPositions
                                    .addAll(result.match_length);
                        }
                        if (pinyinSlices != null
                                && result.candidatePinyinSlices != null
                                && result.candidatePinyinSlices
                                .size() > 0) {
                            pinyinSlices.addAll(result.candidatePinyinSlices);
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
            newCandidates = engine.getCandidates();
        }
        if (newCandidates == null || newCandidates.size() == 0) {
            return false;
        }
        if (candidates != null && newCandidates != null) {
            if (candidateTexts != null) {
                // from here on a given list is handled like one fetched from the engine
                candidateTexts = null;
            } else {
                List<CharSequence> cachedCandidates = imeService.getCandidateCache().getCachedCandidates();
                // A cache of more than 8 entries replaces the current list before the new batch is
                // appended. The cache is then reset so it is used only once.
                if (cachedCandidates != null && cachedCandidates.size() > 8) {
                    candidates.clear();
                    candidates.addAll(cachedCandidates);
                    imeService.getCandidateCache().reset();
                }
                candidates.addAll(newCandidates);
                if (candidateIndices != null) {
                    candidateIndices.addAll(engine.getMatchLengths());
                }
                if (pinyinSlices != null) {
                    ArrayList<String> candidatePinyinSlices = engine
                            .getCandidatePinyinSlices();
                    if (candidatePinyinSlices != null && candidatePinyinSlices.size() > 0) {
                        pinyinSlices.addAll(candidatePinyinSlices);
                    }
                }
                if (mCandidateTypes != null) {
                    mCandidateTypes.addAll(engine.getCustomWordFlags());
                    if (pinyinAttached) {
                        // Outside pinyin mode the custom word count is not advanced, though the
                        // flags are still appended.
                        customWordCount += engine.getCustomWordCount();
                    }
                }
            }
        }

        if (pinyinAttached && !canDisplayCandidates()
                && candidateTexts == null) {
            CharSequence composingText = imeService
                    .getComposingTextWith(true);
            CharSequence displayText = composingText;
            if (!imeService.canAutoCommit(true)) {
                // When auto commit is not possible, the digit sequence is shown instead of the
                // composing text. The match length below still uses the composing text.
                displayText = imeService.toDigitSequence(composingText);
            }
            if (displayText.length() > 0
                    && !candidates.contains(displayText.toString())) {
                candidates.add(displayText);
                mExtraCount++;
                if (candidateIndices != null) {
                    candidateIndices.add(composingText.length());
                }
                if (pinyinSlices != null) {
                    pinyinSlices.add("");
                }
                if (mCandidateTypes != null) {
                    mCandidateTypes.add(0);
                }
            }
        }

        final int size = candidates.size();
        // Previous laid-out count. The difference is the number of new items: for example, 20 laid
        // out and now 28 gives 8 to lay out.
        final int buildSize = mLaidOutCount;
        mLaidOutCount = size;
        // Arrays are resized before layout so the new indices exist.
        ensureGroupCapacity(null);
        if (displayMode == MODE_FULL_SCREEN) {
            layoutRows(size - buildSize, forceLayout);
        } else {
            boolean f1List = false;
            if (candidateTexts != null) {
                f1List = (mFixedCount > 0);
            }
            layoutCandidates(size - buildSize, f1List, candidates);
        }

        // Called directly with a null canvas, which is why the lint WrongCall check is suppressed.
        onDraw(null);
        invalidate();

        return true;
    }

    /**
     * Page branch: grows only, when candidates plus reserved slots exceed the current length, and
     * keeps old contents. The lengths array is the gauge for all five arrays. Null branch: always
     * reallocates to exactly candidates.size(). Old values are copied only when the new array is
     * at least as long; otherwise the new arrays start zeroed.
     */
    private void ensureGroupCapacity(CandidatePage page) {
        if (page != null) {
            int previousLengths[] = page.lengths;
            int previousScores[] = page.scores;
            int previousOffsets[] = page.offsets;
            int previousWidths[] = page.widths;
            int previousPinyinCodes[] = page.pyCodes;

            int size = page.candidates.size() + page.reservedCount;
            if (size <= previousLengths.length) {
                return;
            }

            page.scores = new int[size];
            page.widths = new int[size];
            page.lengths = new int[size];
            page.offsets = new int[size];
            page.pyCodes = new int[size];

            System.arraycopy(previousLengths, 0, page.lengths, 0, previousLengths.length);
            System.arraycopy(previousScores, 0, page.scores, 0, previousScores.length);
            System.arraycopy(previousOffsets, 0, page.offsets, 0, previousOffsets.length);
            System.arraycopy(previousWidths, 0, page.widths, 0, previousWidths.length);
            System.arraycopy(previousPinyinCodes, 0, page.pyCodes, 0, previousPinyinCodes.length);
        } else {
            int previousWidth[] = candidateWidths;
            int previousOffset[] = candidateOffsets;
            int size = candidates.size();
            candidateWidths = new int[size];
            candidateOffsets = new int[size];
            // Row, last-in-row and page indices are kept only in full-screen mode.
            if (displayMode == MODE_FULL_SCREEN) {
                int previousRowIndex[] = mRowIndices;
                int previousLastInRow[] = mLastInRow;
                int previousPageIndex[] = mPageIndices;
                mRowIndices = new int[size];
                mLastInRow = new int[size];
                mPageIndices = new int[size];

                if (isArrayLarger(candidateWidths, previousWidth)) {
                    System.arraycopy(previousWidth, 0, candidateWidths, 0, previousWidth.length);
                }
                if (isArrayLarger(candidateOffsets, previousOffset)) {
                    System.arraycopy(previousOffset, 0, candidateOffsets, 0, previousOffset.length);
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
                if (isArrayLarger(candidateWidths, previousWidth)) {
                    System.arraycopy(previousWidth, 0, candidateWidths, 0, previousWidth.length);
                }
                if (isArrayLarger(candidateOffsets, previousOffset)) {
                    System.arraycopy(previousOffset, 0, candidateOffsets, 0, previousOffset.length);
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
        if (displayMode == MODE_NORMAL
                && (mLayoutType == 1 || mLayoutType == 3)) {
            return mContentWidth + 1;
        }
        return candidateTotalWidth;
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
        if (imeService.isComposing()) {
            if (!imeService.isInputZero()) {
                return false;
            }
        }

        if (imeService
                .isEnglishSuggestion(true)) {
            if (imeService.isComposingEnabled()) {
                return false;
            }
        }

        // Pinyin mode needs at least one entry in the active state.
        if (pinyinAttached
                && imeService
                        .getCandidateWordCount() == 0) {
            return false;
        }

        return true;
    }

    private boolean canShowCandidates() {
        return isCandidateAllowed(false);
    }

    private boolean isCandidateAllowed(boolean checkAll) {
        if (!imeService.isInputAllowed(false, checkAll)
                || imeService.isHandwritingShowing()
                || imeService.isInputOne()
                || imeService.isComposing()
                || imeService.isRepeatingKey() || mInputSuppressed) {
            return false;
        }
        return true;
    }

    /**
     * For English, the handwriting, isInputOne and composing-flag checks alone decide a true
     * result. Everything else needs the full allowance check and a locked prediction.
     */
    private boolean canShowExpandedCandidates() {
        if (imeService.isEnglishLanguage()) {
            if (!imeService.isHandwritingShowing()
                    && !imeService.isInputOne()
                    && !imeService.hasComposingFlag()) {
                return true;
            }
        }
        if (!isCandidateAllowed(true)) {
            return false;
        }
        if (!imeService.isPredictionLocked()) {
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
    // ---- piece .4 ----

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

    private synchronized void layoutCandidates(int previousStart, boolean reset, List<CharSequence> prefetchBucket) {
        // Message 11 and the draw both lay out, both on the main thread.
        // With no previous start, no reset, no touch and an existing width, the cached layout is
        // kept.
        if (previousStart == 0 && !reset && touchX == -1 && candidateTotalWidth > 0) {
            return;
        }
        if (prefetchBucket == null) {
            prefetchBucket = candidates;
        }
        if (prefetchBucket == null || prefetchBucket.size() == 0) {
            candidateTotalWidth = 0;
            return;
        }
        int placedWidth = candidateTotalWidth;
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
            if (candidateTotalWidth == 0) {
                insertPosition = -1;
                candidatePage = 0;
            }
            int firstTotalWidth = defaultWidth;
            boolean isSpreadMode = imeService.isKeypadLayout() || imeService.isSplitLayout();
            if (!isSpreadMode) {
                isCloudMode = customWordCount > 0 && (engine.getCurrentModeId() == 0 || engine.getCurrentModeId() == imeService.getModeId()) && !cloudPinned && !reset && pinyinAttached && candidateState == 1 && !imeService.isSymbolInputActive() && !imeService.isCloudInputBlocked(false);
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
                candidateTotalWidth = i;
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
                candidateTotalWidth = maxAvailableWidth;
            }
            // The container shows its right button (paging, the grid) by the width placed here: it
            // lays itself out again, in a later main-thread pass, when that width changed.
            if (candidateTotalWidth != placedWidth) {
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        CandidateViewTopContainer top = imeService.findTopContainer();
                        if (top != null) {
                            top.requestLayout();
                        }
                    }
                });
            }
        } catch (Exception e) {
            BugTagsManager.getInstance().sendException(e);
        }
    }

    /**
     * Lays candidates out in one row after xOffset and stretches those that fit to fill the row.
     * The width and offset arrays must be at least as long as the candidate list, since nothing
     * here clamps the index. A stored nonzero width is reused as is.
     */
    private void layoutSpreadCandidates(int xOffset) {
        if (this.candidates == null || this.candidates.size() == 0) {
            this.candidateTotalWidth = 0;
            return;
        }
        int availableWidth = getWidth() < this.itemHeight && this.imeService != null ? this.imeService.getMaxWidth() : getWidth();
        Paint currentPaint = this.paint;
        int candidateCount = this.candidates.size();
        int horizontalPadding = ThemeManager.candidateHeight == 1 ? 5 * SEPARATOR_WIDTH : 4 * SEPARATOR_WIDTH;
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

        this.candidateTotalWidth = currentXOffset;
        // Leftover space after the last fully visible candidate is spread evenly over the fitting
        // candidates. Offsets are rebuilt from each predecessor so the row stays contiguous. With
        // 1000 px and three 200 px items, 400 px is left, each item gets 133, and the widths
        // become 333 at offsets 0, 333 and 666.
        if (this.candidateTotalWidth < remainingWidth && finalWidthPadding > 0 && this.lastFitIndex > 0) {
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
            if (this.candidateTotalWidth < remainingWidth) {
                this.candidateTotalWidth = this.candidateOffsets[this.lastFitIndex - 1] + this.candidateWidths[this.lastFitIndex - 1];
            }
        }
        this.candidateTotalWidth += xOffset;
    }

    /**
     * Lays cloud suggestions out in a single column: every offset is 0, candidateStarts holds the
     * top of each entry, and contentHeight holds the total height. State 8 first reloads and tints
     * the icons.
     */
    private void layoutCloudCandidates(int position) {
        if (this.candidateState == 8) {
            this.closeIcon = resources.getDrawable(R.drawable.ic_cloud_suggestion_expand);
            this.arrowIcon = ThemeManager.cloudIcon;
            this.tipDrawable = ThemeManager.cloudIconMinor;
            this.cloudSceneIcon = ThemeManager.cloudSceneIcon;
            this.cloudIcon = ThemeManager.cloudIconPresetFormatted;
            if (this.cloudLabel != null) {
                this.expandTint = ThemeManager.cloudIcon;
                if (ThemeManager.useThemeTextColor()) {
                    DrawableUtils.tintDrawable(this.expandTint, DrawableUtils.toTintColor(ThemeManager.cloudTextColorAlpha));
                } else {
                    DrawableUtils.applyThemeTint(this.expandTint);
                }
            }

            DrawableUtils.applyThemeTint(this.arrowIcon);
            DrawableUtils.applyThemeTint(this.closeIcon);
            DrawableUtils.applyThemeTint(this.tipDrawable);
            DrawableUtils.applyThemeTint(this.cloudSceneIcon);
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
            int availableWidth = (this.imeService.getAvailableWidth() - this.sideMargin) / 2 + (this.paddingRect == null ? 0 : -this.paddingRect.left - this.paddingRect.right);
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

            this.candidateTotalWidth = maxWidth + priIconWidth + iconPadding;
            this.contentHeight = top;
        }
    }
    // ---- piece .5 ----

	private void layoutRows(int spanWidth, boolean isSequence) {
		if (candidates == null) {
			contentHeight = 0;
			lineCount = 0;
			return;
		}
		int availWidth = getWidth();
		if (hasSpecialKeys || isEmojiMode) {
			availWidth = getWidth();
		} else if (imeService.isAutoCapturePending()) {
			availWidth = expandedWidth;
		} else if (cloudShown) {
			availWidth = expandedWidth;
		}
		int width = availWidth - 0 - 0;
		if (fromHint)
			width -= ConfigConstants.HINT_COLUMN_WIDTH;
		int baseHeight = getDefaultCandidateElementHeight();
		int total = candidates.size();
		int itemWidth;
		if (imeService.isKeyboardShown()) {
			itemWidth = width / 5;
		} else {
			itemWidth = 0;
		}
		int wrapMode = 0;
		if (hasSpecialKeys) {
			wrapMode = SEPARATOR_WIDTH * 3;
		}
		int currentMode = 0;
		if (isEmojiMode && candidateState == 0) {
			currentMode = 2;
		}
		if (imeService.isReady() || cloudShown) {
			blockSize = 1;
		} else {
			if (isEmojiMode) {
				if (candidateState == 1) {
					blockSize = 1;
				} else {
					blockSize = 2;
				}
			} else if (hasSpecialKeys) {
				blockSize = 4;
			} else {
				// The number of square cells per row. For example, 1080 / 120 gives 9. This needs
				// a nonzero expandedHeight.
				blockSize = width / expandedHeight;
			}
		}
		int idx;
		int rowTop;
		int columnLeft;
		int pendingWidth;
		// continue from the last row when appending, otherwise start over
		if (spanWidth > 0 && lineCount > 0) {
			lineCount = lineCount - 1;
			idx = candidatePrevIndexes[lineCount];
			rowTop = candidateStarts[idx];
			columnLeft = candidateOffsets[idx];
			pendingWidth = 0;
		} else {
			contentHeight = 0;
			lineCount = 0;
			pendingWidth = 0;
			idx = 0;
			rowTop = 0;
			columnLeft = 0;
		}
		int currentRowWidth = 0;
		int rowItemCount = 0;
		boolean needAdjustRow = false;
		for (int i = idx; i < total; i++) {
			CharSequence word = candidates.get(i);
			if (word == null)
				continue;
			if (pinyinAttached) {
				// keep only the part after the encoded apostrophe
				String[] parts = word.toString().split("%27");
				if (parts.length == 2) {
					word = parts[1];
				}
			}
			if (elementHeights[i] == 0)
				elementHeights[i] = baseHeight;
			if (currentMode > 0) {
				candidateWidths[i] = width / currentMode;
			} else if (imeService.isKeyboardShown()) {
				// With the keyboard shown, rows hold five fixed slots and every fifth index takes
				// whatever width is left, so the row sums exactly to width. For example, width
				// 1083 gives four slots of 216 and a fifth of 219.
				if (i % 5 == 4) {
					candidateWidths[i] = width - currentRowWidth;
				} else {
					candidateWidths[i] = itemWidth;
				}
			} else {
				// Reuse the width already measured for this word during the previous look-ahead,
				// instead of measuring it twice.
				if (pendingWidth > 0) {
					itemWidth = pendingWidth;
					pendingWidth = 0;
				} else {
					itemWidth = computeColumnWidth(word, width, blockSize, wrapMode);
				}
				if (hasSpecialKeys) {
					if (currentRowWidth == 0) {
						// The first item of a row picks the row's slot count from its own width:
						// over half the width means 1, over a quarter means 2, otherwise 4.
						if (itemWidth > width / 2) {
							blockSize = 1;
						} else if (itemWidth > width / 4) {
							blockSize = 2;
						} else {
							blockSize = 4;
						}
					} else {
						// A later item wider than its slot takes either the full width or the rest
						// of the row. The row is then flagged so it gets spread evenly.
						if (itemWidth > width / blockSize) {
							if (blockSize == 2) {
								itemWidth = width;
							} else if (blockSize == 4) {
								if (itemWidth <= width / 2) {
									itemWidth = width - currentRowWidth;
								} else {
									itemWidth = width;
								}
							}
							needAdjustRow = true;
						}
					}
				}
				int nextTotal = currentRowWidth + itemWidth;
				// Look ahead to the next non-null word. If it cannot share this row, the current
				// word absorbs the remaining width so no gap is left.
				if (nextTotal < width && i + 1 < total) {
					int nextIdx = i + 1;
					CharSequence nextWord = candidates.get(nextIdx++);
					while (nextWord == null && nextIdx < total) {
						nextWord = candidates.get(nextIdx++);
					}
					if (nextWord != null) {
						if (pinyinAttached) {
							String[] parts = nextWord.toString().split("%27");
							if (parts.length == 2) {
								nextWord = parts[1];
							}
						}
						pendingWidth = computeColumnWidth(nextWord, width, blockSize, wrapMode);
						int maxAllowedNext = width - nextTotal;
						if (pendingWidth > maxAllowedNext) {
							// the next word does not fit: stretch this one to the row end
							itemWidth = width - currentRowWidth;
							needAdjustRow = true;
						}
					}
				}
				candidateWidths[i] = itemWidth;
			}
			if (currentRowWidth == 0) {
				candidatePrevIndexes[lineCount++] = i;
			}
			currentRowWidth += candidateWidths[i];
			if (currentRowWidth > width) {
				currentRowWidth = candidateWidths[i];
				rowTop += elementHeights[i];
				candidatePrevIndexes[lineCount++] = i;
				columnLeft = 0;
				rowItemCount = 0;
			}
			rowItemCount++;
			candidateOffsets[i] = columnLeft;
			candidateStarts[i] = rowTop;
			if (hasSpecialKeys) {
				if (blockSize == 1)
					blockSize = 2;
				if (needAdjustRow) {
					// spread the current row evenly over the full width
					int rowStart = candidatePrevIndexes[lineCount - 1];
					// Even share with the rounding remainder given to the last item. For example,
					// 1080 over 7 items gives 154 each, with +2 on the last.
					int evenWidth = width / rowItemCount;
					int usedWidth = 0;
					int left = 0;
					for (int k = 0; k < rowItemCount; k++) {
						candidateWidths[rowStart + k] = evenWidth;
						candidateOffsets[rowStart + k] = left;
						usedWidth += evenWidth;
						left += evenWidth;
					}
					candidateWidths[rowStart + rowItemCount - 1] += width - usedWidth;
					needAdjustRow = false;
				}
			}
			// An exactly filled row closes here, so the next word starts a new row at left 0.
			if (currentRowWidth >= width) {
				rowTop += elementHeights[i];
				columnLeft = 0;
				currentRowWidth = 0;
				rowItemCount = 0;
			} else
				columnLeft += candidateWidths[i];
		}
		// One more row height is counted only when the last row is partly filled.
		contentHeight = columnLeft > 0 && total > 0 ? rowTop + baseHeight : rowTop;

		boolean removed;
		if (attachedActive && displayMode == 2) {
			// If everything fits within the scroll height plus one row, candidates are fetched
			// again and the last-row spread below is skipped.
			removed = contentHeight <= getAvailableScrollHeight() + baseHeight && canDisplayCandidates();
			if (removed) {
				fetchCandidatesInternal(-1, null, true);
			}
		} else {
			removed = false;
		}
		if (currentRowWidth > 0 && currentRowWidth < width && !removed) {
			// spread the last, partly filled row over the full width
			int lastRow = lineCount;
			if (lastRow > 0) {
				int lastRowStart = candidatePrevIndexes[lastRow - 1];
				int lastRowCount = candidates.size() - lastRowStart;
				int evenWidth = width / lastRowCount;
				// The last row is spread evenly only if its first item fits the even share.
				// Otherwise only the last item is widened to reach the row end.
				if (candidateWidths[lastRowStart] <= evenWidth) {
					int left = 0;
					currentRowWidth = 0;
					for (int k = 0; k < lastRowCount; k++) {
						candidateWidths[lastRowStart + k] = evenWidth;
						candidateOffsets[lastRowStart + k] = left;
						currentRowWidth += evenWidth;
						left += evenWidth;
					}
				}
				candidateWidths[lastRowStart + lastRowCount - 1] += width - currentRowWidth;
			}
		}
	}

	private void layoutFlowRows() {
		if (candidates == null) {
			contentHeight = 0;
			lineCount = 0;
			return;
		}
		int effectiveWidth = getWidth();
		if (imeService.isAutoCapturePending()) {
			effectiveWidth = expandedWidth;
		}
		int availableWidth = effectiveWidth - 0 - 0;
		int elemHeight = getDefaultCandidateElementHeight();
		int totalCount = candidates.size();
		contentHeight = 0;
		lineCount = 0;
		int i = 0;
		int columnLeft = 0;
		int itemWidth = 0;
		int rowTop = 0;
		int accRowWidth = 0;
		while (i < totalCount) {
			if (elementHeights[i] == 0)
				elementHeights[i] = elemHeight;
			// width reserved for the item that follows the current one
			int nextWidth;
			// Items come in pairs: the first gets availableWidth minus elemHeight and reserves a
			// square of elemHeight for the next. For example, 1080 and 120 give 960 + 120.
			if (itemWidth <= 0) {
				// An item stands alone at full width when it is one of the first two in input mode
				// 24, or when it is the last item while custom words are below their maximum.
				if ((imeService.getInputMode() != 24 || i >= 2)
						&& (CustomWordManager.getInstance().getWordCount() >= CustomWordManager.getInstance().getMaxWordCount()
								|| i != totalCount - 1)) {
					itemWidth = availableWidth - elemHeight;
					nextWidth = elemHeight;
				} else {
					itemWidth = availableWidth;
					nextWidth = 0;
				}
			} else {
				nextWidth = 0;
			}
			candidateWidths[i] = itemWidth;
			if (accRowWidth == 0) {
				candidatePrevIndexes[lineCount++] = i;
			}
			accRowWidth += candidateWidths[i];
			if (accRowWidth > availableWidth) {
				accRowWidth = candidateWidths[i];
				rowTop += elementHeights[i];
				candidatePrevIndexes[lineCount++] = i;
				columnLeft = 0;
			}
			candidateOffsets[i] = columnLeft;
			candidateStarts[i] = rowTop;

			if (accRowWidth >= availableWidth) {
				rowTop += elementHeights[i];
				columnLeft = 0;
				accRowWidth = 0;
			} else
				columnLeft += candidateWidths[i];
			i++;
			// A reserved width of 0 makes the next item choose afresh.
			itemWidth = nextWidth;
		}
		if (columnLeft > 0 && totalCount > 0)
			contentHeight = rowTop + elemHeight;
		else
			contentHeight = rowTop;
	}

	/**
	 * Here page.lineHeight counts rows and page.pyCodes holds each row's first index. page.widths
	 * holds row tops, page.scores column lefts, page.lengths item widths, and page.offsets item
	 * heights.
	 */
	private void layoutCandidateLine(CandidatePage page, int appendCount) {
		//排定候选位置
		if (page == null) return;
		if (page.wordList == null) {
			page.columnCount = 0;
			page.lineHeight = 0;
			return;
		}
		int availWidth = imeService.isAutoCapturePending() && autoCompleteFirst ? expandedWidth : imeService.getAvailableWidth();
		int width = availWidth - 0 + 0;
		int baseHeight = getDefaultCandidateElementHeight();
		int total = page.wordList.size();
		if (imeService.isReady()) {
			blockSize = 1;
		} else {
			blockSize = width / expandedHeight;
		}
		int idx;
		int accRowHeight;
		int accTotalHeight;
		// A negative appendCount or an empty layout restarts from the first word. Otherwise layout
		// resumes at the last row.
		if (appendCount < 0 || page.lineHeight <= 0) {
			page.columnCount = 0;
			page.lineHeight = 0;
			page.startIndex = 0;
			page.level = 0;
			idx = 0;
			accRowHeight = 0;
			accTotalHeight = 0;
		} else {
			page.lineHeight = page.lineHeight - 1;
			idx = page.pyCodes[page.lineHeight];
			accRowHeight = page.widths[idx];
			accTotalHeight = page.scores[idx];
		}
		// Pinyin span data is refreshed only on a full relayout with appendCount exactly -1.
		// levelRef is an out-parameter that receives wordCount.
		if (appendCount == -1 && page.rankValue > -1) {
			page.pinyinIndex = engine.getPinyinIndex(page.text);
			if (page.pinyinIndex >= 0) {
				int[] levelRef = new int[1];
				page.spanCount = engine.getCommonHeadSuggestionIndex(page.text, page.pinyinIndex, levelRef);
				page.wordCount = levelRef[0];
			}
		}
		boolean hasBlank = false;
		if (page.rankValue < 0 && customWordCount > 0
				&& (engine.getModeId() == 0 || engine.getModeId() == imeService.getModeId())
				&& !cloudPinned && autoCompleteFirst
				&& candidateState == 1 && !imeService.isSeparatorPending() && !imeService.canAutoCommit(false)) {
			hasBlank = true;
		}
		if (hasBlank) {
			// Only the newly appended range is filled when appending. Otherwise the whole list is
			// filled.
			if (appendCount > 0)
				fillCandidates(page, total - appendCount, appendCount);
			else
				fillCandidates(page, 0, total);
			total = page.wordList.size();
		}
		boolean isSentence = page.isSentence;
		int pendingWidth = 0;
		int rowWidth = 0;
		int acc_col_count = 0;
		for (int i = idx; i < total; i++) {
			CharSequence word = page.wordList.get(i);
			if (word == null) continue;
			// Words at or past page.kind are tallied: longer words into startIndex, single
			// characters into level.
			if (i >= page.kind) {
				if (word.length() > 1)
					page.startIndex++;
				else
					page.level++;
			}
			// "__" markers are counted only within the range just filled.
			if (hasBlank
					&& (appendCount <= 0 || i >= total - appendCount)
					&& word.equals("__")) {
				blankCount++;
			}
			if (page.offsets[i] == 0)
				page.offsets[i] = baseHeight;

			int itemWidth;
			if (pendingWidth > 0) {
				itemWidth = pendingWidth;
				pendingWidth = 0;
			} else {
				itemWidth = computeColumnWidth(word, width, blockSize, 0);
			}
			if (rowWidth + itemWidth < width && i + 1 < total) {
				int nextIdx = i + 1;
				// A failure while looking ahead is printed, and the current width is kept
				// unadjusted.
				try {
					CharSequence nextWord = page.wordList.get(nextIdx++);
					while (nextWord == null && nextIdx < total) {
						nextWord = page.wordList.get(nextIdx++);
					}
					if (nextWord != null) {
						pendingWidth = computeColumnWidth(nextWord, width, blockSize, 0);
						int maxAllowed = width - itemWidth - rowWidth;
						if (pendingWidth > maxAllowed) {
							itemWidth = width - rowWidth;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			page.lengths[i] = itemWidth;

			if (rowWidth == 0) {
				page.pyCodes[page.lineHeight++] = i;
			}
			rowWidth += page.lengths[i];
			if (rowWidth > width) {
				rowWidth = page.lengths[i];
				accRowHeight += page.offsets[i];
				page.pyCodes[page.lineHeight++] = i;
				acc_col_count = 0;
				accTotalHeight = 0;
			}
			acc_col_count++;
			page.scores[i] = accTotalHeight;
			page.widths[i] = accRowHeight;
			if (rowWidth >= width) {
				accRowHeight += page.offsets[i];
				rowWidth = 0;
				acc_col_count = 0;
				accTotalHeight = 0;
			} else
				accTotalHeight += page.lengths[i];
		}
		page.kind = page.startIndex + page.level;
		if (rowWidth > 0 && rowWidth < width && !isSentence) {
			// spread the last, partly filled row evenly over the full width
			int lastPyCode = page.pyCodes[page.lineHeight - 1];
			int acc_row_width = width / acc_col_count;
			if (page.lengths[lastPyCode] <= acc_row_width) {
				int left = 0;
				rowWidth = 0;
				for (int k = 0; k < acc_col_count; k++) {
					page.lengths[lastPyCode + k] = acc_row_width;
					page.scores[lastPyCode + k] = left;
					rowWidth += acc_row_width;
					left += acc_row_width;
				}
			}
			page.lengths[lastPyCode + acc_col_count - 1] += width - rowWidth;
		}
		// Total height is rows times the default element height.
		page.columnCount = 0 + page.lineHeight * baseHeight;
		boolean cloudDisplayed = false;
		// A sentence that fits within the keyboard height plus two rows triggers a fetch, and the
		// rest of the finishing work is skipped.
		if (isSentence && page.columnCount <= imeService.getKeyboardHeightPx() + baseHeight * 2) {
			fetchCandidates(page.rankValue, (List) null);
			cloudDisplayed = true;
		}
		if (hasBlank && !cloudDisplayed && blankCount > 0) {
			// Blanks that consumeBlanks did not use are kept for a later pass.
			blankCount = blankCount
					- fillBlankSlots(page, blankCount);
		}
		if (!cloudDisplayed) {
			if (!isSentence) {
				total = page.wordList.size();
				if (total > 0 && !imeService.isSeparatorPending() && page.resultCount > 0 && !page.isEnglishWord) {
					// More results are offered only when the engine flag is set, there are fewer
					// than 512 words, and either the rank is negative or level is below wordCount.
					page.hasMore = engine.hasMoreCandidates() && total < 512 && (page.rankValue < 0 || page.level < page.wordCount);
				}
				if (!page.hasMore) {
					page.resultCount = page.resultCount - 1;
				}
				if (page.resultCount > 0) {
					layoutCandidateRows(page);
				}
			}

			boolean needRefresh;
			if (lastHeight > 0 && pinyinSlices != null) {
				needRefresh = false;
				// This needs at least one pinyin slice and one break position.
				String segment = imeService.formatPinyinPrefix(pinyinSlices.get(0), page.breakPositions.get(0).intValue());
				imeService.replaceComposing(segment, 0);
				page.pinyin = segment;

			} else if (hasSuggestions && pinyinSlices != null) {
				needRefresh = false;
				String segment = imeService.formatPinyinPrefix(pinyinSlices.get(0), page.breakPositions.get(0).intValue());
				imeService.replaceComposing(segment, 0);
				page.pinyin = segment;

			} else {
				needRefresh = true;
			}
			if (needRefresh && autoCompleteFirst) {
				imeService.refreshComposing();
			}
		}
	}
    // ---- piece .6 ----

    /**
     * Appends the composing pinyin, its digit form and a "…" marker as extra candidates, then lays
     * out again from the last row onward. Requires page.lineHeight >= 1, with pyCodes holding each
     * row's first index.
     */
    private void layoutCandidateRows(CandidatePage page) {
        int tmpCount = page.kind;

        if (pinyinAttached) {
            String composingPinyin = page.text;
            String pinyinStr;
            if (page.rankValue < 0) {
                pinyinStr = imeService.getComposingTextWith(true).toString();
            } else {
                // Pinyin input types v for ü.
                pinyinStr = composingPinyin.toString().replace('v', 'ü');
            }
            if (pinyinStr != null && pinyinStr.length() > 0 && !page.wordList.contains(pinyinStr)) {
                // A slot past kind is reused in place. A new entry is appended to wordList,
                // positions, breakPositions and pinyinSlices together so all four stay
                // index-aligned.
                if (page.wordList.size() > page.kind) {
                    page.wordList.set(page.kind, pinyinStr);
                } else {
                    page.wordList.add(pinyinStr);
                    if (page.positions != null) {
                        page.positions.add(0);
                    }
                    if (page.breakPositions != null) {
                        page.breakPositions.add(Integer.valueOf(-1));
                    }
                    if (pinyinSlices != null) {
                        pinyinSlices.add("");
                    }
                }
                page.kind++;
            } else {
                // An empty or duplicate string adds no candidate, so resultCount is reduced
                // instead.
                page.resultCount--;
            }

            if (!imeService.canAutoCommit(true)) {
                if (pinyinStr != null && pinyinStr.length() > 0) {
                    if (page.rankValue < 0) {
                        pinyinStr = imeService.toDigitSequence((CharSequence) pinyinStr).toString();
                    } else {
                        pinyinStr = CandidateProvider.toDigitSequence(pinyinStr);
                    }
                    if (pinyinStr != null && pinyinStr.length() > 0 && !page.wordList.contains(pinyinStr)) {
                        if (page.wordList.size() > page.kind) {
                            page.wordList.set(page.kind, pinyinStr);
                        } else {
                            page.wordList.add(pinyinStr);
                            if (page.positions != null) {
                                page.positions.add(0);
                            }
                            if (page.breakPositions != null) {
                                page.breakPositions.add(Integer.valueOf(-1));
                            }
                            if (pinyinSlices != null) {
                                pinyinSlices.add("");
                            }
                        }
                        page.kind++;
                    } else {
                        page.resultCount--;
                    }
                } else {
                    page.resultCount--;
                }
            }

            // 还有更多候选时追加省略号
            if (page.hasMore) {
                if (page.wordList.size() > page.kind) {
                    page.wordList.set(page.kind, "…");
                } else {
                    page.wordList.add("…");
                    if (page.positions != null) {
                        page.positions.add(0);
                    }
                    if (page.breakPositions != null) {
                        page.breakPositions.add(Integer.valueOf(-1));
                    }
                    if (pinyinSlices != null) {
                        pinyinSlices.add("");
                    }
                }
                page.kind++;
            }
        }

        // Nothing was appended, so the existing layout stands. This always holds when
        // pinyinAttached is false.
        if (tmpCount == page.kind) {
            return;
        }

        final int maxWidth = (imeService.isAutoCapturePending() && pinyinAttached ? expandedWidth : imeService.getInputStateCode()) - 0 + 0;
        final int unitHeight = getDefaultCandidateElementHeight();

        final int inputCount = Math.min(page.kind, page.wordList.size());
        if (imeService.isReady()) {
            blockSize = 1;
        } else {
            blockSize = maxWidth / expandedHeight;
        }
        // 从最后一行的行首开始重新排版
        page.lineHeight--;
        // Layout restarts at the first item of the last row, because appended items can only join
        // or follow that row. That item's stored top (widths) and left (scores) are reused.
        int index = page.pyCodes[page.lineHeight];
        int rowTop = page.widths[index];
        int columnLeft = page.scores[index];
        int lengthSum = 0;
        int rowItemCount = 0;
        int pendingWidth = 0;
        for (; index < inputCount; index++) {
            CharSequence word = page.wordList.get(index);
            if (word != null) {
                if (page.offsets[index] == 0) {
                    page.offsets[index] = unitHeight;
                }
                int width;
                // Reuses the width measured in the previous lookahead instead of measuring the
                // same word twice.
                if (pendingWidth > 0) {
                    width = pendingWidth;
                    pendingWidth = 0;
                } else {
                    width = computeColumnWidth(word, maxWidth, blockSize, 0);
                }
                if (lengthSum + width < maxWidth) {
                    int nextIndex = index + 1;
                    if (nextIndex < inputCount) {
                        try {
                            int scanIndex = nextIndex + 1;
                            CharSequence word2 = page.wordList.get(nextIndex);
                            // Skips null entries to find the next word that will actually be
                            // placed.
                            while (word2 == null && scanIndex < inputCount) {
                                word2 = page.wordList.get(scanIndex);
                                scanIndex++;
                            }
                            if (word2 != null) {
                                pendingWidth = computeColumnWidth(word2, maxWidth, blockSize, 0);
                                // 下一个放不下时，当前元素占满本行剩余宽度
                                if (pendingWidth > maxWidth - width - lengthSum) {
                                    // For example, with maxWidth 1000, lengthSum 600, width 300
                                    // and a next word of 200: 200 > 100, so this word grows to 400
                                    // and the row closes at exactly 1000.
                                    width = maxWidth - lengthSum;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                page.lengths[index] = width;
                if (lengthSum == 0) {
                    page.pyCodes[page.lineHeight++] = index; // 考虑换行
                }
                lengthSum += page.lengths[index];
                // The item becomes the first of a new row; the row top advances by this item's own
                // height.
                if (lengthSum > maxWidth) { // 超出行宽，换到下一行
                    lengthSum = page.lengths[index];
                    rowTop += page.offsets[index];
                    page.pyCodes[page.lineHeight++] = index;
                    rowItemCount = 0;
                    columnLeft = 0;
                }
                rowItemCount++;
                page.scores[index] = columnLeft;
                page.widths[index] = rowTop;
                // A row that reaches maxWidth exactly is closed here, so the next item starts at
                // left 0.
                if (lengthSum >= maxWidth) { // 行已填满
                    rowTop += page.offsets[index];
                    lengthSum = 0;
                    rowItemCount = 0;
                    columnLeft = 0;
                } else {
                    columnLeft = page.lengths[index] + columnLeft;
                }
            }
        }
        if (lengthSum > 0 && lengthSum < maxWidth) { // 最后一行未填满
            int rowStart = page.pyCodes[page.lineHeight - 1];
            // rowItemCount is at least 1 here because lengthSum > 0. Items are spread evenly only
            // when the row's first item fits an equal share; otherwise their widths stay as
            // computed.
            int equalWidth = maxWidth / rowItemCount;
            if (page.lengths[rowStart] <= equalWidth) {
                lengthSum = 0;
                int left = 0;
                for (int k = 0; k < rowItemCount; k++) {
                    int[] lengths = page.lengths;
                    int slot = rowStart + k;
                    lengths[slot] = equalWidth;
                    page.scores[slot] = left;
                    lengthSum += equalWidth;
                    left += equalWidth;
                }
            }
            int lastIndex = rowStart + rowItemCount - 1;
            if (lastIndex < 0) {
                lastIndex = 0;
            }
            // The integer-division remainder goes to the last item so the row spans maxWidth
            // exactly. For example, 1000 / 3 gives widths 333, 333 and 334.
            page.lengths[lastIndex] += maxWidth - lengthSum;
        }
        // Total height counts every row as one default element high.
        page.columnCount = 0 + page.lineHeight * unitHeight;
    }

    /**
     * Lays the texts out in a grid of blockSize columns, each sized like the first text. flags
     * collects row-start indexes with startIndex as the row count; flags2 holds left edges and
     * offsets row tops.
     */
    private void layoutFixedWidths(CandidateSnapshot snapshot) {
        if (snapshot == null) return;
        final int maxWidth = (imeService.isAutoCapturePending() && pinyinAttached ? expandedWidth : imeService.getInputStateCode())
                - 0 - 0;
        final int unitHeight = getDefaultCandidateElementHeight();
        final int totalCount = snapshot.texts.size();
        if (imeService.isReady()) {
            blockSize = 1;
        } else {
            blockSize = maxWidth / expandedHeight;
        }
        // An empty list falls back to expandedHeight as the column width.
        final int baseWidth = totalCount > 0 ? computeColumnWidth(
                snapshot.texts.get(0), maxWidth, blockSize, 0) : expandedHeight;

        snapshot.count = 0;
        snapshot.startIndex = 0;
        snapshot.flags2 = new int[totalCount];
        snapshot.offsets = new int[totalCount];
        snapshot.widths = new int[totalCount];
        snapshot.endOffsets = new int[totalCount];
        snapshot.flags = new int[totalCount];

        int lengthSum = 0;
        int rowCount = 0;
        int totalHeight = 0;

        for (int i = 0; i < totalCount; i++) {
            CharSequence text = snapshot.texts.get(i);
            if (text != null) {
                rowCount++;
                snapshot.flags2[i] = lengthSum;
                snapshot.offsets[i] = totalHeight;
                if (snapshot.endOffsets[i] == 0) { // 高度
                    snapshot.endOffsets[i] = unitHeight;
                }
                if (rowCount == blockSize) {
                    // The last column takes what is left of the row, so no gap remains at the
                    // right.
                    snapshot.widths[i] = maxWidth - lengthSum;
                } else {
                    snapshot.widths[i] = baseWidth;
                }
                if (rowCount == 1) {
                    snapshot.flags[snapshot.startIndex++] = i;
                }
                if (rowCount >= blockSize) {
                    lengthSum = 0;
                    rowCount = 0;
                    totalHeight += snapshot.endOffsets[i];
                } else {
                    lengthSum += snapshot.widths[i];
                }
            }
        }

        snapshot.count = totalHeight + 0;
        if (lengthSum > 0 && totalCount > 0) {
            // A partly filled last row still adds one row of height.
            snapshot.count += unitHeight;
        }

        // A partly filled last row is split evenly, with the last item taking the remainder. This
        // indexing assumes the row's items are contiguous.
        if (rowCount > 0 && rowCount < blockSize) {
            int lastIndex = snapshot.flags[snapshot.startIndex - 1];
            int width = (maxWidth) / rowCount;
            int offset = 0;
            for (int i = 0; i < rowCount - 1; i++) {
                snapshot.widths[i + lastIndex] = width;
                snapshot.flags2[i + lastIndex] = offset;
                offset += width;
            }
            snapshot.flags2[lastIndex + rowCount - 1] = offset;
            snapshot.widths[lastIndex + rowCount - 1] = maxWidth - offset;
        }
    }

    /**
     * Lays out texts by measured width plus padding. An item widens to end its row when the next
     * one would not fit.
     */
    private void layoutMeasuredWidths(CandidateSnapshot snapshot) {
        if (snapshot == null) return;

        // Each text gets 20dp on each side. For example, a 60 px text at 2 px per dp takes 140 px.
        final int paddingLeft = (int) (DP_UNIT * 20.0F);
        final int paddingRight = (int) (DP_UNIT * 20.0F);
        final int contentWidth = (imeService.isAutoCapturePending() && pinyinAttached ? expandedWidth : imeService.getInputStateCode())
                - 0 - 0;
        final int totalCount = snapshot.texts.size();
        final int unitHeight = getDefaultCandidateElementHeight();

        snapshot.count = 0;
        snapshot.startIndex = 0;
        snapshot.flags2 = new int[totalCount];
        snapshot.offsets = new int[totalCount];
        snapshot.widths = new int[totalCount];
        snapshot.endOffsets = new int[totalCount];
        snapshot.flags = new int[totalCount];

        int lengthSum = 0;
        int rowCount = 0;
        int pendingWidth = 0;
        int columnLeft = 0;

        for (int i = 0; i < totalCount; i++) {
            CharSequence text = snapshot.texts.get(i);
            if (text != null) {
                if (snapshot.widths[i] == 0) {
                    int nextMeasuredWidth;
                    // A positive pendingWidth is this text's width, already measured during the
                    // previous item's lookahead; otherwise it is measured now.
                    if (pendingWidth > 0) {
                        nextMeasuredWidth = 0;
                    } else {
                        int measuredWidth = (int) DrawableUtils.measureText(paint, text.toString())
                                + paddingLeft + paddingRight;
                        nextMeasuredWidth = pendingWidth;
                        pendingWidth = measuredWidth;
                    }
                    if (lengthSum + pendingWidth < contentWidth) {
                        int firstIndex = i + 1;
                        if (firstIndex < totalCount) {
                            int scanIndex = firstIndex + 1;
                            CharSequence nextText = snapshot.texts.get(firstIndex);
                            while (nextText == null && scanIndex < totalCount) {
                                nextText = snapshot.texts.get(scanIndex);
                                scanIndex++;
                            }
                            if (nextText != null) {
                                nextMeasuredWidth = (int) DrawableUtils.measureText(paint, nextText.toString())
                                        + paddingLeft + paddingRight;
                                // 下一个放不下时，当前元素占满本行剩余宽度
                                if (nextMeasuredWidth > contentWidth - pendingWidth - lengthSum) {
                                    pendingWidth = contentWidth - lengthSum;
                                }
                            }
                        }
                    }
                    snapshot.widths[i] = pendingWidth;
                    // Carries the lookahead measurement to the next text. It is 0 when no
                    // lookahead ran, so the next text is measured afresh.
                    pendingWidth = nextMeasuredWidth;
                }
                if (lengthSum == 0) {
                    snapshot.flags[snapshot.startIndex++] = i;
                }
                lengthSum += snapshot.widths[i];
                // An item that overflows the row moves to a new row as its first item.
                if (lengthSum > contentWidth) {
                    lengthSum = snapshot.widths[i];
                    snapshot.flags[snapshot.startIndex++] = i;
                    rowCount = 0;
                    columnLeft = 0;
                }
                rowCount++;
                snapshot.flags2[i] = columnLeft;
                // As in the grid layout, offsets take the row's pixel top and endOffsets its height.
                snapshot.offsets[i] = (snapshot.startIndex - 1) * unitHeight;
                snapshot.endOffsets[i] = unitHeight;
                if (lengthSum >= contentWidth) {
                    lengthSum = 0;
                    rowCount = 0;
                    columnLeft = 0;
                } else {
                    columnLeft += snapshot.widths[i];
                }
            }
        }
        snapshot.count = snapshot.startIndex * unitHeight;

        if (lengthSum > 0 && lengthSum < contentWidth) {
            // Same last-row spread as in the grid layout, but applied only if the row's first item
            // fits the equal share. The remainder goes to the last item.
            int lastIndex = snapshot.flags[snapshot.startIndex - 1];
            int width = contentWidth / rowCount;
            if (snapshot.widths[lastIndex] <= width) {
                int offset = 0;
                lengthSum = 0;
                for (int i = 0; i < rowCount; i++) {
                    snapshot.widths[lastIndex + i] = width;
                    snapshot.flags2[lastIndex + i] = offset;
                    lengthSum += width;
                    offset += width;
                }
            }
            snapshot.widths[lastIndex + rowCount - 1] += contentWidth - lengthSum;
        }
    }
    // ---- piece .7 ----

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
                if (sy > 0 && finalPos + vw + totalWidth > candidateTotalWidth && canDisplayCandidates()) {
                    getMoreCandidate();
                }
                // Overscroll past the end is likewise limited to half the view width.
                if (sy > 0 && finalPos + vw / 2 > candidateTotalWidth) {
                    finalPos = candidateTotalWidth - vw / 2;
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
                    if (anchorY > 0 && anchorY + asd > candidateTotalWidth)
                        anchorY = candidateTotalWidth - getWidth();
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

        ExternalKeyboardUtil.INSTANCE.resetExternalInput();

        // This runs only after drawLayout paths, not after the early returns above.
        candidateHandler.sendEmptyMessage(22);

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
    // ---- piece .8 ----

    /**
     * Draws the visible candidates and, as a side effect, recomputes every pressed* field from the
     * latest touch. Code that reads those fields sees the state of the last completed draw.
     */
    private void drawPrimaryCandidates(Canvas canvas) {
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
                    boolean rtl = isShowingSuggestions();
                    int size = candidates.size();
                    Rect padding = mPaddingRect;
                    Paint paint = this.paint;
                    int touchX = this.touchX;
                    int touchY = this.mTouchY;
                    boolean scrolling = this.scrolling;
                    int scrollX = getScrollX();
                    // Centres text vertically. For example, height 120, text size 40 and offset 10
                    // give (120 + 40 - 10) / 2 = 75.
                    int baseline = (int) (height + this.paint.getTextSize() - baselineOffset) / 2;
                    // Highlights run 2 dp past the bottom of the view. With 1 dp = 3 px, a height
                    // of 120 gives 126.
                    int itemBottom = (int) (DP_UNIT * 2.0F) + height;
                    Typeface typeface = paint.getTypeface();
                    boolean elasticScroll = isElasticScroll();
                    if (!initialized) {
                        initialized = true;
                        if (candidateTotalWidth < width && candidateMode == 2) {
                            int extra = (width - candidateTotalWidth) / size;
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
                    mLastSelectedType = 0;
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
                    if (ThemeManager.isCustomThemeActive() && ThemeManager.candidateBgMode == 1) {
                        this.candidateBackground = altBackgroundMode ? ThemeManager.candidateBackgroundActive
                                : ThemeManager.candidateBackground;
                        suggestionBackground = altBackgroundMode ? ThemeManager.suggestionBackgroundActive
                                : ThemeManager.candidateBackground;
                        this.candidateBackground = DrawableUtils.tintDrawable(this.candidateBackground);
                        this.candidateBackground.setAlpha(mAlpha);
                        suggestionBackground = DrawableUtils.tintDrawable(suggestionBackground);
                        suggestionBackground.setAlpha(mAlpha);
                    }
                    // Modes 1 and 3 need a suggestion background. If the theme has none, a plain
                    // colour is used and the miss is reported.
                    if (candidateMode == 1 || candidateMode == 3) {
                        if (suggestionBackground == null) {
                            suggestionBackground = new ColorDrawable(ThemeManager.suggestionBackgroundColor);
                            BugTagsManager.getInstance()
                                    .sendException(new Exception("mSuggestionBackground null  use default color error Theme "
                                    + ThemeManager.getThemeName()));
                        }
                        suggestionBackground.setBounds(-1, 0, candidateTotalWidth, height);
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
                                        if (Engine.isEmojiFlag(type)) {
                                            drawAsEmoji = !systemEmoji;
                                            special = 1;
                                            // The *Seen flags stay set for the rest of the loop
                                            // once any earlier item matched. They are not reset
                                            // per item.
                                            emojiSeen = true;
                                        } else if (Engine.isGifFlag(type)) {
                                            special = 1;
                                            drawAsEmoji = false;
                                        } else if (Engine.isEmoticonFlag(type)) {
                                            special = 1;
                                            drawAsEmoji = false;
                                            emoticonSeen = true;
                                        } else {
                                            if (Engine.isSymbolFlag(type)) {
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
                                            ? ThemeManager.candidateDisabledTextColor : textColor;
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
                                                highlightDrawable2.setBounds(0, padding.top, itemWidth, itemBottom);
                                                highlightDrawable2.draw(canvas);
                                                canvas.translate(-left, 0);
                                                color = pressedTextColor;
                                                pendingText = sequence;
                                                Rect selectionRect = this.mSelectionRect;
                                                // The selection rect is stored in view coordinates,
                                                // with the scroll removed.
                                                int rectLeft = left - scrollX;
                                                selectionRect.set(rectLeft, 0, rectLeft + itemWidth, pressBottom);
                                                mPressedIndex = index;
                                                // A press in mixed mode queues message 10 after 500
                                                // ms. removeMessages first and autoHideEnabled keep
                                                // only one queued at a time.
                                                if (mixedCandidateMode) {
                                                    pressedMixedCandidate = true;
                                                    if (canLongPress && !autoHideEnabled && !getShowContactInfo()) {
                                                        autoHideEnabled = true;
                                                        candidateHandler.removeMessages(10);
                                                        candidateHandler.sendMessageDelayed(candidateHandler.obtainMessage(10), 500L);
                                                    }
                                                } else if (canLongPress && !autoHideEnabled) {
                                                    // So does a press on any other word; the long
                                                    // press reads the word's type.
                                                    mLastSelectedType = type;
                                                    autoHideEnabled = true;
                                                    candidateHandler.removeMessages(10);
                                                    candidateHandler.sendMessageDelayed(candidateHandler.obtainMessage(10), 500L);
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
                                                highlightDrawable2.setBounds(0, padding.top, itemWidth, itemBottom);
                                                highlightDrawable2.draw(canvas);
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
                                            highlightDrawable2.setBounds(0, padding.top, itemWidth, itemBottom);
                                            highlightDrawable2.draw(canvas);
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
                                            focusBackground.setBounds(0, padding.top, itemWidth, itemBottom);
                                            focusBackground.draw(canvas);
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
                                                && (candidateMode != 3 || SettingsStore.isFuzzyHintEnabled())
                                                && (!mixedCandidateMode || !imeService.isMixedInputLocked())
                                                && pressEnabled == 0) {
                                            if (mShowFirstAsDefault && selectedIndex < 0) {
                                                color = highlightColor;
                                            } else {
                                                focusBackground.setBounds(0, padding.top, itemWidth, itemBottom);
                                                focusBackground.draw(canvas);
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
                                        if (ThemeManager.candidateIconGravity == 1) {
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
                                                    markIcon = ThemeManager.candidateMarkIcon;
                                                    markIcon.setAlpha(200);
                                                    DrawableUtils.tintDrawable(markIcon);
                                                }
                                                canvas.translate(left, 0);
                                                int intrinsicWidth = markIcon.getIntrinsicWidth();
                                                int intrinsicHeight = markIcon.getIntrinsicHeight();
                                                int iconLeft;
                                                if (ThemeManager.candidateIconGravity == 1) {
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
                                                    if (canLongPress && !autoHideEnabled) {
                                                        autoHideEnabled = true;
                                                        candidateHandler.removeMessages(10);
                                                        candidateHandler.sendMessageDelayed(candidateHandler.obtainMessage(10), 500L);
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
                                                symbolIcon = ThemeManager.candidateSymbolIcon;
                                                symbolIcon.setAlpha(200);
                                                DrawableUtils.tintDrawable(symbolIcon);
                                            }
                                            canvas.translate(left, 0);
                                            int intrinsicWidth = symbolIcon.getIntrinsicWidth();
                                            int intrinsicHeight = symbolIcon.getIntrinsicHeight();
                                            int iconLeft;
                                            if (ThemeManager.candidateIconGravity == 1) {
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
                                        if (canLongPress && !autoHideEnabled) {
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
                                                        .sendException(new Exception("contact word iden  null  use default theme  "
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
                                                    ContentLogUtil.ExtraLogCollector.crcWord = sequence.toString();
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
                                                if (CandidateTracker.getInstance()
                                                        .isKnownWord(sequence.toString(), null)) {
                                                    drawable = iconLeftDrawable;
                                                } else {
                                                    drawable = helpDrawable;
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
                                            int iconX = ThemeManager.candidateIconGravity == 1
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
                                                int markWidth = dotDrawable.getIntrinsicWidth();
                                                int markHeight = dotDrawable.getIntrinsicHeight();
                                                dotDrawable.setBounds(itemWidth - markWidth,
                                                        itemBottom - markHeight - (int) (DP_UNIT * 2.0F), itemWidth,
                                                        itemBottom - (int) (DP_UNIT * 2.0F));
                                                dotDrawable.draw(canvas);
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
                                            int pressedType = mLastSelectedType = type;
                                            if (special == 0 && (pressedType == 0 || pressedPlainWord)) {
                                                pressedPlainWord = true;
                                            }
                                            if (scheduleLongPress != 0) {
                                                autoHideEnabled = true;
                                                candidateHandler.removeMessages(10);
                                                candidateHandler.sendMessageDelayed(candidateHandler.obtainMessage(10), 500L);
                                            }
                                        }
                                    }
                                    recordCandidateLayout(count, index);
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
                                            DrawableUtils.tintDrawable(drawable);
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
                                            paint.setTextSize(textSize20Dp);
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
                        // start, or to the gap after candidateTotalWidth when scrolled past the end.
                        // Translating by scrollX makes bounds 0..width cover the visible window.
                        if (scrollX < -1) {
                            canvas.clipRect(scrollX, 0, -1, height);
                        }
                        if (scrollX > 0) {
                            int contentWidth = candidateTotalWidth;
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
                    // A scroll still short of its target (anchorY, in getScrollX's convention)
                    // takes its next step, frame by frame, as drawCandidates2 does.
                    if (anchorY != scrollX) {
                        animateScroll();
                    }
                    // The handwriting preview shows only in mode 1, for a pressed index that was
                    // actually drawn.
                    if (HandwriteManager.getInstance().isHandwriteEnabled() && imeService.isHandwritingPreviewEnabled()
                            && candidateMode == 1 && mPressedIndex >= 0 && mPressedIndex < count) {
                        showHandwritingPreview();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is reported instead of thrown. The frame may then be partly drawn, and
            // the paint may keep a changed size, colour, typeface or alignment.
            BugTagsManager.getInstance().sendException(e);
        }
    }
    // ---- piece .9 ----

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
                if (isShowingSuggestions())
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
                                paint.setColor(candidateRecommendedColor);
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
                    if (rowDivider != null)
                    {
                        rowDivider.setBounds(0, 0, vWidth, rowDivider.getIntrinsicHeight());
                        rowDivider.draw(canvas);
                    }
                }

                // 根据控件高度 ，文字大小，基线偏移 ， 元素高度计算文字的Y坐标
                // Y坐标 = (int) (elementHeight + textSize - baseLine) / 2 + 元素起始Y
                int y2 = 1 * (int) (height + paint.getTextSize() - baselineOffset) / 2 + y;
                int x2 = width / 2 + x;

                // 文字居中处理 ，舍弃两边10像素
                float textWidth = DrawableUtils.measureText(paint, suggestion.toString());
                if (width >= vWidth)
                {
                    // 如果文字宽度大于控件宽度,保留文字末尾,并在前面显示省略号
                    if ((int) textWidth > vWidth)
                    {
                        String ellipsis = "...";
                        if (dotsWidth == 0)
                        {
                            if (imeService.isChineseLanguage())
                            {
                                ellipsis = "…";
                            }
                            // The ellipsis width is measured at most once per draw pass and reused
                            // for later candidates.
                            dotsWidth = (int) DrawableUtils.measureText(paint, ellipsis);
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

                if (this.rowDivider != null)
                {
                    canvas.translate(x, y + height);
                    rowDivider.setBounds(0, 0, width, rowDivider.getIntrinsicHeight());
                    this.rowDivider.draw(canvas);
                    canvas.translate(-x, -y - height);
                }

                if (this.columnDivider != null)
                {
                    canvas.translate(x + width, y + 2);
                    columnDivider.setBounds(0, 0, columnDivider.getIntrinsicWidth(), height);
                    this.columnDivider.draw(canvas);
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
        if (ExternalKeyboardUtil.INSTANCE.isExternalInput())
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
            String pinyin = imeService.formatPinyinPrefix(pinyinSlices.get(0), candidateIndices.get(0));
            imeService.replaceComposing(pinyin, 0);
            shouldRefresh = false;
        }
        else if (selectedIndex <= 0)
        {
            if (imeService.isSegmentationAllowed() && this.pinyinSlices != null && candidateIndices != null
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
                if (GeekMiYuAct.Companion.isPinyinEnabled() || GeekMiYuAct.Companion.isSymbolEnabled() || GeekMiYuAct.Companion.isNumberEnabled() || GeekMiYuAct.Companion.isCloudEnabled())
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
                candidates = imeService.reorderSuggestions(tt, pinyinSlices.toArray(new String[pinyinSlices.size()]), candidateIndices, mCandidateTypes, wordsL, preferUser);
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
                        String pinyin = imeService.formatPinyinPrefix(pinyinSlices.get(0), candidateIndices.get(0));
                        imeService.replaceComposing(pinyin, 0);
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
                    String pinyin = imeService.formatPinyinPrefix(pinyinSlices.get(0), candidateIndices.get(0));
                    imeService.replaceComposing(pinyin, 0);
                    shouldRefresh = false;
                }
                }
            }
        }

        // The composing text is refreshed only if nothing was committed above and pinyin is
        // attached.
        if (shouldRefresh && pinyinAttached)
        {
            imeService.refreshComposing();
        }
    }
    // ---- piece .10 ----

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
            arrowDrawable2 = DrawableUtils.mutate(ThemeManager.singleCellOverDrawable);
            arrowDrawable2.setAlpha(alpha_);
        }
        if (ThemeManager.isCustomThemeActive()) {
            this.dividerDrawable3 = ThemeManager.seperatorDrawable;
            this.backgroundOverlay = ThemeManager.backgroundOverlayDrawable;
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
                    // A page (the symbols) is laid out in rows, with the heights and tops the draw
                    // loop below reads.
                    if (imeService.isDeleteOpen()) {
                        layoutFlowRows();
                    } else {
                        layoutRows(0, false);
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
                if (imeService.isCandidateAllowed()) {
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
                        hasMatch = page.pinyinIndex >= 0;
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
                if (autoScroll != imeService.isCandidateAllowed()) {
                    imeService.replaceComposing(page.pinyin, 0);
                    autoScroll = imeService.isCandidateAllowed();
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
                if (!imeService.isCandidateAllowed()) {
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
                // A plain page is drawn from the view's own rows.
                mCandidateWidths = candidateWidths;
                mCandidateStarts = elementHeights;
                mCandidateVIndex = candidateOffsets;
                mCandidateTops = candidateStarts;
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
            mEmojiFlagHit = false;
            mHasPictureIcon = false;
            mSymbolFlagHit = false;
            mLastSelectedType = 0;
            mPressedIndex = -1;
            mCommitFlags = 0;
            this.mSelectionRect.setEmpty();
            // A touch is tracked only when the view is not scrolling, a touch point exists and the
            // touch has not been consumed. A pending long press also turns tracking off.
            boolean touchActive = !scrollable && pressX != -1 && pressY != -1 && !consumedTouch;
            // A press is hit-tested from its first draw; while its delayed display (message 7) is
            // pending, the pressed cell is drawn plain (below).
            boolean trackTouch = touchActive;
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
            boolean emojiSeen = false;
            boolean emoticonSeen = false;
            boolean symbolSeen = false;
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
                    // The list's own cells, as layoutRows or layoutFlowRows placed them.
                    itemWidth = candidateWidths[index];
                    itemHeight = elementHeights[index];
                    itemLeft = candidateOffsets[index];
                    itemTop = candidateStarts[index];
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
                        // sets the frame-wide emojiSeen, emoticonSeen or symbolSeen. These are never
                        // reset inside the loop, so they describe every flagged item drawn so far.
                        if (pinyinAttached && type != 0) {
                            if (Engine.isEmojiFlag(type)) {
                                drawAsEmoji = !emojiEnabled;
                                flagged = true;
                                emojiSeen = true;
                            } else if (Engine.isEmoticonFlag(type)) {
                                flagged = true;
                                drawAsEmoji = false;
                                emoticonSeen = true;
                            } else if (Engine.isSymbolFlag(type)) {
                                flagged = true;
                                drawAsEmoji = false;
                                symbolSeen = true;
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
                                if (pinyinAttached && (page.breakPositions != null && mPressedIndex < page.breakPositions.size())) {
                                    mCommitFlags = page.breakPositions.get(mPressedIndex).intValue();
                                }
                            } else {
                                if (imeService.isCandidateAllowed()) {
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
                                    this.candidateHandler.removeMessages(10);
                                    CandidateHandler handler = this.candidateHandler;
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
                                cursorDrawable = ThemeManager.candidateCloseIcon;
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
                            drawPaint.setColor(ThemeManager.firstSuggestionFontColor);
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
                                textColor = ThemeManager.firstSuggestionFontColor;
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
                                drawPaint.setTextSize(textSize20Dp);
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
                            mEmojiFlagHit = emojiSeen;
                            mHasPictureIcon = emoticonSeen;
                            mSymbolFlagHit = symbolSeen;
                        }
                        if (!pinyinAttached && !hideSymbolMarks) {
                            // mark short punctuation candidates with the English symbol badge
                            if ((hasPredictions || imeService.isSymbolMode() && imeService.getKeyboardMode() == 1) && word.length() > 0
                                    && word.length() <= 2 && word.charAt(0) < '\u00ff'
                                    && imeService.isSuggestedPunctuation(word.toString())) {
                                int margin = (int) (CandidateView.DP_UNIT * 2.0F);
                                int doubleMargin = margin * 2;
                                if (englishSymbolDrawable == null) {
                                    englishSymbolDrawable = ThemeManager.suggestionEnglishSymbol;
                                    // If the theme has no badge, the bundled drawable is stored in
                                    // the shared theme slot so later draws reuse it, and an
                                    // exception is reported.
                                    if (englishSymbolDrawable == null) {
                                        ThemeManager.suggestionEnglishSymbol = ResourceHelper.getResources()
                                                .getDrawable(R.drawable.english_symbol_iden);
                                        englishSymbolDrawable = ThemeManager.suggestionEnglishSymbol;
                                        BugTagsManager.getInstance()
                                                .sendException(new Exception("suggestionEnglishSymbol null use default theme error theme "
                                                + ThemeManager.getThemeName()));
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
                                if (ThemeManager.suggestionIconAlign == 1) {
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
                                    BugTagsManager.getInstance()
                                            .sendException(new Exception("contact word iden  null  use default theme  "
                                            + ThemeManager.getThemeName()));
                                }
                                int iconHeight = mContactIcon.getIntrinsicHeight();
                                canvas.translate(itemLeft, itemTop);
                                boolean dotFlag = Engine.isNeedCorrectionFlag(type, true);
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
                                        wordIcon = iconLeftDrawable;
                                    } else {
                                        wordIcon = helpDrawable;
                                    }
                                    int iconWidth = wordIcon.getIntrinsicWidth() * iconHeight
                                            / wordIcon.getIntrinsicHeight();
                                    iconsWidth += iconWidth + margin;
                                    this.mDrawableWidths.add(Integer.valueOf(iconWidth));
                                    drawables.add(wordIcon);
                                }
                                int iconLeft;
                                if (ThemeManager.suggestionIconAlign == 1) {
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
                                    this.candidateHandler.removeMessages(10);
                                    CandidateHandler handler = this.candidateHandler;
                                    handler.sendMessageDelayed(handler.obtainMessage(10), 500L);
                                }
                            }
                        }
                        // A registered listener gets the same 500 ms long-press message for a
                        // pressed item, armed only once.
                        if (mPressedIndex == index && longPressListener != null && canLongPress && !autoHideEnabled) {
                            autoHideEnabled = true;
                            this.candidateHandler.removeMessages(10);
                            CandidateHandler handler = this.candidateHandler;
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
                if (ThemeManager.suggestionDrawLine) {
                    drawPaint.setColor(ThemeManager.suggestionLineColor);
                    drawPaint.setStrokeWidth(0.0F);
                }
                drawPaint.setStrokeWidth(0.5F);
                int backY = -scrollY;
                canvas.translate(0.0F, backY);
                drawPaint.setColor(ThemeManager.backgroundColor);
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
                        this.expandDrawable = ThemeManager.candidatePageCollapse;
                        DrawableUtils.mutate(this.expandDrawable);
                    }
                    if (bubbleLeft == null) {
                        if (ThemeManager.candidatePageHide == null || ThemeManager.candidatePageHide.length == 0) {
                            ThemeManager.candidatePageHide = DefaultTheme.createPageHideDrawables();
                            BugTagsManager.getInstance()
                                    .sendException(new Exception("candidatePageHide null use default theme error theme "
                                    + ThemeManager.getThemeName()));
                        }
                        bubbleLeft = ThemeManager.candidatePageHide[0];
                        bubbleLeft = DrawableUtils.mutate(bubbleLeft);
                    }
                    if (background == null) {
                        background = ThemeManager.candidatePageHide[1];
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
                    dividerDrawable2 = ThemeManager.candidateDeleteIcon;
                    DrawableUtils.mutate(dividerDrawable2);
                }
                if (dividerDrawable2 == null) {
                    ThemeManager.candidateDeleteIcon = ResourceHelper.getDrawable(R.drawable.emoji_delete);
                    dividerDrawable2 = ThemeManager.candidateDeleteIcon;
                    BugTagsManager.getInstance()
                            .sendException(new Exception("candidateDeleteIcon null use default theme error theme "
                            + ThemeManager.getThemeName()));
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
                            if (ThemeManager.candidateDeleteIconChecked == null) {
                                ThemeManager.candidateDeleteIconChecked = ResourceHelper.getDrawable(R.drawable.emoji_delete);
                                BugTagsManager.getInstance()
                                        .sendException(new Exception("icon init fail use default Theme error theme:"
                                        + ThemeManager.getThemeName()));
                            }
                            // The pressed icon is a fresh copy from the constant state, so
                            // changing it leaves the shared theme drawable untouched.
                            deleteIcon = DrawableUtils.mutate(ThemeManager.candidateDeleteIconChecked.getConstantState()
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
                if (ThemeManager.candidatePagePrev == null) {
                    ThemeManager.candidatePagePrev = DefaultTheme.createPagePrevDrawables();
                    BugTagsManager.getInstance()
                            .sendException(new Exception("candidatePagePrev null use default theme error theme "
                            + ThemeManager.getThemeName()));
                }
                if (this.arrowBack == null) {
                    this.arrowBack = ThemeManager.candidatePagePrev[0];
                    DrawableUtils.mutate(this.arrowBack);
                }
                if (arrowUp == null) {
                    arrowUp = ThemeManager.candidatePagePrev[1];
                    DrawableUtils.mutate(arrowUp);
                }
                if (pagePrevDisabledIcon == null) {
                    pagePrevDisabledIcon = ThemeManager.candidatePagePrev[2];
                    DrawableUtils.mutate(pagePrevDisabledIcon);
                }
                Drawable prevIcon;
                // The enabled icon appears only when scrolling up is possible. Presses on this row
                // are accepted only then.
                if (mCanScrollUp) {
                    prevIcon = this.arrowBack;
                } else {
                    prevIcon = pagePrevDisabledIcon;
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
                if (ThemeManager.candidatePageNext == null) {
                    ThemeManager.candidatePageNext = DefaultTheme.createPageNextDrawables();
                    BugTagsManager.getInstance()
                            .sendException(new Exception("candidatePageNext null use default theme error theme "
                            + ThemeManager.getThemeName()));
                }
                if (this.bottomRightIcon == null) {
                    this.bottomRightIcon = ThemeManager.candidatePageNext[0];
                    DrawableUtils.mutate(this.bottomRightIcon);
                }
                if (iconDrawable == null) {
                    iconDrawable = ThemeManager.candidatePageNext[1];
                    DrawableUtils.mutate(iconDrawable);
                }
                if (pageNextFallback == null) {
                    pageNextFallback = ThemeManager.candidatePageNext[2];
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
                        deleteClosedIcon = ThemeManager.candidateDeleteIcon;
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
                    if (ThemeManager.functionKeyBackgrounds == null) {
                        ThemeManager.functionKeyBackgrounds = DefaultTheme.createFunctionKeyBackgrounds();
                    }
                    if (this.symbolLockedDrawable == null) {
                        this.symbolLockedDrawable = ThemeManager.functionKeyBackgrounds[2];
                        DrawableUtils.mutate(this.symbolLockedDrawable);
                    }
                    if (symbolUnlockedDrawable == null) {
                        symbolUnlockedDrawable = ThemeManager.functionKeyBackgrounds[0];
                        DrawableUtils.mutate(symbolUnlockedDrawable);
                    }
                    Drawable lockIcon;
                    if (imeService.isAutoSwitchPending()) {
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
                    if (reserved > 0 && pinyinAttached && !imeService.isCandidateAllowed()) {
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
    // ---- piece .11 ----

	//按住同一候选字时，延时500ms发送长按消息
	private void scheduleLongPress(int limit, int index) {
		// A long press is scheduled only for the same index already pressed, with one pointer
		// down, no popup showing and none already pending. Indexes at or above limit never
		// qualify.
		if (mPressedIndex == index && longPressEnabled && !autoHideEnabled && !imeService.isDialogShowing()
				&& imeService.isInputActive() && pointerCount == 1 && mPressedIndex < limit) {
			autoHideEnabled = true;
			// Any earlier message 10 is dropped first, so at most one long-press message is queued
			// at a time.
			this.candidateHandler.removeMessages(10);
			CandidateHandler handler2 = this.candidateHandler;
			handler2.sendMessageDelayed(handler2.obtainMessage(10), 500L);
		}
	}

	//绘制功能按钮面板
	private void drawSettingsButtons(Canvas canvas) {
		int width = this.getWidth();
		int height = this.getHeight();
		Resources resources = this.resources;
		if (width == 0 || height == 0 || canvas == null) {
			return;
		}
		Paint paint = this.paint;
		int touchX = this.touchX;
		int touchY = this.mTouchY;
		// The first column is a seventh of the width and the rest is split into four cells. For
		// example, width 700 gives a 100 px back column and 150 px cells.
		int firstColumnWidth = width / 7;
		int cellWidth = (width - firstColumnWidth) / 4;
		int cellHeight = height / 2;
		this.barBackground.setBounds(0, 0, width, height);
		this.barBackground.draw(canvas);
		Drawable normalDrawable = ThemeManager.normalKeyDrawable;
		Drawable pressedSource = ThemeManager.pressedKeyDrawable;
		DrawableUtils.mutateDrawable(normalDrawable);
		Drawable pressedDrawable = DrawableUtils.mutateDrawable(pressedSource);
		canvas.translate(0.0f, 0.0f);
		//左侧返回按钮
		Drawable backDrawable;
		// The comparisons are strict, so a touch on an edge or the unset value -1 never counts as
		// a press. A press here sets index 8.
		if (touchX < firstColumnWidth && touchX > 0 && touchY < height && touchY > 0) {
			mPressedIndex = 8;
			backDrawable = pressedDrawable;
		} else {
			backDrawable = normalDrawable;
		}
		DrawableUtils.mutateDrawable(backDrawable);
		backDrawable.setBounds(0, 0, firstColumnWidth, height);
		backDrawable.draw(canvas);
		Drawable backIcon = ThemeManager.backIcon;
		DrawableUtils.mutateDrawable(backIcon);
		backIcon.setBounds((firstColumnWidth - backIcon.getIntrinsicWidth()) / 2,
				(height - backIcon.getIntrinsicHeight()) / 2,
				(firstColumnWidth - backIcon.getIntrinsicWidth()) / 2 + backIcon.getIntrinsicWidth(),
				(height - backIcon.getIntrinsicHeight()) / 2 + backIcon.getIntrinsicHeight());
		backIcon.draw(canvas);
		for (int row = 0; row < 2; row++) {
			int top = row * cellHeight;
			for (int column = 0; column < 4; column++) {
				int left = column * cellWidth + firstColumnWidth;
				// The cell position maps through buttonTypes to an action id, and
				// labelResIds is indexed by that action id.
				int buttonIndex = row * 4 + column;
				String label = resources.getString(labelResIds[buttonTypes[buttonIndex]]);
				CandidateCommands editState = CandidateCommands.getInstance();
				int action = buttonTypes[buttonIndex];
				boolean enabled;
				// Action 4 needs canCut and action 5 needs canCopy. Action 6 shows select-all when
				// allowed, otherwise select-none when there is a selection, and otherwise it is
				// disabled.
				if ((action != 4 || editState.canCut()) && (buttonTypes[buttonIndex] != 5 || editState.canCopy())) {
					if (buttonTypes[buttonIndex] == 6) {
						if (!editState.canSelectAll()) {
							if (!editState.hasSelection()) {
								enabled = false;
							} else {
								label = resources.getString(R.string.select_none);
								enabled = true;
							}
						} else {
							label = resources.getString(labelResIds[buttonTypes[buttonIndex]]);
							enabled = true;
						}
					} else {
						enabled = true;
					}
				} else {
					enabled = false;
				}
				Drawable cellDrawable;
				if (enabled) {
					if (touchX < left + cellWidth && touchX > left && touchY < top + cellHeight && touchY > top) {
						mPressedIndex = buttonTypes[buttonIndex];
						cellDrawable = pressedDrawable;
					} else {
						cellDrawable = normalDrawable;
					}
					paint.setColor(ThemeManager.candidateNormalColor);
				} else {
					// Disabled cells get a fixed text color and never take the pressed drawable or
					// set mPressedIndex.
					paint.setColor(-7829368);
					cellDrawable = normalDrawable;
				}
				cellDrawable.setBounds(left, top, left + cellWidth, top + cellHeight);
				cellDrawable.draw(canvas);
				Rect rect = new Rect();
				cellDrawable.getPadding(rect);
				// The last cell, row 1 column 3, shows the delete icon instead of a text label.
				if (row == 1 && column == 3) {
					Drawable deleteIcon = ThemeManager.deleteIcon;
					int centerX = left + cellWidth / 2;
					int iconLeft = centerX - deleteIcon.getIntrinsicWidth() / 2;
					int centerY = cellHeight / 2 + top;
					deleteIcon.setBounds(iconLeft, centerY - deleteIcon.getIntrinsicHeight() / 2,
							centerX + deleteIcon.getIntrinsicWidth() / 2, centerY + deleteIcon.getIntrinsicHeight() / 2);
					DrawableUtils.mutateDrawable(deleteIcon);
					deleteIcon.draw(canvas);
				} else {
					// The text is centered around the cell middle, then raised by the drawable's
					// bottom padding.
					canvas.drawText(label, left + cellWidth / 2, top + paint.getTextSize() / 2.0f + cellHeight / 2 - rect.bottom,
							paint);
				}
			}
		}
	}

	private void drawCandidates2(Canvas canvas) {
		int height = this.getHeight();
		int width = this.getWidth();
		List<CharSequence> candidates = this.candidates;
		if (candidates == null || candidates.size() == 0 || height <= 1 || width <= 1 || canvas == null) {
			return;
		}
		// The first non-empty draw reserves room for both side buttons (35dp + 35dp) before the
		// candidates are refreshed.
		if (!this.layoutInitialized) {
			this.layoutInitialized = true;
			this.setReservedWidth((int) (DP_UNIT * 35.0f) + (int) (DP_UNIT * 35.0f));
			this.refreshCandidates3();
			this.barBackground.setBounds(0, 0, width, height);
		}
		// The background padding is read once and cached, and stays all zero when there is no
		// background.
		if (this.backgroundPadding == null) {
			this.backgroundPadding = new Rect(0, 0, 0, 0);
			if (this.getBackground() != null) {
				this.getBackground().getPadding(this.backgroundPadding);
			}
		}
		int size = this.candidates.size();
		Rect rect = this.backgroundPadding;
		Paint paint = this.paint;
		int touchX = this.touchX;
		int touchY = this.mTouchY;
		int scrollX = this.getScrollX();
		boolean dragging = this.isDragging;
		// Vertically centers the text. For example, height 100, text size 40 and offset 10 give a
		// baseline of 65.
		int baseline = (int) (height + this.paint.getTextSize() - this.baselineOffset) / 2;
		int itemBottom = (int) (DP_UNIT * 2.0f) + height;
		boolean overflow = this.isElasticScroll();
		// Hit-testing happens while drawing, so the pressed index reflects the most recent draw.
		// It is reset here and set again below.
		this.mPressedIndex = -1;
		// No highlight while dragging, with no recorded touch, or when highlight or touch is
		// turned off.
		boolean highlight = !dragging && touchX != -1 && touchY != -1 && !this.highlightSuppressed;
		if (this.touchDisabled) {
			highlight = false;
		}
		boolean collapsed = !this.imeService.isCandidatePageShown();
		if (ThemeManager.isCustomThemeActive() && ThemeManager.themeLoadState == 1) {
			this.itemBackground = this.useKeyBackground ? ThemeManager.normalKeyDrawable : ThemeManager.defaultBarDrawable;
			this.barBackground = this.useKeyBackground ? ThemeManager.pressedBarDrawable : ThemeManager.defaultBarDrawable;
			this.itemBackground = DrawableUtils.mutateDrawable(this.itemBackground);
			this.itemBackground.setAlpha(this.mAlpha);
			this.barBackground = DrawableUtils.mutateDrawable(this.barBackground);
			this.barBackground.setAlpha(this.mAlpha);
		}
		// A null sideButtonNormal serves as the flag for one-time setup of all side-button
		// drawables. sideButtonHeight keeps the height from that first draw.
		if (this.sideButtonNormal == null) {
			this.sideButtonNormal = ThemeManager.defaultBarDrawable;
			this.sideButtonNormal.setAlpha(this.mAlpha);
			// newDrawable().mutate() gives a separate copy, so later changes do not alter the
			// shared theme drawable.
			this.sideButtonPressed = ThemeManager.pressedKeyDrawable.getConstantState().newDrawable().mutate();
			this.expandIcon = ThemeManager.languageIcon;
			this.pageIconNormal = ThemeManager.shadowDrawables[0];
			this.pageIconPressed = ThemeManager.shadowDrawables[1];
			this.pageIconAlt = ThemeManager.shadowDrawables[2];
			this.leftButtonIcon = ThemeManager.cornerDrawables[0];
			DrawableUtils.mutateDrawable(this.expandIcon);
			DrawableUtils.mutateDrawable(this.pageIconNormal);
			DrawableUtils.mutateDrawable(this.pageIconPressed);
			DrawableUtils.mutateDrawable(this.pageIconAlt);
			DrawableUtils.mutateDrawable(this.sideButtonNormal);
			DrawableUtils.mutateDrawable(this.leftButtonIcon);
			this.sideButtonPressed = DrawableUtils.mutateDrawable(this.sideButtonPressed);
			this.sideButtonWidth = (int) (DP_UNIT * 35.0f);
			this.sideButtonHeight = height;
		}
		float shift = scrollX;
		// Shifting by scrollX keeps the bar background fixed on screen while the candidates
		// scroll.
		canvas.translate(shift, 0.0f);
		this.barBackground.setBounds(-1, 0, width + 1, height);
		this.barBackground.draw(canvas);
		float unshift = -scrollX;
		canvas.translate(unshift, 0.0f);
		//左侧按钮
		canvas.translate(shift, 1);
		this.itemBackground.setBounds(0, 0, this.sideButtonWidth, this.sideButtonHeight + 1);
		this.itemBackground.draw(canvas);
		int iconX = (this.sideButtonWidth - this.leftButtonIcon.getIntrinsicWidth()) / 2;
		int iconY = (this.sideButtonHeight - this.leftButtonIcon.getIntrinsicHeight()) / 2;
		this.leftButtonIcon.setBounds(iconX, iconY, this.sideButtonWidth - iconX, this.sideButtonHeight - iconY);
		this.leftButtonIcon.draw(canvas);
		canvas.translate(unshift, -1);
		int leftEdge = this.sideButtonWidth;
		canvas.save();
		int rightEdge = scrollX + width;
		// Candidates are clipped to the area between the left button and the right page button, in
		// scrolled coordinates.
		canvas.clipRect(scrollX + leftEdge, 0, rightEdge - this.sideButtonWidth, height);
		//65538/65539: 右侧翻页按钮被按下
		if (highlight && touchX > width - this.sideButtonWidth && touchY >= 0 && touchY < height) {
			this.pendingText = "SHOW_IN_PAGE";
			this.mPressedIndex = collapsed ? 65538 : 65539;
		}
		// The page button is checked before this loop, so a press there blocks any candidate
		// highlight under it.
		for (int index = 0; index < size; index++) {
			int itemWidth = this.candidateWidths[index];
			int itemX = this.candidateOffsets[index];
			int itemEnd = itemX + itemWidth;
			// Positions are relative to the content. Items that end at or before the scroll offset
			// are skipped.
			if (itemEnd <= scrollX) continue;
			// With overflow, drawing stops at the first item that starts past the right edge, so a
			// partly visible item is still drawn. Without overflow, it stops at the first item
			// that does not fully fit.
			if (overflow ? itemX >= rightEdge : itemEnd > rightEdge) break;
			int drawX = itemX + leftEdge;
			CharSequence charSequence = this.candidates.get(index);
			if (charSequence == null || charSequence.length() <= 0) continue;
			int textColor = this.candidateTextColor;
			// The touch is converted to content coordinates. touchX must be past leftEdge so a
			// touch on the left button never selects a candidate.
			int touchPos = touchX + scrollX;
			if (highlight && this.mPressedIndex == -1 && touchX > leftEdge && touchPos >= drawX && touchPos < drawX + itemWidth
					&& touchY >= 1 && touchY < 1 + itemBottom) {
				canvas.translate(drawX, 1);
				this.highlightDrawable2.setBounds(0, rect.top, itemWidth, itemBottom);
				this.highlightDrawable2.draw(canvas);
				canvas.translate(-drawX, -1);
				textColor = this.pressedTextColor;
				this.pendingText = charSequence;
				this.mPressedIndex = index;
			} else {
				canvas.translate(drawX, 1);
				this.itemBackground.setBounds(0, rect.top, itemWidth, itemBottom);
				this.itemBackground.draw(canvas);
				canvas.translate(-drawX, -1);
			}
			CharSequence fitted = this.fitText(paint, charSequence.toString(), itemWidth, false);
			paint.setColor(textColor);
			canvas.drawText(fitted, 0, fitted.length(), drawX + itemWidth / 2, baseline, paint);
			this.resetTextScale(paint);
			// The paint color is restored after each item, so the next item starts from the
			// default color.
			paint.setColor(this.defaultTextColor);
		}
		if (overflow) {
			canvas.save();
			if (scrollX < -1) {
				canvas.clipRect(scrollX, 0, leftEdge - 1, height);
			}
			if (scrollX > 0) {
				canvas.clipRect(this.contentWidth - leftEdge, 0, scrollX + this.contentWidth, height);
			}
			float down = 1;
			canvas.translate(shift, down);
			if (scrollX != 0) {
				this.itemBackground.setBounds(0, 0, width, height + (int) (DP_UNIT * 2.0f));
				this.itemBackground.draw(canvas);
			}
			float up = -1;
			canvas.translate(unshift, up);
			// The first restore matches the save just above and the second matches the clip save
			// made before the loop. The page button is then drawn without either clip.
			canvas.restore();
			canvas.restore();
			//右侧翻页按钮
			canvas.translate(rightEdge - this.sideButtonWidth, down);
			Drawable pageIcon = this.pageIconNormal;
			int pressedIndex = this.mPressedIndex;
			if (pressedIndex != 65539 && pressedIndex != 65538) {
				this.sideButtonNormal.setBounds(0, 0, this.sideButtonWidth + 1, this.sideButtonHeight);
				this.sideButtonNormal.draw(canvas);
			} else {
				this.sideButtonPressed.setBounds(0, 0, this.sideButtonWidth + 1, this.sideButtonHeight);
				this.sideButtonPressed.draw(canvas);
				pageIcon = this.pageIconPressed;
			}
			if (collapsed) {
				int x = (this.sideButtonWidth - this.expandIcon.getIntrinsicWidth()) / 2;
				int y = (this.sideButtonHeight - this.expandIcon.getIntrinsicHeight()) / 2;
				this.expandIcon.setBounds(x, y, this.sideButtonWidth - x, this.sideButtonHeight - y);
				this.expandIcon.draw(canvas);
			} else {
				// The pressed and normal page icons are centered using the normal icon's intrinsic
				// size.
				int x = (this.sideButtonWidth - this.pageIconNormal.getIntrinsicWidth()) / 2;
				int y = (this.sideButtonHeight - this.pageIconNormal.getIntrinsicHeight()) / 2;
				pageIcon.setBounds(x, y, this.sideButtonWidth - x, this.sideButtonHeight - y);
				pageIcon.draw(canvas);
			}
			canvas.translate(-(rightEdge - this.sideButtonWidth), up);
		}
		//动画
		if (this.anchorY != scrollX) {
			this.animateScroll();
		}
	}
    // ---- piece .12 ----

	private void drawCandidates(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		int canvasWidth = getWidth();
		int currentTouchX = touchX;
		int currentTouchY = mTouchY;
		int currentScrollY = getScrollY();
		Paint paint = this.paint;
		boolean isScrollable = this.isScrollable;
		int elementHeight = getDefaultCandidateElementHeight();
		int textSizePx = (int) this.paint.getTextSize();
		int rowSpacing = textSizePx + candidateVerticalPadding;
		int baseScroll = 0;
		int offsetX = (int) (DP_UNIT * 4.0F);
		int candidateCount = candidates.size();
		int arrowWidth = arrowIcon.getIntrinsicWidth();
		int arrowHeight = arrowIcon.getIntrinsicHeight();
		int cloudWidth = cloudIcon.getIntrinsicWidth();
		int cloudHeight = cloudIcon.getIntrinsicHeight();
		int badgeSize = Math.max(arrowWidth, cloudWidth);
		int maxCandidates = candidateCount;
		// With more than one candidate, only mode 3 draws them all. Every other mode draws just
		// the first.
		if (candidateCount > 1 && candidateMode != 3) {
			maxCandidates = 1;
		}

		int selectedColor = ThemeManager.cloudTextColorSelected;
		currentTextColor = ThemeManager.cloudTextColor;
		// Press state is rebuilt on every draw from the last touch point. Only the first row under
		// the touch is recorded, because the check below requires mPressedIndex < 0.
		mPressedIndex = -1;
		mHasDeleteHit = false;
		mLastSelectedType = 0;
		paint.setTextAlign(Paint.Align.LEFT);

		for (int index = 0; index < maxCandidates; ++index) {
			CharSequence text = candidates.get(index);
			if (text == null) {
				continue;
			}

			if (index == 1) {
				currentTextColor = ThemeManager.cloudTextColorMinor;
			} else if (index > 1) {
				currentTextColor = ThemeManager.cloudTextColorPreset;
			}

			paint.setColor(currentTextColor);
			int textStart = candidateStarts[index] + baseScroll;
			int rightBoundary = canvasWidth + baseScroll;
			int arrowLeft = rightBoundary - arrowWidth;
			int elementHeightActual = elementHeights[index];
			// The canvas moves to the row top so the highlight bounds start at 0. It moves back
			// before the icons, which use the absolute textStart.
			canvas.translate(0.0F, (float) textStart);
			if (!isScrollable && !consumedTouch && mPressedIndex < 0 && currentTouchY != -1
					&& currentTouchX != -1) {
				// Adding the scroll turns the touch Y from view coordinates into content
				// coordinates, the same space as candidateStarts.
				int effectiveTouchY = currentTouchY + currentScrollY;
				if (effectiveTouchY >= textStart && effectiveTouchY < textStart + elementHeightActual && currentTouchX > 0
						&& currentTouchX < rightBoundary) {
					this.highlightDrawable2.setBounds(0, 0, rightBoundary, elementHeightActual);
					this.highlightDrawable2.draw(canvas);
					paint.setColor(selectedColor);
					pendingText = text;
					mPressedIndex = index;
				}
			}

			canvas.translate(0.0F, (float) (-textStart));
			if (mSuggestionProperties != null && mSuggestionProperties.size() > index) {
				boolean isEmoticon = Engine.isEmoticonFlag(mSuggestionProperties.get(index).wordFlag);
				// An emoticon flag overrides the abbreviation flag, so emoticons never get the
				// cloud icon.
				boolean isAbbr = !isEmoticon && Engine.isAbbrFlag(mSuggestionProperties.get(index).wordFlag, true);
				boolean showExpand = Engine.isExpandFlag(mSuggestionProperties.get(index).wordFlag);
				boolean showHint = Engine.isHintFlag(mSuggestionProperties.get(index).wordFlag);
				int iconApparentHeight;
				if (isAbbr) {
					iconApparentHeight = cloudWidth;
				} else {
					iconApparentHeight = arrowWidth;
				}

				int iconStartX = offsetX;
				int iconEndX = iconStartX + iconApparentHeight;
				int iconTopBase;
				if (isAbbr) {
					// Centres the icon in the row. For example, elementHeight 60 and cloudHeight
					// 24 give a top of textStart + 18.
					iconTopBase = textStart + (elementHeight - cloudHeight) / 2;
				} else {
					iconTopBase = textStart + (elementHeight - arrowHeight) / 2;
				}

				int iconEndY;
				if (isAbbr) {
					iconEndY = iconTopBase + cloudHeight;
				} else {
					iconEndY = iconTopBase + arrowHeight;
				}

				if (isAbbr) {
					cloudIcon.setBounds(iconStartX, iconTopBase, iconEndX, iconEndY);
					cloudIcon.draw(canvas);
				} else if (isEmoticon) {
					cloudSceneIcon.setBounds(iconStartX, iconTopBase, iconEndX, iconEndY);
					cloudSceneIcon.draw(canvas);
				} else if (showExpand && expandTint != null) {
					expandTint.setBounds(iconStartX, iconTopBase, iconEndX, iconEndY);
					expandTint.draw(canvas);
				} else if (showHint) {
					tipDrawable.setBounds(iconStartX, iconTopBase, iconEndX, iconEndY);
					tipDrawable.draw(canvas);
				} else {
					arrowIcon.setBounds(iconStartX, iconTopBase, iconEndX, iconEndY);
					arrowIcon.draw(canvas);
				}

				if (mPressedIndex == index) {
					if (isAbbr) {
						mHasDeleteHit = true;
					}

					mLastSelectedType = mSuggestionProperties.get(index).wordFlag;
				}
			}

			// Text starts after padding, the wider of the two badges, and padding again. It lines
			// up the same whatever icon is drawn. With offsetX 12 and badgeSize 36, it starts at x
			// = 60.
			int textDrawX = offsetX + badgeSize + offsetX;
			// autoHideEnabled lets this schedule only once per press. removeMessages drops any
			// pending message 10, so exactly one fires 500 ms later. The text must be longer than
			// one char and consist only of ASCII letters, ideographs in the given range, or
			// commas.
			if (pinyinAttached && mPressedIndex == index && SettingsStore.isLongPressHintEnabled()
					&& pendingText.length() > 1
					&& pendingText.toString().matches("[\\u4e00-\\u9faf,a-z,A-Z]+") && canLongPress && !autoHideEnabled) {
				autoHideEnabled = true;
				candidateHandler.removeMessages(10);
				candidateHandler.sendMessageDelayed(candidateHandler.obtainMessage(10), 500L);
			}

			// The baseline is measured from the row top. For example, elementHeight 60, text size
			// 30 and baselineOffset 6 give (60 + 30 - 6) / 2 = 42.
			int baselineY = textStart + (int) (elementHeight + this.paint.getTextSize() - baselineOffset) / 2;
			String segmentPlan = mCandidateSegments[index];
			// The plan is comma-separated char offsets. "0,5,9" draws [0,5) and [5,9) on two
			// lines. A plan with fewer than two entries draws nothing, and offsets past the text
			// length throw.
			String[] segmentBounds = segmentPlan.split(",");
			int segmentRow = textDrawX;

			// Each pair of neighbouring offsets marks one line of the candidate text
			for (int segmentIndex = 0; segmentIndex < segmentBounds.length - 1; ++segmentIndex) {
				int segmentStart = Integer.valueOf(segmentBounds[segmentIndex]);

				int segmentEnd = Integer.valueOf(segmentBounds[segmentIndex + 1]);

				if (paint.getTextAlign() == Paint.Align.CENTER) {
					segmentRow = arrowWidth + arrowLeft / 2;
				}

				CharSequence segment = text.subSequence(segmentStart, segmentEnd);
				canvas.drawText(segment, 0, segment.length(), (float) segmentRow, baselineY,
						paint);

				baselineY += rowSpacing;
			}

			// A divider sits above every row but the first and runs from the text start to the
			// right edge.
			if (index > 0) {
				paint.setColor(ThemeManager.colorSuggestion);
				paint.setStrokeWidth(0.0F);
				canvas.drawLine(textDrawX, candidateStarts[index], canvasWidth,
						candidateStarts[index], paint);
			}
		}

		// Each draw advances the vertical scroll one step, so redraws keep it moving until it
		// reaches scrollOffsetY.
		if (scrollOffsetY != currentScrollY) {
			animateVerticalScroll();
		}
	}

	private int getCandidateTextSizePixels(int preferredSize, int defaultPixelSize) {
		int textSizeResId;
		// preferredSize is compared against framework style ids. Any other value falls back to the
		// medium size.
		switch (preferredSize) {
		case android.R.style.TextAppearance_Large:
			textSizeResId = R.dimen.key_text_size_large;
			break;
		case android.R.style.TextAppearance_Small:
			textSizeResId = R.dimen.key_text_size_small;
			break;
		default:
			textSizeResId = R.dimen.key_text_size_medium;
		}
		return resources.getDimensionPixelSize(textSizeResId);
	}

	public int getAvailableScrollHeight() {
		return getHeight() - mBottomReserved;
	}

	private void refreshCandidates3() {
		boolean geekMode = MiYuIMEService.isGeekMode();

		// Decide between a full layout request and a lightweight invalidate
		if (geekMode && displayMode == MODE_DEFAULT && !isLoading) {
			imeService.requestContainerLayout();
		} else {
			int topY = mVisibility;
			// A full layout is needed when the view is gone (8) or invisible (4), a dismiss is
			// pending, or there are no candidates. That path also clears the dismiss flag.
			if (topY != 8 && topY != 4 && !dismissRequested && !StringUtils.isEmpty(candidates)) {
				invalidate();
				// Status 2 is reset to 0, and the parent is laid out again to reflect the change.
				if (mRightBtnStatus == 2) {
					setRightBtnStatus(0);
					ViewParent parent2 = candidateLayout.getParent();
					if (parent2 != null) {
						parent2.requestLayout();
					}
				}
			} else {
				requestLayout();
				dismissRequested = false;
			}

			if (getShowContactInfo()) {
				imeService.requestContainerLayout();
			}
		}
	}


	@Override
	public void requestLayout() {
		// Layout is forwarded only when the shown state disagrees with candidateState, or
		// candidateState changed since the last forward. composingLength keeps that last value.
		if (candidateState == 0 && isShown() || candidateState != 0 && !isShown() || composingLength != candidateState) {

			composingLength = candidateState;
			super.requestLayout();

			// Also request layout on parent CandidateLayout
			CandidateLayout candidateLayout = this.candidateLayout;
			if (candidateLayout != null) {
				ViewParent p = candidateLayout.getParent();
				if (p != null) {
					p.requestLayout();
				}
			}
		}

		// scroll hint stuff
		int viewH = getAvailableScrollHeight();
		int contentSurface = contentHeight;
		if (displayMode == 2) {
			// Hints update only in mode 2 with positive sizes. Otherwise they keep their previous
			// values.
			if (viewH > 0 && contentSurface > 0) {
				int scrollY = getScrollY();
				mCanScrollUp = scrollY > 0;
				mCanScrollDown = scrollY + viewH < contentSurface;
			}
		}

	}

	private void animateScroll() {
		scrollTowardTarget(true, false);
	}

	private void scrollTowardTarget(boolean smooth, boolean prefetchCandidates) {
		// Without smoothing the view jumps straight to anchorY in one call.
		if (!smooth) {
			if (prefetchCandidates) {
				if (pinyinAttached) {
					int vw = getWidth();
					int lastCandW = candidateWidths[candidateWidths.length - 1];
					int secondLastCandW = candidateWidths.length > 2 ? candidateWidths[candidateWidths.length - 2] : 0;
					if (anchorY > getScrollX()) {
						// Load more candidates until the target position is covered
						while (candidateTotalWidth < anchorY + vw + lastCandW + secondLastCandW && canDisplayCandidates() && getMoreCandidate());
					}
				}
			}
			scrollTo(anchorY, getScrollY());
			invalidate();
			return;
		}
		int curX = getScrollX();
		// Each call moves one small step and clamps at anchorY. Only arriving from the left
		// triggers a refresh.
		if (anchorY > curX) {
			curX += sScrollStepSmall;
			if (curX >= anchorY) {
				scrollTo(anchorY, getScrollY());
				refreshCandidates3();
			} else {
				scrollTo(curX, getScrollY());
			}
		} else {
			curX = curX - sScrollStepSmall;
			if (curX <= anchorY) {
				scrollTo(anchorY, getScrollY());
			} else {
				scrollTo(curX, getScrollY());
			}
		}
		invalidate();
	}

	private void animateVerticalScroll() {
		animateVerticalTo(true, false);
	}

	private void animateVerticalTo(boolean animate, boolean checkPresetCandidate) {
		if (!imeService.isAutoCapturePending() && animate) {
			int curY = getScrollY();
			if (scrollOffsetY > curY) {
				// Mode 2 scrolls in large steps. In both directions the step clamps at the target
				// and then refreshes.
				curY = curY + (displayMode == 2 ? sScrollStepLarge : sScrollStepSmall);
				if (curY >= scrollOffsetY) {
					scrollTo(getScrollX(), scrollOffsetY);
					refreshCandidates3();
				} else {
					scrollTo(getScrollX(), curY);
				}
			} else {
				curY = curY - (displayMode == 2 ? sScrollStepLarge : sScrollStepSmall);
				if (curY <= scrollOffsetY) {
					scrollTo(getScrollX(), scrollOffsetY);
					refreshCandidates3();
				} else {
					scrollTo(getScrollX(), curY);
				}
			}
			invalidate();
			return;
		}
		// While auto capture is pending, the view jumps instead of animating. With
		// checkPresetCandidate set, it first fetches more lines until the target is covered.
		if (checkPresetCandidate && pinyinAttached && imeService.isAutoCapturePending()) {
			CandidatePage attachedSuggestion = getCurrPinyinAttachedSuggestion();
			if (attachedSuggestion != null) {
				int visibleH = getAvailableScrollHeight();
				int lineH = getDefaultCandidateElementHeight();
				if (scrollOffsetY > getScrollY() && scrollOffsetY + visibleH + lineH * 2 > attachedSuggestion.columnCount
						&& attachedSuggestion.lineHeight > 0) {
					int pyCode = attachedSuggestion.pyCodes[attachedSuggestion.lineHeight - 1];

					// Load more candidates until the target position is covered
					while (attachedSuggestion.widths[pyCode] < scrollOffsetY + visibleH + attachedSuggestion.offsets[pyCode]
							&& attachedSuggestion.isSentence
							&& fetchCandidates(attachedSuggestion.rankValue, (List) null)) {
						// A fetch can add lines, so the last line's code is read again before the
						// next check.
						pyCode = attachedSuggestion.pyCodes[attachedSuggestion.lineHeight - 1];
					}
				}
			}
		}

		scrollTo(getScrollX(), scrollOffsetY);
		invalidate();
	}


	public void setIsShowSecondMenu(boolean isShow) {
		fromHint = isShow;
		candidateLayout.setSecondLevelMenu(isShow ? View.VISIBLE : View.GONE);
	}

	public void setSuggestions(List<SuggestionWordProperty> suggestions, boolean updateTyping, boolean fromCloud, boolean updateComposing) {
		// The list is copied, so later changes by the caller do not affect drawing. Null clears
		// the properties, and rows are then drawn without icons.
		if (suggestions != null) {
			mSuggestionProperties = new ArrayList<>(suggestions);
		} else {
			mSuggestionProperties = null;
		}
		setSuggestionsWithProperties(null, mSuggestionProperties, updateTyping, fromCloud, updateComposing);
	}

	public void showCandidates(List<CharSequence> candidates, boolean updateTyping, boolean fromCloud, boolean updateComposing) {
		setSuggestionsWithProperties(candidates, null, updateTyping, fromCloud, updateComposing);
	}
    // ---- piece .13 ----

    /**
     * Rebuilds the candidate list and its layout data from either plain words or word properties.
     * autoSelect is stored in isFinished. Nothing happens without a service. Exceptions are
     * reported, never thrown to the caller.
     */
    public void setSuggestionsWithProperties(List<CharSequence> words, List<SuggestionWordProperty> properties,
                                             boolean autoSelect, boolean checkComposing,
                                              boolean finished) {
        MiYuIMEService service = imeService;
        if (service == null) { return; }

        // Fast path for when the list is unchanged. The new list must equal the shown one element
        // by element, with the same composing state, no cloud row, no forced refresh and the
        // first-auto-suggest flag set. Only the scroll position is adjusted, and nothing is
        // rebuilt.
        try {
            // -------- 候选词未变化时只调整滚动位置 --------
            if (service.isCandidatesShown() && !imeService.isForceRefresh(true)
                    && !cloudShown
                    && MiYuIMEService.sIsFirstAutoSuggest
                    && candidates.equals(words)
                    && isComposingMode == imeService.isComposing()) {
                if (selectedIndex >= 0 && selectedIndex < candidates.size() && displayMode == MODE_DEFAULT) {
                    final int oldOffset = anchorY;
                    boolean rtlMode = isShowingSuggestions();
                    // Under RTL the scroll offset is negative, so the sign is flipped to compare
                    // against the positive candidate offsets.
                    int startX = (rtlMode ? -1 : 1) * getScrollX();

                    // Scroll only as far as needed to show the selected candidate. If it starts
                    // left of the visible area, its left edge becomes the anchor. If it ends
                    // within 100 px of the right edge while more content lies beyond, the next
                    // candidate's right edge is aligned with the view's right edge. For example,
                    // with width 1080, next offset 1200 and next width 150, the anchor is 270.
                    if (candidateOffsets[selectedIndex] < startX) {
                        anchorY = candidateOffsets[selectedIndex];
                    } else if (candidateTotalWidth > startX + this.getWidth()
                            && candidateOffsets[selectedIndex] + candidateWidths[selectedIndex] + 100
                            > startX + this.getWidth()) {
                        // Use the next candidate only if one exists. The last candidate aligns its
                        // own right edge instead.
                        if (selectedIndex < candidates.size() - 1) {
                            anchorY = candidateOffsets[selectedIndex + 1] + candidateWidths[selectedIndex + 1] - this.getWidth();
                        }else {
                            anchorY = candidateOffsets[selectedIndex] + candidateWidths[selectedIndex] - this.getWidth();
                        }
                    }
                    // Only scroll when the anchor changed, flipping its sign back for RTL.
                    // Otherwise just redraw so the highlight moves.
                    if (oldOffset != anchorY) {
                        if (rtlMode) {
                            anchorY = -anchorY;
                        }
                        scrollTo(anchorY, getScrollY());
                    } else {
                        invalidate();
                    }
                }
                return;
            }
            hasSuggestions = imeService.hasSuggestions();
            if (hasSuggestions) {
                paint.setTypeface(FontManager.getInstance().getTypeface(false));
            } else {
                paint.setTypeface(typeface);
            }

            // -------- 清除旧候选词 --------
            // The state the service set before handing the list in (setCandidateState) stays:
            // clearing empties the list only.
            int shownState = candidateState;
            clearCandidates();
            candidateState = shownState;

            isComposingMode = imeService.isComposing();
            // Horizontal fade needs scrollable candidates and is off when mode is 0 or 2 and state
            // is 1 or 3. State 8 or emoji mode uses only a vertical fade.
            boolean horizontalFade = canScrollCandidates()
                    && (displayMode != 0 && displayMode != 2 || candidateState != 1 && candidateState != 3);
            boolean verticalFade;
            if (candidateState != 8 && !isEmojiMode) {
                verticalFade = false;
            } else {
                horizontalFade = false;
                verticalFade = true;
            }
            // -------- 设置淡入/淡出 --------
            setHorizontalFadingEdgeEnabled(horizontalFade);
            setVerticalFadingEdgeEnabled(verticalFade);

            // -------- 数据填充 --------
            if (words == null && properties == null) {
                candidates.clear();
                if (candidateState != 8) {
                    ComposingManager.getInstance().setComposingActive(true);
                }
                ExternalKeyboardUtil.INSTANCE.resetExternalInput();
            } else {
                // -------- 处理候选词列表 --------
                if (words != null) {
                    // Copy the caller's list, so that appending the composing entry later never
                    // changes it. Once that entry is added, the next call's equals check in the
                    // fast path fails for the same words.
                    candidates = new ArrayList<>(words);
                } else {
                    // With no word list, each property's word field supplies the candidates in the
                    // same order.
                    candidates = new ArrayList<>();
                    for (int i = 0; i < properties.size(); i++) {
                        candidates.add(properties.get(i).word);
                    }
                }

                // -------- 拼音展开逻辑 + 全词组缓存 --------
                if (!cloudShown && !isEmojiMode) {
                    // Expanded-pinyin state is recomputed on every rebuild, except for cloud or
                    // emoji content.
                    pinyinExpanded = canShowCandidates();
                    pinyinAttached = canShowExpandedCandidates();
                    if (pinyinExpanded) {
                        currentPinyin = imeService.buildPinyinText(true).toString();
                    }

                    if (pinyinAttached || pinyinExpanded) {
                        // Engine lists are copied only when non-empty, so later engine changes
                        // don't alter the stored copies.
                        ArrayList<Integer> cachedTypes = engine.getCandidateTypes();
                        if (cachedTypes != null && !cachedTypes.isEmpty()) {
                            mCandidateTypes = new ArrayList<>(cachedTypes);
                        }
                        if (pinyinExpanded) {
                            customWordCount = engine.getCustomWordCount();
                        }
                    }

                    if (displayMode == MODE_DEFAULT && pinyinExpanded) {
                        if (candidateState == 1) {
                            boolean isRemove = imeService.isDeleting();
                            CharSequence originalPinyin = imeService.buildPinyinText(true);
                            String originStr = originalPinyin.toString();
                            if (!isRemove) {
                                if (!imeService.isNonEnglishSuggestion(true)) {
                                    boolean onlyAbbr = engine.isAbbreviationOnly();
                                    if (onlyAbbr) {
                                        String combined = imeService.getComposingTextWith(true).toString();
                                        // First holds the composed text length. If the full pinyin
                                        // has no preset entry and is longer, the prefix of that
                                        // length is tried, e.g. "nihao" with 2 composed chars
                                        // tries "ni". The field then becomes the engine's first
                                        // candidate index, or 0 if there is none.
                                        this.candidateState2 = combined.length();
                                        String[] cached = PresetDataVersion.lookup(originStr, true);
                                        if (cached == null && this.candidateState2 < originStr.length()) {
                                            String prefix = originalPinyin.subSequence(0, this.candidateState2).toString();
                                            cached = PresetDataVersion.lookup(prefix, true);
                                            this.candidateState2 = StringUtils.isEmpty(engine.getMatchLengths())
                                                    ? 0 : engine.getMatchLengths().get(0);
                                        }
                                        if (cached != null) {
                                            displayedCandidates = new ArrayList<>(Arrays.asList(cached));
                                            // Walk backwards so remove(i) never shifts an entry
                                            // not yet visited. In danzi mode, only entries
                                            // matching [a-zA-Z0-9_-]+ survive. Every kept entry
                                            // with a traditional form has it put in the engine as
                                            // the entry's pinyin code.
                                            for (int i = displayedCandidates.size() - 1; i >= 0; i--) {
                                                String w = displayedCandidates.get(i).toString();
                                                if (!Engine.isDanziMode() || w.matches("[a-zA-Z0-9_-]+")) {
                                                    String trad = PresetDataVersion.getTraditional(w);
                                                    if (trad != null) {
                                                        engine.putPinyinCode(w, trad);
                                                    }
                                                } else {
                                                    displayedCandidates.remove(i);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            ArrayList<Integer> indices = engine.getMatchLengths();
                            if (indices != null && !indices.isEmpty()) {
                                candidateIndices = new ArrayList<>(indices);
                            }
                            ArrayList<String> slices = engine.getPinyinSlices();
                            if (slices != null && slices.size() > 0) {
                                pinyinSlices = new ArrayList<>(slices);
                            }
                            // Append the composing text itself as a last candidate unless it is
                            // already listed. The parallel lists get a matching entry (composed
                            // length, empty slice, type 0), so they stay index-aligned with
                            // candidates.
                            boolean includeShouzi = !canDisplayCandidates();
                            if (includeShouzi) {
                                CharSequence combined = imeService.getComposingTextWith(true);
                                CharSequence shouzi;
                                if (imeService.isNonEnglishSuggestion(true)) {
                                    shouzi = combined;
                                } else {
                                    shouzi = imeService.toDigitSequence(combined);
                                }
                                if (shouzi.length() > 0) {
                                    if (!candidates.contains(shouzi.toString())) {
                                        candidates.add(shouzi);
                                        currentPage++;
                                        if (candidateIndices != null) {
                                            candidateIndices.add(combined.length());
                                        }
                                        if (pinyinSlices != null) {
                                            pinyinSlices.add("");
                                        }
                                        if (mCandidateTypes != null) {
                                            mCandidateTypes.add(0);
                                        }
                                    }
                                }
                            }
                            validateWordFlags((CandidatePage) null);
                        }
                    }
                }

                // -------- 初始化候选区数据结构 --------
                int size = candidates.size();
                // An empty list dismisses any preview. The arrays below are then zero-length.
                if (size == 0) {
                    dismissPreview();
                }
                // Widths and offsets are reallocated to exactly the candidate count. The fast path
                // indexes them by selectedIndex, so they must track candidates. A layout of the
                // list before set candidateTotalWidth, which would keep these empty cells as the
                // cached layout, so the width is cleared with them.
                synchronized (this) {
                    candidateWidths = new int[size];
                    candidateOffsets = new int[size];
                    candidateTotalWidth = 0;
                }
                candidateCount = size;

                if (displayMode == MODE_GRID) {
                    elementHeights = new int[size];
                    candidateStarts = new int[size];
                    candidatePrevIndexes = new int[size];
                    mCandidateSegments = new String[size];
                }
            }
            isFinished = autoSelect;
            initialized = false;

            // Non-grid text size follows a fixed precedence: symbol mode, then compact mode, then
            // cloud row, then game or normal size.
            if (displayMode != MODE_GRID) {
                currentTextColor = candidateTextColor;
                candidateVerticalPadding = baseTextSize;
                if (imeService.isSymbolMode()) {
                    paint.setTextSize(mEnglishTextSize);
                } else if (imeService.isCompactMode()) {
                    paint.setTextSize(mEnglishTextSize);
                } else if (cloudShown) {
                    paint.setTextSize(mUrlTextSize);
                    if (ThemeManager.isCustomThemeActive()) {
                        // ANDing with 0xccffffff keeps RGB and caps alpha at 0xcc. For example,
                        // opaque 0xff336699 becomes 0xcc336699, about 80% opacity.
                        currentTextColor = candidateTextColor & 0xccffffff;
                    } else {
                        currentTextColor = mSearchSuggestionTextColor;
                    }
                } else {
                    paint.setTextSize(GameKeyboardController.isGameModeEnabled() ? dp19Size : candidateTextSize);
                }
                // A new list always starts scrolled to the beginning with a zero anchor.
                scrollTo(0, 0);
                anchorY = 0;
                refreshCandidates3();
                // The handler is created lazily. Once it exists, message 11 is put at the front of
                // the queue so it runs before anything already pending.
                if (handler == null) {
                    initLongPressHandler();
                } else {
                    Message msg = Message.obtain();
                    msg.what = 11;
                    handler.sendMessageAtFrontOfQueue(msg);
                }
                return;
            } else {
                scrollTo(0, 0);
                offsetY2 = 0;

                // Grid layout: state 8 lays out cloud candidates, a cloud row uses the small size
                // with fixed padding, and the other branches pick size and color for normal or
                // emoji content.
                if (displayMode == MODE_GRID && paint != null && candidateState == 8) {
                    candidateVerticalPadding = fixedSizeLarge;
                    paint.setTextSize(candidateTextSize);
                    layoutCloudCandidates(candidateState);
                } else if (displayMode == MODE_GRID && cloudShown) {
                    paint.setTextSize(mUrlTextSize);
                    candidateVerticalPadding = fixedPadding;
                    if (ThemeManager.isCustomThemeActive()) {
                        currentTextColor = mSpaceTextColor & 0xccffffff;
                    } else {
                        currentTextColor = mSearchSuggestionTextColor;
                    }
                } else if (displayMode != MODE_GRID || !isEmojiMode) {
                    if (paint != null) {
                        if (displayMode == MODE_GRID) {
                            if (hasSpecialKeys) {
                                paint.setTextSize(mUrlTextSize);
                            } else {
                                if (imeService.isCompactMode()) {
                                    paint.setTextSize(mEnglishTextSize);
                                } else {
                                    paint.setTextSize(GameKeyboardController.isGameModeEnabled() ? dp19Size : candidateTextSize);
                                }
                            }

                            if (GameKeyboardController.useWhiteText) {
                                this.currentTextColor = ContextCompat.getColor( MiYuIMEService.getInstance(), R.color.white);
                            } else {
                                this.currentTextColor = mSpaceTextColor;
                            }

                            candidateVerticalPadding = DIMEN_5DP_B;

                            if (imeService.isComposing() && pinyinExpanded) {
                                // This local shadows the field. The assignment below to
                                // this.selectedIndex resets the field, not this local. The
                                // fixed-region selection is only read when the wide layout is off.
                                int selectedIndex = -1;
                                if (imeService.isHandwriteVisible()) {
                                    if (!MiYuIMEService.shouldUseWideLayout()) {
                                        selectedIndex = imeService.getSelectedSuggestionIndex();
                                    }
                                }
                                if (selectedIndex >= 0) {
                                    // Query the fixed-region text once, then clear the pending
                                    // flag so later refreshes don't repeat the query.
                                    if (imeService.isFixedRegionPending()) {
                                        this.contentWidth = selectedIndex;
                                        composingText = imeService.getSelectedSuggestion();
                                        this.highlightIndex = -1;
                                        this.selectedIndex = 0;
                                        imeService.clearFixedRegionPending();
                                        queryCandidates(composingText.toString(), contentWidth);
                                    }
                                } else {
                                    addSuggestion(currentPinyin, candidates,
                                            engine.getSplitPinyin(),
                                            engine.hasMoreCandidates(),
                                            engine.getCandidateTypes(),
                                            engine.getMatchLengths(), -1);
                                }
                            }
                        } else {
                            paint.setTextSize(defaultTextSize);
                            altColorIndex = altTextSize;
                            candidateVerticalPadding = DEFAULT_VERTICAL_PADDING;
                        }
                        if (imeService.isSymbolMode()) {
                            paint.setTextSize(mEnglishTextSize);
                        }
                    }
                } else if (candidateState == 0) {
                    paint.setTextSize(resources.getDimensionPixelSize(R.dimen.key_text_size_small));
                    currentTextColor = resources.getColor(R.color.vert_candidate_recommended);
                    // As an ARGB int, -1 is opaque white.
                    recommendedColor = -1;
                    // Padding is given in dp, scaled by DP_UNIT and truncated to whole pixels.
                    candidateVerticalPadding = (int) (DP_UNIT * 13.0F);
                } else {
                    paint.setTextSize(resources.getDimensionPixelSize(R.dimen.key_text_size_medium_smaller));
                    currentTextColor = resources.getColor(R.color.search_cloud_suggestion_text_color);
                    recommendedColor = resources.getColor(R.color.candidate_recommended_for_silver_background);
                    candidateVerticalPadding = (int) (DP_UNIT * 9.5);
                }
            }
        } catch (Exception e) {
            // A failure here is reported and ends the call, so the fixed-region selector is not
            // updated and no redraw is requested.
            BugTagsManager.getInstance().sendException(e);
            return;
        }
        // Runs only when the data step above succeeded. Its own failures are reported without
        // rethrowing.
        try {
            if (candidateLayout != null) {
                // 九宫格候选状态下显示固定区选择器
                boolean shouldShowFixedRegion = (candidateState == 1 && displayMode == MODE_GRID && !hasSuggestions);
                if (shouldShowFixedRegion) {
                    List<CharSequence> memList = null;
                    // Fixed-region items are fetched only in symbol mode, when the symbol list is
                    // disabled, or when the service has none. Otherwise the list stays null.
                    if (imeService.isSymbolMode() || !SettingsStore.isSymbolListEnabled() || !imeService.hasSymbolList()) {
                        memList = imeService.getCandidatesForDisplay();
                    }
                    boolean shouldDisplay = fixedRegionLines > 0
                            || (memList != null && memList.size() > 0)
                            || imeService.isFixedRegionForced()
                            || imeService.isNonEnglishSuggestion(true);
                    if (shouldDisplay) {
                        candidateLayout.setSelectorVisibility(View.VISIBLE);
                        if (fromHint) {
                            candidateLayout.setSecondLevelMenu(View.VISIBLE);
                        } else {
                            candidateLayout.setSecondLevelMenu(View.GONE);
                        }
                        candidateLayout.setSpellListSelectedStateKept(imeService.isSymbolMode());
                        int selected = imeService.getSelectedSuggestionIndex();
                        // -1 from the service means nothing is selected, so a default is derived.
                        if (selected == -1) {
                            selected = getDefaultFixedRegionSelected();
                        }
                        candidateLayout.setItemsWithSelection(memList, selected);
                    } else {
                        candidateLayout.setSelectorVisibility(View.GONE);
                    }
                } else {
                    candidateLayout.setSelectorVisibility(View.GONE);
                }
            }

            invalidate();
        } catch (Exception e) {
            BugTagsManager.getInstance().sendException(e);
        }
    }

    /**
     * Returns the default fixed-region selection. A set selectedIndex wins. In symbol mode,
     * editing gives 2 for the Chinese symbol type and 1 otherwise. A common-first setting gives 0,
     * an exact "en" language code gives 1, and anything else gives 2. Outside symbol mode the
     * result is -1.
     */
    private int getDefaultFixedRegionSelected() {
        if (selectedIndex != -1) {
            return selectedIndex;
        }
        String layoutName = imeService.getInputLanguage();
        if (layoutName == null) {
            // Falls back to the full locale string. Since the comparison below is exact, a value
            // such as "en_US" does not match "en".
            layoutName = context.getResources().getConfiguration().locale.toString();
        }
        if (imeService.isSymbolMode()) {
            if (SymbolEditMiYuAct.isEditing()) {
                if (SymbolEditMiYuAct.getEditSymbolType() == SymbolEditMiYuAct.EditSymbolType.EDIT_SYMBOL_CN) {
                    return 2;
                }
                return 1;
            }
            if (CommonSymbolStore.getInstance().isCommonFirst()) {
                return 0;
            }
            if (layoutName.equals("en")) {
                return 1;
            }
            return 2;
        }
        return -1;
    }
    // ---- piece .14 ----

    private void validateWordFlags(final CandidatePage page) {
        try {
            final List<CharSequence> cands = (page == null) ? this.candidates : page.wordList;
            final ArrayList<Integer> flags = (page == null) ? this.mCandidateTypes : page.positions;

            if (flags == null || cands.size() <= 1) return;
            if (!Engine.isNGramFlag(flags.get(0))) return;

            boolean allow = (GeekMiYuAct.Companion.showEmojiCandidates()
                    || GeekMiYuAct.Companion.showEmojiWordCandidates()
                    || GeekMiYuAct.Companion.showGifAssociation()
                    || GeekMiYuAct.Companion.showSymbolAssociation());

            int firstNonMulti = -1;
            for (int i = 0; i < cands.size(); i++) {
                if (i >= flags.size()) return;
                int flag = flags.get(i);
                if (firstNonMulti >= 0) {
                    if (allow && (Engine.isAssociationFlag(flag)
                            || Engine.isSymbolFlag(flag)
                            || Engine.isPinyinFlag(flag)
                            || Engine.isEnglishFlag(flag))) continue;
                    return;
                }
                if (!Engine.isNGramFlag(flag)) firstNonMulti = i;
            }
        } catch (Exception e) {
            BugTagsManager.getInstance().sendException(e);
        }
    }

    /**
     * Removes leading NGram-flagged entries from all parallel lists. For a page, the same number
     * of entries is also removed from the main list and selectedPos advances. lastSelection adds
     * up the total removed, so two leading NGram words raise it by 2.
     */
    private void dropLeadingPrefixes(final CandidatePage page) {
        final List<CharSequence> cands = (page == null) ? this.candidates : page.wordList;
        final ArrayList<Integer> flags = (page == null) ? this.mCandidateTypes : page.positions;
        final ArrayList<Integer> idxList = (page == null) ? this.candidateIndices : page.breakPositions;
        final ArrayList<String> slices = (page == null) ? this.pinyinSlices : this.pinyinSlices;

        if (flags == null) return;

        while (cands.size() > 0 && Engine.isNGramFlag(flags.get(0))) {
            cands.remove(0);
            if (page != null) {
                this.candidates.remove(0);
                page.selectedPos++;
            }
            this.lastSelection++;
            if (idxList != null) idxList.remove(0);
            if (slices != null) slices.remove(0);
            if (flags != null) flags.remove(0);
        }

        // This method only ever increases lastSelection, so after any removal this flag stays
        // true.
        this.leadingCandidatesChanged = (this.lastSelection > 0);
    }

    private void fillCandidates(final CandidatePage page, final int startIdx, final int cnt) {
        fillCandidatesRange(page, startIdx, cnt, false);
    }

    private void fillCandidatesRange(final CandidatePage page,
                                     final int startIdx,
                                     final int cnt,
                                     final boolean maintainOnly) {
        final List<CharSequence> cands = (page == null) ? this.candidates : page.wordList;
        final ArrayList<Integer> flags = (page == null) ? this.mCandidateTypes : page.positions;
        final ArrayList<Integer> idxList = (page == null) ? this.candidateIndices : page.breakPositions;
        final ArrayList<String> slices = (page == null) ? this.pinyinSlices : this.pinyinSlices;
        final int relocateAnchorIdx = (page == null) ? this.fixedPrefixCount : page.groupIndex;

        if (normalQueue == null) {
            normalQueue = new ArrayList<SuggestionWordProperty>();
            lastProperties = new ArrayList<SuggestionWordProperty>();
        }

        if (cands == null) return;
        // Every parallel list must cover startIdx + cnt entries; otherwise nothing is read or
        // rewritten.
        if (cands.size() < startIdx + cnt) return;
        if (idxList == null || idxList.size() < startIdx + cnt) return;
        if (flags == null || flags.size() < startIdx + cnt) return;
        if (slices != null && slices.size() < startIdx + cnt) return;
        // Lists with fewer than three entries beyond the anchor index are left as they are.
        if (cands.size() - relocateAnchorIdx < 3) return;
        // maintainOnly rearranges the existing queues without reading the range again.
        if (!maintainOnly) {
            for (int i = startIdx; i < (startIdx + cnt); i++) {
                int matchLength = 0;
                int wordFlag = 0;
                SuggestionWordProperty suggestionWordProperty = new SuggestionWordProperty();
                suggestionWordProperty.word = cands.get(i) == null ? "" : cands.get(i).toString();
                // If a list read fails, the property keeps a zero match length or flag and is
                // still queued.
                try {
                    if (i < idxList.size()) {
                        Integer length = idxList.get(i);
                        matchLength = length == null ? 0 : length;
                        suggestionWordProperty.matchLength = matchLength;
                    }
                    Integer flag = flags.get(i);
                    wordFlag = flag == null ? 0 : flag;
                    suggestionWordProperty.wordFlag = wordFlag;
                } catch (Exception e) {

                }
                if (slices != null) {
                    suggestionWordProperty.candidatePinyinSlices =  slices.get(i);
                }


                // Words carrying the ZheGaiCi flag are held back for the cloud slots, and all
                // others join the normal queue in order.
                if ((0 != wordFlag) && Engine.isZheGaiCiFlag(wordFlag)) {
                    this.lastProperties.add(suggestionWordProperty);
                } else {
                    this.normalQueue.add(suggestionWordProperty);
                }

            }

        }

        if (lastProperties.size() > 0) {

            // The layout is pinned early when all cloud words are already placed and the normal
            // queue can cover every outstanding blank.
            if (lastHeight == lastProperties.size() && blankCount <= normalQueue.size()) {
                cloudPinned = true;
            }

            int anchorK = 0;
            int anchorB = 0;
            int blanks = 0;

            // 为 true 时不再对调前两个位置
            boolean cloudLocked = false;

            boolean allow = (GeekMiYuAct.Companion.showEmojiCandidates() || GeekMiYuAct.Companion.showEmojiWordCandidates()
                    || GeekMiYuAct.Companion.showSymbolAssociation() || GeekMiYuAct.Companion.showGifAssociation());
            for (int pos = startIdx; pos < (startIdx + cnt); pos++) {
                SuggestionWordProperty getProperties = null;
                boolean isCloudContextWord = false;
                boolean isCloudPos = false;
                if (!cloudPinned) {

                    if (page == null) {
                        // In the main list the cloud slots are position 0 and every position after
                        // 1 that leaves a remainder of 1 modulo 3. So positions 0, 4, 7, 10 and so
                        // on take words from lastProperties.
                        isCloudPos = (0 == pos) || (pos > 1 && (pos % 3 == 1));

                        // If the second queued normal word is an association, symbol, pinyin or
                        // English word, position 0 stays a normal slot and the swap is disabled,
                        // so that word is not displaced by a cloud word.
                        if (pos == 0 && isCloudPos) {
                            do {
                                if (normalQueue.size() > 1) {
                                    SuggestionWordProperty sp = normalQueue.get(1);
                                    if (allow) {
                                        if (Engine.isAssociationFlag(sp.wordFlag)
                                                || Engine.isSymbolFlag(sp.wordFlag)
                                                || Engine.isPinyinFlag(sp.wordFlag)
                                                || Engine.isEnglishFlag(sp.wordFlag)) {
                                            isCloudPos = false;
                                            cloudLocked = true;
                                            break;
                                        }
                                    }
                                }
                            } while (false);
                        }
                    } else {
                        int localSize = (blockSize <= 0) ? 5 : blockSize;
                        // For a page, the last slot of each block is the cloud slot. With
                        // blockSize 5, or a blockSize of zero or less, that gives positions 4, 9,
                        // 14.
                        isCloudPos = (pos % localSize == (localSize - 1));
                    }
                    if (allow) {
                        // anchorB is 1 when the previous position took a cloud word. A cloud word
                        // of the association, symbol, pinyin or English kind may then take this
                        // normal position as well, keeping such words side by side.
                        if (!isCloudPos && anchorB > 0 && (page != null || pos != 1)) {
                            if(lastHeight < lastProperties.size()) {
                                SuggestionWordProperty sp = lastProperties.get(lastHeight);
                                if (Engine.isAssociationFlag(sp.wordFlag)
                                        || Engine.isSymbolFlag(sp.wordFlag)
                                        || Engine.isPinyinFlag(sp.wordFlag)
                                        || Engine.isEnglishFlag(sp.wordFlag)) {
                                    getProperties = sp;
                                    isCloudContextWord = true;
                                    isCloudPos = true;

                                }
                            }
                        } else if (page == null && isCloudPos && anchorB == 0 && anchorK < normalQueue.size()) {
                            SuggestionWordProperty sp = normalQueue.get(anchorK);
                            if (Engine.isAssociationFlag(sp.wordFlag)
                                    || Engine.isSymbolFlag(sp.wordFlag)
                                    || Engine.isPinyinFlag(sp.wordFlag)
                                    || Engine.isEnglishFlag(sp.wordFlag)) {
                                getProperties = sp;
                                isCloudContextWord = false;
                                isCloudPos = false;
                            }
                        }
                        // Main-list position 1 never updates anchorB, because its word is swapped
                        // into index 0.
                        if (page != null || pos != 1) {
                            anchorB = isCloudPos ? 1 : 0;
                        }
                    }
                }
                if (isCloudPos && !isCloudContextWord && lastHeight < lastProperties.size()) {
                    if (lastHeight < lastProperties.size()) {
                        getProperties = lastProperties.get(lastHeight);
                        isCloudContextWord = true;
                    }
                }

                if (getProperties == null) {
                    if (anchorK < normalQueue.size()) {
                        getProperties = normalQueue.get(anchorK);
                        isCloudContextWord = false;
                    } else if (maintainOnly) {
                        if (lastHeight < lastProperties.size()) {
                            getProperties = lastProperties.get(lastHeight);
                            isCloudContextWord = true;
                        }
                    }
                }
                // 前两个位置对调
                int getPosition = pos;
                // While cloudLocked is false, the first two main-list positions are swapped. The
                // word chosen for position 0 is written to index 1 and the one for position 1 to
                // index 0, and the lock then stops any further swap.
                if (null == page && !cloudLocked) {
                    if (pos == 0) {
                        getPosition = 1;
                    } else {
                        if (pos == 1) {
                            getPosition = 0;
                            cloudLocked = true;
                        }
                    }
                }
                if (null != getProperties) {
                    // While blankCount is positive, normal picks become "__" placeholders and skip
                    // the counters, so the word stays queued for fillBlankSlots. Only genuine
                    // cloud words are placed in this case.
                    if (blankCount > 0 && ((!isCloudPos)
                            || (isCloudPos && !isCloudContextWord))) {
                        cands.set(getPosition, "__");
                        blanks++;
                        continue;
                    }
                    cands.set(getPosition, getProperties.word);
                    idxList.set(getPosition, getProperties.matchLength);
                    flags.set(getPosition, getProperties.wordFlag);
                    if (slices != null) {
                        slices.set(getPosition, getProperties.candidatePinyinSlices);
                    }
                    if (isCloudContextWord) {
                        lastHeight++;
                    } else {
                        anchorK++;
                    }
                } else {
                    cands.set(getPosition, "__");
                    blanks++;
                }
            }


            // 将需要删除的词条进行删除
            for (int i = 0; i < anchorK; i++) {
                normalQueue.remove(0);
            }

            // 云词全部被装填且本次没有空位时锁定
            if (lastHeight == lastProperties.size() && blankCount == 0 && blanks == 0) {
                cloudPinned = true;
            }
            int remainCnt = normalQueue.size();
            // 剩余的普通词追加到末尾
            if (cloudPinned && remainCnt > 0 && blankCount <= 0) {
                for (int i = 0; i < remainCnt; i++) {
                    SuggestionWordProperty sp = normalQueue.get(i);
                    cands.add(sp.word);
                    idxList.add(sp.matchLength);
                    flags.add(sp.wordFlag);
                    if (slices != null) {
                        slices.add(sp.candidatePinyinSlices);
                    }
                }
                normalQueue.clear();
                extraOffset = 0;
                ensureGroupCapacity(page);
            }

        }
    }

    /**
     * Replaces "__" placeholders, in list order, with up to missCnt queued normal words and
     * returns how many were filled. When the queue is short, more words are pulled from the
     * engine, then padding comes from the next unplaced cloud words and finally from empty words.
     */
    private int fillBlankSlots(final CandidatePage page, final int missCnt) {
        final List<CharSequence> cands = (page == null) ? this.candidates : page.wordList;
        final ArrayList<Integer> flags = (page == null) ? this.mCandidateTypes : page.positions;
        final ArrayList<Integer> idxList = (page == null) ? this.candidateIndices : page.breakPositions;
        final ArrayList<String> slices = (page == null) ? this.pinyinSlices : this.pinyinSlices;

        int need = missCnt - normalQueue.size();
        if (need > 0) {
            List<SuggestionWordProperty> suggestionWordPropertyList = pullSuggestions(need);
            if ((suggestionWordPropertyList != null && suggestionWordPropertyList.size() > 0)) {
                normalQueue.addAll(suggestionWordPropertyList);
            }
            if (normalQueue.size() < missCnt) {
                int take = missCnt - normalQueue.size();
                int usedFromCloud = 0;
                for (int j = 0; j < take; j++) {
                    SuggestionWordProperty suggestionWordProperty = new SuggestionWordProperty();
                    // Cloud words used as padding advance lastHeight so they are not placed twice.
                    if (lastHeight+j < lastProperties.size()) {
                        usedFromCloud++;
                        suggestionWordProperty = lastProperties.get(lastHeight + j);
                    } else {
                        suggestionWordProperty.word = "";
                        suggestionWordProperty.matchLength = 0;
                        suggestionWordProperty.wordFlag = 0;
                        suggestionWordProperty.candidatePinyinSlices = "";
                    }
                    normalQueue.add(suggestionWordProperty);
                }
                lastHeight += usedFromCloud;
            }
        }
        int banana = 0;
        for (int pint = 0; pint < cands.size(); pint++) {
            if (cands.get(pint).equals("__")) {
                if (banana >= normalQueue.size() || banana >= missCnt) break;
                SuggestionWordProperty sp = normalQueue.get(banana);
                cands.set(pint, sp.word);
                idxList.set(pint, sp.matchLength);
                flags.set(pint, sp.wordFlag);
                if (slices != null) slices.set(pint, sp.candidatePinyinSlices);
                banana++;
            }
        }
        for (int i = 0; i < banana; i++) {
            normalQueue.remove(0);
        }
        return banana;
    }

    /**
     * Keeps requesting engine results until size normal words are collected, the engine returns
     * nothing, or a call throws. ZheGaiCi words go to lastProperties and do not count toward size.
     * A word is kept only when the engine supplies a flag for its index.
     */
    public List<SuggestionWordProperty> pullSuggestions(int size) {
        List<SuggestionWordProperty> list = new ArrayList<>();
        int count = 0;
        while (count < size) {
            try {
                ArrayList<CharSequence> extra = engine.getCandidateWords();
                int extraSize = (extra != null) ? extra.size() : 0;
                if (extraSize > 0) {
                    // extraOffset counts every word fetched, including those diverted to
                    // lastProperties.
                    extraOffset += extraSize;
                    for (int i = 0; i < extraSize; i++) {
                        SuggestionWordProperty sp = new SuggestionWordProperty();
                        if (!StringUtils.isListEmpty(extra)) {
                            if ((i < extra.size()) && !TextUtils.isEmpty(extra.get(i))) sp.word = extra.get(i).toString();
                        }
                        if (!StringUtils.isListEmpty(engine.getMatchLengths())) {
                            if ((i < engine.getMatchLengths().size()))
                                sp.matchLength = engine.getMatchLengths().get(i);
                        }
                        if (!StringUtils.isListEmpty(engine.getCandidatePinyinSlices())) {
                            if ((i < engine.getCandidatePinyinSlices().size()))
                                sp.candidatePinyinSlices = engine.getCandidatePinyinSlices().get(i);
                        }
                        if (!StringUtils.isListEmpty(engine.getCustomWordFlags())) {
                            if ((i < engine.getCustomWordFlags().size())) {
                                sp.wordFlag = engine.getCustomWordFlags().get(i);
                                if ((0 != sp.wordFlag) && Engine.isZheGaiCiFlag(sp.wordFlag)) {
                                    this.lastProperties.add(sp);
                                } else {
                                    count++;
                                    list.add(sp);
                                }
                            }
                        }
                    }
                    continue;
                }
            } catch (Exception e) {
            }
            break;
        }
        return list;
    }

    public List<CharSequence> getSuggestions() {
        if (imeService.isEnglishAllowed(true) && imeService.getComposingText().length() > 1 && autoCompleteFirst) {
            List<CharSequence> suggs = candidates;
            final CharSequence last = suggs.get(suggs.size() - 1);
            if (last.equals("\ue00c"))
                return suggs.subList(0, suggs.size() - 1);
        }
        return candidates;
    }

    public ArrayList<Integer> getSuggestionsMatchLengthList() {
        return candidateIndices;
    }

    public ArrayList<Integer> getSuggestionsWordFlagList() {
        return mCandidateTypes;
    }


    /**
     * displayMode 0 and a negative width both yield 65535; otherwise the width itself is returned.
     */
    public int getPinyinSpellMatchedIndex() {
        if (this.displayMode == 0) {
            return 65535;
        }
        if (contentWidth < 0) {
            return 65535;
        } else {
            return contentWidth;
        }
    }

    public int getMultitapSymbolCandidateVisibleCount() { return cloudVisibleCount; }

    public void setFixedCandidateRegionLines(int lines) {
        this.fixedRegionLines = lines;
    }

    public void setHalfScreenOriginalWidth(int expanded, int unused) {
        this.expandedWidth = expanded;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The service sets the grid's width from the bar's last layout, which may come before the
        // one that shows or hides the right button: the grid's columns follow the width it is
        // drawn in, less the side bar (as wide as the right button). Handwriting keeps its own.
        if (imeService != null && imeService.isAutoCapturePending() && !imeService.isHandwritingShowing()
                && displayMode == MODE_FULL_SCREEN && w - imeService.getRightButtonWidth() != expandedWidth) {
            expandedWidth = w - imeService.getRightButtonWidth();
            // The next frame lays the cells out again at this width.
            initialized = false;
        }
    }

    public int getCandidateOriginalRegionWidthForHalfScreen() {
        return expandedWidth;
    }

    public void insertCandidates(CandidatePage page, List<CharSequence> candidates, int index) {
        // The insert position is taken from candidatePage on the first call and reused on later
        // calls.
        if (insertPosition < 0) {
            insertPosition = candidatePage;
        }
        int sz = page.wordList.size();
        // Clamping to the last index means inserted words land before the current final entry.
        int ip = Math.min(insertPosition, sz - 1);
        if (!candidates.isEmpty()) {
            // groupIndex records how many words were inserted, and fillCandidatesRange uses it as
            // the anchor for pages.
            page.groupIndex = candidates.size();
            page.wordList.addAll(ip, candidates);
            if (ip == 0) {
                leadingCandidatesChanged = true;
            }
            for (int i = 0; i < candidates.size(); i++) {
                String word = candidates.get(i).toString();
                if (page.positions != null) {
                    // Inserted entries get flag 0 and the given index as their break position. A
                    // slice that cannot be computed falls back to the word itself.
                    page.positions.add(ip + i, 0);
                }
                if (page.breakPositions != null) {
                    page.breakPositions.add(ip + i, index);
                }
                if (pinyinSlices != null) {
                    String slice = PinyinSlicer.getPinyinSlices(word);
                    pinyinSlices.add(ip + i, slice != null ? slice : word);
                }
            }
        }
    }

    /**
     * Candidates are built only when the pinyin has no cached page. A negative composingIndex is
     * passed as 65535, and one more than the block maximum is requested.
     */
    public void queryCandidates(String pinyin, int composingIndex) {
        CandidatePage candidatePage = candidateMap.get(pinyin);
        if (null == candidatePage) {
            final int unibz = getMatrixCandidateFullScreenBlockElementMaxNum();
            engine.ensureDigitMatchFlag(true);
            int action = (composingIndex < 0) ? 65535 : composingIndex;
            final ArrayList<CharSequence> ret = engine.buildCandidates(action, 0, unibz + 1);
            final PinyinMatchResult n = engine.getPinyinResult();
            if (ret == null || n == null) return;
            // A nonzero bMoreAvailable marks that further candidates follow.
            final boolean hasNextPage = (n.matchResult.bMoreAvailable != 0);
            addSuggestion(pinyin,
                    ret,
                    n.pinyin_composition.toString(),
                    hasNextPage,
                    n.customWordFlag,
                    n.match_length,
                    composingIndex);
        }
    }
    // ---- piece .15 ----

    /**
     * Returns null for null or empty candidates. The descriptor replaces any earlier one with the
     * same displayText in candidateMap, which clear() empties.
     */
    public CandidatePage addSuggestion(String displayText, List<CharSequence> candidates,
            String key, boolean autoComplete, ArrayList<Integer> spans,
            ArrayList<Integer> boundaries, int score) {
        if (candidates == null || candidates.size() == 0) {
            return null;
        }
        CandidatePage descriptor = new CandidatePage();
        descriptor.text = displayText;
        // A negative pinyinIndex makes setAttachedToneInfoSuggestions return early when the rank
        // is non-negative.
        descriptor.pinyinIndex = -2;
        descriptor.pinyin = key;

        descriptor.wordList = new ArrayList(candidates);
        if (spans != null && !spans.isEmpty()) {
            descriptor.positions = new ArrayList(spans);
            if (score < 0) {
                customWordCount = engine.getCustomWordCount();
            }
        }
        if (boundaries != null && !boundaries.isEmpty()) {
            descriptor.breakPositions = new ArrayList(boundaries);
        }
        List<String> slices = engine.getCandidatePinyinSlices();
        if (slices != null && slices.size() > 0) {
            this.pinyinSlices = new ArrayList(slices);
        }
        descriptor.kind = 0;
        descriptor.spanCount = 0;
        descriptor.endIndex = 0;
        descriptor.startIndex = 0;
        descriptor.level = 0;
        descriptor.wordCount = 0;
        descriptor.candidates = null;
        descriptor.rankValue = score;
        descriptor.isSentence = autoComplete;
        descriptor.endPos = 0;

        validateWordFlags(descriptor);

        boolean sentenceMode = imeService.isSeparatorPending();
        boolean canAutoCommit = imeService.canAutoCommit(true);

        // resultCount ends as 0 or 2 when auto-commit is allowed and as 0 or 3 otherwise. It is
        // zero whenever the relevant text is empty: the default candidate, the pinyin text for a
        // negative score, or displayText.
        if (canAutoCommit) {
            CharSequence defaultCandidate = imeService.buildDisplayText(true, false,
                    false);
            if (defaultCandidate.length() == 0) {
                descriptor.resultCount = 0;
            } else {
                descriptor.resultCount = 1;
                descriptor.resultCount += 1;
            }
        } else if ((score < 0 && imeService.buildPinyinText(true).length() == 0)
                || (score >= 0 && displayText.length() == 0)) {
            descriptor.resultCount = 0;
        } else {
            descriptor.resultCount = 2;
            descriptor.resultCount += 1;
        }

        // Extra pinyin splits are added only for score -1, with no separator pending and
        // auto-commit not allowed.
        if (score == -1 && !sentenceMode && !imeService.canAutoCommit(true)) {
            int pinyinLength = key.length();
            if (engine.isPinyinEnabled()) {
                String[] slices2 = null;
                String[] slices3 = null;
                // Single characters skip the first kind of split.
                if (displayText.length() == 1) {
                    slices2 = null;
                } else {
                    slices2 = PresetDataVersion.splitPinyin(displayText, true);
                }
                slices3 = PresetDataVersion.splitPinyin(displayText, false);
                // If neither split matched and the key covers fewer characters than the text, the
                // split is retried on that leading part.
                if (slices2 == null && slices3 == null && pinyinLength < displayText.length()) {
                    // Retry with the leading part of the text that the key covers
                    String extraText = displayText.subSequence(0, pinyinLength).toString();
                    if (extraText.length() == 1) {
                        slices2 = null;
                    } else {
                        slices2 = PresetDataVersion.splitPinyin(extraText, true);
                    }
                    slices3 = PresetDataVersion.splitPinyin(extraText, false);
                    // On this path boundaries must hold at least one entry; its first value
                    // replaces the key length passed to insertCandidates.
                    pinyinLength = boundaries.get(0).intValue();
                }

                List<CharSequence> mergedCandidates = null;
                if (slices2 != null) {
                    mergedCandidates = new ArrayList(Arrays.asList(slices2));
                }
                if (slices3 != null) {
                    if (mergedCandidates == null) {
                        mergedCandidates = new ArrayList(Arrays.asList(slices3));
                    } else {
                        mergedCandidates.addAll(Arrays.asList(slices3));
                    }
                }
                if (mergedCandidates != null) {
                    GeekMiYuAct.Companion.logSuggestion();

                    // Walks backwards so remove(i) never shifts an entry not yet visited.
                    for (int i = mergedCandidates.size() - 1; i >= 0; --i) {
                        String word = mergedCandidates.get(i).toString();
                        // In danzi mode, words that are not only letters, digits, underscores and
                        // hyphens are dropped. Kept words have their pinyin code put in the engine
                        // when one is found.
                        if (Engine.isDanziMode() && !word.matches("[a-zA-Z0-9_-]+")) {
                            mergedCandidates.remove(i);
                        } else {
                            // Reassigning key here leaves descriptor.pinyin as it was, since that
                            // was stored before this loop.
                            key = PresetDataVersion.lookupPinyinCode(word);
                            if (key != null) {
                                engine.putPinyinCode(word, key);
                            }
                        }
                    }

                    this.insertCandidates(descriptor, mergedCandidates, pinyinLength);
                }
            }
        }

        // Each per-candidate array gets one slot per word plus resultCount extra slots, e.g. 5
        // words and resultCount 3 give 8.
        int candidateCount = descriptor.wordList.size() + descriptor.resultCount;
        descriptor.columnCount = 0;
        descriptor.lineHeight = 0;
        descriptor.scores = new int[candidateCount];
        descriptor.widths = new int[candidateCount];
        descriptor.lengths = new int[candidateCount];
        descriptor.offsets = new int[candidateCount];
        descriptor.pyCodes = new int[candidateCount];
        descriptor.isEnglishWord = false;
        descriptor.hasMore = false;
        descriptor.startPos = 0;
        descriptor.keyCode = 0;
        descriptor.isComplete = true;

        candidateMap.put(displayText, descriptor);
        layoutCandidateLine(descriptor, -1);

        return descriptor;
    }

    private void setAttachedToneInfoSuggestions(CandidatePage descriptor) {
        // Nothing happens unless auto-capture is pending. A negative rank takes candidates from
        // the service; any other rank looks up tone variants for the text.
        if (imeService.isAutoCapturePending()) {
            if (descriptor.rankValue < 0) {
                List<CharSequence> candidates = imeService
                        .getCandidatesForDisplay();
                if (candidates == null) {
                    return;
                }
                descriptor.segments = new ArrayList();
                CandidateSnapshot descriptor2 = new CandidateSnapshot();
                descriptor2.texts = new ArrayList(candidates);
                descriptor2.bottom = 0;
                layoutFixedWidths(descriptor2);
                descriptor.segments.add(descriptor2);
            } else {
                if (descriptor.pinyinIndex < 0) {
                    return;
                }
                int[] paramArray = new int[5];
                List<CharSequence> toneInfo = engine.getPinyinCandidates(
                        descriptor.text, descriptor.pinyinIndex, paramArray);
                if (toneInfo == null) {
                    return;
                }
                descriptor.sentenceList = new ArrayList();
                // Upper-cases the first character, so text must not be empty here.
                descriptor.sentenceList.add(descriptor.text.substring(0, 1)
                        .toUpperCase()
                        + descriptor.text.substring(1, descriptor.text.length()));
                descriptor.segments = new ArrayList();
                for (int i = 0; i < toneInfo.size(); i++) {
                    CharSequence letter = toneInfo.get(i);
                    if (letter != null) {
                        descriptor.sentenceList.add(letter);
                        CandidateSnapshot descriptor2 = new CandidateSnapshot();
                        descriptor2.lengths = new int[] { 0, 0, 0, 0 };
                        descriptor2.key = letter.toString();
                        // Index counts from 1 and follows the position in toneInfo, so skipped
                        // null entries leave gaps.
                        descriptor2.index = i + 1;
                        descriptor2.texts = new ArrayList(
                                engine.getPinyinSubCandidates(descriptor.text,
                                        descriptor.pinyinIndex,
                                        descriptor2.index, -1,
                                        descriptor2.lengths));
                        descriptor2.texts.add(letter);
                        descriptor2.bottom = 1;
                        layoutMeasuredWidths(descriptor2);
                        descriptor.segments.add(descriptor2);
                    }
                }
            }
        }
    }

    public void showAddWordHint(CharSequence word) {
        ArrayList<CharSequence> list = new ArrayList<>();
        list.add(word);
        list.add(addDictionaryHint);
        showCandidates(list, false, false, false);
        addWordHintShown = true;
    }

    /**
     * Clears only while the add-word hint is showing, and returns whether it did.
     */
    public boolean dismissAddWordHint() {
        if (!addWordHintShown) {
            return false;
        }
        clearCandidates();
        return true;
    }

    public void scrollToNextPage() {
        int scrollX = getScrollX();
        int size = candidates.size();
        int right = getWidth() + scrollX;
        int i;
        // Find the candidate cut by the right edge and start the next page with it
        for (i = 0; i < size; i++) {
            // The first candidate crossing the right edge begins the next page. The target is
            // capped so the view never scrolls past candidateTotalWidth.
            if (candidateOffsets[i] <= right && candidateOffsets[i] + candidateWidths[i] >= right) {
                scrollX = Math.min(candidateOffsets[i], candidateTotalWidth - getWidth());
                break;
            }
        }
        // The pre-decrement makes this true only when the loop broke on the last candidate; a
        // finished loop leaves i at the old size. More candidates are then loaded and the search
        // repeats, until none remain or the cut candidate is no longer the last.
        if (i == --size && canDisplayCandidates()) {
            getMoreCandidate();
            scrollToNextPage();
        } else {
            scrollToX(scrollX);
        }
    }

    public void scrollUpPage() {
        // Half the gap between row height and text size, e.g. 60 and 40 give 10. elementHeights
        // needs at least one entry.
        int padding = (elementHeights[0] - (int) paint.getTextSize()) / 2;
        if (getScrollY() <= 0) {
            return;
        }
        int line = (getScrollY() - getAvailableScrollHeight()) / elementHeights[0];
        if (line < 0) {
            line = 0;
        }
        int index;
        // Find the first line that reaches the current top edge
        while (true) {
            // Past the last line the search falls back to the first element.
            if (line >= lineCount) {
                index = 0;
                break;
            }
            index = candidatePrevIndexes[line];
            // The line whose first element spans the top edge, with one pixel of tolerance.
            if (candidateStarts[index] < getScrollY() && candidateStarts[index] + elementHeights[index] >= getScrollY() - 1) {
                break;
            }
            line++;
        }
        // If the found line begins more than padding above the top edge, the next line is used
        // instead, unless it is the last.
        if (candidateStarts[index] + padding < getScrollY() && line < lineCount - 1) {
            line++;
            index = candidatePrevIndexes[line];
        }
        // Puts the chosen line's bottom at the view's bottom edge, e.g. top 300, height 60,
        // available height 200 and padding 10 give 150.
        int target = candidateStarts[index] + elementHeights[index] - getAvailableScrollHeight() - padding;
        if (target < 0) {
            target = 0;
        }
        scrollOffsetY = target;
        scrollTo(getScrollX(), target);
        invalidate();
    }

    public void scrollDownPage() {
        int scrollY = getScrollY();
        int bottom = getAvailableScrollHeight() + scrollY;
        // Bottom edge one page below the current one; loading fills content down to here.
        int nextBottom = getAvailableScrollHeight() + bottom;
        int[] heights = elementHeights;
        boolean attachedHandled = false;
        int padding = (heights[0] - (int) paint.getTextSize()) / 2;
        // Nothing to do when the page bottom already reaches contentHeight.
        if (bottom >= contentHeight) {
            return;
        }
        // The search starts at the line after the top one, estimated from the first row's height.
        int line = scrollY / elementHeights[0] + 1;
        if (line < 0) {
            line = 0;
        }
        // Find the line cut by the bottom edge and scroll it to the top
        for (; line < this.lineCount; line++) {
            int index = candidatePrevIndexes[line];
            if (candidateStarts[index] <= bottom && candidateStarts[index] + elementHeights[index] > bottom) {
                int top = candidateStarts[index] + padding;
                // When the cut line's midpoint lies below the edge, the page starts at the element
                // just before that line instead, keeping overlap. The result is capped so the view
                // never scrolls past contentHeight.
                scrollY = Math.min(candidateStarts[index] + elementHeights[index] / 2 > bottom && index > 0
                                ? candidateStarts[index - 1] + padding : top,
                        contentHeight - getAvailableScrollHeight());
                break;
            }
        }
        // More candidates are loaded only in display mode 2 with attachedActive set.
        if (attachedActive && displayMode == 2) {
            if (imeService.isAutoCapturePending() && pinyinAttached) {
                CandidatePage suggestion = getCurrPinyinAttachedSuggestion();
                if (suggestion != null) {
                    // The loop has no body: appendCandidates runs in the condition and the last
                    // line is re-read after each call. It stops once that line reaches past
                    // nextBottom, isSentence is false, or nothing more is appended.
                    if (suggestion.lineHeight > 0) {
                        // Load attached candidates until they fill the next page
                        for (int index = suggestion.pyCodes[suggestion.lineHeight - 1];
                                suggestion.widths[index] < suggestion.offsets[index] + nextBottom
                                        && suggestion.isSentence
                                        && fetchCandidates(suggestion.rankValue, (List<CharSequence>) null);
                                index = suggestion.pyCodes[suggestion.lineHeight - 1]) {
                        }
                    }
                    attachedHandled = true;
                }
            }
            if (!attachedHandled) {
                // Same pattern: getMoreCandidate runs in the condition until the last line passes
                // nextBottom or no more candidates load.
                if (lineCount > 0) {
                    // Load more candidates until they fill the next page
                    for (int index = candidatePrevIndexes[lineCount - 1];
                            candidateStarts[index] < elementHeights[index] + nextBottom && canDisplayCandidates()
                                    && getMoreCandidate();
                            index = candidatePrevIndexes[lineCount - 1]) {
                    }
                }
            }
        }
        scrollOffsetY = scrollY;
        scrollTo(getScrollX(), scrollY);
        invalidate();
    }

    /**
     * Does nothing when already at the target, so scrollPending is left as it was.
     */
    /**
     * The right button in candidate state 2 (the fixed symbol candidates): back to the row's start.
     */
    public void reset2() {
        scrollToX(0);
    }

    private void scrollToX(int targetScrollX) {
        if (targetScrollX != getScrollX()) {
            this.anchorY = targetScrollX;
            animateScroll();
            invalidate();
            scrollPending = true;
        }
    }

    private boolean isRegionSelectable() {
        return displayMode == 2 && (imeService.isHardKeyboardShown() || hasSpecialKeys);
    }

    private void selectNextRegion() {
        if (isRegionSelectable()) {
            CandidateRegionView view = regionView;
            if (view != null) {
                List<CharSequence> items = view.getItems();
                // Wraps to the first item after the last; items must not be empty.
                int i = regionView.getSelectedId() + 1;
                if (i > items.size() - 1) {
                    i = 0;
                }
                String item = items.get(i).toString();
                regionView.selectItem(i, item);
                DrawableUtils.showIconPopup(context, item, null, 0, -1, -1, -1, -1, 81, true, -1, false);
            }
        }
    }

    private void selectPreviousRegion() {
        if (isRegionSelectable()) {
            CandidateRegionView view = regionView;
            if (view != null) {
                List<CharSequence> items = view.getItems();
                // Wraps to the last item before the first.
                int i = regionView.getSelectedId() - 1;
                if (i < 0) {
                    i = items.size() - 1;
                }
                String item = items.get(i).toString();
                regionView.selectItem(i, item);
                DrawableUtils.showIconPopup(context, item, null, 0, -1, -1, -1, -1, 81, true, -1, false);
            }
        }
    }

    public void clearCandidates() {
        // Drops any pending message 11 so it cannot act on the cleared state.
        candidateHandler.removeMessages(11);
        List<CharSequence> empty = candidates = EMPTY_CANDIDATES;
        filteredSuggestions = null;
        touchX = -1;
        mTouchY = -1;
        pendingText = null;
        lastHint = null;
        mPressedIndex = -1;
        candidateState = 0;
        candidateTotalWidth = 0;
        contentHeight = 0;
        lineCount = 0;
        composingIndex = -1;
        composingLength = 0;
        autoCompleteFirst = false;
        mLastSelectedType = -1;
        lastFitIndex = 0;
        currentPage = 0;
        fixedPrefixCount = 0;
        mLastSelectedPos = 0;
        displayedCandidates = empty;
        candidateState2 = 0;
        hasSuggestions = false;
        blankCount = 0;
        lastHeight = 0;
        extraOffset = 0;
        cloudPinned = false;
        normalQueue = null;
        lastProperties = null;
        mCandidateTypes = null;
        customWordCount = 0;
        candidateIndices = null;
        pinyinSlices = null;
        currentPinyin = "";
        candidateMap.clear();
        cloudDirty = false;
        dismissPopup();
        // Collapses only when the soft keyboard is in use, outside fullscreen, and the view is
        // expanded.
        if (!imeService.isHardKeyboardShown() && !fullscreenFlag && isExpanded()) {
            imeService.setCandidatesExpanded(false);
        }
        // The selected index survives while selection is locked, while navigating, or in cloud
        // mode with sKeepSelection set.
        if (!imeService.isSelectionLocked() && !imeService.isNavigating(true)
                && (!imeService.isCloudMode() || !MiYuIMEService.sKeepSelection)) {
            selectedIndex = -1;
        }
    }

    private void dismissPopup() {
        // Any failure from dismiss is printed and swallowed so clear() still finishes.
        try {
            if (candidatePopup != null && candidatePopup.isShowing()) {
                candidatePopup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ---- piece .16 ----

    /**
     * Empties each list before dropping the reference, so any other holder of the same list object
     * also sees it empty afterwards.
     */
    public void release() {
        candidates.clear();
        candidates = null;
        clearCandidateCache();
        List<CharSequence> list = displayedCandidates;
        if (list != null) {
            list.clear();
            displayedCandidates = null;
        }
        List<CharSequence> list1 = filteredSuggestions;
        if (list1 != null) {
            list1.clear();
            filteredSuggestions = null;
        }
        ArrayList<Integer> mCandidateTypes = this.mCandidateTypes;
        if (mCandidateTypes != null) {
            mCandidateTypes.clear();
            this.mCandidateTypes = null;
        }
        ArrayList<Integer> candidateIndices = this.candidateIndices;
        if (candidateIndices != null) {
            candidateIndices.clear();
            this.candidateIndices = null;
        }
        ArrayList<String> pinyinSlices = this.pinyinSlices;
        if (pinyinSlices != null) {
            pinyinSlices.clear();
            this.pinyinSlices = null;
        }
        candidateCount = 0;
        layoutDone = false;
        scrollPosition = 0;
        totalWidth = 0;
        lastProperties = null;
        normalQueue = null;
        this.mCandidateTypes = null;
        this.candidateIndices = null;
        this.pinyinSlices = null;
        arrowUp = null;
        pinyinDrawable = null;
        leftArrow = null;
        backgroundDrawable = null;
        highlightDrawable = null;
        gestureDrawable = null;
        clipDrawable = null;
        cloudIcon = null;
        bubbleLeft = null;
        backgroundOverlay = null;
        expandHandleDrawable = null;
        expandDrawable = null;
        pressedBackground2 = null;
        highlightDrawable2 = null;
        iconLeftDrawable = null;
        menuDrawable = null;
        emojiIcon = null;
        arrowBack = null;
        tipDrawable = null;
        contactIconDrawable = null;
        indicatorDrawable = null;
        mFallbackIcon = null;
        arrowDown = null;
        dividerDrawable3 = null;
        pagePrevDisabledIcon = null;
        bgDrawable2 = null;
        cursorDrawable = null;
        focusBackground = null;
        cloudSuggestionBackgroundSelected = null;
        dividerDrawable = null;
        cursorDrawable2 = null;
        cloudIconCopy = null;
        gestureDetector = null;
        mPaddingRect = null;
        arrowDrawable2 = null;
        barBackground = null;
        arrowLeft = null;
        separatorDrawable = null;
        dividerDrawable2 = null;
        closeDrawable = null;
        bottomShadowDrawable = null;
        rowDivider = null;
        popupTextView = null;
        candidatePopup = null;
        tipDrawable2 = null;
        dotDrawable = null;
        expandHandleDrawable2 = null;
        Map<String, CandidatePage> map = candidateMap;
        if (map != null) {
            map.clear();
            candidateMap = null;
        }
        candidateWindow = null;
        // debugTextView and debugPopup are static, so nulling them here affects every
        // CandidateView instance, not only this one.
        debugTextView = null;
        debugPopup = null;
        overlayPopup = null;
        popupRect = null;
        candidateContainer = null;
        linkedView = null;
        cloudIconView = null;
        refreshIcon = null;
        columnDivider = null;
        arrowDrawable = null;
        cornerDrawable = null;
        symbolIconDrawable = null;
        highlightDrawable2 = null;
        touchHelper = null;
    }

    /**
     * The flag is volatile, so it can be set from another thread and still be seen by the thread
     * that reads it.
     */
    public void requestHide() {
        dismissRequested = true;
    }

    public void setRightBtnStatus(int rightBtnStatus) {
        this.mRightBtnStatus = rightBtnStatus;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Touches are ignored while the service reports a blocking state or a popup is showing.
            if (!imeService.isDialogShowing() && !imeService.isLatinKeyboardShown() && !isPopupOperationShowing()) {
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                boolean inCandidates = isTouchInCandidates();
                if (!gestureDisabled) {
                    if (keyboardType == 8) {
                        // While suppressGesture is set, the whole gesture counts as outside the
                        // candidates; only an UP clears the flag.
                        if (suppressGesture) {
                            if (action == 1) {
                                suppressGesture = false;
                            }
                            inCandidates = false;
                        }
                    } else if (imeService.isCandidateExpanded() || candidateMode == 2 && expandable) {
                        // If the gesture has not already been marked outside, a touch below the
                        // scroll height or right of the usable width counts as outside. The width
                        // limit loses EXTRA_BUTTON_WIDTH when the extra button is shown and is
                        // used only when it is positive.
                        if (!outsideCandidates && (y > getAvailableScrollHeight() || (hasExtraButton
                                ? visibleWidth - ConfigConstants.EXTRA_BUTTON_WIDTH : visibleWidth) > 0
                                && x > (hasExtraButton ? visibleWidth - ConfigConstants.EXTRA_BUTTON_WIDTH : visibleWidth))) {
                            inCandidates = false;
                        }
                        // DOWN records which side the gesture started on. Every later event takes
                        // inCandidates from that record, because both ternary arms give
                        // !outsideCandidates, so one gesture never switches sides.
                        if (action == 0) {
                            outsideCandidates = !inCandidates;
                        } else {
                            inCandidates = !(action == 1 ? outsideCandidates : outsideCandidates);
                        }
                    }
                }
                // In mode 0 any touch first ends composing, or drops pending input if nothing is
                // composing.
                if (candidateMode == 0) {
                    if (imeService.isComposing() && MiYuIMEService.sComposingActive) {
                        imeService.finishComposing();
                    } else if (imeService.hasPendingInput()) {
                        imeService.clearPendingInput();
                    }
                }
                // The gesture detector only sees in-candidate events. A consumed non-UP event
                // returns before touchX/touchY are updated. UP always falls through so release
                // handling still runs.
                if (inCandidates && gestureDetector.onTouchEvent(event) && action != 1) {
                    return true;
                }
                touchX = x;
                mTouchY = y;
                if (action != 0) {
                    if (action != 1) {
                        if (action != 2) {
                            if (action == 3) {
                                if (handwritingTouch && handwritingPanel != null) {
                                    handwritingPanel.resetGesture();
                                }
                                resetPress();
                                cancelLongPress();
                            }
                        } else {
                            // A swipe upward of more than 100 px.
                            if (event.getY() - downY < -100.0F) {
                                imeService.onSwipeUp();
                            }
                            if (longPressScheduled) {
                                int dx = Math.abs(downX - x);
                                int dy = Math.abs(downY - y);
                                // Movement past four times the slop on either axis cancels the
                                // pending outside long press. For example, a slop of 8 gives a 32
                                // px limit.
                                int slop = TOUCH_SLOP * 4;
                                if (dx > slop || dy > slop) {
                                    isPressing = false;
                                    longPressScheduled = false;
                                    candidateHandler.removeMessages(10);
                                }
                            }
                            if (imeService.supportsLongPressMenu()) {
                                int dx = Math.abs(downX - x);
                                int dy = Math.abs(downY - y);
                                int slop = TOUCH_SLOP * 4;
                                if (dx > slop || dy > slop) {
                                    isPressing = false;
                                    candidateHandler.removeMessages(13);
                                }
                            }
                            if (handwritingTouch) {
                                if (handwritingPanel == null) {
                                    handwritingPanel = HandwriteOverlay.getInstance();
                                }
                                handwritingPanel.dispatchTouch(event);
                            }
                            if (previewPopup != null && previewPopup.isShowing()) {
                                float dx = event.getX() - downX;
                                float dy = event.getY() - downY;
                                // Horizontal movement over 2 dp ends the drag wait until the next
                                // DOWN. Vertical jitter under 2 dp is zeroed so the preview only
                                // moves sideways.
                                if (awaitingDrag && Math.abs(dx) > DrawableUtils.dpToPx(context, 2.0F)) {
                                    awaitingDrag = false;
                                }
                                if (Math.abs(dy) < DrawableUtils.dpToPx(context, 2.0F)) {
                                    dy = 0.0F;
                                }
                                if (!awaitingDrag && previewView != null) {
                                    previewView.onDrag(dx, dy);
                                }
                            }
                        }
                    } else {
                        isPressing = false;
                        if (handwritingTouch) {
                            if (handwritingPanel == null) {
                                handwritingPanel = HandwriteOverlay.getInstance();
                            }
                            handwritingPanel.dispatchTouch(event);
                        }
                        if (longPressScheduled) {
                            candidateHandler.removeMessages(10);
                            longPressScheduled = false;
                        }
                        if (previewPopup != null && previewPopup.isShowing()) {
                            // The preview's selected text must reach the service before the popup
                            // is dismissed.
                            imeService.updateComposingWord((CharSequence) previewView.getSelectedText());
                            previewPopup.dismiss();
                        }
                        if (imeService.supportsLongPressMenu()) {
                            candidateHandler.removeMessages(13);
                        }
                        // Messages 11 and 23 are always cancelled on UP because DOWN may have
                        // scheduled them. Message 13 is cancelled only when the long-press menu is
                        // supported.
                        candidateHandler.removeMessages(11);
                        candidateHandler.removeMessages(23);
                        // A press released before its long press fires is no long press.
                        candidateHandler.removeMessages(10);
                        canLongPress = false;
                        autoHideEnabled = false;
                        // A left-area click needs three things: the gesture began outside,
                        // leftAreaPressed was set, and the finger lifts left of clipRect. This
                        // branch leaves both flags as they are.
                        if (outsideCandidates && leftAreaPressed && touchX < clipRect.left) {
                            imeService.onLeftAreaClicked();
                            imeService.refreshCandidates();
                        } else {
                            // A gesture that scrolled the candidates (isScrollable, set by the
                            // gesture listener's scroll) commits nothing.
                            if (isScrollable) {
                                pendingText = null;
                                mPressedIndex = -1;
                                resetTouchState();
                            } else if (!inCandidates && mPressedIndex != 65536 && mPressedIndex != 65537 && mPressedIndex != 65538 && mPressedIndex != 65539
                                    && mPressedIndex != 65543 && (mPressedIndex < 65545 || mPressedIndex > 65554)) {
                                if (candidateMode == 0) {
                                    commitPressedCandidate();
                                } else {
                                    updateSelection();
                                    invalidate();
                                }
                            } else if (inCandidates && (!imeService.isCandidateExpanded() || !selectionSet) && !outsideCandidates) {
                                longPressPending = false;
                                candidateHandler.removeMessages(7);
                                commitPressedCandidate();
                            } else {
                                commitPressedCandidate();
                            }
                            // Only the non-left-area path resets these flags on UP.
                            leftAreaPressed = false;
                            outsideCandidates = false;
                        }
                    }
                } else {
                    // A commit from the previous gesture left hideScheduled set, so the
                    // selection is refreshed before the new press starts.
                    if (hideScheduled) {
                        updateSelection();
                    }
                    downX = x;
                    downY = y;
                    longPressed = false;
                    isPressing = true;
                    awaitingDrag = true;
                    isScrollable = false;
                    // A new touch: the one a long press or a pull consumed is over.
                    consumedTouch = false;
                    leftAreaPressed = false;
                    // Each delayed message is removed before it is sent again, so at most one of
                    // each is queued. Message 7 fires after 120 ms, and messages 10, 11, 23 and 13
                    // fire after 500 ms.
                    if (inCandidates) {
                        longPressPending = true;
                        // The press may become a long press (message 10, armed when the pressed
                        // candidate is drawn).
                        canLongPress = true;
                        candidateHandler.removeMessages(7);
                        candidateHandler.sendMessageDelayed(candidateHandler.obtainMessage(7), 120L);
                    }
                    if (outsideCandidates) {
                        longPressScheduled = true;
                        candidateHandler.removeMessages(10);
                        candidateHandler.sendMessageDelayed(candidateHandler.obtainMessage(10), 500L);
                    }
                    if (imeService.isLongPressEnabled()) {
                        candidateHandler.removeMessages(11);
                        candidateHandler.sendMessageDelayed(candidateHandler.obtainMessage(11), 500L);
                        candidateHandler.removeMessages(23);
                        candidateHandler.sendMessageDelayed(candidateHandler.obtainMessage(23), 500L);
                    }
                    if (imeService.supportsLongPressMenu()) {
                        candidateHandler.removeMessages(13);
                        candidateHandler.sendMessageDelayed(candidateHandler.obtainMessage(13), 500L);
                    }
                    handwritingTouch = false;
                    if (candidateMode == 0) {
                        invalidate();
                    } else if (candidateMode == 2) {
                        invalidate();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            handwritingPanel = HandwriteOverlay.getInstance();
            BugTagsManager.getInstance().sendException(e);
            return true;
        }
    }

    /**
     * Drops the delayed press display (message 7) of the current touch.
     */
    private void stopPressFeedback() {
        longPressPending = false;
        candidateHandler.removeMessages(7);
    }

    /**
     * Pending message 8 is removed first, so a quick double release queues only one commit.
     * hideScheduled makes the next DOWN call updateSelection.
     */
    private void commitPressedCandidate() {
        stopPressFeedback();
        this.candidateHandler.removeMessages(8);
        CandidateHandler handler2 = this.candidateHandler;
        handler2.sendMessage(handler2.obtainMessage(8));
        hideScheduled = true;
    }

    /**
     * A type of -1 keeps the previous pressedType. selectionSet is checked on UP while candidates
     * are expanded.
     */
    public void setPressedCandidate(int index, String pendingText, int type, boolean hasExtraButton) {
        mPressedIndex = index;
        this.pendingText = pendingText;
        if (type != -1) {
            pressedType = type;
        }
        this.hasExtraButton = hasExtraButton;
        selectionSet = true;
        hideScheduled = true;
        longPressed = false;
        updateSelection();
    }

    /**
     * mPressedIndex -1 means no candidate is pressed.
     */
    public void resetPress() {
        pendingText = null;
        mPressedIndex = -1;
        pressedState = 0;
        resetTouchState();
        invalidate();
    }
    // ---- piece .17 ----

    /**
     * Commits the pressed candidate in order: cancel the pending message, log, dispatch to a
     * listener or a mode branch, clamp the scroll, then reset the tap state.
     */
    private void commitCandidate() {
        if (hideScheduled) {
            // Cancel pending message 8 before committing so it does not fire afterwards; the flag
            // is cleared with it.
            candidateHandler.removeMessages(8);
            hideScheduled = false;
        }

        if (imeService != null && imeService.getLogger() != null) {
            imeService.getLogger().onCandidateClick(mPressedIndex);
        }

        Engine.pinyinClearHistoryForCorrectionNative();
        if (Engine.isEnglishFlag(mLastSelectedType)) {
            ContentLogUtil.logEvent("5");
        }

        // Content logging is wrapped in a catch-all so that a logging failure never stops the
        // commit that follows.
        if (mPressedIndex >= 0 && ContentLogUtil.isEnabled()) {
            try {
                ContentLogUtil.ExtraLogCollector.wordsIdx = mPressedIndex;
                ContentLogUtil.ExtraLogCollector.context = pendingText.toString();
                ContentLogUtil.ExtraLogCollector.TOUCH_COUNT++;
                imeService.getLogger().logCandidateIndex(mPressedIndex);
                if (engine != null && engine.getCustomWordFlags() != null && engine.getCustomWordFlags().size() > mPressedIndex) {
                    ContentLogUtil.ExtraLogCollector.from = Engine.getFlagCode(engine.getCustomWordFlags().get(mPressedIndex));
                    ContentLogUtil.ExtraLogCollector.crcStatus = ContentLogUtil.getCrcStatus(ContentLogUtil.ExtraLogCollector.context);
                }
                ContentLogUtil.ExtraLogCollector.addSelectWord(candidates.get(mPressedIndex).toString());
                ContentLogUtil.ExtraLogCollector.keyType = "4";
            } catch (Exception ignored) {
            }
        }

        // Computed once, before clearCandidates runs. Every commit path below relies on it: the
        // view is not scrollable, the text is not empty and the index is 0 or above.
        final boolean hasText = !isScrollable && !TextUtils.isEmpty(pendingText) && mPressedIndex > NO_SELECTION;
        if (hasText) {
            imeService.clearCandidates();
        }

        boolean handled;
        // With no default listener, routing depends on displayMode 2 or 0 and on candidateState. A
        // false result falls through to the generic commit path below.
        if (mDefaultListener == null) {
            if (displayMode == 2) {
                if (candidateState != 1) {
                    if (candidateState == 8) {
                        String word = mSuggestionProperties.get(0).word;
                        imeService.getLogger().logWord(word);
                        onCandidateSelected(mPressedIndex);
                        handled = true;
                    } else if (candidateState == 5 || candidateState == 6) {
                        handled = true;
                    } else {
                        handled = false;
                    }
                } else if (commitDirectly) {
                    if (hasText) {
                        imeService.commitSequence2(mPressedIndex, pendingText);
                        CandidateTracker.getInstance().trackEvent(13, 0);
                    }
                    handled = true;
                } else if (cloudShown) {
                    if (hasText) {
                        // Inside the cloud branch, 65536 resets the view. Any other index that
                        // handleCommand rejects starts a web search for the pending text.
                        if (mPressedIndex == 65536) {
                            imeService.resetCandidateView();
                        } else if (!handleCommand(mPressedIndex)) {
                            cancelSuggestionHighlight();
                            WebSearch.searchKeywordBySuggestions(context, pendingText.toString());
                        }
                    }
                    handled = true;
                } else {
                    handled = false;
                }
            } else if (displayMode == 0) {
                if (candidateState == 11) {
                    performCurrentAction();
                    handled = true;
                } else if (candidateState != 1 || !cloudShown) {
                    handled = false;
                } else {
                    if (hasText) {
                        // In displayMode 0, 65538 cancels candidates and drops the preview popup,
                        // and 65539 resets the view. Any other index searches the web.
                        if (mPressedIndex == 65538) {
                            imeService.dismissCloudSuggestions();
                            if (mPreviewPopup != null && mPreviewPopup.isShowing()) {
                                mPreviewPopup.dismiss();
                                mPreviewPopup = null;
                            }
                        } else if (mPressedIndex == 65539) {
                            imeService.resetCandidateView();
                        } else {
                            cancelSuggestionHighlight();
                            WebSearch.searchKeywordBySuggestions(context, pendingText.toString());
                        }
                    }
                    handled = true;
                }
            } else {
                handled = false;
            }
        } else {
            // With a default listener, the tap always counts as handled, even with no text. The
            // long-press listener gets it instead only in candidateState 1 with prediction
            // enabled.
            if (hasText) {
                boolean longPressHandled = false;
                if (longPressListenerEnabled && candidateState == 1 && mIsPredictionEnabled
                        && longPressListener != null) {
                    longPressListener.onCandidateSelected(mPressedIndex, pendingText.toString());
                    longPressHandled = true;
                }
                if (!longPressHandled) {
                    mDefaultListener.onCandidateSelected(mPressedIndex, pendingText.toString());
                }
            }
            handled = true;
        }

        // The fallback runs only when no branch above consumed the tap and there is text to
        // commit.
        if (!handled && hasText) {
            if (engine != null && pinyinAttached) {
                lastHint = engine.getPinyinOfCandidate(pendingText.toString(), true);
            }

            if (!isFinished && candidates != null && candidates.size() > 0) {
                SelectionStats.recordSelection(candidates.get(0), pendingText);
            }

            // Indexes from 65535 upwards are command entries, not candidate words
            if (mPressedIndex < 65535 && mIsPredictionEnabled) {
                // Only word indexes are remembered; command entries leave selectedIndex unchanged.
                selectedIndex = mPressedIndex;
            }

            if (displayMode == 2) {
                if (attachedActive) {
                    if (imeService.isChineseInput() && pinyinAttached && candidateState == 1 && mCommitFlags == 0
                            && mPressedIndex < 65535 && !mIsPredictionEnabled) {
                        imeService.getCandidatesAt(contentWidth);
                    }

                    if (mPressedIndex > 65535 && handleCommand(mPressedIndex)) {
                        // A command entry (the grid's side bar: hide, pages, delete) is never
                        // committed as a word.
                    } else if (imeService.isChineseInput() && mIsPredictionEnabled) {
                        if (!handleCommand(mPressedIndex)) {
                            if (imeService.isSymbolKeyboard()) {
                                imeService.onSymbolSelected(mPressedIndex, fromHint);
                            } else if (imeService.isPinyinInput()) {
                                if (imeService.isPinyinSelectable()) {
                                    if (SettingsStore.isQuickCommitEnabled()) {
                                        selectedIndex = -1;
                                        imeService.handleCharInput(mPressedIndex, pendingText);
                                    } else {
                                        // Without quick commit, a pinyin tap is not committed. The
                                        // pressed entry becomes the new composing text and is
                                        // queried again, and selection restarts at 0.
                                        contentWidth = mPressedIndex;
                                        composingText = pendingText;
                                        highlightIndex = -1;
                                        selectedIndex = 0;
                                        imeService.markBusy();
                                        queryCandidates(composingText.toString(), contentWidth);
                                        if (imeService.shouldRequestCloud()) {
                                            imeService.setPendingText(composingText.toString());
                                            imeService.requestCloudSuggestions();
                                        }
                                    }
                                } else {
                                    // highlightIndex is kept one below the pressed index.
                                    highlightIndex = mPressedIndex - 1;
                                }
                                // Candidates from a new query start at the top, so the scroll
                                // position and its stored offset are reset together.
                                scrollTo(0, 0);
                                scrollOffsetY = 0;
                            } else {
                                imeService.handleCharInput(mPressedIndex, pendingText);
                            }
                        }
                    } else if (!imeService.isSymbolKeyboard() && !hasSuggestions) {
                        imeService.startEnglishSuggestion();
                        // With mEnlargeLast set, the last slot opens more candidates instead of
                        // committing its text.
                        if (mEnlargeLast && candidates != null && mPressedIndex == candidates.size() - 1) {
                            imeService.showMoreCandidates();
                        } else {
                            String commitWord = null;
                            if (commitOnTap) {
                                if (!consumedTouch) {
                                    // With blockSize 0 or above, commitSuggestion does the commit
                                    // and commitWord stays null. That skips both the tracker
                                    // record and commitWord below.
                                    if (blockSize < 0) {
                                        commitWord = pendingText.toString();
                                    } else {
                                        commitSuggestion(pendingText.toString());
                                    }
                                }
                            } else {
                                commitWord = pendingText.toString();
                            }

                            if (commitWord != null) {
                                // The word is recorded against lastHint only if the tracker
                                // already has an id for that hint in the current input mode.
                                if (mLastSelectedType != 0 && Engine.isBaseFlag(mLastSelectedType) && lastHint != null) {
                                    String inputMode = ImeSettings.getInstance().getInputModeName();
                                    if (CandidateTracker.getInstance().queryWordId(lastHint, inputMode) >= 0L) {
                                        CandidateTracker.getInstance().recordWord(commitWord, lastHint, null, inputMode);
                                    }
                                }
                                imeService.commitCandidate(mPressedIndex, commitWord, mCommitFlags);
                                if (dismissMoreOnCommit) {
                                    dismissMoreCandidates();
                                }
                            }
                        }
                    } else if (pendingText.equals(MiYuIMEService.DELETE_FLAG)) {
                        imeService.showDeleteDialog(mPressedIndex);
                    } else if (pendingText.equals("-add-custom-word-flag-")) {
                        imeService.openCustomWord("");
                    } else if (imeService.isReady() && imeService.isFullScreen()) {
                        if (imeService.getInputMode() == 24) {
                            if (mPressedIndex >= 2) {
                                // An even index maps to the next odd one and an odd index stays as
                                // it is, for example 4 becomes 5 and 7 stays 7. In input mode 24,
                                // indexes 0 and 1 open no dialog.
                                imeService.showDeleteDialog(mPressedIndex % 2 == 0 ? mPressedIndex + 1 : mPressedIndex);
                            }
                        } else {
                            imeService.showDeleteDialog(mPressedIndex % 2 == 0 ? mPressedIndex + 1 : mPressedIndex);
                        }
                    } else {
                        if (imeService.isSpecialInputType2()) {
                            symbolPage = 0;
                        }
                        imeService.setShowContactHint(true);
                        if (imeService.isAutoSwitchPending() && mHasActiveSelection) {
                            imeService.commitText(pendingText, true, false);
                            boolean recentSymbol = imeService.isRecentSymbol(pendingText.toString());
                            if (!imeService.isEmojiKeyboard() && !imeService.isReady() && !recentSymbol) {
                                CommonSymbolStore.getInstance().addSymbol(pendingText.toString());
                            }
                        } else {
                            imeService.commitSequence2(mPressedIndex, pendingText);
                        }
                        if (imeService.isEmojiKeyboard()) {
                            EmojiManager.getInstance().recordEmoji(pendingText.toString(), emojiMemoryOverflow);
                        }
                    }
                } else {
                    imeService.commitSequence2(mPressedIndex, pendingText);
                }
            } else if (handleKeyCommand(mPressedIndex)) {
                // A successful GIF popup for command 65540 returns here, so it skips the scroll
                // clamp and the state reset at the end of this method; longPressPending, the
                // suggestions and isDrawing keep their earlier values.
                if (mPressedIndex == 65540 && KeyBoardPopupWindowManager.Companion.getInstance().showGifs(lastHint)) {
                    return;
                }
            } else if (attachedActive && (candidateState == 1 || candidateState == 3)) {
                imeService.commitCandidate(mPressedIndex, pendingText, 0);
            } else if (candidateState == 2) {
                imeService.onSymbolSelected(mPressedIndex, fromHint);
            } else if (imeService.isCharMode() && pendingText.length() == 1) {
                imeService.handleCharInput(mPressedIndex, pendingText);
            } else {
                if (mLastSelectedType != 0 && Engine.isBaseFlag(mLastSelectedType) && lastHint != null) {
                    String inputMode = ImeSettings.getInstance().getInputModeName();
                    if (CandidateTracker.getInstance().queryWordId(lastHint, inputMode) >= 0L) {
                        CandidateTracker.getInstance().recordWord(pendingText.toString(), lastHint, null, inputMode);
                    }
                }
                if (mHasActiveSelection && imeService.isAutoSwitchPending()) {
                    imeService.setShowContactHint(true);
                    imeService.commitText(pendingText, true, false);
                    if (imeService.isCommonSymbolPage()) {
                        CommonSymbolStore.getInstance().updateSymbol(pendingText.toString());
                    } else if (!imeService.isRecentSymbol(pendingText.toString())) {
                        CommonSymbolStore.getInstance().addSymbol(pendingText.toString());
                    }
                } else if (imeService.getPendingContact() != null) {
                    debugMode = false;
                    imeService.showContactDialog(imeService.getPendingContact());
                } else {
                    imeService.commitCandidate(mPressedIndex, pendingText, mCommitFlags);
                }
            }
        }

        if (canScrollCandidates()) {
            if (displayMode == 2) {
                // Clamp the upper end before the lower end. If contentHeight is smaller than the
                // available height, the first clamp goes negative and the next check sets it to 0.
                // Example: content 900, available 300, offset 700 gives 900 - 300 = 600.
                if (scrollOffsetY > 0 && scrollOffsetY + getAvailableScrollHeight() > contentHeight) {
                    scrollOffsetY = contentHeight - getAvailableScrollHeight();
                    if (imeService.isSymbolKeyboard() && imeService.hasMoreEmojiWords()) {
                        DrawableUtils.showToast(context, context.getString(R.string.more_emoji_word_text), 0);
                    }
                }
                if (scrollOffsetY < 0) {
                    scrollOffsetY = 0;
                }
                animateVerticalScroll();
            } else {
                // When isShowingSuggestions is true, anchorY is kept negated. It is flipped
                // positive, clamped to [0, adjustedTextSizePercent - width] and flipped back.
                // Example: -500 with width 400 and limit 800 becomes 500, then 400, then -400.
                boolean inverted = isShowingSuggestions();
                if (inverted) {
                    anchorY = -anchorY;
                }
                if (anchorY > 0 && anchorY + getWidth() > adjustedTextSizePercent) {
                    anchorY = adjustedTextSizePercent - getWidth();
                }
                if (anchorY < 0) {
                    anchorY = 0;
                }
                if (inverted) {
                    anchorY = -anchorY;
                }
                animateScroll();
            }
        }

        // Reset the tap state after every path except the GIF early return above.
        longPressPending = false;
        resetPress();
        isDrawing = true;
        if (HandwriteManager.isHinPinyinSupported() && imeService.isHandwritingMode() && candidateState == 1) {
            postUpdateCandidates();
        }
    }

    /**
     * Handles a held candidate. Branches run in priority order; each one that acts sets
     * consumedTouch and returns, so later checks see only what earlier ones declined.
     */
    private void handleCandidateClick() {
        autoHideEnabled = false;
        // Message 10 is dropped first so it cannot fire while this touch is being handled.
        candidateHandler.removeMessages(10);
        if (imeService.checkPreviewMode(false)) {
            consumedTouch = true;
            return;
        }

        // The long-press listener takes every word index from 0 to 65534 before any other check.
        if (longPressListener != null && pendingText != null && mPressedIndex > NO_SELECTION && mPressedIndex < 65535) {
            consumedTouch = true;
            longPressListener.onCandidateSelected(mPressedIndex, pendingText.toString());
            return;
        }

        if (candidateState == 8) {
            SuggestionWordProperty property = null;
            // Bounds check, because mPressedIndex can exceed the property list.
            if (mSuggestionProperties != null && mPressedIndex > NO_SELECTION && mPressedIndex < mSuggestionProperties.size()) {
                property = mSuggestionProperties.get(mPressedIndex);
            }
            if (property != null) {
                consumedTouch = true;
                showHideSuggestionDialog(property);
            }
            return;
        }

        // Command indexes above 65535 are handled only when prediction is enabled. Only 65556
        // acts; the others are swallowed. Index 65535 itself falls through.
        if (mPressedIndex > 65535 && mIsPredictionEnabled) {
            if (mPressedIndex == 65556) {
                imeService.clearCandidates();
                consumedTouch = true;
                boolean colored = imeService.isInPredictionState() && attachedActive;
                if (imeService.deleteOrCancel() && !colored) {
                    // Message 11 is sent 50 ms later only if deleteOrCancel returns true and the
                    // view is not both in the prediction state and attached.
                    candidateHandler.sendMessageDelayed(candidateHandler.obtainMessage(11), 50L);
                }
            }
            return;
        }

        if (pendingText == null) {
            return;
        }

        String text = pendingText.toString();
        String hint = text;
        // Built from the pending text and the last selected type; the dialog branches below all
        // show this property.
        SuggestionWordProperty property = new SuggestionWordProperty();
        property.word = hint;
        property.wordFlag = mLastSelectedType;
        if (commitOnTap) {
            consumedTouch = true;
            showHideSuggestionDialog(property);
            return;
        }

        if (mHasEmojiHit) {
            consumedTouch = true;
            showHideSuggestionDialog(property);
            return;
        }

        if (mHasDeleteHit) {
            consumedTouch = true;
            showHideSuggestionDialog(property);
            return;
        }

        if (mHasLabel) {
            consumedTouch = true;
            imeService.onLabelClicked(pendingText.toString());
            return;
        }

        if (mEmojiFlagHit || mSymbolFlagHit || mHasPictureIcon || isEmojiMode) {
            consumedTouch = true;
            showHideSuggestionDialog(property);
            return;
        }

        if (mHasActiveSelection) {
            if (hasSuggestions || imeService.isSymbolKeyboard()) {
                toggleInputLock();
            }
            return;
        }

        if (mHasDeleteAction) {
            if (pinyinAttached || property.wordFlag == 1) {
                consumedTouch = true;
                showHideSuggestionDialog(property);
            }
            return;
        }

        // In locked pinyin input the touch ends here even when nothing is committed.
        if (imeService.isPinyinInput() && !imeService.isSymbolKeyboard() && mIsTouchLocked) {
            if (mIsPredictionEnabled && !SettingsStore.isQuickCommitEnabled()) {
                if (mPressedIndex < 65535 || mPressedIndex == 65542) {
                    consumedTouch = true;
                    // The index is moved into the command range as text length plus 65535, so a
                    // two-letter entry "ni" is committed as index 65537 rather than as its list
                    // position.
                    mPressedIndex = text.length() + 65535;
                    if (imeService.isPinyinInput()) {
                        // The commit uses hint, which still holds the untouched text, so every 'v'
                        // typed in pinyin becomes 'ü' here.
                        text = hint.replace('v', '\u00fc');
                    }
                    imeService.commitCandidate(mPressedIndex, text, 0);
                    longPressPending = false;
                    resetPress();
                    imeService.clearCandidates();
                }
            }
            return;
        }

        // A preview is offered only for word indexes and only while none is already showing.
        if (imeService.isPreviewEnabled() && !imeService.isPreviewShowing() && mPressedIndex < 65535) {
            consumedTouch = true;
            showPreviewPopup();
        } else if (mPressedIndex > NO_SELECTION && mPressedIndex < 65535 && !imeService.supportsLongPressMenu()) {
            // Else a word's long press opens its operations (delete, hide, ...); a custom word's
            // opens the custom words (message 13).
            consumedTouch = true;
            showOperationPopup(property);
        }
    }
    // ---- piece .18 ----


    private void commitSuggestion(String cand) {
        boolean wasIdle = imeService.isIdleState();
        int prevWidth = contentWidth;
        CharSequence prevText = composingText;
        int prevHighlight = highlightIndex;
        int prevSelected = selectedIndex;
        int prevColor = anchorY;
        int prevYOffset = scrollOffsetY;

        imeService.processInput(cand);

        // Restore the candidate state that processing the input has reset
        if (imeService.isCandidateAllowed()) {
            contentWidth = prevWidth;
            composingText = prevText;
            highlightIndex = prevHighlight;
            selectedIndex = prevSelected;

            if (anchorY != prevColor) {
                anchorY = prevColor;
                scrollTowardTarget(false, true);
            } else if (scrollOffsetY != prevYOffset) {
                scrollOffsetY = prevYOffset;
                animateVerticalTo(false, true);
            }

            // Candidates are queried again only when the service was busy before the commit, using
            // the restored composingText and contentWidth.
            if (!wasIdle) {
                imeService.markBusy();
                queryCandidates(composingText.toString(), contentWidth);
            }
            autoScroll = !imeService.isIdleState();
        }
    }

    private void commitSuggestionToPage(String cand) {
        boolean wasIdle = imeService.isIdleState();
        int prevWidth = contentWidth;
        CharSequence prevText = composingText;
        int prevHighlight = highlightIndex;
        int prevSelected = selectedIndex;
        int prevColor = anchorY;
        int prevYOffset = scrollOffsetY;

        InputTracker.commitSuggestion(cand);

        // Same restore as commitSuggestion, but the word is only recorded through InputTracker
        // instead of being processed as input.
        if (imeService.isCandidateAllowed()) {
            contentWidth = prevWidth;
            composingText = prevText;
            highlightIndex = prevHighlight;
            selectedIndex = prevSelected;

            if (anchorY != prevColor) {
                anchorY = prevColor;
                scrollTowardTarget(false, true);
            } else if (scrollOffsetY != prevYOffset) {
                scrollOffsetY = prevYOffset;
                animateVerticalTo(false, true);
            }

            if (!wasIdle) {
                imeService.markBusy();
                queryCandidates(composingText.toString(), contentWidth);
            }
            autoScroll = !imeService.isIdleState();
        }
    }
    
    private void showHideSuggestionDialog(final SuggestionWordProperty sw){
    	boolean isEmoji = Engine.isEmojiFlag(sw.wordFlag);
    	boolean isEmotion = Engine.isEmoticonFlag(sw.wordFlag);
    	boolean isGif = Engine.isGifFlag(sw.wordFlag);
    	boolean isUnit = Engine.isSymbolFlag(sw.wordFlag);
    	
		String tipTitle = "";
    	String tipTitle2 = "";
    	
    	// The first matching flag picks the texts; if none match, both titles stay empty.
    	// tipTitle2 fills the first two format slots and tipTitle the third.
    	if (isEmoji) {
			tipTitle2 = resources.getString(R.string.optional_suggestion_emoji_association);
			tipTitle = resources.getString(R.string.geek_mode_display_emoji_candidate);
		} else if (isEmotion) {
			tipTitle2 = resources.getString(R.string.optional_suggestion_emoticon_association);
			tipTitle = resources.getString(R.string.geek_mode_display_emoji_word_candidate);
		} else if (isUnit) {
			tipTitle2 = resources.getString(R.string.optional_suggestion_symbol_association);
			tipTitle = resources.getString(R.string.geek_mode_display_association_unit_symbol_candidate);
		} else if (isGif) {
			tipTitle2 = resources.getString(R.string.optional_suggestion_gif_association);
			tipTitle = resources.getString(R.string.geek_mode_display_gif_association_candidate);
		}
		
    	ConfirmDialog alertDialog = new ConfirmDialog(context);
        alertDialog.setTitle(resources.getString(R.string.hide_optional_suggestion));
        alertDialog.setMessage(String.format(resources.getString(R.string.hide_optional_suggestion_confirm_hint), tipTitle2, tipTitle2, tipTitle));
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				hideOptionalAssociation(sw.wordFlag);
				arg0.dismiss();
			}
		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface arg0, int arg1) {
	    		arg0.dismiss();
	    	}
	    });
        alertDialog.setWindowToken(getWindowToken());
        alertDialog.show();
    }
    
    private void hideOptionalAssociation(int wordFlag) {
    	boolean isEmoji = Engine.isEmojiFlag(wordFlag);
    	boolean isEmotion = Engine.isEmoticonFlag(wordFlag);
    	boolean isGif = Engine.isGifFlag(wordFlag);
    	boolean isUnit = Engine.isSymbolFlag(wordFlag);
    	
    	// Only the first matching association is turned off. The engine flags are then reapplied
    	// and the list rebuilt so the hidden kind disappears.
    	if (isEmoji) {
    		SettingsStore.setEmojiAssociation(false);
    	} else if (isEmotion) {
    		SettingsStore.setEmoticonAssociation(false);
    	} else if (isGif) {
    		SettingsStore.setGeekGifAssociation(false);
    	} else if (isUnit) {
    		SettingsStore.setSymbolAssociation(false);
    	}
    	Engine.initEngineFlags(GeekMiYuAct.Companion.showGifAssociation(),false, GeekMiYuAct.Companion.showSymbolAssociation(), false);
    	
    	invalidateSuggestions();
    }

    private void showClosePopup(String wordString) {
		ConfirmDialog alertDialog = new ConfirmDialog(context);
        
        int fontColor = ThemeManager.themeCustomFlag ? Color.BLACK : Color.WHITE;
		int icon = ThemeManager.themeCustomFlag ? R.drawable.popup_close_default : R.drawable.popup_close_google;
        
        int wordLen = wordString.length();
		Math.min(Math.max(2, wordString.length()), 4);
        // Font size shrinks with word length: 1 char uses edge/1.5, 2 to 4 use edge/2, 5 to 9 use
        // edge/3, up to 20 use edge/4, longer use edge/6. An empty string falls into the edge/4
        // branch. Example: edge 880 and a 3-char word give 440.
        int edge = (AppContext.screenWidth*7/8)-DrawableUtils.dpToPx(context, 20.0F);
		int fontSize = 0;
		if (wordLen == 1) {
			fontSize = (int) (edge/1.5);
		} else if (wordLen >= 2 && wordLen <= 4) {
			fontSize = (edge/2);
		} else if (wordLen >= 5 && wordLen <= 9) {
			fontSize = (edge/3);
		} else if (wordLen <= 20) {
			fontSize = (edge/4);
		} else {						
			fontSize = (edge/6);
		}
		alertDialog.setPopupText(wordString, fontSize, fontColor, 4);
        alertDialog.setPopupFlags(true,true);
        alertDialog.setPopupButton(null,resources.getDrawable(icon), new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface arg0, int arg1) {
        		arg0.dismiss();
        	}
        });
        
        alertDialog.setWindowToken(imeService.getLatinKeyboardView().getWindowToken());
        alertDialog.show();
	}

    public void refreshCandidates() {
        boolean wasIdle = imeService.isIdleState();
        int prevWidth = contentWidth;
        CharSequence prevText = composingText;
        int prevHighlight = highlightIndex;
        int prevSelected = selectedIndex;

        // The engine mode switch resets candidate state, so width, text, highlight and selection
        // are put back afterwards; scroll position is not restored here.
        imeService.switchEngineMode();
        imeService.updateSingleWordSwitch(true);
        if (imeService.isCandidateAllowed()) {
            contentWidth = prevWidth;
            composingText = prevText;
            highlightIndex = prevHighlight;
            selectedIndex = prevSelected;

            if (!wasIdle) {
                imeService.markBusy();
                queryCandidates(composingText.toString(), contentWidth);
            }
            autoScroll = !imeService.isIdleState();
        }
    }

    /**
     * onDraw is called directly with a null canvas to update touch-dependent state before the
     * commit below; invalidate() then schedules the real draw.
     */
    @SuppressLint("WrongCall")
    public void onScrollTick(float touchPosition) {
    	touchX = (int) touchPosition;
    	onDraw(null);
    	if (pendingText != null) {
    		if (!isFinished) {
    			// Requires a non-empty candidates list. The preview is recorded only while
    			// isFinished is false, but the commit happens either way.
    			CandidateTracker.recordPreview(candidates.get(0), pendingText);
    		}
   			imeService.commitCandidate(mPressedIndex, pendingText, mCommitFlags);
        }
    	invalidate();
    	// Message 2 on candidateHandler follows every tick after 200 ms.
    	candidateHandler.sendMessageDelayed(candidateHandler.obtainMessage(2), 200L);
    }

    private void dismissPreviewDelayed() {
    	dismissIndex = -1;
    	if (candidatePopup != null && candidatePopup.isShowing()) {
    		// Message 1 is queued after 60 ms, and only while candidatePopup is showing.
    		candidateHandler.sendMessageDelayed(candidateHandler.obtainMessage(1), 60L);
    	}
	}

    private void resetTouchState() {
        lastIndex = -1;
        touchX = -1;
    }

    /**
     * Empties the pages kept per pinyin (the whole-phrase cache that queryCandidates looks in).
     */
    private void clearCandidateCache() {
        candidateMap.clear();
    }

    /**
     * The plain row's text size, taken from the resource size updateDimensions just read.
     */
    private void initLayout() {
        defaultTextSize = candidateTextSize;
    }

    /**
     * The row is being dragged past either end (onScroll lets it run half an item over).
     */
    private boolean isElasticScroll() {
        int scrollX = getScrollX();
        return isScrollable && (scrollX < 0 || scrollX + getWidth() > candidateTotalWidth);
    }

    /**
     * The view's own expanded flag (piece .3's mExpanded). Not the grid of more candidates
     * (orientation type 2): the service opens that grid and then hands in its list, and clearing
     * the old list collapses an expanded view.
     */
    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * A touch starts in the candidates whenever some are shown; onTouchEvent narrows it down.
     */
    private boolean isTouchInCandidates() {
        return candidates != null && !candidates.isEmpty();
    }

    /**
     * Called for each candidate drawn, in order: the candidates from the first up to index are in
     * view, which the service's multitap cycling counts.
     */
    private void recordCandidateLayout(int count, int index) {
        if (index < count) {
            cloudVisibleCount = index + 1;
        }
    }

    /**
     * Shows the pressed candidate's preview once while it is pressed.
     */
    private void showHandwritingPreview() {
        if (previewPopup == null || !previewPopup.isShowing()) {
            showPreviewPopup();
        }
    }

    /**
     * A tap outside mode 0 selects the pressed candidate instead of committing it.
     */
    private void updateSelection() {
        setSelectedIndex(mPressedIndex);
    }

    /**
     * Shows the symbols of the category that CandidateLayout's selector picked: index within its
     * menu, secondLevel when the pick is in the second menu (the service maps both to a symbol
     * page). label and categoryIndex name the pick for the selector; the page needs only index.
     * Outside the symbol panel (state 3) the selector is the grid's symbol row, the list of the
     * column beside the keys that the grid hides: a pick there types label as the column does.
     */
    public void showSuggestions(int index, String label, int categoryIndex, boolean secondLevel) {
        if (!imeService.isCandidateShowing()) {
            // While a pinyin is pending the mark follows the first candidate, as in the column.
            if (imeService.isComposing3()) {
                imeService.onTextInput(label);
            } else {
                imeService.commitCandidate(index, label, 0);
            }
            return;
        }
        imeService.onSymbolSelected(index, secondLevel);
    }

    /**
     * Room kept free for the side buttons; the cloud row's width leaves it out.
     */
    private void setReservedWidth(int width) {
        sideMargin = width;
    }

    /**
     * Takes the view's current vertical scroll as the stored scroll position.
     */
    private void syncScrollPosition() {
        scrollOffsetY = getScrollY();
    }

    private void learnFirstCandidate() {
        // Nothing is learned in mode 2, or when the first candidate is shorter than two
        // characters.
        if (displayMode == 2) {
            return;
        }
        CharSequence candidate = candidates.get(0);
        if (candidate.length() < 2) {
            return;
        }
        imeService.onSpecialKey(candidate.toString());
    }

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		dismissPreviewDelayed();
	}

    public void setOrientationType(int orientation) {
        displayMode=orientation;
        if (displayMode == 2) {
            if (candidatePopup != null) {
                // A layout mode of 0 for both dimensions makes the popup use its set width and
                // height.
                candidatePopup.setWindowLayoutMode(0 , 0 );
            }
            
        }
        
    }
    
    public int getOrientationType(){
        return displayMode;
    }

    public void setCandidateState(int state) {
    	// Any popup is hidden before the state value changes.
    	hidePopup();
        candidateState = state;
        
    }
    

    public int getCandidateState() {
    	return candidateState;
    }

    public List<SuggestionWordProperty> getCloudSuggestionsList() {
    	return mSuggestionProperties;
    }
 
    public void setCloudWordFlag(String word, boolean isAdded) {
    	
    	// Works on parentView2's list, not this view's own; bit 1 of wordFlag is set or cleared,
    	// only on the first matching word.
    	if (parentView2 == null) {
			return;
		}
    	
    	List<SuggestionWordProperty> cloudSuggestionsList = parentView2.getCloudSuggestionsList();
    	
    	if (cloudSuggestionsList == null) {
			return;
		}
    	for (int i = 0; i < cloudSuggestionsList.size(); i++) {
    		
			if (cloudSuggestionsList.get(i).word.equals(word)) {
				if (isAdded) {
			    	cloudSuggestionsList.get(i).wordFlag |= 1;
				} else {
					cloudSuggestionsList.get(i).wordFlag &= ~1;
				}
				parentView2.invalidate();
				break;
			}
		}
    }
    
    public void removeCloudSuggestion(String word) {
    	if (parentView2 == null) {
			return;
		}
    	
    	List<SuggestionWordProperty> cloudSuggestionsList = parentView2.getCloudSuggestionsList();
    	
    	if (cloudSuggestionsList == null) {
			return;
		}
    	
    	// The loop must stop after removing, since the list is changed while it is being indexed.
    	for (int i = 0; i < cloudSuggestionsList.size(); i++) {			
			if (cloudSuggestionsList.get(i).word.equals(word)) {
				cloudSuggestionsList.remove(i);
				showCloudSuggestionPopup(cloudSuggestionsList, false, true);
				break;
			}
		}
	}
    
    public void invalidateSuggestions() {
		// Without a service there is nothing to reload, so the call is a no-op.
		if (imeService == null) {
			return;
		}
    	boolean wasIdle = imeService.isIdleState();
    	int prevWidth = contentWidth;
    	CharSequence prevText = composingText;
    	int prevHighlight = highlightIndex;
		int prevSelected = selectedIndex;
		int prevColor = anchorY;
		int prevYOffset = scrollOffsetY;
		
		imeService.reloadInput(true);
		if (imeService.isCandidateAllowed()) {
			contentWidth = prevWidth;
			composingText = prevText;
			highlightIndex = prevHighlight;
			selectedIndex = prevSelected;
			if (anchorY != prevColor) {
				anchorY = prevColor;
				scrollTowardTarget(false, true);
			} else if (scrollOffsetY != prevYOffset) {
				scrollOffsetY = prevYOffset;
				animateVerticalTo(false, true);
			}
			if (!wasIdle) {
				imeService.markBusy();
				// Unlike the other restore paths, this one skips the query when no text is
				// composed.
				if (composingText != null) {
					queryCandidates(composingText.toString(), contentWidth);
				}
			}
			autoScroll = !imeService.isIdleState();
		}
	}
    
    /** The suggestions fill the page (the grid): attachedActive, which drawing and picking read. */
    public void setSuggestionsShownInPage(boolean showInPage) {
    	suggestionsShownInPage = showInPage;
    	attachedActive = showInPage;
    }
    
    public boolean getSuggestionsShownInPage() {
    	return attachedActive;
    }
    
    public void updateMoreCandidateHint() {
        // The hint is shown in state 1, or in state 3 when a symbol is pending or a key repeats,
        // and only with candidates present, not already shown in a page, and with more to display
        // or wider than the view.
        if ((candidateState == 1
                || candidateState == 3 && (
                        imeService.isSymbolPending() || imeService.isRepeatingKey())
                       )
                && candidates.size() > 0
                && !attachedActive
                && ((canDisplayCandidates() || computeHorizontalScrollRange() > getWidth()))) {
        	// Full-screen handwriting is switched off before the hint appears.
        	if (HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode()) {
        		HandwriteManager.getInstance().setHandwriteMode(HandwriteManager.VIEW_MODE_DEFAULT);
        	}
        	// Any queued message 5 is removed first so only one is pending.
        	candidateHandler.removeMessages(5);
			candidateHandler.sendMessage(candidateHandler.obtainMessage(5));
        }
    }
    
    private void handleSpecialKey(int key) {
		switch (key) {
        case 65536:
            imeService.handleDeleteKey(true);
            break;
        case 65537:
            imeService.handleDeleteKey(false);
            break;
        }
	}

    public void dismissMoreCandidates() {
		
    	// Composing state is reset only in states 1 or 3, and only when suggestions were shown in
    	// a page.
    	if (candidateState == 1 || candidateState == 3) {
			
			if (attachedActive) {
				imeService.resetComposingState();
			}
			
		}
    	
	}

	private void showPreviewPopup() {
		int index = mPressedIndex;
		// An out-of-range mPressedIndex shows nothing.
		if (index < 0 || index > candidates.size() - 1) {
			return;
		}
		String word = candidates.get(index).toString();
		word = Engine.pinyinWithSpelling(word);
		previewView = new KeySwitchScale(context);
		if (previewView.isInitialized()) {
			// The offset is made relative to the visible area by subtracting the current
			// horizontal scroll.
			previewView.setTouchPosition(candidateOffsets[index] - getScrollX(),candidateWidths[index]);		
			previewView.showKeys(null, null, new String[] {word }, word,10);
			previewView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
			previewPopup = new PopupWindow(previewView);
			previewPopup.setBackgroundDrawable(new ColorDrawable(0));
			previewPopup.setWidth(LayoutParams.MATCH_PARENT);
			previewPopup.setHeight(LayoutParams.MATCH_PARENT);
			// The popup is raised by the preview's draw offset so it sits above the candidate row.
			previewPopup.showAtLocation(imeService.getDefaultCandidateView(),Gravity.NO_GRAVITY, 0, -(previewView.getDrawY()));
		}
	}

	public void dismissPreview() {
		if (previewPopup != null && previewPopup.isShowing()) {
			previewPopup.dismiss();
		}
	}

    public void cancelSuggestionHighlight() {
    	imeService.onKeyInput(-3, (int[])null);
	}

    public void moveSelection(boolean right) {
        moveSelectionTo(false, 0, right);
    }

    public void selectCandidate(final int index) {
        moveSelectionTo(true, index, false);
    }

    /**
     * Relative moves start from max(0, selectedIndex), so with no selection a move right lands on
     * index 1, not 0. Relative results are clamped to [0, n-1]; absolute ones only to n-1, so a
     * negative absolute index reaches setSelectedIndex unchanged and scrolling uses index 0.
     */
    private void moveSelectionTo(boolean absolute, int index, boolean right) {
        final int numEntries = candidates.size();
        // With fewer than two candidates there is nothing to move between.
        if (numEntries < 2) {
            return;
        }
        if (!absolute) {
            final int prev = Math.max(0, selectedIndex);
            index = right ? prev + 1 : prev - 1;
        }
        index = Math.min(index, numEntries - 1);

        if (!absolute) {
            index = Math.max(index, 0);
        }
        setSelectedIndex(index);

        // Load more candidates when the selection nears the end of the list
        if (!absolute && index == numEntries - 2 && canDisplayCandidates()) {
            getMoreCandidate();
        }

        int scrollX = getScrollX();
        int viewWidth = getWidth();
        int target = (absolute && index < 0) ? 0 : index;

        if (candidateOffsets[target] < scrollX) {
            anchorY = candidateOffsets[target];
            scrollTowardTarget(false, false);
        } else if (candidateOffsets[target] + candidateWidths[target] > scrollX + viewWidth) {
            anchorY = Math.max(scrollX,
                    candidateOffsets[target] + candidateWidths[target] - viewWidth);
            scrollTowardTarget(false, false);
        } else {
            invalidate();
        }
    }

    public void setSelectedIndex(int i) {
        // In mode 2 with auto capture pending, the index is stored without a range check;
        // otherwise any index outside the list becomes NO_SELECTION.
        if (imeService.isAutoCapturePending() && displayMode == 2) {
            selectedIndex = i;
            return;
        }
        if (candidates != null && candidates.size() > i && i >= 0) {
            selectedIndex = i;
        } else {
            selectedIndex = NO_SELECTION;
        }
    }  
    
    /**
     * Highlights (selects) the shown candidate with this text, a tracked word; false clears the
     * highlight.
     */
    public void highlightCandidate(CharSequence word, boolean highlight) {
        int index = NO_SELECTION;
        if (highlight && candidates != null) {
            for (int i = 0; i < candidates.size(); i++) {
                if (TextUtils.equals(candidates.get(i), word)) {
                    index = i;
                    break;
                }
            }
        }
        setSelectedIndex(index);
        invalidate();
    }

    public boolean isComposing2() {
        return imeService.isChineseInput();
    }
    
    public boolean isShowingSuggestions() {
    	return imeService.isSpecialLanguage();
    }
    // ---- piece .19 ----

    /**
     * Re-reads every drawable and color from the static Theme and applies this view's alpha to the
     * background layers. It does nothing until both imeService and resources are set, or while
     * alphaLocked is true. It also re-themes parentView2 and parentView.
     */
    public void applyTheme() {
        if(imeService == null || resources == null || alphaLocked) {
            return;
        }
        this.expandDrawable = ThemeManager.deleteIcon;
        DrawableUtils.prepare(this.expandDrawable);
        // The default is written back into the shared static Theme, so every later reader sees it
        // too, not just this view. The missing theme is also reported by name.
        if(ThemeManager.focusBackground == null) {
            ThemeManager.focusBackground = DefaultTheme.createDefault();
            BugTagsManager.getInstance().sendException(new Exception("pageCandidateSuggestionItemFocusBg null use default theme error theme " + ThemeManager.getThemeName()));
        }
        this.highlightDrawable2 = ThemeManager.focusBackground;
        this.dividerDrawable3 = ThemeManager.dividerBackground;
        if(this.dividerDrawable3 != null) {
            this.dividerDrawable3.setAlpha(this.mAlpha);
        }
        this.focusBackground = ThemeManager.focusBackground;
        this.backgroundOverlay = ThemeManager.overlayBackground;
        if(this.backgroundOverlay != null) {
            this.backgroundOverlay.setAlpha(this.mAlpha);
        }
        this.leftArrow = ThemeManager.leftArrow;
        this.dividerDrawable2 = ThemeManager.pageDeleteIcon;
        if(ThemeManager.cornerBackground == null) {
            BugTagsManager.getInstance().putLog("theme_error_tag", "error theme " + ThemeManager.getThemeName());
        }

        // A fresh instance is taken from the shared constant state before alpha is applied. This
        // keeps the drawable held by Theme itself from being handed out as-is.
        if(ThemeManager.cornerBackground != null && ThemeManager.cornerBackground.getConstantState() != null) {
            this.barBackground = ThemeManager.cornerBackground.getConstantState().newDrawable();
            DrawableUtils.prepare(this.barBackground);
            this.barBackground.setAlpha(this.mAlpha);
        }

        if(ThemeManager.backgroundDrawable == null || ThemeManager.backgroundDrawable.getConstantState() == null) {
            ThemeManager.getCurrentTheme().releaseResources();
        }
        // When the theme has no background, the previously held background is kept rather than
        // cleared.
        this.backgroundDrawable = ThemeManager.backgroundDrawable == null?this.backgroundDrawable:ThemeManager.backgroundDrawable.getConstantState().newDrawable();
        DrawableUtils.prepare(this.backgroundDrawable);
        this.backgroundDrawable.setAlpha(this.mAlpha);
        // Each icon below is only swapped for the current theme's version when this view already
        // holds one. A field that is still null is never filled in here.
        if(this.helpDrawable != null) {
            this.helpDrawable = ThemeManager.helpIcon;
            this.helpDrawable.setAlpha(200);
            DrawableUtils.prepare(this.helpDrawable);
        }

        if(this.candidateLayout != null) {
            this.candidateLayout.refreshTheme();
        }

        if(this.mContactIcon != null) {
            this.mContactIcon = ThemeManager.contactIcon;
            this.mContactIcon.setAlpha(200);
            DrawableUtils.prepare(this.mContactIcon);
        }
        if(this.iconLeftDrawable != null) {
            this.iconLeftDrawable = ThemeManager.iconLeft;
            this.iconLeftDrawable.setAlpha(200);
            DrawableUtils.prepare(this.iconLeftDrawable);
        }
        if(this.mFallbackIcon != null) {
            this.mFallbackIcon = ThemeManager.fallbackIcon;
            this.mFallbackIcon.setAlpha(200);
            DrawableUtils.prepare(this.mFallbackIcon);
        }
        if(this.closeDrawable != null) {
            this.closeDrawable = ThemeManager.closeIcon;
            this.closeDrawable.setAlpha(200);
            DrawableUtils.prepare(this.closeDrawable);
        }
        if(this.dotDrawable != null) {
            this.dotDrawable = ThemeManager.dotIcon;
            this.dotDrawable.setAlpha(200);
            DrawableUtils.prepare(this.dotDrawable);
        }
        if(this.cursorStartDrawable != null) {
            // The fixed indexes below assume the cursor, bubble, direction, corner, divider and
            // arrow arrays from Theme are each long enough for them.
            this.cursorStartDrawable = ThemeManager.cursorIcons[0];
            DrawableUtils.prepare(this.cursorStartDrawable);
        }
        if(this.cursorMiddleDrawable != null) {
            this.cursorMiddleDrawable = ThemeManager.cursorIcons[1];
            DrawableUtils.prepare(this.cursorMiddleDrawable);
        }
        if(this.cursorHandleDrawable != null) {
            this.cursorHandleDrawable = ThemeManager.cursorIcons[2];
            DrawableUtils.prepare(this.cursorHandleDrawable);
        }
        if(this.expandDrawable != null) {
            this.expandDrawable = ThemeManager.deleteIcon;
            DrawableUtils.prepare(this.expandDrawable);
        }
        if(this.bubbleLeft != null) {
            this.bubbleLeft = ThemeManager.bubbleIcons[0];
            // Here the result of prepare replaces the field, unlike most other calls, which ignore
            // it.
            this.bubbleLeft = DrawableUtils.prepare(this.bubbleLeft);
        }
        if(this.bubbleRight != null) {
            this.bubbleRight = ThemeManager.bubbleIcons[1];
            this.bubbleRight = DrawableUtils.prepare(this.bubbleRight);
        }
        if(this.paddingDrawable != null) {
            this.paddingDrawable = ThemeManager.cloudSuggestionBackground;
            DrawableUtils.prepare(this.paddingDrawable);
            // Copies the new drawable's padding into paddingRect, but only when a rect has already
            // been allocated.
            if(this.paddingRect != null) {
                this.paddingDrawable.getPadding(this.paddingRect);
            }
        }

        if(this.arrowDown != null) {
            this.arrowDown = ThemeManager.directionIcons[2];
            DrawableUtils.prepare(this.arrowDown);
        }
        if(this.arrowLeft != null) {
            this.arrowLeft = ThemeManager.directionIcons[0];
            DrawableUtils.prepare(this.arrowLeft);
        }
        if(this.cloudBackground != null) {
            this.cloudBackground = ThemeManager.cloudSuggestionBackgroundSelected;
            DrawableUtils.prepare(this.cloudBackground);
        }
        if(this.parentView2 != null) {
            this.parentView2.applyTheme();
        }
        if(this.parentView != null) {
            this.parentView.applyTheme();
        }

        if(this.expandHandleDrawable != null) {
            // cloudShown picks which icon set is used for this and the three divider drawables
            // below. After cloudShown changes, applyTheme must run again to switch them.
            this.expandHandleDrawable = this.cloudShown ? ThemeManager.languageIcon: ThemeManager.enterIcon;
            DrawableUtils.prepare(this.expandHandleDrawable);
        }
        if(this.cornerDrawable != null) {
            this.cornerDrawable = ThemeManager.cornerIcons[0];
            DrawableUtils.prepare(this.cornerDrawable);
        }

        if(this.bottomShadowDrawable != null) {
            this.bottomShadowDrawable = this.cloudShown ? ThemeManager.selectedDividers[0]: ThemeManager.dividers[0];
            DrawableUtils.prepare(this.bottomShadowDrawable);
        }
        if(this.edgeShadowDrawable != null) {
            this.edgeShadowDrawable = this.cloudShown ? ThemeManager.selectedDividers[1]: ThemeManager.dividers[1];
            DrawableUtils.prepare(this.edgeShadowDrawable);
        }
        if(this.separatorDrawable != null) {
            this.separatorDrawable = this.cloudShown ? ThemeManager.selectedDividers[2]: ThemeManager.dividers[2];
            DrawableUtils.prepare(this.separatorDrawable);
        }
        if(this.menuDrawable != null) {
            this.menuDrawable = ThemeManager.menuIcon;
            DrawableUtils.prepare(this.menuDrawable);
            this.menuDrawable.setAlpha(this.mAlpha);
        }
        if(this.cursorDrawable2 != null) {
            this.cursorDrawable2 = ThemeManager.focusBackground;
            this.cursorDrawable2 = DrawableUtils.prepare(this.cursorDrawable2);
        }

        if(this.arrowDrawable2 != null) {
            this.arrowDrawable2 = ThemeManager.arrowDrawable;
            this.arrowDrawable2 = DrawableUtils.prepare(this.arrowDrawable2);
            this.arrowDrawable2.setAlpha(this.mAlpha);
        }
        if(this.arrowBack != null) {
            this.arrowBack = ThemeManager.arrowIcons[0];
            DrawableUtils.prepare(this.arrowBack);
        }
        if(this.arrowRight != null) {
            this.arrowRight = ThemeManager.arrowIcons[1];
            DrawableUtils.prepare(this.arrowRight);
        }
        if(this.arrowUp != null) {
            this.arrowUp = ThemeManager.arrowIcons[2];
            DrawableUtils.prepare(this.arrowUp);
        }
        if(this.overlayIcon != null) {
            this.overlayIcon = ThemeManager.overlayIcon;
            this.overlayIcon.setAlpha(200);
            DrawableUtils.prepare(this.overlayIcon);
        }
        if(this.arrowDrawable != null) {
            this.arrowDrawable = ThemeManager.arrowIcon;
            this.arrowDrawable.setAlpha(200);
            DrawableUtils.prepare(this.arrowDrawable);
        }
        if(this.cursorDrawable != null) {
            this.cursorDrawable = ThemeManager.deprecatedCloseIcon;
            DrawableUtils.prepare(this.cursorDrawable);
        }
        // Only modes 2 and 0 reassign these. In any other mode, columnDivider, rowDivider and
        // accentColor keep whatever they held before.
        if(this.displayMode == 2) {
            this.rowDivider = ThemeManager.pageRowDivider;
            this.columnDivider = ThemeManager.pageColumnDivider;
            this.accentColor = ThemeManager.spaceIconColor;
        } else if(this.displayMode == 0) {
            this.columnDivider = ThemeManager.oneLineDivider;
            this.accentColor = ThemeManager.candidateDividerColor;
        }
        this.selectedColor = ThemeManager.candidateSelectedColor;
        // These prepare calls cover drawables assigned earlier in this method as well as ones
        // applyTheme never reassigns.
        this.highlightDrawable2 = DrawableUtils.prepare(this.highlightDrawable2);
        DrawableUtils.prepare(this.dividerDrawable3);
        this.focusBackground = DrawableUtils.prepare(this.focusBackground);
        this.backgroundOverlay = DrawableUtils.prepare(this.backgroundOverlay);
        DrawableUtils.prepare(this.leftArrow);
        DrawableUtils.prepare(this.dividerDrawable2);
        DrawableUtils.prepare(this.highlightDrawable);
        DrawableUtils.prepare(this.bulletDrawable);
        DrawableUtils.prepare(this.highlightDrawable2);
        DrawableUtils.prepare(this.cloudSuggestionBackgroundSelected);
        if(this.statusText != null) {
            DrawableUtils.prepare(this.statusText.getBackground());
            DrawableUtils.preparePaint(this.statusText.getPaint());
        }
        DrawableUtils.prepare(this.rowDivider);
        DrawableUtils.prepare(this.columnDivider);
        // This runs after every drawable and color above has been reassigned, so it works with the
        // new theme's values.
        this.updateThemeColors();
        this.resetHandwritingCanvas();
    }

    /**
     * Returns true whenever the popup was showing, even if dismiss threw. Callers can treat a true
     * result as the popup having been handled.
     */
    public boolean dismissGuide() {
        if(this.overlayPopup != null && this.overlayPopup.isShowing()) {
            try {
                this.overlayPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Flips the auto-switch-pending flag on the service and reports the toggle. While handwriting
     * is showing, only a hint toast is shown. In that case candidates are not cleared and
     * composing state is left alone.
     */
    public void toggleInputLock() {
        boolean locked = !this.imeService.isAutoSwitchPending();
        this.imeService.setAutoSwitchPending(locked);
        EventTracker.getInstance().track("532");
        if(this.imeService.isHandwritingShowing()) {
            if(locked) {
                DrawableUtils.showToast(this.context,
                        this.context.getString(R.string.input_punctuations_locked_hint), 0);
            } else {
                DrawableUtils.showToast(this.context,
                        this.context.getString(R.string.input_punctuations_unlocked_hint), 0);
            }
            // Returns early, so clearCandidates at the end is skipped for handwriting.
            return;
        }
        // pendingText is handed to updateComposingWord before it is cleared below. Reversing these
        // steps would pass null.
        if(locked) {
            this.imeService.setShowContactHint(true);
            this.imeService.updateComposingWord(this.pendingText);
            if(this.hasSuggestions) {
                ComposingManager.getInstance().setComposingActive(true);
                if(this.imeService.isComposing()) {
                    this.imeService.refreshKeyboard();
                }
            }

            // Resets press and touch state so that no candidate stays marked as pressed after
            // locking. -1 is the same value as NO_SELECTION.
            this.canLongPress = false;
            this.isScrollable = true;
            this.pendingText = null;
            this.mPressedIndex = -1;
            this.resetTouchState();
            DrawableUtils.showToast(this.context,
                    this.context.getString(R.string.input_punctuations_locked_hint), 0);
        } else {
            this.imeService.endComposingSession();
        }
        // Reached on both the locked and unlocked paths when handwriting is not showing.
        this.imeService.clearCandidates();
    }

    /**
     * sharedPopup is static, so any CandidateView instance can close the popup opened by another
     * one. Exceptions from dismiss are printed and swallowed.
     */
    public void dismissSharedPopup() {
        if(sharedPopup != null && sharedPopup.isShowing()) {
            try {
                sharedPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    // ---- piece .20 ----

    /**
     * The debug popup and its text view are static. They are created once and shared by every
     * CandidateView.
     */
    public void showDebugInfo(String text) {
        if (CandidateView.debugPopup == null) {
            CandidateView.debugPopup = new PopupWindow(this.context);
            CandidateView.debugTextView = new TextView(this.context);
            CandidateView.debugTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    this.resources.getDimensionPixelSize(R.dimen.key_text_size_smaller));
            CandidateView.debugTextView.setTextColor(0xFFCCCCCC);
            CandidateView.debugTextView.setPadding(5, 2, 5, 2);
            // A long press on the debug text forces a garbage collection and shows a toast.
            CandidateView.debugTextView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DrawableUtils.forceGc();
                    DrawableUtils.showToast(
                            CandidateView.this.context,
                            "Force to call GC.",
                            Toast.LENGTH_SHORT);
                    return true;
                }
            });
            CandidateView.debugPopup.setWindowLayoutMode(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            CandidateView.debugPopup.setContentView(CandidateView.debugTextView);
            CandidateView.debugPopup.setBackgroundDrawable(null);
        }

        long maxMem = DrawableUtils.getMaxMemory() / 1024L / 1024L;
        float heapSize = DrawableUtils.getHeapSize() / 1024L / 1024.0f;
        float heapUse = DrawableUtils.getHeapUsed() / 1024L / 1024.0f;
        long currentMem = DrawableUtils.getTotalMemory();
        String debugText = String.format(
                "Max:%d  HeapSize:%.1f  Used:%.1f  Total:%d (MB)",
                maxMem, heapSize, heapUse, currentMem);
        if (text != null && text.length() > 0)
            debugText = String.format("%s\n%s", debugText, text);

        CandidateView.debugTextView
                .setBackgroundColor(0x88000022);
        CandidateView.debugTextView.setText(debugText);

        int widthAndHeight[] = DrawableUtils
                .getScreenSize(this.context);
        int width = widthAndHeight[0];
        int height = CandidateView.debugTextView.getMeasuredHeight();
        // A negative input-view height places the debug popup above the input view.
        int heightOffset = -imeService.getInputViewHeight();
        // Failures to show or update the debug popup are ignored.
        try {
            if (debugPopup.isShowing()) {
                debugPopup.update(0, heightOffset, width, height);
            } else {
                debugPopup.setWidth(width);
                debugPopup.setHeight(height);
                debugPopup.showAtLocation(imeService.getAnchorView(), Gravity.NO_GRAVITY,
                        0, heightOffset);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 发送刷新消息（已有未处理的同类消息时不重复发送）
     */
    public void postUpdateCandidates() {
        // Message 21 is only queued when none is pending, so repeated calls before it is handled
        // collapse into one refresh.
        if (!this.candidateHandler.hasMessages(21)) {
            CandidateHandler handler2 = this.candidateHandler;
            handler2.sendMessage(handler2.obtainMessage(21));
        }
    }

    /**
     * 显示候选词悬浮窗
     */
    public void showCandidatePopup(CharSequence suggestion, int times) {
        try {
            // 关闭键盘时不弹出
            if (SwitchConfig.mKeyboardIsClosed) {
                return;
            }
            if (this.context == null) {
                return;
            }

            // The popup and its text view are built once. If construction throws, both are cleared
            // so the next call tries again from scratch.
            if (this.suggestionPopup == null) {
                try {
                    this.suggestionPopup = new PopupWindow(this.context);
                    if (this.candidateTextView == null) {
                        this.candidateTextView = new com.ralberen.keyboard.view.CandidateTextView(this.context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.suggestionPopup = null;
                    this.candidateTextView = null;
                    return;
                }

                DrawableUtils.preparePaint(this.candidateTextView.getPaint());
                this.candidateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                int textColor = 0xFF333333;
                candidateTextView.setTextColor(textColor);

                this.candidateTextView.setTypeface(FontManager.getInstance().getTypeface());

                int paddingH = (int) (10f * DP_UNIT);
                int paddingV = (int) (5f * DP_UNIT);

                candidateTextView.setBackgroundColor(0xffffffff);//白色背景
                this.candidateTextView.setPadding(paddingH, paddingV, paddingH,
                        paddingV);
                this.candidateTextView.setClickable(true);
                this.candidateTextView.setSoundEffectsEnabled(false);
                this.candidateTextView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the popup commits only the first suggestion, refreshes the
                        // candidates and then closes the popup through the main handler2. The event
                        // is logged even when there is nothing to commit.
                        List<CharSequence> suggestion = getSuggestions();
                        if (suggestion != null && !suggestion.isEmpty()) {
                            if (imeService != null) {
                                imeService.commitText(imeService.getCurrentInputConnection(), suggestion.get(0));
                                imeService.refreshCandidates(true);
                                dismissCandidatePopupAsync();
                            }
                        }
                        EventTracker.getInstance().track("165");
                    }
                });

                this.suggestionPopup.setWindowLayoutMode(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                this.suggestionPopup.setContentView(this.candidateTextView);
                this.suggestionPopup.setBackgroundDrawable(null);

                this.candidateTextView.setCursorVisible(false);
            }

            if (suggestion != null && suggestion.length() > 0) {
                int compLength = ComposingManager.getInstance().getText().length();

                int maxWidth;
                // Width limit for the popup. Handwriting mode with pinyin support gets the full
                // keyboard width. With cloud input enabled it gets half of what is left after
                // sideMargin, otherwise half the keyboard width.
                if (HandwriteManager.isHinPinyinSupported() && imeService.isHandwritingMode()) {
                    maxWidth = imeService.getAvailableWidth();
                } else if (imeService.isCloudInputEnabled()) {
                    maxWidth = (imeService.getAvailableWidth() - sideMargin) / 2;
                } else {
                    maxWidth = imeService.getAvailableWidth() / 2;
                }

                int cursorPosition = imeService.getCursorOffset();
                // A positive offset marks characters 0 to cursorPosition. Zero or a negative
                // offset clears the range with -1, -1.
                if (cursorPosition > 0) {
                    candidateTextView.setHighlightRange(0, cursorPosition);
                } else {
                    candidateTextView.setHighlightRange(-1, -1);
                }
                this.currentText = suggestion;

                candidateTextView.setMaxWidth(maxWidth);
                candidateTextView.setText(currentText);
                candidateTextView.measure(
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
                int popupTextHeight = candidateTextView.getMeasuredHeight();

                //重新获取光标位置
                if (ComposingManager.getInstance().isCursorMode()) {
                    // A split cursor position is used only once. It replaces compLength and is
                    // then reset to -1, so later calls fall back to the composing length.
                    if (ComposingManager.getInstance().getPendingCursor() >= 0) {
                        //有切割候选词的光标时，使用切割候选词的光标
                        compLength = ComposingManager.getInstance().getPendingCursor();
                        ComposingManager.getInstance().setPendingCursor(-1);
                    }
                    // The synced cursor is the larger of the service cursor offset and the
                    // composing length.
                    int maxPosition = Math.max(cursorPosition, compLength);
                    ComposingManager.getInstance().setSelection(maxPosition);
                }

                int sugLength = (int) DrawableUtils.measureTextWidth(
                        candidateTextView.getPaint(),
                        currentText.toString());
                sugLength += (candidateTextView.getPaddingLeft() + candidateTextView
                        .getPaddingRight());

                // Narrows the popup to a third or two thirds of the limit for short text. With
                // maxWidth 600: sugLength 150 gives 200, sugLength 350 gives 400, and sugLength
                // 700 is clamped to 600 below.
                if (sugLength < maxWidth / 3) {
                    maxWidth /= 3;
                } else if (sugLength < (2 * maxWidth) / 3) {
                    maxWidth = (2 * maxWidth) / 3;
                }
                if (sugLength > maxWidth) {
                    sugLength = maxWidth;
                }
                // A negative offset of the measured text height places the popup directly above
                // this view.
                int yOffset = -popupTextHeight;
                if (CandidateSettings.getInstance().isCloudInlineMode()) {
                    //云候选词窗口显示时，修正popup的位置
                    if (candidateWindow != null && candidateWindow.isShowing()) {
                        yOffset -= getDefaultCandidateElementHeight();
                    }
                }
                int[] windowLocation = new int[2];
                this.getLocationInWindow(windowLocation);
                // Shifts the anchor point 2 px upward before the offset is applied.
                windowLocation[1] -= 2;

                try {
                    DrawableUtils.prepareBackground(this.suggestionPopup.getBackground());

                    if (this.suggestionPopup.isShowing()) {
                        this.suggestionPopup.update(0, windowLocation[1]
                                + yOffset - MiYuIMEService.getPopupOffsetY(), sugLength,
                                popupTextHeight);
                    } else {
                        this.suggestionPopup.setWidth(sugLength);
                        this.suggestionPopup.setHeight(popupTextHeight);
                        this.suggestionPopup.showAtLocation(
                                imeService.getAnchorView(),
                                Gravity.NO_GRAVITY, 0,
                                windowLocation[1] + yOffset - MiYuIMEService.getPopupOffsetY());
                    }
                    // 首次显示后再重新显示一次
                    if (times < 1 && !retryingPopup) {
                        retryingPopup = true;
                        showCandidatePopup(suggestion, times + 1);
                        return;
                    }
                } catch (Exception e) {
                    // Runs only on the first call (times 0) and re-enters once with times 1. The
                    // flag also blocks re-entry while it stays set, so this can never recurse more
                    // than one level.
                    e.printStackTrace();
                }
                candidateTextView.setVisibility(View.VISIBLE);
            } else {
                candidateTextView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the dismiss to the main handler2, so it can be called from any thread. The popup is
     * read when the task runs, not when it is posted.
     */
    /**
     * The bar's height changed (the service laid out its popups again): measure and draw anew,
     * past requestLayout's check of the candidate state.
     */
    public void updateHeight() {
        super.requestLayout();
        invalidate();
    }

    /**
     * The geek candidate style changed: the sizes are read again and the cached pages, laid out
     * with the old sizes, dropped.
     */
    public void resetLayout() {
        updateDimensions();
        initLayout();
        updateTextSize();
        clearCandidateCache();
        super.requestLayout();
        invalidate();
    }

    /**
     * The keyboard went away: the bar's popups go with it.
     */
    public void onKeyboardHidden() {
        dismissSharedPopup();
        dismissPreview();
        dismissOperationPopup();
        dismissCandidatePopup();
        resetCloudSuggestions();
    }

    public void dismissCandidatePopupAsync() {
        final Handler handler2 = HandlerUtils.getMainHandler();
        handler2.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (suggestionPopup != null) {
                        suggestionPopup.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void dismissCandidatePopup() {
        try {
            if (suggestionPopup != null) {
                suggestionPopup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新云候选词，不记录触发输入
     */
    public void setCloudState(int mode, List<SuggestionWordProperty> suggestions) {
        updateCloudSuggestions(mode, suggestions, null);
    }

    public void updateCloudSuggestions(int mode,
                                       List<SuggestionWordProperty> suggestions, String input) {
        if (!imeService.isCandidateViewShown()) {
            return;
        }
        // Mode 0 always clears the cloud state and window, even when cloud input is disabled.
        if (mode == 0) {
            resetCloudSuggestions();
        } else {
            if (!imeService.isCloudInputEnabled()) {
                return;
            }
            // 记录用户触发的输入
            cloudQuery = input;
            // 满足条件时，状态2改为状态3
            boolean switchState = (GeekMiYuAct.Companion.isGeekEnabled() && GeekMiYuAct.Companion.isCloudCandidateForced())
                    || cloudQuery != null;
            setCloudSuggestionsState(switchState && mode == 2 ? 3 : mode);
            showCloudSuggestionPopup(suggestions, false, false);
        }
    }

    public void updateCandidates(int mode, List<CharSequence> suggestions) {
        if (!imeService.isCandidateViewShown()) {
            return;
        }
        // Captured before setCloudSuggestionsState overwrites candidateMode, so the comparison
        // below sees the old mode.
        final int previousMode = candidateMode;
        if (mode == 0) {
            resetCloudSuggestions();
        } else if (imeService.isCloudInputEnabled()) {
            setCloudSuggestionsState(mode);
            showSuggestionPopup(suggestions, false);
        }
        // On a mode change while exactly one character is composed, the current cursor position is
        // written back to itself.
        if (previousMode != mode && ComposingManager.getInstance().isComposingVisible() &&
                ComposingManager.getInstance().getComposingView().getText().length() == 1) {
            ComposingManager.getInstance().setSelection(ComposingManager.getInstance().getSelectionStart());
        }
    }

    public void resetCloudSuggestions() {
        // The state is reset before the window is dismissed, so it reads 0 even if dismiss throws.
        setCloudSuggestionsState(0);
        if (candidateWindow != null && candidateWindow.isShowing()) {
            cloudWindowVisible = false;
            try {
                candidateWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestCloudSuggestions() {
        if (imeService.isCloudInputEnabled()) {
            // Toggles between 3 and 2. Any state other than 3, including 0 and 1, moves to 3.
            if (candidateMode == 3) {
                CandidateView.this
                        .setCloudSuggestionsState(2);
            } else {
                CandidateView.this
                        .setCloudSuggestionsState(3);
            }
            if (CandidateSettings.getInstance().isCloudInlineMode()) {
                showSuggestionPopup((List<CharSequence>) null, true);
            } else {
                showCloudSuggestionPopup(null, true, false);
            }
        }
    }

    public int getCandidateTotalWidth() {
        return candidateTotalWidth;
    }

    public int getCandidateTotalHeight() {
        return contentHeight;
    }

    public int getCloudSuggestionsState() {
        return candidateMode;
    }

    public int getCloudFirstSuggestionFitWidth() {
        return cloudFirstFitWidth;
    }

    public void setCloudSuggestionsWindowVisible(boolean visible) {
        cloudWindowVisible = visible;

    }

    public void setSearchCloudSuggestionCandidateState(boolean state) {
        cloudShown = state;
    }

    /**
     * 云候选词窗口的默认高度：有候选词时取首个候选词元素高度与可用高度中的较小值，<br>
     * 否则按字体大小加上下间距计算。
     */
    public int getCloudSuggestionsDefaultHeight() {
        // When candidates is non-empty, elementHeights must hold at least one entry, or this index
        // fails.
        if (candidates != null && candidates.size() > 0) {
            return Math.min(
                    elementHeights[0],
                    imeService.getInputViewHeight() - MiYuIMEService
                            .getTopPadding()
                            - MiYuIMEService.getBottomPadding());
        }
        return (int) (this.paint.getTextSize() + verticalPadding * 2);
    }

    /**
     * 从云候选词中移除单字以及已在候选栏中显示的词
     *
     * @param processedSuggestions
     */
    public void filterSuggestions(List<SuggestionWordProperty> processedSuggestions) {
        // Filtering runs only in display mode 0. Otherwise the list is left untouched.
        if (displayMode != 0) {
            return;
        }

        if (StringUtils.isEmpty(filteredSuggestions)) {
            // Takes the first lastFitIndex candidates, capped at the list size. Example:
            // lastFitIndex 8 with 5 candidates copies all 5.
            filteredSuggestions = new ArrayList<CharSequence>(candidates.subList(0,
                    lastFitIndex > candidates.size() ? candidates.size()
                            : lastFitIndex));
        }
        if (processedSuggestions != null && processedSuggestions.size() > 0 && filteredSuggestions != null) {
            // Kept before the loop because the loop may remove it from the list.
            SuggestionWordProperty firstSuggestion = processedSuggestions.get(0);
            // Walks backwards so each removal does not shift the indices still to be visited.
            // Words shorter than 2 characters and words already in the candidate bar are dropped.
            for (int i = processedSuggestions.size() - 1; i >= 0; i--) {
                SuggestionWordProperty swp = processedSuggestions.get(i);
                if (swp.word.length() < 2
                        || filteredSuggestions
                        .contains(swp.word)) {
                    processedSuggestions.remove(i);
                }
            }
            if (processedSuggestions.isEmpty() // 全部被过滤时保留第一个
                    && firstSuggestion.word.length() >= 2
                    && !filteredSuggestions.contains(firstSuggestion.word)) {
                processedSuggestions.add(firstSuggestion);
            }
        }
    }

    public void setCloudSuggestionsState(int state) {
        candidateMode = state;
        // The state is forwarded to parentView2 before the icon check, so the state spreads even
        // when this view has no cloud icon.
        if (parentView2 != null) {
            parentView2.setCloudSuggestionsState(state);
        }
        if (null == cloudIconView) {
            return;
        }
        // State 1 shows the asking animation. State 2 shows the error icon only while the service
        // reports a cloud error. Every other state hides the icon and resets it to the plain cloud
        // image.
        switch (candidateMode) {
            case 1:
                cloudIconView.setVisibility(View.VISIBLE);
                cloudIconView
                        .setImageResource(R.drawable.frame_ani_cloud_asking);
                break;
            case 2: {
                if (null != imeService.getCloudCategory()) {
                    cloudIconView.setVisibility(View.VISIBLE);
                    cloudIconView
                            .setImageResource(R.drawable.cloud_error_icon);
                } else {
                    cloudIconView.setVisibility(View.GONE);
                    cloudIconView.setImageResource(R.drawable.cloud_icon);
                }
            }
            break;
            default:
                cloudIconView.setVisibility(View.GONE);
                cloudIconView.setImageResource(R.drawable.cloud_icon);
        }
    }

    /**
     * 获取云候选词弹窗，首次调用时创建
     */
    private PopupWindow getCandidatePopupWindow() {
        // The window, both themed backgrounds and the padding rect are set up only on first use.
        // paddingRect comes from the unselected background.
        if (candidateWindow == null) {
            candidateWindow = new PopupWindow(context);
            candidateWindow.setWindowLayoutMode(0, 0);

            paddingDrawable = ThemeManager.cloudSuggestionBackground;
            DrawableUtils.prepareBackground(paddingDrawable);
            cloudSuggestionBackgroundSelected = ThemeManager.cloudSuggestionBackgroundSelected;
            DrawableUtils.prepareBackground(cloudSuggestionBackgroundSelected);
            candidateWindow.setAnimationStyle(0);
            paddingRect = new Rect();
            paddingDrawable.getPadding(paddingRect);
        }
        // The background is chosen again on every call, so a switch of inline mode takes effect
        // the next time the window is fetched.
        if (CandidateSettings.getInstance().isCloudInlineMode()) {
            candidateWindow.setBackgroundDrawable(cloudSuggestionBackgroundSelected);
        } else {
            candidateWindow
                    .setBackgroundDrawable(paddingDrawable);
        }

        return candidateWindow;
    }

    /**
     * 云候选词弹窗是否正在显示
     */
    public boolean isCandidatePopupShowing() {
        return candidateWindow != null && candidateWindow.isShowing();
    }
    // ---- piece .21 ----

	public void showSuggestionPopup(List<CharSequence> candidates, boolean withoutSel) {
		PopupWindow popupWindow = this.getCandidatePopupWindow();
		this.pauseRefresh();
		if (this.parentView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.suggestionsPopupLayout = (LinearLayout) inflater.inflate(R.layout.popup_websearch_suggestions, null);
			this.suggestionsPopupLayout.setPadding(0, 1, 0, 0);
			this.parentView = this.suggestionsPopupLayout.findViewById(R.id.popup_candidates);
			this.parentView.setService(this.imeService);
			this.parentView.setEngine(this.engine);
			this.parentView.applyTheme();
			this.parentView.setSearchCloudSuggestionCandidateState(true);
			this.parentView.setParentPopupWindow(popupWindow);
		}

		// Only modes 2 and 3 show this popup. The popup view is still inflated and wired on the
		// first call in any mode, so later calls reuse it.
		if (this.candidateMode != 2 && this.candidateMode != 3) {
			return;
		}

		if (withoutSel) {
			// With withoutSel the list passed in is ignored and the popup's current suggestions
			// are shown again. The content view is then left as it is.
			candidates = this.parentView.getSuggestions();
		}

		// A null or empty list shows nothing and clears the cloud suggestions instead.
		if (candidates != null && !candidates.isEmpty()) {
			int popupWidth = this.imeService.getViewHeight();
			int popupHeight = this.getDefaultCandidateElementHeight();
			int popupX = GameKeyboardController.gameModeEnabled ? 0 : KeyboardOffsetUtil.getLeftWidthOffset();
			// A negative y places the popup above its anchor. The offsets below are added to this.
			int popupY = -popupHeight;
			this.parentView.setCandidateState(STATE_ACTIVE);
			if (this.candidateMode == 2) {
				this.parentView.setOrientationType(0);
				this.parentView.setSuggestionsShownInPage(false);
			} else {
				// Mode 3 is the paged layout. The popup grows to cover the keyboard and the
				// candidate rect as well as one candidate row.
				this.parentView.setOrientationType(2);
				this.parentView.setSuggestionsShownInPage(true);
				Rect contentRect = this.imeService.getContentRect();
				int keyboardHeight = MiYuIMEService.getKeyboardViewHeight() + contentRect.top + contentRect.bottom;
				int candidateRectHeight = imeService.getCandidateRectHeight();
				// Geek mode uses the minimum keyboard height in place of the candidate rect
				// height.
				if (MiYuIMEService.isGeekMode()) {
					candidateRectHeight = MiYuIMEService.getKeyboardHeightMin();
				}

				popupHeight += keyboardHeight + candidateRectHeight;
				// The width given to the popup view is the service width less the right button
				// width.
				this.parentView.setHalfScreenOriginalWidth(popupWidth - this.imeService.getRightButtonWidth(), popupHeight);
			}

			this.parentView.showCandidates(candidates, false, false, false);
			if (!withoutSel) {
				popupWindow.setContentView(this.suggestionsPopupLayout);
			}

			if (this.imeService.isKeyConsumed(this.candidateState)) {
				int offset;
				int candidateHeight;
				// The shift depends on whether the extract view is shown full screen. Both
				// branches then add the candidate height.
				if (this.imeService.isExtractViewShown() && this.imeService.isFullscreenMode()) {
					offset = this.imeService.getWindowHeight() - this.imeService.getInputContainerHeight(false)
							- MiYuIMEService.getKeyboardHeightMin();
					candidateHeight = this.imeService.getCandidateHeight();
				} else {
					offset = imeService.getCandidateRectHeight() - MiYuIMEService.getKeyboardHeightMin();
					candidateHeight = this.imeService.getCandidateHeight();
				}

				popupY += offset + candidateHeight;
			}

			int[] location = new int[2];
			this.getLocationInWindow(location);
			// Moves the popup 2 pixels higher than the view's window position.
			location[1] += -2;
			DrawableUtils.prepareDrawable(popupWindow.getBackground());
			// Refresh is resumed before the popup is shown or updated, so the new suggestions get
			// drawn.
			this.resumeRefresh();

			try {
				// A popup that is already showing is moved and resized in place. It is not shown a
				// second time.
				if (popupWindow.isShowing()) {
					popupY += location[1];
					popupY -= MiYuIMEService.getGoldTaskViewHeight();
					popupWindow.update(popupX, popupY, popupWidth, popupHeight);
				} else {
					popupWindow.setWidth(popupWidth);
					popupWindow.setHeight(popupHeight);
					View anchor = this.imeService.getDefaultCandidateView();
					popupY += location[1];
					popupY -= MiYuIMEService.getGoldTaskViewHeight();
					popupWindow.showAtLocation(anchor, 0, popupX, popupY);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		this.resetCloudSuggestions();
	}

	public void showCloudSuggestionPopup(List<SuggestionWordProperty> list, boolean keepSuggestions, boolean rescaled) {
		PopupWindow popupWindow = this.getCandidatePopupWindow();
		// a cloud suggestion that is already among the local candidates is not shown again
		if (!StringUtils.isEmpty(this.candidates) && !StringUtils.isEmpty(list)) {
			for (int i = 0; i < this.candidates.size(); ++i) {
				CharSequence candidate = this.candidates.get(i);
				SuggestionWordProperty firstProperty = list.get(0);
				if (firstProperty != null && !TextUtils.isEmpty(candidate) && candidate.equals(firstProperty.word)) {
					this.resetCloudSuggestions();
					return;
				}
			}
		}

		// The cloud popup view is inflated and wired once. Later calls only refresh its typeface.
		if (this.parentView2 == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.candidateContainer = (LinearLayout) inflater.inflate(R.layout.popup_candidates, null);
			this.parentView2 = this.candidateContainer.findViewById(R.id.popup_candidates);
			this.parentView2.pauseRefresh();
			this.parentView2.setService(this.imeService);
			this.parentView2.setEngine(this.engine);
			this.parentView2.applyTheme();
			this.parentView2.setOrientationType(2);
			this.parentView2.setSearchCloudSuggestionCandidateState(false);
			this.parentView2.setParentPopupWindow(popupWindow);
			this.parentView2.setTypeface(FontUtils.getTypeface());
			this.cloudIconView = this.candidateContainer.findViewById(R.id.cloud_state);
			this.cloudIconView.setFocusableInTouchMode(true);
			this.cloudIconView.setSoundEffectsEnabled(false);
			this.cloudIconView.setOnClickListener(new OnClickListener() {

				public void onClick(View view) {
					// The icon click only acts once the cloud state is 2 or higher. It sends code
					// 65537, while the expand button sends 65536.
					if (CandidateView.this.getCloudSuggestionsState() >= 2) {
						CandidateView.this.imeService.clearCandidates();
						CandidateView.this.parentView2.onCandidateSelected(65537);
					}
				}
			});
			this.cloudIconView.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View view, boolean hasFocus) {
					// The animation starts only when candidateMode equals STATE_ACTIVE (1) and the
					// icon gains focus.
					if (CandidateView.this.candidateMode == STATE_ACTIVE && hasFocus && view != null) {
						ImageView imageView = (ImageView) view;
						Drawable drawable = imageView.getDrawable();
						if (drawable != null && drawable instanceof AnimationDrawable) {
							((AnimationDrawable) drawable).start();
						}
					}
				}
			});
			this.cloudExpandView = this.candidateContainer.findViewById(R.id.cloud_suggestion_expand);
			this.cloudExpandView.setSoundEffectsEnabled(false);
			this.cloudExpandView.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CandidateView.this.imeService.clearCandidates();
					CandidateView.this.parentView2.onCandidateSelected(65536);
				}
			});
			this.sideMargin = (int) (10.0F * DP_UNIT);
			this.setCloudSuggestionsState(this.candidateMode);
		} else {
			this.parentView2.setTypeface(FontUtils.getTypeface());
		}

		if (!this.cloudWindowVisible) {
			return;
		}

		if (!keepSuggestions) {
			if (!rescaled) {
				this.parentView2.setCandidateState(8);
				// Filtering runs only for a fresh, non-null list when there is no cloud category
				// and no cloud label.
				if (this.imeService.getCloudCategory() == null && list != null && this.cloudLabel == null) {
					this.filterSuggestions(list);
				}
			}

			// Only an empty list hides the popup here.
			if (list != null && list.isEmpty()) {
				this.resetCloudSuggestions();
				return;
			}

			this.parentView2.cloudLabel = this.cloudLabel;
			this.parentView2.setSuggestions(list, false, false, false);
		}

		popupWindow.setContentView(this.candidateContainer);
		int contentHeight = this.parentView2.getCloudSuggestionsDefaultHeight();
		if (this.candidateMode == 3) {
			contentHeight = this.parentView2.getCandidateTotalHeight();
		}

		if (this.cloudExpandView != null) {
			// The expand button is shown (0) only when there is more than one suggestion, and is
			// gone (8) otherwise. Its icon height is added to the content height.
			boolean hasMore = this.parentView2.getSuggestions().size() > 1;
			this.cloudExpandView.setVisibility(hasMore ? 0 : 8);
			if (hasMore) {
				Drawable drawable;
				if (this.candidateMode == 3) {
					drawable = ThemeManager.cloudUnexpandIcon;
				} else {
					drawable = ThemeManager.cloudExpandIcon;
				}

				DrawableUtils.prepareDrawable(drawable);
				this.cloudExpandView.setImageDrawable(drawable);
				drawable = ThemeManager.popupDarkLeftTopStyle;
				DrawableUtils.prepareDrawable(drawable);
				this.cloudExpandView.setBackgroundDrawable(drawable);
				this.parentView2.cloudExpandHeight = this.cloudExpandView.getDrawable().getIntrinsicHeight();
				contentHeight += this.parentView2.cloudExpandHeight;
			}
		}

		// The popup is at most half of the service width after the 10dp side margin.
		int maxWidth = (this.imeService.getViewHeight() - this.sideMargin) / 2;
		int popupHeight = this.getCloudExpandingMaxHeight();
		int popupWidth;
		if (this.candidateMode == 2) {
			popupWidth = this.parentView2.getCloudFirstSuggestionFitWidth();
		} else {
			popupWidth = this.parentView2.getCandidateTotalWidth();
		}

		popupWidth = Math.min(maxWidth, popupWidth + this.paddingRect.left + this.paddingRect.right);
		int collapsedHeight;
		// With the cloud icon visible, the icon widens the popup. The collapsed height becomes the
		// icon height plus vertical padding.
		if (this.cloudIconView.getVisibility() == 0 && this.cloudIconView.getDrawable() != null) {
			popupWidth += this.cloudIconView.getDrawable().getIntrinsicWidth();
			collapsedHeight = this.cloudIconView.getDrawable().getIntrinsicHeight() + this.paddingRect.top + this.paddingRect.bottom;
		} else {
			collapsedHeight = contentHeight;
		}

		// Example: popupHeight 200, expand 20, row 48 gives rowsHeight 144 and remainder 36. Half
		// a row is 24, so the fitted height is 144 + 24 + 20 = 188.
		if (contentHeight > popupHeight) {
			// whole rows plus at most half a row, so that a cut row shows there is more to scroll
			int rowHeight = this.parentView2.getCloudSuggestionsDefaultHeight();
			int expandHeight = this.parentView2.cloudExpandHeight;
			int rowsHeight = (popupHeight - expandHeight) / rowHeight * rowHeight;
			int remainder = popupHeight - expandHeight - rowsHeight;
			int halfRow = rowHeight / 2;
			int fittedHeight = rowsHeight + (remainder >= halfRow ? halfRow : remainder) + this.parentView2.cloudExpandHeight;
			// A fitted height below one row is dropped, and the maximum height is kept.
			if (fittedHeight >= rowHeight) {
				popupHeight = fittedHeight;
			}
		} else {
			popupHeight = collapsedHeight;
		}

		// Right-aligns the popup at the service width plus the scroll offset.
		int popupX = this.imeService.getViewHeight() + MiYuIMEService.getScrollOffset() - popupWidth;
		int popupY = -popupHeight;
		if (MiYuIMEService.isGeekMode()) {
			int offset;
			int candidateHeight;
			if (this.imeService.isExtractViewShown() && this.imeService.isFullscreenMode()) {
				offset = this.imeService.getWindowHeight() - this.imeService.getInputContainerHeight(false)
						- MiYuIMEService.getKeyboardHeightMin();
				candidateHeight = this.imeService.getCandidateHeight();
			} else {
				offset = imeService.getCandidateRectHeight() - MiYuIMEService.getKeyboardHeightMin();
				candidateHeight = this.imeService.getCandidateHeight();
			}

			popupY += offset + candidateHeight;
		}

		int[] location = new int[2];
		this.getLocationInWindow(location);
		// Moves the popup 4 pixels higher than the view's window position.
		location[1] += -4;
		DrawableUtils.prepareDrawable(popupWindow.getBackground());
		DrawableUtils.prepareDrawable(this.cloudIconView.getDrawable());

		try {
			// A fresh list (neither kept nor rescaled) or a hidden popup takes the full path.
			// Otherwise only the position and size are updated.
			if (!keepSuggestions && !rescaled || !popupWindow.isShowing()) {
				if (popupWindow.isShowing()) {
					popupY += location[1];
					popupY -= MiYuIMEService.getGoldTaskViewHeight();
					popupWindow.update(popupX, popupY, popupWidth, popupHeight, true);
					if (this.parentView2 != null) {
						this.parentView2.setCloudSuggestionsState(this.candidateMode);
					}
				} else {
					popupWindow.setWidth(popupWidth);
					popupWindow.setHeight(popupHeight);
					View anchor;
					// When the gold task strip has height, the popup is anchored to it and not to
					// the default candidate view.
					if (MiYuIMEService.getGoldTaskViewHeight() > 0) {
						anchor = this.imeService.getGoldTaskView();
					} else {
						anchor = this.imeService.getDefaultCandidateView();
					}

					popupY += location[1];
					popupY -= MiYuIMEService.getGoldTaskViewHeight();
					popupWindow.showAtLocation(anchor, 0, popupX, popupY);
				}
				return;
			}

			popupY += location[1];
			popupY -= MiYuIMEService.getGoldTaskViewHeight();
			popupWindow.update(popupX, popupY, popupWidth, popupHeight, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showOperationPopup(SuggestionWordProperty word) {
		// The shared click listener reads lastProperty, so it must be set before the popup can be
		// clicked.
		lastProperty = word;
		// The five operations are added only when the helper is first created. Later calls just
		// re-anchor it.
		if (operationPopup == null) {
			operationPopup = new CandidateTouchHelper(context, imeService.getDefaultCandidateView(), imeService);
			OnClickListener listener = new OnClickListener() {
				public void onClick(View view) {
					try {
						CandidateView.this.handleOperationClick(view, CandidateView.this.lastProperty);
						// The popup is dismissed only if the operation returns without throwing.
						// Errors are ignored and the popup stays open.
						CandidateView.this.dismissOperationPopup();
					} catch (Exception ignored) {
					}
				}
			};
			operationPopup.addOperation(0, 8, resources.getDrawable(R.drawable.operation_contact), listener);
			operationPopup.addOperation(1, 8, resources.getDrawable(R.drawable.operation_upload_scenegrid), listener);
			operationPopup.addOperation(2, 8, resources.getDrawable(R.drawable.operation_delete), listener);
			operationPopup.addOperation(3, 8, resources.getDrawable(R.drawable.operation_remove_btn), listener);
			operationPopup.addOperation(4, 8, resources.getDrawable(R.drawable.operation_preview), listener);
		} else {
			operationPopup.setAnchor(imeService.getDefaultCandidateView());
		}

		setPopupOperationButtons(word);
		int popupWidth = imeService.getViewHeight();
		int popupHeight = MiYuIMEService.getKeyboardViewHeight() + imeService.getCandidateRectHeight();
		int scrollOffset = MiYuIMEService.getScrollOffset();
		int offsetY;
		if (MiYuIMEService.isGeekMode()) {
			offsetY = imeService.getCandidateRectHeight() - MiYuIMEService.getKeyboardHeightMin() + imeService.getCandidateHeight();
		} else {
			offsetY = 0;
		}

		int pointX = this.touchX;
		int pointY = this.mTouchY;
		// In state 8 the popup is raised by this view's height and grown by the same amount. The
		// touch x is moved into screen coordinates, while y is left unchanged.
		if (this.candidateState == 8) {
			offsetY -= this.getHeight();
			popupHeight += this.getHeight();
			int[] location = new int[2];
			this.getLocationOnScreen(location);
			pointX += location[0];
		}

		operationPopup.show(scrollOffset, offsetY, popupWidth, popupHeight, pointX, pointY);
	}

	public void dismissOperationPopup() {
		// This does nothing when the popup was never created or is already hidden.
		if (this.operationPopup != null && this.operationPopup.isShowing()) {
			try {
				this.operationPopup.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    // ---- piece .22 ----

    /**
     * Every branch sets all seven buttons, 0 through 6, so no visibility or icon from an earlier
     * word carries over to the next popup.
     */
    private void setPopupOperationButtons(SuggestionWordProperty suggestionWord) {
        boolean isShowBox = WebSearch.isSearchBoxShowing();
        switch (candidateState) {
            case 8:
                final boolean isEngineFlag = Engine.isTrackedWordFlag(suggestionWord.wordFlag, true);
                operationPopup.setButton(0, View.GONE, null, null);

                operationPopup.setButton(1, (SettingsStore.isPhraseActionEnabled()
                        && !isEngineFlag) ? View.VISIBLE : View.GONE, null, null);
                operationPopup.setButton(2, View.VISIBLE,
                        resources.getDrawable(R.drawable.operation_rubout), null);
                operationPopup.setButton(3, View.GONE, null, null);
                operationPopup.setButton(4, View.VISIBLE, null, null);
                operationPopup.setButton(5, View.GONE, null, null);
                operationPopup.setButton(6, !isShowBox ? View.VISIBLE : View.GONE, null, null);
                break;
            default:
                if (suggestionWord.wordFlag != 0) {
                    // Without attached pinyin, isBase and isK both reduce to wordFlag == 1, and
                    // every other flag test is false.
                    boolean isBase = pinyinAttached ? Engine.isNeedCorrectionFlag(suggestionWord.wordFlag,
                            false) : (suggestionWord.wordFlag == 1 ? true : false);
                    boolean isK = pinyinAttached ? Engine.isNeedCorrectionFlag(suggestionWord.wordFlag,
                            true) : (suggestionWord.wordFlag == 1 ? true : false);
                    boolean isContact = pinyinAttached ? Engine.isEudwNameFlag(
                            suggestionWord.wordFlag) : false;
                    boolean isWeb = pinyinAttached ? Engine.isBaseFlag(
                            suggestionWord.wordFlag) : false;
                    boolean isRecommend = pinyinAttached ? Engine.isRecommendFlag(
                            suggestionWord.wordFlag) : false;
                    boolean isEnglish = pinyinAttached ? Engine.isEnglishFlag(
                            suggestionWord.wordFlag) : false;
                    boolean isRecommendSpread = pinyinAttached ? Engine.isRecommendSpreadFlag(
                            suggestionWord.wordFlag) : false;
                    boolean isInitials = pinyinAttached ? Engine.isInitialsFlag(
                            suggestionWord.wordFlag) : false;
                    if (isRecommend || isEnglish || isRecommendSpread || isInitials) {
                        operationPopup.setButton(0, View.GONE, null, null);
                        operationPopup.setButton(1, View.GONE, null, null);
                        operationPopup.setButton(2, View.GONE, null, null);
                        operationPopup.setButton(3, View.VISIBLE, null, null);
                    } else {
                        // 联系人,如果符合,显示联系人popup
                        operationPopup.setButton(0, isContact ? View.VISIBLE : View.GONE,
                                null, null);
                        operationPopup.setButton(1, (SettingsStore
                                        .isPhraseActionEnabled() && pinyinAttached && suggestionWord.word.length() > 1
                                        && !isWeb && suggestionWord.word.matches(
                                        "[\\u4e00-\\u9faf,a-z,A-Z]+")
                                        && imeService.getCandidateWordCount() > 0) ?
                                View.VISIBLE : View.GONE, null, null);

                        Drawable dopen = resources.getDrawable(
                                R.drawable.operation_delete);
                        Drawable dclose = resources.getDrawable(
                                R.drawable.operation_rubout);
                        // The delete button appears for base or web words. isK picks the delete
                        // icon over the rubout icon.
                        operationPopup.setButton(2, (isBase || isWeb) ? View.VISIBLE : View.GONE,
                                isK ? dopen : dclose, null);
                        operationPopup.setButton(3, View.GONE, null, null);
                    }
                    // 联想 和 扩散 隐藏上屏
                    operationPopup.setButton(4, (isRecommend || isRecommendSpread)
                            ? View.GONE : View.VISIBLE, null, null);

                    operationPopup.setButton(5, View.GONE, null, null);
                    // Button 6 is always hidden for recommend and spread words. For other words it
                    // is hidden only while the search box is showing.
                    operationPopup.setButton(6,
                            (isRecommend || isRecommendSpread ? true : isShowBox) ?
                                    View.GONE : View.VISIBLE, null, null);
                } else {
                    operationPopup.setButton(0, View.GONE, null, null);
                    operationPopup.setButton(1, (pinyinAttached && SettingsStore
                                    .isPhraseActionEnabled() && suggestionWord.word.length() > 1
                                    && suggestionWord.word.matches(
                                    "[\\u4e00-\\u9faf,a-z,A-Z]+")
                                    && imeService.getCandidateWordCount() > 0) ?
                            View.VISIBLE : View.GONE, null, null);
                    operationPopup.setButton(2, View.GONE, null, null);
                    operationPopup.setButton(3, View.GONE, null, null);
                    operationPopup.setButton(4, View.VISIBLE, null, null);
                    operationPopup.setButton(5, View.GONE, null, null);
                    operationPopup.setButton(6, !isShowBox ? View.VISIBLE : View.GONE, null, null);
                }
        }

    }

    private void handleOperationClick(View v, SuggestionWordProperty p) {
        switch (v.getId()) {
            case R.id.operationBtn1:
                debugMode = true;
                imeService.showContactDialog(p.word);
                break;
            case R.id.operationBtn2:
                String text1 = null;
                String text2 = null;
                if (p.wordPyCode != null) {
                    // Only the first comma-separated code of wordPyCode and of pinyin is tracked.
                    text1 = p.wordPyCode.split(",")[0].toString();
                }
                if (p.pinyin != null) {
                    text2 = p.pinyin.split(",")[0].toString();
                }
                // In candidate state 8 the word goes to the cloud tracker, and otherwise to the
                // regular word tracker.
                if (candidateState == 8) {
                    CandidateTracker.getInstance().trackCloudWord(
                            p.word,
                            text2,
                            text1
                    );
                } else {
                    CandidateTracker.getInstance().trackWord(p.word, text2,
                            text1);
                }
                break;
            case R.id.operationBtn3:
                if (candidateState == 8) {
                    GifCacheManager.getInstance().deleteSuggestion(p,
                            imeService.getInputWindowToken(), new GifCacheManager.Callback() {

                                @Override
                                public void onResult(String text) {
                                    // The cloud suggestion is only removed for a non-empty result.
                                    // Cancelling leaves the list untouched.
                                    if (!StringUtils.isEmpty(text)) {
                                        removeCloudSuggestion(text);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } else {
                    boolean isBase = pinyinAttached ? Engine.isNeedCorrectionFlag(p.wordFlag,
                            false) : (p.wordFlag == 1 ? true : false);
                    // This flag comes from Engine.isBaseFlag. When it holds, base words are
                    // tracked and other words are committed to the page.
                    boolean isRecommendSpread = pinyinAttached ? Engine.isBaseFlag(
                            p.wordFlag) : false;
                    if (isRecommendSpread) {
                        if (isBase) {
                            CandidateTracker.getInstance().trackBaseWord(p.word, null, null);
                        } else {
                            commitSuggestionToPage(p.word);
                        }
                    }

                    // Base words are committed whether or not the flag above holds.
                    if (isBase) {
                        commitSuggestion(p.word);
                    }
                }
                break;
            case R.id.operationBtn4:
                showHideSuggestionDialog(p);
                break;
            case R.id.operationBtn5:
                showClosePopup(p.word);
                break;
            case R.id.operationBtn6:
                WebSearch.searchKeywordBySuggestions(context, p.word);
                EventTracker.getInstance().track("177");
                break;
        }
    }

    public boolean isPopupOperationShowing() {
        return operationPopup != null && operationPopup.isShowing();
    }

    public CandidateTouchHelper getPopupOperationWindow() {
        return operationPopup;
    }

    public void setAttachedPopupOperationWindow(CandidateTouchHelper window) {
        operationPopup = window;
    }

    public void setParentPopupWindow(PopupWindow window) {
        mPreviewPopup = window;
    }

    /**
     * Scrolls to the specified candidate word.
     *
     * @param wordRank the candidate's rank starts from 0
     */
    public void scrollToCandidate(int wordRank, boolean checkbox) throws Exception {
        // A negative rank means "back to the first page": the scroll position and scrollOffsetY
        // are both reset to 0.
        if (wordRank < 0) {
            // 回到第一页
            scrollOffsetY = 0;
            scrollTo(getScrollX(), 0);
            invalidate();
        } else {
            int y = 0;
            // cur page
            CandidatePage page = candidateMap.get(currentPinyin);
            // The line gap is the text size plus 10 px. With 40 px text the gap is 50.
            int lineGap = ((int) paint.getTextSize()) + 10;
            if (page != null) {
                // If no page is cached for the current pinyin, the offset starts from 0.
                y = page.columnCount + lineGap;
            }
            if (imeService.isChineseInput()) {
                int candIndex = -1;
                String headerKey = page.text;
                // 遍历所有text开头的,查找到匹配wordRank的text
                for (int i = 1; i <= 5; i++) {
                    CandidatePage nextPage = candidateMap.get(headerKey + i);
                    if (nextPage == null) {
                        continue;
                    }
                    candIndex++;
                    if (candIndex >= wordRank) {
                        break;
                    }
                    y += nextPage.columnCount;
                }
                // The view only scrolls if at least one suffixed page was found.
                if (candIndex >= 0) {
                    y -= 10;
                    scrollOffsetY = y;
                    scrollTo(getScrollX(), y);
                    invalidate();
                }
            } else {
                if (composingIndex != wordRank) {
                    expandFullScreenRow(composingIndex, true);
                }
                List<CharSequence> suggestion = imeService.getCandidatesForDisplay();
                // Ranks at or past the end of the displayed list leave the scroll unchanged.
                if (suggestion != null && suggestion.size() > 0 && wordRank < suggestion.size()) {
                    // With checkbox set, one extra rank is counted and the first offset plus 10 is
                    // taken off the start position.
                    if (checkbox) {
                        wordRank++;
                        y = y - (page.offsets[0] + 10);
                    }
                    // Each preceding word adds its page height plus the line gap. Words with no
                    // cached page add nothing.
                    for (int i = 0; i < wordRank; i++) {
                        CharSequence word = suggestion.get(i);
                        page = candidateMap.get(word);
                        if (page == null) {
                            continue;
                        }
                        y += page.columnCount;
                        y += lineGap;
                    }
                    scrollOffsetY = y;
                    scrollTo(getScrollX(), y);
                    invalidate();
                }
            }
        }
    }

    private void expandFullScreenRow(int wordRank, boolean enableAuto) {
        // Expansion only happens while an auto-capture is pending and pinyin is attached.
        // Otherwise this method does nothing.
        if (imeService.isAutoCapturePending() && pinyinAttached) {
            CandidatePage page = null;
            if (imeService.isIdleState()) {
                page = candidateMap.get(currentPinyin);
            } else {
                page = candidateMap.get(composingText);
            }
            if (page != null) {
                engine.ensureDigitMatchFlag(false);
                // contentHeight and currentPinyin are saved before clearCandidates and restored
                // afterwards, so the rebuilt page keeps the current height and pinyin key.
                int cotentHeightCache = contentHeight;
                final String pinyinCache = currentPinyin;
                clearCandidates();
                contentHeight = cotentHeightCache;
                currentPinyin = pinyinCache;
                page.hasMore = false;
                page.isEnglishWord = true;
                getMatrixCandidateFullScreenBlockElementMaxNum();
                // A negative rankValue becomes 65535 before it is passed to getCandidates.
                int pinyinLen = page.rankValue < 0 ? 65535 :
                        page.rankValue;
                ArrayList<CharSequence> words = engine.getCandidates(pinyinLen, 0, 0);
                PinyinMatchResult pinyinResults = engine.getPinyinResult();
                if (words != null && pinyinResults != null) {
                    CandidatePage nextPage = addSuggestion(page.text, words,
                            pinyinResults.pinyin_composition.toString(),
                            pinyinResults.matchResult.bMoreAvailable != 0,
                            pinyinResults.customWordFlag, pinyinResults.match_length,
                            page.rankValue);
                    if (nextPage != null && nextPage.lineHeight > 0) {
                        int scrollHeight = getAvailableScrollHeight();
                        int limitRank = nextPage.pyCodes[nextPage.lineHeight - 1];
                        // 当前屏未填满时继续取候选词
                        while (nextPage.widths[limitRank] < (scrollOffsetY + scrollHeight) +
                                nextPage.offsets[limitRank]) {
                            if (nextPage.isSentence) {
                                if (!this.fetchCandidates(nextPage.rankValue, null)) {
                                    break;
                                }
                                limitRank = nextPage.pyCodes[nextPage.lineHeight - 1];
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public void cancelPendingDismiss() {
        // The pending message is only removed in candidate state 5.
        if (candidateState == 5) {
            candidateHandler.removeMessages(19);
        }
    }

    // 键盘命令
    private boolean handleKeyCommand(int keycode) {
        // Known key codes return true even when they do nothing, as 65540 does. Any other code
        // returns false.
        switch (keycode) {
            case 65536:
                handleSpecialKey(65536);
                break;
            case 65537:
                handleSpecialKey(65537);
                break;
            case 65538:
                imeService.refreshCandidates(false);
                break;
            case 65539:
                // Candidates are only refreshed when preview mode is not active.
                if (!imeService.checkPreviewMode(false)) {
                    imeService.refreshCandidates2();
                }
                break;
            case 65540:
                break;
            default:
                return false;
        }
        return true;
    }

    public void onCandidateSelected(int wordRank) {
        // Selection is ignored entirely while a cloud category is set.
        if (imeService.getCloudCategory() != null) {
            return;
        }
        // 65536 resets the view. In candidate mode 3, the scroll and anchor are also cleared
        // first.
        if (wordRank == 65536) {
            if (candidateMode == 3) {
                scrollTo(0, 0);
                anchorY = 0;
                scrollOffsetY = 0;
            }
            imeService.resetCandidateView();
        } else {
            // 65537 selects the first candidate.
            if (wordRank == 65537) {
                wordRank = 0;
            }
            SuggestionWordProperty suggestionWord = null;
            // An out-of-range rank leaves suggestionWord null, so nothing is committed.
            if (wordRank > -1 && wordRank < mSuggestionProperties.size()) {
                suggestionWord = mSuggestionProperties.get(wordRank);
            }
            if (!isScrollable && suggestionWord != null && imeService.isCandidateAllowed()) {
                final boolean isSuggestion = Engine.isTrackedWordFlag(
                        suggestionWord.wordFlag, true);
                // A matchLength of 0 falls back to the whole composing text length.
                int length = suggestionWord.matchLength == 0 ?
                        imeService.getComposingTextWith(true).length()
                        : suggestionWord.matchLength;
                // The length is doubled when a separator is pending or the composing text is a
                // pinyin syllable.
                length = imeService.isSeparatorPending()
                        || imeService.isPinyinSyllable(
                        imeService.getComposingTextWith(true).toString())
                        ? length * 2
                        : length;
                // The commit rank is encoded as 65535 plus the match length. With matchLength 0
                // and composing text "nihao" treated as a syllable, length is 5 doubled to 10,
                // giving 65545.
                wordRank = 65535 + length;
                if (isSuggestion) {
                    // One commit is tracked per comma-separated code. When wordPyCode is null, the
                    // word itself is split instead.
                    String[] pycodeKey = suggestionWord.wordPyCode != null ?
                            suggestionWord.wordPyCode.split(",") :
                            suggestionWord.word.split(",");
                    String line = GifCacheManager.getInstance().getCurrentTag();
                    for (int i = 0; i < pycodeKey.length; i++) {
                        CandidateTracker.getInstance().trackWordCommit(
                                suggestionWord.word, pycodeKey[i],
                                null, line);
                    }
                }
                imeService.commitCandidate(wordRank, suggestionWord.word,
                        length);
                // Event 15 is tracked only when a cloud label is set. Event 14 is tracked on every
                // commit.
                if (cloudLabel != null) {
                    CandidateTracker.getInstance().trackEvent(15);
                }
                CandidateTracker.getInstance().trackEvent(14);
            }
        }
    }

    private boolean handleCommand(int command) {
        // Only codes above 65535 are handled here. Smaller codes return false so the caller can
        // process them.
        if (command > 65535) {
            switch (command) {
                case 65536:

                    if (imeService.isSpecialInputType2()) {
                        blockSize = 0;
                    }
                    // autoCompleteFirst is captured before dismissMoreCandidates and set again
                    // afterwards, so the flag survives the dismiss call. It is only restored when
                    // pinyin is attached.
                    final boolean temp = (pinyinAttached ? autoCompleteFirst : false);
                    dismissMoreCandidates();
                    if (temp) {
                        autoCompleteFirst = true;
                    }
                    return true;

                case 65537:
                    scrollTo(0, 0);
                    scrollOffsetY = 0;
                    // Scroll and both selection indexes are reset before marking idle. The query
                    // is only re-run for handwriting outside the wide layout.
                    highlightIndex = -1;
                    selectedIndex = -1;
                    imeService.markIdle();
                    if (imeService.isHandwriteVisible() && !MiYuIMEService.shouldUseWideLayout()) {
                        this.queryCandidates(currentPinyin, NO_SELECTION);
                    }
                    return true;

                case 65538:
                    this.scrollUpPage();
                    return true;
                case 65539:
                    this.scrollDownPage();
                    return true;

                case 65540:
                    // Full screen is toggled before the input mode's key code is processed again,
                    // so that reprocessing sees the new state.
                    imeService.setFullScreen(!imeService.isFullScreen());
                    imeService.setReady(true);
                    imeService.processKeyCode(imeService.getInputMode());
                    return true;
                case 65541:
                    expandFullScreenRow(contentWidth, false);
                    return true;
                case 65542:
                    // This command only acts while pinyin is attached and the service is not idle.
                    if (pinyinAttached && !imeService.isIdleState()) {
                        final String statusInfo = imeService.commitWord(pendingText.toString());
                        final List<CharSequence> words = imeService.getCandidatesForDisplay();
                        if (statusInfo != null && words != null) {
                            // contentWidth holds the index of the committed word in the displayed
                            // list, or -1 if it is absent. Command 65541 later passes this value
                            // to expandFullScreenRow.
                            contentWidth = words.indexOf(statusInfo);
                            composingText = statusInfo;
                            highlightIndex = -1;
                            selectedIndex = 0;
                            imeService.markBusy();
                            autoScroll = true;
                            queryCandidates(composingText.toString(), contentWidth);
                        }
                    }
                    return true;
                case 65543:
                    refreshCandidates();
                    return true;
                case 65555:
                    imeService.handleBackspace2();
                    return true;
                case 65556:
                    imeService.deleteAndReset();
                    return true;
                case 65557:
                    toggleInputLock();
                    return true;

                // Any unmatched code above 65535 is still reported as handled.
                default:
                    // 65545..65554 选择符号页
                    if (command >= 65545 && command <= 65554) {
                        // Symbol page codes map directly to page indexes. For example, 65547
                        // selects page 2.
                        int page = command - 65545;
                        imeService.setSymbolPage(page);
                    }
                    return true;
            }
        }
        return false;
    }

    private boolean canScrollCandidates() {

        // In display mode 2, states 5 and 6 and emoji mode scroll only when the content is taller
        // than the available height. State 8 always scrolls.
        if (displayMode == 2
                && (candidateState == 5
                || candidateState == 6 || isEmojiMode)) {
            return contentHeight > getAvailableScrollHeight();
        }

        if (displayMode == 2
                && candidateState == 8) {

            return true;
        }

        // In display mode 0, states 1 and 3 scroll whenever candidates exist. Otherwise they
        // scroll only when the content is wider than the view. Every other combination scrolls.
        if (displayMode == 0 && (candidateState == 1
                || candidateState == 3)) {

            if (candidates.size() > 0) {
                return true;
            }
            return candidateTotalWidth > getWidth();
        }
        return true;
    }

    public int getMatrixCandidateFullScreenBlockElementMaxNum() {
        // A blockSize of 0 or less falls back to 5. The result is five rows of blocks: blockSize 4
        // gives 20, and the fallback gives 25.
        int blockElementNum = blockSize > 0 ? blockSize : 5;
        return blockElementNum * 5;
    }

    public int getCandidateWidth(int pageIndex) {
        CandidatePage page = null;
        // A negative index reads the page of the current pinyin. Otherwise the displayed list
        // needs more than one entry and the index must be in range. The result is 0 when no page
        // is found.
        if (pageIndex < 0) {
            page = candidateMap.get(currentPinyin);
        } else {
            List<CharSequence> candidates = imeService.getCandidatesForDisplay();
            if (candidates != null && candidates.size() > 1 && pageIndex < candidates.size()) {
                page = candidateMap.get(candidates.get(pageIndex));
            }
        }
        return page != null ? page.kind : 0;
    }

    public void refreshCandidates2() {
        imeService.refreshSuggestions();
    }

    public void clearEmojiMemoryOverflow() {
        emojiMemoryOverflow = false;
    }

    public boolean getEmojiMemoryOverflowState() {
        return emojiMemoryOverflow;
    }
    // ---- piece .23 ----

    public void clearHandwriting() {
        // The panel is dismissed before its gesture is reset, and only while it is showing;
        // initialized is cleared and handwrite mode re-applied in every case.
        HandwriteOverlay handwritingPanel = this.handwritingPanel;
        if (handwritingPanel != null && handwritingPanel.isShowing()) {
            handwritingPanel.dismiss();
            handwritingPanel.resetGesture();
        }
        this.initialized = false;
        HandwriteManager.getInstance().applyHandwriteMode();
    }

    private boolean isHandwritingActive() {
        return this.imeService != null && this.imeService.isKeyboardShown()
                && mPressedIndex == 65555;
    }

    private void performCurrentAction() {
        performAction(this.mPressedIndex);
    }

    /**
     * -1 means no action. Indices 0 to 3 insert a letter label; 4 to 8 drive panels, input mode or
     * highlighting. Any other value is ignored.
     */
    private void performAction(int actionIndex) {
        if (actionIndex == -1) return;
        CandidateCommands cmd = CandidateCommands.getInstance();

        // 6 toggles: it opens the panel when closed and switches to panel 8 when already open.
        if (actionIndex == 6) {
            if (cmd.isPanelOpen()) {
                cmd.switchPanel(8);
            } else {
                cmd.openPanel();
            }
        } else if (actionIndex == 4) {
            cmd.switchPanel(2);
        } else if (actionIndex == 5) {
            cmd.switchPanel(0);
        } else if (actionIndex == 8) {
            this.imeService.switchInputMode(false, false);
        } else if (actionIndex == 7) {
            // The highlight is cancelled only while suggestions are not suspended.
            if (!this.imeService.isSuggestionSuspended()) {
                cancelSuggestionHighlight();
            }
        } else if (actionIndex >= 0 && actionIndex <= 3) {
            // labelResIds must have at least four entries, because indices 0 to 3 are read
            // directly.
            CharSequence letter = resources.getString(labelResIds[actionIndex]);
            imeService.updateComposingWord(letter);
        }
    }

    public void showSequence(CharSequence text) {
        if (this.imeService != null) {
            this.imeService.setCandidateComposing(text);
        }
    }

    public void dismissPopup2() {
        this.popupWindow = null;
        // Only the reference is cleared here and no dismiss call is made; a redraw follows only in
        // MODE_GRID_POPUP.
        if (this.popupMode == 2) {
            invalidate();
        }
    }

    public void hidePopup() {
        this.dismissPopup2();
    }

    public void resetHandwritingCanvas() {
        if (this.handwritingPanel != null) {
            this.handwritingPanel.updateGestureColor();
        }
    }

    public void updateThemeDrawables() {
        // With skipThemeUpdate set, nothing is recolored, including the linked, parent and
        // composing views.
        if (skipThemeUpdate) {
            return;
        }

        DrawableUtils.tintPaint(paint);
        suggestionBackground = DrawableUtils.tintDrawable(ThemeManager.focusSuggestionBackground);
        DrawableUtils.tintDrawable(topBarBackground);
        expandDrawable = DrawableUtils.tintDrawable(expandDrawable);
        itemBackground = DrawableUtils.tintDrawable(itemBackground);
        DrawableUtils.tintDrawable(dividerDrawable);
        DrawableUtils.tintDrawable(deleteDrawable);
        DrawableUtils.tintDrawable(voiceDrawable);
        DrawableUtils.tintDrawable(cursorDrawable);
        DrawableUtils.tintDrawable(fontDrawable);
        DrawableUtils.tintDrawable(selectAllDrawable);
        DrawableUtils.tintDrawable(copyDrawable);
        DrawableUtils.tintDrawable(pasteDrawable);
        DrawableUtils.tintDrawable(cutDrawable);
        DrawableUtils.tintDrawable(settingsDrawable);
        DrawableUtils.tintDrawable(clipboardDrawable);
        popupBackground = DrawableUtils.tintDrawable(popupBackground);
        DrawableUtils.tintDrawable(leftArrowDrawable);
        DrawableUtils.tintDrawable(rowDivider);
        DrawableUtils.tintDrawable(lockDrawable);
        normalBackground = DrawableUtils.tintDrawable(normalBackground);
        DrawableUtils.tintDrawable(historyDrawable);
        DrawableUtils.tintDrawable(favoriteDrawable);
        DrawableUtils.tintDrawable(refreshDrawable);
        DrawableUtils.tintDrawable(closeDrawable);
        DrawableUtils.tintDrawable(newTagDrawable);
        DrawableUtils.tintDrawable(searchDrawable);
        DrawableUtils.tintDrawable(collapseDrawable);
        DrawableUtils.tintDrawable(unlockDrawable);
        DrawableUtils.tintDrawable(handwriteDrawable);
        DrawableUtils.tintDrawable(keyboardDrawable);
        DrawableUtils.tintDrawable(backDrawable);
        DrawableUtils.tintDrawable(undoDrawable);
        DrawableUtils.tintDrawable(downArrowDrawable);
        DrawableUtils.tintDrawable(menuDrawable);
        DrawableUtils.tintDrawable(translateDrawable);
        DrawableUtils.tintDrawable(shareDrawable);
        DrawableUtils.tintDrawable(rightArrowDrawable);
        DrawableUtils.tintDrawable(emojiDrawable);
        if (mContactIcon != null) {
            DrawableUtils.tintDrawable(mContactIcon);
        }
        if (correctionDrawable != null) {
            DrawableUtils.tintDrawable(correctionDrawable);
        }
        if (newTagDrawable != null) {
            DrawableUtils.tintDrawable(newTagDrawable);
        }
        if (focusBackground != null) {
            focusBackground = DrawableUtils.tintDrawable(focusBackground);
        }
        if (badgeDrawable != null) {
            DrawableUtils.tintDrawable(badgeDrawable);
        }
        // Custom skins filter the cloud icon with the theme's cloud alpha color instead of the
        // regular tint.
        if (ThemeManager.isCustomThemeActive()) {
            DrawableUtils.applyColorFilter(cloudDrawable, DrawableUtils
                    .createColorFilter(ThemeManager.cloudTextColorAlpha));
        } else {
            DrawableUtils.tintDrawable(cloudDrawable);
        }
        DrawableUtils.tintDrawable(addDrawable);
        DrawableUtils.tintDrawable(redoDrawable);
        DrawableUtils.tintDrawable(switchDrawable);
        highlightBackground = DrawableUtils.tintDrawable(highlightBackground);
        highlightDrawable2 = DrawableUtils.tintDrawable(highlightDrawable2);
        DrawableUtils.tintDrawable(removeDrawable);
        DrawableUtils.tintDrawable(pinDrawable);
        DrawableUtils.tintDrawable(upArrowDrawable);
        DrawableUtils.tintDrawable(loadingDrawable);
        try {
            // focusBackground is built from a new drawable taken from the theme's constant state
            // and mutated before tinting, so tinting it does not change the shared ThemeManager
            // drawable.
            if (ThemeManager.focusSuggestionBackground != null && ThemeManager.focusSuggestionBackground.getConstantState() != null && ThemeManager.focusSuggestionBackground.getConstantState().newDrawable() != null) {
                focusBackground = DrawableUtils.tintDrawable(ThemeManager.focusSuggestionBackground.getConstantState().newDrawable().mutate());
            } else {
                // Without a usable theme drawable, the default focus background resource is used
                // instead.
                focusBackground = ContextUtils.getContext().getDrawable(R.drawable.default_focus_suggestion_background).mutate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DrawableUtils.tintDrawable(tipBackground);
        resetHandwritingCanvas();
        if (this.statusText != null) {
            DrawableUtils.tintDrawable(this.statusText.getBackground());
            DrawableUtils.tintPaint(this.statusText.getPaint());
        }
        if (this.linkedView != null) {
            DrawableUtils.tintPaint(this.linkedView.getPaint());
        }
        // The parent view goes through its own full update as well, including its own parent in
        // turn.
        if (this.parentView != null) {
            DrawableUtils.tintPaint(this.parentView.getPaint());
            this.parentView.updateThemeDrawables();
        }
        if (ComposingManager.getInstance().getComposingView() != null) {
            DrawableUtils.tintPaint(ComposingManager.getInstance().getComposingView().getPaint());
        }
        DrawableUtils.tintDrawable(getBackground());
    }

    public Paint getPaint() {
        return this.paint;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public CharSequence getSelectedString() {
        return this.pendingText;
    }

    public Rect getSelectedItemRect() {
        return mSelectionRect;
    }

    /**
     * lastHint is returned only when both it and pendingText are set; otherwise pendingText is
     * returned, which may be null.
     */
    public CharSequence getSelectedStringPyCode() {
        if (this.pendingText != null && this.lastHint != null) {
            return this.lastHint;
        }
        return this.pendingText;
    }

    public int getSelectedWordFlag() {
        return this.mLastSelectedType;
    }

    public boolean getSelectedWordIsContactName() {
        return this.mHasEmojiHit;
    }

    public void setIsShowContactInfo(boolean isShow) {
        this.mHasPrefixText = isShow;
    }

    public boolean getShowContactInfo() {
        return this.mHasPrefixText;
    }

    /**
     * Float division; ratio(3, 2f) returns 1.5 rather than integer 1.
     */
    private float ratio(int num, float den) {
        return (float) num / den;
    }

    private void onTextAction(int actionType, String keyWord) {
    }

    public void clearCandidates2() {
    }
}
