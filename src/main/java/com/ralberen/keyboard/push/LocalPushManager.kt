/*
 * Shows a cloud-delivered list of local notifications one at a time, each after a delay, and can
 * cancel each one after its own timeout. setNotifys parses and filters the list, resets the index
 * and arms a one-shot flag. A background Timer calls schedulerTask, which posts a show or cancel
 * message to a main-thread Handler once the armed delay has passed, then disarms itself. Showing
 * an item advances mIndex and may re-arm for a cancel, while showNotify(Int) re-arms for the next
 * show or, past the end, tears everything down. The volatile fields are shared between the timer
 * thread, the main thread and callers.
 */
package com.ralberen.keyboard.push

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.ralberen.biz.utils.ConfigManager
import com.ralberen.keyboard.push.bean.PushItemBean
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.constant.SwitchConfig
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.JsonUtils
import com.cyralin.llibrary.utils.cache.CacheHelper
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * 本地消息管理器
 * 按顺序在通知栏显示消息
 *
 */
object LocalPushManager {

    // 消息列表
    @Volatile
    private var mNotifys: List<PushItemBean>? = null
    // 消息解析完成MD5
    @Volatile
    private var mNotifysMD5 = ""

    // 显示消息标识
    const val MSG_SHOW_NOTIFY = 0x12
    // 取消消息标识
    const val MSG_CANCEL_NOTIFY = 0x11
    // 消息ID
    @Volatile
    private var mCurrentNotifyId: Int = 0

    // 消息显示索引
    @Volatile
    private var mIndex: Int = 0
    // 定时器
    @Volatile
    private var mTimer: Timer? = null

    // 是否允许定时器执行
    @Volatile
    private var enableScheduler = false
    // 显示通知时间
    @Volatile
    private var mNotifyTime: Long = 0
    // 间隔时间
    @Volatile
    private var mInterval: Long = 0
    // 是否取消通知
    @Volatile
    private var isCancel: Boolean = false

    // 消息显示
    private val mHandler = object : Handler(Looper.getMainLooper()) {

        // Runs on the main looper. A show needs mIndex inside the list. A cancel targets the item
        // just shown, at mIndex - 1, so it is also allowed when mIndex equals the size, after the
        // last item has been shown.
        override fun handleMessage(msg: Message) {
            mNotifys?.apply {
                if (mIndex < size || (msg.what == MSG_CANCEL_NOTIFY && mIndex == size)) {
                    when (msg.what) {
                        MSG_SHOW_NOTIFY -> {
                            msg.obj = this[mIndex]
                            showNotify(msg.obj as PushItemBean)
                        }
                        MSG_CANCEL_NOTIFY -> {
                            msg.obj = this[mIndex - 1]
                            var interval = 0
                            msg.obj?.let {
                                if ((it as PushItemBean).push_interval.isNotEmpty()) {
                                    // A non-numeric push_interval becomes 0, and it is handed with
                                    // the current notification id to
                                    // BaseNotifyManager.cancelNotify.
                                    interval = it.push_interval.toIntOrNull() ?: 0
                                }
                            }
                            BaseNotifyManager.cancelNotify(mCurrentNotifyId, interval)
                        }
                    }
                }
            }

        }
    }

    /**
     * 初始化定时器
     */
    private fun initTimer() {
        // Only one Timer exists at a time; later calls keep it until finishPush cancels it.
        mTimer ?: kotlin.run {
            mTimer = Timer()
            // The first tick comes after 10 s, then every 10 s on the test server or every 600 s
            // otherwise, so real delays are rounded up to the next tick.
            mTimer?.schedule(object : TimerTask() {
                override fun run() {
                    schedulerTask()
                }
            }, 10 * 1000L, 10 * 1000L * if (SwitchConfig.TEST_SERVER) 1 else 60)
        }

    }

    /**
     * 监听云控配置中的本地消息列表（"local_push"）
     */
    fun init() {
        // Only config updates of type local_push are forwarded; a new listener is registered on
        // each call.
        ConfigManager.getInstance().registerListener { typeName, config ->
            if (typeName == "local_push") setNotifys(config)
        }
    }

    /**
     * 解析下发的消息列表（PushItemBean 的 JSON 数组）并开始推送
     * 已显示过的消息（Business_pushid_<id>）不再显示；与上次相同的列表不重复解析
     */
    fun setNotifys(json: String?) {
        if (json.isNullOrEmpty()) return
        val md5 = AppUtils.md5(json)
        // Identical JSON is skipped by its MD5, so a repeated config push does not restart the
        // sequence.
        if (md5 == mNotifysMD5) return
        val notifys = ArrayList<PushItemBean>()
        JsonUtils.toList(json, PushItemBean::class.java)?.forEach {
            // Items whose push id is already marked shown in the cache are dropped.
            if (!CacheHelper.getBoolean(ContextUtils.getContext(), "Business_pushid_${it.push_id}", false)) {
                notifys.add(it)
            }
        }
        // If every item was already shown, the MD5 is not stored, so the same JSON is parsed again
        // on its next delivery.
        if (notifys.isEmpty()) return
        mNotifysMD5 = md5
        mIndex = 0
        mNotifys = notifys
        // The first item shows at the timer's next tick.
        mInterval = 0
        isCancel = false
        mNotifyTime = System.currentTimeMillis()
        enableScheduler = true
        initTimer()
    }

    /**
     * 禁用定时器
     */
    fun disableSchedule() {
        enableScheduler = false
    }

    /**
     * 显示通知
     * @param interval 显示时间间隔
     */
    fun showNotify(interval: Int) {
        // -1 returns without touching any state, so the scheduler stays as it was.
        if (interval == -1) return
        val notifys = mNotifys ?: return
        // This also covers an empty list: past the last item the list is emptied and finishPush
        // resets the state and stops the timer.
        if (mIndex >= notifys.size) {
            mIndex = 0
            (notifys as ArrayList<PushItemBean>).clear()
            finishPush()
            return
        }

        try {
            if (interval == 0) {
                showNotify(notifys[mIndex])
            } else {
                // A positive interval is in seconds. For example, 300 means the first timer tick
                // more than 300,000 ms after now posts MSG_SHOW_NOTIFY.
                mInterval = interval.toLong()
                isCancel = false
                mNotifyTime = System.currentTimeMillis()
                enableScheduler = true
            }
        } catch (e: Exception) {
            BugTagsManager.getInstance().sendException(e)
        }

    }

    // 显示通知
    fun showNotify(it: PushItemBean) {
        try {
            mCurrentNotifyId = LocalPushNotifyManager.showPushNotify(it,
                it.title,
                it.content,
                it.img)
            // An id of 0 or less means the notification was not displayed.
            if (mCurrentNotifyId <= 0) return

            // The display is reported by showPushNotify.
            CacheHelper.putBoolean(ContextUtils.getContext(),
                "Business_pushid_${it.push_id}",
                true)

            // If the display had failed, the method returned before this point, so mIndex stays
            // put and nothing here re-arms the scheduler.
            mIndex++

            if (it.un_click.length > 0) {
                // un_click is the number of seconds before the shown notification is cancelled. A
                // non-numeric value throws and is reported below, after mIndex has already
                // advanced.
                val intDuration = java.lang.Long.parseLong(it.un_click)
                if (!(intDuration <= 0 || mCurrentNotifyId <= 0)) {
                    mNotifyTime = System.currentTimeMillis()
                    mInterval = intDuration
                    isCancel = true
                    enableScheduler = true
                }
            }
        } catch (e: Exception) {
            BugTagsManager.getInstance().sendException(e)
        }

    }

    fun schedulerTask() {
        // mInterval is in seconds and mNotifyTime in milliseconds. The flag is cleared after
        // posting, so each arming fires only once.
        if (enableScheduler && System.currentTimeMillis() - mNotifyTime > mInterval * 1000) {
            mHandler.sendEmptyMessage(if (isCancel) MSG_CANCEL_NOTIFY else MSG_SHOW_NOTIFY)
            enableScheduler = false
        }
    }

    /**
     * 完成本次推送
     */
    private fun finishPush() {
        // Clearing the MD5 lets the same JSON start a new sequence later.
        mNotifys = null
        mNotifysMD5 = ""
        mCurrentNotifyId = 0

        disableSchedule()

        // The timer is cancelled and dropped, so initTimer creates a fresh one next time.
        mTimer?.cancel()
        mTimer = null
    }

}
