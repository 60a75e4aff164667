/*
 * Shows theme search results in a list that loads more pages, one row per PhraseSearchBean with
 * cover, subject and intro. The three show methods map a page outcome to the base adapter's
 * load-more states. A tap turns the row's bean into a PhraseThemeBean, opens the theme detail
 * screen and records a click event.
 */
package com.ralberen.keyboard.adapter

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.PhraseThemeDetailMiYuAct
import com.ralberen.keyboard.bean.PhraseSearchBean
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.ScreenUtils

class SearchThemeAdapter : BaseQuickAdapter<PhraseSearchBean, SearchThemeAdapter.ViewHolder>(R.layout.item_phrase_search_theme) {

    /**
     * Views are looked up once per holder and are nullable, so convert skips any view the layout
     * lacks.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var rootLayout: View? = itemView.findViewById<View>(R.id.root_layout)
        var ivImage: ImageView? = itemView.findViewById<ImageView>(R.id.iv_image)
        var tvName: TextView? = itemView.findViewById<TextView>(R.id.tv_name)
        var tvTips: TextView? = itemView.findViewById<TextView>(R.id.tv_tips)
    }

    fun setData(data: List<PhraseSearchBean>?) {
        setNewData(data)
    }

    /** A page of results arrived: more may follow. */
    fun showDataView() {
        loadMoreComplete()
    }

    /** Nothing more to load. */
    fun showEmptyView() {
        loadMoreEnd()
    }

    /** The page failed: the load-more row offers a retry. */
    fun showErrorView() {
        loadMoreFail()
    }

    override fun convert(holder: ViewHolder?, mBean: PhraseSearchBean?) {
        // A null bean leaves the recycled row showing whatever it held before.
        if (mBean == null) return
        holder?.let {
            it.ivImage?.let { cover ->
                ImageLoader.load(mContext, cover, mBean.subjectImg, ScreenUtils.dp2px(10f))
            }
            it.tvName?.text = mBean.subject
            it.tvTips?.text = mBean.intro

            // Subtracting the header count gives the data index. Only data item 0 gets the
            // top-rounded background. Both branches set a background because rows are recycled and
            // would otherwise keep the rounded corners.
            if (it.adapterPosition - headerLayoutCount == 0) {
                it.rootLayout?.setBackgroundResource(R.drawable.shape_white_top_radius_20dp)
            } else {
                it.rootLayout?.setBackgroundColor(Color.parseColor("#FFFFFF"))
            }

            it.rootLayout?.let { layout ->
                layout.setOnClickListener {
                    (mContext as? Activity)?.let {
                        val data = PhraseThemeBean().apply {
                            cover_image = mBean.subjectImg
                            desc = mBean.intro
                            name = mBean.subject
                            id = mBean.subjectId.toString()
                            author = mBean.author
                            use_num = mBean.useNum
                            // A comma list such as "a,b" becomes ["a","b"]; a null useType leaves
                            // use_mode null.
                            use_mode = mBean.useType?.split(",")
                            type = 3
                        }
                        PhraseThemeDetailMiYuAct.start(it, data)
                        // The event is recorded after the screen is started and carries the
                        // subject id as a string.
                        EventTracker.getInstance().track("80000130", "entry", "", mBean.subjectId.toString(), "", "click")
                    }
                }
            }
        }
    }
}
