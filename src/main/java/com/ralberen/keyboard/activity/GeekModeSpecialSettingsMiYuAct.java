/*
 * Shows one of four groups of input-method settings, chosen by the integer intent extra
 * "list_item_positon", and writes every change straight to SettingsStore. onCreate looks up only
 * the views of that group. bindModeControls then fills texts, loads stored values into checkboxes
 * and seek bars, and attaches listeners; it runs from a one-shot global layout listener that
 * onResume adds again each time. Most listeners store the new value and then call
 * notifySettingChanged, which raises the region-changed flag for its group. The group lives in the
 * static CURRENT_MODE, which onStop sets to -1 and onResume restores from pendingMode, so other
 * code can read the page in front through getCurrentMode.
 */
package com.ralberen.keyboard.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.FileUtils;
import com.ralberen.keyboard.core.AppPaths;
import com.ralberen.keyboard.EmojiManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.EmojiLoadListener;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.SeekBarHelper;
import com.ralberen.keyboard.view.SettingsItemView;

import java.io.File;

/**
 * Relies on BaseActivity for initActionbar. Keeps the snapshot fields filled by loadSavedSettings
 * next to the view fields, which are set only for the current mode, so most view fields stay null
 * on any one page.
 */
public class GeekModeSpecialSettingsMiYuAct extends BaseActivity
{
  /**
   * CURRENT_MODE is compared against MODE_NIGHT 1, MODE_KEYBOARD 2, MODE_CANDIDATE 3 and the value
   * 4, which is held by both MODE_ANIMATION and REFRESH_ANIMATION. View lookup in initViews uses
   * MODE_ANIMATION, while binding, snapshots and reporting use REFRESH_ANIMATION.
   * notifySettingChanged uses MODE_ANIMATION to raise the animation flag.
   */
  public static final int MODE_ANIMATION = 4;
  public static final int DEFAULT_SEEKBAR_MAX = 100;
  /**
   * Set to the newest instance in onCreate.
   */
  private static GeekModeSpecialSettingsMiYuAct currentInstance;
  private static final int UNUSED_STEP_A = 10;
  private static final int DEFAULT_MIN = 0;
  public static final int MIN_FONT_SIZE = 12;
  /**
   * The cloud trigger slider runs from 0 to 28. Progress p stores CLOUD_SPEED_BASE - p *
   * cloudStepSize, so 0 stores 1500, 10 stores 1000 and 28 stores 100.
   */
  private static final int CLOUD_SPEED_MAX_STEP = 28;
  public static final int MODE_CANDIDATE = 3;
  /**
   * Stored by the cloud slider's default branch. The keyboard page also compares the stored font
   * size with this 20; a size of 20 is progress 8 above MIN_FONT_SIZE 12.
   */
  private static final int DEFAULT_CLOUD_SPEED = 20;
  private static final int DEFAULT_SEEK_MIN = 0;
  private static final int UNUSED_LIMIT_B = 26;
  public static final int MAX_STAR_COUNT = 5;
  public static final int REFRESH_ANIMATION = 4;
  private static final int UNUSED_MODE_C = 2;
  public static final int CLOUD_SPEED_BASE = 1500;
  /**
   * Static so that getCurrentMode can report it. The value -1 means no page is showing, and it
   * matches no case in any switch here.
   */
  private static int CURRENT_MODE = -1;
  /**
   * Request code passed to startActivityForResult for the file browser. onActivityResult only acts
   * when this code comes back together with RESULT_OK.
   */
  private static final int REQUEST_FILE_PICK = 4096;
  public static final int MAX_ROTATE_SPEED = 5;
  public static final int MODE_NIGHT = 1;
  private static final int UNUSED_LIMIT_A = 100;
  private static final int UNUSED_SIZE_D = 12;
  private static final int UNUSED_ZERO_E = 0;
  private static final int UNUSED_ZERO_F = 0;
  public static final int MODE_KEYBOARD = 2;
  public static final int MAX_ROTATE_ANGLE = 350;
  /**
   * Flipped by the action-bar button each time that button toggles the input method. While it is
   * true, moving the night slider turns night mode on, and notifySettingChanged also asks
   * SettingsStore for a keyboard refresh. onResume clears it, and onStop toggles the input method
   * once more if it is still set.
   */
  private static boolean pendingEmojiCopy;
  private CheckBox checkBoxCandidateFixed;
  private boolean emojiClassicStyle;
  private CheckBox checkBoxLowercase;
  private SettingsItemView itemEmojiWordCandidate;
  private TextView textCloudPinyinInfo;
  private boolean hide9KeyFlag;
  private TextView textCloudSpeedSmall;
  private TextView textCandidateLeft;
  private SeekBar seekMaxNum;
  private RelativeLayout layoutCloudPinyinLength;
  private TextView textRotateAngleSmall;
  private TextView textFontCnCustomLeft;
  private int savedRotateSpeed;
  private TextView textEmojiSizeBig;
  private TextView textFontCnSystemRight;
  /**
   * Shared SeekBarHelper singleton. Every slider listener cancels its hide timer while the value
   * moves and schedules it again on release, so the sliders share one timer.
   */
  private SeekBarHelper seekHelper;
  private TextView textFontEnCustomLeft;
  private CheckBox checkBoxEmojiClassic;
  private ImageView iconRotateAngle;
  private boolean hideLeftVertCandidate;
  private View dividerEmojiLoad;
  private TextView textEmojiSizeTitle;
  private String listItemTitle;
  private TextView textRotateSpeedSmall;
  private TextView textCloudSpeedInfo;
  private TextView textCapitalTitle;
  private RelativeLayout layoutNightBlack;
  private TextView textMaxNumSmall;
  private RelativeLayout layoutFontSize;
  private LinearLayout linFontCn;
  private boolean candidateFixedFlag;
  private LinearLayout linCapitalSettings;
  private SettingsItemView itemHide0Key;
  private TextView textMaxNumInfo;
  private TextView textFontEnSystemRight;
  private ImageView iconCloudSpeed;
  private RelativeLayout layoutCloudSpeed;
  private SettingsItemView itemCloudExp;
  private SettingsItemView itemEmojiCandidate;
  private TextView textPinyinLengthTitle;
  private Context context;
  private TextView textEmojiSizeSmall;
  private CheckBox checkBoxFontCnSystemRight;
  private SeekBar seekNightBlack;
  private ImageView iconCapital;
  private TextView textRotateSpeedTitle;
  private LinearLayout linRotateSpeedInfo;
  private LinearLayout linCloudSpeedInfo;
  private View dividerEmojiSize;
  private boolean showAssociationSymbol;
  private TextView textEmojiRight;
  private CheckBox checkBoxCandidateFloating;
  private CheckBox checkBoxFontCnCustomLeft;
  private CheckBox checkBoxFontEnCustomLeft;
  private RelativeLayout layoutRotateSpeed;
  /**
   * Stored cloud trigger speed minus 100. It is both the value the slider starts from and the
   * snapshot that notifyChangedSettings compares against; a stored 1000 gives 900.
   */
  private int cloudSpeedOffset;
  private boolean cloudExpEnabled;
  private CheckBox checkBoxDoubleCandidate;
  private TextView textEmojiStyleTitle;
  private RelativeLayout layoutEmojiLoad;
  private TextView textRotateAngleTitle;
  private TextView textFontEnTitle;
  private LinearLayout linFloatingCandidate;
  private TextView textFontSizeBig;
  private boolean asoAutoPunFlag;
  private LinearLayout linEmojiDisplayStyle;
  private SeekBar seekRotateAngle;
  private CheckBox checkBoxFontEnSystemRight;
  private TextView textEmojiClassicLeft;
  private TextView textRotateAngleBig;
  private LinearLayout linGeneralSettings;
  private int savedFontSize;
  private RelativeLayout layoutMaxNum;
  private ImageView iconNightBlack;
  private RelativeLayout layoutEmojiSize;
  private boolean unusedFlag;
  private SettingsItemView itemHide9KeyFast;
  private LinearLayout linCandidateSettings;
  private RelativeLayout layoutDoubleCandidateTitle;
  private LinearLayout linFontEnRightCheckbox;
  private SettingsItemView itemAssociationSymbol;
  private LinearLayout linEmojiRightCheckbox;
  private TextView textMaxNumBig;
  private ImageView iconEmojiSize;
  private RelativeLayout layoutRotateAngle;
  private View dividerAutoPan;
  private LinearLayout linKeyboardSettings;
  private View dividerEmojiWord;
  private TextView textRotateSpeedInfo;
  private boolean emojiWordCandidate;
  private ImageView iconFontSize;
  private SeekBar seekRotateSpeed;
  private SeekBar seekPinyinLength;
  private boolean displayGifFlag;
  private TextView textMaxNumTitle;
  private TextView textFontSizeTitle;
  /**
   * Label colours for the double-row sub-options, read once in initViews and applied by
   * setDoubleCandidateEnabled.
   */
  private int colorEnabled;
  private SeekBar seekFontSize;
  private LinearLayout linMaxNumInfo;
  private ImageView iconEmojiStyle;
  /**
   * Night-mode value read in onCreate, before any slider can change it. onStop writes it back if
   * night mode differs when the page stops.
   */
  private boolean savedNightFlag;
  private int colorDisabled;
  private Resources resources;
  private TextView textNightBright;
  private TextView textFontCnCustomRight;
  private CheckBox checkBoxEmojiSystemRight;
  private TextView textFontCnTitle;
  private boolean customFontCn;
  private boolean hide0KeyFlag;
  private CheckBox checkBoxLowercaseRight;
  private TextView textPinyinShort;
  private TextView textEmojiClassicRight;
  private int savedMaxNum;
  private ImageView iconPinyinLength;
  private ImageView iconMaxNum;
  private LinearLayout linFixedCandidate;
  private View dividerEmoji;
  private boolean lowercaseFont;
  private TextView textEmojiLeftIcon;
  private TextView textFontSizeInfo;
  private TextView textPinyinLong;
  private SettingsItemView itemDisplayGif;
  private LinearLayout linFontCnRight;
  private LinearLayout linEmojiLeftCheckbox;
  private int savedRotateAngle;
  private LinearLayout linLowercaseLeft;
  private TextView textNightTitle;
  private LinearLayout linFontEnLeft;
  private boolean emojiCandidateEnabled;
  private SettingsItemView itemHideLeftVert;
  private LinearLayout linFontCnLeft;
  private boolean floatingCandidate;
  private ImageView iconFontCn;
  private ImageView iconRotateSpeed;
  private boolean customFontEn;
  private TextView textNightDark;
  private int savedPinyinLength;
  private LinearLayout linFontSizeInfo;
  private boolean hide26KeyFlag;
  private SeekBar seekCloudSpeed;
  private SettingsItemView item26KeyFastSymbol;
  private TextView textFontSizeSmall;
  private LinearLayout linFontEn;
  private LinearLayout linAnimationSettings;
  private SettingsItemView itemAsoAutoPun;
  private TextView textCloudSpeedBig;
  private SeekBar seekEmojiSize;
  private TextView textRotateSpeedBig;
  private int savedEmojiSize;
  private TextView textCapitalLowercase;
  private ImageView iconFontEn;
  private TextView textDoubleCandidateRight;
  private TextView textCloudSpeedTitle;
  private LinearLayout linUppercaseRight;
  private RelativeLayout layoutDoubleCandidate;
  // Binds the controls of the current mode once the layout has been measured
  ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	public void onGlobalLayout() {
	  GeekModeSpecialSettingsMiYuAct.this.bindModeControls();
	  GeekModeSpecialSettingsMiYuAct.this.layoutReady = true;
	  GeekModeSpecialSettingsMiYuAct.this.seekHelper.scheduleHide();
	  // Removing the listener keeps later layout passes from binding again, which would re-read
	  // the store, reset the progress and attach fresh listeners each time. Because onResume adds
	  // it again, controls are rebound once after every resume.
	  GeekModeSpecialSettingsMiYuAct.this.linGeneralSettings.getViewTreeObserver().removeGlobalOnLayoutListener(GeekModeSpecialSettingsMiYuAct.this.layoutListener);
	}
  };
  /**
   * Copy of the mode taken from the intent. onStop overwrites the static CURRENT_MODE with -1, and
   * onResume puts this value back.
   */
  private int pendingMode = -1;
  /**
   * Scratch value shared by the click handlers. Each handler reads a checked state into it, then
   * writes the opposite, or, for paired choices, derives both boxes from it. It holds meaning only
   * within one handler call.
   */
  private boolean tempToggleState = false;
  /**
   * Set once controls are bound and cleared on a configuration change.
   */
  private boolean layoutReady = false;
  /**
   * Width of one cloud slider step. The load mapping in bindModeControls and the store mapping in
   * its listener both divide or multiply by it, so the two stay consistent only if it is the same
   * for both.
   */
  private int cloudStepSize = 50;

  /**
   * A missing mode extra gives 0, which matches no case. On such a page no views are looked up and
   * nothing is bound. The mode is copied into pendingMode because onStop later overwrites the
   * static field.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_geek_mode_special_settings);
    currentInstance = this;
    CURRENT_MODE = getIntent().getIntExtra("list_item_positon", 0);
    this.pendingMode = CURRENT_MODE;
    this.listItemTitle = getIntent().getStringExtra("list_item_title");
    this.context = this;

    // Only the keyboard and animation pages get the action-bar button. Each press toggles the
    // input method and flips pendingEmojiCopy, so an odd number of presses leaves the flag set for
    // onStop to undo.
    if ((CURRENT_MODE == MODE_KEYBOARD) || (CURRENT_MODE == REFRESH_ANIMATION))
    {
      initActionbar(this.listItemTitle, false, true, R.drawable.geek_mode_toggle_inout_method_bg, null, new View.OnClickListener() {
        public void onClick(View v) {
          DrawableUtils.toggleInputMethod(GeekModeSpecialSettingsMiYuAct.this.context, (Boolean) null);
          GeekModeSpecialSettingsMiYuAct.pendingEmojiCopy = !GeekModeSpecialSettingsMiYuAct.pendingEmojiCopy;
        }
      });
    }
    else
    {
      initActionbar(false, this.listItemTitle);
    }

    // Read before initViews and binding so that it records night mode as it was before this page
    // could change it.
    this.savedNightFlag = SettingsStore.isNightMode();
    this.seekHelper = SeekBarHelper.getInstance();
    initViews();
  }

  /**
   * Looks up only the views of the current mode, so bindModeControls must switch on the same mode
   * or it will reach null fields. Many rows reuse one seek-bar item layout and one double-choice
   * layout, so their children are found inside each row by the shared ids.
   */
  private void initViews()
  {
    this.resources = getResources();
    this.colorEnabled = this.resources.getColor(R.color.geek_checkbox_text_color);
    this.colorDisabled = this.resources.getColor(R.color.geek_checkbox_text_color_disable);
    this.linGeneralSettings = ((LinearLayout)findViewById(R.id.lin_geek_mode_general_settings));

    switch (CURRENT_MODE) {
    case MODE_NIGHT:
      this.layoutNightBlack = ((RelativeLayout)findViewById(R.id.rel_geek_mode_night_mode_black_adjust));
      this.textNightTitle = ((TextView)this.layoutNightBlack.findViewById(R.id.text_geek_mode_seekbar_item_title));
      this.textNightDark = ((TextView)this.layoutNightBlack.findViewById(R.id.text_geek_mode_small));
      this.textNightBright = ((TextView)this.layoutNightBlack.findViewById(R.id.text_geek_mode_big));
      this.seekNightBlack = ((SeekBar)this.layoutNightBlack.findViewById(R.id.seekbar_geek_mode));
      this.iconNightBlack = ((ImageView)this.layoutNightBlack.findViewById(R.id.img_geek_seekbar_list_icon));
      this.layoutEmojiLoad = ((RelativeLayout)findViewById(R.id.rel_geek_mode_emoji_load));
      this.dividerEmojiLoad = findViewById(R.id.view_emoji_load_devison_line);
      // This page hides the emoji-load row and its divider.
      this.layoutEmojiLoad.setVisibility(View.GONE);
      this.dividerEmojiLoad.setVisibility(View.GONE);
      this.itemCloudExp = ((SettingsItemView)findViewById(R.id.rel_geek_mode_cloud_exp));
      this.layoutCloudSpeed = ((RelativeLayout)findViewById(R.id.rel_geek_mode_cloud_expan_speed));
      this.textCloudSpeedTitle = ((TextView)this.layoutCloudSpeed.findViewById(R.id.text_geek_mode_seekbar_item_title));
      this.textCloudSpeedSmall = ((TextView)this.layoutCloudSpeed.findViewById(R.id.text_geek_mode_small));
      this.textCloudSpeedBig = ((TextView)this.layoutCloudSpeed.findViewById(R.id.text_geek_mode_big));
      this.seekCloudSpeed = ((SeekBar)this.layoutCloudSpeed.findViewById(R.id.seekbar_geek_mode));
      this.iconCloudSpeed = ((ImageView)this.layoutCloudSpeed.findViewById(R.id.img_geek_seekbar_list_icon));
      this.linCloudSpeedInfo = ((LinearLayout)this.layoutCloudSpeed.findViewById(R.id.lin_geek_mode_seekbar_information));
      this.textCloudSpeedInfo = ((TextView)this.layoutCloudSpeed.findViewById(R.id.text_seekbar_information));
      this.layoutCloudPinyinLength = ((RelativeLayout)findViewById(R.id.rel_geek_mode_cloud_expan_pinyin_length));
      this.textPinyinLengthTitle = ((TextView)this.layoutCloudPinyinLength.findViewById(R.id.text_geek_mode_seekbar_item_title));
      this.textPinyinShort = ((TextView)this.layoutCloudPinyinLength.findViewById(R.id.text_geek_mode_small));
      this.textPinyinLong = ((TextView)this.layoutCloudPinyinLength.findViewById(R.id.text_geek_mode_big));
      this.seekPinyinLength = ((SeekBar)this.layoutCloudPinyinLength.findViewById(R.id.seekbar_geek_mode));
      this.iconPinyinLength = ((ImageView)this.layoutCloudPinyinLength.findViewById(R.id.img_geek_seekbar_list_icon));
      this.textCloudPinyinInfo = ((TextView)this.layoutCloudPinyinLength.findViewById(R.id.text_seekbar_information));
      break;
    case MODE_CANDIDATE:
      this.linCandidateSettings = ((LinearLayout)findViewById(R.id.lin_geek_mode_candidate_region_settings));
      this.layoutDoubleCandidate = ((RelativeLayout)findViewById(R.id.rel_double_row_candidate));
      this.layoutDoubleCandidateTitle = ((RelativeLayout)findViewById(R.id.rel_double_row_candidate_title));
      this.checkBoxDoubleCandidate = ((CheckBox)findViewById(R.id.checkBox_double_row_candidate));
      this.checkBoxCandidateFixed = ((CheckBox)findViewById(R.id.checkBox_geek_mode_double_candidate_fixed_mode));
      this.checkBoxCandidateFloating = ((CheckBox)findViewById(R.id.checkBox_geek_mode_double_candidate_floating_mode));
      this.linFixedCandidate = ((LinearLayout)findViewById(R.id.lin_geek_mode_double_candidate_fixed_mode));
      this.linFloatingCandidate = ((LinearLayout)findViewById(R.id.lin_geek_mode_double_candidate_floating_mode));
      this.textCandidateLeft = ((TextView)findViewById(R.id.text_geek_mode_double_candidate_left));
      this.textDoubleCandidateRight = ((TextView)findViewById(R.id.text_geek_mode_double_candidate_right));
      this.itemAsoAutoPun = ((SettingsItemView)findViewById(R.id.rel_geek_mode_aso_and_auto_pun_display));
      this.dividerAutoPan = findViewById(R.id.view_auto_pan_divison_line);
      this.itemEmojiCandidate = ((SettingsItemView)findViewById(R.id.rel_geek_mode_display_emoji_candidate));
      this.itemEmojiWordCandidate = ((SettingsItemView)findViewById(R.id.rel_geek_mode_display_emoji_word_candidate));
      this.dividerEmojiWord = findViewById(R.id.divider_line_display_emoji_word_candidate);
      // The emoji-word candidate row and its divider are hidden here. bindModeControls still loads
      // the row's stored state and attaches a click listener to it.
      this.itemEmojiWordCandidate.setVisibility(View.GONE);
      this.dividerEmojiWord.setVisibility(View.GONE);
      this.itemAssociationSymbol = ((SettingsItemView)findViewById(R.id.rel_geek_mode_show_association_symbol));
      this.itemDisplayGif = ((SettingsItemView)findViewById(R.id.rel_display_gif_association_candidate));
      break;
    case MODE_ANIMATION:
      this.linAnimationSettings = ((LinearLayout)findViewById(R.id.lin_geek_mode_animation_region_settings));
      this.layoutRotateSpeed = ((RelativeLayout)findViewById(R.id.rel_geek_mode_star_rotate_speed_adjust));
      this.textRotateSpeedTitle = ((TextView)this.layoutRotateSpeed.findViewById(R.id.text_geek_mode_seekbar_item_title));
      this.textRotateSpeedSmall = ((TextView)this.layoutRotateSpeed.findViewById(R.id.text_geek_mode_small));
      this.textRotateSpeedBig = ((TextView)this.layoutRotateSpeed.findViewById(R.id.text_geek_mode_big));
      this.seekRotateSpeed = ((SeekBar)this.layoutRotateSpeed.findViewById(R.id.seekbar_geek_mode));
      this.iconRotateSpeed = ((ImageView)this.layoutRotateSpeed.findViewById(R.id.img_geek_seekbar_list_icon));
      this.linRotateSpeedInfo = ((LinearLayout)this.layoutRotateSpeed.findViewById(R.id.lin_geek_mode_seekbar_information));
      this.textRotateSpeedInfo = ((TextView)this.layoutRotateSpeed.findViewById(R.id.text_seekbar_information));
      this.layoutMaxNum = ((RelativeLayout)findViewById(R.id.rel_geek_mode_star_max_num_adjust));
      this.textMaxNumTitle = ((TextView)this.layoutMaxNum.findViewById(R.id.text_geek_mode_seekbar_item_title));
      this.textMaxNumSmall = ((TextView)this.layoutMaxNum.findViewById(R.id.text_geek_mode_small));
      this.textMaxNumBig = ((TextView)this.layoutMaxNum.findViewById(R.id.text_geek_mode_big));
      this.iconMaxNum = ((ImageView)this.layoutMaxNum.findViewById(R.id.img_geek_seekbar_list_icon));
      this.seekMaxNum = ((SeekBar)this.layoutMaxNum.findViewById(R.id.seekbar_geek_mode));
      this.linMaxNumInfo = ((LinearLayout)this.layoutMaxNum.findViewById(R.id.lin_geek_mode_seekbar_information));
      this.textMaxNumInfo = ((TextView)this.layoutMaxNum.findViewById(R.id.text_seekbar_information));
      this.layoutRotateAngle = ((RelativeLayout)findViewById(R.id.rel_geek_mode_star_rotate_angle_adjust));
      this.textRotateAngleTitle = ((TextView)this.layoutRotateAngle.findViewById(R.id.text_geek_mode_seekbar_item_title));
      this.textRotateAngleSmall = ((TextView)this.layoutRotateAngle.findViewById(R.id.text_geek_mode_small));
      this.textRotateAngleBig = ((TextView)this.layoutRotateAngle.findViewById(R.id.text_geek_mode_big));
      this.iconRotateAngle = ((ImageView)this.layoutRotateAngle.findViewById(R.id.img_geek_seekbar_list_icon));
      this.seekRotateAngle = ((SeekBar)this.layoutRotateAngle.findViewById(R.id.seekbar_geek_mode));
      break;
    case MODE_KEYBOARD:
      this.linKeyboardSettings = ((LinearLayout)findViewById(R.id.lin_geek_mode_keyboard_region_settings));
      this.itemHideLeftVert = ((SettingsItemView)findViewById(R.id.rel_geek_mode_hide_left_vert_candidate));
      this.itemHide0Key = ((SettingsItemView)findViewById(R.id.rel_geek_mode_hide_0_key));
      this.item26KeyFastSymbol = ((SettingsItemView)findViewById(R.id.rel_geek_mode_hide_26_key_fast_symbol));
      this.itemHide9KeyFast = ((SettingsItemView)findViewById(R.id.rel_geek_mode_hide_9_key_fast_symbol));
      this.linCapitalSettings = ((LinearLayout)findViewById(R.id.lin_geek_mode_key_letter_captial_setting));
      this.textCapitalTitle = ((TextView)this.linCapitalSettings.findViewById(R.id.text_geek_mode_double_choose_title));
      this.iconCapital = ((ImageView)this.linCapitalSettings.findViewById(R.id.img_geek_mode_double_choose_icon));
      this.linLowercaseLeft = ((LinearLayout)this.linCapitalSettings.findViewById(R.id.lin_geek_mode_left_checkbox));
      this.textCapitalLowercase = ((TextView)this.linCapitalSettings.findViewById(R.id.text_geek_mode_double_choose_left));
      this.checkBoxLowercase = ((CheckBox)this.linCapitalSettings.findViewById(R.id.checkBox_geek_mode_double_choose_left));
      this.linUppercaseRight = ((LinearLayout)this.linCapitalSettings.findViewById(R.id.lin_geek_mode_right_checkbox));
      this.textFontCnCustomRight = ((TextView)this.linCapitalSettings.findViewById(R.id.text_geek_mode_double_choose_right));
      this.checkBoxLowercaseRight = ((CheckBox)this.linCapitalSettings.findViewById(R.id.checkBox_geek_mode_double_choose_right));
      this.linFontCn = ((LinearLayout)findViewById(R.id.lin_geek_mode_use_system_font_cn));
      this.textFontCnTitle = ((TextView)this.linFontCn.findViewById(R.id.text_geek_mode_double_choose_title));
      this.iconFontCn = ((ImageView)this.linFontCn.findViewById(R.id.img_geek_mode_double_choose_icon));
      this.linFontCnLeft = ((LinearLayout)this.linFontCn.findViewById(R.id.lin_geek_mode_left_checkbox));
      this.textFontCnCustomLeft = ((TextView)this.linFontCn.findViewById(R.id.text_geek_mode_double_choose_left));
      this.checkBoxFontCnCustomLeft = ((CheckBox)this.linFontCn.findViewById(R.id.checkBox_geek_mode_double_choose_left));
      this.linFontCnRight = ((LinearLayout)this.linFontCn.findViewById(R.id.lin_geek_mode_right_checkbox));
      this.textFontCnSystemRight = ((TextView)this.linFontCn.findViewById(R.id.text_geek_mode_double_choose_right));
      this.checkBoxFontCnSystemRight = ((CheckBox)this.linFontCn.findViewById(R.id.checkBox_geek_mode_double_choose_right));
      this.linFontEn = ((LinearLayout)findViewById(R.id.lin_geek_mode_use_system_font_en));
      this.textFontEnTitle = ((TextView)this.linFontEn.findViewById(R.id.text_geek_mode_double_choose_title));
      this.iconFontEn = ((ImageView)this.linFontEn.findViewById(R.id.img_geek_mode_double_choose_icon));
      this.linFontEnLeft = ((LinearLayout)this.linFontEn.findViewById(R.id.lin_geek_mode_left_checkbox));
      this.textFontEnCustomLeft = ((TextView)this.linFontEn.findViewById(R.id.text_geek_mode_double_choose_left));
      this.checkBoxFontEnCustomLeft = ((CheckBox)this.linFontEn.findViewById(R.id.checkBox_geek_mode_double_choose_left));
      this.linFontEnRightCheckbox = ((LinearLayout)this.linFontEn.findViewById(R.id.lin_geek_mode_right_checkbox));
      this.textFontEnSystemRight = ((TextView)this.linFontEn.findViewById(R.id.text_geek_mode_double_choose_right));
      this.checkBoxFontEnSystemRight = ((CheckBox)this.linFontEn.findViewById(R.id.checkBox_geek_mode_double_choose_right));
      this.layoutFontSize = ((RelativeLayout)findViewById(R.id.rel_geek_mode_adjust_font_size));
      this.textFontSizeTitle = ((TextView)this.layoutFontSize.findViewById(R.id.text_geek_mode_seekbar_item_title));
      this.textFontSizeSmall = ((TextView)this.layoutFontSize.findViewById(R.id.text_geek_mode_small));
      this.textFontSizeBig = ((TextView)this.layoutFontSize.findViewById(R.id.text_geek_mode_big));
      this.textFontSizeInfo = ((TextView)this.layoutFontSize.findViewById(R.id.text_seekbar_information));
      this.linFontSizeInfo = ((LinearLayout)this.layoutFontSize.findViewById(R.id.lin_geek_mode_seekbar_information));
      this.seekFontSize = ((SeekBar)this.layoutFontSize.findViewById(R.id.seekbar_geek_mode));
      this.iconFontSize = ((ImageView)this.layoutFontSize.findViewById(R.id.img_geek_seekbar_list_icon));
      this.linEmojiDisplayStyle = ((LinearLayout)findViewById(R.id.lin_geek_mode_emoji_display_style));
      this.textEmojiStyleTitle = ((TextView)this.linEmojiDisplayStyle.findViewById(R.id.text_geek_mode_double_choose_title));
      this.iconEmojiStyle = ((ImageView)this.linEmojiDisplayStyle.findViewById(R.id.img_geek_mode_double_choose_icon));
      this.linEmojiLeftCheckbox = ((LinearLayout)this.linEmojiDisplayStyle.findViewById(R.id.lin_geek_mode_left_checkbox));
      this.textEmojiClassicLeft = ((TextView)this.linEmojiDisplayStyle.findViewById(R.id.text_geek_mode_double_choose_left));
      this.checkBoxEmojiClassic = ((CheckBox)this.linEmojiDisplayStyle.findViewById(R.id.checkBox_geek_mode_double_choose_left));
      this.linEmojiRightCheckbox = ((LinearLayout)this.linEmojiDisplayStyle.findViewById(R.id.lin_geek_mode_right_checkbox));
      this.textEmojiClassicRight = ((TextView)this.linEmojiDisplayStyle.findViewById(R.id.text_geek_mode_double_choose_right));
      this.checkBoxEmojiSystemRight = ((CheckBox)this.linEmojiDisplayStyle.findViewById(R.id.checkBox_geek_mode_double_choose_right));
      this.textEmojiLeftIcon = ((TextView)this.linEmojiDisplayStyle.findViewById(R.id.img_geek_emoji_left));
      this.textEmojiRight = ((TextView)this.linEmojiDisplayStyle.findViewById(R.id.text_geek_emoji_right));
      this.dividerEmoji = findViewById(R.id.view_emoji_devison_line);
      this.layoutEmojiSize = ((RelativeLayout)findViewById(R.id.rel_geek_mode_emoji_size_adjust));
      this.textEmojiSizeTitle = ((TextView)this.layoutEmojiSize.findViewById(R.id.text_geek_mode_seekbar_item_title));
      this.textEmojiSizeSmall = ((TextView)this.layoutEmojiSize.findViewById(R.id.text_geek_mode_small));
      this.textEmojiSizeBig = ((TextView)this.layoutEmojiSize.findViewById(R.id.text_geek_mode_big));
      this.iconEmojiSize = ((ImageView)this.layoutEmojiSize.findViewById(R.id.img_geek_seekbar_list_icon));
      this.seekEmojiSize = ((SeekBar)this.layoutEmojiSize.findViewById(R.id.seekbar_geek_mode));
      this.dividerEmojiSize = findViewById(R.id.view_emoji_size_adjust_devison_line);
    }
    
  }

  /**
   * Fills in texts, sets starting values from SettingsStore and attaches listeners for the current
   * mode. Each slider uses setDefaultProgress when the stored value equals the default and
   * setProgress otherwise, then gets a listener that writes the mapped value on every change.
   */
  private void bindModeControls()
  {
    switch (CURRENT_MODE) {
    case MODE_NIGHT:
      // Each mode's section is shown only once it is bound.
      this.linGeneralSettings.setVisibility(View.VISIBLE);
      this.textNightTitle.setText(this.resources.getString(R.string.geek_mode_night_mode_black_adjust));
      this.textNightDark.setText(this.resources.getString(R.string.geek_mode_dark));
      this.textNightBright.setText(this.resources.getString(R.string.geek_mode_bright));
      this.iconNightBlack.setImageResource(R.drawable.img_geek_night_mode_icon);
      bindSeekBarExtremes(this.textNightDark, this.textNightBright, this.seekNightBlack);
      // The 0..80 slider is inverted: progress is 100 minus the stored black level. A stored 60
      // shows as 40, the default position, and stored values from 20 to 100 span progress 80 down
      // to 0.
      this.seekNightBlack.setMax(80);
      int nightBlack = (100 - SettingsStore.getGeekNightModeBlack());
      if (nightBlack == 40) {
        this.seekHelper.setDefaultProgress(this.seekNightBlack, nightBlack);
      } else {
        this.seekHelper.setProgress(this.seekNightBlack, nightBlack);
      }

      this.seekNightBlack.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {
        public void onStopTrackingTouch(SeekBar seekBar)
        {
          GeekModeSpecialSettingsMiYuAct.this.seekHelper.scheduleHide();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
          // While the action-bar toggle is on, moving this slider turns night mode on. onStop
          // restores the value saved in onCreate.
          if (GeekModeSpecialSettingsMiYuAct.pendingEmojiCopy) {
            SettingsStore.setNightMode(true);
          }

          GeekModeSpecialSettingsMiYuAct.this.seekHelper.cancelHide();
          // Values close to the middle snap to the default position
          int tolerance = DrawableUtils.isTablet(GeekModeSpecialSettingsMiYuAct.this.context) ? 2 : 1;

          // On a phone, progress 39, 40 or 41 stores 60 and marks the default; on a tablet the
          // band is 38 to 42. Outside the band the value is stored inverted, so progress 70 stores
          // 30.
          if ((progress <= 40 + tolerance) && (progress >= 40 - tolerance)) {
            // The bar is pulled back to exactly 40 only on API 11 and above. That setProgress call
            // re-enters this listener with 40, which lands in the same branch.
            if (DrawableUtils.getSdkVersion() >= 11) {
              GeekModeSpecialSettingsMiYuAct.this.seekNightBlack.setProgress(40);
            }
            SettingsStore.setGeekNightModeBlack(60);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.snapToDefault(GeekModeSpecialSettingsMiYuAct.this.seekNightBlack, 40);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.markDefault(GeekModeSpecialSettingsMiYuAct.this.seekNightBlack);
          } else {
            SettingsStore.setGeekNightModeBlack(100 - progress);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.clearDefaultMark(GeekModeSpecialSettingsMiYuAct.this.seekNightBlack);
          }
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_NIGHT);
        }
      });
      this.layoutEmojiLoad.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          GeekModeSpecialSettingsMiYuAct.this.showEmojiLoadDialog();
        }
      });
      this.cloudExpEnabled = SettingsStore.isGeekCloudExp();
      this.itemCloudExp.setChecked(this.cloudExpEnabled);
      this.itemCloudExp.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Reads the row's current state, flips it and stores the flipped value. The change is
          // reported under MODE_CANDIDATE, which raises the candidate-region flag.
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.itemCloudExp.isChecked();
          GeekModeSpecialSettingsMiYuAct.this.itemCloudExp.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekCloudExp(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_CANDIDATE);
        }
      });
      this.textCloudSpeedTitle.setText(this.resources.getString(R.string.geek_mode_cloud_trigger_speed));
      this.textCloudSpeedSmall.setText(this.resources.getString(R.string.geek_mode_pen_up_time_long));
      this.textCloudSpeedBig.setText(this.resources.getString(R.string.geek_mode_pen_up_time_short));
      this.textCloudSpeedInfo.setText(this.resources.getString(R.string.geek_mode_cloud_trigger_speed_info));
      this.iconCloudSpeed.setImageResource(R.drawable.img_geek_cloud_exp);
      bindSeekBarExtremes(this.textCloudSpeedSmall, this.textCloudSpeedBig, this.seekCloudSpeed);
      // Worked example: a stored 1000 gives an offset of 900, and progress is 28 - 900/50 = 10. A
      // stored 100 gives offset 0 and progress 28.
      this.cloudSpeedOffset = SettingsStore.getGeekCloudTriggerSpeed() - 100;
      this.seekCloudSpeed.setMax(CLOUD_SPEED_MAX_STEP);
      // A shorter delay maps to a higher progress
      int progress = CLOUD_SPEED_MAX_STEP - this.cloudSpeedOffset / this.cloudStepSize;
      // A stored 20 gives offset -80 and takes the default branch. Java integer division truncates
      // -80/50 to -1, so the progress passed is 28 + 1 = 29.
      if (this.cloudSpeedOffset == -80) {
        this.seekHelper.setDefaultProgress(this.seekCloudSpeed, progress);
      } else {
        this.seekHelper.setProgress(this.seekCloudSpeed, progress);
      }

      this.seekCloudSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {
        public void onStopTrackingTouch(SeekBar seekBar)
        {
          GeekModeSpecialSettingsMiYuAct.this.seekHelper.scheduleHide();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
          GeekModeSpecialSettingsMiYuAct.this.seekHelper.cancelHide();
          // In integer arithmetic 1480 / 50 is 29. That progress stores DEFAULT_CLOUD_SPEED, 20,
          // and marks the default. Any other progress p stores 1500 - 50p, so progress 10 stores
          // 1000.
          if (progress == 1480 / GeekModeSpecialSettingsMiYuAct.this.cloudStepSize) {
            SettingsStore.setGeekCloudTriggerSpeed(DEFAULT_CLOUD_SPEED);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.snapToDefault(GeekModeSpecialSettingsMiYuAct.this.seekCloudSpeed, progress);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.markDefault(GeekModeSpecialSettingsMiYuAct.this.seekCloudSpeed);
          } else {
            SettingsStore.setGeekCloudTriggerSpeed(CLOUD_SPEED_BASE - progress * GeekModeSpecialSettingsMiYuAct.this.cloudStepSize);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.clearDefaultMark(GeekModeSpecialSettingsMiYuAct.this.seekCloudSpeed);
          }
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_CANDIDATE);
        }
      });
      this.textPinyinLengthTitle.setText(this.resources.getString(R.string.geek_mode_cloud_trigger_pinyin_length));
      this.textPinyinShort.setText(this.resources.getString(R.string.geek_mode_cloud_trigger_pinyin_short));
      this.textPinyinLong.setText(this.resources.getString(R.string.geek_mode_cloud_trigger_pinyin_long));
      this.textCloudPinyinInfo.setText(this.resources.getString(R.string.geek_mode_cloud_trigger_pinyin_length_info));
      this.iconPinyinLength.setImageResource(R.drawable.img_geek_cloud_exp);
      bindSeekBarExtremes(this.textPinyinShort, this.textPinyinLong, this.seekPinyinLength);
      // The 0..10 slider maps to pinyin lengths 2..12; the default length 4 sits at progress 2.
      this.seekPinyinLength.setMax(10);
      this.savedPinyinLength = SettingsStore.getGeekCloudPinyinLength();
      int pinyinProgress = this.savedPinyinLength - 2;
      if (this.savedPinyinLength == 4) {
        this.seekHelper.setDefaultProgress(this.seekPinyinLength, pinyinProgress);
      } else {
        this.seekHelper.setProgress(this.seekPinyinLength, pinyinProgress);
      }

      this.seekPinyinLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {
        public void onStopTrackingTouch(SeekBar seekBar)
        {
          GeekModeSpecialSettingsMiYuAct.this.seekHelper.scheduleHide();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
          // The length is written on every move, before the default mark is decided. Progress 5
          // stores 7 and shows " 7 " above the thumb.
          int pinyinLength = progress + 2;
          SettingsStore.setGeekCloudPinyinLength(pinyinLength);

          GeekModeSpecialSettingsMiYuAct.this.seekHelper.cancelHide();
          if (progress == 2) {
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.markDefault(GeekModeSpecialSettingsMiYuAct.this.seekPinyinLength);
          } else {
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.clearDefaultMark(GeekModeSpecialSettingsMiYuAct.this.seekPinyinLength);
          }
          GeekModeSpecialSettingsMiYuAct.this.seekHelper.showProgressText(GeekModeSpecialSettingsMiYuAct.this.seekPinyinLength, progress, " " + pinyinLength + " ");
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_CANDIDATE);
        }
      });
      break;
    case MODE_KEYBOARD:
      this.linKeyboardSettings.setVisibility(View.VISIBLE);
      this.iconFontCn.setImageResource(R.drawable.img_geek_font_cn_icon);
      this.textFontCnTitle.setText(this.resources.getString(R.string.geek_mode_keyboard_word_system_font_cn));
      this.textFontCnCustomLeft.setText(this.resources.getString(R.string.geek_mode_custom_font));
      this.textFontCnSystemRight.setText(this.resources.getString(R.string.geek_mode_system_font));

      this.customFontCn = SettingsStore.isGeekKeyboardFontCn();
      // The left box stands for a stored Chinese-font flag of false and the right box for true.
      // They are loaded as opposites so that exactly one is checked.
      this.checkBoxFontCnCustomLeft.setChecked(!this.customFontCn);

      this.linFontCnLeft.setClickable(true);
      this.linFontCnLeft.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.checkBoxFontCnCustomLeft.isChecked();
          // The pair acts like radio buttons: tapping the side that is already checked does
          // nothing. Otherwise tempToggleState is false, so the left box becomes checked, the
          // right one unchecked, and false is stored.
          if (GeekModeSpecialSettingsMiYuAct.this.tempToggleState) {
            return;
          }
          GeekModeSpecialSettingsMiYuAct.this.checkBoxFontCnCustomLeft.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.checkBoxFontCnSystemRight.setChecked(GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekKeyboardFontCn(GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_KEYBOARD);
        }
      });
      this.checkBoxFontCnSystemRight.setChecked(this.customFontCn);

      this.linFontCnRight.setClickable(true);
      this.linFontCnRight.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.checkBoxFontCnSystemRight.isChecked();
          // The right side mirrors the left: an unchecked right box becomes checked, the left is
          // cleared and true is stored.
          if (GeekModeSpecialSettingsMiYuAct.this.tempToggleState) {
            return;
          }
          GeekModeSpecialSettingsMiYuAct.this.checkBoxFontCnCustomLeft.setChecked(GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.checkBoxFontCnSystemRight.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekKeyboardFontCn(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_KEYBOARD);
        }
      });
      this.iconFontEn.setImageResource(R.drawable.img_geek_font_en_icon);
      this.textFontEnTitle.setText(this.resources.getString(R.string.geek_mode_keyboard_word_system_font_en));
      this.textFontEnCustomLeft.setText(this.resources.getString(R.string.geek_mode_custom_font));
      this.textFontEnSystemRight.setText(this.resources.getString(R.string.geek_mode_system_font));

      this.customFontEn = SettingsStore.isGeekKeyboardFontEn();
      this.checkBoxFontEnCustomLeft.setChecked(!this.customFontEn);

      // Same radio pair for the English font: the left row stores false and the right row stores
      // true, and a tap on the already checked side returns early.
      this.linFontEnLeft.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.checkBoxFontEnCustomLeft.isChecked();
          if (GeekModeSpecialSettingsMiYuAct.this.tempToggleState) {
            return;
          }
          GeekModeSpecialSettingsMiYuAct.this.checkBoxFontEnSystemRight.setChecked(GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.checkBoxFontEnCustomLeft.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekKeyboardFontEn(GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_KEYBOARD);
        }
      });
      this.checkBoxFontEnSystemRight.setChecked(this.customFontEn);

      this.linFontEnRightCheckbox.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.checkBoxFontEnSystemRight.isChecked();
          if (GeekModeSpecialSettingsMiYuAct.this.tempToggleState) {
            return;
          }
          GeekModeSpecialSettingsMiYuAct.this.checkBoxFontEnSystemRight.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.checkBoxFontEnCustomLeft.setChecked(GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekKeyboardFontEn(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_KEYBOARD);
        }
      });
      this.hideLeftVertCandidate = SettingsStore.isGeekHideLeftVertCandidate();
      this.itemHideLeftVert.setChecked(this.hideLeftVertCandidate);
      // Each SettingsItemView toggle reads its old state from the view rather than from the
      // snapshot field, then flips the view and the stored flag together.
      this.itemHideLeftVert.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.itemHideLeftVert.isChecked();
          GeekModeSpecialSettingsMiYuAct.this.itemHideLeftVert.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekHideLeftVertCandidate(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_KEYBOARD);
        }
      });
      this.hide0KeyFlag = SettingsStore.isGeekHide0Key();
      this.itemHide0Key.setChecked(this.hide0KeyFlag);
      this.itemHide0Key.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.itemHide0Key.isChecked();
          GeekModeSpecialSettingsMiYuAct.this.itemHide0Key.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekHide0Key(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_KEYBOARD);
        }
      });
      this.hide26KeyFlag = SettingsStore.isGeekHide26Key();
      this.item26KeyFastSymbol.setChecked(this.hide26KeyFlag);
      this.item26KeyFastSymbol.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.item26KeyFastSymbol.isChecked();
          GeekModeSpecialSettingsMiYuAct.this.item26KeyFastSymbol.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekHide26Key(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_KEYBOARD);
        }
      });
      this.hide9KeyFlag = SettingsStore.isGeekHide9Key();
      this.itemHide9KeyFast.setChecked(this.hide9KeyFlag);
      this.itemHide9KeyFast.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.itemHide9KeyFast.isChecked();
          GeekModeSpecialSettingsMiYuAct.this.itemHide9KeyFast.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekHide9Key(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_KEYBOARD);
        }
      });
      this.iconCapital.setImageResource(R.drawable.img_geek_key_letter_capital_icon);
      this.textCapitalTitle.setText(this.resources.getString(R.string.geek_mode_piyin_key_word_size_adjust));
      this.textCapitalLowercase.setText(this.resources.getString(R.string.geek_mode_lowercase_font));
      this.textFontCnCustomRight.setText(this.resources.getString(R.string.geek_mode_uppercase_font));

      this.lowercaseFont = SettingsStore.isGeekLetterCapital();
      // The left (lowercase) box stands for a stored capital flag of false; tapping it stores
      // false, and tapping the right box stores true.
      this.checkBoxLowercase.setChecked(!this.lowercaseFont);

      this.linLowercaseLeft.setClickable(true);
      this.linLowercaseLeft.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.checkBoxLowercase.isChecked();
          if (GeekModeSpecialSettingsMiYuAct.this.tempToggleState) {
            return;
          }
          GeekModeSpecialSettingsMiYuAct.this.checkBoxLowercase.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.checkBoxLowercaseRight.setChecked(GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekLetterCapital(GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_KEYBOARD);
        }
      });
      this.checkBoxLowercaseRight.setChecked(this.lowercaseFont);

      this.linUppercaseRight.setClickable(true);
      this.linUppercaseRight.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.checkBoxLowercaseRight.isChecked();
          if (GeekModeSpecialSettingsMiYuAct.this.tempToggleState) {
            return;
          }
          GeekModeSpecialSettingsMiYuAct.this.checkBoxLowercaseRight.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.checkBoxLowercase.setChecked(GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekLetterCapital(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_KEYBOARD);
        }
      });
      this.textFontSizeTitle.setText(this.resources.getString(R.string.geek_mode_regulate_keyboard_word_size));
      this.textFontSizeSmall.setText(this.resources.getString(R.string.geek_mode_small));
      this.textFontSizeBig.setText(this.resources.getString(R.string.geek_mode_big));
      this.iconFontSize.setImageResource(R.drawable.img_geek_font_size_icon);
      // The font-size slider is live only while ThemeManager.themeInitialized is false. Otherwise
      // the row is disabled, given the disabled style, and shows an explanatory text instead of
      // getting a listener.
      if (!ThemeManager.themeInitialized) {
        if (this.linFontSizeInfo != null) {
          this.linFontSizeInfo.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams fontLayoutParams = (LinearLayout.LayoutParams)this.layoutFontSize.getLayoutParams();
        // Fixes the row height at 90 dp after hiding its information line.
        fontLayoutParams.height = DrawableUtils.dpToPx(90.0F);
        this.layoutFontSize.setLayoutParams(fontLayoutParams);
        setFontSizeControlsEnabled(true);
        bindSeekBarExtremes(this.textFontSizeSmall, this.textFontSizeBig, this.seekFontSize);
        // The 0..14 slider maps to sizes 12..26. A stored 20 is progress 8, the default; it is
        // compared here through the constant with value 20.
        this.seekFontSize.setMax(14);
        this.savedFontSize = SettingsStore.getGeekKeyboardFontSize();
        int fontProgress = this.savedFontSize - MIN_FONT_SIZE;
        if (SettingsStore.getGeekKeyboardFontSize() == DEFAULT_CLOUD_SPEED) {
          this.seekHelper.setDefaultProgress(this.seekFontSize, fontProgress);
        } else {
          this.seekHelper.setProgress(this.seekFontSize, fontProgress);
        }

        this.seekFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
          public void onStopTrackingTouch(SeekBar seekBar)
          {
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.scheduleHide();
          }

          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.cancelHide();
            // Every move stores MIN_FONT_SIZE + progress, so progress 3 stores 15. Only progress 8
            // snaps and marks the default.
            SettingsStore.setGeekKeyboardFontSize(MIN_FONT_SIZE + progress);
            if (progress == 8) {
              GeekModeSpecialSettingsMiYuAct.this.seekHelper.snapToDefault(GeekModeSpecialSettingsMiYuAct.this.seekFontSize, progress);
              GeekModeSpecialSettingsMiYuAct.this.seekHelper.markDefault(GeekModeSpecialSettingsMiYuAct.this.seekFontSize);
            } else {
              GeekModeSpecialSettingsMiYuAct.this.seekHelper.clearDefaultMark(GeekModeSpecialSettingsMiYuAct.this.seekFontSize);
            }
            GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_KEYBOARD);
          }
        });
      }
      else {
        setFontSizeControlsEnabled(false);
        if (this.seekFontSize != null) {
          this.seekHelper.setDisabledStyle(this.seekFontSize);
        }
        if (this.linFontSizeInfo != null) {
          this.linFontSizeInfo.setVisibility(View.VISIBLE);
        }
        if (this.textFontSizeInfo != null) {
          this.textFontSizeInfo.setVisibility(View.VISIBLE);
          this.textFontSizeInfo.setText(this.resources.getString(R.string.geek_mode_keyboard_word_size_invalid_in_custom_theme));
        }
      }

      this.emojiClassicStyle = SettingsStore.isGeekDisplayStyle();

      // Without system emoji support, the style row and its divider are hidden and classic style
      // (true) is forced into the store. The click listeners below are attached in both cases.
      if (!EmojiManager.isSystemEmojiSupported()) {
        this.linEmojiDisplayStyle.setVisibility(View.GONE);
        this.dividerEmoji.setVisibility(View.GONE);
        SettingsStore.setGeekDisplayStyle(true);
      } else {
        this.textEmojiStyleTitle.setText(this.resources.getString(R.string.geek_mode_emoji_display_style_title));
        this.iconEmojiStyle.setImageResource(R.drawable.img_geek_mode_emoji_icon);
        this.textEmojiClassicLeft.setText(this.resources.getString(R.string.geek_mode_emoji_display_style_classic));
        this.textEmojiClassicRight.setText(this.resources.getString(R.string.geek_mode_emoji_display_style_system));
        Drawable emojiDrawable = this.resources.getDrawable(R.drawable.emoji_001_1f604_705);
        // Clears any colour filter on the sample drawable so that the classic sample shows in its
        // own colours; the right label also gets its paint filter removed.
        emojiDrawable.clearColorFilter();
        this.textEmojiLeftIcon.setBackgroundDrawable(emojiDrawable);
        this.textEmojiLeftIcon.setVisibility(View.VISIBLE);
        this.textEmojiRight.setVisibility(View.VISIBLE);
        this.textEmojiRight.getPaint().setColorFilter(null);
        this.textEmojiRight.setText(EmojiManager.systemEmojiSamples[0]);

        this.checkBoxEmojiClassic.setChecked(this.emojiClassicStyle);
        this.checkBoxEmojiSystemRight.setChecked(!this.emojiClassicStyle);
      }

      this.linEmojiLeftCheckbox.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          // Tapping the classic side stores true only when it was unchecked, and clears the system
          // box.
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.checkBoxEmojiClassic.isChecked();
          if (!GeekModeSpecialSettingsMiYuAct.this.tempToggleState) {
            GeekModeSpecialSettingsMiYuAct.this.checkBoxEmojiClassic.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
            GeekModeSpecialSettingsMiYuAct.this.checkBoxEmojiSystemRight.setChecked(GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
            SettingsStore.setGeekDisplayStyle(true);
            GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_KEYBOARD);
          }
        }
      });
      this.linEmojiRightCheckbox.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.checkBoxEmojiSystemRight.isChecked();
          // Choosing the system style shows a hint toast first, then checks the system box, clears
          // the classic box and stores false.
          if (!GeekModeSpecialSettingsMiYuAct.this.tempToggleState) {
            DrawableUtils.showToast(
              GeekModeSpecialSettingsMiYuAct.this.context, 
              GeekModeSpecialSettingsMiYuAct.this.resources.getString(R.string.geek_mode_emoji_display_style_system_hint), 
              1);

            GeekModeSpecialSettingsMiYuAct.this.checkBoxEmojiSystemRight.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
            GeekModeSpecialSettingsMiYuAct.this.checkBoxEmojiClassic.setChecked(GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
            SettingsStore.setGeekDisplayStyle(false);
            GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_KEYBOARD);
          }
        }
      });
      this.textEmojiSizeTitle.setText(this.resources.getString(R.string.geek_mode_emoji_size_adjust));
      this.textEmojiSizeSmall.setText(this.resources.getString(R.string.geek_mode_small));
      this.textEmojiSizeBig.setText(this.resources.getString(R.string.geek_mode_big));
      this.iconEmojiSize.setImageResource(R.drawable.img_geek_mode_emoji_icon);
      bindSeekBarExtremes(this.textEmojiSizeSmall, this.textEmojiSizeBig, this.seekEmojiSize);
      // The 0..4 slider maps directly to the stored emoji size, and 2 is the default.
      this.seekEmojiSize.setMax(4);
      this.savedEmojiSize = SettingsStore.getGeekEmojiSizeAdjust();
      int emojiProgress = this.savedEmojiSize - 0;
      if (emojiProgress == 2) {
        this.seekHelper.setDefaultProgress(this.seekEmojiSize, emojiProgress);
      } else {
        this.seekHelper.setProgress(this.seekEmojiSize, emojiProgress);
      }

      this.seekEmojiSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {
        public void onStopTrackingTouch(SeekBar seekBar)
        {
          GeekModeSpecialSettingsMiYuAct.this.seekHelper.scheduleHide();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
          GeekModeSpecialSettingsMiYuAct.this.seekHelper.cancelHide();
          if (progress == 2) {
            SettingsStore.setGeekEmojiSizeAdjust(2);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.snapToDefault(GeekModeSpecialSettingsMiYuAct.this.seekEmojiSize, 2);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.markDefault(GeekModeSpecialSettingsMiYuAct.this.seekEmojiSize);
          } else {
            SettingsStore.setGeekEmojiSizeAdjust(0 + progress);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.clearDefaultMark(GeekModeSpecialSettingsMiYuAct.this.seekEmojiSize);
          }
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_KEYBOARD);
        }
      });
      break;
    case MODE_CANDIDATE:
      this.linCandidateSettings.setVisibility(View.VISIBLE);
      this.floatingCandidate = SettingsStore.isDoubleRowCandidate();
      this.checkBoxDoubleCandidate.setChecked(this.floatingCandidate);
      // Greys out the fixed and floating choices whenever double-row candidates are off.
      setDoubleCandidateEnabled(this.floatingCandidate);
      this.layoutDoubleCandidateTitle.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          // The click raises the candidate flag before and after it flips the stored double-row
          // flag, then enables or disables the sub-options to match.
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_CANDIDATE);
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.checkBoxDoubleCandidate.isChecked();
          SettingsStore.setDoubleRowCandidate(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);

          GeekModeSpecialSettingsMiYuAct.this.checkBoxDoubleCandidate.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.setDoubleCandidateEnabled(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);

          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_CANDIDATE);
        }
      });
      this.candidateFixedFlag = SettingsStore.isGeekDoubleCandidateFixed();
      // The fixed box stands for a stored true and the floating box for false.
      this.checkBoxCandidateFixed.setChecked(this.candidateFixedFlag);
      this.checkBoxCandidateFloating.setChecked(!this.candidateFixedFlag);
      this.linFixedCandidate.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          // The region flag is raised even when the tap hits the side already chosen and the
          // handler returns early.
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_CANDIDATE);
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.checkBoxCandidateFixed.isChecked();

          if (GeekModeSpecialSettingsMiYuAct.this.tempToggleState) {
            return;
          }
          SettingsStore.setGeekDoubleCandidateFixed(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.checkBoxCandidateFixed.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.checkBoxCandidateFloating.setChecked(GeekModeSpecialSettingsMiYuAct.this.tempToggleState);

          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_CANDIDATE);
        }
      });
      this.linFloatingCandidate.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_CANDIDATE);
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.checkBoxCandidateFloating.isChecked();
          if (GeekModeSpecialSettingsMiYuAct.this.tempToggleState) {
            return;
          }
          SettingsStore.setGeekDoubleCandidateFixed(GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.checkBoxCandidateFixed.setChecked(GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.checkBoxCandidateFloating.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);

          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_CANDIDATE);
        }
      });
      this.asoAutoPunFlag = SettingsStore.isGeekAsoPunctuation();
      this.itemAsoAutoPun.setChecked(this.asoAutoPunFlag);
      // The auto-punctuation row and its divider are hidden, though its state is still loaded and
      // its listener attached.
      this.itemAsoAutoPun.setVisibility(View.GONE);
      this.dividerAutoPan.setVisibility(View.GONE);
      this.itemAsoAutoPun.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          boolean checked = GeekModeSpecialSettingsMiYuAct.this.itemAsoAutoPun.isChecked();
          GeekModeSpecialSettingsMiYuAct.this.itemAsoAutoPun.setChecked(!checked);
          SettingsStore.setGeekAsoPunctuation(!checked);
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_CANDIDATE);
        }
      });
      this.emojiCandidateEnabled = SettingsStore.isGeekEmojiCandidate();
      this.itemEmojiCandidate.setChecked(this.emojiCandidateEnabled);
      this.itemEmojiCandidate.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.itemEmojiCandidate.isChecked();
          GeekModeSpecialSettingsMiYuAct.this.itemEmojiCandidate.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekEmojiCandidate(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          // Right after storing, all four current candidate flags are passed to the engine
          // together, so it gets the new emoji value along with the other three stored ones.
          Engine.initEngineFlags(
            SettingsStore.isGeekEmojiCandidate(), 
            SettingsStore.isGeekEmojiWordCandidate(), 
            SettingsStore.isGeekAssociationSymbol(), 
            SettingsStore.isGeekGifAssociation());

          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_CANDIDATE);
        }
      });
      this.emojiWordCandidate = SettingsStore.isGeekEmojiWordCandidate();
      this.itemEmojiWordCandidate.setChecked(this.emojiWordCandidate);
      this.itemEmojiWordCandidate.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.itemEmojiWordCandidate.isChecked();
          GeekModeSpecialSettingsMiYuAct.this.itemEmojiWordCandidate.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekEmojiWordCandidate(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          Engine.initEngineFlags(
            SettingsStore.isGeekEmojiCandidate(), 
            SettingsStore.isGeekEmojiWordCandidate(), 
            SettingsStore.isGeekAssociationSymbol(), 
            SettingsStore.isGeekGifAssociation());

          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_CANDIDATE);
        }
      });
      this.showAssociationSymbol = SettingsStore.isGeekAssociationSymbol();
      this.itemAssociationSymbol.setChecked(this.showAssociationSymbol);
      this.itemAssociationSymbol.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.itemAssociationSymbol.isChecked();
          GeekModeSpecialSettingsMiYuAct.this.itemAssociationSymbol.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekAssociationSymbol(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_CANDIDATE);
        }
      });
      this.displayGifFlag = SettingsStore.isGeekGifAssociation();
      this.itemDisplayGif.setChecked(this.displayGifFlag);
      this.itemDisplayGif.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          GeekModeSpecialSettingsMiYuAct.this.tempToggleState = GeekModeSpecialSettingsMiYuAct.this.itemDisplayGif.isChecked();
          GeekModeSpecialSettingsMiYuAct.this.itemDisplayGif.setChecked(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          SettingsStore.setGeekGifAssociation(!GeekModeSpecialSettingsMiYuAct.this.tempToggleState);
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_CANDIDATE);
        }
      });
      break;
    case REFRESH_ANIMATION:
      // Speed and star count map 0..5 directly, with defaults of 2 and 3. The angle slider counts
      // in steps of 10 degrees.
      this.linAnimationSettings.setVisibility(View.VISIBLE);

      this.textRotateSpeedTitle.setText(this.resources.getString(R.string.geek_mode_star_rotate_speed_adjust));
      this.textRotateSpeedSmall.setText("0");
      this.textRotateSpeedBig.setText("5");
      this.iconRotateSpeed.setImageResource(R.drawable.img_geek_animation_rotate_speed_icon);
      this.textRotateSpeedInfo.setText(this.resources.getString(R.string.geek_mode_star_rotate_speed_adjust_summary));

      bindSeekBarExtremes(this.textRotateSpeedSmall, this.textRotateSpeedBig, this.seekRotateSpeed);
      this.seekRotateSpeed.setMax(MAX_ROTATE_SPEED);
      this.savedRotateSpeed = SettingsStore.getGeekStarRotateSpeed();
      int speedProgress = this.savedRotateSpeed - 0;
      if (speedProgress == 2)
        this.seekHelper.setDefaultProgress(this.seekRotateSpeed, speedProgress);
      else {
        this.seekHelper.setProgress(this.seekRotateSpeed, speedProgress);
      }
      this.seekRotateSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {
        public void onStopTrackingTouch(SeekBar seekBar)
        {
          GeekModeSpecialSettingsMiYuAct.this.seekHelper.scheduleHide();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
          GeekModeSpecialSettingsMiYuAct.this.seekHelper.cancelHide();
          if (progress == 2) {
            SettingsStore.setGeekStarRotateSpeed(2);
            // At the default speed the helper shows "2" and marks the default; any other speed is
            // stored as is and shown as its number.
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.showProgressText(GeekModeSpecialSettingsMiYuAct.this.seekRotateSpeed, progress, "2");

            GeekModeSpecialSettingsMiYuAct.this.seekHelper.markDefault(GeekModeSpecialSettingsMiYuAct.this.seekRotateSpeed);
          } else {
            int speed = 0 + progress;
            SettingsStore.setGeekStarRotateSpeed(speed);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.clearDefaultMark(GeekModeSpecialSettingsMiYuAct.this.seekRotateSpeed);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.showProgressText(GeekModeSpecialSettingsMiYuAct.this.seekRotateSpeed, progress, "" + speed);
          }
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_ANIMATION);
        }
      });
      this.textMaxNumTitle.setText(this.resources.getString(R.string.geek_mode_star_max_num_adjust));
      this.textMaxNumSmall.setText("0");
      this.textMaxNumBig.setText("5");
      this.iconMaxNum.setImageResource(R.drawable.img_geek_animation_max_num_icon);
      this.textMaxNumInfo.setText(this.resources.getString(R.string.geek_mode_star_max_num_adjust_summary));

      bindSeekBarExtremes(this.textMaxNumSmall, this.textMaxNumBig, this.seekMaxNum);
      this.seekMaxNum.setMax(MAX_STAR_COUNT);
      this.savedMaxNum = SettingsStore.getGeekStarMaxNum();
      int maxNumProgress = this.savedMaxNum - 0;
      if (maxNumProgress == 3)
        this.seekHelper.setDefaultProgress(this.seekMaxNum, maxNumProgress);
      else {
        this.seekHelper.setProgress(this.seekMaxNum, maxNumProgress);
      }
      this.seekMaxNum.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {
        public void onStopTrackingTouch(SeekBar seekBar)
        {
          GeekModeSpecialSettingsMiYuAct.this.seekHelper.scheduleHide();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
          GeekModeSpecialSettingsMiYuAct.this.seekHelper.cancelHide();
          if (progress == 3) {
            SettingsStore.setGeekStarMaxNum(3);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.showProgressText(GeekModeSpecialSettingsMiYuAct.this.seekMaxNum, progress, "3");

            GeekModeSpecialSettingsMiYuAct.this.seekHelper.markDefault(GeekModeSpecialSettingsMiYuAct.this.seekMaxNum);
          } else {
            int maxNum = 0 + progress;
            SettingsStore.setGeekStarMaxNum(maxNum);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.clearDefaultMark(GeekModeSpecialSettingsMiYuAct.this.seekMaxNum);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.showProgressText(GeekModeSpecialSettingsMiYuAct.this.seekMaxNum, progress, "" + maxNum);
          }
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_ANIMATION);
        }
      });
      this.textRotateAngleTitle.setText(this.resources.getString(R.string.geek_mode_star_rotate_angle_adjust));
      this.textRotateAngleSmall.setText("0");
      this.textRotateAngleBig.setText("350");
      this.iconRotateAngle.setImageResource(R.drawable.img_geek_animation_rotate_angle_icon);

      // Gives the right-hand label a layout weight of 1.8, a wider share than usual, next to its
      // three-digit "350".
      LinearLayout.LayoutParams angleParams = (LinearLayout.LayoutParams)this.textRotateAngleBig.getLayoutParams();
      angleParams.weight = 1.8F;
      this.textRotateAngleBig.setLayoutParams(angleParams);

      bindSeekBarExtremes(this.textRotateAngleSmall, this.textRotateAngleBig, this.seekRotateAngle);
      this.seekRotateAngle.setMax(35);
      this.savedRotateAngle = SettingsStore.getGeekStarRotateAngle();
      // Each progress step is 10 degrees
      int angleProgress = (this.savedRotateAngle - 0) / 10;
      // A stored 340 gives progress 34, the default; 345 also truncates to 34, and 350 gives 35,
      // the top of the bar.
      if (angleProgress == 34)
        this.seekHelper.setDefaultProgress(this.seekRotateAngle, angleProgress);
      else {
        this.seekHelper.setProgress(this.seekRotateAngle, angleProgress);
      }
      this.seekRotateAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {
        public void onStopTrackingTouch(SeekBar seekBar)
        {
          GeekModeSpecialSettingsMiYuAct.this.seekHelper.scheduleHide();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
          GeekModeSpecialSettingsMiYuAct.this.seekHelper.cancelHide();
          if (progress == 34) {
            SettingsStore.setGeekStarRotateAngle(340);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.showProgressText(GeekModeSpecialSettingsMiYuAct.this.seekRotateAngle, progress, "340");

            GeekModeSpecialSettingsMiYuAct.this.seekHelper.markDefault(GeekModeSpecialSettingsMiYuAct.this.seekRotateAngle);
          } else {
            // Progress 12 stores 120 and shows "120".
            int angle = 0 + progress * 10;
            SettingsStore.setGeekStarRotateAngle(angle);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.clearDefaultMark(GeekModeSpecialSettingsMiYuAct.this.seekRotateAngle);
            GeekModeSpecialSettingsMiYuAct.this.seekHelper.showProgressText(GeekModeSpecialSettingsMiYuAct.this.seekRotateAngle, progress, "" + angle);
          }
          GeekModeSpecialSettingsMiYuAct.this.notifySettingChanged(MODE_ANIMATION);
        }
      });
    }
  }

  /**
   * Turns both sub-option rows and their checkboxes on or off and colours the two labels with the
   * enabled or disabled colour read in initViews.
   */
  private void setDoubleCandidateEnabled(boolean enabled)
  {
    this.linFixedCandidate.setEnabled(enabled);
    this.linFloatingCandidate.setEnabled(enabled);
    this.checkBoxCandidateFixed.setEnabled(enabled);
    this.checkBoxCandidateFloating.setEnabled(enabled);
    if (enabled) {
      this.textCandidateLeft.setTextColor(this.colorEnabled);
      this.textDoubleCandidateRight.setTextColor(this.colorEnabled);
    } else {
      this.textCandidateLeft.setTextColor(this.colorDisabled);
      this.textDoubleCandidateRight.setTextColor(this.colorDisabled);
    }
  }

  private void setFontSizeControlsEnabled(boolean enabled) {
    // Each field is null-checked because these views are set only when the keyboard page was
    // looked up in initViews.
    if (this.textFontSizeTitle != null)
      this.textFontSizeTitle.setEnabled(enabled);
    if (this.textFontSizeSmall != null)
      this.textFontSizeSmall.setEnabled(enabled);
    if (this.textFontSizeBig != null)
      this.textFontSizeBig.setEnabled(enabled);
    if (this.seekFontSize != null)
      this.seekFontSize.setEnabled(enabled);
    if (this.iconFontSize != null)
      this.iconFontSize.setEnabled(enabled);
    if (this.textFontSizeInfo != null)
      this.textFontSizeInfo.setEnabled(enabled);
  }

  // Tapping the end labels jumps the seek bar to its minimum or maximum
  private void bindSeekBarExtremes(TextView tvSmall, TextView tvBig, final SeekBar seekBar)
  {
    tvSmall.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // SeekBar.setProgress calls the bar's change listener when the value changes, so tapping
        // an end label stores that extreme just as a drag would. Tapping the end the bar is
        // already at changes nothing.
        seekBar.setProgress(0);
      }
    });
    tvBig.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        seekBar.setProgress(seekBar.getMax());
      }
    });
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The key still goes on to super after finish().
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Raises the current group's flag without comparing values and clears layoutReady. Controls are
   * not rebound here; that happens only when onResume adds the layout listener again.
   */
  public void onConfigurationChanged(Configuration newConfig)
  {
    this.seekHelper.cancelHide();
    this.layoutReady = false;
    reportModeSettings();
    super.onConfigurationChanged(newConfig);
  }

  // Flags the settings group of the current mode as changed if any value differs from the one loaded on resume
  private void notifyChangedSettings()
  {
    switch (CURRENT_MODE) {
    case MODE_NIGHT:
      // The night page compares its cloud settings and the emoji display style, and reports any
      // difference as a candidate-region change.
      if ((this.cloudExpEnabled != SettingsStore.isGeekCloudExp()) || 
        (this.cloudSpeedOffset != SettingsStore.getGeekCloudTriggerSpeed() - 100) || 
        (this.savedPinyinLength != SettingsStore.getGeekCloudPinyinLength()) || 
        (this.emojiClassicStyle != SettingsStore.isGeekDisplayStyle()))
      {
        SettingsStore.setGeekCandidateRegionChanged(true);
      }
      break;
    case MODE_KEYBOARD:
      if ((this.customFontCn != SettingsStore.isGeekKeyboardFontCn()) || 
        (this.customFontEn != SettingsStore.isGeekKeyboardFontEn()) || 
        (this.lowercaseFont != SettingsStore.isGeekLetterCapital()) || 
        (this.hideLeftVertCandidate != SettingsStore.isGeekHideLeftVertCandidate()) || 
        (this.hide0KeyFlag != SettingsStore.isGeekHide0Key()) || 
        (this.hide26KeyFlag != SettingsStore.isGeekHide26Key()) || 
        (this.hide9KeyFlag != SettingsStore.isGeekHide9Key()) || 
        (this.savedFontSize != SettingsStore.getGeekKeyboardFontSize()) || 
        (this.emojiClassicStyle != SettingsStore.isGeekDisplayStyle()) || 
        (this.savedEmojiSize != SettingsStore.getGeekEmojiSizeAdjust()))
      {
        SettingsStore.setGeekKeyboardRegionChanged(true);
      }
      break;
    case MODE_CANDIDATE:
      if ((this.asoAutoPunFlag != SettingsStore.isGeekAsoPunctuation()) || 
        (this.floatingCandidate != SettingsStore.isDoubleRowCandidate()) || 
        (this.candidateFixedFlag != SettingsStore.isGeekDoubleCandidateFixed()) || 
        (this.emojiCandidateEnabled != SettingsStore.isGeekEmojiCandidate()) || 
        (this.emojiWordCandidate != SettingsStore.isGeekEmojiWordCandidate()) || 
        (this.showAssociationSymbol != SettingsStore.isGeekAssociationSymbol()) || 
        (this.displayGifFlag != SettingsStore.isGeekGifAssociation()))
      {
        SettingsStore.setGeekCandidateRegionChanged(true);
      }
      break;
    case REFRESH_ANIMATION:
      if ((this.savedRotateSpeed != SettingsStore.getGeekStarRotateSpeed()) || 
        (this.savedMaxNum != SettingsStore.getGeekStarMaxNum()) || 
        (this.savedRotateAngle != SettingsStore.getGeekStarRotateAngle()))
      {
        SettingsStore.setGeekAnimationRegionChanged(true);
      }
      break;
    }
  }

  /**
   * Raises the flag of the current group unconditionally. Like notifyChangedSettings, the night
   * page raises the candidate-region flag here.
   */
  private void reportModeSettings() {
    switch (CURRENT_MODE) {
    case MODE_NIGHT:
      SettingsStore.setGeekCandidateRegionChanged(true);
      break;
    case MODE_KEYBOARD:
      SettingsStore.setGeekKeyboardRegionChanged(true);
      break;
    case MODE_CANDIDATE:
      SettingsStore.setGeekCandidateRegionChanged(true);
      break;
    case REFRESH_ANIMATION:
      SettingsStore.setGeekAnimationRegionChanged(true);
    }
  }

  /**
   * Takes the snapshot of stored values that notifyChangedSettings compares against. onResume
   * calls it before binding, so it reflects the store at that resume. The keyboard case also
   * snapshots the two double-row candidate flags.
   */
  private void loadSavedSettings()
  {
    switch (CURRENT_MODE) {
    case MODE_NIGHT:
      this.cloudExpEnabled = SettingsStore.isGeekCloudExp();
      this.cloudSpeedOffset = (SettingsStore.getGeekCloudTriggerSpeed() - 100);
      this.savedPinyinLength = SettingsStore.getGeekCloudPinyinLength();
      this.emojiClassicStyle = SettingsStore.isGeekDisplayStyle();
      break;
    case MODE_KEYBOARD:
      this.customFontCn = SettingsStore.isGeekKeyboardFontCn();
      this.customFontEn = SettingsStore.isGeekKeyboardFontEn();
      this.lowercaseFont = SettingsStore.isGeekLetterCapital();
      this.hideLeftVertCandidate = SettingsStore.isGeekHideLeftVertCandidate();
      this.hide0KeyFlag = SettingsStore.isGeekHide0Key();
      this.hide26KeyFlag = SettingsStore.isGeekHide26Key();
      this.hide9KeyFlag = SettingsStore.isGeekHide9Key();
      this.floatingCandidate = SettingsStore.isDoubleRowCandidate();
      this.candidateFixedFlag = SettingsStore.isGeekDoubleCandidateFixed();
      this.savedFontSize = SettingsStore.getGeekKeyboardFontSize();
      this.emojiClassicStyle = SettingsStore.isGeekDisplayStyle();
      this.savedEmojiSize = SettingsStore.getGeekEmojiSizeAdjust();
      break;
    case MODE_CANDIDATE:
      this.asoAutoPunFlag = SettingsStore.isGeekAsoPunctuation();
      this.emojiCandidateEnabled = SettingsStore.isGeekEmojiCandidate();
      this.emojiWordCandidate = SettingsStore.isGeekEmojiWordCandidate();
      this.showAssociationSymbol = SettingsStore.isGeekAssociationSymbol();
      this.displayGifFlag = SettingsStore.isGeekGifAssociation();
      break;
    case REFRESH_ANIMATION:
      this.savedRotateSpeed = SettingsStore.getGeekStarRotateSpeed();
      this.savedMaxNum = SettingsStore.getGeekStarMaxNum();
      this.savedRotateAngle = SettingsStore.getGeekStarRotateAngle();
    }
  }

  /**
   * Maps a mode to its region-changed flag; here MODE_NIGHT raises the general flag, unlike
   * reportModeSettings. A mode with no case raises no flag but still requests the keyboard refresh
   * while pendingEmojiCopy is set.
   */
  private void notifySettingChanged(int mode)
  {
    switch (mode) {
    case MODE_NIGHT:
      SettingsStore.setGeekGeneralRegionChanged(true);
      break;
    case MODE_KEYBOARD:
      SettingsStore.setGeekKeyboardRegionChanged(true);
      break;
    case MODE_CANDIDATE:
      SettingsStore.setGeekCandidateRegionChanged(true);
      break;
    case MODE_ANIMATION:
      SettingsStore.setGeekAnimationRegionChanged(true);
    }

    if (pendingEmojiCopy)
      SettingsStore.notifyKeyboardRefresh();
  }
  /**
   * Public and static, so the flag can be reset from outside; onResume calls it on every resume.
   */
  public static void clearPendingCopy() {
    pendingEmojiCopy = false;
  }

  protected void onResume()
  {
    // The mode must be restored first, because loadSavedSettings and the layout listener both
    // switch on CURRENT_MODE.
    CURRENT_MODE = this.pendingMode;
    clearPendingCopy();
    loadSavedSettings();
    this.linGeneralSettings.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    super.onResume();
  }

  public void onStop() {
    // Cleared first, so getCurrentMode reports -1 for the rest of this method and until the next
    // resume.
    CURRENT_MODE = -1;
    boolean currentNightFlag = SettingsStore.isNightMode();
    // If night mode differs from the value saved in onCreate, the saved value is written back and
    // the running IME service rebuilds its keyboards.
    if (currentNightFlag != this.savedNightFlag) {
      SettingsStore.setNightMode(this.savedNightFlag);
      AppContext.instance.<MiYuIMEService>getImeService().getKeyboardSwitcher().resetKeyboards();
    }
    // Undoes an odd number of action-bar toggles by toggling the input method once more, then
    // clears the flag.
    if (pendingEmojiCopy) {
      DrawableUtils.toggleInputMethod(this.context, (Boolean) null);
      pendingEmojiCopy = false;
    }
    notifyChangedSettings();
    super.onStop();
  }

  public static int getCurrentMode() {
    return CURRENT_MODE;
  }

  /**
   * Runs for the back key and any other finish call; the superclass finish happens before
   * DrawableUtils.onSettingsFinished.
   */
  public void finish()
  {
    super.finish();
    DrawableUtils.onSettingsFinished();
  }

  /**
   * The message embeds the package link through String.format. The positive button copies that
   * link and opens it in a viewer; the negative button opens the local file browser instead.
   */
  private void showEmojiLoadDialog()
  {
    ConfirmDialog dialog = new ConfirmDialog(this);
    dialog.setTitle(R.string.prompt);
    dialog.setMessageText(String.format(getString(R.string.geek_mode_emoji_load_message), 
      "https://downloads.example/repository/emoji_res_os9/emoji.em"));

    dialog.setPositiveButton(R.string.download_emoji, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        GeekModeSpecialSettingsMiYuAct.this.copyToClipboard("https://downloads.example/repository/emoji_res_os9/emoji.em");
        GeekModeSpecialSettingsMiYuAct.this.openEmojiDownloadPage();
      }
    });
    dialog.setNegativeButton(R.string.load_emoji, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        GeekModeSpecialSettingsMiYuAct.this.browseLocalEmojiFile();
      }
    });
    dialog.show();
  }

  private void openEmojiDownloadPage() {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    // An implicit VIEW intent on the link, so the system chooses the app that opens it.
    intent.setData(Uri.parse("https://downloads.example/repository/emoji_res_os9/emoji.em"));
    startActivity(intent);
  }

  private void browseLocalEmojiFile() {
    Intent intent = new Intent(this, FileBrowseMiYuAct.class);
    // The result returns to onActivityResult under REQUEST_FILE_PICK, 4096.
    startActivityForResult(intent, REQUEST_FILE_PICK);
  }

  /**
   * Cancelled picks and other request codes go straight to super.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if ((resultCode == RESULT_OK) && (requestCode == REQUEST_FILE_PICK))
      try {
        // The chosen path comes from the "fileName" extra. A null data intent throws here and
        // lands in the catch, which shows the failure toast.
        String filePath = data.getStringExtra("fileName");
        if (filePath != null) {
          File file = new File(filePath);
          long fileSize = file.length();
          // File.length returns 0 for a missing file, so a missing or empty file, or any name not
          // ending in ".em", gets the toast saying the file is not an emoji package.
          if ((fileSize >= 1L) && (filePath.endsWith(".em")))
          {
            // The target is the data directory string with "emoji3.0" appended directly, with no
            // separator added here.
            String targetDir = AppPaths.getDataDir() + "emoji3.0";
            boolean copySuccess = FileUtils.copyFile(filePath, targetDir);
            if (copySuccess)
            {
              EmojiManager.getInstance().loadEmojiPackage(targetDir, new EmojiLoadListener() {
                @Override
                public void onLoadFinished(int result) {
                  // A load result of 0 shows the success toast; any other value shows the failure
                  // toast. A failed copy also shows the failure toast without loading.
                  if (result == 0)
                    AppContext.showToast("加载Emoji表情包成功，去表情页面看看吧~");
                  else
                    AppContext.showToast("加载Emoji表情包失败，请重新加载");
                }
              });
            }
            else AppContext.showToast("加载Emoji表情包失败，请重新加载");

          }
          else
          {
            AppContext.showToast("您选择的不是Emoji表情包，请重新加载");
          }
        }
        else {
          AppContext.showToast("加载Emoji表情包失败，请重新加载");
        }
      } catch (Exception ex) {
        AppContext.showToast("加载Emoji表情包失败，请重新加载");
      }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @SuppressLint({"NewApi"})
  private void copyToClipboard(String text) {
    // Above API 11 the content ClipboardManager is used with a ClipData that has no label; older
    // releases use the text ClipboardManager. Either way a toast confirms the copy.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
      ClipboardManager clipboard = (ClipboardManager)AppContext.context.getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData content = ClipData.newPlainText(null, text);
      clipboard.setPrimaryClip(content);
    } else {
      android.text.ClipboardManager clipboard = (android.text.ClipboardManager)AppContext.context.getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setText(text);
    }
    AppContext.showToast("Emoji表情包下载链接已经复制到剪切板");
  }

  /**
   * Splits on "/" and returns the last piece: "a/b/c.em" gives "c.em". Trailing empty pieces are
   * dropped by split, so "a/b/" gives "b", "/" gives an empty array and returns null, and null
   * input returns null.
   */
  private String lastPathSegment(String url)
  {
    if (url == null) return null;
    String[] parts = url.split("/");
    if ((parts != null) && (parts.length > 0)) return parts[(parts.length - 1)];
    return null;
  }

}
