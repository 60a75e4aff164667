package com.ralberen.keyboard.adapter

import android.widget.TextView
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder

/**
 * The paragraphs of an article's detail, one text row each.
 */
class ArticleDetailAdapter : BaseQuickAdapter<String?, BaseViewHolder>(android.R.layout.simple_list_item_1) {

    override fun convert(holder: BaseViewHolder?, item: String?) {
        holder?.getView<TextView>(android.R.id.text1)?.text = item
    }
}
