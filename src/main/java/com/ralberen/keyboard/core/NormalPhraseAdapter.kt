package com.ralberen.keyboard.core

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.ralberen.keyboard.bean.PhraseThemeDetailBean
import com.ralberen.keyboard.constants.CategoryColor
import com.cyralin.llibrary.utils.ResourceUtils
import com.cyralin.llibrary.utils.text.StringUtils

/**
 * The keyboard's bullet-phrase list of one theme: a row per conversation, its messages below each
 * other; a tap on a message commits it into the field being edited.
 */
open class NormalPhraseAdapter : BaseQuickAdapter<PhraseThemeDetailBean.GroupBean, NormalPhraseAdapter.ViewHolder>(R.layout.item_phrase_bullet_third_level_search) {
    protected var mThemeBean: PhraseThemeBean? = null
    protected var mPageType = 1
    protected var mUpdatePageListener: OnUpdatePageListener? = null

    fun setData(data: List<PhraseThemeDetailBean.GroupBean>, themeBean: PhraseThemeBean?, pageType: Int,
                onUpdatePageListener: OnUpdatePageListener?) {
        mThemeBean = themeBean
        mPageType = pageType
        mUpdatePageListener = onUpdatePageListener
        setNewData(data)
    }

    override fun convert(holder: ViewHolder?, item: PhraseThemeDetailBean.GroupBean?) {
        if (holder == null || item == null) return
        val messageAdapter = MessageAdapter(item.colorIndex)
        holder.recyclerView?.layoutManager = LinearLayoutManager(mContext)
        holder.recyclerView?.isNestedScrollingEnabled = false
        holder.recyclerView?.adapter = messageAdapter
        messageAdapter.setNewData(item.messages)
    }

    /**
     * Commits the phrase into the field being edited and reports the send; without an editor
     * nothing is committed.
     */
    protected fun sendMsg(text: String?) {
        if (StringUtils.isEmpty(text)) return
        EventTracker.getInstance().track(if (mPageType == 1 || mPageType == 2) "80000173" else "", "entry", "",
                mThemeBean?.id, "", "click")
        val ime = MiYuIMEService.getInstance() ?: return
        val editorInfo = ime.currentInputEditorInfo ?: return
        val connection = ime.currentInputConnection ?: return
        editorInfo.imeOptions = EditorInfo.IME_ACTION_SEND
        connection.commitText(text, 1)
        ime.setPendingShown(true)
        mUpdatePageListener?.onUpdatePage(false)
    }

    inner class MessageAdapter(private val colorIndex: Int) :
            BaseQuickAdapter<PhraseThemeDetailBean.MessageBean, BaseViewHolder>(R.layout.item_phrase_bullet_fourth_message) {
        override fun convert(helper: BaseViewHolder?, item: PhraseThemeDetailBean.MessageBean?) {
            if (helper == null || item == null) return
            val message = helper.itemView.findViewById<TextView>(R.id.tv_message)
            message.text = item.content
            // Questions are plain; the answers to send take the row's category colour.
            if (item.type == "ask") {
                message.setBackgroundResource(R.drawable.shape_phrase_message0_selector)
                message.setTextColor(ResourceUtils.getResources().getColor(com.ralberen.biz.R.color.color_333333))
            } else {
                message.setBackgroundResource(CategoryColor.getBackgroundRes(colorIndex))
                message.setTextColor(ResourceUtils.getResources().getColor(CategoryColor.getTextColor(colorIndex)))
            }
            helper.itemView.setOnClickListener { sendMsg(item.content) }
        }
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        var recyclerView: RecyclerView? = view.findViewById(R.id.rv_4)
    }
}
