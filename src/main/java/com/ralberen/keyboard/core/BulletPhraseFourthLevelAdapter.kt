/*
 * Binds a list of phrase messages as chat-style rows and, on tap, sends the tapped message into
 * the app currently being typed in. Questions are aligned to the start with a fixed style, and
 * answers to the end with colours chosen by colorIndex. A tap records the theme, fires a tracking
 * event, commits the text through the input method service, notifies the page listener and sends a
 * report request. setNewData stores the per-list settings that convert and the click handler read
 * later, so it must be called before rows bind.
 */
package com.ralberen.keyboard.core

import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.ralberen.keyboard.bean.PhraseThemeDetailBean
import com.ralberen.keyboard.constants.CategoryColor
import com.ralberen.keyboard.keyboard.bulletphrase.bean.PhraseSendReportBean
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.AppUtils
import com.cyralin.llibrary.utils.text.StringUtils

class BulletPhraseFourthLevelAdapter : BaseQuickAdapter<PhraseThemeDetailBean.MessageBean?, BulletPhraseFourthLevelAdapter.BulletPhraseFourthLevelViewHolder>(R.layout.item_phrase_bullet_fourth_message) {
    private var phraseThemeBean: PhraseThemeBean? = null
    /**
     * Index handed to CategoryColor for the background and text colour of answer rows.
     */
    private var colorIndex = 0
    private var singleLine = false
    /**
     * Only values 1 and 2 give the click-tracking event a non-empty id.
     */
    private var pageType = 1
    private var updatePageListener: OnUpdatePageListener? = null

    /**
     * The fields are assigned before super.setNewData so that the rebind it triggers sees the new
     * theme, colour, line mode and listener. They are shared by every row.
     */
    fun setNewData(data: List<PhraseThemeDetailBean.MessageBean?>?, phraseThemeBean: PhraseThemeBean?, colorIndex: Int, singleLine: Boolean, pageType: Int, updatePageListener: OnUpdatePageListener?) {
        this.phraseThemeBean = phraseThemeBean
        this.colorIndex = colorIndex
        this.singleLine = singleLine
        this.pageType = pageType
        this.updatePageListener = updatePageListener
        super.setNewData(data)
    }

    override fun convert(holder: BulletPhraseFourthLevelViewHolder?, bean:  PhraseThemeDetailBean.MessageBean?) {
        if (holder == null || bean == null) {
            return
        }
        // The same line mode applies to every row in the list.
        holder.tvMessage?.let {
            it.isSingleLine = singleLine
        }
        holder.tvMessage?.let {
            it.text = bean.name
        }
        holder.ivImage?.let {
            ImageLoader.loadImage(
                mContext,
                it,
                (if(bean.answer)
                    R.drawable.ic_phrase_detail_figure_yellow
                    else
                        R.drawable.icon_default)
            )
        }
        // Rows are recycled, so each branch sets the image, background, text colour and both
        // gravities. Otherwise a question row could keep an answer row's end alignment or colours.
        if (!bean.answer) {
            //question
            holder.ivImage?.let {
                ImageLoader.loadImage(mContext, it, R.drawable.icon_default)
            }
            holder.tvMessage?.let {
                it.setBackgroundResource(R.drawable.shape_phrase_message0_selector)
            }
            holder.tvMessage?.let {
                it.setTextColor(AppUtils.getResources().getColor(com.ralberen.biz.R.color.color_333333))
            }
            (holder.ivImage?.layoutParams as? FrameLayout.LayoutParams)?.let {
                it.gravity = Gravity.START
            }
            (holder.tvMessage?.layoutParams as? FrameLayout.LayoutParams)?.let {
                it.gravity = Gravity.START
            }
        } else {
            //answer
            holder.ivImage?.let {
                ImageLoader.loadImage(mContext, it, R.drawable.ic_phrase_detail_figure_yellow)
            }
            holder.tvMessage?.let {
                it.setBackgroundResource(
                    CategoryColor.getBackgroundRes(
                        colorIndex
                    )
                )
            }
            holder.tvMessage?.let {
                it.setTextColor(AppUtils.getResources().getColor(CategoryColor.getTextColor(colorIndex)))
            }
            (holder.ivImage?.layoutParams as? FrameLayout.LayoutParams)?.let {
                it.gravity = Gravity.END
            }
            (holder.tvMessage?.layoutParams as? FrameLayout.LayoutParams)?.let {
                it.gravity = Gravity.END
            }
        }
        // A new listener is attached on every bind, so a recycled row sends its current message
        // rather than the one it showed before.
        holder.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The theme id is read when the row is tapped, so it reflects the latest
                // setNewData call.
                sendMsg(phraseThemeBean?.id, bean)
            }
        })
    }

    private fun sendMsg(themeId: String?, bean: PhraseThemeDetailBean.MessageBean?) {
        // A message with a null or empty name is ignored completely: nothing is recorded, tracked
        // or committed.
        if (StringUtils.isEmpty(bean?.name)) {
            return
        }
        bean?.let {
            PhraseCollectManager.getInstance().recordPhrase(themeId)
            var trackId =""
            // For any other page type the event is tracked with an empty id.
            if (pageType == 1 || pageType == 2) {
                trackId = "80000175"
            }
            EventTracker.getInstance()
                .track(trackId, "page" , "",themeId , bean.prev_id, "click")
            val service = MiYuIMEService.getInstance()
            val editorInfo = service?.getCurrentInputEditorInfo()
            val ic = MiYuIMEService.getInstance()?.getCurrentInputConnection()
            // Recording and tracking have already happened at this point. The text, the listener
            // call and the report only happen when the service exposes both a connection and
            // editor info.
            if (ic != null && editorInfo != null) {
                editorInfo.imeOptions = EditorInfo.IME_ACTION_SEND
                // A cursor position of 1 leaves the cursor just after the inserted text.
                ic.commitText(bean.name, 1)
                MiYuIMEService.getInstance()?.setPendingShown(true)
                if (updatePageListener != null) {
                    updatePageListener!!.onUpdatePage(false)
                }
                sendReport()
            }
        }

    }

    private fun sendReport() {
        val params = HashMap<String, String>()
        // Both callbacks are empty, so the request's outcome has no effect on the keyboard.
        HttpManager.request(ApiUrls.sendReportUrl, params, true, object : HttpCallback<PhraseSendReportBean>() {
            override fun onSuccess(result: PhraseSendReportBean?) {
            }


            override fun onFailure(code: String?, message: String?) {

            }
        })
    }

    /**
     * Views are looked up once per holder. Any of them is null if the layout lacks that id, which
     * is why convert reaches them only through safe calls.
     */
    class BulletPhraseFourthLevelViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var rootLayout: View? = itemView.findViewById(com.ralberen.biz.R.id.root_layout)
        var ivImage: ImageView? = itemView.findViewById(R.id.iv_image)
        var tvMessage: TextView? = itemView.findViewById(R.id.tv_message)
    }
}
