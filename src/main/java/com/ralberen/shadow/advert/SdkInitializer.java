/*
 * Starts the ad SDK behind a static flag, but only once the privacy policy dialog no longer needs
 * showing, and then arranges reward video config setup for when remote config is ready. init
 * checks the dialog, initSdk sets the flag and calls AdSdkBootstrap, and initConfigs registers
 * listeners only if ConfigManager has not loaded yet.
 */
package com.ralberen.shadow.advert;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralberen.biz.utils.ConfigManager;
import com.ralberen.keyboard.manage.MyAlertWindowManager;
import com.ralberen.keyboard.util.ConfigWatcher;

/** 广告 SDK 初始化协调器。 */
public class SdkInitializer {

    /**
     * Set before AdSdkBootstrap runs, so an exception during bootstrap still leaves it true and
     * later init calls do not retry.
     */
    public static boolean sInitialized = false;

    /** 需要展示隐私政策弹窗时不初始化。 */
    public static void init(Context app) {
        // While the dialog is pending, init returns without setting the flag, so a later call can
        // still initialize.
        if (MyAlertWindowManager.Instance().isNeedShowPrivacyPolicyDialog()) {
            return;
        }
        initSdk(app);
    }

    /** 只初始化一次。 */
    private static void initSdk(Context app) {
        if (!sInitialized) {
            sInitialized = true;
            AdSdkBootstrap.initAdSdk(app);
            initConfigs();
        }
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static boolean shouldHandleIntent(Application application, Intent intent) {
        // Always returns false, so no intent is handled here.
        return false;
    }

    private static void initConfigs() {
        // When config is already loaded, neither listener is registered, so
        // RewardVideoAdLoader.initConfig is not called from here.
        if (ConfigManager.getInstance().isLoaded()) {
            return;
        }
        ConfigManager.getInstance().registerListener(new ConfigManager.ConfigListener() {
            @Override
            public void onChanged(String typeName, String config) {
            }
        });
        ConfigWatcher.addListener(new ConfigWatcher.Listener() {
            @Override
            public void onReady() {
                com.ralberen.shadow.advert.RewardVideoAdLoader.initConfig();
            }

            @Override
            public void onFailed() {
            }
        });
    }
}
