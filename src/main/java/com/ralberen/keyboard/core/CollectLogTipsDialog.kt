package com.ralberen.keyboard.core

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.ralberen.keyboard.R

/**
 * description: what the user-experience switch collects (input logs for a better experience);
 * a tip with one "got it" button
 */
class CollectLogTipsDialog(context: Context, var materialId: String) :
    Dialog(context, R.style.time_slot_award_dialog) {

    init {
        setContentView(R.layout.dialog_mine_setting_tips)
        findViewById<TextView>(R.id.tv_setting_tips_title).text = "用户体验计划"
        findViewById<TextView>(R.id.tv_setting_tips_content).text =
            "开启后，我们会收集你的输入日志，用于改进联想和表情推荐；关闭后不再收集。"
        findViewById<TextView>(R.id.tv_setting_tips_cancel).visibility = View.GONE
        findViewById<TextView>(R.id.tv_setting_tips_ok).apply {
            text = "我知道了"
            setOnClickListener { dismiss() }
        }
        window?.attributes?.apply {
            gravity = Gravity.CENTER
        }
        EventTracker.getInstance().track("50000603", "entry", "", materialId, "show")
    }
}
