/*
 * Draws a popup strip of candidate strings above a keyboard key and tracks which one a sliding
 * finger selects. A caller sets the touch point and IME service, then calls showKeys, which
 * chooses the candidate array (phone-pad letters for digit keys), the type and the first
 * selection; computeLayout then sizes items by type and places the strip horizontally on screen.
 * onDrag stores the finger's offsets and redraws. Each onDraw lays out the items, moves the
 * highlight box by the drag, snaps and clamps it, picks the candidate under it, and draws
 * background, box and texts. Layout arrays, box edges and the selected index are fields shared by
 * these steps, and getSelectedText reads the result.
 */
package com.ralberen.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralberen.keyboard.core.FontUtils;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.utils.ResourceUtils;

import java.util.List;

public class KeySwitchScale extends View {


	/**
	 * Every constructor runs initialize, so drawables and default sizes are ready before showKeys
	 * is called.
	 */
	public KeySwitchScale(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialize(context);
	}

	public KeySwitchScale(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize(context);
	}

	public KeySwitchScale(Context context) {
		super(context);

		initialize(context);
	}

	/**
	 * moves the key to its neighbour for the next/previous key types
	 */
	private void advanceKey() {
		if (switchType == KeySwitchScale.TYPE_NEXT_KEY) {
			// For TYPE_NEXT_KEY only a key at x 0 is replaced, by the key after it in layout
			// order; for TYPE_PREVIOUS_KEY the key before it is always taken.
			if (key.x == 0) {
				List<Keyboard.Key> keys = keyboardLayout.getKeys();
				int index = keys.indexOf(key);
				key = keys.get(index + 1);
			}
		} else if (switchType == KeySwitchScale.TYPE_PREVIOUS_KEY) {
			List<Keyboard.Key> keys = keyboardLayout.getKeys();
			int index = keys.indexOf(key);
			key = keys.get(index - 1);
		}
	}

	/**
	 * Gap between neighbouring items; popupWidth counts it once less than the number of items,
	 * e.g. 3 items give 2 gaps.
	 */
	private final int itemGap= DrawableUtils.dpToPx(AppContext.context, 4);
	private final int noGap = DrawableUtils.dpToPx(AppContext.context, 0);
	/**
	 * 候选字达到最大的个数,超过滚动
	 */
	private int maxVisible = 9;

	private int maxRight;

	/**
	 * Values passed as type to showKeys; each picks the text sizes, the item widths in
	 * computeLayout and how items are placed.
	 */
	public static final int TYPE_NUMBER_ROW = 9;

	public static final int TYPE_PREVIOUS_KEY = 8;

	public static final int TYPE_NEXT_KEY = 7;

	public static final int TYPE_SYMBOL = 6;

	public static final int TYPE_VARIANT_B = 5;

	public static final int TYPE_VARIANT_A = 4;

	public static final int TYPE_ROW = 1;

	public static final int TYPE_LETTER_CYCLE = 3;

	public static final int TYPE_LETTER_PAIR = 2;

	public static final int TYPE_NONE = 0;

	public static final int TYPE_CENTERED = 10;


	private Drawable popupBackground;

	/**
	 * Compared with each candidate to find the selection; computeLayout may overwrite it with the
	 * first or last candidate when the strip hits a screen edge.
	 */
	private String selectedValue;

	private String[] candidates;

	/**
	 * Supplies the key list for advanceKey and the side offsets used to place the strip.
	 */
	private ExtendedKeyboard keyboardLayout;

	private Drawable selectedBackground;

	private Paint textPaint;

	/**
	 * preview text font size
	 * */
	private static final int commonTextSize = AppContext.context.getResources().getDimensionPixelSize(R.dimen.common_bg_text_size);
	private static final int largeTextSize = DrawableUtils.dpToPx(AppContext.context, 23);
	private static final int mediumTextSize = DrawableUtils.dpToPx(AppContext.context, 16);
	private static final int smallTextSize = DrawableUtils.dpToPx(AppContext.context, 14);
	private static final int digitTextSize = DrawableUtils.dpToPx(AppContext.context, 14);
	private static final int tinyTextSize = DrawableUtils.dpToPx(AppContext.context, 12);

	private int keyPreviewHeight;
	private int itemWidth;
	private int itemHeight;
	private int candidateHeight;
	private int boxWidth;
	private int popupWidth;
	private int columnCount = 1; // used for single row
	private int previewOffset;
	private Keyboard.Key key;
	private int keyCenterOffset;


	/**
	 * position offset for the preview container
	 * */
	private int previewLeft;
	private int previewRight;

	/**
	 * position offset for the box within preview container
	 * */
	private int boxLeft = 0;
	private int boxTop = 0;
	private int boxRight = 0;
	private int boxBottom = 0;

	/**
	 * the selected text index
	 * */
	private int selectedIndex = -1;

	private int centerTop;
	/**
	 * Horizontal drag shift added to the box, set by onDrag.
	 */
	private int boxOffset = 0;
	/**
	 * Vertical drag shift, read only for TYPE_CENTERED.
	 */
	private int touchYOffset = 0;
	/**
	 * Per-candidate layout arrays: allocated in showKeys to the candidate count and filled on each
	 * draw.
	 */
	private int[] textInsets;
	private int[] itemTops;
	private int[] itemLefts;
	private int[] textBaselines;
	private int contentLeft;

	private int previewBottom;
	private int pendingSize;
	private int reservedValue;
	/**
	 * False when a TYPE_CENTERED drag has moved off the strip; then no box is drawn and
	 * getSelectedText returns an empty string.
	 */
	boolean drawSelected = true;
	/**
	 * 0 when a key was given, otherwise the preview height less 3dp.
	 */
	int drawY;
	private MiYuIMEService imeService;

	/**
	 * Read by computeLayout to center a TYPE_CENTERED strip, so setTouchPosition must come before
	 * showKeys.
	 */
	int touchX;
	int touchY;
	private AppContext appContext;

	/**
	 * One of the TYPE_ constants, set only by showKeys.
	 */
	private int switchType;
	

	private Context context;

	/** Free space above the keyboard in its window (the decor's top padding); the strip is drawn below it. */
	public static int keyboardTopPadding = 0;

	int unusedMarker;
	/** The screen height above the keyboard. */
	public static int keyboardTopSpace = 0;

	private boolean initialized;
	

	public boolean initialize(Context context){
		initialized = false;
		try {
			this.context = context;


			Resources res = this.context.getResources();
			previewOffset = res.getDimensionPixelSize(R.dimen.key_preview_offset);
			// A theme missing either popup drawable falls back to the bundled one, and the gap is
			// reported as an exception.
			if (ThemeManager.longPressPopBgUp == null) {
				ThemeManager.longPressPopBgUp = ResourceUtils.getDrawable(R.drawable.long_press_show_pop_bg_up);
				BugTagsManager.getInstance().sendException(new Exception("longPressShowPopBgUp " +
						" null error Theme  " + ThemeManager.getThemeName()));
			}
			if (ThemeManager.longPressSelectedTextBg == null) {
				ThemeManager.longPressSelectedTextBg = ResourceUtils.getDrawable(R.drawable.long_press_selected_text_bg);
				BugTagsManager.getInstance().sendException(new Exception("longPressSelectedTextBg " +
						" null error Theme  " + ThemeManager.getThemeName()));
			}
			popupBackground = ThemeManager.longPressPopBgUp;
			selectedBackground = ThemeManager.longPressSelectedTextBg;
			DrawableUtils.requireDrawable(popupBackground);
			DrawableUtils.requireDrawable(selectedBackground);

			keyPreviewHeight = context.getResources().getDimensionPixelSize(R.dimen.key_preview_height);

			/**
			 * 候选字体高度 */
			itemHeight = DrawableUtils.dpToPx(this.context, 38);

			/**设置候选字体宽度*/
			boxWidth = DrawableUtils.dpToPx(this.context, 30);

			appContext = AppContext.instance;

			// Item and box widths used by any type computeLayout does not resize.
			itemWidth = DrawableUtils.dpToPx(this.context, 26);
			candidateHeight = DrawableUtils.dpToPx(this.context, 26);


			columnCount = 1;
			selectedIndex = -1;

			maxVisible = 9;
			boxLeft = 0;
			boxTop = 0;
			boxRight = 0;
			boxBottom = 0;
			boxOffset = 0;
			touchYOffset = 0;
			drawSelected = true;
			// Set last, so any exception above leaves it false; the error is only logged and
			// reported, and the caller must check the return value or isInitialized.
			initialized = true;
		}catch(Exception e){
			e.printStackTrace();
			BugTagsManager.getInstance().sendException(e);
		}
		return initialized;
	}
	
	public boolean isInitialized(){
		return initialized;
	}

	public void setTouchPosition(float touchX, float touchY) {
		// Fractions are truncated toward zero.
		this.touchX = (int) touchX;
		this.touchY = (int) touchY;
	}
	
	public void showKeys(Keyboard.Key key, ExtendedKeyboard keyboardLayout, String[] values, String selectedValue, int type){
		this.key = key;

		this.keyboardLayout = keyboardLayout;
		switchType = type;
		advanceKey();
		// Rebinds the parameter to the key advanceKey may have chosen, so the checks below use
		// that key.
		key = this.key;
		// A letter key keeps the previous candidates when values is null; a key that is neither
		// letter, digit nor null leaves candidates and selectedValue unchanged.
		if (key != null && Character.isLetter(key.codes[0])) {

			if (values != null) {
				this.candidates = values;
			}
			this.selectedValue = selectedValue;
		} else if (key != null && Character.isDigit(key.codes[0])){
			// Digit keys ignore values and use the fixed phone-pad set for that digit.
			this.candidates = getStringsValue();
			this.selectedValue = selectedValue;
		} else if (key == null) {
			this.candidates = values;
			this.selectedValue = selectedValue;
		}
		// Keys '7' and '9' get 9 visible slots and other keys 7, matching the 9 and 7 strings
		// getStringsValue returns for them.
		if (switchType == TYPE_NUMBER_ROW) {
			if ((key.codes[0] == '7') || (key.codes[0] == '9')) {
				maxVisible = 9;
			} else {
				maxVisible = 7;
			}
		}
		if (switchType == KeySwitchScale.TYPE_ROW) {
			columnCount = this.candidates.length;
		} else if (key != null){
			columnCount = 1;
		}
		// Layout errors are dropped, so the sizes and edges from the previous layout stay in
		// place.
		try {
		computeLayout();
		} catch (Exception e) {}
		// Runs after computeLayout because edge clamping there can replace selectedValue; the
		// first equal candidate wins, and no match keeps the old index.
		for (int j = 0; j < candidates.length; j++) {
			if (this.candidates[j].equals(this.selectedValue)){
				setSelectedIndex(j);
				break;
			}
		}	

		itemLefts = new int[this.candidates.length];
		textBaselines = new int[this.candidates.length];
		textInsets = new int[this.candidates.length];
		itemTops = new int[this.candidates.length];
	}
	
	public void onDrag(float xOffset, float yOffset) {
		// Horizontal drag is amplified by 1.2 and truncated, e.g. a 50 px move shifts the box 60
		// px.
		boxOffset = (int)((double)xOffset * 1.2);
		touchYOffset = (int)yOffset;
		invalidate();
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawCandidates(canvas);

	}


	private void drawCandidates(Canvas canvas) {
		// Without a key or IME service the strip starts at y 0 and the canvas is not translated.
		int y = 0;
		int keyPreviewHeight = this.keyPreviewHeight;
		if (key != null) {
			if (imeService != null) {
				canvas.save();
				canvas.translate(0, keyboardTopPadding);
				if (key.y > keyPreviewHeight) {
					// Both branches give key.y plus candidate height minus preview height, e.g.
					// key.y 100, candidate 120, preview 80 gives 140, before previewOffset is
					// taken off.
					y += imeService.measureCandidateHeight() - keyPreviewHeight + key.y;
				} else {
					y += key.y - keyPreviewHeight + imeService.measureCandidateHeight();
				}
				y = y - previewOffset;
				// In game mode the candidate height is taken off again.
				if (GameKeyboardController.gameModeEnabled) {
					y = y - imeService.measureCandidateHeight();
				}
			}
		}

		// Every strip is moved a further 300 px down; with the example above and previewOffset 10,
		// y becomes 430.
		y = y + 300;

		previewBottom = y + keyPreviewHeight;

		popupBackground.setBounds(previewLeft, y, previewRight, previewBottom);
		popupBackground.draw(canvas);
		DrawableUtils.requirePaint(textPaint);
		textPaint.setAntiAlias(true);

		Typeface customTypeface = FontUtils.getCustomTypeface();
		if (customTypeface == null) {
			// Falls back to a typeface from FontManager when FontUtils has no custom one.
			customTypeface = FontManager.getInstance().createTypeface(false, true);
		}

		textPaint.setTypeface(customTypeface);

		// The 8dp left padding matches one of the two 8dp paddings added into popupWidth.
		int itemstart = previewLeft + DrawableUtils.dpToPx(context, 8);
		int currentItemStart = itemstart;
		
		// First pass: finds where the box sits over the originally selected value and fills item
		// positions, text insets, tops and baselines.
		for (int j = 0; j < candidates.length; j++) {
			if (this.candidates[j].equals(selectedValue)){
				applySelectedTextSize();
				// The box is wider than the item and centered on it; with box 30 and item 26 it
				// starts 2 px left of the item, then is shifted by the drag.
				boxLeft = currentItemStart - (boxWidth - itemWidth)/2;
				boxTop = (keyPreviewHeight - itemHeight) / 2 + 0 + y;
				if(switchType == TYPE_CENTERED){
					centerTop = boxTop;
				}
				boxRight = boxLeft + boxWidth;
				boxBottom = boxTop + itemHeight;
				boxLeft += boxOffset;
				boxRight += boxOffset;
			} else {
				applyDefaultTextSize();
			}

			float itemTextWidth = textPaint.measureText(candidates[j], 0, candidates[j].length());
			// Centers the text in the item slot; text wider than the slot gives a negative inset.
			textInsets[j] = (int) ((itemWidth - itemTextWidth)/2);

			// Row items, and number-row items from index 4 or 5 when that many slots are visible,
			// restart at the left edge instead of following the previous item.
			if (switchType == TYPE_ROW
					|| (switchType == TYPE_NUMBER_ROW
					&& ((maxVisible == 4 && j == 4) || (maxVisible == 5 && j == 5)))) {
				currentItemStart = itemstart;
			}
			
			itemLefts[j] = currentItemStart + textInsets[j];
			// Each item but the last is followed by a gap; at 1 px per dp items start at 8, 38, 68
			// from previewLeft.
			currentItemStart += j != candidates.length - 1 ? itemWidth + itemGap: itemWidth;
			
			// Vertically centers the text in the preview, 3dp above the middle, taking the descent
			// into account.
			int currentItemTextCenterBaseline = (int) (keyPreviewHeight - DrawableUtils.dpToPx(context, 3) + textPaint.getTextSize() - textPaint.descent())/2 + 0 + y;
			int boxTopPosition =  (keyPreviewHeight - itemHeight) / 2 + 0 + y;
			// Row items stack upward, each raised by one popup background intrinsic height per
			// index.
			if (switchType == TYPE_ROW) {
				textBaselines[j] = currentItemTextCenterBaseline + 0
						- popupBackground.getIntrinsicHeight()*j;
				itemTops[j] = boxTopPosition + 0
						- popupBackground.getIntrinsicHeight()*j;
			} else {
				textBaselines[j] = currentItemTextCenterBaseline;
				itemTops[j] = boxTopPosition;
			}
		}

		contentLeft = itemstart;
		// The box may travel from the first item's start to 8dp inside the right edge of the
		// strip.
		maxRight = previewRight - DrawableUtils.dpToPx(context,8);
		drawSelected = true;
		// snap the box to the row it is over
		if ((candidates.length > maxVisible) || (switchType == TYPE_ROW)) {
			// Snaps boxTop to the top of the first item whose band, from its top plus a quarter
			// item height down to the next item's top plus the same, holds the box; a box below
			// item 0's band snaps to item 0 and the last item takes whatever remains.
			for (int j = 0; j < candidates.length; j++) {
				if (j + 1 >= candidates.length && boxTop <= itemTops[j] + (itemHeight / 4)) {
					boxTop = itemTops[j];
					break;
				} else if (j + 1 < candidates.length && boxTop >= itemTops[j+1] + (itemHeight / 4)
						&& boxTop <= itemTops[j] + (itemHeight / 4)) {
					boxTop = itemTops[j];
					break;
				} else if (j + 1 < candidates.length && boxTop > itemTops[j] + (itemHeight / 4)) {
					boxTop = itemTops[j];
					break;
				}
			}
			boxBottom = boxTop + itemHeight;
		}
		
		if(switchType == TYPE_CENTERED){
			// The box stays on the strip while the finger has moved down less than half an item
			// height, e.g. with item height 38 a drag of 18 px keeps it and 20 px hides it.
			if(boxTop + touchYOffset < centerTop + itemHeight/2){
				boxTop = centerTop;
				boxBottom = boxTop + itemHeight;
				drawSelected = true;
			}else{
				drawSelected = false;
			}
		}
		
		// Keeps the whole box between contentLeft and maxRight, keeping its width.
		if (boxLeft < contentLeft) {
			boxLeft = contentLeft;
			boxRight = contentLeft + boxWidth;
		}
		else if (boxRight > maxRight) {
			boxRight = maxRight;
			boxLeft = boxRight - boxWidth;
		}
		

		// Hit test: takes the first item where the box's right edge passes the item's middle
		// without going beyond its slot, or the left edge does the same from the other side, and
		// the box's top or bottom lies within the item's text band.
		for (int j = 0; j < candidates.length; j++) {
			int currentItemWidth = boxWidth - textInsets[j] * 2;
			int currentItemTopPosition = itemTops[j];
			int currentTextCenterBaseline = textBaselines[j];
			
			if ((boxRight > itemLefts[j] + currentItemWidth/2 
					&& boxRight <= itemLefts[j] + currentItemWidth + textInsets[j])

					|| (boxLeft < itemLefts[j] - currentItemWidth/2 
					&& boxLeft >= itemLefts[j] - textInsets[j])){

				if ((boxTop <= textBaselines[j] && boxTop >= currentItemTopPosition)
						|| (boxBottom >= currentTextCenterBaseline && boxBottom <= currentItemTopPosition+itemHeight)) {
					setSelectedIndex(j);
					break;
				}
			}
		}

		// With more candidates than slots, a box that snapped to another row picks, from the first
		// item on that row and up to maxVisible items after it, the one whose left edge is nearest
		// the box's right edge.
		if(candidates.length > maxVisible){
			if(boxTop != itemTops[selectedIndex]){
				int boxIndex = selectedIndex;
				int moveLength = -1;

				for (int j = 0; j < candidates.length; j++) {
					if(itemTops[j] == boxTop) {
						boxIndex = j;
						moveLength = Math.abs(boxRight - itemLefts[j]);
						break;
					}
				}

				if(moveLength != -1) {
					// Caps the search at the end of the array, e.g. 7 candidates, 5 slots and row
					// start 4 search indexes 4 to 6.
					int index = maxVisible + boxIndex >= candidates.length ? candidates.length: maxVisible + boxIndex;


					for (int j = boxIndex; j < index; j++) {
						if (Math.abs(boxRight - itemLefts[j]) < moveLength) {
							moveLength = Math.abs(boxRight - itemLefts[j]);
							boxIndex = j;
						}
					}
				}

				setSelectedIndex(boxIndex);
			}

		}
		
		// Draw each candidate...
		itemstart = previewLeft + DrawableUtils.dpToPx(context, 8);
		currentItemStart = itemstart;
		int selectedLeft = 0;
		// Second pass: the selected item may have changed and takes a different text size, so
		// insets and lefts are measured again and the box's left is taken from the selected item,
		// not from the drag.
		for (int j = 0; j < candidates.length; j++) {
			if(switchType == KeySwitchScale.TYPE_ROW){
				currentItemStart = previewLeft + DrawableUtils.dpToPx(context, 8);
			} else if (switchType == TYPE_NUMBER_ROW) {
				if ((maxVisible == 4) && j == 4) {
					currentItemStart = previewLeft + DrawableUtils.dpToPx(context, 8);
				} else if ((maxVisible == 5) && j == 5) {
					currentItemStart = previewLeft + DrawableUtils.dpToPx(context, 8);
				}
			}
			// When drawSelected is false getSelectedText is empty, so every item is laid out at
			// the default size.
			if(getSelectedText().equals(candidates[j])){
				applySelectedTextSize();
				selectedLeft = currentItemStart - (boxWidth-itemWidth)/2;
			} else {
				applyDefaultTextSize();
			}

			float itemTextWidth = textPaint.measureText(candidates[j], 0, candidates[j].length());
			textInsets[j] = (int) ((itemWidth - itemTextWidth)/2);
			itemLefts[j] = currentItemStart + textInsets[j];
			currentItemStart += j != candidates.length - 1 ? itemWidth + itemGap: itemWidth;
		}

		// The box is redrawn aligned to the selected item, keeping the snapped top and bottom.
		if(drawSelected){
			boxLeft = selectedLeft;
			boxRight = boxLeft + boxWidth;
			selectedBackground.setBounds(boxLeft, boxTop, boxRight, boxBottom);
			selectedBackground.draw(canvas);
		}

		for (int j = 0; j < candidates.length; j++) {
			if ((candidates[j].equals(getSelectedText())) && drawSelected) {
				textPaint.setColor(ThemeManager.selectedTextColor);
				applySelectedTextSize();
				// Selected text is bold unless the theme turns fake bold off.
				if (ThemeManager.isFakeBoldDisabled()) {
					textPaint.setFakeBoldText(false);
				} else {
					textPaint.setFakeBoldText(true);
				}
			} else {
				textPaint.setColor(ThemeManager.textColor);
				applyDefaultTextSize();
				textPaint.setFakeBoldText(false);
			}

			canvas.drawText(candidates[j], itemLefts[j], textBaselines[j], textPaint);
		}

		// The matching save ran only when a key and IME service were set; an unmatched restore can
		// throw, so the error is caught and logged.
		try {
		canvas.restore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private boolean isScrollable(){
		return candidates.length > maxVisible || switchType == KeySwitchScale.TYPE_ROW;
	}
	

	
	private void applySelectedTextSize(){
		// Selected-text size per type; no branch covers TYPE_CENTERED, so its paint keeps whatever
		// size it last had.
		if (switchType == TYPE_NONE || switchType == TYPE_NEXT_KEY || switchType == TYPE_PREVIOUS_KEY || switchType == TYPE_SYMBOL||
				switchType == TYPE_NUMBER_ROW) {
			textPaint.setTextSize(commonTextSize);
		} else if (switchType == TYPE_VARIANT_A || switchType == TYPE_VARIANT_B) {
			textPaint.setTextSize(mediumTextSize);
		} else if (switchType == TYPE_ROW) {

				textPaint.setTextSize(mediumTextSize);
		} else if (switchType == TYPE_LETTER_CYCLE) {
			textPaint.setTextSize(mediumTextSize);
		} else if (switchType == TYPE_LETTER_PAIR) {
			textPaint.setTextSize(digitTextSize);
		}

		// Measures selectedValue, not the item being drawn: if it fills the box width or more,
		// medium size is used instead.
		if (isTextTooWide(textPaint, selectedValue)) {
			textPaint.setTextSize(mediumTextSize);
		}
	}

	private void applyDefaultTextSize(){
		// Default-text size per type, with the same gap for TYPE_CENTERED as the selected size.
		if (switchType == TYPE_NONE || switchType == TYPE_NEXT_KEY || switchType == TYPE_PREVIOUS_KEY || switchType == TYPE_SYMBOL
				|| switchType == TYPE_NUMBER_ROW) {
			textPaint.setTextSize(largeTextSize);
		} else if (switchType == TYPE_VARIANT_A || switchType == TYPE_VARIANT_B) {
			textPaint.setTextSize(smallTextSize);
		} else if (switchType == TYPE_ROW) {

				textPaint.setTextSize(smallTextSize);
		} else if (switchType == TYPE_LETTER_CYCLE) {
			textPaint.setTextSize(smallTextSize);
		} else if (switchType == TYPE_LETTER_PAIR) {
			textPaint.setTextSize(tinyTextSize);
		}

		// The same selectedValue width check falls back to the small size.
		if (isTextTooWide(textPaint, selectedValue)) {
			textPaint.setTextSize(smallTextSize);
		}
	}

	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * candidate view height
	 *
	 * @return the view  height
	 */
	public int getCandidateViewHeight() {
		// Uses the minimum keyboard height while the IME service reports itself suppressed,
		// otherwise its candidate height.
		return MiYuIMEService.isSuppressed() ? MiYuIMEService.getKeyboardHeightMin() :
				 MiYuIMEService.getCandidateHeightPx2();
	}

	private void computeLayout() {

		// A fresh Paint each layout; drawCandidates keeps using it.
		textPaint = new Paint();
		Keyboard.Key currentKey = key;
		// Letter-pair, cycle and centered types size slots from the first candidate: width plus
		// 8dp for the slot and plus 12dp for the box.
		if (switchType == KeySwitchScale.TYPE_LETTER_PAIR) {
			textPaint.setTextSize(digitTextSize);
			float maxWidth = textPaint.measureText(candidates[0], 0, candidates[0].length());
			itemWidth = (int) (maxWidth + DrawableUtils.dpToPx(context, 8));
			boxWidth = (int) (maxWidth + DrawableUtils.dpToPx(context, 12));
		} else if (switchType == TYPE_ROW) {
			textPaint.setTextSize(mediumTextSize);
			float maxWidth = textPaint.measureText(candidates[candidates.length-1], 0, candidates[candidates.length-1].length());

			itemWidth = (int) maxWidth;

			boxWidth = (int) (maxWidth + DrawableUtils.dpToPx(context, 2));
		} else if (switchType == TYPE_LETTER_CYCLE) {
			textPaint.setTextSize(mediumTextSize);
			float maxWidth = textPaint.measureText(candidates[0], 0, candidates[0].length());
			itemWidth = (int) (maxWidth + DrawableUtils.dpToPx(context, 8));
			boxWidth = (int) (maxWidth + DrawableUtils.dpToPx(context, 12));
		} else if(switchType == TYPE_CENTERED){
			textPaint.setTextSize(largeTextSize);
			float maxWidth = textPaint.measureText(candidates[0], 0, candidates[0].length());
			itemWidth = (int) (maxWidth + DrawableUtils.dpToPx(context, 8));
			boxWidth = (int) (maxWidth + DrawableUtils.dpToPx(context, 12));
		}



		if (switchType == KeySwitchScale.TYPE_ROW) {
			popupWidth = itemWidth + DrawableUtils.dpToPx(context, 8) * 2;
		} else if (switchType == TYPE_NUMBER_ROW) {
			// Number row is sized by its slot count, not the candidate count: 7 slots of 26 px
			// with 4 px gaps and 16 px padding give 222 px at 1 px per dp.
			popupWidth = (itemWidth) * maxVisible + DrawableUtils.dpToPx(context, 8) * 2 + (maxVisible - 1) * itemGap;
		} else {
			popupWidth = (itemWidth) * candidates.length + DrawableUtils.dpToPx(context, 8) * 2 + (candidates.length - 1) * itemGap;
		}

		Rect r = new Rect();

		try {
			this.getWindowVisibleDisplayFrame(r);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// By default the right limit is the screen width less the layout's side offset; game mode
		// uses the service's available width and no offsets.
		int startLimit = AppContext.screenWidth;
		int visibleLeft = keyboardLayout.getRightOffset();
		int visibleRight = keyboardLayout.getLeftOffset();

		if (GameKeyboardController.gameModeEnabled) {
			startLimit = MiYuIMEService.getInstance().getAvailableWidth();
			visibleLeft = 0;
			visibleRight = 0;
		}

		if (switchType == TYPE_NUMBER_ROW) {
			// Right-column pad keys align the strip to the right limit, middle-column keys center
			// it on the key, and the rest start at the left offset.
			if ((key.codes[0] == '3') || (key.codes[0] == '9') || (key.codes[0] == '6')) {
				previewRight = startLimit - visibleLeft;
				previewLeft = previewRight - popupWidth;
			} else if ((key.codes[0] == '8') || (key.codes[0] == '5') || (key.codes[0] == '2')) {
				int centerPos = visibleRight + key.x + key.width / 2;
				previewLeft = centerPos - popupWidth / 2;
				previewRight = previewLeft + popupWidth;
			} else {
				previewLeft = visibleRight;
				previewRight = previewLeft + popupWidth;
			}
		} else if (key != null) {
			// Centers the strip over the key, shifted by the layout's left offset.
			previewLeft = key.x - (popupWidth - key.width) / 2 + visibleRight;
			//calculate the key popup center position, for the position when preview collides with left or right screen edge
			int popupMidPos = key.x + key.width / 2 - keyCenterOffset / 2 + visibleRight;
			previewRight = previewLeft + popupWidth;

			if (previewLeft < 0) {

                // Keys whose popup characters are "e" keep an extra 8dp from the left edge.
                if (!TextUtils.isEmpty(key.popupCharacters) && "e".equals(key.popupCharacters.toString().toLowerCase())) {
                    previewLeft = visibleRight + DrawableUtils.dpToPx(context, 8);
                } else {
                    previewLeft = visibleRight;
                }


				if (previewLeft < 0) {
					previewLeft = popupMidPos;
					if (previewLeft < 0) {
						previewLeft =  visibleRight;
					}
				}
				// For non-digit keys the strip now starts at the left, so the first candidate
				// becomes the selection.
				if (!Character.isDigit(key.codes[0])) {
					candidates = getShortCutLeftStringValue();
				}
				previewRight = previewLeft + popupWidth;
			} else if (previewRight > (MiYuIMEService.isPortraitMode() ? startLimit : r.right - r.left)) {
				if (!Character.isDigit(key.codes[0])) {
					// Clamped at the right, non-digit keys select the last candidate instead.
					candidates = getShortCutRightStringValue();
				}

                // Popup characters "u", "o" or "i" keep an 8dp margin from the right limit.
                if (!TextUtils.isEmpty(key.popupCharacters) && ("u".equals(key.popupCharacters.toString().toLowerCase()) ||
                        "o".equals(key.popupCharacters.toString().toLowerCase()) ||
                        "i".equals(key.popupCharacters.toString().toLowerCase()))) {
                    previewRight = startLimit - visibleLeft - DrawableUtils.dpToPx(context, 8);
                } else {
                    previewRight = r.right - visibleLeft;
                }

                //if still out of screen after adjustment, push it to the popup middle position
                if (previewRight > startLimit) {
                    previewRight = popupMidPos + keyCenterOffset;
                    if (previewRight > startLimit) {
                        previewRight = startLimit - visibleLeft;
                    }
                }
                previewLeft = previewRight - popupWidth;
			}
		} else if(switchType == TYPE_CENTERED){
			// Centered on the touch x plus the keyboard's left offset, then pushed back inside
			// whichever edge it crosses.
			previewLeft = touchX - popupWidth/2 + KeyboardOffsetUtil.getLeftWidthOffset();
			previewRight = previewLeft + popupWidth;
			if(previewLeft < 0){
				previewLeft =  KeyboardOffsetUtil.getLeftWidthOffset();
				previewRight = previewLeft + popupWidth;
			} else if(previewRight > startLimit){
				previewRight =  startLimit - visibleLeft;
				previewLeft =  previewRight - popupWidth;
			}
		}

		if (key != null) {
			drawY = 0;
		} else if (key == null){
			drawY = keyPreviewHeight - DrawableUtils.dpToPx(context, 3);
		}
	}

	private String[] getShortCutLeftStringValue() {
		// Returns the same array; only the selection moves to the first candidate.
		selectedValue = candidates[0];
		return candidates;
	}


	private String[] getShortCutRightStringValue() {
		selectedValue = candidates[candidates.length-1];
		return candidates;
	}

	private boolean isTextTooWide(Paint paint, String text) {
		// True when the text's measured width is at least the box width.
		return paint.measureText(text, 0, text.length()) >= boxWidth;
	}
	
	/**
	 * letters and digit shown for a digit key of the phone pad
	 */
	private String[] getStringsValue() {
		// Reads the key code as a character; codes other than '2' to '9' get the default set.
		String keyCode = String.valueOf((char) key.codes[0]);

		String[] defaultValue = new String[] { "2", "A", "B", "C", "a","b",
				"c" };

		if (keyCode.equals("2")) {
			defaultValue = new String[] { "A", "B", "C", "2", "a", "b", "c" };
		} else if (keyCode.equals("3")) {
			defaultValue = new String[] { "D", "E", "F", "d", "e", "f","3" };
		} else if (keyCode.equals("4")) {
			defaultValue = new String[] { "4", "G", "H", "I", "g", "h","i" };
		} else if (keyCode.equals("5")) {
			defaultValue = new String[] { "J", "K", "L","5", "j", "k","l" };
		} else if (keyCode.equals("6")) {
			defaultValue = new String[] { "M", "N", "O", "m", "n", "o","6" };
		} else if (keyCode.equals("7")) {
			defaultValue = new String[] { "7", "P", "Q", "R", "S", "p", "q","r","s" };
		} else if (keyCode.equals("8")) {
			defaultValue = new String[] { "T", "U", "V", "8", "t", "u","v" };
		} else if (keyCode.equals("9")) {
			defaultValue = new String[] { "W", "X", "Y", "Z", "w", "x","y", "z", "9" };
		}

		return defaultValue;
	}
	
	/**
	 * get the selected text (upper or lowercase)
	 */
	public String getSelectedText() {
		if (drawSelected) {
			// Indexes with selectedIndex, so a selection must have been set by showKeys or a draw
			// first.
			return candidates[selectedIndex];
		} else{
			return "";
		}
	}

	private void setSelectedIndex(int idx) {
		// Only a real change counts; leaving a previous selection, but not the first one from -1,
		// asks the IME service to clear its candidates.
		if (selectedIndex != idx) {
			if (selectedIndex != -1) {
				appContext.<MiYuIMEService>getImeService().clearCandidates();
			}
			selectedIndex = idx;
		}
	}
	public int getDrawY(){
		return drawY;
	}

	public int getValuesLength(){
		return candidates.length;
	}

	public int getCurrentType() {
		return switchType;
	}
	
	/**
	 * Without a service drawCandidates skips the key-based vertical position and the canvas
	 * translation.
	 */
	public void setImeService(MiYuIMEService imeService) {
		this.imeService = imeService;

	}
}
