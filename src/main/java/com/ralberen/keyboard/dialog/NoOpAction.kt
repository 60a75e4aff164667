package com.ralberen.keyboard.dialog

/** Action that does nothing. */
internal object NoOpAction : () -> Unit {
    /**
     * Returns Unit, usable wherever a callback is optional.
     */
    override fun invoke() = Unit
}
