package com.ralberen.keyboard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.preference.PreferenceManager;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.AppSettings;
import com.ralberen.keyboard.core.CandidateTracker;
import com.ralberen.keyboard.core.EventBroadcaster;
import com.ralberen.keyboard.core.ExtraFeatureManager;
import com.ralberen.keyboard.core.GifCacheManager;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.keyboard.core.NetworkFlags;
import com.ralberen.keyboard.core.NetworkUtils;
import com.ralberen.keyboard.core.PhraseRepository;
import com.ralberen.keyboard.core.SettingsState;
import com.ralberen.keyboard.core.StatusManager;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.bean.DeviceInfo;
import com.ralberen.keyboard.bean.WebSearch;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.latinime.RingerStateListener;
import com.ralberen.keyboard.theme.KeyboardTheme;
import com.ralberen.keyboard.util.InputTraceRecorder;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.ThemeEffectUtil;
import com.ralberen.keyboard.util.UserExpCollector;
import com.ralberen.keyboard.util.ViewInflater;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.constant.SwitchConfig;
import com.cyralin.llibrary.manager.EncryptManager;
import com.cyralin.llibrary.utils.MainHandler;
import com.cyralin.llibrary.utils.cache.OffsetCacheUtils;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.HashSet;
import java.util.Locale;
import java.util.Observer;
import java.util.Set;

public class MiYuIMEService extends InputMethodService implements
		SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants,
		CustomKeyboardView.KeyboardActionListener,
		CustomKeyboardView.KeyVisibilityListener, Observer {
	private static Resources sResources;
	private static boolean geekCompactKeys;
	private static MiYuIMEService instance;
	private static Context appContext;
	private static boolean suppressed;
	private static boolean geekFullscreen;
	private static final int MSG_CLEAR_EXTRA_FEATURE_COMPOSING = 21;
	private static final int MSG_CLEAR_HANDWRITING = 22;
	private static final int MSG_REFRESH_CANDIDATES2 = 24;
	private static AppSettings configManager;
	/**
	 * Public and mutable, and used as the lower bound for cloudDelay when the service is created.
	 */
	public static int cloudTriggerDelay = 400;
	private static int themeAlphaValue;
	private static boolean geekShowNumberRow;
	private static boolean geekShowGestureHint;
	private static int geekFontLevel;
	private static final int PAGE_SIZE_LIMIT = 20;
	private static String localeTag;
	private static final int MSG_RESET_LAYOUT = 15;
	public static final int VISIBLE_CANDIDATE_LIMIT = 5;
	private static int keyboard9KeysStyle = 1;
	private static int keyboardMode;
	private static Drawable keyBackgroundDrawable;
	private static int keyboardOrientation = 1;
	private static boolean geekShowSymbolBar = false;
	private static boolean geekShowEmoticons = false;
	private static float currentTextScale = 1.0F;
	private static boolean isHalfWidth = false;
	private static boolean autoCapitalize = true;
	public static boolean stateFlag = false;
	private static DeviceInfo deviceInfo = null;
	/**
	 * Listeners are held in a static set, so one instance added twice is stored once.
	 */
	public static Set<ServiceListener> serviceListeners = new HashSet<>();
	private String systemLocale;
	private String languageCode;
	private boolean stateChanged;
	private AppContext gifLoader;
	private CandidateView candidateView;
	private boolean configLoaded;
	private int geekKeyboardHeight;
	private int englishPreviousType;
	private boolean quickFixesEnabled;
	CandidateViewTopContainer candidateContainer;
	private LatinIMEShadowImpl logger;
	private boolean inputActive;
	private String sentenceSeparators;
	private int chineseInputType;
	SuggestionState keyboardState;
	private RingerStateListener ringerStateListener;
	private InputStartListener inputStartListener;
	private int cloudDelay;
	private boolean pendingCommit;
	private int geekPaddingLevel;
	private boolean inSettingsIntent;
	private String wordSeparators;
	private BroadcastReceiver screenReceiver;
	private int englishInputType;
	private int chinesePreviousType;
	private ThemeEffectUtil.Controller styleController;
	private int pendingCount;
	private int geekMarginLevel;
	private CandidateHandler candidateHandler;
	private CandidateGenerator spellingHelper;
	public boolean showTips = true;
	private SessionState sessionState = new SessionState();
	private boolean suggestionsEnabled = true;
	private boolean composingEmpty = true;
	private boolean isCursorVisible = true;
	private boolean pinyinSeparatorMode = false;
	protected Engine engine;
	private boolean isHandwriting;
	private boolean notFirstRun;
	private boolean darkThemeEnabled;
	private boolean networkConnected;
	Runnable deferredAction;

	/**
	 * Holds the GIF and an active flag for a runnable subclass to check when it runs.
	 */
	abstract class GifTask implements Runnable {
		public boolean active;
		public GifInfoBean gifInfo;

		public void setGifInfo(GifInfoBean gifInfo) {
			this.gifInfo = gifInfo;
		}

		public void setActive(boolean active) {
			this.active = active;
		}
	}

	/**
	 * Idle-handler counterpart of GifTask, with the same GIF and active flag.
	 */
	abstract class GifIdleHandler implements MessageQueue.IdleHandler {
		public GifInfoBean gifInfo;
		public boolean active;

		public void setGifInfo(GifInfoBean gifInfo) {
			this.gifInfo = gifInfo;
		}

		public void setActive(boolean active) {
			this.active = active;
		}
	}

	public interface ServiceListener {
		void onServiceAttached(MiYuIMEService service);

		void onServiceDetached(MiYuIMEService service);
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

	@Override
	@SuppressLint("InvalidWakeLockTag")
	public void onCreate() {
		// When the shared context is already initialized, creation stops here, so neither
		// super.onCreate nor any receiver or preference registration runs.
		if (AppContext.isInitialized()) {
			return;
		}
		instance = this;
		sResources = getResources();

		logger = LatinIMEShadowImpl.Companion.getInstance();
		logger.clearCaches();
		logger.onConfigChanged(sResources.getConfiguration());
		inputStartListener = new InputStartListener(getBaseContext());

		try {
			super.onCreate();
		} catch (Exception e) {
			// failures of the base service setup are ignored
		}
		darkThemeEnabled = SettingsState.isDarkThemeEnabled();

		KeyLabelProvider.getInstance().reset();
		stateFlag = false;
		appContext = getApplicationContext();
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

					if (NetworkFlags.needsRefresh) {
						SettingsState.refreshUpdateState();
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
		// is neither created nor registered.
		try {
			registerReceiver(screenReceiver, intentFilter);
			ringerStateListener = new RingerStateListener();
			IntentFilter afdf = new IntentFilter(
					"android.media.RINGER_MODE_CHANGED");

			registerReceiver(ringerStateListener, afdf);
		} catch (Exception e) {
			e.printStackTrace();
		}

		configManager = AppSettings.getInstance(getApplicationContext());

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
							engine.setMode(1);
							checkPresetDataVersion();
							Engine.setDataDirectory(SettingsStore.getDataDirPath());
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
			if (engine.loadContacts(getApplicationContext())
					&& !SettingsStore.getBoolean2("only_first_auto_load_contacts_data", true)) {
				inSettingsIntent = true;
				SettingsStore.setBoolean("only_first_auto_load_contacts_data", true);
				inSettingsIntent = false;
			}
			logger.postTask(deferredAction);
		}

		Engine.setPinyinFuzzyFlags(getPinyinFuzzyValue());
		HandwriteManager.getInstance().flushRecognizer();

		Configuration conf = sResources.getConfiguration();

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		candidateHandler = new CandidateHandler(this);
		candidateHandler.attachPreferences(prefs);
		keyboardState = new SuggestionState(this, this, suggestionsEnabled);
		keyboardState.bindHandler(candidateHandler);
		keyboardState.loadPreferences(prefs);

		composingEmpty = keyboardState.getStyle() == 0;
		isCursorVisible = keyboardState.getMode() == 0;
		systemLocale = conf.locale.toString();
		candidateHandler.setLocale(conf.locale);
		localeTag = candidateHandler.getLocaleTag();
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
		addListener(this);
		removeListener(this);
		// The parsed array must hold at least three entries: index 2 is the scale, index 0 the
		// scroll offset and index 1 the candidate offset.
		int offsetArgs[] = SettingsStore.loadKeyboardOffset(KeyboardOffsetUtil
				.buildOffsetString(getInputType(isChineseLocale())));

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
		geekShowSymbolBar = GeekMiYuAct.GeekFlags.showSymbolBar();
		geekShowEmoticons = GeekMiYuAct.GeekFlags.showEmoticons();
		suppressed = isSuppressed();
		themeAlphaValue = KeyboardTheme.alphaValue;
		geekShowNumberRow = GeekMiYuAct.GeekFlags.showNumberRow();
		geekShowGestureHint = GeekMiYuAct.GeekFlags.showGestureHint();
		keyBackgroundDrawable = KeyboardTheme.getKeyBackgroundDrawable();
		keyboardMode = KeyboardTheme.keyboardMode;
		geekFullscreen = GeekMiYuAct.GeekFlags.fullscreenEnabled();
		geekCompactKeys = GeekMiYuAct.GeekFlags.useCompactKeys();

		geekFontLevel = GeekMiYuAct.GeekFlags.getFontLevel();
		// The 1.0F factor forces float division; level 20 gives a scale of 1.0 and level 10 gives
		// 0.5, where integer division would give 0 for any level below 20.
		currentTextScale = geekFontLevel * 1.0F / 20.0F;

		geekKeyboardHeight = GeekMiYuAct.GeekFlags.getKeyboardHeightLevel();
		geekPaddingLevel = GeekMiYuAct.GeekFlags.getPaddingLevel();
		// The delay is never below cloudTriggerDelay: with the default 400, a height level of 300
		// gives 400 and a level of 500 gives 500.
		cloudDelay = Math.max(cloudTriggerDelay, geekKeyboardHeight);
		geekMarginLevel = GeekMiYuAct.GeekFlags.getMarginLevel();

		GeekMiYuAct.GeekFlags.setGeekLaunched(true);

		// A disabled theme effect is applied as the value 0.
		if (SettingsStore.isThemeEffectEnabled()) {
			ThemeEffectUtil.setEffectValue(KeyboardTheme.effectValue);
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

		if (SettingsState.hasNewSettingFlag()) {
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
			if (spellingHelper == null) {
				spellingHelper = new CandidateGenerator();
			}

			updateLanguageState(old);
			updateShiftState();

			wordSeparators = sResources
					.getString(R.string.en_word_separators);
			sentenceSeparators = sResources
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
		return spellingHelper;
	}

	public void resetStatus() {
		StatusManager.getInstance().reset();
	}
}
