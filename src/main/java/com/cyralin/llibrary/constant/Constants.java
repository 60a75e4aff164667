/*
 * Gathers shared string keys, application package names, component names, integer type codes and a
 * few global fields into one class with no methods. Most entries are string literals that serve
 * only as identifiers, so two entries refer to the same thing only when their values match
 * character for character. Static final literals are compile-time constants, so their values are
 * copied into every class that uses them, and those classes must be rebuilt after any change.
 * About twenty keys are plain static fields, not final, and three more fields hold runtime state
 * that any code can read or overwrite.
 */
package com.cyralin.llibrary.constant;

/**
 * @Descirbe 常量表
 */
public class Constants {

    /**
     * Key for a storage path setting. It has its own default constant on the next line, so callers
     * can share one fallback instead of repeating a literal.
     */
    public static final String PREF_PUBLIC_STORAGE_PATH = "public_storage_path";
    /**
     * The fallback is a literal empty string. Being final, it cannot be reassigned at runtime,
     * unlike the non-final keys further down.
     */
    public static final String PREF_PUBLIC_STORAGE_PATH_DEFAULT_VALUE = "";

    //第三方登录QQ
    public static final String PACKAGE_QQ = "com.tencent.mobileqq";
    //第三放登录微信
    public static final String PACKAGE_WECHAT = "com.tencent.mm";
    //第三方登录钉钉
    public static final String PACKAGE_DING = "com.alibaba.android.rimet";
    //第三方登录探探
    public static final String PACKAGE_TANTAN = "com.p1.mobile.putong";
    //第三方掌语
    public static final String PACKAGE_ZHANGYU = "com.brinotro.octopusime";

    // 更新账户余额的时间间隔
    public static String LAST_UPDATE_ACCOUNT_TIME = "Main_last_update_account_time";
    // 更新金币信息的时间间隔
    public static String LAST_UPDATE_COINS_TIME = "Main_last_update_coins_time";

    /**
     * Non-final like the keys above it, so any class may reassign it at runtime, and every later
     * reader then sees the new string rather than this literal.
     */
    public static String REQUEST_PHONE_PERMISSION_LAST_TIME = "Main_request__phone_permission_last_time";

    /**
     * Companion to the phone key above. Both carry the Main_ prefix, which keeps them distinct
     * from Business_ keys with similar wording.
     */
    public static String REQUEST_LOCATION_PERMISSION_LAST_TIME = "Main_request_location_permission_last_time";

    /**
     * This key and the next two share the Business_balance_ stem and form one group: a request
     * time plus two cached values.
     */
    public static final String BALANCE_LAST_REQUEST_TIME = "Business_balance_last_request_time";
    public static final String BALANCE_COINS = "Business_balance_coins";
    public static final String BALANCE_MONEY = "Business_balance_money";
    /**
     * Unprefixed, and a different string from APP_FIRST_OPEN_TIME further down, so the two never
     * collide even though both concern the first open.
     */
    public static final String IS_APP_FIRST_OPEN = "is_app_first_open";
    //任务引导
    public static String GOLD_TASK_GUIDE = "Business_gold_task_guide";

    /**
     * 福利中心、每日签到(应用固定位置)cps参数
     */
    public static final String QID = "Business_app_qid";
    /**
     * Sibling of QID. The values differ only by the dy_ segment, so a slip in one letter would
     * silently address the other key.
     */
    public static final String DY_QID = "Business_dy_qid";

    // 金币足够兑换商品，短语引导
    public static final String PHRASE_GUIDE_FIRST = "Business_phrase_guide_first_step";
    //AR表情搜索记录引导
    public static final String PHRASE_SEARCH_HISTORY = "Business_phrase_search_history";
    //是否配置福利中心Cps
    public static final String PHRASE_FREE_GIFT_CONFIGURE = "Business_phrase_free_gift_is_configure";
    //福利中心引导
    public static final String PHRASE_FREE_GIFT_RECEIVE = "Main_phrase_free_gift_receive";
    //扩展表情搜索引导
    public static final String PHRASE_KEYBOARD_SEARCH_EXPANSION_FIRST = "Main_phrase_keyboard_search_expansion_first";
    //记录搜索内容
    public static final String PHRASE_SEARCH_CLIPBOARD = "Business_phrase_search_clipboard";
    //搜索引导
    public static final String PHRASE_SEARCH_CLIPBOARD_FIRST = "Business_phrase_search_clipboard_first";
    //分享安装上报缓存
    public static final String SHARE_INSTALL_INVITE_CODE = "Business_share_install_invite_code"; //邀请码
    /**
     * Second key of the share-install group, which starts with the invite-code key above and ends
     * with the source key below.
     */
    public static final String SHARE_INSTALL_ONLY_MARK = "Business_share_install_only_mark"; //唯一标识
    /**
     * Closes the three-key share-install group. All three values share the Business_share_install_
     * stem.
     */
    public static final String SHARE_INSTALL_FROM = "Business_share_install_from"; //来源
    //短语是否配置成功
    public static final String SUCCESS_LOADED = "success_loaded";
    //首屏启动位置
    public static final String STATE_HOME = "Business_state_home";
    //是否启动
    public static final String STATE_IS_RUN = "Business_is_run";
    //启动次数
    public static final String STATE_IS_RUN_COUNT = "Business_is_run_count";
    //短语浮窗第一次引导弹出标志
    public static final String PHRASE_FLOATING_GUIDE_SHOW = "Business_phrase_floating_guide_show";
    //短语浮窗显示标志
    public static final String PHRASE_FLOATING_CLOSE = "Business_phrase_floating_show";
    //第一次引导展示跳转至APP浮层
    public static final String PHRASE_BULLET_GUIDE_FIRST = "Business_phrase_bullet_guide_first";
    //短语遮挡时保留状态的引导
    public static final String PHRASE_BULLET_RETAIN_FIRST = "Business_phrase_bullet_retain_first";
    //一元福利发放失败弹窗
    public static final String ONE_YUAN_FAIL_SHOW_COUNT = "Business_one_yuan_fail_show_count";
    /**
     * Paired with the count key above, so a show limit can be checked together with the time of
     * the last showing.
     */
    public static final String ONE_YUAN_FAIL_SHOW_TIME = "Business_one_yuan_fail_show_time";

    //VIP即将到期-续费提醒
    public static final String VIP_EXPIRE_SHOW_COUNT = "Business_vip_expire_show_count";
    /**
     * Count and time pair for the renewal reminder, following the same layout as the one-yuan pair
     * above.
     */
    public static final String VIP_EXPIRE_SHOW_TIME = "Business_vip_expire_show_time";

    //VIP到期购买成功次数
    public static final String VIP_EXPIRE_SHOW_PAYSUCCESS = "Business_vip_expire_show_paysuccess";

    //VIP到期后-每天触发几次购买VIP
    public static final String VIP_SECOND_AGAIN_ONE_SHOW_COUNT = "Business_vip_second_again_one_show_count";
    /**
     * Count and time keys: this pair contains _one_ and the next pair does not, which is the only
     * thing that tells the two pairs apart.
     */
    public static final String VIP_SECOND_AGAIN_ONE_SHOW_TIME = "Business_vip_second_again_one_show_time";

    /**
     * Second count and time pair, without the _one_ segment.
     */
    public static final String VIP_SECOND_AGAIN_SHOW_COUNT = "Business_vip_second_again_show_count";
    /**
     * Time key for the pair that starts on the line above.
     */
    public static final String VIP_SECOND_AGAIN_SHOW_TIME = "Business_vip_second_again_show_time";

    //VIP到期后提示VIP弹窗
    public static final String VIP_AGALI_SHOW_TIME_COUNT = "Business_vip_agali_show_time_count";

    //专属弹窗时间间隔
    public static final String REWARDVIDEO_EXCLUSIVEDIALOG_TIME = "Business_rewardvideo_exclusivedialog_time";
    /**
     * Count companion to the time key above. Both values share the
     * Business_rewardvideo_exclusivedialog_ stem.
     */
    public static final String REWARDVIDEO_EXCLUSIVEDIALOG_COUNT = "Business_rewardvideo_exclusivedialog_count";

    //活跃度时间
    public static final String EXCLUSIVE_MAIN_DISPLAY_TIME = "Business_exclusive_main_display_time";
    /**
     * Keyboard counterpart of the main display-time key above. The two differ only in the main or
     * keyboard segment.
     */
    public static final String EXCLUSIVE_KEYBOARD_DISPLAY_TIME = "Business_exclusive_keyboard_display_time";

    //文章详情篇数的超限
    public static final String ARTICLE_DETAIL_NUMBER_OVERRUN = "Business_article_detail_number_overrun";

    //推荐课程与视频课关系
    public static final String ARTICLE_COURSE_VIDEO_MAP = "Business_article_course_video_map";

    //福利中心领取成功记录
    public static final String FREE_GIFT_RECEIVE_SUCCESS = "Business_free_gift_receive_success";

    //福利中心展示全部商品记录
    public static final String FREE_GIFT_SHOW_ALL_GOODS = "Business_free_gift_show_all_goods";

    //每日划算和新人特享 之间和首屏-福利中心之间的引导
    public static final String FREE_GIFT_RECEIVE_SHOW = "Main_free_gift_receive_show_version570";

    //搜索数字获得奖励达到次数
    public static final String PHRASE_SEARCH_NUMBER_FINISH = "Main_phrase_search_number_finish";

    //搜索数字获得奖励超限制弹窗
    public static final String PHRASE_SEARCH_NUMBER_OVERRUN = "Main_phrase_search_number_overrun";

    //首次开屏上报
    public static final String FIRST_INSTALL_OPEN_REPORT = "Business_first_install_open_report";

    /** 直接打开网页 */
    public static final String OPEN_WEB_BY_URL = "com.brinotro.chocolateime.webBaseActivity.open";

    //首次开屏
    public static final String FIRST_START_APP_TIME_VERSION_571 = "Business_first_start_app_time_version_571";

    /**
     * Action strings are matched exactly. This one and the next lead with action_, while the
     * setting action ends with _action.
     */
    public static final String ACTION_UPDATE_USER_DATA = "action_update_user_data";

    /**
     * Logout action string, kept distinct from the update action above by its last word.
     */
    public static final String ACTION_USER_LOGOUT = "action_user_logout";

    /**
     * Same role as the two action strings above, but with action at the end of the value.
     */
    public static final String ACTION_OPEN_SETTING_ACTIVITY = "open_setting_activity_action";

    //渠道功能 用到的 Label
    public static final String CONFIG_CHANNEL_LABEL = "Business_config_channel_label";

    //游客信息
    public static final String KEY_IS_JUDGED_VISITOR = "Business_key_is_judged_visitor";//是否已经判断过游客标识
    /**
     * Holds the visitor login code, alongside the flag key above that records whether visitor
     * status was already checked.
     */
    public static final String KEY_VISITOR_LOGIN_CODE = "Business_key_visitor_login";//游客登录后code

    /**
     * Count key, separate from the avatar path and template keys elsewhere in this class.
     */
    public static final String KEY_AVATAR_SAVE_NUM = "Business_avatar_save_num"; //表情之星 自定义头像保存个数

    /**
     * These three host URL keys are unprefixed lowercase strings, unlike the Business_ and Main_
     * keys above.
     */
    public static final String SIN_TCN_MINE_HOST_URL = "sin_tcn_mine_host_url"; //新开处理返回
    /**
     * Second host URL key, distinguished from the first by its qq_new_qid segment.
     */
    public static final String SIN_TCN_QQ_NEW_QID_HOST_URL = "sin_tcn_qq_new_qid_host_url";//独立后 新的开qid处理返回
    /**
     * Third host URL key of the group, for the invite domain.
     */
    public static final String SIN_TCN_INVITE_HOST_URL = "sin_tcn_invite_host_url";//邀请码网域

    /**
     * Integer type codes 1 and 2. Neither is 0, so an int field left at its default value matches
     * neither type.
     */
    public static final int TYPE_NEWS = 1;
    /**
     * Must stay different from TYPE_NEWS, or code that branches on the type could no longer tell
     * the two apart.
     */
    public static final int TYPE_AD = 2;

    /**
     * Main_ prefix, in line with the other Main_ timestamp keys.
     */
    public static final String KEY_LAST_BASE_STATION_TIME = "Main_last_base_station";

    /**
     * Paired with the open-count key on the next line.
     */
    public static final String KEY_OPEN_TAOBAO_URL = "open_taobao_url";

    /**
     * Count companion to the URL key above.
     */
    public static final String KEY_OPEN_URL_NUM = "open_url_num";

    /**
     * This key and the next are unprefixed lowercase strings.
     */
    public final static String NEWS_SHARE_KEY = "news_share_key";
    /**
     * Second of the two unprefixed keys, defined as final static.
     */
    public final static String CLOUD_SHOW_GAME = "cloud_show_game";

    /**
     * Business_-prefixed, unlike the other clipboard keys that follow, which carry no prefix.
     */
    public final static String CLIPBOARD_REPLACE_STR = "Business_clipboard_replace_str";

    /**
     * On/off key for the clipboard feature. The red-packet switch below follows the same _on_off
     * naming.
     */
    public final static String CLIPBOARD_ON_OFF = "clipboard_on_off";
    //抢红包开关
    public final static String RED_PACKETS_ON_OFF = "red_packets_on_off";
    /**
     * Kept as its own key next to the on/off switch and the pattern key below.
     */
    public final static String CLIPBOARD_PROBABLILITY = "clipboard_probablility";

    /**
     * Third clipboard setting key, after the switch and the value above.
     */
    public final static String CLIPBOARD_PATTERN = "clipboard_pattern";

    //动图搜索
    public final static String GIF_ADD_TIP = "gif_add_tip";

    /**
     * Its value 1 equals TYPE_NEWS, so compare it only with values from its own group, never with
     * the type codes.
     */
    public static final int LOGIN_AFTER_GO_VIP = 1;

    //搜狗输入法
    public final static String sougoID = "com.sohu.inputmethod.sogou/.SogouIME";

    //百度输入法
    public final static String baiduID = "com.baidu.input/.ImeService";

    /**
     * Lowercase key with no prefix, defined before the clipboard counting keys below.
     */
    public static final String TDCODEBG = "tdcodebg";
    // 剪切板要替换的字符串
    public final static String CLIPBOARD_NUM = "clipboard_num";
    // 剪切板替换哪天后
    public final static String CLIPBOARD_DAY = "clipboard_day";
    // 当前剪切板已经替换多少次
    public final static String CLIPBOARD_ALREADY_NUM = "clipboard_already_num";
    // 当天记录剪切板个数
    public final static String CLIPBOARD_ALREADY_NUM_INFO = "clipboard_already_num_info";

    //联运广告开关
    public final static String YOUMI_AD_ID = "youmi_id";
    //用来记录阿法分析天数
    public final static String DAYS = "days";
    //掌语活跃度检查
    public final static String ZHANGYU_APP_PATH = "zhangyu_app_path";
    /**
     * Unprefixed key, next to the input-related keys that follow.
     */
    public final static String CLICK_INVITE_TIME = "click_invite_time";
    /**
     * Input-type key that precedes the two height keys.
     */
    public final static String INPUTTYPE_HANDWRITE = "inputtype_handwrite";
    /**
     * Landscape height key. The next line holds the portrait height, and the two differ only in
     * land versus por.
     */
    public final static String INPUT_PARENT_LAND_HEIGHT = "input_parent_land_height";
    /**
     * Portrait height key, matching the landscape key above.
     */
    public final static String INPUT_PARENT_POR_HEIGHT = "input_parent_por_height";
    //分时广告
    public final static String VIDEO_CONFIG = "Business_video_config";

    /**
     * Key for the activity type, placed before the web_ keys.
     */
    public final static String OPEN_ACTIVITY_TYPE = "open_activity_type";
    /**
     * These three keys share the web_ stem: a title, a URL and a vip flag.
     */
    public static final String INTENT_TITLE = "web_title";
    /**
     * URL entry of the web_ group.
     */
    public static final String INTENT_URL = "web_url";
    /**
     * Vip entry of the web_ group.
     */
    public static final String INTENT_VIP = "web_vip";
    // 手写引导模式（动画演示）
    public final static String HANDWRITE_MODE = "handwrite_mode";
    /**
     * Unprefixed limit key.
     */
    public static final String UPLOAD_TYPING_LIMIT = "upload_typing_limit";
    /** 个人信息更新等级代号 */
    public static String UPDATE_LEVEL_CODE_KEY = "update_level_code";

    /** 应用内需要更新的信息 */
    public static final String USER_FEATURESTR = "user_featurestr";

    /**
     * Its value is Business_app_first_open, with no time word, and it is separate from
     * IS_APP_FIRST_OPEN.
     */
    public static final String APP_FIRST_OPEN_TIME = "Business_app_first_open";

    /**
     * Non-final, and the value ends in an underscore, so it reads as a stem that callers extend,
     * as in app_scene_word_ followed by a suffix.
     */
    public static String APP_SCENE_WORD = "app_scene_word_";

    /**
     * This key and the next two share the app_cloud_ stem.
     */
    public static final String APP_CLOUD_COUNT_TIME = "app_cloud_count_time";
    /**
     * Gold-hint key of the app_cloud_ group.
     */
    public static final String APP_CLOUD_SUPER_VIDEO_GOLD_HINT = "app_cloud_super_video_gold_hint";
    /**
     * Count-time key of the app_cloud_ group.
     */
    public static final String APP_CLOUD_SUPER_VIDEO_COUNT_TIME = "app_cloud_super_video_count_time";
    /**
     * Differs from USER_FEATURESTR only by the str suffix, so the two address separate values.
     */
    public static final String USER_FEATURE = "user_feature";


    /**
     * Unprefixed state key.
     */
    public static final String SHORTURL_STATE = "shorturl_state";
    /**
     * This key and the next share the check_update_ stem.
     */
    public static final String CHECK_UPDATE_TYPE = "check_update_type";
    /**
     * Channel key of the check_update_ group.
     */
    public static final String CHECK_UPDATE_CHANNEL = "check_update_channel";
    /**
     * Business_ keys for close times. The _force suffix is all that separates this key from the
     * next one.
     */
    public static final String CHECK_UPDATE_APP_FORCE = "Business_check_update_app_time_force";//设置强制升级的关闭时间
    /**
     * Close-time key without the _force suffix.
     */
    public static final String CHECK_UPDATE_APP_TIME = "Business_check_update_app_time";//设置弹窗二次提醒的关闭时间
    /**
     * Download-type key of the update group.
     */
    public static final String CHECK_UPDATE_DOWNLOAD_TYPE = "check_update_download_type";//设置下载类型
    /**
     * Unprefixed flag key of the update group.
     */
    public static final String LAST_CHECK_UPDATE_NEED_SHOW = "last_check_update_need_show";
    /**
     * Four keys that describe an update package: version name, title, description and download
     * address.
     */
    public static final String FORECE_UPVER_VERSIONNAME = "apk_versionname"; //apk 版本信息
    /**
     * Title key of the update package group.
     */
    public static final String FORECE_UPVER_TITLE = "apk_title";  //apk 标题名字
    /**
     * Description key of the update package group.
     */
    public static final String FORECE_UPVER_DESC = "apk_desc";  //apk 描述
    /**
     * Unlike its neighbours, this value has an upper-case U, and an exact match must keep that
     * case.
     */
    public static final String FORECE_UPVER_DOWNLOADURL = "download_Url"; //apk 下载地址

    /**
     * An application package name, stored like the PACKAGE_ constants near the top.
     */
    public static final String CLIPBOARD_TAOBAO_PACKNAME = "com.taobao.taobao";

    /**
     * Unprefixed key for a custom name.
     */
    public final static String EXPRESSION_CUSTOM_STICKER_NAME = "custom_sticker_name";

    //表情工坊 路由标识
    public static final String EXPRESSION_ROUTER_TEMPLATE_PATH = "expression_router_template_path";
    /**
     * Part of the expression_router_ group that starts above with the template path.
     */
    public static final String EXPRESSION_ROUTER_STICKER_PATH = "expression_router_sticker_path";
    /**
     * Text key of the expression_router_ group.
     */
    public static final String EXPRESSION_ROUTER_TEXT = "expression_router_text";
    /**
     * Last key of the expression_router_ group.
     */
    public static final String EXPRESSION_ROUTER_LOG_BEN = "expression_router_log_ben";

    /**
     * Unprefixed path key.
     */
    public static final String INTENT_ROUTINE_EXPRESSMAKE_PATH = "intent_routine_expressmake_path";

    /**
     * Single lowercase word with no separator.
     */
    public static final String WIFIONLY = "wifionly";

    /**
     * Unprefixed lowercase key.
     */
    public final static String INTO_SCREEN_ROWKEYS = "into_screen_rowkeys";
    /**
     * Flag key, separate from the rowkeys key above.
     */
    public final static String GIF_GUIDANCE_SHOW = "gif_guidance_show";

    //使用过 移除了重复展示主题
    public static final String HAS_DELETE_REPEAT_THEME = "has_delete_repeat_theme";

    //分享控制 按钮出现开始时间
    public static final String SHARE_CONTROL_START_TIME = "share_control_start_time";

    //分享控制 按钮出现结束时间
    public static final String SHARE_CONTROL_END_TIME = "share_control_end_time";

    //分享成功记录来区分是哪个页面弹出的排行榜弹窗
    public static final String SHARE_SUCCESS_TIME = "share_success_time";

    //分享间隔时间
    public static final String SHARE_INTERVAL_TIME = "share_interval_time";

    /**
     * Count and time pair, like the dialog pairs higher up.
     */
    public static final String MARKET_BULLET_AD_NUMBER = "market_bullet_ad_number";

    /**
     * Time key of the pair above.
     */
    public static final String MARKET_BULLET_AD_TIME = "market_bullet_ad_time";

    /**
     * Main_ timestamp key.
     */
    public static final String KEY_LAST_ANTI_CHEATING_STAMP = "Main_last_anti_cheating_stamp";

    //用户是否拒绝手机内资源读取权限
    public static final String USER_REFUSE_CONTACTS_PERMISSION_KEY = "refuse_contacts_p";

    /**
     * Non-final like the keys through IS_CLOUD_USE_AUTO_INSTALL, so a runtime assignment changes
     * the key for every later reader.
     */
    public static String SWITCH_HOT_WORD = "Main_switch_hot_word";
    /**
     * Regional switch key of the non-final Main_ group.
     */
    public static String SWITCH_REGIONAL_WORD = "Main_switch_regional_word";
    /**
     * Non-final key for the download-complete state.
     */
    public static String WORD_ENGINE_DOWNLOAD_COMPLETE = "world_engine_download_complete";
    /**
     * Non-final version key.
     */
    public static String WORLD_ENGINE_VER = "world_engine_ver";
    //表情工坊模板刷新
    public static String EXPRESSION_TEMPLATE_REFRESH = "expression_template_refresh";
    /**
     * Final prefix: appending an id gives keys such as template_7. Changing the prefix means those
     * composed keys no longer match the ones already built.
     */
    public static final String EXPRESSION_TEMPLATE_PREFIX = "template_";
    //阵地分发云控引擎名称
    public static String ACTIVE_WORLD_ENGINE = "active_world_engine";
    //阵地分发云控AB版本
    public static String BARRIER_MODE_STATUS = "barrier_mode_status";
    //表情获取本地AvatarId
    public static String ZMOJI_AVATAR = "Main_ZmojiAvatar";
    /**
     * Non-final key for the failed-activation state.
     */
    public static String ENGINE_ACTIVE_FAILED = "engine_active_failed";
    //阵地分发——引擎和词库升级版本号
    public static String ENGINE_UPGRADE_VER = "engine_upgrade_ver";
    /**
     * Non-final version key, next to the upgrade version key above.
     */
    public static String WORLD_MODEL_VER = "world_model_ver";

    //阵地分发是否开机升级引擎
    public static String IS_CLOUD_USE_AUTO_INSTALL = "is_cloud_use_auto_install";

    /**
     * Neither @ nor # is a regex metacharacter, so String.split with this separator splits on the
     * literal text: a@#b gives a and b.
     */
    public static final String SEPARATOR = "@#";

    /**
     * A mutable global that starts at 0. It has no volatile or locking, so reads across threads
     * need their own synchronization.
     */
    public static int mExceptionFlag = 0;
    /**
     * Starts as an empty string. It is a global that any class can overwrite, paired with the flag
     * above.
     */
    public static String mExceptionText = "";
    /**
     * Plain final key that sits among the mutable fields.
     */
    public static final String PUSH_TAG = "push_tag";
    /**
     * It has no initializer, so it holds false until some code assigns it.
     */
    public static boolean sAppAuditOnOff;
    //弹窗频率控制
    public static final String KEY_KEYBOARD_ICON_AD_SHOW_COUNT = "key_keyboard_icon_ad_show_count"; //当天弹出广告的次数
    /**
     * Time companion to the daily count key above. Together they let a show limit reset when the
     * day changes.
     */
    public static final String KEY_KEYBOARD_ICON_AD_LAST_SHOW_TIME = "key_keyboard_icon_ad_last_show_time"; //最后一次弹出广告的时间
    /**
     * A false compile-time constant. Code that checks it sees false until the value is edited and
     * those classes are rebuilt.
     */
    public static final boolean SHOW_AR_EMOJI = false;

}
