package com.ralberen.keyboard.util

import android.app.Activity
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.core.ApiUrls

/** Opens the pages that the home screen's banners lead to. */
class JumpUtils {
    companion object {
        /** The current campaign ("active") page. */
        fun openActivePage(activity: Activity) {
            WebBaseMiYuAct.startActivity(activity, ApiUrls.ACTIVE_PAGE_URL, true)
        }
    }
}
