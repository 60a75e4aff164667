package com.ralberen.keyboard.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brinotro.chocolateime.Engine;
import com.ralberen.biz.R;
import com.ralberen.keyboard.CandidateView;
import com.ralberen.keyboard.FontManager;
import com.ralberen.keyboard.KeyboardOffsetUtil;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.view.CandidateTextView;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.utils.ResourceUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Singleton that manages the composing popup window. Handles composing text display, cursor mode,
 * cursor positioning, popup visibility and styling.
 */
public class ComposingManager {

    public static ComposingManager instance;
    /**
     * The exact pixel size of one dp, kept as a float for scaling paddings.
     */
    public static final float DP_UNIT = DrawableUtils.dpToPxExact(1.0F);

    private Context context;
    private MiYuIMEService imeService;
    private CandidateView candidateView;
    private RelativeLayout popupContainer;
    private PopupWindow popupWindow;
    private static CandidateTextView composingView;
    private ImageView deleteButton;
    private RelativeLayout.LayoutParams deleteLayoutParams;

    private final int margin = DrawableUtils.dpToPx(11.0F);
    private int baseYOffset = DrawableUtils.dpToPx(25.0F);
    private int deleteYOffset = DrawableUtils.dpToPx(32.0F);
    private int yOffset;

    private boolean composingEnabled;
    private int textSize;
    private int textBottom;
    private int textWidth;
    private int textRight;
    private int spaceWidth;
    private int maxWidth;
    private boolean hasShown;
    private int cursorPosition;
    /**
     * A value of -1 means no pending position.
     */
    private int pendingCursor = -1;
    private int pendingSelection = -1;

    /** The text as last passed in, without any separators added */
    private String rawText = "";
    /** Last composing text that did NOT contain apostrophes */
    private String lastPlainText = "";

    /** The actual text being laid out, may contain apostrophe separators between syllables */
    private CharSequence composingText;
    private StringBuffer buffer = new StringBuffer();
    private SpannableStringBuilder spannableBuffer = new SpannableStringBuilder();

    private static final ForegroundColorSpan highlightSpan = new ForegroundColorSpan(-8261893);
    private static final String APOSTROPHE = "'";

    public static ComposingManager getInstance() {
        if (instance == null) {
            instance = new ComposingManager();
        }
        return instance;
    }

    public void setImeService(MiYuIMEService service) {
        this.imeService = service;
        this.context = service;
    }

    public void setCandidateView(CandidateView view) {
        this.candidateView = view;
    }

    // ========== Popup initialization ==========

    /**
     * Initializes or re-initializes the composing popup window. Creates the popup window and composing text view
     * if they don't exist, applies the current typeface and drawable styles.
     */
    public void initPopup() {
        if (popupWindow == null) {
            try {
                popupWindow = new PopupWindow(context);
                popupContainer = new RelativeLayout(context);
                composingView = new CandidateTextView(context);
                composingView.setEngine(Engine.getInstance());

                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParams.topMargin = margin;
                textParams.rightMargin = textParams.topMargin;
                textParams.bottomMargin = 0;
                textParams.leftMargin = 0;

                popupContainer.addView(composingView, textParams);
            } catch (Exception e) {
                popupWindow = null;
                popupContainer = null;
                return;
            }

            yOffset = baseYOffset;
            composingView.setTextColor(ResourceUtils.getResources().getColor(R.color.composing_text_color_normal));
            updateMaxWidth();
            composingView.setClickable(true);
            composingView.setSoundEffectsEnabled(false);
            popupWindow.setContentView(popupContainer);
            composingView.setCursorVisible(false);
            composingView.setMaxLines(1);
            composingView.setSingleLine(true);
        }

        // This makes the next composing text open a fresh window instead of updating.
        hasShown = false;
        DrawableUtils.resetPaint(composingView.getPaint());
        updateVisibility();
        composingView.setTypeface(FontManager.getInstance().getTypeface());

        Drawable popupStyle;
        if (imeService.isSeparatorPending()) {
            popupStyle = ThemeManager.pinyinPopupStyle;
        } else {
            popupStyle = ThemeManager.yzyjPopupStyle;
        }
        // The alpha is out of 255, so the theme background is drawn partly see-through.
        popupStyle.setAlpha(200);
        DrawableUtils.prepareDrawable(popupStyle);

        // The window has no background of its own; only the text view's background is drawn.
        popupWindow.setBackgroundDrawable(null);
        applyTextStyle();

        // Game mode takes priority over light and dark theme colours and backgrounds.
        if (GameKeyboardController.gameModeEnabled) {
            composingView.setBackgroundResource(com.ralberen.keyboard.R.drawable.bg_composing_gamekeyboard);
            composingView.setTextColor(Color.parseColor("#ffffff"));
        } else if (ThemeManager.isLightTheme()) {
            composingView.setBackgroundResource(com.ralberen.keyboard.R.drawable.bg_composing);
            composingView.setTextColor(Color.parseColor("#333333"));
        } else {
            composingView.setTextColor(ResourceUtils.getResources().getColor(R.color.composing_text_color_normal));
            if ("built_in_game".equals(ThemeManager.getThemeName())) {
                composingView.setTextColor(Color.parseColor("#ffffff"));
            }
            composingView.setBackgroundDrawable(popupStyle);
        }

        bindTouchListeners();
    }

    /**
     * Binds the touch listener on the composing text view and the popup window dismiss listener. Tap on the
     * composing text enters cursor mode and moves the cursor to the tapped position.
     */
    private void bindTouchListeners() {
        if (composingView == null) {
            return;
        }

        composingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                try {
                    if (event.getAction() == android.view.MotionEvent.ACTION_UP && isComposingVisible()) {
                        imeService.clearCandidates();

                        if (!composingView.isCursorVisible()) {
                            // yOffset is raised before toggling, so the next resize leaves room
                            // for the delete button above the text.
                            yOffset = deleteYOffset;
                            toggleCursorMode();
                            if (deleteButton == null) {
                                deleteButton = new ImageView(context);
                                deleteButton.setScaleType(ImageView.ScaleType.FIT_XY);
                                deleteButton.setImageResource(com.ralberen.keyboard.R.drawable.ic_composing_delete);
                                deleteButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (deleteButton != null) {
                                            popupContainer.removeView(deleteButton);
                                        }
                                        yOffset = baseYOffset;
                                        toggleCursorMode();
                                    }
                                });
                            }

                            if (deleteLayoutParams == null) {
                                // The button is a square two margins wide. ALIGN_PARENT_RIGHT
                                // puts it in the top-right area kept free by the text view's
                                // margins.
                                deleteLayoutParams = new RelativeLayout.LayoutParams(margin * 2, margin * 2);
                                deleteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            }
                            popupContainer.addView(deleteButton, deleteLayoutParams);
                        }

                        int tapX = (int) event.getX();
                        int viewWidth = composingView.getWidth();
                        // Maps the tap to a character index by its share of the view width. For
                        // example, a tap at x=60 in a 200 px wide view holding 10 characters gives
                        // round(0.3 × 10) = 3.
                        cursorPosition = Math.round((float) tapX / viewWidth * composingView.getText().length());

                        // A tap at or past the right edge can round to more than the text length,
                        // so the index is capped at the end of the text.
                        if (cursorPosition > composingView.getText().length()) {
                            cursorPosition = composingView.getText().length();
                        }

                        composingView.setSelection(cursorPosition);
                        // The tap is consumed here, so any pending long press is cancelled.
                        v.cancelLongPress();
                        return true;
                    }
                } catch (Exception e) {
                    BugTagsManager.getInstance().sendException(e);
                }
                return false;
            }
        });

        if (popupWindow == null) {
            return;
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // Two children means the delete button is attached, i.e. cursor mode was entered
                // by a tap. Dismissing then leaves cursor mode and restores the base offset.
                if (popupContainer != null && popupContainer.getChildCount() == 2
                        && deleteButton != null) {
                    yOffset = baseYOffset;
                    toggleCursorMode();
                    popupContainer.removeView(deleteButton);
                }
                if (imeService != null) {
                    imeService.resetCandidateSelected();
                }
            }
        });
    }

    // ========== Layout and positioning ==========

    /**
     * Recalculates the maximum composing view width from the IME service's size. In handwriting mode with hint
     * pinyin, uses the full size; otherwise uses half of it.
     */
    public void updateMaxWidth() {
        if (HandwriteManager.isHinPinyinSupported() && imeService.isHandwritingShown()) {
            // The full getViewHeight value is used only for handwriting with hint pinyin.
            // Otherwise half is used, after subtracting spaceWidth when predictions show. For
            // example, 1080 gives 540.
            maxWidth = imeService.getViewHeight();
        } else if (imeService.shouldShowPredictions()) {
            maxWidth = (imeService.getViewHeight() - spaceWidth) / 2;
        } else {
            maxWidth = imeService.getViewHeight() / 2;
        }
        composingView.setMaxWidth(maxWidth);
    }

    // ========== Cursor mode ==========

    /**
     * Toggles cursor edit mode. When entering cursor mode, increases text size and padding, and clears
     * composing state. When leaving, restores normal styling and recomposes text.
     */
    public void toggleCursorMode() {
        try {
            // Toggling is allowed while composing is enabled, or while already in cursor mode so
            // that it can always be left.
            boolean shouldToggle = isComposingVisible() || composingView.isCursorVisible();
            if (!shouldToggle || composingView == null) {
                return;
            }

            boolean wasCursorMode = composingView.isCursorVisible();
            composingView.setCursorVisible(!wasCursorMode);

            int fontSize = ResourceUtils.getResources().getDimensionPixelSize(
                    wasCursorMode ? com.ralberen.keyboard.R.dimen.composing_text_size
                            : com.ralberen.keyboard.R.dimen.composing_editting_text_size);
            composingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            // Padding is 8 dp while editing and 5 dp otherwise. It is computed from the float dp
            // unit, so fractional densities round once.
            int horizontalPadding = (int) ((wasCursorMode ? 5 : 8) * DP_UNIT);
            composingView.setPadding(horizontalPadding, composingView.getPaddingTop(), horizontalPadding,
                    composingView.getPaddingBottom());

            // Leaving cursor mode re-lays out the stored composing text. Entering it drops pending
            // positions, stops the engine and shows the text without separators in the larger
            // editing style.
            if (wasCursorMode) {
                restoreComposing();
            } else {
                pendingCursor = -1;
                imeService.resetSingleWordMode();
                imeService.markEngineStopped();
                pendingSelection = -1;
                setComposingText(lastPlainText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates whether the composing popup should be visible based on current input state.
     */
    public void updateVisibility() {
        // The popup is enabled only when the service allows it and none of the composing,
        // input-one or input-zero states is set.
        composingEnabled = imeService.canShowComposing(true, false) && !imeService.isComposing()
                && !imeService.isInputOne() && !imeService.isInputZero();
    }

    /**
     * Applies the text style based on game mode or normal mode. Sets appropriate text size, padding and
     * alignment.
     */
    private void applyTextStyle() {
        if (GameKeyboardController.gameModeEnabled) {
            textSize = ResourceUtils.getResources().getDimensionPixelSize(R.dimen.dp_18);
            int pad = (int) (5 * DP_UNIT);
            composingView.setPadding(pad, 0, pad, 0);
            composingView.setGravity(Gravity.CENTER);
        } else {
            textSize = ResourceUtils.getResources()
                    .getDimensionPixelSize(com.ralberen.keyboard.R.dimen.composing_text_size);
            int paddingH = (int) (5 * DP_UNIT);
            int paddingV = (int) (2 * DP_UNIT);
            composingView.setPadding(paddingH, paddingV, paddingH, paddingV);
            composingView.setGravity(Gravity.TOP);
        }
        composingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    // ========== Query methods ==========

    public boolean isComposingVisible() {
        return composingEnabled;
    }

    public CandidateTextView getComposingView() {
        return composingView;
    }

    public String getText() {
        // Returns an empty string while the view is not on screen, even if it still holds text.
        return composingView.isShown() ? composingView.getText().toString() : "";
    }

    public int getSelectionStart() {
        if (isCursorMode()) {
            return composingView.getSelectionStart();
        }
        return -1;
    }

    public void setSelection(int position) {
        if (isCursorMode()) {
            if (position < 0) {
                position = 0;
            } else {
                // The selection is clamped to 0…length so out-of-range positions never reach
                // setSelection.
                position = Math.min(position, composingView.getText().length());
            }
            composingView.setSelection(position);
        }
    }

    public void moveCursor(boolean forward) {
        if (ComposingManager.getInstance().isCursorMode()) {
            int currentPos = composingView.getSelectionStart();
            if (forward && currentPos < composingView.getText().length()) {
                composingView.setSelection(currentPos + 1);
            } else if (!forward && currentPos > 0) {
                composingView.setSelection(currentPos - 1);
            }
        }
    }

    public boolean isCursorMode() {
        return composingView != null && composingView.isCursorVisible();
    }

    // ========== Text composition ==========

    /**
     * Restores the composing text from the saved composingText field into the composing view.
     */
    public void restoreComposing() {
        if (composingText != null && composingText.length() > 0) {
            setComposingText(composingText);
        }
    }

    /**
     * Sets the composing text with apostrophe separators inserted between syllables, calculates the text
     * bounds, and shows or hides the popup.
     *
     * @param text the composing text to display
     */
    public void setComposingText(CharSequence text) {
        try {
            rawText = TextUtils.isEmpty(text) ? "" : text.toString();
            // Only apostrophe-free text is kept in lastPlainText, so entering cursor mode always
            // edits text without separators.
            if (!rawText.contains(APOSTROPHE)) {
                lastPlainText = rawText;
            }

            if (text != null && text.length() > 0) {
                // This is -1 outside cursor mode.
                cursorPosition = getSelectionStart();

                int cursorOffset = imeService.getCursorPosition();
                if (cursorOffset > 0) {
                    composingView.setHighlightRange(0, cursorOffset);
                } else {
                    composingView.setHighlightRange(-1, -1);
                }

                composingText = text;
                insertApostrophes(cursorOffset);

                composingView.setTypeface(FontUtils.getDefaultTypeface());
                composingView.setText(composingText);

                int composeOffset = imeService.getComposeOffset();
                if (composeOffset > 0) {
                    // The selection is half of composeOffset unless the offset is within one
                    // character of the end. For example, offset 4 in a 10-character text selects
                    // 2, and offset 9 selects 9.
                    if (composeOffset < composingText.length() - 1) {
                        composingView.setSelection(composeOffset / 2);
                    } else {
                        composingView.setSelection(composeOffset);
                    }
                } else {
                    composingView.setSelection(composingText.toString().length());
                }

                // UNSPECIFIED specs let the view compute its natural size before any layout pass.
                // The stored width comes from the paint, capped at maxWidth.
                composingView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                textWidth = measureWidth(composingText);
                textBottom = composingView.getBottom();
                if (textRight != 0) {
                    textRight = composingView.getRight();
                }

                if (isCursorMode()) {
                    // A pending cursor is used once and then cleared. The cursor never lands
                    // before the raw input cursor; for example, pending 1 with cursorOffset 3
                    // gives 3.
                    if (pendingCursor >= 0) {
                        cursorPosition = pendingCursor;
                        pendingCursor = -1;
                    }
                    cursorPosition = Math.max(cursorOffset, cursorPosition);
                    composingView.setSelection(cursorPosition);
                }

                try {
                    // The first text after initPopup or reset opens the window with
                    // showAtLocation. Later texts move and resize it in place.
                    if (hasShown) {
                        showPopup(true);
                    } else {
                        showPopup(false);
                        hasShown = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // setPopupVisible does nothing unless the window is showing, so it must run after
                // showPopup.
                setPopupVisible(true);
            } else {
                setPopupVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts apostrophe separators between syllables in the composing text for display. When the engine
     * reports region indices, inserts apostrophes at those boundaries; otherwise inserts apostrophes before
     * uppercase characters. Highlights the characters before the raw input cursor.
     *
     * @param cursorOffset the offset of the raw input cursor within the text
     */
    private void insertApostrophes(int cursorOffset) {
        try {
            // In cursor mode the text is shown exactly as given, with no separators, lowercasing
            // or highlight.
            if (composingView.isCursorVisible()) {
                return;
            }

            clearBuffer();
            clearSpannable();

            // End of the highlighted part, shifted by apostrophes inserted before the cursor
            int highlightEnd = cursorOffset;

            if (!StringUtils.isEmpty(Engine.getInstance().getInputModes())
                    && Engine.isRegionMode(Engine.getInstance().getInputModes().get(0))) {
                ArrayList<Integer> regionIndices = Engine.getInstance().getRegionIndices();
                if (regionIndices != null && regionIndices.size() > 0) {
                    for (int i = 0; i < composingText.length(); i++) {
                        buffer.append(composingText.charAt(i));

                        Iterator<Integer> it = regionIndices.iterator();
                        while (it.hasNext()) {
                            // A region index is shifted by the service's cursor offset before it
                            // is compared. The separator goes after the character at that index,
                            // and only if the character before it is neither Chinese nor an
                            // apostrophe.
                            Integer regionIndex = it.next() + imeService.getCursorOffset();
                            if (i == regionIndex && regionIndex > 0) {
                                String prevChar = String.valueOf(composingText.charAt(i - 1));
                                if (!StringUtils.isChinese(prevChar) && !APOSTROPHE.equals(prevChar)) {
                                    buffer.append(APOSTROPHE);
                                    // Only separators placed before the raw input cursor push the
                                    // highlight end right. For example, "NiHao" with cursorOffset
                                    // 5 becomes "ni'hao" with highlightEnd 6.
                                    if (cursorOffset > i) {
                                        highlightEnd++;
                                    }
                                }
                            }
                        }
                    }
                    applySpan(highlightEnd);
                    return;
                }
            }

            for (int i = 0; i < composingText.length(); i++) {
                char ch = composingText.charAt(i);
                // Uppercase letters mark syllable starts. No separator goes before the first
                // character, after an existing apostrophe, or after a Chinese character.
                if (i > 0 && Character.isUpperCase(ch)) {
                    String prevChar = String.valueOf(composingText.charAt(i - 1));
                    if (!APOSTROPHE.equals(prevChar) && !StringUtils.isChinese(prevChar)) {
                        buffer.append(APOSTROPHE);
                        if (cursorOffset > i) {
                            highlightEnd++;
                        }
                    }
                }
                buffer.append(ch);
            }

            applySpan(highlightEnd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearBuffer() {
        if (buffer != null) {
            buffer.delete(0, buffer.length());
        }
    }

    private int measureWidth(CharSequence text) {
        int width = (int) composingView.getPaint().measureText(text.toString());
        return width > maxWidth ? maxWidth : width;
    }

    /**
     * Applies the highlight span to the first cursorOffset characters of the built buffer, producing the
     * final composingText for display.
     *
     * @param cursorOffset the number of leading characters to highlight
     */
    private void applySpan(int cursorOffset) {
        if (cursorOffset > 0) {
            // Lowercasing happens only after the uppercase letters have been used to place
            // separators. Doing it earlier would lose the boundaries.
            spannableBuffer.append(buffer.toString().toLowerCase());
            spannableBuffer.setSpan(highlightSpan, 0, cursorOffset, 0);
            composingText = new SpannableStringBuilder(spannableBuffer);
        } else {
            composingText = buffer.toString().toLowerCase();
        }
        clearBuffer();
    }

    /**
     * Clears the spannable buffer and its spans.
     */
    public void clearSpannable() {
        if (spannableBuffer != null) {
            spannableBuffer.clear();
            spannableBuffer.clearSpans();
        }
    }

    // ========== Popup visibility and position ==========

    /**
     * Resizes the showing popup window. When showing, sizes it from the text width and offsets. When hiding,
     * shrinks it and hides its content.
     *
     * @param show true to show the popup content, false to hide it
     */
    public void setPopupVisible(boolean show) {
        if (popupWindow == null || popupContainer == null || !isPopupShowing()) {
            return;
        }

        if (show) {
            // This matches the width in showPopup. For example, on a 3x screen with textWidth 200:
            // 200 + 45 + 33 = 278 px.
            int width = textWidth + (int) (15 * DP_UNIT);
            int height = yOffset + margin;
            popupWindow.update(width + margin, height);
            popupContainer.setVisibility(View.VISIBLE);
        } else {
            // The window is shrunk to 1×1 instead of dismissed. It stays showing, so a later
            // setPopupVisible(true) can still resize it.
            popupWindow.update(1, 1);
            popupContainer.setVisibility(View.GONE);
            if (popupContainer != null && popupContainer.getChildCount() == 2 && deleteButton != null) {
                popupContainer.removeView(deleteButton);
            }
        }
    }

    /**
     * Calculates the popup position and shows or updates the popup window. Accounts for candidate view
     * visibility, keyboard offsets, and the gold task view.
     *
     * @param update true to update the existing popup, false to show a new one
     */
    public void showPopup(boolean update) {
        int width = textWidth + (int) (15 * DP_UNIT) + margin;
        int height = yOffset + margin;
        // This local shadows the yOffset field. A negative offset of the full height places the
        // popup above the anchor; for example, field 75 plus margin 33 gives −108.
        int yOffset = -height;

        // When the candidate popup is showing, the composing popup moves up by one candidate row
        // so it does not cover it.
        if (CandidateSettings.getInstance().isSuggestionEnabled()
                && candidateView.isCandidatePopupShowing()) {
            candidateView.pauseRefresh();
            yOffset -= candidateView.getDefaultCandidateElementHeight();
            candidateView.resumeRefresh();
        }

        int[] anchorPos = new int[2];
        candidateView.getLocationInWindow(anchorPos);
        anchorPos[1] -= 4;

        try {
            int xOffset = (GameKeyboardController.gameModeEnabled
                    ? GameKeyboardController.gapPx
                    : KeyboardOffsetUtil.getLeftWidthOffset()) + MiYuIMEService.getInstance().getLogger()
                    .getPopupOffset();

            if (update && popupWindow.isShowing()) {
                // The gold task view height is subtracted in both the update path and the show
                // path, so both place the popup at the same spot.
                popupWindow.update(xOffset, yOffset + anchorPos[1] - MiYuIMEService.getGoldTaskViewHeight(),
                        width, height);
            } else {
                popupWindow.setWidth(width);
                popupWindow.setHeight(height);

                View anchor;
                // The window anchors to the gold task view only while that view has a height.
                if (MiYuIMEService.getGoldTaskViewHeight() > 0) {
                    anchor = imeService.getGoldTaskView();
                } else {
                    anchor = imeService.getDefaultCandidateView();
                }

                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xOffset,
                        yOffset + anchorPos[1] - MiYuIMEService.getGoldTaskViewHeight());
            }
        } catch (Exception e) {
            initPopup();
        }
    }

    /**
     * When true, exits cursor mode, clears the text and hides the popup content, and dismisses the candidate
     * view popups. When false, resizes the showing popup to its text.
     *
     * @param active true to mark composing as active
     */
    public void setComposingActive(boolean active) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                if (active) {
                    // Cursor mode is left before the text is cleared, so its styling and offset
                    // are reset too.
                    if (isCursorMode()) {
                        toggleCursorMode();
                    }
                    textBottom = 0;
                    textRight = 0;
                    textWidth = 0;
                    composingView.setText("");
                    setPopupVisible(false);
                } else {
                    setPopupVisible(true);
                }
            }
            if (imeService != null && active && imeService.isComposing2()) {
                imeService.cancelPendingQueries();
            }
            if (active && candidateView != null) {
                candidateView.dismissOperationPopup();
                candidateView.dismissPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets and hides the composing popup.
     */
    public void reset() {
        if (isPopupShowing()) {
            confirmCursor();
        }
        hasShown = false;
        if (popupWindow != null) {
            try {
                // The width is zeroed before dismissing, so a later show starts from a size
                // recomputed from text.
                popupWindow.setWidth(0);
                popupWindow.dismiss();
            } catch (Exception e) {
            }
        }
        if (composingView != null) {
            composingView.setText("");
            textWidth = 0;
            // The base offset is restored, so the next popup does not keep the cursor-mode height.
            yOffset = baseYOffset;
        }
    }

    /**
     * Sets a pending cursor position when in cursor mode. Applied when the next composing text update occurs.
     *
     * @param position the pending cursor position
     */
    public void setPendingCursor(int position) {
        // A pending cursor is recorded only in cursor mode, and it is used by the next
        // setComposingText.
        if (ComposingManager.getInstance().isCursorMode()) {
            pendingCursor = position;
        }
    }

    /**
     * Returns the pending cursor position, or -1 if none.
     *
     * @return the pending cursor position
     */
    public int getPendingCursor() {
        return pendingCursor;
    }

    /**
     * Returns whether the popup window is currently showing.
     *
     * @return true if the popup is showing
     */
    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Returns the bottom position of the composing text view.
     *
     * @return the bottom position of the composing text view
     */
    public int getTextBottom() {
        return textBottom;
    }

    /**
     * Returns the current composing text being displayed.
     *
     * @return the composing text, or null if none
     */
    public CharSequence getComposingCharSequence() {
        return composingText;
    }

    /**
     * Resets and hides the composing popup.
     */
    public void resetAndHide() {
        reset();
    }

    /**
     * Re-applies the popup's typeface and styles, e.g. once the candidate container is attached.
     */
    public void refreshComposing() {
        initPopup();
    }

    /**
     * Makes the popup ready when the keyboard window is shown.
     */
    public void prepare() {
        initPopup();
    }

    public void setCursor(int position) {
        setSelection(position);
    }

    /**
     * The cursor position taken by the next composing text in cursor mode.
     */
    public void setCursorPosition(int position) {
        setPendingCursor(position);
    }

    public void setHidden(boolean hidden) {
        setPopupVisible(!hidden);
    }

    /**
     * Whether a cursor edit of the composing text is going on.
     */
    public boolean isRunning() {
        return isCursorMode();
    }

    /**
     * Ends the cursor edit as the delete button does: the button goes, the base offset returns
     * and cursor mode is left.
     */
    public void confirmCursor() {
        if (!isCursorMode()) {
            return;
        }
        if (popupContainer != null && deleteButton != null) {
            popupContainer.removeView(deleteButton);
        }
        yOffset = baseYOffset;
        toggleCursorMode();
    }

    public void stop() {
        confirmCursor();
    }

    /**
     * Shows a hint (the pinyin of a pressed candidate) in the showing popup in place of the
     * composing text; an empty hint brings the composing text back.
     */
    public void showHint(CharSequence hint) {
        if (composingView == null || !isPopupShowing()) {
            return;
        }
        if (TextUtils.isEmpty(hint)) {
            restoreComposing();
            return;
        }
        composingView.setText(hint);
        textWidth = measureWidth(hint);
        setPopupVisible(true);
    }
}
