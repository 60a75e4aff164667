/*
 * Records the length of the given text with the app stats logger and then flushes the logger.
 */
package com.ralberen.keyboard.util.log

import com.ralberen.keyboard.core.AppStatLogger

/**
 * 记录输入文本的字符数
 */
internal class CharCountLogRunnable(private val text: CharSequence) : Runnable {
    override fun run() {
        AppStatLogger.getInstance().recordCharCount(text.length)
        AppStatLogger.getInstance().flush()
    }
}
