package com.ralberen.keyboard.util;

import android.graphics.drawable.Drawable;
import android.view.inputmethod.EditorInfo;

import com.ralberen.keyboard.theme.BaseTheme;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;

/**
 * What the enter key shows for the current editor: its action (go, search, send, next, done,
 * previous) as a label, or the theme's enter icon when the editor asks for no action.
 */
public class KeyLabelProvider {

    private static final KeyLabelProvider instance = new KeyLabelProvider();

    public static KeyLabelProvider getInstance() {
        return instance;
    }

    private static EditorInfo editor() {
        return LatinIMEShadowImpl.getInstance().getEditorInfo();
    }

    /**
     * The editor's enter action (EditorInfo.IME_ACTION_*, 3 search), with IME_FLAG_NO_ENTER_ACTION
     * kept; 0 with no editor.
     */
    public int getKeyType() {
        EditorInfo info = editor();
        if (info == null) {
            return 0;
        }
        return info.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
    }

    /** The enter icon, for an editor whose enter key has no action of its own. */
    public Drawable getIcon() {
        return getLabel() == null ? BaseTheme.enterIcon : null;
    }

    /** The editor's action label, or the name of its action; null when it has none. */
    public CharSequence getLabel() {
        EditorInfo info = editor();
        if (info == null || (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return null;
        }
        if (info.actionLabel != null) {
            return info.actionLabel;
        }
        switch (info.imeOptions & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_GO:
                return "前往";
            case EditorInfo.IME_ACTION_SEARCH:
                return "搜索";
            case EditorInfo.IME_ACTION_SEND:
                return "发送";
            case EditorInfo.IME_ACTION_NEXT:
                return "下一项";
            case EditorInfo.IME_ACTION_DONE:
                return "完成";
            case EditorInfo.IME_ACTION_PREVIOUS:
                return "上一项";
            default:
                return null;
        }
    }
}
