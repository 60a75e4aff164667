/*
 * Shows a single text field that takes focus and opens the soft keyboard 700 ms after creation.
 * The cancel text hides the keyboard and closes the screen.
 */
package com.ralberen.keyboard.activity.usercenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.ralberen.keyboard.R
import com.cyralin.llibrary.utils.ContextUtils

class EnjoyFontMiYuAct : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_enjoyfont)
        findViewById<EditText>(R.id.et_content).requestFocus()
        // Posted through the field, so showKeyboard runs on the UI thread after the delay rather
        // than during onCreate.
        findViewById<EditText>(R.id.et_content).postDelayed({ showKeyboard() }, 700)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Hides the keyboard before finish(), using the field's window token while the window
            // is still attached.
            hideKeyboard()
            finish()
        }
    }

    private fun showKeyboard() {
        val imm = ContextUtils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the current state. It shows the keyboard if it is hidden and hides
        // it if it is shown, so it opens only when nothing has opened it first.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private fun hideKeyboard() {
        val imm = ContextUtils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_content).windowToken, 0)
    }

    override fun finish() {
        super.finish()

    }

}
