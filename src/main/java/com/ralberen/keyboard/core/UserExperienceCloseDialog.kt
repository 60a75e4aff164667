/*
 * Builds the confirmation dialog for turning off the user-experience plan. Its title, text and
 * button labels are filled in code on a shared tips layout. Each button tap is reported to
 * EventTracker with materialId.
 */
package com.ralberen.keyboard.core

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.ralberen.keyboard.R

/**
 * description: asks before the user-experience switch is turned off; only "close" runs the
 * confirm listener, "cancel" just closes the dialog
 */
class UserExperienceCloseDialog(context: Context, var materialId: String) :
    Dialog(context, R.style.time_slot_award_dialog) {

    /**
     * Stays null until setOnConfirmListener is called; "close" then only dismisses.
     */
    private var onConfirmListener: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_mine_setting_tips)
        findViewById<TextView>(R.id.tv_setting_tips_title).text = "关闭用户体验计划"
        findViewById<TextView>(R.id.tv_setting_tips_content).text =
            "关闭后，联想和表情推荐将无法根据你的输入改进，确定关闭吗？"
        findViewById<TextView>(R.id.tv_setting_tips_cancel).apply {
            text = "取消"
            setOnClickListener {
                EventTracker.getInstance().track("50000602", "page", "", materialId, "click")
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_setting_tips_ok).apply {
            text = "关闭"
            setOnClickListener {
                EventTracker.getInstance().track("50000601", "page", "", materialId, "click")
                dismiss()
                // The dialog is dismissed before the listener runs.
                onConfirmListener?.invoke()
            }
        }
        window?.attributes?.apply {
            gravity = Gravity.CENTER
        }
        // This is logged during construction, so building the dialog counts as a show even if
        // show() is never called.
        EventTracker.getInstance().track("50000603", "entry", "", materialId, "show")
    }

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirmListener = listener
    }
}
