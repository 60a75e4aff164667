/*
 * Binds article rows from item_article_collect. convert fills one ViewHolder from one ArticleBean,
 * and articleType, fixed when the adapter is built, picks which tag style to use and whether the
 * heat or the date label shows. Tapping a row opens ArticleDetailMiYuAct with the same type and
 * bean, but only when the adapter's context is an Activity.
 */
package com.ralberen.keyboard.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.core.DateUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ArticleDetailMiYuAct
import com.ralberen.keyboard.bean.ArticleBean
import com.cyralin.image.ImageLoader
import com.cyralin.image.ViewUtils
import com.cyralin.llibrary.utils.DensityUtils

/**
 * articleType defaults to 1, and only the value 1 selects the heat branch; any other value, for
 * example 0 or 2, selects the date branch.
 */
class ArticleCollectAdapter(val articleType:Int = 1) : BaseQuickAdapter<ArticleBean, ArticleCollectAdapter.ViewHolder>(R.layout.item_article_collect) {

    override fun convert(holder: ViewHolder?, bean: ArticleBean?) {
        // If either the holder or the bean is null, the row is left untouched and keeps whatever
        // it showed before.
        holder?.let { holder ->
            bean?.let {
                holder.tv_name?.text = it.title
                holder.tv_chat?.text = it.tags
                // Type 1 shows the heat value, other types show the publish date
                if (articleType == 1) {
                    holder.tv_chat?.setBackgroundResource(R.drawable.shape_article_red_bt)
                    holder.tv_chat?.setTextColor(mContext.resources.getColor(R.color.color_FF5D91))
                    // Each branch sets the visibility of both labels and the tag style explicitly,
                    // so what a row shows never depends on how it was bound before.
                    holder.tv_hot?.let { view -> ViewUtils.setVisible(view, true) }
                    holder.tv_time?.let { view -> ViewUtils.setVisible(view, false) }
                    holder.tv_hot?.text = it.heatValue.toString()
                } else {
                    holder.tv_chat?.setBackgroundResource(R.drawable.shape_article_green_bt)
                    holder.tv_chat?.setTextColor(mContext.resources.getColor(R.color.color_common_btn))
                    holder.tv_hot?.let { view -> ViewUtils.setVisible(view, false) }
                    holder.tv_time?.let { view -> ViewUtils.setVisible(view, true) }
                    // For example, when articleType is 2, tv_hot is hidden and tv_time shows
                    // publishTime as a four-digit year, month and day joined by hyphens.
                    holder.tv_time?.text = DateUtils.format(it.publishTime,"yyyy-MM-dd")
                }
                // The last argument is 10dp converted to pixels by DensityUtils.
                ImageLoader.loadImage(mContext, holder.iv_image,it.coverUrl, DensityUtils.dp2px(10))
                holder.root_layout?.setOnClickListener {
                    // When mContext is not an Activity the tap does nothing. Inside let, it is the
                    // Activity, and bean is the one captured when the row was bound.
                    val activity = mContext as? Activity
                    activity?.let {
                        ArticleDetailMiYuAct.start(it, articleType,bean,true)
                    }
                }
            }
        }
    }

    /**
     * Each view is looked up once per holder and stays null if the layout lacks that id. Every use
     * in convert is null-safe, so a missing view is simply skipped.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var root_layout: View? = itemView.findViewById<View>(R.id.root_layout)
        var tv_name: TextView? = itemView.findViewById<TextView>(R.id.tv_name)
        var iv_image: ImageView? = itemView.findViewById<ImageView>(R.id.iv_image)
        var tv_chat: TextView? = itemView.findViewById<TextView>(R.id.tv_chat)
        var tv_hot: TextView? = itemView.findViewById<TextView>(R.id.tv_hot)
        var tv_time: TextView? = itemView.findViewById<TextView>(R.id.tv_time)
    }
}
