package com.ralberen.keyboard.core

/**
 * Told how loading a phrase page ended.
 */
interface ILoadCallbackListener {
    fun onLoadSuccess()

    fun onLoadError()
}
