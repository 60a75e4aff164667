package com.ralberen.keyboard.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;

/**
 * The function guide that follows the first-run layout and skin choice ({@link CNInputModeMiYuAct}).
 * Closing it stores "guide_function_display" and version 1 in the settings (SettingsStore's
 * preferences), so the wizard and the launcher open it only once.
 */
public class GuideFunctionMiYuAct extends BaseActivity {
    private static final String KEY_GUIDE_FUNCTION_DISPLAY = "guide_function_display";
    private static final String KEY_GUIDE_FUNCTION_DISPLAY_VERSION = "guide_function_display_version";
    public static final int GUIDE_FUNCTION_DISPLAY_VERSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_function);
        findViewById(R.id.tv_guide_function_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(KEY_GUIDE_FUNCTION_DISPLAY, true)
                .putInt(KEY_GUIDE_FUNCTION_DISPLAY_VERSION, GUIDE_FUNCTION_DISPLAY_VERSION)
                .apply();
        super.finish();
    }
}
