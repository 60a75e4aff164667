/*
 * Posts the same content through the handler three times, each 300 ms after the previous one, then
 * sets delay back to 300 for the next call.
 */
package com.ralberen.keyboard.keyboard.assist.magicsend.helper

import android.os.Message

/**
 * @className  MagicRepeatSendHelper
 * @packageName  com.ralberen.keyboard.keyboard.assist.magicsend.helper
 * @description  复读机
 **/
class MagicRepeatSendHelper : BaseMagicSendHelper() {
    override fun send(content: String) {
        for (i in 0..2) {
            val message = Message.obtain()
            message.obj = content
            handler.sendMessageDelayed(message, delay)
            delay += 300
        }
        delay = 300
    }
}
