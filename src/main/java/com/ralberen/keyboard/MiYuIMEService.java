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
import com.ralberen.KeyboardVipHelper;
import com.ralberen.keyboard.core.DatabaseHolder;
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
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.database.ContentObserver;
import android.provider.ContactsContract;
import android.preference.PreferenceManager;
import com.ralberen.keyboard.core.CandidateTracker;
import com.ralberen.keyboard.core.EventBroadcaster;
import com.ralberen.keyboard.core.ExtraFeatureManager;
import com.ralberen.keyboard.core.NetworkUtils;
import com.ralberen.keyboard.core.PhraseRepository;
import com.ralberen.keyboard.core.AppUpdateState;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.bean.WebSearch;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.InputTraceRecorder;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.ThemeEffectUtil;
import com.ralberen.keyboard.util.UserExpCollector;
import com.ralberen.keyboard.util.ViewInflater;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.constant.SwitchConfig;
import com.cyralin.llibrary.manager.EncryptManager;
import com.cyralin.llibrary.utils.MainHandler;
import com.cyralin.llibrary.utils.cache.OffsetCacheUtils;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.Locale;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import com.ralberen.keyboard.core.AuthManager;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.CandidateThemeApplier;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.keyboard.core.ImeSettings;
import com.ralberen.keyboard.core.ScreenMetrics;
import com.ralberen.keyboard.core.TrafficStats;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.taobao.ClipboardSingle;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.HomeStateTracker;
import com.ralberen.keyboard.util.SymbolSlideCalUtils;
import com.ralberen.keyboard.view.candidatelayout.CandidateLayout;
import com.cyralin.llibrary.utils.AppHolder;
import com.cyralin.llibrary.utils.ScreenUtils;
import com.cyralin.llibrary.utils.UiStateHelper;
import com.cyralin.llibrary.utils.cache.CacheUtils;
import android.view.ViewGroup;
import com.bumptech.glide.Glide;
import com.ralberen.keyboard.core.AppStatLogger;
import com.ralberen.keyboard.core.ShowInputTracker;
import com.ralberen.keyboard.core.SoundManager;
import com.ralberen.keyboard.handwriting.HandwriteWindow;
import com.ralberen.keyboard.manage.ContractClipboardContentManager;
import com.ralberen.keyboard.activity.SymbolEditMiYuAct;
import com.ralberen.keyboard.activity.ToolSortMiYuAct;
import com.ralberen.keyboard.handwriting.HandwritingEngine;
import com.ralberen.keyboard.handwriting.HandwritingSettings;
import com.ralberen.keyboard.theme.ThemeLoader;
import com.ralberen.keyboard.core.FontUtils;
import com.cyralin.image.ImageCache;
import android.os.Bundle;
import android.os.Trace;
import android.os.Message;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;
import com.ralberen.keyboard.core.AndromedaEventManager;
import com.ralberen.keyboard.core.AssistPageManager;
import com.ralberen.keyboard.core.CandidateCommands;
import com.ralberen.keyboard.core.CandidateRegionUtil;
import com.ralberen.keyboard.core.CloudSwitch;
import com.ralberen.keyboard.core.EditorInfoTracker;
import com.ralberen.keyboard.core.GuidePopupManager;
import com.ralberen.keyboard.core.KeyboardSessionState;
import com.ralberen.keyboard.activity.GeekModeSpecialSettingsMiYuAct;
import com.ralberen.keyboard.auxiliarysend.AuxiliarySendController;
import com.ralberen.keyboard.handwriting.HandwritingPanel;
import com.ralberen.keyboard.AppContext;
import com.cyralin.llibrary.utils.BackgroundExecutor;
import android.text.InputType;
import android.view.KeyEvent;
import com.ralberen.keyboard.latinime.SymbolManager;
import com.ralberen.keyboard.util.InputRecorder;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import com.ralberen.keyboard.core.ExperienceSwitch;
import com.ralberen.biz.utils.log.ContentLogUtil;
import com.cyralin.llibrary.utils.DebugConfig;
import com.cyralin.llibrary.utils.ToastUtils;
import java.util.Collections;
import com.ralberen.keyboard.latinime.KmxLanguage;
import com.ralberen.keyboard.latinime.LanguageProperties;
import com.cyralin.llibrary.utils.ContextHolder;
import java.util.Arrays;
import android.widget.Toast;
import com.ralberen.keyboard.activity.CustomWordMiYuAct;
import com.ralberen.keyboard.latinime.PinyinMatchResult;
import java.text.DecimalFormat;
import android.graphics.drawable.BitmapDrawable;
import com.ralberen.keyboard.theme.init.KeyStyle;
import com.ralberen.keyboard.theme.init.KeyStyleProvider;
import com.cyralin.llibrary.utils.ResourceUtils;
import com.ralberen.keyboard.bean.GetCandidateBean;
import java.util.HashMap;
import java.util.TreeSet;
import com.ralberen.keyboard.core.DebugLogger;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.biz.bean.GifItemBean;
import com.ralberen.biz.utils.BizUtils;
import android.text.SpannableString;
import android.graphics.Typeface;
import com.ralberen.biz.utils.DeviceUtils;
import com.ralberen.keyboard.activity.LowVersionApiMiYuAct;
import com.ralberen.keyboard.activity.SettingMiYuAct;
import android.app.Activity;
import android.app.ActivityManager;
import com.ralberen.keyboard.core.ActivityLauncher;
import com.ralberen.keyboard.activity.InputRelatedMiYuAct;
import com.ralberen.keyboard.activity.ThemeCustomizeMiYuAct;
import com.ralberen.keyboard.util.ActionRouter;
import com.ralberen.keyboard.activity.ThemeBaseMiYuAct;
import com.ralberen.keyboard.emoji.bean.DoutuDetailBean;
import com.ralberen.keyboard.latinime.KeyBoardConfigConstants;
import android.view.inputmethod.ExtractedTextRequest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import com.ralberen.keyboard.core.MoneyFormatter;
import java.util.Calendar;
import com.ralberen.keyboard.core.EventMessage;
import java.util.Observable;
import android.content.ComponentName;
import com.brinotro.chocolateime.gif.fight.GifRequestUtil;
import com.ralberen.biz.utils.JumpBusinessMiYuAct;
import com.ralberen.biz.utils.JumpMiYuAct;
import com.ralberen.biz.utils.LauncherJumpActivityUtil;

/**
 * MiYu input method service.
 */
public class MiYuIMEService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener,
        GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.OnKeyShowListener, Observer {

    // Task that runs with a GIF attached and a flag set before it is posted.
    abstract class GifRunnable implements Runnable {
        /**
         * Not volatile. A write is only reliably seen by run() if it is made before the task is
         * posted, or on the thread that runs it.
         */
        public boolean active;
        public GifInfoBean gifInfo;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    // Idle-time handler carrying a GIF and a flag.
    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        /**
         * Plain field, not volatile. The same visibility rule as GifRunnable.active applies.
         */
        public boolean active;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    /**
     * Callers register in the static listeners set. Both callbacks receive the service instance
     * concerned.
     */
    public interface ServiceListener {
        void onServiceAttached(MiYuIMEService service);

        void onServiceDetached(MiYuIMEService service);
    }

    /** The name that the theme screens use for {@link ServiceListener}. */
    public interface ImeListener extends ServiceListener {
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

    private class CandidateRegion {
		int x;
		int y;
		int width;
		int height;
    }

    private class KeyRegion {
		int x;
		int y;
		int width;
		int height;
    }

    private class Margins {
        int bottom;
        int left;
        int right;
        int top;
    }

    private class KeyArea {
        int right;
        int bottom;
        int left;
        int top;
    }

    private class ViewArea {
        int right;
        int bottom;
        int left;
        int top;
    }

    private class LayoutBounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    private class PopupBounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    private class ItemBounds {
        int right;
        int bottom;
        int left;
        int top;
    }

    private class KeyBounds {
        int right;
        int bottom;
        int left;
        int top;
    }

    private class SpanRecord {
        int start;
        int end;
        int offset;
        int count;
    }

    private class SegmentRecord {
        int start;
        int end;
        int offset;
        int count;
    }

    private class Position {
        int x;
        int y;
        int width;
        int height;
    }

    private class Padding {
        int left;
        int top;
        int right;
        int bottom;
    }

    private class ViewBounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    private class KeyboardPosition {
        int left;
        int top;
        int right;
        int bottom;
    }

    private class KeyboardPadding {
        int left;
        int top;
        int right;
        int bottom;
    }

    public class GifRequestRunnable implements Runnable {

        public boolean fromCurrentInput = false;

        @Override
        public void run() {

            // With no editor bound there is no connection, and the request is skipped.
            final InputConnection inputConnection = getCurrentInputConnection();

            if (inputConnection == null) {
                return;
            }

            ExtractedText extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), InputConnection.GET_EXTRACTED_TEXT_MONITOR);

            // Missing or empty editor text is treated as "" and leads to the default request.
            String text = "";
            if (extractedText != null && !TextUtils.isEmpty(extractedText.text)) {
                text = extractedText.text.toString();
            }

            if (!TextUtils.isEmpty(text)) {
                // Text ending in "@" defers to pendingRunnable after 1000 ms without sending a
                // keyword request.
                if (text.endsWith("@")) {
                    uiHandler.postDelayed(pendingRunnable, 1000);
                    return;
                }
                // Text that StringUtils does not accept as searchable hands off to pendingRunnable
                // at once.
                if (!StringUtils.isSearchable(text)) {
                    uiHandler.post(pendingRunnable);
                    return;
                }

            }

            // The keyword is capped at 14 characters, so a 20-character field sends only its first
            // 14.
            if (!TextUtils.isEmpty(text) && text.length() > 14) {
                text = text.substring(0, 14);
            }
            try {
                if (!TextUtils.isEmpty(text) && text.length() > 0) {
                    GifRequestUtil.requestByKeyword(text, MiYuIMEService.this, fromCurrentInput);
                } else {
                    // Empty text clears earlier results before the default set is requested.
                    GifRequestUtil.clear();
                    GifRequestUtil.requestDefault(text, MiYuIMEService.this, fromCurrentInput);
                }
            } catch (Throwable e) {
                com.cyralin.llibrary.bugtags.BugTagsManager.getInstance().sendThrowable(e);
            }
        }
    }

    private static final int MSG_8 = 8;
    /**
     * This is the drawable currently used as the input container background. attachPopupBackground
     * replaces it and stops the old one's animation.
     */
    private static BaseAnimDrawable activePopup;
    public static final float BASE_SIZE = 16.4F;
    private static boolean initialized;
    private static final boolean FLAG_ENABLED = true;
    private static final int MSG_12 = 12;

    /**
     * 40879 is 0x9FAF and 19968 is 0x4E00, the same inclusive bounds as the character class in
     * triggerCloudQuery.
     */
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
    /**
     * Delays here are in milliseconds. These fields are public, static and mutable, so any change
     * applies to every instance.
     */
    public static int longPressDelay = 1000;
    private static final int MSG_1 = 1;
    private static final int MSG_35 = 35;
    private static Context appContext;
    private static final int MSG_36 = 36;
    public static final int TYPE_11 = 11;
    // The symbol pages (符) show in the candidate area.
    public static boolean handwritingActive = true;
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
    /**
     * 19968 is 0x4E00, the first code point of the CJK Unified Ideographs block.
     */
    public static final int CJK_START = 19968;
	/**
	 * Public and mutable, and used as the lower bound for cloudDelay when the service is created.
	 */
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
    private static float densityScale = 1.0f;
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
    /**
     * Listeners are held in a static set, so one instance added twice is stored once.
     */
    public static Set<ServiceListener> listeners = new HashSet<>();
    private long lastInputTime;
    private boolean isEmailField;
    private boolean isPasswordField;
    private boolean isUrlField;
    private int imeOptions;
    private boolean isNumberField;
    private static DatabaseHolder configManager;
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
    private boolean autoCapsEnabled = false;
    private int candidatesStart;
    private boolean englishMode;
    private int candidatesEnd;
    private CandidateView candidateView;
    private static int composingStart;
    private boolean showSuggestionsEnabled;
    private int composingEnd;
    public CandidateViewTopContainer candidateContainer;
	private int lastKeyCode = 65535;
    public int bottomInset;
    public static boolean isLongPressing = false;
    private String composingText;
    private static final int candidateHeight = 39;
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
    private boolean overflowToastEnabled = false;
    private boolean configChanged;
    private int commitCount;
    private boolean autoCompleteFromRoot;
    private CharSequence cachedHintText;
    private List<CharSequence> primaryCandidates;
    private AudioManager audioManager;
    private InputContainerView inputContainer;
    private int candidateCount = 0;
    private boolean capsLocked;
    private boolean flaggedWordPicked;
    private String contactCategory;
    private boolean shouldRefresh;
    private String lastLocaleTag;
    public static int lastCommitLength = 0;
    private static int lastCharCode = 0;
    private GoldTaskView goldTaskView;
    private RingerStateListener ringerStateListener;
    private boolean goldTaskVisible;
    private boolean isRingerSilent;
    private boolean isVibrating;
    private HWKeyboardMiYuView handwritingView;
    private CandidateView secondaryCandidateView;
    private boolean isHapticEnabled;
    private SymbolManager symbolManager;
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
    /**
     * The field is volatile, so a value written from another thread is seen by later reads.
     */
    private volatile boolean isTyping;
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
    private static boolean composingEnabled;
    private int inputPending;
    private int deleteCount;
    private int viewHeight;
    private int candidateSimWordCount;
    private int backspaceIndex;
    private int compositionLength;
    private EditorInfo currentEditorInfo;
    private int candidateIndex;
    /**
     * Boxed and nullable, like cachedNightMode. Check for null before unboxing.
     */
    private Boolean cachedLandscape; // 中文的前一个输入方式
    /**
     * 码表输入 view
     */
    private LatinKeyboardView keyboardView;
    private boolean requestHeightRecalc;
    private int lastCursorColumn;
    public int selectionStart;
    private int heightOffset;
    private boolean gifPending = false;
    private String lastInputText;
    public boolean keyboardShown;
    public boolean pendingClose;
    private int inputMode;
    private String userId;
    private boolean isBigramEnabled = false;
    private boolean composing;
    private boolean initDone = false;
    private ComposingHelper activeTheme = null;
    /**
     * Runs as a field initializer, before the constructor body, so the constructor can already use
     * it.
     */
    private GifCacheManager themeManager = GifCacheManager.getInstance();
    private CharSequence pendingText;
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
    private static boolean autoCapitalize = false;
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
    /**
     * In the default branch of locateSymbolInPage, pageGroupOffset plus candidateMode is the flat
     * index into mSymbolPages.
     */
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
    private boolean isCompact;
    private boolean isLargeScreen;
    private boolean configChangePending;
    private ArrayList<Integer> apostropheIndices = new ArrayList<>();
    private ArrayList<Integer> keyCodes = new ArrayList<>();
    private boolean deleteOnCommit = false;
    private ArrayList<Integer> pendingOffsets;
    private ArrayList<Segment> segments;
    private boolean inPartialCommit;
    private boolean handlerPending;
    private boolean pendingToggle;
    private boolean deferredChineseMode;
    private int apostropheCode = '\'';
    private boolean candidateSelected = false;
    private String languageCode;
    private StringBuilder pinyinBuilder;
    private boolean isMoveMode;
    private boolean isKeyUpHandled;
    private boolean pendingHandwrite;
    private boolean fullscreenFlag;
    private boolean isAlternate;
    private boolean isViewCursorUpdate;
    private ComposingBuffer alternateComposingWord = new ComposingBuffer();
    private int anchorOffset;
    private ArrayList<Integer> charCodeList = new ArrayList<>();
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
    public static int leftOffset = 0;
    /**
     * Counts consecutive delete presses. onKeyEvent zeroes it after a 300 ms gap or any other key.
     */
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
    private static boolean hasWebSearchHint;
    private Map<String, List<CharSequence>> candidateCache = new HashMap<>();
    private boolean isPredicting;
    private boolean isAssociating;
    private boolean isCloudEnabled;
    private boolean hintShown;
    Set<String> blockedWords;
    private boolean handwritingShown;
    private boolean autoCapture;
    private boolean isBigramActive;
    private boolean gifSearchMode;
    Handler uiHandler;
    Runnable clearRunnable;
    private boolean isViewShown;
    private boolean isWindowShown;
    private int windowHeight;
    private Runnable pendingRunnable;
    private int retryCount;
    private static boolean inCompactMode;
    private boolean isHintVisible;
    public static boolean fullScreen = false;
    private Runnable handwritingTask;
    private int pendingCommitCount;
    public Runnable refreshRunnable;
    private GifRunnable gifLoadTask;
    private boolean isBlockedFlag;
    /**
     * StringBuffer synchronizes each call, but a sequence of appends from two threads can still
     * interleave.
     */
    private StringBuffer logBuffer = new StringBuffer();
    private int maxInputLength;
    private int consumedLength;
    private Runnable hideRunnable;
	private static boolean geekCompactKeys;
	private static boolean suppressed;
	private static boolean geekFullscreen;
	private static final int MSG_CLEAR_EXTRA_FEATURE_COMPOSING = 21;
	private static final int MSG_CLEAR_HANDWRITING = 22;
	private static final int MSG_REFRESH_CANDIDATES2 = 24;
	private static int themeAlphaValue;
	private static boolean geekShowNumberRow;
	private static boolean geekShowKeyHint;
	private static int geekFontLevel;
	private static final int PAGE_SIZE_LIMIT = 20;
	private static String localeTag;
	private static final int MSG_RESET_LAYOUT = 15;
	public static final int VISIBLE_CANDIDATE_LIMIT = 5;
	private static int keyboard9KeysStyle = 1;
	private static Drawable keyBackgroundDrawable;
	private static int keyboardOrientation = 1;
	private static boolean geekShowSymbolBar = false;
	private static boolean geekShowEmojiCandidates = false;
	private static float currentTextScale = 1.0F;
	private static boolean isHalfWidth = false;
	public static boolean stateFlag = false;
	private String systemLocale;
	private boolean stateChanged;
	private AppContext gifLoader;
	private int geekCloudTriggerSpeed;
	private int englishPreviousType;
	private boolean quickFixesEnabled;
	private String sentenceSeparators;
	private int chineseInputType;
	private int cloudDelay;
	private boolean pendingCommit;
	private int geekCloudPinyinLength;
	private String wordSeparators;
	private int englishInputType;
	private ThemeEffectUtil.Controller styleController;
	private int pendingCount;
	private int geekQuerySearchPinyinLength;
	public boolean showTips = true;
	private static boolean suggestionsEnabled = true;
	private boolean pinyinSeparatorMode = false;
	private boolean isHandwriting;
	private boolean notFirstRun;
	private boolean darkThemeEnabled;
	private boolean networkConnected;
	Runnable deferredAction;
    public static final float DEFAULT_GAP_DP = 16.4F;
    private static final int alphabetSize = 26;
    private static final int MSG_REFRESH_CANDIDATES = 14;
    private static final int candidateVertSpacing = 35;
    private static final int baseKeyHeight = 36;
    private static final int MSG_SHOW_HANDWRITING = 40;
    private static int baseWidth = 0;
    private static String currentPackageName;
    public static int bottomPadding = 32;
    private static int displayHeightPx = 0;
    private static final int dispatchDelay = 37;
    /**
     * Shared by every service instance and by the static helpers; updatePopupBounds rewrites it in
     * place.
     */
    private static Rect popupBounds = new Rect();
    public static float adjustedTextSizePercent = 1.0F;
    public static EmojiManager currentLayout = EmojiManager.getInstance();

    private int candidateOffset3;
    private boolean candidateViewReady;
    CandidateViewTopContainer candidateContainer2;
    private ContactsObserver contactsObserver;
    private View inputView2;
    private int vertCandidateWidth;
    private int currentEnglishType;
    private DrawableUtils.GestureHelper gestureHelper;
    VertCandidateAdapter vertCandidateAdapter;
    public boolean chineseMode2 = false;
    public boolean forceEnglish;
    private CandidateHandler inputState;
    private boolean officialVersion;
    public boolean forceCandidateRefresh;

    private static boolean autoCapitalize4 = true;
    private boolean isEmojiShown;
    private boolean emojiPage = false;
    private int composingCursor;
    private int lastCompletionIndex;
    private boolean composing2;
    private boolean isAutoShift;
    private boolean isFullKeyboard;
    private boolean isShowingHint;
    private boolean isSuggestionsDirty;
    private int englishKeyboardMode;
    private static boolean compositionEnabled = false;
    private int candidateCountLimit = -1;
    private boolean autoCommit;
    private boolean inputTypeNoAutoCorrect = true;
    private boolean autoCapitalize3 = false;
    private boolean hasPendingCommit;
    private String lastCommittedText;
    /** The language saved on entering a password, URI or e-mail field, restored on leaving it. */
    private String savedLanguage;
    private CharSequence composingSequence;
    private GameKeyboardController inputTimer;

    private CharSequence clickedText;
    private static String lastCommitText;

    private static final int MSG_CLEAR_INPUT = 13;

    private static final int MSG_COMMIT_TEXT = 44;

    private static final int MSG_AUTO_COMMIT = 46;
    private static final int CANDIDATE_HIDE_DELAY = 10;
    private static final int SHOW_DELAY_TICKS = 10;
    private static final int CODE_102 = 102;
    private static final int CODE_105 = 105;
    private static final int CODE_46 = 46;
    private static final int CODE_4 = 4;
    private static final int CODE_103 = 103;
    private static CallbackHolder activeCallbackHolder;
    private static final int CODE_1000 = 1000;
    private boolean parentHeightSaved;
    private int candidateTotal;
    private int lastEventType;
    private boolean isComposingWord;
    private InputStartListener inputListener;
    private boolean hasPendingUpdate;
    private int bottomInset2;
    private int lastInsertIndex;
    private int insertIndex;
    public boolean skipUiRefresh;
    public boolean pendingHandwritingRelayout;
    private CandidateGenerator candidateProvider;
    private boolean defaultKeysShown = true;
    private boolean temporaryKeyboardActive;
    public PinyinSuggestion keyboardController;
    private boolean inputViewRestarted;
    Runnable pendingTask;
    private int baseCandidateHeight;
    private boolean windowShown;
    private boolean gifPaused;

    public static final int SPECIAL_CODE = 2083;
    private static String currentLocale;
    private static final int DEFAULT_DURATION = 300;
    private static int insetOffset = 0;
    private int associationMode;
	private CharSequence composingText2 = null;
    private boolean candidatesChanged = false;
    public int cursorPosition;
    private boolean inputLocked;
    private boolean isLocked;
    private boolean resetOnShow;
    private boolean cursorResetEnabled;
    private boolean skipCursorReset;
    private boolean emojiTrimPending;
    private int emojiIndex;
    private boolean isComposing2;

	private static String savedText;
	private static final int MSG_DELAYED_UPDATE = 2;
	/**
	 * One shared span instance: setting it again on the spannable moves it rather than adding
	 * another, so at most one range is underlined.
	 */
	private static final UnderlineSpan underlineSpan = new UnderlineSpan();
	private CharSequence pendingComposingText;
	private int inputCount;

    /**
     * Whether to perform automatic separation of words
     */
    private boolean autoSplitEnabled;
	private int lastLength;
	private boolean underlineSuppressed;
	private boolean suppressAutoCap;
	private boolean composingPrepared;
	private int candidateIndex3;
	private boolean handwritingRequested;
    private static final Object lock = new Object();
    private long lastKeyTime;
    private boolean autoSwitchPending;
    private boolean isCandidateVisible;
    /**
     * Counts consecutive shift taps. Two in a row lock caps.
     */
    private int shiftCount;
    private String currentPinyin;
    private int previousInputMode;
    private boolean autoSpaceAfterPunct;
    private boolean autoPunctuationEnabled;
    private ComposingHelper composingHelper = null;
    private Set<String> shiftResetKeys = new HashSet<>();
    private Set<String> altShiftResetKeys = new HashSet<>();
    private int candidateState = -1;
    private boolean modeSwitchEnabled = true;
    private boolean engineInputEnabled = true;
    private boolean lastChineseMode = true;
    private boolean isSpecialInput;
    private boolean candidatesShown;
    private boolean keepNumberPanel; //还原删除的拼音组合
    private StringBuilder committedText = new StringBuilder();
    /**
     * 0 means delete acts as backspace. Reaching 2 makes the next delete clear all input.
     */
    private int clearMode;
    private int lastTouchX;
    private int lastTouchY;
    private boolean isFlinging2;
    private static String layoutName;
    private static String dictLanguage;
    public static int defaultSpacing = 20;
    private boolean committing;
    private int cloudTriggerSpeed;
    private int committedIndex;
    private ConfirmDialog dialog;
    private int cloudDelayDefault;
    private int cloudPinyinLength;
    private int conCandidatesStart;
    private boolean isUserTyping = false;
    private String pinyinCandidateText = null;
    private boolean activeSession = true;
    Set<String> wordsNeedMoveCursor = new HashSet<>();
    private boolean skipInputRecord;
    private boolean inputCommitted;
    private static final RelativeSizeSpan enlargedSpan = new RelativeSizeSpan(1.3f);

    /**
     * These are static, so the values are shared by every instance of the service and outlive a
     * single instance.
     */
    private static boolean keyPressRhythmSensitive = true;
    public static int composingOffset2 = 0;
    private boolean commitPending2 = false;
    private boolean capsOnPending = false;
    private boolean autoCapturePending = false;
    private int pendingInputCount;
    private ArrayList<Integer> segmentLengths = new ArrayList<>();
    private boolean keepNumberInput;
    private boolean hasOverflow = false;
    private int composingOffset;
    private boolean candidateInvalidated;
    private int candidatePage;
    private boolean fromCandidate;
    private boolean pendingCompose;
    private boolean pendingReset = false;
    private int lastCharIndex;
    private GifCacheManager gifCacheManager = GifCacheManager.getInstance();
    /** 候选词列表 */
    private List<CharSequence> candidateList2 = null;
    private boolean layoutChanged;
    private boolean englishCorrection;
    private boolean handwriting;
    private boolean suggestionStripVisible;
    private boolean floatingKeyboard;
    private boolean symbolPending;
    private boolean oneHandedMode;
    private boolean candidateLocked;
    private int layoutIndex;
    private boolean latinMode = false;
    private boolean apostropheKeyOn = false;
    private boolean separatorMode;
    private boolean predictionLocked;
    private boolean apostropheOnDigitKey;
    private boolean clearApostropheOnRefresh; // 中文输入方式
    private boolean separatorPending;
    private boolean viewsInitialized;
    private boolean defaultCommitPending = true;
    public boolean modeSwitchPending;
    private boolean extraPanelShown;
    private boolean extraPanelEnabled;
    private int englishSubMode;
    private boolean handwritingMode = false;
    private int ambiguitySegment = 0;
    private ArrayList<Integer> candidateOffsets = new ArrayList<>();
    private boolean lastComposed;
    private String lastComposedText;
    private int retainedCount;

    private boolean symbolPanelActive;
    private boolean pageModeLocked;
    public static int activeMode = 0;
    private static Resources r;
    private int clickCount;
    private int lastChangeIndex;
    private boolean isSymbolPageFlag;
    private String pendingText2 = null;
    /**
     * The last key applied by setSymbolMode, used to detect a change of symbol page.
     */
    private int symbolModeKey = 0;
	public static boolean multitapShowCandidate = true;
	private boolean isLayoutChanged;
	private int keyResetCount;
	private Boolean lastSingleWordState;
	private boolean secondaryMode;
	private boolean isLongTouch = false;
	private boolean menuShown = false;
	private boolean subMenuShown = false;
	private boolean toolPanelShown = false;
	private boolean editPanelShown = false;
	private boolean morePanelShown = false;
	private boolean settingPanelShown = false;
	private boolean singleWordMode;
    private int separatorCode;
    private int dialogState;
    private int editorFlags;
    private boolean punctuationsLoaded;
    private Boolean lastSpaceKeyOn;
    private boolean engineStarted;
    private boolean keyResizeEnabled = true;
    private int segmentOffset = 0;
    private int segmentLength = 0;
    private StringBuilder pendingPinyin = new StringBuilder();
    private boolean candidatesSuppressedFlag = false;
    private boolean pinyinSession;
    private int ambiguityWidth;
    private static boolean active = false;
    private static final ForegroundColorSpan multitapColorSpan = new ForegroundColorSpan(-4144897);
    private int savedLength;
    private CharSequence composingTextRaw;
    private boolean smartPunctuation;
    private boolean candidatesViewPending;
    private boolean resetOnRefresh;
    private int pendingCandidateState = -1;
    private boolean candidatesEnabled = true;
    private boolean forceCandidates;
    private boolean pagedSuggestionsLocked;
    public static boolean sMatchChanged;
    private static boolean sInputPaused = false;
    private static boolean sRefreshOnRemove = true;
    private int matchLength;
    private int auxCount;
    private boolean inputDisplayed;
    private boolean hasTrailingInput;
    private int hiddenCount;
    private int showState;
    private boolean englishPending;
    private boolean fullyMatched = true;
    private List<CharSequence> englishCandidates = null;
    private boolean correctionEnabled = false;
    private boolean composingBufferEnabled = true;
    private boolean trailingApostrophe = false;
    private int matchedLength = 0;
    private int lastMatchedLength = 0;
    private ComposingBuffer backupInput = new ComposingBuffer();
    private ComposingBuffer backupSecondary = new ComposingBuffer();
    private boolean hintDeferred = false;
    private boolean hintEnabled = false;
    private boolean upperCaseMode;
    private boolean deleteOnlyMode;
    private boolean digitMatch;
    public static boolean compositionUpdated;
    private CharSequence defaultCommitText;
    private boolean predictionDisabled;
    private boolean composingActive;
    private int altInputType;
    private boolean showOverflowHint = false;
    private boolean composingCommitted;
    private CharSequence lastUserWord;
    private int sessionCount;
    private boolean firstKeyFixed;
    private boolean keyHintEnabled;
    private boolean autoSpaceEnabled;
    private boolean userWordAdded;
    private boolean autoSpaceAllowed;
    private boolean spaceHandled;
    // Time between consecutive key presses, one entry per key
    private ArrayList<Integer> keyIntervals = new ArrayList<>();
    // Indices into keyIntervals, ordered from the longest interval to the shortest
    private ArrayList<Integer> sortedIntervalIndices = new ArrayList<>();
    private ArrayList<Integer> strokeKeys = new ArrayList<>();
    private int baseIndex;

    public static boolean punctuationEnabled = true;
    private int gifFrameCount;
    private boolean textChanged;
    private boolean autoCapital;
    private boolean pickCommitted;
    private int inputSubType;
    private boolean batchEditMode;
    private boolean suppressAutoSpace;
    private boolean manualPickStarted;
    private int engineIndex;
    private static final Object symbolLock = new Object();
    private static final UnderlineSpan composingUnderline = new UnderlineSpan();
    private static final RelativeSizeSpan composingEmphasis = new RelativeSizeSpan(1.3F);
    private List<StringBuilder> bufferList = new ArrayList<>();
    private boolean finishingComposition;
    private int savedComposingStart;
    private boolean latinPage = false;
    private boolean numberPage = false;
    private boolean unitMathPage = false;
    private boolean secondMenuEmoji = false;

    private boolean pendingCandidate;
    private int pendingCandidateIndex;
    private boolean refreshingFromInput;
    private StringBuilder displayBuffer = new StringBuilder();
    // The symbol panel's labels open their pages through SymbolManager's tables (onSymbolSelected).
    private boolean useSymbolTables = true;
    private int composingEndPos;
    private ArrayList<Bounds> intRectList = new ArrayList<>();
    private ArrayList<Margins> marginsList = new ArrayList<>();

    /**
     * Input lengths below which hasOverflow clears: 128 with a separator pending, 64 without.
     */
    private static final int MAX_COMPOSED_LIMIT = 128;
    private static final int MAX_COMPOSED_LIMIT_NO_PENDING = 64;
    private static String cachedText;
    private static String cachedTag;
    private boolean replaceRemaining;
    private int composingAction;
    private StringBuilder pinyinBuffer = new StringBuilder();
    private ArrayList<Margins> candidateBounds2 = new ArrayList<>();
    private boolean pinyinMode;
    public static boolean showPredictions = true;
    private int composingIndex;
    private int pendingState;
    private boolean syncBeforeCommit;
    private boolean isTrayVisible;
    private boolean wordCommitted;
    private List<CharSequence> pendingCandidates;
    private String autoCorrectWord;
    private int cursorIndex;
    private String pendingWord;
    private boolean suggestionsUpdated;
    private List<ContactDataLoader.Contact> contactMatches;
    private String cloudQuery = null;
    private boolean partialCommit = false;
    private int selectedIndex = -1;
    private boolean directCommit = true;
    private boolean symbolPanelLocked;
    private boolean pendingUnlock;
    private int panelIndex;
    private StringBuilder panelBuffer = new StringBuilder();
    private boolean resetPending;
    private int tokenCount;
    private static int keyBackgroundAlpha;
    private int layoutFlags;
    private CharSequence lastCharBeforeCursor;
    private Tutorial tutorial;
    private int keyReleaseState;
    private boolean languageIndicatorOn;
    private boolean autoCorrectReverted;
    private String lastTrayText;
    private boolean pendingRefresh;
    private int layoutOffset;
    private boolean needsCandidatesView;
    private View inputRootView;
    private int committedLength;
    public boolean skipKeyboardRefresh;
    private boolean neighborCheckEnabled = false;
    private boolean spaceSent = false;
    private List<StringBuilder> wordHistory = new ArrayList<>();
    private ArrayList<Integer> keyCodeHistory = new ArrayList<>();
    private int selectedCandidateIndex = -1;
    private boolean inputBlocked;
    private boolean pendingSwitch;
    private boolean pendingDelete;
    private boolean candidatesCollapsed;
    private static boolean isSpecialMode;
    private static boolean isComposing;
    private static int normalTopHeight;
    private static boolean showKeyHints;
    private static boolean showKeyBorders;
    private static int expandedTopHeight;
    private static int activeIndex;
    private static boolean isKeyboardFontCn = false;
    private static int anchorX = 0;
    private static int anchorY = 0;
    private boolean inputStarted;
    private boolean settingsLoaded;
    private boolean smartEnglishAutoSpace;
    private boolean autoCapSetting;
    private int presetDataState;
    private boolean geekSettingsApplied;
    private static int keyboardHeightMin;
    private boolean isFullKeyboardLayout;
    private boolean candidateListReady = true;
    private static int offsetValue = 0;

    private static int screenWidthPx;

    private static float scaleOffsetLimit = 0.0F;
    private static float scaleOffset = 0.0F;

    private static int charCount = 0;
    private static int keyboardBottomOffset = 0;
    private static int candidateTopOffset = 0;
    private static int candidateBottomOffset = 0;

    private static int keyboardWidthDelta = 0;

    public static final float TEXT_SIZE_BASE = 16.4F;
    public static int keyboardShownState;
    /**
     * Static, so it is shared by all instances and rebuilt on every getRecentDoutuTitles call.
     */
    private static List<String> candidateWords = new ArrayList<>();
    public int topInset;
    public int keyboardInset;
    public boolean readyState;
    public static final int DEFAULT_ROW_COUNT = 11;
    public static boolean isHandwriting2;
    public static boolean cloudwordEnableTmp;
    private static int bottomOffset;
    private static int keyboardHeightPx;
    static private int candidateHeightPx = 0;
    static private int keyboardPaddingPx = 0;
    private static int rightOffset = 0;

    public int mThemeId;
    public int keyboardSetting;
    public static final int MODE_DEFAULT = 1;
    public static final String CHINESE_OR_LETTER_PATTERN = "[\\u4e00-\\u9faf,a-z,A-Z]+";
    public static final int REQUEST_CODE = 2083;
    public static final int MODE_NUMERIC = 2;
    public static final int CODE_NONE = 0;
    public static final int MAX_SUGGESTIONS = 10;
    public static boolean emailFlag = false;
    public static int selectionEnd = 0;
    public static int composingLength = 0;
    Set<String> moveCursorWords;
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREDICTION = 2;
    private static final int STATE_CANDIDATE_LIST = 3;
    private static final int STATE_FOUR = 4;
    private static final int STATE_FIVE = 5;
    private static final int STATE_SPLIT_LIMIT = 8;
    private static final int STATE_NINE = 9;
    private static final int MSG_DELAY_COMPOSE = 12;
    private static int lastIndex = 0;
    private static int paddingLeftDefault = 1;
    private static int paddingTopDefault = 2;
    private static int mainLevel = 1;
    private static Rect keyboardPaddingMain = new Rect();
    private static Rect keyboardPaddingAlt = new Rect();
    private int composingLength2;
    private boolean wasNightMode;

    // ---- piece .2 ----

	@Override
	@SuppressLint("InvalidWakeLockTag")
	public void onCreate() {
		// Until the application has initialized the shared context, creation stops here, so neither
		// super.onCreate nor any receiver or preference registration runs.
		if (!AppContext.isInitialized()) {
			return;
		}
		instance = this;
		uiHandler = new UiHandler();
		gifLoadTask = new GifApplyTask(this);
		engine = Engine.getInstance();
		keyboardController = new PinyinSuggestion(this);
		resources = getResources();

		logger = LatinIMEShadowImpl.Companion.getInstance();
		logger.clearCaches();
		logger.onConfigChanged(resources.getConfiguration());
		inputListener = new InputStartListener(getBaseContext());

		try {
			super.onCreate();
		} catch (Exception e) {
			// failures of the base service setup are ignored
		}
		darkThemeEnabled = SettingsStore.isNightMode();

		KeyLabelProvider.getInstance().reset();
		stateFlag = false;
		appContext = getApplicationContext();
		CandidateCommands.getInstance().attach(this, () -> processInput());
		gifLoader = AppContext.instance;
		gifLoader.attach(this);
		// notFirstRun is the inverse of isFirstRun, so the block guarded by it runs only on a
		// first run.
		notFirstRun = !gifLoader.isFirstRun();
		registerContactsObserver();
		CandidateTracker.init();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.RESET_DEFAULT_INPUT_METHOD");
		intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
		// The receiver below compares incoming actions against the same decrypted strings, so each
		// filter entry and its branch must use the identical encrypted argument.
		intentFilter.addAction(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uijTrQW92hj68CWz="));
		intentFilter.addAction(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uijTrQW92hj68hy=="));
		intentFilter.addAction("android.intent.action.SKIN_THEME_SELECTION_CHANGED");
		intentFilter.addAction("android.intent.action.UPDATE_HANDWRITING_UI");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("android.net.conn.NEWVERSION_STATUS_CHANGE");
		intentFilter.addAction("android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT");
		intentFilter.addAction(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uiWTxh0T2H0ToQ0C2h96BnQ2xhl4h"));
		screenReceiver = new BroadcastReceiver() {
			static final String SYSTEM_REASON = "reason";
			static final String SYSTEM_HOME_KEY = "homekey";

			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				// Intents without an action are ignored.
				if (StringUtils.isEmpty(action)) {
					return;
				}

				// Pending symbols are saved and the input end time is logged before the process is
				// killed, because nothing after killProcess can be relied on to run.
				if (action.equals("android.intent.action.RESET_DEFAULT_INPUT_METHOD")) {
					if (CommonSymbolStore.getInstance().isDirty()) {
						CommonSymbolStore.getInstance().save();
					}
					if (logger != null) {
						logger.onInputEndTime();
					}
					killProcess();
				} else if (action.equals("android.intent.action.ACTION_SHUTDOWN")) {
					// On shutdown the symbol store is saved whether or not it is dirty, followed
					// by the engine's user data.
					CommonSymbolStore.getInstance().save();
					engine.saveUserData(getApplicationContext());
					InputTraceRecorder.Companion.getInstance().appendTimedLog("LatinIME    BroadcastReceiver  action ACTION_SHUTDOWN    saveUserData  ");
				} else if (action.equals(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uijTrQW92hj68CWz="))) {
					setScreenOff(true);
				} else if (action.equals(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uijTrQW92hj68hy=="))) {
					setScreenOff(false);
				} else if (action
						.equals("android.intent.action.SKIN_THEME_SELECTION_CHANGED")) {

					if (candidateView != null) {
						candidateView.resetHandwritingCanvas();
					}
				} else if (action.equals("android.intent.action.UPDATE_HANDWRITING_UI")) {
					if (candidateView != null) {
						candidateView.invalidate();

						if (HandwriteManager.getInstance().isEngineActive()
								&& isHandwritingShown()) {
							AppContext
									.showToast(getString(R.string.multi_word_lib_installed));
						}
					}
				} else if (action
						.equals("android.net.conn.CONNECTIVITY_CHANGE")) {

					networkConnected = NetworkUtils.isConnected(getApplicationContext());

					if (!CloudSwitch.isEnabled()) {
						CloudSwitch.update();
					}
				} else if (action.equals("android.net.conn.NEWVERSION_STATUS_CHANGE")) {
					if (isModeFive()) {
						candidateView.invalidate();
					} else {

						// Outside mode five, the container is laid out again only while the
						// candidate view exists and its state is 0.
						if (candidateView != null
								&& candidateView.getCandidateState() == 0) {
							candidateContainer.requestLayout();
						}
					}

				} else if (action
						.equals("android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT")) {
					if (candidateContainer != null) {
						candidateContainer.refreshLayout();
					}

				} else if (action.equals(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uiWTxh0T2H0ToQ0C2h96BnQ2xhl4h"))) {
					// Nothing is done for this action while the keyboard is flagged as closed.
					if (SwitchConfig.mKeyboardIsClosed) {
						return;
					}

					String reason = intent.getStringExtra(SYSTEM_REASON);
					// Only the home-key reason closes the keyboard; a missing or different reason
					// is ignored.
					if (reason != null && reason.equals(SYSTEM_HOME_KEY)) {
						closeKeyboard();
					}

				}
			}
		};

		// Both registrations share one try block, so if the first one throws, the ringer listener
		// is neither created nor registered. The screen receiver is not exported (before Android 13,
		// senders need the app's signature permission), so only the system and this app can kill
		// the process through it.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(screenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(screenReceiver, intentFilter, getPackageName() + ".permission.RESET_IME", null);
			}
			ringerStateListener = new RingerStateListener();
			IntentFilter afdf = new IntentFilter(
					"android.media.RINGER_MODE_CHANGED");

			registerReceiver(ringerStateListener, afdf);
		} catch (Exception e) {
			e.printStackTrace();
		}

		configManager = DatabaseHolder.get(getApplicationContext());

		if (!notFirstRun) {
			Engine.setEnableOutputLogsNative(SwitchConfig.ENABLE_OUTPUT_LOGS);

			// The flag is cleared before the task is posted, so the user-data load is queued at
			// most once while it stays false.
			if (AppContext.needsUserDataLoad) {
				AppContext.needsUserDataLoad = false;

				logger.postTask(new Runnable() {
					@Override
					public void run() {

						// User data, the engine mode and the data directory are applied only when
						// the session setup succeeds.
						if (engine.setupSession(getApplicationInfo().dataDir)) {
							engine.loadUserData(getApplicationContext());
							InputTraceRecorder.Companion.getInstance().appendTimedLog("LatinIME onCreate  load UserData    ");
							engine.setSearchMode(1);
							checkPresetDataVersion();
							Engine.setDictAndLdbDataPathNative(SettingsStore.getDataDirPath());
						}

					}
				});
			}
			PresetDataVersion.check();
			CandidateTracker.getInstance().setTracking(true);
			GifCacheManager.getInstance().clear();
			WebSearch.loadSearchKeywordHistory();
			// loadContacts is called first and always runs; the stored flag is written only when
			// it returns true and the flag reads false.
			if (engine.loadContactData(getApplicationContext())
					&& !SettingsStore.getBoolean("only_first_auto_load_contacts_data", true)) {
				inSettingsIntent = true;
				SettingsStore.setBoolean("only_first_auto_load_contacts_data", true);
				inSettingsIntent = false;
			}
			logger.postTask(deferredAction);
		}

		Engine.setPinyinFuzzyFlags(getPinyinFuzzyValue());
		Engine.initEngineFlags(GeekMiYuAct.Companion.showGifAssociation(), false, GeekMiYuAct.Companion.showSymbolAssociation(), false);
		com.ralberen.keyboard.util.LexiconUtil.appendEnabledLexicons(engine);
		HandwriteManager.getInstance().flushRecognizer();

		Configuration conf = resources.getConfiguration();

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		inputState = new CandidateHandler(this);
		inputState.load(prefs);
		keyboardState = new KeyboardState(this, this, suggestionsEnabled);
		keyboardState.setLanguageSwitcher(inputState);
		keyboardState.loadPreferences(prefs);

		composingEmpty = keyboardState.getStyle() == 0;
		isCursorVisible = keyboardState.getMode() == 0;
		systemLocale = conf.locale.toString();
		inputState.setLocale(conf.locale);
		localeTag = inputState.getLanguage();
		// Falls back to the system locale string when the handler gives no tag.
		if (localeTag == null)
			localeTag = conf.locale.toString();

		if (isHandwriting) {
			pinyinSeparatorMode = prefs.getBoolean(
					"pinyin_initials_separator_mode", false);
		}

		applyLocale(localeTag);
		if (KeyboardOffsetUtil.resetOffsetForUpdate()) {
			KeyboardOffsetUtil.resetOffsetCache();
		}
		configLoaded = true;
		keyboardOrientation = conf.orientation;
		// 设置是否横屏
		OffsetCacheUtils.getInstance().setPortState(isPortraitMode());
		// The parsed array must hold at least three entries: index 2 is the scale, index 0 the
		// scroll offset and index 1 the candidate offset.
		int offsetArgs[] = SettingsStore.loadKeyboardOffset(KeyboardOffsetUtil
				.buildOffsetString(getInputType(isChineseLocale())));

		// The keyboard and candidate heights (displayHeightPx is the divisor below).
		computeKeyboardMetrics(this);
		computeKeyboardWidth(this);
		setScaleFromOffset(offsetArgs[2]);
		setScrollOffset(offsetArgs[0]);
		setCandidateOffset(offsetArgs[1]);
		loadPunctuationSets();
		loadChinesePunctuations();

		CandidateTracker.init();

		prefs.registerOnSharedPreferenceChangeListener(this);

		ExtraFeatureManager.getInstance().init();
		// Geek flags and theme values are copied into statics here and are read again only on the
		// next onCreate.
		geekShowSymbolBar = GeekMiYuAct.Companion.showSymbolBar();
		geekShowEmojiCandidates = GeekMiYuAct.Companion.showEmojiCandidates();
		suppressed = isSuppressed();
		themeAlphaValue = ThemeManager.alphaValue;
		geekShowNumberRow = GeekMiYuAct.Companion.showNumberRow();
		geekShowKeyHint = GeekMiYuAct.Companion.isKeyHintShown();
		keyBackgroundDrawable = ThemeManager.createTextKeyBackground();
		keyboardMode = ThemeManager.keyboardMode;
		geekFullscreen = GeekMiYuAct.Companion.fullscreenEnabled();
		geekCompactKeys = GeekMiYuAct.Companion.useCompactKeys();

		geekFontLevel = GeekMiYuAct.Companion.getKeyboardFontSize();
		// The 1.0F factor forces float division; level 20 gives a scale of 1.0 and level 10 gives
		// 0.5, where integer division would give 0 for any level below 20.
		currentTextScale = geekFontLevel * 1.0F / 20.0F;

		geekCloudTriggerSpeed = GeekMiYuAct.Companion.getCloudTriggerSpeed();
		geekCloudPinyinLength = GeekMiYuAct.Companion.getCloudPinyinLength();
		// The delay is never below cloudTriggerDelay: with the default 400, a trigger speed of 300
		// gives 400 and a speed of 500 gives 500.
		cloudDelay = Math.max(cloudTriggerDelay, geekCloudTriggerSpeed);
		geekQuerySearchPinyinLength = GeekMiYuAct.Companion.getQuerySearchPinyinLength();

		GeekMiYuAct.Companion.setGeekLaunched(true);

		// A disabled theme effect is applied as the value 0.
		if (SettingsStore.isThemeEffectEnabled()) {
			ThemeEffectUtil.setEffectValue(ThemeManager.effectValue);
		} else {
			ThemeEffectUtil.setEffectValue(0);
		}
		// Tips are hidden only when both toast keys are present; if either is missing they are
		// shown.
		if (SettingsStore.hasKey("octopus_toast_keyboard_swtich")
				&& SettingsStore.hasKey("octopus_toast_emoji_text")) {
			showTips = false;
		} else {
			showTips = true;
		}

		UserExpCollector.init();
		deviceInfo = new DeviceInfo();
		deviceInfo.init();

		// The first-run mark is written only once.
		if (!SettingsStore.isFirstRunDone()) {
			SettingsStore.markFirstRunDone();
		}

		if (AppUpdateState.hasUpdateFlag()) {
			SettingsStore.setBoolean("setting_more_new_flag", true);
			SettingsStore
					.setBoolean("check_update_setting_entry_new_flag", true);
		}

		styleController = ThemeEffectUtil.Controller.getInstance();
		styleController.start();

		WebSearch.scanAndPrepareSupportedBrowserPackages();

		PhraseRepository.getInstance().load((PhraseRepository.LoadCallback) null);

		KeyboardOffsetUtil.applyWindowPadding();

		ensureKeyboardConfiguration();
		EventBroadcaster.getInstance().addObserver(this);

		// Scheduled last, so inflation happens only after the rest of onCreate has finished.
		scheduleDeferredInit();
	}

	// Runs the deferred setup once the main thread is idle; older releases post it to the main handler.
	private void scheduleDeferredInit() {
		// Looper.getQueue needs API 23, and the check is strictly above M, so API 23 itself also
		// takes the handler path.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				@Override
				public boolean queueIdle() {
					runDeferredInit();
					// Returning false removes the idle handler after its first call, so the
					// deferred setup runs once.
					return false;
				}
			});
		} else {
			MainHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					runDeferredInit();
				}
			});
		}
	}

	private void runDeferredInit() {
		// An inflation failure is reported and recorded, and the service carries on without
		// rethrowing.
		try {
			ViewInflater.inflateAll();
			ViewInflater.loadLayouts();
		} catch (Exception e) {
			BugTagsManager.Companion.getInstance().sendException(e);
			ViewInflater.recordCrash();
		}
	}

	private void loadInputTypes() {
		// The flag stays raised for every settings write in this method and is cleared at the end.
		inSettingsIntent = true;
		// A missing Chinese type is stored as 1, so later reads find an explicit value.
		if (SettingsStore.hasKey("ch_input_type")) {
			chineseInputType = SettingsStore.getInt("ch_input_type", 1);
		} else {
			chineseInputType = 1;
			SettingsStore
					.setInt("ch_input_type", chineseInputType);
		}
		// The keyboard's layout follows the stored Chinese type (the static inputType).
		inputType = chineseInputType;

		englishInputType = SettingsStore.getInt(
				"en_input_type",
				8);

		chinesePreviousType = SettingsStore.getInt(
				"ch_input_previous_type",
				1);

		englishPreviousType = SettingsStore.getInt(
				"en_input_previous_type",
				8);

		if (keyboardState != null) {
			keyboardState.setChineseMode(chineseInputType == 3);
		}
		keyboard9KeysStyle = SettingsStore.getInt(
				"keyboard_9keys_style", 1);

		// Any stored style other than 1 is rewritten to 1, so nineKeysEnabled below is always
		// true.
		if (keyboard9KeysStyle != 1) {
			keyboard9KeysStyle = 1;
			SettingsStore
					.setInt(
							"keyboard_9keys_style",
							keyboard9KeysStyle);
		}
		boolean nineKeysEnabled = keyboard9KeysStyle != 0;

		// The setting is written only when it differs, which avoids a redundant preference write.
		if (SettingsStore.isNineKeysEnabled() != nineKeysEnabled) {
			SettingsStore.setNineKeysEnabled(nineKeysEnabled);
		}

		// Only types 1 and 2 change isHalfWidth; any other value keeps the previous static value.
		switch (chineseInputType) {
			case 1:
				isHalfWidth = false;
				break;
			case 2:
				isHalfWidth = true;
				break;
		}

		// Only types 7 and 8 change autoCapitalize; any other value keeps the previous static
		// value.
		switch (englishInputType) {
			case 7:
				autoCapitalize = false;
				break;
			case 8:
				autoCapitalize = true;
				break;
		}
		// The theme signature is stored only when no value exists yet.
		if (!SettingsStore.hasKey("keyboard_theme_signature")) {
			SettingsStore.setKeyboardThemeSignature(SettingsStore.getKeyboardThemeSignature());
		}

		inSettingsIntent = false;

	}

	public static boolean isDebugMode() {
		return SwitchConfig.DEBUG;
	}

	private void applyLocale(String newLocaleTag) {
		try {
			languageCode = newLocaleTag;

			Resources res = getResources();
			Configuration configNow = res.getConfiguration();
			Locale old = configNow.locale;
			// The resources are switched to the requested locale only long enough to read
			// locale-specific separators, then restored below.
			configNow.locale = new Locale(newLocaleTag);
			res.updateConfiguration(configNow, null);

			quickFixesEnabled = PreferenceManager
					.getDefaultSharedPreferences(this).getBoolean("quick_fixes", true);

			// The generator is created once and reused across later locale changes.
			if (candidateProvider == null) {
				candidateProvider = new CandidateGenerator();
			}

			updateLanguageState(old);
			updateShiftState();

			wordSeparators = resources
					.getString(R.string.en_word_separators);
			sentenceSeparators = resources
					.getString(R.string.en_sentence_separators);

			// restore the previous locale after loading the separators
			configNow.locale = old;
			res.updateConfiguration(configNow, null);
		} catch (Exception e) {
			BugTagsManager.Companion.getInstance().sendException(e);
		}
	}

	/**
	 * Returns null until applyLocale has created the generator.
	 */
	public CandidateGenerator getSpellingHelper() {
		return candidateProvider;
	}

	public void resetStatus() {
		LatinIMEShadowImpl.Companion.getInstance().reset();
	}
    // ---- piece .3 ----

    @Override
    public void onDestroy()
    {
        try {
            // If handwriting is enabled and the candidate view is not in state 0, a delete key is
            // sent before teardown. Any exception is swallowed so the rest of onDestroy still
            // runs.
            if (HandwriteManager.getInstance().isHandwriteEnabled() && getCandidateView().getCandidateState() != 0) {
                sendDeleteKey();
            }
        } catch (Exception e) {

        }
        ClipboardSingle.getInstance(this).onDestroy();
        if (this.gestureHelper != null) {
            this.gestureHelper.release();
        }
        ImeSettings.getInstance().release();

        if (CommonSymbolStore.getInstance().isDirty()) {
            CommonSymbolStore.getInstance().save();
        }

        KeyBoardPopupWindowManager.Companion.getInstance().hideAllPopupWindow();
        // This field is static and shared, so clearing it here affects every later reader until it
        // is assigned again.
        currentLayout = null;

        // User data is saved before the logger, receivers and config manager are released.
        engine.saveUserData(getApplicationContext());
        InputTraceRecorder.Companion.getInstance().appendTimedLog("LatinIME    onDestroy     saveUserData  ");
        if (this.logger != null) {
            this.logger.release();
        }
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        if (this.screenReceiver != null) {
            unregisterReceiver(this.screenReceiver);
        }
        if (this.ringerStateListener != null)
            unregisterReceiver(this.ringerStateListener);
        if (this.contactsObserver != null) {
            getContentResolver().unregisterContentObserver(this.contactsObserver);
        }
        // The config manager is static. A failed close is only printed, and the field is cleared
        // either way so it is not closed a second time.
        if (null != configManager) {
            try {
                configManager.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            configManager = null;
        }
        TrafficStats.getInstance().release();
        ComposingManager.getInstance().resetAndHide();
        ExtraFeatureManager.getInstance().release();
        // A failure in the platform teardown is reported rather than thrown, so the observer
        // removal and session clear below always run.
        try {
            super.onDestroy();
        } catch (Exception e) {
            BugTagsManager.Companion.getInstance().sendException(e);
        }

        HomeStateTracker.setTracking(false);
        EventBroadcaster.getInstance().deleteObserver(this);
        AuthManager.clearSession();
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // A null receiver is skipped, so callers can pass fields that were never assigned.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration)
    {
        // The cached sizes are zeroed before anything else in this method reads screen dimensions.
        ScreenMetrics.cachedWidth = 0;
        ScreenMetrics.cachedHeight = 0;
        try {
            if (GifStorage.isSwitchOn()) {
                clearCandidateBackground();
            }
        } catch (Exception e) {
            BugTagsManager.Companion.getInstance().sendException(e);
        }
        if (logger != null) {
            logger.isPortraitFoldingScreen(paramConfiguration);
        }
        OffsetCacheUtils.getInstance().setPortState(paramConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT);
        DrawableUtils.refresh();

        boolean needResetLayout = AppContext.updateOrientation(paramConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT);
        configChangePending = false;
        handwritingNeedsRebuild = true;
        // chineseMode2 stays true until the delayed runnable below clears it about 100 ms later.
        // While it is true, onCreateInputView skips loadInputTypes.
        chineseMode2 = true;
        gifSuppressed = false;

        // composingText holds the last locale string seen here. It starts as null, so the first
        // configuration change always reloads preferences.
        String locale = paramConfiguration.locale.toString();

        // Reload input preferences when the system locale changes
        if (!TextUtils.equals(locale, composingText)) {
            composingText = locale;
            if (inputState != null) {
                inputState.setPreferences(PreferenceManager.getDefaultSharedPreferences(this));
                inputState.setLocale(paramConfiguration.locale);
                selectCandidateNav(true, true);
            }
            refreshSymbolLabels(true);
        }
        // keyboardOrientation starts at 1, which is Configuration.ORIENTATION_PORTRAIT. A
        // landscape change, or a reset requested by updateOrientation, rebuilds the layout metrics
        // and popup bounds.
        if (paramConfiguration.orientation != keyboardOrientation || needResetLayout) {
            resetViews();

            if (null != keyboardView && null != candidateView) {
                getCandidateIndex();
                candidateViewReady = false;
                resetCandidateState();
            }
            keyboardOrientation = paramConfiguration.orientation;
            resetLayoutMetrics();
            computeKeyboardMetrics(this);
            computeKeyboardWidth(this);
            // A fresh Rect is assigned before updatePopupBounds, so no bounds from the previous
            // orientation carry over.
            popupBounds = new Rect();
            updatePopupBounds();
            forceEnglish = true;
        }

        // Failures in the platform handler are only printed, so the delayed refresh below is still
        // posted.
        try {
            super.onConfigurationChanged(paramConfiguration);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        // After about 100 ms, orientation is applied again, the current package name is stored
        // when an editor is attached, game mode is refreshed, and chineseMode2 is cleared before
        // the theme views are refreshed.
        AppHolder.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppContext.updateOrientation(paramConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT);

                EditorInfo localEditorInfo = getCurrentInputEditorInfo();
                if (localEditorInfo != null) {
                    MiYuIMEService.currentPackageName = localEditorInfo.packageName;
                }
                GameKeyboardController.refreshGameMode();
                chineseMode2 = false;
                refreshThemeViews();
            }
        }, 100);

        // UI state is kept only when handwriting is both enabled and in full-screen mode.
        if (!HandwriteManager.getInstance().isHandwriteEnabled() || !HandwriteManager.getInstance().isFullScreenMode()) {
            UiStateHelper.reset();
        }

        ensureKeyboardConfiguration();
    }

    @Override
    public View onCreateInputView() {

        DrawableUtils.refresh();

        AppContext.updateOrientation(ScreenUtils.isPortrait(this));

        if (!SettingsStore.getBoolean("go_into_setting_from_inputview")) {
            this.inSettingsIntent = true;
            SettingsStore.setBoolean("go_into_setting_from_inputview", true);
            this.inSettingsIntent = false;
        }

        // In this mode no input view is created; null is returned after opening the page.
        if (handwriteMode) {
            openLowVersionPage();
            return null;
        }
        resetLayoutMetrics();
        computeKeyboardMetrics(this);
        computeKeyboardWidth(this);

        updatePopupBounds();

        // The previous keyboard view is hidden, its bitmap is released, and it is detached from
        // keyboardState before a new one replaces it.
        if (keyboardView != null) {
            keyboardView.setAlpha(0.0f);
            keyboardView.releaseBitmap();
            if (keyboardState != null) {
                keyboardState.release();
                keyboardState.setKeyboardView(null);
            }
            keyboardView = null;
            candidateRecycler = null;
        }

        if (inputContainer != null) {
            com.ralberen.keyboard.view.BaseAnimDrawable bg = (com.ralberen.keyboard.view.BaseAnimDrawable) inputContainer.getBackground();
            if (bg != null) {
                bg.setItems(false, null);
            }
        }
        if (!chineseMode2) {
            loadInputTypes();
        }

        // Reuse a prepared input view when one is cached and not attached yet
        inputContainer = (InputContainerView) ViewInflater.obtainInputView();

        // A cached view is reused only if it has no parent. A view that is already attached cannot
        // be added to a new parent, so a fresh one is inflated instead.
        if (this.inputContainer == null || this.inputContainer != null && this.inputContainer.getParent() != null) {
            inputContainer = (InputContainerView) this.getLayoutInflater().inflate(R.layout.input_9keys, null);
        }
        rootView = this.inputContainer.findViewById(R.id.keyboardView9KeysParent);
        inputRootView = rootView;
        keyboardView = (LatinKeyboardView) this.inputContainer.findViewById(R.id.keyboardView9Keys);
        HandwriteManager.getInstance().setContainer(rootView);
        DrawableUtils.setBackgroundView(rootView);
        keyboardView.setOfficialVersion(officialVersion);
        keyboardView.setService(this);

        // Example: displayHeightPx 1920 with a keyboard padding of 700 px gives 1220.
        candidateTopInset = displayHeightPx - getKeyboardPaddingPx();
        KeyboardOffsetUtil.applyKeyboardHeight(candidateTopInset);

        keyboardState.initialize();
        keyboardState.setKeyboardView(keyboardView);

        this.keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setOnKeyShowListener(this);
        // Handwriting settings are read from the cache inside the posted task. The defaults are:
        // handwriting off (0), mode 1, and a height equal to the candidate_vert_height dimension.
        // Portrait and landscape heights use separate keys.
        logger.post(new Runnable() {
            @Override
            public void run() {
                HandwriteManager.getInstance().setHandwriteEnabled(
                        CacheUtils.getInt(MiYuIMEService.this, "inputtype_handwrite", 0) == 1);
                HandwriteManager.getInstance().setHandwriteMode(CacheUtils.getInt(MiYuIMEService.this, "handwrite_mode", 1));
                if (isPortraitMode()) {
                    HandwriteManager.getInstance().setKeyboardHeight(
                            CacheUtils.getInt(MiYuIMEService.this, "input_parent_por_height", (int) appContext.getResources().getDimension(R.dimen.candidate_vert_height)),
                            false);
                } else {
                    HandwriteManager.getInstance().setKeyboardHeight(
                            CacheUtils.getInt(MiYuIMEService.this, "input_parent_land_height", (int) appContext.getResources().getDimension(R.dimen.candidate_vert_height)),
                            false);
                }
            }
        });
        keyboardView.setAdjustedKayboardTextSizePercent(adjustedTextSizePercent);

        setupInputViews();
        updateKeyTheme();
        if (logger != null) {
            logger.initPlayThread();
        }
        // In game mode the container is still returned but drawn fully transparent.
        if (GameKeyboardController.gameMode) {
            inputContainer.setAlpha(0.0f);
        } else {
            inputContainer.setAlpha(1.0f);
        }
        return inputContainer;
    }

    private void setupInputViews() {
        int inputType2 = 0;
        // The zh_CN language uses inputType; every other language uses currentEnglishType. Values 4
        // and 5 clear handwriting first.
        if ("zh_CN".equals(inputState.getLanguage())) {
            inputType2 = inputType;
        } else {
            inputType2 = currentEnglishType;
        }
        if (inputType2 == 4 || inputType2 == 5) {
            HandwriteManager.getInstance().clearStrokePoints();
        }

        setupVertCandidates();
    }

    public void resetCandidateSelected() {
        this.candidateSelected = false;
    }

    private void setupVertCandidates() {
        candidateRecycler = (RecyclerView) inputContainer.findViewById(R.id.rv_candidate_vert);
        candidateRecycler.setLayoutManager(new LinearLayoutManager(appContext));
        inputView = inputContainer.findViewById(R.id.candidate_vert_parent);
        inputView.setPadding(0, 1, 0, 0);
        // The vertical candidate column takes a fixed percentage of the usable width
        vertCandidateWidth = (int) ((getMaxWidth() - KeyboardOffsetUtil.getLeftWidthOffset() - KeyboardOffsetUtil.getRightWidthOffset()) * DEFAULT_GAP_DP / 100.0F);
        inputView.setLayoutParams(new RelativeLayout.LayoutParams(vertCandidateWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
        keyboardState.setVertCandidateParent(inputView);
        vertCandidateAdapter = new VertCandidateAdapter(appContext, this);
        candidateRecycler.setAdapter(vertCandidateAdapter);
        candidateRecycler.setBackground(ThemeManager.candidateVertBackground);
        vertCandidateAdapter.setOnItemClickListener(new VertCandidateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i, CharSequence sequence) {
                // Both flags are set before the commit so that code reacting to the commit sees
                // them.
                candidateSelected = true;
                candidateCommitted = true;
                InputRecorder.record(logger, sequence, false, forceCandidateRefresh, false,
                        false, false, inputState.getLanguage(), inputType, currentEnglishType);
                // The first argument is 0 for zh_CN and 1 for every other language.
                SymbolSlideCalUtils.recordSymbol(!"zh_CN".equals(inputState.getLanguage()) ? 1 : 0, sequence);
                // The scroll position is saved before the list is scrolled back to the top below.
                InputRecorder.saveScrollPosition(candidateRecycler.getLayoutManager(), i, localeTag);
                // While a pinyin is pending the mark types as the long press's (-130) does: the
                // first candidate, then the mark.
                if (isComposingWord) {
                    onTextInput(sequence);
                } else {
                    commitCandidate(i, sequence, 0);
                }
                if (candidateRecycler != null) {
                    candidateRecycler.scrollToPosition(0);
                }
            }
        });
        // Selection is cleared to -1, then the column is filled from candidateList, which is null
        // until candidates arrive.
        updateVertCandidateSelection(-1);
        showSuggestions(candidateList, false, false, false);
    }

    public void hideCandidateVertParent() {
        View view = inputView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            inputView.setVisibility(View.GONE);
        }
    }

    private void showCandidateVertParent() {
        View view = inputView;
        if (view == null) {
            // If the column was never built, it is created here instead of being shown.
            setupVertCandidates();
        } else if (view != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            setupVertCandidates();
        }
    }

    /**
     * Returns the gold task height only when the feature is enabled and the device is not in
     * landscape. Otherwise, or on any exception, it returns 0.
     */
    public static int getGoldTaskViewHeight() {
        try {
            if (SettingsStore.isGoldTaskOn() && AppHolder.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                return (int) StringUtils.getDimension(R.dimen.gold_task_view_height);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getCandidateContainerHeight() {
        if (candidateContainer2 != null) {
            return candidateContainer2.getHeight();
        }
        // Before the container exists, a computed height is returned instead of a measured one.
        return getCandidateHeightPx2();
    }

    @Override
    public View onCreateCandidatesView() {
        // When candidates are disabled, no candidates view is created.
        if (AppContext.isCandidatesDisabled()) {
            return null;
        }
        if (this.candidateView != null) {
            this.candidateView.setAlpha(0);
            this.candidateView = null;
        }
        this.candidateContainer2 = (CandidateViewTopContainer) ViewInflater.obtainCandidateView();
        // The same reuse rule as the input view applies: a cached container with a parent is
        // replaced by a fresh inflation.
        if (this.candidateContainer2 == null || this.candidateContainer2 != null && this.candidateContainer2.getParent() != null) {
            this.candidateContainer2 = (CandidateViewTopContainer) getLayoutInflater().inflate(R.layout.candidates_new, null);
        }
        this.candidateContainer2.bindService(this);
        this.inputView2 = this.candidateContainer2.findViewById(R.id.candidate_top_candidate);
        this.goldTaskView = this.candidateContainer2.getGoldTaskView();
        CandidateLayout candidateLayout = this.candidateContainer2.getCandidateLayout();
        if (candidateLayout != null) {
            candidateLayout.setService(this);
            candidateLayout.setEngine(this.engine);
        }

        this.secondaryCandidateView = this.candidateContainer2.getCandidateView();
        if (this.secondaryCandidateView != null) {
            this.secondaryCandidateView.setOwnerIsInputViewContainer(false);
        }
        // candidateView and secondaryCandidateView refer to the same object, and that object is
        // what CandidateSettings and ComposingManager receive.
        this.candidateView = this.secondaryCandidateView;
        CandidateSettings.getInstance().setCandidateView(candidateView);
        ComposingManager.getInstance().setCandidateView(candidateView);
        CandidateSettings.getInstance().setTopContainer(candidateContainer2);
        AuthManager.getInstance().setContainer(candidateContainer2);
        setCandidatesViewShown(true);
        // Example: baseWidth 800 with a candidate height of 120 px gives 680. When suppressed, the
        // minimum keyboard height is applied instead.
        this.bottomInset = baseWidth - getCandidateHeightPx();

        KeyboardOffsetUtil.applyCandidateHeight(isSuppressed() ? getKeyboardHeightMin() : bottomInset);
        updatePopupLayout();

        if (logger != null) {
            logger.setGoldTaskView(goldTaskView);
        }
        this.candidateContainer = candidateContainer2;
        HandwriteManager.getInstance().setImeService(this);
        ComposingManager.getInstance().setImeService(this);
        if (GameKeyboardController.gameMode) {
            this.candidateContainer.setAlpha(0.0f);
        } else {
            this.candidateContainer.setAlpha(1.0f);
        }
        CandidateThemeApplier.apply(candidateContainer2);
        // Attachment to the service waits until the main thread is idle. Looper.getQueue needs API
        // 23, so older versions wait a fixed 500 ms instead.
        postCandidateIdleHandler();

        // The inflater cache is cleared only after both the input view and the candidate container
        // have been obtained from it.
        ViewInflater.clearCache();
        return candidateContainer;
    }

    private void postCandidateIdleHandler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    attachCandidateContainer();
                    ComposingManager.getInstance().refreshComposing();
                    // Returning false removes this idle handler after its first run.
                    return false;
                }
            });
        } else {
            AppHolder.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    attachCandidateContainer();
                    ComposingManager.getInstance().refreshComposing();
                }
            }, 500);
        }
    }

    private void attachCandidateContainer() {
        if (candidateContainer2 != null) {
            candidateContainer2.bindService(MiYuIMEService.this);
        }
    }

    public CandidateViewTopContainer getCandidateTopContainer() { return candidateContainer; }
    // ---- piece .4 ----

    @Override
    public boolean onShowInputRequested(int flags, boolean firstShow) {
        // The handwriting task is delayed by candidateOffset, taken as milliseconds; a value of 0
        // runs it on the next loop pass.
        uiHandler.postDelayed(handwritingTask, candidateOffset);
        ShowInputTracker.getInstance().onShowRequested();
        return super.onShowInputRequested(flags, firstShow);
    }

    // 先移除未处理的同类消息，再重新发送
    public void scheduleUpdate() {
        // Removing any queued message 37 first means repeated calls leave at most one of these
        // messages pending.
        this.uiHandler.removeMessages(37);
        Handler uiHandler = this.uiHandler;
        uiHandler.sendMessage(uiHandler.obtainMessage(37));
    }

    private void showHandwritingView() {
        try {
            if (!HandwriteManager.getInstance().isHandwriteSupported()) {
                return;
            }
            // A new handwriting view is built when a rebuild is flagged or when a container exists
            // but has no view yet, in place of the one before; otherwise an existing view is only
            // made visible.
            if (handwritingNeedsRebuild || (inputContainer != null && handwritingView == null)) {
                handwritingNeedsRebuild = false;
                ((ViewGroup) rootView).removeView(handwritingView);
                handwritingView = new HWKeyboardMiYuView(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((ViewGroup) rootView).addView(handwritingView, params);
                inputContainer.setHandwritingView(handwritingView);
            } else if (handwritingView != null) {
                handwritingView.setVisibility(View.VISIBLE);
            }

        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

    private void hideHandwritingView() {
        if (inputContainer != null) {
            inputContainer.setHandwritingView(null);
        }
        // The view is removed and dropped instead of hidden, so the next showHandwritingView
        // builds a new one.
        if (handwritingView != null) {
            ((ViewGroup) rootView).removeView(handwritingView);
            handwritingView = null;
        }
        // The full-screen handwriting window is dismissed only when handwriting is enabled and in
        // full-screen mode.
        if (HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode()) {
            HandwriteWindow.getInstance().dismiss();
        }
    }

    @Override public boolean onEvaluateFullscreenMode() {
        try {
            EditorInfo editorInfo = getCurrentInputEditorInfo();
            // The editor's no-extract and no-fullscreen flags are checked before game mode. Any
            // exception while reading them is ignored and evaluation falls through to the checks
            // below.
            if (editorInfo != null) {
                if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0) {
                    return false;
                } else if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0) {
                    return false;
                }
            }
        } catch (Exception localException) {
        }
        boolean isGameModeEnabled = GameKeyboardController.isGameModeEnabled();
        if (isGameModeEnabled) {
            return false;
        }
        return super.onEvaluateFullscreenMode();
    }

    @Override public void onFinishInputView(boolean finishingInput) {
        // The closed flag is set before calling super so it is set even when super throws.
        // Exceptions from super are reported and not rethrown, so the cleanup below still runs.
        SwitchConfig.mKeyboardIsClosed = true;
        try {
            super.onFinishInputView(finishingInput);
        } catch (Exception exx) {
            BugTagsManager.getInstance().sendException(exx);
        }
        if (logger != null) {
            logger.onWindowHide(finishingInput);
        }
        if (candidateContainer2 != null && candidateContainer2.getGifDrawable() != null) {
            candidateContainer2.getGifDrawable().stop();
        }
        Glide.get(getApplicationContext()).clearMemory();
        if (goldTaskView != null) {
            goldTaskView.hide();
        }
        AuthManager.getInstance().release();

        if (keyboardView != null) {
            keyboardView.clearRedrawFlag();
        }
        if (candidateContainer2 != null) {
            candidateContainer2.hideAssistPop();
            clearCandidates();
        }
    }

    public boolean isStrokeMode() {
        return compositionEnabled;
    }

    /**
     * 存储编辑器信息
     */
    private void storeEditorInfo(EditorInfo editorInfo) {
        // These fields are reused as the snapshot that isEditorInfoChanged compares against:
        // composingCursor holds fieldId, lastCompletionIndex holds inputType and composingSequence
        // holds hintText.
        composingCursor = editorInfo.fieldId;
        lastCompletionIndex = editorInfo.inputType;
        composingSequence = editorInfo.hintText;
        // The previous package name is copied into lastCommitText before currentPackageName is
        // overwritten, so this order must stay; swapping the lines would make both fields hold the
        // new name.
        lastCommitText = currentPackageName;
        currentPackageName = editorInfo.packageName;
        // getDictLanguage() hands the editor's package to the GIF sending and game keyboard.
        dictLanguage = currentPackageName;
        currentEditorInfo = editorInfo;
        SwitchConfig.mKeyboardIsClosed = false;
    }

    /**
     * 判断编辑器信息是否发生变化
     */
    private boolean isEditorInfoChanged(EditorInfo editorInfo, boolean forceChange) {
        // The hint counts as changed when a non-null hint differs from the stored one or a null
        // hint replaces a non-null one. The package name counts only when the new one is null
        // while lastCommitText is not.
        return forceChange || editorInfo.fieldId != composingCursor
                || editorInfo.inputType != lastCompletionIndex
                || (editorInfo.hintText != null && !editorInfo.hintText.equals(composingSequence))
                || (editorInfo.packageName == null && lastCommitText != null)
                || (editorInfo.hintText == null && composingSequence != null);
    }

    /**
     * 处理游戏模式相关逻辑
     */
    private void handleClipboardState(boolean preserveState) {
        if (preserveState) {
            GameKeyboardController.refreshGameMode();
        }
        if (GameKeyboardController.gameModeEnabled) {
            // Whether the clipboard content was showing is read before it is switched off, so
            // input is restarted only when something was actually on screen.
            boolean wasShowingClip = ContractClipboardContentManager.get().isShowClipboardContent();
            if (candidateView != null) {
                candidateView.setCandidateState(0);
                candidateView.dismissCandidatePopup();
            }
            ContractClipboardContentManager.get().setShowClipboardContent(false);
            if (wasShowingClip) {
                restartInput();
            }
        }
    }

    /**
     * 完成待处理的会话
     */
    private void finishPendingSession() {
        // Without an input timer and outside game mode, only the window padding is applied. In
        // game mode the session helper is finished but inputTimer is kept.
        if (inputTimer == null && !GameKeyboardController.gameModeEnabled) {
            KeyboardOffsetUtil.applyWindowPadding();
        } else {
            getSessionHelper().finish();
            if (!GameKeyboardController.gameModeEnabled) {
                inputTimer = null;
            }
        }
    }

    /**
     * 启动输入会话
     */
    private boolean startInputSession(final EditorInfo editorInfo, final boolean forceUpdate, boolean preserveState) {
        // This returns false only for a forced update whose editor info is unchanged; a non-forced
        // call always stores the info and returns true.
        boolean changed = true;
        if (forceUpdate) {
            if (GifStorage.isImeSupported() && GifStorage.isSwitchOn() && candidateContainer2 != null) {
                resetSession(false);
            }
            AppStatLogger.getInstance().flush();
            // preserveState is passed as forceChange, so it makes the editor count as changed even
            // when its info matches the snapshot.
            if (isEditorInfoChanged(editorInfo, preserveState)) { // 只有 EditorInfo 发生变化时才更新
                storeEditorInfo(editorInfo);
                // hasPendingCommit is set only on the forced, changed path. A non-forced start
                // leaves it as it was.
                hasPendingCommit = true;
            } else {
                changed = false;
            }
        } else {
            storeEditorInfo(editorInfo);
        }
        SwitchConfig.mKeyboardIsClosed = false;
        return changed;
    }

    /**
     * 设置输入视图
     */
    private void setupInputView(EditorInfo editorInfo) {
        if (SettingsStore.isSettingsChanged()) {
            SettingsStore.setSettingsChanged(false);
            loadInputTypes();
            defaultChinese = false;
        }

        if (!applyGeekSettings()) {
            keyboardState.applyInputState(false, enabled);
        }
        updateCandidateLayout();

        if (keyboardState.getMode() != 0 && !isAutoCapturePending()) {
            endCandidateSession(false);
        }

        AppContext.instance.attach(this);

        // cachedCursor holds only the input class bits; configureKeyboardType switches on it, so
        // this method must run first.
        cachedCursor = editorInfo.inputType & EditorInfo.TYPE_MASK_CLASS;
        autoCommit = false;
        int type = editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION;

        // Text password, visible, web password and numeric password variations all set autoCommit.
        // That flag later disables prediction and forces mode 8.
        if ((cachedCursor == EditorInfo.TYPE_CLASS_TEXT && (type == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                || type == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD || type == EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD))
                || (cachedCursor == EditorInfo.TYPE_CLASS_NUMBER && type == EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD)) {
            autoCommit = true;
        }

        composingEnabled = false;
        isSuggestionsDirty = false;
        // The cache is cleared, not replaced, so candidateCache must already be non-null here.
        candidateCache.clear();
        inputTypeNoAutoCorrect = false;
        isAutoShift = false;
        candidateVisible = false;
        completions = null;
        capsLockOn = false;
        isEmailField = false;
        candidateViewVisible = false;
        isMoveMode = false;
        goldTaskVisible = false;
        clickedText = null;
        ignoreDelete = false;
        // The per-field flags are reset here, before configureKeyboardType sets them again for the
        // new editor.
        setKeyboardActiveCount(false, -1);

        composing2 = false;

        WebSearch.removeSearchKeywordWebView();
        isEmojiPage = false;
        fullscreenInsetsPending = false;
        emojiPage = false;
        chineseMode = false;
        // inputType 的 0xaa000000 标志位全部置位时视为全键盘
        isFullKeyboard = (editorInfo.inputType & 0xaa000000) == 0xaa000000;
        if (isFullKeyboard) {
            composing2 = true;
        }

        if (!engine.hasLanguage()) {
            // The language is set through logger.post instead of being set directly, so the engine
            // receives it when that posted task runs.
            logger.post(new Runnable() {
                @Override
                public void run() {
                    engine.selectLanguage(inputState.getLanguage());
                }
            });
        }

        if (isComposing()) {
            clearComposition();
        }
    }

    /**
     * 配置键盘类型
     */
    private void configureKeyboardType(EditorInfo editorInfo) {
        final int variation = editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION;
        // Fold state only matters when composing is enabled; setupInputView has already reset
        // composingEnabled to false.
        boolean inputMode = composingEnabled && isFolded;

        // The English mode defaults to 1 and is changed only for short-message (6) and web edit
        // text (7) variations.
        englishKeyboardMode = 1;
        switch (cachedCursor) {
            case EditorInfo.TYPE_CLASS_TEXT: {
                isAutoShift = true;
                if (variation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    isAutoShift = false;
                }

                if ((variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                        || (variation == EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME)
                        || (variation == EditorInfo.TYPE_TEXT_VARIATION_URI) || autoCommit) {
                    hasPrediction = false;
                } else {
                    hasPrediction = true;
                }
                // A space follows a picked word, but not in e-mail, name, URI and password fields.
                autoSpaceAllowed = autoCapital = hasPrediction;

                int keyboardMode;
                if (variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                    isEmailField = true;
                    isAutoShift = false;
                    keyboardMode = 5;
                } else if (variation == EditorInfo.TYPE_TEXT_VARIATION_URI) {
                    isAutoShift = false;
                    candidateViewVisible = true;
                    keyboardMode = 4;
                } else if (variation == EditorInfo.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
                    englishKeyboardMode = 6;
                    keyboardMode = 6;
                } else if (variation == EditorInfo.TYPE_TEXT_VARIATION_FILTER) {
                    isAutoShift = false;
                    keyboardMode = 1;
                } else if (variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT) {
                    englishKeyboardMode = 7;
                    if ((editorInfo.inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_CORRECT) == 0) {
                        inputTypeNoAutoCorrect = true;
                    }
                    keyboardMode = 7;
                } else {
                    keyboardMode = 1;
                }

                // Password, URI and email fields get the one-argument setMode, which passes no
                // imeOptions or input mode.
                if (!autoCommit && !candidateViewVisible && !isEmailField) {
                    keyboardState.setMode(keyboardMode, editorInfo.imeOptions, inputMode);
                } else {
                    keyboardState.setMode(keyboardMode);
                }

                // With no-suggestions, or with neither auto-correct nor multi-line,
                // inputTypeNoAutoCorrect ends up true whatever the variation set earlier.
                if ((editorInfo.inputType & EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
                    isAutoShift = false;
                    inputTypeNoAutoCorrect = true;
                }
                if ((editorInfo.inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_CORRECT) == 0
                        && (editorInfo.inputType & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
                    inputTypeNoAutoCorrect = true;
                }
                break;
            }
            case EditorInfo.TYPE_CLASS_NUMBER:
            case EditorInfo.TYPE_CLASS_DATETIME:
                // Number and datetime editors set goldTaskVisible and phone editors set
                // isMoveMode. Either flag blocks the restore of the saved language and mode in
                // updateKeyboardState.
                goldTaskVisible = true;
                keyboardState.setMode(1, editorInfo.imeOptions, inputMode);
                applySpecialKeyboard();
                break;
            case EditorInfo.TYPE_CLASS_PHONE:
                isMoveMode = true;
                keyboardState.setMode(1, editorInfo.imeOptions, inputMode);
                applySpecialKeyboard();
                break;
            default:
                if (!autoCommit && !candidateViewVisible && !isEmailField) {
                    keyboardState.setMode(1, editorInfo.imeOptions, inputMode);
                } else {
                    keyboardState.setMode(1);
                }
                isAutoShift = true;
                break;
        }
    }

    /**
     * 更新键盘状态
     */
    private void updateKeyboardState(final boolean fullRefresh) {
        isEmojiShown = false;

        // The mode is read from inputType for "zh_CN" and from currentEnglishType otherwise.
        // Example: with language "en" and currentEnglishType = 7 the value is 7.
        int cachedKeyboardMode = "zh_CN".equals(inputState.getLanguage()) ? inputType : currentEnglishType;
        int defaultMode = 8;
        // The save and restore logic runs on a full refresh only when startInputSession saw a
        // changed editor and set hasPendingCommit.
        if (fullRefresh && !hasPendingCommit) {
            // 不需要刷新键盘
        } else if (autoCommit || candidateViewVisible || isEmailField) {
            // The current language and mode are saved only once, on entering a password, URI or
            // email field. Moving between such fields keeps the first saved values, so leaving
            // restores the state from before the first of them.
            if (!inCorrection) {
                // While gifSuppressed is set, "zh_CN" is saved instead of the current language, so
                // the later restore goes back to Chinese.
                savedLanguage = gifSuppressed ? "zh_CN" : inputState.getLanguage();
                candidateCountLimit = "zh_CN".equals(savedLanguage) ? inputType : currentEnglishType;
                inCorrection = true;
            }
            autoCapitalize3 = true;
        } else if (inCorrection) {
            if (!isMoveMode && !goldTaskVisible) {
                boolean languageChanged = !savedLanguage.equals(inputState.getLanguage());
                boolean modeChanged = candidateCountLimit != cachedKeyboardMode;

                // A saved mode of 8 is always re-applied, because 8 is the mode forced on
                // password, URI and email fields below. Skipping it would leave that forced mode
                // in place after leaving such a field.
                if (languageChanged || modeChanged || candidateCountLimit == 8) {
                    setKeyboardMode(candidateCountLimit, false);
                }
                // isEmojiShown doubles as a "language already handled" flag; while it is true, the
                // engine.setLanguage branch below is skipped.
                isEmojiShown = languageChanged;
                inCorrection = false;
            }
        }
        if (keyboardState.getMode() == 0) {
            if (!isEmojiShown) {
                if (isShowingHint) {
                    isShowingHint = false;
                    selectCandidateNav(true, true);
                    isEmojiShown = true;
                } else if (gifSuppressed) {
                    gifSuppressed = false;
                    selectWord("zh_CN");
                    isEmojiShown = true;
                    UserExpCollector.setLogLevel(compositionEnabled ? 1 : 0);
                } else {
                    Engine.setStrokeModeNative(isChineseLayout());
                    if (isChineseCandidateAllowed(true, true) && autoCapsEnabled) {
                        engine.selectLanguage("en");
                    } else {
                        engine.selectLanguage(inputState.getLanguage());
                    }
                }
            }
        }

        if (!isAutoShift) {
            defaultChinese = false;
        }
        isCandidateActive = false;
        if (isEmailField) {
            setKeyboardMode(8, true);
            isCandidateActive = true;
        } else if (candidateViewVisible) {
            setKeyboardMode(8, true);
            isCandidateActive = true;
        } else if (autoCommit) {
            setKeyboardMode(8, true);
            isCandidateActive = true;
        } else {
            if (!isMultiCandidateState(true)) {
                if (isEnglishLanguage()) {
                    // candidateIndex becomes 7 when autoCapitalize is false (English nine keys) and 8
                    // otherwise.
                    candidateIndex = !autoCapitalize ? 7 : defaultMode;
                    setInputMode(candidateIndex);
                    if (currentEnglishType == 7) {
                        // chineseMode is recalculated only when currentEnglishType is 7; otherwise
                        // it keeps the false set in setupInputView. The nine keys compose words with
                        // suggestions, as the English letters do (updateLanguageKey).
                        chineseMode = !isEnglishSuggestion(true) && !defaultChinese;
                    }
                    keyboardState.setMode(englishKeyboardMode);
                    refreshKeyboard();
                }
            }
        }
    }
    // ---- piece .5 ----

    // 输入视图启动时执行
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        // The whole start sequence runs only once a keyboard view exists and never in debug
        // builds. Otherwise the method does nothing.
        if (keyboardView != null && !AppContext.isDebug()) {
            if (FontUtils.needsDownload()) {
                refreshGoldTask();
            }
            InputStartListener listener = inputListener;
            if (listener != null) {
                listener.onInputStart(attribute, restarting);
            }
            // True when either package name is null or the names differ. It is computed before
            // startInputSession runs, and handleClipboardState relies on it.
            boolean isNewPackage = currentPackageName == null || attribute.packageName == null ||
                    !attribute.packageName.equals(currentPackageName);
            inputViewRestarted = false;
            // When startInputSession refuses the session, everything after this point is skipped,
            // including the listener callbacks.
            if (!startInputSession(attribute, restarting, isNewPackage)) {
                return;
            }
            handleClipboardState(isNewPackage);
            finishPendingSession();
            if (logger != null) {
                logger.isPortraitFoldingScreen(resources.getConfiguration());
                logger.onStartInputView(attribute, restarting, candidateContainer);
            }
            if (candidateContainer != null && candidateContainer.getGifDrawable() != null) {
                candidateContainer.getGifDrawable().start();
            }
            CandidateSettings.getInstance().onInputViewStarted();
            OffsetCacheUtils.getInstance().setPortState(isPortraitMode());
            resetLayoutMetrics();
            computeKeyboardMetrics(this);
            computeKeyboardWidth(this);
            CandidateThemeApplier.apply(candidateContainer);
            GifStorage.recordInputSource(restarting, currentPackageName);
            // The GIF strip's popup and pages are made anew for each input session.
            if (candidateContainer != null) candidateContainer.showAssistPop(this);
            if (CandidateSettings.getInstance().isEnabled()) {
                scheduleCandidateRefresh();
            }
            CandidateSettings.getInstance().setInputInfo(attribute);
            if (candidateContainer != null) {
                candidateContainer.setWholeRegionDisable(false);
            }
            KeyBoardPopupWindowManager.Companion.getInstance().hideAddCustomWordPopupWindow();
            setCandidatesViewShown(true);
            updateFullscreenMode();
            scheduleHeightRecalc();
            if (goldTaskVisible && HandwritingSettings.getInstance().isHandwriteEnabled()) {
                ThemeLoader.applyCurrentTheme();
            }
            setupInputView(attribute);
            configureKeyboardType(attribute);
            updateKeyboardState(restarting);
            WebSearch.checkChoujiangUpdated();
            if (candidateContainer != null) {
                candidateContainer.requestLayout();
                AuthManager.getInstance().refreshAuth(false);
            }
            keyboardView.dismissAllPreviews();
            composingBuffer.setLength(0);
            isComposingWord = false;
            candidateTotal = 0;
            backspaceCount = 0;
            autoSpaceInserted = false;
            updateSymbolKeyboardState();
            loadPreferences();
            if (!defaultKeysShown && !isModeOne()) {
                updateLanguageKey(true);
                refreshPinyinKeys(false);
            }

            updateCapsState(attribute);
            keyboardController.resetPendingInput();
            // Candidate state is kept only when it is dirty and UI refresh is not being skipped.
            if (!isDirty || skipUiRefresh) {
                resetCandidateState();
            }
            if (isVibrating) {
                isVibrating = false;
                insertIndex = 0;
                bottomInset2 = 0;
            }
            toggleTemporaryKeyboard();
            updateSymbolKeyboardState();
            // Chinese restores inputType; every other language restores currentEnglishType.
            handleModeKey("zh_CN".equals(inputState.getLanguage()) ? inputType : currentEnglishType);
            hasPendingUpdate = candidateProvider.isEnabled();
            // This can only clear auto-shift, never set it.
            isAutoShift = isAutoShift && (candidateCount > 0 || showSuggestionsEnabled);
            handleSetupWizardEvent(attribute.privateImeOptions);
            scheduleUiMessages();
            // The pending copy is removed first so that at most one of these messages is queued
            // from here.
            uiHandler.removeMessages(36);
            uiHandler.sendMessage(uiHandler.obtainMessage(36));
            if (candidateContainer != null) {
                candidateContainer.selectView((View) null);
            }
            if (ToolSortMiYuAct.isSortChanged()) {
                refreshTopContainer();
                ToolSortMiYuAct.setSortChanged(false);
            }
            if (isShiftLocked) {
                uiHandler.removeMessages(40);
                uiHandler.sendMessage(uiHandler.obtainMessage(40));
            }
            setPopupVisible(true);
            ClipboardSingle clipboard = ClipboardSingle.getInstance(this);
            clipboard.start();
            clipboard.showClipboardContent();
            // An e-mail field offers the addresses typed into such fields before (unless a clip is offered).
            if (isEmailField && !ContractClipboardContentManager.get().isShowClipboardContent()) {
                List<CharSequence> emails = new ArrayList<CharSequence>(getEmailSuggestions());
                if (!emails.isEmpty()) {
                    showCandidates(emails, false, false, false);
                }
            }
            if (!isPortraitMode() && !parentHeightSaved) {
                saveInputParentHeight(true);
            }
            // listeners is a static HashSet. A listener that adds or removes listeners from inside
            // its callback makes this loop throw ConcurrentModificationException. Null entries are
            // skipped.
            for (ServiceListener listener1 : listeners) {
                if (listener1 != null) {
                    listener1.onServiceAttached(this);
                }
            }
            GifStorage.clearPendingGif();
            Trace.beginSection("updateInputView");
            postIdleLayoutUpdate();
            updateHandwritingLayout();
            Trace.endSection();
        }
    }

    @Override
    public void updateFullscreenMode() {
        setCandidatesViewShown(true);
        super.updateFullscreenMode();
    }

    // 主线程空闲时刷新金币任务视图
    private void postIdleLayoutUpdate() {
        // MessageQueue is reachable through Looper.getQueue() only from API 23. Older versions
        // fall back to an ordinary post. Returning false removes the idle handler after a single
        // run.
        if (Build.VERSION.SDK_INT >= 23) {
            Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    refreshGoldTaskView(false);
                    return false;
                }
            });
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshGoldTaskView(false);
                }
            });
        }
    }

    // 输入容器尚未布局时，重新应用主题并切换手写键盘
    private void updateHandwritingLayout() {
        // Only acts while the container exists but has not been laid out, meaning its height is
        // still 0.
        if (inputContainer == null || inputContainer.getHeight() != 0) {
            return;
        }
        if (ThemeManager.isThemeEnabled()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ThemeLoader.applyCurrentTheme();
                    if (inputContainer != null) {
                        attachPopupBackground(inputContainer);
                        inputContainer.requestLayout();
                    }
                }
            });
        }
        // The flag is cleared before posting so that repeated calls queue only one delayed
        // relayout. The mode is 5 for full-screen handwriting and 4 otherwise.
        if (pendingHandwritingRelayout && HandwritingSettings.getInstance().isHandwriteEnabled()) {
            pendingHandwritingRelayout = false;
            inputContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThemeLoader.applyCurrentTheme();
                    setKeyboardMode(HandwritingSettings.getInstance().isFullScreenMode() ? 5 : 4, true);
                }
            }, 200L);
        }
    }

    // 向 uiHandler 发送输入视图启动后的消息
    private void scheduleUiMessages() {
        // Skipping also leaves the static hint flag and the feature refresh untouched.
        if (skipUiRefresh) {
            return;
        }
        // Pending copies are removed before resending so repeated input starts don't stack
        // duplicate messages.
        uiHandler.removeMessages(16);
        uiHandler.removeMessages(19);
        uiHandler.removeMessages(35);
        if (!isLongPressing) {
            uiHandler.sendMessage(uiHandler.obtainMessage(16));
        }
        uiHandler.sendMessage(uiHandler.obtainMessage(35));
        if (logger != null && logger.isKeyBoardShowing()) {
            uiHandler.sendMessage(uiHandler.obtainMessage(19));
        }
        // This static flag is shared by all instances. When it is set, message 22 is sent again
        // after 1000 ms.
        hasWebSearchHint = FLAG_ENABLED && SettingsStore.isPinyinFuzzyState() && SettingsStore.isFuzzyHintEnabled();
        if (hasWebSearchHint) {
            uiHandler.removeMessages(22);
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(22), 1000L);
        }
        ExtraFeatureManager.getInstance().refreshFeatures();
        // Comparing from the constant side means a null package name simply fails the check.
        if ("com.tencent.mobileqq".equalsIgnoreCase(currentPackageName)) {
            uiHandler.removeMessages(44);
            uiHandler.sendMessage(uiHandler.obtainMessage(44));
        }
    }

    // 键盘状态管理
    private void updateSymbolKeyboardState() {
        // A pending symbol edit takes priority over the candidate state. If neither the multi- nor
        // the single-candidate state applies, the keyboard mode is left unchanged.
        if (SymbolEditMiYuAct.isSymbolEdited()) {
            if (SymbolEditMiYuAct.getEditSymbolType() == SymbolEditMiYuAct.EditSymbolType.EDIT_SYMBOL_CN) {
                processKeyCode(3);
            } else {
                processKeyCode(2);
            }
        } else if (!isMultiCandidateState(true)) {
            if (isSingleCandidateState(true)) {
                setKeyboardMode(5, true);
            }
        } else {
            setKeyboardMode(inputType, true);
        }
        if (inCorrection) {
            autoCapitalize3 = false;
        }
    }

    /**
     * Entering preview mode saves both mode values and the current language. Leaving preview mode
     * restores them. This method returns early while preview mode continues.
     */
    private void toggleTemporaryKeyboard() {
        if (!temporaryKeyboardActive) {
            if (checkPreviewMode(true)) {
                temporaryKeyboardActive = true;
                gifIndex = inputType;
                lastInsertIndex = currentEnglishType;
                isEmojiShown = isChineseLanguage();
            }
            return;
        }

        if (checkPreviewMode(true)) {
            return;
        }

        temporaryKeyboardActive = false;
        // If no candidate is active, both modes are restored and the keyboard switches to the one
        // that matches the language saved on entry. Otherwise only the mode for the current
        // language is restored, with no switch.
        if (!isCandidateActive) {
            inputType = gifIndex;
            currentEnglishType = lastInsertIndex;
            int targetMode = isEmojiShown ? inputType : currentEnglishType;
            setKeyboardMode(targetMode, true);
        } else if (isChineseLanguage()) {
            currentEnglishType = lastInsertIndex;
        } else {
            inputType = gifIndex;
        }
    }

    // 键盘尺寸管理
    private void scheduleHeightRecalc() {
        // In game mode the height is measured right away. Otherwise the work is posted so that it
        // runs after the container has had a layout pass.
        if (GameKeyboardController.isGameModeEnabled()) {
            recalcKeyboardHeight(0, true);
            return;
        }
        if (inputContainer == null) {
            return;
        }
        inputContainer.post(new Runnable() {
            @Override
            public void run() {
                if (HandwritingSettings.getInstance().isHandwriteEnabled()
                        && HandwritingSettings.getInstance().isFullScreenMode()) {
                    int handHeight = (int) (HWKeyboardMiYuView.PERCENT_SCALE * 2 * getSpareHeightRatio());
                    recalcKeyboardHeight(handHeight, false);
                } else {
                    recalcKeyboardHeight(0, false);
                }
            }
        });
    }

    public void recalcKeyboardHeight(int keyboardHeight, boolean measure) {
        int extraHeight = 0;
        try {
            int keyboardHeightPx = keyboardHeight;
            // A height of 0 means the caller wants the height measured. measure(0, 0) passes
            // UNSPECIFIED specs, so the view reports its natural size.
            if (keyboardHeight == 0) {
                if (measure) {
                    inputContainer.measure(0, 0);
                }
                keyboardHeightPx = inputContainer.getMeasuredHeight();
            }
            int orientation = getResources().getConfiguration().orientation;
            int screenHeight = DrawableUtils.getScreenSize(getApplicationContext())[1];

            if (measure) {
                candidateContainer.measure(0, 0);
            }
            int topHeight = candidateContainer.getMeasuredHeight();
            // The first measured candidate height becomes the baseline. Any later reading more
            // than 300 px above it is treated as a glitch and replaced by the baseline. For
            // example, with a baseline of 120 a reading of 500 becomes 120, but 400 is kept.
            if (baseCandidateHeight == 0) {
                baseCandidateHeight = topHeight;
            }

            if (topHeight - baseCandidateHeight > 300) {
                topHeight = baseCandidateHeight;
            }
            int navBarHeight = DrawableUtils.getNavigationBarHeight(this);

            // Landscape or large screen. Worked example: screen 2400, keyboard 800, top 120,
            // status bar 80 and extra 300 give a padding of 2400-800-120-80-300 = 1100. Game mode
            // also subtracts the navigation bar.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE || isLargeScreen()) {
                if (isExtractViewShown() && (!HandwritingSettings.getInstance().isHandwriteEnabled()
                        || !HandwritingSettings.getInstance().isFullScreenMode())) {
                    KeySwitchScale.keyboardTopPadding = 0;
                } else {
                    if (candidateContainer.getSecondLevelMenu() != null) {
                        topHeight = candidateContainer.getSecondLevelMenu().getMeasuredHeight();
                    }
                    if (!isHandwritingShown() || !HandwritingSettings.getInstance().isFullScreenMode()) {
                        extraHeight = 300;
                    }
                    int statusBarHeight = ScreenUtils.getStatusBarHeight(this, isPortraitMode(), getWindow().getWindow());
                    if (GameKeyboardController.isGameModeEnabled()) {
                        KeySwitchScale.keyboardTopPadding = screenHeight - keyboardHeightPx - topHeight - statusBarHeight - navBarHeight - extraHeight;
                    } else {
                        KeySwitchScale.keyboardTopPadding = screenHeight - keyboardHeightPx - topHeight - statusBarHeight - extraHeight;
                    }
                }

                // Unlike the portrait branch, this top space does not subtract the status bar
                // height.
                KeySwitchScale.keyboardTopSpace = screenHeight - keyboardHeightPx - topHeight - navBarHeight;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int portraitExtraHeight;
                // extraHeight is still 0 on this path because only the landscape branch assigns
                // it. So full-screen handwriting gets no extra height, and every other portrait
                // layout reserves 300.
                if (isHandwritingShown() && HandwritingSettings.getInstance().isFullScreenMode()) {
                    portraitExtraHeight = extraHeight;
                } else {
                    portraitExtraHeight = 300;
                }
                int statusBarHeight = ScreenUtils.getStatusBarHeight(this, isPortraitMode(), getWindow().getWindow());
                KeySwitchScale.keyboardTopPadding = screenHeight - keyboardHeightPx - topHeight - statusBarHeight - navBarHeight - portraitExtraHeight;
                KeySwitchScale.keyboardTopSpace = screenHeight - keyboardHeightPx - topHeight - statusBarHeight - navBarHeight;
            }

            setDecorPaddingTop(KeySwitchScale.keyboardTopPadding);
        } catch (Exception e) {
            BugTagsManager.getInstance().sendException(e);
        }
    }

    /**
     * Measures with unspecified size and returns 0 when there is no top container.
     */
    public int measureCandidateHeight() {
        CandidateViewTopContainer container = candidateContainer2;
        if (container != null) {
            container.measure(0, 0);
            return candidateContainer2.getMeasuredHeight();
        }
        return 0;
    }

    public void setDecorPaddingTop(int top) {
        try {
            ViewGroup decorView = (ViewGroup) getWindow().getWindow().getDecorView();

            int leftInset = KeyboardOffsetUtil.getLeftWidthOffset();

            // The top padding is applied only when there is a positive left inset and the decor's
            // left padding is still 0 or already equals that inset. In every other case all
            // padding is reset to zero, whatever top was requested. The side offsets are the
            // views' padding (KeyboardOffsetUtil.applyWindowPadding), so the decor takes none.
            if (leftInset > 0 && (decorView.getPaddingLeft() == 0 || decorView.getPaddingLeft() == leftInset)) {
                decorView.setPadding(0, top, 0, 0);
            } else {
                decorView.setPadding(0, 0, 0, 0);
            }

            // In game mode the requested top padding is applied again when the padding set above
            // does not match it.
            if (decorView != null && decorView.getPaddingTop() != top) {
                if (GameKeyboardController.isGameModeEnabled()) {
                    decorView.setPadding(leftInset, top, 0, 0);
                }
            }
        } catch (Exception e) {
            BugTagsManager.getInstance().sendException(e);
        }
    }

    // 窗口隐藏时执行
    @Override
    public void onWindowHidden() {
        // The closed flag and the hidden callback fire before the framework's own hide handling.
        SwitchConfig.mKeyboardIsClosed = true;
        CallbackHolder callback = activeCallbackHolder;
        if (callback != null) {
            callback.onKeyboardHidden();
        }
        super.onWindowHidden();
        windowShown = false;
        setKeyboardVisible(false);
        KeyboardVipHelper.INSTANCE.onWindowHide();

        if (keyboardView != null) {
            keyboardView.closePopups();
        }
        if (candidateView != null) {
            ComposingManager.getInstance().reset();
        }
        if (keyboardView != null) {
            keyboardView.cancelTouch();
        }
        refreshCandidateContainer();
        if (goldTaskView != null) {
            goldTaskView.hide();
        }
        GifCacheManager.getInstance().clear();
        // Only full-screen handwriting releases and destroys the engine, always in that order.
        if (HandwritingSettings.getInstance().isHandwriteEnabled() &&
                HandwritingSettings.getInstance().isFullScreenMode()) {
            ScreenUtils.clearCache();
            HandwritingEngine.getInstance().release();
            HandwritingEngine.getInstance().destroy();
        }
        if (candidateContainer != null) {
            candidateContainer.reset();
            resetSession();
        }
        ImageCache.clear(this);
        GifStorage.setKeyboardVisible(false);
        forceCandidateRefresh = false;
        if (candidateContainer != null) {
            candidateContainer.notifyShown(false);
        }
        TaskScheduler.getInstance().dispatchKeyboardState(false, candidateContainer);
        lastEventType = 0;
        // Hiding clears the destroyed flag so that the next show starts fresh.
        destroyed = false;
        if (logger != null) {
            logger.onWindowHidden();
        }
        CandidateSettings.getInstance().onWindowHidden();
    }

    /** True while the keyboard window is shown (the name the callers use). */
    public boolean isWindowHidden() {
        return windowShown;
    }

    // 刷新动图
    public void refreshCandidateContainer() {
        // The GIF is refreshed only when GIFs are enabled and playback is not paused.
        if (candidateContainer != null && GifStorage.isGifEnabled() && !gifPaused) {
            candidateContainer.refreshGif();
        }
    }

    /**
     * Failures are printed and swallowed. A layout pass is requested only when the caller asks for
     * one.
     */
    public void refreshGoldTaskView(boolean requestLayout) {
        if (goldTaskView != null) {
            try {
                goldTaskView.refresh();
                ThemeLoader.applyCurrentTheme();
                attachPopupBackground(inputContainer);
                if (requestLayout) {
                    inputContainer.requestLayout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    // ---- piece .6 ----

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        SwitchConfig.mKeyboardIsClosed = false;
        if (activeCallbackHolder != null) activeCallbackHolder.onKeyboardShown();
        resetOnShow = false;
        refreshCandidates4();
        ComposingManager.getInstance().prepare();
        EmojiManager.refresh();
        CloudSwitch.update();
        updateSilentMode();
        setKeyboardVisible(true);
        refreshSeparatorState();
        windowShown = true;
        KeyboardVipHelper.INSTANCE.onWindowShow(candidateContainer2);
        candidateOffset = 0;
        // This is the same reset value that onComputeInsets writes when the visible top moves.
        gifPopYValue = -10000;
        GifStorage.setGuidanceEnabled(true);
        // saveInputParentHeight sets configChangePending after a positive measurement. From then
        // on the container is not re-measured here while the flag stays true.
        if (!configChangePending && inputContainer != null) {
            // In full-screen handwriting, this return skips the rest of the method: the gold-task
            // post, editor tracking, notifyShown and the logger callback.
            if (HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode()) {
                return;
            }
            saveInputParentHeight(true);
        }
        boolean flag = TaskScheduler.getInstance().isEnabled(0) && !"com.ralberen.keyboard".equals(getCurrentProcessName()) & !"com.ralberen.keyboard:business".equals(getCurrentProcessName());
        if (flag) {
            candidateContainer2.post(new Runnable() {
                @Override
                public void run() {
                    // The gold task is shown only if the window is still shown when this posted
                    // runnable runs.
                    if(isWindowHidden()) {
                        // Example: keyboard 600 + candidate top 120 - gold view 80 - extra 20
                        // gives a bottom margin of 620.
                        int bottomMargin = (getKeyboardViewHeight() + getCandidateTopHeight(true)) - getGoldTaskViewHeight() - CandidateSettings.getInstance().getExtraHeight();
                        TaskScheduler.getInstance().showAt(0, MiYuIMEService.getInstance(), candidateContainer2, bottomMargin);
                    }
                }
            });
        }
        EditorInfoTracker.getInstance().update(getCurrentInputEditorInfo());
        AuxiliarySendController.isActive = false;
        AuxiliarySendController.isSkipEvents = false;
        if ("com.ralberen.keyboard".equals(getCurrentProcessName())) {
            if (GuidePopupManager.shouldShowGuide("3")) {
                if(goldTaskView != null && goldTaskView.getVisibility() == View.VISIBLE){
                    GuidePopupManager.setGuideShown(true);
                }
            }
        }
        if (candidateContainer2 != null) {
            candidateContainer2.notifyShown(true);
        }
        if (logger != null)
            logger.onKeyboardShown(this);
    }

    /*
     * 测量输入容器高度并按横竖屏缓存
     */
    public void saveInputParentHeight(boolean forceRedraw) {
        // A spec of 0 is UNSPECIFIED with size 0, so this measures the container's natural height,
        // unconstrained by its parent.
        inputContainer.measure(0, 0);
        int realHeight = inputContainer.getMeasuredHeight();
        // A zero height leaves the cache and configChangePending unchanged.
        if (realHeight > 0) {
            HandwriteManager.getInstance().setKeyboardHeight(realHeight, forceRedraw);
            // The height is cached under a separate key for each orientation.
            if (isPortraitMode()) {
                CacheUtils.putInt(AppContext.context, "input_parent_por_height", realHeight);
            } else {
                CacheUtils.putInt(AppContext.context, "input_parent_land_height", realHeight);
            }
            configChangePending = true;
        }
    }

    @Override
    public void onFinishInput() {
        SwitchConfig.mKeyboardIsClosed = true;
        if (isEmailField) {
            saveEmailAddress(getSurroundingText());
        }
        if (inputTimer != null) {
            inputTimer.cancelPending();
        }
        if (activeCallbackHolder != null) activeCallbackHolder.onInputFinished();
        if (candidateView != null) {
            ComposingManager.getInstance().setComposingActive(true);
            candidateView.dismissPreview();
            ComposingManager.getInstance().clearSpannable();
            // Only below API 33 are the candidates hidden here. This calls super directly because
            // the override in this class can only show them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                super.setCandidatesViewShown(false);
                super.updateFullscreenMode();
            }
        }
        // If super throws, the exception is reported rather than rethrown, so the handwriting and
        // preview dismissals below still run.
        try {
            super.onFinishInput();
        } catch (Exception e) {
            BugTagsManager.getInstance().sendException(e);
        }
        if (isInPredictionState()) {
            HandwritingPanel.getInstance().dismiss();
        }
        if (keyboardView != null) {
            keyboardView.dismissAllPreviews();
        }
    }

    @Override
    public void onUpdateExtractedText(int token, ExtractedText text) {
        try {
            // Any exception is swallowed. destroyed is cleared only when super returns normally.
            super.onUpdateExtractedText(token, text);
            destroyed = false;
        } catch (Exception e) {
        }
    }

    public void setCandidatesSuppressed(boolean val) {
        candidatesSuppressed = val;
    }

    public boolean isCandidatesSuppressed() {
        return candidatesSuppressed;
    }

    public void setDirectInputMode(boolean val) {
        // This sets candidatesChanged. While it is true, a plain caret move does not lock
        // candidates. onUpdateSelection clears it after one update.
        candidatesChanged = val;
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
            int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {

        boolean sendRefresh = true;
        boolean need = (newSelEnd == newSelStart) && newSelStart == 0;
        try {
            // This is set before the super call, so it holds even when super throws. It is true
            // only for a collapsed caret at offset 0.
            destroyed = need;
            super.onUpdateSelection(oldSelStart, oldSelEnd,
                    newSelStart, newSelEnd,
                    candidatesStart, candidatesEnd);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(inputListener != null){
            inputListener.onSelectionUpdate(getBaseContext(), getSurroundingText());
        }

        logger.saveUpdateSelectionLog(isComposing2, oldSelEnd > newSelEnd);
        isComposing2 = false;
        if (!isFullKeyboard && !WebSearch.isSearchBoxShowing()) {
            InputConnection ic = getCurrentInputConnection();
            boolean showClipboardContent = ContractClipboardContentManager.get().isShowClipboardContent();
            boolean isSimultaneousCursor = newSelStart != oldSelStart && newSelEnd == newSelStart;
            boolean isSelecting = newSelEnd > newSelStart;//选择中
            boolean isChinese = "zh_CN".equals(localeTag);
            if(isSelecting) {
                refreshCandidates(true);
            }

          // A candidate lock is only considered for a plain caret move in the zh_CN locale. It
          // also needs a candidate view, no clipboard suggestion showing, and neither suppression
          // nor direct-input mode.
          if (isSimultaneousCursor && !candidatesSuppressed && !candidatesChanged && !showClipboardContent && !isSelecting && candidateView != null && isChinese) {
                if (cachedLength == associationMode) {
                    hideAllPanels();
                }
                if (ic != null) {
                    // When there is no input connection, textBeforeCursor keeps the value from the
                    // previous update.
                    textBeforeCursor = ic.getTextBeforeCursor(5, 0);
                }
                candidateViewReady = true;
                if (!TextUtils.isEmpty(textBeforeCursor)) {
                    candidatesLocked = true;
                } else {
                    handleBackspace3();
                }
            } else {
                candidatesLocked = false;
            }

            if (candidatesSuppressed) {
                candidatesLocked = false;
                refreshCandidates(true);
            }
            // Both flags apply to a single selection update and are cleared on every update.
            candidatesChanged = false;
            isLoadingGif = false;

            // The labelled block lets each "break check" jump to the shared tail that starts at
            // isSecondaryVisible = false. Only the return inside the Chinese branch skips that
            // tail.
            check: {
                if (ignoreDelete) {
                    ignoreDelete = false;
                } else if (!candidatesLocked && isChinese) {
                    if (!hasBufferedInput() && !isEnglishLatinInputFocused() && !isCursorInMiddleWord()) {
                        StringBuilder buffer = this.composingBuffer;
                        if (buffer == null || buffer.length() <= 0) {
                            boolean resetPending;
                            // resetPending is worked out from two one-shot flags. On the
                            // cursor-tracking path, skipCursorReset cancels a single reset.
                            // Otherwise, when deleteOnCommit is set, deletePending cancels a
                            // single reset. Both flags are cleared as they are used.
                            if (isNormalInput() && !isComposingWord && isCursorTrackingOn() && cursorResetEnabled) {
                                if (skipCursorReset) {
                                    skipCursorReset = false;
                                    resetPending = false;
                                } else {
                                    resetPending = true;
                                }
                            } else if (!deleteOnCommit) {
                                resetPending = false;
                            } else if (deletePending) {
                                deletePending = false;
                                resetPending = false;
                            } else {
                                resetPending = true;
                            }
                            // The composition is kept if nothing is composing (or isComposingWord
                            // is off) and the suggestions are not dirty and no reset is pending. It
                            // is also kept if the caret sits exactly at the end of the composing
                            // span. In every other case the code below clears the buffer and
                            // finishes composing in the editor.
                            if ((composingBuffer.length() <= 0 && composingSpannable.length() <= 0 || !isComposingWord) && !isSuggestionsDirty && !resetPending
                                    || newSelStart == candidatesEnd && newSelEnd == candidatesEnd) {
                                if (!isComposingWord && !isSecondaryVisible) {
                                    // Action 3 is cleared and then autoSpaceInserted is reset.
                                    // Action 8 resets autoSpaceInserted but leaves the action set.
                                    // Any other action leaves both alone.
                                    int action = InputTracker.getState();
                                    if (action != 3) {
                                        if (action != 8) {
                                            break check;
                                        }
                                    } else {
                                        InputTracker.reset();
                                    }
                                    autoSpaceInserted = false;
                                }
                                break check;
                            }
                            composingBuffer.setLength(0);
                            isComposingWord = false;
                            setHwReady(false);
                            hideAllPanels();
                            processInput();
                            InputTracker.reset();
                            if (ic != null) {
                                ic.finishComposingText();
                            }
                            isSuggestionsDirty = false;
                            break check;
                        }
                    }
                    // This point is reached when there is pending input, an English Latin field, a
                    // caret inside a word, or a non-empty composing buffer.
                    if (!hasBufferedInput()) {
                        // inputLocked is used up by the first selection update after it is set.
                        // That update sends no refresh and hides the custom-word popup instead.
                        if (!inputLocked) {
                            hideAllPanels();
                            scheduleCandidateRefresh();
                        } else {
                            inputLocked = false;
                            sendRefresh = false;
                        }
                    } else {
                        sendRefresh = false;
                    }
                    // Message 36 is removed before it is sent, so only one copy is ever queued.
                    if (sendRefresh) {
                        uiHandler.removeMessages(36);
                        uiHandler.sendMessage(uiHandler.obtainMessage(36));
                    } else {
                        KeyBoardPopupWindowManager.Companion.getInstance().hideAddCustomWordPopupWindow();
                    }
                    return;
                }
            }
            isSecondaryVisible = false;
            if (composingEmpty || !chineseMode || isModeOne() || autoCapsEnabled) {
                // The shift key follows the moved cursor (a sentence start); the keyboard's mode stays.
                scheduleDelayedUpdate();
            }
            if (candidateContainer2 != null) {
                CandidateCommands.getInstance().setSelecting(newSelStart != newSelEnd);
                AuthManager.getInstance().refresh();
            }
            if (keyboardState != null && keyboardState.getKeyboardMode() == 7) {
                boolean isSelection = newSelStart != newSelEnd;
                if (isSelection) {
                    CandidateCommands.getInstance().setSelecting(true);
                    autoDetectText();
                } else {
                    CandidateCommands.getInstance().setSelecting(false);
                }
                if (handwritingView != null) {
                    handwritingView.invalidate();
                }
            } else {
                uiHandler.removeMessages(36);
                uiHandler.sendMessage(uiHandler.obtainMessage(36));
            }

            if (keyboardView != null && composingBuffer.length() <= 0 && !isComposingWord) {
                // 搜索动作且未设置 IME_FLAG_NO_ENTER_ACTION
                if (keyboardState != null && (keyboardState.getImeOptions() & 0x400000FF) == 3 && !isEnglishLanguage()) {
                    setHwReady(false);
                }
            }

            if (isHandwritingShown() && getCandidateState3() == 1 && newSelEnd != candidatesEnd) {
                if (candidatesEnd != newSelEnd) {
                    finishComposingInput();
                    if (candidateView != null) {
                        scheduleCandidateRefresh();
                    }
                }
            } else if (isEnglishLanguage() && candidateViewVisible) {
                if (candidateView != null) {
                    candidateView.invalidate();
                }
            } else if (candidatesLocked) {
                if (candidateView != null && isChinese) {
                    scheduleCandidateRefresh();
                } else {
                    candidatesLocked = false;
                }
            }
        }
    }

    public void scheduleCandidateRefresh() {
        // Calls that arrive in quick succession collapse into one message 105, which fires 50 ms
        // after the last call.
        uiHandler.removeMessages(105);
        Message msg = Message.obtain();
        msg.what = 105;
        uiHandler.sendMessageDelayed(msg, 50L);
    }

    @Override
    public void onViewClicked(boolean focusChanged) {
        // After a click the lock is dropped, so the next selection update refreshes again.
        inputLocked = false;
        clickedText = null;
    }

    @Override
    public void showWindow(boolean showInput) {
        // The flag is set before super, so setCandidatesViewShown calls made while showing see the
        // keyboard as open.
        SwitchConfig.mKeyboardIsClosed = false;
        super.showWindow(showInput);
    }

    @Override
    public void hideWindow() {
		// The flag is set before super, so from here on setCandidatesViewShown does nothing.
		SwitchConfig.mKeyboardIsClosed = true;
        setPopupVisible(false);
        // An exception in any step skips every later step, including saving user data and
        // notifying listeners. Nothing is reported.
        try {
            super.hideWindow();

            GeekModeSpecialSettingsMiYuAct.clearPendingCopy();
            InputTracker.reset();
            isLongPressing = false;
            KeyboardSessionState.getInstance().clear();
            if(candidateRecycler != null){
                candidateRecycler.scrollToPosition(0);
            }
            if(CommonSymbolStore.getInstance().isDirty()) {
                CommonSymbolStore.getInstance().save();
            }
            resetViews();
            engine.saveUserData(getApplicationContext());
            DebugLogger.log("LatinIME    hideWindow     saveUserData  ", false, false);
            WebSearch.saveSearchKeywordHistory();
            setKeyboardShown(false);
            if (candidateView != null && candidateView.getEmojiMemoryOverflowState()) {
                keyboardState.resetKeyboards();
                candidateView.clearEmojiMemoryOverflow();
            }
            if (emojiTrimPending) {
                emojiTrimPending = false;
                emojiIndex = 0;
                keyboardState.resetKeyboards();
            }
            // Leaving auto caps puts the engine back into input mode 1.
            if (autoCapsEnabled) {
                autoCapsEnabled = false;
                engine.setSearchFlags(1);
            }
            isLocked = false;
            resetComposing();

            if("com.ralberen.keyboard".equals(getCurrentProcessName())) {
                // This event is logged off the UI thread, and only in the main process.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        AndromedaEventManager.Companion.get().publishEvent("event_keyboard_hide", (Bundle) null);
                    }
                });
            }
            // A copy, since a popup closed here removes its listener from the set.
            for (ServiceListener listener : new ArrayList<>(listeners)) {
                if (listener != null) {
                    listener.onServiceDetached(this);
                }
            }

            WebSearch.hideWindow();
        } catch (Exception e) {
        }
    }

    public void setInputDisabled(boolean flag, boolean isHWActive) {
        if (keyboardView != null)
            keyboardView.setKeyboardDisable(flag);

        // The handwriting overlay is updated only while its view is visible.
        if (null != handwritingView && handwritingView.getVisibility() == View.VISIBLE) {
            handwritingView.setOverlayState(flag, isHWActive);
        }
    }


    /**
     * 显示候选条
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        // Completions are ignored unless candidateVisible is set. A null array clears the
        // suggestions and stores null.
        if (candidateVisible) {
            this.completions = completions;
            if (completions == null) {
                showCandidates(null, false, false, false);
                return;
            }
            List<CharSequence> stringList = new ArrayList<CharSequence>();
            for (int i = 0; i < (completions != null ? completions.length : 0); i++) {
                CompletionInfo ci = completions[i];
                // Null entries are skipped, so the list can be shorter than the array.
                if (ci != null)
                    stringList.add(ci.getText());
            }
            showCandidates(stringList, true, true, true);
            composingText2 = null;
            // The override below never hides, so passing false has no effect.
            setCandidatesViewShown(shouldShowSuggestions() || candidateVisible);
        }
    }

    @Override
    public void setCandidatesViewShown(boolean shown) {
        // The argument is ignored. This can only show the candidates, and only while the input
        // view is shown and the keyboard is not closed.
        if (onEvaluateInputViewShown() && !SwitchConfig.mKeyboardIsClosed) {
            super.setCandidatesViewShown(true);
        }
    }

    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);

        if (GameKeyboardController.isGameMode) {
            // Setting the content top to the screen height keeps the app's content from being
            // resized in game mode.
            outInsets.contentTopInsets = AppContext.screenHeight;

            if (GameKeyboardController.hasGameBar) {
                if (inputTimer != null && inputTimer.getGameModeHelper() != null) {
                    int gameBarWidth = inputTimer.getGameModeHelper().getBarWidth();
                    int keyboardHeight = getKeyboardViewHeight() + getCandidateHeightPx2();
                    keyboardHeight += GameKeyboardController.toolbarHeightPx - gameBarWidth;
                    // Example: visible top 1200, insetOffset 0, keyboard 600 + candidates 120 +
                    // toolbar 40 - bar width 100 = 660, extraInset 0. The result is -1200 - 660
                    // = -1860.
                    outInsets.visibleTopInsets = -outInsets.visibleTopInsets - insetOffset - keyboardHeight + CandidateThemeApplier.extraInset;
                    return;
                }
            }
            outInsets.visibleTopInsets = -outInsets.visibleTopInsets - insetOffset;
        } else if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
            // If the visible top has moved since the previous call, the gif popup position is
            // reset. The first call, while cursorPosition is still 0, never resets it.
            if (cursorPosition != 0 && cursorPosition != outInsets.visibleTopInsets) {
                gifPopYValue = -10000;
            }
            if (GifStorage.isSwitchOn()) {
            } else {
                // The content area is raised by the assist page. Example: visible top 1000, page
                // height 300, extra 20 gives a content top of 720.
                if (isEmojiPage) {
                    outInsets.contentTopInsets = outInsets.contentTopInsets - AssistPageManager.INSTANCE.getPageHeight() + CandidateSettings.getInstance().getExtraHeight();
                } else {
                    if(fullscreenInsetsPending)
                        outInsets.contentTopInsets = outInsets.contentTopInsets - AssistPageManager.INSTANCE.getPageHeight() + CandidateSettings.getInstance().getExtraHeight();
                }
            }
            // This is stored for the comparison on the next call.
            cursorPosition = outInsets.visibleTopInsets;
        }
    }
    // ---- piece .7 ----

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(ExternalKeyboardUtil.INSTANCE.needExchangeKeyCode(this, keyCode)){
			return true;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			// Arrow keys are consumed while the tutorial is shown.
			if (tutorial != null) {
				return true;
			}
			break;
		}
		case KeyEvent.KEYCODE_BACK:
			// Only the first back press is handled here. A showing popup consumes it, otherwise
			// the tutorial is closed and cleared.
			if (event.getRepeatCount() == 0 && keyboardView != null) {
				if (keyboardView.isPopupShowing()) {
					return true;
				} else if (tutorial != null) {
					tutorial.close();
					tutorial = null;
				}
			}

			// Reached on every back press that is not consumed above, including repeats.
			if (inputTimer != null)
				inputTimer.cancelPending();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			if (tutorial != null) {
				return true;
			}
			if(keyboardView !=null && keyboardView.isShown() && keyboardView.isShifted()){
				// Arrow key-ups are resent to the editor as a rebuilt event with a fixed meta
				// state and then consumed, so the framework never handles the original.
				KeyEvent ke = new KeyEvent(event.getDownTime(),
						event.getEventTime(), event.getAction(),
						event.getKeyCode(), event.getRepeatCount(),
						event.getDeviceId(), event.getScanCode(),
						65);
				InputConnection ic = getCurrentInputConnection();
				if(ic!=null){
					ic.sendKeyEvent(ke);
				}
				return true;
			}
		}
            break;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void refreshCandidateState() {
		if (keyboardState != null) {
			int arg0 = keyboardState.getFirstIndex();
			int arg1 = keyboardState.getLastIndex();
			keyboardState.updateState(arg0, arg1, (composingEnabled && isFolded));
		}
	}

	public void initCandidateSettings() {
		if (keyboardState == null) {
			keyboardState = new KeyboardState(this, this, enabled);
		}

		keyboardState.setLanguageSwitcher(inputState);

		keyboardState.applyState(true, enabled);
	}

	/** The cloud query's callers ask this: the candidate flag that shouldShowPredictions reads
	 * (composing2 is the full-keyboard editor's flag, set only where predictions are off). */
	public boolean isComposing2() {
		return isComposingNow();
	}

	private void updateComposing(CharSequence cs) {
		try{
			// Returns before commitPending is set, so updates arriving during a partial commit
			// leave every field unchanged.
			if (inPartialCommit) {
				return;
			}
			boolean updateCandidate = true;
			// Set even when there is no input connection, because the null check comes after it.
			commitPending = true;

			InputConnection ic = getCurrentInputConnection();
			if (ic == null) {
	            return;
	        }

			if (handwritingRequested) {

				updateComposingKey();
				return;
			} else if (isEnglishLanguage() && isComposingWord) {
				composingText2 = cs;
				if (isEnglishSuggesting() || composing2) {
					ic.setComposingText(cs, 1);
				}
			} else if (isChineseLanguage() && isComposingWord) {

				if (isCandidateAllowed() && cs.length() > 0) {
					// Merge extra single quotes
					cs = cs.toString().replaceAll("'{2,}", "'");
					// Underline the fixed part when the buffer holds leading text or fixed text exists
	                if ((activeBufferIndex >= 0 && bufferOffset > 0) || hasFixedText()) {
						// The spannable is reused between calls, so its text and spans must both
						// be cleared before appending the new composing text.
						composingSpannable.clear();
						composingSpannable.clearSpans();
						composingSpannable.append(cs);
						// The underline runs from bufferOffset to bufferOffset plus the commit
						// buffer length (inline completion only), capped at the text length. With
						// offset 2, buffer 3 and text length 4, it covers [2,4).
						int end = bufferOffset;
	                    if (SettingsStore.isInlineCompletion()) {
							end += commitBuffer.length();
						}

						end = Math.min(end, composingSpannable.length());
						if (end > bufferOffset) {
							if (hasFixedText()) {
								if (!suppressAutoCap) {

									if (!underlineSuppressed) {
										composingSpannable.setSpan(underlineSpan, bufferOffset, end, 0);
									}

								}

							}
						}

						cs = composingSpannable;
					}

					if (SettingsStore.isInputCorrectEnabled()) {
						applyAutoCorrect();

					}

				}
				composingText2 = cs;
				if (composing2) {
					if (isFullKeyboard) {
						if (!isChineseLayout()) {
							CharSequence displayText = buildDisplayText(false,
									false, false);
							ic.setComposingText(SymbolManager.getHeadStringForOctopusEdit()+displayText+SymbolManager.getHeadStringForOctopusEdit(),1);
						}
					} else {
						String ends = cs.toString();
						// The editor gets 'v' in place of 'ü', for example "lü" becomes "lv".
						// composingText2 keeps the original.
						ends = ends.replace('ü', 'v');
						ic.setComposingText(ends, 1);
					}
				}
			} else {
				// Other languages write the text straight through and skip the cursor and
				// ComposingManager updates.
				updateCandidate = false;
				composingText2 = cs;

				ic.setComposingText(cs, 1);
			}

			if (updateCandidate) {
				if (candidateView != null) {

					if (ComposingManager.getInstance().isCursorMode() && ComposingManager.getInstance().getPendingCursor() < 0) {
						int selectionStart = ComposingManager.getInstance().getSelectionStart();
						int position;
						// 65535 means "no pending position". A stored key position is used once
						// and reset, so later updates fall back to the selection start.
						if (lastKeyCode < 65535) {
							position = lastKeyCode;
							lastKeyCode = 65535;
						} else {
							position = selectionStart;
						}
						int maxPos = getCursorPosition();
						int len = composingText2.length();
						// Clamps the cursor to the range from getCursorPosition() to the composing
						// length, and the lower bound is checked first. With maxPos 2 and len 6, 9
						// becomes 6 and 1 becomes 2.
						if (position < maxPos) {
							position = maxPos;
						} else if (position > len) {
							position = len;
						}
						if (selectionStart != position) {

							ComposingManager.getInstance().setCursor(position);
						}
					}

				}

				ComposingManager.getInstance().setComposingText(composingText2);
			}
		}catch(Exception e){
		}
	}

	/**
	 * The first call replays the stored composing text. Once getCandidateIndex or this method has
	 * set composingPrepared, later calls restore instead.
	 */
	public void refreshComposing() {
		if (!composingPrepared) {
			composingPrepared = true;
			candidateIndex3 = -1;
			updateComposing(composingText2);
		} else {

			ComposingManager.getInstance().restoreComposing();
		}
	}
	
	public void getCandidateIndex() {
		try {
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				ComposingManager.getInstance().setComposingActive(true);

				if (composingText2 != null) {

					// Clears the editor's composing region by replacing it with empty text, which
					// drops it rather than finishing it.
					ic.setComposingText("", 1);
					composingText2 = null;
				}
				lastKeyCode = 65535;

				isComposingWord = false;

				composingBuffer.setLength(0);

				activeBufferIndex = -1;

				composingSpannable.clear();

				composingPrepared = true;
				candidateIndex3 = 0;
			}
		} catch (Exception e){
			BugTagsManager.getInstance().sendException(e);
		}
	}

	/**
	 * The spannable takes precedence over composingBuffer. Spans are stripped so only plain text
	 * is committed. lastLength and CommitHistory are updated even without a connection.
	 */
	private void commitPendingText(InputConnection ic) {
		if (isComposingWord) {
			CharSequence currentText = null;
			isComposingWord = false;
			if ((activeBufferIndex >= 0 || isCandidateHidden()) && composingSpannable.length() > 0) {

				if (ic != null) {
					composingSpannable.clearSpans();
					commitText(ic, composingSpannable.toString());
					
					currentText = composingSpannable.toString();
				}
				lastLength = (composingSpannable.length());
				CommitHistory.record(composingSpannable);
				resetComposition();

			} else if (composingBuffer.length() > 0) {
				if (ic != null) {
					currentText = composingBuffer.toString();

					// Chinese uses autoCapsEnabled here and other languages use !composingEmpty.
					// When true, the first suggestion replaces the raw buffer.
					if (isChineseLanguage() ? autoCapsEnabled
							: !composingEmpty) {
						if (candidateView != null) {
							List<CharSequence> suggestions = candidateView
									.getSuggestions();
							if (suggestions != null && suggestions.size() > 0) {
								currentText = suggestions.get(0);
								commitText(ic, currentText);
							} else {
								// With no suggestions the composing text is left in the editor as
								// typed, and currentText stays as the raw buffer.
								ic.finishComposingText();
							}
						} else {
							commitText(ic, composingBuffer);
						}
					} else {
						commitText(ic, composingBuffer);
					}
				}
				lastLength = (composingBuffer.length());
				CommitHistory.record(composingBuffer);
			}
			// Word frequency is saved only when text was actually taken for commit.
			if (currentText != null) {
				
				CandidateTracker.getInstance().recordCommit();
				saveWordFrequency(currentText, 1);
			}
			processInput();
			
			setHwReady(false);
		} else if (candidateViewReady) {
			hideAllPanels();
			resetCandidateState();
		} else {
            if (isCandidateAllowed() && isInputOne()) {
			    resetCandidateState();
            }
		}
	}

	public void setPendingComposing(CharSequence cs) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null || cs == null) {
            return;
        }
		setComposing(ic, cs);
		pendingComposingText = cs;
        // Snapshot of up to 5 characters before the cursor, taken after the composing text is set.
        textBeforeCursor = ic.getTextBeforeCursor(5, 0);
	}

	public void setComposing(InputConnection ic, CharSequence cs) {
		ic.setComposingText(cs, 1);
	}

	public void updateComposingWord(CharSequence cs) {
		commitText(cs, false, false);
	}

	public void commitText(CharSequence text, boolean shouldSaveClicked, boolean inputStage) {
		// Logged before the preview, null and empty checks, so ignored commits are recorded too.
		InputRecorder.recordInput(logger, text, false, false, false, true, false,
				inputState.getLanguage(), inputType, currentEnglishType);

		if (checkPreviewMode(true)) {
			return;
		}

		InputConnection ic = getCurrentInputConnection();

		if (ic == null || text == null || text.length() == 0) {
			return;
		}
		// The duplicate check reads the editor before the new text is committed.
		if (isGestureEnabled(true)) {
			deleteDuplicateSymbol(ic, text);
		}

		commitText(ic, text);

		if (shouldSaveClicked) {
			clickedText = text;
		}

		if (inputStage) {
			hideAllPanels();
			resetCandidateState();
		}
	}

	public void hideAndReset() {
		hideAllPanels();
		resetCandidateState();
	}

	public void scheduleDelayedUpdate() {
		// Removing first coalesces repeated calls into one message, 100 ms after the last one.
		uiHandler.removeMessages(MSG_DELAYED_UPDATE);
		uiHandler.sendMessageDelayed(
				uiHandler.obtainMessage(MSG_DELAYED_UPDATE), 100);
	}

	/**
	 * Update caps state to show caps or not.
	 */
	public void updateCapsState(EditorInfo ei) {
		InputConnection ic = getCurrentInputConnection();
		// A true value skips the caps update below. It starts true for Chinese without auto caps.
		boolean ret = isChineseLanguage() && !autoCapsEnabled;

		if (!composingEmpty) {
			if (canAutoCommit(true)) {
				ret = true;
			} else if (isModeOne()) {
				ret = false;
			} else if (!ret) {
				ret = isEnglishMode() && isComposingEnabled();
			}
		}

        if (ei != null && keyboardView != null && keyboardState.isActive() &&
                ic != null && !ret) {
            // Caps is shown when caps lock is on or the editor reports a nonzero caps mode.
            keyboardView.setShifted(capsLockOn || getCapsMode(ic, ei) != 0);
            if (!composingEmpty) {
                updateShiftKeyState(capsLockOn || getCapsMode(ic, ei) != 0);
            }
        }

        // In gesture mode or mode one, shift follows caps lock alone and overrides the value set
        // above.
        if (isGestureEnabled(true) || isModeOne()) {
            updateShiftKeyState(capsLockOn);
        }

		if (autoCapsEnabled) {
			updateNumberKey(true);
		}
	}

	private int getCapsMode(InputConnection ic, EditorInfo ei) {
		EditorInfo attr = getCurrentInputEditorInfo();
		// Chinese never reports a caps mode.
		if (engine.isChineseLanguage()) {
			return 0;
		}

		// The editor is queried only when auto caps is on (the auto_cap setting) and the field has
		// an input type other than TYPE_NULL.
		return (autoCapSetting && attr != null && attr.inputType != InputType.TYPE_NULL) 
				? ic.getCursorCapsMode(ei.inputType) : 0;

	}

	private void replaceSpaceBeforeSymbol() {
		// Turn " x" into "x " when x is a symbol
		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		CharSequence before = ic.getTextBeforeCursor(2, 0);
		if (before != null && before.length() == 2 && before.charAt(0) == ' ' &&

				(isSymbolChar(before.charAt(1)))) {
			// Batched so the delete and the reinsert reach the editor as one change, for example "
			// ," becomes ", ".
			ic.beginBatchEdit();
			ic.deleteSurroundingText(2, 0);

			commitText(ic, before.charAt(1) + " ");
			ic.endBatchEdit();

			updateCapsState(getCurrentInputEditorInfo());

			autoSpaceInserted = true;
		}
	}

	private void collapseEllipsis() {
		// Turn ". ." into " .."
		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		// Deletes three characters and inserts three, so the text length is unchanged.
		CharSequence before = ic.getTextBeforeCursor(3, 0);
		if (before != null && before.length() == 3 && before.charAt(0) == '.'
				&& before.charAt(1) == ' ' && before.charAt(2) == '.') {
			ic.beginBatchEdit();
			
			ic.deleteSurroundingText(3, 0);
			commitText(ic, " ..");
			ic.endBatchEdit();
			updateCapsState(getCurrentInputEditorInfo());
		}
	}

	private void insertSpaceAfterWord() {
		// Replace "x  " with "x. "
		if (candidateCount == 0)
			return;
		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		CharSequence before = ic.getTextBeforeCursor(3, 0);
		if (before != null && before.length() == 3
				&& Character.isLetterOrDigit(before.charAt(0))
				&& before.charAt(1) == ' ' && before.charAt(2) == ' ') {
			ic.beginBatchEdit();

			// Deletes only the two spaces and keeps the letter or digit.
			ic.deleteSurroundingText(2, 0);
			commitText(ic, ". ");
			ic.endBatchEdit();
			
			updateCapsState(getCurrentInputEditorInfo());

			autoSpaceInserted = true;
		}
	}
	
	private void deleteDuplicateSymbol(InputConnection ic, CharSequence text) {
		if (ic == null)
			return;

		if (!TextUtils.isEmpty(text)) {
			String s = text.subSequence(0, 1).toString();
			char c = s.charAt(0);
			String symbols = "";

			if (isGestureEnabled(false)) {
				symbols += ".@:";
			}
			// Only the first character of the text is checked, and only when gestures are enabled.
			// A '.', '@' or ':' typed after the same character replaces it instead of doubling it.
			if (symbols.length()>0 && symbols.contains(s)) {
				CharSequence before = ic.getTextBeforeCursor(1, 0);
				if (before != null && before.length() == 1
						&& before.charAt(0) == c) {
					ic.deleteSurroundingText(1, 0);
				}
			}
		}
	}

	private void deleteSpaceBeforeCursor() {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		CharSequence before = ic.getTextBeforeCursor(1, 0);
		if (before != null && before.length() == 1 && before.charAt(0) == ' ') {
			ic.deleteSurroundingText(1, 0);
		}
	}

	public boolean onSpecialKey(String key) {
		hideCandidateDialog();
		return true;
	}

	public static boolean isNotGeek() {
		return !GeekMiYuAct.Companion.isGeekEnabled();
	}

	public static boolean isNotGeekTrial() {
		return !GeekMiYuAct.Companion.isGeekTrialEnabled();
	}

	private boolean isWordChar(int k) {
		// Digits and word keys count only while composing with nothing pending. Digits also count
		// when the service is disabled.
		if (!composingEmpty && !keyboardState.hasPending()) {
			if (Character.isDigit(k) || CandidateProvider.isWordKey(inputState, k))
				return true;
		}
		if (!enabled) {
			if (Character.isDigit(k))
				return true;
		}
		if (Character.isLetter(k))
			return true;
		// Apostrophe counts as a word character for Simplified Chinese
		return inputState.getLocale().equals(Locale.SIMPLIFIED_CHINESE) && k == '\'';
	}

	public Engine getEngine() {
		return engine;
	}

	private boolean isEngineReady() {
		return engine.isSmartLanguage();
	}

	public boolean isSpecialInputType() {
		return cachedCursor == 2 || cachedCursor == 4|| cachedCursor == 3;
	}

	@Override
	public void onKeyInput(int primaryCode, int[] keyCodes) {
		onKeyEvent(primaryCode, keyCodes, -1, -1, -1,null);
	}
    // ---- piece .8 ----

    /**
     * Handles one key press. It records touch and timing, maps composite codes to a handled code,
     * dispatches, and then runs shared post-processing unless a branch returned.
     */
    @Override
    public void onKeyEvent(int primaryCode, int[] keyCodes, int modeFlags, int touchX, int touchY, Keyboard.Key key) {
        // Recomputed on every key, so it holds only for the press being handled.
        this.isFlinging2 = primaryCode == -123 || primaryCode == -101;
        if (primaryCode == 32 && DebugConfig.enabled) {
            InputTraceRecorder.Companion.getInstance().flushInputLog();
        }
        if (this.logger != null) {
            this.logger.logLetterKey(primaryCode);
        }
        // Enter (10) and cancel (-3) both reset the phrase repository.
        if (primaryCode == 10 || primaryCode == -3) {
            PhraseRepository.getInstance().reset();
        }
        // Drops any queued message 8, so one queued by an earlier key does not run after this one.
        if (this.autoPunctuationEnabled) {
            this.uiHandler.removeMessages(8);
        }
        this.lastTouchX = touchX;
        this.lastTouchY = touchY;
        // uptimeMillis is monotonic, so wall-clock changes cannot break the 300 ms window.
        long now = SystemClock.uptimeMillis();
        // Repeat counters only survive presses that follow each other within 300 ms.
        if (now > this.lastKeyTime + 300L) {
            this.backspaceCount = 0;
            this.shiftCount = 0;
        } else {
            // Inside the window, only a repeated delete (-5) keeps backspaceCount and only a
            // repeated shift (-1) keeps shiftCount. For example, shift at 0 ms and again at 250 ms
            // reaches shiftCount 2 and locks caps. A second shift at 400 ms starts the count over.
            if (primaryCode != -5) {
                this.backspaceCount = 0;
            }
            if (primaryCode != -1) {
                this.shiftCount = 0;
            }
        }
        if (this.candidateView != null) {
            this.candidateView.dismissPreview();
        }
        // In Chinese mode, keys the candidate provider does not claim first go to
        // tryHandleCharacter. A space is excluded when auto space is allowed. Normal dispatch
        // below still runs afterwards.
        if (this.chineseMode && !isNumberKeyboard() && !candidateProvider.matchesKey(inputState, primaryCode)
                && (!isAutoSpaceAllowed(true) || primaryCode != 32)) {
            tryHandleCharacter(primaryCode, keyCodes);
        }

        // Map composite keys to the code that is actually handled.
        int keyCode;
        boolean isSpecialKey;
        // isSpecialKey marks a code substituted by this mapping. Later it decides whether Enter
        // also sends its raw char and whether a space follows a committed candidate.
        if (primaryCode == -127) {
            if (!canShowCandidates() || this.isComposing() || this.isSpecialInput || !this.isComposingWord) {
                keyCode = -126;
            } else {
                keyCode = 32;
            }
            isSpecialKey = true;
        } else if (primaryCode == -121) {
            keyCode = this.canShowWordSuggestions() ? -132 : 10;
            isSpecialKey = true;
        } else if (primaryCode == -132 ? this.canShowWordSuggestions()
                : (primaryCode != -133 && primaryCode != -134) || this.isComposingEnabled()) {
            keyCode = primaryCode;
            isSpecialKey = false;
        } else {
            keyCode = 32;
            isSpecialKey = true;
        }

        // In geek mode these keys become -125 and so clear all input. The clear hint further down
        // checks primaryCode, not keyCode. A -126 or -123 remapped here therefore clears without
        // showing the hint.
        if (GeekMiYuAct.Companion.isGeekEnabled()
                && (keyCode == -126 || this.isComposingWord && keyCode == -123 && keyCodes != null && keyCodes.length > 0
                && keyCodes[0] == 46)
                && this.inputType != 2 && !this.isSpecialInput) {
            keyCode = -125;
        }

        // Set before dispatch, so the early-return paths below still count as the last press for
        // the 300 ms repeat window.
        this.lastKeyTime = now;
        // Dispatch runs inside this labelled block. Paths that break out of it fall through to the
        // shared post-processing after the block (panel reset, keyboard state, logging). Paths
        // that return skip all of it.
        handled: {
            if (keyCode != -128) {
                if (keyCode != -117) {
                    if (keyCode != -101) {
                        if (keyCode != 9) {
                            // -120 has no action of its own here. It only runs the shared
                            // post-processing below.
                            if (keyCode != -120) {
                                if (keyCode != -119) {
                                    if (keyCode != -6) {
                                        if (keyCode != -5) {
                                            // -3 is Keyboard.KEYCODE_CANCEL. The phrase repository
                                            // was already reset for it above.
                                            if (keyCode == -3) {
                                                closeKeyboard();
                                                break handled;
                                            }
                                            // -2 is Keyboard.KEYCODE_MODE_CHANGE. With mode
                                            // switching off, it opens the symbol keyboard instead.
                                            if (keyCode == -2) {
                                                if (!this.modeSwitchEnabled) {
                                                    switchToSymbolLayout(false);
                                                    break handled;
                                                }
                                                updateKeyboardState();
                                                break handled;
                                            }
                                            // -1 is Keyboard.KEYCODE_SHIFT. While composing, it
                                            // goes to handleKeyPress as char 46 with the code list
                                            // {-1} and does not touch the shift state.
                                            if (keyCode == -1) {
                                                if (this.isComposing()) {
                                                    handleKeyPress(46, new int[]{-1});
                                                    break handled;
                                                }
                                                // In quick-caps mode one tap locks caps, and a tap
                                                // while locked toggles shift.
                                                if (isQuickCapsMode()) {
                                                    if (!this.capsLockOn) {
                                                        lockCaps();
                                                        break handled;
                                                    }
                                                    toggleShift();
                                                    break handled;
                                                }
                                                // A second shift tap in a row locks caps.
                                                this.shiftCount++;
                                                // The count restarts so a third tap begins a new
                                                // pair. With caps already locked, the second tap
                                                // toggles shift instead.
                                                if (this.shiftCount > 1) {
                                                    this.shiftCount = 0;
                                                    if (!this.capsLockOn) {
                                                        lockCaps();
                                                        break handled;
                                                    }
                                                }
                                                // One tap shifts the next letter (handleKeyPress lets it
                                                // go), the caps update a typed space queued no longer
                                                // undoing it; with caps locked it unlocks.
                                                if (!this.capsLockOn) {
                                                    toggleShift2();
                                                    break handled;
                                                }
                                                toggleShift();
                                                break handled;
                                            }
                                            // Breaking clearKey skips to setting clearMode to 2
                                            // and then into the delete path. Breaking
                                            // composingKeys, or a plain break from the outer
                                            // switch, goes to the shared block that follows the
                                            // switch.
                                            clearKey: {
                                                composingKeys: switch (keyCode) {
                                                    // -139 and -138 send DPAD_RIGHT and DPAD_LEFT and
                                                    // return without any post-processing.
                                                    case -139:
                                                        sendDownUpKeyEvents(22);
                                                        return;
                                                    case -138:
                                                        sendDownUpKeyEvents(21);
                                                        return;
                                                    case -137:
                                                        break clearKey;
                                                    case -136:
                                                        DrawableUtils.showIconPopup(appContext, "        ",
                                                                resources.getDrawable(R.drawable.ic_move_cursor_to_right), 0,
                                                                -1, -1, -1, -1, 81, true, -1, false);
                                                        // The cursor moves in the editor only when not
                                                        // composing and not blocked under pinyin. Otherwise
                                                        // it moves within the composition or the candidate
                                                        // selection. Nothing moves if there is no candidate
                                                        // view.
                                                        if (!this.isComposingWord && (!SettingsStore.isPinyinActive() || !this.isBlocked)) {
                                                            sendDownUpKeyEvents(22);
                                                        } else if (this.candidateView != null) {
                                                            if (ComposingManager.getInstance().isCursorMode()) {
                                                                ComposingManager.getInstance().moveCursor(true);
                                                            } else {
                                                                this.candidateView.moveSelection(true);
                                                                commitSelectedCandidate();
                                                            }
                                                        }
                                                        if (SettingsStore.isGeekUseStatus()) {
                                                            SettingsStore.setMoveCursorIden(false);
                                                            clearSpaceKeyState();
                                                        }
                                                        return;
                                                    case -135:
                                                        DrawableUtils.showIconPopup(appContext, "        ",
                                                                resources.getDrawable(R.drawable.ic_move_cursor_to_left), 0,
                                                                -1, -1, -1, -1, 81, true, -1, false);
                                                        // Mirror of the right-move key, using DPAD_LEFT (21)
                                                        // instead of DPAD_RIGHT (22).
                                                        if (!this.isComposingWord && (!SettingsStore.isPinyinActive() || !this.isBlocked)) {
                                                            sendDownUpKeyEvents(21);
                                                        } else if (this.candidateView != null) {
                                                            if (ComposingManager.getInstance().isCursorMode()) {
                                                                ComposingManager.getInstance().moveCursor(false);
                                                            } else {
                                                                this.candidateView.moveSelection(false);
                                                                commitSelectedCandidate();
                                                            }
                                                        }
                                                        if (SettingsStore.isGeekUseStatus()) {
                                                            SettingsStore.setMoveCursorIden(false);
                                                            clearSpaceKeyState();
                                                        }
                                                        return;
                                                    // Reached only while composing is enabled, because
                                                    // otherwise -134 was mapped to space. It returns
                                                    // without any post-processing.
                                                    case -134:
                                                        return;
                                                    // Reached only while composing is enabled. Preview
                                                    // mode consumes the key but still runs the
                                                    // post-processing. The other paths return, so the
                                                    // panel reset is repeated here.
                                                    case -133:
                                                        if (this.checkPreviewMode(false)) {
                                                            break handled;
                                                        }
                                                        if (this.autoPunctuationEnabled && (this.hasPrediction || this.isBlocked)) {
                                                            this.hideAllPanels();
                                                            this.candidateState = 0;
                                                            this.setCandidateState(this.candidateState);
                                                            this.showCandidates(null, false, false, false);
                                                        }
                                                        this.updateSpaceKey(true);
                                                        // isShiftLocked is static, so its value is shared by
                                                        // every instance of the service.
                                                        if (!isShiftLocked) {
                                                            KeyBoardPopupWindowManager.Companion.getInstance()
                                                                    .showPopupWindowVoice();
                                                        }
                                                        UserExpCollector.setLogLevel(103);
                                                        return;
                                                    // Reached directly or from -121, and only while
                                                    // predictions can show. Message 8 queued here is
                                                    // removed at the start of the next key when auto
                                                    // punctuation is on.
                                                    case -132:
                                                        if (this.checkPreviewMode(false)) {
                                                            break handled;
                                                        }
                                                        if (this.isBlocked) {
                                                            this.uiHandler.sendMessage(this.uiHandler.obtainMessage(8));
                                                        }
                                                        this.refreshKeyboardDialog();
                                                        break handled;
                                                    case -131:
                                                        break;
                                                    // Assumes keyCodes is non-null. In composing mode
                                                    // every code is joined into one string, so {104,
                                                    // 105} becomes "hi". Otherwise only the first code
                                                    // is committed, uppercased while shifted.
                                                    case -130: {
                                                        InputConnection ic = this.getCurrentInputConnection();
                                                        if (ic != null) {
                                                            if (this.isComposingWord) {
                                                                // The auto-space decision is read before onTextInput
                                                                // runs, so it reflects the state when the key
                                                                // arrived.
                                                                boolean addSpace = this.isCandidateVisible
                                                                        && this.autoSpaceAfterPunct && this.engine.isSpaceLanguage();
                                                                String text = "";
                                                                for (int index = 0; index < keyCodes.length; index++) {
                                                                    text = text + String.valueOf((char) keyCodes[index]);
                                                                }
                                                                this.onTextInput(text);
                                                                if (addSpace) {
                                                                    this.sendSpaceAndUpdate();
                                                                    this.autoSpaceInserted = true;
                                                                }
                                                            } else {
                                                                String text = String.valueOf((char) keyCodes[0]);
                                                                this.commitText(ic,
                                                                        this.keyboardView.isShifted() ? text.toUpperCase() : text);
                                                            }
                                                        }
                                                        break handled;
                                                    }
                                                    default:
                                                        switch (keyCode) {
                                                            case -125:
                                                                break clearKey;
                                                            case -124:
                                                                if (!this.isComposingWord) {
                                                                    handleKeyPress(49, keyCodes);
                                                                }
                                                                break;
                                                            // With key codes, the first code is typed as text
                                                            // and the method returns. Without them, it joins
                                                            // -131 in the shared composing block.
                                                            case -123:
                                                                if (keyCodes != null && keyCodes.length > 0) {
                                                                    boolean addSpace = this.isCandidateVisible
                                                                            && this.autoSpaceAfterPunct && this.engine.isSpaceLanguage();
                                                                    this.onTextInput(String.valueOf((char) keyCodes[0]));
                                                                    if (addSpace) {
                                                                        this.sendSpaceAndUpdate();
                                                                        this.autoSpaceInserted = true;
                                                                    }
                                                                    return;
                                                                }
                                                                break composingKeys;
                                                            // This key first ends an open composition and then
                                                            // switches language. When a composition stays open,
                                                            // it switches only for the buffers checked below.
                                                            case -122:
                                                                this.hideClipboardCandidates();
                                                                if (this.canShowGeekMenu() && (this.isComposing() || this.isInputOne())) {
                                                                    this.handleKeyPress(48, new int[]{-1});
                                                                    break;
                                                                }
                                                                if (this.isComposingWord && (this.isNonEnglishSuggestion(true)
                                                                        || this.canAutoCommit(true) || this.isChineseLayout())) {
                                                                    this.previousInputMode = this.inputMode;
                                                                    this.engine.setCandidateIndex(-1);
                                                                    this.handleSpace(true);
                                                                    this.isComposingWord = false;
                                                                }
                                                                // Any branch above that committed the composition
                                                                // sets isComposingWord to false, so it always returns
                                                                // here. The checks below only run while a
                                                                // composition is still open and none of those three
                                                                // conditions held.
                                                                if (!this.isComposingWord) {
                                                                    if (isChineseSimplified()) {
                                                                        applyLanguageChange(false, false);
                                                                    } else {
                                                                        applyLanguageChange(true, false);
                                                                    }
                                                                    return;
                                                                }
                                                                if (!this.isCandidateAllowed() && !this.isSpecialInput
                                                                        && (!this.isEnglishSuggestion(true) || !this.defaultChinese)) {
                                                                    break;
                                                                }
                                                                if (!this.isComposing()) {
                                                                    // The language is left as is when the buffer's first
                                                                    // key is '1' with more keys after it, or when it
                                                                    // contains "0", "11" or ".". Examples are "12" and
                                                                    // "405". This applies only when one of the two
                                                                    // commit conditions that follow also holds.
                                                                    if (this.inputBuffer.length() > 0 && (this.inputBuffer.getText()
                                                                            .charAt(0) == '1' && this.inputBuffer.length() > 1
                                                                            || this.inputBuffer.getText().toString().contains("0")
                                                                            || this.inputBuffer.getText().toString().contains("11")
                                                                            || this.inputBuffer.getText().toString().contains("."))
                                                                            && (this.isChineseCandidateAllowed(true, true) && this.isSpecialInput
                                                                            || this.isEnglishSuggestion(true) && this.defaultChinese)) {
                                                                        break;
                                                                    }
                                                                    if (isChineseSimplified()) {
                                                                        applyLanguageChange(false, false);
                                                                    } else {
                                                                        applyLanguageChange(true, false);
                                                                    }
                                                                }
                                                                UserExpCollector.setLogLevel(this.isLayoutChanged() ? 11 : 0);
                                                                break;
                                                            default:
                                                                switch (keyCode) {
                                                                    case -115:
                                                                        processKeyCode(5);
                                                                        break;
                                                                    case -114:
                                                                        if (this.keyboardState.getLayoutType() == 3) {
                                                                            handleLayoutKey(true);
                                                                        }
                                                                        break;
                                                                    case -113:
                                                                    case -112:
                                                                        break;
                                                                    case -111:
                                                                        switchToSymbolLayout(false);
                                                                        break;
                                                                    case -110:
                                                                        toggleCandidatePanel();
                                                                        break;
                                                                    case -109:
                                                                        keyboardState.showPanel(3, false);
                                                                        break;
                                                                    case -108:
                                                                        if (this.canAutoCommit(true)) {
                                                                            setSingleWord(!singleWordMode);
                                                                            break;
                                                                        }
                                                                        handleKeyPress(keyCode, keyCodes);
                                                                        break;
                                                                    default: {
                                                                        boolean gestureEnabled = isGestureEnabled(true);
                                                                        // Any key but Enter clears the auto-space flag, so
                                                                        // Enter leaves it as the previous key set it.
                                                                        if (keyCode != 10) {
                                                                            this.autoSpaceInserted = false;
                                                                        } else if (this.autoSwitchPending) {
                                                                            hideAllPanels();
                                                                            resetCandidateState();
                                                                        } else if (this.isComposingWord && !gestureEnabled) {
                                                                            // Enter commits the raw composing text.
                                                                            this.inputLocked = false;
                                                                            String composeText = buildComposingText(false, true).toString();
                                                                            // Lowercased only when candidates are allowed.
                                                                            // Otherwise the composition is committed with its
                                                                            // case unchanged.
                                                                            if (isCandidateAllowed()) {
                                                                                composeText = composeText.toLowerCase();
                                                                            }
                                                                            // A composition made only of punctuation is not
                                                                            // committed on Enter.
                                                                            if (!CandidateSettings.getInstance().isPunctuation(composeText)) {
                                                                                commitText(getCurrentInputConnection(), composeText);
                                                                            }
                                                                            // keyCode 10 with isSpecialKey set can only come
                                                                            // from -121 mapped without predictions. Its newline
                                                                            // char is then sent after the composed text.
                                                                            if (isSpecialKey) {
                                                                                sendKeyChar((char) keyCode);
                                                                            }
                                                                            resetCandidateState();
                                                                            return;
                                                                        }
                                                                        // In cursor mode only a real space press confirms
                                                                        // the cursor. A space produced by the mapping above
                                                                        // is dropped.
                                                                        if (keyCode == 32) {
                                                                            if (ComposingManager.getInstance().isCursorMode()) {
                                                                                if (primaryCode == 32) {
                                                                                    ComposingManager.getInstance().confirmCursor();
                                                                                }
                                                                                return;
                                                                            }
                                                                            // With an auto-switch pending, the panels are reset
                                                                            // and the space still falls through to ordinary key
                                                                            // handling.
                                                                            if (this.autoSwitchPending) {
                                                                                hideAllPanels();
                                                                                resetCandidateState();
                                                                            } else if (this.isComposingWord || isCandidateAllowed() && isInputOne()
                                                                                    || SettingsStore.isPinyinActive() && this.isBlocked) {
                                                                                // Space commits the selected candidate.
                                                                                List<CharSequence> suggestions = this.candidateView.getSuggestions();
                                                                                ArrayList<Integer> wordFlags = this.candidateView.getSuggestionsWordFlagList();
                                                                                int selectedIndex = this.candidateView.getSelectedIndex();
                                                                                // A negative selection means none is selected, so
                                                                                // the first candidate is used. If the list is
                                                                                // shorter than the index, nothing is committed and
                                                                                // the space is handled as an ordinary key further
                                                                                // down.
                                                                                if (selectedIndex < 0) {
                                                                                    selectedIndex = 0;
                                                                                }
                                                                                if (suggestions.size() > selectedIndex) {
                                                                                    CharSequence candidate = suggestions.get(selectedIndex);
                                                                                    if (candidate == null) {
                                                                                        return;
                                                                                    }
                                                                                    String word = candidate.toString();
                                                                                    if (keyCode == 32 && SettingsStore.isPinyinHintEnabled()) {
                                                                                        this.currentPinyin = this.engine.getPinyinOfCandidate(word, false);
                                                                                    }
                                                                                    ArrayList<Integer> matchLengths = this.candidateView.getSuggestionsMatchLengthList();
                                                                                    int matchLength = matchLengths != null
                                                                                            && matchLengths.size() > selectedIndex
                                                                                            ? matchLengths.get(selectedIndex) : 0;
                                                                                    // Cleared before committing so the next check can
                                                                                    // tell whether commitCandidate already inserted a
                                                                                    // space.
                                                                                    this.autoSpaceInserted = false;
                                                                                    commitCandidate(selectedIndex, word, matchLength);
                                                                                    // A trailing space is added only when the space was
                                                                                    // substituted from another key, the composition
                                                                                    // has ended and the language spaces its words.
                                                                                    if (!this.autoSpaceInserted && !this.isComposingWord && isSpecialKey
                                                                                            && this.engine.isSpaceLanguage()) {
                                                                                        sendSpaceAndUpdate();
                                                                                        this.autoSpaceInserted = true;
                                                                                    }
                                                                                    if (this.logger != null) {
                                                                                        this.logger.logCandidateCommit(keyCode, suggestions, wordFlags);
                                                                                    }
                                                                                    return;
                                                                                }
                                                                            }
                                                                        }
                                                                        // Bigram mode sends '1' straight through only when
                                                                        // idle and isComposingWord is set.
                                                                        if (this.isBigramEnabled && keyCode == 49 && !isInputOne()
                                                                                && !isComposing() && isCandidateAllowed() && this.isComposingWord) {
                                                                            handleKeyPress(keyCode, keyCodes);
                                                                            break;
                                                                        }
                                                                        // With engine input off on a non-zero layout, or
                                                                        // with gestures on, the char goes straight to the
                                                                        // editor. It is uppercased while shifted, so 'a'
                                                                        // becomes 'A'.
                                                                        // The number keyboard (123, number and phone fields) types
                                                                        // its keys as they are.
                                                                        if (isNumberKeyboard() || !this.engineInputEnabled && (this.keyboardState.getLayoutType() != 0
                                                                                || gestureEnabled)) {
                                                                            if (this.keyboardView.isShifted()) {
                                                                                sendKeyChar(String.valueOf((char) keyCode)
                                                                                        .toUpperCase().charAt(0));
                                                                            } else {
                                                                                sendKeyChar((char) keyCode);
                                                                            }
                                                                            updateCapsState(getCurrentInputEditorInfo());
                                                                        } else if (!this.modeSwitchEnabled
                                                                                && candidateProvider.isDirectKey(this.inputState, keyCode)) {
                                                                            handleKeyPress(keyCode, keyCodes);
                                                                        } else if (isPunctuationKey(keyCode)) {
                                                                            handleKeyCode(keyCode);
                                                                        } else if (isComposingWord && chineseSymbols.contains(String.valueOf((char) keyCode))) {
                                                                            // A Chinese mark (， 。) while a pinyin is pending types
                                                                            // as its long press (-130) does: the first candidate,
                                                                            // then the mark.
                                                                            onTextInput(String.valueOf((char) keyCode));
                                                                        } else {
                                                                            handleKeyPress(keyCode, keyCodes);
                                                                        }
                                                                        // A one-shot shift is released after keys listed for
                                                                        // the current mode: shiftResetKeys for non-English
                                                                        // suggestions, altShiftResetKeys for auto-commit.
                                                                        // Any other key leaves the shift on.
                                                                        if (isNonEnglishSuggestion(true)) {
                                                                            if (this.keyboardState.isShiftActive()
                                                                                    && this.shiftResetKeys.contains(String.valueOf((char) keyCode))) {
                                                                                this.keyboardState.releaseShift();
                                                                            }
                                                                        } else if (canAutoCommit(true) && this.keyboardState.isShiftActive()
                                                                                && this.altShiftResetKeys.contains(String.valueOf((char) keyCode))) {
                                                                            this.keyboardState.releaseShift();
                                                                        }
                                                                        this.pendingText = null;
                                                                        break;
                                                                    }
                                                                }
                                                                break;
                                                        }
                                                        break handled;
                                                }
                                                // -131, and -123 without key codes
                                                this.hideClipboardCandidates();
                                                // A composition in non-English suggestion or
                                                // auto-commit mode is committed first. Without an
                                                // open composition the editor text is cleared
                                                // instead.
                                                if (this.isComposingWord && (this.isNonEnglishSuggestion(true) || this.canAutoCommit(true))) {
                                                    this.previousInputMode = this.inputMode;
                                                    this.engine.setCandidateIndex(-1);
                                                    this.handleSpace(true);
                                                    this.isComposingWord = false;
                                                }
                                                if (!this.isComposingWord) {
                                                    this.switchToNumberLayout(false);
                                                    return;
                                                }
                                                if (this.isLayoutChanged()) {
                                                    this.hideAllPanels();
                                                    return;
                                                }
                                                if (this.isLayoutChanged() && this.shouldUseWideLayout()) {
                                                    break handled;
                                                }
                                                // -131, or a key whose first code is '0' in the wide
                                                // layout, opens the candidates only when they are
                                                // not already shown. A second -131 goes to the
                                                // composing checks below instead.
                                                if ((keyCodes != null && keyCodes.length > 0 && keyCodes[0] == 48
                                                        && this.shouldUseWideLayout() || keyCode == -131) && !this.candidatesShown) {
                                                    if (this.shouldLockNumbers()) {
                                                        this.keyboardState.setNumberLock(true);
                                                    }
                                                    this.candidatesShown = true;
                                                    this.clearPending = true;
                                                    this.handleComposingInput(this.candidatesShown);
                                                    break handled;
                                                }
                                                if (this.isComposing()) {
                                                    if (keyCode == -131) {
                                                        ComposingBuffer activeBuf;
                                                        // A non-negative activeBufferIndex means the
                                                        // secondary buffer is the one being composed.
                                                        if (this.activeBufferIndex >= 0) {
                                                            activeBuf = this.secondaryBuffer;
                                                        } else {
                                                            activeBuf = this.inputBuffer;
                                                        }
                                                        // In a Chinese layout, keys "0", ".", "7", "8" or
                                                        // "9" make the buffer invalid. Otherwise a leading
                                                        // '1', "0" or "." does. For example, "27" is
                                                        // rejected in a Chinese layout and accepted in the
                                                        // other layouts.
                                                        boolean hasInvalidKeys = activeBuf.length() > 0 && (this.isChineseLayout()
                                                                ? activeBuf.getText().toString().contains("0")
                                                                || activeBuf.getText().toString().contains(".")
                                                                || activeBuf.getText().toString().contains("7")
                                                                || activeBuf.getText().toString().contains("8")
                                                                || activeBuf.getText().toString().contains("9")
                                                                : activeBuf.getText().charAt(0) == '1'
                                                                || activeBuf.getText().toString().contains("0")
                                                                || activeBuf.getText().toString().contains("."));
                                                        // With an English suggestion and no "." in the
                                                        // buffer, the candidates are just hidden. Every
                                                        // other invalid buffer keeps the panel and shows a
                                                        // toast.
                                                        if (this.isComposingWord && activeBuf.length() > 0 && hasInvalidKeys) {
                                                            if (this.isEnglishSuggestion(true)
                                                                    && !activeBuf.getText().toString().contains(".")) {
                                                                this.candidatesShown = false;
                                                                this.clearPending = false;
                                                                this.handleComposingInput(this.candidatesShown);
                                                                break handled;
                                                            }
                                                            DrawableUtils.showToast(this.getApplicationContext(),
                                                                    this.getString(R.string.input_keys_contain_invalid_char_hint), 0);
                                                            break handled;
                                                        }
                                                        // Without the number panel kept or the wide layout,
                                                        // the whole candidate state is reset rather than
                                                        // only hidden.
                                                        if (!this.keepNumberPanel && !this.shouldUseWideLayout()) {
                                                            this.resetCandidateState();
                                                            break handled;
                                                        }
                                                        this.candidatesShown = false;
                                                        this.clearPending = false;
                                                        this.handleComposingInput(this.candidatesShown);
                                                        break handled;
                                                    }
                                                    if (keyCode == -123 && keyCodes != null && keyCodes.length > 0) {
                                                        int[] extraCodes = {-1};
                                                        this.handleKeyPress(keyCodes[0], extraCodes);
                                                    }
                                                    break handled;
                                                }
                                                // Outside isComposing, the typed letters are
                                                // committed as they stand.
                                                this.onKeyLabelCommit(this.getCurrentInputConnection());
                                                break handled;
                                            }
                                            // -125 and -137 clear the whole input
                                            this.clearMode = 2;
                                        }
                                        ContentLogUtil.ExtraLogCollector.code = "" + keyCode;
                                        ContentLogUtil.ExtraLogCollector.keyType = "2";
                                        ContentLogUtil.ExtraLogCollector.wordsIdx = -1;
                                        if (this.candidateView != null && this.candidateView.getShowContactInfo()) {
                                            this.candidateView.setIsShowContactInfo(false);
                                        }
                                        if (this.contactInfo != null) {
                                            this.contactInfo = null;
                                        }
                                        // When clearMode is positive and below 2, this press
                                        // deletes normally and raises it by one, so the next
                                        // delete clears all input. When it is 2, input is cleared
                                        // at once.
                                        if (this.clearMode > 0) {
                                            // With nothing left to delete, the candidates are
                                            // refreshed and backspaceCount is not increased.
                                            if (this.composingBuffer.length() == 0 && this.committedText.length() == 0
                                                    && this.activeBufferIndex < 0) {
                                                this.refreshCandidates(true);
                                                return;
                                            }
                                            int mode = this.clearMode;
                                            if (mode == 2) {
                                                // The hint is shown at most once, because its
                                                // setting is switched off right after it is shown.
                                                if ((primaryCode == -125 || primaryCode == -137) && SettingsStore.isDeleteClearHintOn()) {
                                                    int offsetCand = this.getCandidateScrollOffset();
                                                    int keyHeight = this.getKeyboardViewHeight();
                                                    DrawableUtils.showTextPopup(appContext, getString(R.string.clear_key_label), 0,
                                                            offsetCand, keyHeight, -1, -1, 85, true, -1, false);
                                                    SettingsStore.setDeleteClearHint(false);
                                                }
                                                if (this.logger != null) {
                                                    this.logger.logSpecialKey();
                                                }
                                                clearAllInput();
                                                resetCandidateState();
                                                return;
                                            }
                                            this.clearMode = mode + 1;
                                        }
                                        // Deletes one unit, counts the press for the repeat
                                        // window, and asks for a refresh after 200 ms.
                                        this.handleBackspace3();
                                        this.backspaceCount++;
                                        this.scheduleUpdate();
                                    } else {
                                        // -6 is Keyboard.KEYCODE_ALT.
                                        toggleInputMode(false);
                                    }
                                } else {
                                    refreshKeyboardDialog();
                                }
                            }
                        } else {
                            // Tab (9) is sent to the editor as KeyEvent KEYCODE_TAB (61).
                            sendDownUpKeyEvents(61);
                        }
                    } else if (this.capsLockOn) {
                        toggleShift();
                    } else if (isEnglishSuggestion(true)) {
                        this.onTextInput(".");
                        // isEnglishSuggestion is checked again after the "." is typed. The space
                        // is added only if typing it left English suggestion mode.
                        boolean addSpace = this.isCandidateVisible && this.autoSpaceAfterPunct;
                        if (addSpace && !isEnglishSuggestion(true)) {
                            sendSpaceAndUpdate();
                            this.autoSpaceInserted = true;
                        }
                        // The popup is placed at the key's position, shifted by the keyboard
                        // offsets.
                        if (key != null) {
                            int popupX = getScrollOffset() + key.x;
                            int popupY = key.y - getKeyboardOffsetY();
                            DrawableUtils.showTextPopup(this.keyboardView.getContext(), ".", 0, popupX, popupY, key.width,
                                    key.height, 51, true, R.style.animation_upout_fadeout, true);
                        }
                    } else {
                        lockCaps();
                    }
                } else {
                    // -117 first clears any pinyin selection, or stops in preview mode. Otherwise
                    // it ends the composition, hides the panels and switches layout: type 1 goes
                    // to 2, and any other type passes -1.
                    this.hideClipboardCandidates();
                    // While composing the key is the 词/单字 switch (setSingleWordState): a tap turns
                    // single characters on or off, as the candidate page's switch does.
                    if (this.isComposingWord && this.keyboardView.isSingleWordState()) {
                        this.candidateView.refreshCandidates();
                        return;
                    }
                    if (isPinyinSelecting() && isChineseCandidateAllowed(true, true)) {
                        if (hasPinyinSelection()) {
                            clearPinyinSelection();
                            refreshCandidates(true);
                        }
                        return;
                    }
                    if (this.checkPreviewMode(false)) {
                        return;
                    }
                    if (this.isComposingWord) {
                        this.previousInputMode = this.inputMode;
                        this.engine.setCandidateIndex(-1);
                        this.handleSpace(true);
                        this.isComposingWord = false;
                    }
                    this.hideAllPanels();
                    if (this.keyboardState.getLayoutType() == 1) {
                        processKeyCode(2);
                    } else {
                        processKeyCode(-1);
                    }
                    this.forceCandidateRefresh = false;
                }
            } else if (!this.keyboardState.isShiftActive() && (!isEnglishSuggestion(true) || !isComposing())) {
                if (this.isComposingWord) {
                    this.onKeyLabelCommit(getCurrentInputConnection());
                }
                // Toggles word mode. chineseMode is set below as its opposite.
                this.defaultChinese ^= true;
                int logLevel;
                if (!isEnglishAllowed(true) && !isEnglishSuggestion(true)) {
                    clearSpaceKeyState();
                    handleLanguageSwitch();
                    logLevel = 12;
                } else {
                    keyboardState.setDirty(true);
                    boolean wordMode = this.defaultChinese;
                    this.chineseMode = !wordMode;
                    this.autoCapsEnabled = false;
                    this.lastChineseMode = this.chineseMode;
                    applyWordMode(wordMode);
                    handleComposingInput(this.isComposingWord);
                    // The toast tells which of the two modes is now active.
                    if (this.defaultChinese) {
                        ToastUtils.showToast(appContext, "\u5355\u8bcd\u6a21\u5f0f");
                    } else {
                        ToastUtils.showToast(appContext, "\u5b57\u6bcd\u6a21\u5f0f");
                    }
                    logLevel = 10;
                }
                // Log level 11 overrides when the layout changed. Otherwise it is 12 for a
                // language switch and 10 for a word-mode toggle.
                UserExpCollector.setLogLevel(isLayoutChanged() ? 11 : logLevel);
            }
        }
        // Shared post-processing, reached only by paths that break out of handled. A symbol page
        // just opened by 符 stays.
        if (this.autoPunctuationEnabled && (this.hasPrediction || this.isBlocked) && !isHandwritingShowing()) {
            this.hideAllPanels();
            this.candidateState = 0;
            this.setCandidateState(this.candidateState);
            this.showCandidates(null, false, false, false);
        }
        if (this.keyboardState.shouldCommit(keyCode)) {
            this.updateKeyboardState();
        }
        // Only a delete keeps clickedText for the next key.
        if (keyCode != -5) {
            this.clickedText = null;
        }
        if (this.logger != null) {
            // The gif tag is recorded only on Enter, before onKey logs it.
            if (keyCode == 10) {
                GifStorage.setCurrentTag(this.candidateContainer2.getScImgs());
            }
            boolean hasGifTag = ExperienceSwitch.isEnabled() && GifStorage.isSwitchOn();
            this.logger.onKey(keyCode, this.defaultChinese, this.capsLockOn, this.candidateView, hasGifTag);
        }
    }
    // ---- piece .9 ----

    private void hideClipboardCandidates() {
        CandidateView view = candidateView;
        // Acts only in candidate state 12, clearing the manager's flag before the view leaves that
        // state.
        if (view != null && view.getCandidateState() == 12) {
            ContractClipboardContentManager.get().setShowClipboardContent(false);
            candidateView.clearCandidates();
        }
    }

    public boolean isCandidateVisible() {
        return isComposingWord;
    }

    public void showKeyboardDialog() {
        dialog = new com.ralberen.keyboard.view.CustomWordDialog(AppContext.context);
        ((com.ralberen.keyboard.view.CustomWordDialog) dialog).showAddDialog();
        // The token comes from the keyboard view, which must already be attached, because a
        // service has no activity window for the dialog.
        dialog.setWindowToken(keyboardView.getWindowToken());
        dialog.show();
    }

    @Override
    public void onTextInput(CharSequence text) {
        onTextKey(text, (Keyboard.Key) null);
    }

    @Override
    public void onTextKey(CharSequence text, Keyboard.Key key) {
        // An intercepted input is neither recorded nor committed; the refresh still runs, as in
        // sendKeyChar.
        if (interceptTextInput(true)) {
            onProgress(0);
            return;
        }
        if (!skipInputRecord) {
            InputRecorder.recordInput(logger, text, inputCommitted, forceCandidateRefresh, false, false, false,
                    inputState.getLanguage(), inputType, currentEnglishType);
        }
        // Both flags are reset on every input, so a skip covers a single input only. The reset
        // happens before the null-connection return.
        inputCommitted = false;
        skipInputRecord = false;
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        if (chineseMode) {
            tryHandleCharacter(0, (int[]) null);
        } else if (autoPunctuationEnabled) {
            uiHandler.removeMessages(8);
        }
        // A blocked word skips the whole edit, but caps state, mode and cursor handling below
        // still run.
        if (!CandidateSettings.getInstance().isBlockedWord(text.toString())) {
            // The batch groups committing the old candidate with the new text, so the editor
            // receives them as one change.
            ic.beginBatchEdit();
            if (isComposingWord && !isInputOne() && !isInputZero()) {
                // committing and isFlinging2 stay true only for the handleSpace call, and
                // committedIndex captures the index it commits.
                committing = true;
                committedIndex = candidateIndex;
                engine.setCandidateIndex(-1);
                isFlinging2 = true;
                handleSpace(true);
                isFlinging2 = false;
                isComposingWord = false;
                committing = false;
                hideAllPanels();
            } else {
                commitPendingText(ic);
            }
            deleteDuplicateSymbol(ic, text);
            if (text.length() == 1 && isWordChar2(text.charAt(0))) {
                SymbolInputRecorder.record(text);
                handleKeyCode(text.charAt(0));
            } else {
                commitText(ic, text);
            }
            ic.endBatchEdit();
        }
        updateCapsState(getCurrentInputEditorInfo());
        pendingText = null;
        autoSpaceInserted = false;
        // Filled on first use from a tab-separated resource, then reused.
        if (wordsNeedMoveCursor.size() == 0) {
            Collections.addAll(wordsNeedMoveCursor,
                    resources.getString(R.string.word_need_move_curosr_to_left).split("\t"));
        }
        // For a listed two-character pair, one left key press places the cursor between its two
        // characters.
        if (text.toString().trim().length() == 2 && wordsNeedMoveCursor.contains(text.toString().trim())) {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
        }
        // Candidate mode 2 goes back to the default mode after any text input while the flag is
        // enabled.
        if (keyboardState.getCandidateMode() == 2 && keyboardState.isEnabledFlag()) {
            keyboardState.setCandidateMode(keyboardState.getDefaultMode());
        }
        if (!isNonEnglishSuggestion(true) && !isEnglishSuggestion(true)) {
            if (canAutoCommit(true) && keyboardState.isEnabledFlag() && autoDeleteWords.contains(text.toString())) {
                keyboardState.getDefaultMode();
            }
        } else if (keyboardState.isEnabledFlag() && addedWords.contains(text.toString())) {
            keyboardState.getDefaultMode();
        }
    }

    public String getCloudCategory() {
        return cloudCategory;
    }

    public void resetCandidateView() {
        candidateView.resetCloudSuggestions();
    }

    public void requestCloudSuggestions() {
        // Clears earlier queued messages first, so only one schedule is pending at a time.
        cancelPendingQueries();
        if (shouldShowPredictions()) {
            if (isComposing()) {
                Handler uiHandler = this.uiHandler;
                uiHandler.sendMessage(uiHandler.obtainMessage(21));
            } else if ((activeBufferIndex >= 0 ? secondaryBuffer : inputBuffer).getText().length()
                    >= cloudPinyinLength) {
                // With the switch on, message 11 goes at once and message 12 follows after
                // cloudTriggerDelay, 400 ms by default.
                if (CloudSwitch.isEnabled()) {
                    Handler uiHandler = this.uiHandler;
                    uiHandler.sendMessage(uiHandler.obtainMessage(11));
                    Handler delayHandler = this.uiHandler;
                    delayHandler.sendMessageDelayed(delayHandler.obtainMessage(12), cloudTriggerDelay);
                } else {
                    // A stored trigger-speed key swaps the default delay for cloudTriggerSpeed.
                    if (!SettingsStore.hasKey("geek_mode_cloud_trigger_speed")) {
                        Handler uiHandler = this.uiHandler;
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(11), cloudTriggerDelay);
                    } else {
                        Handler uiHandler = this.uiHandler;
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(11), cloudTriggerSpeed);
                    }
                    Handler uiHandler = this.uiHandler;
                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(12), cloudDelayDefault);
                }
            } else {
                Handler uiHandler = this.uiHandler;
                uiHandler.sendMessage(uiHandler.obtainMessage(21));
            }
        }
    }

    private void showCloudSuggestions() {
        // Runs only while isCloudEnabled is false. A cloud state of 0 shows nothing.
        if (!CandidateSettings.getInstance().isCloudEnabled() && shouldShowPredictions()) {
            // Removes the queued message 12 so it does not fire after this has run.
            uiHandler.removeMessages(12);
            int cloudSuggestionsState = candidateView.getCloudSuggestionsState();
            if (cloudSuggestionsState != 0) {
                candidateView.setCloudSuggestionsWindowVisible(true);
                candidateView.updateCloudSuggestions(cloudSuggestionsState, cloudSuggestions, cloudTag);
            }
        }
    }

    public static String getDictLanguage() {
        return dictLanguage;
    }

    public static String getLayoutName() {
        return layoutName;
    }

    public void scheduleCloudQuery() {
        cancelPendingQueries();
        if (shouldShowPredictions()) {
            if (CloudSwitch.isEnabled()) {
                Handler uiHandler = this.uiHandler;
                uiHandler.sendMessage(uiHandler.obtainMessage(11));
            } else if (!SettingsStore.hasKey("geek_mode_cloud_trigger_speed")) {
                Handler uiHandler = this.uiHandler;
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(11), defaultSpacing);
            } else {
                Handler uiHandler = this.uiHandler;
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(11), cloudTriggerSpeed);
            }
        }
    }

    public void setCloudTag(String cloudTag) {
        this.cloudTag = cloudTag;
    }

    public int getCandidateCount() {
        return cachedMode;
    }

    // True when the composing text is longer than three characters and holds more than two upper-case letters.
    private boolean hasManyUppercase() {
        boolean result = true;
        String userInput = getComposingTextWith(true).toString();
        if (!TextUtils.isEmpty(userInput) && userInput.length() > 3) {
            int uppercaseCount = 0;
            for (int i = 0; i < userInput.length(); i++) {
                // Returns on the third upper-case letter. "ABCd" gives true; "ABC" gives false
                // because its length is not above three.
                if (Character.isUpperCase(userInput.charAt(i)) && ++uppercaseCount > 2) {
                    return result;
                }
            }
        }
        return false;
    }

    private void triggerCloudQuery() {
        // Sends no query unless the composing text passes the upper-case test and the feature is
        // enabled.
        if (hasManyUppercase() && com.ralberen.biz.utils.BizUtils.isFeatureEnabled()) {
            uiHandler.removeMessages(11);
            if (shouldShowPredictions()) {
                if (activeTheme == null) {
                    // Created once on first use and reused for every later query.
                    activeTheme = new ComposingHelper() {
                        @Override
                        public void onSuggestionsLoaded(int reqId, List<SuggestionWordProperty> suggestions) {
                            // Reached only while the cloud state is still 1, as set just before
                            // the query is sent; any reset in between drops a late reply.
                            if (candidateView.getCloudSuggestionsState() == 1) {
                                boolean empty = StringUtils.isEmpty(suggestions);
                                String[] shortCodeType = null;
                                cloudTag = !empty ? suggestions.get(0).category : null;
                                if (!StringUtils.isEmpty(suggestions) && reqId == 0) {
                                    uiHandler.removeMessages(13);
                                    cloudCategory = null;
                                    // Keeps at most the first 20 suggestions in a new list, so
                                    // later edits change this copy and not the caller's list.
                                    cloudSuggestions = new ArrayList<>(suggestions.subList(0,
                                            Math.min(20, suggestions.size())));
                                    if (!StringUtils.isEmpty(cloudSuggestions)) {
                                        int count = cloudSuggestions.size();
                                        // Convert to traditional characters when no category is set.
                                        if (cloudTag == null && SettingsStore.isTcInputSwitcherOn()) {
                                            shortCodeType = new String[count];
                                            for (int i = 0; i < count; i++) {
                                                shortCodeType[i] = cloudSuggestions.get(i).word;
                                            }
                                            Engine.transSc2TcNative(shortCodeType, shortCodeType);
                                        }
                                        for (int i = 0; i < count; i++) {
                                            String word = cloudSuggestions.get(i).word;
                                            // The class also matches literal commas. A word with
                                            // any other character uses itself as its code, with no
                                            // pinyin lookup.
                                            if (!word.matches("[\\u4e00-\\u9faf,a-z,A-Z]+")) {
                                                cloudSuggestions.get(i).wordPyCode = word;
                                            } else {
                                                // Each comma-separated reading gives one code,
                                                // joined by commas; a reading with no code falls
                                                // back to the word itself. For readings "a,b" this
                                                // gives "codeA,codeB".
                                                String[] pys = cloudSuggestions.get(i).pinyin.split(",");
                                                String pyCodes = "";
                                                for (int j = 0; j < pys.length; j++) {
                                                    String pyCode = Engine.hanziToPinyinCode(word, pys[j]);
                                                    if (pyCode == null) {
                                                        pyCode = word;
                                                    }
                                                    if (pyCodes.length() == 0) {
                                                        pyCodes = pyCode;
                                                    } else {
                                                        pyCodes = pyCodes + "," + pyCode;
                                                    }
                                                }
                                                // Codes are built from the untraditional word before
                                                // it is replaced, so the recorded mapping pairs the
                                                // converted word with the original codes.
                                                if (shortCodeType != null) {
                                                    word = shortCodeType[i];
                                                    cloudSuggestions.get(i).word = word;
                                                }
                                                cloudSuggestions.get(i).wordPyCode = pyCodes;
                                                // A word that is its own code adds no mapping.
                                                if (!word.equals(pyCodes)) {
                                                    engine.putPinyinCode(word, pyCodes);
                                                }
                                            }
                                        }
                                        candidateView.updateCloudSuggestions(2, cloudSuggestions, cloudTag);
                                    } else {
                                        candidateView.setCloudState(0, null);
                                    }
                                } else {
                                    // An empty reply, or a non-zero request id, schedules message
                                    // 13 after longPressDelay, 1000 ms by default.
                                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(13), longPressDelay);
                                }
                            }
                        }
                    };
                }
                String candidate = buildDisplayText(true, false, true).toString();
                String pinyinCandidate = getPinyinCandidateText();
                if (pinyinCandidate != null) {
                    pinyinCandidateText = null;
                    int candidateLen = pinyinCandidate.length();
                    try {
                        // A shorter pinyin candidate replaces the same-length prefix of the
                        // display text. For display "xian" and pinyin "xi'", the result is "xi'"
                        // plus "n", giving "xi'n".
                        if (candidateLen < candidate.length()) {
                            candidate = pinyinCandidate + candidate.substring(pinyinCandidate.length());
                        }
                    } catch (Exception e) {
                    }
                }
                // The state must be 1 before loading, or the callback ignores the reply.
                candidateView.setCloudState(1, null);
                String pinyinCode = SymbolManager.partialPinYin(getComposingTextWith(true).toString(), candidate);
                themeManager.loadSuggestions(this, candidate, pinyinCode, activeTheme);
            }
        }
    }

    private void cancelCandidatesTimeout() {
        uiHandler.removeMessages(21);
    }

    public void cancelPendingQueries() {
        if (CandidateSettings.getInstance().isCloudEnabled()) {
            // With cloud enabled, typing keeps the web query and all queued messages, so none of
            // the removals below run.
            if (isUserTyping) {
                return;
            }
            WebSearch.cancelQuerySuggestionsAction();
            WebSearch.clearWebQuerySuggestionsList();
        } else {
            themeManager.cancelQuery();
            cloudSuggestions = null;
            candidateView.resetCloudSuggestions();
        }
        uiHandler.removeMessages(11);
        uiHandler.removeMessages(21);
        uiHandler.removeMessages(12);
        uiHandler.removeMessages(13);
    }

    public void dismissCloudSuggestions() {
        if (isCloudSuggestionsShown()) {
            cancelPendingQueries();
            CandidateView view = candidateView;
            // The view can be null here, so it is checked before resetting.
            if (view != null) {
                view.resetCloudSuggestions();
            }
        }
    }
    // ---- piece .10 ----

    // Handles the backspace key: trims the composing state and candidates, or deletes text in the editor.
    private void handleBackspace3() {
        InputConnection inputConnection = getCurrentInputConnection();
        // Without a connection there is no editor to act on.
        if (inputConnection == null) {
            return;
        }
        // In candidate state 12, the popup is closed and candidates refreshed before any deletion.
        if (this.candidateView != null && this.candidateView.getCandidateState() == 12) {
            this.candidateView.dismissCandidatePopupAsync();
            refreshCandidates(true);
        }
        if (this.candidateViewReady) {
            hideAllPanels();
            if (this.candidatesLocked || this.pendingCompose) {
                if (ContractClipboardContentManager.get().isShowClipboardContent()) {
                    resetCandidateState();
                    return;
                }
            } else {
                // Up to 5 characters are read only to check that there is anything to delete.
                this.textBeforeCursor = inputConnection.getTextBeforeCursor(5, 0);
                if (TextUtils.isEmpty(this.textBeforeCursor)) {
                    resetCandidateState();
                    return;
                }
            }
        }
        int selectionStart = -1;
        int off = 0;
        if (ComposingManager.getInstance().isCursorMode()) {
            selectionStart = ComposingManager.getInstance().getSelectionStart();
            // In cursor mode, a selection at the very start leaves nothing to delete.
            if (selectionStart <= 0) {
                return;
            }
            off = getCursorPosition();
            // With a separator pending and the selection past the cursor position, the delete
            // point moves one to the right. This happens only when the character before it is not
            // an apostrophe and text exists beyond it.
            if (isSeparatorPending() && selectionStart > off && ComposingManager.getInstance().getText().charAt(selectionStart - 1) != '\'' && ComposingManager.getInstance().getText().length() > selectionStart) {
                selectionStart++;
            }
        }
        if (!this.composingEmpty) {
            if (this.isComposingWord && isComposing()) {
                int len = this.committedText.length();
                if (len > 0) {
                    this.committedText.delete(len - 1, len);
                    len--;
                    deleteCharBefore(false, selectionStart);
                    if (this.activeBufferIndex >= 0) {
                        if (this.secondaryBuffer.length() > 0) {
                            this.secondaryBuffer.deleteLast();
                        } else {
                            this.selectionOffset = this.inputBuffer.length();
                        }
                        // Keeps bufferOffset no larger than the shortened text.
                        if (len < this.bufferOffset) {
                            this.bufferOffset--;
                        }
                        if (this.lastCharIndex > 0) {
                            // With a last character index set, len becomes relative to
                            // bufferOffset before the comparison below.
                            len -= this.bufferOffset;
                        }
                    }
                }
                // The overflow flag clears once the number text falls under 64 characters.
                if (this.hasOverflow && this.committedText.length() < 64) {
                    this.hasOverflow = false;
                }
                if (this.lastCharIndex < len) {
                    updateComposing(this.committedText);
                    ArrayList arrayList = new ArrayList();
                    if (isInputZero()) {
                        loadDefaultPunctuations();
                        arrayList.addAll(this.candidateList2);
                        // The substitution is made on the copy, so candidateList2 keeps its "1"
                        // entry.
                        arrayList.set(this.candidateList2.indexOf("1"), "0");
                        this.candidateContainer2.requestLayout();
                    } else {
                        arrayList.add(this.committedText);
                        if ((this.activeBufferIndex >= 0 ? this.secondaryBuffer : this.inputBuffer).length() > 0) {
                            String txt = formatNumberText(this.committedText.toString());
                            if (txt != null) {
                                arrayList.add(txt);
                            }
                        }
                    }
                    this.candidateView.showCandidates(arrayList, false, false, false);
                } else {
                    this.keepNumberInput = false;
                    if (this.lastCharIndex == 0) {
                        this.isComposingWord = false;
                    }
                    handleComposingInput(this.keepNumberInput);
                    boolean showPinyinKeys = false;
                    if (this.isComposingWord && !isInputOne()) {
                        showPinyinKeys = true;
                    }
                    refreshPinyinKeys(showPinyinKeys);
                }
                if (!this.keepNumberInput) {
                    this.lastCharIndex = -1;
                    this.committedText.setLength(0);
                    this.hasOverflow = false;
                    processInput();
                } else if (isComposing2()) {
                    requestCloudSuggestions();
                }
                return;
            }
            if (isCandidateAllowed()) {
                // Limits are raised before editing so the deletions and reconversion are not cut
                // short.
                this.inputBuffer.setSelectedIndex(65535);
                this.secondaryBuffer.setSelectedIndex(65535);
                // Saved so the later branches can put the flag back after the page and
                // commit-buffer logic has changed it for this keystroke.
                boolean oldPendingReset = this.pendingReset;
                // Snapshot of the buffer span before any deletion. It is compared after the edit
                // to shift the cursor-mode selection, so it must be taken before anything below
                // changes the buffers.
                int oldBufferOffset = this.inputBuffer.length() - this.selectionOffset;
                boolean rightScan = false;
                if (this.isComposingWord) {
                    if (SettingsStore.isCommitPreviewEnabled()) {
                        oldBufferOffset -= this.commitBuffer.length();
                    }
                    if (ComposingManager.getInstance().isCursorMode()) {
                        if (this.pendingReset && (this.secondaryBuffer.length() > 0 || hasFixedText()) && selectionStart == off) {
                            rightScan = true;
                            this.pendingReset = false;
                        }
                    } else {
                        int pageIndex = this.candidatePage;
                        // Only on the first page does a pending reset advance the page and consume
                        // the reset.
                        if (pageIndex == 0 && this.pendingReset) {
                            this.candidatePage = pageIndex + 1;
                            this.pendingReset = false;
                        }
                    }
                }
                if (!this.isComposingWord || this.activeBufferIndex < 0) {
                    // Ending a one-key input clears composing. With deleteOnCommit, one character
                    // is also removed from the editor and marked as a pending delete.
                    if (isInputOne()) {
                        this.composingBuffer.setLength(0);
                        updateComposing(this.composingBuffer);
                        this.isComposingWord = false;
                        if (this.deleteOnCommit && inputConnection != null) {
                            this.deletePending = true;
                            inputConnection.deleteSurroundingText(1, 0);
                        }
                        processInput();
                        return;
                    } else if (hasFixedText()) {
                        if (!this.pendingReset || this.composingBuffer.length() <= this.commitBuffer.length()) {
                            // A trailing space is dropped first so it does not count toward the
                            // trim below.
                            if (this.commitBuffer.charAt(this.commitBuffer.length() - 1) == ' ') {
                                this.commitBuffer.deleteCharAt(this.commitBuffer.length() - 1);
                            }
                            // Trims as many characters from the end as the pinyin segment that
                            // engine.removePinyinSegment(false) removes, and never below index 0.
                            // For example, a length of 10 with a segment of 4 keeps 6 characters,
                            // and a length of 3 with a segment of 4 empties the buffer.
                            int start = Math.max(0, this.commitBuffer.length() - this.engine.removePinyinSegment(false));
                            this.commitBuffer.delete(start, this.commitBuffer.length());
                            // An emptied commit buffer restarts paging from the first page with a
                            // reset pending.
                            if (this.commitBuffer.length() == 0) {
                                this.pendingReset = true;
                                this.candidatePage = 0;
                            } else if (this.candidatePage > 0) {
                                this.pendingReset = oldPendingReset;
                            }
                            if (ComposingManager.getInstance().isCursorMode() && rightScan) {
                                this.pendingReset = oldPendingReset;
                            }
                            // Set only for the duration of this refresh, so processInput can
                            // tell the call comes from the candidate path.
                            this.fromCandidate = true;
                            processInput();
                            this.fromCandidate = false;
                            return;
                        }
                        if (this.candidatePage > 0) {
                            this.pendingReset = oldPendingReset;
                        }
                    }
                    if (isCandidateAllowed()) {
                        int count = 0;
                        int size = this.segmentLengths.size();
                        if (size > 0) {
                            int segLength = this.segmentLengths.get(size - 1).intValue();
                            int segLength2 = size > 1 ? this.segmentLengths.get(size - 2).intValue() : 0;
                            boolean flag = false;
                            // A short last or second-to-last segment (1 or 2 characters) costs one
                            // extra deletion.
                            if (segLength == 1 || segLength == 2 || segLength2 == 1 || segLength2 == 2) {
                                flag = true;
                            }
                            int apostrophePending = 0;
                            // Counts the apostrophes at the end of the composing buffer.
                            for (int i = this.composingBuffer.length(); i > 0 && this.composingBuffer.charAt(i - 1) == '\''; i--) {
                                apostrophePending++;
                            }
                            // Counts how many passes the loop below makes. Two or more trailing
                            // apostrophes give one pass per apostrophe beyond the first, plus one
                            // more when the last or second-to-last segment is 1 or 2 long. A
                            // single apostrophe gives only that extra pass. For example, "''" at
                            // the end with a last segment of length 1 gives 1 + 1 = 2 passes, and
                            // one apostrophe with long segments gives 0.
                            count = apostrophePending > 1 ? (flag ? 1 : 0) + (apostrophePending - 1) : flag ? 1 : 0;
                        }
                        int i2 = 0;
                        while (i2 < count) {
                            // Each pass removes one character from both buffers and drops the
                            // newest segment length. selectionStart steps back so the next pass
                            // hits the preceding character.
                            if (this.composingBuffer.length() > 0) {
                                deleteCharAt(selectionStart);
                            }
                            if (this.inputBuffer.length() > 0) {
                                deleteCharBefore(false, selectionStart);
                                selectionStart--;
                            }
                            int size2 = this.segmentLengths.size();
                            if (size2 > 0) {
                                this.segmentLengths.remove(size2 - 1);
                            }
                            if (keyPressRhythmSensitive) {
                                resetTiming(false);
                            }
                            i2++;
                        }
                    } else if (this.capsOnPending) {
                        int len2 = this.composingBuffer.length();
                        if (len2 > 1) {
                            // With only two characters there is no character three back, so an
                            // apostrophe is assumed. The deletion below then needs only a trailing
                            // apostrophe.
                            char ch = len2 > 2 ? this.composingBuffer.charAt(len2 - 3) : '\'';
                            if (this.composingBuffer.charAt(len2 - 1) == '\'' && ch == '\'') {
                                deleteCharAt(selectionStart);
                                deleteCharBefore(false, selectionStart);
                                selectionStart--;
                                int cnt2 = this.segmentLengths.size();
                                if (isCandidateAllowed() && cnt2 > 0) {
                                    this.segmentLengths.remove(cnt2 - 1);
                                }
                                if (keyPressRhythmSensitive) {
                                    resetTiming(false);
                                }
                            }
                        }
                    }
                } else {
                    int length1 = this.secondaryBuffer.length();
                    // Length read before the local reset, because it decides the relayout further
                    // down.
                    handleBackspace();
                    if (this.pendingReset) {
                        if (this.activeBufferIndex < 0) {
                            this.isComposingWord = false;
                            setHwReady(false);
                        } else if (this.secondaryBuffer.length() == 0) {
                            List<CharSequence> word = new ArrayList<>();
                            word.add(this.composingSpannable.toString());
                            showCandidates(word, false, false, false);
                            updateComposing(this.composingSpannable);
                            setSingleWord(true);
                            if (isHandwriteVisible()) {
                                loadSymbolsForPage(-1);
                                showSuggestions(this.candidateList, false, false, false);
                            }
                            if (isAutoCapturePending()) {
                                resetComposingState();
                            }
                            if (length1 > 0) {
                                this.candidateContainer2.requestLayout();
                            }
                            return;
                        }
                    }
                    if (this.activeBufferIndex < 0) {
                        this.pendingReset = true;
                        this.candidatePage = 0;
                    } else if (this.candidatePage > 0) {
                        this.pendingReset = oldPendingReset;
                    }
                    if (ComposingManager.getInstance().isCursorMode() && rightScan) {
                        // Moves the saved selection by how far the cursor shifted since it was
                        // read earlier in this method, then by how much the buffer length changed
                        // against the earlier snapshot. For example, a selection of 5 with the
                        // cursor going from 5 to 4 gives 4; a buffer span going from 6 to 5 then
                        // gives 4 + (5 - 6) = 3. Negative results leave the selection alone.
                        int offset = selectionStart - (off - getCursorPosition());
                        int total = offset + (this.inputBuffer.length() - this.selectionOffset - oldBufferOffset);
                        if (total >= 0) {
                            ComposingManager.getInstance().setSelection(total);
                        }
                        this.pendingReset = oldPendingReset;
                    }
                    processInput();
                    return;
                }
            } else if (this.isComposingWord && isCandidateHidden()) {
                if (this.pendingInputCount > 0 || this.activeBufferIndex >= 0) {
                    undoLastEdit();
                    if (this.pendingReset) {
                        if (this.activeBufferIndex < 0) {
                            this.isComposingWord = false;
                            setHwReady(false);
                        } else if (this.alternateComposingWord.length() == 0) {
                            List<CharSequence> word2 = new ArrayList<>();
                            word2.add(this.composingSpannable.toString());
                            showCandidates(word2, false, false, false);
                            updateComposing(this.composingSpannable);
                            return;
                        }
                    }
                    processInput();
                    return;
                }
                // The last key code and the last spannable character are removed together to keep
                // them aligned.
                this.keyCodes.remove(this.keyCodes.size() - 1);
                this.composingSpannable.delete(this.composingSpannable.length() - 1, this.composingSpannable.length());
            } else if (this.isComposingWord && isAutoSpaceAllowed(false)) {
                this.isComposingWord = false;
                resetCandidateState();
            } else if (this.isComposingWord && this.activeBufferIndex >= 0) {
                boolean removedSpecial = false;
                // In cursor mode, a selection not directly after the active index deletes the
                // character before the selection instead of reverting a candidate.
                if (ComposingManager.getInstance().isCursorMode() && this.activeBufferIndex != selectionStart - 1) {
                    this.composingSpannable.delete(selectionStart - 1, selectionStart);
                    removedSpecial = true;
                }
                if (!removedSpecial) {
                    if (isEnglishSuggesting()) {
                        int currentIndex = this.candidateEnds.get(this.activeBufferIndex).intValue();
                        int prevIndex = this.activeBufferIndex == 0 ? 0 : this.candidateEnds.get(this.activeBufferIndex - 1).intValue();
                        this.candidateLengths.remove(this.activeBufferIndex);
                        this.candidateEnds.remove(this.activeBufferIndex);
                        // candidateEnds holds end offsets in the spannable. The active candidate's
                        // range is replaced by its single source character from the composing
                        // buffer, and its length and end entries are dropped. For example, ends
                        // [2, 5] with index 1 replaces 2..5 by the buffer character at 1.
                        this.composingSpannable.replace(prevIndex, currentIndex, this.composingBuffer.subSequence(this.activeBufferIndex, this.activeBufferIndex + 1));
                        // Reapplying the shared span instances moves them rather than adding
                        // copies, so there is one underline and one enlarged character.
                        this.composingSpannable.setSpan(underlineSpan, 0, this.composingSpannable.length(), 0);
                        this.composingSpannable.setSpan(enlargedSpan, prevIndex, prevIndex + 1, 0);
                    } else {
                        this.composingSpannable.replace(this.activeBufferIndex, this.activeBufferIndex + 1, this.composingBuffer.subSequence(this.activeBufferIndex, this.activeBufferIndex + 1));
                        this.composingSpannable.setSpan(underlineSpan, 0, this.composingSpannable.length(), 0);
                    }
                }
                // The active index steps back one. At -1 no selected character remains, so
                // candidates are hidden or reloaded.
                this.activeBufferIndex--;
                if (this.activeBufferIndex < 0) {
                    if (isEnglishSuggesting()) {
                        updateComposing(this.composingBuffer);
                        updateNextKeyHint();
                        this.candidateView.showCandidates(this.candidateList, false, false, false);
                    } else {
                        hideCandidateDialog();
                    }
                } else {
                    updateComposing(this.composingSpannable);
                    updateNextKeyHint();
                    if (isEnglishSuggesting()) {
                        this.candidateView.showCandidates(this.candidateList, false, false, false);
                    }
                }
                return;
            }
        }
        boolean deleteFromEditor;
        if (this.isComposingWord) {
            if (this.composingBuffer.length() > 0) {
                // While English suggestions show, backspace leaves the buffer as is and only
                // closes the dialog and reactivates composing.
                if (isEnglishSuggesting()) {
                    this.commitPending2 = false;
                    ComposingManager.getInstance().setComposingActive(true);
                    hideCandidateDialog();
                    setHwReady(true);
                    return;
                }
                deleteCharAt(selectionStart);
                deleteCharBefore(false, selectionStart);
                // Keeps the two buffers in step. When either becomes empty, the other is cleared
                // too.
                if (this.composingBuffer.length() > 0 && this.inputBuffer.length() == 0) {
                    this.composingBuffer.setLength(0);
                } else if (this.composingBuffer.length() == 0 && this.inputBuffer.length() > 0) {
                    this.inputBuffer.clear();
                    this.altState.clear();
                    this.backupComposition.clear();
                }
                if (isCandidateAllowed()) {
                    if (this.inputBuffer.length() == 0) {
                        this.segmentLengths.clear();
                        if (keyPressRhythmSensitive) {
                            resetTiming(true);
                        }
                    } else {
                        int cnt3 = this.segmentLengths.size();
                        if (cnt3 > 0) {
                            this.segmentLengths.remove(cnt3 - 1);
                        }
                        if (keyPressRhythmSensitive) {
                            resetTiming(false);
                        }
                    }
                }
                if (this.composingBuffer.length() == 0) {
                    this.isComposingWord = false;
                    setHwReady(false);
                }
                if (isCandidateAllowed() && this.composingBuffer.length() >= 0) {
                    if (this.composingBuffer.length() > 0) {
                        if (this.hasOverflow) {
                            // The length under which the overflow flag clears doubles to 128 while
                            // a separator is pending.
                            int limit = MAX_COMPOSED_LIMIT_NO_PENDING;
                            if (isSeparatorPending()) {
                                limit = MAX_COMPOSED_LIMIT;
                            }
                            if (this.inputBuffer.getText().length() < limit) {
                                this.hasOverflow = false;
                            }
                        }
                        // Conversion is redone only when candidates are still valid and the
                        // ambiguity depth is below the input length.
                        if (!this.candidateInvalidated && this.ambiguityDepth < this.inputBuffer.getText().length()) {
                            if (!canAutoCommit(false)) {
                                // Start offset into the input text, pushed past selectionOffset
                                // while a buffer character is active.
                                int inDex = this.composingOffset;
                                if (this.activeBufferIndex >= 0) {
                                    inDex += this.selectionOffset;
                                }
                                int[] pos = null;
                                if (isSegmentationAllowed()) {
                                    pos = getTimingRanks(inDex, this.inputBuffer.getText().length());
                                }
                                String compose = this.engine.getDigit2Pinyin(this.inputBuffer.getText().subSequence(inDex, this.inputBuffer.getText().length()).toString(), pos);
                                // The converted part replaces the tail, and the remainder stays as
                                // a fixed prefix. For example, a composing length of 7 with a
                                // conversion of length 4 keeps a prefix of 3.
                                if (compose != null && this.composingBuffer.length() >= compose.length()) {
                                    replaceComposing(compose, this.composingBuffer.length() - compose.length());
                                }
                            } else {
                                commitSequence(this.composingBuffer.toString(), false);
                            }
                            List<CharSequence> word3 = getCandidatesAt(-1);
                            this.candidateView.showCandidates(word3, false, false, false);
                            if (isComposing2()) {
                                requestCloudSuggestions();
                            }
                            return;
                        }
                    }
                } else if ((!isCandidateHidden() || this.composingBuffer.length() <= 0) && (this.composingEmpty || this.composingBuffer.length() == 0)) {
                    updateComposing(this.composingBuffer);
                }
                hideCandidateDialog();
            } else {
                // 67 is KeyEvent.KEYCODE_DEL. With nothing composed, the delete goes to the
                // editor.
                sendDownUpKeyEvents(67);
            }
            deleteFromEditor = false;
        } else if (!isComposingAllowedBlock() || isComposingVisibleFlag()) {
            ExternalKeyboardUtil.INSTANCE.resetExternalInput();
            if (CandidateSettings.getInstance().isEnabled() && isComposing2() && isCandidateAllowed() && isKeyboardActive()) {
                scheduleCloudQuery();
            }
            deleteFromEditor = true;
        } else {
            // Clears any composing text the editor still shows.
            inputConnection.setComposingText("", 1);
            resetCandidateState();
            deleteFromEditor = false;
        }
        // Keyboard state is cleared only once composition has ended.
        if (!this.isComposingWord) {
            keyboardState.clearSelection();
        }
        InputTracker.backspace();
        // In tracker state 9 (a delete right after a default was taken), deletion is left
        // entirely to handleDelete.
        if (InputTracker.getState() == 9) {
            handleDelete(deleteFromEditor);
            return;
        }
        // Text inserted by a click is removed in one step if it still sits right before the
        // cursor, and then forgotten.
        if (this.clickedText != null && isTextBeforeCursor(inputConnection, this.clickedText)) {
            inputConnection.deleteSurroundingText(this.clickedText.length(), 0);
            this.clickedText = null;
        } else if (deleteFromEditor && !CandidateSettings.getInstance().isSpaceDisabled()) {
            if (this.candidateView != null && this.candidateView.getSuggestionsShownInPage() && !this.autoCapturePending) {
                handleDelete(deleteFromEditor);
            } else if (this.candidateView != null && this.candidateView.dismissAddWordHint()) {
                handleDelete(deleteFromEditor);
            } else {
                if (isEnglishLanguage() && isFullMode() && !StringUtils.isEmpty(this.candidateView.getSuggestions())) {
                    resetCandidateState();
                }
                // Set before the key events go out so their echo is handled as this deletion.
                this.inputLocked = true;
                sendDownUpKeyEvents(67);
                // A large candidate total sends extra deletes, min(4, total / 10) of them. For
                // example, 25 sends 2 extra and 100 or more sends 4.
                if (this.candidateTotal > 10) {
                    for (int i2 = 0; i2 < Math.min(4, this.candidateTotal / 10); i2++) {
                        sendDownUpKeyEvents(67);
                    }
                }
            }
        }
        // Reached only by paths that did not return early, so those paths keep pendingText.
        this.pendingText = null;
    }
    // ---- piece .11 ----

    private void toggleShift2() {
        // Any queued message 2 on uiHandler is cancelled before the shift state changes.
        uiHandler.removeMessages(2);
        if (keyboardState.isLetterLayout()) {
            // Caps lock is cleared first, so the toggle below flips a plain shift state.
            if (capsLockOn) {
                clearCapsLock();
            }
            keyboardView.setShifted(!keyboardView.isShifted());
            if (composingEmpty == false) {
                updateShiftKeyState(capsLockOn || keyboardView.isShifted());
                if (isComposingWord) {
                    if (!capsLockOn) {
                        // With caps lock on, the buffer's shift flag is left alone.
                        inputBuffer.setFirstCharCapitalized(keyboardView.isShifted());
                    }
                    processInput();
                }
            }
        } else {
            keyboardState.onShiftKey();
        }
    }

    private void resetStateIfIdle() {
        // Does nothing while caps lock is on.
        if (capsLockOn == false) {
            toggleShift();
            if (composingEmpty == false) {
                updateShiftKeyState(true);
            }
            if (isComposingWord) {
                processInput();
            }
        }
    }

    // The argument is not consulted; the keys are always refreshed in shifted form.
    private void updateShiftKeyState(boolean shift) {
        // Both halves reduce to one rule: this runs only when composingEmpty is false, mode is 0,
        // isModeOne() is false and the symbol-keyboard check fails.
        if ((composingEmpty || !isModeOne() && !isSymbolKeyboard(true)) && !composingEmpty
                && keyboardState.getMode() == 0) {
            ((ExtendedKeyboard) keyboardView.getKeyboard()).refreshKeys(true, true);
            keyboardView.invalidateKeyboardAll();
            setHwReady(isComposingWord);
        }
    }

    private void switchLanguageMode(boolean mode, boolean keepComposing) {
        // Only layout 7 switches language mode; any other layout does nothing.
        if (layoutType != 7) {
            return;
        }
        // Composing text is committed before latinMode flips, so it is handled under the mode it
        // was typed in.
        if (!keepComposing) {
            commitComposing(false);
        }
        latinMode = mode;
        backspaceHandled = false;

        // commitPending follows latinMode and commitPending2 takes the opposite value.
        commitPending = latinMode;
        commitPending2 = !mode;
        resetComposing();
        updateShiftState(!latinMode);

        if (capsLockOn) {
            clearCapsLock();
        } else if (!latinMode) {
            clearCandidates();
        }
        keyboardView.setShifted(false);
        ((ExtendedKeyboard) keyboardView.getKeyboard()).refreshKeys(true, true);
        keyboardView.invalidateKeyboardAll();
    }

    private void toggleLanguageMode(boolean keepComposing) {
        switchLanguageMode(!latinMode, keepComposing);
    }

    private void toggleInputMode(boolean keepComposing) {
        // With composingEmpty set, this only toggles the keyboard mode.
        if (composingEmpty == false) {
            if (keepComposing == false) {
                commitComposing(false);
            }
            if (keyboardState.getMode() == 2 || keyboardState.getMode() == 1 || isEnglishFullLayout(true)
                    || isSymbolKeyboard(true) || canAutoCommit(true)) {
                keyboardState.toggleMode();
                if (canAutoCommit(true)) {
                    onModeToggled();
                }
            } else if (CandidateProvider.hasModeKey(inputState)) {
                setKeyOnState(keyboardState.toggleMode());
            } else {
                // Otherwise Latin mode is flipped directly, and the key refresh and candidate
                // cleanup run only for English.
                latinMode = !latinMode;

                backspaceHandled = false;
                commitPending = latinMode;
                if (isEnglishMode()) {
                    ((ExtendedKeyboard) keyboardView.getKeyboard()).refreshKeys(true, true);
                    keyboardView.invalidateKeyboardAll();
                    if (latinMode && capsLockOn) {
                        clearCapsLock();
                    } else if (!latinMode) {
                        clearCandidates();
                    }
                }
                updateShiftState(!latinMode);
            }
        } else {
            keyboardState.toggleMode();
        }
    }

    private void setKeyOnState(boolean isChecked) {
        // Does nothing until the keyboard view exists or when the layout has no -6 key.
        if (keyboardView != null) {
            Keyboard.Key key = ((ExtendedKeyboard) keyboardView.getKeyboard()).findKey(-6);
            if (key != null) {
                int keyIndex = ((ExtendedKeyboard) keyboardView.getKeyboard()).findKeyIndex(-6);
                key.on = isChecked;
                keyboardView.invalidateKey(keyIndex);
            }
        }
    }

    public boolean isSpecialLanguage() {
        return CandidateProvider.isSpecialLanguage(inputState);
    }

    public boolean isChineseSimplified() {
        return LanguageProperties.getKmxLanguageId(inputState.getLanguage()) == KmxLanguage.CS_LANG_CHS;
    }

    public boolean isChineseTraditional() {
        return LanguageProperties.getKmxLanguageId(inputState.getLanguage()) == KmxLanguage.CS_LANG_CHT;
    }

    public boolean isChineseLanguage() {
        return isChineseSimplified() || isChineseTraditional();
    }

    public static boolean isChineseLocale() {
        // The locale is read once and cached in a static, so a later system locale change is not
        // seen by either locale check.
        if (localeTag == null) {
            localeTag = AppContext.context.getResources().getConfiguration().locale.toString();
        }
        return "zh_CN".equals(localeTag) || "zh_TW".equals(localeTag);
    }

    public static boolean isEnglishLocale() {
        if (localeTag == null) {
            localeTag = AppContext.context.getResources().getConfiguration().locale.toString();
        }
        // Only a bare "en" tag matches; "en_US" does not.
        return "en".equals(localeTag);
    }

    public boolean isEnglishLanguage() {
        return LanguageProperties.getKmxLanguageId(inputState.getLanguage()) == KmxLanguage.CS_LANG_ENGLISH;
    }

    public boolean isEnglishAllowed(boolean checkMode) {
        if (LanguageProperties.getKmxLanguageId(inputState.getLanguage()) == KmxLanguage.CS_LANG_ENGLISH) {
            return !checkMode || keyboardState.getMode() == 0 || keyboardState.getMode() == 4;
        }
        return false;
    }

    public boolean isEnglishSuggesting() {
        return isEnglishAllowed(true) && isComposingWord && isBigramEnabled;
    }

    public void startEnglishSuggestion() {
        // Runs only for English while isComposingWord is set and no buffer index is active; -1 is
        // the idle value.
        if (isEnglishLanguage() && isComposingWord && activeBufferIndex < 0) {
            isBigramEnabled = true;
            // The composing text is rebuilt with bigrams on before candidateList is handed to the
            // view.
            updateComposing(composingBuffer);
            candidateView.showCandidates(candidateList, false, false, false);
            resetComposingState();
        }
    }

    public boolean isSuggestionSuspended() {
        return gifShowing;
    }

    public boolean isModeTwo() {
        return keyboardState.getMode() == 2;
    }

    public boolean isModeOne() {
        return keyboardState.getMode() == 1;
    }

    public boolean isModeFive() {
        return keyboardState.getMode() == 5;
    }

    public boolean isModeEight() {
        // This is the only mode check here that tolerates a null keyboardState.
        return keyboardState != null && keyboardState.getMode() == 8;
    }

    public boolean isCandidateAllowed() {
        return isCandidateActive(false);
    }

    public boolean isCandidateActive(boolean checkPrediction) {
        return isChineseCandidateAllowed(checkPrediction, false);
    }

    public boolean isSingleSymbolMode() {
        return isChineseSimplified() && inputType == 1;
    }

    public boolean isChineseCandidateAllowed(boolean checkMode, boolean ignorePredictionLock) {
        // Every caller that builds on this method gets false while composingEmpty is set, in Latin
        // mode, for languages other than simplified Chinese, or when inputType is outside 1 and 2.
        if (composingEmpty || latinMode || !isChineseSimplified() || (inputType != 1 && inputType != 2)) {
            return false;
        }
        // With checkMode set, only modes 0 and 4 qualify. ignorePredictionLock lets callers pass
        // even while prediction is locked.
        if (checkMode) {
            return (keyboardState.getMode() == 0 || keyboardState.getMode() == 4)
                    && (ignorePredictionLock || !predictionLocked);
        } else {
            return ignorePredictionLock || !predictionLocked;
        }
    }

    public boolean hasCandidates(boolean checkPrediction) {
        if (isCandidateActive(checkPrediction)) {
            return true;
        } else if (isEnglishNumberLayout(true)) {
            return true;
        } else if (isChineseLayout()) {
            return true;
        }
        return false;
    }

    public boolean canShowCandidates(boolean checkMode, boolean ignorePredictionLock) {
        if (isChineseCandidateAllowed(checkMode, ignorePredictionLock)) {
            return true;
        } else if (isEnglishNumberLayout(true)) {
            return true;
        } else if (isChineseLayout()) {
            return true;
        }
        return false;
    }

    public boolean canAutoCommit(boolean checkCandidates) {
        return isEnabledWithCheck(checkCandidates, true);
    }

    public boolean isEnabledWithCheck(boolean candidateAllowed, boolean checkPrediction) {
        // compositionEnabled is static, so every instance shares it. It starts false, and this
        // returns false whenever it is false.
        return (candidateAllowed ? isCandidateActive(checkPrediction) : true) && compositionEnabled;
    }

    public boolean isPredictionLocked() {
        return predictionLocked;
    }

    public boolean hasPredictionCandidates() {
        return isCandidateAllowed() && isComposingWord
                && (secondaryBuffer.getSelectedIndex() != 65535 || inputBuffer.getSelectedIndex() != 65535);
    }

    public boolean canShowPrediction(boolean checkMode, boolean ignorePredictionLock) {
        if (isChineseCandidateAllowed(checkMode, ignorePredictionLock) && isComposingWord && inputBuffer.length() > 0) {
            return true;
        }
        return false;
    }

    public boolean canShowEnglishSuggestions(boolean force, boolean ignoreComposingWord) {
        // All of this needs isComposingWord and a non-empty inputBuffer. After that, any one of
        // three groups is enough: the candidate group, which also needs the index and separator
        // checks; English allowed but not yet suggesting; or the Chinese layout.
        return isComposingWord && inputBuffer.length() > 0 && (
                (isCandidateAllowed() || predictionLocked) && (ignoreComposingWord || activeBufferIndex < 0)
                        && (force || !separatorMode)
                        || (isEnglishAllowed(true) && !isEnglishSuggesting()) || isChineseLayout()
        );
    }

    public boolean hasLoadedSuggestions() {
        if (isComposingWord && inputBuffer.length() > 0) {
            return true;
        }
        return false;
    }

    public boolean isInputOne() {
        if (!isComposing() && composingBuffer != null && composingBuffer.length() == 1
                && composingBuffer.charAt(0) == '1') {
            return true;
        }
        return false;
    }

    public boolean isInputZero() {
        if (isComposing() && committedText != null && isQwertyLayout()
                && committedText.length() == 1 && committedText.charAt(0) == '0') {
            return true;
        }
        return false;
    }

    public boolean shouldShowCandidateBar() {
        boolean inputZeroReplacePeriod = isCandidateAllowed() && isComposing() && isInputZero();
        boolean inputOneReplaceSharp = isCandidateAllowed() && !isComposing() && isInputOne();
        // The local shadows the symbolPending field, which is read through isSymbolPending().
        // Since && binds tighter than ||, a pending symbol alone is enough, while the Chinese or
        // type-3 keyboard also needs candidateLocked.
        boolean symbolPending = handwriting &&
                (isSymbolPending() ||
                (isChineseKeyboard() || isKeyboardType(3)) && candidateLocked);

        return inputZeroReplacePeriod || inputOneReplaceSharp || symbolPending;
    }

    public boolean isAutoSwitchPending() {
        return autoSwitchPending;
    }

    public void setAutoSwitchPending(boolean b) {
        autoSwitchPending = b;
    }

    public boolean isComposing() {
        return candidatesShown;
    }

    public boolean hasComposingFlag() {
        return candidatesShown;
    }

    public boolean isCandidateHidden() {
        return !composingEmpty && latinMode && isPinyinLayout() && isChineseTraditional()
                && !isStrokeMode(false);
    }

    public boolean isChineseLayout() {
        // True only when composingEmpty is false, the language is Chinese, keyboardState is
        // non-null with mode 0 or 4, and the stroke keyboard is in use (piece .11 read the
        // keyboard switcher's stroke mode under the name CandidateSettings.isEnabled()).
        return !(composingEmpty || !isChineseLanguage()
                || (keyboardState == null || keyboardState.getMode() != 0 && keyboardState.getMode() != 4)
                || !isStrokeMode(false));
    }

    public boolean isAutoSpaceAllowed(boolean requireBackspace) {
        // requireBackspace adds the extra condition that backspaceHandled is set.
        return !(composingEmpty || inputState == null || !CandidateProvider.supportsAutoSpace(inputState))
                && (!requireBackspace || backspaceHandled);
    }

    public boolean isComposingEnabled() {
        return !composingEmpty && latinMode;
    }

    public boolean isSuppressedEdit() {
        return !composingEmpty && backspaceHandled && !isCandidateHidden();
    }

    public boolean isCommitPending() {
        return commitPending;
    }

    public boolean switchToSymbolLayout(boolean checkLanguage) {
        if (keyboardState.getMode() == 0) {
            keyboardState.enterSymbolMode();
        }
        if (checkLanguage) {
            isEnglishLanguage();
        }
        return false;
    }

    public boolean switchToNumberLayout(boolean checkLanguage) {
        if (keyboardState.getMode() == 0) {
            keyboardState.enterNumberMode();
        }
        if (checkLanguage) {
            isEnglishLanguage();
        }
        return false;
    }

    public boolean isFloatingKeyboard() {
        return floatingKeyboard;
    }

    public boolean isOneHandedMode() {
        return oneHandedMode;
    }

    public boolean isEnglishCorrectionOn() {
        return englishCorrection;
    }

    public boolean isSuggestionStripVisible() {
        return suggestionStripVisible;
    }

    public void setEnglishCorrectionOn(boolean on) {
        englishCorrection = on;
    }

    public void setFloatingKeyboard(boolean floatingKeyboard) {
        this.floatingKeyboard = floatingKeyboard;
    }

    public void setOneHandedMode(boolean oneHandedMode) {
        this.oneHandedMode = oneHandedMode;
    }

    public boolean isEnglishCorrectionActive(boolean checkMode) {
        return isEnglishLanguage() && isEnglishCorrectionOn() && keyboardState.getMode() != 2;
    }

    // Layout 7 is the numeric layout.
    public boolean isEnglishFullLayout(boolean checkMode) {
        return layoutType != 7 && isEnglishAllowed(checkMode);
    }

    public boolean isEnglishNumberLayout(boolean checkMode) {
        return layoutType == 7 && isEnglishAllowed(checkMode);
    }

    public boolean isCandidateLocked() {
        return candidateLocked;
    }

    public boolean isSymbolPending() {
        return symbolPending;
    }

    public boolean isPredictionEnabled() {
        return layoutChanged;
    }

    public boolean isHandwriting() {
        return handwriting;
    }

    public int getSuggestionIndex() {
        return lastCode;
    }

    public String buildPredictionText(boolean isSingleSymbolMode, boolean isGesture) {
        return CandidateProvider.buildPredictionText(inputState, resources, lastCode, 0, isSingleSymbolMode, isGesture);
    }

    public boolean isEnglishMode() {
        return isEnglishLanguage();
    }

    public boolean isAutoCapturePending() {
        return isEnglishOrChinese() && autoCapturePending;
    }

    public boolean isEnglishOrChinese() {
        return isEnglishLanguage() || isChineseLanguage();
    }

    public boolean isIdleState() {
        return idleState == 0;
    }

    public void markBusy() {
        // Moves only from 0 to 1. Any other idleState value is kept, and markIdle likewise only
        // returns 1 to 0.
        if (idleState == 0) {
            idleState = 1;
        }
    }

    public void markIdle() {
        if (idleState == 1) {
            idleState = 0;
        }
    }

    private List<CharSequence> buildCharListForIndex(int index) {
        // The same list instance is returned on every call and cleared first, so a caller holding
        // an earlier result sees it overwritten. A null candidate string gives an empty list.
        if (null == filteredCandidates)
            filteredCandidates = new ArrayList<CharSequence>();
        if (null != filteredCandidates) {
            filteredCandidates.clear();
            String stk = CandidateProvider.getCandidateString(inputState, index);
            if (null != stk) {
                for (int i = 0; i < stk.length(); i++) {
                    filteredCandidates.add(stk.subSequence(i, i + 1));
                }
            }
        }
        return filteredCandidates;
    }

    /**
     * With a null target, the shared defaultCharList is cleared and reused, so earlier results
     * from that path change too. Each entry is one UTF-16 unit, so a character outside the BMP
     * yields two entries.
     */
    private List<CharSequence> splitToCharList(String str, List<CharSequence> target) {
        List<CharSequence> result;
        if (null == target) {
            if (null == defaultCharList) {
                defaultCharList = new ArrayList<CharSequence>();
            }
            result = defaultCharList;
        } else {
            result = target;
        }
        result.clear();
        if (null != str) {
            for (int i = 0; i < str.length(); i++) {
                result.add(str.subSequence(i, i + 1));
            }
        }
        return result;
    }

    // Turns the shift key into the pinyin separator key, or back.
    private void setSeparatorKeyLabel(boolean separator) {
        ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
        if (keyboard != null) {
            int code = separator ? -108 : -1;
            Keyboard.Key key = keyboard.findKey(-1);
            // The codes check skips relabelling when the key already carries the wanted code.
            if (key != null && key.codes[0] != code) {
                key.codes[0] = code;
                key.label = separator ? resources.getString(R.string.ch_pinyin_separator_key_label) : null;
            }
        }
    }

    void refreshApostropheKey(boolean showWordKey) {
        applyApostropheKeyState(showWordKey, false);
    }

    private void applyApostropheKeyState(boolean showWordKey, boolean keepSeparatorHint) {
        if (isChineseCandidateAllowed(true, true)) {
            updateSingleWordSwitch(canSwitchSingleWord());
        }
        if ((isCandidateAllowed() || predictionLocked) && keyboardState.getMode() == 0 && !isChineseLayout()
                && (!isChineseCandidateAllowed(true, true) || !isComposing() || isQwertyLayout())) {
            ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
            if (keyboard == null) {
                return;
            }
            // Exactly one key is restyled: the pinyin separator key under auto-commit, key 49 when
            // the apostrophe sits on the digit key, or else the -108 key.
            if (canAutoCommit(true)) {
                updateSeparatorKey();
            } else if (apostropheOnDigitKey) {
                Keyboard.Key key = keyboard.findKey(49);
                int keyIndex = keyboard.findKeyIndex(49);
                if (key != null) {
                    // The sticky apostrophe state is dropped when the word key is hidden, but only
                    // if clearApostropheOnRefresh is set.
                    if ((!showWordKey || !isCandidateAllowed()) && clearApostropheOnRefresh) {
                        apostropheKeyOn = false;
                    }
                    if (predictionLocked) {
                        keyboard.resetKeyStyle(key, keyIndex);
                    } else {
                        boolean showHint = (!separatorMode || !isComposingWord) && !keepSeparatorHint;
                        keyboard.applyKeyStyle(key, keyIndex, showWordKey && isCandidateAllowed(), showHint);
                    }
                    keyboardView.invalidateKey(keyIndex);
                }
            } else {
                Keyboard.Key key = keyboard.findKey(-108);
                int keyIndex = keyboard.findKeyIndex(-108);
                if (key != null) {
                    if (showWordKey && isCandidateAllowed()) {
                        key.label = "\uff07\u8bcd";
                        key.sticky = true;
                        key.on = apostropheKeyOn;
                    } else {
                        key.label = "\u5b57\u6bcd";
                        key.sticky = false;
                        key.on = false;
                        apostropheKeyOn = false;
                    }
                    keyboardView.invalidateKey(keyIndex);
                }
            }
        }
    }

    private void onPredictionToggle(boolean show) {
        // Turning separator mode off re-parses the pinyin and refreshes both keys, then returns
        // without sending a key.
        if (separatorMode) {
            separatorMode = false;
            reparsePinyin(separatorMode, true);
            updateSeparatorKey();
            updateSingleWordSwitch(canSwitchSingleWord());
            return;
        }
        if (isComposingWord) {
            // Otherwise, while composing, the apostrophe code 39 is sent as a key event.
            onKeyInput(39, new int[]{-1});
        }
    }
    // ---- piece .12 ----

  // 处理分隔符
  private void handleSeparatorKey(int primaryCode, int[] keyCodes)
  {
    // Outside composing, or when candidates are not allowed, pending text is committed and no
    // separator is inserted.
    if (!isCandidateAllowed() || !isComposingWord)
    {
      commitPendingText(getCurrentInputConnection());
      keyboardState.setCandidateMode(1);
      return;
    }
    // With automatic splitting on, the key is ignored: no preference write and no pinyin key
    // refresh.
    if (autoSplitEnabled) {
          return;
      }
    // The old value is kept so the preference is written only when the flag actually changes.
    boolean prevCapsOnPending = this.capsOnPending;
    // In handwriting with the flag set, the key only clears the flag and inserts nothing.
    if ((this.capsOnPending) && (isHandwriting))
    {
      this.capsOnPending = false;
    }
    else if (this.composingBuffer.length() > 0)
    {
      // '\000' never equals the quote, so if no character is read, a separator is inserted.
      char lastChar = '\000';
      if (ComposingManager.getInstance().isCursorMode())
      {
        int selStart = ComposingManager.getInstance().getSelectionStart();
        // In cursor mode, the character before the selection start is checked first. The character
        // at the selection start is checked only if that one is not a quote. When the selection
        // start is at or before the cursor, the result is treated as a quote and nothing is
        // inserted.
        if (selStart > getCursorPosition())
        {
          // The selStart > 0 guard keeps charAt off index -1.
          if (selStart > 0) {
            lastChar = ComposingManager.getInstance().getText().charAt(selStart - 1);
          }
          if ((lastChar != '\'') && (selStart < ComposingManager.getInstance().getText().length())) {
            lastChar = ComposingManager.getInstance().getText().charAt(selStart);
          }
        }
        else
        {
          lastChar = '\'';
        }
      }
      else
      {
        // The outer length check keeps this index at zero or more. The last character counts as a
        // quote only when auto-commit is off, fixed text exists and the commit buffer has the same
        // length as the composing buffer; in that case no separator is inserted.
        if ((canAutoCommit(true)) || (!hasFixedText()) || (this.commitBuffer.length() != this.composingBuffer.length())) {
                lastChar = this.composingBuffer.charAt(this.composingBuffer.length() - 1);
            } else {
                lastChar = '\'';
            }
      }
      // A separator is added only when the last character is not already one, so repeated presses
      // never stack quotes. In handwriting, a second press sets the flag instead.
      if (lastChar != '\'')
      {
          // 自动插入分隔符：可自动上屏时为单引号，否则为空格
          int autoInsert = canAutoCommit(true) ? '\'' : ' ';
        // keyCodes is overwritten in place, so the caller sees all -1 entries after this returns.
        Arrays.fill(keyCodes, -1);
        handleKeyPress(autoInsert, keyCodes);
      }
      else if (isHandwriting)
      {
        this.capsOnPending = true;
      }
    }
    // commit() writes synchronously before the keys are refreshed.
    if (prevCapsOnPending != this.capsOnPending) {
          PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pinyin_initials_separator_mode", capsOnPending).commit();
      }
      // This runs on every path that gets past the two early returns.
      refreshPinyinKeys(true);
  }

    public boolean isCandidateAvailable() {
        return isCandidateAllowed();
    }

    // 自动分隔
    public void refreshSeparatorState()
    {
        // True only when candidates are allowed and automatic splitting is on.
        this.separatorPending = (isCandidateAllowed() && autoSplitEnabled);
    }

    public boolean isSeparatorPending()
    {
        return this.separatorPending;
    }

  // 拼音
  public boolean isPinyinSyllable(String s)
  {
    if ((s == null) || (s.length() <= 0)) {
      return false;
    }
    // matches() must cover the whole string: one or more pairs of a word character and a quote,
    // then at most one more word character. "n'i'h" and "n'" match, while "ni'" and "a" do not.
    if (s.matches("(\\w')+"+"(\\w)?")) {
          return true;
      }
    else {
          return false;
      }
  }

    public void setInputMode(int type)
    {
      // Types 1–5 are Chinese and 7–10 are English. Type 6 and out-of-range values are not stored,
      // but they still reach the log-level switch and get level 0.
      if ((type > 0) && (type < 6))
      {
        // The previous type is overwritten only on a real change, so repeating the same type keeps
        // the older previous value.
        if (inputType != type)
        {
          chinesePreviousType = inputType;
          inputType = type;
          SettingsStore.setInt("ch_input_type", type);
          SettingsStore.setInt("ch_input_previous_type", chinesePreviousType);
        }
      }
      else if ((type > 6) && (type < 11) && (currentEnglishType != type))
      {
        // The English previous type is kept in candidateIndex and stored as
        // en_input_previous_type.
        candidateIndex = currentEnglishType;
        currentEnglishType = type;
        SettingsStore.setInt("en_input_type", type);
        SettingsStore.setInt("en_input_previous_type", candidateIndex);
      }
      // Log levels by type: 2→1, 3→101, 4→102, 5→104, 7→10, 8→12, 9→14, 10→15; anything else gives
      // 0.
      int i = 0;
      switch (type)
      {
      case 2:
        i = 1;
        break;
      case 3:
        i = 101;
        break;
      case 4:
        i = 102;
        break;
      case 5:
        i = 104;
        break;
      case 7:
        i = 10;
        break;
      case 8:
        i = 12;
        break;
      case 9:
        i = 14;
        break;
      case 10:
        i = 15;
        break;
      default:
          break;
      }
      UserExpCollector.setLogLevel(i);
    }

  public void handleModeKey(int inputType)
  {
    // Type 1 uses engine mode 4 when auto caps is on, otherwise mode 1. Types 4, 5, 6 and unlisted
    // values leave the engine mode unchanged.
    switch (inputType)
    {
    case 1:
      if (this.vertCandidateAdapter != null) {
          this.vertCandidateAdapter.notifyDataSetChanged();
      }
      if (autoCapsEnabled) {
          engine.setSearchMode(4);
      } else {
            engine.setSearchMode(1);
        }
      break;
    case 3:
      engine.setSearchMode(3);
      break;
    case 7:
      if (vertCandidateAdapter != null) {
          vertCandidateAdapter.notifyDataSetChanged();
      }
      engine.setSearchMode(4);
      break;
    case 8:
    case 9:
    case 10:
      engine.setSearchMode(5);
      break;
    case 2:
      engine.setSearchMode(2);
    }
  }

  /**
   * 返回中文或英文的当前输入方式
   */
  public int getInputType(boolean paramBoolean1)
  {
        // true returns the Chinese type, false the English type.
        return paramBoolean1 ? inputType : currentEnglishType;
    }

    public void applyLanguageChange(boolean keepKeyboardState, boolean forceRefresh)
    {
        boolean b = "zh_CN".equals(inputState.getLanguage());
        // Without forceRefresh, the keyboard is switched only when keepKeyboardState differs from
        // whether the language is zh_CN.
        if (forceRefresh || (b && !keepKeyboardState) || (!b && keepKeyboardState)) {
            // 切换键盘类型
            if (keepKeyboardState) {
                inputType = GameKeyboardController.remapImeAction(inputType);
                showKeyboard(inputType, keyboard9KeysStyle, true);
                if (GameKeyboardController.gameModeEnabled) {
                    KeyboardOffsetUtil.applyOrientationOffset(inputType);
                }
            } else {
                setKeyboardMode(8, forceRefresh);
                if (GameKeyboardController.gameModeEnabled) {
                    KeyboardOffsetUtil.applyOrientationOffset(8);
                }
            }
        }
    }
    /**
     * 根据键盘类型改变键盘
     */
    public void setKeyboardMode(int paramInt, boolean paramBoolean) {
        showKeyboard(paramInt, -1, paramBoolean);
    }
    /**
     * 根据键盘输入方式改变键盘
     */
    public void showKeyboard(int inputType, int keyboard9KeysStyle,
                             boolean forceRefresh)
    {
        modeSwitchPending = false;
        // 本地语言、当前语言
        boolean bChina, bCurrentChina;
        boolean needsLanguageSwitch = false;
        bChina = "zh_CN".equals(inputState.getLanguage());
        bCurrentChina = inputType > 0 && inputType < 6;
        // This is set when the zh_CN language and the Chinese range 1–5 of the requested type
        // disagree.
        if (bChina && !bCurrentChina || !bChina && bCurrentChina) {
            needsLanguageSwitch = true;
        }
        if (autoCapitalize3 == false && inCorrection && candidateBarEnabled == false) {
            inCorrection = false;
        }

        // All panels are hidden before the requested one is shown.
        hideAllPanels();
        switch (inputType) {
           case 1: {
               resetCandidateState();
               loadKeyboardLayout();
               this.keyboardView.setVisibility(View.VISIBLE);
               boolean keyboardChanged;
               // A negative style, such as the -1 from setKeyboardMode, leaves the stored style
               // untouched. A new style is persisted, and nine keys are enabled unless it is 0.
               if (keyboard9KeysStyle >= 0 && MiYuIMEService.keyboard9KeysStyle != keyboard9KeysStyle) {
                   MiYuIMEService.keyboard9KeysStyle = keyboard9KeysStyle;
                   SettingsStore.setInt("keyboard_9keys_style", MiYuIMEService.keyboard9KeysStyle);
                   SettingsStore.setNineKeysEnabled(keyboard9KeysStyle != 0);
                   keyboardChanged = true;
               } else {
                   keyboardChanged = false;
               }
               if (this.inputType != 1) {
                   setInputMode(1);
                   keyboardChanged = true;
               }
               // State is reset only when the style, type or language changed, or a refresh was
               // forced.
               boolean needsRefresh = keyboardChanged || needsLanguageSwitch || forceRefresh;
               engine.setSearchMode(1);
               if (needsRefresh) {
                   keyboardState.setPredictionEnabled(false);
                   compositionEnabled = false;
                   commitPending = false;
                   backspaceHandled = false;
                   resetComposition();
                   if (autoCapsEnabled) {
                       autoCapsEnabled = false;
                       isLocked = false;
                   }
                   keyboardState.setOverlayVisible(false);
                   // On a language mismatch, selectWord("zh_CN") replaces the direct engine
                   // language setup.
                   if (needsLanguageSwitch) {
                       selectWord("zh_CN");
                   } else {
                       Engine.setStrokeModeNative(false);
                       engine.selectLanguage(inputState.getLanguage());
                       refreshInputState();
                       updateLanguageKey(false);
                       setHwReady(false);
                   }
                   if (isHandwriteVisible() && vertCandidateAdapter != null) {
                       vertCandidateAdapter.notifyDataSetChanged();
                   }
                   UserExpCollector.setLogLevel(0);
               }
               break;
           }
           case 2: {
               if (this.keyboardView != null) {
                   this.keyboardView.setVisibility(View.VISIBLE);
               }
               resetCandidateState();
               boolean needsRefresh;
               if (this.inputType != 2)
               {
                   setInputMode(2);
                   needsRefresh = true;
                   // Entering type 2 from another type always takes the zh_CN path, even when the
                   // language already matched.
                   needsLanguageSwitch = true;
               }
               else
               {
                   needsRefresh = needsLanguageSwitch || forceRefresh;
               }
               engine.setSearchMode(2);
               if (needsRefresh){
                   keyboardState.setPredictionEnabled(false);
                   commitPending = false;
                   backspaceHandled = false;
                   keyboardState.setOverlayVisible(false);
                   // Only type 2 turns composition on; type 1 turns it off.
                   compositionEnabled = true;
                   if (needsLanguageSwitch) {
                       selectWord("zh_CN");
                   } else {
                       Engine.setStrokeModeNative(false);
                       engine.selectLanguage(inputState.getLanguage());
                       refreshInputState();
                   }
                   UserExpCollector.setLogLevel(1);
               }
               break;
           }
           case 3: { // 笔画
               this.keyboardView.setVisibility(View.VISIBLE);
               resetCandidateState();
               boolean needsRefresh;
               if (this.inputType != 3) {
                   setInputMode(3);
                   needsRefresh = true;
                   needsLanguageSwitch = true;
               } else {
                   needsRefresh = needsLanguageSwitch || forceRefresh;
               }
               engine.setSearchMode(3);
               // This break skips only the rest of this case. The handwriting, candidate and
               // layout steps after the switch still run.
               if (isChineseLayout() && !needsRefresh) {
                   break;
               }
               // Pending text is committed before stroke mode takes over.
               commitPendingText(getCurrentInputConnection());
               keyboardState.setPredictionEnabled(false);
               keyboardState.setOverlayVisible(true);
               if (needsLanguageSwitch)
               {
                   selectWord("zh_CN");
               } else {
                   Engine.setStrokeModeNative(true);
                   engine.selectLanguage(this.inputState.getLanguage());
                   refreshInputState();
               }
               updateLanguageKey(false);
               setHwReady(false);
               if ((isHandwriteVisible()) && (this.vertCandidateAdapter != null)) {
                 this.vertCandidateAdapter.notifyDataSetChanged();
               }
               UserExpCollector.setLogLevel(101);
               break;
           }
           case 4:
           case 5: { // 手写
               if (handwritingView != null) {
                   // With a view present, the mode changes only if it disagrees with the request.
                   // Type 4 ends in mode 1 and type 5 in mode 2, as in the branch below.
                   if ((inputType == 4 && HandwriteManager
                           .getInstance().isFullScreenMode())
                           || (inputType == 5 && !HandwriteManager
                           .getInstance().isFullScreenMode())) {
                       HandwriteManager
                               .getInstance()
                               .setHandwriteMode(
                                       HandwriteManager.getInstance()
                                               .isFullScreenMode() ? 1 : 2);
                       handwritingView.finishHandwriting();
                   }
               } else {
                   // Without a view, the mode is taken from the type and also stored under
                   // handwrite_mode.
                   int handwritingMode;
                   if (inputType == 5) {
                       handwritingMode = 2;
                   } else {
                       handwritingMode = 1;
                   }
                   HandwriteManager.getInstance().setHandwriteMode(
                           handwritingMode);

                   CacheUtils
                           .putInt(ContextHolder.getContext(),
                                   "handwrite_mode",
                                   handwritingMode);
               }
               uiHandler.post(pendingRunnable);
               HandwriteManager.getInstance().clearStrokePoints();

               if (this.inputType != 4 || this.inputType != 5) {
                   setInputMode(inputType);
               }
               // INVISIBLE keeps the view's layout space while handwriting is shown.
               keyboardView.setVisibility(View.INVISIBLE);
               keyboardState.setPredictionEnabled(false);
               keyboardState.setOverlayVisible(false);
               if (needsLanguageSwitch) {
                   selectWord("zh_CN");
               } else {
                   Engine.setStrokeModeNative(false);
                   engine.selectLanguage(inputState.getLanguage());
               }
               showHandwritingKeyboard(forceRefresh);
               switchToHandwriting(false);
               keyboardState.setCandidatesShown(false);
               break;
           }
           case 7:
           case 8:
           case 9:
           case 10: { // 英文键盘
               resetCandidateState();
               keyboardView.setVisibility(View.VISIBLE);
               // Type 7 uses engine mode 4; types 8–10 use mode 5.
               engine.setSearchMode(inputType == 7 ? 4 : 5);
               int logType = 10;
               // Types 10 and 9 hand off and break before setInputMode, so the rest of this case
               // does not apply to them.
               if (inputType == 10) {
                   switchToUrlKeyboard();
                   break;
               }
               if (inputType == 9) {
                   switchToEnglish();
                   break;
               }
               setInputMode(inputType);
               keyboardState.setPredictionEnabled(false);
               // Auto-capitalize is off only for type 7.
               autoCapitalize = inputType != 7;
               // With no entries, type 7 sets commitPending from defaultChinese and saves it as
               // the default.
               if (keyboardState.getCount() == 0) {
                   if (!autoCapitalize) {
                       commitPending = !defaultChinese;
                       defaultCommitPending = commitPending;
                   }
               } else {
                   keyboardState.setPredictionEnabled(true);
                   refreshKeyTextSize();
               }
               CandidateView view = candidateView;
               if (view != null) {
                   view.requestLayout();
               }
               keyboardState.setSelectedIndex(englishKeyboardMode);
               selectWord("en");
               // The English letters' word mode, also where selectWord leaves the language key alone.
               updateLanguageKey(false);
               CandidateTracker.getInstance().recordMode(
                       autoCapitalize ? 0 : 11);

               if (!autoCapitalize && isHandwriteVisible()
                       && vertCandidateAdapter != null) {
                   vertCandidateAdapter.notifyDataSetChanged();
               }
               updateSymbolKeyIcon(defaultChinese);
               // Type 8 logs level 12, type 7 level 10.
               UserExpCollector.setLogLevel(autoCapitalize ? 12 : logType);
               break;
           }
           default:
               keyboardView.setVisibility(View.VISIBLE);
               break;
        }
       // 设置是否启用手写
       if (inputType != 4 && inputType != 5) {
           hideHandwritingView();
           // Handwriting hid the symbol column; the keys have it again.
           showCandidateVertParent();
           if (HandwriteManager.getInstance().isHandwriteEnabled()) {
               HandwriteManager.getInstance().setCandidatesVisible(false);
           }
           HandwriteManager.getInstance().setHandwriteEnabled(false);
       } else {
           HandwriteManager.getInstance().setHandwriteEnabled(true);
       }
       // Set only for type 2 when pinyin-first is on.
       candidateCleared = (SettingsStore.isPinyinFirst() && inputType == 2);
        refreshCandidates4();
        ComposingManager.getInstance().updateVisibility();
        refreshSeparatorState();
        GifStorage.onInputChanged(currentPackageName, this);

        // These final steps run for every type, including cases that broke out early.
        attachPopupBackground(inputContainer);

        attachPopupBackground(findTopContainer().getCandidateAndGoldParent());

        findTopContainer().getCandidateAndGoldParent().requestLayout();
    }
    // ---- piece .13 ----

    /**
     * Works only when auto commit is refused. It rebuilds the buffers, the candidates and the key
     * labels from the current input.
     */
    private void handleComposingInput(boolean flush) {
        if (!canAutoCommit(true)) {
            committing = true;
            if (retainedCount > 0) {
                retainedCount = 0;
            }
            refreshKeyboard();
            if (candidatesShown && composing) {
                lastComposed = true;
                // This snapshot is compared below to decide whether the handwriting selection
                // survives.
                lastComposedText = (activeBufferIndex >= 0 ? secondaryBuffer : inputBuffer).getText().toString();
                keyboardState.applyInputState(false, true);
            } else {
                lastComposed = false;
                keyboardState.applyInputState(composing, candidatesShown);
            }
            if (isEnglishSuggestion(true) && chineseMode && !isComposing()) {
                committedText.setLength(0);
                clearComposing();
                resetCandidateState();
            } else if (composing) {
                if (ComposingManager.getInstance().isCursorMode()) {
                    ComposingManager.getInstance().toggleCursorMode();
                }

                CharSequence displayText = buildDisplayText(true, false, false);
                String result = displayText.toString();
                int displayLen = result.length();
                if (candidatesShown) {
                    String str2 = new String(result);
                    if (hasFixedText()) {
                        engine.removePinyinSegment(true);
                        commitBuffer.setLength(0);
                        // 0xffff is the no-selection marker used below.
                        inputBuffer.setSelectedIndex(0xffff);
                        secondaryBuffer.setSelectedIndex(0xffff);
                    }
                    lastCharIndex = 0;
                    // This bound keeps subSequence inside composingSpannable. Without it,
                    // prefixing the fixed text could throw.
                    if (activeBufferIndex >= 0 && bufferOffset <= composingSpannable.length()) {
                        CharSequence prefix = composingSpannable.subSequence(0, bufferOffset);
                        str2 = prefix + str2;
                    }
                    committedText.setLength(0);
                    committedText.append(str2);
                    // hasOverflow is only ever set here, never cleared, once the committed text
                    // reaches 64 characters.
                    if (committedText.length() >= 64) {
                        hasOverflow = true;
                    }
                    updateComposing(committedText);
                    List<CharSequence> candidates = new ArrayList<CharSequence>();
                    candidates.add(committedText.toString());
                    // The extra formatted candidate is offered only for non-empty display text.
                    if (displayLen > 0) {
                        String formatted = formatNumberText(committedText.toString());
                        if (formatted != null) {
                            candidates.add(formatted);
                        }
                    }
                    showCandidates(candidates, false, false, false);
                    if (isComposing2()) {
                        requestCloudSuggestions();
                    }
                } else {
                    lastCharIndex = -1;
                    committedText.setLength(0);
                    if (isCandidateAllowed()) {
                        int fixedChars = 0;
                        int selectedIndex = inputBuffer.getSelectedIndex();
                        if (activeBufferIndex >= 0) {
                            // In secondary mode, the leading inputBuffer characters that
                            // secondaryBuffer lacks count as fixed and are copied unchanged.
                            // Example: lengths 7 and 3 give fixedChars 4. A longer secondary
                            // buffer is clamped to 0.
                            fixedChars = inputBuffer.getText().length() - secondaryBuffer.getText()
                                    .length();
                            selectedIndex = secondaryBuffer.getSelectedIndex();
                            if (fixedChars < 0)
                                fixedChars = 0;
                        }
                        if (isHandwriteVisible() && !shouldUseWideLayout()) {
                            CharSequence buffer = activeBufferIndex >= 0 ? secondaryBuffer.getText() : inputBuffer
                                    .getText();
                            // The selection is dropped when the buffer text changed since
                            // lastComposedText was taken at the start of this pass.
                            if (!lastComposedText.equals(buffer.toString())) {
                                selectedIndex = 0xffff;
                            }
                            lastComposedText = "";
                        }
                        // temp still points at the old buffer because inputBuffer is replaced with
                        // a new object, not cleared. oldApostrophes is copied before
                        // apostropheIndices is cleared below.
                        ComposingBuffer temp = inputBuffer;
                        ArrayList<Integer> oldApostrophes = new ArrayList<Integer>(apostropheIndices);
                        inputBuffer = new ComposingBuffer();
                        secondaryBuffer.clear();
                        apostropheIndices.clear();
                        if (keyPressRhythmSensitive) {
                            resetTiming(true);
                        }
                        if (activeBufferIndex >= 0) {
                            // This takes the first fixedChars old flags. It relies on the
                            // one-flag-per-character rule, or subList throws.
                            apostropheIndices.addAll(oldApostrophes.subList(0, fixedChars));
                            for (int k = 0; k < fixedChars; k++) {
                                char ch = temp.getText().charAt(k);
                                int[] codes = temp.getCodes(k);
                                inputBuffer.append(ch, codes);
                                if (keyPressRhythmSensitive) {
                                    recordTiming(0);
                                }
                            }
                        }

                        int remaining = temp.length() - fixedChars;
                        char prevChar = 0;
                        // Rebuilds the unfixed part and appends exactly one flag per appended
                        // character, so the flag list stays aligned with the buffer. Example with
                        // auto split on: "nh" becomes "n h" with flags 0, 1, 0.
                        for (int i = 0; i < remaining; i++) {
                            char ch = temp.getText().charAt(fixedChars + i);
                            int[] codes = temp.getCodes(fixedChars + i);
                            // A '0' or '1' in any position but the first becomes a space flagged 3
                            // or 0. A space keeps its old flag when one exists.
                            if (i != 0 && (ch == '0' || ch == '1')) {
                                apostropheIndices.add(ch == '0' ? 3 : 0);
                                prevChar = ' ';
                            } else {
                                if (ch == ' ' && (fixedChars + i) < oldApostrophes.size()) {
                                    int flag = oldApostrophes.get(fixedChars + i);
                                    apostropheIndices.add(flag);
                                } else {
                                    if (autoSplitEnabled && prevChar > ' ') {
                                        // The separator goes into secondaryBuffer only in
                                        // secondary mode. Fixed characters go into inputBuffer
                                        // alone, so the length difference keeps meaning the fixed
                                        // count.
                                        inputBuffer.append(' ', codes);
                                        if (activeBufferIndex >= 0)
                                            secondaryBuffer.append(' ', codes);
                                        apostropheIndices.add(1);
                                        if (keyPressRhythmSensitive) {
                                            recordTiming(0);
                                        }
                                    }
                                    apostropheIndices.add(0);
                                }
                                prevChar = ch;
                            }
                            // In the digit branch prevChar is a space, so the digit is stored as a
                            // space. In every other branch this appends ch.
                            inputBuffer.append(prevChar, codes);
                            if (activeBufferIndex >= 0)
                                secondaryBuffer.append(prevChar, codes);
                            if (keyPressRhythmSensitive) {
                                recordTiming(0);
                            }
                        }

                        // Auto split resets ambiguityDepth. Otherwise ambiguitySegment is reset.
                        if (autoSplitEnabled) {
                            ambiguityDepth = 0;
                        } else {
                            ambiguitySegment = 0;
                        }

                        if (isHandwriteVisible() && !shouldUseWideLayout()) {
                            if (vertCandidateAdapter != null) {
                                // 0xffff marks "no selection"
                                vertCandidateAdapter.setSelectedIndex(selectedIndex == 0xffff ? -1 : selectedIndex);
                                if (activeBufferIndex >= 0) {
                                    secondaryBuffer.setSelectedIndex(selectedIndex);
                                } else {
                                    inputBuffer.setSelectedIndex(selectedIndex);
                                }
                            }
                        }
                    }
                    // With nothing to display, the composing spannable becomes the only candidate
                    // and the last query's per-candidate data is dropped.
                    if (displayLen > 0) {
                        processInput();
                    } else {
                        engine.consumeMatchedLength(-1);
                        composingBuffer.setLength(0);
                        List<CharSequence> candidates = new ArrayList<CharSequence>();
                        candidates.add(composingSpannable);
                        showCandidates(candidates, false, false, false);
                    }
                }
                candidateContainer2.requestLayout();
            }
            if (isHandwriteVisible() && (candidatesShown || !composing)) {
                loadSymbolsForPage(-1);
                showSuggestions(candidateList, false, false, false);
            }
            if (!shouldUseWideLayout() || isEnglishSuggestion(true)) {
                updateCloseCandidateKey();
            }
        }
    }

    /**
     * Re-splits the text after the cursor. Characters before selectionOffset are copied with flag
     * 0. With auto split, a separator flagged 1 follows every character unless that character or
     * the next is already a separator. Example: "ab" becomes a, sep, b, sep. Without auto split,
     * separators flagged 1 are dropped.
     */
    private void reparsePinyin(boolean autoMatch, boolean fromDelete) {
        if (!isCandidateAllowed())
            return;

        if (!composing)
            return;

        // min keeps a cursor beyond the text from reading past the end of the buffer.
        int bufferEnd = Math.min(selectionOffset, inputBuffer.getText().length());
        int remainingAfterCursor = inputBuffer.getText().length() - bufferEnd;
        List<Integer> apSnapshot = new ArrayList<Integer>(apostropheIndices);
        List<Integer> codesSnapshot = new ArrayList<Integer>(candidateOffsets);
        ComposingBuffer snapshot = inputBuffer;
        // The counter drops once per character after the cursor. ambiguityDepth is adjusted only
        // while it is still positive, so only the first ambiguityDepth characters affect it.
        int oldRemaining = ambiguityDepth;

        inputBuffer = new ComposingBuffer();
        secondaryBuffer.clear();
        inputBuffer.setSelectedIndex(0xffff);
        secondaryBuffer.setSelectedIndex(0xffff);
        if (autoCapturePending)
            engine.resetInput(-1);

        if (autoSplitEnabled && hasFixedText()) {
            engine.removePinyinSegment(true);
            commitBuffer.setLength(0);
        }

        apostropheIndices.clear();
        if (keyPressRhythmSensitive) {
            resetTiming(true);
        }

        for (int i = 0; i < bufferEnd; i++) {
            char ch = snapshot.getText().charAt(i);
            int[] codes = snapshot.getCodes(i);

            inputBuffer.append(ch, codes);
            apostropheIndices.add(0);
            if (keyPressRhythmSensitive) {
                recordTiming(0);
            }
        }

        for (int i = 0; i < remainingAfterCursor; i++) {
            char ch = snapshot.getText().charAt(bufferEnd + i);
            char nextChar = i < remainingAfterCursor - 1 ? snapshot.getText().charAt(
                    bufferEnd + i + 1) : 0;
            int[] codes = snapshot.getCodes(bufferEnd + i);
            int prevFlag = 0;
            if ((bufferEnd + i) < apSnapshot.size()) {
                prevFlag = apSnapshot.get(bufferEnd + i);
            }

            int oldCodes = 0;
            if ((bufferEnd + i) < codesSnapshot.size()) {
                oldCodes = codesSnapshot.get(bufferEnd + i);
            }

            if (autoSplitEnabled) {
                if (autoCapturePending) {
                    engine.addWordAt(-1, ch, -1, -1);
                }
                inputBuffer.append(ch, codes);
                secondaryBuffer.append(ch, codes);
                apostropheIndices.add(prevFlag);
                if (keyPressRhythmSensitive) {
                    recordTiming(oldCodes);
                }

                int sep = apostropheCode;
                if (ch != sep && nextChar != sep) {
                    inputBuffer.append(sep, codes);
                    secondaryBuffer.append(sep, codes);
                    if (autoCapturePending) {
                        engine.addWordAt(-1, sep, -1, -1);
                    }
                    apostropheIndices.add(1);
                    if (keyPressRhythmSensitive) {
                        recordTiming(0);
                    }
                    if (oldRemaining > 0) {
                        ambiguityDepth++;
                    }
                    // composingBuffer always receives an apostrophe here, whatever apostropheCode
                    // holds. composingSpannable follows only in secondary mode.
                    composingBuffer.append('\'');
                    if (activeBufferIndex >= 0) {
                        composingSpannable.append('\'');
                    }
                }
            } else if (ch == apostropheCode && prevFlag == 1) {
                if (oldRemaining > 0)
                    ambiguityDepth--;

                if (composingBuffer.length() > 0) {
                    deleteCharAt(-1);
                }

                if (activeBufferIndex >= 0) {
                    composingSpannable.delete(composingSpannable.length() - 1,
                            composingSpannable.length());
                }
            } else {
                if (autoCapturePending) {
                    engine.addWordAt(-1, ch, -1, -1);
                }

                inputBuffer.append(ch, codes);
                secondaryBuffer.append(ch, codes);

                apostropheIndices.add(prevFlag);
                if (keyPressRhythmSensitive) {
                    recordTiming(oldCodes);
                }
            }

            oldRemaining--;
        }

        if (fromDelete) {
            if (remainingAfterCursor > 0) {
                if (!autoSplitEnabled) {
                    // If the engine finds no candidate without auto split, auto split is turned on
                    // and the rebuilt buffer is parsed once more. The second call sees
                    // autoSplitEnabled true and skips this branch, so the recursion stops there.
                    List<?> list = engine.queryCandidatesAtIndex(0xffff, 0, 1);
                    if (list == null || list.isEmpty()) {
                        autoSplitEnabled = true;
                        reparsePinyin(autoSplitEnabled, true);
                        com.ralberen.keyboard.util.ToastUtils.show(getApplicationContext(), getString(R.string.input_keys_too_much_to_switch_pinyin_match_mode_hint), Toast.LENGTH_SHORT);
                        return;
                    }
                }
                processInput();
            } else {
                if (activeBufferIndex >= 0) {
                    updateComposing(composingSpannable);
                } else {
                    updateComposing(composingBuffer);
                }
            }
        }

        // Cursor mode is switched off after every reparse, the same as after handleComposingInput.
        if (ComposingManager.getInstance().isCursorMode()) {
            ComposingManager.getInstance().toggleCursorMode();
        }
    }

    public void toggleMoreCandidates() {
        // Outside states 7 and 8, the suggestions are cleared, and page mode opens on panel 5
        // unless pageModeLocked. Inside them, only the state flag is set.
        if (keyboardState.getState() != 7 && keyboardState.getState() != 8) {
            clearComposing();
            if (!pageModeLocked) {
                candidateView.setSuggestionsShownInPage(true);
                keyboardState.switchPanel(5);
                candidateView.setOrientationType(2);
                setCandidateState(5);
                updateCandidateLayout(true);
            }
            candidateView.setSuggestions(null, false, false, false);
            return;
        }
        keyboardState.setStateFlag(true);
        refreshKeyTextSize();
        candidateView.requestLayout();
    }

    public void toggleCandidatePanel() {
        // States 5 to 8 mean the panel is open and get closed. From states 1 and 2 the panel is
        // shown with showPanel instead of switchPanel.
        if (keyboardState.getState() != 5 && keyboardState.getState() != 8 && keyboardState.getState() != 7
                && keyboardState.getState() != 6) {
            if (extraPanelEnabled && extraPanelShown) {
                hideAllPanels();
            }
            clearComposing();
            resetCandidateState();
            if (keyboardState.getState() != 2 && keyboardState.getState() != 1) {
                keyboardState.switchPanel(5);
            } else {
                keyboardState.showPanel(5, false);
            }
        } else {
            if (symbolPanelActive) {
                setSymbolsLayout(false);
            }
            keyboardState.closePanel();
            refreshKeyTextSize();
            candidateView.requestLayout();
        }
    }

    public void setHwModeFlags(boolean enable, boolean fromUser) {
        if (CustomWordMiYuAct.isOpen())
            return;
        KeyBoardPopupWindowManager.Companion.getInstance().showPrivateWordPopupWindow(enable, fromUser);
    }

    public boolean exitAddCustomWord() {
        // A false return means the service was already in state 7 and only refreshed the layout.
        if (keyboardState.getState() == 7) {
            keyboardState.setStateFlag(true);
            candidateContainer2.requestLayout();
            return false;
        } else {
            clearComposing();
            resetCandidateState();
            CandidateCommands commands = CandidateCommands.getInstance();
            if (commands.isEnabled()) {
                commands.setEnabled(true);
            } else {
                commands.setEnabled(false);
            }
            keyboardState.switchPanel(7);
            CandidateTracker.getInstance().record(4);
            KeyBoardPopupWindowManager.Companion.getInstance().hideAddCustomWordPopupWindow();
            return true;
        }
    }

    public void switchToEnglish() {
        setKeyboardMode(10, false);
        if (!isEnglishAllowed(true)) {
            keyboardState.setState(5);
            selectWord("en");
            CandidateTracker
                    .getInstance()
                    .record(1);
        } else {
            if (keyboardState.getState() != 0) {
                keyboardState.setState(5);
                keyboardState.setStateFlag(true);
                refreshKeyTextSize();
            } else {
                // The folded flag is passed only when composing is enabled, otherwise false.
                keyboardState.setPendingState(5, keyboardState.getPreviousState(), composingEnabled ? isFolded : false);
                resetCandidateState();
            }
            setInputLocked(false);
        }
        AuthManager.getInstance().setEnabled(false);
        refreshTopContainer();
        candidateContainer2.requestLayout();
        UserExpCollector.setLogLevel(15);
    }

    public void switchToUrlKeyboard() {
        setKeyboardMode(9, false);
        if (!Engine.isUrlModeNative()) {
            keyboardState.setState(4);
            selectWord("en");
            CandidateTracker.getInstance().record(2);
        } else {
            if (keyboardState.getState() != 0) {
                keyboardState.setState(4);
                keyboardState.setStateFlag(true);
                refreshKeyTextSize();
            } else {
                keyboardState.setPendingState(4, keyboardState.getPreviousState(), composingEnabled ? isFolded : false);
                resetCandidateState();
            }
            setInputLocked(false);
        }
        AuthManager.getInstance().setEnabled(false);
        UserExpCollector.setLogLevel(14);
    }

    private void handleLanguageSwitch() {
        if (!isCandidateActive(true) && !isEnglishAllowed(true)) {
            isEnglishAllowed(true);
        } else {
            keyboardState.setState(englishKeyboardMode);
            selectWord("en");
        }
    }

    public void switchToChinese() {
        if (!isChineseCandidateAllowed(true, true)) {
            if (!isCandidateActive()) {
                chineseMode = false;
                backspaceHandled = false;
                selectWord("zh_CN");
                UserExpCollector.setLogLevel(0);
            }
        }
    }

    public void toggleInputMode2(boolean flag) {
        setInputMode(flag, autoCapitalize);
    }

    public void setInputMode(boolean forChinese, boolean capitalize) {
        // 8 selects the capitalizing sub-mode and 7 the other. The change test reads
        // englishSubMode before setKeyboardMode runs.
        int mode = capitalize ? 8 : 7;
        boolean b = englishSubMode != mode;
        autoCapitalize = capitalize;
        setKeyboardMode(mode, false);
        if (isEnglishAllowed(true) && !b) {
            if (keyboardState.getState() == 0) {
                if (mode == 7) {
                    if (forChinese) {
                        chineseMode = !defaultChinese;
                        commitPending = chineseMode;
                    }
                }

            } else {
                keyboardState.setStateFlag(true);
                refreshKeyTextSize();
            }
            candidateView.requestLayout();
        } else {
            if (forChinese) {
                chineseMode = !defaultChinese;
                backspaceHandled = false;
            } else {
                chineseMode = false;
                backspaceHandled = false;
            }
            keyboardState.setState(englishKeyboardMode);
            selectWord("en");
            // Records 11 for the non-capitalizing sub-mode and 0 for the capitalizing one.
            CandidateTracker.getInstance().record(!capitalize ? 11 : 0);
        }
        UserExpCollector.setLogLevel(capitalize ? 12 : 10);
    }


    public void showHandwritingOrKeyboard() {
        // isModeTwo and isModeOne take priority. The handwritingMode flag decides only when
        // neither holds.
        if (isModeTwo()) {
            switchToHandwrite();
        } else if (isModeOne()) {
            showHandwritingPanel();
        } else if (handwritingMode) {
            switchToHandwrite();
        } else {
            showHandwritingPanel();
        }
    }

    public void showHandwritingPanel() {
        forceCandidateRefresh = true;
        // The handwriting view is hidden when the gold task is visible or handwriting runs full
        // screen.
        if (goldTaskVisible || (HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode())) {
            HandwriteManager.getInstance().setHandwriteVisible(false);
        }
        keyboardView.setVisibility(View.VISIBLE);
        if (isModeTwo()) {
            keyboardState.setStateFlag(true);
            refreshKeyTextSize();
            if (isInPredictionState()) {
                recalcKeyboardHeight(inputType, false);
            } else {
                resetCandidateState();
            }
        } else {
            hideAllPanels();
            keyboardState.clearSelection();
            if (!isCandidateIdle()) {
                resetCandidateState();
            }
            keyboardState.switchPanel(2);
            refreshKeyTextSize();
            candidateContainer2.requestLayout();
            handwritingMode = false;
            updateCloseCandidateKey();
            if (isHandwriteVisible()) {
                loadSymbolsForPage(-1);
                showSuggestions(candidateList, false, false, false);
            }
            CandidateTracker.getInstance().record(3);
        }
    }

    public void switchToHandwrite() {
        clearComposing();
        resetCandidateState();
        keyboardState.setState(1);
        selectWord("en");
        // In mode one this returns before handwritingMode is set, so the flag keeps its old value.
        if (isModeOne()) {
            return;
        }
        keyboardState.clearSelection();
        keyboardState.switchPanel(1);
        refreshKeyTextSize();
        candidateContainer2.requestLayout();
        handwritingMode = true;
    }

    public void processKeyCode(int keyCode) {
        showCandidates(keyCode, false, true);
    }

    public List<CharSequence> getFullCandidateList() {
        // Returns the field itself, so callers see later changes to the backup list.
        return candidateBackup;
    }
    // ---- piece .14 ----

    public void showCandidates(int index, boolean symbolMode, boolean forceShow) {
        // Full-screen handwriting is switched off and its candidates hidden before any mode is
        // shown.
        if (HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode()) {
            HandwriteManager.getInstance().setHandwriteEnabled(false);
            HandwriteManager.getInstance().setCandidateVisible(false);
        }
        // In preview mode nothing else runs, including the tracker record at the end.
        if (checkPreviewMode(false)) {
            return;
        }

        getCandidateIndex();
        if (englishMode) {
            setSymbolsLayout(true);
            keyboardState.setState(3);
            setSymbolMode(index, symbolMode);
            commitSymbolPages();
        } else if (handwritingActive) {
            if (!autoCapturePending || forceShow) {
                // Unforced, isModeOne uses changeState(3, false) instead of setState(3).
                if (isModeOne() && !forceShow) {
                    keyboardState.changeState(3, false);
                } else {
                    keyboardState.setState(3);
                }
                setCandidateState(1);
                candidateView.setSuggestionsShownInPage(true);
                candidateView.setOrientationType(2);
                updateCandidateLayout(true);
            }
            setSymbolMode(index, symbolMode);
            if (isReady() || isKeyboardShown()) {
                candidateView.setFixedCandidateRegionLines(1);
            } else {
                if (SymbolManager.mSymbolPageGroupCount[pageIndex] > 4) {
                    candidateView.setFixedCandidateRegionLines(2);
                } else {
                    candidateView.setFixedCandidateRegionLines(2);
                }
            }
            candidateView.showCandidates(candidateBackup, false, false, false);
            int candidateIndex2 = candidateMode;
            // The selected index counts back from symbolModeKey by an amount that depends on the
            // mode; otherwise it stays at candidateMode.
            if (isReady()) {
                if (KeyBoardPopupWindowManager.Companion.getInstance().checkPrivateWordEnable()) {
                    candidateIndex2 = symbolModeKey - 23;
                } else {
                    candidateIndex2 = symbolModeKey - 24;
                }
            } else if (isKeyboardShown()) {
                candidateIndex2 = symbolModeKey - 27;
            }
            candidateView.setSelectedIndex(candidateIndex2);
            CandidateLayout candidateLayout = candidateView.getCandidateLayout();
            if (candidateLayout != null) {
                candidateLayout.setInit(true);
                candidateLayout.setSymbolsMode(true);
                candidateLayout.setSpellListSelectedIndex(candidateIndex2);
            }
        } else {
            keyboardState.setState(3);
            setSymbolMode(index, symbolMode);
            refreshCandidates(true);
        }
        // Records 5 when the keyboard is shown and 6 otherwise, never in the isReady mode.
        if (!(isReady())) {
            CandidateTracker.getInstance().record(isKeyboardShown() ? 5 : 6);
        }
    }

    public boolean isCandidateActive() {
        return englishMode && isCandidateShowing();
    }

    public boolean isHandwritingShowing() {
        return handwritingActive && isCandidateShowing();
    }

    public boolean isCandidateShowing() {
        return keyboardState.getState() == 3;
    }

    public boolean isCandidateOrPending() {
        return isHandwritingShowing() || isChineseLayout() || isChineseSingleWordMode(true);
    }

    public int getInputStateCode() {
        return keyboardState.getStateCode();
    }

    public List<CharSequence> getCandidatesForDisplay() {
        if (isChineseSingleWordMode(true) || isSpecialInputMode()) {
            return null;
        } else if (keyboardState.getState() == 4 || keyboardState.getState() == 0) {
            // In states 4 and 0 candidates are returned only while composing, not empty, with no
            // symbol pending and text in the buffer; every other case yields null.
            if (isComposingWord && !composingEmpty && !isSymbolPending()) {
                if (composingBuffer.length() > 0) {
                    return candidateList;
                }
            } else {
                return null;
            }
        } else if (keyboardState.getState() == 3) {
            // State 3 shows the fixed symbol candidates after relabelling.
            refreshSymbolLabels(true);
            return fixedCandidates;
        }
        return null;
    }

    public boolean isCandidatesEnabled() {
        return candidateEnabled;
    }

    private String formatNumberText(String text) {
        String formatted;
        if (!isEnglishAllowed(false)) {
            formatted = toFullWidthDigits((CharSequence) text).toString();
        } else {
            try {
                DecimalFormat df = new DecimalFormat();
                // Groups the integer part by thousands and keeps at most four fraction digits:
                // "1234567.5" formats as "1,234,567.5", "12" as "12".
                df.applyPattern(",##0.####");
                double value = Double.valueOf(text.toString());
                formatted = df.format(value);
            } catch (Exception e) {
                e.printStackTrace();
                formatted = null;
            }
        }
        return formatted;
    }

    public static StringBuilder toFullWidthDigits(CharSequence text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 48 && c <= 57) {
                // Maps ASCII '0'..'9' to the full-width digits U+FF10..U+FF19, e.g. '7' (55)
                // becomes 55 + 65296 - 48 = 65303.
                result.appendCodePoint(c + 65296 - 48);
            } else if (c == 46) {
                // '.' becomes the full-width full stop U+FF0E; every other character passes
                // through unchanged.
                result.appendCodePoint(65294);
            } else {
                result.appendCodePoint(c);
            }
        }
        return result;
    }

    public StringBuilder toDigitSequence(CharSequence text) {
        StringBuilder digits = new StringBuilder();
        int sz = this.apostropheIndices.size();
        boolean isChinese = isChineseLayout();
        // Only the nine keys and the stroke keys type digits; elsewhere the typed text is its letters.
        if (!isChineseSingleWordMode() && !isChinese) {
            return digits.append(text);
        }
        // apostropheIndices must be set before this is called; offsets into it start at
        // selectionOffset while a buffer index is active, otherwise at 0.
        int pos = activeBufferIndex >= 0 ? this.selectionOffset : 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\'' && isChinese) {
                // An apostrophe becomes '1' only when its recorded index is 0 or lies past the end
                // of apostropheIndices; any other recorded value drops it. && binds before ||, so
                // the out-of-range test stands alone.
                if (pos + i < sz && this.apostropheIndices.get(pos + i) == 0 || pos + i >= sz) {
                    digits.append('1');
                }
            } else {
                // Characters that DigitMapper maps to null or an empty string are dropped.
                String digit = DigitMapper.toDigit(String.valueOf(text.charAt(i)));
                if (digit != null && digit.length() > 0) {
                    digits.append(digit);
                }
            }
        }
        return digits;
    }

    public CharSequence getComposingText() {
        return getComposingTextWith(false);
    }

    public CharSequence getComposingTextWith(boolean symbolMode) {
        return buildComposingText(symbolMode, false);
    }

    public CharSequence buildComposingText(boolean symbolMode, boolean forceNoPrefix) {
        StringBuilder builder = new StringBuilder();
        if (isComposingWord) {
            if (activeBufferIndex < 0 || symbolMode) {
                if (symbolMode) {
                    if (composingBuffer != null) {
                        builder.append(composingBuffer);
                    }
                } else if (composingText2 != null) {
                    // The composing text as updateComposing keeps it.
                    builder.append(composingText2);
                }
            } else if (composingSpannable != null) {
                builder.append(composingSpannable);
            }

            if (forceNoPrefix && isChineseCandidateAllowed(true, true)) {
                int pendingLen = builder.length();
                int sz = apostropheIndices.size();
                int pos = activeBufferIndex >= 0 ? selectionOffset : 0;
                for (int i = pendingLen - 1; i >= 0; i--) {
                    if (i < builder.length() && builder.charAt(i) == '\'') {
                        // Deletes an apostrophe whose recorded index is nonzero or has no entry at
                        // all; only apostrophes recorded as 0 stay. Walking from the end means a
                        // deletion never shifts a position not yet visited, so pos + i still
                        // refers to the original offset.
                        if (pos + i < sz && apostropheIndices.get(pos + i) != 0 || pos + i >= sz) {
                            builder.deleteCharAt(i);
                        }
                    }
                }
            }
        }
        return builder;
    }

    public CharSequence getPinyinText() {
        return buildPinyinText(false);
    }

    public CharSequence buildPinyinText(boolean englishCandidateMode2) {
        StringBuilder text = new StringBuilder();
        ComposingBuffer buffer;
        if (isChineseSingleWordMode(true)) {
            if (englishCandidateMode2) {
                text.append(composingBuffer);
            } else {
                buffer = getActiveBuffer(englishCandidateMode2);
                CharSequence cs = buffer.getText();
                if (cs != null) {
                    text.append(cs);
                }
            }
        } else if (keyboardState.getState() == 4 || keyboardState.getState() == 0) {
            buffer = getActiveBuffer(englishCandidateMode2);
            CharSequence cs = buffer.getText();
            if (cs != null) {
                // Only the first ambiguityDepth characters are read; a depth of 0 gives an empty
                // result.
                int nSize = Math.min(this.ambiguityDepth, cs.length());
                if (cs != null) {
                    int sz = this.apostropheIndices.size();
                    boolean isChinese = isChineseLayout();
                    int pos = activeBufferIndex >= 0 ? this.selectionOffset : 0;
                    for (int i = 0; i < nSize; i++) {
                        if ((cs.charAt(i) >= '0' && cs.charAt(i) <= '9') || cs.charAt(i) == '*'
                                || cs.charAt(i) == '#') {
                            text.append(cs.charAt(i));
                        } else if (cs.charAt(i) == ' ' && isChinese) {
                            // A space maps by its recorded index: 0 gives '1', 3 gives '0', any
                            // other value drops it, and a space past the end of apostropheIndices
                            // gives '1'. For "64 4" with depth 4 and index 0 at position 2 the
                            // result is "6414".
                            if (pos + i < sz) {
                                if (this.apostropheIndices.get(pos + i) == 0) {
                                    text.append('1');
                                } else if (this.apostropheIndices.get(pos + i) == 3) {
                                    text.append('0');
                                }
                            } else {
                                text.append('1');
                            }
                        }
                    }
                }
            }
        } else if (keyboardState.getState() == 3) {
            refreshSymbolLabels(false);
            // refreshSymbolLabels must leave at least one fixed candidate; an empty list throws
            // here.
            text.append(fixedCandidates.get(0));
        }

        return text;
    }

    public CharSequence buildDisplayText(boolean useSecondaryBuffer, boolean forceNoPrefix,
                                         boolean encodePinyinV) {
        StringBuilder builder = new StringBuilder();
        ComposingBuffer buf = getActiveBuffer(useSecondaryBuffer);
        CharSequence charSequence = buf.getText();
        if (charSequence != null && charSequence.length() > 0) {
            int sz = apostropheIndices.size();
            int s, e;
            char h;
            // letters and apostrophe separators on the full keyboard, digits and spaces otherwise
            if (isChineseSingleWordMode(true)) {
                s = 97;
                e = 122;
                h = 39;
            } else {
                s = 48;
                e = 57;
                h = 32;
            }
            boolean isChinese = isChineseLayout();
            // Positions are shifted by selectionOffset only when the secondary buffer was
            // requested and a buffer index is active.
            int pos = useSecondaryBuffer && activeBufferIndex >= 0 ? selectionOffset : 0;
            for (int i = 0; i < charSequence.length(); i++) {
                char c = charSequence.charAt(i);
                if (c >= s && c <= e) {
                    builder.append(c);
                } else if (c == h && !forceNoPrefix) {
                    // %27 is the percent-encoded apostrophe and is emitted for every separator,
                    // whatever the layout or recorded index.
                    if (encodePinyinV) {
                        builder.append("%27");
                    } else if (isChinese) {
                        if (pos + i < sz) {
                            // On the symbol page the separator stays a literal apostrophe;
                            // otherwise index 0 gives '1', 3 gives '0', other values drop it, and
                            // a position past the list gives '1'.
                            if (isSymbolPageFlag) {
                                builder.append('\'');
                            } else if (this.apostropheIndices.get(pos + i) == 0) {
                                builder.append('1');
                            } else if (this.apostropheIndices.get(pos + i) == 3) {
                                builder.append('0');
                            }
                        } else {
                            builder.append('1');
                        }
                    }
                }
            }
        }
        return builder;
    }

    public ComposingBuffer getActiveBuffer(boolean encodePinyinV) {
        ComposingBuffer buffer = inputBuffer;
        // The secondary buffer is used only when requested, on the Chinese layout, with a buffer
        // index of 0 or more.
        if (encodePinyinV && isChineseLayout() && activeBufferIndex >= 0) {
            buffer = secondaryBuffer;
        }
        return buffer;
    }

    public CharSequence getComposingPrefix() {
        if (isComposingWord && activeBufferIndex >= 0 && composingSpannable != null && bufferOffset > 0) {
            return composingSpannable.subSequence(0, bufferOffset);
        }
        return null;
    }

    public int getBufferOffset() {
        return bufferOffset;
    }

    public boolean hasFixedText() {
        return SettingsStore.isFixedInputEnabled() && commitBuffer.length() > 0;
    }

    public void setPendingText(String text) {
        pendingText2 = text;
    }

    public String getPinyinCandidateText() {
        // Priority: fixed commit text, then text set by setPendingText, then the engine's pinyin
        // match at the cursor.
        if (hasFixedText()) {
            return commitBuffer.toString();
        } else if (pendingText2 != null) {
            return pendingText2;
        }
        ComposingBuffer buffer = inputBuffer;
        if (isChineseLayout() && activeBufferIndex >= 0) {
            buffer = secondaryBuffer;
        }
        int sel = buffer.getSelectedIndex();
        // 65535 marks "no selection"
        if (sel < 65535) {
            PinyinMatchResult resultPinyin = engine.getPinyinResult();
            // The cursor must index inside the engine's match array; otherwise null.
            if (resultPinyin != null && sel < resultPinyin.pinyin_match_result.length) {
                return resultPinyin.pinyin_match_result[sel];
            }
        }
        return null;
    }

    private void updateComposingKey() {
        ExtendedKeyboard ekb = (ExtendedKeyboard) keyboardView.getKeyboard();
        // -998 is the key code of the composing key
        Keyboard.Key composingKey = ekb.findKey(-998);
        int index = ekb.findKeyIndex(-998);
        if (composingKey != null) {
            composingKey.label = getComposingText();
            keyboardView.invalidateKey(index);
        }
    }

    public List<CharSequence> getCandidatesAt(int index) {
        if (composingBuffer.length() > 0 && isChineseLayout() && isComposingWord) {
            int engineIndex;
            if (index < 0) {
                // A negative index reaches the engine as 65535, the same value used elsewhere for
                // no selection.
                engineIndex = 65535;
            } else {
                engineIndex = index;
            }
            // Width is 0 when no candidate view exists.
            int pixels = candidateView == null ? 0 : candidateView.getCandidateWidth(index);
            List<CharSequence> candidates = engine.queryCandidatesAtIndex(engineIndex, 0, pixels);
            // With auto split on, an empty result for the measured width is retried with a fixed
            // width of 64.
            if ((candidates == null || candidates.isEmpty()) && autoSplitEnabled) {
                candidates = engine.queryCandidatesAtIndex(engineIndex, 0, 64);
            }
            return candidates;
        }
        return null;
    }

    private void commitSymbolPages() {
        if (englishMode) {
            refreshSymbolLabels(false);
            symbolLabelPages.clear();
            if (fixedCandidates.size() > 0) {
                for (int i = 0; i < fixedCandidates.size(); i++) {
                    fixedCandidates.get(i).toString();
                    // Labels come from mSymbolPages starting at pageGroupOffset, so the array must
                    // hold pageGroupOffset + fixedCandidates.size() entries.
                    setCandidatesLabel(SymbolManager.mSymbolPages[pageGroupOffset + i]);
                }
            }
        }
    }

    /** The page each symbol label opens, in the labels' order (label i opens symbolLabelPages[i]). */
    private final ArrayList<Integer> symbolLabelPages = new ArrayList<>();

    private void setCandidatesLabel(int pageCode) {
        symbolLabelPages.add(pageCode);
    }

    private void updateCandidateLayout(boolean visiable) {
        // Work happens only when the candidate view is in a nonzero state or the area is being
        // collapsed.
        if (candidateView.getCandidateState() != 0 || !visiable) {
            if (clickCount == 0 && inputContainer != null) {
                // clickCount, bottomInset2 and heightOffset are measured lazily and cached; 0
                // means not yet measured, so a value that really is 0 is recomputed on every call.
                clickCount = displayHeightPx - getKeyboardPaddingPx() + contentRect.top + contentRect.bottom;
            }
            if (bottomInset2 == 0 && inputView2 != null) {
                if (isInputOne()) {
                    bottomInset2 = getKeyboardHeightMin();
                } else {
                    bottomInset2 = baseWidth - getCandidateHeightPx();
                }
            }
            if (heightOffset == 0 && candidateContainer2 != null) {
                heightOffset = candidateContainer2.getRightButtonRegionWidth();
            }
            // Nothing is resized until both heights are known and the popup is visible.
            if (clickCount != 0 && bottomInset2 != 0 && isPopupVisible()) {
                int viewVisible;
                int candidateHeight;
                if (visiable) {
                    viewVisible = View.GONE;
                } else {
                    viewVisible = View.VISIBLE;
                }
                if (visiable) {
                    // Expanded, the candidate area takes the keyboard inset plus the measured
                    // remainder of the display; collapsed, only the inset.
                    candidateHeight = bottomInset2 + clickCount;
                } else {
                    candidateHeight = bottomInset2;
                }
                // showCandidates reads this flag and, while it is set, redoes the expanded layout
                // only when forced.
                autoCapturePending = visiable;
                inputContainer.setVisibility(viewVisible);
                candidateContainer2.requestLayout();
                KeyboardOffsetUtil.applyCandidateHeight(candidateHeight);
                if (visiable) {
                    int oriWidth = candidateContainer2.getCandidateViewWidth() - candidateContainer2.getRightButtonRegionWidth();
                    // The grid's side bar takes the right button region's width. Both branches
                    // narrow the width the same way when handwriting candidates show:
                    // getViewHeight() minus the right button region width.
                    if (isHandwritingShown()) {
                        if (isHandwritingShowing()) {
                            heightOffset = candidateContainer2.getRightButtonRegionWidth();
                            oriWidth = getViewHeight() - heightOffset;
                        }
                    } else if (isHandwritingShowing()) {
                        heightOffset = candidateContainer2.getRightButtonRegionWidth();
                        oriWidth = getViewHeight() - heightOffset;
                    }
                    candidateView.setHalfScreenOriginalWidth(oriWidth, bottomInset2);
                }
                CandidateLayout cLayout = candidateView.getCandidateLayout();
                if (cLayout != null) {
                    cLayout.setSelectorVisibility(visiable ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    public int getKeyboardHeightPxTotal() {
        if (isCustomMode()) {
            return getKeyboardViewHeight() + getKeyboardHeightMin();
        } else {
            // Before updateCandidateLayout has measured clickCount and bottomInset2 this returns
            // 0.
            return clickCount + bottomInset2;
        }
    }

    public int getWindowHeight() {
        // Measured once from the visible display frame and cached; later calls return that first
        // value. applySymbolLayout fills the same cache.
        if (lastChangeIndex == 0) {
            final Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            lastChangeIndex = rect.bottom - rect.top;
        }
        return lastChangeIndex;
    }

    private void setSymbolsLayout(boolean showCandidateBar) {
        // Symbol layout aligned to the top, with the default key backgrounds applied.
        applySymbolLayout(showCandidateBar, false, true);
    }

    private void applySymbolLayout(boolean showCandidateBar, boolean alignBottom, boolean adjustMargins) {
        if (rootView != null) {
            if (showCandidateBar) {
                handwritingRequested = true;
                ComposingManager.getInstance().setComposingActive(true);
                if (lastChangeIndex == 0) {
                    final Rect rect = new Rect();
                    rootView.getWindowVisibleDisplayFrame(rect);
                    lastChangeIndex = rect.bottom - rect.top;
                }
                // 8 is View.GONE: the candidate container is hidden while the symbol layout takes
                // the full window height.
                candidateContainer2.setVisibility(8);
                KeyboardOffsetUtil.applyKeyboardHeight(lastChangeIndex);

                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                // Rule 12 is ALIGN_PARENT_BOTTOM and 10 is ALIGN_PARENT_TOP; -1 sets a rule and 0
                // clears it, so exactly one of the two is active.
                params.addRule(12, alignBottom ? -1 : 0);
                params.addRule(10, alignBottom ? 0 : -1);
                keyboardView.setLayoutParams(params);
                attachPopupBackground(inputContainer);
                if (adjustMargins) {
                    keyboardView.setKeyBackgrounds(R.drawable.btn_keyboard_key_def, R.drawable.btn_keyboard_functional_key_def);
                }

                final int height = resources.getDimensionPixelSize(R.dimen.hint_height_matrix_suggestion);
                final int filler = resources.getDimensionPixelSize(R.dimen.padding_height_matrix_suggestion);
                if (this.inputView != null) {
                    this.inputView.setPadding(0, height, 0, filler);
                    final RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.inputView.getLayoutParams();
                    // 11 is ALIGN_PARENT_RIGHT and 9 is ALIGN_PARENT_LEFT, so the input view moves
                    // to the right edge.
                    params2.addRule(11, -1);
                    params2.addRule(9, 0);
                    this.inputView.setLayoutParams(params2);
                }
            } else {
                handwritingRequested = false;
                // The pending composition is pushed back before the container reappears, from the
                // spannable when a buffer index is active, else from the raw buffer.
                if (isComposingWord) {
                    if (activeBufferIndex >= 0) {
                        updateComposing(composingSpannable);
                    } else {
                        updateComposing(composingBuffer);
                    }
                }
                // 0 is View.VISIBLE.
                candidateContainer2.setVisibility(0);
                KeyboardOffsetUtil.applyKeyboardHeight(candidateTopInset);
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                params.addRule(12, 0);
                params.addRule(10, -1);
                keyboardView.setLayoutParams(params);

                if (this.inputView != null) {
                    this.inputView.setPadding(0, 0, 0, 0);
                    final RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.inputView.getLayoutParams();
                    // Restores the left alignment and zero padding undone by the symbol branch.
                    params2.addRule(11, 0);
                    params2.addRule(9, -1);
                    this.inputView.setLayoutParams(params2);
                }
            }
        }
    }
    // ---- piece .15 ----

	public void exitPanel(boolean restoreCandidates) {
		// The one-character delete before the cursor only happens with a live input connection;
		// without one, deletePending is left unchanged.
		if (isCandidateAllowed() && isInputOne() && deleteOnCommit) {
			InputConnection currentInputConnection = getCurrentInputConnection();
			if (currentInputConnection != null) {
				deletePending = true;
				currentInputConnection.deleteSurroundingText(1, 0);
			}
		}
		// Panels are hidden and composing is reset before the candidate bar is refreshed or the
		// keyboard is switched.
		hideAllPanels();
		resetComposing();
		if (restoreCandidates) {
			processInput();
			if (!keepsFixedCandidates()) {
				hideFixedCandidates();
			}
		} else {
			showCandidates(5, true, false);
		}
	}

	public void refreshCandidates2() {
		// The else-if means at most one pending job is cancelled: the delayed commit takes
		// priority over the GIF idle task.
		if (isSpecialMode && multitapShowCandidate) {
			cancelDelayedCommitMessages();
		} else if (gifPending) {
			cancelIdleTaskMessages();
		}
		if (isEnglishOrChinese() && (keyboardState.getState() == 0 || isHandwritingShown())) {
			// Since && binds tighter than ||, this branch is taken either when in special mode
			// with suggestion index 49, or whenever a GIF is pending, whatever the mode.
			if (isSpecialMode && getSuggestionIndex() == 49 || gifPending) {
				if (isCandidateAllowed() && isInputOne()) {
					isComposingWord = false;
					if (deleteOnCommit) {
						InputConnection ic = getCurrentInputConnection();
						if (ic != null) {
							deletePending = true;
							ic.deleteSurroundingText(1, 0);
						}
					}
				}
				if (isGeekMode()) {
					setCandidateState(0);
				}

				// Key code 2 is used when input is zero, or when a GIF is pending while the bar is
				// active and the layout is unchanged.
				if (!isInputZero() && (!gifPending || !isChineseCandidateAllowed(true, true) || isLayoutChanged)) {
					processKeyCode(computeSymbolMode());
				} else {
					processKeyCode(2);
				}

				// The GIF path hides panels only after the key code is processed, then returns
				// without paging the candidate view.
				if (gifPending) {
					hideAllPanels();
				}
				return;
			}

			// Caps lock state is remembered here so that onCandidateConfirm toggles shift back
			// only when caps lock was off.
			isCommitting = capsLockOn;
			candidateView.setSuggestionsShownInPage(true);
			updateCandidateLayout(true);

			candidateView.setOrientationType(2);
			if (isCandidateAllowed() && !isInputOne()) {
				idleState = 0;
			}

			List suggestions = candidateView.getSuggestions();
			if (isCandidateAllowed() && !isInputOne() && !isInputZero()) {
				engine.updatePinyinDigitMatch(true);
				// The selected index is only passed with handwriting visible in a narrow layout; a
				// null result keeps the current suggestions.
				List<CharSequence> c2 = getCandidatesAt(isHandwriteVisible()
						&& !shouldUseWideLayout() ? getSelectedSuggestionIndex() : -1);
				if (c2 != null) {
					suggestions = c2;
				}
			}
			candidateView.showCandidates(suggestions, false, false, false);
			return;
		}
		// Any other language or keyboard state ends in state 4, which onCandidateConfirm later
		// copies back into the bottom bar.
		setSymbolsLayout(true);
		keyboardState.setState(4);

		updateLockKey(true);
		candidateView.setSuggestionsShownInPage(true);
		HWKeyboardMiYuView hwView = this.handwritingView;
		if (isHandwriteVisible()) {
			VertCandidateAdapter bottomBar = this.vertCandidateAdapter;
			if (bottomBar != null && bottomBar != null) {
				if (composingEmpty) {
					candidateView.setSuggestions(null, false, false, false);
				} else {
					candidateView.setSelectedIndex(bottomBar.getSelectedIndex());
					candidateView.showCandidates(
							this.vertCandidateAdapter.getCandidates(), false,
							false, false);
				}
			}
		}
	}

	/**
	 * Confirms candidates first, so the confirm logic still sees the old panel flags before they
	 * are cleared.
	 */
	public void resetCandidatePanel() {
		onCandidateConfirm();
		menuShown = false;
		subMenuShown = false;
		toolPanelShown = false;
		editPanelShown = false;
		morePanelShown = false;
		settingPanelShown = false;
		candidateView.setIsShowSecondMenu(false);
		candidateView.getCandidateLayout();
		if (isComposingWord) {
			refreshComposing();
		}
		// The theme is reloaded only with handwriting enabled; the handwriting view may not exist
		// yet.
		if (HandwritingSettings.getInstance().isEnabled()) {
			ThemeLoader.reload();
			attachPopupBackground(inputContainer);
			HWKeyboardMiYuView handwritingView = this.handwritingView;
			if (handwritingView != null) {
				handwritingView.refreshTheme();
			}
		}
	}

	private void endCandidateSession(boolean keepToolbar) {
		// A page laid over the keyboard (updateCandidateLayout(true)) gives the keys back as the panel's reset does;
		// a number pad (a number field's, chosen before a new field's start ends the page) stays.
		if (isAutoCapturePending()) {
			boolean numbers = keyboardState.getMode() == KeyboardState.MODE_NUMBERS;
			resetCandidatePanel();
			if (numbers) {
				keyboardState.enterNumberMode();
			}
			return;
		}
		if (handwritingRequested) {
			setSymbolsLayout(false);
		}
		if (candidateView != null) {
			candidateView.setSuggestionsShownInPage(false);
		}
		keyboardState.applyState(keepToolbar);
		refreshKeyTextSize();
	}

	public void toggleCandidateMode(boolean show) {
		if (show) {
			setFixedCandidateMode(true);
			if (candidateView != null) {
				setCandidateState(2);
				candidateView.showCandidates(fixedCandidates, false, false, false);
			}
		} else {
			hideFixedCandidates();
		}
	}

	public int getCandidateMode() {
		return candidateMode;
	}

	public int getSymbolModeKey() {
		return symbolModeKey;
	}

	public boolean isSymbolMode() {
		// True only when symbolModeKey equals 5.
		return symbolModeKey == 5;
	}

	/**
	 * All three pages lead to the same mode 8; with none of them set, nothing changes.
	 */
	public void refreshSymbolKey() {
		if (arrowTabsPage) {
			setKeyboardMode(8, true);
		} else if (candidateViewVisible) {
			setKeyboardMode(8, true);
		} else if (graphGlyphPage) {
			setKeyboardMode(8, true);
		}
	}

	/**
	 * Two paths: a pending auto-capture restores candidates and layout; otherwise only
	 * symbol-state cleanup runs.
	 */
	public void onCandidateConfirm() {
		if (isAutoCapturePending()) {
			setReady(false);
			setKeyboardShown(false);
			if (isInPredictionState()) {
				boolean wasShowingCandidates = isCandidateShown();
				candidateView.setSuggestionsShownInPage(false);
				candidateView.setOrientationType(0);

				if (wasShowingCandidates) {
					updateCandidateLayout(false);
					setCandidateState(1);
					List<CharSequence> suggestions = candidateView.getSuggestions();
					// 更新候选区内容
					candidateView.showCandidates(suggestions, false, false, false);
					if (suggestions == null || suggestions.isEmpty()) {
						setCandidateState(0);
					}
				} else {
					// Touch id 3 keeps the current suggestions; any other id clears them.
					if (activeTouchId != 3) {
						setCandidateState(0);
						candidateView.setSuggestions(null, false, false, false);
					}
					updateCandidateLayout(false);
					if (keyboardState.getState() == 3) {
						keyboardState.resetState();
						resetComposing();
					}
				}

				showHandwritingKeyboard(false);
				return;
			}

			if (isHandwritingShown()) {
				setInputMode(chinesePreviousType);
			} else if (isInPredictionState()) {
				setKeyboardMode(inputType, false);
				return;
			}

			// Read before the view leaves page mode and reused below for the bar selection and
			// buffer position.
			int position = candidateView.getPinyinSpellMatchedIndex(); // 拼音匹配位置
			candidateView.setSuggestionsShownInPage(false);
			candidateView.setOrientationType(0);

			if (activeTouchId == 0) {
				updateCandidateLayout(false);

			} else if (handwritingActive && (keyboardState.getState() == 3 || keyboardState.getState() == 5)) {
				if (keyboardState.getState() == 5) {
					candidateView.cancelPendingDismiss();
				}
				setCandidateState(0);
				updateCandidateLayout(false);
				candidateView.setSuggestions(null, false, false, false);
				keyboardState.resetState();
				resetComposing();
				refreshSymbolKey();
			} else {
				updateCandidateLayout(false);
				keyboardState.resetState();

				List<CharSequence> suggestions = candidateView.getSuggestions();
				if (isCandidateAllowed() && !isInputOne() && !isInputZero()) {
					idleState = 0;
					if (isInputOne() && deleteOnCommit) {
						candidateView.showCandidates(suggestions, false, false, false);
					} else {
						List<CharSequence> newSuggestions;
						// The engine is only queried when the view is not ready and composing text
						// exists; a null result keeps the old list.
						if (!candidateViewReady && composingBuffer.length() > 0) {
							int pos;
							if (isHandwriteVisible()
									&& !shouldUseWideLayout()
									&& vertCandidateAdapter != null) {
								// The bottom bar gets -1 (the same "no selection" value used at
								// pos = -1 below) in place of 65535, but the buffers below receive
								// the unmapped position.
								if (position == 65535) {
									pos = -1;
								} else {
									pos = position;
								}

								vertCandidateAdapter.setSelectedIndex(pos);
								// A non-negative activeBufferIndex selects the secondary buffer;
								// the default of -1 keeps the primary input buffer.
								if (activeBufferIndex >= 0) {
									secondaryBuffer.setSelectedIndex(position);
								} else {
									inputBuffer.setSelectedIndex(position);
								}
								candidateView.setSelectedIndex(-1);
							} else {
								pos = -1;
							}
							engine.updatePinyinDigitMatch(false);
							newSuggestions = getCandidatesAt(pos);

							if (newSuggestions == null) {
								newSuggestions = suggestions;
							}
						} else {
							newSuggestions = suggestions;
						}
						candidateView.showCandidates(newSuggestions, false,
								false, false);
						if (composingBuffer.length() > 0) {
							refreshPinyinKeys(true);
						}
					}
				} else {
					candidateView.showCandidates(suggestions, false, false,
							false);
				}
			}
			// Undoes the shift recorded in refreshCandidates2, then clears the flag so a second
			// confirm does not toggle again.
			if (isEnglishAllowed(true) && isCommitting && !capsLockOn) {
				toggleShift();
				updateCapsState(getCurrentInputEditorInfo());
				isCommitting = false;
			}

			candidateView.setFixedCandidateRegionLines(0);
			setFullScreen(false);
			refreshKeyTextSize();
			return;
		}
		boolean wasVisible = handwritingRequested;
		// States 3 and 4 leave the symbols layout; only state 4 hands its selection and
		// suggestions back to the bottom bar.
		if (keyboardState.getState() == 4
				|| keyboardState.getState() == 3) {
			setSymbolsLayout(false);
		}
		if (keyboardState.getState() == 4) {

			candidateView.setSuggestionsShownInPage(false);
			if (isHandwriteVisible() && vertCandidateAdapter != null
					&& candidateView.getSuggestions() != null) {
				vertCandidateAdapter.setSelectedIndex(candidateView
						.getSelectedIndex());
				vertCandidateAdapter.setCandidates(candidateView.getSuggestions());
			}
		} else {
			toggleCandidateMode(false);
		}

		isLongTouch = false;
		keyboardState.resetState();
		refreshKeyTextSize();
	}

	/**
	 * Locking turns the -114 key into a repeating -5 key; isLongTouch is updated even when the key
	 * is absent.
	 */
	private void updateLockKey(boolean lock) {
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
		Keyboard.Key key = keyboard.findKey(-114);
		// Taken before the key code is changed below.
		int keyIndex = keyboard.findKeyIndex(-114);
		if (lock) {
			isLongTouch = true;
			if (key != null) {
				key.codes[0] = -5;
				key.icon = KeyStyleProvider.INSTANCE.getIcon(keyboardState
						.getStateFor(-1));
				key.repeatable = true;
				keyboardView.invalidateKey(keyIndex);
			}
		} else {
			isLongTouch = false;
			if (key != null) {
				key.codes[0] = -114;
				key.icon = resources.getDrawable(R.drawable.sym_keyboard_lock);
				key.iconPreview = resources
						.getDrawable(R.drawable.sym_keyboard_lock);
				key.repeatable = false;
				keyboardView.invalidateKey(keyIndex);
			}
		}
	}

	private void updateShiftState(boolean needRefreshHandwriting) {
		if (!composingEmpty) {
			updateHandwritingKey();
		}
	}

	private void updateSymbolKeyIcon(boolean isActive) {
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
		Keyboard.Key key = keyboard.findKey(-128);
		if (key != null) {
			int keyIndex = keyboard.findKeyIndex(-128);
			BitmapDrawable[] drawables = KeyStyleProvider.INSTANCE.getStyleFor(
					keyboardState.getStateFor(-1), -128).getDrawables();
			if (drawables != null) {
				// Index 1 is the active icon and index 0 the inactive one, so the style must hold
				// at least two drawables.
				key.icon = isActive ? drawables[1] : drawables[0];
				key.on = isActive;
				keyboardView.invalidateKey(keyIndex);
			}

		}

	}

	private void updateLanguageKey(boolean needRefreshHandwriting) {
		if (!composingEmpty) {
			boolean needUpdate = false;

			KmxLanguage lang = LanguageProperties.getKmxLanguageId(inputState.getLanguage());
			if (lang == KmxLanguage.CS_LANG_CHS) {
				chineseMode = !isShouldShowCandidatesTwo();
				needUpdate = true;
			} else if (lang == KmxLanguage.CS_LANG_CHT) {
				// Traditional Chinese also stays in Chinese mode whenever stroke mode is not
				// native.
				chineseMode = !isShouldShowCandidatesTwo() || !Engine.isStrokeModeNative();
				needUpdate = true;
			} else {
				if (isEnglishLanguage()) {
					if (isEnglishSuggestion(true)) {
						// The English letters compose words with suggestions (handleKeyPress needs !chineseMode).
						chineseMode = false;
					} else {
						chineseMode = !defaultChinese;
					}
				} else {
					chineseMode = true;
				}

				if (CandidateProvider.isSupported(inputState)) {
					setKeyOnState(false);
				} else {
					if (isEnglishLanguage() && keyboardView != null && keyboardView.getKeyboard() != null) {
						((ExtendedKeyboard) keyboardView.getKeyboard()).refreshKeys(true, true);
						keyboardView.invalidateKeyboardAll();
					}
					needUpdate = true;
				}
			}

			if (needUpdate) {
				updateShiftState(!chineseMode);
			}
		}
	}

	public void updateArrowKeys(boolean leftVisible, boolean rightVisible) {
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();

		Keyboard.Key leftArrowKey = keyboard.findKey(-112);
		Keyboard.Key rightArrowKey = keyboard.findKey(-113);

		if (leftArrowKey != null) {
			int leftKeyIndex = keyboard.findKeyIndex(-112);
			// Icon 0 when visible, icon 2 when not; the key's on state is the inverse of
			// visibility.
			leftArrowKey.icon = ThemeManager.leftArrowIcons[leftVisible ? 0 : 2];
			keyboardView.setKeyOn(leftKeyIndex, !leftVisible);
			keyboardView.invalidateKey(leftKeyIndex);
		}

		if (rightArrowKey != null) {
			int rightKeyIndex = keyboard.findKeyIndex(-113);
			rightArrowKey.icon = ThemeManager.rightArrowIcons[rightVisible ? 0 : 2];
			keyboardView.setKeyOn(rightKeyIndex, !rightVisible);
			keyboardView.invalidateKey(rightKeyIndex);
		}
	}

	public boolean shouldKeepCandidates() {
		// && binds tighter than ||: the English check only matters when neither the bar is active
		// nor text is composing.
		return isChineseCandidateAllowed(true, true) || hasBufferedInput() || isEnglishAllowed(true) && (defaultChinese || isInputActive());
	}

	public boolean checkKeepCandidates() {
		shouldKeepCandidates();
		return false;
	}

	public boolean isComposing3() {
		return isComposingWord;
	}

	/** While a word is being composed, a slide over the keyboard moves no cursor. */
	@Override
	public boolean shouldShowKey() {
		return isComposingWord;
	}

	public void updateDeleteKey() {
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
		Keyboard.Key key = keyboard.findKey(-5);
		if (key != null) {
			int keyIndex = keyboard.findKeyIndex(-5);
			keyboard.updateDeleteKey(key, keyIndex);
			keyboardView.invalidateKey(keyIndex);
		}
	}

	public boolean canShowCandidates() {
		boolean hasComposing = hasBufferedInput();
		boolean result = true;
		if (hasComposing) {
			return true;
		}
		// True when composing, or for Chinese input that is inactive, has no auto split, and is
		// not predicting with an active state.
		return !isChineseInput() || isInputActive() || autoSplitEnabled || isPredictionEnabled(true) && keyboardState.isStateActive() ? false : result;
	}

	public void resetCancelKey(boolean limited) {
		// Limited calls stop once the counter reaches 2, e.g. two limited calls run and a third
		// returns early; unlimited calls always run and still count.
		if (keyResetCount >= 2 && limited) {
			return;
		}
		keyResetCount++;
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
		Keyboard.Key key = keyboard.findKey(-126);
		if (key != null) {
			int keyIndex = keyboard.findKeyIndex(-126);
			key.label = null;
			key.on = false;
			keyboardView.setKeyOn(keyIndex, false);
			if (singleWordMode) {
				// Single-word mode is cleared only when the cancel key exists on this keyboard.
				singleWordMode = false;
			}
			keyboard.updateKeyLabel(key, keyIndex, limited);
			keyboardView.invalidateKey(keyIndex);
		}
	}

	private void refreshShiftKey() {
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
		Keyboard.Key key = keyboard.findKey(-1);
		if (key != null) {
			// The shift key's index comes from getShiftKeyIndex rather than a lookup by code -1.
			int shiftKeyIndex = keyboard.getShiftKeyIndex();
			keyboard.updateShiftKey(key, shiftKeyIndex);
			keyboardView.invalidateKey(shiftKeyIndex);
		}
	}

	public boolean canCommitDirectly() {
		return !isSpecialKeyboard(true) && !isRestrictedInput() && !isComposingWord;
	}

	public boolean isNormalInput() {
		return !isSpecialKeyboard(true) && !isRestrictedInput();
	}

	public boolean isNormalInputIdle() {
		return isNormalInput() && !isComposingWord;
	}

	public void updateHandwritingKey() {
		// Any failure while updating this key is printed and swallowed, so callers are never
		// interrupted.
		try {
			ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
			Keyboard.Key key = keyboard.findKey(-122);
			if (key != null) {
				int keyIndex = keyboard.findKeyIndex(-122);
				keyboard.updateKeyIcon(key, keyIndex, isReady(), !isInputActive());
				key.on = autoSplitEnabled;
				// The view-level on state follows candidatesShown and is left untouched on a
				// floating keyboard.
				if (!isFloatingKeyboard()) {
					keyboardView.setKeyOn(keyIndex, candidatesShown);
				}
				keyboardView.invalidateKey(keyIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateCloseCandidateKey() {
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
		Keyboard.Key key = keyboard.findKey(-131);
		if (key != null) {
			KeyStyle keyStyle = KeyStyleProvider.INSTANCE.getStyleForKey(
					keyboardState.getStateFor(-1), key);
			int keyIndex = keyboard.findKeyIndex(-131);
			key.on = candidatesShown;
			BitmapDrawable[] drawables = keyStyle.getDrawables();
			// A style without drawables falls back to the default close-candidate icon.
			if (drawables != null) {
				key.icon = drawables[0];
			} else {
				key.icon = ResourceUtils
						.getDrawable(R.drawable.ic_close_candidate_default);
			}
			keyboardView.setKeyOn(keyIndex, autoSplitEnabled);
			keyboardView.invalidateKey(keyIndex);
		}
	}

	public boolean isComposingCandidateBar() {
		return isChineseCandidateAllowed(true, true) && isComposingWord && !isInputOne() && !isInputZero();
	}

	public boolean canSwitchSingleWord() {
		// Only offered when auto split, shown candidates and single-word mode are all off and at
		// least one key is composing (the active buffer: the source of the suggestions).
		return !autoSplitEnabled && !candidatesShown && !singleWordMode && getActiveBuffer(true).length() > 0;
	}

	public void updateSingleWordKey(boolean show) {
		LatinKeyboardView keyboardView = this.keyboardView;
		if (keyboardView != null) {
			keyboardView.setSingleWordState(show, canSwitchSingleWord());
			this.keyboardView.setSingleWordSwitch(false);
		}
	}

	public void updateSeparatorKey() {
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
		Keyboard.Key key = keyboard.findKey(-108);
		if (key != null) {
			int keyIndex = keyboard.findKeyIndex(-108);
			// Single-word mode shows a fixed two-line label; otherwise the separator label from
			// resources.
			key.label = singleWordMode ? "\u4e00\u5b57\n\u4e00\u952e"
					: resources.getString(R.string.ch_pinyin_separator_key_label);
			key.on = singleWordMode;
			Boolean lastSingleWordState = this.lastSingleWordState;
			// 仅在状态变化时重绘按键
			if (lastSingleWordState == null || lastSingleWordState.booleanValue() != singleWordMode) {
				this.lastSingleWordState = singleWordMode;
				keyboardView.invalidateKey(keyIndex);
			}
		}
	}
    // ---- piece .16 ----

    public void setHwReady(boolean HwReady) {
        final LatinKeyboardView inputView = keyboardView;
        if (inputView == null) {
            return;
        }
        final ExtendedKeyboard latinKeyboard = (ExtendedKeyboard) inputView.getKeyboard();
        if (latinKeyboard == null) {
            return;
        }
        final Keyboard.Key key = latinKeyboard.findKey(10);
        if (key != null) {
            final int index = latinKeyboard.findKeyIndex(10);
            if (HwReady) {
                // Drop everything except a plain label
                key.popupCharacters = null;
                key.popupResId = 0;
                key.text = null;
                key.iconPreview = null;
                key.icon = null;
                key.label = CandidateProvider.getKeyLabel(inputState, resources, 10);
            } else {
                // Width ratio falls back to 1 when key resizing is off.
                int newSizeRatio = keyResizeEnabled ? keyboardState.getKeyWidth() : 1;
                int newHeightRatio = keyboardState.getKeyHeight();

                latinKeyboard.resizeKey(resources, newSizeRatio, newHeightRatio);
                keyboardView.setKeyFlag(index, false);
            }
            // Invalidate to trigger redraw with updated key state
            if (latinKeyboard.hasKeyChanged(key, index)) {
                LatinKeyboardView view = keyboardView;
                if (view != null) {
                    view.invalidateKey(index);
                }
            }
            if (isChineseCandidateAllowed(false, true) || isChineseLayout() || isSpecialInputMode(true)) {
                clearSpaceKeyState();
            }
        }
        // Leaving the HwReady state always turns auto-split off.
        if (!HwReady && autoSplitEnabled) autoSplitEnabled = false;
        if (isChineseLayout() || isSingleSymbolMode()) {
            updateNumberKey(true);
        }
    }

    public boolean canShowWordSuggestions() {
        return (isNonEnglishSuggestion(true) || isEnglishSuggestion(true)) && !keyboardState.isSimpleMode() && !predictionDisabled;
    }

    public boolean isAutoSuggesting() {
        return isNonEnglishSuggestion(true) || isEnglishSuggestion(true);
    }

    public boolean isSystemInputAllowed() {
        return SettingsStore.isSettingEnabled();
    }

    public void clearSpaceKeyState() {
        updateSpaceKey(null);
    }

    public void updateSpaceKey(Boolean mode) {
        ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
        Keyboard.Key key = keyboard.findKey('\u0020');
        if (key != null) {
            int index = keyboard.findKeyIndex((int) ('\u0020'));
            boolean changed = keyboard.updateKeyState(key, index);
            // A null mode switches the space key off.
            boolean spaceOn = mode != null ? mode : false;
            key.on = spaceOn;
            Boolean oldSpaceOn = lastSpaceKeyOn;
            // lastSpaceKeyOn caches the space key's last drawn state; redraw happens the first
            // time, on a change, or when the key itself changed.
            if (oldSpaceOn == null || (oldSpaceOn.booleanValue() != spaceOn) || changed) {

                keyboardView.invalidateKey(index);

                lastSpaceKeyOn = Boolean.valueOf(spaceOn);
            }
        }
    }

    public boolean isUrl(String url) {
        if (url.matches("^(http://)?([0-9a-zA-Z-]+\\.)+[0-9a-zA-Z-]+(/[0-9a-zA-Z-\\./?%&=]*)?")) {
            return true;
        }
        return false;
    }

    public void refreshKeyboard() {
        ExtendedKeyboard k = (ExtendedKeyboard) keyboardView.getKeyboard();
        if (k != null) {
            // Shift lock and the enter key are reapplied after the refresh, before the full
            // redraw.
            k.refreshKeys(true, true);
            updateShiftKeyLock();
            setHwReady(isComposingWord);
            keyboardView.invalidateKeyboardAll();
        }
    }

    public void markEngineStopped() {
        engineStarted = false;
    }

    // Inserts at the composing cursor in cursor mode, otherwise appends; position < 0 means the current selection start
    private void insertCodepoint(int codePoint, int[] codes, boolean target, int position) {
        if (ComposingManager.getInstance().isCursorMode()) {
            boolean isC = isCandidateAllowed();
            // Offsets count only while candidates are allowed and a secondary buffer is active;
            // otherwise both are 0.
            int p = isC && activeBufferIndex >= 0 ? selectionOffset : 0;
            int i = isC && activeBufferIndex >= 0 ? bufferOffset : 0;
            if (position < 0) {
                position = ComposingManager.getInstance().getSelectionStart();
            }
            // Maps the on-screen cursor into inputBuffer: position 5, bufferOffset 3,
            // selectionOffset 1 gives index 3, and secondaryBuffer gets 3 - 1 = 2. An index
            // outside [p, length] drops the key and leaves the cursor where it was.
            int selectionIndex = position - i + p;
            if (selectionIndex >= p
                    && selectionIndex <= inputBuffer.length()) {
                if (candidateCleared) {
                    // shortenWords runs once, before the first cursor-mode edit, until
                    // markEngineStopped clears engineStarted again.
                    if (!engineStarted) {
                        engineStarted = true;
                        engine.shortenWords();
                    }
                    // The engine may hand back a different code point, and that returned value is
                    // what both buffers store.
                    codePoint = engine.addWordAt(selectionIndex, codePoint, -1, -1);
                }
                inputBuffer.insert(selectionIndex, codePoint, codes);
                if (target && activeBufferIndex >= 0) secondaryBuffer.insert(selectionIndex - p, codePoint, codes);
                ComposingManager.getInstance().setCursorPosition(position + 1);
            }

        } else {
            if (candidateCleared) {
                codePoint = engine.addWordAt(-1, codePoint, ambiguityDepth, ambiguityWidth);
            }
            inputBuffer.append(codePoint, codes);
            if (target && activeBufferIndex >= 0) secondaryBuffer.append(codePoint, codes);
        }
    }

    private void deleteCharBefore(boolean target, int position) {
        if (ComposingManager.getInstance().isCursorMode()) {
            boolean isC = isCandidateAllowed();
            int p = isC && activeBufferIndex >= 0 ? selectionOffset : 0;
            int i = isC && activeBufferIndex >= 0 ? bufferOffset : 0;
            if (position < 0) {
                position = ComposingManager.getInstance().getSelectionStart();
            }
            int selectionIndex = position - i + p;
            // Needs selectionIndex > p, so a deletion never reaches into the text before
            // selectionOffset; at index p nothing is removed and the cursor stays.
            if (selectionIndex > p
                    && selectionIndex <= inputBuffer.length()) {
                inputBuffer.removeAt(selectionIndex - 1);
                if (candidateCleared) {
                    engine.removeWordAt(selectionIndex - 1);
                    if (!engineStarted) {
                        engineStarted = true;
                        engine.shortenWords();
                    }
                }
                if (target && activeBufferIndex >= 0) secondaryBuffer.removeAt(selectionIndex - p - 1);
                ComposingManager.getInstance().setCursorPosition(position - 1);
            }

        } else {
            if (candidateCleared) {
                // The index is taken from the length before the last key is removed.
                engine.removeWordAt(inputBuffer.length() - 1);
            }
            // Piece .16's reset() here removes the key before the cursor (as the cursor-mode
            // branch above does); joined as clear() it dropped the whole input.
            inputBuffer.deleteLast();
            if (target && activeBufferIndex >= 0) secondaryBuffer.deleteLast();
        }
    }

    private void deleteCharAt(int position) {
        final int currentLength = composingBuffer.length();
        if (ComposingManager.getInstance().isCursorMode()) {
            if (position < 0) {
                position = ComposingManager.getInstance().getSelectionStart();
            }
            // The position is clamped to the buffer length; at 0 nothing is deleted.
            if (position > currentLength) {
                position = currentLength;
            }
            if (position > 0) {
                composingBuffer.deleteCharAt(position - 1);
            }
        } else {
            composingBuffer.delete(currentLength - 1, currentLength);
        }
    }

    public int getCursorPosition() {
        int base;
        if (isCandidateAllowed()) {
            // Fixed pinyin text moves the cursor base forward by its length.
            base = activeBufferIndex >= 0 ? bufferOffset : 0;
            if (hasFixedText()) base += pendingPinyin.length();
        } else {
            // activeBufferIndex -1 gives a base of 0.
            base = activeBufferIndex + 1;
        }
        return base;
    }

    private void handleKeyPress(int primaryCode, int[] codes) {
        InputConnection inputConnection = getCurrentInputConnection();
        // Without an input connection nothing can be typed, so the keyboard closes.
        if (inputConnection == null) {
            closeKeyboard();
            return;
        }
        boolean panelsHidden = false;
        // A pending auto-switch hides the panels now and resets candidate or composing state later
        // in each branch.
        if (autoSwitchPending) {
            hideAllPanels();
            panelsHidden = true;
        }
        if (isComposingWord) {
            // Ignore key-press if we are full
            if (hasOverflow) {
                if (overflowToastEnabled) {
                    com.ralberen.keyboard.util.ToastUtils.show(getApplicationContext(),
                            getString(R.string.input_keys_too_much_hint), 0);
                }
                return;
            }
        }
        boolean isC = isCandidateAllowed();
        if (isC) {
            // In this state the '0' key goes straight to the editor when nothing is composing, and
            // is dropped in cursor mode.
            if (isChineseCandidateAllowed(true, true) && primaryCode == 48 && !shouldUseWideLayout() && !candidatesShown) {
                if (!isComposingWord) {
                    sendKeyChar((char) primaryCode);
                    if (panelsHidden) resetCandidateState();
                    return;
                } else if (ComposingManager.getInstance().isCursorMode()) {
                    return;
                }
            }
            if (panelsHidden) resetComposing();
            pinyinSession = true;
            candidateIndex3 = -1;
            if (!canAutoCommit(true) && !candidatesShown) {
                // '0' and '.' open the candidate list on the first press; later presses leave
                // candidatesShown set.
                if (primaryCode == 48 || primaryCode == 46) {
                    candidatesShown = true;
                    handleComposingInput(true);
                } else if (isInputOne()) {
                    candidatesShown = true;
                    handleComposingInput(true);
                }
                cancelPendingQueries();
            }
        } else if (isChineseLayout()) {
            // '0' when not composing, or '7'..'9' before candidates show, type the key's symbol
            // label (trimmed) or else the raw char.
            if ((primaryCode == 48 && !isComposingWord)
                    || (primaryCode >= 55 && primaryCode <= 57)) {
                if (!candidatesShown) {
                    LatinKeyboardView inputView = keyboardView;
                    final ExtendedKeyboard latinKeyboard = (ExtendedKeyboard) inputView.getKeyboard();
                    final String label = latinKeyboard.getSymbol(primaryCode);
                    if (label != null) {
                        onTextInput((CharSequence) label.trim());
                    } else {
                        sendKeyChar((char) primaryCode);
                    }
                    if (panelsHidden) resetCandidateState();
                    return;
                }
            }
            if (panelsHidden) resetComposing();
            if (!candidatesShown && (primaryCode == 48 || primaryCode == 46)) {
                candidatesShown = true;
                handleComposingInput(true);
            }
        } else {
            if (panelsHidden) resetComposing();
        }

        KeyBoardPopupWindowManager.Companion.getInstance().hideAddCustomWordPopupWindow();

        // With gestures on, isComposingWord is cleared, so the start condition below can open a
        // fresh composition.
        if (isGestureEnabled(true)) {
            isComposingWord = false;
        }

        // Start a new composition on the first word character
        final boolean isComposingStart;
        // Operator precedence makes this (suggestion-path word char OR word char with auto-space)
        // AND not already composing.
        if ((isWordChar(primaryCode) && this.shouldShowCandidates2() && (!this.isCursorNextToWord()) && this.isEngineReady()
                && (!chineseMode || this.isComposing() || this.isCandidateHidden())
                || isWordChar(primaryCode)
                && isAutoSpaceAllowed(false))
                && !isComposingWord) {
                    isComposingWord = true;
                    if (logger != null) {
                        logger.onWindowHide();
                    }
                    composingBuffer.setLength(0);
                    inputBuffer.clear();
                    if (candidateCleared) {
                        engine.removeWordAt(-1);
                        engine.setCandidateIndex(0);
                    }
                    altState.clear();
                    backupComposition.clear();
                    if (isCandidateAllowed()) {
                        apostropheIndices.clear();
                    }
                    if (keyPressRhythmSensitive) {
                        resetTiming(true);
                    }
                    hideAllPanels();
                    if (inputConnection != null) {
                        // Keeps up to 254 chars before the cursor.
                        CharSequence beforeCursor = inputConnection.getTextBeforeCursor(254, 0);
                        if (beforeCursor != null) {
                            currentPinyin = beforeCursor.toString();
                        }
                    }
                    hasOverflow = false;
                    overflowToastEnabled = false;
                    dirtyState = false;
                    if (isChineseLayout()) {
                        lastCharIndex = 0;
                    } else if (isC) {
                        segmentOffset = 0;
                        segmentLength = 0;
                        autoCommitEnabled = true;
                        // Separator is an apostrophe when auto-commit applies, otherwise a space;
                        // it is fixed for the whole composition.
                        separatorCode = canAutoCommit(false) ? '\'' : ' ';
                        if (SettingsStore.isFlagEnabled()) {
                            engine.removePinyinSegment(true);
                            pendingPinyin.setLength(0);
                        }
                        if (candidateCleared) {
                            Engine.pinyinClearHistoryForCorrectionNative();
                        }
                    } else if (isCandidateHidden()) {
                        keyCodes.clear();
                        choiceIndex = 0;
                    }
                    isComposingStart = true;
                } else {
                    isComposingStart = false;
                }

        if (isC) {
            if (canAutoCommit(false)) {
                if (primaryCode >= 'A' && primaryCode <= 'Z') {
                    // Adding 0x20 lowers ASCII capitals, e.g. 'A' (65) becomes 'a' (97).
                    primaryCode = primaryCode + 0x20;
                }
                // With auto-split on, 'i', 'u', 'v' and the apostrophe are swallowed.
                if (autoSplitEnabled && "iuv'".contains(String.valueOf((char) primaryCode))) {
                    return;
                }
            }
        } else if (!isComposing() && keyboardView.isShifted()) {
            if (codes == null || codes[0] < 0 || codes[0] > 0x10FFFF) {
                return;
            }
            // Only the first char of the upper-cased code point is kept; 'ß' upper-cases to "SS",
            // so only 'S' is typed. A null code array or a first code outside 0..0x10FFFF drops
            // the key.
            primaryCode = new String(codes, 0, 1).toUpperCase().charAt(0);
        }

        if (isComposingWord && isAutoSpaceAllowed(false)) {
            // In auto-space mode the buffers hold only this one key; earlier input is cleared
            // first.
            inputBuffer.clear();
            altState.clear();
            backupComposition.clear();
            inputBuffer.append(primaryCode, codes);
            processKeyCode(primaryCode, codes, true);
            candidateView.clearEmojiMemoryOverflow();
        } else if (isComposingWord && (isC
                || (isComposing() && ((isChineseCandidateAllowed(true, true) && !shouldUseWideLayout()) || isChineseLayout() || isEnglishSuggestion(true))))) {
            final boolean cursorMode = ComposingManager.getInstance().isCursorMode();
            // A '1' typed into an empty composingBuffer is recorded there once and the key labels
            // are refreshed.
            if (composingBuffer.length() == 0 && primaryCode == 49) {
                composingBuffer.append((char) primaryCode);
                keyboardState.applyInputState(false, true);
            }
            int cursorPos = -1;
            if (cursorMode) {
                cursorPos = ComposingManager.getInstance().getSelectionStart();
                // When a separator is pending and the cursor sits past the fixed part, it skips
                // one place unless the char before it is already an apostrophe or it is at the
                // end. A bad index is reported rather than thrown.
                if (isSeparatorPending() && cursorPos > getCursorPosition()) {
                    try {
                        if (!TextUtils.isEmpty(ComposingManager.getInstance().getText())
                                && ComposingManager.getInstance().getText().charAt(cursorPos - 1) != '\''
                                && ComposingManager.getInstance().getText().length() > cursorPos) {
                            cursorPos++;
                        }
                    } catch (Exception e) {
                        BugTagsManager.Companion.getInstance().sendException(e);
                    }
                }
            }
            insertCodepoint(primaryCode, codes, true, cursorPos);
            cursorPos++;
            if (isComposing()) {
                final CharSequence composing;
                // The first key builds the full text with the bufferOffset prefix; later keys only
                // append their char to committedText.
                if (ambiguitySegment < 0) {
                    composing = buildComposingText(true, false);
                    ambiguitySegment = composing.length() - 1;
                    // The prefix is used only while bufferOffset fits inside composingSpannable,
                    // otherwise it is empty.
                    CharSequence prefix = (activeBufferIndex >= 0 && bufferOffset <= composingSpannable.length())
                            ? composingSpannable.subSequence(0, bufferOffset) : "";
                    CharSequence combined = prefix + composing.toString();
                    committedText.setLength(0);
                    committedText.append(combined);
                } else {
                    committedText.append(String.valueOf((char) primaryCode));
                }
                // At 64 chars further keys are refused and the next refused key shows the hint
                // toast.
                if (committedText.length() >= 64) {
                    hasOverflow = true;
                    overflowToastEnabled = true;
                }
                updateComposing(committedText);
                List<CharSequence> allCands = new ArrayList<>();
                if (isInputZero()) {
                    loadDefaultPunctuations();
                    allCands.addAll(candidateList2);
                    // candidateList2 has to contain "1" here; that entry is shown as "0".
                    allCands.set(candidateList2.indexOf("1"), "0");
                } else {
                    allCands.add(committedText);
                    final String text = formatNumberText(committedText.toString());
                    if (text != null) allCands.add(text);
                }
                showCandidates(allCands, false, false, false);
                // The container is laid out again once, when a leading '0' gets its second digit.
                if (committedText.length() == 2 && committedText.charAt(0) == '0') {
                    candidateContainer2.requestLayout();
                }
                if (isComposing2()) {
                    requestCloudSuggestions();
                }
            } else {
                if (isCandidateAllowed()) {
                    // Records one entry per key; with auto-split a second entry follows for the
                    // inserted separator.
                    apostropheIndices.add(0);
                    if (keyPressRhythmSensitive) {
                        recordTiming(primaryCode == separatorCode ? 0 : -1);
                    }
                    if (autoSplitEnabled) {
                        insertCodepoint(separatorCode, codes, true, cursorPos);
                        apostropheIndices.add(1);
                        if (keyPressRhythmSensitive) {
                            recordTiming(0);
                        }
                    }
                } else if (candidatesSuppressedFlag) {
                    insertCodepoint(separatorCode, codes, false, cursorPos);
                }
                // The cap doubles to 128 while a separator is pending, since separators take up
                // buffer room.
                int minimum = isSeparatorPending() ? MAX_COMPOSED_LIMIT : MAX_COMPOSED_LIMIT_NO_PENDING;
                if (inputBuffer.getText().length() >= minimum) {
                    hasOverflow = true;
                    overflowToastEnabled = true;
                }
                if (autoCommitEnabled || isSeparatorPending()) {
                    // 0xFFFF is set as the separator on both buffers on this path.
                    inputBuffer.setSelectedIndex(0xFFFF);
                    secondaryBuffer.setSelectedIndex(0xFFFF);
                    hideCandidateDialog();
                } else {
                    if (canAutoCommit(false)) {
                        appendComposing(String.valueOf((char) primaryCode), true);
                    } else {
                        // Digits from cursorOffset (plus selectionOffset in an active buffer) to
                        // the end are converted, e.g. 2 + 1 to length 6 covers chars 3..5.
                        int startIndex = cursorOffset;
                        if (activeBufferIndex >= 0) startIndex += selectionOffset;
                        int endIndex = inputBuffer.getText().length();
                        if (startIndex < endIndex) {
                            int[] timings = keyPressRhythmSensitive ? getTimingRanks(startIndex, endIndex) : null;
                            CharSequence cs = inputBuffer.getText().subSequence(startIndex, endIndex);
                            String function = engine.getDigit2Pinyin(cs.toString(), timings);
                            if (function != null) {
                                composingBuffer.append("'");
                                // The converted pinyin replaces only the tail of composingBuffer,
                                // so it is skipped when the buffer is shorter than the result.
                                if (composingBuffer.length() >= function.length()) {
                                    replaceComposing(function, composingBuffer.length() - function.length());
                                }
                            }
                        }
                    }
                    List<CharSequence> sug = getCandidatesAt(-1);
                    candidateView.showCandidates(sug, false, false, false);
                    if (isComposing2()) {
                        requestCloudSuggestions();
                    }
                }
                // Relayout happens on the first char of the secondary buffer only.
                if (activeBufferIndex >= 0 && secondaryBuffer.length() == 1) {
                    candidateContainer2.requestLayout();
                }
            }
        } else if (isComposingWord && isChineseLayout()) {
            insertCodepoint(primaryCode, codes, false, -1);
            hideCandidateDialog();
        } else if (isComposingWord && isCandidateHidden()) {
            if (pinyinSession && activeBufferIndex >= 0 && alternateComposingWord.length() == 0) {
                return;
            }
            // Keys are dropped once something was committed or a secondary buffer is active.
            if (commitCount > 0 || activeBufferIndex >= 0) return;
            tryHandleCharacter(primaryCode, codes);
            hideCandidateDialog();
        } else if (isComposingWord && !chineseMode) {
            // English composition stops taking keys at 32 chars.
            if (isEnglishSuggesting() && inputBuffer.getText().length() >= 32) return;
            if (keyboardView.isShifted() && composingBuffer.length() == 0) {
                inputBuffer.setFirstCharCapitalized(true);
            }
            composingBuffer.append((char) primaryCode);
            insertCodepoint(primaryCode, codes, false, -1);
            // Caps mode is read from the editor only for the first char of a word.
            if (inputConnection != null && inputBuffer.length() == 1) {
                boolean capitalize = getCapsMode(inputConnection, getCurrentInputEditorInfo()) != 0;
                inputBuffer.setAutoCapitalized(capitalize);
            }
            // A '.' keeps the candidate dialog, so the dot can still pick from it.
            if (primaryCode != '.') {
                hideCandidateDialog();
            }
        } else if (!chineseMode || !tryHandleCharacter(primaryCode, codes)) {
            sendKeyChar((char) primaryCode);
        }

        // The enter key is reset to its plain label when a composition starts, except on the
        // single-key path or with gestures.
        if (isComposingStart && (!isC || !isInputOne()) && !isGestureEnabled(true)) {
            setHwReady(true);
        }
        // A shift (one tap or a sentence start), not caps lock, is used up by the letter.
        if (!capsLockOn && Character.isLetter(primaryCode) && keyboardView.isShifted()) {
            keyboardView.setShifted(false);
        }
        DrawableUtils.logKeyPress((char) primaryCode, isWordChar2(primaryCode));
    }

    private boolean tryHandleCharacter(int primaryCode, int[] keyCodes) {
        return processKeyCode(primaryCode, keyCodes, false);
    }
    // ---- piece .17 ----

    /**
     * Handles one press of a multitap key. Returns true when the press was consumed here and false
     * when the caller should process the code itself, e.g. with no input connection or outside
     * Chinese mode.
     */
    private boolean processKeyCode(int code, int[] codesArray, boolean longPress) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return false;
        }
        if(!chineseMode ){
            return false;
        }
        // Drops the delayed message posted at the end of this method, so each press restarts its
        // one-second delay.
        uiHandler.removeMessages(4);
        boolean isCandidate = CandidateProvider.shouldHandle(inputState, code);
        // In the Chinese layout, code 48 is never treated as a multitap key, whatever shouldHandle
        // returned.
        if(isChineseLayout()){
            if(!isCandidate||code==48){
                isCandidate = false;
            }else {
                isCandidate = true;
            }
        }
        // Pressing a different key commits whatever the previous key was cycling through before a
        // new cycle starts.
        if(code != lastCode){//不同的code时
            commitComposing(isCandidate);
            lastCode = code;
        }
        String text = null;
        if (isCandidate) {
            if(isActiveCandidate()){
                sendKeyChar((char)CandidateProvider.toChar(code));
                return true;
            }
            CharSequence charSequence =null;
            // While a cycle is active, two characters are read and the first is used, so
            // beforeChar is the character before the last one rather than the last one.
            if(backspaceHandled){
                charSequence=ic.getTextBeforeCursor(2,0);
            }else {
                charSequence=ic.getTextBeforeCursor(1,0);
            }
            char beforeChar = 0;
            if(charSequence!=null&&charSequence.length()>0){
                beforeChar=charSequence.charAt(0);
            }
            if(isChineseTraditional()&&!isChineseSingleWordMode()){
                text = CandidateProvider.composeText(inputState, resources, code, beforeChar, keyboardView.isShifted());
            }else {
                if(CandidateProvider.hasMultiTap(inputState) ){
                    Keyboard.Key key = ((ExtendedKeyboard) keyboardView.getKeyboard()).findKey(-6);
                    boolean capitalized = key != null?key.on:false;
                    text = CandidateProvider.composeText(inputState, resources,code,beforeChar, capitalized);
                }else {
                    if(isEnglishMode()){
                        if(code == 49){
                            loadSymbolsForPage(code);
                            StringBuilder textBuilder = new StringBuilder();
                            // Entries may be longer than one character, so the joined text can be
                            // longer than the number of visible symbols.
                            for(int i = 0; i< candidateView.getMultitapSymbolCandidateVisibleCount(); i++ ){
                                textBuilder.append(String.valueOf(candidateList.get(i)));
                            }
                            text=textBuilder.toString();
                        }
                        if(text == null || text.length() <=0){
                            text = CandidateProvider.composeText(inputState, resources, code,beforeChar, keyboardView.isShifted(), true);
                        }
                    }else {
                        text = CandidateProvider.composeText(inputState, resources, code, beforeChar,keyboardView.isShifted());
                    }
                }
            }
            if (text != null) {
                // The following works for buttons that have more than
                // one character, both in qwerty and non-qwerty layouts
                int count = text.length();
                // Cycling here runs over visible symbols, not characters, so count comes from the
                // view instead of text.length().
                if(isEnglishMode() && code == 49){
                    count = candidateView.getMultitapSymbolCandidateVisibleCount();
                }
                // Repeated presses of the same key cycle through its characters
                if (lastKeyColumn < count - 1) {
                    lastKeyColumn++;
                } else {
                    lastKeyColumn = 0;
                }
                // backspaceHandled marks a cycle in progress. It is cleared only by
                // commitComposing.
                boolean wasActive = backspaceHandled;
                if (!wasActive) {
                    isKeyDown = true;
                }
                backspaceHandled = true;
                char selectedChar = text.charAt(lastKeyColumn);
                if(isChineseSingleWordMode()){
                    // A repeat press replaces the previously cycled character: it is removed from
                    // the composing text and the field before the new one is appended.
                    if(wasActive) {
                        deleteCharAt(-1);
                        composingSpannable.delete(composingSpannable.length()-1, composingSpannable.length());
                        deleteCharBefore(false,-1);
                    }else {
                        // Only the first press of a cycle records its code, so keyCodes gets one
                        // entry per composed character.
                        keyCodes.add(code);
                    }
                    composingBuffer.append(selectedChar);
                    inputBuffer.append(selectedChar, codesArray);
                    composingSpannable.append(selectedChar);
                    // Only the last character gets the span, marking it as still cycling.
                    // commitComposing removes it once the cycle ends.
                    composingSpannable.setSpan(multitapColorSpan,composingSpannable.length()-1,composingSpannable.length(),0);
                } else{
                    CharSequence selected = String.valueOf(selectedChar);
                    if (suggestionsEnabled && candidateView != null && !isCandidateHidden()) {
                        List<CharSequence> candidates = null;
                        if(isEnglishMode() && code == 49){
                            candidates = candidateList;
                            // The whole entry is used here, not the single character picked from
                            // text.
                            selected = candidates.get(lastKeyColumn);
                        }else {
                            candidates = splitToCharList(text, (List) null);
                        }
                        candidateView.setSelectedIndex(lastKeyColumn);
                        setCandidateState(1);
                        candidateView.showCandidates(candidates,false,false,false);
                        if (!wasActive) {
                            candidateView.setSelectedIndex(lastKeyColumn);
                        }
                    }
                    composingSpannable.clear();
                    composingSpannable.append(selected);
                    updateComposing(composingSpannable);
                }

                // The delayed message is posted only for text that matches no suggestion, and
                // never on a long press.
                if (!isSuggestionMatch(composingSpannable.toString()) && !longPress) {
                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(4), 1000L);
                }
                return true;
            }
        }
        if (isEnglishMode() && code != 49 && !isEnglishLanguage()) {
            setHwReady(false);
        }

        return false;
    }

    /**
     * Ends the current multitap cycle. The cycle state at the bottom is reset even with no input
     * connection or no active cycle.
     */
    private void commitComposing( boolean keepSuggestions) {
        InputRecorder.recordInput(logger, composingSpannable, false, false, true, false, false, inputState.getLanguage(), inputType, candidateIndex);
        InputConnection ic = getCurrentInputConnection();

        if (ic != null && backspaceHandled) {
            if(isChineseSingleWordMode()){
               if(composingSpannable.length() > 0){
                   composingSpannable.removeSpan(multitapColorSpan);
                   hideCandidateDialog();
               }
            }else {
                composingSpannable.clearSpans();
                // A single word character goes through handleKeyCode so smart punctuation and caps
                // handling apply to it. Anything else is committed as is.
                if(composingSpannable.length() == 1&&isWordChar(composingSpannable.charAt(0))){
                    InputTracker.commitSuggestion(composingSpannable);
                    handleKeyCode(composingSpannable.charAt(0));
                }else {
                    commitText(ic, composingSpannable.toString());
                }
                composingSpannable.clear();
                updateCapsState(getCurrentInputEditorInfo());
                if(suggestionsEnabled&&!keepSuggestions){
                    processInput();
                }
            }
        }
        backspaceHandled = false;
        lastKeyColumn = -1;
        lastCode = 0;
    }

    /**
     * 取消延时刷新
     */
    public void cancelDelayedCommitMessages() {
        uiHandler.removeMessages(4);
    }
    public void scheduleIdleTaskNow() {
        uiHandler.sendMessage(uiHandler.obtainMessage(8));
    }
    public void cancelIdleTaskMessages() {
        uiHandler.removeMessages(8);
    }

    public void hideAllPanels() {
        // The flags and message 8 are reset only when a panel was marked. candidatesLocked and
        // cachedLength below are reset every time.
        if (candidateViewReady || gifPending) {
            candidateViewReady = false;
            gifPending = false;
            autoSwitchPending = false;
            candidatesLocked = false;
            uiHandler.removeMessages(8);
        }
        candidatesLocked = false;
        cachedLength = 0;
    }

    /**
     * 候选词更新
     */
    public void refreshCandidates(boolean force) {
        // Clipboard content in the candidate bar (state 12) is hidden and forces the refresh
        // below.
        if (candidateView != null && (candidateView.getCandidateState() == 12 || ContractClipboardContentManager.get().isShowClipboardContent())) {//剪切板内容
            candidateViewReady = true;
            ContractClipboardContentManager.get().setShowClipboardContent(false);
            candidateView.clearCandidates();
        }

        if (isEnglishLanguage() && isFullMode()) {
            candidateViewReady = true;
        }

        if (candidateViewReady) {
            if ((candidateView != null) && (candidateView.getShowContactInfo())) {
                candidateViewReady = false;
                candidateView.setIsShowContactInfo(false);
            }
            // Parsed as (resetOnRefresh && gifPending) || force.
            if (resetOnRefresh && gifPending || force) {
                hideAllPanels();
            } else {
                cachedLength = savedLength;
            }
            processInput();
        }
    }

    private void refreshKeyboardDialog() {
        showKeyboardDialog();
    }

    private void handleKeyCode(int keyCode) {
        if (candidateView != null && (candidateView.getSuggestionsShownInPage()) && !pagedSuggestionsLocked) {
            hideCandidateDialog();
        } else if (candidateView != null && (ComposingManager.getInstance().isComposingVisible())) {
            hideCandidateDialog();
        }

        InputConnection ic = getCurrentInputConnection();
        // Batch edit groups the auto text and the typed character into one update. Every exit path
        // must reach endBatchEdit.
        if (ic != null) {
            ic.beginBatchEdit();
        }
        boolean textApplied;
        // A word being composed (isComposingWord) is finished first.
        if (isComposingWord) {
            // The apostrophe (39) never triggers auto text. When the typed character equals the
            // first pending character, the pending input is finished instead.
            if (autoPunctuationEnabled && keyCode != 39) {
                if (composingTextRaw == null || composingTextRaw.length() == 0 || composingTextRaw.charAt(0) != keyCode) {
                    applyAutoText();
                    // Remembers that a space applied auto text, so a following newline (10) can
                    // call handleEnterAfterAutoSpace.
                    if (keyCode == 32) {
                        autoSpaceInserted = true;
                    }
                    textApplied = true;
                } else {
                    commitPendingText(ic);
                    textApplied = false;
                }
            } else {
                commitPendingText(ic);
                textApplied = false;
            }
        } else {
            textApplied = false;
        }
        if (autoSpaceInserted && keyCode == 10) {
            deleteSpaceBeforeCursor();
            autoSpaceInserted = false;
        }
        char c = (char) keyCode;
        sendKeyChar(c);
        // Checks the tracker state before onCharTyped records the period (46).
        if (InputTracker.getState() == 6 && keyCode == 46) {
            collapseEllipsis();
        }
        InputTracker.onCharTyped(c, true);
        if (InputTracker.getState() == 6 && keyCode != 10) {
            replaceSpaceBeforeSymbol();
        } else if (shouldShowCandidates() && keyCode == 32) {
            insertSpaceAfterWord();
        }
        if (textApplied && pendingText != null) {
            InputTracker.onAutoText(inputBuffer.getText(), pendingText);
        }
        updateCapsState(getCurrentInputEditorInfo());
        if (ic != null) {
            ic.endBatchEdit();
        }
        if (candidateViewReady) {
            hideAllPanels();
            processInput();
        }
    }

    public void closeKeyboard() {
        try {
            // The flag is set before the null check, so restartInput stays blocked even when the
            // views are missing.
            SwitchConfig.mKeyboardIsClosed = true;
            if(keyboardView == null || candidateView == null){
                return;
            }
            InputConnection ic  = getCurrentInputConnection();
            if(ic!=null){
                ic.finishComposingText();
            }
            requestHideSelf(0);
            keyboardView.dismissAllPreviews();
            GifStorage.setKeyboardVisible(false);
            candidateView.onKeyboardHidden();
            InputTracker.reset();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setKeyboardActive(boolean active) {
        setKeyboardActiveCount(active, 0);
    }

    /**
     * Reference count for active. On activation, a positive count sets it absolutely; otherwise it
     * increments. On deactivation, a negative count resets it to zero; otherwise it decrements,
     * never below zero. Example: two activations give 2, and one plain deactivation gives 1 with
     * active still true.
     */
    public static void setKeyboardActiveCount(boolean active, int count) {
        if (active) {
            if (count > 0) {
                activeCount = count;
            } else {
                activeCount++;
            }
            MiYuIMEService.active = true;
        } else {
            if (count < 0) {
                activeCount = 0;
            } else if (activeCount > 0) {
                activeCount--;
            }
            if (activeCount == 0) {
                MiYuIMEService.active = false;
            }
        }
    }

    public static boolean isActive() {
        return active;
    }

    public void restartInput(){
        if(!SwitchConfig.mKeyboardIsClosed){
            // Reuses the last EditorInfo and runs only while the keyboard is not closed.
            onStartInputView(currentEditorInfo, false);
        }
    }

    private void toggleShiftIfShifted(){
        if (keyboardView.getKeyboard().isShifted()) {
            toggleShift();
        }
    }

    private void toggleShift() {
        // capsLockOn flips even when the layout lacks caps lock. It is pushed to the keyboard only
        // when supported.
        capsLockOn = !capsLockOn;
        if (keyboardState.supportsCapsLock()) {
            ((ExtendedKeyboard) keyboardView.getKeyboard()).setCapsLocked(capsLockOn);
        }
    }

    public void clearShift() {
        capsLockOn = false;
    }

    private void hideCandidateDialog() {
        dismissCandidateDialog();
    }

    public boolean isFullMode() {
        return defaultChinese;
    }
    private boolean shouldShowCandidates() {
        if (engine.isChineseLanguage() && keyboardState.isGeekEnabled()) {
            return true;
        }
        // Parsed as (!isChineseLanguage && !forceCandidates) || candidatesEnabled.
        if (!engine.isChineseLanguage() && !forceCandidates || candidatesEnabled) {
            if (isEnglishAllowed(true)) {
                if (defaultChinese || isChineseLayout()) {
                    return true;
                }
                return false;
            }
            if (isEnglishMode()) {
                return true;
            }
            return isAutoShift;
        }
        return true;
    }

    private boolean shouldShowSuggestions() {
        return shouldShowCandidates() && showSuggestionsEnabled;
    }
    public static boolean isCustomMode() {
        return isGeekModeFlag() || isGeekMode();
    }

    public static boolean isGeekMode() {
        return GeekMiYuAct.Companion.isGeekEnabled() && !GeekMiYuAct.Companion.isGeekSuspended();
    }

    public void setCandidateState(int state) {
        // candidateView is dereferenced before this call can swap it, so it must be non-null here.
        // State 0 also switches back to the secondary view when the state is unchanged.
        if (candidateView.getCandidateState() != state || (state == 0 && candidateView != secondaryCandidateView)) {
            candidateView = secondaryCandidateView;
            candidateView.setCandidateState(state);
        }
    }

    public int getCurrentCandidateState() {
        if (candidateView != null) {
            return candidateView.getCandidateState();
        }
        return 0;
    }
    public View getDefaultCandidateView() {
        return secondaryCandidateView;
    }
    public View getGoldTaskView() {
        return goldTaskView;
    }
    public int getRightButtonWidth() {
        return candidateContainer.getRightButtonRegionWidth();
    }

    public void requestContainerLayout() {
        if(isGeekMode() || candidateView.getShowContactInfo()){
            if (candidateContainer != null) {
                candidateContainer.requestLayout();
            }
        }
    }

    private void showCandidates(List<CharSequence> content, boolean complete, boolean typedWordValid, boolean haveMinimalSuggestion) {

        if (candidatesViewPending) {
            setCandidatesView(candidateContainer);
            candidatesViewPending = false;
        }

        if (candidateView != null) {
            // A pending state applies to one call only and is then reset to -1. Otherwise state 1
            // is used.
            if(pendingCandidateState < 0){
                setCandidateState(1);
            }else{
                setCandidateState(pendingCandidateState);
                pendingCandidateState = -1;
            }
            // In paged mode, suggestions are replaced only while auto-capture is pending.
            if(candidateView.getSuggestionsShownInPage()) {
                if (isAutoCapturePending()) {
                    candidateView.showCandidates(content, complete, typedWordValid, haveMinimalSuggestion);
                    if(isCandidateAllowed()){
                        candidateCount = 0;
                    }
                }
            }
            else{
                candidateView.showCandidates(content, complete, typedWordValid, haveMinimalSuggestion);
            }

        }
    }

    /**
     * dst is always cleared first. When fromIndex and count are both negative, the whole of src is
     * copied. Otherwise the range must lie inside src. With collapse, apostrophe codes are
     * skipped, so "xi'an" becomes "xian" and 4 characters are copied from 5.
     */
    private void copyChars(ComposingBuffer src, ComposingBuffer dst, int fromIndex, int count, boolean collapse) {
        dst.clear();
        if (fromIndex < 0 && count < 0) {
            fromIndex = 0;
            count = src.length();
        }
        for (int i = fromIndex; i < fromIndex + count; i++) {
            if (collapse && src.getText().charAt(i) == apostropheCode) {
                continue;
            }
            dst.append(src.getText().charAt(i), src.getCodes(i));
        }
    }
    // ---- piece .18 ----

    /**
     * 根据当前输入刷新编码串和候选栏
     */
    private void processInput() {
        // While input is paused, nothing is refreshed and composing is cleared, so the next
        // refresh after resuming starts from a non-composing state.
        if (sInputPaused) {
            isComposingWord = false;
            return;
        }
        isLoadingGif = false;
        contactInfo = null;
        candidateView.setIsShowContactInfo(false);
        ((ExtendedKeyboard) keyboardView.getKeyboard()).setActiveKeys((int[]) null);

        // In auto-space mode only the first character of the spannable drives the candidates, and
        // the method returns even when the spannable is empty.
        if (isAutoSpaceAllowed(false)) {
            if (this.composingSpannable.length() > 0) {
                showCandidates(buildCharListForIndex(this.composingSpannable.charAt(0)), false, false, false);
                setCandidatesViewShown(true);
                updateNextKeyHint();
            }
            return;
        }
        // && binds tighter than ||, so a dirty-suggestion flag alone is enough to enter this
        // block.
        if (candidateProvider != null && shouldShowCandidates2() || isSuggestionsDirty) {
            if (!isComposingWord) {
                getCandidateIndex();
                // An offered clip (candidate state 12) stays until typing starts.
                if (candidateView.getCandidateState() != 12) {
                    resetCandidateState();
                }
                return;
            }
            if (isCandidateAllowed() && isComposing()) {
                return;
            }

            InputConnection ic = getCurrentInputConnection();
            List<CharSequence> suggestions = splitToCharList((String) null, (List) null);
            // 候选是否已提前显示
            boolean commitFirst = false;
            boolean skipEngine = false;
            if (isInputOne()) {// 处理常用词逻辑
                inputLocked = true;
                if (isCandidateAllowed()) {
                    loadSuggestionList();
                    showCandidates(firstCandidates, false, false, false);
                    setCandidatesViewShown(true);
                    updateComposing(composingBuffer);
                    setHwReady(true);
                    return;
                }
                if (isEnglishLanguage()) {
                    autoSpaceInsertedReset();
                    // The 1 key's English candidates: the suggested punctuation (with the 1 itself).
                    loadDefaultPunctuations();
                    englishCandidates = candidateList2;
                    suggestions = englishCandidates;
                    skipEngine = true;
                }
            }

            // Resets the engine's candidate index before the engine is queried again.
            engine.setCandidateIndex(-1);
            // Reads as (!capsLockOn && !isCommitting) || input not enabled; only then do the dirty
            // and clean flag values apply.
            if (!capsLockOn && !isCommitting || !this.keyboardState.isEnabledForInput()) {
                if (this.inputBuffer.isFirstCharCapitalized()) {
                    engine.setSearchFlags(4);
                } else {
                    engine.setSearchFlags(1);
                }
            } else {
                engine.setSearchFlags(2);
            }
            engine.setExtendedSearchFlag(false);

            // The engine reads from the secondary buffer while a secondary index is set, or from
            // the alternate word in hidden-candidate mode; otherwise from the main buffer.
            ComposingBuffer sourceBuffer = this.inputBuffer;
            if (isCandidateAllowed()) {
                if (activeBufferIndex >= 0) {
                    sourceBuffer = secondaryBuffer;
                }
                if (!fromCandidate) {
                    engine.setDanziMode(false);
                }
                if (!fromCandidate && !isEnterPending) {
                    if (!digitMatch) {
                        engine.updatePinyinDigitMatch(false);
                    } else {
                        engine.updatePinyinDigitMatch(true);
                    }
                }
            } else if (isCandidateHidden() && activeBufferIndex >= 0) {
                sourceBuffer = alternateComposingWord;
            }

            if (isEnglishSuggesting()) {
                skipEngine = true;
            }

            // Normal path: refreshCandidates takes over and the method ends, so everything below
            // runs only when the engine query is skipped.
            if (!skipEngine) {
                updateCandidates(null, sourceBuffer, sourceBuffer, candidateProvider.generateCandidates(currentPinyin, sourceBuffer), false, skipEngine, false);
                return;
            }

            // 处理候选区的单双词等计算
            int[] selectionSegments = candidateProvider.getSegmentBoundaries();

            if (isChineseLayout()) {
                if (suggestions.size() == 0) {
                    clearComposingTail();
                    if (this.inputBuffer.length() == 0) {
                        isComposingWord = false;
                        setHwReady(false);
                        return;
                    }
                    suggestions = candidateProvider.generateCandidates(currentPinyin, this.inputBuffer);
                    if (suggestions.isEmpty()) {
                        hideCandidateDialog();
                        return;
                    }
                }

                int length = this.inputBuffer.getText().length();
                // Appends only the keys added since the last call. For example, buffer "abc" with
                // consumedLength 1 appends the codes for b and c and sets it to 3. If the buffer
                // shrank, nothing is appended and the counter drops to the new length.
                for (int i = this.consumedLength; i < length; i++) {
                    this.composingBuffer.append((char) CandidateProvider.toKeyCode(this.inputBuffer.getText().charAt(i)));
                }
                this.consumedLength = length;

                // Geek mode shows candidates now; commitFirst stops the later showCandidates call
                // from showing them a second time.
                if (isGeekMode()) {
                    showCandidates(suggestions, false, false, false);
                    commitFirst = true;
                }
                updateComposing(this.composingBuffer);
            } else if (isCandidateAllowed()) {
                // Delete-only mode leaves the pinyin display as it is and only resets the mask.
                if (deleteOnlyMode) {
                    if (SettingsStore.isResetEnabled()) {
                        if (activeBufferIndex >= 0) {
                            secondaryBuffer.setSelectedIndex(65535);
                        } else {
                            this.inputBuffer.setSelectedIndex(65535);
                        }
                    }
                    return;
                }
                if (suggestions.size() == 0) {
                    int length = this.inputBuffer.getText().length();
                    int matched = matchedLength;
                    int remaining = length - matched;
                    boolean changed;
                    if (!upperCaseMode) {
                        int lastMatched = lastMatchedLength;
                        if (matched != lastMatched) {
                            remaining = length - lastMatched;
                            if (hintDeferred) {
                                hintDeferred = false;
                                hintEnabled = true;
                            }
                            changed = true;
                        } else {
                            changed = false;
                        }
                    } else {
                        changed = false;
                    }
                    // Forces a change when the unmatched tail is gone but a positive matched span
                    // remains after subtracting the selection offset.
                    if (remaining <= 0 && Math.min(length, matchedLength - selectionOffset) > 0) {
                        changed = true;
                    }
                    // 新增的按键数，无候选时回退到上一次有候选的状态
                    int removedCount = this.inputBuffer.length() - backupInput.length();
                    char lastChar;
                    // Keys were added after the last state that had candidates: roll both buffers
                    // back to that snapshot. lastChar is read before the rollback so it is still
                    // the newest key.
                    if (removedCount > 0) {
                        CharSequence text = this.inputBuffer.getText();
                        int lastIndex = length - 1;
                        lastChar = text.charAt(lastIndex);
                        copyChars(backupInput, this.inputBuffer, -1, -1, false);
                        copyChars(backupSecondary, secondaryBuffer, -1, -1, false);
                        if (activeBufferIndex >= 0) {
                            sourceBuffer = secondaryBuffer;
                        } else {
                            sourceBuffer = this.inputBuffer;
                        }
                        // One apostrophe index and one correction-history entry are dropped per
                        // removed key, walking back from the end. For example, length 6 and
                        // removedCount 2 remove history at 5 and then 4.
                        for (int step = 0; step < removedCount; step++) {
                            int size = this.apostropheIndices.size();
                            if (size > 0) {
                                this.apostropheIndices.remove(size - 1);
                            }
                            if (sRefreshOnRemove) {
                                resetTiming(false);
                            }
                            if (correctionEnabled) {
                                engine.removeWordAt(lastIndex - step);
                            }
                        }
                        if (correctionEnabled) {
                            // Correction history is cleared once, after every per-key removal is
                            // done.
                            Engine.pinyinClearHistoryForCorrectionNative();
                        }
                        suggestions = candidateProvider.generateCandidates(currentPinyin, sourceBuffer);
                    } else {
                        lastChar = ' ';
                    }
                    // Still no candidates after rollback: on engine overflow the state is only
                    // marked dirty and kept; otherwise all candidate state is reset.
                    if (suggestions.size() == 0) {
                        if (engine.isInputOverflow()) {
                            dirtyState = true;
                            if (hintEnabled) {
                                com.ralberen.keyboard.util.ToastUtils.show(getApplicationContext(),
                                        getString(R.string.input_keys_too_much_hint), 0);
                            }
                            return;
                        }
                        resetCandidateState();
                        return;
                    }
                    // Reads as (not raw-tail mode, or last key not one of i, u, v or an
                    // apostrophe) and no change. The too-many-keys hint is skipped for those keys
                    // in raw-tail mode.
                    if ((!canAutoCommit(false) || !"iuv'".contains(String.valueOf(lastChar))) && !changed) {
                        dirtyState = true;
                        if (hintEnabled) {
                            com.ralberen.keyboard.util.ToastUtils.show(getApplicationContext(),
                                    getString(R.string.input_keys_too_much_hint), 0);
                        }
                    }
                    // Static, so the value is seen by every instance.
                    sMatchChanged = changed;
                    if (!changed) {
                        if (SettingsStore.isResetEnabled()) {
                            if (activeBufferIndex >= 0) {
                                secondaryBuffer.setSelectedIndex(65535);
                            } else {
                                this.inputBuffer.setSelectedIndex(65535);
                            }
                        }
                        return;
                    }
                } else {
                    // Candidates exist: this state becomes the rollback point, and hints stay on
                    // from now on.
                    copyChars(this.inputBuffer, backupInput, -1, -1, false);
                    copyChars(secondaryBuffer, backupSecondary, -1, -1, false);
                    if (!hintEnabled) {
                        hintEnabled = true;
                    }
                }
                dirtyState = false;
                PinyinMatchResult result = engine.getPinyinResult();
                String pinyin;
                if (result != null) {
                    if (upperCaseMode) {
                        // matchedLength ends up in main-buffer coordinates: the engine's
                        // composition length in upper-case mode, else the source text length, plus
                        // the selection offset while a secondary buffer is in use.
                        matchedLength = result.pinyin_composition.length();
                    } else {
                        matchedLength = sourceBuffer.getText().length();
                    }
                    if (activeBufferIndex >= 0) {
                        matchedLength += selectionOffset;
                    }
                    int length = this.inputBuffer.getText().length();
                    fullyMatched = matchedLength == length;
                    // Upper-case mode never updates lastMatchedLength, so the comparison in the
                    // no-candidate path keeps the last lower-case value.
                    if (!upperCaseMode) {
                        lastMatchedLength = matchedLength;
                    }
                    pinyin = result.pinyin_composition.toString();
                    int unmatched = length - matchedLength;
                    if (unmatched > 0) {
                        if (canAutoCommit(false)) {
                            // In raw-tail mode the unmatched keys are appended as typed,
                            // upper-cased in upper-case mode.
                            String tail = this.inputBuffer.getText().subSequence(matchedLength, length).toString();
                            pinyin = upperCaseMode ? pinyin + tail.toUpperCase() : pinyin + tail;
                        } else {
                            if (result != null && !StringUtils.isEmpty(result.match_length)) {
                                // When the result has no match lengths, the previous matchLength
                                // is reused.
                                matchLength = result.match_length.get(0).intValue();
                            }
                            if (upperCaseMode) {
                                // For example, an engine match length of 3 becomes 6 in upper-case
                                // mode.
                                matchLength *= 2;
                            }
                            int keyEnd = matchLength;
                            // The cut uses composition coordinates, so it must come before keyEnd
                            // is shifted by the selection offset into buffer coordinates.
                            pinyin = result.pinyin_composition.substring(0, keyEnd);
                            if (activeBufferIndex >= 0) {
                                keyEnd += selectionOffset;
                            }
                            int[] keyCodes = keyPressRhythmSensitive ? getTimingRanks(keyEnd, length) : null;
                            boolean converted = false;
                            try {
                                // Converts only when keys remain after keyEnd.
                                if (this.inputBuffer.getText() != null && keyEnd < length
                                        && this.inputBuffer.getText().length() >= length) {
                                    String convertedTail = engine.getDigit2Pinyin(this.inputBuffer.getText()
                                            .subSequence(keyEnd, length).toString(), keyCodes);
                                    if (convertedTail != null) {
                                        pinyin = pinyin + convertedTail;
                                        converted = true;
                                    }
                                }
                            } catch (Exception e) {
                                // 转换失败时逐个按键拼出剩余部分
                            }
                            if (!converted) {
                                // Fallback walks from matchedLength, not keyEnd. A space becomes
                                // an apostrophe separator, a mapped key adds the first character
                                // of its label, and other keys add nothing.
                                for (int offset = 0; offset < unmatched; offset++) {
                                    char keyChar = this.inputBuffer.getText().charAt(matchedLength + offset);
                                    if (keyChar == ' ') {
                                        pinyin = pinyin + "'";
                                    } else if (CandidateProvider.isMappedKey(inputState, keyChar)) {
                                        String label = CandidateProvider.getKeyLabel(inputState, resources, keyChar, 0, true);
                                        if (label != null && label.length() > 0) {
                                            pinyin = pinyin + label.substring(0, 1);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (unmatched < 0) {
                        // More matched than typed: trim the surplus. For example, "zhong" with
                        // unmatched -2 becomes "zho". If the result would be empty or negative,
                        // the pinyin is left whole.
                        int end = pinyin.length() + unmatched;
                        if (end > 0) {
                            pinyin = pinyin.substring(0, end);
                        }
                    }
                } else {
                    sourceBuffer.setSelectedIndex(65535);
                    pinyin = null;
                }
                // inPartialCommit is true only during this commitSequence call.
                if (!isComposing() && !isAutoCapturePending()) {
                    inPartialCommit = true;
                    showPinyin(pinyin, false);
                    inPartialCommit = false;
                } else {
                    showPinyin(pinyin, false);
                }
                if (isComposing2()) {
                    requestCloudSuggestions();
                }
                if (SettingsStore.isResetEnabled()) {
                    if (activeBufferIndex >= 0) {
                        secondaryBuffer.setSelectedIndex(65535);
                    } else {
                        this.inputBuffer.setSelectedIndex(65535);
                    }
                }
                commitFirst = false;
            } else if (isCandidateHidden()) {
                // ambiguityDepth records the source length at the last point that had candidates.
                if (!suggestions.isEmpty()) {
                    ambiguityDepth = sourceBuffer.getText().length();
                } else {
                    int depth = sourceBuffer.getText().length() - ambiguityDepth;
                    // With no candidates and input past that depth (a trailing apostrophe not
                    // counted), nothing committed and no secondary buffer, key code -5 is sent and
                    // processing stops. For example, depth 4, length 6 and a trailing apostrophe
                    // give 1, so the key is sent.
                    if ((trailingApostrophe ? depth - 1 : depth) > 0 && commitCount <= 0 && activeBufferIndex < 0) {
                        handleKeyPress(-5, (int[]) null);
                        return;
                    }
                }

                this.composingSpannable.setSpan(underlineSpan, 0, this.composingSpannable.length(), 0);

                if (isGeekMode()) {
                    showCandidates(suggestions, false, false, false);
                    commitFirst = true;
                } else {
                    commitFirst = false;
                }

                updateComposing(this.composingSpannable);

                if (suggestions.isEmpty()) {
                    return;
                }
            } else {
                if (suggestions.isEmpty()) {// 删除到无候选的状态
                    this.dirtyState = true;
                    if (this.hintEnabled) {
                        com.ralberen.keyboard.util.ToastUtils.show(this.getApplicationContext(), this
                                .getString(R.string.input_keys_too_much_hint), 0);
                    }
                } else {
                    dirtyState = false;
                    this.hintEnabled = true;
                }

                if (!skipEngine) {
                    while (this.inputBuffer.getText().length() > 0 && suggestions.isEmpty()) {
                        this.inputBuffer.deleteLast();
                        suggestions = candidateProvider.generateCandidates(currentPinyin, this.inputBuffer);
                    }
                }

                if (this.inputBuffer.getText().length() == 0 || suggestions.isEmpty()) {
                    isComposingWord = false;
                    this.resetCandidateState();
                    return;
                }

                this.composingBuffer.setLength(0);
                this.composingBuffer.append(this.inputBuffer.getText());
                if (isEnglishSuggesting()) {
                    suggestions = this.candidateList;
                }
                if (isGeekMode()) {
                    showCandidates(suggestions, false, false, false);
                    commitFirst = true;
                } else {
                    commitFirst = false;
                }
                if (activeBufferIndex >= 0) {
                    // Appends only the missing tail, so text already in the spannable keeps its
                    // spans.
                    if (composingBuffer.length() > composingSpannable.length()) {
                        composingSpannable.append(composingBuffer.subSequence(composingSpannable.length(), composingBuffer
                                .length()));
                    }
                    composingSpannable.setSpan(underlineSpan, 0, composingSpannable.length(), 0);
                    updateComposing(composingSpannable);
                } else if (isEnglishSuggesting()) {
                    updateComposing(composingBuffer);
                } else {
                    // With the composing buffer disabled, the first suggestion is shown in place
                    // of the typed keys.
                    updateComposing(composingBufferEnabled ? this.composingBuffer : suggestions.get(0));
                }

                // Caps mode is sampled only on the first key of a word.
                if (this.inputBuffer.length() == 1) {
                    this.inputBuffer.setAutoCapitalized(getCapsMode(ic, this.getCurrentInputEditorInfo()) != 0);
                }
            }
            ((ExtendedKeyboard) keyboardView.getKeyboard()).setActiveKeys(selectionSegments);

            // 是否自动上屏和高亮
            boolean isSymbolsTable = !inputDisplayed && this.candidateProvider.isPinyinOnlyMode();
            CharSequence composingText = this.inputBuffer.getText();
            boolean isValidWord = false;
            // Reads as: valid as typed, or (not a geek trial and valid in lower case).
            if (this.candidateProvider.isValidWord(composingText) || this.isNotGeekTrial() && this.candidateProvider.isValidWord(composingText
                    .toString().toLowerCase())) {
                isValidWord = true;
            }
            // With two candidates, a valid word also highlights; otherwise only symbols-table mode
            // does. An empty buffer never highlights.
            boolean highlight = ((candidateCount == 2) ? (isSymbolsTable | isValidWord) : isSymbolsTable) & !this.inputBuffer
                    .isEmpty();
            if (isCandidateAllowed() && !fromCandidate) {
                this.resetTiming(true);
            }
            updateNextKeyHint();
            if (!commitFirst) {
                showCandidates(suggestions, false, isValidWord, highlight);
            }

            if (suggestions.size() > 0) {
                // The second suggestion is kept only when highlighting a non-valid word with at
                // least two suggestions; otherwise the typed text is kept.
                composingText2 = (!highlight || isValidWord || suggestions.size() <= 1) ? composingText : suggestions
                        .get(1);
            } else {
                composingText2 = null;
            }

            setCandidatesViewShown(shouldShowSuggestions() || candidateVisible);
        }
    }

    /**
     * 构建候选对象
     */
    private GetCandidateBean buildCandidateBean(ComposingBuffer bakWord, ComposingBuffer currWord, boolean
            hasSetSuggestionsForCandidateView, boolean hasGotPresetSuggestions, boolean needMorePresetSuggestions) {
        // Null buffers leave the bak/curr fields unset; the valid-word flag is copied from the
        // current word.
        GetCandidateBean candidateBean = new GetCandidateBean();
        if (bakWord != null) {
            candidateBean.setBakWord(bakWord);
        }
        if (currWord != null) {
            candidateBean.setCurrWord(currWord);
            candidateBean.setValidWord(currWord.getValidWord());
        }
        candidateBean.setHasSetSuggestionsForCandidateView(hasSetSuggestionsForCandidateView);
        candidateBean.setHasGotPresetSuggestions(hasGotPresetSuggestions);
        candidateBean.setNeedMorePresetSuggestions(needMorePresetSuggestions);
        return candidateBean;
    }

    /**
     * 统计第一候选词
     */
    private void recordFirstCandidate(List<CharSequence> finalCandidates) {
        // Logs only in debug builds, and only when the list and its first entry are non-empty.
        if (com.cyralin.llibrary.utils.LibConfig.debug && !StringUtils.isEmpty(finalCandidates) && !TextUtils.isEmpty(finalCandidates.get(0))) {
            InputTraceRecorder.Companion.getInstance().appendLog(finalCandidates.get(0).toString());
        }
    }
    // ---- piece .19 ----

    private void updateCandidates(ComposingBuffer first, ComposingBuffer second, ComposingBuffer third, List<CharSequence> list, boolean skipShow, boolean noTrim, boolean markDirty) {
        List<CharSequence> suggestions = list;
        recordFirstCandidate(list);
        // Wherever source is read below it must be non-null, so one of first and second has to be
        // given.
        ComposingBuffer source = first != null ? first : second;
        // Read once on entry. The keyboard at the end gets this array even when candidates are
        // regenerated in between.
        int[] segments = this.candidateProvider.getSegmentBoundaries();
        if (isChineseLayout()) {
            if (list.size() == 0) {
                clearComposingTail();
                if (this.inputBuffer.length() == 0) {
                    this.composingActive = false;
                    setHwReady(false);
                    return;
                }
                suggestions = this.candidateProvider.generateCandidates(this.currentPinyin, this.inputBuffer);
                if (suggestions.isEmpty()) {
                    hideCandidateDialog();
                    return;
                }
            }
            int length = this.inputBuffer.getText().length();
            // Only characters past consumedLength are normalized and appended. For example,
            // consumedLength 3 and text length 5 append indexes 3 and 4 and leave consumedLength
            // at 5. If the text is shorter than consumedLength, nothing is appended.
            for (int index = this.consumedLength; index < length; index++) {
                this.composingBuffer.append((char) PinyinKeyMap.normalizeChar(this.inputBuffer.getText().charAt(index)));
            }
            this.consumedLength = length;
            // Geek mode shows the list here without the word flags; skipShow stops the second
            // showCandidates call at the end.
            if (isGeekMode()) {
                showCandidates(suggestions, false, false, false);
                skipShow = true;
            }
            updateComposing(this.composingBuffer);
        } else if (isCandidateAllowed()) {
            // In delete-only mode the list is ignored; only the active buffer's picked reading is
            // cleared and nothing else is updated.
            if (this.deleteOnlyMode) {
                if (SettingsStore.isAutoDeleteEnabled()) {
                    if (this.activeBufferIndex >= 0) {
                        this.secondaryBuffer.setSelectedIndex(65535);
                    } else {
                        this.inputBuffer.setSelectedIndex(65535);
                    }
                }
                return;
            }
            if (list.size() == 0) {
                int length = this.inputBuffer.getText().length();
                int depth = this.ambiguityDepth;
                int remaining = length - depth;
                boolean segmentChanged;
                // Without auto split, a depth that moved away from the saved segment measures the
                // remainder from that segment instead. A pending overflow then becomes a visible
                // hint.
                if (!this.autoSplitEnabled) {
                    if (depth != this.ambiguitySegment) {
                        remaining = length - this.ambiguitySegment;
                        if (this.hasOverflow) {
                            this.hasOverflow = false;
                            this.showOverflowHint = true;
                        }
                        segmentChanged = true;
                    } else {
                        segmentChanged = false;
                    }
                } else {
                    segmentChanged = false;
                }
                // An empty remainder still counts as a change when part of the input is matched.
                // For example, length 4, depth 4 and selectionOffset 0 give remaining 0 and min(4,
                // 4) = 4.
                if (remaining <= 0 && Math.min(length, this.ambiguityDepth - this.selectionOffset) > 0) {
                    segmentChanged = true;
                }
                // The input grew past the last snapshot that produced candidates. The snapshots
                // are copied back with arguments swapped from the calls made when candidates were
                // found. One apostrophe index is popped per extra key, and when candidateCleared
                // is set the engine word at each extra position is removed. For example, length 6
                // and diff 2 remove positions 5 and 4.
                int diff = this.inputBuffer.length() - this.altState.length();
                if (diff > 0) {
                    CharSequence text = this.inputBuffer.getText();
                    int segLimit = length - 1;
                    text.charAt(segLimit);
                    copyChars(this.altState, this.inputBuffer, -1, -1, false);
                    copyChars(this.backupComposition, this.secondaryBuffer, -1, -1, false);
                    ComposingBuffer buffer = this.activeBufferIndex >= 0 ? this.secondaryBuffer : this.inputBuffer;
                    for (int k = 0; k < diff; k++) {
                        int apostropheIndex = this.apostropheIndices.size();
                        if (apostropheIndex > 0) {
                            ArrayList<Integer> arrayList = this.apostropheIndices;
                            arrayList.remove(apostropheIndex - 1);
                        }
                        if (keyPressRhythmSensitive) {
                            resetTiming(false);
                        }
                        if (this.candidateCleared) {
                            this.engine.removeWordAt(segLimit - k);
                        }
                    }
                    if (this.candidateCleared) {
                        Engine.pinyinClearHistoryForCorrectionNative();
                    }
                    // The nested call takes this branch again only while inputBuffer is still
                    // longer than altState.
                    updateCandidates(first, buffer, buffer, this.candidateProvider.generateCandidates(this.currentPinyin, buffer), skipShow, noTrim, markDirty);
                    return;
                }
                if (list.size() == 0) {
                    if (this.engine.isPinyinOnlyMode()) {
                        this.dirtyState = true;
                        if (this.showOverflowHint && this.hasOverflow) {
                            com.ralberen.keyboard.util.ToastUtils.showToast(getApplicationContext(), getString(R.string.input_keys_too_much_hint), 0);
                        }
                        return;
                    }
                    resetCandidateState();
                    return;
                }
                if ((!canAutoCommit(false) || !"iuv'".contains(String.valueOf((char) 32))) && !segmentChanged) {
                    this.dirtyState = true;
                    if (this.showOverflowHint) {
                        com.ralberen.keyboard.util.ToastUtils.showToast(getApplicationContext(), getString(R.string.input_keys_too_much_hint), 0);
                    }
                }
                // Static, so the value is shared by every instance.
                compositionUpdated = segmentChanged;
                if (!segmentChanged) {
                    if (SettingsStore.isAutoDeleteEnabled()) {
                        if (this.activeBufferIndex >= 0) {
                            this.secondaryBuffer.setSelectedIndex(65535);
                        } else {
                            this.inputBuffer.setSelectedIndex(65535);
                        }
                    }
                    return;
                }
            } else {
                // Snapshots the buffers that produced candidates; the growing-input path above
                // copies them back.
                copyChars(third, this.altState, -1, -1, false);
                copyChars(this.secondaryBuffer, this.backupComposition, -1, -1, false);
                // From the first non-empty list on, an empty list may show the too-many-keys
                // toast.
                if (!this.showOverflowHint) {
                    this.showOverflowHint = true;
                }
            }
            this.dirtyState = false;
            PinyinMatchResult result = this.engine.getPinyinResult();
            String pinyin;
            if (result != null) {
                if (this.autoSplitEnabled) {
                    // Depth is offset by selectionOffset while the secondary buffer is active.
                    // Auto commit stays on only when depth covers the whole input.
                    this.ambiguityDepth = result.pinyin_composition.length();
                } else {
                    this.ambiguityDepth = source.getText().length();
                }
                if (this.activeBufferIndex >= 0) {
                    this.ambiguityDepth += this.selectionOffset;
                }
                int length = this.inputBuffer.getText().length();
                this.autoCommitEnabled = this.ambiguityDepth == length;
                if (!this.autoSplitEnabled) {
                    this.ambiguitySegment = this.ambiguityDepth;
                }
                pinyin = result.pinyin_composition.toString();
                // Keys past the matched depth; for example, input length 7 and depth 5 leave 2.
                int diff2 = length - this.ambiguityDepth;
                if (diff2 > 0) {
                    if (canAutoCommit(false)) {
                        String suffix = this.inputBuffer.getText().subSequence(this.ambiguityDepth, length).toString();
                        // Raw trailing keys are appended, uppercased in auto-split mode, so "ni"
                        // and "ab" give "niAB".
                        pinyin = this.autoSplitEnabled ? pinyin + suffix.toUpperCase() : pinyin + suffix;
                    } else {
                        // The first match length is doubled in auto-split mode, then clamped to
                        // the last index of the composition. For example, 3 becomes 6, and a
                        // composition of length 5 clamps it to 4.
                        this.composingOffset = result.match_length.get(0).intValue();
                        if (this.autoSplitEnabled) {
                            this.composingOffset *= 2;
                        }
                        int editOffset = this.composingOffset;
                        if (editOffset >= result.pinyin_composition.length()) {
                            editOffset = result.pinyin_composition.length() - 1;
                        }
                        if (editOffset >= 0) {
                            pinyin = result.pinyin_composition.substring(0, editOffset);
                        }
                        // Only the index into inputBuffer is shifted; the composition was cut at
                        // the unshifted offset.
                        if (this.activeBufferIndex >= 0) {
                            editOffset += this.selectionOffset;
                        }
                        int[] ranges = isSegmentationAllowed() ? getTimingRanks(editOffset, length) : null;
                        String repair = this.engine.getDigit2Pinyin(this.inputBuffer.getText().subSequence(editOffset, length).toString(), ranges);
                        boolean resolved;
                        if (repair != null) {
                            pinyin = pinyin + repair;
                            resolved = true;
                        } else {
                            resolved = false;
                        }
                        // The fallback reads from ambiguityDepth, not editOffset. A space becomes
                        // an apostrophe, a matching key adds the first letter of its resolution,
                        // and any other key is dropped.
                        if (!resolved) {
                            for (int m = 0; m < diff2; m++) {
                                char digit = this.inputBuffer.getText().charAt(this.ambiguityDepth + m);
                                if (digit == ' ') {
                                    pinyin = pinyin + "'";
                                } else if (PinyinKeyMap.isMatchChar(this.inputState, digit)) {
                                    String resolvedStr = PinyinKeyMap.resolveChar(this.inputState, resources, digit, 0, true);
                                    if (resolvedStr != null && resolvedStr.length() > 0) {
                                        pinyin = pinyin + resolvedStr.substring(0, 1);
                                    }
                                }
                            }
                        }
                    }
                } else if (diff2 < 0) {
                    try {
                        // The composition runs past the input, so it is shortened by the excess;
                        // length 6 and diff2 -2 keep 4. A result of zero or less keeps it whole.
                        int trimmed = pinyin.length() + diff2;
                        if (trimmed > 0 && pinyin.length() > trimmed) {
                            pinyin = pinyin.substring(0, trimmed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Without an engine result, the picked reading is cleared and null is committed.
                source.setSelectedIndex(65535);
                pinyin = null;
            }
            // inPartialCommit is true only for the duration of this commit call.
            if (!isComposing() && !isAutoCapturePending()) {
                this.inPartialCommit = true;
                showPinyin(pinyin, false);
                this.inPartialCommit = false;
            } else {
                showPinyin(pinyin, false);
            }
            if (isComposing2()) {
                requestCloudSuggestions();
            }
            if (SettingsStore.isAutoDeleteEnabled()) {
                if (this.activeBufferIndex >= 0) {
                    this.secondaryBuffer.setSelectedIndex(65535);
                } else {
                    this.inputBuffer.setSelectedIndex(65535);
                }
            }
        } else if (isCandidateHidden()) {
            if (!list.isEmpty()) {
                this.choiceIndex = source.getText().length();
            } else {
                int extra = source.getText().length() - this.choiceIndex;
                // Counts keys typed since the last non-empty list, less one after a handled
                // backspace. For example, length 5, choiceIndex 3 and backspaceHandled give 1. If
                // any remain, with no commits and no secondary buffer, key handling re-enters with
                // -5 and this call returns.
                if ((this.backspaceHandled ? extra - 1 : extra) > 0 && this.commitCount <= 0 && this.activeBufferIndex < 0) {
                    handleKeyPress(-5, (int[]) null);
                    return;
                }
            }
            // Reapplying the shared span to a builder that already holds it moves its range to the
            // current length rather than adding a second span.
            this.composingSpannable.setSpan(underlineSpan, 0, this.composingSpannable.length(), 0);
            if (isGeekMode()) {
                showCandidates(list, false, false, false);
                skipShow = true;
            }
            updateComposing(this.composingSpannable);
            if (list.isEmpty()) {
                return;
            }
        } else {
            if (list.isEmpty()) {
                this.dirtyState = true;
                if (this.showOverflowHint) {
                    com.ralberen.keyboard.util.ToastUtils.showToast(getApplicationContext(), getString(R.string.input_keys_too_much_hint), 0);
                }
            } else {
                this.dirtyState = false;
                this.showOverflowHint = true;
            }
            if (!noTrim) {
                // An English word the dictionary lacks keeps its letters: the bar offers it as typed
                if (suggestions.isEmpty() && isEnglishLanguage() && this.inputBuffer.getText().length() > 0) {
                    suggestions = new ArrayList<CharSequence>();
                    suggestions.add(this.inputBuffer.getText().toString());
                }
                // Drop trailing input until the remaining input yields candidates
                while (this.inputBuffer.getText().length() > 0 && suggestions.isEmpty()) {
                    this.inputBuffer.deleteLast();
                    suggestions = this.candidateProvider.generateCandidates(this.currentPinyin, this.inputBuffer);
                }
            }
            if (this.inputBuffer.getText().length() == 0 || suggestions.isEmpty()) {
                this.composingActive = false;
                resetCandidateState();
                return;
            }
            this.composingBuffer.setLength(0);
            this.composingBuffer.append(this.inputBuffer.getText());
            if (isEnglishSuggesting()) {
                suggestions = this.candidateList;
            }
            if (isGeekMode()) {
                showCandidates(suggestions, false, false, false);
                skipShow = true;
            }
            if (this.activeBufferIndex >= 0) {
                // Only the new tail is appended, so existing text and spans are kept.
                if (this.composingBuffer.length() > this.composingSpannable.length()) {
                    SpannableStringBuilder spannableStringBuilder = this.composingSpannable;
                    spannableStringBuilder.append(this.composingBuffer.subSequence(spannableStringBuilder.length(), this.composingBuffer.length()));
                }
                this.composingSpannable.setSpan(underlineSpan, 0, this.composingSpannable.length(), 0);
                updateComposing(this.composingSpannable);
            } else if (isEnglishSuggesting()) {
                updateComposing(this.composingBuffer);
            } else {
                updateComposing(this.composingEmpty ? this.composingBuffer : suggestions.get(0));
            }
            InputConnection inputConnection = getCurrentInputConnection();
            // Caps is decided from the editor's caps mode when the first key arrives.
            if (this.inputBuffer.length() == 1) {
                this.inputBuffer.setAutoCapitalized(getCapsMode(inputConnection, getCurrentInputEditorInfo()) != 0);
            }
        }
        // The view's keyboard must be an ExtendedKeyboard, or this cast throws.
        ExtendedKeyboard extendedKeyboard = (ExtendedKeyboard) this.keyboardView.getKeyboard();
        extendedKeyboard.setActiveKeys(segments);
        boolean present = !this.predictionDisabled && this.candidateProvider.isPinyinOnlyMode();
        CharSequence seq = this.inputBuffer.getText();
        boolean containsWord = this.candidateProvider.isValidWord(seq) || (isNotGeekTrial() && this.candidateProvider.isValidWord(seq.toString().toLowerCase()));
        // With candidateCount 2 a dictionary word also counts; a fully segmented buffer never
        // counts.
        boolean recognized = (this.candidateCount == 2 ? present | containsWord : present) & !this.inputBuffer.isEmpty();
        if (isCandidateAllowed() && !this.fromCandidate && !this.keyboardView.isSingleWordSwitch()) {
            this.keyboardView.setSingleWordState(true, canSwitchSingleWord());
            this.keyboardView.setSingleWordSwitch(true);
        }
        if (isChineseSingleWordMode()) {
            updateNextKeyHint();
        }
        if (!skipShow) {
            showCandidates(suggestions, false, containsWord, recognized);
        }
        if (suggestions.size() > 0) {
            // The second suggestion becomes the default only when the input is recognized, is not
            // a dictionary word, and a second entry exists. Otherwise the raw input is used.
            if (recognized && !containsWord && suggestions.size() > 1) {
                this.defaultCommitText = suggestions.get(1);
            } else {
                this.defaultCommitText = seq;
            }
        } else {
            this.defaultCommitText = null;
        }
        setCandidatesViewShown(shouldShowSuggestions() || this.candidateVisible);
    }

    private boolean isChineseSingleWordMode() {
        // Uses inputType for "zh_CN" and altInputType for every other language.
        return ("zh_CN".equals(this.inputState.getLanguage()) ? this.inputType : this.altInputType) == 1;
    }

    /**
     * Both flags hold only while refreshCandidates runs, and they end false once it returns,
     * whatever they were before.
     */
    public void reloadInput(boolean partialCommit) {
        this.isEnterPending = true;
        this.inPartialCommit = partialCommit;
        processInput();
        this.inPartialCommit = false;
        this.isEnterPending = false;
    }

    public boolean isFromCandidate() {
        return this.fromCandidate;
    }

    /**
     * While fromCandidate is set, updateCandidates skips the candidate bar and single-word switch
     * update.
     */
    public void switchEngineMode() {
        this.fromCandidate = true;
        this.engine.setDanziMode(!Engine.isDanziMode());
        reloadInput(false);
        this.fromCandidate = false;
    }

    /**
     * Reorders entries by item count, largest first, then by the summed rank bits of the codes
     * they contain, highest first. Entries with equal keys keep their input order, and duplicates
     * are kept. A leading 'A' makes an entry count as one unranked item, but it is returned with
     * the prefix. Example: charCodeList [1, 3], both with positive offsets and both in set, ranks
     * "3" as 5 and "1" as 6. That gives "1,3" key 98, "2,4" key 2 and "A1" key 1, in that order.
     * Entries must be non-empty and free of ';', since they are rejoined and split on ';'. With no
     * char codes the same list instance is returned.
     */
    private List<String> rankCandidates(List<String> list, Set<String> set) {
        if (this.charCodeList.isEmpty()) {
            return list;
        }
        List<String> result = new ArrayList<>();
        Map<String, Integer> map = new HashMap<>();
        Map<Integer, String> map2 = new HashMap<>();
        Map<Integer, TreeSet<Integer>> map3 = new HashMap<>();
        this.charCodeList.get(0).intValue();
        int rank = 5;
        // Walked from the last code back, so later codes get lower ranks. candidateOffsets is
        // indexed by the code before the selectionOffset shift.
        for (int i = this.charCodeList.size() - 1; i >= 0; i--) {
            int code = this.charCodeList.get(i).intValue();
            if (this.candidateOffsets.get(code).intValue() > 0) {
                if (this.activeBufferIndex >= 0) {
                    code -= this.selectionOffset;
                }
                String key = String.valueOf(code);
                if (set.contains(key)) {
                    map.put(key, Integer.valueOf(rank));
                    rank++;
                }
            }
        }
        TreeSet<Integer> treeSet = new TreeSet<>();
        for (int i2 = 0; i2 < list.size(); i2++) {
            String source = list.get(i2);
            boolean custom = source.charAt(0) == 'A';
            if (custom) {
                source = source.substring(1, source.length());
            }
            String[] items = source.split(",");
            int cc = items.length;
            int lc = 0;
            for (String item : items) {
                Integer idx = map.get(item);
                if (idx != null) {
                    lc += 1 << idx.intValue();
                }
            }
            if (custom) {
                cc = 1;
                lc = 0;
            }
            // The key packs both counts. Ranks start at 5, so lc is a multiple of 32 and cc stays
            // in the low five bits while an entry has fewer than 32 items. Past rank 30 the
            // shifted bit turns negative or wraps, because Java masks int shift counts to five
            // bits.
            int key2 = lc + cc;
            String value = map2.get(Integer.valueOf(key2));
            if (value == null) {
                value = "";
            }
            map2.put(Integer.valueOf(key2), value + list.get(i2) + ";");
            TreeSet<Integer> sub = map3.get(Integer.valueOf(cc));
            if (sub == null) {
                sub = new TreeSet<>();
                map3.put(Integer.valueOf(cc), sub);
            }
            sub.add(Integer.valueOf(key2));
            treeSet.add(Integer.valueOf(cc));
        }
        Integer[] codeArray = treeSet.toArray(new Integer[0]);
        for (int i3 = codeArray.length - 1; i3 >= 0; i3--) {
            Integer[] keys = map3.get(codeArray[i3]).toArray(new Integer[0]);
            for (int i4 = keys.length - 1; i4 >= 0; i4--) {
                for (String s : map2.get(keys[i4]).split(";")) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    public boolean isSegmentationAllowed() {
        return keyPressRhythmSensitive && this.composingActive && isCandidateAllowed() && !isSeparatorPending() && !isComposing() && !this.autoCapsEnabled && !canAutoCommit(false);
    }

    /**
     * Joins the comma-separated syllables, with an apostrophe after each of the first n, where n
     * counts the apostrophes in the first length characters of composingBuffer. The next composing
     * character follows, uppercased. Example: "ni,hao" with buffer "ni'haom" and length 6 gives
     * "ni'haoM".
     */
    public String formatPinyinPrefix(String str, int length) {
        String ret = "";
        if (str != null && str.length() > 0) {
            String[] indexStr = str.split(",");
            int prefixLength = Math.min(length, this.composingBuffer.length());
            // String.split drops trailing empty strings, so an apostrophe at the end of the prefix
            // is not counted.
            int aposLen = this.composingBuffer.substring(0, prefixLength).split("'").length - 1;
            // A string of only commas splits to an empty array and yields "".
            if (indexStr.length > 0) {
                int added = 0;
                for (int i = 0; i < indexStr.length; i++) {
                    ret = ret + indexStr[i];
                    if (added < aposLen) {
                        added++;
                        ret = ret + "'";
                    }
                }
                if (prefixLength < this.composingBuffer.length()) {
                    ret = ret + this.composingBuffer.substring(prefixLength, prefixLength + 1).toUpperCase();
                }
            }
        }
        return ret;
    }
    // ---- piece .20 ----

    /**
     * Groups the candidates by how their pinyin is split into syllables and reorders them by group,
     * keeping the match lengths and the other per-candidate lists in step.
     */
    public List<CharSequence> reorderCandidates(List<CharSequence> list, String[] segmentations,
            ArrayList<Integer> matchLengths, ArrayList<Integer> types, ArrayList<Integer> extras,
            boolean[] reordered) {
        List<CharSequence> result;
        boolean changed;
        Exception e;
        block: {
            HashSet<String> splitPoints;
            CharSequence first;
            List<String> keys;
            ArrayList<Integer> newMatchLengths;
            ArrayList<Integer> newTypes;
            ArrayList<Integer> newExtras;
            Map<String, String> groups;
            try {
                result = list;
                // When reordering is disabled or there are fewer than two candidates, the list is
                // returned as is and reordered is not written.
                if (!isSegmentationAllowed() || list.size() < 2) {
                    return list;
                }
                groups = new HashMap<>();
                splitPoints = new HashSet<>();
                first = list.get(0);
                keys = new ArrayList<>();
                if (list != null) {
                    int lastLength = 0;
                    boolean grown = false;
                    for (int index = 0; index < list.size() && index < segmentations.length; index++) {
                        // A segmentation is a comma-separated list of syllables, and the key
                        // records where they split as running offsets of every syllable but the
                        // last. "xi,an" gives "2,", "x,i,an" gives "1,2," and an unsplit "xian"
                        // gives "0".
                        String[] parts = segmentations[index].split(",");
                        String key;
                        if (parts.length > 1) {
                            key = "";
                            int offset = 0;
                            for (int p = 0; p < parts.length - 1 && p < parts.length; p++) {
                                offset += parts[p].length();
                                key = key + String.valueOf(offset) + ",";
                            }
                            Collections.addAll(splitPoints, key.split(","));
                        } else {
                            key = "0";
                        }
                        // Once a key is longer than the one before it, this key and every later
                        // one get an "A" prefix. Those candidates then never share a group with
                        // earlier ones, even when their split points match. lastLength keeps the
                        // unprefixed length.
                        if (!grown && lastLength > 0 && key.length() > lastLength) {
                            grown = true;
                        }
                        lastLength = key.length();
                        if (grown) {
                            key = "A" + key;
                        }
                        if (!keys.contains(key)) {
                            keys.add(key);
                        }
                        String indices = groups.get(key);
                        if (indices == null) {
                            indices = "";
                        }
                        // Each group lists candidate indices in their original order, as in
                        // "0,3,5,", so the ranking within a group is kept.
                        groups.put(key, indices + String.valueOf(index) + ",");
                    }
                }
                // With a single group the order cannot change, so the input list is returned
                // untouched and reordered[0] is false.
                if (groups.size() <= 1) {
                    changed = false;
                    break block;
                }
                newMatchLengths = new ArrayList<>();
                newTypes = new ArrayList<>();
                if (extras != null) {
                    newExtras = new ArrayList<>();
                } else {
                    newExtras = null;
                }
                result = new ArrayList<>();
            } catch (Exception e1) {
                e = e1;
                result = null;
                BugTagsManager.getInstance().sendException(e);
                return result;
            }
            try {
                // Candidates are emitted group by group in the order rankCandidates returns.
                // firstIndex ends up as the original index of the new head.
                List<String> sortedKeys = rankCandidates(keys, splitPoints);
                int firstIndex;
                if (sortedKeys != null) {
                    firstIndex = -1;
                    for (int k = 0; k < sortedKeys.size() && k < sortedKeys.size() && k < groups.size(); k++) {
                        String indices = groups.get(sortedKeys.get(k));
                        if (indices != null) {
                            String[] indexParts = indices.split(",");
                            if (firstIndex < 0) {
                                firstIndex = Integer.valueOf(indexParts[0]);
                            }
                            for (int j = 0; j < indexParts.length && j < indexParts.length && j < list.size()
                                    && j < matchLengths.size() && j < types.size()
                                    && (extras == null || j < extras.size()); j++) {
                                int intValue = Integer.valueOf(indexParts[j]);
                                result.add(list.get(intValue));
                                newMatchLengths.add(matchLengths.get(intValue));
                                newTypes.add(types.get(intValue));
                                if (extras != null) {
                                    newExtras.add(extras.get(intValue));
                                }
                            }
                        }
                    }
                } else {
                    firstIndex = -1;
                }
                // When a different candidate now leads, the composing text from position 0 is
                // rewritten from that candidate's segmentation.
                if (!first.equals(result.get(0))) {
                    replaceComposing(formatPinyinPrefix(segmentations[firstIndex < 0 ? 0 : firstIndex],
                            engine.getMatchLengths().get(0).intValue()), 0);
                    changed = true;
                } else {
                    changed = false;
                }
                // The caller's matchLengths, types and extras are overwritten in place so their
                // positions line up with the returned list.
                for (int i = 0; i < newMatchLengths.size() && i < matchLengths.size() && i < types.size()
                        && i < newMatchLengths.size() && i < newTypes.size()
                        && (newExtras == null || i < newExtras.size()); i++) {
                    matchLengths.set(i, newMatchLengths.get(i));
                    types.set(i, newTypes.get(i));
                    if (extras != null && i < extras.size()) {
                        extras.set(i, newExtras.get(i));
                    }
                }
            } catch (Exception e1) {
                e = e1;
                // A failure while rebuilding returns the partly built list and leaves reordered
                // unwritten.
                BugTagsManager.getInstance().sendException(e);
                return result;
            }
        }
        try {
            reordered[0] = changed;
            return result;
        } catch (Exception e1) {
            e = e1;
        }
        BugTagsManager.getInstance().sendException(e);
        return result;
    }

    /**
     * Appends one interval per key and keeps sortedIntervalIndices ordered from longest to
     * shortest. A negative argument means the time since the previous key is measured. The first
     * key always records 0, and only positive intervals are ranked.
     */
    private void recordTiming(int interval) {
        long now = SystemClock.uptimeMillis();
        if (keyIntervals.size() == 0) {
            interval = 0;
        } else if (interval < 0) {
            interval = (int) (now - lastInputTime);
        }
        keyIntervals.add(Integer.valueOf(interval));
        if (interval > 0) {
            int size = keyIntervals.size();
            int pos = 1;
            int newIndex = size - 1;
            if (sortedIntervalIndices.size() == 0) {
                sortedIntervalIndices.add(Integer.valueOf(newIndex));
            } else {
                int longest = keyIntervals.get(sortedIntervalIndices.get(0).intValue()).intValue();
                int shortest = keyIntervals.get(
                        sortedIntervalIndices.get(sortedIntervalIndices.size() - 1).intValue()).intValue();
                // Ties go ahead of the equal entry already present. Example: intervals [0, 120,
                // 80] ranked [1, 2]. A new 100 at index 3 is below 120 and above 80, so it is
                // inserted at position 1, giving [1, 3, 2].
                if (interval >= longest) {
                    sortedIntervalIndices.add(0, Integer.valueOf(newIndex));
                } else if (interval > shortest) {
                    // The scan starts at 1 because position 0 is already known to be longer. The
                    // last entry is shorter than interval, so the loop always finds a place.
                    for (; pos < sortedIntervalIndices.size(); pos++) {
                        if (interval >= keyIntervals.get(sortedIntervalIndices.get(pos).intValue()).intValue()) {
                            sortedIntervalIndices.add(pos, Integer.valueOf(newIndex));
                            break;
                        }
                    }
                } else {
                    sortedIntervalIndices.add(Integer.valueOf(newIndex));
                }
            }
        }
        // The clock is advanced even when an explicit interval was passed.
        lastInputTime = now;
    }

    private void resetTiming(boolean clearAll) {
        removeTiming(clearAll, -1);
    }

    private void removeTimingAt(int index) {
        removeTiming(false, index);
    }

    /** Clears all timings, or removes the one at the given index (the last one when negative). */
    private void removeTiming(boolean clearAll, int index) {
        if (clearAll) {
            keyIntervals.clear();
            sortedIntervalIndices.clear();
        } else {
            // The clock restarts here, so the next key's interval is measured from this removal.
            lastInputTime = SystemClock.uptimeMillis();
            if (keyIntervals.size() > 0) {
                if (index < 0) {
                    index = keyIntervals.size() - 1;
                } else if (index >= keyIntervals.size()) {
                    // An index past the end removes nothing.
                    index = -1;
                }
            } else {
                index = -1;
            }
            if (index >= 0) {
                keyIntervals.remove(index);
                // The index is removed by value, not by its position in the ranking.
                sortedIntervalIndices.remove(Integer.valueOf(index));
            }
        }
    }

    /** Rank of each key's interval in [start, end): higher for longer pauses, 0 when not ranked. */
    private int[] getTimingRanks(int start, int end) {
        // Returns null when there are no timings or the range is empty, so callers must check for
        // it.
        if (!keyIntervals.isEmpty() && end > start) {
            int[] ranks = new int[end - start];
            int size = sortedIntervalIndices.size();
            for (int i = start; i < end; i++) {
                int indexOf = sortedIntervalIndices.indexOf(i);
                if (indexOf < 0) {
                    ranks[i - start] = 0;
                } else {
                    // Ranks count up from the shortest end. With ranking [1, 3, 2], key 1 gets 3,
                    // key 3 gets 2, key 2 gets 1 and key 0, never ranked, gets 0.
                    ranks[i - start] = size - indexOf;
                }
            }
            return ranks;
        }
        return null;
    }

    /**
     * Adds s to the composing buffer, or replaces the buffer when append is false, turning v into
     * ü, then redraws. A null s changes nothing but still redraws.
     */
    private void appendComposing(String s, boolean append) {
        if (s != null) {
            int i = 0;
            if (!append) {
                composingBuffer.setLength(0);
            }
            if (isChineseSingleWordMode(false)) {
                char previous;
                // For the first character of s, the previous letter is the last one already in the
                // buffer, so an "l" typed earlier still turns a following "v" into "ü".
                if (composingBuffer.length() > 0) {
                    previous = composingBuffer.charAt(composingBuffer.length() - 1);
                } else {
                    previous = '\0';
                }
                for (; i < s.length(); i++) {
                    if (i > 0) {
                        previous = s.charAt(i - 1);
                    }
                    char c = s.charAt(i);
                    // 'v' stands for 'ü' only after l or n
                    if (c != 'v' && c != 'V' || !"lnLN".contains(String.valueOf(previous))) {
                        composingBuffer.append(c);
                    } else {
                        // An upper-case V also becomes a lower-case ü.
                        composingBuffer.append('\u00fc');
                    }
                }
            } else {
                // Without the l/n rule every lower-case v is converted, and upper-case V is kept.
                String replaced = s.replace('v', '\u00fc');
                composingBuffer.append(replaced);
            }
        }
        if (getCurrentInputConnection() != null) {
            // While part of the buffer is active, the styled spannable is shown; otherwise the
            // plain buffer is shown.
            if (activeBufferIndex >= 0) {
                updateComposingSpannable(composingBuffer.toString());
                updateComposing(composingSpannable);
            } else {
                updateComposing(composingBuffer);
            }
        }
    }

    /**
     * Overwrites as many characters at start as s holds, using the same v-to-ü rule, so the buffer
     * length never changes. An empty s or a range past the end of the buffer changes nothing, but
     * the text is still redrawn.
     */
    public void replaceComposing(String s, int start) {
        if (composingBuffer != null && getCurrentInputConnection() != null) {
            if (!TextUtils.isEmpty(s) && composingBuffer.length() >= s.length() + start) {
                int i = 0;
                String replaced;
                if (isChineseSingleWordMode(false)) {
                    StringBuilder builder = new StringBuilder();
                    // The letter before start decides whether a leading v becomes ü.
                    char previous = start > 0 ? composingBuffer.charAt(start - 1) : '\0';
                    for (; i < s.length(); i++) {
                        if (i > 0) {
                            previous = s.charAt(i - 1);
                        }
                        char c = s.charAt(i);
                        if (c != 'v' && c != 'V' || !"lnLN".contains(String.valueOf(previous))) {
                            builder.append(c);
                        } else {
                            builder.append('\u00fc');
                        }
                    }
                    replaced = builder.toString();
                } else {
                    replaced = s.replace('v', '\u00fc');
                }
                composingBuffer.replace(start, replaced.length() + start, replaced);
            }
            if (activeBufferIndex >= 0) {
                updateComposingSpannable(composingBuffer.toString());
                updateComposing(composingSpannable);
            } else {
                updateComposing(composingBuffer);
            }
        }
    }

    public void refreshComposingBuffer() {
        // toString() copies the text before appendComposing clears the buffer, so the v rule is
        // reapplied to the whole current text.
        appendComposing(composingBuffer.toString(), false);
    }

    private void commitSelectedCandidate() {
        if (isCandidateSelectMode() || isAssociationShown()) {
            // No selection counts as the first candidate.
            int max = Math.max(0, candidateView.getSelectedIndex());
            List<CharSequence> suggestions = candidateView.getSuggestions();
            if (suggestions.size() > max) {
                // The chosen text becomes the composing text without being committed. Dropping the
                // active index and spans makes later redraws use the plain buffer.
                updateComposing(suggestions.get(max).toString());
                activeBufferIndex = -1;
                composingSpannable.clear();
                composingSpannable.clearSpans();
            }
        }
    }

    private void resetInputSession() {
        clearComposing();
        sessionCount++;
    }

    /** Lights the key of {@code code} as the next one to press; -1 puts the light out. */
    private void showKeyHint(int code) {
        if (keyboardView == null || !(keyboardView.getKeyboard() instanceof ExtendedKeyboard)) {
            return;
        }
        ((ExtendedKeyboard) keyboardView.getKeyboard()).setActiveKeys(code < 0 ? null : new int[]{code});
        keyboardView.invalidateKeyboardAll();
    }

    /** Shows on the keyboard the key that is expected to be pressed next. */
    private void updateNextKeyHint() {
        if (composingEmpty) {
            return;
        }
        if (!keyHintEnabled) {
            // -1 clears the hint.
            showKeyHint(-1);
        } else if (isEnglishNumberLayout(false)) {
            if (inputBuffer.getText().length() > 0) {
                showKeyHint(inputBuffer.getText().charAt(0));
            } else {
                showKeyHint(-1);
            }
        } else if (isCandidateAllowed()) {
            if (isPinyinFinished()) {
                showKeyHint(-1);
            } else if (selectionOffset < inputBuffer.getText().length()) {
                PinyinMatchResult result = engine.getPinyinResult();
                if (result != null) {
                    showPinyinKeyHint(result.pinyin_match_result);
                } else {
                    showKeyHint(-1);
                }
            }
        } else if (isStrokeMode()) {
            // Stroke keys are read from baseIndex on, one step per commit.
            int index = commitCount + baseIndex;
            if (index < strokeKeys.size()) {
                showKeyHint(strokeKeys.get(index).intValue());
            } else {
                showKeyHint(-1);
            }
        } else if (activeBufferIndex + 1 < composingBuffer.length()) {
            // The very first key of an ambiguous sequence, until firstKeyFixed is set, was called
            // with an extra flag that no showKeyHint takes.
            if (activeBufferIndex < 0 && !firstKeyFixed && inputBuffer.isFirstKeyAmbiguous()) {
                showKeyHint(composingBuffer.charAt(activeBufferIndex + 1));
            } else {
                showKeyHint(composingBuffer.charAt(activeBufferIndex + 1));
            }
        }
        // Candidates are redrawn whenever the buffer is not empty, whichever hint was shown.
        showCandidates(candidateList, false, false, false);
    }

    private void addLastUserWord() {
        CharSequence word = lastUserWord;
        if (word != null && word.length() > 0) {
            engine.putPinyinCode(lastUserWord.toString(), String.valueOf(inputBuffer.getText()));
            userWordAdded = true;
            commitCandidateText(lastUserWord, -1);
        }
    }

    public void handleSpace(boolean wholeInput) {
        spaceHandled = true;
        boolean pinyinMode = isCandidateAllowed();
        boolean autoSpace = false;
        // Space commits the raw composing text when, outside pinyin and symbol mode, there is
        // nothing to pick. Otherwise it picks a candidate.
        if (!pinyinMode && (isRawInputMode() || !canShowCandidates(true, false))
                && (!isCandidateBarShown(true) || !hasComposingText())
                && (!isCandidateSelectMode() && !autoCapsEnabled || activeBufferIndex >= 0 || isPredicting())
                && !isSymbolMode()) {
            if (!isComposingWord) {
                boolean canAutoSpace = autoSpaceEnabled && autoSpaceAllowed && engine.isSpaceLanguage();
                // A single letter only gets a space when it is a word of its own ("I", "a")
                if (canAutoSpace && !chineseMode && composingBuffer.length() == 1) {
                    List<CharSequence> suggestions = candidateView.getSuggestions();
                    // With no suggestions at all, the single letter also gets the space.
                    if (suggestions.size() <= 0
                            || suggestions.get(0) != null && suggestions.get(0).toString().matches("[iIaA]")) {
                        autoSpace = canAutoSpace;
                    }
                } else {
                    autoSpace = canAutoSpace;
                }
            }
            composingCommitted = true;
            commitComposing(false);
            if (autoSpace) {
                sendSpaceAndUpdate();
                autoSpaceInserted = true;
            }
        } else {
            int selectedIndex = candidateView.getSelectedIndex();
            // No selection counts as the first candidate, and a null suggestion is picked as "".
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            List<CharSequence> suggestions = candidateView.getSuggestions();
            if (suggestions.size() > selectedIndex) {
                String s;
                if (suggestions.get(selectedIndex) == null) {
                    s = "";
                } else {
                    s = suggestions.get(selectedIndex).toString();
                }
                int matchLength;
                if (wholeInput) {
                    // When the whole input is taken, 65535 is passed instead of the candidate's
                    // own match length.
                    matchLength = 65535;
                    if (bufferOffset < composingSpannable.length()) {
                        // The text before bufferOffset in the composing spannable is put in front,
                        // so it goes out together with the candidate.
                        s = composingSpannable.subSequence(0, bufferOffset) + s;
                    }
                } else {
                    ArrayList<Integer> suggestionsMatchLengthList = candidateView.getSuggestionsMatchLengthList();
                    // Without a match-length entry for the selection, 0 is passed.
                    matchLength = suggestionsMatchLengthList != null && suggestionsMatchLengthList.size() > selectedIndex
                            ? suggestionsMatchLengthList.get(selectedIndex).intValue() : 0;
                }
                commitCandidate(selectedIndex, s, matchLength);
            }
        }
    }
    // ---- piece .21 ----

    /**
     * 手动选择候选词并提交
     */
    public void commitCandidate(int index, CharSequence suggestion, int actionType) {
        // Recording and the two fields below are set before the null checks, so they change even
        // when nothing is committed.
        InputRecorder.record(logger, suggestion, false, false, true, false, false, inputState.getLanguage(), inputType, inputSubType);
        manualPickStarted = true;
        engineIndex = index;
        InputConnection ic = getCurrentInputConnection();
        if (ic == null || suggestion == null) {
            return;
        }
        String text = suggestion.toString();
        DebugLogger.log("LatinIME pickSuggestionManually [begin] - " + text, true, false);
        if (isComposing() && !isInputZero()) {
            // While composing with non-zero input, both values become the 65535 marker. The
            // branches below test gifFrameCount for that marker and reset it to 0 once they have
            // taken the composing path.
            actionType = 65535;
            index = 65535;
        }
        gifFrameCount = actionType;
        DebugLogger.log("LatinIME pickSuggestionManually [start 1] - ", false, false);
        int wordFlag = candidateView.getSelectedWordFlag();
        boolean traceSuggestion = shouldShowCandidateBar();
        // Treated as handwriting unless the marker is set and the input is one or zero. A flagged
        // word below clears it again, so the correction step is skipped for flagged words.
        boolean isHandwriting = gifFrameCount == 65535 && (isInputOne() || isInputZero()) ? false : true;
        // Reset on every pick; only a flagged candidate sets it again.
        flaggedWordPicked = false;
        if (wordFlag > 0) {
            if (Engine.isEmojiFlag(wordFlag)) {
                KeyLabelProvider.getInstance().update(KeyLabelProvider.getInstance().getForm(text, 1));
                isInputActive = true;
                flaggedWordPicked = true;
                isHandwriting = false;
            } else if (Engine.isEmoticonFlag(wordFlag)) {
                KeyLabelProvider.getInstance().update(KeyLabelProvider.getInstance().getForm(text, 2));
                isInputActive = true;
                flaggedWordPicked = true;
                isHandwriting = false;
            } else if (Engine.isSymbolFlag(wordFlag)) {
                flaggedWordPicked = true;
                isInputActive = true;
            }
            if (flaggedWordPicked) {
                clickedText = text;
            }
        }

        boolean wordCorrected = false;
        if (isHandwriting && traceSuggestion) {
            // Text that matches a key label is converted before correction, so the converted form
            // is what gets stored and remembered as clicked.
            if (KeyLabelProvider.getInstance().contains(text)) {
                text = KeyLabelProvider.getInstance().convert(text);
            }
            wordCorrected = applyWordCorrection(text);
            if (!wordCorrected) {
                CommonSymbolStore.getInstance().addSymbol(text);
            }
            clickedText = text;
        }
        DebugLogger.log("LatinIME pickSuggestionManually [end 1] - ", false, false);

        // A lone newline candidate becomes an Enter key press (code 10) rather than committed
        // text. It returns before any batch edit is opened.
        if (text.length() == 1 && text.charAt(0) == '\n') {
            // One character before the cursor is deleted, and deletePending is set first to mark
            // that deletion as coming from this pick.
            if (isCandidateAllowed() && isInputOne() && deleteOnCommit && ic != null) {
                deletePending = true;
                ic.deleteSurroundingText(1, 0);
            }
            getCandidateIndex();
            resetCandidateState();
            onKeyInput(10, (int[]) null);
            return;
        }

        // From here on every return must call endBatchEdit first, or the editor stays in batch
        // mode and holds back its updates. The newline branch above returns before the batch is
        // opened, so it needs no endBatchEdit.
        if (ic != null) {
            ic.beginBatchEdit();
        }

        if (candidateVisible) {
            CompletionInfo[] completions = this.completions;
            // The index must fall inside the completions array; otherwise the pick falls through
            // to the normal commit path.
            if (completions != null && index >= 0 && index < completions.length) {
                CompletionInfo ci = completions[index];
                if (ic != null) {
                    ic.commitCompletion(ci);
                }
                lastLength = text.length();
                CandidateView cv = candidateView;
                if (cv != null) {
                    // Candidates are cleared unless suggestions are shown in a page and no auto
                    // capture is pending. In that case only the handwriting view is hidden.
                    if (!cv.getSuggestionsShownInPage() || autoCapturePending) {
                        candidateView.clearCandidates();
                    } else {
                        HWKeyboardMiYuView hv = handwritingView;
                        if (hv != null) {
                            hv.onWindowHidden();
                        }
                    }
                }
                updateCapsState(getCurrentInputEditorInfo());
                if (ic != null) {
                    ic.endBatchEdit();
                }
                return;
            }
        }

        if (isChineseInput() && candidateViewReady && autoPunctuationEnabled && !gifPending) {
            // The symbol set is built on first use from one tab-separated resource string and then
            // reused for the life of the service.
            if (emailSuggestions == null) {
                emailSuggestions = new HashSet<String>();
                Collections.addAll(emailSuggestions, resources.getString(R.string.symbols_page_chinese).split("\\t"));
            }
            // Corrected words and listed symbols mark the pick as a symbol pick, which closes the
            // symbol page below and forces the isTrace path.
            if (wordCorrected || emailSuggestions.contains(text)) {
                gifPending = true;
            }
        }

        boolean isTrace = false;
        if (candidateViewReady && autoPunctuationEnabled && gifPending) {
            exitSymbolPage();
            isTrace = true;
        }
        if (!composingEmpty) {
            if (isCandidateAllowed()) {
                boolean committed;
                if (!isInputOne() && !isInputZero() && !isTrace) {
                    if (isComposingWord) {
                        if (gifFrameCount == 65535) {
                            gifFrameCount = 0;
                            segmentBuffers.clear();
                            // The engine returns the segments as one comma-separated string; each
                            // part becomes its own buffer.
                            String[] parts = engine.getPinyinOfCandidate(text, false).split(",");
                            for (int i = 0; i < parts.length; i++) {
                                segmentBuffers.add(new StringBuilder(parts[i]));
                            }
                            candidateIndexes.clear();
                            appendCodes(text);
                            commitCandidateText(text, index);
                            committed = true;
                        } else if (!suggestionsEnabled || activeBufferIndex < 0 || secondaryBuffer.length() != 0) {
                            commitPinyinChar(index, text);
                            committed = true;
                        } else {
                            committed = false;
                        }
                    } else {
                        committed = false;
                    }
                } else {
                    if (gifFrameCount == 65535) {
                        gifFrameCount = 0;
                        commitComposing(false);
                    } else {
                        if (!isTrace) {
                            isComposingWord = false;
                            composingBuffer.setLength(0);
                            if (deleteOnCommit && ic != null) {
                                deletePending = true;
                                ic.deleteSurroundingText(1, 0);
                            }
                        }
                        if (text.length() > 1) {
                            commitText(ic, text);
                            // For a two-character pick listed in either set, the cursor moves one
                            // step left so it lands between the two characters. Doubled ellipsis
                            // and doubled em dash are left with the cursor after them.
                            if (text.length() == 2 && (ignoredWords.contains(text) || chineseSymbols.contains(text))) {
                                if (!text.matches("\\u2026\\u2026|\\u2014\\u2014")) {
                                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                                }
                            }
                        } else {
                            handleKeyCode(text.charAt(0));
                        }
                    }
                    resetCandidateState();
                    committed = true;
                }
                if (committed) {
                    if (ic != null) {
                        ic.endBatchEdit();
                    }
                    DebugLogger.log("LatinIME pickSuggestionManually [end 1]", false, true);
                    return;
                }
            } else {
                // With handwriting shown and the candidate view not ready, the pick is committed
                // here and the method returns.
                if (isHandwritingShown() && !candidateViewReady) {
                    if (isTrace) {
                        if (text.length() > 1) {
                            commitText(ic, text);
                            if (text.length() == 2 && (ignoredWords.contains(text) || chineseSymbols.contains(text))) {
                                if (!text.matches("\\u2026\\u2026|\\u2014\\u2014")) {
                                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                                }
                            }
                        } else {
                            handleKeyCode(text.charAt(0));
                        }
                        resetCandidateState();
                    } else {
                        commitCandidateText(text, -1);
                    }
                    if (ic != null) {
                        ic.endBatchEdit();
                    }
                    return;
                }
                if (isCandidateHidden() && isComposingWord) {
                    if (!suggestionsEnabled || activeBufferIndex < 0 || alternateComposingWord.length() != 0) {
                        replaceComposingChar(index, text);
                        if (ic != null) {
                            ic.endBatchEdit();
                        }
                        return;
                    }
                } else if (isChineseLayout() && isComposingWord) {
                    // In the Chinese layout, an index of -1 makes the later commit carry no
                    // candidate position.
                    index = -1;
                }
            }

            if (isTrace || isComposingWord && isInputOne()) {
                isComposingWord = false;
                deleteDuplicateSymbol(ic, text);
                if (isHandwriting && text != null) {
                    CommonSymbolStore.getInstance().addSymbol(text);
                }
                if (text.length() == 1 && isWordChar2(text.charAt(0))) {
                    handleKeyCode(text.charAt(0));
                } else {
                    commitText(ic, text);
                    // Unlike the branches above, any two-character text here moves the cursor back
                    // one position, whatever the sets contain.
                    if (text.length() == 2) {
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                    }
                }
                if (ic != null) {
                    ic.endBatchEdit();
                }
                resetCandidateState();
                return;
            }
        }

        int pickIndex = -1;
        // pickIndex stays -1 unless the candidate view is not ready and the keyboard is not
        // English or punctuation is off.
        if (!candidateViewReady && (!isEnglishKeyboard() || !punctuationEnabled)) {
            pickIndex = index;
        }

        // A single word character is replayed as a key press, so it passes through normal key
        // handling instead of being committed as a suggestion.
        if ((!isModeOne() || !isEnglishKeyboard()) && text.length() == 1 && isWordChar2(text.charAt(0))) {
            onKeyInput((int) text.charAt(0), (int[]) null);
            if (ic != null) {
                ic.endBatchEdit();
            }
            return;
        }

        // 是否在选词后自动补空格
        boolean insertSpace;
        if (!suppressAutoSpace) {
            insertSpace = autoCapital && autoSpaceEnabled && engine.isSpaceLanguage()
                    && (!isEnglishSuggestion(true) || !isComposing());
            // Outside Chinese mode, single-letter picks get no trailing space, except i, I, a and
            // A.
            if (insertSpace && !chineseMode && text.length() == 1 && !text.matches("[iIaA]")) {
                insertSpace = false;
            }
        } else {
            insertSpace = false;
        }
        pickCommitted = true;
        commitCandidateText(text, pickIndex);
        InputTracker.commitSuggestion(text);
        if (!isAutoSpaceAllowed(false) && (!chineseMode || !punctuationEnabled) && insertSpace) {
            sendSpaceAndUpdate();
            autoSpaceInserted = true;
        }
        InputTracker.onCharTyped(' ', true);
        // The sequence is shown only when the first candidate was picked, suggestions exist and
        // the word is not already known to the provider.
        if (pickIndex == 0 && candidateCount > 0 && !candidateProvider.isValidWord(text)
                && (!candidateView.getSuggestionsShownInPage() || autoCapturePending)) {
            candidateView.showAddWordHint(text);
        }
        if (ic != null) {
            ic.endBatchEdit();
        }
        DebugLogger.log("LatinIME pickSuggestionManually [end]", false, true);
    }

    // ========================================================================
    // 文本提交
    // ========================================================================

    public void commitText(InputConnection ic, CharSequence text) {
        if (text != null && logger != null) {
            int candidateHeight = getCandidateHeightPx2();
            logger.onInputContent(text, codesToString(), candidateView, candidateHeight, keyboardView, appContext, candidateContainer2);
        }
        textChanged = true;
        if (ic != null && text != null) {
            ic.commitText(text, 1);
            InputTraceRecorder.Companion.getInstance().appendTimedLog("LatinIME   commitText text  " + text);

            this.lastCommittedText = text.toString();

            // 英文全键模式下读取更长的光标前文本
            int contextLength = !isEnglishLanguage() || !isFullMode() ? 5 : 15;
            textBeforeCursor = ic.getTextBeforeCursor(contextLength, 0);
        }

        CandidateView cv = candidateView;
        // Candidate state 12 shows clipboard content. Committing text hides it, and the event is
        // tracked only if the content was actually showing.
        if (cv != null && cv.getCandidateState() == 12) {
            if (ContractClipboardContentManager.get().isShowClipboardContent()) {
                EventTracker.getInstance().track("162");
            }
            ContractClipboardContentManager.get().setShowClipboardContent(false);
            candidateView.dismissCandidatePopupAsync();
        }
        // Schedules a refresh with no delay after every commit.
        onProgress(0);
    }

    // ========================================================================
    // GifListener 实现
    // ========================================================================

    @Override
    public void onProgress(int percent) {
        if (GifStorage.isImeSupported()) {
            uiHandler.removeMessages(102);
            Message message = Message.obtain();
            message.what = 102;
            uiHandler.sendMessageDelayed(message, percent);
        } else if (AssistPageManager.INSTANCE.isAssistPopShow()) {
            uiHandler.removeMessages(102);
            Message message = Message.obtain();
            message.what = 102;
            uiHandler.sendMessageDelayed(message, percent);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        refreshCandidateContainer();
        if (playing) {
            // The keyword is cleared only when playback starts, but the cached files are cleared
            // on every state change.
            GifStorage.setKeyword("");
        }
        GifStorage.setCachedFiles((ArrayList) null);
    }

    @Override
    public void onError() {
        GifStorage.setKeyword("");
        candidateContainer2.releaseGif();
    }

    @Override
    public void onLoaded(GifInfoBean gifInfo, boolean forceShow) {
        if (gifInfo == null) {
            return;
        }
        if (BizUtils.isGifRestricted()
                && isGifSuppressed()
                && AssistPageManager.INSTANCE.isAssistPopShow()) {
            return;
        }
        int status = gifInfo.getStatus();
        if (status == 0) {
            List<GifItemBean> items = gifInfo.getData();
            // A status of 0 with no items is ignored. Status 2 posts pendingRunnable, and any
            // other status does nothing.
            if (items == null || items.size() <= 0) {
                return;
            }
            // When the stored value is still -10000, the offset is computed before it is copied
            // into the GIF info.
            if (gifPopYValue == -10000) {
                updateCandidateOffset();
            }
            gifInfo.setPopY(gifPopYValue);
            // The task gets the new info even when the check below stops it from being posted, so
            // a later post shows this info.
            gifLoadTask.setGifInfo(gifInfo);
            gifLoadTask.setActive(forceShow);
            if (isGifSuppressed() && BizUtils.isGifRestricted() && AssistPageManager.INSTANCE.isAssistPopShow()) {
                return;
            }
            uiHandler.post(gifLoadTask);
            return;
        }
        if (status == 2) {
            uiHandler.post(pendingRunnable);
        }
    }

    final boolean isGifSuppressed() {
        // Reports the volatile destroyed flag, so callers on other threads see the latest value.
        return destroyed;
    }

    public void setPendingShown(boolean pending) {
        isDirty = pending;
    }

    @Override
    public void sendKeyChar(char charCode) {
        // In preview mode the character is dropped and no refresh is scheduled.
        if (checkPreviewMode(true)) {
            return;
        }
        textChanged = true;
        // Typing has started: an offered clip (candidate state 12) goes, its flag with it.
        hideClipboardCandidates();
        String value = String.valueOf(charCode);
        // CandidateSettings may consume the character, but the refresh below still runs.
        if (!CandidateSettings.getInstance().interceptKeyChar(value)) {
            super.sendKeyChar(charCode);
        }
        onProgress(0);
    }

    /**
     * 应用词语校正：更新词形标签
     *
     * @param text 原文
     * @return true 表示已处理，调用方不需继续记录
     */
    public boolean applyWordCorrection(String text) {
        String previewText = KeyLabelProvider.getInstance().getForm(text, 0);
        KeyLabelProvider provider = KeyLabelProvider.getInstance();
        String maximalForm = provider.getForm(text, 1);
        String minimalForm = KeyLabelProvider.getInstance().getForm(text, 2);
        boolean handled = false;
        // Checks are made in a fixed order: a stored symbol applies form 0, then a known form 1,
        // then a known form 2. Only the first match is applied.
        if (CommonSymbolStore.getInstance().contains(text)) {
            KeyLabelProvider.getInstance().update(previewText);
            handled = true;
        } else if (KeyLabelProvider.getInstance().contains(maximalForm)) {
            KeyLabelProvider.getInstance().update(maximalForm);
            handled = true;
        } else if (KeyLabelProvider.getInstance().contains(minimalForm)) {
            KeyLabelProvider.getInstance().update(minimalForm);
            handled = true;
        }
        // Returns false when no form matched, and the caller then stores the text as a new symbol.
        return handled;
    }
    // ---- piece .22 ----

    public void commitSequence2(int i, CharSequence sequence) {
        InputRecorder.record(logger, sequence, false, false, false, false, true, inputState.getLanguage(), inputType, currentEnglishType);

        final InputConnection ic = getCurrentInputConnection();
        if (ic != null && sequence != null) {
            String ics2 = sequence.toString();
            // A lone newline is sent as a key code after candidate state is cleared. It returns
            // before beginBatchEdit, so no batch is left open.
            if (ics2.length() == 1 && (ics2.charAt(0) == '\n')) {
                getCandidateIndex();
                resetCandidateState();
                onKeyInput('\n', (int[]) null);
                return;
            }

            // Every path after this point leaves the labeled block through break or by falling
            // through, so endBatchEdit always runs.
            ic.beginBatchEdit();
            // Outside keyboard mode 3 and the emoji page, text is committed only while the candidate bar shows
            commit:
            {
                boolean candidateBarShowing;
                // In mode 3 or on the emoji page, candidateBarShowing is forced to false.
                // Everywhere else a hidden bar skips the commit entirely.
                if (keyboardState.getMode() != 3 && !isEmojiPage) {
                    candidateBarShowing = shouldShowCandidateBar();
                    if (!candidateBarShowing) {
                        break commit;
                    }
                } else {
                    candidateBarShowing = false;
                }

                // Only symbolModeKey values 1, 2, 3 and 62, or a showing bar, take the branch
                // that checks blocked text and paired symbols.
                if (symbolModeKey != 3
                        && symbolModeKey != 2
                        && symbolModeKey != 1
                        && symbolModeKey != 62 && !candidateBarShowing) {
                    // symbolLock is static, so this update is serialized across all service
                    // instances.
                    synchronized (symbolLock) {
                        if (isEmojiPage) {
                            KeyLabelProvider.current().update(KeyLabelProvider.current().prefixOf(ics2, 2));
                        }
                    }
                    commitText(ic, ics2);

                    if (!isReady()) {
                        clickedText = ics2;
                    }
                } else {
                    if (!CandidateSettings.getInstance().isBlocked(ics2)) {
                        commitText(ic, ics2);
                    }
                    clickedText = ics2;
                    // Only two distinct characters can form a pair. Text like "--" never moves the
                    // cursor.
                    if (ics2.length() == 2 && ics2.charAt(0) != ics2.charAt(1)) {
                        int whichPunctuation = 0;
                        // For symbolModeKey 2 or 3 with the bar hidden, any two distinct
                        // characters count as a pair without consulting the sets.
                        if (symbolModeKey == 1 || candidateBarShowing || symbolModeKey == 62) {
                            String symbolsChinese;
                            String symbolEnglish;
                            // Both sets are built once from the tab-separated resource strings and
                            // then cached. The Chinese set drops entries whose two characters are
                            // equal, and the English set keeps every two-character entry.
                            if (chinesePunctuation == null) {
                                chinesePunctuation = new HashSet<>();
                                symbolsChinese = resources.getString(R.string.symbols_page_chinese);
                                String[] arr = symbolsChinese.split("\\t");
                                for (String word : arr) {
                                    if (word.length() == 2 && word.charAt(0) != word.charAt(1)) {
                                        chinesePunctuation.add(word);
                                    }
                                }
                            }
                            if (englishPunctuation == null) {
                                englishPunctuation = new HashSet<>();
                                symbolEnglish = resources.getString(R.string.symbols_page_english);
                                String[] arr = symbolEnglish.split("\\t");
                                for (String word : arr) {
                                    if (word.length() == 2) {
                                        englishPunctuation.add(word);
                                    }
                                }
                            }
                            if (chinesePunctuation.contains(ics2) || englishPunctuation.contains(ics2)) {
                                whichPunctuation = 1;
                            }
                        } else {
                            whichPunctuation = 1;
                        }
                        // Paired symbols: move the cursor back between the two characters
                        if (whichPunctuation != 0) {
                            // Key code 21 is KeyEvent.KEYCODE_DPAD_LEFT. It places the cursor
                            // between the two committed characters.
                            sendDownUpKeyEvents(21);
                        }
                    }
                }
                // When the bar shows, the label-mapped text is what reaches applyWordCorrection
                // and the commit history.
                String lastW = ics2;
                boolean isA = false;
                if (candidateBarShowing) {
                    if (KeyLabelProvider.current().isKeyLabel(ics2)) {
                        lastW = KeyLabelProvider.current().labelOf(ics2);
                    }
                    isA = applyWordCorrection(lastW);
                }

                // History records the word only off the keyboard page, when not ready, off the
                // emoji page, and when no suggestion took it.
                if (!isKeyboardShown() && !isReady() && !isEmojiPage
                        && !isA) {
                    CommitHistory.getInstance().addWord(lastW);
                }

                if (isReady()) {
                    CandidateTracker.getInstance().trackEvent(9);
                }
                // isLongTouch decides whether candidate or composing state survives this commit.
                // With autoSwitchPending, membership in addedWords (mode 2), autoDeleteWords (mode
                // 3) or either set (mode 1) makes it false. Modes 23 to 26 always make it false.
                if (candidateBarShowing) {
                    isLongTouch = false;
                } else if (SymbolEditMiYuAct.isEditing()) {
                    isLongTouch = true;
                } else if (symbolModeKey == 2) {
                    if (autoSwitchPending) {
                        isLongTouch = !addedWords.contains(ics2);
                    } else {
                        isLongTouch = false;
                    }
                } else if (symbolModeKey == 3) {
                    if (autoSwitchPending) {
                        isLongTouch = !autoDeleteWords.contains(ics2);
                    } else {
                        isLongTouch = false;
                    }
                } else if (symbolModeKey == 1) {
                    if (autoSwitchPending) {
                        isLongTouch = (!addedWords.contains(ics2))
                                && !autoDeleteWords.contains(ics2);
                    } else {
                        isLongTouch = false;
                    }
                } else if (symbolModeKey >= 23
                        && symbolModeKey <= 26) {
                    isLongTouch = false;
                } else {
                    isLongTouch = autoSwitchPending;
                }
                if (!isLongTouch) {
                    if (candidateBarShowing) {
                        resetCandidateState();
                    } else if (getCandidateView() != null && getCandidateView().getSuggestionsShownInPage()) {
                        resetComposingState();
                    }
                }
            }
            ic.endBatchEdit();
        }
    }

    public void onCharInput(int i, CharSequence sequence) {
        handleCharInput(i, sequence);
    }

    /**
     * candidatesChanged is set before the commit. The logger is optional.
     */
    public void t9HandleCharSequenceAt(int i, CharSequence charSequence, int i3) {
        candidatesChanged = true;
        LatinIMEShadowImpl lIMES = logger;
        if (lIMES != null) {
            lIMES.onCouldCommitText(i, charSequence, i3);
        }
        commitCandidate(i, charSequence, i3);
    }

    /**
     * Leaving symbol mode also clears the second-menu emoji flag.
     */
    public void setSymbolMode(boolean checked) {
        isEmojiPage = checked;
        if (!checked) {
            secondMenuEmoji = false;
        }
    }

    public void setPendingFlag(boolean i) {
        fullscreenInsetsPending = i;
    }

    /**
     * Flag priority is languageMode, then z2, then z. candidateMode becomes index + 51, + 71 or +
     * 34 respectively, so index 2 on the second menu gives 53. With no flag set, index is used
     * unchanged and candidateMode is kept. Index must lie within the chosen table.
     */
    public void showSymbolMenu(int index, boolean z, boolean languageMode, boolean z2) {
        int index2 = index;
        isEmojiPage = z;
        secondMenuEmoji = languageMode;
        if (languageMode) {
            candidateMode = index + 51;
            index2 = SymbolManager.mSymbolSecondMenuEmoji[index];
        } else if (z2) {
            candidateMode = index + 71;
            index2 = SymbolManager.mSymbolZeroSymbolMenuEmoji[index];
        } else if (z) {
            candidateMode = index + 34;
            index2 = SymbolManager.mSymbolMenuEmoji[index];
        }
        getCandidateIndex();
        processKeyCode(index2);
    }

    /**
     * Maps a page index to a key code through the SymbolManager tables. Without useSymbolTables
     * the index itself is the code. A code of 0 shows handwriting or the keyboard instead of
     * sending a key.
     */
    public void onSymbolSelected(int index, boolean b) {
        int emojiCode = index;
        if (useSymbolTables) {
            if (isReady()) {
                if (KeyBoardPopupWindowManager.Companion.getInstance().checkPrivateWordEnable()) {
                    emojiCode = SymbolManager.mSymbolShortListExt[index];
                } else {
                    emojiCode = SymbolManager.mSymbolShortList[index];
                }
            } else if (isKeyboardShown()) {
                emojiCode = SymbolManager.mSymbolEmoji[index];
            } else {
                // Second-menu offsets are +15 for Latin, +201 for number, +220 for unit and math,
                // +230 for arrows and +240 for graph glyphs. Index 3 on the number page gives
                // candidateMode 204. With b set but no page flag, both values are left unchanged.
                if (b) {
                    if (isDoubleTap) {
                        candidateMode = index + 15;
                        emojiCode = SymbolManager.mSymbolSecondMenuLatin[index];
                    } else if (isFlinging) {
                        candidateMode = index + 201;
                        emojiCode = SymbolManager.mSymbolSecondMenuNumber[index];
                    } else if (isMoving) {
                        candidateMode = index + 220;
                        emojiCode = SymbolManager.mSymbolSecondMenuUnitMath[index];
                    } else if (arrowTabsPage) {
                        candidateMode = index + 230;
                        emojiCode = SymbolManager.mSymbolSecondMenuArrowTabs[index];
                    } else if (graphGlyphPage) {
                        candidateMode = index + 240;
                        emojiCode = SymbolManager.mSymbolSecondMenuGraphGlyph[index];
                    } else if (isScrolling) {
                        candidateMode = SymbolManager.mSymbolSecondMenuToneBpmfStroke[index];
                        emojiCode = SymbolManager.mSymbolSecondMenuToneBpmfStroke[index];
                    }
                } else {
                    candidateMode = index;
                    emojiCode = SymbolManager.mSymbolPages[index];
                }
            }
        }
        if (emojiCode == 0) {
            showHandwritingOrKeyboard();
        } else {
            processKeyCode(emojiCode);
        }
    }

    /**
     * An active composition is finished first. finishingComposition is true only for the duration
     * of finishComposition, and the start is kept in savedComposingStart.
     */
    public void handleCharInput(int i, CharSequence charSequence) {
        if (candidateEnabled && (isChineseCandidateAllowed(true, true) && !shouldUseWideLayout() || isChineseLayout() || isSpecialInputMode(true)) && composingActive) {
            finishingComposition = true;
            savedComposingStart = composingStart;
            engine.consumeMatchedLength(-1);
            finishComposing();
            composingActive = false;
            finishingComposition = false;
            scheduleCandidateRefresh();
        }
        // Per-key composing runs only while composing, with the bar hidden and not on a Chinese
        // layout. Otherwise composingBuffer is cleared and the character goes out as a key or as
        // text.
        if (composingActive && !shouldShowCandidateBar() && !isChineseLayout()) {
            if (isAutoSpaceAllowed(false)) {
                if (inputBuffer.getText().length() > 0) {
                    // In auto-space mode only the first character of inputBuffer is replayed, and
                    // the column is recorded one below i.
                    lastKeyColumn = i - 1;
                    processKeyCode(inputBuffer.getText().charAt(0), null, true);
                    processInput();
                }
                return;
            }
            if (composingBuffer.length() > 0) {
                if (isCandidateAllowed()) {
                    PinyinMatchResult r = engine.getPinyinResult();
                    // The key joins the spelling only when the pinyin match result is non-empty.
                    // Once walking has begun (activeBufferIndex >= 0), it goes to secondaryBuffer.
                    if (r != null && r.pinyin_match_result != null && r.pinyin_match_result.length != 0) {
                        if (activeBufferIndex >= 0) {
                            secondaryBuffer.append(i, null);
                        } else {
                            inputBuffer.append(i, null);
                        }
                        pendingCandidate = true;
                        pendingCandidateIndex = 0;
                        if (SettingsStore.showsSeparators()) {
                            // Keep the display text aligned with the apostrophe separators of the spelling
                            while (composingBuffer.length() > displayBuffer.length() && composingBuffer.charAt(displayBuffer.length()) == '\'') {
                                displayBuffer.append(' ');
                            }
                            displayBuffer.append(charSequence);
                            engine.appendPinyinMatch(i);
                            // This runs again after appendKey, so a separator that follows the new
                            // key is padded too.
                            while (composingBuffer.length() > displayBuffer.length() && composingBuffer.charAt(displayBuffer.length()) == '\'') {
                                displayBuffer.append(' ');
                            }
                        }
                        // The flag is true only during this refresh.
                        refreshingFromInput = true;
                        processInput();
                        refreshingFromInput = false;
                    } else {
                        onKeyInput((int) charSequence.charAt(0), (int[]) null);
                    }
                    return;
                }
                if (isCandidateHidden()) {
                    // This overwrites the key at baseIndex + commitCount and the matching
                    // spannable character at composingEndPos + commitCount. For example, baseIndex
                    // 2 and commitCount 1 replace key 3. Past the last key code, the text goes to
                    // onTextInput instead.
                    int keyIndex = baseIndex + commitCount;
                    int j = composingEndPos + commitCount;
                    if (keyIndex < keyCodes.size()) {
                        commitCount++;
                        composingSpannable.replace(j, j + 1, charSequence);
                        inputBuffer.setCharAt(keyIndex, charSequence.charAt(0));
                        hideCandidateDialog();
                        updateNextKeyHint();
                    } else {
                        onTextInput(charSequence);
                    }
                    return;
                }
                // activeBufferIndex walks one character per key across composingBuffer, starting
                // from -1. Index 0 rebuilds the spannable from composingBuffer. Reaching the
                // buffer length is clamped back to the last index.
                activeBufferIndex++;
                final InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    if (activeBufferIndex == 0) {
                        composingSpannable.clear();
                        composingSpannable.clearSpans();
                        composingSpannable.append(composingBuffer);
                        if (isEnglishSuggesting()) {
                            candidateLengths.clear();
                            candidateEnds.clear();
                        }
                        if (candidateView.getSelectedIndex() > -1) {
                            candidateView.selectCandidate(-1);
                        }
                    } else if (activeBufferIndex == composingBuffer.length()) {
                        activeBufferIndex--;
                    }
                    if (activeBufferIndex < composingSpannable.length()) {
                        composingSpannable.replace(activeBufferIndex, activeBufferIndex + 1, charSequence);
                    }
                    // At the last index, spans are dropped and the whole spannable is committed.
                    // Before it, the spannable is underlined and shown as composing text.
                    if (activeBufferIndex == composingBuffer.length() - 1) {
                        composingSpannable.clearSpans();
                        commitCandidate(0, composingSpannable, 0);
                    } else if (activeBufferIndex < composingBuffer.length() - 1) {
                        if (isEnglishSuggesting()) {
                            if (isEnglishSuggesting()) {
                                updateNextKeyHint();
                                candidateView.showCandidates(candidateList, false, false, false);
                            } else {
                                hideCandidateDialog();
                            }
                            int length = charSequence.length();
                            // This is the running end offset of the inserted text. A previous end
                            // of 3 plus a length of 2 gives 5. When candidateEnds is empty, the
                            // previous end counts as 0.
                            int l = (candidateEnds.size() > 0 ? candidateEnds.get(activeBufferIndex - 1) : 0) + length;
                            candidateLengths.add(length);
                            candidateEnds.add(l);
                            if (isEnglishSuggesting()) {
                                composingSpannable.setSpan(composingUnderline, 0, composingSpannable.length(), 0);
                            } else {
                                composingSpannable.setSpan(composingUnderline, l, l + 1, 0);
                            }
                            composingSpannable.setSpan(composingEmphasis, l, l + 1, 0);
                        } else {
                            composingSpannable.setSpan(composingUnderline, 0, composingSpannable.length(), 0);
                        }
                        updateComposing(composingSpannable);
                    }
                }
                updateNextKeyHint();
            }
            return;
        }
        if (composingBuffer.length() > 0) {
            composingBuffer.setLength(0);
            resetCandidateState();
        }
        if (charSequence.length() == 1 && isWordChar2(charSequence.charAt(0))) {
            onKeyInput((int) charSequence.charAt(0), (int[]) null);
        } else {
            onTextInput(charSequence);
        }
    }

    /**
     * Once selectionOffset reaches the inputBuffer length, the composed text is committed and the
     * spannable emptied. Otherwise candidates refresh with a pending selection at index 0.
     */
    private void commitPinyinChar(int i, CharSequence sequence) {
        activeBufferIndex++;
        if (getCurrentInputConnection() != null) {
            commitSequence(i, sequence);
            if (activeBufferIndex == 0) {
                inputBuffer.setSelectedIndex(65535);
            }
            if (selectionOffset == inputBuffer.getText().length()) {
                composingSpannable.clearSpans();
                commitCandidateText(composingSpannable, i);
                composingSpannable.clear();
            } else {
                pendingCandidate = true;
                pendingCandidateIndex = 0;
                processInput();
                candidateSelected = true;
            }
        }
    }

    private void replaceComposingChar(int code, CharSequence sequence) {
        activeBufferIndex++;
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            int n = engine.consumeMatchedLength(code);
            // When setCursorPosition returns 0, everything from composingEndPos to the end is
            // replaced and committed, and the spannable is emptied.
            if (n == 0) {
                int lastCharIdx = composingEndPos;
                composingSpannable.replace(lastCharIdx, composingSpannable.length(), sequence);
                composingSpannable.clearSpans();
                commitCandidateText(composingSpannable, -1);
                composingSpannable.clear();
            } else {
                int i = keyCodes.size();
                // The number of keys consumed by this replacement. For example, 6 key codes, n = 2
                // and baseIndex = 1 give cnt = 3, so 3 characters from composingEndPos are
                // replaced and baseIndex becomes 4.
                int cnt = i - n - baseIndex;
                int lastCharIdx = composingEndPos;
                composingSpannable.replace(lastCharIdx, lastCharIdx + cnt, sequence);
                // commitCount is reduced by the consumed keys and never drops below 0.
                if (cnt >= commitCount) {
                    commitCount = 0;
                } else {
                    commitCount -= cnt;
                }
                baseIndex = keyCodes.size() - n;
                composingEndPos += sequence.length();
                // Each replacement records its consumed key count, new base index, inserted length
                // and new end offset. These are counts and offsets, not screen coordinates.
                Bounds bound = new Bounds();
                bound.left = cnt;
                bound.top = baseIndex;
                bound.right = sequence.length();
                bound.bottom = composingEndPos;
                intRectList.add(bound);
                rebuildInputState();
                processInput();
            }
        }
    }

    /**
     * Back to -1, so the next key starts walking at 0 and rebuilds the spannable. Lists are
     * cleared only under their matching mode, which must have created them.
     */
    public void resetComposition() {
        activeBufferIndex = -1;
        composingSpannable.clear();
        composingSpannable.clearSpans();
        if (isEnglishSuggesting()) {
            candidateLengths.clear();
            candidateEnds.clear();
        }
        backspaceHandled = false;
        lastCode = 0;
        lastKeyColumn = -1;
        if (isChineseSimplified()) {
            selectionOffset = 0;
            bufferOffset = 0;
            marginsList.clear();
            bufferList.clear();
            candidateIndexes.clear();
        }
        if (isCandidateHidden()) {
            alternateComposingWord.clear();
            keyCodes.clear();
            baseIndex = 0;
            commitCount = 0;
            composingEndPos = 0;
            intRectList.clear();
        }
    }

    /**
     * This applies only while walking. When bufferOffset is past the end of the spannable, nothing
     * changes.
     */
    private void commitPinyinText(String text) {
        if (activeBufferIndex >= 0 && bufferOffset <= composingSpannable.length()) {
            composingSpannable.replace(bufferOffset, composingSpannable.length(), text);
        }
    }
    // ---- piece .23 ----

    /**
     * Replaces the consumed part of the composing input with sequence and records the step so
     * handleBackspace can undo it.
     */
    private void commitSequence(int primaryCode, CharSequence sequence) {
        // At index 0 the composition is reset, and composingBuffer becomes the start of
        // composingSpannable.
        if (activeBufferIndex == 0) {
            resetComposition();
            activeBufferIndex = 0;
            composingSpannable.append(composingBuffer);
            // A new composition: its picks make a new word.
            segmentBuffers.clear();
        }
        String convertedString = engine.getPinyinOfCandidate(sequence.toString(), true);
        if (segmentBuffers.isEmpty()) {
            segmentBuffers.add(new StringBuilder(convertedString));
        } else {
            segmentBuffers.get(0).append(convertedString);
        }
        appendCodes(sequence.toString());
        int offset = 0;
        // A primaryCode above 65535 carries the consumed length directly, so 65538 consumes 3
        // input characters. 65535 itself falls through to the other rules.
        if (primaryCode > 65535) {
            offset = primaryCode - 65535;
        } else if (autoSplitEnabled) {
            if (replaceRemaining) {
                offset = composingSpannable.length() - bufferOffset;
            } else {
                // Without replaceRemaining, each output character is taken to consume two input
                // characters, so a 3-character sequence consumes 6.
                offset = sequence.length() * 2;
            }
            engine.consumeMatchedLength(-1);
        } else {
            int pendingCount = inputBuffer.getText().length() - ambiguityDepth;
            if (gifFrameCount != 0) {
                if (gifFrameCount > 0) {
                    offset = gifFrameCount;
                } else {
                    // A negative gifFrameCount consumes everything after bufferOffset except the
                    // pendingCount characters beyond ambiguityDepth.
                    offset = (composingSpannable.length() - bufferOffset) - pendingCount;
                }
                engine.consumeMatchedLength(-1);
                gifFrameCount = 0;
            } else {
                int charOffset = engine.consumeMatchedLength(primaryCode) + pendingCount;
                offset = (composingSpannable.length() - bufferOffset) - charOffset;
            }
        }
        // Nothing more happens when no input is consumed. The conversion and codes appended above
        // stay in place.
        if (offset <= 0) {
            return;
        }
        int lookahead = selectionOffset + offset;
        if (!canAutoCommit(false)) {
            // When auto-commit is off, spaces right after the consumed span are taken into the
            // same commit.
            while (lookahead < inputBuffer.getText().length() && inputBuffer.getText().charAt(lookahead) == ' ') {
                offset++;
                lookahead++;
            }
        }
        // Clamp so the replace below never runs past the end of composingSpannable.
        if (bufferOffset + offset > composingSpannable.length()) {
            offset = composingSpannable.length() - bufferOffset;
        }

        if (isPinyinBufferMode()) {
            if (offset < pinyinBuffer.length()) {
                int start = bufferOffset;
                int end = bufferOffset + offset;
                if (start >= 0 && end <= composingSpannable.length()) {
                    try {
                        CharSequence span = composingSpannable.subSequence(bufferOffset, end);
                        int segLen = span.toString().replace("'", "").length();
                        // removeCodes may drop more than one code per call. Stopping on a
                        // non-positive result keeps the loop from spinning when the engine removes
                        // nothing. Apostrophes are left out of the letter count.
                        while (segLen > 0) {
                            int removed = engine.removePinyinPrefix(1);
                            if (removed <= 0) {
                                break;
                            }
                            segLen -= removed;
                        }
                        pinyinBuffer.delete(0, offset);
                    } catch (Exception e) {
                        BugTagsManager.getInstance().sendException(e);
                    }
                }
            } else {
                engine.removePinyinSegment(true);
                pinyinBuffer.setLength(0);
            }
        }
        if (offset > 0 && bufferOffset + offset <= composingSpannable.length()) {
            composingSpannable.replace(bufferOffset, bufferOffset + offset, sequence);
        }
        if (keyPressRhythmSensitive) {
            for (int i = 0; i < offset; i++) {
                int idx = selectionOffset + i + 1;
                if (idx < candidateOffsets.size()) {
                    // Integer.valueOf makes this remove by value, so the entry equal to idx is
                    // dropped, not the element at position idx.
                    charCodeList.remove(Integer.valueOf(idx));
                    candidateOffsets.set(idx, 0);
                }
            }
        }
        // selectionOffset counts consumed input and bufferOffset counts inserted output, so the
        // two advance by different amounts.
        selectionOffset += offset;
        bufferOffset += sequence.length();
        if (candidateCleared) {
            engine.setCandidateIndex(selectionOffset);
        }
        // Undo record for this commit. left is the input consumed, top the selection offset after
        // it, right the inserted length and bottom the buffer offset after it. handleBackspace
        // subtracts each pair to restore both offsets: consuming 4 letters as "你好" from 0,0 stores
        // {4,4,2,2}.
        Margins range = new Margins();
        range.left = offset;
        range.top = selectionOffset;
        range.right = sequence.length();
        range.bottom = bufferOffset;
        candidateBounds2.add(range);
        syncEngineState(true);
        if (ComposingManager.getInstance().isCursorMode()) {
            // Cursor position after the replacement: selection start 6, with 4 consumed and 2
            // inserted, gives 4.
            lastKeyCode = ComposingManager.getInstance().getSelectionStart() - offset + sequence.length();
        }

    }

    /**
     * Undoes one step while activeBufferIndex is at least 0.
     */
    private void handleBackspace() {
        if (activeBufferIndex >= 0) {
            if (isPinyinBufferMode() && (!pinyinMode || composingSpannable.length() - bufferOffset <= pinyinBuffer.length())) {
                int length = pinyinBuffer.length();
                // Requires a non-empty pinyinBuffer. A trailing space is dropped before the
                // engine's pending count is trimmed, and the new length is clamped at 0.
                if (pinyinBuffer.charAt(length - 1) == ' ') {
                    pinyinBuffer.deleteCharAt(--length);
                }
                int pending = engine.removePinyinSegment(false);
                int newLength = Math.max(0, length - pending);
                pinyinBuffer.delete(newLength, length);
                return;
            }
            if (pinyinMode) {
                if (composingSpannable.length() > bufferOffset) {
                    int count = 1;
                    if (composingSpannable.length() - bufferOffset > 1 && isCandidateAllowed()) {
                        int size = apostropheIndices.size();
                        boolean nearSeparator = false;
                        if (size > 0) {
                            int lastPos = apostropheIndices.get(size - 1);
                            int prevPos = size > 1 ? apostropheIndices.get(size - 2) : 0;
                            // Deletes two characters when either of the last two recorded
                            // apostrophe entries is 1 or 2. It deletes one more for each trailing
                            // apostrophe beyond the first, so "ab'''" adds 2.
                            if (lastPos == 1 || lastPos == 2 || prevPos == 1 || prevPos == 2) {
                                nearSeparator = true;
                            }
                        }
                        count = nearSeparator ? 2 : 1;
                        int idx = composingBuffer.length();
                        int apostrophesAtEnd = 0;
                        while (idx > 0 && composingBuffer.charAt(idx - 1) == '\'') {
                            apostrophesAtEnd++;
                            idx--;
                        }
                        if (apostrophesAtEnd > 1) {
                            count += apostrophesAtEnd - 1;
                        }
                    }
                    int deleteOffset = -1;
                    if (ComposingManager.getInstance().isCursorMode()) {
                        deleteOffset = ComposingManager.getInstance().getSelectionStart();
                        // With a separator pending and the cursor past getCursorPosition, the
                        // delete point moves one right. It does not move if it already follows an
                        // apostrophe or sits at the end of the text.
                        if (isSeparatorPending()) {
                            if (deleteOffset > getCursorPosition()) {
                                if (ComposingManager.getInstance().getText().charAt(deleteOffset - 1) != '\'' && ComposingManager.getInstance().getText().length() > deleteOffset) {
                                    deleteOffset += 1;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < count; i++) {
                        if (composingBuffer.length() > 0) {
                            deleteCharAt(deleteOffset);
                        }
                        int length = composingSpannable.length();
                        if (length > 0) {
                            composingSpannable.delete(length - 1, length);
                        }
                        // Stops early once inputBuffer is empty. The spannable character above was
                        // already removed in this pass.
                        if (inputBuffer.length() == 0) {
                            break;
                        }
                        deleteCharBefore(false, deleteOffset);
                        deleteOffset -= 1;
                        int size = apostropheIndices.size();
                        if (isCandidateAllowed() && size > 0) {
                            apostropheIndices.remove(size - 1);
                        }
                        if (keyPressRhythmSensitive) {
                            resetTiming(false);
                        }
                    }
                    syncEngineState(true);
                    // When only committed text remains, secondaryBuffer is emptied and the engine
                    // cursor is reset.
                    if (composingSpannable.length() == bufferOffset) {
                        secondaryBuffer.clear();
                        if (isEngineReady()) {
                            engine.consumeMatchedLength(-1);
                        }
                    }
                } else {
                    // Only committed text is left. This trims one character from the spannable,
                    // the first segment and the code list, and steps bufferOffset back. Emptying
                    // the spannable sets activeBufferIndex to -1.
                    int length = composingSpannable.length();
                    if (length > 0) {
                        composingSpannable.delete(length - 1, length);
                    }
                    if (composingSpannable.length() == 0) {
                        activeBufferIndex = -1;
                    }
                    bufferOffset--;
                    if (!segmentBuffers.isEmpty()) {
                        StringBuilder builder = segmentBuffers.get(0);
                        if (builder != null && builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                    }
                    removeLastCode();
                }
                if (hasOverflow) {
                    // The overflow flag clears once input falls below 128 with a separator
                    // pending, or below 64 without.
                    int limit = isSeparatorPending() ? MAX_COMPOSED_LIMIT : MAX_COMPOSED_LIMIT_NO_PENDING;
                    if (inputBuffer.getText().length() < limit) {
                        hasOverflow = false;
                    }
                }
                // Returns before the decrement at the end, so in pinyinMode activeBufferIndex
                // changes only when the spannable empties.
                return;
            }
            if (activeBufferIndex < candidateBounds2.size()) {
                Margins range = candidateBounds2.get(activeBufferIndex);
                // Subtracting the stored deltas restores the offsets from before this commit.
                selectionOffset = range.top - range.left;
                bufferOffset = range.bottom - range.right;
                if (range.right > 0 && range.bottom <= composingSpannable.length()) {
                    composingSpannable.delete(bufferOffset, range.bottom);
                    try {
                        // The select-word log is indexed like composingSpannable. Failures there
                        // are ignored so the undo continues.
                        ContentLogUtil.ExtraLogCollector.getSelectWordSB().delete(bufferOffset, range.bottom);
                    } catch (Exception e) {
                    }
                }
                if (candidateCleared) {
                    engine.setCandidateIndex(selectionOffset);
                }
                if (keyPressRhythmSensitive) {
                    int j = 0;
                    // Clears candidate flags for positions 1 through selectionOffset, because j is
                    // incremented before use.
                    while (j < selectionOffset) {
                        j++;
                        if (j < candidateOffsets.size()) {
                            charCodeList.remove(Integer.valueOf(j));
                            candidateOffsets.set(j, 0);
                        }
                    }
                }
                if (!segmentBuffers.isEmpty()) {
                    StringBuilder builder = segmentBuffers.get(0);
                    if (builder != null && builder.length() > 0 && builder.length() >= range.right) {
                        String str = builder.substring(builder.length() - range.right, builder.length());
                        builder.delete(builder.length() - range.right, builder.length());
                        try {
                            // Truncates the log from the last occurrence of the removed text to
                            // its end.
                            int index = ContentLogUtil.ExtraLogCollector.getSelectWordSB().lastIndexOf(str);
                            if (index != -1) {
                                ContentLogUtil.ExtraLogCollector.getSelectWordSB().delete(index, ContentLogUtil.ExtraLogCollector.getSelectWordSB().length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                removeLastCodes(range.right);
                int[] flags = {-1};
                int position = selectionOffset;
                int idx = position;
                // Re-insert separators between the restored input characters
                for (; position < selectionOffset + range.left; position++) {
                    int length2 = inputBuffer.getText().length();
                    if (idx >= length2) {
                        break;
                    }
                    char code = inputBuffer.getText().charAt(idx);
                    int next = idx + 1;
                    char nextCode = next < length2 ? inputBuffer.getText().charAt(next) : '\0';
                    // Each insert shifts later characters right, so idx jumps past the new
                    // separator. No separator is added if the current or next character already is
                    // one. Without autoSplitEnabled the loop changes nothing.
                    if (autoSplitEnabled) {
                        int separator = this.apostropheCode;
                        if (nextCode != separator && code != separator) {
                            inputBuffer.insert(next, separator, flags);
                            if (isCandidateAllowed()) {
                                apostropheIndices.add(next, Integer.valueOf(1));
                            }
                            if (keyPressRhythmSensitive) {
                                recordTiming(0);
                            }
                        } else if (code != this.apostropheCode) {
                            position++;
                        } else {
                            next = idx;
                        }
                        idx = next + 1;
                    }
                }
                candidateBounds2.remove(activeBufferIndex);
                syncEngineState(true);
                if (hasOverflow) {
                    int limit = !isSeparatorPending() ? MAX_COMPOSED_LIMIT_NO_PENDING : MAX_COMPOSED_LIMIT;
                    if (inputBuffer.getText().length() < limit) {
                        hasOverflow = false;
                    }
                }
            }
            // Also reached when no record exists at activeBufferIndex, so the index still steps
            // down.
            activeBufferIndex--;
        }
    }

    /**
     * With jk false, input is trimmed back to ambiguityDepth. With jk true, secondaryBuffer is
     * rebuilt from the input at selectionOffset onward.
     */
    private void syncEngineState(boolean jk) {
        if (!jk) {
            int oldSize = inputBuffer.length();
            int size = 0;
            // position never advances. The loop runs until removeLast shortens the text to
            // ambiguityDepth or the buffer empties.
            for (int position = ambiguityDepth; position < inputBuffer.getText().length(); ) {
                inputBuffer.deleteLast();
                size = apostropheIndices.size();
                if (isCandidateAllowed() && size > 0) {
                    apostropheIndices.remove(size - 1);
                }
                if (keyPressRhythmSensitive) {
                    resetTiming(false);
                }
                if (inputBuffer.length() == 0) {
                    break;
                }
            }
            // Code -5 is sent when trimming removed nothing, or when the trimmed pinyin yields no
            // candidates.
            if (inputBuffer.length() > 0 && isCandidateAllowed()) {
                if (inputBuffer.length() >= oldSize) {
                    onKeyInput(-5, (int[]) null);
                } else if (candidateProvider.generateCandidates(currentPinyin, inputBuffer).isEmpty()) {
                    onKeyInput(-5, (int[]) null);
                }
            }
        } else {
            secondaryBuffer.clear();
            if (selectionOffset < 0) {
                selectionOffset = 0;
            }
            // Copies under inputBuffer's lock. An exception leaves secondaryBuffer holding only
            // the characters copied so far.
            synchronized (inputBuffer) {
                try {
                    for (int position = selectionOffset; position < inputBuffer.getText().length(); position++) {
                        secondaryBuffer.append(
                                inputBuffer.getText().charAt(position),
                                inputBuffer.getCodes(position)
                        );
                    }
                } catch (Exception e) {
                    // 忽略异常
                }
            }
        }
    }

    /**
     * Drops input from the end until at most consumedLength characters remain or the buffer is
     * empty.
     */
    private void clearComposingTail() {
        int position = consumedLength;
        while (position < inputBuffer.getText().length()) {
            inputBuffer.deleteLast();
            if (inputBuffer.length() == 0) {
                break;
            }
        }
    }

    /**
     * alternateComposingWord becomes a copy of the input from baseIndex onward, flags included.
     */
    private void rebuildInputState() {
        alternateComposingWord.clear();
        for (int position = baseIndex; position < inputBuffer.getText().length(); position++) {
            alternateComposingWord.append(
                    inputBuffer.getText().charAt(position),
                    inputBuffer.getCodes(position)
            );
        }
    }

    /**
     * While commitCount is positive, this steps back one committed code. It swaps the character at
     * composingEndPos + commitCount for the first character fetched for that code, and a null
     * fetch leaves it unchanged.
     */
    private void undoLastEdit() {
        if (commitCount > 0) {
            commitCount--;
            int code = keyCodes.get(baseIndex + commitCount);
            String text = CandidateProvider.fetch(inputState, resources, code, 0, false);
            if (text != null) {
                int startPos = composingEndPos + commitCount;
                composingSpannable.replace(
                        startPos,
                        startPos + 1,
                        text.subSequence(0, 1)
                );
            }
        } else if (activeBufferIndex >= 0) {
            if (pinyinMode) {
                if (composingSpannable.length() > composingEndPos) {
                    if (composingBuffer.length() > 0) {
                        deleteCharAt(-1);
                    }
                    int length = composingSpannable.length();
                    if (length > 0) {
                        composingSpannable.delete(length - 1, length);
                    }
                    deleteCharBefore(false, -1);
                    rebuildInputState();
                    // Once the spannable shrinks back to composingEndPos, all composing state is
                    // cleared.
                    if (composingSpannable.length() == composingEndPos) {
                        alternateComposingWord.clear();
                        inputBuffer.clear();
                        altState.clear();
                        backupComposition.clear();
                        if (isEngineReady()) {
                            engine.consumeMatchedLength(-1);
                        }
                    }
                } else {
                    int length = composingSpannable.length();
                    if (length > 0) {
                        composingSpannable.delete(length - 1, length);
                    }
                    if (composingSpannable.length() == 0) {
                        activeBufferIndex = -1;
                    }
                    composingEndPos--;
                }
                return;
            }
            if (activeBufferIndex < intRectList.size()) {
                Bounds range = intRectList.get(activeBufferIndex);
                baseIndex = range.top - range.left;
                composingEndPos = range.bottom - range.right;
                commitCount = 0;
                // Puts the input characters from baseIndex up to range.top back in place of the
                // committed span.
                composingSpannable.replace(
                        composingEndPos,
                        range.bottom,
                        inputBuffer.getText(),
                        baseIndex,
                        range.top
                );
                intRectList.remove(activeBufferIndex);
                rebuildInputState();
            }
            activeBufferIndex--;
        }
    }

    /**
     * Skips when the engine isn't ready, in chineseMode, on empty text, or when candidateViewReady
     * or autoCommit is set.
     */
    public void saveWordFrequency(CharSequence text, int keyCode) {
        if (!isEngineReady() || chineseMode || text.length() <= 0 || candidateViewReady || autoCommit) {
            return;
        }
        String inputString = text.toString();
        String[] words;
        boolean shouldSave = false;
        if (isCandidateAllowed()) {
            // The commas inside the brackets are literal, so commas match alongside CJK ideographs
            // and Latin letters.
            if (inputString.matches("[\\u4e00-\\u9faf,a-z,A-Z]+")) {
                shouldSave = true;
            } else {
                int flag = candidateView.getSelectedWordFlag();
                int len = candidateView.getSelectedString() != null ? candidateView.getSelectedString().length() : 0;
                // Without a pattern match, the selected candidate must carry an association, digit
                // or single-character flag and match text in length.
                if (flag != 0 && (Engine.isAssociationFlag(flag) || Engine.isDigitFlag(flag) || Engine.isDanziFlag(flag))
                        && len == text.length()) {
                    shouldSave = true;
                }
            }
            if (shouldSave) {
                words = new String[]{inputString};
                // When segment buffers exist, they replace the whole text as the word list.
                // Otherwise the converted pinyin is split on commas.
                if (!segmentBuffers.isEmpty()) {
                    words = new String[segmentBuffers.size()];
                    for (int i = 0; i < segmentBuffers.size(); i++) {
                        words[i] = segmentBuffers.get(i).toString();
                    }
                } else {
                    String converted = engine.getPinyinOfCandidate(inputString, false);
                    words = converted.split(",");
                }
                for (String word : words) {
                    // candidateSelected is cleared after the first update, so later words are
                    // saved only when keyCode is positive.
                    if (keyCode > 0 || candidateSelected) {
                        InputTraceRecorder.Logger.getInstance().log("LatinIME" + "    saveWordFrequency" + "  updateWordFrequency     word   " + word);
                        engine.updateWordFrequency(word);
                        candidateSelected = false;
                    }
                }
            }
        } else if (isChineseLayout()) {
            if (inputString.matches("[\\u4e00-\\u9faf,a-z,A-Z]+")) {
                if (keyCode > 0 || candidateSelected) {
                    InputTraceRecorder.Logger.getInstance().log("LatinIME" + "    saveWordFrequency" + "  isStrokeInputModeFor9Keys updateWordFrequency   word   " + inputString);
                    engine.updateWordFrequency(inputString);
                    candidateSelected = false;
                }
            }
        } else if (keyCode > 0 || candidateSelected) {
            InputTraceRecorder.Logger.getInstance().log("LatinIME" + "    saveWordFrequency" + "  isStrokeInputModeFor9Keys" + "  else  updateWordFrequency   word   " + inputString);
            engine.updateWordFrequency(inputString);
            candidateSelected = false;
        }
    }

    /**
     * With isEn, text that fails the pattern returns false without a lookup. Matching text is
     * converted first.
     */
    public boolean isInDictionary(String text, boolean isEn) {
        if (isEn) {
            if (text.matches("[\\u4e00-\\u9faf,a-z,A-Z]+")) {
                String str = engine.getPinyinOfCandidate(text, true);
                return engine.findCache(str);
            }
            return false;
        } else {
            return engine.findCache(text);
        }
    }
    // ---- piece .24 ----

    /**
     * 选择候选词处理
     *
     * @param suggestion 选择的词语
     * @param index      词语下标
     */
    private void commitCandidateText(CharSequence suggestion, int index) {

        boolean recordInputRecord; //是否需要记录用户的选词习惯
        // 符号模式下不记录用户输入习惯
        if (isSymbolMode()) {
            recordInputRecord = false;
        } else {
            // Case changes apply unless composing is disabled and the input is English, both at
            // once.
            if (isComposingEnabled() || !isEnglishLanguage()) {
                if (!directCommit && selectedIndex >= 0) {
                    // A candidate picked in non-direct mode keeps its own case; toString only
                    // turns it into plain text.
                    suggestion = suggestion.toString();
                } else if (capsLockOn) {
                    // 大写锁定后上屏全部大写
                    suggestion = suggestion.toString().toUpperCase();
                } else if ((isAutoCapitalize() || (keyboardState.isCapsMode() && keyboardView.isShifted())) &&
                        !TextUtils.isEmpty(suggestion)) {
                    // 自动属性为首字母大写
                    StringBuilder stringBuilder = new StringBuilder();
                    // "hello" becomes "Hello" and the rest keeps its case. A single char gives
                    // just its uppercase form. If that uppercase form expands to more than one
                    // char, only the first one is kept.
                    stringBuilder.append(suggestion.toString().toUpperCase().charAt(0));
                    stringBuilder.append(suggestion.length() > 1 ? suggestion.subSequence(1, suggestion.length()).toString() : "");
                    suggestion = stringBuilder.toString();
                }
            }
            recordInputRecord = true;
        }
        // With no input connection nothing is committed, but the tracker reset, frequency record
        // and state reset below still run.
        InputConnection ic = getCurrentInputConnection();

        if (ic != null) {
            if (syncBeforeCommit) {
                InputConnectionHelper.sync(ic, getCursorOffset());
            }
            // 过滤掉用户不想上屏的词语
            if (TextUtils.isEmpty(suggestion) || !CandidateSettings.getInstance().isFilteredWord(suggestion.toString())) {
                if (candidateView.getCandidateState() == 3) {
                    CharSequence previous = this.lastCommitted;
                    if (previous != null && !StringUtils.isEmpty(previous.toString())) {
                        Engine.updateChineseAssociationCache(this.lastCommitted.toString(), suggestion.toString());
                    }
                }
                commitText(ic, suggestion);
                // lastCommitted changes only when text actually reached the editor; a filtered
                // word leaves the previous value in place.
                this.lastCommitted = suggestion;
            }
            if (!directCommit) {
                int remaining = engine.consumeMatchedLength(index);
                if (remaining != 0) {
                    // 只上屏了部分拼音,保留剩余的拼音继续组合
                    int consumed = composingBuffer.length() - remaining;
                    if (consumed > 0) {
                        composingBuffer.delete(0, consumed);
                        inputBuffer.deleteFront(consumed);
                    }
                    if (hasApostrophes()) {
                        // Walks from high to low index so that each remove leaves the lower, not
                        // yet visited indices where they were. Indices past the end of
                        // apostropheIndices are skipped.
                        for (int i = consumed - 1; i >= 0; i--) {
                            if (i < apostropheIndices.size()) {
                                apostropheIndices.remove(i);
                            }
                            if (keyPressRhythmSensitive) {
                                removeTimingAt(i);
                            }
                        }
                    }
                    updateComposing(composingBuffer);
                    partialCommit = true;
                    processInput();
                    // Returning here skips the tracker reset, frequency saving and candidate reset
                    // below, so the remaining chars keep composing with fresh candidates.
                    return;
                }
            }
        }
        CandidateTracker.getInstance().reset();
        if (recordInputRecord) {
            // A pick's key code counts from 1 (index 0, the first candidate, is a pick too); -1,
            // no candidate position, stays below 1.
            saveWordFrequency(suggestion, index + 1);
        }
        committing = false;
        // The word is out: the composition is over.
        isComposingWord = false;
        if ((!isEnglishLanguage() || !showPredictions) && !isInputActive) {
            candidateViewReady = true;
        }

        isInputActive = false;
        if (candidateView.getShowContactInfo()) {
            candidateViewReady = false;
            candidateView.setIsShowContactInfo(false);
        }

        // The contact lookup uses the committed text after any case change.
        boolean autoCapsEnabled6 = candidateView.getSelectedWordIsContactName();
        if (autoCapsEnabled6) {
            String query = suggestion.toString();
            List<ContactDataLoader.Contact> contactMatches = ContactDataLoader.getInstance().query(query);
            if (contactMatches != null && contactMatches.size() != 0) {
                setCandidateState(3);
                showContactSuggestions(query, contactMatches);
            } else {
                autoCapsEnabled6 = false;
            }
        }
        lastLength = suggestion.length();
        ExtendedKeyboard firstkbd = (ExtendedKeyboard) keyboardView.getKeyboard();
        firstkbd.setActiveKeys((int[]) null);
        wordCommitted = true;

        // When contact matches are showing, the candidate reset is skipped so the contact info
        // stays on the bar.
        if (!autoCapsEnabled6) {
            if (candidateView != null && candidateView.getCandidateState() != 12) {
                resetCandidateState();
            }
            if (candidateView == null) {
                resetCandidateState();
            }
        }
        updateCapsState(getCurrentInputEditorInfo());
    }

    /**
     * 关闭候选栏和键盘上的各类弹窗
     */
    public void resetViews() {
        // All steps share one try, so an exception stops the remaining dismissals and is only
        // printed.
        try {
            if (keyboardController != null) {
                keyboardController.dismiss();
            }
            if (candidateView != null) {

                if (hasWebSearchHint) {
                    uiHandler.removeMessages(22);
                }
                candidateView.dismissSharedPopup();
                ComposingManager.getInstance().setHidden(true);
                candidateView.hidePopup();
                candidateView.dismissGuide();
                candidateView.resetCloudSuggestions();
                candidateView.dismissOperationPopup();
                candidateView.dismissCandidatePopupAsync();
            }
            AuthManager.getInstance().hidePanel(true);

            KeyBoardPopupWindowManager.Companion.getInstance().hideAllPopupWindow();    //隐藏左右气泡
            KeyBoardPopupWindowManager.Companion.getInstance().hideAddCustomWordPopupWindow();    //隐藏保存至自定义词库悬浮窗
            if (dialog != null) {
                dialog.cancel();
            }

            if (inputTimer != null) {
                inputTimer.dismiss();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭正在显示的对话框
     */
    public void dismissPopup() {
        ConfirmDialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.dialog.cancel();
        }
    }

    /**
     * 取消所有正在显示和等待显示的候选词并重置状态
     */
    public void resetCandidateState() {

        // While the tray is visible, a call only closes the tray and returns. A later call does
        // the full reset.
        if (isTrayVisible) {
            isTrayVisible = false;
            candidateViewReady = false;
            toggleShiftIfShifted();
            return;
        }

        if (logger != null) {
            logger.reset();
        }

        int prevCandidateState = 0;
        if (candidateView != null) {
            prevCandidateState = candidateView.getCandidateState();
        }
        // The state picked below is this reset's own: the field keeps the keyboard mode saved on
        // entering a password, URI or e-mail field (updateKeyboardState restores it on leaving).
        int candidateCountLimit;

        if (candidateContainer2 != null) {
            // Layout requests are deferred during the reset. At the end a single requestLayout is
            // issued, but only if one was asked for meanwhile or the candidate state changed.
            candidateContainer2.setRequestLayoutLater(true);
        }

        List<CharSequence> overrideList = null;

        if (isComposing2()) {
            // Only one kind of cloud request is cancelled, depending on whether cloud is enabled.
            // Cached cloudSuggestions are dropped only in the non-cloud branch.
            cloudQuery = null;

            if (CandidateSettings.getInstance().isCloudEnabled()) {
                WebSearch.cancelQuerySuggestionsAction();
                WebSearch.clearWebQuerySuggestionsList();
            } else {
                themeManager.cancelRequests();
                cloudSuggestions = null;
            }
        }

        if (isEngineReady()) {
            engine.consumeMatchedLength(-1);
            if (candidateCleared) {
                engine.removeWordAt(-1);
                engine.setCandidateIndex(0);

            }
        }
        setReady(false);
        setKeyboardShown(false);

        if (checkPreviewMode(true)) {
            hideAllPanels();
        }

        if (candidateViewReady) {
            // associationMode caps how many prediction rounds follow a commit. cachedLength counts
            // the rounds and rises on each one. With associationMode 2, two rounds are shown; when
            // the count reaches 2 the lines below stop predictions and set it back to 0.
            boolean completeMatch = (isEmojiKeyboard() && !autoCapsEnabled && !isSymbolPanelMode() && cachedLength < associationMode);
            boolean associatedWords = (isSymbolMode() && cachedLength < associationMode);
            boolean showDict = completeMatch || associatedWords;
            boolean wordHints = isAssociationEnabled();
            boolean suppressed = isInState(3);
            boolean overrideCandidates = false;

            if (wordHints || suppressed) {
                if (showDict && isLoadingGif) {
                    isLayoutChanged = true;
                    List<CharSequence> recentDict = fetchSuggestions();
                    if (recentDict != null && recentDict.size() > 0 && !defaultChinese) {
                        // 第一个联想词放在最前,其余的穿插在默认候选之间
                        overrideList = SuggestionProvider.getInstance().getSuggestions(shouldUseWideLayout());
                        overrideList.add(0, recentDict.get(0));
                        for (int i = 1; i < recentDict.size(); i++) {
                            // With recentDict [A, B, C] and defaults [d0, d1, d2, d3] the result
                            // is [A, d0, d1, B, d2, C, d3]. Each insert index must not exceed the
                            // list size, so the default list needs at least as many entries as
                            // recentDict has words, or add throws IndexOutOfBoundsException.
                            overrideList.add(i * 2 + 1, recentDict.get(i));
                        }
                        candidateViewReady = true;
                        cachedLength++;
                        overrideCandidates = true;
                    }
                    showDict = false;
                } else if (!showDict && cachedLength == associationMode && associationMode > 0) {
                    candidateViewReady = false;
                    cachedLength = 0;
                    overrideCandidates = true;
                }
            }

            if (isLatinMode() && hasLatinPrediction()) {
                isLayoutChanged = true;
                overrideList = fetchSuggestions();
                if (!StringUtils.isEmpty(overrideList)) {
                    candidateViewReady = true;
                    cachedLength++;
                    overrideCandidates = true;
                }
                showDict = false;
            }
            if (!overrideCandidates) {
                if (!predictionDisabled && isLoadingGif && !showDict) {
                    if (isEmojiKeyboard()) {
                        overrideList = SuggestionProvider.getInstance().getSuggestions(shouldUseWideLayout());
                        isLayoutChanged = true;
                    } else if (isCandidateActive(true)) {
                        boolean defaultChinese = this.defaultChinese;
                        if (!defaultChinese || (defaultChinese && StringUtils.isEmpty(overrideList))) {
                            overrideList = SuggestionProvider.getInstance().getDefaultSuggestions();
                            isLayoutChanged = false;
                        }
                    }

                    if (overrideList != null) {
                        // Once defaults are shown, message 8 follows after 3000 ms (3 seconds);
                        // gifPending marks it as outstanding.
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(8), 3000L);
                        gifPending = true;
                    } else {
                        candidateViewReady = false;
                        cachedLength = 0;
                    }
                } else if (!showDict && !candidatesLocked) {
                    candidateViewReady = false;
                    cachedLength = 0;
                } else {
                    candidateViewReady = false;
                    candidatesLocked = false;
                    overrideList = fetchSuggestions();
                    if (overrideList != null && overrideList.size() > 0) {
                        candidateViewReady = true;
                        cachedLength++;
                    }
                }
            }

            if (candidateViewReady) {
                suggestionsUpdated = true;
            }
        }

        if (candidateViewReady) {
            // This value is later passed to setCandidateState, so it picks state 3 when
            // predictions stay up and 0 otherwise.
            candidateCountLimit = 3;
        } else {
            candidateCountLimit = 0;
            if (inputContainer != null) {
                inputContainer.setVisibility(View.VISIBLE);
            }
        }
        resetComposing();
        KeyBoardPopupWindowManager.Companion.getInstance().hideGifs();
        if (candidateView != null) {
            if (candidateView.getSuggestionsShownInPage() && !isFloatingKeyboard()) {
                endCandidateSession(true);
            }
            if (!isCandidateExpanded()) {
                setCandidateState(candidateCountLimit);
                pendingCandidateState = candidateCountLimit;
            }
            if (isFloatingKeyboard()) {
                keyboardState.setDirty(true);
                resetComposingState();
            }

            showCandidates(overrideList, false, false, false);
        }
        if (candidateContainer2 != null) {
            boolean requested = candidateContainer2.getRequestLayoutIsRequested();
            candidateContainer2.setRequestLayoutLater(false);
            int newCandidateState = 0;
            if (candidateView != null) {
                newCandidateState = candidateView.getCandidateState();
            }
            if (requested || prevCandidateState != newCandidateState) {
                candidateContainer2.requestLayout();
            }
        }
        if (CandidateSettings.getInstance().isCloudEnabled() && isComposing2() && isCandidateAllowed() && shouldQueryCloud()) {
            scheduleCloudQuery();
        }
    }

    public List<CharSequence> getSuggestionList() {
        return pendingCandidates;
    }

    public void clearSuggestionList() {
        pendingCandidates = null;
    }

    /**
     * 获取联想候选词
     *
     * @return 联想候选词列表
     */
    public List<CharSequence> fetchSuggestions() {

        // This is the same list getSuggestionList hands out, so any caller still holding it sees
        // it emptied.
        if (pendingCandidates != null) {
            pendingCandidates.clear();
            pendingCandidates = null;
        }
        logBuffer.delete(0, logBuffer.length());

        String pinyin = null;
        if (candidateView != null) {
            // pinyin stays null only when there is no candidateView; otherwise a missing spelling
            // becomes "".
            pinyin = TextUtils.isEmpty(candidateView.getCurrDigitPinyinSpell()) ? "" : candidateView.getCurrDigitPinyinSpell();
        }
        if (SettingsStore.usePyCode()) {
            CharSequence selectedCode = candidateView.getSelectedStringPyCode();
            if (!TextUtils.isEmpty(selectedCode)) {
                // The selected code must be a String, or this cast throws.
                autoCorrectWord = (String) selectedCode;
            }
        } else {
            try {
                // A SpannableString is turned away before the cast. Any other non-String
                // CharSequence makes the cast throw, which the catch turns into "".
                autoCorrectWord = !TextUtils.isEmpty(pendingComposingText) && !(pendingComposingText instanceof SpannableString)
                        ? (String) pendingComposingText : "";
            } catch (Exception e) {
                e.printStackTrace();
                autoCorrectWord = "";
            }
        }

        if (Engine.getInstance().getSearchMode() == 1) {
            pinyin = Engine.getInstance().getPinyinSliceAt(engineIndex);
            // Commas are removed from the engine's spelling, so "ni,hao" becomes "nihao".
            if (!StringUtils.isEmpty(pinyin) && pinyin.contains(",")) {
                pinyin = pinyin.replaceAll(",", "");
            }
        }
        List suggestionList;
        if (isLatinMode() && hasLatinPrediction()) {
            // textBeforeCursor must be a String or null here, or this cast throws.
            suggestionList = engine.queryLatinPredict(autoCorrectWord, pinyin, (String) textBeforeCursor);
        } else {
            suggestionList = engine.queryCandidatesByPrefix(autoCorrectWord, pinyin, (String) textBeforeCursor);
        }
        // With the provider enabled, the unfiltered list stays available through getSuggestionList
        // while the filtered one is returned.
        if (candidateProvider.isEnabled()) {
            pendingCandidates = suggestionList;
            suggestionList = candidateProvider.filter(pendingCandidates);
        }

        logBuffer.delete(0, logBuffer.length());
        // These inputs are used up by each call, so they are cleared and a later call cannot reuse
        // stale context.
        textBeforeCursor = "";
        pendingComposingText = "";
        autoCorrectWord = "";
        return suggestionList;
    }

    /**
     * 去掉空白和空字符,只保留符合条件的字符
     */
    private void stripNonLetters() {
        // Appends to logBuffer, so logBuffer must be empty on entry; fetchSuggestions clears it
        // before and after use. Space chars and NUL are always dropped. If nothing is kept, the
        // result is "".
        if (!TextUtils.isEmpty(textBeforeCursor)) {
            int length = textBeforeCursor.length();
            for (int i = 0; i < length; i++) {
                if (Character.isSpaceChar(textBeforeCursor.charAt(i)) || textBeforeCursor.charAt(i) == '\0') {
                    continue;
                }
                if (StringUtils.isChinese(String.valueOf(textBeforeCursor.charAt(i)))) {
                    logBuffer.append(textBeforeCursor.charAt(i));
                }
            }
            textBeforeCursor = logBuffer.length() > 0 ? logBuffer.toString() : "";
        }
    }

    public void setShowContactHint(boolean show) {
        suggestionsUpdated = show;
    }

    private void showContactSuggestions(String suggestion, List<ContactDataLoader.Contact> suggestions) {
        ArrayList<CharSequence> ret = new ArrayList<CharSequence>();
        if (suggestions == null) {
            contactMatches = ContactDataLoader.getInstance().query(suggestion);
            // No match leaves the candidate bar untouched.
            if (contactMatches == null || contactMatches.size() == 0) {
                contactInfo = null;
                return;
            }
        } else {
            contactMatches = suggestions;
        }
        contactInfo = suggestion;

        candidateView.setIsShowContactInfo(true);
        String tip;
        // Only a single contact with a single phone gets an inline " label:number" tip, and
        // contactInfo is cleared. Any other case shows the generic string and keeps the query in
        // contactInfo.
        if (contactMatches.size() == 1) {
            if (contactMatches.get(0).getPhones().size() == 1) {
                contactInfo = null;
                tip = " " + contactMatches.get(0).getPhone(0).getLabel()
                        + ":"
                        + contactMatches.get(0).getPhone(0).getNumber();
            } else {
                tip = getResources().getString(R.string.show_contact_info);
            }
        } else {
            tip = getResources().getString(R.string.show_contact_info);
        }
        ret.add(tip);
        if (ret.size() != 0) {
            resetComposing();
            candidateView.showCandidates(ret, false, false, false);
            suggestionsUpdated = true;
        }
    }

    /**
     * 重置整个输入法的组合键相关参数
     */
    private void resetComposing() {
        this.lastCommittedText = null;
        this.lastKeyCode = 65535;
        this.resetPending = true;
        this.tokenCount = 0;
        this.candidatesShown = false;
        this.commitPending2 = false;
        this.clearPending = false;
        this.committing = false;
        this.autoSwitchPending = false;
        if (isPinyinInput(false, true)) {
            engine.setExtendedSearchFlag(false);
            if (isCandidateVisible()) {
                engine.removePinyinSegment(true);
                committedText.setLength(0);
            }
        }
        if (!this.composingEmpty) {
            composingBuffer.setLength(0);
            inputBuffer.clear();
            altState.clear();
            backupComposition.clear();
            composingIndex = 0;
            // The offset and char-code lists are kept only when keyPressRhythmSensitive is set, matching
            // the gated removeKeyPosition call when committing.
            if (keyPressRhythmSensitive) {
                candidateOffsets.clear();
                charCodeList.clear();
            }
            if (hasApostrophes()) {
                apostropheIndices.clear();
            }
            if (keyPressRhythmSensitive) {
                resetTiming(true);
            }
            resetComposition();
            if (isSymbolPanelMode()) {
                clearComposition();
            } else {
                loadSymbolsForPage(-1);
                showSuggestions(candidateList, false, false, false);
            }
            if (pendingUnlock) {
                pendingUnlock = false;
            }
            // Auto caps is turned off here unless pinyin input is active and locked; the keyboard
            // then gets its shift state set and its keys redrawn.
            if (this.autoCapsEnabled && (!isPinyinInput(true, true) || !this.isLocked)) {
                this.autoCapsEnabled = false;
                this.isLocked = false;
                engine.setSearchFlags(inputState.getMode());
                engine.setSearchFlags(1);
                ExtendedKeyboard keyboardShift = (ExtendedKeyboard) keyboardView.getKeyboard();
                keyboardShift.refreshKeys(true, true);
                keyboardView.invalidateKeyboardAll();
            }
        }
        setHwReady(false);
        refreshPinyinKeys(false);
        // candidateContainer2 must be non-null whenever candidatesChanged is set.
        if (candidatesChanged) {
            candidatesChanged = false;
            candidateContainer2.requestLayout();
        }
        if (candidateView != null) {
            if (isCandidateExpanded()) {
                ComposingManager.getInstance().setHidden(true);
            } else {
                ComposingManager.getInstance().setHidden(true);
            }
            CandidateLayout currentCandidateLayout = candidateView.getCandidateLayout();
            if (currentCandidateLayout != null) {
                currentCandidateLayout.setSymbolsMode(false);
            }
        }

    }

    private void clearComposition() {
        if (isSymbolPanelMode()) {
            // The flag is cleared first, so handleComposingInput always receives false here.
            symbolPanelLocked = false;
            handleComposingInput(symbolPanelLocked);
            panelIndex = -1;
            panelBuffer.setLength(0);
        }
    }
    // ---- piece .25 ----

    private void showSuggestions(List<CharSequence> list, boolean z, boolean z1, boolean z2) {
        // The candidates view is installed once, on the first call after needsCandidatesView is
        // set.
        if (needsCandidatesView) {
            setCandidatesView(candidateContainer2);
            needsCandidatesView = false;
        }
        CandidateView view = null;
        CandidateView view1 = candidateView;
        // The main candidate view is fed only while it shows suggestions in-page and is neither
        // locked nor collapsed.
        if (view1 != null && view1.getSuggestionsShownInPage() && !candidatesLocked && !candidatesCollapsed) {
            view = candidateView;
        }
        if (view != null) {
            view.showCandidates(list, z, z1, z2);
            if (isCandidateActive(true)) {
                view.setSelectedIndex(selectedCandidateIndex);
            }
        }
        VertCandidateAdapter bottomBar = this.vertCandidateAdapter;
        if (bottomBar != null) {
            // The selection goes to the bottom bar before its list, so the new list is drawn with
            // the current index.
            bottomBar.setSelectedIndex(selectedCandidateIndex);
            this.vertCandidateAdapter.setCandidates(list);
        }
        CandidateView view2 = candidateView;
        // The candidate layout is fed only while the view is not expanded.
        if (view2 != null && view2.getSuggestionsShownInPage() && !candidateView.isExpanded()) {
            CandidateLayout candidateLayout = candidateView.getCandidateLayout();
            if (candidateLayout != null) {
                candidateLayout.setItemsWithSelection(list, selectedCandidateIndex);
            }
        }
    }

    // True when the character right before or after the cursor is not part of the input alphabet.
    private boolean hasAdjacentNonWordChar() {
        // The check runs only when the engine is ready and inputTypeNoAutoCorrect is on; otherwise
        // the result is false.
        if (engine.isReady() && inputTypeNoAutoCorrect) {
            InputConnection currentInputConnection = getCurrentInputConnection();
            if (currentInputConnection == null) {
                return false;
            }
            CharSequence textBeforeCursor = currentInputConnection.getTextBeforeCursor(1, 0);
            CharSequence textAfterCursor = currentInputConnection.getTextAfterCursor(1, 0);
            // An empty side, at the start or end of the field, never counts as a non-word
            // character.
            if (!TextUtils.isEmpty(textBeforeCursor) && !isWordChar2(textBeforeCursor.charAt(0))) {
                return true;
            }
            if (!TextUtils.isEmpty(textAfterCursor) && !isWordChar2(textAfterCursor.charAt(0))) {
                return true;
            }
        }
        return false;
    }

    private boolean isTextBeforeCursor(InputConnection connection, CharSequence sequence) {
        // Compares exactly sequence.length() characters; a null from the connection does not equal
        // a non-null sequence.
        return TextUtils.equals(sequence, connection.getTextBeforeCursor(sequence.length(), 0));
    }

    // Replaces the last committed text with the typed text once; otherwise sends a plain delete key.
    public void revertCommittedWord(boolean z) {
        int length = composingBuffer.length();
        if (!autoCorrectReverted && length > 0) {
            InputConnection currentInputConnection = getCurrentInputConnection();
            if (currentInputConnection == null) {
                return;
            }
            // Set before any edit, so a second call for the same word falls through to the plain
            // delete branch.
            autoCorrectReverted = true;
            clearComposing(true);
            // The deletions and the commit run inside one batch edit, so the editor applies them
            // as a single change.
            currentInputConnection.beginBatchEdit();
            lastCharBeforeCursor = currentInputConnection.getTextBeforeCursor(1, 0);
            // The extra one-character delete runs before the window is read, so the window is
            // measured after it.
            if (z) {
                currentInputConnection.deleteSurroundingText(1, 0);
            }
            int committedLength = this.committedLength;
            // May return fewer than committedLength characters, or null, near the start of the
            // field. Null or empty deletes the full committedLength.
            CharSequence textBeforeCursor = currentInputConnection.getTextBeforeCursor(committedLength, 0);
            // Deletes the committed text, keeping one character when the first character of the
            // window is in the input alphabet. With committedLength 4 and that first character a
            // word character, 3 characters are removed.
            currentInputConnection.deleteSurroundingText(textBeforeCursor != null && textBeforeCursor.length() > 0
                    && isWordChar2(textBeforeCursor.charAt(0)) ? committedLength - 1 : committedLength, 0);
            commitText(currentInputConnection, composingBuffer);
            InputTracker.reset();
            currentInputConnection.endBatchEdit();
            processInput();
        } else {
            // 67 is KeyEvent.KEYCODE_DEL. Clearing lastCharBeforeCursor keeps a stale character
            // from the undo path out of later use.
            sendDownUpKeyEvents(67);
            lastCharBeforeCursor = null;
        }
    }

    protected String getInputAlphabet() {
        return wordSeparators;
    }

    public boolean isWordChar2(int primaryCode) {
        // The code is narrowed to a 16-bit char before lookup. getInputAlphabet() must not return
        // null here.
        return getInputAlphabet().contains(String.valueOf((char) primaryCode));
    }

    public boolean isSymbolChar(int primaryCode) {
        // sentenceSeparators must be non-null when this is called.
        return sentenceSeparators.contains(String.valueOf((char) primaryCode));
    }

    private void sendSpaceAndUpdate() {
        sendKeyChar(' ');
        // Caps state is recomputed because the space changes the text before the cursor.
        updateCapsState(getCurrentInputEditorInfo());
    }

    public boolean hasBufferedInput() {
        return inputBuffer.hasInput();
    }

    private void selectCandidateNav(boolean lastOne, boolean firstOne) {
        // Its callers (the languages reloaded, as by a restore, or the system locale changed) go
        // back to the first language; stepping on turned pinyin into English and stored "en".
        if (lastOne) {
            inputState.reset();
        } else if (firstOne) {
            inputState.previous();
        } else {
            inputState.reset();
        }
        refreshCandidates3();
    }

    public void selectWord(String text) {
        int idx = inputState.indexOf(text);
        selectCandidateAt(idx);
    }

    private void selectCandidateAt(int position) {
        // Negative or out-of-range positions are ignored, so no refresh happens for a word that
        // inputState does not hold.
        if (0 <= position && position < inputState.getCount()) {
            inputState.select(position);
            refreshCandidates3();
        }
    }

    private void refreshCandidates3() {
        // localeTag is read first, because the engine language, the locale and the persisted state
        // below all use it.
        localeTag = inputState.getLanguage();
        Engine.setStrokeModeNative(isStrokeMode());
        keyboardState.setAlternateMode(false);
        refreshKeyTextSize();
        engine.selectLanguage(localeTag);

        if (pendingSwitch) {
            pendingSwitch = false;
            pendingDelete = false;
        }
        if (isComposing()) {
            candidatesShown = false;
            lastCharIndex = -1;
            // No default word is pending for the new language.
            pendingText = null;
        }
        // Both layouts are read before setLanguageSwitcher and updateLayout run, then written
        // back. Whatever updateLayout does to them is replaced by the saved values.
        int portrait = keyboardState.getPortraitLayout();
        int landscape = keyboardState.getLandscapeLayout();
        keyboardState.setLanguageSwitcher(inputState);
        keyboardState.updateLayout(false, isFolded);
        keyboardState.setLayouts(portrait, landscape, composingEnabled && chineseMode2);
        applyLocale(localeTag);
        inputState.persist();
        // With skipKeyboardRefresh set, the locale is still applied and persisted; only the view
        // refresh and caps update are skipped.
        if (!skipKeyboardRefresh) {
            refreshInputState();
            if (!inputTypeNoAutoCorrect) {
                updateLanguageKey(true);
            }
            if (languageIndicatorOn && keyboardState.isAlphabetMode()) {
                ((ExtendedKeyboard) keyboardView.getKeyboard()).setLanguageIndicator(languageIndicatorOn);
            }

            updateCapsState(getCurrentInputEditorInfo());
            resetCandidateState();
        }
        if (candidateContainer2 != null) {
            candidateContainer2.requestLayout();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every preference change is ignored while inSettingsIntent is set.
        if (inSettingsIntent) {
            return;
        }
        if ("selected_languages".equals(key)) {
            inputState.load(sharedPreferences);
            localeTag = inputState.getLanguage();
            isShowingHint = true;
        } else if ("keyboard_theme_time".equals(key)) {
            ThemeManager.refreshTheme();
            // A fresh Rect is set before updatePopupBounds, so bounds from the previous theme do
            // not carry over.
            popupBounds = new Rect();
            updatePopupBounds();
            applyThemeChange();
            isRingerSilent = true;
            if (keyboardState != null) {
                keyboardState.reloadTheme();
            }

            if (SettingsStore.isNightMode()) {
                DrawableUtils.applyNightMode(ThemeManager.nightModeColor);
                refreshThemeViews();
            }

            if (candidateContainer2 != null && DrawableUtils.getApiLevel() < 14) {
                CandidateSettings.getInstance().refreshCandidates();
            }
        } else if ("geek_mode_night_mode_black_value".equals(key)) {
            DrawableUtils.applyNightMode(ThemeManager.nightModeColor);
            refreshThemeViews();
        } else if ("double_row_candidate_display".equals(key)) {
            if (isGeekMode() && secondaryCandidateView != null) {
                secondaryCandidateView.invalidateSuggestions();
            }
        } else if ("scene_sensitive_auto_hint".equals(key)) {
            ExtraFeatureManager.getInstance().setEnabled(SettingsStore.isSceneSensitiveHintOn());

        } else if ("scene_sensitive_experience_improvement".equals(key)) {
            // Each scene-sensitive level is enabled only when it and every level before it are on.
            // The status level needs all three.
            ExtraFeatureManager.getInstance().setEnabled(
                    SettingsStore.isSceneExperienceImprovementOn() && SettingsStore.isSceneSensitiveHintOn());
        } else if ("scene_sensitive_status".equals(key)) {
            ExtraFeatureManager.getInstance().setEnabled(
                    SettingsStore.isSceneSensitiveOn() &&
                            SettingsStore.isSceneExperienceImprovementOn() &&
                            SettingsStore.isSceneSensitiveHintOn());
        } else if ("geek_mode_candidate_word_size".equals(key)) {
            ThemeManager.candidateWordSize = SettingsStore.getGeekCandidateWordSize();
            CandidateView candidateView = this.candidateView;
            if (candidateView != null) {
                candidateView.updateTextSize();
            }
        } else if ("switch_on_search_suggestions".equals(key)) {
            currentPackageName = null;
        } else if ("expression_mode".equals(key)) {
            GifStorage.update(currentPackageName, this);
            if (!SettingsStore.isExpressionMode()) {
                CacheUtils.clear();
            }
        }

        // A separate check, so "sound_on" reaches the logger regardless of the chain above.
        if ("sound_on".equals(key)) {
            if (logger != null) {
                logger.reloadSettings();
            }
        }
    }

    // Vertical position for the gif popup, taken from the candidate container's window location.
    private void updateCandidateOffset() {
        int[] location = new int[2];
        candidateContainer2.getLocationInWindow(location);
        // Window y, less the GIF popup's height, plus the extra offset, so the popup sits on the
        // bar; with y 1200, height 414 and extra 0 this gives 786. Before layout, y is 0.
        gifPopYValue = location[1] - AssistPageManager.INSTANCE.getAssistPopHeight() + AuthManager.getInstance().getExtraOffset();
    }

    private void updateKeyTheme() {
        if (inputContainer != null && this.keyboardView != null) {
            if (ThemeManager.keyTextSizeDp > 0) {
                // Key text is scaled by the configured size over the default dimension; 80 px over
                // 40 px gives 2.
                densityScale =
                        DrawableUtils.dpToPx((float) ThemeManager.keyTextSizeDp) /
                                resources.getDimensionPixelSize(R.dimen.key_text_size_medium_large);
            } else {
                densityScale = 1.0f;
            }

            // refreshKeyTextSize already attaches the popup background while animating, so the
            // other branch attaches it only when it will not run.
            if (isAnimating) {
                refreshKeyTextSize();
            } else {
                attachPopupBackground(inputContainer);
            }

            // Holds the four paddings as values, not as a rectangle's corner coordinates.
            contentRect.set(
                    inputContainer.getPaddingLeft(),
                    inputContainer.getPaddingTop(),
                    inputContainer.getPaddingRight(),
                    inputContainer.getPaddingBottom());

            keyboardView.setPreviewKeepMinWidth(true);
            if (ThemeManager.isCustomFontEnabled()) {
                Typeface typeface =
                        FontManager.getInstance().getTypeface(true, false, true);
                keyboardView.setTypefaces(
                        typeface,
                        typeface,
                        FontManager.getInstance().getTypeface(false, false, false),
                        FontManager.getInstance().getSymbolTypeface());
            } else {
                Typeface typeface = FontManager.getInstance().getTypeface(true);
                this.keyboardView.setTypefaces(
                        typeface,
                        typeface,
                        FontManager.getInstance().getTypeface(false),
                        FontManager.getInstance().getSymbolTypeface());
            }

            keyboardView.setKeyBackgroundAlpha(keyBackgroundAlpha);
            keyboardView.setKeyBackgroundHasPadding(!ThemeLoader.hasNoKeyPadding());
            if (ThemeManager.keyBackground != null) {
                this.keyboardView.setKeyBackgrounds(ThemeManager.keyBackground, ThemeManager.keyBackgroundPressed);
            }
            VertCandidateAdapter bottomBar = this.vertCandidateAdapter;
            if (bottomBar != null) {
                candidateRecycler.setAdapter(bottomBar);
            }
        }
    }

    private void updatePopupLayout() {
        if (inputRootView != null) {
            CandidateRegionUtil.getInstance().setRegionHeight(isFullKeyboard() ? getKeyboardHeightMin() : getCandidateHeightPx2());
            if (candidateContainer2 != null) {
                attachPopupBackground(candidateContainer2.getCandidateAndGoldParent());
            }

            candidateBounds.set(0, 0, 0, 0);
        }
        if (candidateView != null) {
            candidateContainer2.requestLayout();
            secondaryCandidateView.updateHeight();
        }
    }

    void refreshKeyTextSize() {
        // Does nothing unless views exist and isAnimating is true. Callers outside animation rely
        // on attachPopupBackground instead.
        if (inputContainer == null || this.keyboardView == null || !isAnimating) {
            return;
        }

        // Text sizes are reset only for keyboard types 1 and 2 and the nine-key, stroke and
        // handwriting modes. Other layouts keep their current sizes.
        if (keyboardState.getKeyboardType() == 2 ||
                keyboardState.getKeyboardType() == 1 ||
                isNineKeyMode(true) ||
                isStrokeMode(true) ||
                isHandwritingMode(true)) {
            this.keyboardView.setKeyTextSize(getKeyTextSize(false, false));
            this.keyboardView.setLabelTextSize(getKeyTextSize(false, true));
        }

        ThemeLoader.applyKeySizes();
        attachPopupBackground(inputContainer);
        this.keyboardView.invalidateKeyboardAll();
    }

    private void applyThemeChange() {
        updateKeyTheme();
        updatePopupLayout();

        KeyBoardPopupWindowManager.Companion.getInstance().hidePopupWindowVoice();

        CandidateSettings.getInstance().refreshTheme();
    }

    @Override
    public void onKeyPressAt(int primaryCode, int x, int y) {
        // Reset on every press. It becomes 1 only for code -5 while composing text exists.
        anchorOffset = 0;
        if (primaryCode == -5 && composingBuffer.length() > 0) {
            anchorOffset = 1;
        }
        getLogger().logKeyPress(isVoiceOutputActive(primaryCode),
                    shouldCommitChar(primaryCode), candidatesSuppressed);
        SoundManager.getInstance().onKeyPress(isVoiceOutputActive(primaryCode));
    }

    @Override
    public void onGestureStart() {
        KeyBoardPopupWindowManager.Companion.getInstance().setVoiceCancel();
    }

    @Override
    public void onKeyRelease(int primaryCode) {
        // Any key release ends a showing space-voice popup: recording stops and the popup either
        // finishes or hides.
        if (KeyBoardPopupWindowManager.Companion.getInstance().getMIsSpaceVoicePopShowing() &&
                KeyBoardPopupWindowManager.Companion.getInstance().getMVoiceInputPopupWindow() != null) {
            KeyBoardPopupWindowManager.Companion.getInstance().getMVoiceInputPopupWindow().stopRecording();
            if (!KeyBoardPopupWindowManager.Companion.getInstance().getMVoiceInputPopupWindow().isCancelled()) {
                KeyboardSessionState.getInstance().finishVoice();
                // clearRunnable runs 500 ms after the voice result is finished.
                uiHandler.postDelayed(clearRunnable, 500L);
            } else {
                KeyBoardPopupWindowManager.Companion.getInstance().hidePopupWindowVoice();
            }
        }
        // For -206 the keyboard's onKeyReleased is skipped after the state reset.
        if (primaryCode == -206) {
            anchorOffset = 0;
            keyReleaseState = 0;
            return;
        }

        ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
        keyboard.onKeyReleased();
    }

    private void updateSilentMode() {
        // The AudioManager is fetched once and reused.
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }

        if (this.audioManager != null) {
            try {
                // Any ringer mode other than normal, including vibrate, counts as silent.
                ringerStateListener.mSilentMode = this.audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean shouldCommitChar(int primaryCode) {
        // These codes always pass, regardless of buffer length or inputBlocked.
        if (primaryCode == -103 ||
                primaryCode == -1 ||
                primaryCode == 10 ||
                primaryCode == -6 ||
                primaryCode == -5 ||
                primaryCode == -4) {
            return true;
        }
        // Non-control keys are accepted only while the buffer is shorter than the limit and input
        // is not blocked. Folded, 127 buffered chars passes and 128 does not; unfolded, the cut is
        // at 64. A null buffer counts as empty.
        int limit = isSeparatorPending() ? MAX_COMPOSED_LIMIT : MAX_COMPOSED_LIMIT_NO_PENDING;
        CharSequence buffer = inputBuffer.getText();
        return (buffer == null || buffer.length() < limit) && !inputBlocked;
    }

    private boolean isVoiceOutputActive(int primaryCode) {
        // True only while typing and the ringer is not silenced.
        return isTyping && !ringerStateListener.mSilentMode;
    }

    private void handleSetupWizardEvent(String event) {
        if (event == null) {
            return;
        }
        switch (event) {
        case "com.android.setupwizard:ShowTutorial":
            // A new tutorial is scheduled only when none exists.
            if (tutorial == null) {
                scheduleTutorialShow();
            }
            break;
        case "com.android.setupwizard:HideTutorial":
            // The reference is dropped only when close() reports success.
            if (tutorial != null && tutorial.close()) {
                clearTutorial();
            }
            break;
        }
    }

    private void scheduleTutorialShow() {
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(1), 500L);
    }

    void clearTutorial() {
        tutorial = null;
    }

    private void updateShiftState() {
        hasPendingUpdate = candidateProvider != null && candidateProvider.isEnabled();
        autoCapture =
                (autoCompleteEnabled || quickFixesEnabled)
                        && !capsLockOn
                        && hasPendingUpdate;

        // 2 when auto-complete is on, 1 when only quick fixes are on, and 0 when autoCapture is
        // off. Caps lock, a missing handler or an unavailable one all turn autoCapture off. This
        // matches the 0/1/2 range noted on candidateCount.
        candidateCount = autoCapture ? (autoCompleteEnabled ? 2 : 1) : 0;
        if (candidateProvider != null) {
            candidateProvider.setMode(candidateCount);
        }
    }

    private void updateLanguageState(Locale locale) {
        if (candidateProvider == null) {
            return;
        }
        // languageCode must be non-null and at least two characters long, or substring throws.
        // Only the first two letters are compared, so "en_US" matches a locale whose language is
        // "en".
        boolean isEnglish = locale.getLanguage().equalsIgnoreCase(languageCode.substring(0, 2));
        candidateProvider.setEnabled(isEnglish && quickFixesEnabled);
    }

    public void openSettings() {
        launchActivityWithAd(SettingMiYuAct.class, 4);
    }

    public void openLowVersionPage() {
        // Opens nothing unless the device counts as a low API version.
        if (!DeviceUtils.isLowApiVersion()) return;
        final Intent intent = new Intent(this, LowVersionApiMiYuAct.class);
        // Required when starting an activity from a service, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }
    // ---- piece .26 ----

    public void launchActivityTyped(Class<? extends Activity> clazz, boolean noHistory, int tab) {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        CandidateViewTopContainer container = candidateContainer2;
        if (container != null) {
            // The whole candidate region is disabled before the keyboard closes and the activity
            // launches.
            container.setWholeRegionDisable(true);
        }

        closeKeyboard();
        Intent intent = new Intent(this, clazz);
        intent.putExtra("com.brinotro.chocolateime.extra_external", true);
        intent.putExtra("show.splash", false);
        intent.putExtra("extra_from_where", "key_board");
        intent.putExtra("type", tab);

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context.
        // CLEAR_TOP together with SINGLE_TOP reuses a running instance instead of stacking a new
        // one.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP;

        // With no history, the activity leaves the back stack once the user navigates away.
        if (noHistory) {
            flags |= Intent.FLAG_ACTIVITY_NO_HISTORY;
        }

        intent.addFlags(flags);
        ActivityLauncher.launch(this, intent);
    }

    public void launchActivityWithAd(Class<? extends Activity> clazz, int tab) {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        CandidateViewTopContainer container = candidateContainer2;
        if (container != null) {
            container.setWholeRegionDisable(true);
        }

        closeKeyboard();
        Intent intent = new Intent(this, clazz);
        intent.putExtra("com.brinotro.chocolateime.extra_external", true);
        intent.putExtra("show.splash", false);
        intent.putExtra("extra_from_where", "key_board");
        intent.putExtra("type", tab);
        intent.putExtra("extra_show_ad", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityLauncher.launch(this, intent);
    }

    public void launchActivity(Class<? extends Activity> clazz) {
        // Tab 4 is the default page. launchActivityTyped checks the click (a second check in the
        // same moment would count as a fast second click).
        launchActivityTyped(clazz, false, 4);
    }

    public void openThemeManager() {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        CandidateViewTopContainer container = candidateContainer2;
        if (container != null) {
            container.setWholeRegionDisable(true);
        }

        closeKeyboard();
        ActionRouter.Companion.openThemeManager(this);
    }

    public void openPanelDelayed() {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        // The panel opens right away. Disabling the candidate region and closing the keyboard
        // follow 500 ms later on the main handler. The field is read again when the delayed task
        // runs.
        com.ralberen.keyboard.util.MainHandler.get().postDelayed(() -> {
            if (candidateContainer2 != null) {
                candidateContainer2.setWholeRegionDisable(true);
            }
            closeKeyboard();
        }, 500);

        ActionRouter.Companion.openPanel(this);
    }

    public void openThemeCustomize() {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        CandidateViewTopContainer container = candidateContainer2;
        if (container != null) {
            container.setWholeRegionDisable(true);
        }

        closeKeyboard();
        Intent intent = new Intent(this, ThemeCustomizeMiYuAct.class);
        intent.putExtra("extra_from_where", "key_board");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void openSettingsPanel() {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        // Any failure while routing to settings is reported rather than thrown back to the caller.
        try {
            if (candidateContainer2 != null) {
                candidateContainer2.setWholeRegionDisable(true);
            }

            closeKeyboard();
            ActionRouter.Companion.openSettings(this);
        } catch (Exception e) {
            BugTagsManager.getInstance().sendException(e);
        }
    }

    public void openInputSettings() {
        if (!BizUtils.isClickAllowed()) {
            return;
        }
        // Same ordering as openPanelDelayed: the settings activity starts first, and the keyboard
        // closes 500 ms later.
        com.ralberen.keyboard.util.MainHandler.get().postDelayed(() -> {
            if (candidateContainer2 != null) {
                candidateContainer2.setWholeRegionDisable(true);
            }
            closeKeyboard();
        }, 500);

        Intent intent = new Intent(this, InputRelatedMiYuAct.class);
        intent.putExtra("intent_extra_index", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    // Returns 0 when the preset data version is unchanged, 1 after an upgrade and -1 after a downgrade.
    private int checkPresetDataVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int action = -1;
        int oldVersion = prefs.getInt("preset_user_data_version", -1);
        int newVersion = PresetDataVersion.getVersion();
        if (oldVersion != newVersion) {
            engine.setUserDataLoaded(true);
            // commit() writes synchronously, so the new version is on disk before the result is
            // returned. Later calls then report 0.
            prefs.edit().putInt("preset_user_data_version", newVersion).commit();
            // Inside this branch the versions differ, so "<=" is effectively "<". A missing key
            // reads as -1, so a first run counts as an upgrade whenever the current version is
            // above -1. A downgrade keeps action at -1, but the new version is still stored.
            if (oldVersion <= newVersion) {
                action = 1;
            }
        } else {
            action = 0;
        }
        return action;
    }

    public void setKeyboardVisible(boolean visible) {
        this.isTyping = visible;
    }

    public void setCapsLocked(boolean locked) {
        this.capsLocked = locked;
    }

    /**
     * This reads the static resources field and the inputState field, so both must be set before
     * this method is called.
     */
    private void loadPreferences() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        capsLocked = SettingsStore.isCapsLockEnabled();
        isTyping = SettingsStore.isTypingEnabled();
        this.autoCapSetting = prefs.getBoolean("auto_cap", true);
        quickFixesEnabled = prefs.getBoolean("quick_fixes", true);
        prefs.getBoolean("has_used_voice_input", false);
        prefs.getBoolean("has_used_voice_input_unsupported_locale", false);
        Engine.setNeedTransSc2TcNative(SettingsStore.isTcInputSwitcherOn());
        showSuggestionsEnabled = prefs.getBoolean("show_suggestions", true);
        smartEnglishAutoSpace = prefs.getBoolean("smart_english_auto_add_space", true);
        autoSpaceEnabled = smartEnglishAutoSpace;
        autoPunctuationEnabled = prefs.getBoolean("auto_show_punctuations", true);
        committing = false;
        keyPressRhythmSensitive = prefs.getBoolean("key_press_rhythm_sensitive", false);

        // English mode always forces this flag on and ignores the multitap preference.
        if (isEnglishMode()) {
            multitapShowCandidate = true;
        } else {
            multitapShowCandidate = prefs.getBoolean("multitap_show_candidate", true);
        }

        // Stored mode 0 becomes 1, stored 1 (the default) becomes 10, and anything else becomes 0.
        // Since isAssociationEnabled() needs a value above 1, only stored mode 1 turns association
        // on.
        int mode = prefs.getInt("association_mode", 1);
        if (mode == 0) {
            associationMode = 1;
        } else if (mode == 1) {
            associationMode = 10;
        } else {
            associationMode = 0;
        }

        boolean autoCorrectDefault = resources.getBoolean(R.bool.enable_autocorrect);
        // Auto-complete is enabled only while suggestions are shown, whatever the auto_complete
        // preference says.
        autoCompleteEnabled = prefs.getBoolean("auto_complete", autoCorrectDefault) & showSuggestionsEnabled;
        updateShiftState();
        updateLanguageState(resources.getConfiguration().locale);
        this.inputState.load(prefs);
        localeTag = this.inputState.getLanguage();
        // This is set only when smart candidates are enabled, the language is "zh_CN" and the
        // input type is 2.
        candidateCleared = SettingsStore.isSmartCandidateEnabled() && "zh_CN".equals(localeTag) && this.inputType == 2;
    }

    public static float getCurrentScale() {
        // Both bounds are 0, so this always returns the raw scale.
        return clampScale(0.0f, 0.0f);
    }

    public boolean isAssociationEnabled() {
        return associationMode > 1;
    }

    public static float clampScale(float min, float max) {
        float result = currentTextScale;
        // A bound of zero or less turns that side off. If max is below min, the scale comes back
        // unclamped. With scale 1.5, min 0.8 and max 1.2, the result is 1.2.
        if (max >= min) {
            if (min > 0.0f && result < min) {
                result = min;
            }
            if (max > 0.0f && currentTextScale > max) {
                result = max;
            }
        } else {
            result = currentTextScale;
        }
        return result;
    }

    private boolean applyGeekSettings() {
        if (GeekMiYuAct.Companion.isAnimationChanged()) {
            // Each change flag is cleared as soon as it is seen, so the next call does not reapply
            // the same change.
            GeekMiYuAct.Companion.clearAnimationChanged();
            BaseAnimDrawable popup = activePopup;
            if (popup != null) {
                popup.applyParams(GeekMiYuAct.Companion.getStarRotateSpeed(),
                    GeekMiYuAct.Companion.getStarMaxNum(), GeekMiYuAct.Companion.getStarRotateAngle());
            }
        }

        if (GeekMiYuAct.Companion.isKeyStyleChanged()) {
            GeekMiYuAct.Companion.clearKeyStyleChanged();
            clickCount = 0;
            bottomInset2 = 0;
            int style = GeekMiYuAct.Companion.getKeyboardFontSize();
            boolean needsRefresh = false;

            if (composingStart != style) {
                composingStart = style;
                // Multiplying by 1.0f forces float division, so a style of 24 gives a scale of 1.2
                // and 20 gives 1.0. With integer division, 24/20 would truncate to 1.
                currentTextScale = composingStart * 1.0f / 20;
                needsRefresh = true;
            }

            // Key and label text sizes are reapplied whenever the key style flag is set, even if
            // the scale did not change.
            if (keyboardView != null) {
                keyboardView.setKeyTextSize(getKeyTextSize(false, false));
                keyboardView.setLabelTextSize(getKeyTextSize(false, true));
                keyboardView.invalidateKeyboardAll();
            }

            int alpha = ThemeManager.alphaValue;
            if (keyBackgroundAlpha != alpha) {
                keyBackgroundAlpha = alpha;
                if (keyboardView != null) {
                    keyboardView.setKeyBackgroundAlpha(keyBackgroundAlpha);
                }
                if (handwritingView != null) {
                    handwritingView.setKeyBackgroundAlpha(alpha);
                }
                if (secondaryCandidateView != null) {
                    secondaryCandidateView.setBackgroundAlpha(alpha);
                }
                if (candidateContainer2 != null) {
                    candidateContainer2.setBackgroundAlpha(alpha);
                }
                needsRefresh = true;
            }

            boolean keyHints = GeekMiYuAct.Companion.isKeyHintShown();
            boolean keyBorders = GeekMiYuAct.Companion.isKeyBorderShown();
            if (showKeyHints != keyHints || showKeyBorders != keyBorders) {
                showKeyHints = keyHints;
                showKeyBorders = keyBorders;
                needsRefresh = true;
            }

            Drawable bg = ThemeManager.getKeyboardBackground();
            int keyboardMode = ThemeManager.keyboardMode;
            // A new background or keyboard mode is pushed to all five shared theme drawables. Then
            // both container backgrounds are reattached so they pick up the change.
            if (isBackgroundChanged(bg) || activeIndex != keyboardMode) {
                keyBackground = bg;
                activeIndex = keyboardMode;

                BaseAnimDrawable activity = ThemeManager.candidateKeyboardView;
                if (activity != null) {
                    activity.setBackgroundDrawable(bg);
                    activity.setKeyboardMode(keyboardMode);
                }

                BaseAnimDrawable dialog = ThemeManager.popupKeyboardView;
                if (dialog != null) {
                    dialog.setBackgroundDrawable(bg);
                    dialog.setKeyboardMode(keyboardMode);
                }

                BaseAnimDrawable picker = ThemeManager.symbolKeyboardView;
                if (picker != null) {
                    picker.setBackgroundDrawable(bg);
                    picker.setKeyboardMode(keyboardMode);
                }

                BaseAnimDrawable why = ThemeManager.currentKeyboardView;
                if (why != null) {
                    why.setBackgroundDrawable(bg);
                    why.setKeyboardMode(keyboardMode);
                }

                BaseAnimDrawable send = ThemeManager.settingsKeyboardView;
                if (send != null) {
                    send.setBackgroundDrawable(bg);
                    send.setKeyboardMode(keyboardMode);
                }

                if (inputContainer != null) {
                    attachPopupBackground(inputContainer);
                }
                if (candidateContainer2 != null) {
                    attachPopupKeyboardBackground(candidateContainer2.getCandidateAndGoldParent());
                }
            }

            boolean keyboardFontEn = GeekMiYuAct.Companion.isKeyboardFontEn();
            boolean keyboardFontCn = GeekMiYuAct.Companion.isKeyboardFontCn();
            if (isHalfWidth != keyboardFontEn || isKeyboardFontCn != keyboardFontCn) {
                isHalfWidth = keyboardFontEn;
                isKeyboardFontCn = keyboardFontCn;
                updateLanguageState(FontUtils.getLocale());
                needsRefresh = true;
            }

            // The custom-word popup typeface is refreshed on every key style change, whether or
            // not a keyboard refresh follows.
            KeyBoardPopupWindowManager.Companion.getInstance().updateAddCustWordPopupActiveTypeface();
            if (needsRefresh) {
                refreshKeyboard();
                // This returns true only when a keyboard refresh was triggered.
                return true;
            }
        }
        return false;
    }

    private void updateCandidateLayout() {
        if (candidateView == null) {
            return;
        }
        if (GeekMiYuAct.Companion.isCandidateStyleChanged()) {
            GeekMiYuAct.Companion.clearCandidateStyleChanged();
            clickCount = 0;
            bottomInset2 = 0;
            candidateView.resetLayout();
            Engine.configureCandidates(false, false,
                GeekMiYuAct.Companion.getCandidateTextSize(),
                GeekMiYuAct.Companion.getCandidateSpacing());
            // The association switches of the candidate settings go to the engine.
            Engine.initEngineFlags(GeekMiYuAct.Companion.showGifAssociation(), false, GeekMiYuAct.Companion.showSymbolAssociation(), false);

            cloudTriggerSpeed = GeekMiYuAct.Companion.getCloudTriggerSpeed();
            cloudPinyinLength = GeekMiYuAct.Companion.getCloudPinyinLength();
            // The cloud delay never falls below cloudTriggerDelay. A trigger speed of 350 gives
            // 400, and 500 gives 500.
            cloudDelayDefault = Math.max(cloudTriggerDelay, cloudTriggerSpeed);
            cachedMode = GeekMiYuAct.Companion.getCandidateMode();
            boolean needsAdjustment = false;
            // Special mode applies only when it is both supported and selected.
            boolean specialMode = GeekMiYuAct.Companion.isSpecialModeSupported()
                && GeekMiYuAct.Companion.isSpecialModeSelected();

            if (isSpecialMode != specialMode) {
                needsAdjustment = true;
            }

            if (!needsAdjustment) {
                int height = inputView2.getHeight();
                // From Android P on, the gold task view height is counted, so the comparison uses
                // the same total as the target input heights.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    height += getGoldTaskViewHeight();
                }
                int normalHeight = getNormalInputHeight();
                int specialHeight = getSpecialInputHeight();
                if (isSpecialMode) {
                    needsAdjustment = (height != specialHeight);
                } else {
                    needsAdjustment = (height != normalHeight);
                }
            }

            boolean specialSupported = GeekMiYuAct.Companion.isSpecialModeSupported();
            boolean specialSelected = GeekMiYuAct.Companion.isSpecialModeSelected();
            // The raw supported and selected flags are tracked separately from their combination.
            // A change to either one forces a relayout, even when the combined special mode is
            // unchanged.
            if (isComposing != specialSupported || composingEnabled != specialSelected) {
                isComposing = specialSupported;
                composingEnabled = specialSelected;
                needsAdjustment = true;
            }

            if (needsAdjustment) {
                isSpecialMode = specialMode;
                int targetHeight = isSpecialMode ? getSpecialInputHeight() : getNormalInputHeight();
                KeyboardOffsetUtil.applyCandidateHeight(targetHeight);
                bottomInset2 = 0;
                if (inputContainer != null) {
                    attachPopupBackground(inputContainer);
                }
                if (candidateContainer2 != null) {
                    attachPopupKeyboardBackground(candidateContainer2.getCandidateAndGoldParent());
                }
            }
        }
    }

    public boolean checkPreviewMode(boolean silent) {
        // A preview index of 0 or more means a geek preview is active. In that case the toast is
        // shown unless silent is set.
        if (GeekModeSpecialSettingsMiYuAct.getCurrentMode() >= 0) {
            if (!silent) {
                DrawableUtils.showToast(getApplicationContext(), getString(R.string.geek_hint_preview_mode), Toast.LENGTH_SHORT);
            }
            return true;
        }
        return false;
    }

    public void attachPopupBackground(View target) {
        BaseAnimDrawable background = ThemeManager.candidateKeyboardView;
        BaseAnimDrawable source = activePopup;
        boolean result = false;

        if (source != null) {
            // If the drawable is already the active one, it is paused here and its animation is
            // not re-armed below. It is then resumed, so reattaching the same background does not
            // restart its animation.
            if (source.equals(background)) {
                background.setRunning(false);
                result = true;
            }
            // The previous drawable's animation is stopped before another one takes its place.
            activePopup.setItems(false, null);
        }

        activePopup = background;
        updatePopupBounds();
        if (background != null) {
            int height = getCandidateHeight();
            background.setDrawBounds(popupBounds);
            background.setOffset(anchorX,
                    anchorY - (height - HandwriteManager.getInstance().getDefaultMode()));
            DrawableUtils.prepareDrawable(background);
            target.setBackground(background);
            int width = DrawableUtils.getScreenSize(getApplicationContext())[0];
            // The canvas covers the full screen width and the combined candidate and keyboard
            // height. One drawable spans both areas.
            background.setCanvasSize(width, height + getKeyboardViewHeight());
            background.setItems(!result, ThemeManager.themeItems);
            refreshPopupBackground();
            if (result) {
                background.setRunning(true);
            }
        }

        Rect padding = new Rect();
        Drawable keyboard = ThemeManager.getKeyboardBackground();
        if (keyboard != null) {
            keyboard.getPadding(padding);
            target.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }

        // This Rect holds the four padding values, not view coordinates: right and bottom are
        // padding widths.
        contentRect.set(target.getPaddingLeft(), target.getPaddingTop(), target.getPaddingRight(), target.getPaddingBottom());
    }

    public void setPopupVisible(boolean visible) {
        BaseAnimDrawable popup = activePopup;
        if (popup != null) {
            popup.setRunning(visible);
        }
    }

    private void refreshPopupBackground() {
        BaseAnimDrawable popup = activePopup;
        if (popup != null) {
            popup.setChildren(ThemeManager.popupKeyboardView,
                    ThemeManager.symbolKeyboardView,
                    ThemeManager.currentKeyboardView,
                    ThemeManager.settingsKeyboardView);
        }
    }

    public void attachPopupKeyboardBackground(View target) {
        BaseAnimDrawable candidate = ThemeManager.popupKeyboardView;
        // Geek mode shifts the drawable by the difference between the expanded and normal top
        // heights. Otherwise there is no shift.
        int offset = isGeekMode() ? expandedTopHeight - normalTopHeight : 0;

        updatePopupBounds();
        if (candidate != null && target != null) {
            candidate.setOffset(anchorX, anchorY - offset);
            candidate.setDrawBounds(popupBounds);
            DrawableUtils.prepareDrawable(candidate);
            target.setBackground(candidate);
        }
        refreshPopupBackground();
    }
    // ---- piece .27 ----

    public void updatePopupBackground(View view, boolean isKeyboardView) {
        if (ThemeManager.customBackgroundEnabled) {
            updatePopupBounds();
            BaseAnimDrawable background = ThemeManager.symbolKeyboardView;
            // This runs before the null check, so it happens even when no custom background
            // drawable exists.
            refreshPopupBackground();
            if (background == null) {
                return;
            }

            DrawableUtils.prepareDrawable(background);
            if (R.id.popup_root == view.getId()) {
                // The popup root's background is extended downwards by this difference. For
                // example, a 200 px container, a 150 px bar and a 10 px bottom offset add 60 px
                // below the cached bounds.
                int heightDiff = this.candidateContainer2.getHeight() - CandidateSettings.getInstance().getBarHeight()
                        + AssistPageManager.INSTANCE.getBottomOffset();
                background.setDrawBounds(new Rect(popupBounds.left, popupBounds.top, popupBounds.right, popupBounds.bottom + heightDiff));
            } else {
                background.setDrawBounds(popupBounds);
            }

            if (!isKeyboardView) {
                // The offset shifts the shared background so the part drawn in this view lines up
                // with the keyboard's part. It is measured from the static anchor less the left
                // width offset.
                background.setOffset(anchorX - KeyboardOffsetUtil.getLeftWidthOffset(),
                        anchorY - (getCandidateHeight() - HandwriteManager.getInstance().getDefaultMode()));
            } else {
                background.setOffset(anchorX - KeyboardOffsetUtil.getLeftWidthOffset(), anchorY - computeKeyboardOffset());
            }

            view.setBackgroundDrawable(background);
        }

        // This runs whether or not custom backgrounds are enabled, so a theme update always
        // reattaches the candidate area background.
        if (ThemeManager.isThemeUpdated() && this.findTopContainer() != null) {
            this.attachPopupBackground(this.findTopContainer().getCandidateAndGoldParent());
            this.findTopContainer().getCandidateAndGoldParent().requestLayout();
        }
    }

    private int computeKeyboardOffset() {
        // Only geek mode yields a non-zero offset.
        return isGeekMode() ? keyboardHeightMin - baseWidth : 0;
    }

    public boolean isBackgroundChanged(Drawable background) {
        // Any different reference counts as a change, even if equals() would call the two
        // drawables equal. Two nulls count as unchanged.
        return keyBackground != background || keyBackground != null && background != null && !keyBackground.equals(background);
    }

    public static Rect getPopupBounds() {
        return popupBounds;
    }

    public static void resetPopupBounds() {
        popupBounds = new Rect();
        updatePopupBounds();
    }

    public static void updatePopupBounds() {
        if (isLargeScreen()) {
            Rect current = popupBounds;
            // On large screens the width can change, for example on rotation. A new empty Rect
            // forces the recompute below whenever the cached right edge no longer matches the
            // screen width.
            if (current != null && current.right != AppContext.screenWidth) {
                popupBounds = new Rect();
            }
        }

        // The cached bounds are recomputed only when empty, after a theme update, or when the
        // service asks for it; otherwise the previous rectangle is kept.
        if (popupBounds.isEmpty() || ThemeManager.isThemeUpdated() || getInstance().needsBackgroundUpdate()) {
            Drawable background = ThemeManager.getKeyboardBackground();
            if (background == null) {
                // Without a keyboard background the cached bounds are left as they were, which may
                // be empty.
                return;
            }

            Rect bounds = new Rect();
            // getPadding writes the drawable's padding into bounds. The same Rect is then reused
            // as the output rectangle, so every field is overwritten in both scaling branches.
            background.getPadding(bounds);
            // The padding is added to the view height. When handwriting is enabled, its extra
            // height plus a fixed 20 px is added too. All of this feeds totalHeight, so changing
            // it moves the background crop.
            int keyboardHeight = getKeyboardViewHeight() + bounds.top + bounds.bottom
                    + (HandwriteManager.getInstance().isHandwriteEnabled() ? HandwriteManager.getInstance().getExtraHeight() + 20 : 0);
            int candidateHeight = getCandidateHeight();
            int bgIntrinsicWidth = background.getIntrinsicWidth();
            int bgIntrinsicHeight = background.getIntrinsicHeight();
            int screenWidth = AppContext.screenWidth;
            int totalHeight = candidateHeight + keyboardHeight;
            if (bgIntrinsicWidth > 0 && bgIntrinsicHeight > 0) {
                // Scale the background so it covers the whole area, centred on the overflowing side
                int widthProduct = bgIntrinsicWidth * totalHeight;
                int heightProduct = screenWidth * bgIntrinsicHeight;
                // Worked example with a 1080x600 background, a 1080 px screen and a total height
                // of 800: widthProduct is 864000 and heightProduct is 648000, so height governs;
                // the scaled width is 1440 and left is -180, so the image overflows 180 px on each
                // side.
                if (widthProduct > heightProduct) {
                    bounds.top = 0;
                    bounds.bottom = totalHeight;
                    int scaledWidth = widthProduct / bgIntrinsicHeight;
                    bounds.left = (screenWidth - scaledWidth) / 2;
                    bounds.right = bounds.left + scaledWidth;
                } else {
                    bounds.left = 0;
                    bounds.right = screenWidth;
                    int scaledHeight = heightProduct / bgIntrinsicWidth;
                    bounds.top = (totalHeight - scaledHeight) / 2;
                    bounds.bottom = bounds.top + scaledHeight;
                }
            } else {
                // A background with no intrinsic size, such as a plain colour, is stretched to
                // exactly screen width by candidate plus keyboard height.
                bounds = new Rect(0, 0, screenWidth, totalHeight);
            }

            // set() mutates the shared static Rect in place, so callers holding the result of
            // getPopupBounds see the new values. resetPopupBounds instead swaps in a new instance.
            popupBounds.set(bounds);
        }

    }

    public void refreshThemeViews() {
        if (ThemeManager.hasPendingRefresh()) {
            ThemeManager.refreshTheme();
            InputContainerView inputContainer = this.inputContainer;
            if (inputContainer != null) {
                this.attachPopupBackground(inputContainer);
            }

            CandidateViewTopContainer container = this.candidateContainer2;
            if (container != null) {
                this.attachPopupBackground(container.getCandidateAndGoldParent());
            }

        }
    }

    public static int getCandidateHeight() {
        return (isCustomMode() ? getKeyboardHeightMin() : baseWidth - getCandidateHeightPx() + HandwriteManager.getInstance().getDefaultMode())
                + (getInstance().getGoldTaskView() != null && getInstance().getGoldTaskView().getVisibility() != View.GONE ? getGoldTaskViewHeight() : 0);
    }

    private void loadPunctuationSets() {
        // Each set is filled only while empty, so this is a one-time load. Tab is the separator,
        // and repeated entries collapse in the set.
        if (this.addedWords.isEmpty()) {
            String[] split = "!\t\"\t'\t,\t-\t.\t/\t:\t;\t?\t@\t_\t()\t[]\t{}\t<>\t''\t\"\"".split("\\t");
            int length = split.length;

            for (int i = 0; i < length; ++i) {
                this.addedWords.add(split[i]);
            }
        }

        if (this.ignoredWords.isEmpty()) {
            String symbols = resources.getString(R.string.suggested_punctuations_en_new);
            String[] punctuations = symbols.split("\\t");

            for (String punctuation : punctuations) {
                this.ignoredWords.add(punctuation);
            }
        }

    }

    public boolean isSuggestedPunctuation(String element) {
        return this.ignoredWords.contains(element);
    }

    private void loadChinesePunctuations() {
        String[] punctuations;
        if (this.autoDeleteWords.isEmpty()) {
            punctuations = "\u3002\t\uff0c\t\u3001\t\uff1a\t\uff1b\t\u2014\u2014\t\uff1c\uff1e\t\uff3b\uff3d\t\u300c\u300d\t\u300e\u300f\t\uff1f\t\uff01\t\uff08\uff09\t\u201c\u201d\t\u300a\u300b\t\u2026\u2026\t\u2018\u2019\t\u3008\u3009"
                    .split("\\t");

            for (String punctuation : punctuations) {
                this.autoDeleteWords.add(punctuation);
            }
        }

        if (this.chineseSymbols.isEmpty()) {
            String symbols = resources.getString(R.string.symbols_page_chinese);
            punctuations = symbols.split("\\t");

            for (String symbol : punctuations) {
                this.chineseSymbols.add(symbol);
            }
        }

    }

    private void loadSuggestionList() {
        try {
            this.firstCandidates = CommonSymbolStore.getInstance().getSymbols();
            List<String> labelList = KeyLabelProvider.getInstance().getLabelList(3);
            List<String> existingCandidates = new ArrayList<>();
            if (labelList != null && labelList.size() > 0) {
                int insertPos = CommonSymbolStore.insertPosition;
                // In wide layout, key labels are filtered out and the rest go in at the store's
                // insert position. Otherwise all labels are prepended at 0.
                if (this.shouldUseWideLayout()) {
                    for (int i = 0; i < labelList.size(); ++i) {
                        if (!KeyLabelProvider.getInstance().isKeyLabel(labelList.get(i))) {
                            existingCandidates.add(labelList.get(i));
                        }
                    }
                } else {
                    existingCandidates.addAll(labelList);
                    insertPos = 0;
                }

                for (int i = 0; i < existingCandidates.size(); ++i) {
                    for (int j = 0; j < this.firstCandidates.size(); ++j) {
                        // Matching is by substring. Each existing candidate removes at most one
                        // symbol, the first one it contains; for example "()" removes "(" if that
                        // comes first.
                        if (existingCandidates.get(i).contains(this.firstCandidates.get(j))) {
                            this.firstCandidates.remove(j);
                            break;
                        }
                    }
                }

                if (existingCandidates.size() > 0) {
                    // An insert position past the end of the list throws here and is swallowed by
                    // the catch below. firstCandidates then keeps the removals already made.
                    this.firstCandidates.addAll(insertPos, existingCandidates);
                }
            }
        } catch (Exception e) {
        }

    }

    private void loadDefaultPunctuations() {
        String[] split;
        // Loaded once; later calls keep the existing list.
        if (this.candidateList2 == null) {
            String string = resources.getString(R.string.default_english_suggested_punctuations);
            if (string != null) {
                split = string.split("\\t");
                this.candidateList2 = new ArrayList<>(Arrays.asList(split));
            }
        }

    }

    private void loadSymbolsForPage(int page) {
        LatinKeyboardView keyboardView = this.keyboardView;
        if (keyboardView != null) {
            this.loadSymbolCharacters(page, keyboardView.isShifted());
        }

    }

    private void loadSymbolCharacters(int pageCode, boolean isShifted) {
        if (this.candidateList == null) {
            this.candidateList = new ArrayList<>();
        }

        if (this.candidateList != null) {
            this.candidateList.clear();
            // Loading paths mark the list as not ready; only resetSymbolList sets it back to true.
            this.candidateListReady = false;
            String data;
            switch (pageCode) {
                case 42:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    // For these page codes the fetched string becomes one list entry per char.
                    // Every other code falls back to the default symbol list.
                    if (this.isEnglishOrChinese()) {
                        data = CandidateProvider.fetchCandidatesForLayout(this.inputState, resources, pageCode, 0, false, true);
                    } else {
                        data = CandidateProvider.fetchCandidates(this.inputState, resources, pageCode, 0, isShifted);
                    }

                    for (int i = 0; i < data.length(); ++i) {
                        this.candidateList.add(data.subSequence(i, i + 1));
                    }
                    break;
                default:
                    this.resetSymbolList();
            }

        }
    }

    private void setSymbolItems(String[] itemsArr) {
        if (this.candidateList == null) {
            this.candidateList = new ArrayList<>();
        }

        // A null array leaves the previous list untouched, not even cleared.
        if (this.candidateList != null && itemsArr != null) {
            this.candidateList.clear();
            this.candidateListReady = false;
            int itemCount = 0;
            if (itemsArr.length > 0) {
                // Copying stops at the first null element, so entries after a null are dropped. An
                // empty array, or one starting with null, falls back to resetSymbolList.
                for (int i = 0; i < itemsArr.length && itemsArr[i] != null; ++i) {
                    itemCount++;
                    this.candidateList.add(itemsArr[i]);
                }
            }

            if (itemCount == 0) {
                this.resetSymbolList();
            }

        }
    }

    private void resetSymbolList() {
        // Pinyin or English symbols are used only outside custom symbol mode and while not
        // composing. Otherwise shift lock selects the vertical phone list, and anything else
        // selects custom symbols.
        if (!isCustomMode() && !this.isComposing()) {
            if (this.isChineseLanguage()) {
                this.candidateList = (List) SymbolEditMiYuAct.getPinyinSymbols().clone();
            } else {
                this.candidateList = (List) SymbolEditMiYuAct.getEnglishSymbols().clone();
            }
        } else if (this.isShiftLocked()) {
            String[] rawList = resources.getString(R.string.candidate_vertical_phone_mode).split("\\t");
            this.candidateList = new ArrayList<>(Arrays.asList(rawList));
        } else {
            this.candidateList = (List) SymbolEditMiYuAct.getCustomSymbols().clone();
        }

        this.candidateListReady = true;
        // The extra entry is appended only when every condition holds. It is added after the list
        // is marked ready.
        if (!this.isShiftLocked() &&
                !SymbolEditMiYuAct.isPinyinSymbolEnabled() &&
                !this.canShowEnglishSuggestions(true, true) &&
                !this.checkPreviewMode(true) &&
                !ThemeBaseMiYuAct.isThemeEnabled() &&
                DrawableUtils.shouldShowEmojiKey(appContext)) {
            this.candidateList.add("\ue00c");
        }

        // With handwriting visible, the bottom bar is notified with -1 after the list is rebuilt.
        if (this.isHandwriteVisible()) {
            VertCandidateAdapter bottomBar = this.vertCandidateAdapter;
            if (bottomBar != null) {
                bottomBar.setSelectedIndex(-1);
            }
        }

    }

    private void loadEmoticonsByPage(int pageCode) {
        String[] pageData;
        boolean shifted = false;
        // Pages 34-75 are emoticon pages served by SymbolManager
        if (pageCode >= 34 && pageCode <= 75) {
            pageData = SymbolManager.getEmoticonsByPage(pageCode);
        } else {
            switch (pageCode) {
                case 1:
                    pageData = CommonSymbolStore.getInstance().getPageSymbols();
                    break;
                case 2:
                    pageData = resources.getString(R.string.symbols_page_english).split("\\t");
                    break;
                case 3:
                    // The "more" page comes from the candidate provider only outside English mode
                    // and handwriting, using the Latin resource when the provider returns null.
                    // Otherwise the Chinese symbol page is shown.
                    if (!this.englishMode && !this.handwritingActive) {
                        String rawData = CandidateProvider.fetchMoreSymbols(this.inputState, resources);
                        if (rawData != null) {
                            pageData = rawData.split("\\t");
                        } else {
                            pageData = resources.getString(R.string.symbols_page_latin_more).split("\\t");
                        }
                    } else {
                        pageData = resources.getString(R.string.symbols_page_chinese).split("\\t");
                    }
                    break;
                case 4:
                    pageData = resources.getString(R.string.symbols_page_network).split("\\t");
                    break;
                case 5:
                    pageData = resources.getString(R.string.symbols_page_emoticons).split("\\t");
                    break;
                case 6:
                    pageData = resources.getString(R.string.symbols_page_components).split("\\t");
                    break;
                case 7:
                    pageData = resources.getString(R.string.symbols_page_more_arabic).split("\\t");
                    break;
                case 8:
                    pageData = resources.getString(R.string.symbols_page_more_thai).split("\\t");
                    break;
                case 9:
                    pageData = resources.getString(R.string.symbols_page_more_hangul).split("\\t");
                    break;
                // Several codes share a page: 10/201, 11/230, 12/220 and 102/240 load the same
                // resources.
                case 10:
                case 201:
                    pageData = resources.getString(R.string.symbols_page_more_num_digit).split("\\t");
                    break;
                case 11:
                case 230:
                    pageData = resources.getString(R.string.symbols_page_more_arrow).split("\\t");
                    break;
                case 12:
                case 220:
                    pageData = resources.getString(R.string.symbols_page_more_math).split("\\t");
                    break;
                case 13:
                    pageData = resources.getString(R.string.symbols_page_more_jap).split("\\t");
                    break;
                case 15:
                    pageData = resources.getString(R.string.symbols_page_more_latin_page1).split("\\t");
                    break;
                case 16:
                    pageData = resources.getString(R.string.symbols_page_more_latin_page2).split("\\t");
                    break;
                case 17:
                    pageData = resources.getString(R.string.symbols_page_more_latin_page3).split("\\t");
                    break;
                case 18:
                    pageData = resources.getString(R.string.symbols_page_more_latin_page4).split("\\t");
                    break;
                case 20:
                    pageData = resources.getString(R.string.symbols_page_more_greek).split("\\t");
                    break;
                case 21:
                    pageData = resources.getString(R.string.symbols_page_more_russ).split("\\t");
                    break;
                case 22:
                    pageData = resources.getString(R.string.symbols_page_more_zhuyin).split("\\t");
                    break;
                case 23:
                    pageData = KeyBoardPopupWindowManager.Companion.getInstance().getPrivateWord();
                    break;
                case 24:
                    // shifted is true only for the menu pages 24-26 in full-screen mode; every
                    // other page is built unshifted.
                    shifted = this.isFullScreen();
                    pageData = this.getMenuItems(0);
                    break;
                case 25:
                    shifted = this.isFullScreen();
                    pageData = this.getMenuItems(1);
                    break;
                case 26:
                    shifted = this.isFullScreen();
                    pageData = this.getMenuItems(2);
                    break;
                case 27:
                    pageData = currentLayout.getEmojiPage(0);
                    break;
                case 28:
                    pageData = currentLayout.getEmojiPage(1);
                    break;
                case 29:
                    pageData = currentLayout.getEmojiPage(2);
                    break;
                case 30:
                    pageData = currentLayout.getEmojiPage(3);
                    break;
                case 31:
                    pageData = currentLayout.getEmojiPage(4);
                    break;
                case 32:
                    pageData = currentLayout.getEmojiPage(5);
                    break;
                case 61:
                    pageData = resources.getString(R.string.symbols_page_more_tone).split("\\t");
                    break;
                case 62:
                    pageData = resources.getString(R.string.symbols_page_phonetic).split("\\t");
                    break;
                case 63:
                    pageData = resources.getString(R.string.symbols_page_characters_with_circle).split("\\t");
                    break;
                case 100:
                    pageData = resources.getString(R.string.symbols_page_more_tibet).split("\\t");
                    break;
                case 101:
                    pageData = resources.getString(R.string.symbols_page_more_additional).split("\\t");
                    break;
                case 102:
                case 240:
                    pageData = resources.getString(R.string.symbols_page_more_graph).split("\\t");
                    break;
                case 202:
                    pageData = resources.getString(R.string.symbols_page_more_num_hanzi).split("\\t");
                    break;
                case 203:
                    pageData = resources.getString(R.string.symbols_page_more_num_letter).split("\\t");
                    break;
                case 204:
                    pageData = resources.getString(R.string.symbols_page_more_num_roman).split("\\t");
                    break;
                case 221:
                    pageData = resources.getString(R.string.symbols_page_more_unit).split("\\t");
                    break;
                case 231:
                    pageData = resources.getString(R.string.symbols_page_more_tabs).split("\\t");
                    break;
                case 241:
                    pageData = resources.getString(R.string.symbols_page_more_glyph).split("\\t");
                    break;
                // Any unlisted code falls back to the common symbol page, so an unknown page code
                // never leaves pageData unset.
                default:
                    pageData = resources.getString(R.string.symbols_page_common).split("\\t");
                    break;
            }
        }

        this.buildCandidateList(pageData, shifted);
    }
    // ---- piece .28 ----

    /**
     * Copies listContent into candidateBackup, stopping at the first null entry, so anything after
     * a null is dropped. When hasSpaces is set, DELETE_FLAG is put after entries. A marker after
     * the last entry appears only on the last page of CustomWordManager. For example, with
     * ["a","b","c"] on a page that is not the last, the result is a, M, b, M, c, while on the last
     * page it is a, M, b, M, c, M.
     */
    private void buildCandidateList(String[] listContent, boolean hasSpaces) {
        if (candidateBackup == null) {
            candidateBackup = new ArrayList();
        }

        // Cleared on every call, so a null or empty listContent leaves the list empty rather than
        // keeping the previous content.
        candidateBackup.clear();
        int i;
        if (candidateBackup != null && listContent != null && listContent.length > 0) {
            for(i = 0; i < listContent.length && listContent[i] != null; ++i) {
                candidateBackup.add(listContent[i]);
                if (hasSpaces) {
                    // In input mode 24 the first two entries get no marker. For example, four
                    // entries on a page that is not the last give a, b, c, M, d.
                    if (getInputMode() == 24) {
                        if (i >= 2 && (CustomWordManager.getInstance().getCurrentPage() == CustomWordManager.getInstance().getPageCount()
                                || i < listContent.length - 1)) {
                            candidateBackup.add(DELETE_FLAG);
                        }
                    } else if (CustomWordManager.getInstance().getCurrentPage() == CustomWordManager.getInstance().getPageCount()
                            || i < listContent.length - 1) {
                        candidateBackup.add(DELETE_FLAG);
                    }
                }
            }
        }

    }

    /**
     * Finds symbolValue in the array picked by the first category flag that is set, in the order
     * below. If the value is not found, candidateMode stays 0.
     */
    private void locateSymbolInPage(int symbolValue) {
        /**
         * 还原 菜单 为 默认设置
         */
        pageIndex = 0;
        candidateMode = 0;
        pageGroupOffset = 0;


        int i;
        if (this.isDoubleTap) {
            for(i = 0; i < SymbolManager.mSymbolSecondMenuLatin.length; ++i) {
                if (SymbolManager.mSymbolSecondMenuLatin[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else if (this.isFlinging) {
            for(i = 0; i < SymbolManager.mSymbolSecondMenuNumber.length; ++i) {
                if (SymbolManager.mSymbolSecondMenuNumber[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else if (this.isMoving) {
            for(i = 0; i < SymbolManager.mSymbolSecondMenuUnitMath.length; ++i) {
                if (SymbolManager.mSymbolSecondMenuUnitMath[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else if (this.arrowTabsPage) {
            for(i = 0; i < SymbolManager.mSymbolSecondMenuArrowTabs.length; ++i) {
                if (SymbolManager.mSymbolSecondMenuArrowTabs[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else if (this.graphGlyphPage) {
            for(i = 0; i < SymbolManager.mSymbolSecondMenuGraphGlyph.length; ++i) {
                if (SymbolManager.mSymbolSecondMenuGraphGlyph[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else if (this.isScrolling) {
            for(i = 0; i < SymbolManager.mSymbolSecondMenuToneBpmfStroke.length; ++i) {
                if (SymbolManager.mSymbolSecondMenuToneBpmfStroke[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else if (this.isEmojiPage) {
            for(i = 0; i < SymbolManager.mSymbolMenuEmoji.length; ++i) {
                if (SymbolManager.mSymbolMenuEmoji[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else if (this.emojiPage) {
            for(i = 0; i < SymbolManager.mSymbolSecondMenuEmoji.length; ++i) {
                if (SymbolManager.mSymbolSecondMenuEmoji[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else {
            // mSymbolPages is one flat list split into consecutive groups of mSymbolPageGroupCount
            // entries. pageIndex becomes the group and candidateMode the position inside it. For
            // example, with counts {4,3,5}, page 5 gives group 1 and mode 1, and page 9 gives
            // group 2 and mode 2.
            for(int page = 0; page < SymbolManager.mSymbolPages.length; ++page) {
                if (SymbolManager.mSymbolPages[page] == symbolValue) {
                    for(i = 0; i < SymbolManager.mSymbolPageGroupCount.length
                            && page >= this.pageGroupOffset + SymbolManager.mSymbolPageGroupCount[i]; ++i) {
                        this.pageGroupOffset += SymbolManager.mSymbolPageGroupCount[i];
                        ++this.pageIndex;
                    }

                    this.candidateMode = page - this.pageGroupOffset;
                    break;
                }
            }
        }
    }

    private int computeSymbolMode() {
        return this.isChineseLanguage() && !this.autoCapsEnabled ? 3 : 2;
    }

    /**
     * A key of -1 means use the default. The default is 1 when the symbol page is fixed, otherwise
     * 3 for Chinese without auto caps, else 2. Only this path refreshes the labels.
     */
    private void setSymbolMode(int key, boolean refresh) {
        if (key == -1) {
            if (CommonSymbolStore.getInstance().isCommonFirst()) {
                key = 1;
            } else {
                key = computeSymbolMode();
            }
            locateSymbolInPage(key);
            refreshSymbolLabels(true);
        } else {
            locateSymbolInPage(key);
        }
        // The comparison must run before symbolModeKey is overwritten. Repeating the same key
        // keeps the current full-screen state.
        if (this.symbolModeKey != key) {
            this.setFullScreen(false);
        }

        this.symbolModeKey = key;
        this.loadEmoticonsByPage(key);
        this.updateLockKey(isLongTouch);
    }


    /**
     * Resolves label resource ids for whichever second-menu flag isSuggestionMatch set. Returns an
     * empty list when none of the six is set. The emoji flags are not handled here.
     */
    public List<CharSequence> getSymbolSecondMenuLabels(){
        List<CharSequence> updateKeySecondMenuSymbolList = new ArrayList<>();

        if(isDoubleTap){
            for(int i = 0 ; i< SymbolManager.mSymbolSecondMenuLatinLabels.length ; i++){
             updateKeySecondMenuSymbolList.add(resources.getString(SymbolManager.mSymbolSecondMenuLatinLabels[i]));
            }
        }else if(isFlinging){
            for(int i = 0 ; i< SymbolManager.mSymbolSecondMenuNumberLabels.length ; i++){
                updateKeySecondMenuSymbolList.add(resources.getString(SymbolManager.mSymbolSecondMenuNumberLabels[i]));
            }
        }else if(isMoving){
            for(int i = 0 ; i< SymbolManager.mSymbolSecondMenuUnitMathLabels.length ; i++){
                updateKeySecondMenuSymbolList.add(resources.getString(SymbolManager.mSymbolSecondMenuUnitMathLabels[i]));
            }
        }else if(graphGlyphPage){
            for(int i = 0 ; i< SymbolManager.mSymbolSecondMenuGraphGlyphLabels.length ; i++){
                updateKeySecondMenuSymbolList.add(resources.getString(SymbolManager.mSymbolSecondMenuGraphGlyphLabels[i]));
            }
        }else if(arrowTabsPage){
            for(int i = 0 ; i< SymbolManager.mSymbolSecondMenuArrowTabsLabels.length ; i++){
                updateKeySecondMenuSymbolList.add(resources.getString(SymbolManager.mSymbolSecondMenuArrowTabsLabels[i]));
            }
        }else if(isScrolling){
            for(int i = 0 ; i< SymbolManager.mSymbolSecondMenuToneBpmfStrokeLabels.length ; i++){
                updateKeySecondMenuSymbolList.add(resources.getString(SymbolManager.mSymbolSecondMenuToneBpmfStrokeLabels[i]));
            }
        }
        return updateKeySecondMenuSymbolList;
    }

    /**
     * 判断该符号分类是否带有次级菜单
     */
    public boolean isSuggestionMatch(String suggestion){
        isDoubleTap = suggestion.equals(resources.getString(R.string.symbol_category_Latinism));
        isFlinging = suggestion.equals(resources.getString(R.string.symbol_category_number));
        isMoving = suggestion.equals(resources.getString(R.string.symbol_category_unit_math));
        arrowTabsPage =  suggestion.equals(resources.getString(R.string.symbol_category_arrow_tabs));
        graphGlyphPage =  suggestion.equals(resources.getString(R.string.symbol_category_graph_glyph));
        isScrolling = suggestion.equals(resources.getString(R.string.symbol_category_tone_bpmf_stroke));

        if(isDoubleTap || isFlinging || isMoving || arrowTabsPage || graphGlyphPage || isScrolling ){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns a new ArrayList so callers can change it without touching the table, unlike the
     * fixed-size list from Arrays.asList.
     */
    public List<CharSequence> getSymbolNames(){
        List<CharSequence> categoryTitles = new ArrayList<>();
        categoryTitles.addAll(Arrays.asList(KeyboardLayoutTable.SYMBOL_NAMES));
        return categoryTitles;
    }

    /**
     * Reuses the static candidateWords list. The fixed "最近" entry is always first, followed by the
     * names in repository order. The caller gets a copy, so a later call does not change lists
     * already handed out.
     */
    public List<CharSequence> getRecentDoutuTitles(){
        candidateWords.clear();
        candidateWords.add("最近");
        List<DoutuDetailBean> recentDoutuTitles = DoutuRepository.getInstance().getDoutuList();
        for (int i = 0; i < recentDoutuTitles.size(); i++){
            candidateWords.add(recentDoutuTitles.get(i).getName());
        }
        List<CharSequence> categoryTitles = new ArrayList<>();
        categoryTitles.addAll(candidateWords);
        return categoryTitles;
    }

    public List<CharSequence> getSecondaryCategoryNames(){
        List<CharSequence> categoryTitles = new ArrayList<>();
        categoryTitles.addAll(Arrays.asList(KeyboardLayoutTable.SECONDARY_CATEGORY_NAMES));
        return categoryTitles;
    }

    private void refreshSymbolLabels(boolean isRefresh) {

        // The first call always fills the list, whatever isRefresh was.
        if (fixedCandidates == null) {
            fixedCandidates = new ArrayList<>();
            isRefresh = true;
        }

            if (fixedCandidates != null && isRefresh) {
                fixedCandidates.clear();
                String[] labels;

                // This returns early with the fixed handwriting labels, so the collation label is
                // not applied on this path.
                if (handwritingActive && !isReady() && !isKeyboardShown()) {
                    fixedCandidates.addAll(Arrays.asList(KeyboardLayoutTable.HANDWRITING_PAGE_LABELS));
                    return;
                }

                if (isChineseSimplified() || englishMode || handwritingActive) {
                    // Page labels are stored as one tab-separated string resource. English and
                    // handwriting modes share the simplified Chinese labels.
                    labels = resources.getString(R.string.symbols_page_label_chinese_simplified).split("\\t");
                } else if (isChineseTraditional()) {
                    labels = resources.getString(R.string.symbols_page_label_chinese_traditional).split("\\t");
                } else {
                    labels = resources.getString(R.string.symbols_page_label_latin).split("\\t");
                }


                // These overrides replace the language-based labels chosen above.
                if (isReady()) {
                    if(KeyBoardPopupWindowManager.Companion.getInstance().checkPrivateWordEnable()){
                        labels = resources.getString(R.string.symbols_page_label_user_custom_ext).split("\\t");
                    }else{
                        labels = resources.getString(R.string.symbols_page_label_user_custom).split("\\t");
                    }
                } else if (isKeyboardShown()) {
                    labels = resources.getString(R.string.symbols_page_label_emoji).split("\\t");
                }

                if(!englishMode && !handwritingActive) {
                    String collations = CandidateProvider.getCollationLabel(inputState);
                    // The collation label takes the third slot.
                    if(collations != null && labels != null && labels.length > 1) labels[2] = collations;
                }

                if (labels != null && labels.length > 0) {
                    for (int i = 0; i < labels.length; i++) {
                        fixedCandidates.add(labels[i]);
                    }
                }

            }
    }

    /**
     * keyValue is a group index. The offset is the sum of the sizes of the groups before it, and
     * the first page of that group is sent as a key code. For example, with counts {4,3,5},
     * keyValue 2 gives offset 7 and sends mSymbolPages[7]. An index outside the arrays throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setSymbolPage(int keyValue) {

        this.pageIndex = keyValue;
        this.candidateMode = 0;
        this.pageGroupOffset = 0;

        for(int i = 0; i < this.pageIndex; ++i) {
            this.pageGroupOffset += SymbolManager.mSymbolPageGroupCount[i];
        }

        refreshSymbolLabels(true);
        this.processKeyCode(SymbolManager.mSymbolPages[this.pageGroupOffset]);
    }



    private void updateKeyboardState() {
        // The state is updated first, so isShiftLocked reflects the latest shift state before caps
        // lock is reapplied to the keyboard.
        keyboardState.update();
        if (capsLockOn && keyboardState.isShiftLocked()) {
            ((ExtendedKeyboard) keyboardView.getKeyboard()).setCapsLocked(capsLockOn);
        }

        updateCapsState(getCurrentInputEditorInfo());
    }


    public boolean isChineseInput() {
        return composingEmpty;
    }

    public int getCandidateRectHeight() {
        return candidateBounds.bottom + candidateBounds.top + 1;
    }
    /**
     * 候选区域高度
     */
    public static int getCandidateHeight2() {
        return baseWidth;
    }

    public static int getCandidateHeightPx2() {
        return getCandidateHeight2() - getCandidateHeightPx();
    }

    public static int getKeyboardHeightMin() {
        // Before computeKeyboardMetrics runs, or after resetLayoutMetrics, keyboardHeightMin is 0
        // and this is negative.
        return keyboardHeightMin - getCandidateHeightPx();
    }

    public static int getKeyboardViewHeight(){
        int extraHeight = HandwriteManager.getInstance().getExtraHeight();
        return (getKeyboardHeightPx() - getKeyboardPaddingPx()) + extraHeight;
    }

    public int getViewHeight() {
        return this.getAvailableWidth();
    }

    public int getCandidateTopHeight(boolean checkVisibility) {
        int visibility = candidateContainer2.getVisibility();
        int height = 0;
        // A visibility of 0 is View.VISIBLE. When checkVisibility is true and the container is
        // hidden, this returns 0. A height of 0 from a container not yet laid out falls back to
        // the computed height.
        if (visibility == 0 || !checkVisibility) {
            if (candidateContainer2 != null) {
                height = getCandidateContainerHeight();
            }

            if (height == 0) {
                height = getCandidateHeightPx2();
            }
        }

        return height;
    }

    public int getInputContainerHeight(boolean checkVisibility) {
        int visibility = inputContainer.getVisibility();
        int height = 0;
        // Same rule as getCandidateTopHeight: 0 when hidden and checked, and the computed keyboard
        // height when not yet measured.
        if (visibility == 0 || !checkVisibility) {
            if (inputContainer != null) {
                height = inputContainer.getHeight();
            }

            if (height == 0) {
                height = getKeyboardViewHeight();
            }
        }

        return height;
    }

    /**
     * This also clears static metrics shared by every instance. computeKeyboardMetrics must run
     * again before setScaleFromOffset, since displayHeightPx is its divisor.
     */
    public void resetLayoutMetrics() {
        topInset = 0;
        lastCursorColumn = 0;
        keyboardInset = 0;
        lastChangeIndex = 0;
        candidateTopInset = 0;
        clickCount = 0;
        screenWidthPx = 0;
        displayHeightPx = 0;
        baseWidth = 0;
        keyboardHeightMin = 0;
        bottomInset2 = 0;
    }

    public boolean isLatinKeyboardShown(){
        if(keyboardView != null) {
            return keyboardView.isPopupShowing();
        }
        return false;
    }

    public LatinKeyboardView getLatinKeyboardView(){
        return keyboardView;
    }

    public synchronized void setLayoutSync(boolean isSync){
        // The store keeps the inverse, so passing true writes disabled = false.
        SettingsStore.getInstance(MiYuIMEService.this).setLayoutSyncDisabled(!isSync);
    }

    /**
     * Each height is a percentage of screen height, truncated to int. Keyboard heights are clamped
     * between four minimum key heights and three nine-key rows plus the bottom row. Candidate
     * heights only get the lower bound. For example, screen height 2000 at 35% gives 700, which is
     * cut to the cap if the cap is 580.
     */
    public static void computeKeyboardMetrics(Context context) {
        int keyboardMaxHeightPx =
                context.getResources().getDimensionPixelSize(
                        R.dimen.key_height_9keys) * 3
                        + context.getResources().getDimensionPixelSize(R.dimen.key_height_bottom_row);

        int[] displayMetrics = new int[]{
                AppContext.screenWidth,
                AppContext.screenHeight};

        int rawKeyboardHeightPx = DrawableUtils.dpToPx(context,
                KeyBoardConfigConstants.getKeyboardKeyHeightLimitedMin()) * 4;
        int rawCandidateHeightPx = DrawableUtils.dpToPx(context,
                KeyBoardConfigConstants.getCandidateViewHeightLimitedMin());
        float topCandidateHeightPercent = isPortraitMode() ? KeyBoardConfigConstants
                .getDefaultPortraitCandidateViewHeightPercent()
                : KeyBoardConfigConstants
                .getDefaultLandscapeCandidateViewHeightPercent();
        float topCandidateHeightPercent2 = isPortraitMode() ? 10.0F : 6.6F;
        float topCandidateHeightPercent3 = isPortraitMode() ? 16.0F : 7.8F;
        float keyboardHeightPercent = isPortraitMode() ? KeyBoardConfigConstants
                .getDefaultPortraitKeyboardViewHeightPercent()
                : KeyBoardConfigConstants
                .getDefaultLandscapeKeyboardViewHeightPercent();
        float keyboardMaxHeightPercent = isPortraitMode() ? KeyBoardConfigConstants
                .getDefaultPortraitKeyboardViewDownMaxHeightPercent()
                : KeyBoardConfigConstants
                .getDefaultLandscapeKeyboardViewDownMaxHeightPercent();
        float keyboardMaxHeightPercent2 = isPortraitMode() ? KeyBoardConfigConstants
                .getDefaultPortraitKeyboardViewUpMaxHeightPercent()
                : KeyBoardConfigConstants
                .getDefaultLandscapeKeyboardViewUpMaxHeightPercent();
        int keyboardHeightPx = (int) (displayMetrics[1] * keyboardHeightPercent / 100.0f);
        int keyboardMaxHeightPx2 = (int) (displayMetrics[1] * keyboardMaxHeightPercent / 100.0f);
        int keyboardMaxHeightPx3 = (int) (displayMetrics[1] * keyboardMaxHeightPercent2 / 100.0f);
        keyboardHeightPx = Math.max(rawKeyboardHeightPx, keyboardHeightPx);
        keyboardMaxHeightPx2 = Math.max(rawKeyboardHeightPx, keyboardMaxHeightPx2);
        keyboardMaxHeightPx3 = Math.max(rawKeyboardHeightPx, keyboardMaxHeightPx3);
        keyboardHeightPx = Math.min(keyboardMaxHeightPx, keyboardHeightPx);
        keyboardMaxHeightPx2 = Math.min(keyboardMaxHeightPx, keyboardMaxHeightPx2);
        keyboardMaxHeightPx3 = Math.min(keyboardMaxHeightPx, keyboardMaxHeightPx3);
        int topCandidateHeightPx = (int) (displayMetrics[1] * topCandidateHeightPercent / 100.0f);
        int topCandidateHeightPx2 = (int) (displayMetrics[1] * topCandidateHeightPercent2 / 100.0f);
        int topCandidateHeightPx3 = (int) (displayMetrics[1] * topCandidateHeightPercent3 / 100.0f);
        topCandidateHeightPx = Math.max(rawCandidateHeightPx, topCandidateHeightPx);
        topCandidateHeightPx2 = Math.max(rawCandidateHeightPx, topCandidateHeightPx2);
        topCandidateHeightPx3 = Math.max(rawCandidateHeightPx, topCandidateHeightPx3);
        // The offsets below are the default height minus each alternative height. They are
        // negative when the alternative is taller: the tallest heights (UpMax, percent3) give how
        // far the top moves up, the lowest (DownMax, percent2) how far it moves down.
        displayHeightPx = keyboardHeightPx + 15;
        baseWidth = topCandidateHeightPx;
        charCount = displayHeightPx - keyboardMaxHeightPx3;
        keyboardBottomOffset = displayHeightPx - keyboardMaxHeightPx2;
        candidateTopOffset = baseWidth - topCandidateHeightPx3;
        candidateBottomOffset = baseWidth - topCandidateHeightPx2;
        float keyboardMinHeightRatio = isPortraitMode() ? 20.0F : 12.5F;
        int keyboardHeightPx2 = (int) (displayMetrics[1] * keyboardMinHeightRatio / 100.0f);
        // This must come after the clamps above, which still need the row-based cap. The variable
        // is then reused for the minimum height: 20% portrait or 12.5% landscape of screen height,
        // but never below the minimum candidate height. For example, a portrait screen height of
        // 2000 gives 400.
        keyboardMaxHeightPx = Math.max(rawCandidateHeightPx, keyboardHeightPx2);
        keyboardHeightMin = keyboardMaxHeightPx;
    }

    public static void computeKeyboardWidth(Context context) {
        int[] screenSize = DrawableUtils.getScreenSize(context);
        float reservedWidth = DrawableUtils.dpToPx(context, isPortraitMode() ? 94.0F : 154.0F);
        int screenWidth = screenSize[0];
        // The width is at least five minimum-width keys and never more than the screen width, so
        // keyboardWidthDelta is never negative.
        int keyboardWidth = Math.min(screenWidth,
                Math.max(DrawableUtils.dpToPx(context,
                isPortraitMode() ? KeyBoardConfigConstants.getKeyboardKeyWidthLimitedMin()
                : KeyBoardConfigConstants.getKeyboardKeyWidthLimitedMinLandscape()) * 5,
                (int) (screenSize[0] * (1.0F - reservedWidth / 100.0F))));
        screenWidthPx = screenWidth;
        keyboardWidthDelta = screenWidthPx - keyboardWidth;
    }

    /**
     * The fraction is truncated. For example, 17 at 0.9 gives 15.
     */
    public static int scaleIntDimension(int value) {
        return (int)((float)value * adjustedTextSizePercent);
    }

    public static float scaleFloatDimension(float value) {
        return value * adjustedTextSizePercent;
    }

    private void updateTextScale() {
        // Shrinks of 5% or less are ignored, and the result stays within 0.8 to 1.0. While the
        // limit is 0, positive offsets never enlarge text. For example, -0.12 gives 0.88, -0.3 is
        // clamped to 0.8, and -0.03 gives 1.0.
        float minOffset = Math.min(scaleOffset, scaleOffsetLimit);
        if (minOffset < -0.05F) {
            adjustedTextSizePercent = 1.0F + minOffset;
        } else {
            adjustedTextSizePercent = 1.0F;
        }

        if (adjustedTextSizePercent < 0.8F) {
            adjustedTextSizePercent = 0.8F;
        }

        if (keyboardView != null) {
            keyboardView.setAdjustedKayboardTextSizePercent(adjustedTextSizePercent);
        }

        if (vertCandidateAdapter != null) {
            vertCandidateAdapter.notifyDataSetChanged();
        }

    }

    /**
     *根据设置的高度，缩放键盘字体以及布局高度
     */
    public void setScaleFromOffset(int isLandscape){
        // The total offset is saved before it is read back through computeCandidateHeight. The
        // controller is told before text is rescaled.
        KeyboardOffsetUtil.saveTotalOffset(isLandscape);
        offsetValue = computeCandidateHeight(isLandscape);

        if (keyboardController != null) {
            keyboardController.onOffsetChanged(isLandscape);
        }

        // The offset is taken as a share of the full height. For example, 120 over 800 gives -0.15
        // and a scale of 0.85. A negative offset gives a positive value and leaves the scale at
        // 1.0.
        scaleOffset = -1.0F * (float)offsetValue / (float)displayHeightPx;
        updateTextScale();
    }

    public void setKeyboardVisible2(boolean isVisible) {
        this.candidateBarEnabled = isVisible;
    }

    public void refreshCandidateView() {
        CandidateViewTopContainer container = candidateContainer2;
        if (container == null)
            return;

        container.reset();

        secondaryCandidateView.clearCandidates2();
    }
    // ---- piece .29 ----

    public int computeCandidateHeight (int mCinputViewHeight) {
        float candidateViewHeightPercent = 0;
        if (isPortraitMode()) {
            candidateViewHeightPercent = KeyBoardConfigConstants.getDefaultPortraitCandidateViewHeightPercent();
        } else {
            candidateViewHeightPercent = KeyBoardConfigConstants.getDefaultLandscapeCandidateViewHeightPercent();
        }
        float keyboardViewHeightPercent = 0;
        if (isPortraitMode()) {
            keyboardViewHeightPercent = KeyBoardConfigConstants.getDefaultPortraitKeyboardViewHeightPercent();
        } else {
            keyboardViewHeightPercent = KeyBoardConfigConstants.getDefaultLandscapeKeyboardViewHeightPercent();
        }
        // The candidate strip gets its share of the combined percentages. For example, 0.1 and 0.4
        // with a height of 500 give 0.1 * 100 / 0.5 = 20, then 20 * 500 / 100 = 100 px.
        candidateHeightPx = (int) ((candidateViewHeightPercent
                *100.0f)
                /(keyboardViewHeightPercent+candidateViewHeightPercent)
                *mCinputViewHeight/100.0f);
        // The upper bound is checked first, so it wins whenever candidateTopOffset exceeds
        // candidateBottomOffset.
        if (candidateHeightPx > candidateBottomOffset) {
            candidateHeightPx = candidateBottomOffset;
        } else if (candidateHeightPx < candidateTopOffset) {
            candidateHeightPx = candidateTopOffset;
        }
        // The keyboard gets whatever height the clamped candidate strip leaves, so 400 px in the
        // example above.
        int height = mCinputViewHeight - candidateHeightPx;
        return height;
    }

    public int getAvailableWidth() {
        int offsets = KeyboardOffsetUtil.getLeftWidthOffset() + KeyboardOffsetUtil.getRightWidthOffset();
        return DrawableUtils.getScreenSize(getApplicationContext())[0] - offsets;
    }

    public void setScrollOffset(int offset) {
        // Keeps the left and right offsets from summing past keyboardWidthDelta. For example, a
        // delta of 200 and a right offset of 50 give a max of 150, so 180 becomes 150 and -5
        // becomes 0.
        int maxoff = keyboardWidthDelta -
                KeyboardOffsetUtil.getRightWidthOffset();
        int newPosition = offset;
        if (newPosition < maxoff && newPosition > 0) {
            leftOffset = newPosition;
        } else {
            if (newPosition <= 0) {
                leftOffset = 0;
            } else {
                // If maxoff is zero or negative, any positive offset is stored as maxoff, which
                // may be below zero.
                leftOffset = maxoff;
            }
        }

        KeyboardOffsetUtil.saveLeftOffset(leftOffset);
        if (keyboardController != null) {
            keyboardController.setLeftOffset(leftOffset);
        }

        // This is the negative share of the width taken by the offsets. For example, a max of 1080
        // and 980 available give about -0.093.
        scaleOffsetLimit = -1f * (getMaxWidth() - getAvailableWidth()) / getMaxWidth();
        updateTextScale();
    }

    public void setScrollOffsets(int offset, int offset2) {
        // The left offset is limited by the requested right offset, not the stored one.
        int maxoff = keyboardWidthDelta - offset2;
        int newPosition = offset;
        if (newPosition < maxoff && newPosition > 0) {
            leftOffset = newPosition;
        } else {
            if (newPosition <= 0) {
                leftOffset = 0;
            } else {
                leftOffset = maxoff;
            }
        }

        KeyboardOffsetUtil.saveLeftOffset(leftOffset);
        if (keyboardController != null) {
            keyboardController.setLeftOffset(leftOffset);
        }
        // the candidate offset may use the width the left offset leaves
        maxoff = keyboardWidthDelta - leftOffset ;

        newPosition = offset2;
        if (newPosition < maxoff && newPosition > 0) {
            rightOffset = newPosition;
        } else {
            if (newPosition <= 0) {
                rightOffset = 0;
            } else {
                rightOffset = maxoff;
            }
        }

        KeyboardOffsetUtil.saveRightOffset(rightOffset);
        if (keyboardController != null) {
            keyboardController.setRightOffset(rightOffset);
        }
        scaleOffsetLimit = -1f * (getMaxWidth() - getAvailableWidth()) / getMaxWidth();
        updateTextScale();

    }

    public void setCandidateOffset(int offset) {
        int maxoff = keyboardWidthDelta - KeyboardOffsetUtil.getLeftWidthOffset();
        int newPosition = offset;
        if (newPosition < maxoff && newPosition > 0) {
            rightOffset = newPosition;
        } else {
            if (newPosition <= 0) {
                rightOffset = 0;
            } else {
                rightOffset = maxoff;
            }
        }

        KeyboardOffsetUtil.saveRightOffset(rightOffset);
        // This dereferences keyboardController without a null check, so it must be set before this
        // is called.
        keyboardController.setRightOffset(rightOffset);
        scaleOffsetLimit = -1f * (getMaxWidth() - getAvailableWidth()) / getMaxWidth();
        updateTextScale();

    }

    public static boolean isPortraitMode() {
        // A large screen never counts as portrait, whatever the orientation.
        return keyboardOrientation == Configuration.ORIENTATION_PORTRAIT && !isLargeScreen();
    }

    public static boolean isLargeScreen() {
        return getInstance().getLogger().isConfigActive((Configuration) null);
    }

    public static int getTotalWidth() {
        return keyboardWidthDelta;
    }

    public static int getScreenWidth() {
        return keyboardWidthDelta;
    }

    public static int getDefaultPaddingDp() {
        return DrawableUtils.dpToPx(AppContext.context, 10.0f);
    }

    public boolean isKeyboardVisible() {
        return keyboardView == null ? false:keyboardView.isStripShowing();
    }

    public Rect getContentRect() {
        return contentRect;
    }

    public Rect getKeyRect(int keyCode, boolean useScale) {
        // keyboardView must be set. The result is null when the key code is not on the current
        // keyboard.
        ExtendedKeyboard keyboard = (ExtendedKeyboard)keyboardView.getKeyboard();
        int idx = keyboard.findKeyIndex(keyCode);
        Rect k = null;
        if (idx >= 0) {
            k = keyboardView.getKeyBounds(idx);
            if (k != null) {
                int keyboardTightX = contentRect.left;
                int keyboardTightY = contentRect.top;
                // With useScale the rect is also shifted down past the candidate strip and its top
                // and bottom bounds.
                if (useScale) {
                    keyboardTightY += getCandidateHeightPx2() + candidateBounds.top + candidateBounds.bottom;
                }
                // The rect from getKeyBounds is moved in place into contentRect coordinates.
                k.left += keyboardTightX;
                k.right += keyboardTightX;
                k.top += keyboardTightY;
                k.bottom += keyboardTightY;
            }
        }
        return k;
    }

    /**
     * The farthest the keyboard's top moves up (a negative offset): the up offsets of the keys and
     * of the candidate bar that computeKeyboardMetrics worked out, as getPaddingRightPx adds the
     * down ones.
     */
    public static int getPaddingLeftPx() {
        return (charCount + candidateTopOffset);
    }

    public static int getPaddingRightPx() {
        return (keyboardBottomOffset + candidateBottomOffset);
    }

    public static int getDefaultMarginDp() {
        return DrawableUtils.dpToPx(AppContext.context, 5f);
    }

    public static int getCandidateHeightPx() {
        return candidateHeightPx;
    }

    /** The language in use (CandidateHandler's), or null before the switcher is made. */
    public String getInputLanguage() {
        return inputState == null ? null : inputState.getLanguage();
    }

    /** The keyboard type of Chinese input (inputType) or of the other languages (currentEnglishType). */
    public int getKeyboardVersion(boolean chInput) {
        return chInput ? inputType : currentEnglishType;
    }

    /** The keys' part of the height offset that setScaleFromOffset worked out (the rest is the bar's). */
    public static int getKeyboardPaddingPx() {
        return offsetValue;
    }

    public static int getScrollOffset() {
        return leftOffset;
    }

    public static int getCandidateScrollOffset() {
        return rightOffset;
    }

    /** The keyboard's height (keys and padding) that computeKeyboardMetrics worked out. */
    public static int getKeyboardHeightPx() {
        return displayHeightPx;
    }

    public static int getBottomOffset() {
        return bottomOffset;
    }

    public boolean isLayoutReady() {
        return keyboardController != null ? keyboardController.isVisible() : false;
    }

    public void applyLayout(View toColumnButton) {
        // Candidate state is reset even when there is no controller. Any exception from showing
        // the layout is printed and swallowed.
        resetCandidateState();
        try {
            if (keyboardController != null) {
                keyboardController.show(toColumnButton, rootView, inputContainer, candidateContainer2, keyboardState, inputView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateKeyboardMetrics() {
        keyboardController.applyHeightOffset( KeyboardOffsetUtil.getClampedOffset(), rootView, inputView);
        keyboardController.applyLeftOffset( KeyboardOffsetUtil.getLeftWidthOffset(), rootView, inputView);
        keyboardController.applyRightOffset( KeyboardOffsetUtil.getRightWidthOffset(), rootView, inputView);
    }

    /** The candidate row (KeyboardOffsetUtil gives it the candidate height and the side offsets). */
    public View getInputView() {
        return inputView2;
    }

    public void applyTypeface(Typeface keyTypeface) {
        // A null typeface falls back to the font manager's defaults. The candidate view gets the
        // English default, not the bold one.
        Typeface typeface = keyTypeface == null ? FontManager.getInstance().getTypeface(true) : keyTypeface;
        final Typeface fontForEn = keyTypeface == null ? FontManager.getInstance().getDefaultTypeface() : keyTypeface;
        if (candidateView != null) {
            candidateView.setTypeface(fontForEn);
        }
        if (keyboardView != null) {
            // In night mode the keyboard ignores keyTypeface and always uses the font manager's
            // night typefaces.
            if (ThemeManager.isNightMode()) {
                typeface = FontManager.getInstance().getTypeface(true, false, true);
                keyboardView.setTypefaces(typeface, typeface, FontManager.getInstance()
                        .getTypeface(false, false, false), FontManager.getInstance().getSymbolTypeface());
            } else {
                keyboardView.setTypefaces(typeface, typeface, FontManager.getInstance().getTypeface(false),
                        FontManager.getInstance().getSymbolTypeface());
            }

        }

    }

    private static void setCompactMode(boolean compact) {
        inCompactMode = compact;
    }

    public static boolean isCompactMode() {
        return inCompactMode;
    }

    public boolean isEmailAddress(String toString) {
        // The whole string must match here, whereas findEmail accepts a match anywhere in the
        // text.
        Pattern p = Pattern.compile("[[a-zA-Z0-9][\\.-_]?]+@[[a-zA-Z0-9][\\.-_]?]+\\.[[a-zA-Z0-9]]+");
        Matcher m = p.matcher(toString);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /** An address left in an e-mail field joins the saved ones that getEmailSuggestions reads. */
    private void saveEmailAddress(String text) {
        if (isEmailAddress(text)) {
            SharedPreferences sp = getSharedPreferences("email", MODE_PRIVATE);
            sp.edit().putString("email", sp.getString("email", "") + "\n" + text).apply();
        }
    }

    /**
     * Returns the saved e-mail addresses, newest first, followed by their domains prefixed with "@".
     */
    public List<String> getEmailSuggestions() {
        final String PREFS_NAME = "email";
        final String KEY_EMAIL = "email";

        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        String email = sp.getString(KEY_EMAIL, "");

        // Addresses are stored separated by newlines. Reading from the end puts the last stored
        // entry first.
        final String[] emails2 = email.split("\n");
        final List<String> emails = new ArrayList<String>();

        if (emails2 == null) {
            return null;
        }

        for (int ii = emails2.length - 1; ii >= 0; ii--) {
            // Duplicates and empty entries are skipped, so an empty preference yields an empty
            // list.
            if (!containsString(emails, emails2[ii]) && !"".equals(emails2[ii])) {
                emails.add(emails2[ii]);
            }
        }

        for (int ii = emails2.length - 1; ii >= 0; ii--) {
            // Only the part between the first and second '@' is used, so "a@b@c" gives "@b".
            // Entries without '@' add no domain.
            String[] addresses = emails2[ii].split("@");
            int add_num = addresses.length;
            if (addresses != null && add_num > 1) {
                if (!containsString(emails, "@" + addresses[1])) {
                    emails.add("@" + addresses[1]);
                }

            }
        }
        return emails;
    }


    private boolean containsString(List<String> values, String value) {
        if (values == null) {
            return false;
        }

        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).equals(value)) {
                return true;
            }

        }
        return false;
    }

    private boolean containsSequence(List<CharSequence> values, CharSequence value) {
        if (values == null) {
            return false;
        }

        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).equals(value)) {
                return true;
            }

        }
        return false;
    }

    public void refreshSuggestions() {
        exitAddCustomWord();
    }

    /**
     * Detects an e-mail address, URL or number around the cursor and selects it.
     */
    public void autoDetectText() {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        // At most 2083 characters are read on each side of the cursor.
        final CharSequence toCursor = ic.getTextBeforeCursor(2083, 0);
        final int toLen = toCursor != null ? toCursor.length() : 0;
        final CharSequence afterCursor = ic.getTextAfterCursor(2083, 0);
        final int afLen = afterCursor != null ? afterCursor.length() : 0;

        final ExtractedText all = ic.getExtractedText(new ExtractedTextRequest(), 0);
        // A selection is checked as it is instead of the text around the cursor
        if (all != null) {
            if (all.selectionStart != all.selectionEnd) {
                if (all.text != null) {
                    // A reversed selection is normalised and clamped to the extracted text. The
                    // method returns here even when nothing is detected.
                    int start = Math.min(all.selectionStart, all.selectionEnd);
                    int end = Math.max(all.selectionStart, all.selectionEnd);
                    // bounds check
                    start = Math.max(0, start);
                    end = Math.min(end, all.text.length());
                    if (end > start) {
                        CharSequence toDetect = all.text.subSequence(start, end);
                        commitSequence(toDetect, true);
                    }
                }
                return;
            }
        }

        if (toLen + afLen == 0) {
            return;
        }
        // Detection only starts when a character touching the cursor belongs to the address or
        // number character class.
        if ((afLen != 0 && findMatch(afterCursor.toString().subSequence(0, 1), "^([a-zA-Z0-9\\./\\-_:@?%&=*]+)") != null)
                || (toLen != 0 && findMatch(toCursor.toString().subSequence(toLen - 1, toLen), "([a-zA-Z0-9\\./\\-_:@?%&=*]+)$") != null)) {
            CharSequence mid = findMatch(afterCursor, "^([a-zA-Z0-9\\./\\-_:@?%&=*]+)");
            if (mid != null) {
                CharSequence beginning = findMatch(toCursor, "([a-zA-Z0-9\\./\\-_:@?%&=*]+)$");
                if (beginning != null) {
                    // the match continues on both sides of the cursor
                    String allStr = beginning.toString() + mid.toString();
                    String before = toCursor.toString() + mid;
                    int newIndex = before.indexOf(allStr);
                    commitMatch(newIndex, allStr.length(), getType(allStr));
                    return;
                }
            }
            CharSequence beginning = findMatch(toCursor, "([a-zA-Z0-9\\./\\-_:@?%&=*]+)$");
            if (beginning != null) {
                mid = findMatch(afterCursor, "^([a-zA-Z0-9\\./\\-_:@?%&=*]+)");
                if (mid == null) {
                    // the match ends at the cursor
                    String before = toCursor.toString();
                    commitMatch(before.lastIndexOf(beginning.toString()), beginning.length(),
                            getType(beginning.toString()));
                    return;
                }
            }
            // the match starts at the cursor
            String all2 = toCursor.toString() + mid;
            int newIndex = all2.lastIndexOf(mid.toString());
            commitMatch(newIndex, mid.length(), getType(mid.toString()));
        }
    }

    /**
     * Returns 1 for an e-mail address, 2 for a URL, 3 for a number of at most 128 characters and 0 otherwise.
     */
    private int getType(String string) {
        if (findEmail(string) != null) {
            return 1;
        }
        if (findUrl(string) != null) {
            return 2;
        }
        if (findNumber(string) != null && string.length() <= 128) {
            return 3;
        }
        return 0;
    }

    private boolean commitMatch(int newIndex, int length, int type) {
        final InputConnection ic = getCurrentInputConnection();
        switch (type) {
            case 1:
                // EMAIL
                activeMode = 1;
                selectRange(ic, newIndex, newIndex + length);
                return true;
            case 2:
                activeMode = 2;
                selectRange(ic, newIndex, newIndex + length);
                return true;
            case 3:
                // A number selects the text but sets activeMode 0, the same as plain text. Type 0
                // selects nothing and leaves activeMode unchanged.
                activeMode = 0;
                selectRange(ic, newIndex, newIndex + length);
                return true;
        }
        return false;
    }

    /**
     * Detects the type of the given text.
     *
     * @param seq text to check
     * @param select true when the text is already selected, false to select a match inside it
     */
    /**
     * The pinyin the engine read from the typed keys becomes the composition (piece .18's
     * showPinyin; piece .19 called it commitSequence, the name of the e-mail/URL match below):
     * composingBuffer holds it, and after a picked reading the spannable keeps the picked words
     * before it. A null pinyin (no engine result) leaves the composition as it is.
     */
    private void showPinyin(String pinyin, boolean select) {
        if (pinyin == null) {
            return;
        }
        composingBuffer.setLength(0);
        composingBuffer.append(pinyin);
        if (activeBufferIndex >= 0) {
            composingSpannable.replace(Math.min(bufferOffset, composingSpannable.length()), composingSpannable.length(), pinyin);
            updateComposing(composingSpannable);
        } else {
            updateComposing(composingBuffer);
        }
    }

    public void commitSequence(final CharSequence seq, final boolean select) {
        if (seq == null || seq.length()==0) {
            return;
        }
        // activeMode is reset before the connection check, so a missing connection leaves it at
        // -1.
        activeMode = -1;
        final InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        if (select) {
            activeMode = 0;
            // Modes 1 and 2 require the whole text to be the match; a partial match stays 0. URL
            // is only tried when no e-mail is found at all.
            String email = findEmail(seq);
            if (email != null) {
                if (email.equals(seq.toString())) {
                    activeMode = 1;
                }
            } else {
                String url = findUrl(seq);
                if (url != null) {
                    if (url.equals(seq.toString())) {
                        activeMode = 2;
                    }
                }
            }
        } else {
            isComposingMatch(seq);
        }
    }

    private boolean isComposingMatch(CharSequence comp) {
        final InputConnection ic = getCurrentInputConnection();
        if (ic == null || comp == null) {
            return false;
        }
        String compStr = comp.toString();

        final ExtractedText all = ic.getExtractedText(new ExtractedTextRequest(), 0);

        // Without extracted text lastPos is -1, so no match counts as containing the cursor and
        // nothing is selected.
        int lastPos = all != null ? all.selectionEnd : -1;
        activeMode = 0;
        String email = findEmail(compStr);
        if (email != null && isCursorInMatch(ic, email, compStr, lastPos)) {
            int newIndex = lastIndexOfMatch(email, compStr, lastPos);
            activeMode = 1;
            selectRange(ic, newIndex, newIndex + email.length());
        } else {
            String url = findUrl(compStr);
            if (url != null && isCursorInMatch(ic, url, compStr, lastPos)) {
                int newIndex = lastIndexOfMatch(url, compStr, lastPos);
                activeMode = 2;
                selectRange(ic, newIndex, newIndex + url.length());
                return true;
            }

            String num = findNumber(compStr);
            // Numbers shorter than 4 characters are never selected. The cursor may sit at either
            // end of the number.
            if (num != null && num.length() >= 4) {
                int startIndex = lastIndexOfMatch(num, compStr, lastPos);
                if (startIndex != -1 && lastPos <= startIndex + num.length() && lastPos >= startIndex) {
                    activeMode = 0;
                    selectRange(ic, startIndex, startIndex + num.length());
                    return true;
                }
            }
        }

        return false;
    }

    /** Whether the cursor position lies within the last occurrence of the match. */
    public boolean isCursorInMatch(InputConnection ic, String email, String comp, int lastPos) {
        int startIndex;
        startIndex = lastIndexOfMatch(email, comp, lastPos);
        if (startIndex != -1 && lastPos <= startIndex + email.length() && lastPos >= startIndex) {
            return true;
        }
        return false;
    }

    public int lastIndexOfMatch(String email, String comp, int lastPos) {
        // lastPos is not used, so this is always the last occurrence, even if the cursor sits in
        // an earlier one.
        return comp.lastIndexOf(email);
    }


    /**
     * Selects given range.
     *
     * @param ic InputConnection
     * @param start start index, same as end index moves the cursor
     * @param end end index
     */
    private void selectRange(InputConnection ic, int start, int end) {
        if (ic == null) {
            return;
        }
        // The cursor is collapsed to start before the range is selected. The pause blocks the
        // calling thread for 200 ms on every call, and an interrupt is ignored.
        ic.setSelection(start, start);
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
        ic.setSelection(start, end);
    }

    /** Returns the last match of the pattern in the input, or null. */
    private String findMatch(CharSequence input, String pattern2) {
        String URL_PATTERN = pattern2;

        // The pattern is compiled on every call.
        Pattern p = Pattern.compile(URL_PATTERN);
        String responseString = null;
        if (p == null) {
            return null;
        }

        Matcher m = p.matcher(input);
        // Every match is scanned, so the last one in the input wins.
        while (m.find()) {
            responseString = m.group();
        }
        return responseString;
    }

    private String findEmail(CharSequence input) {
        String pattern = "[[a-zA-Z0-9][\\.-_]?]+@[[a-zA-Z0-9][\\.-_]?]+\\.[[a-zA-Z0-9]]+";
        return findMatch(input, pattern);
    }

    private String findUrl(CharSequence input) {
        String pattern = "((http|ftp|https)://)?(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
        return findMatch(input, pattern);
    }

    private String findNumber(CharSequence input) {
        // This matches digit runs joined by single ':', '|', '.', '-' or '/' characters, such as
        // "10-20/30".
        String pattern = "\\d+([:|\\.|\\-|/]?\\d+)*";
        return findMatch(input, pattern);
    }


    public boolean isReady() {
        return isAlternate;
    }

    public void setReady(boolean isAlternate) {
        this.isAlternate = isAlternate;
    }
    // ---- piece .30 ----

    /**
     * 按选中词的编码重建输入缓冲区
     * @return 选中词的编码，无法处理时为 null
     */
    public String commitWord(String selectedCandidate) {
        if (autoSplitEnabled) {
            return null;
        }
        String encodedSelection = presetDataVersion.encode(selectedCandidate);
        if (encodedSelection == null) { // 确认当前词有编码
            return null;
        }
        int pinyinIndex = engine.getPinyinIndex(encodedSelection);
        if (pinyinIndex < 0) {
            return null;
        }
        if (ComposingManager.getInstance().isRunning()) {
            ComposingManager.getInstance().stop();
        }
        int selectionLength = selectionOffset;
        int queryLength = selectedCandidate.length();
        int endIndex = selectionOffset + queryLength;
        String queryText = candidateProvider.lookup(encodedSelection);
        if (queryText != null && queryText.length() > 0) { // 有候选词
            int[] ints = {-1};
            ArrayList<Integer> orginalIndex = new ArrayList<>(apostropheIndices);
            ArrayList<Integer> codeIndex = new ArrayList<>(candidateOffsets);
            ComposingBuffer oldBuffer = inputBuffer;
            inputBuffer = new ComposingBuffer();
            secondaryBuffer.clear();
            inputBuffer.setSelectedIndex(65535);
            secondaryBuffer.setSelectedIndex(65535);
            apostropheIndices.clear();
            if (keyPressRhythmSensitive) {
                resetTiming(true);
            }
            int index = 0;
            while (index < selectionLength) {
                inputBuffer.append(oldBuffer.getText().charAt(index), oldBuffer.getCodes(index));
                apostropheIndices.add(orginalIndex.get(index));
                if (keyPressRhythmSensitive) {
                    recordTiming(codeIndex.get(index));
                }
                index++;
            }
            index = 0;
            while (index < queryText.length()) {
                inputBuffer.append(queryText.charAt(index), ints);
                apostropheIndices.add(0);
                if (keyPressRhythmSensitive) {
                    recordTiming(0);
                }
                if (activeBufferIndex >= 0) {
                    secondaryBuffer.append(queryText.charAt(index), ints);
                }
                index++;
            }
            char nextChar = '\u0000';
            if (endIndex < oldBuffer.getText().length() - 1) {
                nextChar = oldBuffer.getText().charAt(endIndex);
            }
            if (nextChar != apostropheCode) {
                inputBuffer.append(apostropheCode, ints);
                if (activeBufferIndex >= 0) {
                    secondaryBuffer.append(apostropheCode, ints);
                }
                apostropheIndices.add(2);
                if (keyPressRhythmSensitive) {
                    recordTiming(0);
                }
            }
            while (endIndex < oldBuffer.getText().length()) {
                inputBuffer.append(oldBuffer.getText().charAt(endIndex), oldBuffer.getCodes(endIndex));
                apostropheIndices.add(orginalIndex.get(endIndex));
                if (keyPressRhythmSensitive) {
                    recordTiming(codeIndex.get(endIndex));
                }
                if (activeBufferIndex >= 0) {
                    secondaryBuffer.append(oldBuffer.getText().charAt(endIndex), oldBuffer.getCodes(endIndex));
                }
                endIndex++;
            }
        }
        if (shouldShowPredictions()) {
            setPendingText(encodedSelection);
        }
        reloadInput(true);
        return encodedSelection;
    }

    public void processInput(String input) {
        boolean matchEnglish = !(isEnglishAllowed(true) || isPredictionLocked());
        boolean found = isInDictionary(input, matchEnglish);
        if (found) {
            // The popup's delete: the word leaves the user's words, by the key it was found by.
            engine.removeCache(engine.getPinyinOfCandidate(input, true));
            reloadInput(matchEnglish);
        }
    }

    /**
     * 删除自定义词的确认框，偶数位置不可删除
     * @param selectedIndex 候选词位置
     */
    public void showDeleteDialog(final int selectedIndex) {
        dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.delete);
        dialog.setMessage(R.string.confirm_delete);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (selectedIndex % 2 == 0) {
                    DrawableUtils.showToast(MiYuIMEService.this, getString(R.string.delete_fail), 0);
                } else {
                    saveSuggestion(selectedIndex - 1);
                    refreshCandidates(true);
                    processKeyCode(getSymbolModeKey());
                    DrawableUtils.showToast(MiYuIMEService.this, getString(R.string.delete_succeed), 0);
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setWindowToken(keyboardView.getWindowToken());
        dialog.show();
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public String[] getMenuItems(int itemType) {
        List items = new ArrayList();
        List menuData;
        switch (itemType) {
            case 0:
                items.add(String.format(getString(R.string.insert_date), new Object[]{Integer.valueOf(Calendar.getInstance().get(1)), Integer.valueOf(Calendar.getInstance().get(2) + 1), Integer.valueOf(Calendar.getInstance().get(5))}));
                items.add(String.format(getString(R.string.insert_time), new Object[]{Integer.valueOf(Calendar.getInstance().get(11)), Integer.valueOf(Calendar.getInstance().get(12))}));
                menuData = CustomWordManager.getInstance().getCommonWords();
                break;
            case 1:
                menuData = CustomWordManager.getInstance().getWords(itemType);
                break;
            case 2:
                menuData = CustomWordManager.getInstance().getWords(itemType);
                break;
            default:
                menuData = null;
        }
        if (menuData != null) {
            items.addAll(menuData);
            if (CustomWordManager.getInstance().getCount() < CustomWordManager.getInstance().getMaxCount()) {
                items.add("-add-custom-word-flag-");
            }
            String[] itemsArray = new String[items.size()];
            items.toArray(itemsArray);
            return itemsArray;
        }
        return null;
    }

    public void saveSuggestion(int selectedIndex) {
        List<CharSequence> suggestions = candidateView.getSuggestions();
        if (suggestions == null || selectedIndex >= suggestions.size()) {
            return;
        }
        CustomWordManager.getInstance().removeWord(suggestions.get(selectedIndex).toString());
    }

    public boolean isSpecialInputType2() {
        return this.symbolModeKey >= 23 && this.symbolModeKey <= 26;
    }

    public static int getPinyinFuzzyValue() {
        return SettingsStore.getInt("pinyin_fuzzy_value", 0);
    }

    private void clearComposing() {
        if (this.composingBuffer.length() > 0) {
            this.composingBuffer.setLength(0);
            this.inputBuffer.clear();
            this.altState.clear();
            this.backupComposition.clear();
            candidateView.setSuggestions(null, false, false, false);
        }
    }

    public static String getPackageVersion(String packageName) {
        PackageManager pm = AppContext.context.getPackageManager();
        try {
            PackageInfo packInfo = pm.getPackageInfo(packageName, 0);
            if (packInfo != null) {
                return packInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    public void handleBackspace2() {
        anchorOffset = 0;
        onKeyInput(-5, (int[]) null);
    }

    public boolean deleteOrCancel() {
        boolean isDelete = true;
        if (isComposingWord) {
            onKeyInput(-125, (int[]) null);
            isDelete = false;
        } else {
            onKeyInput(-5, (int[]) null);
        }
        return isDelete;
    }

    public void handleSpecialKey() {
        onKeyRelease(-206);
        setKeyboardShown(true);
        processKeyCode((currentLayout.isEnabled()) ? 27 : 28);
    }

    public boolean isKeyboardShown() {
        return isCapsLocked;
    }

    public void setKeyboardShown(boolean isCapsLocked) {
        if ((this.isCapsLocked) && (!isCapsLocked)) {
            currentLayout.reset();
        }
        this.isCapsLocked = isCapsLocked;
    }

    public void deleteAndReset() {
        onKeyInput(-5, (int[]) null);
        setKeyboardShown(true);
    }

    public void reset() {
        handleSpecialKey();
    }

    private void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public String getSurroundingText() {
        String text = "";
        try {
            InputConnection inputConnection = getCurrentInputConnection();
            if (inputConnection != null) {
                CharSequence beforeText = inputConnection.getTextBeforeCursor(65534, 0);
                if (beforeText != null) {
                    text = beforeText.toString();
                }
                CharSequence afterText = inputConnection.getTextAfterCursor(65534, 0);
                if (afterText != null) {
                    text += afterText.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * custom word activity
     * @param source  来源
     * @param key     关键词
     */
    public void openCustomWordActivity(int source, String key) {
        Intent intent = new Intent(this, CustomWordMiYuAct.class);
        intent.putExtra("key", key);
        String flag = "all";
        if ((source == 1) || ((source < 0) && ((isUrlType()) || (isEmailType())))) {
            flag = "email";
        } else if ((source == 2) || ((source < 0) && ((isEmailType()) || (isUrlField())))) {
            flag = "url";
        }
        intent.putExtra("from", flag);
        intent.addFlags(805306368);
        startActivity(intent);
    }

    public void openCustomWord(String key) {
        openCustomWordActivity(-1, key);
    }

    public boolean isUrlType() {
        return symbolModeKey == 25;
    }

    public boolean isEmailType() {
        return symbolModeKey == 26;
    }

    private void refreshCandidates4() {
        this.composing = (isCandidateActive(true)) || (this.autoCapsEnabled);
    }

    public boolean isComposingNow() {
        return this.composing;
    }

    public boolean shouldShowPredictions() {
        if ((!isComposingNow()) || (isFullKeyboard)) {
            return false;
        }
        if (isPredictionLocked()) {
            return false;
        }
        int mode = SettingsStore.getPredictionMode();
        switch (mode) {
            case 0:
                return CloudSwitch.isEnabled();
            case 1:
                return isCommitOnSpace;
        }
        return false;
    }

    public void showNumToMoneyDialog(String smsText) {
        contactInfo = MoneyFormatter.format(smsText);
        if ((contactInfo == null) || (contactInfo.length() == 0)) {
            return;
        }
        dialog = new ConfirmDialog(this);
        dialog.setTitleText(getResources().getString(R.string.numtomoney));
        dialog.setMessageText(contactInfo, getResources().getColor(R.color.key_text_color_switch_on_for_silver_background));
        dialog.setPositiveButton(R.string.insert, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onTextInput(contactInfo);
                contactInfo = null;
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                contactInfo = null;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (candidateView != null) {
                    candidateView.invalidate();
                }
            }
        });
        dialog.setWindowToken(keyboardView.getWindowToken());
        dialog.show();
    }

    public String getPendingText() {
        return contactInfo;
    }

    public void onCandidateTracked(CandidateTracker.Update update) {
        if ((candidateView != null) && (update != null)) {
            candidateView.highlightCandidate(update.getCandidate(), true);
        }
    }

    public void showContactDialog(String input) {
        contactInfo = input;
        if ((contactInfo == null) || (contactInfo.length() == 0)) {
            return;
        }
        contactMatches = ContactDataLoader.getInstance().query(contactInfo);
        if ((contactMatches == null) || (contactMatches.size() == 0)) {
            contactInfo = null;
            DrawableUtils.showToast(getApplicationContext(), getString(R.string.query_contact_fail_hint), 0);
            return;
        }
        View view = AppContext.layoutInflater.inflate(R.layout.contact_info, null);
        ContactInfoAdapter adapter = new ContactInfoAdapter(contactMatches);
        ListView dialogListView = ((ListView) view.findViewById(R.id.contact_info_list_id));
        dialogListView.setAdapter(adapter);
        dialogListView.setDivider(new ColorDrawable(DrawableUtils.adjustColor(getResources().getColor(R.color.divider_line_color))));
        dialogListView.setDividerHeight(1);
        dialog = new ConfirmDialog(this);
        dialog.setTitleText(contactInfo);
        dialog.setContentView(view);
        dialog.setPositiveButton(R.string.insert, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String inputText = formatContacts(contactMatches, contactInfo);
                contactInfo = null;
                onTextInput(inputText);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                contactInfo = null;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (candidateView != null) {
                    candidateView.invalidate();
                }
            }
        });
        dialog.setWindowToken(keyboardView.getWindowToken());
        dialog.show();
        if (candidateView.getShowContactInfo()) {
            candidateView.setIsShowContactInfo(false);
            onContactInfoHidden();
        }
    }

    public boolean isDialogShowing() {
        return (dialog != null) && (dialog.isShowing());
    }

    private String formatContacts(List<ContactDataLoader.Contact> matches, String content) {
        StringBuilder contactInfoBuilder = new StringBuilder();
        if (matches == null) {
            return content;
        }
        boolean hasContact = false;
        for (int i = 0; i < matches.size(); i++) {
            if (matches.get(i).isSelected()) {
                hasContact = true;
                if ((i == 0) && (candidateView.getShowContactInfo())) {
                    contactInfoBuilder.append(matches.get(i).getName());
                }
                contactInfoBuilder.append(" ");
                for (int j = 0; j < matches.get(i).getFieldCount(); j++) {
                    ContactDataLoader.Contact.Field infoItem = matches.get(i).getField(j);
                    if (infoItem.isSelected()) {
                        contactInfoBuilder.append(infoItem.getLabel());
                        contactInfoBuilder.append(":");
                        contactInfoBuilder.append(infoItem.getValue());
                        contactInfoBuilder.append(" ");
                    }
                }
            }
        }
        if (hasContact) {
            return contactInfoBuilder.toString();
        }
        return content;
    }

    public int getCandidateWordCount() {
        return candidateWords.size();
    }

    public static synchronized boolean isKeyboardActive() {
        //返回是否显示键盘
        if (isScreenOff()) {
            return false;
        }
        return !SwitchConfig.mKeyboardIsClosed;
    }

    private void setScreenOff(boolean screenOff) {
        SwitchConfig.mScreenOff = screenOff;
        if (!SwitchConfig.mScreenOff) {
            setPopupVisible(true);
        }
    }

    private static boolean isScreenOff() {
        //返回是否熄屏
        return SwitchConfig.mScreenOff;
    }

    public void resetClickCount() {
        this.clickCount = 0;
    }

    public void resetLongPressCount() {
        bottomInset2 = 0;
    }

    public Bitmap loadBitmap(int code, int outputId) {
        Bitmap gifBitmap = DrawableUtils.getBitmap(code, outputId);
        if (gifBitmap == null) {
            scheduleRefresh2();
        } else {
            emojiIndex = 0;
        }
        return gifBitmap;
    }

    public void scheduleRefresh2() {
        if (!emojiTrimPending) {
            emojiTrimPending = true;
            uiHandler.removeMessages(24);
            uiHandler.sendMessage(uiHandler.obtainMessage(24));
        }
    }
    // ---- piece .31 ----

    public void switchToHandwriting(boolean resetInput) {
        // Without CPU support only the toast is shown, and the usage record below is skipped.
        if (!com.ralberen.keyboard.handwriting.HandwritingEngine.getInstance().isCpuSupported()) {
            AppContext.showToast(R.string.cpu_not_support);
            return;
        }
        // When the handwriting view is null, nothing is switched but the usage record is still
        // written.
        if (handwritingView != null) {
            cursorPosition = 0;
            onKeyRelease(-206);
            if (resetInput) {
                resetInputState();
            }
            resetComposingState();
            keyboardState.setMode(5);
            keyboardView.setVisibility(View.INVISIBLE);
            com.ralberen.keyboard.handwriting.HandwritingEngine.getInstance().setActive(true);
            handwritingView.scrollTo(0, 0);
        }
        UserExpCollector.record(102);
    }

    public boolean isHandwritingShown() {
        return handwritingView != null;
    }

    public HWKeyboardMiYuView getHandwritingView() {
        return handwritingView;
    }

    public static int getKeyboardMode() {
        return keyboard9KeysStyle;
    }

    public static boolean shouldUseWideLayout() {
        boolean z1 = isChineseLocale();
        // The && operators bind before ||, so this is true for mode 0, for a Chinese locale with
        // composition enabled, or for any other locale with autoCapitalize4 set.
        return MiYuIMEService.getKeyboardMode() == 0 || z1 && compositionEnabled ||
                !z1 && autoCapitalize4;
    }

    /**
     * Picks a cached base size and a scale by key type. For example, base 40 px with scale 1.0,
     * densityScale 1.6 and a skin index above 0 gives min(1.5, 1.6) = 1.5, so 60 px; with skin
     * index 0 it stays 40 px.
     */
    public static int getKeyTextSize(boolean large, boolean adjacent) {
        int baseSize;
        float scale;
        if (large) {
            if (adjacent) {
                // Zero marks a cache that has not been loaded yet; once set, the static value is
                // reused by every later call until it is set to zero again.
                if (composingLength == 0) {
                    composingLength = resources.getDimensionPixelSize(R.dimen.key_text_size_medium_small);
                }
                baseSize = composingLength;
                scale = clampScale(0.8f, 1.0f);
            } else {
                if (selectionEnd == 0) {
                    selectionEnd = resources.getDimensionPixelSize(R.dimen.key_text_size_medium_large);
                }
                baseSize = selectionEnd;
                scale = getCurrentScale();
            }
        } else if (adjacent) {
            if (composingOffset2 == 0) {
                composingOffset2 = resources.getDimensionPixelSize(R.dimen.key_text_size_medium_small);
            }
            baseSize = composingOffset2;
            scale = clampScale(0.8f, 1.0f);
        } else {
            if (lastCommitLength == 0) {
                lastCommitLength = resources.getDimensionPixelSize(R.dimen.key_text_size_medium_large);
            }
            baseSize = lastCommitLength;
            scale = 1.0f;
        }

        // With scaling disabled every branch returns its unscaled base size.
        if (!GeekMiYuAct.Companion.isScaleEnabled()) {
            scale = 1.0f;
        }
        // Scaled size is capped at 1.5 times the base size
        return (int) (baseSize * Math.min(1.5f, ThemeManager.candidateSkinIndex > 0 ? scale * densityScale : scale));
    }

    public static int getSmallTextSize(boolean adjacent) {
        // Both branches read the same dimension but keep separate caches.
        if (adjacent) {
            if (lastIndex == 0) {
                lastIndex = resources.getDimensionPixelSize(R.dimen.key_text_size_smaller);
            }
            return lastIndex;
        } else {
            if (lastCharCode == 0) {
                lastCharCode = resources.getDimensionPixelSize(R.dimen.key_text_size_smaller);
            }
            return lastCharCode;
        }
    }

    public boolean isInPredictionState() {
        return isMultiCandidateState(false) || isSingleCandidateState(false);
    }

    public boolean isMultiCandidateState(boolean checkActive) {
        // Input type 5 satisfies both this check and isSingleCandidateState, so
        // isInPredictionState is true for type 4 or 5 in Chinese.
        boolean isMultiState = isChineseLanguage() && (inputType == 4 || inputType == 5);
        if (checkActive) {
            isMultiState = isMultiState && this.keyboardState.getCurrentMode() == 0;
        }
        return isMultiState;
    }

    public boolean isSingleCandidateState(boolean checkActive) {
        boolean isSingleState = isChineseLanguage() && inputType == 5;

        if (checkActive) {
            isSingleState = isSingleState && this.keyboardState.getCurrentMode() == 0;
        }

        return isSingleState;
    }

    /**
     * Also requires the handwriting view, so a shown candidate page alone is not enough.
     */
    public boolean isCandidateShown() {
        return candidateView != null && candidateView.getSuggestionsShownInPage()
                && isHandwritingShown();
    }

    public void setComposingWithUnderline(CharSequence text) {
        if (text == null) {
            return;
        }
        candidatesChanged = true;
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            try {
                if (!isHandwritingShown() && !isCandidateShown()) {
                    return;
                }

                ic.beginBatchEdit();
                // Ends any earlier composing region first so the new text starts a fresh one; this
                // opens a nested batch edit, and the editor applies everything when the outermost
                // batch ends.
                finishComposing();
                // Empty text leaves the earlier composition finished with nothing new composed.
                if (text.length() > 0) {
                    composingSpannable.clear();
                    composingSpannable.clearSpans();
                    composingSpannable.append(text);
                    composingSpannable.setSpan(underlineSpan, 0, text.length(), 0);
                    // A cursor position of 1 places the cursor just after the composing text.
                    ic.setComposingText(composingSpannable, 1);
                    CandidateTracker.getInstance().onComposingUpdated();
                }
            } catch (Exception e) {
            } finally {
                if (ic != null) {
                    ic.endBatchEdit();
                }
            }
        }
    }

    public void clearComposingText() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null && (isHandwritingShown() || isCandidateShown())) {
            try {
                ic.beginBatchEdit();
                // Setting empty composing text removes the current composing region from the
                // editor.
                ic.setComposingText("", 1);
            } catch (Exception e) {
            } finally {
                if (ic != null) {
                    ic.endBatchEdit();
                }
            }
        }
    }

    public void finishComposing() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            try {
                ic.beginBatchEdit();
                ic.finishComposingText();
            } catch (Exception e) {
            } finally {
                if (ic != null) {
                    ic.endBatchEdit();
                }
            }
        }
    }

    public void setCandidateComposing(CharSequence text) {
        if (text == null) {
            return;
        }
        candidatesChanged = true;
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            try {
                if (!isHandwritingShown() && !isCandidateShown()) {
                    return;
                }

                ic.beginBatchEdit();
                // Ends the current composing region before the new underlined text replaces it.
                finishComposingInput();
                if (text.length() > 0) {
                    composingSpannable.clear();
                    composingSpannable.clearSpans();
                    composingSpannable.append(text);
                    composingSpannable.setSpan(underlineSpan, 0, text.length(), 0);
                    ic.setComposingText(composingSpannable, 1);
                    CandidateTracker.getInstance().onComposingUpdated();
                }
            } catch (Exception e) {
            } finally {
                if (ic != null) {
                    ic.endBatchEdit();
                }
            }
        }
    }

    public void deleteBeforeCursor() {
        // The delete key is sent only while handwriting or candidates are shown, but the candidate
        // reset below runs either way.
        if (isHandwritingShown() || isCandidateShown()) {
            try {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            } catch (Exception e) {
            }
        }
        if (candidateView != null) {
            // In candidate state 1 or 3, having nothing last committed clears the suggestions and
            // returns the view to state 0.
            if (getCandidateState3() == 1
                    || getCandidateState3() == 3) {
                if (lastCommitted == null || lastCommitted.length() == 0) {
                    setCandidateState(0);
                    candidateView.setSuggestions(null, false, false, false);
                }
            }
        }
    }

    public void finishComposingInput() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            try {
                ic.beginBatchEdit();
                ic.finishComposingText();
            } catch (Exception e) {
            } finally {
                if (ic != null) {
                    ic.endBatchEdit();
                }
            }
        }
    }

    public CandidateView getCandidateView() {
        return candidateView;
    }

    public CandidateViewTopContainer getTopContainer() {
        return candidateContainer2;
    }

    public double getSpareHeightRatio() {
        // For example, candidate 100 px plus keyboard 500 px with a clamped offset of 150 gives 1
        // - 150/600 = 0.75; a total of 0 makes the double division non-finite.
        int keyboardHeight = getCandidateHeight2() + getKeyboardHeightPx();
        double offset = KeyboardOffsetUtil.getClampedOffset();
        return (1.0 - (offset / (keyboardHeight * 1.0)));
    }

    public void toggleNightMode() {
        // Holds the state from before the toggle; the color offset below is chosen from that
        // earlier state.
        wasNightMode = SettingsStore.isNightMode();
        SettingsStore.setNightMode(!wasNightMode);

        if (DrawableUtils.getNightLevel() < 14) {
            AuthManager.getInstance().refresh();
        }

        DrawableUtils.setColorOffset(wasNightMode ? -80 : 0);
        refreshThemeViews();

        AppContext.sendBroadcast("android.intent.action.SET_NIGHT_MODE");
    }

    public boolean canShowGeekPanel() {
        return GeekMiYuAct.Companion.isPanelEnabled()
                && keyboardState.canShow((CandidateSettings.Listener) null);
    }

    public boolean canShowGeekMenu() {
        return GeekMiYuAct.Companion.isMenuEnabled()
                && keyboardState.canShow((CandidateSettings.Listener) null);
    }

    public int getSelectedSuggestionIndex() {
        // Returns -1 when the 9-key style is 0 or there is no bottom bar.
        return isHandwriteVisible() && vertCandidateAdapter != null ? vertCandidateAdapter.getSelectedIndex() : -1;
    }

    public CharSequence getSelectedSuggestion() {
        CharSequence selected = "";
        List<CharSequence> suggestions = getCandidatesForDisplay();
        if (isHandwriteVisible() && suggestions != null && vertCandidateAdapter != null) {
            int selectedIndex = vertCandidateAdapter.getSelectedIndex();
            // An out-of-range or negative index falls back to the empty string.
            if (selectedIndex >= 0 && selectedIndex < suggestions.size()) {
                return suggestions.get(selectedIndex);
            }
        }

        return selected;
    }

    public void setInputViewSize(int keyboardHeight, int screenWidth, boolean blocking) {
        if (isHandwriteVisible() && inputView != null) {
            // Height gets one extra pixel, and six more when blocking; for example 300 becomes
            // 301, or 307. The width is stored so setHwHeight can reuse it.
            cursorOffset = keyboardHeight + 1;
            if (blocking) {
                cursorOffset += 6;
            }

            candidateOffset3 = screenWidth;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    candidateOffset3, cursorOffset);
            inputView.setLayoutParams(params);
        }
    }

    /**
     * Keeps the width from the last setInputViewSize call, which is 0 if that was never called.
     */
    public void setHwHeight(int keyboardHeight) {
        if (isHandwriteVisible() && inputView != null) {
            cursorOffset = keyboardHeight + 1;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    candidateOffset3, cursorOffset);
            inputView.setLayoutParams(params);
        }
    }

    public String getHwText() {
        return inputState == null ? "" : inputState.getText();
    }

    public void selectKeyboardPage(int pageCode) {
        keyboardView.setKeyHighlight(pageCode, true);
    }

    /**
     * Rect.set takes left, top, right, bottom, so the right argument becomes the rect's top,
     * bottom becomes its right, and top becomes its bottom.
     */
    public void setKeyboardPadding(boolean landscape, int left, int right,
                                   int bottom, int top) {
        if (landscape) {
            // A negative argument means use the default; in landscape each default is a dp value
            // converted to pixels, while the other orientation clamps negatives to 0.
            left = left < 0 ? DrawableUtils.dpToPx((float) paddingLeftDefault) : left;
            right = right < 0 ? DrawableUtils.dpToPx((float) paddingTopDefault) : right;
            bottom = bottom < 0 ? DrawableUtils.dpToPx((float) mainLevel) : bottom;
            top = top < 0 ? DrawableUtils.dpToPx((float) maxLevel) : top;
            keyboardPaddingMain.set(left, right, bottom, top);
        } else {
            left = left < 0 ? 0 : left;
            right = right < 0 ? 0 : right;
            bottom = bottom < 0 ? 0 : bottom;
            top = top < 0 ? 0 : top;
            keyboardPaddingAlt.set(left, right, bottom, top);
        }
    }

    /**
     * Returns the stored static Rect itself, so a caller that changes it changes the padding seen
     * by every later call.
     */
    public Rect getKeyboardPadding(boolean landscape) {
        return landscape ? keyboardPaddingMain : keyboardPaddingAlt;
    }

    public static float getScaleFactor() {
        return densityScale;
    }

    public int getKeyAt(int index) {
        return keyboardView.getKeyTextSize(index);
    }

    public boolean isHandwriteVisible() {
        // Any nonzero 9-key style counts as visible.
        return getKeyboardMode() != 0;
    }

    public int getSplitOffset() {
        // For example, max width 1080 minus scroll 0 and candidate scroll 80 gives 1000 * 16.4 /
        // 100 = 164 after truncation to int.
        return (int) (isHandwriteVisible() ? (getMaxWidth() - getScrollOffset() - getCandidateScrollOffset()) * 16.4f / 100f : 0f);
    }

    public boolean isCandidateIdle() {
        return candidateView != null && candidateView.getCandidateState() == 0;
    }

    public int getCandidateState3() {
        return candidateView != null ? candidateView.getCandidateState() : 0;
    }

    public CandidateViewTopContainer findTopContainer() {
        try {
            // The lookup runs only while no container is cached; a failure is printed and null is
            // returned.
            if (candidateContainer2 == null && getWindow().getWindow().getDecorView() != null) {
                candidateContainer2 = (CandidateViewTopContainer) getWindow().getWindow().getDecorView()
                        .findViewById(R.id.top_container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return candidateContainer2;
    }

    public InputContainerView getCandidateAndGoldParent2() {
        return inputContainer;
    }

    public View getTopView() {
        return rootView;
    }

    public String getCurrentPackageName() {
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (editorInfo != null) {
            return editorInfo.packageName;
        }
        return null;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public KeyboardLayoutInfo getLayoutInfo() {
        return getLogger().getLayoutInfo();
    }

    public void refreshTopContainer() {
        if (candidateContainer2 != null) {
            candidateContainer2.refreshTopList();
        }
    }

    public static void setShiftLocked(boolean lock) {
        isShiftLocked = lock;
    }

    /**
     * Re-posts message 46 with a 200 ms delay while a refresh is pending.
     */
    public void postDelayedRefresh() {
        // Removing first keeps at most one message 46 queued, so repeated calls push the refresh
        // back rather than stacking refreshes.
        if (handlerPending) {
            uiHandler.removeMessages(46);
            Message msg = Message.obtain();
            msg.what = 46;
            uiHandler.sendMessageDelayed(msg, 200L);
        }
    }

    public Handler getHandler() {
        return uiHandler;
    }

    public void refreshKeyboardView() {
        if (keyboardView != null) {
            keyboardView.cancelTouch();
        }
    }

    public int getComposeOffset() {
        return selectionOffset;
    }

    public GameKeyboardController getSessionHelper() {
        // Created lazily on first use and reused afterwards.
        if (inputTimer == null) {
            inputTimer = new GameKeyboardController(this);
        }

        return inputTimer;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // Both listeners see the new editor before the base class handles it.
        if (activeCallbackHolder != null) {
            activeCallbackHolder.onStartInput(attribute, restarting);
        }
        if (inputListener != null) {
            inputListener.onStartInput(attribute, restarting);
        }
        super.onStartInput(attribute, restarting);
    }

    public void sendDeleteKey() {
        handleKeyPress(-3 /* Keyboard.KEYCODE_DELETE */, (int[]) null);
    }

    public static void setInputHandler(CallbackHolder handler) {
        activeCallbackHolder = handler;
    }

    /** A hardware keyboard is attached (ensureKeyboardConfiguration notes it). */
    public boolean isHardKeyboardShown() {
        return ExternalKeyboardUtil.INSTANCE.isExternalKeyboard();
    }

    public void ensureKeyboardConfiguration() {
        // Works on a copy so the live configuration changes only through updateConfiguration.
        Configuration config = new Configuration(getResources().getConfiguration());
        boolean isExternalKeyboard = config.keyboard != Configuration.KEYBOARD_NOKEYS;

        if (isExternalKeyboard) {
            // Report a configuration without a hardware keyboard
            try {
                ExternalKeyboardUtil.INSTANCE.setExternalKeyboard(true);
                config.keyboard = Configuration.KEYBOARD_NOKEYS;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            } catch (Exception e) {
                ExternalKeyboardUtil.INSTANCE.setExternalKeyboard(false);
                BugTagsManager.getInstance().sendException(e);
            }
        } else {
            ExternalKeyboardUtil.INSTANCE.setExternalKeyboard(false);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only type 100 messages are handled; other arguments are ignored.
        if (arg != null && arg instanceof EventMessage) {
            EventMessage msg = (EventMessage) arg;
            if (msg.getType() == 100) {
                refreshGoldTask();
            }
        }
    }

    private void refreshGoldTask() {
        // The typeface is applied even when there is no gold task view.
        applyTypeface(FontUtils.getTypeface());
        if (goldTaskView != null) {
            goldTaskView.refreshTasks();
        }
    }
    // ---- piece .32 ----

    @Override
    public int getMaxWidth() {
        int maxWidth;
        try {
            // If the framework call throws, the full screen width is used as the limit.
            maxWidth = super.getMaxWidth();
        } catch (Exception e) {
            maxWidth = ScreenUtils.getScreenWidth();
        }
        return maxWidth;
    }

    private void appendCodes(String str) {
        // A null result from the engine appends nothing.
        int[] codes = engine.getCandidateCodes(str);
        if (codes != null) {
            for (int i : codes) {
                candidateIndexes.add(i);
            }
        }
    }

    private void removeLastCode() {
        // Does nothing on an empty list.
        if (candidateIndexes.size() > 0) {
            candidateIndexes.remove(candidateIndexes.size() - 1);
        }
    }

    private void removeLastCodes(int num) {
        // Removes nothing unless at least num codes exist, so the list is never partly trimmed.
        if (candidateIndexes.size() >= num) {
            for (int i = 0; i < num; i++) {
                candidateIndexes.remove(candidateIndexes.size() - 1);
            }
        }
    }

    private void resetState() {

    }

    private String codesToString() {
        if (candidateIndexes.isEmpty()) {
            return "[]";
        }
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (int i = 0; i < candidateIndexes.size(); i++) {
            // Zero codes are skipped, so [3, 0, 5] prints as "[3,5]", and an all-zero list prints
            // as "[]".
            if (candidateIndexes.get(i) != 0) {
                builder.append(candidateIndexes.get(i));
                builder.append(",");
            }
        }
        // drop the trailing separator, if any code was written
        if (builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(']');
        return builder.toString();
    }

    @Override
    public void startActivity(final Intent intent) {
        if (intent == null) {
            return;
        }
        // A service has no task of its own, so Android requires this flag for any activity started
        // from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ComponentName componentName = intent.getComponent();
        // Only the two jump activities start directly; every other intent waits until
        // LauncherJumpActivityUtil invokes the callback.
        if (componentName != null && componentName.getClassName() != null && (componentName.getClassName().equals(JumpBusinessMiYuAct.class.getName()) || componentName.getClassName().equals(JumpMiYuAct.class.getName()))) {
            super.startActivity(intent);
        } else {
            LauncherJumpActivityUtil.launch(this, new LauncherJumpActivityUtil.LaunchCallback() {
                @Override
                public void call(Context context) {
                    // Calling the superclass method here keeps the intent from passing through
                    // this override a second time.
                    MiYuIMEService.super.startActivity(intent);
                }
            });
        }
    }

    public void onCandidateIndex(int index) {

    }

    @Override
    public void onSwipeUp() {
    }

    @Override
    public void onSwipeDown() {
    }

    @Override
    public void onSwipeLeft() {
    }

    public static boolean isSuppressed() {
        return false;
    }

    public void clearCandidates() {
    }

    public void onCandidatesHide() {
    }

    public void onKeyboardHidden() {
    }

    public void onWindowChange(boolean maximized, int mode) {
    }

    @Override
    public void onSwipeRight() {
    }


    public boolean isKeyConsumed(int keyCode) {
        return false;
    }

    public boolean isGestureEnabled(boolean dir) {
        return false;
    }

    public void onTextCommitted(String text) {
    }

    // ---- members that callers use and no piece declared ----

    /**
     * Runs the service's delayed work on the main thread: 2 (scheduleDelayedUpdate; toggleShift
     * drops it) updates the shift state from the editor, 11 sends the cloud pinyin query, 12 shows
     * the cloud candidates that came back, 13 (no cloud reply in time) takes the cloud state back
     * to none, 105 (scheduleCandidateRefresh2, collapsed to one per 50 ms) queries the candidates
     * again. 1 starts the setup wizard's tutorial once the keyboard shows, 4 (a multitap key left
     * alone for a second) commits the cycling character, 8 takes the shown predictions away again,
     * 21 (input too short for the cloud) clears the cloud state too, 37 (scheduleUpdate after a
     * delete) queries the candidates again, 102 (onProgress after a commit) asks for the GIFs of
     * the editor's text. Other message codes are not handled.
     */
    private class UiHandler extends Handler {
        UiHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAYED_UPDATE:
                    updateCapsState(getCurrentInputEditorInfo());
                    break;
                case 105:
                    processInput();
                    break;
                case 11:
                    triggerCloudQuery();
                    break;
                case 12:
                    showCloudSuggestions();
                    break;
                case 13:
                case 21:
                    if (candidateView != null) {
                        candidateView.setCloudState(0, null);
                    }
                    break;
                case 1:
                    if (tutorial == null) {
                        if (keyboardView != null && keyboardView.isShown()) {
                            tutorial = new Tutorial(MiYuIMEService.this, keyboardView);
                            tutorial.start();
                        } else {
                            // Tried again soon while the keyboard is not showing yet.
                            sendMessageDelayed(obtainMessage(1), 100);
                        }
                    }
                    break;
                case 4:
                    commitComposing(false);
                    break;
                case 8:
                    hideAllPanels();
                    candidateState = 0;
                    setCandidateState(candidateState);
                    showCandidates(null, false, false, false);
                    break;
                case 37:
                    processInput();
                    break;
                case 102: {
                    GifRequestRunnable request = new GifRequestRunnable();
                    request.fromCurrentInput = true;
                    request.run();
                    break;
                }
                default:
                    break;
            }
        }
    }

    public static MiYuIMEService getInstance() {
        return instance;
    }

    public static void addListener(ServiceListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(ServiceListener listener) {
        listeners.remove(listener);
    }

    public static void addServiceListener(ServiceListener listener) {
        addListener(listener);
    }

    public static void removeServiceListener(ServiceListener listener) {
        removeListener(listener);
    }

    public LatinIMEShadowImpl getLogger() {
        return logger;
    }

    public boolean isSpaceHandled() {
        return spaceHandled;
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    public void setInputLocked(boolean inputLocked) {
        this.inputLocked = inputLocked;
    }

    // ---- written from the callers ----

    /** The Chinese QWERTY pinyin keyboard (input type 2). */
    public boolean isQwertyLayout() {
        return inputType == 2;
    }

    /** A pinyin keyboard: nine keys (input type 1) or QWERTY (2). */
    public boolean isPinyinLayout() {
        return inputType == 1 || inputType == 2;
    }

    /** The Chinese nine-key pinyin keyboard; with checkMode only while its letters are shown. */
    public boolean isNineKeyMode(boolean checkMode) {
        return isChineseLanguage() && inputType == 1 && (!checkMode || keyboardState.getMode() == 0);
    }

    public boolean hasComposingText() {
        return composingBuffer.length() > 0;
    }

    /** English typed with word suggestions; with checkMode only while the letters are shown. */
    public boolean isEnglishSuggestion(boolean checkMode) {
        return !composingEmpty && isEnglishAllowed(checkMode);
    }

    /** Another letter language (neither English nor Chinese) typed with suggestions. */
    public boolean isNonEnglishSuggestion(boolean checkMode) {
        return !composingEmpty && !isEnglishLanguage() && !isChineseLanguage()
                && (!checkMode || keyboardState.getMode() == 0 || keyboardState.getMode() == 4);
    }

    public boolean isFullKeyboard() {
        return isFullKeyboard;
    }

    public boolean isAutoCapitalize() {
        return autoCapitalize;
    }

    public boolean isLatinMode() {
        return latinMode;
    }

    public boolean isInputActive() {
        return isInputActive;
    }

    public int getInputMode() {
        return inputMode;
    }

    /** Deletes the character before the cursor in the editor (fromEditor), as a DEL key press. */
    private void handleDelete(boolean fromEditor) {
        if (fromEditor) {
            // Set before the key events go out so their echo is handled as this deletion.
            inputLocked = true;
            sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        }
        pendingText = null;
    }

    /** A word separator of the language (en_word_separators, loaded with the locale). */
    private boolean isPunctuationKey(int code) {
        return wordSeparators != null && wordSeparators.indexOf(code) >= 0;
    }

    /** Caps lock on: the keyboard shows it where its layout has caps lock. */
    private void lockCaps() {
        capsLockOn = true;
        if (keyboardState.supportsCapsLock()) {
            ((ExtendedKeyboard) keyboardView.getKeyboard()).setCapsLocked(true);
        }
        keyboardView.invalidateKeyboardAll();
    }

    private void clearCapsLock() {
        capsLockOn = false;
        if (keyboardState.supportsCapsLock()) {
            ((ExtendedKeyboard) keyboardView.getKeyboard()).setCapsLocked(false);
        }
        keyboardView.invalidateKeyboardAll();
    }

    /** The name of the process this service runs in, or null. */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** Number and phone editors start on the number keyboard. */
    private void applySpecialKeyboard() {
        keyboardState.enterNumberMode();
    }

    /** The layouts are built again (the nine-key style may have changed their labels). */
    private void loadKeyboardLayout() {
        keyboardState.resetKeyboards();
    }

    /** Shows the letters of the current language and input type. */
    private void refreshInputState() {
        keyboardState.updateLayout(false, isFolded);
    }

    // ==== svc1 ====
    // Members that other files call (CandidateView, CandidateViewTopContainer, the key views,
    // PinyinSuggestion, KeyboardOffsetUtil, handwriting, GifStorage, ...), read off the fields
    // the service already keeps.

    /** Candidate-bar entries that stand for an action, not for text (nothing in the service adds them yet). */
    public static final String DELETE_FLAG = "-delete-flag-";
    public static final String ICON_CANDIDATE = "-icon-candidate-flag-";

    /** Candidate-bar switches that CandidateView reads; nothing sets them, so they keep these values. */
    public static boolean sComposingActive = false;
    public static boolean sHighlightCandidates = false;
    public static boolean sIsFirstAutoSuggest = false;
    public static boolean sKeepSelection = false;
    /** Frame counting of the animated drawables (off). */
    public static boolean statsEnabled = false;

    public static int getTopPadding() {
        return paddingTop;
    }

    public static int getBottomPadding() {
        return paddingBottom;
    }

    /** The shift of popups shown above the input area: the same offset onComputeInsets subtracts. */
    public static int getPopupOffsetY() {
        return insetOffset;
    }

    /** The candidate bar's height: its base less the offset that candidateHeightPx holds. */
    public static int getCandidateBarHeight() {
        return getCandidateHeightPx2();
    }

    /** What the candidate bar's height gives up at the bottom (getBottomOffset; 0 while unset). */
    public static int getCandidateHeightOffset() {
        return getBottomOffset();
    }

    /** The candidate bar keeps its computed height while the special input height is in use. */
    public static boolean isFixedCandidateHeight() {
        return isSpecialMode;
    }

    public static boolean isSpellingHelperEnabled() {
        return getInstance() != null && getInstance().candidateProvider != null;
    }

    public static String getCurrentPackage() {
        return currentPackageName;
    }

    public static boolean isInputEnabled() {
        return instance != null && instance.inputActive;
    }

    public static void setKeyboardReady(boolean ready) {
        configLoaded = ready;
    }

    /** The 9-key style splits the keyboard; getSplitOffset gives the side width then. */
    public static boolean isSplitKeyboard() {
        return getKeyboardMode() != 0;
    }

    // ---- keyboard and input type ----

    /** keyboardState's mode: the symbol keyboard. */
    public boolean isSymbolKeyboard() {
        return keyboardState != null && keyboardState.getMode() == KeyboardState.MODE_SYMBOLS;
    }

    /** With checkMode the symbol page of the symbol panel counts too. */
    public boolean isSymbolKeyboard(boolean checkMode) {
        return isSymbolKeyboard() || checkMode && isSymbolMode();
    }

    public boolean isNumberKeyboard() {
        return keyboardState != null && keyboardState.getMode() == KeyboardState.MODE_NUMBERS;
    }

    /** The emoji menu page of the symbol panel. */
    public boolean isEmojiKeyboard() {
        return isEmojiPage;
    }

    /** inputType 4 and 5 are handwriting. */
    public boolean isHandwritingMode() {
        return inputType == 4 || inputType == 5;
    }

    /** With checkMode only while the letters keyboard is shown. */
    public boolean isHandwritingMode(boolean checkMode) {
        return isHandwritingMode() && (!checkMode || keyboardState.getMode() == KeyboardState.MODE_LETTERS);
    }

    /** Pinyin input: Chinese with inputType 1 (nine keys) or 2 (QWERTY). */
    public boolean isPinyinInput() {
        return isChineseLanguage() && (inputType == 1 || inputType == 2);
    }

    /** checkMode: only on the letters keyboard; checkLatin: not in Latin mode. */
    public boolean isPinyinInput(boolean checkMode, boolean checkLatin) {
        return isPinyinInput() && (!checkMode || keyboardState.getMode() == KeyboardState.MODE_LETTERS)
                && (!checkLatin || !latinMode);
    }

    /**
     * A keypad layout whose few candidates the bar spreads over its width in equal cells (the
     * 13-key pinyin, layout 49, puts six in a row): none of the layouts (R.xml) is one. The nine
     * keys are not: their pinyin gives a full list that the bar pages and opens in its grid.
     */
    public boolean isKeypadLayout() {
        return false;
    }

    /**
     * A keyboard split in two halves (the candidate bar then spreads its cells over the width):
     * none of the layouts (R.xml) is split. It is not the 9-key style of isSplitKeyboard, which
     * is always 1 and gives the vertical candidate column beside the keys.
     */
    public boolean isSplitLayout() {
        return false;
    }

    public int getKeyboardLayoutId() {
        return keyboardState.getLayoutType();
    }

    /** The keys type characters by multitap (processKeyCode): a one-character candidate is a key's character. */
    public boolean isCharMode() {
        return chineseMode;
    }

    /**
     * The key view's flag, dropped on every key release (CustomKeyboardView). It is not latinMode:
     * that is the 中/英 state of the Chinese keyboard, which a key release must not reset.
     */
    public boolean isLatin() {
        return latinKeyFlag;
    }

    public void setLatin(boolean latin) {
        latinKeyFlag = latin;
    }

    private boolean latinKeyFlag;

    public void switchInputMode(int type, boolean force) {
        setKeyboardMode(type, force);
    }

    /** latin: the Latin letters of layout 7; keepComposing: the composing text is not committed. */
    public void switchInputMode(boolean latin, boolean keepComposing) {
        switchLanguageMode(latin, keepComposing);
    }

    // ---- candidate bar ----

    public boolean isCandidateExpanded() {
        return candidateView != null && candidateView.isExpanded();
    }

    /** Opens the page of more candidates, or leaves it as onCandidateConfirm does. */
    public void setCandidatesExpanded(boolean expanded) {
        if (expanded == isCandidateExpanded()) {
            return;
        }
        if (expanded) {
            toggleMoreCandidates();
        } else {
            candidateView.setSuggestionsShownInPage(false);
            candidateView.setOrientationType(0);
            updateCandidateLayout(false);
        }
    }

    public boolean isExpandedCandidateMode() {
        return isCandidateExpanded();
    }

    /** The page of more candidates (panel 5) is open. */
    public boolean isCandidatePageShown() {
        return keyboardState.getState() == 5;
    }

    public boolean isCandidateViewShown() {
        return candidateView != null && candidateView.isShown();
    }

    public boolean isCandidatesShown() {
        return candidatesShown;
    }

    public boolean isForceRefresh(boolean reset) {
        boolean force = forceCandidateRefresh;
        if (reset) {
            forceCandidateRefresh = false;
        }
        return force;
    }

    /** English word suggestions are on (startEnglishSuggestion). */
    public boolean hasSuggestions() {
        return isEnglishSuggesting();
    }

    public boolean isCandidateDisabled() {
        return !candidateEnabled;
    }

    public boolean isPredicting() {
        return isPredicting;
    }

    public boolean isPredicting(boolean checkMode) {
        return isPredicting && (!checkMode || keyboardState.getMode() == KeyboardState.MODE_LETTERS);
    }

    public boolean isSelectionActive() {
        return getSelectedSuggestionIndex() >= 0;
    }

    public boolean isSelectionLocked() {
        return candidateLocked;
    }

    public boolean isMixedInputLocked() {
        return predictionLocked;
    }

    /** The candidates of the emoji page. */
    public boolean isEmojiCandidates() {
        return isEmojiKeyboard();
    }

    public boolean isSymbolInputActive() {
        return isSymbolMode();
    }

    /** The column beside the keys is on screen with the symbol list (candidateList): not while the
     * symbol panel (state 3) covers it, whose labels the fixed region shows, nor while the grid
     * hides the column, whose symbol row the fixed region shows. */
    public boolean hasSymbolList() {
        return !isCandidateShowing() && inputView != null && inputView.isShown()
                && candidateList != null && !candidateList.isEmpty();
    }

    /** The recent-symbol page (page code 1) of the symbol panel. */
    public boolean isCommonSymbolPage() {
        int page = pageGroupOffset + candidateMode;
        return isSymbolMode() && page >= 0 && page < SymbolManager.mSymbolPages.length
                && SymbolManager.mSymbolPages[page] == 1;
    }

    public boolean isRecentSymbol(String symbol) {
        return CommonSymbolStore.getInstance().contains(symbol);
    }

    public boolean isCloudInputEnabled() {
        return CandidateSettings.getInstance().isCloudEnabled() && isCandidateAllowed();
    }

    public boolean isCloudMode() {
        return candidateView != null && candidateView.getCloudSuggestionsState() != 0;
    }

    public boolean isCloudInputBlocked(boolean checkMode) {
        return !isCloudInputEnabled() || checkMode && !isCandidateAllowed();
    }

    public boolean shouldRequestCloud() {
        return isCloudInputEnabled() && shouldShowPredictions();
    }

    /** The 9-key spelling picked in the bottom bar waits for its query (set when a pinyin key joins the spelling). */
    public boolean isFixedRegionPending() {
        return pendingCandidate;
    }

    public void clearFixedRegionPending() {
        pendingCandidate = false;
    }

    public boolean isFixedRegionForced() {
        return hasFixedText();
    }

    public boolean isDeleting() {
        return deletePending;
    }

    public boolean isDeleteOpen() {
        return deleteOnCommit;
    }

    public void prepareCandidates() {
        recordFirstCandidate(candidateList);
    }

    public void showMoreCandidates() {
        toggleMoreCandidates();
    }

    /** A queued commit (commitQueued); a touch on the candidates drops it. */
    public boolean hasPendingInput() {
        return commitQueued;
    }

    public void clearPendingInput() {
        commitQueued = false;
    }

    /** The input lock is off again: the composing popup's session ends. */
    public void endComposingSession() {
        ComposingManager.getInstance().setComposingActive(false);
        finishComposingInput();
    }

    /** Leaves the page of candidates (as endCandidateSession, the toolbar not kept). */
    public void resetComposingState() {
        endCandidateSession(false);
    }

    /** A new input session: the composing is cleared (resetInputSession, uncalled before). */
    public void resetInputState() {
        resetInputSession();
    }

    public void onLeftAreaClicked() {
        toggleCandidatePanel();
    }

    public void onLabelClicked(String label) {
        selectWord(label);
    }

    public void refreshCandidates() {
        processInput();
    }

    public void updateSingleWordSwitch(boolean show) {
        updateSingleWordKey(show);
    }

    public int getSelectedLanguageIndex() {
        return inputState.indexOf(inputState.getLanguage());
    }

    /**
     * The engine's search mode for the keyboard type in use, as handleModeKey sets it (1 nine keys,
     * 4 with auto caps, 2 QWERTY pinyin, 3 strokes, 4 English nine keys, 5 English QWERTY); 0 for
     * the types that set none.
     */
    public int getModeId() {
        switch (getInputType("zh_CN".equals(inputState.getLanguage()))) {
            case 1:
                return autoCapsEnabled ? 4 : 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 7:
                return 4;
            case 8:
            case 9:
            case 10:
                return 5;
            default:
                return 0;
        }
    }

    public boolean isRepeatingKey() {
        return isLongPressing;
    }

    public boolean isNavigating(boolean checkMode) {
        return isMoveMode && (!checkMode || isCandidateShowing());
    }

    /** The candidate bar's delete area repeats while held: handwriting input. */
    public boolean isLongPressEnabled() {
        return isHandwritingMode();
    }

    /**
     * A long press on a custom word of the symbol panel's menu pages (24 all, 25 URL, 26 email:
     * openCustomWordActivity's kinds) opens the custom words, unless that screen is already open.
     */
    public boolean supportsLongPressMenu() {
        return isSymbolKeyboard() && symbolModeKey >= 24 && symbolModeKey <= 26 && !CustomWordMiYuAct.isOpen();
    }

    public boolean isPreviewEnabled() {
        return previewShown;
    }

    public boolean isPreviewShowing() {
        return isDialogShowing();
    }

    public boolean isHandwritingPreviewEnabled() {
        return isHandwritingMode() && isHandwritingShown();
    }

    public boolean isInputAllowed(boolean checkMode, boolean checkAll) {
        return (!checkMode || keyboardState.getMode() == KeyboardState.MODE_LETTERS)
                && (!checkAll || !inputBlocked);
    }

    /** The candidate bar's delete commands: 65536 (reset: deleteAndReset) and 65537 (a delete key). */
    public void handleDeleteKey(boolean reset) {
        if (reset) {
            deleteAndReset();
        } else {
            onKeyInput(-5, null);
        }
    }

    /** The marks of candidates (CandidateMarker) show while marks are on and not hidden. */
    public boolean isMarkEnabled() {
        return keyHintEnabled;
    }

    public boolean isMarkSuppressed(boolean checkMode) {
        return checkMode && isSymbolMode();
    }

    public boolean isMarkHidden() {
        return isHintVisible;
    }

    public boolean isSymbolHintEnabled() {
        return hintEnabled;
    }

    public boolean hasSymbolHint(String symbol) {
        return isSuggestedPunctuation(symbol);
    }

    public boolean hasMoreEmojiWords() {
        return emojiIndex > 0;
    }

    public boolean isPinyinSelectable() {
        return isCandidateAllowed() && hasComposingText();
    }

    public String getPendingContact() {
        return contactInfo;
    }

    public View getAnchorView() {
        return inputView;
    }

    public int getInputViewHeight() {
        return inputView != null ? inputView.getHeight() : 0;
    }

    public android.os.IBinder getInputWindowToken() {
        return getWindow().getWindow().getAttributes().token;
    }

    /** The candidates kept per input (candidateCache); CandidateView puts them back once. */
    public final class CandidateCache {
        public List<CharSequence> getCachedCandidates() {
            return candidateCache == null ? null : candidateCache.get(String.valueOf(getComposingText()));
        }

        public void reset() {
            if (candidateCache != null) {
                candidateCache.clear();
            }
        }
    }

    public CandidateCache getCandidateCache() {
        return new CandidateCache();
    }

    /** Told each cloud word that the candidate bar shows; none is set, so nothing is reported. */
    public interface WordReporter {
        void report(String word);
    }

    private WordReporter wordReporter;

    public WordReporter getWordReporter() {
        return wordReporter;
    }

    /** A page of candidates (or symbols) has rows of a quarter of its height, as its side column. */
    public boolean isQuarterHeightMode() {
        return candidateView != null && candidateView.getSuggestionsShownInPage();
    }

    /** Candidate states other than none (0) and the word list (1): symbols, clipboard, GIFs, ... */
    public boolean isSpecialCandidateState(int state) {
        return state != 0 && state != 1;
    }

    public List<CharSequence> reorderSuggestions(ArrayList<CharSequence> words, String[] pinyins,
            ArrayList<Integer> indices, ArrayList<Integer> types, ArrayList<Integer> widths, boolean[] preferUser) {
        return words;
    }

    // ---- top container ----

    public boolean isPagingDisabled() {
        return pageModeLocked;
    }

    public boolean shouldHideRightButton() {
        return isHandwritingShowing();
    }

    public boolean isRightButtonSuppressed() {
        return candidatesSuppressed;
    }

    public void onCandidateTouchDown() {
        cancelIdleTaskMessages();
    }

    public boolean isHandwritingReady() {
        return HandwriteManager.getInstance().isEngineActive();
    }

    /** GIF candidates off: the GIF drawables go. */
    public void clearGifCandidates() {
        if (candidateContainer2 != null) {
            candidateContainer2.releaseGif();
        }
    }

    /** Ends the GIF session: no pending GIF is shown; hidePopup also closes the assist popup. */
    public void resetSession(boolean hidePopup) {
        GifStorage.setKeyword("");
        if (uiHandler != null && gifLoadTask != null) {
            gifLoadTask.setActive(false);
            uiHandler.removeCallbacks(gifLoadTask);
        }
        if (hidePopup && candidateContainer2 != null) {
            candidateContainer2.reset();
        }
    }

    public void resetSession() {
        resetSession(true);
    }

    // ---- key views, PinyinSuggestion, offsets ----

    /** The long-pressed symbol key offers pinyin words in pinyin input, else English words. */
    public boolean isEditingAllowed() {
        return isPinyinInput();
    }

    /** Long-pressed digits type themselves: the service keeps no number-candidate setting. */
    public boolean isDigitCandidateEnabled() {
        return false;
    }

    public boolean isScrollable() {
        return isKeyboardVisible();
    }

    public void refreshPinyinKeys(boolean showPinyinKeys) {
        applyApostropheKeyState(showPinyinKeys, false);
    }

    /** The cancel/number key (-126) of the nine-key layouts back to its loaded label (resetCancelKey). */
    public void updateNumberKey(boolean limited) {
        resetCancelKey(limited);
    }

    public void sendKeyCode(int code) {
        onKeyInput(code, null);
    }

    public void sendKeyCode(int code, int[] codes) {
        onKeyInput(code, codes);
    }

    public void commitPendingInput() {
        commitComposing(false);
    }

    public boolean canShowComposing(boolean checkMode, boolean checkLatin) {
        return isPinyinInput(checkMode, checkLatin) && composingBufferEnabled;
    }

    public void resetSingleWordMode() {
        singleWordMode = false;
        updateSeparatorKey();
    }

    public int getCursorOffset() {
        return selectionOffset;
    }

    /**
     * Full-screen handwriting in effect or not: off (a popup covers the keyboard, or the mode is not
     * full screen) closes the full-screen window, as hideHandwritingView does; the next stroke on the
     * handwriting view opens it again.
     */
    public void setFullScreenHandwrite(boolean enabled) {
        if (!enabled && HandwriteWindow.getInstance().isShowing()) {
            HandwriteWindow.getInstance().dismiss();
        }
    }

    /** The keyboard switcher that the settings screens reload (keyboardState). */
    public KeyboardState getKeyboardSwitcher() {
        return keyboardState;
    }

    /** The edit panel's delete button (held: repeated): a DEL key press in the editor. */
    public void deleteBackward() {
        handleDelete(true);
    }

    /** Before an edit panel command: the composing text is finished, so the command acts on plain text. */
    public void refreshState() {
        finishComposingInput();
    }

    /** The GIF list loaded another page: the GIF in the candidate container is refreshed. */
    public void requestUpdate(boolean force) {
        refreshCandidateContainer();
    }
    // ==== svc1 end ====

    // ==== svc2 ====
    /** Input correction: the first composing letter that the engine's spelling changed is drawn red. */
    private void applyAutoCorrect() {
        PinyinMatchResult result = engine.getPinyinResult();
        if (result == null || result.pinyin_composition == null) {
            return;
        }
        String spelled = result.pinyin_composition.toString();
        int n = Math.min(spelled.length(), composingSpannable.length());
        for (int i = 0; i < n; i++) {
            if (spelled.charAt(i) != composingSpannable.charAt(i)) {
                composingSpannable.setSpan(RED_SPAN, i, i + 1, 0);
                return;
            }
        }
    }

    /** A separator with smart punctuation on picks the default word (pendingText) for the typed one. */
    private void applyAutoText() {
        if (pendingText != null && pendingText.length() > 0) {
            commitCandidateText(pendingText, 0);
        } else {
            // No best word was found (LatinIME's mBestWord is then the typed word): the typed
            // word is committed as it is.
            commitPendingText(getCurrentInputConnection());
        }
    }

    /** Word mode (单词模式) offers English words; letter mode (字母模式) types the letters only. */
    private void applyWordMode(boolean wordMode) {
        keyboardState.setPredictionEnabled(wordMode);
    }

    private void autoSpaceInsertedReset() {
        autoSpaceInserted = false;
    }

    /** The 9-key pinyin bar: a reading picked on either buffer (0xFFFF: none picked). */
    private boolean hasPinyinSelection() {
        return inputBuffer.getSelectedIndex() != 0xFFFF || secondaryBuffer.getSelectedIndex() != 0xFFFF;
    }

    private void clearPinyinSelection() {
        inputBuffer.setSelectedIndex(0xFFFF);
        secondaryBuffer.setSelectedIndex(0xFFFF);
    }

    /** The clear key: the composing text leaves the editor and the buffers are emptied. */
    private void clearAllInput() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.setComposingText("", 1);
        }
        clearComposing();
        isComposingWord = false;
    }

    /** A new configuration drops the GIF shown on the candidate bar. */
    private void clearCandidateBackground() {
        if (candidateContainer2 != null) {
            candidateContainer2.releaseGif();
        }
    }

    /**
     * After a typed or deleted key (LatinIME's postUpdateSuggestions): the candidate page, when shown,
     * closes, and the candidates of the changed input are asked for (message 105, processInput).
     */
    private void dismissCandidateDialog() {
        if (candidateView != null && candidateView.getSuggestionsShownInPage()) {
            candidateView.setSuggestionsShownInPage(false);
            // The bar goes back to its own height over the keys and the page's second menu is
            // put away, as when a page is confirmed.
            candidateView.setOrientationType(0);
            updateCandidateLayout(false);
            candidateView.setIsShowSecondMenu(false);
            keyboardState.closePanel();
        }
        scheduleCandidateRefresh();
    }

    /** A symbol picked on the Chinese symbol page closes the page. */
    private void exitSymbolPage() {
        keyboardState.closePanel();
    }

    private int getKeyboardOffsetY() {
        return offsetY;
    }

    /** The candidate area's height outside the geek special mode (getCandidateHeight's usual branch). */
    private int getNormalInputHeight() {
        return getCandidateHeightPx2() + HandwriteManager.getInstance().getDefaultMode() + getVisibleGoldTaskHeight();
    }

    /** The candidate area's height in the geek special mode (getCandidateHeight's custom branch). */
    private int getSpecialInputHeight() {
        return getKeyboardHeightMin() + getVisibleGoldTaskHeight();
    }

    private int getVisibleGoldTaskHeight() {
        return goldTaskView != null && goldTaskView.getVisibility() != View.GONE ? getGoldTaskViewHeight() : 0;
    }

    /** -114 on the locked number keyboard: unlocks it (true) back to the letters. */
    private void handleLayoutKey(boolean unlock) {
        keyboardState.setNumberLock(!unlock);
    }

    private boolean hasApostrophes() {
        return apostropheIndices != null && !apostropheIndices.isEmpty();
    }

    /** The editor allows predictions (configureKeyboardType: not for passwords, e-mail, URIs or names). */
    private boolean hasLatinPrediction() {
        return hasPrediction;
    }

    /** The candidates for the fixed (common) list close: back to the usual candidate state. */
    private void hideFixedCandidates() {
        setFixedCandidateMode(false);
        if (candidateView != null) {
            setCandidateState(0);
        }
    }

    /** Text keys are held back while input is blocked (the flag shouldCommitChar reads). */
    private boolean interceptTextInput(boolean textKey) {
        return textKey && inputBlocked;
    }

    /** On the locked number keyboard a multitap key types its digit. */
    private boolean isActiveCandidate() {
        return keyboardState.getLayoutType() == 3;
    }

    /** Next-word associations are shown: suggestions while nothing is composing. */
    private boolean isAssociationShown() {
        return !isComposingWord && candidateView != null && candidateView.getSuggestions() != null
                && !candidateView.getSuggestions().isEmpty();
    }

    /** A candidate is highlighted on the bar. */
    private boolean isCandidateSelectMode() {
        return candidateView != null && candidateView.getSelectedIndex() >= 0;
    }

    /** The candidate bar is on screen (withSuggestions: and holds suggestions). */
    private boolean isCandidateBarShown(boolean withSuggestions) {
        return candidateView != null && candidateView.isShown() && (!withSuggestions
                || candidateView.getSuggestions() != null && !candidateView.getSuggestions().isEmpty());
    }

    /** A pinyin letter layout (QWERTY or nine keys) is shown. */
    private boolean isChineseKeyboard() {
        int type = keyboardState.getLayoutType();
        return type == 0 || type == 1;
    }

    private boolean isEnglishKeyboard() {
        return keyboardState.getLayoutType() == 2;
    }

    private boolean isCloudSuggestionsShown() {
        return candidateView != null && candidateView.getCloudSuggestionsState() != 0;
    }

    /** The editor shows composing text of the keyboard's own. */
    private boolean isComposingAllowedBlock() {
        return composingSpannable.length() > 0;
    }

    /** In cursor mode the composing text lives in ComposingManager's popup, not in the editor. */
    private boolean isComposingVisibleFlag() {
        return ComposingManager.getInstance().isCursorMode();
    }

    /** The caret sits between two word characters. */
    private boolean isCursorInMiddleWord() {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return false;
        }
        CharSequence before = ic.getTextBeforeCursor(1, 0);
        CharSequence after = ic.getTextAfterCursor(1, 0);
        return !TextUtils.isEmpty(before) && !TextUtils.isEmpty(after)
                && isWordChar(before.charAt(0)) && isWordChar(after.charAt(0));
    }

    private boolean isCursorTrackingOn() {
        return ComposingManager.getInstance().isCursorMode();
    }

    /** English typed in Latin mode. */
    private boolean isEnglishLatinInputFocused() {
        return latinMode && isEnglishLanguage();
    }

    /** The geek trial is on (its own check: GeekSettings.isGeekTrialEnabled). */
    private static boolean isGeekModeFlag() {
        return !isNotGeekTrial();
    }

    private boolean isInState(int state) {
        return keyboardState.getState() == state;
    }

    /**
     * The setup wizard's keyboard tutorial (privateImeOptions "com.android.setupwizard:ShowTutorial"):
     * a tip over the keyboard until it is touched, the back key is pressed or the wizard hides it.
     */
    class Tutorial {
        private final View inputView;
        private android.widget.PopupWindow bubble;

        Tutorial(MiYuIMEService ime, View inputView) {
            this.inputView = inputView;
        }

        void start() {
            if (inputView == null || inputView.getWindowToken() == null) {
                return;
            }
            android.widget.TextView tip = new android.widget.TextView(inputView.getContext());
            tip.setText("\u6309\u8fd4\u56de\u952e\u53ef\u968f\u65f6\u6536\u8d77\u952e\u76d8");
            tip.setOnClickListener(v -> {
                if (close()) {
                    clearTutorial();
                }
            });
            bubble = new android.widget.PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            bubble.showAtLocation(inputView, android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        /** Takes the tip away; the tutorial is over once this returns true. */
        boolean close() {
            if (bubble != null && bubble.isShowing()) {
                bubble.dismiss();
            }
            bubble = null;
            return true;
        }
    }
    // ==== svc2 end ====

    // ==== svc4 ====
    /** The preset words' codes: commitWord rebuilds the input from the code of the picked word. */
    private final PresetDataVersion presetDataVersion = new PresetDataVersion();

    /** Candidate bar plus keyboard height that the popup bounds were last cut for. */
    private static int popupBoundsHeight;

    /** LatinIME's isCursorTouchingWord: a character of a word (not a word separator, and not a
     * Chinese character or punctuation, which stand alone) sits right before or right after the
     * caret, so typing there does not start a new composition. The Chinese keyboards compose
     * beside any character: pinyin after "3" or "Haha" gives its candidates as anywhere else, and
     * so do the English nine keys, whose letters come only out of a composition. */
    private boolean isCursorNextToWord() {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null || isChineseLanguage() || keyboardState.getKeyboardType() == KeyboardState.LAYOUT_ENGLISH_NINE_KEY) {
            return false;
        }
        CharSequence before = ic.getTextBeforeCursor(1, 0);
        CharSequence after = ic.getTextAfterCursor(1, 0);
        return !TextUtils.isEmpty(before) && isWordCharacter(before.charAt(0))
                || !TextUtils.isEmpty(after) && isWordCharacter(after.charAt(0));
    }

    private boolean isWordCharacter(char c) {
        return !isPunctuationKey(c) && Character.isLetterOrDigit(c)
                && Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN;
    }

    /** The keyboard's height (keys, handwriting pad, candidate bar) changed since the popup
     * bounds were last cut for it: updatePopupBounds cuts the background again. */
    private boolean needsBackgroundUpdate() {
        int height = getKeyboardViewHeight() + getCandidateHeight()
                + (HandwriteManager.getInstance().isHandwriteEnabled() ? HandwriteManager.getInstance().getExtraHeight() : 0);
        boolean changed = height != popupBoundsHeight;
        popupBoundsHeight = height;
        return changed;
    }
    // ==== svc4 end ====

    // ==== svc3 ====

    /** The GIF switch was turned back on (CandidateViewTopContainer): the input view is built again. */
    @Override
    public void onStart() {
        View view = onCreateInputView();
        if (view != null) {
            setInputView(view);
        }
    }

    /** Shift stays locked (static: set by setShiftLocked). */
    private boolean isShiftLocked() {
        return isShiftLocked;
    }

    private boolean isUrlField() {
        return isUrlField;
    }

    /** Set while the emoji suggestions replace the candidates (updateSuggestionState). */
    private boolean isLayoutChanged() {
        return isLayoutChanged;
    }

    /** The symbol panel holds the composing input (clearComposition hands it back). */
    private boolean isSymbolPanelMode() {
        return symbolPanelLocked;
    }

    /** The Chinese QWERTY pinyin keyboard; with checkMode only while its letters are shown (the
     * composing keys are letters with apostrophes, not digits; a symbol page covers them). */
    private boolean isChineseSingleWordMode(boolean checkMode) {
        return isChineseLanguage() && inputType == 2 && (!checkMode || keyboardState.getMode() == 0 && !isCandidateShowing());
    }

    /** The Chinese stroke keyboard (input type 3); with checkMode only while its keys are shown. */
    private boolean isStrokeMode(boolean checkMode) {
        return isChineseLanguage() && inputType == 3 && (!checkMode || keyboardState.getMode() == 0);
    }

    /** Prediction is on for this editor; with checkMode only while the letters are shown. */
    private boolean isPredictionEnabled(boolean checkMode) {
        return checkMode ? keyboardState.isEnabledForInput() : keyboardState.isEnabledFlag();
    }

    /** LatinIME's isPredictionOn: the text editor takes predictions (configureKeyboardType: not for
     * e-mail, URIs or names). */
    private boolean shouldShowCandidates2() {
        return hasPrediction;
    }

    /** The pinyin display buffer with separators is kept (pinyin_initials_separator_mode). */
    private boolean isPinyinBufferMode() {
        return SettingsStore.showsSeparators();
    }

    /** Single-word (一字一键) mode on the separator key, which shows it. */
    private void setSingleWord(boolean on) {
        singleWordMode = on;
        updateSeparatorKey();
    }

    /** The contact row left the candidate bar: the bar is no longer held for it. */
    private void onContactInfoHidden() {
        candidateViewReady = false;
    }

    /** The row of the vertical candidate column that is marked selected (-1: none). */
    private void updateVertCandidateSelection(int index) {
        selectedCandidateIndex = index;
    }

    /** Shift lock is shown again on the keys just rebuilt. */
    private void updateShiftKeyLock() {
        if (keyboardState.supportsCapsLock()) {
            ((ExtendedKeyboard) keyboardView.getKeyboard()).setCapsLocked(capsLockOn);
        }
    }

    /** Watches the contacts so that the engine's contact words are loaded again when they change. */
    private class ContactsObserver extends ContentObserver {
        ContactsObserver() {
            super(uiHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            engine.setContactDataLoaded(true);
            engine.initContactsData();
        }
    }

    private void registerContactsObserver() {
        contactsObserver = new ContactsObserver();
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
    }

    /** The keyboard types chosen in the input type popup: 1–5 Chinese, 7–10 English. */
    public void switchKeyboard(int type, boolean forceRefresh) {
        setKeyboardMode(type, forceRefresh);
    }

    /** Lights the keys that can follow the typed pinyin: the next letter of each matched reading. */
    private void showPinyinKeyHint(String[] readings) {
        int typed = inputBuffer.getText().length() - selectionOffset;
        java.util.LinkedHashSet<Integer> next = new java.util.LinkedHashSet<>();
        if (readings != null) {
            for (String reading : readings) {
                String letters = reading == null ? "" : reading.replace("'", "");
                if (letters.length() > typed) {
                    next.add((int) letters.charAt(typed));
                }
            }
        }
        if (next.isEmpty()) {
            showKeyHint(-1);
            return;
        }
        int[] codes = new int[next.size()];
        int i = 0;
        for (int code : next) {
            codes[i++] = code;
        }
        if (keyboardView != null && keyboardView.getKeyboard() instanceof ExtendedKeyboard) {
            ((ExtendedKeyboard) keyboardView.getKeyboard()).setActiveKeys(codes);
            keyboardView.invalidateKeyboardAll();
        }
    }

    /** The keyboard on the view (KeyboardState: 0 QWERTY pinyin, 1 nine keys, 2 English, 3 numbers). */
    private boolean isKeyboardType(int type) {
        return keyboardState.getKeyboardType() == type;
    }

    /** The ALT key (-6) shows whether the symbols are on after the mode was toggled. */
    private void onModeToggled() {
        setKeyOnState(keyboardState.getMode() == KeyboardState.MODE_SYMBOLS);
    }

    /** Shows the handwriting keyboard; rebuild makes a new handwriting view. */
    private void showHandwritingKeyboard(boolean rebuild) {
        if (rebuild) {
            handwritingNeedsRebuild = true;
        }
        showHandwritingView();
    }

    /** A pinyin reading is being walked (picked part of the spelling). */
    private boolean isPinyinSelecting() {
        return activeBufferIndex >= 0;
    }

    /** The keyboard window is shown. */
    private boolean isPopupVisible() {
        return windowShown;
    }

    /** One tap on shift locks caps (caps_lock_enabled). */
    private boolean isQuickCapsMode() {
        return SettingsStore.isCapsLockEnabled();
    }

    /** Prediction is off for this editor, so the typed keys go out as typed. */
    private boolean isRawInputMode() {
        return !keyboardState.isEnabledFlag();
    }

    /** The typed keys run past what the pinyin matched: no key can continue the reading. */
    private boolean isPinyinFinished() {
        return !fullyMatched;
    }

    /** The keys compose for the engine's candidates (shouldShowCandidates); else they type by multitap. */
    private boolean isShouldShowCandidatesTwo() {
        return shouldShowCandidates();
    }

    /** The editor asked for special input (isSpecialInput, set with the editor). */
    private boolean isRestrictedInput() {
        return isSpecialInput;
    }

    /** The number keyboard is locked, or (checkMode) symbols or numbers are shown. */
    private boolean isSpecialKeyboard(boolean checkMode) {
        return keyboardState.getLayoutType() == KeyboardState.LAYOUT_NUMBER
                || checkMode && keyboardState.getMode() != KeyboardState.MODE_LETTERS;
    }

    /** The special input height is in use (setSpecialMode); with checkMode only with the letters shown. */
    private boolean isSpecialInputMode(boolean checkMode) {
        return isSpecialMode && (!checkMode || keyboardState.getMode() == KeyboardState.MODE_LETTERS);
    }

    private boolean isSpecialInputMode() {
        return isSpecialInputMode(false);
    }

    /** The cloud is asked once the spelling holds enough keys (cloudPinyinLength, as requestCloudSuggestions). */
    private boolean shouldQueryCloud() {
        return (activeBufferIndex >= 0 ? secondaryBuffer : inputBuffer).getText().length() >= cloudPinyinLength;
    }

    /** The styled composing text follows the buffer: the missing tail is appended and underlined. */
    private void updateComposingSpannable(String text) {
        if (text.length() > composingSpannable.length()) {
            composingSpannable.append(text.substring(composingSpannable.length()));
        }
        composingSpannable.setSpan(underlineSpan, 0, composingSpannable.length(), 0);
    }

    /** Number and phone editors keep the numbers locked when the number candidates open. */
    private boolean shouldLockNumbers() {
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        int inputClass = editorInfo == null ? 0 : editorInfo.inputType & InputType.TYPE_MASK_CLASS;
        return inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE;
    }

    /**
     * keepText: only the candidate bar is cleared and the typed word stays (revertCommittedWord
     * commits it right after); else as clearComposing().
     */
    private void clearComposing(boolean keepText) {
        if (!keepText) {
            clearComposing();
        } else if (candidateView != null) {
            candidateView.setSuggestions(null, false, false, false);
        }
    }

    /** Commits the typed letters as they stand and ends the composition (LatinIME's commitTyped). */
    private void onKeyLabelCommit(InputConnection ic) {
        if (isComposingWord) {
            isComposingWord = false;
            if (composingBuffer.length() > 0) {
                commitText(ic, composingBuffer);
                committedLength = composingBuffer.length();
            }
            processInput();
        }
    }

    /** The bar holds the fixed candidates (toggleCandidateMode shows them, hideFixedCandidates ends it). */
    private boolean fixedCandidateMode;

    private void setFixedCandidateMode(boolean on) {
        fixedCandidateMode = on;
    }

    private boolean keepsFixedCandidates() {
        return fixedCandidateMode;
    }

    // ==== svc3 end ====
}
