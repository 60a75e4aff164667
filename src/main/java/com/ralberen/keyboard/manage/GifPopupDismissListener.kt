/*
 * When any popup using this listener closes, clears the pressed state of the running input
 * service's candidate view.
 */
package com.ralberen.keyboard.manage

import android.widget.PopupWindow
import com.ralberen.keyboard.MiYuIMEService

object GifPopupDismissListener : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        MiYuIMEService.getInstance().candidateView.resetPress()
    }
}
