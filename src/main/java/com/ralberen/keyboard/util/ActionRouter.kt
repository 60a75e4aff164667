package com.ralberen.keyboard.util

import android.content.Context
import com.ralberen.keyboard.activity.SettingMiYuAct

/**
 * Opens the home screen's tabs from places outside it (the keyboard's panels, the article
 * screens). Type 8 is the market tab (page 1: bullet chat), type 13 the articles tab (page 1:
 * courses).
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
    }
}
