/*
 * Shows a transparent popup over the bottom of the keyboard through which the user drags the
 * keyboard's height, left and right edges, corners or horizontal position. show() sizes a
 * CustomScale view from service metrics and KeyboardOffsetUtil and installs a touch interceptor.
 * ACTION_DOWN records the start point, reloads the handle hit ranges and notes a finish or reset
 * button press. ACTION_MOVE picks one drag mode, clamps the new offsets and previews them on the
 * overlay. ACTION_UP snaps small offsets to zero, pushes them to the service through the apply
 * methods, saves them and rebuilds the overlay. The static views and state kept by show() let
 * commit() finish the session later, and the current offsets set by the service decide whether the
 * apply methods reset input state.
 */
package com.ralberen.keyboard;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.util.SettingsStore;
import com.cyralin.llibrary.utils.cache.OffsetCacheUtils;

/**
 * Popup overlay over the keyboard that lets the user resize and move it by dragging
 * its edges and corners.
 */
public class PinyinSuggestion {

    private static final int INACTIVE_STATE = 0;
    private static final int ACTIVE_STATE = 1;
    /**
     * Kept from the last show() call so commit() can finish the session without the listener's
     * arguments; static, so every instance shares them.
     */
    private static KeyboardState pendingKeyboardState;
    private static View anchorView;
    private static View pendingView;
    /**
     * -1 when no button is pressed, 0 for the finish button and 1 for the reset button; set on
     * ACTION_DOWN and consumed and reset on ACTION_UP.
     */
    private int pressedIndex = -1;
    private PopupWindow popupWindow;
    /**
     * Drag modes: A is height (heightOffset), B is left edge (leftOffset), C is right edge
     * (rightOffset), D is horizontal move (positionPair), E is left edge plus height, and F is
     * right edge plus height.
     */
    private boolean draggingA = false;
    private boolean draggingB = false;
    private boolean draggingC = false;
    private boolean draggingD = false;
    private boolean draggingE = false;
    /**
     * Hit ranges as [start, end] pairs, refreshed from KeyboardOffsetUtil by loadRanges() on every
     * ACTION_DOWN and indexed [0] and [1] by the drag predicates.
     */
    private int[] heightX;
    private int[] heightY;
    private int[] rightWidthX;
    private int[] leftWidthX;
    private int[] diagonalRightX;
    /**
     * The down point is the fixed origin for edge, height and corner deltas, while prevTouchX
     * advances on every sideways move so each step adds only the new movement.
     */
    private float touchDownX;
    private float touchDownY;
    private float prevTouchX;
    public boolean visible = false;
    /** Game mode's full-screen layout is applied (KeyboardOffsetUtil then only pads the views). */
    public boolean fullScreen = false;
    private int[] diagonalLeftX;
    /**
     * Created once on the first show() and reused; setup() is called again on each show and on
     * each finger release to redraw with the latest offsets.
     */
    private CustomScale inputScaleView;
    private float touchX;
    private float touchY;
    private int[] rightWidthY;
    private int[] leftWidthY;
    private int[] diagonalY;
    private static MiYuIMEService keyboardService;
    private boolean draggingF;
    /**
     * Offsets being dragged, previewed on the overlay during ACTION_MOVE and applied only on
     * ACTION_UP.
     */
    private int rightOffset;
    private int heightOffset;
    private int leftOffset;
    /**
     * Last offsets the service reported; the apply methods reset input state only when the new
     * offset differs from these.
     */
    private int currentHeightOffset;
    private int currentLeftOffset;
    private int currentRightOffset;

    /**
     * The service is kept in a static field, so the most recently constructed instance sets it for
     * all of them.
     */
    public PinyinSuggestion(MiYuIMEService service) {
        keyboardService = service;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The service set the height offset (applyHeightOffset compares with it). */
    public void onOffsetChanged(int i) {
        currentHeightOffset = i;
    }

    /** The service set the left offset (applyLeftOffset compares with it). */
    public void setLeftOffset(int i) {
        currentLeftOffset = i;
    }

    /** The service set the right offset (applyRightOffset compares with it). */
    public void setRightOffset(int i) {
        currentRightOffset = i;
    }

    /**
     * A new input starts: the views kept for commit() belong to the old input view, so they are
     * dropped unless the overlay is still showing.
     */
    public void resetPendingInput() {
        if (!visible) {
            anchorView = null;
            pendingView = null;
            pendingKeyboardState = null;
        }
    }

    public void dismiss() {
        dismiss(false);
    }

    /**
     * Does anything only while the popup is showing. Window padding is restored before the popup
     * is dismissed. With updateOffset true, the offsets are not saved to SettingsStore; the finish
     * button and onSelectionFinished pass true.
     */
    public void dismiss(boolean updateOffset) {
        visible = false;
        PopupWindow pw = popupWindow;
        if (pw != null && pw.isShowing()) {
            KeyboardOffsetUtil.applyWindowPadding();
            popupWindow.dismiss();
            popupWindow = null;
            if (!updateOffset) {
                SettingsStore.setKeyboardOffset(MiYuIMEService.getScrollOffset(), MiYuIMEService.getCandidateScrollOffset(), KeyboardOffsetUtil.getClampedOffset());
            }
        }
    }

    /**
     * The content height is the context view's measured height plus the keyboard view height, plus
     * the game padding in game mode. The popup height takes that padding back off and adds the
     * absolute value of getPaddingLeftPx(). Example: 120 + 600 + 20 = 740 in game mode; with
     * getPaddingLeftPx() of -50 the popup is 50 + 740 - 20 = 770 px tall.
     */
    public void show(View view, View anchor, InputContainerView parent, View contextView, KeyboardState keyboardState, View pendingBar) {
        visible = true;
        KeyboardOffsetUtil.applyFullScreenLayout();
        anchorView = anchor;
        pendingView = pendingBar;
        pendingKeyboardState = keyboardState;
        // snap threshold: edges dragged closer than this to the border are reset to 0
        int snapThreshold = MiYuIMEService.getDefaultPaddingDp();
        int keyboardContentHeight = contextView.getMeasuredHeight() + MiYuIMEService.getKeyboardViewHeight() + (GameKeyboardController.gameModeEnabled ? GameKeyboardController.paddingPx : 0);
        Rect bounds = new Rect();
        // The visible display frame's width is passed to the overlay as the screen width.
        anchor.getWindowVisibleDisplayFrame(bounds);
        int screenWidth = bounds.right - bounds.left;
        int popupWindowHeight = Math.abs(MiYuIMEService.getPaddingLeftPx()) + keyboardContentHeight - (GameKeyboardController.gameModeEnabled ? GameKeyboardController.paddingPx : 0);
        if (inputScaleView == null) {
            inputScaleView = new CustomScale(keyboardService);
        }
        inputScaleView.setup(keyboardService, KeyboardOffsetUtil.getClampedOffset(), keyboardContentHeight + (GameKeyboardController.gameModeEnabled ? GameKeyboardController.gapPx : 0), popupWindowHeight, KeyboardOffsetUtil.getLeftWidthOffset(), KeyboardOffsetUtil.getRightWidthOffset(), keyboardService, screenWidth);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(inputScaleView);
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The overlay spans the width at the bottom.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(popupWindowHeight);
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer) || !manufacturer.equalsIgnoreCase("huawei") && !manufacturer.equalsIgnoreCase("oppo") && !manufacturer.equalsIgnoreCase("360")) {
            popupWindow.showAtLocation(MiYuIMEService.getInstance().getWindow().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            popupWindow.showAtLocation(MiYuIMEService.getInstance().getWindow().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
        // The decor gets 32 dp of top padding when not in portrait and 39 dp in portrait.
        if (!OffsetCacheUtils.getInstance().isPort()) {
            keyboardService.setDecorPaddingTop(com.ralberen.keyboard.util.DrawableUtils.dpToPx(32.0F));
        } else {
            keyboardService.setDecorPaddingTop(com.ralberen.keyboard.util.DrawableUtils.dpToPx(39.0F));
        }
        // The interceptor sees each event before the overlay view does.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The overlay's input view height is handed to recalcKeyboardHeight after
                        // a button press, outside game mode.
                        int padding = 0;
                        if (inputScaleView != null) {
                            padding = inputScaleView.getInputViewHeight();
                        }
                        boolean recalculated = false;
                        boolean pressHandled = false;
                        // Copied because pressedIndex is cleared below; the finish button (0)
                        // dismisses the popup, so refreshLayout() is skipped for it.
                        int releasedIndex = pressedIndex;
                        if (pressedIndex != -1) {
                            //回调手指抬起的触摸状态
                            PinyinSuggestion.this.handleStateChange(pressedIndex, anchor, keyboardState, pendingBar);
                            pressedIndex = -1;
                            recalculated = true;//对相关的key进行重绘
                            pressHandled = true;
                            if (!GameKeyboardController.isGameModeEnabled()) {
                                keyboardService.recalcKeyboardHeight(padding, false);
                            }
                        }
                        // Each flag is checked in turn and cleared once its offset is applied, so
                        // the next gesture starts without a leftover mode.
                        if (draggingA) {
                            applyHeightOffset(heightOffset, anchor, pendingBar);
                            draggingA = false;
                            recalculated = true;
                        }
                        if (draggingB) {
                            // Example: with a snap threshold of 16 px, a left offset of 10 px is
                            // applied as 0 and the edge sits flush with the border.
                            if (leftOffset <= snapThreshold) {
                                leftOffset = 0;
                            }
                            applyLeftOffset(leftOffset, anchor, pendingBar);
                            draggingB = false;
                            recalculated = true;
                        }
                        if (draggingE) {
                            if (leftOffset <= snapThreshold) {
                                leftOffset = 0;
                            }
                            applyHeightOffset(heightOffset, anchor, pendingBar);
                            applyLeftOffset(leftOffset, anchor, pendingBar);
                            draggingE = false;
                            recalculated = true;
                        }
                        if (draggingF) {
                            if (rightOffset <= snapThreshold) {
                                rightOffset = 0;
                            }
                            applyHeightOffset(heightOffset, anchor, pendingBar);
                            applyRightOffset(rightOffset, anchor, pendingBar);
                            draggingF = false;
                            recalculated = true;
                        }
                        if (draggingC) {
                            if (rightOffset <= snapThreshold) {
                                rightOffset = 0;
                            }
                            applyRightOffset(rightOffset, anchor, pendingBar);
                            draggingC = false;
                            recalculated = true;
                        }
                        // positionPair holds [left, right]. Example with total width 1080 and
                        // threshold 16: [10, 1070] gives left <= 16 and 1080 - 1070 <= 16, so
                        // right becomes 1080 and left 0. A top of -1 keeps the current scale.
                        if (draggingD) {
                            if (positionPair[0] <= snapThreshold) {
                                if (MiYuIMEService.getTotalWidth() - positionPair[1] <= snapThreshold) {
                                    positionPair[1] = MiYuIMEService.getTotalWidth();
                                }
                                positionPair[0] = 0;
                            }
                            if (positionPair[1] <= snapThreshold) {
                                if (MiYuIMEService.getTotalWidth() - positionPair[0] <= snapThreshold) {
                                    positionPair[0] = MiYuIMEService.getTotalWidth();
                                }
                                positionPair[1] = 0;
                            }
                            PinyinSuggestion.this.applyOffsets(positionPair[0], positionPair[1], -1, anchor, pendingBar, false);
                            draggingD = false;
                        }
                        // After a button press the button's own handler has dismissed or
                        // committed, so the offsets are saved only when no button was pressed.
                        if (!pressHandled) {
                            SettingsStore.setKeyboardOffset(MiYuIMEService.getScrollOffset(), MiYuIMEService.getCandidateScrollOffset(), KeyboardOffsetUtil.getClampedOffset());
                        }
                        if (recalculated) {
                            // 清除候选词
                            keyboardService.clearCandidates();
                        }
                        if (keyboardService.findTopContainer() != null) {
                            if (releasedIndex != 0) {
                                keyboardService.findTopContainer().refreshLayout();
                            }
                        }
                        // Recomputed the same way as in show() because the drag may have changed
                        // the keyboard view height and offsets.
                        int height = contextView.getMeasuredHeight() + MiYuIMEService.getKeyboardViewHeight() + (GameKeyboardController.gameModeEnabled ? GameKeyboardController.paddingPx : 0);
                        Rect screenBounds = new Rect();
                        anchor.getWindowVisibleDisplayFrame(screenBounds);
                        int screenWidth = screenBounds.right - screenBounds.left;
                        int totalWindowHeight = height + Math.abs(MiYuIMEService.getPaddingLeftPx()) - (GameKeyboardController.gameModeEnabled ? GameKeyboardController.paddingPx : 0);
                        inputScaleView.setup(keyboardService, KeyboardOffsetUtil.getClampedOffset(), height + (GameKeyboardController.gameModeEnabled ? GameKeyboardController.gapPx : 0), totalWindowHeight, KeyboardOffsetUtil.getLeftWidthOffset(), KeyboardOffsetUtil.getRightWidthOffset(), keyboardService, screenWidth);
                        inputScaleView.invalidate();
                        if (popupWindow != null) {
                            // A width of -1 makes PopupWindow.update keep the current width; only
                            // the height is changed.
                            popupWindow.update(0, 0, -1, contextView.getMeasuredHeight() + MiYuIMEService.getKeyboardViewHeight() + Math.abs(MiYuIMEService.getPaddingLeftPx()));
                        }
                        GameKeyboardController.applyBackground();
                        break;
                    // draggingE and draggingF are not touched here; they are cleared on ACTION_UP
                    // once applied.
                    case MotionEvent.ACTION_DOWN:
                        // 初始化状态
                        draggingA = false;
                        draggingB = false;
                        draggingC = false;
                        draggingD = false;
                        touchDownX = motionEvent.getX();
                        touchDownY = motionEvent.getY();
                        prevTouchX = motionEvent.getX();
                        loadRanges();
                        // The finish button is tested first, so a point inside both buttons counts
                        // as finish.
                        if (inputScaleView.hitsFinishButton(touchDownX, touchDownY)) {
                            pressedIndex = 0;
                        } else if (inputScaleView.hitsResetButton(touchDownX, touchDownY)) {
                            pressedIndex = 1;
                        }
                        break;
                    // The predicates are tried in a fixed order: left edge, right edge, height,
                    // sideways, left corner, right corner. Each also returns true when its own
                    // flag is the only one set, so a started mode holds for the rest of the
                    // gesture.
                    case MotionEvent.ACTION_MOVE:
                        touchX = motionEvent.getX();
                        touchY = motionEvent.getY();

                        if (PinyinSuggestion.this.isLeftEdgeDrag()) {
                            draggingB = true;
                            // Example: base left offset 100 and a 40 px drag right gives 140,
                            // limited to 0 through total width minus the right offset.
                            leftOffset = clampRightEdge(KeyboardOffsetUtil.getLeftWidthOffset(), (int) (touchX - touchDownX));
                            inputScaleView.setLeftLimited(leftOffset, true);
                        } else if (PinyinSuggestion.this.isRightEdgeDrag()) {
                            draggingC = true;
                            // clampLeftEdge negates the drag, so moving the right handle 30 px to
                            // the right shrinks the right offset by 30.
                            rightOffset = clampLeftEdge(KeyboardOffsetUtil.getRightWidthOffset(), (int) (touchX - touchDownX));
                            inputScaleView.setRightLimited(rightOffset, true);
                        } else if (PinyinSuggestion.this.isHeightDrag()) {
                            draggingA = true;
                            heightOffset = clampToBounds(KeyboardOffsetUtil.getClampedOffset(), (int) (touchY - touchDownY));
                            inputScaleView.update(heightOffset, true);
                        } else if (PinyinSuggestion.this.isSidewaysDrag()) {
                            // In game mode a sideways drag returns before its flag is set, so the
                            // keyboard never moves sideways there.
                            if (GameKeyboardController.gameModeEnabled) {
                                return false;
                            }
                            draggingD = true;
                            // The movement since the last event is halved and split by
                            // computeRange, which also saves both values to KeyboardOffsetUtil
                            // straight away.
                            positionPair = computeRange(KeyboardOffsetUtil.getLeftWidthOffset(), (int) ((touchX - prevTouchX) / 2.0f), KeyboardOffsetUtil.getRightWidthOffset());
                            prevTouchX = touchX;
                            inputScaleView.setLeftAndRight(positionPair[0], positionPair[1]);
                        } else if (PinyinSuggestion.this.isLeftCornerDrag()) {
                            // A corner drag is taken only when both values stay within range;
                            // otherwise the previous offsets and flag are kept.
                            int left = clampRightEdge(KeyboardOffsetUtil.getLeftWidthOffset(), (int) (touchX - touchDownX));
                            int top = clampToBounds(KeyboardOffsetUtil.getClampedOffset(), (int) (touchY - touchDownY));

                            int maxLeft = MiYuIMEService.getTotalWidth() - KeyboardOffsetUtil.getRightWidthOffset();
                            if (left <= maxLeft && left >= 0 && top >= MiYuIMEService.getPaddingLeftPx() && top <= MiYuIMEService.getPaddingRightPx()) {
                                leftOffset = left;
                                heightOffset = top;
                                inputScaleView.setLeftAndHeight(leftOffset, heightOffset, true);
                                draggingE = true;
                            }

                        } else if (PinyinSuggestion.this.isRightCornerDrag()) {
                            int right = clampLeftEdge(KeyboardOffsetUtil.getRightWidthOffset(), (int) (touchX - touchDownX));
                            int top = clampToBounds(KeyboardOffsetUtil.getClampedOffset(), (int) (touchY - touchDownY));
                            int maxRight = MiYuIMEService.getTotalWidth() - KeyboardOffsetUtil.getLeftWidthOffset();
                            if (right <= maxRight && right >= 0 && top >= MiYuIMEService.getPaddingLeftPx() && top <= MiYuIMEService.getPaddingRightPx()) {
                                rightOffset = right;
                                heightOffset = top;
                                inputScaleView.setRightAndHeight(rightOffset, heightOffset, true);
                                draggingF = true;
                            }

                        }
                        int verticalSlant = (int) Math.abs(touchY - touchDownY);
                        break;
                }

                // Always returning false lets the overlay view receive every event as well. In
                // game mode a sideways drag returns early.
                return false;
            }
        });
    }

    /**
     * [left, right] from the latest computeRange call; null until the first sideways drag, and
     * read on ACTION_UP only when draggingD is set.
     */
    private int[] positionPair;

    // dragging in the area between the left and right handles moves the keyboard sideways
    private boolean isSidewaysDrag() {
        // The start point must miss both buttons, lie strictly between the end of the left handle
        // and the start of the right handle, and sit below the bottom of the height range.
        return (!inputScaleView.hitsFinishButton(touchDownX, touchDownY) && !inputScaleView.hitsResetButton(touchDownX, touchDownY) && touchDownX > leftWidthX[1] && touchDownX < rightWidthX[0] && touchDownY > heightY[1] && touchDownY < AppContext.screenHeight) || (draggingD && !draggingC && !draggingB && !draggingA && !draggingE && !draggingF);
    }

    private boolean isLeftCornerDrag() {
        // && binds tighter than ||, so the region test also needs the x and y movement to share a
        // sign (down-right or up-left); the right corner needs opposite signs. The sticky flag
        // keeps the mode once the signs change.
        return touchDownX > diagonalLeftX[0] && touchDownX < diagonalLeftX[1] && touchDownY > diagonalY[0] && touchDownY < diagonalY[1] && (touchX - touchDownX) * (touchY - touchDownY) > 0.0f || (draggingE && !draggingC && !draggingB && !draggingA && !draggingD && !draggingF);
    }

    private boolean isRightCornerDrag() {
        return touchDownX > diagonalRightX[0] && touchDownX < diagonalRightX[1] && touchDownY > diagonalY[0] && touchDownY < diagonalY[1] && (touchX - touchDownX) * (touchY - touchDownY) < 0.0f || (draggingF && !draggingC && !draggingB && !draggingA && !draggingD && !draggingE);
    }

    /**
     * Loaded on every ACTION_DOWN so the hit ranges follow the layout left by the previous drag.
     */
    private void loadRanges() {
        heightX = KeyboardOffsetUtil.getHeightX();
        heightY = KeyboardOffsetUtil.getHeightY();
        rightWidthX = KeyboardOffsetUtil.getRightWidthX();
        rightWidthY = KeyboardOffsetUtil.getRightWidthY();
        leftWidthX = KeyboardOffsetUtil.getLeftWidthX();
        leftWidthY = KeyboardOffsetUtil.getLeftWidthY();
        diagonalLeftX = KeyboardOffsetUtil.getDiagonalLeftX();
        diagonalRightX = KeyboardOffsetUtil.getDiagonalRightX();
        diagonalY = KeyboardOffsetUtil.getDiagonalY();
    }

    /**
     * Bounds are inclusive here and for both edges, but strict for sideways and corner drags.
     */
    private boolean isHeightDrag() {
        return touchDownX >= heightX[0] && touchDownX <= heightX[1] && touchDownY >= heightY[0] && touchDownY <= heightY[1] || (draggingA && !draggingC && !draggingD && !draggingB && !draggingE && !draggingF);
    }

    private boolean isRightEdgeDrag() {
        return touchDownX >= rightWidthX[0] && touchDownX <= rightWidthX[1] && touchDownY >= rightWidthY[0] && touchDownY <= rightWidthY[1] || (draggingC && !draggingD && !draggingA && !draggingB && !draggingE && !draggingF);
    }

    private boolean isLeftEdgeDrag() {
        // leftWidthX is null-checked because this predicate is the first one tried on each move.
        return leftWidthX != null && touchDownX >= leftWidthX[0] && touchDownX <= leftWidthX[1] && touchDownY >= leftWidthY[0] && touchDownY <= leftWidthY[1] || (draggingB && !draggingD && !draggingC && !draggingA && !draggingE && !draggingF);
    }

    /**
     * 0 (finish) dismisses without saving offsets and hides the keyboard. 1 (reset) zeroes the
     * overlay's height and side offsets, then finishes the session. Other values do nothing.
     */
    private void handleStateChange(int n, View anchor, KeyboardState keyboardState, View pendingBar) {
        if (n != 0) {
            if (n == 1) {
                inputScaleView.update(0, false);
                inputScaleView.setLeftAndRight(0, 0);
                this.onSelectionFinished(anchor, keyboardState, pendingBar);
            }
        } else {
            dismiss(true);
            keyboardService.setKeyboardVisible2(false);
        }
    }

    /**
     * Finishes the session with the views kept by show(); these may be null after
     * resetPendingInput().
     */
    public void commit() {
        this.onSelectionFinished(anchorView, pendingKeyboardState, pendingView);
    }

    /**
     * The selection state is cleared and committed, the orientation offset is reapplied for the
     * current input type, and the popup is dismissed with true so the offset save in dismiss() is
     * skipped.
     */
    public void onSelectionFinished(View view, KeyboardState keyboardState, View pendingBar) {
        SettingsStore.clearSelectionState();
        SettingsStore.commitSelection();
        KeyboardOffsetUtil.applyOrientationOffset(MiYuIMEService.getInstance().getInputType(MiYuIMEService.isChineseLocale()));
        dismiss(true);
    }

    /**
     * min is the starting offset. Example with getPaddingLeftPx() -100, getPaddingRightPx() 300
     * and margin 10: 50 + 200 gives 250; 50 + 300 is capped at 300; 0 + 5 falls within ±10 and
     * snaps to 0; 0 - 150 gives -150, which is not above -100, so -100 is returned.
     */
    private int clampToBounds(int min, int delta) {
        int defaultWidth = MiYuIMEService.getPaddingLeftPx();
        int maxWidth = MiYuIMEService.getPaddingRightPx();
        int resultWidth = defaultWidth;
        int defaultMargin = MiYuIMEService.getDefaultMarginDp();
        int width = min + delta;
        if (width >= maxWidth) {
            resultWidth = maxWidth;
        } else if (width > defaultWidth) {
            if (width > defaultMargin || width < -defaultMargin) {
                resultWidth = width;
            } else {
                resultWidth = 0;
            }
        }
        return resultWidth;
    }

    /**
     * left + right stays at their starting total. Example: left 100, right 60, delta 80 gives
     * total 160, left 180 clamped to 160, right -20 clamped to 0. If the clamped values do not add
     * up, the side opposite the drag direction is recomputed from the total.
     */
    private int[] computeRange(int left, int delta, int right) {
        int totalWidth = left + right;
        int[] widths = new int[2];
        left += delta;
        right -= delta;
        if (left > totalWidth) {
            left = totalWidth;
        } else if (left < 0) {
            left = 0;
        }
        if (right < 0) {
            right = 0;
        } else if (right > totalWidth) {
            right = totalWidth;
        }
        if (left + right != totalWidth) {
            if (delta > 0) {
                right = totalWidth - left;
            } else {
                left = totalWidth - right;
            }
        }
        KeyboardOffsetUtil.saveWidthOffset(left);
        KeyboardOffsetUtil.saveTotalRightOffset(right);
        widths[0] = left;
        widths[1] = right;
        return widths;
    }

    /**
     * The upper bound, total width minus the right offset, keeps the left edge from passing the
     * right one. Example: total 1080 and right 200 give a bound of 880, so 100 + 900 returns 880
     * and 100 - 150 returns 0.
     */
    private int clampRightEdge(int min, int delta) {
        int result = MiYuIMEService.getTotalWidth() - KeyboardOffsetUtil.getRightWidthOffset();
        int width = min + delta;
        if (width < result) {
            result = width > 0 ? width : 0;
        }
        return result;

    }

    /**
     * The bound here uses the screen width minus the left offset. Example: screen 1080 and left
     * 100 give 980; base 50 with a drag of -40 gives 90, with 40 gives 10, and with 80 gives -30,
     * clamped to 0.
     */
    private int clampLeftEdge(int min, int delta) {
        int result = MiYuIMEService.getScreenWidth() - KeyboardOffsetUtil.getLeftWidthOffset();
        int width = min + (delta < 0 ? Math.abs(delta) : -delta);
        if (width < result) {
            result = width > 0 ? width : 0;
        }
        return result;

    }

    /**
     * Service state resets only when the offset differs from the last one set. Heights and keys
     * are refreshed only when both views are present.
     */
    public void applyHeightOffset(int offset, View anchor, View pendingBar) {
        if (offset != currentHeightOffset) {
            keyboardService.setScaleFromOffset(offset);
            keyboardService.setKeyboardVisible2(true);
            resetSelection();
        }
        if (anchor != null && pendingBar != null) {
            // The keyboard height is the full keyboard height minus the candidate height computed
            // for this offset.
            KeyboardOffsetUtil.applyKeyboardHeight(MiYuIMEService.getKeyboardHeightPx() - keyboardService.computeCandidateHeight(offset));
            KeyboardOffsetUtil.applyCandidateHeight(MiYuIMEService.isSuppressed() ? MiYuIMEService.getKeyboardHeightMin() : MiYuIMEService.getCandidateHeightPx2());
            keyboardService.saveInputParentHeight(false);
            keyboardService.refreshPinyinKeys(false);
            keyboardService.setHwReady(false);
            keyboardService.updateHandwritingKey();
            if (keyboardService.isInPredictionState()) {
                // Inside the prediction state the panel is switched back to mode 4 after the
                // refresh.
                keyboardService.setKeyboardMode(4, true);
            }
        }
    }

    /**
     * Runs only when an offset changed. Input, composition and counters are reset, suggestions are
     * turned back on, and the candidate view is refreshed; the symbol key is skipped in game mode.
     */
    private void resetSelection() {
        keyboardService.resetInputState();
        keyboardService.resetComposition();
        keyboardService.refreshKeyTextSize();
        keyboardService.resetClickCount();
        keyboardService.resetLongPressCount();
        SettingsStore.setSuggestionsVisible(true);
        keyboardService.onKeyboardHidden();
        keyboardService.refreshCandidateView();
        if (!GameKeyboardController.gameModeEnabled) {
            keyboardService.refreshSymbolKey();
        }
    }

    /**
     * Does nothing unless both views are present. Service state resets only when the offset changed.
     */
    public void applyLeftOffset(int offset, View anchor, View pendingBar) {
        if (anchor != null && pendingBar != null) {
            if (offset != currentLeftOffset) {
                keyboardService.setScrollOffset(offset);
                keyboardService.setKeyboardVisible2(true);
                resetSelection();
            }
            // Unlike a height change, the keyboard height is reset to the plain keyboard view
            // height.
            KeyboardOffsetUtil.applyKeyboardHeight(MiYuIMEService.getKeyboardViewHeight());
            KeyboardOffsetUtil.applyCandidateHeight(MiYuIMEService.isSuppressed() ? MiYuIMEService.getKeyboardHeightMin() : MiYuIMEService.getCandidateHeightPx2());
            keyboardService.refreshPinyinKeys(false);
            keyboardService.setHwReady(false);
            keyboardService.updateHandwritingKey();
            if (keyboardService.isInPredictionState()) {
                keyboardService.setKeyboardMode(4, true);
            }
        }
    }

    /**
     * Same rule as applyLeftOffset, keyed on currentRightOffset.
     */
    public void applyRightOffset(int offset, View anchor, View pendingBar) {
        if (anchor != null && pendingBar != null) {
            if (offset != currentRightOffset) {
                keyboardService.setCandidateOffset(offset);
                keyboardService.setKeyboardVisible2(true);
                resetSelection();
            }
            keyboardService.refreshPinyinKeys(false);
            KeyboardOffsetUtil.applyKeyboardHeight(MiYuIMEService.getKeyboardViewHeight());
            KeyboardOffsetUtil.applyCandidateHeight(MiYuIMEService.isSuppressed() ? MiYuIMEService.getKeyboardHeightMin() : MiYuIMEService.getCandidateHeightPx2());
            keyboardService.setHwReady(false);
            keyboardService.updateHandwritingKey();
            if (keyboardService.isInPredictionState()) {
                keyboardService.setKeyboardMode(4, true);
            }

        }
    }


    /**
     * Without both views only the offsets are pushed, and failures are ignored. A top of -1
     * leaves the scale and uses the plain keyboard view height. forceRefresh suppresses the switch
     * to panel mode 4.
     */
    public void applyOffsets(int left, int right, int top, View anchor, View pendingBar, boolean forceRefresh) {
        if (anchor == null || pendingBar == null) {
            try {
                MiYuIMEService.getInstance().setScrollOffsets(left, right);
                MiYuIMEService.getInstance().setScaleFromOffset(top);
            } catch (Exception e) {
            }
            return;
        }
        // A sideways drag passes -1, so its release leaves the scale and saved parent height
        // alone.
        if (top != -1) {
            keyboardService.setScaleFromOffset(top);
            keyboardService.setKeyboardVisible2(true);
            keyboardService.saveInputParentHeight(false);
        }
        keyboardService.setScrollOffsets(left, right);
        // In the prediction state the input state, composition, text size, symbol key and pinyin
        // keys are left as they are.
        if (!keyboardService.isInPredictionState()) {
            keyboardService.resetInputState();
            keyboardService.resetComposition();
            keyboardService.refreshKeyTextSize();
        }
        keyboardService.resetClickCount();
        keyboardService.resetLongPressCount();
        SettingsStore.setSuggestionsVisible(true);
        if (!keyboardService.isInPredictionState()) {
            keyboardService.refreshSymbolKey();
        }
        // With a top offset, the height is the full keyboard height minus the candidate height
        // for that offset.
        int height = top != -1 ? MiYuIMEService.getKeyboardHeightPx() - keyboardService.computeCandidateHeight(top) : MiYuIMEService.getKeyboardViewHeight();
        KeyboardOffsetUtil.applyKeyboardHeight(height);
        KeyboardOffsetUtil.applyCandidateHeight(MiYuIMEService.isSuppressed() ? MiYuIMEService.getKeyboardHeightMin() : MiYuIMEService.getCandidateHeightPx2());
        if (!keyboardService.isInPredictionState()) {
            keyboardService.refreshPinyinKeys(false);
        }
        keyboardService.setHwReady(false);
        keyboardService.updateHandwritingKey();
        keyboardService.updateDeleteKey();
        // The number key is updated only for the Chinese layout or single-symbol mode.
        if (keyboardService.isChineseLayout() || keyboardService.isSingleSymbolMode()) {
            keyboardService.updateNumberKey(false);
        }

        if (keyboardService.isInPredictionState() && !forceRefresh) {
            keyboardService.setKeyboardMode(4, true);
        }

    }

    /**
     * Reflects the popup itself, whereas visible is set at the start of show() and cleared at the
     * start of dismiss().
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
