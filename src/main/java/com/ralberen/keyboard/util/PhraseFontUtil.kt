/*
 * Loads one typeface from the app assets when the object is first used; if loading throws,
 * numberTypeface stays null.
 */
package com.ralberen.keyboard.util

import android.graphics.Typeface
import com.cyralin.llibrary.utils.AppUtil

object PhraseFontUtil {

    var numberTypeface : Typeface? = null

    init {
        try {
            numberTypeface =
                Typeface.createFromAsset(AppUtil.getContext().getAssets(), "font/phrase_title_result.ttf");
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
