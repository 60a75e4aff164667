/*
 * Reacts to a tapped local push notification: it stops local push scheduling, may cancel the
 * notification after a delay, opens the screen picked by the item's go_where code, and records the
 * click. handleClick is the only entry point. paseGameUrl serves only its "13" branch, turning an
 * H5 game URL into a GameListBean that is sent to the settings screen as JSON. Any exception from
 * the cancel setup or the navigation is absorbed, so the tracking call at the end still runs.
 */
package com.ralberen.keyboard.push.notify

import android.content.Intent
import android.net.Uri
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.activity.SettingMiYuAct
import com.ralberen.keyboard.activity.ThemeCustomizeMiYuAct
import com.ralberen.keyboard.activity.WebBaseMiYuAct
import com.ralberen.keyboard.keyboard.supercloud.bean.GameListBean
import com.ralberen.keyboard.push.BaseNotifyManager
import com.ralberen.keyboard.push.LocalPushManager
import com.ralberen.keyboard.push.bean.PushItemBean
import com.ralberen.keyboard.util.NavigationHelper
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.text.StringUtils

object NotifyClickManager {

    /**
     * A notifyId of zero or less skips the delayed cancel but still navigates and tracks.
     */
    fun handleClick(bean: PushItemBean, notifyId: Int) {
        LocalPushManager.disableSchedule()
        try {
            if (notifyId > 0 && bean.click.isNotEmpty()) {
                // click holds a delay in seconds, so "3" posts the cancel 3000 ms later on the
                // main thread. A non-numeric value throws here, and the catch absorbs it, so
                // navigation is skipped as well.
                val clickDelay = bean.click.toLong()
                // A negative delay leaves the notification in place.
                if (clickDelay >= 0) {
                    AppUtil.mainHandler().postDelayed({
                        // A missing or non-numeric push_interval falls back to 0 before it is
                        // handed to cancelNotify.
                        val intervalMin: Int = if (bean.push_interval.isNotEmpty()) {
                            bean.push_interval.toIntOrNull() ?: 0
                        } else {
                            0
                        }
                        BaseNotifyManager.cancelNotify(notifyId, intervalMin)
                    }, clickDelay * 1000)
                }
            }

            // Codes with no branch, such as "7" or "10", reach the empty else and open nothing.
            when (bean.go_where) {
                "1" -> NavigationHelper.openSkin(AppUtil.getContext())
                "2" -> NavigationHelper.openEmoji(AppUtil.getContext())
                "3" -> NavigationHelper.openFont(AppUtil.getContext())
                "4" -> NavigationHelper.openVip(AppUtil.getContext())
                "5" -> NavigationHelper.openGameCenter(AppUtil.getContext())
                "6" -> NavigationHelper.openTheme(AppUtil.getContext())
                "8" -> AppUtil.getContext().startActivity(Intent(AppUtil.getContext(), ThemeCustomizeMiYuAct::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                // 意见反馈
                "9" -> NavigationHelper.openFeedback(AppUtil.getContext())
                "12" -> WebBaseMiYuAct.startActivity(AppUtil.getContext(), bean.url, true)
                "13" -> {
                    // If the gameid query parameter is absent or empty, paseGameUrl returns null,
                    // run is skipped, and nothing opens.
                    if (bean.url.contains("gameid")) {
                        paseGameUrl(bean.url)?.run {
                            SettingMiYuAct.startDirectSettingActivity(AppUtil.getContext(), 7, 109, JsonUtils.toJson(this))
                        }
                    } else {
                        WebBaseMiYuAct.startActivity(AppUtil.getContext(), bean.url, true)
                    }
                }
                else -> {
                }
            }
        } catch (e: Exception) {

        }

        // This sits outside the try, so every click is tracked whether or not navigation
        // succeeded.
        EventTracker.getInstance().track(bean.push_id, bean.go_where, "2")
    }

    // h5游戏的url中包含了游戏id  和  游戏类型   （返回gameid 和 game_type）
    private fun paseGameUrl(url: String): GameListBean? {
        // For example, "...?gameid=42&game_type=h5" yields game_id "42", game_type "h5" and the
        // whole URL as h5_game_url. A missing game_type stays null.
        if (StringUtils.isEmpty(url)) return null
        val homeUri = Uri.parse(url)
        val game_id = homeUri.getQueryParameter("gameid")
        val game_type = homeUri.getQueryParameter("game_type")

        if (StringUtils.isEmpty(game_id))
            return null

        val resultGameMode = GameListBean()
        val h5Game = GameListBean.H5GameBean()
        h5Game.h5_game_url = url
        resultGameMode.game_id = game_id
        resultGameMode.h5Game = h5Game
        resultGameMode.game_type = game_type
        return resultGameMode
    }
}
