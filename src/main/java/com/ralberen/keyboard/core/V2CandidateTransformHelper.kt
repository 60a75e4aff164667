/*
 * Copies a keyboard theme's colors from a v2 INI layout into v3 section and key names. Each value
 * is read from the v2 reader with a fallback and written to the v3 reader under its v3 name, which
 * is often renamed. v2CandidateTransform is the entry point: it fills the CANDIDATE section, then
 * calls initHWConfig and initTopContainer for handwriting, top-container, popup and text-selection
 * colors. Several candidate fallbacks chain to other v2 keys read earlier, so the order of reads
 * decides which color an unset key inherits. A few v3 keys receive fixed resource names instead of
 * v2 data.
 */
package com.ralberen.keyboard.core

import com.ralberen.keyboard.util.IniReader

/**
 * 候选框配置转换
 */
class V2CandidateTransformHelper {
    /**
     * Worked example of a fallback chain. Suppose v2 sets only CANDIDATE_TEXT_COLOR=#FF000000.
     * HORIZON_CANDIDATE_TEXT_COLOR then falls back to #FF000000, and PAGING_CANDIDATE_TEXT_COLOR
     * falls back to that horizon value. The v3 PAGE_CANDIDATE_TEXT_COLOR therefore ends up
     * #FF000000.
     */
    fun v2CandidateTransform(v2reader: IniReader, v3Reader: IniReader) {
        // 候选横向
        val candidateTextColor =
            v2reader.getValue("candidate", "CANDIDATE_TEXT_COLOR", "")
        // An unset pressed color inherits the base text color, not an empty value.
        val candidateTextPressedColor =
            v2reader.getValue("candidate", "CANDIDATE_TEXT_PRESSED_COLOR", candidateTextColor)
        val horizonCandidateTextColor =
            v2reader.getValue("candidate", "HORIZON_CANDIDATE_TEXT_COLOR", candidateTextColor)
        // There is no chain here: an unset highlight stays empty. That empty value also feeds the
        // paging fallback below.
        val horizonCandidateHighlightTextColor =
            v2reader.getValue("candidate", "HORIZON_CANDIDATE_HIGHLIGHT_TEXT_COLOR", "")
        // An unset cloud suggestion color falls back to the base candidate text color.
        val searchCloudSuggestionTextColor =
            v2reader.getValue("candidate", "SEARCH_CLOUD_SUGGESTION_TEXT_COLOR", candidateTextColor)
        // 候选翻页
        val pagingCandidateTextColor =
            v2reader.getValue("candidate", "PAGING_CANDIDATE_TEXT_COLOR", horizonCandidateTextColor)
        // This chains through the horizontal highlight value. With neither key set in v2, the v3
        // PAGE_CANDIDATE_PRESSED_TEXT_COLOR is written as an empty string.
        val pagingCandidateSelectedTextColor =
            v2reader.getValue(
                "candidate",
                "PAGING_CANDIDATE_SELECTED_TEXT_COLOR",
                horizonCandidateHighlightTextColor
            )


        // Vertical colors do not inherit from the horizontal ones, and both default to empty.
        val vertCandidateTextColor =
            v2reader.getValue("candidate", "VERT_CANDIDATE_TEXT_COLOR", "")

        val vertCandidateTextPressedColor =
            v2reader.getValue("candidate", "VERT_CANDIDATE_TEXT_PRESSED_COLOR", "")


        // The fallback is the hex color string "#FFE5E5E5".
        val candidateSuggestionPressedColor =
            v2reader.getValue("candidate", "CANDIDATE_SUGGESTION_PRESSED_COLOR", "#FFE5E5E5")

        // The divider gets no inherited color and defaults to empty.
        val candidateSuggestionDivider =
            v2reader.getValue("candidate", "CANDIDATE_SUGGESTION_DIVIDER", "")

        // 候选英文词性颜色
        val candidateWordTypeIndicatorColor = v2reader.getValue("candidate","CANDIDATE_WORD_TYPE_INDICATOR_COLOR", "")
        // 候选栏底部区域
        val candidateBottomRegionBg = v2reader.getValue("candidate", "CANDIDATE_BOTTOM_REGION_BG", "")
        // Bottom-region values default to empty. Several are renamed on write: TEXT_PRESSED_COLOR
        // becomes PRESSED_TEXT_COLOR, PRESSED becomes PRESSED_BG, and DIVIDER_NEW becomes
        // DIVIDER_COLOR.
        val candidateBottomRegionTextColor = v2reader.getValue("candidate", "CANDIDATE_BOTTOM_REGION_TEXT_COLOR", "")
        val candidateBottomRegionTextPressedColor = v2reader.getValue("candidate", "CANDIDATE_BOTTOM_REGION_TEXT_PRESSED_COLOR", "")
        val candidateBottomRegionPressed = v2reader.getValue("candidate", "CANDIDATE_BOTTOM_REGION_PRESSED", "")
        val candidateBottomRegionDividerNew = v2reader.getValue("candidate", "CANDIDATE_BOTTOM_REGION_DIVIDER_NEW", "")
        val candidateBottomRegionBackButtonBg = v2reader.getValue("candidate","CANDIDATE_BOTTOM_REGION_BACK_BUTTON_BG", "")

        /** 右侧区域 */
        val candidateRightRegionBg = v2reader.getValue("candidate","CANDIDATE_RIGHT_REGION_BG", "")
        // Right-region values default to empty. On write, REGION_BG gains a _COLOR suffix and
        // REGION_TEXT becomes REGION_TEXT_COLOR.
        val candidateRightRegionText = v2reader.getValue("candidate","CANDIDATE_RIGHT_REGION_TEXT", "")
        val candidateRightButtonNormalColor = v2reader.getValue("candidate","CANDIDATE_RIGHT_BUTTON_NORMAL_COLOR", "")
        val candidateRightButtonPressedColor = v2reader.getValue("candidate","CANDIDATE_RIGHT_BUTTON_PRESSED_COLOR", "")
        val candidateRightButtonDisableColor = v2reader.getValue("candidate","CANDIDATE_RIGHT_BUTTON_DISABLE_COLOR", "")


        // The value is a fixed resource name, independent of anything in the v2 file.
        v3Reader.setValue("CANDIDATE", "CANDIDATE_VIEW_BG", "candidate_view_background")
        v3Reader.setValue("CANDIDATE", "CANDIDATE_TEXT_COLOR",candidateTextColor)
        v3Reader.setValue("CANDIDATE", "CANDIDATE_TEXT_PRESSED_COLOR", candidateTextPressedColor)
        v3Reader.setValue("CANDIDATE", "HORIZON_CANDIDATE_TEXT_COLOR", horizonCandidateTextColor)
        // The v2 "highlight" color is stored under the v3 "pressed" key.
        v3Reader.setValue("CANDIDATE", "HORIZON_CANDIDATE_PRESSED_TEXT_COLOR",horizonCandidateHighlightTextColor)
        v3Reader.setValue("CANDIDATE", "SEARCH_CLOUD_SUGGESTION_TEXT_COLOR", searchCloudSuggestionTextColor)
        // The v2 PAGING_ prefix becomes PAGE_ in v3.
        v3Reader.setValue("CANDIDATE", "PAGE_CANDIDATE_TEXT_COLOR", pagingCandidateTextColor)
        v3Reader.setValue("CANDIDATE", "PAGE_CANDIDATE_PRESSED_TEXT_COLOR", pagingCandidateSelectedTextColor)
        // Always written as an empty string, whatever v2 holds.
        v3Reader.setValue("CANDIDATE", "PAGE_CANDIDATE_BG", "")
        // A fixed nine-patch file name, not a v2 value.
        v3Reader.setValue("CANDIDATE", "CANDIDATE_SUGGEST_HALF_SCREEN_STRIP","candidate_suggest_strip.9.png")

        v3Reader.setValue("CANDIDATE", "VERTICAL_CANDIDATE_VIEW_TEXT_COLOR", vertCandidateTextColor)
        v3Reader.setValue("CANDIDATE", "VERTICAL_CANDIDATE_VIEW_PRESSED_TEXT_COLOR", vertCandidateTextPressedColor)
        // Only the background is fixed. The two vertical text colors above come from v2.
        v3Reader.setValue("CANDIDATE", "VERTICAL_CANDIDATE_VIEW_BG", "vert_candidate_bg")

        // Again a fixed resource name. The focus background on the following line is the one taken
        // from v2.
        v3Reader.setValue("CANDIDATE", "PAGE_CANDIDATE_SUGGESTION_ITEM_BG", "suggestion_background")
        // This gets the hex fallback above when v2 has no CANDIDATE_SUGGESTION_PRESSED_COLOR.
        v3Reader.setValue("CANDIDATE", "PAGE_CANDIDATE_SUGGESTION_ITEM_FOCUS_BG", candidateSuggestionPressedColor)
        // The v2 key name CANDIDATE_SUGGESTION_DIVIDER becomes SUGGESTION_ITEM_DIVIDER in v3.
        v3Reader.setValue("CANDIDATE", "SUGGESTION_ITEM_DIVIDER", candidateSuggestionDivider)
        v3Reader.setValue("CANDIDATE", "CANDIDATE_WORD_TYPE_INDICATOR_COLOR",candidateWordTypeIndicatorColor)

        // 候选框底部功能区
        v3Reader.setValue("CANDIDATE", "CANDIDATE_BOTTOM_REGION_BG",candidateBottomRegionBg)
        v3Reader.setValue("CANDIDATE", "CANDIDATE_BOTTOM_REGION_TEXT_COLOR",candidateBottomRegionTextColor)
        v3Reader.setValue("CANDIDATE", "CANDIDATE_BOTTOM_REGION_PRESSED_TEXT_COLOR",candidateBottomRegionTextPressedColor)
        v3Reader.setValue("CANDIDATE", "CANDIDATE_BOTTOM_REGION_PRESSED_BG",candidateBottomRegionPressed)
        v3Reader.setValue("CANDIDATE", "CANDIDATE_BOTTOM_REGION_DIVIDER_COLOR",candidateBottomRegionDividerNew)
        v3Reader.setValue("CANDIDATE", "CANDIDATE_BOTTOM_REGION_BACK_BUTTON_BG",candidateBottomRegionBackButtonBg)

        // 候选框右侧区域

        v3Reader.setValue("CANDIDATE", "CANDIDATE_RIGHT_REGION_BG_COLOR", candidateRightRegionBg);
        v3Reader.setValue("CANDIDATE", "CANDIDATE_RIGHT_REGION_TEXT_COLOR",candidateRightRegionText);
        v3Reader.setValue("CANDIDATE", "CANDIDATE_RIGHT_BUTTON_NORMAL_COLOR", candidateRightButtonNormalColor);
        v3Reader.setValue("CANDIDATE","CANDIDATE_RIGHT_BUTTON_PRESSED_COLOR",candidateRightButtonPressedColor);
        v3Reader.setValue("CANDIDATE","CANDIDATE_RIGHT_BUTTON_DISABLE_COLOR",candidateRightButtonDisableColor);

        // Each helper writes only v3 sections that are not touched above. The order of these two
        // calls therefore does not change which values are written.
        initHWConfig(v2reader, v3Reader)
        initTopContainer(v2reader, v3Reader)
    }

    /**
     * Reads the v2 topcontainer, keyboard, inputtype and edittext sections. It writes the v3
     * TOP_CONTAINER, KEYBOARD_POPUP_WINDOW and SELECTION_EDIT_TEXT sections. Every fallback is
     * empty, and no key inherits from another.
     */
    private fun initTopContainer(v2reader: IniReader, v3Reader: IniReader) {
        var topContainerButtonNormalColor =
            v2reader.getValue("topcontainer", "TOP_CONTAINER_BUTTON_NORMAL_COLOR", "")
        var topContainerButtonSelectedColor =
            v2reader.getValue("topcontainer", "TOP_CONTAINER_BUTTON_SELECTED_COLOR", "")
        var secondMenuIconNormalColor =
            v2reader.getValue("topcontainer", "SECOND_MENU_ICON_NORMAL_COLOR", "")
        var secondMenuIconSelectedColor =
            v2reader.getValue("topcontainer", "SECOND_MENU_ICON_SELECTED_COLOR", "")

        // This comes from the v2 keyboard section but lands in the v3 popup-window section as
        // COMMON_SETTING_ICON_COLOR.
        var commonSettingColor =
            v2reader.getValue("keyboard", "COMMON_SETTING_COLOR", "")

        var inputTypeItemColorNormal =
            v2reader.getValue("inputtype", "INPUT_TYPE_ITEM_COLOR_NORMAL", "")
        var inputTypeItemColorSelected =
            v2reader.getValue("inputtype", "INPUT_TYPE_ITEM_COLOR_SELECTED", "")

        var editTextIconColor = v2reader.getValue("edittext", "EDITTEXT_ICON_COLOR", "")
        var editTextIconColorPressed =
            v2reader.getValue("edittext", "EDITTEXT_ICON_COLOR_PRESSED", "")
        var editTextIconColorSelected =
            v2reader.getValue("edittext", "EDITTEXT_ICON_COLOR_SELECTED", "")
        var editTextIconBgColor = v2reader.getValue("edittext", "EDITTEXT_ICON_BG_COLOR", "")
        var editTextIconBgColorPressed =
            v2reader.getValue("edittext", "EDITTEXT_ICON_BG_COLOR_PRESSED", "")
        var editTextIconBgColorSelected =
            v2reader.getValue("edittext", "EDITTEXT_ICON_BG_COLOR_SELECTED", "")
        var editTextIconSelectTextColor =
            v2reader.getValue("edittext", "EDITTEXT_ICON_SELECT_TEXT_COLOR", "")
        var editTextIconSelectTextColorPressed =
            v2reader.getValue("edittext", "EDITTEXT_ICON_SELECT_TEXT_COLOR_PRESSED", "")


        v3Reader.setValue("TOP_CONTAINER", "TOP_CONTAINER_BUTTON_NORMAL_COLOR", topContainerButtonNormalColor)
        v3Reader.setValue("TOP_CONTAINER", "TOP_CONTAINER_BUTTON_SELECTED_COLOR", topContainerButtonSelectedColor)
        // The v2 SECOND_MENU_ prefix becomes TOP_CONTAINER_MENU_ in v3.
        v3Reader.setValue("TOP_CONTAINER","TOP_CONTAINER_MENU_ICON_NORMAL_COLOR", secondMenuIconNormalColor)
        v3Reader.setValue("TOP_CONTAINER","TOP_CONTAINER_MENU_ICON_SELECTED_COLOR", secondMenuIconSelectedColor)
        v3Reader.setValue("KEYBOARD_POPUP_WINDOW", "COMMON_SETTING_ICON_COLOR",commonSettingColor)
        v3Reader.setValue("KEYBOARD_POPUP_WINDOW","INPUT_TYPE_ITEM_COLOR_NORMAL", inputTypeItemColorNormal)
        v3Reader.setValue("KEYBOARD_POPUP_WINDOW","INPUT_TYPE_ITEM_COLOR_SELECTED", inputTypeItemColorSelected)

        // Each EDITTEXT_ICON_* value maps to a v3 EDIT_TEXT_* key. The BG_COLOR variants become
        // EDIT_TEXT_BTN_*_BG_COLOR.
        v3Reader.setValue("SELECTION_EDIT_TEXT","EDIT_TEXT_NORMAL_COLOR", editTextIconColor)
        v3Reader.setValue("SELECTION_EDIT_TEXT","EDIT_TEXT_PRESSED_COLOR", editTextIconColorPressed)
        v3Reader.setValue("SELECTION_EDIT_TEXT","EDIT_TEXT_SELECTED_COLOR", editTextIconColorSelected)
        v3Reader.setValue("SELECTION_EDIT_TEXT","EDIT_TEXT_BTN_NORMAL_BG_COLOR", editTextIconBgColor)
        v3Reader.setValue("SELECTION_EDIT_TEXT","EDIT_TEXT_BTN_PRESSED_BG_COLOR", editTextIconBgColorPressed)
        v3Reader.setValue("SELECTION_EDIT_TEXT","EDIT_TEXT_BTN_SELECTED_BG_COLOR", editTextIconBgColorSelected)
        // The two v2 SELECT_TEXT_COLOR values are written under v3 keys ending in BG_COLOR.
        v3Reader.setValue("SELECTION_EDIT_TEXT","EDIT_TEXT_SELECT_BTN_NORMAL_BG_COLOR", editTextIconSelectTextColor)
        v3Reader.setValue("SELECTION_EDIT_TEXT","EDIT_TEXT_SELECT_BTN_PRESSED_BG_COLOR", editTextIconSelectTextColorPressed)
    }

    /**
     * Both handwriting values come from the v2 keyboard section with empty defaults.
     * HANDWRITING_PANEL_BACKGROUND is shortened to HW_PANEL_BG in the v3 HAND_WRITING section.
     */
    private fun initHWConfig(v2reader: IniReader, v3Reader: IniReader) {
        var handwritingPenColor = v2reader.getValue("keyboard", "HANDWRITING_PEN_COLOR", "")
        var handwritingPanelBackground =
            v2reader.getValue("keyboard", "HANDWRITING_PANEL_BACKGROUND", "")

        v3Reader.setValue("HAND_WRITING", "HANDWRITING_PEN_COLOR", handwritingPenColor)
        v3Reader.setValue("HAND_WRITING", "HW_PANEL_BG", handwritingPanelBackground)
    }
}
