package com.ralberen.keyboard.usercenter

import android.app.Activity
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.usercenter.bean.MineItemDetailBean

/** Opens the page of a tapped Mine-tab entry. */
class MineItemRouter {

    object ItemNavigator {
        /** gowhere "1" opens the entry's url in the web page; other values do nothing. */
        fun navigate(activity: Activity, data: MineItemDetailBean) {
            if ("1" == data.gowhere) {
                WebBaseMiYuAct.startActivity(activity, data.title, data.url)
            }
        }
    }
}
