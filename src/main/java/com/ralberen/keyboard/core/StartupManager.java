package com.ralberen.keyboard.core;

import com.ralberen.biz.utils.ConfigManager;

/**
 * <Pre>
 * 启动任务: the start-up work of the app's first screens.
 * </Pre>
 * It loads the cloud configuration (the user's switches kept by UserManager, and the ad
 * configuration that SdkInitializer's listeners wait for) once per process: the welcome screen
 * prepares it on every launch, and the first-run wizard runs it should the welcome screen not
 * have.
 */
public class StartupManager {

    private static final StartupManager instance = new StartupManager();

    private boolean requested;

    public static StartupManager getInstance() {
        return instance;
    }

    public void prepareStartup() {
        runStartup();
    }

    public synchronized void runStartup() {
        if (requested || ConfigManager.getInstance().isLoaded()) {
            return;
        }
        requested = true;
        ConfigManager.getInstance().requestConfig(null);
    }
}
