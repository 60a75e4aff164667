/*
 * Binds each ArticleBean to a list row showing its title, cover image, publish date and tags, and
 * makes the whole row clickable. A click first records a tracking event with the item's requestId,
 * then opens ArticleDetailMiYuAct for that article with the adapter-wide isCollect flag. The
 * ViewHolder looks up its views once, so convert only assigns values.
 */
package com.ralberen.keyboard.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.core.DateUtils
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ArticleDetailMiYuAct
import com.ralberen.keyboard.bean.ArticleBean
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.DensityUtils

class ArticleAnalysisAdapter : BaseQuickAdapter<ArticleBean?, ArticleAnalysisAdapter.ViewHolder>(R.layout.item_article_analysis) {
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var rootLayout: View? = itemView.findViewById(R.id.root_layout)
        var tvName: TextView? = itemView.findViewById(R.id.tv_name)
        var ivImage: ImageView? = itemView.findViewById(R.id.iv_image)
        var tvChat: TextView? = itemView.findViewById(R.id.tv_chat)
        var tvTime: TextView? = itemView.findViewById(R.id.tv_time)
    }

    /**
     * Read when a row is clicked, not when it is bound, so changing it also affects rows already
     * on screen.
     */
    var isCollect: Boolean = false

    override fun convert(helper: ViewHolder?, item: ArticleBean?) {
        helper ?: return
        item ?: return
        helper.tvName?.text = item.title
        ImageLoader.loadImage(mContext, helper.ivImage, item.coverUrl, DensityUtils.dip2px(10))
        // The pattern keeps only year, month and day, so the time of day is dropped.
        helper.tvTime?.text = DateUtils.format(item.publishTime, "yyyy-MM-dd")
        helper.tvChat?.text = item.tags
        helper.rootLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventTracker.getInstance().track("80000259",
                        "page", "", item.requestId, "", "click")
                // The tracking call above runs even when the context is not an Activity, and in
                // that case the click ends here without opening the detail screen.
                val activity = mContext as? Activity ?: return
                ArticleDetailMiYuAct.start(activity, 2, item, isCollect)
            }
        })
    }
}
