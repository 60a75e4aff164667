/*
 * Settings screen for handwriting input. Once the scroll view's first layout pass runs,
 * setupSettings reads current values from SettingsStore and HandwriteManager and wires these
 * controls: the light and dark theme color pickers, the thickness and pen-up seek bars, the pinyin
 * toggle, and the recognition-mode and pen-effect list dialogs. Each control writes its change to
 * storage right away. onResume takes a snapshot of the settings, and onStop compares storage
 * against that snapshot and raises the shared need-refresh flag if anything differs. A main-thread
 * handler updates or dismisses whichever dialog is current to report download progress, download
 * failure and install results.
 */
package com.ralberen.keyboard.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.adapter.SingleChoiceAdapter;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.SeekBarHelper;
import com.ralberen.keyboard.view.ColorPickerView;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HandwriteMiYuAct extends BaseActivity {
    /**
     * Subtracted from the stored pen-up time before it is snapshotted or mapped to a seek bar
     * position, so stored 1200 becomes 1000.
     */
    private static final int PEN_UP_OFFSET_MS = 200;
    /**
     * Highest progress of the pen-up seek bar, so positions run from 0 to 20.
     */
    private static final int PEN_UP_STEPS = 20;

    /**
     * Keys that select what showModeDialog puts into the dialog.
     */
    private static final int MODE_INSTALL = 0;
    private static final int MODE_RECOGNITION = 1;
    private static final int MODE_DOWNLOAD = 2;
    private static final int MODE_INSTALLING = 3;

    private static final int MODE_COUNT = 10;
    /**
     * Message codes for handler; arg1 carries the extra value, such as a percentage, an error code
     * or an install result.
     */
    private static final int MSG_INSTALL_START = 15;
    private static final int MSG_INSTALL_DONE = 16;
    private static final int MSG_DOWNLOAD_PROGRESS = 17;
    private static final int MSG_DOWNLOAD_FAILED = 18;

    /**
     * Flag value for dialogs.
     */
    private static final int DIALOG_FLAG_DEFAULT = 1;

    /**
     * Pen-up time at progress 0. Each step subtracts penUpStep, so progress 20 gives 2200 - 2000 =
     * 200, the smallest time the bar can write.
     */
    public static final int PEN_UP_MAX_MS = 2200;

    private LinearLayout effectLayout;
    private TextView effectText;
    private LinearLayout identifyModeLayout;
    private TextView identifyModeText;
    private Context context;
    private LinearLayout lightThemeLayout;
    private LinearLayout deepThemeLayout;
    private ScrollView scrollView;
    private CheckBox pinyinCheck;
    private LinearLayout pinyinLayout;
    private Resources resources;
    private ConfirmDialog dialog;

    private TextView lightColorTitle;
    private ColorPickerView lightColorPicker;
    private CheckBox lightDefaultCheck;
    private LinearLayout lightDefaultLayout;
    private TextView lightColorShow;

    private TextView deepColorTitle;
    private ColorPickerView deepColorPicker;
    private CheckBox deepDefaultCheck;
    private LinearLayout deepDefaultLayout;
    private TextView deepColorShow;

    private TextView thicknessTitle;
    private TextView thicknessSmallLabel;
    private TextView thicknessBigLabel;
    private SeekBar thicknessSeekBar;
    private ImageView thicknessIcon;
    private View thicknessPreview;

    private TextView penUpTitle;
    private TextView penUpSmallLabel;
    private TextView penUpBigLabel;
    private ImageView penUpIcon;
    private SeekBar penUpSeekBar;
    private RelativeLayout thicknessLayout;
    private RelativeLayout penUpLayout;
    /**
     * Milliseconds per pen-up seek bar step. The progress mapping on both the read and the write
     * side divides or multiplies by it.
     */
    private int penUpStep = 100;
    /**
     * Shared SeekBarHelper that styles both seek bars and their labels. It is told when a touch
     * starts and stops.
     */
    private SeekBarHelper seekBarStyler;

    /**
     * Snapshot filled by loadSettings and compared by saveSettingsIfChanged. Despite the name, it
     * holds the effective light color from getLightColor, not the default color.
     */
    private int lightThemeDefaultColor;
    /**
     * Snapshot of whether the light theme uses its default color, not a custom pick.
     */
    private boolean lightThemeEnabled;
    private boolean deepThemeEnabled;
    private int deepThemeDefaultColor;
    /**
     * Thickness and pen-up time snapshots. The pen-up value has PEN_UP_OFFSET_MS already removed,
     * so both sides of the onStop comparison use the same offset.
     */
    private int savedThickness;
    private int savedPenUpTime;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every case acts on whichever dialog the dialog field holds at that moment, because
            // showModeDialog and showListDialog both replace it.
            switch (msg.what) {
                // arg1 is the percentage. Nothing happens if no dialog is showing, for example
                // after the user chose to keep downloading in the background.
                case MSG_DOWNLOAD_PROGRESS:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.setTitleText(StringUtils.getString(R.string.download) + "(" + String.valueOf(msg.arg1) + "%)");
                    }
                    break;

                case MSG_DOWNLOAD_FAILED:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // arg1 is an error code. 4100 shows the storage-space toast, the four listed
                    // codes show the generic error toast, and any other code closes the dialog
                    // with no toast.
                    switch (msg.arg1) {
                        case 4100:
                            AppContext.showToast(R.string.warning_store_space_not_enough);
                            break;

                        case 4099:
                        case 4101:
                        case 4102:
                        case 4103:
                            AppContext.showToast(R.string.download_unkonw_error);
                            break;
                    }
                    break;

                case MSG_INSTALL_DONE:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // An arg1 of -1 means the install failed. Any other value counts as success.
                    if (msg.arg1 == -1) {
                        AppContext.showToast(R.string.handwriting_multi_recognition_install_fail);
                    } else {
                        AppContext.showToast(R.string.handwriting_multi_recognition_installed);
                    }
                    // The engine is released after both outcomes, so a later use of
                    // HandwriteManager starts from a fresh engine.
                    HandwriteManager.getInstance().releaseEngine();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findViews, because every lookup there depends on it.
        setContentView(R.layout.activity_handwrite_settings);
        initActionbar();
        context = this;
        resources = getResources();
        findViews();

    }

    @Override
    protected void onResume() {
        // The snapshot is retaken on every resume, so onStop only reacts to changes made since the
        // screen last came to the front.
        loadSettings();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Only flags a refresh. The values themselves were already written to storage by the
        // controls.
        saveSettingsIfChanged();
        super.onStop();
    }

    private void findViews() {


        // Looks up every view and hooks a one-shot global layout listener that later runs
        // setupSettings.
        seekBarStyler = SeekBarHelper.getInstance();
        scrollView = (ScrollView) findViewById(R.id.scrollview_handwrite);

        // light theme setting
        lightThemeLayout = (LinearLayout) findViewById(R.id.rel_geek_mode_handwrite_light_theme_color_picker);
        // Both theme blocks include the same child ids, so each lookup is scoped to its parent
        // layout to get distinct views.
        lightColorPicker = (ColorPickerView) lightThemeLayout.findViewById(R.id.geek_mode_color_picker);
        lightColorTitle = (TextView) lightThemeLayout.findViewById(R.id.text_geek_mode_color_picker_title);
        lightColorShow = (TextView) lightThemeLayout.findViewById(R.id.text_geek_color_show);
        lightDefaultCheck = (CheckBox) lightThemeLayout.findViewById(R.id.checkBox_geek_mode_default_color);
        lightDefaultLayout = (LinearLayout) lightThemeLayout.findViewById(R.id.lin_geek_mode_default_color);

        // dark theme setting
        deepThemeLayout = (LinearLayout) findViewById(R.id.rel_geek_mode_handwrite_deep_theme_color_picker);
        deepColorPicker = (ColorPickerView) deepThemeLayout.findViewById(R.id.geek_mode_color_picker);
        deepColorTitle = (TextView) deepThemeLayout.findViewById(R.id.text_geek_mode_color_picker_title);
        deepColorShow = (TextView) deepThemeLayout.findViewById(R.id.text_geek_color_show);
        deepDefaultCheck = (CheckBox) deepThemeLayout.findViewById(R.id.checkBox_geek_mode_default_color);
        deepDefaultLayout = (LinearLayout) deepThemeLayout.findViewById(R.id.lin_geek_mode_default_color);

        // adjust thickness
        thicknessLayout = (RelativeLayout) findViewById(R.id.rel_geek_mode_handwrite_thickness);
        thicknessTitle = (TextView) thicknessLayout.findViewById(R.id.text_geek_mode_seekbar_item_title);
        thicknessSmallLabel = (TextView) thicknessLayout.findViewById(R.id.text_geek_mode_small);
        thicknessBigLabel = (TextView) thicknessLayout.findViewById(R.id.text_geek_mode_big);
        thicknessSeekBar = (SeekBar) thicknessLayout.findViewById(R.id.seekbar_geek_mode);
        thicknessIcon = (ImageView) thicknessLayout.findViewById(R.id.img_geek_seekbar_list_icon);
        thicknessPreview = thicknessLayout.findViewById(R.id.view_geek_paint_thickness);

        // adjust pen up time
        penUpLayout = (RelativeLayout) findViewById(R.id.rel_geek_mode_handwrite_pen_up_time);
        penUpTitle = (TextView) penUpLayout.findViewById(R.id.text_geek_mode_seekbar_item_title);
        penUpSmallLabel = (TextView) penUpLayout.findViewById(R.id.text_geek_mode_small);
        penUpBigLabel = (TextView) penUpLayout.findViewById(R.id.text_geek_mode_big);
        penUpSeekBar = (SeekBar) penUpLayout.findViewById(R.id.seekbar_geek_mode);
        penUpIcon = (ImageView) penUpLayout.findViewById(R.id.img_geek_seekbar_list_icon);

        pinyinLayout = (LinearLayout) findViewById(R.id.layout_candidate_pinyin);
        pinyinCheck = (CheckBox) findViewById(R.id.checkBox_candidate_pinyin);
        identifyModeLayout = (LinearLayout) findViewById(R.id.layout_identify_mode);
        identifyModeText = (TextView) findViewById(R.id.tv_identify_mode);
        effectLayout = (LinearLayout) findViewById(R.id.layout_handwriting_effect);
        effectText = (TextView) findViewById(R.id.tv_handwriting_effect);
        // Defers setupSettings until the scroll view has gone through its first layout pass.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Runs setupSettings once, then unregisters itself. Without the removal, every later layout
     * pass would reset the controls and attach new listeners.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            setupSettings();
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    };

    /**
     * Fills every control from storage and attaches its listener. The light and dark blocks follow
     * the same steps: load the effective color, pick the default or custom branch, then on a pick
     * persist the color and clear the default flag.
     */
    private void setupSettings() {
        lightThemeDefaultColor = getLightColor();

        lightColorPicker.setColorBarHeight(DrawableUtils.dpToPx(15));
        lightColorPicker.setParentScrollView(scrollView);
        lightColorTitle.setText(getString(R.string.geek_mode_hand_write_word_light_theme_color_adjust));

        // true means the light theme follows the default color. In that case the swatch and
        // preview show getLightDefaultColor, while the picker still gets the stored picker setting
        // for its own state.
        lightThemeEnabled = SettingsStore.isGeekHandwriteLightDefault();
        if (lightThemeEnabled) {
            lightDefaultCheck.setChecked(true);
            lightColorPicker.setDefaultColorStatus(true);
            int color = getLightDefaultColor();
            lightColorShow.setBackgroundColor(color);
            // The thickness preview starts in the light color. The dark block below only recolors
            // it when the dark picker or its default toggle changes.
            thicknessPreview.setBackgroundColor(color);
            lightColorPicker.setColor(color, SettingsStore.getLightColorSetting());
        } else {
            lightDefaultCheck.setChecked(false);
            lightColorPicker.setDefaultColorStatus(false);
            lightColorShow.setBackgroundColor(lightThemeDefaultColor);
            lightColorPicker.setColor(lightThemeDefaultColor, SettingsStore.getLightColorSetting());
            thicknessPreview.setBackgroundColor(lightThemeDefaultColor);
        }

        // Any pick saves the color and leaves default mode. A color at the red end of the bar also
        // saves the picker's red-end state, so the same end can be restored.
        lightColorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                lightColorShow.setBackgroundColor(color);
                thicknessPreview.setBackgroundColor(color);

                SettingsStore.setGeekHandwriteLightColor(color);
                if (lightDefaultCheck.isChecked()) {
                    lightDefaultCheck.setChecked(false);
                    SettingsStore.setGeekHandwriteLightDefault(false);
                }
                if (isRedColor(color)) {
                    SettingsStore.setLightRedEnd(lightColorPicker.getRedColorAtEnd());
                }
            }

        });

        // Toggles default mode. Turning it off reloads the stored custom color from getLightColor
        // and pushes it back into the picker so the bar matches the swatch.
        lightDefaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!lightDefaultCheck.isChecked()) {
                    lightDefaultCheck.setChecked(true);
                    lightColorPicker.setDefaultColorStatus(true);
                    SettingsStore.setGeekHandwriteLightDefault(true);
                    int color = getLightDefaultColor();
                    lightColorShow.setBackgroundColor(color);
                    thicknessPreview.setBackgroundColor(color);
                } else {
                    lightDefaultCheck.setChecked(false);
                    lightColorPicker.setDefaultColorStatus(false);
                    SettingsStore.setGeekHandwriteLightDefault(false);
                    int color = getLightColor();
                    lightColorShow.setBackgroundColor(color);
                    thicknessPreview.setBackgroundColor(color);
                    lightColorPicker.setColor(color, SettingsStore.getLightColorSetting());
                }
            }
        });

        // The dark theme block mirrors the light one, using the deep getters and setters and the
        // opposite themeCustomFlag test in getDeepDefaultColor.
        deepThemeDefaultColor = getDeepColor();

        deepColorPicker.setColorBarHeight(DrawableUtils.dpToPx(15));
        deepColorPicker.setParentScrollView(scrollView);
        deepColorTitle.setText(getString(R.string.geek_mode_hand_write_word_deep_theme_color_adjust));

        deepThemeEnabled = SettingsStore.isGeekHandwriteDeepDefault();
        if (deepThemeEnabled) {
            deepDefaultCheck.setChecked(true);
            deepColorPicker.setDefaultColorStatus(true);
            int color = getDeepDefaultColor();
            deepColorShow.setBackgroundColor(color);
            deepColorPicker.setColor(color, SettingsStore.getDeepColorSetting());
        } else {
            deepDefaultCheck.setChecked(false);
            deepColorPicker.setDefaultColorStatus(false);
            deepColorShow.setBackgroundColor(deepThemeDefaultColor);
            deepColorPicker.setColor(deepThemeDefaultColor, SettingsStore.getDeepColorSetting());
        }

        // Also recolors the shared thickness preview, so the preview follows whichever picker was
        // used last.
        deepColorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                deepColorShow.setBackgroundColor(color);
                thicknessPreview.setBackgroundColor(color);
                SettingsStore.setGeekHandwriteDeepColor(color);
                if (deepDefaultCheck.isChecked()) {
                    deepDefaultCheck.setChecked(false);
                    SettingsStore.setGeekHandwriteDeepDefault(false);
                }
                if (isRedColor(color)) {
                    SettingsStore.setDeepRedEnd(deepColorPicker.getRedColorAtEnd());
                }
            }
        });

        deepDefaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!deepDefaultCheck.isChecked()) {
                    deepDefaultCheck.setChecked(true);
                    deepColorPicker.setDefaultColorStatus(true);
                    SettingsStore.setGeekHandwriteDeepDefault(true);
                    int color = getDeepDefaultColor();
                    deepColorShow.setBackgroundColor(color);
                    thicknessPreview.setBackgroundColor(color);
                } else {
                    deepDefaultCheck.setChecked(false);
                    deepColorPicker.setDefaultColorStatus(false);
                    SettingsStore.setGeekHandwriteDeepDefault(false);
                    int color = getDeepColor();
                    deepColorShow.setBackgroundColor(color);
                    thicknessPreview.setBackgroundColor(color);
                    deepColorPicker.setColor(color, SettingsStore.getDeepColorSetting());
                }
            }
        });


//adjust line thickness
        thicknessTitle.setText(resources.getString(R.string.geek_mode_hand_write_word_thick_adjust));
        thicknessSmallLabel.setText(resources.getString(R.string.geek_mode_line_fine));
        thicknessBigLabel.setText(resources.getString(R.string.geek_mode_line_rough));

        thicknessIcon.setImageResource(R.drawable.img_geek_handwrite_thickness_icon);

        seekBarStyler.bindLabels(thicknessSmallLabel, thicknessBigLabel, thicknessSeekBar);

        thicknessPreview.setVisibility(View.VISIBLE);

        // thickness can only be adjusted for the first pen type
        boolean enabled = HandwriteManager.getPenType() == 0;
        thicknessSeekBar.setEnabled(enabled);
        savedThickness = SettingsStore.getGeekPaintThickness();
        // Progress 0 to 9 maps to thickness 1 to 10 via progress + 1. A stored thickness of 5 sits
        // at progress 4.
        int max = 9;
        thicknessSeekBar.setMax(max);
        final int seekBarProgress =savedThickness -1;
        // Thickness 5, which is progress 4, is the position onProgressChanged gives the
        // highlighted thumb, so the initial placement uses the matching edge styling.
        if(savedThickness == 5) {
            seekBarStyler.applyThumbAtEdge(thicknessSeekBar, seekBarProgress);
        }else{
            seekBarStyler.applyThumb(thicknessSeekBar, seekBarProgress);
        }
        thicknessPreview.setLayoutParams(buildPreviewParams(thicknessPreview,savedThickness));
        thicknessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so any progress change, whether from a drag or from
                // code, is written to storage and resizes the preview.
                seekBarStyler.startTrackingTouch();
                int actualThickness = progress + 1;
                SettingsStore.setGeekPaintThickness(actualThickness);
                // Preview height in dp equals the thickness, so progress 2 gives a 3 dp bar.
                thicknessPreview.setLayoutParams(buildPreviewParams(thicknessPreview,actualThickness));
                if(progress == 4){
                    seekBarStyler.applyThumbFinal(thicknessSeekBar, progress);
                    seekBarStyler.applyThumbHighlight(thicknessSeekBar);
                }else {
                    seekBarStyler.applyThumbNormal(thicknessSeekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBarStyler.stopTrackingTouch();
            }
        });

        penUpTitle.setText(resources.getString(R.string.geek_mode_handwrite_pen_up_time));
        // The labels are reversed relative to the value: raising the progress shortens the pen-up
        // time, so the left end reads long and the right end reads short.
        penUpSmallLabel.setText(resources.getString(R.string.geek_mode_pen_up_time_long));
        penUpBigLabel.setText(resources.getString(R.string.geek_mode_pen_up_time_short));
        penUpIcon.setImageResource(R.drawable.img_geek_handwrite_penup_icon);

        seekBarStyler.bindLabels(penUpSmallLabel, penUpBigLabel, penUpSeekBar);

        // Worked example: stored 1200 gives savedPenUpTime 1000, and the progress becomes 20 -
        // 1000/100 = 10. Writing progress 10 gives back 2200 - 1000 = 1200. Integer division
        // truncates, so stored 1250 also lands on 10.
        savedPenUpTime = SettingsStore.getGeekHandwritePenUpTime() - PEN_UP_OFFSET_MS;
        max = PEN_UP_STEPS;
        penUpSeekBar.setMax(max);
        // longer pen up time maps to a lower progress
        final int seekBarPenUpProgress  = max - savedPenUpTime / penUpStep;

        // savedPenUpTime 300 means stored 500, which is progress 20 - 3 = 17. That is the same
        // position as the 1700 / penUpStep case in onProgressChanged, so it gets the edge styling.
        if(savedPenUpTime == 300) {
            seekBarStyler.applyThumbAtEdge(penUpSeekBar, seekBarPenUpProgress);
        }else{
            seekBarStyler.applyThumb(penUpSeekBar, seekBarPenUpProgress);
        }


        penUpSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBarStyler.startTrackingTouch();
                int enginePenUpTime = 0;
                // Progress 17 writes 500 and highlights the thumb. The general formula would give
                // 2200 - 1700 = 500 as well, so the two branches differ only in thumb styling.
                if (progress == 1700 / penUpStep) {
                    enginePenUpTime = 500;
                    SettingsStore.setGeekHandwritePenUpTime(enginePenUpTime);
                    seekBarStyler.applyThumbFinal(penUpSeekBar, progress);
                    seekBarStyler.applyThumbHighlight(penUpSeekBar);
                } else {
                    // Maps progress 0 to 20 onto 2200 down to 200 in 100 ms steps.
                    enginePenUpTime = PEN_UP_MAX_MS - progress * penUpStep;
                    SettingsStore.setGeekHandwritePenUpTime(enginePenUpTime);
                    seekBarStyler.applyThumbNormal(penUpSeekBar);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBarStyler.stopTrackingTouch();
            }
        });

        // The checkbox is set from the value read back after each toggle, not from the local flip,
        // so it shows what HandwriteManager actually holds.
        pinyinCheck.setChecked(HandwriteManager.isHinPinyinSupported());
        pinyinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HandwriteManager.setHinPinyinSupported(!HandwriteManager.isHinPinyinSupported());
                pinyinCheck.setChecked(HandwriteManager.isHinPinyinSupported());
                String value = HandwriteManager.isHinPinyinSupported() ? "click" : "close";
                EventTracker.getInstance().track("30000989", "entry", "houxuancizhuyin", "", "", value);
            }
        });

        // List order matches engine modes 0, 1 and 2. The index of a label here is the mode passed
        // to setRecognizerParam.
        final List<String> modes = new ArrayList<>();
        modes.add(StringUtils.getString(R.string.identify_single_write));
        modes.add(StringUtils.getString(R.string.identify_sentence_write));
        modes.add(StringUtils.getString(R.string.identify_overlay_write));
        // A mode outside 0 to 2 (English line) has no entry here, so the label stays empty.
        int mode = HandwriteManager.getInstance().getEngineMode();
        if (mode < modes.size()) {
            identifyModeText.setText(modes.get(mode));
        }
        identifyModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current selection is found by matching the label text against the list. An
                // empty label gives -1 as the checked position.
                int mode = -1;
                if (identifyModeText.length() != 0) {
                    mode = modes.indexOf(identifyModeText.getText().toString());
                }
                showListDialog(modes, StringUtils.getString(R.string.identify_mode), mode, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int which,
                                            long id) {
                        // The dialog closes first. Modes above 0 are refused without any change
                        // while the engine is not active, so the label and the recognizer keep
                        // their old mode.
                        dialog.dismiss();

                        if (which > 0) {
                            if (!HandwriteManager.getInstance().isEngineActive()) {
                                return;
                            }
                        }

                        identifyModeText.setText(modes.get(which));
                        // Applies the new mode, resets the recognizer, then sets candidate mode 0,
                        // in that order.
                        HandwriteManager.getInstance().setRecognizerParam(which);
                        HandwriteManager.getInstance().resetRecognizer();
                        HandwriteManager.getInstance().setCandidateMode(0);
                        String eventLabel = which == 0 ? "danzi" : which == 1 ? "duanju" : "diexie";
                        EventTracker.getInstance().track("30000990", "entry", "shibiemoshi", eventLabel, String.valueOf(which + 1), "click");
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EventTracker.getInstance().track("30000990", "entry", "shibiemoshi", "quxiao", "4", "close");
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                    }
                });
            }
        });

        effectText.setText(HandwriteManager.penNames[HandwriteManager.getPenType()]);
        effectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current pen type is captured before the dialog opens, so the item handler
                // can tell a real change from picking the same entry again.
                final List<String> modes = Arrays.asList(HandwriteManager.penNames);
                final int mode = HandwriteManager.getPenType();
                showListDialog(modes, StringUtils.getString(R.string.handwriting_effect), mode, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                            long id) {
                        HandwriteManager.setPenType(position);
                        effectText.setText(modes.get(position));
                        // Only a different pen raises the refresh flag. The thickness bar is then
                        // enabled or disabled to match the new pen type.
                        if (mode != position) {
                            SettingsStore.setNeedRefresh(true);
                        }
                        thicknessSeekBar.setEnabled(HandwriteManager.getPenType() == 0);
                        String eventLabel = position == 0 ? "putong" : "bifeng";
                        EventTracker.getInstance().track("30000991", "entry", "bijixiaoguo", eventLabel, String.valueOf(position + 1), "click");
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EventTracker.getInstance().track("30000991", "entry", "bijixiaoguo", "quxiao", "3", "close");
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Changes the view's existing layout params in place and returns them, so the caller's
     * setLayoutParams triggers a relayout with the new height. The cast requires the view's parent
     * to be a LinearLayout.
     */
    public LinearLayout.LayoutParams buildPreviewParams(View view, int savedThickness) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = DrawableUtils.dpToPx((float) savedThickness);
        return layoutParams;
    }

    /**
     * Uses the theme's custom color when a theme is enabled and themeCustomFlag is set. Otherwise
     * it uses a resource color passed through DrawableUtils.toOpaqueColor.
     */
    private int getLightDefaultColor() {
        int color;
        if (ThemeManager.isThemeEnabled() && ThemeManager.themeCustomFlag) {
            color = ThemeManager.themeCustomColor;
        } else {
            color = DrawableUtils.toOpaqueColor(resources.getColor(R.color.key_text_color_switch_on_for_silver_background));
        }
        return color;
    }

    /**
     * The inverse of the light rule: the theme color applies when a theme is enabled and
     * themeCustomFlag is clear. Otherwise white is used.
     */
    private int getDeepDefaultColor() {
        int color;
        if (ThemeManager.isThemeEnabled() && !ThemeManager.themeCustomFlag) {
            color = ThemeManager.themeCustomColor;
        } else {
            color = DrawableUtils.toOpaqueColor(resources.getColor(R.color.white));
        }
        return color;
    }

    /**
     * Static, so code outside this screen can read the effective light color. In default mode it
     * uses a fixed constant rather than the resource color that getLightDefaultColor uses.
     */
    public static int getLightColor() {
        int color;
        if (SettingsStore.isGeekHandwriteLightDefault()) {
            if (ThemeManager.isThemeEnabled() && ThemeManager.themeCustomFlag) {
                color = ThemeManager.themeCustomColor;
            } else {
                color = -16733953;
            }
        } else {
            color = SettingsStore.getGeekHandwriteLightColor();
        }
        return color;
    }

    /**
     * Effective dark color: the theme color or white in default mode, otherwise the stored custom
     * pick.
     */
    public static int getDeepColor() {
        int color;
        if (SettingsStore.isGeekHandwriteDeepDefault()) {
            if (ThemeManager.isThemeEnabled() && !ThemeManager.themeCustomFlag) {
                color = ThemeManager.themeCustomColor;
            } else {
                color = Color.WHITE;
            }
        } else {
            color = SettingsStore.getGeekHandwriteDeepColor();
        }
        return color;
    }

    /**
     * Static access to the shared refresh flag. This screen and onConfigurationChanged set it.
     * clearNeedRefresh resets it.
     */
    public static boolean isNeedRefresh() {
        return SettingsStore.isNeedRefresh();
    }

    public static void clearNeedRefresh() {
        SettingsStore.setNeedRefresh(false);
    }

    // colors at the red end of the picker bar
    private boolean isRedColor(int color) {
        return color >= Color.RED && color < 0xffff0064;
    }

    /**
     * Snapshot for saveSettingsIfChanged. It uses the same getters and the same offset as the
     * onStop comparison, so unchanged settings compare equal.
     */
    private void loadSettings() {
        savedThickness = SettingsStore.getGeekPaintThickness();
        savedPenUpTime = SettingsStore.getGeekHandwritePenUpTime() - PEN_UP_OFFSET_MS;
        lightThemeDefaultColor = getLightColor();
        deepThemeDefaultColor = getDeepColor();
        lightThemeEnabled = SettingsStore.isGeekHandwriteLightDefault();
        deepThemeEnabled = SettingsStore.isGeekHandwriteDeepDefault();
    }

    /**
     * Any difference in the six values raises the refresh flag. This method never clears the flag.
     */
    private void saveSettingsIfChanged() {
        if (savedThickness != SettingsStore.getGeekPaintThickness() ||
                savedPenUpTime != (SettingsStore.getGeekHandwritePenUpTime() - PEN_UP_OFFSET_MS) ||
                lightThemeDefaultColor != getLightColor() ||
                deepThemeDefaultColor != getDeepColor() ||
                lightThemeEnabled != SettingsStore.isGeekHandwriteLightDefault() ||
                deepThemeEnabled != SettingsStore.isGeekHandwriteDeepDefault()) {
            SettingsStore.setNeedRefresh(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change always raises the refresh flag, whatever the settings hold.
        SettingsStore.setNeedRefresh(true);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Replaces the dialog field with a single-choice list dialog. The item listener must dismiss
     * it itself, while the cancel button goes through the given listener.
     */
    private void showListDialog(List<String> list, String title, int select, AdapterView.OnItemClickListener listener1, DialogInterface.OnClickListener listener) {

        ListView view1 = (ListView) AppContext.layoutInflater.inflate(R.layout.list_view, null);
        view1.setOnItemClickListener(listener1);
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, list);
        adapter.setCheckedPosition(select);
        view1.setAdapter(adapter);
        // One-pixel divider in the divider color between rows.
        view1.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_line_color)));
        view1.setDividerHeight(1);
        dialog = new ConfirmDialog(context);
        dialog.setTitleText(title);
        dialog.setContentView(view1);
        dialog.setNegativeButton(R.string.cancel, listener);
        dialog.show();
    }

    /**
     * Shows the installing dialog, then posts MSG_INSTALL_START after 500 ms on the UI thread.
     */
    private void startInstall() {
        showModeDialog(MODE_INSTALLING);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_INSTALL_START), 500);
    }

    /**
     * Closes any dialog still showing before building a new one, so the field always refers to the
     * single visible dialog that handler updates. A mode not listed in the switch gets an empty
     * dialog.
     */
    private void showModeDialog(int mode) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new ConfirmDialog(context);

        switch (mode) {
            case MODE_INSTALL:
                dialog.setTitle(R.string.handwriting_multi_recognition);
                dialog.setMessage(R.string.handwriting_multi_recognition_install);
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirming the install prompt replaces this dialog with the installing
                        // one through startInstall.
                        startInstall();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                break;

            case MODE_RECOGNITION:
                dialog.setTitle(R.string.handwriting_multi_recognition);
                dialog.setMessage(R.string.handwriting_multi_recognition_download);
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                break;

            case MODE_DOWNLOAD:
                View view = AppContext.layoutInflater.inflate(R.layout.circle_progress, null);
                // Starts at 0%. MSG_DOWNLOAD_PROGRESS rewrites this title while the dialog is
                // showing.
                dialog.setTitleText(resources.getString(R.string.download) + ("(0%)"));
                dialog.setContentView(view);
                // The button only hides the dialog. Later progress messages see no showing dialog
                // and are skipped.
                dialog.setNegativeButton(R.string.background_downloading, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                break;

            case MODE_INSTALLING:
                // The installing dialog has no buttons. It stays until MSG_INSTALL_DONE dismisses
                // it.
                View view1 = AppContext.layoutInflater.inflate(R.layout.circle_progress, null);
                dialog.setTitle(R.string.installing);
                dialog.setContentView(view1);
                break;
        }

        dialog.show();
    }
}
