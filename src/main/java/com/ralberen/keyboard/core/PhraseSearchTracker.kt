package com.ralberen.keyboard.core

/**
 * Whether the latest phrase search was started by the search button (true) or is being typed.
 */
object PhraseSearchTracker {
    @JvmStatic
    var searchClick: Boolean = false
        private set

    @JvmStatic
    fun setSearchClick(click: Boolean) {
        searchClick = click
    }
}
