/*
 * Settings screen for typing correction on the QWERTY keyboard. A switch stores the on/off flag in
 * SettingsStore, and a five-step seek bar stores the finger-adjust level. onCreate binds the
 * views; setupSeekBar then restores the saved level through SeekBarHelper and saves each change
 * right away. The whole slider row is enabled or disabled to follow the switch, both at start and
 * on each toggle.
 */
package com.ralberen.keyboard.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.SeekBarHelper;
import com.ralberen.keyboard.view.SettingsItemView;

public class QwertyInputCorrectMiYuAct extends BaseActivity implements View.OnClickListener {
    private SettingsItemView correctSwitch;
    private RelativeLayout fingerAdjustLayout;
    private SeekBar seekBar;
    private SeekBarHelper fingerAdjustHelper;
    private TextView smallLabel;
    private TextView bigLabel;
    private Resources resources;
    private Context context;
    private ImageView seekBarIcon;
    private TextView adjustTitleText;
    /**
     * Progress 0 to 4 maps to the stored value by adding minProgress; since minProgress is 0, the
     * stored value equals the progress.
     */
    private static final int minProgress = 0;
    private static final int maxProgress = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qwerty_input_correct);
        context = this;
        resources = context.getResources();
        fingerAdjustHelper = SeekBarHelper.getInstance();
        initActionbar();
        correctSwitch = (SettingsItemView) findViewById(R.id.res_input_correct_swtich);
        correctSwitch.setOnClickListener(this);
        correctSwitch.setChecked(SettingsStore.isInputCorrectEnabled());
        fingerAdjustLayout = (RelativeLayout) findViewById(R.id.rel_input_corrct_finger_adjust);
        adjustTitleText = (TextView) fingerAdjustLayout.findViewById(R.id.text_geek_mode_seekbar_item_title);
        smallLabel = (TextView) fingerAdjustLayout.findViewById(R.id.text_geek_mode_small);
        bigLabel = (TextView) fingerAdjustLayout.findViewById(R.id.text_geek_mode_big);
        seekBar = (SeekBar) fingerAdjustLayout.findViewById(R.id.seekbar_geek_mode);
        seekBarIcon = (ImageView) fingerAdjustLayout.findViewById(R.id.img_geek_seekbar_list_icon);
        // The list icon in the shared seek-bar row is hidden on this screen, though
        // setFingerAdjustEnabled still toggles it.
        seekBarIcon.setVisibility(View.GONE);
        setupSeekBar();
    }

    private void setupSeekBar() {
        adjustTitleText.setText(resources.getString(R.string.qwerty_input_correct_seekbar_adjust));
        smallLabel.setText(resources.getString(R.string.geek_mode_line_fine));
        bigLabel.setText(resources.getString(R.string.geek_mode_line_rough));
        fingerAdjustHelper.bindLabels(smallLabel, bigLabel, seekBar);
        seekBar.setMax(maxProgress);
        int adjustIndex=SettingsStore.getQwertyCorrectionAdjust();
        int index = minProgress + adjustIndex;
        // 2 is the middle of the 0 to 4 range and goes through setCenter; other values go through
        // setPosition. Example: a stored 3 gives index 3 and calls setPosition.
        if (index == 2) {
            fingerAdjustHelper.setCenter(seekBar, index);
        } else {
            fingerAdjustHelper.setPosition(seekBar, index);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fingerAdjustHelper.beginAdjust();
                // The middle step is saved as 2 and then given the helper's center handling; any
                // other step is saved and its labels refreshed.
                if (progress == 2) {
                    SettingsStore.setQwertyCorrectionAdjust(2);
                    fingerAdjustHelper.applyCenter(QwertyInputCorrectMiYuAct.this.seekBar,progress);
                    fingerAdjustHelper.markCenter(QwertyInputCorrectMiYuAct.this.seekBar);
                } else {
                    SettingsStore.setQwertyCorrectionAdjust(progress+minProgress);
                    fingerAdjustHelper.updateLabels(QwertyInputCorrectMiYuAct.this.seekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // endAdjust pairs with the beginAdjust called on each progress change.
                fingerAdjustHelper.endAdjust();
            }
        });
        // The slider row starts enabled only when correction is on.
        setFingerAdjustEnabled(SettingsStore.isInputCorrectEnabled());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.res_input_correct_swtich:
                // The stored flag and the switch both take the opposite of the switch's current
                // state, and the slider follows. Example: a checked switch becomes unchecked and
                // disables the slider row.
                boolean checked = correctSwitch.isChecked();
                SettingsStore.setInputCorrectEnabled(!checked);
                correctSwitch.setChecked(!checked);
                setFingerAdjustEnabled(!checked);
                break;
        }
    }

    private void setFingerAdjustEnabled(boolean enabled) {
        // Each view in the row is toggled separately, so the title, both labels, the icon and the
        // seek bar all follow the switch.
        fingerAdjustLayout.setEnabled(enabled);
        adjustTitleText.setEnabled(enabled);
        smallLabel.setEnabled(enabled);
        bigLabel.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        seekBarIcon.setEnabled(enabled);

    }

}
