package com.ralberen.keyboard.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.ToastUtils;

import java.io.File;

/**
 * <Pre>
 * 场景化词库开关: whether the keyboard offers scene words and hints them by itself.
 * </Pre>
 * The switches are SettingsStore's scene keys: scene words need the status switch on; the
 * automatic hint needs it and the hint switch (off by default). The service reads them when it
 * starts ({@link #init}) and at each input ({@link #refreshFeatures}), and sets them when a
 * setting changes.
 */
public class ExtraFeatureManager {
    private static final String KEY_SCENE_SENSITIVE_STATUS = "scene_sensitive_status";
    private static final String KEY_SCENE_SENSITIVE_AUTO_HINT = "scene_sensitive_auto_hint";
    /** SettingsStore's time of the last scene-word load. */
    private static final String KEY_SCENE_WORD_DOWNLOAD_TIME = "scene_word_download_time";

    private static final ExtraFeatureManager instance = new ExtraFeatureManager();

    private boolean enabled;
    private boolean autoHintEnabled;

    public static ExtraFeatureManager getInstance() {
        return instance;
    }

    public void init() {
        refreshFeatures();
    }

    /** Reads the switches again (the settings screen may have changed them). */
    public void refreshFeatures() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ContextUtils.getContext());
        enabled = sp.getBoolean(KEY_SCENE_SENSITIVE_STATUS, true);
        autoHintEnabled = enabled && sp.getBoolean(KEY_SCENE_SENSITIVE_AUTO_HINT, false);
    }

    /** The service stops: no scene features until it starts again. */
    public void release() {
        enabled = false;
        autoHintEnabled = false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            autoHintEnabled = false;
        }
    }

    public void setAutoHintEnabled(boolean autoHintEnabled) {
        this.autoHintEnabled = enabled && autoHintEnabled;
    }

    /** The scene words are on the device: the scene folder holds their files. */
    public boolean isInstalled() {
        String[] files = new File(AppPaths.getScenePath()).list();
        return files != null && files.length > 0;
    }

    /**
     * The scene screen asks for the scene words: 1 loads the words on the device again, 2 is asked
     * when there are none yet (they come with a restored backup, {@code SceneImportExportMiYuAct}).
     */
    public void requestFeature(Activity activity, int type, View anchor) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (type == 1 && isInstalled()) {
            PreferenceManager.getDefaultSharedPreferences(ContextUtils.getContext()).edit()
                    .putLong(KEY_SCENE_WORD_DOWNLOAD_TIME, System.currentTimeMillis()).apply();
            refreshFeatures();
            ToastUtils.show("场景词已更新");
        } else {
            ToastUtils.show("暂无场景词，可从备份中恢复");
        }
    }
}
