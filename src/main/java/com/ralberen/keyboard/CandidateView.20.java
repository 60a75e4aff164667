package com.ralberen.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.theme.KeyboardTheme;
import com.ralberen.keyboard.util.DrawableUtils;
import com.cyralin.llibrary.constant.SwitchConfig;
import com.cyralin.llibrary.utils.HandlerUtils;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CandidateView extends View {
    /**
     * Same value as CLOUD_STATE_FAILED. Both match the error case 2 in setCloudSuggestionsState.
     */
    public static final int CLOUD_STATE_ERROR = 2;

    public static final int MODE_DEFAULT = 0;
    public static final int STATE_NONE = 0;

    private static final int DEFAULT_POPUP_MAX_WIDTH = 50;
    public static final int CANDIDATE_PADDING_DP = 5;
    private Context context;
    private Resources resources;
    private int sideMargin;
    /**
     * Volatile so that a thread calling getCandidateTotalWidth sees the latest value written.
     */
    private volatile int contentWidth2;// 所有候选词的总宽度
    /**
     * 存储所有候选词整体占用高度
     */
    private int contentHeight;
    private int displayMode;
    private CharSequence currentText;

    public interface OnSuggestionPickListener {
        void onSuggestionPicked(int index, String word);
    }

    static class CandidateSnapshot {
        List<CharSequence> texts;
        int[] widths;
        int[] endOffsets;
        int[] flags;
        int[] lengths;
        String key;
        int count;
        int[] positions;
        int rowCount;
        int startIndex;
        int bottom;
        int[] offsets;
    }

    private boolean retryingPopup;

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
    public void requestCandidateUpdate() {
        // Message 21 is only queued when none is pending, so repeated calls before it is handled
        // collapse into one refresh.
        if (!this.handler.hasMessages(21)) {
            CandidateHandler handler = this.handler;
            handler.sendMessage(handler.obtainMessage(21));
        }
    }

    public static boolean debugMode = false;
    private static PopupWindow debugPopup;
    private static TextView debugTextView;

    private float cachedScale;
    private MiYuIMEService imeService;
    List<Drawable> drawables;
    private PopupWindow candidateWindow;
    private PopupWindow suggestionPopup;
    private com.ralberen.keyboard.view.CandidateTextView candidateTextView;
    public boolean isRtl;
    private int candidateMode;
    private Drawable paddingDrawable;
    private Rect paddingRect;
    private Drawable cloudBackground;
    private boolean cloudWindowVisible;
    private ImageView cloudIconView;
    private boolean isLoading = false;
    private boolean cloudShown;
    private Drawable backgroundDrawable2;
    private CandidateView parentView2;
    private boolean cloudDirty = false;
    // 1dp 对应的像素数
    public static final float DP_UNIT = DrawableUtils.dpToPx(1.0F);
    private int composingLength;
    private int cloudFirstFitWidth;
    public static final int CLOUD_STATE_FAILED = 2;
    private int cloudHeight;
    private Rect mPaddingRect;
    private int[] elementHeights;
    private int lastFitIndex = 0;
    private List<CharSequence> filteredSuggestions = null;
    private Set<String> blockedWords = null;
    public static final int MAX_CANDIDATE_COUNT = 12;
    private String cloudQuery;
    private int verticalPadding;
    CandidateHandler handler;
    private Paint paint;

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
                        // candidates and then closes the popup through the main handler. The event
                        // is logged even when there is nothing to commit.
                        List<CharSequence> suggestion = getSuggestions();
                        if (suggestion != null && !suggestion.isEmpty()) {
                            if (imeService != null) {
                                imeService.commitSuggestion(imeService.getCurrentInputConnection(), suggestion.get(0));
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
                int compLength = ComposingManager.getInstance().getComposingLength();

                int maxWidth;
                // Width limit for the popup. Handwriting mode with pinyin support gets the full
                // keyboard width. With cloud input enabled it gets half of what is left after
                // sideMargin, otherwise half the keyboard width.
                if (HandwriteManager.isHinPinyinSupported() && imeService.isHandwritingMode()) {
                    maxWidth = imeService.getKeyboardWidth();
                } else if (imeService.isCloudInputEnabled()) {
                    maxWidth = (imeService.getKeyboardWidth() - sideMargin) / 2;
                } else {
                    maxWidth = imeService.getKeyboardWidth() / 2;
                }

                int cursorPosition = imeService.getCursorOffset();
                // A positive offset marks characters 0 to cursorPosition. Zero or a negative
                // offset clears the range with -1, -1.
                if (cursorPosition > 0) {
                    candidateTextView.setCursorRange(0, cursorPosition);
                } else {
                    candidateTextView.setCursorRange(-1, -1);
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
                if (ComposingManager.getInstance().isCursorSyncEnabled()) {
                    // A split cursor position is used only once. It replaces compLength and is
                    // then reset to -1, so later calls fall back to the composing length.
                    if (ComposingManager.getInstance().getSplitCursorPosition() >= 0) {
                        //有切割候选词的光标时，使用切割候选词的光标
                        compLength = ComposingManager.getInstance().getSplitCursorPosition();
                        ComposingManager.getInstance().setSplitCursorPosition(-1);
                    }
                    // The synced cursor is the larger of the service cursor offset and the
                    // composing length.
                    int maxPosition = Math.max(cursorPosition, compLength);
                    ComposingManager.getInstance().setCursorPosition(maxPosition);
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
     * Posts the dismiss to the main handler, so it can be called from any thread. The popup is
     * read when the task runs, not when it is posted.
     */
    public void dismissCandidatePopupAsync() {
        final Handler handler = HandlerUtils.getMainHandler();
        handler.post(new Runnable() {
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
    public void fetchCandidates(int mode, List<SuggestionWordProperty> suggestions) {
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
            boolean switchState = (GeekMiYuAct.GeekFlags.isEnabled() && GeekMiYuAct.GeekFlags.isCloudCandidateForced())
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
        if (previousMode != mode && ComposingManager.getInstance().isComposing() &&
                ComposingManager.getInstance().getComposingView().getText().length() == 1) {
            ComposingManager.getInstance().setCursorPosition(ComposingManager.getInstance().getCursorPosition());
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
        return contentWidth2;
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

        if (!StringUtils.isEmpty(filteredSuggestions)) {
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
                if (null != imeService.getCloudError()) {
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

            paddingDrawable = KeyboardTheme.cloudSuggestionBackground;
            DrawableUtils.prepareBackground(paddingDrawable);
            backgroundDrawable2 = KeyboardTheme.cloudSuggestionBackgroundSelected;
            DrawableUtils.prepareBackground(backgroundDrawable2);
            candidateWindow.setAnimationStyle(0);
            paddingRect = new Rect();
            paddingDrawable.getPadding(paddingRect);
        }
        // The background is chosen again on every call, so a switch of inline mode takes effect
        // the next time the window is fetched.
        if (CandidateSettings.getInstance().isCloudInlineMode()) {
            candidateWindow.setBackgroundDrawable(backgroundDrawable2);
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

    public static final int MAX_CANDIDATES = MAX_CANDIDATE_COUNT;

    private List<CharSequence> candidates;
}
