/*
 * Holds a shared dialog key constant and a mutable global counter.
 */
package com.ralberen.keyboard.core

class TipsManager constructor(){
    companion object {
        const val SHOW_CURRENCYDIALOG = "SHOW_CURRENCYDIALOG"
        var count = 0;

    }
}
