package com.ralberen.keyboard.core

import android.inputmethodservice.InputMethodService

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

    /** The keyboard whose field is read; the assist popup hands it on when it is built. */
    @JvmStatic
    var inputService: InputMethodService? = null

    /** The text of the input field around the cursor, or "" without a field. */
    @JvmStatic
    fun getCurrentInput(): String {
        val inputConnection = inputService?.currentInputConnection ?: return ""
        val before = inputConnection.getTextBeforeCursor(1000, 0) ?: ""
        val after = inputConnection.getTextAfterCursor(1000, 0) ?: ""
        return before.toString() + after.toString()
    }
}
