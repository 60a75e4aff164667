/*
 * Lazily created singleton whose one method clears the stored sign-in state when the last
 * sign-button click fell on a day other than today.
 */
package com.ralberen.keyboard.core

import com.ralberen.keyboard.util.SettingsStore

class SigInIconUtil private constructor() {
    companion object {
        private var sInstance: SigInIconUtil? = null
            get() {
                if (null == field) {
                    field = SigInIconUtil()
                }
                return field
            }

        val instance: SigInIconUtil get() = sInstance!!
    }

    fun checkSignTimeIsInvalid() {
        if (!DateUtils.isToday(SettingsStore.getSignBtnClickTime())) {
            // 如果跨天了，重置sign标记
            SettingsStore.resetSignInState()
        }
    }
}
