/*
 * Settings screen for the scene-sensitive feature: a master switch, an experience-improvement
 * checkbox, an auto-hint toggle, and actions to fetch and clear words. Each tap flips the view,
 * stores the new value in SettingsStore and refreshes which rows are enabled. The master switch
 * gates every dependent row, and the experience checkbox further gates auto hint. Stored values
 * are read once in initViews to set the starting state.
 */
package com.ralberen.keyboard.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberen.keyboard.core.ExtraFeatureManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.SettingsItemView;
import com.ralberen.keyboard.core.CandidateTracker;

/**
 * The activity is the click listener for all five rows and dispatches on the view id.
 */
public class SceneSensitiveMiYuAct extends BaseActivity implements View.OnClickListener {
    private SettingsItemView switchItem;
    private RelativeLayout experienceLayout;
    private CheckBox experienceCheckBox;
    private TextView experienceHintText;
    private SettingsItemView autoHintItem;
    private SettingsItemView downloadWordsItem;
    private SettingsItemView clearWordsItem;
    private ConfirmDialog clearDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_sensitive);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scene_sensitive_switch_on:
                // The switch toggles first, then the new state is persisted and used to re-gate
                // the dependent rows.
                switchItem.setChecked(!switchItem.isChecked());
                SettingsStore.setSceneSensitiveStatus(switchItem.isChecked());
                updateEnabledState(switchItem.isChecked());
                break;
            case R.id.scene_sensitive_experience_improvement:
                // The row click drives the checkbox. The row is only enabled while the master
                // switch is on, so here auto hint is gated by this value alone.
                boolean checked = !experienceCheckBox.isChecked();
                experienceCheckBox.setChecked(checked);
                SettingsStore.setBoolean("scene_sensitive_experience_improvement", checked);
                updateAutoHintState(experienceCheckBox.isChecked());
                break;
            case R.id.scene_sensitive_auto_hint:
                autoHintItem.setChecked(!autoHintItem.isChecked());
                SettingsStore.setBoolean("scene_sensitive_auto_hint", autoHintItem.isChecked());
                break;
            case R.id.scene_sensitive_download_words:
                // Passes 1 when the extra feature reports it is installed and 2 otherwise, along
                // with the tapped view.
                ExtraFeatureManager manager = ExtraFeatureManager.getInstance();
                if (manager.isInstalled()) {
                    manager.requestFeature(this, 1, v);
                } else {
                    manager.requestFeature(this, 2, v);
                }
                break;
            case R.id.scene_sensitive_clear_words:
                showClearWordsDialog();
                break;
        }
    }

    private void initViews() {
        initActionbar();

        switchItem = findViewById(R.id.scene_sensitive_switch_on);
        experienceLayout = findViewById(R.id.scene_sensitive_experience_improvement);
        experienceCheckBox = findViewById(R.id.checkbox_scene_sensitive_experience_improvement);
        experienceHintText = findViewById(R.id.textview_scene_sensitive_experience_improvement);
        autoHintItem = findViewById(R.id.scene_sensitive_auto_hint);
        // Any checked-change event from this item is forwarded to ExtraFeatureManager, apart from
        // the SettingsStore write done in onClick.
        autoHintItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ExtraFeatureManager.getInstance().setAutoHintEnabled(isChecked);
            }
        });
        downloadWordsItem = findViewById(R.id.scene_sensitive_download_words);
        clearWordsItem = findViewById(R.id.scene_sensitive_clear_words);

        switchItem.setOnClickListener(this);
        experienceLayout.setOnClickListener(this);
        autoHintItem.setOnClickListener(this);
        downloadWordsItem.setOnClickListener(this);
        clearWordsItem.setOnClickListener(this);

        // Starting states come from the store: the master switch, auto hint defaulting to off, and
        // experience improvement defaulting to on.
        boolean switchOn = SettingsStore.isSceneSensitiveOn();
        switchItem.setChecked(switchOn);

        boolean autoHintOn = SettingsStore.getBoolean("scene_sensitive_auto_hint", false);
        autoHintItem.setChecked(autoHintOn);

        boolean experienceOn = SettingsStore.getBoolean("scene_sensitive_experience_improvement", true);
        experienceCheckBox.setChecked(experienceOn);

        // Applied last, after the checked states are set, so the enabled rows match the stored
        // values.
        updateEnabledState(switchOn);
    }

    /**
     * The experience value is re-read from the store, not from the checkbox. Example: with the
     * switch on and experience stored false, auto hint is left disabled.
     */
    private void updateEnabledState(boolean switchOn) {
        experienceLayout.setEnabled(switchOn);
        experienceCheckBox.setEnabled(switchOn);
        experienceHintText.setEnabled(switchOn);

        downloadWordsItem.setEnabled(switchOn);
        clearWordsItem.setEnabled(switchOn);

        boolean experienceOn = SettingsStore.getBoolean("scene_sensitive_experience_improvement", true);
        updateAutoHintState(switchOn && experienceOn);
    }

    private void updateAutoHintState(boolean enabled) {
        autoHintItem.setEnabled(enabled);
    }

    /**
     * A new dialog is built on each tap; OK clears the words and shows a toast, while Cancel only
     * dismisses.
     */
    private void showClearWordsDialog() {
        clearDialog = new ConfirmDialog(this);
        clearDialog.setTitle(R.string.scene_sensitive_clear_words);
        clearDialog.setMessage(R.string.scene_sensitive_clear_words_confirm);
        clearDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearSensitiveWords();
                DrawableUtils.showToast(SceneSensitiveMiYuAct.this, getString(R.string.scene_sensitive_clear_words_done), 0);
            }
        });
        clearDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        clearDialog.show();
    }

    private void clearSensitiveWords() {
        CandidateTracker.clear();
    }
}
