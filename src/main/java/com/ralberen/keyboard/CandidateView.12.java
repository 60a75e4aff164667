package com.ralberen.keyboard;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.theme.ThemeColors;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.candidatelayout.CandidateLayout;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.ArrayList;
import java.util.List;

public class CandidateView extends View{
	public static final int MODE_DEFAULT = 0;
	public static boolean debugMode = false;
	public static final float DP_UNIT = DrawableUtils.dpToPx(1.0F);
	private static final int sScrollStepSmall;
	private static final int sScrollStepLarge;
	public static final int MAX_CANDIDATES;

	private int scrollOffsetY;
	private Drawable expandTint;
	private int[] elementHeights;
	private int mPressedIndex;
	private volatile int contentWidth2;
	private int auxState;
	private MiYuIMEService imeService;
	private int mLastSelectedType;
	private Drawable arrowIcon;
	private int[] candidateStarts;
	private int anchorY;
	private int candidateMode;
	private int currentTextColor;
	private Drawable cloudIcon;
	private int contentHeight;
	private String[] mCandidateSegments;
	public volatile int mRightBtnStatus;
	private boolean mHasDeleteHit;
	private Drawable tipDrawable;
	private boolean pinyinAttached;
	private Drawable cloudBackground2;
	private volatile boolean dismissRequested;
	private CharSequence pendingText;
	private boolean isScrollable;
	private int candidateVerticalPadding;
	private String lastHint;
	private boolean isLoading = false;
	private List<CharSequence> candidates;
	private List<SuggestionWordProperty> mSuggestionProperties = null;
	private boolean fromHint = false;
	private int touchX = -1;
	private int touchY = -1;
	private boolean mCanScrollUp = false;
	private boolean mCanScrollDown = false;
	private int[] candidateWidths = new int[0];
	private boolean autoHideEnabled = false;
	private boolean canLongPress = false;
	private boolean consumedTouch = false;
	private int mBottomReserved = 0;
	private int displayMode;
	private int candidateState;
	private int composingLength;
	private CandidateLayout candidateLayout;
	private int cloudTopY;
	CandidateHandler handler2;
	private Resources resources;
	private Drawable highlightDrawable2;
	private Paint paint;
	private int baselineOffset;

	public interface CandidateListener {
		void onCandidateEvent(int type, String text);
	}

	private void drawCandidates(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		int canvasWidth = getWidth();
		int currentTouchX = touchX;
		int currentTouchY = touchY;
		int currentScrollY = getScrollY();
		Paint paint = this.paint;
		boolean isScrollable = this.isScrollable;
		int elementHeight = getDefaultCandidateElementHeight();
		int textSizePx = (int) this.paint.getTextSize();
		int rowSpacing = textSizePx + candidateVerticalPadding;
		int baseScroll = 0;
		int offsetX = (int) (DP_UNIT * 4.0F);
		int candidateCount = candidates.size();
		int arrowWidth = arrowIcon.getIntrinsicWidth();
		int arrowHeight = arrowIcon.getIntrinsicHeight();
		int cloudWidth = cloudIcon.getIntrinsicWidth();
		int cloudHeight = cloudIcon.getIntrinsicHeight();
		int badgeSize = Math.max(arrowWidth, cloudWidth);
		int maxCandidates = candidateCount;
		// With more than one candidate, only mode 3 draws them all. Every other mode draws just
		// the first.
		if (candidateCount > 1 && candidateMode != 3) {
			maxCandidates = 1;
		}

		int selectedColor = ThemeColors.cloudTextColorSelected;
		currentTextColor = ThemeColors.cloudTextColor;
		// Press state is rebuilt on every draw from the last touch point. Only the first row under
		// the touch is recorded, because the check below requires mPressedIndex < 0.
		mPressedIndex = -1;
		mHasDeleteHit = false;
		mLastSelectedType = 0;
		paint.setTextAlign(Paint.Align.LEFT);

		for (int index = 0; index < maxCandidates; ++index) {
			CharSequence text = candidates.get(index);
			if (text == null) {
				continue;
			}

			if (index == 1) {
				currentTextColor = ThemeColors.cloudTextColorMinor;
			} else if (index > 1) {
				currentTextColor = ThemeColors.cloudTextColorPreset;
			}

			paint.setColor(currentTextColor);
			int textStart = candidateStarts[index] + baseScroll;
			int rightBoundary = canvasWidth + baseScroll;
			int arrowLeft = rightBoundary - arrowWidth;
			int elementHeightActual = elementHeights[index];
			// The canvas moves to the row top so the highlight bounds start at 0. It moves back
			// before the icons, which use the absolute textStart.
			canvas.translate(0.0F, (float) textStart);
			if (!isScrollable && !consumedTouch && mPressedIndex < 0 && currentTouchY != -1
					&& currentTouchX != -1) {
				// Adding the scroll turns the touch Y from view coordinates into content
				// coordinates, the same space as candidateStarts.
				int effectiveTouchY = currentTouchY + currentScrollY;
				if (effectiveTouchY >= textStart && effectiveTouchY < textStart + elementHeightActual && currentTouchX > 0
						&& currentTouchX < rightBoundary) {
					this.highlightDrawable2.setBounds(0, 0, rightBoundary, elementHeightActual);
					this.highlightDrawable2.draw(canvas);
					paint.setColor(selectedColor);
					pendingText = text;
					mPressedIndex = index;
				}
			}

			canvas.translate(0.0F, (float) (-textStart));
			if (mSuggestionProperties != null && mSuggestionProperties.size() > index) {
				boolean isEmoticon = Engine.isEmoticonFlag(mSuggestionProperties.get(index).wordFlag, true);
				// An emoticon flag overrides the abbreviation flag, so emoticons never get the
				// cloud icon.
				boolean isAbbr = !isEmoticon && Engine.isAbbrFlag(mSuggestionProperties.get(index).wordFlag, true);
				boolean showExpand = Engine.isExpandFlag(mSuggestionProperties.get(index).wordFlag);
				boolean showHint = Engine.isHintFlag(mSuggestionProperties.get(index).wordFlag);
				int iconApparentHeight;
				if (isAbbr) {
					iconApparentHeight = cloudWidth;
				} else {
					iconApparentHeight = arrowWidth;
				}

				int iconStartX = offsetX;
				int iconEndX = iconStartX + iconApparentHeight;
				int iconTopBase;
				if (isAbbr) {
					// Centres the icon in the row. For example, elementHeight 60 and cloudHeight
					// 24 give a top of textStart + 18.
					iconTopBase = textStart + (elementHeight - cloudHeight) / 2;
				} else {
					iconTopBase = textStart + (elementHeight - arrowHeight) / 2;
				}

				int iconEndY;
				if (isAbbr) {
					iconEndY = iconTopBase + cloudHeight;
				} else {
					iconEndY = iconTopBase + arrowHeight;
				}

				if (isAbbr) {
					cloudIcon.setBounds(iconStartX, iconTopBase, iconEndX, iconEndY);
					cloudIcon.draw(canvas);
				} else if (isEmoticon) {
					cloudBackground2.setBounds(iconStartX, iconTopBase, iconEndX, iconEndY);
					cloudBackground2.draw(canvas);
				} else if (showExpand && expandTint != null) {
					expandTint.setBounds(iconStartX, iconTopBase, iconEndX, iconEndY);
					expandTint.draw(canvas);
				} else if (showHint) {
					tipDrawable.setBounds(iconStartX, iconTopBase, iconEndX, iconEndY);
					tipDrawable.draw(canvas);
				} else {
					arrowIcon.setBounds(iconStartX, iconTopBase, iconEndX, iconEndY);
					arrowIcon.draw(canvas);
				}

				if (mPressedIndex == index) {
					if (isAbbr) {
						mHasDeleteHit = true;
					}

					mLastSelectedType = mSuggestionProperties.get(index).wordFlag;
				}
			}

			// Text starts after padding, the wider of the two badges, and padding again. It lines
			// up the same whatever icon is drawn. With offsetX 12 and badgeSize 36, it starts at x
			// = 60.
			int textDrawX = offsetX + badgeSize + offsetX;
			// autoHideEnabled lets this schedule only once per press. removeMessages drops any
			// pending message 10, so exactly one fires 500 ms later. The text must be longer than
			// one char and consist only of ASCII letters, ideographs in the given range, or
			// commas.
			if (pinyinAttached && mPressedIndex == index && SettingsStore.isLongPressHintEnabled()
					&& pendingText.length() > 1
					&& pendingText.toString().matches("[\\u4e00-\\u9faf,a-z,A-Z]+") && canLongPress && !autoHideEnabled) {
				autoHideEnabled = true;
				handler2.removeMessages(10);
				handler2.sendMessageDelayed(handler2.obtainMessage(10), 500L);
			}

			// The baseline is measured from the row top. For example, elementHeight 60, text size
			// 30 and baselineOffset 6 give (60 + 30 - 6) / 2 = 42.
			int baselineY = textStart + (int) (elementHeight + this.paint.getTextSize() - baselineOffset) / 2;
			String segmentPlan = mCandidateSegments[index];
			// The plan is comma-separated char offsets. "0,5,9" draws [0,5) and [5,9) on two
			// lines. A plan with fewer than two entries draws nothing, and offsets past the text
			// length throw.
			String[] segmentBounds = segmentPlan.split(",");
			int segmentRow = textDrawX;

			// Each pair of neighbouring offsets marks one line of the candidate text
			for (int segmentIndex = 0; segmentIndex < segmentBounds.length - 1; ++segmentIndex) {
				int segmentStart = Integer.valueOf(segmentBounds[segmentIndex]);

				int segmentEnd = Integer.valueOf(segmentBounds[segmentIndex + 1]);

				if (paint.getTextAlign() == Paint.Align.CENTER) {
					segmentRow = arrowWidth + arrowLeft / 2;
				}

				CharSequence segment = text.subSequence(segmentStart, segmentEnd);
				canvas.drawText(segment, 0, segment.length(), (float) segmentRow, baselineY,
						paint);

				baselineY += rowSpacing;
			}

			// A divider sits above every row but the first and runs from the text start to the
			// right edge.
			if (index > 0) {
				paint.setColor(ThemeColors.colorSuggestion);
				paint.setStrokeWidth(0.0F);
				canvas.drawLine(textDrawX, candidateStarts[index], canvasWidth,
						candidateStarts[index], paint);
			}
		}

		// Each draw advances the vertical scroll one step, so redraws keep it moving until it
		// reaches scrollOffsetY.
		if (scrollOffsetY != currentScrollY) {
			animateVerticalScroll();
		}
	}

	private int getCandidateTextSizePixels(int preferredSize, int defaultPixelSize) {
		int textSizeResId;
		// preferredSize is compared against framework style ids. Any other value falls back to the
		// medium size.
		switch (preferredSize) {
		case android.R.style.TextAppearance_Large:
			textSizeResId = R.dimen.key_text_size_large;
			break;
		case android.R.style.TextAppearance_Small:
			textSizeResId = R.dimen.key_text_size_small;
			break;
		default:
			textSizeResId = R.dimen.key_text_size_medium;
		}
		return resources.getDimensionPixelSize(textSizeResId);
	}

	public int getAvailableScrollHeight() {
		return getHeight() - mBottomReserved;
	}

	private void refreshCandidates3() {
		boolean geekMode = MiYuIMEService.isGeekMode();

		// Decide between a full layout request and a lightweight invalidate
		if (geekMode && displayMode == MODE_DEFAULT && !isLoading) {
			imeService.requestContainerLayout();
		} else {
			int topY = cloudTopY;
			// A full layout is needed when cloudTopY is 8 or 4, a dismiss is pending, or there are
			// no candidates. That path also clears the dismiss flag.
			if (topY != 8 && topY != 4 && !dismissRequested && !StringUtils.isEmpty(candidates)) {
				invalidate();
				// Status 2 is reset to 0, and the parent is laid out again to reflect the change.
				if (mRightBtnStatus == 2) {
					setRightBtnStatus(0);
					ViewParent parent2 = candidateLayout.getParent();
					if (parent2 != null) {
						parent2.requestLayout();
					}
				}
			} else {
				requestLayout();
				dismissRequested = false;
			}

			if (getShowContactInfo()) {
				imeService.requestContainerLayout();
			}
		}
	}


	@Override
	public void requestLayout() {
		// Layout is forwarded only when the shown state disagrees with candidateState, or
		// candidateState changed since the last forward. composingLength keeps that last value.
		if (candidateState == 0 && isShown() || candidateState != 0 && !isShown() || composingLength != candidateState) {

			composingLength = candidateState;
			super.requestLayout();

			// Also request layout on parent CandidateLayout
			CandidateLayout candidateLayout = this.candidateLayout;
			if (candidateLayout != null) {
				ViewParent p = candidateLayout.getParent();
				if (p != null) {
					p.requestLayout();
				}
			}
		}

		// scroll hint stuff
		int viewH = getAvailableScrollHeight();
		int contentSurface = contentHeight;
		if (displayMode == 2) {
			// Hints update only in mode 2 with positive sizes. Otherwise they keep their previous
			// values.
			if (viewH > 0 && contentSurface > 0) {
				int scrollY = getScrollY();
				mCanScrollUp = scrollY > 0;
				mCanScrollDown = scrollY + viewH < contentSurface;
			}
		}

	}

	private void animateScroll() {
		scrollTowardTarget(true, false);
	}

	private void scrollTowardTarget(boolean smooth, boolean prefetchCandidates) {
		// Without smoothing the view jumps straight to anchorY in one call.
		if (!smooth) {
			if (prefetchCandidates) {
				if (pinyinAttached) {
					int vw = getWidth();
					int lastCandW = candidateWidths[candidateWidths.length - 1];
					int secondLastCandW = candidateWidths.length > 2 ? candidateWidths[candidateWidths.length - 2] : 0;
					if (anchorY > getScrollX()) {
						// Load more candidates until the target position is covered
						while (contentWidth2 < anchorY + vw + lastCandW + secondLastCandW && canDisplayCandidates() && getMoreCandidate());
					}
				}
			}
			scrollTo(anchorY, getScrollY());
			invalidate();
			return;
		}
		int curX = getScrollX();
		// Each call moves one small step and clamps at anchorY. Only arriving from the left
		// triggers a refresh.
		if (anchorY > curX) {
			curX += sScrollStepSmall;
			if (curX >= anchorY) {
				scrollTo(anchorY, getScrollY());
				refreshCandidates3();
			} else {
				scrollTo(curX, getScrollY());
			}
		} else {
			curX = curX - sScrollStepSmall;
			if (curX <= anchorY) {
				scrollTo(anchorY, getScrollY());
			} else {
				scrollTo(curX, getScrollY());
			}
		}
		invalidate();
	}

	private void animateVerticalScroll() {
		animateVerticalTo(true, false);
	}

	private void animateVerticalTo(boolean animate, boolean checkPresetCandidate) {
		if (!imeService.isAutoCapturePending() && animate) {
			int curY = getScrollY();
			if (scrollOffsetY > curY) {
				// Mode 2 scrolls in large steps. In both directions the step clamps at the target
				// and then refreshes.
				curY = curY + (displayMode == 2 ? sScrollStepLarge : sScrollStepSmall);
				if (curY >= scrollOffsetY) {
					scrollTo(getScrollX(), scrollOffsetY);
					refreshCandidates3();
				} else {
					scrollTo(getScrollX(), curY);
				}
			} else {
				curY = curY - (displayMode == 2 ? sScrollStepLarge : sScrollStepSmall);
				if (curY <= scrollOffsetY) {
					scrollTo(getScrollX(), scrollOffsetY);
					refreshCandidates3();
				} else {
					scrollTo(getScrollX(), curY);
				}
			}
			invalidate();
			return;
		}
		// While auto capture is pending, the view jumps instead of animating. With
		// checkPresetCandidate set, it first fetches more lines until the target is covered.
		if (checkPresetCandidate && pinyinAttached && imeService.isAutoCapturePending()) {
			CandidatePage attachedSuggestion = getCurrPinyinAttachedSuggestion();
			if (attachedSuggestion != null) {
				int visibleH = getAvailableScrollHeight();
				int lineH = getDefaultCandidateElementHeight();
				if (scrollOffsetY > getScrollY() && scrollOffsetY + visibleH + lineH * 2 > attachedSuggestion.columnCount
						&& attachedSuggestion.lineHeight > 0) {
					int pyCode = attachedSuggestion.pyCodes[attachedSuggestion.lineHeight - 1];

					// Load more candidates until the target position is covered
					while (attachedSuggestion.widths[pyCode] < scrollOffsetY + visibleH + attachedSuggestion.offsets[pyCode]
							&& attachedSuggestion.isSentence
							&& fetchCandidates(attachedSuggestion.rankValue, (List) null)) {
						// A fetch can add lines, so the last line's code is read again before the
						// next check.
						pyCode = attachedSuggestion.pyCodes[attachedSuggestion.lineHeight - 1];
					}
				}
			}
		}

		scrollTo(getScrollX(), scrollOffsetY);
		invalidate();
	}


	public void setIsShowSecondMenu(boolean isShow) {
		fromHint = isShow;
		candidateLayout.setSecondLevelMenu(isShow ? View.VISIBLE : View.GONE);
	}

	public void setSuggestions(List<SuggestionWordProperty> suggestions, boolean updateTyping, boolean fromCloud, boolean updateComposing) {
		// The list is copied, so later changes by the caller do not affect drawing. Null clears
		// the properties, and rows are then drawn without icons.
		if (suggestions != null) {
			mSuggestionProperties = new ArrayList<>(suggestions);
		} else {
			mSuggestionProperties = null;
		}
		applySuggestions(null, mSuggestionProperties, updateTyping, fromCloud, updateComposing);
	}

	public void setCandidateTexts(List<CharSequence> candidates, boolean updateTyping, boolean fromCloud, boolean updateComposing) {
		applySuggestions(candidates, null, updateTyping, fromCloud, updateComposing);
	}


}
