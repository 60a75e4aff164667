package com.ralberen.keyboard.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyralin.image.ImageLoader
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.PhraseThemeDetailMiYuAct
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder

/**
 * A list of phrase themes (cover, name, description); a row opens the theme. The state view
 * stands where the list is empty while it loads, is empty or failed.
 */
class PhraseThemeAdapter : BaseQuickAdapter<PhraseThemeBean, BaseViewHolder>(R.layout.item_phrase_theme) {

    /** How the themes came: 1 from the server's theme list, 2 from the category handed on. */
    var itemType: Int = 1

    var stateView: View?
        get() = emptyView
        set(value) = setEmptyView(value)

    fun setStateEnabled(enabled: Boolean) {
        isUseEmpty(enabled)
    }

    fun setData(data: List<PhraseThemeBean>?) {
        setNewData(data)
    }

    override fun convert(helper: BaseViewHolder?, item: PhraseThemeBean?) {
        helper ?: return
        item ?: return
        bindTheme(mContext, helper, item)
        helper.getView<View>(R.id.root_layout)?.setOnClickListener {
            (mContext as? Activity)?.let { PhraseThemeDetailMiYuAct.start(it, item) }
        }
    }

    companion object {
        /** Shows a theme's cover, name and description in its item_phrase_theme row. */
        fun bindTheme(context: Context?, helper: BaseViewHolder, item: PhraseThemeBean) {
            helper.getView<ImageView>(R.id.iv_image)?.let { ImageLoader.loadImage(context, it, item.cover_image) }
            helper.getView<TextView>(R.id.tv_name)?.text = item.name
            helper.getView<TextView>(R.id.tv_desc)?.text = item.desc
        }
    }
}
