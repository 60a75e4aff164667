package com.ralberen.keyboard.core

import android.view.View

/**
 * Told when a meme set is opened: view is the set's third-level panel (null when none was made).
 */
interface ThirdLvClickCallback {
    fun onThirdLvClick(view: View?)
}
