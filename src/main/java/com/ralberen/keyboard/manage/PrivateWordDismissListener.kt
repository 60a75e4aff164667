package com.ralberen.keyboard.manage

import android.widget.PopupWindow
import com.ralberen.keyboard.handwriting.HandWritingManager

object PrivateWordDismissListener : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        // Acts only for enabled full-screen handwriting; any other state is left unchanged.
        if (HandWritingManager.getInstance().isHandwriteEnabled && HandWritingManager.getInstance().isFullScreenMode) {
            HandWritingManager.getInstance().setHandwriteEnabled(true)
        }
    }
}
