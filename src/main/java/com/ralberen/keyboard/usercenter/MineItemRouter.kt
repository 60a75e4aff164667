package com.ralberen.keyboard.usercenter

import android.app.Activity
import android.content.Intent
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.activity.usercenter.UserHelpMiYuAct
import com.ralberen.keyboard.article.activity.ArticleOrderMiYuAct
import com.ralberen.keyboard.avatar.activity.AvatarEditMiYuAct
import com.ralberen.keyboard.marquee.activity.MarqueeMainMiYuAct
import com.ralberen.keyboard.usercenter.bean.MineItemDetailBean

/** Opens the page of a tapped Mine-tab entry. */
class MineItemRouter {

    object ItemNavigator {
        /** The app's own pages by entry name ("led" as the web pages' jump name). */
        private val PAGES = mapOf("avatar" to AvatarEditMiYuAct::class.java,
                "led" to MarqueeMainMiYuAct::class.java, "course_order" to ArticleOrderMiYuAct::class.java,
                "help" to UserHelpMiYuAct::class.java)

        /** The Mine tab's tools row: bundled entries with their drawables. */
        fun tools(): ArrayList<MineItemDetailBean> = arrayListOf(
                entry("avatar", "头像制作", R.drawable.ic_avatar_add),
                entry("led", "LED弹幕", R.drawable.ic_barrage_white_angle),
                entry("course_order", "课程订单", R.drawable.ic_article_course_play),
                entry("help", "帮助与反馈", R.drawable.ic_top_container_settings_def))

        private fun entry(name: String, title: String, icon: Int) = MineItemDetailBean().apply {
            itemName = name
            this.title = title
            iconRes = icon
        }

        /** gowhere "1" opens the entry's url in the web page; else an entry named in PAGES opens that page. */
        fun navigate(activity: Activity, data: MineItemDetailBean) {
            if ("1" == data.gowhere) {
                WebBaseMiYuAct.startActivity(activity, data.title, data.url)
            } else {
                PAGES[data.itemName]?.let { activity.startActivity(Intent(activity, it)) }
            }
        }
    }
}
