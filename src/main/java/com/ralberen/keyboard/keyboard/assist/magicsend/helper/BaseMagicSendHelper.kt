package com.ralberen.keyboard.keyboard.assist.magicsend.helper

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.inputmethod.EditorInfo
import com.ralberen.keyboard.MiYuIMEService

/**
 * Turns a text into one or more messages and sends each into the current chat field: the text
 * is committed and the editor's send action fired. Messages queued on handler go out one by one
 * after their delay.
 */
abstract class BaseMagicSendHelper {

    var delay: Long = 300

    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            sendText(msg.obj as String)
        }
    }

    abstract fun send(content: String)

    fun sendText(content: String) {
        val imeService = MiYuIMEService.getInstance() ?: return
        val anEditorInfo = imeService.currentInputEditorInfo
        val inputConnection = imeService.currentInputConnection
        if (inputConnection != null && anEditorInfo != null) {
            anEditorInfo.imeOptions = EditorInfo.IME_ACTION_SEND
            inputConnection.commitText(content, 1)
            imeService.sendKeyChar('\n')
        }
    }
}
