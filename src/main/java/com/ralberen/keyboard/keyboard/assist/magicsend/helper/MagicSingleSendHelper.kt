/*
 * Sends the content with each character on its own line, so "abc" becomes "a", "b" and "c"
 * separated by newlines.
 */
package com.ralberen.keyboard.keyboard.assist.magicsend.helper

/**
 * @className  MagicSingleSendHelper
 * @packageName  com.ralberen.keyboard.keyboard.assist.magicsend.helper
 * @description  拆分发送
 **/
class MagicSingleSendHelper : BaseMagicSendHelper() {
    override fun send(content: String) {
        sendText(content.split("").filter { it!= "" }.joinToString("\n"))
    }
}
