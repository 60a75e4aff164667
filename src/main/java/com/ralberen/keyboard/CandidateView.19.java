package com.ralberen.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.theme.DefaultTheme;
import com.ralberen.keyboard.theme.Theme;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.view.candidatelayout.CandidateLayout;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import java.util.List;

public class CandidateView extends View {
    public static final int MAX_CANDIDATE_COUNT = 12;
    /**
     * Shared by every instance, unlike overlayPopup.
     */
    private static PopupWindow sharedPopup = null;
    public static final int MODE_DEFAULT2 = 0;
    private static final int NO_SELECTION = -1;
    public static final String SEPARATOR_MARK = "\ue00c";
    public static boolean debugMode = false;
    public static final int MAX_CANDIDATES;
    private Drawable focusBackground;
    private Drawable pressedBackground;
    private Drawable dividerDrawable2;
    private Drawable highlightDrawable;
    private Drawable backgroundDrawable;
    private int mPressedIndex;
    private Drawable cloudBackground;
    private Drawable barBackground;
    private Drawable arrowLeft;
    private Drawable bulletDrawable;
    private CandidateView parentView;
    private MiYuIMEService imeService;
    private Drawable arrowRight;
    private PopupWindow overlayPopup;
    private Drawable arrowDrawable;
    private Drawable leftArrow;
    private Drawable separatorDrawable;
    private Drawable cursorDrawable;
    private Drawable cursorMiddleDrawable;
    private Drawable arrowDown;
    private Drawable expandDrawable;
    private Drawable backgroundDrawable2;
    private Drawable bottomShadowDrawable;
    private Drawable moreDrawable;
    private Drawable expandHandleDrawable;
    private Drawable overlayIcon;
    private Drawable bubbleRight;
    private Drawable bubbleLeft;
    private TextView statusText;
    private Drawable arrowUp;
    private Drawable arrowBack;
    private Drawable cursorDrawable2;
    private Drawable arrowDrawable2;
    private CharSequence pendingText;
    private Rect paddingRect;
    private Drawable cursorStartDrawable;
    private Drawable cornerDrawable;
    private boolean isScrollable;
    private Drawable menuDrawable;
    private Drawable paddingDrawable;
    private Drawable edgeShadowDrawable;
    private Drawable backgroundOverlay;
    private Drawable cursorHandleDrawable;
    private CandidateView parentView2;
    private Drawable dividerDrawable3;
    /**
     * -1 means no touch position has been recorded yet.
     */
    private int lastTouchX = -1;
    /**
     * Starts fully opaque. applyTheme applies this value to the divider, overlay, bar, background,
     * menu and arrow drawables.
     */
    private int alpha = 0xFF;
    private boolean canLongPress = false;
    private int displayMode;
    private boolean hasSuggestions;
    private boolean cloudShown;
    private boolean alphaLocked;
    private CandidateLayout candidateLayout;
    List<Integer> mDrawableWidths;
    private Context context;
    private Resources resources;
    private Drawable highlightDrawable2;
    private Drawable contactDrawable;
    private Drawable helpDrawable;
    private Drawable leftIconDrawable;
    private Drawable fallbackDrawable;
    private Drawable closeDrawable;
    private Drawable dotDrawable;
    private int accentColor;
    private int selectedColor;
    private Drawable doneDrawable;
    private Paint paint;

    public interface CandidateSelectionListener {
        void onCandidateSelected(int index, String element);
    }

    static class CandidateRowInfo {
        int[] offsets;
        int[] widths;
        int[] starts;
        List<CharSequence> candidates;
        int candidateCount;
        int[] ends;
        int[] indices;
        int[] positions;
        String text;
        int totalWidth;
        int firstIndex;
        int lastIndex;
    }

    /**
     * Re-reads every drawable and color from the static Theme and applies this view's alpha to the
     * background layers. It does nothing until both imeService and resources are set, or while
     * alphaLocked is true. It also re-themes parentView2 and parentView.
     */
    public void applyTheme() {
        if(imeService == null || resources == null || alphaLocked) {
            return;
        }
        this.expandDrawable = Theme.deleteIcon;
        DrawableUtils.prepare(this.expandDrawable);
        // The default is written back into the shared static Theme, so every later reader sees it
        // too, not just this view. The missing theme is also reported by name.
        if(Theme.focusBackground == null) {
            Theme.focusBackground = DefaultTheme.createDefault();
            BugTagsManager.INSTANCE.get().sendException(new Exception("pageCandidateSuggestionItemFocusBg null use default theme error theme " + ThemeManager.getThemeName()));
        }
        this.highlightDrawable2 = Theme.focusBackground;
        this.dividerDrawable3 = Theme.dividerBackground;
        if(this.dividerDrawable3 != null) {
            this.dividerDrawable3.setAlpha(this.alpha);
        }
        this.focusBackground = Theme.focusBackground;
        this.backgroundOverlay = Theme.overlayBackground;
        if(this.backgroundOverlay != null) {
            this.backgroundOverlay.setAlpha(this.alpha);
        }
        this.leftArrow = Theme.leftArrow;
        this.dividerDrawable2 = Theme.enterKeyBackground;
        if(Theme.cornerBackground == null) {
            BugTagsManager.INSTANCE.get().sendLog("theme_error_tag", "error theme " + ThemeManager.getThemeName());
        }

        // A fresh instance is taken from the shared constant state before alpha is applied. This
        // keeps the drawable held by Theme itself from being handed out as-is.
        if(Theme.cornerBackground != null && Theme.cornerBackground.getConstantState() != null) {
            this.barBackground = Theme.cornerBackground.getConstantState().newDrawable();
            DrawableUtils.prepare(this.barBackground);
            this.barBackground.setAlpha(this.alpha);
        }

        if(Theme.backgroundDrawable == null || Theme.backgroundDrawable.getConstantState() == null) {
            Theme.getCurrentTheme().releaseResources();
        }
        // When the theme has no background, the previously held background is kept rather than
        // cleared.
        this.backgroundDrawable = Theme.backgroundDrawable == null?this.backgroundDrawable:Theme.backgroundDrawable.getConstantState().newDrawable();
        DrawableUtils.prepare(this.backgroundDrawable);
        this.backgroundDrawable.setAlpha(this.alpha);
        // Each icon below is only swapped for the current theme's version when this view already
        // holds one. A field that is still null is never filled in here.
        if(this.helpDrawable != null) {
            this.helpDrawable = Theme.helpIcon;
            this.helpDrawable.setAlpha(200);
            DrawableUtils.prepare(this.helpDrawable);
        }

        if(this.candidateLayout != null) {
            this.candidateLayout.refreshTheme();
        }

        if(this.contactDrawable != null) {
            this.contactDrawable = Theme.contactIcon;
            this.contactDrawable.setAlpha(200);
            DrawableUtils.prepare(this.contactDrawable);
        }
        if(this.leftIconDrawable != null) {
            this.leftIconDrawable = Theme.iconLeft;
            this.leftIconDrawable.setAlpha(200);
            DrawableUtils.prepare(this.leftIconDrawable);
        }
        if(this.fallbackDrawable != null) {
            this.fallbackDrawable = Theme.fallbackIcon;
            this.fallbackDrawable.setAlpha(200);
            DrawableUtils.prepare(this.fallbackDrawable);
        }
        if(this.closeDrawable != null) {
            this.closeDrawable = Theme.closeIcon;
            this.closeDrawable.setAlpha(200);
            DrawableUtils.prepare(this.closeDrawable);
        }
        if(this.dotDrawable != null) {
            this.dotDrawable = Theme.dotIcon;
            this.dotDrawable.setAlpha(200);
            DrawableUtils.prepare(this.dotDrawable);
        }
        if(this.cursorStartDrawable != null) {
            // The fixed indexes below assume the cursor, bubble, direction, corner, divider and
            // arrow arrays from Theme are each long enough for them.
            this.cursorStartDrawable = Theme.cursorIcons[0];
            DrawableUtils.prepare(this.cursorStartDrawable);
        }
        if(this.cursorMiddleDrawable != null) {
            this.cursorMiddleDrawable = Theme.cursorIcons[1];
            DrawableUtils.prepare(this.cursorMiddleDrawable);
        }
        if(this.cursorHandleDrawable != null) {
            this.cursorHandleDrawable = Theme.cursorIcons[2];
            DrawableUtils.prepare(this.cursorHandleDrawable);
        }
        if(this.expandDrawable != null) {
            this.expandDrawable = Theme.deleteIcon;
            DrawableUtils.prepare(this.expandDrawable);
        }
        if(this.bubbleLeft != null) {
            this.bubbleLeft = Theme.bubbleIcons[0];
            // Here the result of prepare replaces the field, unlike most other calls, which ignore
            // it.
            this.bubbleLeft = DrawableUtils.prepare(this.bubbleLeft);
        }
        if(this.bubbleRight != null) {
            this.bubbleRight = Theme.bubbleIcons[1];
            this.bubbleRight = DrawableUtils.prepare(this.bubbleRight);
        }
        if(this.paddingDrawable != null) {
            this.paddingDrawable = Theme.cloudSuggestionBackground;
            DrawableUtils.prepare(this.paddingDrawable);
            // Copies the new drawable's padding into paddingRect, but only when a rect has already
            // been allocated.
            if(this.paddingRect != null) {
                this.paddingDrawable.getPadding(this.paddingRect);
            }
        }

        if(this.arrowDown != null) {
            this.arrowDown = Theme.directionIcons[2];
            DrawableUtils.prepare(this.arrowDown);
        }
        if(this.arrowLeft != null) {
            this.arrowLeft = Theme.directionIcons[0];
            DrawableUtils.prepare(this.arrowLeft);
        }
        if(this.cloudBackground != null) {
            this.cloudBackground = Theme.cloudSuggestionBackgroundSelected;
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
            this.expandHandleDrawable = this.cloudShown ? Theme.languageIcon: Theme.enterIcon;
            DrawableUtils.prepare(this.expandHandleDrawable);
        }
        if(this.cornerDrawable != null) {
            this.cornerDrawable = Theme.cornerIcons[0];
            DrawableUtils.prepare(this.cornerDrawable);
        }

        if(this.bottomShadowDrawable != null) {
            this.bottomShadowDrawable = this.cloudShown ? Theme.selectedDividers[0]: Theme.dividers[0];
            DrawableUtils.prepare(this.bottomShadowDrawable);
        }
        if(this.edgeShadowDrawable != null) {
            this.edgeShadowDrawable = this.cloudShown ? Theme.selectedDividers[1]: Theme.dividers[1];
            DrawableUtils.prepare(this.edgeShadowDrawable);
        }
        if(this.separatorDrawable != null) {
            this.separatorDrawable = this.cloudShown ? Theme.selectedDividers[2]: Theme.dividers[2];
            DrawableUtils.prepare(this.separatorDrawable);
        }
        if(this.menuDrawable != null) {
            this.menuDrawable = Theme.menuIcon;
            DrawableUtils.prepare(this.menuDrawable);
            this.menuDrawable.setAlpha(this.alpha);
        }
        if(this.cursorDrawable2 != null) {
            this.cursorDrawable2 = Theme.focusBackground;
            this.cursorDrawable2 = DrawableUtils.prepare(this.cursorDrawable2);
        }

        if(this.arrowDrawable2 != null) {
            this.arrowDrawable2 = Theme.arrowDrawable;
            this.arrowDrawable2 = DrawableUtils.prepare(this.arrowDrawable2);
            this.arrowDrawable2.setAlpha(this.alpha);
        }
        if(this.arrowBack != null) {
            this.arrowBack = Theme.arrowIcons[0];
            DrawableUtils.prepare(this.arrowBack);
        }
        if(this.arrowRight != null) {
            this.arrowRight = Theme.arrowIcons[1];
            DrawableUtils.prepare(this.arrowRight);
        }
        if(this.arrowUp != null) {
            this.arrowUp = Theme.arrowIcons[2];
            DrawableUtils.prepare(this.arrowUp);
        }
        if(this.overlayIcon != null) {
            this.overlayIcon = Theme.overlayIcon;
            this.overlayIcon.setAlpha(200);
            DrawableUtils.prepare(this.overlayIcon);
        }
        if(this.arrowDrawable != null) {
            this.arrowDrawable = Theme.arrowIcon;
            this.arrowDrawable.setAlpha(200);
            DrawableUtils.prepare(this.arrowDrawable);
        }
        if(this.cursorDrawable != null) {
            this.cursorDrawable = Theme.deprecatedCloseIcon;
            DrawableUtils.prepare(this.cursorDrawable);
        }
        // Only modes 2 and 0 reassign these. In any other mode, doneDrawable, moreDrawable and
        // accentColor keep whatever they held before.
        if(this.displayMode == 2) {
            this.moreDrawable = Theme.moreIcon;
            this.doneDrawable = Theme.doneIcon;
            this.accentColor = Theme.spaceIconColor;
        } else if(this.displayMode == 0) {
            this.doneDrawable = Theme.spaceBackground;
            this.accentColor = Theme.candidateDividerColor;
        }
        this.selectedColor = Theme.candidateSelectedColor;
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
        DrawableUtils.prepare(this.pressedBackground);
        DrawableUtils.prepare(this.backgroundDrawable2);
        if(this.statusText != null) {
            DrawableUtils.prepare(this.statusText.getBackground());
            DrawableUtils.prepare(this.statusText.getPaint());
        }
        DrawableUtils.prepare(this.moreDrawable);
        DrawableUtils.prepare(this.doneDrawable);
        // This runs after every drawable and color above has been reassigned, so it works with the
        // new theme's values.
        this.updateThemeColors();
        this.resetHandwritingCanvas();
    }

    /**
     * Returns true whenever the popup was showing, even if dismiss threw. Callers can treat a true
     * result as the popup having been handled.
     */
    public boolean hidePopupIfShowing() {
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
                        this.context.getString(R.string.input_punctuations_locked_hint), 0, -1, -1, -1, -1,
                        81, true, -1, false);
            } else {
                DrawableUtils.showToast(this.context,
                        this.context.getString(R.string.input_punctuations_unlocked_hint), 0, -1, -1, -1, -1,
                        81, true, -1, false);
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
                    this.context.getString(R.string.input_punctuations_locked_hint), 0, -1, -1, -1, -1,
                    81, true, -1, false);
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
}
