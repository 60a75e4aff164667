/*
 * Creates, builds and cancels the app's custom notifications. Reading notificationManager for the
 * first time fetches the system service and, on Android O and later, registers the single default
 * channel. buildPushNotification targets that channel id, so the manager should be read before
 * anything is posted. getPushIntent packs a payload as JSON into a broadcast PendingIntent keyed
 * by the notify id. cancelNotify removes a notification and then calls LocalPushManager.showNotify
 * with the interval.
 */
package com.ralberen.keyboard.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import com.ralberen.keyboard.R
import com.ralberen.keyboard.push.bean.PushBean
import com.ralberen.keyboard.push.bean.PushItemBean
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.JsonUtils

/**
 * 自定义通知
 */
object BaseNotifyManager {
    /**
     * The same id is used to create the channel and by the builder; changing it in only one place
     * separates the two.
     */
    private const val mChannelId = "channel_notify_Id"
    private const val mChannelName = "默认通道"
    private const val mChannelDescription = "输入法默认通知渠道"

    /**
     * The system service is fetched once and cached; only that first read creates the channel.
     */
    var notificationManager: NotificationManager? = null
        get() {
            if (null == field) {
                field = AppUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                field?.let {
                    initNotificationManager(it)
                }
            }
            return field
        }

    private fun initNotificationManager(manager: NotificationManager) {

        // Notification channels exist only from API 26. On older systems the builder's priority,
        // sound and light settings apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /*设置channelId，channelName，importance*/
            val notificationChannel = NotificationChannel(mChannelId, mChannelName, NotificationManager.IMPORTANCE_DEFAULT)
            /*设置属性*/
            notificationChannel.description = mChannelDescription
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            /*设置消息渠道*/
            manager.createNotificationChannel(notificationChannel)
        }
    }


    fun getPushIntent(extra: Any?, notifyId: Int, clz: Class<out BroadcastReceiver>, action: String): PendingIntent? {
        // The explicit receiver class plus the action lets onReceive pick a branch by
        // intent.action.
        val intent = Intent(action, null, AppUtil.getAppContext(), clz)
        // The payload is attached only when it is non-null; the receiver parses it back from
        // "push_click_extra".
        extra?.let {
            intent.putExtra("push_click_extra", JsonUtils.toJson(extra))
        }
        intent.putExtra("notify_id", notifyId)
        // Setting the package limits delivery to this app.
        intent.setPackage(AppUtil.getAppContext().packageName)
        // notifyId doubles as the request code and UPDATE_CURRENT replaces extras. If two pushes
        // both use id 5, tapping the first one delivers the second one's payload.
        var flag = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 12 and later require apps that target it to state mutability; IMMUTABLE is
            // available from API 23.
            flag = flag or PendingIntent.FLAG_IMMUTABLE
        }
        return PendingIntent.getBroadcast(AppUtil.getAppContext(), notifyId, intent, flag)
    }

    fun buildPushNotification(views: RemoteViews, bean: Any): Notification? {
        // The null sound and zero lights apply below O; on O and later the channel settings
        // decide.
        val builder = NotificationCompat.Builder(AppUtil.getContext(), mChannelId)
                .setContent(views)
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSound(null)
                .setLights(0, 0, 0)
                .setAutoCancel(true)
        // Title and text are copied from either bean type. Any other object gets only the custom
        // views.
        val builderAll = when (bean) {
            is PushItemBean -> {
                builder
                        .setContentTitle(bean.title)
                        .setContentText(bean.content)
            }
            is PushBean -> {
                builder
                        .setContentTitle(bean.title)
                        .setContentText(bean.content)
            }
            else -> builder
        }
        // The notification is only built and returned here; posting it is left to the caller.
        return builderAll.build()
    }

    /**
     * Synchronized on the object, so cancel and showNotify pairs from different threads never
     * interleave.
     */
    @Synchronized
    fun cancelNotify(id: Int, interval: Int) {
        try {
            notificationManager?.cancel(id)
            LocalPushManager.showNotify(interval)
        } catch (e: Exception) {
        }
    }
}
