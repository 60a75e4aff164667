/*
 * Downloads font files by name into a fontmarket folder under the app root path. It skips the
 * download when a file with that name is already there.
 */
package com.ralberen.keyboard.core

import okhttp3.Call
import java.io.File

/**
 * 字体下载工具类
 */
object FontDownloadUtil {

    private val FONT_BASE_PATH = AppPaths.getRootPath() + "${File.separator}fontmarket${File.separator}"

    fun getFontBasePath(): String = FONT_BASE_PATH

    fun download(url: String, name: String, callback: DownloadManager.DownloadCallback?): Call? {
        val def = File(FONT_BASE_PATH)
        if (!def.exists()) {
            def.mkdirs()
        }
        val saveFilePath = FONT_BASE_PATH + name
        val saveFile = File(saveFilePath)
        // An existing file counts as success at once, and the null Call tells the caller that no
        // download was started.
        if (saveFile.exists()) {
            callback?.onSuccess(saveFilePath)
            return null
        }
        return DownloadManager.getInstance().download(url, saveFilePath, callback)
    }
}
