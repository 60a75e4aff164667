package com.ralberen.keyboard.core

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.ralberen.keyboard.R

/**
 * description: what the ad-push switch of the settings does (a tip with one "got it" button)
 */
class AdPushDialog(context: Context, var materialId: String) :
    Dialog(context, R.style.time_slot_award_dialog) {

    init {
        setContentView(R.layout.dialog_mine_setting_tips)
        findViewById<TextView>(R.id.tv_setting_tips_title).text = "个性化推送"
        findViewById<TextView>(R.id.tv_setting_tips_content).text =
            "开启后，我们会根据你的使用习惯推送你可能感兴趣的活动和内容；关闭后仍会收到普通推送。"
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
