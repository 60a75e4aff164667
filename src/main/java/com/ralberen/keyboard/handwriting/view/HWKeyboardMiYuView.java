/*
 * Draws and drives a handwriting keyboard: a bottom row of six keys, a right column of five keys,
 * a writing area and a settings key, each stored by index in keyRects. layoutKeys computes the
 * rectangles from the view size. onDraw lays them out on demand, paints every key and also works
 * out which key lies under the touch point, storing that index as the gesture state in the shared
 * HandwriteTouchController. dispatchKeyAction later reads that gesture state to commit text or
 * send key codes through the IME service. MessageHandler runs the delayed work for repeating
 * backspace and long-pressed space, and in full-screen mode onDraw redraws the side keys one row
 * higher using altKeyRects.
 */
package com.ralberen.keyboard.handwriting.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.FontUtils;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.handwriting.HandwriteOverlay;
import com.ralberen.keyboard.handwriting.HandwriteTouchController;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.theme.init.KeyStyleProvider;
import com.ralberen.keyboard.util.KeyLabelProvider;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.SettingsLauncher;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.utils.ResourceUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handwriting keyboard view.
 */
public class HWKeyboardMiYuView extends View {

	/**
	 * Pixels per dp, read once when the class loads, so every dp-based size below depends on the
	 * density at that moment.
	 */
	public static final float DENSITY = DrawableUtils.dpToPx(1.0F);

	/**
	 * Height of the bottom key row before the service's height ratio is applied in layoutKeys;
	 * 50dp, for example 150px at density 3.
	 */
	public static final int DEFAULT_BASE_KEY_HEIGHT = (int) (50.0F * DENSITY);

	/**
	 * Height of the settings key strip that sits above the bottom row on the left, 40dp.
	 */
	public static final int SETTINGS_KEY_HEIGHT = (int) (DENSITY * 40.0F);

	/**
	 * Key indices serve both as positions in keyRects and as the gesture state values kept by the
	 * touch controller: 0 to 5 are the bottom row from left to right, 6 to 10 the right column
	 * from top to bottom, 11 the writing area and 12 the settings key.
	 */
	public static final int KEY_FU_SYMBOL = 0;

	public static final int KEY_SYMBOL_123 = 1;

	public static final int KEY_HALF_FULL_TOGGLE = 2;

	public static final int KEY_SPACE = 3;

	public static final int KEY_LANGUAGE_SWITCH = 4;

	public static final int KEY_ENTER = 5;

	public static final int KEY_BACKSPACE = 6;

	public static final int KEY_COMMA = 7;

	public static final int KEY_FULLSTOP = 8;

	public static final int KEY_QUESTION = 9;

	public static final int KEY_EXCLAMATION = 10;

	public static final int KEY_ICON_CANDIDATE = 11;

	public static final int KEY_SETTINGS = 12;

	private static final int BASE_SIZE_DP = 50;

	/**
	 * Divisor that turns a 0 to 100 percentage into a 0 to 255 alpha in setKeyAlpha.
	 */
	public static final int PERCENT_SCALE = 100;

	/**
	 * These aliases repeat index values from the list above; KEY_BACKSPACE_ALT (6) is the value
	 * the delete-repeat checks compare the gesture state against.
	 */
	public static final int KEY_EXCLAMATION_ALT = 10;

	public static final int KEY_PERIOD = 8;

	public static final int KEY_QUESTION_MARK = 9;

	public static final int KEY_NEWLINE_ALT = 5;

	public static final int KEY_CANDIDATE_SEVEN = 7;

	public static final int KEY_SPACE_ALT = 3;

	public static final int KEY_LANGUAGE_ALT = 4;

	public static final int KEY_ZERO_INDEX = 0;

	public static final int KEY_BACKSPACE_ALT = 6;

	public static final int KEY_CHINESE_TOGGLE = 1;

	public static final int KEY_HANDWRITING_MODE = 2;

	private Resources resources;

	private Paint paint;

	/**
	 * One rectangle per key index, in view coordinates, created lazily by layoutKeys; the array is
	 * allocated once and its entries are replaced on each layout.
	 */
	private Rect[] keyRects;

	/**
	 * Alpha from 0 to 255 applied to the key background and the options icon on each draw;
	 * setKeyAlpha derives it from a percentage.
	 */
	private int keyAlpha = 255;

	private MiYuIMEService imeService;

	/**
	 * Receives the long-press, delete-repeat and space messages handled by MessageHandler.
	 */
	private Handler messageHandler;

	/**
	 * Chooses between the two overlay alphas and turns the overlay white instead of black.
	 */
	private boolean overlayHighlighted = false;

	private boolean overlayEnabled = false;

	private boolean overlayActive;

	/**
	 * False means the keys must be laid out again; onDraw sets it to true after it calls
	 * layoutKeys, while refreshTheme, dismissHandwriting and finishHandwriting set it back to
	 * false.
	 */
	private boolean layoutDirty = false;

	/**
	 * Seven raised rectangles used only in full-screen mode. Slots 1 to 6 are filled lazily in
	 * onDraw and layoutKeys clears them so they follow new dimensions.
	 */
	private Rect[] altKeyRects;

	/**
	 * Static, so it is shared by all instances; only its length is used, as the key count for
	 * layoutKeys.
	 */
	private static int[] sKeyIndices = null;

	/**
	 * Set when the space key is held long enough to get MSG_SUPPRESS_SPACE, so the release that
	 * follows commits no space.
	 */
	private boolean suppressSpace = false;

	/**
	 * Set only by the 符 key in dispatchKeyAction; applySuggestions does nothing unless it is true.
	 */
	private boolean suggestionsPending = false;

	/**
	 * Overlay opacity as a fraction: 0.2 gives alpha 51, and the highlighted 0.4 gives alpha 102.
	 */
	private float overlayAlphaNormal = 0.2f;

	private float overlayAlphaHighlight = 0.4f;

	/**
	 * Scaled by the service's spare height ratio in layoutKeys to get the bottom row height.
	 */
	private int baseKeyHeight = DEFAULT_BASE_KEY_HEIGHT;

	/**
	 * True once a backspace long press has started repeating; cleared on each ACTION_DOWN.
	 */
	private boolean longPressTriggered = false;

	/**
	 * All key indices for the handwriting keyboard layout.
	 */
	private static final int[] DEFAULT_KEY_INDICES = new int[]{KEY_FU_SYMBOL,
			KEY_SYMBOL_123, KEY_HALF_FULL_TOGGLE, KEY_SPACE,
			KEY_LANGUAGE_SWITCH, KEY_ENTER, KEY_BACKSPACE, KEY_COMMA,
			KEY_FULLSTOP, KEY_QUESTION, KEY_EXCLAMATION, KEY_ICON_CANDIDATE,
			KEY_SETTINGS};

	/**
	 * Last text committed by the space or punctuation keys, or the value set through
	 * setSelectedString.
	 */
	private CharSequence selectedString;

	/**
	 * Copy of the candidate suggestions taken by the 符 key, shown again by applySuggestions and
	 * then dropped.
	 */
	private List<CharSequence> suggestions;

	/**
	 * Constructor used when instantiating from the XML layout.
	 */
	public HWKeyboardMiYuView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initComponents();
	}

	public HWKeyboardMiYuView(Context context) {
		this(context, null);
	}

	/**
	 * Hands this view and its handler to the shared touch controller, then sets up the paint.
	 * Resources must be fetched before resolveTextSize, which reads the resources field.
	 */
	private void initComponents() {
		messageHandler = new MessageHandler();

		HandwriteTouchController.getInstance().setKeyboardView(this);
		HandwriteTouchController.getInstance().setHandler(messageHandler);

		imeService = MiYuIMEService.getInstance();
		resources = ResourceUtils.getResources();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(resolveTextSize(
				android.R.style.TextAppearance_Medium, 20));
		paint.setStrokeWidth(0);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (imeService != null)
			imeService.hideCandidateVertParent();

		Paint p = paint;

		// Fetch current touch position
		final int lastX = HandwriteTouchController.getInstance()
				.isLongPressPending() ? HandwriteTouchController.getInstance()
				.getLastX() : -1;
		final int lastY = HandwriteTouchController.getInstance()
				.isLongPressPending() ? HandwriteTouchController.getInstance()
				.getLastY() : -1;

		// Cache theme drawables
		final Drawable keyBackgroundNormal = ThemeManager.voiceBackground;
		final Drawable keyBackgroundPressed = ThemeManager.voiceBackgroundSelected;
		final Drawable optionsIcon = ThemeManager.candidateIcon;
		final Drawable decodeIcon = ThemeManager.settingsIcon;

		// Prepare drawables
		DrawableUtils.prepareDrawable(keyBackgroundNormal);
		DrawableUtils.prepareDrawable(keyBackgroundPressed);
		DrawableUtils.prepareDrawable(decodeIcon);
		DrawableUtils.prepareDrawable(optionsIcon);

		Typeface boldTypeface = FontUtils.getTypeface(true, false, true);

		// Apply user alpha preference if set
		if (keyBackgroundNormal != null) {
			keyBackgroundNormal.setAlpha(keyAlpha);
		}
		if (optionsIcon != null) {
			optionsIcon.setAlpha(keyAlpha);
		}

		// Compute margins (5dp converted to px)
		final int margin = (int) (5 * DENSITY);

		// Ensure key rectangles are computed on first draw
		if (!layoutDirty) {
			layoutDirty = true;
			layoutKeys();
			requestLayout();
		}

		p.setAlpha(0);
		p.setAntiAlias(false);
		p.setTextAlign(Paint.Align.CENTER);
		canvas.translate(0, 0);
		boolean pressed = false;
		Rect keyRect;
		// The gesture state is cleared here and set again below for the key under the touch point,
		// so the hit test that dispatchKeyAction depends on happens during drawing.
		HandwriteTouchController.getInstance().setGestureState(-1);
		p.setTypeface(boldTypeface);
		// Render each key depending on current state
		final boolean fullScreen = HandwriteManager.getInstance()
				.isFullScreenMode();
		// Each pass walks the indices in order. Order matters in full-screen mode: the settings
		// case reads altKeyRects[1], which the comma case at index 7 has already filled.
		for (int i = 0; i < keyRects.length; i++) {
			keyRect = keyRects[i];
			// In full screen, the ! key takes the slot one key height above the 中/英 key.
			// altKeyRects already exists here because index 6 created it earlier in the same pass.
			if (i == KEY_EXCLAMATION && fullScreen) {
				if (altKeyRects[6] == null) {
					altKeyRects[6] = new Rect(
							keyRects[KEY_LANGUAGE_SWITCH].left,
							keyRects[KEY_LANGUAGE_SWITCH].top
									- (keyRects[KEY_LANGUAGE_SWITCH].bottom - keyRects[KEY_LANGUAGE_SWITCH].top),
							keyRects[KEY_LANGUAGE_SWITCH].right,
							keyRects[KEY_LANGUAGE_SWITCH].bottom
									- (keyRects[KEY_LANGUAGE_SWITCH].bottom - keyRects[KEY_LANGUAGE_SWITCH].top));
				}
				keyRect = altKeyRects[6];
			}

			// In full-screen mode the side keys are drawn one row above the bottom keys
			if (fullScreen && i >= KEY_BACKSPACE && i <= KEY_SETTINGS) {
				if (altKeyRects == null) {
					altKeyRects = new Rect[7];
				}
				switch (i) {
				case KEY_BACKSPACE:
					if (altKeyRects[5] == null) {
						altKeyRects[5] = new Rect(
								keyRects[KEY_ENTER].left,
								keyRects[KEY_ENTER].top
										- (keyRects[KEY_ENTER].bottom - keyRects[KEY_ENTER].top),
								keyRects[KEY_ENTER].right,
								keyRects[KEY_ENTER].bottom
										- (keyRects[KEY_ENTER].bottom - keyRects[KEY_ENTER].top));
					}
					keyRect = altKeyRects[5];
					break;
				case KEY_COMMA:
					if (altKeyRects[1] == null) {
						altKeyRects[1] = new Rect(
								keyRects[KEY_SYMBOL_123].left,
								keyRects[KEY_SYMBOL_123].top
										- (keyRects[KEY_SYMBOL_123].bottom - keyRects[KEY_SYMBOL_123].top),
								keyRects[KEY_SYMBOL_123].right,
								keyRects[KEY_SYMBOL_123].bottom
										- (keyRects[KEY_SYMBOL_123].bottom - keyRects[KEY_SYMBOL_123].top));
					}
					keyRect = altKeyRects[1];
					break;
				case KEY_FULLSTOP:
					if (altKeyRects[2] == null) {
						altKeyRects[2] = new Rect(
								keyRects[KEY_HALF_FULL_TOGGLE].left,
								keyRects[KEY_HALF_FULL_TOGGLE].top
										- (keyRects[KEY_HALF_FULL_TOGGLE].bottom - keyRects[KEY_HALF_FULL_TOGGLE].top),
								keyRects[KEY_HALF_FULL_TOGGLE].right,
								keyRects[KEY_HALF_FULL_TOGGLE].bottom
										- (keyRects[KEY_HALF_FULL_TOGGLE].bottom - keyRects[KEY_HALF_FULL_TOGGLE].top));
					}
					keyRect = altKeyRects[2];
					break;
				// The shift uses the half/full key's height, which equals the space key's height
				// because all bottom-row keys span baseHeight.
				case KEY_QUESTION:
					if (altKeyRects[3] == null) {
						altKeyRects[3] = new Rect(
								keyRects[KEY_SPACE].left,
								keyRects[KEY_SPACE].top
										- (keyRects[KEY_HALF_FULL_TOGGLE].bottom - keyRects[KEY_HALF_FULL_TOGGLE].top),
								keyRects[KEY_SPACE].right,
								keyRects[KEY_SPACE].bottom
										- (keyRects[KEY_HALF_FULL_TOGGLE].bottom - keyRects[KEY_HALF_FULL_TOGGLE].top));
					}
					keyRect = altKeyRects[3];
					break;
				// The writing-area slot is the ! key's normal right-column rectangle moved up by
				// its height.
				case KEY_ICON_CANDIDATE:
					if (altKeyRects[4] == null) {
						altKeyRects[4] = new Rect(
								keyRects[KEY_EXCLAMATION].left,
								keyRects[KEY_EXCLAMATION].top
										- (keyRects[KEY_EXCLAMATION].bottom - keyRects[KEY_EXCLAMATION].top),
								keyRects[KEY_EXCLAMATION].right,
								keyRects[KEY_EXCLAMATION].bottom
										- (keyRects[KEY_EXCLAMATION].bottom - keyRects[KEY_EXCLAMATION].top));
					}
					keyRect = altKeyRects[4];
					break;
				case KEY_SETTINGS:
					// This writes into the shared keyRects entry, so the raised top stays until
					// layoutKeys builds a new rectangle.
					keyRect.top = altKeyRects[1].top;
					break;
				default:
					break;
				}
			}
			// The bounds are half-open: a point on the right or bottom edge belongs to the next
			// key.
			final boolean inside = (lastY >= keyRect.top && lastY < keyRect.bottom)
					&& (lastX >= keyRect.left && lastX < keyRect.right);
			pressed = inside;
			// While the non-full-screen handwriting popup is showing, no key is drawn as pressed
			// and the gesture state stays -1.
			if (this.isHandwritingActive() && !fullScreen) {
				pressed = false;
			}

			if (pressed) {
				HandwriteTouchController.getInstance().setGestureState(i);
			}

			// Draw key background
			if (fullScreen || i != KEY_ICON_CANDIDATE && i != KEY_SETTINGS) {
				drawKey(fullScreen, i, pressed, keyBackgroundNormal,
						keyBackgroundPressed, keyRect, canvas);
			}

			// Draw key labels/icons per index
			switch (i) {
			case KEY_FU_SYMBOL: {
				canvas.translate(keyRect.left, keyRect.top);
				p.setColor(ThemeManager.functionKeyTextColor);
				p.setAntiAlias(true);
				p.setTextSize(MiYuIMEService
						.scaleIntDimension(resources
								.getDimensionPixelSize(R.dimen.key_text_size_medium_small)));
				// The baseline is the vertical centre plus half of the text size minus the
				// descent. For example, a height of 147, a text size of 45 and a descent of 10
				// give 73 + 17.5 = 90.5.
				canvas.drawText("符", (keyRect.right - keyRect.left) / 2,
						(keyRect.bottom - keyRect.top) / 2
								+ (p.getTextSize() - p.descent()) / 2,
						p);
				canvas.translate(-keyRect.left, -keyRect.top);
			}
				break;
			case KEY_SYMBOL_123: {
				int keyLabelColor = ThemeManager.functionKeyTextColor;
				canvas.translate(keyRect.left, keyRect.top);
				p.setColor(keyLabelColor);
				p.setAntiAlias(true);
				p.setTypeface(FontUtils.getTypeface(false,
						false, false));
				p.setTextSize(MiYuIMEService
						.scaleIntDimension(resources
								.getDimensionPixelSize(R.dimen.key_text_size_medium_small)));
				canvas.drawText("123", (keyRect.right - keyRect.left) / 2,
						(keyRect.bottom - keyRect.top) / 2
								+ (p.getTextSize() - p.descent()) / 2,
						p);
				p.setTypeface(boldTypeface);
				canvas.translate(-keyRect.left, -keyRect.top);
			}
				break;
			case KEY_HALF_FULL_TOGGLE: {
				int keyLabelColor = ThemeManager.functionKeyTextColor;
				canvas.translate(keyRect.left, keyRect.top);
				p.setColor(keyLabelColor);
				p.setAntiAlias(true);
				int k = MiYuIMEService
						.scaleIntDimension(resources
								.getDimensionPixelSize(R.dimen.key_text_size_medium_small));
				p.setTextSize(k);
				// The main character is centred at one third of the key width and the smaller
				// second label starts k + 3 pixels further right, where k is the main text size in
				// pixels; the two labels swap in full screen.
				canvas.drawText(!fullScreen ? "半" : "全",
						(keyRect.right - keyRect.left) / 3,
						(keyRect.bottom - keyRect.top) / 2
								+ (p.getTextSize() - p.descent()) / 2,
						p);
				int alternateKeyLabelColor = ThemeManager.keyTextColorSwitchOffSilver;
				p.setColor(alternateKeyLabelColor);
				p.setTextSize(MiYuIMEService
						.scaleIntDimension(resources
								.getDimensionPixelSize(R.dimen.key_text_size_small)));
				canvas.drawText(!fullScreen ? "/全" : "/半", (keyRect.right
						- keyRect.left)
						/ 3 + k + 3, (keyRect.bottom - keyRect.top)
						/ 2 + (p.getTextSize() - p.descent()) / 2,
						p);
				canvas.translate(-keyRect.left, -keyRect.top);
			}
				break;
			case KEY_SPACE: {
				// Chooses the first of the two space drawables when the service can show
				// candidates, otherwise the second, and draws the overlay drawable on top.
				boolean special = imeService.canShowCandidates();
				BitmapDrawable[] func = KeyStyleProvider.INSTANCE
						.getKeyDrawables(true);
				if (func != null) {
					Drawable main = special ? func[0] : func[1];
					Drawable spaceMain = KeyStyleProvider.INSTANCE
							.getOverlayDrawable(true);
					if (main != null && spaceMain != null) {
						DrawableUtils.prepareDrawable(spaceMain);

						canvas.translate(keyRect.left, keyRect.top);
						drawScaledDrawable(canvas, main, keyRect, margin);
						drawCenteredDrawable(canvas, spaceMain, keyRect,
								margin);
						spaceMain.clearColorFilter();
						canvas.translate(-keyRect.left, -keyRect.top);
					}
				}
			}
				break;
			case KEY_LANGUAGE_SWITCH: {
				canvas.translate(keyRect.left, keyRect.top);
				p.setColor(ThemeManager.functionKeyTextColor);
				p.setAntiAlias(true);

				p.setTextSize(MiYuIMEService
						.scaleIntDimension(resources
								.getDimensionPixelSize(R.dimen.key_text_size_medium)));
				// The two labels are placed as one centred group. With a key width of 155, a 中
				// width of 40 and a /英 width of 30, the group starts at 42.5, so 中 is centred at
				// 62.5 and /英 at 97.5.
				float zhSize = p.measureText("中");
				p.setTextSize(MiYuIMEService
						.scaleIntDimension(resources
								.getDimensionPixelSize(R.dimen.key_text_size_small)));
				float enSize = p.measureText("/英");
				p.setTextSize(MiYuIMEService
						.scaleIntDimension(resources
								.getDimensionPixelSize(R.dimen.key_text_size_medium)));
				float unit = p.measureText("中");
				canvas.drawText("中", (keyRect.right - keyRect.left - (zhSize + enSize)) / 2 + unit / 2,
						(keyRect.bottom - keyRect.top) / 2
								+ (p.getTextSize() - p.descent()) / 2
						, p);

				p.setTextSize(MiYuIMEService
						.scaleIntDimension(resources.getDimensionPixelSize(R.dimen.key_text_size_small)));
				float enLabelSize = p.measureText("/英");
				p.setColor(ThemeManager.keyTextColorSwitchOffSilver);

				canvas.drawText("/英", (keyRect.right - keyRect.left - (zhSize + enSize)) / 2 + unit
						+ enLabelSize / 2,
						(keyRect.bottom - keyRect.top) / 2
								+ (p.getTextSize() - p.descent()) / 2
						, p);
				canvas.translate(-keyRect.left, -keyRect.top);
			}
				break;
			case KEY_ENTER: {
				// The icon is drawn only when one is supplied and the key type is not 3; otherwise
				// the text label is used, and if both are missing nothing is drawn.
				boolean isFu = KeyLabelProvider.getInstance().getKeyType() == 3;
				if (KeyLabelProvider.getInstance().getIcon() != null
						&& !isFu) {
					Drawable iconsss = KeyLabelProvider.getInstance()
							.getIcon();
					DrawableUtils.prepareDrawable(iconsss);
					canvas.translate(keyRect.left, keyRect.top);
					drawScaledDrawable(canvas, iconsss, keyRect, margin);
					iconsss.clearColorFilter();
					canvas.translate(-keyRect.left, -keyRect.top);
				} else if (KeyLabelProvider.getInstance().getLabel() != null) {
					canvas.translate(keyRect.left, keyRect.top);
					String label = KeyLabelProvider.getInstance().getLabel()
							.toString();
					p.setColor(ThemeManager.functionKeyTextColor);
					p.setAntiAlias(true);
					p.setTextSize(MiYuIMEService
							.scaleIntDimension(resources
									.getDimensionPixelSize(R.dimen.key_text_size_medium_small)));
					canvas.drawText(label, (keyRect.right - keyRect.left) / 2,
							(keyRect.bottom - keyRect.top) / 2
									+ (p.getTextSize() - p.descent()) / 2,
							p);
					canvas.translate(-keyRect.left, -keyRect.top);
				}
			}
				break;
			case KEY_BACKSPACE: {
				// The delete drawable may be null; drawScaledDrawable returns early in that case
				// and the color filter is cleared only when it exists.
				Drawable delete = KeyStyleProvider.INSTANCE
						.getDeleteDrawable(true);
				DrawableUtils.prepareDrawable(delete);

				canvas.translate(keyRect.left, keyRect.top);
				drawScaledDrawable(canvas, delete, keyRect, margin);
				if (delete != null) {
					delete.clearColorFilter();
				}
				canvas.translate(-keyRect.left, -keyRect.top);
			}
				break;
			case KEY_COMMA:
				canvas.translate(keyRect.left, keyRect.top);
				p.setColor(ThemeManager.functionKeyTextColor);
				p.setAntiAlias(true);
				p.setTextSize(MiYuIMEService
						.scaleIntDimension(resources
								.getDimensionPixelSize(R.dimen.key_text_size_medium_small)));
				canvas.drawText("，", (keyRect.right - keyRect.left) / 2,
						(keyRect.bottom - keyRect.top) / 2
								+ (p.getTextSize() - p.descent()) / 2,
						p);
				canvas.translate(-keyRect.left, -keyRect.top);
				break;
			case KEY_FULLSTOP:
				canvas.translate(keyRect.left, keyRect.top);
				p.setColor(ThemeManager.functionKeyTextColor);
				p.setAntiAlias(true);
				p.setTextSize(MiYuIMEService
						.scaleIntDimension(resources
								.getDimensionPixelSize(R.dimen.key_text_size_medium_small)));
				canvas.drawText("。", (keyRect.right - keyRect.left) / 2,
						(keyRect.bottom - keyRect.top) / 2
								+ (p.getTextSize() - p.descent()) / 2,
						p);
				canvas.translate(-keyRect.left, -keyRect.top);
				break;
			case KEY_QUESTION:
				canvas.translate(keyRect.left, keyRect.top);
				p.setColor(ThemeManager.functionKeyTextColor);
				p.setAntiAlias(true);
				p.setTextSize(MiYuIMEService
						.scaleIntDimension(resources
								.getDimensionPixelSize(R.dimen.key_text_size_medium_small)));
				canvas.drawText("？", (keyRect.right - keyRect.left) / 2,
						(keyRect.bottom - keyRect.top) / 2
								+ (p.getTextSize() - p.descent()) / 2,
						p);
				canvas.translate(-keyRect.left, -keyRect.top);
				break;
			case KEY_EXCLAMATION:
				canvas.translate(keyRect.left, keyRect.top);
				p.setColor(ThemeManager.functionKeyTextColor);
				p.setAntiAlias(true);
				p.setTextSize(MiYuIMEService
						.scaleIntDimension(resources
								.getDimensionPixelSize(R.dimen.key_text_size_medium_small)));
				canvas.drawText("！", (keyRect.right - keyRect.left) / 2,
						(keyRect.bottom - keyRect.top) / 2
								+ (p.getTextSize() - p.descent()) / 2,
						p);
				canvas.translate(-keyRect.left, -keyRect.top);
				break;
			case KEY_ICON_CANDIDATE:
				// In full screen the writing-area slot gets a background only, no icon.
				if (!fullScreen && optionsIcon != null) {
					optionsIcon.setBounds(keyRect.left, keyRect.top,
							keyRect.right, keyRect.bottom);
					optionsIcon.draw(canvas);
				}
				break;
			case KEY_SETTINGS: {
				canvas.translate(keyRect.left, keyRect.top);
				String setLabel = StringUtils.getString(R.string.handwriting_setting);
				// The full-screen label drops the first two characters of the string resource and
				// uses the active colour.
				if (fullScreen){
					setLabel=setLabel.substring(2);
					p.setColor(ThemeManager.settingsTextColorActive);
				}
				else
					p.setColor(ThemeManager.settingsTextColorInactive);
				p.setAntiAlias(true);

				if (fullScreen) {
					p.setTextSize(MiYuIMEService
							.scaleIntDimension(resources
									.getDimensionPixelSize(R.dimen.key_text_size_small)));
					canvas.drawText(setLabel, (keyRect.right - keyRect.left) / 2,
							(keyRect.bottom - keyRect.top) / 2
									+ (p.getTextSize() - p.descent()) / 2,
							p);
				} else {
					p.setTextSize(MiYuIMEService
							.scaleIntDimension(resources
									.getDimensionPixelSize(R.dimen.key_text_size_smaller)));
					canvas.drawText(setLabel, (keyRect.right - keyRect.left) / 3,
							(keyRect.bottom - keyRect.top) / 2
									+ (p.getTextSize() - p.descent()) / 2,
							p);
					// The icon area reaches half a key width beyond the key's right edge, so the
					// icon is centred past the label. It is drawn in the key's translated
					// coordinates like the other icons.
					Rect dddRect=new Rect();
					dddRect.left=keyRect.left;
					dddRect.top=keyRect.top;
					dddRect.right=keyRect.right + (keyRect.right - keyRect.left) / 2;
					dddRect.bottom=keyRect.bottom;
					drawScaledDrawable(canvas, decodeIcon, dddRect,
							margin);
					if (decodeIcon != null) {
						decodeIcon.clearColorFilter();
					}
				}

				canvas.translate(-keyRect.left, -keyRect.top);
			}
				break;
			default:
				break;
			}
		}

		// Reset canvas translation
		canvas.translate(0, 0);

		// The overlay covers the whole view: translucent black normally, translucent white when
		// highlighted.
		if (overlayEnabled && overlayActive) {

			float alpha = overlayHighlighted ? overlayAlphaHighlight
					: overlayAlphaNormal;
			// The fraction becomes the top byte: 0.2 gives 0x33000000, and highlighting gives
			// 0x66000000 ORed with 0xFFFFFF, which is 0x66FFFFFF.
			int color = ((int) (alpha * 255)) << 24;
			if (overlayHighlighted)
				color |= 0xffffff; // white
			paint.setColor(color);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			longPressTriggered = false;
		}
		return HandwriteTouchController.getInstance().onTouchEvent(event);
	}

	/**
	 * Maps a text appearance style to a key text dimension; any style other than Large or Small
	 * gets the medium size, and the fallback argument is not read.
	 */
	private int resolveTextSize(int style, int fallbackSize) {
		int textSizeResId;
		switch (style) {
		case android.R.style.TextAppearance_Large:
			textSizeResId = R.dimen.key_text_size_large;
			break;
		case android.R.style.TextAppearance_Small:
			textSizeResId = R.dimen.key_text_size_small;
			break;
		default:
			textSizeResId = R.dimen.key_text_size_medium;
			break;
		}
		return resources.getDimensionPixelSize(textSizeResId);
	}

	/**
	 * Builds every key rectangle from the view size. For width 1000, columnWidth is round(155.0) =
	 * 155, so the space key gets 1000 - 775 = 225 and the bottom row fills the width exactly.
	 * Called before the view has a size, every rectangle collapses toward zero.
	 */
	public void layoutKeys() {
		int width = getWidth();
		int paddingLeft = 0;
		int paddingRight = 0;
		int paddingBottom = 0;
		int height = getHeight();
		final int viewWidth = width - paddingLeft - paddingRight;
		final int columnWidth = (int) Math.round(viewWidth * 0.155);
		final int topRowHeight = Math.round(viewWidth - columnWidth * 5);
		// Bottom row height, scaled by the service's ratio and reduced by one dp; with density 3
		// and ratio 1 this is 150 - 3 = 147.
		final int baseHeight = (int) (baseKeyHeight
				* imeService.getSpareHeightRatio() - DENSITY);
		// Height 800 gives (800 - 294) / 4 = 126, which is not above 147, so the backspace row
		// keeps 147 and the other column rows get 126. Height 1200 gives 226, so both become (1200
		// - 147) / 5 = 210.
		int rowHeight = (height - baseHeight * 2) / 4;
		final int settingsHeight = SETTINGS_KEY_HEIGHT;
		final int leftRowHeight;
		if (rowHeight > baseHeight) {
			leftRowHeight = (height - baseHeight) / 5;
			rowHeight = leftRowHeight;
		} else
			leftRowHeight = baseHeight;
		if (sKeyIndices == null) {
			sKeyIndices = DEFAULT_KEY_INDICES;
		}
		// The array is sized from the key indices once; later calls reuse it and only replace its
		// entries.
		if (keyRects == null) {
			keyRects = new Rect[sKeyIndices.length];
		}
		// Reset alternate geometry caches so they are recalculated with the new dimensions
		if (altKeyRects != null && altKeyRects.length > 0) {
			for (int idx = 0, len = altKeyRects.length; idx < len; idx++) {
				altKeyRects[idx] = null;
			}
		}

		Rect keyRect;
		// Each case reads keys with lower indices, so the loop must run in ascending order.
		for (int i = 0, len = sKeyIndices.length; i < len; i++) {
			keyRect = new Rect();
			switch (i) {
			case KEY_FU_SYMBOL:
				keyRect.left = paddingLeft;
				keyRect.top = height - baseHeight - paddingBottom;
				keyRect.right = keyRect.left + columnWidth;
				keyRect.bottom = height - paddingBottom;
				break;
			// Same as index 1, the 123 key, placed right after the 符 key.
			case KEY_FU_SYMBOL + 1:
				keyRect.left = keyRects[i - 1].right;
				keyRect.top = height - baseHeight - paddingBottom;
				keyRect.right = keyRect.left + columnWidth;
				keyRect.bottom = height - paddingBottom;
				break;
			case KEY_HALF_FULL_TOGGLE:
				keyRect.left = keyRects[KEY_HALF_FULL_TOGGLE - 1].right;
				keyRect.top = height - baseHeight - paddingBottom;
				keyRect.right = keyRect.left + columnWidth;
				keyRect.bottom = height - paddingBottom;
				break;
			case KEY_SPACE:
				keyRect.left = keyRects[KEY_SPACE - 1].right;
				keyRect.top = height - baseHeight - paddingBottom;
				keyRect.right = keyRect.left + topRowHeight;
				keyRect.bottom = height - paddingBottom;
				break;
			case KEY_LANGUAGE_SWITCH:
				keyRect.left = keyRects[KEY_LANGUAGE_SWITCH - 1].right;
				keyRect.top = height - baseHeight - paddingBottom;
				keyRect.right = keyRect.left + columnWidth;
				keyRect.bottom = height - paddingBottom;
				break;
			case KEY_ENTER:
				keyRect.left = keyRects[KEY_ENTER - 1].right;
				keyRect.top = height - baseHeight - paddingBottom;
				keyRect.right = keyRect.left + columnWidth;
				keyRect.bottom = height - paddingBottom;
				break;
			// The right column starts at the enter key's left edge, so it has the same width, and
			// it runs to the full view width.
			case KEY_BACKSPACE:
				keyRect.left = keyRects[KEY_BACKSPACE - 1].left;
				keyRect.top = 1;
				keyRect.right = width;
				keyRect.bottom = leftRowHeight;
				break;
			case KEY_COMMA:
				keyRect.left = keyRects[KEY_COMMA - 1].left;
				keyRect.top = keyRects[KEY_COMMA - 1].bottom;
				keyRect.right = width;
				keyRect.bottom = keyRect.top + rowHeight;
				break;
			case KEY_FULLSTOP:
				keyRect.left = keyRects[KEY_FULLSTOP - 1].left;
				keyRect.top = keyRects[KEY_FULLSTOP - 1].bottom;
				keyRect.right = width;
				keyRect.bottom = keyRect.top + rowHeight;
				break;
			case KEY_QUESTION:
				keyRect.left = keyRects[KEY_QUESTION - 1].left;
				keyRect.top = keyRects[KEY_QUESTION - 1].bottom;
				keyRect.right = width;
				keyRect.bottom = keyRect.top + rowHeight;
				break;
			case KEY_EXCLAMATION:
				keyRect.left = keyRects[KEY_EXCLAMATION - 1].left;
				keyRect.top = keyRects[KEY_EXCLAMATION - 1].bottom;
				keyRect.right = width;
				keyRect.bottom = keyRect.top + rowHeight;
				break;
			// The writing area covers everything left of the right column and above the bottom
			// row.
			case KEY_ICON_CANDIDATE:
				keyRect.left = paddingLeft;
				keyRect.top = 1;
				keyRect.right = width - columnWidth;
				keyRect.bottom = height - baseHeight - paddingBottom;
				break;
			// The settings key overlaps the lower left of the writing area; it is one column wide
			// in full screen and one and a half columns otherwise, and isPointInHandwritingArea
			// leaves it out.
			case KEY_SETTINGS:
				keyRect.left = paddingLeft;
				keyRect.top = height - (baseHeight + settingsHeight);
				keyRect.right = HandwriteManager.getInstance()
						.isFullScreenMode() ? columnWidth : columnWidth * 3 / 2;
				keyRect.bottom = height - baseHeight;
				break;
			default:
				break;
			}
			keyRects[i] = keyRect;
		}
	}

	/**
	 * Draws the normal or pressed background for every key except the writing area. The rectangle
	 * is in view coordinates because drawKey runs before the canvas is translated.
	 */
	private void drawKey(boolean fullScreen, int index, boolean pressed,
			Drawable normal, Drawable pressedDrawable, Rect keyRect,
			Canvas canvas) {

		switch (index) {
		case KEY_FU_SYMBOL:
		case KEY_SYMBOL_123:
		case KEY_HALF_FULL_TOGGLE:
		case KEY_SPACE:
		case KEY_LANGUAGE_SWITCH:
		case KEY_ENTER:
		case KEY_BACKSPACE:
		case KEY_COMMA:
		case KEY_FULLSTOP:
		case KEY_QUESTION:
		case KEY_EXCLAMATION:
		case KEY_SETTINGS:
			if (pressed) {
				drawDrawable(canvas, pressedDrawable, keyRect);
			} else {
				drawDrawable(canvas, normal, keyRect);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws a null drawable as nothing, so a missing theme background leaves the key bare.
	 */
	private void drawDrawable(Canvas canvas, Drawable drawable, Rect keyRect) {
		if (drawable != null) {
			drawable.setBounds(keyRect.left, keyRect.top, keyRect.right,
					keyRect.bottom);
			drawable.draw(canvas);
		}

	}

	/**
	 * Sets bounds relative to the key's top-left corner, so callers must translate the canvas to
	 * the key first. Sizes are the intrinsic sizes scaled by the service.
	 */
	private void drawScaledDrawable(Canvas canvas, Drawable drawable,
			Rect keyRect, int margin) {
		if (canvas == null || drawable == null) {
			return;
		}
		try {
			int iconWidth = MiYuIMEService.scaleIntDimension(drawable
					.getIntrinsicWidth());
			int iconHeight = MiYuIMEService.scaleIntDimension(drawable
					.getIntrinsicHeight());
			int padding = margin;
			int iconWidthMetric = iconWidth;
			int iconHeightMetric = iconHeight;
			int layoutWidth = keyRect.right - keyRect.left;
			int layoutHeight = keyRect.bottom - keyRect.top;
			// A wide icon that fits with margin to spare is centred at its own size. For a 155x147
			// key, a 60x40 icon and a margin of 15, 95 > 30 gives bounds (48, 54, 108, 94).
			if (iconWidthMetric >= iconHeightMetric) {
				if ((layoutWidth - iconWidthMetric) > (2 * padding)) {
					int horizontalPadding = Math.round(divideAsFloat(
							(layoutWidth - iconWidthMetric), 2F));

					int verticalPadding = Math.round(divideAsFloat(
							(layoutHeight - iconHeightMetric), 2F));

					int rightEdge = Math.round(divideAsFloat(
							(layoutWidth + iconWidthMetric), 2F));

					int bottomEdge = Math.round(divideAsFloat(
							(layoutHeight + iconHeightMetric), 2F)

					);
					drawable.setBounds(horizontalPadding, verticalPadding,
							rightEdge, bottomEdge);
				} else {
					int top = Math.round(divideAsFloat(
							(layoutHeight - Math.round(layoutWidth
									- divideAsFloat(padding * 2, 1.0F)
											* iconHeightMetric / iconWidthMetric)),

							2f));
					int bottom = Math.round(divideAsFloat(
							layoutHeight + Math.round(layoutWidth
									- divideAsFloat(padding * 2, 1.0F)
											* iconHeightMetric / iconWidthMetric),
							2f));
					drawable.setBounds(padding, top, layoutWidth - padding,
							bottom);
				}
			} else {
				if ((layoutHeight - iconHeightMetric) > (2 * padding)) {
					int left = Math.round(divideAsFloat(
							(layoutWidth - iconWidthMetric), 2F));

					int top = Math.round(divideAsFloat(
							(layoutHeight - iconHeightMetric), 2F));

					int right = Math.round(divideAsFloat(
							(layoutWidth + iconWidthMetric), 2F));

					int bottom = Math.round(divideAsFloat(
							(layoutHeight + iconHeightMetric), 2F));
					drawable.setBounds(left, top, right, bottom);
				} else {
					int left = Math.round(divideAsFloat(
							(layoutWidth - Math.round(layoutHeight
									- divideAsFloat(2 * padding, 1.0F)
											* iconWidthMetric / iconHeightMetric)),

							2f));
					int right = Math.round(divideAsFloat(
							(layoutWidth + Math.round(layoutHeight
									- divideAsFloat(2 * padding, 1.0F)
											* iconWidthMetric / iconHeightMetric)),

							2f));
					drawable.setBounds(left, padding, right, layoutHeight
							- padding);
				}
			}
			drawable.draw(canvas);

		} catch (Exception e) {
			e.printStackTrace();
			BugTagsManager.getInstance().sendException(e);
		}

	}

	/**
	 * Used for the space key overlay. Like drawScaledDrawable, it works in the key's translated
	 * coordinates.
	 */
	private void drawCenteredDrawable(Canvas canvas, Drawable drawable,
			Rect keyRect, int margin) {
		if (canvas == null || drawable == null) {
			return;
		}
		try {
			int iconWidthPx = MiYuIMEService.scaleIntDimension(drawable
					.getIntrinsicWidth());

			int iconHeightPx = MiYuIMEService.scaleIntDimension(drawable
					.getIntrinsicHeight());

			int padding = margin;
			int iconWidth = iconWidthPx;
			int iconHeight = iconHeightPx;
			int rectWidth = keyRect.right - keyRect.left;
			int rectHeight = keyRect.bottom - keyRect.top;
			// The top and bottom are the free vertical space divided by 1.4 and by 1.3. For icons
			// taller than wide no bounds are set here, so the drawable draws with whatever bounds
			// it already has.
			if (iconWidth >= iconHeight) {
				if ((rectWidth - iconWidth) > (2 * padding)) {
					int left = Math.round(divideAsFloat(
							(rectWidth - iconWidth), 2f));
					int top = Math.round(divideAsFloat(
							(rectHeight - iconHeight), 1.4f));
					int right = Math.round(divideAsFloat(
							(rectWidth + iconWidth), 2f));
					int bottom = Math.round(divideAsFloat(
							(rectHeight - iconHeight), 1.3f));

					drawable.setBounds(left, top, right, bottom);

				} else {
					int top = Math.round(divideAsFloat(
							(rectHeight - Math.round(rectWidth
									- divideAsFloat(2 * padding, 1.0F) * iconHeight
											/ iconWidth)),

							2f));
					int bottom = Math.round(divideAsFloat(
							rectHeight + Math.round(rectWidth
									- divideAsFloat(2 * padding, 1.0F) * iconHeight
											/ iconWidth),

							2f));
					drawable.setBounds(padding, top, rectWidth - padding,
							bottom);
				}
			}

			drawable.draw(canvas);

		} catch (Exception e) {
			e.printStackTrace();
			BugTagsManager.getInstance().sendException(e);
		}
	}

	/**
	 * Avoids integer division in the bounds calculations: 95 / 2F gives 47.5, which the callers
	 * then round.
	 */
	private float divideAsFloat(int numerator, float divisor) {
		return numerator / divisor;
	}

	/**
	 * True while the handwriting popup is showing; onDraw uses it to block key highlighting
	 * outside full screen.
	 */
	private boolean isHandwritingActive() {
		return HandwriteOverlay.getInstance().isShowing();
	}

	public void onWindowShown() {

	}

	public void onWindowHidden() {

	}

	public boolean isOverlayEnabled() {
		return overlayEnabled;
	}

	/**
	 * Shows the handwriting popup, either full screen above the candidate container or anchored to
	 * this view at its height. Both cancel listeners end handwriting in the touch controller.
	 */
	public void showHandwritingPanel() {
		// A set static flag consumes this call: the flag is cleared and nothing is shown.
		if (HandwriteOverlay.sActive) {
			HandwriteOverlay.sActive = false;
		} else {
			HandwriteOverlay.getInstance().refreshStrokeStyle();
			// The stroke style is refreshed before this check, so a call on a popup that is
			// already showing still updates its style.
			if (HandwriteOverlay.getInstance().isShowing()) {
				return;
			}
			imeService.hideAllPanels();

			if (HandwriteManager.getInstance().isFullScreenMode()) {
				HandwriteOverlay.getInstance().showFullScreen(
						imeService.getCandidateTopContainer(), imeService,
						new HandwriteOverlay.CancelListener() {
							@Override
							public void onCancelled() {
								HandwriteTouchController.getInstance()
										.endHandwriting();
							}
						});
			} else {
				HandwriteOverlay.getInstance().show(this, getHeight(),
						imeService, new HandwriteOverlay.CancelListener() {
							@Override
							public void onCancelled() {
								HandwriteTouchController.getInstance()
										.endHandwriting();
							}

						});
			}
		}
	}

	/**
	 * Both flags must be true for onDraw to paint the overlay.
	 */
	public void setOverlayState(boolean enabled, boolean active) {
		overlayEnabled = enabled;
		this.overlayActive = active;
		invalidate();
	}

	/**
	 * Touches are swallowed while the service has disabled input (see setOverlayState).
	 */
	public boolean isTouchLocked() {
		return overlayEnabled;
	}

	/**
	 * Redraws with the reloaded theme; the key rects are rebuilt on the next draw.
	 */
	public void refreshTheme() {
		layoutDirty = false;
		invalidate();
	}

	/**
	 * Converts a percentage to 0 to 255: 60 gives 60 * 255 / 100 = 153. Any negative value uses
	 * the theme's alpha. Values above 100 are not clamped.
	 */
	public void setKeyAlpha(int alpha) {
		if (alpha < 0) {
			alpha = ThemeManager.alphaValue;
		}
		keyAlpha = alpha * 255 / PERCENT_SCALE;
	}

	/**
	 * Same as setKeyAlpha, but also requests a redraw so the new alpha shows.
	 */
	public void setKeyBackgroundAlpha(int alpha) {
		setKeyAlpha(alpha);
		invalidate();
	}

	/**
	 * Reports whether a point falls in the writing area: always false in full screen and before
	 * the first layout. The writing area's bounds are half-open.
	 */
	public boolean isPointInHandwritingArea(int x, int y) {
		if (HandwriteManager.getInstance().isFullScreenMode()) {
			return false;
		}
		if (keyRects == null || keyRects[KEY_ICON_CANDIDATE] == null) {
			return false;
		}
		boolean inMainRow = x >= keyRects[KEY_ICON_CANDIDATE].left
				&& x < keyRects[KEY_ICON_CANDIDATE].right
				&& y >= keyRects[KEY_ICON_CANDIDATE].top
				&& y < keyRects[KEY_ICON_CANDIDATE].bottom;
		if (!inMainRow) {
			return false;
		}
		// The settings key's bounds are inclusive on all sides, so a point on its border also
		// counts as outside the writing area.
		if (y >= keyRects[KEY_SETTINGS].top && y <= keyRects[KEY_SETTINGS].bottom && x >= keyRects[KEY_SETTINGS].left && x <= keyRects[KEY_SETTINGS].right)
			return false;
		return true;
	}

	private boolean isDeleteRepeatable() {
		return HandwriteTouchController.getInstance().getGestureState() == KEY_BACKSPACE_ALT;
	}

	public boolean getLongPressTriggered() {
		return longPressTriggered;
	}

	/**
	 * Runs when MSG_LONG_PRESS arrives. Repeating starts only if the gesture state is still
	 * backspace and the long press is still pending. It deletes once at once, then hands over to
	 * MSG_DELETE_REPEAT every 50 ms.
	 */
	private void startDeleteRepeat() {

		messageHandler.removeMessages(MessageHandler.MSG_LONG_PRESS);
		if (!isDeleteRepeatable()
				|| !HandwriteTouchController.getInstance().isLongPressPending()) {
			return;
		}

		longPressTriggered = true;
		imeService.sendKeyCode(-5, null);
		messageHandler.sendMessageDelayed(messageHandler
				.obtainMessage(MessageHandler.MSG_DELETE_REPEAT),
				50L);

	}

	/**
	 * Acts on the key that onDraw last stored as the gesture state, then resets that state to -1,
	 * which also stops any running delete repeat.
	 */
	public void dispatchKeyAction() {
		// Log it
		if (imeService != null && imeService.getLogger() != null) {
			imeService.getLogger().recordEvent(
					HandwriteTouchController.getInstance().getGestureState());
		}

		final int gestureState = HandwriteTouchController.getInstance()
				.getGestureState();
		// Each key press clears the pending-suggestion flag and lifts candidate suppression set by
		// a delete repeat.
		suggestionsPending = false;
		imeService.setCandidatesSuppressed(false);
		switch (gestureState) {
		case KEY_FU_SYMBOL:
			// Unless the service reports preview mode, the current suggestions are copied into
			// this view before the input is finished, so applySuggestions can show them again.
			if (!imeService.checkPreviewMode(false)) {

				suggestionsPending = true;
				if (imeService.getCandidateView() != null) {
					if (suggestions != null) {
						suggestions.clear();
					} else {
						suggestions = new ArrayList<CharSequence>();
					}
					suggestions
							.addAll(imeService.getCandidateView()
									.getSuggestions());
				}

				if (HandwriteManager.getInstance().isFullScreenMode()) {
					HandwriteOverlay.getInstance().dismiss();
				}
				imeService.setShowContactHint(true);
				imeService.finishComposingInput();
				imeService.commitPendingInput();

				imeService.sendKeyCode(-117, null);
			}

			break;
		// Switches to the standard keyboard: dismisses the popup, shows the Latin view and hides
		// this one.
		case KEY_SYMBOL_123: {
			HandwriteOverlay.getInstance().dismiss();
			HandwriteManager.getInstance().setHandwriteVisible(false);
			imeService.setShowContactHint(true);
			imeService.finishComposingInput();
			MiYuIMEService.resetPopupBounds();
			imeService.sendKeyCode(-131, null);
			imeService.getLatinKeyboardView().setVisibility(
					View.VISIBLE);
			this.setVisibility(View.GONE);
		}
			break;

		case KEY_LANGUAGE_SWITCH:
			if (HandwriteManager.getInstance().isFullScreenMode()) {
				HandwriteOverlay.getInstance().dismiss();
			}
			imeService.setShowContactHint(true);
			imeService.finishComposingInput();
			imeService.sendKeyCode(-122, null);
			break;

		case KEY_HALF_FULL_TOGGLE:
			dismissHandwriting();
			break;
		// In candidate state 1, enter commits the composing text, or the first suggestion when
		// nothing is being composed; in any other state, or with nothing to commit, it sends a
		// newline.
		case KEY_ENTER: {
			boolean eventHandled = false;
			if (imeService.getCandidateState3() == 1) {

				List<CharSequence> suggestions = imeService.getCandidateView()
						.getSuggestions();
				CharSequence composing = ComposingManager.getInstance()
						.getText();
				if (composing != null && composing.length() != 0) {
					imeService.commitCandidate(0, composing, 0);
					eventHandled = true;

				} else if (suggestions != null && suggestions.size() > 0) {
					imeService.commitCandidate(0, suggestions.get(0), 0);
					eventHandled = true;

				}
			}

			if (!eventHandled) {
				imeService.refreshCandidates(true);
				imeService.sendKeyChar('\n');
			}
		}

			break;
		case KEY_BACKSPACE:
			handleDeleteKey();
			messageHandler.removeMessages(MessageHandler.MSG_LONG_PRESS);
			break;
		// A press that already triggered the long-press space action only clears the flag.
		// Otherwise, in state 1, or state 3 with pinyin enabled, the first suggestion is
		// committed, and failing that a plain space.
		case KEY_SPACE: {
			if (suppressSpace) {

				suppressSpace = false;
			} else {

				boolean eventHandled = false;

				if ((imeService.getCandidateState3() == 1)
						|| (SettingsStore.isPinyinEnabled() && imeService
								.getCandidateState3() == 3)) {

					List<CharSequence> suggestions = imeService
							.getCandidateView().getSuggestions();
					if (suggestions != null && suggestions.size() > 0) {
						CharSequence composing = suggestions.get(0);

						imeService.commitCandidate(0, composing, 0);

						eventHandled = true;
					}
				}
				if (!eventHandled) {
					imeService.refreshCandidates(true);
					selectedString = " ";
					imeService.commitText(selectedString, false, true);
				}
			}
		}
			break;
		// Each punctuation key finishes composing in state 1, or refreshes candidates otherwise,
		// then commits its full-width mark.
		case KEY_COMMA: {
			if (imeService.getCandidateState3() == 1) {
				imeService.finishComposingInput();
			} else
				imeService.refreshCandidates(true);

			selectedString = "，";
			imeService.commitText(selectedString, false, true);
		}

			break;
		case KEY_FULLSTOP: {
			if (imeService.getCandidateState3() == 1) {
				imeService.finishComposingInput();
			} else
				imeService.refreshCandidates(true);
			selectedString = "。";
			imeService.commitText(selectedString, false, true);
		}
			break;
		case KEY_QUESTION: {
			if (imeService.getCandidateState3() == 1) {
				imeService.finishComposingInput();
			} else
				imeService.refreshCandidates(true);
			selectedString = "？";
			imeService.commitText(selectedString, false, true);
		}

			break;
		case KEY_EXCLAMATION: {
			if (imeService.getCandidateState3() == 1) {
				imeService.finishComposingInput();
			} else
				imeService.refreshCandidates(true);
			selectedString = "！";
			imeService.commitText(selectedString, false, true);
		}

			break;
		// The composing text is finished and the candidates are refreshed in state 3 before the
		// settings page opens.
		case KEY_SETTINGS:
			imeService.setShowContactHint(true);
			imeService.finishComposingInput();
			if (imeService.getCandidateState3() == 3)
				imeService.refreshCandidates(true);
			openHandwritingSettings();
			imeService.commitPendingInput();

			break;
		default:
			break;
		}
		// Only indices 0 to 10 report a key press position; the writing area and the settings key
		// do not.
		if (gestureState >= 0 && gestureState < 11)
			imeService.onKeyPressAt(-255, HandwriteTouchController
					.getInstance().getLastX(), HandwriteTouchController
					.getInstance().getLastY());
		HandwriteTouchController.getInstance().setGestureState(-1);
	}

	private void openHandwritingSettings() {
		SettingsLauncher.getInstance().launch(imeService);
		EventTracker.getInstance().track("30000983", "page", "shouxieshezhi", "", "","click");

	}

	/**
	 * Dismiss the handwriting popup if it is showing and lay the keys out again
	 * on the next draw.
	 */
	public void dismissHandwriting() {
		if (HandwriteOverlay.getInstance().isShowing()) {
			HandwriteOverlay.getInstance().dismiss();
			HandwriteOverlay.getInstance().resetGesture();
		}
		// Clearing the flag makes the next draw lay the keys out again for the new mode.
		// finishHandwriting differs only in calling applyHandwriteLayout instead of
		// applyHandwriteMode.
		layoutDirty = false;

		HandwriteManager.getInstance().applyHandwriteMode();
	}

	/**
	 * Dismiss the handwriting popup if it is showing and lay the keys out again
	 * on the next draw.
	 */
	public void finishHandwriting() {
		if (HandwriteOverlay.getInstance().isShowing()) {
			HandwriteOverlay.getInstance().dismiss();
			HandwriteOverlay.getInstance().resetGesture();
		}
		layoutDirty = false;
		HandwriteManager.getInstance().applyHandwriteLayout();
	}

	/**
	 * Runs the timed key work on the handler's thread, using the message codes declared at the end
	 * of the class.
	 */
	public class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_START_TIMER:

				break;
			// Sent when a press becomes a long press; only a backspace gesture has any effect.
			case MSG_LONG_PRESS:
				startDeleteRepeat();
				break;
			// Repeats only while the gesture state is still backspace; once dispatchKeyAction or a
			// redraw changes it, no further message is scheduled and the repeat stops.
			case MSG_DELETE_REPEAT:
				if (!isDeleteModeActive())
					break;
				// Candidates are suppressed while deleting repeatedly; the next dispatchKeyAction
				// lifts this.
				imeService.setCandidatesSuppressed(true);
				imeService.sendKeyCode(-5, null);
				messageHandler.sendMessageDelayed(messageHandler
						.obtainMessage(MSG_DELETE_REPEAT), 50L);

				break;

			// Acts only while the space key is still under the gesture. The flag it sets makes the
			// following release skip its normal space handling.
			case MSG_SUPPRESS_SPACE:
				if (HandwriteTouchController.getInstance().getGestureState() == KEY_SPACE) {
					suppressSpace = true;
					imeService.sendKeyCode(-133, null);
				}
				break;
			default:
				break;
			}
		}

		public static final int MSG_DELETE_REPEAT = 3;

		public static final int MSG_SUPPRESS_SPACE = 4;

		private static final int MSG_START_TIMER = 1;

		public static final int MSG_LONG_PRESS = 2;
	}

	/**
	 * Deletes before the cursor while composing, otherwise sends a backspace
	 * key code.
	 */
	private void handleDeleteKey() {
		// Candidate states 1 and 3 delete through the service; any other state sends a plain
		// backspace code.
		if ((imeService.getCandidateState3() == 1
				|| imeService.getCandidateState3() == 3)) {
			imeService.deleteBeforeCursor();
		} else
			imeService.sendKeyCode(-5, null);
	}

	public void setSelectedString(CharSequence selectedString) {
		this.selectedString = selectedString;
	}

	/**
	 * Same check as isDeleteRepeatable; the repeat loop reads it before every deletion.
	 */
	private boolean isDeleteModeActive() {
		return HandwriteTouchController.getInstance().getGestureState() == KEY_BACKSPACE_ALT;
	}

	/**
	 * Runs only after a 符 press. It shows the saved suggestions once and drops them; with nothing
	 * saved, it clears the candidate view after 100 ms. The pending flag itself is cleared only by
	 * the next dispatchKeyAction.
	 */
	public void applySuggestions() {
		if (!suggestionsPending) {
			return;
		}
		if (this.suggestions != null && suggestions.size() > 0) {
			imeService.getCandidateView().showCandidates(
					this.suggestions, false, false, false);
			suggestions.clear();

			suggestions = null;
			return;
		}
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				imeService.setCandidateState(0);
				imeService.getCandidateView().showCandidates(null, false,
						false, false);

			}
		}, 100L);
	}

	public void onSelectionChanged() {

	}

	public void onStrokeStarted() {

	}

	public void onHandwritingCleared() {

	}

}
