package com.ralberen.keyboard.util

import android.content.Context
import android.content.Intent
import com.ralberen.keyboard.activity.SettingMiYuAct

/**
 * Opens the home screen's tabs from places outside it (the keyboard's panels, the article
 * screens). Type 8 is the market tab (page 1: bullet chat), type 13 the articles tab (page 1:
 * courses). From the keyboard it also opens the keyboard-look host InputRelatedMiYuAct (its
 * intent_extra_index: 0 themes, 1 emoji, 2 input settings) and the settings page of the mine tab;
 * both are compiled with the keyboard, so they are opened by name.
 */
class ActionRouter {

    object NavigationHelper {
        /** The course list, where courses are bought. */
        @JvmStatic
        fun openStore(context: Context) {
            SettingMiYuAct.startDirectSettingActivity(context, 13, 1, -1, "")
        }
    }

    companion object {
        /** More bullet-chat phrases: the market's bullet chat page. Without a context nothing opens. */
        @JvmStatic
        fun openPhraseMore(context: Context?) {
            if (context == null) {
                return
            }
            SettingMiYuAct.startDirectSettingActivity(context, 8, 1, -1, "")
        }

        private const val INPUT_RELATED = "com.ralberen.keyboard.activity.InputRelatedMiYuAct"
        private const val MINE_SETTING = "com.ralberen.keyboard.activity.usercenter.MineSettingMiYuAct"

        /** The keyboard's themes: the keyboard-look host on its theme page. */
        @JvmStatic
        fun openThemeManager(context: Context) {
            openInputRelated(context, 0)
        }

        /** The keyboard's emoji page of the keyboard-look host. */
        @JvmStatic
        fun openPanel(context: Context) {
            openInputRelated(context, 1)
        }

        /** The settings page of the mine tab. */
        @JvmStatic
        fun openSettings(context: Context) {
            context.startActivity(Intent().setClassName(context, MINE_SETTING).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        private fun openInputRelated(context: Context, index: Int) {
            context.startActivity(Intent().setClassName(context, INPUT_RELATED)
                .putExtra("intent_extra_index", index).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
