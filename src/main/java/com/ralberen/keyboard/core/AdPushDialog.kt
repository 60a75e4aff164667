package com.ralberen.keyboard.core

import android.content.Context

/**
 * description: what the ad-push switch of the settings does (a tip with one "got it" button)
 */
class AdPushDialog(context: Context, materialId: String) : CollectLogTipsDialog(
    context, materialId, "个性化推送",
    "开启后，我们会根据你的使用习惯推送你可能感兴趣的活动和内容；关闭后仍会收到普通推送。"
)
