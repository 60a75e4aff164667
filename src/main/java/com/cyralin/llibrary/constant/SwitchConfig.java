package com.cyralin.llibrary.constant;

/**
 * 构建开关与键盘运行状态。
 */
public class SwitchConfig {

    /** 调试构建：打开网络日志等。发布构建为 false。 */
    public static final boolean DEBUG = false;

    /** 连测试服：推送轮询加快、请求日志。发布构建为 false。 */
    public static final boolean TEST_SERVER = false;

    /** 输入引擎输出日志。发布构建为 false。 */
    public static final boolean ENABLE_OUTPUT_LOGS = false;

    /** 键盘已收起（还没显示过也算收起）。 */
    public static boolean mKeyboardIsClosed = true;

    /** 屏幕已熄灭。 */
    public static boolean mScreenOff;
}
