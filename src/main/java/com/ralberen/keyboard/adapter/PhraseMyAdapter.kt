package com.ralberen.keyboard.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyralin.image.ImageLoader
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder

/** The user's added phrase themes; in edit mode each row shows whether it is ticked. */
class PhraseMyAdapter : BaseQuickAdapter<PhraseThemeBean, BaseViewHolder>(R.layout.item_phrase_theme) {

    var isEditMode: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder?, item: PhraseThemeBean?) {
        helper ?: return
        item ?: return
        helper.getView<ImageView>(R.id.iv_image)?.let { ImageLoader.loadImage(mContext, it, item.cover_image) }
        helper.getView<TextView>(R.id.tv_name)?.text = item.name
        helper.getView<TextView>(R.id.tv_desc)?.text = item.desc
        helper.getView<View>(R.id.iv_selected)?.let {
            it.visibility = if (isEditMode) View.VISIBLE else View.GONE
            it.isSelected = item.isSelected
        }
    }
}
