/*
 * Static key-value layer over the app's default SharedPreferences. It also uses a separate
 * "offset" preferences file for keyboard position and size values and a "time_stamp_for_plugin"
 * file for timestamps. Many switches share one pattern: a nullable static Boolean or Integer cache
 * that the getter fills on first read and the setter updates together with the stored value. Code
 * that writes a key directly must therefore null the matching cache, or later reads return the old
 * value. resetAllSettings writes defaults and nulls caches, backupSettings saves a fixed subset of
 * keys to a JSON file grouped by type, and restoreSettings writes them back and clears the caches.
 */
package com.ralberen.keyboard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.AppPaths;
import com.ralberen.keyboard.core.AppUpdateState;
import com.ralberen.keyboard.core.FileUtils;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.core.ImeSettings;
import org.jetbrains.annotations.NotNull;
import com.ralberen.biz.utils.BizConfig;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.ConfigConstants;
import com.ralberen.keyboard.FeatureSwitch;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.KeyboardOffsetUtil;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.KeyboardMusic;
import com.ralberen.keyboard.network.protocol.ServerHosts;
import com.cyralin.llibrary.utils.ContextHolder;
import com.cyralin.llibrary.utils.cache.CacheUtils;
import com.cyralin.llibrary.utils.cache.OffsetCacheUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsStore {
    /**
     * Shared default for several string keys: input language, selected languages, emoji version
     * and the scene place id. resetAllSettings writes this same constant back to the language and
     * emoji keys, so a reset value and an absent key read the same.
     */
    public static final String DEFAULT_LANG_KEYS_SET = "";

    public static final String KEY_LAST_UPDATE_HOT_WORD = "last_update_hot_word";
    private static final String KEY_USER_EXP_IMPROVE_PLANS_SWTICH = "user_exp_improve_plans_swtich";
    public static final String KEY_USE_EXP_HAS_DISPLAYED = "use_exp_has_displayed";
    public static final String KEY_CH_INPUT_TYPE = "ch_input_type";
    public static final String KEY_EN_INPUT_TYPE = "en_input_type";
    public static final String KEY_ASSOCIATION_MODE = "association_mode";
    public static final String KEY_VIBRATE_ON = "vibrate_on";
    public static final String KEY_SOUND_ON = "sound_on";
    public static final String KEY_HANDWRITINGMODE = "handWritingMode";
    public static final String KEY_DOUBLE_ROW_CANDIDATE_DISPLAY = "double_row_candidate_display";
    public static final String KEY_QWERTY_ON = "qwerty_on";
    public static final String KEY_INPUT_LANGUAGE = "input_language";
    public static final String KEY_SELECTED_LANGUAGES = "selected_languages";
    public static final String KEY_AUTO_COMPLETE = "auto_complete";
    public static final String KEY_CLOUD_INPUT = "cloud_input";
    public static final String KEY_CH_INPUT_PREVIOUS_TYPE = "ch_input_previous_type";
    public static final String KEY_EN_INPUT_PREVIOUS_TYPE = "en_input_previous_type";
    public static final String KEY_CHINESE_STROKE_INPUT_MODE = "chinese_stroke_input_mode";
    public static final boolean DEFAULT_CHINESE_STROKE_INPUT_MODE = false;
    public static final String KEY_HABIT_BACKUP_FOR_CLOUD = "habit_backup_for_cloud";
    public static final String KEY_HABIT_BACKUP_FOR_LOCAL = "habit_backup_for_local";
    public static final String KEY_HABIT_RESTORE = "habit_restore";
    public static final String KEY_PRE_THEME = "pre_theme";
    public static final String KEY_KEYBOARD_THEME_SIGNATURE = "keyboard_theme_signature";
    public static final String KEY_KEYBOARD_THEME_TIME = "keyboard_theme_time";
    public static final String KEY_DEFAULT_THEME = "default_theme";
    public static final String KEY_BUILT_IN_DEFAULT = "built_in_default";
    public static final String KEY_ASSISTANT_ALL_SWITCH = "assistant_all_switch";
    public static final String KEY_KEY_BOARD_EXPRESSION_FLAG = "key_board_expression_flag";
    public static final String KEY_KEY_PRESS_RHYTHM_SENSITIVE = "key_press_rhythm_sensitive";
    public static final String KEY_KEY_BOARD_ZMOJI_FLAG = "key_board_zmoji_flag";
    public static final String KEY_CONTACTS_DATA = "contacts_data";
    public static final String KEY_MUSIC_SIGNATURE = "music_signature";
    public static final String KEY_TOP_ANIMOTION_ACTION = "top_animotion_action";
    public static final String KEY_GAME_MODE = "game_mode";
    public static final String KEY_GAME_VOICE_MODE = "game_voice_mode";
    public static final String KEY_GAME_KEYBOARD_HISTORY = "game_keyboard_history";
    public static final String KEY_GAME_KEYBOARD = "game_keyboard";
    public static final String KEY_GAME_XY = "game_xy";
    public static final String KEY_SOUND_SIGNATURE = "sound_signature";// 键盘按键声音
    public static final boolean DEFAULT_HANDWRITINGMODE = false;
    public static final String KEY_QUICK_FIXES = "quick_fixes";
    public static final boolean DEFAULT_QUICK_FIXES = true;
    public static final String KEY_AUTO_LOAD_CONTACTS = "auto_load_contacts";
    public static final boolean DEFAULT_AUTO_LOAD_CONTACTS = false;
    public static final String KEY_AUTO_UPDATE_HOTWORD = "auto_update_hotword";
    public static final boolean DEFAULT_AUTO_UPDATE_HOTWORD = true;
    public static final String KEY_AUTO_DOWNLOAD_GIF = "auto_download_gif";
    public static final boolean DEFAULT_AUTO_DOWNLOAD_GIF = false;
    public static final String KEY_PINYIN_INITIALS_SEPARATOR_MODE = "pinyin_initials_separator_mode";
    public static final String KEY_SHOW_SUGGESTIONS = "show_suggestions";
    public static final String KEY_USER_CLICK_ON_OFF = "user_click_on_off";
    public static final boolean DEFAULT_USER_CLICK_ON_OFF = true;
    public static final boolean DEFAULT_SHOW_SUGGESTIONS = true;
    public static final String KEY_AUTO_SHOW_PUNCTUATIONS = "auto_show_punctuations";
    public static final boolean DEFAULT_AUTO_SHOW_PUNCTUATIONS = true;
    public static final String KEY_AUTO_CAP = "auto_cap";
    public static final boolean DEFAULT_AUTO_CAP = true;
    public static final String KEY_AUTO_LOAD_CONTACTS_EXT = "auto_load_contacts_ext";
    public static final String KEY_ONLY_FIRST_AUTO_LOAD_CONTACTS_DATA = "only_first_auto_load_contacts_data";
    public static final String KEY_HAS_USED_VOICE_INPUT = "has_used_voice_input";
    public static final boolean DEFAULT_HAS_USED_VOICE_INPUT = false;
    public static final String KEY_HAS_USED_VOICE_INPUT_UNSUPPORTED_LOCALE = "has_used_voice_input_unsupported_locale";
    public static final boolean DEFAULT_HAS_USED_VOICE_INPUT_UNSUPPORTED_LOCALE = false;
    public static final String KEY_EXPRESSION_NOTIFY = "expression_notify";
    public static final String KEY_CREATE_NEW_INPUT_SWITCHER_PIC = "create_new_input_switcher_pic";
    public static final boolean DEFAULT_CREATE_NEW_INPUT_SWITCHER_PIC = false;
    public static final String KEY_CLOUD_USER_DATA_UPDATE_OLD = "cloud_user_data_update_old";
    private static final String KEY_GIF_ONOFF_HINT = "gif_onoff_hint";
    private static final String KEY_PHRASE_ANIMATION_PLAY = "phrase_animation_play";
    public static final String KEY_APP_SENSITIVE_ON = "app_sensitive_on";
    public static final String KEY_KEYBOARD_LAYOUT = "keyboard_layout";
    public static final String KEY_KEYBOARD_LAYOUT_KEEP_MODE = "keyboard_layout_keep_mode";
    public static final String KEY_DELETE_KEY_CLEAR_ACTION_HINT_ON = "delete_key_clear_action_hint_on";
    public static final String KEY_ENGINEERING_MODE_STATUS = "engineering_mode_status";
    public static final String KEY_NEW_VERSION_FOUND = "new_version_found";
    public static final String KEY_ENGINEERING_LAIR_HOST = "engineering_lair_host";
    public static final String KEY_VOICE_INPUT_AUTO_ADD_PUNCTUATION = "voice_input_auto_add_punctuation";// 语音标点
    public static final String KEY_SWITCH_ON_SEARCH_SUGGESTIONS = "switch_on_search_suggestions";// 联想查询
    public static final String KEY_SEARCHBOX_HAS_BEEN_USED = "searchbox_has_been_used";// 搜索盒
    public static final String KEY_SCENE_SENSITIVE_STATUS = "scene_sensitive_status";
    public static final String KEY_HAC_NEW_SCENE_WORD = "hac_new_scene_word";
    public static final String KEY_PALCE_ID_FOR_NEW_SCENE_WORD = "palce_id_for_new_scene_word";
    public static final String KEY_SCENE_WORD_DOWNLOAD_TIME = "scene_word_download_time";
    public static final String KEY_SCENE_SENSITIVE_AUTO_HINT = "scene_sensitive_auto_hint";
    public static final String KEY_SCENE_SENSITIVE_EXPERIENCE_IMPROVEMENT = "scene_sensitive_experience_improvement";
    public static final String KEY_NIGHT_MODE = "night_mode";
    public static final String KEY_EXPRESSION_MODE = "expression_mode";
    public static final String KEY_HINT_FOR_SEARCHBOX_HAS_UPDATED_NEWS = "hint_for_searchbox_has_updated_news";// 搜索盒工具栏有更新的提示
    public static final String KEY_HINT_FOR_TOUTIAO_HAS_UPDATED_NEWS = "hint_for_toutiao_has_updated_news";// 头条工具栏有更新提示
    public static final String KEY_TIME_UPDATE_GIFWORD = "time_update_gifword";// 更新GIF热词时间
    public static final String KEY_TIME_CHECK_GIFWORD = "time_check_gifword";// 检测GIF热词时间
    public static final String KEY_DISPLAY_MEMORY_STATUS_INFO = "display_memory_status_info";
    public static final String KEY_DISPLAY_INPUT_WORDS_COUNT = "display_input_words_count";
    public static final String KEY_KEYBOARD_9KEYS_STYLE = "keyboard_9keys_style";
    public static final String KEY_UMENG_PUSH_ENABLED = "umeng_push_enabled";
    public static final String KEY_DOWNLOAD_APK_FILE_PATH = "download_apk_file_path";// 最新版本apk文件磁盘路径

    public static final String KEY_TC_INPUT_SWITCHER_STATUS = "tc_input_switcher_status";

    /**
     * Computed once when the class is loaded, from AppPaths.getRootPath() plus "backup" and the
     * separator. backupSettings creates this folder on demand and writes backupFile inside it. The
     * field is public and not final, and backupFile was built from its first value, so reassigning
     * backupDir later does not move backupFile.
     */
    public static String backupDir = AppPaths.getRootPath() + "backup" + File.separator;
    public static String backupFile = backupDir + "settings.json";

    public static final String KEY_TOOL_SORT_SELLECT_ALL = "tool_sort_sellect_all";

    public static final String KEY_LONGPRESS_DIGIT_KEYS_ENABLE = "longpress_digit_keys_enable";

    public static final String KEY_VOICE_INPUT = "voice_input";

    public static final String KEY_CHECK_UPDATE_FOR_CUSTOM_THEME = "check_update_for_custom_theme";

    public static final boolean KEY_NEED_GUIDE_FUNCTION_NET_CON_PROMPT_DAFAULT = true;
    public static final String KEY_NEED_GUIDE_FUNCTION_NET_CON_PROMPT = "need_guide_function_net_con_prompt";

    private static final String KEY_THEME_UNREAD_COUNT = "theme_unread_count";
    public static final boolean DEFAULT_LONGPRESS_DIGIT_KEYS_ENABLE = false;

    /**
     * Besides its name, backupSettings uses this 0 as the plain fallback for many int keys,
     * including every offset key, so changing it would change what an absent key is saved as.
     */
    public static final int DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION = 0;
    public static final String KEY_GUIDE_FUNCTION_DISPLAY_VERSION = "guide_function_display_version";

    public static final boolean DEFAULT_VOICE_PUCTUATION_SETTING = false;// 语音标点开关默认关闭
    public static final boolean DEFAULT_SEARCH_SUGGESTION = true;// 联想查询开关默认开启
    public static final boolean DEFAULT_MOVE_CURSOR_HINT_SETTING = true;// 移动光标浮层开关默认开启
    public static final boolean DEFAULT_TOUTIAO_SEARCHBOX_HINT_SETTING = true;

    public static final boolean DEFAULT_TOUTIAO_UPDATED_NEWS_HINT = false;
    public static final boolean DEFAULT_SEARCHBOX_UPDATED_NEWS_HINT = false;

    /**
     * Starting count for both hint counters. With 2, both interval methods first return 3 hours,
     * and the shouldShow checks stay true until the stored count reaches 5.
     */
    public static final int DEFAULT_INT_TOUTIAO_HINT_COUNT = 2;
    public static final int DEFAULT_INT_SEARCHBOX_HINT_COUNT = 2;

    public static final boolean DEFAULT_TRANSLATION_INSTANT_MODE = true;
    public static final String KEY_TOUTIAO_WEB_HAS_BEEN_USED = "toutiao_web_has_been_used";
    public static final String KEY_TRANSLATION_IS_INSTANT_MODE = "translation_is_instant_mode";

    public static final int DEFAULT_KEYBOARD_ORIENTATION_PORTRAIT = 0;// 竖屏
    public static final int DEFAULT_KEYBOARD_ORIENTATION_LANDSCAPE = 1;// 横屏

    public static final int VALUE_KEEP_MODE_FULL_SCREEN = 1;// 全屏
    public static final int VALUE_KEEP_MODE_UNFULL_SCREEN = 2;// 非全屏

    /**
     * Default Chinese and English input types. resetAllSettings writes them to both the current
     * and the previous type keys, and backupSettings uses them as fallbacks for all four.
     */
    public static final int DEFAULT_CH_INPUT_TYPE = 1;
    public static final int DEFAULT_EN_INPUT_TYPE = 8;

    public static final int DEFAULT_NINEKEYS_STYLE_MODE = 1;

    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_PRIVATE_WORD_LIST = "private_word_list";
    public static final String KEY_PRIVATE_WORD_UPDATE_TIME = "private_word_update_time";// 词库更新时间
    public static final String KEY_PRIVATE_WORD_CHECK_UPDATE = "private_word_check_update";// 词库检测更新时间
    public static final String KEY_NEW_RECOMMEND_PRIVATE_WORD = "new_recommend_private_word";

    public static final String KEY_SIGN_BTN_CLICK_TIME = "sign_btn_click_time";//签到按钮点击时间
    public static final String KEY_SIGN_IN_RECORDED_TIME = "sign_in_recorded_time";//已签到时间

    public static final String KEY_SETTING_ENTRY_NEW_FLAG = "setting_entry_new_flag";//设置入口小红点
    public static final String KEY_PRIVATE_WORD_ENTRY_NEW_FLAG = "private_word_entry_new_flag";//词库入口小红点
    public static final String KEY_MANUAL_UPDATE_HOTWORD_SUMMARY = "manual_update_hotword_summary";//手动更新热词小红点

    public static final String KEY_QWERTY_INPUT_CORRECTION_ADJUST = "qwerty_input_correction_adjust";// qwerty输入矫错力度
    public static final String KEY_SIGN_NEW_FLAG = "sign_new_flag";

    public static final String KEY_KEYBOARD_SOUND_ENABLED = "keyboard_sound_enabled";// 空格键/空白处滑动按键音
    public static final String KEY_CRC_ON_OFF_FLAG = "crc_on_off_flag";// 智能矫错
    public static final String KEY_SPACE_KEY_SELECT_ASSOCIATE_WORD = "space_key_select_associate_word";// 空格键选中联想词汇

    public static final String KEY_HAS_REQUEST_THEME = "has_request_theme";// 是否请求过主题

    public static final String KEY_THEME_SETTING_ENTRY_NEW_FLAG = "theme_setting_entry_new_flag";// 主题升级标识
    public static final String KEY_COMMON_SETTING_THEME_ICON_NEW_FLAG = "common_setting_theme_icon_new_flag";// 主题升级标识
    public static final String KEY_CHECK_UPDATE_SETTING_ENTRY_NEW_FLAG = "check_update_setting_entry_new_flag";//更新标识
    public static final String KEY_SETTING_MORE_NEW_FLAG = "setting_more_new_flag";

    public static final String KEY_SETTING_QUICK_PHRASES_NEW_FLAG = "setting_quick_phrases_new_flag";//快捷短语更新标志
    public static final String KEY_CHECK_SWITCH_ON_CLEAR_KEY_HINT = "check_switch_on_clear_key_hint";
    public static final String KEY_VERTICAL_CLOUD_ICON_CHECK_TIME = "vertical_cloud_icon_check_time";//检查竖版联想键Icon更新时间
    public static final String KEY_VERTICAL_CLOUD_ICON_UPDATE_TIME = "vertical_cloud_icon_update_time";//更新竖版联想键Icon更新时间

    public static final boolean DEFAULT_TRUE = true;
    public static final boolean DEFAULT_FALSE = false;

    public static final String KEY_SMART_ENGLISH_AUTO_ADD_SPACE = "smart_english_auto_add_space";// 智能英文自动添加空格

    public static final String KEY_ASSISTANT_PHRASE_SWITCH = "assistant_phrase_switch";
    public static final String KEY_BLOSSOM_TEXT_SWITCH = "blossom_text_switch";

    public static final String KEY_FIRST_ASK_NETWORK_ACTIVATION = "first_ask_network_activation";//首次询问联网激活
    public static final String KEY_LOTTERY_TIME_DIFF = "lottery_time_diff";

    public static final String KEY_GOLD_TASK_SWITCH = "gold_task_switch";

    public static final String KEY_DAILY_TASK_SWITCH = "daily_task_switch";

    public static final int DEFAULT_COLOR_GEEK_MODE_CANDIDATE_COLOR_LIGHT = 0xff333333;//浅色默认配色
    public static final int DEFAULT_COLOR_GEEK_MODE_CANDIDATE_COLOR_DEEP = 0xff00c8ff;//深色默认配色

    //通用
    public static final String KEY_GEEK_MODE_USE_STATUS = "geek_mode_use_status";//Geek模式开关
    public static final String KEY_GEEK_MODE_PREVIEW_REQUEST = "geek_mode_preview_request";//请求是否Geek版本
    public static final String KEY_GEEK_MODE_DISPLAY_STATUS = "geek_mode_display_status";
    public static final String KEY_GEEK_MODE_GENERAL_REGION_CHANGE_FLAG = "geek_mode_general_region_change_flag";
    public static final String KEY_GEEK_MODE_CANDIDATE_REGION_CHANGE_FLAG = "geek_mode_candidate_region_change_flag";
    public static final String KEY_GEEK_MODE_KEYBOARD_REGION_CHANGE_FLAG = "geek_mode_keyboard_region_change_flag";
    public static final String KEY_GEEK_MODE_HANDWRITE_REGION_CHANGE_FLAG = "geek_mode_handwrite_region_change_flag";
    public static final String KEY_GEEK_MODE_ANIMATION_REGION_CHANGE_FLAG = "geek_mode_animation_region_change_flag";

    //键盘
    public static final String KEY_GEEK_MODE_KEYBOARD_FONT_CN = "geek_mode_keyboard_font_cn";//中文键盘字体
    public static final String KEY_GEEK_MODE_KEYBOARD_FONT_EN = "geek_mode_keyboard_font_en";//英文键盘字体
    public static final String KEY_GEEK_MODE_KEYBOARD_LETTER_CAPTIAL_SETTING = "geek_mode_keyboard_letter_captial_setting";//26键键盘大小写配置
    public static final String KEY_GEEK_MODE_ASO_AND_AUTO_PUNCTUATION_DISPLAY = "geek_mode_aso_and_auto_punctuation_display";//导航栏是否显示联想联想标点
    public static final String KEY_GEEK_MODE_YZYJ_AS_CLEAR = "geek_mode_yzyj_as_clear";//已选预览直接当作Clear键
    public static final String KEY_GEEK_MODE_EMOJI_SIZE_ADJUST = "geek_mode_emoji_size_adjust";//Emoji表情大小调整
    public static final String KEY_GEEK_MODE_KEYBOARD_BACKGROUD_USE_COLOR = "geek_mode_keyboard_backgroud_use_color";//是否使用颜色作为键盘背景

    //候选
    public static final String KEY_GEEK_MODE_CANDIDATE_WORD_SIZE = "geek_mode_candidate_word_size";//候选自定义大小
    public static final String KEY_GEEK_MODE_HIDE_LEFT_VERT_CANDIDATE = "geek_mode_hide_left_vert_candidate";//隐藏侧边栏
    public static final String KEY_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE = "geek_mode_display_double_candidate_fixed_mode";//双行候选固定模式
    public static final String KEY_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE = "geek_mode_display_emoji_candidate";//显示Emoji表情候选
    public static final String KEY_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE = "geek_mode_display_emoji_word_candidate";//显示Emoji词候选
    public static final String KEY_GEEK_MODE_SHOW_GIF_ASSOCIATON_CANDIDATE = "geek_mode_show_gif_associton_candidate";//显示Gif联想候选
    public static final String KEY_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL = "geek_mode_show_association_symbol"; // 显示符号联想开关
    public static final String KEY_GEEK_MODE_CANDIDATE_LIGHT_THEME_USE_DEFAULT_COLOR = "geek_mode_candidate_light_theme_use_default_color";
    public static final String KEY_GEEK_MODE_CANDIDATE_DEEP_THEME_USE_DEFALUT_COLOR = "geek_mode_candidate_deep_theme_use_defalut_color";
    public static final String KEY_GEEK_MODE_CANDIDATE_LIGHT_THEME_COLOR = "geek_mode_candidate_light_theme_color";
    public static final String KEY_GEEK_MODE_CANDIDATE_DEEP_THEME_COLOR = "geek_mode_candidate_deep_theme_color";

    //九宫格
    public static final String KEY_GEEK_MODE_HIDE_0_KEY = "geek_mode_hide_0_key";//九宫格隐藏0键
    public static final String KEY_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL = "geek_mode_hide_26_key_fast_symbol";//26键隐藏快捷符号
    public static final String KEY_GEEK_MODE_HIDE_9_KEY_FAST_SYMBOL = "geek_mode_hide_9_key_fast_symbol";//9键隐藏快捷符号
    public static final String KEY_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT = "geek_mode_open_26_key_press_prompt";//开启26键放大按键
    public static final String KEY_GEEK_MODE_KEY_ALPHA = "geek_mode_key_alpha";//背景图不透明度
    public static final String KEY_GEEK_MODE_DISPLAY_STYLE = "geek_mode_display_style";//展示方式

    //黑暗模式
    public static final String KEY_GEEK_MODE_NIGHT_MODE_BLACK_VALUE = "geek_mode_night_mode_black_value";//黑暗度设置
    //键盘
    public static final String KEY_GEEK_MODE_KEYBOARD_BACKGROUD_COLOR = "geek_mode_keyboard_backgroud_color";//键盘背景色
    public static final String KEY_GEEK_MODE_KEYBOARD_BACKGROUND_MASK_COLOR = "geek_mode_keyboard_background_mask_color";
    public static final String KEY_GEEK_MODE_KEYBOARD_VOLUME = "geek_mode_keyboard_volume";//键盘声音
    public static final String KEY_GEEK_MODE_KEYBOARD_VIBRATE = "geek_mode_keyboard_vibrate";//键盘震动
    public static final String KEY_GEEK_MODE_KEYBOARD_FONT_SIZE = "geek_mode_keyboard_font_size";//键盘字体大小

    //云联想
    public static final String KEY_GEEK_MODE_CLOUD_EXP = "geek_mode_cloud_exp";//体验训练
    public static final String KEY_GEEK_MODE_CLOUD_TRIGGER_SPEED = "geek_mode_cloud_trigger_speed";//云联想拦截时间间隔
    public static final String KEY_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH = "geek_mode_cloud_trigger_pinyin_length";//云联想拦截拼音长度
    public static final String KEY_GEEK_MODE_QUERY_SEARCH_CLOUD_TRIGGER_PINYIN_LENGTH = "geek_mode_query_search_cloud_trigger_pinyin_length";//云联想查询拼音长度

    //手写
    public static final String KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_USE_DEFAULT_COLOR = "geek_mode_handwrite_light_theme_paint_use_default_color";//手写浅色主题默认画笔颜色
    public static final String KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_USE_DEFAULT_COLOR = "geek_mode_handwrite_deep_theme_paint_use_default_color";//手写深色主题默认画笔颜色
    public static final String KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR = "geek_mode_handwrite_light_theme_paint_color";//手写浅色主题画笔颜色
    public static final String KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR = "geek_mode_handwrite_deep_theme_paint_color";//手写深色主题画笔颜色
    public static final String KEY_GEEK_MODE_HANDWRITE_PEN_UP_TIME = "geek_mode_handwrite_pen_up_time";//落笔时间
    public static final String KEY_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS = "geek_mode_handwrite_paint_checkness";//手写画笔粗细

    //云词
    public static final String KEY_GEEK_MODE_STAR_ROTATE_ANGLE = "geek_mode_star_rotate_angle";//云词旋转角度
    public static final String KEY_GEEK_MODE_STAR_MAX_NUM = "geek_mode_star_max_num";//星星个数
    public static final String KEY_GEEK_MODE_STAR_TOTATE_SPEED = "geek_mode_star_totate_speed";//云词旋转速度

    public static final String KEY_AGREE_PERMISSION_OF_CONTACTS = "agree_permission_of_contacts";
    public static final String KEY_MUSIC_KEYBOARD = "music_keyboard";
    public static final String KEY_OCTOPUS_TOAST_EMOJI_TEXT = "octopus_toast_emoji_text";
    public static final String KEY_OCTOPUS_TOAST_EMOJI_TEXT_DOWN = "octopus_toast_emoji_text_down";
    public static final String KEY_OCTOPUS_TOAST_EXPRESSION_TEXT_DOWN = "octopus_toast_expression_text_down";
    public static final String KEY_OCTOPUS_TOAST_KEYBOARD_SWTICH = "octopus_toast_keyboard_swtich";
    public static final String KEY_GUIDE_FUNCTION_DISPLAY = "guide_function_display";
    public static final String KEY_TOP_ANIMOTION_ACTION_TO_LEFT = "top_animotion_action_to_left";
    public static final String KEY_TOP_ANIMOTION_ACTION_TO_RIGHT = "top_animotion_action_to_right";
    public static final String KEY_INPUT_COUNT_MAX_SPEED = "input_count_max_speed";
    public static final String KEY_PRESET_USER_DATA_VERSION = "preset_user_data_version";
    public static final String KEY_GO_INTO_SETTING_FROM_INPUTVIEW = "go_into_setting_from_inputview";
    public static final String KEY_WORDS_ENGINE_FILE_MD5 = "words_engine_file_md5";
    public static final String KEY_WORDS_ENGINE_LOCAL_FILE_MD5 = "words_engine_local_file_md5";
    public static final String KEY_PINYIN_FUZZY_VALUE = "pinyin_fuzzy_value";
    public static final String KEY_PINYIN_FUZZY_STATE = "pinyin_fuzzy_state";
    public static final String KEY_PINYIN_SELECT_SPELL_CONTINUOUSLY = "pinyin_select_spell_continuously";
    public static final String KEY_MULTITAP_SHOW_CANDIDATE = "multitap_show_candidate";
    public static final String KEY_EMOJI_VERSION = "emoji_version";
    public static final String KEY_NEED_SHOW_MOVE_CURSOR_IDEN = "need_show_move_cursor_iden";
    public static final String KEY_KBOFFSET = "kboffset";

    // 键盘位置与尺寸偏移，存于单独的 "offset" 文件
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_LANDSCAPE_OFFSET = "landscape_offset";
    public static final String KEY_WIDTHOFFSET = "widthoffset";
    public static final String KEY_LANDSCAPE_WIDTH_OFFSET = "landscape_width_offset";
    public static final String KEY_WIDTHRIGHTOFFSET = "widthrightoffset";
    public static final String KEY_LANDSCAPE_WIDTH_RIGHT_OFFSET = "landscape_width_right_offset";
    public static final String KEY_HEIGHTMINXOFFSET = "heightminxoffset";
    public static final String KEY_HEIGHTMAXXOFFSET = "heightmaxxoffset";
    public static final String KEY_LANDSCAPE_HEIGHT_MIN_X_OFFSET = "landscape_height_min_x_offset";
    public static final String KEY_LANDSCAPE_HEIGHT_MAX_X_OFFSET = "landscape_height_max_x_offset";
    public static final String KEY_HEIGHTMINYOFFSET = "heightminyoffset";
    public static final String KEY_HEIGHTMAXYOFFSET = "heightmaxyoffset";
    public static final String KEY_LANDSCAPE_HEIGHT_MIN_Y_OFFSET = "landscape_height_min_y_offset";
    public static final String KEY_LANDSCAPE_HEIGHT_MAX_Y_OFFSET = "landscape_height_max_y_offset";
    public static final String KEY_LEFTWIDTHMINOFFSET = "leftwidthminoffset";
    public static final String KEY_LEFTWIDTHMAXOFFSET = "leftwidthmaxoffset";
    public static final String KEY_LANDSCAPE_LEFT_WIDTH_MIN_OFFSET = "landscape_left_width_min_offset";
    public static final String KEY_LANDSCAPE_LEFT_WIDTH_MAX_OFFSET = "landscape_left_width_max_offset";
    public static final String KEY_LEFTWIDTHMINYOFFSET = "leftwidthminyoffset";
    public static final String KEY_LEFTWIDTHMAXYOFFSET = "leftwidthmaxyoffset";
    public static final String KEY_LANDSCAPE_LEFT_WIDTH_MIN_Y_OFFSET = "landscape_left_width_min_y_offset";
    public static final String KEY_LANDSCAPE_LEFT_WIDTH_MAX_Y_OFFSET = "landscape_left_width_max_y_offset";
    public static final String KEY_RIGHTWIDTHMINOFFSET = "rightwidthminoffset";
    public static final String KEY_RIGHTWIDTHMAXOFFSET = "rightwidthmaxoffset";
    public static final String KEY_LANDSCAPE_RIGHT_WIDTH_MIN_OFFSET = "landscape_right_width_min_offset";
    public static final String KEY_LANDSCAPE_RIGHT_WIDTH_MAX_OFFSET = "landscape_right_width_max_offset";
    public static final String KEY_RIGHTWIDTHMINYOFFSET = "rightwidthminyoffset";
    public static final String KEY_RIGHTWIDTHMAXYOFFSET = "rightwidthmaxyoffset";
    public static final String KEY_LANDSCAPE_RIGHT_WIDTH_MIN_Y_OFFSET = "landscape_right_width_min_y_offset";
    public static final String KEY_LANDSCAPE_RIGHT_WIDTH_MAX_Y_OFFSET = "landscape_right_width_max_y_offset";
    public static final String KEY_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST = "diagonal_scal_left_min_x_offest";
    public static final String KEY_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST = "diagonal_scal_left_max_x_offest";
    public static final String KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST = "landscape_diagonal_scal_left_min_x_offest";
    public static final String KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST = "landscape_diagonal_scal_left_max_x_offest";
    public static final String KEY_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST = "diagonal_scal_right_min_x_offest";
    public static final String KEY_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST = "diagonal_scal_right_max_x_offest";
    public static final String KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST = "landscape_diagonal_scal_right_min_x_offest";
    public static final String KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST = "landscape_diagonal_scal_right_max_x_offest";
    public static final String KEY_DIAGONAL_SCAL_MIN_Y_OFFEST = "diagonal_scal_min_y_offest";
    public static final String KEY_DIAGONAL_SCAL_MAX_Y_OFFEST = "diagonal_scal_max_y_offest";
    public static final String KEY_LANDSCAPE_DIAGONAL_SCAL_MIN_Y_OFFEST = "landscape_diagonal_scal_min_y_offest";
    public static final String KEY_LANDSCAPE_DIAGONAL_SCAL_MAX_Y_OFFEST = "landscape_diagonal_scal_max_y_offest";
    public static final String KEY_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH = "candidateview_right_button_region_width";
    public static final String KEY_LANDSCAPE_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH = "landscape_candidateview_right_button_region_width";

    // 这些键的整数值在恢复时写入 "offset" 文件而非默认配置
    public static Map<String, Boolean> offsetKeys = new HashMap<>();

    static {
        // Only presence matters: restoreSettings tests offsetKeys.get(key) != null to send a
        // restored int to the offset file instead of the default preferences, and the true values
        // are never read. The list holds the same keys that backupSettings reads through
        // getOffsetInt. A new offset key must be added both here and there, or its backed-up value
        // is restored into the default preferences rather than the offset file.
        offsetKeys.put(KEY_OFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_OFFSET, true);
        offsetKeys.put(KEY_WIDTHOFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_WIDTH_OFFSET, true);
        offsetKeys.put(KEY_WIDTHRIGHTOFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_WIDTH_RIGHT_OFFSET, true);
        offsetKeys.put(KEY_HEIGHTMINXOFFSET, true);
        offsetKeys.put(KEY_HEIGHTMAXXOFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_HEIGHT_MIN_X_OFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_HEIGHT_MAX_X_OFFSET, true);
        offsetKeys.put(KEY_HEIGHTMINYOFFSET, true);
        offsetKeys.put(KEY_HEIGHTMAXYOFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_HEIGHT_MIN_Y_OFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_HEIGHT_MAX_Y_OFFSET, true);
        offsetKeys.put(KEY_LEFTWIDTHMINOFFSET, true);
        offsetKeys.put(KEY_LEFTWIDTHMAXOFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_LEFT_WIDTH_MIN_OFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_LEFT_WIDTH_MAX_OFFSET, true);
        offsetKeys.put(KEY_LEFTWIDTHMINYOFFSET, true);
        offsetKeys.put(KEY_LEFTWIDTHMAXYOFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_LEFT_WIDTH_MIN_Y_OFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_LEFT_WIDTH_MAX_Y_OFFSET, true);
        offsetKeys.put(KEY_RIGHTWIDTHMINOFFSET, true);
        offsetKeys.put(KEY_RIGHTWIDTHMAXOFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_RIGHT_WIDTH_MIN_OFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_RIGHT_WIDTH_MAX_OFFSET, true);
        offsetKeys.put(KEY_RIGHTWIDTHMINYOFFSET, true);
        offsetKeys.put(KEY_RIGHTWIDTHMAXYOFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_RIGHT_WIDTH_MIN_Y_OFFSET, true);
        offsetKeys.put(KEY_LANDSCAPE_RIGHT_WIDTH_MAX_Y_OFFSET, true);
        offsetKeys.put(KEY_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST, true);
        offsetKeys.put(KEY_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST, true);
        offsetKeys.put(KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST, true);
        offsetKeys.put(KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST, true);
        offsetKeys.put(KEY_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST, true);
        offsetKeys.put(KEY_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST, true);
        offsetKeys.put(KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST, true);
        offsetKeys.put(KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST, true);
        offsetKeys.put(KEY_DIAGONAL_SCAL_MIN_Y_OFFEST, true);
        offsetKeys.put(KEY_DIAGONAL_SCAL_MAX_Y_OFFEST, true);
        offsetKeys.put(KEY_LANDSCAPE_DIAGONAL_SCAL_MIN_Y_OFFEST, true);
        offsetKeys.put(KEY_LANDSCAPE_DIAGONAL_SCAL_MAX_Y_OFFEST, true);
        offsetKeys.put(KEY_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH, true);
        offsetKeys.put(KEY_LANDSCAPE_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH, true);
    }

    /**
     * Filled lazily by getPrefs from AppContext.context, so that context must be set before the
     * first settings call. saveKeyboardTheme, savePreTheme and setDefaultTheme open the same
     * default file directly.
     */
    private static SharedPreferences prefsCache = null;

    public static SharedPreferences getPrefs() {
        if (prefsCache == null) {
            prefsCache = PreferenceManager.getDefaultSharedPreferences(AppContext.context);
        }

        return prefsCache;
    }

    /**
     * Returns false for an absent key.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * The parameter named spName is the preference key; the other two-argument getters use the
     * same naming.
     */
    public static boolean getBoolean(String spName, boolean defValue) {
        SharedPreferences settings = getPrefs();
        return settings.getBoolean(spName, defValue);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. A
     * getter called right after therefore sees the new value before the disk write finishes.
     * setBoolean and setLong behave the same way.
     */
    public static void setInt(String key, int value) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(key, value);
        editor.apply();
    }

    public static long getLong(String spName, long defValue) {
        SharedPreferences settings = getPrefs();
        return settings.getLong(spName, defValue);
    }

    public static void setLong(String key, long value) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static int getInt(String key) {
        SharedPreferences settings = getPrefs();
        return settings.getInt(key, 0);
    }

    public static int getInt(String spName, int defValue) {
        SharedPreferences settings = getPrefs();
        return settings.getInt(spName, defValue);
    }

    public static String getString(String spName, String defValue) {
        SharedPreferences settings = getPrefs();
        return settings.getString(spName, defValue);
    }

    /**
     * Unlike the other setters this uses commit(), which writes to disk before returning; its
     * boolean result is discarded. String values set here, including those written by
     * resetAllSettings and restoreSettings, reach disk synchronously.
     */
    public static void setString(String key, String value) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void removeKey(String key) {
        // The contains() check means an absent key produces no editor and no write.
        if (hasKey(key)) {
            SharedPreferences prefs = getPrefs();
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public static boolean hasKey(String key) {
        SharedPreferences prefs = getPrefs();
        return prefs.contains(key);
    }

    //===========================时间戳相关操作=========================
    public static void setTimeStamp(String key, long value) {
        // Timestamps live in their own preferences file, "time_stamp_for_plugin", so
        // resetAllSettings and backupSettings do not touch them. The first attempt opens that file
        // world-readable.
        try {
            SharedPreferences share = AppContext.context.getSharedPreferences("time_stamp_for_plugin", Context.MODE_WORLD_READABLE);
            SharedPreferences.Editor editor = share.edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            // If the world-readable open or write threw, the trace is printed and the same named
            // file is opened in private mode and written instead.
            SharedPreferences share = AppContext.context.getSharedPreferences("time_stamp_for_plugin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static long getTimeStamp(String key) {
        // Reads the same file by name as setTimeStamp, so timestamps written by either branch
        // there are found here. An unset key returns 0.
        SharedPreferences share = AppContext.context.getSharedPreferences("time_stamp_for_plugin", Context.MODE_PRIVATE);
        return share.getLong(key, 0);
    }

    //=======================Words Engine MD5操作============================
    public static void setWordsEngineMd5(String md5) {
        // Stores under KEY_WORDS_ENGINE_LOCAL_FILE_MD5, not KEY_WORDS_ENGINE_FILE_MD5;
        // wordsEngineMd5Of reads the same local key.
        setString(KEY_WORDS_ENGINE_LOCAL_FILE_MD5, md5);
    }

    public static String wordsEngineMd5Of(String str) {
        // Java evaluates the default argument before the lookup, so the MD5 of the file at path
        // str is computed on every call. It becomes the result only when no MD5 has been stored.
        return getString(KEY_WORDS_ENGINE_LOCAL_FILE_MD5, FileUtils.getFileMd5(new File(str)));
    }

    public static boolean isPinyinFuzzyUnlocked() {
        // True only when the stored int equals exactly 7967. Any other value reads as locked,
        // including the 0 that resetAllSettings writes and the 0 default for an absent key.
        return getInt(KEY_PINYIN_FUZZY_VALUE, 0) == 7967;
    }

    public static boolean isPinyinFuzzyState() {
        return getBoolean(KEY_PINYIN_FUZZY_STATE, DEFAULT_FALSE);
    }

    //=========================场景化输入相关操作==========================
    public static void setNewSceneWord(boolean isNewSceneWord) {
        // The flag is stored first and unconditionally. The place id beside it is kept only while
        // the flag is true and a position is known, so isNewSceneWordMatched can tie the flag to
        // the place where it was set.
        setBoolean(KEY_HAC_NEW_SCENE_WORD, isNewSceneWord);
        // The code uses 60000 as "no position": the value stays when ImeSettings has no instance,
        // and a reported coordinate equal to it is treated the same way.
        float longitude = 60000;
        float latitude = 60000;
        if (ImeSettings.getInstance() != null) {
            longitude = ImeSettings.getInstance().getLongitude();
            latitude = ImeSettings.getInstance().getLatitude();
        }
        // Clearing the flag, or setting it with no known position, removes the stored place id, so
        // an id from an earlier place can't match later.
        if (!isNewSceneWord || longitude == 60000 || latitude == 60000) {
            removeKey(KEY_PALCE_ID_FOR_NEW_SCENE_WORD);
        } else {
            setString(KEY_PALCE_ID_FOR_NEW_SCENE_WORD, ImeSettings.getInstance().getPlaceId(ImeSettings.getInstance().getLongitude(), ImeSettings.getInstance().getLatitude()));
        }
    }

    public static boolean isNewSceneWordMatched() {
        float longitude = 60000;
        float latitude = 60000;
        if (ImeSettings.getInstance() != null) {
            longitude = ImeSettings.getInstance().getLongitude();
            latitude = ImeSettings.getInstance().getLatitude();
        }
        // Without a position nothing can match, so this returns false before the stored id is
        // read.
        if (longitude == 60000 || latitude == 60000) {
            return false;
        }
        String palceId = getString(KEY_PALCE_ID_FOR_NEW_SCENE_WORD, DEFAULT_LANG_KEYS_SET);
        // Both must hold: the stored place id equals the id computed for the current coordinates,
        // and the new-scene flag is true. Example: the flag was set at place P; after moving to
        // place Q the ids differ and this is false while the flag is still true.
        return palceId.equals(ImeSettings.getInstance().getPlaceId(longitude, latitude)) && getBoolean(KEY_HAC_NEW_SCENE_WORD, DEFAULT_FALSE);
    }

    public static long getSceneWordDownloadTime() {
        return getLong(KEY_SCENE_WORD_DOWNLOAD_TIME, 0);
    }

    public static void setSceneWordDownloadTime(long time) {
        setLong(KEY_SCENE_WORD_DOWNLOAD_TIME, time);
    }

    public static boolean isSceneSensitiveOn() {
        return getBoolean(KEY_SCENE_SENSITIVE_STATUS, DEFAULT_TRUE);
    }

    public static boolean isSceneSensitiveHintOn() {
        // The sub-switches are gated by the master scene switch: with KEY_SCENE_SENSITIVE_STATUS
        // false they read false whatever their own key holds. The auto hint defaults to off, while
        // the improvement switch in isSceneExperienceImprovementOn defaults to on.
        return getBoolean(KEY_SCENE_SENSITIVE_STATUS, DEFAULT_TRUE) && getBoolean(KEY_SCENE_SENSITIVE_AUTO_HINT, DEFAULT_FALSE);
    }

    public static boolean isSceneExperienceImprovementOn() {
        return getBoolean(KEY_SCENE_SENSITIVE_STATUS, DEFAULT_TRUE) && getBoolean(KEY_SCENE_SENSITIVE_EXPERIENCE_IMPROVEMENT, DEFAULT_TRUE);
    }

    /**
     * Cache pattern repeated by many switches below. Null means not read yet; the getter fills the
     * cache from the preferences, and the setter assigns it along with the stored value. Code that
     * writes the key with setBoolean or setInt directly, as resetAllSettings and restoreSettings
     * do, must also null the cache, or the getter keeps returning the old value.
     */
    private static Boolean nightModeCache = null;

    public static void setNightMode(boolean enable) {
        nightModeCache = enable;
        setBoolean(KEY_NIGHT_MODE, enable);
    }

    public static boolean isNightMode() {
        // This getter does not fill the cache when it is null: until setNightMode runs, each call
        // reads the preference, and after a reset or restore nulls the cache it reads the
        // preference again.
        return nightModeCache != null ? nightModeCache : getBoolean(KEY_NIGHT_MODE, DEFAULT_FALSE);
    }

    public static void setGameMode(boolean on) {
        setBoolean(KEY_GAME_MODE, on);
    }

    /**
     * Keeps a most-recent-first list of words per skinName as a tab-terminated string such as
     * "b\ta\tc\t", at most 10 words. An empty or null word is ignored. A word already present is
     * moved to the front; a new word is put in front and the old list is cut to its first 9
     * entries. getGameKeyboardHistory and clearGameKeyboardHistory build their key from the
     * service's current package name, so they only see lists written with that name as skinName.
     */
    public static void appendGameKeyboardHistory(String skinName, String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        String existedKey = KEY_GAME_KEYBOARD_HISTORY + skinName;
        String historyPicks = getString(existedKey, null);
        // The trailing tab makes the word a whole-entry token, and prefixing the history with a
        // tab gives every entry a leading tab as well. So "\tb\t" matches the entry b but not a
        // longer entry such as "ab".
        word += "\t";
        if (!TextUtils.isEmpty(historyPicks) && ("\t" + historyPicks).contains("\t" + word)) {
            // Move to front. With history "a\tb\tc\t" and word "b", "\ta\tb\tc\t" becomes
            // "\ta\tc\t" after the replace. substring(1) drops the added tab to give "a\tc\t", and
            // the result is "b\ta\tc\t". The length doesn't change, so no trimming is needed on
            // this path.
            String newHistoryPicks = word + ("\t" + historyPicks).replace("\t" + word, "\t").substring(1);
            setString(existedKey, newHistoryPicks);
            return;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(word);
        // New word: it is written first, then up to 9 old entries follow, each ending in a tab
        // again. With "a\tb\tc\t" and word "d" the result is "d\ta\tb\tc\t". split drops the
        // trailing empty field, so the old list counts as 3 entries, not 4.
        int historyCount = 9;
        if (!TextUtils.isEmpty(historyPicks)) {
            String[] array = historyPicks.split("\t");
            for (int index = 0; index < array.length && index < historyCount; index++) {
                buffer.append(array[index]);
                buffer.append("\t");
            }
        }
        setString(existedKey, buffer.toString());
    }

    public static String[] getGameKeyboardHistory() {
        // Splitting on tabs drops the trailing empty field, so "b\ta\tc\t" gives three entries. An
        // absent key, or the "" that clearGameKeyboardHistory writes, returns null rather than an
        // empty array, so callers must check for null.
        String historyPicks = getString(KEY_GAME_KEYBOARD_HISTORY + (MiYuIMEService.getInstance().getCurrentPackageName()), null);
        if (!TextUtils.isEmpty(historyPicks)) {
            return historyPicks.split("\t");
        }
        return null;
    }

    public static void clearGameKeyboardHistory() {
        setString(KEY_GAME_KEYBOARD_HISTORY + (MiYuIMEService.getInstance().getCurrentPackageName()), "");
    }

    public static void setKeyboardOffset(int offestX, int offestY, int keyboardHeight) {
        // Stored as "x\ty\theight", the format loadKeyboardOffset and parseTriple read back. The
        // key depends on game mode, language and the OffsetCacheUtils value (see
        // keyboardOffsetKey). Example: (10, -20, 240) is stored as "10\t-20\t240".
        setString(keyboardOffsetKey(), offestX + "\t" + offestY + "\t" + keyboardHeight);
    }

    public static void clearKeyboardOffset() {
        removeKey(keyboardOffsetKey());
    }

    public static void setGameXy(int x, int y) {
        // Stored as "x\ty" and read back by getGameXy. The key changes with the current package,
        // keyboard version and voice mode, so each combination keeps its own position.
        setString(gameXyKey(), x + "\t" + y);
    }

    public static void clearGameXy() {
        removeKey(gameXyKey());
    }

    /**
     * Returns {x, y, height}. An empty defaultValue becomes "0\t0\t" followed by the service's
     * default margin (as KeyboardOffsetUtil.buildOffsetString gives). Any stored or default string must have at least three tab-separated
     * fields, or array[2] throws. Fields are converted with StringUtils.toInt.
     */
    public static int[] loadKeyboardOffset(String defaultValue) {
        if (TextUtils.isEmpty(defaultValue)) {
            defaultValue = 0 + "\t" + 0 + "\t" + MiYuIMEService.getDefaultMarginDp();
        }
        String key = keyboardOffsetKey();
        String offsetString = getString(key, "");
        // Nothing is stored under the current key, so the default applies.
        if (TextUtils.isEmpty(offsetString)) {
            // In game mode the default is written through, both to the service's scroll offsets
            // and to the preferences, so the next call finds a stored value. Outside game mode
            // nothing is stored and the default is only returned.
            if (GameKeyboardController.gameModeEnabled) {
                String[] array = defaultValue.split("\t");
                MiYuIMEService.getInstance().setScrollOffsets(StringUtils.toInt(array[0]), StringUtils.toInt(array[1]));
                setString(key, defaultValue);
            }
        } else {
            // A stored value replaces the default, so the split below parses whichever string
            // applies.
            defaultValue = offsetString;
        }
        String[] array = defaultValue.split("\t");
        return new int[]{StringUtils.toInt(array[0]), StringUtils.toInt(array[1]), StringUtils.toInt(array[2])};
    }

    public static int[] getGameXy(String defaultValue) {
        if (TextUtils.isEmpty(defaultValue)) {
            defaultValue = 0 + "\t" + 0;
        }
        String gameKey = gameXyKey();
        // The default is used only when the key is absent. A stored value with fewer than two
        // tab-separated fields makes array[1] throw. Example: "12\t-40" yields {12, -40}; with no
        // stored value and an empty argument, "0\t0" yields {0, 0}.
        String gameXyString = getString(gameKey, defaultValue);
        String[] array = gameXyString.split("\t");
        return new int[]{StringUtils.toInt(array[0]), StringUtils.toInt(array[1])};
    }

    @NotNull
    private static String keyboardOffsetKey() {
        // When the service reports no input language, the configuration locale's string is used
        // instead.
        String inputType = MiYuIMEService.getInstance().getInputLanguage();
        if (inputType == null) {
            inputType = MiYuIMEService.getInstance().getResources().getConfiguration().locale.toString();
        }
        // Only the exact string "en" counts as English. Any other value, including a locale string
        // such as "en_US" from the fallback above, selects the Chinese keyboard version.
        boolean chInput = !inputType.equals("en");
        int keyboardVersion = MiYuIMEService.getInstance().getKeyboardVersion(chInput);
        StringBuffer buffer = new StringBuffer();
        buffer.append(KEY_KBOFFSET);
        // Package name and keyboard version are added only in game mode, so outside it one offset
        // key is shared across apps and keyboard versions. Example in game mode: "kboffset" +
        // package + version + the isPort() value; outside it, "kboffset" + the isPort() value.
        if (GameKeyboardController.gameModeEnabled) {
            buffer.append(MiYuIMEService.getInstance().getCurrentPackageName());
            buffer.append(keyboardVersion);
        }
        buffer.append(OffsetCacheUtils.getInstance().isPort());
        return buffer.toString();
    }

    @NotNull
    private static String gameXyKey() {
        String inputType = MiYuIMEService.getInstance().getInputLanguage();
        if (inputType == null) {
            inputType = MiYuIMEService.getInstance().getResources().getConfiguration().locale.toString();
        }
        boolean chInput = !inputType.equals("en");
        int keyboardVersion = MiYuIMEService.getInstance().getKeyboardVersion(chInput);
        StringBuffer buffer = new StringBuffer();
        buffer.append(KEY_GAME_XY);
        // Unlike keyboardOffsetKey, the package name and keyboard version are always part of this
        // key. Voice mode adds a "voice" suffix, so voice and non-voice layouts keep separate
        // positions.
        buffer.append(MiYuIMEService.getInstance().getCurrentPackageName());
        buffer.append(keyboardVersion);
        if (GameKeyboardController.voiceMode) {
            buffer.append("voice");
        }
        return buffer.toString();
    }

    // 表情键盘标识
    public static void setExpressionKeyboard(boolean enable) {
        expressionKeyboardCache = enable;
        setBoolean(KEY_KEY_BOARD_EXPRESSION_FLAG, enable);
    }

    private static Boolean expressionKeyboardCache = null;

    public static boolean isExpressionKeyboard() {
        if (expressionKeyboardCache == null) {
            // The expression keyboard flag here, and the zmoji flag below, default to true when
            // never set.
            expressionKeyboardCache = getBoolean(KEY_KEY_BOARD_EXPRESSION_FLAG, true);
        }
        return expressionKeyboardCache;
    }

    // zmoji键盘标识
    public static void setZmojiKeyboard(boolean enable) {
        zmojiKeyboardCache = enable;
        setBoolean(KEY_KEY_BOARD_ZMOJI_FLAG, enable);
    }

    private static Boolean zmojiKeyboardCache = null;

    public static boolean isZmojiKeyboard() {
        if (zmojiKeyboardCache == null) {
            zmojiKeyboardCache = getBoolean(KEY_KEY_BOARD_ZMOJI_FLAG, true);
        }
        return zmojiKeyboardCache;
    }

    // 设置游戏小键盘声控模式
    public static void setGameVoiceMode(boolean on) {
        setBoolean(KEY_GAME_VOICE_MODE, on);
    }

    public static boolean isGameMode() {
        // Game mode defaults to on when never set, while game voice mode defaults to off.
        return getBoolean(KEY_GAME_MODE, true);
    }

    public static boolean isGameVoiceMode() {
        return getBoolean(KEY_GAME_VOICE_MODE, false);
    }

    private static Boolean expressionModeCache = null;

    public static void setExpressionMode(boolean expressionValue) {
        expressionModeCache = expressionValue;
        setBoolean(KEY_EXPRESSION_MODE, expressionValue);
        // The value is also mirrored into CacheUtils' process store, and isExpressionMode writes
        // it there on its first read too. Readers of that store therefore get the same value as
        // the preferences.
        CacheUtils.putProcessBoolean(ContextHolder.getContext(), KEY_EXPRESSION_MODE, expressionValue);
    }

    public static boolean isExpressionMode() {
        if (expressionModeCache == null) {
            expressionModeCache = getBoolean(KEY_EXPRESSION_MODE, true);
            CacheUtils.putProcessBoolean(ContextHolder.getContext(), KEY_EXPRESSION_MODE, expressionModeCache);
        }
        return expressionModeCache;
    }

    public static boolean consumeExpressionNotify() {
        // One-shot notice: it returns true once and clears the flag, then returns false on later
        // calls. With the expression feature off it returns false without consuming the flag, so
        // the notice is still pending if the feature is turned on later.
        if (!AppContext.featureConfig.isExpressionOn())
            return false;
        boolean show = getBoolean(KEY_EXPRESSION_NOTIFY, true);
        if (show)
            setBoolean(KEY_EXPRESSION_NOTIFY, false);
        return show;
    }

    public static void setCreateInputSwitcherPic(boolean needCreate) {
        setBoolean(KEY_CREATE_NEW_INPUT_SWITCHER_PIC, needCreate);
    }

    public static boolean isCreateInputSwitcherPic() {
        return getBoolean(KEY_CREATE_NEW_INPUT_SWITCHER_PIC, DEFAULT_CREATE_NEW_INPUT_SWITCHER_PIC);
    }

    public static void markCloudUserDataUpdated() {
        setBoolean(KEY_CLOUD_USER_DATA_UPDATE_OLD, true);
    }

    public static boolean isCloudUserDataUpdated() {
        return getBoolean(KEY_CLOUD_USER_DATA_UPDATE_OLD, DEFAULT_FALSE);
    }

    private static Boolean soundOnCache = null;

    public static boolean isSoundOn() {
        if (soundOnCache == null) {
            soundOnCache = getBoolean(KEY_SOUND_ON, false);
        }
        return soundOnCache;
    }

    public static void setSoundOn(boolean value) {
        soundOnCache = value;
        setBoolean(KEY_SOUND_ON, value);
    }

    //输入法sp的存取

    private static Boolean appSensitiveCache = null;

    public static boolean isAppSensitiveOn() {
        if (appSensitiveCache == null) {
            appSensitiveCache = getBoolean(KEY_APP_SENSITIVE_ON, true);
        }
        return appSensitiveCache;
    }

    private static Boolean gifOnOffHintCache = null;

    public static void setGifOnOffHint(boolean enable) {
        gifOnOffHintCache = enable;
        setBoolean(KEY_GIF_ONOFF_HINT, enable);
    }

    public static boolean isGifOnOffHint() {
        if (gifOnOffHintCache == null) {
            gifOnOffHintCache = getBoolean(KEY_GIF_ONOFF_HINT, false);
        }
        return gifOnOffHintCache;
    }

    private static Boolean phraseAnimationPlayCache = null;

    public static void setPhraseAnimationPlay(boolean on) {
        phraseAnimationPlayCache = on;
        setBoolean(KEY_PHRASE_ANIMATION_PLAY, on);
    }

    public static boolean isPhraseAnimationPlay() {
        if (phraseAnimationPlayCache == null) {
            phraseAnimationPlayCache = getBoolean(KEY_PHRASE_ANIMATION_PLAY, false);
        }
        return phraseAnimationPlayCache;
    }

    public static void setAppSensitiveOn(boolean on) {
        appSensitiveCache = on;
        setBoolean(KEY_APP_SENSITIVE_ON, on);
    }

    public static boolean isMusicKeyboard() {
        return getBoolean(KEY_MUSIC_KEYBOARD, false);
    }

    public static void setMusicKeyboard(boolean on) {
        setBoolean(KEY_MUSIC_KEYBOARD, on);
    }

    public static void setMusicSignature(String musicSignature) {
        setString(KEY_MUSIC_SIGNATURE, musicSignature);
    }

    public static String getMusicSignature() {
        return getString(KEY_MUSIC_SIGNATURE, KeyboardMusic.DEFAULT_MUSIC_PATH);
    }

    public static void setSoundSignature(String soundSignature) {
        setString(KEY_SOUND_SIGNATURE, soundSignature);
    }

    public static String getSoundSignature() {
        return getString(KEY_SOUND_SIGNATURE, AppContext.context.getString(R.string.sound_effect_iphone));
    }

    private static Boolean topAnimationCache = null;

    public static boolean isTopAnimationAction() {
        if (topAnimationCache == null) {
            topAnimationCache = getBoolean(KEY_TOP_ANIMOTION_ACTION, false);
        }
        return topAnimationCache;
    }

    public static void setAssistantAll(boolean on) {
        assistantAllCache = on;
        setBoolean(KEY_ASSISTANT_ALL_SWITCH, on);
    }

    private static Boolean assistantAllCache = null;

    public static boolean isAssistantAll() {
        if (assistantAllCache == null) {
            assistantAllCache = getBoolean(KEY_ASSISTANT_ALL_SWITCH, true);// 默认全开
        }
        return assistantAllCache;
    }

    private static Boolean vibrateOnCache = null;

    public static boolean isVibrateOn() {
        if (vibrateOnCache == null) {
            vibrateOnCache = getBoolean(KEY_VIBRATE_ON, false);
        }
        return vibrateOnCache;
    }

    public static void setVibrateOn(boolean value) {
        vibrateOnCache = value;
        setBoolean(KEY_VIBRATE_ON, value);
    }

    private static Boolean doubleRowCache = null;

    public static boolean isDoubleRowCandidate() {
        // KEY_DOUBLE_ROW_CANDIDATE_DISPLAY is reset by resetGeekDefaults and its cache is cleared
        // by clearGeekCaches. It therefore behaves as a geek setting on reset and restore, even
        // though its getter sits here.
        if (doubleRowCache == null) {
            doubleRowCache = getBoolean(KEY_DOUBLE_ROW_CANDIDATE_DISPLAY, false);
        }

        return doubleRowCache;
    }

    public static void setDoubleRowCandidate(boolean value) {
        doubleRowCache = value;
        setBoolean(KEY_DOUBLE_ROW_CANDIDATE_DISPLAY, value);
    }

    /*------------------   极简模式相关  ----------------------*/
    private static Boolean geekCloudExpCache = null;

    public static boolean isGeekCloudExp() {
        if (geekCloudExpCache == null) {
            geekCloudExpCache = getBoolean(KEY_GEEK_MODE_CLOUD_EXP, false);
        }
        return geekCloudExpCache;
    }

    public static void setGeekCloudExp(boolean value) {
        geekCloudExpCache = value;
        setBoolean(KEY_GEEK_MODE_CLOUD_EXP, value);
    }

    private static Boolean userExpImproveCache = null;

    public static void setUserExpImprove(boolean on) {
        userExpImproveCache = on;
        setBoolean(KEY_USER_EXP_IMPROVE_PLANS_SWTICH, on);
    }

    public static boolean isUserExpImproveEnabled() {
        return readUserExpImprove(true);
    }

    public static boolean readUserExpImprove(boolean defaultValue) {
        // Every call rereads the preference with the given default and overwrites
        // userExpImproveCache. It never returns a value cached by an earlier call, so the default
        // passed here applies whenever the key is absent.
        userExpImproveCache = getBoolean(KEY_USER_EXP_IMPROVE_PLANS_SWTICH, defaultValue);
        return userExpImproveCache;
    }

    public static void setEngineeringLairHost(String host) {
        setString(SettingsStore.KEY_ENGINEERING_LAIR_HOST, host);
    }

    public static String getEngineeringLairHost() {
        // The stored host is used only in engineering mode on ALPHA or DBG release types. Every
        // other case returns ServerHosts.getDefaultHost() whatever is stored.
        if (SettingsStore.isEngineeringMode()
                && (ConfigConstants.releaseType == ConfigConstants.ERelease.ALPHA
                || (ConfigConstants.releaseType == ConfigConstants.ERelease.DBG))) {
            return getString(SettingsStore.KEY_ENGINEERING_LAIR_HOST, ServerHosts.getDefaultHost());
        }
        return ServerHosts.getDefaultHost();
    }

    private static Boolean engineeringModeCache = null;

    public static void setEngineeringMode(boolean on) {
        engineeringModeCache = on;
        setBoolean(KEY_ENGINEERING_MODE_STATUS, on);
    }

    public static boolean isEngineeringMode() {
        if (engineeringModeCache == null) {
            engineeringModeCache = getBoolean(KEY_ENGINEERING_MODE_STATUS, DEFAULT_FALSE);
        }
        return engineeringModeCache;
    }

    private static Boolean displayMemoryCache = null;

    public static void setDisplayMemoryStatus(boolean on) {
        displayMemoryCache = on;
        setBoolean(KEY_DISPLAY_MEMORY_STATUS_INFO, on);
    }

    public static boolean isDisplayMemoryStatus() {
        if (displayMemoryCache == null) {
            displayMemoryCache = getBoolean(KEY_DISPLAY_MEMORY_STATUS_INFO, DEFAULT_FALSE);
        }
        return displayMemoryCache;
    }

    private static Boolean displayWordsCache = null;

    public static void setDisplayInputWordsCount(boolean on) {
        displayWordsCache = on;
        setBoolean(KEY_DISPLAY_INPUT_WORDS_COUNT, on);
    }

    public static boolean isDisplayInputWordsCount() {
        if (displayWordsCache == null) {
            displayWordsCache = getBoolean(KEY_DISPLAY_INPUT_WORDS_COUNT, DEFAULT_FALSE);
        }
        return displayWordsCache;
    }

    private static Boolean geekUseStatusCache = null;

    public static void setGeekUseStatus(boolean on) {
        geekUseStatusCache = on;
        setBoolean(KEY_GEEK_MODE_USE_STATUS, on);
    }

    public static boolean isGeekUseStatus() {
        return readGeekUseStatus(false);
    }

    public static boolean readGeekUseStatus(boolean defaultValue) {
        // defaultValue matters only on the first read. Once the cache is filled, later calls
        // return it regardless of the argument, until setGeekUseStatus, resetGeekDefaults or
        // restoreSettings changes or clears it.
        if (geekUseStatusCache == null) {
            geekUseStatusCache = getBoolean(KEY_GEEK_MODE_USE_STATUS, defaultValue);
        }
        return geekUseStatusCache;
    }

    private static Boolean geekDisplayStatusCache = null;

    public static boolean isGeekDisplayStatus() {
        if (geekDisplayStatusCache == null) {
            geekDisplayStatusCache = getBoolean(KEY_GEEK_MODE_DISPLAY_STATUS, true);
        }
        return geekDisplayStatusCache;
    }

    private static Boolean geekGeneralRegionCache = null;

    /**
     * The region-changed flags default to true, and resetGeekDefaults and resetAllSettings write
     * true again. A fresh install and a reset therefore both start with every region marked
     * changed.
     */
    public static boolean isGeekGeneralRegionChanged() {
        if (geekGeneralRegionCache == null) {
            geekGeneralRegionCache = getBoolean(KEY_GEEK_MODE_GENERAL_REGION_CHANGE_FLAG, true);
        }
        return geekGeneralRegionCache;
    }

    public static void setGeekGeneralRegionChanged(boolean changed) {
        geekGeneralRegionCache = changed;
        setBoolean(KEY_GEEK_MODE_GENERAL_REGION_CHANGE_FLAG, changed);
    }

    private static Boolean geekCandidateRegionCache = null;

    public static boolean isGeekCandidateRegionChanged() {
        if (geekCandidateRegionCache == null) {
            geekCandidateRegionCache = getBoolean(KEY_GEEK_MODE_CANDIDATE_REGION_CHANGE_FLAG, true);
        }
        return geekCandidateRegionCache;
    }

    public static void setGeekCandidateRegionChanged(boolean changed) {
        geekCandidateRegionCache = changed;
        setBoolean(KEY_GEEK_MODE_CANDIDATE_REGION_CHANGE_FLAG, changed);
    }

    private static Boolean geekKeyboardRegionCache = null;

    public static boolean isGeekKeyboardRegionChanged() {
        if (geekKeyboardRegionCache == null) {
            geekKeyboardRegionCache = getBoolean(KEY_GEEK_MODE_KEYBOARD_REGION_CHANGE_FLAG, true);
        }
        return geekKeyboardRegionCache;
    }

    public static void setGeekKeyboardRegionChanged(boolean changed) {
        geekKeyboardRegionCache = changed;
        setBoolean(KEY_GEEK_MODE_KEYBOARD_REGION_CHANGE_FLAG, changed);
    }

    private static Boolean geekHandwriteRegionCache = null;

    public static boolean isGeekHandwriteRegionChanged() {
        if (geekHandwriteRegionCache == null) {
            geekHandwriteRegionCache = getBoolean(KEY_GEEK_MODE_HANDWRITE_REGION_CHANGE_FLAG, true);
        }
        return geekHandwriteRegionCache;
    }

    public static void setGeekHandwriteRegionChanged(boolean changed) {
        geekHandwriteRegionCache = changed;
        setBoolean(KEY_GEEK_MODE_HANDWRITE_REGION_CHANGE_FLAG, changed);
    }

    private static Boolean geekAnimationRegionCache = null;

    public static boolean isGeekAnimationRegionChanged() {
        if (geekAnimationRegionCache == null) {
            geekAnimationRegionCache = getBoolean(KEY_GEEK_MODE_ANIMATION_REGION_CHANGE_FLAG, true);
        }
        return geekAnimationRegionCache;
    }

    public static void setGeekAnimationRegionChanged(boolean changed) {
        geekAnimationRegionCache = changed;
        setBoolean(KEY_GEEK_MODE_ANIMATION_REGION_CHANGE_FLAG, changed);
    }

    private static Integer geekCandidateWordSizeCache = null;

    public static int getGeekCandidateWordSize() {
        if (geekCandidateWordSizeCache == null) {
            // The default 20 is repeated in resetAllSettings and backupSettings. They must agree,
            // or an absent key, a reset key and a saved absent key would hold different sizes.
            // Several geek defaults below are repeated the same way.
            geekCandidateWordSizeCache = getInt(KEY_GEEK_MODE_CANDIDATE_WORD_SIZE, 20);
        }
        return geekCandidateWordSizeCache;
    }

    public static void setGeekCandidateWordSize(int size) {
        geekCandidateWordSizeCache = size;
        setInt(KEY_GEEK_MODE_CANDIDATE_WORD_SIZE, size);
    }

    private static Boolean geekFontCnCache = null;

    public static boolean isGeekKeyboardFontCn() {
        if (geekFontCnCache == null) {
            geekFontCnCache = getBoolean(KEY_GEEK_MODE_KEYBOARD_FONT_CN, false);
        }
        return geekFontCnCache;
    }

    public static void setGeekKeyboardFontCn(boolean on) {
        geekFontCnCache = on;
        setBoolean(KEY_GEEK_MODE_KEYBOARD_FONT_CN, on);
    }

    private static Boolean geekFontEnCache = null;

    public static boolean isGeekKeyboardFontEn() {
        if (geekFontEnCache == null) {
            geekFontEnCache = getBoolean(KEY_GEEK_MODE_KEYBOARD_FONT_EN, false);
        }
        return geekFontEnCache;
    }

    public static void setGeekKeyboardFontEn(boolean on) {
        geekFontEnCache = on;
        setBoolean(KEY_GEEK_MODE_KEYBOARD_FONT_EN, on);
    }

    private static Boolean geekCaptialCache = null;

    public static boolean isGeekLetterCapital() {
        if (geekCaptialCache == null) {
            geekCaptialCache = getBoolean(KEY_GEEK_MODE_KEYBOARD_LETTER_CAPTIAL_SETTING, true);
        }
        return geekCaptialCache;
    }

    public static void setGeekLetterCapital(boolean onOff) {
        geekCaptialCache = onOff;
        setBoolean(KEY_GEEK_MODE_KEYBOARD_LETTER_CAPTIAL_SETTING, onOff);
    }

    private static Boolean geekAsoPunctuationCache = null;

    public static boolean isGeekAsoPunctuation() {
        if (geekAsoPunctuationCache == null) {
            geekAsoPunctuationCache = getBoolean(KEY_GEEK_MODE_ASO_AND_AUTO_PUNCTUATION_DISPLAY, true);
        }
        return geekAsoPunctuationCache;
    }

    public static void setGeekAsoPunctuation(boolean onOff) {
        geekAsoPunctuationCache = onOff;
        setBoolean(KEY_GEEK_MODE_ASO_AND_AUTO_PUNCTUATION_DISPLAY, onOff);
    }

    private static Boolean geekHandwriteLightDefaultCache = null;

    public static boolean isGeekHandwriteLightDefault() {
        if (geekHandwriteLightDefaultCache == null) {
            geekHandwriteLightDefaultCache = getBoolean(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_USE_DEFAULT_COLOR, true);
        }
        return geekHandwriteLightDefaultCache;
    }

    public static void setGeekHandwriteLightDefault(boolean onOff) {
        geekHandwriteLightDefaultCache = onOff;
        setBoolean(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_USE_DEFAULT_COLOR, onOff);
    }

    private static Boolean geekHandwriteDeepDefaultCache = null;

    public static boolean isGeekHandwriteDeepDefault() {
        if (geekHandwriteDeepDefaultCache == null) {
            geekHandwriteDeepDefaultCache = getBoolean(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_USE_DEFAULT_COLOR, true);
        }
        return geekHandwriteDeepDefaultCache;
    }

    public static void setGeekHandwriteDeepDefault(boolean onOff) {
        geekHandwriteDeepDefaultCache = onOff;
        setBoolean(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_USE_DEFAULT_COLOR, onOff);
    }

    private static Boolean geekDoubleCandidateCache = null;

    public static boolean isGeekDoubleCandidateFixed() {
        if (geekDoubleCandidateCache == null) {
            geekDoubleCandidateCache = getBoolean(KEY_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE, true);
        }
        return geekDoubleCandidateCache;
    }

    public static void setGeekDoubleCandidateFixed(boolean onOff) {
        geekDoubleCandidateCache = onOff;
        setBoolean(KEY_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE, onOff);
    }

    private static Boolean geekEmojiCandidateCache = null;

    public static boolean isGeekEmojiCandidate() {
        if (geekEmojiCandidateCache == null) {
            geekEmojiCandidateCache = getBoolean(KEY_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE, true);
        }
        return geekEmojiCandidateCache;
    }

    public static void setGeekEmojiCandidate(boolean onOff) {
        geekEmojiCandidateCache = onOff;
        setBoolean(KEY_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE, onOff);
    }

    private static Boolean geekEmojiWordCandidateCache = null;

    public static boolean isGeekEmojiWordCandidate() {
        if (geekEmojiWordCandidateCache == null) {
            geekEmojiWordCandidateCache = getBoolean(KEY_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE, false);
        }
        return geekEmojiWordCandidateCache;
    }

    public static void setGeekEmojiWordCandidate(boolean onOff) {
        geekEmojiWordCandidateCache = onOff;
        setBoolean(KEY_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE, onOff);
    }

    private static Boolean geekAssociationSymbolCache = null;

    public static boolean isGeekAssociationSymbol() {
        if (geekAssociationSymbolCache == null) {
            geekAssociationSymbolCache = getBoolean(KEY_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL, true);
        }
        return geekAssociationSymbolCache;
    }

    public static void setGeekAssociationSymbol(boolean onOff) {
        geekAssociationSymbolCache = onOff;
        setBoolean(KEY_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL, onOff);
    }

    private static Boolean geekGifAssociationCache = null;

    public static boolean isGeekGifAssociation() {
        if (geekGifAssociationCache == null) {
            geekGifAssociationCache = getBoolean(KEY_GEEK_MODE_SHOW_GIF_ASSOCIATON_CANDIDATE, true);
        }
        return geekGifAssociationCache;
    }

    public static void setGeekGifAssociation(boolean onOff) {
        geekGifAssociationCache = onOff;
        setBoolean(KEY_GEEK_MODE_SHOW_GIF_ASSOCIATON_CANDIDATE, onOff);
    }

    private static Boolean geekHideLeftVertCache = null;

    public static boolean isGeekHideLeftVertCandidate() {
        if (geekHideLeftVertCache == null) {
            geekHideLeftVertCache = getBoolean(KEY_GEEK_MODE_HIDE_LEFT_VERT_CANDIDATE, false);
        }
        return geekHideLeftVertCache;
    }

    public static void setGeekHideLeftVertCandidate(boolean onOff) {
        geekHideLeftVertCache = onOff;
        setBoolean(KEY_GEEK_MODE_HIDE_LEFT_VERT_CANDIDATE, onOff);
    }

    private static Boolean geekHide0KeyCache = null;

    public static boolean isGeekHide0Key() {
        if (geekHide0KeyCache == null) {
            geekHide0KeyCache = getBoolean(KEY_GEEK_MODE_HIDE_0_KEY, false);
        }
        return geekHide0KeyCache;
    }

    public static void setGeekHide0Key(boolean onOff) {
        geekHide0KeyCache = onOff;
        setBoolean(KEY_GEEK_MODE_HIDE_0_KEY, onOff);
    }

    private static Boolean geekHide26Cache = null;

    public static boolean isGeekHide26Key() {
        if (geekHide26Cache == null) {
            geekHide26Cache = getBoolean(KEY_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL, false);
        }
        return geekHide26Cache;
    }

    public static void setGeekHide26Key(boolean onOff) {
        geekHide26Cache = onOff;
        setBoolean(KEY_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL, onOff);
    }

    private static Boolean geekHide9Cache = null;

    public static boolean isGeekHide9Key() {
        if (geekHide9Cache == null) {
            geekHide9Cache = getBoolean(KEY_GEEK_MODE_HIDE_9_KEY_FAST_SYMBOL, false);
        }
        return geekHide9Cache;
    }

    public static void setGeekHide9Key(boolean onOff) {
        geekHide9Cache = onOff;
        setBoolean(KEY_GEEK_MODE_HIDE_9_KEY_FAST_SYMBOL, onOff);
    }

    private static Boolean geekOpen26PromptCache = null;

    public static boolean isGeekOpen26PressPrompt() {
        if (geekOpen26PromptCache == null) {
            geekOpen26PromptCache = getBoolean(KEY_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT, true);
        }
        return geekOpen26PromptCache;
    }

    public static void setGeekOpen26PressPrompt(boolean onOff) {
        geekOpen26PromptCache = onOff;
        setBoolean(KEY_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT, onOff);
    }

    private static Boolean geekDisplayStyleCache = null;

    public static boolean isGeekDisplayStyle() {
        if (geekDisplayStyleCache == null) {
            geekDisplayStyleCache = getBoolean(KEY_GEEK_MODE_DISPLAY_STYLE, true);
        }
        // The cache is filled even when geek mode isn't supported, but then the stored value is
        // ignored and true is returned.
        if (FeatureSwitch.isGeekSupported()) {
            return geekDisplayStyleCache;
        } else {
            return true;
        }
    }

    public static void setGeekDisplayStyle(boolean onOff) {
        geekDisplayStyleCache = onOff;
        setBoolean(KEY_GEEK_MODE_DISPLAY_STYLE, onOff);
    }

    private static Integer geekEmojiSizeCache = null;

    public static int getGeekEmojiSizeAdjust() {
        if (geekEmojiSizeCache == null) {
            geekEmojiSizeCache = getInt(KEY_GEEK_MODE_EMOJI_SIZE_ADJUST, 2);
        }
        return geekEmojiSizeCache;
    }

    public static void setGeekEmojiSizeAdjust(int size) {
        geekEmojiSizeCache = size;
        setInt(KEY_GEEK_MODE_EMOJI_SIZE_ADJUST, size);
    }

    private static Integer geekKeyboardVolumeCache = null;

    public static int getGeekKeyboardVolume() {
        if (geekKeyboardVolumeCache == null) {
            geekKeyboardVolumeCache = getInt(KEY_GEEK_MODE_KEYBOARD_VOLUME, 0);
        }
        return geekKeyboardVolumeCache;
    }

    public static void setGeekKeyboardVolume(int volume) {
        geekKeyboardVolumeCache = volume;
        setInt(KEY_GEEK_MODE_KEYBOARD_VOLUME, volume);
    }

    private static Integer geekKeyboardVibrateCache = null;

    public static int getGeekKeyboardVibrate() {
        if (geekKeyboardVibrateCache == null) {
            geekKeyboardVibrateCache = getInt(KEY_GEEK_MODE_KEYBOARD_VIBRATE, 0);
        }
        return geekKeyboardVibrateCache;
    }

    public static void setGeekKeyboardVibrate(int vibrateLevel) {
        geekKeyboardVibrateCache = vibrateLevel;
        setInt(KEY_GEEK_MODE_KEYBOARD_VIBRATE, vibrateLevel);
    }

    private static Integer geekKeyboardFontSizeCache = null;

    public static int getGeekKeyboardFontSize() {
        if (geekKeyboardFontSizeCache == null) {
            geekKeyboardFontSizeCache = getInt(KEY_GEEK_MODE_KEYBOARD_FONT_SIZE, 20);
        }
        return geekKeyboardFontSizeCache;
    }

    public static void setGeekKeyboardFontSize(int fontSize) {
        geekKeyboardFontSizeCache = fontSize;
        setInt(KEY_GEEK_MODE_KEYBOARD_FONT_SIZE, fontSize);
    }

    private static Integer geekNightBlackCache = null;

    public static int getGeekNightModeBlack() {
        if (geekNightBlackCache == null) {
            geekNightBlackCache = getInt(KEY_GEEK_MODE_NIGHT_MODE_BLACK_VALUE, 60);
        }
        return geekNightBlackCache;
    }

    public static void setGeekNightModeBlack(int blackLevel) {
        geekNightBlackCache = blackLevel;
        // The new level is applied to drawables at once only while geek use status is on;
        // otherwise it is just cached and stored. resetGeekDefaults writes the key with setInt and
        // makes no drawable call.
        if (isGeekUseStatus())
            DrawableUtils.applyBlackValue(blackLevel);
        setInt(KEY_GEEK_MODE_NIGHT_MODE_BLACK_VALUE, blackLevel);
    }

    private static Integer geekStarRotateSpeedCache = null;

    public static int getGeekStarRotateSpeed() {
        if (geekStarRotateSpeedCache == null) {
            geekStarRotateSpeedCache = getInt(KEY_GEEK_MODE_STAR_TOTATE_SPEED, 2);
        }
        return geekStarRotateSpeedCache;
    }

    public static void setGeekStarRotateSpeed(int rotateSpeed) {
        geekStarRotateSpeedCache = rotateSpeed;
        setInt(KEY_GEEK_MODE_STAR_TOTATE_SPEED, rotateSpeed);
    }

    private static Integer geekStarMaxNumCache = null;

    public static int getGeekStarMaxNum() {
        if (geekStarMaxNumCache == null) {
            geekStarMaxNumCache = getInt(KEY_GEEK_MODE_STAR_MAX_NUM, 3);
        }
        return geekStarMaxNumCache;
    }

    public static void setGeekStarMaxNum(int maxNum) {
        geekStarMaxNumCache = maxNum;
        setInt(KEY_GEEK_MODE_STAR_MAX_NUM, maxNum);
    }

    private static Integer geekStarAngleCache = null;

    public static int getGeekStarRotateAngle() {
        if (geekStarAngleCache == null) {
            geekStarAngleCache = getInt(KEY_GEEK_MODE_STAR_ROTATE_ANGLE, 340);
        }
        return geekStarAngleCache;
    }

    public static void setGeekStarRotateAngle(int angle) {
        geekStarAngleCache = angle;
        setInt(KEY_GEEK_MODE_STAR_ROTATE_ANGLE, angle);
    }

    private static Integer geekHandwriteLightColorCache = null;

    public static int getGeekHandwriteLightColor() {
        if (geekHandwriteLightColorCache == null) {
            geekHandwriteLightColorCache = getInt(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR, 0xff00a8ff);
        }
        return geekHandwriteLightColorCache;
    }

    public static void setGeekHandwriteLightColor(int color) {
        geekHandwriteLightColorCache = color;
        setInt(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR, color);
    }

    private static Integer geekHandwriteDeepColorCache = null;

    public static int getGeekHandwriteDeepColor() {
        if (geekHandwriteDeepColorCache == null) {
            geekHandwriteDeepColorCache = getInt(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR, 0xffffffff);
        }
        return geekHandwriteDeepColorCache;
    }

    public static void setGeekHandwriteDeepColor(int color) {
        geekHandwriteDeepColorCache = color;
        setInt(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR, color);
    }

    private static Integer geekPenUpTimeCache = null;

    public static int getGeekHandwritePenUpTime() {
        if (geekPenUpTimeCache == null) {
            geekPenUpTimeCache = getInt(KEY_GEEK_MODE_HANDWRITE_PEN_UP_TIME, 500);
        }
        return geekPenUpTimeCache;
    }

    public static void setGeekHandwritePenUpTime(int penUpTime) {
        geekPenUpTimeCache = penUpTime;
        setInt(KEY_GEEK_MODE_HANDWRITE_PEN_UP_TIME, penUpTime);
    }

    private static Integer geekPaintThicknessCache = null;

    public static int getGeekPaintThickness() {
        if (geekPaintThicknessCache == null) {
            geekPaintThicknessCache = getInt(KEY_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS, 5);
        }
        return geekPaintThicknessCache;
    }

    public static void setGeekPaintThickness(int thickness) {
        geekPaintThicknessCache = thickness;
        setInt(KEY_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS, thickness);
    }

    private static Integer geekCloudSpeedCache = null;

    public static int getGeekCloudTriggerSpeed() {
        if (geekCloudSpeedCache == null) {
            geekCloudSpeedCache = getInt(KEY_GEEK_MODE_CLOUD_TRIGGER_SPEED, 20);
        }
        return geekCloudSpeedCache;
    }

    public static void setGeekCloudTriggerSpeed(int speed) {
        geekCloudSpeedCache = speed;
        setInt(KEY_GEEK_MODE_CLOUD_TRIGGER_SPEED, speed);
    }

    private static Integer geekCloudPinyinLengthCache = null;

    public static int getGeekCloudPinyinLength() {
        if (geekCloudPinyinLengthCache == null) {
            geekCloudPinyinLengthCache = getInt(KEY_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH, 4);
        }
        return geekCloudPinyinLengthCache;
    }

    public static void setGeekCloudPinyinLength(int length) {
        geekCloudPinyinLengthCache = length;
        setInt(KEY_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH, length);
    }

    private static Integer geekQuerySearchPinyinLengthCache = null;

    public static int getGeekQuerySearchPinyinLength() {
        if (geekQuerySearchPinyinLengthCache == null) {
            geekQuerySearchPinyinLengthCache = getInt(KEY_GEEK_MODE_QUERY_SEARCH_CLOUD_TRIGGER_PINYIN_LENGTH, 1);
        }
        return geekQuerySearchPinyinLengthCache;
    }

    public static void setKeyboardThemeSignature(String value) {
        // Records time 0, unlike calls to saveKeyboardTheme that pass a real time.
        saveKeyboardTheme(value, 0);
    }

    public static void saveKeyboardTheme(String value, long timeSeconds) {
        // Signature and time go into one editor and one commit(), so both are written together and
        // synchronously. It opens the default preferences directly rather than through getPrefs,
        // and that is the same file.
        Context mContext10 = AppContext.context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext10);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_KEYBOARD_THEME_SIGNATURE, value);
        editor.putLong(KEY_KEYBOARD_THEME_TIME, timeSeconds);
        editor.commit();
    }

    public static void savePreTheme(String value, long timeSeconds) {
        Context mContext10 = AppContext.context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext10);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PRE_THEME, value);
        // savePreTheme writes to KEY_KEYBOARD_THEME_TIME as saveKeyboardTheme does, so that key
        // holds the time of whichever of the two was called last.
        editor.putLong(KEY_KEYBOARD_THEME_TIME, timeSeconds);
        editor.commit();
    }

    public static String getPreTheme() {
        // Without a stored previous theme this returns the literal "built_in_game".
        String forDefaultTheme = "built_in_game";
        return getString(KEY_PRE_THEME, forDefaultTheme);
    }

    public static void setDefaultTheme(String value) {
        Context mContext10 = AppContext.context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext10);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_DEFAULT_THEME, value);
        editor.commit();
    }

    public static String getDefaultTheme() {
        return getString(KEY_DEFAULT_THEME, KEY_BUILT_IN_DEFAULT);
    }

    public static String getKeyboardThemeSignature() {
        // The fallback has two steps: the stored signature, else the stored default theme, else
        // the string of KEY_BUILT_IN_DEFAULT, which getDefaultTheme uses as a value rather than a
        // key.
        return getString(KEY_KEYBOARD_THEME_SIGNATURE, getDefaultTheme());
    }

    public static boolean isKeyboardSoundEnabled() {
        boolean forDefault = false;
        return getBoolean(KEY_KEYBOARD_SOUND_ENABLED, forDefault);
    }

    public static void setKeyboardSoundEnabled(boolean enabled) {
        setBoolean(KEY_KEYBOARD_SOUND_ENABLED, enabled);
    }

    private static Integer geekKeyAlphaCache = null;

    public static int getGeekKeyAlpha() {
        if (geekKeyAlphaCache == null) {
            geekKeyAlphaCache = getInt(KEY_GEEK_MODE_KEY_ALPHA, 0);
        }
        return geekKeyAlphaCache;
    }

    public static void setGeekKeyAlpha(int alpha) {
        geekKeyAlphaCache = alpha;
        setInt(KEY_GEEK_MODE_KEY_ALPHA, alpha);
    }

    private static Boolean pinyinSpellContinuousCache = null;

    public static void setPinyinSelectSpellContinuously(boolean onOff) {
        pinyinSpellContinuousCache = onOff;
        setBoolean(KEY_PINYIN_SELECT_SPELL_CONTINUOUSLY, onOff);
    }

    public static boolean isPinyinSelectSpellContinuously() {
        if (pinyinSpellContinuousCache == null) {
            pinyinSpellContinuousCache = getBoolean(KEY_PINYIN_SELECT_SPELL_CONTINUOUSLY, false);
        }
        return pinyinSpellContinuousCache;
    }

    public static void toggleGeekPreviewRequest() {
        // Flips the stored value. The key has no cache, so the next getBoolean sees the flip at
        // once.
        boolean needRequest = getBoolean(KEY_GEEK_MODE_PREVIEW_REQUEST, false);
        setBoolean(KEY_GEEK_MODE_PREVIEW_REQUEST, !needRequest);
    }

    /**
     * Held in process memory only, never stored: it starts false when the class loads, and
     * resetAllSettings sets it to true.
     */
    private static Boolean tempFlag = false;

    public static boolean isTempFlag() {
        return tempFlag;
    }

    public static void setTempFlag(boolean temp) {
        tempFlag = temp;
    }

    /**
     * In-memory flags only, not stored. Null, as after resetAllSettings, reads as false through
     * isPendingFlagA and isPendingFlagB.
     */
    public static Boolean pendingFlagA = null;

    public static void setPendingFlagA(boolean flag) {
        pendingFlagA = flag;
    }

    public static boolean isPendingFlagA() {
        return pendingFlagA == null ? false : pendingFlagA;
    }

    public static Boolean pendingFlagB = null;

    public static void setPendingFlagB(boolean flag) {
        pendingFlagB = flag;
    }

    public static boolean isPendingFlagB() {
        return pendingFlagB == null ? false : pendingFlagB;
    }

    public static int getCloudInput() {
        // With cloud input disabled in BizConfig this returns 2 whatever mode is stored; otherwise
        // it returns the stored mode, defaulting to 1.
        if (!BizConfig.isCloudInputEnabled()) {
            return 2;
        }
        return getInt(KEY_CLOUD_INPUT, 1);
    }

    public static void setCloudInput(int mode) {
        setInt(KEY_CLOUD_INPUT, mode);
    }

    public static boolean getSceneSensitiveStatus() {
        return getBoolean(KEY_SCENE_SENSITIVE_STATUS, DEFAULT_TRUE);
    }

    public static void setSceneSensitiveStatus(boolean on) {
        setBoolean(KEY_SCENE_SENSITIVE_STATUS, on);
    }

    public static boolean isTcInputSwitcherOn() {
        return getBoolean(KEY_TC_INPUT_SWITCHER_STATUS, DEFAULT_FALSE);
    }

    public static void setTcInputSwitcherOn(boolean on) {
        setBoolean(KEY_TC_INPUT_SWITCHER_STATUS, on);
    }

    public static Boolean crcOnOffCache = null;

    public static void setCrcOnOff(boolean crcOn) {
        crcOnOffCache = crcOn;
        setBoolean(KEY_CRC_ON_OFF_FLAG, crcOn);
        // The native engine is told at once. isCrcOn only reads the cache and preference, and
        // resetAllSettings and restoreSettings write KEY_CRC_ON_OFF_FLAG directly without this
        // engine call.
        Engine.setNeedAutoCorrectionNative(crcOn);
    }

    public static boolean isCrcOn() {
        if (crcOnOffCache == null) {
            crcOnOffCache = getBoolean(KEY_CRC_ON_OFF_FLAG, true);
        }
        return crcOnOffCache;
    }

    public static Integer qwertyCorrectionCache = null;

    public static int getQwertyCorrectionAdjust() {
        if (qwertyCorrectionCache == null) {
            // Default strength 2, the same value resetAllSettings writes and backupSettings uses
            // as a fallback.
            qwertyCorrectionCache = getInt(KEY_QWERTY_INPUT_CORRECTION_ADJUST, 2);
        }
        return qwertyCorrectionCache;
    }

    /**
     * The stored strength is also passed to Engine.setWeightIndex. Writing the key directly skips
     * that call.
     */
    public static void setQwertyCorrectionAdjust(int value) {
        qwertyCorrectionCache = value;
        setInt(KEY_QWERTY_INPUT_CORRECTION_ADJUST, qwertyCorrectionCache);
        Engine.setWeightIndex(value);
    }

    public static Boolean spaceAssociateCache = null;

    public static boolean isSpaceSelectAssociate() {
        if (spaceAssociateCache == null) {
            spaceAssociateCache = getBoolean(KEY_SPACE_KEY_SELECT_ASSOCIATE_WORD, false);
        }
        return spaceAssociateCache;
    }

    public static void setSpaceSelectAssociate(boolean on) {
        spaceAssociateCache = on;
        setBoolean(KEY_SPACE_KEY_SELECT_ASSOCIATE_WORD, spaceAssociateCache);
    }

    /**
     * Keeps the red-dot flags in step with the theme unread count. Going from 0 to a positive
     * count raises the three theme-related flags; a further positive count leaves them alone. A
     * zero or negative count clears the theme flags. Example: 0 to 3 raises the flags and
     * hasNewFlag sees 3. Going from 3 to 0 clears them, and if nothing else is new, clearNewFlags
     * removes every new-flag key.
     */
    public static void onUnreadCountChanged(int unreadCount) {
        if (unreadCount > 0) {
            // getThemeUnreadCount still returns the old count here, because the new count is
            // stored only after this block. Moving setInt above it would compare against the new
            // value and never raise the flags.
            if (getThemeUnreadCount() == 0) {
                setBoolean(KEY_SETTING_MORE_NEW_FLAG, true);
                setBoolean(KEY_THEME_SETTING_ENTRY_NEW_FLAG, true);
                setBoolean(KEY_COMMON_SETTING_THEME_ICON_NEW_FLAG, true);
            }
        } else {// 无未读提示，应该取消红点
            // The settings-more dot is shared with the update check, so it stays while
            // KEY_CHECK_UPDATE_SETTING_ENTRY_NEW_FLAG is set.
            if (!getBoolean(KEY_CHECK_UPDATE_SETTING_ENTRY_NEW_FLAG, DEFAULT_FALSE)) {
                setBoolean(KEY_SETTING_MORE_NEW_FLAG, DEFAULT_FALSE);
            }
            setBoolean(KEY_THEME_SETTING_ENTRY_NEW_FLAG, DEFAULT_FALSE);
            setBoolean(KEY_COMMON_SETTING_THEME_ICON_NEW_FLAG, DEFAULT_FALSE);
        }
        setInt(KEY_THEME_UNREAD_COUNT, unreadCount);

        // hasNewFlag reads the count just stored, so with a positive count it is true and nothing
        // is removed.
        if (!hasNewFlag()) {
            clearNewFlags();
        }
    }

    public static int getThemeUnreadCount() {
        return getInt(KEY_THEME_UNREAD_COUNT, 0);
    }

    private static final String KEY_PREF_KEY_I_AM_LUCKY = "pref.key.i.am.lucky";

    public static void setIAmLucky(boolean lucky) {
        setBoolean(KEY_PREF_KEY_I_AM_LUCKY, lucky);
    }

    public static boolean isIAmLucky() {
        return getBoolean(KEY_PREF_KEY_I_AM_LUCKY, false);
    }

    private static Boolean deleteClearHintCache = null;
    private static int deleteClearHintCounter = 0;

    public static boolean isDeleteClearHintOn() {
        if (deleteClearHintCache == null) {
            deleteClearHintCache = getBoolean(KEY_DELETE_KEY_CLEAR_ACTION_HINT_ON, true);
        }
        return deleteClearHintCache;
    }

    public static void setDeleteClearHint(boolean on) {
        // Only every third call takes effect. From counter 0, the first two calls just count to 2;
        // the third stores the value, updates the cache and resets the counter to 0. Values passed
        // on the skipped calls are dropped, and one counter is shared by on and off calls.
        // resetAllSettings sets the counter back to 0.
        if (deleteClearHintCounter < 2) {
            ++deleteClearHintCounter;
        } else {
            deleteClearHintCache = on;
            setBoolean(KEY_DELETE_KEY_CLEAR_ACTION_HINT_ON, on);
            deleteClearHintCounter = 0;
        }
    }

    private static Boolean checkSwitchClearCache = null;
    private static int checkSwitchClearCounter = 0;

    public static boolean shouldShowClearHint() {
        if (checkSwitchClearCache == null) {
            checkSwitchClearCache = getBoolean(KEY_CHECK_SWITCH_ON_CLEAR_KEY_HINT, true);
        }
        // While the switch is off this returns false without advancing the counter.
        if (!checkSwitchClearCache)
            return false;
        // While the switch is on, the first call after class load or after setCheckSwitchClearHint
        // returns false and every later call returns true. The counter goes 1, 2, 3 and so on, and
        // only 1 is below 2.
        ++checkSwitchClearCounter;
        return checkSwitchClearCounter < 2 ? false : true;
    }

    public static void setCheckSwitchClearHint(boolean on) {
        checkSwitchClearCache = on;
        checkSwitchClearCounter = 0;
        setBoolean(KEY_CHECK_SWITCH_ON_CLEAR_KEY_HINT, on);
    }

    public static Boolean toutiaoWebCache = null;

    public static boolean isToutiaoWebUsed() {
        if (toutiaoWebCache == null) {
            toutiaoWebCache = getBoolean(KEY_TOUTIAO_WEB_HAS_BEEN_USED, DEFAULT_FALSE);
        }
        return toutiaoWebCache;
    }

    public static void setToutiaoWebUsed(boolean used) {
        toutiaoWebCache = used;
        setBoolean(KEY_TOUTIAO_WEB_HAS_BEEN_USED, toutiaoWebCache);
    }

    public static Boolean searchboxUsedCache = null;

    public static boolean isSearchboxUsed() {
        if (searchboxUsedCache == null) {
            searchboxUsedCache = getBoolean(KEY_SEARCHBOX_HAS_BEEN_USED, DEFAULT_FALSE);
        }
        return searchboxUsedCache;
    }

    public static void setSearchboxUsed(boolean used) {
        searchboxUsedCache = used;
        setBoolean(KEY_SEARCHBOX_HAS_BEEN_USED, searchboxUsedCache);
    }

    public static Boolean signInStateCache = null;

    public static void resetSignInState() {
        signInStateCache = false;
    }

    public static long getSignBtnClickTime() {
        return getPrefs().getLong(KEY_SIGN_BTN_CLICK_TIME, 0);
    }


    public static Integer searchboxHintCache = null;

    public static int getSearchboxHintCount() {
        if (searchboxHintCache == null) {
            searchboxHintCache = getInt(KEY_HINT_FOR_SEARCHBOX_HAS_UPDATED_NEWS, DEFAULT_INT_SEARCHBOX_HINT_COUNT);
        }
        return searchboxHintCache;
    }

    public static void setSearchboxHintCount(int count) {
        searchboxHintCache = count;
        setInt(KEY_HINT_FOR_SEARCHBOX_HAS_UPDATED_NEWS, searchboxHintCache);
    }

    public static boolean shouldShowSearchboxHint() {
        // Shown while the count is below 5: counts 0 to 4 each have an interval in
        // getSearchboxHintInterval, and at 5 or more this is false.
        return getSearchboxHintCount() < 5;
    }

    public static int getSearchboxHintInterval() {
        int searchboxCount = getSearchboxHintCount();
        // Maps the stored count to milliseconds. 0 gives 1,800,000 (30 min), 1 gives 3,600,000, 2
        // gives 10,800,000, 3 gives 18,000,000, and 4 gives 28,800,000 (8 h). Any other count,
        // including negatives, gives 0. All of these fit in an int.
        switch (searchboxCount) {
            case 0:
                return 30 * 60 * 1000;
            case 1:
                return 60 * 60 * 1000;
            case 2:
                return 3 * 60 * 60 * 1000;
            case 3:
                return 5 * 60 * 60 * 1000;
            case 4:
                return 8 * 60 * 60 * 1000;
            default:
                return 0;
        }
    }

    public static Integer toutiaoHintCache = null;

    public static int getToutiaoHintCount() {
        if (toutiaoHintCache == null) {
            toutiaoHintCache = getInt(KEY_HINT_FOR_TOUTIAO_HAS_UPDATED_NEWS, DEFAULT_INT_TOUTIAO_HINT_COUNT);
        }
        return toutiaoHintCache;
    }

    public static void setToutiaoHintCount(int count) {
        toutiaoHintCache = count;
        setInt(KEY_HINT_FOR_TOUTIAO_HAS_UPDATED_NEWS, toutiaoHintCache);
    }

    public static boolean shouldShowToutiaoHint() {
        return getToutiaoHintCount() < 5;
    }

    public static int getToutiaoHintInterval() {
        int toutiaoCount = getToutiaoHintCount();
        // Same table as getSearchboxHintInterval, driven by the second counter; its default count
        // of 2 gives 10,800,000 ms, three hours.
        switch (toutiaoCount) {
            case 0:
                return 30 * 60 * 1000;
            case 1:
                return 60 * 60 * 1000;
            case 2:
                return 3 * 60 * 60 * 1000;
            case 3:
                return 5 * 60 * 60 * 1000;
            case 4:
                return 8 * 60 * 60 * 1000;
            default:
                return 0;
        }
    }

    public static Boolean translationInstantCache = null;

    public static boolean isTranslationInstant() {
        if (translationInstantCache == null) {
            translationInstantCache = getBoolean(KEY_TRANSLATION_IS_INSTANT_MODE, DEFAULT_TRANSLATION_INSTANT_MODE);
        }
        return translationInstantCache;
    }

    public static void setTranslationInstant(boolean on) {
        translationInstantCache = on;
        setBoolean(KEY_TRANSLATION_IS_INSTANT_MODE, translationInstantCache);
    }

    public static Boolean voicePunctuationCache = null;

    public static boolean isVoicePunctuation() {
        if (voicePunctuationCache == null) {
            voicePunctuationCache = getBoolean(KEY_VOICE_INPUT_AUTO_ADD_PUNCTUATION, DEFAULT_VOICE_PUCTUATION_SETTING);
        }
        return voicePunctuationCache;
    }

    public static void setVoicePunctuation(boolean on) {
        voicePunctuationCache = on;
        setBoolean(KEY_VOICE_INPUT_AUTO_ADD_PUNCTUATION, voicePunctuationCache);
    }

    public static Boolean searchSuggestionsCache = null;

    public static boolean isSearchSuggestions() {
        if (searchSuggestionsCache == null) {
            searchSuggestionsCache = getBoolean(KEY_SWITCH_ON_SEARCH_SUGGESTIONS, DEFAULT_SEARCH_SUGGESTION);
        }
        return searchSuggestionsCache;
    }

    public static void setSearchSuggestions(boolean on) {
        searchSuggestionsCache = on;
        setBoolean(KEY_SWITCH_ON_SEARCH_SUGGESTIONS, searchSuggestionsCache);
    }

    public static Boolean moveCursorIdenCache = null;
    private static int moveCursorIdenCounter = 0;

    public static boolean isMoveCursorIden() {
        if (moveCursorIdenCache == null) {
            moveCursorIdenCache = getBoolean(KEY_NEED_SHOW_MOVE_CURSOR_IDEN, DEFAULT_MOVE_CURSOR_HINT_SETTING);
        }
        return moveCursorIdenCache;
    }

    public static void setMoveCursorIden(boolean on) {
        // Same every-third-call rule as setDeleteClearHint, with its own counter that
        // resetAllSettings also sets back to 0.
        if (moveCursorIdenCounter < 2) {
            ++moveCursorIdenCounter;
        } else {
            moveCursorIdenCache = on;
            setBoolean(KEY_NEED_SHOW_MOVE_CURSOR_IDEN, moveCursorIdenCache);
            moveCursorIdenCounter = 0;
        }
    }

    /**
     * Writes default values for the core switches, then nulls the matching caches so the getters
     * reread them. The caches are cleared only after all the writes. The literal-key switches near
     * the end of the class and the timestamp file are left untouched, and resetOffsetPrefs zeroes
     * only six of the offset keys.
     */
    public static void resetAllSettings() {
        setBoolean(KEY_VIBRATE_ON, DEFAULT_FALSE);
        setBoolean(KEY_SOUND_ON, DEFAULT_FALSE);
        setBoolean(KEY_AUTO_CAP, DEFAULT_TRUE);
        setBoolean(KEY_QUICK_FIXES, DEFAULT_TRUE);
        setBoolean(KEY_HAS_USED_VOICE_INPUT, DEFAULT_HAS_USED_VOICE_INPUT);
        setBoolean(KEY_HAS_USED_VOICE_INPUT_UNSUPPORTED_LOCALE, DEFAULT_HAS_USED_VOICE_INPUT_UNSUPPORTED_LOCALE);
        setBoolean(KEY_SHOW_SUGGESTIONS, DEFAULT_TRUE);
        setBoolean(KEY_SMART_ENGLISH_AUTO_ADD_SPACE, DEFAULT_TRUE);
        setBoolean(KEY_AUTO_SHOW_PUNCTUATIONS, DEFAULT_AUTO_SHOW_PUNCTUATIONS);
        setBoolean(KEY_KEY_PRESS_RHYTHM_SENSITIVE, DEFAULT_FALSE);
        setBoolean(KEY_MULTITAP_SHOW_CANDIDATE, DEFAULT_TRUE);

        // Association mode 1 and the cloud input 1 written below match the fallbacks that
        // backupSettings and getCloudInput use.
        setInt(KEY_ASSOCIATION_MODE, 1);
        setString(KEY_SELECTED_LANGUAGES, DEFAULT_LANG_KEYS_SET);
        setString(KEY_INPUT_LANGUAGE, DEFAULT_LANG_KEYS_SET);
        setInt(KEY_CH_INPUT_TYPE, DEFAULT_CH_INPUT_TYPE);
        setInt(KEY_EN_INPUT_TYPE, DEFAULT_EN_INPUT_TYPE);
        setInt(KEY_CH_INPUT_PREVIOUS_TYPE, DEFAULT_CH_INPUT_TYPE);
        setInt(KEY_EN_INPUT_PREVIOUS_TYPE, DEFAULT_EN_INPUT_TYPE);

        setInt(KEY_KEYBOARD_9KEYS_STYLE, DEFAULT_NINEKEYS_STYLE_MODE);

        // Re-saves the current default theme as the keyboard theme, stamped with
        // System.currentTimeMillis(), which also overwrites KEY_KEYBOARD_THEME_TIME.
        saveKeyboardTheme(getDefaultTheme(), System.currentTimeMillis());
        setBoolean(KEY_AUTO_UPDATE_HOTWORD, DEFAULT_AUTO_UPDATE_HOTWORD);
        setBoolean(KEY_QWERTY_ON, true);
        setInt(KEY_CLOUD_INPUT, 1);
        setInt(KEY_KEYBOARD_LAYOUT, 1);
        setInt(KEY_KEYBOARD_LAYOUT_KEEP_MODE, VALUE_KEEP_MODE_FULL_SCREEN);
        setBoolean(KEY_CHINESE_STROKE_INPUT_MODE, DEFAULT_CHINESE_STROKE_INPUT_MODE);
        setBoolean(KEY_LONGPRESS_DIGIT_KEYS_ENABLE, DEFAULT_LONGPRESS_DIGIT_KEYS_ENABLE);

        setBoolean(KEY_SCENE_SENSITIVE_STATUS, DEFAULT_TRUE);
        setBoolean(KEY_SCENE_SENSITIVE_EXPERIENCE_IMPROVEMENT, DEFAULT_TRUE);
        setBoolean(KEY_SCENE_SENSITIVE_AUTO_HINT, DEFAULT_FALSE);
        setBoolean(KEY_NIGHT_MODE, DEFAULT_FALSE);
        setBoolean(KEY_EXPRESSION_MODE, DEFAULT_TRUE);

        setInt(KEY_HANDWRITINGMODE, 0);
        setBoolean(KEY_PINYIN_FUZZY_STATE, DEFAULT_FALSE);
        setInt(KEY_PINYIN_FUZZY_VALUE, 0);
        setBoolean(KEY_MUSIC_KEYBOARD, DEFAULT_FALSE);
        setBoolean(KEY_TC_INPUT_SWITCHER_STATUS, DEFAULT_FALSE);
        setString(KEY_EMOJI_VERSION, DEFAULT_LANG_KEYS_SET);
        setBoolean(KEY_DELETE_KEY_CLEAR_ACTION_HINT_ON, true);

        setBoolean(KEY_CHECK_SWITCH_ON_CLEAR_KEY_HINT, true);

        setBoolean(KEY_VOICE_INPUT_AUTO_ADD_PUNCTUATION, DEFAULT_VOICE_PUCTUATION_SETTING);
        setBoolean(KEY_SWITCH_ON_SEARCH_SUGGESTIONS, DEFAULT_SEARCH_SUGGESTION);
        setBoolean(KEY_SEARCHBOX_HAS_BEEN_USED, DEFAULT_SEARCHBOX_UPDATED_NEWS_HINT);

        setInt(KEY_HINT_FOR_SEARCHBOX_HAS_UPDATED_NEWS, DEFAULT_INT_SEARCHBOX_HINT_COUNT);
        setInt(KEY_HINT_FOR_TOUTIAO_HAS_UPDATED_NEWS, DEFAULT_INT_TOUTIAO_HINT_COUNT);
        setBoolean(KEY_NEED_SHOW_MOVE_CURSOR_IDEN, DEFAULT_MOVE_CURSOR_HINT_SETTING);

        setBoolean(KEY_TOUTIAO_WEB_HAS_BEEN_USED, DEFAULT_TOUTIAO_UPDATED_NEWS_HINT);
        setBoolean(KEY_TRANSLATION_IS_INSTANT_MODE, DEFAULT_TRANSLATION_INSTANT_MODE);


        // Only the six base offset keys are zeroed, in the offset file; the min, max, diagonal and
        // candidate width offsets keep their values.
        resetOffsetPrefs();

        setUserExpImprove(DEFAULT_TRUE);
        setPinyinSelectSpellContinuously(DEFAULT_FALSE);

        // Writes the geek defaults and clears every geek cache. The display-status and use-status
        // keys written just after still read correctly, because clearGeekCaches has already nulled
        // their caches.
        resetGeekDefaults();

        setBoolean(KEY_GEEK_MODE_DISPLAY_STATUS, true);
        setBoolean(KEY_GEEK_MODE_USE_STATUS, false);
        setBoolean(KEY_ENGINEERING_MODE_STATUS, DEFAULT_FALSE);
        setBoolean(KEY_DISPLAY_MEMORY_STATUS_INFO, DEFAULT_FALSE);
        setBoolean(KEY_DISPLAY_INPUT_WORDS_COUNT, DEFAULT_FALSE);
        setBoolean(KEY_UMENG_PUSH_ENABLED, DEFAULT_TRUE);

        // These caches are nulled after the writes above so the getters reread the values just
        // stored.
        pinyinSpellContinuousCache = null;
        engineeringModeCache = null;
        displayMemoryCache = null;
        displayWordsCache = null;

        setBoolean(KEY_USE_EXP_HAS_DISPLAYED, DEFAULT_FALSE);
        setInt(KEY_THEME_UNREAD_COUNT, 0);

        // 习惯数据
        removeKey(KEY_HABIT_BACKUP_FOR_CLOUD);
        removeKey(KEY_HABIT_BACKUP_FOR_LOCAL);
        removeKey(KEY_HABIT_RESTORE);
        // The candidate word size, volume, vibration and handwrite values are reset here rather
        // than in resetGeekDefaults. Calling resetGeekDefaults alone therefore leaves them
        // unchanged.
        setInt(KEY_GEEK_MODE_CANDIDATE_WORD_SIZE, 20);
        setInt(KEY_GEEK_MODE_KEYBOARD_VOLUME, 0);
        setInt(KEY_GEEK_MODE_KEYBOARD_VIBRATE, 0);
        setInt(KEY_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS, 5);
        setInt(KEY_GEEK_MODE_HANDWRITE_PEN_UP_TIME, 500);
        setBoolean(KEY_GEEK_MODE_HANDWRITE_REGION_CHANGE_FLAG, true);
        setInt(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR, 0xff00a8ff);
        setInt(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR, 0xffffffff);
        setBoolean(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_USE_DEFAULT_COLOR, true);
        setBoolean(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_USE_DEFAULT_COLOR, true);
        // The correction keys are written directly, so unlike setCrcOnOff and
        // setQwertyCorrectionAdjust no Engine call is made; their caches are nulled below.
        setBoolean(KEY_CRC_ON_OFF_FLAG, true);
        setInt(KEY_QWERTY_INPUT_CORRECTION_ADJUST, 2);
        setBoolean(KEY_SPACE_KEY_SELECT_ASSOCIATE_WORD, false);

        setBoolean(KEY_TOOL_SORT_SELLECT_ALL, false);

        // Nulled after every write above so the next getter call rereads; the hint counters return
        // to 0 as well.
        vibrateOnCache = null;
        soundOnCache = null;
        nightModeCache = null;
        expressionModeCache = null;
        geekCandidateWordSizeCache = null;
        geekKeyboardVolumeCache = null;
        geekKeyboardVibrateCache = null;
        geekHandwriteLightColorCache = null;
        geekHandwriteDeepColorCache = null;
        geekPenUpTimeCache = null;
        geekPaintThicknessCache = null;
        geekHandwriteRegionCache = null;
        geekHandwriteLightDefaultCache = null;
        geekHandwriteDeepDefaultCache = null;
        // The pending flags go back to null, which their getters read as false.
        pendingFlagB = null;
        pendingFlagA = null;
        crcOnOffCache = null;
        qwertyCorrectionCache = null;
        spaceAssociateCache = null;
        deleteClearHintCache = null;
        deleteClearHintCounter = 0;
        checkSwitchClearCache = null;
        checkSwitchClearCounter = 0;
        searchboxUsedCache = null;
        toutiaoWebCache = null;
        voicePunctuationCache = null;
        searchSuggestionsCache = null;
        searchboxHintCache = null;
        toutiaoHintCache = null;
        translationInstantCache = null;
        moveCursorIdenCache = null;
        moveCursorIdenCounter = 0;
        // A reset sets tempFlag to true instead of clearing it.
        tempFlag = true;
        signInStateCache = null;

        String emptyPath = "";
        // The storage path is kept in CacheUtils, not the default preferences, so it is cleared
        // there.
        CacheUtils.putString(ContextHolder.getAppContext(), "public_storage_path", emptyPath);
    }

    private static void resetOffsetPrefs() {
        setOffsetPref(KEY_OFFSET, 0);
        setOffsetPref(KEY_LANDSCAPE_OFFSET, 0);
        setOffsetPref(KEY_WIDTHOFFSET, 0);
        setOffsetPref(KEY_LANDSCAPE_WIDTH_OFFSET, 0);
        setOffsetPref(KEY_WIDTHRIGHTOFFSET, 0);
        setOffsetPref(KEY_LANDSCAPE_WIDTH_RIGHT_OFFSET, 0);
    }

    private static void setOffsetPref(String key, int defaultValue) {
        // Writes to the separate "offset" file, named by KEY_OFFSET's string; commit() makes each
        // write synchronous. This is the same store that setOffsetInt and getOffsetInt use.
        SharedPreferences prefs = AppContext.context.getSharedPreferences(KEY_OFFSET, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, defaultValue);
        edit.commit();
    }

    /**
     * Writes defaults for many geek switches and values, plus KEY_DOUBLE_ROW_CANDIDATE_DISPLAY,
     * then clears the geek caches so the getters reread them. The use and display status, key
     * alpha and handwrite values are not written here.
     */
    public static void resetGeekDefaults() {
        setBoolean(KEY_GEEK_MODE_KEYBOARD_FONT_CN, false);
        setBoolean(KEY_GEEK_MODE_KEYBOARD_FONT_EN, false);
        setBoolean(KEY_GEEK_MODE_KEYBOARD_LETTER_CAPTIAL_SETTING, true);
        // Written with setInt, so unlike setGeekNightModeBlack this applies nothing to drawables.
        setInt(KEY_GEEK_MODE_NIGHT_MODE_BLACK_VALUE, 60);
        setBoolean(KEY_GEEK_MODE_ASO_AND_AUTO_PUNCTUATION_DISPLAY, true);
        setBoolean(KEY_GEEK_MODE_GENERAL_REGION_CHANGE_FLAG, true);
        setBoolean(KEY_GEEK_MODE_CANDIDATE_REGION_CHANGE_FLAG, true);
        setBoolean(KEY_GEEK_MODE_KEYBOARD_REGION_CHANGE_FLAG, true);
        setBoolean(KEY_GEEK_MODE_ANIMATION_REGION_CHANGE_FLAG, true);
        setBoolean(KEY_GEEK_MODE_DISPLAY_STYLE, true);
        setInt(KEY_GEEK_MODE_EMOJI_SIZE_ADJUST, 2);
        setBoolean(KEY_GEEK_MODE_CLOUD_EXP, false);
        setBoolean(KEY_DOUBLE_ROW_CANDIDATE_DISPLAY, false);
        setBoolean(KEY_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE, true);
        setBoolean(KEY_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE, true);
        setBoolean(KEY_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE, false);
        setBoolean(KEY_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL, true);
        setBoolean(KEY_GEEK_MODE_SHOW_GIF_ASSOCIATON_CANDIDATE, true);
        setBoolean(KEY_GEEK_MODE_HIDE_LEFT_VERT_CANDIDATE, false);
        setBoolean(KEY_GEEK_MODE_HIDE_0_KEY, false);
        setBoolean(KEY_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL, false);
        setBoolean(KEY_GEEK_MODE_HIDE_9_KEY_FAST_SYMBOL, false);
        setBoolean(KEY_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT, true);
        setBoolean(KEY_GEEK_MODE_YZYJ_AS_CLEAR, true);
        setInt(KEY_GEEK_MODE_CLOUD_TRIGGER_SPEED, 20);
        setInt(KEY_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH, 4);
        setInt(KEY_GEEK_MODE_QUERY_SEARCH_CLOUD_TRIGGER_PINYIN_LENGTH, 1);
        setInt(KEY_GEEK_MODE_KEYBOARD_FONT_SIZE, 20);
        setInt(KEY_GEEK_MODE_STAR_TOTATE_SPEED, 2);
        setInt(KEY_GEEK_MODE_STAR_MAX_NUM, 3);
        setInt(KEY_GEEK_MODE_STAR_ROTATE_ANGLE, 340);
        clearGeekCaches();
    }

    /**
     * Clears every geek cache, doubleRowCache and the correction caches. restoreSettings calls this so that restored geek
     * values are reread.
     */
    private static void clearGeekCaches() {
        geekUseStatusCache = null;
        geekCaptialCache = null;
        geekAsoPunctuationCache = null;
        geekDisplayStatusCache = null;
        geekEmojiSizeCache = null;
        geekGeneralRegionCache = null;
        geekCandidateRegionCache = null;
        geekKeyboardRegionCache = null;
        geekDisplayStyleCache = null;
        geekAssociationSymbolCache = null;
        geekFontCnCache = null;
        geekFontEnCache = null;
        geekHideLeftVertCache = null;
        geekHide0KeyCache = null;
        geekHide26Cache = null;
        geekHide9Cache = null;
        geekOpen26PromptCache = null;
        geekDoubleCandidateCache = null;
        geekEmojiCandidateCache = null;
        geekEmojiWordCandidateCache = null;
        geekGifAssociationCache = null;
        geekCloudExpCache = null;
        geekNightBlackCache = null;
        geekAnimationRegionCache = null;
        geekKeyboardFontSizeCache = null;
        geekStarRotateSpeedCache = null;
        geekStarMaxNumCache = null;
        geekStarAngleCache = null;
        geekCloudSpeedCache = null;
        geekCloudPinyinLengthCache = null;
        geekQuerySearchPinyinLengthCache = null;
        doubleRowCache = null;
        geekCandidateWordSizeCache = null;
        geekKeyboardVolumeCache = null;
        geekKeyboardVibrateCache = null;
        geekHandwriteLightColorCache = null;
        geekHandwriteDeepColorCache = null;
        geekPenUpTimeCache = null;
        geekPaintThicknessCache = null;
        geekHandwriteRegionCache = null;
        geekHandwriteLightDefaultCache = null;
        geekHandwriteDeepDefaultCache = null;
        geekKeyAlphaCache = null;
        // The correction caches are cleared here too, so isCrcOn and getQwertyCorrectionAdjust
        // reread restored values; the native engine is not updated by clearing them.
        crcOnOffCache = null;
        qwertyCorrectionCache = null;
    }

    /**
     * Writes a fixed subset of settings to backupFile as a JSON array of three one-key objects,
     * [{"boolean":{...}},{"int":{...}},{"string":{...}}], the shape restoreSettings expects. Each
     * value is read with the getter's default, so a key never set is saved as that default and
     * becomes explicit after a restore. Returns false if the folder can't be created or anything
     * throws; otherwise it returns FileUtils.writeFile's result.
     */
    public static boolean backupSettings() {
        JSONArray globalArray = new JSONArray();

        // 保存残余boolean数值
        JSONObject booleanJSONObject = new JSONObject();
        JSONObject booleanJSONObject2 = new JSONObject();
        try {
            // mkdirs() is tried only when the folder is missing, and its failure ends the backup
            // before any JSON is built.
            File backupPath = new File(backupDir);
            if (!backupPath.exists()) {
                if (!backupPath.mkdirs()) {
                    return false;
                }
            }
            // The defaults here mirror the getters, for example true for KEY_EXPRESSION_MODE and
            // false for KEY_SOUND_ON. A getter whose default changes needs the same change here,
            // or a key that was never set is saved with the old value.
            booleanJSONObject.put(SettingsStore.KEY_NIGHT_MODE, getBoolean(SettingsStore.KEY_NIGHT_MODE, SettingsStore.DEFAULT_FALSE));
            booleanJSONObject.put(SettingsStore.KEY_EXPRESSION_MODE, getBoolean(SettingsStore.KEY_EXPRESSION_MODE, SettingsStore.DEFAULT_TRUE));
            booleanJSONObject.put(SettingsStore.KEY_SOUND_ON, getBoolean(SettingsStore.KEY_SOUND_ON, SettingsStore.DEFAULT_FALSE));
            booleanJSONObject.put(SettingsStore.KEY_VIBRATE_ON, getBoolean(SettingsStore.KEY_VIBRATE_ON, SettingsStore.DEFAULT_FALSE));
            booleanJSONObject.put(SettingsStore.KEY_SCENE_SENSITIVE_STATUS, getBoolean(SettingsStore.KEY_SCENE_SENSITIVE_STATUS, SettingsStore.DEFAULT_TRUE));
            booleanJSONObject.put(SettingsStore.KEY_SCENE_SENSITIVE_EXPERIENCE_IMPROVEMENT, getBoolean(SettingsStore.KEY_SCENE_SENSITIVE_EXPERIENCE_IMPROVEMENT, SettingsStore.DEFAULT_TRUE));
            booleanJSONObject.put(SettingsStore.KEY_SCENE_SENSITIVE_AUTO_HINT, getBoolean(SettingsStore.KEY_SCENE_SENSITIVE_AUTO_HINT, SettingsStore.DEFAULT_FALSE));
            booleanJSONObject.put(SettingsStore.KEY_AUTO_CAP, getBoolean(SettingsStore.KEY_AUTO_CAP, SettingsStore.DEFAULT_TRUE));
            booleanJSONObject.put(SettingsStore.KEY_SMART_ENGLISH_AUTO_ADD_SPACE, getBoolean(SettingsStore.KEY_SMART_ENGLISH_AUTO_ADD_SPACE, SettingsStore.DEFAULT_TRUE));
            booleanJSONObject.put(SettingsStore.KEY_AUTO_SHOW_PUNCTUATIONS, getBoolean(SettingsStore.KEY_AUTO_SHOW_PUNCTUATIONS, SettingsStore.DEFAULT_TRUE));
            booleanJSONObject.put(SettingsStore.KEY_KEY_PRESS_RHYTHM_SENSITIVE, getBoolean(SettingsStore.KEY_KEY_PRESS_RHYTHM_SENSITIVE, SettingsStore.DEFAULT_FALSE));
            booleanJSONObject.put(SettingsStore.KEY_PINYIN_FUZZY_STATE, getBoolean(SettingsStore.KEY_PINYIN_FUZZY_STATE, SettingsStore.DEFAULT_FALSE));
            booleanJSONObject.put(SettingsStore.KEY_USER_EXP_IMPROVE_PLANS_SWTICH, getBoolean(SettingsStore.KEY_USER_EXP_IMPROVE_PLANS_SWTICH, DEFAULT_TRUE));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_USE_STATUS, getBoolean(SettingsStore.KEY_GEEK_MODE_USE_STATUS, DEFAULT_FALSE));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_PREVIEW_REQUEST, getBoolean(SettingsStore.KEY_GEEK_MODE_PREVIEW_REQUEST, DEFAULT_FALSE));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_DISPLAY_STATUS, getBoolean(SettingsStore.KEY_GEEK_MODE_DISPLAY_STATUS, DEFAULT_TRUE));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_GENERAL_REGION_CHANGE_FLAG, getBoolean(KEY_GEEK_MODE_GENERAL_REGION_CHANGE_FLAG, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_CANDIDATE_REGION_CHANGE_FLAG, getBoolean(KEY_GEEK_MODE_CANDIDATE_REGION_CHANGE_FLAG, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_KEYBOARD_REGION_CHANGE_FLAG, getBoolean(KEY_GEEK_MODE_KEYBOARD_REGION_CHANGE_FLAG, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_HANDWRITE_REGION_CHANGE_FLAG, getBoolean(KEY_GEEK_MODE_HANDWRITE_REGION_CHANGE_FLAG, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_ANIMATION_REGION_CHANGE_FLAG, getBoolean(KEY_GEEK_MODE_ANIMATION_REGION_CHANGE_FLAG, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_KEYBOARD_FONT_CN, getBoolean(KEY_GEEK_MODE_KEYBOARD_FONT_CN, false));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_KEYBOARD_FONT_EN, getBoolean(KEY_GEEK_MODE_KEYBOARD_FONT_EN, false));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_KEYBOARD_LETTER_CAPTIAL_SETTING, getBoolean(KEY_GEEK_MODE_KEYBOARD_LETTER_CAPTIAL_SETTING, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_ASO_AND_AUTO_PUNCTUATION_DISPLAY, getBoolean(KEY_GEEK_MODE_ASO_AND_AUTO_PUNCTUATION_DISPLAY, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_USE_DEFAULT_COLOR, getBoolean(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_USE_DEFAULT_COLOR, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_USE_DEFAULT_COLOR, getBoolean(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_USE_DEFAULT_COLOR, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_CANDIDATE_LIGHT_THEME_USE_DEFAULT_COLOR, getBoolean(KEY_GEEK_MODE_CANDIDATE_LIGHT_THEME_USE_DEFAULT_COLOR, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_CANDIDATE_DEEP_THEME_USE_DEFALUT_COLOR, getBoolean(KEY_GEEK_MODE_CANDIDATE_DEEP_THEME_USE_DEFALUT_COLOR, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_DISPLAY_STYLE, getBoolean(KEY_GEEK_MODE_DISPLAY_STYLE, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_CLOUD_EXP, getBoolean(SettingsStore.KEY_GEEK_MODE_CLOUD_EXP, false));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE, getBoolean(KEY_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE, getBoolean(SettingsStore.KEY_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE, getBoolean(SettingsStore.KEY_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE, false));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL, getBoolean(KEY_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_SHOW_GIF_ASSOCIATON_CANDIDATE, getBoolean(KEY_GEEK_MODE_SHOW_GIF_ASSOCIATON_CANDIDATE, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_HIDE_LEFT_VERT_CANDIDATE, getBoolean(KEY_GEEK_MODE_HIDE_LEFT_VERT_CANDIDATE, false));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_HIDE_0_KEY, getBoolean(KEY_GEEK_MODE_HIDE_0_KEY, false));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL, getBoolean(KEY_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL, false));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_HIDE_9_KEY_FAST_SYMBOL, getBoolean(KEY_GEEK_MODE_HIDE_9_KEY_FAST_SYMBOL, false));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT, getBoolean(KEY_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT, true));
            booleanJSONObject.put(SettingsStore.KEY_GEEK_MODE_YZYJ_AS_CLEAR, getBoolean(SettingsStore.KEY_GEEK_MODE_YZYJ_AS_CLEAR, true));
            booleanJSONObject.put(SettingsStore.KEY_DOUBLE_ROW_CANDIDATE_DISPLAY, getBoolean(KEY_DOUBLE_ROW_CANDIDATE_DISPLAY, false));
            booleanJSONObject.put(SettingsStore.KEY_HABIT_BACKUP_FOR_CLOUD, getBoolean(SettingsStore.KEY_HABIT_BACKUP_FOR_CLOUD, true));
            booleanJSONObject.put(SettingsStore.KEY_HABIT_BACKUP_FOR_LOCAL, getBoolean(SettingsStore.KEY_HABIT_BACKUP_FOR_LOCAL, true));
            booleanJSONObject.put(SettingsStore.KEY_AUTO_UPDATE_HOTWORD, getBoolean(SettingsStore.KEY_AUTO_UPDATE_HOTWORD, true));
            booleanJSONObject.put(SettingsStore.KEY_TC_INPUT_SWITCHER_STATUS, getBoolean(SettingsStore.KEY_TC_INPUT_SWITCHER_STATUS, false));
            booleanJSONObject.put(SettingsStore.KEY_CRC_ON_OFF_FLAG, getBoolean(SettingsStore.KEY_CRC_ON_OFF_FLAG, true));
            booleanJSONObject.put(SettingsStore.KEY_SPACE_KEY_SELECT_ASSOCIATE_WORD, getBoolean(SettingsStore.KEY_SPACE_KEY_SELECT_ASSOCIATE_WORD, false));
            booleanJSONObject.put(SettingsStore.KEY_TOOL_SORT_SELLECT_ALL, getBoolean(SettingsStore.KEY_TOOL_SORT_SELLECT_ALL, false));
            booleanJSONObject.put(SettingsStore.KEY_DELETE_KEY_CLEAR_ACTION_HINT_ON, getBoolean(SettingsStore.KEY_DELETE_KEY_CLEAR_ACTION_HINT_ON, true));
            booleanJSONObject.put(SettingsStore.KEY_CHECK_SWITCH_ON_CLEAR_KEY_HINT, getBoolean(SettingsStore.KEY_CHECK_SWITCH_ON_CLEAR_KEY_HINT, true));
            booleanJSONObject.put(SettingsStore.KEY_VOICE_INPUT_AUTO_ADD_PUNCTUATION, getBoolean(SettingsStore.KEY_VOICE_INPUT_AUTO_ADD_PUNCTUATION, DEFAULT_VOICE_PUCTUATION_SETTING));
            booleanJSONObject.put(SettingsStore.KEY_SWITCH_ON_SEARCH_SUGGESTIONS, getBoolean(SettingsStore.KEY_SWITCH_ON_SEARCH_SUGGESTIONS, DEFAULT_SEARCH_SUGGESTION));
            booleanJSONObject.put(SettingsStore.KEY_SEARCHBOX_HAS_BEEN_USED, getBoolean(SettingsStore.KEY_SEARCHBOX_HAS_BEEN_USED, DEFAULT_SEARCHBOX_UPDATED_NEWS_HINT));
            booleanJSONObject.put(SettingsStore.KEY_NEED_SHOW_MOVE_CURSOR_IDEN, getBoolean(SettingsStore.KEY_NEED_SHOW_MOVE_CURSOR_IDEN, DEFAULT_MOVE_CURSOR_HINT_SETTING));
            booleanJSONObject.put(SettingsStore.KEY_TOUTIAO_WEB_HAS_BEEN_USED, getBoolean(SettingsStore.KEY_TOUTIAO_WEB_HAS_BEEN_USED, DEFAULT_TOUTIAO_UPDATED_NEWS_HINT));
            booleanJSONObject.put(SettingsStore.KEY_UMENG_PUSH_ENABLED, getBoolean(SettingsStore.KEY_UMENG_PUSH_ENABLED, DEFAULT_TRUE));
            booleanJSONObject.put(SettingsStore.KEY_TRANSLATION_IS_INSTANT_MODE, getBoolean(KEY_TRANSLATION_IS_INSTANT_MODE, DEFAULT_TRANSLATION_INSTANT_MODE));
            booleanJSONObject2.put("boolean", booleanJSONObject);
            globalArray.put(booleanJSONObject2);

            // 保存残留Int数值
            JSONObject intJSONObject = new JSONObject();
            JSONObject intJSONObject2 = new JSONObject();
            intJSONObject.put(SettingsStore.KEY_CLOUD_INPUT, getInt(SettingsStore.KEY_CLOUD_INPUT, 1));

            // Offset values come from the offset file through getOffsetInt, defaulting to 0, but
            // they sit in the same "int" group as ordinary ints. restoreSettings uses offsetKeys
            // to send them back to the offset file.
            intJSONObject.put(SettingsStore.KEY_OFFSET, getOffsetInt(SettingsStore.KEY_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_WIDTHOFFSET, getOffsetInt(SettingsStore.KEY_WIDTHOFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_WIDTH_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_WIDTH_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_WIDTHRIGHTOFFSET, getOffsetInt(SettingsStore.KEY_WIDTHRIGHTOFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_WIDTH_RIGHT_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_WIDTH_RIGHT_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_HEIGHTMINXOFFSET, getOffsetInt(SettingsStore.KEY_HEIGHTMINXOFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_HEIGHTMAXXOFFSET, getOffsetInt(SettingsStore.KEY_HEIGHTMAXXOFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_HEIGHT_MIN_X_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_HEIGHT_MIN_X_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_HEIGHT_MAX_X_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_HEIGHT_MAX_X_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_HEIGHTMINYOFFSET, getOffsetInt(SettingsStore.KEY_HEIGHTMINYOFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_HEIGHTMAXYOFFSET, getOffsetInt(SettingsStore.KEY_HEIGHTMAXYOFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_HEIGHT_MIN_Y_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_HEIGHT_MIN_Y_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_HEIGHT_MAX_Y_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_HEIGHT_MAX_Y_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LEFTWIDTHMINOFFSET, getOffsetInt(SettingsStore.KEY_LEFTWIDTHMINOFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LEFTWIDTHMAXOFFSET, getOffsetInt(SettingsStore.KEY_LEFTWIDTHMAXOFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_LEFT_WIDTH_MIN_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_LEFT_WIDTH_MIN_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_LEFT_WIDTH_MAX_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_LEFT_WIDTH_MAX_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LEFTWIDTHMINYOFFSET, getOffsetInt(SettingsStore.KEY_LEFTWIDTHMINYOFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LEFTWIDTHMAXYOFFSET, getOffsetInt(SettingsStore.KEY_LEFTWIDTHMAXYOFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_LEFT_WIDTH_MIN_Y_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_LEFT_WIDTH_MIN_Y_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_LEFT_WIDTH_MAX_Y_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_LEFT_WIDTH_MAX_Y_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_RIGHTWIDTHMINOFFSET, getOffsetInt(SettingsStore.KEY_RIGHTWIDTHMINOFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_RIGHTWIDTHMAXOFFSET, getOffsetInt(SettingsStore.KEY_RIGHTWIDTHMAXOFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_RIGHT_WIDTH_MIN_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_RIGHT_WIDTH_MIN_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_RIGHT_WIDTH_MAX_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_RIGHT_WIDTH_MAX_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_RIGHTWIDTHMINYOFFSET, getOffsetInt(SettingsStore.KEY_RIGHTWIDTHMINYOFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_RIGHTWIDTHMAXYOFFSET, getOffsetInt(SettingsStore.KEY_RIGHTWIDTHMAXYOFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_RIGHT_WIDTH_MIN_Y_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_RIGHT_WIDTH_MIN_Y_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_RIGHT_WIDTH_MAX_Y_OFFSET, getOffsetInt(SettingsStore.KEY_LANDSCAPE_RIGHT_WIDTH_MAX_Y_OFFSET, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST, getOffsetInt(SettingsStore.KEY_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST, getOffsetInt(SettingsStore.KEY_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST, getOffsetInt(SettingsStore.KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST, getOffsetInt(SettingsStore.KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST, getOffsetInt(SettingsStore.KEY_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST, getOffsetInt(SettingsStore.KEY_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST, getOffsetInt(SettingsStore.KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST, getOffsetInt(SettingsStore.KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_DIAGONAL_SCAL_MIN_Y_OFFEST, getOffsetInt(SettingsStore.KEY_DIAGONAL_SCAL_MIN_Y_OFFEST, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_DIAGONAL_SCAL_MAX_Y_OFFEST, getOffsetInt(SettingsStore.KEY_DIAGONAL_SCAL_MAX_Y_OFFEST, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_DIAGONAL_SCAL_MIN_Y_OFFEST, getOffsetInt(SettingsStore.KEY_LANDSCAPE_DIAGONAL_SCAL_MIN_Y_OFFEST, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_DIAGONAL_SCAL_MAX_Y_OFFEST, getOffsetInt(SettingsStore.KEY_LANDSCAPE_DIAGONAL_SCAL_MAX_Y_OFFEST, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH, getOffsetInt(SettingsStore.KEY_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_LANDSCAPE_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH, getOffsetInt(SettingsStore.KEY_LANDSCAPE_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));

            intJSONObject.put(SettingsStore.KEY_CH_INPUT_TYPE, getInt(SettingsStore.KEY_CH_INPUT_TYPE, SettingsStore.DEFAULT_CH_INPUT_TYPE));
            intJSONObject.put(SettingsStore.KEY_CH_INPUT_PREVIOUS_TYPE, getInt(SettingsStore.KEY_CH_INPUT_PREVIOUS_TYPE, SettingsStore.DEFAULT_CH_INPUT_TYPE));
            intJSONObject.put(SettingsStore.KEY_EN_INPUT_TYPE, getInt(SettingsStore.KEY_EN_INPUT_TYPE, DEFAULT_EN_INPUT_TYPE));
            intJSONObject.put(SettingsStore.KEY_EN_INPUT_PREVIOUS_TYPE, getInt(SettingsStore.KEY_EN_INPUT_PREVIOUS_TYPE, DEFAULT_EN_INPUT_TYPE));

            intJSONObject.put(SettingsStore.KEY_ASSOCIATION_MODE, getInt(SettingsStore.KEY_ASSOCIATION_MODE, 1));
            intJSONObject.put(SettingsStore.KEY_PINYIN_FUZZY_VALUE, getInt(SettingsStore.KEY_PINYIN_FUZZY_VALUE, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));

            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_CANDIDATE_WORD_SIZE, getInt(KEY_GEEK_MODE_CANDIDATE_WORD_SIZE, 20));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_KEYBOARD_VOLUME, getInt(SettingsStore.KEY_GEEK_MODE_KEYBOARD_VOLUME, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_KEYBOARD_VIBRATE, getInt(SettingsStore.KEY_GEEK_MODE_KEYBOARD_VIBRATE, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_KEYBOARD_FONT_SIZE, getInt(SettingsStore.KEY_GEEK_MODE_KEYBOARD_FONT_SIZE, 20));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_NIGHT_MODE_BLACK_VALUE, getInt(SettingsStore.KEY_GEEK_MODE_NIGHT_MODE_BLACK_VALUE, 60));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR, getInt(SettingsStore.KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR, 0xff00a8ff));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR, getInt(SettingsStore.KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR, 0xffffffff));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS, getInt(SettingsStore.KEY_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS, 5));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_HANDWRITE_PEN_UP_TIME, getInt(SettingsStore.KEY_GEEK_MODE_HANDWRITE_PEN_UP_TIME, 500));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_CLOUD_TRIGGER_SPEED, getInt(SettingsStore.KEY_GEEK_MODE_CLOUD_TRIGGER_SPEED, 20));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH, getInt(SettingsStore.KEY_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH, 4));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_QUERY_SEARCH_CLOUD_TRIGGER_PINYIN_LENGTH, getInt(SettingsStore.KEY_GEEK_MODE_QUERY_SEARCH_CLOUD_TRIGGER_PINYIN_LENGTH, 1));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_CANDIDATE_LIGHT_THEME_COLOR, getInt(SettingsStore.KEY_GEEK_MODE_CANDIDATE_LIGHT_THEME_COLOR, SettingsStore.DEFAULT_COLOR_GEEK_MODE_CANDIDATE_COLOR_LIGHT));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_CANDIDATE_DEEP_THEME_COLOR, getInt(SettingsStore.KEY_GEEK_MODE_CANDIDATE_DEEP_THEME_COLOR, SettingsStore.DEFAULT_COLOR_GEEK_MODE_CANDIDATE_COLOR_DEEP));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_KEY_ALPHA, getInt(SettingsStore.KEY_GEEK_MODE_KEY_ALPHA, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_KEYBOARD_BACKGROUD_COLOR, getInt(SettingsStore.KEY_GEEK_MODE_KEYBOARD_BACKGROUD_COLOR, 0xff00c8ff));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_KEYBOARD_BACKGROUND_MASK_COLOR, getInt(SettingsStore.KEY_GEEK_MODE_KEYBOARD_BACKGROUND_MASK_COLOR, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_STAR_TOTATE_SPEED, getInt(SettingsStore.KEY_GEEK_MODE_STAR_TOTATE_SPEED, 2));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_STAR_MAX_NUM, getInt(SettingsStore.KEY_GEEK_MODE_STAR_MAX_NUM, 3));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_STAR_ROTATE_ANGLE, getInt(SettingsStore.KEY_GEEK_MODE_STAR_ROTATE_ANGLE, 340));
            intJSONObject.put(SettingsStore.KEY_GEEK_MODE_EMOJI_SIZE_ADJUST, getInt(SettingsStore.KEY_GEEK_MODE_EMOJI_SIZE_ADJUST, 2));
            intJSONObject.put(SettingsStore.KEY_HANDWRITINGMODE, getInt(SettingsStore.KEY_HANDWRITINGMODE, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_HABIT_RESTORE, getInt(SettingsStore.KEY_HABIT_RESTORE, SettingsStore.DEFAULT_INT_GUIDE_FUNCTION_DISPLAY_VERSION));
            intJSONObject.put(SettingsStore.KEY_QWERTY_INPUT_CORRECTION_ADJUST, getInt(SettingsStore.KEY_QWERTY_INPUT_CORRECTION_ADJUST, 2));

            intJSONObject.put(SettingsStore.KEY_HINT_FOR_SEARCHBOX_HAS_UPDATED_NEWS, getInt(SettingsStore.KEY_HINT_FOR_SEARCHBOX_HAS_UPDATED_NEWS, SettingsStore.DEFAULT_INT_SEARCHBOX_HINT_COUNT));
            intJSONObject.put(SettingsStore.KEY_HINT_FOR_TOUTIAO_HAS_UPDATED_NEWS, getInt(SettingsStore.KEY_HINT_FOR_TOUTIAO_HAS_UPDATED_NEWS, SettingsStore.DEFAULT_INT_TOUTIAO_HINT_COUNT));
            intJSONObject2.put("int", intJSONObject);
            globalArray.put(intJSONObject2);

            // 保存残留String数值
            JSONObject stringJSONObject = new JSONObject();
            JSONObject stringJSONObject2 = new JSONObject();
            stringJSONObject.put(SettingsStore.KEY_INPUT_LANGUAGE, getString(SettingsStore.KEY_INPUT_LANGUAGE, SettingsStore.DEFAULT_LANG_KEYS_SET));
            stringJSONObject.put(SettingsStore.KEY_SELECTED_LANGUAGES, getString(SettingsStore.KEY_SELECTED_LANGUAGES, SettingsStore.DEFAULT_LANG_KEYS_SET));
            // public_storage_path is kept through CacheUtils, not the default preferences. On
            // restore it goes back into the CacheUtils store, under the same key name.
            String storageString = CacheUtils.getString(ContextHolder.getAppContext(), "public_storage_path", "");
            stringJSONObject.put("public_storage_path", storageString);
            stringJSONObject.put(SettingsStore.KEY_EMOJI_VERSION, getString(SettingsStore.KEY_EMOJI_VERSION, SettingsStore.DEFAULT_LANG_KEYS_SET));
            stringJSONObject2.put("string", stringJSONObject);
            globalArray.put(stringJSONObject2);

            // The whole array is written as one string.
            return FileUtils.writeFile(backupFile, globalArray.toString());

        } catch (Exception e) {
            // Any JSON or file exception yields false; by then the backup folder may already have
            // been created.
            return false;
        }

    }

    /**
     * Restores what backupSettings wrote. The file must hold a JSON array of objects, and each
     * object holds one group key ("boolean", "int" or "string") that maps to a flat object of pref
     * keys and values. It returns false when the path is null, the file is missing, the file is
     * empty, or parsing fails. Values are written as they are read, so a failure partway through
     * leaves every key written before it in place. Whether it succeeds or fails, the in-memory
     * caches are cleared at the end so their getters reread the restored values.
     */
    public static boolean restoreSettings(String restoreFile) {
        // These early returns come before the try, so on them the caches are not cleared.
        if (restoreFile == null)
            return false;

        if (!new File(restoreFile).exists())
            return false;

        String json = FileUtils.readFile(restoreFile);
        if (json == null || json.length() == 0) {
            return false;
        }

        try {
            // The outer loop walks the array elements; each element's own keys are the group
            // names.
            JSONArray globalArray = new JSONArray(json);
            JSONObject subJObject = new JSONObject();

            for (int i = 0; i < globalArray.length(); i++) {
                subJObject = globalArray.getJSONObject(i);
                Iterator<String> iterator = subJObject.keys();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    if (next.equals("boolean")) {
                        // subJObject is reassigned to the inner group object, but iterator still
                        // walks the keys of the outer element it was created from. Each element
                        // written by backupSettings holds one group key, so the loop ends after
                        // that group.
                        subJObject = subJObject.getJSONObject(next);
                        Iterator<String> iterator2 = subJObject.keys();
                        while (iterator2.hasNext()) {
                            next = iterator2.next();
                            // org.json's getBoolean accepts a boolean or the strings "true" and
                            // "false" and throws for anything else. A throw aborts the rest of the
                            // restore.
                            setBoolean(next, subJObject.getBoolean(next));
                        }
                    } else if (next.equals("int")) {
                        subJObject = subJObject.getJSONObject(next);
                        Iterator<String> iterator2 = subJObject.keys();
                        while (iterator2.hasNext()) {
                            next = iterator2.next();
                            // Keys listed in offsetKeys go to the offset file through
                            // setOffsetInt; all other ints go to the default preferences.
                            if (offsetKeys.get(next) == null) {
                                setInt(next, subJObject.getInt(next));
                            } else {
                                setOffsetInt(next, subJObject.getInt(next));
                            }
                        }
                    } else if (next.equals("string")) {
                        subJObject = subJObject.getJSONObject(next);
                        Iterator<String> iterator2 = subJObject.keys();
                        while (iterator2.hasNext()) {
                            next = iterator2.next();
                            // public_storage_path goes back into the CacheUtils store that
                            // backupSettings read it from; other strings go through setString,
                            // which commits synchronously.
                            if (next.equals("public_storage_path")) {
                                CacheUtils.putString(ContextHolder.getAppContext(), next, subJObject.getString(next));
                            } else {
                                setString(next, subJObject.getString(next));
                            }
                        }
                    } else {
                        // An unknown group name stops scanning this element's keys, and the outer
                        // loop moves on to the next element.
                        break;
                    }
                }
            }
            // Returns true even when an element was passed over by the break above.
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // 清空极简缓存
            clearGeekCaches();
            // Only the caches listed in clearGeekCaches and clearValueCaches are reset. A cache
            // listed in neither, such as searchboxHintCache, keeps its value after a restore.
            clearValueCaches();
        }
    }

    /** Clears the caches of the other switches (night mode, sound, vibration, ...). */
    private static void clearValueCaches() {
        nightModeCache = null;
        expressionKeyboardCache = null;
        zmojiKeyboardCache = null;
        expressionModeCache = null;
        soundOnCache = null;
        appSensitiveCache = null;
        gifOnOffHintCache = null;
        topAnimationCache = null;
        assistantAllCache = null;
        vibrateOnCache = null;
        userExpImproveCache = null;
        engineeringModeCache = null;
        displayMemoryCache = null;
        displayWordsCache = null;
        pinyinSpellContinuousCache = null;
        deleteClearHintCache = null;
        checkSwitchClearCache = null;
        blossomTextCache = null;
        assistantPhraseCache = null;
        goldTaskCache = null;
    }

    public static void setOffsetInt(String key, int value) {
        // Offset values live in a private preferences file named by KEY_OFFSET's string, separate
        // from getPrefs(). commit() writes synchronously, so each restored offset is on disk
        // before the next.
        SharedPreferences prefs = AppContext.context.getSharedPreferences(KEY_OFFSET, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int getOffsetInt(String key, int DEFAULT_INT) {
        SharedPreferences prefs = AppContext.context.getSharedPreferences(KEY_OFFSET, Context.MODE_PRIVATE);
        // Returns DEFAULT_INT when the key is absent from the offset file; backupSettings passes 0
        // for every offset key.
        return prefs.getInt(key, DEFAULT_INT);
    }

    private static Boolean blossomTextCache = null;

    public static boolean isBlossomTextOn() {
        if (blossomTextCache == null) {
            blossomTextCache = getBoolean(KEY_BLOSSOM_TEXT_SWITCH, false);
        }
        return blossomTextCache;
    }

    public static void setBlossomTextOn(boolean on) {
        blossomTextCache = on;
        setBoolean(KEY_BLOSSOM_TEXT_SWITCH, on);
    }

    private static Boolean assistantPhraseCache = null;

    public static void setAssistantPhrase(boolean on) {
        assistantPhraseCache = on;
        setBoolean(KEY_ASSISTANT_PHRASE_SWITCH, on);
    }

    public static boolean isAssistantPhrase() {
        if (assistantPhraseCache == null) {
            assistantPhraseCache = getBoolean(KEY_ASSISTANT_PHRASE_SWITCH, true);
        }
        return assistantPhraseCache;
    }

    private static Boolean goldTaskCache = null;

    public static void setGoldTaskOn(boolean on) {
        goldTaskCache = on;
        // Mirrored into CacheUtils' process store before the preference write, so both hold the
        // same value.
        CacheUtils.putProcessBoolean(ContextHolder.getContext(), KEY_GOLD_TASK_SWITCH, on);
        setBoolean(KEY_GOLD_TASK_SWITCH, on);
    }

    public static boolean isGoldTaskOn() {
        if (goldTaskCache == null) {
            goldTaskCache = getBoolean(KEY_GOLD_TASK_SWITCH, true);
            // On the first read the stored value, defaulting to true, is also copied into the
            // process store.
            CacheUtils.putProcessBoolean(ContextHolder.getContext(), KEY_GOLD_TASK_SWITCH, goldTaskCache);
        }
        return goldTaskCache;
    }

    //点击开关标识
    public static void setUserClickOnOff(boolean value) {
        setBoolean(KEY_USER_CLICK_ON_OFF, value);
        CacheUtils.putProcessBoolean(ContextHolder.getContext(), KEY_USER_CLICK_ON_OFF, value);
    }

    public static boolean hasNewFlag() {
        // True when a recommended word is flagged new, the theme unread count is positive, or
        // AppUpdateState reports an update. onUnreadCountChanged clears every new-flag key when
        // this is false.
        return getBoolean(KEY_NEW_RECOMMEND_PRIVATE_WORD, DEFAULT_FALSE) ||
                getThemeUnreadCount() > 0 || AppUpdateState.hasUpdateFlag();
    }

    public static void clearNewFlags() {
        // Removes the keys rather than writing false, so hasKey checks fail afterwards and every
        // getter falls back to its default.
        removeKey(KEY_SETTING_ENTRY_NEW_FLAG);
        removeKey(KEY_PRIVATE_WORD_ENTRY_NEW_FLAG);
        removeKey(KEY_NEW_RECOMMEND_PRIVATE_WORD);
        removeKey(KEY_SETTING_MORE_NEW_FLAG);
        removeKey(KEY_THEME_SETTING_ENTRY_NEW_FLAG);
        removeKey(KEY_COMMON_SETTING_THEME_ICON_NEW_FLAG);
        removeKey(KEY_CHECK_UPDATE_SETTING_ENTRY_NEW_FLAG);
    }

    public static void setUnusedFlag(boolean on) {
        //no op
    }

    public static boolean isSupported() {
        return true;
    }

    // ---- Settings read and written by the keyboard and the settings screens (plain preferences).

    public static boolean isAutoDeleteEnabled() {
        // The literal-key switches from here on are not part of backupSettings or
        // resetAllSettings, so a restore or reset leaves them as they are. Each default is given
        // at its own call.
        return getBoolean("auto_delete_enabled", false);
    }

    public static boolean isCapsLockEnabled() {
        return getBoolean("caps_lock_enabled", false);
    }

    public static boolean isCommitPreviewEnabled() {
        return getBoolean("commit_preview_enabled", false);
    }

    public static boolean isFixedInputEnabled() {
        return getBoolean("fixed_input_enabled", false);
    }

    public static boolean isFlagEnabled() {
        return getBoolean("composing_reset_enabled", false);
    }

    public static boolean isFuzzyHintEnabled() {
        return getBoolean("pinyin_fuzzy_hint_enabled", true);
    }

    public static boolean isGameLandscape() {
        return getBoolean("game_landscape", false);
    }

    public static void setGameLandscape(boolean on) {
        setBoolean("game_landscape", on);
    }

    public static boolean isGifOn() {
        return getBoolean("gif_on", true);
    }

    public static void setGifOn(boolean on) {
        setBoolean("gif_on", on);
    }

    /** The scene sensing tool's state: on or off. */
    public static boolean isHandToolEnabled() {
        return getSceneSensitiveStatus();
    }

    /** The night mode tool's state. */
    public static boolean isSkinToolEnabled() {
        return isNightMode();
    }

    /** The simplified/traditional tool's state: traditional output on. */
    public static boolean isStringToolEnabled() {
        return isTcInputSwitcherOn();
    }

    public static boolean isInAppInputEnabled() {
        return getBoolean("in_app_input_enabled", false);
    }

    public static boolean isSimpleModeEnabled() {
        return getBoolean("simple_mode_enabled", false);
    }

    public static boolean isInlineCompletion() {
        return getBoolean(KEY_AUTO_COMPLETE, true);
    }

    public static boolean isInputCorrectEnabled() {
        return getBoolean("qwerty_input_correction_enabled", true);
    }

    public static void setInputCorrectEnabled(boolean on) {
        setBoolean("qwerty_input_correction_enabled", on);
    }

    public static boolean isLongPressHintEnabled() {
        return getBoolean("long_press_hint_enabled", true);
    }

    public static boolean isNeedRefresh() {
        return getBoolean("handwrite_need_refresh", false);
    }

    public static void setNeedRefresh(boolean on) {
        setBoolean("handwrite_need_refresh", on);
    }

    public static boolean isNineKeysEnabled() {
        return getBoolean("nine_keys_enabled", false);
    }

    public static void setNineKeysEnabled(boolean on) {
        setBoolean("nine_keys_enabled", on);
    }

    public static boolean isPhraseActionEnabled() {
        return getBoolean("phrase_action_enabled", true);
    }

    public static boolean isPinyinActive() {
        return getBoolean("pinyin_active", true);
    }

    public static boolean isPinyinEnabled() {
        return getBoolean("pinyin_enabled", true);
    }

    public static boolean isPinyinFirst() {
        return getBoolean("pinyin_first", false);
    }

    public static boolean isPinyinHintEnabled() {
        return getBoolean("pinyin_hint_enabled", true);
    }

    public static boolean isQuickCommitEnabled() {
        return getBoolean("quick_commit_enabled", false);
    }

    public static boolean isResetEnabled() {
        return getBoolean("composing_mask_reset_enabled", true);
    }

    public static boolean isSettingEnabled() {
        return getBoolean("system_input_allowed", true);
    }

    public static boolean isSettingsChanged() {
        return getBoolean("settings_changed", false);
    }

    public static void setSettingsChanged(boolean on) {
        setBoolean("settings_changed", on);
    }

    public static boolean isSilent() {
        return getBoolean("keyboard_silent", false);
    }

    public static boolean isSmartCandidateEnabled() {
        return getBoolean("smart_candidate_enabled", true);
    }

    public static boolean isSoundThemeEnabled() {
        return getBoolean("sound_theme_enabled", true);
    }

    public static void setSoundThemeEnabled(boolean on) {
        setBoolean("sound_theme_enabled", on);
    }

    public static boolean isSymbolListEnabled() {
        return getBoolean("symbol_list_enabled", true);
    }

    public static boolean isThemeEffectEnabled() {
        return getBoolean("theme_effect_enabled", true);
    }

    public static boolean isTypingEnabled() {
        return getBoolean("typing_enabled", true);
    }

    public static boolean usePyCode() {
        return getBoolean("use_py_code", false);
    }

    public static boolean showsSeparators() {
        return getBoolean(KEY_PINYIN_INITIALS_SEPARATOR_MODE, true);
    }

    public static boolean shouldRefreshCandidates() {
        return getBoolean("refresh_candidates", false);
    }

    public static boolean isFirstRunDone() {
        return getBoolean("first_run_done", false);
    }

    public static void setSuggestionsVisible(boolean on) {
        setBoolean("suggestions_visible", on);
    }

    public static void setEmojiAssociation(boolean on) {
        setBoolean("emoji_association", on);
    }

    public static void setEmoticonAssociation(boolean on) {
        setBoolean("emoticon_association", on);
    }

    public static void setSymbolAssociation(boolean on) {
        // Goes through setGeekAssociationSymbol, so the geek cache changes with the stored value.
        // The neighbouring association setters only write preferences.
        setGeekAssociationSymbol(on);
    }

    public static void setDeepRedEnd(boolean on) {
        setBoolean("geek_mode_handwrite_deep_red_end", on);
    }

    public static void setLightRedEnd(boolean on) {
        setBoolean("geek_mode_handwrite_light_red_end", on);
    }

    /** Whether the deep-theme colour picker keeps its red at the end of the bar. */
    public static boolean getDeepColorSetting() {
        // Both default to false when never set; they read the keys that setDeepRedEnd and
        // setLightRedEnd write.
        return getBoolean("geek_mode_handwrite_deep_red_end", false);
    }

    /** Whether the light-theme colour picker keeps its red at the end of the bar. */
    public static boolean getLightColorSetting() {
        return getBoolean("geek_mode_handwrite_light_red_end", false);
    }

    public static void markFirstRunDone() {
        setBoolean("first_run_done", true);
    }

    /** A setting that needs the keyboard rebuilt changed: the service rebuilds on its next start. */
    public static void notifyKeyboardRefresh() {
        setSettingsChanged(true);
    }

    /** Which tool of the tool bar the voice key is: 1 shown, 0 hidden. */
    /** The cloud input tool's state: 0 on wifi only, 1 on all networks, 2 off. */
    public static int getVoiceToolState() {
        return getCloudInput();
    }

    /** 0: predict after every word; 1: only after Chinese; 2: never. */
    public static int getPredictionMode() {
        return getInt("prediction_mode", 0);
    }

    public static boolean hasVibrateLevel() {
        // True once the key has been written, even with 0, while getGeekKeyboardVibrate also
        // returns 0 for an absent key; this tells the two cases apart. resetAllSettings writes 0,
        // so after a reset this is true.
        return hasKey(KEY_GEEK_MODE_KEYBOARD_VIBRATE);
    }

    /** The device id the cloud backup used before the sole id existed. */
    public static boolean hasLegacyId() {
        return hasKey("legacy_device_id");
    }

    public static void clearLegacyId() {
        removeKey("legacy_device_id");
    }

    /** The keyboard's height in pixels, as the service last laid it out (0 before it ran). */
    public static int getKeyboardHeight() {
        return KeyboardOffsetUtil.getKeyboardHeight();
    }

    /** The folder the engine keeps its user data in (ends with the separator). */
    public static String getDataDirPath() {
        return AppContext.context.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static String getLastHomeKey() {
        return getString("last_home_key", "");
    }

    /** Drops the candidate selection that the offset screen holds. */
    public static void clearSelectionState() {
        removeKey("candidate_selection_state");
    }

    /** Writes the preferences set so far to disk. */
    public static void commitSelection() {
        getPrefs().edit().commit();
    }

    public static void save() {
        getPrefs().edit().commit();
    }

    public static void recordGameThemeSwitch(String signature, long time) {
        // Both record through saveKeyboardTheme, so they also set KEY_KEYBOARD_THEME_TIME to the
        // given time.
        saveKeyboardTheme(signature, time);
    }

    public static void recordThemeRestore(String signature, long time) {
        saveKeyboardTheme(signature, time);
    }

    /** "x\ty\tz" as three ints (missing fields are 0). */
    public static int[] parseTriple(String value) {
        return parseInts(value, 3);
    }

    /** "x\ty" as two ints (missing fields are 0). */
    public static int[] parseXY(String value) {
        return parseInts(value, 2);
    }

    /**
     * Missing fields stay 0 and extra fields are ignored. Example: "5\t7" with count 3 gives {5,
     * 7, 0}, and "1\t2\t3\t4" with count 3 gives {1, 2, 3}. Null or empty input returns all zeros
     * without splitting.
     */
    private static int[] parseInts(String value, int count) {
        int[] result = new int[count];
        if (TextUtils.isEmpty(value)) {
            return result;
        }
        String[] array = value.split("\t");
        for (int i = 0; i < count && i < array.length; i++) {
            result[i] = StringUtils.toInt(array[i]);
        }
        return result;
    }

    private static SettingsStore instance;

    /**
     * The instance has no fields of its own; every setting it touches lives in the static
     * preferences, as the instance method setLayoutSyncDisabled shows.
     */
    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /** Whether the keyboard layout is kept apart per app instead of shared. */
    public void setLayoutSyncDisabled(boolean disabled) {
        // An instance method, but it writes to the shared default preferences like the static
        // setters.
        setBoolean("layout_sync_disabled", disabled);
    }
}
