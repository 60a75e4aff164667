package com.ralberen.keyboard;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.CandidateCommands;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.handwriting.HandwritingPanel;
import com.ralberen.keyboard.theme.ThemeAssets;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.cyralin.llibrary.utils.ContextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CandidateView extends View {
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
    public static boolean debugMode = false;
    public static final int ITEM_SPACING;

    private Drawable expandDrawable;
    private Drawable collapseDrawable;
    private Drawable moreDrawable;
    private Drawable backDrawable;
    private Drawable closeDrawable;
    private Drawable deleteDrawable;
    private Drawable cloudDrawable;
    private int mPressedIndex;
    Typeface typeface;
    private Drawable pressedBackground;
    private Drawable dividerDrawable;
    private Drawable emojiDrawable;
    private boolean mHasEmojiHit;
    private HandwritingPanel handwritingPanel;
    private ConfirmDialog downloadDialog;
    private Drawable searchDrawable;
    private CandidateView parentView;
    private PopupWindow popupWindow;
    private Drawable voiceDrawable;
    private Drawable handwriteDrawable;
    private MiYuIMEService imeService;
    private Drawable contactDrawable;
    private int mLastSelectedType;
    private boolean hideScheduled;
    private boolean longPressPending;
    private Drawable settingsDrawable;
    private Drawable keyboardDrawable;
    private Drawable upArrowDrawable;
    private Drawable downArrowDrawable;
    private Drawable leftArrowDrawable;
    private Drawable correctionDrawable;
    private Drawable rightArrowDrawable;
    private Drawable lockDrawable;
    private Drawable unlockDrawable;
    private Drawable pinDrawable;
    private Drawable addDrawable;
    private Drawable removeDrawable;
    private Drawable translateDrawable;
    private Drawable clipboardDrawable;
    private Drawable highlightBackground;
    private Drawable selectedBackground;
    private Drawable shareDrawable;
    private Drawable normalBackground;
    private TextView statusText;
    private Drawable favoriteDrawable;
    private Drawable historyDrawable;
    private Drawable focusBackground;
    private Drawable popupBackground;
    private Drawable menuDrawable;
    private CharSequence pendingText;
    private int scrollOffset;
    private Drawable refreshDrawable;
    private Drawable tipBackground;
    private Drawable loadingDrawable;
    private Drawable badgeDrawable;
    private Drawable itemBackground;
    private Drawable newTagDrawable;
    private CandidateView linkedView;
    private Drawable topBarBackground;
    private String lastHint;
    private List<CharSequence> candidates;
    private Set<String> blockedWords = null;
    private int totalWidth = 0;
    private int touchDownIndex = -1;
    private int firstVisibleIndex = 0;
    private int lastVisibleIndex = 0;
    private Rect mSelectionRect = new Rect();
    private int touchX = -1;
    private int mTouchY = -1;
    private int downPosition = -1;
    private boolean mDeleteRectSet = false;
    private boolean mHasPrefixText = false;
    private boolean autoHideEnabled = false;
    private int selectedIndex = -1;
    private boolean initialized = false;
    private int popupMode;
    private int candidateState;
    private int lineCount;
    private int lastHintIndex;
    private boolean skipThemeUpdate;
    private int[] labelResIds;
    CandidateHandler handler2;
    List<Drawable> drawables;
    private Resources resources;
    private Drawable suggestionBackground;
    private Drawable fontDrawable;
    private Drawable cursorDrawable;
    private Drawable selectAllDrawable;
    private Drawable copyDrawable;
    private Drawable pasteDrawable;
    private Drawable cutDrawable;
    private Drawable undoDrawable;
    private Drawable redoDrawable;
    private Drawable switchDrawable;
    private Paint paint;

    public void clearHandwriting() {
        // The panel is dismissed before its gesture is reset, and only while it is showing;
        // initialized is cleared and handwrite mode re-applied in every case.
        HandwritingPanel handwritingPanel = this.handwritingPanel;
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

    public void updateComposing(CharSequence text) {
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
        suggestionBackground = DrawableUtils.tintDrawable(ThemeAssets.focusSuggestionBackground);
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
        DrawableUtils.tintDrawable(moreDrawable);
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
        if (contactDrawable != null) {
            DrawableUtils.tintDrawable(contactDrawable);
        }
        if (correctionDrawable != null) {
            DrawableUtils.tintDrawable(correctionDrawable);
        }
        if (newTagDrawable != null) {
            DrawableUtils.tintDrawable(newTagDrawable);
        }
        if (selectedBackground != null) {
            selectedBackground = DrawableUtils.tintDrawable(selectedBackground);
        }
        if (badgeDrawable != null) {
            DrawableUtils.tintDrawable(badgeDrawable);
        }
        // Custom skins filter the cloud icon with the theme's cloud alpha color instead of the
        // regular tint.
        if (ThemeManager.isCustomSkin()) {
            DrawableUtils.applyColorFilter(cloudDrawable, DrawableUtils
                    .createColorFilter(ThemeAssets.cloudTextColorAlpha));
        } else {
            DrawableUtils.tintDrawable(cloudDrawable);
        }
        DrawableUtils.tintDrawable(addDrawable);
        DrawableUtils.tintDrawable(redoDrawable);
        DrawableUtils.tintDrawable(switchDrawable);
        highlightBackground = DrawableUtils.tintDrawable(highlightBackground);
        pressedBackground = DrawableUtils.tintDrawable(pressedBackground);
        DrawableUtils.tintDrawable(removeDrawable);
        DrawableUtils.tintDrawable(pinDrawable);
        DrawableUtils.tintDrawable(upArrowDrawable);
        DrawableUtils.tintDrawable(loadingDrawable);
        try {
            // focusBackground is built from a new drawable taken from the theme's constant state
            // and mutated before tinting, so tinting it does not change the shared ThemeAssets
            // drawable.
            if (ThemeAssets.focusSuggestionBackground != null && ThemeAssets.focusSuggestionBackground.getConstantState() != null && ThemeAssets.focusSuggestionBackground.getConstantState().newDrawable() != null) {
                focusBackground = DrawableUtils.tintDrawable(ThemeAssets.focusSuggestionBackground.getConstantState().newDrawable().mutate());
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

    public void release() {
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
                    if (view.hasMoreCandidate()) {
                        view.getMoreCandidate();
                    }
                    break;

                case 5:
                    if (HandwriteManager.getInstance().isEnabled()
                            && HandwriteManager.getInstance().isPanelShown()) {
                        HandwritingPanel.getInstance().dismiss();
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
                    view.imeService.onKey(-5, (int[]) null);
                    // The message re-posts itself, so one message 11 starts a repeat that keeps
                    // running until the check above fails or message 14 removes it.
                    view.handler2.sendMessageDelayed(view.handler2.obtainMessage(11), 50L);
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
                    view.handler2.removeMessages(11);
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
                    if (HandwriteManager.isPinyinHintEnabled() && view.imeService.isHandwritingShown()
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
                    CandidateView.this.updateVisibleInput(0);
                    break;

                default:
                    break;
            }
        }
    }

    public interface OnCandidateSelectedListener {
        void onCandidateSelected(int code, String label);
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
    }

    /**
     * Data holder only; it has no logic of its own and its fields are filled and read elsewhere.
     */
    static class CandidateSnapshot {
        int[] widths;
        int[] offsets;
        int[] endOffsets;
        List<CharSequence> texts;
        int count;
        int[] flags;
        int[] flags2;
        int[] lengths;
        String key;
        int bottom;
        int startIndex;
        int endIndex;
    }
}
