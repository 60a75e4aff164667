package com.ralberen.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.FontUtils;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.theme.ThemeConfig;
import com.ralberen.keyboard.util.CandidateTouchHelper;
import com.ralberen.keyboard.util.DrawableUtils;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.List;
import java.util.Set;

public class CandidateView extends View {
	private static final int POPUP_MAX_WIDTH = 200;
	private static final int STATE_ACTIVE = 1;
	public static final float DP_UNIT = DrawableUtils.dpToPx(1.0F);
	public static final int CANDIDATE_PADDING_DP = 5;
	private static final int ITEM_WIDTH = 120;
	public static final int MODE_DEFAULT2 = 0;
	public static final int MODE_PAGED = 2;
	public static final int MAX_LINES = 11;
	public static final String separatorString = "\ue00c";
	private static final int DEFAULT_POPUP_MAX_WIDTH = 50;
	private static final int MAX_WORD_LENGTH = 19;
	Typeface typeface;
	private Engine engine;
	private MiYuIMEService imeService;
	private Context context;
	private int candidateState;
	private Drawable backgroundDrawable2;
	private boolean fullscreenFlag;
	private int altColorIndex;
	private int indicatorWidth;
	private int highlightColor;
	private int candidateMode;
	private ImageView cloudExpandView;
	private SuggestionWordProperty lastProperty;
	private Rect paddingRect;
	private CandidateTouchHelper operationPopup;
	private int bottomInset;
	private int touchX = -1;
	private int mTouchY = -1;
	private CandidateView parentView;
	private int cloudHeight;
	private LinearLayout suggestionsPopupLayout;
	private LinearLayout candidateContainer;
	private Resources resources;
	private CandidateView parentView2;
	private ImageView cloudIconView;
	private boolean cloudEnabled;
	private int cloudExpandHeight;
	private String cloudLabel;
	private boolean cloudDirty = false;
	private List<CharSequence> candidates;
	private int anchorY;
	private Set<String> blockedWords = null;
	private int currentPage = 0;
	private int sideMargin;
	List<Integer> pageIndexes;

	public interface CandidateSelectedListener {
		void onCandidateSelected(int selection, String suggestion);
	}

	public void showSuggestionPopup(List<CharSequence> candidates, boolean withoutSel) {
		PopupWindow popupWindow = this.getCandidatePopupWindow();
		this.pauseRefresh();
		if (this.parentView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.suggestionsPopupLayout = (LinearLayout) inflater.inflate(R.layout.popup_websearch_suggestions, null);
			this.suggestionsPopupLayout.setPadding(0, 1, 0, 0);
			this.parentView = this.suggestionsPopupLayout.findViewById(R.id.popup_candidates);
			this.parentView.setService(this.imeService);
			this.parentView.setEngine(this.engine);
			this.parentView.applyTheme();
			this.parentView.setSearchCloudSuggestionCandidateState(true);
			this.parentView.setParentPopupWindow(popupWindow);
		}

		// Only modes 2 and 3 show this popup. The popup view is still inflated and wired on the
		// first call in any mode, so later calls reuse it.
		if (this.candidateMode != 2 && this.candidateMode != 3) {
			return;
		}

		if (withoutSel) {
			// With withoutSel the list passed in is ignored and the popup's current suggestions
			// are shown again. The content view is then left as it is.
			candidates = this.parentView.getSuggestions();
		}

		// A null or empty list shows nothing and clears the cloud suggestions instead.
		if (candidates != null && !candidates.isEmpty()) {
			int popupWidth = this.imeService.getViewHeight();
			int popupHeight = this.getDefaultCandidateElementHeight();
			int popupX = GameKeyboardController.gameModeEnabled ? 0 : KeyboardOffsetUtil.getLeftWidthOffset();
			// A negative y places the popup above its anchor. The offsets below are added to this.
			int popupY = -popupHeight;
			this.parentView.setCandidateState(STATE_ACTIVE);
			if (this.candidateMode == 2) {
				this.parentView.setOrientationType(0);
				this.parentView.setSuggestionsShownInPage(false);
			} else {
				// Mode 3 is the paged layout. The popup grows to cover the keyboard and the
				// candidate rect as well as one candidate row.
				this.parentView.setOrientationType(2);
				this.parentView.setSuggestionsShownInPage(true);
				Rect contentRect = this.imeService.getContentRect();
				int keyboardHeight = MiYuIMEService.getKeyboardViewHeight() + contentRect.top + contentRect.bottom;
				int candidateRectHeight = MiYuIMEService.getCandidateRectHeight();
				// Geek mode uses the minimum keyboard height in place of the candidate rect
				// height.
				if (MiYuIMEService.isGeekMode()) {
					candidateRectHeight = MiYuIMEService.getKeyboardHeightMin();
				}

				popupHeight += keyboardHeight + candidateRectHeight;
				// The width given to the popup view is the service width less the right button
				// width.
				this.parentView.setHalfScreenOriginalWidth(popupWidth - this.imeService.getRightButtonWidth(), popupHeight);
			}

			this.parentView.setSuggestions(candidates, false, false, false);
			if (!withoutSel) {
				popupWindow.setContentView(this.suggestionsPopupLayout);
			}

			if (this.imeService.isKeyConsumed(this.candidateState)) {
				int offset;
				int candidateHeight;
				// The shift depends on whether the extract view is shown full screen. Both
				// branches then add the candidate height.
				if (this.imeService.isExtractViewShown() && this.imeService.isFullscreenMode()) {
					offset = this.imeService.getWindowHeight() - this.imeService.getInputContainerHeight(false)
							- MiYuIMEService.getKeyboardHeightMin();
					candidateHeight = this.imeService.getCandidateHeight();
				} else {
					offset = MiYuIMEService.getCandidateRectHeight() - MiYuIMEService.getKeyboardHeightMin();
					candidateHeight = this.imeService.getCandidateHeight();
				}

				popupY += offset + candidateHeight;
			}

			int[] location = new int[2];
			this.getLocationInWindow(location);
			// Moves the popup 2 pixels higher than the view's window position.
			location[1] += -2;
			DrawableUtils.prepareDrawable(popupWindow.getBackground());
			// Refresh is resumed before the popup is shown or updated, so the new suggestions get
			// drawn.
			this.resumeRefresh();

			try {
				// A popup that is already showing is moved and resized in place. It is not shown a
				// second time.
				if (popupWindow.isShowing()) {
					popupY += location[1];
					popupY -= MiYuIMEService.getGoldTaskHeight();
					popupWindow.update(popupX, popupY, popupWidth, popupHeight);
				} else {
					popupWindow.setWidth(popupWidth);
					popupWindow.setHeight(popupHeight);
					View anchor = this.imeService.getDefaultCandidateView();
					popupY += location[1];
					popupY -= MiYuIMEService.getGoldTaskHeight();
					popupWindow.showAtLocation(anchor, 0, popupX, popupY);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		this.resetCloudSuggestions();
	}

	public void showCloudSuggestionPopup(List<SuggestionWordProperty> list, boolean keepSuggestions, boolean rescaled) {
		PopupWindow popupWindow = this.getCandidatePopupWindow();
		// a cloud suggestion that is already among the local candidates is not shown again
		if (!StringUtils.isEmpty(this.candidates) && !StringUtils.isEmpty(list)) {
			for (int i = 0; i < this.candidates.size(); ++i) {
				CharSequence candidate = this.candidates.get(i);
				SuggestionWordProperty firstProperty = list.get(0);
				if (firstProperty != null && !TextUtils.isEmpty(candidate) && candidate.equals(firstProperty.word)) {
					this.resetCloudSuggestions();
					return;
				}
			}
		}

		// The cloud popup view is inflated and wired once. Later calls only refresh its typeface.
		if (this.parentView2 == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.candidateContainer = (LinearLayout) inflater.inflate(R.layout.popup_candidates, null);
			this.parentView2 = this.candidateContainer.findViewById(R.id.popup_candidates);
			this.parentView2.pauseRefresh();
			this.parentView2.setService(this.imeService);
			this.parentView2.setEngine(this.engine);
			this.parentView2.applyTheme();
			this.parentView2.setOrientationType(2);
			this.parentView2.setSearchCloudSuggestionCandidateState(false);
			this.parentView2.setParentPopupWindow(popupWindow);
			this.parentView2.setTypeface(FontUtils.getTypeface());
			this.cloudIconView = this.candidateContainer.findViewById(R.id.cloud_state);
			this.cloudIconView.setFocusableInTouchMode(true);
			this.cloudIconView.setSoundEffectsEnabled(false);
			this.cloudIconView.setOnClickListener(new OnClickListener() {

				public void onClick(View view) {
					// The icon click only acts once the cloud state is 2 or higher. It sends code
					// 65537, while the expand button sends 65536.
					if (CandidateView.this.getCloudSuggestionsState() >= 2) {
						CandidateView.this.imeService.clearCandidates();
						CandidateView.this.parentView2.onCandidateSelected(65537);
					}
				}
			});
			this.cloudIconView.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View view, boolean hasFocus) {
					// The animation starts only when candidateMode equals STATE_ACTIVE (1) and the
					// icon gains focus.
					if (CandidateView.this.candidateMode == STATE_ACTIVE && hasFocus && view != null) {
						ImageView imageView = (ImageView) view;
						Drawable drawable = imageView.getDrawable();
						if (drawable != null && drawable instanceof AnimationDrawable) {
							((AnimationDrawable) drawable).start();
						}
					}
				}
			});
			this.cloudExpandView = this.candidateContainer.findViewById(R.id.cloud_suggestion_expand);
			this.cloudExpandView.setSoundEffectsEnabled(false);
			this.cloudExpandView.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					CandidateView.this.imeService.clearCandidates();
					CandidateView.this.parentView2.onCandidateSelected(65536);
				}
			});
			this.sideMargin = (int) (10.0F * DP_UNIT);
			this.setCloudSuggestionsState(this.candidateMode);
		} else {
			this.parentView2.setTypeface(FontUtils.getTypeface());
		}

		if (!this.cloudEnabled) {
			return;
		}

		if (!keepSuggestions) {
			if (!rescaled) {
				this.parentView2.setCandidateState(8);
				// Filtering runs only for a fresh, non-null list when there is no cloud category
				// and no cloud label.
				if (this.imeService.getCloudCategory() == null && list != null && this.cloudLabel == null) {
					this.filterSuggestions(list);
				}
			}

			// Only an empty list hides the popup here.
			if (list != null && list.isEmpty()) {
				this.resetCloudSuggestions();
				return;
			}

			this.parentView2.cloudLabel = this.cloudLabel;
			this.parentView2.setSuggestions(list, false, false, false);
		}

		popupWindow.setContentView(this.candidateContainer);
		int contentHeight = this.parentView2.getCloudSuggestionsDefaultHeight();
		if (this.candidateMode == 3) {
			contentHeight = this.parentView2.getCandidateTotalHeight();
		}

		if (this.cloudExpandView != null) {
			// The expand button is shown (0) only when there is more than one suggestion, and is
			// gone (8) otherwise. Its icon height is added to the content height.
			boolean hasMore = this.parentView2.getSuggestions().size() > 1;
			this.cloudExpandView.setVisibility(hasMore ? 0 : 8);
			if (hasMore) {
				Drawable drawable;
				if (this.candidateMode == 3) {
					drawable = ThemeConfig.cloudUnexpandIcon;
				} else {
					drawable = ThemeConfig.cloudExpandIcon;
				}

				DrawableUtils.prepareDrawable(drawable);
				this.cloudExpandView.setImageDrawable(drawable);
				drawable = ThemeConfig.popupDarkLeftTopStyle;
				DrawableUtils.prepareDrawable(drawable);
				this.cloudExpandView.setBackgroundDrawable(drawable);
				this.parentView2.cloudExpandHeight = this.cloudExpandView.getDrawable().getIntrinsicHeight();
				contentHeight += this.parentView2.cloudExpandHeight;
			}
		}

		// The popup is at most half of the service width after the 10dp side margin.
		int maxWidth = (this.imeService.getViewHeight() - this.sideMargin) / 2;
		int popupHeight = this.getCloudExpandingMaxHeight();
		int popupWidth;
		if (this.candidateMode == 2) {
			popupWidth = this.parentView2.getCloudFirstSuggestionFitWidth();
		} else {
			popupWidth = this.parentView2.getCandidateTotalWidth();
		}

		popupWidth = Math.min(maxWidth, popupWidth + this.paddingRect.left + this.paddingRect.right);
		int collapsedHeight;
		// With the cloud icon visible, the icon widens the popup. The collapsed height becomes the
		// icon height plus vertical padding.
		if (this.cloudIconView.getVisibility() == 0 && this.cloudIconView.getDrawable() != null) {
			popupWidth += this.cloudIconView.getDrawable().getIntrinsicWidth();
			collapsedHeight = this.cloudIconView.getDrawable().getIntrinsicHeight() + this.paddingRect.top + this.paddingRect.bottom;
		} else {
			collapsedHeight = contentHeight;
		}

		// Example: popupHeight 200, expand 20, row 48 gives rowsHeight 144 and remainder 36. Half
		// a row is 24, so the fitted height is 144 + 24 + 20 = 188.
		if (contentHeight > popupHeight) {
			// whole rows plus at most half a row, so that a cut row shows there is more to scroll
			int rowHeight = this.parentView2.getCloudSuggestionsDefaultHeight();
			int expandHeight = this.parentView2.cloudExpandHeight;
			int rowsHeight = (popupHeight - expandHeight) / rowHeight * rowHeight;
			int remainder = popupHeight - expandHeight - rowsHeight;
			int halfRow = rowHeight / 2;
			int fittedHeight = rowsHeight + (remainder >= halfRow ? halfRow : remainder) + this.parentView2.cloudExpandHeight;
			// A fitted height below one row is dropped, and the maximum height is kept.
			if (fittedHeight >= rowHeight) {
				popupHeight = fittedHeight;
			}
		} else {
			popupHeight = collapsedHeight;
		}

		// Right-aligns the popup at the service width plus the scroll offset.
		int popupX = this.imeService.getViewHeight() + MiYuIMEService.getScrollOffset() - popupWidth;
		int popupY = -popupHeight;
		if (MiYuIMEService.isGeekMode()) {
			int offset;
			int candidateHeight;
			if (this.imeService.isExtractViewShown() && this.imeService.isFullscreenMode()) {
				offset = this.imeService.getWindowHeight() - this.imeService.getInputContainerHeight(false)
						- MiYuIMEService.getKeyboardHeightMin();
				candidateHeight = this.imeService.getCandidateHeight();
			} else {
				offset = MiYuIMEService.getCandidateRectHeight() - MiYuIMEService.getKeyboardHeightMin();
				candidateHeight = this.imeService.getCandidateHeight();
			}

			popupY += offset + candidateHeight;
		}

		int[] location = new int[2];
		this.getLocationInWindow(location);
		// Moves the popup 4 pixels higher than the view's window position.
		location[1] += -4;
		DrawableUtils.prepareDrawable(popupWindow.getBackground());
		DrawableUtils.prepareDrawable(this.cloudIconView.getDrawable());

		try {
			// A fresh list (neither kept nor rescaled) or a hidden popup takes the full path.
			// Otherwise only the position and size are updated.
			if (!keepSuggestions && !rescaled || !popupWindow.isShowing()) {
				if (popupWindow.isShowing()) {
					popupY += location[1];
					popupY -= MiYuIMEService.getGoldTaskHeight();
					popupWindow.update(popupX, popupY, popupWidth, popupHeight, true);
					if (this.parentView2 != null) {
						this.parentView2.setCloudSuggestionsState(this.candidateMode);
					}
				} else {
					popupWindow.setWidth(popupWidth);
					popupWindow.setHeight(popupHeight);
					View anchor;
					// When the gold task strip has height, the popup is anchored to it and not to
					// the default candidate view.
					if (MiYuIMEService.getGoldTaskHeight() > 0) {
						anchor = this.imeService.getGoldTaskView();
					} else {
						anchor = this.imeService.getDefaultCandidateView();
					}

					popupY += location[1];
					popupY -= MiYuIMEService.getGoldTaskHeight();
					popupWindow.showAtLocation(anchor, 0, popupX, popupY);
				}
				return;
			}

			popupY += location[1];
			popupY -= MiYuIMEService.getGoldTaskHeight();
			popupWindow.update(popupX, popupY, popupWidth, popupHeight, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showOperationPopup(SuggestionWordProperty word) {
		// The shared click listener reads lastProperty, so it must be set before the popup can be
		// clicked.
		lastProperty = word;
		// The five operations are added only when the helper is first created. Later calls just
		// re-anchor it.
		if (operationPopup == null) {
			operationPopup = new CandidateTouchHelper(context, imeService.getDefaultCandidateView(), imeService);
			OnClickListener listener = new OnClickListener() {
				public void onClick(View view) {
					try {
						CandidateView.this.handleOperationClick(view, CandidateView.this.lastProperty);
						// The popup is dismissed only if the operation returns without throwing.
						// Errors are ignored and the popup stays open.
						CandidateView.this.dismissOperationPopup();
					} catch (Exception ignored) {
					}
				}
			};
			operationPopup.addOperation(0, 8, resources.getDrawable(R.drawable.operation_contact), listener);
			operationPopup.addOperation(1, 8, resources.getDrawable(R.drawable.operation_upload_scenegrid), listener);
			operationPopup.addOperation(2, 8, resources.getDrawable(R.drawable.operation_delete), listener);
			operationPopup.addOperation(3, 8, resources.getDrawable(R.drawable.operation_remove_btn), listener);
			operationPopup.addOperation(4, 8, resources.getDrawable(R.drawable.operation_preview), listener);
		} else {
			operationPopup.setAnchor(imeService.getDefaultCandidateView());
		}

		setPopupOperationButtons(word);
		int popupWidth = imeService.getViewHeight();
		int popupHeight = MiYuIMEService.getKeyboardViewHeight() + MiYuIMEService.getCandidateRectHeight();
		int scrollOffset = MiYuIMEService.getScrollOffset();
		int offsetY;
		if (MiYuIMEService.isGeekMode()) {
			offsetY = MiYuIMEService.getCandidateRectHeight() - MiYuIMEService.getKeyboardHeightMin() + imeService.getCandidateHeight();
		} else {
			offsetY = 0;
		}

		int pointX = this.touchX;
		int pointY = this.mTouchY;
		// In state 8 the popup is raised by this view's height and grown by the same amount. The
		// touch x is moved into screen coordinates, while y is left unchanged.
		if (this.candidateState == 8) {
			offsetY -= this.getHeight();
			popupHeight += this.getHeight();
			int[] location = new int[2];
			this.getLocationOnScreen(location);
			pointX += location[0];
		}

		operationPopup.show(scrollOffset, offsetY, popupWidth, popupHeight, pointX, pointY);
	}

	public void dismissOperationPopup() {
		// This does nothing when the popup was never created or is already hidden.
		if (this.operationPopup != null && this.operationPopup.isShowing()) {
			try {
				this.operationPopup.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static class CandidateSnapshot {
		int bottom;
		int padding;
		List<CharSequence> texts;
		int[] lengths;
		int[] widths;
		int[] offsets;
		int[] endOffsets;
		int[] flags;
		int[] flags2;
		String key;
		int startIndex;
		int count;
	}
}
