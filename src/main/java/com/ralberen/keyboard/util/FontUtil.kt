/*
 * Loads a bold typeface from the app's assets once, on first use of this object, leaving
 * numberTypeface null if loading throws.
 */
package com.ralberen.keyboard.util

import android.graphics.Typeface
import com.cyralin.llibrary.utils.AppUtil

object FontUtil {

    var numberTypeface: Typeface? = null

    init {
        try {
            val context = AppUtil.getContext()
            numberTypeface = Typeface.createFromAsset(context.assets, "font/AlibabaPuHuiTi-2-85-Bold.ttf")
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
}
