package com.ralberen.keyboard.view;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.activity.HandwriteMiYuAct;
import com.ralberen.keyboard.util.UserExpCollector;

/**
 * Opens the handwriting settings screen from the handwriting keyboard's settings key.
 */
public class SettingsLauncher {

    private static SettingsLauncher instance;

    public static SettingsLauncher getInstance() {
        if (instance == null) {
            instance = new SettingsLauncher();
        }
        return instance;
    }

    /**
     * The service closes the keyboard and starts the screen in a new task.
     */
    public void launch(MiYuIMEService imeService) {
        imeService.launchActivity(HandwriteMiYuAct.class);
    }

    /**
     * After the user experience plan is agreed to: the keyboard's collector reads the consent anew,
     * so the counting starts without waiting for the keyboard's next onCreate.
     */
    public void launch() {
        UserExpCollector.init();
    }
}
