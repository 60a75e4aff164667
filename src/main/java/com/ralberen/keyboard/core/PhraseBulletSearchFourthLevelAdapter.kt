/*
 * Renders phrase search messages as chat-style bubbles in a list and, on a tap, types the tapped
 * message into the current input field. setPagedData stores the page type, listener and
 * single-line mode before handing the list to the base adapter, so convert and the click path read
 * those values. convert styles "ask" rows as left-aligned neutral bubbles and all other rows as
 * right-aligned bubbles colored by colorIndex. A tap runs sendMsg, which tracks an event, commits
 * the text through the IME service, notifies the listener and then posts a send report.
 */
package com.ralberen.keyboard.core

import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseSearchBean
import com.ralberen.keyboard.constants.CategoryColor
import com.ralberen.keyboard.keyboard.bulletphrase.bean.PhraseSendReportBean
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.ResourceUtils
import com.cyralin.llibrary.utils.text.StringUtils

class PhraseBulletSearchFourthLevelAdapter : BaseQuickAdapter<PhraseSearchBean.MessageBean, PhraseBulletSearchFourthLevelAdapter.ViewHolder>(R.layout.item_phrase_bullet_fourth_level_search) {

    /**
     * Applied to every bound message view; setPagedData overwrites it and defaults it to false.
     */
    var singleLine = false

    /**
     * Supplies theme_id and tagId to the tracking call; when null, both values passed are null.
     */
    var mDetailBean: PhraseSearchBean.DetailBean? = null

    /**
     * Picks the tracking id in sendMsg: 1 or 2 give a fixed id, and any other value gives an empty
     * string.
     */
    private var mPageType = 1

    var mUpdatePageListener: OnUpdatePageListener? = null

    /**
     * The fields are assigned before setNewData, so rows bound after the refresh already see the
     * new page type, listener and mode.
     */
    fun setPagedData(data: List<PhraseSearchBean.MessageBean>?,
                     pageType: Int, updatePageListener: OnUpdatePageListener?, singleLineShow: Boolean = false) {
        mPageType = pageType
        mUpdatePageListener = updatePageListener
        singleLine = singleLineShow
        setNewData(data)
    }

    override fun convert(helper: ViewHolder?, mBean: PhraseSearchBean.MessageBean?) {
        if (helper == null || mBean == null) return

        helper.tvMessage?.isSingleLine = singleLine

        helper.tvMessage?.text = mBean.content
        helper.ivImage?.let {
            ImageLoader.display(
                mContext, it,
                if (mBean.type == "ask") R.drawable.ic_phrase_detail_figure_yellow else R.drawable.icon_default
            )
        }
        if (mBean.type == "ask") {
            helper.ivImage?.let {
                ImageLoader.display(mContext, it, R.drawable.icon_default)
            }
            helper.tvMessage?.setBackgroundResource(R.drawable.shape_phrase_message0_selector)
            helper.tvMessage?.setTextColor(
                ResourceUtils.getResources().getColor(
                    com.ralberen.biz.R.color.color_333333
                )
            )
            (helper.ivImage?.layoutParams as? FrameLayout.LayoutParams)?.let {
                // Gravity changes only when the params are FrameLayout params; other param types
                // are left as they are.
                it.gravity = Gravity.START
            }
            (helper.tvMessage?.layoutParams as? FrameLayout.LayoutParams)?.let {
                it.gravity = Gravity.START
            }
        } else {
            helper.ivImage?.let {
                ImageLoader.display(mContext, it, R.drawable.ic_phrase_detail_figure_yellow)
            }
            // Background and text color take the same colorIndex, so a bubble and its text stay in
            // one category color.
            helper.tvMessage?.setBackgroundResource(
                CategoryColor.getBackgroundRes(
                    mBean.colorIndex
                )
            )
            helper.tvMessage?.setTextColor(
                ResourceUtils.getResources().getColor(
                    CategoryColor.getTextColor(
                        mBean.colorIndex
                    )
                )
            )
            (helper.ivImage?.layoutParams as? FrameLayout.LayoutParams)?.let {
                it.gravity = Gravity.END
            }
            (helper.tvMessage?.layoutParams as? FrameLayout.LayoutParams)?.let {
                it.gravity = Gravity.END
            }
        }
        // The listener is re-set on each bind, so a recycled row sends the content of the bean it
        // currently shows.
        helper.itemView?.setOnClickListener {
            sendMsg(mBean.content)
        }
    }

    /**
     * 发送消息
     */
    private fun sendMsg(text: String) {
        // Empty text stops here, before any tracking or commit.
        if (StringUtils.isEmpty(text)) return
        val trackId = when (mPageType) {
            1, 2 -> {
                "80000173"
            }
            else -> {
                ""
            }
        }
        EventTracker.getInstance().track(
            trackId,
            "entry",
            "", mDetailBean?.theme_id, mDetailBean?.let { it.tagId.toString() }, "click"
        )
        val ime = MiYuIMEService.getInstance()
        val editorInfo = ime?.currentInputEditorInfo
        val inputConnection = MiYuIMEService.getInstance()?.currentInputConnection
        // Text is committed only when both the editor info and the input connection are non-null;
        // otherwise only the tracking call happens.
        editorInfo?.let { editorInfo ->
            inputConnection?.let { con ->
                editorInfo.imeOptions = EditorInfo.IME_ACTION_SEND
                // A newCursorPosition of 1 leaves the cursor just after the inserted text.
                con.commitText(text, 1)
                MiYuIMEService.getInstance()?.setPendingShown(true)
                mUpdatePageListener?.onUpdatePage(false)
                // The report is sent only after a successful commit path.
                sendReport()
            }
        }
    }

    /**
     * 发送上报
     */
    private fun sendReport() {
        // Posts to the report URL with no parameters; both callbacks are empty, so the outcome has
        // no effect here.
        HttpManager.request(
            ApiUrls.PHRASE_SEND_REPORT, HashMap<String, String>(), true,
            object : HttpCallback<PhraseSendReportBean>() {
                override fun onSuccess(result: PhraseSendReportBean?) {
                }

                public override fun onFailure(code: String?, message: String?) {
                }
            })
    }

    /**
     * Views are looked up once per holder; any of them can be null if the layout lacks that id,
     * which is why convert uses safe calls.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var rootLayout: View? = itemView.findViewById(com.ralberen.biz.R.id.root_layout)
        var ivImage: ImageView? = itemView.findViewById(R.id.iv_figure)
        var tvMessage: TextView? = itemView.findViewById(R.id.tv_message)
    }
}
