/*
 * Builds and posts one custom-layout notification from a title, content and optional image URL,
 * and returns its id, or 0 on failure. It fills a RemoteViews layout and attaches a click
 * PendingIntent from BaseNotifyManager. BaseNotifyManager then builds the Notification, which is
 * posted under notify_id. Afterwards the icon is loaded asynchronously into the posted
 * notification and a display event is recorded.
 */
package com.ralberen.keyboard.push

import android.app.PendingIntent
import android.widget.RemoteViews
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.R
import com.ralberen.keyboard.notification.NotificationMiYuReceiver
import com.ralberen.keyboard.push.bean.PushItemBean
import com.bumptech.glide.request.target.NotificationTarget
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.ContextUtils

/**
 * Notification 通知栏 管理类
 * 通知栏展示内容拉取完成后，显示在通知栏中
 */
object LocalPushNotifyManager {

    // 本地通知ID
    var notify_id = 126711

    /**
     * 显示通知
     * @param bean  bean对象
     */
    fun showPushNotify(bean: Any, title: String, content: String, img: String): Int {
        try {
            val remoteViews =
                RemoteViews(AppUtils.getPackageName(ContextUtils.getContext()), R.layout.push_notify_layout)
            remoteViews.setTextViewText(R.id.push_notify_title, title)
            remoteViews.setTextViewText(R.id.push_notify_content, content)

            // The intent carries the bean and the local_push_notification_click label. When it is
            // null, the notification has no click action.
            val pendingIntent: PendingIntent? = BaseNotifyManager.getPushIntent(bean,
                notify_id,
                NotificationMiYuReceiver::class.java,
                "local_push_notification_click")

            pendingIntent?.apply {
                remoteViews.setOnClickPendingIntent(R.id.push_notify_rootView, this)
            }

            // 构建通知栏
            val notification =
                BaseNotifyManager.buildPushNotification(remoteViews, bean)

            // 显示通知栏
            BaseNotifyManager
                .notificationManager
                ?.notify(notify_id, notification)

            // 加载icon图片
            if (img.isNotEmpty()) {
                // Posted to the main handler for Glide. When the image arrives, NotificationTarget
                // sets it on the icon view and re-posts the same notification under notify_id.
                ContextUtils.getMainHandler().post {
                    ImageLoader.load(ContextUtils.getAppContext(),
                        img,
                        NotificationTarget(ContextUtils.getAppContext(),
                            remoteViews,
                            R.id.push_notify_iv_icon,
                            notification,
                            notify_id
                        )
                    )
                }
            }

            // 上报通知展示
            if (bean is PushItemBean) {
                // Only PushItemBean displays are tracked, using its push id, its go_where and "1".
                EventTracker.getInstance().track(bean.push_id, bean.go_where, "1")
            }

            // The id is the same on every call, so a new notification replaces any one still
            // showing under it, and LocalPushManager cancels by this id.
            return notify_id
        } catch (e: Exception) {
            BugTagsManager.getInstance().sendException(e)
        }

        // Reached only after an exception, and LocalPushManager treats 0 as not displayed.
        return 0
    }

}
