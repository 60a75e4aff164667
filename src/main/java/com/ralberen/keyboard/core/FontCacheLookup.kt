package com.ralberen.keyboard.core

import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.cache.CacheHelper

/**
 * The record of fonts downloaded to the end: the saved path of each font url. A font file
 * without a record is an unfinished download.
 */
object FontCacheLookup {
    private const val PREFIX = "font_cache_"

    /** The saved path of the font downloaded from url, or null when it never finished. */
    @JvmStatic
    fun lookup(url: String): String? {
        val path = CacheHelper.getString(ContextUtils.context(), PREFIX + url, "")
        return if (path.isNullOrEmpty()) null else path
    }

    @JvmStatic
    fun record(url: String, path: String) {
        CacheHelper.putString(ContextUtils.context(), PREFIX + url, path)
    }
}
