package com.ralberen.keyboard

import android.inputmethodservice.Keyboard
import android.view.KeyEvent
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.text.StringUtils

/**
 * 外接键盘工具类
 *
 */
object ExternalKeyboardUtil {
    var externalInput = false
    var isExternalKeyboard = false

    /**
     * 将外接键盘的按键转换为输入法按键，已处理时返回 true
     */
    fun needExchangeKeyCode(mLatinIME: MiYuIMEService, keyCode: Int): Boolean {
        if (isExternalKeyboard) {
            // Android key codes A..Z (29..54) plus 68 give the ASCII lower-case letters, e.g. 29 +
            // 68 = 97, 'a'.
            if (keyCode in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z) {
                externalInput = true
                triggerOnKey(mLatinIME, keyCode + 68)
                // The key's candidates are asked for after it (a posted query); the bar cleared on
                // the way resets the flag, so it is set again for that query.
                externalInput = true
                return true
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                externalInput = true
                triggerOnKey(mLatinIME, Keyboard.KEYCODE_DELETE)
                externalInput = true
                return true
            } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
                // SPACE is the soft space key: it takes the first candidate, or types a space.
                externalInput = true
                triggerOnKey(mLatinIME, 32)
                return true
            } else if (keyCode in KeyEvent.KEYCODE_1..KeyEvent.KEYCODE_9) {
                val candidateView = mLatinIME.candidateView
                if (candidateView != null) {
                    val suggestions = candidateView.getSuggestions()
                    // Number keys 1..9 (codes 8..16) pick suggestion keyCode - 8 as a finger on the
                    // bar does, e.g. code 10 the third; with too few suggestions the method
                    // returns false.
                    if (!StringUtils.isEmpty(suggestions) && suggestions.size > keyCode - 8) {
                        externalInput = true
                        try {
                            mLatinIME.commitCandidate(keyCode - 8, suggestions[keyCode - 8], 0)
                        } catch (exception: Exception) {
                            BugTagsManager.getInstance().sendException(exception)
                        }
                        // The key still counts as handled when committing threw, since the
                        // exception is only reported.
                        return true
                    }
                }
            } else if (keyCode in KeyEvent.KEYCODE_SHIFT_LEFT..KeyEvent.KEYCODE_SHIFT_RIGHT) {
                externalInput = true
                // Both shift keys send the same code.
                triggerOnKey(mLatinIME, -122)
                return true
            }
        }
        return false
    }

    private fun triggerOnKey(service: MiYuIMEService, keyCode: Int) {
        try {
            service.onKeyInput(
                keyCode,
                intArrayOf(keyCode)
            )
        } catch (e: Exception) {
            BugTagsManager.getInstance().sendException(e)
        }
    }

    fun isExternalInput(): Boolean {
        // Typed input counts only while an external keyboard is marked present.
        return isExternalKeyboard && externalInput
    }

    /**
     * 重置外接键盘的输入状态
     */
    fun resetExternalInput() {
        externalInput = false
    }
}
