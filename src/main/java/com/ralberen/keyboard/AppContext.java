package com.ralberen.keyboard;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.utils.AppUtils;
import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.biz.utils.ActivityLifecycleHelper;
import com.ralberen.keyboard.core.ActivityTracker;
import com.ralberen.keyboard.core.BizClientProvider;
import com.ralberen.keyboard.core.PrefsHelper;
import com.ralberen.keyboard.push.LocalPushManager;
import com.ralberen.shadow.ad.splash.activity.HotWelcomeMiYuAct;
import com.ralberen.shadow.advert.SdkInitializer;

import java.util.List;

/**
 * The application's initializer, made by {@link MiYuApplication}, and the holder of the state that
 * the rest of the app reads statically: the application context, the screen size and the keyboard's
 * enabled/default state.
 */
public class AppContext extends ContextWrapper {

    /** Prefs file of {@link PrefsHelper}. */
    public static final String PREFS_NAME = "miyu_prefs";
    public static final String KEY_HOT_WORD_VERSION = "hot_word_version";
    private static final String KEY_FIRST_RUN = "app_first_run";

    public static Context context;
    public static AppContext instance;
    public static LayoutInflater layoutInflater;
    public static int screenWidth;
    public static int screenHeight;
    /** Scale of the keyboard against a 1080 px wide portrait screen. */
    public static float scaleMode = 1f;
    /** Set once the user data (dictionaries, contacts) must be loaded by the next keyboard start. */
    public static boolean needsUserDataLoad = true;
    private static boolean initialized;
    private static boolean portrait = true;

    /** The keyboard service, from its onCreate on. */
    private static InputMethodService imeService;
    /** The holder of the running service, for callers that ask it by getService(). */
    public static AppContext serviceHolder;
    /** Switches of the app's optional features. */
    public static final FeatureConfig featureConfig = new FeatureConfig();

    private final Application application;

    public AppContext(Application application) {
        super(application);
        this.application = application;
        instance = this;
        serviceHolder = this;
    }

    /** The keyboard service made itself known (its onCreate). */
    public void attach(InputMethodService service) {
        imeService = service;
    }

    /** The keyboard service, as the caller's type (the keyboard's service class). */
    @SuppressWarnings("unchecked")
    public <T extends InputMethodService> T getImeService() {
        return (T) imeService;
    }

    @SuppressWarnings("unchecked")
    public <T extends InputMethodService> T getService() {
        return (T) imeService;
    }

    /** Switches of the app's optional features. */
    public static class FeatureConfig {
        /** The expression (emoji, GIF) feature is on: SettingsStore's expression_mode, on by default. */
        public boolean isExpressionOn() {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("expression_mode", true);
        }
    }

    public void attachContext(Context base) {
        context = application;
        instance = this;
    }

    public void initialize() {
        context = application;
        layoutInflater = LayoutInflater.from(application);
        updateScreenSize();
        ContextUtils.init(application);
        PrefsHelper.init(application, PREFS_NAME, Context.MODE_PRIVATE);
        ActivityLifecycleHelper.register(application);
        ActivityTracker.register();
        HotWelcomeMiYuAct.register(application);
        // The cloud config's local push list fills the notification queue and starts its timer.
        LocalPushManager.INSTANCE.init();
        // The business service (its own process) is bound now, so its client is there when asked.
        BizClientProvider.getBusiness(application);
        BugTagsManager.getInstance().init(application, BuildConfig.isDebug);
        // The ad SDK itself waits for the privacy consent.
        SdkInitializer.init(application);
        initialized = true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        updateOrientation(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);
    }

    /** Re-reads the screen size; returns true when the orientation changed. */
    public static boolean updateOrientation(boolean isPortrait) {
        boolean changed = portrait != isPortrait;
        portrait = isPortrait;
        updateScreenSize();
        return changed;
    }

    private static void updateScreenSize() {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        scaleMode = shortSide > 0 ? shortSide / 1080f : 1f;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isDebug() {
        return BuildConfig.isDebug;
    }

    /** True until the keyboard has been shown once; the keyboard clears it. */
    public static boolean isFirstRun() {
        return PrefsHelper.getInstance() == null || PrefsHelper.getInstance().getBoolean(KEY_FIRST_RUN, true);
    }

    public static void setFirstRun(boolean firstRun) {
        PrefsHelper.getInstance().putBoolean(KEY_FIRST_RUN, firstRun);
    }

    /** The user agreed to the privacy policy. */
    public static boolean isAgreed() {
        return AppUtils.isPrivacyAgreed();
    }

    /** This keyboard is in the system's list of enabled input methods. */
    public static boolean isImeEnabled() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = imm == null ? null : imm.getEnabledInputMethodList();
        if (list != null) {
            for (InputMethodInfo info : list) {
                if (context.getPackageName().equals(info.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** This keyboard is the default input method. */
    public static boolean isImeDefault() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return !TextUtils.isEmpty(id) && context.getPackageName().equals(id.split("/")[0]);
    }

    /** The system candidates view of the keyboard: nothing in the app turns it off. */
    public static boolean isCandidatesDisabled() {
        return false;
    }

    public static void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
