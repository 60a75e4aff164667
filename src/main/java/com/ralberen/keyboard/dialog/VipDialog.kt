package com.ralberen.keyboard.dialog

import android.app.Dialog
import android.content.Context

/**
 * The VIP offer dialog. The phrase tab asks whether one is on screen before it marks that the
 * offer should follow the VIP page.
 */
class VipDialog(context: Context) : Dialog(context) {

    companion object {
        @Volatile
        private var showing = 0

        /** Whether a VIP dialog is on screen. */
        fun isShown(): Boolean = showing > 0
    }

    override fun onStart() {
        super.onStart()
        showing++
    }

    override fun onStop() {
        super.onStop()
        showing--
    }
}
