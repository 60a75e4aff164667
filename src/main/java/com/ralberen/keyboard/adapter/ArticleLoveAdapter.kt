/*
 * Binds each article to title, tag name and hotness, and hides the layout's image. A row tap opens
 * ArticleLoveDetailMiYuAct for that bean. The parent tag set through setParentCategoryBean is the
 * fallback for beans without parent_tag_id. The click writes that fallback into the bean itself,
 * so the adapter's data changes on the first tap.
 */
package com.ralberen.keyboard.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.ArticleLoveDetailMiYuAct
import com.ralberen.keyboard.bean.ArticleLoveCategoryBean
import com.ralberen.keyboard.bean.ArticleLoveDetailBean
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder

/**
 * The love articles of one tag (or the collected ones): title, tag and hotness; a row opens the
 * article's detail.
 */
class ArticleLoveAdapter : BaseQuickAdapter<ArticleLoveDetailBean?, ArticleLoveAdapter.ViewHolder>(R.layout.item_article_examples) {

    /**
     * Null until set; if it is still null, a tapped row lacking parent_tag_id opens with no parent
     * tag.
     */
    private var parentCategoryBean: ArticleLoveCategoryBean.ListBean? = null

    /**
     * The parent tag of the listed tag: a row without its own parent_tag_id opens with this one.
     */
    fun setParentCategoryBean(parentCategoryBean: ArticleLoveCategoryBean.ListBean?) {
        this.parentCategoryBean = parentCategoryBean
    }

    override fun convert(holder: ViewHolder?, bean: ArticleLoveDetailBean?) {
        holder ?: return
        bean ?: return
        holder.tv_name?.text = bean.title
        holder.tv_chat?.text = bean.tag_name
        holder.tv_hot?.text = bean.hotness
        // Hidden on every bind, so this list never shows the layout's image.
        holder.iv_image?.visibility = View.GONE
        holder.root_layout?.setOnClickListener {
            // Changed in place, so later taps on the same row already carry the copied id.
            if (bean.parent_tag_id.isNullOrEmpty()) {
                bean.parent_tag_id = parentCategoryBean?.tag_id
            }
            (mContext as? Activity)?.let { activity ->
                ArticleLoveDetailMiYuAct.start(activity, bean)
            }
        }
    }

    /**
     * Looks up the views once per row; a missing id yields null, and the ?. calls in convert then
     * skip that view.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var root_layout: View? = itemView.findViewById<View>(R.id.root_layout)
        var tv_name: TextView? = itemView.findViewById<TextView>(R.id.tv_name)
        var iv_image: View? = itemView.findViewById<View>(R.id.iv_image)
        var tv_chat: TextView? = itemView.findViewById<TextView>(R.id.tv_chat)
        var tv_hot: TextView? = itemView.findViewById<TextView>(R.id.tv_hot)
    }
}
