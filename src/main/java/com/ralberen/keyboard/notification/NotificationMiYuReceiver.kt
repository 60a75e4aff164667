/*
 * Handles the broadcasts sent when the app's notifications are tapped. Each broadcast first closes
 * the status-bar shade through reflection, then is routed by its action. A root click logs an
 * event and opens the welcome screen. A local push click decodes the JSON payload and notify id,
 * which BaseNotifyManager.getPushIntent stores under the same extra keys, and hands them to
 * NotifyClickManager.
 */
package com.ralberen.keyboard.notification

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.activity.SettingMiYuAct
import com.ralberen.keyboard.push.bean.PushItemBean
import com.ralberen.keyboard.push.notify.NotifyClickManager
import com.ralberen.keyboard.splash.WelcomeMiYuAct
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.JsonUtils
import java.lang.reflect.Method

class NotificationMiYuReceiver : BroadcastReceiver() {

    /**
     * Logs the entry event with the given type as the last argument; in this class only root
     * clicks call it.
     */
    private fun uploadActiveLog(type: String) {
        EventTracker.getInstance().track(
                "30000936",
                "entry",
                "", "", "", type)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Nothing can be started without a context, so a null one ends handling quietly.
        context ?:return
        // Exceptions from collapsing, JSON parsing or starting an activity go to BugTagsManager
        // instead of leaving onReceive.
        try {
            // The collapse runs before the action check, so the shade closes for every broadcast,
            // even one neither branch handles.
            collapseStatusBar(context)
            when (intent?.action) {
                    GOLD_NOTIFICATION_ROOT_CLICK -> {
                        uploadActiveLog("click")
                        val launchIntent = Intent(AppUtil.getContext(), WelcomeMiYuAct::class.java)
                        // A receiver context is not an activity, so starting an activity from it
                        // needs NEW_TASK.
                        launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(launchIntent)
                    }
                    LOCAL_PUSH_NOTIFICATION_CLICK -> {
                        // The string is the JSON that getPushIntent wrote; it is absent when that
                        // call got a null extra.
                        val bean = JsonUtils.fromJson(intent.getStringExtra("push_click_extra"), PushItemBean::class.java)
                        // Falls back to 0 when the extra is missing, although getPushIntent always
                        // sets it.
                        val notifyId = intent.getIntExtra("notify_id", 0)
                        NotifyClickManager.handleClick(bean, notifyId)
                    }
            }
        } catch (e: Exception) {
            BugTagsManager.getInstance().sendThrowable(e)
        }
    }


    fun toGuidance() {
        val intent = Intent(AppUtil.getContext(), SettingMiYuAct::class.java)
        intent.putExtra("intent_gif_guidance", true)
        // CLEAR_TASK together with NEW_TASK opens settings as the root of a fresh task, with the
        // guidance flag set.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppUtil.getContext().startActivity(intent)
    }

    @SuppressLint("WrongConstant")
    fun collapseStatusBar(context: Context?) {
        context ?: return
        try {
            // The "statusbar" service is reached by its string name and its class by reflection;
            // without the service nothing happens.
            val statusBarService = context.getSystemService("statusbar") ?: return
            val statusBarManager = Class.forName("android.app.StatusBarManager")
            // On API 16 and lower the method is called collapse, and on later versions
            // collapsePanels. A lookup failure is caught below and printed.
            var collapse: Method = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {//4.1
                statusBarManager.getMethod("collapse")
            } else {
                statusBarManager.getMethod("collapsePanels")
            }
            collapse?.isAccessible = true
            collapse?.invoke(statusBarService)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * onReceive compares the incoming action against these strings, so a sender must use the
         * same values.
         */
        const val GOLD_NOTIFICATION_ROOT_CLICK = "gold_notification_root_click"
        const val GOLD_NOTIFICATION_LL_CLICK = "gold_notification_ll_click"

        const val LOCAL_PUSH_NOTIFICATION_CLICK = "local_push_notification_click"
    }
}
