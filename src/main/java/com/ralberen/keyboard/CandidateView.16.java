package com.ralberen.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.ralberen.keyboard.handwriting.HandwritingPanel;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.util.CandidateTouchHelper;
import com.ralberen.keyboard.util.DensityUtils;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CandidateView extends View {
    public static final int MAX_CANDIDATE_COUNT = 12;
    public static final int MAX_LINES = 11;
    public static final int CANDIDATE_PADDING_DP = 5;
    private static PopupWindow debugPopup;
    private static TextView debugTextView;
    public static final int MAX_CANDIDATES2 = 10;
    public static boolean debugMode = false;
    private static final int TOUCH_SLOP;
    private Drawable leftArrow;
    private Drawable cursorDrawable;
    private PopupWindow previewPopup;
    private Drawable arrowBack;
    private Drawable cursorDrawable2;
    private Drawable cursorDrawable3;
    private Drawable gestureDrawable;
    private Drawable pressedBackground;
    private int mPressedIndex;
    private int lineCount;
    private ImageView cloudIconView;
    private ImageView refreshIcon;
    private Drawable highlightDrawable;
    private PopupWindow overlayPopup;
    private Drawable barBackground;
    private HandwritingPanel handwritingPanel;
    private Drawable bgDrawable2;
    private boolean suppressGesture;
    private CharSequence pendingText;
    private int pressedType;
    private Drawable clipDrawable;
    private Drawable backgroundDrawable2;
    private MiYuIMEService imeService;
    private Rect mPaddingRect;
    private int pressedState;
    private boolean selectionPending;
    private KeySwitchScale previewView;
    private PopupWindow candidateWindow;
    private boolean showPressPending;
    private Drawable highlightDrawable2;
    private Drawable dividerDrawable;
    private PopupWindow candidatePopup;
    private Drawable dividerDrawable2;
    private Drawable arrowDrawable;
    private Drawable emojiIcon;
    private LinearLayout candidateContainer;
    private Drawable arrowDrawable2;
    private boolean handwritingTouch;
    private Drawable tipDrawable;
    private Drawable focusBackground;
    private boolean selectionSet;
    private boolean awaitingDrag;
    private Drawable separatorDrawable;
    private Drawable dotDrawable;
    private Drawable arrowLeft;
    private Drawable cornerDrawable;
    private Drawable iconLeftDrawable;
    public volatile int mRightBtnStatus;
    private Drawable symbolIconDrawable;
    private Drawable contactIconDrawable;
    private TextView popupTextView;
    private Drawable mFallbackIcon;
    private Drawable indicatorDrawable;
    private Drawable bottomShadowDrawable;
    private Drawable menuDrawable;
    private Drawable doneDrawable;
    private volatile boolean dismissRequested;
    private CharSequence pressedText;
    private int pageIndex;
    private Rect popupRect;
    private Drawable arrowDown;
    private Drawable moreDrawable;
    private boolean longPressed;
    private Drawable closeDrawable;
    private Drawable backgroundDrawable;
    private Drawable dividerDrawable3;
    private CandidateTouchHelper touchHelper;
    private CandidateView linkedView;
    private Drawable pinyinDrawable;
    private List<CharSequence> candidates;
    /**
     * Both lists start as the same shared EMPTY_CANDIDATES instance, so a clear() on either one
     * empties the other as well.
     */
    private List<CharSequence> displayedCandidates = candidates = CandidateView.EMPTY_CANDIDATES;
    private List<CharSequence> filteredSuggestions = null;
    private ArrayList<Integer> mCandidateTypes = null;
    private ArrayList<Integer> candidateIndices = null;
    private ArrayList<String> pinyinSlices = null;
    private boolean hasExtraButton = false;
    private int touchX = -1;
    private int touchY = -1;
    private int downX = -1;
    private int downY = -1;
    private int scrollPosition = 0;
    private int totalWidth = 0;
    private boolean layoutDone = false;
    private int candidateCount = 0;
    private List<SuggestionWordProperty> lastProperties = null;
    private List<SuggestionWordProperty> normalQueue = null;
    private boolean outsideCandidates = false;
    private Rect clipRect = new Rect();
    private boolean leftAreaPressed = false;
    private boolean longPressScheduled = false;
    private boolean isPressing = false;
    private boolean pressCancelled = false;
    private int visibleWidth = 0;
    private int candidateMode;
    private int keyboardType;
    private boolean expandable;
    private boolean gestureDisabled;
    CandidateHandler handler;
    private Context mContext;
    private Drawable arrowUp;
    private Drawable cloudIcon;
    private Drawable bubbleLeft;
    private Drawable backgroundOverlay;
    private Drawable expandHandleDrawable;
    private Drawable expandDrawable;
    private Drawable pressedBackground2;
    private Drawable cloudIconCopy;
    private Drawable tipDrawable2;
    private Drawable expandHandleDrawable2;
    private Map<String, CandidatePage> candidateMap;
    private GestureDetector gestureDetector;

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
        cursorDrawable3 = null;
        bgDrawable2 = null;
        cursorDrawable = null;
        focusBackground = null;
        backgroundDrawable2 = null;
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
        moreDrawable = null;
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
        doneDrawable = null;
        arrowDrawable = null;
        cornerDrawable = null;
        symbolIconDrawable = null;
        pressedBackground = null;
        touchHelper = null;
    }

    /**
     * The flag is volatile, so it can be set from another thread and still be seen by the thread
     * that reads it.
     */
    public void requestDismiss() {
        dismissRequested = true;
    }

    public void setRightBtnStatus(int rightBtnStatus) {
        this.mRightBtnStatus = rightBtnStatus;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Touches are ignored while the service reports a blocking state or a popup is showing.
            if (!imeService.isDialogShowing() && !imeService.isLatinKeyboardShown() && !isPopupShowing()) {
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
                touchY = y;
                if (action != 0) {
                    if (action != 1) {
                        if (action != 2) {
                            if (action == 3) {
                                if (handwritingTouch && handwritingPanel != null) {
                                    handwritingPanel.cancel();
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
                                    handler.removeMessages(10);
                                }
                            }
                            if (imeService.supportsLongPressMenu()) {
                                int dx = Math.abs(downX - x);
                                int dy = Math.abs(downY - y);
                                int slop = TOUCH_SLOP * 4;
                                if (dx > slop || dy > slop) {
                                    isPressing = false;
                                    handler.removeMessages(13);
                                }
                            }
                            if (handwritingTouch) {
                                if (handwritingPanel == null) {
                                    handwritingPanel = HandwritingPanel.getInstance();
                                }
                                handwritingPanel.onTouch(event);
                            }
                            if (previewPopup != null && previewPopup.isShowing()) {
                                float dx = event.getX() - downX;
                                float dy = event.getY() - downY;
                                // Horizontal movement over 2 dp ends the drag wait until the next
                                // DOWN. Vertical jitter under 2 dp is zeroed so the preview only
                                // moves sideways.
                                if (awaitingDrag && Math.abs(dx) > DensityUtils.dp2px(mContext, 2.0F)) {
                                    awaitingDrag = false;
                                }
                                if (Math.abs(dy) < DensityUtils.dp2px(mContext, 2.0F)) {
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
                                handwritingPanel = HandwritingPanel.getInstance();
                            }
                            handwritingPanel.onTouch(event);
                        }
                        if (longPressScheduled) {
                            handler.removeMessages(10);
                            longPressScheduled = false;
                        }
                        if (previewPopup != null && previewPopup.isShowing()) {
                            // The preview's selected text must reach the service before the popup
                            // is dismissed.
                            imeService.updateComposingWord((CharSequence) previewView.getSelectedText());
                            previewPopup.dismiss();
                        }
                        if (imeService.supportsLongPressMenu()) {
                            handler.removeMessages(13);
                        }
                        // Messages 11 and 23 are always cancelled on UP because DOWN may have
                        // scheduled them. Message 13 is cancelled only when the long-press menu is
                        // supported.
                        handler.removeMessages(11);
                        handler.removeMessages(23);
                        // A left-area click needs three things: the gesture began outside,
                        // leftAreaPressed was set, and the finger lifts left of clipRect. This
                        // branch leaves both flags as they are.
                        if (outsideCandidates && leftAreaPressed && touchX < clipRect.left) {
                            imeService.onLeftAreaClicked();
                            imeService.refreshCandidates();
                        } else {
                            if (pressCancelled) {
                                pressedText = null;
                                mPressedIndex = -1;
                                clearHighlight();
                            } else if (!inCandidates && mPressedIndex != 65536 && mPressedIndex != 65537 && mPressedIndex != 65538 && mPressedIndex != 65539
                                    && mPressedIndex != 65543 && (mPressedIndex < 65545 || mPressedIndex > 65554)) {
                                if (candidateMode == 0) {
                                    commitPressedCandidate();
                                } else {
                                    updateSelection();
                                    invalidate();
                                }
                            } else if (inCandidates && (!imeService.isCandidateExpanded() || !selectionSet) && !outsideCandidates) {
                                showPressPending = false;
                                handler.removeMessages(7);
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
                    // A commit from the previous gesture left selectionPending set, so the
                    // selection is refreshed before the new press starts.
                    if (selectionPending) {
                        updateSelection();
                    }
                    downX = x;
                    downY = y;
                    longPressed = false;
                    isPressing = true;
                    awaitingDrag = true;
                    pressCancelled = false;
                    leftAreaPressed = false;
                    // Each delayed message is removed before it is sent again, so at most one of
                    // each is queued. Message 7 fires after 120 ms, and messages 10, 11, 23 and 13
                    // fire after 500 ms.
                    if (inCandidates) {
                        showPressPending = true;
                        handler.removeMessages(7);
                        handler.sendMessageDelayed(handler.obtainMessage(7), 120L);
                    }
                    if (outsideCandidates) {
                        longPressScheduled = true;
                        handler.removeMessages(10);
                        handler.sendMessageDelayed(handler.obtainMessage(10), 500L);
                    }
                    if (imeService.isLongPressEnabled()) {
                        handler.removeMessages(11);
                        handler.sendMessageDelayed(handler.obtainMessage(11), 500L);
                        handler.removeMessages(23);
                        handler.sendMessageDelayed(handler.obtainMessage(23), 500L);
                    }
                    if (imeService.supportsLongPressMenu()) {
                        handler.removeMessages(13);
                        handler.sendMessageDelayed(handler.obtainMessage(13), 500L);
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
            handwritingPanel = HandwritingPanel.getInstance();
            BugTagsManager.getInstance().reportException(e);
            return true;
        }
    }

    /**
     * Pending message 8 is removed first, so a quick double release queues only one commit.
     * selectionPending makes the next DOWN call updateSelection.
     */
    private void commitPressedCandidate() {
        stopPressFeedback();
        this.handler.removeMessages(8);
        CandidateHandler handler = this.handler;
        handler.sendMessage(handler.obtainMessage(8));
        selectionPending = true;
    }

    /**
     * A type of -1 keeps the previous pressedType. selectionSet is checked on UP while candidates
     * are expanded.
     */
    public void setPressedCandidate(int index, String pressedText, int type, boolean hasExtraButton) {
        mPressedIndex = index;
        this.pressedText = pressedText;
        if (type != -1) {
            pressedType = type;
        }
        this.hasExtraButton = hasExtraButton;
        selectionSet = true;
        selectionPending = true;
        longPressed = false;
        updateSelection();
    }

    /**
     * mPressedIndex -1 means no candidate is pressed.
     */
    public void resetPress() {
        pressedText = null;
        mPressedIndex = -1;
        pressedState = 0;
        clearHighlight();
        refreshLayout();
    }
}
