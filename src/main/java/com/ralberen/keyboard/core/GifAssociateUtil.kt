package com.ralberen.keyboard.core

import com.ralberen.keyboard.MiYuIMEService

/**
 * The GIF association popup's state as the keyboard sees it: whether the popup shows, and the text
 * of the field the keyboard writes into (what the magic-send page works on).
 */
object GifAssociateUtil {

    @JvmStatic
    var isGifShowing = false
        private set

    @JvmStatic
    fun setGifShowing(showing: Boolean) {
        isGifShowing = showing
    }

    /** The text of the input field around the cursor, or "" without a field. */
    @JvmStatic
    fun getCurrentInput(): String {
        val inputConnection = MiYuIMEService.getInstance()?.currentInputConnection ?: return ""
        val before = inputConnection.getTextBeforeCursor(1000, 0) ?: ""
        val after = inputConnection.getTextAfterCursor(1000, 0) ?: ""
        return before.toString() + after.toString()
    }
}
