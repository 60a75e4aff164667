/*
 * Routes each app launch. onCreate reads whether the screen was opened to set the input method and
 * restores saved state; checkStartupRoute then runs startup work and picks an outcome. Users who
 * are not logged in and still need to enable or select this keyboard get a full-screen
 * SelectInputMiYuView. A pending privacy policy holds the screen. Otherwise it jumps to
 * SettingMiYuAct, either at once or later from onResume through the pendingSettingsJump flag.
 * onResume re-checks login and input-method state each time the screen returns, so coming back
 * from system settings can move the user on.
 */
package com.ralberen.keyboard.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ralberen.keyboard.core.AppStatLogger;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.biz.utils.AppInfoUtils;
import com.ralberen.biz.utils.log.ContentLogUtil;
import com.ralberen.keyboard.core.UserManager;
import com.ralberen.keyboard.core.SavedStateManager;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.activity.SettingMiYuAct;
import com.ralberen.keyboard.keyboard.bulletphrase.guide.activity.PhraseBulletGuideMiYuAct;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.manage.MyAlertWindowManager;
import com.ralberen.keyboard.splash.view.SelectInputMiYuView;
import com.ralberen.keyboard.util.DefaultInputMethodUtil;
import com.ralberen.keyboard.util.HomeStateTracker;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.core.ActivityLauncher;
import com.ralberen.keyboard.core.SplashExposureLimiter;
import com.ralberen.keyboard.core.PrefsHelper;
import com.ralberen.keyboard.core.ServiceStarter;
import com.ralberen.keyboard.core.StartupManager;
import com.ralberen.keyboard.core.ImeSettings;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.cyralin.llibrary.utils.RuntimeState;
import com.cyralin.llibrary.utils.ActivityHolder;
import com.cyralin.llibrary.utils.text.StringUtils;

/**
 * 欢迎页 : 选择输入法/设置默认输入法
 */
public class WelcomeMiYuAct extends BaseActivity {

    /**
     * Intent extra key read in onCreate; only the value extraForSetInputMethod changes behaviour,
     * and any other value or none leaves fromSetInputMethod false.
     */
    private static final String startReasonKey = "start_reason";

    public static final String extraForSetInputMethod = "for_set_inputmethod";

    /**
     * Version string read from preferences in checkAppVersion before it is overwritten; empty
     * means no version was stored yet.
     */
    private String savedAppVersion;
    private boolean fromSetInputMethod = false;
    /**
     * True once the route decided on the settings page but did not start it right away; onResume
     * consumes it and opens settings.
     */
    private boolean pendingSettingsJump = false;
    /**
     * Set when the privacy policy is shown from the welcome check; from then on onResume does
     * nothing, so the policy flow decides what follows.
     */
    private boolean policyShown = false;

    private SelectInputMiYuView selectInputView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1. 解析启动入口
        if (getIntent() != null) {
            String tag = getIntent().getStringExtra(startReasonKey);
            if (extraForSetInputMethod.equals(tag)) {
                fromSetInputMethod = true;
            }
        }

        // 2. 恢复持久化状态
        SavedStateManager.getInstance().restoreState(savedInstanceState);

        // 3. 启动决策
        checkStartupRoute();

        // 4. 记录 Splash 曝光
        SplashExposureLimiter.recordExposure();

        // 5. 刷新登录
        LoginHelper.refreshLogin();
    }

    /**
     * 启动决策: 根据登录状态和输入法状态决定显示选择页或进入设置页
     */
    private void checkStartupRoute() {
        try {
            // 初始化输入法
            if (StringUtils.isEmpty(AppInfoUtils.getInstallId()) || StringUtils.parseFloat(AppInfoUtils.getInstallId()) == 60000f) {
                // Runs only when the install id is empty or parses to 60000, with init before
                // prepare.
                ImeSettings.getInstance().init(this);
                ImeSettings.getInstance().prepare(this);
            }

            // The launch flag and the home timestamp are written on every route, before any branch
            // can return.
            RuntimeState.launchFlag = "0";
            CacheHelper.putProcessLong(this, "Business_state_home", System.currentTimeMillis());
            StartupManager.getInstance().prepareStartup();

            // Services start before the route is chosen, so they run whether the selection page or
            // settings follows.
            initServices();

            // && binds tighter than ||, so the privacy part counts only when privacy is not agreed
            // and the dialog check also holds, and logged-in users never see the selection page.
            // Example: not logged in, keyboard enabled and default, not opened to set it, privacy
            // agreed: every term is false and the route goes on toward settings.
            if (!LoginHelper.isLogin()
                    && (!AppContext.isImeEnabled() || !AppContext.isImeDefault() || fromSetInputMethod
                        || !DefaultInputMethodUtil.isDefaultInputMethod(this)
                        || !com.cyralin.llibrary.utils.AppUtils.isPrivacyAgreed()
                            && MyAlertWindowManager.Instance().isNeedShowPrivacyPolicyDialogFake())) {
                // 显示选择输入法页面
                boolean firstSetDefault = DefaultInputMethodUtil.needsSetDefault();
                // needsSetDefault is read before markDefaultSet, so this launch tells the view it
                // is the first time while later launches get false.
                if (firstSetDefault) {
                    DefaultInputMethodUtil.markDefaultSet();
                }
                selectInputView = new SelectInputMiYuView(this);
                selectInputView.setIsFirstSetDefault(firstSetDefault);
                setContentView(selectInputView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                selectInputView.setIsForSetMethod(fromSetInputMethod);
                // Returning here also skips the setAppVersion call at the end, which runs only
                // when the route gets past both returns.
                initActionbar(true, false);
                return;
            }

            Intent intent = getIntent();
            // Set before the policy check, so if neither the policy nor the immediate jump below
            // applies, onResume opens settings.
            pendingSettingsJump = true;

            if (MyAlertWindowManager.Instance().checkPolicyInWelcome(this)) {
                policyShown = true;
                return;
            }

            // Jumps at once when the intent carries extra_show_ad, when the splash exposure cannot
            // be shown, or when ads are not allowed for a new user; it is skipped if the activity
            // is already finishing.
            if ((intent != null && intent.hasExtra("extra_show_ad")
                    || !SplashExposureLimiter.canShowExposure()
                    || !com.cyralin.llibrary.utils.AppUtils.isAdAllowed() && UserManager.INSTANCE.isNewUser())
                    && !isFinishing()) {
                Intent settingsIntent = new Intent(this, SettingMiYuAct.class);
                // Outside the main process the settings intent is tagged with type 4.
                if (!AppInfoUtils.isMainProcess()) {
                    settingsIntent.putExtra("type", 4);
                }
                ActivityLauncher.forwardExtras(getIntent(), settingsIntent);
                startActivity(settingsIntent);
                PhraseBulletGuideMiYuAct.Companion.checkStart(this, null);
                // Cleared so the flag no longer asks onResume for a second jump.
                pendingSettingsJump = false;
                finish();
            }

        } catch (Exception e) {
            // A failure anywhere in the route is printed, and the method still records the app
            // version below.
            e.printStackTrace();
        }
        com.cyralin.llibrary.utils.ContextUtils.setAppVersion(AppInfoUtils.getAppVersion());
    }

    /**
     * 打开设置页
     */
    private void openSettings() {
        // Carries the launch intent's extras over to the settings page, then finishes so that back
        // from settings does not return here.
        Intent settingsIntent = new Intent(this, SettingMiYuAct.class);
        ActivityLauncher.forwardExtras(getIntent(), settingsIntent);
        startActivity(settingsIntent);
        // The VIP guide opens over the home screen when it is due (first run); else nothing more.
        PhraseBulletGuideMiYuAct.Companion.checkStart(this, null);
        finish();
    }

    // ==================== 服务初始化 ====================

    /**
     * 初始化服务
     */
    private void initServices() {
        try {
            // Service start and activity attach happen only in the main process; their exceptions
            // are swallowed so that statistics, the version check and theme init below still run.
            if (AppInfoUtils.isMainProcess()) {
                ServiceStarter.getInstance().startServices(this);
                ActivityHolder.getInstance().attach(this);
            }
        } catch (Exception ignored) {}
        initStatistics();
        initVersionCheck();
        ThemeManager.init();
        // Content logging follows the user's debug switch.
        ContentLogUtil.contentLogEnabled = UserManager.INSTANCE.isDebugEnabled();
        AppStatLogger.getInstance().report(0);
    }

    private void initVersionCheck() {
        checkAppVersion(this);
    }

    private void initStatistics() {
        // This is the same refresh that onCreate calls again after the route, so login is
        // refreshed twice per launch.
        LoginHelper.refreshLogin();
    }

    // ==================== 版本迁移 ====================

    private void checkAppVersion(Activity activity) {
        savedAppVersion = PrefsHelper.getInstance().getString("app_version");
        EventTracker.getInstance().track(EventTracker.ID_APP_VERSION, savedAppVersion);

        // There are three cases: an empty stored version means first install, a different one
        // means an upgrade, and the same one only clears the first-install report flag. Example:
        // stored A, running B stores B, keeps A as app_update_version and turns off theme
        // auto-apply.
        if (!TextUtils.isEmpty(savedAppVersion)) {
            if (!savedAppVersion.equals(AppInfoUtils.getAppVersion())) {
                PrefsHelper.getInstance().putString("app_version", AppInfoUtils.getAppVersion());
                EventTracker.getInstance().trackAppUpdate();
                PrefsHelper.getInstance().putString("app_update_version", savedAppVersion);

                // After an upgrade, themes are no longer applied automatically and
                // has_request_theme is marked.
                ThemeManager.setAutoApply(false);
                SettingsStore.setBoolean("has_request_theme", true);
            }
            CacheHelper.putBoolean(com.cyralin.llibrary.utils.ContextUtils.getContext(),
                    "Business_first_install_open_report", false);
        } else {
            CacheHelper.putBoolean(com.cyralin.llibrary.utils.ContextUtils.getContext(),
                    "Business_first_install_open_report", true);
            // Storing the version here makes the next launch take the same-version path and report
            // false.
            PrefsHelper.getInstance().putString("app_version", AppInfoUtils.getAppVersion());
        }
        recordFirstInitTime();
    }

    private static void recordFirstInitTime() {
        long time = CacheHelper.getProcessLong(com.cyralin.llibrary.utils.ContextUtils.getContext(),
                "Main_shumei_first_init_time", 0L);
        // Written only while the stored value is 0 or less, so the first launch's time is kept and
        // never overwritten.
        if (time <= 0) {
            CacheHelper.putProcessLong(com.cyralin.llibrary.utils.ContextUtils.getContext(),
                    "Main_shumei_first_init_time", System.currentTimeMillis());
        }
    }

    // ==================== 生命周期 ====================

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the user returns to this stopped screen, as after system input
        // settings; only the selection view needs refreshing.
        if (selectInputView != null) {
            selectInputView.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (selectInputView != null) {
            selectInputView.release();
        }
        try {
            // A detach failure is ignored, and the home timestamp below is written last either
            // way.
            ActivityHolder.getInstance().detach();
        } catch (Exception ignored) {}

        CacheHelper.putProcessLong(this, "Business_state_home", System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The order matters: a shown policy blocks everything, then login is checked, then whether
        // the input method is enabled, then the default check.
        if (policyShown) {
            return;
        }

        if (LoginHelper.isLogin()) {
            // Logged-in users never got the selection view, so only a pending jump applies.
            if (pendingSettingsJump) {
                pendingSettingsJump = false;
                openSettings();
            }
            return;
        }

        if (AppContext.isImeEnabled()) {
            if (selectInputView != null) {
                // onPageShow is called each time the page returns while the keyboard is enabled;
                // settings open only if the route left a jump pending.
                selectInputView.onPageShow();
            }
            if (pendingSettingsJump) {
                pendingSettingsJump = false;
                openSettings();
            }
            return;
        }

        // Stays on the enabling steps when opened to set the input method or while this keyboard
        // is not the default. Otherwise the user goes to settings.
        if (fromSetInputMethod || !DefaultInputMethodUtil.isDefaultInputMethod(this)) {
            return;
        }

        // Reached only when the user is not logged in, the keyboard is not enabled per AppContext,
        // the screen was not opened to set the method, and DefaultInputMethodUtil reports this
        // keyboard as default.
        openSettings();
    }

    /**
     * These BaseActivity hooks give this page no ads, full screen and a hidden navigation bar.
     */
    @Override
    protected boolean isNeedAds() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean isHideNativeBar() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Home-state tracking updates only once the selection view reports an input method
            // chosen: it records the last home key, marks the tracker not running and reported,
            // and stamps the enter time if entered.
            if (selectInputView != null && selectInputView.isInputMethodSelected()) {
                HomeStateTracker.setLastHomeKey(SettingsStore.getLastHomeKey());
                HomeStateTracker.setRunning(false);
                if (HomeStateTracker.isEntered()) {
                    HomeStateTracker.setEnterTime(System.currentTimeMillis());
                }
                HomeStateTracker.setReported(true);
            }
        } catch (Exception e) {
            // Failures go to BugTagsManager instead of crashing onStop.
            BugTagsManager.getInstance().sendThrowable(e);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the back key's key-up stops back from acting on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}
