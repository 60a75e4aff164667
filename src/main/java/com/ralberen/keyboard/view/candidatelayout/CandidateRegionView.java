/*
 * Draws text labels at rectangles supplied by a CandidateRegionCalculateHelper, scrolling along
 * the helper's orientation with the View's own scroll. The helper works in content coordinates
 * starting at 0: drawing adds the padding, and touch handling adds the scroll and subtracts the
 * padding before asking getIndexAt. A press arms a long-press timer; moving past the touch slop
 * turns it into a drag, and a release that was neither a drag nor a long press counts as a tap.
 * Until a helper is set, nothing is drawn and touches go to the default View handling.
 */
package com.ralberen.keyboard.view.candidatelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralberen.keyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The category selector of the candidate layout: a row of labels (a column for the second menu)
 * placed by its calculate helper, scrolled by dragging. A tap selects a label and tells the
 * listener; a long press tells the long-press listener.
 */
public class CandidateRegionView extends View {

	public interface OnItemSelectedListener {
		void onItemSelected(int index, CharSequence text);
	}

	public interface OnLongItemSelectedListener {
		void onLongItemSelected(int index, CharSequence text);
	}

	/**
	 * setItems copies the given list into this one. getItems returns this live list, and changing
	 * it directly skips the scroll clamp and redraw.
	 */
	private final List<CharSequence> items = new ArrayList<CharSequence>();
	private CandidateRegionCalculateHelper calculateHelper;
	private OnItemSelectedListener onItemSelectedListener;
	private OnLongItemSelectedListener onLongItemSelectedListener;
	private InputMethodService imeService;
	/**
	 * Both values are -1 when no item is selected or pressed.
	 */
	private int selectedId = -1;
	private int pressedIndex = -1;
	// A tap keeps its item selected (categories); else the item shows pressed only while touched.
	private boolean shouldKeepSelected = true;
	private boolean hasClearBtn = false;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int normalColor;
	private final int selectedColor;
	private final int touchSlop;
	private float downX;
	private float downY;
	/**
	 * The scroll offset at the moment of the press; a drag moves it by the finger's travel along
	 * the axis.
	 */
	private int downScroll;
	private boolean dragging;
	/**
	 * Set when the long-press callback fires, so the following release is not also reported as a
	 * tap.
	 */
	private boolean longPressed;

	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			// The index is checked again because the items may have changed during the timeout.
			if (pressedIndex >= 0 && pressedIndex < items.size()
					&& onLongItemSelectedListener != null) {
				longPressed = true;
				onLongItemSelectedListener.onLongItemSelected(pressedIndex,
						items.get(pressedIndex));
			}
		}
	};

	public CandidateRegionView(Context context) {
		this(context, null);
	}

	public CandidateRegionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CandidateRegionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		normalColor = context.getResources().getColor(R.color.candidate_normal);
		selectedColor = context.getResources().getColor(R.color.candidate_recommended);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextAlign(Paint.Align.CENTER);
		// 16 sp in pixels, using the scaled density so the user's font size setting applies.
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setService(InputMethodService imeService) {
		this.imeService = imeService;
	}

	public void setCalculateHelper(CandidateRegionCalculateHelper helper) {
		this.calculateHelper = helper;
		// A new helper can change the item length or orientation, so the scroll is brought back
		// into range.
		clampScroll();
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.onItemSelectedListener = listener;
	}

	public void setOnLongItemSelectedListener(OnLongItemSelectedListener listener) {
		this.onLongItemSelectedListener = listener;
	}

	public void setItems(List<CharSequence> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		// A selection beyond the shorter new list is dropped; a lower index is kept even if its
		// label changed.
		if (selectedId >= items.size()) {
			selectedId = -1;
		}
		clampScroll();
		invalidate();
	}

	public List<CharSequence> getItems() {
		return items;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
		invalidate();
	}

	public int getSelectedId() {
		return selectedId;
	}

	public void setShouldKeepSelected(boolean shouldKeepSelected) {
		this.shouldKeepSelected = shouldKeepSelected;
	}

	public void setCandidateRegionHasClearBtn(boolean hasClearBtn) {
		if (this.hasClearBtn == hasClearBtn) {
			return;
		}
		this.hasClearBtn = hasClearBtn;
		// The clear button sits at the right end: the last items scroll clear of it.
		int right = hasClearBtn ? getResources().getDimensionPixelSize(
				R.dimen.candidate_layout_hide_symbol_width) : 0;
		// Only the right padding changes. That narrows the content width, so maxScroll grows by
		// the button width and the last item can scroll out from under the button.
		setPadding(getPaddingLeft(), getPaddingTop(), right, getPaddingBottom());
	}

	public void clearSelection() {
		selectedId = -1;
		pressedIndex = -1;
		invalidate();
	}

	/** Selects index without telling the listener; with scroll, brings the item into view. */
	public void selectIndex(int index, boolean scroll) {
		if (index < 0 || index >= items.size()) {
			return;
		}
		selectedId = index;
		if (scroll) {
			scrollToItem(index);
		}
		invalidate();
	}

	/** Selects index, brings it into view and tells the listener, as a tap would. */
	public void selectItem(int index, String text) {
		if (index < 0 || index >= items.size()) {
			return;
		}
		selectedId = index;
		scrollToItem(index);
		invalidate();
		if (onItemSelectedListener != null) {
			onItemSelectedListener.onItemSelected(index, text);
		}
	}

	/** Relabels the item at index; a selected item is selected again so its content reloads. */
	public void replaceItem(int index, String text) {
		if (index < 0 || index >= items.size()) {
			return;
		}
		items.set(index, text);
		invalidate();
		if (index == selectedId && onItemSelectedListener != null) {
			onItemSelectedListener.onItemSelected(index, text);
		}
	}

	private boolean isVertical() {
		return calculateHelper != null && calculateHelper.isVertical();
	}

	private int contentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int contentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * The helper's rectangle is shifted by the padding; the scroll is applied by the canvas when
	 * the view draws.
	 */
	private Rect itemRect(int index) {
		Rect rect = calculateHelper.getItemRect(index, contentWidth(), contentHeight());
		rect.offset(getPaddingLeft(), getPaddingTop());
		return rect;
	}

	/**
	 * For example, 10 items of 108 px in a content width of 540 px give 1080 − 540 = 540. Content
	 * shorter than the view gives 0.
	 */
	private int maxScroll() {
		if (calculateHelper == null) {
			return 0;
		}
		int length = calculateHelper.getContentLength(items.size(), contentWidth());
		int visible = isVertical() ? contentHeight() : contentWidth();
		return Math.max(0, length - visible);
	}

	private void clampScroll() {
		int pos = isVertical() ? getScrollY() : getScrollX();
		int clamped = Math.max(0, Math.min(pos, maxScroll()));
		if (clamped != pos) {
			// The cross axis is always reset to 0, since this view scrolls along one axis only.
			scrollTo(isVertical() ? 0 : clamped, isVertical() ? clamped : 0);
		}
	}

	private void scrollToItem(int index) {
		// Before its first layout the row has no width to scroll in: onSizeChanged brings the item in.
		if (calculateHelper == null || getWidth() <= 0) {
			return;
		}
		Rect rect = itemRect(index);
		if (isVertical()) {
			int top = getScrollY();
			int visible = contentHeight();
			// Scrolls as little as needed: an item before the window lines up with its start, an
			// item past the window lines up with its end, and a fully visible item does not move.
			// For example, with a 540 px window at scroll 0, an item spanning 540 to 648 gives a
			// scroll of 108.
			if (rect.top - getPaddingTop() < top) {
				top = rect.top - getPaddingTop();
			} else if (rect.bottom - getPaddingTop() > top + visible) {
				top = rect.bottom - getPaddingTop() - visible;
			}
			scrollTo(0, Math.max(0, Math.min(top, maxScroll())));
		} else {
			int left = getScrollX();
			int visible = contentWidth();
			if (rect.left - getPaddingLeft() < left) {
				left = rect.left - getPaddingLeft();
			} else if (rect.right - getPaddingLeft() > left + visible) {
				left = rect.right - getPaddingLeft() - visible;
			}
			scrollTo(Math.max(0, Math.min(left, maxScroll())), 0);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clampScroll();
		// This runs after the first layout too, so a selection made before the view had a width is
		// brought into view here.
		if (selectedId >= 0) {
			scrollToItem(selectedId);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (calculateHelper == null) {
			return;
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		for (int i = 0; i < items.size(); i++) {
			Rect rect = itemRect(i);
			// A pressed item is drawn in the selected colour while the finger is down, even when
			// shouldKeepSelected is false.
			boolean selected = i == selectedId || i == pressedIndex;
			paint.setColor(selected ? selectedColor : normalColor);
			// Since ascent is negative, subtracting half of ascent plus descent centres the text's
			// glyph height on the item's centre line.
			float baseline = rect.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
			canvas.drawText(items.get(i).toString(), rect.exactCenterX(), baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (calculateHelper == null) {
			return super.onTouchEvent(event);
		}
		float pos = isVertical() ? event.getY() : event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downScroll = isVertical() ? getScrollY() : getScrollX();
			dragging = false;
			longPressed = false;
			// The touch point is moved into the helper's content coordinates by adding the scroll
			// and taking away the padding.
			pressedIndex = calculateHelper.getIndexAt(
					(int) event.getX() + getScrollX() - getPaddingLeft(),
					(int) event.getY() + getScrollY() - getPaddingTop(),
					items.size(), contentWidth(), contentHeight());
			// The long-press timer is armed only when the press lands on an item.
			if (pressedIndex >= 0) {
				postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			float down = isVertical() ? downY : downX;
			// Only movement along the scroll axis counts toward the slop. Once a drag begins, the
			// press and the pending long press are dropped.
			if (!dragging && Math.abs(pos - down) > touchSlop) {
				dragging = true;
				pressedIndex = -1;
				removeCallbacks(longPressRunnable);
			}
			if (dragging) {
				// Moving the finger against the axis raises the scroll. For example, a scroll of
				// 100 at the press, a press at 300 and a finger now at 250 give min(150,
				// maxScroll).
				int scroll = Math.max(0, Math.min((int) (downScroll + down - pos), maxScroll()));
				scrollTo(isVertical() ? 0 : scroll, isVertical() ? scroll : 0);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPressRunnable);
			int index = pressedIndex;
			pressedIndex = -1;
			if (!dragging && !longPressed && index >= 0 && index < items.size()) {
				// Without shouldKeepSelected the listener is still told, but the selection stays
				// as it was.
				if (shouldKeepSelected) {
					selectedId = index;
				}
				if (onItemSelectedListener != null) {
					onItemSelectedListener.onItemSelected(index, items.get(index));
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPressRunnable);
			// A cancelled gesture reports nothing and only clears the pressed highlight.
			pressedIndex = -1;
			invalidate();
			return true;
		}
		// Other actions, such as a second pointer, go to the default handling.
		return super.onTouchEvent(event);
	}
}
