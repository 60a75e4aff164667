/*
 * Joins every character with a full-width exclamation mark and ends with an ASCII one, so "abc" is
 * sent as "a！b！c!".
 */
package com.ralberen.keyboard.keyboard.assist.magicsend.helper

/**
 * @className  MagicLoudSendHelper
 * @packageName  com.ralberen.keyboard.keyboard.assist.magicsend.helper
 * @description  大声发送
 **/
class MagicLoudSendHelper : BaseMagicSendHelper() {
    override fun send(content: String) {
        sendText(content.split("").filter { it!= "" }.joinToString("！") + "!")
    }
}
