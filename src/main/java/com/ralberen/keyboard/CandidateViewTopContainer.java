/*
 * A LinearLayout bar above the keyboard that switches between two modes: a tool-menu mode
 * (function button, left content, cancel button and SecondLevelMenu) and a candidate mode (the
 * CandidateView plus a right-side button and an optional GIF toggle). bindService must run after
 * inflation to look up the child views. The right-side views come from a ViewStub that is inflated
 * later, so they stay null for a short time. requestLayout is the central refresh: each pass
 * recomputes backgrounds, visibility and icons from the candidate state, scroll position,
 * clipboard and theme. Touches, long presses, clicks and an animation event feed back into that
 * refresh, and the bar also runs the coin and hint animations.
 */
package com.ralberen.keyboard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberen.keyboard.core.AndromedaEventManager;
import com.ralberen.keyboard.core.AssistPageManager;
import com.ralberen.keyboard.core.AuthManager;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.keyboard.core.GoldTipPopup;
import com.ralberen.biz.bean.GifItemBean;
import com.ralberen.keyboard.bean.ItemViewPojo;
import com.ralberen.keyboard.bean.MenuItemPojo;
import com.ralberen.keyboard.bean.ToolListSort;
import com.ralberen.keyboard.custom.OverlapMiYuImageView;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.handwriting.HandwriteOverlay;
import com.ralberen.keyboard.manage.ContractClipboardContentManager;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.taobao.OnePiexlMiYuAct;
import com.ralberen.keyboard.theme.DefaultTheme;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.GoldTaskView;
import com.ralberen.keyboard.view.SecondLevelMenu;
import com.ralberen.keyboard.view.candidatelayout.CandidateLayout;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.utils.DensityUtils;
import com.cyralin.llibrary.utils.ScreenUtils;
import com.cyralin.llibrary.utils.UiUtils;
import com.cyralin.llibrary.utils.cache.OffsetCacheUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.qiyi.video.svg.event.Event;
import org.qiyi.video.svg.event.EventListener;

/**
 * The class is its own touch listener for functionButton1 and candidateRight, its own click
 * listener for the search and GIF-toggle buttons, and an EventListener for
 * "event_start_candidate_animation".
 */
public class CandidateViewTopContainer extends LinearLayout implements View.OnClickListener, View.OnTouchListener, EventListener {
    /**
     * Set once in bindService to a share of the screen width: 12% in portrait, 9% in landscape.
     * updateRightButtonRegion uses it as the upper bound for the right button width.
     */
    private int candidateRegionWidth;
    /**
     * Equals candidateRegionWidth minus a stored offset. With a 1080 px portrait screen the region
     * is 1080*12/100 = 129, and a stored offset of 29 gives 100. initRightViews applies it only
     * when it is positive.
     */
    private int rightButtonRegionWidth;

    public RelativeLayout candidateTopCandidate;
    private FrameLayout leftContent;
    private ImageButton candidateRightSearch;
    private Context context;
    /**
     * When true, onTouch consumes every event and dismissPopups returns true at once.
     */
    private boolean wholeRegionDisabled = false;
    /**
     * Set by requestLayout in geek mode when the current state's key is consumed. While set,
     * touches are swallowed and dismissPopups returns early.
     */
    private boolean layoutSuspended = false;
    private MiYuIMEService imeService;
    /**
     * Cached menu items. requestLayout fills this list only when it is empty, so refreshTopList
     * and reloadTheme must replace it after the tool order or theme changes.
     */
    private List<ItemViewPojo> topItems = new ArrayList<ItemViewPojo>();
    /**
     * Set by a long press, or by an ACTION_DOWN that closes the auth popup. The next ACTION_UP
     * clears it and returns early, so that release does not also act as a tap.
     */
    private boolean longPressHandled = false;
    private Drawable topBackground;
    private Drawable candidateBackground;
    /**
     * Stored on the 0..255 scale and computed by setBackgroundAlpha. reloadTheme applies it to the
     * backgrounds again.
     */
    private int backgroundAlpha = 255;
    /**
     * Filled from topBackground's padding in reloadTheme and applied to candidateTopCandidate in
     * candidate mode.
     */
    private Rect backgroundPadding = new Rect();
    /**
     * While this is true, requestLayout only records that it was called. The caller reads
     * getRequestLayoutIsRequested and repeats the request after setting this back to false.
     */
    private boolean requestLayoutLater = false;
    private boolean requestLayoutIsRequested = false;

    private CandidateView candidateView;
    private CandidateLayout candidateLayout;
    private ImageView candidateRightCloseGif;
    private View candidateRight;
    private View divider;
    private View candidateRightParent;
    private View keyboardCancel;
    private OverlapMiYuImageView functionButton1;
    private LinearLayout candidateAndGoldParent;
    private GoldTaskView goldTaskView;

    private ImageView goldIcon1;
    private ImageView goldIcon2;
    private ImageView goldIcon3;
    private ImageView goldHint;
    private Drawable scrollBackground;
    private View dividerRight;
    /**
     * Created lazily the first time a deep theme is seen, then reused for the gold task view
     * background.
     */
    private ColorDrawable whiteDrawable;
    private Drawable rightBgDrawable;
    /**
     * Holds the single GIF hint popup. The delayed dismiss sets it back to null, and
     * showGifRemindPopup returns early while it is showing.
     */
    private PopupWindow tipPopupWindow;

    public LinearLayout getCandidateAndGoldParent() {
        return candidateAndGoldParent;
    }

    public GoldTaskView getGoldTaskView() {
        return goldTaskView;
    }

    /**
     * Returns true in every case, so the long press is always consumed. In game mode it does
     * nothing else. Otherwise, outside preview mode, a long press on functionButton1 in the idle
     * state opens settings and sets longPressHandled so that onTouch ignores the release.
     */
    protected View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (!GameKeyboardController.gameModeEnabled) {
                if (imeService.checkPreviewMode(false)) {
                    return true;
                }
                if (v == functionButton1) {
                    if (isCandidateIdle()) {
                        imeService.openSettings();
                        longPressHandled = true;
                    }
                }
            }
            return  true;
        }
    };

    private boolean isCandidateIdle(){
        // State 0 is the state in which requestLayout can show the tool menu and in which onTouch
        // acts on button releases.
        return candidateView.getCandidateState() == 0;
    }

    public CandidateViewTopContainer(Context context) {
        super(context);
    }

    public CandidateViewTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private SecondLevelMenu secondLevelMenu;

    /**
     * The view lookup is guarded by candidateView == null. If no CandidateLayout is found, the
     * guard stays open and the lookup runs again on the next call. The event subscription and the
     * scheduling of initRightViews happen on every call.
     */
    public void bindService(MiYuIMEService service) {

        this.imeService = service;

        // Later work, such as the search launch and the state-list drawable, uses the global
        // AppContext.context rather than the view's own context.
        context = AppContext.context;

        if (candidateView == null) {
            int[] dispSize = DrawableUtils.getScreenSize(context);
            // For example, a 720 px wide portrait screen gives 720*12/100 = 86 px, and a 1920 px
            // landscape screen gives 1920*9/100 = 172 px.
            int widthPercent = MiYuIMEService.isPortraitMode() ? 12 : 9;
            int candidateWidth = dispSize[0] * widthPercent / 100;

            divider = findViewById(R.id.divider);
            if (divider != null) {
                divider.setBackgroundColor(ThemeManager.candidateNormalColor);
                divider.setAlpha(0.2f);
            }
            goldTaskView = (GoldTaskView) findViewById(R.id.gold_task_view);
            candidateAndGoldParent = (LinearLayout) findViewById(R.id.ll_candidate_gold_task_parent);

            candidateRegionWidth = candidateWidth;
            String settingKey = MiYuIMEService.isPortraitMode() ? "candidateview_right_button_region_width" : "landscape_candidateview_right_button_region_width";
            // The stored value is an offset, not a width. updateRightButtonRegion writes
            // candidateRegionWidth minus the width under the same key, so the width survives a
            // restart. A missing key reads as 0 and gives the full region width.
            rightButtonRegionWidth = candidateRegionWidth - SettingsStore.getInt(settingKey, 0);
            rightBgDrawable = UiUtils.getDrawable(R.drawable.bg_candidate_right);
            scrollBackground = UiUtils.getDrawable(R.drawable.ic_suggest_scroll_background);

            candidateTopCandidate = (RelativeLayout) findViewById(R.id.candidate_top_candidate);

            if (candidateView != null) {
                LayoutParams lp = new LinearLayout.LayoutParams(0,
                        LayoutParams.FILL_PARENT, 1);
                candidateView.setLayoutParams(lp);
            }

            functionButton1 = (OverlapMiYuImageView) this.findViewById(R.id.button_function1);
            leftContent = (FrameLayout) findViewById(R.id.fl_left_content);
            goldHint = (ImageView) findViewById(R.id.iv_get_gold_hint);
            secondLevelMenu = (SecondLevelMenu) findViewById(R.id.scrolling1);
            goldIcon1 = (ImageView) findViewById(R.id.ivGetGold);
            goldIcon2 = (ImageView) findViewById(R.id.ivGetGold2);
            goldIcon3 = (ImageView) findViewById(R.id.ivGetGold3);

            // secondLevelMenu is used here without a null check, so the layout must contain
            // R.id.scrolling1.
            secondLevelMenu.setService(this.imeService);

            if (functionButton1 != null) {
                functionButton1.setOnTouchListener(this);
                functionButton1.setOnLongClickListener(onLongClickListener);
            }

            keyboardCancel = findViewById(R.id.keyboard_cancel);
            if (keyboardCancel != null) {
                // Cancel tap only clears the suggestion highlight, and only while suggestions are
                // not suspended. The ACTION_UP branch of onTouch does the rest.
                keyboardCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!imeService.isSuggestionSuspended()) {
                            candidateView.cancelSuggestionHighlight();
                        }
                    }
                });
                // Consumes the long press on the cancel button so that it has no other effect.
                keyboardCancel.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        return true;
                    }
                });
            }
            // If the view is not a CandidateLayout, the failed cast is caught. candidateLayout and
            // candidateView then stay null, and requestLayout stops after super.requestLayout.
            try {
                candidateLayout = (CandidateLayout) this.findViewById(R.id.candidate_layout);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (candidateLayout != null) {
                candidateView = candidateLayout.getCandidateView();
            }

            // A negative value selects the theme's default alpha and lazily creates topBackground
            // and candidateBackground before the first layout pass.
            setBackgroundAlpha(-1);

            AuthManager.getInstance().update();
        }
        AndromedaEventManager.Companion.get().subscribe("event_start_candidate_animation", this);
        // Looper.getQueue exists only from API 23. The idle handler returns false, so it runs once
        // the main queue first goes idle. Older versions wait a fixed 500 ms instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    initRightViews();
                    return false;
                }
            });
        } else {
            UiUtils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initRightViews();
                }
            }, 500);
        }

    }

    /**
     * 异步加载其他可能重的的View
     */
    private void initRightViews() {
        // After the first inflate the stub leaves the hierarchy and findViewById returns null, so
        // a later call does not inflate it again. The search and close-GIF buttons are used
        // without null checks, so the stub's layout must contain both.
        ViewStub stubcandidateRight = (ViewStub) findViewById(R.id.vs_candidate_right);
        if (stubcandidateRight != null) {
            stubcandidateRight.inflate();
        }
        candidateRightParent = findViewById(R.id.candidate_right_parent);
        candidateRight = findViewById(R.id.candidate_right);
        candidateRightSearch = (ImageButton) findViewById(R.id.candidate_right_search);
        candidateRightSearch.setOnClickListener(this);
        candidateRightCloseGif = (ImageView) findViewById(R.id.candidate_right_close_gif);
        candidateRightCloseGif.setOnClickListener(this);
        dividerRight = findViewById(R.id.divider_2);
        if (candidateRight != null) {
            candidateRight.setOnTouchListener(this);
            // A zero or negative width keeps the layout params from the XML.
            if (rightButtonRegionWidth > 0) {
                LayoutParams lp = new LinearLayout.LayoutParams(rightButtonRegionWidth,
                        LayoutParams.FILL_PARENT, 0);
                candidateRight.setLayoutParams(lp);
            }
            candidateRight.setLongClickable(true);
        }
    }

    public CandidateLayout getCandidateLayout() {
        return candidateLayout;
    }

    public CandidateView getCandidateView() {
        return candidateView;
    }

    public void setRequestLayoutLater(boolean laterRequested) {

        requestLayoutLater = laterRequested;
        // Each change of mode starts with no request recorded.
        requestLayoutIsRequested = false;
    }

    public boolean getRequestLayoutIsRequested() {

        return requestLayoutIsRequested;
    }

    /**
     * Hides the assist popup and the phrase bullet popup first on every call. It returns true when
     * the bar is disabled, suspended, not idle or the keyboard is visible; when the auth popup was
     * open and is now dismissed; or when a quick-phrase or emoji popup is showing. Otherwise it
     * returns false. With hideHW in full-screen handwriting, the first two true paths show
     * handwriting again, and the other paths hide it and dismiss the overlay.
     */
    public boolean dismissPopups(boolean hideHW) {

        if (AssistPageManager.INSTANCE.isAssistPopShow()) {
            AssistPageManager.INSTANCE.hideAssistPop();
        }

        KeyBoardPopupWindowManager.Companion.getInstance().hidePhraseBulletPopuWindow();

        if (wholeRegionDisabled || layoutSuspended ||
                !isCandidateIdle() || imeService.isKeyboardVisible()) {

            if (hideHW && HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode()) {
                HandwriteManager.getInstance().setHandwriteVisible(true);
            }
            return true;
        }

        if (AuthManager.getInstance().getPopup() != null && AuthManager.getInstance().getPopup().isShowing()) {

            // Closing the auth popup also clears the function button highlight and the menu
            // selection, so no item stays marked as open.
            AuthManager.getInstance().getPopup().dismiss();
            functionButton1.setSelected(false);
            secondLevelMenu.setSelectIndex(null);

            if (hideHW && HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode()) {
                HandwriteManager.getInstance().setHandwriteVisible(true);
            }
            return true;
        }
        if (hideHW && HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode()) {
            HandwriteManager.getInstance().setHandwriteVisible(false);
            if (HandwriteManager.getInstance().isFullScreenMode()) {
                HandwriteOverlay.getInstance().dismiss();
            }
        }

        if (KeyBoardPopupWindowManager.Companion.getInstance().getMIsQuickphrasePopShow() || KeyBoardPopupWindowManager.Companion.getInstance().getMIsWxEmojiPopupWindowShow()) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized void requestLayout() {

        if (requestLayoutLater) {
            requestLayoutIsRequested = true;
            return;
        }
        // The search button is hidden on every pass. Only the clipboard branch for states other
        // than 1, 3 and 12 shows it again.
        if (candidateRightSearch != null) {
            candidateRightSearch.setVisibility(View.GONE);
        }
        // The parent request goes first, so layout still happens before bindService has found a
        // CandidateView.
        super.requestLayout();

        if (candidateView == null) {
            return;
        }

        // When suggestions are shown, canScroll means the list is scrolled left of its origin: a
        // scrollX of -40 gives 40 > 0, so true. Otherwise, with a width of 600, a range of 900 and
        // scrollX 0, 0+600 < 900 gives true. A range of 0 always gives false.
        int candidatesWidth = getWidth();
        int candidatesWidthWhole = candidateView.computeHorizontalScrollRange();

        boolean hasVisibleCandidates = candidateView.isShowingSuggestions();
        boolean canScroll;

        int currentScrollX = candidateView.getScrollX();
        if (hasVisibleCandidates) {
            currentScrollX = 0 - candidateView.getScrollX();
            canScroll = currentScrollX > 0;
        } else {
            canScroll = candidatesWidthWhole > 0 && (currentScrollX + candidatesWidth < candidatesWidthWhole || candidateView.canDisplayCandidates());
        }

        boolean suggestionInPage = candidateView.getSuggestionsShownInPage();

        boolean geekMode = MiYuIMEService.isGeekMode();
        // In geek mode the service's candidate state decides, not the view's own state.
        int candidateState = geekMode ? imeService.getCurrentCandidateState()
                : candidateView.getCandidateState();

        // When the service reports the key as consumed, the whole visual update below is skipped
        // and only the geek-mode step at the end runs.
        boolean suggestionsCannotShow = imeService.isKeyConsumed(candidateState);

        if (!suggestionsCannotShow) {
            // default view
            boolean whole = (candidateState == 0 && !ContractClipboardContentManager.get().isShowClipboardContent());
            if (whole) {
                // The container's own background is set to alpha 0, so only
                // candidateTopCandidate's background is visible in menu mode.
                Drawable background = this.getBackground();
                if (background != null) {
                    background.setAlpha(0);
                }
                // reset background
                candidateTopCandidate.setBackgroundDrawable(null);
                // Setting null first matters because View.setBackgroundDrawable returns early when
                // given the drawable it already holds. Without it, a reused topBackground would
                // not be applied again.
                candidateTopCandidate.setBackgroundDrawable(DrawableUtils
                        .prepareDrawable(topBackground));
                imeService.attachPopupKeyboardBackground(candidateAndGoldParent);
                //背景设置
                if (goldTaskView != null) {
                    // Deep themes get a white backing behind the gold task view. Other themes
                    // clear it.
                    if (ThemeManager.isDeepTheme()) {
                        if (whiteDrawable == null) {
                            whiteDrawable = new ColorDrawable(Color.WHITE);
                        }
                        goldTaskView.setBackground(whiteDrawable);
                    } else {
                        goldTaskView.setBackground(null);
                    }
                }
            } else {
                // reset background

                Drawable suggestions_background = ThemeManager.keyBackground;
                Drawable suggestions_background_on_pic = ThemeManager.alternateBackground;

                // Both theme drawables must exist and have a ConstantState. If either does not,
                // candidateTopCandidate keeps whatever background it had.
                if (suggestions_background != null && suggestions_background_on_pic != null
                        && suggestions_background.getConstantState() != null
                        && suggestions_background_on_pic.getConstantState() != null) {
                    Drawable.ConstantState suggestionCs = suggestions_background.getConstantState();
                    Drawable.ConstantState suggestionOnPicCs = suggestions_background_on_pic.getConstantState();
                    // Paged suggestions use keyBackground and scrolling suggestions use
                    // alternateBackground. Each pass builds a new instance from the ConstantState
                    // before the alpha is set.
                    Drawable background_drawable = (suggestionInPage ? suggestionCs.newDrawable()
                            : suggestionOnPicCs.newDrawable());
                    DrawableUtils.prepareDrawable(background_drawable);
                    background_drawable.setAlpha(backgroundAlpha);
                    candidateTopCandidate.setPadding(backgroundPadding.left, backgroundPadding.top, backgroundPadding.right, backgroundPadding.bottom);
                    candidateTopCandidate.setBackgroundDrawable(background_drawable);
                }
            }

            // This is null until initRightViews has inflated the stub, so early passes skip all
            // right-button logic.
            if (candidateRightParent != null) {

                if (!suggestionsCannotShow) {
                    // The scroll result is the default. States 1, 3 and 12 and the clipboard case
                    // override it below.
                    boolean is_candidate_rightbutton_shown = canScroll;

                    // For states 1, 3 and 12 the button hides whenever suggestions are visible.
                    // Otherwise checks run in order: state 3 shows it; the service's hide flags
                    // hide it; state 12 or clipboard shows it; disabled paging hides it; paged,
                    // scrollable or overflowing content shows it. Example: state 1, nothing
                    // visible, no flags, a range of 900 over a width of 600 gives shown.
                    if (candidateState == 1 ||
                            candidateState == 3 ||
                            candidateState == 12) {
                        if (hasVisibleCandidates) {
                            is_candidate_rightbutton_shown = false;
                        } else {
                            if (candidateState == 3
                                    || candidateState == 3
                                    && imeService.isHandwritingShown()) {

                                is_candidate_rightbutton_shown = true;
                            } else {
                                if (imeService.shouldHideRightButton() || imeService.isRightButtonSuppressed()) {
                                    is_candidate_rightbutton_shown = false;
                                } else if (candidateState == 12 || ContractClipboardContentManager.get().isShowClipboardContent()) {
                                    is_candidate_rightbutton_shown = true;
                                    if (candidateRightCloseGif != null && candidateRightCloseGif.getVisibility() == View.VISIBLE) {
                                        candidateRightCloseGif.setVisibility(View.GONE);
                                    }
                                    if (dividerRight != null && dividerRight.getVisibility() == View.VISIBLE) {
                                        dividerRight.setVisibility(View.GONE);
                                    }
                                } else if (imeService.isPagingDisabled()) {
                                    is_candidate_rightbutton_shown = false;
                                } else if (suggestionInPage || canScroll || candidatesWidthWhole > candidatesWidth) {
                                    is_candidate_rightbutton_shown = true;
                                } else {
                                    is_candidate_rightbutton_shown = false;
                                }
                            }
                        }

                    } else {
                        // In other states, clipboard content forces the button and search icon on.
                        // Otherwise hiding the GIF toggle is posted to run after this pass, and
                        // visibility stays at canScroll.
                        if (ContractClipboardContentManager.get()
                                .isShowClipboardContent()) {

                            is_candidate_rightbutton_shown = true;
                            if (candidateRightSearch != null) {
                                candidateRightSearch.setVisibility(View.VISIBLE);
                            }
                            if (candidateRightCloseGif != null && candidateRightCloseGif.getVisibility() == View.VISIBLE) {
                                candidateRightCloseGif.setVisibility(View.GONE);
                            }
                            if (dividerRight != null && dividerRight.getVisibility() == View.VISIBLE) {
                                dividerRight.setVisibility(View.GONE);
                            }
                        } else {
                            UiUtils.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (candidateRightCloseGif != null && candidateRightCloseGif.getVisibility() == View.VISIBLE) {
                                        candidateRightCloseGif.setVisibility(View.GONE);
                                    }
                                    if (dividerRight != null && dividerRight.getVisibility() == View.VISIBLE) {
                                        dividerRight.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }

                    candidateRightParent.setVisibility(is_candidate_rightbutton_shown ? View.VISIBLE : View.GONE);
                    if (is_candidate_rightbutton_shown) {
                        // Chooses between the active and inactive variants of the right icon
                        // below.
                        boolean canAutoShow = candidateView.shouldShowCandidates();

                        if (!suggestionInPage) {
                            Drawable foreground_selected_drawable;
                            // State 3 shows the enter icon and marks the right button status as 2.
                            // For a target app, the GIF toggle appears only when it is currently
                            // gone, so the setup and hint below run once per appearance.
                            if (candidateState == 3) {
                                foreground_selected_drawable = ThemeManager.enterIcon;
                                if (candidateView != null) {
                                    candidateView.setRightBtnStatus(2);
                                }
                                if (GifStorage.isTargetApp(imeService.getCurrentPackageName())) {
                                    if (candidateRightCloseGif != null && candidateRightCloseGif.getVisibility() == View.GONE) {
                                        // Falls back to default symbol icons if the theme supplied
                                        // none, and reports the theme name. Index 1 is used when
                                        // GIF is on and index 0 when it is off, the same as in
                                        // onClick.
                                        if (ThemeManager.symbolIcons == null) {
                                            ThemeManager.symbolIcons = DefaultTheme.createSymbolIcons();
                                            BugTagsManager.getInstance().sendException(new Exception("gifPopOnOff null use default theme ,error theme " + ThemeManager.getThemeName()));
                                        }
                                        if (SettingsStore.isGifOn()) {
                                            candidateRightCloseGif.setImageDrawable(ThemeManager.symbolIcons[1]);
                                        } else {
                                            candidateRightCloseGif.setImageDrawable(ThemeManager.symbolIcons[0]);
                                        }
                                        if (ThemeManager.isLightTheme()) {
                                            if (dividerRight != null && dividerRight.getVisibility() == View.GONE) {
                                                dividerRight.setVisibility(View.VISIBLE);
                                            }
                                            // Light themes pull the right button region 30 px to
                                            // the left with a negative margin and give the toggle
                                            // the right-side background.
                                            setRightLayoutMargin(-30);
                                            candidateRightCloseGif.setBackground(rightBgDrawable);
                                        } else {
                                            candidateRightCloseGif.setBackground(scrollBackground);
                                        }
                                        candidateRightCloseGif.setVisibility(View.VISIBLE);
                                        if (dividerRight != null && dividerRight.getVisibility() == View.GONE) {
                                            dividerRight.setVisibility(View.VISIBLE);
                                        }
                                        // The hint itself appears only once overall, because
                                        // showGifRemindPopup checks a stored flag.
                                        showGifRemindPopup();
                                    }
                                }
                            } else if (candidateState == 12
                                    || ContractClipboardContentManager.get().isShowClipboardContent()) {
                                // Clipboard and state 12 also use the enter icon. Here the GIF
                                // toggle and its divider are removed and the margin goes back to
                                // 0.
                                foreground_selected_drawable = ThemeManager.enterIcon;
                                if (dividerRight != null && dividerRight.getVisibility() == View.VISIBLE) {
                                    dividerRight.setVisibility(View.GONE);
                                }
                                if (candidateRightSearch != null && candidateRightCloseGif.getVisibility() == View.VISIBLE) {
                                    candidateRightSearch.setImageDrawable(ThemeManager.searchIcon);
                                }
                                if (candidateRightCloseGif != null && candidateRightCloseGif.getVisibility() == View.VISIBLE) {
                                    setRightLayoutMargin(0);
                                    candidateRightCloseGif.setVisibility(View.GONE);
                                    if (dividerRight != null && dividerRight.getVisibility() == View.VISIBLE) {
                                        dividerRight.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // If either page drawable is missing, the current theme releases
                                // its resources and each missing piece is reported. The checks
                                // after that fill in defaults for whatever is still null.
                                if (ThemeManager.topContainerPageShow == null || ThemeManager.pageShowDrawables == null) {
                                    ThemeManager.getCurrentTheme().releaseResources();
                                    if (ThemeManager.topContainerPageShow == null) {
                                        BugTagsManager.getInstance().sendException(new Exception("candiatePageShowForTopContainer == null reload ,error Theme: " + ThemeManager.getThemeName()));
                                    }
                                    if (ThemeManager.pageShowDrawables == null) {
                                        BugTagsManager.getInstance().sendException(new Exception("candidatePageShow == null reload ,error Theme: " + ThemeManager.getThemeName()));
                                    }
                                }
                                if (ThemeManager.pageShowDrawables == null) {
                                    ThemeManager.pageShowDrawables = DefaultTheme.createPageShowDrawables();
                                    BugTagsManager.getInstance().sendException(new Exception("candidatePageShow == null reload fail use default color ,error Theme: " + ThemeManager.getThemeName()));
                                }
                                if (ThemeManager.topContainerPageShow == null) {
                                    // The state-list drawable is built from entries 0 and 1 of
                                    // pageShowDrawables.
                                    ThemeManager.topContainerPageShow = DrawableUtils
                                            .createStateListDrawable(
                                                    context,
                                                    ThemeManager.pageShowDrawables[0],
                                                    ThemeManager.pageShowDrawables[1],
                                                    ThemeManager.pageShowDrawables[1]);
                                    BugTagsManager.getInstance().sendException(new Exception("candiatePageShowForTopContainer == null reload fail use default color ,error Theme: " + ThemeManager.getThemeName()));
                                }
                                // The active variant is a mutated copy of the shared state list,
                                // so its state changes stay on this button. The inactive variant
                                // is entry 2 of pageShowDrawables.
                                foreground_selected_drawable = (canAutoShow ? ThemeManager.topContainerPageShow
                                        .getConstantState().newDrawable().mutate()
                                        : ThemeManager.pageShowDrawables[2]);

                                if (candidateView != null) {
                                    candidateView.setRightBtnStatus(1);
                                }
                                if (candidateRightCloseGif != null && candidateRightCloseGif.getVisibility() == View.VISIBLE) {
                                    setRightLayoutMargin(0);
                                    candidateRightCloseGif.setVisibility(View.GONE);
                                }
                                if (dividerRight != null && dividerRight.getVisibility() == View.VISIBLE) {
                                    dividerRight.setVisibility(View.GONE);
                                }
                            }
                            // candidate_right must be an ImageView, or this cast throws.
                            DrawableUtils.prepareDrawable(foreground_selected_drawable);
                            ((ImageView) candidateRight).setImageDrawable(foreground_selected_drawable);
                        } else {
                            if (candidateRightCloseGif != null && candidateRightCloseGif.getVisibility() == View.VISIBLE) {
                                setRightLayoutMargin(0);
                                candidateRightCloseGif.setVisibility(View.GONE);
                            }
                            if (dividerRight != null && dividerRight.getVisibility() == View.VISIBLE) {
                                dividerRight.setVisibility(View.GONE);
                            }
                            // For paged suggestions, rightIcons entry 0 is used when candidates
                            // can auto-show and entry 2 otherwise.
                            Drawable foreground_selected_drawable = DrawableUtils.prepareDrawable(ThemeManager.rightIcons[(canAutoShow ? 0 : 2)]);
                            ((ImageView) (candidateRight))
                                    .setImageDrawable(foreground_selected_drawable);
                        }
                    }
                } else {
                    // non-suggestion
                    candidateRightParent.setVisibility(View.GONE);
                }

                if (candidateRightParent != null) {
                    // reset background
                    candidateRightParent.setBackgroundDrawable(null);
                    // The right parent's padding is forced to zero and its background is set again
                    // on every pass.
                    candidateRightParent.setPadding(0, 0, 0, 0);
                    candidateRightParent.setBackgroundDrawable(DrawableUtils
                            .prepareDrawable(candidateBackground));
                }
            }

            // Menu mode shows the function button, left content, cancel button and menu, and hides
            // the candidate view. Candidate mode does the opposite. These fields are used without
            // null checks, so bindService must have found all of them.
            functionButton1.setVisibility(whole ? View.VISIBLE : View.GONE);
            leftContent.setVisibility(whole ? View.VISIBLE : View.GONE);

            keyboardCancel.setVisibility(whole ? View.VISIBLE : View.GONE);
            candidateView.setVisibility(whole ? View.GONE : View.VISIBLE);

            if (whole) {
                if (functionButton1 != null) {
                    Drawable drawable = ThemeManager.popupBackground;
                    DrawableUtils.prepareDrawable(drawable);
                    if (drawable != null && drawable.isStateful()) {
                        // For a stateful drawable, the frame for its current state is prepared
                        // again in a posted task, after the view has applied its drawable state.
                        UiUtils.getHandler().post(new Runnable() {
                            @Override
                            public void run() {

                                DrawableUtils.prepareDrawable(drawable.getCurrent());
                            }
                        });
                    }
                    functionButton1.setImageDrawable(drawable);

                    // After the two blocks below, the red dot shows when the stored new-entry flag
                    // is set or GifStorage reports a red dot. Tapping the function button clears
                    // that flag.
                    boolean flag = SettingsStore.getBoolean("setting_entry_new_flag",
                            false);

                    if (flag) {
                        functionButton1.setRedDot(true);
                    } else {
                        functionButton1.setRedDot(false);
                    }

                    if (flag || GifStorage.hasRedDot()) {
                        functionButton1.setRedDot(true);
                    } else {
                        functionButton1.setRedDot(false);
                    }

                    functionButton1.invalidate();
                }

                // The menu list is built only when empty. A later change in sort order needs
                // refreshTopList.
                if (topItems.size() == 0) {
                    topItems = getTopList();
                    secondLevelMenu.setList(topItems);
                }

                if (keyboardCancel != null) {
                    Drawable drawable = ThemeManager.cancelIcon;
                    DrawableUtils.prepareDrawable(drawable);
                    ImageButton ib = (ImageButton) keyboardCancel;
                    ib.setImageDrawable(drawable);
                }
            }
            secondLevelMenu.setVisibility(whole ? View.VISIBLE : View.GONE);
            if (imeService != null && imeService.getLogger() != null) {
                // The logger timer runs only while the tool menu is showing.
                imeService.getLogger().setTimerEnabled(whole);
            }
        }

        // In geek mode a consumed key closes the window through onWindowChange(false, 0) and
        // suspends touches. Otherwise a candidate refresh is scheduled. Outside geek mode the
        // suspension is always lifted.
        if (geekMode) {
            if (imeService.isKeyConsumed(imeService.getCurrentCandidateState())) {
                imeService.onWindowChange(false, 0);
                layoutSuspended = true;
            } else {
                imeService.scheduleCandidateRefresh();
                layoutSuspended = false;
            }
        } else {
            layoutSuspended = false;
        }

    }

    /**
     * candidateRightParent must already be inflated, and its params must be
     * LinearLayout.LayoutParams, or the cast throws. setLayoutParams calls this container's
     * requestLayout again (ViewGroup.onSetLayoutParams) before the GIF toggle's visibility
     * changes, so an unchanged margin is not set again.
     */
    private void setRightLayoutMargin(int marginLeft) {
        LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) candidateRightParent.getLayoutParams();
        if (lparams != null && lparams.leftMargin != marginLeft) {
            lparams.leftMargin = marginLeft;
            candidateRightParent.setLayoutParams(lparams);
        }
    }

    /**
     * The GIF hint popup stays on screen for 3000 ms.
     */
    private static final int GIF_REMIND_DISMISS_TIME = 3 * 1000;

    /**
     * Shows the GIF toggle hint below this bar, sized from its measured text. The stored flag is
     * set after the first show, so the hint appears only once. Exceptions are caught and printed.
     */
    private void showGifRemindPopup() {
        try {

            if (SettingsStore.isGifOnOffHint()) {
                return;
            }
            if (tipPopupWindow != null && tipPopupWindow.isShowing()) {
                return;
            }
            tipPopupWindow = new PopupWindow(this);
            View view = LayoutInflater.from(imeService).inflate(R.layout.pop_common_remind, null);
            tipPopupWindow.setContentView(view);
            tipPopupWindow.setBackgroundDrawable(null);
            TextView tvRemind = (TextView) view.findViewById(R.id.tv_common_remind);
            final String text = StringUtils.getString(R.string.gif_onoff_hint);
            tvRemind.setText(text);
            tipPopupWindow.setAnimationStyle(R.style.remind_popup_anim);
            tvRemind.setPadding(10, 0, 10, 2);
            Rect bounds = new Rect();
            Paint paint = new Paint();
            paint.setTextSize(tvRemind.getTextSize());
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Text bounds of 200×30 px give a 280×90 popup: 80 px of horizontal room and three
            // text heights.
            int width = bounds.width() + 80;
            tipPopupWindow.setWidth(width);
            tipPopupWindow.setHeight(bounds.height() * 3);
            view.setBackgroundResource(R.drawable.gif_remind_switch);
            int buttonPadding = candidateRightParent.getWidth();
            // The x offset puts the popup's right edge near the right button. On a 1080 px screen
            // with width 280, a 120 px parent and 10 dp = 30 px, it is 1080-280-120+30 = 710.
            PopupWindowCompat.showAsDropDown(tipPopupWindow, this, AppContext.screenWidth - width - buttonPadding + DrawableUtils.dpToPx(10.0F), 0, Gravity.START);
            SettingsStore.setGifOnOffHint(true);
            // Dismisses after 3 s and clears the field, so a later call can build a new popup. A
            // failure during dismiss is caught.
            UiUtils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        tipPopupWindow.dismiss();
                        tipPopupWindow = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, GIF_REMIND_DISMISS_TIME);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In game mode in landscape (isPort false), a fixed game ID list is used. Every other case
     * uses the user-sorted list. IDs that AuthManager does not resolve are skipped, and each item
     * found is updated before it is added.
     */
    private List<ItemViewPojo> getTopList() {
        int idArray[] = null;
        if (GameKeyboardController.gameModeEnabled && !OffsetCacheUtils.getInstance().isPort()) {

            if (GameKeyboardController.gameModeEnabled) {
                idArray = MenuItemPojo.TOP_LIST_ITEM_ID_GAME;
            } else {
                idArray = MenuItemPojo.TOP_LIST_ITEM_ID_SEQ;
            }

            List<ItemViewPojo> lists = new ArrayList<ItemViewPojo>();
            for (int itemId : idArray) {
                ItemViewPojo item = AuthManager.getInstance().getItemById(itemId);
                if (item != null) {
                    item.update();
                    lists.add(item);
                }
            }
            return lists;
        } else {
            return getSortTopList();
        }
    }

    /**
     * get(i) is a lookup by key, so the loop visits keys 0 to size-1 in order. Only entries marked
     * for display and known to AuthManager become menu items.
     */
    private List<ItemViewPojo> getSortTopList() {

        SparseArray<ToolListSort.ToolSortItem> toolListSortArray = ToolListSort.getInstance().getToolListSortArray();

        List<ItemViewPojo> lists = new ArrayList<ItemViewPojo>();
        for (int i = 0; i < toolListSortArray.size(); i++) {
            ToolListSort.ToolSortItem item = toolListSortArray.get(i);
            if (item != null) {
                if (item.getDisplay()) {
                    ItemViewPojo view = AuthManager.getInstance().getItemById(item.getIndex());
                    if (view != null) {
                        view.update();
                        lists.add(view);
                    }
                }
            }
        }

        // 额外数据
        //这部分要么有要么是最右边
        ItemViewPojo extraItem = AuthManager.getInstance().getExtraItem();
        // The extra item, when there is one, always goes last in the list.
        if (extraItem != null) {
            extraItem.update();
            lists.add(extraItem);
        }

        return lists;
    }

    public static int[] getToolListSortSeq() {
        // Gives callers the sort-order ID sequence defined in MenuItemPojo.
        return MenuItemPojo.TOP_LIST_ITEM_ID_SEQ_BY_SORT;
    }


    /**
     * Rebuilds the menu list from the current mode and sort order, then pushes it to the menu and
     * redraws it.
     */
    public void refreshTopList() {
        topItems = getTopList();

        if (secondLevelMenu != null) {
            secondLevelMenu.setList(topItems);
            secondLevelMenu.refresh();
            secondLevelMenu.invalidate();
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {

        // Every background assigned to this container goes through DrawableUtils.prepareDrawable
        // first. A null drawable clears the background without that step.
        if (drawable != null)
            DrawableUtils.prepareDrawable(drawable);
        super.setBackgroundDrawable(drawable);
    }

    /**
     * Restores the composing text 50 ms after a right-button press in full-screen handwriting.
     * removeCallbacks runs before each post, so at most one restore is pending.
     */
    private Runnable delayedHideTask = new Runnable() {
        @Override
        public void run() {
            ComposingManager.getInstance().restoreComposing();
        }
    };

    /**
     * Clears the candidates and the menu selection.
     */
    public void selectView(View v) {
        selectViewWithState(v, false);
    }

    /**
     * With select true the given view becomes the menu's selected item. With false the selection
     * is cleared. The function button loses its highlight either way.
     */
    public void selectViewWithState(View v, boolean select) {

        imeService.clearCandidates();

        functionButton1.setSelected(false);
        secondLevelMenu.setSelectIndex(select ? v : null);
    }

    /**
     * Reads the configured width and clamps it to the region. With a region of 129, a setting of
     * 200 gives 129 and a setting of 90 gives 90. A setting of 0 or less keeps the current width.
     * Only a real change is stored and applied to candidateRight.
     */
    public void updateRightButtonRegion() {

        int settingRightWidth = CandidateSettings.getRightWidth();
        int rightButtonRegionWidthOld = rightButtonRegionWidth;

        if (settingRightWidth > candidateRegionWidth) {
            rightButtonRegionWidth = candidateRegionWidth;
        } else if (settingRightWidth > 0) {
            rightButtonRegionWidth = settingRightWidth;
        }

        if (rightButtonRegionWidthOld != rightButtonRegionWidth) {
            String settingKey = MiYuIMEService.isPortraitMode() ? "candidateview_right_button_region_width"
                    : "landscape_candidateview_right_button_region_width";
            // The stored value is the offset, the inverse of the calculation in bindService.
            SettingsStore.setInt(settingKey,
                    candidateRegionWidth - rightButtonRegionWidth);
            if (candidateRight != null) {
                LayoutParams lp = new LinearLayout.LayoutParams(rightButtonRegionWidth,
                        LayoutParams.FILL_PARENT, 0);
                candidateRight.setLayoutParams(lp);
            }
        }
    }

    public int getRightButtonRegionWidth() {
        return rightButtonRegionWidth;
    }

    public void setWholeRegionDisable(boolean disable) {
        // A flag only, read by onTouch and dismissPopups.
        wholeRegionDisabled = disable;
    }

    /**
     * Moves the hint 0 → -30 → 0 px over one second with a bounce. Android calls onAnimationEnd
     * after a cancel as well, so the hint is hidden either way.
     */
    public void bounceGoldHint() {
        try {
            goldHint.setVisibility(TextView.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(goldHint, "translationY", 0, -30, 0);
            animator.setDuration(1000);
            animator.setInterpolator(new BounceInterpolator());
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    goldHint.setVisibility(TextView.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (wholeRegionDisabled)
            return true;
        if (layoutSuspended)
            return true;
        if (imeService != null && imeService.isLatinKeyboardShown())
            return true;

        boolean candidateOnly = false;

        if (candidateView.getCandidateState() == 1 ||
                candidateView.getCandidateState() == 3) {
            candidateOnly = !candidateView.shouldShowCandidates();
            if (candidateOnly && v == candidateRight) {
                return true;
            }

            if (candidateView.isCandidateHidden()) {
                return true;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // ACTION_DOWN resets the long-press marker. When the auth popup is open, this press
            // only closes it, and the release is ignored. Otherwise the function button is
            // highlighted only when it is the view being touched.
            longPressHandled = false;

            imeService.onCandidateTouchDown();
            if (AuthManager.getInstance().getPopup() != null
                    && AuthManager.getInstance().getPopup().isShowing()) {
                AuthManager.getInstance().hidePopup(false);
                longPressHandled = true;
                return true;
            } else {
                boolean selected = v == functionButton1;
                functionButton1.setSelected(selected);
            }

            // A right-button press outside preview mode shows the pressed background, then acts by
            // state. In state 3 it refreshes if handwriting is ready, or else runs the idle task.
            // State 12 and clipboard refresh. Paged state 1 collapses or updates the
            // more-candidates hint. State 2 calls reset2, and any other state goes to the next
            // page.
            if (v.getId() == R.id.candidate_right && !imeService.checkPreviewMode(false)) {
                Drawable pressDrawable = DrawableUtils.prepareDrawable(ThemeManager.rightPressedBackground);
                candidateRight.setBackgroundDrawable(pressDrawable);

                if (ContractClipboardContentManager.get().isShowClipboardContent()) {
                    EventTracker.getInstance().track("164");
                }
                if (candidateView.getCandidateState() == 3) {
                    if (imeService.isHandwritingReady()) {
                        imeService.refreshCandidates(true);
                    } else {
                        imeService.scheduleIdleTaskNow();
                    }
                } else if (candidateView.getCandidateState() == 12 || ContractClipboardContentManager.get().isShowClipboardContent()) {
                    imeService.refreshCandidates(true);
                } else {
                    if (candidateView.getCandidateState() == 1 ||
                            candidateView.getCandidateState() == 3) {
                        if (candidateView.getSuggestionsShownInPage()) {
                            candidateView.dismissMoreCandidates();
                        } else {
                            candidateView.updateMoreCandidateHint();
                        }
                    } else {
                        if (candidateView.getCandidateState() == 2) {
                            candidateView.reset2();
                        } else {
                            candidateView.scrollToNextPage();
                        }
                    }

                    if (HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode()) {
                        final int delay = 50;
                        com.cyralin.llibrary.utils.UiUtils.getHandler().
                                removeCallbacks(delayedHideTask);
                        com.cyralin.llibrary.utils.UiUtils.getHandler().
                                postDelayed(delayedHideTask, delay);
                    }

                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // ACTION_UP first asks the service to redraw the keyboard. A handled long press ends
            // here and returns false.
            imeService.refreshKeyboardView();
            if (longPressHandled) {
                longPressHandled = false;
                return false;
            }

            boolean updateDrawable = true;

            // Release actions happen only in state 0.
            if (isCandidateIdle()) {
                int resId = v.getId();
                if (resId == R.id.button_function1) {
                    // In preview mode the function button press is undone and no relayout follows.
                    if (null != imeService && imeService.checkPreviewMode(false)) {
                        functionButton1.setSelected(false);
                        updateDrawable = false;
                    } else {
                        // Clears the new-entry flag that drives the red dot. The auth popup opens
                        // only while the keyboard is not visible, and the event ID depends on game
                        // mode.
                        SettingsStore.setBoolean("setting_entry_new_flag", false);
                        if (!imeService.isKeyboardVisible()) {
                            AuthManager.getInstance().showPopup(v);
                        }
                        EventTracker.getInstance().track(GameKeyboardController.gameModeEnabled ? "253" : "17");
                        GifStorage.setAdEnabled(false);
                    }
                } else if (resId == R.id.candidate_right) {
                    //do nothing
                } else if (resId == R.id.keyboard_cancel) {
                    // The cancel button dismisses the full-screen handwriting overlay and
                    // refreshes candidates if they were suspended.
                    if (HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode()) {
                        HandwriteOverlay.getInstance().dismiss();
                    }

                    if (imeService != null && imeService.isSuggestionSuspended()) {
                        candidateView.refreshCandidates2();
                    }
                }
            }

            if (v == candidateRight) {
                // Releasing the right button restores a transparent background instead of the
                // pressed one and skips the relayout.
                candidateRight.setBackgroundResource(android.R.color.transparent);
                updateDrawable = false;
            }

            if (updateDrawable) {
                // The relayout rebuilds icons and visibility for the state this touch left behind.
                requestLayout();
            }

        }
        // Returning false lets the touched view's own handling, including long-click detection,
        // continue.
        return false;
    }

    // Opens a search for the first suggestion
    private void startSearchSuggestion() {
        // Only the first suggestion is used, and empty or whitespace-only text launches nothing.
        // The text is passed with mode 4 and the stored context.
        if (imeService == null) {
            return;
        }
        CandidateView view = imeService.getCandidateView();
        if (view != null) {
            List<CharSequence> suggestions = view.getSuggestions();
            if (suggestions != null && !suggestions.isEmpty()) {
                CharSequence first = suggestions.get(0);
                if (!TextUtils.isEmpty(first) && !TextUtils.isEmpty(first.toString().trim())) {
                    OnePiexlMiYuAct.startActivityToTbByUrl(context, first.toString(), 4);
                }
            }
        }
    }

    /**
     * AuthManager is updated before the list is rebuilt so that getTopList resolves items under
     * the new theme. Game mode sizes the menu to the item count for both arguments; otherwise it
     * uses 5 and 6.
     */
    public void reloadTheme() {
        if (topItems != null) {
            topItems.clear();
        }
        secondLevelMenu.clearItems();
        AuthManager.getInstance().update();
        topItems = getTopList();
        if (GameKeyboardController.gameModeEnabled) {
            int size = topItems.size();
            secondLevelMenu.setItemCount(size, size);
        } else {
            secondLevelMenu.setItemCount(5, 6);
        }
        secondLevelMenu.setList(topItems);
        secondLevelMenu.refresh();
        if (candidateView != null) {
            candidateView.applyTheme();
        }
        // Replaces both backgrounds and applies the current alpha. The top background's padding is
        // captured for requestLayout's candidate mode. The theme must provide
        // candidateRightBackground, since it is dereferenced directly.
        topBackground = ThemeManager.alternateBackground;
        topBackground = DrawableUtils.prepareDrawable(topBackground);
        if (topBackground != null) {
            topBackground.setAlpha(backgroundAlpha);
            topBackground.getPadding(backgroundPadding);
        }
        candidateBackground = ThemeManager.candidateRightBackground.getConstantState().newDrawable();
        DrawableUtils.prepareDrawable(candidateBackground);
        if (candidateBackground != null) {
            candidateBackground.setAlpha(backgroundAlpha);
        }
        if (divider != null) {
            divider.setBackgroundColor(ThemeManager.candidateNormalColor);
            divider.setAlpha(0.2f);
        }
    }

    /**
     * Closes the auth panel if it is open, then runs a full refresh pass.
     */
    public void hidePanelAndRelayout() {
        if (AuthManager.getInstance().isPanelShowing()) {
            AuthManager.getInstance().hidePanel();
        }
        requestLayout();
    }

    /**
     * Refreshes the menu layout, the auth items, the divider colour, the candidate layout and the
     * theme, then runs requestLayout last so the pass sees all of them.
     */
    public void refreshLayout() {
        if (secondLevelMenu != null) {
            secondLevelMenu.updateLayout();
            secondLevelMenu.refresh();
            secondLevelMenu.invalidate();
        }
        AuthManager.getInstance().refreshItems();
        if (divider != null) {
            divider.setBackgroundColor(ThemeManager.candidateNormalColor);
            divider.setAlpha(0.2f);
        }
        if (candidateLayout != null) {
            candidateLayout.refreshLayout();
        }
        if (candidateView != null) {
            candidateView.applyTheme();
        }
        requestLayout();
    }

    public int getCandidateViewWidth() {
        // Requires bindService to have found a CandidateView.
        return candidateView.getWidth();
    }

    // alphaPercent is 0..100; a negative value uses the theme default
    public void setBackgroundAlpha(int alphaPercent) {
        if (alphaPercent < 0) {
            alphaPercent = ThemeManager.defaultAlphaPercent;
        }
        // For example, 80 gives 80*255/100 = 204, 100 gives 255 and 0 gives 0. Backgrounds are
        // created only when missing; reloadTheme replaces them. CandidateLayout receives the
        // percent, not the 0..255 value.
        backgroundAlpha = alphaPercent * 255 / 100;
        if (topBackground == null) {
            topBackground = ThemeManager.alternateBackground;
            DrawableUtils.prepareDrawable(topBackground);
        }
        if (topBackground != null) {
            topBackground.setAlpha(backgroundAlpha);
        }
        if (candidateBackground == null) {
            candidateBackground = ThemeManager.candidateRightBackground.getConstantState().newDrawable();
            DrawableUtils.prepareDrawable(candidateBackground);
        }
        if (candidateBackground != null) {
            candidateBackground.setAlpha(backgroundAlpha);
        }
        if (candidateLayout != null) {
            candidateLayout.setBackgroundAlpha(alphaPercent);
        }
    }

    public void updateMenuLayoutWidth() {
        if (secondLevelMenu != null) {
            // The menu gets two thirds of the service's available width, for example 600 px out of
            // 900.
            secondLevelMenu.setLayoutWidth(imeService.getAvailableWidth() * 2 / 3);
            secondLevelMenu.updateLayout();
        }
    }

    @Override
    public void onClick(View v) {
        // The search button launches a search for the first suggestion. The GIF toggle flips the
        // stored setting. Turning it off clears GIF candidates and resets the session. Turning it
        // on restarts the input view unless in full-screen handwriting or landscape. The icon
        // matches requestLayout: 1 for on, 0 for off.
        switch (v.getId()) {
            case R.id.candidate_right_search:
                startSearchSuggestion();
                EventTracker.getInstance().track("163");
                break;
            case R.id.candidate_right_close_gif:
                boolean isOnOpen = SettingsStore.isGifOn();
                SettingsStore.setGifOn(!isOnOpen);
                String state;
                if (isOnOpen) {
                    if (imeService != null) {
                        imeService.clearGifCandidates();
                        imeService.resetSession(true);
                    }
                    candidateRightCloseGif.setImageDrawable(ThemeManager.symbolIcons[0]);
                    // The reported state is "1" when the switch was just turned off and "0" when
                    // it was turned on.
                    state = "1";
                } else {
                    // re-initialize the input view unless in full-screen handwriting or landscape
                    if (imeService != null) {
                        if (!HandwriteManager.getInstance().isFullScreenMode() && !ScreenUtils.isLandscape(UiUtils.getContext())) {
                            imeService.onStart();
                        }
                    }
                    candidateRightCloseGif.setImageDrawable(ThemeManager.symbolIcons[1]);
                    state = "0";
                }
                reportGifSwitch(state);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onTouchListener != null) {
            onTouchListener.onTouch(CandidateViewTopContainer.this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private OnTouchListener onTouchListener;

    /**
     * Replaces any earlier listener. Passing null stops the extra callback.
     */
    public void setOnTouch(OnTouchListener onTouch) {
        onTouchListener = onTouch;
    }

    /**
     * 动图打开与关闭点击事件
     */
    private void reportGifSwitch(String state) {
        // Sends the GIF switch state as a tracked click event.
        EventTracker.getInstance().track("20000800",
                "entry", "switchstate",
                "switchstate",
                state,
                "click");
    }

    public pl.droidsonroids.gif.GifDrawable getGifDrawable() {
        // Returns null when there is no menu or the menu has no GIF drawable.
        if (secondLevelMenu != null) {
            return secondLevelMenu.getGifDrawable();
        }
        return null;
    }

    /**
     * The GIF state changed (a GIF was sent, playback started or stopped): the animated tool icon
     * and the bar are drawn again.
     */
    public void refreshGif() {
        pl.droidsonroids.gif.GifDrawable drawable = getGifDrawable();
        if (drawable != null) {
            drawable.invalidateSelf();
        }
        invalidate();
    }

    public void showAssistPop(MiYuIMEService ime) {
        AssistPageManager.INSTANCE.initAssistPage(ime, this);
    }

    public void showGifList(MiYuIMEService ime, List<GifItemBean> bean, int startX, int currentIndex, boolean moveScreen, boolean fromSecondLevel) {
        // Returns without showing while the gold task runs without guidance enabled, or while a
        // quick-phrase or emoji popup is open. The list must be an ArrayList. Any exception,
        // including a failed cast, turns the GIF flag off, shows the tool page instead and reports
        // the error.
        try {
            if (goldTaskView != null) {
                if (goldTaskView.isRunning()) {
                    if (!GifStorage.isGuidanceEnabled()) {
                        return;
                    }
                }
            }
            if (KeyBoardPopupWindowManager.Companion.getInstance().getMIsQuickphrasePopShow() ||
                    KeyBoardPopupWindowManager.Companion.getInstance().getMIsWxEmojiPopupWindowShow()) {
                return;
            }
            AssistPageManager.INSTANCE.showGifList(ime, (ArrayList<GifItemBean>) bean, this, goldTaskView, startX, currentIndex, moveScreen, fromSecondLevel);
        } catch (Exception e) {
            //异常关闭动图功能
            GifStorage.setGifFlag(false);
            invalidate();
            //显示工具栏
            AssistPageManager.INSTANCE.initAssistPage(ime, this);
            BugTagsManager.getInstance().sendException(e);
        }
    }

    public void hideAssistPop() {
        AssistPageManager.INSTANCE.hideAssistPop();
    }

    public void reset() {
        // Hides the assist popup and resets the menu items, for example when the input session
        // starts again.
        hideAssistPop();
        if (secondLevelMenu != null) {
            secondLevelMenu.resetItems();
        }
    }

    public boolean isGifShowing() {
        // True while the assist page popup, which holds the GIF list, is showing.
        return AssistPageManager.INSTANCE.isAssistPopShow();
    }

    public String getScImgs() {
        return AssistPageManager.INSTANCE.getScImgs();
    }


    public void releaseGif(){
        AssistPageManager.INSTANCE.clearGifDrawable();
    }

    public void setSecondLevelIndex(int index) {
        if (secondLevelMenu != null) {
            secondLevelMenu.setSelectedPosition(index);
        }
    }

    public SecondLevelMenu getSecondLevelMenu() {

        return secondLevelMenu;
    }

    /**
     * An animation event that arrives before the bar is ready is held back. Several such events
     * become a single bounce when notifyShown(true) is called.
     */
    private boolean animationReady = false;
    private boolean pendingAnimation = false;

    public void notifyShown(boolean ready) {
        // Becoming ready plays at most one held-back bounce and scrolls the menu back to its
        // start. Setting this to false holds back later events again.
        animationReady = ready;
        if (ready && pendingAnimation) {
            bounceGoldHint();
            pendingAnimation = false;
        }
        if (ready && secondLevelMenu != null) {
            //复原二级栏位置
            secondLevelMenu.resetScroll();
        }
    }

    @Override
    public void onNotify(Event event) {
        if (event == null) {
            return;
        }
        // Other events are ignored. The readiness check runs inside a task posted to the UiUtils
        // handler, so the flag is read there, not on the caller's thread.
        if ("event_start_candidate_animation".equals(event.getName())) {
            UiUtils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (animationReady) {
                        bounceGoldHint();
                    } else {
                        pendingAnimation = true;
                    }
                }
            });
        }
    }

    /***
     * 播放领取金币动画,金币提示动画
     */
    public void playGoldAnimation(final String text) {
        // Three coin icons start 0, 50 and 100 ms apart, with final Y values 20 above, at and 20
        // below goldIconY. The X and Y targets are computed only while they are still zero, then
        // cached.
        goldIcon1.setVisibility(VISIBLE);
        goldIcon2.setVisibility(VISIBLE);
        goldIcon3.setVisibility(VISIBLE);
        layoutGoldIcons();
        if (goldTranslateX == 0 && goldIcon1 != null && functionButton1 != null) {
            // For example, icon x 900, button x 20 and width 90 give 900-20-30 = 850 px of
            // leftward travel.
            goldTranslateX = (goldIcon1.getX() - functionButton1.getX()) - (functionButton1.getWidth() / 3);
        }
        if (goldIconY == 0 && goldIcon1 != null && functionButton1 != null) {
            goldIconY = goldTaskView.getY() + functionButton1.getHeight();
        }
        createGoldAnimator(1, text, goldIconY - 20, goldIcon1).start();

        UiUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createGoldAnimator(2, text, goldIconY, goldIcon2).start();
            }
        }, 50);
        UiUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createGoldAnimator(3, text, goldIconY + 20, goldIcon3).start();
            }
        }, 100);
    }

    /**
     * The icons are square, with a side equal to the gold task view's height capped at 20 dp, or
     * 10 dp while that height is 0. At density 3, a 75 px bar gives 60 px and a zero height gives
     * 30 px.
     */
    private void layoutGoldIcons() {
        if (goldTaskView == null || goldIcon1 == null || goldIcon2 == null || goldIcon3 == null) {
            return;
        }
        int goldTaskHeight = goldTaskView.getHeight();
        int width = goldTaskHeight > 0 ? goldTaskHeight : DensityUtils.dpToPx(10);
        int maxWidth = DensityUtils.dpToPx(20);
        width = Math.min(width, maxWidth);
        int height = width;
        setViewSize(goldIcon1, width, height);
        setViewSize(goldIcon2, width, height);
        setViewSize(goldIcon3, width, height);
    }

    private void setViewSize(View view, int width, int height) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        // Only RelativeLayout parameters are resized. Icons in other parents keep their size.
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Cached animation targets. Zero means not yet computed, and both stay fixed after the first
     * animation.
     */
    float goldTranslateX;
    float goldIconY;

    private AnimatorSet createGoldAnimator(int index, final String text,
                                           final float iconY, final ImageView icon) {
        // Each icon moves left by goldTranslateX, rises 30 px before settling at iconY, spins once
        // about Y and scales 1 → 1.5 → 0.5, all within one second.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(icon, "translationX", -goldTranslateX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(icon, "translationY", 0, -30, iconY);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(icon, "rotationY", 0, 360);
        ObjectAnimator sxa = ObjectAnimator.ofFloat(icon, "scaleX", 1.0F, 1.5F, 0.5F);
        ObjectAnimator sya = ObjectAnimator.ofFloat(icon, "scaleY", 1.0F, 1.5F, 0.5F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotation, animatorX, animatorY, sxa, sya);
        animatorSet.setDuration(1000);
        final int finalIndex = index;
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Every icon is reset when it ends. Only the third, and last started, shows the
                // tip: the given text plus a fixed suffix.
                resetGoldIcon(icon);
                if (finalIndex == 3) {
                    setGoldTips(text + "金币已到账");
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                resetGoldIcon(icon);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        return animatorSet;
    }

    /**
     * Translation is cleared, so the next playGoldAnimation starts from the icon's layout
     * position.
     */
    private void resetGoldIcon(ImageView icon) {
        if (icon != null) {
            icon.setTranslationX(0);
            icon.setTranslationY(0);
            icon.setVisibility(GONE);
        }
    }


    /**
     * 显示气泡文字
     */
    public void setGoldTips(String text) {
        // Nothing is shown for empty text or before the gold task view exists. Each call creates
        // and shows its own popup.
        if (goldTaskView != null && !StringUtils.isEmpty(text)) {
            GoldTipPopup goldTipsPop = new GoldTipPopup();
            goldTipsPop.setText(text);
            goldTipsPop.show(false);
        }
    }
}
