package com.ralberen.keyboard.core

import android.view.View

/**
 * What the phrase-bullet pages ask of the page that holds them. Each holder answers only the
 * requests it serves; the rest do nothing.
 */
interface OnUpdatePageListener {
    /** Shows the view (a detail popup, the unlock hint) over the pages. */
    fun showFourthView(view: View?) {}

    /** Takes away the view shown by [showFourthView]. */
    fun dismissFourthView() {}

    /** Reloads the pages and turns to the one at index. */
    fun refreshPageAndGo(index: Int) {}

    /** Reloads the pages. */
    fun refreshPage() {}

    /** The search field gained or lost the focus. */
    fun onFocusChanged(hasFocus: Boolean) {}

    /** A locked item was touched: the unlock hint is asked for. */
    fun onLockRequested() {}

    /** The pages are asked to expand to full height. */
    fun onExpandRequested() {}

    /** The holder grows to full height (the keyboard's area under it too). */
    fun expansion() {}

    /** The holder returns to its own height. */
    fun fold() {}

    /** The page's content changed (more loaded, or an item sent). */
    fun onUpdatePage(more: Boolean?) {}
}
