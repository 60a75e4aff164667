/*
 * Supplies a typeface from a font file kept in the app's external files directory, and starts a
 * download when that file is missing so that a later call can succeed. getFontFace checks for the
 * file and loads it through load; if the file is absent it calls checkFontFace and returns null.
 */
package com.ralberen.keyboard.core

import android.graphics.Typeface
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.ContextUtils
import java.io.File

class LedFontHelper {

    val url = "https://cdn.example/dev/uploads/client/2020-07-24/font_0.ttf";


    fun getFontFace(): Typeface? {
        try {
            val category = ContextUtils.getContext().getExternalFilesDir("marquee/font")
            // If getExternalFilesDir returns null, the safe call gives null and the concatenation
            // builds the string "null/font_0.ttf", which does not exist, so the download branch is
            // taken.
            val path = category?.absolutePath + "/font_0.ttf"
            return if (File(path).exists()) {
                load(path)
            } else {
                // This call still returns null, so the downloaded font can only be used by a later
                // call once the file exists.
                checkFontFace()
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            BugTagsManager.getInstance()
                    .sendException(e)
        }
        return null
    }

    private fun checkFontFace() {
        try {
            val category = ContextUtils.getContext().getExternalFilesDir("marquee/font")
            val path = category?.absolutePath + "/font_0.ttf"
            if (!File(path).exists()) {
                downloadFont()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun downloadFont() {
        MarqueeDataHelper().download(url, false, null) //触发下载逻辑
    }

    /**
     * When the file cannot be parsed as a font, it is deleted only if FontCacheLookup has no
     * record for url. The next getFontFace then finds no file and downloads it again.
     */
    private fun load(path: String): Typeface? {
        try {
            return Typeface.createFromFile(path)
        } catch (e: Exception) {
            try {
                val file = File(path)
                if (file.exists()) {
                    // 无法作为字体加载且无缓存记录时，删除该文件
                    val info = FontCacheLookup.lookup(url)
                    if (info == null) {
                        file.delete()
                    }
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
        return null
    }
}
