package com.ralberen.keyboard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Handler;
import android.os.MessageQueue;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.AppSettings;
import com.ralberen.keyboard.CallbackHolder;
import com.ralberen.keyboard.core.ComposingHelper;
import com.ralberen.keyboard.core.GifCacheManager;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.bean.DeviceInfo;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.latinime.RingerStateListener;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;
import com.ralberen.keyboard.util.task.TaskScheduler;
import com.ralberen.keyboard.view.BaseAnimDrawable;
import com.ralberen.keyboard.view.GoldTaskView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

/**
 * MiYu input method service.
 */
public class MiYuIMEService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener,
        GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyVisibilityListener, Observer {

    // Task that runs with a GIF attached and a flag set before it is posted.
    abstract class GifRunnable implements Runnable {
        /**
         * Not volatile. A write is only reliably seen by run() if it is made before the task is
         * posted, or on the thread that runs it.
         */
        public boolean cancelled;
        public GifInfoBean gifInfo;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }

    // Idle-time handler carrying a GIF and a flag.
    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        /**
         * Plain field, not volatile. The same visibility rule as GifRunnable.cancelled applies.
         */
        public boolean cancelled;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }

    /**
     * Callers register in the static listeners set. Both callbacks receive the service instance
     * concerned.
     */
    public interface ServiceListener {
        void onServiceCreated(MiYuIMEService service);

        void onServiceDestroyed(MiYuIMEService service);
    }

    /**
     * Non-static inner class, so each instance carries a reference to the service. The edges
     * default to 0 until assigned.
     */
    private class Bounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    private class Segment {
        int start;
        int end;
        int offset;
        /**
         * Nothing here keeps length equal to end - start, so callers must update the fields
         * together.
         */
        int length;
    }
    private static final int MSG_8 = 8;
    private static BaseAnimDrawable activePopup;
    public static final float BASE_SIZE = 16.4F;
    private static boolean initialized;
    private static final boolean FLAG_ENABLED = true;
    private static final int MSG_12 = 12;
    public static final int CJK_END = 40879;
    private static Resources resources;
    private static final int MSG_16 = 16;
    private static final int MSG_26 = 26;
    private static final int MSG_14 = 14;
    public static final int TYPE_1 = 1;
    private static boolean isLandscape;
    /**
     * The trailing + needs at least one character, so String.matches rejects the empty string. A
     * single character outside the class anywhere in the input also fails a full match.
     */
    public static final String CHINESE_OR_LETTER_REGEX = "[\\u4e00-\\u9faf,a-z,A-Z]+";
    private static final int MSG_39 = 39;
    private static MiYuIMEService instance;
    private static final int MSG_10 = 10;
    private static final int SIZE_10 = 10;
    private static final int MSG_102 = 102;
    private static String packageName;
    public static int longPressDelay = 1000;
    private static final int MSG_1 = 1;
    private static final int MSG_35 = 35;
    private static Context appContext;
    private static final int MSG_36 = 36;
    public static final int TYPE_11 = 11;
    public static boolean handwritingActive;
    private static boolean isNightMode;
    public static int keyboardHeight;
    private static final int MSG_40 = 40;
    private static boolean isFullscreen;
    private static final int MSG_21 = 21;
    private static final boolean CHECK_ENABLED = true;
    public static boolean autoCandidateEnabled = true;
    private static int candidateTextSize;
    private static final int MSG_22 = 22;
    private static final int MSG_2 = 2;
    private static final int MSG_24 = 24;
    private static final int MSG_5 = 5;
    private static final int MSG_105 = 105;
    private static String currentSkin;
    public static final int CJK_START = 19968;
    private static CallbackHolder callbackHolder;
    public static int cloudTriggerDelay = 400;
    private static final boolean LOG_ENABLED = true;
    private static final int FLAG_128 = 128;
    private static final int MSG_3 = 3;
    private static final int FLAG_32 = 32;
    private static final int MSG_46 = 46;
    private static final int MSG_4 = 4;
    private static final int FLAG_2 = 2;
    private static int screenDensityDpi;
    private static boolean isTablet;
    private static boolean isFirstStart;
    public static boolean isFloating;
    public static int maxWordLength = 32;
    private static final int MSG_13 = 13;
    private static final int FLAG_1 = 1;
    private static int displayWidth;
    private static int displayHeight;
    private static int statusBarHeight;
    private static final int MSG_44 = 44;
    private static int navigationBarHeight;
    public static final int CODE_2083 = 2083;
    private static final int MSG_20 = 20;
    private static final int MSG_19 = 19;
    private static String lastPackageName;
    private static final int MSG_0 = 0;
    private static final int MSG_15 = 15;
    public static final int TYPE_5 = 5;
    public static final int TYPE_2 = 2;
    private static boolean isRtl;
    public static final int TYPE_0 = 0;
    private static final int MSG_9 = 9;
    private static final int DELAY_300 = 300;
    private static int keyboardMode = 1;
    private static final int MSG_103 = 103;
    private static final int MSG_37 = 37;
    private static final int FLAG_64 = 64;
    public static boolean isGameMode;
    public static int candidateLimit = 20;
    public static final int TYPE_10 = 10;
    private static KeyboardState keyboardState;
    private static int themeColor;
    private static Drawable keyBackground;
    private static final int DELAY_1000 = 1000;
    public static boolean soundEnabled = true;
    /**
     * A single static monitor, shared by every instance of the service.
     */
    private static final Object LOCK = new Object();
    private static int densityScale = 1;
    private static int activeCount = 0;
    private static boolean isShiftLocked = false;
    private static boolean isCapsLocked = false;
    private static boolean isSymbolLocked = false;
    private static float fontScale = 1.0F;
    /**
     * Static Rect shared by all instances and mutable in place. Copy it before keeping its values.
     */
    private static Rect keyboardRect = new Rect();
    private static int paddingLeft = 0;
    private static int paddingTop = 0;
    private static int paddingRight = 0;
    private static int paddingBottom = 0;
    private static float touchX = 0.0F;
    private static float touchY = 0.0F;
    public static float scaleFactor = 1.0F;
    public static int orientation = 0;
    private static int keyWidth = 0;
    private static int keyHeight = 0;
    private static int rowCount = 0;
    private static int columnCount = 0;
    private static int horizontalGap = 0;
    private static int verticalGap = 0;
    private static List<String> recentPackages = new ArrayList<>();
    /**
     * As an ARGB int, -65536 is 0xFFFF0000: fully opaque, red channel only.
     */
    private static final ForegroundColorSpan RED_SPAN = new ForegroundColorSpan(-65536);
    /**
     * These span objects are single shared instances. Setting one on a Spannable that already
     * holds it moves its range instead of adding a second copy, so one span cannot mark two ranges
     * of the same text.
     */
    private static final UnderlineSpan UNDERLINE_SPAN = new UnderlineSpan();
    /**
     * As an ARGB int, -4144897 is 0xFFC0C0FF: fully opaque, with red 0xC0, green 0xC0 and blue
     * 0xFF.
     */
    private static final ForegroundColorSpan HINT_SPAN = new ForegroundColorSpan(-4144897);
    /**
     * Scales the spanned text to 1.3 times the surrounding size, so 16px text is drawn at 20.8px.
     */
    private static final RelativeSizeSpan ENLARGE_SPAN = new RelativeSizeSpan(1.3F);
    private static boolean firstInput = true;
    private static boolean configLoaded = false;
    private static boolean canVibrate = true;
    public static boolean isPaused = false;
    /**
     * Evaluated once, when the class is initialized, not per service instance.
     */
    public static ImeSettings settings = ImeSettings.getInstance();
    public static boolean previewShown = false;
    public static boolean skinChanged = false;
    private static int inputType = 1;
    private static int layoutType = 2;
    private static int candidateRows = 1;
    private static int maxLevel = 3;
    private static Rect candidateRect = new Rect();
    private static Rect popupRect = new Rect();
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int keyboardWidth = 0;
    public static int keyboardTop = 0;
    private static int offsetX = 0;
    private static int offsetY = 0;
    private static float heightRatio = 1.0F;
    private static DeviceInfo deviceInfo = null;
    /**
     * Static and shared by every service instance. A HashSet ignores a listener that is already
     * present, gives no iteration order and is not synchronized, so add and remove it on one
     * thread.
     */
    public static Set<ServiceListener> listeners = new HashSet<>();
    private long lastInputTime;
    private boolean isEmailField;
    private boolean isPasswordField;
    private boolean isUrlField;
    private int imeOptions;
    private boolean isNumberField;
    private AppSettings configManager;
    private AlertDialog inputDialog;
    private int oldSelStart;
    private int oldSelEnd;
    private boolean hasSelection;
    private String currentPackage;
    private boolean isT9;
    /**
     * volatile makes a write visible to other threads without a lock. It does not make a check
     * followed by a set atomic.
     */
    private volatile boolean destroyed;
    private int newSelStart;
    private boolean isWebView;
    private View inputView;
    private boolean isAnimating;
    private boolean dirtyState;
    private boolean isDirty;
    private int newSelEnd;
    private CharSequence textAfterCursor;
    private String contactInfo;
    private CharSequence lastCommitted;
    private boolean autoCapsEnabled;
    private int candidatesStart;
    private boolean englishMode;
    private int candidatesEnd;
    private KeyboardSwitcher keyboardSwitcher;
    private CandidateView candidateView;
    private int composingStart;
    private boolean handwritingEnabled;
    private int composingEnd;
    public CandidateViewTopContainer candidateContainer;
    private int lastKeyCode;
    public int bottomInset;
    private boolean isLongPressing;
    CandidateViewTopContainer candidateBoardContainer;
    private CharSequence composingText;
    private InputController inputController;
    private int candidateHeight;
    private boolean capsLockOn;
    private boolean shiftPressed;
    private CharSequence textBeforeCursor;
    RecyclerView candidateRecycler;
    private boolean isViewAttach;
    private int previousIndex;
    private LatinIMEShadowImpl logger;
    private boolean inSettingsIntent;
    private boolean autoCompleteEnabled;
    public int candidateTopInset;
    private boolean isPalmRejectionEnabled;
    private String lastWord;
    private int choiceIndex;
    private boolean hasPrediction;
    private boolean autoSpaceInserted;
    private boolean gifSuppressed;
    private boolean candidatesLocked;
    private int gifIndex;
    private long lastClickTime;
    private boolean isSwiping;
    private boolean isSpeaking;
    private boolean configChanged;
    private int commitCount;
    private boolean autoCompleteFromRoot;
    private CharSequence cachedHintText;
    private List<CharSequence> primaryCandidates;
    private FeedbackManager feedbackManager;
    private AudioManager audioManager;
    private InputContainerView inputContainer;
    private int candidateCount;
    private boolean capsLocked;
    private boolean isHardwareKeyboard;
    private String contactCategory;
    PanelManager panelManager;
    private boolean shouldRefresh;
    private String lastLocaleTag;
    private int lastCommitLength;
    private int lastCharCode;
    private GoldTaskView goldTaskView;
    private RingerStateListener ringerStateListener;
    private boolean goldTaskVisible;
    private boolean isRingerSilent;
    private boolean isVibrating;
    private HWKeyboardMiYuView handwritingView;
    private CandidateView secondaryCandidateView;
    private boolean isHapticEnabled;
    private SymbolManager symbolManager;
    private CloudInputManager cloudInputManager;
    private boolean isCommitting;
    private CharSequence pendingComposing;
    private int cachedCursor;
    private boolean isEnterPending;
    private View rootView;
    private CompletionInfo[] completions;
    private boolean handwriteMode;
    private int cachedLength;
    private boolean candidateViewVisible;
    private boolean isSecondaryVisible;
    private CharSequence selectedText;
    private int cachedMode;
    private boolean isTyping;
    private int gifPopXValue;
    private int gifPopYValue;
    /**
     * Boxed so it can hold null as well as true and false. Unboxing it while null throws
     * NullPointerException, so test for null first.
     */
    private Boolean cachedNightMode;
    private boolean pendingResume;
    /**
     * volatile for cross-thread visibility only. Two threads can both read false and both start
     * loading unless something else orders them.
     */
    private volatile boolean isLoadingGif;
    private boolean candidateVisible;
    private String lastCommit;
    private boolean candidatesSuppressed;
    private boolean isInputActive;
    private BroadcastReceiver screenReceiver;
    private View candidateArea;
    private boolean composingEnabled;
    private int inputPending;
    private int deleteCount;
    private int viewHeight;
    private int candidateSimWordCount;
    private TaskScheduler taskScheduler;
    private int backspaceIndex;
    private int compositionLength;
    private EditorInfo currentEditorInfo;
    private int candidateIndex;
    /**
     * Boxed and nullable, like cachedNightMode. Check for null before unboxing.
     */
    private Boolean cachedLandscape;
    private LatinKeyboardView keyboardView;
    private boolean requestHeightRecalc;
    private int lastCursorColumn;
    public int selectionStart;
    ContactsLoader contactsLoader;
    private int heightOffset;
    private boolean gifPending;
    private String lastInputText;
    public boolean keyboardShown;
    public boolean pendingClose;
    private boolean inputMode;
    private WordLearner wordLearner;
    private String userId;
    private boolean isBigramEnabled;
    private boolean composing;
    private PredictionEngine predictionEngine;
    private List<CandidateSource.Item> candidateItems;
    private boolean initDone = false;
    private ComposingHelper activeTheme = null;
    /**
     * Runs as a field initializer, before the constructor body, so the constructor can already use
     * it.
     */
    private GifCacheManager themeManager = GifCacheManager.getInstance();
    private String pendingText = null;
    private String cloudCategory = null;
    private List<SuggestionWordProperty> cloudSuggestions = null;
    private String cloudTag = null;
    private boolean autoCommitEnabled = true;
    private boolean candidateBarEnabled = false;
    private Set<String> addedWords = new HashSet<>();
    private Set<String> autoDeleteWords = new HashSet<>();
    private Set<String> ignoredWords = new HashSet<>();
    private Set<String> chineseSymbols = new HashSet<>();
    private boolean inCorrection = false;
    private boolean autoCapitalize = false;
    public boolean inputActive = true;
    /**
     * StringBuilder is not synchronized. Touch it from one thread only.
     */
    private StringBuilder composingBuffer = new StringBuilder();
    private List<StringBuilder> segmentBuffers = new ArrayList<>();
    /**
     * For a List<Integer>, remove(int) removes by index, not by value. Use
     * remove(Integer.valueOf(x)) to drop a value.
     */
    private ArrayList<Integer> candidateIndexes = new ArrayList<>();
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private boolean enabled = true;
    private boolean isFolded = false;
    private boolean ignoreDelete = false;
    /**
     * Starts null, not empty. Check for null before iterating or calling size().
     */
    private List<CharSequence> firstCandidates = null;
    private List<CharSequence> secondCandidates = null;
    private boolean defaultChinese = false;
    private boolean candidateCleared = false;
    private Rect contentRect = new Rect();
    private Rect candidateBounds = new Rect();
    private int pageIndex = 0;
    private int candidateMode = 0;
    private int pageGroupOffset = 0;
    private int pageCount = 0;
    private boolean isBlocked = false;
    private boolean isDoubleTap = false;
    private boolean isFlinging = false;
    private boolean isMoving = false;
    private boolean arrowTabsPage = false;
    private boolean graphGlyphPage = false;
    private boolean isScrolling = false;
    private boolean isEmojiPage = false;
    private boolean fullscreenInsetsPending = false;
    private boolean emojiSearchPage = false;
    /**
     * Starts at -1, which MotionEvent never uses as a pointer id, because those are non-negative.
     */
    private int activeTouchId = -1;
    Set<String> emailSuggestions = null;
    Set<String> chinesePunctuation = null;
    Set<String> englishPunctuation = null;
    private int idleState = 0;
    /**
     * Starts null. Check for null before use.
     */
    private List<CharSequence> candidateList = null;
    private List<CharSequence> candidateBackup = null;
    private List<CharSequence> fixedCandidates = null;
    private List<CharSequence> filteredCandidates = null;
    private List<CharSequence> defaultCharList = null;
    /**
     * -1 is never a valid list index, so check it before using it to index a buffer list, or get()
     * throws IndexOutOfBoundsException.
     */
    private int activeBufferIndex = -1;
    private boolean composingEmpty = true;
    private boolean isCursorVisible = true;
    /**
     * A single builder reused for the composing text. Spans left on it stay until they are removed
     * or the text is cleared.
     */
    private SpannableStringBuilder composingSpannable = new SpannableStringBuilder();
    private CharSequence composingContent = null;
    /**
     * Used as a bit mask, 65535 (0xFFFF) keeps the low 16 bits, the width of one Java char. For
     * example, 0x1F600 & 65535 gives 0xF600.
     */
    private int charMask = 65535;
    private boolean commitQueued = false;
    private boolean gifShowing = false;
    private boolean candidateEnabled = true;
    /**
     * remove(int) removes by index here. Removing a length value needs Integer.valueOf.
     */
    private ArrayList<Integer> candidateLengths = new ArrayList<>();
    /**
     * remove(int) removes by index here. Removing an end value needs Integer.valueOf.
     */
    private ArrayList<Integer> candidateEnds = new ArrayList<>();
    private boolean chineseMode = true;
    private boolean backspaceHandled = false;
    private boolean commitPending = true;
    private int lastCode = 0;
    /**
     * Starts at -1, which is outside any valid column index.
     */
    private int lastKeyColumn = -1;
    private boolean isKeyDown = false;
    private boolean isSwitching = false;
    private ComposingBuffer secondaryBuffer = new ComposingBuffer();
    private int ambiguityDepth = 0;
    private int ambiguityIndex = 0;
    private ComposingBuffer altState = new ComposingBuffer();
    private ComposingBuffer backupComposition = new ComposingBuffer();
    private int selectionOffset = 0;
    private int bufferOffset = 0;
    private StringBuilder commitBuffer = new StringBuilder();
    private boolean clearPending = false;
    private boolean deletePending = false;
    private boolean restorePending = false;
    /**
     * Blank final with no initializer. Every constructor must assign it exactly once, or
     * compilation fails.
     */
    private final boolean isCompact;
    /**
     * Blank final with no initializer. Every constructor must assign it exactly once, or
     * compilation fails.
     */
    private final boolean isLargeScreen;
    private boolean configChangePending;
    private ArrayList<Integer> apostropheIndices;
    private ArrayList<Integer> keyCodes;
    private boolean deleteOnCommit;
    private ArrayList<Integer> pendingOffsets;
    private ArrayList<Segment> segments;
    private boolean inPartialCommit;
    private boolean handlerPending;
    private boolean pendingToggle;
    private boolean deferredChineseMode;
    private int apostropheCode;
    private boolean candidateSelected;
    private String languageCode;
    private StringBuilder pinyinBuilder;
    private boolean isMoveMode;
    private boolean isKeyUpHandled;
    private boolean pendingHandwrite;
    private boolean fullscreenFlag;
    private boolean isAlternate;
    private boolean isViewCursorUpdate;
    private ComposingBuffer alternateComposingWord;
    private int anchorOffset;
    private ArrayList<Integer> charCodeList;
    private int cursorOffset;
    private int keyboardBottomInset;
    private int candidateWidth;
    private ArrayList<Bounds> candidateBoundsList;
    private int highlightIndex;
    private boolean isCandidateActive;
    private int candidateOffset;
    private boolean isCommitOnSpace;
    private boolean isInSettings;
    private int chinesePreviousType;
    private boolean handwritingNeedsRebuild;
    private int lastTouchEvent;
    private int backspaceCount;
    protected Engine engine;
    private boolean candidateCommitted;
    private boolean isEnglishInput;
    private boolean isNumberInput;
    private boolean isSymbolInput;
    private boolean isEmojiInput;
    private boolean isVoiceInput;
    private boolean isSearchField;
    private boolean isMultiLine;
    private int lastEditorType;
    private boolean hasWebSearchHint;
    private Map<String, List<CharSequence>> candidateCache;
    private boolean isPredicting;
    private boolean isAssociating;
    private boolean isCloudEnabled;
    public ThemeHolder themeHolder;
    private boolean hintShown;
    Set<String> blockedWords;
    private boolean handwritingShown;
    private boolean autoCapture;
    private boolean isBigramActive;
    private boolean gifSearchMode;
    Handler uiHandler;
    private GifPlayer gifPlayer;
    Runnable clearRunnable;
    private boolean isViewShown;
    private boolean isWindowShown;
    private int windowHeight;
    private Runnable pendingRunnable;
    private int retryCount;
    private boolean inCompactMode;
    private boolean isHintVisible;
    public boolean fullScreen;
    private Runnable handwritingTask;
    private int pendingCommitCount;
    public Runnable refreshRunnable;
    private GifRunnable gifLoadTask;
    private boolean isBlockedFlag;
    /**
     * StringBuffer synchronizes each call, but a sequence of appends from two threads can still
     * interleave.
     */
    private StringBuffer logBuffer;
    /**
     * Blank final with no initializer. Every constructor must assign it exactly once, or
     * compilation fails.
     */
    private final int maxInputLength;
    private int consumedLength;
    private Runnable hideRunnable;
}
