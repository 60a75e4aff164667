/*
 * Wraps the Andromeda event bus behind a lazily created single instance. subscribe and unSubscribe
 * hand the action and listener straight to Andromeda. publishEvent wraps the name and bundle in an
 * Event and publishes it on a BackgroundExecutor task, so the caller returns before any listener
 * runs. An exception inside that task is printed and dropped, and an exception while queuing the
 * task is ignored.
 */
package com.ralberen.keyboard.core

import android.os.Bundle
import com.cyralin.llibrary.utils.BackgroundExecutor
import org.qiyi.video.svg.Andromeda
import org.qiyi.video.svg.event.Event
import org.qiyi.video.svg.event.EventListener

/**
 * 事件发布类
 *
 **/
class AndromedaEventManager private constructor() {
    /**
     * 订阅事件
     */
    fun subscribe(
        action: String,
        listener: EventListener?
    ) {
        Andromeda.subscribe(
            action,
            listener
        )
    }

    /**
     * 反订阅
     */
    fun unSubscribe(listener: EventListener?) {
        Andromeda.unsubscribe(listener)
    }

    fun publishEvent(
        name: String, data: Bundle?
    ) {
        try {
            // Listeners receive the event on the executor's thread rather than on the caller's, so
            // the order of events relative to the caller's later work is not fixed.
            BackgroundExecutor.getInstance()
                .execute {
                    try {
                        Andromeda.publish(
                            Event(
                                name,
                                data
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        } catch (e: Exception) {
        }
    }

    companion object {
        private var sInstance : AndromedaEventManager? = null

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        private fun getOrCreateInstance() : AndromedaEventManager? {
            if (sInstance == null) {
                sInstance = AndromedaEventManager()
            }
            return sInstance
        }

        fun get() : AndromedaEventManager {
            // getOrCreateInstance assigns sInstance before returning it, so the non-null assertion
            // holds here.
            return getOrCreateInstance()!!
        }

        const val ACTION_KEYBOARD_AD_CHANGE = "action_keyboard_change"
    }
}
