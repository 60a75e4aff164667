package com.ralberen.keyboard;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.ralberen.keyboard.core.TextEditState;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.theme.ThemeResources;
import com.ralberen.keyboard.util.DrawableUtils;
import java.util.List;

/**
 * Candidate bar that draws the candidate strip with a left button and a right page button, plus a
 * two-row panel of edit buttons.
 */
public class CandidateView extends View {
	public static final int PANEL_ROW_COUNT = 2;
	public static boolean debugMode = false;
	public static final float DP_UNIT = DrawableUtils.dpToPx(1.0F);
	public static final int DEFAULT_SIZE;
	private Drawable layoutBackground;
	private int mPressedIndex;
	Typeface typeface;
	private int sideButtonHeight;
	private volatile int contentWidth;
	//当前输入法
	private MiYuIMEService iME;
	private Rect backgroundPadding;
	private boolean touchDisabled;
	private Drawable pageIconAlt;
	private int targetScrollX;
	private int sideButtonWidth;
	private int candidateTextColor;
	private Drawable pageIconNormal;
	private Drawable expandIcon;
	private Drawable sideButtonPressed;
	private CharSequence pressedCandidate;
	private Drawable leftButtonIcon;
	private boolean isDragging;
	private Drawable sideButtonNormal;
	private Drawable pageIconPressed;
	private Drawable barBackground;
	private Drawable itemBackground;
	private String statusText;
	//候选字列表
	private List<CharSequence> candidates;
	private int touchX = -1;
	private int touchY = -1;
	private int selectedIndex = -1;
	private int[] candidateWidths = new int[0];
	private int[] candidatePositions = new int[0];
	private int backgroundAlpha = 255;
	private boolean longPressPending = false;
	private boolean longPressEnabled = false;
	private boolean highlightSuppressed = false;
	private boolean useKeyBackground = false;
	private boolean layoutInitialized = false;
	private int pointerCount;
	private int[] panelButtonOrder;
	private int[] panelLabelIds;
	CandidateHandler handler;
	private Resources resources;
	private Drawable pressedItemBackground;
	private int defaultTextColor;
	/**
	 * 当前高亮色彩
	 */
	private int pressedTextColor;
	private Paint candidatePaint;
	private int textBaselineOffset;

	public interface OnCandidateListener {
		void onCandidateSelected(int index, String text);
	}

	//按住同一候选字时，延时500ms发送长按消息
	private void scheduleLongPress(int limit, int index) {
		// A long press is scheduled only for the same index already pressed, with one pointer
		// down, no popup showing and none already pending. Indexes at or above limit never
		// qualify.
		if (mPressedIndex == index && longPressEnabled && !longPressPending && !iME.isPopupShowing()
				&& iME.isInputActive() && pointerCount == 1 && mPressedIndex < limit) {
			longPressPending = true;
			// Any earlier message 10 is dropped first, so at most one long-press message is queued
			// at a time.
			this.handler.removeMessages(10);
			CandidateHandler handler = this.handler;
			handler.sendMessageDelayed(handler.obtainMessage(10), 500L);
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
		Paint paint = this.candidatePaint;
		int touchX = this.touchX;
		int touchY = this.touchY;
		// The first column is a seventh of the width and the rest is split into four cells. For
		// example, width 700 gives a 100 px back column and 150 px cells.
		int firstColumnWidth = width / 7;
		int cellWidth = (width - firstColumnWidth) / 4;
		int cellHeight = height / 2;
		this.barBackground.setBounds(0, 0, width, height);
		this.barBackground.draw(canvas);
		Drawable normalDrawable = ThemeResources.normalKeyDrawable;
		Drawable pressedSource = ThemeResources.pressedKeyDrawable;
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
		Drawable backIcon = ThemeResources.backIcon;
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
				// The cell position maps through panelButtonOrder to an action id, and
				// panelLabelIds is indexed by that action id.
				int buttonIndex = row * 4 + column;
				String label = resources.getString(panelLabelIds[panelButtonOrder[buttonIndex]]);
				TextEditState editState = TextEditState.getInstance();
				int action = panelButtonOrder[buttonIndex];
				boolean enabled;
				// Action 4 needs canCut and action 5 needs canCopy. Action 6 shows select-all when
				// allowed, otherwise select-none when there is a selection, and otherwise it is
				// disabled.
				if ((action != 4 || editState.canCut()) && (panelButtonOrder[buttonIndex] != 5 || editState.canCopy())) {
					if (panelButtonOrder[buttonIndex] == 6) {
						if (!editState.canSelectAll()) {
							if (!editState.hasSelection()) {
								enabled = false;
							} else {
								label = resources.getString(R.string.select_none);
								enabled = true;
							}
						} else {
							label = resources.getString(panelLabelIds[panelButtonOrder[buttonIndex]]);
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
						mPressedIndex = panelButtonOrder[buttonIndex];
						cellDrawable = pressedDrawable;
					} else {
						cellDrawable = normalDrawable;
					}
					paint.setColor(ThemeResources.candidateNormalColor);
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
					Drawable deleteIcon = ThemeResources.deleteIcon;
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
			this.layoutBackground.setBounds(0, 0, width, height);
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
		Paint paint = this.candidatePaint;
		int touchX = this.touchX;
		int touchY = this.touchY;
		int scrollX = this.getScrollX();
		boolean dragging = this.isDragging;
		// Vertically centers the text. For example, height 100, text size 40 and offset 10 give a
		// baseline of 65.
		int baseline = (int) (height + this.candidatePaint.getTextSize() - this.textBaselineOffset) / 2;
		int itemBottom = (int) (DP_UNIT * 2.0f) + height;
		boolean overflow = this.hasOverflow();
		// Hit-testing happens while drawing, so the pressed index reflects the most recent draw.
		// It is reset here and set again below.
		this.mPressedIndex = -1;
		// No highlight while dragging, with no recorded touch, or when highlight or touch is
		// turned off.
		boolean highlight = !dragging && touchX != -1 && touchY != -1 && !this.highlightSuppressed;
		if (this.touchDisabled) {
			highlight = false;
		}
		boolean collapsed = !this.iME.isCandidatePageShown();
		if (ThemeManager.isCustomThemeActive() && ThemeResources.themeLoadState == 1) {
			this.itemBackground = this.useKeyBackground ? ThemeResources.normalKeyDrawable : ThemeResources.defaultBarDrawable;
			this.barBackground = this.useKeyBackground ? ThemeResources.pressedBarDrawable : ThemeResources.defaultBarDrawable;
			this.itemBackground = DrawableUtils.mutateDrawable(this.itemBackground);
			this.itemBackground.setAlpha(this.backgroundAlpha);
			this.barBackground = DrawableUtils.mutateDrawable(this.barBackground);
			this.barBackground.setAlpha(this.backgroundAlpha);
		}
		// A null sideButtonNormal serves as the flag for one-time setup of all side-button
		// drawables. sideButtonHeight keeps the height from that first draw.
		if (this.sideButtonNormal == null) {
			this.sideButtonNormal = ThemeResources.defaultBarDrawable;
			this.sideButtonNormal.setAlpha(this.backgroundAlpha);
			// newDrawable().mutate() gives a separate copy, so later changes do not alter the
			// shared theme drawable.
			this.sideButtonPressed = ThemeResources.pressedKeyDrawable.getConstantState().newDrawable().mutate();
			this.expandIcon = ThemeResources.languageIcon;
			this.pageIconNormal = ThemeResources.shadowDrawables[0];
			this.pageIconPressed = ThemeResources.shadowDrawables[1];
			this.pageIconAlt = ThemeResources.shadowDrawables[2];
			this.leftButtonIcon = ThemeResources.cornerDrawables[0];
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
			this.pressedCandidate = "SHOW_IN_PAGE";
			this.mPressedIndex = collapsed ? 65538 : 65539;
		}
		// The page button is checked before this loop, so a press there blocks any candidate
		// highlight under it.
		for (int index = 0; index < size; index++) {
			int itemWidth = this.candidateWidths[index];
			int itemX = this.candidatePositions[index];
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
				this.pressedItemBackground.setBounds(0, rect.top, itemWidth, itemBottom);
				this.pressedItemBackground.draw(canvas);
				canvas.translate(-drawX, -1);
				textColor = this.pressedTextColor;
				this.pressedCandidate = charSequence;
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
		if (this.targetScrollX != scrollX) {
			this.animateScroll();
		}
	}
}
