/*
 * On popup dismissal, calls setHandwriteEnabled(true) again on the shared HandwriteManager, but
 * only while handwriting is enabled and in full-screen mode.
 */
package com.ralberen.keyboard.manage

import android.widget.PopupWindow
import com.ralberen.keyboard.handwriting.HandwriteManager

object PrivateWordDismissListener : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        if (HandwriteManager.getInstance().isHandwriteEnabled && HandwriteManager.getInstance().isFullScreenMode) {
            HandwriteManager.getInstance().setHandwriteEnabled(true)
        }
    }
}
