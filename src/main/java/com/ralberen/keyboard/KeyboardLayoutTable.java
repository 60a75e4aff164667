package com.ralberen.keyboard;

/**
 * The names of the symbol panel's categories: the top level groups (in the order of
 * {@code SymbolManager.mSymbolPages}), the emoticon menu (in the order of
 * {@code SymbolManager.mSymbolMenuEmoji}), and the labels shown while handwriting.
 */
public class KeyboardLayoutTable {

    public static final String[] SYMBOL_NAMES = {
        "常用", "英文", "中文", "网络", "表情", "数字", "数学", "箭头", "图形",
        "拉丁", "注音", "日文", "希腊", "俄文", "音标", "带圈", "外文", "其他"
    };

    public static final String[] SECONDARY_CATEGORY_NAMES = {
        "常用", "开心", "大笑", "爱心", "难过", "生气", "惊讶", "害羞", "无语",
        "问候", "困倦", "动物", "动作", "更多"
    };

    /** Handwriting shows the same top level groups. */
    public static final String[] HANDWRITING_PAGE_LABELS = SYMBOL_NAMES;
}
