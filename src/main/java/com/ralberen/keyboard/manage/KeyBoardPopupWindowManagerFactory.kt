package com.ralberen.keyboard.manage

/**
 * key board Window Manager Factory
 */
object KeyBoardPopupWindowManagerFactory : () -> KeyBoardPopupWindowManager {
    /**
     * Each call builds a new manager; no instance is shared.
     */
    override fun invoke() = KeyBoardPopupWindowManager()

}
