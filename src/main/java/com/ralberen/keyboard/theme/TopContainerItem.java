/*
 * Describes the icons of the keyboard's top container: each item pairs a PNG file name, used when
 * a custom theme supplies images, with built-in drawable ids for the normal and selected states.
 * ITEMS groups these items into 20 rows of one to three entries. createStateListDrawable and
 * createStateListDrawableWithSelected build a StateListDrawable by asking
 * CustomTheme.createDrawable for a normal and a selected image. Each image comes from the file
 * name plus either a resource id or a caller-supplied drawable, together with the tint and
 * brightness arguments.
 */
package com.ralberen.keyboard.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.util.DrawableUtils;

public class TopContainerItem {
    /**
     * Built-in drawable used for the normal state when no custom drawable is passed in.
     */
    int normalResId;
    /**
     * Always ends in ".png", because the constructor appends the suffix.
     */
    String fileName;

    /**
     * 0 when the item has no dedicated selected resource, which makes
     * createStateListDrawableWithSelected fall back to the normal image.
     */
    int selectedResId;
    /**
     * Never null after construction: either the given name or fileName plus "_selected", with
     * ".png" appended.
     */
    String selectedFileName;

    private static final String PNG_SUFFIX = ".png";
    private static final String SELECTED_SUFFIX = "_selected";

    /**
     * Built during class initialization, so an entry whose name ends in ".png" makes the
     * constructor throw and the class fail to load. The cloud-word row is the only one with three
     * entries.
     */
    public static final TopContainerItem[][] ITEMS = {
// 键盘、编辑、表情、语音、private word、键盘声音
            {
                    new TopContainerItem("ic_top_container_keyboard", R.drawable.ic_top_container_keyboard_def
                            , R.drawable.ic_top_container_keyboard_selected_custom)
            },
            {
                    new TopContainerItem("ic_top_container_edit", R.drawable.ic_top_container_edit_def
                            , R.drawable.ic_top_container_edit_selected_cutsom)
            },
            {
                    new TopContainerItem("ic_top_container_emotion_gdtS", R.drawable.ic_top_container_emotion_def
                            , R.drawable.ic_top_container_emotion_selected_custom)
            },
            {
                    new TopContainerItem("ic_top_container_voice_input", R.drawable.ic_top_container_voice_def
                            , R.drawable.ic_top_container_voice_selected_custom)
            },
            {
                    new TopContainerItem("ic_top_container_settings_private_word", R.drawable.ic_top_container_private_word)
            },
            {
                    new TopContainerItem("ic_top_container_settings_key_tone_on", R.drawable.ic_top_container_key_sound_on)
            },

// 简繁切换、夜间模式、云输入、场景识别、备份与还原、调整键盘、更多设置
            {
                    new TopContainerItem("ic_top_container_settings_simplified", R.drawable.ic_top_container_lang_simplified)
                    , new TopContainerItem("ic_top_container_settings_traditional", R.drawable.ic_top_container_lang_traditional)
            },
            {
                    new TopContainerItem("ic_top_container_settings_night_off", R.drawable.ic_top_container_night_off)
                    , new TopContainerItem("ic_top_container_settings_night_on", R.drawable.ic_top_container_night_on)
            },
            {
                    new TopContainerItem("ic_top_container_settings_cloud_word_switch_on_wifi", R.drawable.ic_top_container_cloud_word_switch_on_wifi)
                    , new TopContainerItem("ic_top_container_settings_cloud_word_switch_on_all", R.drawable.ic_top_container_cloud_word_switch_on_all)
                    , new TopContainerItem("ic_top_container_settings_cloud_word_switch_off", R.drawable.ic_top_container_cloud_word_switch_off)
            },
            {
                    new TopContainerItem("ic_top_container_settings_scene_sensitive_switch_off", R.drawable.ic_top_container_scene_sensitive_switch_off)
                    , new TopContainerItem("ic_top_container_settings_scene_sensitive_switch_on", R.drawable.ic_top_container_scene_sensitive_switch_on)
            },  {
                    new TopContainerItem("ic_top_container_settings_backup_restore", R.drawable.ic_top_container_backup_restore)
            },
            {
                    new TopContainerItem("ic_top_container_settings_adjust_keyboard", R.drawable.ic_top_container_adjust_keyboard)
            },
            {
                    new TopContainerItem("ic_top_container_settings_more_setting", R.drawable.ic_top_container_settings_def)
            },
            {
                    new TopContainerItem("ic_top_container_blossomtxt_def", R.drawable.ic_top_container_blossomtxt_def, R.drawable.ic_top_container_blossomtxt_selected)
            },
            {
                    new TopContainerItem("ic_top_container_phrase_bullet", R.drawable.ic_top_container_phrase_bullet_def, R.drawable.ic_top_container_phrase_bullet_selected_google)
            },
            {
                    new TopContainerItem("ic_top_container_dxbq_def", R.drawable.ic_top_container_dxbq_def, R.drawable.ic_top_container_dxbq_def)
            },
            {
                    new TopContainerItem("ic_top_container_tool_sort", R.drawable.ic_top_container_tool_sort_def)
            },
// 皮肤、游戏键盘
            {
                    new TopContainerItem("ic_top_container_theme", R.drawable.ic_top_container_theme)
            },
            {
                    new TopContainerItem("ic_top_container_game_off", R.drawable.ic_top_container_game_off)
                    , new TopContainerItem("ic_top_container_game_on", R.drawable.ic_top_container_game_on)
            },
// 快捷短语
            {
                    new TopContainerItem("ic_top_container_quick_phrases", R.drawable.ic_top_container_quick_phrases)
            }
    };

    /**
     * Leaves selectedResId at 0 and derives selectedFileName from fileName.
     */
    public TopContainerItem(String fileName, int normalResId) {
        this(fileName, normalResId, null, 0);
    }

    /**
     * The selected file name is still derived from fileName; only the selected resource id is
     * explicit.
     */
    public TopContainerItem(String fileName, int normalResId, int selectedResId) {
        this(fileName, normalResId, null, selectedResId);
    }

    public TopContainerItem(String fileName, int normalResId, String selectedFileName, int selectedResId) {
        // Names must be given without the ".png" suffix, because the constructor appends it; a
        // name already ending in ".png" throws.
        if (fileName.endsWith(PNG_SUFFIX) || (selectedFileName != null && selectedFileName.endsWith(PNG_SUFFIX))) {
            throw new RuntimeException("TopContainerItemThemePojo: file name should have no \".png\"");
        }

        this.normalResId = normalResId;
        this.fileName = fileName + PNG_SUFFIX;

        this.selectedResId = selectedResId;
        // An empty string is treated like null. Example: "ic_top_container_theme" gives fileName
        // "ic_top_container_theme.png" and selectedFileName "ic_top_container_theme_selected.png".
        if (TextUtils.isEmpty(selectedFileName)) {
            this.selectedFileName = fileName + SELECTED_SUFFIX + PNG_SUFFIX;
        } else {
            this.selectedFileName = selectedFileName + PNG_SUFFIX;
        }
    }

    private Drawable createNormalDrawable(Drawable customDrawable, int tintColor, boolean adjustBrightness) {
        // A supplied custom drawable takes priority over normalResId; the file name is passed to
        // CustomTheme.createDrawable in both branches.
        if (customDrawable == null) {
            return CustomTheme.createDrawable(fileName, normalResId, tintColor, adjustBrightness);
        } else {
            return CustomTheme.createDrawable(fileName, customDrawable, tintColor, adjustBrightness);
        }
    }

    private Drawable createSelectedDrawable(Drawable customDrawable, int tintColor, boolean adjustBrightness) {
        if (selectedFileName == null) {
            return null;
        } else {
            // With no custom drawable, the selected image comes from selectedResId; otherwise the
            // given drawable serves as the base.
            if (customDrawable == null) {
                return CustomTheme.createDrawable(selectedFileName, selectedResId, tintColor, adjustBrightness);
            } else {
                return CustomTheme.createDrawable(selectedFileName, customDrawable, tintColor, adjustBrightness);
            }
        }
    }

    /**
     * Convenience form with no custom drawables, so both images come from the file names and
     * resource ids.
     */
    public StateListDrawable createStateListDrawable(int tintColorNormal, int tintColorSelected, boolean adjustBrightness) {
        return createStateListDrawableWithSelected(null, tintColorNormal, null, tintColorSelected, adjustBrightness);
    }

    public StateListDrawable createStateListDrawableWithSelected(
            Drawable customDrawableNormal, int tintColorNormal,
            Drawable customDrawableSelected, int tintColorSelected,
            boolean adjustBrightness) {
        Drawable normalDrawable = createNormalDrawable(customDrawableNormal, tintColorNormal, adjustBrightness);

        Drawable selectedDrawable;
        // Three cases: a supplied selected image wins; otherwise a positive selectedResId is used
        // through the null custom argument; otherwise the already tinted normal image is reused as
        // the base with tintColorSelected. Example: the key-tone item has selectedResId 0, so with
        // no custom image its selected state is normalDrawable re-tinted.
        if(customDrawableSelected != null){// 自定义选中图
            selectedDrawable = createSelectedDrawable(customDrawableSelected, tintColorSelected, adjustBrightness);
        }else if (selectedResId > 0) {
            selectedDrawable = createSelectedDrawable(customDrawableSelected, tintColorSelected, adjustBrightness);
        } else {// 没有选中资源时以普通图为底
            selectedDrawable = createSelectedDrawable(normalDrawable, tintColorSelected, adjustBrightness);
        }

        // The selected image fills both selected-state slots, and the last state argument is null.
        return DrawableUtils.createStateListDrawable(AppContext.context, normalDrawable, selectedDrawable, selectedDrawable, null);
    }
}
