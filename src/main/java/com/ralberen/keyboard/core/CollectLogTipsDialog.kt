package com.ralberen.keyboard.core

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.ralberen.keyboard.R

/**
 * description: what the user-experience switch collects (input logs for a better experience);
 * a tip with one "got it" button. The other settings tips ([AdPushDialog]) show their own text in
 * the same dialog.
 */
open class CollectLogTipsDialog(
    context: Context,
    var materialId: String,
    title: String = "用户体验计划",
    content: String = "开启后，我们会收集你的输入日志，用于改进联想和表情推荐；关闭后不再收集。"
) : Dialog(context, R.style.time_slot_award_dialog) {

    init {
        setContentView(R.layout.dialog_mine_setting_tips)
        findViewById<TextView>(R.id.tv_setting_tips_title).text = title
        findViewById<TextView>(R.id.tv_setting_tips_content).text = content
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
