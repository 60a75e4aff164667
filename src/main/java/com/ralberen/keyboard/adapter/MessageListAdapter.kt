/*
 * Binds each line of a found conversation. An "ask" line gets a fixed grey style and sits at the
 * start; every other line gets the category background and text colour and sits at the end. The
 * colour index comes from the bound detail when one is set, otherwise from the message. Only
 * bindMessages calls setNewData, so bindDetail must come first for its colour to be drawn. The
 * locked flag given with the messages decides whether reply lines copy their text when tapped.
 */
package com.ralberen.keyboard.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.cyralin.llibrary.utils.ToastUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseSearchBean
import com.ralberen.keyboard.constants.CategoryColor
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder

/**
 * The lines of one found conversation: what TA said ("ask") on the left, the replies on the right
 * in the card's colour. An open card's reply is copied when tapped; a locked card's lines are only
 * shown.
 */
class MessageListAdapter : BaseQuickAdapter<PhraseSearchBean.MessageBean, BaseViewHolder>(R.layout.item_phrase_theme_message_text) {

    /**
     * Null until bindDetail; then each message's own colorIndex is used.
     */
    private var detail: PhraseSearchBean.DetailBean? = null
    /**
     * Set only together with the messages, so it always belongs to the list being shown.
     */
    private var locked = false

    fun bindDetail(detail: PhraseSearchBean.DetailBean?) {
        this.detail = detail
    }

    fun bindMessages(messages: List<PhraseSearchBean.MessageBean>?, locked: Boolean) {
        this.locked = locked
        setNewData(messages)
    }

    override fun convert(helper: BaseViewHolder?, item: PhraseSearchBean.MessageBean?) {
        helper ?: return
        item ?: return
        val text = helper.getView<TextView>(R.id.tv_message) ?: return
        text.text = item.content
        val ask = "ask" == item.type
        // With a bound detail whose colorIndex is 2, every reply is coloured by index 2, whatever
        // index the message itself holds.
        val colorIndex = detail?.colorIndex ?: item.colorIndex
        if (ask) {
            text.setBackgroundResource(R.drawable.shape_phrase_message0_selector)
            text.setTextColor(mContext.resources.getColor(R.color.color_333333))
        } else {
            text.setBackgroundResource(CategoryColor.getBgDrawable(colorIndex))
            text.setTextColor(mContext.resources.getColor(CategoryColor.getColorRes(colorIndex)))
        }
        (text.layoutParams as? FrameLayout.LayoutParams)?.let {
            it.gravity = if (ask) Gravity.START else Gravity.END
            text.layoutParams = it
        }
        // Reset on every bind because a recycled row may switch between ask and reply, or between
        // locked and open.
        text.setOnClickListener(if (locked || ask) null else ({
            val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("phrase", item.content))
            ToastUtils.show("已复制")
        }))
        // A null listener alone does not clear clickability, so it is set explicitly to keep ask
        // and locked lines from reacting to touches.
        text.isClickable = !locked && !ask
    }
}
