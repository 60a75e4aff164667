/*
 * Binds each article bean to a list row, showing its title, a rounded cover image, its heat value
 * and its tags, and makes the row open the article detail screen when tapped. The ViewHolder looks
 * up the row's views once, and convert fills them each time a position is bound. isCollect is one
 * flag shared by every row and is passed to the detail screen on click.
 */
package com.ralberen.keyboard.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ArticleDetailMiYuAct
import com.ralberen.keyboard.bean.ArticleBean
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.DensityUtils

class ArticleExamplesAdapter : BaseQuickAdapter<ArticleBean?, ArticleExamplesAdapter.ViewHolder>(R.layout.item_article_examples) {

    /**
     * Each row's click listener reads this when the row is tapped, not when it is bound, so
     * changing it also affects rows already on screen.
     */
    var isCollect = false

    override fun convert(
        holder: ViewHolder?,
        bean: ArticleBean?
    ) {
        // A null holder or bean skips binding entirely, so a recycled view keeps the previous
        // row's contents and click listener.
        holder?.let {
            bean?.let { bean ->
                holder.tv_name?.text = bean.title
                // The corner radius is 10 dp converted to pixels for the current screen density.
                ImageLoader.loadRoundImage(mContext, holder.iv_image, bean.coverUrl, DensityUtils.dp2px(10))
                holder.tv_hot?.text = bean.heatValue.toString()
                holder.tv_chat?.text = bean.tags
                holder.root_layout?.setOnClickListener {
                    // The tracking event is logged before any navigation, so it is recorded even
                    // when the context below is not an Activity.
                    EventTracker.getInstance().track("80000250", "page", "", bean.requestId, "", "click")
                    (mContext as? Activity)?.let { activity ->
                        ArticleDetailMiYuAct.start(activity, 1, bean, isCollect)
                    }
                }
            }
        }
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var root_layout: View? = itemView.findViewById<View>(R.id.root_layout)
        var tv_name: TextView? = itemView.findViewById<TextView>(R.id.tv_name)
        var iv_image: ImageView? = itemView.findViewById<ImageView>(R.id.iv_image)
        var tv_chat: TextView? = itemView.findViewById<TextView>(R.id.tv_chat)
        var tv_hot: TextView? = itemView.findViewById<TextView>(R.id.tv_hot)
    }
}
