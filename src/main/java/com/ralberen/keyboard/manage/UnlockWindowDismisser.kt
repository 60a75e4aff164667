/*
 * Runnable that closes the given popup window when run, printing any exception from dismiss
 * instead of throwing it.
 */
package com.ralberen.keyboard.manage

import android.widget.PopupWindow

class UnlockWindowDismisser(private val popupWindow: PopupWindow) : Runnable {
    override fun run() {
        try {
            popupWindow.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
