/*
 * Draws a keyboard's keys into an off-screen bitmap and turns touch events into key, text, swipe
 * and scroll-step callbacks on a KeyboardActionListener. setKeyboard copies the keyboard's keys
 * into an array and builds a parallel KeyState array from the style provider. onDraw repaints that
 * bitmap through renderKeyboard when a redraw is pending, and invalidateKey repaints a single key.
 * onTouchEvent passes every event to consumeTouchEvent, which finds the key under the pointer,
 * feeds a GestureDetector for flings and horizontal scrolls, and on release sends the key through
 * dispatchKey. A Handler times key repeat, long-press popup keyboards and the key preview popup;
 * setKeyboard has to run before any touch, because the touch paths read keys and keyStates.
 */
package com.ralberen.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralberen.keyboard.core.FontUtils;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.theme.init.KeyStyle;
import com.ralberen.keyboard.theme.init.KeyStyleProvider;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.view.WordSwitchView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The view is also its own click listener, which showPopupKeyboard attaches only to the popup's
 * close button, so a click always dismisses the popup keyboard.
 */
public class CustomKeyboardView extends View implements View.OnClickListener {

    /**
     * Handler message codes 1 to 6 must stay distinct, because handleMessage switches on them and
     * cancelPendingMessages removes three of them (repeat, long press, preview show) by code.
     */
    private static final int MSG_DISMISS_PREVIEW = 6;

    protected static final int NOT_A_KEY = -1;
    private static final int PREVIEW_SHOW = 1;
    private static final int ZERO_OFFSET = 0;
    /**
     * Sent just before a multi-tap key's next code, so the character from the previous tap is
     * removed before its replacement arrives.
     */
    private static final int[] DELETE_CODES = { Keyboard.KEYCODE_DELETE };
    private static final int MSG_LONGPRESS = 4;
    /**
     * Delay in milliseconds before MSG_REMOVE_PREVIEW hides the preview after the finger leaves
     * every key.
     */
    private static final int PRESS_TIMEOUT_STEP = 10;
    private static final boolean ENABLE_FLAG = true;
    private static final int[] LONG_PRESSABLE_STATE = { android.R.attr.state_long_pressable };

    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    /**
     * The first repeat fires 10 ms after the long-press timeout, and later repeats follow every
     * REPEAT_INTERVAL_MS (45 ms).
     */
    private static final int REPEAT_START_DELAY = LONG_PRESS_TIMEOUT + 10;
    private static final int REPEAT_INTERVAL_MS = 45;
    private static final int MSGKEY_SHOWPREVIEWDIALOG = 5;
    /**
     * On release, a hold this short on the final key, if it is also shorter than the time spent on
     * the key before it, sends that earlier key instead.
     */
    private static final int TAP_MAX_MS = 5;
    /**
     * A second tap on the same multi-code key within this many milliseconds steps to the key's
     * next code instead of starting over.
     */
    private static final int MULTI_TAP_WINDOW_MS = 800;
    /**
     * Straight-line distance that a drag must exceed to count in handleSwipe, and horizontal
     * distance that cancels a right-edge key on release.
     */
    private static final int SWIPE_MIN_PX = DrawableUtils.dpToPx(50.0F);
    private static int DP_5_PX = DrawableUtils.dpToPx(5.0F);
    private static int DP_7_PX = DrawableUtils.dpToPx(7.0F);
    /**
     * Length of pointerCodes and nearestDistances, the candidate slots that findNearestKey can
     * fill in sorted order.
     */
    private static int NEAREST_KEY_SLOTS = 12;
    private static final int MSG_REPEAT = 3;
    private static final int MSG_REMOVE_PREVIEW = 2;

    /**
     * Set by setKeyboard so the next renderKeyboard checks the bitmap size and repaints
     * everything; renderKeyboard clears it.
     */
    private boolean keysChanged;

    /**
     * True from a down until a pointer-up or cancel; move events are ignored while it is false.
     */
    protected boolean touchTracking;
    /**
     * Set by horizontal scroll steps and by the owner; while set, the release does not dispatch
     * the key.
     */
    protected boolean movedSinceDown;
    /**
     * The key the current gesture counts as held; moves, releases and long presses act on it.
     */
    protected int touchKeyIndex = NOT_A_KEY;

    private boolean popupFlag = false;
    private boolean qwertyLayout = false;
    private int paddingBottom = 6;

    private int paddingTop = 1;

    /**
     * Once set, every event other than a down or cancel is swallowed and pending messages are
     * cancelled; the next down clears it.
     */
    protected boolean keyboardDirty;
    /**
     * Popup containers per key, inflated once by showPopupKeyboard and reused until setKeyboard or
     * dismissAllPreviews clears the map.
     */
    private Map<Key, View> popupCache;
    private GestureDetector gestureDetector;
    /**
     * Pixels added to a touch's y before the key lookup, so touches can be shifted toward the keys
     * below.
     */
    private int verticalCorrection;

    private boolean proximityCorrection;
    private Paint keyPaint;
    private PopupWindow previewPopup;
    private View popupContainer;
    private TextView defaultPreview;
    /**
     * Preview TextViews keyed by layout resource id, so each preview layout is inflated once per
     * keyboard.
     */
    private Map<Integer, TextView> previewCache;
    private TextView currentPreview;
    private boolean previewKeepMinWidth = false;
    /**
     * Scratch array reused for both window and screen locations, so it must be read right after
     * each fill.
     */
    private final int[] windowLocation = new int[2];
    private KeyboardActionListener keyListener;
    private View popupParent;
    private int popupX;
    /**
     * Squared proximity radius from computeKeySpacing; findNearestKey compares squared distances
     * against it.
     */
    private int keySizeSquared;
    private int keyTextSize;

    /**
     * Horizontal scroll distance gathered since the last scroll step fired; reset on each step and
     * on a final up.
     */
    private int scrollAccumX = 0;
    /**
     * Latches once a drag has covered a fifth of the screen width and stays set until the release.
     */
    private boolean scrolled = false;

    /**
     * Time the finger has spent on touchKeyIndex, summed over move events.
     */
    private long holdTime;
    private int popupY;
    private int keyTextSizeMediumSmall;
    /**
     * One-character buffer reused by getKeyLabel for multi-tap preview labels.
     */
    private StringBuilder labelBuilder = new StringBuilder(1);
    private int paddingRight = 0;
    private int paddingLeft = 0;
    private int keyTextSizeSmallest;

    private int labelTextSize;
    private int windowOffsetX;
    private boolean keyBackgroundPadded = false;
    private int keyboardType;

    /**
     * Asked by onScroll on each scroll; true turns scroll steps off for that scroll and resets the
     * accumulated distance.
     */
    public interface OnKeyShowListener {
        boolean shouldShowKey();
    }

    /**
     * Indexed like keys; each is rebuilt by setKeyboard, so per-key flags set before a keyboard
     * change are lost.
     */
    private KeyState[] keyStates;

    private boolean singleWordSwitch;

    /**
     * The keyboard view inside the current popup container, found by the platform keyboardView id.
     */
    private CustomKeyboardView popupKeyboardView;
    private OnKeyShowListener keyShowListener;
    private Key[] keys;
    private int repeatKeyIndex = NOT_A_KEY;

    private int previewTextSize;

    /**
     * The argument is a label length: labels longer than one character take labelTextSize, so "ab"
     * gives labelTextSize and "a" gives keyTextSize.
     */
    public int getKeyTextSize(int i) {
        return i > 1 ? labelTextSize : keyTextSize;
    }

    /**
     * Scratch rectangle that renderKeyboard fills from the canvas clip.
     */
    private Rect clipBounds = new Rect(ZERO_OFFSET, ZERO_OFFSET, ZERO_OFFSET, ZERO_OFFSET);

    private long downTime;

    public boolean isMoved() {
        return movedSinceDown;
    }

    /**
     * Event time of the last dispatched key, or -1 after resetKeyTracking; the multi-tap window is
     * measured from it.
     */
    private long lastPressTime;

    private int keyboardHeight;

    private Canvas keyboardCanvas;
    private boolean keyboardDisabled;
    private boolean popupOpen;

    /**
     * Filled with -1 on each release.
     */
    private int[] pointerCodes = new int[NEAREST_KEY_SLOTS];

    /**
     * Insets for the key background inside each key; for keyboardType above 0 updateKeyPadding
     * rewrites them for every key drawn.
     */
    private Rect keyPadding = new Rect(0, 0, 0, 0);
    /**
     * The one key renderKeyboard may redraw alone; cleared after each render.
     */
    private Key dirtyKey;

    /**
     * The key shown pressed, or NOT_A_KEY; updatePressedKey is the only writer.
     */
    private int currentKeyIndex = NOT_A_KEY;
    private int previewHeight;

    /**
     * Factor applied to label font size and to icon size; 1.0 leaves them unchanged.
     */
    private float textScale = 1.0f;

    /**
     * Separate from the GestureDetector's own tracking; onFling uses it to confirm that a fling's
     * velocity is real.
     */
    private PointerVelocityTracker velocityTracker = new PointerVelocityTracker();
    /**
     * Index of dirtyKey, stored by invalidateKey so a single-key render can pass the right
     * KeyState index to drawKey.
     */
    private int pressedKeyIndex;
    private int lastTouchY;
    private int lastPressedKey;
    private int previousKeyIndex;
    private int previewY;
    /**
     * Union of the areas waiting to be repainted; emptied at the end of each render.
     */
    private Rect dirtyRect = new Rect();

    private Typeface normalTypeface = Typeface.DEFAULT;
    private int previewX;

    /**
     * Hook called from drawKey when a labelled or iconed key's pressed flag differs from the value
     * last drawn.
     */
    protected void onKeyPressChanged(Key key, int keyIndex) {
    }

    /**
     * Per-key draw state, parallel to keys: keyStates[i] describes keys[i].
     */
    private class KeyState {
        /**
         * The key's pressed flag as of its last draw, used to fire onKeyPressChanged once per
         * change.
         */
        boolean pressedCached;
        boolean moveChangesKey;
        /**
         * pressColor, labelColor, onColor, keyOnColor and normalColor hold label colours;
         * setKeyboard fills the used ones from the style's colour slots 1, 2, 3 and 0.
         */
        int pressColor;
        int labelColor;
        /**
         * Background drawable; the setKeyBackgrounds overloads may give all keys one shared
         * instance.
         */
        Drawable background;
        int colorOverride;
        /**
         * Set only through setKeyRetained.
         */
        boolean retained;
        /**
         * Insets from the style that set the area in which the label is centred.
         */
        Rect bounds;
        /**
         * 0 follows previewEnabled, 1 forces the preview on and 2 forces it off; see
         * isKeyPreviewOn.
         */
        int previewOverride;
        boolean highlighted;
        int keyOnColor;
        /**
         * Read by getKeySizeOverride and used by showPreview as a preview layout resource id; 0
         * means the default preview.
         */
        int sizeOverride;
        /**
         * Locked keys are not drawn, fire on a down or when a move enters them, and are not sent
         * again on release.
         */
        boolean locked;
        boolean enabled;
        boolean flagged;
        int onColor;
        boolean repeatable;
        boolean selected;
        int normalColor;
        int pressedColor;
        /**
         * Set by setKeyOn; such a key ignores dispatch and presses, and its label takes
         * keyOnColor.
         */
        boolean on;
    }

    /**
     * Off-screen copy of the whole keyboard; onDraw only blits it, renderKeyboard and
     * invalidateKey paint into it.
     */
    private Bitmap keyboardBitmap;
    private int windowOffsetY;

    private Keyboard keyboard;
    private int savedKeyX;
    private int savedKeyY;
    /**
     * String id of the pointer that went down last; a second finger's down adds it to
     * pointerIDList.
     */
    private String pointerID;
    /**
     * Ids of pointers whose key was already sent when another finger came down, so their release
     * sends nothing.
     */
    private Set<String> pointerIDList = new HashSet<>();
    /**
     * Set by markDirty and cleared once onDraw has repainted; while set, invalidateKey does
     * nothing because a full repaint is already due.
     */
    private boolean needsRedraw;
    /**
     * Null until setSingleWordState first runs; TRUE while the key with code -117 shows the switch
     * icon, FALSE after its text label was restored.
     */
    private Boolean symbolKeyEnabled;
    private Drawable singleWordIcon;
    private int popupBackgroundRes = 0;
    /**
     * Distances matching the codes findNearestKey writes into its caller's array, kept in rising
     * order.
     */
    private int[] nearestDistances = new int[NEAREST_KEY_SLOTS];
    private int previewLayoutRes;
    private int previewOffset;
    private int popupLayoutRes;
    private boolean previewEnabled = false;
    private PopupWindow popupKeyboardWindow;
    private int previewLayoutFallback = 0;
    /**
     * When false, renderKeyboard draws a translucent red warning text in the bottom right corner.
     */
    private boolean officialVersion = true;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            // arg1 carries the key index to preview.
            case PREVIEW_SHOW:
                showPreview(message.arg1);
                break;
            case MSG_REMOVE_PREVIEW:
                currentPreview.setVisibility(View.GONE);
                break;
            case MSG_REPEAT:
                // Reschedules itself every 45 ms while repeatKeyPress returns true, that is while
                // repeatKeyIndex names a key; cancelPendingMessages breaks the chain.
                if (repeatKeyPress()) {
                    sendMessageDelayed(Message.obtain(this, MSG_REPEAT), REPEAT_INTERVAL_MS);
                }
                break;
            case MSG_LONGPRESS:
                // obj is the MotionEvent that was current when the long-press timer was set.
                handlePopupTouch((MotionEvent) message.obj);
                break;
            case MSGKEY_SHOWPREVIEWDIALOG:
                currentPreview.setVisibility(View.VISIBLE);
                break;
            case MSG_DISMISS_PREVIEW:
                if (previewPopup != null) {
                    previewPopup.dismiss();
                }
                break;
            default:
                break;
            }
        }
    };

    public CustomKeyboardView(Context context, AttributeSet set) {
        super(context, set);
        // Reads preview, text size and popup settings from the XML attributes, then builds the
        // popups, paint and gesture detector.
        readAttributes(context, set);
    }

    public CustomKeyboardView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        readAttributes(context, set);
    }

    private CharSequence applyShiftCase(CharSequence sequence) {
        // Upper-cases only when the keyboard is shifted, the text is under three characters and
        // starts with a lower-case letter: "ab" becomes "AB", "abc" and "Ab" stay as they are.
        return keyboard.isShifted() && sequence != null && sequence.length() < 3 && Character.isLowerCase(sequence.charAt(0)) ? sequence.toString().toUpperCase() : sequence;
    }

    /** The height that the keys may take in a frame of the given height (the view's padding aside). */
    public int getKeysHeight(int frameHeight) {
        // For example, a 300 px frame with the default padding of 1 top and 6 bottom leaves 293 px
        // for keys.
        return frameHeight - paddingTop - paddingBottom;
    }

    @Override
    public void onMeasure(int width, int height) {
        // With no keyboard the view is as big as its padding alone.
        if (keyboard == null) {
            setMeasuredDimension(paddingLeft + paddingRight, paddingTop + paddingBottom);
            return;
        }

        // Width is the keyboard's minimum width plus padding, unless the parent offers less than
        // that plus 10 px; with a 1080 px minimum, an offer of 1085 gives 1085 and an offer of
        // 1200 gives 1080. Height ignores the spec.
        int computedWidth = keyboard.getMinWidth() + paddingLeft + paddingRight;
        if (View.MeasureSpec.getSize(width) < computedWidth + 10) {
            computedWidth = View.MeasureSpec.getSize(width);
        }
        setMeasuredDimension(computedWidth, keyboardHeight + paddingTop + paddingBottom);
    }

    /**
     * Averages min(width, height) plus gap over all keys, scales by 1.4 and squares it: keys of
     * 100 by 150 with gap 10 give 110, then 154, then 23716.
     */
    private void computeKeySpacing(Keyboard keyboard) {
        if (keyboard == null || this.keys == null) {
            return;
        }
        int totalSpacing = 0;
        int keysSize = keys.length;
        for (int i = 0; i < keysSize; i++) {
            Key key = keys[i];
            totalSpacing += Math.min(key.width, key.height) + key.gap;
        }
        // A negative total or an empty key list leaves the previous radius in place.
        if (totalSpacing < 0 || keysSize == 0) {
            return;
        }
        keySizeSquared = (int) (1.4f * totalSpacing / keysSize);
        keySizeSquared = keySizeSquared * keySizeSquared;
    }

    private void readAttributes(Context context, AttributeSet set) {
        Resources resources = context.getResources();
        // The inflater is wrapped in the current theme so the preview layout picks up the theme's
        // styles.
        LayoutInflater inflater = ((LayoutInflater) new ContextThemeWrapper(context, ThemeManager.getThemeResId()).getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        verticalCorrection = 0;

        // The default offset is the negated dimension, while an XML keyPreviewOffset is used as
        // given.
        previewOffset = -resources.getDimensionPixelSize(R.dimen.key_preview_offset);

        previewHeight = resources.getDimensionPixelSize(R.dimen.key_preview_height);
        keyTextSize = resources.getDimensionPixelSize(R.dimen.key_text_size);
        keyTextSizeMediumSmall = resources.getDimensionPixelSize(R.dimen.key_text_size_medium_small);
        keyTextSizeSmallest = resources.getDimensionPixelSize(R.dimen.key_text_size_smallest);
        labelTextSize = keyTextSizeMediumSmall;

        previewLayoutRes = R.layout.keyboard_key_preview;

        // Flings must be confirmed by the velocity tracker, and moves may change the current key,
        // unless the setters below change this.
        flingRequiresVelocity = true;
        moveEventChangesKey = true;

        // Only attributes whose value is a resource reference count; getAttributeResourceValue
        // gives 0 for literal values, which the check below skips.
        for (int i = 0; i < set.getAttributeCount(); i++) {
            int attrResId = set.getAttributeNameResource(i);
            int attrValue = set.getAttributeResourceValue(i, 0);

            if (attrResId == 0 || attrValue == 0) {
                continue;
            }
            switch (attrResId) {
            case android.R.attr.keyTextSize: {
                keyTextSize = resources.getDimensionPixelSize(attrValue);
            }
                break;
            case android.R.attr.labelTextSize: {
                labelTextSize = resources.getDimensionPixelSize(attrValue);
            }
                break;
            case android.R.attr.keyPreviewLayout: {
                previewLayoutRes = attrValue;
            }
                break;
            case android.R.attr.keyPreviewOffset: {
                previewOffset = resources.getDimensionPixelOffset(attrValue);
            }
                break;
            case android.R.attr.keyPreviewHeight: {
                previewHeight = resources.getDimensionPixelSize(attrValue);
            }
                break;
            case android.R.attr.verticalCorrection: {
                verticalCorrection = resources.getDimensionPixelOffset(attrValue);
            }
                break;
            case android.R.attr.popupLayout: {
                popupLayoutRes = attrValue;
            }
                break;
            default:
                break;
            }
        }

        previewLayoutFallback = 0;
        previewKeepMinWidth = false;
        previewCache = new HashMap<>();
        previewPopup = new PopupWindow(context);

        // With a preview layout the default preview is inflated, cached and set as the popup
        // content once; with none, previews stay off.
        if (previewLayoutRes != 0) {
            defaultPreview = (TextView) inflater.inflate(previewLayoutRes, null);
            DrawableUtils.resetState(defaultPreview.getBackground());
            DrawableUtils.resetState(defaultPreview.getPaint());
            previewCache.put(previewLayoutRes, defaultPreview);
            currentPreview = defaultPreview;
            previewTextSize = (int) currentPreview.getTextSize();
            previewPopup.setContentView(currentPreview);
            previewPopup.setBackgroundDrawable(null);
            previewPopup.setAnimationStyle(R.style.animation_fadeout_fast);
        } else {
            previewEnabled = false;
        }

        // The preview popup takes no touches, so touches under it reach the keyboard.
        previewPopup.setTouchable(false);

        popupKeyboardWindow = new PopupWindow(context);
        popupKeyboardWindow.setBackgroundDrawable(null);
        popupParent = this;

        keyPaint = new Paint();
        keyPaint.setAntiAlias(true);
        // Text size starts at 0; drawKey sets the real size before each label.
        keyPaint.setTextSize(0);
        keyPaint.setTextAlign(Paint.Align.CENTER);
        keyPaint.setAlpha(255);

        popupCache = new HashMap<>();

        // The fling speed threshold is 500 times the display density, in pixels per second.
        flingThreshold = (int) (getResources().getDisplayMetrics().density * 500.0F);

        // Gesture detection must be set up here, as consumeTouchEvent calls gestureDetector
        // without a null check.
        resetKeyTracking();
        initGestures();
    }

    private void initGestures() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // popupOpen mirrors the flag consumeTouchEvent was last called with; while it is
                // set, flings are ignored.
                if (popupOpen) {
                    return false;
                }

                float absX = Math.abs(velocityX);
                float absY = Math.abs(velocityY);
                float deltaX = e2.getX() - e1.getX();
                float deltaY = e2.getY() - e1.getY();
                // A fling only counts when its travel exceeds half the view's width, or half its
                // height for vertical flings.
                int halfH = getWidth() / 2;
                int halfV = getHeight() / 2;

                // Units of 1000 give the tracker's velocity in pixels per second, the same unit as
                // the detector's velocities.
                velocityTracker.computeCurrentVelocity(1000);
                float trackerX = velocityTracker.getXVelocity();
                float trackerY = velocityTracker.getYVelocity();
                float threshold = flingThreshold;
                // A fling whose tracked velocity does not confirm it is delivered as a plain key press
                boolean rejectedFling = true;

                // A right fling must be fast, mostly horizontal and longer than half the width;
                // when flingRequiresVelocity, the tracker's x velocity must reach a quarter of the
                // detector's, so 2000 px/s with a tracked 400 px/s is rejected.
                if (velocityX > threshold && absY < absX && deltaX > halfH) {
                    if (!flingRequiresVelocity || !(trackerX < velocityX / 4.0F)) {
                        swipeRightAction();
                        return true;
                    }
                } else if (velocityX < -flingThreshold && absY < absX && deltaX < -halfH) {
                    // Left flings mirror right ones, with velocities and travel negative.
                    if (!flingRequiresVelocity || !(trackerX > velocityX / 4.0F)) {
                        swipeLeftAction();
                        return true;
                    }
                } else if (velocityY < -flingThreshold && absX < absY && deltaY < -halfV) {
                    if (!flingRequiresVelocity || !(trackerY > velocityY / 4.0F)) {
                        swipeUpAction();
                        return true;
                    }
                } else if (velocityY > flingThreshold && absX < absY / 2.0F && deltaY > halfV) {
                    if (!flingRequiresVelocity || !(trackerY < velocityY / 4.0F)) {
                        swipeDownAction();
                        return true;
                    }
                } else {
                    rejectedFling = false;
                }

                // A fling that met every test but velocity is taken as a press of the first key
                // touched, at the down position and with the first event's time.
                if (rejectedFling) {
                    dispatchKey(firstTouchKey, downX, lastTouchY, e1.getEventTime());
                }

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // keyShowListener must be set before scrolling, since it is called without a null
                // check.
                if (keyShowListener.shouldShowKey()) {
                    scrollAccumX = 0;
                    return false;
                }
                // Drags whose horizontal travel is under 1.5 times the vertical travel are not
                // scroll steps.
                if (Math.abs(e1.getX() - e2.getX()) < 1.5 * Math.abs(e1.getY() - e2.getY())) {
                    return false;
                }
                if (e1.getAction() == MotionEvent.ACTION_UP || e2.getAction() == MotionEvent.ACTION_UP) {
                    scrollAccumX = 0;
                    return false;
                }
                // Scroll steps begin only after the drag has covered 20 percent of the screen
                // width from the down point.
                if (!scrolled && Math.abs(e2.getX() - e1.getX()) > 0.2 * AppContext.screenWidth) {
                    scrolled = true;
                }

                if (scrolled) {
                    // movedSinceDown keeps the release from also sending the key under the finger.
                    movedSinceDown = true;
                    // The detector's distanceX is the previous x minus the current x, so a
                    // rightward drag makes the sum negative; every dpToPx(16) of gathered travel
                    // fires one step (-139 rightward, -138 leftward) and restarts the sum.
                    scrollAccumX += distanceX;
                    if (-scrollAccumX > DrawableUtils.dpToPx(16.0F)) {
                        movedSinceDown = true;
                        getOnKeyboardActionListener().onKeyInput(-139, null);
                        scrollAccumX = 0;
                        return true;
                    } else if (scrollAccumX > DrawableUtils.dpToPx(16.0F)) {
                        movedSinceDown = true;
                        getOnKeyboardActionListener().onKeyInput(-138, null);
                        scrollAccumX = 0;
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setOnKeyboardActionListener(KeyboardActionListener listener) {
        this.keyListener = listener;
    }

    protected KeyboardActionListener getOnKeyboardActionListener() {
        return keyListener;
    }

    /**
     * The keyboard must not be null; the pressed key is released on the old keyboard and timers
     * cancelled before the switch.
     */
    public void setKeyboard(Keyboard keyboard) {
        if (this.keyboard != null) {
            updatePressedKey(NOT_A_KEY);
        }

        cancelPendingMessages();
        this.keyboard = keyboard;

        List<Key> keyList = this.keyboard.getKeys();
        keys = keyList.toArray(new Key[keyList.size()]);
        keyStates = new KeyState[keyList.size()];

        for (int i = 0; i < keyList.size(); i++) {
            KeyState state = new KeyState();
            Key key = keys[i];
            // Each key's bounds, background and colours come from the style provider for the
            // current qwertyLayout value, so setQwertyLayout must run before setKeyboard to take
            // effect.
            KeyStyle style = KeyStyleProvider.INSTANCE.getStyle(qwertyLayout, key);
            state.bounds = style.getBounds();
            state.background = style.getBackground();
            state.normalColor = style.getColors()[0];
            state.keyOnColor = style.getColors()[3];
            state.onColor = style.getColors()[2];
            state.pressColor = style.getColors()[1];
            state.pressedColor = style.getPressedColor();
            keyStates[i] = state;
        }

        if (this.keyboard != null) {
            keyboardHeight = this.keyboard.getHeight();
        }

        // After a switch the bitmap is checked and fully repainted, and the popup and preview
        // caches are dropped because they belong to the old keys.
        requestLayout();
        keysChanged = true;
        invalidateKeyboardAll();
        computeKeySpacing(keyboard);
        popupCache.clear();
        previewCache.clear();
        keyboardDirty = true;
        repeatKeyIndex = NOT_A_KEY;
        repeatPending = false;
    }

    public void setKeyboardType(int type) {
        this.keyboardType = type;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Repaints only when the keyboard reports that its shift state changed.
     */
    public boolean setShifted(boolean shifted) {
        if (keyboard != null && keyboard.setShifted(shifted)) {
            invalidateKeyboardAll();
            return true;
        }
        return false;
    }

    public boolean isShifted() {
        if (keyboard != null) {
            return keyboard.isShifted();
        }
        return false;
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public void setVerticalCorrection(int correction) {
        verticalCorrection = correction;
    }

    public void setPopupParent(View parent) {
        popupParent = parent;
    }

    public void setWindowOffset(int x, int y) {
        windowOffsetX = x;
        windowOffsetY = y;
    }

    public void setKeyTextSize(int size) {
        keyTextSize = size;
    }

    public void setLabelTextSize(int size) {
        labelTextSize = size;
    }

    /**
     * A factor rather than a percentage: 1.0 draws at the normal size, 0.8 at 80 percent.
     */
    public void setAdjustedKayboardTextSizePercent(float percent) {
        textScale = percent;
    }

    public void setMoveEventChangeCurrentKey(boolean enabled) {
        moveEventChangesKey = enabled;
    }

    public boolean getMoveEventChangeCurrentKey() {
        return moveEventChangesKey;
    }

    /**
     * Only stores the flag; the caller must repaint the key, as setSingleWordState does with
     * invalidateKey.
     */
    public void setKeyOn(int keyIndex, boolean on) {
        if (keyIndex >= 0 && keyIndex < keyStates.length) {
            keyStates[keyIndex].on = on;
        }
    }

    public boolean isKeyOn(int keyIndex) {
        if (keyIndex >= 0 && keyIndex < keyStates.length && keyStates[keyIndex] != null) {
            return keyStates[keyIndex].on;
        }
        return false;
    }

    public void setKeyLocked(int keyIndex, boolean locked) {
        if (keyIndex >= 0 && keyIndex < keyStates.length) {
            keyStates[keyIndex].locked = locked;
        }
    }

    public boolean isKeyLocked(int keyIndex) {
        if (keyIndex >= 0 && keyIndex < keyStates.length) {
            return keyStates[keyIndex].locked;
        }
        return false;
    }

    /**
     * There is no way back to 0 (follow previewEnabled) other than setKeyboard, which recreates
     * the states.
     */
    public void setKeyPreviewOverride(int keyIndex, boolean shown) {
        if (keyIndex >= 0 && keyIndex < keyStates.length) {
            keyStates[keyIndex].previewOverride = shown ? 1 : 2;
        }
    }

    /**
     * For example, with previewOverride 0 and previews enabled this returns true; with
     * previewOverride 2 it returns false.
     */
    public boolean isKeyPreviewOn(int keyIndex) {
        if (keyIndex >= 0 && keyIndex < keyStates.length) {
            return keyStates[keyIndex].previewOverride == 1 || (keyStates[keyIndex].previewOverride == 0 && previewEnabled);
        }
        return false;
    }

    public void setKeyRetained(int keyIndex, boolean retained) {
        if (keyIndex >= 0 && keyIndex < keyStates.length) {
            keyStates[keyIndex].retained = retained;
        }
    }

    public void setPreviewIconRes(int onRes, int offRes) {
        setPreviewIcons(getContext().getResources().getDrawable(onRes), getContext().getResources().getDrawable(offRes));
    }

    public void setPopupLayoutResource(int resId) {
        popupLayoutRes = resId;
    }

    /**
     * Styles only the current preview; the cache is cleared so other preview layouts are inflated
     * again and get their own style.
     */
    public void setPreviewStyle(Drawable background, int textColor) {
        if (currentPreview != null && background != null) {
            currentPreview.setBackground(background);
            currentPreview.setTextColor(textColor);
            previewCache.clear();
        }
    }

    public void setPreviewKeepMinWidth(boolean enabled) {
        previewKeepMinWidth = enabled;
    }

    /**
     * The value is a preview layout resource id for showPreview; 0 also comes back for an index
     * out of range.
     */
    public int getKeySizeOverride(int keyIndex) {
        if (keyIndex >= 0 && keyIndex < keyStates.length) {
            return keyStates[keyIndex].sizeOverride;
        }
        return 0;
    }

    public void setKeyHighlight(int keyIndex, boolean highlighted) {
        if (keyStates != null && keyIndex >= 0 && keyIndex < keyStates.length) {
            keyStates[keyIndex].highlighted = highlighted;
        }
    }

    public void setKeyFlag(int keyIndex, boolean flagged) {
        if (keyIndex >= 0 && keyIndex < keyStates.length) {
            keyStates[keyIndex].flagged = flagged;
        }
    }

    /**
     * boldTypeface is used for wide or non-Latin labels, normalTypeface for Latin labels,
     * symbolTypeface for single characters from U+E000 to U+E0FF.
     */
    public void setTypefaces(Typeface defaultTypeface, Typeface boldTypeface, Typeface normalTypeface, Typeface symbolTypeface) {
        this.boldTypeface = boldTypeface;
        this.normalTypeface = normalTypeface;
        this.symbolTypeface = symbolTypeface;
    }

    /**
     * Every key takes the first background, the function keys (negative codes and modifiers) the
     * second: the key and functional-key backgrounds of one style.
     */
    public void setKeyBackgrounds(int keyRes, int functionalKeyRes) {
        Resources resources = getContext().getResources();
        Drawable keyBg = resources.getDrawable(keyRes);
        Drawable functionalBg = resources.getDrawable(functionalKeyRes);
        if (keys == null || keyStates == null) {
            return;
        }
        for (int i = 0; i < keys.length; i++) {
            Key key = keys[i];
            // A modifier, or a key whose first code is negative such as KEYCODE_DELETE (-5), takes
            // the functional background.
            boolean functional = key.modifier || (key.codes != null && key.codes.length > 0 && key.codes[0] < 0);
            keyStates[i].background = functional ? functionalBg : keyBg;
        }
        invalidateKeyboardAll();
    }

    /** Every key takes the theme's key background, drawn with the pressed one while pressed. */
    public void setKeyBackgrounds(Drawable keyBg, Drawable pressedBg) {
        if (keys == null || keyStates == null || keyBg == null) {
            return;
        }
        Drawable background = keyBg;
        if (pressedBg != null) {
            // The pressed state is added first because a StateListDrawable picks the first
            // matching entry, and the empty set matches every state.
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, pressedBg);
            states.addState(new int[0], keyBg);
            background = states;
        }
        // All keys share this one drawable, so drawKey sets its bounds and state afresh for each
        // key before drawing it.
        for (KeyState state : keyStates) {
            state.background = background;
        }
        invalidateKeyboardAll();
    }

    public void setKeyBackgroundAlpha(int level) {
        // Percent to alpha: 100 gives 255, 50 gives 127 after integer division; drawKey applies it
        // only to keys that are neither pressed nor on.
        keyBackgroundAlpha = (255 * level / 100);
    }

    /**
     * Bounds in keyboard coordinates without the view's padding; null for an index outside the
     * keys.
     */
    public Rect getKeyBounds(int keyIndex) {
        if (keyIndex < 0 || keyIndex >= keys.length) {
            return null;
        }

        Rect rect = new Rect();
        Key key = keys[keyIndex];
        rect.left = key.x;
        rect.right = rect.left + key.width;
        rect.top = key.y;
        rect.bottom = rect.top + key.height;

        return rect;
    }

    /**
     * While disabled, every touch except a cancel is swallowed.
     */
    public void setKeyboardDisable(boolean disabled) {
        keyboardDisabled = disabled;
        invalidateKeyboardAll();
    }

    public void setKeyPreviewPadding(int left, int top, int right, int bottom) {
        keyPadding.set(left, top, right, bottom);
    }

    public void setKeyBackgroundHasPadding(boolean hasPadding) {
        keyBackgroundPadded = hasPadding;
    }

    public void setOfficialVersion(boolean official) {
        officialVersion = official;
    }

    public boolean isPopupShowing() {
        if (popupKeyboardWindow != null) {
            return popupKeyboardWindow.isShowing();
        }
        return false;
    }

    public void setQwertyLayout(boolean enabled) {
        qwertyLayout = enabled;
    }

    public void setProximityCorrectionEnabled(boolean enabled) {
        proximityCorrection = enabled;
    }

    @Override
    public void onClick(View v) {
        dismissPopupKeyboard();
    }

    protected boolean showPopupKeyboard(Key key) {
        // A popup needs both the key's popup keyboard resource and a popup layout.
        if (key.popupResId == 0 || popupLayoutRes == 0) {
            return false;
        }

        // Containers are cached per key, so a key's popup keyboard is built and measured only the
        // first time it is shown.
        popupContainer = popupCache.get(key);
        if (popupContainer == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupContainer = inflater.inflate(popupLayoutRes, null);
            if (popupBackgroundRes != 0) {
                popupContainer.setBackgroundResource(popupBackgroundRes);
            }
            // The layout must hold a CustomKeyboardView with the platform keyboardView id.
            popupKeyboardView = (CustomKeyboardView) popupContainer.findViewById(android.R.id.keyboardView);

            View closeBtn = popupContainer.findViewById(android.R.id.closeButton);
            if (closeBtn != null) {
                closeBtn.setOnClickListener(this);
            }

            // Forwards committed input to this view's listener and closes the popup after any key,
            // text or key event; swipes and gesture starts inside the popup are dropped.
            popupKeyboardView.setOnKeyboardActionListener(new KeyboardActionListener() {
                @Override
                public void onKeyInput(int primaryCode, int[] keyCodes) {
                    keyListener.onKeyInput(primaryCode, keyCodes);
                    dismissPopupKeyboard();
                }

                @Override
                public void onTextInput(CharSequence text) {
                    keyListener.onTextInput(text);
                    dismissPopupKeyboard();
                }

                @Override
                public void onTextKey(CharSequence text, Key key) {
                    keyListener.onTextKey(text, key);
                    dismissPopupKeyboard();
                }

                @Override
                public void onSwipeLeft() {
                }

                @Override
                public void onSwipeRight() {
                }

                @Override
                public void onSwipeUp() {
                }

                @Override
                public void onSwipeDown() {
                }

                @Override
                public void onKeyPressAt(int primaryCode, int x, int y) {
                    keyListener.onKeyPressAt(primaryCode, x, y);
                }

                @Override
                public void onKeyEvent(int primaryCode, int[] keyCodes, int keyIndex, int x, int y, Key key) {
                    keyListener.onKeyEvent(primaryCode, keyCodes, keyIndex, x, y, key);
                    dismissPopupKeyboard();
                }

                @Override
                public void onGestureStart() {
                }

                @Override
                public void onKeyRelease(int primaryCode) {
                    keyListener.onKeyRelease(primaryCode);
                }
            });

            Keyboard keyboard = null;
            // With popup characters, a keyboard is built from them; a column count of -1 lets the
            // platform fit as many keys per row as it can.
            if (key.popupCharacters != null) {
                keyboard = new Keyboard(getContext(),
                        key.popupResId,
                        key.popupCharacters,
                        -1,
                        getPaddingLeft() + getPaddingRight());
            } else {
                keyboard = new Keyboard(getContext(),
                        key.popupResId);
            }
            popupKeyboardView.setQwertyLayout(false);
            popupKeyboardView.setKeyboard(keyboard);
            popupKeyboardView.setPopupParent(this);

            // The container is measured once, bounded by this view's size, and keeps that size
            // while cached.
            popupContainer.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.AT_MOST));

            popupCache.put(key, popupContainer);
        } else {
            popupKeyboardView = (CustomKeyboardView) popupContainer.findViewById(android.R.id.keyboardView);
        }

        getLocationInWindow(windowLocation);
        // The popup's right edge lines up with the key's right edge and its bottom with the key's
        // top: a key at x 900, width 100, with a 400 px container gives x 600.
        popupX = key.x + paddingLeft;
        popupY = key.y + paddingTop;
        popupX += key.width - popupContainer.getMeasuredWidth();
        popupY -= popupContainer.getMeasuredHeight();

        // These locals shadow the fields and add the container's right and bottom padding plus the
        // view's window location.
        int popupX = this.popupX + popupContainer.getPaddingRight() + windowLocation[0];
        int popupY = this.popupY + popupContainer.getPaddingBottom() + windowLocation[1];

        // A negative x is clamped to 0 only for the nested view's preview offset; the window is
        // still shown at the unclamped x.
        popupKeyboardView.setWindowOffset((popupX < 0) ? 0 : popupX, popupY);
        popupKeyboardView.setShifted(isShifted());
        popupKeyboardView.previewKeepMinWidth = previewKeepMinWidth;

        popupKeyboardWindow.setContentView(popupContainer);
        popupKeyboardWindow.setWidth(popupContainer.getMeasuredWidth());
        popupKeyboardWindow.setHeight(popupContainer.getMeasuredHeight());
        popupKeyboardWindow.showAtLocation(this, Gravity.NO_GRAVITY, popupX, popupY);

        // The main keyboard ignores touches while the popup is up; dismissPopupKeyboard re-enables
        // it.
        keyboardDisabled = true;
        invalidateKeyboardAll();

        return true;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A size change drops the bitmap so renderKeyboard builds one at the new size.
        if (keyboardBitmap != null && (width != oldWidth || height != oldHeight)) {
            keyboardBitmap.recycle();
            keyboardBitmap = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Repaints into the bitmap only when a redraw is pending, the bitmap is missing or the
        // keys changed; otherwise the last bitmap is blitted.
        if (needsRedraw || keyboardBitmap == null || keysChanged) {
            renderKeyboard();
            needsRedraw = false;
        }
        canvas.drawBitmap(keyboardBitmap, 0, 0, null);
    }

    private void drawKey(Key key, int keyIndex, Canvas canvas, Paint paint, int offsetX, int offsetY) {
        if (keyStates == null) {
            return;
        }
        // Locked keys are left undrawn.
        if ((keyIndex < keyStates.length) && keyStates[keyIndex].locked) {
            return;
        }
        if (key.height == 0 || key.width == 0) {
            return;
        }

        KeyState state = keyStates[keyIndex];

        // For keyboardType above 0 this rewrites keyPadding for this key index before it is used
        // below.
        updateKeyPadding(keyIndex);

        int[] drawableState = key.getCurrentDrawableState();
        Rect bounds = state.bounds;

        Drawable bgDrawable = state.background;
        // Bounds are zeroed first, then getPadding fills keyBgPadding with the background's own
        // insets.
        bgDrawable.setBounds(0, 0, 0, 0);
        bgDrawable.getPadding(keyBgPadding);

        // Keys with neither label nor icon draw the background in the empty state and never fire
        // onKeyPressChanged.
        if (key.label == null && key.icon == null) {
            bgDrawable.setState(null);
        } else {
            bgDrawable.setState(drawableState);
            if (state.pressedCached != key.pressed) {
                onKeyPressChanged(key, keyIndex);
                state.pressedCached = key.pressed;
            }
        }

        String label = key.label != null ? applyShiftCase(key.label).toString() : null;
        Rect bgBounds = bgDrawable.getBounds();
        int needsUpdate = 0;
        // Since the bounds were just zeroed, this sets needsUpdate whenever the key's padded
        // width, padded height or left inset is nonzero.
        if (key.width - keyPadding.right != bgBounds.right ||
                key.height - keyPadding.bottom != bgBounds.bottom ||
                keyPadding.left != bgBounds.left) {
            needsUpdate = 1;
        }

        int leftPad = 0;
        int rightPad = 0;
        // Keys touching the left edge are shifted right by the background's right inset, and keys
        // reaching the right edge narrowed by its left inset.
        if (keyBackgroundPadded) {
            if (key.x <= keyBgPadding.right && keyBgPadding.right > 0) {
                leftPad = keyBgPadding.right;
                needsUpdate = 1;
            }
            if ((key.x + key.width + keyBgPadding.right >= getWidth()) && keyBgPadding.left > 0) {
                rightPad = keyBgPadding.left;
                needsUpdate = 1;
            }
        }

        int left = leftPad + keyPadding.left;
        int top = keyPadding.top;
        int right = key.width - keyPadding.right - rightPad;
        int bottom = keyPadding.bottom;

        if (needsUpdate == 1) {
            // With needsUpdate the bottom is the key height less the bottom padding; otherwise,
            // for keyboardType above 0, keyPadding.bottom itself is the bottom coordinate.
            bgDrawable.setBounds(left, top, right, key.height - bottom);
        } else if (keyboardType > 0) {
            bgDrawable.setBounds(left, top, right, bottom);
        }

        // Drawing below is in key-local coordinates, including the view padding; the matching
        // translate at the end restores the canvas.
        canvas.translate(key.x + offsetX, key.y + offsetY);

        // Idle keys take the configured background alpha; pressed or on keys are drawn fully
        // opaque.
        if (!key.pressed && !key.on) {
            bgDrawable.setAlpha(keyBackgroundAlpha);
        } else {
            bgDrawable.setAlpha(255);
        }

        DrawableUtils.resetState(bgDrawable);
        bgDrawable.draw(canvas);

        // Colour priority: setKeyOn state (colour slot 3, stored in keyOnColor) first, then pressed,
        // then Key.on, then normal.
        if (isKeyOn(keyIndex)) {
            paint.setColor(state.keyOnColor);
        } else if (key.pressed) {
            paint.setColor(state.pressColor);
        } else if (key.on) {
            paint.setColor(state.onColor);
        } else {
            paint.setColor(state.normalColor);
        }

        if (label != null) {
            int fontSize;
            // Labels of several characters on a key with one code use getKeyTextSize and are
            // trimmed; single characters and multi-code keys use keyTextSize.
            if (label.length() > 1 && key.codes.length < 2) {
                fontSize = getKeyTextSize(label.length());
                label = label.trim();

                if (FontUtils.getCustomTypeface() != null) {
                    paint.setTypeface(FontUtils.getCustomTypeface());
                } else if (label.length() > 1 && label.charAt(0) < 0x00FF && label.charAt(1) < 0x00FF) {
                    paint.setTypeface(normalTypeface);
                } else {
                    paint.setTypeface(boldTypeface);
                }
            } else {
                fontSize = keyTextSize;
                if (FontUtils.getCustomTypeface() != null) {
                    paint.setTypeface(FontUtils.getCustomTypeface());
                } else if (label.length() == 1 && label.charAt(0) >= 0xE000 && label.charAt(0) <= 0xE0FF) {
                    paint.setTypeface(symbolTypeface);
                } else {
                    paint.setTypeface(label.trim().charAt(0) < 0x00FF ? normalTypeface : boldTypeface);
                }
            }
            // Game mode replaces the size with the dp_15 dimension; the result is then scaled, so
            // 40 px at textScale 0.9 gives 36 px.
            fontSize = (int) ((GameKeyboardController.isGameModeEnabled() ? AppContext.context.getResources().getDimensionPixelSize(R.dimen.dp_15) : fontSize) * textScale);

            paint.setTextSize(fontSize);

            String[] lines = label.split("\n");
            // At most two lines are drawn; with two, the first is raised and the second lowered by
            // half the font size, so 40 px gives -20 and +20.
            int maxLines = Math.min(2, lines.length);

            for (int i = 0; i < maxLines; i++) {
                String lineText = lines[i];
                int adjust = maxLines > 1 ? (i == 0 ? -(fontSize / 2) : fontSize / 2) : 0;

                // x is the middle of the area inside the style bounds; y centres the text by
                // shifting the baseline half of (font size minus descent) below that area's
                // middle.
                canvas.drawText(lineText,
                        (key.width - bounds.left - bounds.right) / 2 + bounds.left,
                        (int) ((key.height - bounds.top - bounds.bottom) / 2 + (fontSize - paint.descent()) / 2 + bounds.top) + adjust,
                        paint);
            }

            // Shadow and horizontal scale are reset so the shared paint starts clean for the next
            // key.
            paint.setShadowLayer(0, 0, 0, 0);
            paint.setTextScaleX(1);
        } else if (key.icon != null) {
            key.icon.setState(drawableState);
            DrawableUtils.resetState(key.icon);

            int iconWidth = key.icon.getIntrinsicWidth();
            int iconHeight = key.icon.getIntrinsicHeight();
            // Highlighted icons keep their intrinsic size; others are scaled by textScale.
            if (!state.highlighted) {
                float scale = textScale;
                iconWidth = (int) (iconWidth * scale);
                iconHeight = (int) (iconHeight * scale);
            }

            // For keyboardType above 0 the icon is centred inside the key less its right and
            // bottom padding.
            int centerX = keyboardType > 0 ? (key.width - iconWidth - keyPadding.right) / 2 : (key.width - iconWidth) / 2;
            int centerY = keyboardType > 0 ? (key.height - iconHeight - keyPadding.bottom) / 2 : (key.height - iconHeight) / 2;

            canvas.translate(centerX, centerY);
            key.icon.setBounds(0, 0, iconWidth, iconHeight);
            key.icon.draw(canvas);
            // The colour filter is cleared after drawing, so a filter applied elsewhere to the
            // icon lasts for one draw.
            key.icon.clearColorFilter();
            canvas.translate(-centerX, -centerY);
        }

        canvas.translate(-key.x - offsetX, -key.y - offsetY);
    }

    private void renderKeyboard() {
        Bitmap renderTarget = this.keyboardBitmap;
        // The bitmap is rebuilt only when it is missing, or when the keys changed and the view
        // size no longer matches it.
        if (renderTarget == null || keysChanged) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();

            // With no size yet there is nothing to draw into, so the render waits for a later
            // pass.
            if (viewWidth == 0 || viewHeight == 0) {
                return;
            }

            boolean needNewBitmap = keyboardBitmap == null;
            if (keyboardBitmap != null && keysChanged) {
                int existingWidth = keyboardBitmap.getWidth();
                int existingHeight = keyboardBitmap.getHeight();
                if (existingWidth != viewWidth || existingHeight != viewHeight) {
                    needNewBitmap = true;
                }
            }

            if (needNewBitmap) {
                if (keyboardBitmap != null) {
                    keyboardBitmap.recycle();
                    keyboardBitmap = null;
                }
                keyboardBitmap = DrawableUtils.createBitmap(viewWidth, viewHeight);
                if (keyboardBitmap == null) {
                    // Failure to allocate the bitmap throws instead of drawing into nothing.
                    throw new RuntimeException("My_Custom_OOM");
                }
                keyboardCanvas = new Canvas(keyboardBitmap);
                // A new bitmap is blank, so the whole view is marked dirty and invalidated again.
                markDirty(true);
            }

            keysChanged = false;
        }

        Canvas keyboardCanvas = this.keyboardCanvas;
        // On O and later the clip is saved and restored at once, leaving the whole bitmap as the
        // clip, so the single-key test fails and every key is drawn; before O the clip is replaced
        // by dirtyRect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            keyboardCanvas.save();
            keyboardCanvas.clipRect(dirtyRect);
            keyboardCanvas.restore();
        } else {
            keyboardCanvas.clipRect(dirtyRect, Region.Op.REPLACE);
        }

        if (keyboard == null)
            return;

        Paint paint = keyPaint;
        DrawableUtils.resetState(paint);

        Rect clipRect = clipBounds;
        int offsetX = paddingLeft;
        int offsetY = paddingTop;
        Key[] keys = this.keys;
        Key singleKey = dirtyKey;
        // Only the dirty key is redrawn when the clip covers nothing but that key
        final boolean singleRedraw = singleKey != null
                && keyboardCanvas.getClipBounds(clipRect)
                && singleKey.x + offsetX - 1 <= clipRect.left
                && singleKey.y + offsetY - 1 <= clipRect.top
                && singleKey.x + singleKey.width + offsetX + 1 >= clipRect.right
                && singleKey.y + singleKey.height + offsetY + 1 >= clipRect.bottom;

        // CLEAR wipes only the clipped area, so a single-key render keeps the other keys' pixels.
        keyboardCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        int keysSize = keys.length;

        // Runs before drawing so layout tweaks for keyboardType above 0 are in place on the first
        // render.
        adjustKeysForLayout(keys);

        if (singleRedraw) {
            // pressedKeyIndex was stored by invalidateKey alongside dirtyKey, so the right
            // KeyState is used.
            drawKey(singleKey, pressedKeyIndex, keyboardCanvas, paint, offsetX, offsetY);
        } else {
            for (int i = 0; i < keysSize; i++) {
                drawKey(keys[i], i, keyboardCanvas, paint, offsetX, offsetY);
            }
        }

        if (!officialVersion) {
            paint.setTypeface(boldTypeface);
            paint.setColor(0x66FF0000);
            paint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.key_text_size_small));
            paint.setTextAlign(Paint.Align.RIGHT);
            keyboardCanvas.drawText("!!!非官方版本", getWidth() - DP_5_PX, getHeight() - DP_7_PX - (paint.getTextSize() - paint.descent()) / 2, paint);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        // Both are reset so the next render starts from whatever is marked afterwards.
        dirtyKey = null;
        dirtyRect.setEmpty();
    }

    private void adjustKeysForLayout(Key[] keys) {
        // Only for keyboardType above 0 and only while the first key is still at y 0; after the 6
        // px shift that test fails, so the change is applied once per keyboard.
        if (keyboardType <= 0 || keys[0].y != 0)
            return;

        for (int i = 0; i < keys.length; i++) {
            // This edits the Key objects owned by the Keyboard, so the new positions also affect
            // hit testing and key bounds.
            keys[i].y += 6;
            // Keys from index 12 onward lose 15 px of height, and the listed indices lose 1 px of
            // width.
            if (i >= 12) {
                keys[i].height -= 15;
            }
            switch (i) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
                keys[i].width = keys[i].width - 1;
                break;
            default:
                break;
            }
        }
    }

    private void updateKeyPadding(int keyIndex) {
        // For keyboardType 0 or below the padding set through setKeyPreviewPadding stays in use.
        if (keyboardType <= 0)
            return;

        keyPadding.left = 0;
        keyPadding.top = 0;
        keyPadding.right = 0;
        keyPadding.bottom = 0;
        // All insets reset to 0, then indices 3, 7, 11 and 16 (and 17 for type 2) get a 6 px right
        // inset and index 12 a 6 px left inset.
        switch (keyIndex) {
        case 3:
        case 7:
        case 11:
            keyPadding.right = 6;
            break;
        case 12:
            keyPadding.left = 6;
            break;
        case 17:
            if (keyboardType == 2) {
                keyPadding.right = 6;
            }
            break;
        case 16:
            keyPadding.right = 6;
            break;
        default:
            break;
        }
    }

    private boolean repeatKeyPress() {
        // Returning false ends the MSG_REPEAT chain in the handler.
        if (repeatKeyIndex == NOT_A_KEY) {
            return false;
        }
        Key key = keys[repeatKeyIndex];
        // Sends touchKeyIndex at the repeat key's position with the last press time, then clears
        // repeatPending so the release does not send it again.
        dispatchKey(touchKeyIndex, key.x, key.y, lastPressTime);
        repeatPending = false;
        return true;
    }

    private int findNearestKey(int x, int y, int[] baseKeyCodes) {
        Key[] keys = this.keys;
        int primaryIndex = NOT_A_KEY;
        int closestKey = NOT_A_KEY;
        // Any key within the radius beats this starting distance, one more than the squared
        // radius.
        int bestDist = keySizeSquared + 1;
        Arrays.fill(nearestDistances, Integer.MAX_VALUE);
        // Only the keys the platform lists as near the point are tested, not every key.
        int[] near = keyboard.getNearestKeys(x, y);
        int nearSize = near.length;

        for (int i = 0; i < nearSize; i++) {
            Key key = keys[near[i]];
            int dist = 0;
            boolean inside = key.isInside(x, y);
            // A key containing the point is remembered and wins over any closer-by-distance key
            // when the method returns.
            if (inside)
                primaryIndex = near[i];

            // With proximity correction, keys within the radius are candidates; without it, only
            // the containing key is, with a distance of 0.
            if (((proximityCorrection) && (dist = key.squaredDistanceFrom(x, y)) < keySizeSquared) || inside) {
                // Only keys whose first code is above 32 become candidates by distance.
                if (key.codes[0] > 32) {
                    int nCodes = key.codes.length;
                    if (dist < bestDist) {
                        bestDist = dist;
                        closestKey = near[i];
                    }

                    // Inserts the key's codes into the caller's array in order of distance: with
                    // distances [10, 30] and a new single-code key at 20, it lands in slot 1 and
                    // 30 moves to slot 2. consumeTouchEvent passes null, so it skips this.
                    if (baseKeyCodes != null) {
                        for (int j = 0; j < nearestDistances.length; j++) {
                            if (nearestDistances[j] > dist) {
                                System.arraycopy(nearestDistances, j, nearestDistances,
                                        j + nCodes, nearestDistances.length - j - nCodes);
                                System.arraycopy(baseKeyCodes, j, baseKeyCodes,
                                        j + nCodes, baseKeyCodes.length - j - nCodes);

                                for (int c = 0; c < nCodes; c++) {
                                    baseKeyCodes[j + c] = key.codes[c];
                                    nearestDistances[j + c] = dist;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The containing key wins; otherwise the closest candidate, or NOT_A_KEY when none was
        // within the radius.
        return primaryIndex == NOT_A_KEY ? closestKey : primaryIndex;
    }

    protected void swipeRightAction() {
        boolean handled = false;
        // The key under the gesture gets first refusal through onKeySwipe; the listener hears the
        // swipe only when the key does not take it.
        if (touchKeyIndex != NOT_A_KEY && touchKeyIndex < keys.length) {
            handled = onKeySwipe(keys[touchKeyIndex], Keyboard.EDGE_RIGHT);
        }
        if (!handled) {
            keyListener.onSwipeRight();
        }
    }

    protected boolean onKeySwipe(Key key, int direction) {
        // Default does not handle swipes, so every swipe goes to the listener or notifySwipe.
        return false;
    }

    protected void swipeLeftAction() {
        boolean handled = false;
        if (touchKeyIndex != NOT_A_KEY && touchKeyIndex < keys.length) {
            handled = onKeySwipe(keys[touchKeyIndex], Keyboard.EDGE_LEFT);
        }
        if (!handled) {
            keyListener.onSwipeLeft();
        }
    }

    public boolean showTextPreview(String s) {
        try {
            // Acts only while the preview is showing: the text is swapped, the popup updated with
            // the up-out animation style, the field reset to the fast fade for later shows, and a
            // dismiss queued 10 ms later.
            if (previewPopup.isShowing()) {
                TextView view = ((TextView) previewPopup.getContentView());
                view.setText(s);

                previewPopup.setAnimationStyle(R.style.animation_upout_fadeout);
                previewPopup.update();
                previewPopup.setAnimationStyle(R.style.animation_fadeout_fast);

                handler.sendMessageDelayed(handler.obtainMessage(MSG_DISMISS_PREVIEW), 10);
                return true;
            }
        } catch (Exception e) {
            // Returns false both when nothing is showing and when an exception was caught.
            e.printStackTrace();
        }
        return false;
    }

    protected void swipeDownAction() {
        boolean handled = false;
        if (touchKeyIndex != NOT_A_KEY && touchKeyIndex < keys.length) {
            handled = onKeySwipe(keys[touchKeyIndex], Keyboard.EDGE_BOTTOM);
        }
        if (!handled) {
            keyListener.onSwipeDown();
        }
    }

    protected void swipeUpAction() {
        boolean handled = false;
        if (touchKeyIndex != NOT_A_KEY && touchKeyIndex < keys.length) {
            handled = onKeySwipe(keys[touchKeyIndex], Keyboard.EDGE_TOP);
        }
        if (!handled) {
            keyListener.onSwipeUp();
        }
    }

    private Rect keyBgPadding = new Rect(0, 0, 0, 0);

    @Override
    protected void finalize() {
        // The bitmap is released when the view is collected, as well as when it leaves the window.
        releaseBitmap();
    }

    /**
     * Cancels timers, closes the popup keyboard and empties both caches, so the next popup and
     * preview are inflated again.
     */
    public void dismissAllPreviews() {
        cancelPendingMessages();
        dismissPopupKeyboard();
        popupCache.clear();
        previewCache.clear();
    }

    public void releaseBitmap() {
        if (keyboardBitmap != null) {
            keyboardBitmap.recycle();
            keyboardBitmap = null;
        }
        keyboardCanvas = null;
    }

    /**
     * The preview hide and dismiss messages are left queued, so a preview already on its way out
     * still goes.
     */
    protected void cancelPendingMessages() {
        handler.removeMessages(MSG_REPEAT);
        handler.removeMessages(MSG_LONGPRESS);
        handler.removeMessages(PREVIEW_SHOW);
    }

    @Override
    public void onDetachedFromWindow() {
        // Leaving the window cancels timers, closes both popups and frees the bitmap; onDraw
        // builds a new one later.
        super.onDetachedFromWindow();
        dismissAllPreviews();
        hidePreview();
        releaseBitmap();
    }

    protected void dismissPopupKeyboard() {
        if (popupKeyboardWindow.isShowing()) {
            popupKeyboardWindow.dismiss();
            // Re-enables the keyboard that showPopupKeyboard disabled, and repaints it.
            keyboardDisabled = false;
            invalidateKeyboardAll();
        }
    }

    /**
     * Returns whether a popup keyboard was open and got closed.
     */
    public boolean closePopups() {
        if (popupKeyboardWindow.isShowing()) {
            dismissPopupKeyboard();
            return true;
        }
        return false;
    }

    private void resetKeyTracking() {
        // Forgets the last key and time and ends any multi-tap sequence.
        lastPressedKey = NOT_A_KEY;
        multiTapIndex = 0;
        lastPressTime = -1;
        multiTapActive = false;
    }

    private int multiTapIndex;

    private void updateMultiTapState(long eventTime, int keyIndex) {
        // Called on each down with the key under it; a missing key leaves the multi-tap state
        // alone.
        if (keyIndex == NOT_A_KEY)
            return;

        Key[] keys = this.keys;
        if (keys == null || keyIndex >= keys.length)
            return;

        Key key = keys[keyIndex];
        // Multi-code key: a tap on the same key within 800 ms steps the code index cyclically, 2
        // of 3 codes going to 0; otherwise -1 marks a first tap for dispatchKey.
        if (key.codes.length > 1) {
            multiTapActive = true;
            if (eventTime < lastPressTime + MULTI_TAP_WINDOW_MS && keyIndex == lastPressedKey) {
                multiTapIndex = (multiTapIndex + 1) % key.codes.length;
                return;
            } else {
                multiTapIndex = -1;
                return;
            }
        }

        // A single-code key tapped again within the window keeps the state; any other key or a
        // slower tap resets it.
        if (eventTime <= lastPressTime + MULTI_TAP_WINDOW_MS && keyIndex == lastPressedKey) {
            return;
        }
        resetKeyTracking();
    }

    private int lastX;
    private boolean moveEventChangesKey;
    protected boolean repeatPending;
    private int downX;
    private long lastEventTime;
    private long comboTimeDelta;
    private boolean multiTapActive;
    private int lastY;
    private int firstTouchKey = NOT_A_KEY;

    private void dispatchKey(int keyIndex, int x, int y, long eventTime) {
        // Keys that are on ignore presses, as does an index outside the keys.
        if (isKeyOn(keyIndex))
            return;
        if (keyIndex == NOT_A_KEY || keyIndex >= keys.length)
            return;

        Key key = keys[keyIndex];
        // Text keys go out as text followed by a release with NOT_A_KEY; code keys go out as a key
        // event and then a release of their code.
        if (key.text != null) {
            keyListener.onTextKey(key.text, key);
            keyListener.onKeyRelease(NOT_A_KEY);
        } else {
            int code = key.codes[0];
            int[] codes = { code };

            // Codes [a, b, c]: the first tap turns -1 into 0 and sends a; a second tap within the
            // window has index 1, sends a delete, then b. The codes array still holds the key's
            // first code.
            if (multiTapActive) {
                if (multiTapIndex != -1) {
                    keyListener.onKeyInput(Keyboard.KEYCODE_DELETE, DELETE_CODES);
                } else {
                    multiTapIndex = 0;
                }
                code = key.codes[multiTapIndex];
            }

            keyListener.onKeyEvent(code, codes, keyIndex, x, y, key);
            keyListener.onKeyRelease(code);
        }
        // The last key and time feed the next down's multi-tap test.
        lastPressedKey = keyIndex;
        lastPressTime = eventTime;
    }

    private Rect keyPadding2;

    private CharSequence getKeyLabel(Key key) {
        // During multi-tap the preview shows the character for the current code index, treating -1
        // as the first code.
        if (multiTapActive) {
            labelBuilder.setLength(0);
            labelBuilder.append((char) key.codes[multiTapIndex >= 0 ? multiTapIndex : 0]);
            return applyShiftCase(labelBuilder);
        }
        return applyShiftCase(key.label);
    }

    /**
     * Marks the given key as pressed, releases the previous one and starts, moves or hides the
     * preview; NOT_A_KEY releases all.
     */
    protected void updatePressedKey(int keyIndex) {
        int previousKey = currentKeyIndex;
        PopupWindow popup = previewPopup;
        boolean singleNow = previewEnabled;

        // Keys that are on never show as pressed.
        if (isKeyOn(keyIndex)) {
            keyIndex = NOT_A_KEY;
        }

        boolean prevKeyPreview = isKeyPreviewOn(previousKey);
        boolean newKeyPreview = isKeyPreviewOn(keyIndex);
        boolean nextSingleNow = singleNow;

        // With previews on: run preview logic if the new key wants a preview; skip if neither key
        // does; if only the previous key does, keep the logic but treat the new key as NOT_A_KEY,
        // so it is not marked pressed either.
        if (singleNow) {
            if (newKeyPreview) {
                nextSingleNow = true;
            } else if (!prevKeyPreview) {
                nextSingleNow = false;
            } else {
                nextSingleNow = true;
                keyIndex = NOT_A_KEY;
            }
        } else if (newKeyPreview) {
            nextSingleNow = true;
        } else if (prevKeyPreview && keyIndex == NOT_A_KEY) {
            nextSingleNow = true;
        }

        currentKeyIndex = keyIndex;
        Key[] keys = this.keys;

        if (previousKey != currentKeyIndex) {
            if (previousKey != NOT_A_KEY && keys.length > previousKey) {
                // onReleased is told whether no key is pressed now, and each changed key is
                // repainted on its own.
                keys[previousKey].onReleased(currentKeyIndex == NOT_A_KEY);
                invalidateKey(previousKey);
            }
            if (currentKeyIndex != NOT_A_KEY && keys.length > currentKeyIndex) {
                keys[currentKeyIndex].onPressed();
                invalidateKey(currentKeyIndex);
            }
        }

        if (previousKey != currentKeyIndex && nextSingleNow) {
            // A queued show for the earlier key is dropped before deciding what to do for the new
            // one.
            handler.removeMessages(PREVIEW_SHOW);
            if (popup.isShowing() && keyIndex == NOT_A_KEY) {
                // The preview is hidden 10 ms later when no key is pressed, so a quick move to
                // another key can reuse it.
                handler.sendMessageDelayed(handler.obtainMessage(MSG_REMOVE_PREVIEW), PRESS_TIMEOUT_STEP);
            }
            if (keyIndex != NOT_A_KEY) {
                // A preview already visible is moved at once; otherwise showing is queued with no
                // delay.
                if (popup.isShowing() && currentPreview.getVisibility() == View.VISIBLE) {
                    showPreview(keyIndex);
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(PREVIEW_SHOW, keyIndex, 0), 0);
                }
            }
        }
    }

    // Iconless 'a' and 'l' keys show the preview of their neighbouring key
    private Key getPreviewKey(Key key) {
        if (key.codes[0] == 97 && key.popupCharacters == null && key.label == null && key.text == null) {
            // The 'a' swap happens only when the key sits at x 0, taking the next key in the
            // keyboard's list; the 'l' swap always takes the previous one.
            if (key.x == 0) {
                List<Key> keyList = keyboard.getKeys();
                key = keyList.get(keyList.indexOf(key) + 1);
            }
        } else if (key.codes[0] == 108 && key.popupCharacters == null && key.label == null && key.text == null) {
            List<Key> keyList = keyboard.getKeys();
            key = keyList.get(keyList.indexOf(key) - 1);
        }
        return key;
    }

    private void showPreview(int keyIndex) {
        PopupWindow popup = previewPopup;

        Key[] keys = this.keys;

        if (keyIndex < 0 || keyIndex >= keys.length)
            return;

        Key key = getPreviewKey(keys[keyIndex]);

        boolean placeholderLabel = false;

        // A key with no label gets one from its first code for the preview only; it is cleared
        // again below so drawing is not affected.
        if (key.icon == null && key.label == null || key.label == null) {
            placeholderLabel = true;
            key.label = String.valueOf((char) key.codes[0]);
        }

        handler.removeMessages(MSG_REMOVE_PREVIEW);
        TextView oldPreview = currentPreview;
        LayoutInflater previewInflater = ((LayoutInflater) new ContextThemeWrapper(getContext(), ThemeManager.getThemeResId()).getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // Preview layout order: the key's size override, then the fallback layout, then the
        // default preview; inflated views are cached by resource id.
        int previewSize = getKeySizeOverride(keyIndex);
        if (previewSize != 0) {
            currentPreview = previewCache.get(previewSize);
            if (currentPreview == null) {
                currentPreview = (TextView) previewInflater.inflate(previewSize, null);
                previewCache.put(previewSize, currentPreview);
            }
        } else if (previewLayoutFallback != 0) {
            currentPreview = previewCache.get(previewLayoutFallback);
            if (currentPreview == null) {
                currentPreview = (TextView) previewInflater.inflate(previewLayoutFallback, null);
                previewCache.put(previewLayoutFallback, currentPreview);
            }
        } else {
            currentPreview = defaultPreview;
        }

        Drawable previewBg = currentPreview.getBackground();
        DrawableUtils.resetState(previewBg);
        DrawableUtils.resetState(currentPreview.getPaint());

        // The popup content is swapped only when the view changed, and the baseline text size is
        // read from the new view.
        if (currentPreview != oldPreview) {
            previewTextSize = (int) currentPreview.getTextSize();
            popup.setContentView(currentPreview);
        }

        Drawable keyIcon = key.icon;
        currentPreview.setCompoundDrawables(null, null, null, null);
        currentPreview.setText(getKeyLabel(key));
        // Multi-character labels on a single-code key use keyTextSize, chosen by first character
        // as in drawKey; others use the preview's own size.
        if (key.label.length() > 1 && key.codes.length < 2) {
            currentPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyTextSize);
            currentPreview.setTypeface(key.label.toString().trim().charAt(0) < 0x00FF ? normalTypeface : boldTypeface);
        } else {
            currentPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, previewTextSize);
            if (key.label.length() == 1 && key.label.charAt(0) >= 0xE000 && key.label.charAt(0) <= 0xE0FF) {
                currentPreview.setTypeface(symbolTypeface);
            }
        }

        if (placeholderLabel) {
            key.label = null;
        }

        if (FontUtils.getCustomTypeface() != null) {
            currentPreview.setTypeface(FontUtils.getCustomTypeface());
        }

        currentPreview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.UNSPECIFIED));

        // The preview is at least as wide as the key plus the preview's horizontal padding; its
        // height is always previewHeight.
        int measuredWidth = Math.max(currentPreview.getMeasuredWidth(), key.width + currentPreview.getPaddingLeft() + currentPreview.getPaddingRight());
        int measuredHeight = previewHeight;
        ViewGroup.LayoutParams lp = currentPreview.getLayoutParams();

        if (lp != null) {
            lp.width = measuredWidth;
            lp.height = measuredHeight;
        }

        if (!popupFlag) {
            // Keep-min-width centres the preview over the key; otherwise its text lines up with
            // the key's left edge.
            if (previewKeepMinWidth) {
                previewX = key.x + (key.width - measuredWidth) / 2;
            } else {
                previewX = key.x - currentPreview.getPaddingLeft() + paddingLeft;
            }
            // The preview sits its own height above the key, plus previewOffset: a key at y 100
            // with a 150 px preview and offset -10 gives y -60.
            previewY = key.y - measuredHeight + previewOffset;
        } else {
            // In popup mode the preview is centred on x 160 and placed its own height up.
            previewX = 160 - currentPreview.getMeasuredWidth() / 2;
            previewY = -currentPreview.getMeasuredHeight();
        }

        getLocationInWindow(windowLocation);
        // Offsets given to a nested popup view through setWindowOffset are added, so its previews
        // land over the popup's keys.
        windowLocation[0] += windowOffsetX;
        windowLocation[1] += windowOffsetY;

        if (previewBg != null) {
            // Keys with a popup keyboard show the long-pressable background state.
            previewBg.setState((key.popupResId != 0) ? LONG_PRESSABLE_STATE : EMPTY_STATE_SET);
        }
        previewX += windowLocation[0];
        previewY += windowLocation[1];
        getLocationOnScreen(windowLocation);
        // Preview would leave the screen at the top: move it beside the key instead
        if (previewY + windowLocation[1] < 0) {
            // A key 100 px wide on the left half moves the preview 250 px right, on the right half
            // 250 px left; it also drops by one preview height.
            if (key.x + key.width <= getWidth() / 2) {
                previewX += (int) (key.width * 2.5);
            } else {
                previewX -= (int) (key.width * 2.5);
            }
            previewY += measuredHeight;
        }

        // Exceptions from showing or updating the popup are ignored, and the visibility message
        // below is still queued.
        try {
            if (popup.isShowing()) {
                popup.update(previewX, previewY, measuredWidth, measuredHeight);
            } else {
                popup.setWidth(measuredWidth);
                popup.setHeight(measuredHeight);
                popup.showAtLocation(popupParent, Gravity.NO_GRAVITY, previewX, previewY);
            }
        } catch (Exception e) {
        }

        Message msg = Message.obtain();
        msg.what = MSGKEY_SHOWPREVIEWDIALOG;
        // The preview becomes visible 2 ms later through MSGKEY_SHOWPREVIEWDIALOG.
        handler.sendMessageDelayed(msg, 2);
    }

    public void markDirty(boolean force) {
        // Without force, a redraw already pending is not marked again; with force the whole view
        // is marked and invalidated anyway.
        if (!needsRedraw || force) {
            dirtyRect.union(0, 0, getWidth(), getHeight());
            needsRedraw = true;
            invalidate();
        }
    }

    public void invalidateKeyboardAll() {
        markDirty(false);
    }

    public void clearRedrawFlag() {
        // Lets the owner drop a pending full redraw; invalidateKey works again afterwards.
        needsRedraw = false;
    }

    public void invalidateKey(int keyIndex) {
        Key[] keys = this.keys;
        // A full redraw already due covers the key, so nothing is done.
        if (keys == null || needsRedraw) {
            return;
        }
        if (keyIndex >= 0 && keyIndex < keys.length) {
            Key key = keys[keyIndex];
            // The key is recorded as the single dirty key and painted into the bitmap at once;
            // only its rectangle is then invalidated for onDraw to blit.
            dirtyKey = key;
            pressedKeyIndex = keyIndex;
            dirtyRect.union(key.x + paddingLeft, key.y + paddingTop,
                    key.x + key.width + paddingLeft,
                    key.y + key.height + paddingTop);
            renderKeyboard();
            invalidate(key.x + paddingLeft,
                    key.y + paddingTop,
                    key.x + key.width + paddingLeft,
                    key.y + key.height + paddingTop);
        }
    }

    private boolean handleSwipe(int fromKey, int fromX, int fromY, int toX, int toY) {
        boolean handled = false;
        // A missing start key, or one outside the keys, is no swipe.
        if (fromKey == NOT_A_KEY || fromKey >= keys.length) {
            return false;
        }

        Key key = keys[fromKey];
        int distanceX = Math.abs(toX - fromX);
        int distanceY = Math.abs(toY - fromY);
        // Direction flags from start to end: (100,100) to (250,180) has dx 150, dy 80 and length
        // 170; if 170 exceeds SWIPE_MIN_PX this gives RIGHT, and BOTTOM too because 80 exceeds
        // half of 150.
        int distance = (int) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
        int edgeFlag = 0;

        if (distanceX >= distanceY && distance > SWIPE_MIN_PX) {
            edgeFlag |= toX > fromX ? Keyboard.EDGE_RIGHT : Keyboard.EDGE_LEFT;
            if (distanceY > distanceX / 2) {
                edgeFlag |= toY > fromY ? Keyboard.EDGE_BOTTOM : Keyboard.EDGE_TOP;
            }
        } else if (distanceX < distanceY && distance > SWIPE_MIN_PX) {
            edgeFlag |= toY > fromY ? Keyboard.EDGE_BOTTOM : Keyboard.EDGE_TOP;
            if (distanceX > distanceY / 2) {
                edgeFlag |= toX > fromX ? Keyboard.EDGE_RIGHT : Keyboard.EDGE_LEFT;
            }
        }

        // The key gets onKeySwipe first; unhandled swipes go to notifySwipe with the same flags.
        if (edgeFlag != 0) {
            handled = onKeySwipe(key, edgeFlag);
            if (!handled) {
                notifySwipe(key, edgeFlag);
            }
        }
        return handled;
    }

    /** A swipe that onKeySwipe left unhandled; subclasses may hand it to their keyboard. */
    protected void notifySwipe(Key key, int direction) {
    }

    private int flingThreshold;
    private boolean flingRequiresVelocity;
    private int keyBackgroundAlpha = 255;
    private Typeface symbolTypeface = Typeface.DEFAULT;
    private Typeface boldTypeface = Typeface.DEFAULT_BOLD;

    private boolean consumeTouchEvent(MotionEvent event, boolean isPointerDown) {
        int rawX;
        float rawY;
        try {
            // Coordinates of the pointer that caused the event; if reading by action index throws,
            // the primary pointer's are used.
            rawX = (int) event.getX(event.getActionIndex());
            rawY = event.getY(event.getActionIndex());
        } catch (Exception e) {
            rawX = (int) event.getX();
            rawY = event.getY();
        }
        int touchX = rawX - paddingLeft;
        int offsetY = (int) rawY - paddingTop;
        // verticalCorrection is added unless the touch is more than that far above the keys' top.
        int touchY = offsetY >= -verticalCorrection ? offsetY + verticalCorrection : offsetY;
        final int action = event.getActionMasked();
        int pointerId = event.getPointerId(event.getActionIndex());
        long eventTime = event.getEventTime();
        // No candidate array is passed, so only the chosen key index comes back.
        int keyIndex = findNearestKey(touchX, touchY, null);
        final Key[] keys = this.keys;
        popupOpen = isPointerDown;

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // Each new pointer starts a fresh velocity history.
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);

        // While the gesture is marked dirty, only a down or a cancel gets through.
        if (keyboardDirty && action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_CANCEL) {
            cancelPendingMessages();
            return true;
        }

        // A fling the detector took releases the pressed key and stops repeat and long press for
        // this gesture.
        if (gestureDetector.onTouchEvent(event)) {
            updatePressedKey(NOT_A_KEY);
            handler.removeMessages(MSG_REPEAT);
            handler.removeMessages(MSG_LONGPRESS);
            return true;
        }

        // A disabled keyboard still lets a cancel through so state can be reset.
        if (keyboardDisabled && action != MotionEvent.ACTION_CANCEL) {
            return true;
        }

        switch (action) {
        case MotionEvent.ACTION_MOVE: {
            if (!touchTracking) {
                return true;
            }

            // Entering a key sets hold time from the down; staying adds to it; moving to another
            // key (only when not repeating and moves may change keys) saves the old key, its last
            // point and time for the release check.
            boolean keyChanged = touchKeyIndex != keyIndex;
            boolean sameKey = false;
            if (keyIndex != NOT_A_KEY) {
                if (touchKeyIndex == NOT_A_KEY) {
                    touchKeyIndex = keyIndex;
                    holdTime = eventTime - downTime;
                } else if (keyIndex == touchKeyIndex) {
                    holdTime += eventTime - lastEventTime;
                    sameKey = true;
                } else if (repeatKeyIndex == NOT_A_KEY && moveEventChangesKey) {
                    resetKeyTracking();
                    previousKeyIndex = touchKeyIndex;
                    savedKeyX = lastX;
                    savedKeyY = lastY;
                    comboTimeDelta = holdTime + eventTime - lastEventTime;
                    touchKeyIndex = keyIndex;
                }
            }
            // The long-press timer restarts whenever the finger is not on the same key as before.
            if (!sameKey) {
                handler.removeMessages(MSG_LONGPRESS);
                if (keyIndex != NOT_A_KEY) {
                    Message msg = handler.obtainMessage(MSG_LONGPRESS, event);
                    handler.sendMessageDelayed(msg, LONG_PRESS_TIMEOUT);
                }
            }

            lastEventTime = eventTime;
            // A locked key fires as soon as a move enters it.
            if (isKeyLocked(keyIndex) && keyChanged && repeatKeyIndex == NOT_A_KEY && !keyboardDisabled && !keyboardDirty) {
                dispatchKey(keyIndex, touchX, touchY, eventTime);
            }

            lastX = touchX;
            lastY = touchY;
            return true;
        }
        case MotionEvent.ACTION_POINTER_UP:
            // The released pointer stops tracking, then shares the release handling of up and
            // cancel.
            touchTracking = false;
            // falls through to the common release handling
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            cancelPendingMessages();
            // Each release clears the input service's Latin flag if it was set.
            if (MiYuIMEService.getInstance().isLatin()) {
                MiYuIMEService.getInstance().setLatin(false);
            }
            int lastIndex = touchKeyIndex;
            // Releasing on another key than the held one saves the held key as the previous key,
            // like a move does, and restarts the hold time.
            if (keyIndex == lastIndex) {
                holdTime += eventTime - lastEventTime;
            } else {
                resetKeyTracking();
                previousKeyIndex = touchKeyIndex;
                comboTimeDelta = holdTime + eventTime - lastEventTime;
                touchKeyIndex = keyIndex;
                holdTime = 0;
            }

            int releaseX;
            int releaseY;
            // Slipping off at the last moment sends the earlier key: held 120 ms, then on a
            // neighbour for 3 ms before lifting, the earlier key and its saved point are used.
            if (holdTime < comboTimeDelta && holdTime < TAP_MAX_MS && previousKeyIndex != NOT_A_KEY) {
                touchKeyIndex = previousKeyIndex;
                releaseX = savedKeyX;
                releaseY = savedKeyY;
            } else {
                releaseX = touchX;
                releaseY = touchY;
            }
            // The pressed key is released unless several pointers are down and this one was
            // already sent by a second finger's down.
            if (event.getPointerCount() <= 1 || !pointerIDList.contains("" + pointerId)) {
                updatePressedKey(NOT_A_KEY);
            }

            Arrays.fill(pointerCodes, -1);

            // On a right-edge key, a rightward move of more than SWIPE_MIN_PX from the saved point
            // leaves no key to send.
            if (lastIndex == keyIndex && keyIndex >= 0 && keyIndex < keys.length && keys[keyIndex].edgeFlags == Keyboard.EDGE_RIGHT
                    && touchX - savedKeyX > SWIPE_MIN_PX) {
                keyIndex = NOT_A_KEY;
            }

            boolean swipeHandled = false;

            // A change of key during the gesture is tested as a swipe from the held key, from the
            // saved point to the release point.
            if (lastIndex != keyIndex && !keyboardDisabled && !keyboardDirty && (touchTracking || keyIndex == touchKeyIndex)) {
                swipeHandled = handleSwipe(lastIndex, savedKeyX, savedKeyY, touchX, touchY);
                if (swipeHandled) {
                    // A handled swipe counts as a press of its start key for multi-tap timing.
                    touchKeyIndex = lastIndex;
                    lastPressedKey = touchKeyIndex;
                    lastPressTime = eventTime;
                }
            }

            if (!swipeHandled) {
                int activePointer = event.getPointerId(event.getActionIndex());
                // Pointers that were already committed by a second finger are not sent again
                if (!pointerIDList.contains(activePointer + "") && !isKeyLocked(keyIndex) && (!(repeatKeyIndex != NOT_A_KEY && (moveEventChangesKey || !repeatPending))) && !keyboardDisabled && !keyboardDirty && !movedSinceDown) {
                    // A repeatable key was already sent on the down, so its release sends nothing,
                    // except when moves may not change keys and the first repeat has not fired
                    // yet; locked keys and released scroll drags also send nothing.
                    dispatchKey(touchKeyIndex, releaseX, releaseY, eventTime);
                }
            }

            // The released pointer's id is dropped; a final up or cancel then empties the whole
            // list.
            if ((event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) || (event.getActionMasked() == MotionEvent.ACTION_UP)) {
                pointerIDList.remove("" + pointerId);
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                scrollAccumX = 0;
            }

            scrolled = false;
            repeatKeyIndex = NOT_A_KEY;
            repeatPending = false;

            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                pointerIDList.clear();
            }

            if (action == MotionEvent.ACTION_CANCEL) {
                // A cancel also closes the popup keyboard, releases the key and marks the gesture
                // dirty.
                resetTouchState();
            }

            // The release point becomes the last point for the next event.
            movedSinceDown = false;
            lastX = releaseX;
            lastY = releaseY;
            return true;
        }
        case MotionEvent.ACTION_POINTER_DOWN:
            // A key index past the end ignores the new pointer.
            if (keyIndex >= keys.length) {
                return true;
            }
            // A second finger first commits the first finger's key at its saved point and records
            // that pointer, so its own release sends nothing.
            if (touchTracking) {
                dispatchKey(touchKeyIndex, savedKeyX, savedKeyY, eventTime);
                pointerIDList.add(pointerID);
            }
            cancelPendingMessages();
            resetKeyTracking();
            // The gesture is marked dirty and the key released, then the case falls into the down
            // handling, which starts the new pointer afresh and clears the mark.
            keyboardDirty = true;
            updatePressedKey(NOT_A_KEY);
            repeatPending = false;
            // the new pointer then starts like a fresh press
        case MotionEvent.ACTION_DOWN: {
            // Every gesture field is reset so the new pointer's hold time, saved point and key
            // start from this down.
            pointerID = "" + event.getPointerId(event.getActionIndex());
            touchTracking = true;
            keyboardDirty = false;
            downX = touchX;
            lastTouchY = touchY;
            savedKeyX = touchX;
            savedKeyY = touchY;
            comboTimeDelta = 0;
            holdTime = 0;
            previousKeyIndex = NOT_A_KEY;
            touchKeyIndex = keyIndex;
            firstTouchKey = keyIndex;
            downTime = event.getEventTime();
            lastEventTime = downTime;
            repeatKeyIndex = NOT_A_KEY;
            repeatPending = false;
            // Multi-tap is decided on the down, before dispatchKey reads it on release.
            updateMultiTapState(eventTime, keyIndex);

            if (keys.length > keyIndex) {
                // The listener hears every down with the key's first code, or 0 when no key is
                // under the finger.
                keyListener.onKeyPressAt(keyIndex != NOT_A_KEY ? keys[keyIndex].codes[0] : 0, touchX, touchY);
            }

            // Repeatable keys start repeating after REPEAT_START_DELAY; when moves may change keys
            // the first press is sent now, otherwise it is only marked pending.
            if (touchKeyIndex >= 0 && keys.length > touchKeyIndex && keys[touchKeyIndex].repeatable) {
                repeatKeyIndex = touchKeyIndex;
                Message msg = handler.obtainMessage(MSG_REPEAT);
                handler.sendMessageDelayed(msg, REPEAT_START_DELAY);
                if (!moveEventChangesKey) {
                    repeatPending = true;
                } else {
                    repeatKeyPress();
                }
                // If sending the press marked the gesture dirty, the repeat is dropped and the
                // rest of the down skipped.
                if (keyboardDirty) {
                    repeatKeyIndex = NOT_A_KEY;
                    repeatPending = false;
                    lastX = touchX;
                    lastY = touchY;
                    return true;
                }
            }
            // A long press on a key opens its popup keyboard through MSG_LONGPRESS.
            if (touchKeyIndex != NOT_A_KEY) {
                Message msg = handler.obtainMessage(MSG_LONGPRESS, event);
                handler.sendMessageDelayed(msg, LONG_PRESS_TIMEOUT);
            }
            updatePressedKey(keyIndex);

            // Locked keys fire on the down, since their release does not send them.
            if (isKeyLocked(keyIndex) && repeatKeyIndex == NOT_A_KEY && !keyboardDisabled && !keyboardDirty) {
                dispatchKey(keyIndex, touchX, touchY, eventTime);
            }

            lastX = touchX;
            lastY = touchY;
            return true;
        }
        default:
            break;
        }
        lastX = touchX;
        lastY = touchY;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return consumeTouchEvent(event, false);
    }

    private void resetTouchState() {
        // Ends tracking, closes the popup keyboard, marks the gesture dirty and clears pointer
        // records, so nothing more is sent until a new down.
        touchTracking = false;
        cancelPendingMessages();
        dismissPopupKeyboard();
        keyboardDirty = true;
        updatePressedKey(NOT_A_KEY);
        invalidateKey(touchKeyIndex);
        repeatPending = false;
        pointerIDList.clear();
    }

    private boolean handlePopupTouch(final MotionEvent motionEvent) {
        // Keys that are on get no popup.
        if (this.isKeyOn(touchKeyIndex)) {
            return false;
        }
        if (touchKeyIndex >= 0 && touchKeyIndex < this.keys.length) {
            boolean shown = this.showPopupKeyboard(this.keys[touchKeyIndex]);
            if (shown) {
                // Once the popup shows, the rest of this gesture is swallowed and the key
                // released, so lifting the finger sends nothing.
                keyboardDirty = true;
                updatePressedKey(NOT_A_KEY);
            }
            return shown;
        }
        return false;
    }

    public void dismissPreview() {
        // Queued rather than immediate, so it runs after messages already pending on the handler.
        handler.sendMessage(handler.obtainMessage(MSG_DISMISS_PREVIEW));
    }

    public void hidePreview() {
        // Closes the preview at once, unlike dismissPreview.
        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.dismiss();
        }
    }

    public void setOnKeyShowListener(OnKeyShowListener listener) {
        this.keyShowListener = listener;
    }

    public void setSingleWordSwitch(boolean enabled) {
        this.singleWordSwitch = enabled;
    }

    public boolean isSingleWordSwitch() {
        return singleWordSwitch;
    }

    public void setSingleWordState(boolean enabled, boolean selected) {
        // The keyboard must be an ExtendedKeyboard; the key with code -117 is the one switched.
        ExtendedKeyboard keyboard = (ExtendedKeyboard) getKeyboard();
        if (keyboard == null) {
            return;
        }
        Key key = keyboard.findKey(-117);
        if (key != null) {
            int index = keyboard.findKeyIndex(-117);
            if (enabled) {
                // Switching on draws the icon when updateSymbolKey reports a change or the key is
                // not already the switch; the key is on, and so ignores presses, while not
                // selected.
                if (keyboard.updateSymbolKey(key, index, selected) || symbolKeyEnabled == null || !symbolKeyEnabled) {
                    key.label = null;
                    key.icon = getSingleWordIcon();
                    setKeyOn(index, !selected);
                    invalidateKey(index);
                }
                symbolKeyEnabled = Boolean.TRUE;
            } else if (symbolKeyEnabled == null || symbolKeyEnabled) {
                key.label = " \u7b26 ";
                setKeyOn(index, false);
                invalidateKey(index);
                symbolKeyEnabled = Boolean.FALSE;
            }
        }
    }

    /** The symbol key is the 词/单字 switch now (setSingleWordState). */
    public boolean isSingleWordState() {
        return Boolean.TRUE.equals(symbolKeyEnabled);
    }

    /** The symbol key's icon while it is the switch: 词/单字 as the candidate page's switch draws it. */
    private Drawable getSingleWordIcon() {
        // Built once and reused; it draws the WordSwitchView switch into its bounds, sized three
        // by two key text sizes, and ignores alpha and colour filters.
        if (singleWordIcon == null) {
            final WordSwitchView labels = new WordSwitchView(getContext());
            singleWordIcon = new Drawable() {
                @Override
                public void draw(Canvas canvas) {
                    canvas.save();
                    canvas.translate(getBounds().left, getBounds().top);
                    labels.drawSwitch(canvas, getBounds().width(), getBounds().height());
                    canvas.restore();
                }

                @Override
                public int getIntrinsicWidth() {
                    return keyTextSize * 3;
                }

                @Override
                public int getIntrinsicHeight() {
                    return keyTextSize * 2;
                }

                @Override
                public void setAlpha(int alpha) {
                }

                @Override
                public void setColorFilter(android.graphics.ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return android.graphics.PixelFormat.TRANSLUCENT;
                }
            };
        }
        return singleWordIcon;
    }

    public void setPreviewIcons(Drawable onIcon, Drawable offIcon) {
    }

    /**
     * Keeps up to four recent samples no older than 200 ms, ordered oldest first; a time of 0
     * marks the end of the samples.
     */
    private static class PointerVelocityTracker {
        static final int NUM_PAST = 4;
        static final int LONGEST_PAST_TIME = 200;
        float xVelocity;
        float yVelocity;
        final float[] pastX = new float[NUM_PAST];
        final float[] pastY = new float[NUM_PAST];
        final long[] pastTime = new long[NUM_PAST];

        public void clear() {
            // Zeroing the first time marks the buffer empty, since every scan stops at a 0 time.
            pastTime[0] = 0L;
        }

        public void addMovement(MotionEvent event) {
            long time = event.getEventTime();
            // Batched historical points are added before the current one so the samples stay in
            // time order.
            int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                addPoint(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalEventTime(i));
            }
            addPoint(event.getX(), event.getY(), time);
        }

        private void addPoint(float x, float y, long time) {
            long[] pastTime = this.pastTime;
            int count = 0;
            int drop = -1;
            // Finds how many samples are held and the newest one older than 200 ms before the new
            // time.
            for (; count < NUM_PAST && pastTime[count] != 0L; count++) {
                if (pastTime[count] < time - LONGEST_PAST_TIME) {
                    drop = count;
                }
            }
            // A full buffer with nothing stale drops its oldest sample to make room.
            if (count == NUM_PAST && drop < 0) {
                drop = 0;
            }
            if (drop == count) {
                drop--;
            }
            float[] pastX = this.pastX;
            float[] pastY = this.pastY;
            // Discard samples that are too old or exceed the buffer
            if (drop >= 0) {
                int start = drop + 1;
                int remaining = NUM_PAST - drop - 1;
                System.arraycopy(pastX, start, pastX, 0, remaining);
                System.arraycopy(pastY, start, pastY, 0, remaining);
                System.arraycopy(pastTime, start, pastTime, 0, remaining);
                count -= start;
            }
            pastX[count] = x;
            pastY[count] = y;
            pastTime[count] = time;
            // The slot after the new point is zeroed so later scans stop there.
            if (++count < NUM_PAST) {
                pastTime[count] = 0L;
            }
        }

        public void computeCurrentVelocity(int units) {
            // With no limit given, the velocity is not clamped.
            computeCurrentVelocity(units, Float.MAX_VALUE);
        }

        public void computeCurrentVelocity(int units, float maxVelocity) {
            float[] pastX = this.pastX;
            float[] pastY = this.pastY;
            long[] pastTime = this.pastTime;
            int count = 0;
            float oldestX = pastX[0];
            float oldestY = pastY[0];
            long oldestTime = pastTime[0];
            for (; count < NUM_PAST && pastTime[count] != 0L; count++) {
            }
            float accumX = 0.0F;
            float accumY = 0.0F;
            // Velocities run from the oldest sample to each later one and are averaged into the
            // running value: x 0, 10, 30 at times 100, 110, 120 give 1000, then 1500, averaged to
            // 1250 px/s with units 1000.
            for (int i = 1; i < count; i++) {
                int duration = (int) (pastTime[i] - oldestTime);
                if (duration != 0) {
                    float velX = (pastX[i] - oldestX) / duration * units;
                    if (accumX != 0.0F) {
                        velX = (accumX + velX) * 0.5F;
                    }
                    float velY = (pastY[i] - oldestY) / duration * units;
                    if (accumY == 0.0F) {
                        accumY = velY;
                    } else {
                        accumY = (accumY + velY) * 0.5F;
                    }
                    accumX = velX;
                }
            }
            // Each result is clamped to plus or minus maxVelocity, keeping its sign.
            xVelocity = accumX < 0.0F ? Math.max(accumX, -maxVelocity) : Math.min(accumX, maxVelocity);
            yVelocity = accumY < 0.0F ? Math.max(accumY, -maxVelocity) : Math.min(accumY, maxVelocity);
        }

        public float getXVelocity() {
            return xVelocity;
        }

        public float getYVelocity() {
            return yVelocity;
        }
    }

    /**
     * Callbacks this view sends: onKeyPressAt on every down, onKeyEvent or onTextKey then
     * onKeyRelease when a key is sent, onKeyInput for scroll steps and the multi-tap delete, and
     * the swipe methods for flings and unhandled key swipes.
     */
    public interface KeyboardActionListener {
        void onSwipeUp();

        void onSwipeDown();

        void onGestureStart();

        void onSwipeLeft();

        void onKeyRelease(int primaryCode);

        void onKeyPressAt(int primaryCode, int x, int y);

        void onKeyInput(int primaryCode, int[] keyCodes);

        void onKeyEvent(int primaryCode, int[] keyCodes, int keyIndex, int x, int y, Keyboard.Key key);

        void onTextInput(CharSequence text);

        void onTextKey(CharSequence text, Keyboard.Key key);

        void onSwipeRight();
    }

}
