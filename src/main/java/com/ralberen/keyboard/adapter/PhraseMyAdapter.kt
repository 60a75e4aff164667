/*
 * Binds each added theme with PhraseThemeAdapter's shared row binding, then shows its tick only in
 * edit mode, selected as the item's own flag says.
 */
package com.ralberen.keyboard.adapter

import android.view.View
import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseThemeBean
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder

/** The user's added phrase themes; in edit mode each row shows whether it is ticked. */
class PhraseMyAdapter : BaseQuickAdapter<PhraseThemeBean, BaseViewHolder>(R.layout.item_phrase_theme) {

    var isEditMode: Boolean = false
        set(value) {
            field = value
            // Rows already on screen read the mode only when they are bound, so all of them are
            // rebound to show or hide their ticks.
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder?, item: PhraseThemeBean?) {
        helper ?: return
        item ?: return
        PhraseThemeAdapter.bindTheme(mContext, helper, item)
        helper.getView<View>(R.id.iv_selected)?.let {
            it.visibility = if (isEditMode) View.VISIBLE else View.GONE
            it.isSelected = item.isSelected
        }
    }
}
