/*
 * Builds and drives an input method's candidate bar: a themed layout holding a horizontal category
 * selector, a second-level menu column, a hide/keyboard toggle button, a clear button and the main
 * candidate view, sized from styled attributes with resource fallbacks. Picking a category asks
 * the service whether it has a second level; if it does, the menu is filled from the service's
 * second-menu labels and the candidate view shows the first of them, otherwise the menu is hidden
 * and the category itself is shown. Every background is a copy of a theme drawable carrying one
 * shared alpha, which is derived from a percentage. setService must run before the selector is
 * made visible or any listener fires, because those paths use the service without a null check. In
 * symbols mode, long presses open a popup that deletes one common symbol or confirms clearing all
 * of them.
 */
package com.ralberen.keyboard.view.candidatelayout;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.FontUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.CandidateView;
import com.ralberen.keyboard.CommonSymbolStore;
import com.ralberen.keyboard.ConfigConstants;
import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.KeyLabelProvider;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.CandidateTouchHelper;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.view.WordSwitchView;
import com.cyralin.llibrary.bugtags.BugTagsManager;

import java.util.List;

public class CandidateLayout extends RelativeLayout {

	// 加载布局用到的属性
	protected int itemHeight;// 候选区每一个项的高度
	protected int secondMenuWidth;// 二级菜单的宽度
	protected int selectorWidth;// 竖向选择器的宽度

	/**
	 * The category row; its selection listener decides what secondMenuRegion and candidateView
	 * show.
	 */
	protected CandidateRegionView candidateRegion;
	protected CandidateSecondMenuRegionView secondMenuRegion;
	/**
	 * Backgrounds held by this layout so setBackgroundAlpha can change them later; when the theme
	 * drawable has a constant state they are mutated copies, so alpha set here leaves the theme's
	 * own instance untouched.
	 */
	private Drawable secondMenuBackground;
	private Drawable hideButtonBackground;
	private Drawable clearButtonBackground;
	private Drawable regionBackground;
	protected WordSwitchView hideSuggestionBtn;
	protected Button clearButton;// 清除按钮
	protected CandidateView candidateView;

	protected Resources resources;
	private View rootView;
	/**
	 * Range 0 to 255, derived from a percentage, e.g. 80 percent gives 80 * 255 / 100 = 204.
	 */
	private int alpha = 255;// 背景区域需要的透明度
	private MiYuIMEService imeService;
	private Engine engine;
	protected float density;// 设备的显示密度
	/**
	 * Recomputed on every category selection; the second menu listener ignores taps while it is
	 * false.
	 */
	private boolean hasSecondLevel = false;// 是否有二级菜单
	/**
	 * True until a category is picked, and reset by the hide and clear buttons;
	 * setSpellListSelectedIndex uses it to decide whether to scroll the selection into view.
	 */
	private boolean selectionInit = true;// 记录候选项初始化
	/**
	 * Cleared after the first hint, so the emoji toast appears at most once per layout instance.
	 */
	private boolean showEmojiHint = true;// 显示二级表情提示

	// 长按颜文字配置常用符号弹出窗
	private CandidateTouchHelper operationPopup;

	/**
	 * Converted to pixels in layoutRegions, e.g. 54 dp at density 2.0 gives 108 px.
	 */
	private static final int REGION_WIDTH_DP = 54;
	/**
	 * Subtracted from the second menu width when its calculate helper is built.
	 */
	private static final int MARGIN_DP = 4;
	private static final int DEFAULT_ITEM_WIDTH_DP = 44;

	public CandidateLayout(Context context) {
		this(context, null);
	}

	public CandidateLayout(Context context, AttributeSet attrs) {
		// The default style resource is passed both as the defStyle argument and as the fallback
		// style in obtainStyledAttributes.
		this(context, attrs, R.style.candidate_layout_defaults);
	}

	/**
	 * Failures in inflation and setup are reported to the bug tracker instead of thrown, so
	 * construction always returns; if setup fails partway, the views set up after that point are
	 * left unconfigured.
	 */
	public CandidateLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		try {
			rootView = ThemeManager.createInflater(context).inflate(
					R.layout.candidate_layout, this, true);
		} catch (Exception e) {
			BugTagsManager.getInstance().putLog(
					"themeInfo",
					ThemeManager.getThemeName() + " "
							+ ThemeManager.getThemeName());
			BugTagsManager.getInstance().sendException(e);
			// If inflating with attachment threw, inflation is retried detached and the result is
			// added explicitly.
			try {
				rootView = ThemeManager.createInflater(context).inflate(
						R.layout.candidate_layout, this, false);
				addView(rootView);
			} catch (Exception e1) {
				BugTagsManager.getInstance().sendException(e1);
			}
		}

		try {
			// 初始化显示元素
			this.resources = getResources();
			this.density = resources.getDisplayMetrics().density;
			// 根据传入的属性初始选项的尺寸
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.CandidateLayout, defStyle,
					R.style.candidate_layout_defaults);

			if (a != null) {
				// Attributes are read by position in the styleable array, so reordering the
				// CandidateLayout styleable changes which value each line gets; an absent value
				// reads as 0 and falls back below.
				secondMenuWidth = a.getDimensionPixelSize(1, 0);
				selectorWidth = a.getDimensionPixelSize(2, 0);
				itemHeight = a.getDimensionPixelSize(0, 0);

				a.recycle();
			}
			// 初始化动态尺寸为默认值
			if (secondMenuWidth == 0) {
				// Zero means unset; both widths share one default dimension, while the height has
				// its own.
				secondMenuWidth = resources
						.getDimensionPixelSize(R.dimen.candidate_layout_region_default_width);
			}
			if (selectorWidth == 0) {
				selectorWidth = resources
						.getDimensionPixelSize(R.dimen.candidate_layout_region_default_width);
			}
			if (itemHeight == 0) {
				itemHeight = resources
						.getDimensionPixelSize(R.dimen.candidate_layout_region_default_height);
			}

			// Integer arithmetic truncates, e.g. 60 percent gives 153; this must run before the
			// init calls below, which apply alpha to their backgrounds.
			alpha = (ThemeManager.candidateAlphaPercent * 255) / 100;// 初始化透明度
			// The init methods look up the child views that layoutRegions and the listeners below
			// dereference, so they must run first.
			initSecondMenu();// 初始化第二级菜单
			initSelector();// 初始化候选选项区
			initHideButton();// 初始化隐藏候选区按钮
			initClearButton();// 初始化清除候选区按钮
			initCandidateView();// 初始化候选词展示区
			// 布局区域
			layoutRegions();

			// 使候选区根据用户选择，实现二级菜单显示
			candidateRegion
					.setOnItemSelectedListener(new CandidateRegionView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(int index, CharSequence text) {
							selectionInit = false;
							String trimmedText = text.toString();

							// Only category indices 12 through 19 mark an automatic switch as
							// pending on the service.
							imeService.setAutoSwitchPending(isSymbolIndex(index));
							// 判断是否有第二级菜单
							hasSecondLevel = imeService
									.isSuggestionMatch(trimmedText);
							// The bar's refresh shows the second menu only while the view is told
							// it has one.
							candidateView.setIsShowSecondMenu(hasSecondLevel);

							// With a second level, the menu is scrolled to the top, rebuilt, given
							// its first entry, and the candidate view shows the first label while
							// the category index goes along as the third argument; get(0) requires
							// the label list to be non-empty whenever the service reports a match.
							if (hasSecondLevel) {
								secondMenuRegion.clearSelection();
								secondMenuRegion.scrollTo(0, 0);
								secondMenuRegion.setVisibility(View.VISIBLE);
								setupSecondMenu();
								secondMenuRegion.selectIndex(0, true);
								candidateView.showSuggestions(0, imeService
										.getSymbolSecondMenuLabels().get(0)
										.toString(), index, true);
							} else {
								// 显示emoji提示
								if (showEmojiHint && trimmedText.equals("^_^")) {
									// Only the literal category text "^_^" triggers the hint.
									showEmojiHint = false;
									DrawableUtils
											.showToast(
													AppContext.context,
													AppContext.context
															.getResources()
															.getString(
																	R.string.more_emoji_word_text),
													Toast.LENGTH_LONG);
								}
								secondMenuRegion.setVisibility(View.GONE);
								// Without a second level, the category index serves as both the
								// item index and the category argument, and false marks that no
								// second menu applies.
								candidateView.showSuggestions(index,
										text.toString(), index, false);
							}
						}
					});

			// 使得候选区二级菜单根据用户选择显示效果
			secondMenuRegion
					.setOnItemSelectedListener(new CandidateSecondMenuRegionView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(int index, CharSequence text) {
							// The index is bounds-checked against the current label list, and -1
							// is passed as the category because the choice comes from the menu,
							// not the selector.
							if (hasSecondLevel) {
								List<CharSequence> secondMenuCandidate = imeService
										.getSymbolSecondMenuLabels();
								if ((secondMenuCandidate != null)
										&& (secondMenuCandidate.size() > index)) {
									CharSequence selectedText = secondMenuCandidate
											.get(index);
									candidateView.showSuggestions(index,
											selectedText.toString(), -1, true);
								}
							}
						}
					});

			// 设置选择器背景的透明度
			candidateRegion.getBackground().setAlpha(alpha);
			// 默认选择器不可见
			setSelectorVisibility(View.GONE);
			// 同步选择器给候选视图
			candidateView.setCategorySelector(candidateRegion);
		} catch (Exception e) {
			// Errors from the setup steps above are logged with the theme name and then reported,
			// leaving later steps undone.
			BugTagsManager.getInstance().putLog(
					"themeInfo",
					ThemeManager.getThemeName()
							+ " " + ThemeManager.getThemeName());
			BugTagsManager.getInstance().sendException(e);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	// 初始化隐藏候选区按钮
	private void initHideButton() {
		// Status 0 shows the keyboard face; setSelectorVisibility switches it to 0 for handwriting
		// and to 1 otherwise, and the click handler branches on that status.
		hideSuggestionBtn = (WordSwitchView) rootView
				.findViewById(R.id.btn_hide_suggestion);
		// 初始化显示为键盘
		hideSuggestionBtn.setCurDisplayStatus(0);
		DrawableUtils.prepareDrawable(hideSuggestionBtn.getDrawable());
		hideButtonBackground = copyDrawable(ThemeManager.candidateButtonBackground);
		if (hideButtonBackground == null) {
			hideButtonBackground = ThemeManager.getCurrentTheme()
					.createCandidateDrawable();
		}
		if (hideButtonBackground != null) {
			hideButtonBackground.setAlpha(alpha);
		}
		hideSuggestionBtn.setBackgroundDrawable(hideButtonBackground);
		hideSuggestionBtn.setSoundEffectsEnabled(false);
		hideSuggestionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both statuses clear candidates first; status 0 then resets composing and
				// selectionInit, and status 1 only asks the candidate view to refresh.
				imeService.clearCandidates();
				if (hideSuggestionBtn.getCurDisplayStatus() == 0) {
					imeService.resetComposingState();
					selectionInit = true;
				} else {
					candidateView.refreshCandidates();
				}
			}
		});
	}

	// 初始化清空候选区布局,点击清除候选区
	private void initClearButton() {
		// Unlike the hide button, the background here has no fallback from the theme factory.
		clearButton = (Button) rootView.findViewById(R.id.btn_clear_suggestion);
		clearButtonBackground = copyDrawable(ThemeManager.candidateButtonBackground);
		clearButtonBackground.setAlpha(alpha);
		clearButton.setBackgroundDrawable(clearButtonBackground);
		final int keyTextColor = DrawableUtils
				.resolveColor(ThemeManager.panelTextColor);
		clearButton.setTextColor(keyTextColor);
		if (FontUtils.isCustomFont()) {
			clearButton.setTypeface(FontUtils.getTypeface());
		}
		clearButton.setSoundEffectsEnabled(false);
		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Candidates are cleared before deleteOrCancel, and selectionInit is reset so the
				// next list scrolls its selection into view.
				imeService.clearCandidates();
				imeService.deleteOrCancel();
				selectionInit = true;
			}
		});
	}

	/**
	 * Backgrounds are refreshed from the theme each time. A pending separator forces GONE unless
	 * handwriting is showing, and that check is the only one guarded against a null service.
	 */
	public void setSelectorVisibility(int visibility) {
		refreshTheme();

		if (imeService != null && imeService.isSeparatorPending()
				&& !imeService.isHandwritingShowing()) {
			visibility = View.GONE;
		}

		if (visibility == View.GONE) {
			// 重置选择器，使其在展开时始终展示第一页
			candidateRegion.clearSelection();
			candidateRegion.scrollTo(0, 0);
			hideSuggestionBtn.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
		} else {
			// This branch calls the service directly, so setService must have run before any
			// visibility other than GONE is requested.
			if (imeService.isCandidateOrPending()) {
				hideSuggestionBtn.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams layoutParams = (LayoutParams) hideSuggestionBtn
						.getLayoutParams();
				// Split keyboards use the split offset as the width; otherwise the width is the
				// smaller of the dimension and the offset, e.g. a 48 px dimension and a 40 px
				// offset give 40.
				layoutParams.height = itemHeight;
				// 在两侧分离时，隐藏/清除按钮的宽度和候选view的左偏移量一致
				layoutParams.width = MiYuIMEService.isSplitKeyboard() ? imeService
						.getSplitOffset() : Math.min(
						resources
								.getDimensionPixelSize(R.dimen.candidate_layout_hide_symbol_width),
						imeService.getSplitOffset());
				hideSuggestionBtn.setLayoutParams(layoutParams);
				// Handwriting keeps the keyboard face and hides the clear button; the other panels
				// show the clear face and the clear button.
				if (imeService.isHandwritingShowing()) {
					// 手写单独显示为键盘，不显示清除候选按钮
					hideSuggestionBtn.setCurDisplayStatus(0);
					clearButton.setVisibility(View.GONE);
				} else {
					// 其它面板显示为清除按钮，并显示清除按钮
					hideSuggestionBtn.setCurDisplayStatus(1);
					if (clearButton.getTypeface() != FontUtils.getTypeface()) {
						clearButton.setTypeface(FontUtils.getTypeface());
					}
					clearButton.setVisibility(View.VISIBLE);
					// Within this layout, the region is only ever told that a clear button is
					// present, never that it is gone.
					candidateRegion.setCandidateRegionHasClearBtn(true);
				}
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) clearButton
						.getLayoutParams();
				layoutParams2.height = itemHeight;
				layoutParams2.width = MiYuIMEService.isSplitKeyboard() ? imeService
						.getSplitOffset() : Math.min(
						resources
								.getDimensionPixelSize(R.dimen.candidate_layout_hide_symbol_width),
						imeService.getSplitOffset());
				clearButton.setLayoutParams(layoutParams2);
			} else {
				hideSuggestionBtn.setVisibility(View.GONE);
				clearButton.setVisibility(View.GONE);
			}
		}
		// The selector's own visibility is applied last, after the button states.
		candidateRegion.setVisibility(visibility);
	}

	/**
	 * 控制是否显示二级菜单 {@code visibility} VISIBLE 显示 INVISIBLE 不显示
	 */
	public void setSecondLevelMenu(int visibility) {
		if (secondMenuRegion != null) {
			secondMenuRegion.setVisibility(visibility);
		}
	}

	/**
	 * The service reaches each child view that exists; the layout's own handlers use the stored
	 * reference later.
	 */
	public void setService(MiYuIMEService imeService) {
		this.imeService = imeService;
		if (candidateView != null)
			candidateView.setService(imeService);
		if (candidateRegion != null)
			candidateRegion.setService(imeService);
		if (secondMenuRegion != null)
			secondMenuRegion.setService(imeService);
	}

	/**
	 * If inflation failed, the engine is stored but no view receives it; otherwise candidateView
	 * is looked up again if it is missing.
	 */
	public void setEngine(Engine engine) {
		this.engine = engine;
		if (rootView == null) {
			return;
		}
		if (candidateView == null) {
			initCandidateView();
		}
		candidateView.setEngine(engine);
	}

	public CandidateView getCandidateView() {
		return candidateView;
	}

	// 布局选择器和候选词展示区
	public void layoutRegions() {

		// 因为每一个选项应该尽可能的占满分配给他的空间，所以需要计算它的大小。
		CandidateRegionCalculateHelper helper = null;
		// The selector spans the full width at itemHeight, and its helper receives the region
		// width in pixels, the screen width in pixels and itemHeight.
		int regionWidth = (int) (REGION_WIDTH_DP * density);
		RelativeLayout.LayoutParams selectorParams = (LayoutParams) candidateRegion
				.getLayoutParams();
		selectorParams.height = itemHeight;
		selectorParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		helper = new CandidateRegionCalculateHelper(resources, 0,
				regionWidth, resources.getDisplayMetrics().widthPixels, 1,
				itemHeight, itemHeight);

		candidateRegion.setCalculateHelper(helper);
		candidateRegion.setLayoutParams(selectorParams);

		// 候选词展示区占满整个布局
		RelativeLayout.LayoutParams suggestionViewParams = (LayoutParams) candidateView
				.getLayoutParams();
		// The candidate view fills the whole layout in both directions.
		suggestionViewParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		suggestionViewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		candidateView.setLayoutParams(suggestionViewParams);
		candidateView.requestLayout();

	}

	/**
	 * Called on each second-level selection, this rebuilds the helper and items. The width comes
	 * from ConfigConstants rather than secondMenuWidth, and getHeight() is 0 until the menu has
	 * been laid out.
	 */
	private void setupSecondMenu() {
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) secondMenuRegion
				.getLayoutParams();

		layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		layoutParams.width = ConfigConstants.SECOND_MENU_WIDTH;

		secondMenuRegion.setLayoutParams(layoutParams);
		SecondMenuCalculateHelper calculateHelper = new SecondMenuCalculateHelper(
				resources,
				1,
				ConfigConstants.SECOND_MENU_WIDTH
						- DrawableUtils.dpToPx(AppContext.context,
								MARGIN_DP),
				ConfigConstants.SECOND_MENU_WIDTH, 0,
				ConfigConstants.SECOND_MENU_HEIGHT,
				secondMenuRegion.getHeight());
		secondMenuRegion.setCalculateHelper(calculateHelper);

		secondMenuRegion.setSecondMenuItems(imeService
				.getSymbolSecondMenuLabels());
	}

	// 初始化候选词展示区
	private void initCandidateView() {
		// The candidate view gets a back-reference to this layout.
		candidateView = (CandidateView) rootView
				.findViewById(R.id.candidate_layout_main);
		candidateView.setCandidateLayout(this);
	}

	// 初始化选择区域视图
	private void initSelector() {
		candidateRegion = (CandidateRegionView) rootView
				.findViewById(R.id.candidate_layout_selector);
		RelativeLayout.LayoutParams selectorParams = (LayoutParams) candidateRegion
				.getLayoutParams();
		selectorParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		selectorParams.height = itemHeight;

		candidateRegion.setLayoutParams(selectorParams);

	}

	// 初始化子菜单视图
	private void initSecondMenu() {
		// A background is only set when the theme drawable has a constant state; the menu starts
		// GONE at the styled width, which setupSecondMenu later replaces.
		if (ThemeManager.secondMenuDrawable != null
				&& ThemeManager.secondMenuDrawable.getConstantState() != null) {
			secondMenuBackground = ThemeManager.secondMenuDrawable
					.getConstantState().newDrawable().mutate();
			secondMenuBackground.setAlpha(alpha);
			secondMenuBackground = DrawableUtils
					.prepareDrawable(secondMenuBackground);
		}
		secondMenuRegion = (CandidateSecondMenuRegionView) rootView
				.findViewById(R.id.symbol_second_menu_selector);
		if (null != secondMenuBackground) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				secondMenuRegion.setBackground(secondMenuBackground);
			} else {
				secondMenuRegion.setBackgroundDrawable(secondMenuBackground);
			}
		}
		if (null != secondMenuRegion) {
			RelativeLayout.LayoutParams layoutParams = (LayoutParams) secondMenuRegion
					.getLayoutParams();
			if (null != layoutParams) {
				layoutParams.width = this.secondMenuWidth;
				layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				secondMenuRegion.setLayoutParams(layoutParams);
			}
			secondMenuRegion.setVisibility(View.GONE);
		}

	}

	public void setSpellList(List<CharSequence> list) {
		// -1 means no category is preselected.
		setItemsWithSelection(list, -1);
	}

	public void setItemsWithSelection(List<CharSequence> list, int selectedId) {
		candidateRegion.setSelectedId(selectedId);
		candidateRegion.setItems(list);
	}

	public void setSpellListSelectedStateKept(boolean shouldKeepSelected) {
		candidateRegion.setShouldKeepSelected(shouldKeepSelected);
	}

	public void setInit(boolean init) {
		selectionInit = init;
	}

	public void setSpellListSelectedIndex(int index) {

		// The selection scrolls into view only while the second menu is hidden and no category has
		// been picked since the last reset; otherwise the current scroll position is kept.
		if (secondMenuRegion.getVisibility() != View.VISIBLE && selectionInit) {
			candidateRegion.selectIndex(index, true);
		} else {
			// 有二级菜单时不滚到首个选项
			candidateRegion.selectIndex(index, false);
		}
	}

	public void refreshLayout() {
		refreshTheme();
		// Theme backgrounds are rebuilt here first, then the candidate view updates its own
		// drawables.
		candidateView.updateThemeDrawables();
	}

	public void refreshTheme() {
		// Each background is rebuilt from the current theme drawable and given the current alpha,
		// so theme switches and alpha changes stay in step.
		hideSuggestionBtn.setImageDrawable(ThemeManager.deleteIcon);
		DrawableUtils.prepareDrawable(hideSuggestionBtn.getDrawable());
		hideButtonBackground = copyDrawable(ThemeManager.candidateButtonBackground);
		if (hideButtonBackground == null) {
			hideButtonBackground = ThemeManager.getCurrentTheme()
					.createCandidateDrawable();
		}
		if (hideButtonBackground != null) {
			hideButtonBackground.setAlpha(alpha);
		}
		hideSuggestionBtn.setBackgroundDrawable(hideButtonBackground);
		
		clearButtonBackground = copyDrawable(ThemeManager.candidateButtonBackground);
		clearButtonBackground.setAlpha(alpha);
		clearButton.setBackgroundDrawable(clearButtonBackground);
		final int keyTextColor = DrawableUtils
				.resolveColor(ThemeManager.panelTextColor);
		clearButton.setTextColor(keyTextColor);
		if (ThemeManager.regionDrawable == null) {
			ThemeManager.getCurrentTheme().releaseResources();
		}
		// newDrawable().mutate() gives an independent instance, so setting alpha does not alter
		// the theme's shared drawable.
		this.regionBackground = ThemeManager.regionDrawable
				.getConstantState().newDrawable().mutate();
		// 在背景改变时需要同样加上透明度
		regionBackground.setAlpha(alpha);
		regionBackground = DrawableUtils.prepareDrawable(regionBackground);

		if (ThemeManager.secondMenuDrawable == null) {
			ThemeManager.getCurrentTheme().releaseResources();
		}
		this.secondMenuBackground = ThemeManager.secondMenuDrawable
				.getConstantState().newDrawable().mutate();
		secondMenuBackground.setAlpha(alpha);
		secondMenuBackground = DrawableUtils
				.prepareDrawable(secondMenuBackground);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			candidateRegion.setBackground(regionBackground);
			secondMenuRegion.setBackground(secondMenuBackground);
		} else {
			candidateRegion.setBackgroundDrawable(regionBackground);
			secondMenuRegion.setBackgroundDrawable(secondMenuBackground);
		}
	}

	/**
	 * The argument is a percentage and any negative value selects the theme default, e.g. 50 gives
	 * 127. Backgrounds that exist are adjusted in place and reassigned to their views.
	 */
	public void setBackgroundAlpha(int alpha) {
		if (alpha < 0) {
			alpha = ThemeManager.candidateAlphaPercent;
		}
		this.alpha = (alpha * 255) / 100;
		if (hideSuggestionBtn != null && hideSuggestionBtn.getBackground() != null) {
			hideSuggestionBtn.getBackground().setAlpha(this.alpha);
			DrawableUtils.prepareDrawable(hideSuggestionBtn.getBackground());
		}
		if (clearButton != null && clearButton.getBackground() != null) {
			clearButton.getBackground().setAlpha(this.alpha);
			DrawableUtils.prepareDrawable(clearButton.getBackground());
		}
		if (regionBackground != null) {
			regionBackground = DrawableUtils.prepareDrawable(regionBackground);
			regionBackground.setAlpha(this.alpha);
			if (candidateRegion != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					candidateRegion.setBackground(regionBackground);
				} else {
					candidateRegion.setBackgroundDrawable(regionBackground);
				}
			}
		}

		// 调整内部背景
		if (secondMenuBackground != null && secondMenuRegion != null) {
			secondMenuBackground.setAlpha(this.alpha);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				secondMenuRegion.setBackground(secondMenuBackground);
			} else {
				secondMenuRegion.setBackgroundDrawable(secondMenuBackground);
			}
		}
	}

	public void setControllerVisibility(int visibility) {
	}

	public void setSymbolsMode(boolean symbolsMode) {
		// True installs two long-press handlers; false removes both.
		if (symbolsMode) {
			candidateRegion
					.setOnLongItemSelectedListener(new CandidateRegionView.OnLongItemSelectedListener() {

						@Override
						public void onLongItemSelected(int index,
								CharSequence text) {

							// The clear prompt only opens in handwriting mode, for the first
							// category, and when its label is exactly "常用".
							if (imeService.isHandwritingShowing() && index == 0
									&& text.equals("常用"))
								confirmClearCommonSymbols();
						}

					});

			candidateView
					.setHandleLongPressedItemListener(new CandidateView.HandleLongPressedItemListener() {

						@Override
						public void onCandidateSelected(int index,
								String candidate) {
							// In handwriting mode, the first category opens the delete popup at
							// the pressed item, provided the candidate is non-empty and its rect
							// is not empty; any other category toggles the input lock.
							if (imeService.isHandwritingShowing()) {
								if (candidateRegion.getSelectedId() == 0) {
									if (candidate != null
											&& candidate.length() > 0) {
										Rect rect = candidateView
												.getSelectedItemRect();
										if (!rect.isEmpty()) {
											showOperationPopup(candidate, index,
													rect.left, rect.top,
													rect.right, rect.bottom);
										}
									}
								} else {
									candidateView.toggleInputLock();
								}
							}
						}
					});
		} else {
			candidateRegion.setOnLongItemSelectedListener(null);
			candidateView.setHandleLongPressedItemListener(null);
		}
	}

	// 弹出删除菜单
	private void showOperationPopup(final String cand, final int index,
			final int left, final int top, final int right, final int bottom) {
		// Button 1 deletes the wrapped candidate and then replaces the first category item with
		// its own label to refresh it; button 2 asks to clear every common symbol.
		OnClickListener deleteListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					switch (v.getId()) {
					case R.id.operationBtn1:
						if (candidateRegion.getSelectedId() == 0) {
							KeyLabelProvider
									.getInstance()
									.deleteCandidate(
											KeyLabelProvider.getInstance()
													.wrapCandidate(cand, 0));
							candidateRegion
									.replaceItem(0,
											candidateRegion.getItems().get(0)
													.toString());
						}
						break;
					case R.id.operationBtn2:
						confirmClearCommonSymbols();
						break;
					}
					// An exception in either action is reported and the popup is still dismissed.
					dismissPopup();
				} catch (Exception e) {
					BugTagsManager.getInstance().sendException(e);
					dismissPopup();
				}
			}
		};
		// One listener serves both buttons, and the switch on the view id tells them apart.
		OnClickListener listener = deleteListener;
		showPopupButtons(left, top, right, bottom, listener, deleteListener);

		// 处理与词库气泡窗之间的联动
		if (null != operationPopup) {
			final CandidateTouchHelper previousPopup = candidateView
					.getPopupOperationWindow();
			candidateView.setAttachedPopupOperationWindow(operationPopup);

			operationPopup
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							candidateView
									.setAttachedPopupOperationWindow(previousPopup);

							candidateView.invalidate(new Rect(left, top, right,
									bottom));
						}
					});
		}
	}

	private void showPopupButtons(int left, int top, int right, int bottom,
			OnClickListener listener, OnClickListener deleteListener) {
		// The popup is created once and reused, with its buttons cleared before they are added
		// again.
		if (operationPopup == null) {
			operationPopup = new CandidateTouchHelper(AppContext.context,
					imeService.getLatinKeyboardView(), imeService);
		} else {
			operationPopup.clearCandidates();
		}
		operationPopup.addButton(0, View.VISIBLE,
				AppContext.context.getResources().getDrawable(R.drawable.operation_rubout), listener);
		if (deleteListener != null) {
			operationPopup.addButton(1, View.VISIBLE, AppContext.context.getResources().getDrawable(
					R.drawable.operation_rubout_all), deleteListener);
		}
		int parentWidth = this.getWidth();
		// The height passed to the popup extends the layout by half the popup's height.
		int parentHeight = this.getHeight() + operationPopup.getPopupHeight() / 2;

		int xOffset = MiYuIMEService.getScrollOffset();
		// The popup is centred on the pressed item, e.g. left 100 and right 160 give x 130.
		int popupCenterX = left + (right - left) / 2;
		int popupCenterY = top + (bottom - top) / 2;
		operationPopup.showAtPosition(xOffset, 0, parentWidth,
				parentHeight, popupCenterX, popupCenterY);

	}

	private void dismissPopup() {
		if (operationPopup != null) {
			operationPopup.dismiss();
		}
	}

	// 清除所有常用符号
	private void confirmClearCommonSymbols() {
		// The confirmation appears only when the service's full candidate list is non-empty.
		List<CharSequence> allCandidates = imeService.getFullCandidateList();
		if (allCandidates != null && allCandidates.size() != 0) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming resets the display mode to 0, clears the store, and refreshes the
					// first category item.
					KeyLabelProvider.getInstance().setDisplayMode(0);
					CommonSymbolStore.getInstance().clearAll();
					candidateRegion.replaceItem(0, candidateRegion.getItems()
							.get(0).toString());
					dialog.dismiss();
				}
			};
			showConfirmDialog(
					String.format(
							AppContext.context
									.getResources()
									.getString(
											R.string.query_format_text),
							AppContext.context
									.getResources()
									.getString(
											R.string.clear_common_symbol_title)),
					listener);
		}

	}

	private void showConfirmDialog(String message,
			DialogInterface.OnClickListener confirmListener) {

		ConfirmDialog dialog = new ConfirmDialog(AppContext.context);
		dialog.setTitle(R.string.prompt);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.ok, confirmListener);
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog is attached through the window token of the service's top container.
		dialog.setWindowToken(imeService.findTopContainer().getWindowToken());
		dialog.show();
	}

	/**
	 * Null in gives null out. A drawable without a constant state is returned as the same
	 * instance, so alpha set on the result also changes the theme's drawable.
	 */
	private static Drawable copyDrawable(Drawable d) {
		if (d == null) {
			return null;
		}
		Drawable.ConstantState state = d.getConstantState();
		return state != null ? state.newDrawable().mutate() : d;
	}

	/**
	 * True only for indices 12 to 19 inclusive.
	 */
	private boolean isSymbolIndex(int i) {
		if ((i > 11) && (i < 20)) {
			return true;
		}
		return false;
	}

}
