/*
 * Holds the string keys by which theme settings are named, covering background, candidate bar,
 * popup, dialog, voice, handwriting, input-type and key colours and icons, plus area names,
 * image-name stems, file suffixes and name patterns. The interface has no methods and no state.
 * Every member is an implicitly public static final constant. Constants initialised from literals
 * are compile-time constants, so the Java compiler copies each value into every class that uses
 * it. A changed value therefore only takes effect in classes recompiled against it.
 */
package com.ralberen.keyboard.theme;

/**
 * Callers can reach a constant as ThemeConfigKeys.name or by implementing the interface and using
 * the bare name. Not every member is a lookup key: the suffixes ".png", ".jpg", ".json" and
 * ".9.png" are file-name endings. Any endsWith test for ".png" also matches a ".9.png" name, so
 * where the two must be told apart the longer suffix has to be tested first. The two layer
 * patterns are String.format templates. For example,
 * format(keyboardAnimatedBgElementLayerSegmentFormat, 2, 3) yields
 * "keyboard_animated_bg_element_layer_2_segment_3", and the single-argument layer pattern with 2
 * yields "keyboard_animated_bg_element_layer_2".
 */
public interface ThemeConfigKeys {

	/************** theme keys ****************/
	String backgroundType = "BACKGROUND_TYPE";
	/**
	 * In this first group, each value is its field name in upper snake case, so
	 * backgroundMaskColor maps to "BACKGROUND_MASK_COLOR". That rule does not hold across the
	 * whole interface. popupWindowBgType maps to "POPUPWINDOW_BG_TYPE" with no underscore inside
	 * the first word, and candidateViewBackground or the btn entries use lower-case values. When
	 * adding or looking up a key, copy the exact value shown rather than deriving it from the
	 * field name.
	 */
	String backgroundMaskColor = "BACKGROUND_MASK_COLOR";
	/**
	 * A semicolon closes this declaration, so the popup-window keys that follow form a separate
	 * String declaration. Splitting names across several declarations changes nothing at run time,
	 * because each name becomes its own static final field either way. Java rejects a second field
	 * with the same name anywhere in the interface, so a new key name must be unique across every
	 * group, not just within its own comment block. Inside a comma-separated list, each Javadoc
	 * comment attaches to the name that directly follows it.
	 */
	String floatDoubleCandidateBgType = "FLOAT_DOUBLE_CANDIDATE_BG_TYPE";

	// *********************popup_window start*********************//
	String popupWindowBgType = "POPUPWINDOW_BG_TYPE", popupEditUseKeyboardBg = "POPUP_EDIT_USE_KEYBOARD_BG",
	popupVoiceUseKeyboardBg = "POPUP_VOICE_USE_KEYBOARD_BG",
	popupSettingUseKeyboardBg = "POPUP_SETTING_USE_KEYBOARD_BG",
	popupEmotionUseKeyboardBg = "POPUP_EMOTION_USE_KEYBOARD_BG",
	popupInputTypeUseKeyboardBg = "POPUP_INPUT_TYPE_USE_KEYBOARD_BG";
	// *********************popup_window end*********************//

	String version = "VERSION",
			// *********************candidate(候选区) color start*********************//
	candidateViewBackground = "candidate_view_background",
	candidateViewBackgroundForShownInPage = "candidate_view_background_for_shown_in_page",
	vertCandidateBg = "vert_candidate_bg",
	/** 联想词背景 */
	suggestionBackground = "suggestion_background",
	suggestionLogoStyle = "SUGGESTION_LOGO_STYLE",
	candidateTextColor = "CANDIDATE_TEXT_COLOR",
	candidateTextPressedColor = "CANDIDATE_TEXT_PRESSED_COLOR",
	candidateSuggestionPressedColor = "CANDIDATE_SUGGESTION_PRESSED_COLOR",
	/** 词类标识色 */
	candidateWordTypeIndicatorColor = "CANDIDATE_WORD_TYPE_INDICATOR_COLOR",
	/** 候选区底部功能区 背景色 */
	candidateBottomRegionBg = "CANDIDATE_BOTTOM_REGION_BG",
	/** 候选区底部功能区按钮按下的背景色 */
	candidateBottomRegionPressed = "CANDIDATE_BOTTOM_REGION_PRESSED",
	candidateBottomRegionBackButtonBg = "CANDIDATE_BOTTOM_REGION_BACK_BUTTON_BG",
	/** 候选区底部功能区 文字颜色 */
	candidateBottomRegionTextColor = "CANDIDATE_BOTTOM_REGION_TEXT_COLOR",
	/** 候选区底部功能区 文字按下颜色 */
	candidateBottomRegionTextPressedColor = "CANDIDATE_BOTTOM_REGION_TEXT_PRESSED_COLOR",
	/** 候选区底部功能区 --右侧退格键 功能键图标 */
	candidateDeleteIcon = "CANDIDATE_DELETE_ICON",
	/** 候选区底部功能区 --右侧退格键 功能键图标 按下态 */
	candidateDeleteIconPressed = "CANDIDATE_DELETE_ICON_PRESSED",
	/** 候选区底部功能区 --关闭键盘 功能键图标 */
	candidateCloseIcon = "CANDIDATE_CLOSE_ICON",
	/** 候选区右侧区域背景色 */
	candidateRightRegionBg = "CANDIDATE_RIGHT_REGION_BG",
	/** 候选区右侧分割线 */
	candidateBottomRegionDividerNew = "CANDIDATE_BOTTOM_REGION_DIVIDER_NEW",
	/** 关闭联想菜单(图标) */
	candidateIconCloseAutoSuggestionColor = "CANDIDATE_ICON_CLOSE_AUTO_SUGGESTION_COLOR",
	/** logo背景色 */
	candidateBgLogoColor = "CANDIDATE_BG_LOGO_COLOR",
	candidateRightRegionText = "CANDIDATE_RIGHT_REGION_TEXT",
	/** 底边渐变色 */
	candidateFadingEdgeColor = "CANDIDATE_FADING_EGDE_COLOR",
	candidateSuggestionDivider = "CANDIDATE_SUGGESTION_DIVIDER",
	candidateTopContainerBg = "CANDIDATE_TOP_CONTAINER_BG",

	/** 推荐词右侧图标(单、横排) 普通模式下图标颜色 */
	candidateRightButtonNormalColor = "CANDIDATE_RIGHT_BUTTON_NORMAL_COLOR",
	/** 推荐词右侧图标(单、横排) 按下效果 */
	candidateRightButtonPressedColor = "CANDIDATE_RIGHT_BUTTON_PRESSED_COLOR",
	/** 推荐词右侧图标(单、横排) 不可点击颜色 */
	candidateRightButtonDisableColor = "CANDIDATE_RIGHT_BUTTON_DISABLE_COLOR",
	// *********************candidate(候选区) color end*********************//

	// *********************PagingCandidate(单排 候选区) start*********************//
	pagingCandidateTextColor = "PAGING_CANDIDATE_TEXT_COLOR",
	pagingCandidateHighlightTextColor = "PAGING_CANDIDATE_HIGHLIGHT_TEXT_COLOR",
	pagingCandidateSelectedTextColor = "PAGING_CANDIDATE_SELECTED_TEXT_COLOR",
	// *********************PagingCandidate(单排 候选区) end*********************//
	// *********************HorizonCandidate(横排 候选区)*********************//
	horizonCandidateTextColor = "HORIZON_CANDIDATE_TEXT_COLOR",
	horizonCandidateHighlightTextColor = "HORIZON_CANDIDATE_HIGHLIGHT_TEXT_COLOR",
	// *********************VertCandidate(推词 候选区)*********************//
	vertCandidateTextColor = "VERT_CANDIDATE_TEXT_COLOR",
	vertCandidateTextPressedColor = "VERT_CANDIDATE_TEXT_PRESSED_COLOR",
	vertCandidatePressedBgColor = "VERT_CANDIDATE_PRESSED_BG_COLOR",
	// *********************PrivateWordToolbar*********************//
	privateWordDelete = "PRIVATE_WORD_DELETE",
	privateWordDeletePressed = "PRIVATE_WORD_DELETE_PRESSED",
	privateWordToolbarTextColorNormal = "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_NORMAL",
	privateWordToolbarTextColorPressed = "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_PRESSED",
	privateWordToolbarTextColorSelected = "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_SELECTED",
	privateWordToolbarTextColorDisable = "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_DISABLE",

	keyboard = "keyboard",

	candidate = "candidate",

	dialog = "dialog",

	config = "config",

	info = "info",

	edittext = "edittext",

	keyboardShift = "KEYBOARD_SHIFT",

	keyboardDelete = "KEYBOARD_DELETE",

	keyboardEnter = "KEYBOARD_ENTER",

	keyboardSpace = "KEYBOARD_SPACE",

	keyboardSearch = "KEYBOARD_SEARCH",

	keyboardShiftLocked = "KEYBOARD_SHIFT_LOCKED",

	keyboardShiftLockedOn = "KEYBOARD_SHIFT_LOCKED_ON",

	keyboardSmart = "KEYBOARD_SMART",

	keyboardSmartActive = "KEYBOARD_SMART_ACTIVE",

	spaceKeyIsFunctionKey = "SPACE_KEY_IS_FUNCTION_KEY",

	functionKeyboardSpace = "FUNCTION_KEYBOARD_SPACE",

	keyboardCancel = "KEYBOARD_CANCEL",

	keyboardQwertyKeyMargin = "KEYBOARD_QWERTY_KEY_MARGIN",

	keyboardGoBack = "KEYBOARD_GO_BACK",

	voice = "voice",

	emojiPopup = "emoji_popup",

	privatewordPopup = "privateword_popup",

	cloudword = "cloudword",

	inputtype = "inputtype",

	pngSuffix = ".png",

	jpgSuffix = ".jpg",

	jsonSuffix = ".json",

	animationBgElementTypes = "ANIMATION_BG_ELEMENT_TYPES",

	ninePatchPngSuffix = ".9.png",

	/** 键盘动画背景元素 */
	keyboardAnimatedBgElementLayerFormat = "keyboard_animated_bg_element_layer_%d",

	keyboardAnimatedBgElementLayerSegmentFormat = "keyboard_animated_bg_element_layer_%d_segment_%d",

	/****** #STAT *******************/

	EDITTEXT_ICON_BG_COLOR = "EDITTEXT_ICON_BG_COLOR",

	EDITTEXT_ICON_COLOR = "EDITTEXT_ICON_COLOR",

	EDITTEXT_ICON_SELECT_BG_COLOR = "EDITTEXT_ICON_SELECT_BG_COLOR",

	EDITTEXT_ICON_SELECT_TEXT_COLOR = "EDITTEXT_ICON_SELECT_TEXT_COLOR",

	EDITTEXT_ICON_SELECT_TEXT_COLOR_PRESSED = "EDITTEXT_ICON_SELECT_TEXT_COLOR_PRESSED",

	EDITTEXT_ICON_SELECT_TEXT_COLOR_SELECTED = "EDITTEXT_ICON_SELECT_TEXT_COLOR_SELECTED",

	EDITTEXT_ICON_SELECT_BG_COLOR_PRESSED = "EDITTEXT_ICON_SELECT_BG_COLOR_PRESSED",

	EDITTEXT_ICON_SELECT_BG_COLOR_SELECTED = "EDITTEXT_ICON_SELECT_BG_COLOR_SELECTED",

	EDITTEXT_ICON_BG_COLOR_PRESSED = "EDITTEXT_ICON_BG_COLOR_PRESSED",

	EDITTEXT_ICON_BG_COLOR_SELECTED = "EDITTEXT_ICON_BG_COLOR_SELECTED",

	EDITTEXT_ICON_COLOR_PRESSED = "EDITTEXT_ICON_COLOR_PRESSED",

	EDITTEXT_ICON_COLOR_SELECTED = "EDITTEXT_ICON_COLOR_SELECTED",

	editTextActionButtonTextColorNormal = "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_NORMAL",

	editTextActionButtonTextColorPressed = "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_PRESSED",

	editTextActionButtonTextColorSelected = "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_SELECTED",

	editTextActionButtonTextColorDisable = "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_DISABLE",



	dialogBackground = "DIALOG_BACKGROUND",

	dialogLogo = "DIALOG_LOGO",

	dialogLogoStyle = "DIALOG_LOGO_STYLE",

	dialogCornerRadius = "DIALOG_CORNER_RADIUS",

	dialogDividerColor = "DIALOG_DIVIDER_COLOR",

	dialogTextColor = "DIALOG_TEXT_COLOR",

	dialogTabTextSelected = "DIALOG_TAB_TEXT_SELECTED",

	dialogTabTextNormal = "DIALOG_TAB_TEXT_NORMAL",

	dialogMessageColor = "DIALOG_MESSAGE_COLOR",

	dialogCheckboxStyle = "DIALOG_CHECKBOX_STYLE",

	cloudPopupTopBg = "CLOUD_POPUP_TOP_BG",

	cloudPopupContentBg = "CLOUD_POPUP_CONTENT_BG",

	cloudWordTextColor = "CLOUD_WORD_TEXT_COLOR",

	cloudWordTextFocusColor = "CLOUD_WORD_TEXT_FOCUS_COLOR",

	cloudDividerColor = "CLOUD_DIVIDER_COLOR",

	cloudWordIndicatorColor = "CLOUD_WORD_INDICATOR_COLOR",

	cloudExpandArrowColor = "CLOUD_EXPAND_ARROW_COLOR",

	iconSearchCloudSuggestionColor = "ICON_SEARCH_CLOUD_SUGGESTION_COLOR",

	searchCloudSuggestionTextColor = "SEARCH_CLOUD_SUGGESTION_TEXT_COLOR",

	cornerRadius = "CORNER_RADIUS",

	/**********************手写*****************************/

	handwritingPanelBackground = "HANDWRITING_PANEL_BACKGROUND",

	handwritingPenColor = "HANDWRITING_PEN_COLOR",

	handwriting = "handwriting",

	hwModeDropDown = "HW_MODE_DROP_DOWN",

	hwModeDropDownFocused = "HW_MODE_DROP_DOWN_FOCUSED",

	hwModeDropUp = "HW_MODE_DROP_UP",

	hwModeDropUpFocused = "HW_MODE_DROP_UP_FOCUSED",

	/**********************语音*****************************/
	voiceIconNormal = "VOICE_ICON_NORMAL",
	voiceModeSwitcherBgColor = "VOICE_MODE_SWITCHER_BG_COLOR",
	voiceModeSwitcherItemColor = "VOICE_MODE_SWITCHER_ITEM_COLOR",
	voiceModeSwitcherItemFocusColor = "VOICE_MODE_SWITCHER_ITEM_FOCUS_COLOR",
	voiceModeSwitcherTextColor = "VOICE_MODE_SWITCHER_TEXT_COLOR",
	voiceModeSwitcherDropDownIconColor = "VOICE_MODE_SWITCHER_DROP_DOWN_ICON_COLOR",
	voiceHintTextColor = "VOICE_HINT_TEXT_COLOR",
	voiceDefaultTextColor = "VOICE_DEFAULT_TEXT_COLOR",
	voiceIconWorking = "VOICE_ICON_WORKING",
	voiceIconBg = "VOICE_ICON_BG",
	voiceIconCircleColor = "VOICE_ICON_CIRCLE_COLOR",
	voiceControlButtonBg = "VOICE_CONTROL_BUTTON_BG",
	voiceControlButtonBgPressed = "VOICE_CONTROL_BUTTON_BG_PRESSED",
	voiceControlButtonColorBgDefault = "VOICE_CONTROL_BUTTON_COLOR_BG_DEFAULT",
	voiceControlButtonCornerRadius = "VOICE_CONTROL_BUTTON_CORNER_RADIUS",
	voiceControlButtonTextColor = "VOICE_CONTROL_BUTTON_TEXT_COLOR",
	spaceVoiceDisableIcon = "SPACE_VOICE_DISABLE_ICON",
	spaceVoiceIcon = "SPACE_VOICE_ICON",

	/**********************输入类型*****************************/
	inputTypeItemUseBg = "INPUT_TYPE_ITEM_USE_BG",
	inputTypeItemColorNormal = "INPUT_TYPE_ITEM_COLOR_NORMAL",
	inputTypeItemColorSelected = "INPUT_TYPE_ITEM_COLOR_SELECTED",

	/**********************顶部区域, 更多菜单 *****************************/
	topcontainer = "topcontainer",
	functionKeyTextColor = "FUNCTION_KEY_TEXT_COLOR",
	functionKeyTextColorOn = "FUNCTION_KEY_TEXT_COLOR_ON",
	functionKeyTextColorOff = "FUNCTION_KEY_TEXT_COLOR_OFF",
	functionKeyTextColorPressed = "FUNCTION_KEY_TEXT_COLOR_PRESSED",
	functionKeyDigitModeTextColor = "FUNCTION_KEY_DIGIT_MODE_TEXT_COLOR",
	functionKeySubTextColor = "FUNCTION_KEY_SUB_TEXT_COLOR",
	functionKeySubTextColorDisabled = "FUNCTION_KEY_SUB_TEXT_COLOR_DISABLED",
	themeType = "THEME_TYPE",
	topContainerStyle = "TOP_CONTAINER_STYLE",
	topContainerLogoStyle = "TOP_CONTAINER_LOGO_STYLE",
	topContainerButtonNormalColor = "TOP_CONTAINER_BUTTON_NORMAL_COLOR",
	topContainerButtonSelectedColor = "TOP_CONTAINER_BUTTON_SELECTED_COLOR",
	topContainerButtonSelectedBgColor = "TOP_CONTAINER_BUTTON_SELECTED_BG_COLOR",

	commonSettingColor = "COMMON_SETTING_COLOR",
	secondMenuIconNormalColor = "SECOND_MENU_ICON_NORMAL_COLOR",
	secondMenuIconSelectedColor = "SECOND_MENU_ICON_SELECTED_COLOR",
	emojiClassIconNormal = "EMOJI_CLASS_ICON_NORMAL",
	emojiClassIconSelected = "EMOJI_CLASS_ICON_SELECTED",
	emojiBottomButtonBg = "EMOJI_BOTTOM_BUTTON_BG",
	emojiDeleteIcon = "EMOJI_DELETE_ICON",
	listItemFocusBg = "LIST_ITEM_FOCUS_BG",

	/****** #END *******************/


	/* 	#STYLE	键盘按键 */
	btnQwertyKeyboardKeyNormal = "btn_qwerty_keyboard_key_normal",
	btnQwertyKeyboardKeyPressed = "btn_qwerty_keyboard_key_pressed",
	btnQwertyKeyboardFunctionKeyNormal = "btn_qwerty_keyboard_function_key_normal",
	btnQwertyKeyboardFunctionKeyPressed = "btn_qwerty_keyboard_function_key_pressed",
	btnQwertyKeyboardFunctionKeyLock = "btn_qwerty_keyboard_function_key_lock",
	btnQwertyKeyboardKeyLock = "btn_qwerty_keyboard_key_lock",
	btnKeyboardKeyNormal = "btn_keyboard_key_normal",
	btnKeyboardKeyPressed = "btn_keyboard_key_pressed",
	btnKeyboardFunctionKeyNormal = "btn_keyboard_function_key_normal",
	btnKeyboardFunctionKeyPressed = "btn_keyboard_function_key_pressed",
	btnKeyboardKeyLock = "btn_keyboard_key_lock",
	btnKeyboardFunctionKeyLock = "btn_keyboard_function_key_lock",

	//字号调节
	fontEnable = "FONT_ENABLE",
	presetFontIndex = "PRESET_FONT_INDEX",

	isLightColor = "IS_LIGHT_COLOR";

	/**
	 * This is the only int member in the interface, and one declaration cannot mix types. That is
	 * why the String list above ends here and a fresh String declaration resumes on the next line.
	 * Like the strings, this value is a compile-time constant, so classes that read it hold their
	 * own copy until they are recompiled. Any further non-String constant would likewise need its
	 * own declaration between or after the String lists.
	 */
	int statusLevel = 2;

	/**
	 * These key-face keys follow the same state-suffix scheme as the function-key group earlier. A
	 * base key such as "KEY_TEXT_COLOR" is paired with "_PRESSED", "_ON" and "_OFF" variants, just
	 * as "FUNCTION_KEY_TEXT_COLOR" is. keySubTextColor likewise sits beside
	 * functionKeySubTextColor. A new state for key text should therefore keep this suffix form so
	 * it lines up with its function-key counterpart. The list runs to the closing semicolon after
	 * the long-press popup keys, and every name in it is again a String constant.
	 */
	String keyTextColor = "KEY_TEXT_COLOR",
	keyTextColorPressed = "KEY_TEXT_COLOR_PRESSED",
	keyTextColorOn = "KEY_TEXT_COLOR_ON",
	keyTextColorOff = "KEY_TEXT_COLOR_OFF",

	keySubTextColor = "KEY_SUB_TEXT_COLOR",
	themeSound = "THEME_SOUND",
	keyPreviewTextColor = "KEY_PREVIEW_TEXT_COLOR",
	keyTextSize = "KEY_TEXT_SIZE",
	keyAlpha = "KEY_ALPHA",
	keyEnglishModeTextColor = "KEY_ENGLISH_MODE_TEXT_COLOR",
	keyDigitModeSubTextColor = "KEY_DIGIT_MODE_SUB_TEXT_COLOR",
	keySubTextPosition = "KEY_SUB_TEXT_POSITION",
	dividerBetweenSuggestionAndRight = "DIVIDER_BETWEEN_SUGGESTION_AND_RIGHT",
	showDividerBetweenSuggestionAndRight = "SHOW_DIVIDER_BETWEEN_SUGGESTION_AND_RIGHT",
	longPressPopupSelectedBg = "LONG_PRESS_POPUP_SELECTED_BG",
	longPressPopupTextNormal = "LONG_PRESS_POPUP_TEXT_NORMAL",
	longPressPopupTextSelected = "LONG_PRESS_POPUP_TEXT_SELECTED";

}
