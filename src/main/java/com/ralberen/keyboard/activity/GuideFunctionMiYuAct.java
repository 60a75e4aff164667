package com.ralberen.keyboard.activity;

import android.os.Bundle;
import android.view.View;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.util.SettingsStore;

/**
 * The function guide that follows the first-run layout and skin choice ({@link CNInputModeMiYuAct}).
 * Closing it stores "guide_function_display" and version 1, so the wizard and the launcher open it
 * only once.
 */
public class GuideFunctionMiYuAct extends BaseActivity {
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
        SettingsStore.setBoolean(SettingsStore.KEY_GUIDE_FUNCTION_DISPLAY, true);
        SettingsStore.setInt(SettingsStore.KEY_GUIDE_FUNCTION_DISPLAY_VERSION, GUIDE_FUNCTION_DISPLAY_VERSION);
        super.finish();
    }
}
