/*
 * Splits the content into its suffixes, for example "abc" into "abc", "bc" and "c", and posts each
 * one through the handler 300 ms after the previous one, then resets delay to 300.
 */
package com.ralberen.keyboard.keyboard.assist.magicsend.helper

import android.os.Message

/**
 * @className  MagicEchoHelper
 * @packageName  com.ralberen.keyboard.keyboard.assist.magicsend.helper
 * @description  打回声
 **/
class MagicEchoHelper : BaseMagicSendHelper() {
    override fun send(content: String) {
        val list = List(content.length) { content.subSequence(it, content.length).toString() }
        list.forEach {
            val message = Message.obtain()
            message.obj = it
            handler.sendMessageDelayed(message, delay)
            delay += 300
        }
        delay = 300
    }
}
