package com.ralberen.keyboard.core

/**
 * A phrase page that loads its content when it is turned to.
 */
interface ILoadData {
    /** Loads the page; loadCallback, when given, hears how it ended. */
    fun loadPhrase(loadCallback: ILoadCallbackListener?)
}
